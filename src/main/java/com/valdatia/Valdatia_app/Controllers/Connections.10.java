package com.valdatia.Valdatia_app.Controllers;

import android.content.Context;
import android.util.Log;
import com.valdatia.Valdatia_app.Interfaces.FeedbackInterface;
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory;
import com.valdatia.Valdatia_rkp.R;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Panel link worker. Each method below sends one framed message with sendData, then reads the
 * reply with checkForData before looking at BUFFER. Results reach the UI only through the static
 * Feedback listener, and only when that listener is set.
 */
public class Connections extends Thread  implements Runnable{

    public Context Context;

    /**
     * Holds the most recent reply read by checkForData. It is static, so every instance shares it,
     * and messageLength gives its length.
     */
    public static byte[] BUFFER;
    public static byte RicochetZone;
    public static byte[] RICOCHETBUFFER;
    public static FeedbackInterface Feedback = null;
    public boolean Disconnected;                                    //true if the connection has been disconnected
    public String buffer;
    public int messageLength;
    byte MESSAGE_BYTES;
    byte MESSAGE_LENGTH;
    byte MESSAGE_TYPE;

    /**
     * Set to 1 to stop the polling loop in learnRicochetDevice at its next pass.
     */
    public static int CancelRicochetLearn;
    //This list will hold all the commands that need to be processed.
    private List<Command> commandlist = new ArrayList<>();
    /**
     * Compared with the codes below to decide which success event a finished write reports.
     */
    public int Screen;

    public int  NONE           = 0;                                         //None
    public int	ADD_MODE       = 17;                                        //Add Mode
    public int	ADD_RECIPE     = 18;									   //Add Recipe
    public int	ADD_TIMER      = 21;                                        //Add Timer
    public int 	GET_RAW_DATA   = 25;                                        //Get Raw Data

    public void setRicochetRawData(byte[] BYTEARRAY, int LowestZoneRicochet, int HighestZoneRicochet, int Length, int StartEndLocation){
        int NumberBytes = 9; //get the number of bytes in each vector

        int i;
        int j;
        try {
            // Each device is 9 bytes, so Length devices need Length*9 bytes in BYTEARRAY. If the
            // array is shorter, the arraycopy throws and the remaining devices are skipped.
            for (i = 0; i < Length; i++) { /*loop through the devices 1 at a time*/
                int StartLocation = i * NumberBytes;
                byte[] HexArray = new byte[NumberBytes];
                System.arraycopy(BYTEARRAY, StartLocation, HexArray, 0, NumberBytes);

                StringBuilder buffer = new StringBuilder();
                for (j = 0; j < NumberBytes; j++) {
                    String val = Integer.toHexString(HexArray[j] & 0x0FF);
                    // Pads single-digit hex so every byte is two characters: 0x0A becomes "0a",
                    // and 9 bytes become 18 characters.
                    if (val.length()==1) { val = String.format(Locale.ENGLISH,"0%s", val); }
                    buffer.append(val);
                }

                String BYTES = buffer.toString();
                BYTES = BYTES.toLowerCase(Locale.ENGLISH);

                //Does this device have a valid RAW DATA?
                if(!BYTES.substring(0,2).equals("ff")) {
                    Log.w("Connections", "Zone: " + (i + LowestZoneRicochet+1) + " Raw Written: " + BYTES);
                    Globals.RICOCHETRAWDATA.set((i + LowestZoneRicochet), BYTES);
                }
            }
            Log.w("Connections", "Raw Data Written: ");

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Exception", e.toString());
        }

        // Only the final call of a raw-data read (StartEndLocation 1) releases the GET_RAW_DATA
        // screen.
        if(StartEndLocation == 1 && Screen == GET_RAW_DATA ) {
            Screen = NONE;
        }

    }

    public void sendModeOutput(){

        //***SEND MODE OUTPUT***
        try {
            String str = "Send Mode Output";

            int StartPointer = Globals.SelectedRecipeNumber-1;
            StartPointer = StartPointer*(Globals.OUTPUTS_PER_RECIPE*5);
            // Only the low 16 bits of the address are sent, high byte first. Recipe numbers are
            // 1-based, so recipe 1 writes at MODEOUTPUT_ADDR itself.
            byte msb = (byte) ((PanelMemory.MODEOUTPUT_ADDR+StartPointer)>>8);
            byte Lsb = (byte) (PanelMemory.MODEOUTPUT_ADDR+StartPointer);
            ByteArrayOutputStream buffe = new ByteArrayOutputStream();
            // Write frame: a zero byte, the address high and low bytes, a one-byte count, then the
            // data. The count is size() cast to a byte, so it only matches the data for up to 255
            // bytes.
            buffe.write((byte) 0x00);
            buffe.write(msb);
            buffe.write(Lsb);
            buffe.write((byte) Globals.ROutputs.size());
            Globals.ROutputs.writeTo(buffe);
            // create the byte array from the Mode Outputs stream
            byte[] message = buffe.toByteArray();

            // The Wintex flag is global and the XWT paths set it to 0, so every Wintex send sets
            // it again instead of relying on its previous value.
            Globals.UseWintexProtocol = 1;
            message = wintexSumData(message,'I');
            // set the message to be Wintex compatible
            message = setMessage(message);
            // Send the data to the panel
            sendData(message);

            if (!Disconnected) {
                checkForData();

                if (messageLength > 0) {
                    try {
                        String response = new    String(message, "ASCII");
                        Log.w("Connections", str + ": " + response);

                        // Ack is a reply starting 3, 6, 0xF6. 0xF6 is -10 as a signed Java byte.
                        if (BUFFER[0] == 3 && BUFFER[1] == 6 && BUFFER[2]== -10) {
                            // Screen records which action started the write, and so which success
                            // event the listener gets.
                            if(Screen == ADD_MODE){
                                if (Feedback != null) {
                                    Feedback.feedbackChanged("ADD_MODE");
                                }
                            }else{
                                if (Feedback != null) {
                                    Feedback.feedbackChanged("DELETE_MODE");
                                }
                            }
                            Log.w("SendModeOutput", "Ack Recieved");

                        }else{
                            if (Feedback != null) {
                                Feedback.feedbackChanged("ERROR");
                            }
                            Log.w("SendModeOutput", "Nak Recieved");
                        }

                    } catch (Exception e) {
                        Log.w("SendModeOutput", str + " exception: " + e.toString());
                    }
                }

            }
        } catch (Exception e) {
            Log.i("Mode Output Exception: ", e.toString());
        }
    }

    public void sendRecipe() {
        //***SEND RECIPE***
        try {
            String str = "Send Recipe";

            int StartPointer = Globals.SelectedRecipeNumber-1;//get the recipe no being used
            // Each recipe takes 13 bytes in panel memory. Recipe 1 is at offset 0, and recipe 3
            // starts 26 bytes into RECIPE_ADDR.
            StartPointer = StartPointer * 13; //find the correct location to store the data
            byte msb = (byte) ((PanelMemory.RECIPE_ADDR+StartPointer)>>8);
            byte Lsb = (byte) (PanelMemory.RECIPE_ADDR+StartPointer);
            ByteArrayOutputStream buffe = new ByteArrayOutputStream();
            buffe.write((byte) 0x00);
            buffe.write(msb);
            buffe.write(Lsb);
            buffe.write((byte) Globals.RRecipes.size());
            Globals.RRecipes.writeTo(buffe);
            // create the data stream
            byte[] message = buffe.toByteArray();

            Globals.UseWintexProtocol = 1;
            message = wintexSumData(message,'I');

            // set the message to be Wintex compatible
            message = setMessage(message);
            // Send the data to the panel
            sendData(message);

            if (!Disconnected) {
                checkForData();

                if (messageLength > 0) {
                    try {

                        String response = new    String(message, "ASCII");
                        Log.w("Connections", str + ": " + response);

                        if (BUFFER[0] == 3 && BUFFER[1] == 6 && BUFFER[2]== -10) {
                            // Acks chain the upload in order: recipe, events, groups, outputs. The
                            // first NAK reports ERROR and stops the chain, so ADD_RECIPE or
                            // DELETE_RECIPE is reported only after all four writes are acked.
                            sendRecipeEvent();
                        }else{
                            if (Feedback != null) {
                                Feedback.feedbackChanged("ERROR");
                            }
                            Log.w("SendRecipe", "Nak Recieved");
                        }

                    } catch (Exception e) {
                        Log.w("SendRecipeOutput", str + " exception: " + e.toString());
                    }
                }

            }

        } catch (Exception e) {
            Log.i("Recipe Exception: ", e.toString());
        }
    }

    public void sendRecipeEvent() {

        //***SEND RECIPE EVENT***
        try {
            String str = "Send Recipe Event";

            int StartPointer = Globals.SelectedRecipeNumber-1; //get the recipe no being used
            // Each recipe's events take EVENTS_PER_RECIPE*6 bytes.
            StartPointer = StartPointer*(Globals.EVENTS_PER_RECIPE*6);//find the correct location to store the data
            byte msb = (byte) ((PanelMemory.INPUTEVENT_ADDR+StartPointer)>>8);
            byte Lsb = (byte) (PanelMemory.INPUTEVENT_ADDR+StartPointer);
            ByteArrayOutputStream buffe = new ByteArrayOutputStream();
            buffe.write((byte) 0x00);
            buffe.write(msb);
            buffe.write(Lsb);
            buffe.write((byte) Globals.REvents.size());
            Globals.REvents.writeTo(buffe);
            // create the data stream
            byte[] message = buffe.toByteArray();

            Globals.UseWintexProtocol = 1;
            message = wintexSumData(message,'I');

            // set the message to be Wintex compatible
            message = setMessage(message);
            // Send the data to the panel
            sendData(message);

            if (!Disconnected) {
                checkForData();

                if (messageLength > 0) {
                    try {
                        String response = new    String(message, "ASCII");
                        Log.w("Connections", str + ": " + response);
                        if (BUFFER[0] == 3 && BUFFER[1] == 6 && BUFFER[2]== -10) {
                            sendRecipeGroup();
                        }else{
                            if (Feedback != null) {
                                Feedback.feedbackChanged("ERROR");
                            }
                            Log.w("SendRecipeEvent", "Nak Recieved");
                        }

                    } catch (Exception e) {
                        Log.w("SendRecipeEvent", str + " exception: " + e.toString());
                    }
                }

            }

        } catch (Exception e) {
            Log.w("RecipeEventException: ", e.toString());
        }
    }

    public void sendRecipeGroup() {

        //***SEND RECIPE GROUP****
        try {
            String str = "Send Recipe Group";

            int StartPointer = Globals.SelectedRecipeNumber-1; //get the recipe no being used
            // Each recipe's event groups take EVENTGROUPS_PER_RECIPE*5 bytes.
            StartPointer = StartPointer*(Globals.EVENTGROUPS_PER_RECIPE*5);//find the correct location to store the data
            byte msb = (byte) ((PanelMemory.EVENTGROUP_ADDR+StartPointer)>>8);
            byte Lsb = (byte) (PanelMemory.EVENTGROUP_ADDR+StartPointer);
            ByteArrayOutputStream buffe = new ByteArrayOutputStream();
            buffe.write((byte) 0x00);
            buffe.write(msb);
            buffe.write(Lsb);
            buffe.write((byte) Globals.RGroups.size());
            Globals.RGroups.writeTo(buffe);
            // create the data stream
            byte[] message = buffe.toByteArray();

            Globals.UseWintexProtocol = 1;
            message = wintexSumData(message,'I');

            // set the message to be Wintex compatible
            message = setMessage(message);
            // Send the data to the panel
            sendData(message);
            if (!Disconnected) {
                checkForData();

                if (messageLength > 0) {
                    try {
                        String response = new    String(message, "ASCII");
                        Log.w("Connections", str + ": " + response);

                        if (BUFFER[0] == 3 && BUFFER[1] == 6 && BUFFER[2]== -10) {
                            sendRecipeOutput();
                        }else{
                            if (Feedback != null) {
                                Feedback.feedbackChanged("ERROR");
                            }
                            Log.w("SendRecipeOutput", "Nak Recieved");
                        }

                    } catch (Exception e) {
                        Log.w("SendRecipeGroup", str + " exception: " + e.toString());
                    }
                }

            }

        } catch (Exception e) {
            Log.w("Recipe Group Except: ", e.toString());
        }
    }

    public void sendRecipeOutput() {

        try {
            //***SEND RECIPE OUTPUT****
            String str = "Send Recipe Output";

            int StartPointer = Globals.SelectedRecipeNumber-1; //get the recipe no being used
            // Outputs for each recipe are spaced 50 bytes apart. This writes the same ROutputs
            // data as sendModeOutput, but to OUTPUTEVENT_ADDR.
            StartPointer = StartPointer*50;//find the correct location to store the data
            byte msb = (byte) ((PanelMemory.OUTPUTEVENT_ADDR+StartPointer)>>8);
            byte Lsb = (byte) (PanelMemory.OUTPUTEVENT_ADDR+StartPointer);
            ByteArrayOutputStream buffe = new ByteArrayOutputStream();
            buffe.write((byte) 0x00);
            buffe.write(msb);
            buffe.write(Lsb);
            buffe.write((byte) Globals.ROutputs.size());
            Globals.ROutputs.writeTo(buffe);
            // create the data stream
            byte[] message = buffe.toByteArray();

            Globals.UseWintexProtocol = 1;
            message = wintexSumData(message,'I');

            // set the message to be Wintex compatible
            message = setMessage(message);
            // Send the data to the panel
            sendData(message);
            if (!Disconnected) {
                checkForData();

                if (messageLength > 0) {
                    try {
                        String response = new    String(message, "ASCII");
                        Log.w("Connections", str + ": " + response);

                        if (BUFFER[0] == 3 && BUFFER[1] == 6 && BUFFER[2]== -10) {

                            if(Screen == ADD_RECIPE){
                                if (Feedback != null) {
                                    Feedback.feedbackChanged("ADD_RECIPE");
                                }
                            }else{
                                if (Feedback != null) {
                                    Feedback.feedbackChanged("DELETE_RECIPE");
                                }
                            }
                        }else{
                            if (Feedback != null) {
                                Feedback.feedbackChanged("ERROR");
                            }
                            Log.w("SendRecipeOutput", "Nak Recieved");
                        }

                    } catch (Exception e) {
                        Log.w("SendRecipeOutput", str + " exception: " + e.toString());
                    }
                }

            }
        } catch (Exception e) {
            Log.w("Recipe OP Exception: ", e.toString());
        }
    }

    public void sendRecipeTimer() {
        //***SEND RECIPE TIMER****
        try {
            String str = "Send Mode Output";

            int StartPointer = Globals.SelectedRecipeNumber-1;//get the recipe no being used
            // Timers for each recipe are also spaced 50 bytes apart.
            StartPointer = StartPointer * 50; //find the correct location to store the data
            byte msb = (byte) ((PanelMemory.RECIPETIMER_ADDR+StartPointer)>>8);
            byte Lsb = (byte) (PanelMemory.RECIPETIMER_ADDR+StartPointer);
            ByteArrayOutputStream buffe = new ByteArrayOutputStream();
            buffe.write((byte) 0x00);
            buffe.write(msb);
            buffe.write(Lsb);
            buffe.write((byte) Globals.RTimers.size());
            Globals.RTimers.writeTo(buffe);
            // create the byte array from the timers stream
            byte[] message = buffe.toByteArray();

            Globals.UseWintexProtocol = 1;
            message = wintexSumData(message,'I');
            // set the message to be Wintex compatible
            message = setMessage(message);
            // Send the data to the panel
            sendData(message);

            if (!Disconnected) {
                checkForData();

                if (messageLength > 0) {
                    try {
                        String response = new    String(message, "ASCII");
                        Log.w("Connections", str + ": " + response);

                        if (BUFFER[0] == 3 && BUFFER[1] == 6 && BUFFER[2]== -10) {
                            if(Screen == ADD_TIMER){
                                if (Feedback != null) {
                                    Feedback.feedbackChanged("ADD_TIMER");
                                }
                            }else{
                                if (Feedback != null) {
                                    Feedback.feedbackChanged("DELETE_TIMER");
                                }
                            }
                        }else{
                            if (Feedback != null) {
                                Feedback.feedbackChanged("ERROR");
                            }
                            Log.w("SendRecipeOutput", "Nak Recieved");
                        }

                    } catch (Exception e) {
                        Log.w("SendModeOutput", str + " exception: " + e.toString());
                    }
                }

            }
        } catch (Exception e) {
            Log.i("Mode Output Exception: ", e.toString());
        }
    }

    public void getRicochetLearn(){

        // learnMode is fixed at 0, so the XWT read in the else branch is always used
        int learnMode = 0;

        try {

            if(learnMode > 32){

                int Counter = 0;            //counter for the while loops
                int NumberBytes = 100;      // number of bytes for each read iteration
                int EXTRADATA = NumberBytes+6;
                int Memory = 0;
                double Iterations;

                // Reads in 100-byte blocks covering the device count plus 8. Example: 150 devices
                // gives ceil(158/100) = 2 blocks and a 200-byte array.
                Iterations = Math.ceil((Globals.NumberOfRicochetDevices+8)*1.0f /100);
                int ArraySize = (int)(Iterations*NumberBytes);


                byte[] Array = new byte[ArraySize];
                RICOCHETBUFFER = new byte[ArraySize];

                // check if connection still exists
                if (!Disconnected) {
                    while(Counter < Iterations) {
                        Globals.UseWintexProtocol = 1;
                        Log.w("Connections", "Send Ricochet Learn: ");
                        byte msb = (byte) ((PanelMemory.CCT_RICOCHET_DEVICES + Memory) >> 8);
                        byte Lsb = (byte) ((PanelMemory.CCT_RICOCHET_DEVICES + Memory));

                        byte[] buff = new byte[4];
                        buff[0] = 0;
                        buff[1] = msb;
                        buff[2] = Lsb;
                        buff[3] = (byte) EXTRADATA;

                        byte[] message = wintexSumData(buff, 'O');

                        // set the message to be Wintex compatible
                        message = setMessage(message);
                        // Send the data to the panel
                        sendData(message);
                        if (!Disconnected) {
                            // get the reply
                            Log.w("Connections", "Read Ricochet Learn: ");
                            checkForData();
                            if (messageLength > 0) {
                                try {
                                    System.arraycopy(BUFFER, (6), Array, (Memory), (NumberBytes));
                                    Memory = Memory + NumberBytes;

                                    String response = new String(Array, "ASCII");
                                    Log.w("Connections", "Get Ricochet Learn: " + response);
                                } catch (Exception e) {
                                    Log.w("Connections", "Get Ricochet Learn exception: " + e.toString());
                                }
                            }
                        }
                        Counter++;
                    }

                    Log.w("Connections", "Got Ricochet Learn: ");
                    RICOCHETBUFFER = Array;
                    if (Feedback != null) {
                        Feedback.feedbackChanged("LEARNABLE");
                    }
                }
            }else{
                int Counter = 0;            //counter for the while loops
                int NumberBytes = 32;      // number of bytes for each read iteration
                int ZonesToRead = 0;
                int Memory = 0;
                int offset = 9;
                if(Globals.ConnectedPanelType == Globals.ptE64 || Globals.ConnectedPanelType == Globals.ptE88) {//e64 or e88
                    ZonesToRead = 2;
                }else if(Globals.ConnectedPanelType == Globals.ptE168){
                    ZonesToRead = 4;
                }else if(Globals.ConnectedPanelType == Globals.ptE640){
                    ZonesToRead = 16;
                    offset = 0;
                }
                else{
                    ZonesToRead = 1;
                }

                int ARRAYSIZE = ZonesToRead * NumberBytes;
                byte[] Array = new byte[ARRAYSIZE+8];/*create a byte array to hold all the incomming data*/
                // Allocated up front so RICOCHETBUFFER has the right size even if the connection
                // is already down. LEARNABLE is only reported when it was connected.
                RICOCHETBUFFER = new byte[ARRAYSIZE+8];

                // check if connection still exists
                if (!Disconnected) {
                    while(Counter < ZonesToRead) {
                        Globals.UseWintexProtocol = 0;
                        byte[] buff = new byte[3 + 2];//initiate the buffer, create buffer size
                        buff[0] = 0x58;//characters X  W  T
                        buff[1] = 0x57;
                        buff[2] = 0x54;

                        // Read offset of each 32-byte chunk. On an E168 with offset 9, the offsets
                        // are 9, 41, 73 and 105. The E640 starts at 0.
                        byte position = (byte)((Counter*NumberBytes)+offset);
                        buff[3] = position; //add the position in to the buffer.
                        buff[4] = (byte) (NumberBytes); //add the number of bytes to read in to the buffer.

                        byte[] message = setMessage(buff);
                        sendData(message);
                        Log.w("Connections", "Send Ricochet Learn: ");

                        // check if connection still exists
                        if (!Disconnected) {
                            // get the reply
                            Log.w("Connections", "Read Ricochet Learn: ");
                            checkForData();
                            if (messageLength > 0) {
                                try {
                                    // Memory advances only when a reply arrives, so a missing
                                    // reply shifts later chunks down. Unfilled space at the end of
                                    // Array stays zero.
                                    System.arraycopy(BUFFER, 0, Array, (Memory), (NumberBytes));
                                    Memory = Memory + NumberBytes;

                                    // Log it.
                                    String response = new String(Array, "ASCII");

                                    Log.w("Connections", "Get Ricochet Learn: " + response);
                                } catch (Exception e) {
                                    Log.w("Connections", "Get Ricochet Learn exception: " + e.toString());
                                }
                            }
                        }
                        Counter++;
                    }

                    Log.w("Connections", "Got Ricochet Learn: ");
                    RICOCHETBUFFER = Array;
                    if (Feedback != null) {
                        Feedback.feedbackChanged("LEARNABLE");
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Exception", e.toString());
        }

    }

    public void learnRicochetDevice(){
        int i;                      //counter for the loop
        String str;

        try {

            Globals.UseWintexProtocol = 0;

            // Cleared first so text left from an earlier reply cannot satisfy the OK check below.
            buffer = "";
            byte[] buff = new byte[4];
            buff[0] = 0x58;
            buff[1] = 0x57;
            buff[2] = 0x4C;
            // Three-byte command prefix, then the zone to learn, sent without the Wintex checksum
            // framing.
            buff[3] = RicochetZone;

            byte[] message = setMessage(buff);

            sendData(message);

            Log.w("Connections", "Send learnRicochetDevice: " + message);
            if (!Disconnected) {

                checkForData();

                Log.w("Connections", "Read learnRicochetDevice: " + buffer);
            }
            if(buffer.contains("OK")) {
                // poll the learn status up to 60 times
                for (i = 0; i < 60; i++) {
                    // The cancel flag is checked at the top of every pass, so a cancel takes
                    // effect before the next poll is sent.
                    if(CancelRicochetLearn == 1){
                        if (Feedback != null) {
                            Feedback.feedbackChanged("C");
                        }
                        break;
                    }

                    buffer = "";
                    // Over a direct link (USINGMQTT is "0"), passes 10, 30 and 50 send a Wintex
                    // 'Z' frame instead of a status poll. Its reply is read but not inspected, and
                    // the protocol flag is put back to 0 afterwards.
                    if(Globals.USINGMQTT.equals("0") && (i == 10 || i == 30 || i == 50)){

                        Globals.UseWintexProtocol = 1;

                        byte[] buff2 = wintexSumData(null, 'Z');

                        byte[] message2 = setMessage(buff2);

                        sendData(message2);

                        checkForData();

                        Globals.UseWintexProtocol = 0;
                    }else{

                        Globals.UseWintexProtocol = 0;

                        ByteArrayOutputStream buffer2 = new ByteArrayOutputStream();
                        buffer2.write(0x58);
                        buffer2.write(0x57);
                        buffer2.write(0x53);

                        byte[] message2 = buffer2.toByteArray();
                        message2 = setMessage(message2);

                        // Send the data to the panel
                        sendData(message2);
                        Log.w("Connections", "Send learnRicochetDevice Status: " + message2);

                        // Disconnection is checked both after sending and after reading, and it is
                        // reported as F.
                        if (Disconnected) {

                            if (Feedback != null) {
                                Feedback.feedbackChanged("F");
                            }
                            break;
                        }
                        checkForData();
                        Log.w("Connections", "Read learnRicochetDevice Status: " + buffer);

                        if (Disconnected) {

                            if (Feedback != null) {
                                Feedback.feedbackChanged("F");
                            }
                            break;
                        }

                        // F is tested before S, so a reply containing both letters reports F.
                        // Either letter ends the poll.
                        if (buffer.contains("F")) {
                            if (Feedback != null) {
                                Feedback.feedbackChanged("F");
                            }
                            break;
                        } else if (buffer.contains("S")) {
                            if (Feedback != null) {
                                Feedback.feedbackChanged("S");
                            }
                            break;
                        } else if (messageLength == 1 && BUFFER[1] == 0x0D && BUFFER[2] == 0x0A) {
                            String LearnStatus = String.format("%d", BUFFER[0]);
                            if (Feedback != null) {
                                Feedback.feedbackChanged(LearnStatus);
                            }
                        } else if (messageLength > 0 && BUFFER[0] == 3 && BUFFER[1] == 6 && BUFFER[2] == -10) {

                        } else {

                            // A reply that matches nothing on the very first poll shows the
                            // localized alarm-system message. On any later poll it reports
                            // LEARN_ERROR. Both stop polling.
                            if (i == 0) {
                                str = Context.getString(R.string.There_has_been_an_error_Please_ensure_there_are_no_problems_with_your_alarm_system);

                                if (Feedback != null) {
                                    Feedback.feedbackChanged(str);
                                }
                                break;
                            }
                            if (Feedback != null) {
                                Feedback.feedbackChanged("LEARN_ERROR");
                            }
                            break;
                        }
                    }
                }
            }else{

                // Any reply other than OK is passed to the listener as its raw text.
                if (Feedback != null) {
                    Feedback.feedbackChanged(buffer);
                }
            }
        } catch (Exception e) {
            Log.w("Connections", "Exception learnRicochetDevice: " + e);

        }


    }

    public void getRicochetRawData(int StartEndLocation){

        try {
            int Counter = 0;            //counter for the while loops
            int NumberBytes = 100;      // number of bytes for each read iteration
            int Memory = 0;
            int EXTRADATA = NumberBytes+6;
            // Converts the lowest zone to zero-based. Highest stays as is, so Highest minus lowest
            // counts the zones inclusively.
            int LowestZoneRicochet = Globals.LowestZoneRicochet-1;
            int HighestZoneRicochet = Globals.HighestZoneRicochet;

            // Passing 0 appends Highest+1 placeholders of 18 zeros (9 bytes as hex) without
            // clearing the list first. Otherwise the list is only grown to make room.
            if (StartEndLocation == 0){
                for (int i = 0; i < Globals.HighestZoneRicochet+1; i++) {
                    String BYTES = "000000000000000000";
                    Globals.RICOCHETRAWDATA.add(BYTES);
                }
            }else {
                //how many items are in the array?
                if (Globals.HighestZoneRicochet + 1 > Globals.RICOCHETRAWDATA.size()){//Total number of devices that we can hold in our data array
                    int resize = Globals.HighestZoneRicochet - Globals.RICOCHETRAWDATA.size();
                    for (int i = 0; i < resize; i++) {

                        String BYTES = "000000000000000000";

                        Globals.RICOCHETRAWDATA.add(BYTES);

                    }

                }
            }

            // Guarantees at least one device is read when the two bounds meet.
            if (LowestZoneRicochet == HighestZoneRicochet){
                HighestZoneRicochet = HighestZoneRicochet + 1;
            }

            // Each device occupies 9 bytes in panel memory. extra is the byte offset of the first
            // zone requested, and it grows by 100 with each accepted block.
            int extra = (int)((LowestZoneRicochet)*9);


            int Length = HighestZoneRicochet - LowestZoneRicochet;//Number of devices that we want to read
            double Iterations;

            // Reads in 100-byte blocks. Example: global Lowest 21, Highest 40 gives zero-based
            // lowest 20, extra 180, Length 20, 180 bytes, so 2 iterations and a 200-byte Array.
            Iterations = Math.ceil((Length)*9.0f /100);
            int Memory2 = (int)(Iterations*NumberBytes);


            byte[] Array = new byte[Memory2];

            // check if connection still exists
            if (!Disconnected) {
                // Pending commands stop the read early. Any blocks not read stay zero in Array,
                // and a zero leading byte passes the "ff" test in setRicochetRawData, so those
                // slots are still written.
                while(Counter < Iterations && commandlist.size() <= 0) {
                    Globals.UseWintexProtocol = 1;
                    Log.w("Connections", "Getting Raw Data: ");
                    byte msb = (byte) ((PanelMemory.RICOCHET_RAW_DATA + extra) >> 8);
                    byte Lsb = (byte) ((PanelMemory.RICOCHET_RAW_DATA + extra));

                    byte[] buff = new byte[4];
                    buff[0] = 0;
                    buff[1] = msb;
                    buff[2] = Lsb;
                    // The length byte requested is 106, which is the 100 data bytes plus 6. The
                    // reply data starts at BUFFER[6].
                    buff[3] = (byte) EXTRADATA;

                    byte[] message = wintexSumData(buff, 'O');

                    // set the message to be Wintex compatible
                    message = setMessage(message);
                    // Send the data to the panel
                    sendData(message);
                    if (!Disconnected) {
                        // describe the expected reply
                        MESSAGE_TYPE = (byte) EXTRADATA;
                        MESSAGE_BYTES = (byte) NumberBytes;
                        MESSAGE_LENGTH = (byte) 113;
                        checkForData();

                        if (messageLength > 0) {

                            try {
                                // A block is accepted only when byte 5 echoes the requested
                                // length, 106. A rejected block advances neither extra nor Memory,
                                // but Counter still moves on, so the end of Array stays zero.
                                if(BUFFER[5] == (byte) EXTRADATA){
                                    System.arraycopy(BUFFER, (6), Array, (Memory), (NumberBytes));

                                    extra = extra + NumberBytes;
                                    Memory = Memory + NumberBytes;

                                    String response = new String(Array, "ASCII");
                                    Log.w("Connections", "Get Raw Data: " + response);
                                }

                            } catch (Exception e) {
                                Log.w("Connections", "Get Raw Data exception: " + e.toString());
                            }
                        }
                    }
                    Counter++;
                }

                Log.w("Connections", "Got Raw Data: ");

                setRicochetRawData(Array, LowestZoneRicochet, HighestZoneRicochet, Length, StartEndLocation);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Exception", e.toString());
        }

    }
}
