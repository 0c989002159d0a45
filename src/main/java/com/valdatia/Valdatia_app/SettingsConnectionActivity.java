/*
 * Shows two connection options, stay connected and update IP address, as checkboxes loaded from
 * Globals and written back whenever the user leaves by the on-screen Back button or the system
 * back key. onCreate loads preference defaults and stores the shared preferences in
 * Globals.sharedPref before any save can run. initialisePage must run before setText because it
 * finds the views that setText fills. Here only the update-IP flag is committed to preferences;
 * the stay-connected choice goes into Globals.STAYCONNECTED as 1 or 0.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

public class SettingsConnectionActivity extends Activity {

	Button btnBack, btnAdd;
	ImageView ivConnect;

	TextView tvTitle;


	private CheckBox checkBox1;
	private CheckBox checkBox2;
	private TextView textView1;
	private TextView textView2;


	String tag = ""; // used for debugging

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		Window w = getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));



		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// With false as the last argument, the defaults from the preferences XML are applied only
		// if they have not been applied before, so values the user already saved are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		// saveSettings writes through this field, so it must be set before the user can leave the
		// screen.
		Globals.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);



		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.settings_connection);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);


		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.Connection));

		btnAdd = (Button) findViewById(R.id.btnAdd);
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
	 * Each lifecycle callback logs the event and passes this activity to the matching AppDelegate
	 * hook; the boolean from onAppResume is not used.
	 */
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



	public void initialisePage() {
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
	}


	public void setText() {
		textView1.setText(getString(R.string.StayConnected));
		// Any stored value other than 1 leaves the box unchecked.
		if (Globals.STAYCONNECTED == 1) {
			checkBox1.setChecked(true);
		} else {
			checkBox1.setChecked(false);
		}

		textView2.setText(getString(R.string.UpdateIP));
		checkBox2.setChecked(Globals.UPDATEIPADDRESS);

	}


	/**
	 * The checkbox states go into Globals first, so they take effect for the session even if the
	 * commit below throws. commit writes synchronously, and a failure is only logged.
	 */
	public void saveSettings() {
		if (checkBox1.isChecked()) {
			Globals.STAYCONNECTED = 1;
		} else {
			Globals.STAYCONNECTED = 0;
		}

		Globals.UPDATEIPADDRESS = checkBox2.isChecked();


		try {
			Globals.sharedPref.edit().putBoolean("UPDATE_IP_ADDRESS",  Globals.UPDATEIPADDRESS).commit();
		} catch (Exception e) {
			Log.w("Exception", e.toString());
			e.printStackTrace();
		}
	}


	/***** Button handlers *****/

	public void setButtonClicks() {
		// Set all buttons to be active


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
	public void onBackPressed() {
		endActivity();
	}


	/**
	 * Both the Back button and the system back key come here, so settings are saved on either exit
	 * before the activity closes.
	 */
	public void endActivity() {
		saveSettings();
		finish();
	}

	/**
	 * Plays the reverse slide so leaving mirrors the entry animation set in onCreate.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

}
