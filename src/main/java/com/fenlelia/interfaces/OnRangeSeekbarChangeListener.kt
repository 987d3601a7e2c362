package com.fenlelia.interfaces

/**
 * Called by AppRangeSeekbar whenever a thumb moves, and once with the current values when the
 * listener is set or apply() runs. Values are whole numbers.
 */
interface OnRangeSeekbarChangeListener {
    fun valueChanged(minValue: Number, maxValue: Number)
}
