/*
 * A data class holds many lists of string options, one per profile category, with each list empty
 * by default; it also converts instances to and from JSON with Gson. Both conversion methods build
 * a new Gson each call and keep no shared state.
 */
package com.fenlelia.model

import com.google.gson.Gson

data class EnumDTO(
    var createdFor: ArrayList<String> = ArrayList(),
    var genders: ArrayList<String> = ArrayList(),
    var maritalStatus: ArrayList<String> = ArrayList(),
    var horoscopes: ArrayList<String> = ArrayList(),
    var manglik: ArrayList<String> = ArrayList(),
    var bloodGroup: ArrayList<String> = ArrayList(),
    var weight: ArrayList<String> = ArrayList(),
    var bodyType: ArrayList<String> = ArrayList(),
    var physicalDisability: ArrayList<String> = ArrayList(),
    var spectacles: ArrayList<String> = ArrayList(),
    var lens: ArrayList<String> = ArrayList(),
    var complexions: ArrayList<String> = ArrayList(),
    var nri: ArrayList<String> = ArrayList(),
    var smoking: ArrayList<String> = ArrayList(),
    var drinking: ArrayList<String> = ArrayList(),
    var eatingHabits: ArrayList<String> = ArrayList(),
    var income: ArrayList<String> = ArrayList(),
    var brothers: ArrayList<String> = ArrayList(),
    var sisters: ArrayList<String> = ArrayList(),
    var fatherOccupation: ArrayList<String> = ArrayList(),
    var montherOccupation:ArrayList<String> = ArrayList(),
    var familyStatus: ArrayList<String> = ArrayList(),
    var familyType: ArrayList<String> = ArrayList(),
    var familyIncome: ArrayList<String> = ArrayList(),
    var maleAge: ArrayList<String> = ArrayList(),
    var femaleAge: ArrayList<String> = ArrayList(),
    var motherTongues: ArrayList<String> = ArrayList()
) {
    /**
     * Serializes the argument rather than the receiver, so the instance it is called on plays no
     * part. Each property becomes a JSON key spelled exactly as declared.
     */
    fun jsonToString(user: EnumDTO): String = Gson().toJson(user)
    /**
     * Returns a new instance and leaves the receiver unchanged. Keys are matched to property names
     * exactly, and keys with no matching property are ignored.
     */
    fun stringToJson(string: String): EnumDTO = Gson().fromJson(string, EnumDTO::class.java)
}
