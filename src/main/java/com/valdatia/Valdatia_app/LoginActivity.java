/*
 * Runs the login screen: onCreate sets up the window and loads the default shared preferences, and
 * each resume that AppDelegate.onAppResume allows reruns onStartActivity and then onResumeActivity
 * to reload settings, bind views, wire listeners, show any push notification carried by the
 * launching intent and fill the credential fields. A login compares the typed name and password
 * against four stored credential pairs from the statically imported globals and sets UserType.
 * logIn then opens a menu screen, or, while SHOWDISCLAIMER is below DisclaimerNew, posts a form to
 * the cloud server on an AsyncTask and opens the disclaimer screen with the title and body it
 * returns. Most state lives in those shared globals and in the default SharedPreferences, so the
 * order of calls in onResumeActivity matters. Text-to-speech reads push notifications aloud when
 * READNOTIFICATIONS is 1.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valdatia.Valdatia_app.Controllers.SiteDictionary;
import com.valdatia.Valdatia_rkp.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import static com.valdatia.Valdatia_app.Controllers.Globals.*;

/**
 * Implements TextToSpeech.OnInitListener so the engine created in onResumeActivity or
 * onActivityResult reports readiness through onInit.
 */
public class LoginActivity extends Activity implements TextToSpeech.OnInitListener {

    private EditText etUserName;
    private EditText etPassword;
    private Button btnLogin;
    private Button btnCancel;
    private TextView tvLogInResult;
    private TextView tvSelectSite;

    private Spinner spinSites;
    private ProgressBar progressBar;

    LinearLayout linearLayout;
    ScrollView scrollView;
    TextView tvTitle;

    AlertDialog.Builder alertDialog;

    /**
     * Set to 1 when the push alert opens and back to 0 only by its Close button.
     */
    public int AlertOpen;

    Context context;

    /**
     * Set in onStartActivity; PortInt holds the same value parsed to an int.
     */
    String Port;
    int PortInt;

    Button btnAdd;
    Button btnBack;
    TextView tvBlank;

    ImageView ivConnect;

    /**
     * A single Intent reused by every sendEmail call, so each call overwrites the extras of the
     * previous one.
     */
    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

    private TextToSpeech keypadTTS;
    /**
     * Text waiting for the TTS engine to finish initializing; onInit speaks it and sets it back to
     * null.
     */
    private String pendingSpeech;
    /**
     * Request code that onActivityResult matches to recognise the voice data check result.
     */
    private int TTS_CHECKSUM = 1234;

    String tag = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations turns off the transition animation when this screen opens.
        overridePendingTransition(0, 0);

        Window window = LoginActivity.this.getWindow();
        // The status bar colour applies only after the translucent flag is cleared and the
        // draw-system-bar-backgrounds flag is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(LoginActivity.this, R.color.gray));

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // requestWindowFeature has to run before setContentView, and setFeatureInt after it, for
        // the custom title layout to take effect.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.login);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlelogo);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.BrandLogo));
        // The brand text is replaced right away, so the title ends up empty.
        tvTitle.setText("");

        btnAdd = (Button) findViewById(R.id.btnAdd);
        ivConnect = (ImageView) findViewById(R.id.ivConnect);
        ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_email));
        btnBack = (Button) findViewById(R.id.btnBack);
        // Hidden on this screen, although setButtonClicks still wires it to endActivity.
        btnBack.setVisibility(View.INVISIBLE);

        linearLayout = (LinearLayout) findViewById(R.id.linearLayoutLI);
        scrollView = (ScrollView) findViewById(R.id.scrollViewLI);

        // readSiteInfo assigns the shared sharedPref before setPreferences runs.
        readSiteInfo();
        setPreferences();

        // StartAutoLogin set to 1 lets setRemember log in once automatically and the menu open the
        // startup screen; the menu and the screens it opens set it back to 0.
        if (AUTOLOGIN == true) {
            StartAutoLogin = 1;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.w(tag, "onResume() event");
        // The start and resume routines run only when AppDelegate.onAppResume returns true;
        // onStartActivity goes first because it creates the siteDict that onResumeActivity uses.
        if (AppDelegate.onAppResume(this)) {
            onStartActivity();
            onResumeActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.w(tag, "onStart() event");
        AppDelegate.onAppStart(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.w(tag, "onRestart() event");
        AppDelegate.onAppRestart(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.w(tag, "onPause() event");
        AppDelegate.onAppPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.w(tag, "onStop() event");
        AppDelegate.onAppStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(tag, "onDestroy() event");
        AppDelegate.onAppDestroy(this);
        // Releases the speech engine so it does not outlive the activity.
        if (keypadTTS != null) {
            keypadTTS.shutdown();
        }
    }

    public void onStartActivity() {

        Port = "64447";
        PortInt = Integer.valueOf(Port);

        // logIn compares SHOWDISCLAIMER against this value; with SHOWDISCLAIMER at 0, 0 < 1 and
        // the cloud request path is taken.
        DisclaimerNew = 1;

        readSiteInfo();

        context = getApplicationContext();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The ISO country code of the current mobile network, stored in upper case in the global
        // MCC.
        MCC = telephony.getNetworkCountryIso();
        MCC = MCC.toUpperCase();

        getSettings();

        // A fresh SiteDictionary on every start; onResumeActivity and resetSites call into this
        // instance.
        siteDict = new SiteDictionary();

        AccountsConverted = false;
    }

    /**
     * Writes its result to the global haveInternetConnection instead of returning it; logIn reads
     * that flag right after calling this.
     */
    public void haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        boolean haveConnectedEthernet = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        // Walks every network the ConnectivityManager reports; only WIFI, MOBILE and ETHERNET
        // types count, so a connection of any other type leaves the flag false.
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
            if (ni.getTypeName().equalsIgnoreCase("ETHERNET"))
                if (ni.isConnected())
                    haveConnectedEthernet = true;
        }
        haveInternetConnection = haveConnectedWifi || haveConnectedMobile || haveConnectedEthernet;
    }

    /**
     * Looks up the views again on each resume, before any listener is attached to them.
     */
    public void setText() {
        linearLayout = (LinearLayout) findViewById(R.id.linearLayoutLI);
        scrollView = (ScrollView) findViewById(R.id.scrollViewLI);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etUserName = (EditText) findViewById(R.id.etUserName);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        tvLogInResult = (TextView) findViewById(R.id.tvLogInResult);
        tvSelectSite = (TextView) findViewById(R.id.tvSelectSite);
        spinSites = (Spinner) findViewById(R.id.spinSites);
        tvBlank = (TextView) findViewById(R.id.tvBlank);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The progress bar stays hidden until postToURL shows it and onPostExecute hides it again.
        progressBar.setBackgroundColor(Color.TRANSPARENT);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void addSitesToArray() {
        List<String> list = new ArrayList<String>();
        // With the new layout, site names come from siteDict; with the old layout, from numbered
        // preference keys.
        if (NEWLAYOUT == true) {
            // Clamps the last site to the highest valid index, e.g. with 3 sites a LASTSITE of 5
            // becomes 2.
            if (LASTSITE >= NUMBEROFSITESINARRAY) {
                LASTSITE = NUMBEROFSITESINARRAY - 1;
                sharedPref.edit().putInt("LAST_SITE", SITE).commit();
                SITE = LASTSITE;
            }
            for (int i = 0; i < NUMBEROFSITESINARRAY; i++) {
                // Each name is taken from SITENAME after readSite loads site i.
                siteDict.readSite(i);
                list.add(SITENAME);
            }
        } else {
            for (int i = 0; i < NumberOfSites; i++) {
                // Keys are 1-based, so NumberOfSites 2 reads SITE_NAME1 and SITE_NAME2; a missing
                // key yields an empty entry.
                list.add(sharedPref.getString(String.format("SITE_NAME%d", i+1), ""));
            }
        }
        ArrayAdapter<String> adaptor = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        adaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinSites.setAdapter(adaptor);
    }

    public void setSite() {
        // A selection stores the chosen position in SITE and writes it to LAST_SITE at once with
        // commit.
        spinSites.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                SITE = pos;
                sharedPref.edit().putInt("LAST_SITE", SITE).commit();
                spinSites.setSelection(SITE);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Checks the remembered flags in a fixed priority order, and only the first set one fills the
     * fields; an automatic login happens only when AUTOLOGIN is true and StartAutoLogin is 1.
     */
    public void setRemember() {
        if (TEXECOMREMEMBER == true) {
            etUserName.setText(TEXECOMNAME);
            etPassword.setText(TEXECOMPASSWORD);
            if (AUTOLOGIN == true && StartAutoLogin == 1) {
                UserType = Valdatia;
                logIn();
            }
        } else if (TESTERREMEMBER == true) {
            etUserName.setText(TESTERNAME);
            etPassword.setText(TESTERPASSWORD);
            if (AUTOLOGIN == true && StartAutoLogin == 1) {
                UserType = Tester;
                logIn();
            }
        } else if (ENGINEERREMEMBER == true) {
            etUserName.setText(ENGINEERNAME);
            etPassword.setText(ENGINEERPASSWORD);
            if (AUTOLOGIN == true && StartAutoLogin == 1) {
                UserType = Engineer;
                logIn();
            }
        } else if (USERREMEMBER.equals("true") || USERREMEMBER.equals("1")) {
            etUserName.setText(USERNAME);
            etPassword.setText(USERPASSWORD);
            if (AUTOLOGIN == true && StartAutoLogin == 1) {
                UserType = User;
                logIn();
            }
        } else {
            // With nothing remembered, the fields are filled only when the stored user pair still
            // equals this built-in default pair; otherwise both are cleared.
            if (USERNAME.equals("Master") && USERPASSWORD.equals("123456")) {
                etUserName.setText(USERNAME);
                etPassword.setText(USERPASSWORD);
            } else {
                etUserName.setText("");
                etPassword.setText("");
            }
        }
    }

    /**
     * Same comparison order as the login button, but it only sets UserType; the long-press handler
     * uses it to check the typed credentials before resetting sites.
     */
    public void setUser() {
        String UserName = etUserName.getText().toString();
        String Password = etPassword.getText().toString();
        // Order matters: if two accounts share a name and password, the earlier branch wins.
        if (UserName.equals(TEXECOMNAME) && Password.equals(TEXECOMPASSWORD)) {
            UserType = Valdatia;
        } else if (UserName.equals(TESTERNAME) && Password.equals(TESTERPASSWORD)) {
            UserType = Tester;
        } else if (UserName.equals(ENGINEERNAME) && Password.equals(ENGINEERPASSWORD)) {
            UserType = Engineer;
        } else if (UserName.equals(USERNAME) && Password.equals(USERPASSWORD)) {
            UserType = User;
        } else {
            UserType = none;
        }
    }


    public void SetButtonClicks() {
        // On a match, UserType is set before logIn runs so the screens opened next see the right
        // account type.
        btnLogin.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String UserName = etUserName.getText().toString();
                String Password = etPassword.getText().toString();
                if (UserName.equals(TEXECOMNAME) && Password.equals(TEXECOMPASSWORD)) {
                    UserType = Valdatia;
                    tvLogInResult.setText(getString(R.string.LoginSuccessful));
                    logIn();
                } else if (UserName.equals(TESTERNAME) && Password.equals(TESTERPASSWORD)) {
                    UserType = Tester;
                    tvLogInResult.setText(getString(R.string.LoginSuccessful));
                    logIn();
                } else if (UserName.equals(ENGINEERNAME) && Password.equals(ENGINEERPASSWORD)) {
                    UserType = Engineer;
                    tvLogInResult.setText(getString(R.string.LoginSuccessful));
                    logIn();
                } else if (UserName.equals(USERNAME) && Password.equals(USERPASSWORD)) {
                    UserType = User;
                    tvLogInResult.setText(getString(R.string.LoginSuccessful));
                    logIn();
                } else {
                    // While the disclaimer is still due, logIn runs even without matching
                    // credentials, with UserType none; otherwise a failure message is shown.
                    if (SHOWDISCLAIMER < DisclaimerNew) {
                        UserType = none;
                        logIn();
                    } else {
                        UserType = none;
                        tvLogInResult.setText(getString(R.string.LoginFailed) + "\n" + getString(R.string.LoginFailed2));
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
                // System.exit ends the whole process, not only this screen.
                System.exit(0);
                finish();
            }
        });
    }

    public void readSiteInfo() {

        // With readAgain false, the defaults from the preferences XML are written only the first
        // time, so stored values are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    }

    public void onResumeActivity() {

        readSiteInfo();
        setPreferences();

        // OSVersion read from resources decides the layout migration below.
        OSVersion = getString(R.string.OSVersion);
        CompileVersion = getString(R.string.compileOption);
        setCompileOption();

        // setText must come before setButtonClicks, since the listeners attach to the views it
        // finds; SetButtonClicks, called later, wires the login and cancel buttons.
        setText();
        setButtonClicks();


        try {
            // Shuts down any earlier engine so each resume holds a single TextToSpeech instance;
            // onInit is called back asynchronously.
            if (keypadTTS != null) {
                keypadTTS.shutdown();
            }
            keypadTTS = new TextToSpeech(this, LoginActivity.this);
        } catch (Exception e) {
            Log.i("Exception", e.toString());
            e.printStackTrace();
        }

        try {
            Intent Intent1 = getIntent();
            // getStringExtra gives null for an absent extra, so both globals become null when the
            // intent carries no notification.
            PushTitle = Intent1.getStringExtra("Title");
            PushMessage = Intent1.getStringExtra("Message");
            // Remove the push extras
            Intent1.removeExtra("Title");
            Intent1.removeExtra("Message");
        } catch (Exception e) {
            Log.i("Exception", e.toString());
            e.printStackTrace();
        }

        if (PushTitle != null || PushMessage != null) {
            if (READNOTIFICATIONS == 1) {
                // The engine created above is not ready yet, so the text is parked for onInit to
                // speak.
                pendingSpeech = PushTitle + "\n" + PushMessage;
            }
            showPushAlert();
        }

        // May call logIn at once when automatic login is armed.
        setRemember();

        // One-time migration on Android: the old layout is switched to the new one only while
        // NEWLAYOUTWARNING is 0, and the warning is then stored as 1; on Windows the new layout is
        // forced on every resume.
        if (NEWLAYOUT == false && NEWLAYOUTWARNING == 0 && OSVersion.equals("Android")) {
            NEWLAYOUT = true;
            sharedPref.edit().putBoolean("NEW_LAYOUT", NEWLAYOUT).commit();
            sharedPref.edit().putInt("NEWLAYOUTWARNING", 1).commit();
        } else {
            if (OSVersion.equals("Windows")) {
                NEWLAYOUT = true;
                sharedPref.edit().putBoolean("NEW_LAYOUT", NEWLAYOUT).commit();
                sharedPref.edit().putInt("NEWLAYOUTWARNING", 1).commit();
            }
        }

        tvLogInResult.setText("");

        LAYOUTCHANGED = false;

        // Called before NUMBEROFSITESINARRAY is tested below.
        siteDict.getNumberOfSiteInArray();

        if (NEWLAYOUT == true) {
            // An empty site array is first filled by saveSitesToDictionary; in both cases the site
            // at index SITE is then loaded.
            if (NUMBEROFSITESINARRAY == 0) {
                siteDict.saveSitesToDictionary();
                siteDict.readSite(SITE);
            } else {
                siteDict.getSiteDetails();
                siteDict.readSite(SITE);
            }
        }

        // The new layout hides the site picker; the old layout fills it and restores the last
        // selection.
        if (NEWLAYOUT == true) {
            spinSites.setVisibility(View.GONE);
            tvSelectSite.setVisibility(View.GONE);
        } else {
            spinSites.setVisibility(View.VISIBLE);
            tvSelectSite.setVisibility(View.VISIBLE);
            addSitesToArray();
            setSite();
            spinSites.setSelection(LASTSITE);
        }

        // SITE is reset to LASTSITE after the picker is set up.
        SITE = LASTSITE;

        SetButtonClicks();

        if (NEWLAYOUT == true) {
            if (OSVersion.equals("Android")) {
            }
        }
    }

    /**
     * Clears the in-memory site list, saves the site count, then reruns the start and resume
     * routines to reload the whole screen; reached from the four-second long press.
     */
    public void resetSites() {

        SITESARRAY.clear();

        siteDict.saveNumberOfSites();

        onStartActivity();
        onResumeActivity();
    }

    @Override
    public void onBackPressed() {
        endActivity();
    }

    public void endActivity() {

        ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission.
        mngr.killBackgroundProcesses(getPackageName());

        // finishAffinity closes every activity of this task before System.exit ends the process.
        finishAffinity();
        System.exit(0);
        finish();
    }


    public void logIn() {
        // While the disclaimer is due, the cloud request runs only with a connected network,
        // otherwise a toast is shown; once it is not due, the menu screen matching the layout
        // opens.
        if (SHOWDISCLAIMER < DisclaimerNew) {
            haveNetworkConnection();
            if (haveInternetConnection == true) {
                postToURL();
            } else {
                showToast2();
            }
        } else {

            if (NEWLAYOUT == true) {
                Intent Intent1 = new Intent(this, MenuTableViewActivity.class);
                startActivity(Intent1);
            }
            else
            {
                Intent Intent1 = new Intent(this, MenuActivity.class);
                startActivity(Intent1);
            }
        }
    }

    public void showToast2() {
        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.NoInternet) + " " + getString(R.string.Connection), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    public void postToURL() {
        // Shown here and hidden by onPostExecute whatever the result type.
        progressBar.setVisibility(View.VISIBLE);
        getCloud getcloud = new getCloud();
        // The URL is https plus the server host from the globals plus a path constant.
        getcloud.execute("https://" + TEXECOMCLOUDSERVER + POST_64447_1);
    }

    /**
     * Holds the last parsed server response.
     */
    public JSONObject json;

    public void startDisclaimer() {
        // Sets the shared screen id before the disclaimer screen opens.
        SelectedScreen = 70;
        Intent i = new Intent(LoginActivity.this, DisclaimerActivity.class);
        startActivity(i);
    }

    /**
     * doInBackground runs the network post off the UI thread; onPostExecute handles the
     * two-element result on the UI thread.
     */
    public class getCloud extends AsyncTask<String, Integer, String[]> {
        @Override
        protected String[] doInBackground(String... urls) {
            return postToCloud(urls[0]);
        }

        protected void onPostExecute(String[] result) {
            // result[0] is a tag: "JSON" means a body was received, "EXCEPT" means the request
            // threw, and "null" means no body, in which case only the progress bar is hidden.
            if (result[0].equals("null") == false) {
                if (result[0].equals("JSON")) {
                    try {
                        json = new JSONObject(result[1]);
                        // Both keys are required; if either is missing the JSONException skips the
                        // saving, but the disclaimer still opens with the earlier values.
                        DISCLAIMERTITLE = json.getString("title");
                        DISCLAIMERMESSAGE = json.getString("body");
                        try {
                            // SHOWDISCLAIMER is written back with its current value.
                            sharedPref.edit().putInt("SHOWDISCLAIMER", SHOWDISCLAIMER).commit();
                            sharedPref.edit().putString("DISCLAIMERTITLE", DISCLAIMERTITLE).commit();
                            sharedPref.edit().putString("DISCLAIMERMESSAGE", DISCLAIMERMESSAGE).commit();
                        } catch (Exception e) {
                        }
                    } catch (JSONException e) {
                        Log.i("Exception", e.toString());
                        e.printStackTrace();
                    }
                    // Opens the disclaimer after any received body, whether or not parsing
                    // succeeded.
                    startDisclaimer();
                } else if (result[0].equals("EXCEPT")) {
                    // The server address is replaced with the word Server before the error is
                    // shown.
                    result[1] = result[1].replace("https://" + TEXECOMCLOUDSERVER, "Server");
                    showUIAlert2(getString(R.string.ServerError), result[1]);
                }
            }
            progressBar.setVisibility(View.INVISIBLE);
        }

        private String[] postToCloud(String _url) {
            String[] s = postData(_url);
            return s;
        }
    }

    /**
     * Always returns a two-element array of type tag and body, and never throws: every failure
     * becomes an "EXCEPT" tag with the exception text.
     */
    public String[] postData(String url) {
        String resultType = "null";
        String resultBody = "";
        String Valdatia1 = "Valdatia";
        String ValdatiaPassword = CurrentLanguage;
        String password = "YOUR_CLOUD_PASSWORD";
        String locale = CurrentLanguage;
        // The initial capacity of 2 is only a hint; the list grows to hold every field added
        // below.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("device", "Android"));
        nameValuePairs.add(new BasicNameValuePair("app", String.valueOf(PushVersion)));
        nameValuePairs.add(new BasicNameValuePair("valdatia", Valdatia1));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        nameValuePairs.add(new BasicNameValuePair("locale", locale));
        nameValuePairs.add(new BasicNameValuePair("language", String.valueOf(CurrentLanguage)));
        nameValuePairs.add(new BasicNameValuePair("country", String.valueOf(CountryCode)));
        nameValuePairs.add(new BasicNameValuePair("security1", "Security1"));
        nameValuePairs.add(new BasicNameValuePair("security2", "Security2"));
        nameValuePairs.add(new BasicNameValuePair("security3", "Security3"));
        nameValuePairs.add(new BasicNameValuePair("security4", "Security4"));
        nameValuePairs.add(new BasicNameValuePair("command1", "Command1"));
        nameValuePairs.add(new BasicNameValuePair("command2", "Command2"));
        nameValuePairs.add(new BasicNameValuePair("command3", "Command3"));
        nameValuePairs.add(new BasicNameValuePair("command4", "Command4"));
        nameValuePairs.add(new BasicNameValuePair("option1", "1"));
        nameValuePairs.add(new BasicNameValuePair("option2", "2"));
        nameValuePairs.add(new BasicNameValuePair("option3", "3"));
        nameValuePairs.add(new BasicNameValuePair("option4", "4"));
        long NOTIFICATIONSOUND1 = 1;
        long NOTIFICATIONSOUND2 = 2;
        long NOTIFICATIONSOUND3 = 3;
        long NOTIFICATIONSOUND4 = 4;
        nameValuePairs.add(new BasicNameValuePair("sound1", String.valueOf(NOTIFICATIONSOUND1)));
        nameValuePairs.add(new BasicNameValuePair("sound2", String.valueOf(NOTIFICATIONSOUND2)));
        nameValuePairs.add(new BasicNameValuePair("sound3", String.valueOf(NOTIFICATIONSOUND3)));
        nameValuePairs.add(new BasicNameValuePair("sound4", String.valueOf(NOTIFICATIONSOUND4)));
        nameValuePairs.add(new BasicNameValuePair("timezone", String.valueOf(TimeZone)));
        nameValuePairs.add(new BasicNameValuePair("servername", "localhost"));
        nameValuePairs.add(new BasicNameValuePair("databasename", "cloud"));
        nameValuePairs.add(new BasicNameValuePair("databasepassword", "YOUR_DATABASE_PASSWORD"));
        nameValuePairs.add(new BasicNameValuePair("databaseuser", "valdatia"));
        String deviceName = "";
        try {
            // getDefaultAdapter returns null on devices without Bluetooth; the exception is caught
            // and the name stays empty.
            deviceName = BluetoothAdapter.getDefaultAdapter().getName();
        } catch (Exception e) {
            Log.i("Exception", e.toString());
            e.printStackTrace();
        }
        nameValuePairs.add(new BasicNameValuePair("version", "2.0.9.1"));
        nameValuePairs.add(new BasicNameValuePair("devicetype", String.valueOf(Build.MODEL)));
        nameValuePairs.add(new BasicNameValuePair("devicename", String.valueOf(deviceName)));
        nameValuePairs.add(new BasicNameValuePair("os", String.valueOf(Build.VERSION.RELEASE)));
        HttpClient client = null;
        try {
            // The fields are sent form-encoded in UTF-8.
            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Signature", "Connect");
            httpPost.setHeader("Security_Name", "YOUR_SECURITY_NAME");
            httpPost.setHeader("Security_Key", "YOUR_SECURITY_KEY");
            httpPost.setHeader("Port", POST_64447_2);
            httpPost.setEntity(ent);
            // If the client could not be built, it is null and execute throws, which lands in the
            // catch as "EXCEPT".
            client = _getNewHttpClient();
            HttpResponse response = null;
            response = client.execute(httpPost);
            final HttpEntity resEntity = response.getEntity();
            // Any response with a body is tagged JSON, whatever its HTTP status.
            if (resEntity != null) {
                resultType = "JSON";
                resultBody = EntityUtils.toString(resEntity);
            } else {
                resultType = "null";
                resultBody = "";
            }
        } catch (Exception e) {
            resultType = "EXCEPT";
            // Falls back to toString when the exception has no message, so the body shown in the
            // alert is never null.
            resultBody = e.getMessage() != null ? e.getMessage() : e.toString();
            Log.i("Exception", e.toString());
            e.printStackTrace();
        } finally {
            if (client != null) {
                // Shutting down the connection manager releases the connections this client
                // opened.
                client.getConnectionManager().shutdown();
            }
        }
        String[] result = new String[2];
        result[0] = resultType;
        result[1] = resultBody;
        return result;
    }


    /**
     * Builds an HTTP client whose https scheme trusts the CA certificate loaded from the app
     * assets, with connect and read timeouts from the globals; returns null if any step fails.
     */
    public HttpClient _getNewHttpClient() {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            String Name = CERTIFICATE_NAME;
            // The certificate file is read from the assets folder certificates under the name in
            // CERTIFICATE_NAME, and the stream is closed even if parsing fails.
            InputStream caInput = new BufferedInputStream(getAssets().open("certificates/" + Name));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty in-memory keystore that holds only the CA under
            // the alias "ca".
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            SSLContext ctx = SSLContext.getInstance("TLSv1.2", "AndroidOpenSSL");
            ctx.init(null, tmf.getTrustManagers(), null);
            HostnameVerifier hostnameVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;

            DefaultHttpClient client = new DefaultHttpClient();

            HttpParams my_httpParams = client.getParams();
            // Timeouts are set on the first client's params, which are passed on to the client
            // rebuilt below.
            HttpConnectionParams.setConnectionTimeout(my_httpParams, CO_TIMEOUT);
            HttpConnectionParams.setSoTimeout(my_httpParams, SO_TIMEOUT);

            SchemeRegistry registry = new SchemeRegistry();

            // Trust only the bundled CA certificate
            SSLSocketFactory socketFactory = new SSLSocketFactory(keyStore);
            socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);

            // http goes to port 80 through plain sockets, and https to the POST_443 port through
            // the socket factory built from the keystore.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", socketFactory, POST_443));
            // The thread-safe connection manager gets the same params and registry, and the client
            // is rebuilt around it.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(client.getParams(), registry);
            client = new DefaultHttpClient(ccm, client.getParams());

            // This sets the default hostname verifier for every HttpsURLConnection in the process,
            // not only this client.
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

            return client;
        } catch (Exception e) {
            System.out.println("e=" + e);
            Log.i("Exception", e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Wires the back, add and blank-area controls; a different method from SetButtonClicks, which
     * wires login and cancel.
     */
    public void setButtonClicks() {

        btnBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                endActivity();
            }
        });

        btnAdd.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                sendEmail();
            }
        });

        tvBlank.setOnTouchListener(new OnTouchListener() {
            // The Handler is created on the UI thread, so the long-press runnable runs there too.
            final Handler handler = new Handler();
            Runnable mLongPressed = new Runnable() {
                public void run() {
                    // Sites are reset only when the typed name and password match one of the four
                    // stored accounts.
                    setUser();
                    if (UserType != none) {
                        resetSites();
                        Toast toast2 = Toast.makeText(getApplicationContext(), getString(R.string.SiteSettingsReset), Toast.LENGTH_SHORT);
                        toast2.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast2.show();
                    }
                }
            };

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    // Pressing schedules the reset after 4000 ms and lifting cancels it, so only a
                    // hold of at least four seconds resets the sites.
                    handler.postDelayed(mLongPressed, 4000);
                }
                if ((arg1.getAction() == MotionEvent.ACTION_UP)) {
                    handler.removeCallbacks(mLongPressed);
                }
                // Returning false leaves the touch event to the view's own handling.
                return false;
            }
        });
    }

    public void sendEmail() {
        String Email = "support@helpdesk.example";
        // The subject is the compile option string followed by the app version.
        String Subject = getString(R.string.compileOption) + "V2.0.9.1";
        String Body = "";
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{Email});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Body);
        startActivity(emailIntent);
    }

    public void showPushAlert() {
        AlertOpen = 1;
        alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        // PushTitle may be null here when only the message arrived, and the concatenation then
        // shows the word null.
        alertDialog.setTitle("Notification from: " + PushTitle);
        alertDialog.setMessage(PushMessage);
        alertDialog.setPositiveButton(getString(R.string.Close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AlertOpen = 0;
            }
        });
        // The read-aloud button appears only when notification reading is enabled.
        if (READNOTIFICATIONS == 1) {
            alertDialog.setNegativeButton(getString(R.string.ReadNotifications), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Speaks the same title and message the alert shows, queued after any speech
                    // already playing.
                    speakWordsAdd(PushTitle + "\n" + PushMessage);
                }
            });
        }
        alertDialog.show();
    }

    public void showUIAlert2(String Title, String Message) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        alertDialog.setTitle(Title);
        alertDialog.setMessage(Message);
        alertDialog.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the voice data check result: a pass creates the engine, anything else opens
        // the TTS data installer.
        if (requestCode == TTS_CHECKSUM) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                //success, create the TTS instance
                keypadTTS = new TextToSpeech(this, this);
            } else {
                //missing data, install it
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
            }
        }
    }

    public void onInit(int TTSStatus) {
        if (TTSStatus == TextToSpeech.SUCCESS) {
            // Speech uses UK English; any text parked while the engine started is spoken once and
            // then cleared.
            keypadTTS.setLanguage(Locale.UK);
            if (pendingSpeech != null) {
                speakWordsAdd(pendingSpeech);
                pendingSpeech = null;
            }
        } else if (TTSStatus == TextToSpeech.ERROR) {
            Toast.makeText(this, "TTS Failed", Toast.LENGTH_LONG).show();
        }
    }

    public void speakWordsAdd(String Speech) {
        String StrippedMessage = Speech;
        // Dashes, angle brackets, dots and line breaks become spaces so the engine does not read
        // them aloud, e.g. "Zone 1 - Alarm.\nSet" becomes "Zone 1   Alarm  Set".
        StrippedMessage = StrippedMessage.replace("-", " ");
        StrippedMessage = StrippedMessage.replace(">", " ");
        StrippedMessage = StrippedMessage.replace(".", " ");
        StrippedMessage = StrippedMessage.replace("\n", " ");
        StrippedMessage = StrippedMessage.replace("\r", " ");
        // QUEUE_ADD appends to the speech queue instead of cutting off what is already playing.
        keypadTTS.speak(StrippedMessage, TextToSpeech.QUEUE_ADD, null);
    }
}
