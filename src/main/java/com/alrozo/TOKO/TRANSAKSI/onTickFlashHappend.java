/*
 * Callback for a running countdown's text updates and its end.
 */
package com.alrozo.TOKO.TRANSAKSI;

public interface onTickFlashHappend {
    void onTick(String text);
    void onFinised();
}
