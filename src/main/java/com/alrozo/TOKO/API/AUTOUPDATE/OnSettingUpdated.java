/*
 * A callback for a finished save or delete, or for a cancelled dialog.
 */
package com.alrozo.TOKO.API.AUTOUPDATE;

public interface OnSettingUpdated {
    void onCancel();
    void settingNew(ClassSettingAutoUpdate classSettingAutoUpdate);
}
