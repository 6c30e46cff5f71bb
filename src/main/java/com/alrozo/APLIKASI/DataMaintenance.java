/*
 * Holds three strings for one member record (a name, an email and a user id), set once in the
 * constructor and read back through getters.
 */
package com.alrozo.APLIKASI;

class DataMaintenance {
    String nama_member;
    String email_member;
    String id_user;

    public String getNama_member() {
        return nama_member;
    }

    public String getEmail_member() {
        return email_member;
    }

    public String getId_user() {
        return id_user;
    }

    public DataMaintenance(String nama_member, String email_member, String id_user) {
        this.nama_member = nama_member;
        this.email_member = email_member;
        this.id_user = id_user;
    }
}
