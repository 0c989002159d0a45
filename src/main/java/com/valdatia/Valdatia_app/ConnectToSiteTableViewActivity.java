/*
 * Shows a site's main menu and sends the user to the keypad, arming, outputs, event log, zone,
 * message, camera and panel-text screens. setRows builds a fixed-position list of labels. Labels
 * for features the panel or build cannot use become "XXX" placeholders, so a row's index always
 * selects the same action in onListItemClick. The activity registers itself on the shared
 * Connections singleton in onCreate and onResume. connectionChanged and feedbackChanged then call
 * back into it to refresh the status LED, run the panel-text handshake in checkConnection, or
 * rebuild the list. Leaving through endActivity saves the site and may disconnect before
 * finishing.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdatia.Valdatia_app.Controllers.Connections;
import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.Controllers.SiteDictionary;
import com.valdatia.Valdatia_app.Interfaces.ConnectionInterface;
import com.valdatia.Valdatia_app.Interfaces.FeedbackInterface;
import com.valdatia.Valdatia_app.Interfaces.PanelInterface;
import com.valdatia.Valdatia_rkp.R;

import java.util.ArrayList;

public class ConnectToSiteTableViewActivity extends Activity implements ConnectionInterface, FeedbackInterface, PanelInterface {

	Button btnBack, btnAdd;
	TextView tvTitle;
	ImageView ivConnect;
	ListView listView;
	/**
	 * Row labels in menu order. The adapter holds this exact instance, so replacing it in setRows
	 * only shows up after setAdapter builds a new adapter.
	 */
	ArrayList<String> list;
	/**
	 * Progress dialog opened by showToast and kept here so checkConnection can cancel it once
	 * panel text arrives.
	 */
	AlertDialog Alert;
	boolean ShowToast;
	/**
	 * The process-wide connection singleton; this field's name hides the class name, so the
	 * initializer has to spell out the full class path.
	 */
	Connections Connections = com.valdatia.Valdatia_app.Controllers.Connections.getInstance();
	String tag = "";
	private Handler runhandlerSomethingChanged = new Handler();
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        // Slide-in animation for opening; finish plays the mirrored pair when leaving.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        
      Window window = this.getWindow();
	  window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	  window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	  window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));  
	  window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	  
  	  // The custom title must be requested before setContentView and filled after it, as the
  	  // framework requires, so these three calls must keep this order.
  	  this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
  	  setContentView(R.layout.tableview);
  	  this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
    	
	  tvTitle = (TextView)findViewById(R.id.tvTitle);
	  tvTitle.setText(Globals.SITENAME);
	  
	  btnAdd = (Button)findViewById(R.id.btnAdd);
	  btnAdd.setVisibility(View.INVISIBLE);	  
	  
	  ivConnect = (ImageView)findViewById(R.id.ivConnect);
	  ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));
	  
	  btnBack = (Button)findViewById(R.id.btnBack);
	  btnBack.setText("< " + getResources().getString(R.string.Menu));
	  
	    setButtonClicks();
	    
	    // All setup below runs only when AppDelegate allows the resume; otherwise the list is
	    // never built and listView stays null.
	    if(AppDelegate.onAppResume(ConnectToSiteTableViewActivity.this)){
			    readSiteInfo();
			    setAdapter();
			    
			    // Auto-login opens a start screen once: "1" goes through chooseArming, "2" opens
			    // the keypad, and the flag is then cleared so returning here does not open it
			    // again.
			    if(Globals.StartAutoLogin == 1){
			    	if(Globals.STARTUPSCREEN.equals("1")){
			    		chooseArming();
			    	}else if(Globals.STARTUPSCREEN.equals("2")){
			    		startKeypad();
			    	}
			    	
			    	Globals.StartAutoLogin = 0;
			    }
			    
				// Makes this activity the target of the singleton's owner, feedback and connection
				// callbacks and resets its screen, heartbeat and status request.
				Connections.owner = this;
				Connections.Feedback = (FeedbackInterface)this;
				Connections.connectionInterface = this;
				Connections.Screen = Connections.NONE;
				Connections.Heartbeat = 0L;
				Connections.GetStatus = false;
			    
			    checkConnection();
			    
			    Globals.SelectedScreen = 0;
			    Globals.CheckText = 0L;
			    Globals.GetPanelText = 0L;
			    Globals.GotPanelText = 0L;
			    Globals.RefreshTable = 0L;
			    ShowToast = false;

			    // Starts with the alternate protocol and its login and memory requests switched
			    // off; startActivateZone is the only method here that switches them on.
			    Globals.UseWintexProtocol = 0L;
			    Connections.SendWintexLogin = 0L;
			    Connections.SendWintexMemory = 0L;
			    
			    // When not connected, a stay-connected site opens the link at once; otherwise the
			    // LED shows blank until a feature needs the panel.
			    if(!Connections.Connected){
			    	if(Globals.STAYCONNECTED == 0){
			    		ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));
			    	}else{
			    		Connections.Screen = Connections.NONE;
					    AppDelegate.Connect(ConnectToSiteTableViewActivity.this);
			    	}
			    }	
	  }
	    
	} 
	
    @Override
    public void onResume(){
	    super.onResume();
	    Log.w(tag, "onResume() event"); 
	    
	    // Points the singleton back at this activity each time it returns to the front, whatever
	    // screen set it last, then redraws the LED and the list.
	    if(AppDelegate.onAppResume(ConnectToSiteTableViewActivity.this)){
			Globals.haveNetworkConnection(ConnectToSiteTableViewActivity.this);
			
			Connections.owner = this;
			Connections.Feedback = (FeedbackInterface)this;
			Connections.connectionInterface = this;
			Connections.Screen = Connections.NONE;
			Connections.Heartbeat = 0L;
			Connections.GetStatus = false;
	        
	        checkConnection();
	        
	        Globals.SelectedScreen = 0;
	        
            updateArrays();
	    }
    }
	
	@Override
	public void onStart() {
		super.onStart();
		Log.w(tag, "onStart() event");
		AppDelegate.onAppStart(ConnectToSiteTableViewActivity.this);
	}	
	
	@Override
	public void onRestart() {
		super.onRestart();
		Log.w(tag, "onRestart() event");
		AppDelegate.onAppRestart(ConnectToSiteTableViewActivity.this);
	}
	
    @Override
    public void onPause(){
	    super.onPause();
	    
	    Log.w(tag, "onPause() event");

	    AppDelegate.onAppPause(ConnectToSiteTableViewActivity.this);
    }
	
	@Override
	public void onStop() {
		super.onStop();

		Log.w(tag, "onStop() event"); 
		AppDelegate.onAppStop(ConnectToSiteTableViewActivity.this);
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.w(tag, "onDestroy() event");
		AppDelegate.onAppDestroy(ConnectToSiteTableViewActivity.this);
	}

	/**
	 * Builds a new adapter over a freshly built list; this is how changed panel conditions reach
	 * the screen, whereas updateArrays only redraws the rows already held.
	 */
	public void setAdapter(){
		listView = (ListView) findViewById(R.id.listView);
		
		setRows();

		final Activity activity = this;
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.emptytableview, list) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				
				View rowView;
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				// Placeholder rows get the empty layout and no tag, which makes their click
				// handler return at once.
				if (list.get(position).contentEquals("XXX")) {
					rowView = inflater.inflate(R.layout.emptytableview, parent, false);
				} else {
					rowView = inflater.inflate(R.layout.menutableview, parent, false);
					TextView textView = (TextView) rowView.findViewById(R.id.label);
					ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);
					textView.setText(list.get(position));
					textView.setTextColor(Color.BLACK);
					rowView.setTag(position);
					
					// Icons are chosen by position, not by label, so they rely on setRows keeping
					// every slot filled in order.
					if(position == 0){
						imageView.setImageResource(R.drawable.rkp);							
					}else if(position == 1){
						imageView.setImageResource(R.drawable.smk);							
					}else if(position == 2){
						imageView.setImageResource(R.drawable.icon_outputs);							
					}else if(position == 3){
						imageView.setImageResource(R.drawable.icon_x10);							
					}else if(position == 4){
						imageView.setImageResource(R.drawable.icon_log);						
					}else if(position == 5){
						imageView.setImageResource(R.drawable.eng);						
					}else if(position == 6){
						imageView.setImageResource(R.drawable.icon_info);						
					}else if(position == 7){
						imageView.setImageResource(R.drawable.icon_connections);						
					}else if(position == 8){
						imageView.setImageResource(R.drawable.icon_settings);						
					}else if(position == 9){
						imageView.setImageResource(R.drawable.icon_video);						
					}else if(position == 10){
						imageView.setImageResource(R.drawable.icon_settings);						
					}
				}
				
				rowView.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						// A null tag means a placeholder row, so taps on hidden slots do nothing.
						if (view.getTag() == null) {
							return;
						}
						// The tag holds the row's position as an Integer, set when a real row is
						// inflated.
						final int position = Integer.valueOf(view.getTag().toString());
						onListItemClick(view, position);
					}
				});
				
				return rowView;
			}
		});
		
		listView.setDividerHeight(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
	}
	
	/**
	 * Each section adds exactly one entry, real or "XXX", so positions stay fixed; for example
	 * with basic arming off the list starts Keypad, Smartkey, XXX, so slot 2 stays blank. The
	 * panel-text section adds nothing when the build option matches none of its branches, giving
	 * 10 rows instead of 11.
	 */
	public void setRows(){

		list = new ArrayList<String>();

		list.add(getResources().getString(R.string.Keypad));
	    
        //Arming / Smartkey
        if(Globals.BASICARMING == true){
			list.add(getResources().getString(R.string.Arming));
		    list.add(getResources().getString(R.string.PCOutputs));
        }else{
		    list.add(getResources().getString(R.string.Smartkey));
		    list.add("XXX");
        }
      

	    //X10Outputs
        try {
        	// PANELRANGE is a string; if it cannot be parsed as an integer the catch still adds a
        	// placeholder so the next positions do not shift.
        	if ((Integer.valueOf(Globals.PANELRANGE) == Globals.prElite) || (Integer.valueOf(Globals.PANELRANGE) == Globals.prPremier)) {
    			list.add(getResources().getString(R.string.X10Outputs));
    		} else {
    			list.add("XXX");
    		}
		}catch(Exception e) { 
			Log.i("Exception", e.toString());
			list.add("XXX");
		}
	    
	    
	    //Event Log
	    list.add(getResources().getString(R.string.EventLog));
	    
	    //Zone Status / Panel Status / Send Message
    	if ((Globals.CompileOption == Globals.eng) || (Globals.CompileOption == Globals.app) || (Globals.CompileOption == Globals.App)){
    		list.add(getResources().getString(R.string.ZoneStatus)); 
    		list.add(getResources().getString(R.string.Panel_Status)); 

    		try {
    			if ((Integer.valueOf(Globals.PANELRANGE) == Globals.prElite) && (Globals.PANELVERSION >= 300L)) {
    	    		list.add(getResources().getString(R.string.SendMessage)); 
    			} else {
    				list.add("XXX");
    			}
		    } catch(Exception e) {
		    	list.add("XXX");
		    }
    		
    	} else {
    		// Three placeholders keep the slots for zone status, panel status and send message
    		// when the build option shows none of them.
    		list.add("XXX");
    		list.add("XXX");
    		list.add("XXX");
    	}

	    //Ricochet
	    try {
			if((Integer.valueOf(Globals.PANELRANGE) == Globals.prElite) && (Globals.UserType == Globals.Valdatia)){
				list.add(getResources().getString(R.string.Ricochet)); 
			}else{
				list.add("XXX");
			}
		}catch(Exception e) { 
			Log.i("Exception", e.toString());
			list.add("XXX");
		}
	    
	    //Cameras
    	if(Globals.CAMERASENABLED){
	    	list.add(getResources().getString(R.string.Cameras)); 
	    }else{
			list.add("XXX");
		}

	    //Get Panel Text
        try {
            if (Globals.CompileOption == Globals.rkp && Globals.BASICARMING == true){
                if ((Integer.valueOf(Globals.PANELRANGE) == Globals.prElite) && (Globals.PANELVERSION >= 300L)) {
                    list.add(getResources().getString(R.string.GetPanelText));
                } else {
                    list.add("XXX");
                }
            } else if ((Globals.CompileOption == Globals.eng) || (Globals.CompileOption == Globals.app)) {
                // When MQTTENABLE is "1" the panel-text row is hidden on these builds regardless
                // of panel range or version.
                if(Globals.MQTTENABLE.equals("1")){
                    list.add("XXX");
                }else{
                    // Example: an Elite panel at version 300 or a PremierInt panel at 1610 shows
                    // the row; a PremierInt at 1600 shows it only with basic arming on.
                    if(((Integer.valueOf(Globals.PANELRANGE) == Globals.prElite) && (Globals.PANELVERSION >= 300L)) ||
                            (Integer.valueOf(Globals.PANELRANGE) == Globals.prPremierInt && Globals.PANELVERSION >= 1610L) ) {
                        list.add(getResources().getString(R.string.GetPanelText));
                    } else if ((Integer.valueOf(Globals.PANELRANGE) == Globals.prPremierInt && (Globals.PANELVERSION >= 1600L)) && Globals.BASICARMING == true){
                        list.add(getResources().getString(R.string.GetPanelText));
                    } else {
                        list.add("XXX");
                    }
                }
            }
        }catch(Exception e) {
            Log.i("Exception", e.toString());
            list.add("XXX");
        }
	}

	/**
	 * Redraws current rows without rebuilding them; before setAdapter has run listView is null and
	 * the resulting exception is ignored.
	 */
	public void updateArrays() {		
		try{
			ArrayAdapter adaptor = ((ArrayAdapter)listView.getAdapter());
			adaptor.notifyDataSetChanged();
		}catch(Exception e){}
	}
		
	protected void onListItemClick(View v, int position) {
		v.setPressed(true);
		
		// With a stay-connected link, panel type and user areas are marked as already known and
		// the buffer is emptied; otherwise both are marked as not yet received.
		if(Globals.STAYCONNECTED == 1){
			Globals.BUFFERARRAY = "";
			Globals.GotPanelType = true;
			Globals.GotUserAreas = true;
		}else{
			Globals.GotPanelType = false;
			Globals.GotUserAreas = false;
		}
		
		Connections.GetStatus = true;
		
	    Globals.UseWintexProtocol = 0L;
	    Connections.SendWintexLogin = 0L;
	    Connections.SendWintexMemory = 0L;
		
		// Cases match the slots built by setRows; position 8 has no case, so a tap there only sets
		// the flags above.
		switch (position) {
			case 0: { startKeypad(); break; }
			case 1: { chooseArming(); break; }
			case 2: { startOutputs(); break; }
			case 3: { startX10Outputs(); break; }
			case 4: { startEventLog(); break; }
			case 5: { startZoneStatus(); break; }
			case 6: { StartPanelStatus(); break; }
			case 7: { startSendMessage(); break; }
			case 9: { startCameras(); break; }
			case 10: { startGetText(); break; }
			case 11: { startActivateZone(); break; }
		}
	}
	
	public void startKeypad(){
		Intent intent = new Intent(this, KeypadActivity.class);
		startActivity(intent);
	} 
	
	public void chooseArming(){
		// Arming can start if both user code and user ID are set, or if either area mask string is
		// not "0"; otherwise the alert lists which of code and ID is missing.
		if ((!Globals.USERCODE.equals("") && !Globals.USERID.equals("")) || !Globals.USERAREASLB.equals("0") || !Globals.USERAREASHB.equals("0")) {
			if(Globals.BASICARMING == true){
				startArming();
			}else{
				startSmartkey();
			}
		} else {
			String UITitle = getString(R.string.NoAreaSettings);
			String UIMessage = getString(R.string.TheFollowingProblems);
			String UIMessage1 = getString(R.string.NoUserCode);
			String UIMessage2 = getString(R.string.NoUserID);
			String UIMessage4 = getString(R.string.DoYouWantToCorrectThisNow);
			
			if (Globals.USERCODE.equals(""))
				UIMessage += "\n\n" + UIMessage1;
			
			if (Globals.USERID.equals(""))
				UIMessage += "\n" + UIMessage2;
				
			UIMessage += "\n\n" + UIMessage4;

			showUIAlert(UITitle, UIMessage);	
		}
	} 
	
	public void startSmartkey(){
		Intent intent = new Intent(this, SmartkeyActivity.class);
		startActivity(intent);
	} 
	
	/**
	 * START and ZONESTART are reset before the arming screen opens; startZoneStatus and
	 * startActivateZone reset them the same way.
	 */
	public void startArming(){
		Globals.START = 0;
		Connections.ZONESTART = 999;
		Globals.SelectedScreen = 81;
	    
		Globals.ArmingScreenStarted = true;
		Intent intent = new Intent(this, ArmingTableViewActivity.class);
		startActivity(intent);
	} 

	public void startOutputs(){
		
		Globals.SelectedScreen = 71;
	    
		Globals.OutputScreenStarted = true;
		Intent intent = new Intent(this, OutputsTableViewActivity.class);
		startActivity(intent);
	} 

	/**
	 * Uses the same activity as startOutputs; the value stored in SelectedScreen, 72 here against
	 * 71, tells that activity which outputs to show.
	 */
	public void startX10Outputs(){
		
		Globals.SelectedScreen = 72;
	    
		Globals.OutputScreenStarted = true;
		Intent intent = new Intent(this, OutputsTableViewActivity.class);
		startActivity(intent);
	} 
	
	public void startEventLog(){
		Connections.EventLogReceived = false;
		
		Globals.LogScreenStarted = true;
		Intent intent = new Intent(this, EventLogTableViewActivity.class);
		startActivity(intent);
	} 
	
	public void StartPanelStatus(){
		Globals.StatusScreenStarted = true;
		Intent intent = new Intent(this, PanelStatusTableViewActivity.class);
		startActivity(intent);
	} 
	
	/**
	 * Leaves the three protocol flags at zero before the message screen opens.
	 */
	public void startSendMessage(){
		if(Globals.PANELVERSION >= 300L && Globals.ConnectedPanelRange == Globals.prElite && Globals.AESKEY.length() == 32){
		    Globals.UseWintexProtocol = 0L;
		    Connections.SendWintexLogin = 0L;
		    Connections.SendWintexMemory = 0L;
		}else{
		    Globals.UseWintexProtocol = 0L;
		    Connections.SendWintexLogin = 0L;
		    Connections.SendWintexMemory = 0L;
		}
		
		Intent intent = new Intent(this, SendMessageActivity.class);
		startActivity(intent);
	} 
	
	public void startZoneStatus(){
		// Every zone status is set to the loading value so the zone screen does not show states
		// from an earlier visit.
		for(int i=0; i< Globals.ZONESTATUSARRAY.length; i++){
			Globals.ZONESTATUSARRAY[i] = Globals.Loading;
		}
		Globals.START = 0;
		Connections.ZONESTART = 999;
		
		Globals.ZoneScreenStarted = true;
		Globals.SelectedScreen = 73;

		Intent intent = new Intent(this, ZoneStatusTableViewActivity.class);
		startActivity(intent);
	} 
	
	/**
	 * Sets CheckText so the next checkConnection starts the panel-text request. A site that is not
	 * kept connected first needs internet and a new connection; a stay-connected site must already
	 * be connected. In any other state nothing happens.
	 */
	public void startGetText(){
		if(Globals.STAYCONNECTED == 0 && !Connections.Connected){
			if(Globals.haveInternetConnection){
				AppDelegate.Connect(ConnectToSiteTableViewActivity.this);
				Globals.CheckText = 1L;
			}
		}else if(Globals.STAYCONNECTED == 1 && Connections.Connected){
			Globals.CheckText = 1L;
		}
	} 
	
	public void startActivateZone(){ 
		// Only an Elite panel at version 301 or later with a 32-character key keeps the protocol
		// flags off; for example a version 300 Elite panel switches the alternate protocol and its
		// login on.
		if(Globals.PANELVERSION >= 301L && Globals.ConnectedPanelRange == Globals.prElite && Globals.AESKEY.length() == 32){
		    Globals.UseWintexProtocol = 0L;
		    Connections.SendWintexLogin = 0L;
		    Connections.SendWintexMemory = 0L;
		}else{
		    Globals.UseWintexProtocol = 1L;
		    Connections.SendWintexLogin = 1L;
		    Connections.SendWintexMemory = 0L;
		}
		Globals.START = 0;
		Connections.ZONESTART = 999;
		
		Globals.ZoneScreenStarted = true;
		Globals.SelectedScreen = 73;

		Intent intent = new Intent(this, ZoneActivationTableViewActivity.class);
		startActivity(intent);
	} 
	
	public void startCameras(){
		Globals.SelectedScreen = 34;

		Intent intent = new Intent(this, CamerasActivity.class);
		startActivity(intent);
	} 
	
    /**
     * Runs the toast on the UI thread so it can be called from any thread.
     */
    public void postMessage(final String message){    	
        runOnUiThread(new Runnable() {
        public void run() {
        	Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		    toast.show();
       }
    });   
    }
    
    public void onNewLCDStatus(final String status){    	
        runOnUiThread(new Runnable() {
        public void run() {
			
        }
    });   
    }  
	
	public void somethingChanged(){
        runOnUiThread(new Runnable() {
        public void run() {
        	
       }
    });   
    }
	
	/**
	 * Posts checkConnection to the UI thread because it touches views.
	 */
	public void connectionChanged(){
        runOnUiThread(new Runnable() {
        public void run() {
        	checkConnection();
        }
    });   
    }
	
	/**
	 * The checks run from weakest to strongest state, so the last true one sets the LED: with
	 * Connected and LoggedIn true but Ready false the LED is blue. A site that is not kept
	 * connected and has no link always ends blank.
	 */
	public void checkConnection(){
		try {
            if(Connections.Disconnected){
            	ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledorange));
            }

            if(Connections.Connected){
            	ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledpink));
            }

            if(Connections.LoggedIn){
            	ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblue));
            }

            if(Connections.Ready){
            	ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.leddarkblue));
            }
            
            if(Globals.STAYCONNECTED == 0 && !Connections.Connected){
            	ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));
            }
            
			// RefreshTable is consumed here only once a stay-connected link is ready and the panel
			// type is known.
			if(Globals.STAYCONNECTED == 1 && Connections.Ready && Globals.GotPanelType && Globals.RefreshTable == 1L){
				Globals.RefreshTable = 0L;
				updateArrays();
			}

            // First half of the panel-text handshake: shows the progress dialog, raises
            // GetPanelText and clears GotPanelText, then waits for the result.
            if(Globals.CheckText == 1L){
    			ShowToast = true;
    			showToast("", "");
                Globals.CheckText = 0L;
                Globals.GetPanelText = 1L;
                Globals.GotPanelText = 0L;
                
    	        Connections.CancelTask = 0;
            }
            
            // Second half: once GetPanelText has dropped back to 0 and GotPanelText is 1, the
            // dialog closes, the flags are cleared and the list is redrawn. A link opened only for
            // this request is then dropped.
            if(Globals.GetPanelText == 0L && Globals.GotPanelText == 1L){
            	if(Alert != null){
            		Alert.cancel();
            	}
    			ShowToast = false;
    			
                Globals.CheckText = 0L;
                Globals.GetPanelText = 0L;
                Globals.GotPanelText = 0L;
                Globals.RefreshTable = 1L;
				updateArrays();
				
				if(Globals.STAYCONNECTED == 0){
					Disconnect();
				}
            }
		} catch (Exception e) {
			ShowToast = false;
			Log.i("Exception",e.toString());
			e.printStackTrace();
		}
	}

    /**
     * A ready panel may change which rows apply, so the whole list and adapter are rebuilt rather
     * than just redrawn.
     */
    public void feedbackChanged(final String Status){    	
        runOnUiThread(new Runnable() {
        public void run() {
		   if(Status.equals("PANEL_READY")){
		   // Reload the list now the panel is ready
		     setAdapter();
    		}
        }
        });   
    }
    
    /**
     * A disconnect report currently triggers no action here.
     */
    public void connectionsChanged(final String Status){    	
        runOnUiThread(new Runnable() {
        public void run() {
		   if(Status.equals("DISCONNECTED")){    
    	   	
    			   
    	   }
        }
        });   
    }
	
	public void Disconnect(){
		ShowToast = false;
		Connections.DisconnectFromPanel();
	}
	
	public void setButtonClicks(){
		
		btnBack.setOnClickListener(new OnClickListener() {
        	
        	public void onClick(View v) {
        		endActivity();
        	}
        });
		
		// The add button is hidden in onCreate and its handler does nothing.
		btnAdd.setOnClickListener(new OnClickListener() {
        	
        	public void onClick(View v) {
        		
        	}
        });
	}
	
	public void showUIAlert (String title, String message) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper (ConnectToSiteTableViewActivity.this, R.style.AlertDialogCustom));
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();	
				// Yes stores screen 53 and opens the areas screen so the missing user code or ID
				// can be entered.
				Globals.SelectedScreen = 53;
				startSmartkeyAreas();
			}
		});
		alertDialog.setNeutralButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();				
			}
		});

		AlertDialog dialog = alertDialog.create();
		dialog.show();
	}
	
	public void startSmartkeyAreas(){
		Intent intent = new Intent(this, SmarkeyAreasActivity.class);
		startActivity(intent); 
	} 
	
	/**
	 * Both arguments are ignored; it opens a message dialog and keeps it in Alert for
	 * checkConnection to cancel.
	 */
	public void showToast(String title, String text) {

		String message = getString(R.string.GettingPanelText);
		
		Alert = new AlertDialog.Builder(ConnectToSiteTableViewActivity.this, R.style.AlertDialogCustomColor).setMessage(message).show();		
	}
	
	public void readSiteInfo(){
		Globals.siteDict = new SiteDictionary();
		// With readAgain false, preference defaults are written only if they have never been
		// applied, so values the user has saved are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		Globals.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		Globals.siteDict.getSiteDetails();
		Globals.siteDict.readSite(Globals.SITE);
	}
	
    @Override
    public void onBackPressed() {
		endActivity();
    }
    
    public void endActivity(){
		// Raises CancelTask before leaving; checkConnection clears it when a panel-text request
		// starts.
		Connections.CancelTask = 1;
		ShowToast = false;
		
		// Saves the current site's settings before the connection is closed.
		Globals.siteDict.writeSite(Globals.SITE);
		Globals.siteDict.updateSite(Globals.SITE);
		
    	if(Globals.haveNetworkConnection(ConnectToSiteTableViewActivity.this)){		
    		// Only a stay-connected link is closed here; the disconnect toast is skipped when
    		// DISCONNECTINGWARNING is set.
    		if(Connections.Connected && Globals.STAYCONNECTED == 1){	
    	    	if(!Globals.DISCONNECTINGWARNING){
    	    		Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.Disconnecting) + " " +  getString(R.string.Please_wait), Toast.LENGTH_LONG);
    				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
    			    toast.show();
    	    	}
    			
    			Disconnect();
            }    

    		ConnectToSiteTableViewActivity.this.finish();
    	}else{
    		ConnectToSiteTableViewActivity.this.finish();
    	}
    	
    }
    
    @Override
    public void finish() {
        super.finish();
        // Plays the reverse slide on every finish, whether it comes from the back button or the
        // menu button.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
   	
}
