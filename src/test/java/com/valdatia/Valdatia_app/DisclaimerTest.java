/*
 * Follows the disclaimer gate over repeated logins against the test server. The title and message
 * the server holds under the empty key are fetched, and the title is stored in prefs. Decline
 * leaves SHOWDISCLAIMER at 0, so the next login shows the disclaimer again. Accept sets it to 1,
 * so a later login reaches the table-view menu.
 */
package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.valdatia.Valdatia_rkp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first login fetches the disclaimer; Decline keeps the gate, Accept opens it. */
@RunWith(RobolectricTestRunner.class)
public class DisclaimerTest extends ServerRun {

    private Activity loginToDisclaimer() {
        LoginActivity login = logIn("Master", "123456");
        // The disclaimer screen is started only after the server replies, so the test polls for it
        // instead of reading it at once.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    @Test
    public void firstLoginShowsTheDisclaimerUntilAccepted() {
        server.disclaimers.put("", new String[]{"Terms", "Use at your own risk."});
        Activity disclaimer = loginToDisclaimer();
        assertTrue(disclaimer instanceof DisclaimerActivity);
        ListView list = disclaimer.findViewById(R.id.listView);
        TextView text = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("Use at your own risk.", text.getText().toString());
        assertEquals("Terms", prefs().getString("DISCLAIMERTITLE", ""));

        // Decline finishes the screen and leaves the flag at 0, so the gate stays shut for the
        // next login.
        disclaimer.findViewById(R.id.btnDecline).performClick();
        assertTrue(disclaimer.isFinishing());
        assertEquals(0, prefs().getInt("SHOWDISCLAIMER", 0));
        disclaimer = loginToDisclaimer();
        assertTrue(disclaimer instanceof DisclaimerActivity);

        disclaimer.findViewById(R.id.btnAccept).performClick();
        assertEquals(1, prefs().getInt("SHOWDISCLAIMER", 0));
        Activity menu = next(logIn("Master", "123456"));
        assertTrue(menu instanceof MenuTableViewActivity);
    }
}
