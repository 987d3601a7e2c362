/*
 * Holds three nullable contact strings (mobile, email, whatapp) and writes them into an Android
 * Parcel, while CREATOR rebuilds the object by reading them back.
 */
package com.fenlelia.model

import android.os.Parcel
import android.os.Parcelable

data class ProfileContact(var mobile : String? = null, var email : String? = null, var whatapp : String? = null) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mobile)
        dest.writeString(email)
        dest.writeString(whatapp)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProfileContact> = object : Parcelable.Creator<ProfileContact> {
            // The fields are read in the order writeToParcel wrote them, so any reordering has to
            // be made on both sides.
            override fun createFromParcel(source: Parcel): ProfileContact = ProfileContact(
                source.readString(), source.readString(), source.readString())
            override fun newArray(size: Int): Array<ProfileContact?> = arrayOfNulls(size)
        }
    }
}
