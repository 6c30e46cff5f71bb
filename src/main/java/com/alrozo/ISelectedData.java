/*
 * Callback contract that hands a selection back as one string.
 */
package com.alrozo;

public interface ISelectedData {
    void onSelectedData(String data);
}
