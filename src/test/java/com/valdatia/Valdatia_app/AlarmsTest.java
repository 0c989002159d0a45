/*
 * The account holds three alarms: two for the site named Home and one for Office. The site is
 * named Home and given the account's cloud credentials, and then menu row 3 opens the alarms
 * screen. Once the progress bar hides, the list holds only the two Home alarms. Each row reads as
 * the time, a line break, then type, area and zone. Tapping a row shows the same text in a dialog.
 */
package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;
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

/** A site registered with the cloud lists its alarms from the server; a tap shows one. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest extends ServerRun {

    @Test
    public void menuListsTheSitesAlarms() throws Exception {
        server.accounts.add(new ServerStandIn.Account("100001").user("anna", "secret", "anna@example.com")
                .alarm("Home", "12/05/2025 10:30", "Burglary", "House", "Front door")
                .alarm("Office", "13/05/2025 08:00", "Fire", "Office", "Kitchen")
                .alarm("Home", "14/05/2025 22:15", "Panic", "House", "Bedroom"));
        launch();
        // SITENAME must equal the alarms' site name for them to be listed.
        setSite("SITENAME", "Home", "CLOUDACCOUNT", "100001", "CLOUDUSER", "anna", "CLOUDPASSWORD", "secret");

        Activity alarms = tapMenuRow(menu(), 3);
        assertTrue(alarms instanceof AlarmsActivity);
        View progress = alarms.findViewById(R.id.progressBar);
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        ListView list = alarms.findViewById(R.id.listView);
        // Three alarms are on the account but only two are Home's, so a count of 2 shows that the
        // other site's alarm is left out.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("14/05/2025 22:15\nPanic, House, Bedroom", ((TextView) row.findViewById(R.id.tvEvent)).getText().toString());
        row.performClick();
        assertEquals("14/05/2025 22:15\nPanic, House, Bedroom", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
