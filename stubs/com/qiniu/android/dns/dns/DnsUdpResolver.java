// Stand-in for Qiniu happy-dns's DnsUdpResolver (not served here): asks DNS servers over UDP
// (port 53 unless "host:port" is given) for the records of recordType. The system property
// "qiniu.dns.server" (comma-separated "host[:port]", empty for none) replaces the servers the
// code names, so runs can point it at this machine.
package com.qiniu.android.dns.dns;

import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.Record;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;

public class DnsUdpResolver implements IResolver {
    public static final String SERVER_PROPERTY = "qiniu.dns.server";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String[] servers;
    private final int recordType;
    private final int timeoutSeconds;

    public DnsUdpResolver(String[] servers, int recordType, int timeout) {
        this.servers = servers == null ? new String[0] : servers.clone();
        this.recordType = recordType;
        this.timeoutSeconds = timeout > 0 ? timeout : 10;
    }

    @Override
    public Record[] resolve(String host, NetworkInfo info) throws IOException {
        String[] targets = DnsMessage.servers(SERVER_PROPERTY, servers);
        if (targets.length == 0) {
            throw new IOException("no dns server");
        }
        IOException last = null;
        for (String server : targets) {
            try {
                return query(server, host);
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }

    private Record[] query(String server, String host) throws IOException {
        String address = server;
        int port = 53;
        int colon = server.lastIndexOf(':');
        if (colon > 0 && server.indexOf(':') == colon) { // "host:port", not a bare IPv6 address
            address = server.substring(0, colon);
            port = Integer.parseInt(server.substring(colon + 1));
        }
        int id = RANDOM.nextInt(0x10000);
        byte[] query = DnsMessage.buildQuery(id, host, recordType);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeoutSeconds * 1000);
            InetSocketAddress target = new InetSocketAddress(InetAddress.getByName(address), port);
            socket.send(new DatagramPacket(query, query.length, target));
            byte[] buf = new byte[1500];
            DatagramPacket reply = new DatagramPacket(buf, buf.length);
            socket.receive(reply);
            return DnsMessage.parseAnswers(buf, reply.getLength(), id, recordType);
        }
    }
}
