/*
 * Drives the app's connect flow against a PanelStandIn on loopback and checks what the panel
 * receives. The flow covers the prompted address and UDL password, a refused password, and AES
 * frames keyed per site. Each test builds the panel, stores the site with pointSite, opens the
 * panel menu and polls with await until the LED, a toast or the panel's command list reaches the
 * expected state.
 */
package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.valdatia.Valdatia_app.Controllers.Connections;
import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.host.PanelStandIn;
import com.valdatia.Valdatia_rkp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Connecting to the panel; the protocol rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class PanelConnectTest extends PanelRun {
    /**
     * Panel and site get the same string, so their AES frames agree; SendMessageTest reuses it.
     */
    static final String KEY = "000102030405060708090a0b0c0d0e0f";

    /** The user enters the panel's address and UDL password when asked, connects, and leaves. */
    @Test
    public void connectsToThePanelAndHangsUp() throws Exception {
        panel = new PanelStandIn("5678", "");
        // With false and empty strings, nothing is stored for the site, so Connect To asks for the
        // address and the password through the two screens below.
        panel.pointSite(prefs(), false, "", "", 0);
        Activity menu = menu();
        // The first askedFor returns the address screen; once the address is stored, the second
        // returns the UDL password screen.
        Activity ip = askedFor(menu);
        ((EditText) ip.findViewById(R.id.editText1)).setText("127.0.0.1");
        ((EditText) ip.findViewById(R.id.editText2)).setText(String.valueOf(panel.port));
        ip.findViewById(R.id.checkBoxU).performClick(); // stay connected; update IP stays off
        assertFalse(((CheckBox) ip.findViewById(R.id.checkBoxS)).isChecked());
        ip.findViewById(R.id.btnBack).performClick();
        Activity udl = askedFor(menu);
        ((EditText) udl.findViewById(R.id.editText1)).setText("5678");
        udl.findViewById(R.id.btnBack).performClick();

        Activity site = panelMenu(menu);
        ListView rows = site.findViewById(R.id.listView);
        // Both the dark blue LED and row 3 reading X10 outputs must hold within 30 s.
        await(() -> led(site) == R.drawable.leddarkblue && rows.getAdapter().getItem(3).equals(site.getString(R.string.X10Outputs)), 30);
        assertEquals("Elite 24        ", Globals.Panel);
        assertEquals(site.getString(R.string.SendMessage), rows.getAdapter().getItem(7));
        // Exactly these three commands, in this order, reach the panel before the heartbeat; an
        // extra or reordered one fails here.
        assertEquals("[W, I, X3]", panel.commands.toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21)); // the heartbeat timer
        await(() -> panel.commands.contains("V") && Connections.getInstance().GetStatus, 10); // its reply read

        // Back hangs up: a toast, the link closed exactly once, the screen finishing and H as the
        // last command.
        site.findViewById(R.id.btnBack).performClick();
        assertEquals(site.getString(R.string.Disconnecting) + " " + site.getString(R.string.Please_wait), ShadowToast.getTextOfLatestToast());
        await(() -> panel.linksClosed == 1 && Connections.getInstance().Disconnected, 15);
        assertTrue(site.isFinishing());
        assertEquals("H", panel.commands.get(panel.commands.size() - 1));
    }

    /**
     * Taps Connect To, confirms its dialog and returns the screen that was started.
     */
    private Activity askedFor(Activity menu) {
        tapRow(menu, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return next(menu);
    }

    @Test
    public void wrongUdlPasswordIsRefused() throws Exception {
        panel = new PanelStandIn("5678", "");
        panel.pointSite(prefs(), true, "9999", "", 1);
        Activity site = panelMenu(menu());
        await(() -> ShadowToast.showedToast(site.getString(R.string.Please_ensure_your_UDL_password_is_correct)), 30);
        await(() -> panel.linksClosed == 1, 15);
        idle();
        // Only W arrived: the refused login goes no further, and the panel closes the link once.
        assertEquals("[W]", panel.commands.toString());
        assertEquals(R.drawable.ledorange, led(site));
    }

    /** With a key the site's frames are AES frames; a key the panel does not hold is refused. */
    @Test
    public void aesFramesWhenTheSiteHasAKey() throws Exception {
        panel = new PanelStandIn("5678", KEY);
        // Replacing every '0' gives a key unlike KEY, so the panel rejects the site's frames and
        // serves no AES frame.
        panel.pointSite(prefs(), true, "5678", KEY.replace('0', 'f'), 1);
        Activity menu = menu();
        Activity site = panelMenu(menu);
        await(() -> ShadowToast.showedToast(Globals.DataNotEncrypted + "\n" + Globals.CheckPanelSettings), 30);
        await(() -> panel.linksClosed == 1, 15);
        assertEquals(0, panel.aesFramesServed);
        site.findViewById(R.id.btnBack).performClick();

        // The second attempt uses the matching key from the same main menu.
        panel.pointSite(prefs(), true, "5678", KEY, 1);
        Activity again = panelMenu(menu);
        await(() -> led(again) == R.drawable.leddarkblue, 30);
        // The first W is the refused attempt's; the second connect then sends W, I, X3.
        assertEquals("[W, W, I, X3]", panel.commands.subList(0, 4).toString());
        // All frames but two are AES: if 10 are served, 8 must be AES.
        assertEquals(panel.framesServed - 2, panel.aesFramesServed);
    }
}
