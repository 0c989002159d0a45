/*
 * Shows a screen of on/off feedback options plus one numeric vibration value, loads them from
 * static fields of Globals and writes them back to those fields and to the default shared
 * preferences. onCreate sets up the window and custom title, then calls initialisePage, setText
 * and setButtonClicks in that order, because the later two use the widget fields the first
 * assigns. Edits live only in the widgets until endActivity, reached from both the Back button and
 * the system back key, copies them into Globals and commits each preference key before finishing.
 * Each lifecycle callback logs the event and forwards it to AppDelegate.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

public class SettingsFeedbackActivity extends Activity {

	private CheckBox checkBox1;
	private CheckBox checkBox2;
	private CheckBox checkBox4;
	private CheckBox checkBox5;
	private CheckBox checkBox6;
	private CheckBox checkBox7;
	private CheckBox checkBox8;
	private EditText editText;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private TextView textView6;
	private TextView textView7;
	private TextView textView8;

	Button btnBack;
	Button btnAdd;
	TextView tvTitle;
	ImageView ivConnect;
	String tag = "";

	/**
	 * Creates SettingsFeedback layout
	 * 
	 * @param savedInstanceState
	 *            Bundle object with the activity's previous state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slides this screen in from the right; finish plays the mirrored pair so leaving slides
		// back the other way.
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		Window window = this.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// With readAgain false the XML defaults are applied only if they were never applied
		// before, so values the user already saved are not reset.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		// saveSettings writes through this shared reference, so it must be set before any save can
		// run.
		Globals.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Android requires the custom title feature to be requested before setContentView and its
		// layout to be set after it, so these three calls must keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.settings_feedback);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.Feedback));

		btnAdd = (Button) findViewById(R.id.btnAdd);
		// The title layout is shared with other screens; its add button and connection icon have
		// no role here and are hidden.
		btnAdd.setVisibility(View.INVISIBLE);

		ivConnect = (ImageView) findViewById(R.id.ivConnect);
		ivConnect.setVisibility(View.INVISIBLE);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setText("< " + getResources().getString(R.string.Back));

		initialisePage();
		setText();
		setButtonClicks();

	}

	/**
	 * Initialise objects visible on screen
	 */
	public void initialisePage() {
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		textView6 = (TextView) findViewById(R.id.textView6);
		textView7 = (TextView) findViewById(R.id.textView7);
		textView8 = (TextView) findViewById(R.id.textView8);

		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
		editText = (EditText) findViewById(R.id.editText);
		checkBox4 = (CheckBox) findViewById(R.id.checkBox4);
		checkBox5 = (CheckBox) findViewById(R.id.checkBox5);

		checkBox6 = (CheckBox) findViewById(R.id.checkBox6);
		checkBox7 = (CheckBox) findViewById(R.id.checkBox7);
		checkBox8 = (CheckBox) findViewById(R.id.checkBox8);

	}

	/**
	 * Sets text of all objects on screen
	 */
	public void setText() {

		textView1.setText(getResources().getString(R.string.BeepOnKeypress));
		textView2.setText(getResources().getString(R.string.VibrateOnKeypress));

		textView3.setText(getResources().getString(R.string.Vibrate_Value));
		textView4.setText(getResources().getString(R.string.EntryExitAlarmTones));
		textView5.setText(getResources().getString(R.string.AlarmSpeech));
		textView6.setText(getResources().getString(R.string.ReadNotifications));
		textView7.setText(getResources().getString(R.string.ArmingSpeech));
		textView8.setText(getResources().getString(R.string.KeypadSpeech));

		// Each widget shows the current global value, so opening and leaving the screen without
		// edits writes the same values back.
		checkBox1.setChecked(Globals.BEEP);
		checkBox2.setChecked(Globals.VIBRATE);

		// The integer is shown as text, e.g. 40 becomes "40", and is parsed back in saveSettings.
		editText.setText(String.valueOf(Globals.VIBRATEVALUE));

		checkBox4.setChecked(Globals.ENTRYEXITTONES);
		checkBox5.setChecked(Globals.ALARMSPEECH);

		// Only the value 1 ticks the box; any other stored number, e.g. 2, shows unticked and is
		// saved back as 0.
		if (Globals.READNOTIFICATIONS == 1) {
			checkBox6.setChecked(true);
		} else {
			checkBox6.setChecked(false);
		}

		checkBox7.setChecked(Globals.ARMINGSPEECH);
		// This row is hidden in every build, but the box still holds the loaded value, so saving
		// keeps ARMINGSPEECH unchanged.
		textView7.setVisibility(View.INVISIBLE);
		checkBox7.setVisibility(View.INVISIBLE);

		checkBox8.setChecked(Globals.KEYPADSPEECH);

		// In the smk build the keypad speech row is hidden; as with the hidden row above, its box
		// still round-trips the stored value.
		if (Globals.CompileOption == Globals.smk) {
			textView8.setVisibility(View.INVISIBLE);
			checkBox8.setVisibility(View.INVISIBLE);

		}

	}

	/**
	 * Save options of all objects on screen to global values and shared
	 * preferences
	 */
	public void saveSettings() {
		Globals.BEEP = checkBox1.isChecked();
		Globals.VIBRATE = checkBox2.isChecked();

		try {
			// Any text that parses as an int is taken as is, e.g. "25" becomes 25.
			Globals.VIBRATEVALUE = Integer.valueOf(editText.getText().toString());
		} catch (NumberFormatException e) {
			// keep the previous value when the field is empty or not a number
		}
		Globals.ENTRYEXITTONES = checkBox4.isChecked();
		Globals.ALARMSPEECH = checkBox5.isChecked();

		if (checkBox6.isChecked()) {
			Globals.READNOTIFICATIONS = 1;
		} else {
			Globals.READNOTIFICATIONS = 0;
		}

		Globals.ARMINGSPEECH = checkBox7.isChecked();
		Globals.KEYPADSPEECH = checkBox8.isChecked();

		try {

			// Each key uses its own editor and commit, which writes synchronously; if any write
			// throws, the catch logs it and the keys after it are not written.
			Globals.sharedPref.edit().putBoolean("BEEP", Globals.BEEP).commit();
			Globals.sharedPref.edit().putBoolean("VIBRATE", Globals.VIBRATE).commit();

			// The vibration value is stored as a string, not an int, under this key.
			Globals.sharedPref.edit().putString("VIBRATE_VALUE", String.valueOf(Globals.VIBRATEVALUE)).commit();

			Globals.sharedPref.edit().putBoolean("ENTRY_EXIT_TONES", Globals.ENTRYEXITTONES).commit();
			Globals.sharedPref.edit().putBoolean("ALARM_SPEECH", Globals.ALARMSPEECH).commit();
			Globals.sharedPref.edit().putBoolean("ARMING_SPEECH", Globals.ARMINGSPEECH).commit();
			Globals.sharedPref.edit().putBoolean("KEYPAD_SPEECH", Globals.KEYPADSPEECH).commit();

			Globals.sharedPref.edit().putInt("READNOTIFICATIONS", Globals.READNOTIFICATIONS).commit();

		} catch (Exception e) {
			Log.w("Exception", e.toString());
			e.printStackTrace();

		}

	}

	/**
	 * Binds objects on screen to listeners
	 */
	public void setButtonClicks() {

		// Both this button and onBackPressed go through endActivity, so settings are saved on
		// either way out.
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

	@Override
	public void onResume() {
		super.onResume();
		Log.w(tag, "onResume() event");
		if (AppDelegate.onAppResume(this)) {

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

	@Override
	public void onBackPressed() {
		endActivity();
	}

	/**
	 * Save settings then finish activity
	 */
	public void endActivity() {

		// Keeps the soft keyboard hidden while the screen closes.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		saveSettings();
		finish();

	}

	@Override
	public void finish() {
		// Calling super first and the transition right after it makes the exit animation replace
		// the default one.
		super.finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

}
