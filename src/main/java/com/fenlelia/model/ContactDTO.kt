/*
 * Holds a contact record as mutable, nullable fields.
 */
package com.fenlelia.model

/**
 * All properties default to null, allowing an empty ContactDTO().
 */
data class ContactDTO(
    var id: Long? = null,
    var name: String? = null,
    var mobile: String? = null,
    var email: String? = null,
    var address: String? = null,
    var appName: String? = null,
    var packageName: String? = null,
    var whatsApp: Boolean? = null,
    var countryCode: String? = null
)
