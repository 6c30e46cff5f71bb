/*
 * Callback a settings page uses to ask its host to switch pages.
 */
package com.alrozo.SETTING;

public interface OnChangeSetting {

    void onChangePage(String target);
}
