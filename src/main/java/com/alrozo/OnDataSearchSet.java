package com.alrozo;

/**
 * Reports the chosen item's id and name, or that the search was cancelled.
 */
public interface OnDataSearchSet {
        void onDataSelected(String id, String nama);
        void onCancelSearch();
}
