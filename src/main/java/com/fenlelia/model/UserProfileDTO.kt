/*
 * Holds a user's profile, its nested sections and match lists, and converts it to and from JSON
 * text with Gson.
 */
package com.fenlelia.model

import com.google.gson.Gson

/**
 * Every property defaults to null, so Kotlin also generates a no-argument constructor and a
 * profile can be filled in field by field.
 */
data class UserProfileDTO (
    var profileId : String? = null,
    var paid: Boolean? = null,
    var verified: Boolean? = null,
    var mobileVerified: Boolean? = null,
    var basic: BasicDTO?=null,
    var educational: EductionDTO?=null,
    var family: FamilyDTO?=null,
    var partner: PartnerDTO?=null,
    var photos: ProfilePhotos?=null,
    var userPhotos: ProfilePhotos?=null,
    var socialMedia: SocialMediaDTO?=null,
    var profileCompletePercentage : String?=null,
    var connections: ProfileConnections?=null,
    var shortlists: ProfileShortlist?=null,
    var matchProfile: ArrayList<MatchProfile>?=null,

    )
{
    /**
     * Serializes the argument rather than the receiver; Gson by default leaves null fields out of
     * the output.
     */
    fun jsonToString(homeDTO: UserProfileDTO):String
    {
        var details = Gson().toJson(homeDTO)
        return details
    }
    /**
     * Builds a new profile from JSON text, and Gson throws on malformed input.
     */
    fun stringToJson(string: String): UserProfileDTO
    {
        val details: UserProfileDTO = Gson().fromJson(string, UserProfileDTO::class.java)
        return details
    }
}
