// Stand-in for the Qiniu SDK's UploadManager, which this project may not fetch. Written from its
// caller (LogFileUploader): put sends the file's bytes in one POST to <upHost>/<key>, with the upload
// token in "Authorization: UpToken <token>". It never throws: failures come back in Response.error.
package com.qiniu.storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.CRC32;

public final class UploadManager {
    private final Configuration config;

    public UploadManager(Configuration config) {
        this.config = config == null ? new Configuration() : config;
    }

    /**
     * params: extra query parameters (may be null); mime: the content type (null for
     * application/octet-stream); checkCrc: also send the CRC32 of the bytes (header X-Crc32) for
     * the server to check.
     */
    public Response put(File file, String key, String token, Map<String, Object> params, String mime, boolean checkCrc) {
        HttpURLConnection connection = null;
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            StringBuilder url = new StringBuilder(config.upHost).append('/').append(encode(key));
            if (params != null && !params.isEmpty()) {
                char sep = '?';
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    url.append(sep).append(encode(e.getKey())).append('=').append(encode(String.valueOf(e.getValue())));
                    sep = '&';
                }
            }
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(bytes.length);
            // The Qiniu SDK's form upload sends the token and key as multipart form fields, not as
            // a header with raw bytes as here.
            connection.setRequestProperty("Authorization", "UpToken " + token);
            connection.setRequestProperty("Content-Type", mime == null ? "application/octet-stream" : mime);
            if (checkCrc) {
                CRC32 crc = new CRC32();
                crc.update(bytes);
                connection.setRequestProperty("X-Crc32", Long.toString(crc.getValue()));
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int code = connection.getResponseCode();
            if (code == 200) {
                return new Response(code, null);
            }
            return new Response(code, "upload failed: " + code + " " + read(connection.getErrorStream()));
        } catch (Exception e) {
            // Any failure becomes status -1 with the exception text here, whereas the Qiniu SDK's
            // put throws QiniuException.
            return new Response(-1, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(String s) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(s, StandardCharsets.UTF_8.name());
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = input.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name()).trim();
        }
    }
}
