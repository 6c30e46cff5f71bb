/*
 * Holds a membership id and name, set in the constructor and read back through two getters.
 */
package com.alrozo.TOKO.MEMBERSHIP;

public class ListSpinner5 {
    String id_ship , nama_ship;

    public String getId_ship() {
        return id_ship;
    }

    public String getNama_ship() {
        return nama_ship;
    }

    public ListSpinner5(String id_ship, String nama_ship) {
        this.id_ship = id_ship;
        this.nama_ship = nama_ship;
    }
}
