/*
 * Checks the old layout's route into Diagnostics and that each of its four buttons starts its own
 * screen. The disclaimer and layout warning are marked as seen and the new layout is turned off,
 * so logging in leads straight to MenuActivity.
 */
package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;

import android.app.Activity;

import com.valdatia.Valdatia_rkp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The old layout's menu opens Diagnostics, whose buttons open its four screens. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest extends PanelRun {

    @Test
    public void diagnosticsOpensItsFourScreens() {
        // Both flags set to 1 skip the disclaimer and new-layout prompts, so the next started
        // screen is the menu.
        prefs().edit().putInt("SHOWDISCLAIMER", 1).putInt("NEWLAYOUTWARNING", 1).putBoolean("NEW_LAYOUT", false).commit();
        Activity menu = next(logIn("Master", "123456"));
        assertTrue(menu instanceof MenuActivity);
        menu.findViewById(R.id.btnDiagnostics).performClick();
        Activity diagnostics = next(menu);
        int[] buttons = {R.id.btnPanelDetails, R.id.btnZoneStatus, R.id.btnEventLog, R.id.btnRemoteControl};
        Class<?>[] screens = {PanelStatusActivity.class, ZoneStatusActivity.class, EventLogActivity.class, RemoteControlActivity.class};
        // Buttons and screens are paired by index, so the two arrays must keep the same order and
        // length.
        for (int i = 0; i < buttons.length; i++) {
            diagnostics.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], next(diagnostics).getClass());
        }
    }
}
