/*
 * Shows transaction cards in a filter-result list without loading rows, so every list entry must
 * be non-null. onBindViewHolder builds the title from the item count and matches the payment and
 * shipping status strings to pick each label's background. It also shows the date and opens
 * DetailTransaksi with the payment number when the card is tapped. Labels display the status
 * upper-cased, while the matching uses the stored case.
 */
package com.alrozo.TOKO.TRANSAKSI.RecycleView;

import android.app.Activity;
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

public class Recycler_Filter extends RecyclerView.Adapter<Recycler_Filter.ViewHolder> {
    private ArrayList<list_transaksi> rvData;
    private Activity activity;

    public Recycler_Filter(Activity mContext, ArrayList<list_transaksi> rvData)
    {
        // The caller's list is kept by reference and read on every bind.
        this.rvData = rvData;
        this.activity = mContext;
    }

    @Override
    public Recycler_Filter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // There is one layout, and viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_transaksi_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final Recycler_Filter.ViewHolder holder, final int position)
    {

        // parseInt throws on non-numeric text. A total of "4" gives total=3, so the title reads
        // "name + (3) item lainnya". A total of "1" shows the name alone.
        int t = Integer.parseInt(rvData.get(position).getTotal());
        int total = t - 1;
        if (total == 0) {
            holder.t_judul.setText(rvData.get(position).getNama_barang());
        }else{
            holder.t_judul.setText(rvData.get(position).getNama_barang() + " + (" + total + ") item lainnya");
        }

        String sp = rvData.get(position).getStatus_pengiriman();
        String sb = rvData.get(position).getStatus_bayar();

        // A String switch throws NullPointerException on a null status. Matching is exact and
        // case-sensitive, so "lunas" would match nothing. Any value outside the cases keeps the
        // background the recycled view last had.
        switch (sb) {
            case "pending":
                holder.status_bayar.setBackgroundResource(R.drawable.pending_text_background);
                break;
            case "Di Konfirmasi":
                holder.status_bayar.setBackgroundResource(R.drawable.proses_text_background);
                break;
            case "Lunas":
                holder.status_bayar.setBackgroundResource(R.drawable.dikirim_text_background);
                break;
            case "Di Batalkan":
                holder.status_bayar.setBackgroundResource(R.drawable.return_text_background);
                break;
        }

        // "Di Batalkan" is also a payment case above, so a transaction with that value in both
        // fields shows two return backgrounds.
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
            case "selesai":
                holder.status_pengiriman.setBackgroundResource(R.drawable.selesai_text_background);
                break;
            case "Di Batalkan":
                holder.status_pengiriman.setBackgroundResource(R.drawable.return_text_background);
                break;
        }

        holder.detail_btn_single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DetailTransaksi.class);
                // The position is read when the card is tapped, not at bind time, so the payment
                // number follows the row's current place after inserts or removals.
                intent.putExtra("nomor_pembayaran",rvData.get(holder.getAdapterPosition()).getNomor_pembayaran());
                activity.startActivity(intent);
            }
        });
        // The date string is shown as stored, with no formatting.
        holder.tanggal_transaksi.setText(rvData.get(position).getTanggal());
        holder.status_pengiriman.setText(rvData.get(position).getStatus_pengiriman().toUpperCase());
        holder.status_bayar.setText(rvData.get(position).getStatus_bayar().toUpperCase());
        holder.t_nomor_pembayaran.setText("#"+rvData.get(position).getNomor_pembayaran());
        // Picasso fetches the URL, resizes it to 150 by 150 pixels with a center crop and loads it
        // into the image view asynchronously.
        Picasso.with(activity).load(rvData.get(position).getUrl_gambar_barang()).centerCrop().resize(150, 150).into(holder.t_gambar);

    }

    @Override
    public int getItemCount()
    {
        return rvData.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView t_judul,t_nomor_pembayaran,status_pengiriman,status_bayar,tanggal_transaksi;
        CardView detail_btn_single;
        ImageView t_gambar;

        public ViewHolder(View v)
        {
            // Each view is looked up once per holder and reused on every rebind.
            super(v);
            t_judul = v.findViewById(R.id.r_judul);
            t_nomor_pembayaran = v.findViewById(R.id.nomor_pembayaran);
            t_gambar = v.findViewById(R.id.gambar_brg);
            status_pengiriman = v.findViewById(R.id.status_pengiriman);
            status_bayar = v.findViewById(R.id.status_bayar);
            detail_btn_single = v.findViewById(R.id.detail_btn_single);
            tanggal_transaksi = v.findViewById(R.id.tanggal_transaksi);
        }

    }

}
