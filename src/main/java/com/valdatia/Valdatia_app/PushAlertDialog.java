/*
 * Acts as a screen with no content of its own that receives a push alert's Title and Message
 * extras, hands them on and closes itself at once. When AppDelegate's background timer and
 * Globals.IntentContext both exist the alert is shown through AppDelegate; otherwise the app is
 * relaunched carrying the same extras. finish runs from the finally block whatever happens, and
 * transitions are suppressed on entry and exit.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

public class PushAlertDialog extends Activity {

    String tag = "Push Alert";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state is discarded by passing null, so each launch works only from its intent.
        super.onCreate(null);
        Log.w(tag, "onCreate() event");

        this.overridePendingTransition(0, 0);

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                Log.w(tag, "Extras Available");

                String Title = extras.getString("Title");
                String Message = extras.getString("Message");

                Log.w(tag, "Title: " + Title + " Message: " + Message);

                // Both texts must be non-empty; a missing extra makes length() throw, which the
                // catch logs before finally still closes the activity.
                if (Title.length() > 0 && Message.length() > 0) {
                    // Makes sure CountDownTimer is running before showing the push alert
                    if (AppDelegate.backgroundTimer != null && Globals.IntentContext != null) {
                        Log.w(tag, "CountDownTimer Not Null");

                        AppDelegate.showPushAlert(Title, Message, getString(R.string.Close));
                    } else {
                        Log.w(tag, "CountDownTimer Null, Restart App");

                        restartApp(this, Title, Message);
                    }

                }
            }
        } catch (Exception e) {
            Log.w("Exception", e.toString());
            e.printStackTrace();
        } finally {
            endActivity();
        }
    }

    /**
     * Closes this task's activities first, then starts AppDelegate with the alert texts as extras.
     * setFlags replaces any earlier flags before the clear and no-history flags are added; any
     * exception is only logged.
     */
    public void restartApp(Context context, String Title, String Message) {
        try {
            finishAffinity();

            Log.w(tag, "restartApp() finishAffinity");

            Intent intent = new Intent(context, AppDelegate.class);
            intent.putExtra("Title", Title);
            intent.putExtra("Message", Message);

            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(tag, "Exception: " + e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w(tag, "onResume() event");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.w(tag, "onStart() event");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.w(tag, "onRestart() event");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.w(tag, "onPause() event");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.w(tag, "onStop() event");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(tag, "onDestroy() event");
    }

    public void finish() {
        Log.w(tag, "onFinish() event");
        super.finish();
        // Zero animations keep the exit invisible, as on entry.
        this.overridePendingTransition(0, 0);
    }

    public void endActivity() {
        finish();
    }

}
