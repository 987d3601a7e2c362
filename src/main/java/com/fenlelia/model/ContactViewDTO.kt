/*
 * Holds a profile id with an email and mobile, all nullable.
 */
package com.fenlelia.model

data class ContactViewDTO(
    var toProfileId: String? = null,
    var email: String? = null,
    var mobile: String? = null,
)
