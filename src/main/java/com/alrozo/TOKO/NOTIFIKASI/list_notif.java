/*
 * Holds the eight text fields of one notification row, built from the server JSON by both list
 * fragments and read by Recycler_Notif; each field has a plain getter and setter.
 */
package com.alrozo.TOKO.NOTIFIKASI;

public class list_notif {

    private String id_notif, judul_notif, isi_notif, tipe_tujuan, tujuan, tanggal,id_onesignal, nama_user;

    /**
     * The second argument is nama_user, out of field order; the fragments pass the sender label
     * there and the adapter shows it through getNama_user.
     */
    public list_notif(String id_notif, String nama_user, String judul_notif, String isi_notif, String tipe_tujuan, String tujuan, String tanggal, String id_onesignal) {
        this.id_notif = id_notif;
        this.judul_notif = judul_notif;
        this.isi_notif = isi_notif;
        this.tipe_tujuan = tipe_tujuan;
        this.tujuan = tujuan;
        this.tanggal = tanggal;
        this.id_onesignal = id_onesignal;
        this.nama_user = nama_user;
    }

    public String getNama_user() {
        return nama_user;
    }

    public void setNama_user(String nama_user) {
        this.nama_user = nama_user;
    }

    public String getId_onesignal() {
        return id_onesignal;
    }

    public void setId_onesignal(String id_onesignal) {
        this.id_onesignal = id_onesignal;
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

    /** A piece of a hidden address: an opaque placeholder. */
    public static String fhixq() {
        // Static and constant, so it reads no field and needs no instance.
        return "f0";
    }
}
