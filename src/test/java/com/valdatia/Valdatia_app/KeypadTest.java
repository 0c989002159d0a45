/*
 * Connects a site to a panel and opens the keypad from the site menu, first in portrait and then
 * in landscape. It checks that keys arrive at the panel as K commands and that the LCD reflects
 * the panel's replies. The portrait keypad logs in with the code and Yes. The landscape one then
 * uses Down and Yes to full-set, which brings the panel's full count to 3 and the total K commands
 * to 7.
 */
package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import com.valdatia.host.PanelStandIn;
import com.valdatia.Valdatia_rkp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Keys pressed on the keypad reach the panel and its LCD text shows, in both layouts. */
@RunWith(RobolectricTestRunner.class)
public class KeypadTest extends PanelRun {

    @Test
    public void keysReachThePanelAndItsLcdShows() throws Exception {
        panel = new PanelStandIn("5678", "");
        panel.pointSite(prefs(), true, "5678", "", 1);
        prefs().edit().putBoolean("BASIC_KEYPAD", true).commit();
        Activity site = panelMenu(menu());
        // The dark blue LED marks the link as up, and the keypad row is tapped only after that.
        await(() -> led(site) == R.drawable.leddarkblue, 30);

        tapRow(site, 0);
        Activity basic = next(site); // portrait: keypadbasic
        press(basic, R.id.btn01, R.id.btn02, R.id.btn03, R.id.btn04, R.id.btnYes);
        await(() -> lcd(basic).startsWith("Welcome Back    \nMaster"), 15);
        basic.findViewById(R.id.btnBack).performClick();

        // Switching the qualifiers to landscape makes the same row open the full keypad layout
        // instead of the basic one.
        RuntimeEnvironment.setQualifiers("+land");
        tapRow(site, 0);
        Activity full = next(site); // landscape: keypad
        press(full, R.id.btnDown, R.id.btnYes);
        await(() -> lcd(full).endsWith("\nFull Set        "), 15);
        assertEquals(3, panel.full);
        assertEquals(7, panel.commands.stream().filter("K"::equals).count());
    }

    /** Each key as a user presses it, once the panel has had the one before. */
    private void press(Activity keypad, int... keys) {
        // Waiting for the K count to grow after each click keeps the keys in order, one panel
        // command each; a key the panel never receives fails the wait.
        for (int key : keys) {
            long before = panel.commands.stream().filter("K"::equals).count();
            keypad.findViewById(key).performClick();
            await(() -> panel.commands.stream().filter("K"::equals).count() > before, 15);
        }
    }

    private String lcd(Activity keypad) {
        return ((TextView) keypad.findViewById(R.id.txtLCD)).getText().toString();
    }
}
