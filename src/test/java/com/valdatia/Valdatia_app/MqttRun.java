package com.valdatia.Valdatia_app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.host.PanelStandIn;

import io.moquette.broker.Server;
import io.moquette.broker.config.FluentConfig;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Runs with the cloud broker (Moquette, in this JVM on a free port of 127.0.0.1) and the panel
 * stand-in's Smartcom on it. The host's part: Robolectric connects the paho service that
 * MqttAndroidClient binds to only when told which one it is.
 */
public abstract class MqttRun extends PanelRun {
    protected Server broker;
    protected int brokerPort;

    @Before
    public void startBroker() throws Exception {
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            brokerPort = free.getLocalPort();
        }
        broker = new Server();
        broker.startServer(new FluentConfig().host("127.0.0.1").port(brokerPort).disablePersistence().disableTelemetry().build());
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MqttService.class), service.onBind(new Intent()));
    }

    /** A panel (UDL 5678) whose Smartcom is on the broker as "home", and site 0 as activation stores it. */
    protected void mqttSite() throws Exception {
        launch(); // the build's option is read at the app's start; the con build keeps MQTT
        panel = new PanelStandIn("5678", "");
        panel.joinBroker("tcp://127.0.0.1:" + brokerPort, "home");
        panel.pointSite(prefs(), true, "5678", "", 1);
        Globals.MQTTNAME = "Home";
        Globals.MQTTHOST = "127.0.0.1";
        Globals.MQTTPORT = String.valueOf(brokerPort);
        Globals.MQTTTLS = "0";
        Globals.MQTTUSER = "Home";
        Globals.MQTTPASS = "cloud-pass";
        Globals.MQTTENABLE = "1";
        Globals.USINGMQTT = "1";
        Globals.siteDict.writeSite(Globals.SITE);
        Globals.siteDict.updateSite(Globals.SITE);
    }

    @Override
    @After
    public void hangUp() throws Exception {
        super.hangUp();
        broker.stopServer();
    }
}
