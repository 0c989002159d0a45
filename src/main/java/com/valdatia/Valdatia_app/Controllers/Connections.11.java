package com.valdatia.Valdatia_app.Controllers;

import android.content.Context;
import android.util.Log;
import com.valdatia.Valdatia_app.Interfaces.FeedbackInterface;
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory;
import com.valdatia.Valdatia_rkp.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This thread talks to the panel. It reads zone status, expander outputs, the event log pointer
 * and new log entries, then writes decoded entries into the Event_Log table.
 */
public class Connections extends Thread implements Runnable {

    public static byte[] BUFFER;
    public static byte[] BUFFERZONES;
    public static byte[] BUFFERDEVICES;
    /**
     * This is static, so one listener is shared by all instances.
     */
    public static FeedbackInterface Feedback = null;
    public Context Context;
    public int messageLength;
    public int SizeOfEventLog;
    public String buffer;

    Database database;
    int LogOffset;
    long LogPointer;
    long Event;
    long LastLogEventPointer;
    int ActiveModeSent;
    byte WhichAreaNumberLB;
    byte WhichAreaNumberHB;
    public boolean Disconnected;
    private List<Command> commandlist = new ArrayList<>();

    private void getZoneStatusNew() {

        try {

            int Bytes = 100;
            // The length field asks for 106 bytes and the reply is checked against that value, but
            // only 100 payload bytes are copied per read.
            int size = Bytes + 6; // Add six bytes
            // This converts the 1-based zone number to a 0-based index.
            int LowZ = Globals.LowestZoneNumber - 1;
            int HighZ = Globals.HighestZoneNumber;
            int ZS = (HighZ - LowZ);

            // The division is done in float so the ceiling rounds up to whole 100-byte reads. With
            // ByteLength 2 and zones 1 to 64, ZS is 64, 128 / 100 = 1.28, so two reads are made.
            double calculation = Math.ceil((Globals.ByteLength * ZS) / 100.0F);
            int Count = (int) (Bytes * calculation);
            byte A, B, C;
            byte[] firmwaremsg;
            byte data;

            // The read address offset and the destination index start at the same value. With
            // LowestZoneNumber 33 and ByteLength 2 both are 64.
            int IndexAddress = (LowZ * Globals.ByteLength);
            int IndexByte = IndexAddress;

            if (!Disconnected) {

                for (int I = 0; I < calculation; I++) {

                    // Check if there is anything in the send buffer
                    if (commandlist.size() > 0)
                        break;

                    // The protocol flag is set again on every pass because other methods here
                    // switch it to 0.
                    Globals.UseWintexProtocol = 1;
                    Log.w("Connections", "Getting Zone Status: ");
                    A = 0;
                    // Only a 16-bit address is sent, with A fixed at 0. Any bits of Add_ZoneStatus
                    // + IndexAddress above bit 15 are dropped.
                    B = (byte) (((PanelMemory.Add_ZoneStatus + IndexAddress) >> 8) & 0xFF);
                    C = (byte) (((PanelMemory.Add_ZoneStatus + IndexAddress) & 0xFF));
                    data = (byte) (size);

                    firmwaremsg = new byte[]{A, B, C, data};
                    firmwaremsg = wintexSumData(firmwaremsg, 'R');
                    firmwaremsg = setMessage(firmwaremsg);
                    sendData(firmwaremsg);

                    if (!Disconnected) {

                        checkForData();

                        try {

                            if (messageLength > 0) {

                                // Byte 5 of the reply must echo the requested size before the
                                // payload at offset 6 is accepted. A mismatch leaves both indices
                                // unchanged, so the next pass asks for the same address again, but
                                // that still uses up one of the calculated passes.
                                if (BUFFER[5] == (byte) size) {

                                    // BUFFERZONES must be able to hold IndexByte + 100 bytes. An
                                    // out-of-range copy is caught just below and only logged.
                                    System.arraycopy(BUFFER, 6, BUFFERZONES, IndexByte, Bytes);
                                    IndexAddress += Bytes; // Next 100 bytes
                                    IndexByte += Bytes;
                                }
                            }

                        } catch (Exception ex) {
                            Log.w("Connections", "Get Zone Status exception: " + ex.toString());
                        }
                    }
                }

                Log.w("Connections", "Got Zone Status: ");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i("Exception", ex.toString());
        }
    }

    public void getDeviceOutputStatus() throws Exception {

        try {
            // The 24-bit address is split high to low across A, B and C.
            byte A = (byte) ((PanelMemory.Add_ExpOutputs >> 16) & 0xFF);
            byte B = (byte) ((PanelMemory.Add_ExpOutputs >> 8) & 0xFF);
            byte C = (byte) ((PanelMemory.Add_ExpOutputs >> 0) & 0xFF);
            byte data = 100; // 100 Bytes
            Globals.UseWintexProtocol = 1;

            byte[] firmwaremsg = new byte[]{A, B, C, data};
            firmwaremsg = wintexSumData(firmwaremsg, 'R');
            firmwaremsg = setMessage(firmwaremsg);
            sendData(firmwaremsg);

            checkForData();

            // This assigns the same array reference; no copy is made here.
            BUFFERDEVICES = BUFFER;

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i("Exception", ex.toString());
        }
    }

    // Get Log Event Pointer
    private void getEventLogPointer() {

        try {
            // Request the current log pointer
            Globals.UseWintexProtocol = 0;
            byte[] firmwaremsg = setMessage(new byte[]{(byte) 'G', '0'});
            sendData(firmwaremsg);
            checkForData();

            // Only an exact two-byte reply that is neither OK nor ERROR text counts as a pointer.
            // Anything else leaves LastLogEventPointer unchanged.
            if ((messageLength == 2) && (!buffer.contains("OK")) && (!buffer.contains("ERROR"))) {

                // Get the log pointer
                long RB1 = BUFFER[0];
                long RB2 = BUFFER[1];

                if (RB1 < 0)
                    RB1 += 256;
                if (RB2 < 0)
                    RB2 += 256;

                // The low byte comes first. RB1 0x10 and RB2 0x01 give 272, and 271 after the
                // subtraction below.
                LogPointer = RB2 * 256 + RB1;
                // The stored pointer is one less than the value the panel returns. A panel value
                // of 1 gives 0, which is replaced by the last slot of the log, SizeOfEventLog - 1.
                LogPointer -= 1;

                if (LogPointer == 0)
                    LogPointer = (SizeOfEventLog -1);

                Log.w("Connections", "..................................................Log Pointer: " + LogPointer);
                Log.w("Connections", "..................................................Last Log Pointer: " + LastLogEventPointer);

                // 9999 marks that no pointer has been read yet, so the first poll only records the
                // pointer. Entries are fetched only when the pointer has moved forward. If it is
                // now lower than the last one, nothing is fetched and the new value is still
                // stored below.
                if( ( LastLogEventPointer != 9999) && ( LastLogEventPointer < LogPointer) ) {

                    // With a last pointer of 100 and a new one of 103, Diff is 3 and entries 101,
                    // 102 and 103 are read.
                    long Diff = ( LogPointer - LastLogEventPointer); // Diffrence
                    Log.w("Connections", "..................................................Log Pointer Diff: " + Diff);

                    getLatestLogEvents( LastLogEventPointer, Diff, LogPointer); // Get the latest log events
                }

                // This is stored even when nothing was fetched, so the next poll compares against
                // this reading.
                LastLogEventPointer = LogPointer;    // Store pointer
            }

            // This pauses between polls, even after an exception-free poll that read nothing.
            Thread.sleep(250);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.w("Connections", "Exception get Log Pointer: " + ex.toString());
        }
    }

    // Get Latest Log Events
    public void getLatestLogEvents( long LogPointer, long Diff, long LastEvt) {

        // The entry size depends on the panel: 8 bytes by default and 9 on an E168, where the
        // extra byte holds the high area bits.
        int LogSizeB = 8; //xF has a log size of 8 bytes

        if( Globals.ConnectedPanelType == Globals.ptE168)
            LogSizeB = 9; // E168 has a log size of 9 bytes

        byte[] firmwaremsg;
        byte[] buffer = new byte[LogSizeB];

        if (!Disconnected) {

            for (int I = 0; I < Diff; I++) {

                // The pointer is incremented before each request, so the first entry read is the
                // one after the last pointer seen. It is not wrapped at SizeOfEventLog here.
                LogPointer = (LogPointer + 1);
                Globals.UseWintexProtocol = 0;

                // The pointer is sent low byte first, and only its low 16 bits are used.
                firmwaremsg = new byte[]{(byte) 'G', '1', (byte) (LogPointer & 0xFF), (byte) ((LogPointer & 0xFF00) >> 8)};
                firmwaremsg = setMessage(firmwaremsg);
                sendData(firmwaremsg);

                if (!Disconnected)
                    checkForData();

                Log.w("Connections", "Read Get Log Events: " + this.buffer);

                try {
                    if (!Disconnected) {
                        // This is incremented once per entry. addEventToDatabase decrements it
                        // once per row written, and the catch below decrements it if the entry
                        // fails.
                        LogOffset = (LogOffset + 1);
                        // The first LogSizeB bytes of the reply are copied. A shorter BUFFER
                        // throws, and the catch below handles it.
                        System.arraycopy(BUFFER, 0, buffer, 0, LogSizeB);

                        if( Diff <= 1)
                            Log.w("Connections", "Diff Get Log Events: " + Diff);

                        int index = 0;
                        // Entry layout: byte 0 is the event number, 1 the subtype with two upper
                        // bits, 2 the number, and 3 the area bits for areas 1 to 8. On an E168,
                        // byte 8 holds the area bits for areas 9 to 16.
                        byte EvtNo = buffer[index];
                        byte EvtNoSbt = buffer[index+1];
                        byte Num = buffer[index+2];
                        WhichAreaNumberLB = buffer[index+3];
                        WhichAreaNumberHB = 0;

                        if( Globals.ConnectedPanelType == Globals.ptE168)
                            WhichAreaNumberHB = buffer[index+8];

                        // 63 is 0x3F and keeps the low six bits, so a subtype byte of 0xC5 becomes
                        // 0x05.
                        byte EvtSbt = (byte)( EvtNoSbt & 63); //Remove the highest two bits. Only want Event Sub Type
                        boolean GetMessageCodes = true;
                        // Num is a signed byte, so values from 0x80 to 0xFF are formatted as
                        // negative numbers.
                        String Num3dp = (String.format("%03d", Num));
                        Log.w( "Connections", "Log Event Data: " + EvtNo);

                        if (EvtNo == 0x05) {
                            // No event is recorded for this type
                        } else if (EvtNo == 0x10 || EvtNo == 0xF) {
                            if (GetMessageCodes) {
                                if (EvtSbt == 0x05) {
                                    addEventToDatabase(Context.getString(R.string.Disarmed_Mode), "409", "1", Num3dp, Globals.USERNAME);
                                } else if (EvtSbt == 0x06) {
                                    addEventToDatabase(Context.getString(R.string.Full_Armed_Mode), "409", "0", Num3dp, Globals.USERNAME);
                                }
                            }
                        } else if (EvtNo == 0x25) {
                            if (GetMessageCodes) {
                                String LogTxtName = String.format("%s %d", Context.getString(R.string.User), Num);

                                // Extract the text name from the database
                                String Table = "Users";
                                String Column = "user_name";
                                String Command = String.format("Select %s FROM %s  WHERE site_id = '%d' AND user_number = '%d'", Column, Table, 1, Num);
                                Log.w("Command: ", Command);
                                String[][] Array = database.readFromDatabase(Command);

                                if (Array.length > 0)
                                    LogTxtName = Array[0][0];

                                if (EvtSbt == 0x05) {
                                    addEventToDatabase(Context.getString(R.string.Disarmed_Mode), "401", "1", Num3dp, LogTxtName);
                                } else if (EvtSbt == 0x06) {
                                    addEventToDatabase(Context.getString(R.string.Full_Armed_Mode), "401", "0", Num3dp, LogTxtName);
                                }
                            }
                        } else if (EvtNo == 0x26) {
                            // No event is recorded for this type
                        } else if (EvtNo == 0x2A) {
                            if (GetMessageCodes) {
                                if (EvtSbt == 0x05) {
                                    addEventToDatabase(Context.getString(R.string.Disarmed_Mode), "407", "1", Num3dp, Globals.USERNAME);
                                } else if (EvtSbt == 0x06) {
                                    addEventToDatabase(Context.getString(R.string.Full_Armed_Mode), "407", "0", Num3dp, Globals.USERNAME);
                                }
                            }
                        } else if (EvtNo == 0x2B) {
                            if (GetMessageCodes) {
                                addEventToDatabase(Context.getString(R.string.Full_Armed_Mode), "408", "0", Num3dp, Globals.USERNAME);
                            }
                        } else if (EvtNo == 0x32 || EvtNo == 0x71 || EvtNo == 0x20) {
                            // No event is recorded for these types
                        } else if (EvtNo == 0x35) {
                            if (GetMessageCodes) {
                                // These events are always recorded against area 01 only, whatever
                                // the entry held.
                                WhichAreaNumberLB = 1;
                                WhichAreaNumberHB = 0;
                                addEventToDatabase(Context.getString(R.string.Remote_Access_Start), "411", "1", Num3dp, Globals.USERNAME);
                            }
                        } else if (EvtNo == 0x36) {
                            if (GetMessageCodes) {
                                WhichAreaNumberLB = 1;
                                WhichAreaNumberHB = 0;
                                addEventToDatabase(Context.getString(R.string.Remote_Access_End), "412", "1", Num3dp, Globals.USERNAME);
                            }
                        } else if (EvtNo == 0x38) {
                            if (GetMessageCodes) {
                                addEventToDatabase(Context.getString(R.string.Date_Changed), "625", "1", Num3dp, Globals.USERNAME);
                            }
                        } else if (EvtNo == 0x39) {
                            if (GetMessageCodes) {
                                addEventToDatabase(Context.getString(R.string.Time_Changed), "625", "1", Num3dp, Globals.USERNAME);
                            }
                        } else if (EvtNo == 0x3A) {
                            if (GetMessageCodes) {
                                WhichAreaNumberLB = 1;
                                WhichAreaNumberHB = 0;
                                addEventToDatabase(Context.getString(R.string.Program_mode_entry), "627", "1", Num3dp, Globals.USERNAME);
                            }
                        } else if (EvtNo == 0x3B) {
                            if (GetMessageCodes) {
                                WhichAreaNumberLB = 1;
                                WhichAreaNumberHB = 0;
                                addEventToDatabase(Context.getString(R.string.Program_mode_exit), "628", "1", Num3dp, Globals.USERNAME);
                            }
                        } else if (EvtNo == (byte) 0xCC) {
                            if (GetMessageCodes) {
                                addEventToDatabase(Context.getString(R.string.Part_Armed_Mode), "754", "0", Num3dp, Globals.USERNAME);
                            }
                        } else if (EvtNo == (byte) 0xCD) {
                            if (GetMessageCodes) {
                                addEventToDatabase(Context.getString(R.string.Part_Armed_Mode), "755", "0", Num3dp, Globals.USERNAME);
                            }
                        } else if (EvtNo == (byte) 0xCD) {
                            if (GetMessageCodes) {
                                addEventToDatabase(Context.getString(R.string.Part_Armed_Mode), "756", "0", Num3dp, Globals.USERNAME);
                            }
                        } else if (EvtNo == (byte) 0xCF) {
                            if (GetMessageCodes) {
                                addEventToDatabase(Context.getString(R.string.Part_Armed_Mode), "447", "0", Num3dp, Globals.USERNAME);
                            }
                        } else if (EvtNo == (byte) 0xD0) {
                            if (GetMessageCodes) {
                                addEventToDatabase(Context.getString(R.string.Part_Armed_Mode), "448", "0", Num3dp, Globals.USERNAME);
                            }
                        } else if (EvtNo == (byte) 0xD1) {
                            if (GetMessageCodes) {
                                addEventToDatabase(Context.getString(R.string.Part_Armed_Mode), "449", "0", Num3dp, Globals.USERNAME);
                            }
                        } else if (EvtNo == (char) 0x4E) {
                            if (GetMessageCodes) {
                                addEventToDatabase(Context.getString(R.string.Part_Armed_Mode), "751", "0", Num3dp, Globals.USERNAME);
                            }
                        } else if (EvtNo == (char) 0x4F) {
                            if (GetMessageCodes) {
                                addEventToDatabase(Context.getString(R.string.Part_Armed_Mode), "752", "0", Num3dp, Globals.USERNAME);
                            }
                        } else if (EvtNo == (char) 0x50) {
                            if (GetMessageCodes) {
                                addEventToDatabase(Context.getString(R.string.Part_Armed_Mode), "753", "0", Num3dp, Globals.USERNAME);
                            }
                        } else if (EvtNo == 0x7E) {
                            if (GetMessageCodes) {
                                if (EvtSbt == 0x05) {
                                    WhichAreaNumberLB = 1;
                                    WhichAreaNumberHB = 0;
                                    ActiveModeSent = 1;

                                    String LogTxtName = String.format("%s %d", Context.getString(R.string.Mode), Num);

                                    // Extract the text name from the database
                                    String Table = "Modes";
                                    String Column = "mode_name";
                                    String Command = String.format("Select %s FROM %s  WHERE site_id = '%d' AND mode_number = '%d'", Column, Table, 1, Num);
                                    Log.w("Command: ", Command);
                                    String[][] Array = database.readFromDatabase(Command);

                                    if (Array.length > 0)
                                        LogTxtName = Array[0][0];

                                    addEventToDatabase(LogTxtName, "667", "0", Num3dp, Globals.USERNAME);
                                }
                            }
                        } else if ((EvtNo == 0x44) || (EvtNo == 0x63)) {
                            if (GetMessageCodes) {
                                if (GetMessageCodes) {
                                    if (EvtSbt == 0x0b || EvtSbt == 0x09) {

                                        String LogTxtName = String.format("%s %d", Context.getString(R.string.Zone), Num);

                                        // Extract the text name from the database
                                        String Table = "Zones";
                                        String Column = "zone_name";
                                        String Command = String.format("Select %s FROM %s  WHERE site_id = '%d' AND zone_number = '%d'", Column, Table, 1, Num);
                                        Log.w("Command: ", Command);
                                        String[][] Array = database.readFromDatabase(Command);

                                        if (Array.length > 0)
                                            LogTxtName = Array[0][0];

                                        if (EvtNo == 0x44) {
                                            addEventToDatabase(LogTxtName, "383", "0", Num3dp, Globals.USERNAME);
                                        } else if (EvtNo == 0x63) {
                                            addEventToDatabase(LogTxtName, "384", "0", Num3dp, Globals.USERNAME);
                                        }
                                    }
                                }
                            }
                        } else if (((EvtNo >= 0x01) && (EvtNo <= 0x0B)) || ((EvtNo >= 0x14) && (EvtNo <= 0x19)) || (EvtNo == 0x5F)) {
                            if (GetMessageCodes) {
                                // Only subtypes 1 and 3 produce a row. Other subtypes of these
                                // events are dropped silently.
                                if (EvtSbt == 0x1 || EvtSbt == 0x3) {

                                    String LogTxtName = String.format("%s %d", Context.getString(R.string.Zone), Num);
                                    String LogMessageCode = "134";

                                    // The name lookup runs only for this subset. Other events keep
                                    // the default "Zone N" label.
                                    if ((EvtNo >= 0x01) && (EvtNo <= 0x15) || (EvtNo == 0x5F)) {

                                        // Extract the text name from the database
                                        String Table = "Zones";
                                        String Column = "zone_name";
                                        String Command = String.format("Select %s FROM %s WHERE site_id = '%d' AND zone_number = '%d'", Column, Table, 1, Num);
                                        Log.w("Command: ", Command);
                                        String[][] Array = database.readFromDatabase(Command);

                                        if (Array.length > 0)
                                            LogTxtName = Array[0][0];
                                    }

                                    if ((EvtNo >= 0x03) && (EvtNo <= 0x04))
                                        LogMessageCode = "130";
                                    else if ((EvtNo >= 0x05) && (EvtNo <= 0x06))
                                        LogMessageCode = "133";
                                    else if ((EvtNo == 0x07) || (EvtNo == 0x14))
                                        LogMessageCode = "123";
                                    else if ((EvtNo == 0x5F))
                                        LogMessageCode = "220";
                                    else if (EvtNo == 0x08 || EvtNo == 0x15 || EvtNo == 0x18 || EvtNo == 0x19) {

                                        if (EvtNo == 0x18 || EvtNo == 0x19) {

                                            LogMessageCode = "120";

                                            // The emergency flag is used up by the first matching
                                            // panic entry. That entry is marked as device 999 with
                                            // the app label, and later ones fall back to the
                                            // keypad label with device 000.
                                            if (Globals.EmergencyButtonPressed == 1) {
                                                Globals.EmergencyButtonPressed = 0;
                                                Num3dp = "999";
                                                LogTxtName = Context.getString(R.string.App_Panic_Alarm);
                                            } else {
                                                Num3dp = "000";
                                                LogTxtName = Context.getString(R.string.Keypad_Panic_Alarm);
                                            }
                                        }
                                    } else if (EvtNo == 0x09 || EvtNo == 0x17) {

                                        if (EvtNo == 0x17) {

                                            LogMessageCode = "115";

                                            if (Globals.EmergencyButtonPressed == 1) {

                                                Globals.EmergencyButtonPressed = 0;
                                                Num3dp = "999";
                                                LogTxtName = Context.getString(R.string.App_Fire_Alarm);
                                            } else {
                                                Num3dp = "000";
                                                LogTxtName = Context.getString(R.string.Keypad_Fire_Alarm);
                                            }
                                        }
                                    } else if (EvtNo == 0x0A || EvtNo == 0x16 || EvtNo == 0x18) {

                                        if (EvtNo == 0x16 || EvtNo == 0x18) {

                                            LogMessageCode = "100";

                                            if (Globals.EmergencyButtonPressed == 1) {
                                                Globals.EmergencyButtonPressed = 0;
                                                Num3dp = "999";
                                                LogTxtName = Context.getString(R.string.App_Medical_Alarm);
                                            } else {
                                                Num3dp = "000";
                                                LogTxtName = Context.getString(R.string.Keypad_Medical_Alarm);
                                            }
                                        }
                                    } else if ((EvtNo == 0x0B)) {
                                        LogMessageCode = "151";
                                    }

                                    addEventToDatabase(LogTxtName, LogMessageCode, "1", Num3dp, Globals.USERNAME);
                                }
                            }
                        } else {
                            Log.w("Connections", "Get Log Events Not Listed: " + EvtNo);
                        }
                    }
                } catch (Exception ex) {

                    LogOffset = (LogOffset - 1);
                    ex.printStackTrace();
                    Log.w("Connections", "Exception get Log Pointer: " + ex.toString());
                }
            }
        }
    }

    // Write Event To Database
    public void addEventToDatabase(String LogTxtName, String LogMessageCode, String GetMessageCodes, String Num3dp, String User) {

        // Find out which area(s) where armed - bit field
        ArrayList<String> AreaList = new ArrayList<String>();

        // Low-byte bits map to areas 01 to 08 and high-byte bits to 09 to 16. One row is written
        // per area. An entry with no area bits writes no row and sends no feedback.
        if( WhichAreaNumberLB > 0)
            AreaList = getDevice(WhichAreaNumberLB, 1, AreaList);

        if( WhichAreaNumberHB > 0)
            AreaList = getDevice(WhichAreaNumberHB, 9, AreaList);

        // Every row for this entry gets the same timestamp, which is the moment of writing, not a
        // time taken from the log entry.
        Date newDate = new Date();

        for( int i = 0; i < AreaList.size(); i++ ) {

            // All formats apply Globals.TIMEZONE. dd/MM/yyyy goes to event_date and yyyy-MM-dd to
            // the_date.
            SimpleDateFormat Formatter = new SimpleDateFormat("dd/MM/yyyy");
            String today = Globals.setTimeZone(Formatter, Globals.TIMEZONE).format(newDate);

            SimpleDateFormat Formatter8 = new SimpleDateFormat("yyyy-MM-dd");
            String todaydb = Globals.setTimeZone(Formatter8, Globals.TIMEZONE).format(newDate);

            SimpleDateFormat Formatter1 = new SimpleDateFormat("HH:mm");
            String HoursMins = Globals.setTimeZone(Formatter1, Globals.TIMEZONE).format(newDate);

            SimpleDateFormat Formatter2 = new SimpleDateFormat("HH:mm:ss");
            String Seconds = Globals.setTimeZone(Formatter2, Globals.TIMEZONE).format(newDate);

            String TimeSeconds = String.format("%s %s", today, Seconds);
            String AreaNumber = AreaList.get(i);
            String ArmedName = Globals.WhichAreaName;

            int SiteID = 1;
            String EventCode = LogMessageCode;
            String EventTime = HoursMins;
            String EventTimeDate = TimeSeconds;
            String Event = LogTxtName;
            String img = "0";
            String Camera = "999";
            String Area = AreaNumber;
            String AreaText = ArmedName;
            String DeviceText = User;
            String Device = Num3dp;
            String Date = today;
            String EventStatus = GetMessageCodes;
            String image = img;

            // Escape single quotes for the SQL statement
            Event = Event.replace("'", "''");
            DeviceText = DeviceText.replace("'", "''");
            AreaText = AreaText.replace("'", "''");

            // Insert into database
            String Command = String.format(Locale.ENGLISH, "INSERT INTO Event_Log (site_id, event_status, event_code, event_time, event_device_text, event, camera_number, event_area, event_time_date, event_area_text, event_device, event_date, image_id, the_date) VALUES ('%d', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')",
                    SiteID, EventStatus, EventCode, EventTime, DeviceText, Event, Camera, Area, EventTimeDate, AreaText, Device, Date, image, todaydb);

            // Locale.ENGLISH in the format above keeps the %d site id in ASCII digits regardless
            // of device locale.
            Log.w("Command: ", Command);
            database.writeToDatabase(Command);

            // This runs once per row written, offsetting the per-entry increment in
            // getLatestLogEvents.
            LogOffset = (LogOffset - 1);

            // Feedback fires once per row, and only when MQTT is enabled and a listener has been
            // set.
            if(!Globals.USINGMQTT.equals("0")) {
                if(Feedback != null)
                    Feedback.feedbackChanged("EVENT_ADDED");
            }

        }
    }

    /**
     * Bit i becomes area i + firstNo as two digits. 0x05 with firstNo 1 adds "01" and "03"; with
     * firstNo 9 it adds "09" and "11". The list passed in is appended to and returned.
     */
    public ArrayList<String> getDevice( byte WhichAreaNumber, int firstNo, ArrayList<String> AreaList) {

        // Each set bit is an area, numbered from firstNo
        byte mask = 0x01;

        for( int i = 0; i < 8; i++ ) {

            if(( WhichAreaNumber & mask) != 0x00)
                AreaList.add(String.format("%02d", (i+firstNo))); // Convert to two digits

            // The compound shift casts back to byte, so at the top bit the mask is 0x80, seen as
            // -128. Both operands sign-extend, so the AND still tests that bit.
            mask <<= 1;
        }

        return AreaList;
    }

    // Get the number of RKPs and EXPs on the connected panel
    public void getNumberOfDevices() {

        try {

            Globals.UseWintexProtocol = 1;

            // The 24-bit address is split high to low across A, B and C.
            byte A = (byte) ((PanelMemory.Add_RkpFitted >> 16) & 0xff);
            byte B = (byte) ((PanelMemory.Add_RkpFitted >> 8) & 0xff);
            byte C = (byte) ((PanelMemory.Add_RkpFitted >> 0) & 0xff);
            byte data = 4; // Request 4 bytes
            byte[] firmwaremsg;
            int RKPS = 0, EXPS = 0;

            // Create the message
            firmwaremsg = new byte[]{A, B, C, data};
            firmwaremsg = wintexSumData(firmwaremsg, 'R');
            firmwaremsg = setMessage(firmwaremsg);
            sendData(firmwaremsg);

            // If the link dropped during the send, no reply is read and nothing is sent to the
            // server.
            if (!Disconnected) {

                checkForData();

                // Got a message back
                if (messageLength > 0) {

                    String number = "";

                    try {

                        // The payload starts at offset 6. Set bits in the first two bytes count as
                        // keypads and in the next two as expanders. 0x03, 0x00, 0x01, 0x00 gives 2
                        // keypads and 1 expander.
                        for (int i = 0; i < 4; i++) {

                            byte b1 = BUFFER[i + 6];

                            int num = getDevices(b1);

                            if (i < 2)
                                RKPS += num;
                            else
                                EXPS += num;
                        }

                        number = (String.format(Locale.ENGLISH,"%d Keypads and %d Expanders", RKPS, EXPS));
                        Log.w("Connections", "Number Of Devices: " + number);
                        Sessions.SendEverythingToServer.sendDevicesToServer(Globals.ApplicationContext, Globals.SEND_DEVICES, String.valueOf(RKPS), String.valueOf(EXPS));

                    } catch (Exception e) {
                        Log.w("Connections", "Get Number Of Devices exception: " + e.toString());
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * This counts set bits in one byte, the same as Integer.bitCount(b & 0xFF). 0xB1 gives 4.
     */
    public int getDevices( byte b) {

        int sys = 0;
        byte mask = 0x01;

        for( int j = 0; j < 8; j++ ) {

            if(( b & mask) != 0x00)
                sys += 1;

            mask <<= 1;
        }

        return sys;
    }
}
