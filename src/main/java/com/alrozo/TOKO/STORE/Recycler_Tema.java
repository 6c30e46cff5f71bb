/*
 * Adapter for theme cards with a loading row. A null list entry is shown as a progress item; any
 * other entry becomes a card with a mobile preview, icon, script badge, name and slogan.
 * addNullData, removeNull and addData let a caller append a loading row, drop it, then append more
 * themes. Each of them fires the matching notify call so only the changed range is redrawn.
 * Tapping a card opens DialogDetailTema with the theme's title, id and feature type, and flags
 * whether the developer dialog is visible.
 */
package com.alrozo.TOKO.STORE;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Recycler_Tema extends RecyclerView.Adapter<Recycler_Tema.ViewHolder>
{
    /**
     * Returned by getItemViewType: 1 for a theme, 0 for a null loading entry.
     */
    private static final int VIEW_TYPE_DATA = 1;
    private static final int VIEW_TYPE_NULL = 0;
    Activity activity;
    ArrayList<list_tema> list_tema;

    public Recycler_Tema(Activity activity, ArrayList<list_tema> list) {
        this.activity = activity;
        this.list_tema = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view;
        // Every type other than VIEW_TYPE_DATA gets the loading layout, held by a
        // ProgressViewHolder that binds nothing.
        if (viewType == VIEW_TYPE_DATA)
        {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_store_list2, parent, false);
            return new DataViewHolder(view);
        } else
        {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        // Loading rows have nothing to bind, so only data holders are filled.
        if (holder instanceof DataViewHolder)
        {
            if (!list_tema.get(position).getMobile().equals("null") && !list_tema.get(position).getMobile().equals(""))
            {
                Picasso.with(activity)
                        .load(list_tema.get(position).getMobile())
                        .placeholder(R.drawable.progress_image)
                        .into(((DataViewHolder) holder).img_store_mobile);
            } else
            {
                // The pending request is cancelled first, so an image still loading for the
                // recycled card's previous theme cannot appear after the view is cleared.
                Picasso.with(activity).cancelRequest(((DataViewHolder) holder).img_store_mobile);
                ((DataViewHolder) holder).img_store_mobile.setImageDrawable(null);
            }

            if (!list_tema.get(position).getIcon_tema().equals("null") && !list_tema.get(position).getIcon_tema().equals(""))
            {
                // fit() waits until the ImageView is measured and scales the image to its size.
                Picasso.with(activity)
                        .load(list_tema.get(position).getIcon_tema())
                        .fit()
                        .placeholder(R.drawable.progress_image)
                        .fit()
                        .into(((DataViewHolder) holder).img_store_icon);
            } else
            {
                // Same cancel-then-clear as the preview, so a reused card shows no stale icon.
                Picasso.with(activity).cancelRequest(((DataViewHolder) holder).img_store_icon);
                ((DataViewHolder) holder).img_store_icon.setImageDrawable(null);
            }

            // Only the exact value "script" shows the badge; every other value hides it with GONE,
            // so reused cards don't keep it.
            if (list_tema.get(position).getTipe_fitur().equals("script"))
            {
                ((DataViewHolder) holder).img_store_script.setVisibility(View.VISIBLE);
            } else
            {
                ((DataViewHolder) holder).img_store_script.setVisibility(View.GONE);
            }

            ((DataViewHolder) holder).txt_store_judul.setText(list_tema.get(position).getNama_tema());
            ((DataViewHolder) holder).txt_store_slogan.setText(list_tema.get(position).getSelogan());

            ((DataViewHolder) holder).cardview_store_tema.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing unless the host is a StoreActivity.
                    if (activity instanceof StoreActivity) {
                        Bundle bundle = new Bundle();

                        // Kumpulkan data dari list_tema yang relevan untuk dikirim
                        // Ambil data berdasarkan posisi holder yang diklik
                        bundle.putString("judul", list_tema.get(holder.getAdapterPosition()).getNama_tema());
                        // Title, id and feature type are all read from the position at click time,
                        // so they describe the same theme.
                        bundle.putString("id_tema", list_tema.get(holder.getAdapterPosition()).getId_tema());
                        bundle.putString("tipe_fitur", list_tema.get(holder.getAdapterPosition()).getTipe_fitur());

                        // Tandai jika dibuka dari halaman developer yang sedang tampil
                        if (((StoreActivity) activity).getSupportFragmentManager().findFragmentByTag("developer") != null && ((StoreActivity) activity).getSupportFragmentManager().findFragmentByTag("developer").isVisible())
                        {
                            // Set only when a fragment tagged "developer" (the tag
                            // Recycler_Developer gives DialogDeveloper) exists and is visible;
                            // otherwise the key is left out.
                            bundle.putBoolean("fromDeveloperPage", true);
                        }

                        DialogDetailTema dialog = new DialogDetailTema();
                        dialog.setArguments(bundle);
                        // Recycler_Update shows its dialog under the same "detail_store" tag.
                        dialog.show(((StoreActivity) activity).getSupportFragmentManager(), "detail_store");
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // A null entry, as added by addNullData, selects the loading row.
        if (list_tema.get(position) != null)
        {
            return VIEW_TYPE_DATA;
        } else
        {
            return VIEW_TYPE_NULL;
        }
    }

    /**
     * Appends at the end; with 10 themes the null lands at index 10, and that index is what gets
     * notified.
     */
    public void addNullData()
    {
        list_tema.add(null);
        notifyItemInserted(list_tema.size() - 1);
    }

    /**
     * Expects the last entry to be the loading row from addNullData, but it removes the last
     * element whatever it is. After removal the size equals the removed index, e.g. 11 → 10, so
     * notifying index 10 is correct. An empty list throws.
     */
    public void removeNull() {
        list_tema.remove(list_tema.size() - 1);
        notifyItemRemoved(list_tema.size());
    }

    /**
     * The start index is taken before addAll. With 10 existing and 5 new themes, the range
     * inserted is 10 to 14.
     */
    public void addData(ArrayList<list_tema> list_tema2) {
        int start_data = list_tema.size();
        list_tema.addAll(list_tema2);
        notifyItemRangeInserted(start_data, list_tema2.size());
    }

    @Override
    public int getItemCount()
    {
        return list_tema.size();
    }

    /**
     * A common base type, so onCreateViewHolder can return either subclass.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class ProgressViewHolder extends ViewHolder
    {
        public ProgressViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private class DataViewHolder extends ViewHolder
    {
        ImageView img_store_mobile, img_store_icon, img_store_script;
        TextView txt_store_judul, txt_store_slogan;
        CardView cardview_store_tema;

        public DataViewHolder(@NonNull View itemView)
        {
            super(itemView);
            img_store_mobile = itemView.findViewById(R.id.img_store_mobile);
            img_store_icon = itemView.findViewById(R.id.img_store_icon);
            txt_store_judul = itemView.findViewById(R.id.txt_store_judul);
            txt_store_slogan = itemView.findViewById(R.id.txt_store_slogan);
            cardview_store_tema = itemView.findViewById(R.id.cardview_store_tema);
            img_store_script = itemView.findViewById(R.id.img_store_script);
        }
    }
}
