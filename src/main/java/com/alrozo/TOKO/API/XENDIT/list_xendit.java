/*
 * Holds one payment record as eight strings, set only by the constructor and read through getters.
 * Recycle_Xendit uses these getters to fill each card and to act on the record.
 */
package com.alrozo.TOKO.API.XENDIT;

public class list_xendit {

    /**
     * All values are strings, including the amount and the dates. The adapter treats the literal
     * "null" as missing for id_trx, status and tanggal_paid.
     */
    private String token_topup,id_user,tipe_transaksi,jumlah_topup,id_trx,status,tanggal_buat,tanggal_paid;

    /**
     * Arguments are positional strings, so passing them out of order compiles without error and
     * silently swaps the fields.
     */
    public list_xendit(String token_topup, String id_user, String tipe_transaksi, String jumlah_topup, String id_trx, String status, String tanggal_buat, String tanggal_paid) {
        this.token_topup = token_topup;
        this.id_user = id_user;
        this.tipe_transaksi = tipe_transaksi;
        this.jumlah_topup = jumlah_topup;
        this.id_trx = id_trx;
        this.status = status;
        this.tanggal_buat=tanggal_buat;
        this.tanggal_paid=tanggal_paid;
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
