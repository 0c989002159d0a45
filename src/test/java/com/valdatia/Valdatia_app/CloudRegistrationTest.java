/*
 * Drives the site-details screen through cloud registration against the test server and checks the
 * result both on screen and at the server. The test opens site settings, registers a push token as
 * the app would at its start, fills in a user name, password and email, then confirms. It waits
 * for the progress bar to hide before it reads the server's lines, the account field and the
 * server's stored accounts.
 */
package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdatia.Valdatia_rkp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Registering the site for cloud notifications (screen 40) shows the server's lines. */
@RunWith(RobolectricTestRunner.class)
public class CloudRegistrationTest extends ServerRun {

    @Test
    public void registrationOpensAnAccountAndShowsTheServersLines() throws Exception {
        SiteSettingsTableViewActivity settings = siteSettings();
        // The token is in place before the button is pressed, and the expected reply below
        // includes the token line.
        pushToken(); // registered by the app at its start
        tapListRow(settings.getListView(), 4);
        Activity details = next(settings);
        assertTrue(details instanceof SiteDetailsActivity);
        assertTrue(details.findViewById(R.id.btnRegister).isEnabled());
        ((EditText) details.findViewById(R.id.editText1)).setText("anna");
        ((EditText) details.findViewById(R.id.editText2)).setText("secret");
        ((EditText) details.findViewById(R.id.editText3)).setText("anna@example.com");
        details.findViewById(R.id.btnRegister).performClick();
        // Registration first asks for confirmation; the positive button starts it, and idle() lets
        // the work it posts run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        View progress = details.findViewById(R.id.progressBar);
        waitFor(() -> progress.getVisibility() != View.VISIBLE);

        // Each of the four result lines ends in a line break, and the last is followed by six more
        // line breaks with nothing between them.
        assertEquals(details.getString(R.string.NewAccountAdded) + "\n" + details.getString(R.string.NewUserAdded) + "\n"
                + details.getString(R.string.NewTokenAdded) + "\n" + details.getString(R.string.SitenameAdded) + "\n\n\n\n\n\n",
                ((TextView) details.findViewById(R.id.textView6)).getText().toString());
        assertEquals("100001", ((EditText) details.findViewById(R.id.editText4)).getText().toString());
        // The server now holds exactly one account, and its first user carries the email entered
        // above.
        assertEquals(1, server.accounts.size());
        assertEquals("anna@example.com", server.accounts.get(0).users.get(0).get("email"));
    }
}
