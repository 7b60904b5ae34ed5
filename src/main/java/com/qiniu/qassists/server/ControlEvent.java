package com.qiniu.qassists.server;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holding two EventPoints f and t plus duration, id, ends and full.
 */
public class ControlEvent implements Parcelable {

    public static final Creator<ControlEvent> CREATOR = new Creator<ControlEvent>() {
        @Override
        public ControlEvent createFromParcel(Parcel in) {
            return new ControlEvent(in);
        }

        @Override
        public ControlEvent[] newArray(int size) {
            return new ControlEvent[size];
        }
    };

    public EventPoint f = null;
    public EventPoint t = null;
    public long duration = 1L;
    public int id = 0;
    public boolean ends = true;
    public boolean full = true;

    public ControlEvent(){}

    /**
     * Read order must match writeToParcel exactly: f, t, duration, id, ends, full. Changing one
     * side alone corrupts every field after the change.
     */
    protected ControlEvent(Parcel in) {
        // f and t may be null; writeParcelable stores null and readParcelable returns null.
        f = in.readParcelable(EventPoint.class.getClassLoader());
        t = in.readParcelable(EventPoint.class.getClassLoader());
        duration = in.readLong();
        id = in.readInt();
        // Booleans travel as one byte, 1 or 0; any nonzero byte reads as true.
        ends = in.readByte() != 0;
        full = in.readByte() != 0;
    }

    /**
     * This constructor leaves full at its default of true.
     */
    public ControlEvent(EventPoint f, EventPoint t, long duration, int id, boolean ends) {
        this.f = f;
        this.t = t;
        this.duration = duration;
        this.id = id;
        this.ends = ends;
    }

    public ControlEvent(EventPoint f, EventPoint t, long duration, int id, boolean ends, boolean full) {
        this.f = f;
        this.t = t;
        this.duration = duration;
        this.id = id;
        this.ends = ends;
        this.full = full;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(f, flags);
        dest.writeParcelable(t, flags);
        dest.writeLong(duration);
        dest.writeInt(id);
        dest.writeByte((byte) (ends ? 1 : 0));
        dest.writeByte((byte) (full ? 1 : 0));
    }
}
