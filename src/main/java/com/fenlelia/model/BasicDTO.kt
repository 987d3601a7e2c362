/*
 * Holds one person's profile record as a flat set of nullable fields, covering identity, birth
 * details, contact, location, community, horoscope, physical traits, habits and audit names.
 * Because every property defaults to null, it can be built empty and filled field by field. Dates,
 * age, height and weight stay as text with no parsing or validation here.
 */
package com.fenlelia.model

/**
 * Data-class equality, hashCode and toString use every field, including id. Since all fields are
 * mutable, changing a field after the object is put in a hash set changes its hash. Boolean flags
 * have three states, so null means not given, not false.
 */
data class BasicDTO(

    var id: Long? = null,

    var createdFor: String? = null,
    var firstName: String? = null,
    var middleName: String? = null,
    var lastName: String? = null,
    var displayName: String? = null,
    var dob: String? = null,
    var age: String? = null,
    var timeOfBirth: String? = null,
    var placeOfBirth: String? = null,
    var email: String? = null,
    var mobileNo: String? = null,
    var currentCity: String? = null,
    var belongsToCity: String? = null,
    var gender: String? = null,
    var subCast: String? = null,
    var maritalStatus: String? = null,
    var motherTongue: String? = null,
    var religion: String? = null,
    var cast: String? = null,
    var devak: String? = null,
    var gothra: String? = null,
    var horoScopeSign: String? = null,
    var nakshatra: String? = null,
    var manglik: Boolean? = null,
    var height: String? = null,
    var weight: String? = null,
    var bloodGroup: String? = null,
    var complexion: String? = null,
    var bodyType: String? = null,
    var physicalDisabilities: Boolean? = null,
    var physicalDisabilitiesDesc: String? = null,
    var diet: String? = null,
    var spectacles: Boolean? = null,
    var lens: Boolean? = null,
    var personality: String? = null,
    var nri: Boolean? = null,
    var smoking: String? = null,
    var drinking: String? = null,
    var hobbies: String? = null,
    var aboutYou: String? = null,
    var married: Boolean? = null,
    var deleted: Boolean? = null,
    var currentState: String? = null,
    var belongsToState: String? = null,
    var createdBy: String? = null,
    var lastModifiedBy: String? = null
)
