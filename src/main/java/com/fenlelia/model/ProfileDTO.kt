/*
 * Holds one profile, carries it between components as a Parcelable, and turns lists of profiles
 * into JSON text and back with Gson. The profileId-only equals and hashCode replace the data class
 * versions, while copy and toString still use every property. Parcelling writes strings directly
 * and nested objects with writeParcelable. Nullable numbers and booleans go behind an int presence
 * flag. createFromParcel reads the same sequence back through the constructor's positional
 * arguments.
 */
package com.fenlelia.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * One profile row of the lists. Two instances are equal when their profileId is equal, so a copy
 * whose connections or shortLists changed still finds its row (contains, indexOf, remove).
 */
data class ProfileDTO(
    var profileId: String? = null,
    var displayName: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var age: Int? = null,
    var weight: Double? = null,
    var height: Double? = null,
    var maritalStatus: String? = null,
    var religion: String? = null,
    var cast: String? = null,
    var qualification: String? = null,
    var annualIncome: String? = null,
    var occupation: String? = null,
    var currentCity: String? = null,
    var currentState: String? = null,
    var originCity: String? = null,
    var originState: String? = null,
    var paid: Boolean? = null,
    var verified: Boolean? = null,
    var mobileVerified: Boolean? = null,
    var photos: ProfilePhotos? = null,
    var connections: ProfileConnections? = null,
    var shortLists: ProfileShortlist? = null,
    var contact: ProfileContact? = null,
    var resource: String? = null
) : Parcelable {

    /**
     * Works only on the list argument and ignores this instance's own fields.
     */
    fun jsonToString(model: ArrayList<ProfileDTO>): String {
        // Uses a new Gson for each call. Gson uses the property names as keys and, by default,
        // leaves out null properties.
        return Gson().toJson(model)
    }

    /**
     * The instance this is called on plays no part in the result.
     */
    fun stringToJson(string: String): ArrayList<ProfileDTO> {
        // Gson builds an ArrayList for a List type token, so the ArrayList return type holds.
        return Gson().fromJson<ArrayList<ProfileDTO>>(string,
            object : TypeToken<List<ProfileDTO>>() {}.type)
    }

    override fun equals(other: Any?): Boolean {
        // Identity is the fast path before the profileId comparison.
        if (this === other) return true
        if (other !is ProfileDTO) return false
        // Two profiles that both lack a profileId count as equal, because null == null is true.
        return profileId == other.profileId
    }

    override fun hashCode(): Int {
        // A null profileId hashes to 0, which keeps hashCode consistent with equals for profiles
        // without ids.
        return profileId?.hashCode() ?: 0
    }

    override fun describeContents(): Int {
        // No field holds a file descriptor.
        return 0
    }

    // Nullable numbers and booleans are written as a presence flag followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(profileId)
        parcel.writeString(displayName)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        // For example, age 28 writes 1 then 28, while a null age writes only 0. The reader must
        // check the flag before reading a value.
        age.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } else {
                parcel.writeInt(0)
            }
        }
        // Weight and height use the same flag scheme with a double after the flag.
        writeNullableDouble(parcel, weight)
        writeNullableDouble(parcel, height)
        parcel.writeString(maritalStatus)
        parcel.writeString(religion)
        parcel.writeString(cast)
        parcel.writeString(qualification)
        parcel.writeString(annualIncome)
        parcel.writeString(occupation)
        parcel.writeString(currentCity)
        parcel.writeString(currentState)
        parcel.writeString(originCity)
        parcel.writeString(originState)
        // Booleans become two ints: true writes 1 then 1, false writes 1 then 0, and null writes a
        // single 0.
        writeNullableBoolean(parcel, paid)
        writeNullableBoolean(parcel, verified)
        writeNullableBoolean(parcel, mobileVerified)
        // writeParcelable carries null itself
        parcel.writeParcelable(photos, flags)
        // Each nested type must be Parcelable, and it is rebuilt by its own creator.
        parcel.writeParcelable(connections, flags)
        parcel.writeParcelable(shortLists, flags)
        parcel.writeParcelable(contact, flags)
        parcel.writeString(resource)
    }

    /**
     * Follows the same layout as age: a flag of 1 and the double, or a lone 0.
     */
    private fun writeNullableDouble(parcel: Parcel, value: Double?) {
        if (value != null) {
            parcel.writeInt(1)
            parcel.writeDouble(value)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * The boolean travels as an int after the flag. createFromParcel turns a nonzero int back into
     * true.
     */
    private fun writeNullableBoolean(parcel: Parcel, value: Boolean?) {
        if (value != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (value) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Reads must mirror writeToParcel in order and flag use, so adding a field means changing
     * both.
     */
    companion object CREATOR : Parcelable.Creator<ProfileDTO> {
        override fun createFromParcel(parcel: Parcel): ProfileDTO {
            // The arguments are positional, so their order must match the constructor's property
            // order as well as the write order.
            return ProfileDTO(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readParcelable(ProfilePhotos::class.java.classLoader),
                parcel.readParcelable(ProfileConnections::class.java.classLoader),
                parcel.readParcelable(ProfileShortlist::class.java.classLoader),
                parcel.readParcelable(ProfileContact::class.java.classLoader),
                parcel.readString()
            )
        }

        /**
         * Returns an array of the requested length with every slot null.
         */
        override fun newArray(size: Int): Array<ProfileDTO?> {
            return arrayOfNulls(size)
        }
    }
}
