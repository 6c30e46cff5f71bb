/*
 * Callbacks to set or delete the membership price entry at a given list position.
 */
package com.alrozo.BARANG;

import org.json.JSONObject;

public interface OnMembershipProdukSet {
    void OnMembershipSet(String id_membership, String nama_membership, JSONObject jHarga, Integer position);
    void deleteMembership(Integer position);
}
