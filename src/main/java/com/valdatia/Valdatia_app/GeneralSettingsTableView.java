/*
 * Shows a disclaimer screen: a list whose row count comes from stored site names, while each row
 * displays the global disclaimer message. onCreate sets up the window and title bar, applies
 * preference defaults, then fills SiteName from shared preferences and binds the list. The screen
 * selector is set to 40 just before it is tested, so the disclaimer adapter is the one installed.
 * The title back button and the system back key both finish the activity with a reverse slide, and
 * each lifecycle callback is forwarded to AppDelegate.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

import java.util.ArrayList;
import java.util.List;

public class GeneralSettingsTableView extends Activity {
	
	ImageView ivConnect;
	Button btnBack, btnAdd;
	TextView tvTitle;
	/**
	 * Assigned in onCreate before addSettingsToArray, which reads the site name from it.
	 */
	SharedPreferences sharedPref;
	/**
	 * Static, so entries persist across instances; it is cleared before each fill in onCreate.
	 * Each entry becomes one more disclaimer row.
	 */
	public static final List<String> SiteName = new ArrayList<String>();
	public static final List<String> SiteSummary = new ArrayList<String>();
	public ListView listView;
		
	String tag = "";
	
    public void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);  
        //Set transitions
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        //Set status bar colour
        Window window = this.getWindow();
        // Clearing translucency and enabling system-bar drawing lets the gray status-bar colour
        // set next take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The custom title must be requested before setContentView and filled with setFeatureInt
        // after it; requesting it later throws.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.settingstable);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.Disclaimer));
        btnAdd = (Button) findViewById(R.id.btnAdd);
        // The add button and connection LED in the shared title layout are hidden on this screen.
        btnAdd.setVisibility(android.view.View.INVISIBLE);
        ivConnect = (ImageView) findViewById(R.id.ivConnect);
        ivConnect.setVisibility(android.view.View.INVISIBLE);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setText("< " + getResources().getString(R.string.Back));
		setButtonClicks();
    	// With readAgain false, defaults from the preferences XML are applied only once, so values
    	// the user has changed are not overwritten.
    	PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    	sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        listView = (ListView) findViewById(R.id.listView);
        // Must follow the sharedPref and listView assignments above, since addSettingsToArray
        // reads both.
        addSettingsToArray();
    }
    
	private void addSettingsToArray() {
		SiteName.clear();
		// The loop runs once, for i = 0, so it reads key SITE_NAME0 and adds one row, an empty
		// string when that key is absent.
		for (int i=0;i<1;i++) {
			String site = sharedPref.getString(String.format("SITE_NAME%d", i), "");
			SiteName.add(site);
		}	
		// The value is assigned immediately before the test, so the disclaimer branch is taken and
		// the global keeps 40 after this screen closes.
		Globals.SelectedScreen = 40;
		if (Globals.SelectedScreen == 40) { //Disclaimer
			// getView lets the base adapter inflate the row, then overwrites its text with
			// DISCLAIMERMESSAGE, so every row shows the same message whatever SiteName holds;
			// SiteName only sets how many rows appear.
			listView.setAdapter(new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_list_item_1,android.R.id.text1,SiteName) { 
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView text1 = (TextView) view.findViewById(android.R.id.text1);
						text1.setTextColor(Color.BLACK);
						text1.setText(Globals.DISCLAIMERMESSAGE);
				return view;
			}});
			listView.setCacheColorHint(0); //used for scrolling
		} else if (Globals.SelectedScreen == 41) {
			listView.setAdapter(new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_list_item_checked,android.R.id.text1,SiteName) { 
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView text1 = (TextView) view.findViewById(android.R.id.text1);
						text1.setTextColor(Color.BLACK);
				return view;
			}});
			listView.setCacheColorHint(0); //used for scrolling
			setListener();
		} else if (Globals.SelectedScreen == 42) {
			listView.setAdapter(new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_list_item_checked,android.R.id.text1,SiteName) { 
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView text1 = (TextView) view.findViewById(android.R.id.text1);
						text1.setTextColor(Color.BLACK);
				return view;
			}});
			listView.setCacheColorHint(0); //used for scrolling
			setListener();
		} else if (Globals.SelectedScreen == 43) {
			listView.setAdapter(new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_list_item_checked,android.R.id.text1,SiteName) { 
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView text1 = (TextView) view.findViewById(android.R.id.text1);
						text1.setTextColor(Color.BLACK);
				return view;
			}});
			listView.setCacheColorHint(0); //used for scrolling
			setListener();
		} else if (Globals.SelectedScreen == 44) {
			listView.setAdapter(new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_list_item_checked,android.R.id.text1,SiteName) { 
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView text1 = (TextView) view.findViewById(android.R.id.text1);
						text1.setTextColor(Color.BLACK);
				return view;
			}});
			listView.setCacheColorHint(0); //used for scrolling
			setListener();
		} else if (Globals.SelectedScreen == 45) {
			listView.setAdapter(new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_list_item_checked,android.R.id.text1,SiteName) { 
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView text1 = (TextView) view.findViewById(android.R.id.text1);
						text1.setTextColor(Color.BLACK);
				return view;
			}});
			listView.setCacheColorHint(0); //used for scrolling
			setListener();
		} else if (Globals.SelectedScreen == 46) {
			listView.setAdapter(new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_list_item_checked,android.R.id.text1,SiteName) { 
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView text1 = (TextView) view.findViewById(android.R.id.text1);
						text1.setTextColor(Color.BLACK);
				return view;
			}});
			listView.setCacheColorHint(0); //used for scrolling
			setListener();
		}
	}
	
	/**
	 * Only a tap on position 6, the seventh row, opens help; other taps do nothing.
	 */
	public void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
                if (position == 6) {
                    startHelp();
                }
			}
		}); 
	}

    /**
     * Starts the help screen on top; this activity stays in the back stack beneath it.
     */
    public void startHelp() {
        final Intent i = new Intent(this, com.valdatia.Valdatia_app.HelpTableViewActivity.class);
        startActivity(i);
    }
    
	public void setButtonClicks() {
		btnBack.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				endActivity();
			}
		});		
		// The add button is hidden and its click handler does nothing.
		btnAdd.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
			}
		});			
	}	
	
	//START OF ACTIVITY LIFECYCLE
	
	@Override
	public void onResume() {
		super.onResume();
		Log.w(tag, "onResume() event");
		// AppDelegate.onAppResume is called for its effect; its result changes nothing here.
		if (AppDelegate.onAppResume(this)) {

        }
	}

	/**
	 * Each lifecycle callback calls the superclass first, logs with the empty tag, then forwards
	 * to the matching AppDelegate hook.
	 */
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
		
	//back button ends the activity
	@Override
	public void onBackPressed() {
	    endActivity();
	}
	
	/**
	 * Only finishes; unlike the log screen, no connection state is touched.
	 */
	public void endActivity() {
		finish();
	}
	
	@Override 
	public void finish() {
	    super.finish();
	    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
}
