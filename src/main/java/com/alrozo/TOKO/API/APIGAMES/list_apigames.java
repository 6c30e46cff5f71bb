/*
 * Holds one product's fields as strings (id, code, name, price, stock, image URL); there are no
 * setters, so values are fixed at construction.
 */
package com.alrozo.TOKO.API.APIGAMES;

public class list_apigames {
    String id_barang, kode_produk, nama_barang,harga_barang, stok_barang, url_gambar_barang;

    public list_apigames(String id_barang, String kode_produk, String nama_barang, String harga_barang, String stok_barang, String url_gambar_barang){
        this.id_barang = id_barang;
        this.kode_produk = kode_produk;
        this.nama_barang = nama_barang;
        this.harga_barang = harga_barang;
        this.stok_barang = stok_barang;
        this.url_gambar_barang = url_gambar_barang;
    }

    /**
     * Empty-state placeholder: only the id is set, to "no_data", which RecycleApigames maps to its
     * no-data row, and every other getter returns null.
     */
    public list_apigames(){
        id_barang = "no_data";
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
