/*
 * Builds one Paho Android MQTT client from settings in Globals and reports its progress through
 * Globals flags, toasts and the Connections singleton. Callers run MqttHelper(...) first. It uses
 * initialise to work out the broker URI, client id, topics and credentials, creates the static
 * client and starts an asynchronous connect, over TLS with one bundled CA when enabled. A
 * successful connect subscribes to the data topic or the command topic, depending on
 * Globals.UpgradeSmartcom, and a successful subscribe starts the matching login. Teardown goes
 * unsubscribe, disconnect, closeClient, and closeClient nulls the shared client.
 */
package com.valdatia.Valdatia_app.Controllers;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.valdatia.Valdatia_app.SmartcomUpdate;
import com.valdatia.Valdatia_rkp.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttHelper {
    String TAG = "MqttHelper";
    String LOGTAG = "MqttHelper";
    /**
     * Static, so every MqttHelper instance shares one client; closeClient sets it back to null,
     * after which a new MqttHelper(...) call is needed before any other method here can use it.
     */
    public static MqttAndroidClient mqttAndroidClient;
    /**
     * Singleton that receives the login, build-version and disconnect notifications sent from the
     * listeners below.
     */
    Connections connections = Connections.getInstance();
    String clientId;
    String username;
    String password;
    String subscriptionTopic;
    String subscriptionCommand;
    String serverUri;
    /**
     * CleanSession and AllowReconnect are copied from the MqttHelper(...) arguments and read only
     * in connect.
     */
    boolean CleanSession;
    boolean AllowReconnect;
    /**
     * Named like its type, so Context.getResources() below reads this field rather than making a
     * static call; MqttHelper(...) sets it before initialise needs it for the content resolver.
     */
    Context Context;

    /**
     * Fills serverUri, clientId, topics and credentials from Globals; it must run before the
     * client is built, because MqttAndroidClient takes serverUri and clientId when it is created.
     */
    public void initialise() {
        String deviceName;
        try {
            deviceName = android.os.Build.MODEL;

            BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
            deviceName = myDevice.getName();

        } catch (Exception e) {
            Log.i("Exception", e.toString());
            e.printStackTrace();
        }
        String URL = "tcp://";
        // Only the exact string "1" turns on TLS, and any other value keeps the tcp scheme;
        // connect applies the same test when deciding whether to install the SSL socket factory.
        if (Globals.MQTTTLS.equals("1")) {
            URL = "ssl://";
        }

        serverUri = String.format(Locale.ENGLISH, "%s%s:%s", URL, Globals.MQTTHOST, Globals.MQTTPORT);
        String device_id = Settings.Secure.getString(Context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // A fresh UUID on each call means two setups in practice never share a client id, so the
        // broker cannot link a new connection to an earlier session, even when CleanSession is
        // false.
        String random_id = UUID.randomUUID().toString();

        clientId = "ValdatiaConnectAndroidApp-" + random_id + "-" + device_id;


        // The topic prefix is lower-cased: MQTTNAME "Pump7" yields "pump7/transparentout" here and
        // "pump7/response" for commands. The username is lower-cased too, but the password is used
        // as given.
        subscriptionTopic = String.format("%s/%s", Globals.MQTTNAME.toLowerCase(Locale.ENGLISH), "transparentout");
        subscriptionCommand = String.format("%s/%s", Globals.MQTTNAME.toLowerCase(Locale.ENGLISH), "response");
        username = Globals.MQTTUSER.toLowerCase(Locale.ENGLISH);
        password = Globals.MQTTPASS;
    }


    /**
     * A plain void method that shares the class name, so it runs only when called explicitly after
     * construction; each call builds a new static client and starts connecting.
     */
    public void MqttHelper(Context context, int MQTTConnectTimeout, boolean CleanSessionOption, boolean AllowReconnect) {

        this.CleanSession = CleanSessionOption;
        this.AllowReconnect = AllowReconnect;
        this.Context = context;

        initialise();
        mqttAndroidClient = new MqttAndroidClient(context, serverUri, clientId);

        // This default callback only logs; callers that need incoming messages install their own
        // through setCallback, which replaces this one.
        mqttAndroidClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                Log.w("mqtt", serverURI);
            }

            @Override
            public void connectionLost(Throwable cause) {
                Log.w("mqtt", "");
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                Log.w("Mqtt", message.toString());

            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                Log.w("mqtt", token.toString());

            }
        });

        // The connect is asynchronous: this method returns before the broker answers, and the
        // result arrives in the listener inside connect.
        connect(MQTTConnectTimeout);
    }


    /**
     * Works only between MqttHelper(...) creating the client and closeClient nulling it.
     */
    public void setCallback(MqttCallbackExtended callback) {
        mqttAndroidClient.setCallback(callback);
    }

    /**
     * Builds a TLS 1.2 context from the AndroidOpenSSL provider, with trust anchors taken from the
     * key store made by getKeyStore; null key managers mean no client certificate is offered. Any
     * failure is logged and rethrown as a RuntimeException, which the catch in connect absorbs.
     */
    public SSLContext getSslContextForCertificateFile(Context c, String fileName) {
        try {
            KeyStore keyStore = getKeyStore(c, fileName);
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLSv1.2",
                    "AndroidOpenSSL");

            sslContext.init((KeyManager[]) null, tmf.getTrustManagers(), new SecureRandom());
            return sslContext;
        } catch (Exception e) {
            String msg =
                    "cannot create http client with certificate from assets (which JellyBean lack)";
            Log.w("SslUtilsAndroid", msg, e);
            throw new RuntimeException(msg);
        }
    }

    /**
     * Reads one X.509 certificate from assets/certificates/fileName into an empty in-memory key
     * store under the alias "ca". On any failure it logs and returns null, and
     * TrustManagerFactory.init then falls back to the platform's default trust store.
     */
    private KeyStore getKeyStore(Context c, String fileName) {
        KeyStore keyStore = null;
        try {
            AssetManager assetManager = c.getAssets();
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = assetManager.open("certificates/" + fileName);

            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                Log.w("SslUtilsAndroid", "ca="
                        + ((X509Certificate) ca).getSubjectDN());
            } finally {
                // Closed in finally so the asset stream is released even when parsing throws.
                caInput.close();
            }


            String keyStoreType = KeyStore.getDefaultType();
            keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null arguments creates an empty store instead of reading one from a
            // stream.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca); //if more than 1 CA add with differ. names
        } catch (Exception e) {
            Log.e("SslUtilsAndroid", "Error during getting keystore", e);
        }
        return keyStore;
    }

    /**
     * Builds the connect options from fields set by MqttHelper(...) and initialise, adds TLS when
     * enabled, then starts an asynchronous connect whose listener updates Globals and moves on to
     * subscribeToTopic.
     */
    private void connect(final int MQTTConnectTimeout) {
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        try {
            mqttConnectOptions.setAutomaticReconnect(AllowReconnect);
            mqttConnectOptions.setCleanSession(CleanSession);
            mqttConnectOptions.setUserName(username);
            mqttConnectOptions.setPassword(password.toCharArray());
            // Paho takes both the connect timeout and the keep-alive in seconds, so the broker is
            // pinged after 60 idle seconds.
            mqttConnectOptions.setConnectionTimeout(MQTTConnectTimeout);
            mqttConnectOptions.setKeepAliveInterval(60);
            String fileName = "DST_Root_CA_X3.pem";
            // If building the SSL context throws, the catch below only logs, and the connect still
            // goes ahead with the options set before the exception.
            if (Globals.MQTTTLS.equals("1")) {
                SSLContext c = getSslContextForCertificateFile(Context, fileName);

                SSLSocketFactory factory = c.getSocketFactory();
                mqttConnectOptions.setSocketFactory(factory);

                HostnameVerifier myHostVerify;
                // The strict verifier requires the names in the server certificate to match the
                // host in serverUri, on top of the CA chain check done by the socket factory.
                myHostVerify = org.apache.http.conn.ssl.SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
                mqttConnectOptions.setSSLHostnameVerifier((X509HostnameVerifier) myHostVerify);

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.w("Debug", String.format("Set Certificate: %s", e.toString()));
        }
        // Connect.
        try {
            // Cleared before connecting so that anyone reading the flag sees 0 until onSuccess
            // sets it to 1.
            Globals.MQTTConnected = 0;
            mqttAndroidClient.connect(mqttConnectOptions, null, new IMqttActionListener() {

                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    try {
                        DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                        // Buffering is off, so messages published while offline are not kept; the
                        // size of 100 and the other settings matter only if buffering is turned
                        // on.
                        disconnectedBufferOptions.setBufferEnabled(false);
                        disconnectedBufferOptions.setBufferSize(100);
                        disconnectedBufferOptions.setPersistBuffer(false);
                        disconnectedBufferOptions.setDeleteOldestMessages(false);
                        mqttAndroidClient.setBufferOpts(disconnectedBufferOptions);
                        // MQTTDisconnected is cleared only once a connect has actually succeeded.
                        Globals.MQTTDisconnected = 0;
                        Globals.MQTTConnected = 1;
                        // UpgradeSmartcom 0 picks the topic ending in transparentout and any other
                        // value the one ending in response; the subscribe success handler then
                        // calls the matching login.
                        if (Globals.UpgradeSmartcom == 0) subscribeToTopic(subscriptionTopic);
                        else subscribeToTopic(subscriptionCommand);
                    } catch (Exception e) {
                        Log.i("Exception", e.toString());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    try {
                        String error = "Unknown";
                        if (throwable != null) {
                            error = throwable.toString();
                        }

                        Log.w("Mqtt", "Failed to connect to: " + serverUri + " " + error );
                        // Paho codes 32100 and 32110 mean a connection already exists or is in
                        // progress, so no toast is shown. A missing trust anchor, for example a
                        // server chain that does not end at the bundled CA, gets the certificate
                        // message, and any other failure gets the generic one.
                        if (error.contains("Client is connected (32100)") || error.contains("Connect already in progress (32110)")) {

                        } else   if (error.contains("Trust anchor for certification path not found")) {
                            String CErrorMsg = Context.getResources().getString(R.string.There_was_no_response_from_the_server_or_there_was_a_certificate_error);
                            Toast toast = Toast.makeText(Context.getApplicationContext(), CErrorMsg, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                        } else {
                            String connError = Context.getResources().getString(R.string.There_was_no_response_from_the_server);
                            Toast toast = Toast.makeText(Context.getApplicationContext(), connError, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                        }
                    } catch (Exception e) {
                        Log.i("Exception", e.toString());
                        e.printStackTrace();
                    }

                    // Runs after every branch, including the silent 32100 and 32110 cases, so a
                    // registered listener is told DISCONNECTED on any connect failure.
                    if (connections.connectionInterface != null) connections.connectionInterface.connectionsChanged("DISCONNECTED");
                }
            });
        } catch (MqttException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Subscribes at QoS 2 after resetting both subscribe flags, so code polling them sees 0 and 0
     * until one listener sets either MQTTSubscribed or MQTTSubscribeFail to 1.
     */
    public void subscribeToTopic(String subscription) {
        Globals.MQTTSubscribeFail = 0;
        Globals.MQTTSubscribed = 0;
        try {
            mqttAndroidClient.subscribe(subscription, 2, null, new IMqttActionListener() {

                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.w("Mqtt", "Subscribed!");
                    Globals.MQTTSubscribed = 1;
                    // The login is chosen from UpgradeSmartcom at the moment the subscribe
                    // succeeds, so it matches the topic chosen in connect only if the flag has not
                    // changed in between.
                    if (Globals.UpgradeSmartcom == 0) connections.loginToMQTT();
                    else SmartcomUpdate.loginToMQTT();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.w("Mqtt", "Subscribed fail!");
                    Globals.MQTTSubscribed = 0;
                    Globals.MQTTSubscribeFail = 1;
                    String error = "Unknown";
                    if (exception != null) {
                        error = exception.toString();
                    }
                    // Errors containing "Connection lost (32109)" or the substring "connected",
                    // which also matches "disconnected", show no toast; any other error shows the
                    // generic server message with the error text appended.
                    if (error.contains("Connection lost (32109)") || error.contains("connected")) {


                    } else {
                        String Message = "Failed to subscribe to the server: " + error;
                        String Txt = Context.getResources().getString(R.string.There_was_no_response_from_the_server) + error;

                        Toast toast = Toast.makeText(Context.getApplicationContext(), Txt, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }

                }
            });

        } catch (MqttException ex) {
            System.err.println("Exception whilst subscribing");
            ex.printStackTrace();
        }
    }

    /**
     * Subscribes at QoS 2 without touching the Globals subscribe flags; on success it asks
     * Connections for the build version instead of logging in.
     */
    public void subscribeToCommand(String subscription) {
        try {
            mqttAndroidClient.subscribe(subscription, 2, null, new IMqttActionListener() {

                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.w("Mqtt", "Resubscribed!");
                    connections.getBuildVersion();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.w("Mqtt", "Resubscribed fail!");
                    String error = "Unknown";
                    if (exception != null) {
                        error = exception.toString();
                    }
                    if (error.contains("Connection lost (32109)") || error.contains("connected")) {

                    } else {
                        String Message = "Failed to subscribe to the command topic: " + error;
                        String Txt = Context.getResources().getString(R.string.There_was_no_response_from_the_server) + error;

                        Toast toast = Toast.makeText(Context.getApplicationContext(), Txt, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }

                }
            });

        } catch (MqttException ex) {
            System.err.println("Exception whilst subscribing");
            ex.printStackTrace();
        }
    }

    /**
     * Same QoS and flag handling as subscribeToTopic, but success only sets MQTTSubscribed and
     * starts no login.
     */
    public void resubscribeToTopic(String subscription) {
        Globals.MQTTSubscribeFail = 0;
        Globals.MQTTSubscribed = 0;
        try {
            mqttAndroidClient.subscribe(subscription, 2, null, new IMqttActionListener() {

                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.w("Mqtt", "Resubscribed!");
                    Globals.MQTTSubscribed = 1;
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.w("Mqtt", "Resubscribed fail!");
                    Globals.MQTTSubscribed = 0;
                    Globals.MQTTSubscribeFail = 1;
                    String error = "Unknown";
                    if (exception != null) {
                        error = exception.toString();
                    }
                    if (error.contains("Connection lost (32109)") || error.contains("connected")) {

                    } else {
                        String Message = "Failed to resubscribe to the server: " + error;
                        String Txt = Context.getResources().getString(R.string.There_was_no_response_from_the_server) + error;

                        Toast toast = Toast.makeText(Context.getApplicationContext(), Txt, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }

                }
            });

        } catch (MqttException ex) {
            System.err.println("Exception whilst subscribing");
            ex.printStackTrace();
        }
    }

    /**
     * Success, failure and a thrown MqttException all end in Disconnect, and both callbacks clear
     * MQTTSubscribed first.
     */
    public void unSubscribe(String subscription) {
        try {
            IMqttToken token = mqttAndroidClient.unsubscribe(subscription);
            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Globals.MQTTSubscribed = 0;
                    Log.w("Mqtt", "Unsubscribed!");
                    Disconnect();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Globals.MQTTSubscribed = 0;
                    String error = "Unknown";
                    if (exception != null) {
                        error = exception.toString();
                    }
                    Log.w("Mqtt", "Failed to Unsubscribe: " + error);
                    if (error.contains("Client is currently disconnecting")) {

                    }
                    Disconnect();

                }

            });

        } catch (MqttException e) {
            Log.w("Mqtt", "Unsubscribed exception!");
            e.printStackTrace();
            Disconnect();

        }
    }

    /**
     * Unlike unSubscribe, a failure here only logs and leaves the connection up; on success the
     * client is disconnected and SmartcomUpdate is notified only while UpgradeSmartcom is 1.
     */
    public void commandUnsubscribe(String command) {

        try {
            IMqttToken token = mqttAndroidClient.unsubscribe(command);
            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.w("Mqtt", "Command Unsubscribed!");

                    if (Globals.UpgradeSmartcom == 1) {
                        // DisconnectCommand does not notify Connections, so on this path the
                        // notification comes from SmartcomUpdate.disconnectMQTT.
                        DisconnectCommand();
                        SmartcomUpdate.disconnectMQTT();
                    }

                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    String error = "Unknown";
                    if (exception != null) {
                        error = exception.toString();
                    }
                    Log.w("Mqtt", "Command Failed to Unsubscribe: " + error);

                }

            });

        } catch (MqttException e) {
            Log.w("Mqtt", "Unsubscribed exception!");
            e.printStackTrace();
        }
    }

    /**
     * Disconnects with a quiesce timeout of 0, so in-flight work is not waited for. Every outcome
     * closes the client and calls connections.MQTTDisconnected, but the Globals flags are set to
     * disconnected only in the two callbacks. The general catch also covers a client that
     * closeClient has already nulled.
     */
    public void Disconnect() {
        try {
            IMqttToken token = mqttAndroidClient.disconnect(0L);
            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Globals.MQTTConnected = 0;
                    Globals.MQTTDisconnected = 1;
                    // we are now successfully disconnected

                    Log.w("Mqtt", "Disconnected!");
                    closeClient();
                    connections.MQTTDisconnected();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Globals.MQTTConnected = 0;
                    Globals.MQTTDisconnected = 1;
                    String error = "Unknown";
                    if (exception != null) {
                        error = exception.toString();
                    }
                    Log.w("Mqtt", "Failed to disconnect: " + error);
                    closeClient();
                    connections.MQTTDisconnected();

                }
            });
        } catch (MqttException e) {
            Log.w("Mqtt", "Disconnection exception!");
            e.printStackTrace();
            closeClient();
            connections.MQTTDisconnected();
        } catch (Exception e) {
            Log.w("Mqtt", "Disconnection exception!");
            e.printStackTrace();
            closeClient();
            connections.MQTTDisconnected();

        }
    }

    /**
     * Does the same disconnect as Disconnect but never calls Connections. On failure it sets
     * MQTTConnected to 1 and MQTTDisconnected to 0, the reverse of Disconnect, and still closes
     * the client.
     */
    public void DisconnectCommand() {
        try {
            IMqttToken token = mqttAndroidClient.disconnect(0L);
            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Globals.MQTTConnected = 0;
                    Globals.MQTTDisconnected = 1;
                    // we are now successfully disconnected

                    Log.w("Mqtt", "Disconnected!");
                    closeClient();

                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Globals.MQTTConnected = 1;
                    Globals.MQTTDisconnected = 0;
                    String error = "Unknown";
                    if (exception != null) {
                        error = exception.toString();
                    }
                    Log.w("Mqtt", "Failed to disconnect: " + error);
                    closeClient();

                }
            });
        } catch (MqttException e) {
            Log.w("Mqtt", "Disconnection exception!");
            e.printStackTrace();
            closeClient();
        } catch (Exception e) {
            Log.w("Mqtt", "Disconnection exception!");
            e.printStackTrace();
            closeClient();

        }
    }

    /**
     * Closes the shared client and nulls it; the null check makes a repeat call do nothing.
     */
    public void closeClient() {
        try {
            if (mqttAndroidClient != null) {
                mqttAndroidClient.close();
                mqttAndroidClient = null;
            }
        } catch (Exception e) {
            Log.i("Exception", e.toString());
            e.printStackTrace();
        }
    }
}
