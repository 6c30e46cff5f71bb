/*
 * Shows a list of list_slide entries as cards in a RecyclerView. Each card is inflated from
 * cardview_slide and shows a one-based slide number and the upper-cased type. When the entry's
 * image URL is non-empty, Picasso loads the image into the card. Tapping a card packs that entry's
 * fields into a Bundle, with "panggil" set to true, and shows a DialogAddSlide through the host's
 * fragment manager. The adapter's Activity argument must therefore be a SlideActivity.
 */
package com.alrozo.TOKO.SLIDE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Recycler_Slide extends RecyclerView.Adapter<Recycler_Slide.ViewHolder> {
    private ArrayList<list_slide> rvData;
    private Context context;
    private Activity activity;
    /**
     * Keeps a reference to the caller's list, so the item count and bound rows follow that same
     * list object. The activity is both the Picasso context and, cast to SlideActivity, the source
     * of the fragment manager.
     */
    public Recycler_Slide(Activity activity,ArrayList<list_slide> list) {
        this.rvData = list;
        this.activity=activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_slide, viewGroup, false);
        // Every row is created as a DataViewHolder, which adds nothing to the view lookups in
        // ViewHolder.
        return new DataViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        // Positions are zero-based, so index 0 displays "SLIDE 1".
        viewHolder.nomor_slide.setText("SLIDE "+(i+1));
        // For example, a type of "promo" displays "TIPE SLIDE : PROMO".
        viewHolder.tipe_slide.setText("TIPE SLIDE : "+rvData.get(i).getTipe().toUpperCase());
        // An empty URL skips the load, and the ImageView keeps whatever drawable it currently has.
        if (!rvData.get(i).getUrl_gambar_slide().equals("")){
            Picasso.with(activity).load(rvData.get(i).getUrl_gambar_slide()).into(viewHolder.gambar_slide);
        }
        viewHolder.cardview_slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("tipe_slide", rvData.get(i).getTipe());
                bundle.putString("tujuan", rvData.get(i).getTujuan());
                bundle.putString("gambar", rvData.get(i).getUrl_gambar_slide());
                bundle.putString("id_slide", rvData.get(i).getId_slide());
                // SlideActivity's add button calls DialogAddSlide.display with no entry data. This
                // path instead hands the dialog the tapped entry's four fields plus "panggil".
                bundle.putBoolean("panggil",true);
                // The cast throws ClassCastException if the adapter was built with any other
                // Activity.
                FragmentManager manager = ((SlideActivity) activity).getSupportFragmentManager();
                DialogAddSlide dialogAddSlide = new DialogAddSlide();
                dialogAddSlide.setArguments(bundle);
                dialogAddSlide.show(manager, "slide");
            }
        });
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    //LAYOUT PERTAMA
    class DataViewHolder extends Recycler_Slide.ViewHolder {
        DataViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the card's views once when a row is inflated, so binding only has to set their
     * contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nomor_slide,tipe_slide;
        CardView cardview_slide;
        ImageButton hapus_slide;
        ImageView gambar_slide;
        public ViewHolder(View v) {
            super(v);
            nomor_slide=v.findViewById(R.id.nomor_slide);
            tipe_slide=v.findViewById(R.id.tipe_slide);
            gambar_slide=v.findViewById(R.id.gambar_slide);
            cardview_slide=v.findViewById(R.id.cardview_slide);
        }
    }
}
