/*
 * Reads the device's network addresses through java.net.NetworkInterface. Both methods return ""
 * instead of throwing: any exception is logged as a warning through LogHelper, and the method
 * falls through to the empty result.
 */
package com.valdelix.helpers;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public class IPHelper {

    private IPHelper() {
    }

    /**
     * The first non-loopback address of any interface, or "" if there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress())
                        continue;
                    String host = address.getHostAddress();
                    // IPv4 text never contains a colon and IPv6 text always does, so this test
                    // separates the two families.
                    boolean isIPv4 = host.indexOf(':') < 0;
                    if (useIPv4 && isIPv4)
                        return host;
                    if (!useIPv4 && !isIPv4) {
                        // IPv6 text can end in a scope id after '%', for example "fe80::1%wlan0".
                        // The scope id is cut off so only the address remains.
                        int zone = host.indexOf('%');
                        return zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.w("IPHelper", e.toString());
        }
        return "";
    }

    /**
     * The interface's hardware address as "AA:BB:CC:DD:EE:FF", or "" if it is unknown.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            // getByName returns null for an unknown interface name, and getHardwareAddress returns
            // null when there is no hardware address. Both cases end in "".
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (mac == null)
                return "";
            StringBuilder builder = new StringBuilder();
            for (byte b : mac) {
                if (builder.length() > 0)
                    builder.append(':');
                // Formatter prints a byte as unsigned, so -1 gives "FF", and every byte takes
                // exactly two digits.
                builder.append(String.format(Locale.US, "%02X", b));
            }
            return builder.toString();
        } catch (Exception e) {
            LogHelper.w("IPHelper", e.toString());
        }
        return "";
    }
}
