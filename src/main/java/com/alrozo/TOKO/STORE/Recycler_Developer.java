/*
 * Binds developers to grid cards, loading each icon and banner with Picasso and opening a
 * DialogDeveloper for the tapped developer. The activity given to the constructor serves as the
 * Picasso context, and on click it is cast to StoreActivity for its fragment manager, so the host
 * must be a StoreActivity. The list is kept by reference, so the caller's later changes show up
 * only after a notify call.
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

public class Recycler_Developer extends RecyclerView.Adapter<Recycler_Developer.ViewHolder>
{
    /**
     * Kept by reference, not copied.
     */
    ArrayList<list_developer> list_developer;
    Activity activity;

    public Recycler_Developer(Activity activity, ArrayList<list_developer> list) {
        this.activity = activity;
        this.list_developer = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_grid_developer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        // Both the literal text "null" and the empty string count as no URL, and either one falls
        // back to a fixed placeholder image. The getter must not return a Java null, or equals
        // throws.
        if (!list_developer.get(position).getUrl_icon().equals("null") && !list_developer.get(position).getUrl_icon().equals(""))
        {
            Picasso.with(activity)
                    .load(list_developer.get(position).getUrl_icon())
                    .placeholder(R.drawable.progress_image)
                    .into(holder.img_developer);
        } else
        {
            // Every bind starts a load for both images, so a recycled card never keeps the
            // previous developer's pictures.
            Picasso.with(activity)
                    .load("https://developer.store.example/admin/assets/images/no-data.png")
                    .into(holder.img_developer);
        }

        if (!list_developer.get(position).getUrl_banner().equals("null") && !list_developer.get(position).getUrl_banner().equals(""))
        {
            Picasso.with(activity)
                    .load(list_developer.get(position).getUrl_banner())
                    .placeholder(R.drawable.progress_image)
                    .into(holder.img_banner_dev);
        } else
        {
            Picasso.with(activity)
                    .load("https://developer.store.example/admin/assets/images/no-data.png")
                    .into(holder.img_banner_dev);
        }

        holder.txt_nama_dev.setText(list_developer.get(position).getNama_developer());
        // The listener is set again on each bind, replacing the one left on a reused card.
        holder.card_select_dev.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogDeveloper dialogDeveloper = new DialogDeveloper();
                Bundle bundle = new Bundle();
                // The position is read when the click happens rather than at bind time, so the id
                // matches the item currently shown in that card.
                bundle.putString("id_akun_dev", list_developer.get(holder.getAdapterPosition()).getId_akun_dev());
                dialogDeveloper.setArguments(bundle);
                // Recycler_Tema looks up the "developer" tag to learn whether a theme was opened
                // while this dialog is visible.
                dialogDeveloper.show(((StoreActivity) activity).getSupportFragmentManager(), "developer");
            }
        });
    }

    @Override
    public int getItemCount() {
        return list_developer.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView img_banner_dev, img_developer;
        TextView txt_nama_dev;
        CardView card_select_dev;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            card_select_dev = itemView.findViewById(R.id.card_select_dev);
            img_banner_dev = itemView.findViewById(R.id.img_banner_dev);
            img_developer = itemView.findViewById(R.id.img_developer);
            txt_nama_dev = itemView.findViewById(R.id.txt_nama_dev);
        }
    }
}
