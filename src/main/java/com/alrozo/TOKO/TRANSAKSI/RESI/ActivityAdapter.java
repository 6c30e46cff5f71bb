/*
 * Binds a list of TimeLineModel entries to timeline rows and exposes each entry's short date by
 * position. StickyHeaderDecoration uses that short date to decide where date groups begin. The
 * adapter keeps the same list object the caller passed, so later changes to that list show only
 * after the matching RecyclerView notify call.
 */
package com.alrozo.TOKO.TRANSAKSI.RESI;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;

import java.util.ArrayList;

/**
 * Tracking timeline: one row per entry with a dot coloured by its stage, the message, the city
 * (hidden when empty) and the date.
 */
public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<TimeLineModel> list;

    public ActivityAdapter(Context context, ArrayList<TimeLineModel> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * StickyHeaderDecoration calls this to compare neighbouring rows. The position must be inside
     * the list, or list.get throws IndexOutOfBoundsException.
     */
    public String getShortDate(int position) {
        return list.get(position).getShortDate();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_timeline, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TimeLineModel model = list.get(position);
        // A fresh drawable is made on each bind, so a recycled row never keeps the colour of the
        // entry it showed before.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        // getStatus must not be null here, or getColor throws.
        dot.setColor(model.getStatus().getColor());
        holder.timeline_dot.setBackground(dot);
        holder.timeline_message.setText(model.getMessage());
        holder.timeline_city.setText(model.getCity());
        // Visibility is set both ways because a recycled holder may still be GONE from an earlier
        // row with an empty city.
        holder.timeline_city.setVisibility(TextUtils.isEmpty(model.getCity()) ? View.GONE : View.VISIBLE);
        holder.timeline_date.setText(model.getDate());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View timeline_dot;
        TextView timeline_message, timeline_city, timeline_date;

        /**
         * The four views are looked up once per inflated row, and each bind reuses them.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            timeline_dot = itemView.findViewById(R.id.timeline_dot);
            timeline_message = itemView.findViewById(R.id.timeline_message);
            timeline_city = itemView.findViewById(R.id.timeline_city);
            timeline_date = itemView.findViewById(R.id.timeline_date);
        }
    }
}
