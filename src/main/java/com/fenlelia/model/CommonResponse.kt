/*
 * Generic response wrapper pairing a message with an untyped data payload.
 */
package com.fenlelia.model

data class CommonResponse(
    var message: String? = null,
    var data: Any? = null
)
