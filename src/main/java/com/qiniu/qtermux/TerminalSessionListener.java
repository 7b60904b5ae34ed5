/*
 * Callbacks for a session ending and for each piece of printed text.
 */
package com.qiniu.qtermux;

public interface TerminalSessionListener {
    void onSessionFinished();

    void onTextAppend(String text);
}
