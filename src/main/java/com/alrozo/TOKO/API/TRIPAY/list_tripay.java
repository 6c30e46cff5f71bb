/*
 * Holds one payment-history entry as eight string fields, set once in the constructor and exposed
 * only through getters. Missing values are expected as the literal text "null", which
 * Recycle_Tripay checks for in id_trx, status and tanggal_paid.
 */
package com.alrozo.TOKO.API.TRIPAY;

public class list_tripay {

    private String token_topup;
    private String id_user;
    private String tipe_transaksi;
    private String jumlah_topup;
    private String id_trx;
    private String status;
    private String tanggal_buat;
    private String tanggal_paid;

    /**
     * The argument order matches the field order. Every value is kept as text, including the
     * amount, which Recycle_Tripay formats with GueUtils.getAngkaHarga.
     */
    public list_tripay(String token_topup, String id_user, String tipe_transaksi, String jumlah_topup, String id_trx, String status, String tanggal_buat, String tanggal_paid) {
        this.token_topup = token_topup;
        this.id_user = id_user;
        this.tipe_transaksi = tipe_transaksi;
        this.jumlah_topup = jumlah_topup;
        this.id_trx = id_trx;
        this.status = status;
        this.tanggal_buat = tanggal_buat;
        this.tanggal_paid = tanggal_paid;
    }

    public String getToken_topup() {
        return token_topup;
    }

    public String getId_user() {
        return id_user;
    }

    public String getJumlah_topup() {
        return jumlah_topup;
    }

    public String getTipe_transaksi() {
        return tipe_transaksi;
    }

    public String getId_trx() {
        return id_trx;
    }

    public String getStatus() {
        return status;
    }

    public String getTanggal_buat() {
        return tanggal_buat;
    }

    public String getTanggal_paid() {
        return tanggal_paid;
    }
}
