/*
 * Callback through which a finished CommandResult is handed to its receiver.
 */
package com.termux.shared.shell.command.result;

public interface ResultCallback {
    void onResult(CommandResult result);
}
