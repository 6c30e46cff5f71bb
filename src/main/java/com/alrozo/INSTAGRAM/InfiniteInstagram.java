/*
 * Triggers paging for a grid inside a NestedScrollView. On each downward scroll that reaches the
 * bottom of the scroll content, it compares the grid's item count with the last visible position
 * and calls onLoadMore once, setting loading. Further loads wait until the caller calls setLoaded.
 * addEndOfRequests stops loading permanently, and pauseScrollListener suspends it until it is
 * called again with false.
 */
package com.alrozo.INSTAGRAM;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;

public class InfiniteInstagram implements NestedScrollView.OnScrollChangeListener {
    // The minimum amount of items to have below your current scroll position
// before loading more.
    private static final int VISIBLE_THRESHOLD = 2;
    private GridLayoutManager linearLayoutManager;
    private OnLoadMoreListener listener;
    /**
     * Set when a load is requested and cleared only by setLoaded.
     */
    private boolean loading;
    private boolean pauseListening = false;
    private boolean END_OF_FEED_ADDED = false;
    private int NUM_LOAD_ITEMS = 10;

    public InfiniteInstagram(GridLayoutManager linearLayoutManager, OnLoadMoreListener listener) {
        this.linearLayoutManager = linearLayoutManager;
        this.listener = listener;
    }

    public void setLoaded() {
        loading = false;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The last child is taken as the scroll content; the bottom is reached when scrollY is at
        // least its height minus the viewport height. For example, content 2000 tall in an 800
        // viewport triggers from scrollY 1200, and only while scrolling down.
        if(v.getChildAt(v.getChildCount() - 1) != null) {
            if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) &&
                    scrollY > oldScrollY) {
                int totalItemCount = linearLayoutManager.getItemCount();

                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) &&
                            scrollY > oldScrollY) {
                        // With 10 items, loading starts once position 8 is visible. An empty grid
                        // never loads.
                        if (!loading && (totalItemCount <= (lastVisibleItem + VISIBLE_THRESHOLD)) && (totalItemCount != 0) && !END_OF_FEED_ADDED && !pauseListening) {

                            if (listener != null) {
                                listener.onLoadMore();
                            }
                            // Set even when no listener is registered, so without a setLoaded call
                            // no further load is requested.
                            loading = true;
                        }
                    }
                }
            }
        }
    }

    public void addEndOfRequests(){
        // Nothing in this class clears this flag, so once set no more loads are requested.
        END_OF_FEED_ADDED = true;
    }

    public void pauseScrollListener(boolean pause){
        // Passing true suspends load requests until this is called again with false; the loading
        // and end-of-feed flags are left unchanged.
        pauseListening = pause;
    }


    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
