/*
 * Fixed set of six search categories, one enum constant each.
 */
package com.alrozo.SEARCH;

public enum SearchType {
    PRODUK,
    KATEGORI,
    KOSTUM_HALAMAN,
    MEMBERSHIP,
    LOKASI_PENGIRIMAN,
    WIDGET_DIGTAL,
}
