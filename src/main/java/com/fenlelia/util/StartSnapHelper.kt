package com.fenlelia.util

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Snaps a horizontal card list so that a card starts at the list's left edge (instead of the
 * centre, as LinearSnapHelper does). At the end of the list the last card stays fully shown.
 */
class StartSnapHelper : LinearSnapHelper() {

    private var horizontalHelper: OrientationHelper? = null
    private var verticalHelper: OrientationHelper? = null

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val out = IntArray(2)
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, helper(layoutManager))
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView, helper(layoutManager))
        }
        return out
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        if (layoutManager !is LinearLayoutManager) return super.findSnapView(layoutManager)
        val first = layoutManager.findFirstVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION) return null
        if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1) return null
        val firstView = layoutManager.findViewByPosition(first) ?: return null
        val helper = helper(layoutManager)
        // The first card wins while at least half of it is still in view, otherwise the next one.
        val shown = helper.getDecoratedEnd(firstView) - helper.startAfterPadding
        return if (shown * 2 >= helper.getDecoratedMeasurement(firstView)) firstView
        else layoutManager.findViewByPosition(first + 1)
    }

    private fun distanceToStart(view: View, helper: OrientationHelper): Int {
        return helper.getDecoratedStart(view) - helper.startAfterPadding
    }

    private fun helper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        return if (layoutManager.canScrollHorizontally()) {
            horizontalHelper?.takeIf { it.layoutManager === layoutManager }
                ?: OrientationHelper.createHorizontalHelper(layoutManager).also { horizontalHelper = it }
        } else {
            verticalHelper?.takeIf { it.layoutManager === layoutManager }
                ?: OrientationHelper.createVerticalHelper(layoutManager).also { verticalHelper = it }
        }
    }
}
