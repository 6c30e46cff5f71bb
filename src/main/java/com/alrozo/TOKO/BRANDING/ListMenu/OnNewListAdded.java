/*
 * Delivers a newly built menu entry and its list type to the list owner.
 */
package com.alrozo.TOKO.BRANDING.ListMenu;

public interface OnNewListAdded {
    public void onNewMenuAdded (list_listmenu lMenus, int tipe_menu);
}
