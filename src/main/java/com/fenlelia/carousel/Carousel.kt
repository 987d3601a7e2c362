package com.fenlelia.carousel

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.abs
import kotlin.math.min

/**
 * Turns a RecyclerView into a carousel: one row of cards that snaps the nearest card to the
 * centre, can shrink the cards away from the centre and can move on by itself.
 */
class Carousel(
    private val context: Context,
    private val recyclerView: RecyclerView,
    private val adapter: CarouselAdapter
) {
    private val snapHelper = LinearSnapHelper()
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var layoutManager: LinearLayoutManager

    private var scaleView = false
    private var autoScrollEnabled = false
    private var autoScrollInterval = 0L
    private var loop = false

    private val autoScrollRunnable = object : Runnable {
        override fun run() {
            val count = adapter.itemCount
            if (!autoScrollEnabled || count == 0 || !recyclerView.isAttachedToWindow) return
            var next = getCurrentPosition() + 1
            if (next >= count) {
                // Without loop the carousel stops on the last card.
                if (!loop) return
                next = 0
            }
            smoothScrollToCenter(next)
            handler.postDelayed(this, autoScrollInterval)
        }
    }

    init {
        setOrientation(RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        snapHelper.attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                applyScale()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // A drag by the user restarts the wait, so a card is not moved away under a finger.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) restartAutoScroll()
            }
        })
        // The timer lives only while the view is on screen, so a closed screen is not kept busy.
        recyclerView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                restartAutoScroll()
            }

            override fun onViewDetachedFromWindow(v: View) {
                handler.removeCallbacks(autoScrollRunnable)
            }
        })
    }

    fun setOrientation(orientation: Int, reverseLayout: Boolean) {
        layoutManager = object : LinearLayoutManager(context, orientation, reverseLayout) {
            override fun onLayoutCompleted(state: RecyclerView.State?) {
                super.onLayoutCompleted(state)
                applyScale()
            }
        }
        recyclerView.layoutManager = layoutManager
    }

    fun autoScroll(enable: Boolean, interval: Long, loop: Boolean) {
        this.autoScrollEnabled = enable
        this.autoScrollInterval = interval
        this.loop = loop
        restartAutoScroll()
    }

    fun scaleView(enable: Boolean) {
        scaleView = enable
        applyScale()
    }

    fun setCurrentPosition(position: Int) {
        if (position < 0 || position >= adapter.itemCount) return
        layoutManager.scrollToPosition(position)
        // The card exists only after the next layout pass; it is then moved to the centre.
        recyclerView.post {
            val view = layoutManager.findViewByPosition(position) ?: return@post
            val distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, view) ?: return@post
            if (distance[0] != 0 || distance[1] != 0) recyclerView.scrollBy(distance[0], distance[1])
        }
    }

    /**
     * The card nearest the centre, or 0 before the first layout.
     */
    fun getCurrentPosition(): Int {
        val view = snapHelper.findSnapView(layoutManager) ?: return 0
        return layoutManager.getPosition(view)
    }

    private fun restartAutoScroll() {
        handler.removeCallbacks(autoScrollRunnable)
        if (autoScrollEnabled && autoScrollInterval > 0) handler.postDelayed(autoScrollRunnable, autoScrollInterval)
    }

    private fun smoothScrollToCenter(position: Int) {
        val scroller = object : LinearSmoothScroller(context) {
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                return SCROLL_MS_PER_INCH / displayMetrics.densityDpi
            }
        }
        scroller.targetPosition = position
        layoutManager.startSmoothScroll(scroller)
    }

    /**
     * With scaling on, a card shrinks by up to SCALE_DROP as its centre moves away from the
     * carousel's centre; with it off every card is drawn at full size.
     */
    private fun applyScale() {
        val horizontal = layoutManager.orientation == RecyclerView.HORIZONTAL
        val center = (if (horizontal) recyclerView.width else recyclerView.height) / 2f
        for (i in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(i) ?: continue
            var scale = 1f
            if (scaleView && center > 0f) {
                val childCenter = if (horizontal) (child.left + child.right) / 2f else (child.top + child.bottom) / 2f
                scale = 1f - SCALE_DROP * min(1f, abs(center - childCenter) / center)
            }
            child.scaleX = scale
            child.scaleY = scale
        }
    }

    companion object {
        private const val SCALE_DROP = 0.15f
        private const val SCROLL_MS_PER_INCH = 150f
    }
}
