/*
 * Fetches the bootstrap archive and the Debian archive for the device's primary CPU architecture
 * over HTTP, and skips the download when a file of the same name already exists. Both entry points
 * build a URL from the architecture, take its last path segment as the local file name, and pass
 * the target folder and name to one shared streaming downloader. The bootstrap goes into the app's
 * private files folder and its path is returned. The Debian archive goes into the Termux home
 * folder, and only a success flag is returned.
 */
package com.qiniu.qtermux;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.termux.shared.termux.TermuxConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BootFileDownUtil {

    /**
     * Applied both to connecting and to each read, so a server that sends nothing for ten seconds
     * ends the download instead of hanging it.
     */
    private static final int HTTP_CALL_TIMEOUT_MS = 10 * 1000;

    public static String downLoadBootIfNeed(Context context) {
        String url = getBootstrapUrl(context.getPackageName(), getAbiString());
        // File.getName on the URL string yields its last segment, e.g. bootstrap-aarch64.zip on an
        // aarch64 device.
        String fileName = new File(url).getName();
        String filepath = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        File file = new File(filepath);
        // An existing file is returned without any network call.
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        boolean isDown = downloadFileFromUrl(url, file.getParent(), file.getName());
        if (isDown) return file.getAbsolutePath();
        // An empty string, not null, tells the caller that the download failed.
        return "";
    }


    public static boolean downLoadDebianIfNeed() {
        String url = getDebianUrl(getAbiString());
        String fileName = new File(url).getName();
        String filepath = TermuxConstants.TERMUX_HOME_DIR_PATH + "/" + fileName;
        File file = new File(filepath);
        if (file.exists()) {
            return true;
        }
        return downloadFileFromUrl(url, file.getParent(), file.getName());
    }


    private static boolean downloadFileFromUrl(String webUrl, String filePath, String fileName) {
        // Returns false before touching the network when either part of the target path is empty.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) return false;
        File file = new File(filePath);
        if (!file.exists()) {
            // Missing folders are created along with their parents; if that fails, the download is
            // abandoned.
            if (!file.mkdirs()) return false;
        }
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(webUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(HTTP_CALL_TIMEOUT_MS);
            httpURLConnection.setReadTimeout(HTTP_CALL_TIMEOUT_MS);
            // Only an exact 200 status is accepted. Any other code returns false without creating
            // the file, and the finally block still disconnects.
            if (httpURLConnection.getResponseCode() == 200) {
                inputStream = httpURLConnection.getInputStream();
            } else {
                return false;
            }
            fileOutputStream = new FileOutputStream(new File(filePath, fileName));
            // Copies in 4 KiB chunks until read returns -1 at the end of the stream.
            byte[] bytes = new byte[4 * 1024];
            int count = 0;
            while ((count = inputStream.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, count);
            }
            fileOutputStream.flush();
            // The finally block closes these again, which also covers the early-return and
            // exception paths.
            inputStream.close();
            fileOutputStream.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            // A download cut short leaves no file, so the next call fetches it again.
            new File(filePath, fileName).delete();
            return false;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
    }


    /*
     * Maps the primary device ABI to the termux architecture name.
     * **/
    private static String getAbiString() {
        String[] abis = Build.SUPPORTED_ABIS;
        // Only the first, preferred ABI counts; for example arm64-v8a becomes aarch64 and
        // armeabi-v7a becomes arm.
        String primaryABI = abis[0];
        String termArch;
        if ("armeabi".equals(primaryABI)) {
            termArch = "arm";
        } else if ("armeabi-v7a".equals(primaryABI)) {
            termArch = "arm";
        } else if ("arm64-v8a".equals(primaryABI)) {
            termArch = "aarch64";
        } else if ("x86".equals(primaryABI)) {
            termArch = "i686";
        } else if ("x86_64".equals(primaryABI)) {
            termArch = "x86_64";
        } else {
            // Any ABI not listed above falls back to arm.
            termArch = "arm";
        }
        return termArch;
    }

    private static String getBootstrapUrl(String packageName, String abi) {
        // Both the package name and the architecture are path parts of the bootstrap URL.
        return String.format("https://cdn.example/android/termux/%s/bootstrap-%s.zip", packageName, abi);
    }

    private static String getDebianUrl(String abi) {
        // Only the architecture varies; the rest of the archive name is fixed.
        return String.format("https://cdn.example/android/termux/proot-distribution/debian-%s-pd-v3.12.1.tar.xz", abi);
    }
}
