package com.alrozo.TOKO.BRANDING.KostumDetailProduk;

/**
 * Receives a menu item built and checked by DialogAddMenuKostumProduk.
 */
public interface OnNewListMenuAdded {
    void OnNewListAdded(list_menu_kostum_produk list_menu_kostum_produk);
}
