package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the Shimmer RecyclerView library (not served by the registry): a RecyclerView that,
 * between showShimmerAdapter() and hideShimmerAdapter() (or a new adapter), shows a few plain grey
 * placeholder rows. A layout manager the code sets meanwhile is kept and put back then.
 */
public class ShimmerRecyclerView extends RecyclerView {

    /** The layout of the placeholder rows; without one they form a single column. */
    public enum LayoutMangerType {
        GRID
    }

    private static final int PLACEHOLDER_ROWS = 6;

    private LayoutMangerType demoLayoutManager;
    private boolean shimmering;
    private Adapter realAdapter;
    private LayoutManager realLayoutManager;

    public ShimmerRecyclerView(Context context) {
        super(context);
    }

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDemoLayoutManager(LayoutMangerType type) {
        demoLayoutManager = type;
    }

    public void showShimmerAdapter() {
        if (shimmering) {
            return;
        }
        realAdapter = getAdapter();
        realLayoutManager = getLayoutManager();
        shimmering = true;
        if (demoLayoutManager == LayoutMangerType.GRID) {
            super.setLayoutManager(new GridLayoutManager(getContext(), 2));
        } else {
            super.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        super.setAdapter(new PlaceholderAdapter());
    }

    public void hideShimmerAdapter() {
        if (!shimmering) {
            return;
        }
        shimmering = false;
        super.setLayoutManager(realLayoutManager);
        super.setAdapter(realAdapter);
    }

    /** As in the library, an adapter set while the placeholder rows show replaces them at once. */
    @Override
    public void setAdapter(Adapter adapter) {
        if (shimmering) {
            shimmering = false;
            super.setLayoutManager(realLayoutManager != null ? realLayoutManager : getLayoutManager());
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (shimmering) {
            realLayoutManager = layout;
        } else {
            super.setLayoutManager(layout);
        }
    }

    /** Empty grey rows standing for the content that is still loading. */
    private static class PlaceholderAdapter extends Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            float density = parent.getResources().getDisplayMetrics().density;
            View row = new View(parent.getContext());
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (72 * density));
            int margin = (int) (8 * density);
            params.setMargins(margin, margin, margin, margin);
            row.setLayoutParams(params);
            row.setBackgroundColor(Color.rgb(224, 224, 224));
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return PLACEHOLDER_ROWS;
        }
    }
}
