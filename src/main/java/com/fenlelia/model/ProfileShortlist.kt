/*
 * Moves one shortlist record between Android components through a Parcel. Strings go through
 * writeString, which encodes null itself. The nullable Long ids and the Boolean are each preceded
 * by a presence int of 1 or 0. The Parcel constructor, used by CREATOR, reads the values back in
 * the same order that writeToParcel writes them.
 */
package com.fenlelia.model

import android.os.Parcel
import android.os.Parcelable

data class ProfileShortlist(
    var createdBy: String? = null,
    var createdDate: String? = null,
    var lastModifiedBy: String? = null,
    var lastModifiedDate: String? = null,
    var otherProfileId: String? = null,
    var otherUserId: Long? = null,
    var otherUserLogin: String? = null,
    var ownerProfileId: String? = null,
    var ownerUserId: Long? = null,
    var ownerUserLogin: String? = null,
    var shortList: Boolean? = null,
    var shortlistedOn: String? = null,
    var status: String? = null
) : Parcelable {
    /**
     * Each nullable number is read as a flag first. A flag of 0 means no value was written, so the
     * next read belongs to the following field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readLong() else null,
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readLong() else null,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            parcel.readString(),
            parcel.readString()) {}

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createdBy)
        parcel.writeString(createdDate)
        parcel.writeString(lastModifiedBy)
        parcel.writeString(lastModifiedDate)
        parcel.writeString(otherProfileId)

        // An otherUserId of 42 writes 1 and then 42L, while null writes only 0. The constructor's
        // sixth argument reads it back the same way.
        otherUserId?.run {
            parcel.writeInt(1)
            parcel.writeLong(otherUserId!!)
        } ?: parcel.writeInt(0)

        parcel.writeString(otherUserLogin)
        parcel.writeString(ownerProfileId)

        ownerUserId?.run {
            parcel.writeInt(1)
            parcel.writeLong(ownerUserId!!)
        } ?: parcel.writeInt(0)

        parcel.writeString(ownerUserLogin)

        // A shortList of true writes 1,1 and false writes 1,0, so false stays distinct from null.
        shortList?.run {
            parcel.writeInt(1)
            parcel.writeInt(if (shortList == true) 1 else 0)
        } ?: parcel.writeInt(0)

        parcel.writeString(shortlistedOn)
        parcel.writeString(status)
    }

    companion object CREATOR : Parcelable.Creator<ProfileShortlist> {
        override fun createFromParcel(parcel: Parcel): ProfileShortlist {
            return ProfileShortlist(parcel)
        }

        override fun newArray(size: Int): Array<ProfileShortlist?> {
            return arrayOfNulls(size)
        }
    }
}
