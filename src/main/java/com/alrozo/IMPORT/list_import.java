/*
 * Mutable record for one product being imported: name, long description, price, weight, stock,
 * condition, origin id, category id and a list of image strings. Every value is kept as a String,
 * and the import adapter edits an entry in place through its setters while the user types.
 */
package com.alrozo.IMPORT;

import java.util.List;

public class list_import {
    /**
     * Numbers stay as strings; for example, price holds whatever getCleanIntValueString returned,
     * and weight and stock hold the typed text.
     */
    private String nama_barang, deskripsi_panjang, harga_barang, berat, jumlah_stok, kondisi, id_origin, id_kategori;
    /**
     * Each entry is passed to Picasso as a load path; an empty string is skipped by the adapter
     * but still gets an image slot.
     */
    private List<String> gambar;

    public list_import(String nama_barang, String deskripsi_panjang, String harga_barang, String berat,
                       String jumlah_stok, String kondisi, String id_origin, String id_kategori,
                       List<String> gambar) {
        this.nama_barang = nama_barang;
        this.deskripsi_panjang = deskripsi_panjang;
        this.harga_barang = harga_barang;
        this.berat = berat;
        this.jumlah_stok = jumlah_stok;
        this.kondisi = kondisi;
        this.id_origin = id_origin;
        this.id_kategori = id_kategori;
        // The list is stored by reference, so later changes to the caller's list show up here.
        this.gambar = gambar;
    }

    public String getNama_barang() {
        return nama_barang;
    }

    public void setNama_barang(String nama_barang) {
        this.nama_barang = nama_barang;
    }

    public String getDeskripsi_panjang() {
        return deskripsi_panjang;
    }

    public void setDeskripsi_panjang(String deskripsi_panjang) {
        this.deskripsi_panjang = deskripsi_panjang;
    }

    public String getHarga_barang() {
        return harga_barang;
    }

    public void setHarga_barang(String harga_barang) {
        this.harga_barang = harga_barang;
    }

    public String getBerat() {
        return berat;
    }

    public void setBerat(String berat) {
        this.berat = berat;
    }

    public String getJumlah_stok() {
        return jumlah_stok;
    }

    public void setJumlah_stok(String jumlah_stok) {
        this.jumlah_stok = jumlah_stok;
    }

    public String getKondisi() {
        return kondisi;
    }

    public void setKondisi(String kondisi) {
        this.kondisi = kondisi;
    }

    public String getId_origin() {
        return id_origin;
    }

    public void setId_origin(String id_origin) {
        this.id_origin = id_origin;
    }

    public String getId_kategori() {
        return id_kategori;
    }

    public void setId_kategori(String id_kategori) {
        this.id_kategori = id_kategori;
    }

    public List<String> getGambar() {
        // Returns the stored list itself rather than a copy.
        return gambar;
    }

    public void setGambar(List<String> gambar) {
        this.gambar = gambar;
    }
}
