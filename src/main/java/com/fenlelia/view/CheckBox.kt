/*
 * Gives an AppCompat check box the app font. Each constructor calls the matching init, and both
 * take the typeface from TypefaceLoader's per-process cache.
 */
package com.fenlelia.view

import android.content.Context
import android.util.AttributeSet

import com.fenlelia.R
import com.fenlelia.util.CommonUtils
import com.fenlelia.util.TypefaceLoader

/**
 * CheckBox with the app font, picked the same way as in TextView.
 */
class CheckBox : androidx.appcompat.widget.AppCompatCheckBox {
    private val font = "Regular.ttf"

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
            context,
            attrs,
            defStyle
    ) {
        init(context, attrs)
    }

    private fun init() {
        if (!isInEditMode) {
            setTypeface(TypefaceLoader.get(context ?: throw NullPointerException(), "fonts/" + font))
        }
    }

    private fun init(context: Context, attrs: AttributeSet) {
        if (!isInEditMode) {
            // The first attribute of R.styleable.CheckBox is the font enum. The default 1 and any
            // unknown value map to fonts/Regular.ttf, and only the bold value maps to
            // fonts/Bold.ttf.
            val a = context.obtainStyledAttributes(attrs, R.styleable.CheckBox)
            val typeface = a.getInt(0, 1)
            // The int is read before the typed array is recycled, because the array must not be
            // used after recycle.
            a.recycle()
            val typefaceName = CommonUtils.getFontName(typeface)
            setTypeface(TypefaceLoader.get(context, typefaceName))
        }
    }
}
