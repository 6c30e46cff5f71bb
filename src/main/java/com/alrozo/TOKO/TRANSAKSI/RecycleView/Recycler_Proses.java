/*
 * Shows transaction cards in a RecyclerView, with a loading row for paged fetching, and colours
 * status labels only for a subset of status values. The caller's list is shared by reference. A
 * null entry appended by addNullData renders as the loading layout until removeNull drops it, and
 * addData appends the next page. onBindViewHolder fills only data rows: it builds the title from
 * the item count, picks backgrounds for two payment statuses and three shipping statuses, and
 * opens DetailTransaksi with the payment number when the card is tapped.
 */
package com.alrozo.TOKO.TRANSAKSI.RecycleView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import com.alrozo.TOKO.TRANSAKSI.list_transaksi;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Recycler_Proses extends RecyclerView.Adapter<Recycler_Proses.ViewHolder> {
    /**
     * The caller's list is kept uncopied, so any outside change needs a notify call.
     */
    private ArrayList<list_transaksi> rvData;
    private Activity activity;
    private Context context;
    /**
     * The codes returned by getItemViewType: 0 for a real entry and 1 for a null placeholder.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public Recycler_Proses(Activity mContext, ArrayList<list_transaksi> rvData)
    {
        this.rvData = rvData;
        this.activity = mContext;
    }

    @Override
    public Recycler_Proses.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The layout follows getItemViewType, so a null entry gets the loading layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_transaksi, parent, false);
            return new DataViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final Recycler_Proses.ViewHolder holder, final int position)
    {
        // ProgressViewHolder rows are skipped, because their list entry is null and has nothing to
        // bind.
        if (holder instanceof DataViewHolder) {

            // parseInt throws on non-numeric text. A total of "2" gives total=1, so the title
            // reads "name + (1) item lainnya". A total of "1" leaves the name alone.
            int t = Integer.parseInt(rvData.get(position).getTotal());
            int total = t - 1;
            if (total == 0) {
                holder.t_judul.setText(rvData.get(position).getNama_barang());
            }else{
                holder.t_judul.setText(rvData.get(position).getNama_barang() + " + (" + total + ") item lainnya");
            }

            String sp = rvData.get(position).getStatus_pengiriman();
            String sb = rvData.get(position).getStatus_bayar();

            // Only "Di Konfirmasi" and "Lunas" set a background. Any other value keeps whatever
            // background the recycled view had before, and a null status throws
            // NullPointerException in the switch.
            switch (sb) {
                case "Di Konfirmasi":
                    holder.status_bayar.setBackgroundResource(R.drawable.proses_text_background);
                    break;
                case "Lunas":
                    holder.status_bayar.setBackgroundResource(R.drawable.dikirim_text_background);
                    break;
            }

            // Three shipping values are matched exactly and case-sensitively, and the rest leave
            // the background unchanged.
            switch (sp) {
                case "diproses":
                    holder.status_pengiriman.setBackgroundResource(R.drawable.proses_text_background);
                    break;
                case "belum diproses":
                    holder.status_pengiriman.setBackgroundResource(R.drawable.pending_text_background);
                    break;
                case "dikirim":
                    holder.status_pengiriman.setBackgroundResource(R.drawable.dikirim_text_background);
                    break;
            }

            // The listener captures the bind-time position and reads the payment number from
            // rvData on tap.
            holder.detail_btn_single.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, DetailTransaksi.class);
                    intent.putExtra("nomor_pembayaran",rvData.get(position).getNomor_pembayaran());
                    activity.startActivity(intent);
                }
            });

            // The label shows the upper-cased text, while the switches above compare the stored
            // case.
            holder.status_pengiriman.setText(rvData.get(position).getStatus_pengiriman().toUpperCase());
            holder.status_bayar.setText(rvData.get(position).getStatus_bayar().toUpperCase());
            holder.t_nomor_pembayaran.setText("#"+rvData.get(position).getNomor_pembayaran());
            Picasso.with(activity).load(rvData.get(position).getUrl_gambar_barang()).centerCrop().resize(150, 150).into(holder.t_gambar);

        }

    }

    public void addNullData()
    {
        // The null placeholder tells getItemViewType to render a loading row. Call removeNull
        // before addData, because addData appends after it.
        rvData.add(null);
        notifyItemInserted(rvData.size() - 1);
    }

    public void removeNull()
    {
        // Assumes the placeholder is last. With 8 entries, index 7 is removed, size becomes 7, and
        // position 7 is reported. On an empty list this becomes remove(-1), which throws.
        rvData.remove(rvData.size() - 1);
        notifyItemRemoved(rvData.size());
    }

    public void addData(ArrayList<list_transaksi> list)
    {
        // Notifies a full-list change instead of the appended range.
        rvData.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return rvData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null marks the loading placeholder.
        return rvData.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView t_judul,t_nomor_pembayaran,status_pengiriman,status_bayar;
        CardView detail_btn_single;
        ImageView t_gambar;
        LinearLayout dikonfirmasi_btn;

        /**
         * Shared by both subclasses. For the loading layout, ids the layout lacks come back null,
         * which is never read, because only DataViewHolder is bound.
         */
        public ViewHolder(View v)
        {
            super(v);
            t_judul = v.findViewById(R.id.r_judul);
            t_nomor_pembayaran = v.findViewById(R.id.nomor_pembayaran);
            t_gambar = v.findViewById(R.id.gambar_brg);
            status_pengiriman = v.findViewById(R.id.status_pengiriman);
            status_bayar = v.findViewById(R.id.status_bayar);
            detail_btn_single = v.findViewById(R.id.detail_btn_single);
        }

    }

    /**
     * This class and DataViewHolder add nothing; onBindViewHolder tells them apart by instanceof.
     */
    class ProgressViewHolder extends ViewHolder {
        public ProgressViewHolder(View v) {
            super(v);
        }
    }

    class DataViewHolder extends ViewHolder {
        public DataViewHolder(View v) {
            super(v);
        }

    }

}
