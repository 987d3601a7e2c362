/*
 * Text view that picks its typeface at construction, except in the layout editor. Built from code,
 * it loads the fixed Regular.ttf from the fonts asset folder. Inflated from XML, it reads an
 * integer from its styleable attributes, turns it into a font name with CommonUtils.getFontName
 * and loads that through TypefaceLoader.
 */
package com.fenlelia.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.fenlelia.R
import com.fenlelia.util.CommonUtils
import com.fenlelia.util.TypefaceLoader

class TextView : AppCompatTextView {
    private val font = "Regular.ttf"
    private lateinit var mContext: Context
    constructor(context: Context) : super(context) {
        mContext = context;
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context;
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
            context,
            attrs,
            defStyle
    ) {
        mContext = context;
        init(context, attrs)

    }


    private fun init() {
        if (!isInEditMode) {
            setTypeface(TypefaceLoader.get(context ?: throw NullPointerException(), "fonts/" + font))
        }
    }

    private fun init(context: Context, attrs: AttributeSet) {
        if (!isInEditMode) {

            val a = context.obtainStyledAttributes(attrs, R.styleable.TextView)
            // Index 0 of the TextView styleable; a layout that omits it yields 1.
            val typeface = a.getInt(0, 1)
            a.recycle()
            val typefaceName = CommonUtils.getFontName(typeface)
            setTypeface(TypefaceLoader.get(context, typefaceName))
        }

    }


}
