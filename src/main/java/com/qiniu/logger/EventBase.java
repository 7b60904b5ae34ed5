package com.qiniu.logger;

public abstract class EventBase {
    public final int event_id;

    public EventBase(int event_id) {
        this.event_id = event_id;
    }

    /**
     * The string argument is ignored.
     */
    public EventBase(int event_id, String s) {
        this(event_id);
    }

    public abstract String toSimpleString();
}
