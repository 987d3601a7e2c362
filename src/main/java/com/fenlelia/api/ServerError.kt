package com.fenlelia.api

/**
 * An error with no HTTP response behind it: a code and the message shown to the user.
 */
class ServerError(val code: Int, private val message: String) {
    fun getMessage(): String = message
}
