/*
 * Lets the user type a message of at most 32 printable characters and send it to the connected
 * panel, while showing the panel's LCD status and the connection state. onCreate sets up the views
 * and sets this activity as connections.owner. It also starts a connection when one is needed. The
 * PanelInterface callbacks onNewLCDStatus and connectionChanged post Runnables to Handlers that
 * the activity creates, so the views are updated through those Handlers. The send button builds
 * one of two frames, chosen by panel range, version and the AES flag: a one-byte prefix plus the
 * 32-character text, or a Wintex memory write. Leaving the screen disconnects unless
 * stay-connected is set.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.valdatia.Valdatia_app.MemoryMaps.PanelMemory;
import com.valdatia.Valdatia_rkp.R;

import java.io.ByteArrayOutputStream;

@SuppressWarnings("unused")
public class SendMessageActivity extends Activity implements PanelInterface {
	
	Button btnBack, btnAdd;
	ImageView ivConnect;

	private Button btnSendMessage;
	private TextView txtLCD;
	private TextView txtMessage;

	Typeface type;
	
	/**
	 * TEMPLCDSTATUS holds the latest raw status passed to onNewLCDStatus, and LCDSTATUS holds the
	 * two-line form that LCDUpdater builds from it.
	 */
	private String TEMPLCDSTATUS,LCDSTATUS,LCDMESSAGE;

	TextView tvTitle;

	byte Key01 = 0x01;
	Connections connections = Connections.getInstance();

	String tag = ""; // used for debugging

	String  NewText;
	byte[] text;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  

		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		Window w = getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Android requires requestWindowFeature before setContentView and setFeatureInt after it,
		// otherwise the custom title cannot be applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.sendmessage);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(Globals.SITENAME);

		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setVisibility(View.INVISIBLE);
		btnAdd.setText("");

		ivConnect = (ImageView) findViewById(R.id.ivConnect);
		ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setText("< " + getResources().getString(R.string.Back));

		// After this, the shared Connections instance can reach this screen's PanelInterface
		// callbacks.
		connections.owner = this; // Get the connections to talk to this activity for updating itself

		type = Typeface.createFromAsset(getAssets(), "fonts/applcd.ttf");

		// setText must run first because it finds txtLCD, txtMessage and btnSendMessage, which
		// setKeypress, setTextViewFilters and the lines below use.
		setText(); // Initialise text
		setKeypress(); // Initialise keypress
		setButtonClicks();

		setTextViewFilters();

		connections.Screen = connections.KEYPAD;

		txtLCD.setTypeface(type);
		txtLCD.setText("");
		txtMessage.setTypeface(type);
		txtMessage.setMaxLines(2);
		txtMessage.setText("");


		// Connects only when the user has not chosen to stay connected and no link exists yet;
		// with no network the LCD shows the no-internet text instead.
		if (Globals.STAYCONNECTED == 0 && !connections.Connected) {
			// Connect if not connected and not staying connected
			if (Globals.haveNetworkConnection(this)) {
				txtLCD.setText(Globals.Connecting);
				AppDelegate.Connect(this);
			} else {
				txtLCD.setText(Globals.NoInternet);
			}
		}
	}

	/**
	 * Each lifecycle callback logs the event and passes this activity to the matching AppDelegate
	 * hook; the boolean from onAppResume is not used.
	 */
	public void onResume() {
		super.onResume();
		Log.w(tag, "onResume() event");
		if (AppDelegate.onAppResume(this)) {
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
		AppDelegate.onAppDestroy(this);
	}


	private void setText() {		
		txtLCD = (TextView) findViewById(R.id.txtLCD);
		txtMessage = (TextView) findViewById(R.id.txtMessage);
		btnSendMessage = (Button) findViewById(R.id.btnSendMessage);
		setTitle(Globals.SITENAME);
	}

	public void setKeypress() {
		btnSendMessage.setOnClickListener(keypadClickListener);
	}

	/**
	 * A tap does nothing unless there is internet and the connection reports Ready, so nothing is
	 * sent while connecting or logging in.
	 */
	View.OnClickListener keypadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Globals.haveInternetConnection) {
				if (connections.Ready) {
					sendMessageToPanel();
				}
			}
		}
	};
	
	/**
	 * Two filters run on every edit: the custom one removes characters outside codes 32 to 125,
	 * then LengthFilter caps the field at 32 characters, which sendMessageToPanel relies on when
	 * filling its 32-byte buffer.
	 */
	private void setTextViewFilters() {
		
		InputFilter filter = new InputFilter() { 
				@Override 
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				  StringBuilder builder = new StringBuilder(end - start); 
				
				  // Returns null to accept the edit unchanged, otherwise only the allowed
				  // characters; pasting "a\tb" gives "ab" because tab is code 9.
				  boolean foundMatch = false; 
				  for (int i = start; i < end; i++) { 
				    char c = source.charAt(i); 
				    if (isCharAllowed(c))
				      builder.append(c); 
				    else 
				      foundMatch = true; 
				  } 
				    // All characters allowed, so keep the original input
				    if (!foundMatch) {
				      return null; 
				    } 
				  else { 
				    // Return only the allowed characters, retaining the styles that were applied
				    if (source instanceof Spanned) { 
				      // Spans from the source are copied onto the filtered text so its styling
				      // survives the removal.
				      SpannableString spannableString = new SpannableString(builder); 
				      TextUtils.copySpansFrom( 
				      (Spanned) source, start, builder.length(), 
				      null, spannableString, 0); 
				      return spannableString; 
				    } else { 
				      return builder; 
				      } 
				    } 
				  }

				
				// Accepts codes 32 through 125 inclusive (space up to '}'); control characters and
				// codes from 126 up, including non-ASCII letters, are rejected.
				private boolean isCharAllowed(char c) {
				 boolean ret = true;

				 if (c >= 32 && c<= 125)
					 ret = true;
				 else
					 ret = false;
				  
				 return ret; 
				}
			
			};
			txtMessage.setFilters(new InputFilter[] {filter, new InputFilter.LengthFilter(32)} );
	
	}
	

	/**
	 * Elite panels at version 301 or later with AES enabled get the prefixed-text frame through
	 * writeKeyCommand mode 0; every other panel gets a Wintex write to PanelMemory.Add_LCDMessage
	 * through mode 1. Any exception while building or sending is logged and shown as a "Message
	 * not sent" toast.
	 */
	public void sendMessageToPanel() {

		if ((Globals.ConnectedPanelRange == Globals.prElite) && ((Globals.PANELVERSION >= 301L) && (Globals.USEAES))) {
			try {

				NewText = txtMessage.getText().toString();
				text = new byte[]{0x4D};
				StringBuilder Buf = new StringBuilder();
				Buf.setLength(0);
				for (int i = 0; i < NewText.length(); i++) {
					Buf.append(NewText.charAt(i));
				}
				//Pad out the string for messages shorter than 32 chars
				if ((NewText.length() < 32)) {
					for (int i = NewText.length(); i < 32; i++) {
						Buf.append( (char)0);
				}
				}
				String Text = Buf.toString();
				
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				outputStream.write(text);
				outputStream.write(Text.getBytes());

				text = outputStream.toByteArray();

				connections.writeKeyCommand(text, 0);
			} catch (Exception e) // any other exception not caught
			{
				Log.i("Area Text Exception: ", e.toString());
				postMessage("Message not sent");
			}
		}
		else {
		//Send LCD message-----------------------------------------------------------------------------------------------------------------------------------
		
		try {
			//Write 32 bytes to the LCD message address
			byte addrLow = (byte) (PanelMemory.Add_LCDMessage >> 0 & 0xFF);
			// The address goes into the header high byte first, after a leading 0x00; an address
			// of 0x1234 gives addrHigh 0x12 and addrLow 0x34.
			byte addrHigh = (byte) (PanelMemory.Add_LCDMessage >> 8 & 0xFF);

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			outputStream.write(0x00);
			outputStream.write(addrHigh);
			outputStream.write(addrLow);

			// The count byte 0x20 (32) matches the 32 data bytes that follow, so the body passed
			// to wintexSumData with 'W' is 36 bytes long.
			outputStream.write(0x20);

			NewText = txtMessage.getText().toString();

			byte[] buf = new byte[32];
			for (int i = 0; i < NewText.length(); i++) {
				// Each char is cast straight to a byte. The input filter keeps codes within 32 to
				// 125 and the length within 32, so the cast loses nothing and buf is never
				// overrun.
				buf[i] = (byte) NewText.charAt(i);
				outputStream.write(buf, i, 1);
			}
			//Pad out the string for messages shorter than 32 chars
			if ((NewText.length() < 32)) {
				for (int i = NewText.length(); i < 32; i++) {
					buf[i] = (byte) 0x00;
					outputStream.write(buf, i, 1);
				}
			}

			byte[] message = outputStream.toByteArray();

			message = connections.wintexSumData(message, 'W');

			connections.writeKeyCommand(message, 1); //uses wintex commands
		} catch (Exception e) // any other exception not caught
		{
			Log.i("Area Text Exception: ", e.toString());
			postMessage("Message not sent");
		}
		}
	}

	public void postMessage(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(),
						message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
		});
	}

	/**
	 * Stores the string and posts LCDUpdater to runhandler, which was created along with the
	 * activity. If several statuses arrive before the post runs, each run shows the latest one.
	 */
	public void onNewLCDStatus(String s) {

		TEMPLCDSTATUS = s; // Save the new LCD message

	    runhandler.post(LCDUpdater);  //Update the display
	}


	private Handler runhandler = new Handler();


	private Runnable LCDUpdater = new Runnable() {
		public void run() {

			String LCD = TEMPLCDSTATUS;
			String LCDTop = "", LCDBottom = "";


			// Splits the status for a 16-by-2 display. A 40-character status shows characters 0 to
			// 15 on top and 16 to 31 below, and drops the last 8. A 20-character status gives a
			// 4-character bottom line. Sixteen characters or fewer stay on one line.
			if (LCD.length() > 16) {
				LCDTop = LCD.substring(0, 16);

				if (LCD.length() > 32) {
					LCDBottom = LCD.substring(16, (LCD.length() - (LCD.length() - 32)));
				} else {
					LCDBottom = LCD.substring(16, LCD.length());
				}

				LCDSTATUS = LCDTop + "\n" + LCDBottom;

			} else { //LCD less than 16 characters
				LCDSTATUS = LCD;
			}


			// Update the screen
			LCDMESSAGE = LCDSTATUS;
			txtLCD.setText(LCDMESSAGE);
		}
	};


	public void connectionChanged() {
		runhandlerConnectionChanged.post(connectionChangedUpdater);
	}


	private Handler runhandlerConnectionChanged = new Handler();


	private Runnable connectionChangedUpdater = new Runnable() {
		public void run() {
			checkConnection(); // Change connection screen
		}
	};


	public void somethingChanged() {
		runhandlerSomethingChanged.post(somethingChangedUpdater);
	}


	private Handler runhandlerSomethingChanged = new Handler();


	private Runnable somethingChangedUpdater = new Runnable() {
		public void run() {
		}
	};



	/**
	 * The checks do not exclude each other: later ones overwrite earlier ones, so when several
	 * flags are true the last match wins. For example, Disconnected beats Connecting, and for the
	 * icon the orange Disconnected LED overrides the Ready one.
	 */
	public void checkConnection() {
		if (connections.Connecting) {
			txtLCD.setText(Globals.Connecting);
		}

		if (connections.LoggingIn) {
			txtLCD.setText(Globals.LoggingInToPanel);
		}
		if (connections.GettingPanelType) {
			txtLCD.setText(Globals.CheckingPanelType);
		}
		if (connections.GettingUserAreas) {
			txtLCD.setText(Globals.CheckingUserAreas);
		}
		if (connections.SyncingClock) {
			txtLCD.setText(Globals.SyncingClock);
		}
		if (connections.ConnectionFailed) {
			txtLCD.setText(Globals.CannotConnect);
		}
		if (connections.LogInFailed) {
			txtLCD.setText(Globals.UDLIncorrect);
		}
		if (connections.Disconnected) {
			txtLCD.setText(Globals.Disconnected);
		}
		if (connections.RequestingAccess) {
			txtLCD.setText(Globals.RequestingAccess);
		}
		// Update the "connection icon" on the screen
		// Connected
		if (connections.Connected) {
			ivConnect.setBackgroundDrawable(
					getResources().getDrawable(R.drawable.ledpink));
		}
		// Logged in but not ready
		if (connections.LoggedIn) {
			ivConnect.setBackgroundDrawable(
					getResources().getDrawable(R.drawable.ledblue));
		}
		// All systems go
		if ((connections.Ready)) {
			ivConnect.setBackgroundDrawable(
					getResources().getDrawable(R.drawable.leddarkblue));
		}
		// Disconnected
		if (connections.Disconnected) {
			ivConnect.setBackgroundDrawable(
					getResources().getDrawable(R.drawable.ledorange));
		}
	}


	/**
	 * setContentView replaces every view, so the current texts are saved first. The views are then
	 * looked up again and their listeners, filters and typefaces reapplied before the texts are
	 * put back.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		CharSequence oldMessage = txtMessage.getText();
		CharSequence oldLCD = txtLCD.getText();
		setContentView(R.layout.sendmessage);
		setText();
		setKeypress();
		setButtonClicks();
		setTextViewFilters();
		connections.Screen = connections.KEYPAD;
		txtLCD.setTypeface(type);
		txtLCD.setText(oldLCD);
		txtMessage.setTypeface(type);
		txtMessage.setMaxLines(2);
		txtMessage.setText(oldMessage);
	}


	public void Disconnect() {
		connections.DisconnectFromPanel();
	}


	/***** Button handlers *****/

	public void setButtonClicks() {


		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				endActivity();
			}
		});

	}


	@Override
	public void onBackPressed() {
		endActivity();
	}


	/**
	 * Clears StartAutoLogin. With internet, it disconnects only when connected and stay-connected
	 * is off, showing a disconnecting toast unless DISCONNECTINGWARNING is set. The activity
	 * finishes in every case.
	 */
	public void endActivity() {
		Globals.StartAutoLogin = 0;
		if (Globals.haveInternetConnection) {
			if (connections.Connected && (Globals.STAYCONNECTED == 0)) {
				if (!Globals.DISCONNECTINGWARNING) {
					Toast toast = Toast.makeText(getApplicationContext(),
							getString(R.string.Disconnecting) + " " + getString(R.string.Please_wait), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}

				Disconnect();
			}
			finish();
		} else {
			finish();
		}
	}

	/**
	 * Plays the reverse slide so leaving mirrors the entry animation set in onCreate.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
}
