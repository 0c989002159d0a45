package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Database;
import com.valdatia.host.ServerStandIn;
import com.valdatia.Valdatia_rkp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Activating a site with the app code and user code downloads its panel settings. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends ServerRun {

    @Test
    public void appCodeDownloadsThePanelSettings() throws Exception {
        // The panel's app code is 246810, so the 135790 typed first matches nothing. User 1's code
        // 5678 is the one typed as the user code.
        ServerStandIn.Panel panel = new ServerStandIn.Panel("GUID-7", "SER-7", "246810", "Farm")
                .user("1", "Master", "5678", "User").user("2", "Anna", "4321", "User").area("1", "House").zone("1", "Front door");
        panel.udl = "998877"; panel.aesKey = "0123456789abcdef0123456789abcdef"; panel.port = "10001";
        // The internal and external addresses differ, so the assertions below can tell which one
        // is stored in HOSTIP and which in HOSTIPINTERNAL.
        panel.ip = "127.0.0.1"; panel.externalIp = "localhost";
        panel.mqttName = "farm"; panel.mqttHost = "127.0.0.1"; panel.mqttPort = "1883"; panel.mqttEnable = "1";
        server.panels.add(panel);

        SiteSettingsTableViewActivity settings = siteSettings();
        String token = pushToken(); // registered by the app at its start
        tapListRow(settings.getListView(), 7); // the last row: cameras not purchased
        Activity connect = next(settings);
        assertTrue(connect instanceof ConnectActivity);
        assertTrue(connect.findViewById(R.id.btnRegister).isEnabled());

        View progress = connect.findViewById(R.id.progressBar);
        TextView reply = connect.findViewById(R.id.textView6);
        ((EditText) connect.findViewById(R.id.editText1)).setText("135790");
        ((EditText) connect.findViewById(R.id.editText2)).setText("5678");
        connect.findViewById(R.id.btnRegister).performClick();
        // The test knows the request has finished when the progress bar is hidden, not after a
        // fixed delay.
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        assertEquals(token, reply.getText().toString()); // an unknown code adds nothing
        // An empty UDLPASSWORD shows that the failed attempt wrote no panel settings to the site.
        assertEquals("", site().getString("UDLPASSWORD"));

        ((EditText) connect.findViewById(R.id.editText1)).setText("246810");
        connect.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        assertEquals("Account added succesfully", reply.getText().toString());
        assertEquals(View.VISIBLE, reply.getVisibility());
        JSONObject site = site();
        assertEquals("Farm", site.getString("SITENAME"));
        assertEquals("998877", site.getString("UDLPASSWORD"));
        assertEquals("0123456789abcdef0123456789abcdef", site.getString("AESKEY"));
        assertEquals("10001", site.getString("HOSTPORT"));
        assertEquals("localhost", site.getString("HOSTIP")); // the external address, as GET_DETAILS takes it
        assertEquals("127.0.0.1", site.getString("HOSTIPINTERNAL"));
        assertEquals("farm", site.getString("MQTTNAME"));
        assertEquals("1883", site.getString("MQTTPORT"));
        assertEquals("GUID-7", site.getString("PANELGUID"));
        // USERCODE is the code typed in editText2, not one taken from the panel's user list.
        assertEquals("5678", site.getString("USERCODE"));
        if ("con".equals(app().getString(R.string.compileOption))) { // only this build keeps MQTT and the rows
            assertEquals("1", site.getString("MQTTENABLE"));
            Database db = Database.getInstance(app());
            // The panel has two users, so exactly two rows are expected.
            assertEquals(2, db.countFromDatabase("SELECT * FROM Users"));
            assertEquals("Front door", db.readFromDatabase("SELECT zone_name FROM Zones")[0][0]);
        }
    }
}
