/*
 * Shows the event log as a list of time and event rows taken from two parallel global lists, and
 * opens any tapped row in a dialog. On creation it shows one placeholder row, registers itself as
 * the Connections owner for the log screen and, when STAYCONNECTED is 0, connects if a network is
 * available. Connections reports back through connectionChanged and somethingChanged, which post
 * to handlers so the LED, progress bar and list update on the UI thread. A background thread moves
 * the progress bar with the global received-event count until the expected total is reached or the
 * screen is destroyed.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdatia.Valdatia_app.Controllers.Connections;
import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.Interfaces.PanelInterface;
import com.valdatia.Valdatia_rkp.R;

import java.util.ArrayList;

public class EventLogTableViewActivity extends Activity implements PanelInterface{

	ImageView ivConnect;
	Button btnBack, btnAdd;
	TextView tvTitle;
	ListView listView;
	Connections connections = Connections.getInstance();
    /**
     * Both handlers are created with the activity, so they are bound to the UI thread's looper,
     * and a post from any thread runs its runnable there.
     */
    private Handler runhandlerConnectionChanged = new Handler();
    private Runnable connectionChangedUpdater = new Runnable() {
    	public void run() {
    		checkConnection();
    }};
    private Handler runhandlerSomethingChanged = new Handler();
    private Runnable somethingChangedUpdater = new Runnable() {
    	public void run() {
        	// Nothing is redrawn until the link is both connected and ready; a change reported
        	// before then is dropped, not queued.
        	if (connections.Connected && connections.Ready) {
        		// GotUserAreas, set on the first resume, makes this pass clear both flags and post
        		// itself once more, so the second pass takes the else branch and rebuilds the
        		// list; clearing LogScreenStarted lets the next resume repeat the cycle.
        		if (Globals.GotUserAreas) {
        			Globals.GotUserAreas = false;
        			Globals.LogScreenStarted = false;
        			somethingChanged();
        		} else {
        			setAdapter();
        		}
        	}
    }};

	/**
	 * Evaluated once when the class loads, so later changes to Globals.NUMBEROFLOGEVENTS are not
	 * seen; it is both the count at which the progress thread stops and the divisor that maps
	 * counts onto the bar.
	 */
	protected static final int TIMER_RUNTIME = Integer.valueOf(Globals.NUMBEROFLOGEVENTS);
	/**
	 * Read by the progress thread and written on the UI thread, hence volatile; clearing it ends
	 * the polling loop within one 200 ms sleep.
	 */
	protected volatile boolean mbActive;
	protected ProgressBar mProgressBar;
  
	String tag = "";

    public void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);
        //Set transitions
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        //Set status bar colour
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // FEATURE_CUSTOM_TITLE must be requested before setContentView and set with setFeatureInt
        // after it, or the custom title layout is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.tableview);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlelog);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(Globals.SITENAME);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setVisibility(android.view.View.INVISIBLE);
        ivConnect = (ImageView) findViewById(R.id.ivConnect);
        ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setText("< " + getResources().getString(R.string.Back));
		setButtonClicks();
		// Everything below runs only when AppDelegate.onAppResume returns true; otherwise the
		// screen keeps its bare title and buttons, and no progress thread starts.
		if (AppDelegate.onAppResume(this)) {
    		setRows();
    		// setRows must come first, because the adapter holds whichever list object
    		// Globals.EVENTLOGARRAYTIME refers to when it is built.
    		setAdapter();	
    		mbActive = false;
    		connections.owner = this;
    		setText();
        	connections.Screen = connections.LOG;
    		if (Globals.STAYCONNECTED==0) {
    			if (!connections.Connected) {
    				if (Globals.haveNetworkConnection(this)) {
    					AppDelegate.Connect(this);
    				}
    			}
    		}
			progressBar();
    	}    
    }

	/**
	 * Each call builds a new adapter; EVENTLOGARRAYEVENT is read at the same position as the time
	 * list, so it must be at least as long.
	 */
	public void setAdapter() {	
		listView = (ListView) findViewById(R.id.listView);
		final Activity activity = this;
		listView.setAdapter(new ArrayAdapter<String>(this,R.layout.emptytableview,Globals.EVENTLOGARRAYTIME){	
			public View getView(final int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
				View rowView;
				// A time of exactly "XXX" marks a spacer row that gets the empty layout and no
				// click handler.
				if (Globals.EVENTLOGARRAYTIME.get(position).contentEquals("XXX")) {
					rowView = inflater.inflate(R.layout.emptytableview, parent, false);
				} else {
					// Rows are inflated fresh on every call; convertView is not reused.
					rowView = inflater.inflate(R.layout.timeline, parent, false);
					TextView label = (TextView) rowView.findViewById(R.id.label);
					label.setText(Globals.EVENTLOGARRAYTIME.get(position));
					label.setTextColor(Color.BLACK);
					// CR-LF pairs are stripped from the event text; a lone CR or LF is kept.
					String eventstring = Globals.EVENTLOGARRAYEVENT.get(position).replace("\r\n", "");
					TextView label2 = (TextView) rowView.findViewById(R.id.label2);
					label2.setText(eventstring);
					label2.setTextColor(Color.BLACK);
					// The click handler recovers the row index from this tag.
					rowView.setTag(position);
					rowView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							int item = Integer.valueOf(view.getTag().toString());
							onListItemClick(view, item);
						}
					});
				}
				return rowView;
			}			
		});
		listView.setDividerHeight(0);
		listView.setCacheColorHint(0); //used for scrolling
	}
	
	/**
	 * Replaces both global lists with new ones holding one placeholder row at index 0, so they
	 * start the same length.
	 */
	public void setRows() {
		Globals.EVENTLOGARRAYTIME = new ArrayList<String>();
		Globals.EVENTLOGARRAYEVENT = new ArrayList<String>();
		Globals.EVENTLOGARRAYTIME.add(0, "Receiving Log");
		Globals.EVENTLOGARRAYEVENT.add(0, "Please wait...");
	}
	
	protected void onListItemClick(View v, int position) {
		// Setting EventLogReceived makes the next checkConnection hide the progress bar.
		connections.EventLogReceived = true;
		String time = Globals.EVENTLOGARRAYTIME.get(position);
		String event = Globals.EVENTLOGARRAYEVENT.get(position);
		showUIAlert2(time,event);
	}
	
    private void setText() {
        mProgressBar = (ProgressBar)findViewById(R.id.pbProgressBar);
    }
    
	public void showUIAlert2(String title,String message) {
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.AlertDialogCustom));
    	alertDialog.setTitle(title);
    	alertDialog.setMessage(message);
    	alertDialog.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog,int which) {
    			dialog.dismiss();
    		}
    	});
    	alertDialog.show();
    }

	/**
	 * This screen shows nothing for LCD status updates.
	 */
	@Override
	public void onNewLCDStatus(String newlcdstatus) {
	}
	
	/**
	 * Wrapped in runOnUiThread, so callers may post from any thread.
	 */
	public void postMessage(final String message) {
		runOnUiThread(new Runnable() {
		   public void run() {
		       Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
		       toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		       toast.show();
		   }
		});
	}
	
    @Override
    public void connectionChanged() {
        runhandlerConnectionChanged.post(connectionChangedUpdater);
    }

    @Override
    public void somethingChanged() {
        runhandlerSomethingChanged.post(somethingChangedUpdater);
    }
    
    /**
     * The ifs are not exclusive, so the last true flag wins: Disconnected (orange) over Ready
     * (dark blue) over LoggedIn (blue) over Connected (pink); likewise EventLogReceived hides the
     * bar even when GettingEventLog also holds.
     */
    public void checkConnection() {
    	try {
        if (connections.Connected) ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledpink));
        if (connections.LoggedIn) ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblue));
        if (connections.Ready) ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.leddarkblue));
        if (connections.Disconnected) ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledorange));
        if (connections.GettingEventLog) mProgressBar.setVisibility(View.VISIBLE);
        if (connections.EventLogReceived) mProgressBar.setVisibility(View.INVISIBLE);
    	} catch (Exception e) {
    		Log.w("Exception",e.toString());
			e.printStackTrace();
    	}
    }
    
	/**
	 * Shows progress 0, then every 200 ms copies Globals.LOGEVENTNUMBER into the bar until that
	 * count reaches TIMER_RUNTIME or mbActive is cleared; onContinue runs on this thread when the
	 * loop ends, even after an interrupt.
	 */
	public void progressBar() {
        mbActive = true;
        Thread timerThread = new Thread() {
			public void run() {
			    try {
			        int delayTime = 0;
			        updateProgress(delayTime);
			        while (mbActive && (delayTime < TIMER_RUNTIME)) {
			            sleep(200);
			            // Rechecked after the sleep so no update is made once onDestroy has
			            // cleared the flag.
			            if (mbActive) {
			                delayTime = Globals.LOGEVENTNUMBER;
							updateProgress(delayTime);
			            }
			        }
			    } catch (InterruptedException e) { 
			    } finally {
			        onContinue();
			    }
			}
		};
        timerThread.start();
	}

	public void updateProgress(final int timePassed) {
	    // mProgressBar stays null until setText runs in onCreate.
	    if (mProgressBar != null) {
	        // Multiplying before dividing keeps integer precision: with a max of 100,
	        // TIMER_RUNTIME 500 and 250 events, 100*250/500 gives 50, whereas 250/500 first would
	        // give 0.
	        final int progress = mProgressBar.getMax() * timePassed / TIMER_RUNTIME;
	        mProgressBar.setProgress(progress);
	    }
	}

	public void onContinue() {
	}
    
	public void Disconnect() {
		connections.DisconnectFromPanel();
	}
	
	public void setButtonClicks() {
		btnBack.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				endActivity();
			}
		});			
	}	
	
	//START OF ACTIVITY LIFECYCLE
	
	@Override
	public void onResume() {
		super.onResume();
		Log.w(tag, "onResume() event");
		if (AppDelegate.onAppResume(this)) {
			connections.owner = this;
			connections.Screen = connections.LOG;
			// Either branch posts the same update; only the first resume after LogScreenStarted is
			// cleared also sets GotUserAreas for the two-pass path.
			if (!Globals.LogScreenStarted) {
				Globals.GotUserAreas = true;
				Globals.LogScreenStarted = true;
				somethingChanged();
			} else {
				somethingChanged();
			}
			checkConnection();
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
		// Stops the progress thread's loop at its next wake-up.
		mbActive = false;
		AppDelegate.onAppDestroy(this);
    }
		
	//back button ends the activity
	@Override
	public void onBackPressed() {
	    endActivity();
	}
	
	/**
	 * Marks the log as received, then disconnects only with internet, an open link and
	 * STAYCONNECTED at 0, skipping the toast when DISCONNECTINGWARNING is set; every path finishes
	 * the activity.
	 */
	public void endActivity() {
		connections.EventLogReceived = true;
		if (Globals.haveInternetConnection) {
			if (connections.Connected) {
				if (Globals.STAYCONNECTED == 0) {
					if (!Globals.DISCONNECTINGWARNING) {
				    	Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.Disconnecting) + " " + getString(R.string.Please_wait), Toast.LENGTH_LONG);
				    	toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				    	toast.show();
					}
				    Disconnect();
				}
			}		
			finish();
		} else {
			finish();
		}
	}
	
	@Override 
	public void finish() {
	    super.finish();
	    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
}
