package com.valdatia.Valdatia_app.Controllers;

import android.content.Context;
import android.util.Log;
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory;
import java.util.Locale;

/**
 * Reads blocks of panel memory over the Wintex protocol, one request per block, and stores them in
 * local tables as hex strings or text. Each get method fills a byte array, then passes it to its
 * set method.
 */
public class Connections extends Thread implements Runnable {

    public Context Context;

    public int Screen;

    public int CancelTask;

    public int messageLength;

    public boolean Disconnected;

    Database database;

    /**
     * Static record counts. HigestRecipe must be set before getRecipeOutputs runs; HigestMode is
     * set to 10 only by setModes and is read by setModeOutputs.
     */
    public static int HigestRecipe = 0;
    public static int HigestMode = 0;

    //sync options
    public int SYNC0 = 12;
    public int SYNC1 = 13;

    /**
     * Static reply buffer, read after each checkForData() call; each read takes its reference once
     * into UseBuffer.
     */
    public static byte[] BUFFER;

    byte MESSAGE_TYPE;
    byte MESSAGE_BYTES;
    byte MESSAGE_LENGTH;

    public void getRecipeOutputs() {

        double MaxReadBytes = 100;
        // Each recipe record is 50 bytes, so two fit in one 100-byte read. For example,
        // HigestRecipe = 5 gives 250 bytes, ceil(2.5) = 3 reads and a 300-byte array. With
        // HigestRecipe = 0 nothing is read and nothing is written.
        double RecipeData = (MaxReadBytes / 2) * HigestRecipe;
        double AmountToRead = Math.ceil(RecipeData / MaxReadBytes);

        // Only advances after a successful read, so a failed read retries the same address
        int ArrayPos = 0;

        byte[] message = new byte[]{};

        int SIZE = (int) (AmountToRead * MaxReadBytes);
        byte[] Array = new byte[SIZE];

        if (!Disconnected) {

            if (CancelTask == 0) {

                for (int X = 0; X < AmountToRead; X++) {

                    // Cancelling stops the reads but still falls through to setRecipeOutputs, so
                    // unread slots are written to the database as zero bytes.
                    if (CancelTask == 1) {
                        break;
                    }

                    Globals.UseWintexProtocol = 1;
                    Log.w("Connections", "Getting Recipe Outputs: ");

                    byte A = 00;
                    // + binds tighter than >>, so B and C are the high and low bytes of the summed
                    // address. For example, 0x1234 + 100 gives B = 0x12 and C = 0x98.
                    byte B = (byte) (PanelMemory.OUTPUTEVENT_ADDR + ArrayPos >> 8);
                    byte C = (byte) (PanelMemory.OUTPUTEVENT_ADDR + ArrayPos);
                    // The fourth byte is 6 + MaxReadBytes, here 106; the cast keeps only the low 8
                    // bits. The reply's data is taken from BUFFER[6] onward below.
                    message = new byte[]{A, B, C, (byte) (6 + MaxReadBytes)};
                    message = wintexSumData(message, 'O');

                    message = setMessage(message);
                    sendData(message);

                    if (!Disconnected) {

                        MESSAGE_TYPE = (byte) (6 + MaxReadBytes);
                        MESSAGE_BYTES = (byte) (MaxReadBytes);
                        MESSAGE_LENGTH = 0x71;

                        checkForData();

                        byte[] UseBuffer = BUFFER;

                        if (messageLength > 0) {

                            try {

                                // Copies 100 bytes from offset 6. A null BUFFER or a reply shorter
                                // than 106 bytes throws here; the exception is logged and ArrayPos
                                // is not advanced. new String with a charset name also needs this
                                // try because of its checked exception.
                                System.arraycopy(UseBuffer, 6, Array, ArrayPos, (int) MaxReadBytes);
                                ArrayPos = ArrayPos + (int) MaxReadBytes;
                                String WintexMessage = new String(UseBuffer, "ASCII");
                                Log.w("Connections", "Get Recipe Outputs: " + WintexMessage);

                            } catch (Exception e) {
                                Log.w("Connections", "Get Recipe Outputs exception: " + e.toString());
                            }
                        }
                    }
                }

                Log.w("Connections", "Got Recipe Outputs: ");
                setRecipeOutputs(Array);
            }
        }
    }

    public void setRecipeOutputs(byte[] Array) {

        byte[] SubArray;

        // Every row is written for site 1. Rows are updated, never inserted, so recipes 1 to
        // HigestRecipe must already exist.
        int SiteID = 1;
        int LengthBytes = 50;

        for (int X = 0; X < HigestRecipe; X++) {

            SubArray = new byte[LengthBytes];

            System.arraycopy(Array, (X * LengthBytes), SubArray, 0, LengthBytes);

            StringBuilder BuildString = new StringBuilder();

            for (int i = 0; i < LengthBytes; i++) {

                // Puts a space before every fourth byte after the first, so hex digits come in
                // groups of 8. A 50-byte record gives 12 groups of 8 digits and one of 4.
                if (i == 0x04 || i == 0x08 || i == 0x0c || i == 0x10 || i == 0x14 || i == 0x18 || i == 0x1c || i == 0x20 || i == 0x24 || i == 0x28 || i == 0x2c || i == 0x30) {
                    BuildString.append(" ");
                }
                // & 0xff stops sign extension, so byte -1 gives "ff", not "ffffffff"; single
                // digits are padded to two below.
                String Byte = Integer.toHexString(SubArray[i] & 0xff);

                if (Byte.length() == 1) {
                    Byte = String.format(Locale.ENGLISH, "0%s", Byte);
                }
                BuildString.append(Byte);
            }

            String OutputEvents = BuildString.toString();

            OutputEvents = OutputEvents.toLowerCase(Locale.ENGLISH);
            OutputEvents = "<" + OutputEvents + ">";

            String WriteCommand = String.format(Locale.ENGLISH, "UPDATE Recipes SET recipe_outputs = '%s' WHERE site_id = '%d' AND recipe_number = '%d'", OutputEvents, SiteID, X + 1);
            Log.w("Command: ", WriteCommand);

            database.writeToDatabase(WriteCommand);

            updateStage();
        }
    }

    public void getModes() {

        double MaxReadBytes = 100;
        // One 100-byte read, enough for 10 mode records of 8 bytes (80 bytes).
        double ModeData = (MaxReadBytes / 2) * 1;
        double AmountToRead = Math.ceil(ModeData / MaxReadBytes);

        int ArrayPos = 0;

        byte[] message = new byte[]{};

        int SIZE = (int) (AmountToRead * MaxReadBytes);
        byte[] Array = new byte[SIZE];

        if (!Disconnected) {

            if (CancelTask == 0) {

                for (int X = 0; X < AmountToRead; X++) {

                    if (CancelTask == 1) {
                        break;
                    }

                    Globals.UseWintexProtocol = 1;
                    Log.w("Connections", "Getting Modes: ");

                    byte A = 00;
                    byte B = (byte) (PanelMemory.MODE_ADDR + ArrayPos >> 8);
                    byte C = (byte) (PanelMemory.MODE_ADDR + ArrayPos);
                    message = new byte[]{A, B, C, (byte) (6 + MaxReadBytes)};
                    message = wintexSumData(message, 'O');

                    message = setMessage(message);
                    sendData(message);

                    if (!Disconnected) {

                        MESSAGE_TYPE = (byte) (6 + MaxReadBytes);
                        MESSAGE_BYTES = (byte) (MaxReadBytes);
                        MESSAGE_LENGTH = 0x71;

                        checkForData();

                        byte[] UseBuffer = BUFFER;

                        if (messageLength > 0) {

                            try {

                                System.arraycopy(UseBuffer, 6, Array, ArrayPos, (int) MaxReadBytes);
                                ArrayPos = ArrayPos + (int) MaxReadBytes;
                                String WintexMessage = new String(UseBuffer, "ASCII");
                                Log.w("Connections", "Get Modes: " + WintexMessage);

                            } catch (Exception e) {
                                Log.w("Connections", "Get Modes exception: " + e.toString());
                            }
                        }
                    }
                }

                Log.w("Connections", "Got Modes: ");

                setModes(Array);
            }
        }
    }

    public void setModes(byte[] Array) {

        int SiteID = 1;

        byte[] SubArray;

        // Fixed count: 10 records of 8 bytes use 80 of the 100 bytes read by getModes.
        // setModeOutputs also loops up to this static value.
        HigestMode = 10;

        // On the first sync screen the table is emptied and rows are inserted. On any other
        // screen, rows 1 to 10 are updated in place, so they must already exist.
        if (Screen == SYNC0)
            database.cleanTable("Modes", "mode_id");

        int LengthBytes = 8;

        for (int X = 0; X < HigestMode; X++) {

            SubArray = new byte[LengthBytes];

            System.arraycopy(Array, (X * LengthBytes), SubArray, 0, LengthBytes);

            StringBuilder BuildString = new StringBuilder();

            for (int i = 0; i < LengthBytes; i++) {

                // For example, bytes 01 02 03 04 0a 0b 0c 0d become "<01020304 0a0b0c0d>".
                if (i == 0x04 || i == 0x08 || i == 0x0c || i == 0x10 || i == 0x14 || i == 0x18 || i == 0x1c || i == 0x20 || i == 0x24 || i == 0x28 || i == 0x2c || i == 0x30) {
                    BuildString.append(" ");
                }

                String Byte = Integer.toHexString((int) SubArray[i] & 0xff);

                if (Byte.length() == 1)
                    Byte = String.format(Locale.ENGLISH, "0%s", Byte);

                BuildString.append(Byte);

            }

            String ModeData = BuildString.toString();

            ModeData = ModeData.toLowerCase(Locale.ENGLISH);
            ModeData = "<" + ModeData + ">";

            String WriteCommand;

            if (Screen == SYNC0) {
                WriteCommand = String.format(Locale.ENGLISH, "INSERT INTO Modes (site_id, mode_number, mode, mode_name) VALUES ('%d', '%d', '%s', '%s')", SiteID, X + 1, ModeData, "");
                Log.w("Command: ", WriteCommand);

                database.writeToDatabase(WriteCommand);
            } else {
                WriteCommand = String.format(Locale.ENGLISH, "UPDATE Modes SET mode = '%s' WHERE site_id = '%d' AND mode_number = '%d'", ModeData, SiteID, X + 1);
                Log.w("Command: ", WriteCommand);
                database.writeToDatabase(WriteCommand);
            }

            updateStage();
        }
    }

    public void getModeOutputs() {

        double MaxReadBytes = 100;
        // Six fixed 100-byte reads (600 bytes), independent of HigestMode.
        double AmountToRead = 6;

        int ArrayPos = 0;

        byte[] message = new byte[]{};

        int SIZE = (int) (AmountToRead * MaxReadBytes);
        byte[] Array = new byte[SIZE];

        if (!Disconnected) {

            if (CancelTask == 0) {

                for (int X = 0; X < AmountToRead; X++) {

                    if (CancelTask == 1) {
                        break;
                    }

                    Globals.UseWintexProtocol = 1;
                    Log.w("Connections", "Getting Mode Outputs: ");

                    byte A = 00;
                    byte B = (byte) (PanelMemory.MODEOUTPUT_ADDR + ArrayPos >> 8);
                    byte C = (byte) (PanelMemory.MODEOUTPUT_ADDR + ArrayPos);
                    message = new byte[]{A, B, C, (byte) (6 + MaxReadBytes)};
                    message = wintexSumData(message, 'O');

                    message = setMessage(message);
                    sendData(message);

                    if (!Disconnected) {

                        MESSAGE_TYPE = (byte) (6 + MaxReadBytes);
                        MESSAGE_BYTES = (byte) (MaxReadBytes);
                        MESSAGE_LENGTH = 0x71;

                        checkForData();

                        byte[] UseBuffer = BUFFER;

                        if (messageLength > 0) {

                            try {

                                System.arraycopy(UseBuffer, 6, Array, ArrayPos, (int) MaxReadBytes);
                                ArrayPos = ArrayPos + (int) MaxReadBytes;
                                String WintexMessage = new String(UseBuffer, "ASCII");
                                Log.w("Connections", "Get Mode Outputs: " + WintexMessage);

                            } catch (Exception e) {
                                Log.w("Connections", "Get Mode Outputs exception: " + e.toString());
                            }
                        }
                    }
                }

                Log.w("Connections", "Got Mode Outputs: ");
                setModeOutputs(Array);
            }
        }
    }

    public void setModeOutputs(byte[] Array) {

        byte[] SubArray;

        int SiteID = 1;
        int LengthBytes = 50;

        // HigestMode is only set by setModes, so getModes must run first; while it is still 0, no
        // rows are written. Ten records of 50 bytes use 500 of the 600 bytes read.
        for (int X = 0; X < HigestMode; X++) {

            SubArray = new byte[LengthBytes];

            System.arraycopy(Array, (X * LengthBytes), SubArray, 0, LengthBytes);

            StringBuilder BuildString = new StringBuilder();

            for (int i = 0; i < LengthBytes; i++) {

                if (i == 0x04 || i == 0x08 || i == 0x0c || i == 0x10 || i == 0x14 || i == 0x18 || i == 0x1c || i == 0x20 || i == 0x24 || i == 0x28 || i == 0x2c || i == 0x30) {
                    BuildString.append(" ");
                }
                String Byte = Integer.toHexString(SubArray[i] & 0xff);

                if (Byte.length() == 1) {
                    Byte = String.format(Locale.ENGLISH, "0%s", Byte);
                }
                BuildString.append(Byte);
            }

            String OutputEvents = BuildString.toString();

            OutputEvents = OutputEvents.toLowerCase(Locale.ENGLISH);
            OutputEvents = "<" + OutputEvents + ">";

            String WriteCommand = String.format(Locale.ENGLISH, "UPDATE Modes SET mode_outputs = '%s' WHERE site_id = '%d' AND mode_number = '%d'", OutputEvents, SiteID, X + 1);
            Log.w("Command: ", WriteCommand);

            database.writeToDatabase(WriteCommand);

            updateStage();
        }
    }

    public void getPartArmText() {

        if (database == null)
            database = database.getInstance(Context);

        // This runs before the Disconnected and CancelTask checks, so the Area table is emptied
        // even when no text is read.
        database.cleanTable("Area", "area_id");

        double MaxReadBytes = 100;
        // One read, since 20 / 100 rounds up to 1. That gives 100 bytes, of which setPartArmText
        // uses 48.
        double ZoneData = (MaxReadBytes / 5) * 1;
        double AmountToRead = Math.ceil(ZoneData / MaxReadBytes);

        int ArrayPos = 0;

        byte[] message = new byte[]{};

        int SIZE = (int) (AmountToRead * MaxReadBytes);
        byte[] Array = new byte[SIZE];

        if (!Disconnected) {

            if (CancelTask == 0) {

                for (int X = 0; X < AmountToRead; X++) {

                    if (CancelTask == 1) {
                        break;
                    }

                    Globals.UseWintexProtocol = 1;
                    Log.w("Connections", "Getting Part Arm Text: ");

                    byte A = 00;
                    byte B = (byte) (PanelMemory.PARTARM_TEXT + ArrayPos >> 8);
                    byte C = (byte) (PanelMemory.PARTARM_TEXT + ArrayPos);
                    message = new byte[]{A, B, C, (byte) (6 + MaxReadBytes)};
                    message = wintexSumData(message, 'O');

                    message = setMessage(message);
                    sendData(message);

                    if (!Disconnected) {

                        MESSAGE_TYPE = (byte) (6 + MaxReadBytes);
                        MESSAGE_BYTES = (byte) (MaxReadBytes);
                        MESSAGE_LENGTH = 0x71;

                        checkForData();

                        byte[] UseBuffer = BUFFER;

                        if (messageLength > 0) {

                            try {

                                System.arraycopy(UseBuffer, 6, Array, ArrayPos, (int) MaxReadBytes);
                                ArrayPos = ArrayPos + (int) MaxReadBytes;
                                String WintexMessage = new String(UseBuffer, "ASCII");
                                Log.w("Connections", "Get Part Arm Text: " + WintexMessage);

                            } catch (Exception e) {
                                Log.w("Connections", "Get Part Arm Text exception: " + e.toString());
                            }
                        }
                    }
                }

                Log.w("Connections", "Got Part Arm Data: ");
                setPartArmText(Array);
            }
        }
    }

    public void setPartArmText(byte[] Array) {

        try {

            int SiteID = 1;
            int LengthBytes = 16;
            int ValidCharacters = 0;

            String ReadString = new String(Array, "ASCII");

            for (int X = 0; X < 3; X++) {

                // Three 16-character fields are taken from the 100-byte read, using 48 characters.
                // ASCII decoding gives one char per byte, so character offsets match byte offsets.
                String SubString = ReadString.substring(X * LengthBytes, X * LengthBytes + LengthBytes);

                StringBuilder BuildString = new StringBuilder();

                for (int i = 0; i < LengthBytes; i++) {
                    // Keeps only characters from space up to '}'; other bytes are dropped, so a
                    // 16-byte field can yield a shorter string.
                    if (!(SubString.charAt(i) < ' ') && !(SubString.charAt(i) > '}')) {
                        BuildString.append(SubString.charAt(i));
                    }

                    // Counts printable characters other than space. The counter is declared
                    // outside the record loop and never reset, so a blank record becomes an empty
                    // name only while every earlier record was blank too.
                    if (!(SubString.charAt(i) < '!') && !(SubString.charAt(i) > '}')) {
                        ValidCharacters++;
                    }
                }

                String ModeData = BuildString.toString();

                if (ValidCharacters == 0) {
                    ModeData = "";
                } else {

                    // Removes runs of two or more spaces, longest first, while single spaces stay.
                    // "Home Set        " becomes "Home Set" and "Part  Arm   1" becomes
                    // "PartArm1"; a run of nine spaces leaves one.
                    ModeData = ModeData.replace("        ", "");
                    ModeData = ModeData.replace("       ", "");
                    ModeData = ModeData.replace("      ", "");
                    ModeData = ModeData.replace("     ", "");
                    ModeData = ModeData.replace("    ", "");
                    ModeData = ModeData.replace("   ", "");
                    ModeData = ModeData.replace("  ", "");
                    // Doubles single quotes so the name stays inside the quoted SQL literal; Bob's
                    // becomes Bob''s.
                    ModeData = ModeData.replace("'", "''");
                }

                Log.w("Connections", "Part Arm: " + X + " Text: " + ModeData);

                // Rows are inserted, never updated, which relies on getPartArmText having emptied
                // the Area table first.
                String WriteCommand = String.format(Locale.ENGLISH, "INSERT INTO Area (site_id, area_number, area_name) VALUES ('%d', '%d', '%s')", SiteID, X + 1, ModeData);
                Log.w("Command: ", WriteCommand);

                database.writeToDatabase(WriteCommand);

                updateStage();
            }
        } catch (Exception e) {
            Log.w("Exception", e.toString());
            e.printStackTrace();
        }
    }

    public void getImmortalMode() {

        double MaxReadBytes = 8;
        double WiegandData = (MaxReadBytes / 8) * 1;
        // One 8-byte read: ceil(1 / 8) = 1, so the array is 8 bytes and the request's size byte is
        // 14.
        double AmountToRead = Math.ceil(WiegandData / MaxReadBytes);

        int ArrayPos = 0;

        byte[] message = new byte[]{};

        int SIZE = (int) (AmountToRead * MaxReadBytes);
        byte[] Array = new byte[SIZE];

        if (!Disconnected) {

            if (CancelTask == 0) {

                for (int X = 0; X < AmountToRead; X++) {

                    if (CancelTask == 1) {
                        break;
                    }

                    Globals.UseWintexProtocol = 1;
                    Log.w("Connections", "Getting Immortal Mode: ");

                    byte A = 00;
                    byte B = (byte) (PanelMemory.IMMORTAL_MODE_ADDR + ArrayPos >> 8);
                    byte C = (byte) (PanelMemory.IMMORTAL_MODE_ADDR + ArrayPos);
                    message = new byte[]{A, B, C, (byte) (6 + MaxReadBytes)};
                    message = wintexSumData(message, 'O');

                    message = setMessage(message);
                    sendData(message);

                    // Cleared after sending; only the two sync screens set non-zero values before
                    // checkForData().
                    MESSAGE_TYPE = 0;
                    MESSAGE_BYTES = 0;
                    MESSAGE_LENGTH = 0;

                    if (!Disconnected) {

                        if (Screen != SYNC0 && Screen != SYNC1) {
                            MESSAGE_TYPE = 0;
                            MESSAGE_BYTES = 0;
                            MESSAGE_LENGTH = 0;
                        } else {
                            MESSAGE_TYPE = (byte) (6 + MaxReadBytes);
                            MESSAGE_BYTES = (byte) (MaxReadBytes);
                            MESSAGE_LENGTH = 0x15;
                        }

                        checkForData();

                        byte[] UseBuffer = BUFFER;

                        if (messageLength > 0) {

                            try {

                                System.arraycopy(UseBuffer, 6, Array, ArrayPos, (int) MaxReadBytes);
                                ArrayPos = ArrayPos + (int) MaxReadBytes;
                                String WintexMessage = new String(UseBuffer, "ASCII");
                                Log.w("Connections", "Get Immortal Mode: " + WintexMessage);

                            } catch (Exception e) {
                                Log.w("Connections", "Get Immortal Mode exception: " + e.toString());
                            }
                        }
                    }
                }

                Log.w("Connections", "Got Immortal Mode: ");

                if (Screen == SYNC0 || Screen == SYNC1) {
                    setImmortalMode(Array);
                } else {
                    // Outside sync, the 8 bytes go to Globals.WantThisRecipe, which must hold at
                    // least 8 entries. A failed read leaves them all zero.
                    for (int i = 0; i < 8; i++) {
                        Globals.WantThisRecipe[i] = Array[i];
                    }
                    Log.w("Connections", "Set Immortal Mode: ");
                }
            }
        }
    }

    public void setImmortalMode(byte[] WieganByte) {

        if (database == null) {
            database = database.getInstance(Context);
        }

        int SiteID = 1;
        int LengthBytes = 8;

        byte[] SubArray = new byte[LengthBytes];

        // Needs at least 8 bytes. A failed read is stored as "<00000000 00000000>".
        System.arraycopy(WieganByte, 0, SubArray, 0, LengthBytes);

        StringBuilder BuildString = new StringBuilder();

        for (int i = 0; i < LengthBytes; i++) {

            if (i == 0x04 || i == 0x08 || i == 0x0c || i == 0x10 || i == 0x14 || i == 0x18 || i == 0x1c || i == 0x20 || i == 0x24 || i == 0x28 || i == 0x2c || i == 0x30) {
                BuildString.append(" ");
            }
            String Byte = Integer.toHexString(SubArray[i] & 0xff);
            if (Byte.length() == 1) {
                Byte = String.format(Locale.ENGLISH, "0%s", Byte);
            }
            BuildString.append(Byte);
        }

        String ModeData = BuildString.toString();

        ModeData = ModeData.toLowerCase(Locale.ENGLISH);

        ModeData = "<" + ModeData + ">";

        String WriteCommand = String.format(Locale.ENGLISH, "UPDATE Sites SET immortal_mode = '%s' WHERE site_id = '%d'", ModeData, SiteID);
        Log.w("Command: ", WriteCommand);

        database.writeToDatabase(WriteCommand);
    }

    public void getActiveMode() {

        double MaxReadBytes = 1;
        double WiegandData = (MaxReadBytes / 1) * 1;
        double AmountToRead = Math.ceil(WiegandData / MaxReadBytes);
        int BytesRead = 0;

        byte[] message = new byte[]{};

        int SIZE = (int) (AmountToRead * MaxReadBytes);
        byte[] Array = new byte[SIZE];

        if (!Disconnected) {

            // There is no CancelTask check here; while connected, the single read always runs.
            for (int X = 0; X < AmountToRead; X++) {

                Globals.UseWintexProtocol = 1;
                Log.w("Connections", "Getting Active Mode: ");

                byte A = 00;
                byte B = (byte) (PanelMemory.ACTIVEMODE_ADDR + BytesRead >> 8);
                byte C = (byte) (PanelMemory.ACTIVEMODE_ADDR + BytesRead);
                message = new byte[]{A, B, C, (byte) (6 + MaxReadBytes)};
                message = wintexSumData(message, 'O');

                message = setMessage(message);
                sendData(message);

                if (!Disconnected) {

                    // getActiveMode sets no MESSAGE_* fields, so checkForData() runs with whatever
                    // the previous get method left in them.
                    checkForData();

                    byte[] UseBuffer = BUFFER;

                    if (messageLength > 0) {

                        try {

                            // Only the first data byte is kept. If the read fails,
                            // Globals.ACTIVEMODE keeps its previous value.
                            Globals.ACTIVEMODE = UseBuffer[6];
                            String Byte = Integer.toHexString(Globals.ACTIVEMODE & 0xff);
                            if (Byte.length() == 1) {
                                Byte = String.format(Locale.ENGLISH, "0%s", Byte);
                            }

                            String WintexMessage = Byte.toLowerCase(Locale.ENGLISH);

                            Log.w("Connections", "Active Mode: " + WintexMessage);

                        } catch (Exception e) {
                            Log.w("Connections", "Get Active Mode exception: " + e.toString());
                        }
                    }
                }
            }

            Log.w("Connections", "Got Active Mode: ");
        }
    }

    public void getRecipeTimers() {

        double MaxReadBytes = 80;
        double WiegandData = (MaxReadBytes / 8) * 1;
        // One 80-byte read: ceil(10 / 80) = 1, giving 10 timer records of 8 bytes and a request
        // size byte of 86. There is no CancelTask check in this loop.
        double AmountToRead = Math.ceil(WiegandData / MaxReadBytes);

        int ArrayPos = 0;

        byte[] message = new byte[]{};

        int SIZE = (int) (AmountToRead * MaxReadBytes);
        byte[] Array = new byte[SIZE];

        if (!Disconnected) {

            for (int X = 0; X < AmountToRead; X++) {

                Globals.UseWintexProtocol = 1;
                Log.w("Connections", "Getting Recipe Timers: ");

                byte A = 00;
                byte B = (byte) (PanelMemory.RECIPETIMER_ADDR + ArrayPos >> 8);
                byte C = (byte) (PanelMemory.RECIPETIMER_ADDR + ArrayPos);
                message = new byte[]{A, B, C, (byte) (6 + MaxReadBytes)};
                message = wintexSumData(message, 'O');

                message = setMessage(message);

                MESSAGE_TYPE = (byte) (6 + MaxReadBytes);
                MESSAGE_BYTES = (byte) (MaxReadBytes);
                MESSAGE_LENGTH = 0x5d;

                sendData(message);

                if (!Disconnected) {

                    checkForData();

                    byte[] UseBuffer = BUFFER;

                    if (messageLength > 0) {

                        try {

                            System.arraycopy(UseBuffer, 6, Array, ArrayPos, (int) MaxReadBytes);
                            ArrayPos = ArrayPos + (int) MaxReadBytes;
                            String WintexMessage = new String(UseBuffer, "ASCII");
                            Log.w("Connections", "Get Recipe Timer: " + WintexMessage);

                        } catch (Exception e) {
                            Log.w("Connections", "Get Recipe Timer exception: " + e.toString());
                        }
                    }
                }
            }

            Log.w("Connections", "Got Recipe Timer: ");

            setRecipeTimers(Array);
        }
    }

    public void setRecipeTimers(byte[] Array) {

        if (database == null) {
            database = database.getInstance(Context);
        }

        // On the first sync screen the table is emptied and all 10 timers are inserted. Otherwise,
        // each timer is updated if a matching row is counted and inserted if not.
        if (Screen == SYNC0)
            database.cleanTable("Timers", "timer_id");

        int SiteID = 1;
        int LengthBytes = 8;

        for (int X = 0; X < 10; X++) {

            byte[] SubArray = new byte[LengthBytes];

            System.arraycopy(Array, (X * LengthBytes), SubArray, 0, LengthBytes);

            StringBuilder BuildString = new StringBuilder();

            for (int i = 0; i < LengthBytes; i++) {
                if (i == 0x04 || i == 0x08 || i == 0x0c || i == 0x10 || i == 0x14 || i == 0x18 || i == 0x1c || i == 0x20 || i == 0x24 || i == 0x28 || i == 0x2c || i == 0x30) {
                    BuildString.append(" ");
                }
                String Byte = Integer.toHexString(SubArray[i] & 0xff);
                if (Byte.length() == 1) {
                    Byte = String.format(Locale.ENGLISH, "0%s", Byte);
                }
                BuildString.append(Byte);
            }

            String ModeData = BuildString.toString();

            ModeData = ModeData.toLowerCase(Locale.ENGLISH);

            String TimerCheck = ModeData;
            TimerCheck = TimerCheck.replace(" ", "");

            ModeData = "<" + ModeData + ">";

            String WriteCommand;

            // With spaces removed, each byte is a pair of hex digits: 6..8 is byte 3 and 14..16 is
            // byte 7. Bytes 00 00 00 ff 00 00 00 ff give status "1"; any other value in those two
            // bytes gives "0".
            String OnDate = TimerCheck.substring(6, 8);
            String OffDate = TimerCheck.substring(14, 16);

            String Status = "0";

            if (OnDate.toLowerCase().equals("ff") && OffDate.toLowerCase().equals("ff")) {
                Status = "1";
            }

            if (Screen == SYNC0) {
                WriteCommand = String.format(Locale.ENGLISH, "INSERT INTO Timers (site_id, timer_number, timer, timer_name, timer_status) VALUES ('%d', '%d', '%s', '%s', '%s')", SiteID, X + 1, ModeData, "", Status);
                Log.w("Command: ", WriteCommand);
                database.writeToDatabase(WriteCommand);
            } else {
                WriteCommand = String.format(Locale.ENGLISH, "SELECT timer_id FROM Timers WHERE timer_number = '%d'", X + 1);
                Log.w("Command: ", WriteCommand);

                int Count = database.countFromDatabase(WriteCommand);

                if (Count > 0) {
                    // Status is written only on INSERT; this UPDATE leaves timer_status unchanged.
                    WriteCommand = String.format(Locale.ENGLISH, "UPDATE Timers SET timer = '%s' WHERE site_id = '%d' AND timer_number = '%d'", ModeData, SiteID, X + 1);
                    Log.w("Command: ", WriteCommand);
                    database.writeToDatabase(WriteCommand);
                } else {
                    WriteCommand = String.format(Locale.ENGLISH, "INSERT INTO Timers (site_id, timer_number, timer, timer_name, timer_status) VALUES ('%d', '%d', '%s', '%s', '%s')", SiteID, X + 1, ModeData, "", Status);
                    Log.w("Command: ", WriteCommand);
                    database.writeToDatabase(WriteCommand);
                }
            }

            updateStage();
        }
    }
}
