/*
 * Resolves a hostname for OkHttp and reorders the results so every IPv4 address comes before all
 * other addresses, so a caller that walks the list in order reaches IPv4 first. A null hostname,
 * or a NullPointerException from the system resolver, is reported as UnknownHostException.
 */
package com.mirelor.schoolrider.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public class ApiDns implements Dns {
    @Override
    public List<InetAddress> lookup( String hostname) throws UnknownHostException {
        if (hostname == null) throw new UnknownHostException("hostname == null");
        try {
            List<InetAddress> inetAddressList = new ArrayList<>();
            for (InetAddress inetAddress : InetAddress.getAllByName(hostname)) {
                if (inetAddress instanceof Inet4Address) {
                    // Inserting at the front also reverses the IPv4 addresses among themselves: a
                    // resolver result of v4a, v6, v4b becomes v4b, v4a, v6.
                    inetAddressList.add(0, inetAddress);
                } else {
                    inetAddressList.add(inetAddress);
                }
            }
            return inetAddressList;
        } catch (NullPointerException e) {
            UnknownHostException unknownHostException =
                    new UnknownHostException("Broken system behaviour");
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }
}
