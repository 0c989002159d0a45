package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher opens the login screen with the stored sites; the stored accounts log in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppRun {

    @Test
    public void launcherOpensLoginWithStoredSites() {
        prefs().edit().putInt("NEWLAYOUTWARNING", 1).putString("SITE_NAME1", "Home").putString("SITE_NAME2", "Office").commit();
        Activity login = launch();
        assertTrue(login instanceof LoginActivity);
        Spinner sites = login.findViewById(R.id.spinSites);
        assertEquals("Home", sites.getAdapter().getItem(0));
        assertEquals("Office", sites.getAdapter().getItem(1));
        assertNotNull(login.findViewById(R.id.etUserName));
        assertNotNull(login.findViewById(R.id.etPassword));
    }

    /** The engineer logs in, asks in the settings to be remembered and logged in automatically. */
    @Test
    public void engineerIsRememberedAndLoggedInNextTime() {
        prefs().edit().putInt("SHOWDISCLAIMER", 1).commit();
        storeAccount("ENGINEER", "Engineer", "234567");
        Activity menu = next(logIn("Engineer", "234567"));
        assertTrue(menu.getClass().getSimpleName(), menu instanceof MenuTableViewActivity);
        menu.findViewById(R.id.btnAdd).performClick();
        ListActivity settings = (ListActivity) next(menu);
        Activity account = row(settings, 0);
        assertEquals("Engineer", text(account, R.id.editText1));
        assertEquals("234567", text(account, R.id.editText2));
        ((CheckBox) account.findViewById(R.id.checkBox1)).setChecked(true);
        account.findViewById(R.id.btnBack).performClick();
        Activity security = row(settings, 3);
        ((CheckBox) security.findViewById(R.id.checkBox1)).setChecked(true);
        security.findViewById(R.id.btnBack).performClick();

        LoginActivity again = (LoginActivity) launch();
        assertEquals("Engineer", text(again, R.id.etUserName));
        assertEquals("234567", text(again, R.id.etPassword));
        assertTrue(next(again) instanceof MenuTableViewActivity);
    }

    /**
     * Only Master has a built-in pair: the Engineer, Tester and maker logins are refused until one
     * is stored (the maker's unlocks the app, so no test stores it). Each stored
     * account logs in to the old menu; the first account in the code's order wins.
     */
    @Test
    public void accountsLogInInTheCodesOrder() {
        prefs().edit().putInt("SHOWDISCLAIMER", 1).putInt("NEWLAYOUTWARNING", 1).putBoolean("NEW_LAYOUT", false).commit();
        for (String[] none : new String[][]{{"Engineer", "234567"}, {"Tester", "345678"}, {"Maker", "987654"}, {"", ""}}) {
            LoginActivity login = logIn(none[0], none[1]);
            assertEquals(login.getString(R.string.LoginFailed) + "\n" + login.getString(R.string.LoginFailed2), text(login, R.id.tvLogInResult));
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        storeAccount("ENGINEER", "Engineer", "234567");
        storeAccount("TESTER", "Tester", "345678");
        String[][] accounts = {{"Master", "123456"}, {"Engineer", "234567"}, {"Tester", "345678"}};
        int[] types = {Globals.User, Globals.Engineer, Globals.Tester};
        for (int i = 0; i < accounts.length; i++) {
            LoginActivity login = logIn(accounts[i][0], accounts[i][1]);
            assertEquals(types[i], Globals.UserType);
            assertTrue(next(login) instanceof MenuActivity);
        }
        storeAccount("TESTER", "Master", "123456");
        next(logIn("Master", "123456"));
        assertEquals(Globals.Tester, Globals.UserType);
    }
}
