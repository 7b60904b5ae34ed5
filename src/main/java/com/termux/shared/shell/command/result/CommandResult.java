/*
 * Holds a shell command's outcome in public mutable fields: captured stdout and stderr text, their
 * recorded original lengths, an exit code and an error message. toString renders all six fields as
 * one multi-line string.
 */
package com.termux.shared.shell.command.result;

public class CommandResult {

    public static final int EXIT_CODE_OK = 0;
    public static final int EXIT_CODE_NONE = -1;

    public String resultDataStdout = "";
    public String stdoutOriginalLength;
    public String resultDataStderr = "";
    public String stderrOriginalLength;
    /**
     * Starts at EXIT_CODE_NONE, so a result whose code is never assigned reads as -1 rather than
     * as success.
     */
    public int code = EXIT_CODE_NONE;
    public String resultDataErrorMsg;

    public CommandResult() {
    }

    /**
     * Stdout and stderr keep their empty-string defaults here.
     */
    public CommandResult(int code, String resultDataErrorMsg) {
        this.code = code;
        this.resultDataErrorMsg = resultDataErrorMsg;
    }

    @Override
    public String toString() {
        return "resultDataStdout = " + resultDataStdout + " " +
                "\nstdoutOriginalLength = " + stdoutOriginalLength + " \n" +
                "resultDataStderr = " + resultDataStderr + " " +
                "\nstderrOriginalLength = " + stderrOriginalLength + " " +
                "\ncode = " + code + " " +
                "\nresultDataErrorMsg = " + resultDataErrorMsg + " " +
                "\n";
    }
}
