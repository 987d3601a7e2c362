/*
 * Nullable mobile, currentPassword and newPassword strings, each defaulting to null.
 */
package com.fenlelia.model

data class ChangePassword(
   var mobile: String? = null,
   var currentPassword: String? = null,
   var newPassword: String? = null
)
