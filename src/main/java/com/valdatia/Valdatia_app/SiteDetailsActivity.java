/*
 * Lets the user edit one group of site settings at a time, chosen by the static
 * Globals.SelectedScreen value. setText fills the labels and fields from Globals for that screen,
 * saveSettings copies the fields back into Globals and writes the site through Globals.siteDict,
 * and endActivity saves before closing. Zone and area text edits are also framed into byte
 * commands and written to the panel through Connections. On the cloud screen the user's
 * registration details are posted over HTTPS in a background AsyncTask, using a client that trusts
 * one certificate from the app assets, and the coded reply lines are shown. The encryption-key
 * screen generates, shows or hides a 32-hex-digit key split across two 16-character fields.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdatia.Valdatia_app.Controllers.Connections;
import com.valdatia.Valdatia_app.Controllers.Globals;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All edited values live in static Globals fields rather than in the activity. setText reads them
 * per screen and saveSettings writes them per screen, so a new screen needs a matching branch in
 * both methods, and usually in endActivity's checks too.
 */
public class SiteDetailsActivity extends Activity implements InputFilter {

	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private TextView textView6;
	private TextView textViewS;
	private TextView textViewU;
	private CheckBox checkBoxS;
	private CheckBox checkBoxU;
	private EditText editText1;
	private EditText editText2;
	private EditText editText3;
	private EditText editText4;
	private Button btnRegister;
	/**
	 * Last reply parsed by getCloud.onPostExecute; it is replaced on every successful JSON reply.
	 */
	public JSONObject json;

	Button btnBack;
	Button btnAdd;
	ImageView ivConnect;

	ProgressBar progressBar;
	TextView tvTitle;

	/**
	 * Shared packet buffer: the send methods first fill it with the command header, then replace
	 * it with header plus padded text before handing it to Connections.
	 */
	byte[] text;
	/**
	 * Text saved by saveSettings for the zone and area screens. sendZoneTextToPanel and
	 * sendAreaTextToPanel read it, so it must be set before either is called.
	 */
	String NewText;

	/**
	 * Shared Connections instance that carries the panel commands built in this class.
	 */
	Connections connections = Connections.getInstance();
	/**
	 * Port as text and as an int; onCreate sets 64441 and getDetailsFromServer sets 443.
	 */
	String Port;
	int PortInt;
	String AppCode;
	String UserCode;
	/**
	 * Copy of Globals.CameraNumber taken in onCreate.
	 */
	int Camera;

	/**
	 * Filled from the server reply before the Line_xx codes are translated, so returnCode case 602
	 * can put the new account number into the account field.
	 */
	String Account_ID;
	/**
	 * Server flag read after parsing; "0" triggers the email-verification alert.
	 */
	public String User_Verified;
	/**
	 * Snapshot of the four edit fields taken in Post and by the ADD button. postData sends them as
	 * username, userpassword, useremail and accountid.
	 */
	public String String1;
	public String String2;
	public String String3;
	public String String4;
	/**
	 * Push registration id read from shared preferences on the cloud screen; when none is stored
	 * it is set to "1234" so it is never empty afterwards.
	 */
	public String PushToken;
	/**
	 * Log tag for the lifecycle messages; it is empty.
	 */
	String tag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature below must run before setContentView, which Android requires for a
		// custom title, so the order of these steps matters.
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		Window window = SiteDetailsActivity.this.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(SiteDetailsActivity.this, R.color.gray));
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		SiteDetailsActivity.this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// Screen 152 uses its own layout; every other screen shares sitedetails and relies on
		// setText to hide unused views.
		if (Globals.SelectedScreen == 152) {
			setContentView(R.layout.sitedetails2);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		}
		else {
			setContentView(R.layout.sitedetails);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		}
		//hide keyboard by default
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Port = "64441";
		PortInt = Integer.valueOf(Port).intValue();

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(Globals.SITENAME);

		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setVisibility(View.INVISIBLE);
		btnAdd.setText("");

		ivConnect = (ImageView) findViewById(R.id.ivConnect);
		ivConnect.setVisibility(View.INVISIBLE);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setText("< " + getResources().getString(R.string.Back));

		// A fresh SiteDictionary is created on every open; saveSettings uses it to write and
		// update Globals.SITE.
		Globals.siteDict = new SiteDictionary();

		Camera = Globals.CameraNumber;

		// initialisePage must come first because setText and setButtonClicks use the views it
		// binds.
		initialisePage();
		setText();
		setButtonClicks();
		
	}

	/**
	 * Binds every field and widget that setText, saveSettings and Post later use. The progress bar
	 * stays hidden until a cloud post starts.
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
	 * Lays out the current screen. All four fields are first reset to plain text, so a password
	 * input type set by an earlier screen does not carry over. This matters when the ADD button
	 * switches between screens 40 and 41 without recreating the activity. A screen value with no
	 * branch here, such as 49, keeps the layout's own texts and visibility.
	 */
	public void setText() {

		editText1.setInputType(InputType.TYPE_CLASS_TEXT);
		editText2.setInputType(InputType.TYPE_CLASS_TEXT);
		editText3.setInputType(InputType.TYPE_CLASS_TEXT);
		editText4.setInputType(InputType.TYPE_CLASS_TEXT);
		
		if (Globals.SelectedScreen == 50) {  //TransferPanelDetails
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
			// SYNCCLOCK 1 means checked; saveSettings writes 1 or 0 back the same way.
			if (Globals.SYNCCLOCK == 1) {
				checkBoxS.setChecked(true);
			}
			else {
				checkBoxS.setChecked(false);
			}
			textViewS.setVisibility(View.VISIBLE);
			checkBoxS.setVisibility(View.VISIBLE);		
			textViewU.setText(getString(R.string.PD6662Enabled));
			// This flag is inverted: PD6662ENABLED 0 shows the box checked, and saveSettings
			// stores 0 when it is checked.
			if (Globals.PD6662ENABLED == 0) {
				checkBoxU.setChecked(true);
			}
			else {
				checkBoxU.setChecked(false);
			}
			// Users of type Globals.User cannot see or change the PD6662 option.
			if (Globals.UserType == Globals.User) {
				textViewU.setVisibility(View.INVISIBLE);
				checkBoxU.setVisibility(View.INVISIBLE);
			}
			else {
				textViewU.setVisibility(View.VISIBLE);
				checkBoxU.setVisibility(View.VISIBLE);
			}
			btnRegister.setVisibility(View.INVISIBLE);
		}
		else if (Globals.SelectedScreen == 51) { //TransferPanelIP			
			textViewS.setVisibility(View.VISIBLE);
			textViewU.setVisibility(View.VISIBLE);
			checkBoxS.setVisibility(View.VISIBLE);
			checkBoxU.setVisibility(View.VISIBLE);
			textView1.setText(getString(R.string.IPAddress));
			textView2.setText(getString(R.string.HostPort));
			// On this screen checkBoxS maps to UPDATEPANELIP and checkBoxU to STAYCONNECTED, each
			// 1 when checked.
			textViewU.setText(getString(R.string.StayConnected));
			editText1.setText(Globals.HOSTIP);
			editText2.setText(Globals.HOSTPORT);
			textViewS.setText(getString(R.string.UpdateIP));
			if (Globals.UPDATEPANELIP == 1) {
				checkBoxS.setChecked(true);
			}
			else {
				checkBoxS.setChecked(false);
			}
			if (Globals.STAYCONNECTED == 1) {
				checkBoxU.setChecked(true);
			}
			else {
				checkBoxU.setChecked(false);
			}
			textViewU.setVisibility(View.VISIBLE);
			checkBoxU.setVisibility(View.VISIBLE);
			textView3.setVisibility(View.INVISIBLE);
			textView4.setVisibility(View.INVISIBLE);
			textView5.setVisibility(View.INVISIBLE);
			textView6.setVisibility(View.INVISIBLE);
			editText3.setVisibility(View.INVISIBLE);
			editText4.setVisibility(View.INVISIBLE);
			btnRegister.setVisibility(View.INVISIBLE);
		}
		else if (Globals.SelectedScreen == 52) { //TransferPanelUDL	
			textViewS.setVisibility(View.INVISIBLE);
			textViewU.setVisibility(View.INVISIBLE);
			checkBoxS.setVisibility(View.INVISIBLE);
			checkBoxU.setVisibility(View.INVISIBLE);
			// When HIDEUDLDETAILS is set, both fields are masked, but their text is still loaded
			// and saved.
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
		}
		else if (Globals.SelectedScreen == 152) { //TransferPanelUDL with encryption key
			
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
			
			// A monospace font keeps the two 16-digit halves of the key aligned.
			editText3.setTypeface(Typeface.MONOSPACE);
			editText4.setTypeface(Typeface.MONOSPACE);
			
			// Only hex digits are accepted, at most 16 per field, so the two fields hold at most a
			// 32-digit key.
			setTextViewFilters();
						
			// The key is split at 16 characters. A 32-digit key fills both fields with 16 each, a
			// 20-digit one gives 16 and 4, and a key of 16 or fewer digits goes wholly into
			// editText3.
			if (Globals.AESKEY.length() > 16) {
				editText3.setText(Globals.AESKEY.substring(0,16));
				editText4.setText(Globals.AESKEY.substring(16));
			}else {
			editText3.setText(Globals.AESKEY);
			}

			// A stored key starts masked, and the button offers to show it. With no key, the
			// fields stay visible and the button offers to generate one. Post uses the mask state
			// to choose its action.
			if (!Globals.AESKEY.equals("") && Globals.AESKEY != null) {
				btnRegister.setText(getString(R.string.ShowKey));
				editText3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);	
				editText4.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}else {
				btnRegister.setText(getString(R.string.GenerateKey));
				editText3.setInputType(InputType.TYPE_CLASS_TEXT);
				editText4.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			
		}
		else if (Globals.SelectedScreen == 53) { //User code	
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
		}
		else if (Globals.SelectedScreen == 59) { //cloud activation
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
			// Both activation fields start empty each time; nothing from Globals is loaded here.
			editText1.setText("");	
			editText2.setText("");
			editText3.setVisibility(View.INVISIBLE);
			editText4.setVisibility(View.INVISIBLE);
			btnRegister.setVisibility(View.VISIBLE);	
			btnRegister.setEnabled(true);
			btnRegister.setText(getString(R.string.SubmitActivationCode));
			
		}
		else if (Globals.SelectedScreen == 40) { //cloud
			textViewS.setVisibility(View.INVISIBLE);
			textViewU.setVisibility(View.INVISIBLE);
			checkBoxS.setVisibility(View.INVISIBLE);
			checkBoxU.setVisibility(View.INVISIBLE);

			btnAdd.setVisibility(View.VISIBLE);
			ivConnect = (ImageView) findViewById(R.id.ivConnect);
			ivConnect.setVisibility(View.VISIBLE);
			// The icon next to ADD shows which screen the button switches to; here it points to
			// the email list.
			ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_email));

			textView1.setText(getString(R.string.UserName));
			textView2.setText(getString(R.string.Password));
			textView3.setText(getString(R.string.EmailAddress));
			textView4.setText(getString(R.string.CloudAccountNumber));
			textView5.setText(getString(R.string.DeviceToken));
			textView5.setVisibility(View.VISIBLE);
			textView6.setVisibility(View.VISIBLE);
			// The push id is read from the preferences file named after AppDelegate's simple class
			// name, under key registration_id, with "" as the default.
			SharedPreferences sharedPref = getSharedPreferences(AppDelegate.class.getSimpleName(),
					Context.MODE_PRIVATE);
			PushToken = sharedPref.getString("registration_id", "");

			btnRegister.setVisibility(View.VISIBLE);
			// Registering needs a device token. Without one, the button is disabled and a message
			// replaces the token text.
			if (PushToken != null && !PushToken.equals("")) {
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
			// The cloud password field is always masked on this screen.
			editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);	
		}
		else if (Globals.SelectedScreen == 41) { //emails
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
			// CLOUDEMAILARRAY lookups throw when an index is missing or not convertible. The empty
			// catch stops at the first failure, so later fields keep whatever text they held
			// before.
			try {
				editText1.setText(Globals.CLOUDEMAILARRAY.getString(0));	
				editText2.setText(Globals.CLOUDEMAILARRAY.getString(1));
				editText3.setText(Globals.CLOUDEMAILARRAY.getString(2));
				editText4.setText(Globals.CLOUDEMAILARRAY.getString(3));
			}
			catch (Exception Ex) {
				
			}
			editText2.setInputType(InputType.TYPE_CLASS_TEXT);	
			btnRegister.setVisibility(View.INVISIBLE);
		}
		else if (Globals.SelectedScreen == 55) { //URLs
			textViewS.setVisibility(View.INVISIBLE);
			textViewU.setVisibility(View.INVISIBLE);
			checkBoxS.setVisibility(View.INVISIBLE);
			checkBoxU.setVisibility(View.INVISIBLE);

			// Label numbers here are one-based and fixed, e.g. "URL Address 1" for index 0.
			textView1.setText(getString(R.string.URLAddress) + " 1");
			textView2.setText(getString(R.string.URLAddress) + " 2");
			textView3.setText(getString(R.string.URLAddress) + " 3");
			textView4.setText(getString(R.string.URLAddress) + " 4");
			textView5.setVisibility(View.INVISIBLE);
			// As with the email list, a missing OPENURLARRAY index stops filling at that field.
			try {
				editText1.setText(Globals.OPENURLARRAY.getString(0));	
				editText2.setText(Globals.OPENURLARRAY.getString(1));
				editText3.setText(Globals.OPENURLARRAY.getString(2));
				editText4.setText(Globals.OPENURLARRAY.getString(3));
			}
			catch (Exception Ex) {

			}
			btnRegister.setVisibility(View.INVISIBLE);
		}
		else if (Globals.SelectedScreen == 71) { //PC output text and duration			
			textViewS.setVisibility(View.INVISIBLE);
			textViewU.setVisibility(View.INVISIBLE);
			checkBoxS.setVisibility(View.INVISIBLE);
			checkBoxU.setVisibility(View.INVISIBLE);
			// SelectedOutput is zero-based, and the label shows it plus one: output index 0 is
			// labelled "Output 1 Text".
			textView1.setText(getString(R.string.Output) + " " + (Globals.SelectedOutput + 1) + " " + getString(R.string.Text));
			textView2.setText(getString(R.string.Output) + " " + (Globals.SelectedOutput + 1) + " " + getString(R.string.Duration));
			textView3.setVisibility(View.INVISIBLE);
			textView4.setVisibility(View.INVISIBLE);
			textView5.setVisibility(View.INVISIBLE);
			textView6.setVisibility(View.INVISIBLE);
			// Text and duration come from two parallel arrays indexed by the same SelectedOutput.
			try {
				editText1.setText(Globals.PCOUTPUTTEXTARRAY.getString(Globals.SelectedOutput));
				editText2.setText(Globals.PCOUTPUTSTATEARRAY.getString(Globals.SelectedOutput));
			}
			catch (Exception Ex) {}
			editText3.setVisibility(View.INVISIBLE);
			editText4.setVisibility(View.INVISIBLE);
			btnRegister.setVisibility(View.INVISIBLE);
		}
		else if (Globals.SelectedScreen == 72) { //X10 output text			
			textViewS.setVisibility(View.INVISIBLE);
			textViewU.setVisibility(View.INVISIBLE);
			checkBoxS.setVisibility(View.INVISIBLE);
			checkBoxU.setVisibility(View.INVISIBLE);
			textView1.setText(getString(R.string.Output) + " " + (Globals.SelectedOutput + 1) + " " + getString(R.string.Text));
			textView2.setVisibility(View.INVISIBLE);
			textView3.setVisibility(View.INVISIBLE);
			textView4.setVisibility(View.INVISIBLE);
			textView5.setVisibility(View.INVISIBLE);
			textView6.setVisibility(View.INVISIBLE);
			try {
				editText1.setText(Globals.X10OUTPUTTEXTARRAY.getString(Globals.SelectedOutput));
			}
			catch (Exception Ex) {}
			editText2.setVisibility(View.INVISIBLE);
			editText3.setVisibility(View.INVISIBLE);
			editText4.setVisibility(View.INVISIBLE);
			btnRegister.setVisibility(View.INVISIBLE);
		}
		else if (Globals.SelectedScreen == 73) { //Zone Text			
			textViewS.setVisibility(View.INVISIBLE);
			textViewU.setVisibility(View.INVISIBLE);
			checkBoxS.setVisibility(View.INVISIBLE);
			checkBoxU.setVisibility(View.INVISIBLE);
			// SelectedZone is zero-based; index 9 is labelled "Zone 10 Text".
			textView1.setText(getString(R.string.Zone) + " " + (Globals.SelectedZone + 1) + " " + getString(R.string.Text));
			textView2.setVisibility(View.INVISIBLE);
			textView3.setVisibility(View.INVISIBLE);
			textView4.setVisibility(View.INVISIBLE);
			textView5.setVisibility(View.INVISIBLE);
			textView6.setVisibility(View.INVISIBLE);
			try {
				editText1.setText(Globals.ZONETEXTARRAY.getString(Globals.SelectedZone));
			}
			catch (Exception Ex) {}
			editText2.setVisibility(View.INVISIBLE);
			editText3.setVisibility(View.INVISIBLE);
			editText4.setVisibility(View.INVISIBLE);
			btnRegister.setVisibility(View.INVISIBLE);
		}
		else if (Globals.SelectedScreen == 81) { //Area Text			
			textViewS.setVisibility(View.INVISIBLE);
			textViewU.setVisibility(View.INVISIBLE);
			checkBoxS.setVisibility(View.INVISIBLE);
			checkBoxU.setVisibility(View.INVISIBLE);
			// SelectedArea is zero-based, shown plus one, as for zones.
			textView1.setText(getString(R.string.Area) + " " + (Globals.SelectedArea + 1) + " " + getString(R.string.Text));
			textView2.setVisibility(View.INVISIBLE);
			textView3.setVisibility(View.INVISIBLE);
			textView4.setVisibility(View.INVISIBLE);
			textView5.setVisibility(View.INVISIBLE);
			textView6.setVisibility(View.INVISIBLE);
			try {
				editText1.setText(Globals.AREATEXTARRAY.getString(Globals.SelectedArea));
			}
			catch (Exception Ex) {}
			editText2.setVisibility(View.INVISIBLE);
			editText3.setVisibility(View.INVISIBLE);
			editText4.setVisibility(View.INVISIBLE);
			btnRegister.setVisibility(View.INVISIBLE);
		}

	} 

	/**
	 * The activity's own InputFilter returns null, which tells Android to keep the typed text
	 * unchanged. The key fields use the hex filter built in setTextViewFilters instead.
	 */
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		return null;
	}

	/**
	 * Makes a fresh random key and ignores its argument. It hashes 16 SecureRandom bytes with MD5
	 * and writes each of the 16 digest bytes as two lowercase hex digits, giving 32 characters.
	 * OR-ing with 0x100 forces a leading digit so the pad is kept, e.g. byte 0x0A gives "10a",
	 * trimmed to "0a". It returns null if MD5 is unavailable.
	 */
	public String MD5(String md5) {  

		//create a random 32 character hex key
		String s = null;  
		try {   
			SecureRandom sr = new SecureRandom(); 
			byte[] output = new byte[16];
			sr.nextBytes(output);
			MessageDigest md = MessageDigest.getInstance("MD5");  
			byte[] array = md.digest(output);  
			StringBuffer sb = new StringBuffer();  
			for (int i = 0; i < array.length; ++i) {    
				// The & 0xFF turns the signed byte into 0 to 255 first; without it, negative bytes
				// would produce long "ffffff" strings.
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));       
			}
			s = sb.toString();   
		} catch (NoSuchAlgorithmException e) {} 
		return s;  
	}

	public void Post(View view) {
		// Screen 49 only records the two codes and changes the port; nothing is sent from this
		// branch.
		if (Globals.SelectedScreen == 49) { //Add user
			AppCode = editText1.getText().toString();
			UserCode = editText2.getText().toString();
			getDetailsFromServer();
		}else if (Globals.SelectedScreen == 152) {
			//Click events for AES key screen
		    String a, b, thekey = "";
		    // The key is judged as the concatenation of both halves, the same way saveSettings
		    // stores it in Globals.AESKEY.
		    thekey = editText3.getText().toString() + editText4.getText().toString();
		   
			// Action by mask state and content: both masked and empty generates a key; both masked
			// with text reveals it; both plain and empty generates; both plain and equal to the
			// saved key asks before replacing it. Anything else, including a typed key that
			// differs from the saved one, is replaced by a new key without asking.
			if (((editText3.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) && ((editText4.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) && thekey.equals("")) {
				generateKey();
			}else if (((editText3.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) && ((editText4.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) && !thekey.equals("")) {
				editText3.setInputType(InputType.TYPE_CLASS_TEXT);	
				editText4.setInputType(InputType.TYPE_CLASS_TEXT);					
			}else if (((editText3.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == 0) && ((editText4.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == 0) && thekey.equals("")) {
				generateKey();
			}else if (Globals.AESKEY.equals(thekey)){
				a = getString(R.string.GenerateKey);
				b = getString(R.string.GenerateKeyMessage) + "\n\n" + getString(R.string.GeneratingANewKey);
				showKeyAlert(a,b);
			} else {
				generateKey();
			} 
			// After any of these actions the button offers key generation, since the key is now
			// visible or newly made.
			btnRegister.setText(getString(R.string.GenerateKey));

		}else {
			// Cloud registration path. It saves the fields to Globals first, then checks them in
			// order: user name, password and email are required. The email must contain both "@"
			// and ".", so "a@b" fails. A device token must exist. Only when all checks pass does
			// it send.
			editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);	
			saveSettings();
			String1 = editText1.getText().toString();
			String2 = editText2.getText().toString();
			String3 = editText3.getText().toString();
			String4 = editText4.getText().toString();
			String a, b;

			if ((String1.equals("")) || (String2.equals("")) || (String3.equals(""))) {
				a = getString(R.string.RegistrationDetailsRequired);
				b = getString(R.string.UserNameRequired);
				showUIAlert(a,b);
			}else if ((!String3.contains("@")) || (!String3.contains("."))) {
				a = getString(R.string.ValidEmailRequired);
				b = getString(R.string.ValidEmailAddressRequired);
				showUIAlert(a,b);
			}else if (PushToken == null || PushToken.equals("")) {
				a = getString(R.string.NoDeviceToken);
				b = getString(R.string.NoDeviceTokenHasBeenLocated);
				showUIAlert(a,b);
			}else {
				sendPostData();
			}
		}
	}

	public void getDetailsFromServer(){
		
		// Only the port values change here; no request is made.
		Port = "443";
		PortInt = Integer.valueOf(Port).intValue();

	}
	
	/**
	 * Replaces the key with a new 32-digit value from MD5, so the split at 16 always gives two
	 * full halves. The fields are left visible so the key can be copied, and saveSettings stores
	 * it in Globals.AESKEY from the two fields and writes the site before the user is told to
	 * enter the key.
	 */
	public void generateKey() {
		//create a new random key

		Globals.AESKEY = MD5("");

		editText3.setText(Globals.AESKEY.substring(0,16));
		editText4.setText(Globals.AESKEY.substring(16));
		editText3.setInputType(InputType.TYPE_CLASS_TEXT);	
		editText4.setInputType(InputType.TYPE_CLASS_TEXT);
		saveSettings();
		String a = getString(R.string.GenerateKey);
		String b = getString(R.string.TheKeyMustNowBeEntered);
		showUIAlert(a,b);
	}


	/**
	 * Confirmation before overwriting a key the user can see: Yes calls generateKey, No closes
	 * without change.
	 */
	public void showKeyAlert(final String a, final String b){

		//ask before replacing the existing key
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));

		alertDialog.setTitle(a);
		alertDialog.setMessage(b);  
		alertDialog.setPositiveButton(getResources().getString(R.string.Yes),  new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int id) {  
				dialog.cancel();
				generateKey();
			}  
		});  

		alertDialog.setNeutralButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int id) {  
				dialog.cancel();
			}  
		});

		AlertDialog dialog = alertDialog.create();
		dialog.show();

		// getButton returns the buttons only after the dialog is shown, so the colours are set
		// after show().
		Button positive_button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		Button neutral_button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		positive_button.setBackgroundColor(Color.GREEN);
		neutral_button.setBackgroundColor(Color.LTGRAY);
	}

	/**
	 * Sets Globals.haveInternetConnection rather than returning a value. Any connected network
	 * whose type name is WIFI or MOBILE, ignoring case, counts as online; all other types are
	 * ignored.
	 */
	public void haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
				if (ni.isConnected()) {
					haveConnectedWifi = true;
				}
			}
			if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
				if (ni.isConnected()) {
					haveConnectedMobile = true;
				}
			}
		}
		if ((haveConnectedMobile) || (haveConnectedWifi)) {
			Globals.haveInternetConnection = true;
		}else {
			Globals.haveInternetConnection = false;
		}

	}

	/**
	 * Short centred toast used when postToURL finds no network.
	 */
	public void showToast2() {
		CharSequence Text = "";  
		int duration = Toast.LENGTH_SHORT;


		Text = getString(R.string.NoInternet) + " " + getString(R.string.Connection);

		Toast toast = Toast.makeText(getApplicationContext(), Text, duration);  
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);  
		toast.show();  

	}

	/**
	 * Information-only dialog; its single OK button just dismisses it, and nothing else depends on
	 * the choice.
	 */
	public void showUIAlert(final String a, final String b){

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));

		alertDialog.setTitle(a);
		alertDialog.setMessage(b);  


		alertDialog.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();  
			}  
		});  

		alertDialog.show();

	}

	/**
	 * Mirror of setText: copies the visible fields into the Globals fields for the current screen.
	 * Whatever the screen, it then writes and updates Globals.SITE through siteDict, so even
	 * screens without a branch rewrite the site. The zone and area screens also send their new
	 * text to the panel immediately.
	 */
	public void saveSettings() {

		if (Globals.SelectedScreen == 50) { //TransferPanelDetails
			Globals.SITENAME = editText1.getText().toString();
			Globals.SITESUMMARY = editText2.getText().toString();
			
			if (checkBoxS.isChecked()) {
				Globals.SYNCCLOCK = 1;
			}
			else {
				Globals.SYNCCLOCK = 0;
			}
			// Inverted mapping kept in step with setText: checked stores 0, unchecked stores 1.
			if (checkBoxU.isChecked()) {
				Globals.PD6662ENABLED = 0;
			}
			else {
				Globals.PD6662ENABLED = 1;
			}
		}
		else if (Globals.SelectedScreen == 51) { //TransferPanelIP
			Globals.HOSTIP = editText1.getText().toString();
			Globals.HOSTPORT = editText2.getText().toString();
			if (checkBoxS.isChecked()) {
				Globals.UPDATEPANELIP = 1;
			}
			else {
				Globals.UPDATEPANELIP = 0;
			}
			if (checkBoxU.isChecked()) {
				Globals.STAYCONNECTED = 1;
			}
			else {
				Globals.STAYCONNECTED = 0;
			}
		}		
		else if (Globals.SelectedScreen == 52) { //TransferPanelUDL		
			Globals.UDLPASSWORD = editText1.getText().toString();
			Globals.PROTECTEDUDL = editText2.getText().toString();
		}	
		else if (Globals.SelectedScreen == 152) { //TransferPanelUDL with encryption key		
			Globals.UDLPASSWORD = editText1.getText().toString();
			Globals.PROTECTEDUDL = editText2.getText().toString();
			// The saved key is both halves joined, e.g. 16 + 16 digits gives 32, and a blank
			// second half leaves only the first.
			Globals.AESKEY = editText3.getText().toString() + editText4.getText().toString();
		}
		else if (Globals.SelectedScreen == 53) { //User code		
			Globals.USERCODE = editText1.getText().toString();
			Globals.USERID = editText2.getText().toString();
		}	
		else if (Globals.SelectedScreen == 40) { //cloud
			Globals.CLOUDUSER = editText1.getText().toString();
			Globals.CLOUDPASSWORD = editText2.getText().toString();
			Globals.CLOUDEMAIL = editText3.getText().toString();
			Globals.CLOUDACCOUNT = editText4.getText().toString();
		}
		else if (Globals.SelectedScreen == 41) { //emails

			try {
				// Each slot is stored by index, so all four entries are rewritten, including
				// blanks.
				Globals.CLOUDEMAILARRAY.put(0, editText1.getText());	
				Globals.CLOUDEMAILARRAY.put(1, editText2.getText());
				Globals.CLOUDEMAILARRAY.put(2, editText3.getText());
				Globals.CLOUDEMAILARRAY.put(3, editText4.getText());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if (Globals.SelectedScreen == 55) { //URLs

			try {
				Globals.OPENURLARRAY.put(0, editText1.getText());	
				Globals.OPENURLARRAY.put(1, editText2.getText());
				Globals.OPENURLARRAY.put(2, editText3.getText());
				Globals.OPENURLARRAY.put(3, editText4.getText());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if (Globals.SelectedScreen == 71) { 
			try {
				Globals.PCOUTPUTTEXTARRAY.put(Globals.SelectedOutput, editText1.getText());	
				Globals.PCOUTPUTSTATEARRAY.put(Globals.SelectedOutput, editText2.getText());
			} catch (Exception e) {
			}
		}
		else if (Globals.SelectedScreen == 72) { 
			try {
				Globals.X10OUTPUTTEXTARRAY.put(Globals.SelectedOutput, editText1.getText());	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if (Globals.SelectedScreen == 73) { 
			try {
				// NewText must be set before sendZoneTextToPanel, which builds its packet from it.
				NewText = String.valueOf(editText1.getText());
				Globals.ZONETEXTARRAY.put(Globals.SelectedZone, NewText);
				sendZoneTextToPanel();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if (Globals.SelectedScreen == 81) { 
			try {
				// As for zones, NewText is set first because sendAreaTextToPanel reads it.
				NewText = String.valueOf(editText1.getText());
				Globals.AREATEXTARRAY.put(Globals.SelectedArea, NewText);	
				sendAreaTextToPanel();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
		
		Globals.siteDict.writeSite(Globals.SITE);
		Globals.siteDict.updateSite(Globals.SITE);
		
	}

	/**
	 * Builds and writes a zone-text command for the current zone, but only for Elite panels with
	 * version 300 or above, or Premier Int panels with version 1610 or above; other panels get
	 * nothing. Low starts as the one-based zone number, e.g. zone index 4 gives 5. Casting to byte
	 * keeps only the low 8 bits, so on other panel types zone numbers above 255 wrap.
	 */
	public void sendZoneTextToPanel() { 

		String ZoneText;
		StringBuilder Buf;
		long Low = Globals.SelectedZone + 1;;
		long High = 0;
		long Number = 1;

		// Elite packet: a five-byte header of 'X', '6', Low, High and Number, then the text padded
		// with NUL to 32 characters.
		if((Globals.ConnectedPanelRange == Globals.prElite) && (Globals.PANELVERSION >= 300)) {
			try {
				try {
					if (Globals.ConnectedPanelType == Globals.ptE640) {
						// The E640 splits large zone indexes between Low and High: index 300 gives
						// Low 0 and High 45, and index 600 gives Low 255 and High 90.
						if (Globals.SelectedZone > 510) {
							Low = 255;
							High = (Globals.SelectedZone - 510);
						}
						else if (Globals.SelectedZone > 255) {
							Low = 0;
							High = (Globals.SelectedZone - 255);
						}
					}

					text = new byte[]{'X', '6', (byte)Low, (byte)High, (byte)Number};
					Buf = new StringBuilder();
					Buf.setLength(0);

					for (int i = 0; i < NewText.length(); i++) {
						Buf.append(NewText.charAt(i));
					}

					//pad the text to 32 characters
					if (Buf.length() < 32) {
						for (int i = Buf.length(); i < 32; i++) {
							Buf.append('\0');
						}
					}
					ZoneText = Buf.toString();

					//Merge arrays
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					outputStream.write( text );
					// getBytes uses the default charset, so a non-ASCII character can take more
					// than one byte and make the packet longer than the padded character count.
					outputStream.write( ZoneText.getBytes() );
					text = outputStream.toByteArray( );

					connections.writeKeyCommand(text, 0);				
				} catch (Exception e) {
					Log.i("Zone Text Exception: ", e.toString());			
				}
			}
			finally {
			}
			
		} //prElite
		else if(Globals.ConnectedPanelRange == Globals.prPremierInt && Globals.PANELVERSION >= 1610) {
			try {

				if (Globals.ConnectedPanelType == Globals.ptE640) {
					if (Globals.SelectedZone > 510) {
						Low = 255;
						High = (Globals.SelectedZone +1);
					}
					else if (Globals.SelectedZone > 255) {
						Low = 0;
						High = (Globals.SelectedZone + 1);
					}
				}

				// Premier Int packet: a four-byte header of 'X', '6', Low and Number, with no High
				// byte, then text padded to 16 characters.
				text = new byte[]{'X', '6', (byte)Low, (byte)Number};
				Buf = new StringBuilder();
				Buf.setLength(0);

				for (int i = 0; i < NewText.length(); i++) { 
					Buf.append(NewText.charAt(i)); 
				}

				//pad the text to 16 characters
				if (NewText.length() < 16) {
					for (int i = NewText.length(); i < 16; i++) {
						Buf.append('\0');
					}
				}

				String Text = Buf.toString();

				//Merge arrays
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				outputStream.write( text );
				outputStream.write(Text.getBytes());
				text = outputStream.toByteArray();

				connections.writeKeyCommand(text, 0);

			} catch (Exception e) {
				Log.i("Zone Text Exception: ", e.toString());
			}
			finally {
			}
		}
	}

	/**
	 * Builds and writes an area-text command, only for Elite panels with version 300 or above;
	 * others get nothing. Low and High are character codes: for areas below 16, Low is '1' and
	 * High is 65 plus the index, and on the E640 each further block of 16 areas raises Low by one.
	 * For example, area index 20 on an E640 gives Low 50 and High (20 − 16) + 65 = 69.
	 */
	public void sendAreaTextToPanel() { 
		long Low = 49; //ASCII value for '1'
		long High = Globals.SelectedArea + 65;
		long Number = 1;

		if((Globals.ConnectedPanelRange == Globals.prElite) && (Globals.PANELVERSION >= 300)) {
			try {
				try {
					if (Globals.ConnectedPanelType == Globals.ptE640) {
						if (Globals.SelectedArea >= 48) {
							Low = 52;
							High = (Globals.SelectedArea - 48) + 65;
						}
						else if (Globals.SelectedArea >= 32) {
							Low = 51;
							High = (Globals.SelectedArea - 32) + 65;
						}
						else if (Globals.SelectedArea >= 16) {
							Low = 50;
							High = (Globals.SelectedArea - 16) + 65;
						}
					}

					// Header 'X', '8', Low, High, Number, followed by the text NUL-padded to 16
					// characters. Longer text is not cut.
					text = new byte[]{'X', '8', (byte)Low, (byte)High, (byte)Number};
						
					StringBuilder Buf = new StringBuilder();
					Buf.setLength(0);

					for (int i = 0; i < NewText.length(); i++) { 
						Buf.append(NewText.charAt(i)); 
					}

					//pad the text to 16 characters
					if (NewText.length() < 16) {
						for (int i = NewText.length(); i < 16; i++) {
							Buf.append('\0');
						}
					}

					String Text = Buf.toString();

					//Merge arrays
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					outputStream.write( text );
					outputStream.write(Text.getBytes());
					text = outputStream.toByteArray();

					connections.writeKeyCommand(text, 0);
				} catch (Exception e) {
					Log.i("Area Text Exception: ", e.toString());			
				}
			}
			finally {
			}
			
		} //prElite
	}

	/**
	 * Back saves through endActivity. ADD saves the current screen before switching between 40 and
	 * 41, so edits are kept before setText overwrites the fields with the other screen's values.
	 */
	public void setButtonClicks() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				endActivity();
			}
		});

		// ADD button handler: switches between the cloud and email screens
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The snapshot is refreshed so a later post uses the latest field text.
				String1 = editText1.getText().toString();
				String2 = editText2.getText().toString();
				String3 = editText3.getText().toString();
				String4 = editText4.getText().toString();
				saveSettings();
				if (Globals.SelectedScreen == 40) {
					Globals.SelectedScreen = Globals.SelectedScreen + 1;
				}
				else if (Globals.SelectedScreen == 41) {
					Globals.SelectedScreen = Globals.SelectedScreen - 1;
				}
				setText();
			}    
		});

		editText2.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				if (Globals.SelectedScreen == 40) {				
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after){
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count){
			}
		}); 	
	}
	//Hex-only text filter for AES textviews
	private void setTextViewFilters() {
		
		// Removes every non-hex character from the incoming text. Returning null accepts the input
		// unchanged; otherwise the filtered text is returned, and styling spans are copied over
		// when the source has them. Pasting "12G4" yields "124".
		InputFilter filterAlphaH = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				StringBuilder sb = new StringBuilder(end - start);
				boolean modified = false;

				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if (isCharAllowed(c))
						sb.append(c);
					else
						modified = true;
				}

				// Nothing to change, return null (keep original)
				if (!modified) {
					return null;
				}
				// otherwise, there were invalid char(s) in the source,
				// take them out and return the result, keeping any spans

				if (source instanceof Spanned) {

					SpannableString sp = new SpannableString(sb);
					// Spans are copied over the filtered length from the source's start offset, so
					// they track the kept characters only roughly when characters were removed.
					TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
					return sp;

				} else {
					return sb;
				}
			}

			private   boolean  isCharAllowed(char c)  {
				return  (('0' <= c && c <= '9')  || ('A' <= c && c <= 'F')  || ('a' <= c && c <= 'f')); 
			}

		};

		// Filters run in array order: hex cleaning first, then LengthFilter caps each field at 16
		// characters.
		editText3.setFilters(new InputFilter[] { filterAlphaH, new InputFilter.LengthFilter(16) });
		editText4.setFilters(new InputFilter[] { filterAlphaH, new InputFilter.LengthFilter(16) });
	}

	/**
	 * Each lifecycle callback calls the superclass first, logs the event, and then tells
	 * AppDelegate.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.w(tag, "onResume() event");
		if( AppDelegate.onAppResume(this)) {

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
	}
	
	/**
	 * Back goes through endActivity, so the hardware key also saves and, on screen 51, validates
	 * the port.
	 */
	@Override
	public void onBackPressed() { 
		endActivity();
	}

	/**
	 * With STAYCONNECTED on, the panel type and user areas are flagged as already fetched. Screen
	 * 51 must pass checkFields before it can close; every other screen saves and closes at once.
	 */
	public void endActivity() {
		if (Globals.STAYCONNECTED == 1) {
			Globals.GotPanelType = true;
			Globals.GotUserAreas = true;
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		if (Globals.SelectedScreen == 51) {
			checkFields();
		}
		else {
			saveSettings();
			finish();
		}
	}

	/**
	 * Validates the host port before saving. Integer.valueOf throws on a blank or non-numeric
	 * entry; that is logged and i stays 0. "8080" passes, while "70000" and "" fail unless the IP
	 * field is empty or PANELGUID is set.
	 */
	public void checkFields() {
		String a;
		String b;

		String s = editText2.getText().toString();
		int i = 0;
		try
		{
			i = Integer.valueOf(s);
		}
		catch(Exception e)
		{
			Log.w("Exception",e.toString());
			e.printStackTrace();
		}

		// The string contains spaces
		if(s.contains(" ") || s.contains(" "))
		{
			a = getString(R.string.SpacesDetected); 
			b = getString(R.string.SpacesHaveBeenDetected); 
			showUIAlert(a,b);
		}
		else {
			// The port must be 1 to 65535; an unparsable port leaves i at 0 and fails too. The
			// test is skipped when no IP address is typed or PANELGUID is set.
			if (((i <= 0) || (i > 65535)) && (editText1.getText().length() > 0) && (Globals.PANELGUID.length() == 0)) {
				a = getString(R.string.InvalidPort);
				b = getString(R.string.ThePortNumberIsInvalid);
				showUIAlert(a,b);
			}
			else {
				saveSettings();
				finish();
			}
		}
	}

	public void showUIAlert2(final String a, final String b){

		//ask before posting the details to the cloud server
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));

		alertDialog.setTitle(a);
		alertDialog.setMessage(b);  
		// OK shows the progress bar and posts; Cancel does nothing. postToURL shows the bar again
		// when online, and leaves it showing if offline.
		alertDialog.setPositiveButton(getResources().getString(R.string.OK),  new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int id) {  
				dialog.cancel();  
				progressBar.setVisibility(View.VISIBLE);
				postToURL();
			}  
		});  

		alertDialog.setNeutralButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int id) {  
				dialog.cancel();  
			}  
		});

		AlertDialog dialog = alertDialog.create();
		dialog.show();

		Button positive_button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		Button neutral_button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		positive_button.setBackgroundColor(Color.GREEN);
		neutral_button.setBackgroundColor(Color.LTGRAY);

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
	/**
	 * A blank account number means a new account will be made, so the user confirms first. The
	 * wording depends on whether a cloud user id is already known. With an account number, the
	 * post goes straight out.
	 */
	public void sendPostData() {

		if (String4.equals("")) {
			if(Globals.CLOUDID.equals("")) {
				String a = getString(R.string.EmailVerificationRequired);
				String b = getString(R.string.AVerificationCodeWill) + "\n\n" + Globals.CLOUDEMAIL + "\n\n" + getString(R.string.PressOKToContinue);			
				showUIAlert2(a,b);
			}else {
				String a = getString(R.string.RegisterNewAccount); 
				String b = getString(R.string.AccountNumberBlank); 
				showUIAlert2(a,b);
			}
		} else {
			postToURL();
		}		
	}

	public void postToURL() {
		haveNetworkConnection();
		if (Globals.haveInternetConnection) {
			progressBar.setVisibility(View.VISIBLE);
			new getCloud().execute("https://" + Globals.TEXECOMCLOUDSERVER + Globals.POST_64441_1);
		}else {
			showToast2();
		}
	}

	/**
	 * Runs the post on a background thread and handles the reply on the UI thread. The result is a
	 * two-item array of status and text: "null" when the server returned no body (nothing is
	 * shown), "JSON" with the body, or "EXCEPT" with the error message.
	 */
	public class getCloud extends AsyncTask<String, Integer, String[]> {

		@Override
		protected String[] doInBackground(String... arg0) {
			return postToCloud(arg0[0]);
		}

		@Override  
		protected void onPostExecute(final String[] string) {
			progressBar.setVisibility(View.INVISIBLE);
			if (!string[0].equals("null")) {
				if (string[0].equals("JSON")) {

					try {
						// Every listed key is required; a missing one throws JSONException, so no
						// lines are shown and CLOUDID is not updated. Each Line_xx value is passed
						// through returnCode, which can also change the account field.
						json = new JSONObject(string[1]);

						Account_ID = json.getString("account_id");
						String Line_01 = json.getString("Line_01");
						Line_01 = returnCode(Line_01);	
						String Line_02 = json.getString("Line_02");
						Line_02 = returnCode(Line_02);	
						String Line_03 = json.getString("Line_03");
						Line_03 = returnCode(Line_03);	
						String Line_04 = json.getString("Line_04");
						Line_04 = returnCode(Line_04);	
						String Line_05 = json.getString("Line_05");
						Line_05 = returnCode(Line_05);	
						String Line_06 = json.getString("Line_06");
						Line_06 = returnCode(Line_06);	
						String Line_07 = json.getString("Line_07");
						Line_07 =returnCode(Line_07);	
						String Line_08 = json.getString("Line_08");
						Line_08 = returnCode(Line_08);	
						String Line_09 = json.getString("Line_09");
						Line_09 = returnCode(Line_09);	
						String Line_10 = json.getString("Line_10");
						Line_10 = returnCode(Line_10);	

						String User_ID = json.getString("user_id");
						User_Verified = json.getString("user_verified");

						textView5.setText(getString(R.string.ServerResponse));
						textView6.setText(Line_01 + "\n" + 
										Line_02 + "\n" +
										Line_03 + "\n" +
										Line_04 + "\n" +
										Line_05 + "\n" +
										Line_06 + "\n" +
										Line_07 + "\n" +
										Line_08 + "\n" +
										Line_09 + "\n" +
										Line_10);
						// An empty user_id never clears a known cloud id.
						if (!User_ID.equals("")) {
							Globals.CLOUDID = User_ID;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}	

					try {
						// A user_verified value of "0" shows the verification alert; any exception
						// here, such as the value never being set, is swallowed.
						if (!(User_Verified.equals("0")) && (User_Verified != null)){
						}
						else {
							String a = getString(R.string.EmailVerificationRequired);
							String b = getString(R.string.AnEmailHasNowBeenSent) + "\n\n" + Globals.CLOUDEMAIL + "\n\n" + getString(R.string.ToCompleteTheRegistration);
							showUIAlert(a,b);
						}
					}
					catch (Exception e2) {

					}
				}
				else if (string[0].equals("EXCEPT")) {
					// The server address is replaced with "Server" before the error is shown.
					string[1] = string[1].replace("https://" + Globals.TEXECOMCLOUDSERVER, "Server");
					showUIAlert(getString(R.string.ServerError),string[1]);
				}
			}
		}

		private String[] postToCloud(String address) {

			String[] response;

			response = postData(address);

			return response;
		}
	}

	/**
	 * Builds an HTTP client that trusts only the certificate in assets/certificates/ named by
	 * Globals.CERTIFICATE_NAME, because the trust store holds just that one entry. HTTPS uses port
	 * Globals.POST_443 with strict host-name checking and the connection and socket timeouts from
	 * Globals. Any failure is printed and null is returned.
	 */
	public HttpClient _getNewHttpClient() {

		DefaultHttpClient ret2 = null;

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

			// Create a KeyStore containing our trusted CAs
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore trustStore = KeyStore.getInstance(keyStoreType);
			// Loading with null creates an empty store, so the asset certificate becomes its only
			// trusted entry.
			trustStore.load(null, null);
			trustStore.setCertificateEntry("ca", ca);

			// Create a TrustManager that trusts the CAs in our KeyStore
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
			tmf.init(trustStore);

			SSLContext ctx = SSLContext.getInstance("TLSv1.2", "AndroidOpenSSL");
			ctx.init(null, tmf.getTrustManagers(), null);

			HostnameVerifier hostnameVerifier = org.apache.http.conn.ssl.SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;

			DefaultHttpClient client = new DefaultHttpClient();

			HttpParams httpParameters = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, Globals.CO_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, Globals.SO_TIMEOUT);

			SchemeRegistry registry = new SchemeRegistry();
			SSLSocketFactory socketFactory = new SSLSocketFactory(trustStore);
			socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);

			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", socketFactory, Globals.POST_443));

			ClientConnectionManager mgr = new ThreadSafeClientConnManager(client.getParams(), registry);

			ret2 = new DefaultHttpClient(mgr, client.getParams());

			// This changes the default host-name verifier for every later HttpsURLConnection in
			// the process, not just this client.
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

		} catch (Exception e) {
			System.out.println("e=" + e);

			e.printStackTrace();
		} 

		return ret2;
	}

	/**
	 * Sends the registration form to the given URL and returns {status, text} for getCloud. It
	 * runs on the AsyncTask thread, and the StrictMode change applies only to the thread that
	 * calls it. Form fields come from String1 to String4, PushToken and several Globals values; an
	 * entity is returned as "JSON", and any exception as "EXCEPT".
	 */
	public String[] postData(String POST_64441_1) {

		// allow network access on the calling thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		
		nameValuePairs.add(new BasicNameValuePair("device", "Android"));	
		nameValuePairs.add(new BasicNameValuePair("app", String.valueOf(Globals.PushVersion)));
		nameValuePairs.add(new BasicNameValuePair("passkey", Globals.Passkey));
		nameValuePairs.add(new BasicNameValuePair("token", PushToken)); //pushID
		nameValuePairs.add(new BasicNameValuePair("username", String1));
		nameValuePairs.add(new BasicNameValuePair("userpassword", String2));
		nameValuePairs.add(new BasicNameValuePair("useremail", String3));
		nameValuePairs.add(new BasicNameValuePair("accountid", String4));

		nameValuePairs.add(new BasicNameValuePair("userid", Globals.CLOUDID));	
		nameValuePairs.add(new BasicNameValuePair("sitename", Globals.SITENAME));
		nameValuePairs.add(new BasicNameValuePair("sitesummary", Globals.SITESUMMARY));

		nameValuePairs.add(new BasicNameValuePair("securityid", "YOUR_SECURITY_ID"));
		nameValuePairs.add(new BasicNameValuePair("securitycode", "YOUR_SECURITY_CODE"));

		// PUSHENABLED is set true just before the test, so pushenabled is always sent as 1.
		Globals.PUSHENABLED = true;
		if (Globals.PUSHENABLED){
			Globals.PUSHENABLED2 = 1;
		}
		else {
			Globals.PUSHENABLED2 = 0;
		}
		nameValuePairs.add(new BasicNameValuePair("pushenabled", String.valueOf(Globals.PUSHENABLED2)));//1 = on

		Globals.EMAILENABLED = true;
		try {
			// emailenabled becomes 0 only when all four email slots are empty strings. A missing
			// slot throws JSONException, which skips the remaining email fields and leaves
			// emailenabled at 1.
			if (Globals.CLOUDEMAILARRAY.getString(0).isEmpty() && Globals.CLOUDEMAILARRAY.getString(1).isEmpty() && Globals.CLOUDEMAILARRAY.getString(2).isEmpty() && Globals.CLOUDEMAILARRAY.getString(3).isEmpty())
			{
				Globals.EMAILENABLED = false;
			}
			nameValuePairs.add(new BasicNameValuePair("email1", Globals.CLOUDEMAILARRAY.getString(0)));
			nameValuePairs.add(new BasicNameValuePair("email2", Globals.CLOUDEMAILARRAY.getString(1)));
			nameValuePairs.add(new BasicNameValuePair("email3", Globals.CLOUDEMAILARRAY.getString(2)));
			nameValuePairs.add(new BasicNameValuePair("email4", Globals.CLOUDEMAILARRAY.getString(3)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (Globals.EMAILENABLED){
			Globals.EMAILENABLED2 = 1;
		}else {
			Globals.EMAILENABLED2 = 0;
		}
		nameValuePairs.add(new BasicNameValuePair("emailenabled", String.valueOf(Globals.EMAILENABLED2)));//1 = on

		nameValuePairs.add(new BasicNameValuePair("language", String.valueOf(Globals.CurrentLanguage)));
		nameValuePairs.add(new BasicNameValuePair("country", String.valueOf(Globals.CountryCode)));
		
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

		nameValuePairs.add(new BasicNameValuePair("timezone", String.valueOf(Globals.TimeZone)));
		nameValuePairs.add(new BasicNameValuePair("servername", "localhost"));
		nameValuePairs.add(new BasicNameValuePair("databasename", "cloud"));
		nameValuePairs.add(new BasicNameValuePair("databasepassword", "YOUR_DATABASE_PASSWORD"));
		nameValuePairs.add(new BasicNameValuePair("databaseuser", "valdatia"));

		//Device
		BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
		nameValuePairs.add(new BasicNameValuePair("version", "2.0.9.1"));	
		nameValuePairs.add(new BasicNameValuePair("devicetype", String.valueOf(Build.MODEL)));	
		// Without a Bluetooth adapter, the device name is sent as the text "null".
		nameValuePairs.add(new BasicNameValuePair("devicename", String.valueOf(myDevice != null ? myDevice.getName() : null)));	
		nameValuePairs.add(new BasicNameValuePair("os", String.valueOf(Build.VERSION.RELEASE)));

		String JSORERROR = "null";
		String ServerResponse = "";
		HttpClient client = null;

		try {

			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

			HttpPost httpPost = new HttpPost(POST_64441_1);

			httpPost.setHeader("Signature", "Connect");
			httpPost.setHeader("Security_Name", "YOUR_SECURITY_NAME");
			httpPost.setHeader("Security_Key", "YOUR_SECURITY_KEY");
			httpPost.setHeader("Port", Globals.POST_64441_2);

			httpPost.setEntity(ent);
			client = _getNewHttpClient();
			HttpResponse responses = client.execute(httpPost);

			HttpEntity resEntity = responses.getEntity();

			if (resEntity != null) {

				JSORERROR ="JSON";
				ServerResponse = EntityUtils.toString(resEntity);
			}

		} catch(Exception e) {
			JSORERROR ="EXCEPT";
			ServerResponse = e.getMessage() != null ? e.getMessage() : e.toString();
		} finally {
			// The connection manager is shut down after every attempt, so each post uses a new
			// client.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		String[] response = new String[]{JSORERROR, ServerResponse}; 
		return response;
	}

	
    // Translate a numeric server code into a readable message
    public String returnCode(String s) {
    	try
		{
			int i = Integer.valueOf(s).intValue();
			switch (i) {
			case 624:  s = getResources().getString(R.string.PasswordMismatch);
			break;
			case 623:  s = getResources().getString(R.string.CheckYourEmail); //Email validation
			break;
			case 622:  s = getResources().getString(R.string.EmailVerificationRequired); //Email validation
			break;
			case 621:  s = getResources().getString(R.string.UserVerified);
			break;
			case 620:  s = getResources().getString(R.string.UserNotVerified);
			break;
			case 619:  s = getResources().getString(R.string.EmailAddressUpdated);
			break;
			case 618:  s = getResources().getString(R.string.EmailAddressAdded);
			break;
			case 617:  s = getResources().getString(R.string.PasswordNotChanged);
			break;
			case 616:  s = getResources().getString(R.string.PasswordUpdated);
			break;
			case 615:  s = getResources().getString(R.string.SitenameAdded);
			break;
			case 614:  s = getResources().getString(R.string.SitenameUpdated);
			break;
			case 613:  s = getResources().getString(R.string.InvalidAccount); 
			editText4.setText("");
			break;
			case 612:  s = getResources().getString(R.string.AccountNotLocated);
			break;
			case 611:  s = getResources().getString(R.string.TokenNotRegistered); //token
			break;
			case 610:  s = getResources().getString(R.string.TokenAlreadyRegistered); //token
			break;
			case 609:  s = getResources().getString(R.string.CheckingForToken); //token
			break;
			case 608:  s = getResources().getString(R.string.AccountLocated);
			break;
			case 607:  s = getResources().getString(R.string.NewUserAdded);
			break;
			case 606:  s = getResources().getString(R.string.PleaseChooseAnotherUserName);
			break;
			case 605:  s = getResources().getString(R.string.UserNameAlreadyUsed); 
			break;
			case 604:  s = getResources().getString(R.string.UserNotRegistered);
			break;
			case 603:  s = getResources().getString(R.string.NewTokenAdded);
			break;
			case 602:  s = getResources().getString(R.string.NewAccountAdded); //new account added
			editText4.setText(Account_ID);
			break;
			case 601:  s = getResources().getString(R.string.AccountNotRegistered);
			break;	
			case 600:  s = getResources().getString(R.string.UserAlreadyRegistered); //User Already Registered
			break;	
			case 999:  s = "";
			break;
			default :  break;
			}
		}
		catch(Exception e)
		{
			Log.w("Exception",e.toString());
			e.printStackTrace();
		}
		return s;
    }

}
