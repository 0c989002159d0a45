package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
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

/**
 * The panel's zones with their states, a page at a time; omit and unomit; zones outside the
 * user's areas refused; the area view; a zone renamed at the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class ZonesTest extends PanelRun {

    /** Zone 2 active, 3 in tamper, 5 at fault; zones 13-24 are in area B, which the cleaner (user 2) lacks. */
    private void panelWithZones() throws Exception {
        panel = new PanelStandIn("5678", "");
        panel.zone(2, 1);
        panel.zone(3, 2);
        panel.zoneFault[4] = true;
    }

    @Test
    public void zoneListOmitsPagesAndRenames() throws Exception {
        panelWithZones();
        panel.pointSite(prefs(), true, "5678", "", 1);
        Globals.USERCODE = "5555";
        Globals.USERID = "2";
        Globals.siteDict.writeSite(Globals.SITE);
        Globals.siteDict.updateSite(Globals.SITE);
        Activity site = panelMenu(menu());
        await(() -> led(site) == R.drawable.leddarkblue, 30);

        tapRow(site, 5);
        Activity zones = next(site);
        await(() -> status(zones, 1).equals("2. Active"), 20);
        assertEquals("1. Secure", status(zones, 0));
        assertEquals("3. Tamper", status(zones, 2));
        assertEquals("5. Fault", status(zones, 4));
        assertEquals("Zone 2", text(row(zones, 1), R.id.label));

        tapIcon(zones, 1);
        await(() -> panel.omitted[1] && status(zones, 1).equals("2. Omitted"), 15);
        tapIcon(zones, 1);
        await(() -> !panel.omitted[1] && status(zones, 1).equals("2. Active"), 15);

        zones.findViewById(R.id.btnNext).performClick();
        await(() -> status(zones, 3).equals("12. Secure") && status(zones, 4).equals("13. " + zones.getString(R.string.NotAvailable)), 15);
        assertEquals("Zone 9", text(row(zones, 0), R.id.label));
        int served = panel.commands.size();
        tapIcon(zones, 4); // refused: no command goes out
        await(() -> panel.commands.size() > served + 2, 15);
        assertFalse(panel.commands.subList(served, panel.commands.size()).contains("B"));

        zones.findViewById(R.id.btnOk).performClick(); // "+": the zones' areas
        await(() -> status(zones, 4).equals(". 2 "), 15);
        assertEquals("1 . ", status(zones, 0));

        row(zones, 0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Activity edit = next(zones);
        ((EditText) edit.findViewById(R.id.editText1)).setText("Garage Door");
        edit.findViewById(R.id.btnBack).performClick();
        await(() -> "Garage Door".equals(panel.zoneNames[8]), 15);
        back(zones);
        assertEquals("Garage Door", text(row(zones, 0), R.id.label));
    }

    /** A new site that has never connected (stay connected off) knows no panel range yet: its zone list opens and links. */
    @Test
    public void newSitesZoneListOpensBeforeAnyLink() throws Exception {
        panelWithZones();
        panel.pointSite(prefs(), true, "5678", "", 0);
        Activity site = panelMenu(menu());
        tapRow(site, 5);
        Activity zones = next(site);
        assertTrue(zones instanceof ZoneStatusTableViewActivity);
        await(() -> status(zones, 1).equals("2. Active"), 30);
    }

    /** Diagnostics' zone status: eight zones a page, omit and unomit, zones outside the user's areas refused. */
    @Test
    public void diagnosticsZoneStatusOmitsAndPages() throws Exception {
        panelWithZones();
        panel.pointSite(prefs(), true, "5678", "", 0);
        Activity diagnostics = diagnostics("5555", "2");
        diagnostics.findViewById(R.id.btnZoneStatus).performClick();
        Activity zones = next(diagnostics);
        await(() -> text(zones, R.id.tvZoneB).equals("Active") && text(zones, R.id.tvZoneC).equals("Tamper"), 30);

        zones.findViewById(R.id.btnNext).performClick();
        await(() -> text(zones, R.id.tvZA).equals("9") && text(zones, R.id.tvZoneE).equals(zones.getString(R.string.NotAvailable)), 15);
        assertEquals("Secure", text(zones, R.id.tvZoneD));
        zones.findViewById(R.id.btnOmitE).performClick();
        assertEquals(zones.getString(R.string.OmittingNotAllowed), org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        zones.findViewById(R.id.btnPrevious).performClick();
        await(() -> text(zones, R.id.tvZA).equals("1") && text(zones, R.id.tvZoneB).equals("Active"), 15);
        zones.findViewById(R.id.btnOmitB).performClick();
        await(() -> panel.omitted[1] && text(zones, R.id.btnOmitB).equals(zones.getString(R.string.Unomit)), 15);
        assertEquals("Omitted", text(zones, R.id.tvZoneB));
        zones.findViewById(R.id.btnOmitB).performClick();
        await(() -> !panel.omitted[1] && text(zones, R.id.tvZoneB).equals("Active"), 15);
        assertFalse(panel.omitted[12]);
    }

    /** Zone activation: no menu row opens it, Android can; it links, lists the zones with their states and omits. */
    @Test
    public void zoneActivationListsZones() throws Exception {
        panelWithZones();
        panel.pointSite(prefs(), true, "5678", "", 0);
        Activity site = panelMenu(menu());
        Globals.PANELRANGE = String.valueOf(Globals.prElite); // as an earlier link stored it
        site.startActivity(new Intent(site, ZoneActivationTableViewActivity.class));
        Activity zones = next(site);
        ListView list = zones.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() == 8 && status(zones, 7).equals("Secure"), 30);
        assertEquals("Zone 2", text(row(zones, 1), R.id.label));
        assertEquals("Active", status(zones, 1));
        assertEquals("Tamper", status(zones, 2));
        assertEquals("Fault", status(zones, 4));
        tapIcon(zones, 1); // omitButton reads the icon's tag
        await(() -> panel.omitted[1] && status(zones, 1).equals("Omitted"), 15);
    }

    /** Bits 0-1 the sensor, then fault, alarm and omit (0x20 or 0x40) overriding in turn; Not Available is kept. */
    @Test
    public void zoneStatesDecodeFromTheStatusBytes() {
        Globals.ByteLength = 1;
        Connections.BUFFER = new byte[]{0, 1, 2, 3, 0x05, 0x15, 0x44, 0x20};
        Globals.ZONESTATUSARRAY = new String[]{"", "", "", "", "", "", "", Globals.NotAvailable};
        Connections.getInstance().setZoneStatus();
        assertArrayEquals(new String[]{Globals.Secure, Globals.Active, Globals.Tamper, Globals.Shorted, Globals.Fault,
                Globals.Alarmed, Globals.Omitted, Globals.NotAvailable}, Globals.ZONESTATUSARRAY);
    }

    private String status(Activity screen, int position) {
        return text(row(screen, position), R.id.label2);
    }
}
