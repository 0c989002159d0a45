/*
 * Points site 0 at a panel object that records commands and arm state, clears the user's code and
 * ID, and opens the site's panel menu. The first tap on row 1 leads through the area settings,
 * where the code and ID are entered and stored. The second tap opens the Smartkey screen, which is
 * held in key for the helpers. Button presses are then checked by waiting for the panel's full,
 * part and output values and for the three status LED images to agree.
 */
package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.host.PanelStandIn;
import com.valdatia.Valdatia_rkp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The user's code and ID entered for the site; Smartkey sets the user's areas and outputs. */
@RunWith(RobolectricTestRunner.class)
public class SmartkeyTest extends PanelRun {
    /**
     * The Smartkey screen under test. It is set before press, poll and leds are used.
     */
    Activity key;

    @Test
    public void smartkeySetsTheUsersAreasAndSwitchesOutputs() throws Exception {
        panel = new PanelStandIn("5678", "");
        panel.pointSite(prefs(), true, "5678", "", 0);
        // Empty code and ID, with areas "0", are written to site 0 and reloaded, so the first tap
        // finds no area settings.
        Globals.USERCODE = Globals.USERID = ""; // the user has not entered them yet
        Globals.USERAREASLB = "0";
        Globals.siteDict.writeSite(0);
        Globals.siteDict.updateSite(0);
        Activity site = panelMenu(menu());
        tapRow(site, 1);
        assertEquals(site.getString(R.string.NoAreaSettings), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Activity areas = next(site);
        ((EditText) areas.findViewById(R.id.editText1)).setText("1234");
        ((EditText) areas.findViewById(R.id.editText2)).setText("1");
        areas.findViewById(R.id.btnBack).performClick();
        JSONObject stored = new JSONObject(prefs().getString("SITES", "").split(";")[0]);
        assertEquals("1234", stored.getString("USERCODE"));
        assertEquals("1", stored.getString("USERID"));

        tapRow(site, 1);
        key = next(site);
        // Waits until the screen shows dark blue in its own LED and only the disarmed LED green,
        // so the first status read has arrived before any key is pressed.
        await(() -> led(key) == R.drawable.leddarkblue && leds().equals("blank blank green"), 30);
        press(R.id.btnArm2); // all the user's areas
        // A full value of 3 covers areas 1 and 2. Part-arming area 2 later leaves full at 1 and
        // part at 2.
        await(() -> panel.full == 3 && leds().equals("red blank blank"), 10);
        press(R.id.btnMinus);
        assertEquals("Area 2 Selected", ShadowToast.getTextOfLatestToast());
        poll();
        press(R.id.btnPart2);
        await(() -> panel.part == 2 && panel.full == 1 && leds().equals("blank orange blank"), 10);
        press(R.id.btnMinus);
        poll();
        press(R.id.btnDisarm2); // area 1
        await(() -> panel.full == 0 && leds().equals("blank blank green"), 10);
        press(R.id.btnPlus);
        assertEquals("Area 2 Selected", ShadowToast.getTextOfLatestToast());

        press(R.id.btnOn2); // aux mode: the three keys switch outputs 1, 2 and 3
        assertEquals(R.drawable.ledturquoise, led(key));
        press(R.id.btnArm2);
        press(R.id.btnDisarm2);
        // After aux mode is on, Arm and Disarm each switch one output, and the panel's output
        // value ends at 5, which is 1 + 4.
        await(() -> panel.pcOutputs == 5 && leds().equals("red blank green"), 10);
    }

    private void press(int button) {
        key.findViewById(button).performClick();
        idle();
    }

    /** Waits for the screen's next status read. */
    private void poll() {
        // Needs at least two more commands than were recorded when it started before it returns,
        // so the LEDs show a status read made after the press.
        int reads = panel.commands.size();
        await(() -> panel.commands.size() > reads + 1, 10);
    }

    private String leds() {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.ivFullArmed, R.id.ivPartArmed, R.id.ivDisarmed}) {
            // The LED image is named by the resource its background was built from. Cutting the
            // first three characters turns a name such as ledgreen into green, and the three
            // results are joined with spaces in the order full, part, disarmed.
            int led = shadowOf(((ImageView) key.findViewById(id)).getBackground()).getCreatedFromResId();
            s.append(s.length() > 0 ? " " : "").append(key.getResources().getResourceEntryName(led).substring(3));
        }
        return s.toString();
    }
}
