/*
 * Holds one product entry as six strings, or, through the no-argument constructor, a marker that
 * stands for an empty list.
 */
package com.alrozo.TOKO.API.TOPUPKUY;

public class list_topupkuy {

    /**
     * Price and stock stay strings; the adapter compares stock with "0" as text.
     */
    String id_barang, kode_produk, nama_barang, harga_barang, stok_barang, url_gambar_barang;

    public list_topupkuy(String id_barang, String kode_produk, String nama_barang,
                       String harga_barang, String stok_barang, String url_gambar_barang) {
        this.id_barang = id_barang;
        this.kode_produk = kode_produk;
        this.nama_barang = nama_barang;
        this.harga_barang = harga_barang;
        this.stok_barang = stok_barang;
        this.url_gambar_barang = url_gambar_barang;
    }

    /**
     * Leaves every field except the id null; the "no_data" id is what
     * RecycleTopupKuy.getItemViewType checks to show the no-data card.
     */
    public list_topupkuy() {
        this.id_barang = "no_data";
    }

    public String getId_barang() {
        return id_barang;
    }

    public String getKode_produk() {
        return kode_produk;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    public String getHarga_barang() {
        return harga_barang;
    }

    public String getStok_barang() {
        return stok_barang;
    }

    public String getUrl_gambar_barang() {
        return url_gambar_barang;
    }
}
