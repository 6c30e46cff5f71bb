/*
 * Draws the first set as pie slices, with no rotation by touch, no centre text and none of the
 * library's translucent ring around the hole.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's pie chart (the library is not served by the registry): the
 * entries of the first data set are drawn as slices clockwise from the top, sized by their share
 * of the total, with their values (or percentages) and, if asked, their labels written inside. A
 * selected slice is drawn larger. A selection's x is the slice index.
 */
public class PieChart extends Chart<PieData> {

    private static final float START_ANGLE = 270f;
    private static final float HOLE = 0.5f;

    private final RectF oval = new RectF();
    private boolean drawHole = true;
    private boolean usePercentValues;
    private boolean drawSliceText = true;
    private boolean logEnabled;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
        invalidate();
    }

    /** When on, each new data is logged with its slice count and total. */
    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    @Override
    public void setData(PieData data) {
        super.setData(data);
        if (logEnabled && data != null) {
            List<PieEntry> values = data.getDataSetByIndex(0).getValues();
            Log.i("PieChart", values.size() + " slices, total " + total(values));
        }
    }

    private static float total(List<PieEntry> values) {
        float total = 0;
        for (PieEntry e : values) {
            total += e.getValue();
        }
        return total;
    }

    @Override
    protected void drawContent(Canvas canvas, RectF area) {
        PieDataSet set = data.getDataSetByIndex(0);
        List<PieEntry> values = set.getValues();
        float total = total(values);
        if (total <= 0) {
            return;
        }
        // Selected slices grow by 6 dp, where the library's default selection shift is 18 dp.
        float grow = 6 * density;
        float radius = Math.min(area.width(), area.height()) / 2 - grow;
        oval.set(area.centerX() - radius, area.centerY() - radius, area.centerX() + radius, area.centerY() + radius);

        float angle = START_ANGLE;
        for (int j = 0; j < values.size(); j++) {
            float sweep = values.get(j).getValue() / total * 360 * phaseY;
            RectF slice = new RectF(oval);
            if (isHighlighted(0, j)) {
                slice.inset(-grow, -grow);
            }
            paint.setColor(set.getColor(j));
            canvas.drawArc(slice, angle, sweep, true, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(oval.centerX(), oval.centerY(), radius * HOLE, paint);
        }

        paint.setColor(data.getValueTextColor());
        paint.setTextSize(data.getValueTextSize() * density);
        paint.setTextAlign(Paint.Align.CENTER);
        float textRadius = drawHole ? radius * (1 + HOLE) / 2 : radius * 0.65f;
        angle = START_ANGLE;
        for (PieEntry e : values) {
            float sweep = e.getValue() / total * 360 * phaseY;
            double middle = Math.toRadians(angle + sweep / 2);
            float x = oval.centerX() + (float) Math.cos(middle) * textRadius;
            float y = oval.centerY() + (float) Math.sin(middle) * textRadius;
            if (set.isDrawValuesEnabled()) {
                // The stub appends the percent sign itself; the library passes the percentage to
                // the formatter and adds nothing.
                String text = usePercentValues
                        ? set.getValueFormatter().getFormattedValue(e.getValue() / total * 100) + " %"
                        : set.getValueFormatter().getFormattedValue(e.getValue());
                canvas.drawText(text, x, y, paint);
            }
            if (drawSliceText && e.getLabel() != null) {
                canvas.drawText(e.getLabel(), x, y + paint.getTextSize() * 1.2f, paint);
            }
            angle += sweep;
        }
    }

    @Override
    protected Highlight highlightAt(float x, float y) {
        float radius = oval.width() / 2;
        double distance = Math.hypot(x - oval.centerX(), y - oval.centerY());
        if (radius <= 0 || distance > radius || (drawHole && distance < radius * HOLE)) {
            return null;
        }
        List<PieEntry> values = data.getDataSetByIndex(0).getValues();
        float total = total(values);
        double angle = Math.toDegrees(Math.atan2(y - oval.centerY(), x - oval.centerX()));
        double fromStart = ((angle - START_ANGLE) % 360 + 360) % 360;
        float end = 0;
        for (int j = 0; j < values.size(); j++) {
            end += values.get(j).getValue() / total * 360;
            if (fromStart < end) {
                return new Highlight(j, values.get(j).getValue(), 0);
            }
        }
        return null;
    }

    @Override
    protected Entry entryFor(Highlight highlight) {
        List<PieEntry> values = data.getDataSetByIndex(0).getValues();
        int index = (int) highlight.getX();
        return index >= 0 && index < values.size() ? values.get(index) : null;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        PieDataSet set = data.getDataSetByIndex(0);
        for (int j = 0; j < set.getValues().size(); j++) {
            labels.add(set.getValues().get(j).getLabel());
            colors.add(set.getColor(j));
        }
    }
}
