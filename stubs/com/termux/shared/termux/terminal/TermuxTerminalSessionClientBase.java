// Stand-in for termux-shared's TermuxTerminalSessionClientBase: a TerminalSessionClient that does nothing, for overriding.
package com.termux.shared.termux.terminal;

import com.termux.terminal.TerminalSession;
import com.termux.terminal.TerminalSessionClient;

public class TermuxTerminalSessionClientBase implements TerminalSessionClient {

    @Override
    public void onTextChanged(TerminalSession changedSession) {
    }

    @Override
    public void onSessionFinished(TerminalSession finishedSession) {
    }
}
