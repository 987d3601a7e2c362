/*
 * Mutable data holder with nullable fields, all defaulting to null, pairing user and patner values
 * for religion, mother tongue, education and annual income, plus from, to and patner values for
 * age and height.
 */
package com.fenlelia.model

/**
 * Ages are Int but heights are String, and data class equality compares all fourteen fields.
 */
data class UserMatchDTO(

    var fromAge: Int? = null,
    var toAge: Int? = null,
    var patnerAge: Int? = null,
    var fromHeight: String? = null,
    var toHeight: String? = null,
    var patnerHeight: String? = null,
    var userReligion: String? = null,
    var patnerReligion: String? = null,
    var userMotherTongue: String? = null,
    var patnerMotherTongue: String? = null,
    var userEducation: String? = null,
    var patnerEducation: String? = null,
    var userAnnualIncome: String? = null,
    var patnerAnnualIncome: String? = null
)
