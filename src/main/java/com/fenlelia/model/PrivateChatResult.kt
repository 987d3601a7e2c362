/*
 * Holds three nullable strings (fromUserName, toUserName, uuid) and writes them into an Android
 * Parcel, while CREATOR rebuilds an instance by reading the same strings back in order.
 */
package com.fenlelia.model

import android.os.Parcel
import android.os.Parcelable

data class PrivateChatResult(var fromUserName : String? = null,var toUserName : String? = null, var uuid : String? = null) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fromUserName)
        dest.writeString(toUserName)
        dest.writeString(uuid)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PrivateChatResult> = object : Parcelable.Creator<PrivateChatResult> {
            // The strings are read in the order writeToParcel wrote them. Swapping either side
            // would put values into the wrong fields without any error.
            override fun createFromParcel(source: Parcel): PrivateChatResult = PrivateChatResult(
                source.readString(), source.readString(), source.readString())
            override fun newArray(size: Int): Array<PrivateChatResult?> = arrayOfNulls(size)
        }
    }
}
