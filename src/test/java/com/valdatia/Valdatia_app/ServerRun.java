package com.valdatia.Valdatia_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.valdatia.host.ServerStandIn;
import com.valdatia.Valdatia_rkp.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** Runs the app against the server stand-in on loopback. */
public abstract class ServerRun extends AppRun {

    protected ServerStandIn server;

    @Before
    public void startServer() throws Exception {
        server = ServerStandIn.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Idles the main looper until the app's background request has come back. */
    protected void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        idle();
    }

    /** Logs in as the ordinary user who accepted the disclaimer before; returns the menu. */
    protected Activity menu() {
        prefs().edit().putInt("SHOWDISCLAIMER", 1).commit();
        return next(logIn("Master", "123456"));
    }

    /** Taps a menu row (its rows answer the touch itself) and returns the screen it opened. */
    protected Activity tapMenuRow(Activity menu, int row) {
        touchRow(menu.findViewById(R.id.listView), row);
        return next(menu);
    }

    protected void touchRow(ListView list, int row) {
        long now = SystemClock.uptimeMillis();
        list.getChildAt(row).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** The settings of the first site: menu, My Sites, long press, Edit. */
    protected SiteSettingsTableViewActivity siteSettings() {
        Activity sites = tapMenuRow(menu(), 1);
        ListView list = sites.findViewById(R.id.listView);
        list.getAdapter().getView(0, null, list).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        return (SiteSettingsTableViewActivity) next(sites);
    }

    /** Taps a row of a plain list screen. */
    protected void tapListRow(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    /** The stored settings of the first site, as the app keeps them. */
    protected JSONObject site() throws Exception {
        return new JSONObject(prefs().getString("SITES", "").split(";")[0]);
    }

    /** Changes settings of the first site, as the user set them earlier on the site screens. */
    protected void setSite(Object... keysAndValues) throws Exception {
        JSONObject site = site();
        for (int i = 0; i < keysAndValues.length; i += 2) site.put((String) keysAndValues[i], keysAndValues[i + 1]);
        prefs().edit().putString("SITES", site + ";").commit();
    }
}
