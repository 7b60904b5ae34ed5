/*
 * Installs and runs a Termux shell environment. open installs on a background thread and reports
 * through the callback on that same thread. install sets prefix and home, which every later method
 * needs, so sessions and execute work only after a successful open. execute runs a one-shot sh -c
 * on its own thread, while createTerminalSession starts an interactive shell wrapped in a
 * QClientTerminalSession; both build their environment through environment. Live sessions sit in a
 * copy-on-write list shared across threads, which close walks to exit them.
 */
package com.qiniu.qtermux;

import android.content.Context;
import android.text.TextUtils;

import com.termux.shared.errors.Errno;
import com.termux.shared.shell.command.result.CommandResult;
import com.termux.shared.shell.command.result.ResultCallback;
import com.termux.shared.termux.shell.command.runner.terminal.TermuxSession;
import com.termux.terminal.TerminalEmulator;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The shell environment behind QTermux: a Termux prefix under rootPath/usr (installed from the bootstrap archive when
 * it has no bin/sh yet), a home folder rootPath/home, one-shot commands and the open terminal sessions.
 */
class TermuxInner {

    /** Prompt of terminal sessions: "exit code|:folder $ ", which QClientTerminalSession reads back. */
    private static final String SESSION_PROMPT = "$?|:$PWD $ ";
    /**
     * createTerminalSession gives the first prompt this long, polling every 10 ms, before it ends
     * the shell and returns null.
     */
    private static final long SESSION_START_TIMEOUT_MS = 10_000;

    volatile boolean isOpen;
    volatile boolean isOpening;
    /**
     * Copy-on-write so lookups and close can iterate while other threads add or remove sessions,
     * without ConcurrentModificationException.
     */
    final List<QClientTerminalSession> clientTerminalSessions = new CopyOnWriteArrayList<>();

    private Context context;
    private File prefix;
    private File home;

    void checkInit(Context context) {
        // Keeps the application context, so a passed Activity is not held.
        this.context = context.getApplicationContext();
    }

    void open(String rootPath, Callback callback) {
        // Set before the thread starts, so a caller checking isOpening right after open sees it
        // true.
        isOpening = true;
        new Thread(() -> {
            String error;
            try {
                error = install(rootPath);
            } catch (Exception e) {
                error = e.toString();
            }
            // isOpen is set before isOpening clears and before the callback, which runs on the
            // open thread rather than the caller's.
            isOpen = error == null;
            isOpening = false;
            if (error == null) callback.onSuccess();
            else callback.onError(error);
        }, "QTermux-open").start();
    }

    /** Returns null when the environment is ready, or what went wrong. */
    private String install(String rootPath) throws IOException {
        if (TextUtils.isEmpty(rootPath)) return "rootPath is empty";
        File usr = new File(rootPath, "usr");
        // bin/sh marks a finished install: the bootstrap is unpacked into usr-staging and renamed
        // into place only when complete, so an interrupted install leaves no bin/sh and the next
        // open tries again.
        if (!new File(usr, "bin/sh").exists()) {
            if (context == null) return "QTermux.init(context) was not called";
            String bootstrap = BootFileDownUtil.downLoadBootIfNeed(context);
            if (TextUtils.isEmpty(bootstrap)) return "bootstrap download failed";
            File staging = new File(rootPath, "usr-staging");
            unzipBootstrap(new File(bootstrap), staging);
            if (!staging.renameTo(usr)) return "cannot move the bootstrap to " + usr;
        }
        File home = new File(rootPath, "home");
        File tmp = new File(usr, "tmp");
        // && binds before ||, so this fails if home is missing and cannot be made, or if tmp is
        // missing and cannot be made.
        if (!home.isDirectory() && !home.mkdirs() || !tmp.isDirectory() && !tmp.mkdirs()) {
            return "cannot create " + home + " and " + tmp;
        }
        this.prefix = usr;
        this.home = home;
        return null;
    }

    /** Unpacks a Termux bootstrap zip: its files, then the links listed in SYMLINKS.txt as "target←link". */
    private static void unzipBootstrap(File zip, File dir) throws IOException {
        List<String[]> symlinks = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            // Entries are read in archive order; SYMLINKS.txt is read from the same stream, so its
            // lines are collected and the links made only after all files are written.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                String name = entry.getName();
                if (name.equals("SYMLINKS.txt")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    for (String line; (line = reader.readLine()) != null; ) {
                        // Example: a line "../lib/x←bin/y" makes dir/bin/y point to ../lib/x; "a←"
                        // splits into one part and "a←b←c" into three, and both are skipped.
                        String[] parts = line.split("←");
                        if (parts.length == 2) symlinks.add(parts);
                    }
                    continue;
                }
                File target = new File(dir, name);
                if (entry.isDirectory()) {
                    // Directory entries only create the folder; file entries below create their
                    // parents anyway, since an archive need not list its directories.
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(target)) {
                    for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                }
                if (name.startsWith("bin/") || name.startsWith("libexec/")) target.setExecutable(true);
            }
        }
        for (String[] link : symlinks) {
            Path path = new File(dir, link[1]).toPath();
            Files.createDirectories(path.getParent());
            // An existing file at the link path is deleted first because createSymbolicLink fails
            // if the path already exists.
            Files.deleteIfExists(path);
            Files.createSymbolicLink(path, Paths.get(link[0]));
        }
    }

    void close() {
        for (QClientTerminalSession session : clientTerminalSessions) {
            // Iterates a snapshot, so sessions removed meanwhile do not disturb the loop; the list
            // itself is not cleared here.
            session.exit();
        }
        isOpen = false;
    }

    QClientTerminalSession findClientTerminalSessionByName(String name) {
        for (QClientTerminalSession session : clientTerminalSessions) {
            if (TextUtils.equals(name, session.getSessionName())) return session;
        }
        return null;
    }

    /**
     * Starts an interactive shell in the home folder and waits for its first prompt before the session listens to it,
     * so that no start-up text is taken for the output of a first command; null when it does not start.
     */
    QClientTerminalSession createTerminalSession(String name) {
        // PS1 is set after environment, so the session prompt always overrides any inherited
        // value.
        Map<String, String> env = environment(null);
        env.put("PS1", SESSION_PROMPT);
        List<String> envList = new ArrayList<>();
        for (Map.Entry<String, String> entry : env.entrySet()) envList.add(entry.getKey() + "=" + entry.getValue());
        TermuxSession termuxSession = TermuxSession.execute(shell(), new String[]{"-i"}, home.getAbsolutePath(),
                envList.toArray(new String[0]));
        if (termuxSession == null) return null;
        TerminalEmulator emulator = termuxSession.getTerminalSession().getEmulator();
        long deadline = System.currentTimeMillis() + SESSION_START_TIMEOUT_MS;
        // Reads the whole screen; the prompt with its trailing space trimmed ends in " $", as in
        // "0|:/x/home $". This blocks the calling thread for up to SESSION_START_TIMEOUT_MS.
        while (!emulator.getScreen().getSelectedText(0, 0, emulator.mColumns, emulator.mRows).trim().endsWith(" $")) {
            if (System.currentTimeMillis() > deadline) {
                // The shell is ended on timeout or interrupt so no unlisted session is left
                // running.
                termuxSession.getTerminalSession().finishIfRunning();
                return null;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                termuxSession.getTerminalSession().finishIfRunning();
                return null;
            }
        }
        QClientTerminalSession session = new QClientTerminalSession(name);
        // Added to the list only after the prompt appears, so findClientTerminalSessionByName
        // never returns a half-started session.
        clientTerminalSessions.add(session);
        session.setCurrentSession(termuxSession);
        return session;
    }

    void removeClientTerminalSession(QClientTerminalSession session) {
        clientTerminalSessions.remove(session);
    }

    /** Runs cmd with the prefix's sh -c in workDir (home when empty) and reports code, stdout and stderr. */
    void execute(String cmd, String[] envs, String workDir, ResultCallback callback) {
        // The callback runs on the new thread, not the caller's.
        new Thread(() -> callback.onResult(run(cmd, envs, workDir)), "QTermux-execute").start();
    }

    private CommandResult run(String cmd, String[] envs, String workDir) {
        ProcessBuilder builder = new ProcessBuilder(shell(), "-c", cmd)
                .directory(TextUtils.isEmpty(workDir) ? home : new File(workDir));
        // ProcessBuilder's environment starts as this process's, and putAll overrides it with the
        // prefix values and envs.
        builder.environment().putAll(environment(envs));
        try {
            Process process = builder.start();
            // Closing stdin gives the command end-of-file at once instead of letting it wait for
            // input.
            process.getOutputStream().close();
            FutureTask<String> stderr = new FutureTask<>(() -> readAll(process.getErrorStream()));
            // stderr is drained on its own thread while this one drains stdout, so neither pipe
            // fills up and stalls the process.
            new Thread(stderr, "QTermux-stderr").start();
            CommandResult result = new CommandResult();
            result.resultDataStdout = readAll(process.getInputStream());
            result.resultDataStderr = stderr.get();
            // The lengths are character counts of the decoded text, stored as strings.
            result.stdoutOriginalLength = String.valueOf(result.resultDataStdout.length());
            result.stderrOriginalLength = String.valueOf(result.resultDataStderr.length());
            // waitFor comes after both streams reach end-of-file, so reading the exit code is the
            // final step.
            result.code = process.waitFor();
            return result;
        } catch (Exception e) {
            // Any failure to start or read becomes a CommandResult built from ERRNO_FAILED's code
            // and the exception text.
            return new CommandResult(Errno.ERRNO_FAILED.getCode(), e.toString());
        }
    }

    private String shell() {
        return new File(prefix, "bin/sh").getAbsolutePath();
    }

    /** This process's environment with the prefix's HOME, PREFIX, TMPDIR and PATH, then envs ("NAME=value"). */
    private Map<String, String> environment(String[] envs) {
        Map<String, String> env = new HashMap<>(System.getenv());
        String bin = new File(prefix, "bin").getAbsolutePath();
        String path = System.getenv("PATH");
        env.put("HOME", home.getAbsolutePath());
        env.put("PREFIX", prefix.getAbsolutePath());
        env.put("TMPDIR", new File(prefix, "tmp").getAbsolutePath());
        // The prefix bin goes first so its programs win over same-named ones: a PATH of
        // /system/bin becomes <prefix>/bin:/system/bin, and with no PATH only the prefix bin is
        // used.
        env.put("PATH", TextUtils.isEmpty(path) ? bin : bin + ":" + path);
        if (envs != null) {
            for (String entry : envs) {
                int i = entry.indexOf('=');
                // Later entries override earlier ones and the defaults; "A=b=c" sets A to "b=c",
                // while "=x" and "x" (no name, or no '=') are skipped.
                if (i > 0) env.put(entry.substring(0, i), entry.substring(i + 1));
            }
        }
        return env;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        // The bytes are decoded as UTF-8 only once the stream ends, so a character split across
        // two reads comes out whole.
        return out.toString("UTF-8");
    }
}
