package com.fenlelia.interfaces

/**
 * Called by AppRangeSeekbar when the user lifts the finger after dragging a thumb. Values are
 * whole numbers.
 */
interface OnRangeSeekbarFinalValueListener {
    fun finalValue(minValue: Number, maxValue: Number)
}
