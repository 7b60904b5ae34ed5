/*
 * Error event holding a numeric code and a description. It is serialized whole to JSON for its
 * simple string. It extends the logger's base directly, not the module's own event base.
 */
package com.qiniu.upd.core.event;

import com.qiniu.logger.EventBase;
import com.qiniu.upd.core.util.GsonUtils;

public class EventErrorOccurred extends EventBase {
    public static final int UNKNOWN = 0;
    public static final int CODE_HTTP_REQ_ERROR = 1;

    public static final int DEVICE_NOT_SUPPORT = 2;

    /**
     * Stays UNKNOWN when the description-only constructor is used.
     */
    public int code = UNKNOWN;


    public final String desc;

    public EventErrorOccurred(int code, String desc) {
        super(EventID.ERROR_OCCURRED);
        this.code = code;
        this.desc = desc;
    }

    public EventErrorOccurred(String desc) {
        super(EventID.ERROR_OCCURRED);
        this.desc = desc;
    }

    @Override
    public String toSimpleString() {
        return GsonUtils.toJson(this);
    }
}
