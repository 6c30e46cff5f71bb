package com.alrozo.TOKO.POPUP;

/**
 * One day of the week in the popup's day picker, with whether it is chosen.
 */
public class StateVO {

    private String title;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
