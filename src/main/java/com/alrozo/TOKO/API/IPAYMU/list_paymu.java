/*
 * Holds one top-up record as seven strings, set once through the constructor and read through
 * getters, with no setters. Amount and dates stay as text; Recycle_Paymu formats the amount and
 * treats the literal text "null" in id_trx, status or tanggal_paid as missing.
 */
package com.alrozo.TOKO.API.IPAYMU;

public class list_paymu {
    private String token_topup;
    private String id_user;
    private String jumlah_topup;
    private String id_trx;
    private String status;
    private String tanggal_buat;
    private String tanggal_paid;

    /**
     * Every argument is a String and they are positional, so swapping two of them still compiles.
     */
    public list_paymu(String token_topup, String id_user, String jumlah_topup, String id_trx, String status, String tanggal_buat, String tanggal_paid) {
        this.token_topup = token_topup;
        this.id_user = id_user;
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
