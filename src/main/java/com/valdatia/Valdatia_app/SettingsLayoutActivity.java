/*
 * Shows the layout options: a new-layout switch, basic arming and basic keypad switches, a startup
 * screen picker and, in eng and app builds only, a count of log events, all backed by static
 * fields of Globals. onCreate binds the views, fills them from Globals, shows the current startup
 * screen name through setTextView and wires the buttons. The startup dialog changes
 * Globals.STARTUPSCREEN immediately but only updates the label; nothing is written to preferences
 * until endActivity runs saveSettings from the Back button or system back key. saveSettings also
 * computes LAYOUTCHANGED by comparing the old and new layout switch. The lifecycle callbacks log
 * and forward each event to AppDelegate.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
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

public class SettingsLayoutActivity extends Activity {

	private EditText editText;

	private CheckBox checkBox1;
	private CheckBox checkBox2;
	private CheckBox checkBox3;

	private TextView textViewR;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;

	Button btnBack;
	Button btnAdd;
	Button btnStartup;

	TextView tvTitle;
	ImageView ivConnect;
	String tag = "";

	/**
	 * Creates SettingsLayout layout
	 * 
	 * @param savedInstanceState
	 *            Bundle object with the activity's previous state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		Window window = this.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Defaults are applied only once, and the shared reference is needed by saveSettings.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		Globals.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// The custom title must be requested before setContentView and its layout set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.settings_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.Layout));

		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setVisibility(View.INVISIBLE);

		ivConnect = (ImageView) findViewById(R.id.ivConnect);
		ivConnect.setVisibility(View.INVISIBLE);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setText("< " + getResources().getString(R.string.Back));

		btnStartup = (Button) findViewById(R.id.btnStartup);

		initialisePage();
		setText();
		// setTextView runs after initialisePage because it writes to textView5.
		setTextView();
		setButtonClicks();

	}

	/**
	 * Shows the name of the selected startup screen
	 */
	public void setTextView() {
		// The startup screen is kept as a string code and parsed here; a code outside 0 to 5
		// leaves the label as it was.
		int STARTUPSCREEN = Integer.valueOf(Globals.STARTUPSCREEN);
		if (STARTUPSCREEN == 0) {
			textView5.setText(getString(R.string.Menu));
		} else if (STARTUPSCREEN == 1) {
			// Code 1 has two labels and follows the current BASICARMING global, which changes only
			// when settings are saved, not when the box is ticked.
			if (Globals.BASICARMING) {
				textView5.setText(getString(R.string.Arming));
			} else {
				textView5.setText(getString(R.string.Smartkey));
			}
		} else if (STARTUPSCREEN == 2) {
			textView5.setText(getString(R.string.Keypad));
		} else if (STARTUPSCREEN == 3) {
			textView5.setText(getString(R.string.Anticode));
		} else if (STARTUPSCREEN == 4) {
			textView5.setText(getString(R.string.ConnectTo));
		} else if (STARTUPSCREEN == 5) {
			textView5.setText(getString(R.string.Cameras));
		}
	}

	/**
	 * Displays dialog popup for startup screen option
	 */
	public void showStartupAlert() {

		// Every build lists five entries; list positions are not the stored codes, see the click
		// handler.
		String[] items = new String[5];

		items[0] = getString(R.string.Menu);

		if (Globals.BASICARMING) {
			items[1] = getString(R.string.Arming);
		} else {
			items[1] = getString(R.string.Smartkey);
		}

		items[2] = getString(R.string.Keypad);
		items[3] = getString(R.string.ConnectTo);
		items[4] = getString(R.string.Cameras);

		// Only eng and app builds that are unlocked replace the list with six entries, adding the
		// Anticode entry last.
		if (Globals.CompileOption == Globals.eng || Globals.CompileOption == Globals.app) {
			if (Globals.APPUNLOCKED) {
				items = new String[6];

				items[0] = getString(R.string.Menu);

				if (Globals.BASICARMING) {
					items[1] = getString(R.string.Arming);
				} else {
					items[1] = getString(R.string.Smartkey);
				}

				items[2] = getString(R.string.Keypad);
				items[3] = getString(R.string.ConnectTo);
				items[4] = getString(R.string.Cameras);
				items[5] = getString(R.string.Anticode);

			}

		}

		// The wrapper applies the AlertDialogCustom style to the dialog.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));

		alertDialog.setTitle(R.string.StartupScreen).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Positions map to codes as 0→0, 1→1, 2→2, 3→4, 4→5, 5→3, because Anticode is last
				// in the list but has code 3; e.g. tapping Cameras at position 4 stores "5", which
				// setTextView shows as Cameras again.
				if (which == 0) {// Menu
					Globals.STARTUPSCREEN = "0";
				} else if (which == 1) {// Arming
					Globals.STARTUPSCREEN = "1";
				} else if (which == 2) {// Keypad
					Globals.STARTUPSCREEN = "2";
				} else if (which == 3) {// ConnectTo
					Globals.STARTUPSCREEN = "4";
				} else if (which == 4) {// cameras
					Globals.STARTUPSCREEN = "5";
				} else if (which == 5) {// Anticode
					Globals.STARTUPSCREEN = "3";
				}

				// Only the label is refreshed here; the new code is persisted in saveSettings when
				// the screen closes.
				setTextView();

			}
		});

		AlertDialog dialog = alertDialog.create();
		dialog.show();

	}

	/**
	 * Initialise objects visible on screen
	 */
	public void initialisePage() {
		textViewR = (TextView) findViewById(R.id.textViewR);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
		checkBox3 = (CheckBox) findViewById(R.id.checkBox3);
		editText = (EditText) findViewById(R.id.editText);

	}

	/**
	 * Sets text of all objects on screen
	 */
	public void setText() {
		textViewR.setText(getString(R.string.StartupScreen));

		textView1.setText(getString(R.string.NewLayout));
		textView2.setText(getString(R.string.BasicArming));

		textView3.setText(getString(R.string.BasicKeypad));

		// The startup label row and its value are drawn without a background color.
		textViewR.setBackgroundColor(Color.TRANSPARENT);
		textView5.setBackgroundColor(Color.TRANSPARENT);

		checkBox1.setChecked(Globals.NEWLAYOUT);
		checkBox2.setChecked(Globals.BASICARMING);
		checkBox3.setChecked(Globals.BASICKEYPAD);

		// In the smk build the basic keypad row is hidden, but its box still holds the loaded
		// value, so saving keeps it.
		if (Globals.CompileOption == Globals.smk) {
			checkBox3.setVisibility(View.INVISIBLE);
			textView3.setVisibility(View.INVISIBLE);
		}

		if (Globals.CompileOption == Globals.eng || Globals.CompileOption == Globals.app) {
			textView4.setText(getString(R.string.NumberOfLogEvents));
			// The log event count is held as a string and shown as is.
			editText.setText(Globals.NUMBEROFLOGEVENTS);
		} else {
			textView4.setVisibility(View.INVISIBLE);
			editText.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Save options of all objects on screen to global values and shared
	 * preferences
	 */
	public void saveSettings() {

		// LAYOUTCHANGED is false only when the new layout was on and stays on; e.g. off before and
		// unticked now still gives true.
		if (checkBox1.isChecked() && Globals.NEWLAYOUT == true) {
			Globals.LAYOUTCHANGED = false;
		} else {
			Globals.LAYOUTCHANGED = true;
		}

		// This must come after the check above, which reads the old NEWLAYOUT value.
		Globals.NEWLAYOUT = checkBox1.isChecked();
		Globals.BASICARMING = checkBox2.isChecked();
		Globals.BASICKEYPAD = checkBox3.isChecked();
		// Outside eng and app builds the field is hidden and the global is left as loaded.
		if (Globals.CompileOption == Globals.eng || Globals.CompileOption == Globals.app) {
			Globals.NUMBEROFLOGEVENTS = editText.getText().toString();
		}

		try {

			// Each key is committed on its own editor; an exception logs and skips the keys after
			// it. The log events key is written in every build, with the unchanged global where
			// the field is hidden.
			Globals.sharedPref.edit().putString("STARTUP_SCREEN", String.valueOf(Globals.STARTUPSCREEN)).commit();
			Globals.sharedPref.edit().putBoolean("NEW_LAYOUT", Globals.NEWLAYOUT).commit();
			Globals.sharedPref.edit().putBoolean("BASIC_ARMING", Globals.BASICARMING).commit();
			Globals.sharedPref.edit().putBoolean("BASIC_KEYPAD", Globals.BASICKEYPAD).commit();
			Globals.sharedPref.edit().putString("NUMBER_OF_LOG_EVENTS", String.valueOf(Globals.NUMBEROFLOGEVENTS)).commit();

		} catch (Exception e) {
			Log.w("Exception", e.toString());
			e.printStackTrace();

		}

	}

	/**
	 * Binds objects on screen to listeners
	 */
	public void setButtonClicks() {

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				endActivity();

			}
		});

		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});

		// Opens the startup screen picker, which updates the global and the label right away.
		btnStartup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				showStartupAlert();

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

		// StartAutoLogin is reset to 0 each time this screen closes, before settings are saved.
		Globals.StartAutoLogin = 0;
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		saveSettings();
		finish();

	}

	@Override
	public void finish() {
		// Plays the mirror of the entry animation so the screen slides back out to the right.
		super.finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

}
