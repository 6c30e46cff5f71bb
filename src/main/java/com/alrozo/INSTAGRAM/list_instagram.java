/*
 * Holds one row's data for Recycler_Instagram: image URL, title, price, weight and quantity as
 * strings, the chosen category and origin ids, a description, a mode flag, a checkbox flag and two
 * saved spinner positions. The adapter reads these on bind and writes the user's edits back
 * through the setters.
 */
package com.alrozo.INSTAGRAM;

public class list_instagram {
    String gambar, judul;
    String harga, berat, jumlah;
    String id_kategori, id_origin, deskripsi;
    /**
     * Boolean objects rather than primitives. The adapter unboxes both in if tests, so rows it
     * binds as data need non-null values.
     */
    Boolean selected, checkBoxSelected;
    /**
     * Spinner indices applied with setSelection on bind. The adapter's spinner listeners update
     * only id_kategori and id_origin, not these.
     */
    int posisi_ketegori, posisi_origin;

    /**
     * All twelve values are stored as given, with no checks or defaults.
     */
    public list_instagram(String gambar, String judul, String harga, String berat, String jumlah, String id_kategori, String id_origin, String deskripsi, Boolean selected, Boolean checkBoxSelected, int posisi_ketegori, int posisi_origin) {
        this.gambar = gambar;
        this.judul = judul;
        this.harga = harga;
        this.berat = berat;
        this.jumlah = jumlah;
        this.id_kategori = id_kategori;
        this.id_origin = id_origin;
        this.deskripsi = deskripsi;
        this.selected = selected;
        this.checkBoxSelected = checkBoxSelected;
        this.posisi_ketegori = posisi_ketegori;
        this.posisi_origin = posisi_origin;
    }

    public String getGambar() {
        return gambar;
    }

    public void setGambar(String gambar) {
        this.gambar = gambar;
    }

    public String getJudul() {
        return judul;
    }

    public void setJudul(String judul) {
        this.judul = judul;
    }

    public String getHarga() {
        return harga;
    }

    public void setHarga(String harga) {
        this.harga = harga;
    }

    public String getBerat() {
        return berat;
    }

    public void setBerat(String berat) {
        this.berat = berat;
    }

    public String getJumlah() {
        return jumlah;
    }

    public void setJumlah(String jumlah) {
        this.jumlah = jumlah;
    }

    public String getId_kategori() {
        return id_kategori;
    }

    public void setId_kategori(String id_kategori) {
        this.id_kategori = id_kategori;
    }

    public String getId_origin() {
        return id_origin;
    }

    public void setId_origin(String id_origin) {
        this.id_origin = id_origin;
    }

    public String getDeskripsi() {
        return deskripsi;
    }

    public void setDeskripsi(String deskripsi) {
        this.deskripsi = deskripsi;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Boolean getCheckBoxSelected() {
        return checkBoxSelected;
    }

    public void setCheckBoxSelected(Boolean checkBoxSelected) {
        this.checkBoxSelected = checkBoxSelected;
    }

    public int getPosisi_ketegori() {
        return posisi_ketegori;
    }

    public void setPosisi_ketegori(int posisi_ketegori) {
        this.posisi_ketegori = posisi_ketegori;
    }

    public int getPosisi_origin() {
        return posisi_origin;
    }

    public void setPosisi_origin(int posisi_origin) {
        this.posisi_origin = posisi_origin;
    }
}
