/*
 * Carries an email, mobile number and name as one Parcelable so they can travel in an Intent or
 * Bundle; writeToParcel and the Creator share the field order.
 */
package com.fenlelia.model

import android.os.Parcel
import android.os.Parcelable

data class PrefillDTO(var email: String? = null,var mobile: String? = null,var name: String? = null) :Parcelable {

			override fun describeContents() = 0

    		override fun writeToParcel(parcel: Parcel, flags: Int) {
    			parcel.writeString(email)
    			parcel.writeString(mobile)
    			parcel.writeString(name)
    		}

    		class Creator : Parcelable.Creator<PrefillDTO> {

    			/**
    			 * The strings are read in write order; writeString preserves null, so no presence
    			 * flags are needed.
    			 */
    			override fun createFromParcel(source: Parcel) = PrefillDTO(
    				source.readString(),
    				source.readString(),
    				source.readString()
    			)

    			override fun newArray(size: Int) = arrayOfNulls<PrefillDTO>(size)
    		}

    		companion object {

    		    @JvmField
    				val CREATOR: Parcelable.Creator<PrefillDTO> = Creator()
    		}
	
}
