/*
 * Holds one mutation record: strings for token, user, status, dates and type, and Integer amounts.
 * All are set once in the constructor and exposed only through getters. Two amounts are derived
 * from the integers and returned as strings.
 */
package com.alrozo.TOKO.API.CEKMUTASI;

public class list_cekmutasi {
    private String token_topup;
    private String id_user;
    private String status;
    private String tanggal_buat;
    private String tanggal_paid;
    private String tipe_transaksi;
    private Integer kode_unik;
    private Integer biaya_admin;
    private Integer total_transaksi;
    public list_cekmutasi(String token_topup, String id_user, String status, String tanggal_buat,String tanggal_paid, String tipe_transaksi, Integer kode_unik, Integer biaya_admin,Integer total_transaksi ) {
        this.token_topup = token_topup;
        this.id_user = id_user;
        this.status = status;
        this.tanggal_buat = tanggal_buat;
        this.tanggal_paid = tanggal_paid;
        this.tipe_transaksi = tipe_transaksi;
        this.kode_unik = kode_unik;
        this.biaya_admin = biaya_admin;
        this.total_transaksi = total_transaksi;
    }

    public String getToken_topup() {
        return token_topup;
    }

    public String getId_user() {
        return id_user;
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

    public String getTipe_transaksi() {
        return tipe_transaksi;
    }

    public Integer getKode_unik() {
        return kode_unik;
    }

    public Integer getBiaya_admin() {
        return biaya_admin;
    }

    public Integer getTotal_transaksi() {
        return total_transaksi;
    }

    /**
     * The sum unboxes all three Integers, so a null one throws NullPointerException. For example,
     * 50000 + 123 + 2500 gives "52623".
     */
    public String getTotalBayar(){
        return String.valueOf(total_transaksi + kode_unik + biaya_admin);
    }

    /**
     * The credited balance leaves out biaya_admin, so the same numbers give "50123".
     */
    public String getSaldoMasuk(){
        return String.valueOf(total_transaksi + kode_unik);
    }
}
