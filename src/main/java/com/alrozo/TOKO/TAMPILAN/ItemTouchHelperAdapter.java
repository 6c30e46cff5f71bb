/*
 * Callback reporting that an item moved from one position to another.
 */
package com.alrozo.TOKO.TAMPILAN;

public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);
}
