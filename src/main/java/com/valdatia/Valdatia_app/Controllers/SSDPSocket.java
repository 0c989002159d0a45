package com.valdatia.Valdatia_app.Controllers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * UDP socket for the SSDP M-SEARCH: send() goes to SSDP_ADDRESS:SSDP_PORT (the SSDP multicast
 * group by default; runs and tests set these to a local address), and receive() gives up after
 * TIMEOUT_MS with a SocketTimeoutException.
 */
public class SSDPSocket {
    public static String SSDP_ADDRESS = "239.255.255.250";
    public static int SSDP_PORT = 1900;
    static final int TIMEOUT_MS = 5000;

    DatagramSocket mSocket;

    public SSDPSocket() throws IOException {
        mSocket = new DatagramSocket();
        mSocket.setSoTimeout(TIMEOUT_MS);
    }

    public void send(String data) throws IOException {
        byte[] bytes = data.getBytes();
        DatagramPacket dp = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(SSDP_ADDRESS), SSDP_PORT);
        mSocket.send(dp);
    }

    public DatagramPacket receive() throws IOException {
        byte[] buf = new byte[1024];
        DatagramPacket dp = new DatagramPacket(buf, buf.length);
        mSocket.receive(dp);
        return dp;
    }
}
