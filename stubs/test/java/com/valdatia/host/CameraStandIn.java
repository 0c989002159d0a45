/*
 * Serves a fake IP camera over HTTP on a thread pool, and every request passes the credential
 * check in handle before its path is looked at. A 401 under Digest adds a fresh nonce to a set.
 * Nothing removes nonces from that set, so each one stays valid until close. move only sets a step
 * of four pixels per frame. nextFrame applies that step under the instance lock and keeps the
 * digits 40 pixels from every edge. A snapshot and every streamed frame (one per 100 ms until
 * close clears open) take the next number from the same counter. Query values are split on & and =
 * without URL decoding.
 */
package com.valdatia.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for an IP camera (a device): HTTP on 127.0.0.1, a port chosen at run time.
 * GET /snapshot.cgi gives a JPEG drawn from the camera's frame counter; /videostream.cgi an MJPEG
 * multipart stream of such frames; /decoder_control.cgi?command=N moves the camera (2 up, 0 down,
 * 4 right, 6 left, 1 stop) and is recorded. Each request needs the camera's user and password,
 * either as ?user=&pwd= or as an Authorization header of the camera's scheme (Basic, or Digest
 * checked by its MD5 response); otherwise 401 with that scheme's challenge.
 */
public class CameraStandIn implements AutoCloseable {
    public static final int WIDTH = 320, HEIGHT = 240;
    private static final String REALM = "CameraStandIn";

    private final String user, password;
    private final boolean digest;
    private final HttpServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private final List<String> moves = new CopyOnWriteArrayList<>();
    private volatile boolean open = true;
    private int frame;
    private int x = WIDTH / 2, y = HEIGHT / 2, dx, dy;

    public CameraStandIn(String user, String password, boolean digest) throws IOException {
        this.user = user;
        this.password = password;
        this.digest = digest;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(threads);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The PTZ commands asked by authorised requests, e.g. "command=2". */
    public List<String> moves() {
        return moves;
    }

    public synchronized int frames() {
        return frame;
    }

    @Override
    public void close() {
        open = false;
        server.stop(0);
        threads.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!authorised(ex)) {
                ex.getResponseHeaders().add("WWW-Authenticate", challenge());
                reply(ex, 401, "text/plain", "401 Unauthorized".getBytes(StandardCharsets.US_ASCII));
            } else if (path.equals("/snapshot.cgi")) {
                reply(ex, 200, "image/jpeg", nextFrame());
            } else if (path.equals("/videostream.cgi")) {
                stream(ex);
            } else if (path.equals("/decoder_control.cgi")) {
                String command = query(ex).get("command");
                String said = move(command);
                if (said != null) moves.add("command=" + command);
                reply(ex, said == null ? 400 : 200, "text/plain", (said == null ? "bad command" : said).getBytes(StandardCharsets.US_ASCII));
            } else {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
            }
        } finally {
            ex.close();
        }
    }

    private synchronized String move(String command) {
        if (command == null) return null;
        switch (command) {
            case "2": dx = 0; dy = -4; return "moving up";
            case "0": dx = 0; dy = 4; return "moving down";
            case "4": dx = 4; dy = 0; return "moving right";
            case "6": dx = -4; dy = 0; return "moving left";
            case "1": dx = 0; dy = 0; return "stopped at " + x + "," + y;
            default: return null;
        }
    }

    private void stream(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().add("Content-Type", "multipart/x-mixed-replace; boundary=frame");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            while (open) {
                byte[] jpeg = nextFrame();
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(jpeg);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // the viewer went away or the camera is switched off
        }
    }

    /** The next frame: its number in seven-segment digits on a shade that changes with it. */
    private byte[] nextFrame() throws IOException {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        int n;
        synchronized (this) {
            n = ++frame;
            x = Math.max(40, Math.min(WIDTH - 40, x + dx));
            y = Math.max(40, Math.min(HEIGHT - 40, y + dy));
            g.setColor(new Color(40 + (n * 53) % 160, 60, 200 - (n * 31) % 160));
            g.fillRect(0, 0, WIDTH, HEIGHT);
            g.setColor(Color.WHITE);
            String digits = Integer.toString(n);
            for (int i = 0; i < digits.length(); i++) {
                digit(g, digits.charAt(i) - '0', x - 20 * digits.length() + 40 * i, y - 30);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    // Segments a..g of each digit, one bit each.
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private static void digit(Graphics2D g, int d, int left, int top) {
        int[][] bars = {{4, 0, 22, 4}, {26, 4, 4, 24}, {26, 32, 4, 24}, {4, 56, 22, 4}, {0, 32, 4, 24}, {0, 4, 4, 24}, {4, 28, 22, 4}};
        for (int s = 0; s < 7; s++) {
            if ((SEGMENTS[d] >> s & 1) != 0) g.fillRect(left + bars[s][0], top + bars[s][1], bars[s][2], bars[s][3]);
        }
    }

    private String challenge() {
        if (!digest) return "Basic realm=\"" + REALM + "\"";
        String nonce = UUID.randomUUID().toString().replace("-", "");
        nonces.add(nonce);
        return "Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\"" + nonce + "\", algorithm=MD5";
    }

    private boolean authorised(HttpExchange ex) {
        Map<String, String> q = query(ex);
        if (user.equals(q.get("user")) && password.equals(q.get("pwd"))) return true;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) return false;
        if (!digest) {
            if (!auth.regionMatches(true, 0, "Basic ", 0, 6)) return false;
            String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            return pair.equals(user + ":" + password);
        }
        if (!auth.regionMatches(true, 0, "Digest ", 0, 7)) return false;
        Map<String, String> f = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(auth.substring(7));
        while (m.find()) f.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        String uri = f.get("uri");
        if (!user.equals(f.get("username")) || !REALM.equals(f.get("realm")) || uri == null
                || !nonces.contains(f.get("nonce")) || !ex.getRequestURI().getRawPath().equals(URI.create(uri).getRawPath())) {
            return false;
        }
        String ha1 = md5(user + ":" + REALM + ":" + password);
        String ha2 = md5(ex.getRequestMethod() + ":" + uri);
        String expected = f.get("qop") == null ? md5(ha1 + ":" + f.get("nonce") + ":" + ha2)
                : md5(ha1 + ":" + f.get("nonce") + ":" + f.get("nc") + ":" + f.get("cnonce") + ":" + f.get("qop") + ":" + ha2);
        return expected.equals(f.get("response"));
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getQuery();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) map.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        return map;
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
