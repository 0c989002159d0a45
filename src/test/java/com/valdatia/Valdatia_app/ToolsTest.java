/*
 * Drives the app through Robolectric from login to the tool screens: unlock, UDL password,
 * anti-code and opening a router port. menuAs seeds the preferences so the login goes straight to
 * a menu, and it picks the old or new menu. Each later screen is taken as the one the previous
 * screen started, after idle() has let posted work run. The router-port test points SSDPSocket's
 * static address and port at a local router and then at a silent socket. ssdpDefaults puts them
 * back after every test, since those statics outlive a test within the same JVM.
 */
package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.Controllers.SSDPSocket;
import com.valdatia.Valdatia_rkp.R;
import com.valdatia.host.RouterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** Unlock, tools menu, UDL password, anti-code screen and opening a router port. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest extends AppRun {

    /**
     * JUnit runs this after each test, even a failed one, so a test left midway cannot keep SSDP
     * aimed at a closed loopback port.
     */
    @After
    public void ssdpDefaults() {
        SSDPSocket.SSDP_ADDRESS = "239.255.255.250";
        SSDPSocket.SSDP_PORT = 1900;
    }

    /** A user who accepted the disclaimer before; the old menu (MenuActivity) unless newLayout. */
    private Activity menuAs(String name, String password, boolean newLayout) {
        // NEW_LAYOUT decides which menu class the login opens; commit() writes synchronously, so
        // the login below already sees these values.
        prefs().edit().putInt("SHOWDISCLAIMER", 1).putInt("NEWLAYOUTWARNING", 1).putBoolean("NEW_LAYOUT", newLayout).commit();
        return next(logIn(name, password));
    }

    /**
     * ListActivity screens keep their list behind getListView; any other screen must have a
     * ListView with id listView, or this gives null and the callers fail.
     */
    private static ListView list(Activity a) {
        return a instanceof ListActivity ? ((ListActivity) a).getListView() : (ListView) a.findViewById(R.id.listView);
    }

    /** A tap on a row of the new menu, whose rows act on the touch's end. */
    private void touchRow(Activity menu, int row) {
        // The row is built fresh from the adapter rather than taken from the screen, so it carries
        // the adapter's listeners without being laid out.
        View v = list(menu).getAdapter().getView(row, null, list(menu));
        // Only ACTION_UP is sent, at time 0 and point 0,0, because these rows act when the touch
        // ends.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Lets work posted by the touch, such as a started screen, run before the caller looks for
        // it.
        idle();
    }

    private void clickRow(Activity a, int row) {
        ListView l = list(a);
        View v = l.getAdapter().getView(row, null, l);
        // performClick returns false when the row has no click listener of its own; the click then
        // goes to the list's item listener, with row as both position and id.
        if (!v.performClick()) l.performItemClick(v, row, row);
        idle();
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    @Test
    public void unlockShowsItsCodeRefusesAWrongReplyAndMailsTheCode() {
        Activity menu = menuAs("Master", "123456", true);
        assertEquals("XXX", list(menu).getAdapter().getItem(2)); // locked app, plain user: no Tools row
        click(menu, R.id.btnAdd);
        Activity settings = next(menu);
        // Row positions follow the current order of each screen's rows; adding or removing a row
        // above one shifts every index used here.
        clickRow(settings, 6);
        Activity help = next(settings);
        clickRow(help, 5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Activity unlock = next(help);
        assertTrue(unlock instanceof UnlockActivityNew);
        String code = text(unlock, R.id.tvUnlockCode);
        // The code must be digits only; the same string is then looked for in the mail text.
        assertTrue(code, code.matches("\\d+"));

        ((EditText) unlock.findViewById(R.id.etUnlockReplyCode)).setText("MA=="); // a wrong reply
        click(unlock, R.id.btnUnlockApp);
        assertEquals(unlock.getString(R.string.UnlockFailed), text(unlock, R.id.tvAppUnlocked));
        // getBoolean's default false means this also passes when the key was never written, so it
        // proves only that no unlock was stored.
        assertFalse(prefs().getBoolean("APP_UNLOCKED", false));

        click(unlock, R.id.btnAdd);
        // getNextStartedActivity gives null when nothing was started, and the next line would then
        // fail with a NullPointerException rather than an assertion.
        Intent mail = shadowOf(unlock).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(unlock.getString(R.string.UnlockCode) + ": " + code));
    }

    /** A locked app: a plain user of the app edition reaches the tools by the old menu's button. */
    @Test
    public void toolsButtonsOpenTheirScreensWithUnlockHidden() {
        Activity menu = menuAs("Master", "123456", false);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnTools).getVisibility()); // app build
        click(menu, R.id.btnTools);
        Activity tools = next(menu);
        assertEquals(View.INVISIBLE, tools.findViewById(R.id.btnUnlockApp).getVisibility());
        click(tools, R.id.btnAntiCodeReset);
        Activity antiCode = next(tools);
        assertEquals(antiCode.getString(R.string.AnticodeNotAvailable), text(antiCode, R.id.textView1));
        click(tools, R.id.btnEncryptUDL);
        assertTrue(next(tools) instanceof EncryptUDLActivity);
    }

    @Test
    public void udlPasswordIsEncodedAndOfferedByMailAnEmptyOneIsNot() {
        Activity menu = menuAs("Master", "123456", false);
        click(menu, R.id.btnTools);
        Activity tools = next(menu);
        click(tools, R.id.btnEncryptUDL);
        Activity udl = next(tools);
        // Pressed with the field still empty, the screen must not offer the mail button.
        click(udl, R.id.btnGenerateUDLPassword);
        assertEquals(View.INVISIBLE, udl.findViewById(R.id.btnAdd).getVisibility());

        ((EditText) udl.findViewById(R.id.edtUDLPassword)).setText("1234");
        click(udl, R.id.btnGenerateUDLPassword);
        // "1234" encodes to MTIzNA==; the MIME encoder breaks lines only after 76 characters, and
        // trim() on both sides removes line ends the app may add.
        String encoded = java.util.Base64.getMimeEncoder().encodeToString("1234".getBytes());
        assertEquals(encoded, text(udl, R.id.tvGeneratedUDLPassword).trim());
        assertEquals(View.VISIBLE, udl.findViewById(R.id.btnAdd).getVisibility());
        click(udl, R.id.btnAdd);
        Intent mail = shadowOf(udl).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(encoded, mail.getStringExtra(Intent.EXTRA_TEXT).trim());
    }

    @Test
    public void startupSettingThreeOpensTheAntiCodeScreen() {
        // USER_REMEMBER with AUTO_LOGIN logs in at launch with no typing; STARTUP_SCREEN "3" makes
        // the menu open the anti-code screen by itself.
        prefs().edit().putInt("SHOWDISCLAIMER", 1).putInt("NEWLAYOUTWARNING", 1).putBoolean("USER_REMEMBER", true)
                .putBoolean("AUTO_LOGIN", true).putString("STARTUP_SCREEN", "3").commit();
        Activity menu = next(launch());
        assertTrue(menu instanceof MenuActivity);
        assertTrue(next(menu) instanceof AntiCodeActivity);
    }

    /**
     * The router's reply arrives off the main thread, so this polls. Each pass runs idle() to
     * apply posted UI updates and sleeps 20 ms, and the test fails after 20 seconds, showing the
     * text that was on screen.
     */
    private void waitFor(Activity a, int id, String part) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!text(a, id).contains(part)) {
            if (System.currentTimeMillis() > deadline) fail(part + " not shown: " + text(a, id));
            idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void opensARouterPortOnceAndReportsEachReply() throws Exception {
        storeAccount("TESTER", "Tester", "345678"); // the row is offered to a tester
        Activity menu = menuAs("Tester", "345678", true);
        touchRow(menu, 1);
        Activity sites = next(menu);
        // A long press on the first site shows a dialog whose neutral button opens that site's
        // settings.
        list(sites).getAdapter().getView(0, null, list(sites)).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Activity siteSettings = next(sites);
        clickRow(siteSettings, 6); // cameras not purchased: Open Router Port is row 6
        Activity openPort = next(siteSettings);
        assertTrue(openPort instanceof OpenPortActivity);
        ((EditText) openPort.findViewById(R.id.editText2)).setText("192.168.1.20"); // the panel's LAN address
        ((EditText) openPort.findViewById(R.id.editText3)).setText("10001");
        ((EditText) openPort.findViewById(R.id.editText4)).setText("10001");

        // Try-with-resources closes both even when a wait fails. The silent socket is bound to a
        // free loopback port and never reads, so a request sent there gets no answer.
        try (RouterStandIn router = new RouterStandIn(); DatagramSocket silent = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0))) {
            SSDPSocket.SSDP_ADDRESS = "127.0.0.1";
            SSDPSocket.SSDP_PORT = router.ssdpPort();
            click(openPort, R.id.btnRegister);
            waitFor(openPort, R.id.textView6, "Port Opened Successfully");
            assertEquals("192.168.1.20:10001 ComIP/ComWIFI", router.mappings.get("TCP 10001"));

            // The router keeps the mapping from the first request, so the same request is now
            // reported as already open.
            click(openPort, R.id.btnRegister);
            waitFor(openPort, R.id.textView6, "Port Already Open");

            SSDPSocket.SSDP_PORT = silent.getLocalPort(); // a router that does not answer
            click(openPort, R.id.btnRegister);
            // This waits at most 20 seconds, so the app must give up on the router and show this
            // text sooner.
            waitFor(openPort, R.id.textView6, "No Response From Router");
        }
    }
}
