/*
 * Holds one point record for display: product name, point amount, date and point status, all kept
 * as strings, with the user id set separately.
 */
package com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI;

class list_poin {

    String nama_produk,jumlah_poin,tanggal,status_poin,id_user;

    /**
     * The constructor leaves id_user null until setId_user is called.
     */
    public list_poin(String nama_produk, String jumlah_poin, String tanggal, String status_poin) {
        this.nama_produk = nama_produk;
        this.jumlah_poin = jumlah_poin;
        this.tanggal = tanggal;
        this.status_poin = status_poin;
    }

    public String getId_user() {
        return id_user;
    }

    public void setId_user(String id_user) {
        this.id_user = id_user;
    }

    public String getNama_produk() {
        return nama_produk;
    }

    public String getJumlah_poin() {
        return jumlah_poin;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getStatus_poin() {
        return status_poin;
    }
}
