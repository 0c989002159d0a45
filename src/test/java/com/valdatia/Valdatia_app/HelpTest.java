/*
 * Covers the Help list reached from Settings row 6, and how its rows and manual lists vary with
 * the logged-in account and the build. Engineer and Tester accounts are stored before each test.
 * help() logs in, opens Settings and then Help, and keeps the menu for a later Back press. tap()
 * clicks a row and returns the intent the app asked to start. labels() reads every row's label, so
 * hidden rows show as empty strings. Master sees the fewest manual types and Engineer more. Tester
 * sees all of them, plus the change log.
 */
package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Help opens each row's screen; the manual lists follow the user and the build. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest extends AppRun {

    /**
     * Menu from the latest help() call; the last test presses Back on it after cutting the
     * network.
     */
    private Activity menu;

    /** The Engineer and Tester accounts, which have no default pair. */
    @Before
    public void roleAccounts() {
        storeAccount("ENGINEER", "Engineer", "234567");
        storeAccount("TESTER", "Tester", "345678");
    }

    /**
     * Marks the disclaimer as seen and gives it a message, so login goes straight to the menu,
     * whose Add button opens Settings. Row 6 of Settings is Help, and that list is returned. The
     * stored message is what Help row 2 shows later.
     */
    private ListActivity help(String name, String password) {
        prefs().edit().putInt("SHOWDISCLAIMER", 1).putString("DISCLAIMERMESSAGE", "Terms").commit();
        menu = next(logIn(name, password));
        menu.findViewById(R.id.btnAdd).performClick();
        return (ListActivity) row((ListActivity) next(menu), 6);
    }

    /** Taps a row and returns what it asked Android to start, without starting it. */
    private Intent tap(ListActivity screen, int position) {
        ListView list = screen.getListView();
        // The click uses a freshly built row view, with the position doubling as the row id.
        // idle() lets the click's work run before the started intent is read, which is null when
        // nothing was started.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The labels the rows show; a hidden row shows none. */
    private static List<String> labels(ListActivity screen) {
        ListView list = screen.getListView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row built without a label view counts as hidden and adds an empty string, which
            // keeps the result aligned with the adapter's positions.
            TextView label = list.getAdapter().getView(i, null, list).findViewById(R.id.label);
            shown.add(label == null ? "" : label.getText().toString());
        }
        return shown;
    }

    /**
     * Reads the first row's text1 from a screen's listView; used for the disclaimer and change-log
     * screens.
     */
    private static String firstRow(Activity screen) {
        ListView list = screen.findViewById(R.id.listView);
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void helpOpensEachRowsScreen() {
        // Tester is used because it sees every row, including the change log at row 7.
        ListActivity help = help("Tester", "345678");
        Activity about = row(help, 0);
        assertEquals("2.0.9.1", text(about, R.id.tv4));
        assertEquals(help.getString(R.string.compileOption), text(about, R.id.tv2));
        // Help row 1 opens the manual types, and the first type is the app's own manuals; tapping
        // their row 1 asks for PDFViewActivity and sets Globals.SelectedScreen to 101.
        ListActivity manuals = (ListActivity) row((ListActivity) row(help, 1), 0);
        assertEquals(help.getString(R.string.App), text(manuals, R.id.tvTitle));
        assertEquals(PDFViewActivity.class.getName(), tap(manuals, 1).getComponent().getClassName());
        assertEquals(101, Globals.SelectedScreen);
        assertEquals("Terms", firstRow(row(help, 2)));
        WebView site = row(help, 3).findViewById(R.id.webView);
        assertEquals(WebViewerActivity.WEBSITE, shadowOf(site).getLastLoadedUrl());
        Intent mail = tap(help, 4);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"techsupport@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(help.getString(R.string.compileOption) + "V2.0.9.1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Row 5 asks for confirmation before it starts UnlockActivityNew.
        tap(help, 5);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(UnlockActivityNew.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(firstRow(row(help, 7)).contains("Version 2.0.9.1\n- Sites: add, edit, select and delete sites.\n"));

        // Screen 100 selects the app guide and 101 the push guide; PDFViewerActivity puts the
        // chosen file's name into the data its web view loads.
        for (int screen = 100; screen <= 101; screen++) {
            Globals.SelectedScreen = screen;
            WebView guide = start(new Intent(app(), PDFViewerActivity.class)).findViewById(R.id.webView);
            String pdf = screen == 100 ? "INS584_AppGuide_en.pdf" : "INS654_PushGuide_en.pdf";
            assertTrue(shadowOf(guide).getLastLoadData().data.contains("http://www.vendor.example/Apps/" + pdf));
        }
    }

    @Test
    public void manualListsFollowTheUserAndTheBuild() {
        ListActivity help = help("Master", "123456");
        // For Master, row 5 is the unlock row and row 7, the change log, is hidden.
        assertEquals(help.getString(R.string.UnlockApp), labels(help).get(5));
        assertEquals("", labels(help).get(7));
        ListActivity types = (ListActivity) row(help, 1);
        List<String> all = Arrays.asList(help.getString(R.string.App), help.getString(R.string.PremierElite),
                help.getString(R.string.PremierSeries), help.getString(R.string.PremierInternational),
                help.getString(R.string.Communicators), help.getString(R.string.Ancilliaries),
                help.getString(R.string.Ricochet), help.getString(R.string.Sounders));
        // Master's types show only the app (index 0) and the last two (6 and 7); the five in
        // between are hidden.
        assertEquals(Arrays.asList(all.get(0), "", "", "", "", "", all.get(6), all.get(7)), labels(types));

        types = (ListActivity) row(help("Engineer", "234567"), 1);
        // Engineer also sees types 1 to 3, while 4 and 5 stay hidden; its second type's manuals
        // list only the user and master guides.
        assertEquals(Arrays.asList(all.get(0), all.get(1), all.get(2), all.get(3), "", "", all.get(6), all.get(7)), labels(types));
        List<String> guides = Arrays.asList(help.getString(R.string.UserGuide), help.getString(R.string.MasterGuide),
                help.getString(R.string.InstallGuide), help.getString(R.string.QuickGuide));
        assertEquals(Arrays.asList(guides.get(0), guides.get(1), "", ""), labels((ListActivity) row(types, 1)));

        help = help("Tester", "345678");
        assertEquals(help.getString(R.string.ChangeLog), labels(help).get(7));
        types = (ListActivity) row(help, 1);
        assertEquals(all, labels(types));
        ListActivity manuals = (ListActivity) row(types, 1);
        assertEquals(guides, labels(manuals));

        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // With Wi-Fi marked as disconnected, a manual tap starts nothing and shows a no-internet
        // toast instead.
        shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        back(menu);
        assertNull(tap(manuals, 2));
        assertEquals(help.getString(R.string.NoInternet) + " " + help.getString(R.string.Connection), ShadowToast.getTextOfLatestToast());
    }
}
