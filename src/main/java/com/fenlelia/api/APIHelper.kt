package com.fenlelia.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit client without the Authorization header, for log in, register, OTP and password reset.
 */
object APIHelper {
    const val API = "api/"

    // Read both as a property and through getClient().
    @get:JvmName("clientValue")
    val client: Retrofit? by lazy {
        Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(BaseAPIHelperAuth.serverUrl() + API)
                .build()
    }

    fun getClient(): Retrofit? = client
}
