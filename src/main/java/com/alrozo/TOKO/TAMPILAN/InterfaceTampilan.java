/*
 * Callback through which a host receives a result type and id_tampilan.
 */
package com.alrozo.TOKO.TAMPILAN;

public interface InterfaceTampilan {
    void onSelectedData(String tipe, String id_tampilan);
}
