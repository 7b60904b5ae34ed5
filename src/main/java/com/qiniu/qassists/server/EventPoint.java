package com.qiniu.qassists.server;

import android.os.Parcel;
import android.os.Parcelable;

public class EventPoint implements Parcelable {

    public static final Creator<EventPoint> CREATOR = new Creator<EventPoint>() {
        @Override
        public EventPoint createFromParcel(Parcel in) {
            return new EventPoint(in);
        }

        @Override
        public EventPoint[] newArray(int size) {
            return new EventPoint[size];
        }
    };

    public float x = 0f;
    public float y = 0f;
    public boolean isRatio = true;

    public EventPoint(){}

    /**
     * isRatio keeps its default of true with this constructor.
     */
    public EventPoint(float x, float y){
        this.x = x;
        this.y = y;
    }

    /**
     * Read order x, y, isRatio must match writeToParcel.
     */
    protected EventPoint(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
        // isRatio is stored as one byte, 1 or 0.
        isRatio = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeByte((byte) (isRatio ? 1 : 0));
    }
}
