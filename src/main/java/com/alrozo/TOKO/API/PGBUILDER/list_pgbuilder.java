/*
 * Holds one saved entry parsed from the server list: its builder id, list name and destination
 * URL, set in the constructor and read through getters.
 */
package com.alrozo.TOKO.API.PGBUILDER;

public class list_pgbuilder {

    String id_builder, nama_list, url_tujuan;


    public list_pgbuilder(String id_builder, String nama_list, String url_tujuan) {
        this.id_builder = id_builder;
        this.nama_list = nama_list;
        this.url_tujuan = url_tujuan;
    }


    public String getId_builder() {
        return id_builder;
    }

    public String getNama_list() {
        return nama_list;
    }

    public String getUrl_tujuan() {
        return url_tujuan;
    }

}
