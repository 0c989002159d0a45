/*
 * Checks the panel's type, firmware, voltages, currents and battery standby. They are read two
 * ways: through the panel menu's status list, and through Diagnostics' panel details on the old
 * layout. Tapping the battery row changes the battery size, and the standby hours follow from that
 * size and the system current.
 */
package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;

import android.app.Activity;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.host.PanelStandIn;
import com.valdatia.Valdatia_rkp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The panel's type, firmware, volts, currents and battery standby. */
@RunWith(RobolectricTestRunner.class)
public class PanelStatusTest extends PanelRun {

    /** A site synced with the server knows its Smartcom; the battery row cycles the battery size. */
    @Test
    public void statusRowsShowThePanelAndTheStandbyFollowsTheBattery() throws Exception {
        panel = new PanelStandIn("5678", "");
        panel.pointSite(prefs(), true, "5678", "", 1);
        // A GUID and a Smartcom version written into the site make it count as synced, so row 2 of
        // the status list shows 1.05.
        Globals.PANELGUID = "7f3c2a";
        Globals.SMARTCOMVERSION = "V1.05";
        Globals.siteDict.writeSite(Globals.SITE);
        Globals.siteDict.updateSite(Globals.SITE);
        Activity site = panelMenu(menu());
        await(() -> led(site) == R.drawable.leddarkblue, 30);

        tapRow(site, 6);
        Activity status = next(site);
        // At the 450 mA system current, 16.00 hours means a 7.2 Ah battery: 7200 mAh / 450 mA =
        // 16.
        await(() -> label(status, 7).equals("16.00 Hours"), 20);
        String[] rows = {"Elite 24        ", "4.02.01", "1.05", "13.77 V", "13.63 V", "450 mA", "27 mA"};
        for (int i = 0; i < rows.length; i++) assertEquals(rows[i], label(status, i));

        row(status, 7).performClick();
        // 10000 mAh / 450 mA = 22.22 hours.
        await(() -> label(status, 7).equals("22.22 Hours"), 20); // 10 Ah at 450 mA
        assertEquals(status.getString(R.string.BatteryStandby) + " (10.0 Ah)", text(row(status, 7), R.id.label2));
    }

    @Test
    public void diagnosticsShowsThePanel() throws Exception {
        panel = new PanelStandIn("5678", "");
        panel.pointSite(prefs(), true, "5678", "", 0);
        // 900 mA differs from the 450 mA the other test sees, so tvVolt3 shows the panel's own
        // reading.
        panel.sysMilliAmps = 900;
        Activity diagnostics = diagnostics("1234", "1");
        diagnostics.findViewById(R.id.btnPanelDetails).performClick();
        Activity status = next(diagnostics);
        await(() -> text(status, R.id.tvVolt3).equals("900 mA"), 30);
        assertEquals("Elite 24        ", text(status, R.id.tvPanel));
        assertEquals("4.02.01", text(status, R.id.tvFirmware));
        assertEquals("13.77 V", text(status, R.id.tvVolt1));
        assertEquals("27 mA", text(status, R.id.tvVolt4));
    }

    private String label(Activity screen, int position) {
        return text(row(screen, position), R.id.label);
    }
}
