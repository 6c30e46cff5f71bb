/*
 * Shows a list of transactions as cards, one per entry of the shared `rvData` list. A `null` entry
 * is drawn as a loading row instead of a card. A caller pages in data in this order: `addNullData`
 * appends the placeholder, `removeNull` drops the last entry (which must then be that
 * placeholder), and `addData` appends the next batch. Tapping a card opens `DetailTransaksi` for
 * that entry's payment number.
 */
package com.alrozo.TOKO.TRANSAKSI.RecycleView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import com.alrozo.TOKO.TRANSAKSI.list_transaksi;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Recycler_Tagihan extends RecyclerView.Adapter<Recycler_Tagihan.ViewHolder> {

    private Context context;
    /**
     * The caller's list is kept and changed in place, so `addData`, `addNullData` and `removeNull`
     * also change the caller's list.
     */
    private ArrayList<list_transaksi> rvData;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Activity activity;

    public Recycler_Tagihan(Activity activity, ArrayList<list_transaksi> rvData) {
        this.rvData = rvData;
        this.activity = activity;
    }


    @Override
    public Recycler_Tagihan.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The view type comes from `getItemViewType`, so only non-null entries get the card
        // layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_transaksi, parent,false);
            return new DataViewHolder(v);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent,false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Loading rows are `ProgressViewHolder`s and get no binding, so their views, which
        // `findViewById` may leave null in the loading layout, are never touched.
        if (holder instanceof DataViewHolder) {


            // The total arrives as a string, and `parseInt` throws on a non-numeric value. For
            // total "3", o is 2 and the title reads "name + (2) item lainnya". Only a total of
            // exactly 1 shows the bare name.
            int total = Integer.parseInt(rvData.get(position).getTotal());
            int o = total - 1;
            if(o==0){
                holder.t_judul.setText(rvData.get(position).getNama_barang());
            }else{
                holder.t_judul.setText(rvData.get(position).getNama_barang() + " + (" + o+") item lainnya");
            }
            holder.detail_btn_single.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, DetailTransaksi.class);
                    // The detail screen receives the payment number under the extra key
                    // "nomor_pembayaran".
                    intent.putExtra("nomor_pembayaran",rvData.get(position).getNomor_pembayaran());
                    activity.startActivity(intent);
                }
            });
            holder.detail_btn_single.setVisibility(View.VISIBLE);


            holder.t_nomor_pembayaran.setText("#"+rvData.get(position).getNomor_pembayaran());

            // Picasso loads the product image, resizes it to 150×150 with a centre crop, and sets
            // it into the card's image view.
            Picasso.with(activity).load(rvData.get(position).getUrl_gambar_barang())
                    .centerCrop()
                    .resize(150,150)
                    .into(holder.t_gambar);

        }

    }

    @Override
    public int getItemViewType(int position) {
        // A `null` entry is the marker that `addNullData` inserts, and it becomes the loading row.
        return rvData.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    public void addNullData(){
        rvData.add(null);
        notifyItemInserted(rvData.size() - 1);
    }

    public void removeNull(){
        rvData.remove(rvData.size() - 1);
        // After the removal, the size equals the index the placeholder had. With 5 entries, index
        // 4 is removed and `notifyItemRemoved(4)` is sent.
        notifyItemRemoved(rvData.size());
    }

    public void addData(ArrayList<list_transaksi> tagihan) {
        rvData.addAll(tagihan);
        // Redraws the whole list rather than only the appended range.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Both holder kinds share these lookups. Ids missing from the inflated layout leave their
     * fields null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView t_judul;
        TextView t_nomor_pembayaran;

        ImageView t_gambar;
        CardView detail_btn_single;

        public ViewHolder(View v) {
            super(v);
            t_judul = (TextView) v.findViewById(R.id.r_judul);
            t_nomor_pembayaran = (TextView) v.findViewById(R.id.nomor_pembayaran);

            t_gambar = (ImageView) v.findViewById(R.id.gambar_brg);
            detail_btn_single = (CardView) v.findViewById(R.id.detail_btn_single);
        }
    }

    class DataViewHolder extends ViewHolder {

        public DataViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ProgressViewHolder extends ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }
}
