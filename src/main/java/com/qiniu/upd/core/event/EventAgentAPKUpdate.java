/*
 * Event with no fields that signals an agent APK update by its event ID alone.
 */
package com.qiniu.upd.core.event;

public class EventAgentAPKUpdate extends UPDEventBase {

    public EventAgentAPKUpdate() {
        super(EventID.UPD_AGENT_APK_UPDATE);
    }
}
