/*
 * Callback that receives the title of the chosen category.
 */
package com.alrozo.TOKO.STORE.SCRIPT;

public interface OnKategoriSelected {
    void onKategoriSelected(String judul);
}
