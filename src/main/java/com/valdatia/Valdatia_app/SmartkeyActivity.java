/*
 * Drives a keypad screen that sends arm, part-arm, disarm and reset commands to a connected panel
 * and shows the panel's state on four LED images. onCreate looks up the views, registers the
 * activity as Connections.owner so the connection layer calls back through PanelInterface, and
 * sets every LED blank. Key presses build a byte frame in the text field from the panel range, the
 * area globals and, for some panels, the user code, then pass it to Connections.writeKeyCommand.
 * The reset key toggles AuxMode, in which the same three keys send output frames instead and the
 * LEDs show output states. Connection callbacks post runnables to main-thread handlers that
 * recolour the LEDs.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.SoundEffectConstants;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SmartkeyActivity extends Activity implements PanelInterface {

    /**
     * The shared connection singleton. Because this field has the same name as its class, every
     * later Connections.x in this class reads through this field, so the initialiser has to spell
     * out the full class name.
     */
    Connections Connections = com.valdatia.Valdatia_app.Controllers.Connections.getInstance();

    private ImageView ivConnect;
  
	private ImageView ivFullArmed, ivPartArmed, ivDisarmed;
    
	private Button btnArm, btnDisarm, btnPart, btnReset;
	public String UITitle, UIMessage;
	public boolean SoundEffectsOn;

	/**
	 * Frame built by the most recent key press and handed to writeKeyCommand; each key branch
	 * overwrites it before the send step at the end of the arm listener.
	 */
	byte[] text;
	/**
	 * FullArming and PartArming start null and are assigned only by area-mode key presses;
	 * ExitUpdater reads them to choose which LED to light during exit. AuxMode is set false in
	 * onCreate before any listener can read it.
	 */
	public Boolean FullArming, PartArming, AuxMode;
	
	private Button btnPlus, btnMinus;
	public Vibrator vibe;
	
	TextView tvTitle;
    Button btnAdd, btnBack;
    /**
     * Command byte of the key being handled; setMessage copies it into byte 1, so it must be
     * assigned before setMessage runs.
     */
    Byte Command;

	String tag="";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		Window window = getWindow();

		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// Colour the status bar

		window.setStatusBarColor(ContextCompat.getColor(SmartkeyActivity.this, R.color.gray));

		// Keep the virtual keyboard hidden when the activity is shown
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// The custom title feature must be requested before setContentView, and its layout is
		// applied right after the content view is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.api);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_smartkey);

		tvTitle = (TextView)findViewById(R.id.tvTitle);
    	tvTitle.setText(Globals.SITENAME);
    	
    	btnAdd = (Button)findViewById(R.id.btnAdd);
    	btnAdd.setVisibility(View.INVISIBLE);
    	
    	btnBack = (Button)findViewById(R.id.btnBack);
    	btnBack.setText("< " + getResources().getString(R.string.Back));

		setButtonClicks();

    	// Setup only continues when AppDelegate.onAppResume returns true; otherwise the views stay
    	// without listeners or LED state.
    	if(AppDelegate.onAppResume(this))
        {
        	
        	// getSoundEffects must run first because setSoundEffects decides from the
        	// SoundEffectsOn value it stores.
        	getSoundEffects();
        	setSoundEffects();
        	        	
        	/* 
        	 * Registers this activity to receive the connection events
        	 */

		    Connections.owner = this;

		    /* 
        	 * Calls methods to set the text and all button click
        	 * listeners ready for use.
        	 */
		    setText();
		    // setText must run before this call and before the beep, vibrate and LED steps,
		    // because all of them dereference the views that setText looks up.
		    setKeypress();
		    
		    InitialiseBeep();
		    // vibe is obtained only when Globals.VIBRATE is true, and the key listener calls
		    // vibe.vibrate only under the same flag.
		    InitialiseVibrate();
		            	
        	// All four LEDs start blank until a connection callback recolours them.
        	ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));
        	ivFullArmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));
        	ivPartArmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));
        	ivDisarmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));
        			
        	// Colour 0 is fully transparent ARGB, so the plus and minus buttons show no background
        	// fill.
        	btnMinus.setBackgroundColor(0);
        	btnPlus.setBackgroundColor(0);

        	// Start in area mode: Screen is set to AREA to match AuxMode false, and the area
        	// selection goes to 0, which the area listener reports as all user areas.
        	AuxMode = false;
        	Connections.Screen = Connections.AREA;
    		Globals.ShowSmartkeyAreas = 0;
    		        	
        	// A connect attempt is made only when not staying connected, not already connected and
        	// a network is present. In every other case where this test fails, connectionChanged
        	// runs at once so the LED reflects the current connection.
        	if (Globals.STAYCONNECTED == 0 && !Connections.Connected) {
	        	
	   			if (Globals.haveNetworkConnection(this)) AppDelegate.Connect(this);
	   		}
	   	   else
		   {
			   connectionChanged();
		   }
        }
        	   
    }
    

    //Set button clicks - onCreate
    public void setButtonClicks() {
		// The on-screen back button and the system back key both leave through endActivity.
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick (View view)	{
                endActivity();
			}
		 });

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w(tag , "onResume() event");

        if(AppDelegate.onAppResume(this))
        {
        }
    }
    
    /**
     * Each lifecycle callback calls the superclass, logs with the empty tag, then hands this
     * activity to the matching AppDelegate hook.
     */
    @Override
	public void onStart()	{
		super.onStart();
		Log.w(tag , "onStart() event");
    	AppDelegate.onAppStart(this);
	}
    
    @Override
	public void onRestart()	{
		super.onRestart();
		Log.w(tag , "onRestart() event");
		AppDelegate.onAppRestart(this);
	}

    @Override
	public void onPause() {
		super.onPause();
		Log.w(tag , "onPause() event");
		AppDelegate.onAppPause(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.w(tag , "onStop() event");
		AppDelegate.onAppStop(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w(tag , "onDestroy() event");
		AppDelegate.onAppDestroy(this);
	}
	
    /*
     * When initialising the activity look up the buttons and indicators
     */
	
    private void setText() {

        // The reset key is bound to the btnOn2 view.
        btnArm=((Button) findViewById(R.id.btnArm2));    

        btnDisarm=((Button) findViewById(R.id.btnDisarm2));
        btnPart=((Button) findViewById(R.id.btnPart2));
        btnReset=((Button) findViewById(R.id.btnOn2));
        
		ivConnect = (ImageView) findViewById(R.id.ivConnect);
		ivFullArmed = (ImageView) findViewById(R.id.ivFullArmed);
		ivPartArmed	= (ImageView) findViewById(R.id.ivPartArmed);
		ivDisarmed = (ImageView) findViewById(R.id.ivDisarmed);
		
		btnMinus = (Button) findViewById(R.id.btnMinus);
		btnPlus = (Button) findViewById(R.id.btnPlus);
		
        // Change title in title bar
        
		setTitle(Globals.SITENAME);
    }
    
    
    /* 
     * Sets the click listener for each button
     */
    
    private void setKeypress() {
    		// The four command keys share one listener that tells them apart by view identity;
    		// minus and plus share a second one.
    		btnArm.setOnClickListener(armClickListener);
    		btnDisarm.setOnClickListener(armClickListener);
    		btnPart.setOnClickListener(armClickListener);
    		btnReset.setOnClickListener(armClickListener);
    		btnMinus.setOnClickListener(areaClickListener);
    		btnPlus.setOnClickListener(areaClickListener);
    }
    
	/* 
	 * button listeners for the standard keys
	 */
 		
    View.OnClickListener armClickListener = new View.OnClickListener() {
        // Each command key plays a click and vibrates when the matching global flag is set, then
        // builds text. In area mode a Premier Int panel gets two bytes (command and area byte 1);
        // an Elite panel at version 300 or above with PD6662ENABLED 0 gets the user-code frame
        // from setMessage; any other panel gets three bytes. For example, arm on such another
        // panel with area bytes 3 and 0 gives {0x41, 3, 0}.
        public void onClick(View v) {
        	
        	if(v == btnArm) {
        		
            	Command = 0x41;
            	if (Globals.BEEP) v.playSoundEffect(SoundEffectConstants.CLICK);
            	if (Globals.VIBRATE) vibe.vibrate(Globals.VIBRATEVALUE);

                if (!AuxMode) {

                    if(Globals.ConnectedPanelRange == Globals.prPremierInt)
                        text = new byte[] {Command,(byte)Globals.SmartkeyAreasB12};
                    else if ((Globals.ConnectedPanelRange == Globals.prElite) && (Globals.PANELVERSION >= 300) && (Globals.PD6662ENABLED == 0))
                        setMessage();
                    else
                       text = new byte[] {Command,(byte)Globals.SmartkeyAreasB12,(byte)Globals.SmartkeyAreasB22};

                    // Only area-mode presses change the arming flags, which the exit flash reads
                    // later.
                    FullArming = true;
            		PartArming = false;
            	}
            	
            	else {
                    // In aux mode the frame has four bytes: the third is 0x00 while the output
                    // flag is on and -1 (0xFF) while it is off, and the last byte picks the
                    // output.
                    if (Connections.OP1ON)
                        text = new byte[] {0x4f,0x50,0x00,0x01};
                    else
                        text = new byte[] {0x4f,0x50,-1,0x01};

            	}
        	}
        		
        	if (v == btnPart) {
            	Command = 0x59;
            	if (Globals.BEEP) v.playSoundEffect(SoundEffectConstants.CLICK);
            	if (Globals.VIBRATE) vibe.vibrate(Globals.VIBRATEVALUE);

               if (!AuxMode) {
                    if(Globals.ConnectedPanelRange == Globals.prPremierInt)
                        text = new byte[] {Command,(byte)Globals.SmartkeyAreasB12};
                   else if ((Globals.ConnectedPanelRange == Globals.prElite) && (Globals.PANELVERSION >= 300) && (Globals.PD6662ENABLED == 0))
                        setMessage();
                   else
                       text = new byte[] {Command,(byte)Globals.SmartkeyAreasB12,(byte)Globals.SmartkeyAreasB22};

                   PartArming = true;
                   FullArming = false;

            	}
            	else {
                    // Same output frame for the part key, with last byte 0x02 and the state taken
                    // from OP2ON.
                    if (Connections.OP2ON)
                        text = new byte[] {0x4f,0x50,0x00,0x02};
                    else
                        text = new byte[] {0x4f,0x50,-1,0x02};
            	}
        	}
        	
        	if (v == btnDisarm) {
            	Command = 0x44;
            	if (Globals.BEEP) v.playSoundEffect(SoundEffectConstants.CLICK);
            	if (Globals.VIBRATE) vibe.vibrate(Globals.VIBRATEVALUE);

                if (!AuxMode) {
                    if(Globals.ConnectedPanelRange == Globals.prPremierInt)
                        text = new byte[] {Command,(byte)Globals.SmartkeyAreasB12};
                   else if ((Globals.ConnectedPanelRange == Globals.prElite) && (Globals.PANELVERSION >= 300) && (Globals.PD6662ENABLED == 0))
                        setMessage();
                   else
                       text = new byte[] {Command,(byte)Globals.SmartkeyAreasB12,(byte)Globals.SmartkeyAreasB22};

            		PartArming = false;
            		FullArming = false;
            	}
            	else {
                    // Same output frame for the disarm key, with last byte 0x04 and the state
                    // taken from OP3ON.
                    if (Connections.OP3ON)
                        text = new byte[] {0x4f,0x50,0x00,0x04};
                    else
                        text = new byte[] {0x4f,0x50,-1,0x04};
            	}
        	}
        	
        	// Reset toggles the mode. From area mode it builds a reset frame, switches to OUTPUT
        	// and aux mode, and lights the connect LED turquoise. From aux mode it switches back
        	// to AREA, lights dark blue and returns without sending anything.
        	if (v == btnReset) {

            	Command = 0x52;
            	if (Globals.BEEP) v.playSoundEffect(SoundEffectConstants.CLICK);
            	if (Globals.VIBRATE) vibe.vibrate(Globals.VIBRATEVALUE);

               if (!AuxMode) {
                   if(Globals.ConnectedPanelRange == Globals.prPremierInt)
                       text = new byte[] {Command,(byte)Globals.SmartkeyAreasB12};
                   else if ((Globals.ConnectedPanelRange == Globals.prElite) && (Globals.PANELVERSION >= 300) && (Globals.PD6662ENABLED == 0))
                        setMessage();
                   else
                       text = new byte[] {Command,(byte)Globals.SmartkeyAreasB12,(byte)Globals.SmartkeyAreasB22};

            		Connections.Screen = Connections.OUTPUT;   
            		
            		AuxMode = true;
					ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledturquoise));
            	}
            	else {
            		Connections.Screen = Connections.AREA;
            		
            		AuxMode = false;
            		ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.leddarkblue));
            		return;
            	}
        	}
        	
	        // A frame is sent only when there is an internet connection and Connections.Ready is
	        // true; otherwise the press still rebuilds text and updates the flags but sends
	        // nothing. A reset from area mode has already set AuxMode, so it goes out through the
	        // AuxMode branch.
	        if (Globals.haveInternetConnection && Connections.Ready){	
		        if (AuxMode){
		        	
		        	if (Connections.Ready){ 
        				Connections.writeKeyCommand(text,0);		
		        	}
		        }
		
		        else {
		        	    if (Connections.Ready){
		        			Connections.writeKeyCommand(text,0);					
		        	    }
			        	else if (!Globals.ACTIVEZONEWARNING){
			        		UITitle = getString(R.string.ArmingNotAllowed);
			        		UIMessage = getString(R.string.ActiveZones);
			        		
			        		showUIAlert(UITitle,UIMessage);
		    		    }
		    		    else {
		    		    	Connections.writeKeyCommand(text,0);
		    		    	}
		    	    }
		        }

        }
    };
    
	/**
	 * The selection stays within 0..NumberOfAreas and wraps at both ends. With 4 areas, plus from
	 * 4 gives 0 and minus from 0 gives 4. A toast names the result after every click; this
	 * listener changes only ShowSmartkeyAreas, not the area bytes used in frames.
	 */
	View.OnClickListener areaClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	
        	if (v == btnMinus) {
        		if (Globals.ShowSmartkeyAreas > 0)
        			Globals.ShowSmartkeyAreas = Globals.ShowSmartkeyAreas - 1;
        		else
        			Globals.ShowSmartkeyAreas = Globals.NumberOfAreas;
        	}
        	
            if (v == btnPlus) {
            	if (Globals.ShowSmartkeyAreas < Globals.NumberOfAreas)
            		Globals.ShowSmartkeyAreas = Globals.ShowSmartkeyAreas + 1;
            	else
            		Globals.ShowSmartkeyAreas = 0;
            	}

            	if (Globals.ShowSmartkeyAreas == 0)
            		Toast.makeText(getApplicationContext(), "All User Areas Selected" , Toast.LENGTH_SHORT).show();	
            	else
            		Toast.makeText(getApplicationContext(), "Area "+ Globals.ShowSmartkeyAreas + " Selected" , Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds the user-code frame: 0x58, Command, three code bytes, then area bytes. USERCODE is
     * right-aligned into six characters padded with 'D', and each pair is read as a hex byte; for
     * example "1234" becomes "DD1234", giving 0xDD, 0x12, 0x34. USERCODE must be at most six
     * characters and contain only hex digits, because a longer code runs the index below 0 and a
     * non-hex character makes Integer.decode throw. Neither exception is an IOException, so the
     * catch does not handle them.
     */
    public void setMessage(){

        try{

            String UserCode = "DDDDDD";

            int length = Globals.USERCODE.length();

            char UserCodeChars[] = UserCode.toCharArray();

            // Right-align the user code, padding the left with 'D'
            for (int i = 0; i < length; i++) {
                UserCodeChars[5-i] = Globals.USERCODE.charAt(length -1 -i);
            }

            UserCode = String.valueOf(UserCodeChars);

            String  USERCODE06 = UserCode.substring(0,2);
            String  USERCODE07 = UserCode.substring(2,4);
            String  USERCODE08 = UserCode.substring(4,6);

            // byteValue turns 0xDD into -35, and adding 256 brings it back to 221; the later byte
            // cast restores the same bit pattern.
            int  int6   =   Integer.decode  ("0x"+USERCODE06).byteValue();
            int  int7   =   Integer.decode  ("0x"+USERCODE07).byteValue();
            int  int8   =   Integer.decode  ("0x"+USERCODE08).byteValue();

            if(int6 < 0) int6 = int6+256;
            if(int7 < 0) int7 = int7+256;
            if(int8 < 0) int8 = int8+256;

            // Frame length follows the area count: 6 bytes for up to 8 areas, 7 for 9 to 16 (one
            // more area byte), and 13 for more than 16 (seven more area bytes).
            int SIZE = 6;

            if(Globals.NumberOfAreas > 16)
                SIZE = 13;

            else if(Globals.NumberOfAreas > 8)
                SIZE = 7;

            byte[] bytes = new byte[SIZE];

            bytes[0] = 0x58;
            bytes[1] = Command;
            bytes[2] = (byte) int6;
            bytes[3] = (byte) int7;
            bytes[4] = (byte) int8;
            bytes[5] = (byte) Globals.SmartkeyAreasB12;

            if(Globals.NumberOfAreas > 16){

                bytes[6] = (byte)Globals.SmartkeyAreasB22;
                bytes[7] = (byte)Globals.SmartkeyAreasB32;
                bytes[8] = (byte)Globals.SmartkeyAreasB42;
                bytes[9] = (byte)Globals.SmartkeyAreasB52;
                bytes[10] = (byte)Globals.SmartkeyAreasB62;
                bytes[11] = (byte)Globals.SmartkeyAreasB72;
                bytes[12] = (byte)Globals.SmartkeyAreasB82;

            }
            else if(Globals.NumberOfAreas > 8){

                bytes[6] = (byte)Globals.SmartkeyAreasB22;

            }

            // Writing to the stream is what declares IOException and needs the catch; toByteArray
            // gives text its own copy of the frame.
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

            byteStream.write(bytes);

            for (int i = 0; i < SIZE; i++){
            }

            text = byteStream.toByteArray();
        }catch (IOException e){

            e.printStackTrace();
        }
    }

    /**
     * Shows a modal alert whose single OK button only dismisses it.
     */
    public void showUIAlert(String UITitle, String UIMessage) {
        AlertDialog alertDialog = new AlertDialog.Builder(SmartkeyActivity.this).create();
        alertDialog.setTitle(UITitle);
        alertDialog.setMessage(UIMessage);
        alertDialog.setButton(SmartkeyActivity.this.getString(R.string.OK),new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		dialog.dismiss();
        	} }); 
        alertDialog.show();
    }
	

	/*
	 * Interface methods to catch the connection changed events from the connections class
	 * 
	 * this checks the various conditions that need to be updated if changed
	 */
	
	@Override
	public void onNewLCDStatus(String LCD) {
	 	    // Posting to the main-thread handler keeps view work on the UI thread; the LCD text is
	 	    // not passed to LCDUpdater.
	 	    runhandlerStatus.post(LCDUpdater);
	}
 	
 	@Override
	public void postMessage(final String s) {
        // runOnUiThread lets this method be called from any thread; the toast is long and centred
        // horizontally.
        runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	Toast toast = Toast.makeText(getApplicationContext(), s , Toast.LENGTH_LONG);
		    	toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
	            toast.show();
		  }
		});
    }
 	
	@Override
	public void connectionChanged()	{
 	    // Posting runs checkConnection on the main thread, where the LED views can be changed.
 	    runhandlerConnectionChanged.post(connectionChangedUpdater);
	}

	@Override
	public void somethingChanged()	{
    	runhandlerSomethingChanged.post(somethingChangedUpdater);
	}

   	/**
   	 * Handlers created in field initialisers bind to the thread that constructs the activity,
   	 * which is the main thread, so every runnable posted to them touches views there.
   	 */
   	private Handler runhandlerStatus = new Handler();

   	private Runnable LCDUpdater = new Runnable() {
 	   	
    	@Override
   		public void run() {
   		}
   	};
   	
   	private Handler runhandlerConnectionChanged = new Handler();

   	private Runnable connectionChangedUpdater = new Runnable() {
   		
       	@Override
   		public void run() {

    		checkConnection();
   		}
   	};

   	private Handler runhandlerSomethingChanged = new Handler();

   	private Runnable somethingChangedUpdater = new Runnable() {
 	   
   		@Override
   			public void run() {

    			// Nothing is redrawn unless the connection is Ready. After that, aux mode wins,
    			// then exit, then an alarm while fully or part armed; otherwise the plain armed
    			// state is shown.
    			if (Connections.Ready) {
    				
    			if (AuxMode) checkAuxMode();
    			else
    				if (Connections.Exit) onExit();
    				else
    					if (Connections.Alarm && (Connections.Full || Connections.Part)) onAlarm();
    					else checkStatus();		
   			}
   		}
   	};
   	
	/**
	 * Later checks overwrite earlier ones, so the priority is Disconnected (orange), then logged
	 * in in aux mode (turquoise), then Ready (dark blue), then LoggedIn (blue), then Connected
	 * (pink). For example, connected, logged in and Ready outside aux mode gives dark blue. If no
	 * flag is set, the LED keeps its previous colour.
	 */
	public void checkConnection() {

		if (Connections.Connected) ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledpink));

		if (Connections.LoggedIn && !AuxMode) ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblue));
    			
		if (Connections.Ready && !AuxMode)  ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.leddarkblue));

		if (Connections.LoggedIn && AuxMode)  ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledturquoise));
			
		if (Connections.Disconnected) ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledorange));		
	}
	
	/**
	 * A pending reset or an alarm lights all three LEDs. Otherwise full shows red, part shows
	 * orange, and disarmed shows green only when neither full nor part is set.
	 */
	public void checkStatus() {
		if (Connections.ResetRequired || Connections.Alarm) {

			ivFullArmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledred));
			ivPartArmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledorange));	
			ivDisarmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledgreen));
		}
		else 
		{	 											
		if (Connections.Full) ivFullArmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledred));
    	else ivFullArmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));
    		
		if (Connections.Part) ivPartArmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledorange));
		else ivPartArmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));
		
		if (!Connections.Full && !Connections.Part) ivDisarmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledgreen));
		else ivDisarmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));
		}
	}

	/**
	 * In aux mode the three LEDs show outputs 1, 2 and 3 instead of the arming state.
	 */
	public void checkAuxMode() {
		
		if (Connections.OP1ON) ivFullArmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledred));
		else ivFullArmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));
		
		if (Connections.OP2ON) ivPartArmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledorange));			
		else ivPartArmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));
		
		if (Connections.OP3ON) ivDisarmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledgreen));
		else ivDisarmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));       		
	}
	
	/**
	 * The LEDs are blanked, then relit 1000 ms later, so each alarm update gives one flash.
	 */
	public void onAlarm() {
		ivFullArmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));
		ivPartArmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));
		ivDisarmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));		
		runhandlerAlarm.postDelayed(AlarmUpdater, 1000);
	}

   	private Handler runhandlerAlarm = new Handler();

   	private Runnable AlarmUpdater = new Runnable() {
   		
       	@Override
   		public void run() {
       		ivFullArmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledred));
       		ivPartArmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledorange));
       		ivDisarmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledgreen));	
            }
   		};
 
	/**
	 * During exit only the disarmed LED stays lit; one second later the full or part LED is added
	 * if Exit still holds, chosen by the last area-mode key press.
	 */
	public void onExit() {		
		ivDisarmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledgreen));	
		ivPartArmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));
		ivFullArmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));
		runhandlerExit.postDelayed(ExitUpdater, 1000);
	}

   	private Handler runhandlerExit = new Handler();

   	private Runnable ExitUpdater = new Runnable() {
       	
       	@Override
   		public void run() {
       		// The catch swallows any exception, including unboxing FullArming or PartArming while
       		// they are still null before the first key press.
       		try{
	    		if (Connections.Exit && FullArming) {
	        		ivFullArmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledred));
				}
				else if (Connections.Exit && PartArming) {
	        		ivPartArmed.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledorange));
				}
			}catch(Exception e) {
     		
			}
        }
    };

	/**
	 * Haptic feedback on the four command keys follows Globals.VIBRATE.
	 */
	private void InitialiseVibrate() {
    
		if (Globals.VIBRATE) {
			btnArm.setHapticFeedbackEnabled(true);
			btnDisarm.setHapticFeedbackEnabled(true);
			btnPart.setHapticFeedbackEnabled(true);
			btnReset.setHapticFeedbackEnabled(true);
		
			setVibrateListener();
		}
		else {
			btnArm.setHapticFeedbackEnabled(false);
			btnDisarm.setHapticFeedbackEnabled(false);
			btnPart.setHapticFeedbackEnabled(false);
			btnReset.setHapticFeedbackEnabled(false);
		}
	}

	private void setVibrateListener(){
   
		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);		
	}
   
	/**
	 * Click sounds on the four command keys follow Globals.BEEP; the listener also plays its own
	 * click under the same flag.
	 */
	private void InitialiseBeep() {
    
		if (Globals.BEEP) {
			btnArm.setSoundEffectsEnabled(true);
			btnDisarm.setSoundEffectsEnabled(true);
			btnPart.setSoundEffectsEnabled(true);
			btnReset.setSoundEffectsEnabled(true);
	
		}
		else {
			btnArm.setSoundEffectsEnabled(false);	
			btnDisarm.setSoundEffectsEnabled(false);
			btnPart.setSoundEffectsEnabled(false);
			btnReset.setSoundEffectsEnabled(false);
		}
   	}
    
	public void getSoundEffects() {
    	
    	try {
    		// The setting defaults to 0 when absent, and SoundEffectsOn becomes true only for
    		// exactly 1. If the read throws, SoundEffectsOn keeps its previous value, which is
    		// false on first use.
    		int Test = Settings.System.getInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);

    		if (Test == 1) SoundEffectsOn = true;
    		else SoundEffectsOn = false;
    		
    	} catch (Exception SettingNotFoundException) {
    		
    	}
    }
    
    public void setSoundEffects() {
    	
    	// The system sound-effects setting is switched on only when beeps are wanted and it was
    	// off. Any exception, such as a refused settings write, is swallowed and leaves the
    	// setting unchanged.
    	try {
    		if (Globals.BEEP == true) {
    			if (SoundEffectsOn == false) 
    				Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
    		}
    		
    	}catch (Exception e) {
    		
    	}
    }
	public void Disconnect() {
		
		// The connect LED turns pink before the panel disconnect is requested.
		ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledpink));
		
		Connections.DisconnectFromPanel();  // Disconnect from panel only
	}
    
		
	@Override
	   public void onBackPressed() {
		
		endActivity();
	}

	public void endActivity() {

        // Auto-login and aux mode are cleared on every exit. The panel is disconnected only when
        // there is an internet connection, the panel is connected and STAYCONNECTED is 0, with a
        // toast unless DISCONNECTINGWARNING is set. Every path ends in finish.
        Globals.StartAutoLogin = 0;
        AuxMode = false;

		if (Globals.haveInternetConnection) {
	    
		    if (Connections.Connected && Globals.STAYCONNECTED == 0) {
		    
		        if (!Globals.DISCONNECTINGWARNING) {
			
			        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.Disconnecting) +" "+getString(R.string.Please_wait) , Toast.LENGTH_LONG);
			        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
			        toast.show();
		        }
			
			    Disconnect();
			    finish();
		    }	
		    else finish();
        }
		else finish();
    }


    @Override
    public void finish() {
        super.finish();
        // The reverse slide animation is applied on every exit path, including back, mirroring the
        // entry transition set in onCreate.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

}
