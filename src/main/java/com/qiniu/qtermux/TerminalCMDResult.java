/*
 * A mutable holder that TerminalCMDSendListener receives; outPut starts empty rather than null.
 */
package com.qiniu.qtermux;

/**
 * What a command written to a terminal session gave: its exit code (read from the prompt) and the lines it printed.
 */
public class TerminalCMDResult {
    public String cmd;
    public int code;
    public String outPut = "";
}
