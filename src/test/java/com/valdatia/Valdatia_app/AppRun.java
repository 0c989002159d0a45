package com.valdatia.Valdatia_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as its users do, from the launcher, and follows the screens it opens. */
public abstract class AppRun {

    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    /**
     * Each test is a new app process: Robolectric keeps static fields between tests, so the ones
     * that would carry an earlier test's application or auto-login over are cleared.
     */
    @Before
    public void newProcess() {
        Globals.ApplicationContext = null;
        Globals.StartAutoLogin = 0;
    }

    /** The host's part: a device on a connected Wi-Fi network, as the app's network checks expect. */
    @Before
    public void deviceNetwork() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ShadowConnectivityManager cm = shadowOf(app().getSystemService(ConnectivityManager.class));
        cm.clearAllNetworks();
        cm.addNetwork(ShadowNetwork.newInstance(1), wifi);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        cm.setActiveNetworkInfo(wifi);
    }

    /** The host's part: Robolectric connects the paho service MqttAndroidClient binds to only when told which one it is. */
    @Before
    public void mqttService() {
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MqttService.class), service.onBind(new Intent()));
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** An Engineer or Tester account ("ENGINEER", "TESTER"), stored as its Settings > Login screen stores it. */
    protected void storeAccount(String role, String name, String password) {
        prefs().edit().putString(role + "_NAME", name).putString(role + "_PASSWORD", password).commit();
    }

    /** The push token the app registered for at its start, once that registration has come back. */
    protected String pushToken() throws InterruptedException {
        SharedPreferences push = app().getSharedPreferences("AppDelegate", Context.MODE_PRIVATE);
        for (int i = 0; i < 500 && push.getString("registration_id", "").isEmpty(); i++) Thread.sleep(10);
        return push.getString("registration_id", "");
    }

    /** The launcher's intent for this package, started as the launcher starts it. */
    protected Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /**
     * Starts the app, types the name and password on the login screen and presses Login; returns
     * the login screen. A user who accepted the disclaimer before has SHOWDISCLAIMER stored.
     */
    protected LoginActivity logIn(String name, String password) {
        LoginActivity login = (LoginActivity) launch();
        ((EditText) login.findViewById(R.id.etUserName)).setText(name);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        idle();
        return login;
    }

    protected Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            screens.put(c.get(), c);
            idle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that {@code from} started last, started in turn. */
    protected Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no screen was started from " + from);
        return start(intent);
    }

    /** Taps a row of a list screen and returns the screen it started. */
    protected Activity row(ListActivity screen, int position) {
        ListView list = screen.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        return next(screen);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Comes back to {@code screen}, started earlier, as Android does when the screens over it close. */
    protected void back(Activity screen) {
        screens.get(screen).pause().stop().restart().resume();
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
