// Stand-in for termux-shared's TermuxSession: starts an executable in a TerminalSession and holds it.
package com.termux.shared.termux.shell.command.runner.terminal;

import com.termux.terminal.TerminalSession;

import java.io.IOException;

public class TermuxSession {

    private final TerminalSession mTerminalSession;

    private TermuxSession(TerminalSession terminalSession) {
        mTerminalSession = terminalSession;
    }

    /** Returns the running session, or null when the executable could not be started. */
    public static TermuxSession execute(String executable, String[] arguments, String workingDirectory, String[] environment) {
        try {
            return new TermuxSession(new TerminalSession(executable, workingDirectory, arguments, environment));
        } catch (IOException e) {
            return null;
        }
    }

    public TerminalSession getTerminalSession() {
        return mTerminalSession;
    }
}
