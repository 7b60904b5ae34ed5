// Stand-in for termux-shared's TermuxConstants: the Termux app's home folder.
package com.termux.shared.termux;

public final class TermuxConstants {

    public static final String TERMUX_HOME_DIR_PATH = "/data/data/com.termux/files/home";

    private TermuxConstants() {
    }
}
