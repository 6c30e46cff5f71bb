/*
 * Callback for DialogEditNotifikasiWAmember, with one method for save and one for cancel.
 */
package com.alrozo.TOKO.NOTIFIKASI_APP;

public interface onNotifMemberOK {
    /**
     * key is "transaksi", "status_trans" or "status_topup"; v is the edited template text.
     */
    void onNotifMemberOK(String key, String v);
    void onDissmisDialog(Integer tipe);
}
