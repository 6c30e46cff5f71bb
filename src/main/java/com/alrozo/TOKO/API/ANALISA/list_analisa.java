/*
 * Holds one product's identifiers, title, sale price and provider price, plus a checked flag that
 * starts false and is set by list selection. Of the product data, only the sale price can be
 * changed after construction.
 */
package com.alrozo.TOKO.API.ANALISA;

public class list_analisa {

    String judul, id_barang, id_kategori;
    Integer harga_jual, harga_provider;
    boolean isChecked = false;
    public list_analisa(String id_barang, String id_kategori, String judul, Integer harga_jual, Integer harga_provider) {
        this.id_barang = id_barang;
        this.id_kategori = id_kategori;
        this.judul = judul;
        this.harga_jual = harga_jual;
        this.harga_provider = harga_provider;
    }

    public String getId_kategori(){
        return id_kategori;
    }

    public String getId_barang() {
        return id_barang;
    }

    public void setHarga_jual(Integer harga_jual) {
        this.harga_jual = harga_jual;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getJudul() {
        return judul;
    }

    public Integer getHarga_jual() {
        return harga_jual;
    }

    public Integer getHarga_provider() {
        return harga_provider;
    }

    /**
     * Returns 1 when the sale price is above the provider price, 2 when it is below and 3 when
     * they are equal; for example, 5500 against 5000 gives 1. Both prices are unboxed, so neither
     * may be null.
     */
    public int checkPerbandingan(){
        if (harga_jual > harga_provider){
            return 1;
        }else if (harga_jual < harga_provider){
            return 2;
        }else{
            return 3;
        }
    }

}
