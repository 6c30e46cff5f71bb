/*
 * Builds an AlertDialog whose content view is made in code: a preview strip above labelled
 * SeekBars for red, green and blue, with alpha and brightness bars added only when the Builder
 * asks for them. Each slider move repaints the preview from getColor(), which combines the bars'
 * current progress. The Builder only collects settings, and its show() runs the private
 * constructor and then shows the dialog. With a preference name, the starting colour is read from
 * SharedPreferences, and the positive button writes the confirmed colour back before calling the
 * ColorEnvelopeListener.
 */
package com.alrozo.colorpicker.colorpickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrozo.colorpicker.colorpickerview.listeners.ColorEnvelopeListener;

/**
 * Dialog for choosing any colour: sliders for red, green and blue, optional sliders for alpha and
 * brightness, and a preview of the result. The positive button hands the colour to its
 * ColorEnvelopeListener; under a preference name the last confirmed colour is kept and offered
 * again next time.
 */
public class ColorPickerDialog extends AlertDialog {

    /**
     * Key for the confirmed colour int inside the named preferences file; the constructor reads it
     * and the positive button writes it.
     */
    private static final String KEY_COLOR = "color";

    private final View preview;
    /**
     * alpha and brightness stay null when their bars are not attached, and getColor() then uses
     * 255 and 100 in their place.
     */
    private final SeekBar red, green, blue, alpha, brightness;

    private ColorPickerDialog(final Builder builder) {
        super(builder.context, builder.theme);
        Context context = getContext();
        // Without a preference name there is no storage: the dialog starts at gray and the
        // positive button saves nothing.
        final SharedPreferences prefs = builder.preferenceName == null ? null
                : context.getSharedPreferences(builder.preferenceName, Context.MODE_PRIVATE);
        // The stored value already has brightness applied, because getColor() saves scaled
        // channels. The brightness bar restarts at 100, so the same colour comes back on the next
        // opening.
        int start = prefs == null ? Color.GRAY : prefs.getInt(KEY_COLOR, Color.GRAY);

        // 16 dp in pixels, used as the padding and, tripled, as the preview height; for example,
        // density 2.0 gives 32 px of padding and a 96 px strip.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, 0);
        preview = new View(context);
        content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3 * padding));
        red = addBar(content, "Merah", Color.RED, 255, Color.red(start));
        green = addBar(content, "Hijau", Color.GREEN, 255, Color.green(start));
        blue = addBar(content, "Biru", Color.BLUE, 255, Color.blue(start));
        // Without an alpha bar, a stored alpha is not restored, because getColor() then returns
        // full opacity (255).
        alpha = builder.alphaBar ? addBar(content, "Transparansi", Color.GRAY, 255, Color.alpha(start)) : null;
        // Brightness runs from 0 to 100 and starts at 100, so the first colour shown is the stored
        // one unscaled.
        brightness = builder.brightnessBar ? addBar(content, "Kecerahan", Color.DKGRAY, 100, 100) : null;
        // Needed because addBar sets each bar's progress before attaching its listener, so nothing
        // has painted the preview yet.
        updatePreview();

        setTitle(builder.title);
        setView(content);
        setButton(BUTTON_POSITIVE, builder.positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Read at click time, so the colour saved and sent is whatever the sliders show
                // when the button is pressed.
                int color = getColor();
                if (prefs != null) {
                    prefs.edit().putInt(KEY_COLOR, color).apply();
                }
                if (builder.positiveListener != null) {
                    // fromUser is passed as true on every confirmation from this button.
                    builder.positiveListener.onColorSelected(new ColorEnvelope(color), true);
                }
            }
        });
        // The negative and neutral buttons exist only when their text was set; their listeners are
        // passed through unchanged and may be null.
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, builder.negativeListener);
        }
        if (builder.neutralText != null) {
            setButton(BUTTON_NEUTRAL, builder.neutralText, builder.neutralListener);
        }
    }

    /**
     * Adds a label and then a bar to the layout, so the on-screen order follows the order of the
     * calls in the constructor.
     */
    private SeekBar addBar(LinearLayout content, String label, int tint, int max, int value) {
        TextView text = new TextView(getContext());
        text.setText(label);
        content.addView(text);
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(max);
        // Progress is set before the listener is attached, so updatePreview() does not run while
        // the bars created later (and their fields) are still null.
        bar.setProgress(value);
        bar.setProgressTintList(ColorStateList.valueOf(tint));
        bar.setThumbTintList(ColorStateList.valueOf(tint));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        content.addView(bar);
        return bar;
    }

    /** The colour the sliders show now; brightness scales red, green and blue. */
    public int getColor() {
        // Each of red, green and blue is scaled by level/100 with integer division; for example,
        // red 200 at brightness 50 gives 100, and 255 at 33 gives 84 after truncation.
        int level = brightness == null ? 100 : brightness.getProgress();
        return Color.argb(alpha == null ? 255 : alpha.getProgress(),
                red.getProgress() * level / 100,
                green.getProgress() * level / 100,
                blue.getProgress() * level / 100);
    }

    private void updatePreview() {
        preview.setBackgroundColor(getColor());
    }

    /** Collects the dialog's settings; show() builds and shows it. */
    public static class Builder {
        private final Context context;
        private final int theme;
        private CharSequence title;
        private String preferenceName;
        private String positiveText, negativeText, neutralText;
        private ColorEnvelopeListener positiveListener;
        private DialogInterface.OnClickListener negativeListener, neutralListener;
        private boolean alphaBar, brightnessBar;

        /** theme is an AlertDialog theme constant or a style resource id. */
        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setPreferenceName(String preferenceName) {
            this.preferenceName = preferenceName;
            return this;
        }

        public Builder setPositiveButton(String text, ColorEnvelopeListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
            neutralText = text;
            neutralListener = listener;
            return this;
        }

        public Builder attachAlphaSlideBar(boolean attach) {
            alphaBar = attach;
            return this;
        }

        public Builder attachBrightnessSlideBar(boolean attach) {
            brightnessBar = attach;
            return this;
        }

        /**
         * Each call builds a new dialog from the Builder's current values, so settings changed
         * between calls take effect.
         */
        public ColorPickerDialog show() {
            ColorPickerDialog dialog = new ColorPickerDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
