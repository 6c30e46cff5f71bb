/*
 * Declares one callback, onGeneralActionSet, that passes a boolean result to its implementer.
 */
package com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI;

public interface OnGeneralActionListener {

    public void onGeneralActionSet(boolean ok);
}
