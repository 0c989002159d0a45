/*
 * Shows an on-screen keypad whose twenty buttons each send a three-byte key command through the
 * shared Connections singleton, and shows the status text sent back over that connection in a
 * two-line LCD-style view. onResume makes this activity the connection's owner, binds the buttons
 * and, when the stay-connected setting is 0 and there is no open connection, starts connecting.
 * The PanelInterface callbacks (onNewLCDStatus, connectionChanged, somethingChanged) post
 * Runnables to Handlers, and postMessage uses runOnUiThread, so that Toasts and view changes run
 * on the UI thread. Spoken feedback through TextToSpeech is used only while Globals.KEYPADSPEECH
 * is set. Leaving through Back or endActivity may disconnect and always shuts down speech.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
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

import java.util.Locale;

public class KeypadActivity extends Activity implements TextToSpeech.OnInitListener, PanelInterface  {

	/**
	 * View fields are re-bound by setText after every setContentView; setKeypress, InitialiseBeep
	 * and InitialiseVibrate use them, so they must run after setText.
	 */
	private Button btn01, btn02, btn03, btn04, btn05, btn06, btn07, btn08, btn09, btn00, btnYes, btnNo,
	btnOmit, btnChime, btnPart, btnArea, btnReset, btnUp, btnDown, btnMenu;

	Button btnAdd;
	Button btnBack;

	private TextView txtLCD;

	/**
	 * LCD text after splitting into at most two 16-character lines; it is written only by
	 * LCDUpdater.
	 */
	private String LCDSTATUS;
	/**
	 * Raw status from onNewLCDStatus, kept until LCDUpdater runs; if two statuses arrive before it
	 * runs, both posted runs read the latest one.
	 */
	private String TEMPLCDSTATUS;
	/**
	 * Text last shown on the LCD, used to detect a change and to restore the display after a
	 * configuration change.
	 */
	private String LCDMESSAGE;
	/**
	 * True when the last LCD update differed from the text shown before it; only then are status
	 * phrases spoken.
	 */
	public boolean NewMessage;

	Typeface type;

	/**
	 * Last command built by the click listener, sent as a whole by writeKeyCommand.
	 */
	byte[] text;

	/**
	 * Key values sent as the third byte of a key command; Key01 is also used as the second byte of
	 * every command.
	 */
	byte Key01 = 0x01;
	byte Key02 = 0x02;
	byte Key03 = 0x03;
	byte Key04 = 0x04;
	byte Key05 = 0x05;
	byte Key06 = 0x06;
	byte Key07 = 0x07;
	byte Key08 = 0x08;
	byte Key09 = 0x09;
	byte Key00 = 0x0A;
	byte KeyYes = 0x0D;
	byte KeyNo = 0x0F;
	byte KeyOmit = 0x0B;
	byte KeyChime = 0x14;
	byte KeyPart = 0x0E;
	byte KeyArea = 0x10;
	byte KeyReset = 0x15;
	byte KeyUp = 0x16;
	byte KeyDown = 0x17;
	byte KeyMenu = 0x0C;

	/**
	 * First byte of every key command.
	 */
	byte Key = 75;

	private TextToSpeech keypadTTS;
	/**
	 * Request code for the voice-data check, matched again in onActivityResult.
	 */
	private int TTS_CHECKSUM = 1234;

	public boolean SoundEffectsOn;
	public Vibrator vibe;

	TextView tvTitle;
	ImageView ivConnect;

	/**
	 * Shared connection object; this activity registers itself as its owner in onResume so that
	 * the PanelInterface callbacks reach it.
	 */
	Connections connections=Connections.getInstance();

	String tag="";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Enter animation; finish applies the mirrored exit animation.
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		Window window = this.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this,R.color.gray));

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Android requires window features to be requested before setContentView, and
		// setFeatureInt can only be called after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// The basic layout is used only in portrait with BASICKEYPAD set; landscape always uses
		// the full keypad.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if (Globals.BASICKEYPAD)
			{
				setContentView(R.layout.keypadbasic);
			}
			else
			{
				setContentView(R.layout.keypad);
			}
		}
		else
		{
			setContentView(R.layout.keypad);
		}

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(Globals.SITENAME);

		// The shared title layout has an add button and a connection icon, both hidden on this
		// screen.
		btnAdd=(Button)findViewById(R.id.btnAdd);
		btnAdd.setVisibility(View.INVISIBLE);

		ivConnect=(ImageView)findViewById(R.id.ivConnect);
		ivConnect.setVisibility(View.INVISIBLE);

        btnBack=(Button)findViewById(R.id.btnBack);
        btnBack.setText("< " + getResources().getString(R.string.Back));

		setButtonClicks();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.w(tag, "onResume() event");
		// All keypad setup is skipped when AppDelegate.onAppResume returns false.
		if(AppDelegate.onAppResume(this))
		{
			// Claims the shared connection's callbacks for this screen, replacing any previous
			// owner.
			connections.owner=this;

			// Loaded on every successful resume; onConfigurationChanged reuses the loaded
			// Typeface.
			type = Typeface.createFromAsset(getAssets(), "fonts/applcd.ttf");

			// Created only once per activity instance; CheckTTS may later replace it once voice
			// data is confirmed.
			if (Globals.KEYPADSPEECH && (keypadTTS == null))
			{
				keypadTTS = new TextToSpeech(this, this);
				CheckTTS();
			}

			setText();
			setKeypress();
			InitialiseBeep();
			InitialiseVibrate();

			// Tells the connection which screen is showing.
			connections.Screen = connections.KEYPAD;

			// The LCD is cleared here, so the next status counts as new in LCDUpdater only if it
			// differs from LCDMESSAGE.
			NewMessage = false;
			txtLCD.setTypeface(type);
			txtLCD.setText("");
			txtLCD.setBackgroundColor(getResources().getColor(R.color.lcdback));

			// Reset to 0 on every resume.
			Globals.UseWintexProtocol=0;

			// connect here only when Stay Connected is off and there is no open connection
			if ((Globals.STAYCONNECTED == 0) && !connections.Connected)
			{
				if (Globals.haveInternetConnection)
				{
					txtLCD.setText(Globals.Connecting);
					speakWordsAdd(Globals.Connecting);

					AppDelegate.Connect(this);
				}
				else
				{
					txtLCD.setText(Globals.NoInternet);
					speakWordsAdd(Globals.NoInternet);
				}

			}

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
		// Stops any queued speech and releases the engine after the AppDelegate teardown.
		ShutdownTTS();
	}

	public void setButtonClicks()
	{
		// The title bar's Back button takes the same exit path as the system back key.
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				endActivity();
			}
		});

	}

	/**
	 * Starts the platform's voice-data check; its answer arrives in onActivityResult under
	 * TTS_CHECKSUM.
	 */
	public void CheckTTS()
	{
		Intent checkTTSIntent = new Intent();
		checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(checkTTSIntent, TTS_CHECKSUM);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (Globals.KEYPADSPEECH)
		{
			if (requestCode ==TTS_CHECKSUM)
			{
				// The engine created in onResume is shut down and a fresh one built, so onInit
				// runs again and sets the language.
				if (resultCode ==TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
				{
					ShutdownTTS();
					keypadTTS=new TextToSpeech(this,this);
				}
				else
				{
					// Voice data is missing, so the platform installer is opened; no new engine is
					// built on this path.
					Intent installTTSIntent=new Intent();
					installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					startActivity(installTTSIntent);
				}
			}
		}

	}

	/**
	 * Called by each TextToSpeech built with this activity as listener; success sets UK English,
	 * error shows a Toast, other statuses are ignored.
	 */
	@Override public void onInit(int initStatus)
	{
		if (Globals.KEYPADSPEECH)
		{
			if (initStatus ==TextToSpeech.SUCCESS)
			{
				keypadTTS.setLanguage(Locale.UK);
			}
			else if (initStatus==TextToSpeech.ERROR)
			{
				Toast.makeText(this, "TTS Failed", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Queues speech when speech is enabled; it depends on keypadTTS having been built in onResume
	 * first.
	 */
	public void speakWordsAdd(String Speech)
	{
		if (Globals.KEYPADSPEECH)
		{
			// Dashes, '>', dots and line breaks are turned into spaces so the engine reads words
			// only; for example "Area-1.\n" becomes "Area 1  ".
			String StrippedMessage = Speech;
			StrippedMessage = StrippedMessage.replace("-", " ");
			StrippedMessage = StrippedMessage.replace(">", " ");
			StrippedMessage = StrippedMessage.replace(".", " ");
			StrippedMessage = StrippedMessage.replace("\n", " ");
			StrippedMessage = StrippedMessage.replace("\r", " ");

			// QUEUE_ADD plays messages one after another instead of cutting off the phrase being
			// spoken.
			keypadTTS.speak(StrippedMessage, TextToSpeech.QUEUE_ADD, null);
		}
	}

	public void ShutdownTTS()
	{
		if (keypadTTS!=null)
		{
			keypadTTS.stop();
			keypadTTS.shutdown();
		}
	}

	/**
	 * Finds the keypad views in the current layout; it must run after each setContentView because
	 * the old view objects are dropped.
	 */
	private void setText()
	{
		btn01 = (Button) findViewById(R.id.btn01);
		btn02 = (Button) findViewById(R.id.btn02);
		btn03 = (Button) findViewById(R.id.btn03);
		btn04 = (Button) findViewById(R.id.btn04);
		btn05 = (Button) findViewById(R.id.btn05);
		btn06 = (Button) findViewById(R.id.btn06);
		btn07 = (Button) findViewById(R.id.btn07);
		btn08 = (Button) findViewById(R.id.btn08);
		btn09 = (Button) findViewById(R.id.btn09);
		btn00 = (Button) findViewById(R.id.btn00);
		btnYes = (Button) findViewById(R.id.btnYes);
		btnNo = (Button) findViewById(R.id.btnNo);
		btnOmit = (Button) findViewById(R.id.btnOmit);
		btnChime = (Button) findViewById(R.id.btnChime);
		btnPart = (Button) findViewById(R.id.btnPart);
		btnArea = (Button) findViewById(R.id.btnArea);
		btnReset = (Button) findViewById(R.id.btnReset);
		btnUp = (Button) findViewById(R.id.btnUp);
		btnDown = (Button) findViewById(R.id.btnDown);
		btnMenu = (Button) findViewById(R.id.btnMenu);

		txtLCD = (TextView)findViewById(R.id.txtLCD);

		setTitle(Globals.SITENAME);
	}

	/**
	 * Every key shares one listener, which tells keys apart by comparing view identity.
	 */
	public void setKeypress()
	{
		btn01.setOnClickListener(keypadClickListener);
		btn04.setOnClickListener(keypadClickListener);
		btn07.setOnClickListener(keypadClickListener);
		btnYes.setOnClickListener(keypadClickListener);

		btn02.setOnClickListener(keypadClickListener);
		btn05.setOnClickListener(keypadClickListener);
		btn08.setOnClickListener(keypadClickListener);
		btn00.setOnClickListener(keypadClickListener);

		btn03.setOnClickListener(keypadClickListener);
		btn06.setOnClickListener(keypadClickListener);
		btn09.setOnClickListener(keypadClickListener);
		btnNo.setOnClickListener(keypadClickListener);

		btnOmit.setOnClickListener(keypadClickListener);
		btnChime.setOnClickListener(keypadClickListener);
		btnPart.setOnClickListener(keypadClickListener);

		btnArea.setOnClickListener(keypadClickListener);
		btnReset.setOnClickListener(keypadClickListener);
		btnUp.setOnClickListener(keypadClickListener);
		btnDown.setOnClickListener(keypadClickListener);
		btnMenu.setOnClickListener(keypadClickListener);
	}

	/**
	 * Each branch gives the click sound and vibration that the settings allow, then stores the
	 * command in the text field.
	 */
	View.OnClickListener keypadClickListener=new View.OnClickListener() {
		public void onClick(View v) {
			// Each key builds a 3 byte command: text[0] is the keypad control byte,
			// text[1] is always the key action (0x01) and text[2] is the value of the
			// key that was clicked
			if (v == btn01) {
				if (Globals.BEEP)
                    v.playSoundEffect(SoundEffectConstants.CLICK);
				if (Globals.VIBRATE)
                    vibe.vibrate(Globals.VIBRATEVALUE);

				text = new byte[] { Key, Key01, Key01 };
            } else if (v == btn04) {
				if (Globals.BEEP)
                    v.playSoundEffect(SoundEffectConstants.CLICK);
				if (Globals.VIBRATE)
                    vibe.vibrate(Globals.VIBRATEVALUE);

				text = new byte[] { Key, Key01, Key04 };
            } else if (v == btn07) {
				if (Globals.BEEP)
                    v.playSoundEffect(SoundEffectConstants.CLICK);
				if (Globals.VIBRATE)
                    vibe.vibrate(Globals.VIBRATEVALUE);

				text = new byte[] { Key, Key01, Key07 };
            } else if (v == btnYes) {
				if (Globals.BEEP)
                    v.playSoundEffect(SoundEffectConstants.CLICK);
				if (Globals.VIBRATE)
                    vibe.vibrate(Globals.VIBRATEVALUE);

				text = new byte[] { Key, Key01, KeyYes };

			}
			else if (v == btn02) {
				if (Globals.BEEP)
                    v.playSoundEffect(SoundEffectConstants.CLICK);
				if (Globals.VIBRATE)
                    vibe.vibrate(Globals.VIBRATEVALUE);

				text = new byte[] { Key, Key01, Key02 };
            } else if (v == btn05) {
				if (Globals.BEEP)
                    v.playSoundEffect(SoundEffectConstants.CLICK);
				if (Globals.VIBRATE)
                    vibe.vibrate(Globals.VIBRATEVALUE);

				text = new byte[] { Key, Key01, Key05 };
            } else if (v == btn08) {
				if (Globals.BEEP)
                    v.playSoundEffect(SoundEffectConstants.CLICK);
				if (Globals.VIBRATE)
                    vibe.vibrate(Globals.VIBRATEVALUE);

				text = new byte[] { Key, Key01, Key08 };
            } else if (v == btn00) {
				if (Globals.BEEP)
                    v.playSoundEffect(SoundEffectConstants.CLICK);
				if (Globals.VIBRATE)
                    vibe.vibrate(Globals.VIBRATEVALUE);

				text = new byte[] { Key, Key01, Key00 };
			}
			else if (v == btn03) {
				if (Globals.BEEP)
                    v.playSoundEffect(SoundEffectConstants.CLICK);
				if (Globals.VIBRATE)
                    vibe.vibrate(Globals.VIBRATEVALUE);

				text = new byte[] { Key, Key01, Key03 };
            } else if (v == btn06) {
				if (Globals.BEEP)
                    v.playSoundEffect(SoundEffectConstants.CLICK);
				if (Globals.VIBRATE)
                    vibe.vibrate(Globals.VIBRATEVALUE);

				text = new byte[] { Key, Key01, Key06 };
            } else if (v == btn09) {
				if (Globals.BEEP)
                    v.playSoundEffect(SoundEffectConstants.CLICK);
				if (Globals.VIBRATE)
                    vibe.vibrate(Globals.VIBRATEVALUE);

				text = new byte[] { Key, Key01, Key09 };
            } else if (v == btnNo) {
				if (Globals.BEEP)
                    v.playSoundEffect(SoundEffectConstants.CLICK);
				if (Globals.VIBRATE)
                    vibe.vibrate(Globals.VIBRATEVALUE);

				text = new byte[] { Key, Key01, KeyNo };

			}
			else if (v == btnOmit) {
				if (Globals.BEEP)
                    v.playSoundEffect(SoundEffectConstants.CLICK);
				if (Globals.VIBRATE)
                    vibe.vibrate(Globals.VIBRATEVALUE);

				text = new byte[] { Key, Key01, KeyOmit };
			}
			else if (v == btnChime) {
				if (Globals.BEEP)
                    v.playSoundEffect(SoundEffectConstants.CLICK);
				if (Globals.VIBRATE)
                    vibe.vibrate(Globals.VIBRATEVALUE);

                text = new byte[] { Key, Key01, KeyChime };
            } else if (v == btnPart) {
				if (Globals.BEEP)
                    v.playSoundEffect(SoundEffectConstants.CLICK);
				if (Globals.VIBRATE)
                    vibe.vibrate(Globals.VIBRATEVALUE);

				text = new byte[] { Key, Key01, KeyPart };
			}
			else if (v == btnArea) {
				if (Globals.BEEP)
                    v.playSoundEffect(SoundEffectConstants.CLICK);
				if (Globals.VIBRATE)
                    vibe.vibrate(Globals.VIBRATEVALUE);

				text = new byte[] { Key, Key01, KeyArea };
			}
			else if (v == btnReset) {
				if (Globals.BEEP)
                    v.playSoundEffect(SoundEffectConstants.CLICK);
				if (Globals.VIBRATE)
                    vibe.vibrate(Globals.VIBRATEVALUE);

				text = new byte[] { Key, Key01, KeyReset };
			}
			else if (v == btnUp) {
				if (Globals.BEEP)
                    v.playSoundEffect(SoundEffectConstants.CLICK);
				if (Globals.VIBRATE)
                    vibe.vibrate(Globals.VIBRATEVALUE);

				text = new byte[] { Key, Key01, KeyUp };
            } else if (v == btnDown) {
				if (Globals.BEEP)
                    v.playSoundEffect(SoundEffectConstants.CLICK);
				if (Globals.VIBRATE)
                    vibe.vibrate(Globals.VIBRATEVALUE);

				text = new byte[] { Key, Key01, KeyDown };
            } else if (v == btnMenu) {
				if (Globals.BEEP)
                    v.playSoundEffect(SoundEffectConstants.CLICK);
				if (Globals.VIBRATE)
                    vibe.vibrate(Globals.VIBRATEVALUE);

				text = new byte[] { Key, Key01,KeyMenu };

			}

			// Without an internet connection or a ready connection the key still clicks and
			// vibrates but nothing is sent.
			if (Globals.haveInternetConnection && connections.Ready)
			{
				connections.writeKeyCommand(text,0);
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so posted Runnables run on the
	 * UI thread and may touch views.
	 */
	private Handler runhandler = new Handler();

	/**
	 * Splits the status into LCD lines, updates the view, and speaks selected phrases when the
	 * text has changed.
	 */
	private Runnable LCDUpdater = new Runnable()
	{

		@Override public void run()
		{
			// Up to 16 characters stays on one line; longer text becomes two lines of at most 16
			// each.
			String LCD = TEMPLCDSTATUS;
			if (LCD.length() > 16)
			{
				String LCDTop;
				String LCDBottom;
				LCDTop = LCD.substring(0, 16);
				if (LCD.length() > 32)
				{
					// This end index works out to 32, so a 40-character status keeps characters 16
					// to 31 and drops the last 8; a 20-character status gets a 4-character second
					// line.
					LCDBottom = LCD.substring(16, (LCD.length() - (LCD.length() - 32)));
				}
				else
				{
					LCDBottom = LCD.substring(16, (LCD.length()));
				}
				LCDSTATUS = LCDTop + "\n" + LCDBottom;
			}
			else
			{
				LCDSTATUS = LCD;
			}

			// LCDMESSAGE is null before the first update, and equals(null) is false, so the first
			// status always counts as new.
			if (LCDSTATUS.equals(LCDMESSAGE))
			{
				NewMessage = false;
			}
			else
			{
				NewMessage = true;
			}

			LCDMESSAGE = LCDSTATUS;
			txtLCD.setText(LCDMESSAGE);

			// Only four phrases produce speech; the last two speak fixed texts from Globals
			// instead of the LCD text, and a status matching several phrases queues several.
			if (NewMessage)
			{
				String NEWLCDSTATUS = LCDSTATUS;
				if (NEWLCDSTATUS.contains("Welcome Back"))
				{
					speakWordsAdd(NEWLCDSTATUS);
				}

				if (NEWLCDSTATUS.contains("Do you want"))
				{
					speakWordsAdd(NEWLCDSTATUS);
				}

				if (NEWLCDSTATUS.contains("Area in Exit"))
				{
					speakWordsAdd(Globals.ExitStarted);
				}

				if (NEWLCDSTATUS.contains("Area in Entry"))
				{
					speakWordsAdd(Globals.EntryStarted);
				}

			}
		}

	};

	/**
	 * Can be called from any thread; the Toast is built and shown on the UI thread.
	 */
	@Override
	public void postMessage(final String message)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast=Toast.makeText(getApplicationContext(),
						message,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
		});

	}

	/**
	 * Only stores the text and posts LCDUpdater, so the view update happens on the UI thread.
	 */
	@Override
	public void onNewLCDStatus(String status)
	{
		TEMPLCDSTATUS=status;
		runhandler.post(LCDUpdater);
	}

	/**
	 * Posts checkConnection to a UI-thread Handler so it can change the LCD view.
	 */
	@Override
	public void connectionChanged()
	{
		runhandlerConnectionChanged.post(connectionChangedUpdater);
	}

	private Handler runhandlerConnectionChanged = new Handler();
	private Runnable connectionChangedUpdater = new Runnable()
	{
		@Override public void run()
		{
			checkConnection();
		}
	};

	@Override
	public void somethingChanged()
	{
		runhandlerSomethingChanged.post(somethingChangedUpdater);
	}

	private Handler runhandlerSomethingChanged = new Handler();
	private Runnable somethingChangedUpdater = new Runnable()
	{
		@Override public void run()
		{

		}
	};

	/**
	 * Checks the connection flags in a fixed order; when several are set, the last matching one
	 * sets the LCD text, while each matching spoken flag adds its own phrase to the queue.
	 */
	public void checkConnection()
	{
		// Connecting is only spoken here; its LCD text is set in onResume.
		if (connections.Connecting)
		{
			speakWordsAdd(Globals.Connecting);
		}

		if (connections.LoggingIn)
		{
			txtLCD.setText(Globals.LoggingInToPanel);
		}

		if (connections.GettingPanelType)
		{
			txtLCD.setText(Globals.CheckingPanelType);
		}

		if (connections.GettingUserAreas)
		{
			txtLCD.setText(Globals.CheckingUserAreas);
		}

		if (connections.SyncingClock)
		{
			txtLCD.setText(Globals.SyncingClock);
		}

		if (connections.ConnectionFailed)
		{
			txtLCD.setText(Globals.CannotConnect);
			speakWordsAdd(Globals.CannotConnect);
		}

		if (connections.LogInFailed)
		{
			txtLCD.setText(Globals.UDLIncorrect);
			speakWordsAdd(Globals.UDLIncorrect);
		}

		if (connections.Disconnected)
		{
			txtLCD.setText(Globals.Disconnected);
			speakWordsAdd(Globals.Disconnected);
		}

	}

	/**
	 * The layout is re-inflated for the new orientation, so views, listeners and feedback settings
	 * are bound again and the last LCD text is restored.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if (Globals.BASICKEYPAD)
			{
				setContentView(R.layout.keypadbasic);
			}
			else
			{
				setContentView(R.layout.keypad);
			}
		}
		else
		{
			setContentView(R.layout.keypad);
		}

		setText();
		setKeypress();
		InitialiseBeep();
		InitialiseVibrate();

		connections.Screen = connections.KEYPAD;

			txtLCD.setTypeface(type);
		 txtLCD.setText(LCDMESSAGE);

	}

	/**
	 * The Vibrator is fetched only when vibration is on; the click listener calls it only under
	 * the same setting.
	 */
	private void InitialiseVibrate()
	{
		if (Globals.VIBRATE)
		{
			btn01.setHapticFeedbackEnabled(true);
			btn02.setHapticFeedbackEnabled(true);
			btn03.setHapticFeedbackEnabled(true);
			btn04.setHapticFeedbackEnabled(true);
			btn05.setHapticFeedbackEnabled(true);
			btn06.setHapticFeedbackEnabled(true);
			btn07.setHapticFeedbackEnabled(true);
			btn08.setHapticFeedbackEnabled(true);
			btn09.setHapticFeedbackEnabled(true);
			btn00.setHapticFeedbackEnabled(true);
			btnYes.setHapticFeedbackEnabled(true);
			btnNo.setHapticFeedbackEnabled(true);
			btnOmit.setHapticFeedbackEnabled(true);
			btnChime.setHapticFeedbackEnabled(true);
			btnPart.setHapticFeedbackEnabled(true);
			btnArea.setHapticFeedbackEnabled(true);
			btnReset.setHapticFeedbackEnabled(true);
			btnUp.setHapticFeedbackEnabled(true);
			btnDown.setHapticFeedbackEnabled(true);
			btnMenu.setHapticFeedbackEnabled(true);

			setVibrateListener();
		}
		else
		{
			btn01.setHapticFeedbackEnabled(false);
			btn02.setHapticFeedbackEnabled(false);
			btn03.setHapticFeedbackEnabled(false);
			btn04.setHapticFeedbackEnabled(false);
			btn05.setHapticFeedbackEnabled(false);
			btn06.setHapticFeedbackEnabled(false);
			btn07.setHapticFeedbackEnabled(false);
			btn08.setHapticFeedbackEnabled(false);
			btn09.setHapticFeedbackEnabled(false);
			btn00.setHapticFeedbackEnabled(false);
			btnYes.setHapticFeedbackEnabled(false);
			btnNo.setHapticFeedbackEnabled(false);
			btnOmit.setHapticFeedbackEnabled(false);
			btnChime.setHapticFeedbackEnabled(false);
			btnPart.setHapticFeedbackEnabled(false);
			btnArea.setHapticFeedbackEnabled(false);
			btnReset.setHapticFeedbackEnabled(false);
			btnUp.setHapticFeedbackEnabled(false);
			btnDown.setHapticFeedbackEnabled(false);
			btnMenu.setHapticFeedbackEnabled(false);
		}
	}

	private void setVibrateListener()
	{
		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Turns the click sound on or off for each key to match Globals.BEEP.
	 */
	private void InitialiseBeep()
	{
		if (Globals.BEEP)
		{
			btn01.setSoundEffectsEnabled(true);
			btn02.setSoundEffectsEnabled(true);
			btn03.setSoundEffectsEnabled(true);
			btn04.setSoundEffectsEnabled(true);
			btn05.setSoundEffectsEnabled(true);
			btn06.setSoundEffectsEnabled(true);
			btn07.setSoundEffectsEnabled(true);
			btn08.setSoundEffectsEnabled(true);
			btn09.setSoundEffectsEnabled(true);
			btn00.setSoundEffectsEnabled(true);
			btnYes.setSoundEffectsEnabled(true);
			btnNo.setSoundEffectsEnabled(true);
			btnOmit.setSoundEffectsEnabled(true);
			btnChime.setSoundEffectsEnabled(true);
			btnPart.setSoundEffectsEnabled(true);
			btnArea.setSoundEffectsEnabled(true);
			btnReset.setSoundEffectsEnabled(true);
			btnUp.setSoundEffectsEnabled(true);
			btnDown.setSoundEffectsEnabled(true);
			btnMenu.setSoundEffectsEnabled(true);
		}
		else
		{
			btn01.setSoundEffectsEnabled(false);
			btn02.setSoundEffectsEnabled(false);
			btn03.setSoundEffectsEnabled(false);
			btn04.setSoundEffectsEnabled(false);
			btn05.setSoundEffectsEnabled(false);
			btn06.setSoundEffectsEnabled(false);
			btn07.setSoundEffectsEnabled(false);
			btn08.setSoundEffectsEnabled(false);
			btn09.setSoundEffectsEnabled(false);
			btn00.setSoundEffectsEnabled(false);
			btnYes.setSoundEffectsEnabled(false);
			btnNo.setSoundEffectsEnabled(false);
			btnOmit.setSoundEffectsEnabled(false);
			btnChime.setSoundEffectsEnabled(false);
			btnPart.setSoundEffectsEnabled(false);
			btnArea.setSoundEffectsEnabled(false);
			btnReset.setSoundEffectsEnabled(false);
			btnUp.setSoundEffectsEnabled(false);
			btnDown.setSoundEffectsEnabled(false);
			btnMenu.setSoundEffectsEnabled(false);
		}
	}

	/**
	 * Writes the system sound-effects setting only when SoundEffectsOn and Globals.BEEP differ;
	 * any exception is ignored, so leaving the screen continues.
	 */
	public void resumeSoundEffects()
	{
		try
		{
			if ((SoundEffectsOn) && !Globals.BEEP)
			{
				Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
			}
			else if (!SoundEffectsOn && (Globals.BEEP))
			{
				Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
			}
		}
		catch (Exception ex)
		{
		}
	}

	public void Disconnect()
	{
		connections.DisconnectFromPanel();
	}

	/**
	 * The back key follows the same exit path as the title-bar Back button.
	 */
	public void onBackPressed()
	{
		endActivity();
	}

	/**
	 * Turns off auto-login, sets the system sound setting, disconnects only when connected with
	 * the stay-connected setting at 0, then finishes and shuts down speech.
	 */
	public void endActivity()
	{
		Globals.StartAutoLogin=0;
		resumeSoundEffects();

		if (Globals.haveInternetConnection)
		{
			// The "Disconnecting" Toast shows only when DISCONNECTINGWARNING is false; Disconnect
			// runs in both cases.
			if (connections.Connected && (Globals.STAYCONNECTED == 0))
			{
				if (!Globals.DISCONNECTINGWARNING)
				{
					Toast toast=Toast.makeText(getApplicationContext(),
							getString(R.string.Disconnecting)+" "+getString(R.string.Please_wait),
							Toast.LENGTH_LONG);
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

		ShutdownTTS();
	}

	/**
	 * Applies the reverse slide animation on every finish, including the calls from endActivity.
	 */
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

}
