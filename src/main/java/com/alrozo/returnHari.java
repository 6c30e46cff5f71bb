/*
 * Callback carrying a JSON array, a JSON object and a name.
 */
package com.alrozo;

import org.json.JSONArray;
import org.json.JSONObject;

public interface returnHari {
    void onSelectedDataHari(JSONArray hari, JSONObject jam, String namaHari);
}
