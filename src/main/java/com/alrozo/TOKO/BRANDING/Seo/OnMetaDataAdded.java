/*
 * Callback through which the SEO dialogs return an added, edited or deleted entry.
 */
package com.alrozo.TOKO.BRANDING.Seo;

import org.json.JSONObject;

public interface OnMetaDataAdded {
    void onCodeAdded(JSONObject metaDataAdded, Integer posisi, Boolean delete);
}
