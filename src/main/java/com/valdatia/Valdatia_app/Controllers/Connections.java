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



}
