/*
 * Checks SiteDictionary through a login, which loads the sites. Legacy numbered site keys are
 * turned into one stored site list a single time, and that list fills Globals.SITESARRAY. Smartkey
 * area flags are packed into a low and a high byte, held either as strings or as ints, and
 * unpacked again.
 */
package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.Controllers.SiteDictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SiteDictionary's rules: the sites kept in preferences. */
@RunWith(RobolectricTestRunner.class)
public class SiteDictionaryTest extends AppRun {

    /**
     * Marks the disclaimer as accepted and logs in, which makes the app read or convert the stored
     * sites.
     */
    void logInUser() {
        prefs().edit().putInt("SHOWDISCLAIMER", 1).commit();
        logIn("Master", "123456");
    }

    @Test
    public void legacySiteKeysAreConvertedOnce() throws Exception {
        prefs().edit().putString("SITE_NAME1", "Home").putString("SITE_SUMMARY1", "House")
                .putString("IP_ADDRESS1", "127.0.0.1").putString("HOST_PORT1", "10001").putString("USER_CODE1", "1234")
                .putBoolean("AREA_A1", true).putBoolean("AREA_J1", true)
                .putString("SITE_NAME2", "Office").putString("SITE_SUMMARY2", "Work").commit();
        logInUser(); // slots 3 to 50 hold only the placeholder names and are left out
        // Only slots 1 and 2 carry real names, so the count is 2.
        assertEquals(2, prefs().getInt("NUMBEROFSITESINARRAY", 0));
        assertEquals("Home", Globals.SITESARRAY.get(0).getString("SITENAME"));
        assertEquals("10001", Globals.SITESARRAY.get(0).getString("HOSTPORT"));
        // Areas A to H are bits 0 to 7 of the low byte: A alone gives 1.
        assertEquals("1", Globals.SITESARRAY.get(0).getString("USERAREASLB")); // area A
        assertEquals("2", Globals.SITESARRAY.get(0).getString("USERAREASHB")); // area J
        assertEquals("Office", Globals.SITESARRAY.get(1).getString("SITENAME"));

        // A change to a legacy key after conversion is ignored, which shows the conversion runs
        // only once.
        prefs().edit().putString("SITE_NAME1", "Changed").commit();
        logInUser();
        assertEquals("Home", Globals.SITESARRAY.get(0).getString("SITENAME"));
    }

    @Test
    public void smartkeyAreasEncodeAndDecode() {
        SiteDictionary dict = new SiteDictionary();
        boolean[] areas = new boolean[16];
        for (int a : new int[] {0, 1, 7, 9, 15}) areas[a] = true;
        Globals.USERAREASARRAY = areas.clone();
        dict.convertSmartkeyAreas();
        // Areas 0, 1 and 7 give 1 + 2 + 128 = 131.
        assertEquals("131", Globals.USERAREASLB);
        // Areas 9 and 15 are bits 1 and 7 of the high byte, giving 2 + 128 = 130.
        assertEquals("130", Globals.USERAREASHB);

        Globals.USERAREASARRAY = new boolean[16];
        dict.decodeSmartkeyAreas();
        // Decoding "131" and "130" rebuilds exactly the original sixteen flags.
        assertArrayEquals(areas, Globals.USERAREASARRAY);

        Globals.NEWLAYOUT = true; // from the stored strings
        dict.encodeSmartkeyAreas();
        assertEquals(131, Globals.SmartkeyAreasB1);
        assertEquals(130, Globals.SmartkeyAreasB2);
        Globals.NEWLAYOUT = false; // from the old layout's sixteen flags
        Globals.SMARTKEYAREA0 = true;
        Globals.SMARTKEYAREA15 = true;
        dict.encodeSmartkeyAreas();
        // SMARTKEYAREA0 alone sets bit 0 of byte 1, giving 1, and SMARTKEYAREA15 sets bit 7 of
        // byte 2, giving 128.
        assertEquals(1, Globals.SmartkeyAreasB1);
        assertEquals(128, Globals.SmartkeyAreasB2);
    }
}
