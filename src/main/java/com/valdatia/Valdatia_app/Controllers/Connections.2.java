package com.valdatia.Valdatia_app.Controllers;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;
import com.valdatia.Valdatia_app.Interfaces.ConnectionInterface;
import com.valdatia.Valdatia_app.Interfaces.FeedbackInterface;
import com.valdatia.Valdatia_app.Interfaces.PanelInterface;
import com.valdatia.Valdatia_rkp.R;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Locale;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Holds the connection state for one panel link and reports each stage to owner,
 * connectionInterface and the shared Feedback listener. Each login run starts its own thread, so
 * the public flags are written off the UI thread.
 */
public class Connections extends Thread implements Runnable {
    /**
     * Static, so one listener is shared by every Connections instance.
     */
    public static FeedbackInterface Feedback = null;

    /**
     * -1 means the invalid-reply limit was reached and counting has stopped.
     */
    public int INVALID_MESSAGES = 0;
    public Context Context = null;
    public PanelInterface owner = null;
    public ConnectionInterface connectionInterface = null;

    public boolean Connecting = false;
    public boolean LoggingIn = false;
    public boolean GettingPanelType = false;
    public boolean GettingUserAreas = false;
    public boolean SyncingClock = false;
    public boolean Connected = false;
    public boolean Ready = false;
    public boolean ConnectionFailed = false;
    public boolean UnknownHost = false;
    public boolean MQTTDisconnected = false;
    public int Screen = 0;


    int ZalbelorConnected = 0;



    byte[] UseUDL;
    byte MESSAGE_LENGTH;
    byte MESSAGE_TYPE;
    public int messageLength;

    long SimpleLoggedIn;
    int SyncingData = 0;
    int CancelSync = 0;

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

    MqttHelper mqttHelper = null;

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

    Socket echoSocket = null;
    DataInputStream is = null;
    ByteArrayInputStream echoMQTT = null;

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

                        Log.w("Connections", "Set UDL: " + Globals.UDLPASSWORD);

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
                            } else {
                                Log.w("Connections", "Run Login: ComIP");

                                is = new DataInputStream(echoSocket.getInputStream());
                                checkForData2();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Connecting = false;
                        setUDLPassword();

                        Log.w("Connections", "Set UDL: " + Globals.UDLPASSWORD);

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

                        Log.w("Connections", "Send UDL: " + Globals.UDLPASSWORD);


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


    /**
     * Static, so one login result is shared across all instances.
     */
    public static long WintexLoggedIn = 0;
    public int AREA = 1;
    /**
     * Screen values for which the login skips fetching area state and raw data.
     */
    public int SYNC0 = 12;
    public int SYNC1 = 13;
    public int QUICK_KEYPAD = 28;
}
