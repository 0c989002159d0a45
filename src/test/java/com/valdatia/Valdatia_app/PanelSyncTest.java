package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.valdatia.Valdatia_app.Controllers.Connections;
import com.valdatia.Valdatia_app.Controllers.Database;
import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.Controllers.Sessions;
import com.valdatia.host.PanelStandIn;
import com.valdatia.host.ServerStandIn;
import com.valdatia.Valdatia_rkp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The panel's data to and from the server, in the con build (the only one that keeps a
 * site's MQTT setting): mvn -DcompileOption=con test -Dtest=PanelSyncTest
 */
@RunWith(RobolectricTestRunner.class)
public class PanelSyncTest extends MqttRun {

    /**
     * An app code for a panel whose data the server does not hold: the app logs in to the panel
     * through the broker, reads its users, areas, zones, recipes, modes, timers and outputs into
     * connect2.db, asks the Smartcom's version, sends everything to the server and hangs up.
     */
    @Test
    public void activationReadsThePanelAndSendsEverything() throws Exception {
        assumeTrue("con".equals(app().getString(R.string.compileOption)));
        mqttSite("");
        ServerStandIn.Panel held = held("GUID-21", "212121");
        SiteSettingsTableViewActivity settings = (SiteSettingsTableViewActivity) siteAction(menu(), AlertDialog.BUTTON_NEUTRAL);
        pushToken(); // registered by the app at its start
        Activity connect = row(settings, 7); // the last row: cameras not purchased
        assertTrue(connect.findViewById(R.id.btnRegister).isEnabled());
        ((EditText) connect.findViewById(R.id.editText1)).setText("212121");
        ((EditText) connect.findViewById(R.id.editText2)).setText("1234");
        connect.findViewById(R.id.btnRegister).performClick();
        await(() -> held.synced.containsKey(String.valueOf(Globals.ADD_EVERYTHING)), 150);

        Database db = Database.getInstance(app());
        assertEquals("Master", db.readFromDatabase("SELECT user_name FROM Users WHERE user_code = '1234'")[0][0]);
        assertEquals("Garage", db.readFromDatabase("SELECT area_name FROM Areas WHERE area_number = 2")[0][0]);
        assertEquals(24, db.countFromDatabase("SELECT * FROM Zones"));
        for (String table : new String[]{"Recipes", "Modes", "Timers", "PC_Outputs"}) assertTrue(db.countFromDatabase("SELECT * FROM " + table) > 0);
        assertEquals("1234", held.users.get(1).get("user_code"));
        assertEquals("Front Door", held.zones.get(0).get("zone_name"));
        for (String sent : new String[]{"modenumbers[]", "recipenumbers[]", "timernumbers[]"}) assertTrue(held.synced.get("1").containsKey(sent));
        assertTrue(panel.commands.contains("buildversion"));
        assertEquals(PanelStandIn.SMARTCOM_VERSION, site(0).getString("SMARTCOMVERSION"));
        await(() -> Connections.getInstance().Disconnected, 20);
        assertEquals(0, panel.linksClosed); // all through the broker
    }

    /**
     * Connecting to an MQTT site the server knows takes the engineer update first (the server's
     * users and the site's cloud settings); deleting another MQTT site tells the server.
     */
    @Test
    public void engineerUpdateAndDeviceUpdate() throws Exception {
        assumeTrue("con".equals(app().getString(R.string.compileOption)));
        mqttSite("GUID-2");
        Globals.siteDict.addSite();
        Globals.SITENAME = "Cabin";
        Globals.PANELGUID = Globals.PANELSERIAL = "GUID-1";
        Globals.siteDict.writeSite(Globals.SITE);
        Globals.siteDict.updateSite(Globals.SITE);
        held("GUID-1", "111111");
        ServerStandIn.Panel held = held("GUID-2", "222222").user("1", "Anna", "1234", "Master").area("1", "Barn");
        held.mqttUser = "Farmer"; // the server's cloud settings replace the site's
        prefs().edit().putInt("LAST_SITE", 0).commit();

        Activity menu = menu();
        tapRow(menu, 0);
        await(() -> shadowOf(menu).peekNextStartedActivity() != null, 15); // after the server's reply
        Activity site = next(menu);
        assertTrue(site instanceof ConnectToSiteTableViewActivity);
        assertEquals("Anna", Database.getInstance(app()).readFromDatabase("SELECT user_name FROM Users WHERE user_number = 1")[0][0]);
        assertEquals("Farmer", site(0).getString("MQTTUSER"));

        Activity sites = siteAction(menu, AlertDialog.BUTTON_POSITIVE); // delete the other site
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> server.panels.get(0).synced.containsKey(String.valueOf(Globals.UPDATE_DEVICE)), 15);
        assertEquals(1, ((ListView) sites.findViewById(R.id.listView)).getAdapter().getCount());
    }

    /**
     * The engineer update's failures: a reply without its information block still opens the
     * site, and with the server gone the app says the connection cannot be established.
     */
    @Test
    public void engineerUpdateFailures() throws Exception {
        assumeTrue("con".equals(app().getString(R.string.compileOption)));
        mqttSite("GUID-2");
        held("GUID-2", "222222").user("1", "Anna", "1234", "Master").information = false;
        prefs().edit().putInt("LAST_SITE", 0).commit();
        Activity menu = menu();
        tapRow(menu, 0);
        await(() -> shadowOf(menu).peekNextStartedActivity() != null, 15);
        assertTrue(next(menu) instanceof ConnectToSiteTableViewActivity);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Globals.LoginTimeout)); // the login timer runs out
        server.stop();
        tapRow(menu, 0);
        await(() -> ShadowToast.getTextOfLatestToast() != null, 15);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("cannot be established."));
    }

    /** Two sends started together each carry their own command and device counts. */
    @Test
    public void sendsKeepTheirOwnCommand() throws Exception {
        assumeTrue("con".equals(app().getString(R.string.compileOption)));
        mqttSite("GUID-1");
        ServerStandIn.Panel held = held("GUID-1", "111111");
        Database.getInstance(app()); // opened by the app's screens before any send
        Sessions.SendEverythingToServer.sendDevicesToServer(app(), Globals.SEND_DEVICES, "2", "1");
        Sessions.SendEverythingToServer.sendEverythingToServer(app(), Globals.ADD_EVERYTHING);
        await(() -> held.synced.size() == 2, 15);
        assertEquals(List.of("2"), held.synced.get(String.valueOf(Globals.SEND_DEVICES)).get("keypads"));
    }

    /** My Sites, a long press on the first site and a button of its dialog; returns My Sites or the screen opened. */
    private Activity siteAction(Activity menu, int button) {
        tapRow(menu, 1);
        Activity sites = next(menu);
        ListView list = sites.findViewById(R.id.listView);
        list.getAdapter().getView(button == AlertDialog.BUTTON_NEUTRAL ? 0 : 1, null, list).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
        return button == AlertDialog.BUTTON_NEUTRAL ? next(sites) : sites;
    }
}
