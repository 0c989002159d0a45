/*
 * Fetches the day's event list for the current panel from a cloud server and shows it as a
 * tappable list, with each row opening a dialog that shows the full text. onCreate may call
 * getEventsFromServer. That method shows the spinner and starts didFinishLoading, which calls
 * postData on a background thread. postData sends a form-encoded HTTPS POST through a client from
 * _getNewHttpClient that trusts one bundled CA certificate. postData returns a two-slot result: a
 * tag ("JSON", "null" or "EXCEPT") and a payload. onPostExecute uses the tag to fill EventList and
 * bind it with setAdaptor, or to show an error dialog.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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

public class NotificationActivity extends Activity
{
    
    ImageView ivConnect;
    TextView tvTitle;
    Button btnAdd;
    Button btnBack;
    
    ListView listView;
    
    /**
     * Backing data for the list adapter; replaced with a new list on every server result, and null
     * until the first one arrives.
     */
    ArrayList<String>EventList;
    
    /**
     * Whole parsed response from the last "JSON" result, kept after onPostExecute finishes.
     */
    public JSONObject JSON;
    
    /**
     * Today's date, formatted in getEventsFromServer and sent as the required date and time
     * fields.
     */
    String THEDATE;
    String Port;
    int PortInt;
    String PUSHCOMMAND;
    private ProgressBar progressBar;
    
    /**
     * Empty tag used for the lifecycle log lines below.
     */
    String tag = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        
        // Slide-in animation for entering; finish() plays the mirror pair on exit.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        
        //SETUP THE STATUS BAR COLOR
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.gray));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // A window feature must be requested before setContentView, or Android throws when content
        // has already been added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.tableview_spinner); //INCLUDES THE SPINNER LAYOUT FOR PROGRESS BAR WHILE DOWNLOADING
        
        // Inflates the custom title layout; tvTitle, btnAdd, ivConnect and btnBack live in it, so
        // the lookups below must come after this call.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
        
        //GET HANDLES TO TITLE BAR BUTTONS AND ACTIVITY TITLE
        
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.Alarms));
        btnAdd = (Button) findViewById(R.id.btnAdd);
        // Add and connect controls from the shared title layout are hidden on this screen;
        // btnAdd's listener does nothing.
        btnAdd.setVisibility(View.INVISIBLE);
        ivConnect = (ImageView) findViewById(R.id.ivConnect);
        ivConnect.setVisibility(View.INVISIBLE);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setText("< " + getResources().getString(R.string.Menu));
        
        // The buttons must be looked up before this, since it attaches listeners to them.
        setButtonClicks();
        
        progressBar = (ProgressBar) findViewById(R.id.progressBar); //SHOWS A BIG SPINNER
        // Hidden until a request starts; getEventsFromServer shows it and onPostExecute hides it.
        progressBar.setVisibility(View.INVISIBLE);
       
        // The fetch starts only when AppDelegate.onAppResume returns true for this activity.
        if(AppDelegate.onAppResume(this)) {
            getEventsFromServer();
        }
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Log.w(tag,"onResume() event");
        // No fetch follows here, so coming back to the screen keeps the list loaded in onCreate.
        if(AppDelegate.onAppResume(this)) {
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        Log.w(tag,"onStart() event");
        AppDelegate.onAppStart(this);
    }
    
    @Override
    public void onRestart() {
        super.onRestart();
        Log.w(tag,"onRestart() event");
        AppDelegate.onAppRestart(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Log.w(tag,"onPause() event");
        AppDelegate.onAppPause(this);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        Log.w(tag,"onStop() event");
        AppDelegate.onAppStop(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(tag,"onDestroy() event");
        AppDelegate.onAppDestroy(this);
    }
    
    
    /**
     * Both title buttons get their listeners here; the back button goes through endActivity, the
     * same path as the device back key.
     */
    public void setButtonClicks()
    {
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //CALL THIS FUNCTION ON PRESS OF BACK BUTTON
                
                endActivity();
            }
        });
        
        
        btnAdd.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v) {
                
            }
        });
        
    }


    
    /**
     * Builds a new adapter over the current EventList each time it is called, so each server
     * result rebinds the list.
     */
    public void setAdaptor()
    {
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter( new ArrayAdapter<String>(this, R.layout.cell_event, EventList)
        {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent)
            {
                // A new row is inflated on every call instead of reusing convertView.
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.cell_event, parent, false);
                
                // The row index is stored as the view's tag so the click listener can find which
                // entry was tapped.
                rowView.setTag(position);
                TextView tvEvent = (TextView) rowView.findViewById(R.id.tvEvent);
                tvEvent.setTextColor(getResources().getColor(R.color.celltext));
                tvEvent.setText(EventList.get(position));
                rowView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The tag is read back through its string form; for the third row the tag
                        // 2 becomes "2" and then index 2.
                        int tag = Integer.valueOf(v.getTag().toString());
                        String Title = getString(R.string.Event);
                        String Message = EventList.get(tag);
                        showUIAlert(Title, Message);
                    }
                });
                return rowView;
            }
            
        });
        // A cache colour hint of 0 is transparent, so the list draws no solid background behind
        // rows while scrolling.
        listView.setCacheColorHint(0);
    }
    
    
    
    public void getEventsFromServer(){
        
        // The pattern yields a four-digit year, two-digit month and two-digit day joined by
        // hyphens.
        SimpleDateFormat Formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date DATE = new Date();
        THEDATE = Formatter.format(DATE);
        
        Port = "443";
        PortInt = Integer.valueOf(Port);
        
        
        progressBar.setVisibility(View.VISIBLE);
        // The URL is the https scheme plus the server and path constants from Globals; execute
        // runs doInBackground off the main thread.
        new didFinishLoading().execute("https://" + Globals.TEXECOMCLOUDSERVER + Globals.POST_64445_1);
        
    }
    
    
    
    /**
     * The generic types are: a URL string in, integer progress (never published) and a two-element
     * result array out.
     */
    public class didFinishLoading extends AsyncTask<String, Integer, String[]>  {
        @Override
        protected String[] doInBackground(String... url2) {
            String[] s;
            // The network call must happen here, off the main thread, because Android rejects
            // network I/O on the UI thread.
            s = postToCloud(url2[0]);
            return s;
        }
        
        @Override
        protected void onPostExecute(String[] string) {
            
            // Runs on the main thread, so it can hide the spinner and rebind the list whatever the
            // outcome.
            progressBar.setVisibility(View.INVISIBLE);
            
            EventList = new ArrayList<String>();
            // A "null" tag means the response had no body, so the list shows one localized "no
            // event" line.
            if (string[0].equals("null")) {
                String s =  getResources().getString(R.string.NoEventDetected);
                EventList.add(s);
                setAdaptor();
            }
            else if (string[0].equals("JSON")) {
                try {
                    JSON = new JSONObject(string[1]);
                    // The body must have an "events" object holding an "event" array; a missing
                    // key or wrong shape throws and falls to the catch.
                    JSONObject EVENTS = new JSONObject(JSON.getString("events"));
                    JSONArray EVENT = new JSONArray(EVENTS.getString("event"));
                    
                    for (int i = 0; i < EVENT.length(); i++) {
                        // Each element is rebuilt from its string form before use.
                        JSONObject Obj = new JSONObject(String.valueOf(EVENT.getJSONObject(i)));
                        // Elements without event_type are skipped silently, so an array of such
                        // items gives an empty list.
                        if (Obj.has("event_type")) {
                            String s = Obj.getString("event_type");
                            // Only the text before the first comma is kept: for "Alarm,12:30",
                            // indexOf gives 5 and substring(0,5) gives "Alarm".
                            if (s.contains(",")) {
                                int pos = s.indexOf(",");
                                s = s.substring(0, pos); //DONT PUT THE COMMA AND THE TIME IN THE TABLE
                            }
                            EventList.add(s);
                        }
                    }
                    setAdaptor();
                }
                catch (JSONException e) {
                    Log.i("Exception", e.toString());
                    e.printStackTrace();
                    // A malformed body is shown as the same "no event" line as an empty response,
                    // not as an error.
                    String s =  getResources().getString(R.string.NoEventDetected);
                    EventList.add(s);
                    setAdaptor();
                }
                
            }
            else if (string[0].equals("EXCEPT")) {
                
                string[1] = string[1].replace("https://" + Globals.TEXECOMCLOUDSERVER, "Server");
                if (string[1].contains("refused")) {
                    string[1] = string[1].replace("refused", "cannot be established.");
                }
                
                // On this path the adapter is not rebound, so the list keeps whatever it showed
                // before.
                showUIAlert(getString(R.string.ServerError), string[1]);
                
            }
        }
        
        
        private String[] postToCloud(String _url){
            String[] s;
            s = postData(_url);
            return s;
        }
        
        
    }
    
    
    
    
    
    /**
     * Runs on the background thread. It builds the form fields from Globals, stored preferences
     * and device info, posts them, and returns {tag, payload}. It always returns an array, with
     * failures reported as "EXCEPT" plus a message.
     */
    public String[] postData(String url)
    {
        
        // Slot 0 holds the tag that onPostExecute switches on, and slot 1 holds the body or error
        // text.
        String[] s = new String[2];
        HttpPost httpPost;
        
        PUSHCOMMAND = "GET_NOTIFICATIONS";
        String valdatia = "Acme";
        String s1 = Globals.CurrentLanguage;
        String password ="YOUR_PASSWORD";
        String locale = Globals.CurrentLanguage;
        
        // Reads the same private preferences file that AppDelegate's class name identifies, where
        // the push registration id is stored.
        SharedPreferences WhereWeStoreInfo2 = getSharedPreferences(AppDelegate.class.getSimpleName(), Context.MODE_PRIVATE);
        String registrationId = WhereWeStoreInfo2.getString("registration_id", "");
        String PushToken = registrationId;
        // getString returns the "" default when no registration id has been saved; a fixed literal
        // is sent instead.
        if (PushToken.equals("")){
            PushToken = "12fsgfasgsdhb34"; //don't want to send an empty token
        }
        
        // The capacity of 2 is only a starting size; the list grows as fields are added.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("panelguid", Globals.PANELGUID ));
        nameValuePairs.add(new BasicNameValuePair("panelserial", Globals.PANELSERIAL));
        nameValuePairs.add(new BasicNameValuePair("device", "Android"));
        nameValuePairs.add(new BasicNameValuePair("passkey", Globals.Passkey));
        nameValuePairs.add(new BasicNameValuePair("token", PushToken));
        nameValuePairs.add(new BasicNameValuePair("userid", Globals.USERNUMBER));
        nameValuePairs.add(new BasicNameValuePair("language", String.valueOf(Globals.CurrentLanguage)));
        nameValuePairs.add(new BasicNameValuePair("servername", "localhost"));
        nameValuePairs.add(new BasicNameValuePair("databasename", "cloud"));
        nameValuePairs.add(new BasicNameValuePair("databasepassword", "YOUR_DATABASE_PASSWORD"));
        nameValuePairs.add(new BasicNameValuePair("databaseuser", "YOUR_DATABASE_USER"));
        nameValuePairs.add(new BasicNameValuePair("command", PUSHCOMMAND));
        nameValuePairs.add(new BasicNameValuePair("app", String.valueOf(Globals.PushVersion)));
        nameValuePairs.add(new BasicNameValuePair("valdatia", valdatia));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        nameValuePairs.add(new BasicNameValuePair("locale", locale));
        nameValuePairs.add(new BasicNameValuePair("language", String.valueOf(Globals.CurrentLanguage)));
        nameValuePairs.add(new BasicNameValuePair("country", String.valueOf(Globals.CountryCode)));
        nameValuePairs.add(new BasicNameValuePair("timezone", String.valueOf(Globals.TimeZone))); //timezone - string – Phone timezone,
        
        String deviceName = "";
        try{
            /** Getting Device name **/
            BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter returns null on devices without Bluetooth; the resulting
            // NullPointerException is caught and deviceName stays "".
            deviceName = myDevice.getName();
        }catch(Exception e){
            Log.i("Exception",e.toString());
            e.printStackTrace();
        }
        
        nameValuePairs.add(new BasicNameValuePair("version", "2.0.9.1"));
        nameValuePairs.add(new BasicNameValuePair("devicetype", String.valueOf(android.os.Build.MODEL)));//devicetype – string – Android model
        // If getName returned null, String.valueOf sends the text "null".
        nameValuePairs.add(new BasicNameValuePair("devicename", String.valueOf(deviceName)));//devicename - string - bluetooth devicename
        nameValuePairs.add(new BasicNameValuePair("os", String.valueOf(Build.VERSION.RELEASE)));
        
        nameValuePairs.add(new BasicNameValuePair("command", PUSHCOMMAND));
        nameValuePairs.add(new BasicNameValuePair("sitename", Globals.SITENAME ));
        nameValuePairs.add(new BasicNameValuePair("sitesummary", Globals.SITESUMMARY));
        nameValuePairs.add(new BasicNameValuePair("securityid", "YOUR_SECURITY_ID"));
        nameValuePairs.add(new BasicNameValuePair("securitycode", "YOUR_SECURITY_CODE"));
        // Keeps the field from being null if this method runs before getEventsFromServer has set
        // the date.
        if (THEDATE ==null){
            THEDATE = "";//SO THE JSON CODE ISNT NULL
        }
        nameValuePairs.add(new BasicNameValuePair("requireddate", THEDATE));
        nameValuePairs.add(new BasicNameValuePair("requiredtime", THEDATE)); //SO THE CLOUD DOESNT GET NULL
        
        UrlEncodedFormEntity ent;
        HttpClient httpClient = null;
        try
        {
            // Percent-encodes every pair as UTF-8 into an application/x-www-form-urlencoded body.
            ent=new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
            
            httpPost = new HttpPost(url);
            
            httpPost.setEntity(ent);
            
            httpPost.setHeader("Signature", "Connect");
            httpPost.setHeader("Security_Name", "YOUR_SECURITY_NAME");
            httpPost.setHeader("Security_Key", "YOUR_SECURITY_KEY");
            httpPost.setHeader("Port", Globals.POST_64445_2);
            
            // If _getNewHttpClient returned null, the execute call below throws
            // NullPointerException and the request ends in the "EXCEPT" branch.
            httpClient = _getNewHttpClient();
            HttpResponse response3 = httpClient.execute(httpPost);
            HttpEntity resEntity = response3.getEntity();
            
            // The HTTP status code is not checked; any response with a body is tagged "JSON", and
            // a body that does not parse is handled in onPostExecute.
            if (resEntity != null) {
                s[0] = "JSON";
                s[1] = EntityUtils.toString(resEntity);
            }
            else{
                s[0] = "null";
                s[1] = "";
            }
            // A new client and connection manager are built for each request, so shutting it down
            // here frees its connections.
            httpClient.getConnectionManager().shutdown();
            
        }
        
        catch (Exception e) {
            s[0] = "EXCEPT";
            // Some exceptions, such as a NullPointerException, have no message, so the exception's
            // toString is shown instead.
            s[1] = e.getMessage() != null ? e.getMessage() : e.toString();
            // The client can still be null if the failure happened before or inside
            // _getNewHttpClient.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
            
            Log.i("Exception",e.toString());
            e.printStackTrace();
            
        }
        
        return s;
    }
    
    
    //CREATES A CUSTOM CLIENT TO WORK WITH CUSTOM SOCKETFACTORY tweaked for Android TLS 1.2
    public HttpClient _getNewHttpClient() {
        // Returns a client whose https scheme trusts only the CA certificate bundled in assets,
        // with strict hostname checks and the Globals timeouts; returns null if any setup step
        // throws.
        DefaultHttpClient client;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            String Name = Globals.CERTIFICATE_NAME;
            // The certificate file is read from assets/certificates/ under the name held in
            // Globals.CERTIFICATE_NAME.
            InputStream caInput = new BufferedInputStream(getAssets().open("certificates/" + Name));
            Certificate ca;
            
            // The finally block closes the asset stream even when the certificate fails to parse.
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            
            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore trustStore = KeyStore.getInstance(keyStoreType);
            // A KeyStore must be loaded before use; loading with null creates an empty one, and
            // setCertificateEntry would throw without this step.
            trustStore.load(null, null);
            // The only trust anchor is this CA, stored under the alias "ca".
            trustStore.setCertificateEntry("ca", ca);
            
            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
            trustManagerFactory.init(trustStore);
            
            // Requests TLS 1.2 from the named provider; if that provider is missing, getInstance
            // throws and the method returns null.
            SSLContext context = SSLContext.getInstance("TLSv1.2", "AndroidOpenSSL"); //USE TLS v. 1.2
            
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // uses the default source.
            context.init(null, trustManagerFactory.getTrustManagers(), null);
            
            //STRICT HOSTNAME VERIFIER
            final X509HostnameVerifier VERIFIER = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
            
            // This first client exists only to supply a params object for the timeouts; it is
            // replaced below.
            client = new DefaultHttpClient();
            HttpParams params = client.getParams();
            
            //Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = Globals.CO_TIMEOUT;
            HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
            
            //Set the timeout in milliseconds for waiting for data.
            int timeoutSocket = Globals.SO_TIMEOUT;
            HttpConnectionParams.setSoTimeout(params, timeoutSocket);
            
            SchemeRegistry registry = new SchemeRegistry();
            
            // Server certificates must chain to the single CA loaded into trustStore.
            SSLSocketFactory socketFactory = new SSLSocketFactory(trustStore);
            // The strict verifier requires the certificate name to match the host, with a wildcard
            // covering only one label.
            socketFactory.setHostnameVerifier(VERIFIER);
            
            
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // HTTPS uses the pinned factory on the port from Globals.POST_443; plain http stays on
            // port 80 with no TLS.
            registry.register(new Scheme("https", socketFactory, Globals.POST_443));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(client.getParams(), registry);
            
            // The final client is rebuilt on the same params, so the timeouts set above still
            // apply, and it is bound to the registry's connection manager.
            client = new DefaultHttpClient(ccm, client.getParams());
            
            // Sets the process-wide default for every HttpsURLConnection, not only for this
            // client.
            HttpsURLConnection.setDefaultHostnameVerifier(VERIFIER);
        } catch (Exception e) {
            
            System.out.println("e=" + e);
            Log.i("Exception",e.toString());
            e.printStackTrace();
            // A null return makes postData report the failure as an "EXCEPT" result.
            client = null;
        }
        
        return client;
    }

    /**
     * The device back key takes the same path as the title-bar back button, so both play the exit
     * animation.
     */
    @Override
    public void onBackPressed()
    {
        //OVERRIDE THE DEVICE BACK BUTTON CLICK EVENT
        endActivity();
    }
    
    public void endActivity(){
        finish();
    }
    
    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish() so the slide-out plays as the activity closes; it runs on
        // every exit path that calls finish().
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Shared by row taps and server errors; the builder is wrapped in the custom alert theme.
     */
    public void showUIAlert(String title, String message) {
        //SHOW A CUSTOM DIALOG BOX
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(NotificationActivity.this, R.style.AlertDialogCustom));
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        
        // The single neutral OK button only dismisses the dialog and does nothing else.
        alertDialog.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

}
