/*
 * Serializable holder for a version code, a URL and an MD5 string, all defaulting to zero or
 * empty.
 */
package com.qiniu.upd.module_worker.appclone;

import java.io.Serializable;

public class AppCloneConfig implements Serializable {
    public int versionCode = 0;
    public String url = "";
    public String md5 = "";

}
