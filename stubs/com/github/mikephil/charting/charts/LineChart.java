/*
 * Draws line sets, and any mode but cubic bezier gives straight segments, unlike the library's
 * stepped mode.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's line chart (the library is not served by the registry): each
 * data set is drawn as a line through its points, straight or curved, with the area under it
 * filled and circles on the points when the set asks for them. A selected point gets a
 * vertical marker line.
 */
public class LineChart extends AxisChart<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float xMargin() {
        return 0f;
    }

    @Override
    protected void drawEntries(Canvas canvas) {
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = data.getDataSetByIndex(i);
            List<Entry> values = set.getValues();
            if (values.isEmpty()) {
                continue;
            }
            Path line = new Path();
            float lastX = 0;
            float lastY = 0;
            for (int j = 0; j < values.size(); j++) {
                float x = px(values.get(j).getX());
                float y = py(values.get(j).getY() * phaseY);
                if (j == 0) {
                    line.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    // Control points at the segment's middle x ignore the cubic intensity that the
                    // library's curves use.
                    float middle = (lastX + x) / 2;
                    line.cubicTo(middle, lastY, middle, y, x, y);
                } else {
                    line.lineTo(x, y);
                }
                lastX = x;
                lastY = y;
            }

            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(lastX, content.bottom);
                fill.lineTo(px(values.get(0).getX()), content.bottom);
                fill.close();
                canvas.save();
                canvas.clipPath(fill);
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                    drawable.draw(canvas);
                } else {
                    // Without a drawable, the fill is the line colour at alpha 60, unlike the
                    // library's own fill colour at alpha 85.
                    paint.setColor(set.getColor(0));
                    paint.setAlpha(60);
                    canvas.drawRect(content, paint);
                }
                canvas.restore();
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor(0));
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(density);

            float radius = set.isDrawCirclesEnabled() ? set.getCircleSize() * density : 0;
            for (Entry e : values) {
                float x = px(e.getX());
                float y = py(e.getY() * phaseY);
                // Only a vertical marker shows a selection; the library also draws a horizontal
                // one by default.
                if (isHighlighted(i, e.getX())) {
                    paint.setColor(Color.DKGRAY);
                    canvas.drawLine(x, content.top, x, content.bottom, paint);
                }
                if (radius > 0) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, radius, paint);
                    if (set.isDrawCircleHoleEnabled()) {
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(x, y, radius / 2, paint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(data.getValueTextColor());
                    paint.setTextSize(data.getValueTextSize() * density);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), x, y - radius - 4 * density, paint);
                }
            }
        }
    }
}
