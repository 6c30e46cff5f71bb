/*
 * Shows a vertical list of sections, each a title over a nested RecyclerView of themes, with null
 * entries shown as a loading row. Every bind builds a new Recycler_Script_Discovery over the
 * section's own theme list: discovery sections scroll horizontally, while the others use a
 * two-column staggered grid, and their adapter is remembered by position. addNullData and
 * removeNull append and drop the trailing loading row. startUpdate calls a grid section's
 * transform() and then tells that section's remembered adapter how many items were added.
 */
package com.alrozo.TOKO.STORE.SCRIPT;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alrozo.R;

import java.util.ArrayList;

public class Recycler_Script_Full extends RecyclerView.Adapter<Recycler_Script_Full.ViewHolder> {

    Activity activity;
    /**
     * Held by reference; a null entry marks the loading row.
     */
    ArrayList<AdapterScript> list_adapter;
    /** The grid adapter of each non-discovery section, by its position. */
    private final SparseArray<Recycler_Script_Discovery> gridAdapters = new SparseArray<>();

    public Recycler_Script_Full(Activity activity, ArrayList<AdapterScript> list_adapter) {
        this.activity = activity;
        this.list_adapter = list_adapter;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Type 1 gets the section layout; any other type gets the loading layout.
        if (viewType == 1){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.z_umum, parent, false);
            return new DataViewHolder(view);
        }else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        if (holder instanceof DataViewHolder){
            ((DataViewHolder) holder).txt_store_khusus.setText(list_adapter.get(position).getJudul_discovery());
            // Passing the section's own list means later changes to that list reach the nested
            // adapter, which invalidateData depends on.
            Recycler_Script_Discovery adapterKhusus = new Recycler_Script_Discovery(activity, list_adapter.get(position).getList_tema(), list_adapter.get(position).isDiscovery());
            if (list_adapter.get(position).isDiscovery()){
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
                ((DataViewHolder) holder).rv_script_khusus.setLayoutManager(layoutManager);
                ((DataViewHolder) holder).rv_script_khusus.setAdapter(adapterKhusus);
            }else {
                // Two columns laid out vertically.
                StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
                ((DataViewHolder) holder).rv_script_khusus.setLayoutManager(layoutManager);
                ((DataViewHolder) holder).rv_script_khusus.setAdapter(adapterKhusus);
                // Keep the grid adapter so startUpdate can notify it of appended items
                gridAdapters.put(position, adapterKhusus);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries map to type 0, the loading row.
        return list_adapter.get(position) != null ? 1: 0;
    }

    /**
     * Appends a null placeholder and notifies its index. For example, with 5 sections the
     * placeholder lands at index 5.
     */
    public void addNullData(){
        list_adapter.add(null);
        notifyItemInserted(list_adapter.size() - 1);
    }

    /**
     * Drops the last entry, which is expected to be the placeholder from addNullData. After
     * removal the size equals the old last index, so with 6 entries index 5 is removed and
     * position 5 is notified.
     */
    public void removeNull(){
        list_adapter.remove(list_adapter.size() - 1);
        notifyItemRemoved(list_adapter.size());
    }

    /**
     * Acts only when a grid adapter was stored for this position and the section has a pending
     * list and is not a discovery section; otherwise it does nothing.
     */
    public void startUpdate(int position){
        Recycler_Script_Discovery target = gridAdapters.get(position);
        if (target != null && list_adapter.get(position).getNew_list_tema() != null && !list_adapter.get(position).isDiscovery()){
            // The count is read before transform(), because invalidateData treats it as the number
            // of items now at the end of the section's list. With 4 pending items and a list that
            // grows to 10, positions 6 to 9 are announced.
            int size = list_adapter.get(position).getNew_list_tema().size();
            list_adapter.get(position).transform();
            target.invalidateData(size);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    /**
     * Holds the section title and the nested list that receives a fresh adapter on each bind.
     */
    public class DataViewHolder extends ViewHolder{
        TextView txt_store_khusus;
        RecyclerView rv_script_khusus;
        public DataViewHolder(View v) {
            super(v);
            txt_store_khusus = v.findViewById(R.id.txt_store_khusus);
            rv_script_khusus = v.findViewById(R.id.rv_script_khusus);
        }
    }

    class ProgressViewHolder extends ViewHolder{
        public ProgressViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }


    /**
     * The trailing loading row, when present, is counted as a position.
     */
    @Override
    public int getItemCount() {
        return list_adapter.size();
    }
}
