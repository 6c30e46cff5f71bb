/*
 * Callbacks for a navigation item edited at an index, or added.
 */
package com.alrozo.TOKO.BRANDING.NavigasiBawah;

public interface onNavBawahEdited {
    void onNavEdited(int postnav, NavigasiClass navigasiClass);
    void onNavAdded(NavigasiClass navigasiClass);
}
