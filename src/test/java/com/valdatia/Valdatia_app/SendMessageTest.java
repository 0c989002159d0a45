/*
 * Sends a typed message from row 7 of the panel menu on an AES site, then checks it on the panel's
 * LCD and on the app's copy of that LCD.
 */
package com.valdatia.Valdatia_app;

import android.app.Activity;
import android.widget.TextView;

import com.valdatia.host.PanelStandIn;
import com.valdatia.Valdatia_rkp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A message typed in the app shows on the panel's LCD (Elite 3.01+ with AES: the 'M' command). */
@RunWith(RobolectricTestRunner.class)
public class SendMessageTest extends PanelRun {

    @Test
    public void messageAppearsOnThePanelsLcd() throws Exception {
        panel = new PanelStandIn("5678", PanelConnectTest.KEY);
        panel.pointSite(prefs(), true, "5678", PanelConnectTest.KEY, 1);
        Activity site = panelMenu(menu());
        await(() -> led(site) == R.drawable.leddarkblue, 30);

        tapRow(site, 7);
        Activity send = next(site);
        ((TextView) send.findViewById(R.id.txtMessage)).setText("Back at 6, feed the cat please");
        send.findViewById(R.id.btnSendMessage).performClick();
        // The 30-character message plus two spaces fills the panel's 32 LCD characters.
        await(() -> panel.lcd().equals("Back at 6, feed the cat please  "), 15);
        // The app splits the same 32 characters into two lines of 16: "Back at 6, feed " and "the
        // cat please  ".
        await(() -> text(send, R.id.txtLCD).equals("Back at 6, feed \nthe cat please  "), 15);
    }
}
