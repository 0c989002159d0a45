package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sites, site settings and the menu's rows. */
@RunWith(RobolectricTestRunner.class)
public class SitesTest extends AppRun {

    /** Logs in (a user who accepted the disclaimer before) and returns the menu. */
    Activity menu(String name, String password) {
        prefs().edit().putInt("SHOWDISCLAIMER", 1).commit();
        return next(logIn(name, password));
    }

    Activity menu() {
        return menu("Master", "123456");
    }

    /** Long press on a site, Edit: the site's settings. */
    Activity edit(Activity sites, int site) {
        rowView(sites, site).performLongClick();
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        return next(sites);
    }

    /** A row of a list as the adapter builds it, with its listeners. */
    View rowView(Activity a, int position) {
        ListView list = a instanceof ListActivity ? ((ListActivity) a).getListView() : (ListView) a.findViewById(R.id.listView);
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a menu row (the menu reacts to the finger lifting) and returns the screen it opened. */
    Activity tapMenu(Activity menu, int position) {
        touch(menu, position);
        return next(menu);
    }

    void touch(Activity menu, int position) {
        rowView(menu, position).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** The screen that {@code from} asked for last, not started. */
    String opened(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** Taps a row of a ListActivity (site settings) and returns the screen it opened. */
    Activity tapSetting(Activity settings, int position) {
        ListView list = ((ListActivity) settings).getListView();
        list.performItemClick(rowView(settings, position), position, position);
        idle();
        return next(settings);
    }

    /** Presses the title bar's Back on {@code from} and comes back to {@code to}. */
    void back(Activity from, Activity to) {
        from.findViewById(R.id.btnBack).performClick();
        idle();
        assertTrue(from + " stays open", from.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(to);
        idle();
    }

    void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Adds a site from the list with a name and a panel address, back to the list. */
    void addSite(Activity sites, String name) {
        click(sites, R.id.btnAdd);
        Activity settings = next(sites);
        Activity details = tapSetting(settings, 0);
        type(details, R.id.editText1, name);
        back(details, settings);
        details = tapSetting(settings, 1);
        type(details, R.id.editText1, "127.0.0.1");
        type(details, R.id.editText2, "10001");
        back(details, settings);
        back(settings, sites);
    }

    String siteName(Activity sites, int position) {
        return ((TextView) rowView(sites, position).findViewById(R.id.label)).getText().toString();
    }

    int count(Activity sites) {
        return ((ListView) sites.findViewById(R.id.listView)).getAdapter().getCount();
    }

    /** Long press on a site, Delete, and Yes to "Are you sure ...". */
    void delete(Activity sites, int site) {
        rowView(sites, site).performLongClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(sites.getString(R.string.Are_You_Sure_You_Want_To_Delete_This_Site), shadowOf(dialog()).getMessage());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void sitesAddSelectEditDeleteAndKeep() {
        Activity menu = menu();
        Activity sites = tapMenu(menu, 1);
        assertTrue(sites instanceof SitesTableViewActivity);
        assertEquals(1, count(sites));
        delete(sites, 0); // the only site stays
        assertEquals(1, count(sites));
        boolean limited = Globals.CompileOption == Globals.smk || Globals.CompileOption == Globals.rkp;
        int limit = Globals.CompileOption == Globals.rkp ? 9 : 3; // smk 3, rkp 9, other builds none
        for (int i = 1; i < limit; i++) addSite(sites, "Site " + i);
        assertEquals("Site 2", siteName(sites, 2));
        click(sites, R.id.btnAdd);
        if (limited) {
            assertEquals(sites.getString(R.string.NoMoreSites), shadowOf(dialog()).getTitle());
        } else {
            back(next(sites), sites); // the new site, left empty, is dropped again
        }
        assertEquals(limit, count(sites));

        rowView(sites, 1).performClick(); // select
        assertTrue(sites.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu);
        assertEquals("Site 1", text(menu, R.id.tvTitle));

        sites = tapMenu(menu, 1);
        Activity settings = edit(sites, 2);
        Activity details = tapSetting(settings, 0);
        assertEquals("Site 2", text(details, R.id.editText1));
        type(details, R.id.editText1, "Office");
        back(details, settings);
        back(settings, sites);
        assertEquals("Office", siteName(sites, 2));

        delete(sites, 0);
        assertEquals(limit - 1, count(sites));
        assertEquals("Site 1", siteName(sites, 0));

        Globals.SITESARRAY.clear(); // a restart: memory is gone, the preferences stay
        sites = tapMenu(menu(), 1);
        assertEquals(limit - 1, count(sites));
        assertEquals("Office", siteName(sites, 1));

        // A ';', the stored list's separator, in a name; deleting a site that is not selected.
        addSite(sites, "Shed; back garden"); // the new site is the selected one
        delete(sites, 0);
        assertEquals("Shed; back garden", siteName(sites, Globals.SITE));
        assertEquals(Globals.SITE, prefs().getInt("LAST_SITE", -1));
        Globals.SITESARRAY.clear();
        sites = tapMenu(menu(), 1);
        assertEquals(limit - 1, count(sites));
        assertEquals("Shed; back garden", siteName(sites, 1));
    }

    /** The first site as kept in the preferences. */
    JSONObject stored() throws Exception {
        return new JSONObject(prefs().getString("SITES", "").split(";")[0]);
    }

    @Test
    public void siteScreensSaveTheirFields() throws Exception {
        Activity settings = edit(tapMenu(menu(), 1), 0);

        Activity details = tapSetting(settings, 0); // 50
        type(details, R.id.editText1, "Home");
        type(details, R.id.editText2, "Front door panel");
        click(details, R.id.checkBoxS);
        assertEquals(View.INVISIBLE, details.findViewById(R.id.checkBoxU).getVisibility()); // PD6662: not for a User
        back(details, settings);
        assertEquals("Home", stored().getString("SITENAME"));
        assertEquals("Front door panel", stored().getString("SITESUMMARY"));
        assertEquals(1, stored().getInt("SYNCCLOCK"));
        assertEquals("Home", text(settings, R.id.tvTitle));

        details = tapSetting(settings, 1); // 51
        type(details, R.id.editText1, "127.0.0.1");
        type(details, R.id.editText2, "70000");
        click(details, R.id.btnBack);
        assertFalse(details.isFinishing());
        assertEquals(details.getString(R.string.ThePortNumberIsInvalid), shadowOf(dialog()).getMessage());
        type(details, R.id.editText2, "10001");
        click(details, R.id.checkBoxU);
        back(details, settings);
        assertEquals("127.0.0.1", stored().getString("HOSTIP"));
        assertEquals("10001", stored().getString("HOSTPORT"));
        assertEquals(1, stored().getInt("STAYCONNECTED"));

        details = tapSetting(settings, 2); // 152: no panel version known yet
        assertEquals(152, Globals.SelectedScreen);
        type(details, R.id.editText1, "1234");
        type(details, R.id.editText2, "5678");
        assertEquals(details.getString(R.string.GenerateKey), text(details, R.id.btnRegister));
        click(details, R.id.btnRegister);
        assertEquals(details.getString(R.string.TheKeyMustNowBeEntered), shadowOf(dialog()).getMessage());
        String aes = text(details, R.id.editText3) + text(details, R.id.editText4);
        assertTrue(aes, aes.matches("[0-9a-f]{32}"));
        back(details, settings);
        assertEquals("1234", stored().getString("UDLPASSWORD"));
        assertEquals("5678", stored().getString("PROTECTEDUDL"));
        assertEquals(aes, stored().getString("AESKEY"));

        details = tapSetting(settings, 5); // 55
        type(details, R.id.editText1, "127.0.0.1:8080/cam");
        type(details, R.id.editText2, "http://localhost/status");
        back(details, settings);
        JSONArray urls = new JSONArray(stored().getString("OPENURLARRAY"));
        assertEquals("127.0.0.1:8080/cam", urls.getString(0));
        assertEquals("http://localhost/status", urls.getString(1));

        Activity areas = tapSetting(settings, 3);
        assertTrue(areas instanceof SmarkeyAreasActivity);
        type(areas, R.id.editText1, "4321");
        type(areas, R.id.editText2, "3");
        assertEquals(View.INVISIBLE, areas.findViewById(R.id.checkBox1).getVisibility()); // areas: not for a User
        back(areas, settings);
        assertEquals("4321", stored().getString("USERCODE"));
        assertEquals("3", stored().getString("USERID"));

        // Zone (73) and area (81) texts, as the zone and area lists' Edit opens them: kept in the
        // site; the panel gets them only over a logged-in panel link (none here).
        Globals.SelectedScreen = 73;
        Globals.SelectedZone = 9;
        details = start(new Intent(settings, SiteDetailsActivity.class));
        assertEquals("Zone 10", text(details, R.id.editText1));
        type(details, R.id.editText1, "Back door");
        back(details, settings);
        Globals.SelectedScreen = 81;
        Globals.SelectedArea = 1;
        details = start(new Intent(settings, SiteDetailsActivity.class));
        type(details, R.id.editText1, "Garage");
        back(details, settings);
        assertEquals("Back door", new JSONArray(stored().getString("ZONETEXTARRAY")).getString(9));
        assertEquals("Garage", new JSONArray(stored().getString("AREATEXTARRAY")).getString(1));

        // PD6662 and the areas are for an engineer.
        storeAccount("ENGINEER", "Engineer", "234567");
        settings = edit(tapMenu(menu("Engineer", "234567"), 1), 0);
        details = tapSetting(settings, 0);
        assertTrue(((CheckBox) details.findViewById(R.id.checkBoxU)).isChecked());
        click(details, R.id.checkBoxU);
        back(details, settings);
        assertEquals(1, stored().getInt("PD6662ENABLED"));
        areas = tapSetting(settings, 3);
        click(areas, R.id.checkBox2);
        click(areas, R.id.checkBox10);
        back(areas, settings);
        assertEquals("3", stored().getString("USERAREASLB"));
        assertEquals("2", stored().getString("USERAREASHB"));
    }

    @Test
    public void menuRowsOpenTheirScreens() {
        prefs().edit().putBoolean("CAMERASAREENABLED", true).commit(); // as the purchases screen stores it
        Activity menu = menu();
        touch(menu, 0); // the site has no panel address yet: Yes opens the IP details
        assertEquals(menu.getString(R.string.NoAreaSettings), shadowOf(dialog()).getTitle());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Activity details = next(menu);
        assertEquals(51, Globals.SelectedScreen);
        type(details, R.id.editText1, "127.0.0.1");
        type(details, R.id.editText2, "10001");
        back(details, menu);

        Activity sites = tapMenu(menu, 1);
        Activity settings = edit(sites, 0);
        details = tapSetting(settings, 2);
        type(details, R.id.editText1, "1234");
        back(details, settings);
        details = tapSetting(settings, 4); // 40: the cloud account that alarms need
        type(details, R.id.editText4, "123456");
        back(details, settings);
        details = tapSetting(settings, 5);
        type(details, R.id.editText1, "127.0.0.1:8080/cam");
        back(details, settings);
        details = tapSetting(settings, 7);
        click(details, R.id.checkBox1); // cameras on for this site
        back(details, settings);
        back(settings, sites);
        back(sites, menu);

        touch(menu, 0);
        assertEquals("ConnectToSiteTableViewActivity", opened(menu));
        touch(menu, 1);
        assertEquals("SitesTableViewActivity", opened(menu));
        assertEquals("XXX", ((ListView) menu.findViewById(R.id.listView)).getAdapter().getItem(2)); // Tools: locked
        touch(menu, 3);
        assertEquals("AlarmsActivity", opened(menu));
        touch(menu, 4);
        assertEquals("CamerasActivity", opened(menu));
        click(menu, R.id.btnAdd);
        assertEquals("SettingsTableViewActivity", opened(menu));
        ListActivity urls = (ListActivity) tapMenu(menu, 5);
        urls.getListView().performItemClick(rowView(urls, 0), 0, 0);
        Intent view = shadowOf(urls).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:8080/cam", view.getDataString());

        // Startup screen: with auto login the menu goes straight on to it.
        prefs().edit().putBoolean("AUTO_LOGIN", true).putBoolean("USER_REMEMBER", true).putString("STARTUP_SCREEN", "4").commit();
        Activity login = launch();
        menu = next(login);
        assertEquals("ConnectToSiteTableViewActivity", opened(menu));
        click(menu, R.id.btnBack); // back on the login screen: no second automatic login
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(login);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(login);
        idle();
        assertNull(shadowOf(login).getNextStartedActivity());

        // The old layout's menu: its startup screen, then its buttons.
        prefs().edit().putBoolean("NEW_LAYOUT", false).putString("STARTUP_SCREEN", "2").commit();
        menu = next(launch());
        assertTrue(menu instanceof MenuActivity);
        assertEquals("KeypadActivity", opened(menu));
        click(menu, R.id.btnSmartKey);
        assertEquals("SmartkeyActivity", opened(menu));
        click(menu, R.id.btnKeypad);
        assertEquals("KeypadActivity", opened(menu));
        click(menu, R.id.btnDiagnostics);
        assertEquals("DiagnosticsActivity", opened(menu));
        click(menu, R.id.btnTools);
        assertEquals("ToolsActivity", opened(menu));
        click(menu, R.id.btnSettings);
        assertEquals("SettingsActivity", opened(menu));
    }
}
