package com.fenlelia.util

import android.content.Context
import android.graphics.Typeface

/**
 * Loads font assets once per process; every custom view asks for the same few files.
 */
object TypefaceLoader {

    private val cache = HashMap<String, Typeface?>()

    /**
     * Null when the asset cannot be loaded; the view then keeps the default typeface.
     */
    fun get(context: Context, assetPath: String): Typeface? {
        synchronized(cache) {
            if (!cache.containsKey(assetPath)) {
                cache[assetPath] = try {
                    Typeface.createFromAsset(context.applicationContext.assets, assetPath)
                } catch (e: RuntimeException) {
                    null
                }
            }
            return cache[assetPath]
        }
    }
}
