/*
 * Holds one theme's purchase summary: id, title, icon URL, developer name and price.
 * DialogDetailTema fills it from the detail response, and DialogBeliTema reads it to fill its
 * views.
 */
package com.alrozo.TOKO.STORE;

public class DataTemaInfo {
    String url_icon;
    String id_tema;
    String nama_developer;
    Integer harga_beli;
    String judul;

    /**
     * The argument order differs from the field order. url_icon may be null when the response
     * carried no icon_tema image.
     */
    public DataTemaInfo(String id_tema, String judul, String url_icon, String nama_developer, Integer harga_beli) {
        this.id_tema = id_tema;
        this.judul = judul;
        this.url_icon = url_icon;
        this.nama_developer = nama_developer;
        this.harga_beli = harga_beli;
    }

    public String getId_tema() {
        return id_tema;
    }

    public String getJudul() {
        return judul;
    }

    public String getUrl_icon() {
        return url_icon;
    }

    public String getNama_developer() {
        return nama_developer;
    }

    public Integer getHarga_beli() {
        return harga_beli;
    }
}
