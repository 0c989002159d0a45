/*
 * Shows the connected panel's type, firmware, system and battery voltages and currents, plus a
 * text line and an LED summarising the connection state. onCreate registers the activity as owner
 * of the Connections instance and marks the current screen as PANEL. It starts a connection when
 * the app is not set to stay connected and no connection is up. PanelInterface callbacks are
 * posted to handlers, so checkConnection and the value updater touch views on the UI thread; they
 * read Connections flags and Globals fields. Leaving the screen disconnects first when online,
 * connected and STAYCONNECTED is 0.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdatia.Valdatia_app.Controllers.Connections;
import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.Interfaces.PanelInterface;
import com.valdatia.Valdatia_rkp.R;

public class PanelStatusActivity extends Activity implements PanelInterface
{
	@SuppressWarnings("deprecation")
	@Override
	
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);	
	       
		Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));
		
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		 // Must precede setContentView, otherwise the window throws an AndroidRuntimeException.
		 requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
	        	
        setContentView(R.layout.paneldetails);
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
    	
    	tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.Panel_Status));
    	    	
		btnAdd = (Button)findViewById(R.id.btnAdd);
    	btnAdd.setVisibility(View.INVISIBLE);
    	
    	ivConnect = (ImageView)findViewById(R.id.ivConnect);
    	// The LED starts blank until checkConnection sees a connection flag.
    	ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));
    	
    	btnBack = (Button)findViewById(R.id.btnBack);
    	
    	// The back label names where the button leads: a generic Back in the new layout,
    	// Diagnostics otherwise.
    	if (Globals.NEWLAYOUT)
    	{
    		btnBack.setText("< " + getResources().getString(R.string.Back));
    	}
    	else
    	{
    		btnBack.setText("< " + getResources().getString(R.string.Diagnostics));
    	}
    	
	    setButtonClicks();
	    
	    connections.owner = this;
		
		// Must run before Connect and checkConnection, which write to tvPanelDetails and would
		// find it null otherwise.
		setText();
		
		connections.Screen = connections.PANEL;		
		
		// Connects only when Globals.STAYCONNECTED is 0 and the connection is not already up;
		// otherwise no new connection is started here.
		if (Globals.STAYCONNECTED == 0 && !connections.Connected)
		{
			Connect();
		}
		
	}
	
	String tag = "";

	@Override
	public void onResume()
	{	
		super.onResume();
		Log.w(tag, "onResume() event");
		if (!AppDelegate.onAppResume(this)) {
        }
		else
		{
			// The status text and LED are refreshed only when AppDelegate.onAppResume returns
			// true.
			checkConnection();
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
	
	TextView tvTitle;
    Button btnAdd;
    Button btnBack;
    ImageView ivConnect;
    
    private TextView tvPanelDetails;
	private TextView tvPanel;
	private TextView tvFirmware;
	private TextView tvVolt1;
	private TextView tvVolt2;
	private TextView tvVolt3;
	private TextView tvVolt4;
    
    /**
     * Obtained from getInstance, so the connection flags read here live on that object rather than
     * in this activity.
     */
    Connections connections = Connections.getInstance();
	
	
	 /**
	  * Both handlers are created while the activity is constructed on the main thread. Posting to
	  * them from the connection callbacks therefore runs the runnables on the UI thread.
	  */
	 private Handler runhandlerConnectionChanged = new Handler();
	 private Runnable connectionChangedUpdater = new Runnable() 
	    {
	    	public void run()
	    	{
	    		checkConnection();
	    	}
	    };
	    
	    private Handler runhandlerSomethingChanged = new Handler();
	   	private Runnable somethingChangedUpdater = new Runnable() {
	    	public void run()
	    	{

	    		tvPanel.setText(Globals.Panel);
	    		tvFirmware.setText(Globals.PanelFirmware);
	    		tvVolt1.setText(Globals.SysVolts);
	    		tvVolt2.setText(Globals.BattVolts);
	    		
	    		// NOT_AVAILABLE in SysAmps stands for both currents: both amp fields get the
	    		// localized text, and BattAmps is not shown.
	    		if (Globals.SysAmps.equals("NOT_AVAILABLE"))
	    		{
	    			tvVolt3.setText(getString(R.string.NotAvailable));
	    			tvVolt4.setText(getString(R.string.NotAvailable));
	    		}
	    		else
	    		{
	    			tvVolt3.setText(Globals.SysAmps);
	    			tvVolt4.setText(Globals.BattAmps);
	    		}
	    		
	    	}
	    };

	  private void setText() 
	  {
		 
		tvPanelDetails = (TextView) findViewById(R.id.tvPanelDetails);
		tvPanel = (TextView) findViewById(R.id.tvPanel);
		
		tvFirmware = (TextView) findViewById(R.id.tvFirmware);
		tvVolt1 = (TextView) findViewById(R.id.tvVolt1);
		tvVolt2 = (TextView) findViewById(R.id.tvVolt2);
		tvVolt3 = (TextView) findViewById(R.id.tvVolt3);
		tvVolt4 = (TextView) findViewById(R.id.tvVolt4);
				
	  }
	  
	  private void Connect()
      {
		// Without internet no connection is attempted, and the status line says so instead.
		if (Globals.haveInternetConnection)
		{
      		tvPanelDetails.setText(Globals.Connecting);
      		AppDelegate.Connect(this);
           
		}
		else
		{
			tvPanelDetails.setText(Globals.NoInternet);
		}
      }
	
	  
	@Override
  	public void postMessage(final String message)
	{
		// runOnUiThread lets callers on any thread post the toast.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
					
				Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();

			}
		});
	}
	
	@Override
	public void onNewLCDStatus(String s)
	{
		
	}
	
	@Override
    public void connectionChanged()
	{
		runhandlerConnectionChanged.post(connectionChangedUpdater);
	}
	
	@Override
	public void somethingChanged()
	{
		runhandlerSomethingChanged.post(somethingChangedUpdater);
	}
	
	/**
	 * Checks run in order and later ones overwrite earlier ones, so the last true flag wins. For
	 * example, with both Ready and Disconnected set, the text reads Disconnected and the LED turns
	 * orange.
	 */
	public void checkConnection()
	{
		if (connections.LoggingIn)
		{
			tvPanelDetails.setText(Globals.LoggingInToPanel);
		}
		
		if (connections.GettingPanelType)
		{
			tvPanelDetails.setText(Globals.CheckingPanelType);
		}
		
		if (connections.ConnectionFailed)
		{
			tvPanelDetails.setText(Globals.CannotConnect);
		}
		
		if (connections.LogInFailed)
		{
			tvPanelDetails.setText(Globals.UDLIncorrect);
		}
		
		if (connections.Ready)
		{
			tvPanelDetails.setText(Globals.Connected);
		}
		
		if (connections.Disconnected)
		{
			tvPanelDetails.setText(Globals.Disconnected);
		}
		
		// LED precedence rises from pink (connected) through blue (logged in) and dark blue
		// (ready) to orange (disconnected). With no flag set, the LED keeps its previous image.
		if (connections.Connected)
		{
			ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledpink));
		}
		
		if (connections.LoggedIn)
		{
			ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblue));
		}
		
		if (connections.Ready)
		{
			ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.leddarkblue));
		}
		
		if (connections.Disconnected)
		{
			ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledorange));
		}
		


	}
	
	public void Disconnect()
	{
			
		connections.DisconnectFromPanel();
			
		
	}

	public void setButtonClicks()
	{
		btnBack.setOnClickListener(new View.OnClickListener() 
	      {
	          	@Override
				public void onClick(View v) 
				{
	          		endActivity();
				}
				
		  });
		
		btnAdd.setOnClickListener(new View.OnClickListener() 
	      {
	          	@Override
				public void onClick(View v) 
				{
					
				}
				
		  });
	}
	
	@Override
	public void onBackPressed()
	{	
		endActivity();
	}
	
	public void endActivity()
	{
		// Offline the screen simply closes; online it first disconnects when a connection is up
		// and the app is not set to stay connected.
		if (Globals.haveInternetConnection)
		{
			if (connections.Connected && Globals.STAYCONNECTED == 0)
			{
				// The disconnecting toast is skipped when Globals.DISCONNECTINGWARNING is set.
				if (!Globals.DISCONNECTINGWARNING)
				{
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.Disconnecting) + " " + getString(R.string.Please_wait), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}
			
				Disconnect();
			}
			
			finish();
		}
		else
		{
			finish();
		}
	}
	
	@Override
	public void finish()
	{	
		super.finish();
		
		// Reverse of the entry slide, applied after super.finish.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
	
}
