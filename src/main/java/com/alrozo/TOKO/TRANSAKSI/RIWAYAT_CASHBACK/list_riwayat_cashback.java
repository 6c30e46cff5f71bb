/*
 * Holds one cashback row's five text fields as read from the server reply. They are set once in
 * the constructor and only read afterwards.
 */
package com.alrozo.TOKO.TRANSAKSI.RIWAYAT_CASHBACK;

public class list_riwayat_cashback {

    private String nomor_pembayaran;
    private String hasil_cashback;
    private String status;
    /**
     * Filled from the reply's "tanggal_dibuat" key and shown as the creation date.
     */
    private String tanggal_buat;
    private String tanggal_selesai;

    public list_riwayat_cashback(String nomor_pembayaran, String hasil_cashback, String status, String tanggal_buat, String tanggal_selesai) {
        this.nomor_pembayaran = nomor_pembayaran;
        this.hasil_cashback = hasil_cashback;
        this.status = status;
        this.tanggal_buat = tanggal_buat;
        this.tanggal_selesai = tanggal_selesai;
    }

    public String getNomor_pembayaran() {
        return nomor_pembayaran;
    }

    public String getHasil_cashback() {
        return hasil_cashback;
    }

    public String getStatus() {
        return status;
    }

    public String getTanggal_buat() {
        return tanggal_buat;
    }

    public String getTanggal_selesai() {
        return tanggal_selesai;
    }
}
