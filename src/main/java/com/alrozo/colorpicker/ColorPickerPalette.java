package com.alrozo.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * Table of colour swatches, a set number per row, with a check mark on the selected colour. A tap
 * on a swatch goes to the listener given to init.
 */
public class ColorPickerPalette extends TableLayout {

    private ColorPickerSwatch.OnColorSelectedListener listener;
    private int swatchSize;
    private int margin;
    private int columns;

    public ColorPickerPalette(Context context) {
        super(context);
    }

    public ColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** size is ColorPickerDialogMaterial.SIZE_LARGE or SIZE_SMALL. */
    public void init(int size, int columns, ColorPickerSwatch.OnColorSelectedListener listener) {
        this.columns = Math.max(1, columns);
        this.listener = listener;
        float density = getResources().getDisplayMetrics().density;
        swatchSize = (int) ((size == ColorPickerDialogMaterial.SIZE_LARGE ? 64 : 48) * density);
        margin = (int) ((size == ColorPickerDialogMaterial.SIZE_LARGE ? 8 : 4) * density);
    }

    public void drawPalette(int[] colors, int selectedColor) {
        drawPalette(colors, selectedColor, null);
    }

    /** descriptions, when given, label the swatches for accessibility, one per colour. */
    public void drawPalette(int[] colors, int selectedColor, String[] descriptions) {
        removeAllViews();
        if (colors == null) {
            return;
        }
        TableRow row = null;
        for (int i = 0; i < colors.length; i++) {
            if (i % columns == 0) {
                row = new TableRow(getContext());
                addView(row);
            }
            ColorPickerSwatch swatch = new ColorPickerSwatch(getContext(), colors[i], colors[i] == selectedColor, listener);
            if (descriptions != null && i < descriptions.length) {
                swatch.setContentDescription(descriptions[i]);
            }
            TableRow.LayoutParams params = new TableRow.LayoutParams(swatchSize, swatchSize);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
        }
    }
}
