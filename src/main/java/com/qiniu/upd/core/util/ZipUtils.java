/*
 * Two zip4j helpers. unzip extracts a whole archive into a directory and reports failures as
 * IOException. unzipWithDecrypt picks a single entry, writes it under a chosen name, and turns
 * every failure into a logged false.
 */
package com.qiniu.upd.core.util;

import android.text.TextUtils;
import android.util.Log;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Zip extraction for the agent plug-in (zip4j): a plain unzip of the APK, and the AES-encrypted
 * zip the plug-in may be delivered in.
 */
public class ZipUtils {
    private static final String TAG = "ZipUtils";

    /**
     * Extracts every entry of zip into destDir.
     */
    public static void unzip(File zip, File destDir) throws IOException {
        // An existing destDir is used as it is; an exception is thrown only when a missing
        // directory cannot be created.
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        try (ZipFile zipFile = new ZipFile(zip)) {
            zipFile.extractAll(destDir.getAbsolutePath());
        }
    }

    /**
     * Decrypts the password-protected zip at zipPath and writes its APK entry (the first file
     * entry ending in ".apk", else the first file entry) to destDir/newName.
     *
     * @return false when the zip cannot be read or decrypted (for example an empty password).
     */
    public static boolean unzipWithDecrypt(String password, String zipPath, String destDir, String newName) {
        // An empty password is passed to zip4j as null rather than as an empty array.
        char[] pwd = TextUtils.isEmpty(password) ? null : password.toCharArray();
        try (ZipFile zipFile = new ZipFile(zipPath, pwd)) {
            if (!zipFile.isValidZipFile()) {
                Log.w(TAG, "not a zip file: " + zipPath);
                return false;
            }
            FileHeader entry = null;
            List<FileHeader> headers = zipFile.getFileHeaders();
            // Directories are skipped. The first file is held as a fallback, and the first ".apk"
            // file replaces it and ends the scan. For entries "lib/", "readme.txt" and
            // "agent.apk", the chosen entry is agent.apk; without the last one it would be
            // readme.txt.
            for (FileHeader header : headers) {
                if (header.isDirectory()) {
                    continue;
                }
                if (entry == null) {
                    entry = header;
                }
                if (header.getFileName().endsWith(".apk")) {
                    entry = header;
                    break;
                }
            }
            if (entry == null) {
                Log.w(TAG, "no file in " + zipPath);
                return false;
            }
            zipFile.extractFile(entry, destDir, newName);
            // Success is judged by checking the written file, not by extractFile alone, so an
            // extraction that leaves no regular file at destDir/newName still returns false.
            return new File(destDir, newName).isFile();
        } catch (IOException e) {
            Log.w(TAG, "unzip " + zipPath + " failed: " + e.getMessage());
            return false;
        }
    }
}
