package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served by the registry): the description of a chart. The code
 * gives it no text, only turns it off, so it keeps just that switch.
 */
public class Description {

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
