package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.host.PanelStandIn;
import com.valdatia.Valdatia_rkp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The panel's event log, newest first, in the list and in Diagnostics. */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest extends PanelRun {

    /**
     * The log's end is reached, so the newest-first read wraps from slot 1 to the last slot; the
     * code's mends of event text apply ("Rmt Command Alarm", "Armed by Engineer").
     */
    @Test
    public void listShowsTheNewestEventsFirstAndATapShowsOne() throws Exception {
        panel = new PanelStandIn("5678", "");
        panel.logPointer = 498;
        panel.event("Armed by Engineer");
        panel.event("Rmt Command Alarm");
        panel.event("Mains Fail");
        panel.pointSite(prefs(), true, "5678", "", 1);
        prefs().edit().putString("NUMBER_OF_LOG_EVENTS", "4").commit();
        Activity site = panelMenu(menu());
        await(() -> led(site) == R.drawable.leddarkblue, 30);

        tapRow(site, 4);
        Activity log = next(site);
        ListView list = log.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() == 4, 20);
        String[] events = {"UDL Login", "Mains Fail", "Rmt Command ", "Armed"};
        for (int i = 0; i < 4; i++) assertEquals(events[i], text(row(log, i), R.id.label2));
        assertEquals(panel.logText[1].substring(0, 16), text(row(log, 1), R.id.label));

        row(log, 2).performClick();
        ShadowAlertDialog dialog = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(panel.logText[499].substring(0, 16), dialog.getTitle());
        assertEquals("Rmt Command ", dialog.getMessage());
    }

    /** Diagnostics' event log connects by itself and shows the events as text. */
    @Test
    public void diagnosticsShowsTheLog() throws Exception {
        panel = new PanelStandIn("5678", "");
        panel.event("Mains Fail");
        panel.pointSite(prefs(), true, "5678", "", 0);
        prefs().edit().putString("NUMBER_OF_LOG_EVENTS", "2").commit();
        Activity diagnostics = diagnostics("1234", "1");
        diagnostics.findViewById(R.id.btnEventLog).performClick();
        Activity log = next(diagnostics);
        await(() -> text(log, R.id.tvLog).equals(panel.logText[2] + "\n\n" + panel.logText[1] + "\n\n"), 30);
    }
}
