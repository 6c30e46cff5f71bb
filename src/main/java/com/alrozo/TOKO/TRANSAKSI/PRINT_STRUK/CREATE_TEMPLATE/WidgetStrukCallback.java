package com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.CREATE_TEMPLATE;

/**
 * Receives each receipt widget that DialogWidgetStruk builds.
 */
public interface WidgetStrukCallback {
    void onWidgetStrukCreated(TemplateStruk struk);
}
