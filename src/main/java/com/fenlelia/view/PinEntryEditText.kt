package com.fenlelia.view

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatEditText

import com.fenlelia.R
import com.fenlelia.util.CommonUtils
import com.fenlelia.util.TypefaceLoader

/**
 * OTP entry box: digits only, at most PIN_LENGTH of them (the verify screens expect exactly 6).
 * The font is picked the same way as in TextView.
 */
class PinEntryEditText : AppCompatEditText {
    private val font = "Regular.ttf"

    constructor(context: Context) : super(context) {
        init()
        setUpPinInput()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
        setUpPinInput()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
            context,
            attrs,
            defStyle
    ) {
        init(context, attrs)
        setUpPinInput()
    }

    private fun setUpPinInput() {
        inputType = InputType.TYPE_CLASS_NUMBER
        // Filters run in order: non-digits are dropped first (a pasted "123 456" becomes
        // "123456"), then the length is capped.
        filters = arrayOf(InputFilter { source, start, end, _, _, _ ->
            val digits = source.subSequence(start, end).filter { it.isDigit() }
            if (digits.length == end - start) null else digits
        }, InputFilter.LengthFilter(PIN_LENGTH))
        isSingleLine = true
        gravity = Gravity.CENTER
        letterSpacing = 0.5f
    }

    private fun init() {
        // Font loading is skipped in the layout editor preview.
        if (!isInEditMode) {
            setTypeface(TypefaceLoader.get(context ?: throw NullPointerException(), "fonts/" + font))
        }
    }

    private fun init(context: Context, attrs: AttributeSet) {
        if (!isInEditMode) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.PinEntryEditText)
            // Index 0 of the styleable selects the font; 1 is used when it is not set.
            val typeface = a.getInt(0, 1)
            a.recycle()
            val typefaceName = CommonUtils.getFontName(typeface)
            setTypeface(TypefaceLoader.get(context, typefaceName))
        }
    }

    companion object {
        const val PIN_LENGTH = 6
    }
}
