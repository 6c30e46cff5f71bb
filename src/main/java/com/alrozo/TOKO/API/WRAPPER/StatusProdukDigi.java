package com.alrozo.TOKO.API.WRAPPER;

/**
 * Recycle_Digi draws only VISIBEL and ADD_PRODUK; other statuses render empty.
 */
public enum StatusProdukDigi {
    //Menampilkan list yang sama dengan yang tersimpan di toko
    VISIBEL,
    //Digunakan untuk menandakan list akan dihapus dari toko
    DELETE,
    //Menampilkan list yang belum tersimpan di toko dengan simpan list untuk mendapatkan kode
    ADD_PRODUK,
    //Menandakan list tidak sama dengan yang tersimpan di toko
    HIDE,

}
