/*
 * Shows a theme's screenshots inside DialogDetailTema, desktop images first and then mobile ones,
 * each resized by its type. Tapping one opens DialogDetailGambar with the tapped URL and every URL
 * in display order. The dialog fragment supplies both the Picasso context and, through its
 * activity, the fragment manager. So it must still be attached to an activity whenever cards are
 * bound or clicked.
 */
package com.alrozo.TOKO.STORE;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Recycler_Store_Gambar extends RecyclerView.Adapter<Recycler_Store_Gambar.ViewHolder>
{
    /**
     * Built once in the constructor from the two input lists; later changes to those lists are not
     * seen here.
     */
    ArrayList<list_gambar_store> list_gambar;
    DialogDetailTema dialogDetailTema;

    /**
     * Pairs a URL with its type. Only "desktop" is tested, so any other type gets the mobile
     * sizing.
     */
    private class list_gambar_store
    {
        String url;
        String tipe; // "desktop" atau "mobile"

        public list_gambar_store(String url, String tipe)
        {
            this.url = url;
            this.tipe = tipe;
        }

        public String getUrl()
        {
            return url;
        }

        public String getTipe()
        {
            return tipe;
        }
    }

    /**
     * The parameters arrive as mobile then desktop, but desktop is added first. With 2 desktop and
     * 3 mobile URLs, positions 0–1 are desktop and 2–4 are mobile.
     */
    public Recycler_Store_Gambar(DialogDetailTema dialogDetailTema, ArrayList<String> urlMobile, ArrayList<String> urlDesktop)
    {
        this.dialogDetailTema = dialogDetailTema;
        this.list_gambar = new ArrayList<>();
        for (String url : urlDesktop) // Tambahkan desktop dulu
        {
            this.list_gambar.add(new list_gambar_store(url, "desktop"));
        }
        for (String url : urlMobile) // Tambahkan mobile kedua
        {
            this.list_gambar.add(new list_gambar_store(url, "mobile"));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_list_gambar_store, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        // Cek tipe gambar
        if (list_gambar.get(position).getTipe().equals("desktop"))
        {
            // Jika desktop, render dengan ukuran landscape
            Picasso.with(dialogDetailTema.getActivity())
                    .load(list_gambar.get(position).getUrl())
                    .resize(800, 500)
                    .placeholder(R.drawable.progress_image)
                    .into(holder.img_store_gambar);
        } else // Jika mobile
        {
            // Mobile screenshots are decoded at a portrait 300×500 pixels, against 800×500
            // landscape for desktop ones.
            Picasso.with(dialogDetailTema.getActivity())
                    .load(list_gambar.get(position).getUrl())
                    .resize(300, 500) // Ukuran potret untuk ponsel
                    .placeholder(R.drawable.progress_image)
                    .into(holder.img_store_gambar);
        }

        holder.card_store_gambar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDetailGambar dialogDetailGambar = new DialogDetailGambar();
                Bundle bundle = new Bundle();
                // Read at click time, so it follows the card's current position.
                bundle.putString("url", list_gambar.get(holder.getAdapterPosition()).getUrl());
                // A new list is built on each click in the same desktop-then-mobile order, so the
                // tapped URL sits at the card's adapter position unless a URL repeats.
                bundle.putStringArrayList("url_list", getListGambar());
                dialogDetailGambar.setArguments(bundle);
                dialogDetailGambar.show(dialogDetailTema.getActivity().getSupportFragmentManager(), "detail_gambar");
            }
        });
    }

    /**
     * Flattens the merged list to plain URLs, keeping its order.
     */
    private ArrayList<String> getListGambar() {
        ArrayList<String> urlList = new ArrayList<>();
        for (list_gambar_store gambar : list_gambar) {
            urlList.add(gambar.getUrl());
        }
        return urlList;
    }

    @Override
    public int getItemCount()
    {
        return list_gambar.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView img_store_gambar;
        CardView card_store_gambar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_store_gambar = itemView.findViewById(R.id.img_store_gambar);
            card_store_gambar = itemView.findViewById(R.id.card_store_gambar);
        }
    }
}
