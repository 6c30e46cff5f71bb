/*
 * Single-method callback; DialogDetailTema implements onBeliRequired by opening DialogBeliTema.
 */
package com.alrozo.TOKO.STORE;

public interface BeliTemaCallback {
    void onBeliRequired();
}
