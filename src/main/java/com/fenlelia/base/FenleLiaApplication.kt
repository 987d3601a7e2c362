package com.fenlelia.base

import android.app.Application
import android.content.Context
import com.fenlelia.api.APIHelperAuth

/**
 * The application: keeps the app context and the authenticated API helper for every screen.
 */
class FenleLiaApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        apiHelper = APIHelperAuth.init(this)
    }

    companion object {
        // Read both as properties and through getAppContext()/getApiHelper().
        @get:JvmName("appContextValue")
        var appContext: Context? = null

        @get:JvmName("apiHelperValue")
        var apiHelper: APIHelperAuth? = null

        fun getAppContext(): Context? = appContext

        fun getApiHelper(): APIHelperAuth? = apiHelper
    }
}
