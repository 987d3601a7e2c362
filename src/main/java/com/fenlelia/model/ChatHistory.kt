/*
 * Holds one chat message record with its sender, recipient, profile ids and type, and lets Android
 * pass it between components as a Parcel. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, because a Parcel is read back in sequence with no field names.
 */
package com.fenlelia.model

import android.os.Parcel
import android.os.Parcelable

data class ChatHistory(
    var id: Int? = null,
    var uuid: String? = null,
    var timeSent: String? = null,
    var message: String? = null,
    var fromUserId: String? = null,
    var fromUser: String? = null,
    var toUserId: String? = null,
    var toUser: String? = null,
    var fromProfileId: String? = null,
    var toProfileId: String? = null,
    var type: String? = null
) : Parcelable {
    /**
     * Reads fields in exactly the write order. The id arrives as a presence flag followed by the
     * value, so a flag of 0 yields null without consuming a second int.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null id writes only 0, while id = 5 writes 1 then 5, so 0 can still be a real id.
        id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        parcel.writeString(uuid)
        parcel.writeString(timeSent)
        parcel.writeString(message)
        parcel.writeString(fromUserId)
        parcel.writeString(fromUser)
        parcel.writeString(toUserId)
        parcel.writeString(toUser)
        parcel.writeString(fromProfileId)
        parcel.writeString(toProfileId)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatHistory> {
        override fun createFromParcel(parcel: Parcel): ChatHistory {
            return ChatHistory(parcel)
        }

        override fun newArray(size: Int): Array<ChatHistory?> {
            return arrayOfNulls(size)
        }
    }


}
