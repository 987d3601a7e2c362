/*
 * Carries a chat partner's profile summary (name, photo, contact details, age, marital status, and
 * online and rejected flags) and makes it Parcelable. Nullable Int and Boolean fields are written
 * as a presence flag followed by the value. The Parcel constructor reads them back in the
 * identical field order.
 */
package com.fenlelia.model

import android.os.Parcel
import android.os.Parcelable

data class ChatProfileDTO(
    var message: String? = null,
    var displayName: String? = null,
    var photo: String? = null,
    var online: Boolean? = false,
    var profileId: String? = null,
    var email: String? = null,
    var mobile: String? = null,
    var age: Int? = null,
    var maritalStatus: String? = null,
    var rejected: Boolean? = false
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        parcel.writeString(displayName)
        parcel.writeString(photo)
        // Booleans are stored as ints after the presence flag, 1 for true and 0 for false.
        online?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)

        parcel.writeString(profileId)
        parcel.writeString(email)
        parcel.writeString(mobile)

        age?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        parcel.writeString(maritalStatus)

        // This is written last, so it must also stay the last value read in the constructor.
        rejected?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)


    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatProfileDTO> {
        override fun createFromParcel(parcel: Parcel): ChatProfileDTO {
            return ChatProfileDTO(parcel)
        }

        override fun newArray(size: Int): Array<ChatProfileDTO?> {
            return arrayOfNulls(size)
        }
    }
}
