/*
 * Holds a photo path, type and optional verification flag and moves it across Android component
 * boundaries as a Parcelable; writeToParcel and the nested Creator share one fixed field order, so
 * changing either alone scrambles the fields.
 */
package com.fenlelia.model

import android.os.Parcel
import android.os.Parcelable

data class PhotosSmall(var path: String? = null,var type: String? = null,var verified: Boolean? = null) :Parcelable {

		    override fun describeContents() = 0

    		override fun writeToParcel(parcel: Parcel, flags: Int) {
    			parcel.writeString(path)
    			parcel.writeString(type)
    			// nullable values are written as a presence flag followed by the value
    			val verified = this.verified
    			if (verified != null) {
    				parcel.writeInt(1)
    				parcel.writeInt(if (verified) 1 else 0)
    			} else {
    				parcel.writeInt(0)
    			}
    		}

    		class Creator : Parcelable.Creator<PhotosSmall> {

    			override fun createFromParcel(source: Parcel) = PhotosSmall(
    				source.readString(),
    				source.readString(),
    				if (source.readInt() != 0) source.readInt() != 0 else null
    			)

    			override fun newArray(size: Int) = arrayOfNulls<PhotosSmall>(size)
    		}

    		companion object {

    		    @JvmField
    				val CREATOR: Parcelable.Creator<PhotosSmall> = Creator()
    		}
	
}
