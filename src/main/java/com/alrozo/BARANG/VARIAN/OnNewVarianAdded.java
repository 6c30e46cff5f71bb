/*
 * Callback from the variant form for a new variant, or for an edited one at a list index.
 */
package com.alrozo.BARANG.VARIAN;

public interface OnNewVarianAdded {
    void onVarianAdded(ListVarian varian);
    void onVarianEdited(ListVarian varian,int pos);
}
