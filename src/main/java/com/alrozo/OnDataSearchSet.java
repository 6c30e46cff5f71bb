package com.alrozo;

/**
 * Reports the chosen item's name and id, or that the search was cancelled.
 */
public interface OnDataSearchSet {
        void onDataSelected(String nama, String id);
        void onCancelSearch();
}
