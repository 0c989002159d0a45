/*
 * Fetches an account update from a remote server over HTTPS and applies it to app-wide state.
 * getUpdateFromServer stores the context, then starts an AsyncTask whose background step calls
 * postData. postData builds a form POST from shared preferences and Globals and sends it through a
 * client from _getNewHttpClient, which trusts a certificate read from the app's assets, then
 * returns a tag/body pair. onPostExecute branches on that tag on the UI thread, writes the parsed
 * account and detail data into Globals and, via Server, the database, then reports through
 * StartConnectToSite, a toast or the feedback listener. The shared static Context must be set
 * before postData or _getNewHttpClient runs.
 */
package com.valdatia.Valdatia_app.Controllers;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.valdatia.Valdatia_app.AppDelegate;
import com.valdatia.Valdatia_app.MenuTableViewActivity;
import com.valdatia.Valdatia_rkp.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.valdatia.Valdatia_app.Controllers.Globals.*;

public class SessionsUpdate {

    // *****************************************************************************************************************************************************
    //******************************************  GETTING INFORMATION FROM ACCOUNT AND UPDATE **********************************************************
    //******************************************************************************************************************************************************

    static List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    /**
     * Set from the push command argument each time getUpdateFromServer is called.
     */
    static int PUSHCOMMAND;
    /**
     * Shared by the whole request path: postData reads shared preferences through it and
     * _getNewHttpClient opens assets with it, so it must be assigned first. Because the field name
     * hides the android.content.Context type, the type is written fully qualified where both are
     * needed.
     */
    static Context Context;

    /**
     * Returns null instead of throwing if anything fails, such as a missing asset, a bad
     * certificate or an unavailable TLS provider; postData then fails on execute and reports
     * "EXCEPT".
     */
    public static HttpClient _getNewHttpClient(final int PortInt) {
        DefaultHttpClient client = null;
        try {

            // Loading CAs from an InputStream
            CertificateFactory cf = null;
            cf = CertificateFactory.getInstance("X.509");
            String Name = CERTIFICATE_NAME;

            // The certificate file name comes from the CERTIFICATE_NAME constant under the assets
            // "certificates" folder; a null Context or a missing file throws into the catch below.
            InputStream caInput = new BufferedInputStream(Context.getAssets().open("certificates/"+Name));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                // Closed in finally so the asset stream is released even when certificate parsing
                // throws.
                caInput.close();
            }
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());

            // Creating a KeyStore containing our trusted CAs

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore trustStore = KeyStore.getInstance(keyStoreType);
            // A KeyStore must be loaded before entries can be added; loading with null creates an
            // empty store that holds only the asset certificate.
            trustStore.load(null, null);
            trustStore.setCertificateEntry("ca", ca);

            // Creating a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(trustStore);

            // Creating a TLS context that uses our TrustManager
            SSLContext ctx = null;
            // Throws if the named provider is not present on the device, which also leads to a
            // null client.
            ctx = SSLContext.getInstance("TLSv1.2", "AndroidOpenSSL");
            ctx.init(null, tmf.getTrustManagers(), null);

            HostnameVerifier hostnameVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;

            client = new DefaultHttpClient();
            HttpParams params = client.getParams();
            HttpConnectionParams.setConnectionTimeout(params, CO_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
            SchemeRegistry registry = new SchemeRegistry();
            // The Apache socket factory is built from the same trust store, so https connections
            // made by this client check the server chain against the asset certificate.
            SSLSocketFactory socketFactory = new SSLSocketFactory(trustStore);
            // The cast holds because the strict verifier is an X509HostnameVerifier, which extends
            // HostnameVerifier.
            socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", socketFactory, Globals.POST_443));
            // The first client exists only to supply default params carrying the two timeouts; the
            // final client reuses those params with a thread-safe connection manager over this
            // registry.
            ClientConnectionManager mgr = new ThreadSafeClientConnManager(client.getParams(), registry);
            client = new DefaultHttpClient(mgr, client.getParams());

            // Sets the process-wide default verifier for HttpsURLConnection, so it affects other
            // HTTPS code in the app, not just this client.
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
        } catch (Exception e) {
            System.out.println("e=" + e);
            Log.i("Exception", e.toString());
            e.printStackTrace();
            client = null;
        }
        return client;
    }

    /**
     * Shows a short toast centred horizontally; it must be called on the UI thread, as
     * onPostExecute does.
     */
    public static void showToast(Context ContxT, String MESSAGE){
        Toast toast = Toast.makeText(ContxT, MESSAGE, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    public static class GetUpdateFromServer extends SessionsUpdate  {

        /**
         * Holds the last response body that parsed as a JSON object; it is replaced on each such
         * response and keeps the old value when parsing fails early.
         */
        public static JSONObject JSON;

        public static void getUpdateFromServer(final android.content.Context _context, int PUSHCMD) {

            // Both statics are assigned before execute so the background thread sees the context
            // when postData runs.
            Context = _context;
            PUSHCOMMAND = PUSHCMD;

            // The URL is built from the server and path constants in Globals; the request itself
            // runs in doInBackground.
            new didFinishLoading().execute(
                    "https://"+TEXECOMCONNECTSERVER+POST_64446_1
            );

        }

        //------------------------------------------------------------------------------------------------------------------------------------------------
        public static class didFinishLoading extends AsyncTask<String, Integer, String[]> {

            @Override
            protected String[] doInBackground(String... params) {

                // Progress goes only to onProgressUpdate, which passes it to the base class with
                // no UI change.
                publishProgress(0);
                return postToCloud(params[0]);
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress[0]);
            }

            @Override
            protected void onPostExecute(String[] result) {

                // The tag in result[0] is one of "null", "JSON" or "EXCEPT", as set by postData;
                // the "null" and "JSON" paths finish with StartConnectToSite, while "EXCEPT" shows
                // only a toast.
                if (result[0].equals("null")) {

                    MenuTableViewActivity.StartConnectToSite(Context, "OK");
                    updateFeedback("ERROR");

                } else if (result[0].equals("JSON")) {

                    try {

                        // A response entity can exist with an empty body or the literal text
                        // "null", so both are handled as a failed update.
                        if ( (result[1].equals("")) || (result[1].equals("null")) ) {

                            MenuTableViewActivity.StartConnectToSite(Context, "OK");
                            updateFeedback("ERROR");

                        } else {

                            JSON = new JSONObject(result[1]);

                            // The nested value is read as text and parsed again; getString throws
                            // JSONException when a key is missing, which jumps to the outer catch.
                            JSONObject ACCOUNT = new JSONObject(JSON.getString("accounts"));

                            String  guid   =    ACCOUNT.getString("panel_guid");
                            String  serial =    ACCOUNT.getString("panel_serial");

                            // Both identity values are replaced together when either differs, and
                            // the site image key follows the panel GUID.
                            if ( (!guid.equals(PANELGUID)) || (!serial.equals(PANELSERIAL)) ) {
                                PANELGUID = guid;
                                PANELSERIAL = serial;
                                SITEIMAGE = PANELGUID;
                            }

                            // Each of these keys is required: one missing key aborts the remaining
                            // assignments, and any earlier globals keep their new values.
                            MQTTNAME = ACCOUNT.getString("mqtt_name");
                            MQTTHOST = ACCOUNT.getString("mqtt_host");
                            MQTTPORT = ACCOUNT.getString("mqtt_port");
                            MQTTTLS = ACCOUNT.getString("mqtt_tls");
                            MQTTUSER = ACCOUNT.getString("mqtt_user");
                            MQTTPASS = ACCOUNT.getString("mqtt_pass");
                            MQTTENABLE = ACCOUNT.getString("mqtt_enable");

                            SMARTCOMVERSION = ACCOUNT.getString("smartcom_version");
                            SMARTCOMUPGRADE = ACCOUNT.getString("smartcom_upgrade");

                            SMARTCOMUPGRADEJSON =  JSON.getString("smartcom");

                            // These are read only to require the keys; a missing one sends control
                            // to the JSONException branch.
                            String PANELTYPE =   ACCOUNT.getString("panel_type");
                            String PANELFIRMWARE =   ACCOUNT.getString("panel_firmware");
                            String HOSTIPADDRESS = JSON.getString("ip_address");

                            Globals.HOSTIP = HOSTIPADDRESS;

                            CUSTOMNAME =     ACCOUNT.getString("customise_name");
                            CUSTOMNUMBER =   ACCOUNT.getString("customise_number");

                            SITEIMAGE = Globals.PANELGUID;

                            JSONObject DETAILS =    new JSONObject(JSON.getString("details"));
                            JSONArray DET =         new JSONArray(DETAILS.getString("detail"));
                            // Only the first entry of the detail array is used; an empty array
                            // makes getJSONObject(0) throw JSONException.
                            JSONObject DETAIL =     new JSONObject(String.valueOf(DET.getJSONObject(0)));

                            JSONObject INFORMATION =   new JSONObject(JSON.getString("information"));

                            JSONArray SITES = new JSONArray(DETAIL.getString("sites"));
                            JSONArray USERS = new JSONArray(DETAIL.getString("users"));

                            Server   Server =   new Server();

                            // Each add method receives the whole DETAIL object rather than the
                            // parsed array.
                            if (!(SITES == null))
                                Server.addSiteToDatabase(DETAIL, Context);

                            if (!(USERS == null))
                                Server.addUsersToDatabase(DETAIL, Context);

                            String COMMAND = ACCOUNT.getString("command") ;

                            // These arrays are parsed after the site and user data have already
                            // gone to Server, so a missing key here leaves those writes in place
                            // while reporting an error.
                            JSONArray AREAS =  new JSONArray(DETAIL.getString("areas"));
                            JSONArray ZONES =  new JSONArray(DETAIL.getString("zones"));
                            JSONArray PCOUTPUTS = new JSONArray(DETAIL.getString("pc_outputs"));

                            if (!(AREAS == null))
                                Server.addAreasToDatabase(DETAIL, Context);

                            if (!(ZONES == null))
                                Server.addZonesToDatabase(DETAIL, Context);

                            if (!(PCOUTPUTS == null))
                                Server.addPCOutputsToDatabase(DETAIL, Context);

                            // A failed site write or a missing "information" key is handled as in
                            // the JSONException branch below.
                            try {

                                // The site record in Globals is written first and then updated,
                                // using the values set above.
                                Globals.siteDict.writeSite(Globals.SITE);
                                Globals.siteDict.updateSite(Globals.SITE);

                                // Only a value of exactly "1" counts as enabled; any other value
                                // reports "ERROR" and shows the access-disabled message.
                                if (USERENABLED.equals("1")) {

                                    // None of these values is used after reading; a missing key
                                    // falls to the catch below and reports as an error.
                                    String TAG = INFORMATION.getString("tag");
                                    String RESULTCOMMAND = INFORMATION.getString("command");
                                    String TITLE = INFORMATION.getString("title");
                                    String SUBTITLE = INFORMATION.getString("subtitle");

                                    MenuTableViewActivity.StartConnectToSite(Context, "OK");

                                } else {

                                    MenuTableViewActivity.StartConnectToSite(Context, "ERROR");
                                    showToast(Context, Context.getString(R.string.Access_to_this_system_is_currently_disabled));

                                }

                            } catch (Exception e) {

                                MenuTableViewActivity.StartConnectToSite(Context, "OK");
                                updateFeedback("ERROR");
                                Log.i("Exception", e.toString());
                                e.printStackTrace();
                            }
                        }

                    } catch (JSONException e) {

                        MenuTableViewActivity.StartConnectToSite(Context, "OK");
                        updateFeedback("ERROR");
                        Log.i("Exception", e.toString());
                        e.printStackTrace();

                    }

                } else if (result[0].equals("EXCEPT")) {

                    updateFeedback("ERROR");
                    result[1] = result[1].replace("https://" + TEXECOMCONNECTSERVER + ":" + TEXECOMCONNECTPORT, "Server");
                    if (result[1].contains("refused"))
                        result[1] = result[1].replace("refused", "cannot be established.");
                    showToast(Context, result[1]);

                }

            }

            /**
             * Runs on the background thread and returns the tag/body pair from postData unchanged.
             */
            private String[] postToCloud(String _url) {
                String[] result = postData(_url);
                return result;
            }

        }

        /**
         * Does nothing when no feedback listener is registered in Connections.
         */
        public static void updateFeedback( String COMMAND) {

            if (Connections.Feedback != null) {
                Connections.Feedback.feedbackChanged(COMMAND);
            }
        }

        //------------------------------------------------------------------------------------------------------------------------------------------------

        public static String[] postData(String URL) {

            String responseText = "", RESULT="";
            String valdatia      = "Valdatia";
            String PASSWORD     = "YOUR_PASSWORD";
            String LOCALE       = CurrentLanguage;

            // Preferences are stored under the AppDelegate class's simple name in private mode;
            // each missing key yields an empty string.
            SharedPreferences sharedPreferences = Context.getSharedPreferences(AppDelegate.class.getSimpleName(), android.content.Context.MODE_PRIVATE);

            String  PushToken = sharedPreferences.getString("registration_id", "");
            String  device_id = sharedPreferences.getString("DEVICEGUID", "");
            String  app_id = sharedPreferences.getString("APPGUID", "");

            // A fresh list per call, hiding the static field of the same name, so repeated
            // requests never accumulate pairs; 2 is only the starting capacity.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            nameValuePairs.add(new BasicNameValuePair("deviceGUID", device_id));
            nameValuePairs.add(new BasicNameValuePair("appGUID", app_id));

            // The old token is sent only when one is recorded, so the server receives it just
            // after a token change.
            if (!(OldRegistrationId.equals(""))) {
                nameValuePairs.add(new BasicNameValuePair("oldtoken", OldRegistrationId));
            }

            nameValuePairs.add(new BasicNameValuePair("device", "Android"));
            nameValuePairs.add(new BasicNameValuePair("app", String.valueOf(PushVersion)));
            nameValuePairs.add(new BasicNameValuePair("valdatia", valdatia));

            nameValuePairs.add(new BasicNameValuePair("password", PASSWORD));
            nameValuePairs.add(new BasicNameValuePair("locale", LOCALE));
            nameValuePairs.add(new BasicNameValuePair("passkey", Passkey));
            nameValuePairs.add(new BasicNameValuePair("token", PushToken));
            nameValuePairs.add(new BasicNameValuePair("pushenabled", "1"));
            nameValuePairs.add(new BasicNameValuePair("emailenabled", "1"));
            nameValuePairs.add(new BasicNameValuePair("type", "0"));
            nameValuePairs.add(new BasicNameValuePair("language", String.valueOf(CurrentLanguage)));

            nameValuePairs.add(new BasicNameValuePair("country", String.valueOf(CountryCode)));
            nameValuePairs.add(new BasicNameValuePair("timezone", String.valueOf(TimeZone)));

            nameValuePairs.add(new BasicNameValuePair("servername", "localhost"));
            nameValuePairs.add(new BasicNameValuePair("databasename", "cloud"));
            nameValuePairs.add(new BasicNameValuePair("databasepassword", "YOUR_DATABASE_PASSWORD"));
            nameValuePairs.add(new BasicNameValuePair("databaseuser", "dbuser"));

            String BLUETOOTHDEVICE = "";
            // getDefaultAdapter returns null on devices without Bluetooth; the resulting exception
            // is logged and the device name stays empty.
            try
            {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                BLUETOOTHDEVICE = mBluetoothAdapter.getName();
            }
            catch (Exception e)
            {
                Log.i("Exception", e.toString());
                e.printStackTrace();
            }

            nameValuePairs.add(new BasicNameValuePair("version", "2.0.9.1"));
            nameValuePairs.add(new BasicNameValuePair("devicetype", String.valueOf(Build.MODEL)));
            nameValuePairs.add(new BasicNameValuePair("devicename", String.valueOf(BLUETOOTHDEVICE)));
            nameValuePairs.add(new BasicNameValuePair("os", String.valueOf(Build.VERSION.RELEASE)));

            nameValuePairs.add(new BasicNameValuePair("usercode", USERCODE));
            nameValuePairs.add(new BasicNameValuePair("sitename", SITENAME));
            nameValuePairs.add(new BasicNameValuePair("sitesummary", SITESUMMARY));
            nameValuePairs.add(new BasicNameValuePair("accountactive", "active"));
            nameValuePairs.add(new BasicNameValuePair("panelguid", PANELGUID));
            nameValuePairs.add(new BasicNameValuePair("panelserial", PANELSERIAL));

            // This command value tells the server which request this is; it differs from the
            // "command" field read back from the account.
            nameValuePairs.add(new BasicNameValuePair("command", "ENGINEER_UPDATE"));

            HttpClient client = null;
            try {

                // Form fields are URL-encoded as UTF-8, so non-ASCII site names and locales
                // survive the trip.
                UrlEncodedFormEntity ent = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
                HttpPost httpPost = new HttpPost(URL);

                httpPost.setEntity(ent);
                httpPost.setHeader("Signature", "Connect");
                httpPost.setHeader("Security_Name", "YOUR_SECURITY_NAME");
                httpPost.setHeader("Security_Key", "YOUR_SECURITY_KEY");
                httpPost.setHeader("Port", Globals.POST_64446_2);

                HttpResponse response;

                // A null client from _getNewHttpClient makes execute throw here, so certificate or
                // TLS setup failures surface as "EXCEPT" with the exception message.
                client = _getNewHttpClient(443);
                response = client.execute(httpPost);

                HttpEntity resEntity = response.getEntity();
                // Any entity counts as "JSON" even when its body is empty; onPostExecute checks
                // the body itself.
                if (resEntity != null) {
                    RESULT = "JSON";
                    responseText = EntityUtils.toString(resEntity);
                } else
                    RESULT = "null";

            } catch (Exception e) {
                RESULT = "EXCEPT";
                // Some exceptions carry no message, so the class name and details from toString
                // are used instead to keep the toast non-empty.
                responseText = e.getMessage() != null ? e.getMessage() : e.toString();
                Log.i("Exception", e.toString());
                e.printStackTrace();

            } finally {
                // Each request builds a new client, so its connection manager is shut down here on
                // every path to release sockets.
                if (client != null) client.getConnectionManager().shutdown();
            }

            // Always a two-element array: the tag first, then the response body or error text.
            return new String[]{RESULT , responseText};

        }

    }

}
