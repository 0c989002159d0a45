/*
 * Diagnostics menu that starts the panel status, zone status, event log or remote control screen.
 * The four methods that take a View have the signature Android uses for onClick handlers declared
 * in a layout. On each resume that AppDelegate allows, the current panel range is saved to shared
 * preferences under a per-site key. The zone status and remote control buttons are then shown or
 * hidden according to the build option, the unlock flag, the user type and the panel range.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdatia.Valdatia_rkp.R;
import com.valdatia.Valdatia_app.Controllers.Globals;

public class DiagnosticsActivity extends Activity {
	Button btnBack;
	Button btnAdd;
	ImageView ivConnect;
	TextView tvTitle;
	String tag = "";
	private Button btnZoneStatus;
	private Button btnRemoteControl;
	SharedPreferences sharedPref;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));

		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.diagnostics);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.Diagnostics));
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setVisibility(View.INVISIBLE);
		ivConnect = (ImageView) findViewById(R.id.ivConnect);
		ivConnect.setVisibility(View.INVISIBLE);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setText("< " + getResources().getString(R.string.Menu));
		

		setButtonClicks();

		setText();

	}

	
	/**
	 * Only looks up the two buttons. hideButtons depends on these fields and runs from onResume,
	 * which always follows onCreate.
	 */
	public void setText()
	{


		btnZoneStatus = (Button) findViewById(R.id.btnZoneStatus);
		btnRemoteControl = (Button) findViewById(R.id.btnRemoteControl);


	}

	
	public void hideButtons()
	{
		// Both buttons are shown for an unlocked eng build, for the Valdatia user type, or for an
		// app build.
		if((Globals.CompileOption ==Globals.eng && Globals.APPUNLOCKED) || Globals.UserType==Globals.Valdatia || Globals.CompileOption==Globals.app)
		{
			btnZoneStatus.setVisibility(View.VISIBLE);
			btnRemoteControl.setVisibility(View.VISIBLE);


		}else {

			// Globals.PANELRANGE must hold a decimal integer string here. For a Premier or None
			// range the zone status button is hidden, and in this branch the remote control button
			// is always hidden.
			if (Integer.valueOf(Globals.PANELRANGE) == Globals.prPremierInt || Integer.valueOf(Globals.PANELRANGE) == Globals.prNone) {
				btnZoneStatus.setVisibility(View.INVISIBLE);
			} else {
				btnZoneStatus.setVisibility(View.VISIBLE);
			}

			btnRemoteControl.setVisibility(View.INVISIBLE);


		}
	}


	
	public void PanelDetails(View v) {
		Intent startIntent = new Intent(DiagnosticsActivity.this, PanelStatusActivity.class);
		startActivity(startIntent);
	}

	public void ZoneStatus(View v) {
		Intent startIntent = new Intent(DiagnosticsActivity.this, ZoneStatusActivity.class);
		startActivity(startIntent);
	}

	public void EventLog(View v) {
		Intent startIntent = new Intent(DiagnosticsActivity.this, EventLogActivity.class);
		startActivity(startIntent);
	}

	public void RemoteControl(View v) {
		Intent startIntent = new Intent(DiagnosticsActivity.this, RemoteControlActivity.class);
		startActivity(startIntent);
	}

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

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.w(tag, "onResume() event");

		if(AppDelegate.onAppResume(DiagnosticsActivity.this))
	      {
			PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
			sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

			// A range of 0 is not stored. For SITE 0 the key is "CONNECTED_PANEL_RANGE1", written
			// synchronously by commit and then read back into Globals.PANELRANGE as a string. Any
			// failure is silently ignored.
			if(Integer.valueOf(Globals.PANELRANGE)!=0) {
				try {
					sharedPref.edit().putInt(String.format("CONNECTED_PANEL_RANGE%d", Globals.SITE + 1), Integer.valueOf(Globals.PANELRANGE)).commit();
					Globals.PANELRANGE = Integer.toString(sharedPref.getInt(String.format("CONNECTED_PANEL_RANGE%d", Globals.SITE + 1), 0));
				}catch(Exception e)
				{};
			}

	    	  hideButtons();

	      }

	}

	@Override
	public void onStart() {
		super.onStart();
		Log.w(tag, "onStart() event");

		AppDelegate.onAppStart(DiagnosticsActivity.this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.w(tag, "onRestart() event");

		AppDelegate.onAppRestart(DiagnosticsActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.w(tag, "onPause() event");

		AppDelegate.onAppPause(DiagnosticsActivity.this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.w(tag, "onStop() event");

		AppDelegate.onAppStop(DiagnosticsActivity.this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w(tag, "onDestroy() event");

		AppDelegate.onAppDestroy(DiagnosticsActivity.this);
	}

	@Override
	public void onBackPressed() {
		endActivity();
	}

	public void endActivity()
    {
		finish();
	}

	
	
	
	/**
	 * Plays the reverse of the entry animation on every exit path.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

}
