// Part of the stand-in for Qiniu happy-dns (not served here): builds a DNS query in the RFC 1035
// wire format and reads the answer records of a reply. Used by DnsUdpResolver and DohResolver.
package com.qiniu.android.dns.dns;

import com.qiniu.android.dns.Record;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class DnsMessage {
    private DnsMessage() {
    }

    /**
     * One question (host, recordType, class IN) with recursion desired.
     */
    static byte[] buildQuery(int id, String host, int recordType) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(32 + host.length());
        writeShort(out, id);
        writeShort(out, 0x0100); // standard query, RD
        writeShort(out, 1);      // QDCOUNT
        writeShort(out, 0);      // ANCOUNT
        writeShort(out, 0);      // NSCOUNT
        writeShort(out, 0);      // ARCOUNT
        String name = host.endsWith(".") ? host.substring(0, host.length() - 1) : host;
        for (String label : name.split("\\.")) {
            byte[] bytes = label.getBytes(StandardCharsets.US_ASCII);
            if (bytes.length == 0 || bytes.length > 63) {
                throw new IOException("bad host name: " + host);
            }
            out.write(bytes.length);
            out.write(bytes);
        }
        out.write(0);
        writeShort(out, recordType);
        writeShort(out, 1); // IN
        return out.toByteArray();
    }

    /**
     * Records of recordType in the answer section. Throws when the reply is not the answer to query
     * id, or reports an error other than "no such name".
     */
    static Record[] parseAnswers(byte[] msg, int length, int id, int recordType) throws IOException {
        if (length < 12) {
            throw new IOException("dns reply too short");
        }
        if (readShort(msg, 0) != id) {
            throw new IOException("dns reply id mismatch");
        }
        int flags = readShort(msg, 2);
        if ((flags & 0x8000) == 0) {
            throw new IOException("not a dns reply");
        }
        int rcode = flags & 0x000F;
        if (rcode == 3) { // NXDOMAIN
            return new Record[0];
        }
        if (rcode != 0) {
            throw new IOException("dns server error, rcode " + rcode);
        }
        int qdCount = readShort(msg, 4);
        int anCount = readShort(msg, 6);
        int pos = 12;
        for (int i = 0; i < qdCount; i++) {
            pos = skipName(msg, length, pos) + 4;
        }
        List<Record> records = new ArrayList<>();
        for (int i = 0; i < anCount; i++) {
            pos = skipName(msg, length, pos);
            if (pos + 10 > length) {
                throw new IOException("dns reply truncated");
            }
            int type = readShort(msg, pos);
            long ttl = ((long) readShort(msg, pos + 4) << 16) | readShort(msg, pos + 6);
            int rdLength = readShort(msg, pos + 8);
            pos += 10;
            if (pos + rdLength > length) {
                throw new IOException("dns reply truncated");
            }
            if (type == recordType && (rdLength == 4 || rdLength == 16)) {
                byte[] addr = new byte[rdLength];
                System.arraycopy(msg, pos, addr, 0, rdLength);
                String value = InetAddress.getByAddress(addr).getHostAddress();
                records.add(new Record(value, type, (int) Math.min(ttl, Integer.MAX_VALUE)));
            }
            pos += rdLength;
        }
        return records.toArray(new Record[0]);
    }

    private static int skipName(byte[] msg, int length, int pos) throws IOException {
        while (true) {
            if (pos >= length) {
                throw new IOException("dns reply truncated");
            }
            int len = msg[pos] & 0xFF;
            if (len == 0) {
                return pos + 1;
            }
            if ((len & 0xC0) == 0xC0) { // compression pointer ends the name
                return pos + 2;
            }
            pos += 1 + len;
        }
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write((v >> 8) & 0xFF);
        out.write(v & 0xFF);
    }

    private static int readShort(byte[] msg, int pos) {
        return ((msg[pos] & 0xFF) << 8) | (msg[pos + 1] & 0xFF);
    }

    /**
     * The comma-separated value of the system property, which replaces the servers the code gives
     * (an empty value means none); the given servers when the property is not set.
     */
    static String[] servers(String property, String[] given) {
        String value = System.getProperty(property);
        if (value == null) {
            return given == null ? new String[0] : given;
        }
        List<String> list = new ArrayList<>();
        for (String s : value.split(",")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list.toArray(new String[0]);
    }
}
