/*
 * Handles Google Cloud Messaging pushes on the IntentService worker thread and turns each data
 * message into a system notification. onHandleIntent checks the message type, waits about a
 * second, and passes the "message" extra, a JSON string, to sendNotification. sendNotification
 * fills the shared string fields with a title and body, taken either from a "sound"-keyed special
 * alert or from a normal event alert. It then picks a tone and icon and posts a notification. A
 * tap opens PushAlertDialog when the app's process is running in the foreground, and the app's
 * launch activity otherwise. The wake lock held by GcmBroadcastReceiver is released at the end of
 * onHandleIntent.
 */
package com.valdatia.Valdatia_app.Controllers;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valdatia.Valdatia_app.AppDelegate;
import com.valdatia.Valdatia_app.PushAlertDialog;
import com.valdatia.Valdatia_rkp.R;

import java.util.List;

import org.json.JSONObject;

public class GcmIntentService extends IntentService  {
    /**
     * These fields are overwritten per message and kept between messages. A special alert leaves
     * Time, Event, Area, Zone and Text holding the last normal alert's values.
     */
    String Message = "";
    String Site = "";
    String Time = "";
    String Event = "";
    String Area = "";
    String Zone = "";
    String Text = "";
    String Alert = "";
    String Sound = "";
    /**
     * "1" makes the notification insistent. It is reset to "0" whenever a message lacks the
     * "persist" key.
     */
    String Persist = "0";

    public GcmIntentService() {
        super("GcmIntentService");
        Log.w("RECEIVER", "GcmIntentService... ");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only writes ten log lines; nothing else depends on this loop.
        for (int count = 0; count < 10; count++) {
            Log.w("RECEIVER", "OnHandle... " + count);
        }

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        Log.w("RECEIVER", "AfterHandle... ");
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            try {
                // Send-error and deleted types are deliberately left empty, and any other type is
                // ignored; only MESSAGE_TYPE_MESSAGE produces a notification.
                String messageType = gcm.getMessageType(intent);
                Log.w("GcmIntentService", "messageType: " + messageType.toString());
                /**
                 * Filter messages based on message type. Since it is likely that GCM
                 * will be extended in the future with new message types, just ignore
                 * any message types you're not interested in, or that you don't
                 * recognize.
                 **/
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // It's an error.
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // Deleted messages on the server.
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    // A single pass that delays posting by about one second. An interrupt is
                    // logged and processing continues.
                    for (int i = 0; i < 1; i++) {
                        Log.w("GcmIntentService", "Working... " + (i + 1) + "/5 @ " + SystemClock.elapsedRealtime());
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Log.w("GcmIntentService", "Exception... " + e);
                        }
                    }
                    Log.w("GcmIntentService", "Completed work @ " + SystemClock.elapsedRealtime());
                    // Post notification of received message.
                    Log.w("GcmIntentService", "Received: " + extras.getString("message").toString());
                    // A missing "message" extra throws at toString and is caught below, so nothing
                    // is posted, but the wake lock is still released.
                    sendNotification(extras.getString("message").toString());
                }
            } catch (Exception e) {
                Log.w("GcmIntentService", "Exception: " + e.toString());
            }
        } else {
            Log.w("GcmIntentService", "Extras are empty");
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * getMyMemoryState fills in this process's importance. Anything other than
     * IMPORTANCE_FOREGROUND, including merely visible, counts as background.
     */
    public static boolean inBackground() {
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();

        ActivityManager.getMyMemoryState(myProcess);
        boolean IsInBackground = myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

        return IsInBackground;
    }


    private void sendNotification(String msg) {
        try {
            // Version (spaces turned into underscores) picks the small icon below; Package, the
            // installed package name, serves the process check and the launch intent.
            String Version = getString(R.string.compileOption);
            Version = Version.replace(" ", "_");
            // Invalid JSON throws here, which jumps to the catch block at the end: Site and
            // Message are set there, but no notification is posted.
            JSONObject json = new JSONObject(msg);
            String Package = getPackageName();

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

            // Milliseconds since boot, cast to int, give each message its own notification ID and
            // PendingIntent request code, so a new alert does not replace an earlier one. The cast
            // wraps to negative values after about 24.8 days of uptime (2^31 ms), and the result
            // is still a usable ID.
            int NOTIFICATION_ID = (int) SystemClock.elapsedRealtime();

            Bitmap large_icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon128);

            // The default tone is kept unless a special alert names one of the five sounds below.
            Uri Tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The "sound" key marks a special alert. Its title is always "SecureHome" and its body
            // is the "alert" text.
            if (json.has("sound")) {
                Site = "SecureHome";
                Alert = json.getString("alert");
                Sound = json.getString("sound");
                //SPECIAL ALERTS
                Message = Alert;
                Log.w("GcmIntentService", "App Name: " + getString(R.string.compileOption));

                // Names are compared exactly and case-sensitively; any other value keeps the
                // default tone.
                if  (Sound.equals("Fire.caf")) {
                    Tone = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.fire);
                }

                else if  (Sound.equals("PA.caf")) {
                    Tone = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.pa);
                }

                else if  (Sound.equals("Medical.caf")) {
                    Tone = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.medical);
                }

                else if  (Sound.equals("Gas.caf")) {
                    Tone = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.gas);
                }

                else if  (Sound.equals("Alarm.caf")) {
                    Tone = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alarm);
                }

                mBuilder.setSmallIcon(R.drawable.icon_new);
            }
            else {
                // Normal alerts need all six keys. getString throws on a missing one, and then
                // nothing is posted.
                Site = json.getString("site");
                Time = json.getString("date");
                Event = json.getString("event");
                Area = json.getString("area");
                Zone = json.getString("zone");
                Text = json.getString("text");
                //NORMAL ALERTS
                Message = Time + " - " + Event;

                if (!Area.equals(""))
                    Message = Message + ", " + Area;
                if (!Zone.equals(""))
                    Message = Message + ", " + Zone;
                if (!Text.equals(""))
                    Message = Message + ", " + Text;

                Log.w("GcmIntentService", "App Name: " + getString(R.string.compileOption));

                // The first match wins, so the order of these checks decides the icon when Version
                // contains more than one marker.
                if (Version.contains("smk")) {
                    mBuilder.setSmallIcon(R.drawable.smk);
                }
                else if (Version.contains("rkp")) {
                    mBuilder.setSmallIcon(R.drawable.icon128);
                }
                else if (Version.contains("eng")) {
                    mBuilder.setSmallIcon(R.drawable.icon128);
                }
                else if (Version.contains("App") || Version.contains("app")) {
                    mBuilder.setSmallIcon(R.drawable.app);
                }
                else if (Version.contains("sta")) {
                    mBuilder.setSmallIcon(R.drawable.sta);
                }
            }

            // These settings are shared by both branches; only the tap target differs below.
            mBuilder.setLargeIcon(large_icon)
                    .setContentTitle(Site)
                    .setSound(Tone)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Message))
                    .setContentText(Message);

            // A process counts only if its name equals the package name exactly, so a secondary
            // process named with a ":suffix" is not matched.
            boolean IsRunning = false;
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcInfo = activityManager.getRunningAppProcesses();
            for(int i = 0; i < runningProcInfo.size(); i++){
                if(runningProcInfo.get(i).processName.equals(Package)){
                    Log.w("GcmIntentService", "XXXX is running");
                    IsRunning = true;
                    break;
                }
            }

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (json.has("persist")) {
                Persist = json.getString("persist");
            } else {
                Persist = "0";
            }
            // Both conditions must hold: the process is found and its importance is foreground.
            if (IsRunning && !inBackground()) {
                Log.w("GcmIntentService", "App is running and in Foreground");

                Intent intent = new Intent(this, PushAlertDialog.class);
                intent.putExtra("Title", Site);
                intent.putExtra("Message", Message);

                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                // Because each notification has a distinct request code, FLAG_UPDATE_CURRENT never
                // overwrites another notification's Title and Message extras.
                PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(contentIntent).setAutoCancel(true);

                Notification note = mBuilder.build();
                // FLAG_INSISTENT repeats the sound until the notification is cancelled or the
                // notification window is opened.
                if(Persist.equals("1")) {
                    note.flags |= Notification.FLAG_INSISTENT;
                }
                mNotificationManager.notify(NOTIFICATION_ID, note);

                // Only when AppDelegate.pushAlertToast is null and AppDelegate.Command is set are
                // Site and Message also passed to the running UI through commandChanged.
                if (AppDelegate.pushAlertToast == null) {
                    if (AppDelegate.Command != null) {
                        AppDelegate.Command.commandChanged(Site, Message);
                    }
                }
            }
            else {
                Log.w("GcmIntentService", "App not running and not in Foreground");
                // Launcher intents carry FLAG_ACTIVITY_NEW_TASK. Combined with CLEAR_TASK below, a
                // tap starts the app's task afresh, with the alert extras.
                Intent intent = getPackageManager().getLaunchIntentForPackage(Package);
                intent.putExtra("Title", Site);
                intent.putExtra("Message", Message);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(contentIntent).setAutoCancel(true);

                Notification note = mBuilder.build();
                if(Persist.equals("1")) {
                    note.flags |= Notification.FLAG_INSISTENT;
                }
                mNotificationManager.notify(NOTIFICATION_ID, note);
            }
        } catch (Exception e) {
            // A failure anywhere above lands here; the fields are updated, but no notification is
            // posted.
            Site = "SecureHome";
            Message = msg;
            Log.w("Exception", e.toString());
            e.printStackTrace();
        }
    }
}
