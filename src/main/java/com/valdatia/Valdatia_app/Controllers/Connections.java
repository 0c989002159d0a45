package com.valdatia.Valdatia_app.Controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zalbelor.integration.zalbelor_Enrolment;
import com.zalbelor.integration.zalbelor_UDL;
import com.valdatia.Valdatia_app.Interfaces.ConnectionInterface;
import com.valdatia.Valdatia_app.Interfaces.FeedbackInterface;
import com.valdatia.Valdatia_app.Interfaces.LCDInterface;
import com.valdatia.Valdatia_app.Interfaces.PanelInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import android.util.Base64;
import android.widget.Toast;
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory;
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory_Elite_12_V4;
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory_Elite_168_V4;
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory_Elite_24_V4;
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory_Elite_48_V4;
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory_Elite_64_V4;
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory_Elite_88_V4;
import com.valdatia.Valdatia_rkp.R;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.crypto.Cipher;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONObject;

public class Connections extends Thread implements  Runnable {

    private static Connections instance=null;

    public static LCDInterface LCDInterface=null;
    public static FeedbackInterface Feedback=null;
    public PanelInterface owner = null;
    public ConnectionInterface connectionInterface = null;

    public Context Context;

    public boolean AccessGranted;
    public boolean Alarm;
    public boolean AllFinished;
    public boolean AreaMatched;
    public boolean Connected;
    public boolean Connecting;
    public boolean ConnectionFailed;
    public boolean DataReady;
    public boolean Disconnected;
    public boolean Disconnecting;
    public boolean EventLogReceived;
    public boolean ClosingConnection;
    public boolean Exit;
    public boolean Full;
    public boolean GetStatus;
    public boolean GettingEventLog;
    public boolean GettingPanelType;
    public boolean GettingUserAreas;
    public int GetRawData;
    public int GetGlobalTimers;
    public int GetNumberOfDevices;
    public int GetZoneAreas;
    public int GetSmartcomStatus;
    public boolean LogInFailed;
    public boolean LoggedIn;
    public boolean LoggingIn;
    public boolean OP1ON;
    public boolean OP2ON;
    public boolean OP3ON;
    public boolean Part;
    public boolean ReadFinished;
    public boolean Ready;
    public boolean PanelReady;
    public boolean ResetRequired;
    public boolean SendFinished;
    public boolean UnknownHost;
    public boolean UserMatched;
    public boolean Success;
    public boolean RequestingAccess;
    public boolean MQTTDisconnected;
    public boolean SyncingClock;

    public long SendWintexLogin;
    public long SendWintexMemory;

    public static long WintexLoggedIn;


    public long Heartbeat;
    public static int HigestMode;
    public static int HigestRecipe;
    public static int HigestUser;
    public static int HigestZone;
    public static int CancelRicochetLearn;

    public int SizeOfEventLog;

    public int Screen;
    public int MinorV;
    public int MajorV;
    public double ConnectedSWVersion;
    public int NumberOfSystemOutputs;
    public int UpdateAreas;


    public String CODEREPLACED;
    public String KEY;
    public String LOGEVENT;
    String NEWLOGEVENT;
    public String buffer;
    public String LanguageSet;
    public String StoredPanelType;
    String Status;
    String ExtraDebug;


    public static byte[] BUFFEROUTPUT = new byte[256];

    byte AreaEnd;
    byte AreaStart;
    byte[] SequenceNumber;
    int SequenceNumberCounter;
    byte[] SequenceNumberTemp;

    public static byte RicochetZone;
    byte WhichAreaNumberHB;
    byte WhichAreaNumberLB;

    public static byte[] BUFFERZONES = null;
    public static byte[] BUFFERHOME = null;
    public static byte[] BUFFERDEVICES = null;
    public static byte[] TIMERBUFFER = null;
    public static byte[] RICOCHETBUFFER = null;
    public static byte[] BUFFERTEMP = new byte[256];
    public static byte[] BUFFER = null;

    Database database;



    private static class Command {
        public byte[] text = null;
    }

    private static class Protocol {
        public int text = 0;
    }

    Socket echoSocket = null;

    DataOutputStream os = null;
    DataInputStream is = null;

    ByteArrayInputStream echoMQTT = null;

    SecretKeySpec sks = null;

    private List<Command> commandlist =  new ArrayList<>();
    private List<Protocol> commandType =  new ArrayList<>();

    private Object lockobject = new Object();

    private boolean CheckingUserAreas = false;

    int CancelSync;
    public int CancelTask;
    int SessionValid;
    int SimpleHeartbeat;
    int WintexHeartbeat;
    int SyncPanel;
    int SyncingPanel;
    int SyncingData;
    int RecievedDataLength;
    int PROGRESSCOUNT;
    int PROGRESSMAX;
    int SYNCPROGRESS;
    int SYNCSTAGE;
    public static int STAGE;
    static int Timeout;
    int LogOffset;
    int ZalbelorConnected;
    int ActiveModeSent;
    int ZoneStart;
    int MQTT_Connected;
    int SendingHangup;
    public int HasBytesAvailable;
    int connectionlost;
    int CanHangUp;
    int CheckForDataFailed;

    public int ZONESTART;

    public int NONE = 0;
    public int AREA = 1;
    public int OUTPUT = 2;
    public int KEYPAD = 3;
    public int PANEL = 4;
    public int LOG = 5;
    public int ZONE = 6;
    public int REMOTE = 7;
    public int RICOCHET = 8;
    public int TEXT = 9;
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

    public int InBackground = 0;



    long LastLogEventPointer;
    long LogPointer;
    int LogPointerFailed;

    boolean UseAES;


    MqttHelper mqttHelper = null;

    public int messageLength;

    byte MESSAGE_BYTES;
    byte MESSAGE_LENGTH;
    byte MESSAGE_TYPE;

    public int INVALID_MESSAGES;

    byte[] UseUDL;


    zalbelor_Enrolment emzEnrolmentObj;
    zalbelor_UDL emzUDLobj;

    Context ctx;
    byte[] AESKey;
    byte[] ivBytes;
    IvParameterSpec IVEncrypt, IVDecrypt, IVEncryptWintex, IVDecryptWintex;

    long SimpleLoggedIn;
    long Number;
    long NumberCopy;
    long Event;

    long statusUpdate = 250;
    long keypressUpdate = 25;

    CountDownTimer Build_Timer;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
            Double.valueOf(intent.getDoubleExtra("currentSpeed", 20.0));
            Double.valueOf(intent.getDoubleExtra("latitude", 0.0));
            Double.valueOf(intent.getDoubleExtra("longitude", 0.0));
        }
    };

    Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    };

    int ConnectionTimeout = 15000;

    private Runnable runnableSimple = null;
    private Handler handlerSimple = new Handler();
    private Runnable runnableWintex = null;
    private Handler handlerWintex = new Handler();

    protected Connections() {
    }

    public static Connections getInstance() {
        if (instance == null) {
            instance = new Connections();
        }
        return instance;
    }


    public void setContext(Context context) {
        Context = context;

    }


    public void initialiseSettings(){

        ExtraDebug="";

        Globals.ARC_DATA=null;

        runnableSimple = null;
        handlerSimple = new Handler();

        runnableWintex = null;
        handlerWintex = new Handler();

        Globals.InEntry = false;
        Globals.InExit = false;
        Globals.BellSAB = false;
        Globals.PartArming = false;

        GetRawData=0;
        UserMatched = false;
        AreaMatched = false;
        AllFinished = false;
        DataReady = false;
        PanelReady = true;
        Ready = false;
        Full = false;
        Part = false;
        Exit = false;
        Alarm = false;
        OP1ON = false;
        OP2ON = false;
        OP3ON = false;
        Connecting = false;
        UnknownHost = false;
        Connected = false;
        ConnectionFailed = false;
        LoggingIn = false;
        LogInFailed = false;
        LoggedIn = false;
        GettingPanelType = false;
        GettingUserAreas = false;
        GettingEventLog = false;
        EventLogReceived = false;
        Disconnecting = false;
        ZoneStart=0;
        GetZoneAreas=1;

        ClosingConnection = false;
        AccessGranted = false;
        RequestingAccess = false;
        Disconnected = false;
        GetStatus = false;
        Heartbeat = 0;

        BUFFERHOME = new byte[256];
        BUFFERZONES = new byte[520];
        BUFFERDEVICES = new byte[256];
        TIMERBUFFER = new byte[256];

        Globals.RICOCHETRAWDATA=new ArrayList<>();

        BUFFERTEMP = new byte[256];

        Globals.BUFFERARRAY = "";
        Globals.GotPanelType = false;
        Globals.GotUserAreas = false;
        Globals.GotEventLog = false;
        Globals.SomethingChanged = false;
        Globals.VOLT1 = 13.7;
        Globals.VOLT2 = 13.7;
        Globals.VOLT3 = 0;
        Globals.VOLT4 = 0;

        Globals.Panel = Globals.Loading;
        Globals.PanelFirmware= Globals.Loading;
        Globals.SysVolts= Globals.Loading;
        Globals.BattVolts= Globals.Loading;
        Globals.SysAmps= Globals.Loading;
        Globals.BattAmps= Globals.Loading;

        Globals.EVENTLOG="";

        Globals.IPMODULE=0;

        Globals.USEAES = false;
        Globals.USEAESWINTEX = false;

        INVALID_MESSAGES = 0;

        MESSAGE_BYTES=0;
        MESSAGE_LENGTH=0;
        MESSAGE_TYPE=0;

        if (Globals.CompileOption != Globals.con) {
            Globals.USINGMQTT = "0";
        }

        commandlist =  new ArrayList<>();
        commandType =  new ArrayList<>();
        buffer="";
        int EncryptPanel = 0;

        try{

            if (Integer.valueOf(Globals.PANELRANGE) == Globals.prPremier ||
                    Integer.valueOf(Globals.PANELRANGE) == Globals.prPremierInt ||
                    Integer.valueOf(Globals.PANELRANGE) == Globals.prPremInt
                    ) {

                Globals.USEAESWINTEX = false;
                Globals.USEAES = false;
                Globals.AESKEY = "";
            }

        } catch (Exception e){

        }
        try {
            if (Globals.PANELRANGE == null || Globals.PANELRANGE.equals("") ||
                    Integer.valueOf(Globals.PANELRANGE) == Globals.prNone ||
                    Integer.valueOf(Globals.PANELRANGE) == Globals.prElite
                    ) {
                EncryptPanel = 1;
            }
        }catch (Exception e){
            EncryptPanel = 1;
        }

        if(Globals.USINGMQTT.equals("1")){
            Globals.USEAES = false;
            Globals.USEAESWINTEX = false;
        }else if((Globals.PANELVERSION ==0 || Globals.PANELVERSION >= 301) && EncryptPanel == 1) {

            if(Globals.AESKEY.length() == 32) {
                Globals.USEAES = true;
                Globals.USEAESWINTEX = true;
                AESKey = null;
                ivBytes = null;
                SequenceNumber = null;

                try {
                    byte ivByte[] = {(byte) 0x78, (byte) 0xD9, (byte) 0x70, (byte) 0xF6, (byte) 0x2C, (byte) 0x58, (byte) 0xF4, (byte) 0x85,
                            (byte) 0xE7, (byte) 0x1B, (byte) 0x2E, (byte) 0xE5, (byte) 0x0B, (byte) 0x13, (byte) 0xAF, (byte) 0x17};

                    ivBytes = ivByte;
                    IVEncrypt = new IvParameterSpec(ivBytes);
                    IVEncryptWintex = new IvParameterSpec(ivBytes);


                    setKey();

                    sks = new SecretKeySpec(AESKey, "AES");

                } catch (Exception e) {

                }


            }
        }


        closeSockets();
        ZalbelorConnected = -1;
        SendFinished = true;
        ReadFinished = true;
        HasBytesAvailable = 1;
        SendingHangup = 0;

        if(Globals.IPMODULE==1){
            statusUpdate = 1000;
            keypressUpdate = 25;
        }

        Globals.ShowDisconnectedAlert = 1;

        if(Globals.UserType == Globals.Valdatia){
            Globals.APPUNLOCKED = true;
        }else{
            Globals.APPUNLOCKED = Globals.APPUNLOCKED;
        }


    }

    // converts the hex string key into raw key bytes
    public void setKey(){

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );

        int i;
        int x=0;
        int y=2;

        for (i=0; i<(Globals.AESKEY.length()/2); i++) {
            String AESSubString = Globals.AESKEY.substring(x,y);

            Integer a = Integer.decode("0x" + AESSubString);
            int byte1 = a.byteValue();
            if(byte1 < 0)
                byte1 = byte1+256;
            outputStream.write( byte1);
            x = x+2;
            y=y+2;
        }
        AESKey = outputStream.toByteArray( );

    }

    public void openDatabase(){
        if(database==null){
            database = Database.getInstance(Context);
        }
    }

    public void runConnect(){
        openDatabase();

        Thread thread = new Thread() {

            @Override
            public void run() {
                Connecting = true;
                if (owner != null)
                    owner.connectionChanged();

                if(Globals.CompileOption == Globals.con){

                    if(Globals.USINGMQTT.equals("1")){

                    }else{

                    }

                }


                if(Globals.USINGMQTT.equals("1")){
                    MQTT_Connected = 0;
                    connectToMQTT();
                }else if (Globals.IPMODULE == 0){
                    ConnectToComIP();
                } else if(Globals.IPMODULE==1){

                    try {
                        ctx =  Globals.ApplicationContext;

                        emzEnrolmentObj = new zalbelor_Enrolment ();

                        if (emzEnrolmentObj.zalbelor_Enrolment_deviceIsEnroled(ctx)) {

                            connectZalbelor();

                        } else {

                            enrollZalbelor();

                            if (emzEnrolmentObj.zalbelor_Enrolment_deviceIsEnroled(ctx)) {

                                connectZalbelor();
                            }

                        }

                        if(ZalbelorConnected == 0){
                            Connected = true;
                            runLogIn();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        Log.i("Exception", e.toString());
                    }

                }else if(Globals.IPMODULE==2){

                }else if(Globals.IPMODULE==3){


                }
            }
        };
        thread.start();
    }

    public void connectToMQTT(){

        MQTTDisconnected = false;

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable(){
            @Override
            public void run() {
                startMqtt();
            }
        });

    }

    public void loginToMQTT(){

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable(){
            @Override
            public void run() {
                runLogIn();
            }
        });

    }

    CountDownTimer MQTT_Timer;

    public void startReconnectTimer(){

        connectionlost = 1;

        MQTT_Timer = new CountDownTimer(ConnectionTimeout, 1000) {

            public void onTick(long millisUntilFinished) {
                Log.w("Connections", "Reconnect Timer..........Seconds remaining: " + millisUntilFinished/1000);
                if(Globals.CleanSession){
                    if(mqttHelper != null){
                        if(mqttHelper.mqttAndroidClient != null){
                            if (mqttHelper.mqttAndroidClient.isConnected()) {
                                stopReconnectTimer();

                                String topic = String.format("%s/%s", Globals.MQTTNAME.toLowerCase(Locale.ENGLISH), "transparentout");
                                mqttHelper.resubscribeToTopic(topic);


                            }
                        }
                    }
                }
            }

            public void onFinish() {
                Log.w("Connections", "Reconnect Timer Finished");

                if(MQTT_Timer != null){
                    MQTT_Timer.cancel();
                    MQTT_Timer = null;

                    connectionlost = 2;
                    Connected = false;
                    ConnectionFailed = true;
                    ClosingConnection = false;

                    ConnectionLost();
                }

            }
        };

        MQTT_Timer.start();
    }

    public void stopReconnectTimer(){
        if(MQTT_Timer != null){
            connectionlost = 0;
            MQTT_Timer.cancel();
            MQTT_Timer = null;
        }
    }
    private void startMqtt() {

        INVALID_MESSAGES = 0;
        Globals.UpgradeSmartcom = 0;


        mqttHelper = new MqttHelper();

        mqttHelper.MqttHelper(Globals.ApplicationContext, 15, true, true);
        connectionlost = 0;

        if(connectionInterface != null)
            connectionInterface.connectionsChanged("CONNECTING");

        mqttHelper.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean b, String s) {

                echoMQTT = new ByteArrayInputStream(new byte[0]);
                is = new DataInputStream(echoMQTT);

                Connected = true;
                ConnectionFailed=false;
                MQTT_Connected = 1;

                Log.w("MQTT", "Connected: "+s.toString());

            }

            @Override
            public void connectionLost(Throwable cause) {

                try{
                    if (cause != null) {


                        String Error = cause.toString();

                        if(Error.contains("java.io.EOFException")){

                        }else if(Error.contains("Connection timed out")){

                        }else if(Error.contains("Software caused connection abort")){



                        }else {

                        }

                        Log.w("MQTT", "Connection Lost: "+cause.toString());
                    } else {
                        Log.w("MQTT", "Connection Lost: Unknown");

                    }
                } catch (Exception e){
                    Log.i("Exception", e.toString());
                    e.printStackTrace();
                }

                if (connectionlost == 0) {

                    startReconnectTimer();

                }

            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {

                Log.w("MQTT", "Topic: "+topic);

                String convertedMessage = message.toString();

                Log.w("MQTT", "Message: "+convertedMessage);

                if(topic.contains("response")){


                    if(convertedMessage.contains("V")&&  convertedMessage.contains(".") &&  convertedMessage.length() <= 10){
                        Globals.SMARTCOMVERSION = convertedMessage;
                        Globals.siteDict.writeSite(Globals.SITE);
                        Globals.siteDict.updateSite(Globals.SITE);

                        Log.w("MQTT", "Smartcom Version Is: "+Globals.SMARTCOMVERSION);

                        if(Build_Timer != null){
                            Build_Timer.cancel();
                            Build_Timer = null;
                        }

                        stopBuildVersion();

                    }else{

                        String pub_IO = String.format("%s/%s", Globals.MQTTNAME.toLowerCase(Locale.ENGLISH), "response");

                        byte[] empty = "".getBytes("UTF-8");
                        sendMQTTData(empty, pub_IO, true);
                    }

                }else{

                    stopReconnectTimer();

                    byte[] messageData = message.getPayload();

                    if(Globals.UseWintexProtocol == 1  && MESSAGE_LENGTH >0 && (Screen == SYNC0 || Screen == SYNC1)){

                        if(checkMessage(messageData)){
                            is = new DataInputStream(echoMQTT);
                        }

                    }else{

                        MESSAGE_BYTES=0;
                        MESSAGE_LENGTH=0;
                        MESSAGE_TYPE=0;

                        echoMQTT = new ByteArrayInputStream(messageData);
                        is = new DataInputStream(echoMQTT);

                    }

                }

            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                Log.w("MQTT", "Delivery Complete: "+token.toString());
            }
        });

    }





    /**
     * Checks an incoming MQTT payload against the expected length and type. On a match it stores
     * the payload as echoMQTT for later reads and returns true. On a mismatch it returns false and
     * counts the miss; after three misses it sets CancelSync to 1. The local messageLength is the
     * payload size; the field of the same name is left unchanged.
     */
    public boolean checkMessage(byte[] inputStream) {
        boolean result = true;
        try {
            int messageLength = inputStream.length;

            // A reply is accepted only when byte 0 equals MESSAGE_LENGTH and byte 5 equals
            // MESSAGE_TYPE. Input shorter than 6 bytes throws here, is caught below and returns
            // false without counting as an invalid message.
            if (inputStream[0] == MESSAGE_LENGTH && inputStream[5] == MESSAGE_TYPE) {
                byte[] echo = new byte[MESSAGE_LENGTH];

                // Only the first MESSAGE_LENGTH bytes are kept, so trailing bytes are dropped. A
                // negative MESSAGE_LENGTH or input shorter than it throws, and the catch below
                // returns false.
                System.arraycopy(inputStream, 0, echo, 0, MESSAGE_LENGTH);
                echoMQTT = new ByteArrayInputStream(echo);

                Log.w("CORRECT", "messageLength: " + messageLength);
                Log.w("CORRECT", "MESSAGE_LENGTH: " + MESSAGE_LENGTH);
                Log.w("CORRECT", "inputStream0: " + inputStream[0]);
                Log.w("CORRECT", "MESSAGE_TYPE: " + MESSAGE_TYPE);
                Log.w("CORRECT", "inputStream5: " + inputStream[5]);
                Log.w("CORRECT", "New Message: " + echo.toString());
                Log.w("CORRECT", "New echoMQTT: " + echoMQTT.toString());

            } else {
                // INVALID_MESSAGES counts only while it is zero or more; setting it to -1 on the
                // third mismatch stops counting, so MQTT_MULTI_USERS is reported once until
                // something resets the counter.
                if (INVALID_MESSAGES >= 0) {
                    INVALID_MESSAGES++;
                }
                Log.w("WRONG", "messageLength: " + messageLength);
                Log.w("WRONG", "MESSAGE_LENGTH: " + MESSAGE_LENGTH);
                Log.w("WRONG", "inputStream0: " + inputStream[0]);
                Log.w("WRONG", "MESSAGE_TYPE: " + MESSAGE_TYPE);
                Log.w("WRONG", "inputStream5: " + inputStream[5]);
                Log.w("WRONG", "INVALID_MESSAGES: " + INVALID_MESSAGES);

                // Three mismatched replies in a row, counted from 0, trigger this branch;
                // CancelSync = 1 is set before listeners are told.
                if (INVALID_MESSAGES >= 3) {
                    CancelSync = 1;
                    INVALID_MESSAGES = -1;
                    if (connectionInterface != null) {
                        connectionInterface.connectionsChanged("MQTT_MULTI_USERS");
                    }
                }
                result = false;
            }


        } catch (Exception e) {
            Log.w("Exception", e.toString());
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Publishes only when a helper, its client and a live connection all exist. Otherwise the data
     * is dropped with a log line and no error reaches the caller.
     */
    public void sendMQTTData(byte[] data, final String topic, boolean retained) {
        if (mqttHelper != null) {
            if (mqttHelper.mqttAndroidClient != null) {
                if (mqttHelper.mqttAndroidClient.isConnected()) {
                    try {
                        // The stream read by the login steps is re-pointed at the buffer
                        // checkMessage last stored, before the request goes out.
                        Log.w("MQTT", String.format("Sending MQTT Data on " + topic + " Data: %s", data.toString()));
                        is = new DataInputStream(echoMQTT);


                        // QoS 2 asks the broker for exactly-once delivery. The retained flag is
                        // passed through unchanged.
                        mqttHelper.mqttAndroidClient.publish(topic, data, 2, retained);

                    } catch (MqttException e) {
                        Log.i("Exception", e.toString());
                        e.printStackTrace();
                    }
                } else {
                    Log.w("MQTT", String.format("Not Sending MQTT Data!"));
                }
            } else {
                Log.w("MQTT", String.format("Not Sending MQTT Data!"));
            }
        } else {
            Log.w("MQTT", String.format("Not Sending MQTT Data!"));
        }
    }

    public void disconnectMQTT() {
        try {
            if (mqttHelper != null) {
                // Locale.ENGLISH keeps the lowercase topic name the same whatever the device
                // language is; for example, Turkish rules change the letter I.
                String transparentOut = String.format("%s/%s", Globals.MQTTNAME.toLowerCase(Locale.ENGLISH), "transparentout");
                mqttHelper.unSubscribe(transparentOut);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Cleanup runs only when unsubscribing throws. After a normal unsubscribe the helper
            // and buffers stay set.
            MQTTDisconnected();
        }
    }

    /**
     * Drops the MQTT helper and closes the reply buffers. Closing a ByteArrayInputStream has no
     * effect, so this mainly clears the references.
     */
    public void MQTTDisconnected() {
        try {
            if (mqttHelper != null) {
                mqttHelper = null;
            }
        } catch (Exception e) {
            Log.i("Exception", e.toString());
            e.printStackTrace();
        }
        try {
            if (echoMQTT != null) {
                echoMQTT.close();
                echoMQTT = null;
            }
            if (is != null) {
                is.close();
                is = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void ConnectToComIP() {
        try {
            String HOST = Globals.HOSTIP;

            if ((Globals.HOSTIPINTERNAL.length() > 0) && !(Globals.HOSTIPINTERNAL.equals("0.0.0.0")) && Globals.CompileOption == Globals.con) {
                HOST = Globals.HOSTIPINTERNAL;
            }

            // A non-numeric HOSTPORT throws NumberFormatException, which neither catch below
            // handles.
            int PORT = Integer.valueOf(Globals.HOSTPORT);

            final String ADDRESS = HOST + ":" + PORT;

            Log.w("Connections", "Connect to Panel: " + ADDRESS);


            echoSocket = new Socket();
            // Blocks for up to 10000 ms. Android does not allow socket connects on the main
            // thread, so this must run on a background thread.
            echoSocket.connect(new InetSocketAddress(HOST, PORT), 10000);


            if (echoSocket.isConnected()) {

                // The login thread first sleeps 500 ms. That gives the lines below time to set
                // Connected and send CONNECTING before LOGGING_IN is sent.
                runLogInComIP();

                Log.w("Connections", "Connect to Panel: Connected");
                Connected = true;
                ConnectionFailed = false;
                if (connectionInterface != null) {
                    connectionInterface.connectionsChanged("CONNECTING");
                }
            } else {
                Log.w("Connections", "Connect to Panel: Not Connected");
                Connected = false;
                ConnectionFailed = true;
                if (connectionInterface != null) {
                    connectionInterface.connectionsChanged("NO SOCKET");
                }
                ClosePanelConnection(1);
            }

        } catch (UnknownHostException e) {
            Log.w("Exception", e.toString());
            UnknownHost = true;
            Connecting = false;
            Connected = false;

            ClosePanelConnection(1);
        } catch (IOException e) {
            Log.w("Exception", e.toString());
            ConnectionFailed = true;
            Connecting = false;
            Connected = false;

            ClosePanelConnection(1);
        }
    }


    /**
     * Runs the login sequence on a new thread after a direct socket connect. It tries the Simple
     * protocol, then reads the panel type and user areas. It reaches Ready only when every step
     * clears its flag.
     */
    public void runLogInComIP() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    if (echoSocket != null) {
                        Thread.sleep(500);
                        try {
                            Log.w("Connections", "Run Login: ComIP");

                            is = new DataInputStream(echoSocket.getInputStream());
                            checkForData2();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Connecting = false;
                        setUDLPassword();

                        Log.w("Connections", "Set UDL");

                        // Both login results are cleared, so only replies to this attempt can mark
                        // the panel as logged in.
                        SimpleLoggedIn = 0;
                        WintexLoggedIn = 0;


                        LoggingIn = true;
                        if (owner != null) {
                            owner.connectionChanged();
                        }


                        Globals.UseWintexProtocol = 0;

                        if (connectionInterface != null) {
                            connectionInterface.connectionsChanged("LOGGING_IN");
                        }
                        // First try the Simple protocol
                        sendUDLPassword(UseUDL);
                        checkForData();


                        checkLoginIsValid();

                        // With AES, if the panel still uses the Simple protocol after the first
                        // check, the password is sent and checked a second time.
                        if (Globals.USEAES && Globals.UseWintexProtocol == 0) {
                            LoggingIn = true;
                            if (owner != null) {
                                owner.connectionChanged();
                            }

                            sendUDLPassword(UseUDL);
                            checkForData();

                            checkLoginIsValid();
                        }


                        if (SimpleLoggedIn == 1) {
                            Log.w("Connections", "Simple Logged In: ");

                            if (Globals.UseWintexProtocol == 1) {
                                Log.w("Connections", "Using Wintex: ");

                                GettingPanelType = true;
                                if (owner != null) {
                                    owner.connectionChanged();
                                }
                                setPanelType();

                                wintexSetPanelMemory();

                                GettingPanelType = false;
                                if (owner != null) {
                                    owner.connectionChanged();
                                }
                            } else {
                                GettingPanelType = true;
                                if (owner != null) {
                                    owner.connectionChanged();
                                }
                                if (connectionInterface != null) {
                                    connectionInterface.connectionsChanged("CHECKING_PANEL");
                                }
                                getPanelType();
                                checkPanelTypeIsValid();

                                // setPanelType runs only if GettingPanelType is false again after
                                // the check. Otherwise nothing below marks the panel Ready.
                                if (!GettingPanelType) {
                                    setPanelType();
                                }
                            }


                            if (Globals.USINGMQTT.equals("1")) {
                                if (connectionInterface != null) {
                                    connectionInterface.connectionsChanged("CHECKING_USER");
                                }
                                GettingUserAreas = true;

                                if (owner != null) {
                                    owner.connectionChanged();
                                }

                                sendUserCodeAreas();
                                checkUserAreasIsValid();

                                // GettingUserAreas must be false after the check before the panel
                                // is treated as usable. If not, only the user-code toast is shown.
                                if (!GettingUserAreas) {
                                    if (owner != null) {
                                        owner.connectionChanged();
                                    }
                                    wintexReadRamLocations();

                                    Ready = true;
                                    if (owner != null) {
                                        owner.connectionChanged();
                                    }


                                    // Area state is not fetched while on the SYNC0, SYNC1 or
                                    // QUICK_KEYPAD screens.
                                    if (Screen != SYNC0 && Screen != SYNC1 && Screen != QUICK_KEYPAD && Globals.CompileOption == Globals.con) {
                                        getActiveMode();
                                        getAreaStatus();
                                        if (Feedback != null) {
                                            Feedback.feedbackChanged("AREA");
                                        }
                                    }

                                    if (connectionInterface != null) {
                                        connectionInterface.connectionsChanged("CONNECTED");
                                    }

                                    if (Screen != SYNC0 && Screen != SYNC1 && Screen != QUICK_KEYPAD && Globals.WhichTabview == 0 && Globals.HasRicochet == 1) {
                                        int areaNumber = 0;
                                        // Raw data is always requested for area 0 here.
                                        getRicochetRawData(areaNumber);
                                        if (Feedback != null) {
                                            Feedback.feedbackChanged("RAW_DATA");
                                        }

                                        if (Globals.WhichTabview == 0) {
                                            Screen = AREA;
                                        }
                                    }

                                    // Switch back to the Simple protocol
                                    Globals.UseWintexProtocol = 0;

                                    Ready = true;
                                    if (owner != null) {
                                        owner.connectionChanged();
                                    }

                                    runStatus();
                                } else {
                                    showUserCodeToast();
                                }
                            } else {
                                // Nothing here marks the panel Ready unless the panel type check
                                // finished and the Simple protocol is in use.
                                if (!GettingPanelType && Globals.UseWintexProtocol == 0) {
                                    GettingUserAreas = true;
                                    if (owner != null) {
                                        owner.connectionChanged();
                                    }
                                    getUserAreas();

                                    GettingUserAreas = false;
                                    if (owner != null) {
                                        owner.connectionChanged();
                                    }

                                    if (Globals.SYNCCLOCK == 1) {
                                        SyncingClock = true;

                                        if (owner != null) {
                                            owner.connectionChanged();
                                        }

                                        // Short pause before the clock sync. A failed sync is only
                                        // logged and does not stop the panel from becoming Ready.
                                        Thread.sleep(250);
                                        try {
                                            syncClock();
                                        } catch (Exception e) {
                                            Log.i("Exception", e.toString());
                                        }
                                        SyncingClock = false;
                                    }

                                    Ready = true;
                                    if (owner != null) {
                                        owner.connectionChanged();
                                    }

                                    if (Feedback != null) {
                                        Feedback.feedbackChanged("PANEL_READY");
                                    }
                                    // The polling timer starts only when USINGMQTT is exactly "0".
                                    if (Globals.USINGMQTT.equals("0")) {
                                        startSimpleTimer(1000, 0);
                                    }
                                    runStatus();
                                }
                            }
                        } else {
                            if (Screen == SYNC0) {
                                SyncingData = 0;
                                // SYNC_FAILED is sent only when both a connection listener and a
                                // Feedback listener are set.
                                if (connectionInterface != null && Feedback != null) {
                                    Feedback.feedbackChanged("SYNC_FAILED");
                                }
                            }
                            String complete_T2 = Context.getString(R.string.Unable_to_Log_in);
                            // Over MQTT the message points at the SmartCom not answering rather
                            // than a general login failure.
                            if (Globals.USINGMQTT.equals("1")) {
                                complete_T2 = Context.getString(R.string.Unable_to_Log_in_No_response_from_your_SmartCom);
                            }
                            Globals.showToast(Globals.ApplicationContext, complete_T2, Toast.LENGTH_SHORT);
                            Globals.ShowDisconnectedAlert = 0;

                            ClosePanelConnection(0);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.i("Exception", e.toString());
                }
            }
        };
        thread.start();
    }

    /**
     * Login sequence shared by MQTT and direct-socket connections. It differs from runLogInComIP
     * in a few places. The protocol starts as Wintex over MQTT. Reading RAM needs WintexLoggedIn.
     * A failed user-code check disconnects.
     */
    public void runLogIn() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {

                    // Login goes ahead over MQTT, with a socket, or while ZalbelorConnected is 0.
                    if (Globals.USINGMQTT.equals("1") ||
                            (echoSocket != null) || (ZalbelorConnected == 0)
                            ) {
                        Thread.sleep(500);
                        try {
                            if (Globals.USINGMQTT.equals("1")) {
                                Log.w("Connections", "Run Login: Smartcom");
                            } else if (echoSocket != null) {
                                Log.w("Connections", "Run Login: ComIP");

                                is = new DataInputStream(echoSocket.getInputStream());
                                checkForData2();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Connecting = false;
                        setUDLPassword();

                        Log.w("Connections", "Set UDL");

                        SimpleLoggedIn = 0;
                        WintexLoggedIn = 0;


                        LoggingIn = true;
                        if (owner != null) {
                            owner.connectionChanged();
                        }

                        // Over MQTT the Wintex protocol is chosen from the start. A direct socket
                        // starts with Simple.
                        if (Globals.USINGMQTT.equals("0")) {
                            Globals.UseWintexProtocol = 0;
                        } else {
                            Globals.UseWintexProtocol = 1;
                        }

                        if (connectionInterface != null) {
                            connectionInterface.connectionsChanged("LOGGING_IN");
                        }
                        sendUDLPassword(UseUDL);
                        checkForData();

                        Log.w("Connections", "Send UDL");


                        checkLoginIsValid();

                        // Over MQTT the protocol starts at 1, so this second attempt is skipped
                        // unless the login check set it back to 0.
                        if (Globals.USEAES && Globals.UseWintexProtocol == 0) {
                            LoggingIn = true;
                            if (owner != null) {
                                owner.connectionChanged();
                            }

                            sendUDLPassword(UseUDL);
                            checkForData();

                            checkLoginIsValid();
                        }


                        if (SimpleLoggedIn == 1) {
                            Log.w("Connections", "Simple Logged In: ");

                            if (Globals.UseWintexProtocol == 1) {
                                Log.w("Connections", "Using Wintex: ");

                                GettingPanelType = true;
                                if (owner != null) {
                                    owner.connectionChanged();
                                }
                                setPanelType();

                                wintexSetPanelMemory();

                                GettingPanelType = false;
                                if (owner != null) {
                                    owner.connectionChanged();
                                }
                            } else {
                                GettingPanelType = true;
                                if (owner != null) {
                                    owner.connectionChanged();
                                }
                                if (connectionInterface != null) {
                                    connectionInterface.connectionsChanged("CHECKING_PANEL");
                                }
                                getPanelType();
                                checkPanelTypeIsValid();

                                if (!GettingPanelType) {
                                    setPanelType();
                                }
                            }


                            if (Globals.USINGMQTT.equals("1")) {
                                if (connectionInterface != null) {
                                    connectionInterface.connectionsChanged("CHECKING_USER");
                                }
                                GettingUserAreas = true;

                                if (owner != null) {
                                    owner.connectionChanged();
                                }

                                sendUserCodeAreas();
                                checkUserAreasIsValid();

                                if (!GettingUserAreas) {
                                    if (owner != null) {
                                        owner.connectionChanged();
                                    }

                                    // RAM is read only after a Wintex login. The Wintex timer is
                                    // started only on a direct connection.
                                    if (WintexLoggedIn == 1) {
                                        if (Globals.USINGMQTT.equals("0")) {
                                            startWintexTimer(1000, 0);
                                        }
                                        wintexReadRamLocations();
                                    }

                                    Ready = true;
                                    if (owner != null) {
                                        owner.connectionChanged();
                                    }


                                    if (Screen != SYNC0 && Screen != SYNC1 && Screen != QUICK_KEYPAD && Globals.CompileOption == Globals.con) {
                                        getActiveMode();
                                        getAreaStatus();
                                        if (Feedback != null) {
                                            Feedback.feedbackChanged("AREA");
                                        }
                                    }

                                    if (connectionInterface != null) {
                                        connectionInterface.connectionsChanged("CONNECTED");
                                    }

                                    // Unlike runLogInComIP, raw data is also limited to the con
                                    // build option here.
                                    if (Screen != SYNC0 && Screen != SYNC1 && Screen != QUICK_KEYPAD && Globals.WhichTabview == 0 && Globals.HasRicochet == 1 && Globals.CompileOption == Globals.con) {
                                        getRicochetRawData(0);
                                        if (Feedback != null) {
                                            Feedback.feedbackChanged("RAW_DATA");
                                        }

                                        if (Globals.WhichTabview == 0) {
                                            Screen = AREA;
                                        }
                                    }

                                    // Switch back to the Simple protocol
                                    Globals.UseWintexProtocol = 0;

                                    Ready = true;
                                    if (owner != null) {
                                        owner.connectionChanged();
                                    }

                                    runStatus();
                                } else {
                                    // A wrong user code gives a toast and a full disconnect
                                    // instead of closing the connection.
                                    Globals.ShowDisconnectedAlert = 0;

                                    String complete_T2 = Context.getString(R.string.Please_ensure_your_user_code_is_correct);
                                    Globals.showToast(Globals.ApplicationContext, complete_T2, Toast.LENGTH_SHORT);

                                    DisconnectFromPanel();
                                }
                            } else {
                                if (!GettingPanelType && Globals.UseWintexProtocol == 0) {
                                    GettingUserAreas = true;
                                    if (owner != null) {
                                        owner.connectionChanged();
                                    }
                                    getUserAreas();

                                    GettingUserAreas = false;
                                    if (owner != null) {
                                        owner.connectionChanged();
                                    }

                                    if (Globals.SYNCCLOCK == 1) {
                                        SyncingClock = true;

                                        if (owner != null) {
                                            owner.connectionChanged();
                                        }

                                        Thread.sleep(250);
                                        try {
                                            syncClock();
                                        } catch (Exception e) {
                                            Log.i("Exception", e.toString());
                                        }
                                        SyncingClock = false;
                                    }

                                    Ready = true;
                                    if (owner != null) {
                                        owner.connectionChanged();
                                    }

                                    // This path sends no PANEL_READY feedback. The timer starts
                                    // only when USINGMQTT is exactly "0".
                                    if (Globals.USINGMQTT.equals("0")) {
                                        startSimpleTimer(1000, 0);
                                    }
                                    runStatus();
                                }
                            }
                        } else {
                            if (Screen == SYNC0) {
                                SyncingData = 0;
                                if (connectionInterface != null && Feedback != null) {
                                    Feedback.feedbackChanged("SYNC_FAILED");
                                }
                            }
                            String complete_T2 = Context.getString(R.string.Unable_to_Log_in);
                            if (Globals.USINGMQTT.equals("1")) {
                                complete_T2 = Context.getString(R.string.Unable_to_Log_in_No_response_from_your_SmartCom);
                            }
                            Globals.showToast(Globals.ApplicationContext, complete_T2, Toast.LENGTH_SHORT);
                            Globals.ShowDisconnectedAlert = 0;

                            ClosePanelConnection(0);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.i("Exception", e.toString());
                }
            }
        };
        thread.start();
    }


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

            // The command is queued with protocol type 0; the status loop sets the global
            // protocol mode when it sends it.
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

            // checkUserAreasIsValid may call back into this method to retry; that retry skips the
            // nested check.
            checkForData();

            if (!CheckingUserAreas) {
                checkUserAreasIsValid();
            }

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
            CheckingUserAreas = true;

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
        } finally {
            CheckingUserAreas = false;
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
        if (Feedback!=null) Feedback.feedbackChanged(stage);
    }

    public void updateStage() {
        STAGE ++;
        String stage = String.valueOf(SYNCSTAGE);
        if (Feedback!=null) Feedback.feedbackChanged(stage);
    }

    /**
     * Clears the syncing flag. It disconnects from the panel only during a SYNC0 sync and only
     * when the MQTT client exists and is connected.
     */
    public void syncFailed() {
        if (Feedback!=null) Feedback.feedbackChanged("SYNC_FAILED");
        SyncingData = 0;
        if ((Screen==SYNC0) && (mqttHelper!=null) && (MqttHelper.mqttAndroidClient!=null) && (MqttHelper.mqttAndroidClient.isConnected())) DisconnectFromPanel();
    }


	public void getBuildVersion(){
		try {
			// Locale.ENGLISH keeps the lowercased topic the same whatever the device locale is.
			String topic = String.format("%s/%s", Globals.MQTTNAME.toLowerCase(Locale.ENGLISH), "command");
			String Command = "buildversion";
			byte[] CommandBytes = Command.getBytes("UTF-8");
			sendMQTTData(CommandBytes, topic, false);
		}catch (Exception e){Log.w("Exception",e.toString());e.printStackTrace();}

	}

	/**
	 * Listens on the response topic for up to 15 seconds, ticking once a second, then ends the
	 * build-version step.
	 */
	public void startBuildTimer(){
		String topic = String.format("%s/%s", Globals.MQTTNAME.toLowerCase(Locale.ENGLISH), "response");
		mqttHelper.subscribeToCommand(topic);
		Build_Timer = new CountDownTimer(15000, 1000) {
			public void onTick(long millisUntilFinished) {
				Log.w("Connections", "Build Timer..........Seconds remaining: " + millisUntilFinished / 1000);
			}
			public void onFinish() {
				Log.w("Connections", "Build Timer Finished");
				// If Build_Timer was already cleared, finishing does nothing, so stopBuildVersion
				// is not run a second time from here.
				if(Build_Timer != null){
					Build_Timer.cancel();
					Build_Timer = null;
					stopBuildVersion();
				}
			}
		}.start();
	}

	public void stopBuildVersion(){
		try {
			String topic = String.format("%s/%s", Globals.MQTTNAME.toLowerCase(Locale.ENGLISH), "response");
			mqttHelper.commandUnsubscribe(topic);
		}catch (Exception e){Log.w("Exception",e.toString());e.printStackTrace();}
		// During a sync this build-version step is the last one, so it also ends the sync.
		// Otherwise it only asks for status again.
		if(Screen == SYNC0 || Screen == SYNC1){
			stopPanelSync();
		}else{
			GetStatus = true;
			if(Feedback != null){
				Feedback.feedbackChanged("GET_SMARTCOM");
			}
		}
	}

	public void stopPanelSync(){
		// Setting SYNCSTAGE to the final stage makes the progress update show the sync as
		// finished.
		SYNCSTAGE = Globals.SyncStages;updateProgress();SyncingPanel = 0;
		Sessions.SendEverythingToServer.sendEverythingToServer(Globals.ApplicationContext, Globals.ADD_EVERYTHING);
		if(Feedback != null) {
			Feedback.feedbackChanged("SYNC_COMPLETE");
		}
		// SYNC0 drops the connection when done, while SYNC1 stays connected and returns to the
		// idle screen.
		if(Screen == SYNC0){
			DisconnectFromPanel();
		}else {
			Screen = NONE;GetStatus = true;
		}
	}

	public void startPanelSync() {
		INVALID_MESSAGES = 0;
		SyncingData = 1;SyncingPanel = 1;SyncPanel = 0;
		CheckForDataFailed = 0;CancelSync = 0;CancelTask = 0;SYNCSTAGE = 0;STAGE = 0;
		// Cancellation is only checked between stages, so a stage that has already started runs to
		// the end. Stage numbers with no branch, such as 9 or 11, do nothing but still advance
		// SYNCPROGRESS.
		for (int i = 0; i <= Globals.SyncStages; i++) {
			STAGE = 0;
			if(CancelSync == 1 || CancelTask == 1) {
				if (Screen == SYNC0 || Globals.ADD_NEW_PANEL == 1) {
					Ready = false;
					if (Screen == SYNC0) {
						SyncingData = 0;
						if (Feedback != null) {
							Feedback.feedbackChanged("SYNC_FAILED");
						}
					}
					if (mqttHelper != null) {
						if (mqttHelper.mqttAndroidClient != null) {
							if (mqttHelper.mqttAndroidClient.isConnected()) {
								// A cancelled sync closes the connection, a cancelled task disconnects
								if (CancelSync == 1) {
									ClosePanelConnection(0);
								} else {
									DisconnectFromPanel();
								}
							}
						}
					}
				}
				Screen = NONE;
				GetStatus = true;
				break;
			}
			// The disconnect and read-failure flags are checked before every stage, not only once
			// at the start.
			if (Disconnected || CheckForDataFailed == 1) {
				Ready = false;
				syncFailed();
			} else {
				if (i == 0) {
					try {
						SYNCSTAGE = i;updateProgress();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 1) {
					try {
						SYNCSTAGE = i;updateProgress();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 2) {
					try {
						SYNCSTAGE = i;updateProgress();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 3) {
					try {
						SYNCSTAGE = i;updateProgress();
						getUserText();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 4) {
					try {
						SYNCSTAGE = i;updateProgress();
						getUserCodes();
					} catch (Exception e) {
						syncFailed();
					}
				}  else if (i == 5) {
					try{
						SYNCSTAGE = i;updateProgress();
						getUserAreasNew();
					}catch (Exception e){syncFailed();}
				}else if (i == 6) {
					try {
						SYNCSTAGE = i;updateProgress();
						getAreaTextNew();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 7) {
					try {
						SYNCSTAGE = i;updateProgress();
						getZoneTextNew();
					} catch (Exception e) {
						syncFailed();
					}
				}else if (i == 8) {
					try {
						SYNCSTAGE = i;updateProgress();
						getRicochetDevices();
					} catch (Exception e) {syncFailed();}
				}  else if (i == 10) {
					try {
						SYNCSTAGE = i;updateProgress();
						getRecipes();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 12) {
					try {
						SYNCSTAGE = i;updateProgress();
						getRecipeEvents();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 14) {
					try {
						SYNCSTAGE = i;updateProgress();
						getRecipeGroups();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 16) {
					try {
						SYNCSTAGE = i;updateProgress();
						getRecipeOutputs();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 18) {
					try {
						SYNCSTAGE = i;updateProgress();
						getModes();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 20) {
					try {
						SYNCSTAGE = i;updateProgress();
						getModeOutputs();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 21) {
					try {
						SYNCSTAGE = i;updateProgress();
						getImmortalMode();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 22) {
					try {
						SYNCSTAGE = i;updateProgress();
						getRecipeTimers();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 23) {
					try {
						SYNCSTAGE = i;updateProgress();
						getPCControlText();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 24) {
					try {
						SYNCSTAGE = i;updateProgress();
						getPartArmText();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 25) {
					try {
						SYNCSTAGE = i;updateProgress();
						// All five ARC reads belong to one stage, so an exception in one of them
						// skips the ones after it.
						getARCData1();
						getARCData2();
						getARCData3();
						getARCData4();
						getARCData5();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 26) {
					try {
						SYNCSTAGE = i;updateProgress();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 27) {
					try {
						SYNCSTAGE = i;updateProgress();
					} catch (Exception e) {
						syncFailed();
					}
				} else if (i == 28) {
					try {
						SYNCSTAGE = i;updateProgress();
					} catch (Exception e) {
						syncFailed();
					}
					// The UDL password is only sent when MQTT is not in use, and the protocol flag
					// is switched before sending.
					if(Globals.USINGMQTT.equals("0")) {
						Globals.UseWintexProtocol = 0;
						sendUDLPassword(UseUDL);
						checkForData();
					}
				} else if (i == 30) {
					SYNCSTAGE = i;updateProgress();
					try {
						// A failure to start the build timer is ignored and does not fail the
						// sync.
						startBuildTimer();
					} catch (Exception e) {}
				} else if (i >= 31) {
					break;
				}
			}
			SYNCPROGRESS = i + 7;
		}
	}

	/**
	 * Reads user names in 100-byte blocks at 8 bytes per user, then stores them.
	 */
	public void getUserText(){
		int offset = 0,NumberUsers = Globals.NumberOfUsers,NumberBytes = 100,UserLength = 8;
		int size = NumberBytes + 6;
		// The block count rounds up. For example, 100 users need 800 bytes, which is 8 reads into
		// an 800-byte Array.
		int reading = (int) Math.ceil(NumberUsers * UserLength / (double) NumberBytes);
		int SIZE = NumberBytes * reading;
		byte[] Array = new byte[SIZE];
		if(!Disconnected && CancelTask == 0) {
			for (int i = 0; i < reading; i++) {
				if(CancelTask == 1){break;}
				Globals.UseWintexProtocol = 1;
				Log.w("Connections", "Getting Users: ");
				// The block address, USER_TEXT plus offset, is split into a high byte and a low
				// byte.
				byte A = 0x00,
						B = (byte) ((PanelMemory.USER_TEXT + offset) >> 8),
						C = (byte) (PanelMemory.USER_TEXT + offset);
				byte[] message = {A,
						B,
						C,  // lower byte
						(byte) size};
				message = wintexSumData(message, 'O');
				message = setMessage(message);
				sendData(message);
				MESSAGE_TYPE = (byte) size;
				MESSAGE_BYTES = (byte) NumberBytes;
				MESSAGE_LENGTH = (byte) 0x71;
				if (BUFFER[5] == MESSAGE_TYPE) {
				}
				if(!Disconnected){
					checkForData();
					// offset only advances when a reply holds data. After an empty reply the next
					// pass asks for the same block again, and the end of Array stays zero.
					if (messageLength > 0) {
						try {
							// The payload starts after the first 6 bytes of BUFFER, which matches
							// size = NumberBytes + 6.
							System.arraycopy(BUFFER, 6, Array, offset, NumberBytes);
							offset += NumberBytes;
							String string = new String(BUFFER, "ASCII");
							Log.w("Connections", "Get User Text: " + string);
						} catch (Exception e) {
							Log.w("Connections", "Get User Text exception: " + e.toString());
						}
					}
				}
			}
			Log.w("Connections","Got User Data: ");
			// This runs even after a cancel partway through, so the names are built from a partly
			// filled Array.
			setUserText(Array);
		}
	}

	public void setUserText(byte[] Array){
		try {
			if(database == null){
				database = Database.getInstance(Context);
			}
			if(Screen == SYNC0){
				database.cleanTable("Users","user_id");
			}
			HigestUser = 0;
			String[] Commands = new String[Globals.NumberOfUsers];
			int UserLength = 8;
			String string = new String(Array,"ASCII");
			for(int l = 0; l < Globals.NumberOfUsers; l++){
				String Code = "";
				int ValidCharacters = 0;
				// Array always holds at least NumberOfUsers * 8 bytes because the read count
				// rounds up.
				String STRING = string.substring(l*UserLength,(l*UserLength)+UserLength);
				StringBuilder CODE = new StringBuilder();
				for(int i = 0; i < 8; i++){
					// Printable characters from 0x20 to 0x7D are kept, NUL becomes a space, and
					// anything else is dropped. Only non-space printable characters count as
					// valid.
					if(STRING.charAt(i) >= 0x20 && STRING.charAt(i) <= 0x7D){
						CODE.append(STRING.charAt(i));
					}else if(STRING.charAt(i) == 0){
						CODE.append(" ");
					}
					if(STRING.charAt(i) >= 0x21 && STRING.charAt(i) <= 0x7D){
						ValidCharacters++;
					}
				}
				if(ValidCharacters > 0) {
					for(int l2 = CODE.length()-1; l2 >= 0; l2--){
						if(CODE.charAt(l2) == 0x20 || CODE.charAt(l2) == 0x00){
							CODE.replace(l2,l2+1,"");
						}else{
							break;
						}
					}
					// Runs of spaces are collapsed, longest first. Single quotes are doubled so
					// the name fits inside the SQL string literal.
					Code = CODE.toString()
							.replace("        "," ")
							.replace("       "," ")
							.replace("      "," ")
							.replace("     "," ")
							.replace("    "," ")
							.replace("   "," ")
							.replace("  "," ")
							.replace("'","''");
				}
				// Users 0 and 1 always get a name, so HigestUser is at least 2 whenever there are
				// two or more users.
				if(l == 0 && Code.length() <= 0){Code = "Engineer";}
				if(l == 1 && Code.length() <= 0){Code = "Master";}

				// HigestUser ends as one more than the index of the last user with a name.
				if(Code.length() > 0){HigestUser = (l+1);}

				Log.w("Connections", "User" + l + " Text: " + Code);
				// SYNC0 clears the table and inserts every row. Other screens update a row if it
				// exists or insert it, and the update blanks user_code.
				if(Screen == SYNC0){
					Commands[l] = String.format(Locale.ENGLISH,"INSERT INTO Users (site_id, user_number, user_name) VALUES ('%d', '%d', '%s')", 1, l, Code);
					Log.w("Command: ", Commands[l]);
					database.writeToDatabase(Commands[l]);
				}else{
					Commands[l] = String.format(Locale.ENGLISH,"SELECT user_id FROM Users WHERE user_number = '%d'", l);
					Log.w("Command: ", Commands[l]);
					int count = database.countFromDatabase(Commands[l]);
					if(count > 0){
						Commands[l] = String.format(Locale.ENGLISH,"UPDATE Users SET user_code = '', user_name = '%s' WHERE site_id = '%d' AND user_number = '%d'", Code, 1, l);
						Log.w("Command: ", Commands[l]);
						database.writeToDatabase(Commands[l]);
					}else{
						Commands[l] = String.format(Locale.ENGLISH,"INSERT INTO Users (site_id, user_number, user_name) VALUES ('%d', '%d', '%s')", 1, l, Code);
						Log.w("Command: ", Commands[l]);
						database.writeToDatabase(Commands[l]);
					}
				}
				updateStage();
			}
		}catch (Exception e){
			Log.w("Connections", "Set User Text exception: " + e.toString());
		}
	}

	public void getUserCodes(){
		int offset = 0, NumberBytes = 100,UserLength = 3;
		int size = NumberBytes + 6;
		// For example, HigestUser 34 at 3 bytes each is 102 bytes, which is 2 reads and a 200-byte
		// Array.
		int reading = (int) Math.ceil(HigestUser * UserLength / (double) NumberBytes);
		int SIZE = NumberBytes * reading;
		byte[] Array = new byte[SIZE];
		if(!Disconnected && CancelTask == 0) {
			for (int i = 0; i < reading; i++) {
				if(CancelTask == 1){break;}
				Globals.UseWintexProtocol = 1;
				Log.w("Connections", "Getting Users Codes: ");
				byte A = 0x00,
						B = (byte) ((PanelMemory.USER_CODES + offset) >> 8),
						C = (byte) (PanelMemory.USER_CODES + offset);
				byte[] message = {A,
						B,
						C,  // lower byte
						(byte) size};
				message = wintexSumData(message, 'O');
				message = setMessage(message);
				sendData(message);
				if(!Disconnected){
					MESSAGE_TYPE = (byte) size;
					MESSAGE_BYTES = (byte) NumberBytes;
					MESSAGE_LENGTH = (byte) 0x71;
					checkForData();
					if (messageLength > 0) {
						try {
							System.arraycopy(BUFFER, 6, Array, offset, NumberBytes);
							offset += NumberBytes;
							String string = new String(Array, "ASCII");
							Log.w("Connections", "Get User Codes: " + string);
						} catch (Exception e) {
							Log.w("Connections", "Get User Codes exception: " + e.toString());
						}
					}
				}
			}
			Log.w("Connections","Got User Codes: ");
			setUserCodes(Array);
		}
	}

	public void setUserCodes(byte[] Array) {
		int UserLength = 3;
		for(int l = 0; l < HigestUser; l++){
			byte[] Letters = new byte[UserLength];
			System.arraycopy(Array, l * UserLength, Letters, 0, UserLength);
			String UserHB = Integer.toHexString(Letters[0] & 0xFF);
			String UserMB = Integer.toHexString(Letters[1] & 0xFF);
			String UserLB = Integer.toHexString(Letters[2] & 0xFF);

			if (UserHB.length() == 1) {
				UserHB = String.format(Locale.ENGLISH,"0%s", UserHB);
			}

			if (UserMB.length() == 1) {
				UserMB = String.format(Locale.ENGLISH,"0%s", UserMB);
			}

			if (UserLB.length() == 1) {
				UserLB = String.format(Locale.ENGLISH,"0%s", UserLB);
			}

			// The bytes are reordered as third, first, second, and the hex digits d, e and f are
			// removed. For example, 0x12, 0x34, 0xFF gives "ff1234", which becomes "1234".
			String Code = UserLB + UserHB + UserMB;
			Code = Code.replace("d","");
			Code = Code.replace("e","");
			Code = Code.replace("f","");
			Log.w("Connections", "User" + l + " Code: " + Code);
			String type, enabled, modes, recipes, devices, push, email, remember, fingerprint, button, sound;
			type = "Standard";enabled = "0";modes = "0";recipes = "0";devices = "0";push = "0";email = "0";remember = "1";fingerprint = "0";button = "0";sound = "0";
			// Users 0 and 1 get fixed types and permission flags. All other users default to
			// Standard and disabled.
			if(l == 0){
				type = "Engineer";enabled = "1";modes = "1";recipes = "1";devices = "1";push = "0";email = "0";remember = "0";
			}else if(l == 1){
				type = "Master";enabled = "1";modes = "1";recipes = "1";devices = "1";push = "1";email = "0";remember = "1";
			}
			if(Screen == SYNC0){
				// Fingerprint is only set for the user whose code matches the stored code, and
				// that user's remember flag is cleared.
				if(Globals.USERCODE.equals(Code) && Globals.USERFINGERPRINT.equals("1")){fingerprint = "1";remember = "0";}
				String Command = String.format(Locale.ENGLISH,"UPDATE Users SET user_code = '%s', user_type = '%s', user_enabled = '%s', user_modes = '%s', user_recipes = '%s', user_devices = '%s', user_push = '%s', user_email = '%s', user_remember = '%s', user_fingerprint = '%s', user_button = '%s', user_sound = '%s' WHERE site_id = '%d' AND user_number = '%d'", Code, type, enabled, modes, recipes, devices, push, email, remember, fingerprint, button, sound, 1, l);
				Log.w("Command: ", Command);
				database.writeToDatabase(Command);
			}else {
				// Outside SYNC0 only the type and code are written, so the other per-user settings
				// are kept.
				String Command = String.format(Locale.ENGLISH,"UPDATE Users SET user_type = '%s', user_code = '%s' WHERE site_id = '%d' AND user_number = '%d'", type, Code, 1, l);
				Log.w("Command: ", Command);
				database.writeToDatabase(Command);
			}
			updateStage();
		}
	}

	public void getUserAreasNew(){
		int offset = 0, NumberBytes = 100,UserLength = 2;
		int size = NumberBytes + 6;
		int reading = (int) Math.ceil(HigestUser * UserLength / (double) NumberBytes);
		int SIZE = NumberBytes * reading;
		byte[] Array = new byte[SIZE];
		if(!Disconnected && CancelTask == 0) {
			for (int i = 0; i < reading; i++) {
				if(CancelTask == 1){break;}
				Globals.UseWintexProtocol = 1;
				Log.w("Connections", "Getting Users Areas: ");
				byte A = 0x00,
						B = (byte) ((PanelMemory.USER_AREAS + offset) >> 8),
						C = (byte) (PanelMemory.USER_AREAS + offset);
				byte[] message = {A,
						B,
						C,  // lower byte
						(byte) size};
				message = wintexSumData(message, 'O');
				message = setMessage(message);
				sendData(message);
				if (!Disconnected) {
					MESSAGE_TYPE = (byte) size;
					MESSAGE_BYTES = (byte) NumberBytes;
					MESSAGE_LENGTH = (byte) 0x71;
					checkForData();
					if (messageLength > 0) {
						try {
							System.arraycopy(BUFFER, 6, Array, offset, NumberBytes);
							offset += NumberBytes;
							String string = new String(Array, "ASCII");
							Log.w("Connections", "Get User Areas: " + string);
						} catch (Exception e) {
							Log.w("Connections", "Get User Areas exception: " + e.toString());
						}
					}
				}
			}
			Log.w("Connections","Got User Areas: ");
			setUserAreasNew(Array);
		}
	}

	public void setUserAreasNew(byte[] Array) {
		int UserLength = 2;
		for(int l = 0; l < HigestUser; l++){
			byte[] Letters = new byte[UserLength];
			System.arraycopy(Array, l * UserLength, Letters, 0, UserLength);
			// The first byte is printed first. For example, 0x03, 0x00 gives "0300".
			String UserLB = Integer.toHexString(Letters[0] & 0xFF);
			String UserHB = Integer.toHexString(Letters[1] & 0xFF);

			if (UserLB.length() == 1) {
				UserLB = String.format(Locale.ENGLISH,"0%s", UserLB);
			}

			if (UserHB.length() == 1) {
				UserHB = String.format(Locale.ENGLISH,"0%s", UserHB);
			}

			String Code = UserLB + UserHB;

			Log.w("Connections", "User" + l + " Areas: " + Code);
			String Command = String.format(Locale.ENGLISH,"UPDATE Users SET user_areas = '%s' WHERE site_id = '%d' AND user_number = '%d'", Code, 1, l);
			Log.w("Command: ", Command);
			database.writeToDatabase(Command);
			updateStage();
		}
	}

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
    }                                        //Get Raw Data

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

                        byte[] buff2 = wintexSumData(new byte[0], 'Z');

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
                        } else if (EvtNo == (byte) 0xCE) {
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


	/************************************** AREA TEXT *******************************************/
	public void getAreaText(){
		int Low = '1', High = 'A', Number = 2;
		// Each request fetches two area names, so this runs NumberOfAreas / 2 times.
		for (int A = 0; A < Globals.NumberOfAreas / Number; A++) {

			if (Globals.ConnectedPanelType == Globals.ptE640) {
				if (Low > '0') {
					Low = '4';
				} else if (Low > ' ') {
					Low = '3';
				} else if (Low > '\20') {
					Low = '2';
				}
			}
			try {
				if (Globals.ConnectedPanelRange == Globals.prPremierInt && Globals.PanelSWVersion >= 1610) {
					// This request layout leaves out the High byte.
					byte[] xyz = new byte[]{(byte) 0x58, (byte) 0x39, (byte) Low, (byte) Number};
					xyz = setMessage(xyz);
					sendData(xyz);
				} else {
					byte[] xyz = new byte[]{(byte) 0x58, (byte) 0x39, (byte) Low, (byte) High, (byte) Number};
					xyz = setMessage(xyz);
					sendData(xyz);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				Log.i("Exception", e1.toString());
			} finally {
				// The reply is read even if the send threw.
				checkForData();
			}

			// A cancel request or a lost connection ends the whole loop, not just this pass.
			if(CancelTask != 1 && Connected) {
				if(messageLength == 32) {
					// Each reply carries two 16-character area names
					try {
						StringBuilder Buf = new StringBuilder();
						Buf.setLength(0);
						for (int i = 0; i < messageLength / 2; i++) {
							Buf.append(buffer.charAt(i));
						}
						String ZoneText = checkText(Buf.toString(), 16);
						// AREATEXTARRAY is indexed from 0 by High - 'A', so the pass with High =
						// 'C' fills entries 2 and 3.
						Globals.AREATEXTARRAY.put(High - 65, ZoneText);

						Buf = new StringBuilder();
						Buf.setLength(0);
						for (int i = 16; i < messageLength; i++) {
							Buf.append(buffer.charAt(i));
						}
						ZoneText = checkText(Buf.toString(), 16);
						Globals.AREATEXTARRAY.put(High - 65 + 1, ZoneText);
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("Area Text Exception: ", e.toString());
					}
				}
				// High advances even when the reply was not 32 characters, so those two entries
				// keep their previous text.
				High += Number;
			} else {
				return;
			}
		}
	}

	public void syncClock() throws Exception {

		// Because PhoneLocation is set to 1 here, the send below depends only on Connected.
		Globals.PhoneLocation = 1;

		if (Connected && Globals.PhoneLocation == 1) {
			byte[] xyz;

			SimpleDateFormat DATEDD = new SimpleDateFormat("dd");
			int DDD = Integer.valueOf(DATEDD.format(new Date()));
			byte DD = (byte) DDD;
			SimpleDateFormat DATEMM = new SimpleDateFormat("MM");
			int MMM = Integer.valueOf(DATEMM.format(new Date()));
			byte MM = (byte) MMM;
			SimpleDateFormat DATEYY = new SimpleDateFormat("yy");
			int YYY = Integer.valueOf(DATEYY.format(new Date()));
			byte YY = (byte) YYY;
			SimpleDateFormat DATEHH = new SimpleDateFormat("HH");
			int HHH = Integer.valueOf(DATEHH.format(new Date()));
			byte HH = (byte) HHH;
			SimpleDateFormat DATEmm = new SimpleDateFormat("mm");
			int mmm = Integer.valueOf(DATEmm.format(new Date()));
			byte mm = (byte) mmm;

			try {
				// Each field is a single byte; the two-digit year runs 0 to 99 and every value
				// fits.
				xyz = new byte[]{(byte) 0x54, (byte) DD, (byte) MM, (byte) YY, (byte) HH, (byte) mm};
				xyz = setMessage(xyz);
				sendData(xyz);
				checkForData();
			} catch (Exception e1) {
				e1.printStackTrace();
				Log.i("Exception", e1.toString());
			}
		}
	}

	private void getAreaStatus() {
		// Start and end bytes select the range of area status returned; the con option widens it
		// to 0 to 100.
		if (Globals.ConnectedPanelRange == Globals.prPremierInt) {
			AreaStart = (byte) 7;
			AreaEnd = (byte) 10;
		} else {
			AreaStart = (byte) 16;
			AreaEnd = (byte) 100;
		}
		if (Globals.CompileOption == Globals.con) {
			Globals.UseWintexProtocol = 0;
			AreaStart = (byte) 0;
			AreaEnd = (byte) (100);
		}

		try {
			Globals.UseWintexProtocol = 0;
			byte[] ADS = new byte[]{(byte) 0x50, (byte) AreaStart, (byte) AreaEnd};
			ADS = setMessage(ADS);
			sendData(ADS);
			checkForData();
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.i("Exception", e1.toString());
		}

		try {
			if (!Globals.BASICARMING && Globals.CompileOption != Globals.con) {
				setAreaOutputs();

				if (owner != null) {
					owner.somethingChanged();
				}
			} else {
				checkSomethingChanged();
				if (Globals.CompileOption == Globals.con) {
					// After checkSomethingChanged, BUFFERTEMP and BUFFER are the same array, so
					// BUFFERHOME shares the latest area reply.
					BUFFERHOME = BUFFERTEMP;
				} else {
					// The flag is forced true here whatever checkSomethingChanged found, so the
					// owner is always notified on this path.
					Globals.SomethingChanged = true;
					somethingHasChanged();
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.i("Exception", e1.toString());
		}
	}

	public void setAreaOutputs() {
		if (Globals.ConnectedPanelRange == Globals.prPremierInt) {
			// Single-area cases use bit n-1 of the low nibble and bit n+3 of the high nibble; area
			// 3 uses masks 4 and 64. Values above 4 leave the flags unchanged.
			switch (Globals.ShowSmartkeyAreas) {
				case 0:
					// All four Premier Int areas are ready only when every ready bit selected in
					// SmartkeyAreasB1 is set in BUFFER[2].
					PanelReady = ((BUFFER[2] & 15) & (Globals.SmartkeyAreasB1 & 15)) == (Globals.SmartkeyAreasB1 & 15);
					Full = (BUFFER[9] & 15) != 0;
					Part = (BUFFER[1] & 240) != 0;
					Exit = (BUFFER[0] & 240) != 0;
					Globals.SmartkeyAreasB12 = Globals.SmartkeyAreasB1 & 15;
					break;
				case 1:
					PanelReady = ((BUFFER[2] & 1) & (Globals.SmartkeyAreasB1 & 1)) == (Globals.SmartkeyAreasB1 & 1);
					Full = (BUFFER[9] & 1) != 0;
					Part = (BUFFER[1] & 16) != 0;
					Exit = (BUFFER[0] & 16) != 0;
					Globals.SmartkeyAreasB12 = 1;
					break;
				case 2:
					PanelReady = ((BUFFER[2] & 2) & (Globals.SmartkeyAreasB1 & 2)) == (Globals.SmartkeyAreasB1 & 2);
					Full = (BUFFER[9] & 2) != 0;
					Part = (BUFFER[1] & 32) != 0;
					Exit = (BUFFER[0] & 32) != 0;
					Globals.SmartkeyAreasB12 = 2;
					break;
				case 3:
					PanelReady = ((buffer.charAt(2) & 4) & (Globals.SmartkeyAreasB1 & 4)) == (Globals.SmartkeyAreasB1 & 4);
					Full = (BUFFER[9] & 4) != 0;
					Part = (BUFFER[1] & 64) != 0;
					Exit = (BUFFER[0] & 64) != 0;
					Globals.SmartkeyAreasB12 = 4;
					break;
				case 4:
					PanelReady = ((BUFFER[2] & 8) & (Globals.SmartkeyAreasB1 & 8)) == (Globals.SmartkeyAreasB1 & 8);
					Full = (BUFFER[9] & 8) != 0;
					Part = (BUFFER[1] & 128) != 0;
					Exit = (BUFFER[0] & 128) != 0;
					Globals.SmartkeyAreasB12 = 8;
					break;
			}
		} else {
			// Cases 1 to 8 read bit n-1 of bytes 12, 14 and 6; cases 9 to 16 read bit n-9 of bytes
			// 13, 15 and 7. Values above 16 leave the flags unchanged.
			switch (Globals.ShowSmartkeyAreas) {
				case 0:
					// Both masks must be fully matched for the panel to count as ready.
					PanelReady = (BUFFER[0] & Globals.SmartkeyAreasB1) == Globals.SmartkeyAreasB1 && (BUFFER[1] & Globals.SmartkeyAreasB2) == Globals.SmartkeyAreasB2;
					Full = (BUFFER[12] != 0) || (BUFFER[13] != 0);
					Part = (BUFFER[14] != 0) || (BUFFER[15] != 0);
					Exit = (BUFFER[6] != 0) || (BUFFER[7] != 0);
					Globals.SmartkeyAreasB12 = Globals.SmartkeyAreasB1;
					Globals.SmartkeyAreasB22 = Globals.SmartkeyAreasB2;
					break;
				case 1:
					PanelReady = (BUFFER[0] & 1) != 0;
					Full = (BUFFER[12] & 1) != 0;
					Part = (BUFFER[14] & 1) != 0;
					Exit = (BUFFER[6] & 1) != 0;
					Globals.SmartkeyAreasB12 = 1;
					Globals.SmartkeyAreasB22 = 0;
					break;
				case 2:
					PanelReady = (BUFFER[0] & 2) != 0;
					Full = (BUFFER[12] & 2) != 0;
					Part = (BUFFER[14] & 2) != 0;
					Exit = (BUFFER[6] & 2) != 0;
					Globals.SmartkeyAreasB12 = 2;
					Globals.SmartkeyAreasB22 = 0;
					break;
				case 3:
					PanelReady = (BUFFER[0] & 4) != 0;
					Full = (BUFFER[12] & 4) != 0;
					Part = (BUFFER[14] & 4) != 0;
					Exit = (BUFFER[6] & 4) != 0;
					Globals.SmartkeyAreasB12 = 4;
					Globals.SmartkeyAreasB22 = 0;
					break;
				case 4:
					PanelReady = (BUFFER[0] & 8) != 0;
					Full = (BUFFER[12] & 8) != 0;
					Part = (BUFFER[14] & 8) != 0;
					Exit = (BUFFER[6] & 8) != 0;
					Globals.SmartkeyAreasB12 = 8;
					Globals.SmartkeyAreasB22 = 0;
					break;
				case 5:
					PanelReady = (BUFFER[0] & 16) != 0;
					Full = (BUFFER[12] & 16) != 0;
					Part = (BUFFER[14] & 16) != 0;
					Exit = (BUFFER[6] & 16) != 0;
					Globals.SmartkeyAreasB12 = 16;
					Globals.SmartkeyAreasB22 = 0;
					break;
				case 6:
					PanelReady = (BUFFER[0] & 32) != 0;
					Full = (BUFFER[12] & 32) != 0;
					Part = (BUFFER[14] & 32) != 0;
					Exit = (BUFFER[6] & 32) != 0;
					Globals.SmartkeyAreasB12 = 32;
					Globals.SmartkeyAreasB22 = 0;
					break;
				case 7:
					PanelReady = (BUFFER[0] & 64) != 0;
					Full = (BUFFER[12] & 64) != 0;
					Part = (BUFFER[14] & 64) != 0;
					Exit = (BUFFER[6] & 64) != 0;
					Globals.SmartkeyAreasB12 = 64;
					Globals.SmartkeyAreasB22 = 0;
					break;
				case 8:
					PanelReady = (BUFFER[0] & 128) != 0;
					Full = (BUFFER[12] & 128) != 0;
					Part = (BUFFER[14] & 128) != 0;
					Exit = (BUFFER[6] & 128) != 0;
					Globals.SmartkeyAreasB12 = 128;
					Globals.SmartkeyAreasB22 = 0;
					break;
				case 9:
					PanelReady = (BUFFER[0] & 1) != 0;
					Full = (BUFFER[13] & 1) != 0;
					Part = (BUFFER[15] & 1) != 0;
					Exit = (BUFFER[7] & 1) != 0;
					Globals.SmartkeyAreasB12 = 0;
					Globals.SmartkeyAreasB22 = 1;
					break;
				case 10:
					PanelReady = (BUFFER[0] & 2) != 0;
					Full = (BUFFER[13] & 2) != 0;
					Part = (BUFFER[15] & 2) != 0;
					Exit = (BUFFER[7] & 2) != 0;
					Globals.SmartkeyAreasB12 = 0;
					Globals.SmartkeyAreasB22 = 2;
					break;
				case 11:
					PanelReady = (BUFFER[0] & 4) != 0;
					Full = (BUFFER[13] & 4) != 0;
					Part = (BUFFER[15] & 4) != 0;
					Exit = (BUFFER[7] & 4) != 0;
					Globals.SmartkeyAreasB12 = 0;
					Globals.SmartkeyAreasB22 = 4;
					break;
				case 12:
					PanelReady = (BUFFER[0] & 8) != 0;
					Full = (BUFFER[13] & 8) != 0;
					Part = (BUFFER[15] & 8) != 0;
					Exit = (BUFFER[7] & 8) != 0;
					Globals.SmartkeyAreasB12 = 0;
					Globals.SmartkeyAreasB22 = 8;
					break;
				case 13:
					PanelReady = (BUFFER[0] & 16) != 0;
					Full = (BUFFER[13] & 16) != 0;
					Part = (BUFFER[15] & 16) != 0;
					Exit = (BUFFER[7] & 16) != 0;
					Globals.SmartkeyAreasB12 = 0;
					Globals.SmartkeyAreasB22 = 16;
					break;
				case 14:
					PanelReady = (buffer.charAt(0) & 32) != 0;
					Full = (BUFFER[13] & 32) != 0;
					Part = (BUFFER[15] & 32) != 0;
					Exit = (BUFFER[7] & 32) != 0;
					Globals.SmartkeyAreasB12 = 0;
					Globals.SmartkeyAreasB22 = 32;
					break;
				case 15:
					PanelReady = (BUFFER[0] & 64) != 0;
					Full = (BUFFER[13] & 64) != 0;
					Part = (BUFFER[15] & 64) != 0;
					Exit = (BUFFER[7] & 64) != 0;
					Globals.SmartkeyAreasB12 = 0;
					Globals.SmartkeyAreasB22 = 64;
					break;
				case 16:
					PanelReady = (BUFFER[0] & 128) != 0;
					Full = (BUFFER[13] & 128) != 0;
					Part = (BUFFER[15] & 128) != 0;
					Exit = (BUFFER[7] & 128) != 0;
					Globals.SmartkeyAreasB12 = 0;
					Globals.SmartkeyAreasB22 = 128;
					break;
			}
		}
	}

	/**************************************** OUTPUT STATUS ******************************************/
	private void getOutputStatus() {
		try {
			byte[] ODS = new byte[]{(byte) 0x4F, (byte) 0x3F};
			if (Globals.ConnectedPanelRange == Globals.prPremierInt) {
				ODS = new byte[]{(byte) 0x53, (byte) 0x03, (byte) 0x01};
			}
			Globals.UseWintexProtocol = 0;
			ODS = setMessage(ODS);
			sendData(ODS);
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.i("Exception", e1.toString());
		} finally {
			checkForData();
		}
		try {
			if (Globals.CompileOption == Globals.con) {
				// This assignment shares the reply array rather than copying it.
				BUFFEROUTPUT = BUFFER;
			} else {
				// Screens 71 and 72 only notify the owner when the raw reply differs from the last
				// one.
				if (Globals.SelectedScreen != 71 && Globals.SelectedScreen != 72) {
					if (Globals.ConnectedPanelRange == Globals.prPremierInt){
						// Premier Int reports outputs 1 and 2 in bits 4 and 5 and has no output 3.
						OP1ON = (BUFFER[0] & 16) != 0;
						OP2ON = (BUFFER[0] & 32) != 0;
						OP3ON = false;
					} else {
						OP1ON = (BUFFER[0] & 1) != 0;
						OP2ON = (BUFFER[0] & 2) != 0;
						OP3ON = (BUFFER[0] & 4) != 0;
					}

					if (owner != null) {
						owner.somethingChanged();
					}
				} else {
					checkSomethingChanged();
					somethingHasChanged();
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.i("Exception", e1.toString());
		}

	}

	public void checkSomethingChanged() {
		Globals.SomethingChanged = false;
		// An empty BUFFERARRAY, as before any reply has been stored, always counts as a change.
		if (!Globals.BUFFERARRAY.equals("")) {
			for (int i = 0; i < BUFFER.length; i++) {
				if (BUFFERTEMP[i] != BUFFER[i]) {
					Globals.SomethingChanged = true;
					break;
				}
			}
		} else {
			Globals.SomethingChanged = true;
		}
		// BUFFERTEMP now refers to the same array as BUFFER, so a later comparison finds a change
		// only if BUFFER has been replaced by a different array in between.
		BUFFERTEMP = BUFFER;
		Globals.BUFFERARRAY = buffer;
	}

	public void somethingHasChanged(){
		if(Globals.SomethingChanged) {
			// The flag is cleared before notifying, so each detected change notifies the owner
			// once.
			Globals.SomethingChanged = false;
			if (owner != null) {
				owner.somethingChanged();
			}
		}
	}
	/**************************************** LCD STATUS ******************************************/
	private void getLCDStatus() {
		int KEY;
		StringBuffer buf = new StringBuffer();

		try {
			// The MQTT path always uses the Wintex request.
			if(Globals.USINGMQTT.equals("1")){
				Globals.UseWintexProtocol = 1;
			}

			if (Globals.UseWintexProtocol == 1) {
				byte A,B,C;
				// The address is sent as three bytes, most significant first.
				A = (byte) (PanelMemory.Add_OnlineRKP >> 16);
				B = (byte) (PanelMemory.Add_OnlineRKP >> 8);
				C = (byte) (PanelMemory.Add_OnlineRKP >> 0);
				byte[] LC = new byte[]{A, B, C, (byte) 0x21};
				LC = wintexSumData(LC, 'R');

				LC = setMessage(LC);
				sendData(LC);
				checkForData();

				// LCD text is the 32 characters at positions 6 to 37 of the reply.
				if (buffer.length() >= 38) {
					for (int i = 6; i < 38; i++) {

						KEY = buffer.charAt(i);

						if (KEY < 0) {
							KEY = 256 + KEY;
						}
						// Characters above 0x7F arrive offset by 0xFF00
						if (KEY > 127) {
							// For example 0xFFB0 becomes 0xB0.
							KEY = KEY - 65280;
						}
						buf.append((char) KEY);
					}
					Globals.LCDSTATUS = buf.toString();
					if (owner != null) {
						owner.onNewLCDStatus(Globals.LCDSTATUS);
					}
					if (LCDInterface != null) {
						LCDInterface.LCDStatus(Globals.LCDSTATUS);
					}
				} else {
					Log.w("GETLCD", "Buffer Length" + buffer.length());
				}
			} else {
				byte[] LC = new byte[]{(byte) 0x4C};
				LC = setMessage(LC);
				sendData(LC);
				checkForData();

				// A reply shorter than 32 characters throws inside the loop and is only logged.
				if (!buffer.contains("OK") && !buffer.contains("ERROR")) {
					for (int i = 0; i < 32; i++) {

						KEY = buffer.charAt(i);

						if (KEY < 0) {
							KEY = 256 + KEY;
						}
						if (KEY > 127) {
							KEY = KEY - 65280;
						}
						buf.append((char) KEY);
					}
					Globals.LCDSTATUS = buf.toString();
					// Line breaks become spaces so the status stays on one line.
					Globals.LCDSTATUS = Globals.LCDSTATUS.replace("\n", " ").replace("\r", " ");
					if (owner != null) {
						owner.onNewLCDStatus(Globals.LCDSTATUS);
					}
					if (LCDInterface != null) {
						LCDInterface.LCDStatus(Globals.LCDSTATUS);
					}
				} else {
					Log.w("GETLCD", "Buffer Length: ");
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.i("Exception", e1.toString());
		}
	}


	/**************************************** PANEL STATUS ******************************************/
	private void getPanelStatus() {
		try {
			byte[] PS = new byte[]{(byte) 0x56};
			PS = setMessage(PS);
			sendData(PS);
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.i("Exception", e1.toString());
		} finally {
			checkForData();
		}
		// A reply shorter than five characters throws here, and the owner is then not notified.
		try{
			// Supply volts are 13.7 plus 0.07 per step of byte 1 above byte 0; with byte 0 = 128
			// and byte 1 = 144, 16 steps give 14.82 V.
			Globals.VOLT1 = 13.7 + ((Integer.valueOf(buffer.charAt(1)) - (Integer.valueOf(buffer.charAt(0)))) * 0.07);
			Globals.SysVolts = String.valueOf(String.format(("%.2f V"), Globals.VOLT1));
			Globals.VOLT2 = 13.7 + ((Integer.valueOf(buffer.charAt(2)) - (Integer.valueOf(buffer.charAt(0)))) * 0.07);
			Globals.BattVolts = String.valueOf(String.format(("%.2f V"), Globals.VOLT2));
			// Currents are 9 mA per step, so a byte of 50 reads as 450 mA.
			Globals.VOLT3 = (Integer.valueOf(buffer.charAt(3)) * 9);
			Globals.VOLT4 = (Integer.valueOf(buffer.charAt(4)) * 9);

			if (Globals.ConnectedPanelRange == Globals.prPremierInt) {
				Globals.SysAmps = Globals.NotAvailable;
				Globals.BattAmps = Globals.NotAvailable;
				Globals.BattStandby = Globals.NotAvailable;
			} else {
				Globals.SysAmps = String.format("%d mA", Globals.VOLT3);
				Globals.BattAmps = String.format("%d mA", Globals.VOLT4);

				calculateStandby();

				Globals.BattStandby = String.valueOf(String.format(("%.2f Hours"), Globals.StandbyTime));
			}
			if (owner != null) {
				owner.somethingChanged();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.i("Exception", e1.toString());
		}
	}


	public void calculateStandby(){
		// VOLT3 is in mA, so 450 becomes 0.45 A.
		Globals.BATT1 = Globals.VOLT3 / 1000F;
		Globals.StandbyTime = 0;

		float AlarmI = 0;
		AlarmI += Globals.BATT1;

		// The system current is used as the alarm current as well as the standby load.
		float BattCap = Globals.BatterySize - Globals.AlarmPeriod * 2 / 60 * AlarmI;
		// A zero current reading gives a floating-point division by zero, which yields an infinite
		// or NaN result rather than an exception.
		Globals.StandbyTime = BattCap/Globals.BATT1;
	}


	/**************************************** LOG STATUS ******************************************/
	private void getLogStatus() throws Exception {
		getLogPointer();
	}
	
	//endregion
	
	//region Methods
	
	/** Requests the most recent Event Log pointer from the panel and, once it is
	 * returned, reads the Event Log.
	 * 
	 */
	private void getLogPointer() {
		// Continue if using SimpleProtocol
		if(Globals.UseWintexProtocol == 1) {
			return;
		}
			
		// Get the most recent Event Log pointer. If failed, try again. If failed 5 times, exit.
		for(int j=0; j<5; j++) {
			// Set message
			try{
				// Set data to be sent to the panel
				byte[] message = {'G', '0'};
				// Set message
				message = setMessage(message);


				// Send message to the panel
				sendData(message);
							

				// Receives data from panel
				checkForData();
				
				// If EventLog Pointer is returned read the Event Log and exit
				if(messageLength == 2) {
					if(!buffer.contains("OK")) {
						getEventLog();
						return;
					} else {
						Thread.sleep(250);
					}
				} else {
					Thread.sleep(250);
				}
			} catch (Exception e) {
				e.printStackTrace();Log.i("Exception", e.toString());
			}
		}
		
	}
	

	/** Scans the Event Log from the most recent entry, storing both the date-time
	 * and event data in arrays. Number of log entries scanned is dependent on the
	 * amount set in global variable NUMBEROFLOGEVENTS.
	 * 
	 */
	private void getEventLog() {
		LogPointerFailed++;
		GettingEventLog = true;
		int x;
		StringBuilder sb = new StringBuilder();
		String LogTime;
	    String LogEvent;
		int indent=16;
		
		// If using RKP or SMK set the number of log events read to 25
        if(Globals.CompileOption == Globals.smk || Globals.CompileOption == Globals.rkp) {
        	Globals.NUMBEROFLOGEVENTS = "25";
        }
        
        try {
			long RB1;
			long RB2;

			RB1 = BUFFER[0];
			RB2 = BUFFER[1];
			if (RB1 < 0) {
				RB1 += 256;
			}
			if (RB2 < 0) {
				RB2 += 256;
			}
			Event = (RB2 * 256) + RB1;
			Event = Event - 1;
			
			// Initialise the arrays that hold the Time and Description for each log event
			Globals.EVENTLOGARRAYTIME = new ArrayList<>();
			Globals.EVENTLOGARRAYEVENT = new ArrayList<>();
			
			
			// If getting more than 1 log event
			for(x=0; x < Integer.valueOf(Globals.NUMBEROFLOGEVENTS); x++) {
				
				if((EventLogReceived) || (Connected == false)) {
					break;		// Exit for loop
				}
				
				
				// Determines which Event Log pointer to send to the panel
				if(Event == 0) {
					Event = SizeOfEventLog - 1;
				}
				
				// Get the next log event from the panel
				GetNextEvent();
							

				Event = Event - 1;
				// Check returned log event for known faults
				if(NEWLOGEVENT.contains("Rmt Command Alarm")){
					NEWLOGEVENT = NEWLOGEVENT.replace("Alarm", "");
				}
				if(NEWLOGEVENT.contains("Armed by Engineer")){
					NEWLOGEVENT = NEWLOGEVENT.replace("Armed by Engineer", "Armed");
				}
						

				// Extract the Date and Time from the log event into a separate String			
				if(Globals.ConnectedPanelRange == Globals.prPremierInt) {
					indent = 18;
				} else {
					indent = 16;
				}
				if(NEWLOGEVENT.charAt(0) == ' ') {
					NEWLOGEVENT = NEWLOGEVENT.substring(1);
				}
				LogTime = NEWLOGEVENT.substring(0, indent);
				LogEvent = NEWLOGEVENT.substring(indent);

				Globals.EVENTLOGARRAYTIME.add(x, LogTime);
				Globals.EVENTLOGARRAYEVENT.add(x, LogEvent);
				
				sb.append(NEWLOGEVENT + "\n");
				sb.append("\n");
				Globals.EVENTLOG = sb.toString();
				Globals.LOGEVENTNUMBER = x+1;
				if(owner!= null) {
					owner.somethingChanged();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();Log.i("Exception", e.toString());
		}
        
        EventLogReceived = true;
	}
		

	/** Send a command to the panel to get the event log. It then retrieves the reply into
	 * a String variable NEWLOGEVENT.
	 * 
	 */
	public void GetNextEvent() {

		// Set data to be sent to the panel
		byte[] message = new byte[4];
    	message[0] = (byte) 'G';
    	message[1] = (byte) '2';
    	message[2] = (byte) (Event & 0xFF);
    	message[3] = (byte) (Event / 256);
    	// Set message
		message = setMessage(message);
		
		// Sends a G2 command and the requested event to the panel and gets the reply.
		// Send message to the panel
		sendData(message);
		
		// Receives data from panel
		checkForData();
		
		NEWLOGEVENT=buffer;
	}
	
	/** Sets the zone number to be requested from the panel.
	 * 
	 * @param i Integer value of the zone
	 */
	public void setZoneStart(Integer i) {
		ZoneStart = i;
	}
	
	
	/** Get zone status from the panel. Calling method set global variable ZoneStart
	 * with the zone number wanting to be retrieved.
	 * 
	 */
	public void getZoneStatus() {

		try {
			// Determine whether to get user areas. If zone is the same as previous don't get user areas
			if(ZONESTART == ZoneStart) {
				GetZoneAreas = 0;
			} else {
				GetZoneAreas = 1;
			}
			ZONESTART = ZoneStart;


			// Get zone user areas if an update is requested, or if the app is locked, still connected,
			// not connected to a Premier Panel and the zone has changed.
			if((UpdateAreas == 1) || (!Globals.APPUNLOCKED && !Disconnected && (Globals.ConnectedPanelRange != Globals.prPremierInt) && (GetZoneAreas == 1))) {
				// Check current codes - can the user see all areas
				getZoneAreas();
				
				if(UpdateAreas == 1) {
					UpdateAreas = 0;
				}
				GetZoneAreas = 1;
			}
			
			getZoneStatus2();	// Get zone status
			
		} catch (Exception e) {
			e.printStackTrace();Log.i("Exception", e.toString());
		}
	}
	
	
	private void getZoneStatus2() {
		byte[] message;
		// SetMessage
		// Send Message
		try{
			Globals.UseWintexProtocol = 0; // Use the Simple protocol
			if(Globals.CompileOption == Globals.con) {	// If this is the CONx compile option
				// Set data to be sent to the panel
				message = new byte[0];
				
				// Set message
				message = setMessage(message);

				// Send message to the panel
				sendData(message);
			} else {
				// Set data to be sent to the panel
				message = new byte[3];
		    	message[0] = (byte) 'Z';
		    	message[1] = (byte) ZoneStart;
		    	message[2] = (byte) 0x08;
		    	
		    	// Set message
				message = setMessage(message);

				// Send message to the panel
				sendData(message);
			}	
			
		} catch(Exception e) {
			e.printStackTrace();Log.i("Exception", e.toString());
		} finally {
			checkForData();	// Receives data from panel
		}

		try {
			if((Globals.CompileOption == Globals.con)) {	// If this is the CONx compile option
				System.arraycopy(BUFFER, 0, BUFFERZONES, 0, 100);
				
			} else if (Globals.SelectedScreen == 73) {	// If on the Zone Status screen
				if(GetZoneAreas == 1) {		// If need to get updated zone areas
					setZoneStatus();
					if(owner!= null) {
						owner.somethingChanged();
					}
				} else {
					// Check if zone statuses have changed. Only call method if data has changed
					checkSomethingChanged();
					
					if(Globals.SomethingChanged) {
						setZoneStatus();
						somethingHasChanged();	// Method that should be overridden
					}
				}
				
			} else {
				setZoneStatus();
				if(owner!= null) {
					owner.somethingChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();Log.i("Exception", e.toString());
		}
		
		DataReady = true;
	}
	
	public void setZoneStatus() {
		int j=0;
		for (int i = 0; i < Globals.ZONESTATUSARRAY.length; i++) {

			if ((BUFFER[j] & 0x03) == 0) {
				Status = Globals.Secure;
			} else if ((BUFFER[j] & 0x03) == 1) {
				Status = Globals.Active;
			} else if ((BUFFER[j] & 0x03) == 2) {
				Status = Globals.Tamper;
			} else if ((BUFFER[j] & 0x03) == 3) {
				Status = Globals.Shorted;
			}

			if (!((BUFFER[j] & 0x04) == 0)) {
				Status = Globals.Fault;
			}
			if (!((BUFFER[j] & 0x10) == 0)) {
				Status = Globals.Alarmed;
			}
			if ((!((BUFFER[j] & 0x20) == 0))
					|| (!((BUFFER[j] & 0x40) == 0))) {
				Status = Globals.Omitted;
			}
			if (!Globals.ZONESTATUSARRAY[i].equals(Globals.NotAvailable)){
				Globals.ZONESTATUSARRAY[i] = String.valueOf(Status);
			}
			
			j = j + Globals.ByteLength;
		}
		
	}

	private void getZoneAreas() {
		try {
			// Set data to be sent to the panel
			byte[] message = new byte[3];
			message[0] = (byte) 'Q';
			message[1] = (byte) ZoneStart;
			message[2] = (byte) 0x08;	// Always going to be 8 in the app
			
			// Set message
			message = setMessage(message);
			// Send message to the panel
			sendData(message);
			
        } catch (Exception e) {
        	e.printStackTrace();Log.i("Exception", e.toString());
        } finally {
        	checkForData();	// Receives data from panel
        }
		
		Status = Globals.NotAvailable;
		Globals.ZONEAREASARRAY = buffer;
		
		// If app locked, still connected and not connected to a Premier Panel - check zone user areas.
		if(!Globals.APPUNLOCKED && !Disconnected && (Globals.ConnectedPanelRange != Globals.prPremierInt) && (GetZoneAreas == 1)) {

			try {
				int j = 1;

                // Check current user's ability to see the zones
                // Check if E640 and is the codes firmware
                if((Globals.ConnectedPanelType == Globals.ptE640) && (ConnectedSWVersion >= 3.0)) {
                	int i;
                	for (i=0;i<8;i++) {
                		if (((BUFFER[j] == 0) && ((Globals.SmartkeyAreasB1 == 0) || (Globals.SmartkeyAreasB1 == 255))) || (!((BUFFER[j] & Globals.SmartkeyAreasB1)  == 0))) {
							Globals.ZONESTATUSARRAY[i] = "";
						} else {
                			Globals.ZONESTATUSARRAY[i] = Status;
                		}
                		j += Globals.ByteLength+1;
                	}

                	// Check the second area byte from the start again
                	j = 1;
                	
                    for (i=0;i<8;i++) {
                    	if (((BUFFER[j] == 0) && ((Globals.SmartkeyAreasB2 == 0) || (Globals.SmartkeyAreasB2 == 255))) || (!((BUFFER[j] & Globals.SmartkeyAreasB2)  == 0))) {
                    		Globals.ZONESTATUSARRAY[i] = "";
						} else {
                			Globals.ZONESTATUSARRAY[i] = Status;
                		}
                    	j += Globals.ByteLength+1;
                    }
                    
                } else if((Globals.ConnectedPanelType == Globals.pt168) || (Globals.ConnectedPanelType == Globals.ptE168)
                		|| (Globals.ConnectedPanelType == Globals.pt640) || (Globals.ConnectedPanelType == Globals.ptE640)
                		) {// Check if 168 or 640
                	j = 2;
                	int i;
                	for (i=0;i<8;i++) {
                		if ((!((BUFFER[j] == 0) && ((Globals.SmartkeyAreasB1 == 0) || (Globals.SmartkeyAreasB1 == 255))))) {
							if ((BUFFER[j] & Globals.SmartkeyAreasB1) == 0) {
								Globals.ZONESTATUSARRAY[i] = Status;
							} else {
								Globals.ZONESTATUSARRAY[i] = "";
							}
                    	} else {
                    		Globals.ZONESTATUSARRAY[i] = "";
                    	}
                		j += Globals.ByteLength+1;
                	}
                	
                	// Check the second area byte from the start again
                	j = 1;
                	
                    for (i=0;i<8;i++) {
	                	if (((BUFFER[j] == 0) && ((Globals.SmartkeyAreasB2 == 0) || (Globals.SmartkeyAreasB2 == 255))) || (!((BUFFER[j] & Globals.SmartkeyAreasB2)  == 0))) {
							Globals.ZONESTATUSARRAY[i] = "";
	                	} else {
	                		Globals.ZONESTATUSARRAY[i] = Status;
	                	}
	                	j += Globals.ByteLength+1;
	                }
                } else {
                	// Check current user's ability to see the zones - all other panels after earlier check
                	for (int i=0;i<8;i++) {
                		// Clear the status if the zone has no areas and the user has all or no areas, or if it shares an area with the user
                		if (((BUFFER[j] == 0) && ((Globals.SmartkeyAreasB1 == 0) || (Globals.SmartkeyAreasB1 == 255))) || (!((BUFFER[j] & Globals.SmartkeyAreasB1) == 0))){
                			Globals.ZONESTATUSARRAY[i] = "";
                		} else {
                			Globals.ZONESTATUSARRAY[i] = Status;
                		}
                		j += Globals.ByteLength;
                	}
				}
            } catch (Exception e) {
            	e.printStackTrace();Log.i("Exception", e.toString());
            }
		}
	}
	
	/** Method to send a disconnect command to the panel. */
	public void DisconnectFromPanel() {
		this.Screen = NONE;
		this.ClosingConnection = true;
		this.connectionlost = 2;
		this.LoggedIn = false;

		Disconnecting = true;
		Timeout = 0;
		
		try {
			// If using MQTT
			if(Globals.USINGMQTT.equals("1")) {
				
				
				if((!Globals.USEAES) && mqttHelper != null && mqttHelper.mqttAndroidClient != null && mqttHelper.mqttAndroidClient.isConnected()) {
					// Disconnect using WinTex Protocol
					if(WintexLoggedIn == 1) {
						Globals.UseWintexProtocol = 1;
						sendHangup();
					} else {
						Disconnecting = false;
						ClosePanelConnection(0);
					}
					
				// If using AES MQTT
				} else if(Globals.USEAES && mqttHelper != null && mqttHelper.mqttAndroidClient != null && mqttHelper.mqttAndroidClient.isConnected()) {
					Globals.UseWintexProtocol = 1;
					sendHangup();
					
				// If there's no connection to close
				} else {
					Disconnecting = false;
					ClosePanelConnection(0);
				}


			} else if(Globals.USINGMQTT.equals("0")) {
				if(this.echoSocket != null && !Disconnected) {
					Globals.UseWintexProtocol = 0;
					sendHangup();
				} else {
					Disconnecting = false;
					ClosePanelConnection(0);
				}
				
			// If no connection method defined
			} else {
				Disconnecting = false;
				ClosePanelConnection(0);
			}
			
		} catch(Exception e) {			
			Disconnecting = false;
			ClosePanelConnection(0);
		}
	}

	/** Sends a hangup command to the connected panel and then closes the connections
	 * to the panel.
	 */
	public void sendHangup() {
		Thread t = new Thread() {
			@Override
			public void run() {
				SendingHangup = 1;				
				
				try {
					
					// If using WinTex Protocol
					if(Globals.USINGMQTT.equals("1") || Globals.UseWintexProtocol == 1) {
						Globals.UseWintexProtocol = 1;
						// Set data to be sent to the panel
						byte[] message = new byte[1];
						message[0] = (byte) 'H';
						// Set message using Wintex data
						message = wintexSumData(message, 'H');
						Disconnecting = true;
						writeKeyCommand(message, 1);


						for(int count=0; count < 10; count++) {
							Log.w("Hanging Up", "Count: " +count);
							// Check if data returned from panel is 3 6 246. If so panel disconnected.
							if((BUFFER[0] == 3) && (BUFFER[1] == 6) && ((BUFFER[2] & 0xFF) == 246)) {
								break;
							}
							Thread.sleep(500);
						}

					// If using SimpleProtocol
					} else if(Globals.UseWintexProtocol == 0) {
						Globals.UseWintexProtocol = 0;
						Screen = NONE;
						SimpleHeartbeat = 0;
						WintexHeartbeat = 0;
						commandlist.clear();
						commandType.clear();

						Disconnecting = true;
						
						String message_string = "H";
						byte[] message = message_string.getBytes();
						buffer = "";
						writeKeyCommand(message, 0);


						for(int count=0; count < 10; count++) {
							Log.w("Hanging Up", "Count: " +count);
							if((buffer.contains("OK")) || (buffer.contains("ERROR"))) {
								break;
							} else {
								Thread.sleep(500);
							}
						}
					}
					
				} catch(Exception iex) {
					iex.printStackTrace();Log.i("Exception", iex.toString());
				}
				
				SendingHangup = 0;
				Disconnecting = false;
				ClosePanelConnection(0);
			}
		};

		t.start();
		
	}
	
	
	/** Closes the connections to the panel.<br>
	 * Tag = 1 indicates to show a connection error
	 * @param tag Determines the connection error message to show.
	 */
	public void ClosePanelConnection(int tag) {
		this.connectionlost = 2;
		runnableSimple = null;
		runnableWintex = null;
		handlerSimple.removeCallbacksAndMessages(null);
		handlerWintex.removeCallbacksAndMessages(null);
		this.Disconnected = true;			
		
		if(owner!= null) {
			owner.connectionChanged();
		}
		
		// If tag equals 1, show the connection error message
		if(tag == 1) {
			String Message;
			
			// Can't Connect error
			Message = Context.getString(R.string.CannotConnect)
					+ "\n";
			
			// Check Internet and Connection settings, then try again
			Message += Context.getString(R.string.CheckInternet) + " "
					+ Context.getString(R.string.Connection) + ExtraDebug;
			
			// Show error message
			Globals.showToast(Context,Message,1);

			if(connectionInterface != null){
				connectionInterface.connectionsChanged("NO_SOCKET");
			}

		// Else if Tag equals 2
		} else if(tag == 2) {
			if(connectionInterface != null){
				connectionInterface.connectionsChanged("DISCONNECTED");
			}
			
		// Else report the disconnection
		} else {
			if(connectionInterface != null){
				connectionInterface.connectionsChanged("DISCONNECTED");
			}
		}
		
		this.ClosingConnection = true;
		this.LoggingIn = false;
		this.LoggedIn = false;
		this.Connecting = false;
		this.GettingPanelType = false;
		this.GettingUserAreas = false;
		this.GettingEventLog = false;
		this.EventLogReceived = false;
		this.Ready = false;
		this.DataReady = false;
		this.GetStatus = false;
		Globals.LCDSTATUS = null;
		LOGEVENT = null;
		this.Connected = false;
		this.AllFinished = true;
		this.Disconnecting = false;
        this.MQTT_Connected = 0;
		closeSockets();
	}

	/** Method that closes the sockets and streams to the panel. */
	public void closeSockets() {
		// Close socket and output stream used for the panel connection
		try {
			// If using InternetConnection - Then close these objects
			if(Globals.USINGMQTT.equals("0")) {				
				// Close socket and output stream used for the panel connection
				if(os != null) {
					os.close();	// Output stream for socket.
					os = null;
				}

				if(is != null) {
					is.close();	// Input stream for socket.
					is = null;
				}

				if(echoSocket != null) {
					echoSocket.close();		// Socket used for IP connections.
					echoSocket = null;
				}

				if(emzUDLobj != null) {
					emzUDLobj.zalbelor_UDL_disconnect();
				}

			// Else, close MQTT communications - Using Internet to send/receive data
			} else {
				disconnectMQTT();
			}
			
		} catch (IOException e) {
			e.printStackTrace();Log.i("Exception", e.toString());
		}
	}

	/** Method handling an Exception to the connection. */
	public void ConnectionLost() {
		this.connectionlost = 2;
		if(connectionInterface != null){
			connectionInterface.connectionsChanged("DISCONNECTED");
		}
		
		// If connection lost and using MQTT, report the MQTT disconnection
		if( (ClosingConnection == false) && (Globals.USINGMQTT.equals("1")) ) {
			if(connectionInterface != null){
				connectionInterface.connectionsChanged("MQTT_DISCONNECTED");
			}
			this.ClosePanelConnection(0);				// Close connection to panel
			
		// Else if using another connection method
		} else if(ClosingConnection == false) {
			this.DisconnectFromPanel();	// Disconnect from panel
	  		this.Disconnected = true;
	  		this.Connected = false;
	  		Globals.LCDSTATUS = null;
	  		LOGEVENT = null;

			if(owner!= null) {
				owner.connectionChanged();
			}

		} else { // Already closing the connection
			this.ClosePanelConnection(0);					// Close connection to panel
		}
	}

	/**  Creates a connection through the Zalbelor UDL */
	public void connectZalbelor() {
		// Instantiate an empty object
		emzUDLobj = new zalbelor_UDL();
		
		// Instantiate an Array to hold the parameters that should be sent to connect
		String[] emzParams = new String[3];
		emzParams[0] = "161"; // instId
		emzParams[1] = ""; // udlParams (empty)
		emzParams[2] = "1234"; // usrPin
		
		// Send the parameters to connect
		ZalbelorConnected = Integer.valueOf(emzUDLobj.zalbelor_UDL_connect(ctx, emzParams[0], emzParams[1], emzParams[2]));
	}

	/**  Enrols this device with Zalbelor */
	public void enrollZalbelor() {
		// Instantiate an Array to hold the parameters that should be sent to enrol
		String[] emzParams = new String[4];
		emzParams[0] = ""; // OID_INSTANCE_ID (Empty)
		emzParams[1] = "105"; // OID_APP_ID
		emzParams[2] = "123456"; // OID_APP_SERIAL_NUMBER
		emzParams[3] = "1234"; // OID_APP_PIN
		
		// Send the parameters to enrol
		emzEnrolmentObj.zalbelor_Enrolment_enrolDevice(ctx, emzParams[0], emzParams[1], emzParams[2], emzParams[3]);
	}

	/** Method that frames the message to be sent as a Wintex message:
	 * length byte, command byte, data and checksum.
	 * @param message Data that is to get the Wintex header and checksum added.
	 * @param cType Command byte placed after the length byte.
	 */
	public byte[] wintexSumData(byte[] message, char cType) {
		int messageLength = (byte) (message.length+2+1);
		byte[] messageBuffer = new byte[messageLength];
		byte checksum = 0;
		
		messageBuffer[0] = (byte) messageLength; // Message Length
		messageBuffer[1] = (byte) cType;
		
        for(int i=0; i < message.length; i++) {
        	messageBuffer[i+2] = message[i];	// Data after Wintex header
        }
        
        // Increment checksum for message to validate its integrity.
        for (int i=0; i < messageLength-1; i++) {
      	  checksum = (byte) (messageBuffer[i] + checksum);
        }
        
        checksum = (byte) (checksum ^ 255);
       
        messageBuffer[messageLength-1] = checksum;
      
		return messageBuffer;
	}

    /**
     * Chooses the memory map from the connected range, panel type and software version. Version
     * tests run from highest to lowest, so the first threshold met wins. Only the two Premier
     * ranges set RAM_ADD directly here.
     */
    public void wintexSetPanelMemory() {
        if(Globals.ConnectedPanelRange==Globals.prElite) {
            if(Globals.ConnectedPanelType==Globals.ptE12) {
                if(Globals.PanelSWVersion>=400) {
                    PanelMemory_Elite_12_V4 e12_4=new PanelMemory_Elite_12_V4();
                } else if(Globals.PanelSWVersion>=200) {
                    PanelMemory_Elite_12_V4 e12_2=new PanelMemory_Elite_12_V4();
                }
            } else if(Globals.ConnectedPanelType==Globals.ptE24) {
                if(Globals.PanelSWVersion>=400) {
                    PanelMemory_Elite_24_V4 e24_4=new PanelMemory_Elite_24_V4();
                } else if(Globals.PanelSWVersion>=200) {
                    PanelMemory_Elite_24_V4 e24_2=new PanelMemory_Elite_24_V4();
                } else if(Globals.PanelSWVersion>=100) {
                    PanelMemory_Elite_24_V4 e24_1=new PanelMemory_Elite_24_V4();
                }
            } else if(Globals.ConnectedPanelType==Globals.ptE48) {
                if(Globals.PanelSWVersion>=400) {
                    PanelMemory_Elite_48_V4 e48_4=new PanelMemory_Elite_48_V4();
                } else if(Globals.PanelSWVersion>=200) {
                    PanelMemory_Elite_48_V4 e48_2=new PanelMemory_Elite_48_V4();
                } else if(Globals.PanelSWVersion<=100) {
                    PanelMemory_Elite_48_V4 e48_1=new PanelMemory_Elite_48_V4();
                }
            } else if(Globals.ConnectedPanelType==Globals.ptE64) {
                if(Globals.PanelSWVersion>=400) {
                    PanelMemory_Elite_64_V4 e64_4=new PanelMemory_Elite_64_V4();
                }
            } else if(Globals.ConnectedPanelType==Globals.ptE88) {
                if(Globals.PanelSWVersion>=400) {
                    PanelMemory_Elite_88_V4 e64_4=new PanelMemory_Elite_88_V4();
                } else if(Globals.PanelSWVersion>=200) {
                    PanelMemory_Elite_88_V4 e64_2=new PanelMemory_Elite_88_V4();
                } else if(Globals.PanelSWVersion>=100) {
                    PanelMemory_Elite_88_V4 e64_1=new PanelMemory_Elite_88_V4();
                }
            } else if(Globals.ConnectedPanelType==Globals.ptE168) {
                if(Globals.PanelSWVersion>=400) {
                    PanelMemory_Elite_168_V4 e168_4=new PanelMemory_Elite_168_V4();
                } else if(Globals.PanelSWVersion>=200) {
                    PanelMemory_Elite_168_V4 e168_2=new PanelMemory_Elite_168_V4();
                } else if(Globals.PanelSWVersion>=100) {
                    PanelMemory_Elite_168_V4 e168_1=new PanelMemory_Elite_168_V4();
                }
            } else if(Globals.ConnectedPanelType==Globals.ptE640) {
                if(Globals.PanelSWVersion>=400) {
                } else if(Globals.PanelSWVersion>=200) {
                }
            }
        } else if(Globals.ConnectedPanelRange==Globals.prPremier) {
            // Premier panels use one fixed RAM address whatever their software version.
            PanelMemory.RAM_ADD=8160L;
        } else if(Globals.ConnectedPanelRange==Globals.prPremierInt) {
            // Premier Int from version 110 uses 8144, and anything older uses 8176.
            if(Globals.PanelSWVersion>=110) {
                PanelMemory.RAM_ADD=8144L;
            } else {
                PanelMemory.RAM_ADD=8176L;
            }
        }
    }

    public void wintexReadRamLocations() {
        // RAM_ADD is sent as three bytes, most significant first, and the byte cast keeps the low
        // eight bits of each shift. For example, 8160 (0x1FE0) gives 0x00, 0x1F, 0xE0.
        byte Byte2=(byte)((PanelMemory.RAM_ADD >> 16));
        byte Byte1=(byte)((PanelMemory.RAM_ADD >> 8));
        byte Byte0=(byte)((PanelMemory.RAM_ADD >> 0));

        ByteArrayOutputStream messageTxArrayList = new ByteArrayOutputStream();

        // Insert Header on Command An absolute address in the panels internal memory (RAM address)
        messageTxArrayList.write(Byte2);
        messageTxArrayList.write(Byte1);
        messageTxArrayList.write(Byte0);
        Globals.UseWintexProtocol=1L;

        byte[] message = new byte[] {Byte2, Byte1, Byte0, 33};
        message = wintexSumData(message, 'O');
        // Return with the message loaded ready to send
        message = setMessage(message);
        // Send the data to the panel
        sendData(message);
        // Check for returned value
        checkForData();
        // Premier Int reads only two addresses, so every other Add_ field keeps whatever value it
        // held before.
        if (Globals.ConnectedPanelRange == Globals.prPremierInt) {
            // Save Relative Address of Edisplay if Online
            PanelMemory.Add_OnlineRKP = ((BUFFER[6] & 0xFF) | ((BUFFER[7] & 0xFF) << 8));
            // Save Relative Address of Edisplay Text
            PanelMemory.Add_LCDMessage = ((BUFFER[10] & 0xFF) | ((BUFFER[11] & 0xFF) << 8));
        } else{
            // Save Relative Address of Panel Status
            PanelMemory.Add_SysStatus = ((BUFFER[6] & 0xFF) | ((BUFFER[7] & 0xFF) << 8));
            // Save Relative Address of Edisplay if Online
            PanelMemory.Add_OnlineRKP = (BUFFER[28] + 2 & 0xFF) | ((BUFFER[29] & 0xFF) << 8);
            // Save Relative Address of Edisplay Text
            PanelMemory.Add_LCDMessage = ((BUFFER[34] & 0xFF) | ((BUFFER[35] & 0xFF) << 8));
            // Save Relative Address of Expanders Digital Outputs
            PanelMemory.Add_ExpOutputs = PanelMemory.Add_SysStatus - 24L;
            // Save Relative Address of Zone Status
            PanelMemory.Add_ZoneStatus = ((BUFFER[24] & 0xFF) | ((BUFFER[25] & 0xFF) << 8));
            // Save Relative Address of Area Status
            PanelMemory.Add_AreaStatus = ((BUFFER[8] & 0xFF) | ((BUFFER[9] & 0xFF) << 8));
            // Save Relative Address of PC Digital Outputs
            PanelMemory.Add_PCOutputs = ((BUFFER[14] & 0xFF) | ((BUFFER[15] & 0xFF) << 8));
            // Save Relative Address of Armed Status
            PanelMemory.Add_ArmedStatus = PanelMemory.Add_SysStatus - 1L;
            // Save Relative Address of Net Status
            PanelMemory.Add_NetErrors = ((BUFFER[32] & 0xFF) | ((BUFFER[33] & 0xFF) << 8));
            // Keypad and expander fitted flags follow the net status block
            PanelMemory.Add_RkpFitted = PanelMemory.Add_NetErrors + 34L;
            // With Add_NetErrors at 0x0200, this gives 0x0224, and Add_RkpFitted is 0x0222.
            PanelMemory.Add_ExpFitted = PanelMemory.Add_NetErrors + 36L;
        }
    }
}
