/*
 * Adapter for the updates list in FragmentStoreUpdates. An entry whose getId_tema() is not null
 * becomes a card with icon, name, feature type and optional release notes. An entry with a null id
 * becomes the "no updates" layout. View type 0 marks data and 1 marks no data. Tapping a data card
 * opens DialogDetailTema with the same keys and tag Recycler_Tema uses, but without the
 * developer-page flag.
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

public class Recycler_Update extends RecyclerView.Adapter<Recycler_Update.ViewHolder> {
    Activity activity;
    /**
     * Kept by reference. FragmentStoreUpdates passes either the filtered updates or a one-item
     * list holding its placeholder.
     */
    ArrayList<list_updates> list_updates;

    public Recycler_Update(Activity activity, ArrayList<com.alrozo.TOKO.STORE.list_updates> list)
    {
        this.activity = activity;
        this.list_updates = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The numbers must match getItemViewType: 0 gives the update card, and any other value
        // gives the no-data layout.
        View view;

        // Tentukan layout mana yang akan digunakan berdasarkan viewType
        if (viewType == 0) // Jika 0, itu adalah item utama
        {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_update, parent, false);
            return new DataViewHolder(view);
        } else // Jika 1, itu adalah item "no data"
        {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_nodata, parent, false);
            return new NodataViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        if (holder instanceof DataViewHolder)
        {
            // "null" and "" both mean no icon; the fallback loads a fixed remote image with no
            // progress placeholder.
            if (!list_updates.get(position).getUrl_icon().equals("null") && !list_updates.get(position).getUrl_icon().equals(""))
            {
                Picasso.with(activity)
                        .load(list_updates.get(position).getUrl_icon())
                        .placeholder(R.drawable.progress_image)
                        .into(((DataViewHolder) holder).icon_tema);
            } else
            {
                Picasso.with(activity)
                        .load("https://developer.store.example/admin/assets/images/no-data.png")
                        .into(((DataViewHolder) holder).icon_tema);
            }

            ((DataViewHolder) holder).txt_nama_tema.setText(list_updates.get(position).getNama_tema());
            ((DataViewHolder) holder).tipe_script.setText("Tipe : "+list_updates.get(position).getTipe_fitur());

            // Notes are shown only when neither "" nor "null". The text gets a label, two line
            // breaks and a four-space indent; otherwise the view is set to GONE, so a reused card
            // doesn't keep the previous notes.
            if (!list_updates.get(position).getCatatan_rilis().equals("") && !list_updates.get(position).getCatatan_rilis().equals("null"))
            {
                ((DataViewHolder) holder).catatan_rilis_update.setVisibility(View.VISIBLE);
                ((DataViewHolder) holder).catatan_rilis_update.setText( "Catatan Rilis :\n\n    " + list_updates.get(position).getCatatan_rilis());
            } else
            {
                ((DataViewHolder) holder).catatan_rilis_update.setVisibility(View.GONE);
            }

            ((DataViewHolder) holder).cardview_update.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Clicks do nothing unless the host is a StoreActivity.
                    if (activity instanceof StoreActivity)
                    {
                        Bundle bundle = new Bundle();

                        // Kumpulkan data dari list_updates yang relevan untuk dikirim
                        // Ambil data berdasarkan posisi holder yang diklik
                        bundle.putString("judul", list_updates.get(holder.getAdapterPosition()).getNama_tema());
                        // Positions are read at click time, so all three values come from the same
                        // current item.
                        bundle.putString("id_tema", list_updates.get(holder.getAdapterPosition()).getId_tema());
                        bundle.putString("tipe_fitur", list_updates.get(holder.getAdapterPosition()).getTipe_fitur());

                        DialogDetailTema dialog = new DialogDetailTema();
                        dialog.setArguments(bundle);
                        // Unlike Recycler_Tema, no fromDeveloperPage key is added here.
                        dialog.show(((StoreActivity) activity).getSupportFragmentManager(), "detail_store");
                    }
                }
            });

        } else if (holder instanceof NodataViewHolder)
        {
            // Image, text and top margin are applied on every bind rather than in the layout file.
            NodataViewHolder noDataHolder = (NodataViewHolder) holder;

            // 1. Atur gambarnya
            noDataHolder.nodata_gambar.setImageResource(R.drawable.update_purple);

            // 2. Atur teksnya
            noDataHolder.no_data_txt.setText("Tidak ada update");

            // 3. Atur margin atas gambar
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) noDataHolder.nodata_gambar.getLayoutParams();
            // setMargins works in pixels, so the 500 px top gap varies in physical size with
            // screen density; the other three margins keep their current values.
            params.setMargins(params.leftMargin, 500, params.rightMargin, params.bottomMargin);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only a null id selects the no-data layout; an empty-string id still counts as an update
        // card.
        if (list_updates.get(position).getId_tema() != null) {
            // Jika item memiliki konten, gunakan layout utama (tipe 0)
            return 0;
        } else {
            // Jika item kosong (tanpa id_tema), gunakan layout no-data (tipe 1)
            return 1;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);
        }
    }

    @Override
    public int getItemCount()
    {
        return list_updates.size();
    }

    /**
     * Holds the card's views, looked up once when the holder is created.
     */
    public class DataViewHolder extends ViewHolder
    {
        TextView txt_nama_tema, tipe_script, catatan_rilis_update;
        ImageView icon_tema;
        CardView cardview_update;
        public DataViewHolder(@NonNull View itemView) {
            super(itemView);
            cardview_update = itemView.findViewById(R.id.cardview_update);
            icon_tema = itemView.findViewById(R.id.icon_tema);
            txt_nama_tema = itemView.findViewById(R.id.txt_nama_tema);
            tipe_script= itemView.findViewById(R.id.tipe_script);
            catatan_rilis_update = itemView.findViewById(R.id.catatan_rilis_update);
        }
    }

    /**
     * Holds the image and text of the no-data layout, which onBindViewHolder fills in.
     */
    class NodataViewHolder extends ViewHolder
    {
        TextView no_data_txt;
        ImageView nodata_gambar;
        public NodataViewHolder(@NonNull View itemView) {
            super(itemView);
            nodata_gambar = itemView.findViewById(R.id.nodata_gambar);
            no_data_txt = itemView.findViewById(R.id.no_data_txt);
        }
    }
}
