/*
 * Fetches the user's notification events from a cloud server over HTTPS and shows each one as a
 * two-line row in a list; tapping a row repeats its text in a dialog. onCreate builds the custom
 * title bar and a TextToSpeech engine, then, only if AppDelegate.onAppResume returns true, calls
 * postToURL, which shows the progress bar and starts the getCloud AsyncTask. On its worker thread
 * getCloud calls postDataOld, which posts a form through the client from _getNewHttpClientOld,
 * built to trust one certificate loaded from assets, and returns a tagged pair: "JSON", "NULL" or
 * "EXCEPT" plus a body. Back on the UI thread onPostExecute turns that pair into EventList and
 * calls setAdaptor, or shows an error dialog. Lifecycle callbacks are forwarded to AppDelegate,
 * and the speech engine is shut down when the screen is left.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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

/**
 * Implements TextToSpeech.OnInitListener so the engine created in onCreate reports its start-up
 * status to onInit.
 */
public class AlarmsActivity extends Activity implements TextToSpeech.OnInitListener  {
    Button btnBack, btnAdd;
    TextView tvTitle;
    ImageView ivConnect;
    private TextView tvAlarm;
    ListView listView ;
    /**
     * Today's date as yyyy-MM-dd, set by postToURL each time a request is started.
     */
    String THEDATE;
    private ProgressBar progressBar;
    private int TTS_CHECKSUM = 1234;
    /**
     * Text that the Alarm runnable shows in tvAlarm and may speak.
     */
    String Event ;
    /**
     * Set in onCreate, where "64442" is parsed into PortInt as 64442.
     */
    String Port;
    int PortInt ;
    /**
     * The last response parsed by onPostExecute; it is replaced on each successful parse.
     */
    public JSONObject JSON;

    /**
     * Backs the list rows and the row clicks; onPostExecute replaces it with a new list on every
     * response, so setAdaptor must run after that assignment.
     */
    ArrayList<String> EventList ;
    String tag = "";
    private TextToSpeech keypadTTS;
    private Handler runhandlerAlarms = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Entry animation: the new screen slides in from the right while the old one slides out to
        // the left; finish plays the mirror image.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        Window window = this.getWindow();
        // setStatusBarColor only takes effect once the translucent-status flag is cleared and the
        // window draws the system bar backgrounds itself, so these two flags must come first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // requestWindowFeature has to be called before setContentView, or Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.tableview_spinner);
        // Installs the custom title layout; tvTitle, btnAdd, ivConnect and btnBack below are
        // looked up in it, so these lookups must follow this call.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.Alarms));
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setVisibility(View.INVISIBLE);
        ivConnect = (ImageView) findViewById(R.id.ivConnect);
        ivConnect.setVisibility(View.INVISIBLE);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setText("< " + getResources().getString(R.string.Menu));
        setButtonClicks();
        // Initialisation is asynchronous; the engine is only usable after onInit reports SUCCESS.
        keypadTTS = new TextToSpeech(this, this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        Port ="64442";
        PortInt = Integer.valueOf(Port);

        // The request is made only when AppDelegate.onAppResume returns true; otherwise no adapter
        // is set and the list stays empty.
        if (AppDelegate.onAppResume(AlarmsActivity.this)) {
            postToURL();
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        Log.w(tag, "onResume() event");

        // The result is ignored here; the call is kept for whatever AppDelegate does inside it.
        if (AppDelegate.onAppResume(AlarmsActivity.this)) {}
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.w(tag, "onStart() event");
        AppDelegate.onAppStart(AlarmsActivity.this);
    };

    @Override
    public void onRestart() {
        super.onRestart();
        Log.w(tag, "onRestart() event");
        AppDelegate.onAppRestart(AlarmsActivity.this);
    };

    @Override
    public void onPause() {
        super.onPause();
        Log.w(tag, "onPause() event");
        AppDelegate.onAppPause(AlarmsActivity.this);
    };

    @Override
    public void onStop() {
        super.onStop();
        Log.w(tag, "onStop() event");
        AppDelegate.onAppStop(AlarmsActivity.this);
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(tag, "onDestroy() event");
        AppDelegate.onAppDestroy(AlarmsActivity.this);
        // After endActivity this runs a second time; ShutdownTTS only checks for null, so stop and
        // shutdown are called again on the same engine.
        ShutdownTTS();
    };


    /**
     * Builds a fresh ArrayAdapter over the current EventList on every call rather than notifying
     * an existing one.
     */
    public void setAdaptor() {
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<String>(AlarmsActivity.this, R.layout.cell_event, EventList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row is inflated on every call; convertView is not reused.
                View rowView = inflater.inflate(R.layout.cell_event, parent, false);

                // The position is stored as the row tag so the click handler can find the matching
                // entry.
                rowView.setTag(position);
                TextView tvEvent = (TextView) rowView.findViewById(R.id.tvEvent);
                tvEvent.setTextColor(getResources().getColor(R.color.celltext));
                tvEvent.setText(EventList.get(position));
                // Two lines fit entries whose " - " was turned into a line break in onPostExecute.
                tvEvent.setLines(2);
                rowView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The tag is read back as text and parsed, so the third row (tag 2) shows
                        // EventList.get(2) in the dialog.
                        int tag =  Integer.valueOf(v.getTag().toString());
                        String Title = getString(R.string.Event);
                        String Message =  EventList.get(tag);
                        showUIAlert(Title, Message);
                    }
                });

                return rowView;
            }
        });
        // A cache colour hint of 0 (transparent) keeps the list background from turning solid
        // while scrolling.
        listView.setCacheColorHint(0);
    }

    /**
     * Hides the progress bar, shows Event in tvAlarm and, when Globals.ALARMSPEECH is set, speaks
     * it; any exception thrown in between is swallowed.
     */
    private Runnable Alarm = new Runnable() {
        public void run() {
            try{
                progressBar.setVisibility(View.INVISIBLE);
                tvAlarm.setText(Event);
                if(Globals.ALARMSPEECH) {
                    String StrippedMessage = Event;
                    // QUEUE_ADD appends this text after anything already being spoken instead of
                    // interrupting it.
                    keypadTTS.speak(StrippedMessage, TextToSpeech.QUEUE_ADD, null);
                }
            }catch (Exception e){ }
        }
    };


    /**
     * Must run on the UI thread: it changes the progress bar, and AsyncTask.execute has to be
     * called there.
     */
    public void postToURL() {
        SimpleDateFormat Formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date DATE = new Date();
        THEDATE = Formatter.format(DATE);
        progressBar.setVisibility(View.VISIBLE);
        new getCloud().execute("https://" + Globals.TEXECOMCLOUDSERVER + Globals.POST_64442_1);
    }

    /**
     * doInBackground runs postDataOld off the UI thread; onPostExecute runs on the UI thread, so
     * it alone touches views.
     */
    public class getCloud extends AsyncTask<String, Integer, String[]> {
        protected String[] doInBackground(String... urls) {
            return postToCloud(urls[0]);
        }
        protected void onPostExecute(String[] result) {
            progressBar.setVisibility(View.INVISIBLE);
            EventList = new ArrayList<String>();
            // result[0] is the tag postDataOld chose: "NULL" for a response without a body, "JSON"
            // for one with a body, "EXCEPT" when the request failed.
            if (result[0].equals("NULL")) {
                String s = getResources().getString(R.string.NoEventDetected);
                EventList.add(s);
                setAdaptor();
            }

            else if (result[0].equals("JSON")) {
                try
                {
                    // Expected shape: {"events":{"event":[{"event_type":"..."},...]}}; each level
                    // is read as a string and parsed again. If "event" is a single object rather
                    // than an array, the JSONArray constructor throws and the catch below runs.
                    JSON = new JSONObject(result[1]);
                    JSONObject EVENTS = new JSONObject(JSON.getString("events"));
                    JSONArray EVENT = new JSONArray(EVENTS.getString("event"));

                    for(int i=0; i<EVENT.length(); i++) {
                        // Elements without "event_type" are skipped, so the list can be shorter
                        // than the array, or empty with no placeholder row.
                        JSONObject Obj = new JSONObject(String.valueOf(EVENT.getJSONObject(i)));
                        if (Obj.has("event_type")) {
                            // Every occurrence of "Site: " is removed, not only a leading one.
                            String s = Obj.getString("event_type").replace("Site: ", "");

                            // Keep the text from two characters before the first '/' (start of the date)
                            int pos = 0;
                            // If there is no '/', pos stays 0 and the whole text is kept. With
                            // fewer than two characters before the first '/', pos is 0 and the
                            // whole text is kept. For "Door AB/CD", pos is 5 - 2 = 3,
                            // which keeps "AB/CD".
                            for (int ii = 0; ii < s.length(); ii++) {
                                if (s.charAt(ii) == '/') {
                                    pos = Math.max(0, ii - 2);
                                    break;
                                }
                            }
                            s = s.substring(pos);

                            // Empty text is left as it is. At most one trailing space is dropped,
                            // then at most one
                            // trailing comma, in that order. So "x, " becomes "x", but "x ,"
                            // becomes "x ".
                            if (s.length() > 0 && s.charAt(s.length() - 1) == ' ') {
                                s = s.substring(0, s.length() - 1);
                            }
                            if (s.length() > 0 && s.charAt(s.length() - 1) == ',') {
                                s = s.substring(0, s.length() - 1);
                            }
                            // Each " - " becomes a line break, so "A - B" shows as "A" and "B" on
                            // two lines.
                            s = s.replace(" - ", "\n");
                            EventList.add(s);
                        }
                    }
                    setAdaptor();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    String s = getResources().getString(R.string.NoEventDetected);
                    EventList.add(s);
                    setAdaptor();
                }
            }
            else if(result[0].equals("EXCEPT")) {
                String s = "https://" + Globals.TEXECOMCLOUDSERVER;
                result[1] = result[1].replace(s, "Server");
                showUIAlert(getString(R.string.ServerError), result[1]);
            }
        }
        private String[] postToCloud(String _url) {
            String[] s = postDataOld(_url);
            return s;
        }
    }


    /**
     * Blocking network call, run from getCloud's worker thread; always returns a two-element array
     * {type, body} and never throws.
     */
    public String[] postDataOld(String url) {
        String site = Globals.SITENAME;
        String user = Globals.CLOUDUSER;
        String password = Globals.CLOUDPASSWORD;
        String email = Globals.CLOUDEMAIL;
        String accountid = Globals.CLOUDACCOUNT;
        String cameraid = "camera_1";
        String imageid = "0";
        String userid = Globals.CLOUDID;

        // The capacity of 2 is only an initial size; the list grows to hold every field added
        // below.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("command", "GET_NOTIFICATIONS"));
        nameValuePairs.add(new BasicNameValuePair("requireddate", "1"));
        nameValuePairs.add(new BasicNameValuePair("accountid", accountid));
        nameValuePairs.add(new BasicNameValuePair("cameraid", cameraid));
        nameValuePairs.add(new BasicNameValuePair("imageid", imageid));
        nameValuePairs.add(new BasicNameValuePair("sitename", site));
        nameValuePairs.add(new BasicNameValuePair("username", user));
        nameValuePairs.add(new BasicNameValuePair("userpassword", password));
        nameValuePairs.add(new BasicNameValuePair("useremail",  email));
        nameValuePairs.add(new BasicNameValuePair("userid", userid));
        nameValuePairs.add(new BasicNameValuePair("language",  String.valueOf(Globals.CurrentLanguage)));
        nameValuePairs.add(new BasicNameValuePair("country",  String.valueOf(Globals.CountryCode)));
        nameValuePairs.add(new BasicNameValuePair("security1",  "Security1"));
        nameValuePairs.add(new BasicNameValuePair("security2",  "Security2"));
        nameValuePairs.add(new BasicNameValuePair("security3",  "Security3"));
        nameValuePairs.add(new BasicNameValuePair("security4",  "Security4"));
        nameValuePairs.add(new BasicNameValuePair("command1",  "Command1"));
        nameValuePairs.add(new BasicNameValuePair("command2",  "Command2"));
        nameValuePairs.add(new BasicNameValuePair("command3",  "Command3"));
        nameValuePairs.add(new BasicNameValuePair("command4",  "Command4"));
        nameValuePairs.add(new BasicNameValuePair("option1",  "1"));
        nameValuePairs.add(new BasicNameValuePair("option2",  "2"));
        nameValuePairs.add(new BasicNameValuePair("option3",  "3"));
        nameValuePairs.add(new BasicNameValuePair("option4",  "4"));
        nameValuePairs.add(new BasicNameValuePair("timezone",  String.valueOf(Globals.TimeZone)));
        nameValuePairs.add(new BasicNameValuePair("servername",  "localhost"));
        nameValuePairs.add(new BasicNameValuePair("databasename",  "cloud"));
        nameValuePairs.add(new BasicNameValuePair("databasepassword",  "YOUR_DATABASE_PASSWORD"));
        nameValuePairs.add(new BasicNameValuePair("databaseuser",  "YOUR_DATABASE_USER"));
        nameValuePairs.add(new BasicNameValuePair("pushenabled",  "1"));
        nameValuePairs.add(new BasicNameValuePair("emailenabled",  "0"));
        nameValuePairs.add(new BasicNameValuePair("device",  "Android"));
        nameValuePairs.add(new BasicNameValuePair("passkey",  Globals.Passkey));
        nameValuePairs.add(new BasicNameValuePair("app",  String.valueOf(Globals.PushVersion)));
        nameValuePairs.add(new BasicNameValuePair("memorableword", ""));
        nameValuePairs.add(new BasicNameValuePair("verification", ""));
        // Reads the preferences file named after AppDelegate's simple class name, in mode 0
        // (private to the app).
        SharedPreferences prefs = getSharedPreferences(AppDelegate.class.getSimpleName(), 0);
        String PushToken = "";

        String registrationId = prefs.getString("registration_id","");
        PushToken = registrationId;
        // When no registration id is stored, a fixed token is sent so the field is never empty.
        if(PushToken.equals("")) { PushToken = "12fsgfasgsdhb34"; }
        nameValuePairs.add(new BasicNameValuePair("token",  PushToken));

        String resultType;
        String resultBody;
        HttpClient client = null;
        try {
            // Fields are form-encoded as UTF-8 in the request body.
            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Signature", "Connect");
            httpPost.setHeader("Security_Name", "YOUR_SECURITY_NAME");
            httpPost.setHeader("Security_Key", "YOUR_SECURITY_KEY");
            httpPost.setHeader("Port", Globals.POST_64442_2);
            httpPost.setEntity(ent);
            // If building the client failed this is null; client.execute then throws a
            // NullPointerException, which the catch reports as "EXCEPT".
            client = _getNewHttpClientOld("ZXZlbnQucGVt");
            HttpResponse res = client.execute(httpPost);
            HttpEntity resEntity = res.getEntity();

            // Any non-empty response is tagged "JSON" without checking its content; a body that is
            // not JSON ends in the placeholder row via the JSONException handler.
            if (resEntity != null) {
                resultType = "JSON";
                resultBody = EntityUtils.toString(resEntity);
            }
            else{
                resultType = "NULL";
                resultBody = "";
            }

        } catch (Exception e) {
            resultType = "EXCEPT";
            // Exceptions without a message fall back to toString, which gives at least the
            // exception class name.
            resultBody = e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            // Runs on success and failure alike; the body has already been read into resultBody,
            // so shutting the connection manager down loses nothing.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return  new String[] {resultType, resultBody};
    }

    /**
     * Returns a client whose HTTPS scheme trusts only the certificate read from "certificates/"
     * plus Globals.CERTIFICATE_NAME in the app's assets; any failure on the way is printed and
     * gives null.
     */
    public HttpClient _getNewHttpClientOld(String Name) {
        try {
            //Load Certificate From App's Asset Directory
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            String certificateName = Globals.CERTIFICATE_NAME;
            InputStream caInput = new BufferedInputStream(getAssets().open("certificates/" + certificateName));

            //Generate the CA Certificate From the certificate file
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                // The asset stream is closed even when parsing the certificate throws.
                caInput.close();
            }
            // The cast holds because a CertificateFactory for "X.509" produces X509Certificate
            // objects.
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());

            //Create KeyStore Containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore trustStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty store; a KeyStore must be loaded before
            // setCertificateEntry, or it throws.
            trustStore.load(null, null);
            trustStore.setCertificateEntry("ca", ca);

            //Use The Above KeyStore To Create A Trust manager And Then SSL Context
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(trustStore);
            // Asks the "AndroidOpenSSL" provider for TLSv1.2; if that provider is missing, the
            // exception is caught below and the method returns null.
            SSLContext context = SSLContext.getInstance("TLSv1.2", "AndroidOpenSSL");
            context.init(null, tmf.getTrustManagers(), null);
            // The strict verifier requires the host name to match the certificate, with a wildcard
            // covering only one label.
            HostnameVerifier hostnameVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;

            DefaultHttpClient client = new DefaultHttpClient();
            HttpParams params = client.getParams();

            // Both timeouts come from Globals and are in milliseconds: one for connecting, one for
            // waiting on data.
            HttpConnectionParams.setConnectionTimeout(params, Globals.CO_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, Globals.SO_TIMEOUT);

            SchemeRegistry registry = new SchemeRegistry();
            // This socket factory is built from the one-entry trust store, so HTTPS servers are
            // accepted only if their chain leads to that certificate.
            SSLSocketFactory socketFactory = new SSLSocketFactory(trustStore);
            socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
            // Plain http on port 80 is registered as well; https uses Globals.POST_443 as its
            // default port.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", socketFactory, Globals.POST_443));
            // The thread-safe manager takes the registry, and the returned client is built on it
            // with the same parameters, so the timeouts carry over.
            ClientConnectionManager mgr = new ThreadSafeClientConnManager(client.getParams(), registry);

            DefaultHttpClient httpClient =  new DefaultHttpClient(mgr, client.getParams());
            // Set verifier
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

            return httpClient;
        } catch (Exception e) {
            System.out.println("e=" + e);
            e.printStackTrace();
            return null;
        }
    }
    public void setButtonClicks() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                endActivity();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {; }  });
    }
    @Override
    public void onBackPressed() {
        endActivity();
    }

    /**
     * The speech engine is stopped before finish so speech does not continue after the screen
     * closes.
     */
    public void endActivity()
    {
        ShutdownTTS();
        finish();
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    public void showUIAlert(String title, String message) {
        // The ContextThemeWrapper applies the AlertDialogCustom style to the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onInit(int initStatus) {
        if (initStatus == TextToSpeech.SUCCESS) {
            // UK English is set only after a successful start; on ERROR a toast reports the
            // failure and no language is set.
            keypadTTS.setLanguage(Locale.UK);
        } else if (initStatus == TextToSpeech.ERROR) {
            Toast.makeText(this, "TTS Failed", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * The null check lets this run even if the engine was never created.
     */
    public void  ShutdownTTS()
    {
        if(keypadTTS != null){
            keypadTTS.stop();
            keypadTTS.shutdown();
        }
    }

}
