/*
 * Advertisement record with all fields nullable, which can pass through Android Parcels and
 * convert to and from Gson JSON. writeToParcel and CREATOR.createFromParcel must handle the twelve
 * fields in the same constructor order. The three non-String fields are wrapped in an int presence
 * flag, so any change to fields or order must be made in both places. The JSON helpers are
 * instance methods that ignore their receiver.
 */
package com.fenlelia.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

data class AdvertisementDTO(
    var active: Boolean? = null,
    var description: String? = null,
    var endDate: String? = null,
    var id: Long? = null,
    var image: String? = null,
    var promoCode: String? = null,
    var sequence: Long? = null,
    var shortDescription: String? = null,
    var startDate: String? = null,
    var title: String? = null,
    var website: String? = null,
    var type: String? = null
) : Parcelable {

    /**
     * Serialises the given list with a new Gson instance, using the field names as JSON keys.
     */
    fun jsonToString(model: ArrayList<AdvertisementDTO>): String{
        return Gson().toJson(model)
    }

    /**
     * Parses a JSON array back into a list; the TypeToken keeps the element type so Gson builds
     * AdvertisementDTO objects rather than maps.
     */
    fun stringToJson(string: String): ArrayList<AdvertisementDTO>{
        return Gson().fromJson<ArrayList<AdvertisementDTO>>(string,
            object : TypeToken<List<AdvertisementDTO>>() {}.type)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Nullable values are written as a presence flag followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A Boolean becomes two ints: false is written as 1 then 0, while null is written as just
        // 0.
        active.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeInt(if (it) 1 else 0)
            } else {
                parcel.writeInt(0)
            }
        }
        parcel.writeString(description)
        parcel.writeString(endDate)
        id.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeLong(it)
            } else {
                parcel.writeInt(0)
            }
        }
        parcel.writeString(image)
        parcel.writeString(promoCode)
        sequence.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeLong(it)
            } else {
                parcel.writeInt(0)
            }
        }
        parcel.writeString(shortDescription)
        parcel.writeString(startDate)
        parcel.writeString(title)
        parcel.writeString(website)
        parcel.writeString(type)
    }

    companion object CREATOR : Parcelable.Creator<AdvertisementDTO> {
        /**
         * Reads in the exact write order; each readInt flag decides whether the next value is
         * read, so a null id consumes one int and no long.
         */
        override fun createFromParcel(parcel: Parcel): AdvertisementDTO {
            return AdvertisementDTO(
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<AdvertisementDTO?> {
            return arrayOfNulls(size)
        }
    }
}
