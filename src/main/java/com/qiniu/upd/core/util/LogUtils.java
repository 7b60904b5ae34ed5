/*
 * Formats log lines and sends them to logcat, to a daily file, or to both, as set in the single
 * static Config. log builds the body, optionally adding the thread name and a border, then checks
 * the two switches. writeToFile appends under the class lock, and on the first write of each new
 * day it calls deleteOldFiles to prune that prefix's files by the date in their names. The Config
 * is read on every call, so changes apply to the next line logged.
 */
package com.qiniu.upd.core.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log sink of the SDK: each line goes to logcat while the console switch is on, and is appended to
 * "&lt;dir&gt;/&lt;filePrefix&gt;_yyyy-MM-dd.txt" while the file switch is on. When a new day's
 * file is started, files of this prefix older than saveDays days are deleted.
 */
public class LogUtils {
    private static final Config CONFIG = new Config();
    private static final String DAY_PATTERN = "yyyy-MM-dd";
    private static final String FILE_SUFFIX = ".txt";
    /**
     * Indexed by priority minus Log.VERBOSE, so the order must follow the android.util.Log
     * constants from VERBOSE to ASSERT.
     */
    private static final char[] LEVELS = {'V', 'D', 'I', 'W', 'E', 'A'};

    /**
     * Starts empty so the first write after the process starts also runs the cleanup.
     */
    private static String currentDay = "";

    public static Config getConfig() {
        return CONFIG;
    }

    /**
     * @param type a android.util.Log priority (Log.VERBOSE .. Log.ASSERT)
     */
    public static void log(int type, String tag, Object... contents) {
        String body = body(contents);
        if (CONFIG.logHeadSwitch) {
            body = "[" + Thread.currentThread().getName() + "] " + body;
        }
        if (CONFIG.borderSwitch) {
            String line = "────────────────────────────────────────";
            body = line + "\n" + body + "\n" + line;
        }
        if (CONFIG.consoleSwitch) {
            Log.println(type, tag, body);
        }
        if (CONFIG.log2FileSwitch) {
            writeToFile(type, tag, body);
        }
    }

    /**
     * A null array gives "null". A single element goes through String.valueOf, so a null element
     * prints as "null". Several elements are joined with single spaces: "a", 1, null becomes "a 1
     * null".
     */
    private static String body(Object... contents) {
        if (contents == null) {
            return "null";
        }
        if (contents.length == 1) {
            return String.valueOf(contents[0]);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < contents.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(contents[i]);
        }
        return sb.toString();
    }

    /**
     * Synchronized so appends from different threads do not interleave and currentDay is read and
     * set by one writer at a time.
     */
    private static synchronized void writeToFile(int type, String tag, String body) {
        Date now = new Date();
        String day = new SimpleDateFormat(DAY_PATTERN, Locale.US).format(now);
        File dir = new File(CONFIG.getDir());
        // If the directory is missing and cannot be made, the line is dropped without any report.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        if (!day.equals(currentDay)) {
            currentDay = day;
            deleteOldFiles(dir, now);
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
        // Log.WARN is 5 and Log.VERBOSE is 2, so index 3 gives 'W'. A priority outside
        // VERBOSE..ASSERT is written as '?'.
        char level = type >= Log.VERBOSE && type <= Log.ASSERT ? LEVELS[type - Log.VERBOSE] : '?';
        File file = new File(dir, CONFIG.filePrefix + "_" + day + FILE_SUFFIX);
        // The file is opened in append mode and closed after every line, so each line reaches the
        // file before this method returns.
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            w.write(time + " " + level + "/" + tag + ": " + body + "\n");
        } catch (IOException e) {
            Log.e("LogUtils", "write log failed: " + e.getMessage());
        }
    }

    private static void deleteOldFiles(File dir, Date now) {
        if (CONFIG.saveDays <= 0) {
            return;
        }
        SimpleDateFormat dayFormat = new SimpleDateFormat(DAY_PATTERN, Locale.US);
        long oldest;
        try {
            // Today counts as the first of saveDays days.
            oldest = dayFormat.parse(dayFormat.format(now)).getTime() - (CONFIG.saveDays - 1) * 86_400_000L;
        } catch (ParseException e) {
            return;
        }
        String start = CONFIG.filePrefix + "_";
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName();
            if (!name.startsWith(start) || !name.endsWith(FILE_SUFFIX)) {
                continue;
            }
            // The text between the prefix's underscore and ".txt" must parse as yyyy-MM-dd. Files
            // that do not parse are skipped.
            String datePart = name.substring(start.length(), name.length() - FILE_SUFFIX.length());
            try {
                Date date = dayFormat.parse(datePart);
                // Deletion is best effort; a false result from delete is ignored.
                if (date != null && date.getTime() < oldest) {
                    f.delete();
                }
            } catch (ParseException ignored) {
                // not one of ours
            }
        }
    }

    /**
     * Defaults: console output on, file output off, prefix "util", saveDays -1 (keep every file),
     * border and thread head on. Every setter returns this so calls can be chained.
     */
    public static class Config {
        private String dir;
        private boolean consoleSwitch = true;
        private String filePrefix = "util";
        private boolean log2FileSwitch = false;
        private int saveDays = -1;
        private boolean borderSwitch = true;
        private boolean logHeadSwitch = true;

        /**
         * The set directory, or "&lt;files dir&gt;/log" of the application when none was set.
         */
        public String getDir() {
            if (dir == null) {
                // This path depends on Utils.getApp, so file logging with no dir set needs
                // Utils.init to have run first.
                return new File(Utils.getApp().getFilesDir(), "log").getAbsolutePath();
            }
            return dir;
        }

        public Config setDir(String dir) {
            this.dir = dir;
            return this;
        }

        public Config setConsoleSwitch(boolean consoleSwitch) {
            this.consoleSwitch = consoleSwitch;
            return this;
        }

        public Config setFilePrefix(String filePrefix) {
            this.filePrefix = filePrefix;
            return this;
        }

        public Config setLog2FileSwitch(boolean log2FileSwitch) {
            this.log2FileSwitch = log2FileSwitch;
            return this;
        }

        /**
         * Days of files kept, today included; 0 or less keeps all.
         */
        public Config setSaveDays(int saveDays) {
            this.saveDays = saveDays;
            return this;
        }

        public Config setBorderSwitch(boolean borderSwitch) {
            this.borderSwitch = borderSwitch;
            return this;
        }

        public Config setLogHeadSwitch(boolean logHeadSwitch) {
            this.logHeadSwitch = logHeadSwitch;
            return this;
        }
    }
}
