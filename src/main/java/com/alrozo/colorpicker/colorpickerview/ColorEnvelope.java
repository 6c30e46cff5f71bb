package com.alrozo.colorpicker.colorpickerview;

/**
 * A colour picked in ColorPickerDialog: the ARGB int and its hex text without "#".
 */
public class ColorEnvelope {

    private final int color;

    public ColorEnvelope(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /** "RRGGBB" for an opaque colour, else "AARRGGBB"; both parse after a leading "#". */
    public String getHexCode() {
        if ((color >>> 24) == 0xFF) {
            return String.format("%06X", color & 0xFFFFFF);
        }
        return String.format("%08X", color);
    }
}
