/*
 * Single-line password field that masks its text and, while any text is present, shows a tappable
 * eye icon at the end edge that switches between masked and plain text. Construction reads the
 * icon, tint, touch-size and typeface settings, masks the text and installs a watcher that adds or
 * removes the icon as the field fills or empties. A release near the end edge calls
 * togglePasswordVisibility, which swaps the transformation method, flips isShowingPassword and
 * redraws the icon. The visible state is carried through the saved-instance bundle.
 */
package com.fenlelia.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.fenlelia.R
import com.fenlelia.util.CommonUtils
import com.fenlelia.util.TypefaceLoader

class ShowHidePasswordEditText : androidx.appcompat.widget.AppCompatEditText {

    /**
     * An optional custom icon to replace the default show password indicator icon
     */
    var visibilityIndicatorShow: Int = 0

    /**
     * An optional custom icon to replace the default hide password indicator icon
     */
    var visibilityIndicatorHide: Int = 0
    /**
     * Default extra touch size, used as pixels, when the layout gives none.
     */
    private val DEFAULT_ADDITIONAL_TOUCH_TARGET_SIZE = 40
    /**
     * An optional custom color to use to tint the visibility indicator icon
     */
    private var tintColor: Int = 0

    /**
     * Drawable at the end edge, captured by setCompoundDrawables; onTouchEvent only hit-tests
     * while it is non-null, so the toggle works only while the icon is shown.
     */
    private var drawableEnd: Drawable? = null

    private var leftToRight = true

    /**
     * Size of additional clickable padding on the show/hide password drawable, in pixels.
     */
    var additionalTouchTargetSizePixels = DEFAULT_ADDITIONAL_TOUCH_TARGET_SIZE

    private val font = "Regular.ttf"


    /**
     * Indicate if the password is currently visible or not.
     *
     * @return true if the password is visible, false if it is not.
     */
    var isShowingPassword: Boolean = false
        private set

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Both inits run: this one sets the fixed Regular.ttf font and the indicator setup, then
        // the next one replaces the typeface with the one chosen by attribute index 1.
        init(attrs)
        init(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        init(attrs)
        init(context, attrs)

    }

    /**
     * Determine if the current system reports the layout direction as right to left or left to
     * right.
     *
     * @return True if the user layout direction is LTR, false if RTL
     */
    private fun isLeftToRight(): Boolean {
        // Layout direction is only read from API 17 on; older releases are treated as left to
        // right.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return true
        }
        val resources = resources
        val configuration = resources.configuration
        return configuration.layoutDirection != View.LAYOUT_DIRECTION_RTL
    }


    private fun init(context: Context, attrs: AttributeSet) {
        if (!isInEditMode) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.ShowHidePasswordEditText)
            val typeface = a.getInt(1, 1)
            a.recycle()
            val typefaceName = CommonUtils.getFontName(typeface)
            setTypeface(TypefaceLoader.get(context, typefaceName))
        }
    }

    private fun init(attrs: AttributeSet?) {
        if (!isInEditMode) {
            setTypeface(TypefaceLoader.get(context ?: throw NullPointerException(), "fonts/" + font))
        }

        if (attrs != null) {
            // Attribute indices used: 3 is the show icon, 2 the hide icon, 4 the tint color (0
            // when absent, meaning no tint) and 0 the extra touch size in pixels.
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShowHidePasswordEditText)
            visibilityIndicatorShow = typedArray.getResourceId(3, R.drawable.ic_visibility_off_primary_24dp)
            visibilityIndicatorHide = typedArray.getResourceId(2, R.drawable.ic_visibility_primary_24dp)
            tintColor = typedArray.getColor(4, 0)
            additionalTouchTargetSizePixels = typedArray.getDimensionPixelSize(0, DEFAULT_ADDITIONAL_TOUCH_TARGET_SIZE)
            typedArray.recycle()
        } else {
            visibilityIndicatorShow = R.drawable.ic_visibility_off_primary_24dp
            visibilityIndicatorHide = R.drawable.ic_visibility_primary_24dp
        }

        this.leftToRight = isLeftToRight()
        maxLines = 1
        isSingleLine = true

        isShowingPassword = false
        // Starts masked, so a restored visible state later has to undo this by unmasking.
        maskPassword()

        isSaveEnabled = true

        // Text already present before the watcher is added would otherwise leave the icon hidden.
        if (!TextUtils.isEmpty(text)) {
            showPasswordVisibilityIndicator(true)
        }

        // Keeps the icon present only while the field has text; clearing the field removes it,
        // which also disables the toggle region.
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    showPasswordVisibilityIndicator(true)
                } else {
                    showPasswordVisibilityIndicator(false)
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

    }

    override fun setCompoundDrawables(
        left: Drawable?,
        top: Drawable?,
        right: Drawable?,
        bottom: Drawable?
    ) {
        // Every compound-drawable change passes through here, including those made by
        // showPasswordVisibilityIndicator, so drawableEnd follows the right slot in LTR and the
        // left slot in RTL.
        if (leftToRight) {
            drawableEnd = right
        } else {
            drawableEnd = left
        }
        super.setCompoundDrawables(left, top, right, bottom)
    }

    /**
     * Only stores the color; it takes effect the next time the icon is redrawn, such as after
     * typing or a toggle.
     */
    fun setTintColor(tintColor: Int) {
        this.tintColor = tintColor
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && drawableEnd != null) {
            val bounds = drawableEnd!!.bounds
            val x = event.x.toInt()
            // The hit region is the icon width plus the end-side padding plus the extra touch
            // size, measured from the end edge. Example: icon 48, right padding 16, extra 40 gives
            // fuzz 104, so in a 600 px wide LTR field a release at x 496 or more toggles; in RTL,
            // x 104 or less does.
            val padding = if (leftToRight) paddingRight else paddingLeft
            val fuzz = bounds.width() + padding + additionalTouchTargetSizePixels
            if (leftToRight && x >= width - fuzz || !leftToRight && x <= fuzz) {
                togglePasswordVisibility()
                // Passing the release on as a cancel lets the base class end the gesture without
                // treating it as a tap on the text.
                event.action = MotionEvent.ACTION_CANCEL
            }
        }
        return super.onTouchEvent(event)
    }

    private fun showPasswordVisibilityIndicator(show: Boolean) {
        // Compound drawables come in left, top, right, bottom order; in RTL the icon takes the
        // left slot and the right slot is kept.
        val drawables = compoundDrawables
        val start = drawables[0]
        val top = drawables[1]
        val end = drawables[2]
        val bottom = drawables[3]

        if (show) {
            val drawableIdResource: Drawable
            if (isShowingPassword) {
                drawableIdResource =
                    ContextCompat.getDrawable(context, visibilityIndicatorHide)!!
            } else {
                drawableIdResource =
                    ContextCompat.getDrawable(context, visibilityIndicatorShow)!!
            }
            // mutate gives this drawable its own state, so tinting it does not change other
            // drawables loaded from the same resource.
            drawableIdResource.mutate()

            // A tint of 0 means none was configured, so the drawable is used as loaded.
            if (tintColor == 0) {
                setCompoundDrawablesWithIntrinsicBounds(
                    (if (leftToRight) start else drawableIdResource),
                    top,
                    if (leftToRight) drawableIdResource else end,
                    bottom
                )
            } else {
                val wrappedDrawable = DrawableCompat.wrap(drawableIdResource)
                DrawableCompat.setTint(wrappedDrawable, tintColor)
                setCompoundDrawablesWithIntrinsicBounds(
                    if (leftToRight) start else wrappedDrawable,
                    top,
                    if (leftToRight) wrappedDrawable else end,
                    bottom
                )
            }
        } else {
            // Hiding clears only the end-side slot and keeps whatever drawable sits on the start
            // side.
            setCompoundDrawablesWithIntrinsicBounds(
                if (leftToRight) start else null,
                top,
                if (leftToRight) null else end,
                bottom
            )
        }
    }

    /**
     * Remove the password mask
     */
    private fun unmaskPassword() {
        transformationMethod = null
    }

    /**
     * Enable the password mask using PasswordTransformationMethod
     */
    private fun maskPassword() {
        transformationMethod = PasswordTransformationMethod.getInstance()
    }

    /**
     * Toggle the visibility of the password in the text field and update the visibility indicator
     * to match the current password status.
     */
    fun togglePasswordVisibility() {
        // The selection is saved before the transformation method is swapped and restored
        // afterwards, so the cursor stays where it was.
        val selectionStart = selectionStart
        val selectionEnd = selectionEnd

        if (isShowingPassword) {
            maskPassword()
        } else {
            unmaskPassword()
        }

        setSelection(selectionStart, selectionEnd)

        // Flipped before the redraw, so the icon chosen matches the new state.
        isShowingPassword = !isShowingPassword

        showPasswordVisibilityIndicator(true)
    }

    @Throws(Throwable::class)
    protected fun finalize() {
        drawableEnd = null
    }

    override fun onSaveInstanceState(): Parcelable? {
        val myState = Bundle()
        // Wraps the parent state and the visible flag in one bundle under the companion keys.
        myState.putParcelable(SUPER_STATE_KEY, super.onSaveInstanceState())
        myState.putBoolean(IS_SHOWING_PASSWORD_STATE_KEY, isShowingPassword)
        return myState
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        var state = state
        if (state is Bundle) {
            val myState = state as Bundle?

            isShowingPassword = myState!!.getBoolean(IS_SHOWING_PASSWORD_STATE_KEY, false)
            // Only the visible case needs action, since init has already masked the text.
            if (isShowingPassword) {
                unmaskPassword()
            }

            state = myState.getParcelable(SUPER_STATE_KEY)
        }
        super.onRestoreInstanceState(state)
    }

    companion object {
        private val TAG = ShowHidePasswordEditText::class.java.simpleName
        private var IS_SHOWING_PASSWORD_STATE_KEY = "IS_SHOWING_PASSWORD_STATE_KEY"
        private var SUPER_STATE_KEY = "SUPER_STATE_KEY"
    }
}
