package com.alrozo.colorpicker.colorpickerview.listeners;

import com.alrozo.colorpicker.colorpickerview.ColorEnvelope;

/**
 * Receives the colour confirmed in ColorPickerDialog.
 */
public interface ColorEnvelopeListener {
    void onColorSelected(ColorEnvelope envelope, boolean fromUser);
}
