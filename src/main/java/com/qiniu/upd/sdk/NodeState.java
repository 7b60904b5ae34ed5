/*
 * Collapses the service's node stage strings into four coarse states used by listeners and the
 * cache.
 */
package com.qiniu.upd.sdk;

public enum NodeState {
    // 暂无相关信息
    IDLE,

    // 已经注册成功，可以提交审核
    REGISTERED,

    // 审核中，可以起任务
    RUNNING,

    // 已经拒绝，需要重新注册
    REPELLED;

    public static NodeState parse(String nodeInfoStage) {
        if (nodeInfoStage == null){
            return NodeState.IDLE;
        }
        // For example, "censored" and "offline" both give RUNNING. Null, "unknown" and any
        // unrecognised stage give IDLE.
        switch (nodeInfoStage){
            case "unknown":
                return NodeState.IDLE;
            case "registered":
                return NodeState.REGISTERED;
            case "bound":
            case "submitted":
            case "uncensored":
            case "censored":
            case "inService":
            case "offline":
                return NodeState.RUNNING;
            case "repelled":
                return NodeState.REPELLED;
            default:
                return NodeState.IDLE;
        }
    }
}
