/*
 * Holds one search result. The id and name are given at construction, while the price, stock and
 * image URL start as null and are set afterwards. Every method is protected, so only this package
 * and subclasses can call them.
 */
package com.alrozo.SEARCH;

public class SearchClass {
    String id_data, nama_data, harga_barang, stok_barang, url_gambar_barang;

    protected SearchClass(String id_data, String nama_data) {
        this.id_data = id_data;
        this.nama_data = nama_data;
    }

    protected String getId_data() {
        return id_data;
    }

    protected String getNama_data() {
        return nama_data;
    }

    protected String getHarga_barang() {
        return harga_barang;
    }

    protected void setHarga_barang(String harga_barang) {
        this.harga_barang = harga_barang;
    }

    protected String getStok_barang() {
        return stok_barang;
    }

    protected void setStok_barang(String stok_barang) {
        this.stok_barang = stok_barang;
    }

    protected String getUrl_gambar_barang() {
        return url_gambar_barang;
    }

    protected void setUrl_gambar_barang(String url_gambar_barang) {
        this.url_gambar_barang = url_gambar_barang;
    }
}
