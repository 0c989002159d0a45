/*
 * Logs in as Master and walks the settings screens through their own buttons and checkboxes, then
 * checks what landed in the preferences, in Android's system settings and in Globals. Each test
 * also leaves the menu and logs in again, so it can check which menu the saved layout setting
 * opens. The screens are reached by pressing the menu's btnAdd and then opening a numbered row of
 * the settings list. Screens that no menu path opens are started directly with an Intent.
 */
package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screens show the stored values, save what is changed, and the app follows them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppRun {

    /**
     * Pressing btnAdd on the new-layout menu starts the settings list, which next() returns as the
     * most recently started activity. The cast fails if the menu opened anything other than a
     * ListActivity.
     */
    private ListActivity settingsOf(Activity menu) {
        menu.findViewById(R.id.btnAdd).performClick();
        return (ListActivity) next(menu);
    }

    private static CheckBox box(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /** Beep and vibrate value are saved and beep turns on touch sounds; the old layout is chosen with a start screen. */
    @Test
    public void settingsSaveWhatIsChangedAndTheAppFollows() {
        // A stored SHOWDISCLAIMER of 1 marks the disclaimer as already accepted, so the screen
        // that follows login is the menu itself.
        prefs().edit().putInt("SHOWDISCLAIMER", 1).commit();
        LoginActivity login = logIn("Master", "123456");
        Activity menu = next(login);
        ListActivity settings = settingsOf(menu);
        // Row 2 is beep and vibrate. Before anything is saved, the beep box is unchecked and the
        // vibrate value is 100.
        Activity feedback = row(settings, 2);
        assertFalse(box(feedback, R.id.checkBox1).isChecked());
        assertEquals("100", text(feedback, R.id.editText));
        box(feedback, R.id.checkBox1).setChecked(true);
        ((EditText) feedback.findViewById(R.id.editText)).setText("250");
        feedback.findViewById(R.id.btnBack).performClick();
        settings.findViewById(R.id.btnBack).performClick();
        back(menu);
        // The read defaults to 0, so a result of 1 shows that turning beep on wrote the system
        // touch-sound setting once the screens were closed.
        assertEquals(1, Settings.System.getInt(app().getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0));

        // Reopening builds fresh screens, so 250 and a checked box can only have come from
        // storage.
        settings = settingsOf(menu);
        feedback = row(settings, 2);
        assertTrue(box(feedback, R.id.checkBox1).isChecked());
        assertEquals("250", text(feedback, R.id.editText));
        // Row 1 is layout. Its checkbox starts checked, meaning the new layout, and the startup
        // screen starts as Menu.
        Activity layout = row(settings, 1);
        assertTrue(box(layout, R.id.checkBox1).isChecked());
        assertEquals(layout.getString(R.string.Menu), text(layout, R.id.textView5));
        layout.findViewById(R.id.btnStartup).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(layout.getString(R.string.Keypad), text(layout, R.id.textView5));
        // Unchecking selects the old layout, which is why the second login must open MenuActivity.
        box(layout, R.id.checkBox1).setChecked(false);
        layout.findViewById(R.id.btnBack).performClick();
        assertEquals("2", prefs().getString("STARTUP_SCREEN", ""));

        back(settings);
        back(menu);
        assertTrue(settings.isFinishing() && menu.isFinishing());
        back(login);
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(next(login) instanceof MenuActivity);
    }

    /** The old menu's Settings edit a site's name and turn the new layout back on. */
    @Test
    public void oldMenuSettingsEditASitePreference() {
        // NEW_LAYOUT false makes login open the old menu, which has a btnSettings button.
        prefs().edit().putInt("SHOWDISCLAIMER", 1).putInt("NEWLAYOUTWARNING", 1).putBoolean("NEW_LAYOUT", false).commit();
        LoginActivity login = logIn("Master", "123456");
        Activity menu = next(login);
        menu.findViewById(R.id.btnSettings).performClick();
        PreferenceActivity screen = (PreferenceActivity) next(menu);
        EditTextPreference name = (EditTextPreference) screen.findPreference("SITE_NAME1");
        assertEquals("Site Name", name.getSummary());
        name.getEditText().setText("Shop");
        // The dialog's OK and then its dismissal are called by hand, in the order a real dialog
        // would call them, so the preference commits its value.
        name.onClick(null, DialogInterface.BUTTON_POSITIVE);
        name.onDismiss(null);
        assertEquals("Shop", prefs().getString("SITE_NAME1", ""));
        assertEquals("Shop", name.getSummary());
        // The site's category title changes with its name, not only the summary.
        assertEquals("Shop", screen.findPreference("CATEGORY_SITE_1_DETAILS").getTitle());
        assertEquals(1, Globals.SITESELECTED);
        ((CheckBoxPreference) screen.findPreference("NEW_LAYOUT")).setChecked(true);
        screen.onBackPressed();

        back(menu);
        assertTrue(menu.isFinishing());
        back(login);
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(next(login) instanceof MenuTableViewActivity);
    }

    /** Warnings are stored inverted, stay connected only lasts the session, the user sees no hiding options; the screens nothing starts work. */
    @Test
    public void settingsScreensKeepTheCodesRules() {
        prefs().edit().putInt("SHOWDISCLAIMER", 1).putString("DISCLAIMERMESSAGE", "Terms").commit();
        Activity menu = next(logIn("Master", "123456"));
        ListActivity settings = settingsOf(menu);
        Activity security = row(settings, 3);
        // For Master, the security screen hides checkboxes 4 and 5.
        assertEquals(View.INVISIBLE, security.findViewById(R.id.checkBox4).getVisibility());
        assertEquals(View.INVISIBLE, security.findViewById(R.id.checkBox5).getVisibility());
        Activity warnings = row(settings, 5);
        // Both warnings start checked while their preferences are unset, so a checked box means a
        // stored false.
        assertTrue(box(warnings, R.id.checkBox1).isChecked() && box(warnings, R.id.checkBox3).isChecked());
        box(warnings, R.id.checkBox1).setChecked(false);
        box(warnings, R.id.checkBox3).setChecked(false);
        warnings.findViewById(R.id.btnBack).performClick();
        // Unchecking both boxes stores true for both keys, which is the inverted storage.
        assertTrue(prefs().getBoolean("ACTIVEZONEWARNING", false) && prefs().getBoolean("UPDATEIPADDRESS", false));
        Activity connection = row(settings, 4);
        assertFalse(box(connection, R.id.checkBox2).isChecked());
        box(connection, R.id.checkBox1).setChecked(true);
        connection.findViewById(R.id.btnBack).performClick();
        // STAYCONNECTED is set in Globals and no preference is checked for it, which matches it
        // lasting only for the session.
        assertEquals(1, Globals.STAYCONNECTED);
        settings.findViewById(R.id.btnBack).performClick();

        back(menu);
        settings = settingsOf(menu);
        warnings = row(settings, 5);
        // The saved warnings come back unchecked after the screens are rebuilt.
        assertFalse(box(warnings, R.id.checkBox1).isChecked() || box(warnings, R.id.checkBox3).isChecked());
        assertTrue(box(warnings, R.id.checkBox2).isChecked());

        Activity purchases = start(new Intent(app(), SettingsPurchasesActivity.class));
        box(purchases, R.id.checkBox1).setChecked(true);
        purchases.findViewById(R.id.btnBack).performClick();
        assertTrue(prefs().getBoolean("CAMERASAREENABLED", false));
        Activity general = start(new Intent(app(), GeneralSettingsTableView.class));
        ListView list = general.findViewById(R.id.listView);
        TextView message = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        assertEquals("Terms", message.getText().toString());
    }
}
