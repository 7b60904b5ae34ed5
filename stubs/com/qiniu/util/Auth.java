// Stand-in for the Qiniu SDK's Auth (com.qiniu.util.Auth), which this project may not fetch. Written
// from its callers (QiniuSignInterceptor, LogFileUploader): HMAC-SHA1 signatures made with the given
// secret key, URL-safe Base64, prefixed with the access key.
package com.qiniu.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

public final class Auth {
    /** How long an upload token is valid, in seconds. */
    public static final long UPLOAD_TOKEN_TTL = 3600;

    public final String accessKey;
    private final byte[] secretKey;

    private Auth(String accessKey, byte[] secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    public static Auth create(String accessKey, String secretKey) {
        // Null keys become empty here, whereas the Qiniu SDK's Auth.create throws
        // IllegalArgumentException for a null or empty key.
        return new Auth(accessKey == null ? "" : accessKey,
                (secretKey == null ? "" : secretKey).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * "accessKey:sign" for an Authorization header, sign covering
     * "METHOD url\nContent-Type: contentType\n\n" followed by the body (when there is one).
     */
    public String signQiniuAuthorization(String url, String method, byte[] body, String contentType) {
        String head = method + " " + url + "\nContent-Type: " + (contentType == null ? "" : contentType) + "\n\n";
        byte[] headBytes = head.getBytes(StandardCharsets.UTF_8);
        byte[] data = headBytes;
        // Any non-empty body is signed here, whatever its type, whereas the Qiniu SDK leaves
        // application/octet-stream bodies out of the signature.
        if (body != null && body.length > 0) {
            data = new byte[headBytes.length + body.length];
            System.arraycopy(headBytes, 0, data, 0, headBytes.length);
            System.arraycopy(body, 0, data, headBytes.length, body.length);
        }
        return accessKey + ":" + encode(hmac(data));
    }

    /**
     * "accessKey:sign:policy" allowing one upload to bucket under key for UPLOAD_TOKEN_TTL seconds;
     * policy is the URL-safe Base64 of {"scope":"bucket:key","deadline":epochSeconds}.
     */
    public String uploadToken(String bucket, String key) {
        long deadline = System.currentTimeMillis() / 1000 + UPLOAD_TOKEN_TTL;
        String policy = "{\"scope\":\"" + escape(bucket + ":" + key) + "\",\"deadline\":" + deadline + "}";
        String encodedPolicy = encode(policy.getBytes(StandardCharsets.UTF_8));
        return accessKey + ":" + encode(hmac(encodedPolicy.getBytes(StandardCharsets.UTF_8))) + ":" + encodedPolicy;
    }

    private byte[] hmac(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // A SecretKey of its own, because SecretKeySpec refuses an empty key.
            mac.init(new SecretKey() {
                @Override public String getAlgorithm() { return "HmacSHA1"; }
                @Override public String getFormat() { return "RAW"; }
                @Override public byte[] getEncoded() { return secretKey.clone(); }
            });
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
