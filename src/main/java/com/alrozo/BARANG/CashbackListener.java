/*
 * Callback that delivers a chosen cashback, as a JSON object, to its listener.
 */
package com.alrozo.BARANG;

import org.json.JSONObject;

public interface CashbackListener {
    void onCashbackSelected(JSONObject hasil_cashback);

}
