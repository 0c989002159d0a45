package com.valdatia.Valdatia_app.Controllers;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;
import com.valdatia.Valdatia_app.Interfaces.PanelInterface;
import com.valdatia.Valdatia_rkp.R;
import java.io.ByteArrayOutputStream;

/**
 * Holds the state of one panel link. It runs the two heartbeat timers, the UDL login exchange and
 * panel identification, and publishes results in public flags and Globals.
 */
public class Connections extends Thread implements Runnable  {


    void startSimpleTimer(int Interval, int WaitTime){
        SimpleHeartbeat = 0;

        runnableSimple = new Runnable(){
            public void run() {
                // Reposts before sending, so the next tick is already queued when sending starts.
                // It posts whatever runnableSimple holds at that moment, so an older pending
                // runnable will schedule a newer one if startSimpleTimer is called again.
                handlerSimple.postDelayed(runnableSimple, Interval);

                sendSimpleHeartbeat();

            }
        };

        handlerSimple.postDelayed(runnableSimple, WaitTime);
    }

    public void sendSimpleHeartbeat()
    {
        int MaxCount = 20;
        // PANELVERSION is assigned from PanelSWVersion in setPanelType, so the 5-tick cadence
        // follows the last identified panel.
        if ((Globals.ConnectedPanelRange == Globals.prPremierInt) && (Globals.PANELVERSION >= 1610L)) {
            MaxCount = 5;
        }

        // The counter is tested before it is incremented. Starting from 0, the first 'V' goes out
        // on the 21st tick and then every 20 ticks; with the Premier rule it goes out on the 6th
        // tick and then every 5. With Interval 1000 ms, 20 ticks is about 20 s.
        if (SimpleHeartbeat >= MaxCount) {
            SimpleHeartbeat = 0;

            // Switches the global protocol mode before the write. sendUDLPassword, getPanelType,
            // checkLoginIsValid and checkPanelTypeIsValid all branch on this flag, so whichever
            // heartbeat fired last decides their framing.
            Globals.UseWintexProtocol = 0;

            byte[] outData = new byte[1];
            outData[0] = (byte) 'V';
            writeKeyCommand(outData, 0);
        }

        SimpleHeartbeat++;
    }

    void startWintexTimer(int Interval, int WaitTime){
        WintexHeartbeat = 0;

        runnableWintex = new Runnable(){
            public void run() {
                handlerWintex.postDelayed(runnableWintex, Interval);
                sendWintexHeartbeat();
            }
        };

        handlerWintex.postDelayed(runnableWintex, WaitTime);
    }

    public void sendWintexHeartbeat()
    {
        int MaxCount = 10;
        if (Globals.USINGMQTT.equals("1")) {
            MaxCount = 50;
        }

        if (WintexHeartbeat >= MaxCount) {
            // Same counting as the simple heartbeat: the first 'Z' goes out on the 11th tick (51st
            // with MQTT), then every 10 or 50 ticks. The global mode is forced to Wintex before
            // the frame is built.
            WintexHeartbeat = 0;

            //always Wintex
            Globals.UseWintexProtocol = 1;

            byte[] outData = new byte[0];
            outData = wintexSumData(outData, 'Z');
            writeKeyCommand(outData, 1);
        }

        WintexHeartbeat++;
    }






    long SimpleLoggedIn;
    /**
     * Static, so Wintex login state is shared by every instance, unlike SimpleLoggedIn.
     */
    public static long WintexLoggedIn;

    public boolean LoggingIn;
    public boolean LoggedIn;
    public boolean LogInFailed;
    public boolean Connected;

    byte[] UseUDL;
    private Runnable runnableSimple = null;
    /**
     * Handler() with no Looper binds to the Looper of the constructing thread, so this object must
     * be created on a thread that has one. Both heartbeats then run on that thread, one at a time.
     */
    private Handler handlerSimple = new Handler();
    private Runnable runnableWintex = null;
    private Handler handlerWintex = new Handler();
    int SimpleHeartbeat;
    int WintexHeartbeat;

    public boolean GettingPanelType;

    public String buffer;
    public String StoredPanelType;
    public  int messageLength;
    public int NumberOfSystemOutputs;
    public int SizeOfEventLog;

    int RecievedDataLength;
    public Context Context;

    boolean UseAES;

    //SDK Process Variables
    public PanelInterface owner = null;

    /**
     * Uses a non-empty UDLPASSWORD. Otherwise it Base64-decodes PROTECTEDUDL and also stores the
     * result in Globals.DecryptedUDLPassword. Both conversions use the platform default charset.
     * Must run before sendUDLPassword reads UseUDL.
     */
    public void setUDLPassword() {
        if(Globals.UDLPASSWORD != null && !Globals.UDLPASSWORD.equals("")){
            UseUDL = Globals.UDLPASSWORD.getBytes();
        } else{
            Globals.DecryptedUDLPassword = new String(Base64.decode(Globals.PROTECTEDUDL, Base64.DEFAULT));
            UseUDL = Globals.DecryptedUDLPassword.getBytes();
        }
    }

    private void sendUDLPassword(byte[] UDLPassword) {
        // An array's toString gives its type and identity hash, so no password bytes reach the
        // log.
        Log.w("Connections", "Send UDL Password: " + UDLPassword.toString());

        try {
            if (Globals.UseWintexProtocol == 1){
                byte[] outData = new byte[0];
                // Wintex login reuses the 'Z' command with the password as payload.
                outData = wintexSumData(UDLPassword, 'Z');
                byte[] FDATA = setMessage(outData);
                sendData(FDATA);

            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // 87 is ASCII 'W'. The simple-protocol login is 'W' followed directly by the
                // password bytes.
                baos.write(87);
                baos.write(UDLPassword);

                byte outData[] = baos.toByteArray();
                byte[] FDATA = setMessage(outData);

                sendData(FDATA);
            }

        } catch (Exception e) {
            // Failures are only logged; callers see them only through the reply read afterwards.
            e.printStackTrace();
            Log.i("Exception", e.toString());
        }
    }

    public void checkLoginIsValid(){

        // The body runs only for i = 0, so the continue at 183 ends the method just as the break
        // at 225 does. After a failed Wintex check the password is resent and a reply read, but
        // that reply is not examined here.
        for (int i = 0; i < 1; i++) {
            try {

                Log.w("Connections", "Checking UDL Password: ");
                // When not connected, nothing changes and the flags keep their previous values.
                if (Connected) {
                    if (Globals.UseWintexProtocol == 1){
                        // Passes only when characters 1 to 3 of the reply are "ZPr" or "ZEl". A
                        // reply shorter than 4 characters, or a null buffer, throws and is caught
                        // below, leaving every login flag unchanged.
                        if ((buffer.charAt(1) == 'Z') && (((buffer.charAt(2) == 'P') && (buffer.charAt(3) == 'r')) || ((buffer.charAt(2) == 'E') && (buffer.charAt(3) == 'l')))) {
                            if (Globals.USINGMQTT.equals("1")) {SimpleLoggedIn = 1;}
                            WintexLoggedIn = 1;
                            LogInFailed = false;
                            LoggedIn = true;
                            LoggingIn = false;
                        } else
                        {
                            Log.w("Connections", "Logging In: UNKNOWN");
                            LoggedIn = false;
                            LoggingIn = true;
                            Thread.sleep(100);

                            sendUDLPassword(UseUDL);
                            checkForData();

                            continue;
                        }
                    } else {
                        // A reply containing "OK" anywhere counts as success and is checked before
                        // "ERROR".
                        if (buffer.contains("OK")) {
                            Log.w("Connections", "Logging In: OK");
                            SimpleLoggedIn = 1;
                            LogInFailed = false;
                            LoggedIn = true;
                            LoggingIn = false;
                        } else if (buffer.contains("ERROR")) {
                            Log.w("Connections", "Logging In: ERROR");
                            // A short ERROR reply (under 10 bytes) while AES is on is handled by
                            // clearing both AES flags globally, telling the owner, and resending
                            // the password.
                            if (Globals.USEAES && RecievedDataLength<10){
                                Globals.USEAES = false;
                                Globals.USEAESWINTEX = false;
                                if (owner != null)
                                    owner.postMessage(Globals.DataNotEncrypted + "\n" + Globals.CheckPanelSettings);
                                sendUDLPassword(UseUDL);
                                checkForData();
                                // The recursion goes only one level deep: USEAES is now false, so
                                // a second ERROR reply takes the failure branch instead of coming
                                // back here.
                                checkLoginIsValid();
                            } else {
                                LogInFailed = true;
                                LoggedIn = false;
                                LoggingIn = false;
                                // Needs the Context field. If it is null, the exception is caught
                                // below after LogInFailed is already set, and no toast is shown.
                                String M = Context.getString(R.string.Please_ensure_your_UDL_password_is_correct);
                                Globals.showToast(Globals.ApplicationContext, M, Toast.LENGTH_SHORT);
                            }
                        } else {
                            String M = "There appears to be a problem as the panel is not responding.  If you are using encryption, please try again shortly.";
                            Globals.showToast(Globals.ApplicationContext, M, Toast.LENGTH_SHORT);
                            // Neither OK nor ERROR: login state is cleared and LoggingIn dropped,
                            // so no retry is pending.
                            SimpleLoggedIn = 0;
                            UseAES = false;

                            Log.w("Connections", "Logging In: UNKNOWN");
                            LoggedIn = false;
                            LoggingIn = false;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("Exception", e.toString());
            }
            break;
        }
    }

    private void getPanelType() {
        ByteArrayOutputStream baos = null;

        try {
            baos = new ByteArrayOutputStream();

            // The panel-type query exists only in the simple protocol; in Wintex mode nothing is
            // sent.
            if (Globals.UseWintexProtocol != 1){
                byte[] outData = new byte[1];
                outData[0] = (byte) 'I';
                byte[] FDATA = setMessage(outData);
                sendData(FDATA);
                checkForData();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Exception", e.toString());
        }
    }
    public void checkPanelTypeIsValid(){

        try {
            // Up to 5 attempts. Each sends 'I', reads, sleeps 250 ms and reads again, so the
            // caller can block for over a second. A messageLength of 32 or 16 ends the loop. In
            // Wintex mode the loop sends nothing, and GettingPanelType keeps its value whenever no
            // attempt succeeds.
            for (int i = 0; i < 5; i++) {
                if (Connected) {
                    if (Globals.UseWintexProtocol != 1) {
                        if (messageLength != 32) {
                            if (messageLength != 16) {
                                getPanelType();
                                Thread.sleep(250);
                                checkForData();
                            } else
                            {
                                GettingPanelType = false;
                                break;
                            }
                        } else
                        {
                            GettingPanelType = false;
                            break;
                        }
                    }
                } else {
                    break;
                }
            }

        }  catch (Exception e) {
            e.printStackTrace();
            Log.i("Exception", e.toString());
        }
    }

    private void setPanelType() {

        try {
            StoredPanelType = buffer;
            // Order matters. "Premier" must be tested before "Prem", which it contains. Inside
            // each range, the "412", "816" and "832" tests match anywhere in the reply, so they
            // take priority over the later model names.
            if (buffer.contains("Premier")) {
                if (buffer.contains("412")) {
                    Globals.ConnectedPanelRange = Globals.prPremierInt;
                    Globals.ConnectedPanelType = Globals.pt412;
                    SizeOfEventLog = 500;
                    Globals.NumberOfZones = 16;
                    Globals.NumberOfAreas = 2;
                    NumberOfSystemOutputs = 32;
                    Globals.NumberOfPCOutputs = 2;
                    Globals.NumberOfX10Outputs = 0;
                    Globals.ByteLength = 1;
                } else if (buffer.contains("816")) {
                    Globals.ConnectedPanelRange = Globals.prPremierInt;
                    Globals.ConnectedPanelType = Globals.pt816;
                    SizeOfEventLog = 500;
                    Globals.NumberOfZones = 16;
                    Globals.NumberOfAreas = 4;
                    NumberOfSystemOutputs = 32;
                    Globals.NumberOfPCOutputs = 2;
                    Globals.NumberOfX10Outputs = 0;
                    Globals.ByteLength = 1;
                } else if (buffer.contains("832")) {
                    Globals.ConnectedPanelRange = Globals.prPremierInt;
                    Globals.ConnectedPanelType = Globals.pt832;
                    SizeOfEventLog = 750;
                    Globals.NumberOfZones = 32;
                    Globals.NumberOfAreas = 4;
                    NumberOfSystemOutputs = 32;
                    Globals.NumberOfPCOutputs = 2;
                    Globals.NumberOfX10Outputs = 0;
                    Globals.ByteLength = 1;
                } else if (buffer.contains("Premier 24")) {
                    Globals.ConnectedPanelRange = Globals.prPremier;
                    Globals.ConnectedPanelType = Globals.pt24;
                    SizeOfEventLog = 500;
                    Globals.NumberOfZones = 24;
                    Globals.NumberOfAreas = 1;
                    NumberOfSystemOutputs = 32;
                    Globals.NumberOfPCOutputs = 1;
                    Globals.NumberOfX10Outputs = 0;
                    Globals.ByteLength = 2;
                } else if (buffer.contains("Premier 48")) {
                    Globals.ConnectedPanelRange = Globals.prPremier;
                    Globals.ConnectedPanelType = Globals.pt48;
                    SizeOfEventLog = 500;
                    Globals.NumberOfZones = 48;
                    Globals.NumberOfAreas = 4;
                    Globals.ByteLength = 2;
                    NumberOfSystemOutputs = 32;
                    Globals.NumberOfPCOutputs = 4;
                    Globals.NumberOfX10Outputs = 8;
                } else if (buffer.contains("Premier 88")) {
                    Globals.ConnectedPanelRange = Globals.prPremier;
                    Globals.ConnectedPanelType = Globals.pt88;
                    SizeOfEventLog = 1000;
                    Globals.NumberOfZones = 88;
                    Globals.NumberOfAreas = 8;
                    Globals.ByteLength = 2;
                    NumberOfSystemOutputs = 32;
                    Globals.NumberOfPCOutputs = 8;
                    Globals.NumberOfX10Outputs = 8;
                } else if (buffer.contains("Premier 168")) {
                    Globals.ConnectedPanelRange = Globals.prPremier;
                    Globals.ConnectedPanelType = Globals.pt168;
                    SizeOfEventLog = 1000;
                    Globals.NumberOfZones = 168;
                    Globals.NumberOfAreas = 16;
                    Globals.ByteLength = 2;
                    NumberOfSystemOutputs = 32;
                    Globals.NumberOfPCOutputs = 8;
                    Globals.NumberOfX10Outputs = 8;
                } else if (buffer.contains("Premier 640")) {
                    Globals.ConnectedPanelRange = Globals.prPremier;
                    Globals.ConnectedPanelType = Globals.pt640;
                    SizeOfEventLog = 1000;
                    Globals.NumberOfZones = 640;
                    Globals.NumberOfAreas = 64;
                    Globals.ByteLength = 9;
                    NumberOfSystemOutputs = 32;
                    Globals.NumberOfPCOutputs = 8;
                    Globals.NumberOfX10Outputs = 8;
                } else {
                    Globals.ConnectedPanelRange = Globals.prPremierInt;
                    Globals.ConnectedPanelType = Globals.pt816;
                    SizeOfEventLog = 500;
                    Globals.NumberOfZones = 16;
                    Globals.NumberOfAreas = 4;
                    NumberOfSystemOutputs = 32;
                    Globals.NumberOfPCOutputs = 2;
                    Globals.NumberOfX10Outputs = 0;
                    Globals.ByteLength = 1;
                }
            } else if (buffer.contains("Prem")){
                if (buffer.contains("412")) {
                    Globals.ConnectedPanelRange = Globals.prPremInt;
                    Globals.ConnectedPanelType = Globals.pt412;
                    SizeOfEventLog = 500;
                    Globals.NumberOfZones = 16;
                    Globals.NumberOfAreas = 2;
                    NumberOfSystemOutputs = 32;
                    Globals.NumberOfPCOutputs = 2;
                    Globals.NumberOfX10Outputs = 0;
                    Globals.ByteLength = 1;
                } else if (buffer.contains("816")) {
                    Globals.ConnectedPanelRange = Globals.prPremInt;
                    Globals.ConnectedPanelType = Globals.pt816;
                    SizeOfEventLog = 500;
                    Globals.NumberOfZones = 16;
                    Globals.NumberOfAreas = 4;
                    NumberOfSystemOutputs = 32;
                    Globals.NumberOfPCOutputs = 2;
                    Globals.NumberOfX10Outputs = 0;
                    Globals.ByteLength = 1;
                } else if (buffer.contains("832")) {
                    Globals.ConnectedPanelRange = Globals.prPremInt;
                    Globals.ConnectedPanelType = Globals.pt832;
                    SizeOfEventLog = 750;
                    Globals.NumberOfZones = 32;
                    Globals.NumberOfAreas = 4;
                    NumberOfSystemOutputs = 32;
                    Globals.NumberOfPCOutputs = 2;
                    Globals.NumberOfX10Outputs = 0;
                    Globals.ByteLength = 1;
                } else {
                    Globals.ConnectedPanelRange = Globals.prPremInt;
                    Globals.ConnectedPanelType = Globals.pt816;
                    SizeOfEventLog = 500;
                    Globals.NumberOfZones = 16;
                    Globals.NumberOfAreas = 4;
                    NumberOfSystemOutputs = 32;
                    Globals.NumberOfPCOutputs = 2;
                    Globals.NumberOfX10Outputs = 0;
                    Globals.ByteLength = 1;
                }
            } else if (buffer.contains("Elite")) {
                // Only the Elite branches set PANELTYPE, NumberOfUsers, NumberOfRicochetDevices
                // and NumberOfKeypads; other ranges leave them as they were.
                if (buffer.contains("Elite 12")) {
                    Globals.ConnectedPanelRange = Globals.prElite;
                    Globals.ConnectedPanelType = Globals.ptE12;
                    SizeOfEventLog = 250;
                    Globals.NumberOfZones = 16;
                    Globals.NumberOfAreas = 2;
                    Globals.ByteLength = 2;
                    NumberOfSystemOutputs = 32;
                    Globals.NumberOfPCOutputs = 4;
                    Globals.NumberOfX10Outputs = 8;
                    Globals.PANELTYPE = "Elite 12";
                    Globals.NumberOfUsers = 8;
                    Globals.NumberOfRicochetDevices = 8;
                    Globals.NumberOfKeypads = 2;
                } else if (buffer.contains("Elite 24")) {
                    Globals.ConnectedPanelRange = Globals.prElite;
                    Globals.ConnectedPanelType = Globals.ptE24;
                    SizeOfEventLog = 500;
                    Globals.NumberOfZones = 24;
                    Globals.NumberOfAreas = 2;
                    Globals.ByteLength = 2;
                    NumberOfSystemOutputs = 32;
                    Globals.NumberOfPCOutputs = 4;
                    Globals.NumberOfX10Outputs = 8;
                    Globals.PANELTYPE = "Elite 24";
                    Globals.NumberOfUsers = 25;
                    Globals.NumberOfRicochetDevices = 16;
                    Globals.NumberOfKeypads = 4;
                } else if (buffer.contains("Elite 48")) {
                    Globals.ConnectedPanelRange = Globals.prElite;
                    Globals.ConnectedPanelType = Globals.ptE48;
                    SizeOfEventLog = 500;
                    Globals.NumberOfZones = 48;
                    Globals.NumberOfAreas = 4;
                    Globals.ByteLength = 2;
                    NumberOfSystemOutputs = 32;
                    Globals.NumberOfPCOutputs = 4;
                    Globals.NumberOfX10Outputs = 8;
                    Globals.PANELTYPE = "Elite 48";
                    Globals.NumberOfUsers = 50;
                    Globals.NumberOfRicochetDevices = 32;
                    Globals.NumberOfKeypads = 4;
                } else if (buffer.contains("Elite 88")) {
                    Globals.ConnectedPanelRange = Globals.prElite;
                    Globals.ConnectedPanelType = Globals.ptE88;
                    SizeOfEventLog = 1000;
                    Globals.NumberOfZones = 88;
                    Globals.NumberOfAreas = 8;
                    Globals.ByteLength = 2;
                    NumberOfSystemOutputs = 32;
                    Globals.NumberOfPCOutputs = 8;
                    Globals.NumberOfX10Outputs = 8;
                    Globals.PANELTYPE = "Elite 88";
                    Globals.NumberOfUsers = 100;
                    Globals.NumberOfRicochetDevices = 64;
                    Globals.NumberOfKeypads = 8;
                } else if (buffer.contains("Elite 168")) {
                    Globals.ConnectedPanelRange = Globals.prElite;
                    Globals.ConnectedPanelType = Globals.ptE168;
                    SizeOfEventLog = 2000;
                    Globals.NumberOfZones = 168;
                    Globals.NumberOfAreas = 16;
                    Globals.ByteLength = 2;
                    NumberOfSystemOutputs = 32;
                    Globals.NumberOfPCOutputs = 8;
                    Globals.NumberOfX10Outputs = 8;
                    Globals.PANELTYPE = "Elite 168";
                    Globals.NumberOfUsers = 200;
                    Globals.NumberOfRicochetDevices = 128;
                    Globals.NumberOfKeypads = 16;
                } else if (buffer.contains("Elite 640")) {
                    Globals.ConnectedPanelRange = Globals.prElite;
                    Globals.ConnectedPanelType = Globals.ptE640;
                    SizeOfEventLog = 5000;
                    Globals.NumberOfZones = 640;
                    Globals.NumberOfAreas = 64;
                    Globals.ByteLength = 9;
                    NumberOfSystemOutputs = 32;
                    Globals.NumberOfPCOutputs = 8;
                    Globals.NumberOfX10Outputs = 8;
                    Globals.PANELTYPE = "Elite 640";
                    Globals.NumberOfUsers = 1000;
                    Globals.NumberOfRicochetDevices = 512;
                    Globals.NumberOfKeypads = 64;
                } else if (buffer.contains("Elite 64")) {
                    Globals.ConnectedPanelRange = Globals.prElite;
                    Globals.ConnectedPanelType = Globals.ptE64;
                    SizeOfEventLog = 500;
                    Globals.NumberOfZones = 80;
                    Globals.NumberOfAreas = 4;
                    Globals.ByteLength = 2;
                    NumberOfSystemOutputs = 32;
                    Globals.NumberOfPCOutputs = 4;
                    Globals.NumberOfX10Outputs = 8;
                    Globals.PANELTYPE = "Elite 64";
                    Globals.NumberOfUsers = 50;
                    Globals.NumberOfRicochetDevices = 64;
                    Globals.NumberOfKeypads = 4;
                } else {
                    Globals.ConnectedPanelRange = Globals.prElite;
                    Globals.ConnectedPanelType = Globals.ptE48;
                    SizeOfEventLog = 500;
                    Globals.NumberOfZones = 48;
                    Globals.NumberOfAreas = 4;
                    Globals.ByteLength = 2;
                    NumberOfSystemOutputs = 32;
                    Globals.NumberOfPCOutputs = 4;
                    Globals.NumberOfX10Outputs = 8;
                    Globals.PANELTYPE = "Elite 48";
                    Globals.NumberOfUsers = 50;
                    Globals.NumberOfRicochetDevices = 32;
                    Globals.NumberOfKeypads = 4;
                }
            }

            // If the reply contains none of "Premier", "Prem" or "Elite", nothing above is
            // assigned, yet these steps still run and GotPanelType becomes true with the previous
            // panel's values. An exception above skips all of them.
            setPanel();
            // setPanel runs first, so its Elite 300–399 check reads PanelSWVersion as it stood
            // before setPanelVersion.
            setPanelVersion();
            Globals.GotPanelType = true;
            Globals.PANELRANGE = Integer.toString(Globals.ConnectedPanelRange);
            Globals.PANELVERSION = Globals.PanelSWVersion;
            Globals.siteDict.writeSite(Globals.SITE);
            Globals.siteDict.updateSite(Globals.SITE);
        }  catch (Exception e) {
            e.printStackTrace();
            Log.i("Exception", e.toString());
        }

    }

    public void setPanel() {
        try {
            if (Globals.ConnectedPanelRange == Globals.prPremierInt) {
                String R = "";
                String P = "";
                // Premier-int layout: a 7-character range name, a 3-character model, then the
                // firmware. A reply shorter than 10 characters throws and leaves Panel unchanged.
                R = StoredPanelType.substring(0, 7);
                P = StoredPanelType.substring(7, 10);
                Globals.Panel = R + " " + P;
                Globals.PanelFirmware = StoredPanelType.substring(10, StoredPanelType.length());
                Globals.USEAES = false;
                Globals.AESKEY = "";
            } else if (Globals.ConnectedPanelRange == Globals.prPremInt) {

                // This reply is rewritten as a 412. ConnectedPanelRange ends as prPremierInt
                // because the prPremInt assignment is overwritten, while the string is still split
                // with the Prem layout below.
                if (StoredPanelType.contains("Prem816V46212")) {
                    //Setup panel infomration for Premier 412 from Prem816V46212
                    StoredPanelType = "Prem412V16.12.01";
                    Globals.ConnectedPanelType = Globals.pt412;
                    Globals.ConnectedPanelRange = Globals.prPremInt;
                    Globals.ConnectedPanelRange = Globals.prPremierInt;
                    SizeOfEventLog = 500;
                    Globals.NumberOfZones = 16;
                    Globals.NumberOfAreas = 2;
                    Globals.NumberOfPCOutputs = 2;
                    Globals.NumberOfX10Outputs = 0;
                    Globals.ByteLength = 1;
                }

                String R = "";
                String P = "";
                // With the Prem layout, "Prem412V16.12.01" gives Panel "Premier 412" and
                // PanelFirmware "V16.12.01".
                R = StoredPanelType.substring(0, 4);
                P = StoredPanelType.substring(4, 7);
                Globals.Panel = R + "ier " + P;
                Globals.PanelFirmware = StoredPanelType.substring(7, StoredPanelType.length());
                // Premier and Prem panels always end identification with USEAES off and AESKEY
                // empty.
                Globals.USEAES = false;
                Globals.AESKEY = "";
            } else {

                // This branch covers Elite and any other range. A reply starting with 'Z' keeps
                // its first 16 characters as the name. With MQTT, a non-'Z' reply skips two
                // characters and takes the next 12. Too short a reply throws.
                if (StoredPanelType.charAt(0) == 'Z') {
                    Globals.Panel = StoredPanelType.substring(0, 16);
                    Globals.PanelFirmware = StoredPanelType.substring(16);
                } else {
                    //if USING_MQTT==ON
                    if (Globals.USINGMQTT.equals("1")) {
                        Globals.Panel = StoredPanelType.substring(2, 14);
                        Globals.PanelFirmware = StoredPanelType.substring(14);
                    } else {
                        Globals.Panel = StoredPanelType.substring(0, 16);
                        Globals.PanelFirmware = StoredPanelType.substring(16);
                    }
                }
            }

            if (Globals.ConnectedPanelRange == Globals.prElite) {
                // The range is inclusive. USEAESWINTEX is only cleared here, never set back.
                if ((Globals.PanelSWVersion >= 300) && (Globals.PanelSWVersion <= 399)) {
                    Globals.USEAESWINTEX = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Exception", e.toString());
        }
    }

}
