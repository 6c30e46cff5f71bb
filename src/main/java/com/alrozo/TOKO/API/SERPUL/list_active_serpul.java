/*
 * Holds one active-product row as the strings parsed from a server reply. The no-argument
 * constructor makes the placeholder used for an empty result: id_barang is "no_data" and every
 * other field stays null.
 */
package com.alrozo.TOKO.API.SERPUL;

public class list_active_serpul {
    private String id_barang;
    private String judul_produk;
    private String harga_produk;
    private String url_gambar_barang;
    private String product_id;
    private String stok;
    private String nama_produk_serpul;


    public list_active_serpul(String id_barang, String judul_produk, String harga_produk, String url_gambar_barang, String product_id, String stok, String nama_produk_serpul) {
        this.id_barang = id_barang;
        this.judul_produk = judul_produk;
        this.harga_produk = harga_produk;
        this.url_gambar_barang = url_gambar_barang;
        this.product_id = product_id;
        this.stok = stok;
        this.nama_produk_serpul = nama_produk_serpul;
    }

    public list_active_serpul() {
        this.id_barang = "no_data";
    }

    /**
     * org.json's optString returns the text "null" for a JSON null, and this getter turns that
     * into an empty string. It must not be called on the placeholder, whose field is null.
     */
    public String getNama_produk_serpul() {
        return nama_produk_serpul.equals("null") ? "" : nama_produk_serpul;
    }

    public String getStok() {
        return stok;
    }

    public String getId_barang() {
        return id_barang;
    }

    public String getJudul_produk() {
        return judul_produk;
    }

    public String getHarga_produk() {
        return harga_produk;
    }

    public String getUrl_gambar_barang() {
        return url_gambar_barang;
    }

    public String getProduct_id() {
        return product_id;
    }
}
