/*
 * Shows a member's addresses as a list of cards, one per entry of the list handed to the
 * constructor. Each bind reads the entry at the row's position and fills in its city, house
 * address and contact, plus a numbered heading. The adapter keeps that list by reference, so the
 * caller must notify the adapter after changing the list.
 */
package com.alrozo.TOKO.MEMBER;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;

import java.util.ArrayList;

public class Recycler_Alamat_Member extends RecyclerView.Adapter<Recycler_Alamat_Member.ViewHolder> {

    /**
     * Held by reference: getItemCount and onBindViewHolder both read this same object, so the row
     * count and the row contents always come from one list.
     */
    private ArrayList<list_alamat_member> rvData;
    private Context context;
    private Activity activity;


     public Recycler_Alamat_Member(Activity activity, ArrayList<list_alamat_member> rvData){
        this.rvData = rvData;
        this.activity = activity;
    }



    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the card the parent's layout params, while
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_alamat_member, parent, false);
        // getItemViewType is not overridden, so there is a single view type and every row is a
        // DataViewHolder.
        return new DataViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

                    // All texts are set on every bind, so a recycled card keeps nothing from the
                    // address it showed before.
                    holder.alamat_kota.setText(rvData.get(position).getAlamat_kota());
                    holder.alamat_rumah.setText(rvData.get(position).getAlamat_rumah());
                    holder.alamat_kontak.setText(rvData.get(position).getAlamat_kontak());
                    // number follows the item's position so rebinding keeps it stable
                    holder.count_lokasi.setText("Informasi Lokasi "+(position+1));
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    /**
     * Adds nothing to ViewHolder; it is only the concrete type onCreateViewHolder returns.
     */
    class DataViewHolder extends ViewHolder {
        public DataViewHolder(View view) {
            super(view);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
         CardView cardview_alamat;
         TextView alamat_kota;
         TextView alamat_rumah;
         TextView alamat_kontak;
         TextView count_lokasi;
         ImageView hapus_alamat;

        /**
         * Looks each view up once, when the card is inflated, so later binds don't search the view
         * tree again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            cardview_alamat=(CardView)itemView.findViewById(R.id.cardview_alamat);
            alamat_kota=(TextView)itemView.findViewById(R.id.alamat_kota);
            alamat_rumah=(TextView)itemView.findViewById(R.id.alamat_rumah);
            alamat_kontak=(TextView)itemView.findViewById(R.id.alamat_kontak);
            count_lokasi=(TextView)itemView.findViewById(R.id.count_lokasi);
            hapus_alamat=(ImageView) itemView.findViewById(R.id.hapus_alamat);
        }
    }



}
