package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.valdatia.Valdatia_app.Controllers.Connections;
import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.Interfaces.CommandInterface;
import com.valdatia.Valdatia_rkp.R;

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
