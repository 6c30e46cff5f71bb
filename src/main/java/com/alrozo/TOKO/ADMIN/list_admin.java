/*
 * Holds one employee account as ten strings, all set once by the constructor and read through
 * getters, with no setters or checks. Recycler_Admin reads every field to fill a card and to build
 * the detail dialog's arguments.
 */
package com.alrozo.TOKO.ADMIN;

public class list_admin {
    private String id_karyawan;
    private String username;

    public String getId_karyawan() {
        return id_karyawan;
    }

    public String getUsername() {
        return username;
    }

    public String getNama_karyawan() {
        return nama_karyawan;
    }

    public String getTanggal_daftar() {
        return tanggal_daftar;
    }

    public String getNo_hp() {
        return no_hp;
    }

    public String getTanggal_login() {
        return tanggal_login;
    }

    public String getHak_akses() {
        return hak_akses;
    }

    public String getFoto_profil_karyawan() {
        return foto_profil_karyawan;
    }

    public String getAkun_aktif() {
        return akun_aktif;
    }

    public String getNama_package() {
        return nama_package;
    }

    private String nama_karyawan;
    private String tanggal_daftar;
    private String no_hp;
    private String tanggal_login;
    private String hak_akses;
    private String foto_profil_karyawan;
    private String akun_aktif;
    private String nama_package;

    /**
     * Callers must pass the arguments in this exact order. Every parameter is a String, so
     * swapping two of them still compiles but stores values in the wrong fields. Values are kept
     * as given, null included.
     */
    public list_admin(String id_karyawan, String username, String nama_karyawan, String tanggal_daftar, String no_hp, String tanggal_login, String hak_akses, String foto_profil_karyawan, String akun_aktif, String nama_package) {
        this.id_karyawan = id_karyawan;
        this.username = username;
        this.nama_karyawan = nama_karyawan;
        this.tanggal_daftar = tanggal_daftar;
        this.no_hp = no_hp;
        this.tanggal_login = tanggal_login;
        this.hak_akses = hak_akses;
        this.foto_profil_karyawan = foto_profil_karyawan;
        this.akun_aktif = akun_aktif;
        this.nama_package = nama_package;
    }
}
