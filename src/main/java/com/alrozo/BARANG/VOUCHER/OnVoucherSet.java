/*
 * Callback that receives the voucher list when the voucher dialog closes.
 */
package com.alrozo.BARANG.VOUCHER;

import java.util.ArrayList;

public interface OnVoucherSet {
    void OnVoucherProdukIsSet(ArrayList<list_voupro> data);
}
