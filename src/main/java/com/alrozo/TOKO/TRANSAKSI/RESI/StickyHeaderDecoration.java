/*
 * Draws date headers over the timeline and uses ActivityAdapter.getShortDate as the group key.
 * getItemOffsets reserves one header height of space above the first row of each group. onDrawOver
 * then paints the headers into that space after the rows are drawn. Both methods call measure
 * first, so sizes are ready whichever of them runs first.
 */
package com.alrozo.TOKO.TRANSAKSI.RESI;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a small header with the short date above the first row of each date group, and keeps the
 * header of the topmost group pinned at the top until the next group's header pushes it away.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final ActivityAdapter adapter;
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Zero means not measured yet. It is set once from the screen density and never reset.
     */
    private int height = 0;

    public StickyHeaderDecoration(ActivityAdapter adapter) {
        this.adapter = adapter;
        background.setColor(0xFFECEFF1);
        text.setColor(Color.DKGRAY);
        text.setFakeBoldText(true);
    }

    private void measure(View parent) {
        if (height == 0) {
            float density = parent.getResources().getDisplayMetrics().density;
            // For example, at density 2.0 the header is 56 px tall and its text is 26 px.
            height = (int) (28 * density);
            text.setTextSize(13 * density);
        }
    }

    private boolean isGroupStart(int position) {
        // TextUtils.equals treats two nulls as equal, so entries without a short date fall into
        // one group.
        return position == 0 || !TextUtils.equals(adapter.getShortDate(position), adapter.getShortDate(position - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        measure(parent);
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isGroupStart(position)) {
            // Only group starts get the extra top space. All other rows keep an offset of zero.
            outRect.top = height;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        measure(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The first visible child is never skipped, even in the middle of a group, because it
            // carries the pinned header.
            if (position == RecyclerView.NO_POSITION || (i > 0 && !isGroupStart(position))) {
                continue;
            }
            int top = child.getTop() - height;
            if (i == 0) {
                // the topmost group's header stays pinned, pushed up by the next group's header
                top = isGroupStart(position) ? Math.max(0, top) : 0;
                if (parent.getChildCount() > 1) {
                    View next = parent.getChildAt(1);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION && isGroupStart(nextPosition)) {
                        // Example: with height 56 and the next group's row at top 80, top becomes
                        // at most -32. The pinned header then ends at 24, exactly where the next
                        // header begins, so the next header pushes it up.
                        top = Math.min(top, next.getTop() - 2 * height);
                    }
                }
            }
            canvas.drawRect(0, top, parent.getWidth(), top + height, background);
            // ascent is negative, so the baseline at top + (height - ascent - descent) / 2 centres
            // the text vertically in the band.
            canvas.drawText(String.valueOf(adapter.getShortDate(position)), parent.getPaddingLeft() + height / 2f,
                    top + (height - text.ascent() - text.descent()) / 2f, text);
        }
    }
}
