/*
 * Receives the variant list when the variant dialog's changes are applied.
 */
package com.alrozo.BARANG.VARIAN;

import java.util.ArrayList;

public interface OnVarianSaved {
    void listVarian(ArrayList<ListVarian> callback, Boolean tampil);
}
