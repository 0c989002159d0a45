/*
 * Main menu screen that loads stored preferences into Globals before building its views: general
 * settings, connection settings for the current site, network availability, and the system
 * sound-effects state. It also fills Globals with localized status messages and may open a start
 * screen once when auto-login is pending. On resume, when AppDelegate returns true, it stores the
 * connected panel range, reloads the smartkey areas, may enable system sound effects, inflates the
 * layout again and hides buttons by build option. endActivity puts the sound-effects setting back
 * before finishing. Each public method that takes a View opens its matching activity.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

import java.util.Locale;

public class MenuActivity extends Activity
{
	String tag = "";
	TextView tvTitle;
	ImageView ivConnect;
	SharedPreferences sharedPref;
	/**
	 * Snapshot of the system sound-effects setting taken in onCreate; setSoundEffects and
	 * resumeSoundEffects compare it with Globals.BEEP.
	 */
	public boolean SoundEffectsOn;
    /**
     * Three-letter ISO language code of the default locale, captured in onCreate.
     */
    public String Language;
	/**
	 * These three buttons are looked up in setText after each inflation in onResume, not in
	 * onCreate, and hideButtons needs them set.
	 */
	private Button btnTools;
	private Button btnKeypad;
	private Button btnDiagnostics;

	Button btnAdd;
	Button btnBack;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		Window window = this.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// With readAgain false, defaults from the preferences XML are written only if they have
		// not been applied before, so the reads below see those defaults for missing keys.
		PreferenceManager.setDefaultValues(MenuActivity.this, R.xml.preferences, false);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Order matters: getGeneralSettings sets APPUNLOCKED, which the startup-screen check below
		// reads, and getConnectionSettings sets SITENAME, which becomes the title.
		getGeneralSettings();
		haveNetworkConnection();
		getConnectionSettings();
		getSoundEffects();

		// Has to come before setContentView or the custom title feature cannot be requested.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.menu);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(Globals.SITENAME);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setVisibility(View.INVISIBLE);
		ivConnect = (ImageView) findViewById(R.id.ivConnect);
		ivConnect.setVisibility(View.INVISIBLE);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setText("< "+getResources().getString(R.string.Login));
		setButtonClicks();

        Language = Locale.getDefault().getISO3Language();

        setStrings();

		// A locked eng build may not open startup screen "3", so that choice is reset to "0" in
		// memory and auto-login opens nothing.
		if (Globals.CompileOption == Globals.eng && !Globals.APPUNLOCKED){
			if (Globals.STARTUPSCREEN.equals("3")){
				Globals.STARTUPSCREEN = "0";}
		}
		// Runs once per pending auto-login: "1" opens Smartkey, "2" Keypad and "3" AntiCode, and
		// any other value opens nothing. The flag is cleared so returning to this menu does not
		// launch again.
		if (Globals.StartAutoLogin==1){
			if (Globals.STARTUPSCREEN.equals("1"))
				StartSmartkey();
			else if (Globals.STARTUPSCREEN.equals("2"))
				StartKeypad();
			else if (Globals.STARTUPSCREEN.equals("3"))
				startAnticode();
			Globals.StartAutoLogin=0;
		}
	}

	/**
	 * Needs to run after every setContentView, because inflating again replaces the button
	 * objects.
	 */
	public void setText(){
		btnTools = (Button) findViewById(R.id.btnTools);
		btnDiagnostics = (Button) findViewById(R.id.btnDiagnostics);
		btnKeypad = (Button) findViewById(R.id.btnKeypad);
	}

	/**
	 * Each message is stored in Globals and several are two resources joined by a space, e.g. the
	 * Connecting text followed by the Please wait text.
	 */
	public void setStrings(){
		Globals.EntryStarted=getString(R.string.Entry_Started);
		Globals.ExitStarted=getString(R.string.Exit_Started);
		Globals.Connecting= getString(R.string.Connecting)+" "+getString(R.string.Please_wait);
		Globals.NoInternet= getString(R.string.NoInternet)+" "+getString(R.string.Connection);
		Globals.CannotConnect= getString(R.string.CannotConnect)+" "+getString(R.string.CheckSettings);
		Globals.UDLIncorrect= getString(R.string.UDLPassword)+" "+getString(R.string.DoesNotMatch);
		Globals.Disconnected= getString(R.string.Disconnected)+" "+getString(R.string.Press_Back);
		Globals.Connected = getString(R.string.Connected);
		Globals.NotAvailable=getString(R.string.NotAvailable);
		Globals.ReceivingEventLog= getString(R.string.ReceivingLog);
		Globals.EventLogReceived=getString(R.string.EventLogReceived);
		Globals.CheckingPanelType = getString(R.string.Checking) + " " + getString(R.string.PanelType);
		Globals.CheckingUserAreas = getString(R.string.Checking) + " " + getString(R.string.UserAreas);
		Globals.LoggingInToPanel =  getString(R.string.LoggingIn) + " " + getString(R.string.ToPanel);
		Globals.DisarmingSegment= getString(R.string.Disarm);
		Globals.ArmingSegment = getString(R.string.Arm);
		Globals.PartArmingSegment = getString(R.string.PartArm);
		Globals.ResettingSegment = getString (R.string.Reset);
	}

	/**
	 * smk hides Keypad, Diagnostics and Tools; rkp hides Diagnostics and Tools. Otherwise Tools
	 * shows only for an unlocked eng build, the app build or a Valdatia user. Buttons not touched
	 * keep their layout visibility, which is reset on each inflation in onResume.
	 */
	private void hideButtons() {
		if (Globals.CompileOption == Globals.smk) {
			btnKeypad.setVisibility(View.INVISIBLE);
			btnDiagnostics.setVisibility(View.INVISIBLE);
			btnTools.setVisibility(View.INVISIBLE);
		} else if (Globals.CompileOption == Globals.rkp) {
			btnDiagnostics.setVisibility(View.INVISIBLE);
			btnTools.setVisibility(View.INVISIBLE);
		} else if ((Globals.CompileOption == Globals.eng && Globals.APPUNLOCKED)|| Globals.CompileOption == Globals.app || Globals.UserType == Globals.Valdatia) {
			btnTools.setVisibility(View.VISIBLE);
		} else {
			btnTools.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Counts only networks whose type name is WIFI or MOBILE, compared ignoring case, and stores
	 * the result in Globals.haveInternetConnection. It runs in onCreate only, so it reflects the
	 * state at creation.
	 */
	public void haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		if (haveConnectedMobile == true || haveConnectedWifi == true) {
			Globals.haveInternetConnection = true;
		} else {Globals.haveInternetConnection = false;}
	}
	/**
	 * Keys carry the suffix Globals.SITE+1, e.g. SITE 0 reads "SITE_NAME1". Missing strings become
	 * "" and a missing panel range becomes "0". An exception stops the remaining reads but keeps
	 * the values already assigned.
	 */
	public  void getConnectionSettings() {
		try {
			Globals.SITENAME = sharedPref.getString(String.format("SITE_NAME%d", Globals.SITE + 1), "");
			Globals.SITESUMMARY = sharedPref.getString(String.format("SITE_SUMMARY%d", Globals.SITE + 1), "");
			Globals.HOSTIP = sharedPref.getString(String.format("IP_ADDRESS%d", Globals.SITE + 1), "");
			Globals.HOSTPORT = sharedPref.getString(String.format("HOST_PORT%d", Globals.SITE + 1), "");
			Globals.UDLPASSWORD = sharedPref.getString(String.format("UDL_PASSWORD%d", Globals.SITE + 1), "");
			Globals.PROTECTEDUDL = sharedPref.getString(String.format("PROTECTED_UDL%d", Globals.SITE + 1), "");
			Globals.USERCODE = sharedPref.getString(String.format("USER_CODE%d", Globals.SITE + 1), "");
			Globals.USERID = sharedPref.getString(String.format("USER_ID%d", Globals.SITE + 1), "");
			Globals.PANELRANGE = Integer.toString(sharedPref.getInt(String.format("CONNECTED_PANEL_RANGE%d", Globals.SITE + 1), 0));
		}catch(Exception e){

		}
	}
	/**
	 * Sixteen area flags, A to P, map to SMARTKEYAREA0 to 15 for the current site; each defaults
	 * to false.
	 */
	public void getSmartkeyAreas(){
		try {
		Globals.SMARTKEYAREA0= sharedPref.getBoolean(String.format("AREA_A%d", Globals.SITE + 1),false);
			Globals.SMARTKEYAREA1= sharedPref.getBoolean(String.format("AREA_B%d", Globals.SITE + 1),false);
			Globals.SMARTKEYAREA2= sharedPref.getBoolean(String.format("AREA_C%d", Globals.SITE + 1),false);
			Globals.SMARTKEYAREA3= sharedPref.getBoolean(String.format("AREA_D%d", Globals.SITE + 1),false);
			Globals.SMARTKEYAREA4= sharedPref.getBoolean(String.format("AREA_E%d", Globals.SITE + 1),false);
			Globals.SMARTKEYAREA5= sharedPref.getBoolean(String.format("AREA_F%d", Globals.SITE + 1),false);
			Globals.SMARTKEYAREA6= sharedPref.getBoolean(String.format("AREA_G%d", Globals.SITE + 1),false);
			Globals.SMARTKEYAREA7= sharedPref.getBoolean(String.format("AREA_H%d", Globals.SITE + 1),false);
			Globals.SMARTKEYAREA8= sharedPref.getBoolean(String.format("AREA_I%d", Globals.SITE + 1),false);
			Globals.SMARTKEYAREA9= sharedPref.getBoolean(String.format("AREA_J%d", Globals.SITE + 1),false);
			Globals.SMARTKEYAREA10= sharedPref.getBoolean(String.format("AREA_K%d", Globals.SITE + 1),false);
			Globals.SMARTKEYAREA11= sharedPref.getBoolean(String.format("AREA_L%d", Globals.SITE + 1),false);
			Globals.SMARTKEYAREA12= sharedPref.getBoolean(String.format("AREA_M%d", Globals.SITE + 1),false);
			Globals.SMARTKEYAREA13= sharedPref.getBoolean(String.format("AREA_N%d", Globals.SITE + 1),false);
			Globals.SMARTKEYAREA14= sharedPref.getBoolean(String.format("AREA_O%d", Globals.SITE + 1),false);
			Globals.SMARTKEYAREA15= sharedPref.getBoolean(String.format("AREA_P%d", Globals.SITE + 1),false);
		}catch(Exception e){

		}
	}
	/**
	 * VIBRATE_VALUE is parsed as an integer. If that throws, the catch skips the APP_UNLOCKED read
	 * and Globals.APPUNLOCKED keeps its earlier value.
	 */
	private void getGeneralSettings() {
		try {

			Globals.BEEP = sharedPref.getBoolean("BEEP", false);
			Globals.VIBRATE = sharedPref.getBoolean("VIBRATE", false);
			Globals.VIBRATEVALUE = Integer.valueOf(sharedPref.getString("VIBRATE_VALUE", ""));
			Globals.APPUNLOCKED = sharedPref.getBoolean("APP_UNLOCKED", false);

		}catch(Exception e){}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.w(tag, "onResume() event");
		boolean Unlocked = AppDelegate.onAppResume(this);
		if(Unlocked) {
			// Only a non-zero range is stored, so a zero in memory never overwrites a range saved
			// earlier for this site; the value is then read back from the stored entry.
			if (Integer.valueOf(Globals.PANELRANGE) != 0) {
				try {
					sharedPref.edit().putInt(String.format("CONNECTED_PANEL_RANGE%d", Globals.SITE + 1), Integer.valueOf(Globals.PANELRANGE)).commit();
					Globals.PANELRANGE = Integer.toString(sharedPref.getInt(String.format("CONNECTED_PANEL_RANGE%d", Globals.SITE + 1), 0));
				} catch (Exception e) {
				}
			}
			getSmartkeyAreas();
			setSoundEffects();
			// The layout is inflated again on each unlocked resume, so setText and hideButtons
			// must follow to bind and adjust the new views.
			setContentView(R.layout.menu);
			setText();
			hideButtons();
			// When another screen has set LAYOUTCHANGED, the menu closes through endActivity,
			// which also restores sound effects.
			if (Globals.LAYOUTCHANGED)
				endActivity();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		Log.w(tag, "onStart() event");
		AppDelegate.onAppStart(this);
	}

	@Override
	public void onRestart()
	{
		super.onRestart();

		Log.w(tag, "onRestart() event");
		AppDelegate.onAppRestart(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		Log.w(tag, "onPause() event");
		AppDelegate.onAppPause(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		Log.w(tag, "onStop() event");
		AppDelegate.onAppStop(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		Log.w(tag, "onDestroy() event");
		AppDelegate.onAppDestroy(this);
	}

	/**
	 * Turns system sound effects on only when beeps are wanted and the setting was off at
	 * creation; resumeSoundEffects undoes this on exit.
	 */
	public void setSoundEffects() {
		if (Globals.BEEP  && !SoundEffectsOn) {
			Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
		}
	}

	public void getSoundEffects() {
		// An absent setting reads as 0 and counts as off.
		int Test = Settings.System.getInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
		if (Test == 1) {
			SoundEffectsOn = true;
		} else {
			SoundEffectsOn = false;
		}
	}
	public void Keypad(View view) {

		StartKeypad();
	}

	public void StartKeypad()
	{

		Intent intent = new Intent (this, KeypadActivity.class);
		startActivity(intent);
	}

	public void SmartKey(View view) {

		StartSmartkey();
	}

	public void StartSmartkey()
	{

		Intent intent = new Intent (this, SmartkeyActivity.class);
		startActivity(intent);
	}

	public void Diagnostics(View view) {

		StartDiagnostics();
	}

	public void StartDiagnostics()
	{

		Intent intent = new Intent (this, DiagnosticsActivity.class);
		startActivity(intent);
	}

	public void Tools(View view) {

		StartTools();
	}

	public void StartTools()
	{

		Intent intent = new Intent (this, ToolsActivity.class);
		startActivity(intent);
	}

	public void startAnticode() {

		Intent intent = new Intent (this, AntiCodeActivity.class);
		startActivity(intent);
	}

	public void Settings(View view) {

		StartSettings();
	}

	public void StartSettings()
	{

		Intent intent = new Intent (this, SettingsActivity.class);
		startActivity(intent);
	}

	public void setButtonClicks()
	{
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				endActivity();
			}
		});
		btnAdd.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
			}
		});
	}

	@Override
	public void onBackPressed() {

			endActivity();
	}

	/**
	 * Both the Back button and the system back key end here, so sound effects are restored before
	 * every finish through this path.
	 */
	public void endActivity() {
		resumeSoundEffects();
		finish();
	}

	/**
	 * Writes the creation-time state back when it differs from BEEP. For example, off at creation
	 * with BEEP on: onResume wrote 1 and this writes 0 again. When the snapshot and BEEP agree,
	 * nothing is written.
	 */
	public void resumeSoundEffects() {
		if (SoundEffectsOn && !Globals.BEEP) {
			Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
		} else if (!SoundEffectsOn && Globals.BEEP) {
			Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

}
