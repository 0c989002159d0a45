package com.valdatia.Valdatia_app;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import android.app.Activity;
import android.widget.TextView;

import com.valdatia.Valdatia_rkp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An MQTT site reaches its panel through the cloud broker: the app logs in (Wintex), shows
 * the keypad's display and its keys set the areas. Only the con build keeps a site's MQTT
 * setting, so this runs there.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudConnectTest extends MqttRun {

    @Test
    public void connectsThroughTheBrokerAndSets() throws Exception {
        assumeTrue("con".equals(app().getString(R.string.compileOption)));
        mqttSite("");
        prefs().edit().putBoolean("BASIC_KEYPAD", true).commit();
        Activity site = panelMenu(menu());
        await(() -> led(site) == R.drawable.leddarkblue, 40);
        assertEquals("[Wintex Z, XX]", panel.commands.subList(0, 2).toString()); // UDL login, then the user's code

        tapRow(site, 0);
        Activity keypad = next(site);
        TextView lcd = keypad.findViewById(R.id.txtLCD);
        await(() -> lcd.getText().toString().contains("A Unset B Unset"), 30);
        for (int key : new int[]{R.id.btn01, R.id.btn02, R.id.btn03, R.id.btn04, R.id.btnYes, R.id.btnDown, R.id.btnYes}) {
            long before = panel.commands.stream().filter("K"::equals).count();
            keypad.findViewById(key).performClick();
            await(() -> panel.commands.stream().filter("K"::equals).count() > before, 15);
        }
        assertEquals(3, panel.full);
        assertEquals(0, panel.linksClosed); // nothing came over the panel's IP link
    }
}
