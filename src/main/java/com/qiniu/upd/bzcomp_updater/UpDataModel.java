/*
 * Carries an update's version, message and force flag, and lets Android pass it between components
 * as a Parcel. The Parcel constructor must read the fields in the order writeToParcel writes them.
 */
package com.qiniu.upd.bzcomp_updater;

import android.os.Parcel;
import android.os.Parcelable;

public class UpDataModel implements Parcelable {
    public static final Creator<UpDataModel> CREATOR = new Creator<UpDataModel>() {
        @Override
        public UpDataModel createFromParcel(Parcel in) {
            return new UpDataModel(in);
        }

        @Override
        public UpDataModel[] newArray(int size) {
            return new UpDataModel[size];
        }
    };
    public String version;
    public String msg;
    /**
     * Package-private with no accessor, and false unless set through the three-argument
     * constructor or a Parcel.
     */
    boolean force = false;


    public UpDataModel() {


    }

    protected UpDataModel(Parcel in) {
        this.version = in.readString();
        this.msg = in.readString();
        // The flag travels as one byte: 1 for true, 0 for false, and any non-zero byte reads back
        // as true.
        this.force = in.readByte() != 0;
    }

    public UpDataModel(String version, String msg, boolean force) {
        this.version = version;
        this.msg = msg;
        this.force = force;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.version);
        dest.writeString(this.msg);
        // Written last to match the read order in the Parcel constructor.
        dest.writeByte((byte) (force ? 1 : 0));
    }
}
