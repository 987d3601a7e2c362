/*
 * Describes a subscription plan with prices, dates and flags that can be used as a carousel item
 * and passed between Android components as a Parcelable. writeToParcel emits the fields in a fixed
 * order and the nested Creator reads them back in that same order, so both must change together. A
 * separate pair of helpers converts a list of plans to and from a JSON string with Gson.
 */
package com.fenlelia.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenlelia.carousel.CarouselModel

data class PlanDTO(var id: Long? = null,
				   var active: Boolean? = null,
				   var bestSeller: Boolean? = null,
				   var discountPrice: Double? = null,
				   var duration: Long? = null,
				   var feature: String? = null,
				   var image: String? = null,
				   var planEndDate: String? = null,
				   var planName: String? = null,
				   var planStartDate: String? = null,
				   var price: Double? = null
) : CarouselModel(), Parcelable {

    /**
     * Serializes the given list, not this instance, into a JSON array string; no field of the
     * receiver is read.
     */
    fun jsonToString(model: ArrayList<PlanDTO>): String {
        val s = Gson().toJson(model)
        return s
    }

  /**
   * Parses a JSON array using a TypeToken for List<PlanDTO> so that Gson builds PlanDTO elements
   * rather than maps; the cast below relies on Gson's default List implementation, which is
   * ArrayList.
   */
  fun stringToJson(string: String): ArrayList<PlanDTO> {
        val o = Gson().fromJson<Any>(string,
                object : TypeToken<List<PlanDTO>>() {}.type)
        return o as ArrayList<PlanDTO>
    }

    		    override fun describeContents() = 0

        		/**
        		 * Layout: flagged id, active, bestSeller, discountPrice and duration, then five
        		 * strings, then flagged price; the strings need no flag because writeString
        		 * already records null.
        		 */
        		override fun writeToParcel(parcel: Parcel, flags: Int) {
        			// nullable values are written as a presence flag followed by the value
        			val id = this.id
        			if (id != null) {
        				parcel.writeInt(1)
        				parcel.writeLong(id)
        			} else {
        				parcel.writeInt(0)
        			}
        			val active = this.active
        			if (active != null) {
        				parcel.writeInt(1)
        				parcel.writeInt(if (active) 1 else 0)
        			} else {
        				parcel.writeInt(0)
        			}
        			val bestSeller = this.bestSeller
        			if (bestSeller != null) {
        				parcel.writeInt(1)
        				parcel.writeInt(if (bestSeller) 1 else 0)
        			} else {
        				parcel.writeInt(0)
        			}
        			val discountPrice = this.discountPrice
        			if (discountPrice != null) {
        				parcel.writeInt(1)
        				parcel.writeDouble(discountPrice)
        			} else {
        				parcel.writeInt(0)
        			}
        			val duration = this.duration
        			if (duration != null) {
        				parcel.writeInt(1)
        				parcel.writeLong(duration)
        			} else {
        				parcel.writeInt(0)
        			}
        			parcel.writeString(feature)
        			parcel.writeString(image)
        			parcel.writeString(planEndDate)
        			parcel.writeString(planName)
        			parcel.writeString(planStartDate)
        			val price = this.price
        			if (price != null) {
        				parcel.writeInt(1)
        				parcel.writeDouble(price)
        			} else {
        				parcel.writeInt(0)
        			}
        		}

        		class Creator : Parcelable.Creator<PlanDTO> {

        			/**
        			 * Each flagged read consumes one int and, only when that int is nonzero, the
        			 * value itself; e.g. id = null with active = true is read from the ints 0, 1,
        			 * 1, giving null and true.
        			 */
        			override fun createFromParcel(source: Parcel) = PlanDTO(
        				if (source.readInt() != 0) source.readLong() else null,
        				if (source.readInt() != 0) source.readInt() != 0 else null,
        				if (source.readInt() != 0) source.readInt() != 0 else null,
        				if (source.readInt() != 0) source.readDouble() else null,
        				if (source.readInt() != 0) source.readLong() else null,
        				source.readString(),
        				source.readString(),
        				source.readString(),
        				source.readString(),
        				source.readString(),
        				if (source.readInt() != 0) source.readDouble() else null
        			)

        			override fun newArray(size: Int) = arrayOfNulls<PlanDTO>(size)
        		}

        		companion object {

        		    @JvmField
        				val CREATOR: Parcelable.Creator<PlanDTO> = Creator()
        		}
	
}
