package com.valdatia.Valdatia_app.Controllers;

import android.content.Context;
import android.util.Log;
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory;
import java.util.Locale;

public class Connections extends Thread implements Runnable {

    public static int HigestZone;
    public static int HigestRecipe;
    public static byte[] BUFFER;
    public Context Context;
    public int Screen;
    public boolean Disconnected;
    public int messageLength;
    public int CancelTask;
    public int SYNC0 = 12;

    byte MESSAGE_BYTES;
    byte MESSAGE_LENGTH;
    byte MESSAGE_TYPE;

    Database database;

    //region Get Areas
    public void getAreaTextNew() {

        int i;
        int Bytes = 100;

        int Size = Bytes + 6;
        double Blocks = Math.ceil(Globals.NumberOfAreas * 16.0f / Bytes);

        byte[] Array = new byte[(int) (Bytes * Blocks)];

        byte A = 0;
        byte B;
        byte C;

        int Offset = 0;

        if (Disconnected != true && CancelTask == 0) {
            for (i = 0; i < Blocks; i++) {

                if (CancelTask == 1) {
                    break;
                }

                Globals.UseWintexProtocol = 1;

                Log.w("Connections", "Getting Areas: ");

                B = (byte) ((PanelMemory.PARTITION_TEXT + Offset) >> 8);
                C = (byte) (PanelMemory.PARTITION_TEXT + Offset);

                byte[] message = new byte[4];
                message[0] = A;
                message[1] = B;
                message[2] = C;
                message[3] = (byte) Size;

                message = wintexSumData(message, 'O');
                message = setMessage(message);

                sendData(message);
                if (Disconnected != true) {
                    MESSAGE_TYPE = (byte) Size;
                    MESSAGE_BYTES = (byte) Bytes;
                    MESSAGE_LENGTH = (byte) 0x71;

                    checkForData();

                    if (messageLength > 0) {
                        try {
                            System.arraycopy(BUFFER, 6, Array, Offset, Bytes);

                            Offset += Bytes;

                            String sTemp = new String(BUFFER, "ASCII");

                            Log.w("Connections", "Get Area Text: " + sTemp);

                        } catch (Exception e) {
                            Log.w("Connections", "Get Area Text exception: " + e.toString());
                        }
                    }
                }
            }

            Log.w("Connections", "Got Area Data: ");
            setAreaText(Array);
        }
    }

    public void setAreaText(byte[] Array) {

        try {
            int Bytes = 16;

            if (database == null) {
                database = Database.getInstance(Context);
            }

            database.cleanTable("Areas", "area_id");

            String sTemp = new String(Array, "ASCII");

            for (int l = 0; l < Globals.NumberOfAreas; l++) {

                String sTemp1 = sTemp.substring(l * Bytes, (l * Bytes) + Bytes);

                int fff = 0;

                StringBuilder foo = new StringBuilder();

                for (int i = 0; i < Bytes; i++) {
                    if (sTemp1.charAt(i) >= ' ' && sTemp1.charAt(i) <= '}') {
                        foo = foo.append(sTemp1.charAt(i));
                    } else {
                        if (sTemp1.charAt(i) == '\u0000') {
                            foo = foo.append(" ");
                        }
                    }

                    if (sTemp1.charAt(i) >= '!' && sTemp1.charAt(i) <= '}') {
                        fff = fff + 1;
                    }
                }

                String result = "";
                if (fff > 0) {
                    int index;
                    for (index = (foo.length() - 1); index >= 0; index--) {
                        if (foo.charAt(index) != ' ' && foo.charAt(index) != '\u0000')
                            break;

                        foo.replace(index, index + 1, "");
                    }

                    result = foo.toString().replace("        ", " ").replace("       ", " ").replace("      ", " ").replace("     ", " ").replace("    ", " ").replace("   ", " ").replace("  ", " ").replace("'", "''");
                }

                Log.w("Connections", "Area" + l + " Text: " + result);

                String S = String.format(Locale.ENGLISH, "INSERT INTO Areas (site_id, area_number, area_name) VALUES ('%d', '%d', '%s')", 1, (l + 1), result);

                Log.w("Command: ", S);

                database.writeToDatabase(S);

                updateStage();
            }
        } catch (Exception e) {
            Log.w("Connections", "Set Area Text exception: " + e.toString());
        }
    }
    //endregion

    //region Get Zones
    public void getZoneTextNew() {

        int i;
        int Bytes = 100;

        int Size = Bytes + 6;
        double Blocks = Math.ceil(Globals.NumberOfZones * 32.0f / Bytes);

        byte[] Array = new byte[(int) (Bytes * Blocks)];

        byte A = 0;
        byte B;
        byte C;

        int Offset = 0;

        if (Disconnected != true && CancelTask == 0) {
            for (i = 0; i < Blocks; i++) {

                if (CancelTask == 1) {
                    break;
                }

                Globals.UseWintexProtocol = 1;

                Log.w("Connections", "Getting Zone Text: ");

                B = (byte) ((PanelMemory.CCT_TEXT + Offset) >> 8);
                C = (byte) (PanelMemory.CCT_TEXT + Offset);

                byte[] message = new byte[4];
                message[0] = A;
                message[1] = B;
                message[2] = C;
                message[3] = (byte) Size;

                message = wintexSumData(message, 'O');
                message = setMessage(message);

                sendData(message);
                if (Disconnected != true) {
                    MESSAGE_TYPE = (byte) Size;
                    MESSAGE_BYTES = (byte) Bytes;
                    MESSAGE_LENGTH = (byte) 0x71;

                    checkForData();

                    if (messageLength > 0) {
                        try {
                            System.arraycopy(BUFFER, 6, Array, Offset, Bytes);

                            Offset += Bytes;

                            String sTemp = new String(BUFFER, "ASCII");

                            Log.w("Connections", "Get Zone Text: " + sTemp);

                        } catch (Exception e) {
                            Log.w("Connections", "Get Zone Text exception: " + e.toString());
                        }
                    }
                }
            }

            Log.w("Connections", "Got Zone Data: ");
            setZoneText(Array);
        }
    }

    public void setZoneText(byte[] Array) {

        try {
            int Bytes = 32;

            if (database == null) {
                database = Database.getInstance(Context);
            }

            if (Screen == SYNC0) {
                database.cleanTable("Zones", "zone_id");
            }

            HigestZone = 0;

            String sTemp = new String(Array, "ASCII");

            for (int l = 0; l < Globals.NumberOfZones; l++) {

                String sTemp1 = sTemp.substring(l * Bytes, (l * Bytes) + Bytes);

                int fff = 0;

                StringBuilder foo = new StringBuilder();

                for (int i = 0; i < Bytes; i++) {
                    if (sTemp1.charAt(i) >= ' ' && sTemp1.charAt(i) <= '}') {
                        foo = foo.append(sTemp1.charAt(i));
                    } else {
                        if (sTemp1.charAt(i) == '\u0000') {
                            foo = foo.append(" ");
                        }
                    }

                    if (sTemp1.charAt(i) >= '!' && sTemp1.charAt(i) <= '}') {
                        fff = fff + 1;
                    }
                }

                String result = "";
                if (fff > 0) {
                    int index;
                    for (index = (foo.length() - 1); index >= 0; index--) {
                        if (foo.charAt(index) != ' ' && foo.charAt(index) != '\u0000')
                            break;

                        foo.replace(index, index + 1, "");
                    }

                    result = foo.toString().replace("        ", " ").replace("       ", " ").replace("      ", " ").replace("     ", " ").replace("    ", " ").replace("   ", " ").replace("  ", " ").replace("'", "''");
                }

                if (result.length() > 0) {
                    HigestZone = (l + 1);
                }
                Log.w("Connections", "Zone" + l + " Text: " + result);

                if (Screen == SYNC0) {

                    String S = String.format(Locale.ENGLISH, "INSERT INTO Zones (site_id, zone_number, zone_name, room_number, device_type, ricochet_device, order_id, zone_description) VALUES ('%d', '%d', '%s', '', '', '0', '%d', '00')", 1, (l + 1), result, (l + 1));

                    Log.w("Command: ", S);

                    database.writeToDatabase(S);

                } else {
                    String S = String.format(Locale.ENGLISH, "SELECT zone_id FROM Zones WHERE zone_number = '%d'", (l + 1));

                    Log.w("Command: ", S);

                    if (database.countFromDatabase(S) > 0) {

                        S = String.format(Locale.ENGLISH, "UPDATE Zones SET zone_description = '00', ricochet_device = '0', zone_name = '%s' WHERE site_id = '%d' AND zone_number = '%d'", result, 1, (l + 1));

                        Log.w("Command: ", S);

                        database.writeToDatabase(S);
                    } else {
                        S = String.format(Locale.ENGLISH, "INSERT INTO Zones (site_id, zone_number, zone_name, room_number, device_type, ricochet_device, order_id, zone_description) VALUES ('%d', '%d', '%s', '', '', '0', '%d', '00')", 1, (l + 1), result, (l + 1));

                        Log.w("Command: ", S);

                        database.writeToDatabase(S);
                    }
                }

                updateStage();
            }
        } catch (Exception e) {
            Log.w("Connections", "Set Zone Text exception: " + e.toString());
        }
    }
    //endregion

    //region Get Ricochet Devices
    public void getRicochetDevices() {

        int i;
        int Bytes = 100;

        int Offset = 0;
        int Length = 100;

        byte A = 0;
        byte B;
        byte C;

        int Key = (Bytes + 6);
        int Blocks = (int) (Math.ceil((float) HigestZone / (float) Length));

        byte[] Array = new byte[Length * Blocks];

        if (Disconnected != true && CancelTask == 0) {
            for (i = 0; i < Blocks; i++) {

                if (CancelTask == 1) {
                    break;
                }

                Globals.UseWintexProtocol = 1;

                Log.w("Connections", "Getting Ricochet Devices: ");

                B = (byte) ((PanelMemory.CCT_RICOCHET_DEVICES + Offset) >> 8);
                C = (byte) (PanelMemory.CCT_RICOCHET_DEVICES + Offset);

                byte[] message = new byte[4];
                message[0] = A;
                message[1] = B;
                message[2] = C;
                message[3] = (byte) Key;

                message = wintexSumData(message, 'O');
                message = setMessage(message);

                sendData(message);

                if (Disconnected != true) {

                    MESSAGE_TYPE = (byte) Key;
                    MESSAGE_BYTES = (byte) Bytes;
                    MESSAGE_LENGTH = (byte) 0x71;

                    checkForData();

                    if (messageLength > 0) {

                        try {
                            System.arraycopy(BUFFER, 6, Array, Offset, Bytes);

                            Offset += Bytes;

                            String sTemp = new String(BUFFER, "ASCII");

                            Log.w("Connections", "Get Ricochet Devices: " + sTemp);

                        } catch (Exception e) {
                            Log.w("Connections", "Get Ricochet Devices exception: " + e.toString());
                        }
                    }
                }
            }

            Log.w("Connections", "Got Ricochet Devices: ");
            setRicochetDevices(Array);
        }
    }

    public void setRicochetDevices(byte[] Array) {
        int Device_Type;
        int Ricochet_Device;
        String Description;
        String DS = "00";
        String ZD = "";

        // Zone numbering offset: E640 panels start at zone 1, others at zone 9
        int C = 9;
        if (Globals.ConnectedPanelType == Globals.ptE640) {
            C = 1;
        }

        for (int zone = 0; zone < HigestZone; zone++) {

            Device_Type = GetVariables.setRicochetDeviceTypes(Array[zone]);

            Ricochet_Device = 0;
            Description = DS;

            long keypads = Globals.NumberOfZones - (Globals.NumberOfKeypads * 2);
            if (zone > keypads) {
                Ricochet_Device = 0;
            }

            if (Device_Type > 0) {
                Ricochet_Device = 1;

                Description = Integer.toHexString(Array[zone] & 0xFF);

                if (Description.length() == 1) {
                    Description = String.format(Locale.ENGLISH, "0%s", Description);
                }

                Description = String.format(Locale.ENGLISH, "%s", Description).replace("<", "");
                Description = Description.replace(" ", "");
                Description = Description.replace(">", "").toUpperCase();
            }

            String S = String.format("%d", Device_Type);

            ZD = GetVariables.getDeviceStrings(Context, S);

            if (Ricochet_Device == 1) {
                S = String.format(Locale.ENGLISH, "UPDATE Zones SET device_type = '%d', ricochet_device = '%d', zone_device = '%s', zone_description = '%s' WHERE site_id = '%d' AND zone_number = '%d'", Device_Type, Ricochet_Device, ZD, Description, 1, (zone + C));

                Log.w("Command: ", S);
                database.writeToDatabase(S);
            } else {
                S = String.format(Locale.ENGLISH, "UPDATE Zones SET ricochet_device = '%d', zone_device = '%s', zone_description = '%s' WHERE site_id = '%d' AND zone_number = '%d'", Ricochet_Device, ZD, Description, 1, (zone + C));

                Log.w("Command: ", S);
                database.writeToDatabase(S);
            }

            updateStage();
        }
    }
    //endregion

    //region Get Recipes
    public void getRecipes() {
        int i;
        int Bytes = 100;

        int Offset = 0;
        int Length = 100;

        byte A = 0;
        byte B;
        byte C;
        double Blocks = 4.00f;

        int Key = Bytes + 6;
        byte[] Array = new byte[(int) (Length * Blocks)];

        if (Disconnected != true && CancelTask == 0) {
            for (i = 0; i < Blocks; i++) {

                if (CancelTask == 1) {
                    break;
                }

                Globals.UseWintexProtocol = 1;

                Log.w("Connections", "Getting Recipes: ");

                B = (byte) ((PanelMemory.RECIPE_ADDR + Offset) >> 8);
                C = (byte) (PanelMemory.RECIPE_ADDR + Offset);

                byte[] message = new byte[4];
                message[0] = A;
                message[1] = B;
                message[2] = C;
                message[3] = (byte) Key;

                message = wintexSumData(message, 'O');
                message = setMessage(message);

                sendData(message);

                if (Disconnected != true) {
                    MESSAGE_TYPE = (byte) Key;
                    MESSAGE_BYTES = (byte) Bytes;
                    MESSAGE_LENGTH = (byte) 0x71;

                    checkForData();

                    if (messageLength > 0) {
                        try {

                            System.arraycopy(BUFFER, 6, Array, Offset, Bytes);

                            Offset += Bytes;

                            String sTemp = new String(BUFFER, "ASCII");

                            Log.w("Connections", "Get Recipes: " + sTemp);
                        } catch (Exception e) {
                            Log.w("Connections", "Get Recipes exception: " + e.toString());
                        }
                    }
                }
            }

            Log.w("Connections", "Got Recipes: ");
            setRecipes(Array);
        }
    }

    public void setRecipes(byte[] Array) {

        HigestRecipe = 0;
        if (Screen == SYNC0) {
            database.cleanTable("Recipes", "recipe_id");
        }

        int Bytes = 13;

        for (int r = 0; r < 25; r++) {
            byte[] Recipe = new byte[Bytes];

            System.arraycopy(Array, (r * Bytes), Recipe, 0, Bytes);

            StringBuilder foo = new StringBuilder();

            for (int i = 0; i < Bytes; i++) {
                if (i == 4 || i == 8 || i == 12 || i == 16 || i == 20 || i == 24 || i == 28 || i == 32 || i == 36 || i == 40 || i == 44 || i == 48) {
                    foo = foo.append(" ");
                }

                String S = Integer.toHexString(Recipe[i] & 0xFF);

                if (S.length() == 1) {
                    S = String.format(Locale.ENGLISH, "0%s", S);
                }

                foo = foo.append(S);
            }

            String sTemp = foo.toString();
            sTemp = sTemp.toLowerCase(Locale.ENGLISH);

            // A recipe starting with ffffffff is unused
            String Rec1 = "ffffffff";
            String Rec2 = sTemp.substring(0, 8);

            String sTemp2 = "<" + sTemp + ">";

            if (Rec1.toLowerCase(Locale.ENGLISH).equals(Rec2.toLowerCase(Locale.ENGLISH)) != true) {
                HigestRecipe = (r + 1);
            }

            if (Screen == SYNC0) {

                String S = String.format(Locale.ENGLISH, "INSERT INTO Recipes (site_id, recipe_number, recipe, recipe_name) VALUES ('%d', '%d', '%s', '%s')", 1, (r + 1), sTemp2, "");

                Log.w("Command: ", S);

                database.writeToDatabase(S);
            } else {
                String S = String.format(Locale.ENGLISH, "UPDATE Recipes SET recipe = '%s' WHERE site_id = '%d' AND recipe_number = '%d'", sTemp2, 1, (r + 1));

                Log.w("Command: ", S);

                database.writeToDatabase(S);
            }

            updateStage();
        }
    }
    //endregion

    //region Get Recipe Events
    public void getRecipeEvents() {
        int i;
        int Bytes = 100;

        int Offset = 0;

        byte A = 0;
        byte B;
        byte C;

        int Key = Bytes + 6;
        double Blocks = Math.ceil(HigestRecipe * 48.0f / Bytes);

        byte[] Array = new byte[(int) (Bytes * Blocks)];

        if (Disconnected != true && CancelTask == 0) {
            for (i = 0; i < Blocks; i++) {

                if (CancelTask == 1) {
                    break;
                }

                Globals.UseWintexProtocol = 1;

                Log.w("Connections", "Getting Recipe Events: ");


                B = (byte) ((int) (PanelMemory.INPUTEVENT_ADDR + Offset) >> 8);
                C = (byte) (PanelMemory.INPUTEVENT_ADDR + Offset);

                byte[] message = new byte[4];
                message[0] = A;
                message[1] = B;
                message[2] = C;
                message[3] = (byte) Key;

                message = wintexSumData(message, 'O');
                message = setMessage(message);

                sendData(message);

                if (Disconnected != true) {
                    MESSAGE_TYPE = (byte) Key;
                    MESSAGE_BYTES = (byte) Bytes;
                    MESSAGE_LENGTH = (byte) 0x71;

                    checkForData();

                    if (messageLength > 0) {
                        try {
                            System.arraycopy(BUFFER, 6, Array, Offset, Bytes);

                            Offset += Bytes;

                            String sTemp = new String(BUFFER, "ASCII");

                            Log.w("Connections", "Get Recipe Events: " + sTemp);
                        } catch (Exception e) {
                            Log.w("Connections", "Get Recipe Events exception: " + e.toString());
                        }
                    }
                }
            }

            Log.w("Connections", "Got Recipe Events: ");
            setRecipeEvents(Array);
        }
    }

    public void setRecipeEvents(byte[] Array) {

        int Bytes = 48;

        for (int r = 0; r < HigestRecipe; r++) {
            byte[] Recipe = new byte[Bytes];

            System.arraycopy(Array, (r * Bytes), Recipe, 0, Bytes);

            StringBuilder foo = new StringBuilder();

            for (int i = 0; i < Bytes; i++) {
                if (i == 4 || i == 8 || i == 12 || i == 16 || i == 20 || i == 24 || i == 28 || i == 32 || i == 36 || i == 40 || i == 44 || i == 48) {
                    foo = foo.append(" ");
                }

                String S = Integer.toHexString(Recipe[i] & 0xFF);

                if (S.length() == 1) {
                    S = String.format(Locale.ENGLISH, "0%s", S);
                }

                foo = foo.append(S);
            }

            String sTemp = foo.toString();
            sTemp = sTemp.toLowerCase(Locale.ENGLISH);
            sTemp = "<" + sTemp + ">";

            String S = String.format(Locale.ENGLISH, "UPDATE Recipes SET recipe_events = '%s' WHERE site_id = '%d' AND recipe_number = '%d'", sTemp, 1, (r + 1));

            Log.w("Command: ", S);
            database.writeToDatabase(S);

            updateStage();
        }
    }
    //endregion

    //region Get Recipe Groups
    public void getRecipeGroups() {
        int i;
        int Bytes = 100;

        int Offset = 0;

        byte A = 0;
        byte B;
        byte C;

        int Key = Bytes + 6;
        double Blocks = Math.ceil(HigestRecipe * 35.0f / Bytes);

        byte[] Array = new byte[(int) (Bytes * Blocks)];

        if (Disconnected != true && CancelTask == 0) {
            for (i = 0; i < Blocks; i++) {

                if (CancelTask == 1) {
                    break;
                }

                Globals.UseWintexProtocol = 1;

                Log.w("Connections", "Getting Recipe Groups: ");

                B = (byte) ((int) (PanelMemory.EVENTGROUP_ADDR + Offset) >> 8);
                C = (byte) (PanelMemory.EVENTGROUP_ADDR + Offset);

                byte[] message = new byte[4];
                message[0] = A;
                message[1] = B;
                message[2] = C;
                message[3] = (byte) Key;

                message = wintexSumData(message, 'O');
                message = setMessage(message);

                sendData(message);

                if (Disconnected != true) {
                    MESSAGE_TYPE = (byte) Key;
                    MESSAGE_BYTES = (byte) Bytes;
                    MESSAGE_LENGTH = (byte) 0x71;

                    checkForData();

                    if (messageLength > 0) {
                        try {
                            System.arraycopy(BUFFER, 6, Array, Offset, Bytes);

                            Offset += Bytes;

                            String sTemp = new String(BUFFER, "ASCII");

                            Log.w("Connections", "Get Recipe Groups: " + sTemp);
                        } catch (Exception e) {
                            Log.w("Connections", "Get Recipe Groups exception: " + e.toString());
                        }
                    }
                }
            }

            Log.w("Connections", "Got Recipe Groups: ");
            setRecipeGroups(Array);
        }
    }

    public void setRecipeGroups(byte[] Array) {

        int Bytes = 35;

        for (int r = 0; r < HigestRecipe; r++) {
            byte[] Recipe = new byte[Bytes];

            System.arraycopy(Array, (r * Bytes), Recipe, 0, Bytes);

            StringBuilder foo = new StringBuilder();

            for (int i = 0; i < Bytes; i++) {
                if (i == 4 || i == 8 || i == 12 || i == 16 || i == 20 || i == 24 || i == 28 || i == 32 || i == 36 || i == 40 || i == 44 || i == 48) {
                    foo = foo.append(" ");
                }

                String S = Integer.toHexString(Recipe[i] & 0xFF);

                if (S.length() == 1) {
                    S = String.format(Locale.ENGLISH, "0%s", S);
                }

                foo = foo.append(S);
            }

            String sTemp = foo.toString();
            sTemp = sTemp.toLowerCase(Locale.ENGLISH);
            sTemp = "<" + sTemp + ">";

            String S = String.format(Locale.ENGLISH, "UPDATE Recipes SET recipe_groups = '%s' WHERE site_id = '%d' AND recipe_number = '%d'", sTemp, 1, (r + 1));

            Log.w("Command: ", S);
            database.writeToDatabase(S);

            updateStage();
        }
    }
    //endregion
}
