/*
 * Plain record describing a store developer: account id, display name, icon URL and banner URL.
 * All four values are set once in the constructor and only read afterwards.
 */
package com.alrozo.TOKO.STORE;

public class list_developer {
    String id_akun_dev, nama_developer, url_icon, url_banner;

    public list_developer(String id_akun_dev, String nama_developer, String url_icon,String url_banner) {
        this.id_akun_dev = id_akun_dev;
        this.nama_developer = nama_developer;
        this.url_icon = url_icon;
        this.url_banner=url_banner;
    }

    public String getId_akun_dev() {
        return id_akun_dev;
    }

    public String getNama_developer() {
        return nama_developer;
    }

    public String getUrl_icon() {
        return url_icon;
    }

    public String getUrl_banner(){
        return url_banner;
    }
}
