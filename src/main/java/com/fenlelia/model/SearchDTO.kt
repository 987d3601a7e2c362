/*
 * Carries search criteria between components as a Parcelable. Strings are written as they are, and
 * the two ages go behind an int presence flag. createFromParcel reads six strings, two flagged
 * ints and two strings, in that order, through the constructor's positional arguments. Heights are
 * kept as strings, unlike the ages.
 */
package com.fenlelia.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Search criteria carried to MatchesSearchActivity. Every field is nullable and defaults to null,
 * so an empty instance can be built and filled field by field.
 */
data class SearchDTO(
    var maritalStatus: String? = null,
    var education: String? = null,
    var currentState: String? = null,
    var currentCity: String? = null,
    var belongsState: String? = null,
    var belongsCity: String? = null,
    var minAge: Int? = null,
    var maxAge: Int? = null,
    var minHeight: String? = null,
    var maxHeight: String? = null
) : Parcelable {

    /**
     * No field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(maritalStatus)
        parcel.writeString(education)
        parcel.writeString(currentState)
        parcel.writeString(currentCity)
        parcel.writeString(belongsState)
        parcel.writeString(belongsCity)
        // An Int cannot carry null in a parcel, so a presence int goes first.
        minAge.let {
            // For example, minAge 21 writes 1 then 21, while null writes only 0.
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } else {
                parcel.writeInt(0)
            }
        }
        maxAge.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } else {
                parcel.writeInt(0)
            }
        }
        // Heights come after both ages, matching the last two reads in createFromParcel.
        parcel.writeString(minHeight)
        parcel.writeString(maxHeight)
    }

    companion object CREATOR : Parcelable.Creator<SearchDTO> {
        override fun createFromParcel(parcel: Parcel): SearchDTO {
            // The arguments are positional, so any new property needs the same place in the
            // constructor, the writes and these reads.
            return SearchDTO(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Returns an array of the requested length with every slot null.
         */
        override fun newArray(size: Int): Array<SearchDTO?> {
            return arrayOfNulls(size)
        }
    }
}
