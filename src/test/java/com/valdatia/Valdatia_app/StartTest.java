package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.valdatia.Valdatia_rkp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the launcher opens the login screen with the stored sites. */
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

    @Test
    public void storedUserLogsInToTheMenu() {
        prefs().edit().putInt("SHOWDISCLAIMER", 1).commit();
        LoginActivity login = logIn("Master", "123456");
        Activity menu = next(login);
        assertTrue(menu.getClass().getSimpleName(), menu instanceof MenuTableViewActivity);
    }
}
