/*
 * Callback contract: an implementer receives a JSONArray through HasilSetNominal.
 */
package com.alrozo.APLIKASI;

import org.json.JSONArray;

public interface onNominalReturn {
	void HasilSetNominal(JSONArray nominal);
}
