package com.valdatia.Valdatia_app.Controllers;

import android.content.Context;
import android.util.Log;
import com.valdatia.Valdatia_rkp.R;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Panel connection thread. BUFFER is static, so every instance shares one reply buffer; the area
 * parsers read fixed offsets 8 to 18 from it.
 */
public class Connections extends Thread implements Runnable {
    public Context Context;
    public String LanguageSet;
    public int MajorV;
    public int MinorV;
    public boolean AreaMatched;
    public String CODEREPLACED;
    public boolean UserMatched;
    public double ConnectedSWVersion;
    public boolean GettingUserAreas;
    public static byte[] BUFFER;
    public boolean Connected;
    public int messageLength;
    byte[] UseUDL;

    /**
     * Parses Globals.PanelFirmware into MajorV, MinorV and PanelSWVersion, then cuts PanelFirmware
     * down to start at the digits. For "V3.03": start = 1, end = 3, version 3.03, MajorV 3, MinorV
     * 3, PanelSWVersion 303, PanelFirmware "3.03". Any parse failure, such as a string too short
     * for the substrings, is only logged and leaves the earlier values in place.
     */
    public void setPanelVersion() {

        try {

            int start = 0;
            int end = 0;

            // Find the positions after the 'V' and after the '.' of the version string, e.g. "V3.03" //
            for (int i = 0; i < Globals.PanelFirmware.length(); i++) {

                if (Globals.PanelFirmware.charAt(i) == 'V') {

                    start = i + 1;

                }

                if (Globals.PanelFirmware.charAt(i) == '.') {

                    end = i + 1;

                    break;
                }

            }

            String temp;
            if (Globals.ConnectedPanelRange == Globals.prElite) {

                // Elite and Premier Int keep three more characters after the two minor digits.
                // These stay in PanelFirmware but are not parsed.
                temp = Globals.PanelFirmware.substring(0, end + 5);

                if (Globals.PanelFirmware.charAt(0) == 'V') {

                    LanguageSet = "";

                } else {

                    // The three-character language code starts at index 13, so shorter Elite
                    // strings throw into the catch below.
                    LanguageSet = Globals.PanelFirmware.substring(13);

                    LanguageSet = LanguageSet.substring(0, 3);

                }

            } else {

                if (Globals.ConnectedPanelRange == Globals.prPremInt) {

                    temp = Globals.PanelFirmware.substring(0, end + 5);

                    // prPremInt is remapped here, so later checks must accept prPremierInt as
                    // well.
                    Globals.ConnectedPanelRange = Globals.prPremierInt;

                } else {

                    temp = Globals.PanelFirmware.substring(0, end + 2);

                }

            }
            
            ConnectedSWVersion = Double.valueOf(temp.substring(start, end + 2));

            Globals.PanelFirmware = temp.substring(start);

            MajorV = (int) ConnectedSWVersion;
            // MinorV is always the two characters after the '.', so "03" gives 3, not 30.
            MinorV = Integer.valueOf(temp.substring(end, end + 2));

            // Must be set before the area count check below, which reads it.
            Globals.PanelSWVersion = (MajorV * 100) + MinorV;

            // E640 panels from version 3.00 have 64 areas #
            if (Globals.ConnectedPanelType == Globals.ptE640 && Globals.PanelSWVersion >= 300)
            {

                Globals.NumberOfAreas = 64;

            }

        } catch (Exception e)
        {
            e.printStackTrace();

            Log.i("Exception", e.toString());
        }

    }

    /**
     * Picks between asking the panel for this user's areas and using the Smartkey areas, then
     * copies the results into the B12 to B82 fields. Any exception falls back to setSmartkeyAreas.
     */
    public void getUserAreas() {

        try {

            //Check PANELVERSION //
            if (((Globals.ConnectedPanelType == Globals.pt816 || Globals.ConnectedPanelType == Globals.pt412) && Globals.PANELVERSION >= 1114)
                    || ((Globals.ConnectedPanelType == Globals.pt832) && Globals.PANELVERSION >= 414)
                    || ((Globals.ConnectedPanelRange == Globals.prPremier) && Globals.PANELVERSION >= 815)
                    || (Globals.ConnectedPanelRange == Globals.prElite)) {

                // Premier Intruder panels from version 1600 use the Smartkey areas //
                if (((Globals.ConnectedPanelRange == Globals.prPremierInt) || (Globals.ConnectedPanelRange == Globals.prPremInt))
                        && Globals.PANELVERSION >= 1600) {

                    setSmartkeyAreas();

                } else {

                    sendUserAreas();

                }

            } else {

                setSmartkeyAreas();

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Exception", e.toString());

            setSmartkeyAreas();
        }

        // Runs on every path, including after a failed match, so the copies always mirror the
        // current B1 to B8 values.
        Globals.SmartkeyAreasB12 = Globals.SmartkeyAreasB1;

        if (Globals.ConnectedPanelRange == Globals.prPremierInt) {

            // Premier Int never uses a second area byte.
            Globals.SmartkeyAreasB22 = 0;

        } else {

            Globals.SmartkeyAreasB22 = Globals.SmartkeyAreasB2;

            // E640 panels from version 3.00 also have areas 3 - 8 #
            if (Globals.ConnectedPanelType == Globals.ptE640 && Globals.PanelSWVersion >= 300) {


                Globals.SmartkeyAreasB32 = Globals.SmartkeyAreasB3;
                Globals.SmartkeyAreasB42 = Globals.SmartkeyAreasB4;
                Globals.SmartkeyAreasB52 = Globals.SmartkeyAreasB5;
                Globals.SmartkeyAreasB62 = Globals.SmartkeyAreasB6;
                Globals.SmartkeyAreasB72 = Globals.SmartkeyAreasB7;
                Globals.SmartkeyAreasB82 = Globals.SmartkeyAreasB8;

            }

        }

    }


    private void sendUserCodeAreas() {

        try {

            byte[] message = setUserCode();

            Globals.UseWintexProtocol = 0;

            message = setMessage(message);

            sendData(message);

            checkForData();

        } catch (Exception e) {
            e.printStackTrace();

            Log.i("Exception", e.toString());
        }

    }

    /**
     * Right-aligns USERCODE into "DDDDDD" and packs it as three hex bytes after "XX". For "1234":
     * "DD1234" gives 0xDD, 0x12, 0x34. A code longer than six characters, or one with non-hex
     * digits, throws an unchecked exception that the IOException catch does not stop.
     */
    public byte[] setUserCode() {

        byte[] message = new byte[5];

        try {

            String UserCode = "DDDDDD";

            int k = Globals.USERCODE.length();
            int R;
            int R2;

            char[] UserCodeChars = UserCode.toCharArray();

            for (int i = 0; i < k; i++) {

                R = k - 1 - i;
                R2 = 5 - i;

                char s = Globals.USERCODE.charAt(R);

                UserCodeChars[R2] = s;
            }

            UserCode = String.valueOf(UserCodeChars);

            String bb = UserCode.substring(0, 2);     //hex
            String cc = UserCode.substring(2, 4);     //hex
            String dd = UserCode.substring(4, 6);     //hex

            int hb = Integer.decode("0x" + bb).byteValue();
            int hc = Integer.decode("0x" + cc).byteValue();
            int hd = Integer.decode("0x" + dd).byteValue();

            if (hb < 0) {
                hb = hb + 256;
            }
            if (hc < 0) {
                hc = hc + 256;
            }
            if (hd < 0) {
                hd = hd + 256;
            }

            message[0] = 0x58;// X
            message[1] = 0x58;// X
            message[2] = (byte) hb;
            message[3] = (byte) hc;
            message[4] = (byte) hd;

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            outputStream.write(message);

            message = outputStream.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Sends request "X3" with the user number. A bad USERID or send failure disconnects through
     * showUserCodeToast.
     */
    private void sendUserAreas() throws Exception {

        try {

            char USERID;
            int USER;

            USER = Integer.valueOf(Globals.USERID);

            // Only the low 8 bits reach the panel, so user 300 is sent as 44.
            USERID = (char) USER;

            byte[] message;

            // E640 panels from version 3.00 #
            if (Globals.ConnectedPanelType == Globals.ptE640 && Globals.PanelSWVersion >= 300) {
                // User ids below 99 are sent with a trailing '0' byte, others without it #
                if (USER < 99) {
                    message = new byte[4];
                    message[0] = 0x58;
                    message[1] = 0x33;
                    message[2] = (byte) USERID;
                    message[3] = (byte) 0;

                    message = setMessage(message);
                    sendData(message);
                } else {
                    message = new byte[3];
                    message[0] = 0x58;
                    message[1] = 0x33;
                    message[2] = (byte) USERID;

                    message = setMessage(message);
                    sendData(message);
                }
            } else {
                message = new byte[3];
                message[0] = 0x58;
                message[1] = 0x33;
                message[2] = (byte) USERID;

                message = setMessage(message);
                sendData(message);
            }

            // checkUserAreasIsValid may call back into this method to retry, so the two can nest.
            checkForData();

            checkUserAreasIsValid();

        } catch (Exception e) {
            e.printStackTrace();

            Log.i("Exception", e.toString());

            showUserCodeToast();
        }

    }

    /**
     * Retries up to five times until messageLength is a known reply size: 23 over MQTT, otherwise
     * 14, 23 or 35. A try only counts while connected and not in Wintex mode. If no break happens,
     * GettingUserAreas keeps its previous value, and parsing runs only when it is false.
     */
    public void checkUserAreasIsValid() {

        try {

            for (int i = 0; i < 5; i++) {

                if (Connected) {

                    if (Globals.UseWintexProtocol != 1) {

                        if (Globals.USINGMQTT.equals("1")) {

                            if (messageLength == 23) {

                                GettingUserAreas = false;
                                break;

                            }

                            sendUserCodeAreas();

                        } else {

                            if (messageLength == 14 || messageLength == 23 || messageLength == 35) {

                                GettingUserAreas = false;
                                break;

                            }

                            if (Globals.USINGMQTT.equals("1")) {

                                sendUserCodeAreas();

                            } else {

                                sendUserAreas();

                            }

                            sleep(100);
                            checkForData();
                        }
                    }
                }
            }

            if (!GettingUserAreas) {

                if (Globals.USINGMQTT.equals("1")) {

                    setUserAreasCon();

                } else {

                    setUserAreas();

                }

            } else {

                GettingUserAreas = true;

            }

        } catch (Exception e) {
            e.printStackTrace();

            Log.i("Exception", e.toString());
        }

    }

    /**
     * MQTT variant of setUserAreas. Each byte is masked and zero-padded to two hex digits. The d,
     * e and f padding is then stripped, so 0xDD 0x12 0x34 gives "dd1234" and then "1234". Any d, e
     * or f in a real code digit is stripped too. A mismatch or a short BUFFER sets
     * GettingUserAreas so the caller keeps trying.
     */
    private void setUserAreasCon() {

        try {

            String UserHB, UserMB, UserLB;

            UserHB = Integer.toHexString(BUFFER[8] & 0xFF);
            UserMB = Integer.toHexString(BUFFER[9] & 0xFF);
            UserLB = Integer.toHexString(BUFFER[10] & 0xFF);

            if (UserHB.length() == 1) {

                UserHB = String.format(Locale.ENGLISH,"0%s", UserHB);

            }

            if (UserMB.length() == 1) {

                UserMB = String.format(Locale.ENGLISH,"0%s", UserMB);

            }

            if (UserLB.length() == 1) {

                UserLB = String.format(Locale.ENGLISH,"0%s", UserLB);

            }

            String BYTES = (UserHB + UserMB + UserLB);

            BYTES = BYTES.replace("d", "");
            BYTES = BYTES.replace("e", "");
            BYTES = BYTES.replace("f", "");

            if ((BYTES.equals(Globals.USERCODE))) {

                UserMatched = true;

                Globals.SmartkeyAreasB1 = BUFFER[11];
                Globals.SmartkeyAreasB2 = BUFFER[12];

                // E640 panels from version 3.00 also have areas 3 - 8 #
                if (Globals.ConnectedPanelType == Globals.ptE640 && Globals.PanelSWVersion >= 300) {

                    Globals.SmartkeyAreasB3 = BUFFER[13];
                    Globals.SmartkeyAreasB4 = BUFFER[14];
                    Globals.SmartkeyAreasB5 = BUFFER[15];
                    Globals.SmartkeyAreasB6 = BUFFER[16];
                    Globals.SmartkeyAreasB7 = BUFFER[17];
                    Globals.SmartkeyAreasB8 = BUFFER[18];

                }

                Globals.GotUserAreas = true;

            } else {

                GettingUserAreas = true;

            }

        } catch (Exception e)
        {

            e.printStackTrace();

            Log.i("Exception", e.toString());

            GettingUserAreas = true;

        }

    }

    private void setUserAreas() {

        try {

            String UserHB, UserMB, UserLB;

            // Without masking, bytes of 0x80 and above become "ffffffdd" and similar strings. The
            // f, d and e stripping below reduces those to their remaining digits, e.g. "ffffffdd"
            // to "" and "ffffff91" to "91".
            UserHB = Integer.toHexString(BUFFER[8]);
            UserMB = Integer.toHexString(BUFFER[9]);
            UserLB = Integer.toHexString(BUFFER[10]);

            // Pad single decimal digits to two characters #

            if (UserHB.equals("1") || UserHB.equals("2") || UserHB.equals("3") || UserHB.equals("4") || UserHB.equals("5") || UserHB.equals("6") || UserHB.equals("7") || UserHB.equals("8") || UserHB.equals("9") || UserHB.equals("0")) {

                UserHB = "0" + UserHB;

            }

            if (UserLB.equals("1") || UserLB.equals("2") || UserLB.equals("3") || UserLB.equals("4") || UserLB.equals("5") || UserLB.equals("6") || UserLB.equals("7") || UserLB.equals("8") || UserLB.equals("9") || UserLB.equals("0")) {

                UserLB = "0" + UserLB;

            }

            if (UserMB.equals("1") || UserMB.equals("2") || UserMB.equals("3") || UserMB.equals("4") || UserMB.equals("5") || UserMB.equals("6") || UserMB.equals("7") || UserMB.equals("8") || UserMB.equals("9") || UserMB.equals("0")) {

                UserMB = "0" + UserMB;

            }

            CODEREPLACED = (UserHB + UserMB + UserLB);

            CODEREPLACED = CODEREPLACED.replace("d", "");
            CODEREPLACED = CODEREPLACED.replace("e", "");
            CODEREPLACED = CODEREPLACED.replace("f", "");

            if ((CODEREPLACED.equals(Globals.USERCODE))) {

                UserMatched = true;

                Globals.SmartkeyAreasB1 = BUFFER[11];
                Globals.SmartkeyAreasB2 = BUFFER[12];

                // E640 panels from version 3.00 also have areas 3 - 8 #
                if (Globals.ConnectedPanelType == Globals.ptE640 && Globals.PanelSWVersion >= 300) {

                    Globals.SmartkeyAreasB3 = BUFFER[13];
                    Globals.SmartkeyAreasB4 = BUFFER[14];
                    Globals.SmartkeyAreasB5 = BUFFER[15];
                    Globals.SmartkeyAreasB6 = BUFFER[16];
                    Globals.SmartkeyAreasB7 = BUFFER[17];
                    Globals.SmartkeyAreasB8 = BUFFER[18];

                }

                Globals.GotUserAreas = true;

            } else {
                // Doesn't match USERCODE and therefore invalid #

                if (Globals.USINGMQTT.equals("1")) {

                    GettingUserAreas = true;

                } else {

                    // Outside MQTT a mismatch ends the connection instead of retrying.
                    showUserCodeToast();
                }

            }

        } catch (Exception e)
        {
            e.printStackTrace();

            Log.i("Exception", e.toString());

            if (Globals.USINGMQTT.equals("1")) {

                GettingUserAreas = true;

            } else {

                showUserCodeToast();

            }

        }

    }

    public void showUserCodeToast() {

        Globals.ShowDisconnectedAlert = 0;

        DisconnectFromPanel();

        String message = Context.getString(R.string.Please_ensure_your_user_code_is_correct);

        Globals.showToast(Globals.ApplicationContext, message, 0);

    }

    /**
     * Uses the Smartkey areas instead of the panel's per-user reply. It always marks the areas as
     * obtained, even when encoding throws.
     */
    public void setSmartkeyAreas() {

        UserMatched = false;

        try {

            if (Globals.CompileOption != Globals.con) {

                Globals.siteDict.encodeSmartkeyAreas();

            }

        } catch (Exception e)
        {
            e.printStackTrace();

            Log.i("Exception", e.toString());

        }

        // Only the first two area bytes decide AreaMatched, even on 64-area panels.
        if ((Globals.SmartkeyAreasB1 == 0) && (Globals.SmartkeyAreasB2 == 0)) {

            AreaMatched = false;

        } else {

            AreaMatched = true;

        }

        Globals.GotUserAreas = true;
        GettingUserAreas = false;

    }

    public void switchToWintex() {

        byte[] message = Connections.this.wintexSumData(UseUDL, 'Z');
        message = Connections.this.setMessage(message);
        Connections.this.sendData(message);
        Connections.this.checkForData();

    }

}
