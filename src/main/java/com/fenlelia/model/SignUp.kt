package com.fenlelia.model

/**
 * Request body of the register call; Gson writes the property names as keys.
 */
data class SignUp(
    var firstName: String? = null,
    var lastName: String? = null,
    var mobile: String? = null,
    var email: String? = null,
    var religion: String? = null,
    var cast: String? = null,
    var password: String? = null,
    var langKey: String? = null,
    var hashKey: String? = null,
    var vendorCode: String? = null
)
