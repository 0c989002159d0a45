/*
 * Checks that a site with UPDATEPANELIP set and cloud credentials looks up its panel address
 * before it connects. The server's account lists the site by name. Touching the site's row starts
 * ConnectToSiteTableViewActivity, and by then the site's HOSTIP and HOSTIPINTERNAL both hold the
 * server's address for Home.
 */
package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valdatia.host.ServerStandIn;
import com.valdatia.Valdatia_rkp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A site that asks for it gets its panel address from the server before connecting. */
@RunWith(RobolectricTestRunner.class)
public class PanelAddressTest extends ServerRun {

    @Test
    public void connectLooksUpThePanelAddressFirst() throws Exception {
        server.accounts.add(new ServerStandIn.Account("100001").user("anna", "secret", "anna@example.com")
                .site("Home", "127.0.0.1").site("Office", "localhost"));
        launch();
        setSite("SITENAME", "Home", "HOSTIP", "localhost", "HOSTPORT", "10001", "UDLPASSWORD", "1234", "UPDATEPANELIP", 1,
                "CLOUDACCOUNT", "100001", "CLOUDUSER", "anna", "CLOUDPASSWORD", "secret");
        Activity menu = menu();
        touchRow(menu.findViewById(R.id.listView), 0);
        // The connect screen is started only after the lookup replies, so the test polls for it.
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);

        Intent connect = shadowOf(menu).getNextStartedActivity();
        assertEquals(ConnectToSiteTableViewActivity.class.getName(), connect.getComponent().getClassName());
        assertEquals("127.0.0.1", site().getString("HOSTIP"));
        assertEquals("127.0.0.1", site().getString("HOSTIPINTERNAL"));
    }
}
