package com.qiniu.upd.core.event;

/**
 * Package-private, so only the event classes here can pass these ids to their base constructors.
 */
class EventID {

    /**
     * upd agent加载apk
     */
    public static final int UPD_AGENT_LOAD = 900;
    /**
     * upd agent更新apk
     */
    public static final int UPD_AGENT_APK_UPDATE = 901;
    /**
     * upd service 启动
     */
    public static final int UPD_SERVICE_START = 902;
    /**
     * upd service 停止
     */
    public static final int UPD_SERVICE_STOP = 903;
    /**
     * upd start work 保活数据
     */
    public static final int UPD_KEEP_ALIVE_INFO = 904;

    public static final int ERROR_OCCURRED = 1017;


}
