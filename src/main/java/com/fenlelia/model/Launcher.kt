/*
 * Holds an optional image, title and description, each defaulting to null.
 */
package com.fenlelia.model

import android.graphics.drawable.Drawable

data class Launcher(
        var drawable: Drawable? = null,
        var title: String? = null,
        var description: String? = null)
