package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.GcmIntentService;
import com.valdatia.Valdatia_rkp.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** A GCM push message posts a notification whose tap shows the alert in the app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppRun {

    /**
     * Sends the broadcast the GCM service sends (it holds the c2dm SEND permission the receiver
     * asks for), runs the service the receiver started and returns the notification it posted.
     */
    private Notification push(String message, String type) {
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        nm.cancelAll();
        shadowOf(app()).grantPermissions("com.google.android.c2dm.permission.SEND");
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
                .setPackage(app().getPackageName()).putExtra("from", "1234").putExtra("message", message);
        if (type != null) gcm.putExtra("message_type", type);
        app().sendOrderedBroadcast(gcm, null);
        idle();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, started));
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0);
    }

    /** The last alert shown, as "title|message", and the screen it is shown on. */
    private static String alert(Activity on) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Context c = d.getContext();
        while (!(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        assertSame(on, c);
        return shadowOf(d).getTitle() + "|" + ((TextView) d.findViewById(android.R.id.message)).getText();
    }

    /** Out of sight, the tap starts the app, whose login screen shows the alert; in front, the alert shows on the screen in front. */
    @Test
    public void pushShowsAtStartAndInFront() {
        prefs().edit().putInt("SHOWDISCLAIMER", 1).commit();
        String msg = "{\"site\":\"Home\",\"date\":\"01/05 10:00\",\"event\":\"Alarm\",\"area\":\"Area 1\",\"zone\":\"Zone 3\",\"text\":\"Front door\"}";
        String text = "01/05 10:00 - Alarm, Area 1, Zone 3, Front door";
        // The app's process runs only the service: no screen of it is in front.
        ActivityManager.RunningAppProcessInfo process = app().getSystemService(ActivityManager.class).getRunningAppProcesses().get(0);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        Notification n = push(msg, null);
        assertEquals("Home", shadowOf(n).getContentTitle());
        assertEquals(text, shadowOf(n).getContentText());
        LoginActivity login = (LoginActivity) start(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals("Notification from: Home|" + text, alert(login));

        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ((EditText) login.findViewById(R.id.etUserName)).setText("Master");
        ((EditText) login.findViewById(R.id.etPassword)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        idle();
        MenuTableViewActivity menu = (MenuTableViewActivity) next(login);
        n = push(msg, null);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PushAlertDialog.class.getName(), tap.getComponent().getClassName());
        assertTrue(start(tap).isFinishing());
        assertEquals("Home|" + text, alert(menu));
        assertFalse(menu.isFinishing());
    }

    /** The message's forms: a special alert with its sound and persist flag, empty parts, a missing part, a deleted-messages notice. */
    @Test
    public void messageForms() {
        Notification n = push("{\"alert\":\"Fire in kitchen\",\"sound\":\"Fire.caf\",\"persist\":\"1\"}", null);
        assertEquals("SecureHome", shadowOf(n).getContentTitle());
        assertEquals("Fire in kitchen", shadowOf(n).getContentText());
        assertEquals(Uri.parse("android.resource://" + app().getPackageName() + "/" + R.raw.fire), n.sound);
        assertEquals(Notification.FLAG_INSISTENT, n.flags & Notification.FLAG_INSISTENT);

        n = push("{\"site\":\"Home\",\"date\":\"D\",\"event\":\"Set\",\"area\":\"\",\"zone\":\"Z\",\"text\":\"\",\"persist\":\"0\"}", null);
        assertEquals("D - Set, Z", shadowOf(n).getContentText());
        assertEquals(0, n.flags & Notification.FLAG_INSISTENT);

        assertNull(push("{\"site\":\"Home\",\"date\":\"D\",\"event\":\"Set\",\"area\":\"A\",\"text\":\"T\"}", null));
        assertNull(push("{\"site\":\"Home\",\"date\":\"D\",\"event\":\"Set\",\"area\":\"A\",\"zone\":\"Z\",\"text\":\"T\"}", "deleted_messages"));
    }
}
