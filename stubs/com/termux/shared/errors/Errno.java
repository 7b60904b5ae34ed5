// Stand-in for termux-shared's Errno: the one error code the project reads.
package com.termux.shared.errors;

public class Errno {

    public static final Errno ERRNO_FAILED = new Errno(1);

    private final int code;

    private Errno(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
