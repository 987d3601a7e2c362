/*
 * Data class holding one nullable id_token string, defaulting to null.
 */
package com.fenlelia.model

data class Authenticate(
   var id_token: String? = null
)
