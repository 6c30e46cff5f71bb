/*
 * Shows StatistikProdukLaris entries as cards with a name, a quantity and a circular image loaded
 * by Picasso. Tapping a card opens DialogDetailProduk with that entry's id, shown through the host
 * activity's fragment manager. The adapter's Activity must therefore be a StatistikActivity.
 */
package com.alrozo.TOKO.STATISTIK;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.DialogDetailProduk;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

class AdapterStatistikProdukLaris extends RecyclerView.Adapter<AdapterStatistikProdukLaris.ViewHolder> {
    ArrayList<StatistikProdukLaris> statistikProdukLaris;
    Activity activity;

    public AdapterStatistikProdukLaris(Activity a,ArrayList<StatistikProdukLaris> prodLaku){
        this.activity=a;
        this.statistikProdukLaris=prodLaku;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_statlaku,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.judul_statlaris.setText(statistikProdukLaris.get(position).getNama_barang());
        // The quantity is displayed exactly as the getter returns it, with no formatting.
        holder.jumlah_statlaris.setText(statistikProdukLaris.get(position).getJumlah_barang());
        // The URL can arrive as the literal text "null" as well as empty, and both count as having
        // no image.
        if (!statistikProdukLaris.get(position).getUrl_barang().equals("null") &&
                !statistikProdukLaris.get(position).getUrl_barang().equals("")){
            // The progress placeholder stays visible until the download finishes.
            Picasso.with(activity)
                    .load(statistikProdukLaris.get(position).getUrl_barang())
                    .placeholder(R.drawable.progress_image)
                    .into(holder.img_statlaris);
        } else {
            // Rows are recycled, so any pending load is cancelled and the old image cleared.
            // Otherwise another product's picture could land on this card.
            Picasso.with(activity).cancelRequest(holder.img_statlaris);
            holder.img_statlaris.setImageDrawable(null);
        }

        holder.card_statlaris.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogDetailProduk produk=new DialogDetailProduk();
                Bundle bundle = new Bundle();
                bundle.putString("id_barang", statistikProdukLaris.get(position).getId_barang());
                produk.setArguments(bundle);
                // The cast throws ClassCastException if the adapter was given any other Activity.
                produk.show(((StatistikActivity) activity).getSupportFragmentManager(), "detail_produk");
            }
        });
    }

    @Override
    public int getItemCount() {
        return statistikProdukLaris.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type exists, so every row shares the cardview_statlaku layout.
        return 0;
    }

    /**
     * Looks up the card's views once per inflated row, so binding only has to set their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView img_statlaris;
        TextView judul_statlaris,jumlah_statlaris;
        CardView card_statlaris;

        public ViewHolder(@NonNull View v) {
            super(v);
            img_statlaris=v.findViewById(R.id.img_statlaris);
            judul_statlaris=v.findViewById(R.id.judul_statlaris);
            jumlah_statlaris=v.findViewById(R.id.jumlah_statlaris);
            card_statlaris=v.findViewById(R.id.card_statlaris);
        }
    }
}
