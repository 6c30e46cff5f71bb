/*
 * Carries an auto-update setting in one of two shapes: a provider's change type and value, as
 * built and edited by DialogAutoUpdate, or a provider with a title, a price and a list of product
 * ids.
 */
package com.alrozo.TOKO.API.AUTOUPDATE;

import java.util.ArrayList;

public class ClassSettingAutoUpdate {
    private String tipe_perubahan;
    private String nilai;
    private String provider;
    private String harga;
    private String judul;
    private ArrayList<String> id_barang;

    public ClassSettingAutoUpdate( String tipe_perubahan, String nilai, String provider) {
        this.tipe_perubahan = tipe_perubahan;
        this.nilai = nilai;
        this.provider = provider;
    }

    public ClassSettingAutoUpdate(String provider, String judul, String harga, ArrayList<String> id_barang) {
        this.provider = provider;
        this.judul = judul;
        this.harga = harga;
        this.id_barang = id_barang;
    }

    public String getJudul() {
        return judul;
    }

    public String getHarga() {
        return harga;
    }


    /**
     * Returns only the first id, so it needs the four-argument constructor with a non-empty list;
     * the three-argument constructor leaves the list null.
     */
    public String getId_barang() {
        return id_barang.get(0);
    }

    public ArrayList<String> getListIdBarang() {
        return id_barang;
    }

    public void setTipe_perubahan(String tipe_perubahan) {
        this.tipe_perubahan = tipe_perubahan;
    }

    public void setNilai(String nilai) {
        this.nilai = nilai;
    }

    public String getProvider() {
        return provider;
    }

    public String getTipe_perubahan() {
        return tipe_perubahan;
    }

    /**
     * A missing value reads as "0", so a setting created with a null value, as DialogAutoUpdate
     * does for a new provider, still prints a number.
     */
    public String getNilai() {
        if (this.nilai == null){
            return "0";
        }
        return nilai;
    }

}
