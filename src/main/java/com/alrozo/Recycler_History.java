/*
 * Shows each entry of a purchase-history list as an inflated cardview_history card.
 * onCreateViewHolder inflates the layout and wraps it in a holder whose constructor looks up the
 * six views once, and onBindViewHolder fills those views from the entry at the given position. The
 * list is kept by reference, not copied, so item count and binding always read its current
 * contents. Changes to the list show up only after the adapter's notify calls.
 */
package com.alrozo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class Recycler_History extends RecyclerView.Adapter<Recycler_History.ViewHolder> {

    private Context context;
    private Activity activity;
    private ArrayList<HistoryActivity.list_history> rvData;

    /**
     * The activity is kept to resolve package colors during binding.
     */
    public Recycler_History(Activity activity, ArrayList<HistoryActivity.list_history> rvData) {
        this.rvData = rvData;
        this.activity = activity;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_history, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.jumlah.setText(GueUtils.getAngkaHarga(rvData.get(position).getTotal_bayar()));
        // The package name must be non-null here and in the switch below, since equals and a
        // switch on a null string throw NullPointerException. kuota_digi rows count units as kuota
        // and all others as bulan. For example, name "pro" with bulan 3 shows "PRO (3 bulan)".
        if (rvData.get(position).getNama_paket().equals("kuota_digi")){
            holder.namapaket.setText((rvData.get(position).getNama_paket().toUpperCase()) +" ("+ rvData.get(position).getBulan()+" kuota)");
        }else{
            holder.namapaket.setText((rvData.get(position).getNama_paket().toUpperCase()) +" ("+ rvData.get(position).getBulan()+" bulan)");
        }
        holder.status.setText(rvData.get(position).getStatus().toUpperCase());
        holder.tanggal_konfirmasi.setText(rvData.get(position).getTanggal_konfirmasi());
        holder.namapengirim.setText(rvData.get(position).getNama_pengirim());
        // Tints the icon and the package name with one color per known package; any other name
        // sets neither color in this method.
        switch (rvData.get(position).getNama_paket()) {
            case "pro":
                holder.gambar_history.setColorFilter(ContextCompat.getColor(activity, R.color.price_2));
                holder.namapaket.setTextColor(ContextCompat.getColor(activity, R.color.price_2));
                break;

            case "kuota_digi":
                holder.gambar_history.setColorFilter(ContextCompat.getColor(activity, R.color.price_4));
                holder.namapaket.setTextColor(ContextCompat.getColor(activity, R.color.price_4));
                break;
            case "bisnis":
                holder.gambar_history.setColorFilter(ContextCompat.getColor(activity, R.color.price_3));
                holder.namapaket.setTextColor(ContextCompat.getColor(activity, R.color.price_3));
                break;

            case "lite":
                holder.gambar_history.setColorFilter(ContextCompat.getColor(activity, R.color.price_1));
                holder.namapaket.setTextColor(ContextCompat.getColor(activity, R.color.price_1));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size on every call, so it matches whatever the list holds now.
        return rvData.size();
    }

    /**
     * Adds nothing to ViewHolder; onCreateViewHolder returns it wherever a ViewHolder is expected.
     */
    class DataViewHolder extends ViewHolder {
        public DataViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds the card's views, found once per inflated card so that binding needs no repeated
     * findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView status, namapaket, tanggal_konfirmasi, namapengirim, jumlah;
        ImageView gambar_history;

        public ViewHolder(View view) {
            super(view);
            status = view.findViewById(R.id.status);
            namapaket = view.findViewById(R.id.namapaket);
            tanggal_konfirmasi = view.findViewById(R.id.tanggal_konfirmasi);
            namapengirim = view.findViewById(R.id.namapengirim);
            jumlah = view.findViewById(R.id.jumlah);
            gambar_history = view.findViewById(R.id.gambar_history);
        }

    }
}
