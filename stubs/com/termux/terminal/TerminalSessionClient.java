// Stand-in for Termux terminal-emulator's TerminalSessionClient: what a TerminalSession tells about its text and its end.
package com.termux.terminal;

public interface TerminalSessionClient {

    void onTextChanged(TerminalSession changedSession);

    void onSessionFinished(TerminalSession finishedSession);
}
