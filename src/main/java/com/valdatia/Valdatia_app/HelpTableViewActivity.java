/*
 * Shows the help menu as a list of up to eight rows and starts a different screen for each tapped
 * row. onCreate builds the row labels in a fixed order, and onListItemClick maps the tapped
 * position back to the matching start method, so the list order and the switch must change
 * together. Several start methods set Globals.SelectedScreen to a different value before launching
 * DisclaimerActivity. Each lifecycle callback logs the event and passes it on to AppDelegate, and
 * leaving the screen plays the reverse slide animation from finish.
 */
package com.valdatia.Valdatia_app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.adaptor.HelpArrayAdapter;
import com.valdatia.Valdatia_rkp.R;

import java.util.ArrayList;

public class HelpTableViewActivity extends ListActivity 
{		
	/**
	 * Kept for the activity's lifetime and filled again by each sendEmail call; putExtra replaces
	 * any earlier extra under the same key, so repeated taps do not pile up values.
	 */
	final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);		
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
				
		// Positions in this list are the positions handled by onListItemClick, so rows must be
		// added in this order: 0 About, 1 Instructions, 2 Disclaimer, 3 Website, 4 Contact, 5
		// unlock, 6 placeholder, 7 change log. The requestWindowFeature call above must run before
		// setListAdapter, because ListActivity installs its list layout as the content view there.
		ArrayList<String> theList = new ArrayList<String>();
		
		theList.add(getResources().getString(R.string.About));
		theList.add(getResources().getString(R.string.Instructions));
		theList.add(getResources().getString(R.string.Disclaimer));
		theList.add(getResources().getString(R.string.Website));			
		theList.add(getResources().getString(R.string.ContactValdatia));	
		// Row 5 shows the unlock entry for eng or app builds that are still locked, and always for
		// Tester and Valdatia users. Otherwise it is filled with "XXX" so later rows keep their
		// index.
		if((((Globals.CompileOption == Globals.eng) || (Globals.CompileOption == Globals.app)) && (Globals.APPUNLOCKED == false)) || (Globals.UserType == Globals.Tester) || (Globals.UserType == Globals.Valdatia))
		{
			theList.add(getResources().getString(R.string.UnlockApp));						
		}
		else
		{
			theList.add("XXX");
		}
		// Row 6 is always added as a placeholder, which keeps the change log row at index 7.
		theList.add("XXX");
		// Row 7 shows the change log only for Tester and Valdatia users; anyone else gets a
		// placeholder.
		if((Globals.UserType == Globals.Tester) || (Globals.UserType == Globals.Valdatia))
		{
			theList.add(getResources().getString(R.string.ChangeLog));						
		}
		else
		{
			theList.add("XXX");
		}
									
		// Set the adapter for the list view
		setListAdapter(new HelpArrayAdapter(this, theList));
		// Zero height removes the separators between rows.
		getListView().setDividerHeight(0);
						
		// Make the top bar available		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
				
		// The title views exist only after setFeatureInt inflates the title layout, so these
		// lookups must follow it.
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.Help));
		
		btnAdd = (Button) this.findViewById(R.id.btnAdd);
		// The add button and connection icon are hidden on this screen; INVISIBLE still keeps
		// their space in the title bar.
		btnAdd.setVisibility(View.INVISIBLE);
		
		ivConnect = (ImageView) this.findViewById(R.id.ivConnect);
		ivConnect.setVisibility(View.INVISIBLE);
				
		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnBack.setText("< " + getResources().getString(R.string.Menu));												
		
		setButtonClicks();																		
	}

	@Override
	protected void onListItemClick(ListView l, final View v, int position, long id) 
	{			
		v.setPressed(true);						
		
		// Positions follow the order rows were added in onCreate; with no default case, any other
		// position does nothing.
		switch(position)
		{
			case 0:
			{
				startAbout();
				break;
			}			
			case 1:
			{
				startInstructions();
				break;
			}	
			case 2:
			{
				startDisclaimer();
				break;
			}
			case 3:
			{
				startWebsite();
				break;
			}
			case 4:
			{
				sendEmail();
				break;
			}
			case 5:
			{				
				String Title, Mes1, Mes2, Message, store;
				Title = getResources().getString(R.string.UnlockTools);
				Mes1 = getResources().getString(R.string.UnlockingToolsWill);
				Mes2 = getResources().getString(R.string.PressYesToContinue);
				// Two newlines put a blank line between the two parts of the message.
				store = "\n\n";												

				Message = Mes1 + store + Mes2;

				// Only shows the question; the unlock screen starts from the dialog's Yes button.
				showToolsAlert(Title, Message);
				break;

			}
			case 6:
			{
				startPurchases();
				break;
			}
			case 7:
			{
				startChangeLog();
				break;
			}
		}		
	}			
							
	public void startAbout()
	{		
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}
	
	public void startInstructions()
	{				
		Intent intent = new Intent(this, ManualTypeTableViewActivity.class);
		startActivity(intent);
	}
	
	public void startWebsite()
	{		
		Globals.WebViewStarted = 0;
		Intent intent = new Intent(this, WebViewerActivity.class);
		startActivity(intent);
	}
	
	public void startUnlock()
	{		
		Intent intent = new Intent(this, UnlockActivityNew.class);
		startActivity(intent);
	}
	
	public void startDisclaimer()
	{		
		// DisclaimerActivity is also started by startChangeLog and startPurchases; the value in
		// Globals.SelectedScreen, 71 here and 72 for the change log, is set first so it is in
		// place when that activity starts.
		Globals.SelectedScreen = 71;
		Intent intent = new Intent(this, DisclaimerActivity.class);		
		startActivity(intent);
	}
	
	public void startChangeLog()
	{		
		Globals.SelectedScreen = 72;
		Intent intent = new Intent(this, DisclaimerActivity.class);	
		startActivity(intent);
	}
	
	public void startPurchases()
	{
		Globals.SelectedScreen = 71;
		Intent intent = new Intent(this, DisclaimerActivity.class);	
		startActivity(intent);	
	}
	
	public void sendEmail()
	{				
		String CompanyEmail = "techsupport@vendor.example";	
		String Subject;
		// Joins the compileOption string and a fixed version text with no separator between them.
		Subject = getString(R.string.compileOption) + "V2.0.9.1";
		
		emailIntent.setType("text/plain");			
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { CompanyEmail });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Subject);			
		// The body is left empty for the user to fill in.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");			
		
		// ACTION_SEND with a text/plain type lets the system choose which app handles the message.
		startActivity(emailIntent);
	}
	
	public void showToolsAlert(String title, String message) 
	{
		// ContextThemeWrapper applies the AlertDialogCustom style to the dialog without changing
		// the activity's own theme.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
	
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);			
		alertDialog.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{			
				// Closes the dialog before the unlock screen starts.
				dialog.cancel();			
				startUnlock();					
			}
		});
		// No is placed in the neutral slot, so it only closes the dialog.
		alertDialog.setNeutralButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int id) 
			{
				dialog.cancel();
			}
		});
		
		AlertDialog dialog = alertDialog.create();
	 
		// show alert
		dialog.show();
		
		// AlertDialog creates its buttons only when it is shown, so getButton must come after
		// show(); before that it returns null.
		Button positive_button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		Button neutral_button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		
		positive_button.setBackgroundColor(Color.GREEN);
		neutral_button.setBackgroundColor(Color.RED);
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
				
	@Override
	public void onResume() 
	{  		
		super.onResume();
		
		Log.w(tag, "onResume() event");  	

		// The result needs no action on this screen; ManualTableViewActivity uses the same call to
		// decide when to rebuild its list.
		if(AppDelegate.onAppResume(this))
		{			
			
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
        // Setting the transition right after super.finish makes the reverse slide replace the
        // default exit animation.
        super.finish(); 
        
        overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);        
    } 
}
