package com.fenlelia.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Endless paging for the profile lists. Page 0 is fetched by the screen itself; this listener asks
 * for page 1, 2, ... once the user is within visibleThreshold rows of the end of what is loaded,
 * and asks again only after the list has grown (so an empty last page ends the paging).
 */
abstract class AppInfiniteScrollListenerRecycleView(private val visibleThreshold: Int) : RecyclerView.OnScrollListener() {

    private var linearLayoutManager: LinearLayoutManager? = null
    private var previousTotal = 0
    private var loading = true
    private var currentPage = 0

    abstract fun onLoadMore(current_page: Int)

    fun setLinearLayoutManager(linearLayoutManager: LinearLayoutManager?) {
        this.linearLayoutManager = linearLayoutManager
    }

    /**
     * Back to the state before page 0 arrived.
     */
    fun initialize() {
        previousTotal = 0
        loading = true
        currentPage = 0
    }

    fun initialize(previousTotal: Int, loading: Boolean, currentPage: Int) {
        this.previousTotal = previousTotal
        this.loading = loading
        this.currentPage = currentPage
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Scrolling back up never asks for more.
        if (dy < 0) return
        val manager = linearLayoutManager ?: recyclerView.layoutManager as? LinearLayoutManager ?: return
        val totalItemCount = manager.itemCount
        val visibleItemCount = recyclerView.childCount
        val firstVisibleItem = manager.findFirstVisibleItemPosition()

        if (loading && totalItemCount > previousTotal) {
            // The page asked for has arrived.
            loading = false
            previousTotal = totalItemCount
        }
        // An empty list waits for page 0, which the screen requests itself.
        if (!loading && totalItemCount > 0 &&
            totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
            currentPage++
            loading = true
            onLoadMore(currentPage)
        }
    }
}
