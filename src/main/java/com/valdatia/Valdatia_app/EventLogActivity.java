/*
 * Shows progress while an event log is fetched from a panel through the shared Connections
 * singleton. onCreate makes this activity the singleton's owner, sets Screen to LOG and clears
 * UseWintexProtocol. If STAYCONNECTED is 0 and there is no connection yet, it calls Connect, which
 * asks AppDelegate to connect and starts a polling thread for the progress bar. Status comes back
 * through the PanelInterface callbacks connectionChanged and somethingChanged. These post to
 * handlers on the main thread, where checkConnection maps the Connections flags to status text and
 * an LED image, and tvLog is refreshed from Globals.EVENTLOG. endActivity disconnects first when
 * STAYCONNECTED is 0.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdatia.Valdatia_app.Controllers.Connections;
import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.Interfaces.PanelInterface;
import com.valdatia.Valdatia_rkp.R;

public class EventLogActivity extends Activity implements PanelInterface {

	Connections Connections_2 = Connections.getInstance();

	Button btnAdd;
	Button btnBack;
	ImageView ivConnect;
	TextView tvTitle;

	/**
	 * This is parsed once, when the class is initialized, so later changes to NUMBEROFLOGEVENTS
	 * are not seen. If it is 0, the polling loop never runs and updateProgress never divides by
	 * it.
	 */
	protected static final int TIMER_RUNTIME = Integer.valueOf(Globals.NUMBEROFLOGEVENTS);
	/**
	 * The flag is written on the main thread (in progressBar and onDestroy) and read by the timer
	 * thread, so it is volatile for visibility.
	 */
	protected volatile boolean mbActive;
	protected ProgressBar mProgressBar;

	private TextView tvEventLog, tvLog;

	/**
	 * Both Handlers are created while the activity is built on the main thread, so the runnables
	 * posted to them can update views even when the callbacks arrive from elsewhere.
	 */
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
			// Each change replaces the whole displayed log with the current Globals.EVENTLOG.
			tvLog.setText(Globals.EVENTLOG);
		}
	};

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.eventlog);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.EventLog));

		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setVisibility(View.INVISIBLE);

		ivConnect = (ImageView) findViewById(R.id.ivConnect);
		ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledblank));

		btnBack = (Button) findViewById(R.id.btnBack);

		if (Globals.NEWLAYOUT) {

			btnBack.setText("< " + getResources().getString(R.string.Back));

		} else {

			btnBack.setText("< " + getResources().getString(R.string.Diagnostics));

		}
		
		setButtonClicks();
        
		// With false, the defaults from preferences.xml are applied only if they have never been
		// applied before.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		
		// owner is set before Connect so that connection callbacks reach this activity.
		Connections_2.owner = this;

		setText();
		
		Connections_2.Screen = Connections_2.LOG;
		
		Globals.UseWintexProtocol = 0;
		
		// If STAYCONNECTED is nonzero, no connection or progress thread is started here; the
		// status then comes only from checkConnection in onResume.
		if (Globals.STAYCONNECTED == 0) {
			// If not already connected, connect
			if (!Connections_2.Connected) {
				Connect();
			}
		}
	}

	private void setText() {

		tvEventLog = (TextView) findViewById(R.id.tvEventLog);
		tvLog = (TextView) findViewById(R.id.tvLog);
		tvLog.setText(""); // This is where the event log text is shown (if any)

		mProgressBar = (ProgressBar) findViewById(R.id.pbProgressBar);

	}

	private void Connect() {

		// Without internet, neither the connection nor the progress thread is started.
		if (Globals.haveInternetConnection) {
			
			tvEventLog.setText(Globals.Connecting);
			
			AppDelegate.Connect(this);

			progressBar();

		} else {
			
			tvEventLog.setText(Globals.NoInternet);
			
		}

	}

	@Override
	public void postMessage(final String message) {
		// The toast is posted through runOnUiThread, so postMessage can be called from any thread.
		this.runOnUiThread(new Runnable() {
			public void run() {

				Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();

			}
		});
	}

	@Override
	public void onNewLCDStatus(String lcd_1) {

	}

	@Override
	public void connectionChanged() {
		// Only posts the work; checkConnection itself runs later on the handler's thread.
		runhandlerConnectionChanged.post(connectionChangedUpdater);

	}

	@Override
	public void somethingChanged() {
		runhandlerSomethingChanged.post(somethingChangedUpdater);

	}

	public void checkConnection() {

		// The checks run in sequence, and each later match overwrites the text. For example, if
		// LoggingIn and ConnectionFailed are both true, the label ends as CannotConnect, and
		// Disconnected, checked last, wins over all of them.
		if (Connections_2.LoggingIn) {
			tvEventLog.setText(Globals.LoggingInToPanel);
		}
		if (Connections_2.GettingPanelType) {
			tvEventLog.setText(Globals.CheckingPanelType);
		}
		if (Connections_2.ConnectionFailed) {
			tvEventLog.setText(Globals.CannotConnect);
		}
		if (Connections_2.LogInFailed) {
			tvEventLog.setText(Globals.UDLIncorrect);
		}
		if (Connections_2.GettingEventLog) {
			// While the log is being fetched, the status text is hidden and the progress bar takes
			// its place; the EventLogReceived branch below reverses this.
			mProgressBar.setVisibility(View.VISIBLE);
			tvEventLog.setVisibility(View.INVISIBLE);
		}
		if (Connections_2.EventLogReceived) {
			mProgressBar.setVisibility(View.INVISIBLE);
			tvEventLog.setVisibility(View.VISIBLE);
			
			tvEventLog.setText(Globals.EventLogReceived);
		}

		if (Connections_2.Disconnected) {
			tvEventLog.setText(Globals.Disconnected);
		}

		// LED precedence follows the same last-wins order: orange for Disconnected overrides dark
		// blue for LoggedIn, which overrides pink for Connected. If none is set, the blank LED
		// from onCreate stays.
		if (Connections_2.Connected) {
			ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledpink));
		}
		if (Connections_2.LoggedIn) {
			ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.leddarkblue));
		}

		if (Connections_2.Disconnected) {
			ivConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.ledorange));
		}

	}

	public void Disconnect() {

		Connections_2.DisconnectFromPanel();

	}

	public void progressBar() {
		mbActive = true;
		Thread timerThread = new Thread() {
			public void run() {
				try {
					int waited = 0;
					// Every 200 ms the loop copies Globals.LOGEVENTNUMBER into waited and redraws
					// the bar. It stops once that count reaches TIMER_RUNTIME or mbActive is
					// cleared.
					while (mbActive && (waited < TIMER_RUNTIME)) {
						sleep(200);
						if (mbActive) {
							waited = Globals.LOGEVENTNUMBER;
							updateProgress(waited);
						}
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					// Runs on the timer thread after the loop ends, including after an
					// interruption.
					onContinue();
				}
			}
		};
		timerThread.start();
	}

	public void updateProgress(int timePassed) {
		if (null != mProgressBar) {
			// Ignore rounding error here
			final int progress = mProgressBar.getMax() * timePassed / TIMER_RUNTIME;
			mProgressBar.setProgress(progress);
		}
	}

	public void onContinue() {

	}

	public void setButtonClicks() {

		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				endActivity();

			}
		});
		btnAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Code here executes on main thread after user presses button

			}
		});
	}

	String tag = "";

	@Override
	public void onResume() {
		super.onResume();

		Log.w(tag, "onResume() event");

		if (AppDelegate.onAppResume(this)) {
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

		// Clearing the flag makes the timer thread leave its loop at its next check, within about
		// 200 ms.
		mbActive = false;

		AppDelegate.onAppDestroy(this);

	}

	@Override
	public void onBackPressed() {

		endActivity();

	}

	public void endActivity() {
		// Without internet the screen simply finishes, with no disconnect attempted.
		if (Globals.haveInternetConnection) {

			if (Connections_2.Connected) {
				if (Globals.STAYCONNECTED == 0) {

					// When DISCONNECTINGWARNING is true, only the toast is skipped; the disconnect
					// below still happens.
					if (!Globals.DISCONNECTINGWARNING) {
						Toast toast = Toast.makeText(getApplicationContext(),
								getString(R.string.Disconnecting) + " " + getString(R.string.Please_wait),
								Toast.LENGTH_LONG);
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
