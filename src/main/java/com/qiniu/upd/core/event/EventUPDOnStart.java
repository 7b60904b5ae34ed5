/*
 * Service-start event recording whether the app itself triggered the start.
 */
package com.qiniu.upd.core.event;

public class EventUPDOnStart extends UPDEventBase {

    public boolean isByApp = true;

    public EventUPDOnStart(boolean byApp) {
        super(EventID.UPD_SERVICE_START);
        isByApp = byApp;
    }
}
