/*
 * Kinds of receipt template row; each selects its own dialog form and preview.
 */
package com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.CREATE_TEMPLATE;

public enum TemplateTipe {

    TEKS_BEBAS,
    JUDUL_DAN_TEKS,
    GAMBAR,
    QR_CODE,
    TRANSAKSI,
    GARIS_DATAR,
    BARIS_BARU;

}
