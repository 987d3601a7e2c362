package com.fenlelia.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Applies the user's language ("en", "hi" or "mr") to a context. The choice is kept in
 * AppPreferenceStorage; activities wrap their base context with setLocale in attachBaseContext,
 * so a screen started after setNewLocale shows its strings in the new language.
 */
object AppLocaleManager {

    fun setLocale(base: Context): Context {
        return updateResources(base, AppPreferenceStorage.getUserLanguage())
    }

    fun setNewLocale(context: Context, language: String): Context {
        return updateResources(context, language)
    }

    private fun updateResources(context: Context, language: String?): Context {
        // Nothing chosen yet (first run): the device language stays.
        if (language.isNullOrEmpty()) return context
        val locale = Locale(language)
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        // Strings read through the application context follow the choice too.
        context.applicationContext?.resources?.let {
            val appConfiguration = Configuration(it.configuration)
            appConfiguration.setLocale(locale)
            @Suppress("DEPRECATION")
            it.updateConfiguration(appConfiguration, it.displayMetrics)
        }
        return context.createConfigurationContext(configuration)
    }
}
