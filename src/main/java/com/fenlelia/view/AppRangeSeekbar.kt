/*
 * Draws a horizontal bar with two round thumbs that mark a selected range, and lets the user drag
 * either thumb. The chaining setters only record the range and the start values; apply() clamps
 * and rounds the start values into selectedMin and selectedMax and redraws. On a touch, the thumb
 * nearer the finger is picked at ACTION_DOWN and moved by every later event through xToValue. The
 * change listener hears every step that changes a value, and the final-value listener hears once
 * when the drag ends. valueToX and xToValue map between values and pixels on a bar inset by the
 * thumb radius at both ends.
 */
package com.fenlelia.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.fenlelia.R
import com.fenlelia.interfaces.OnRangeSeekbarChangeListener
import com.fenlelia.interfaces.OnRangeSeekbarFinalValueListener

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Two-thumb range bar. The setters only store values; apply() moves the thumbs to the start values.
 * Thumbs move in whole steps and the listeners get Ints.
 */
class AppRangeSeekbar : View {

    /**
     * Bounds of the range; apply() lifts maxValue to minValue when it was set lower.
     */
    private var minValue = 0f
    private var maxValue = 100f
    /**
     * Read only by apply(), which rounds and clamps them; setting them alone moves nothing.
     */
    private var minStartValue = 0f
    private var maxStartValue = 100f

    // Current positions of the two thumbs, always whole numbers within minValue..maxValue.
    private var selectedMin = 0f
    private var selectedMax = 100f

    private var changeListener: OnRangeSeekbarChangeListener? = null
    private var finalValueListener: OnRangeSeekbarFinalValueListener? = null

    /**
     * Radius in pixels; it also sets the wanted height in onMeasure and the inset of both bar
     * ends.
     */
    private val thumbRadius = dp(10f)
    private val barHeight = dp(4f)

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rangePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val pressedThumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * One of NONE, MIN or MAX; set on ACTION_DOWN, reset on up or cancel, and used by onDraw to
     * choose the paint.
     */
    private var pressedThumb = NONE

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        barPaint.color = 0xFFCCCCCC.toInt()
        rangePaint.color = ContextCompat.getColor(context, R.color.colorPrimary)
        thumbPaint.color = ContextCompat.getColor(context, R.color.colorPrimary)
        // The dragged thumb takes the accent colour so it stands apart from the idle one.
        pressedThumbPaint.color = ContextCompat.getColor(context, R.color.colorAccent)
        isClickable = true
    }

    /**
     * Example:
     * setMinValue(18f).setMaxValue(60f).setMinStartValue(20.4f).setMaxStartValue(70f).apply()
     * gives thumbs at 20 and 60.
     */
    fun setMinValue(value: Float): AppRangeSeekbar {
        minValue = value
        return this
    }

    fun setMaxValue(value: Float): AppRangeSeekbar {
        maxValue = value
        return this
    }

    fun setMinStartValue(value: Float): AppRangeSeekbar {
        minStartValue = value
        return this
    }

    fun setMaxStartValue(value: Float): AppRangeSeekbar {
        maxStartValue = value
        return this
    }

    /**
     * Puts the thumbs on the start values (kept inside the range) and reports them to the change
     * listener. The final-value listener is not called: it reports user drags only.
     */
    fun apply() {
        if (maxValue < minValue) maxValue = minValue
        selectedMin = clamp(minStartValue.roundToInt().toFloat())
        selectedMax = clamp(maxStartValue.roundToInt().toFloat())
        // A max start below the min start is raised to it, so with starts 50 and 30 both thumbs
        // sit on 50.
        if (selectedMax < selectedMin) selectedMax = selectedMin
        invalidate()
        notifyChanged()
    }

    fun setOnRangeSeekbarChangeListener(listener: OnRangeSeekbarChangeListener) {
        changeListener = listener
        // Reports the current values at once, which are 0 and 100 when apply() has not run yet.
        notifyChanged()
    }

    fun setOnRangeSeekbarFinalValueListener(listener: OnRangeSeekbarFinalValueListener) {
        finalValueListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height asks for the thumb diameter plus vertical padding so the circles are not cut off;
        // width takes whatever the parent offers.
        val wanted = (thumbRadius * 2).toInt() + paddingTop + paddingBottom
        val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Vertical centre of the padded area; the bar, the range and both thumbs are drawn around
        // it.
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val left = barLeft()
        val right = barRight()
        canvas.drawRect(left, cy - barHeight / 2, right, cy + barHeight / 2, barPaint)
        val minX = valueToX(selectedMin)
        val maxX = valueToX(selectedMax)
        canvas.drawRect(minX, cy - barHeight / 2, maxX, cy + barHeight / 2, rangePaint)
        canvas.drawCircle(minX, cy, thumbRadius, if (pressedThumb == MIN) pressedThumbPaint else thumbPaint)
        canvas.drawCircle(maxX, cy, thumbRadius, if (pressedThumb == MAX) pressedThumbPaint else thumbPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pressedThumb = nearestThumb(event.x)
                // Stops a scrolling parent from taking the gesture over once a thumb is being
                // dragged.
                parent?.requestDisallowInterceptTouchEvent(true)
                // A plain tap also jumps the nearer thumb to the tapped point.
                moveThumb(event.x)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (pressedThumb != NONE) moveThumb(event.x)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (pressedThumb != NONE) {
                    // On cancel the thumb stays where the last move left it; only a real release
                    // is applied as a position.
                    if (event.actionMasked == MotionEvent.ACTION_UP) moveThumb(event.x)
                    pressedThumb = NONE
                    parent?.requestDisallowInterceptTouchEvent(false)
                    invalidate()
                    // Fires at the end of every drag, even when the values ended up unchanged.
                    finalValueListener?.finalValue(selectedMin.toInt(), selectedMax.toInt())
                    if (event.actionMasked == MotionEvent.ACTION_UP) performClick()
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * The thumb closer to x is taken; when both sit on the same spot, a touch left of them takes the
     * min thumb and one right of them the max thumb.
     */
    private fun nearestThumb(x: Float): Int {
        val minDistance = abs(x - valueToX(selectedMin))
        val maxDistance = abs(x - valueToX(selectedMax))
        return when {
            minDistance < maxDistance -> MIN
            maxDistance < minDistance -> MAX
            // The tie rule keeps coincident thumbs movable: had MAX been picked for a touch on the
            // left, maxOf(value, selectedMin) would hold it in place.
            x < valueToX(selectedMin) -> MIN
            else -> MAX
        }
    }

    private fun moveThumb(x: Float) {
        // Rounding to whole numbers makes the thumbs move in steps. The min thumb is capped at
        // selectedMax and the max thumb is floored at selectedMin, so they never cross.
        val value = clamp(xToValue(x).roundToInt().toFloat())
        val oldMin = selectedMin
        val oldMax = selectedMax
        if (pressedThumb == MIN) {
            selectedMin = minOf(value, selectedMax)
        } else if (pressedThumb == MAX) {
            selectedMax = maxOf(value, selectedMin)
        }
        invalidate()
        // Moves that stay within the same step do not call the listener again.
        if (oldMin != selectedMin || oldMax != selectedMax) notifyChanged()
    }

    private fun notifyChanged() {
        changeListener?.valueChanged(selectedMin.toInt(), selectedMax.toInt())
    }

    /**
     * The upper bound is at least minValue, so coerceIn gets no empty range while maxValue is
     * still below minValue before apply().
     */
    private fun clamp(value: Float): Float = value.coerceIn(minValue, maxOf(minValue, maxValue))

    private fun barLeft(): Float = paddingLeft + thumbRadius

    /**
     * Never left of barLeft, so a view too narrow for two radii gives a zero-length bar, not a
     * negative one.
     */
    private fun barRight(): Float = maxOf(barLeft(), width - paddingRight - thumbRadius)

    /**
     * Example: range 0..100 and a bar from 30 to 330 px put value 25 at 30 + 0.25 × 300 = 105. An
     * empty range puts every value at the left end.
     */
    private fun valueToX(value: Float): Float {
        if (maxValue <= minValue) return barLeft()
        return barLeft() + (value - minValue) / (maxValue - minValue) * (barRight() - barLeft())
    }

    private fun xToValue(x: Float): Float {
        val span = barRight() - barLeft()
        if (span <= 0f) return minValue
        // Touches beyond either end count as the end, so x = 105 on that bar gives 25, and x = 400
        // gives 100.
        val fraction = ((x - barLeft()) / span).coerceIn(0f, 1f)
        return minValue + fraction * (maxValue - minValue)
    }

    private fun dp(value: Float): Float = value * resources.displayMetrics.density

    companion object {
        /**
         * Codes for pressedThumb.
         */
        private const val NONE = 0
        private const val MIN = 1
        private const val MAX = 2
    }
}
