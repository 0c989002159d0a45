package com.valdatia.Valdatia_app;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.host.PanelStandIn;
import com.valdatia.host.ServerStandIn;

import io.moquette.broker.Server;
import io.moquette.broker.config.FluentConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Runs with the cloud: the broker (Moquette, in this JVM on a free port of 127.0.0.1) with the
 * panel stand-in's Smartcom on it, and the server stand-in.
 */
public abstract class MqttRun extends PanelRun {
    protected Server broker;
    protected int brokerPort;
    protected ServerStandIn server;

    @Before
    public void startBroker() throws Exception {
        server = ServerStandIn.start();
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            brokerPort = free.getLocalPort();
        }
        broker = new Server();
        broker.startServer(new FluentConfig().host("127.0.0.1").port(brokerPort).disablePersistence().disableTelemetry().build());
    }

    /**
     * A panel (UDL 5678) whose Smartcom is on the broker as "home", and site 0 as activation
     * stores it for a panel the server knows by this GUID (and serial), or by none ("").
     */
    protected void mqttSite(String guid) throws Exception {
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
        Globals.PANELGUID = guid;
        Globals.PANELSERIAL = guid;
        Globals.siteDict.writeSite(Globals.SITE);
        Globals.siteDict.updateSite(Globals.SITE);
    }

    /** The server's record of the panel: its app code, address and cloud settings. */
    protected ServerStandIn.Panel held(String guid, String appCode) {
        ServerStandIn.Panel held = new ServerStandIn.Panel(guid, guid, appCode, "Farm");
        held.udl = "5678"; held.ip = "127.0.0.1"; held.externalIp = "127.0.0.1"; held.port = String.valueOf(panel.port);
        held.mqttName = "home"; held.mqttHost = "127.0.0.1"; held.mqttPort = String.valueOf(brokerPort); held.mqttEnable = "1";
        server.panels.add(held);
        return held;
    }

    protected JSONObject site(int n) throws Exception {
        return new JSONObject(prefs().getString("SITES", "").split(";")[n]);
    }

    @Override
    @After
    public void hangUp() throws Exception {
        super.hangUp();
        broker.stopServer();
        server.stop();
    }
}
