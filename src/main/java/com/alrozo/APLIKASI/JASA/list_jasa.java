package com.alrozo.APLIKASI.JASA;

/**
 * Holds one service entry's name, number and guarantee as parsed in ActivityJasaUpload;
 * Recycler_Jasa reads them through the getters.
 */
public class list_jasa {
    public String nama_jasa;
    public String nomor_jasa;
    public String garansi;

    public list_jasa(String nama_jasa, String nomor_jasa, String garansi) {
        this.nama_jasa = nama_jasa;
        this.nomor_jasa = nomor_jasa;
        this.garansi = garansi;
    }

    public String getNama_jasa() {
        return nama_jasa;
    }

    public String getNomor_jasa() {
        return nomor_jasa;
    }

    public String getGaransi() {
        return garansi;
    }
}
