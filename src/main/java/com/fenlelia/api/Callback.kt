package com.fenlelia.api

/**
 * Generic callback for api calls.
 *
 */
interface Callback {

    fun onSuccess()

    /**
     * Unlike OnRequestComplete, failure carries a non-null message and no code.
     */
    fun onFailure(message: String)
}
