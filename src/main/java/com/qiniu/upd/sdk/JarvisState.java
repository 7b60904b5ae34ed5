package com.qiniu.upd.sdk;

/**
 * 服务状态枚举
 */
public enum JarvisState {
    /**
     * IDLE means not bound, or that the service process is not running.
     */
    IDLE,
    RUNNING, // 已经绑定服务服务，并且可以接单
    OFFLINE,// 已经绑定服务服务，暂时不接单
    ;
}
