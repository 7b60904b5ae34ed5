package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the remote hosts that the app names (updconf.example, config.example, service.example,
 * agent.example, cdn.example, the log store, the upload host ...), which can't be reached here.
 * It listens on this machine (HTTPS with its own certificate, and plain HTTP, at the loopback address of the
 * system property standin.address) and answers every request from the data files of the folder it is given: {@code <data>/<host>/<path>}, where a path segment that
 * has no file of its own may be matched by a file or folder named {@code _}, and a ".json" suffix may be
 * left out of the path; a request's query parameters are first looked up as further segments
 * ({@code <path>/<name=value>}, for an answer of its own). Requests without a file are answered 404 (GET) or an empty 200 (others).
 * Every request is recorded, with its body, so that a run can see what arrived.
 * Runs point the host names at it with the JVM's hosts-file setting and trust its certificate with a trust store.
 */
public class StandInServer {
    /** One request as it arrived. */
    public static class Request {
        public final String method, host, path, query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String host, String path, String query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }
    }

    public final File dataDir;
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();

    private StandInServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on the ports of the system properties standin.https.port (443) and standin.http.port (80). */
    public static StandInServer start(File dataDir) throws Exception {
        StandInServer s = new StandInServer(dataDir);
        InetAddress local = InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1"));
        HttpsServer https = HttpsServer.create(new InetSocketAddress(local, Integer.getInteger("standin.https.port", 443)), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        s.servers.add(https);
        s.servers.add(HttpServer.create(new InetSocketAddress(local, Integer.getInteger("standin.http.port", 80)), 0));
        for (HttpServer server : s.servers) {
            server.createContext("/", s::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        return s;
    }

    public void stop() {
        for (HttpServer server : servers) server.stop(0);
    }

    /** The requests that reached a host under a path prefix. */
    public List<Request> received(String host, String pathPrefix) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests) if (r.host.equals(host) && r.path.startsWith(pathPrefix)) list.add(r);
        return list;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("standin.keystore.password", "standin").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            requests.add(new Request(ex.getRequestMethod(), host, path, ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders(), body));
            // With a query, its parameters are first tried as further segments: <path>/<name=value>/...
            String query = ex.getRequestURI().getRawQuery();
            File file = query == null ? null : find(new File(dataDir, host), (path + "/" + query.replace('&', '/')).split("/"), 1);
            if (file == null) file = find(new File(dataDir, host), path.split("/"), 1);
            byte[] answer = file == null ? new byte[0] : Files.readAllBytes(file.toPath());
            int code = file != null || !"GET".equals(ex.getRequestMethod()) ? 200 : 404;
            ex.getResponseHeaders().set("Content-Type",
                    file != null && file.getName().endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream");
            ex.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        } finally {
            ex.close();
        }
    }

    /** The file for the segments from index i on, below dir: exact names first, then "_". */
    private static File find(File dir, String[] segments, int i) {
        while (i < segments.length && segments[i].isEmpty()) i++;
        if (i >= segments.length) return dir.isFile() ? dir : null;
        boolean last = i == segments.length - 1;
        String[] names = last ? new String[]{segments[i], segments[i] + ".json", "_", "_.json"}
                : new String[]{segments[i], "_"};
        for (String name : names) {
            File next = new File(dir, name);
            if (!next.exists()) continue;
            File found = find(next, segments, i + 1);
            if (found != null) return found;
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
