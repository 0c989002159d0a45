package com.valdatia.Valdatia_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Connections;
import com.valdatia.host.PanelStandIn;
import com.valdatia.Valdatia_rkp.R;

import org.junit.After;

import java.util.function.BooleanSupplier;

/** Runs with the panel stand-in on loopback: the menu, the panel menu and waits on the link. */
public abstract class PanelRun extends AppRun {
    protected PanelStandIn panel;

    /** Logs in as the stored user and opens the main menu. */
    protected Activity menu() {
        prefs().edit().putInt("SHOWDISCLAIMER", 1).commit();
        return next(logIn("Master", "123456"));
    }

    /**
     * The old layout's Diagnostics screen, for site 1 as its Settings screen stores it (address,
     * UDL password, this user code and ID under per-site keys).
     */
    protected Activity diagnostics(String code, String id) {
        prefs().edit().putInt("NEWLAYOUTWARNING", 1).putBoolean("NEW_LAYOUT", false).putString("IP_ADDRESS1", "127.0.0.1")
                .putString("HOST_PORT1", String.valueOf(panel.port)).putString("UDL_PASSWORD1", panel.udlPassword)
                .putString("USER_CODE1", code).putString("USER_ID1", id).commit();
        Activity menu = menu();
        menu.findViewById(R.id.btnDiagnostics).performClick();
        return next(menu);
    }

    /** Taps a row of a list screen as a finger does (menu rows take touches, others clicks). */
    protected void tapRow(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listView);
        View row = list.getAdapter().getView(position, null, list);
        MotionEvent up = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
        row.dispatchTouchEvent(up);
        if (row.hasOnClickListeners()) row.performClick();
        idle();
    }

    /** A row of a list screen as its adapter makes it now. */
    protected View row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listView);
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row's icon (logoCell). */
    protected void tapIcon(Activity screen, int position) {
        row(screen, position).findViewById(R.id.logoCell).performClick();
        idle();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Main menu row 0 (Connect To): the panel menu of the site. */
    protected Activity panelMenu(Activity menu) {
        tapRow(menu, 0);
        return next(menu);
    }

    protected int led(Activity screen) {
        return shadowOf(((ImageView) screen.findViewById(R.id.ivConnect)).getBackground()).getCreatedFromResId();
    }

    /** Waits for the link's threads, idling the main looper as a device's UI thread runs. */
    protected void await(BooleanSupplier done, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("not reached in " + seconds + " s");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Hangs up as the app does and waits until none of the link's threads runs on. */
    @After
    public void hangUp() throws Exception {
        Connections link = Connections.getInstance();
        if (link.Connected) link.DisconnectFromPanel();
        await(() -> !linkThreads(), 30);
        link.owner = null;
        link.connectionInterface = null;
        Connections.Feedback = null;
        if (panel != null) panel.close();
    }

    private static boolean linkThreads() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().startsWith(Connections.class.getName())) return true;
        return false;
    }
}
