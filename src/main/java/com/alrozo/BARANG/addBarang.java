package com.alrozo.BARANG;

import android.os.Bundle;

/**
 * A new product on editBarang's form. With the extra "duplikat" the form opens filled with that
 * product; either way the save goes out with an empty id_barang, so the backend stores a new
 * product, and the screen returns RESULT_OK as editBarang does.
 */
public class addBarang extends editBarang {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String duplikat = getIntent().getStringExtra("duplikat");
        getIntent().putExtra("id_barang", duplikat == null ? "" : duplikat);
        super.onCreate(savedInstanceState);
        id_barang = "";
        getSupportActionBar().setTitle("Tambah Produk");
    }
}
