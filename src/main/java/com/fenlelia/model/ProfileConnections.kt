/*
 * Holds from/to user ids, profile ids and logins, together with status, type and audit date
 * strings, and makes the record Parcelable. writeToParcel sends the three nullable longs through
 * writeNullableLong and then writes ten strings. CREATOR.createFromParcel reads them back in
 * exactly that order, so any new field must go at the same position on both sides.
 */
package com.fenlelia.model

import android.os.Parcel
import android.os.Parcelable

data class ProfileConnections(var id: Long? = null, var fromUserId: Long? = null, var toUserId: Long? = null, var createdBy: String? = null, var createdDate: String? = null,
                              var fromProfileId: String? = null, var fromUserLogin: String? = null, var lastModifiedDate: String? = null, var status: String? = null,
                              var statusChangedDateTime: String? = null, var toProfileId: String? = null, var toUserLogin: String? = null, var type: String? = null) :Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Nullable longs are written as a presence flag followed by the value
        writeNullableLong(dest, id)
        writeNullableLong(dest, fromUserId)
        writeNullableLong(dest, toUserId)
        // Strings need no flag because Parcel.writeString already records null and readString
        // returns it.
        dest.writeString(createdBy)
        dest.writeString(createdDate)
        dest.writeString(fromProfileId)
        dest.writeString(fromUserLogin)
        dest.writeString(lastModifiedDate)
        dest.writeString(status)
        dest.writeString(statusChangedDateTime)
        dest.writeString(toProfileId)
        dest.writeString(toUserLogin)
        dest.writeString(type)
    }

    /**
     * For value 42, this writes int 1 and then long 42. For null it writes only int 0, so the
     * reader must check the flag before it tries to read a long.
     */
    private fun writeNullableLong(dest: Parcel, value: Long?) {
        if (value != null) {
            dest.writeInt(1)
            dest.writeLong(value)
        } else {
            dest.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProfileConnections> = object : Parcelable.Creator<ProfileConnections> {
            // Fields are read strictly in write order: three flag-guarded longs, then ten strings.
            // A flag of 0 gives null and reads no long, which keeps the reads after it aligned.
            override fun createFromParcel(source: Parcel): ProfileConnections = ProfileConnections(
                if (source.readInt() != 0) source.readLong() else null,
                if (source.readInt() != 0) source.readLong() else null,
                if (source.readInt() != 0) source.readLong() else null,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()
            )
            override fun newArray(size: Int): Array<ProfileConnections?> = arrayOfNulls(size)
        }
    }
}
