/*
 * Lays out both axes for the line and bar stubs and then hands the values to the subclass. Unlike
 * the library, there is no zoom or drag, so px and py map the whole data range straight onto
 * content.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Stand-in for MPAndroidChart (not served by the registry): what the line and bar charts share,
 * an x axis under the values and a y axis on each side, with their labels and grid lines, and
 * selection of the entry nearest to a tap along x.
 */
public abstract class AxisChart<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /** Where the values are drawn, and the x and y ranges it spans. */
    protected final RectF content = new RectF();
    private float xMin, xRange, yMin, yRange;

    public AxisChart(Context context) {
        super(context);
    }

    public AxisChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** The room, in x units, left before the first and after the last value. */
    protected abstract float xMargin();

    /** Draws the entries inside content, placed with px and py. */
    protected abstract void drawEntries(Canvas canvas);

    protected float px(float x) {
        return content.left + (x - xMin) / xRange * content.width();
    }

    protected float py(float y) {
        return content.bottom - (y - yMin) / yRange * content.height();
    }

    @Override
    protected void drawContent(Canvas canvas, RectF area) {
        float text = 10 * density;
        float gap = 4 * density;
        paint.setTextSize(text);
        paint.setStrokeWidth(density);

        xMin = data.getXMin() - xMargin();
        xRange = Math.max(data.getXMax() + xMargin() - xMin, 1f);
        // Both y axes share the left axis's range and step, whereas the library scales each axis
        // for the sets that depend on it.
        yMin = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : Math.min(0f, data.getYMin());
        float span = Math.max(data.getYMax() - yMin, 0f);
        // Aims at four y steps, while the library picks steps from the axis label count, which is
        // six by default.
        float yStep = step(span / 4, axisLeft.getGranularity());
        yRange = Math.max(1f, (float) Math.ceil(span / yStep)) * yStep;

        // Y labels always use a plain ValueFormatter, where the library formats them with the
        // axis's own formatter.
        ValueFormatter yFormat = new ValueFormatter();
        float labelWidth = 0;
        for (float v = yMin; v <= yMin + yRange + yStep / 2; v += yStep) {
            labelWidth = Math.max(labelWidth, paint.measureText(yFormat.getFormattedValue(v)) + 2 * gap);
        }
        content.set(area.left + (axisLeft.isEnabled() ? labelWidth : gap), area.top + text,
                area.right - (axisRight.isEnabled() ? labelWidth : gap),
                area.bottom - text * (xAxis.getLabelRotationAngle() == 0 ? 2 : 3));

        for (float v = yMin; v <= yMin + yRange + yStep / 2; v += yStep) {
            float y = py(v);
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(content.left, y, content.right, y, paint);
            paint.setColor(Color.DKGRAY);
            if (axisLeft.isEnabled()) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(yFormat.getFormattedValue(v), content.left - gap, y + text / 3, paint);
            }
            if (axisRight.isEnabled()) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(yFormat.getFormattedValue(v), content.right + gap, y + text / 3, paint);
            }
        }
        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (axisRight.isEnabled()) {
            paint.setColor(axisRight.getAxisLineColor());
            canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        }
        paint.setColor(Color.GRAY);
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);

        float xStep = step((data.getXMax() - data.getXMin()) / Math.max(1, xAxis.getLabelCount() - 1),
                xAxis.getGranularity());
        paint.setTextAlign(Paint.Align.CENTER);
        for (float v = data.getXMin(); v <= data.getXMax() + xStep / 2; v += xStep) {
            float x = px(v);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            String label = xAxis.getValueFormatter().getFormattedValue(v);
            if (xAxis.isAvoidFirstLastClippingEnabled()) {
                float half = paint.measureText(label) / 2;
                x = Math.max(area.left + half, Math.min(area.right - half, x));
            }
            // X labels always go below the values, while the library's x axis defaults to the top.
            float y = content.bottom + text * 1.4f;
            paint.setColor(Color.DKGRAY);
            canvas.save();
            canvas.rotate(xAxis.getLabelRotationAngle(), x, y);
            canvas.drawText(label, x, y, paint);
            canvas.restore();
        }
        drawEntries(canvas);
    }

    /** A label step of at least raw, rounded up to whole granularity steps; never 0. */
    private static float step(float raw, float granularity) {
        if (granularity > 0) {
            return Math.max(1f, (float) Math.ceil(raw / granularity)) * granularity;
        }
        return raw > 0 ? raw : 1f;
    }

    @Override
    protected Highlight highlightAt(float x, float y) {
        if (!content.contains(x, y)) {
            return null;
        }
        Highlight nearest = null;
        float distance = Math.max(24 * density, (px(1) - px(0)) / 2);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            for (Entry e : data.getDataSetByIndex(i).getValues()) {
                float d = Math.abs(px(e.getX()) - x);
                if (d < distance) {
                    distance = d;
                    nearest = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return nearest;
    }

    @Override
    protected Entry entryFor(Highlight highlight) {
        if (highlight.getDataSetIndex() < data.getDataSetCount()) {
            for (Entry e : data.getDataSetByIndex(highlight.getDataSetIndex()).getValues()) {
                if (e.getX() == highlight.getX()) {
                    return e;
                }
            }
        }
        return null;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (int i = 0; i < data.getDataSetCount(); i++) {
            DataSet<? extends Entry> set = data.getDataSetByIndex(i);
            if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                labels.add(set.getLabel());
                colors.add(set.getColor(0));
            }
        }
    }
}
