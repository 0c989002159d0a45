/*
 * Shows a product manual PDF chosen by Globals.SelectedScreen, opening a cached copy from external
 * storage or downloading it first. onCreate picks a language suffix, maps the screen code to a
 * remote path and a local file, then checkFileExists either opens the local file or starts the
 * getCloud task. That task runs postData on a background thread, which saves the response body
 * through saveFile. Its onPostExecute then opens the saved file, retries once without the language
 * suffix after a 404, or reports an error. Opening hands the file to an external viewer through an
 * ACTION_VIEW intent and finishes this activity. The path fields, the Error retry flag and the
 * shared HttpGet and response fields are written and read across these steps, so the order
 * setLanguage, setValdatiaWebsiteInstructions, checkFileExists matters.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Activity that opens or fetches one manual per launch; its public fields carry state from path
 * building through the download to display.
 */
public class PDFViewActivity extends Activity {

    /**
     * Remote path appended to the server base in postToURL, e.g.
     * "/PremierElite/InstallationGuide/INS176-11_fr.pdf".
     */
    public String WebInstructions;
    public String SubDirectory;
    /**
     * Either a suffix such as "_fr" or an empty string; it is added to the remote name only, never
     * to the local file name.
     */
    public String ManualLanguage;
    /**
     * File name and issue joined with a dash, e.g. "INS176-11"; used for both the remote and the
     * local file.
     */
    public String ManualName;
    public String FileName;
    public int Issue;
    /**
     * Local folder under external storage that mirrors SubDirectory; saveFile writes into it and
     * checkFileExists reads from it.
     */
    public File Directory;
    /**
     * Runs the download off the UI thread and turns the result string from postData into the next
     * UI step.
     */
    public class getCloud extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... arg0) {
            // Only the first argument is used; postToURL passes exactly one URL.
            return postToCloud(arg0[0]);
        }

        @Override
        protected void onPostExecute(String string) {
            // onPostExecute runs on the UI thread, so views can be changed here. "SUCCESS" means
            // postData found the saved file on disk.
            if (string.equals("SUCCESS")) {
                progressBar.setEnabled(false);
                progressBar.setVisibility(View.INVISIBLE);

                onPDF();
            } else if(string.equals("404")) {

                // Error is 0 only on the first attempt since onCreate. Clearing the suffix and
                // rebuilding the paths requests the default-language file once: if
                // "INS176-11_fr.pdf" returns 404, the retry asks for "INS176-11.pdf". A second 404
                // lands in the else branch, which stops the spinner without a dialog.
                if (Error==0) {
                    ManualLanguage = "";

                    Error = 1;
                    setValdatiaWebsiteInstructions();
                    checkFileExists();
                } else {
                    HttpGet.abort();
                    progressBar.setEnabled(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            } else {
                // Any other result, including "EXCEPT" from a failed request or a body too short
                // to count as a manual, stops the spinner and shows a dialog whose OK button
                // finishes the activity.
                HttpGet.abort();
                progressBar.setEnabled(false);
                progressBar.setVisibility(View.INVISIBLE);
                showUIAlert("Error", "There was an error");
            }
        }

        /**
         * Called on the background thread; returns whatever postData reports.
         */
        private String postToCloud(String _url){

            String recv = postData(_url);
            return recv;

        }
    }


    TextView tvTitle;
    Button btnAdd;
    Button btnBack;
    ImageView ivConnect;

    private ProgressBar progressBar;

    /**
     * Held in a field so onPostExecute can abort the request that postData created.
     */
    HttpGet HttpGet;
    /**
     * Last response from postData; saveFile reads the body from here, so it must be set before
     * saveFile runs.
     */
    HttpResponse response;
    String tag = "";

    String Port;
    int PortInt;
    /**
     * Retry flag for the 404 fallback: 0 before the first request, 1 once the language suffix has
     * been dropped.
     */
    int Error;

    File Instructions;
    String ext = ".pdf";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the reverse animation played in finish.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        Window window = this.getWindow();
        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
        // setStatusBarColor apply the gray colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        // A custom title must be requested before setContentView, and setFeatureInt must come
        // after it, so these three calls keep this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.pdfview);
        //WINDOW BAR
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

        tvTitle = (TextView) findViewById(R.id.tvTitle);

        tvTitle.setText(Globals.SITENAME);

        // The add button and connection icon are hidden on this screen; btnAdd's click handler
        // does nothing.
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setVisibility(View.INVISIBLE);

        ivConnect = (ImageView) findViewById(R.id.ivConnect);
        ivConnect.setVisibility(View.INVISIBLE);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setText("< " + getResources().getString(R.string.Login));

        progressBar = (ProgressBar) findViewById( R.id.progressBar );

        progressBar.setEnabled(true);

        setButtonClicks();

        Port = "64449";
        PortInt = Integer.valueOf(Port);
        // Reset before the first lookup so a 404 gets exactly one fallback retry.
        Error = 0;

        setLanguage();
        setValdatiaWebsiteInstructions();
        // checkFileExists uses Directory and ManualName, so it must run after both setup calls
        // above.
        checkFileExists();
    }


    /**
     * Each lifecycle callback below calls super, logs the event and forwards this activity to the
     * matching AppDelegate hook.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.w(tag, "onResume() event");

        if(AppDelegate.onAppResume(this)) {
            // Do anything required here if the app has just come back from the background

        }
    }

    @Override
    public void onStart() {
        super.onStart(); // always call super
        Log.w(tag, "onStart() event");

        AppDelegate.onAppStart(this);
    }

    @Override
    public void onRestart() {
        super.onRestart(); // always call super
        Log.w(tag, "onRestart() event");

        AppDelegate.onAppRestart(this);
    }



    @Override
    public void onPause() {
        super.onPause(); // always call super
        Log.w(tag, "onPause() event");

        AppDelegate.onAppPause(this);
    }




    @Override
    public void onStop() {
        super.onStop(); // always call super
        Log.w(tag, "onStop() event");

        AppDelegate.onAppStop(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy(); // always call super
        Log.w(tag, "onDestroy() event");

        AppDelegate.onAppDestroy(this);
    }


    public void postToURL() {

        // Joins the server name, Globals.POST_8443_1 and WebInstructions, so WebInstructions must
        // already be built. The task's result arrives in getCloud.onPostExecute.
        new getCloud().execute("https://" + Globals.TEXECOMCLOUDSERVER + Globals.POST_8443_1 + WebInstructions);

    }

    public void setValdatiaWebsiteInstructions(){

        // Maps the screen code to issue number, remote sub-directory and file name, with codes
        // grouped by hundreds per product family. A code that matches no branch leaves Issue,
        // SubDirectory and FileName unchanged.
        if (Globals.SelectedScreen == 100) {
            Issue = 4; SubDirectory = "/App/AppGuide/"; FileName = "INS584";
        } else if (Globals.SelectedScreen == 101) {
            Issue = 1; SubDirectory = "/App/PushGuide/"; FileName = "INS654";
          } else if (Globals.SelectedScreen == 200) {
            Issue = 3; SubDirectory = "/PremierElite/UserGuide/"; FileName = "INS555";
        } else if (Globals.SelectedScreen == 201) {
            Issue = 8; SubDirectory = "/PremierElite/MasterUserGuide/"; FileName = "INS177";
        } else if (Globals.SelectedScreen == 202) {
            Issue = 11; SubDirectory = "/PremierElite/InstallationGuide/"; FileName = "INS176";
        } else if (Globals.SelectedScreen == 203) {
            Issue = 9; SubDirectory = "/PremierElite/QuickReferenceGuide/"; FileName = "INS222";
        } else if (Globals.SelectedScreen == 300) {
            Issue = 3; SubDirectory = "/PremierSeries/UserGuide/"; FileName = "INS555";
        } else if (Globals.SelectedScreen == 301) {
            Issue = 8; SubDirectory = "/PremierSeries/MasterUserGuide/"; FileName = "INS177";
        } else if (Globals.SelectedScreen == 302) {
            Issue = 11; SubDirectory = "/PremierSeries/InstallationGuide/"; FileName = "INS176";
        } else if (Globals.SelectedScreen == 303) {
            Issue = 9; SubDirectory = "/PremierSeries/QuickReferenceGuide/"; FileName = "INS222";
          } else if (Globals.SelectedScreen == 400) {
            Issue = 5; SubDirectory = "/PremierInternational/UserGuide/"; FileName = "INS195";
        } else if (Globals.SelectedScreen == 401) {
            Issue = 8; SubDirectory = "/PremierInternational/MasterUserGuide/"; FileName = "INS141";
        } else if (Globals.SelectedScreen == 402) {
            Issue = 12; SubDirectory = "/PremierInternational/InstallationGuide/"; FileName = "INS159";
        } else if (Globals.SelectedScreen == 403) {
            Issue = 8; SubDirectory = "/PremierInternational/QuickReferenceGuide/"; FileName = "INS184";
          } else if (Globals.SelectedScreen == 500) {
            Issue = 7; SubDirectory = "/Communicators/ComIP/"; FileName = "INS273";
        } else if (Globals.SelectedScreen == 501) {
            Issue = 2; SubDirectory = "/Communicators/ComWIFI/"; FileName = "INS644";
        } else if (Globals.SelectedScreen == 502) {
            Issue = 4; SubDirectory = "/Communicators/ComGSM/"; FileName = "INS315";
        } else if (Globals.SelectedScreen == 503) {
            Issue = 5; SubDirectory = "/Communicators/Com300/"; FileName = "INS175";
          } else if (Globals.SelectedScreen == 600) {
            Issue = 2; SubDirectory = "/Ancilliaries/LCDKeypad/"; FileName = "INS525";
        } else if (Globals.SelectedScreen == 601) {
            Issue = 4; SubDirectory = "/Ancilliaries/LEDKeypad/"; FileName = "INS181";
        } else if (Globals.SelectedScreen == 602) {
            Issue = 5; SubDirectory = "/Ancilliaries/8XPExpander/"; FileName = "INS179";
        } else if (Globals.SelectedScreen == 603) {
            Issue = 4; SubDirectory = "/Ancilliaries/8XExpander/"; FileName = "INS163";
        } else if (Globals.SelectedScreen == 604) {
            Issue = 5; SubDirectory = "/Ancilliaries/60IXDExpander/"; FileName = "INS261";
        } else if (Globals.SelectedScreen == 605) {
            Issue = 3; SubDirectory = "/Ancilliaries/OP16Expander/"; FileName = "INS186";
        } else if (Globals.SelectedScreen == 606) {
            Issue = 2; SubDirectory = "/Ancilliaries/RM8Expander/"; FileName = "INS191";
        } else if (Globals.SelectedScreen == 607) {
            Issue = 3; SubDirectory = "/Ancilliaries/PSU200XP/"; FileName = "INS314";
          } else if (Globals.SelectedScreen == 700) {
            Issue = 4; SubDirectory = "/Ricochet/Fobs/Smartkey/"; FileName = "INS469";
        } else if (Globals.SelectedScreen == 701) {
            Issue = 6; SubDirectory = "/Ricochet/Receivers/32XP-W/"; FileName = "INS467";
        } else if (Globals.SelectedScreen == 702) {
            Issue = 5; SubDirectory = "/Ricochet/Detectors/Elite-W/"; FileName = "INS466";
        } else if (Globals.SelectedScreen == 703) {
            Issue = 1; SubDirectory = "/Ricochet/Detectors/Premier-W/"; FileName = "INS575";
        } else if (Globals.SelectedScreen == 704) {
            Issue = 2; SubDirectory = "/Ricochet/Detectors/360QD-W/"; FileName = "INS574";
        } else if (Globals.SelectedScreen == 705) {
            Issue = 5; SubDirectory = "/Ricochet/Detectors/ImpaqContact-W/"; FileName = "INS468";
        } else if (Globals.SelectedScreen == 706) {
            Issue = 5; SubDirectory = "/Ricochet/Detectors/ImpaqPlus-W/"; FileName = "INS512";
        } else if (Globals.SelectedScreen == 707) {
            Issue = 1; SubDirectory = "/Ricochet/Fire/OH-W/"; FileName = "INS581";
        } else if (Globals.SelectedScreen == 708) {
            Issue = 3; SubDirectory = "/Ricochet/Sounders/Odyssey-W/"; FileName = "INS595";
        } else if (Globals.SelectedScreen == 709) {
            Issue = 3; SubDirectory = "/Ricochet/Sounders/OdysseyX-W/"; FileName = "INS627";
        } else if (Globals.SelectedScreen == 710) {
            Issue = 1; SubDirectory = "/Ricochet/PA/DPPAB-W/"; FileName = "INS572";
        } else if (Globals.SelectedScreen == 711) {
            Issue = 1; SubDirectory = "/Ricochet/Detectors/GJD-W/"; FileName = "GJD001";
        } else if (Globals.SelectedScreen == 800) {
            Issue = 6; SubDirectory = "/Sounders/Odyssey/"; FileName = "INS154";
        } else if (Globals.SelectedScreen == 709) {
            Issue = 3; SubDirectory = "/Sounders/OdysseyX/"; FileName = "INS627";
        }




        // Example for screen 202: FileName "INS176" and Issue 11 give "INS176-11".
        ManualName = String.format("%s-%d", FileName, Issue);

        // With ManualLanguage "_fr" this yields
        // "/PremierElite/InstallationGuide/INS176-11_fr.pdf".
        WebInstructions = String.format("%s%s%s%s", SubDirectory, ManualName, ManualLanguage, ".pdf");

        String sdCard = Environment.getExternalStorageDirectory().toString();

        // Local copies live under Valdatia/Manuals plus the same sub-directory, e.g. "<external
        // storage>/Valdatia/Manuals/PremierElite/InstallationGuide/".
        Directory = new File(sdCard, "/Valdatia/Manuals" + SubDirectory);

        // Created here so saveFile can open a stream inside it later; mkdirs also creates any
        // missing parent folders.
        if (!Directory.isDirectory()) {
            Directory.mkdirs();
        }
    }

    public void setLanguage() {

        // Only these language codes get a suffix such as "_fr"; all others request the default
        // file. This must run before setValdatiaWebsiteInstructions, which builds WebInstructions
        // from ManualLanguage.
        if (Globals.CurrentLanguage.equals("sv") || Globals.CurrentLanguage.equals("es") || Globals.CurrentLanguage.equals("nb") || Globals.CurrentLanguage.equals("da") ||
                Globals.CurrentLanguage.equals("fi") || Globals.CurrentLanguage.equals("bg") || Globals.CurrentLanguage.equals("fr") || Globals.CurrentLanguage.equals("nl") ||
                Globals.CurrentLanguage.equals("sk") || Globals.CurrentLanguage.equals("hu") || Globals.CurrentLanguage.equals("de") || Globals.CurrentLanguage.equals("tr")) {
            // Example: "de" gives "_de", while an unlisted code such as "en" gives "".
            ManualLanguage = "_"+ Globals.CurrentLanguage;
        } else {
            ManualLanguage = "";
        }
    }

    public void setButtonClicks(){

        // The on-screen back button takes the same exit path as the system back key.
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                endActivity();
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

    }

    public void checkFileExists() {
        // The local name never carries the language suffix, so a cached file is found whatever the
        // current language.
        Instructions = new File(Directory + "/" + ManualName + ext);

        // A cached file skips the network entirely; otherwise the download starts and its result
        // comes back through getCloud.
        if (Instructions != null && Instructions.exists()) {
            openInstructions();
        } else {
            postToURL();
        }
    }

    public void openInstructions() {
        try {
            String INS = "file://" + Instructions;


            Intent intent = new Intent(Intent.ACTION_VIEW);


            // Allow file:// URIs to be passed to the viewer on API 24+
            if (Build.VERSION.SDK_INT >= 24) {
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

            intent.setDataAndType(Uri.parse(INS), "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // finish runs before startActivity, so this screen closes with its exit animation and
            // the viewer takes its place. If no app handles the intent, startActivity throws and
            // the catch shows the toast.
            finish();
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "No PDF Viewer Installed", Toast.LENGTH_LONG).show();
        }




    }

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private Handler runhandlerCamera2 = new Handler();


    public void onPDF(){
        // Even with a zero delay, Camera2 is queued, so openInstructions runs after onPostExecute
        // has returned.
        this.runhandlerCamera2.postDelayed(Camera2, 0);
    }

    private Runnable Camera2 = new Runnable() {
        @Override
        public void run() {
            try {
                // Any exception escaping openInstructions is ignored here, so no message is shown
                // for it.
                openInstructions();
            } catch (Exception e) {
            }
        }
    };


    public String postData(String _GET) {
        // "EXCEPT" stays the result when any step throws, when the status is neither 200 nor 404,
        // or when the body is too short or was not saved.
        String result = "EXCEPT";
        HttpGet = new HttpGet(_GET);
        HttpClient client = null;
        try {


            // Request headers; the Port header takes its value from Globals.POST_8443_2.
            HttpGet.setHeader("Signature", "Connect");
            HttpGet.setHeader("Security_Name", "YOUR_SECURITY_NAME");
            HttpGet.setHeader("Security_Key", "YOUR_SECURITY_KEY");
            HttpGet.setHeader("Port", Globals.POST_8443_2);


            // _getNewHttpClient returns null when its setup fails; execute then throws, the empty
            // catch keeps "EXCEPT", and finally skips shutdown because client is null.
            client = _getNewHttpClient();
            response = client.execute(HttpGet);


            Header[] h = response.getAllHeaders();
            int StatusCode;
            StatusCode = response.getStatusLine().getStatusCode();
            int ContentLength = 0;

            // Only a 404 gets its own result, which drives the language fallback in onPostExecute.
            if (StatusCode != 404) {
                for(int i = 0; i < h.length; i++) {
                    Header header = h[i];
                    // Header names are compared case-sensitively, so only the exact spelling
                    // "Content-Length" counts; without it ContentLength stays 0 and nothing is
                    // saved. A non-numeric value makes Integer.valueOf throw, which ends in
                    // "EXCEPT".
                    if (header.getName().equals("Content-Length")) {
                        ContentLength = Integer.valueOf(header.getValue());
                        break;
                    }
                }

                // Only treat successful responses larger than 500 bytes as a real manual
                if (response != null && StatusCode == 200 && ContentLength > 500) {
                    // saveFile catches its own IOException and removes the file when the write
                    // fails, so "SUCCESS" is returned only when the file is there.
                    saveFile();
                    if (new File(Directory, ManualName + ext).exists()) {
                        result = "SUCCESS";
                    }
                }
            } else {
                result = "404";
            }
        } catch (Exception e) {
        } finally {
            if (client != null) {
                // Releases the connection manager built for this request; each postData call
                // creates a fresh client.
                client.getConnectionManager().shutdown();
            }
        }

        return result;
    }


    public void saveFile() {
        // Uses the same name checkFileExists looks for, so a later launch finds this cached copy.
        File file = new File(Directory, ManualName + ext);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Streams the whole response body into the file; FileOutputStream truncates any
                // existing file of the same name first.
                response.getEntity().writeTo(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Removing the partial file keeps checkFileExists from opening a truncated PDF on a
            // later launch.
            file.delete();
        }
    }

    /**
     * Builds an HttpClient whose https scheme accepts only server chains that validate against one
     * certificate shipped in the app's assets, with strict host name checks and timeouts from
     * Globals.
     */
    public HttpClient _getNewHttpClient() {
        HttpClient client = null;

        try {

            //GET CERTIFICATE
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            String Name = Globals.CERTIFICATE_NAME;
            // Read from assets under "certificates/" with the name held in
            // Globals.CERTIFICATE_NAME; the stream is closed whether parsing succeeds or fails.
            InputStream caInput = new BufferedInputStream(getAssets().open("certificates/" + Name));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());


            //TRUST STORE
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore trustStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty key store, so after the next line it holds just
            // this certificate under alias "ca".
            trustStore.load(null, null);
            trustStore.setCertificateEntry("ca", ca);


            //TRUST MANAGER FACTORY
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(trustStore);

            //SSL CONTEXT
            SSLContext context = SSLContext.getInstance("TLSv1.2", "AndroidOpenSSL");
            context.init(null, tmf.getTrustManagers(), null);




            //HOSTNAME VERIFIER
            X509HostnameVerifier hostnameVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;


            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            // Globals.CO_TIMEOUT limits connecting and Globals.SO_TIMEOUT limits waiting for data
            // on an open socket.
            HttpConnectionParams.setConnectionTimeout(httpParams, Globals.CO_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, Globals.SO_TIMEOUT);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // The socket factory is built from trustStore, so server certificates are checked
            // against the single asset certificate.
            SSLSocketFactory sSLSocketFactory = new SSLSocketFactory(trustStore);
            sSLSocketFactory.setHostnameVerifier(hostnameVerifier);
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // Globals.POST_8443 is the default port for https URLs that do not name one.
            schemeRegistry.register(new Scheme("https", sSLSocketFactory, Globals.POST_8443));

            // The connection manager reuses the first client's params; the second client, built on
            // that manager, is the one returned.
            ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(httpClient.getParams(), schemeRegistry);
            client = new DefaultHttpClient(clientConnectionManager, httpClient.getParams());

            // setDefaultHostnameVerifier changes a process-wide default for every
            // HttpsURLConnection in the app, not just this client.
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
        } catch (Exception e) {
            System.out.println("e=" + e);
            e.printStackTrace();
        }

        // On any setup exception the trace is printed and null is returned; postData absorbs that
        // through its own catch.
        return client;
    }

    public void showUIAlert(String title, String message) {

        // Styled with AlertDialogCustom through a ContextThemeWrapper.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);


        alertDialog.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Closing the dialog also finishes the activity, so an error always ends this
                // screen.
                finish();

            }
        });

        alertDialog.show();

    }


    @Override
    public void onBackPressed() {
        endActivity();

    }

    public void endActivity() {
        // Clears the shared Globals.WebViewStarted flag before closing; both the back button and
        // the back key come through here.
        Globals.WebViewStarted = 0;
        finish();

    }


    @Override
    public void finish() {
        // Every finish, including those from openInstructions and the error dialog, plays the
        // slide-out animation opposite to the one in onCreate.
        super.finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

}
