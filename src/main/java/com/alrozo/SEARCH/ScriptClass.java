/*
 * Holds one downloaded script, filled by DialogSearchScript from the keys id_script, nama_tema,
 * id_tema, id_produksi and url_gambar. The value from url_gambar is stored as icon_gambar. Only
 * getters are provided.
 */
package com.alrozo.SEARCH;

public class ScriptClass {
    String id_script, nama_tema, id_tema, id_produksi, icon_gambar;

    public ScriptClass(String id_script, String nama_tema, String id_tema, String id_produksi, String icon_gambar) {
        this.id_script = id_script;
        this.nama_tema = nama_tema;
        this.id_tema = id_tema;
        this.id_produksi = id_produksi;
        this.icon_gambar = icon_gambar;
    }

    public String getId_script() {
        return id_script;
    }

    public String getNama_tema() {
        return nama_tema;
    }

    public String getId_tema() {
        return id_tema;
    }

    public String getId_produksi() {
        return id_produksi;
    }

    public String getIcon_gambar() {
        return icon_gambar;
    }
}
