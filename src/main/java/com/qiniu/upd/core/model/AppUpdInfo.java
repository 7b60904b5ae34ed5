/*
 * Holds the update details for one app: the package URL and type, the command, arguments and
 * directory used to run it, a health URL and an MD5 value, all given to the constructor and read
 * back through getters.
 */
package com.qiniu.upd.core.model;

import java.util.List;

public class AppUpdInfo {
    public static String KEY_MIN_FORCE_VERSION = "minForceVersion";

    /**
     * Only url and md5 are public and non-final, so other code can reassign them after
     * construction; the other five fields stay fixed.
     */
    public String url;
    private final String type;
    private final String cmd;
    private final List<String> args;
    private final String dir;
    private final String healthUrl;
    public String md5;

    public AppUpdInfo(String url, String type, String cmd, List<String> args, String dir, String healthUrl, String md5) {
        this.url = url;
        this.type = type;
        this.cmd = cmd;
        // The list is kept by reference, so later changes the caller makes to it show through
        // getArgs.
        this.args = args;
        this.dir = dir;
        this.healthUrl = healthUrl;
        this.md5 = md5;
    }

    public List<String> getArgs() {
        return args;
    }

    public String getCmd() {
        return cmd;
    }

    public String getDir() {
        return dir;
    }

    public String getHealthUrl() {
        return healthUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
