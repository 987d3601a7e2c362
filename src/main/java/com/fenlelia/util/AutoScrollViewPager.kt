package com.fenlelia.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that moves to the next page every INTERVAL ms between startAutoScroll and
 * stopAutoScroll. With cycle on (the default) it wraps from the last page to the first;
 * otherwise it stops on the last page.
 */
class AutoScrollViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private val scrollHandler = Handler(Looper.getMainLooper())
    private var cycle = true
    private var autoScrolling = false

    private val scrollToNext = object : Runnable {
        override fun run() {
            val count = adapter?.count ?: 0
            if (count > 1) {
                val next = currentItem + 1
                if (next < count) {
                    setCurrentItem(next, true)
                } else if (cycle) {
                    setCurrentItem(0, true)
                } else {
                    autoScrolling = false
                    return
                }
            }
            scrollHandler.postDelayed(this, INTERVAL)
        }
    }

    fun startAutoScroll() {
        scrollHandler.removeCallbacks(scrollToNext)
        autoScrolling = true
        scrollHandler.postDelayed(scrollToNext, INTERVAL)
    }

    fun stopAutoScroll() {
        autoScrolling = false
        scrollHandler.removeCallbacks(scrollToNext)
    }

    fun setCycle(cycle: Boolean) {
        this.cycle = cycle
    }

    // A pager off screen does not keep the scrollHandler busy; it resumes when shown again.
    override fun onDetachedFromWindow() {
        scrollHandler.removeCallbacks(scrollToNext)
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (autoScrolling) startAutoScroll()
    }

    companion object {
        private const val INTERVAL = 4000L
    }
}
