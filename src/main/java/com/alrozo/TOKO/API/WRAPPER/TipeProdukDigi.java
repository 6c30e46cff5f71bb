package com.alrozo.TOKO.API.WRAPPER;

/**
 * Every new list_digi starts as PRABAYAR until setTipeProduk changes it.
 */
enum TipeProdukDigi {
    //Untuk mengatur tipe produk dari wrapper
    PRABAYAR,
    PASCABAYAR,
}
