/*
 * Event carrying whether loading the agent APK succeeded, plus a message about the outcome.
 */
package com.qiniu.upd.core.event;

public class EventAgentAPKLoad extends UPDEventBase {
    public final boolean succeed;
    public final String msg;

    public EventAgentAPKLoad(boolean succeed, String msg) {
        super(EventID.UPD_AGENT_LOAD);
        this.succeed = succeed;
        this.msg = msg;
    }
}
