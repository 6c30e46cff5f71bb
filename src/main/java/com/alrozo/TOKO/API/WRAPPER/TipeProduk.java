/*
 * Lists two product types, PRABAYAR and PASCABAYAR, for use within this package.
 */
package com.alrozo.TOKO.API.WRAPPER;

enum TipeProduk {
    PRABAYAR,
    PASCABAYAR
}
