package com.valdatia.Valdatia_app.Controllers;

import android.util.Log;
import com.valdatia.Valdatia_app.Interfaces.ConnectionInterface;
import com.valdatia.Valdatia_app.Interfaces.FeedbackInterface;
import com.valdatia.Valdatia_app.Interfaces.PanelInterface;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a polling loop for the panel. Queued key commands are sent first, one per pass. Otherwise
 * the current Screen decides which status request is made.
 */
public class Connections extends Thread implements Runnable {
    private static class Protocol {
        public int text = 0;
    }

    private static class Command {
        public byte[] text = null;
    }

    public int NONE = 0;
    public int AREA = 1;
    public int OUTPUT = 2;
    public int KEYPAD = 3;
    public int PANEL = 4;
    public int LOG = 5;
    public int ZONE = 6;
    public int REMOTE = 7;
    public int DEVICE = 10;
    public int ROOM = 11;
    public int SYNC0 = 12;
    public int SYNC1 = 13;
    public int GET_IMMORTAL = 14;
    public int MODE = 15;
    public int SET_IMMORTAL = 16;
    public int ADD_MODE = 17;
    public int ADD_RECIPE = 18;
    public int DELETE_MODE = 19;
    public int DELETE_RECIPE = 20;
    public int ADD_TIMER = 21;
    public int DELETE_TIMER = 22;
    public int GET_NEXT_DEVICE = 23;
    public int LEARN_DEVICE = 24;
    public int GET_RAW_DATA = 25;
    public int SEND_ACTIVE = 26;
    public int GET_SMARTCOM = 27;
    public int QUICK_KEYPAD = 28;
    MqttHelper mqttHelper = null;
    long statusUpdate = 250;
    long keypressUpdate = 25;
    /**
     * writeKeyCommand adds one entry to this list and one to commandType together. The loop reads
     * and removes index 0 of both.
     */
    private List<Command> commandlist = new ArrayList<>();
    private List<Protocol> commandType = new ArrayList<>();
    public ConnectionInterface connectionInterface = null;
    public String KEY;
    public boolean Ready;
    public boolean Connected;
    public boolean Disconnecting;
    public boolean LoggedIn;
    public int Screen;
    public int GetRawData;
    public boolean GetStatus;
    public int GetNumberOfDevices;
    int LogOffset, LogPointerFailed, PROGRESSCOUNT, PROGRESSMAX;
    public int GetGlobalTimers;
    long LastLogEventPointer;
    int WintexHeartbeat;

    /**
     * Resets the polling state and starts the loop thread. The loop runs only while Ready and
     * Connected are both true, and it checks them before every pass.
     */
    public void runStatus() {
        commandlist = new ArrayList<>();
        GetStatus = true;
        GetSmartcomStatus = 0;
        // 9999 is the starting value of the event log pointer before any pointer has been read.
        LastLogEventPointer = 9999;
        LogOffset = 0;
        // Setting this to 1 makes the first NONE pass on a con build ask once for the device
        // count.
        GetNumberOfDevices = 1;
        GetGlobalTimers = 0;

        Thread thread = new Thread() {
            @Override
            public void run() {
                // Heartbeat counts loop passes. On Screen NONE each pass sleeps 225 + 25 = 250 ms,
                // so 20 passes is about 5 s and 200 passes about 50 s. Other screens pass faster,
                // because they skip the longer sleep.
                int Heart = Globals.USEAES ? 20 : 200;
                try {
                    sleep(statusUpdate);
                    while (((Ready) && (Connected))) {
                        try {
                            if (owner!=null) owner.connectionChanged();
                            if (connectionInterface!=null) connectionInterface.connectionsChanged("CONNECTED");

                            // A queued command always takes priority over every screen request, so
                            // a long queue delays status polling by one pass per command.
                            if (!commandlist.isEmpty()) {
                                Log.w("Connections", "CommandList Not Empty, Screen: "+Screen);
                                GetStatus = false;
                                Command command = commandlist.get(0);
                                Protocol type = commandType.get(0);
                                // Protocol type 0 is the simple protocol. Any other value is
                                // Wintex, and that choice is recorded in
                                // Globals.UseWintexProtocol, which the login and memory branches
                                // below test.
                                if (type.text==0) {
                                    Globals.UseWintexProtocol = 0;
                                    // Simple protocol
                                    byte b[] = setMessage (command.text);

                                    SimpleHeartbeat = 0;
                                    sendKeyCommand(b);
                                } else {
                                    Globals.UseWintexProtocol = 1;
                                    byte b[] = setMessage (command.text);

                                    WintexHeartbeat = 0;
                                    sendKeyCommand(b);
                                }
                                // The command and its type are removed only after the send
                                // returns. If the send throws, they stay at the head and are tried
                                // again on the next pass.
                                commandlist.remove(0);
                                commandType.remove(0);
                                GetStatus = true;						// Safe place to set it
                            } else if (commandlist.isEmpty()) {
                                Log.w("Connections", "CommandList Empty, Screen: "+Screen);
                                // Wintex login happens in two passes. This pass switches protocol
                                // and sets SendWintexMemory, and the next pass reads panel memory.
                                // RequestingAccess stays true between the two, and the owner is
                                // told at each end.
                                if ((Globals.UseWintexProtocol==1) && (SendWintexLogin==1) && (GetStatus)) {
                                    RequestingAccess = true;
                                    if (owner!=null) owner.connectionChanged();
                                    GetStatus = false;
                                    SendWintexLogin = 0;
                                    switchToWintex();
                                    SendWintexMemory = 1;				// Read panel ram
                                    GetStatus = true;
                                } else if ((Globals.UseWintexProtocol==1) && (SendWintexMemory==1) && (GetStatus)) {
                                    GetStatus = false;
                                    SendWintexMemory = 0;
                                    wintexSetPanelMemory();
                                    wintexReadRamLocations();			// Read panel ram
                                    GetStatus = true;                  	// Safe place to set it
                                    RequestingAccess = false;
                                    if (owner!=null) owner.connectionChanged();
                                } else if ((Globals.GetPanelText==1) && (GetStatus)) {
                                    GetStatus = false;
                                    Globals.GetPanelText = 0;
                                    getPanelText();
                                    GetStatus = true;      	        	// Safe place to set it
                                } else if (((Screen==SYNC0) || (Screen==SYNC1)) && (GetStatus)) {
                                    GetStatus = false;
                                    startPanelSync();
                                } else if ((Screen==GET_RAW_DATA) && (GetStatus)) {
                                    GetStatus = false;
                                    getRicochetRawData(1);
                                    if (Feedback!=null) Feedback.feedbackChanged("RAW_DATA");
                                    GetStatus = true;      	        	// Safe place to set it
                                } else if ((GetGlobalTimers==1) && (GetStatus)) {
                                    // Moving to 2 rather than 0 means the timers are fetched once.
                                    // Only runStatus puts the value back to 0.
                                    GetGlobalTimers = 2;
                                    GetStatus = false;
                                    getGlobalTimers();
                                    GetStatus = true;
                                } else if ((Screen==NONE) && (GetStatus)) {
                                    // An interrupt during this sleep is caught by the inner catch,
                                    // and the loop keeps going. Only an interrupt in the sleeps
                                    // outside the inner try ends the thread.
                                    sleep(statusUpdate - keypressUpdate);

                                    // Once Heart passes have gone by, this only sets the counter
                                    // back to zero.
                                    if (Heartbeat>=Heart) {
                                        GetStatus = false;
                                        Heartbeat = 0;
                                        GetStatus = true;
                                    }

                                    if ((GetNumberOfDevices==1) && (Globals.CompileOption==Globals.con)) {
                                        GetStatus = false;
                                        GetNumberOfDevices = 0;
                                        getNumberOfDevices();
                                        GetStatus = true;
                                    }
                                } else if ((Screen==GET_SMARTCOM) && (GetStatus)) {
                                    // GetStatus stays false after startBuildTimer, so polling
                                    // pauses until GetStatus is set true somewhere else.
                                    if (GetSmartcomStatus==1) {
                                        GetStatus = false;
                                        GetSmartcomStatus = 0;
                                        startBuildTimer();
                                    }
                                } else if ((Screen==SEND_ACTIVE) && (GetStatus)) {
                                    GetStatus = false;
                                    sendTheActiveMode(Globals.ACTIVEMODE);
                                    // This is a one-shot action. Screen returns to AREA, so the
                                    // active mode is sent once and then area polling resumes.
                                    Screen = AREA;
                                    GetStatus = true;
                                } else if ((Screen==AREA) && (GetStatus)) {
                                    GetStatus = false;
                                    if (Globals.CompileOption==Globals.con) {
                                        getActiveMode();
                                        if (Feedback!=null) Feedback.feedbackChanged("ACTIVE");
                                        getAreaStatus();
                                        if (Feedback!=null) Feedback.feedbackChanged("AREA");
                                        getEventLogPointer();
                                    } else getAreaStatus();
                                    GetStatus = true;
                                } else if ((Screen==OUTPUT) && (GetStatus)) {
                                    GetStatus = false;
                                    getOutputStatus();
                                    if ((Globals.CompileOption== Globals.con) && (Feedback!=null)) Feedback.feedbackChanged("OUTPUT");
                                    GetStatus = true;
                                } else if ((Screen==DEVICE) && (GetStatus)) {
                                    GetStatus = false;
                                    getDeviceOutputStatus();
                                    if ((Globals.CompileOption==Globals.con) && (Feedback!=null)) Feedback.feedbackChanged("DEVICE");
                                    GetStatus = true;
                                } else if ((Screen==ZONE) && (GetStatus)) {
                                    GetStatus = false;
                                    if (Globals.CompileOption==Globals.con) {
                                        getZoneStatusNew();
                                        if (Feedback!=null) Feedback.feedbackChanged("ZONE");
                                        
                                        if ((Globals.HasRicochet==1) && (GetRawData==1)) {
                                            GetRawData = 0;
                                            getRicochetRawData(1);
                                            if (Feedback!=null) Feedback.feedbackChanged("RAW_DATA");
                                        }
                                    } else getZoneStatus();
                                    GetStatus = true;
                                } else if ((Screen==ROOM) && (GetStatus)) {
                                    GetStatus = false;

                                    // Is there a device list?
                                    if (Globals.HasDevices==1) {
                                        getDeviceOutputStatus();
                                        if (Feedback!=null) Feedback.feedbackChanged("DEVICE");
                                    }

                                    // Get Zone Status
                                    if (Globals.HasZones==1) {
                                        getZoneStatusNew();
                                        if (Feedback!=null) Feedback.feedbackChanged("ZONE");
                                    }

                                    if ((Globals.HasRicochet==1) && (GetRawData==1)) {
                                        GetRawData = 0;
                                        getRicochetRawData(1);
                                        if (Feedback!=null) Feedback.feedbackChanged("RAW_DATA");
                                    }

                                    GetStatus = true;
                                } else if ((Screen==MODE) && (GetStatus)) {
                                    GetStatus = false;
                                    getActiveMode();
                                    if (Feedback!=null) Feedback.feedbackChanged("ACTIVE");
                                    getAreaStatus();
                                    if (Feedback!=null) Feedback.feedbackChanged("MODE");
                                    GetStatus = true;
                                } else if ((Screen==GET_IMMORTAL) && (GetStatus)) {
                                    GetStatus = false;
                                    getImmortalMode();
                                    if (Feedback!=null) Feedback.feedbackChanged("GET_IMMORTAL");
                                    GetStatus = true;
                                } else if ((Screen==SET_IMMORTAL) && (GetStatus)) {
                                    // Screen is cleared before sending, so a failed send is not
                                    // repeated on the next pass.
                                    Screen = NONE;
                                    GetStatus = false;
                                    sendImmortalMode();
                                    if (Feedback!=null) Feedback.feedbackChanged("SET_IMMORTAL");
                                    GetStatus = true;
                                } else if (((Screen==ADD_MODE) || (Screen==DELETE_MODE)) && (GetStatus)) {
                                    GetStatus = false;
                                    sendMode();
                                    Screen = AREA;
                                    GetStatus = true;
                                } else if (((Screen==ADD_RECIPE) || (Screen==DELETE_RECIPE)) && (GetStatus)) {
                                    GetStatus = false;
                                    sendRecipe();
                                    // After a recipe change, the immortal mode is read back.
                                    Screen = GET_IMMORTAL;
                                    GetStatus = true;
                                } else if (((Screen==ADD_TIMER) || (Screen==DELETE_TIMER)) && (GetStatus)) {
                                    GetStatus = false;
                                    sendRecipeTimer();
                                    Screen = NONE;
                                    GetStatus = true;
                                } else if ((Screen==GET_NEXT_DEVICE) && (GetStatus)) {
                                    GetStatus = false;
                                    getRicochetLearn();
                                    Screen = NONE;
                                    GetStatus = true;
                                } else if ((Screen==LEARN_DEVICE) && (GetStatus)) {
                                    GetStatus = false;
                                    learnRicochetDevice();
                                    Screen = NONE;
                                    GetStatus = true;
                                } else if (((Screen==KEYPAD) || (Screen==QUICK_KEYPAD)) && (GetStatus)) {
                                    GetStatus = false;
                                    getLCDStatus();
                                    GetStatus = true;
                                } else if ((Screen==REMOTE) && (GetStatus)) {
                                    GetStatus = false;
                                    getLCDStatus();
                                    GetStatus = true;
                                } else if ((Screen==PANEL) && (GetStatus)) {
                                    GetStatus = false;
                                    getPanelStatus();
                                    GetStatus = true;
                                } else if ((Screen==LOG) && (GetStatus) && (EventLogReceived==false)) {
                                    GetStatus = false;
                                    LogPointerFailed = 0;
                                    getLogStatus();
                                    GetStatus = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("Exception", e.toString());
                        }

                        Heartbeat++;
                        sleep(keypressUpdate);
                    }

                } catch (InterruptedException iex) {
                    iex.printStackTrace();
                    Log.i("Exception", iex.toString());
                }

            }
        };

        thread.start();
    }

    /**
     * Queues a key command only while connected and logged in, or while disconnecting. At any
     * other time the command is dropped without notice.
     */
    public String writeKeyCommand (byte[] KEY, int ProtocolType) {
        if (((Connected)&&(LoggedIn))
                ||(Disconnecting))
        {
            Command	command = new Command();
            command.text = KEY;
            commandlist.add(command);

            Protocol type = new Protocol();
            type.text = ProtocolType;
            commandType.add(type);
        }
        // Returns the KEY field. The KEY parameter has the same name and shadows it, so the bytes
        // passed in are never returned.
        return this.KEY;
    }

    public void updateProgress() {
        // Each call moves one step from remaining to done, so PROGRESSCOUNT + PROGRESSMAX stays
        // constant.
        PROGRESSCOUNT ++;
        PROGRESSMAX --;
        String stage = String.valueOf(SYNCSTAGE);
        if (connectionInterface!=null) Feedback.feedbackChanged(stage);
    }

    public void updateStage() {
        STAGE ++;
        String stage = String.valueOf(SYNCSTAGE);
        if (connectionInterface!=null) Feedback.feedbackChanged(stage);
    }

    /**
     * Clears the syncing flag. It disconnects from the panel only during a SYNC0 sync and only
     * when the MQTT client exists and is connected.
     */
    public void syncFailed() {
        if (connectionInterface!=null) Feedback.feedbackChanged("SYNC_FAILED");
        SyncingData = 0;
        if ((Screen==SYNC0) && (mqttHelper!=null) && (MqttHelper.mqttAndroidClient!=null) && (MqttHelper.mqttAndroidClient.isConnected())) DisconnectFromPanel();
    }

    /**
     * Static, so a single listener receives feedback from every Connections instance.
     */
    public static FeedbackInterface Feedback = null;
    public PanelInterface owner = null;
    int SYNCSTAGE;
    public static int STAGE;
    public boolean EventLogReceived;
    public int GetSmartcomStatus;
    public long SendWintexLogin, SendWintexMemory;
    public boolean RequestingAccess;
    public long Heartbeat;
    int SimpleHeartbeat;
    int SyncingData;
}
