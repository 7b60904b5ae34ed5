/*
 * Immutable pair of the window's ends, kept as the strings given; nothing here checks the HH:mm
 * form or that start comes before end.
 */
package com.qiniu.upd.core.model;

/**
 * Daily window in which the agent may be updated, as read from the jarvis config JSON
 * ("updTimeRange": {"start": "02:00", "end": "05:00"}). Both ends are "HH:mm".
 */
public class TimeRange {

    private final String start;
    private final String end;

    public TimeRange(String start, String end) {
        this.start = start;
        this.end = end;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
