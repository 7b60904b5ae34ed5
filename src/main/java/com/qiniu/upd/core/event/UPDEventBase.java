/*
 * Base for this module's events. It passes the event ID up and, by default, renders the event as
 * JSON of its concrete class, so subclass fields are included.
 */
package com.qiniu.upd.core.event;

import com.qiniu.logger.EventBase;
import com.qiniu.upd.core.util.GsonUtils;

public abstract class UPDEventBase extends EventBase {

    public UPDEventBase(int eventId) {
        super(eventId);
    }

    public UPDEventBase(int eventId, String simpleString) {
        super(eventId, simpleString);
    }

    //子类可以重写
    @Override
    public String toSimpleString() {
        return GsonUtils.toJson(this, this.getClass());
    }


}
