/*
 * Stand-in for the maker's HTTPS server (a host), written from the app's callers. It listens on
 * 127.0.0.1 on each port the Globals POST_x_1 values name, with the localhost key pair whose
 * certificate the app ships (plain HTTP/1.1 over TLS, so each reply carries its Content-Length
 * header as the manual download reads it), and answers every call the app makes from what it is
 * sent and what it holds: the disclaimer, app-code activation, cloud registration, alarms,
 * notifications, the panel address look-up, the engineer update, the device sync (which it
 * stores) and the manual PDFs (404 for a missing one). Runs and tests seed its panels, accounts,
 * disclaimers and manuals; nothing is sent elsewhere.
 */
package com.valdatia.host;

import com.valdatia.Valdatia_app.Controllers.Globals;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServerStandIn {

    /** A panel known to the server: what activation, the engineer update and the sync use. */
    public static class Panel {
        public String guid, serial, appCode, name, summary = "", udl = "", ip = "", externalIp = "", port = "",
                aesKey = "", type = "", firmware = "", installer = "", installerPhone = "";
        public String mqttName = "", mqttHost = "", mqttPort = "", mqttTls = "0", mqttUser = "", mqttPass = "",
                mqttEnable = "0", smartcomVersion = "", smartcomUpgrade = "0";
        public final List<Map<String, String>> users = new ArrayList<>(), areas = new ArrayList<>(),
                zones = new ArrayList<>(), outputs = new ArrayList<>();
        /** {"yyyy-MM-dd HH:mm", text} */
        public final List<String[]> notifications = new ArrayList<>();
        public final List<String> tokens = new ArrayList<>();
        /** The last form the device sync sent for each command number. */
        public final Map<String, Map<String, List<String>>> synced = new HashMap<>();
        /** Whether the engineer update's reply holds the information block. */
        public boolean information = true;

        public Panel(String guid, String serial, String appCode, String name) {
            this.guid = guid; this.serial = serial; this.appCode = appCode; this.name = name;
        }

        public Panel user(String number, String name, String code, String type) {
            users.add(row("user_number", number, "user_name", name, "user_code", code, "user_type", type, "user_enabled", "1"));
            return this;
        }

        public Panel area(String number, String name) { areas.add(row("area_number", number, "area_name", name)); return this; }

        public Panel zone(String number, String name) {
            zones.add(row("zone_number", number, "zone_name", name, "device_type", "1", "ricochet_device", "0"));
            return this;
        }

        public Panel notification(String when, String text) { notifications.add(new String[]{when, text}); return this; }
    }

    /** A cloud account: its users, the sites it registered (name to last-known panel address) and their alarms. */
    public static class Account {
        public final String id;
        public final List<Map<String, String>> users = new ArrayList<>();
        public final Map<String, String> siteAddresses = new LinkedHashMap<>();
        /** {site, "dd/MM/yyyy HH:mm", event, area, zone} */
        public final List<String[]> alarms = new ArrayList<>();

        public Account(String id) { this.id = id; }

        public Account user(String name, String password, String email) {
            users.add(row("name", name, "password", password, "email", email, "verified", "1", "id", id + (users.size() + 1)));
            return this;
        }

        public Account site(String name, String address) { siteAddresses.put(name, address); return this; }

        public Account alarm(String site, String when, String event, String area, String zone) {
            alarms.add(new String[]{site, when, event, area, zone});
            return this;
        }

        Map<String, String> find(String name) {
            for (Map<String, String> u : users) if (u.get("name").equals(name)) return u;
            return null;
        }
    }

    public final List<Panel> panels = new ArrayList<>();
    public final List<Account> accounts = new ArrayList<>();
    /** language to {title, body}; "" is the default language. */
    public final Map<String, String[]> disclaimers = new HashMap<>();
    /** path under the manuals route, e.g. "/App/AppGuide/INS584-4.pdf", to the file. */
    public final Map<String, byte[]> manuals = new HashMap<>();

    /** Every request line's path, in order. */
    public final List<String> requests = new ArrayList<>();

    private final List<ServerSocket> sockets = new ArrayList<>();

    /**
     * Registers the device's TLS provider name (the host's part: it hands on to the JVM's own TLS,
     * under Robolectric Conscrypt), then listens on every port.
     */
    public static ServerStandIn start() throws Exception {
        if (Security.getProvider("AndroidOpenSSL") == null) {
            // The provider registered here under the device's TLS provider name offers only
            // SSLContext.TLSv1.2, and it hands that to the JVM's first TLSv1.2 implementation. On
            // Android, the AndroidOpenSSL provider (Conscrypt) also supplies other SSLContext
            // protocols, ciphers and further services, so a lookup of any other service under this
            // name finds nothing here.
            Provider alias = new Provider("AndroidOpenSSL", "1.0", "the device's TLS provider name") {};
            Provider jvm = Security.getProviders("SSLContext.TLSv1.2")[0];
            alias.put("SSLContext.TLSv1.2", jvm.getService("SSLContext", "TLSv1.2").getClassName());
            Security.addProvider(alias);
        }
        ServerStandIn server = new ServerStandIn();
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/test/resources/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        for (String route : new String[]{Globals.POST_64441_1, Globals.POST_64442_1, Globals.POST_64445_1,
                Globals.POST_64446_1, Globals.POST_64447_1, Globals.POST_64451_1, Globals.POST_8443_1}) {
            ServerSocket socket = tls.getServerSocketFactory().createServerSocket();
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.parseInt(route.substring(1, route.indexOf('/')))));
            server.sockets.add(socket);
            Thread t = new Thread(() -> server.accept(socket), "server stand-in " + route);
            t.setDaemon(true);
            t.start();
        }
        return server;
    }

    public void stop() throws IOException {
        for (ServerSocket s : sockets) s.close();
    }

    private void accept(ServerSocket socket) {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client));
                t.setDaemon(true);
                t.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** One HTTP/1.1 request per connection; the reply carries Content-Length and closes. */
    private void serve(Socket client) {
        try (Socket s = client) {
            s.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
            }
            OutputStream out = s.getOutputStream();
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            Object reply;
            synchronized (this) {
                requests.add(request[1]);
                reply = handle(request[0], request[1], form(new String(body, StandardCharsets.UTF_8)));
            }
            byte[] bytes = reply instanceof byte[] ? (byte[]) reply : reply == null ? "Not Found".getBytes() : reply.toString().getBytes(StandardCharsets.UTF_8);
            String type = reply instanceof byte[] ? "application/pdf" : reply instanceof JSONObject ? "application/json" : "text/plain";
            out.write(("HTTP/1.1 " + (reply == null ? "404 Not Found" : "200 OK") + "\r\nContent-Type: " + type
                    + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) if (c != '\r') b.write(c);
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, List<String>> form(String body) throws IOException {
        Map<String, List<String>> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static String f(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values == null ? "" : values.get(0);
    }

    /** The reply: a JSONObject, a String, the bytes of a file, or null for 404. */
    private Object handle(String method, String path, Map<String, List<String>> form) throws JSONException {
        String manualsPath = Globals.POST_8443_1.substring(Globals.POST_8443_1.indexOf('/'));
        if (method.equals("GET") && path.startsWith(manualsPath + "/")) return manuals.get(path.substring(manualsPath.length()));
        switch (path) {
            case "/disclaimer": return disclaimer(f(form, "language"));
            case "/account": return form.containsKey("tempcode") ? activation(form) : registration(form);
            case "/alarms": return alarms(form);
            case "/notifications": return notifications(form);
            case "/update": return f(form, "command").equals("ENGINEER_UPDATE") ? engineerUpdate(form) : ipAddress(form);
            case "/devices": return deviceSync(form);
            default: return null;
        }
    }

    /** The disclaimer in the app's language, else the default one; none held gives 404. */
    private JSONObject disclaimer(String language) throws JSONException {
        String[] d = disclaimers.containsKey(language) ? disclaimers.get(language) : disclaimers.get("");
        return d == null ? null : new JSONObject().put("title", d[0]).put("body", d[1]);
    }

    private Panel panel(String guid, String serial) {
        for (Panel p : panels) if (p.guid.equals(guid) && p.serial.equals(serial)) return p;
        return null;
    }

    private Account account(String id) {
        for (Account a : accounts) if (a.id.equals(id)) return a;
        return null;
    }

    /** A panel that holds users knows its codes; one that holds none accepts the code the app checked. */
    private static boolean knowsCode(Panel p, String code) {
        if (p.users.isEmpty()) return true;
        for (Map<String, String> u : p.users) if (u.get("user_code").equals(code)) return true;
        return false;
    }

    /** App-code activation: the panel with this app code, GET_DETAILS without a synced panel database, else ADD_DETAILS. */
    private Object activation(Map<String, List<String>> form) throws JSONException {
        for (Panel p : panels) {
            if (p.appCode.equals(f(form, "tempcode")) && knowsCode(p, f(form, "usercode"))) {
                if (p.users.isEmpty()) return new JSONObject().put("accounts", accounts(p, "GET_DETAILS"));
                return new JSONObject().put("accounts", accounts(p, "ADD_DETAILS")).put("panel_ip", p.ip)
                        .put("external_ip", p.externalIp).put("details", details(p));
            }
        }
        return "Temp Code Not Found";
    }

    private Object engineerUpdate(Map<String, List<String>> form) throws JSONException {
        Panel p = panel(f(form, "panelguid"), f(form, "panelserial"));
        if (p == null || !knowsCode(p, f(form, "usercode"))) return "null";
        return new JSONObject().put("accounts", accounts(p, "ENGINEER_UPDATE")).put("smartcom", new JSONObject()
                .put("version", p.smartcomVersion).put("upgrade", p.smartcomUpgrade).toString())
                .put("ip_address", p.externalIp).put("details", details(p)).put("information", !p.information ? new JSONObject() : new JSONObject()
                        .put("tag", p.guid).put("command", "ENGINEER_UPDATE").put("title", p.name).put("subtitle", p.summary));
    }

    private static JSONObject accounts(Panel p, String command) throws JSONException {
        return object("mqtt_name", p.mqttName, "mqtt_host", p.mqttHost, "mqtt_port", p.mqttPort, "mqtt_tls", p.mqttTls,
                "mqtt_user", p.mqttUser, "mqtt_pass", p.mqttPass, "mqtt_enable", p.mqttEnable, "panel_guid", p.guid,
                "panel_serial", p.serial, "panel_type", p.type, "panel_firmware", p.firmware, "command", command,
                "smartcom_version", p.smartcomVersion, "smartcom_upgrade", p.smartcomUpgrade, "panel_udl", p.udl,
                "panel_ip", p.ip, "external_ip", p.externalIp, "panel_port", p.port, "panel_key", p.aesKey,
                "customise_name", p.installer, "customise_number", p.installerPhone);
    }

    private static final String[] SITE = ("site_number site_name site_description site_ip site_port udl_password stay_connected"
            + " site_update_ip sync_clock aes_key active_mode immortal_mode latitude longitude home_wifi site_image installer_details"
            + " quick_access_enabled quick_access_options smartcom_status can_connect demo_mode quick_access_features").split(" ");
    private static final String[] USER = ("site_number user_code user_name user_number user_type user_enabled user_recipes"
            + " user_modes user_devices user_push user_email user_address user_remember user_temp_code user_fingerprint user_image"
            + " user_button user_sound user_areas cloud_username cloud_password cloud_firstname cloud_lastname user_sound0 user_sound1"
            + " user_sound2 user_sound3 user_sound4 user_sound5 user_sound6 user_sound7 user_sound8 user_sound9 user_calendar").split(" ");
    private static final String[] AREA = {"site_number", "area_number", "area_name"};
    private static final String[] ZONE = ("site_number room_number device_type zone_number zone_name ricochet_device zone_device"
            + " order_id pulse_io zone_description").split(" ");
    private static final String[] OUTPUT = {"site_number", "output_number", "output_name", "device_type", "order_id", "output_time"};

    private static JSONObject details(Panel p) throws JSONException {
        Map<String, String> site = row("site_name", p.name, "site_description", p.summary, "site_ip", p.ip, "site_port", p.port,
                "udl_password", p.udl, "aes_key", p.aesKey, "installer_details", p.installer, "smartcom_status", p.smartcomUpgrade,
                "stay_connected", "0", "site_update_ip", "0", "sync_clock", "0");
        JSONObject detail = new JSONObject().put("sites", rows(SITE, List.of(site))).put("users", rows(USER, p.users))
                .put("areas", rows(AREA, p.areas)).put("zones", rows(ZONE, p.zones)).put("pc_outputs", rows(OUTPUT, p.outputs));
        for (String none : new String[]{"rooms", "cameras", "modes", "recipes", "timers", "parts"}) detail.put(none, new JSONArray());
        return new JSONObject().put("detail", new JSONArray().put(detail));
    }

    /** Every key the app reads from a row, "" where the server holds nothing; the server has one site per panel. */
    private static JSONArray rows(String[] keys, List<Map<String, String>> held) throws JSONException {
        JSONArray array = new JSONArray();
        for (Map<String, String> r : held) {
            JSONObject o = new JSONObject();
            for (String k : keys) o.put(k, k.equals("site_number") ? "1" : r.getOrDefault(k, ""));
            array.put(o);
        }
        return array;
    }

    /** Cloud registration: finds or opens the account, adds or checks the user, the device token and the site. */
    private JSONObject registration(Map<String, List<String>> form) throws JSONException {
        List<String> lines = new ArrayList<>();
        String id = f(form, "accountid"), name = f(form, "username"), sitename = f(form, "sitename");
        Account account = id.isEmpty() ? null : account(id);
        Map<String, String> user = null;
        if (id.isEmpty()) {
            account = new Account(String.valueOf(100001 + accounts.size()));
            accounts.add(account);
            lines.add("602");
        } else lines.add(account == null ? "613" : "608");
        if (account != null) {
            user = account.find(name);
            boolean taken = false;
            for (Account other : accounts) taken |= other != account && other.find(name) != null;
            if (user == null && taken) lines.add("605");
            else if (user == null) {
                account.user(name, f(form, "userpassword"), f(form, "useremail"));
                user = account.find(name);
                user.put("verified", "0");
                lines.add("607");
            } else if (!user.get("password").equals(f(form, "userpassword"))) {
                lines.add("624");
                user = null;
            } else lines.add("600");
        }
        if (user != null) {
            if (!user.get("email").equals(f(form, "useremail"))) {
                user.put("email", f(form, "useremail"));
                lines.add("619");
            }
            String tokens = user.getOrDefault("tokens", "");
            boolean known = (" " + tokens + " ").contains(" " + f(form, "token") + " ");
            if (!known) user.put("tokens", (tokens + " " + f(form, "token")).trim());
            lines.add(known ? "610" : "603");
            lines.add(account.siteAddresses.containsKey(sitename) ? "614" : "615");
            if (!account.siteAddresses.containsKey(sitename)) account.siteAddresses.put(sitename, null);
        }
        JSONObject reply = object("account_id", account == null ? "" : account.id, "user_id", user == null ? "" : user.get("id"),
                "user_verified", user == null ? "0" : user.get("verified"));
        for (int i = 1; i <= 10; i++) reply.put(String.format("Line_%02d", i), i <= lines.size() ? lines.get(i - 1) : "999");
        return reply;
    }

    /** The account user named and its password, or null. */
    private Account signedIn(Map<String, List<String>> form) {
        Account a = account(f(form, "accountid"));
        Map<String, String> u = a == null ? null : a.find(f(form, "username"));
        return u != null && u.get("password").equals(f(form, "userpassword")) ? a : null;
    }

    private JSONObject alarms(Map<String, List<String>> form) throws JSONException {
        JSONArray events = new JSONArray();
        Account a = signedIn(form);
        if (a != null) {
            for (String[] e : a.alarms) {
                if (e[0].equals(f(form, "sitename"))) {
                    events.put(object("event_type", "Site: " + e[0] + " - " + e[1] + " - " + e[2] + ", " + e[3] + ", " + e[4]));
                }
            }
        }
        return new JSONObject().put("events", new JSONObject().put("event", events));
    }

    /** The panel's notifications up to the date asked for. */
    private JSONObject notifications(Map<String, List<String>> form) throws JSONException {
        JSONArray events = new JSONArray();
        Panel p = panel(f(form, "panelguid"), f(form, "panelserial"));
        if (p != null) {
            for (String[] n : p.notifications) {
                if (n[0].substring(0, 10).compareTo(f(form, "requireddate")) <= 0) events.put(object("event_type", n[1] + ", " + n[0]));
            }
        }
        return new JSONObject().put("events", new JSONObject().put("event", events));
    }

    /** The last-known address of the account's site. */
    private JSONObject ipAddress(Map<String, List<String>> form) throws JSONException {
        Account a = signedIn(form);
        String address = a == null ? null : a.siteAddresses.get(f(form, "sitename"));
        return new JSONObject().put("ip_address", address == null ? JSONObject.NULL : address);
    }

    private static final String[][] SYNC = {
            {"usernumbers[]", "user_number", "usernames[]", "user_name", "usercodes[]", "user_code", "usertypes[]", "user_type",
                    "userenabled[]", "user_enabled", "userrecipes[]", "user_recipes", "usermodes[]", "user_modes",
                    "userdevices[]", "user_devices", "userpush[]", "user_push", "useremail[]", "user_email",
                    "useraddress[]", "user_address", "userremembers[]", "user_remember", "userfingerprints[]", "user_fingerprint",
                    "userbuttons[]", "user_button", "usersounds[]", "user_sound", "userimages[]", "user_image", "userareas[]", "user_areas"},
            {"areanumbers[]", "area_number", "areanames[]", "area_name"},
            {"zzonenumbers[]", "zone_number", "zzonenames[]", "zone_name", "zroomnumbers[]", "room_number",
                    "zdevicetypes[]", "device_type", "zricochetdevices[]", "ricochet_device", "zzonedevices[]", "zone_device",
                    "zoneorderids[]", "order_id", "zonedescriptions[]", "zone_description"},
            {"pcoutputnumbers[]", "output_number", "pcoutputnames[]", "output_name", "pcoutputdevicetypes[]", "device_type",
                    "pcoutputorderids[]", "order_id", "pcoutputtimes[]", "output_time"}};

    /** Lines the app reads back for each command number (Globals.ADD_EVERYTHING = 1 ... SEND_LOGIN = 23). */
    private static final String[] SYNC_REPLY = {"", "Site Updated", "Users Updated", "Site Updated", "Site Updated", "Site Updated",
            "Device Updated", "Area Image Updated", "Room Image Updated", "User Image Updated", "Device Updated", "Site Updated",
            "Site Updated", "ZONES_UPDATED", "MODES_UPDATED", "RECIPES_UPDATED", "TIMERS_UPDATED", "IMMORTAL_UPDATED",
            "Plugs Updated", "Alerts Updated", "Cloud Details Updated", "Devices Updated", "Feedback Updated", "Login Updated"};

    /** The device sync: stores what the app sends for the panel and answers with the command's line. */
    private JSONObject deviceSync(Map<String, List<String>> form) throws JSONException {
        Panel p = panel(f(form, "guid"), f(form, "serial"));
        int command = Integer.parseInt(f(form, "command"));
        if (p == null || command < 1 || command >= SYNC_REPLY.length) return object("Line_01", "Panel Not Found");
        p.synced.put(f(form, "command"), form);
        List<List<Map<String, String>>> lists = List.of(p.users, p.areas, p.zones, p.outputs);
        for (int i = 0; i < SYNC.length; i++) {
            List<String> numbers = form.get(SYNC[i][0]);
            if (numbers == null) continue;
            lists.get(i).clear();
            for (int n = 0; n < numbers.size(); n++) {
                Map<String, String> r = new HashMap<>();
                for (int k = 0; k < SYNC[i].length; k += 2) {
                    List<String> v = form.get(SYNC[i][k]);
                    if (v != null && n < v.size()) r.put(SYNC[i][k + 1], v.get(n));
                }
                lists.get(i).add(r);
            }
        }
        if (command == Globals.UPDATE_SITES || command == Globals.UPDATE_SITE) {
            p.name = f(form, "sitename");
            p.summary = f(form, "sitesummary");
        }
        if (!p.tokens.contains(f(form, "token"))) p.tokens.add(f(form, "token"));
        String line = SYNC_REPLY[command];
        return line.endsWith("_UPDATED") ? new JSONObject().put("details", object("command", line)) : object("Line_01", line);
    }

    static Map<String, String> row(String... keysAndValues) {
        Map<String, String> r = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) r.put(keysAndValues[i], keysAndValues[i + 1]);
        return r;
    }

    private static JSONObject object(String... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.put(keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }
}
