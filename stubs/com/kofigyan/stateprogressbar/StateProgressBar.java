/*
 * Draws a progress row in onDraw: one numbered circle per state, joined by lines, with
 * descriptions beneath; the circle count is the larger of the description count and the current
 * state, so three descriptions at state FIVE draw five circles. Each setter redraws, and the
 * measured height is fixed at 64 dp plus padding.
 */
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the StateProgressBar library (not served by the registry): a row of numbered
 * circles, one per state description, joined by a line, with each description under its circle.
 * States up to the current one (all of them once completed) are filled in the foreground colour,
 * and the current description is drawn in its own colour.
 */
public class StateProgressBar extends View {

    public enum StateNumber {
        ONE, TWO, THREE, FOUR, FIVE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private String[] descriptions = new String[0];
    private int currentState = 1;
    private boolean allStatesCompleted;
    private int foregroundColor = Color.rgb(33, 150, 243);
    private int currentDescriptionColor = Color.rgb(33, 150, 243);

    public StateProgressBar(Context context) {
        this(context, null);
    }

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setStateDescriptionData(String[] descriptions) {
        this.descriptions = descriptions == null ? new String[0] : descriptions;
        requestLayout();
        invalidate();
    }

    public void setCurrentStateNumber(StateNumber state) {
        currentState = state.ordinal() + 1;
        invalidate();
    }

    public void setAllStatesCompleted(boolean completed) {
        allStatesCompleted = completed;
        invalidate();
    }

    public void setForegroundColor(int color) {
        foregroundColor = color;
        invalidate();
    }

    public void setCurrentStateDescriptionColor(int color) {
        currentDescriptionColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (64 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int states = Math.max(descriptions.length, currentState);
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) states;
        float radius = Math.min(12 * density, slot / 3);
        float cy = getPaddingTop() + radius + 2 * density;
        int grey = Color.rgb(200, 200, 200);

        paint.setStrokeWidth(3 * density);
        for (int i = 1; i < states; i++) {
            paint.setColor(allStatesCompleted || i < currentState ? foregroundColor : grey);
            canvas.drawLine(x(i - 1, slot), cy, x(i, slot), cy, paint);
        }
        for (int i = 0; i < states; i++) {
            int number = i + 1;
            boolean done = allStatesCompleted || number <= currentState;
            paint.setColor(done ? foregroundColor : grey);
            canvas.drawCircle(x(i, slot), cy, radius, paint);

            paint.setColor(Color.WHITE);
            paint.setTextSize(radius);
            canvas.drawText(String.valueOf(number), x(i, slot), cy - (paint.ascent() + paint.descent()) / 2, paint);

            if (i < descriptions.length) {
                paint.setColor(number == currentState ? currentDescriptionColor : Color.DKGRAY);
                paint.setTextSize(11 * density);
                canvas.drawText(descriptions[i], x(i, slot), cy + radius + 16 * density, paint);
            }
        }
    }

    private float x(int index, float slot) {
        return getPaddingLeft() + slot * (index + 0.5f);
    }
}
