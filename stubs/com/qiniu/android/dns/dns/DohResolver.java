// Stand-in for Qiniu happy-dns's DohResolver (not served here): asks DNS-over-HTTPS servers
// (RFC 8484, GET with the wire-format query in the "dns" parameter) for the records of
// recordType. The system property "qiniu.dns.doh" (comma-separated URLs, empty for none) replaces
// the URLs the code names, so runs can point it at this machine.
package com.qiniu.android.dns.dns;

import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.Record;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

public class DohResolver implements IResolver {
    public static final String SERVER_PROPERTY = "qiniu.dns.doh";
    private static final String MEDIA_TYPE = "application/dns-message";

    private final String[] urls;
    private final int recordType;
    private final int timeoutSeconds;

    public DohResolver(String[] urls, int recordType, int timeout) {
        this.urls = urls == null ? new String[0] : urls.clone();
        this.recordType = recordType;
        this.timeoutSeconds = timeout > 0 ? timeout : 10;
    }

    @Override
    public Record[] resolve(String host, NetworkInfo info) throws IOException {
        String[] targets = DnsMessage.servers(SERVER_PROPERTY, urls);
        if (targets.length == 0) {
            throw new IOException("no doh server");
        }
        IOException last = null;
        for (String url : targets) {
            try {
                return query(url, host);
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }

    private Record[] query(String url, String host) throws IOException {
        // RFC 8484 recommends id 0, which keeps GET answers cacheable.
        byte[] query = DnsMessage.buildQuery(0, host, recordType);
        String param = Base64.getUrlEncoder().withoutPadding().encodeToString(query);
        URL target = new URL(url + (url.contains("?") ? "&" : "?") + "dns=" + param);
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        try {
            conn.setConnectTimeout(timeoutSeconds * 1000);
            conn.setReadTimeout(timeoutSeconds * 1000);
            conn.setRequestProperty("Accept", MEDIA_TYPE);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("doh server answered " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1 && body.size() <= 65535) {
                    body.write(buf, 0, n);
                }
            }
            byte[] reply = body.toByteArray();
            return DnsMessage.parseAnswers(reply, reply.length, 0, recordType);
        } finally {
            conn.disconnect();
        }
    }
}
