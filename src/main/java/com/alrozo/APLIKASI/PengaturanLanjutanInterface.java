/*
 * A single callback that hands a confirmed settings JSONObject to its implementer.
 */
package com.alrozo.APLIKASI;

import org.json.JSONObject;

public interface PengaturanLanjutanInterface {
    void onSettingConfirmed(JSONObject jsonObject);
}
