/*
 * Drives Diagnostics' Remote Control screen against a PanelStandIn, with site 1 stored under the
 * old layout's keys. Each button press goes through send, which waits until the panel's command
 * list grows. await then polls the panel's full, part, alarm and omitted state, or the LCD text.
 * The order matters: area A is set before it is disarmed, and the alarm raised by zone 2 is only
 * cleared by the reset that follows the disarm.
 */
package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import com.valdatia.host.PanelStandIn;
import com.valdatia.Valdatia_rkp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Diagnostics' remote control sets areas by number or letter and omits zones by number. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest extends PanelRun {
    Activity remote;

    @Test
    public void areasAndZonesByNumber() throws Exception {
        panel = new PanelStandIn("5678", "");
        panel.pointSite(prefs(), true, "5678", "", 0);
        prefs().edit().putInt("SHOWDISCLAIMER", 1).putInt("NEWLAYOUTWARNING", 1).putBoolean("NEW_LAYOUT", false)
                .putString("IP_ADDRESS1", "127.0.0.1").putString("HOST_PORT1", String.valueOf(panel.port)) // as the old
                .putString("UDL_PASSWORD1", "5678").putString("USER_CODE1", "1234").putString("USER_ID1", "1").commit(); // layout's Settings keep them
        Activity menu = next(logIn("Master", "123456"));
        menu.findViewById(R.id.btnDiagnostics).performClick();
        Activity diagnostics = next(menu);
        diagnostics.findViewById(R.id.btnRemoteControl).performClick();
        remote = next(diagnostics);
        // Before any command, the LCD's second line shows both areas unset.
        await(() -> text(remote, R.id.tvLCD1).endsWith("\nA Unset B Unset "), 30);

        send(R.id.etArea, "1", R.id.btnArm);
        // "1" addresses area A: full becomes 1 and the LCD's A turns Full.
        await(() -> panel.full == 1 && text(remote, R.id.tvLCD1).endsWith("\nA Full  B Unset "), 10);
        // The lowercase letter "b" is accepted for area B.
        send(R.id.etArea, "b", R.id.btnPart1);
        await(() -> panel.part == 2, 10);
        send(R.id.etArea, "17", R.id.btnArm); // no such area: no area is set
        send(R.id.etArea, "2", R.id.btnDisarm);
        // Part back at 0 with full still 1 shows that area 17 changed nothing.
        await(() -> panel.part == 0 && panel.full == 1, 10);
        panel.zone(2, 1); // area 1 alarms
        send(R.id.etArea, "A", R.id.btnDisarm);
        send(R.id.etArea, "A", R.id.btnReset1);
        // Both disarm and reset on A are needed before full and alarm read 0.
        await(() -> panel.full == 0 && panel.alarm == 0, 10);

        send(R.id.etOmit, "13", R.id.btnOmit);
        // omitted is zero-based, so zone 13 is index 12.
        await(() -> panel.omitted[12], 10);
        send(R.id.etOmit, "13", R.id.btnUnOmit);
        await(() -> !panel.omitted[12], 10);
    }

    /** Types into a field and presses a button, once the panel has had the command before. */
    private void send(int field, String value, int button) {
        ((EditText) remote.findViewById(field)).setText(value);
        // Counted before the click, so only a command sent by this press ends the wait; its
        // content is checked by the caller.
        int before = panel.commands.size();
        remote.findViewById(button).performClick();
        await(() -> panel.commands.size() > before, 10);
    }
}
