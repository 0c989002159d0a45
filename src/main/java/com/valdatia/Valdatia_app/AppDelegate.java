package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import com.valdatia.Valdatia_app.Controllers.Connections;
import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.Interfaces.CommandInterface;
import com.valdatia.Valdatia_rkp.R;

import java.io.IOException;

/**
 * App-wide hooks called by every screen, and the activity that a restarted app enters through:
 * it hands its Title/Message extras to LoginActivity and closes.
 */
public class AppDelegate extends Activity {

	// Listener told about incoming push commands (GcmIntentService).
	public static CommandInterface Command = null;
	// While set, the push command listener is not told (GcmIntentService).
	public static Toast pushAlertToast = null;
	// Set once a screen of this process has resumed; null means the app is not running.
	public static CountDownTimer backgroundTimer = null;

	// The screen in front, which push alerts are shown on.
	private static Activity frontActivity = null;

	static String tag = "AppDelegate";

	// The push project's sender ID (the maker's own is not in the first commit).
	static final String SENDER_ID = "1";
	private static boolean registering = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);

		Intent intent = new Intent(this, LoginActivity.class);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
		finish();
	}

	public static boolean onAppResume(Activity activity) {
		frontActivity = activity;
		Globals.IntentContext = activity;

		if (backgroundTimer == null) {
			backgroundTimer = new CountDownTimer(Long.MAX_VALUE, 60000) {
				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
				}
			};
		}
		return true;
	}

	public static void onAppStart(Activity activity) {
		registerForPush(activity.getApplicationContext());
	}

	/**
	 * Registers with GCM off the UI thread while no token is stored, and keeps the token under
	 * registration_id in the preferences named after this class, where the screens read it.
	 */
	private static synchronized void registerForPush(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(AppDelegate.class.getSimpleName(), Context.MODE_PRIVATE);
		if (registering || !prefs.getString("registration_id", "").equals("")) {
			return;
		}
		registering = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					String token = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
					prefs.edit().putString("registration_id", token).commit();
				} catch (IOException e) {
					Log.w(tag, "GCM registration: " + e);
				}
				registering = false;
			}
		}).start();
	}

	public static void onAppRestart(Activity activity) {
	}

	// The paused screen stays the alert target: a push relay that comes in front of it closes
	// again at once.
	public static void onAppPause(Activity activity) {
	}

	public static void onAppStop(Activity activity) {
	}

	public static void onAppDestroy(Activity activity) {
		if (frontActivity == activity) {
			frontActivity = null;
			Globals.IntentContext = null;
		}
	}

	/**
	 * Starts the panel link for the site in Globals: fresh connection settings, then
	 * Connections.runConnect, which connects on its own thread.
	 */
	public static void Connect(Activity activity) {
		try {
			if (Globals.ApplicationContext == null) {
				Globals.ApplicationContext = activity.getApplicationContext();
			}

			Connections connections = Connections.getInstance();
			connections.setContext(activity.getApplicationContext());
			connections.initialiseSettings();
			connections.runConnect();
		} catch (Exception e) {
			Log.w("Exception", e.toString());
			e.printStackTrace();
		}
	}

	public static void showPushAlert(final String title, final String msg, final String closeLabel) {
		final Activity activity = frontActivity;
		if (activity == null || activity.isFinishing()) {
			Log.w(tag, "showPushAlert: no screen in front");
			return;
		}

		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
				alertDialog.setTitle(title);
				alertDialog.setMessage(msg);
				alertDialog.setPositiveButton(closeLabel, null);
				alertDialog.show();
			}
		});
	}
}
