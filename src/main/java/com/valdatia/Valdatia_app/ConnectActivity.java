/*
 * Shows one reusable settings form whose labels, fields, checkboxes and register button are
 * reconfigured by setText according to Globals.SelectedScreen, and whose edits saveSettings writes
 * back into Globals before persisting the current site through Globals.siteDict. On the activation
 * screen, Post starts the didFinishLoading task, which posts a form over HTTPS using a client from
 * _getNewHttpClient that trusts a certificate loaded from the assets. Its onPostExecute then
 * stores the returned account details in Globals and calls Connect. The key screen generates and
 * edits a 32-digit hex key split across two fields. The zone and area text screens also push the
 * new text to the panel through Connections.writeKeyCommand. onCreate must call initialisePage
 * before setText and setButtonClicks, because both use the view fields it binds.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdatia.Valdatia_app.Controllers.Connections;
import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.Controllers.Server;
import com.valdatia.Valdatia_app.Controllers.SiteDictionary;
import com.valdatia.Valdatia_rkp.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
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

/**
 * Implements InputFilter, but its own filter accepts every input unchanged; the hex filter
 * actually installed on the key fields is the anonymous one built in setTextViewFilters.
 */
public class ConnectActivity extends Activity implements InputFilter{
	
	/**
	 * AppCode and UserCode hold the activation form values that Post reads and postData sends;
	 * Port is reset to "443" each time before being parsed into PortInt.
	 */
	String AppCode, UserCode, Port;
    /**
     * Command buffer for sendZoneTextToPanel and sendAreaTextToPanel: it first holds the short
     * header and is then replaced by the header followed by the padded text.
     */
    byte[] text;
	/**
	 * The field has the same name as its class, so every later Connections.x in this activity
	 * resolves to this shared instance.
	 */
	Connections Connections = com.valdatia.Valdatia_app.Controllers.Connections.getInstance();
	Button btnAdd, btnBack;
    ImageView ivConnect;
	ProgressBar progressBar;
	TextView tvTitle;	
	String tag ="";	
	/**
	 * Holds the most recent server reply, parsed in onPostExecute.
	 */
	public JSONObject JSON;
	/**
	 * String1 to String4 are snapshots of the four edit fields, taken in Post and in the btnAdd
	 * handler.
	 */
	public String String1;
	public String String2;
	public String String3;
	public String String4;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private TextView textView6;
	private TextView textViewS;
	private TextView textViewU;
	private EditText editText1;
	private EditText editText2;
	private EditText editText3;
	private EditText editText4;
	private CheckBox checkBoxS;
	private CheckBox checkBoxU;
	private Button btnRegister;
	/**
	 * PortInt is passed to _getNewHttpClient; Camera is copied from Globals.CameraNumber in
	 * onCreate.
	 */
	int PortInt, Camera;
	/**
	 * Sent as the "command" form field by postData, which assigns it just before building the
	 * request.
	 */
	String PUSHCOMMAND;
	/**
	 * Registration id read from shared preferences on screens 40 and 59, replaced by "1234" when
	 * none is stored; Post checks it on the generic screens.
	 */
	public String PushToken;
	/**
	 * Zone or area text captured by saveSettings; sendZoneTextToPanel and sendAreaTextToPanel read
	 * it, so it must be set before they run.
	 */
	String NewText;
	
	/**
	 * Sets up the window and title bar, resets the shared site dictionary, then binds views, fills
	 * the form for the selected screen and wires the buttons, in that order.
	 */
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The slide-in animation here is mirrored by the reverse animation in finish.
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.gray));
    	window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);		
		// Window features must be requested before setContentView or Android throws, and
		// setFeatureInt for the custom title only works after the content view is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.connect_details);			
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The port is always 443 here; getDetailsFromServer resets it the same way before each
		// request.
		Port = "443";
		PortInt = Integer.valueOf(Port);		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(Globals.SITENAME);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setVisibility(View.INVISIBLE);
		btnAdd.setText("");
		ivConnect = (ImageView) findViewById(R.id.ivConnect);
		ivConnect.setVisibility(View.INVISIBLE);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setText("< " + getResources().getString(R.string.Back));
		// A fresh SiteDictionary replaces the global one each time this activity is created;
		// saveSettings and onPostExecute write the site through it.
		Globals.siteDict = new SiteDictionary();
		Camera = Globals.CameraNumber;

		// initialisePage must run first because setText and setButtonClicks dereference the view
		// fields it assigns.
		initialisePage();
		setText();
		setButtonClicks();
		
	}
	
	/**
	 * Looks up every form view once; the progress bar stays hidden until getDetailsFromServer
	 * starts a request.
	 */
	public void initialisePage(){

		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		textView6 = (TextView) findViewById(R.id.textView6);
		textViewS = (TextView) findViewById(R.id.textViewS);
		textViewU = (TextView) findViewById(R.id.textViewU);
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		editText3 = (EditText) findViewById(R.id.editText3);
		editText4 = (EditText) findViewById(R.id.editText4);
		checkBoxS = (CheckBox) findViewById(R.id.checkBoxS);
        checkBoxU = (CheckBox) findViewById(R.id.checkBoxU);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);		
		
	}
	
    /**
     * Configures the shared form for the current screen code: each branch sets labels, visibility,
     * the initial values from Globals and the button state; btnAdd calls this again when it
     * switches between screens 40 and 41.
     */
    public void setText() {
        // All four fields are reset to plain text first so password masking left by a previous
        // screen does not carry over when setText is called again.
        editText1.setInputType(InputType.TYPE_CLASS_TEXT);
        editText2.setInputType(InputType.TYPE_CLASS_TEXT);
        editText3.setInputType(InputType.TYPE_CLASS_TEXT);
        editText4.setInputType(InputType.TYPE_CLASS_TEXT);
        // Screen 50 edits the site name and summary, with a sync-clock checkbox and a PD6662
        // checkbox.
        if (Globals.SelectedScreen == 50) {
			textView1.setText(getString(R.string.SiteName));
			textView2.setText(getString(R.string.SiteSummary));
			textView3.setVisibility(View.INVISIBLE);
			textView4.setVisibility(View.INVISIBLE);
			textView5.setVisibility(View.INVISIBLE);
			textView6.setVisibility(View.INVISIBLE);
			editText1.setText(Globals.SITENAME);
			editText2.setText(Globals.SITESUMMARY);
			editText3.setVisibility(View.INVISIBLE);
			editText4.setVisibility(View.INVISIBLE);
			textViewS.setText(getString(R.string.SyncClock));
            if (Globals.SYNCCLOCK==1) {
                checkBoxS.setChecked(true);
            }else{
                checkBoxS.setChecked(false);
            }
            textViewS.setVisibility(View.VISIBLE);
            checkBoxS.setVisibility(View.VISIBLE);
			textViewU.setText(getString(R.string.PD6662Enabled));
            // The PD6662 flag is inverted: a stored 0 shows as checked, and saveSettings writes 0
            // back when the box is checked.
            if (Globals.PD6662ENABLED==0) {
                checkBoxU.setChecked(true);
            }else{
                checkBoxU.setChecked(false);
            }
            // Users of type Globals.User do not see the PD6662 option, but its stored value is
            // still written back by saveSettings.
            if (Globals.UserType == Globals.User) {
                textViewU.setVisibility(View.INVISIBLE);
                checkBoxU.setVisibility(View.INVISIBLE);
            }else{
                textViewU.setVisibility(View.VISIBLE);
                checkBoxU.setVisibility(View.VISIBLE);
            }
			btnRegister.setVisibility(View.INVISIBLE);			
		}else if (Globals.SelectedScreen == 51) {
			// Screen 51 edits host IP and port with stay-connected and update-IP checkboxes;
			// endActivity validates the port before saving this screen.
			textViewS.setVisibility(View.VISIBLE);
			textViewU.setVisibility(View.VISIBLE);
			checkBoxS.setVisibility(View.VISIBLE);
			checkBoxU.setVisibility(View.VISIBLE);
			textView1.setText(getString(R.string.IPAddress));
			textView2.setText(getString(R.string.HostPort));
			textViewS.setText(getString(R.string.StayConnected));
			textViewU.setText(getString(R.string.UpdateIP));
			textView3.setVisibility(View.INVISIBLE);
			textView4.setVisibility(View.INVISIBLE);
			textView5.setVisibility(View.INVISIBLE);
			textView6.setVisibility(View.INVISIBLE);
			editText1.setText(Globals.HOSTIP);
			editText2.setText(Globals.HOSTPORT);
			if (Globals.STAYCONNECTED==1) {
                checkBoxS.setChecked(true);
            }else{
                checkBoxS.setChecked(false);
            }
			if (Globals.UPDATEPANELIP==1) {
                checkBoxU.setChecked(true);
            }else{
                checkBoxU.setChecked(false);
            }
			editText3.setVisibility(View.INVISIBLE);
			editText4.setVisibility(View.INVISIBLE);
			btnRegister.setVisibility(View.INVISIBLE);			
		}else if (Globals.SelectedScreen == 52) {
			// Screen 52 edits the UDL password and the protected UDL value.
			textViewS.setVisibility(View.INVISIBLE);
			textViewU.setVisibility(View.INVISIBLE);
			checkBoxS.setVisibility(View.INVISIBLE);
			checkBoxU.setVisibility(View.INVISIBLE);
            // When HIDEUDLDETAILS is set, both UDL fields are masked as password input.
            if (Globals.HIDEUDLDETAILS) {
                editText1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
			textView1.setText(getString(R.string.UDLPassword));
			textView2.setText(getString(R.string.ProtectedUDL));
			textView3.setVisibility(View.INVISIBLE);
			textView4.setVisibility(View.INVISIBLE);
			textView5.setVisibility(View.INVISIBLE);
			textView6.setVisibility(View.INVISIBLE);
			editText1.setText(Globals.UDLPASSWORD);
			editText2.setText(Globals.PROTECTEDUDL);
			editText3.setVisibility(View.INVISIBLE);
			editText4.setVisibility(View.INVISIBLE);
			btnRegister.setVisibility(View.INVISIBLE);
		}else if (Globals.SelectedScreen == 152) {
			// Screen 152 shows the UDL fields plus the encryption key, split into two 16-character
			// hex fields.
			textViewS.setVisibility(View.INVISIBLE);
			textViewU.setVisibility(View.INVISIBLE);
			checkBoxS.setVisibility(View.INVISIBLE);
			checkBoxU.setVisibility(View.INVISIBLE);
	        if (Globals.HIDEUDLDETAILS) {
	            editText1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	            editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	        }
			textView1.setText(getString(R.string.UDLPassword));
			textView2.setText(getString(R.string.ProtectedUDL));
			textView3.setText(getString(R.string.EncryptionKey) + " 1 - 16");
			textView4.setText(getString(R.string.EncryptionKey) + " 17 - 32");
			textView5.setVisibility(View.INVISIBLE);
			textView6.setVisibility(View.INVISIBLE);
			editText1.setText(Globals.UDLPASSWORD);
			editText2.setText(Globals.PROTECTEDUDL);
			btnRegister.setVisibility(View.VISIBLE);				
            editText3.setTypeface(Typeface.MONOSPACE);
            editText4.setTypeface(Typeface.MONOSPACE);        	
            // The filters are installed before the stored key is placed in the fields, so the hex
            // and 16-character limits also apply to that text.
            setTextViewFilters();
            // A 32-character key is split at index 16: characters 0 to 15 go to editText3 and 16
            // to 31 go to editText4. A key of 16 or fewer characters goes entirely into editText3.
            if (Globals.AESKEY.length()>16) {
                editText3.setText(Globals.AESKEY.substring(0,16));
                editText4.setText(Globals.AESKEY.substring(16));
            }else{
                editText3.setText(Globals.AESKEY);
            }
            // With no stored key, the button offers key generation and the fields are readable;
            // with a key, the fields are masked and the button offers to reveal it. Post reads
            // this masking state to decide what the button does.
            if ((Globals.AESKEY.equals(""))||(Globals.AESKEY==null)) {
                btnRegister.setText(getString(R.string.GenerateKey));
                editText3.setInputType(InputType.TYPE_CLASS_TEXT);
                editText4.setInputType(InputType.TYPE_CLASS_TEXT);
            }else{            
                btnRegister.setText(getString(R.string.ShowKey));
                editText3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText4.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
		}else if (Globals.SelectedScreen == 53) {
			textViewS.setVisibility(View.INVISIBLE);
			textViewU.setVisibility(View.INVISIBLE);
			checkBoxS.setVisibility(View.INVISIBLE);
			checkBoxU.setVisibility(View.INVISIBLE);
            if (Globals.HIDEUDLDETAILS) {
                editText1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
			textView1.setText(getString(R.string.UserCode));
			textView2.setText(getString(R.string.UserID));
			textView3.setVisibility(View.INVISIBLE);
			textView4.setVisibility(View.INVISIBLE);
			textView5.setVisibility(View.INVISIBLE);
			textView6.setVisibility(View.INVISIBLE);
			editText1.setText(Globals.USERCODE);
			editText2.setText(Globals.USERID);
			editText3.setVisibility(View.INVISIBLE);
			editText4.setVisibility(View.INVISIBLE);
			btnRegister.setVisibility(View.INVISIBLE);			
		}else if (Globals.SelectedScreen == 59) {
			// Screen 59 is the activation form: a numeric app code and user code, submitted
			// through Post to getDetailsFromServer.
			textViewS.setVisibility(View.INVISIBLE);
			textViewU.setVisibility(View.INVISIBLE);
			checkBoxS.setVisibility(View.INVISIBLE);
			checkBoxU.setVisibility(View.INVISIBLE);
			textView1.setText(getString(R.string.App_Code));
			textView2.setText(getString(R.string.User_Code));
			textView3.setVisibility(View.INVISIBLE);
			textView4.setVisibility(View.INVISIBLE);
			textView5.setVisibility(View.INVISIBLE);
            textView6.setVisibility(View.INVISIBLE);
    		editText1.setText("");
    		editText2.setText("");
			editText3.setVisibility(View.INVISIBLE);
			editText4.setVisibility(View.INVISIBLE);
        	btnRegister.setVisibility(View.VISIBLE);	
			btnRegister.setText(getString(R.string.SubmitActivationCode));
        	// The push registration id is read from the preferences file named after AppDelegate's
        	// simple class name, with an empty default.
        	SharedPreferences sharedPreferences = this.getSharedPreferences(AppDelegate.class.getSimpleName(), Context.MODE_PRIVATE);
        	String registrationId = sharedPreferences.getString("registration_id", "");
            PushToken = registrationId;
        	btnRegister.setVisibility(View.VISIBLE);	
			editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
			editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		    // Without a registration id, the register button is disabled and PushToken falls back
		    // to "1234", so submission is only possible when a token exists.
		    if (PushToken!=null && !PushToken.equals("")) {
		    	textView5.setVisibility(View.VISIBLE);
        		textView5.setText(getString(R.string.DeviceToken));
        		textView6.setVisibility(View.VISIBLE);            
        		textView6.setText(PushToken);
		    	btnRegister.setEnabled(true);
		    }else{
		      	textView6.setText(getResources().getString(R.string.NoDeviceToken));
                PushToken = "1234";    
		      	btnRegister.setEnabled(false);
		    }
			// Both fields show a Done action so the keyboard can be closed before the register
			// button is pressed.
			editText1.setImeOptions(EditorInfo.IME_ACTION_DONE);
			editText1.setImeActionLabel(getString(R.string.Done), EditorInfo.IME_ACTION_DONE);
			editText2.setImeOptions(EditorInfo.IME_ACTION_DONE);
			editText2.setImeActionLabel(getString(R.string.Done), EditorInfo.IME_ACTION_DONE);
		}else if (Globals.SelectedScreen == 40) {
			// Screen 40 collects cloud user name, password, email and account number; btnAdd
			// switches to screen 41 and back.
			textViewS.setVisibility(View.INVISIBLE);
			textViewU.setVisibility(View.INVISIBLE);
			checkBoxS.setVisibility(View.INVISIBLE);
			checkBoxU.setVisibility(View.INVISIBLE);
			btnAdd.setVisibility(View.VISIBLE);
			ivConnect = (ImageView) findViewById(R.id.ivConnect);
			ivConnect.setVisibility(View.VISIBLE);
			ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_email));
			textView1.setText(getString(R.string.UserName));
			textView2.setText(getString(R.string.Password));
			textView3.setText(getString(R.string.EmailAddress));
			textView4.setText(getString(R.string.CloudAccountNumber));
			textView5.setText(getString(R.string.DeviceToken));
			textView5.setVisibility(View.VISIBLE);
			textView6.setVisibility(View.VISIBLE);
        	SharedPreferences sharedPreferences = this.getSharedPreferences(AppDelegate.class.getSimpleName(), Context.MODE_PRIVATE);
        	String registrationId = sharedPreferences.getString("registration_id", "");
            PushToken = registrationId;
        	btnRegister.setVisibility(View.VISIBLE);		        
		    // Same token rule as screen 59: a missing registration id disables registration and
		    // leaves "1234" in PushToken.
		    if (PushToken!=null && !PushToken.equals("")) {
          		textView6.setText(PushToken);
          		btnRegister.setEnabled(true);
          	}else {
          		textView6.setText(getResources().getString(R.string.NoDeviceToken));
                PushToken = "1234";            	
          		btnRegister.setEnabled(false);
          	}
        	editText1.setText(Globals.CLOUDUSER);
			editText2.setText(Globals.CLOUDPASSWORD);
			editText3.setText(Globals.CLOUDEMAIL);
			editText4.setText(Globals.CLOUDACCOUNT);
			editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else if (Globals.SelectedScreen == 41) {
			// Screen 41 edits four email addresses stored in CLOUDEMAILARRAY.
			textViewS.setVisibility(View.INVISIBLE);
			textViewU.setVisibility(View.INVISIBLE);
			checkBoxS.setVisibility(View.INVISIBLE);
			checkBoxU.setVisibility(View.INVISIBLE);
			btnAdd.setVisibility(View.VISIBLE);
			ivConnect = (ImageView) findViewById(R.id.ivConnect);
			ivConnect.setVisibility(View.VISIBLE);
			ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_pushicon));
			textView1.setText(getString(R.string.EmailAddress) + "1");
			textView2.setText(getString(R.string.EmailAddress) + "2");
			textView3.setText(getString(R.string.EmailAddress) + "3");
			textView4.setText(getString(R.string.EmailAddress) + "4");
			textView5.setVisibility(View.INVISIBLE);
			textView6.setVisibility(View.INVISIBLE);
        	// A missing array entry throws and stops the fills; the exception is swallowed, so the
        	// remaining fields keep the text they already had, such as values from screen 40.
        	try {
            	editText1.setText(Globals.CLOUDEMAILARRAY.getString(0));
				editText2.setText(Globals.CLOUDEMAILARRAY.getString(1));
				editText3.setText(Globals.CLOUDEMAILARRAY.getString(2));
				editText4.setText(Globals.CLOUDEMAILARRAY.getString(3));
			} catch (Exception e) {
			}
			editText2.setInputType(InputType.TYPE_CLASS_TEXT);
			btnRegister.setVisibility(View.INVISIBLE);
		}else if (Globals.SelectedScreen == 55) {
			// Screen 55 edits four URL entries from OPENURLARRAY, with the same silent stop on a
			// missing entry.
			textViewS.setVisibility(View.INVISIBLE);
			textViewU.setVisibility(View.INVISIBLE);
			checkBoxS.setVisibility(View.INVISIBLE);
			checkBoxU.setVisibility(View.INVISIBLE);
			textView1.setText(getString(R.string.URLAddress) + " 1");
			textView2.setText(getString(R.string.URLAddress) + " 2");
			textView3.setText(getString(R.string.URLAddress) + " 3");
			textView4.setText(getString(R.string.URLAddress) + " 4");
			textView5.setVisibility(View.INVISIBLE);
        	try {
            	editText1.setText(Globals.OPENURLARRAY.getString(0));
				editText2.setText(Globals.OPENURLARRAY.getString(1));
				editText3.setText(Globals.OPENURLARRAY.getString(2));
				editText4.setText(Globals.OPENURLARRAY.getString(3));
			} catch (Exception e) {
			}
			btnRegister.setVisibility(View.INVISIBLE);
		}else if (Globals.SelectedScreen == 71) {
			textViewS.setVisibility(View.INVISIBLE);
			textViewU.setVisibility(View.INVISIBLE);
			checkBoxS.setVisibility(View.INVISIBLE);
			checkBoxU.setVisibility(View.INVISIBLE);
			// SelectedOutput is zero-based and shown one-based: index 0 is labelled as output 1.
			textView1.setText(getString(R.string.Output)+ " " + (Globals.SelectedOutput+1) + " " + getString(R.string.Text));
			textView2.setText(getString(R.string.Output)+ " " + (Globals.SelectedOutput+1) + " " + getString(R.string.Duration));
			textView3.setVisibility(View.INVISIBLE);
			textView4.setVisibility(View.INVISIBLE);
			textView5.setVisibility(View.INVISIBLE);
        	textView6.setVisibility(View.INVISIBLE);
			// The second field's value comes from PCOUTPUTSTATEARRAY but is labelled as a
			// duration; saveSettings writes it back to the same array and index.
			try {
            	editText1.setText(Globals.PCOUTPUTTEXTARRAY.getString(Globals.SelectedOutput));
				editText2.setText(Globals.PCOUTPUTSTATEARRAY.getString(Globals.SelectedOutput));
			} catch (Exception e) {
			}
			editText3.setVisibility(View.INVISIBLE);
			editText4.setVisibility(View.INVISIBLE);
			btnRegister.setVisibility(View.INVISIBLE);
		}else if (Globals.SelectedScreen == 72) {
			// Screen 72 edits one text entry of X10OUTPUTTEXTARRAY at SelectedOutput.
			textViewS.setVisibility(View.INVISIBLE);
			textViewU.setVisibility(View.INVISIBLE);
			checkBoxS.setVisibility(View.INVISIBLE);
			checkBoxU.setVisibility(View.INVISIBLE);
			textView1.setText(getString(R.string.Output)+ " " + (Globals.SelectedOutput+1) + " " + getString(R.string.Text));
			textView2.setVisibility(View.INVISIBLE);
			textView3.setVisibility(View.INVISIBLE);
			textView4.setVisibility(View.INVISIBLE);
			textView5.setVisibility(View.INVISIBLE);
        	textView6.setVisibility(View.INVISIBLE);
			try {
            	editText1.setText(Globals.X10OUTPUTTEXTARRAY.getString(Globals.SelectedOutput));
			} catch (Exception e) {
			}
			editText2.setVisibility(View.INVISIBLE);
			editText3.setVisibility(View.INVISIBLE);
			editText4.setVisibility(View.INVISIBLE);
			btnRegister.setVisibility(View.INVISIBLE);
		}else if (Globals.SelectedScreen == 73) {
			// Screen 73 edits the text of the selected zone; saveSettings also sends it to the
			// panel.
			textViewS.setVisibility(View.INVISIBLE);
			textViewU.setVisibility(View.INVISIBLE);
			checkBoxS.setVisibility(View.INVISIBLE);
			checkBoxU.setVisibility(View.INVISIBLE);
			textView1.setText(getString(R.string.Zone)+ " " + (Globals.SelectedZone+1) + " " + getString(R.string.Text));
			textView2.setVisibility(View.INVISIBLE);
			textView3.setVisibility(View.INVISIBLE);
			textView4.setVisibility(View.INVISIBLE);
			textView5.setVisibility(View.INVISIBLE);
        	textView6.setVisibility(View.INVISIBLE);
			try {
            	editText1.setText(Globals.ZONETEXTARRAY.getString(Globals.SelectedZone));
			} catch (Exception e) {
			}
			editText2.setVisibility(View.INVISIBLE);
			editText3.setVisibility(View.INVISIBLE);
			editText4.setVisibility(View.INVISIBLE);
			btnRegister.setVisibility(View.INVISIBLE);
		}else if (Globals.SelectedScreen == 81) {
			// Screen 81 edits the text of the selected area; saveSettings also sends it to the
			// panel.
			textViewS.setVisibility(View.INVISIBLE);
			textViewU.setVisibility(View.INVISIBLE);
			checkBoxS.setVisibility(View.INVISIBLE);
			checkBoxU.setVisibility(View.INVISIBLE);
			textView1.setText(getString(R.string.Area)+ " " + (Globals.SelectedArea+1) + " " + getString(R.string.Text));
			textView2.setVisibility(View.INVISIBLE);
			textView3.setVisibility(View.INVISIBLE);
			textView4.setVisibility(View.INVISIBLE);
			textView5.setVisibility(View.INVISIBLE);
        	textView6.setVisibility(View.INVISIBLE);
			try {
            	editText1.setText(Globals.AREATEXTARRAY.getString(Globals.SelectedArea));
			} catch (Exception e) {
			}
			editText2.setVisibility(View.INVISIBLE);
			editText3.setVisibility(View.INVISIBLE);
			editText4.setVisibility(View.INVISIBLE);
			btnRegister.setVisibility(View.INVISIBLE);
		}
    }
    
	/**
	 * Returning null tells Android to keep the typed text unchanged.
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		return null;
	}	

	/**
	 * Fills 16 bytes from SecureRandom, hashes them with MD5 and renders the 16-byte digest as 32
	 * lowercase hex characters, so each call yields a new random value. It returns null if MD5 is
	 * unavailable.
	 */
	public String MD5(String md5) {
		String s = null;
		try {
		    SecureRandom sr = new SecureRandom();
		    byte[] output = new byte[16];
		    sr.nextBytes(output);
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] array = md.digest(output);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// OR-ing with 0x100 forces three hex digits so the leading zero survives: byte
				// 0x0A becomes 0x10A, "10a", and substring(1,3) gives "0a".
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
			}
			s = sb.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return s;
	}  
	
	/**
	 * Acts on the register button according to the screen: screen 59 submits activation, screen
	 * 152 manages the key, and every other screen saves and checks the registration details.
	 */
	public void Post(View view){
		closeKeyboard();
		if (Globals.SelectedScreen == 59) {
			AppCode = editText1.getText().toString();
			UserCode = editText2.getText().toString();	
			// Activation is sent only when the app code has exactly 6 characters and the user code
			// at least 4; for example "123456" with "1234" passes, while a 5-digit app code does
			// nothing and shows no message.
			if ((AppCode.length()==6)&&(UserCode.length()>=4)) {
				closeKeyboard();				
				getDetailsFromServer();				
            }
		}else if (Globals.SelectedScreen == 152) {
            // The visible key is both halves joined, so it matches the form that saveSettings
            // stores in AESKEY.
            String thekey = editText3.getText().toString() + editText4.getText().toString();
            // Four cases: masked and empty generates a key; masked and filled reveals the key;
            // plain and empty generates one; otherwise, if the text still equals the stored key, a
            // confirmation is shown before overwriting it, and if not, a key is generated at once.
            if (((editText3.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0)&&((editText4.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0)&&(thekey.equals(""))) {
        		generateKey();				
            }else if (((editText3.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0)&&((editText4.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0)&&(!thekey.equals(""))) {
                editText3.setInputType(InputType.TYPE_CLASS_TEXT);
                editText4.setInputType(InputType.TYPE_CLASS_TEXT);
            }else if (((editText3.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == 0)&&((editText4.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == 0)&&(thekey.equals(""))) {
        		generateKey();				
            }else{
                if (Globals.AESKEY.equals(thekey)) {
                	String a = getString(R.string.GenerateKey);
                	String b = getString(R.string.GenerateKeyMessage) + "\n\n" + getString(R.string.GeneratingANewKey);
                	showKeyAlert(a, b);
                }else{
                	generateKey();
                }
            }
            // The label switches to key generation after any branch, because the key is now
            // visible or newly made.
            btnRegister.setText(getString(R.string.GenerateKey));				
		}else{
		    // Generic path: mask field 2, save, then require fields 1 to 3 and an email containing
		    // both "@" and ".".
		    editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			saveSettings();
			String1 = editText1.getText().toString();
			String2 = editText2.getText().toString();
			String3 = editText3.getText().toString();
			String4 = editText4.getText().toString();
			String a, b;
			if ((String1.equals(""))||(String2.equals(""))||(String3.equals(""))) {
				a = getString(R.string.RegistrationDetailsRequired);
				b = getString(R.string.UserNameRequired);
				showUIAlert(a, b);
			}else{
				if ((String3.contains("@") && String3.contains("."))) {
					// PushToken is only assigned on screens 40 and 59, so this alert fires on
					// other screens where it is still null.
					if (PushToken==null || PushToken.equals("")) {
						a = getString(R.string.NoDeviceToken);
						b = getString(R.string.NoDeviceTokenHasBeenLocated);
						showUIAlert(a, b);
					}
				}else{
					a = getString(R.string.ValidEmailRequired);
					b = getString(R.string.ValidEmailAddressRequired);
					showUIAlert(a, b);
				}
			}
		}
	}

	/**
	 * getCurrentFocus can return null when nothing has focus; the resulting exception is caught
	 * and only logged.
	 */
	private void closeKeyboard(){
		try{
		   	InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		   	inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		   } catch (Exception e) { Log.w("Exception", e.toString()); e.printStackTrace(); }
	}	
	
	/**
	 * Shows progress and starts a new didFinishLoading task posting to the server host and path
	 * held in Globals; showUIAlert2 calls this again to retry.
	 */
	public void getDetailsFromServer(){
        progressBar.setVisibility(View.VISIBLE);
        Port = "443";
		PortInt = Integer.valueOf(Port);
		new didFinishLoading().execute("https://" + Globals.TEXECOMCONNECTSERVER + Globals.POST_64441_1);
	}	

    /**
     * Toast centred horizontally, using the application context.
     */
    public void showToast(String message, int length){
	         Toast toast = Toast.makeText(getApplicationContext(), message, length);
	         toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
	         toast.show();
	}    

	/**
	 * Called after a successful server reply: hides progress, shows a confirmation under the
	 * server-response label, and sets Connections.Screen to SYNC0 before AppDelegate.Connect
	 * starts the connection.
	 */
	public void Connect(){
		progressBar.setVisibility(View.INVISIBLE);
		String Message = "Account added succesfully";
		textView5.setText(getResources().getString(R.string.ServerResponse));
		textView6.setText(Message);
		Connections.Screen = Connections.SYNC0;
		AppDelegate.Connect(this);
	}	

	/**
	 * Every failure path in onPostExecute ends here, which only hides the progress bar.
	 */
	public void disconnect(){
		progressBar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Runs postData on a worker thread and handles its two-element result on the UI thread. The
	 * first element is "JSON", "null" or "EXCEPT", and the second is the response body or error
	 * message.
	 */
	public class didFinishLoading extends AsyncTask<String, Integer, String[]> {
		
		@Override
		protected String[] doInBackground(String... urls) {
			return postToCloud(urls[0]);
	     }
	
	     /**
	      * Left empty, and the calls in onPostExecute invoke it directly rather than through
	      * publishProgress, so progress values have no visible effect.
	      */
	     @Override
	     protected void onProgressUpdate(Integer... progress) {

	     }
	     
	     private String[] postToCloud(String _url) {
		        String[] recs = postData(_url);
		        return recs;
		 }
	     
		 /**
		  * Builds the activation form from the user's codes, device identifiers from shared
		  * preferences and site values from Globals, posts it with fixed headers, and returns the
		  * body or the error.
		  */
		 public String[] postData(String url) {
			String a, b;
			PUSHCOMMAND = "GET_DETAILS";
			// The second assignment wins, so the command field is always sent as "1".
			PUSHCOMMAND = "1";
			String valdatia = "Valdatia";
			String password = "CONNECT_PASSWORD_PLACEHOLDER";
			String locale = Globals.CurrentLanguage;
			String PushToken;
		    // DEVICEGUID and APPGUID come from the same preferences file as the registration id
		    // and are sent empty if absent.
		    SharedPreferences sharedPreferences = getSharedPreferences(AppDelegate.class.getSimpleName(), Context.MODE_PRIVATE);
		    String registrationId = sharedPreferences.getString("registration_id", "");
		    PushToken = registrationId;
		    String device_id = sharedPreferences.getString("DEVICEGUID", "");
		    String app_id = sharedPreferences.getString("APPGUID", "");		    
		    // With no registration id, a fixed token string is sent instead.
		    if (PushToken.equals("")) {
		    	PushToken = "12fsgfasgsdhb34";
		    }
	        // The capacity of 2 is only an initial size; the list grows as the fields are added.
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("deviceGUID", device_id));
	        nameValuePairs.add(new BasicNameValuePair("appGUID", app_id));
	        // The old token is sent only when Globals.OldRegistrationId is non-empty.
	        if (!Globals.OldRegistrationId.equals("")) {
		        nameValuePairs.add(new BasicNameValuePair("oldtoken", Globals.OldRegistrationId));	           
	        }
            // The user code is stored globally before the request, so it changes even if the
            // request fails.
            Globals.USERCODE = UserCode;
	        nameValuePairs.add(new BasicNameValuePair("tempcode", AppCode));
	        nameValuePairs.add(new BasicNameValuePair("usercode", UserCode));
	        nameValuePairs.add(new BasicNameValuePair("sitenumber", "1"));
	        nameValuePairs.add(new BasicNameValuePair("activemode", "0"));
	        nameValuePairs.add(new BasicNameValuePair("userareasb1", "0"));
	        nameValuePairs.add(new BasicNameValuePair("userareasb2", "0"));
	        nameValuePairs.add(new BasicNameValuePair("username", ""));
	        nameValuePairs.add(new BasicNameValuePair("usernumber", "1"));
	        nameValuePairs.add(new BasicNameValuePair("userremember", "1"));
	        nameValuePairs.add(new BasicNameValuePair("userfingerprint", "0"));
	        nameValuePairs.add(new BasicNameValuePair("latitude", "0"));
	        nameValuePairs.add(new BasicNameValuePair("longitude", "0"));
	        nameValuePairs.add(new BasicNameValuePair("homewifi", Globals.WIFISSID));
	        nameValuePairs.add(new BasicNameValuePair("addpanel", "0"));
	        nameValuePairs.add(new BasicNameValuePair("passkey", Globals.Passkey));
	        nameValuePairs.add(new BasicNameValuePair("token", PushToken));
	        nameValuePairs.add(new BasicNameValuePair("pushenabled", "1"));
	        nameValuePairs.add(new BasicNameValuePair("emailenabled", "1"));
	        nameValuePairs.add(new BasicNameValuePair("type", "0"));
	        nameValuePairs.add(new BasicNameValuePair("device", "Android"));	
	        nameValuePairs.add(new BasicNameValuePair("app", String.valueOf(Globals.PushVersion)));
	        nameValuePairs.add(new BasicNameValuePair("valdatia", valdatia));
	        nameValuePairs.add(new BasicNameValuePair("password", password));
	        nameValuePairs.add(new BasicNameValuePair("locale", locale));
	        nameValuePairs.add(new BasicNameValuePair("language", String.valueOf(Globals.CurrentLanguage)));
	        nameValuePairs.add(new BasicNameValuePair("country", String.valueOf(Globals.CountryCode)));
	        nameValuePairs.add(new BasicNameValuePair("timezone", String.valueOf(Globals.TimeZone)));
	        nameValuePairs.add(new BasicNameValuePair("servername", "localhost"));        	 
	        nameValuePairs.add(new BasicNameValuePair("databasename", String.valueOf(Globals.DBNMC)));        	 
	        nameValuePairs.add(new BasicNameValuePair("databasepassword", String.valueOf(Globals.DBPWDC)));        	 
	        nameValuePairs.add(new BasicNameValuePair("databaseuser", String.valueOf(Globals.DBUSRC)));        	 
			// A device without Bluetooth makes getDefaultAdapter return null; the exception is
			// caught and the name stays empty. A null name from getName is sent as the text "null"
			// by String.valueOf.
			String deviceName="";
	        try {
	        	BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
	        	deviceName = myDevice.getName();
	        } catch (Exception e) { Log.i("Exception", e.toString()); e.printStackTrace(); }
	        nameValuePairs.add(new BasicNameValuePair("version", "2.0.9.1"));        	 
	        nameValuePairs.add(new BasicNameValuePair("devicetype", String.valueOf(Build.MODEL)));        	 
	        nameValuePairs.add(new BasicNameValuePair("devicename", String.valueOf(deviceName)));        	 
	        nameValuePairs.add(new BasicNameValuePair("os", String.valueOf(android.os.Build.VERSION.RELEASE)));        	 
			nameValuePairs.add(new BasicNameValuePair("command", PUSHCOMMAND));
			nameValuePairs.add(new BasicNameValuePair("sitename", Globals.SITENAME));
			nameValuePairs.add(new BasicNameValuePair("sitesummary", Globals.SITESUMMARY));
			nameValuePairs.add(new BasicNameValuePair("accountactive", "active"));
			nameValuePairs.add(new BasicNameValuePair("securityid", Globals.SECURITY_ID));
			nameValuePairs.add(new BasicNameValuePair("securitycode", Globals.SECURITY_CODE));
			// Declared outside the try so the finally block can shut down the connection manager
			// whether the request succeeded or threw.
			HttpClient client = null;
			try {
			        UrlEncodedFormEntity ent = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			        HttpPost httpPost = new HttpPost(url);
			        httpPost.setEntity(ent);
			        httpPost.setHeader("Signature", "Connect");
			        httpPost.setHeader("Security_Name", "SECURITY_NAME_PLACEHOLDER");
			        httpPost.setHeader("Security_Key", "SECURITY_KEY_PLACEHOLDER");
			        httpPost.setHeader("Port", Globals.POST_64441_2);
					// _getNewHttpClient returns null on any setup failure; execute then throws and
					// the request ends on the "EXCEPT" path.
					client = _getNewHttpClient(PortInt);
					HttpResponse resp = client.execute(httpPost);
					HttpEntity entity = resp.getEntity();
					// A response without an entity yields "null", which onPostExecute treats as a
					// disconnect.
					if (entity != null) {
					   a = "JSON";
			           b = EntityUtils.toString(entity);
					} else {
					   a = "null";
					   b ="";
					}
			} catch (Exception e) { 
				 a = "EXCEPT";
				 b = e.getMessage(); 
				 Log.i("Exception", e.toString()); e.printStackTrace(); 
			} finally {
				if (client != null) client.getConnectionManager().shutdown();
			}
	        String[] result = {a,b};
	        return result;
	     }

	     /**
	      * Dispatches on the result kind. Only a parseable "accounts" reply with command
	      * GET_DETAILS, or ADD_DETAILS with an enabled user, reaches Connect; every other outcome
	      * calls disconnect.
	      */
	     @Override
	     protected void onPostExecute(String[] result) {
             
	    	 if (result[0].equals("null")) {
        		 disconnect();
	    	 }else if (result[0].equals("JSON")) {
	 			try{
	 				// An empty body or the literal text "null" counts as no data.
	 				if ((result[1].equals(""))||(result[1].equals("null"))) {
	 					disconnect();
	 				}else{
	 					// A body reporting the temp code as not found ends the attempt without any
	 					// message to the user.
	 					if (result[1].contains("Temp Code Not Found")) {
	 						disconnect();
	 					}else{
 						// The "accounts" value is itself parsed as a JSON object; any missing key
 						// makes getString throw, and the catch below disconnects.
 						JSON = new JSONObject(result[1]);
			 			String Command = null;
			 			JSONObject ACCOUNT = new JSONObject(JSON.getString("accounts"));
						Globals.MQTTNAME = ACCOUNT.getString("mqtt_name");
						Globals.MQTTHOST = ACCOUNT.getString("mqtt_host");
						Globals.MQTTPORT = ACCOUNT.getString("mqtt_port");
						Globals.MQTTTLS = ACCOUNT.getString("mqtt_tls");
						Globals.MQTTUSER = ACCOUNT.getString("mqtt_user");
						Globals.MQTTPASS = ACCOUNT.getString("mqtt_pass");
						Globals.MQTTENABLE = ACCOUNT.getString("mqtt_enable");
			 			// USINGMQTT takes MQTTENABLE only while no panel GUID and serial are
			 			// known; this test must run before those two values are overwritten just
			 			// below.
			 			if ((Globals.PANELGUID.length()<=0) && (Globals.PANELSERIAL.length()<=0)) {
			 				Globals.USINGMQTT = Globals.MQTTENABLE;
			 			}
	    				Globals.PANELGUID = ACCOUNT.getString("panel_guid");
	    				Globals.PANELSERIAL = ACCOUNT.getString("panel_serial");
						// These values are not kept; reading them only makes the reply fail with
						// JSONException when either key is absent.
						ACCOUNT.getString("panel_type");
						ACCOUNT.getString("panel_firmware");
	    				Command = ACCOUNT.getString("command");
			    		Globals.SMARTCOMVERSION = ACCOUNT.getString("smartcom_version");
			    		Globals.SMARTCOMUPGRADE = ACCOUNT.getString("smartcom_upgrade");
	    				// The site image key is the panel GUID just received.
	    				Globals.SITEIMAGE = Globals.PANELGUID;
						// GET_DETAILS stores the panel's UDL password, internal and external IP,
						// port and key, sets the remember and fingerprint flags, persists the site
						// and then connects.
						if (Command.equals("GET_DETAILS")) {
			 				Globals.UDLPASSWORD = ACCOUNT.getString("panel_udl");
			 				Globals.HOSTIPINTERNAL = ACCOUNT.getString("panel_ip");
			 				Globals.HOSTIP = ACCOUNT.getString("external_ip");
			 				Globals.HOSTPORT = ACCOUNT.getString("panel_port");
			 				Globals.AESKEY = ACCOUNT.getString("panel_key");
							Globals.USERREMEMBER = "0";
							Globals.USERFINGERPRINT = "1";
							Globals.siteDict.writeSite(Globals.SITE);
							Globals.siteDict.updateSite(Globals.SITE);
							Connect();			 								
					  	}else if (Command.equals("ADD_DETAILS")) {
			 		    	// ADD_DETAILS reads the IP values from the top-level reply, not from
			 		    	// "accounts". USERENABLED is reset to "0" so that only the Server
			 		    	// methods can enable access.
			 		    	Globals.HOSTIP = JSON.getString("external_ip");
							Globals.HOSTIPINTERNAL = JSON.getString("panel_ip");
			 		    	Globals.USERENABLED = "0";
			 		    	JSONObject DETAILS = new JSONObject(JSON.getString("details"));
			 		    	JSONArray DET = new JSONArray(DETAILS.getString("detail"));
			 		    	// DET.getJSONObject(0) throws if the detail array is empty. Turning it
			 		    	// to a string and parsing it again gives a separate JSONObject.
			 		    	JSONObject DETAIL = new JSONObject(String.valueOf(DET.getJSONObject(0)));
			 		    	JSONArray SITES = new JSONArray(DETAIL.getString("sites"));
			 		    	JSONArray USERS = new JSONArray(DETAIL.getString("users"));
			 		    	JSONArray AREAS = new JSONArray(DETAIL.getString("areas"));
			 		    	JSONArray ROOMS = new JSONArray(DETAIL.getString("rooms"));
			 		    	JSONArray ZONES = new JSONArray(DETAIL.getString("zones"));
			 		    	JSONArray CAMERAS = new JSONArray(DETAIL.getString("cameras"));
			 		    	JSONArray MODES = new JSONArray(DETAIL.getString("modes"));
			 		    	JSONArray RECIPES = new JSONArray(DETAIL.getString("recipes"));
			 		    	JSONArray TIMERS = new JSONArray(DETAIL.getString("timers"));
			 		    	JSONArray PCOUTPUTS = new JSONArray(DETAIL.getString("pc_outputs"));
			 		    	JSONArray PARTS = new JSONArray(DETAIL.getString("parts"));
							Server Server = new Server();
							onProgressUpdate(0);	
			 		    	Context ctx = ConnectActivity.this;
			 		    	// The Server methods receive the whole DETAIL object. Parsing each
			 		    	// named array beforehand makes the reply fail with JSONException if
			 		    	// any of them is missing.
			 		    	if (SITES!=null) { Server.addSiteToDatabase(DETAIL, ctx); }
			 		    	if (USERS!=null) { Server.addUsersToDatabase(DETAIL, ctx);
			 		    		onProgressUpdate(10);	
			 		    	}
			 		    	if (AREAS!=null) { Server.addAreasToDatabase(DETAIL, ctx); }
			 		    	if (ZONES!=null) { Server.addZonesToDatabase(DETAIL, ctx); }
			 		    	if (PCOUTPUTS!=null) { Server.addPCOutputsToDatabase(DETAIL, ctx); }
							onProgressUpdate(Globals.SyncStages);	
							Globals.siteDict.writeSite(Globals.SITE);
							Globals.siteDict.updateSite(Globals.SITE);
			 				// Only a user enabled by the imported data connects; otherwise a toast
			 				// reports that access is disabled.
			 				if (Globals.USERENABLED.equals("1")) {
			 					Connect();			 										
			 				}else{	
			 					disconnect();
			 					showToast(ctx.getResources().getString(R.string.Access_to_this_system_is_currently_disabled), Toast.LENGTH_SHORT);	    	            					
			 				}
					  	}
		 			}
	 				}
	 			} catch (JSONException e) { Log.i("Exception", e.toString()); e.printStackTrace(); disconnect(); 
	 			}
	    	 }else if (result[0].equals("EXCEPT")) {
	    		 disconnect(); 
	    		 if (result[1] == null) {
	    			 result[1] = "";
	    		 }
	    		 result[1] = result[1].replace("https://" + Globals.TEXECOMCONNECTSERVER,"Server");
	    		 if (result[1].contains("refused")) {
	    			 result[1] = result[1].replace("refused", "cannot be established.");
	    		 }
	    		 showUIAlert2(getString(R.string.ServerError),result[1]);
	    	 }		    	 
	     }
	 }	
	
	/**
	 * Loads an X.509 certificate named by Globals.CERTIFICATE_NAME from assets/certificates, puts
	 * it as the only entry in a new key store, and returns an HttpClient whose https scheme
	 * validates servers against that store. It returns null if any step fails.
	 */
	public HttpClient _getNewHttpClient(int PortInt) {
	    try {
	        CertificateFactory cf = CertificateFactory.getInstance("X.509");
			String Name = Globals.CERTIFICATE_NAME;
	        InputStream caInput = new BufferedInputStream(getAssets().open("certificates/" + Name));

	        Certificate ca;
	        try {
	            ca = cf.generateCertificate(caInput);
	        } finally {
	            caInput.close();
	        }

	        System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());

	        // load(null, null) creates an empty store; setCertificateEntry throws on a store that
	        // has not been loaded.
	        String keyStoreType = KeyStore.getDefaultType();
	        KeyStore trustStore = KeyStore.getInstance(keyStoreType);
	        trustStore.load(null, null);
	        trustStore.setCertificateEntry("ca", ca);

	        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
	        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
	        tmf.init(trustStore);

	        // Asking for the "AndroidOpenSSL" provider by name throws when that provider is
	        // absent, which sends the method to its null return.
	        SSLContext context = SSLContext.getInstance("TLSv1.2", "AndroidOpenSSL");
	        context.init(null, tmf.getTrustManagers(), null);

	        // The strict verifier requires the certificate's host names to match the requested
	        // host, with a wildcard covering only one label.
	        HostnameVerifier hostnameVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;

	        DefaultHttpClient client = new DefaultHttpClient();

	        HttpParams params = client.getParams();
	        // Connect and read timeouts come from Globals.CO_TIMEOUT and Globals.SO_TIMEOUT, in
	        // milliseconds.
	        HttpConnectionParams.setConnectionTimeout(params, Globals.CO_TIMEOUT);
	        HttpConnectionParams.setSoTimeout(params, Globals.SO_TIMEOUT);

	        SchemeRegistry registry = new SchemeRegistry();
	        SSLSocketFactory socketFactory = new SSLSocketFactory(trustStore);
	        socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        // Plain http goes to port 80 with no certificate checks; https uses the store-backed
	        // factory on the port in Globals.POST_443.
	        registry.register(new Scheme("https", socketFactory, Globals.POST_443));
	        // A thread-safe pool manager; postData shuts it down after each request, so every
	        // request builds a new client.
	        ClientConnectionManager mgr = new ThreadSafeClientConnManager(client.getParams(), registry);

	        DefaultHttpClient httpClient = new DefaultHttpClient(mgr, client.getParams());

	        // This sets the default verifier for all HttpsURLConnection use in the process, not
	        // only for this client.
	        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

	        return httpClient;

	    } catch (Exception e) {
	        System.out.println("e=" + e);
			Log.i("Exception",e.toString());e.printStackTrace();
	        return null;
	    }
	}		
	
	/**
	 * Makes a new random 32-hex-digit key, shows its halves unmasked, and saves. On screen 152,
	 * saveSettings re-joins the two fields into AESKEY, so the stored key is unchanged because
	 * both halves pass the hex and 16-character filters. An alert then tells the user to enter the
	 * key.
	 */
	public void generateKey(){
        Globals.AESKEY = MD5("");
        editText3.setText(Globals.AESKEY.substring(0,16));
        editText4.setText(Globals.AESKEY.substring(16));
        editText3.setInputType(InputType.TYPE_CLASS_TEXT);
        editText4.setInputType(InputType.TYPE_CLASS_TEXT);
        saveSettings();
        String a = getString(R.string.GenerateKey);
    	String b = getString(R.string.TheKeyMustNowBeEntered);
    	showUIAlert(a, b);
	}
	
	/**
	 * Confirmation before replacing a key: Yes closes the dialog and generates a new key, No only
	 * closes it.
	 */
	public void showKeyAlert(String a, String b){
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(ConnectActivity.this, R.style.AlertDialogCustom));
		// Setting Dialog Title
		alertDialog.setTitle(a);
		// Setting Dialog Message
		alertDialog.setMessage(b);
		// On pressing Yes button
		alertDialog.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog,int id) {
			dialog.cancel();
			generateKey();
			}
		});
		// On pressing No button
		alertDialog.setNeutralButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog,int id) {
			dialog.cancel();
			}
		});
		AlertDialog dialog = alertDialog.create();
	    // Show the Alert Dialog box
	    dialog.show();
	    // getButton returns buttons only after show(), so the colours must be set after the dialog
	    // is displayed.
	    Button positive_button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
	    Button neutral_button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

	    positive_button.setBackgroundColor(Color.GREEN);
	    neutral_button.setBackgroundColor(Color.LTGRAY);
    }
    
    /**
     * Information dialog with a single OK button that only dismisses it.
     */
    public void showUIAlert(String a, String b){
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(ConnectActivity.this, R.style.AlertDialogCustom));
		// Setting Dialog Title
		alertDialog.setTitle(a);
		// Setting Dialog Message
		alertDialog.setMessage(b);
		// On pressing OK button
		alertDialog.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog,int id) {
			dialog.dismiss();
			}
		});
		alertDialog.show();
    }	
    
    /**
     * Copies the form back into Globals for the current screen code, then always writes and
     * updates Globals.SITE through siteDict. Callers include endActivity, Post, btnAdd and
     * generateKey, so the screen code must still match the form when it runs.
     */
    public void saveSettings(){
    	if  (Globals.SelectedScreen == 50) {
		  	Globals.SITENAME = editText1.getText().toString();
		  	Globals.SITESUMMARY = editText2.getText().toString();
            if (checkBoxS.isChecked()) {
            	Globals.SYNCCLOCK = 1;
            }else{
            	Globals.SYNCCLOCK = 0;
            }
            // Mirrors the inverted display in setText: checked stores 0 and unchecked stores 1.
            if (checkBoxU.isChecked()) {
            	Globals.PD6662ENABLED = 0;
            }else{
            	Globals.PD6662ENABLED = 1;
            }
      	}	else if (Globals.SelectedScreen == 51) {
		  	Globals.HOSTIP = editText1.getText().toString();
		  	Globals.HOSTPORT = editText2.getText().toString();
            if (checkBoxS.isChecked()) {
            	Globals.STAYCONNECTED = 1;
            }else{
            	Globals.STAYCONNECTED = 0;
            }
            if (checkBoxU.isChecked()) {
            	Globals.UPDATEPANELIP = 1;
            }else{
            	Globals.UPDATEPANELIP = 0;
            }
      	}	else if (Globals.SelectedScreen == 52) {
		  	Globals.UDLPASSWORD = editText1.getText().toString();
		  	Globals.PROTECTEDUDL = editText2.getText().toString();
      	}	else if (Globals.SelectedScreen == 152) {
		  	Globals.UDLPASSWORD = editText1.getText().toString();
		  	Globals.PROTECTEDUDL = editText2.getText().toString();
		  	// Joins the two 16-character halves, so a key entered as "0123456789abcdef" plus
		  	// "fedcba9876543210" is stored as one 32-character string.
		  	Globals.AESKEY = editText3.getText().toString() + editText4.getText().toString();
    	}else if (Globals.SelectedScreen == 53) {
		  	Globals.USERCODE = editText1.getText().toString();
		  	Globals.USERID = editText2.getText().toString();		  	
		}else if (Globals.SelectedScreen == 40) {
		  	Globals.CLOUDUSER = editText1.getText().toString();
		  	Globals.CLOUDPASSWORD = editText2.getText().toString();		  	
    	    Globals.CLOUDEMAIL = editText3.getText().toString();		  	
    	    Globals.CLOUDACCOUNT = editText4.getText().toString();		  	
		}else if (Globals.SelectedScreen == 41) {
		     try {
		     	// JSONArray.put at an index replaces that entry, or pads with nulls up to the
		     	// index if the array is shorter.
		     	Globals.CLOUDEMAILARRAY.put(0,editText1.getText());
		     	Globals.CLOUDEMAILARRAY.put(1,editText2.getText());
		     	Globals.CLOUDEMAILARRAY.put(2,editText3.getText());
		     	Globals.CLOUDEMAILARRAY.put(3,editText4.getText());
               } catch (JSONException e) {
                      e.printStackTrace();
               }
		}else if (Globals.SelectedScreen == 55) {
		     try {
		     	Globals.OPENURLARRAY.put(0,editText1.getText());
		     	Globals.OPENURLARRAY.put(1,editText2.getText());
		     	Globals.OPENURLARRAY.put(2,editText3.getText());
		     	Globals.OPENURLARRAY.put(3,editText4.getText());
              } catch (JSONException e) {
                      e.printStackTrace();
              }
		}else if (Globals.SelectedScreen == 71) {
		     try {
		     	// Any failure here, including a negative index, is swallowed and the entry is left
		     	// as it was.
		     	Globals.PCOUTPUTTEXTARRAY.put(Globals.SelectedOutput,editText1.getText());
		     	Globals.PCOUTPUTSTATEARRAY.put(Globals.SelectedOutput,editText2.getText());
              } catch (Exception e) {
              }
		}else if (Globals.SelectedScreen == 72) {
		     try {
		     	Globals.X10OUTPUTTEXTARRAY.put(Globals.SelectedOutput,editText1.getText());
              } catch (JSONException e) {
                      e.printStackTrace();
              }
		}else if (Globals.SelectedScreen == 73) {
		     try {
	    		 // NewText must be set before sendZoneTextToPanel, which reads it rather than the
	    		 // field.
	    		 NewText = String.valueOf(editText1.getText());
		     	 Globals.ZONETEXTARRAY.put(Globals.SelectedZone,NewText);
		    	 sendZoneTextToPanel();
              } catch (JSONException e) {
                      e.printStackTrace();
              }
   		}else if (Globals.SelectedScreen == 81) {
		     try {
	    		 NewText = String.valueOf(editText1.getText());
		     	 Globals.AREATEXTARRAY.put(Globals.SelectedArea,NewText);
		    	 sendAreaTextToPanel();
              } catch (JSONException e) {
                      e.printStackTrace();
              }
		}
		// Runs for every screen, including those whose branch above changed nothing.
		Globals.siteDict.writeSite(Globals.SITE);	
		Globals.siteDict.updateSite(Globals.SITE);
    }

    /**
     * Sends the zone text to the panel as an 'X','6' command, but only for Elite panels at version
     * 300 or higher, or PremierInt panels at 1610 or higher. Other panels are not sent anything.
     * Low defaults to the one-based zone number, and Number, the count of names, is 1.
     */
    public void sendZoneTextToPanel(){
   	     long Low = Globals.SelectedZone+1;
         long High = 0;
         long Number = 1;
         if ((Globals.ConnectedPanelRange == Globals.prElite) && (Globals.PANELVERSION >= 300)) {
      	     try {
      			 if (Globals.ConnectedPanelType == Globals.ptE640) {
      				 // On a ptE640 Elite panel, SelectedZone 300 gives Low 0x00 and High 45,
      				 // SelectedZone 600 gives Low 0xFF and High 90, and SelectedZone 5 keeps Low 6
      				 // and High 0.
      				 if (Globals.SelectedZone > 510) {
      					 Low = 0xFF;
      					 High = Globals.SelectedZone-510;
      				 }else if (Globals.SelectedZone > 255) {
      					 Low = 0x00;
      					 High = Globals.SelectedZone-255;
      				 }
      			 }
            	 text = new byte[5];
            	 text[0] = (byte)'X';
            	 text[1] = (byte)'6';
            	 // The casts keep only the low 8 bits, so Low 0xFF travels as the byte 0xFF.
            	 text[2] = (byte)Low;
            	 text[3] = (byte)High;
            	 text[4] = (byte)Number;
            	 StringBuilder Buf = new java.lang.StringBuilder(32);
            	 Buf.setLength(0);
            	 // The text is padded with NUL characters to 32. The write below takes exactly 32
            	 // bytes, so longer text is cut, and non-ASCII characters use more than one byte
            	 // each in the platform charset.
            	 for(int i = 0; i < NewText.length(); i++) {
            		 Buf.append(NewText.charAt(i));
            	 }
            	 // Pad the zone text with nulls to 32 characters
            	 if (Buf.length() < 32) {
            		 for(int i = Buf.length(); i < 32; ++i) {
            			 Buf.append(Character.toChars(0x00));
            		 }
            	 }
            	 String ZoneText = Buf.toString();
        	   	 ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        	   	 outputStream.write(text);
        	   	 outputStream.write(ZoneText.getBytes(), 0, 32);
        	   	 text = outputStream.toByteArray();
        	   	 // The result is a 5-byte header followed by 32 text bytes, 37 bytes in all;
        	   	 // exceptions are only logged.
        	   	 Connections.writeKeyCommand(text,0);
      	     }catch (Exception e) {
               Log.i("Zone Text Exception: ", e.toString());
             }
         }else if ((Globals.ConnectedPanelRange == Globals.prPremierInt) && (Globals.PANELVERSION >= 1610)) {
        	 try {
    			 if (Globals.ConnectedPanelType == Globals.ptE640) {
    				 if (Globals.SelectedZone > 510) {
    					 Low = 0xFF;
    					 High = Globals.SelectedZone+1;
    				 }else if (Globals.SelectedZone > 255) {
    					 Low = 0x00;
    					 High = Globals.SelectedZone+1;
    				 }
    			 }
              	 // The PremierInt header has four bytes, 'X', '6', Low and Number, followed by 16
              	 // text bytes, 20 bytes in all; High is not part of this header.
              	 text = new byte[4];
              	 text[0] = (byte)'X';
              	 text[1] = (byte)'6';
              	 text[2] = (byte)Low;
              	 text[3] = (byte)Number;
              	 StringBuilder Buf = new java.lang.StringBuilder(16);
              	 Buf.setLength(0);
              	 for(int i = 0; i < NewText.length(); i++) {
              		 Buf.append(NewText.charAt(i));
              	 }
              	 // Padding is to 16 characters, and the write takes exactly 16 bytes, so longer
              	 // text is truncated to 16 bytes.
              	 if (NewText.length() < 16) {
              		 for(int i = NewText.length(); i < 16; ++i) {
              			 Buf.append(Character.toChars(0x00));
              		 }
              	 }
              	 String Text = Buf.toString();
          	   	 ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
          	   	 outputStream.write(text);
          	   	 outputStream.write(Text.getBytes(), 0, 16);
          	   	 text = outputStream.toByteArray();
          	   	 Connections.writeKeyCommand(text,0);
        	 }catch (Exception e) {
        	       Log.i("Zone Text Exception: ", e.toString());
        	 }
         }
    }
    
    /**
     * Sends the area text as an 'X','8' command, only to Elite panels at version 300 or higher.
     * The header holds a group byte (Low) and an index byte (High), followed by 16 text bytes
     * padded with NUL.
     */
    public void sendAreaTextToPanel(){
     	     long Low = 49;
             long High = Globals.SelectedArea+65;
             long Number = 1;
             if ((Globals.ConnectedPanelRange == Globals.prElite) && (Globals.PANELVERSION >= 300)) {
          	     try {
          			 if (Globals.ConnectedPanelType == Globals.ptE640) {
          				 // On ptE640 panels, the areas form groups of 16 and High restarts at 65
          				 // in each group. For example, area 20 gives Low 50 and High 69, and area
          				 // 5 keeps Low 49 and High 70. On other panels, area 20 gives High 85.
          				 if (Globals.SelectedArea >= 48) {
          					Low = 52;
          					 High = Globals.SelectedArea-48+65;
          				 }else if (Globals.SelectedArea >= 32) {
          					Low = 51;
          					 High = Globals.SelectedArea-32+65;
          				 }else if (Globals.SelectedArea >= 16) {
          					Low = 50;
          					 High = Globals.SelectedArea-16+65;
          				 }
          			 }
                	 text = new byte[5];
                	 text[0] = (byte)'X';
                	 text[1] = (byte)'8';
                	 text[2] = (byte)Low;
                	 text[3] = (byte)High;
                	 text[4] = (byte)Number;
                	 StringBuilder Buf = new java.lang.StringBuilder(16);
                	 Buf.setLength(0);
                	 for(int i = 0; i < NewText.length(); i++) {
                		 Buf.append(NewText.charAt(i));
                	 }
                	 if (NewText.length() < 16) {
                		 for(int i = NewText.length(); i < 16; ++i) {
                			 Buf.append(Character.toChars(0x00));
                		 }
                	 }
            	   	 String Text = Buf.toString();
            	   	 ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            	   	 outputStream.write(text);
            	   	 // Exactly 16 bytes are written after the 5-byte header, so the command is
            	   	 // always 21 bytes long.
            	   	 outputStream.write(Text.getBytes(), 0, 16);
            	   	 text = outputStream.toByteArray();
            	   	 Connections.writeKeyCommand(text,0);
          	     }catch (Exception e) {
                   Log.i("Area Text Exception: ", e.toString());
                 }
             }
    }    
    
	/**
	 * Wires the back button to endActivity, and btnAdd to save the current screen and then switch
	 * between screens 40 and 41. The text watcher on field 2 reacts to no change.
	 */
	public void setButtonClicks(){
		btnBack.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
		        endActivity();
		    }
		});
		btnAdd.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
			    String1 = editText1.getText().toString();
			    String2 = editText2.getText().toString();
			    String3 = editText3.getText().toString();
			    String4 = editText4.getText().toString();
				// Saving must precede the screen switch because saveSettings picks what to store
				// by SelectedScreen.
				saveSettings();
				if  (Globals.SelectedScreen == 40) {									
					Globals.SelectedScreen = Globals.SelectedScreen + 1;
				}else if  (Globals.SelectedScreen == 41) {									
					Globals.SelectedScreen = Globals.SelectedScreen - 1;
				}
				// Re-running setText refills the form for the new screen, starting from the
				// input-type reset.
				setText();
		    }
		});		
		editText2.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }
		    @Override
		    public void afterTextChanged(Editable s) {
				if (Globals.SelectedScreen == 40) {	
				}
		    }
		});
	}		
	
    /**
     * Installs a filter on both key fields that keeps only hex digits, followed by a 16-character
     * length limit.
     */
    private void setTextViewFilters (){
        // This will only allow input of hex numbers
        InputFilter filter = new InputFilter() {
            public CharSequence filter (CharSequence source, final int sourceStart, final
            int sourceEnd, Spanned dest, int destinationStart, final int destinationEnd) {
                // Returns null when every character passes, which keeps the input as typed.
                // Otherwise it returns only the allowed characters; for example, pasting "12g4"
                // inserts "124".
                boolean passed = true;
                final StringBuilder newString = new StringBuilder (sourceEnd - sourceStart);
                for (int i = sourceStart; i < sourceEnd; ++i) {
                    final char newChar = source.charAt (i);
                    if (isCharAllowed (newChar)) {
                        newString.append (newChar);
                    } else {
                        passed = false;
                    }
                }
                if (passed) {
                    return null;
                }
                // Styled input keeps its spans on the filtered text so formatting is not lost.
                if (source instanceof Spanned) {
                    SpannableString spannable = new SpannableString (newString);
                    TextUtils.copySpansFrom ((Spanned) source, sourceStart, sourceStart + newString.length (), null, spannable, 0);
                    return spannable;
                }
                return newString;
            }
            private boolean isCharAllowed (final char c) {
                return '0' <= c && c <= '9' || 'A' <= c && c <= 'F' || 'a' <= c && c <= 'f';
            }
        };
	    // Filters run in array order, so characters are reduced to hex before the 16-character
	    // limit is applied.
	    editText3.setFilters(new InputFilter[] { filter, new InputFilter.LengthFilter(16) });
	    editText4.setFilters(new InputFilter[] { filter, new InputFilter.LengthFilter(16) });
    }	    

	/**
	 * Lifecycle events are logged and forwarded to AppDelegate; the value returned by onAppResume
	 * is ignored.
	 */
	public void onResume() {
		super.onResume();
		Log.w(tag, "onResume() event");
	    if (AppDelegate.onAppResume(this)) {
	    	
	    }
	}
	
	public void onStart() {
		super.onStart();
		Log.w(tag, "onStart() event");
	    AppDelegate.onAppStart(this);
	}	

	public void onRestart() {
		super.onRestart();
		Log.w(tag, "onRestart() event");
	    AppDelegate.onAppRestart(this);
	}	
	
	public void onPause() {
		super.onPause();
		Log.w(tag, "onPause() event");
	    AppDelegate.onAppPause(this);
	}

	public void onStop() {
		super.onStop();
		Log.w(tag, "onStop() event");
	    AppDelegate.onAppStop(this);
	}	

	public void onDestroy() {
		super.onDestroy();
		Log.w(tag, "onDestroy() event");
	    AppDelegate.onAppDestroy(this);
	}

	/**
	 * Hardware back follows the same save or validate path as the on-screen back button.
	 */
	@Override
    public void onBackPressed() {
        endActivity();
    }

	/**
	 * Closes the form. With stay-connected on, the panel-type and user-area flags are marked as
	 * known. Screen 51 must pass checkFields before saving; every other screen saves and finishes
	 * immediately.
	 */
	public void endActivity(){
       	if (Globals.STAYCONNECTED==1) {
       		Globals.GotPanelType = true;
       		Globals.GotUserAreas = true;
       	}
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (Globals.SelectedScreen == 51) {
        	checkFields();    					        	
        }else{
      		saveSettings();
	      	finish();
        }
    }	
	
	/**
	 * Validates the port field of screen 51. Text that does not parse as a number leaves i at 0
	 * and is reported as invalid. Spaces are checked first, so "80 80" gives the spaces alert,
	 * "70000" and "0" give the invalid-port alert, and "8080" saves and closes.
	 */
	public void checkFields(){
		String s = editText2.getText().toString();  
		int i = 0;
		try {
			i = Integer.valueOf(s);
		} catch (Exception e) { Log.w("Exception", e.toString()); e.printStackTrace(); }		
		String a, b;
		if ((s.contains(" ")||s.contains(" "))) {
			a = getString(R.string.SpacesDetected);
			b = getString(R.string.SpacesHaveBeenDetected);
			showUIAlert(a, b);
		}else if ((i<=0)||(i>65535)) {
			a = getString(R.string.InvalidPort);
			b = getString(R.string.ThePortNumberIsInvalid);
			showUIAlert(a, b);
		}else{
    		saveSettings();
    		finish();
		}
	}	
	
	/**
	 * Error dialog shown after a failed request: OK closes it and calls getDetailsFromServer again
	 * with the same codes, and Cancel only closes it.
	 */
	public void showUIAlert2(String a, String b){
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(ConnectActivity.this, R.style.AlertDialogCustom));
		// Setting Dialog Title
		alertDialog.setTitle(a);
		// Setting Dialog Message
		alertDialog.setMessage(b);
		// On pressing OK button
		alertDialog.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog,int id) {
			dialog.cancel();
		    getDetailsFromServer();
			}
		});
		// On pressing Cancel button
		alertDialog.setNeutralButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog,int id) {
			dialog.cancel();
			}
		});
		AlertDialog dialog = alertDialog.create();
	    // Show the Alert Dialog box
	    dialog.show();
	    Button positive_button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
	    Button neutral_button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

	    positive_button.setBackgroundColor(Color.GREEN);
	    neutral_button.setBackgroundColor(Color.LTGRAY);
    }	

	/**
	 * Every finish, including those from endActivity and checkFields, plays the reverse of the
	 * entry animation from onCreate.
	 */
	public void finish() {
	    super.finish();
	    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}    
}
