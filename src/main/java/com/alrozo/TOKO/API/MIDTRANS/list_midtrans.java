/*
 * Holds one payment record as eight strings set through the constructor and read through getters.
 * There are no setters, so a record does not change once it is built.
 */
package com.alrozo.TOKO.API.MIDTRANS;

public class list_midtrans {

    /**
     * Every value stays a string, including the amount. Recycle_Midtrans compares several of them
     * with the text "null" and formats jumlah_topup through GueUtils.getAngkaHarga.
     */
    private String token_topup, id_user, tipe_transaksi, jumlah_topup, id_trx, status, tanggal_buat, tanggal_paid;

    public list_midtrans (String token_topup, String id_user, String tipe_transaksi, String jumlah_topup, String id_trx, String status, String tanggal_buat, String tanggal_paid) {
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
