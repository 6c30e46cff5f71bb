/*
 * Binds a list of StatistikProdukLaris items to cardview_statlaku rows, showing each item's name,
 * count and image. Tapping a row opens DialogDetailProduk for that item's id_barang. The activity
 * passed in must be a LaporanActivity, because the click handler casts it to get the fragment
 * manager.
 */
package com.alrozo.TOKO.LAPORAN;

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

    Activity activity;

    public AdapterStatistikProdukLaris(Activity activity,
                                       ArrayList<StatistikProdukLaris> statistikProdukLaris) {
        this.activity = activity;
        this.statistikProdukLaris = statistikProdukLaris;
    }

    /**
     * The adapter reads this list directly, so getItemCount and binding always reflect its current
     * contents.
     */
    ArrayList<StatistikProdukLaris> statistikProdukLaris;

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one view type is enough.
        return 0;
    }

    @Override
    public int getItemCount() {
        return statistikProdukLaris.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_statlaku, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.judul_statlaris.setText(statistikProdukLaris.get(position).getNama_barang());
        holder.jumlah_statlaris.setText(statistikProdukLaris.get(position).getJumlah_barang());
        // The literal text "null" and the empty string both mean no image, and either one takes
        // the else branch.
        if (!statistikProdukLaris.get(position).getUrl_barang().equals("null") && !statistikProdukLaris.get(position).getUrl_barang().equals("")) {
            Picasso.with(activity)
                    .load(statistikProdukLaris.get(position).getUrl_barang())
                    .placeholder(R.drawable.progress_image)
                    .into(holder.img_statlaris);
        } else {
            // Cancels any load still pending for this reused holder, so an image for an earlier
            // row cannot land here, then clears the view.
            Picasso.with(activity).cancelRequest(holder.img_statlaris);
            holder.img_statlaris.setImageDrawable(null);
        }

        // The listener is set again on each bind and captures this position, so a tap opens the
        // item that was bound last.
        holder.card_statlaris.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogDetailProduk produk = new DialogDetailProduk();
                Bundle bundle = new Bundle();
                bundle.putString("id_barang", statistikProdukLaris.get(position).getId_barang());
                produk.setArguments(bundle);
                // The "detail_produk" tag is the name the dialog fragment is shown under.
                produk.show(((LaporanActivity) activity).getSupportFragmentManager(), "detail_produk");
            }
        });
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only sets their values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        CircleImageView img_statlaris;
        TextView judul_statlaris;
        TextView jumlah_statlaris;
        CardView card_statlaris;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_statlaris = (CircleImageView) itemView.findViewById(R.id.img_statlaris);
            judul_statlaris = (TextView) itemView.findViewById(R.id.judul_statlaris);
            jumlah_statlaris = (TextView) itemView.findViewById(R.id.jumlah_statlaris);
            card_statlaris = (CardView) itemView.findViewById(R.id.card_statlaris);
        }
    }
}
