package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart (not served by the registry): what every chart view shares. It
 * keeps the data, description, legend and listener it is given, draws the legend under the
 * values, grows the values in along y when animated, and tells the listener which entry a tap
 * selected. The subclasses draw the values and find the entry under a point.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends ViewGroup {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    protected T data;
    protected Highlight[] highlighted;
    /** The drawn share of every value along y, 0 to 1; below 1 while animating. */
    protected float phaseY = 1f;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener listener;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
        notifyDataSetChanged();
    }

    /** Removes the data, so the chart shows nothing. */
    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Marks the given entries as selected; null clears the selection. */
    public void highlightValues(Highlight[] highlights) {
        highlighted = highlights;
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Draws the values inside area. */
    protected abstract void drawContent(Canvas canvas, RectF area);

    /** The selection for the entry under the point, or null when there is none. */
    protected abstract Highlight highlightAt(float x, float y);

    /** The entry a selection stands for, or null when the data no longer holds it. */
    protected abstract Entry entryFor(Highlight highlight);

    /** Adds one label and colour per legend item. */
    protected abstract void collectLegend(List<String> labels, List<Integer> colors);

    protected boolean isHighlighted(int dataSetIndex, float x) {
        if (highlighted != null) {
            for (Highlight h : highlighted) {
                if (h != null && h.getDataSetIndex() == dataSetIndex && h.getX() == x) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Highlight h = highlightAt(event.getX(), event.getY());
            Entry e = h == null ? null : entryFor(h);
            highlighted = e == null ? null : new Highlight[]{h};
            if (listener != null) {
                if (e == null) {
                    listener.onNothingSelected();
                } else {
                    listener.onValueSelected(e, h);
                }
            }
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || !data.hasEntries()) {
            return;
        }
        RectF area = new RectF(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (legend.isEnabled()) {
            List<String> labels = new ArrayList<>();
            List<Integer> colors = new ArrayList<>();
            collectLegend(labels, colors);
            if (!labels.isEmpty()) {
                area.bottom -= drawLegend(null, labels, colors, area, 0);
                drawLegend(canvas, labels, colors, area, area.bottom);
            }
        }
        drawContent(canvas, area);
    }

    /**
     * Lays the legend out from top down, one colour box and label per item, wrapping onto a new
     * line when word wrap is on. It draws only when canvas is not null, and returns its height.
     */
    private float drawLegend(Canvas canvas, List<String> labels, List<Integer> colors, RectF area, float top) {
        float size = 11 * density;
        float line = size * 1.6f;
        float box = size * 0.8f;
        float x = area.left;
        float y = top;
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < labels.size(); i++) {
            float width = box + size * 0.4f + paint.measureText(labels.get(i)) + size;
            if (legend.isWordWrapEnabled() && x > area.left && x + width > area.right) {
                x = area.left;
                y += line;
            }
            if (canvas != null) {
                paint.setColor(colors.get(i));
                canvas.drawRect(x, y + (line - box) / 2, x + box, y + (line + box) / 2, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(labels.get(i), x + box + size * 0.4f,
                        y + line / 2 - (paint.ascent() + paint.descent()) / 2, paint);
            }
            x += width;
        }
        return y + line - top;
    }
}
