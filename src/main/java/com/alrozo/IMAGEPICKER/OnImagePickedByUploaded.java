package com.alrozo.IMAGEPICKER;

import org.json.JSONObject;

/**
 * Receives an image chosen from those uploaded before, as {"status":"ok","file_name":url}: the
 * same shape as an upload reply, so the caller can handle it the same way without a new upload.
 */
public interface OnImagePickedByUploaded {
    void imageResultUrl(JSONObject object);
}
