package com.fenlelia.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Endless paging for a list that grows at one edge (the chat history). Page 0 is requested by the
 * screen; onLoadMore is then called with page 1, 2, ... when the user comes within a few rows of
 * the edge given by the direction, and again only after the list has grown.
 * TOP means the edge at the top of the screen: with reverseLayout that is the highest positions
 * (the oldest messages), without it position 0.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    public enum LoadOnScrollDirection {
        TOP, BOTTOM
    }

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private final LoadOnScrollDirection direction;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager, LoadOnScrollDirection direction) {
        this.layoutManager = layoutManager;
        this.direction = direction;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount < previousTotalItemCount) {
            // The list was cleared: start again after page 0.
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            loading = true;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (loading || totalItemCount == 0) return;

        // The edge that is at the top of the screen holds the high positions in a reversed layout.
        boolean highEdge = (direction == LoadOnScrollDirection.TOP) == layoutManager.getReverseLayout();
        boolean nearEdge;
        if (highEdge) {
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            nearEdge = lastVisible != RecyclerView.NO_POSITION && lastVisible + VISIBLE_THRESHOLD >= totalItemCount;
        } else {
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            nearEdge = firstVisible != RecyclerView.NO_POSITION && firstVisible <= VISIBLE_THRESHOLD;
        }
        if (nearEdge) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount);
        }
    }
}
