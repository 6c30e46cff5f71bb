/*
 * Callback receiving the chosen icon, either an icon URL or an uploaded file name.
 */
package com.alrozo.TOKO.ICON_BROWSER;

public interface OnIconSelected {
    void OnIconSelected(String filename);
}
