/*
 * Callback carrying a selected item's id, name, price, stock and image URL.
 */
package com.alrozo.TOKO.API.SERPUL;

public interface OnRequestDetailSearch {
    void onDataSelected(String id_barang, String nama_barang, String harga_barang, String stok_barang, String url_gambar);
}
