package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_rkp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * SmartcomUpdate asks the site's Smartcom for its build version over the broker
 * ("buildversion" on home/command, the reply on home/response), shows it and, on leaving,
 * stores the changed version on the site. Nothing in the app starts the screen: Android can.
 * Only the con build keeps a site's MQTT setting, so this runs there.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartcomTest extends MqttRun {

    @Test
    public void asksAndShowsTheSmartcomVersion() throws Exception {
        assumeTrue("con".equals(app().getString(R.string.compileOption)));
        mqttSite("");
        menu();
        Activity update = start(new Intent(app(), SmartcomUpdate.class));
        for (int i = 0; i < 60 && !"V2.14.6".contentEquals(update.getTitle()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen's 6 s build timer
            Thread.sleep(300);
        }
        assertEquals("V2.14.6", update.getTitle().toString());
        update.onBackPressed();
        assertEquals("V2.14.6", new JSONObject(prefs().getString("SITES", "").split(";")[0]).getString("SMARTCOMVERSION"));
        Globals.UpgradeSmartcom = 0;
    }
}
