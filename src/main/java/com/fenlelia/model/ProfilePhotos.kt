/*
 * Moves four optional photo lists and an optional verified flag between Android components through
 * a Parcel. writeToParcel writes each list as a presence int, a count, and then each element
 * through that element's own writeToParcel. It then writes verified as a presence int plus a 0/1
 * value. The Parcel constructor, reached through CREATOR, reads those ints back in the same order,
 * so the two must be changed together.
 */
package com.fenlelia.model

import android.os.Parcel
import android.os.Parcelable

@Suppress("UNCHECKED_CAST")
data class ProfilePhotos(
    var faceImage: ArrayList<PhotosSmall>? = null,
    var small: ArrayList<PhotosSmall>? = null,
    var medium: ArrayList<PhotosLarge>? = null,
    var large: ArrayList<PhotosLarge>? = null,
    var verified: Boolean? = null) : Parcelable {

    /**
     * The argument order fixes the read order, and it must match the field order in writeToParcel.
     * An empty list round-trips as an empty list (ints 1, 0), while null round-trips as null (a
     * single 0).
     */
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) ArrayList<PhotosSmall>().apply {
                repeat(parcel.readInt()) {
                    add(PhotosSmall.CREATOR.createFromParcel(parcel) as PhotosSmall)
                }
            } else null,
            if (parcel.readInt() != 0) ArrayList<PhotosSmall>().apply {
                repeat(parcel.readInt()) {
                    add(PhotosSmall.CREATOR.createFromParcel(parcel) as PhotosSmall)
                }
            } else null,
            if (parcel.readInt() != 0) ArrayList<PhotosLarge>().apply {
                repeat(parcel.readInt()) {
                    add(PhotosLarge.CREATOR.createFromParcel(parcel) as PhotosLarge)
                }
            } else null,
            if (parcel.readInt() != 0) ArrayList<PhotosLarge>().apply {
                repeat(parcel.readInt()) {
                    add(PhotosLarge.CREATOR.createFromParcel(parcel) as PhotosLarge)
                }
            } else null,
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        // For example, two photos write ints 1 and 2, followed by the data of both photos. The
        // elvis branch writes a lone 0 only when the list is null.
        faceImage?.run {
            parcel.writeInt(1)
            parcel.writeInt(size)
            forEach { it.writeToParcel(parcel, 0) }
        } ?: parcel.writeInt(0)

        small?.run {
            parcel.writeInt(1)
            parcel.writeInt(size)
            forEach { it.writeToParcel(parcel, 0) }
        } ?: parcel.writeInt(0)

        medium?.run {
            parcel.writeInt(1)
            parcel.writeInt(size)
            forEach { it.writeToParcel(parcel, 0) }
        } ?: parcel.writeInt(0)

        large?.run {
            parcel.writeInt(1)
            parcel.writeInt(size)
            forEach { it.writeToParcel(parcel, 0) }
        } ?: parcel.writeInt(0)

        // When set, verified takes two ints: true is 1,1 and false is 1,0, so false stays distinct
        // from null, which is a single 0.
        verified?.run {
            parcel.writeInt(1)
            parcel.writeInt(if (this) 1 else 0)
        } ?: parcel.writeInt(0)

    }

    companion object CREATOR : Parcelable.Creator<ProfilePhotos> {
        override fun createFromParcel(parcel: Parcel): ProfilePhotos {
            return ProfilePhotos(parcel)
        }

        override fun newArray(size: Int): Array<ProfilePhotos?> {
            return arrayOfNulls(size)
        }
    }
}
