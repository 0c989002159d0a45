/*
 * Sends the app's stored setup to a cloud server and turns the reply into feedback codes. A caller
 * starts a send with a command number. An AsyncTask copies that command, its context and its
 * device strings into shared static fields. postData then builds one URL-encoded form from three
 * parts: common device and account fields, a command-specific part filled by the add helpers from
 * the local database or from Globals, and site identity fields. The form is posted over HTTPS
 * through a client whose trust store holds one certificate loaded from assets. The reply comes
 * back as a two-element array of kind and text, which onPostExecute maps to feedback codes or a
 * toast.
 */
package com.valdatia.Valdatia_app.Controllers;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.valdatia.Valdatia_app.AppDelegate;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This holds request state in static fields shared by every send. Each send's task sets the
 * fields when it runs, and postData reads them there.
 */
public class Sessions extends Object {

    /**
     * Form pairs for the request being built. postData replaces this with a new list at the start
     * of every send, and the add helpers append to whatever list it holds. They only make sense
     * between that reset and the form encoding.
     */
    static List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    /**
     * Context used for assets, shared preferences and the database, null until a send's task has
     * run. postData reads preferences through it outside any try, so calling postData before a
     * task has run fails with a NullPointerException. In _getNewHttpClient the same failure is
     * caught and yields a null client.
     */
    static Context Context = null;
    /**
     * Command number that selects the command-specific part of the form and is also sent as the
     * command field. Each task writes it just before it posts.
     */
    static int PUSHCOMMAND = 0;
    /**
     * Sent as immortalmode for UPDATE_IMMORTAL. It is read when the post runs, not when the send
     * is started.
     */
    static String Immortal = null;
    /**
     * One field serves two commands: it is sent as zonestate for UPDATE_PLUGS and as appfeedback
     * for SEND_FEEDBACK.
     */
    static String State = null;
    /**
     * Created on the first post from the Context of that moment and reused by every later post.
     */
    static Database database = null;
    /**
     * Sent as zonenumber, only for UPDATE_PLUGS.
     */
    static String ZoneNumber = null;
    /**
     * Image payload for ADD_AREA_IMAGE, ADD_ROOM_IMAGE and ADD_USER_IMAGE, paired with Number as
     * the area, room or user number.
     */
    static String ImageData = null;
    /**
     * Sent as username, only for ADD_USER_IMAGE.
     */
    static String UserName = null;
    /**
     * Sent as usercode for ADD_USER_IMAGE. For UPDATE_ALERTS it both filters the alert query and
     * is sent as usercode.
     */
    static String UserCode = null;
    /**
     * For UPDATE_ALERTS it filters the alert query together with UserCode and is sent as
     * usernumber.
     */
    static String UserNumber = null;
    /**
     * Its decimal text goes out as the area, room or user number of an image upload; it starts at
     * 0.
     */
    static int Number = 0;
    /**
     * Sent as commandfeedback, only for SEND_FEEDBACK.
     */
    static String Feedback = null;
    /**
     * Both start null, so every task started before the first device send carries null for them.
     */
    static String Keypads = null, Expanders = null;

    /**
     * Builds a new HTTP client. Its https scheme checks server certificates against a keystore
     * holding only the certificate read from assets/certificates, with strict host-name matching
     * and the connect and read timeouts from Globals. Any failure along the way, such as a missing
     * asset, a null Context or an absent provider, is logged and the method returns null. postData
     * then fails at execute and reports EXCEPT.
     */
    public static HttpClient _getNewHttpClient(int PortInt) {
        HttpClient client = null;
        try
        {
            // Load the cloud server certificate from the asset directory
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The asset path is certificates/ followed by the configured name. The file must hold
            // one X.509 certificate that CertificateFactory can parse.
            String Name = Globals.CERTIFICATE_NAME;
            InputStream caInput = new BufferedInputStream(Context.getAssets().open("certificates/" + Name));
            Certificate ca;
            // Closing in finally releases the asset stream even when parsing throws.
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            // The cast holds because the factory was created for X.509. The subject goes to
            // standard output only.
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            // load(null, null) on the next line initialises an empty keystore. setCertificateEntry
            // throws on a keystore that was never loaded, so that call must come first.
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            // The single entry, under alias ca, is the only certificate in this store.
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLSv1.2", "AndroidOpenSSL");
            context.init(null, tmf.getTrustManagers(), null);

            // Strict matching requires the host name to match the certificate's names, with a
            // wildcard covering only one level of subdomain.
            X509HostnameVerifier hostnameVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;

            // Define the client connection
            HttpParams httpParams;
            // This first client only supplies a parameter object. The timeouts are written into
            // it, and it is then handed to the connection manager and to the returned client.
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();

            // Set the connection and socket timeouts
            httpParams = defaultHttpClient.getParams();
            // CO_TIMEOUT bounds setting up the connection and SO_TIMEOUT bounds each wait for
            // data, both read by the library as milliseconds.
            HttpConnectionParams.setConnectionTimeout(httpParams, Globals.CO_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, Globals.SO_TIMEOUT);

            SchemeRegistry registry = new SchemeRegistry();
            // This factory builds its TLS setup with the keystore as its trust store, so https
            // verification rests on the single asset certificate.
            SSLSocketFactory socketFactory = new SSLSocketFactory(keyStore);
            socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
            // Plain http keeps port 80. https uses Globals.POST_443 as its default port when a URL
            // names none.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", socketFactory, Globals.POST_443));

            // The thread-safe manager pools connections for this one client. postData shuts it
            // down after each post, so no connection is reused between sends.
            ClientConnectionManager manager = new ThreadSafeClientConnManager(defaultHttpClient.getParams(), registry);
            client = new DefaultHttpClient(manager, defaultHttpClient.getParams());
            // Sets the process-wide default verifier for HttpsURLConnection as a side effect. It
            // affects other code that uses that class, not this client.
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

        } catch (Exception exception) {
            // The exception goes to standard output, to the log under tag Exception and as a stack
            // trace, and then null is returned.
            System.out.println("e=" + exception);
            Log.i("Exception", exception.toString());
            exception.printStackTrace();
        }

        // null when any step above threw.
        return client;

    }

    /**
     * Nested class that extends the outer one, so its static methods reach the shared fields
     * without qualification.
     */
    public static class SendEverythingToServer extends Sessions {

        /**
         * Returns at once. The post happens on the AsyncTask's background thread, and its outcome
         * reaches the app only through updateFeedback or a toast.
         */
        public static void sendEverythingToServer(Context context, int command) {

            // The context and command go with this send's task, so a second send started before
            // postData runs does not change what this request carries.
            new didFinishLoading(context, command, Keypads, Expanders).execute("https://" + Globals.TEXECOMCONNECTSERVER + Globals.POST_64451_1);

        }



        /**
         * Keypads and Expanders stay set after this send's task has run. They are sent only when
         * the command is SEND_DEVICES.
         */
        public static void sendDevicesToServer(Context context, int command, String keypads, String expanders) {

            // Works like sendEverythingToServer but with explicit device strings, which the task
            // writes into Keypads and Expanders when it runs.
            new didFinishLoading(context, command, keypads, expanders).execute("https://" + Globals.TEXECOMCONNECTSERVER + Globals.POST_64451_1);

        }



        /**
         * Forwards the code to the listener held in Connections.Feedback when one is set.
         * Otherwise the update is dropped and nothing reports it.
         */
        public static void updateFeedback(String COMMAND) {
            if (Connections.Feedback != null) Connections.Feedback.feedbackChanged(COMMAND);
        }



        /**
         * Runs one post. doInBackground publishes this send's values into the shared fields and
         * posts on a worker thread. onPostExecute then turns the two-element result into feedback
         * on the main thread.
         */
        public static class didFinishLoading extends AsyncTask<String, Integer, String[]> {

            // This send's own context, command and device counts. AsyncTask runs one task at a
            // time, and each puts them in the shared fields before it posts.
            private final Context context;
            private final int command;
            private final String keypads, expanders;

            didFinishLoading(Context context, int command, String keypads, String expanders) {
                this.context = context;
                this.command = command;
                this.keypads = keypads;
                this.expanders = expanders;
            }

            /**
             * Runs on a background thread. The field writes must come before postToCloud, because
             * postData and the add helpers read only the shared fields, never this task's own
             * copies.
             */
            @Override
            protected String[] doInBackground(String... arg0) {

                Context = context;
                PUSHCOMMAND = command;
                Keypads = keypads;
                Expanders = expanders;
                String[] Result = null;
                // Progress 0 triggers onProgressUpdate on the main thread, which only calls the
                // base method.
                publishProgress(0);
                // arg0[0] is the URL passed to execute; an execute call with no arguments would
                // throw here.
                Result = postToCloud(arg0[0]);
                return Result;

            }



            /**
             * Hands only the first value to the base AsyncTask method, which does nothing visible.
             */
            @Override
            protected void onProgressUpdate(Integer... values) {

                super.onProgressUpdate(values[0]);

            }



            /**
             * Runs on the main thread. Result2[0] is the kind set by postData and Result2[1] the
             * body or error text. The kinds are tested in the order null, JSON, EXCEPT.
             */
            @Override
            protected void onPostExecute(String[] Result2) {

                // null here is the literal kind string postData sets when the response has no
                // entity, not a null reference.
                if (Result2[0].equals("null")) {
                    // No response entity was returned

                    updateFeedback("ERROR");

                } else {
                    if (Result2[0].equals("JSON")) {
                        // If JSON command has been returned

                        try {

                            // A body that is empty or the literal text null counts as a failure.
                            // Worked example: a reply with an entity but an empty body comes back
                            // as kind JSON with an empty string and ends here with ERROR.
                            if (Result2[1].equals("") ||
                                    Result2[1].equals("null")) {

                                updateFeedback("ERROR");

                            } else {
                                // These run before parsing. Any body that is neither empty nor
                                // null therefore marks setup complete, even one that then fails to
                                // parse and reports ERROR.
                                Globals.SETUP_COMPLETE = 1;
                                Globals.setFirstimeRun(Globals.SETUP_SCREENS_COUNT);

                                String COMMAND, LINE;
                                JSONObject JSON, SUB_JSON;
                                JSON = new JSONObject(Result2[1]);

                                Log.w("Command: ", Result2[1]);

                                // The test is on the raw text, so Line_01 appearing anywhere in
                                // the body selects this branch. getString then throws
                                // JSONException if the key itself is missing, which leads to
                                // ERROR.
                                if (Result2[1].contains("Line_01")) {

                                    LINE = JSON.getString("Line_01");

                                    // Branches are tried top to bottom with substring matching, so
                                    // the first phrase found wins. For example, Devices Updated
                                    // does not contain Device Updated, because an s follows
                                    // Device. It therefore falls to the no-feedback branch further
                                    // down.
                                    if (LINE.contains("Site Updated")) {
                                        updateFeedback("SITE_UPDATED");

                                    } else if (LINE.contains("Device Updated")) {
                                        updateFeedback("DEVICE_UPDATED");

                                    } else if (LINE.contains("Area Image Updated") ||
                                            LINE.contains("User Image Updated") ||
                                            LINE.contains("Room Image Updated")) {
                                        // No feedback for image updates

                                    } else if (LINE.contains("Site Updated")) {
                                        updateFeedback("SITE_UPDATED");

                                    } else if (LINE.contains("Smartcom Updated")) {
                                        updateFeedback("SITE_UPDATED");

                                    } else if (LINE.contains("Login Updated") ||
                                            LINE.contains("Plugs Updated") ||
                                            LINE.contains("Feedback Updated") ||
                                            LINE.contains("Devices Updated")) {
                                        // No feedback for these updates

                                    } else if (LINE.contains("Users Updated") &&
                                            command == Globals.ADD_USERS) {
                                        // Reached only when the reply says Users Updated and this
                                        // task's own command is ADD_USERS. For any other command
                                        // the same reply falls through and ends with ERROR unless
                                        // a later phrase matches.
                                        updateFeedback("ADD_USERS");

                                    } else if (LINE.contains("ARCS Updated") ||
                                            LINE.contains("Cloud Details Updated")) {
                                        // No feedback for these updates

                                    } else if (LINE.contains("Alerts Updated")) {
                                        updateFeedback("ALERTS_UPDATED");

                                    } else {
                                        // Any Line_01 text that matches none of the phrases above
                                        // is reported as ERROR.
                                        updateFeedback("ERROR");
                                    }

                                } else {

                                    // details holds a JSON string, not a nested object, so it is
                                    // parsed a second time. A missing details or command key
                                    // throws JSONException and gives ERROR.
                                    SUB_JSON = new JSONObject(JSON.getString("details"));
                                    COMMAND = SUB_JSON.getString("command");

                                    // Five command names are passed on unchanged as feedback
                                    // codes. Any other command name produces no feedback at all.
                                    if (COMMAND.equals("MODES_UPDATED")) {
                                        updateFeedback(COMMAND);

                                    } else if (COMMAND.equals("RECIPES_UPDATED")) {
                                        updateFeedback(COMMAND);

                                    } else if (COMMAND.equals("TIMERS_UPDATED")) {
                                        updateFeedback(COMMAND);

                                    } else if (COMMAND.equals("IMMORTAL_UPDATED")) {
                                        updateFeedback(COMMAND);

                                    } else if (COMMAND.equals("ZONES_UPDATED")) {
                                        updateFeedback(COMMAND);
                                    }
                                }
                            }

                        } catch (JSONException exception) {
                            // Parsing failures from either JSON layer end here.
                            updateFeedback("ERROR");
                            Log.i("Exception", exception.toString());
                            exception.printStackTrace();

                        }

                    } else {
                        // When the kind is none of the three, nothing is reported; postData only
                        // ever returns these three kinds.
                        if (Result2[0].equals("EXCEPT")) {
                            // If error has returned

                            updateFeedback("ERROR");

                            // The message is the exception's message, or its name when it has
                            // none, and is shown with the server's address left out.
                            if (Result2[1] != null) {
                                Result2[1] = Result2[1].replace("https://" + Globals.TEXECOMCONNECTSERVER, "Server");
                                if (Result2[1].contains("refused")) {
                                    Result2[1] = Result2[1].replace("refused", "cannot be established.");
                                }
                                // Uses this task's own context, so the toast belongs to the screen
                                // that started this send, even if a later send has since replaced
                                // the shared Context.
                                SessionsUpdate.showToast(context, Result2[1]);
                            }

                        }
                    }
                }

            }



            /**
             * Thin wrapper that hands the URL to the static postData on the task's background
             * thread.
             */
            private String[] postToCloud(String _url) {

                String[] JSONstring;
                JSONstring = postData(_url);
                return JSONstring;

            }

        }



        /**
         * Builds and sends one form and returns {kind, text}. The kind is JSON with the body when
         * the response has an entity, or null with an empty string when it has none. It is EXCEPT
         * when building or sending fails, with the exception's message, or its toString when the
         * message is null. It reads Context, PUSHCOMMAND and the other shared fields, so it must
         * run after a task has written them.
         */
        public static String[] postData(String url) {

            // Create a new HttpClient and Post Header
            HttpResponse response;
            String responseString = null;
            String type = null;
            HttpPost httpPost;
            HttpEntity resEntity;
            HttpClient client = null;

            // All three values come from the private preferences file named after AppDelegate's
            // simple class name, with empty strings when a key is absent.
            String registration_id = Context.getSharedPreferences(AppDelegate.class.getSimpleName(), Context.MODE_PRIVATE).getString("registration_id", "");
            String device_id = Context.getSharedPreferences(AppDelegate.class.getSimpleName(), Context.MODE_PRIVATE).getString("DEVICEGUID", "");
            String app_id = Context.getSharedPreferences(AppDelegate.class.getSimpleName(), Context.MODE_PRIVATE).getString("APPGUID", "");

            // A missing token is replaced by a fixed string, so the token field never goes out
            // empty.
            if (registration_id.equals("")) registration_id = "12fsgfasgsdhb34";

            // A fresh list on each call, so pairs from an earlier send never carry over into this
            // one.
            nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("deviceGUID", device_id));
            nameValuePairs.add(new BasicNameValuePair("appGUID", app_id));
            if (!Globals.OldRegistrationId.equals("")) {
            }
            nameValuePairs.add(new BasicNameValuePair("passkey", Globals.Passkey));
            nameValuePairs.add(new BasicNameValuePair("token", registration_id));
            nameValuePairs.add(new BasicNameValuePair("pushenabled", "1"));
            nameValuePairs.add(new BasicNameValuePair("emailenabled", "1"));
            nameValuePairs.add(new BasicNameValuePair("type", "0"));
            nameValuePairs.add(new BasicNameValuePair("device", "Android"));
            nameValuePairs.add(new BasicNameValuePair("app", String.valueOf(Globals.PushVersion)));
            nameValuePairs.add(new BasicNameValuePair("valdatia", "Valdatia"));
            nameValuePairs.add(new BasicNameValuePair("password", "PASSWORD_PLACEHOLDER"));
            // locale is read before getSettings runs and language after it. The two can therefore
            // differ if getSettings changes CurrentLanguage.
            nameValuePairs.add(new BasicNameValuePair("locale", Globals.CurrentLanguage));

            Globals.getSettings();

            nameValuePairs.add(new BasicNameValuePair("language", String.valueOf(Globals.CurrentLanguage)));
            nameValuePairs.add(new BasicNameValuePair("country", String.valueOf(Globals.CountryCode)));
            nameValuePairs.add(new BasicNameValuePair("timezone", String.valueOf(Globals.TimeZone)));
            nameValuePairs.add(new BasicNameValuePair("servername", "localhost"));
            nameValuePairs.add(new BasicNameValuePair("databasename", String.valueOf(Globals.DBNMC)));
            nameValuePairs.add(new BasicNameValuePair("databasepassword", String.valueOf(Globals.DBPWDC)));
            nameValuePairs.add(new BasicNameValuePair("databaseuser", String.valueOf(Globals.DBUSRC)));
            // sitenumber 1 matches the site_id 1 that every database query in the add helpers
            // filters on.
            nameValuePairs.add(new BasicNameValuePair("sitenumber", "1"));
            String DeviceName = "";

            try {
                // getDefaultAdapter returns null on hardware without Bluetooth. The resulting
                // NullPointerException is caught and the name stays empty. A null from getName is
                // later sent as the text null through String.valueOf.
                BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
                DeviceName = myDevice.getName();
            } catch (Exception e) {
                Log.i("Exception", e.toString());
                e.printStackTrace();
            }

            // The instance is created once and then reused by all later posts.
            if (database == null) {
                database = Database.getInstance(Context);
            }

            // Exactly one branch runs per command. ADD_ZONES and ADD_EVERYTHING add users, areas,
            // zones, modes, recipes, timers, outputs, part arms, rooms and ARC data. ADD_ROOMS
            // adds zones, rooms and cameras, and ADD_CAMERAS adds rooms and cameras. A command
            // that matches no branch sends only the common fields and the site fields.
            if (PUSHCOMMAND == Globals.ADD_CAMERAS) {
                addRooms();
                addCameras();

            } else {
                if (PUSHCOMMAND == Globals.ADD_ROOMS) {
                    addZones();
                    addRooms();
                    addCameras();

                } else {
                    if (PUSHCOMMAND == Globals.ADD_ZONES) {
                        addUsers();
                        addAreas();
                        addZones();
                        addModes();
                        addRecipes();
                        addTimers();
                        addPCOutputs();
                        addPartArms();
                        addRooms();
                        addARCS();

                    } else {
                        if (PUSHCOMMAND == Globals.ADD_EVERYTHING) {
                            // ADD_EVERYTHING differs from ADD_ZONES only in first calling
                            // cleanTable on the Cameras table with camera_id. Cameras themselves
                            // are not sent in this branch.
                            database.cleanTable("Cameras", "camera_id");
                            addUsers();
                            addAreas();
                            addZones();
                            addModes();
                            addRecipes();
                            addTimers();
                            addPCOutputs();
                            addPartArms();
                            addRooms();
                            addARCS();

                        } else {
                            if (PUSHCOMMAND == Globals.ADD_USERS) {
                                addUsers();

                            } else {
                                if (PUSHCOMMAND == Globals.UPDATE_MODES) {
                                    addModes();

                                } else {
                                    if (PUSHCOMMAND == Globals.UPDATE_RECIPES) {
                                        addRecipes();

                                    } else {
                                        if (PUSHCOMMAND == Globals.UPDATE_TIMERS) {
                                            addTimers();

                                        } else {
                                            if (PUSHCOMMAND == Globals.UPDATE_ZONES) {
                                                addZones();

                                            } else {
                                                if (PUSHCOMMAND == Globals.UPDATE_IMMORTAL) {
                                                    // Immortal and the other shared fields read in these
                                                    // branches hold whatever was last assigned to them.
                                                    // This class never sets them, so callers assign them
                                                    // before starting the send.
                                                    nameValuePairs.add(new BasicNameValuePair("immortalmode", Immortal));

                                                } else {
                                                    if (PUSHCOMMAND == Globals.UPDATE_SITE) {
                                                        addSiteDetails();

                                                    } else {
                                                        if (PUSHCOMMAND == Globals.UPDATE_ALERTS) {
                                                            addUserAlerts();

                                                        } else {
                                                            if (PUSHCOMMAND == Globals.UPDATE_PLUGS) {

                                                                // This usercode comes from Globals, while for
                                                                // ADD_USER_IMAGE and UPDATE_ALERTS it comes from the
                                                                // UserCode field.
                                                                nameValuePairs.add(new BasicNameValuePair("usercode", Globals.USERCODE));
                                                                nameValuePairs.add(new BasicNameValuePair("zonenumber", ZoneNumber));
                                                                nameValuePairs.add(new BasicNameValuePair("zonestate", State));

                                                            } else {
                                                                if (PUSHCOMMAND == Globals.SEND_LOGIN) {
                                                                    // Login sends only the common fields

                                                                } else {
                                                                    if (PUSHCOMMAND == Globals.SEND_FEEDBACK) {
                                                                        nameValuePairs.add(new BasicNameValuePair("appfeedback", State));
                                                                        nameValuePairs.add(new BasicNameValuePair("commandfeedback", Feedback));

                                                                    } else {
                                                                        if (PUSHCOMMAND == Globals.ADD_DEVICE) {
                                                                            nameValuePairs.add(new BasicNameValuePair("oldtoken", Globals.OldRegistrationId));

                                                                        } else {
                                                                            if (PUSHCOMMAND == Globals.SEND_DEVICES) {
                                                                                nameValuePairs.add(new BasicNameValuePair("keypads", Keypads));
                                                                                nameValuePairs.add(new BasicNameValuePair("expanders", Expanders));

                                                                            } else {
                                                                                if (PUSHCOMMAND == Globals.UPDATE_DEVICE) {
                                                                                    // UPDATE_DEVICE, UPDATE_SITES and ADD_AREA_IMAGE
                                                                                    // send the TEMP guid and serial. The check after the
                                                                                    // chain skips the regular guid and serial for these
                                                                                    // three, so each key appears once.
                                                                                    nameValuePairs.add(new BasicNameValuePair("guid", Globals.PANELGUIDTEMP));
                                                                                    nameValuePairs.add(new BasicNameValuePair("serial", Globals.PANELSERIALTEMP));

                                                                                } else {
                                                                                    if (PUSHCOMMAND == Globals.UPDATE_SITES) {
                                                                                        nameValuePairs.add(new BasicNameValuePair("guid", Globals.PANELGUIDTEMP));
                                                                                        nameValuePairs.add(new BasicNameValuePair("serial", Globals.PANELSERIALTEMP));

                                                                                        String Name = Globals.SITENAMETEMP;
                                                                                        String Summary = Globals.SITESUMMARYTEMP;

                                                                                        nameValuePairs.add(new BasicNameValuePair("sitename", Name));
                                                                                        nameValuePairs.add(new BasicNameValuePair("sitesummary", Summary));

                                                                                    } else {
                                                                                        if (PUSHCOMMAND == Globals.ADD_AREA_IMAGE) {
                                                                                            nameValuePairs.add(new BasicNameValuePair("guid", Globals.PANELGUIDTEMP));
                                                                                            nameValuePairs.add(new BasicNameValuePair("serial", Globals.PANELSERIALTEMP));

                                                                                            nameValuePairs.add(new BasicNameValuePair("areaimage", ImageData));
                                                                                            nameValuePairs.add(new BasicNameValuePair("areanumber", String.valueOf(Number)));

                                                                                        } else {
                                                                                            if (PUSHCOMMAND == Globals.ADD_ROOM_IMAGE) {
                                                                                                // ADD_ROOM_IMAGE and ADD_USER_IMAGE send no TEMP
                                                                                                // values. They reach the site block below and carry
                                                                                                // the regular PANELGUID and PANELSERIAL.
                                                                                                nameValuePairs.add(new BasicNameValuePair("roomimage", ImageData));
                                                                                                nameValuePairs.add(new BasicNameValuePair("roomnumber", String.valueOf(Number)));

                                                                                            } else {
                                                                                                if (PUSHCOMMAND == Globals.ADD_USER_IMAGE) {
                                                                                                    nameValuePairs.add(new BasicNameValuePair("userimage", ImageData));
                                                                                                    nameValuePairs.add(new BasicNameValuePair("usernumber", String.valueOf(Number)));
                                                                                                    nameValuePairs.add(new BasicNameValuePair("usercode", UserCode));

                                                                                                    String Name = UserName;
                                                                                                    nameValuePairs.add(new BasicNameValuePair("username", Name));

                                                                                                } else {
                                                                                                    if (PUSHCOMMAND == Globals.UPDATE_TOKEN) {

                                                                                                        // The cloud account fields and MIGRATED are copied
                                                                                                        // straight from Globals as stored.
                                                                                                        nameValuePairs.add(new BasicNameValuePair("cloud_username", Globals.CLOUDUSEREMAIL));
                                                                                                        nameValuePairs.add(new BasicNameValuePair("cloud_password", Globals.CLOUDUSERPASS));
                                                                                                        nameValuePairs.add(new BasicNameValuePair("cloud_firstname", Globals.CLOUDUSERFIRST));
                                                                                                        nameValuePairs.add(new BasicNameValuePair("cloud_lastname", Globals.CLOUDUSERLAST));
                                                                                                        nameValuePairs.add(new BasicNameValuePair("migrated", Globals.MIGRATED));

                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Every command other than these three gets the regular panel guid, serial, site name
            // and summary, including SEND_LOGIN and commands that match no branch.
            if (PUSHCOMMAND != Globals.UPDATE_DEVICE &&
                    PUSHCOMMAND != Globals.UPDATE_SITES &&
                    PUSHCOMMAND != Globals.ADD_AREA_IMAGE) {

                nameValuePairs.add(new BasicNameValuePair("guid", Globals.PANELGUID));
                nameValuePairs.add(new BasicNameValuePair("serial", Globals.PANELSERIAL));

                String Name = Globals.SITENAME;
                String Summary = Globals.SITESUMMARY;
                nameValuePairs.add(new BasicNameValuePair("sitename", Name));
                nameValuePairs.add(new BasicNameValuePair("sitesummary", Summary));

            }

            // The command goes out as its decimal value, the same number that chose the branch
            // above.
            String command = String.valueOf(PUSHCOMMAND);
            // The version string is written here as a fixed value rather than read from the build.
            nameValuePairs.add(new BasicNameValuePair("version", "2.0.9.1"));
            nameValuePairs.add(new BasicNameValuePair("devicetype", String.valueOf(Build.MODEL)));
            nameValuePairs.add(new BasicNameValuePair("devicename", String.valueOf(DeviceName)));
            nameValuePairs.add(new BasicNameValuePair("os", String.valueOf(Build.VERSION.RELEASE)));
            nameValuePairs.add(new BasicNameValuePair("command", command));
            nameValuePairs.add(new BasicNameValuePair("accountactive", "active"));
            nameValuePairs.add(new BasicNameValuePair("securityid", Globals.SECURITY_ID));
            nameValuePairs.add(new BasicNameValuePair("securitycode", Globals.SECURITY_CODE));

            try {
                // Pairs are encoded in list order, and each repeated key such as usernames[]
                // becomes its own key=value entry. The server therefore receives the per-row
                // arrays in the order the helpers added them.
                UrlEncodedFormEntity formentity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                httpPost = new HttpPost(url);
                httpPost.setEntity(formentity);

                // These headers, with the port value from Globals, go with every request whatever
                // the command.
                httpPost.setHeader("Signature", "Connect");
                httpPost.setHeader("Security_Name", "SECURITY_NAME_PLACEHOLDER");
                httpPost.setHeader("Security_Key", "SECURITY_KEY_PLACEHOLDER");
                httpPost.setHeader("Port", Globals.POST_64451_2);

                // A new client is built for each post, and building it reads the shared Context
                // for the certificate asset. A null client makes execute throw a
                // NullPointerException, whose null message leads to the toString form in the
                // catch.
                client = _getNewHttpClient(443);
                response = client.execute(httpPost);

                resEntity = response.getEntity();
                // Any entity counts as JSON here. The body is not checked until onPostExecute
                // parses it.
                if (resEntity != null) {
                    type = "JSON";
                    responseString = EntityUtils.toString(resEntity);
                } else {
                    type = "null";
                    responseString = "";
                }

            } catch (Exception e) {

                // Worked example: a NullPointerException with no message yields
                // java.lang.NullPointerException as the text, which onPostExecute then shows in a
                // toast.
                responseString = e.getMessage() != null ? e.getMessage() : e.toString();
                type = "EXCEPT";

                Log.i("Exception", e.toString());
                e.printStackTrace();
            } finally {
                // Shutting down the manager closes this client's connections whether the post
                // succeeded or threw. It is skipped when no client was built.
                if (client != null) client.getConnectionManager().shutdown();
            }

            // The array always has two elements, so onPostExecute indexes both without a length
            // check.
            return new String[]{type, responseString};
        }



        // Doubles single quotes so a value can be placed inside a quoted SQL literal
        private static String escapeSql(String value) {
            // Worked example: O'Brien becomes O''Brien. A null stays null, and String.format then
            // writes the text null into the query.
            return value == null ? null : value.replace("'", "''");
        }



        /**
         * Appends numberusers followed by seventeen parallel arrays, one entry per user row of
         * site 1 with a non-empty name. Column k of each row is read as the k-th name in Fields,
         * so adding or reordering columns means changing both places together.
         */
        public static void addUsers() {

            String Table = "Users";
            String Fields = "user_number, user_name, user_code, user_type, user_enabled, user_recipes, " +
                    "user_modes, user_devices, user_push, user_email, user_address, user_remember, " +
                    "user_fingerprint, user_button, user_sound, user_image, user_areas";
            // The cast sorts user_number as a number: stored text 1, 2, 10 comes out as 1, 2, 10
            // rather than 1, 10, 2. Locale.ENGLISH keeps the formatted site number in ASCII
            // digits.
            String command = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE site_id = '%d' AND " +
                            "user_name != '' ORDER BY CAST(user_number AS INTEGER) ASC",
                    Fields, Table, 1);

            Log.w("Command: ", command);

            String[][] Array = database.readFromDatabase(command);
            // The count goes first and equals the length of every array sent after it. With zero
            // rows only numberusers=0 is sent.
            String NumberUsers = String.valueOf(Array.length);
            nameValuePairs.add(new BasicNameValuePair("numberusers", NumberUsers));

            if (Array.length > 0) {

                for (int i = 0; i < Array.length; i++) {

                    String UserName = Array[i][1];
                    nameValuePairs.add(new BasicNameValuePair("usernumbers[]", Array[i][0]));
                    nameValuePairs.add(new BasicNameValuePair("usernames[]", UserName));
                    nameValuePairs.add(new BasicNameValuePair("usercodes[]", Array[i][2]));
                    nameValuePairs.add(new BasicNameValuePair("usertypes[]", Array[i][3]));
                    nameValuePairs.add(new BasicNameValuePair("userenabled[]", Array[i][4]));
                    nameValuePairs.add(new BasicNameValuePair("userrecipes[]", Array[i][5]));
                    nameValuePairs.add(new BasicNameValuePair("usermodes[]", Array[i][6]));
                    nameValuePairs.add(new BasicNameValuePair("userdevices[]", Array[i][7]));
                    nameValuePairs.add(new BasicNameValuePair("userpush[]", Array[i][8]));
                    nameValuePairs.add(new BasicNameValuePair("useremail[]", Array[i][9]));
                    nameValuePairs.add(new BasicNameValuePair("useraddress[]", Array[i][10]));
                    nameValuePairs.add(new BasicNameValuePair("userremembers[]", Array[i][11]));
                    nameValuePairs.add(new BasicNameValuePair("userfingerprints[]", Array[i][12]));
                    nameValuePairs.add(new BasicNameValuePair("userbuttons[]", Array[i][13]));
                    nameValuePairs.add(new BasicNameValuePair("usersounds[]", Array[i][14]));
                    nameValuePairs.add(new BasicNameValuePair("userimages[]", Array[i][15]));
                    nameValuePairs.add(new BasicNameValuePair("userareas[]", Array[i][16]));

                }
            }
        }



        /**
         * Follows the addUsers pattern with two columns. The query has no ORDER BY, so rows keep
         * whatever order the database returns.
         */
        public static void addAreas() {

            String Table = "Areas";
            String Fields = "area_number, area_name";
            String command = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE site_id = '%d' AND " +
                            "area_name != ''",
                    Fields, Table, 1);

            Log.w("Command: ", command);

            String[][] Array = database.readFromDatabase(command);
            String NumberAreas = String.valueOf(Array.length);
            nameValuePairs.add(new BasicNameValuePair("numberareas", NumberAreas));

            if (Array.length > 0) {

                for (int i = 0; i < Array.length; i++) {

                    String AreaName = Array[i][1];
                    nameValuePairs.add(new BasicNameValuePair("areanumbers[]", Array[i][0]));
                    nameValuePairs.add(new BasicNameValuePair("areanames[]", AreaName));

                }
            }
        }



        /**
         * Queries the table named Area with the same columns as addAreas and sends the rows under
         * numberpartarms, partnumbers[] and partnames[].
         */
        public static void addPartArms() {

            String Table = "Area";
            String Fields = "area_number, area_name";
            String command = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE site_id = '%d' AND " +
                            "area_name != ''",
                    Fields, Table, 1);

            Log.w("Command: ", command);

            String[][] Array = database.readFromDatabase(command);
            String NumberAreas = String.valueOf(Array.length);
            nameValuePairs.add(new BasicNameValuePair("numberpartarms", NumberAreas));

            if (Array.length > 0) {

                for (int i = 0; i < Array.length; i++) {

                    String PartArmName = Array[i][1];
                    nameValuePairs.add(new BasicNameValuePair("partnumbers[]", Array[i][0]));
                    nameValuePairs.add(new BasicNameValuePair("partnames[]", PartArmName));

                }
            }
        }



        /**
         * Sends eight columns per zone. Several keys carry a z prefix, and order_id and
         * zone_description go out as zoneorderids[] and zonedescriptions[].
         */
        public static void addZones() {

            String Table = "Zones";
            String Fields = "zone_number, zone_name, room_number, device_type, ricochet_device, " +
                    "zone_device, order_id, zone_description";
            String command = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE site_id = '%d' AND " +
                            "zone_name != ''",
                    Fields, Table, 1);

            Log.w("Command: ", command);

            String[][] Array = database.readFromDatabase(command);
            String NumberZones = String.valueOf(Array.length);
            nameValuePairs.add(new BasicNameValuePair("numberzones", NumberZones));

            if (Array.length > 0) {

                for (int i = 0; i < Array.length; i++) {
                    String ZoneName = Array[i][1];
                    nameValuePairs.add(new BasicNameValuePair("zzonenumbers[]", Array[i][0]));
                    nameValuePairs.add(new BasicNameValuePair("zzonenames[]", ZoneName));
                    nameValuePairs.add(new BasicNameValuePair("zroomnumbers[]", Array[i][2]));
                    nameValuePairs.add(new BasicNameValuePair("zdevicetypes[]", Array[i][3]));
                    nameValuePairs.add(new BasicNameValuePair("zricochetdevices[]", Array[i][4]));
                    nameValuePairs.add(new BasicNameValuePair("zzonedevices[]", Array[i][5]));
                    nameValuePairs.add(new BasicNameValuePair("zoneorderids[]", Array[i][6]));
                    nameValuePairs.add(new BasicNameValuePair("zonedescriptions[]", Array[i][7]));
                }
            }
        }



        /**
         * Leaves out rows whose recipe column equals the Recipe constant exactly. Every other row
         * of site 1 is sent with all twelve columns.
         */
        public static void addRecipes() {

            String Recipe = "<ffffffff ffffffff ffffffff ff>";
            String Table = "Recipes";
            String Fields = "recipe_number, recipe_name, recipe_description, recipe, recipe_events, " +
                    "recipe_groups, recipe_outputs, recipe_cameras, recipe_push, recipe_email, " +
                    "recipe_location, recipe_status";
            // Recipe sits inside a quoted literal; it holds no quote character, so it needs no
            // escaping.
            String command = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE site_id = '%d' AND " +
                            "recipe != '%s'",
                    Fields, Table, 1, Recipe);

            Log.w("Command: ", command);

            String[][] Array = database.readFromDatabase(command);
            String NumberRecipes = String.valueOf(Array.length);
            nameValuePairs.add(new BasicNameValuePair("numberrecipes", NumberRecipes));

            if (Array.length > 0) {

                for (int i = 0; i < Array.length; i++) {
                    String RecipeName = Array[i][1];
                    String RecipeDescription = Array[i][2];
                    nameValuePairs.add(new BasicNameValuePair("recipenumbers[]", Array[i][0]));
                    nameValuePairs.add(new BasicNameValuePair("recipenames[]", RecipeName));
                    nameValuePairs.add(new BasicNameValuePair("recipedescriptions[]", RecipeDescription));
                    nameValuePairs.add(new BasicNameValuePair("recipes[]", Array[i][3]));
                    nameValuePairs.add(new BasicNameValuePair("recipeevents[]", Array[i][4]));
                    nameValuePairs.add(new BasicNameValuePair("recipegroups[]", Array[i][5]));
                    nameValuePairs.add(new BasicNameValuePair("recipeoutputs[]", Array[i][6]));
                    nameValuePairs.add(new BasicNameValuePair("recipecameras[]", Array[i][7]));
                    nameValuePairs.add(new BasicNameValuePair("recipepushs[]", Array[i][8]));
                    nameValuePairs.add(new BasicNameValuePair("recipemails[]", Array[i][9]));
                    nameValuePairs.add(new BasicNameValuePair("recipelocations[]", Array[i][10]));
                    nameValuePairs.add(new BasicNameValuePair("recipestatuss[]", Array[i][11]));
                }
            }
        }



        /**
         * A row is left out only when mode equals Mode and mode_outputs also equals Output. For
         * example, a row whose mode equals Mode but whose outputs differ in any character is still
         * sent.
         */
        public static void addModes() {

            String Mode = "<00000000 00000000>";
            String Output = "<ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff ffffffff " +
                    "ffffffff ffffffff ffffffff ffffffff ffffffff ffff>";
            String Table = "Modes";
            String Fields = "mode_number, mode_name, mode_description, mode, mode_outputs, " +
                    "mode_cameras, mode_push, mode_email, mode_location, mode_status";
            String command = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE site_id = '%d' AND " +
                            "(mode != '%s' OR mode_outputs != '%s')",
                    Fields, Table, 1, Mode, Output);

            Log.w("Command: ", command);

            String[][] Array = database.readFromDatabase(command);
            String NumberModes = String.valueOf(Array.length);
            nameValuePairs.add(new BasicNameValuePair("numbermodes", NumberModes));

            if (Array.length > 0) {

                for (int i = 0; i < Array.length; i++) {

                    String ModeName = Array[i][1];
                    String ModeDescription = Array[i][2];
                    nameValuePairs.add(new BasicNameValuePair("modenumbers[]", Array[i][0]));
                    nameValuePairs.add(new BasicNameValuePair("modenames[]", ModeName));
                    nameValuePairs.add(new BasicNameValuePair("modedescriptions[]", ModeDescription));
                    nameValuePairs.add(new BasicNameValuePair("modes[]", Array[i][3]));
                    nameValuePairs.add(new BasicNameValuePair("modeoutputs[]", Array[i][4]));
                    nameValuePairs.add(new BasicNameValuePair("modecameras[]", Array[i][5]));
                    nameValuePairs.add(new BasicNameValuePair("modepushs[]", Array[i][6]));
                    nameValuePairs.add(new BasicNameValuePair("modemails[]", Array[i][7]));
                    nameValuePairs.add(new BasicNameValuePair("modelocations[]", Array[i][8]));
                    nameValuePairs.add(new BasicNameValuePair("modestatuss[]", Array[i][9]));

                }
            }
        }



        /**
         * Leaves out rows whose timer equals the Timer constant and sends five columns for each
         * remaining row of site 1.
         */
        public static void addTimers() {

            String Timer = "<ffffffff ffffffff>";
            String Table = "Timers";
            String Fields = "timer_number, timer_name, timer_description, timer, timer_status";
            String command = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE site_id = '%d' AND " +
                            "timer != '%s'",
                    Fields, Table, 1, Timer);

            Log.w("Command: ", command);

            String[][] Array = database.readFromDatabase(command);
            String NumberTimers = String.valueOf(Array.length);
            nameValuePairs.add(new BasicNameValuePair("numbertimers", NumberTimers));

            if (Array.length > 0) {

                for (int i = 0; i < Array.length; i++) {
                    String TimerName = Array[i][1];
                    String TimerDescription = Array[i][2];
                    nameValuePairs.add(new BasicNameValuePair("timernumbers[]", Array[i][0]));
                    nameValuePairs.add(new BasicNameValuePair("timernames[]", TimerName));
                    nameValuePairs.add(new BasicNameValuePair("timerdescriptions[]", TimerDescription));
                    nameValuePairs.add(new BasicNameValuePair("timers[]", Array[i][3]));
                    nameValuePairs.add(new BasicNameValuePair("timerstatuss[]", Array[i][4]));
                }
            }
        }



        /**
         * Sends each named output of site 1 with its number, device type, order id and time,
         * preceded by numberpcoutputs.
         */
        public static void addPCOutputs() {

            String Table = "PC_Outputs";
            String Fields = "output_number, output_name, device_type, order_id, output_time";
            String command = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE site_id = '%d' AND " +
                            "output_name != ''",
                    Fields, Table, 1);

            Log.w("Command: ", command);

            String[][] Array = database.readFromDatabase(command);
            String NumberOutputs = String.valueOf(Array.length);
            nameValuePairs.add(new BasicNameValuePair("numberpcoutputs", NumberOutputs));

            if (Array.length > 0) {

                for (int i = 0; i < Array.length; i++) {
                    String OutputName = Array[i][1];
                    nameValuePairs.add(new BasicNameValuePair("pcoutputnumbers[]", Array[i][0]));
                    nameValuePairs.add(new BasicNameValuePair("pcoutputnames[]", OutputName));
                    nameValuePairs.add(new BasicNameValuePair("pcoutputdevicetypes[]", Array[i][2]));
                    nameValuePairs.add(new BasicNameValuePair("pcoutputorderids[]", Array[i][3]));
                    nameValuePairs.add(new BasicNameValuePair("pcoutputtimes[]", Array[i][4]));
                }
            }
        }



        /**
         * Builds the query inline rather than from Table and Fields variables; only the site
         * number is formatted in.
         */
        public static void addRooms() {

            String command = String.format(Locale.ENGLISH, "SELECT " +
                            "room_number, room_name, room_image, order_id" +
                            " FROM " +
                            "Rooms" +
                            " WHERE site_id = '%d' AND " +
                            "room_name != ''",
                    1);

            Log.w("Command: ", command);

            String[][] Array = database.readFromDatabase(command);
            String NumberRooms = String.valueOf(Array.length);
            nameValuePairs.add(new BasicNameValuePair("numberrooms", NumberRooms));

            if (Array.length > 0) {

                for (int i = 0; i < Array.length; i++) {
                    String RoomName = Array[i][1];
                    nameValuePairs.add(new BasicNameValuePair("roomnumbers[]", Array[i][0]));
                    nameValuePairs.add(new BasicNameValuePair("roomnames[]", RoomName));
                    nameValuePairs.add(new BasicNameValuePair("roomimages[]", Array[i][2]));
                    nameValuePairs.add(new BasicNameValuePair("roomorderids[]", Array[i][3]));
                }
            }
        }



        /**
         * Sends twelve columns per camera of site 1, including the stored user and pass columns as
         * camerausers[] and camerapasss[].
         */
        public static void addCameras() {

            String Table = "Cameras";
            String Fields = "camera_number, camera_name, room_number, device_type, camera_ip, camera_port, " +
                    "camera_user, camera_pass, camera_command, camera_update_ip, camera_trigger, order_id";
            String command = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE site_id = '%d' AND " +
                            "camera_name != ''",
                    Fields, Table, 1);

            Log.w("Command: ", command);

            String[][] Array = database.readFromDatabase(command);
            String NumberCameras = String.valueOf(Array.length);
            nameValuePairs.add(new BasicNameValuePair("numbercameras", NumberCameras));

            if (Array.length > 0) {

                for (int i = 0; i < Array.length; i++) {
                    String CameraName = Array[i][1];
                    nameValuePairs.add(new BasicNameValuePair("cameranumbers[]", Array[i][0]));
                    nameValuePairs.add(new BasicNameValuePair("cameranames[]", CameraName));
                    nameValuePairs.add(new BasicNameValuePair("croomnumbers[]", Array[i][2]));
                    nameValuePairs.add(new BasicNameValuePair("cdevicetypes[]", Array[i][3]));
                    nameValuePairs.add(new BasicNameValuePair("cameraips[]", Array[i][4]));
                    nameValuePairs.add(new BasicNameValuePair("cameraports[]", Array[i][5]));
                    nameValuePairs.add(new BasicNameValuePair("camerausers[]", Array[i][6]));
                    nameValuePairs.add(new BasicNameValuePair("camerapasss[]", Array[i][7]));
                    nameValuePairs.add(new BasicNameValuePair("cameracommands[]", Array[i][8]));
                    nameValuePairs.add(new BasicNameValuePair("cameraupdateips[]", Array[i][9]));
                    nameValuePairs.add(new BasicNameValuePair("cameratriggers[]", Array[i][10]));
                    nameValuePairs.add(new BasicNameValuePair("cameraorderids[]", Array[i][11]));
                }
            }
        }



        /**
         * Sends usercode and usernumber even when no row matches, and adds the ten sound columns
         * only when one does.
         */
        public static void addUserAlerts() {

            String Table = "Users";
            String Fields = "user_sound0, user_sound1, user_sound2, user_sound3, user_sound4, " +
                    "user_sound5, user_sound6, user_sound7, user_sound8, user_sound9";
            // UserNumber and UserCode go through escapeSql because they sit inside quoted
            // literals. A value such as 4'5 becomes 4''5 in the query and still compares against
            // the stored text 4'5.
            String command = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE site_id = '%d' AND " +
                            "user_number = '%s' AND user_code = '%s'",
                    Fields, Table, 1,
                    escapeSql(UserNumber), escapeSql(UserCode));

            String[][] Array = database.readFromDatabase(command);
            nameValuePairs.add(new BasicNameValuePair("usercode", UserCode));
            nameValuePairs.add(new BasicNameValuePair("usernumber", UserNumber));

            if (Array.length > 0) {
                // The loop runs once, so when several rows match only the first row's sounds are
                // sent. These keys have no [] suffix, so the server receives single values.
                for (int i = 0; i < 1; i++) {
                    nameValuePairs.add(new BasicNameValuePair("user_sound0", Array[i][0]));
                    nameValuePairs.add(new BasicNameValuePair("user_sound1", Array[i][1]));
                    nameValuePairs.add(new BasicNameValuePair("user_sound2", Array[i][2]));
                    nameValuePairs.add(new BasicNameValuePair("user_sound3", Array[i][3]));
                    nameValuePairs.add(new BasicNameValuePair("user_sound4", Array[i][4]));
                    nameValuePairs.add(new BasicNameValuePair("user_sound5", Array[i][5]));
                    nameValuePairs.add(new BasicNameValuePair("user_sound6", Array[i][6]));
                    nameValuePairs.add(new BasicNameValuePair("user_sound7", Array[i][7]));
                    nameValuePairs.add(new BasicNameValuePair("user_sound8", Array[i][8]));
                    nameValuePairs.add(new BasicNameValuePair("user_sound9", Array[i][9]));
                }
            }
        }



        /**
         * Copies site settings from Globals into the form without touching the database. WIFISSID
         * goes out as homewifi and SITEINSTALLER as installerdetails.
         */
        public static void addSiteDetails() {

            nameValuePairs.add(new BasicNameValuePair("userremember", Globals.USERREMEMBER));
            nameValuePairs.add(new BasicNameValuePair("userfingerprint", Globals.USERFINGERPRINT));
            nameValuePairs.add(new BasicNameValuePair("latitude", Globals.LATITUDE));
            nameValuePairs.add(new BasicNameValuePair("longitude", Globals.LONGITUDE));
            String HOMEWIFI = Globals.WIFISSID;
            String INSTALLER = Globals.SITEINSTALLER;
            nameValuePairs.add(new BasicNameValuePair("homewifi", HOMEWIFI));
            nameValuePairs.add(new BasicNameValuePair("installerdetails", INSTALLER));

            nameValuePairs.add(new BasicNameValuePair("smartcomstatus", Globals.SMARTCOMUPGRADEPROCESS));
            nameValuePairs.add(new BasicNameValuePair("smartcomversion", Globals.SMARTCOMVERSION));
            nameValuePairs.add(new BasicNameValuePair("smartcomupgrade", Globals.SMARTCOMUPGRADE));

        }



        /**
         * Sends ARC data only when ARC_DATA exists with at least 30 keys. That matches the keys
         * read below: five numbered groups of pri, sec, acc, prot and port give 25, plus com_1 to
         * com_3 and exp_0 and exp_1 give 30.
         */
        public static void addARCS() {

            long arcs_available = Globals.ARC_DATA != null ? Globals.ARC_DATA.length() : 0;
            // length() counts keys, not whether the expected ones are present. A missing key makes
            // getString throw, and the exception is logged. The pairs already added, including
            // numberarcs=5, stay in the form.
            if (Globals.ARC_DATA != null && Globals.ARC_DATA.length() >= 30) {
                try {
                    // The count is fixed at 5 rather than taken from the data.
                    nameValuePairs.add(new BasicNameValuePair("numberarcs", String.valueOf(5)));

                    // These keys are numbered from 1: i runs from 0 to 4 and reads pri_1 through
                    // pri_5, and likewise for the other four names.
                    for (int i = 0; i < 5; i++) {
                        String ap = Globals.ARC_DATA.getString(String.format(Locale.ENGLISH, "pri_%d", (i + 1)));
                        String as = Globals.ARC_DATA.getString(String.format(Locale.ENGLISH, "sec_%d", (i + 1)));
                        String aa = Globals.ARC_DATA.getString(String.format(Locale.ENGLISH, "acc_%d", (i + 1)));
                        String apr = Globals.ARC_DATA.getString(String.format(Locale.ENGLISH, "prot_%d", (i + 1)));
                        String apo = Globals.ARC_DATA.getString(String.format(Locale.ENGLISH, "port_%d", (i + 1)));
                        String arc_pris = ap;
                        String arc_secs = as;
                        String arc_accs = aa;
                        nameValuePairs.add(new BasicNameValuePair("arc_pris[]", arc_pris));
                        nameValuePairs.add(new BasicNameValuePair("arc_secs[]", arc_secs));
                        nameValuePairs.add(new BasicNameValuePair("arc_accs[]", arc_accs));
                        nameValuePairs.add(new BasicNameValuePair("arc_prots[]", apr));
                        nameValuePairs.add(new BasicNameValuePair("arc_ports[]", apo));
                    }

                    for (int i = 0; i < 3; i++) {
                        String ac = Globals.ARC_DATA.getString(String.format(Locale.ENGLISH, "com_%d", (i + 1)));
                        nameValuePairs.add(new BasicNameValuePair("arc_coms[]", ac));
                    }

                    // The exp keys are numbered from 0, unlike the others. Both com and exp values
                    // go under arc_coms[], so that array carries five entries in order: com_1,
                    // com_2, com_3, exp_0, exp_1.
                    for (int i = 0; i < 2; i++) {
                        String ac = Globals.ARC_DATA.getString(String.format(Locale.ENGLISH, "exp_%d", (i)));
                        nameValuePairs.add(new BasicNameValuePair("arc_coms[]", ac));
                    }

                } catch (Exception e) {
                    Log.w("Connections", "Add ARCS exception: " + e.toString());
                }
            }
        }
    }
}
