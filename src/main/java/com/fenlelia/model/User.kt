/*
 * Holds one user's account, profile, plan and wallet data as mutable nullable properties, with
 * Gson used to convert a User to and from a JSON string. Both conversion methods build their own
 * Gson instance, and neither reads or changes the receiver's state.
 */
package com.fenlelia.model

import com.google.gson.Gson

/**
 * Every property is nullable and defaults to null, so Kotlin emits a no-argument constructor that
 * Gson can use, and any key absent from the JSON leaves its property null.
 */
data class User(var id: Long? = null, var profileId: String? = null, var login: String? = null,
                var firstName: String? = null, var lastName: String? = null, var email: String? = null,var mobile: String? = null,
                var religion: String? = null, var cast: String? = null, var mobileVerified: Boolean? = null, var profileComplete: Boolean? = null,
                var paid: Boolean? = null, var activated: Boolean? = null, var langKey: String? = null, var imageUrl: String? = null,
                var resetDate: String? = null, var planStartDate: String? = null, var planEndDate: String? = null,
                var nextPlanStartDate: String? = null, var nextPlanEndDate: String? = null, var freeSub: Boolean? = null,
                var availedFreeSub: Boolean? = null, var gen: Boolean? = null, var ast: Boolean? = null, var pic: Boolean? = null, var per: Boolean? = null,
                var edu: Boolean? = null, var fam: Boolean? = null, var dsp: Boolean? = null,
                var socialMedia: Boolean? = null, var showSocialMedia: Boolean? = null, var plan: PlanDTO? = null,
                var referralCode: String? = null, var fenleliaWallet: String? = null, var createdDate: String? = null, var verified: Boolean? = null, var govtId: String? = null) {

    /**
     * Serializes the argument, not the receiver. Under Gson's defaults, JSON keys are the property
     * names and null properties are left out.
     */
    fun jsonToString(user: User): String {
        val gson = Gson()
        val jsonStr: String = gson.toJson(user)
        return jsonStr
    }

    /**
     * Parses the string into a new User and leaves the receiver unchanged, so any instance can
     * serve as the caller.
     */
    fun stringToJson(string: String?) : User {
        val gson = Gson()
        val user: User = gson.fromJson(string, User::class.java)
        return user
    }
}
