// Stand-in for Termux terminal-emulator's TerminalSession: runs a real shell process on pipes (no pty), echoes what is
// written like a cooked tty (CR sent and shown as a newline), feeds the output to its TerminalEmulator and tells its client.
package com.termux.terminal;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TerminalSession {

    private final TerminalEmulator mEmulator = new TerminalEmulator(80, 24);
    private final Process mProcess;
    private final Writer mInput;
    private volatile TerminalSessionClient mClient;
    private final Object mFinishLock = new Object();
    private boolean mFinishReported;

    /** Starts shellPath with args in cwd; env holds the whole environment as "NAME=value". */
    public TerminalSession(String shellPath, String cwd, String[] args, String[] env) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(shellPath);
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command).directory(new File(cwd)).redirectErrorStream(true);
        Map<String, String> environment = builder.environment();
        environment.clear();
        for (String entry : env) {
            int i = entry.indexOf('=');
            if (i > 0) environment.put(entry.substring(0, i), entry.substring(i + 1));
        }
        mProcess = builder.start();
        mInput = new OutputStreamWriter(mProcess.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(this::readOutput, "TerminalSession-" + shellPath);
        reader.setDaemon(true);
        reader.start();
    }

    private void readOutput() {
        try (Reader reader = new InputStreamReader(mProcess.getInputStream(), StandardCharsets.UTF_8)) {
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) != -1; ) {
                append(new String(buffer, 0, n));
            }
        } catch (IOException ignored) {
            // the process went away
        }
        reportFinished();
    }

    /** Tells the client once, after the shell has exited; a second caller returns when the first has told it. */
    private void reportFinished() {
        try {
            mProcess.waitFor();
        } catch (InterruptedException e) {
            return;
        }
        synchronized (mFinishLock) {
            TerminalSessionClient client = mClient;
            if (client == null || mFinishReported) return;
            mFinishReported = true;
            client.onSessionFinished(this);
        }
    }

    private synchronized void append(String text) {
        mEmulator.append(text);
        if (mClient != null) mClient.onTextChanged(this);
    }

    public TerminalEmulator getEmulator() {
        return mEmulator;
    }

    public synchronized void updateTerminalSessionClient(TerminalSessionClient client) {
        mClient = client;
    }

    public synchronized void updateSize(int columns, int rows) {
        mEmulator.resize(columns, rows);
    }

    /** Writes to the shell's input; the text is echoed first, as a terminal in cooked mode does. */
    public synchronized void write(String data) {
        String text = data.replace('\r', '\n');
        append(text);
        try {
            mInput.write(text);
            mInput.flush();
        } catch (IOException ignored) {
            // the shell has ended; its end is reported by the reader
        }
    }

    /** Kills the shell and reports its end before returning. */
    public void finishIfRunning() {
        if (mProcess.isAlive()) mProcess.destroyForcibly();
        reportFinished();
    }
}
