/*
 * Holds one category record: its id, display name, image URL and parent id. The adapter treats
 * records whose parent is "0" as top-level categories and groups the rest under the category whose
 * id matches their parent id.
 */
package com.alrozo.TOKO.KATEGORI;

public class list_kategori  {

    private String id_kategori;
    private String nama_kategori;
    private String gambar_kategori,id_parent;

    public list_kategori(String id_kategori, String nama_kategori, String gambar_kategori, String id_parent) {
        this.id_kategori = id_kategori;
        this.nama_kategori = nama_kategori;
        this.gambar_kategori = gambar_kategori;
        this.id_parent = id_parent;
    }

    public String getId_kategori() {
        return id_kategori;
    }

    public void setId_kategori(String id_kategori) {
        this.id_kategori = id_kategori;
    }

    public String getNama_kategori() {
        return nama_kategori;
    }

    public String getId_parent() {
        return id_parent;
    }

    public void setNama_kategori(String nama_kategori) {
        this.nama_kategori = nama_kategori;
    }

    public String getGambar_kategori() {
        return gambar_kategori;
    }
}
