/*
 * Holds one search result as plain strings. The constructor fixes the id and name, while image,
 * price and stock stay null until setProduk fills them (or setGambar_item sets the image alone).
 */
package com.alrozo.SEARCH;

public class SearchClassAdvance {
    private String id_item, nama_item, gambar_item, harga_barang, stok_barang;

    public SearchClassAdvance(String id_item, String nama_item) {
        this.id_item = id_item;
        this.nama_item = nama_item;
    }

    /**
     * Sets all three product fields together, overwriting any image set earlier through
     * setGambar_item.
     */
    public void setProduk(String gambar_item, String harga_barang, String stok_barang) {
        this.gambar_item = gambar_item;
        this.harga_barang = harga_barang;
        this.stok_barang = stok_barang;
    }

    public void setGambar_item(String gambar_item) {
        this.gambar_item = gambar_item;
    }

    public String getId_item() {
        return id_item;
    }

    public String getNama_item() {
        return nama_item;
    }

    public String getGambar_item() {
        return gambar_item;
    }

    public String getHarga_barang() {
        return harga_barang;
    }

    public String getStok_barang() {
        return stok_barang;
    }
}
