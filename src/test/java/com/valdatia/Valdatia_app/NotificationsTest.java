/*
 * Checks an MQTT site's notification list against the test server. The server holds three
 * notifications for the panel's GUID and serial. The site is set to MQTT with that GUID and serial
 * and with user number 1, and menu row 3 opens NotificationActivity. Once the progress bar hides,
 * only two rows are listed, so the entry dated far in the future is left out. Tapping the first
 * row, the alarm, shows its text in a dialog.
 */
package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdatia.host.ServerStandIn;
import com.valdatia.Valdatia_rkp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * An MQTT site lists its panel's notifications from the server; a tap shows one. Only the con
 * build keeps a site's MQTT setting (SiteDictionary turns it off in the others), so this runs there:
 * mvn -DcompileOption=con test -Dtest=NotificationsTest
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends ServerRun {

    @Test
    public void mqttSiteListsItsNotifications() throws Exception {
        // In other builds the test is skipped rather than failed.
        assumeTrue("con".equals(app().getString(R.string.compileOption)));
        server.panels.add(new ServerStandIn.Panel("GUID-23", "SER-23", "230023", "Home")
                .notification("2025-05-12 10:30", "Intruder alarm Front door")
                .notification("2025-05-14 22:15", "Set by Anna")
                .notification("2999-01-01 00:00", "Not yet due"));
        launch();
        // launch() comes first, so these site values are written into the running app.
        setSite("MQTTENABLE", "1", "PANELGUID", "GUID-23", "PANELSERIAL", "SER-23", "USERNUMBER", "1");

        Activity notifications = tapMenuRow(menu(), 3);
        assertTrue(notifications instanceof NotificationActivity);
        View progress = notifications.findViewById(R.id.progressBar);
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        ListView list = notifications.findViewById(R.id.listView);
        // Only two of the three entries appear; the one dated far ahead is not shown.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Intruder alarm Front door", ((TextView) row.findViewById(R.id.tvEvent)).getText().toString());
        row.performClick();
        assertEquals("Intruder alarm Front door", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
