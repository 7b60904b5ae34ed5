/*
 * Callback that receives the TerminalCMDResult of one command.
 */
package com.qiniu.qtermux;

public interface TerminalCMDSendListener {
    void onResult(TerminalCMDResult result);
}
