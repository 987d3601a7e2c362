/*
 * Carries login credentials; rememberMe defaults to true, others to null.
 */
package com.fenlelia.model

data class Login(
        var username: String? = null,
        var rememberMe: Boolean? = true,
        var password: String? = null)
