/*
 * Edits two flags, Globals.CAMERASENABLED and Globals.PTZENABLED, through two checkboxes on the
 * settings_connection layout. onCreate finds the views. Then, when AppDelegate.onAppResume returns
 * true, it loads default preferences into Globals.sharedPref and copies both flags into the
 * checkboxes. The values are written back only on leaving: endActivity, reached from the title
 * back button and from system back, copies the checkboxes into Globals and then has
 * Globals.siteDict write and update the current site.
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

import com.valdatia.Valdatia_rkp.R;
import com.valdatia.Valdatia_app.Controllers.Globals;

public class CamerasEnableActivity extends Activity {
	Button btnBack;
	Button btnAdd;
	ImageView ivConnect;
	TextView tvTitle;
	String tag = "";

	private TextView textView1;
	private TextView textView2;
	private CheckBox checkBox1;
	private CheckBox checkBox2;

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
		setContentView(R.layout.settings_connection);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.Cameras));
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setVisibility(View.INVISIBLE);
		ivConnect = (ImageView) findViewById(R.id.ivConnect);
		ivConnect.setVisibility(View.INVISIBLE);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setText("< " + getResources().getString(R.string.Back));

		setButtonClicks();

		// Must run before setText, which uses the fields this fills.
		initialisePage();

	    if(AppDelegate.onAppResume(CamerasEnableActivity.this))
		{
				// With readAgain false, defaults are applied only if they were never applied
				// before, and existing values are left unchanged.
				PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
				Globals.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
				setText();
		}

	}


	public void initialisePage()
	{
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);

		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		checkBox2 = (CheckBox) findViewById(R.id.checkBox2);

	}

	
	public void setText()
	{
		textView1.setText(getString(R.string.EnableCameras));
		textView2.setText(getString(R.string.EnablePTZ));
		checkBox1.setChecked(Globals.CAMERASENABLED);
		checkBox2.setChecked(Globals.PTZENABLED);
	}
	
	/**
	 * The Globals flags are set before writeSite and updateSite run for Globals.SITE. If setText
	 * never ran, the checkboxes still hold their layout state and that state is what gets stored.
	 */
	public void saveSettings()
	    {
			Globals.CAMERASENABLED=checkBox1.isChecked();
			Globals.PTZENABLED=checkBox2.isChecked();
			Globals.siteDict.writeSite(Globals.SITE);
			Globals.siteDict.updateSite(Globals.SITE);
	    }
	
	
	
	public void setButtonClicks() {

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				endActivity();

			}

		});

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.w(tag, "onResume() event");

		if(AppDelegate.onAppResume(CamerasEnableActivity.this))
	      {

	      }

	}

	@Override
	public void onStart() {
		super.onStart();
		Log.w(tag, "onStart() event");

		AppDelegate.onAppStart(CamerasEnableActivity.this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.w(tag, "onRestart() event");

		AppDelegate.onAppRestart(CamerasEnableActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.w(tag, "onPause() event");

		AppDelegate.onAppPause(CamerasEnableActivity.this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.w(tag, "onStop() event");

		AppDelegate.onAppStop(CamerasEnableActivity.this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w(tag, "onDestroy() event");

		AppDelegate.onAppDestroy(CamerasEnableActivity.this);
	}

	@Override
	public void onBackPressed() {
		endActivity();
	}

	/**
	 * Settings are saved before finish, so both back paths store the checkbox state.
	 */
	public void endActivity() {
		saveSettings();
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

}
