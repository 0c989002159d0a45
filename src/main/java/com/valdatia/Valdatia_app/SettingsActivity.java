/*
 * Builds the settings screen from an XML preference resource, shows stored text values as
 * preference summaries, and removes preferences and whole site categories according to
 * Globals.CompileOption, Globals.UserType and Globals.APPUNLOCKED. While the screen is open it
 * listens for preference changes: it refreshes the changed item's summary, records in
 * Globals.SITESELECTED a site number read from the digits in the key, and renames each site
 * category from its stored name. The HIDE_USER_CODE and HIDE_UDL_DETAILS flags decide whether
 * password-style fields are masked or shown as summaries; these flags are cached in fields and
 * reread from the shared preferences when needed. Lifecycle callbacks are logged and forwarded to
 * AppDelegate. Pressing back sets Globals.LAYOUTCHANGED from the NEW_LAYOUT setting before the
 * closing slide animation runs.
 */
package com.valdatia.Valdatia_app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

/**
 * Acts as both the preference screen and its own change listener, so one instance builds the
 * screen and reacts to edits made on it.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static, so it outlives this activity; after onCreate it holds the last site category removed
     * by the compile-option loop, or null if that loop removed none.
     */
    public static Preference Site = null;
    /**
     * Store behind the inflated preference screen; every read in this class except the one in
     * onBackPressed goes through it.
     */
    SharedPreferences sharedPref;


    /**
     * Log tag passed to every Log.w call in the lifecycle methods.
     */
    String tag = "";

    /**
     * Shared loop counter for both site loops in onCreate, kept as a field rather than a local.
     */
    int i;
    /**
     * Cached HIDE_USER_CODE flag; while it is true, onSharedPreferenceChanged leaves the three
     * password summaries as they are, so a newly typed password is not shown.
     */
    boolean HideUserCode;
    /**
     * Set to true in onCreate and not changed anywhere in this class, so onBackPressed's result
     * depends only on NEW_LAYOUT.
     */
    boolean OLDLAYOUT;
    /**
     * Cached HIDE_UDL_DETAILS flag, refreshed by setHideUDLDetails and by the change listener.
     */
    boolean HideUDLDetails;





    /**
     * Inflates the screen, fills summaries and titles while every preference is still attached,
     * and only then removes items, because findPreference cannot find an item once it has been
     * removed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Slide-in transition for opening the screen; finish() plays the mirror pair when it
        // closes.
        overridePendingTransition (R.anim.pull_in_right, R.anim.push_out_left);

        // On Android, setStatusBarColor only takes effect when the window draws system bar
        // backgrounds and the status bar is not translucent, so the two flag changes must come
        // before the colour is set.
        Window window = getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);



// finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.gray));

        // Keeps the soft keyboard hidden when the screen opens, so it only appears once an edit
        // dialog is used.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        OLDLAYOUT=true;

        // Must run before any findPreference call, since until then the hierarchy is empty and
        // every lookup returns null.
        addPreferencesFromResource(R.xml.preferences);
        // Taken from the inflated screen, so reads come from the same store the preference widgets
        // write to.
        sharedPref = getPreferenceScreen().getSharedPreferences();


        // Registered here and unregistered in onDestroy, so changes are only handled while this
        // activity exists.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);



        // Read before the summaries are filled; the change listener relies on these values until a
        // HIDE_* key changes.
        HideUserCode = sharedPref.getBoolean("HIDE_USER_CODE", false);
        HideUDLDetails = sharedPref.getBoolean("HIDE_UDL_DETAILS", false);



        // Each call needs the key to exist on the screen and hold a string. Otherwise
        // findPreference returns null or getString throws, and nothing here catches that.
        SetSummary(sharedPref, "USER_NAME");
        SetSummary(sharedPref, "ENGINEER_NAME");
        SetSummary(sharedPref, "VALDATIA_NAME");
        SetSummary(sharedPref, "NUMBER_OF_LOG_EVENTS");
        SetSummary(sharedPref, "VIBRATE_VALUE");



        // Sites run from 1 to Globals.NumberOfSites inclusive. Any exception is caught per site,
        // so for example a missing IP_ADDRESS3 skips HOST_PORT3, USER_CODE3 and USER_ID3, but the
        // loop still goes on to site 4.
        i = 1;
        while (i <= Globals.NumberOfSites) {
            try {
                SetSummary(sharedPref, String.format("SITE_NAME%d", i));
                SetSummary(sharedPref, String.format("SITE_SUMMARY%d", i));
                SetSummary(sharedPref, String.format("IP_ADDRESS%d", i));
                SetSummary(sharedPref, String.format("HOST_PORT%d", i));
                SetSummary(sharedPref, String.format("USER_CODE%d", i));
                SetSummary(sharedPref, String.format("USER_ID%d", i));



            }
            catch (Exception ex) {

            }
            // Placed after the catch, so the counter still advances when a site's keys throw;
            // otherwise the loop would never end.
            i = i + 1;
        }



        // These run before any removal, so setSiteTitle can still title every site category and
        // the hide helpers can reach every password field.
        setHideUserDetails();
        setHideUDLDetails();
        setSiteTitle();







        // These six preferences are removed whatever the build or user type. removePreference only
        // takes them off the screen; any values already stored under their keys stay in the shared
        // preferences.
        Preference UseAES = (Preference) findPreference("USE_AES");
        ((PreferenceGroup) findPreference("CATEGORY_SITE_1_DETAILS")).removePreference(UseAES);

        Preference AESKey = (Preference) findPreference("AES_KEY");
        ((PreferenceGroup) findPreference("CATEGORY_SITE_1_DETAILS")).removePreference(AESKey);

        Preference RawAESKey = (Preference) findPreference("RAW_AES_KEY");
        ((PreferenceGroup) findPreference("CATEGORY_SITE_1_DETAILS")).removePreference(RawAESKey);

        Preference PanelType = (Preference) findPreference("PANEL_TYPE");
        ((PreferenceGroup) findPreference("CATEGORY_SITE_1_DETAILS")).removePreference(PanelType);

        Preference UnlockCode = (Preference) findPreference("UNLOCK_CODE");
        ((PreferenceGroup) findPreference("CATEGORY_GENERAL")).removePreference(UnlockCode);

        Preference Unlocked = (Preference) findPreference("APP_UNLOCKED");
        ((PreferenceGroup) findPreference("CATEGORY_GENERAL")).removePreference(Unlocked);

        Preference CompileNumber = (Preference) findPreference("COMPILE_NUMBER");
        ((PreferenceGroup) findPreference("CATEGORY_HELP")).removePreference(CompileNumber);




        // Unlike the items around it, this one is taken off the root screen itself rather than
        // from a category group.
        final PreferenceScreen preferenceScreen = this.getPreferenceScreen();
        final Preference SmartkeyAreasPref = findPreference("SMARTKEY_AREAS");
        preferenceScreen.removePreference(SmartkeyAreasPref);


        // Only the smk build loses the startup-screen and speech options from the general
        // category.
        if (Globals.CompileOption == Globals.smk) {
            Preference StartupScreen = (Preference) findPreference("STARTUP_SCREEN");
            ((PreferenceGroup) findPreference("CATEGORY_GENERAL")).removePreference(StartupScreen);

            Preference Speech = (Preference) findPreference("SPEECH");
            ((PreferenceGroup) findPreference("CATEGORY_GENERAL")).removePreference(Speech);

        }


        // Both the smk and rkp builds drop the log-event count and the higher-numbered site
        // categories.
        if ((Globals.CompileOption == Globals.smk) || (Globals.CompileOption == Globals.rkp)) {
            Preference LogEvents = (Preference) findPreference("NUMBER_OF_LOG_EVENTS");
            ((PreferenceGroup) findPreference("CATEGORY_GENERAL")).removePreference(LogEvents);

            // k is the first site number to remove. smk gives k = 2 and keeps only site 1; rkp
            // gives k = 4 and keeps sites 1 to 3. If Globals.NumberOfSites is below k, nothing is
            // removed.
            int k = 1;

            if (Globals.CompileOption == Globals.smk) {
                k = 2;
            }

            if (Globals.CompileOption == Globals.rkp) {
                k = 4;
            }

            i = k;

            Site = null;
            // Each category is looked up by number and removed from CATEGORY_CONNECTION_DETAILS.
            // With rkp and NumberOfSites = 6, for example, categories 4, 5 and 6 go.
            while (i <= Globals.NumberOfSites) {
                Site = (Preference) findPreference(String.format("CATEGORY_SITE_%d_DETAILS", i));
                ((PreferenceGroup) findPreference("CATEGORY_CONNECTION_DETAILS")).removePreference(Site);
                i = i + 1;
            }

        }


        // REGISTER_WITH_CLOUD is removed from the root screen unconditionally.
        final PreferenceScreen preferenceScreen2 = this.getPreferenceScreen();
        final Preference RegisterWithCloudPref = (Preference) findPreference("REGISTER_WITH_CLOUD");
        preferenceScreen2.removePreference(RegisterWithCloudPref);


        // UNLOCK_APP survives only in an eng build that is not yet unlocked, or in a build whose
        // CompileOption matches none of these three.
        if ((Globals.CompileOption == Globals.smk) || (Globals.CompileOption == Globals.rkp) || ((Globals.CompileOption == Globals.eng) && (Globals.APPUNLOCKED == true))) {
            Preference UnlockApp = (Preference) findPreference("UNLOCK_APP");
            ((PreferenceGroup) findPreference("CATEGORY_HELP")).removePreference(UnlockApp);

        }








        // Each user type keeps only its own name, password and remember entries and removes those
        // of the other types. A UserType that matches none of the three branches keeps every
        // entry.
        if ((Globals.UserType == Globals.User)) {

            Preference EngineerName = findPreference("ENGINEER_NAME");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(EngineerName);

            Preference EngineerPassword = findPreference("ENGINEER_PASSWORD");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(EngineerPassword);

            Preference EngineerRemember = findPreference("ENGINEER_REMEMBER");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(EngineerRemember);

            Preference TesterName = findPreference("TESTER_NAME");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(TesterName);

            Preference TesterPassword = findPreference("TESTER_PASSWORD");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(TesterPassword);

            Preference TesterRemember = findPreference("TESTER_REMEMBER");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(TesterRemember);

            Preference ValdatiaName = findPreference("VALDATIA_NAME");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(ValdatiaName);

            Preference ValdatiaPassword = findPreference("VALDATIA_PASSWORD");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(ValdatiaPassword);

            Preference ValdatiaRemember = findPreference("VALDATIA_REMEMBER");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(ValdatiaRemember);

            Preference SmartkeyAreas1 = findPreference("SMARTKEY_AREAS1");
            ((PreferenceGroup) findPreference("CATEGORY_SITE_1_DETAILS")).removePreference(SmartkeyAreas1);

            // Inside this block these locals shadow the boolean fields of the same name; the
            // fields themselves are not touched.
            Preference HideUserCode = findPreference("HIDE_USER_CODE");
            ((PreferenceGroup) findPreference("CATEGORY_GENERAL")).removePreference(HideUserCode);

            Preference HideUDLDetails = findPreference("HIDE_UDL_DETAILS");
            ((PreferenceGroup) findPreference("CATEGORY_GENERAL")).removePreference(HideUDLDetails);

        }


        else if (Globals.UserType == Globals.Engineer) {

            // Engineers keep the ENGINEER_* entries and both hide toggles, but lose the user,
            // tester and Valdatia entries and the first site's user code and ID.
            Preference UserName = findPreference("USER_NAME");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(UserName);

            Preference UserPassword = findPreference("USER_PASSWORD");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(UserPassword);

            Preference UserRemember = findPreference("USER_REMEMBER");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(UserRemember);

            Preference TesterName = findPreference("TESTER_NAME");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(TesterName);

            Preference TesterPassword = findPreference("TESTER_PASSWORD");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(TesterPassword);

            Preference TesterRemember = findPreference("TESTER_REMEMBER");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(TesterRemember);

            Preference ValdatiaName = findPreference("VALDATIA_NAME");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(ValdatiaName);

            Preference ValdatiaPassword = findPreference("VALDATIA_PASSWORD");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(ValdatiaPassword);

            Preference ValdatiaRemember = findPreference("VALDATIA_REMEMBER");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(ValdatiaRemember);

            Preference UserCode = findPreference("USER_CODE1");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(UserCode);

            Preference UserID = findPreference("USER_ID1");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(UserID);


        }

        else if (Globals.UserType == Globals.Tester) {

            // Testers keep the TESTER_* entries and lose the user, engineer and Valdatia entries
            // and the first site's user code and ID.
            Preference UserName = findPreference("USER_NAME");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(UserName);

            Preference UserPassword = findPreference("USER_PASSWORD");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(UserPassword);

            Preference UserRemember = findPreference("USER_REMEMBER");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(UserRemember);

            Preference EngineerName = findPreference("ENGINEER_NAME");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(EngineerName);

            Preference EngineerPassword = findPreference("ENGINEER_PASSWORD");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(EngineerPassword);

            Preference EngineerRemember = findPreference("ENGINEER_REMEMBER");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(EngineerRemember);

            Preference ValdatiaName = findPreference("VALDATIA_NAME");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(ValdatiaName);

            Preference ValdatiaPassword = findPreference("VALDATIA_PASSWORD");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(ValdatiaPassword);

            Preference ValdatiaRemember = findPreference("VALDATIA_REMEMBER");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(ValdatiaRemember);

            Preference UserCode = findPreference("USER_CODE1");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(UserCode);

            Preference UserID = findPreference("USER_ID1");
            ((PreferenceGroup) findPreference("CATEGORY_USER_DETAILS")).removePreference(UserID);



        }



    }


    /**
     * Each lifecycle callback calls super first, then logs, then hands the activity to the
     * matching AppDelegate hook.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.w(tag, "onResume() event");
        // The boolean returned by onAppResume is not acted on here.
        if (AppDelegate.onAppResume(this)) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.w(tag, "onStart() event");
        AppDelegate.onAppStart(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.w(tag, "onRestart() event");
        AppDelegate.onAppRestart(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.w(tag, "onPause() event");
        AppDelegate.onAppPause(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.w(tag, "onStop() event");
        AppDelegate.onAppStop(this);
    }
    /**
     * Unregistering pairs with the registration in onCreate, so the default store stops calling
     * back into a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        Log.w(tag, "onDestroy() event");
        AppDelegate.onAppDestroy(this);
    }

    /**
     * Shows the stored string for key as that preference's summary, using "" when the key is
     * unset. findPreference returns null for a key not on the screen, which makes setSummary
     * throw, and getString throws ClassCastException if the stored value is not a string.
     */
    public void SetSummary(SharedPreferences sharedPreferences,String key){
        Preference connectionPref = findPreference(key);
        connectionPref.setSummary(sharedPreferences.getString(key, ""));
    }



    /**
     * Titles each site category with SITE_NAMEn and subtitles it with SITE_SUMMARYn. For example,
     * SITE_NAME3 = "Depot" makes CATEGORY_SITE_3_DETAILS read "Depot", and an unset name gives an
     * empty title.
     */
    public void setSiteTitle() {

        String Site = null;
        String SiteSum = null;
        int j = 1;
        while (j <= Globals.NumberOfSites) {

            Site = sharedPref.getString(String.format("SITE_NAME%d", j), "");
            SiteSum = sharedPref.getString(String.format("SITE_SUMMARY%d", j), "");



            // Categories removed in onCreate come back as null and are skipped, so this method is
            // safe to rerun after removals and is called on every change.
            Preference category = findPreference(String.format("CATEGORY_SITE_%d_DETAILS", j));
            if (category != null) {
                category.setTitle(String.valueOf(Site));
                category.setSummary(String.valueOf(SiteSum));
            }

            j = j + 1;
        }


    }

    /**
     * Everything except the final title refresh runs in one try block, so an exception in any
     * branch skips the remaining checks for that key but still lets setSiteTitle run.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
        // Set summary to be the user-description for the selected value

        try {

            // Digits are tested from 50 down so that multi-digit site numbers win over their
            // single-digit parts. For example, "HOST_PORT23" fails every test from 50 to 24 and
            // matches "23", so SITESELECTED becomes 23 rather than 2 or 3. Any key containing a
            // digit sets SITESELECTED, whether or not it belongs to a site.
            if (key.contains("50")) {
                Globals.SITESELECTED = 50;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("49")) {
                Globals.SITESELECTED = 49;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("48")) {
                Globals.SITESELECTED = 48;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("47")) {
                Globals.SITESELECTED = 47;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("46")) {
                Globals.SITESELECTED = 46;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("45")) {
                Globals.SITESELECTED = 45;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("44")) {
                Globals.SITESELECTED = 44;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("43")) {
                Globals.SITESELECTED = 43;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("42")) {
                Globals.SITESELECTED = 42;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("41")) {
                Globals.SITESELECTED = 41;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("40")) {
                Globals.SITESELECTED = 40;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("39")) {
                Globals.SITESELECTED = 39;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("38")) {
                Globals.SITESELECTED = 38;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("37")) {
                Globals.SITESELECTED = 37;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("36")) {
                Globals.SITESELECTED = 36;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("35")) {
                Globals.SITESELECTED = 35;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("34")) {
                Globals.SITESELECTED = 34;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("33")) {
                Globals.SITESELECTED = 33;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("32")) {
                Globals.SITESELECTED = 32;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("31")) {
                Globals.SITESELECTED = 31;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("30")) {
                Globals.SITESELECTED = 30;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("29")) {
                Globals.SITESELECTED = 29;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("28")) {
                Globals.SITESELECTED = 28;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("27")) {
                Globals.SITESELECTED = 27;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("26")) {
                Globals.SITESELECTED = 26;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("25")) {
                Globals.SITESELECTED = 25;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("24")) {
                Globals.SITESELECTED = 24;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("23")) {
                Globals.SITESELECTED = 23;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("22")) {
                Globals.SITESELECTED = 22;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("21")) {
                Globals.SITESELECTED = 21;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("20")) {
                Globals.SITESELECTED = 20;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("19")) {
                Globals.SITESELECTED = 19;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("18")) {
                Globals.SITESELECTED = 18;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("17")) {
                Globals.SITESELECTED = 17;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("16")) {
                Globals.SITESELECTED = 16;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("15")) {
                Globals.SITESELECTED = 15;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("14")) {
                Globals.SITESELECTED = 14;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("13")) {
                Globals.SITESELECTED = 13;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("12")) {
                Globals.SITESELECTED = 12;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("11")) {
                Globals.SITESELECTED = 11;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("10")) {
                Globals.SITESELECTED = 10;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("9")) {
                Globals.SITESELECTED = 9;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("8")) {
                Globals.SITESELECTED = 8;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("7")) {
                Globals.SITESELECTED = 7;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("6")) {
                Globals.SITESELECTED = 6;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("5")) {
                Globals.SITESELECTED = 5;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("4")) {
                Globals.SITESELECTED = 4;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("3")) {
                Globals.SITESELECTED = 3;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("2")) {
                Globals.SITESELECTED = 2;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            } else if (key.contains("1")) {
                Globals.SITESELECTED = 1;
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));

            }

            // Keys without digits fall through the chain above and are matched exactly here.
            // Summaries are refreshed only for the keys listed.
            if (key.equals("USER_NAME")) {
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));
            }


            // While HideUserCode is true, the password summaries are left unchanged, so a new
            // password typed into the dialog is not shown on the screen.
            if (key.equals("USER_PASSWORD") && !HideUserCode) {
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));
            }
            if (key.equals("ENGINEER_NAME")) {
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));
            }
            if (key.equals("ENGINEER_PASSWORD") && !HideUserCode) {
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));
            }
            if (key.equals("VALDATIA_NAME")) {
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));
            }
            if (key.equals("VALDATIA_PASSWORD") && !HideUserCode) {
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));
            }
            if (key.equals("AES_KEY")) {
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));
            }
            if (key.equals("RAW_AES_KEY")) {
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));
            }
            if (key.equals("VIBRATE_VALUE")) {
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));
            }


            if ((key.equals(("NEW_LAYOUT")))) {




            }

            // The flag is reread from the store. Only a change to true reapplies masking here; a
            // change to false just clears the field, which lets later password edits show in their
            // summaries.
            if (key.equals("HIDE_USER_CODE")) {

                PreferenceManager.getDefaultSharedPreferences(this)
                        .registerOnSharedPreferenceChangeListener(this);
                HideUserCode = sharedPref.getBoolean("HIDE_USER_CODE", false);


                if (HideUserCode) {
                    setHideUserDetails();

                }






            }

            // Same pattern as HIDE_USER_CODE, applied to the per-site UDL fields.
            if (key.equals("HIDE_UDL_DETAILS")) {

                PreferenceManager.getDefaultSharedPreferences(this)
                        .registerOnSharedPreferenceChangeListener(this);
                HideUDLDetails = sharedPref.getBoolean("HIDE_UDL_DETAILS", false);


                if (HideUDLDetails) {
                    setHideUDLDetails();

                }






            }

            if (key.equals("NUMBER_OF_LOG_EVENTS")) {
                Preference connectionPref = findPreference(key);
                connectionPref.setSummary(sharedPreferences.getString(key, ""));
            }




        }catch(Exception ex) {

        }

        // Outside the try block, so site titles follow every change, including edits to SITE_NAMEn
        // and SITE_SUMMARYn and keys whose handling threw.
        setSiteTitle();
    }

    /**
     * Rereads HIDE_USER_CODE. When it is true, the edit fields of the three password dialogs are
     * switched to text-password input so typing is masked; when it is false, each stored password
     * is shown as its preference's summary instead.
     */
    public void setHideUserDetails() {
        Preference connectionPref;
        EditText prefText;
        HideUserCode = sharedPref.getBoolean("HIDE_USER_CODE", false);

        if (HideUserCode==true) {

            connectionPref = findPreference("VALDATIA_PASSWORD");
            // instanceof is also false for null, so a password preference removed for the current
            // user type is skipped without error.
            if (connectionPref instanceof EditTextPreference) {
                prefText = ((EditTextPreference) connectionPref).getEditText();
                prefText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            }

            connectionPref = findPreference("ENGINEER_PASSWORD");
            if (connectionPref instanceof EditTextPreference) {
                prefText = ((EditTextPreference) connectionPref).getEditText();
                prefText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            }

            connectionPref = findPreference("USER_PASSWORD");
            if (connectionPref instanceof EditTextPreference) {
                prefText = ((EditTextPreference) connectionPref).getEditText();
                prefText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            }

        }
        else {

            // Unlike the masking branch, these calls throw if a key is not on the screen.
            SetSummary(sharedPref, "VALDATIA_PASSWORD");
            SetSummary(sharedPref, "ENGINEER_PASSWORD");
            SetSummary(sharedPref, "USER_PASSWORD");

        }



    }

    /**
     * Applies HIDE_UDL_DETAILS to each site from 1 to Globals.NumberOfSites. For every site it
     * either masks the UDL_PASSWORDn and PROTECTED_UDLn inputs or shows their stored values as
     * summaries.
     */
    public void setHideUDLDetails() {

        Preference connectionPref;

        EditText prefText;


        HideUDLDetails = sharedPref.getBoolean("HIDE_UDL_DETAILS", false);



        int j = 1;


        while (j <= Globals.NumberOfSites) {

            if (HideUDLDetails==true) {

                connectionPref = findPreference(String.format("UDL_PASSWORD%d", j));
                // The instanceof check skips sites whose categories were removed, since their
                // lookups return null.
                if (connectionPref instanceof EditTextPreference) {
                    prefText = ((EditTextPreference) connectionPref).getEditText();
                    prefText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }

                connectionPref = findPreference(String.format("PROTECTED_UDL%d", j));
                if (connectionPref instanceof EditTextPreference) {
                    prefText = ((EditTextPreference) connectionPref).getEditText();
                    prefText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }


            }
            else {

                // This branch needs both keys to exist for every site up to NumberOfSites, because
                // SetSummary throws on a missing preference.
                SetSummary(sharedPref, String.format("UDL_PASSWORD%d",j));
                SetSummary(sharedPref, String.format("PROTECTED_UDL%d",j));

            }
            j = j + 1;
        }
    }

    /**
     * Back sets the layout flag before closing. Because OLDLAYOUT is always true here,
     * LAYOUTCHANGED simply mirrors NEW_LAYOUT: true gives true, and false or unset gives false.
     */
    @Override
    public void onBackPressed() {



        // Reads through Globals.sharedPref, not this activity's sharedPref field, and also stores
        // the value in Globals.NEWLAYOUT.
        Globals.NEWLAYOUT = Globals.sharedPref.getBoolean("NEW_LAYOUT",false);

        if ((Globals.NEWLAYOUT==true) && (OLDLAYOUT==true))
        {
            Globals.LAYOUTCHANGED = true;
        }else{
            Globals.LAYOUTCHANGED = false;
        }

        // Calls the overridden finish() so the closing animation is applied.
        this.finish();
    }

    /**
     * The transition must come after super.finish() so it replaces the default exit animation with
     * the reverse of the slide used in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition (R.anim.pull_in_left, R.anim.push_out_right);
    }



}
