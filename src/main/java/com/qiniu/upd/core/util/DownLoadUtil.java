/*
 * A single static call. It makes the folder, opens one connection with fixed timeouts, and streams
 * the body into the temp file while counting bytes. It then checks that count against the declared
 * length and swaps the temp file in. The connection is disconnected in finally whichever way the
 * method ends, and I/O errors are logged and turned into false.
 */
package com.qiniu.upd.core.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking download of one file over HTTP(S). The body goes to a ".tmp" file first and is renamed
 * to fileName only when it arrived whole, so a failed download leaves no half file under that name.
 */
public class DownLoadUtil {
    private static final String TAG = "DownLoadUtil";

    /**
     * @return true when dir/fileName holds the complete body of a 200 answer.
     */
    public static boolean downloadFileFromUrl(String url, String dir, String fileName) {
        File dirFile = new File(dir);
        if (!dirFile.isDirectory() && !dirFile.mkdirs()) {
            return false;
        }
        File target = new File(dirFile, fileName);
        File temp = new File(dirFile, fileName + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Waits up to 10 s to connect and 30 s between reads. Redirects are followed, so the
            // 200 checked below may come from the final location.
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(30_000);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "download " + url + " failed, response code " + code);
                return false;
            }
            long expected = connection.getContentLengthLong();
            long total = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    total += n;
                }
            }
            // The content length is -1 when the server declares none, and then this check is
            // skipped. For example, 1,048,576 bytes declared but 900,000 read deletes the temp
            // file and returns false.
            if (expected >= 0 && total != expected) {
                Log.w(TAG, "download " + url + " incomplete: " + total + " of " + expected);
                temp.delete();
                return false;
            }
            // An older file is removed first, because renameTo may not replace an existing target.
            // If it cannot be removed, the old file stays and the new download is discarded.
            if (target.exists() && !target.delete()) {
                temp.delete();
                return false;
            }
            return temp.renameTo(target);
        } catch (IOException e) {
            Log.w(TAG, "download " + url + " failed: " + e.getMessage());
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
