/*
 * Builds its track, label and handle in code, sized to 48 dp, with no layout file. Only touches on
 * the handle reach drag. Drag moves the handle by translationX between 0 and the track's free
 * width, and on release decides the state through setActive. setActive is the one place that
 * changes active together with the colours and text.
 */
package com.alrozo.TOKO.MEMBER.SwipeButton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Slide-to-confirm control: a padlock handle on a track. Let go at the far end it stays there and
 * the control is active (green track); let go anywhere else it goes back to the start and the
 * control is not active (grey track). isActive() reports the state.
 */
public class SwipeButton extends RelativeLayout {

    private final GradientDrawable track = new GradientDrawable();
    private final TextView label;
    private final ImageView handle;
    private boolean active;
    /**
     * Raw finger x and handle offset at touch-down; each move is measured from these.
     */
    private float downX, startX;

    public SwipeButton(Context context) {
        this(context, null);
    }

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp in pixels, e.g. 144 at density 3.0; half of it rounds the track's ends.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        track.setCornerRadius(size / 2f);
        setBackground(track);

        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, size));

        handle = new ImageView(context);
        handle.setImageResource(android.R.drawable.ic_lock_lock);
        handle.setScaleType(ImageView.ScaleType.CENTER);
        GradientDrawable knob = new GradientDrawable();
        knob.setShape(GradientDrawable.OVAL);
        knob.setColor(Color.DKGRAY);
        handle.setBackground(knob);
        addView(handle, new LayoutParams(size, size));
        handle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return drag(event);
            }
        });
        // Starts inactive, so the label and the grey track are set before the first draw.
        setActive(false);
    }

    public boolean isActive() {
        return active;
    }

    private boolean drag(MotionEvent event) {
        // The furthest offset the handle can reach; e.g. a 300 px track less a 48 px handle gives
        // 252.
        float end = getWidth() - handle.getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                startX = handle.getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Clamped to 0..end; starting at 0 and moving 300 px right stops at 252.
                handle.setTranslationX(Math.max(0, Math.min(end, startX + event.getRawX() - downX)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Active needs at least 90% of the way, which is 226.8 px when end is 252. The end
                // > 0 test keeps a view that is not yet laid out, or no wider than the handle,
                // inactive.
                setActive(end > 0 && handle.getTranslationX() >= end * 0.9f);
                handle.animate().translationX(active ? end : 0).setDuration(150).start();
                break;
        }
        // Every event is consumed, so the handle keeps the whole gesture.
        return true;
    }

    private void setActive(boolean value) {
        active = value;
        track.setColor(value ? Color.parseColor("#4CAF50") : Color.parseColor("#E0E0E0"));
        label.setTextColor(value ? Color.WHITE : Color.DKGRAY);
        label.setText(value ? "Terkonfirmasi" : "Geser gembok ke kanan");
    }
}
