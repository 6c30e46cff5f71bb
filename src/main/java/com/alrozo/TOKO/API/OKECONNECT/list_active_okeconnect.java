/*
 * Holds one active-product entry for Recycle_OkeConnect_Active, with every value kept as a string.
 * The seven-argument constructor fills a product card, and the no-argument constructor makes the
 * empty-state entry that the adapter recognises by its id_barang of "no_data".
 */
package com.alrozo.TOKO.API.OKECONNECT;

public class list_active_okeconnect {
    private String id_barang;
    private String judul_produk;
    private String harga_produk;
    private String url_gambar_barang;
    private String product_id;
    private String stok;
    private String nama_produk_okeconnect;

    public list_active_okeconnect(String id_barang, String judul_produk, String harga_produk, String url_gambar_barang, String product_id, String stok, String nama_produk_okeconnect) {
        this.id_barang = id_barang;
        this.judul_produk = judul_produk;
        this.harga_produk = harga_produk;
        this.url_gambar_barang = url_gambar_barang;
        this.product_id = product_id;
        this.stok = stok;
        this.nama_produk_okeconnect = nama_produk_okeconnect;
    }

    /**
     * Every field other than id_barang stays null on this empty-state entry.
     */
    public list_active_okeconnect() {
        this.id_barang = "no_data";
    }

    public String getNama_produk_okeconnect() {
        // Turns the literal text "null" into an empty string; any other name is returned
        // unchanged.
        return nama_produk_okeconnect.equals("null") ? "" : nama_produk_okeconnect;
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
