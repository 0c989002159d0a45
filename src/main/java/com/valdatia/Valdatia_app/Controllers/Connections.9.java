package com.valdatia.Valdatia_app.Controllers;

import android.content.Context;
import android.util.Log;
import com.valdatia.Valdatia_app.Interfaces.FeedbackInterface;
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import org.json.JSONObject;

/**
 * Reads and writes blocks of panel memory. Each request is [type 0, address high, address low,
 * length], checksummed by wintexSumData. Reply data is taken from BUFFER starting at index 6.
 */
public class Connections extends Thread implements Runnable {

    /**
     * Holds the latest reply and is shared by every instance.
     */
    public static byte BUFFER[];
    byte MESSAGE_TYPE, MESSAGE_BYTES, MESSAGE_LENGTH;

    public  int Screen, SYNC0 = 12;
    public Context Context;
    /**
     * Static, so one listener serves all instances; null means nobody is told about errors.
     */
    public static FeedbackInterface Feedback = null;
    public  boolean Disconnected;
    public int messageLength;
    Database database;

    public void getPCControlText() {
        // setPCControlText writes through this field too, so it relies on the field having been
        // set here.
        if(database == null){
            database = Database.getInstance(Context);
        }

        // On a full sync the table is emptied, so every output is inserted fresh below.
        if(Screen == SYNC0){
            database.cleanTable("PC_Outputs", "output_id");
        }

        // The length byte sent is the payload size plus 6, which is 106 here.
        int num_bytes = 100, data_offset = 0, message_length = num_bytes + 6;

        // Each output name takes 16 bytes and is read in 100-byte chunks, rounded up. For example,
        // 20 outputs need 320 bytes, so 4 messages are sent and data holds 400 bytes. The rounding
        // keeps the last 100-byte copy inside data.
        double total_messages = Math.ceil(Globals.NumberOfPCOutputs * 16.0F / 100.0F);
        int total_bytes = (int)(total_messages * num_bytes);
        byte data[] = new byte[total_bytes];
        byte message[];

        if(!Disconnected){
            for(int i = 0; i < total_messages; i++){
                Globals.UseWintexProtocol = 1L;

                Log.w("Connections", "Getting PC Output Text: ");
                // the read address only advances after a successful read
                byte outputMessageType = 0, addressHigh = (byte)((data_offset + PanelMemory.PC_OP_TEXT ) >> 8), addressLow = (byte)(data_offset + PanelMemory.PC_OP_TEXT );

                message = new byte[]{outputMessageType, addressHigh, addressLow, (byte)message_length};

                message = wintexSumData(message, 'O');
                message = setMessage(message);

                sendData(message);

                // This is checked again after sending, so no reply is awaited once the link is
                // marked disconnected.
                if (!Disconnected) {
                    // The byte casts wrap above 127. For example, 130 + 6 = 136 is stored as -120,
                    // and 150 + 13 = 163 is stored as -93. Only the low 8 bits count.
                    MESSAGE_TYPE = (byte) message_length;
                    MESSAGE_BYTES = (byte) num_bytes;
                    MESSAGE_LENGTH = (byte) (MESSAGE_BYTES + 13);

                    checkForData();

                    // A zero length means no reply, and the chunk is left as zeros.
                    if (messageLength > 0) {
                        try {
                            // If a reply is missing or too short, data_offset stays put and the
                            // same address is asked for again. The loop count is fixed, so any
                            // chunks not read stay zero. Zero bytes fall outside 32..125, so those
                            // names come out empty.
                            System.arraycopy(BUFFER, 6, data, data_offset, num_bytes);

                            data_offset += num_bytes;

                            // This logs the whole reply buffer, not just the copied chunk.
                            String message_string = new String(BUFFER, StandardCharsets.US_ASCII);
                            Log.w("Connections", "Get PC Output Text: " + message_string);

                        } catch (Exception e) {
                            Log.w("Connections", "Get PC Output Text exception: " + e.toString());
                        }
                    }
                }
            }

            Log.w("Connections", "Got PC Output Data: ");

            setPCControlText(data);
        }
    }

    public void setPCControlText(byte[] data) {
        try {
            // Output j occupies bytes 16j..16j+15. data must hold at least 16 bytes per output, or
            // substring throws and the remaining outputs are skipped.
            int num_bytes = 16, low_case_offset = 0, data_offset = num_bytes;

            String message_string = new String(data, StandardCharsets.US_ASCII),
                output_text = "";

            for (int j = 0; j < Globals.NumberOfPCOutputs; j++) {
                String tempString = message_string.substring(j * data_offset, j * data_offset + data_offset);

                for (int k = 0; k < num_bytes; k++) {
                    // The US_ASCII decoding turns bytes above 127 into U+FFFD, so this range drops
                    // them, along with control characters, NULs, '~' and DEL.
                    if (tempString.charAt(k) >= 32 && tempString.charAt(k) <= 125) {
                        output_text += tempString.charAt(k);
                    }

                    // This counts printable non-space characters. If the count is zero, the name
                    // is stored as empty.
                    if (tempString.charAt(k) >= 33 && tempString.charAt(k) <= 125) {
                        low_case_offset++;
                    }
                }

                // This deletes runs of two or more spaces rather than collapsing them, so "A  B"
                // becomes "AB", while single spaces survive. A run of 9 leaves one space, because
                // the 8-space pass runs first.
                output_text = output_text.replace("        ", "").replace("       ", "").replace("      ", "").replace("     ", "").replace("    ", "").replace("   ", "").replace("  ", "");
                // Single quotes are doubled because the name is embedded in a quoted SQL string
                // literal below.
                output_text = output_text.replace("'","''");

                if(low_case_offset == 0){
                    output_text = "";
                }

                Log.w("Connections", "PC Output" + j + " Text: " + output_text);

                if(Screen == SYNC0){
                    // site_id is always 1, order_id equals the output number, and output_time is
                    // an unquoted 0.
                    String command = String.format(Locale.ENGLISH,"INSERT INTO PC_Outputs (site_id, output_number, output_name, device_type, order_id, output_time) VALUES ('%d', '%d', '%s', '500', '%d', %s)", 1, j+1, output_text, j + 1, "0");
                    Log.w("Command: ", command);
                    database.writeToDatabase(command);
                }
                else{
                    // When not syncing, a row is updated if its output number exists, otherwise it
                    // is inserted.
                    String command = String.format(Locale.ENGLISH,"SELECT output_id FROM PC_Outputs WHERE output_number = '%d'", j+1);
                    Log.w("Command: ", command);
                    int results = database.countFromDatabase(command);
                    if(results > 0){
                        command = String.format(Locale.ENGLISH,"UPDATE PC_Outputs SET output_name = '%s' WHERE site_id = '%d' AND output_number = '%d'", output_text, 1, j+1);
                        Log.w("Command: ", command);
                        database.writeToDatabase(command);
                    }
                    else{
                        command = String.format(Locale.ENGLISH,"INSERT INTO PC_Outputs (site_id, output_number, output_name, device_type, order_id, output_time) VALUES ('%d', '%d', '%s', '500', '%d', %s)", 1, j+1, output_text, j + 1, "0");
                        Log.w("Command: ", command);
                        database.writeToDatabase(command);
                    }
                }

                // This is called once per output, so progress advances in steps of one output.
                updateStage();

                // The text is reset here so one name does not carry into the next.
                output_text = "";
            }
        } catch (Exception e) {
            Log.w("Connections", "Set PC Output Text exception: " + e.toString());
        }
    }

    public void getARCData1() {
        // The result object is replaced here, and getARCData2..5 only add keys to it. This must
        // run first, or the later keys go into an older object.
        Globals.ARC_DATA = new JSONObject();

        // Layout of this 130-byte block: three 24-byte numbers at 0..71, three 8-byte accounts at
        // 72..95, and protocol bytes at 98..100. The other bytes are not read.
        int protocol_address_offset = 0, num_bytes = 130, data_offset = 0, message_length = num_bytes + 6;

        byte data[] = new byte[num_bytes];

        byte message[] = null;

        if(!Disconnected){
            Globals.UseWintexProtocol = 1L;

            Log.w("Connections", "Getting ARC Data 1: ");
            byte outputMessageType = 0, addressHigh = (byte)((protocol_address_offset + PanelMemory.PHONE_NO1) >> 8), addressLow = (byte)(protocol_address_offset + PanelMemory.PHONE_NO1);

            message = new byte[]{outputMessageType, addressHigh, addressLow, (byte)message_length};

            message = wintexSumData(message, 'O');
            message = setMessage(message);

            sendData(message);

            if (!Disconnected) {
                MESSAGE_TYPE = (byte) message_length;
                MESSAGE_BYTES = (byte) num_bytes;
                MESSAGE_LENGTH = (byte) (MESSAGE_BYTES + 13);

                checkForData();

                if (messageLength > 0) {
                    try {
                        System.arraycopy(BUFFER, 6, data, data_offset, num_bytes);

                        String message_string = new String(data, StandardCharsets.US_ASCII), temp_string;

                        Log.w("Connections", "Get ARC Data 1: " + message_string);

                        // Every space and NUL inside the field is removed, not just the padding at
                        // the ends.
                        temp_string = message_string.substring(0,24).replace(" ","").replace("\0","");
                        Globals.ARC_DATA.put("pri_1", temp_string);
                        temp_string = message_string.substring(24,48).replace(" ","").replace("\0","");
                        Globals.ARC_DATA.put("pri_2", temp_string);
                        temp_string = message_string.substring(48,72).replace(" ","").replace("\0","");
                        Globals.ARC_DATA.put("pri_3", temp_string);
                        temp_string = message_string.substring(72,80).replace(" ","").replace("\0","");
                        Globals.ARC_DATA.put("acc_1", temp_string);
                        temp_string = message_string.substring(80,88).replace(" ","").replace("\0","");
                        Globals.ARC_DATA.put("acc_2", temp_string);
                        temp_string = message_string.substring(88,96).replace(" ","").replace("\0","");
                        Globals.ARC_DATA.put("acc_3", temp_string);
                        // Protocol bytes are read from the raw data, not from the decoded string.
                        temp_string = checkProtocolType(data[98]);
                        Globals.ARC_DATA.put("prot_1", temp_string);
                        temp_string = checkProtocolType(data[99]);
                        Globals.ARC_DATA.put("prot_2", temp_string);
                        temp_string = checkProtocolType(data[100]);
                        Globals.ARC_DATA.put("prot_3", temp_string);
                    } catch (Exception e) {
                        Log.w("Connections", "Get ARC Data 1 exception: " + e.toString());
                    }
                }
            }
            Log.w("Connections", "Got ARC Data 1: ");
        }
    }

    public void getARCData2() {
        int num_bytes = 8, data_offset = 0, message_length = num_bytes + 6;

        byte data[] = new byte[num_bytes];

        byte message[] = null;

        if(!Disconnected){
            Globals.UseWintexProtocol = 1L;

            Log.w("Connections", "Getting ARC Data 2: ");
            // Only the first 4 of these 8 bytes are used, and the fourth uses the expansion table.
            byte outputMessageType = 0, addressHigh = (byte)(PanelMemory.ONBOARD_MODULE >> 8), addressLow = (byte)PanelMemory.ONBOARD_MODULE;

            message = new byte[]{outputMessageType, addressHigh, addressLow, (byte)message_length};

            message = wintexSumData(message, 'O');
            message = setMessage(message);

            sendData(message);

            if (!Disconnected) {
                MESSAGE_TYPE = (byte) message_length;
                MESSAGE_BYTES = (byte) num_bytes;
                MESSAGE_LENGTH = (byte) (MESSAGE_BYTES + 13);

                checkForData();

                if (messageLength > 0) {
                    try {
                        System.arraycopy(BUFFER, 6, data, data_offset, num_bytes);

                        String message_string = new String(data, StandardCharsets.US_ASCII), temp_string;

                        Log.w("Connections", "Get ARC Data 2: " + message_string);

                        temp_string = checkComPortType(data[0]);
                        Globals.ARC_DATA.put("exp_0", temp_string);
                        temp_string = checkComPortType(data[1]);
                        Globals.ARC_DATA.put("com_1", temp_string);
                        temp_string = checkComPortType(data[2]);
                        Globals.ARC_DATA.put("com_2", temp_string);
                        temp_string = checkExpPortType(data[3]);
                        Globals.ARC_DATA.put("exp_1", temp_string);
                    } catch (Exception e) {
                        Log.w("Connections", "Get ARC Data 2 exception: " + e.toString());
                    }
                }
            }
            Log.w("Connections", "Got ARC Data 2: ");
        }
    }

    public void getARCData3() {
        int num_bytes = 100, data_offset = 0, message_length = num_bytes + 6;

        byte data[] = new byte[num_bytes];

        byte message[] = null;

        if(!Disconnected){
            Globals.UseWintexProtocol = 1L;

            Log.w("Connections", "Getting ARC Data 3: ");
            byte outputMessageType = 0, addressHigh = (byte)(PanelMemory.ALT_PHONE_NO1 >> 8), addressLow = (byte)PanelMemory.ALT_PHONE_NO1;

            message = new byte[]{outputMessageType, addressHigh, addressLow, (byte)message_length};

            message = wintexSumData(message, 'O');
            message = setMessage(message);

            sendData(message);

            if (!Disconnected) {
                MESSAGE_TYPE = (byte) message_length;
                MESSAGE_BYTES = (byte) num_bytes;
                MESSAGE_LENGTH = (byte) (MESSAGE_BYTES + 13);

                checkForData();

                if (messageLength > 0) {
                    try {
                        System.arraycopy(BUFFER, 6, data, data_offset, num_bytes);

                        String message_string = new String(data, StandardCharsets.US_ASCII), temp_string;

                        Log.w("Connections", "Get ARC Data 3: " + message_string);

                        temp_string = message_string.substring(0,24).replace(" ","").replace("\0","");
                        Globals.ARC_DATA.put("sec_1", temp_string);
                        temp_string = message_string.substring(24,48).replace(" ","").replace("\0","");
                        Globals.ARC_DATA.put("sec_2", temp_string);
                        temp_string = message_string.substring(48,72).replace(" ","").replace("\0","");
                        Globals.ARC_DATA.put("sec_3", temp_string);
                    } catch (Exception e) {
                        Log.w("Connections", "Get ARC Data 3 exception: " + e.toString());
                    }
                }
            }
            Log.w("Connections", "Got ARC Data 3: ");
        }
    }

    public void getARCData4() {
        int num_bytes = 150, data_offset = 0, message_length = num_bytes + 6;

        byte data[] = new byte[num_bytes];

        byte message[] = null;

        if(!Disconnected){
            Globals.UseWintexProtocol = 1L;

            Log.w("Connections", "Getting ARC Data 4: ");
            byte outputMessageType = 0, addressHigh = (byte)(PanelMemory.COM3_MODULE >> 8), addressLow = (byte)PanelMemory.COM3_MODULE;

            message = new byte[]{outputMessageType, addressHigh, addressLow, (byte)message_length};

            message = wintexSumData(message, 'O');
            message = setMessage(message);

            sendData(message);

            if (!Disconnected) {
                MESSAGE_TYPE = (byte) message_length;
                MESSAGE_BYTES = (byte) num_bytes;
                MESSAGE_LENGTH = (byte) (MESSAGE_BYTES + 13);

                checkForData();

                if (messageLength > 0) {
                    try {
                        System.arraycopy(BUFFER, 6, data, data_offset, num_bytes);

                        String message_string = new String(data, StandardCharsets.US_ASCII), temp_string;

                        Log.w("Connections", "Get ARC Data 4: " + message_string);

                        // Byte 0 gives the module type and bytes 147..149 the port flags; nothing
                        // in between is read.
                        temp_string = checkComPortType(data[0]);
                        Globals.ARC_DATA.put("com_3", temp_string);
                        temp_string = checkComPortUsed(data[147]);
                        Globals.ARC_DATA.put("port_1", temp_string);
                        temp_string = checkComPortUsed(data[148]);
                        Globals.ARC_DATA.put("port_2", temp_string);
                        temp_string = checkComPortUsed(data[149]);
                        Globals.ARC_DATA.put("port_3", temp_string);
                    } catch (Exception e) {
                        Log.w("Connections", "Get ARC Data 4 exception: " + e.toString());
                    }
                }
            }
            Log.w("Connections", "Got ARC Data 4: ");
        }
    }

    public void getARCData5() {
        int num_bytes = 132, data_offset = 0, message_length = num_bytes + 6;

        byte data[] = new byte[num_bytes];

        byte message[] = null;

        if(!Disconnected) {
            Globals.UseWintexProtocol = 1L;

            Log.w("Connections", "Getting ARC Data 5: ");
            byte outputMessageType = 0, addressHigh = (byte)(PanelMemory.PHONE_NO4 >> 8), addressLow = (byte)PanelMemory.PHONE_NO4;

            message = new byte[]{outputMessageType, addressHigh, addressLow, (byte)message_length};

            message = wintexSumData(message, 'O');
            message = setMessage(message);

            sendData(message);

            if (!Disconnected) {
                MESSAGE_TYPE = (byte) message_length;
                MESSAGE_BYTES = (byte) num_bytes;
                MESSAGE_LENGTH = (byte) (MESSAGE_BYTES + 13);

                checkForData();

                if (messageLength > 0) {
                    try {
                        System.arraycopy(BUFFER, 6, data, data_offset, num_bytes);

                        String message_string = new String(data, StandardCharsets.US_ASCII), temp_string;

                        Log.w("Connections", "Get ARC Data 5: " + message_string);

                        temp_string = message_string.substring(0,24).replace(" ","").replace("\0","");
                        Globals.ARC_DATA.put("pri_4", temp_string);
                        temp_string = message_string.substring(24,48).replace(" ","").replace("\0","");
                        Globals.ARC_DATA.put("pri_5", temp_string);
                        temp_string = message_string.substring(48,56).replace(" ","").replace("\0","");
                        Globals.ARC_DATA.put("acc_4", temp_string);
                        temp_string = message_string.substring(56,64).replace(" ","").replace("\0","");
                        Globals.ARC_DATA.put("acc_5", temp_string);
                        temp_string = checkProtocolType(data[64]);
                        Globals.ARC_DATA.put("prot_4", temp_string);
                        temp_string = checkProtocolType(data[65]);
                        Globals.ARC_DATA.put("prot_5", temp_string);
                        // In this 132-byte block, bytes 66..81 are skipped. The secondary numbers
                        // start at 82 and the port bytes sit at 130 and 131.
                        temp_string = message_string.substring(82,106).replace(" ","").replace("\0","");
                        Globals.ARC_DATA.put("sec_4", temp_string);
                        temp_string = message_string.substring(106,130).replace(" ","").replace("\0","");
                        Globals.ARC_DATA.put("sec_5", temp_string);
                        temp_string = checkComPortUsed(data[130]);
                        Globals.ARC_DATA.put("port_4", temp_string);
                        temp_string = checkComPortUsed(data[131]);
                        Globals.ARC_DATA.put("port_5", temp_string);
                    } catch (Exception e) {
                        Log.w("Connections", "Get ARC Data 5 exception: " + e.toString());
                    }
                }
            }
            Log.w("Connections", "Got ARC Data 5: ");
        }
    }

    public String checkProtocolType(byte num) {
        // 0 and any value above 7 read as "Disabled".
        String protocol_string = "Disabled";

        if (num == 0x01) {
            protocol_string = "Fast";
        } else if (num == 0x02) {
            protocol_string = "CID";
        } else if (num == 0x03) {
            protocol_string = "SIA";
        } else if (num == 0x04) {
            protocol_string = "Easycom";
        } else if (num == 0x05) {
            protocol_string = "SMS";
        } else if (num == 0x06) {
            protocol_string = "Speech";
        } else if (num == 0x07) {
            protocol_string = "Connect";
        }

        return protocol_string;
    }

    public String checkComPortType(byte num) {
        // 0 and any value above 0x0F, including negative bytes, read as "Nothing".
        String protocol_string = "Nothing";

        if (num == 0x01) {
            protocol_string = "Com300";
        } else if (num == 0x02) {
            protocol_string = "Com2400";
        } else if (num == 0x03) {
            protocol_string = "ComISDN";
        } else if (num == 0x04) {
            protocol_string = "ComIP";
        } else if (num == 0x05) {
            protocol_string = "Modem";
        } else if (num == 0x06) {
            protocol_string = "RadioPad";
        } else if (num == 0x07) {
            protocol_string = "GSM";
        } else if (num == 0x08) {
            protocol_string = "Crestron";
        } else if (num == 0x09) {
            protocol_string = "SIP";
        } else if (num == 0x0A) {
            protocol_string = "RadioPlus";
        } else if (num == 0x0B) {
            protocol_string = "Inovonics";
        } else if (num == 0x0C) {
            protocol_string = "WebWayOne/Zalbelor";
        } else if (num == 0x0D) {
            protocol_string = "X10";
        } else if (num == 0x0E) {
            protocol_string = "Chiron";
        } else if (num == 0x0F) {
            protocol_string = "Smartcom";
        }

        return protocol_string;
    }

    public String checkExpPortType(byte num) {
        // Values outside 1..6 read as "Nothing".
        String protocol_string = "Nothing";

        if (num == 0x01) {
            protocol_string = "AV";
        } else if (num == 0x02) {
            protocol_string = "iD";
        } else if (num == 0x03) {
            protocol_string = "X10";
        } else if (num == 0x04) {
            protocol_string = "OP8";
        } else if (num == 0x05) {
            protocol_string = "Memory";
        } else if (num == 0x06) {
            protocol_string = "Speech";
        }

        return protocol_string;
    }

    public String checkComPortUsed(byte num) {
        String protocol_string = "***";

        // Bits 0..2 mark ports 1, 2 and 3, and bit 3 adds a trailing 'P'. For example, 0x0B gives
        // "12*P" and 0x05 gives "1*3*". If any bit above bit 3 is set, no case matches and the
        // result starts "***". A negative byte sign-extends here, so it matches no case either.
        if ((num & ~0x08) == 0x01) {
            protocol_string = "1**";
        } else if ((num & ~0x08) == 0x02) {
            protocol_string = "*2*";
        } else if ((num & ~0x08) == 0x03) {
            protocol_string = "12*";
        } else if ((num & ~0x08) == 0x04) {
            protocol_string = "**3";
        } else if ((num & ~0x08) == 0x05) {
            protocol_string = "1*3";
        } else if ((num & ~0x08) == 0x06) {
            protocol_string = "*23";
        } else if ((num & ~0x08) == 0x07) {
            protocol_string = "123";
        }

        if((num & 0x08) != 0){
            protocol_string = String.format(Locale.ENGLISH, "%sP",protocol_string);
        }
        else{
            protocol_string = String.format(Locale.ENGLISH, "%s*",protocol_string);
        }

        return protocol_string;
    }

    // send the active mode
    public void sendTheActiveMode(byte ModeCode) {
        int offset = 0;
        try {
            byte outputMessageType = 0,
                    addressHigh = (byte) ((PanelMemory.ACTIVEMODE_ADDR + offset) >> 8),
                    addressLow = (byte) (PanelMemory.ACTIVEMODE_ADDR + offset);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(outputMessageType);
            outputStream.write(addressHigh);
            outputStream.write(addressLow);

            byte length = 1;
            outputStream.write(length);
            outputStream.write(ModeCode);

            byte[] message = outputStream.toByteArray();
            // In this class, writes are summed with 'I' and reads with 'O'.
            message = wintexSumData(message, 'I');
            // This goes through writeKeyCommand instead of setMessage/sendData, and no reply is
            // checked here.
            writeKeyCommand(message,1);

        if(Disconnected){

        }
        }catch(Exception e){
            Log.i("Send Active Exception: ", e.toString());
        }
    }

    public void sendImmortalMode() {
        try {
            int offset = 0;
            byte outputMessageType = 0,
                    addressHigh = (byte) ((PanelMemory.IMMORTAL_MODE_ADDR + offset) >> 8),
                    addressLow = (byte) (PanelMemory.IMMORTAL_MODE_ADDR + offset);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(outputMessageType);
            outputStream.write(addressHigh);
            outputStream.write(addressLow);

            // The length byte is the size of RModes cast to byte, so sizes above 255 wrap.
            byte length = (byte) Globals.RModes.size();
            outputStream.write(length);
            Globals.RModes.writeTo(outputStream);

            byte message[] = outputStream.toByteArray();
            Globals.UseWintexProtocol = 1L;

            message = wintexSumData(message, 'I');
            message = setMessage(message);

            sendData(message);

            if (!Disconnected) {
                checkForData();

                if (messageLength > 0) {
                    try {
                        // This logs the request that was sent, not the reply.
                        String message_string = new String(message, StandardCharsets.US_ASCII);
                        Log.w("Connections", "SendImmortal Mode: " + message_string);

                        // A reply counts as an ack only if its first three bytes are 0x03 0x06
                        // 0xF6. Anything else is only logged; there is no feedback here.
                        if (BUFFER[0] == (byte) 0x03 && BUFFER[1] == 0x06 && BUFFER[2] == (byte) 0xF6) {
                            Log.w("SendImmortal", "Ack Recieved");
                        } else {
                            Log.w("SendImmortal", "Nak Recieved");
                        }


                    } catch (Exception e) {
                        Log.w("Connections", "SendImmortal Mode exception: " + e.toString());


                    }
                }
            }
        }catch(Exception e){
            Log.i("Area Text Exception: ", e.toString());
        }
    }

    public void sendMode() {
        try {
            // Recipe numbers start at 1. For example, recipe 3 with 8 modes per recipe writes from
            // MODE_ADDR + 16. Recipe 0 would give a negative offset.
            int offset = (Globals.SelectedRecipeNumber - (byte)1) * Globals.MODES_PER_RECIPE;
            byte outputMessageType = 0,
                    addressHigh = (byte) ((PanelMemory.MODE_ADDR + offset) >> 8),
                    addressLow = (byte) (PanelMemory.MODE_ADDR + offset);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(outputMessageType);
            outputStream.write(addressHigh);
            outputStream.write(addressLow);

            byte length = (byte) Globals.RModes.size();
            outputStream.write(length);
            Globals.RModes.writeTo(outputStream);

            byte message[] = outputStream.toByteArray();
            Globals.UseWintexProtocol = 1L;

            message = wintexSumData(message, 'I');
            message = setMessage(message);

            sendData(message);

            if (!Disconnected) {
                checkForData();

                if (messageLength > 0) {
                    try {
                        String message_string = new String(message, StandardCharsets.US_ASCII);
                        Log.w("Connections", "Send Mode: " + message_string);

                        if (BUFFER[0] == 0x03 && BUFFER[1] == 0x06 && BUFFER[2] == (byte) 0xF6) {
                            // The mode output is written only after the panel acknowledges this
                            // write.
                            sendModeOutput();
                            Log.w("SendMode", "Ack Recieved");
                        } else {
                            // On a non-ack, listeners get "ERROR" only if one is registered.
                            if(Feedback != null){
                                Feedback.feedbackChanged("ERROR");
                            }
                            Log.w("SendMode", "Nak Recieved");
                        }


                    } catch (Exception e) {
                        Log.w("Connections", "Send Mode exception: " + e.toString());


                    }
                }
            }
        }catch(Exception e){
            Log.i("Send Mode Exception: ", e.toString());
        }
    }
}
