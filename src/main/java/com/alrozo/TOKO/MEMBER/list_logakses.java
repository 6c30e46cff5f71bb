/*
 * Holds one access-log entry: four strings, set only by the constructor and read back through
 * getters with no setters.
 */
package com.alrozo.TOKO.MEMBER;

public class list_logakses {

    public String getTanggal() {
        return tanggal;
    }

    public String getId_lacak_member() {
        return id_lacak_member;
    }

    public String getMerek_hp() {
        return merek_hp;
    }

    public String getSerial_id() {
        return serial_id;
    }

    private  String id_lacak_member,merek_hp,serial_id,tanggal;

    public list_logakses(String id_lacak_member, String merek_hp, String serial_id, String tanggal) {
        this.id_lacak_member = id_lacak_member;
        this.merek_hp = merek_hp;
        this.serial_id = serial_id;
        this.tanggal = tanggal;
    }
}
