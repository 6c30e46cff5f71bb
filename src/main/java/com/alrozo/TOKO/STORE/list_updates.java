/*
 * Record for one update entry: theme id, icon URL, theme name, feature type and release notes, all
 * kept as strings.
 */
package com.alrozo.TOKO.STORE;

public class list_updates {



    String id_tema, url_icon, nama_tema, tipe_fitur, catatan_rilis;

    public list_updates(String id_tema, String url_icon, String nama_tema, String tipe_fitur, String catatan_rilis) {
        this.id_tema = id_tema;
        this.url_icon = url_icon;
        this.nama_tema = nama_tema;
        this.tipe_fitur = tipe_fitur;
        this.catatan_rilis = catatan_rilis;
    }

    /**
     * Leaves every field null, so each getter returns null until the fields are assigned.
     */
    public list_updates() {

    }

    public String getId_tema() {
        return id_tema;
    }

    public String getUrl_icon() {
        return url_icon;
    }

    public String getNama_tema() {
        return nama_tema;
    }

    public String getTipe_fitur() {
        return tipe_fitur;
    }

    public String getCatatan_rilis() {
        return catatan_rilis;
    }
}
