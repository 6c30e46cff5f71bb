/*
 * Callbacks a navigation editor uses to report an edited or reset icon position.
 */
package com.alrozo.TOKO.BRANDING.TeksDanIcon;

public interface onNavAtasEdited {
    void onNavAtasEdited(int pos, String url, int tujuan, String id);

    void onNavAtasReset(int pos);
}
