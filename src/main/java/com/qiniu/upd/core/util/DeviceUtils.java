/*
 * Static helpers that read device facts from system services and settings. getUniqueDeviceId ties
 * them together: it prefers ANDROID_ID, otherwise reads the stored virtual id, and hashes
 * whichever it used with a tag naming the source. createRandomVirtualID is the only writer of the
 * id file here and getRandomVirtualID its only reader, and both use the same path on shared
 * storage. getAndroidID needs Utils.getApp() to be ready.
 */
package com.qiniu.upd.core.util;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Device identity and traits. The unique device id is derived from ANDROID_ID, or, where that is
 * missing or zeroed, from a random virtual id kept in a file on shared storage, so that it survives
 * a reinstall (which is why the app asks for all-files access before creating it).
 */
public class DeviceUtils {
    private static final String VIRTUAL_ID_DIR = ".jarvis";
    private static final String VIRTUAL_ID_FILE = "virtual_id";

    @SuppressLint("HardwareIds")
    public static String getAndroidID() {
        String id = Settings.Secure.getString(Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * @return the stored virtual id, or "" when none was created or it cannot be read.
     */
    public static String getRandomVirtualID() {
        File file = virtualIdFile();
        if (!file.isFile()) {
            return "";
        }
        try {
            // Trimming drops a trailing newline or spaces, so a hand-edited file still yields the
            // id that createRandomVirtualID wrote.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException | SecurityException e) {
            return "";
        }
    }

    /**
     * Writes a new random virtual id, replacing any stored one.
     *
     * @return the new id, or "" when it could not be stored.
     */
    public static String createRandomVirtualID() {
        // 32 hex digits. FileOutputStream truncates, so any earlier content of the file is
        // replaced.
        String id = UUID.randomUUID().toString().replace("-", "");
        File file = virtualIdFile();
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return "";
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(id.getBytes(StandardCharsets.UTF_8));
            return id;
        } catch (IOException | SecurityException e) {
            return "";
        }
    }

    /**
     * prefix followed by the SHA-256 hex (64 characters) of the device identity, so the result has
     * at least 64 characters and stays the same for the device.
     */
    public static String getUniqueDeviceId(String prefix) {
        String androidId = getAndroidID();
        String identity;
        // An ANDROID_ID starting with five zeros counts as missing, and the virtual id is used
        // instead. The source tags keep the two kinds of id from hashing alike even when their
        // text matches.
        if (TextUtils.isEmpty(androidId) || androidId.startsWith("00000")) {
            identity = "virtual:" + getRandomVirtualID();
        } else {
            identity = "android:" + androidId;
        }
        // A null prefix acts as empty; e.g. prefix "tv_" gives "tv_" followed by 64 hex digits.
        return (prefix == null ? "" : prefix) + sha256Hex(identity);
    }

    /**
     * @return the ABI folder name of native libraries in an APK (e.g. "arm64-v8a").
     */
    public static String getArch() {
        // The first supported ABI is the device's preferred one. The deprecated CPU_ABI is used
        // only when the list is missing or its first entry is empty.
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0
                && !TextUtils.isEmpty(Build.SUPPORTED_ABIS[0])) {
            return Build.SUPPORTED_ABIS[0];
        }
        return Build.CPU_ABI;
    }

    /**
     * True on a TV device: television UI mode, or the leanback feature.
     */
    public static boolean isTvApp(Context context) {
        // Either signal is enough, so a device whose UI mode is not television but which declares
        // leanback still counts as a TV.
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    private static File virtualIdFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), VIRTUAL_ID_DIR);
        return new File(dir, VIRTUAL_ID_FILE);
    }

    private static String sha256Hex(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each signed byte prints as two lowercase hex digits, e.g. -1 becomes ff, so 32
                // bytes give 64 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this exception is not expected in
            // practice.
            throw new IllegalStateException(e);
        }
    }
}
