package com.valdatia.Valdatia_app.Controllers;

import android.util.Log;
import com.zalbelor.integration.zalbelor_UDL;
import com.valdatia.Valdatia_app.Interfaces.FeedbackInterface;
import com.valdatia.Valdatia_app.Interfaces.PanelInterface;
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory;
import com.valdatia.Valdatia_rkp.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Connections extends Thread implements Runnable
{
    public static byte[] BUFFER;
    public static byte[] TIMERBUFFER;
    public static long WintexLoggedIn;
    public static FeedbackInterface Feedback = null;
    int CanHangUp;
    public int CancelTask;
    public boolean ClosingConnection;
    public boolean Connected;
    public boolean Disconnected;
    public int HasBytesAvailable;
    IvParameterSpec IVDecrypt;
    IvParameterSpec IVDecryptWintex;
    IvParameterSpec IVEncrypt;
    long Number;
    long NumberCopy;
    public boolean PanelReady;
    public boolean ReadFinished;
    int RecievedDataLength;
    public int Screen;
    public boolean SendFinished;
    int SendingHangup;
    byte[] SequenceNumber;
    int SequenceNumberCounter;
    byte[] SequenceNumberTemp;
    int SessionValid;
    int SimpleHeartbeat;
    long SimpleLoggedIn;
    public boolean Success;
    int WintexHeartbeat;
    public String buffer;
    zalbelor_UDL emzUDLobj;
    byte[] ivBytes;
    public int messageLength;
    public int SYNC0 = 12;
    public int SYNC1 = 13;
    Socket echoSocket = null;
    DataOutputStream os = null;
    DataInputStream is = null;
    ByteArrayInputStream echoMQTT = null;
    SecretKeySpec sks = null;
    public PanelInterface owner = null;

    private static class Command {
        public byte[] text = null;
    }

    public void getGlobalTimers()
    {
        if (!Disconnected)
        {
            int numberbytes = 80;
            int totalBytes = numberbytes + 6;
            byte A = (byte) (PanelMemory.SYS_TIMERS >> 16);
            byte B1 = (byte) (PanelMemory.SYS_TIMERS >> 8);
            byte C = (byte) (PanelMemory.SYS_TIMERS >> 0);
            Globals.UseWintexProtocol = 1;
            byte[] message = new byte[]{A, B1, C, (byte) numberbytes};
            byte[] request = wintexSumData(message, 'O');
            request = setMessage(request);
            sendData(request);
            Log.w("Connections", "Send Global Timers");
            if (!Disconnected)
            {
                checkForData();
                if (messageLength > 0)
                {
                    Log.w("Connections", "Read Global Timers: " + buffer);
                    try
                    {
                        System.arraycopy(BUFFER, 6, TIMERBUFFER, 0, numberbytes);
                        int offset = 0;
                        for (int timer = 0; timer < 3; timer++)
                        {
                            byte low = TIMERBUFFER[offset + 22];
                            byte high = TIMERBUFFER[offset + 23];
                            long timerValue = (TIMERBUFFER[offset + 22] & 0xffL) << 0 | (TIMERBUFFER[offset + 23] & 0xffL) << 8;
                            long timerByte = (byte) ((byte) (high << 8) | low);
                            offset += 2;
                        }
                    } catch (Exception e)
                    {
                        Log.w("Connections", "Get Global Timers Exception: " + e);
                    } finally
                    {
                        Log.w("Connections", "Finally Get Global Timers");
                    }
                }
            }
        }
    }

    private void sendKeyCommand(byte[] message)
    {
        SendFinished = false;
        try
        {
            if (Globals.IPMODULE == 0)
            {
                sendData(message);
                checkForData();
            } else if (Globals.IPMODULE == 1)
            {
                byte[] params = message;
                emzUDLobj.zalbelor_UDL_write(params);
                Thread.sleep(500);
                checkForData();
            } else if (Globals.IPMODULE == 2)
            {

            } else if (Globals.IPMODULE == 3)
            {

            }
            try
            {
                if (buffer.contains("OK"))
                {
                    if (Feedback != null)
                        Feedback.feedbackChanged("SUCCESS");
                    Success = true;
                } else if (buffer.contains("ERROR"))
                {
                    if (Feedback != null)
                        Feedback.feedbackChanged("ERROR");
                    Success = false;
                } else if (BUFFER[0] == 3 && BUFFER[1] == 6 && BUFFER[2] == -10)
                {
                    if (Feedback != null)
                        Feedback.feedbackChanged("SUCCESS");
                    Success = true;
                    Log.w("Connections", "Ack Recieved");
                } else if (BUFFER[0] == 3 && BUFFER[1] == 15 && BUFFER[2] == -19)
                {
                    if (Feedback != null)
                        Feedback.feedbackChanged("ERROR");
                    Success = false;
                    Log.w("Connections", "Nak Recieved");
                } else
                {
                    if (Feedback != null)
                        Feedback.feedbackChanged("ERROR");
                    Success = false;
                    Log.w("Connections", "Unknown Response Recieved");
                }
                if (buffer.contains("HangUp"))
                    CanHangUp = 1;
            } catch (Exception e)
            {
                e.printStackTrace();
                Log.i("Exception", e.toString());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.i("Exception", e.toString());
        }
    }

    public void checkForData2()
    {
        int i = 0;
        while (i < 3)
        {
            try
            {
                Log.w("Connections", "checkForData2: " + i);
                if (is != null)
                {
                    if (is.available() == 0)
                    {
                        Thread.sleep(1000);
                        i++;
                        continue;
                    }
                    readData();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            break;
        }
    }

    public void checkForData()
    {
        int NUMBEROFRETRYS = 10;
        if (Globals.USINGMQTT.equals("1"))
            NUMBEROFRETRYS = 20;
        try
        {
            for (int i = 0; i < NUMBEROFRETRYS; i++)
            {
                Log.w("Connections", "checkForData: " + i);
                if (is == null)
                    break;
                if (is.available() != 0)
                {
                    readData();
                    break;
                } else if (ClosingConnection && SendingHangup == 0)
                {
                    break;
                } else
                {
                    Thread.sleep(1000);
                }
                if (i >= NUMBEROFRETRYS - 1)
                {
                    if (Screen == SYNC0 || Screen == SYNC1)
                        CancelTask = 1;
                }
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            ConnectionLost();
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    public byte[] encryptData(byte[] message, IvParameterSpec Vector)
    {
        byte[] cipherText = {};
        try
        {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, sks, Vector);
            cipherText = cipher.doFinal(message);
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.e("SymmetricAlgorithmAES", "AES encryption error");
        } finally
        {
            Log.e("SymmetricAlgorithmAES", String.valueOf(message));
        }
        return cipherText;
    }

    public byte[] decryptData(byte[] message, IvParameterSpec Vector)
    {
        byte[] plainText = {};
        try
        {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, sks, Vector);
            plainText = cipher.doFinal(message);
        } catch (Exception e)
        {
            e.printStackTrace();
            Log.e("SymmetricAlgorithmAES", "AES decryption error");
        } finally
        {
            Log.e("SymmetricAlgorithmAES", String.valueOf(message));
        }
        return plainText;
    }

    public byte[] setMessage(byte[] message)
    {
        byte[] plainText = message;
        try
        {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            if (Globals.USEAES && !(Globals.UseWintexProtocol == 1 && !Globals.USEAESWINTEX))
            {
                byte[] Identity = new byte[]{97, 112};
                byte[] CR = new byte[]{47};
                byte[] Byte = message;
                if (Globals.UseWintexProtocol == 0)
                {
                    byte[] Length = new byte[]{(byte) (message.length + 7)};

                    if (SequenceNumber == null || SequenceNumber.length == 0)
                    {
                        SecureRandom random = new SecureRandom();
                        byte[] bytes = new byte[4];
                        random.nextBytes(bytes);
                        SequenceNumber = bytes;
                        SequenceNumberTemp = bytes;
                        // the IV is the sequence number repeated four times
                        ByteArrayOutputStream outputStreamIV = new ByteArrayOutputStream();
                        outputStreamIV.write(SequenceNumberTemp);
                        outputStreamIV.write(SequenceNumberTemp);
                        outputStreamIV.write(SequenceNumberTemp);
                        outputStreamIV.write(SequenceNumberTemp);
                        ivBytes = outputStreamIV.toByteArray();
                        IVDecrypt = new IvParameterSpec(ivBytes);
                        SessionValid = 1;
                    } else if (SequenceNumber != null)
                        IVEncrypt = IVDecrypt;

                    outputStream.write(Length);
                    outputStream.write(SequenceNumber);
                    outputStream.write(Identity);
                    outputStream.write(Byte);
                    outputStream.write(CR);

                    byte[] messageBytes = outputStream.toByteArray();
                    byte[] ciphertext = encryptData(messageBytes, IVEncrypt);
                    ByteArrayOutputStream encryptedOutputStream = new ByteArrayOutputStream();
                    encryptedOutputStream.write(0x5C);
                    encryptedOutputStream.write(ciphertext);
                    plainText = encryptedOutputStream.toByteArray();
                }
            } else
            {
                if (Globals.UseWintexProtocol == 0)
                {
                    byte[] Text = new byte[]{92};
                    byte[] CR = new byte[]{47};
                    outputStream.write(Text);
                    outputStream.write(message);
                    outputStream.write(CR);
                    byte[] messageBytes = outputStream.toByteArray();
                    plainText = messageBytes;
                } else
                {
                    outputStream.write(message);
                    byte[] messageBytes = outputStream.toByteArray();
                    plainText = messageBytes;
                }

            }

        } catch (UnsupportedEncodingException e2)
        {
            e2.printStackTrace();
        } catch (IOException e2)
        {
            e2.printStackTrace();
        }
        return plainText;
    }

    public void sendData(byte[] message)
    {

        SendFinished = false;
        try
        {
            if (Globals.IPMODULE == 0)
            {

                if (Globals.USINGMQTT.equals("1"))
                {
                    Thread thread = new Thread()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                if (echoMQTT != null)
                                {
                                    if (message[0] == 0x5C)
                                    {
                                        SimpleHeartbeat = 0;
                                    } else
                                    {
                                        WintexHeartbeat = 0;
                                    }
                                    String BaseTopic = String.format("%s/%s", Globals.MQTTNAME.toLowerCase(Locale.ENGLISH), "transparentin");
                                    sendMQTTData(message, BaseTopic, false);
                                    SendFinished = true;
                                }
                            } catch (Exception iex)
                            {
                                iex.printStackTrace();
                                Log.i("Exception", iex.toString());
                            }
                        }
                    };

                    thread.start();

                } else
                {
                    if (echoSocket != null)
                    {
                        os = new DataOutputStream(echoSocket.getOutputStream());
                        is = new DataInputStream(echoSocket.getInputStream());
                        if (message[0] == 0x5C)
                        {
                            SimpleHeartbeat = 0;
                        } else
                        {
                            WintexHeartbeat = 0;
                        }
                        os.write(message, 0, message.length);
                        SendFinished = true;
                    }
                }

            }

            else if (Globals.IPMODULE == 1)
            {
                byte[] params = message;
                emzUDLobj.zalbelor_UDL_write(params);
            } else if (Globals.IPMODULE == 2)
            {

            } else if (Globals.IPMODULE == 3)
            {

            }
        } catch (IOException e)
        {
            e.printStackTrace();
            Log.i("Exception", e.toString());
            ClosingConnection = false;
            if (Globals.USINGMQTT.equals("0"))
            {
                ClosePanelConnection(2);
                String title = Globals.ApplicationContext.getString(R.string.Connection_Lost);
                String Message = Globals.ApplicationContext.getString(R.string.There_has_been_a_connection_error);
                String end = Message + "\n\n" + Globals.ApplicationContext.getString(R.string.do_you_want_to_try_and_reconnect);
            }
        }
    }

    public void readData()
    {
        ReadFinished = false;
        byte[] params;
        byte[] plainText = {};
        try
        {
            if (Globals.IPMODULE == 0)
            {
                if (Globals.USEAES && !(Globals.UseWintexProtocol == 1 && !Globals.USEAESWINTEX))
                {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                    BUFFER = new byte[256];
                    //can read any number of bytes into buffer
                    messageLength = is.read(BUFFER);

                    int ml = messageLength;
                    RecievedDataLength = messageLength;

                    Log.w("Connections", "Messege Length: " + messageLength);

                    // encrypted replies are whole AES blocks; anything else is plain text
                    if (!(ml == 16 || ml == 32 || ml == 48 || ml == 64 || ml == 80 || ml == 96 || ml == 112 || ml == 128 || ml == 144 || ml == 160 || ml == 176 || ml == 192 || ml == 208 || ml == 224 || ml == 240))
                    {
                        for (int i = 0; i < messageLength; ++i)
                        {
                            outputStream.write(BUFFER, i, 1);
                        }
                        byte[] messageBytes = outputStream.toByteArray();
                        buffer = new String(messageBytes, "UTF8");
                        buffer = buffer.replace("\r\n", "");
                        messageLength = buffer.length();


                    }
                    else
                    {
                        for (int i = 0; i < messageLength; ++i)
                        {
                            outputStream.write(BUFFER, i, 1);
                        }
                        byte[] messageBytes = outputStream.toByteArray();

                        if (Globals.UseWintexProtocol == 0)
                            plainText = decryptData(messageBytes, IVDecrypt);
                        else
                            plainText = decryptData(messageBytes, IVDecryptWintex);
                        messageLength = plainText.length - 8;
                        Log.w("Connections", "New Messege Length: " + messageLength);
                        if (messageLength > 0 && messageLength < 256)
                        {
                            System.arraycopy(plainText, 6, BUFFER, 0, messageLength);
                        }
                        if (!(plainText.length < 6) && (!(plainText[4] != 0x61) && !(plainText[5] != 0x70) && !(plainText[plainText.length - 2] != 0x0D) && !(plainText[plainText.length - 1] != 0x0A)))
                        {
                            Number = (((plainText[0] & 0xffL) << 24) | ((plainText[1] & 0xffL) << 16) | ((plainText[2] & 0xffL) << 8) | ((plainText[3] & 0xffL) << 0));
                            String output = new String(plainText, "ASCII");
                            buffer = output.substring(6);
                            buffer = buffer.replace("\r\n", "");
                            messageLength = buffer.length();

                            Log.w("Connections", "Received Sequence Number: " + Number);

                            SequenceNumberCounter = 0;
                        } else
                        {
                            SequenceNumberCounter++;
                            Number = NumberCopy;
                            if (Globals.UseWintexProtocol == 0)
                            {
                                if (SimpleLoggedIn == 0 && SessionValid == 1)
                                {
                                    buffer = "AES";
                                    Number++;
                                }
                            } else
                            {
                                if (WintexLoggedIn == 0 && SessionValid == 3)
                                {
                                    buffer = "AES";
                                    Number++;
                                }
                            }
                            if (SequenceNumberCounter >= 6)
                            {
                                SequenceNumberCounter = 0;
                                ClosePanelConnection(2);
                            }
                        }
                        Log.w("Connections", "Encrypted Buffer: " + buffer);
                        Log.w("Connections", "Decrypted Buffer: " + plainText);

                        Log.w("Connections", "Read Sequence Number Wintex: " + Number);


                        Number++;
                        if (Number >= 0xFFFFFFFFL)
                            Number = 0;
                        byte A0 = (byte) (Number >> 24);
                        byte B0 = (byte) (Number >> 16);
                        byte C0 = (byte) (Number >> 8);
                        byte D0 = (byte) (Number >> 0);

                        SequenceNumber = new byte[]{A0, B0, C0, D0};
                        NumberCopy = Number;

                        Log.w("Connections", "New Sequence Number Read Wintex: " + SequenceNumber);

                    }


                }
                //Ethernet with Simple Protocol
                else
                {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                    BUFFER = new byte[256];
                    //can read any number of bytes into buffer
                    messageLength = is.read(BUFFER);
                    RecievedDataLength = messageLength;

                    for (int i = 0; i < messageLength; ++i)
                    {
                        outputStream.write(BUFFER, i, 1);
                    }
                    byte[] messageBytes = outputStream.toByteArray();
                    buffer = new String(messageBytes, "ASCII");
                    buffer = buffer.replace("\r\n", "");
                    messageLength = buffer.length();
                }
            }

            else if (Globals.IPMODULE == 1)
            {

                params = emzUDLobj.zalbelor_UDL_read();
                buffer = new String(params, "UTF-8");
                HasBytesAvailable = 1;
            } else if (Globals.IPMODULE == 2)
            {

            } else if (Globals.IPMODULE == 3)
            {

            }

            Log.w("Connections", "Message Length: " + messageLength);
            Log.w("Connections", "Read Data: " + buffer);
        } catch (IOException e)
        {
            e.printStackTrace();
            Log.i("Read Data Exception", e.toString());
        }
        ReadFinished = true;
    }

    public void getPanelText()
    {
        if (Globals.CompileOption != Globals.con)
        {
            Globals.UseWintexProtocol = 0;
        }
        if (Globals.UseWintexProtocol == 1)
        {
            PanelReady = true;
            if (!Disconnected)
            {
            }
        } else
        {
            if (Integer.valueOf(Globals.PANELRANGE) == Globals.prElite && Globals.PANELVERSION >= 300)
                getAreaText();
            if ((Globals.CompileOption == Globals.app || Globals.CompileOption == Globals.eng) && (Integer.valueOf(Globals.PANELRANGE) == Globals.prElite && Globals.PANELVERSION >= 300 ||
                    (Integer.valueOf(Globals.PANELRANGE) == Globals.prPremierInt || Integer.valueOf(Globals.PANELRANGE) == Globals.prPremierInt) && Globals.PANELVERSION >= 1600))
                getZoneText(); //No Info on zone text so once app kicks off fetch it
        }


        Globals.siteDict.writeSite(Globals.SITE);
        Globals.siteDict.updateSite(Globals.SITE); //we have all our data now update the site

        //mark the panel details as fetched
        Globals.GotPanelText = 1;

        if (owner != null)
            owner.connectionChanged();
    }

    public void getZoneText()
    {
        int Zone0 = 1;
        int Zone1 = 0;
        int Gap = 2;
        if (Globals.ConnectedPanelRange == Globals.prElite && Globals.PANELVERSION >= 300)
        {
            for (int i = 0; i < Globals.NumberOfZones / (Gap) && CancelTask != 1 && Connected; i++)
            {

                byte[] message = new byte[]{0x58, 0x37, (byte) Zone0, (byte) Zone1, (byte) Gap};
                try
                {
                    message = setMessage(message);
                    sendData(message);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Log.i("Exception", e.toString());
                } finally
                {
                    checkForData();
                }

                if (Connected && messageLength ==  0x40)
                {
                    try
                    {
                        try
                        {
                            StringBuilder Buffer = new StringBuilder();
                            Buffer.setLength(0);
                            for (int ii = 0; ii < messageLength / 2; ii++)
                            {
                                Buffer.append(buffer.charAt(ii));
                            }
                            String ZoneText = checkText(Buffer.toString(), 0x20);
                            Globals.ZONETEXTARRAY.put(Zone0 - 1, ZoneText);

                            Buffer = new StringBuilder();
                            Buffer.setLength(0);
                            for (int ii = 0x20; ii < messageLength; ii++)
                            {
                                Buffer.append(buffer.charAt(ii));
                            }
                            ZoneText = checkText(Buffer.toString(), 0x20);

                            Globals.ZONETEXTARRAY.put(Zone0, ZoneText);
                        } catch (Exception e)
                        {

                            e.printStackTrace();
                            Log.i("Zone Text Exception: ", e.toString());
                        }


                    } finally
                    {

                    }
                }
                if (Zone1 == 0)
                    Zone0 += Gap;
                else
                    Zone1 += Gap;
                if (Zone0 > 0xFF)
                {
                    Zone0 = 0;
                    Zone1 = 1;
                }
            }
        } else if (Globals.ConnectedPanelRange == Globals.prPremierInt && Globals.PanelSWVersion >= 1610)
        {



            for (int i = 0; i < Globals.NumberOfZones / (Gap) && CancelTask != 1 && Connected; i++)
            {
                byte[] message = new byte[]{0x58, 0x37, (byte) Zone0, (byte) Gap};
                try
                {
                    message = setMessage(message);
                    sendData(message);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Log.i("Exception", e.toString());
                } finally
                {
                    checkForData();
                }

                if (Connected &&  messageLength == 0x20)
                {
                    try
                    {
                        try
                        {
                            StringBuilder Buffer = new StringBuilder();
                            Buffer.setLength(0);
                            for (int ii = 0; ii < messageLength / 2; ii++)
                            {
                                Buffer.append(buffer.charAt(ii));
                            }
                            String ZoneText = checkText(Buffer.toString(), 0x10);
                            Globals.ZONETEXTARRAY.put(Zone0 - 1, ZoneText);

                            Buffer = new StringBuilder();
                            Buffer.setLength(0);
                            for (int ii = 0x10; ii < messageLength; ii++)
                            {
                                Buffer.append(buffer.charAt(ii));
                            }
                            ZoneText = checkText(Buffer.toString(), 0x10);

                            Globals.ZONETEXTARRAY.put(Zone0, ZoneText);

                        } catch (Exception e)
                        {

                            e.printStackTrace();
                            Log.i("Zone Text Exception: ", e.toString());
                        }


                    } finally
                    {

                    }
                }
                if (Zone1 == 0)
                    Zone0 += Gap;
                else
                    Zone1 += Gap;
                if (Zone0 > 0xFF)
                {
                    Zone0 = 0;
                    Zone1 = 1;
                }
            }
        }
    }

    public String checkText(String name, int Bytes)
    {
        StringBuilder Buffer = new StringBuilder();
        for (int i = 0; i < Bytes; i++)
        {
            if (name.charAt(i) >= 0x20 && name.charAt(i) <= 0x7D)
                Buffer.append(name.charAt(i));
            else if (name.charAt(i) == 0)
                Buffer.append(" ");

        }

        int ValidCharacters = 0;
        for (int i = 0; i < Bytes; i++)
        {
            if (name.charAt(i) >= 0x21 && name.charAt(i) <= 0x7D)
                ValidCharacters++;
        }
        String BYTES = "";
        if (ValidCharacters > 0)
        {
            //should now be valid zone name
            for (int ii = Buffer.length() - 1; ii >= 0; ii--)
            {
                if (Buffer.charAt(ii) == ' ' || Buffer.charAt(ii) == '\0')
                    Buffer.replace(ii, ii + 1, "");
                else
                    break;
            }
            BYTES = Buffer.toString();
            BYTES = BYTES.replace("        ", " ");
            BYTES = BYTES.replace("       ", " ");
            BYTES = BYTES.replace("      ", " ");
            BYTES = BYTES.replace("     ", " ");
            BYTES = BYTES.replace("    ", " ");
            BYTES = BYTES.replace("   ", " ");
            BYTES = BYTES.replace("  ", " ");
            BYTES = BYTES.replace("'", "");
        }
        return BYTES;
    }

}
