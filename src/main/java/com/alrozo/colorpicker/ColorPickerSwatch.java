package com.alrozo.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One round colour swatch of the palette. The selected one shows a check mark, dark on light
 * colours and white on dark ones. A tap hands the colour to the listener.
 */
public class ColorPickerSwatch extends FrameLayout implements View.OnClickListener {

    /** Receives the colour the user picked. */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final int color;
    private final OnColorSelectedListener listener;

    public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
        super(context);
        this.color = color;
        this.listener = listener;

        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        circle.setStroke(1, Color.LTGRAY);
        setBackground(circle);

        if (checked) {
            TextView check = new TextView(context);
            check.setText("\u2713");
            check.setTextSize(20);
            check.setGravity(Gravity.CENTER);
            boolean light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 > 160;
            check.setTextColor(light ? Color.BLACK : Color.WHITE);
            addView(check, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }
}
