/*
 * Callbacks by which the hours picker reports a day's chosen hours or a cancellation.
 */
package com.alrozo.APLIKASI;

import org.json.JSONObject;

public interface EditLibur {
    void onTimeSelected(Integer hari,JSONObject hari_buka_toko);
    void onTimeCanceled(Integer hari);
}
