/*
 * Holds one product variant: name, sale price, stock, option texts, a multi option flag and an
 * optional original price, as read and built by the variant dialogs. All fields are boxed and may
 * be null. The option list is stored as passed, so the caller and this object share it.
 */
package com.alrozo.BARANG.VARIAN;

import java.util.ArrayList;

public class ListVarian {
    private String judul;
    private Integer harga_produk;
    private Integer stok;
    private ArrayList<String> list_pilhan;
    private Boolean multi_varian;
    /**
     * Null means no original price; DialogNewVarian stores null rather than 0.
     */
    private Integer harga_asli_var;

    public ListVarian(String judul, Integer harga_produk, Integer stok, ArrayList<String> list_pilhan, Boolean multi_varian, Integer harga_asli_var) {
        this.judul = judul;
        this.harga_produk = harga_produk;
        this.stok = stok;
        this.list_pilhan = list_pilhan;
        this.multi_varian = multi_varian;
        this.harga_asli_var = harga_asli_var;
    }

    public String getJudul() {
        return judul;
    }

    public void setJudul(String judul) {
        this.judul = judul;
    }

    public Integer getHarga_produk() {
        return harga_produk;
    }

    public void setHarga_produk(Integer harga_produk) {
        this.harga_produk = harga_produk;
    }

    public Integer getStok() {
        return stok;
    }

    public void setStok(Integer stok) {
        this.stok = stok;
    }

    public ArrayList<String> getList_pilhan() {
        return list_pilhan;
    }

    public void setList_pilhan(ArrayList<String> list_pilhan) {
        this.list_pilhan = list_pilhan;
    }

    public Integer getHarga_asli_var() {
        return harga_asli_var;
    }

    public void setHarga_asli_var(Integer harga_asli_var) {
        this.harga_asli_var = harga_asli_var;
    }

    public Boolean getMulti_varian() {
        return multi_varian;
    }

    public void setMulti_varian(Boolean multi_varian) {
        this.multi_varian = multi_varian;
    }
}
