/*
 * Holds one member as nine strings fixed at construction and read through getters, plus a checked
 * flag, the only value that can change after the object is made.
 */
package com.alrozo.TOKO.MEMBER;

/**
 * One member row of the member list; checked marks it for a bulk action.
 */
public class list_member {

    private String id_user, nama_user, email_user, tanggal_lahir, jenis_kelamin, nomor_telepon,
            foto_profil, status_member, status_referral;
    /**
     * False for every new member until set_checked changes it.
     */
    private boolean checked;

    /**
     * All nine parameters are strings, so the compiler cannot catch a swapped pair; callers must
     * keep this order.
     */
    public list_member(String id_user, String nama_user, String email_user, String tanggal_lahir,
                       String jenis_kelamin, String nomor_telepon, String foto_profil,
                       String status_member, String status_referral) {
        this.id_user = id_user;
        this.nama_user = nama_user;
        this.email_user = email_user;
        this.tanggal_lahir = tanggal_lahir;
        this.jenis_kelamin = jenis_kelamin;
        this.nomor_telepon = nomor_telepon;
        this.foto_profil = foto_profil;
        this.status_member = status_member;
        this.status_referral = status_referral;
    }

    public String getId_user() {
        return id_user;
    }

    public String getNama_user() {
        return nama_user;
    }

    public String getEmail_user() {
        return email_user;
    }

    public String getTanggal_lahir() {
        return tanggal_lahir;
    }

    public String getJenis_kelamin() {
        return jenis_kelamin;
    }

    public String getNomor_telepon() {
        return nomor_telepon;
    }

    public String getFoto_profil() {
        return foto_profil;
    }

    public String getStatus_member() {
        return status_member;
    }

    public String getStatus_referral() {
        return status_referral;
    }

    public boolean is_checked() {
        return checked;
    }

    public void set_checked(boolean checked) {
        this.checked = checked;
    }
}
