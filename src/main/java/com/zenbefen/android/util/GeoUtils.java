package com.zenbefen.android.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

/**
 * Helpers for the server address the user logs in to and the geo server the cloud hands out.
 */
public final class GeoUtils {

    private static final Pattern IP_LITERAL = Pattern.compile("^[0-9.]+$|:");

    private GeoUtils() {
    }

    /**
     * True for a server on this machine or the local network: "localhost" or an IP literal that
     * is loopback, link-local or site-local. Host names are not looked up.
     */
    public static boolean isLocalServer(String server) {
        if (server == null) {
            return false;
        }
        if ("localhost".equalsIgnoreCase(server)) {
            return true;
        }
        if (!IP_LITERAL.matcher(server).find()) {
            return false;
        }
        try {
            InetAddress address = InetAddress.getByName(server);
            return address.isLoopbackAddress() || address.isLinkLocalAddress() || address.isSiteLocalAddress();
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * The IPv4 address the given server name resolves to, or null when it has none. May block on
     * a DNS lookup.
     */
    public static String getServerIp(String server) {
        try {
            for (InetAddress address : InetAddress.getAllByName(server)) {
                if (address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        } catch (UnknownHostException | SecurityException e) {
            //no address
        }
        return null;
    }
}
