package com.fenlelia.api

/**
 * The server's error body: its title is the message shown to the user.
 */
class GeneralErrorResponse(var title: String? = null)
