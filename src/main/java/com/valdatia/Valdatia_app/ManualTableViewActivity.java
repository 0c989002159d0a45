/*
 * Lists the manuals for one product group, chosen by Globals.ManualType, and opens a PDF viewer
 * for the tapped row. setAdapter builds the row labels for that group and fills gated rows with
 * placeholders when the build or user may not see them; onCreate picks the matching title. A tap
 * sets Globals.SelectedScreen to ManualType plus the row position and starts PDFViewActivity, but
 * only while Globals.haveInternetConnection is set; otherwise a toast is shown. The list is
 * rebuilt on resume when AppDelegate.onAppResume returns true, so changes to the unlock or user
 * globals appear without recreating the screen.
 */
package com.valdatia.Valdatia_app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.adaptor.ManualArrayAdapter;
import com.valdatia.Valdatia_rkp.R;

import java.util.ArrayList;

public class ManualTableViewActivity extends ListActivity 
{		
	Button btnAdd, btnBack;	
	ImageView ivConnect;			
	TextView tvTitle;
	/**
	 * Empty log tag shared by every lifecycle log call below.
	 */
	String tag = "";
	
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		
		// Plays the slide-in from the right on entry; finish plays the mirrored animation on exit.
		overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
		
		// Colour the status bar and keep the keyboard hidden
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.gray));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Request a custom title bar
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);									
				
		// Runs between requestWindowFeature and setFeatureInt: setListAdapter installs the list
		// content view, and the custom title request has to come before it.
		setAdapter();
							
		// Make the top bar available			
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
					
		// The title view exists only after setFeatureInt has inflated the title layout.
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		// ManualType is matched against 100L to 800L in steps of 100, one value per group; any
		// other value leaves tvTitle's text unchanged and gives an empty list in setAdapter.
		if(Globals.ManualType == 100L)
		{
			tvTitle.setText(getResources().getString(R.string.App));
		}
		else if(Globals.ManualType == 200L)
		{
			tvTitle.setText(getResources().getString(R.string.PremierElite));
		}
		else if(Globals.ManualType == 300L)
		{
			tvTitle.setText(getResources().getString(R.string.PremierSeries));
		}
		else if(Globals.ManualType == 400L)
		{
			tvTitle.setText(getResources().getString(R.string.PremierInternational));
		}
		else if(Globals.ManualType == 500L)
		{
			tvTitle.setText(getResources().getString(R.string.Communicators));
		}
		else if(Globals.ManualType == 600L)
		{
			tvTitle.setText(getResources().getString(R.string.Ancilliaries));
		}
		else if(Globals.ManualType == 700L)
		{
			tvTitle.setText(getResources().getString(R.string.Ricochet));
		}
		else if(Globals.ManualType == 800L)
		{
			tvTitle.setText(getResources().getString(R.string.Sounders));
			
		}						
							
		btnAdd = (Button) this.findViewById(R.id.btnAdd);
		// The add button and connection icon are hidden here; INVISIBLE keeps their space in the
		// title bar.
		btnAdd.setVisibility(View.INVISIBLE);
		
		ivConnect = (ImageView) this.findViewById(R.id.ivConnect);
		ivConnect.setVisibility(View.INVISIBLE);
				
		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setText("< " + getResources().getString(R.string.Back));												
		
		setButtonClicks();																		
	}

	/**
	 * Builds a new list on every call, so a repeated call from onResume replaces the previous rows
	 * instead of adding to them. Row counts for 100 through 800 are 2, 4, 4, 4, 4, 8, 12 and 3,
	 * placeholders included.
	 */
	public void setAdapter()
	{	
		ArrayList<String> theList;
		
		theList = new ArrayList<String>();		
		
		//*****************************************************
		// App Manuals
		//*****************************************************
		if(Globals.ManualType == 100L)
		{
			theList.add(getResources().getString(R.string.AppInstructions));	
			theList.add(getResources().getString(R.string.NotificationSetup));	
		}
		//*****************************************************
		// Premier Elite Manuals
		//*****************************************************
		else if(Globals.ManualType == 200L)
		{
			theList.add(getResources().getString(R.string.UserGuide));	
			theList.add(getResources().getString(R.string.MasterGuide));	
			// Install and quick guides need an unlocked eng build, or a Tester or Valdatia user.
			// Otherwise two "XXX" rows hold indexes 2 and 3, so each row keeps its screen number,
			// e.g. the install guide is always 200 + 2 = 202.
			if(((Globals.CompileOption == Globals.eng) && (Globals.APPUNLOCKED)) || (Globals.UserType == Globals.Tester) || (Globals.UserType == Globals.Valdatia))
			{
				// This gate needs APPUNLOCKED to be true, unlike the unlock row in
				// HelpTableViewActivity, which appears while the app is still locked; app builds
				// see these rows only as Tester or Valdatia users.
				theList.add(getResources().getString(R.string.InstallGuide));	
				theList.add(getResources().getString(R.string.QuickGuide));	
			}
			else
			{
				theList.add("XXX");	
				theList.add("XXX");	
			}
		}
		//*****************************************************
		// Premier Series Manuals
		//*****************************************************
		else if(Globals.ManualType == 300L)
		{
			theList.add(getResources().getString(R.string.UserGuide));	
			theList.add(getResources().getString(R.string.MasterGuide));	
			// Same gate and placeholder pair as the Premier Elite group, so rows 2 and 3 map to
			// screens 302 and 303.
			if(((Globals.CompileOption == Globals.eng) && (Globals.APPUNLOCKED)) || (Globals.UserType == Globals.Tester) || (Globals.UserType == Globals.Valdatia))
			{
				theList.add(getResources().getString(R.string.InstallGuide));	
				theList.add(getResources().getString(R.string.QuickGuide));	
			}
			else
			{
				theList.add("XXX");	
				theList.add("XXX");	
			}
		}
		//*****************************************************
		// Premier International Manuals
		//*****************************************************
		else if(Globals.ManualType == 400L)
		{
			theList.add(getResources().getString(R.string.UserGuide));	
			theList.add(getResources().getString(R.string.MasterGuide));	
			// Same gate again; the gated rows map to screens 402 and 403.
			if(((Globals.CompileOption == Globals.eng) && (Globals.APPUNLOCKED)) || (Globals.UserType == Globals.Tester) || (Globals.UserType == Globals.Valdatia))
			{
				theList.add(getResources().getString(R.string.InstallGuide));	
				theList.add(getResources().getString(R.string.QuickGuide));	
			}
			else
			{
				theList.add("XXX");	
				theList.add("XXX");	
			}
		}
		//*****************************************************
		// Communicator Manuals
		//*****************************************************
		else if(Globals.ManualType == 500L)
		{
			// Communicator rows are never gated, so positions 0 to 3 give screens 500 to 503.
			theList.add(getResources().getString(R.string.ComIP));	
			theList.add(getResources().getString(R.string.ComWIFI));
			theList.add(getResources().getString(R.string.ComGSM));	
			theList.add(getResources().getString(R.string.Com300));
		}
		//*****************************************************
		// Ancilliaries Manuals
		//*****************************************************
		else if(Globals.ManualType == 600L)
		{
			// All eight ancillary rows are always shown, giving screens 600 to 607.
			theList.add(getResources().getString(R.string.KeypadLCD));			
			theList.add(getResources().getString(R.string.KeypadLED));			
			theList.add(getResources().getString(R.string.Expander8XP));			
			theList.add(getResources().getString(R.string.Expander8X));	
			theList.add(getResources().getString(R.string.Expander60IXD));		
			theList.add(getResources().getString(R.string.ExpanderOP16));
			theList.add(getResources().getString(R.string.ExpanderRM8));
			theList.add(getResources().getString(R.string.PSU200XP));				
		}
		//*****************************************************
		// Ricochet Manuals
		//*****************************************************
		else if(Globals.ManualType == 700L)
		{
			theList.add(getResources().getString(R.string.Smartkey));	
			// A single gate covers all eleven remaining rows; when it fails, eleven placeholders
			// keep the count at twelve, so Smartkey stays at screen 700 and the last row at 711.
			if(((Globals.CompileOption == Globals.eng) && (Globals.APPUNLOCKED)) || (Globals.UserType == Globals.Tester) || (Globals.UserType == Globals.Valdatia))
			{			
				theList.add(getResources().getString(R.string.XP32W));			
				theList.add(getResources().getString(R.string.EliteXTQDDT));			
				theList.add(getResources().getString(R.string.CompactXTQDPW));		
				theList.add(getResources().getString(R.string.QD360));	
				theList.add(getResources().getString(R.string.ImpaqContact));	
				theList.add(getResources().getString(R.string.ImpaqPlus));		
				theList.add(getResources().getString(R.string.ExodusOH));
				theList.add(getResources().getString(R.string.OdysseyW));
				theList.add(getResources().getString(R.string.OdysseyXW));
				theList.add(getResources().getString(R.string.ElmdeneDPPAB));		
				theList.add(getResources().getString(R.string.GJDDTectXMKII));				
			}
			else
			{
				theList.add("XXX");
				theList.add("XXX");
				theList.add("XXX");
				theList.add("XXX");
				theList.add("XXX");
				theList.add("XXX");
				theList.add("XXX");
				theList.add("XXX");
				theList.add("XXX");
				theList.add("XXX");
				theList.add("XXX");
			}
		}
		//*****************************************************
		// Sounder Manuals
		//*****************************************************
		else if(Globals.ManualType == 800L)
		{
			// Row 0 reuses the Sounders title string; the two gated rows map to screens 801 and
			// 802.
			theList.add(getResources().getString(R.string.Sounders));
			if(((Globals.CompileOption == Globals.eng) && (Globals.APPUNLOCKED)) || (Globals.UserType == Globals.Tester) || (Globals.UserType == Globals.Valdatia))
			{
				theList.add(getResources().getString(R.string.Odyssey));	
				theList.add(getResources().getString(R.string.OdysseyX));					
			}
			else
			{
				theList.add("XXX");
				theList.add("XXX");									
			}																		
		}						
						
		// Set the adapter for the list view
		setListAdapter(new ManualArrayAdapter(this, theList));
		// Zero height removes the separators between rows.
		getListView().setDividerHeight(0);					
	}
		
	@Override
	protected void onListItemClick(ListView l, final View v, int position, long id) 
	{					
		// The connection flag is read at tap time; SelectedScreen is written only when the viewer
		// is about to start, so a tap without a connection leaves the previous value in place.
		if(Globals.haveInternetConnection)
		{				
			// ManualType is cast to int before the position is added; for example, ManualType 600
			// and the fifth row (position 4) give 604.
			Globals.SelectedScreen = (int)Globals.ManualType + position;							
			startPDFViewer();
		}
		else
		{
			showNoInternet();
		}
	}			
				
	public void startPDFViewer()
	{		
		// No extras are attached; the only selection passed on is what onListItemClick just stored
		// in Globals.SelectedScreen.
		Intent intent = new Intent(this, PDFViewActivity.class);
		startActivity(intent);		
	}
											
	// Initialise the buttons and their actions
	public void setButtonClicks()
	{				
		// The title-bar back button and the system back key both go through endActivity, so both
		// play the same exit animation.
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
					
	public void showNoInternet()
	{
		Toast toast;
		// The application context is used, and the two strings are joined with a space.
		toast = Toast.makeText(getApplicationContext(), getString(R.string.NoInternet) + " " + getString(R.string.Connection), Toast.LENGTH_SHORT);
		// Centres the toast horizontally, with zero x and y offsets.
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}
											
	@Override
	public void onResume() 
	{  		
		super.onResume();
		
		Log.w(tag, "onResume() event");  	

		// A true result rebuilds the list, so gated and placeholder rows follow the current
		// APPUNLOCKED, CompileOption and UserType values.
		if(AppDelegate.onAppResume(this))
		{		
			setAdapter();
		}				
	}
	
	@Override
	public void onStart() 
	{  		
		super.onStart();
	
		Log.w(tag, "onStart() event");  	

		// Like every lifecycle callback here, this calls super first, logs, then forwards this
		// activity to the matching AppDelegate method.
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
	 * Routing back through endActivity makes the system back key use finish and its slide-out
	 * animation.
	 */
	public void onBackPressed() 
	{
		endActivity();
	}
	
	public void endActivity()
	{
		finish();
	}
		
 	public void finish() 
    { 
        super.finish(); 
        
        // Setting the transition right after super.finish makes the reverse slide replace the
        // default exit animation.
        overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);        
    }      	     
}
