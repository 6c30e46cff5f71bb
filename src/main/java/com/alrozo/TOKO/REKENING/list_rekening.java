/*
 * Holds one account row as RekeningActivity.addData parses it, with every field kept as a string.
 * The adapter treats the text "null" and the empty string as missing values. gambar_qris has no
 * setter, so it keeps the value given at construction.
 */
package com.alrozo.TOKO.REKENING;

public class list_rekening {
    private String nama_bank;
    private String atas_nama;
    private String nomor_rekeing;
    private String logo;
    private String id_rekening;
    private String gambar_qris;


    /**
     * Arguments go id first and gambar_qris last, and addData passes them in exactly this order.
     * Swapping two of them would compile but show wrong data.
     */
    public list_rekening(String id_rekening, String nama_bank, String atas_nama, String nomor_rekeing, String logo, String gambar_qris) {
        this.nama_bank = nama_bank;
        this.atas_nama = atas_nama;
        this.nomor_rekeing = nomor_rekeing;
        this.logo = logo;
        this.id_rekening = id_rekening;
        this.gambar_qris = gambar_qris;
    }

    public String getNama_bank() {
        return nama_bank;
    }

    public void setNama_bank(String nama_bank) {
        this.nama_bank = nama_bank;
    }

    public String getAtas_nama() {
        return atas_nama;
    }

    public void setAtas_nama(String atas_nama) {
        this.atas_nama = atas_nama;
    }

    public String getNomor_rekeing() {
        return nomor_rekeing;
    }

    public void setNomor_rekeing(String nomor_rekeing) {
        this.nomor_rekeing = nomor_rekeing;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getGambar_qris() {
        return gambar_qris;
    }

    public String getId_rekening() {
        return id_rekening;
    }

    public void setId_rekening(String id_rekening) {
        this.id_rekening = id_rekening;
    }
}
