package kd.bos.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the host platform's address lookup: this node's address is the setting
 * bos.node.ip, so that several nodes can run on one machine on loopback addresses; without it,
 * this machine's own address.
 */
public class NetAddressUtils {
    private NetAddressUtils() {
    }

    public static String getLocalIpAddress() {
        try {
            String ip = System.getProperty("bos.node.ip");
            return ip != null ? ip : InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }
}
