/*
 * Checked exception that carries only a message, for the qtermux package.
 */
package com.qiniu.qtermux;

public class TermuxException extends Exception {

    public TermuxException(String message) {
        super(message);
    }
}
