/*
 * Draws bars at a fixed width of 0.8 x units, where the library's default bar width is 0.85.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Stand-in for MPAndroidChart's bar chart (the library is not served by the registry): each entry
 * is drawn as a bar from 0 up to its value, in its set's colour or gradient. A selected bar is
 * drawn darker.
 */
public class BarChart extends AxisChart<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float xMargin() {
        return 0.5f;
    }

    @Override
    protected void drawEntries(Canvas canvas) {
        float half = (px(1) - px(0)) * 0.4f;
        float base = Math.min(content.bottom, py(0));
        for (int i = 0; i < data.getDataSetCount(); i++) {
            BarDataSet set = data.getDataSetByIndex(i);
            int[] gradient = set.getGradientColor();
            for (int j = 0; j < set.getValues().size(); j++) {
                BarEntry e = set.getValues().get(j);
                float x = px(e.getX());
                float top = py(e.getY() * phaseY);
                RectF bar = new RectF(x - half, Math.min(top, base), x + half, Math.max(top, base));
                if (gradient != null) {
                    paint.setShader(new LinearGradient(0, bar.top, 0, bar.bottom, gradient[0], gradient[1], Shader.TileMode.CLAMP));
                } else {
                    paint.setColor(set.getColor(j));
                }
                canvas.drawRect(bar, paint);
                paint.setShader(null);
                if (isHighlighted(i, e.getX())) {
                    // A selected bar gets a fixed translucent black overlay, where the library
                    // uses the set's highlight colour and alpha.
                    paint.setColor(Color.argb(70, 0, 0, 0));
                    canvas.drawRect(bar, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(data.getValueTextColor());
                    paint.setTextSize(data.getValueTextSize() * density);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), x, bar.top - 4 * density, paint);
                }
            }
        }
    }
}
