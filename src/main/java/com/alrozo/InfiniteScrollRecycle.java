package com.alrozo;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore once when scrolling nears the end of the list. Further calls are blocked until
 * setLoaded is called. Exactly one of list or grid_stage is set, depending on which constructor
 * was used.
 */
public class InfiniteScrollRecycle extends RecyclerView.OnScrollListener {

    // visibleThreshold merupakan nilai kapan request load more pesan dimulai.
    // semisal pesan ada 10 dengan nilai visibleThreshold 3
    // maka ketika user scrolling sudah sampai pada pesan ke 10 - 3 == 7
    // request load more udah dimulai
    private static final int VISIBLE_THRESHOLD = 2;
    LinearLayoutManager list;
    private boolean loading;
    private OnLoadMoreListener listener;

    private boolean pauseListening = false;

    private boolean END_OF_FEED_ADDED = false;

    private int NUM_LOAD_ITEMS = 10;

    private StaggeredGridLayoutManager grid_stage;

    public InfiniteScrollRecycle(LinearLayoutManager list, OnLoadMoreListener listener) {
        this.list = list;
        this.listener = listener;
    }

    public InfiniteScrollRecycle(StaggeredGridLayoutManager grid_stage, OnLoadMoreListener listener) {
        this.grid_stage = grid_stage;
        this.listener = listener;
    }

    public void setLoaded() {
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (list != null){
            // Kalau tidak ada pergeseran scroll, gak melakukan apapun
            if (dx == 0 && dy == 0) return;

            // With 10 items and VISIBLE_THRESHOLD 2, loading starts once the last visible position
            // reaches 8.
            int totalItemCount = list.getItemCount();
            int lastVisibleItem = list.findLastVisibleItemPosition();
            // Jika sudah load more gak ada aksi apapun
            if (!loading) {

                // Request load more return pesan sudah dimulai.
                if (totalItemCount <= (lastVisibleItem + VISIBLE_THRESHOLD)) {
                    // Cek kalau end of feed udah ditambah gak ada aksi apapun
                    if (totalItemCount == 0 || END_OF_FEED_ADDED) return;
                    // Kalau listener udah diisi jalankan onLoadMore callback
                    if (!pauseListening){
                        if (listener != null) {
                            listener.onLoadMore();
                        }
                        // loading is set even when no listener is attached. The caller must call
                        // setLoaded after each page or no further loads happen. While paused,
                        // loading is left unchanged.
                        loading = true;
                    }

                }
            }
        }else {
            // Kalau tidak ada pergeseran scroll, gak melakukan apapun
            if (dx == 0 && dy == 0) return;

            int totalItemCount = grid_stage.getItemCount();
            // With several spans, the furthest last-visible position across them is used.
            int lastVisibleItem = findLastVisibleItemPosition();
            // Jika sudah load more gak ada aksi apapun
            if (!loading && totalItemCount <= (lastVisibleItem + VISIBLE_THRESHOLD)) {
                // Cek kalau end of feed udah ditambah gak ada aksi apapun
                if (totalItemCount == 0 || END_OF_FEED_ADDED) return;
                // Kalau listener udah diisi jalankan onLoadMore callback
                if (!pauseListening){
                    if (listener != null) {
                        listener.onLoadMore();
                    }

                    loading = true;
                }
            }
        }
    }

    private int findLastVisibleItemPosition() {

        // Passing null lets the layout manager allocate an array sized to its span count.
        int[] lastVisibleItemPositions = grid_stage.findLastVisibleItemPositions(null);

        return getLastVisibleItem(lastVisibleItemPositions);
    }

    /**
     * Returns the largest position in the array, or 0 for an empty array. For example, [5, 7, 6]
     * gives 7.
     */
    public int getLastVisibleItem(int[] lastVisibleItemPositions) {

        int maxSize = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i];
            }
            else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i];
            }
        }
        return maxSize;
    }

    public void removeEndOfRequests() {
        END_OF_FEED_ADDED = false;
    }

    /**
     * Stops all further onLoadMore calls until removeEndOfRequests is called.
     */
    public void addEndOfRequests() {
        END_OF_FEED_ADDED = true;
    }

    public void pauseScrollListener(boolean pause) {
        this.pauseListening = pause;
    }

    // Interface yang akan dipakai buat callback diactivitynya
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
