/*
 * Service-stop event carrying a free-text reason for the stop.
 */
package com.qiniu.upd.core.event;

public class EventUPDOnStop extends UPDEventBase {

    public String reason;

    public EventUPDOnStop(String reason) {
        super(EventID.UPD_SERVICE_STOP);
        this.reason = reason;
    }
}
