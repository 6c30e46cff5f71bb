/*
 * Pairs a plain EditText (jumlah_produk) with an EditTextCurrency (harga_grosir) so the two fields
 * travel together as one object; the constructor sets both, and the getters and setters read or
 * replace either field.
 */
package com.alrozo.BARANG;

import android.widget.EditText;

import com.alrozo.CURRENCY.EditTextCurrency;

public class hargaGrosir {

    private EditText jumlah_produk;
    private EditTextCurrency harga_grosir;

    public EditText getJumlah_produk() {
        return jumlah_produk;
    }

    public void setJumlah_produk(EditText jumlah_produk) {
        this.jumlah_produk = jumlah_produk;
    }

    public EditTextCurrency getHarga_grosir() {
        return harga_grosir;
    }

    public void setHarga_grosir(EditTextCurrency harga_grosir) {
        this.harga_grosir = harga_grosir;
    }

    public hargaGrosir(EditText jumlah_produk, EditTextCurrency harga_grosir) {
        this.jumlah_produk = jumlah_produk;
        this.harga_grosir = harga_grosir;
    }
}
