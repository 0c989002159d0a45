/*
 * Displays a panel's zones eight at a time in a list, colouring each row by its status text,
 * sending a command for a zone from its power button, opening an edit dialog on a long press,
 * paging forward and back and, on some panel ranges, switching the second line to an area map.
 * Zone names come from Globals.ZONETEXTARRAY and statuses from Globals.ZONESTATUSARRAY, indexed by
 * row 0–7, while Globals.START holds the 1-based number of the page's first zone and Counter its
 * 0-based page. The Connections singleton is pointed at this activity so it can call back through
 * PanelInterface. connectionChanged and somethingChanged only post runnables to handlers, so the
 * LED and the list are updated on the thread that built the activity. setAdapter must run before
 * any somethingChanged pass, because that pass reads list and listView.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdatia.Valdatia_app.Controllers.Connections;
import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.Interfaces.PanelInterface;
import com.valdatia.Valdatia_rkp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ZoneStatusTableViewActivity extends Activity implements PanelInterface {
	
	ImageView ivConnect;    
	ListView listView;
	Connections connections = Connections.getInstance();
	/**
	 * NUMBEROFZONES is the row count per page, set to 8 by setArrays and setZoneArray;
	 * SelectedZone is the 1-based absolute zone number last built by buttonPressed.
	 */
	int NUMBEROFZONES, SelectedZone;
	ArrayList<String> list;
	TextView tvTitle;
	Button btnBack,btnAdd,btnBackward,btnForward, btnOk;
	ImageButton logoButton;
	String tag = "";
	/**
	 * Command bytes built by buttonPressed and handed to writeKeyCommand; they keep the last
	 * command when nothing is sent.
	 */
	byte[] text;
	/**
	 * 0-based page index; page n shows zones 8n+1 to 8n+8.
	 */
	private int Counter;
	/**
	 * A Handler built without a Looper binds to the looper of the thread that constructs the
	 * activity, so posted runnables run there.
	 */
	private Handler runhandlerConnectionChanged = new Handler();    
	private Runnable connectionChangedUpdater = new Runnable(){
		public void run(){
			checkConnection();
		}
	};
	private Handler runhandlerSomethingChanged = new Handler();    
	/**
	 * Acts only when connected, ready and the user or area matched or the app is unlocked. When
	 * the panel type has arrived while the screen was just started, names are rebuilt and the
	 * runnable reposts itself once with both flags cleared, so that second pass lands in the
	 * redraw branch. A pending button press is cleared and reposted the same way; otherwise the
	 * adapter just redraws. Without a match, a user-areas answer raises the alert once and clears
	 * both flags.
	 */
	private Runnable somethingChangedUpdater = new Runnable(){
		public void run(){
			if(connections.Connected && connections.Ready){
				if(connections.UserMatched || connections.AreaMatched || Globals.APPUNLOCKED){		
					if(Globals.GotPanelType && Globals.ZoneScreenStarted){
						setArrays();  
						Globals.GotPanelType = false;
						Globals.ZoneScreenStarted = false;
						somethingChanged();
					}else{
						if(Globals.ButtonPressed){
							Globals.ButtonPressed = false;
							somethingChanged();
						}else{
							updateArrays();
						}	
					}
				}
				else
				{
					if (Globals.GotUserAreas){	 
						showUserAlert();
						Globals.GotUserAreas = false;
						Globals.GotPanelType = false;
					}
				}
				
			}		
		}		
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Slides in from the right; finish plays the opposite pair.
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		Window window = this.getWindow();
		// clear FLAG_TRANSLUCENT_STATUS flag:
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this,R.color.gray));
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// requestWindowFeature has to come before setContentView and setFeatureInt after it for
		// the custom title layout to take effect.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.zonestatustableviewer);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(Globals.SITENAME);

		btnAdd = (Button)findViewById(R.id.btnAdd);  
		btnAdd.setVisibility(View.INVISIBLE);

		ivConnect = (ImageView)findViewById(R.id.ivConnect);
		ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));

		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setText("< " + getResources().getString(R.string.Back));
		
		logoButton = (ImageButton)findViewById(R.id.logoCell);
		btnBackward = (Button)findViewById(R.id.btnPrevious);
		btnForward = (Button)findViewById(R.id.btnNext);
		btnOk  = (Button)findViewById(R.id.btnOk);
		Display display = getWindowManager().getDefaultDisplay();  
		
		
		int ScreenWidth = display.getWidth();
		int ScreenHeight = display.getHeight();
		
		int ButtonWidth,ButtonHeight;
		
		ButtonWidth = 0;
		ButtonHeight = 0*3;
		
		btnBackward.setWidth(ButtonWidth);
		btnForward.setWidth(ButtonWidth);
		
		btnBackward.setText("<");
		btnForward.setText(">");
		
	    setButtonClicks();

		// All remaining setup runs only when AppDelegate.onAppResume accepts this activity.
		if (AppDelegate.onAppResume(this)){

			// PANELRANGE is a string compared as an integer, so Integer.valueOf throws if it is
			// not numeric. Elite and Premier ranges get the '+' button that toggles the area view,
			// e.g. a 1080 px screen makes it 1080/3 − 20 = 340 px wide; other ranges hide and
			// disable it.
			if((Integer.valueOf(Globals.PANELRANGE) == Globals.prElite) || (Integer.valueOf(Globals.PANELRANGE) == Globals.prPremier)){
				ButtonWidth = ((ScreenWidth/3)-20);
				btnOk.setWidth(ButtonWidth);
				btnOk.setText("+");
			}else{
				ButtonWidth = ((ScreenWidth/2)-20);

				btnOk.setEnabled(false);
				btnOk.setVisibility(View.INVISIBLE);
			}

			// START is the 1-based number of the first zone on the page, and 0 means the screen
			// has not been shown yet. Counter, the 0-based page index, is reset only then and is
			// otherwise taken from START, so a return visit keeps its page.
			if (Globals.START==0){
				Globals.START=1;
				Counter=0;
			}else{
				// For example START 17 gives Counter (17 − 1) / 8 = 2.
				Counter=(Globals.START-1)/8;
			}
			
			NUMBEROFZONES = 0;
						
		    // Registering as owner with Screen set to ZONE lets Connections route zone callbacks
		    // here; onResume repeats this when the activity comes back.
		    connections.owner = this;		    
		    connections.Screen=connections.ZONE; 
		    Globals.ButtonPressed = false;

			// The adapter is built here, before any status pass can read list or listView.
			setAdapter();	
			
	    	// Each visit starts in the zone-status view, not the area view.
	    	connections.UpdateAreas = 0;
	    	Globals.ShowAreas = 0;
			
	 	    // With STAYCONNECTED 0 and no link, a connection is started if the device has a
	 	    // network; otherwise the LED is refreshed, rows are reset to Loading and a status pass
	 	    // is queued.
	 	    if((Globals.STAYCONNECTED==0) && !connections.Connected){
	 	    	
	 	    	if (Globals.haveNetworkConnection(this)){

			       	AppDelegate.Connect(this);      	   
	 	    	}               	    
	 	    }
	 	    else
	 	    {
	 	    	checkConnection();
				clearScreen();
	 	    	somethingChanged();   
	 	    }		    
		}

	}

	/**
	 * Refills list for the current page and installs a new adapter each time, dropping the
	 * previous one; onCreate, onResume and setZones call it whenever the page or view mode
	 * changes.
	 */
	public void setAdapter(){

		listView = (ListView) findViewById(R.id.listView);    

		list = new ArrayList<String>();

		setArrays();

		final Activity activity = this;

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.emptytableview, list)
		{

			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{

				LayoutInflater inflater = (LayoutInflater)((Context) activity).getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					View convertView2;
					// A row whose name is the literal XXX gets the blank layout and no listeners.
					if(list.get(position).contentEquals("XXX")){

						convertView2 = inflater.inflate(R.layout.emptytableview, parent, false);
					}
					else
					{
					convertView2 = inflater.inflate(R.layout.cell_subtitle, parent, false);
						
					RelativeLayout layout = (RelativeLayout)convertView2.findViewById(R.id.relativeLayout);
					final ImageButton imageButton = (ImageButton)convertView2.findViewById(R.id.logoCell);
					TextView text1 = (TextView)convertView2.findViewById(R.id.label);
					TextView text2 = (TextView)convertView2.findViewById(R.id.label2);
				
					// The tag carries the row position 0–7, which the click handlers and
					// omitButton read back to know which row was hit.
					imageButton.setTag(position);				
					imageButton.setBackgroundColor(0);
					text1.setTextColor(Color.BLACK);	
					text2.setTextColor(Color.BLACK);

					String S; 
					// The second line reads "N. status" with N the absolute zone number, e.g.
					// START 9 and row 2 give "11. " plus the status; in area view it shows the
					// row's area map from setAreas instead. A Loading status overrides both.
					if (Globals.ShowAreas == 0){
						S = (Globals.START + position) + ". "+ Globals.ZONESTATUSARRAY[position];
					}
					else
					{
						setAreas(position);
						S = Globals.ZONEAREAARRAY[position];
					}

					if (Globals.ZONESTATUSARRAY[position].equals(Globals.Loading))
						S = Globals.ZONESTATUSARRAY[position];

					text1.setText(list.get(position));
					text2.setText(S);

					try
					{	
						// Background follows the status text: Loading and Secure transparent,
						// NotAvailable light grey, Active green, Tamper red, Fault yellow, Alarmed
						// blue, Shorted magenta; any other text keeps the layout's own background.
						if(Globals.ZONESTATUSARRAY[position].equals(Globals.Loading))							
							layout.setBackgroundColor(Color.TRANSPARENT);
						
						if(Globals.ZONESTATUSARRAY[position].equals(Globals.Secure))							
							layout.setBackgroundColor(Color.TRANSPARENT);
						else if(Globals.ZONESTATUSARRAY[position].equals(Globals.NotAvailable)){

							layout.setBackgroundColor(Color.LTGRAY);
						}
						else if(Globals.ZONESTATUSARRAY[position].equals(Globals.Active))
							layout.setBackgroundColor(Color.GREEN);
						else if(Globals.ZONESTATUSARRAY[position].equals(Globals.Tamper))
							layout.setBackgroundColor(Color.RED);
						else if(Globals.ZONESTATUSARRAY[position].equals(Globals.Fault))
							layout.setBackgroundColor(Color.YELLOW);
						else if(Globals.ZONESTATUSARRAY[position].equals(Globals.Alarmed))
							layout.setBackgroundColor(Color.BLUE);
						else if(Globals.ZONESTATUSARRAY[position].equals(Globals.Shorted))
							layout.setBackgroundColor(Color.MAGENTA);
						
						// Power icon is white while loading or not available, red when Omitted and
						// green for every other status.
						if (Globals.ZONESTATUSARRAY[position].equals(Globals.Loading))	
							imageButton.setBackgroundResource(R.drawable.powerwhite);
						else if(Globals.ZONESTATUSARRAY[position].equals(Globals.NotAvailable))	
							imageButton.setBackgroundResource(R.drawable.powerwhite);
						else if(Globals.ZONESTATUSARRAY[position].equals(Globals.Omitted))	
							imageButton.setBackgroundResource(R.drawable.powerred);
						else
							imageButton.setBackgroundResource(R.drawable.powergreen);
						
					}catch(Exception e){
						Log.i("Exception", e.toString());
						e.printStackTrace();
					} 

					// Tapping the icon whitens it at once and sends the command unless the zone is
					// not available; the new status reaches the row later through
					// somethingChanged.
					imageButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							int selected = Integer.valueOf(v.getTag().toString());  	
							imageButton.setBackgroundResource(R.drawable.powerwhite);
							if(!Globals.ZONESTATUSARRAY[selected].equals(Globals.NotAvailable))
								buttonPressed(selected);
						}
					});      


					convertView2.setTag(position);        

					convertView2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							int selected = Integer.valueOf(v.getTag().toString());

						}
					});

					// Returning true consumes the long press, so no plain click follows the edit
					// dialog.
					convertView2.setOnLongClickListener(new View.OnLongClickListener() {

						  @Override
						  public boolean onLongClick(View view) {

							 int selected = Integer.valueOf(view.getTag().toString());  

							 showUIAlert(selected);

						    return true;
						  }
						});    				
					}       

				return convertView2;
			}

		};

		listView.setAdapter(adapter);  
		listView.setDividerHeight(0);
		listView.setCacheColorHint(0); // disable background when scrolling

	}
	
	/**
	 * Builds the area map text for one row into Globals.ZONEAREAARRAY; an exception, such as an
	 * index past the end of ZONEAREASARRAY, is logged and leaves the row's earlier text.
	 */
	public void setAreas(int Row){

		try{
			int Area;

			// The character index depends on the row: 2 + 3×Row with 16 areas, otherwise 1 +
			// 2×Row. Bit i of that character gives "i+1 " or ". ", so with 4 areas and low bits
			// 0101 the text is "1 . 3 . ".
			if(Globals.NumberOfAreas == 16)
				Area = 2 + (Row*2) + Row; 
			else
				Area = 1 + (Row*2); 

			String S;
			int j = 1;
			String SS ="";
			for( int i = 0; i < Globals.NumberOfAreas; i++ ){
				if((Globals.ZONEAREASARRAY.charAt(Area) & (char)j ) != 0)
					S =Integer.toString(i+1)+ " "; 
				else 
					S =". "; 
				j=j*2;

				SS += S;

			}

			Globals.ZONEAREAARRAY[Row] = SS;

		}catch(Exception e){
			Log.i("Exception", e.toString());
			e.printStackTrace();
		} 

	}
	
	/**
	 * Refills list with the eight names of the current page after bringing ZONETEXTARRAY in line
	 * with NumberOfZones. The "Area n" to "Zone n" rename checks only indices 0–7 whatever the
	 * page, and a lookup that fails is logged and its row left out of list.
	 */
	public void setArrays(){

		list.clear();
		
		updateZoneText();
		
		
		NUMBEROFZONES = 8;  
		

				for( int i = 0; i < NUMBEROFZONES; i++ ){


					try
					{
						if(Globals.ZONETEXTARRAY.getString(i).equals("Area "+ (i+1)))
							Globals.ZONETEXTARRAY.put(i, "Zone "+ (i+1));

						list.add(Globals.ZONETEXTARRAY.getString((Globals.START+i)-1)); 
						
					}catch(Exception e){
						Log.i("Exception", e.toString());
						e.printStackTrace();
					} 
				}

	}

	/**
	 * Resizes ZONETEXTARRAY to NumberOfZones: a longer array is copied down to its first
	 * NumberOfZones entries, a shorter one is padded with default names, e.g. 8 entries and 16
	 * zones adds "Zone 9" to "Zone 16". Any change is written and updated through siteDict; an
	 * equal length changes nothing.
	 */
	public void updateZoneText(){

		long zoneTextCount = Globals.ZONETEXTARRAY.length();
		
		if (zoneTextCount == Globals.NumberOfZones){

			Log.i("Zone Array No Change","");

		}
		else
		{
			if (zoneTextCount > Globals.NumberOfZones){

				JSONArray JArray = Globals.ZONETEXTARRAY;
				Globals.ZONETEXTARRAY = new JSONArray();
				for (int i=0; i<Globals.NumberOfZones;i++){
					try {
						Globals.ZONETEXTARRAY.put(i,JArray.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Log.i("Zone Array Decreased","");
			}
			else if (zoneTextCount < Globals.NumberOfZones)
			{

				for (long i=zoneTextCount; i<Globals.NumberOfZones;i++){
					Globals.ZONETEXTARRAY.put("Zone "+(i+1));
				}
				Log.i("Zone Array Increased","");
			}

			Globals.siteDict.writeSite(Globals.SITE);
			Globals.siteDict.updateSite(Globals.SITE);
		}

	}


	/**
	 * Redraw only: getView re-reads the shared status arrays, and any failure here, such as a
	 * missing adapter, is swallowed.
	 */
	public void updateArrays(){ 
		
		try {
		ArrayAdapter<?> adaptor = (ArrayAdapter<?>) listView.getAdapter();
		adaptor.notifyDataSetChanged();

		} catch (final Exception ex) {

		}
	}

	/**
	 * Acts as a tap on the row's power icon, taken as child 2 of the clicked view's parent layout;
	 * setting ButtonPressed makes the next status pass repost itself instead of only redrawing.
	 */
	public void omitButton(View v){
		Globals.ButtonPressed=true;
						
		for (int i = 0; i < listView.getChildCount(); i++) {
			View view = listView.getChildAt(i);
		}	    

		RelativeLayout cell = (RelativeLayout)v.getParent();

		ImageButton btn = (ImageButton) cell.getChildAt(2);

		btn.setBackgroundResource(R.drawable.powerwhite);

		int selected = Integer.valueOf(btn.getTag().toString()); 

			if(!Globals.ZONESTATUSARRAY[selected].equals(Globals.NotAvailable))
				buttonPressed(selected);								

	}

	/**
	 * Sends 'U' when the row shows the Omitted string and 'B' otherwise, followed by the absolute
	 * zone number; Premier panels get only the low byte, others low then high byte, so zone 300
	 * goes as 44, 1.
	 */
	public void buttonPressed(int selected){

		int position = selected+1;

		// START 9 and row 2 give SelectedZone 11.
		SelectedZone = (Globals.START+position)-1;

		// When none of the three unlock conditions holds, a not-available zone gets the
		// omitting-not-allowed alert and no command.
		if(!Globals.APPUNLOCKED && Globals.UserType != Globals.Valdatia && Globals.CompileOption != Globals.app){

			if (Globals.ZONESTATUSARRAY[position-1].equals(Globals.NotAvailable)){ 

				showUIAlertOmit();

			}else{

				if(Globals.ZONESTATUSARRAY[position-1].equals(getString(R.string.Omitted))){ 

					if(Globals.ConnectedPanelRange == Globals.prPremierInt)	
						text = new byte[]{ 'U',(byte) (SelectedZone & 0xFF) };
					else			
						text = new byte[]{ 'U',(byte) (SelectedZone & 0xFF), (byte) (SelectedZone / 256) };
				}else{

					if(Globals.ConnectedPanelRange == Globals.prPremierInt)	
						text = new byte[]{ 'B',(byte) (SelectedZone & 0xFF) };
					else					
						text = new byte[]{ 'B',(byte) (SelectedZone & 0xFF), (byte) (SelectedZone / 256) };
				}

				// The command goes out only with internet and a ready connection; otherwise
				// nothing is sent and no message is shown.
				if((Globals.haveInternetConnection) && connections.Ready )
					connections.writeKeyCommand(text,0);

			}

		}else{

			if(Globals.ZONESTATUSARRAY[position-1].equals(getString(R.string.Omitted))){  

				if(Globals.ConnectedPanelRange == Globals.prPremierInt)	
					text = new byte[]{ 'U',(byte) (SelectedZone & 0xFF) };
				else
					text = new byte[]{ 'U',(byte) (SelectedZone & 0xFF), (byte) (SelectedZone / 256) };

			}else{

				if(Globals.ConnectedPanelRange == Globals.prPremierInt)	
					text = new byte[]{ 'B',(byte) (SelectedZone & 0xFF) };
				else	
					text = new byte[]{ 'B',(byte) (SelectedZone & 0xFF), (byte) (SelectedZone / 256) };

			}

			if((Globals.haveInternetConnection) && connections.Ready )
				connections.writeKeyCommand(text,0);
		}
	}

	public void setButtonClicks(){

			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					endActivity();
				}
			});

			btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			btnBackward.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {	

					// From page 1 onward the rows reset to Loading and setPreviousButton moves
					// Counter and reloads; reaching page 0 greys and disables the back button.
					if((Counter>0))
					{						
						clearScreen();
						setArrays();
						setPreviousButton();

						btnBackward.setTextColor(Color.BLACK);
						btnForward.setTextColor(Color.BLACK);

						btnBackward.setEnabled(true);
						btnForward.setEnabled(true);
					}

					if(Counter==0)
					{	
						btnBackward.setTextColor(Color.LTGRAY);   		   
						btnForward.setTextColor(Color.BLACK);
						btnBackward.setEnabled(false);
						btnForward.setEnabled(true);

					}

				}
			});

			btnForward.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {

					// The last page is NumberOfZones/8 − 1, so 32 zones give pages 0–3 and forward
					// stops at Counter 3.
					if((Counter < ((Globals.NumberOfZones/8))-1))
					{
						clearScreen();					
						setArrays();
						setNextButton();

						btnBackward.setTextColor(Color.BLACK); 
						btnForward.setTextColor(Color.BLACK);	

						btnBackward.setEnabled(true);
						btnForward.setEnabled(true);
					}					

					if(Counter ==((Globals.NumberOfZones/8))-1) 
					{
						btnBackward.setTextColor(Color.BLACK);
						btnForward.setTextColor(Color.LTGRAY);
						btnBackward.setEnabled(true);
						btnForward.setEnabled(false);
					}
				}   		    	
			});

			btnOk.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					
					// Turning area view on resets rows to Loading and reloads the page through
					// setZones, which sets connections.UpdateAreas; turning it off only redraws.
					if(Globals.ShowAreas == 0){
						Globals.ShowAreas = 1;
						clearScreen();
						setZones();
					}else
						Globals.ShowAreas = 0;		

					updateArrays();
				}   		    	
			});

	}

	/**
	 * Puts Loading in slots 0–7 so the list shows placeholders until fresh status arrives; any
	 * exception is logged.
	 */
	public void clearScreen(){

		try {

				for(int i=0;i<8;i++){ 
					Globals.ZONESTATUSARRAY[i] = String.valueOf(Globals.Loading);
				}

			} catch (Exception e) {
				Log.w("Exception", e.toString());	              		
				e.printStackTrace();
			}
	}

	/**
	 * START is derived from Counter before setAdapter reads it, e.g. Counter 2 gives START 17, and
	 * Connections is given the 0-based first zone, 16.
	 */
	private void setZones()
	{

		if (Globals.ShowAreas==1)
			connections.UpdateAreas = 1;
		
		int Start = Counter*8;
		Globals.START = Start+1;
		connections.setZoneStart(Start);

		setAdapter();
		setZoneArray();
	}

	/**
	 * Swaps the eight names in place for the current START, keeping each position by removing and
	 * re-adding at i; with one entry or none it falls back to a full setArrays.
	 */
	public void setZoneArray(){

		NUMBEROFZONES = 8;  

		if (list.size() <=1)
		{

			setArrays();

		}else{
			for( int i = 0; i < NUMBEROFZONES; i++ ){

				try
				{
					list.remove(i);
					list.add(i, Globals.ZONETEXTARRAY.getString((Globals.START+i)-1)); 

				}catch(Exception e){
					Log.i("Exception", e.toString());
					e.printStackTrace();
				} 
			}

		}

	}

	/**
	 * Counter changes before setZones so the new START follows it.
	 */
	public void setPreviousButton(){   	    
		Counter--;
		setZones();
	}

	public void setNextButton(){ 
		Counter++;
		setZones();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.w(tag, "onResume() event");
		if (AppDelegate.onAppResume(this)){

		    connections.owner = this;		    
		    connections.Screen=connections.ZONE; 
		    // This flag lets the next pass after the panel type arrives rebuild the row names.
		    Globals.ZoneScreenStarted = true;

			// Back is enabled only past the first page; forward is disabled when the page ends
			// exactly on the last zone, e.g. START 25 with 32 zones.
			if(Globals.START <=1){
				btnBackward.setEnabled(false);	
				btnBackward.setTextColor(Color.LTGRAY);
			}else{
				btnBackward.setEnabled(true);
				btnBackward.setTextColor(Color.BLACK);

			}

			if(Globals.START + 7 ==Globals.NumberOfZones){
				btnForward.setEnabled(false);
				btnForward.setTextColor(Color.LTGRAY);
			}else{
				btnForward.setEnabled(true);
				btnForward.setTextColor(Color.BLACK);
			}

			btnBackward.setVisibility(View.VISIBLE);
			btnForward.setVisibility(View.VISIBLE);

			setAdapter();	

			somethingChanged();
		}
	}

	/**
	 * Each lifecycle callback reports to the matching AppDelegate hook after the framework call.
	 */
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
	 * Disconnects only when online, connected and not set to stay connected, with a toast unless
	 * DISCONNECTINGWARNING is set; finish runs in every case, and since it only schedules closing,
	 * list is still cleared afterwards.
	 */
	public void endActivity(){
		if (Globals.haveInternetConnection){
			if ((connections.Connected) && (Globals.STAYCONNECTED == 0)){  	 	    		

				if ( Globals.DISCONNECTINGWARNING == false)
				{
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.Disconnecting) + " " + getString(R.string.Please_wait), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0,0);
					toast.show();
				}
				Disconnect();
			}
			finish();

		}else{
			finish();

		}

		list.clear();
	}

	@Override
	public void onNewLCDStatus(String str)
	{

	}

	@Override
	public void postMessage(final String message)
	{
		// runOnUiThread lets postMessage be called from any thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0,0);
				toast.show();
			}
		});
	}

	@Override
	public void connectionChanged(){
		// Both callbacks only post, so the work runs on the handler's thread and back-to-back
		// calls queue separate passes.
		runhandlerConnectionChanged.post(connectionChangedUpdater);


	}	

	@Override
	public void somethingChanged(){
		runhandlerSomethingChanged.post(somethingChangedUpdater);

	}

	public void showUserAlert(){

		AlertDialog.Builder alertDialog;

		alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));

		alertDialog.setTitle(getString(R.string.UserAreasNotValid));
		alertDialog.setMessage(R.string.YourUserAreasAreNotValid);
		alertDialog.setPositiveButton(getString(R.string.OK) , new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();



			}
		});    			

		alertDialog.show();



	}	

	/**
	 * Later checks win: the LED ends orange if Disconnected, else dark blue if Ready, else blue if
	 * LoggedIn, else pink if Connected, and keeps its drawable when none is set.
	 */
	public void checkConnection(){

		try {

			if (connections.Connected){       

				ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledpink));

			}

			if (connections.LoggedIn){
				ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblue));
			}

			if (connections.Ready){
				ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.leddarkblue));
			}
			
			if (connections.Disconnected){
				ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledorange));
			}

		}catch(Exception e){
			Log.i("Exception", e.toString());
			e.printStackTrace();
		} 
	}

	public void Disconnect(){
    	
		connections.DisconnectFromPanel();
	}
	
	@Override
	public void finish(){
		super.finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
	
	/**
	 * Edit stores the 0-based absolute zone in Globals.SelectedZone (row 2 with START 9 gives 10),
	 * sets GotPanelType and GotUserAreas, then opens SiteDetailsActivity.
	 */
	public void showUIAlert(final int selected){
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
	     alertDialog.setTitle(getString(R.string.Choose_Action));
	     alertDialog.setMessage(getString(R.string.ChooseAnActionForThisSite));
	     alertDialog.setPositiveButton(getResources().getString(R.string.Edit), new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int id) {
	             
	             Globals.SelectedZone = selected + Globals.START - 1;
	             dialog.cancel();
	             Globals.GotPanelType = true;
	  		   	 Globals.GotUserAreas = true;
	  		   	 startSiteDetails();
	             
	         }
	     });
	     
	     // Middle (Neutral) button
	     alertDialog.setNeutralButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int id) {
	           
	        	 dialog.cancel();
	         }
	     });

	     final AlertDialog dialog = alertDialog.create();
	     
	     dialog.show();
	     
		 // Buttons are coloured only after show, since getButton returns them once the dialog has
		 // been shown.
		 Button positive_button = dialog.getButton(Dialog.BUTTON_POSITIVE);
		 Button neutral_button = dialog.getButton(Dialog.BUTTON_NEUTRAL);
		 positive_button.setBackgroundColor(Color.GREEN);
		 neutral_button.setBackgroundColor(Color.LTGRAY);							        
	     
	}
	
/**
 * Plain alert raised by buttonPressed when a restricted user taps a zone that is not available.
 */
public void showUIAlertOmit(){

	AlertDialog alertDialog = new AlertDialog.Builder(this).create();

	alertDialog.setTitle(getString(R.string.OmittingNotAllowed));
	alertDialog.setMessage(getString(R.string.ZoneNotInArea));

	alertDialog.setButton(getString(R.string.OK),new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,int which) {

			dialog.dismiss();

		}
	});

	alertDialog.show();

}
	
	public void startSiteDetails(){
		
		Intent intent = new Intent(this, SiteDetailsActivity.class);
	    startActivity(intent);
	}
	
}
