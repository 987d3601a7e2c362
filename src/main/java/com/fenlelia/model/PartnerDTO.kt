/*
 * Mutable record of optional attributes, with lower and upper bounds for age, height and weight
 * held as separate strings; a data class generates equality, hashing and copy over all of them.
 */
package com.fenlelia.model

/**
 * Every property defaults to null, so any subset can be set; nullable Booleans allow true, false
 * or unset, and nothing checks that a from value precedes its to value.
 */
data class PartnerDTO (
        var id: Long? = null,
        var fromAge: String? = null,
        var toAge: String? = null,
        var bloodGroup: String? = null,
        var fromHeight: String? = null,
        var toHeight: String? = null,
        var fromWeight: String? = null,
        var toWeight: String? = null,
        var bodyType: String? = null,
        var spectacles: Boolean? = null,
        var complexion: String? = null,
        var physicalDisabilities: Boolean? = null,
        var maritalStatus: String? = null,
        var motherTongue: String? = null,
        var religion: String? = null,
        var cast: String? = null,
        var subCast: String? = null,
        var horoScopeSign: String? = null,
        var manglik: Boolean? = null,
        var education: String? = null,
        var occupation: String? = null,
        var income: String? = null,
        var nri: Boolean? = null,
        var smoking: String? = null,
        var drinking: String? = null,
        var diet: String? = null,
        var about: String? = null
)
