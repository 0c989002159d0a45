package com.valdatia.host;

import android.content.SharedPreferences;

import com.valdatia.Valdatia_app.Controllers.Globals;
import com.valdatia.Valdatia_app.Controllers.SiteDictionary;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Stand-in for the alarm panel (a device): an Elite 24, firmware V4.02, on its IP link, as the
 * app's Connections talks to it. It listens on 127.0.0.1 on a port chosen at run time and answers
 * the simple protocol (\ payload / frames, AES-framed when it holds an AES key) and the Wintex
 * protocol ([length][command][data][checksum], ACK 03 06 F6) from the state it holds: identity,
 * UDL password, users with codes and areas, two areas with ready/entry/exit/full/part/alarm bits,
 * 24 zones (state, fault, alarm, omit, areas, name), PC and X10 outputs, the keypad's LCD and
 * menu, an event log, voltages and currents, and the memory Wintex reads and writes reach. Each
 * command changes the state as it asks, and each reply goes out in one write. Its Smartcom can
 * also join a cloud MQTT broker (joinBroker): the same frames then come and go as messages.
 */
public class PanelStandIn implements Closeable {

    static final String IDENTITY = "Elite 24        V4.02.01        "; // name 16, firmware 16
    static final int ZONES = 24, AREAS = 2, LOG_SIZE = 500;
    // The IV of the first AES frame of a link; later frames use its sequence number four times.
    static final byte[] FIRST_IV = {(byte) 0x78, (byte) 0xD9, 0x70, (byte) 0xF6, 0x2C, 0x58, (byte) 0xF4, (byte) 0x85,
            (byte) 0xE7, 0x1B, 0x2E, (byte) 0xE5, 0x0B, 0x13, (byte) 0xAF, 0x17};
    static final byte[] ACK = {3, 6, (byte) 0xF6}, NAK = {3, 0x0F, (byte) 0xED};
    // Area status fields, two bytes each (areas 1-8, 9-16), from offset 16 of the status block.
    static final int READY = 0, ENTRY = 1, EXIT = 3, FULL = 6, PART = 7, ALARM = 12;
    // This panel's memory layout: RAM pointer block and the live blocks it points at.
    static final int RAM = 0x1FE0, SYS = 0x2000, AREA_ST = 0x2100, PC_OPS = 0x2200, ZONE_ST = 0x2300,
            RKP = 0x2400, NET = 0x2500, LCD_MSG = 0x2600, USER_TEXT = 0x4000, USER_CODES = 0x4190,
            USER_AREAS = 0x42EE, AREA_TEXT = 0x16A0, ZONE_TEXT = 0x5400;
    static final String[] MENU = {"Full Set", "Part Set", "Unset", "Reset", "Chime"};

    static class User {
        final String name, code; final int areas;
        User(String name, String code, int areas) { this.name = name; this.code = code; this.areas = areas; }
    }

    public final int port;
    public final String udlPassword, aesKey;
    public final List<User> users = new ArrayList<>();
    public int full, part, alarm, entry, exit, pcOutputs, x10Outputs;
    public final int[] zoneState = new int[ZONES], zoneAreas = new int[ZONES];
    public final boolean[] zoneFault = new boolean[ZONES], zoneAlarm = new boolean[ZONES], omitted = new boolean[ZONES];
    public final String[] zoneNames = new String[ZONES], areaNames = {"House", "Garage"};
    public double sysVolts = 13.8, battVolts = 13.6;
    public int sysMilliAmps = 450, battMilliAmps = 27;
    public final byte[] memory = new byte[0x10000];
    public final String[] logText = new String[LOG_SIZE];
    public final byte[][] logRecord = new byte[LOG_SIZE][];
    public int logPointer = 1, framesServed, aesFramesServed, linksClosed;
    // The commands served, by name ("W", "I", "X3", "K", "L", "Wintex Z" ...).
    public final List<String> commands = new CopyOnWriteArrayList<>();
    public boolean chime;
    long clockOffset;
    String lcdMessage, notice;
    int keypadMode, menuItem; // keypad: 0 idle, 1 code entry, 2 menu, 3 message shown
    StringBuilder entered = new StringBuilder();
    User menuUser;

    private final ServerSocket server;
    private MqttAsyncClient cloud;
    private Link cloudLink = new Link();
    public static final String SMARTCOM_VERSION = "V2.14.6";
    private final List<Socket> links = new CopyOnWriteArrayList<>();

    /** A panel with this UDL password and AES key (32 hex digits, or "" for plain frames). */
    public PanelStandIn(String udlPassword, String aesKey) throws IOException {
        this.udlPassword = udlPassword;
        this.aesKey = aesKey;
        users.add(new User("Master", "1234", 3));
        users.add(new User("Cleaner", "5555", 1));
        for (int z = 0; z < ZONES; z++) {
            zoneNames[z] = z == 0 ? "Front Door" : z == 1 ? "Hall PIR" : "Zone " + (z + 1);
            zoneAreas[z] = z < 12 ? 1 : 2;
        }
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        port = server.getLocalPort();
        Thread accept = new Thread(this::acceptLinks, "panel stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Host part, not the device: stores the app's site 0 with the app's own SiteDictionary, as
     * the site screens would, pointing at this panel or, without address, with no IP and port yet
     * (user 1, code 1234; no IP update).
     */
    public void pointSite(SharedPreferences prefs, boolean address, String udl, String key, int stayConnected) {
        Globals.sharedPref = prefs;
        Globals.siteDict = new SiteDictionary();
        Globals.SITESARRAY = new ArrayList<>();
        Globals.siteDict.addSite();
        Globals.SITENAME = "Home";
        Globals.HOSTIP = address ? "127.0.0.1" : "";
        Globals.HOSTPORT = address ? String.valueOf(port) : "";
        Globals.UDLPASSWORD = udl;
        Globals.AESKEY = key;
        Globals.USERCODE = "1234";
        Globals.USERID = "1";
        Globals.STAYCONNECTED = stayConnected;
        Globals.UPDATEPANELIP = 0;
        Globals.siteDict.writeSite(Globals.SITE);
        Globals.siteDict.updateSite(Globals.SITE);
    }

    @Override
    public void close() throws IOException {
        server.close();
        try {
            if (cloud != null) { cloud.disconnectForcibly(1000); cloud.close(); }
        } catch (MqttException e) {
            // the broker has gone
        }
        for (Socket s : links) s.close();
    }

    /** A sensor changes: 0 secure, 1 active, 2 tamper, 3 short. An active zone in a set area alarms. */
    public synchronized void zone(int zone, int state) {
        zoneState[zone - 1] = state;
        if (state != 0 && !omitted[zone - 1] && ((full | part) & zoneAreas[zone - 1]) != 0) {
            zoneAlarm[zone - 1] = true;
            alarm |= zoneAreas[zone - 1];
            log(1, zone, zoneAreas[zone - 1], "Alarm " + zoneNames[zone - 1]);
        }
    }

    /** An event the panel logs on its own (an engineer's visit, a remote command). */
    public synchronized void event(String text) {
        log(9, 0, 0, text);
    }

    public synchronized String lcd() {
        String top, bottom;
        if (keypadMode == 3) return pad(lcdMessage, 32);
        if (keypadMode == 1) {
            top = "Enter Code:";
            bottom = "******".substring(0, entered.length());
        } else if (keypadMode == 2) {
            top = menuItem < 0 ? "Welcome Back" : "Menu " + (menuItem + 1);
            bottom = menuItem < 0 ? menuUser.name : MENU[menuItem];
        } else {
            top = "Elite 24   " + new SimpleDateFormat("HH:mm", Locale.UK).format(clock().getTime());
            StringBuilder s = new StringBuilder();
            for (int a = 0; a < AREAS; a++) s.append(pad((char) ('A' + a) + " " + areaState(1 << a), 8));
            bottom = notice != null ? notice : s.toString();
        }
        return pad(top, 16) + pad(bottom, 16);
    }

    private void acceptLinks() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                links.add(s);
                new Thread(() -> serve(s), "panel link").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * The panel's Smartcom joins the broker at this URI under the site's MQTT name: each message
     * on name/transparentin is a frame, answered as on the IP link on name/transparentout (a
     * hang-up ends the session); "buildversion" on name/command is answered with the Smartcom's
     * version on name/response.
     */
    public void joinBroker(String uri, String name) throws MqttException {
        cloud = new MqttAsyncClient(uri, "smartcom-" + name, new MemoryPersistence());
        cloud.setCallback(new MqttCallback() {
            public void connectionLost(Throwable cause) {}

            public void deliveryComplete(IMqttDeliveryToken token) {}

            public void messageArrived(String topic, MqttMessage message) throws MqttException {
                byte[] f = message.getPayload();
                if (f.length == 0) return;
                if (topic.endsWith("/command")) {
                    commands.add(new String(f, StandardCharsets.ISO_8859_1));
                    if (commands.get(commands.size() - 1).equals("buildversion")) cloud.publish(name + "/response", bytes(SMARTCOM_VERSION), 2, false);
                    return;
                }
                byte[] reply;
                try {
                    reply = handle(cloudLink, f);
                } catch (RuntimeException e) {
                    reply = text("ERROR");
                }
                if (cloudLink.hangUp) cloudLink = new Link();
                cloud.publish(name + "/transparentout", reply, 2, false);
            }
        });
        cloud.connect().waitForCompletion();
        cloud.subscribe(new String[]{name + "/transparentin", name + "/command"}, new int[]{2, 2}).waitForCompletion();
    }

    private static class Link {
        boolean loggedIn, hangUp;
        byte[] iv;
    }

    /** A frame comes in one write of the app: what arrives together is one frame. */
    private void serve(Socket s) {
        Link link = new Link();
        try (Socket socket = s) {
            socket.setTcpNoDelay(true);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] buf = new byte[512];
            while (!link.hangUp) {
                socket.setSoTimeout(0);
                int n = in.read(buf);
                if (n < 0) break;
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                frame.write(buf, 0, n);
                socket.setSoTimeout(30);
                try {
                    while ((n = in.read(buf)) > 0) frame.write(buf, 0, n);
                } catch (SocketTimeoutException e) {
                    // the frame is complete
                }
                byte[] reply;
                try {
                    reply = handle(link, frame.toByteArray());
                } catch (RuntimeException e) {
                    reply = text("ERROR"); // a command too short for its kind
                }
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            // the app closed the link
        } finally {
            links.remove(s);
            synchronized (this) { linksClosed++; }
        }
    }

    synchronized byte[] handle(Link link, byte[] f) {
        framesServed++;
        if ((f[0] & 0xFF) == f.length && f.length >= 3 && f[f.length - 1] == sum(f, f.length - 1)) return wintex(link, f);
        if (f[0] != '\\') return text("ERROR");
        if (!aesKey.isEmpty()) {
            byte[] plain = crypt(Cipher.DECRYPT_MODE, link.iv == null ? FIRST_IV : link.iv, Arrays.copyOfRange(f, 1, f.length));
            if (plain == null || plain.length < 8 || (plain[0] & 0xFF) != plain.length - 1 || plain[5] != 'a'
                    || plain[6] != 'p' || plain[plain.length - 1] != '/') return text("ERROR");
            aesFramesServed++;
            byte[] seq = Arrays.copyOfRange(plain, 1, 5);
            if (link.iv == null) link.iv = concat(seq, seq, seq, seq);
            byte[] reply = concat(seq, new byte[]{'a', 'p'}, simple(link, Arrays.copyOfRange(plain, 7, plain.length - 1)), new byte[]{13, 10});
            return crypt(Cipher.ENCRYPT_MODE, link.iv, reply);
        }
        if (f.length < 2 || f[f.length - 1] != '/') return text("ERROR");
        return concat(simple(link, Arrays.copyOfRange(f, 1, f.length - 1)), new byte[]{13, 10});
    }

    private byte[] simple(Link link, byte[] p) {
        if (p.length == 0) return bytes("ERROR");
        int c = p[0];
        commands.add((char) c + (c == 'X' || c == 'G' || c == 'O' ? String.valueOf((char) p[1]) : ""));
        if (c == 'W') {
            link.loggedIn = new String(p, 1, p.length - 1, StandardCharsets.ISO_8859_1).equals(udlPassword);
            if (link.loggedIn) log(7, 0, 0, "UDL Login");
            return bytes(link.loggedIn ? "OK" : "ERROR");
        }
        if (!link.loggedIn) return bytes("ERROR");
        switch (c) {
            case 'I': return bytes(IDENTITY);
            case 'H': link.hangUp = true; return bytes("OK");
            case 'T':
                Calendar set = Calendar.getInstance();
                set.set(2000 + p[3], p[2] - 1, p[1], p[4], p[5]);
                clockOffset = set.getTimeInMillis() - System.currentTimeMillis();
                log(8, 0, 0, "Time/Date Set");
                return bytes("OK");
            case 'P': {
                byte[] block = areaBlock();
                int from = Math.min(p[1] & 0xFF, block.length);
                return Arrays.copyOfRange(block, from, Math.min(block.length, from + (p[2] & 0xFF)));
            }
            case 'L': return bytes(lcd());
            case 'V': return new byte[]{100, level(sysVolts), level(battVolts), (byte) (sysMilliAmps / 9), (byte) (battMilliAmps / 9)};
            case 'Z': case 'Q': {
                byte[] r = new byte[2 * (p[2] & 0xFF)];
                for (int i = 0; i < r.length / 2; i++) {
                    int z = (p[1] & 0xFF) + i;
                    if (z >= ZONES) continue;
                    if (c == 'Z') r[2 * i] = zoneByte(z);
                    else { r[2 * i] = (byte) (zoneAreas[z] >> 8); r[2 * i + 1] = (byte) zoneAreas[z]; }
                }
                return r;
            }
            case 'G': return logReply(p);
            case 'K': key(p[2]); return bytes("OK");
            case 'A': case 'Y': case 'D': case 'R':
                return bytes(set(c, (p[1] & 0xFF) | (p.length > 2 ? (p[2] & 0xFF) << 8 : 0)) ? "OK" : "ERROR");
            case 'B': case 'U': {
                int z = (p[1] & 0xFF) + (p.length > 2 ? (p[2] & 0xFF) << 8 : 0);
                if (z < 1 || z > ZONES) return bytes("ERROR");
                omitted[z - 1] = c == 'B';
                log(5, z, zoneAreas[z - 1], (c == 'B' ? "Omitted " : "Unomitted ") + zoneNames[z - 1]);
                return bytes("OK");
            }
            case 'O':
                if (p.length == 2 && p[1] == '?') return new byte[]{(byte) pcOutputs, (byte) x10Outputs};
                if (p.length != 4 || (p[1] != 'P' && p[1] != 'X')) return bytes("ERROR");
                int outs = p[1] == 'P' ? pcOutputs : x10Outputs;
                outs = p[2] == 0 ? outs & ~(p[3] & 0xFF) : outs | (p[3] & 0xFF);
                if (p[1] == 'P') pcOutputs = outs; else x10Outputs = outs;
                return bytes("OK");
            case 'M':
                lcdMessage = text(p, 1, 32);
                keypadMode = 3;
                return bytes("OK");
            case 'X': return x(p);
            default: return bytes("ERROR");
        }
    }

    /** 'X' commands: user records, zone and area names, setting with a user code. */
    private byte[] x(byte[] p) {
        switch (p[1]) {
            case '3': case 'X': {
                User u = p[1] == '3' ? (p[2] >= 1 && p[2] <= users.size() ? users.get(p[2] - 1) : null) : byCode(p, 2);
                if (u == null) return bytes("ERROR");
                byte[] r = new byte[p[1] == '3' ? 14 : 23];
                System.arraycopy(bytes(pad(u.name, 8)), 0, r, 0, 8);
                System.arraycopy(packCode(u.code), 0, r, 8, 3);
                r[11] = (byte) u.areas;
                r[12] = (byte) (u.areas >> 8);
                return r;
            }
            case '7': case '9': {
                int first = p[1] == '7' ? (p[2] & 0xFF) + ((p[3] & 0xFF) << 8) - 1 : (p[2] - '1') * 16 + p[3] - 'A';
                int size = p[1] == '7' ? 32 : 16;
                ByteArrayOutputStream r = new ByteArrayOutputStream();
                for (int i = first; i < first + p[4]; i++) {
                    String[] names = p[1] == '7' ? zoneNames : areaNames;
                    byte[] name = new byte[size];
                    if (i >= 0 && i < names.length) System.arraycopy(bytes(names[i]), 0, name, 0, names[i].length());
                    r.write(name, 0, size);
                }
                return r.toByteArray();
            }
            case '6': case '8': {
                int i = p[1] == '6' ? (p[2] & 0xFF) + ((p[3] & 0xFF) << 8) - 1 : (p[2] - '1') * 16 + p[3] - 'A';
                String[] names = p[1] == '6' ? zoneNames : areaNames;
                if (i < 0 || i >= names.length) return bytes("ERROR");
                names[i] = text(p, 5, p.length - 5).trim();
                return bytes("OK");
            }
            case 'A': case 'Y': case 'D': case 'R': {
                User u = byCode(p, 2);
                int mask = (p[5] & 0xFF) | (p.length > 6 ? (p[6] & 0xFF) << 8 : 0);
                return bytes(u != null && (mask & ~u.areas) == 0 && set(p[1], mask) ? "OK" : "ERROR");
            }
            default: return bytes("ERROR");
        }
    }

    /** Full set, part set, unset or reset of the areas in the mask (none: refused); setting needs ready areas. */
    private boolean set(int command, int mask) {
        if (mask == 0) return false;
        if ((command == 'A' || command == 'Y') && (ready() & mask) != mask) return false;
        if (command == 'A') { full |= mask; part &= ~mask; }
        if (command == 'Y') { part |= mask; full &= ~mask; }
        if (command == 'D') { full &= ~mask; part &= ~mask; }
        if (command == 'R') {
            alarm &= ~mask;
            for (int z = 0; z < ZONES; z++) if ((zoneAreas[z] & mask) != 0) zoneAlarm[z] = false;
        }
        int event = command == 'A' ? 2 : command == 'Y' ? 4 : command == 'D' ? 3 : 6;
        log(event, 0, mask, (command == 'A' ? "Full Set" : command == 'Y' ? "Part Set" : command == 'D' ? "Unset" : "Reset")
                + " Area " + areaLetters(mask));
        return true;
    }

    /** A keypad key: digits enter a user code, Yes accepts, Up/Down move the menu, No leaves. */
    private void key(int k) {
        notice = null;
        if (keypadMode == 3) keypadMode = 0;
        if (k >= 1 && k <= 10 && keypadMode != 2) {
            keypadMode = 1;
            if (entered.length() < 6) entered.append(k % 10);
        } else if (k == 0x0C && keypadMode == 0) {
            keypadMode = 1;
        } else if (k == 0x0D && keypadMode == 1) {
            menuUser = null;
            for (User u : users) if (u.code.contentEquals(entered)) menuUser = u;
            entered.setLength(0);
            keypadMode = menuUser == null ? 0 : 2;
            menuItem = -1;
            if (menuUser == null) notice = "Invalid Code";
        } else if ((k == 0x16 || k == 0x17) && keypadMode == 2) {
            menuItem = (menuItem + (k == 0x16 ? MENU.length - 1 : 1)) % MENU.length;
        } else if ((k == 0x0E || k == 0x15) && keypadMode == 2) {
            menuItem = k == 0x0E ? 1 : 3;
        } else if (k == 0x0D && keypadMode == 2 && menuItem >= 0) {
            if (menuItem == 4) chime = !chime;
            boolean done = menuItem == 4 || set("AYDR".charAt(menuItem), menuUser.areas);
            notice = menuItem == 4 ? "Chime " + (chime ? "On" : "Off") : done ? MENU[menuItem] : "Not Ready";
            keypadMode = 0;
        } else if (k == 0x14) {
            chime = !chime;
            notice = "Chime " + (chime ? "On" : "Off");
        } else if (k == 0x0F) {
            keypadMode = 0;
            entered.setLength(0);
        }
    }

    private byte[] logReply(byte[] p) {
        if (p[1] == '0') return new byte[]{(byte) logPointer, (byte) (logPointer >> 8)};
        int i = p.length > 3 ? (p[2] & 0xFF) + ((p[3] & 0xFF) << 8) : -1;
        if (i < 0 || i >= LOG_SIZE) return bytes("ERROR");
        if (p[1] == '1') return logRecord[i] == null ? new byte[8] : logRecord[i];
        return logText[i] == null ? new byte[0] : bytes(logText[i]);
    }

    private void log(int event, int number, int areas, String text) {
        logText[logPointer] = pad(new SimpleDateFormat("dd/MM/yy HH:mm", Locale.UK).format(clock().getTime()), 16) + text;
        logRecord[logPointer] = new byte[]{(byte) event, 0, (byte) number, (byte) areas, (byte) (areas >> 8), 0, 0, 0};
        logPointer = logPointer == LOG_SIZE - 1 ? 1 : logPointer + 1;
    }

    /** Wintex: 'Z' logs in (or is the heartbeat), 'O'/'R' read memory, 'I'/'W' write it, 'H' hangs up. */
    private byte[] wintex(Link link, byte[] f) {
        byte[] d = Arrays.copyOfRange(f, 2, f.length - 1);
        int c = f[1];
        commands.add("Wintex " + (char) c);
        if (c == 'Z' && d.length > 0) {
            link.loggedIn = new String(d, StandardCharsets.ISO_8859_1).equals(udlPassword);
            return link.loggedIn ? frame('Z', bytes(IDENTITY)) : NAK;
        }
        if (!link.loggedIn) return NAK;
        if (c == 'Z') return ACK;
        if (c == 'H') { link.hangUp = true; return ACK; }
        if (d.length < 4) return NAK;
        int address = ((d[0] & 0xFF) << 16) | ((d[1] & 0xFF) << 8) | (d[2] & 0xFF), count = d[3] & 0xFF;
        if (address + count > memory.length || count > 248) return NAK;
        if (c == 'O' || c == 'R') {
            liveMemory();
            return frame(c, concat(Arrays.copyOf(d, 4), Arrays.copyOfRange(memory, address, address + count)));
        }
        if ((c == 'I' || c == 'W') && d.length == 4 + count) {
            System.arraycopy(d, 4, memory, address, count);
            if (address == LCD_MSG) { lcdMessage = text(d, 4, 32); keypadMode = 3; }
            return ACK;
        }
        return NAK;
    }

    /** Writes the state into the memory blocks that Wintex reads reach. */
    private void liveMemory() {
        int[][] pointers = {{0, SYS}, {2, AREA_ST}, {8, PC_OPS}, {18, ZONE_ST}, {22, RKP}, {26, NET}, {28, LCD_MSG}};
        for (int[] ptr : pointers) { memory[RAM + ptr[0]] = (byte) ptr[1]; memory[RAM + ptr[0] + 1] = (byte) (ptr[1] >> 8); }
        System.arraycopy(areaBlock(), 16, memory, AREA_ST, 32);
        memory[PC_OPS] = (byte) pcOutputs;
        for (int z = 0; z < ZONES; z++) memory[ZONE_ST + z] = zoneByte(z);
        System.arraycopy(bytes(lcd()), 0, memory, RKP + 2, 32);
        memory[SYS - 1] = (byte) (full | part);
        for (int u = 0; u < users.size(); u++) { // slot 0 is the engineer's; user n in slot n, its code's padding last
            byte[] code = packCode(users.get(u).code);
            System.arraycopy(bytes(pad(users.get(u).name, 8)), 0, memory, USER_TEXT + 8 * (u + 1), 8);
            System.arraycopy(new byte[]{code[1], code[2], code[0]}, 0, memory, USER_CODES + 3 * (u + 1), 3);
            memory[USER_AREAS + 2 * (u + 1)] = (byte) users.get(u).areas;
        }
        for (int a = 0; a < AREAS; a++) System.arraycopy(bytes(pad(areaNames[a], 16)), 0, memory, AREA_TEXT + 16 * a, 16);
        for (int z = 0; z < ZONES; z++) System.arraycopy(bytes(pad(zoneNames[z], 32)), 0, memory, ZONE_TEXT + 32 * z, 32);
    }

    /** 16 bytes of system status, then the area fields, two bytes each. */
    private byte[] areaBlock() {
        byte[] block = new byte[48];
        int[][] fields = {{READY, ready()}, {ENTRY, entry}, {EXIT, exit}, {FULL, full}, {PART, part}, {ALARM, alarm}};
        for (int[] field : fields) { block[16 + 2 * field[0]] = (byte) field[1]; block[17 + 2 * field[0]] = (byte) (field[1] >> 8); }
        return block;
    }

    private int ready() {
        int notReady = 0;
        for (int z = 0; z < ZONES; z++) if (!omitted[z] && (zoneState[z] != 0 || zoneFault[z])) notReady |= zoneAreas[z];
        return ((1 << AREAS) - 1) & ~notReady;
    }

    private byte zoneByte(int z) {
        return (byte) (zoneState[z] | (zoneFault[z] ? 4 : 0) | (zoneAlarm[z] ? 0x10 : 0) | (omitted[z] ? 0x20 : 0));
    }

    private String areaState(int bit) {
        return (alarm & bit) != 0 ? "Alarm" : (full & bit) != 0 ? "Full" : (part & bit) != 0 ? "Part" : "Unset";
    }

    private String areaLetters(int mask) {
        StringBuilder s = new StringBuilder();
        for (int a = 0; a < 16; a++) if ((mask & (1 << a)) != 0) s.append((char) ('A' + a));
        return s.toString();
    }

    private Calendar clock() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        return c;
    }

    private byte level(double volts) {
        return (byte) (100 + Math.round((volts - 13.7) / 0.07));
    }

    /** A code as the panel packs it: digits in nibbles, padded in front with D (1234 = DD 12 34). */
    private static byte[] packCode(String code) {
        String s = "DDDDDD".substring(code.length()) + code;
        byte[] r = new byte[3];
        for (int i = 0; i < 3; i++) r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return r;
    }

    private User byCode(byte[] p, int at) {
        for (User u : users) if (Arrays.equals(packCode(u.code), Arrays.copyOfRange(p, at, at + 3))) return u;
        return null;
    }

    private static byte[] frame(int command, byte[] payload) {
        byte[] f = new byte[payload.length + 3];
        f[0] = (byte) f.length;
        f[1] = (byte) command;
        System.arraycopy(payload, 0, f, 2, payload.length);
        f[f.length - 1] = sum(f, f.length - 1);
        return f;
    }

    private static byte sum(byte[] f, int n) {
        int s = 0;
        for (int i = 0; i < n; i++) s += f[i];
        return (byte) (s ^ 0xFF);
    }

    private byte[] crypt(int mode, byte[] iv, byte[] data) {
        try {
            byte[] key = new byte[16];
            for (int i = 0; i < 16; i++) key[i] = (byte) Integer.parseInt(aesKey.substring(2 * i, 2 * i + 2), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null; // not a frame in this panel's key
        }
    }

    private static String text(byte[] p, int from, int n) {
        return new String(p, from, Math.min(n, p.length - from), StandardCharsets.ISO_8859_1).replace('\0', ' ');
    }

    private static String pad(String s, int n) {
        return s.length() >= n ? s.substring(0, n) : s + " ".repeat(n - s.length());
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] text(String s) {
        return bytes(s + "\r\n");
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }
}
