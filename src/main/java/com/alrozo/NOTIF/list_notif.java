/*
 * Holds one notification row: six text fields taken from the server reply and two Boolean flags,
 * baca and hapus, each with a getter and setter; SudahDibaca builds the rows and hands lists of
 * them to Recycler_Notifikasi.
 */
package com.alrozo.NOTIF;

public class list_notif {
    private String id_notif, judul_notif, isi_notif, tipe_tujuan, tujuan, tanggal;
    /**
     * Boxed Booleans, so they can hold null; unboxing a null from getBaca or getHapus in a
     * condition throws NullPointerException.
     */
    private Boolean baca, hapus;

    /**
     * Arguments are stored as given; both calls in SudahDibaca pass optString values, "" rather
     * than null for absent keys, with baca true and hapus false.
     */
    public list_notif(String id_notif, String judul_notif, String isi_notif, String tipe_tujuan, String tujuan, String tanggal, Boolean baca, Boolean hapus) {
        this.id_notif = id_notif;
        this.judul_notif = judul_notif;
        this.isi_notif = isi_notif;
        this.tipe_tujuan = tipe_tujuan;
        this.tujuan = tujuan;
        this.tanggal = tanggal;
        this.baca = baca;
        this.hapus = hapus;
    }

    public String getId_notif() {
        return id_notif;
    }

    public void setId_notif(String id_notif) {
        this.id_notif = id_notif;
    }

    public String getJudul_notif() {
        return judul_notif;
    }

    public void setJudul_notif(String judul_notif) {
        this.judul_notif = judul_notif;
    }

    public String getIsi_notif() {
        return isi_notif;
    }

    public void setIsi_notif(String isi_notif) {
        this.isi_notif = isi_notif;
    }

    public String getTipe_tujuan() {
        return tipe_tujuan;
    }

    public void setTipe_tujuan(String tipe_tujuan) {
        this.tipe_tujuan = tipe_tujuan;
    }

    public String getTujuan() {
        return tujuan;
    }

    public void setTujuan(String tujuan) {
        this.tujuan = tujuan;
    }

    public String getTanggal() {
        return tanggal;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }

    public Boolean getHapus() {
        return hapus;
    }

    public void setHapus(Boolean hapus) {
        this.hapus = hapus;
    }

    public Boolean getBaca() {
        return baca;
    }

    public void setBaca(Boolean baca) {
        this.baca = baca;
    }
}
