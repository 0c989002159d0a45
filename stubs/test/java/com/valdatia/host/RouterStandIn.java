/*
 * Stand-in for the LAN router (a device): a UPnP Internet gateway, as OpenPortActivity finds and
 * uses it. It answers an SSDP M-SEARCH on a UDP port of 127.0.0.1 with the LOCATION of its
 * description XML, serves that XML over HTTP on 127.0.0.1 (a WANIPConnection service with its
 * control URL) and answers AddPortMapping SOAP posts to that URL: it keeps the mappings it has
 * made and refuses an external port already mapped with UPnP error 718 (ConflictInMappingEntry).
 * Runs and tests point SSDPSocket.SSDP_ADDRESS / SSDP_PORT at it; nothing is sent elsewhere.
 */
package com.valdatia.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RouterStandIn implements AutoCloseable {
    static final String DEVICE = "urn:schemas-upnp-org:device:InternetGatewayDevice:1";
    static final String SERVICE = "urn:schemas-upnp-org:service:WANIPConnection:1";
    static final String UUID = "uuid:6a1c0d2e-0000-4000-8000-00000000a11e";
    static final String ENVELOPE = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
            + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>%s</s:Body></s:Envelope>";

    final DatagramSocket ssdp;
    final HttpServer http;
    /** "TCP 10001" -> "192.168.1.20:10001 description": the router's port mappings. */
    public final Map<String, String> mappings = new ConcurrentHashMap<>();

    public RouterStandIn() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/rootDesc.xml", this::describe);
        http.createContext("/ctl/IPConn", this::control);
        http.start();
        ssdp = new DatagramSocket(new InetSocketAddress(loopback, 0));
        Thread searches = new Thread(this::answerSearches, "router-ssdp");
        searches.setDaemon(true);
        searches.start();
    }

    public int ssdpPort() {
        return ssdp.getLocalPort();
    }

    /** Answers each M-SEARCH for all devices, root devices, a gateway or its WANIPConnection. */
    void answerSearches() {
        byte[] buf = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                ssdp.receive(p);
                String search = new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII);
                String st = header(search, "ST");
                if (!search.startsWith("M-SEARCH * HTTP/1.1") || !"\"ssdp:discover\"".equals(header(search, "MAN"))) continue;
                // A search for all devices gets one reply per type, the root device's first.
                String[] types = st.equals("ssdp:all") ? new String[] {"upnp:rootdevice", DEVICE, SERVICE} : new String[] {st};
                if (!st.equals("ssdp:all") && !st.equals("upnp:rootdevice") && !st.equals(DEVICE) && !st.equals(SERVICE)) continue;
                for (String type : types) {
                    byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=120\r\nEXT:\r\n"
                            + "LOCATION: http://127.0.0.1:" + http.getAddress().getPort() + "/rootDesc.xml\r\n"
                            + "SERVER: StandIn/1.0 UPnP/1.0 Router/1.0\r\nST: " + type + "\r\nUSN: " + UUID + "::" + type + "\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII);
                    ssdp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed, or a reply that could not be sent: wait for the next search
            }
        }
    }

    static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) return line.substring(colon + 1).trim();
        }
        return "";
    }

    void describe(HttpExchange ex) throws IOException {
        String xml = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device><deviceType>" + DEVICE + "</deviceType>"
                + "<friendlyName>Router</friendlyName><UDN>" + UUID + "</UDN><deviceList><device>"
                + "<deviceType>urn:schemas-upnp-org:device:WANDevice:1</deviceType><deviceList><device>"
                + "<deviceType>urn:schemas-upnp-org:device:WANConnectionDevice:1</deviceType><serviceList><service>"
                + "<serviceType>" + SERVICE + "</serviceType><serviceId>urn:upnp-org:serviceId:WANIPConn1</serviceId>"
                + "<controlURL>/ctl/IPConn</controlURL><eventSubURL>/evt/IPConn</eventSubURL><SCPDURL>/WANIPCn.xml</SCPDURL>"
                + "</service></serviceList></device></deviceList></device></deviceList></device></root>";
        send(ex, 200, "text/xml", xml);
    }

    /** AddPortMapping: maps a free external port; 718 for one already mapped, 401/402 for a wrong call. */
    void control(HttpExchange ex) throws IOException {
        String action = ex.getRequestHeaders().getFirst("SOAPAction");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"POST".equals(ex.getRequestMethod()) || action == null || !action.replace("\"", "").equals(SERVICE + "#AddPortMapping")) {
            fault(ex, 401, "Invalid Action");
            return;
        }
        String external = arg(body, "NewExternalPort"), protocol = arg(body, "NewProtocol");
        String internal = arg(body, "NewInternalPort"), client = arg(body, "NewInternalClient");
        if (!isPort(external) || !isPort(internal) || client.isEmpty() || !(protocol.equals("TCP") || protocol.equals("UDP"))) {
            fault(ex, 402, "Invalid Args");
            return;
        }
        String mapping = client + ":" + internal + " " + arg(body, "NewPortMappingDescription");
        if (mappings.putIfAbsent(protocol + " " + external, mapping) != null) {
            fault(ex, 718, "ConflictInMappingEntry");
            return;
        }
        send(ex, 200, "text/xml; charset=\"utf-8\"", String.format(ENVELOPE, "<u:AddPortMappingResponse xmlns:u=\"" + SERVICE + "\"/>"));
    }

    static String arg(String body, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(body);
        return m.find() ? m.group(1).trim() : "";
    }

    static boolean isPort(String s) {
        return s.matches("\\d{1,5}") && Integer.parseInt(s) >= 1 && Integer.parseInt(s) <= 65535;
    }

    static void fault(HttpExchange ex, int code, String description) throws IOException {
        send(ex, 500, "text/xml; charset=\"utf-8\"", String.format(ENVELOPE, "<s:Fault><faultcode>s:Client</faultcode>"
                + "<faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\">"
                + "<errorCode>" + code + "</errorCode><errorDescription>" + description + "</errorDescription>"
                + "</UPnPError></detail></s:Fault>"));
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        ssdp.close();
        http.stop(0);
    }
}
