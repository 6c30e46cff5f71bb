/*
 * Triggers paging for a list hosted inside a NestedScrollView. On each scroll it checks whether
 * the last visible item of the grid or linear layout manager is within two items of the end, and
 * if so calls onLoadMore once. The loading flag then blocks further calls until the caller reports
 * completion through setLoaded. addEndOfRequests stops paging for good, while pauseScrollListener
 * suspends it until it is resumed.
 */
package com.alrozo.BARANG;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

public class InfiniteScrollListener implements NestedScrollView.OnScrollChangeListener {
    /**
     * True from the moment onLoadMore fires until setLoaded is called, so one scroll gesture
     * cannot request the same page again and again.
     */
    private boolean loading;
    LinearLayoutManager list;
    private OnLoadMoreListener listener;
    private GridLayoutManager grid;
    private boolean pauseListening = false;
    /**
     * Example: with 20 items, loading starts once the last visible position reaches 18, since 20
     * <= 18 + 2.
     */
    private static final int VISIBLE_THRESHOLD = 2;

    public InfiniteScrollListener(GridLayoutManager gridLayoutManager, LinearLayoutManager linearLayoutManager, OnLoadMoreListener linearListener) {
        this.grid = gridLayoutManager;
        this.list = linearLayoutManager;
        this.listener = linearListener;
    }

    public void setLoaded() {
        loading = false;
    }

    /**
     * Set only by addEndOfRequests and never reset here, so paging stays off for the rest of this
     * listener's life.
     */
    private boolean END_OF_FEED_ADDED = false;
    private int NUM_LOAD_ITEMS = 10;

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int totalItemCount;
        int lastVisibleItem;
        // Grid mode also requires that the scroll, moving down, has reached the bottom of the
        // scroll view's last child; for example, a 2000 px child in an 800 px view qualifies at
        // scrollY 1200 or more.
        if (grid != null) {
            if (v.getChildAt(v.getChildCount() - 1) != null) {
                if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) &&
                        scrollY > oldScrollY) {
                    totalItemCount = grid.getItemCount();
                    lastVisibleItem = grid.findLastVisibleItemPosition();
                    if (v.getChildAt(v.getChildCount() - 1) != null) {
                        if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) &&
                                scrollY > oldScrollY) {
                            //check for scroll down
                            if (!loading && totalItemCount <= lastVisibleItem + VISIBLE_THRESHOLD && totalItemCount != 0 && !END_OF_FEED_ADDED
                                    && !pauseListening) {
                                if (listener != null) {
                                    listener.onLoadMore();
                                }
                                loading = true;
                            }
                        }
                    }
                }
            }
        } else {
            // Linear mode has no bottom check: any scroll away from the origin runs the item-count
            // test.
            if (scrollX != 0 || scrollY != 0) {
                totalItemCount = list.getItemCount();
                lastVisibleItem = list.findLastVisibleItemPosition();
                if (!loading && totalItemCount <= lastVisibleItem + VISIBLE_THRESHOLD && totalItemCount != 0 && !END_OF_FEED_ADDED
                        && !pauseListening) {
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                    loading = true;
                }
            }
        }
    }


    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void addEndOfRequests() {
        END_OF_FEED_ADDED = true;
    }

    public void pauseScrollListener(boolean val) {
        this.pauseListening = val;
    }
}
