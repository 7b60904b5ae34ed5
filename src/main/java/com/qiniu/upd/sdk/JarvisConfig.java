/*
 * Mutable settings read by Jarvis.init and Jarvis.start. Empty strings mean unset, except
 * nodeIDPrefix, which init requires. Most fields are passed to UPDService as intent extras.
 */
package com.qiniu.upd.sdk;

public class JarvisConfig {
    public String logDir = "";
    public boolean debug = false;
    public NotificationProvider notificationProvider = null; // 通知栏配置
    public int envType = 0;
    public String nodeIDPrefix = "";
    public String nodeIDSuffix = "";

    public String appID = "";
    public String appSalt = "";
    public String appChannel = "";

    // uid 自动绑定
    public String uidForAutoBind = "";
    public String antPath = "";
}
