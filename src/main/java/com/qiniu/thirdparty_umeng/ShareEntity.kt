/*
 * A parcelable pair of strings for sharing, both defaulting to empty.
 */
package com.qiniu.thirdparty_umeng

import android.os.Parcel
import android.os.Parcelable

/**
 * What ShareDialog shares: a link when shareURL is set, otherwise shareText.
 */
data class ShareEntity(val shareURL: String = "", val shareText: String = "") : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order must match createFromParcel's read order: URL first, then text.
        dest.writeString(shareURL)
        dest.writeString(shareText)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ShareEntity> {
        override fun createFromParcel(source: Parcel): ShareEntity =
            ShareEntity(source.readString() ?: "", source.readString() ?: "")

        override fun newArray(size: Int): Array<ShareEntity?> = arrayOfNulls(size)
    }
}
