package com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.CREATE_TEMPLATE;

/**
 * Kind of product a transaction is, guessed from its name; "Auto detect" prints it with the
 * template configured for that kind.
 */
public enum AutoDetectPrint {
    STANDART,
    PASCABAYAR,
    PULSA,
    PLN,
    VOUCHER
}
