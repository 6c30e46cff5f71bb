/*
 * Calls a load-more listener when a NestedScrollView is scrolled close to the bottom of its
 * content, but only if the layout manager holds items, no load is pending and the end of the feed
 * has not been flagged. After each load finishes, the caller must call setLoaded, or no later
 * scroll will trigger another load; addEndOfRequests stops triggering until removeEndOfRequests is
 * called.
 */
package com.alrozo.NOTIF;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

public class InfiniteScrollNested implements NestedScrollView.OnScrollChangeListener {

    private boolean loading;
    private static final int VISIBLE_THRESHOLD = 2;
    private OnLoadMoreListener listener;
    private LinearLayoutManager grid;
    private boolean END_OF_FEED_ADDED = false;


    public InfiniteScrollNested(LinearLayoutManager grid, OnLoadMoreListener listener) {
        this.grid = grid;
        this.listener = listener;
    }

    public void setLoaded() {
        loading = false;
    }

    // Loads more once the scroll passes 95% of the scrollable height
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int gridLayoutTotalItemCount = grid.getItemCount();

        // This is the scrollable range. For example, a child 2000 px tall in an 800 px view gives
        // 1200, so the trigger point is 1140 and a scrollY of 1140 or more fires.
        int px_pergerakan = (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight());
        double persen_pergerakan =
                Double.valueOf(px_pergerakan) * 0.95;
        if (!loading && scrollY >= persen_pergerakan && gridLayoutTotalItemCount != 0 && !END_OF_FEED_ADDED) {
            if (listener != null)
                listener.onLoadMore();
            // The flag is set even when no listener is attached, which blocks later triggers until
            // setLoaded.
            loading = true;
        }

    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void addEndOfRequests() {
        END_OF_FEED_ADDED = true;
    }

    public void removeEndOfRequests() {
        END_OF_FEED_ADDED = false;
    }


}
