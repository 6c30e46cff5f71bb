/*
 * Adapter for balance-history rows over the list the constructor receives, which addData,
 * addNullData and removeNull change in place. Each position picks one of three views: a data card,
 * a no-data card when informasi_catatan reads nodata, or a loading row for a null entry.
 * addNullData and removeNull let a caller show a loading row at the end while more entries are
 * pending.
 */
package com.alrozo.TOKO.MEMBER;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.R;

import java.util.ArrayList;

public class RecycleRiwayatSaldo extends RecyclerView.Adapter<RecycleRiwayatSaldo.ViewHolder>{
    /**
     * Entries shown; a null stands for the loading row.
     */
    ArrayList<ListRiwayatSaldo> rvData;
    Activity activity;

    public RecycleRiwayatSaldo(Activity activity, ArrayList<ListRiwayatSaldo> rvData) {
        this.rvData = rvData;
        this.activity = activity;
    }

    /**
     * View type 0 is a data card, 1 the no-data card, and anything else, in practice 2, the
     * loading row; the types come from getItemViewType.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        if(i == 0){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_riwayatsaldo, viewGroup, false);
            return new DataViewHolder(view);
        } else if(i == 1){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_nodata, viewGroup, false);
            return new NodataViewHolder(view);
        }
        else{
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The loading row needs no binding, so only the other two holder kinds are filled.
        if (holder instanceof DataViewHolder) {
            DataViewHolder daftarViewHolder = (DataViewHolder)holder;
            daftarViewHolder.informasi_catatan.setText(rvData.get(position).getInformasi_catatan());
            daftarViewHolder.jumlah_dana.setText(GueUtils.getAngkaHarga(rvData.get(position).getJumlah_dana()));
            daftarViewHolder.tanggal.setText(rvData.get(position).getTanggal());

            String tipe = "";
            // Codes 0 to 2 show cash_in as TopUp, 3 to 5 and 8 cash_out as Penarikan, 6 cash_out
            // as Transaksi, and 7 cash_in as Referral; any other code leaves the label empty and
            // sets no image.
            switch (rvData.get(position).getTipe_transaksi()){
                case "0" :
                    daftarViewHolder.gambar_tipe.setImageResource(R.drawable.cash_in);
                    tipe = "TopUp";
                    break;
                case "1" :
                    daftarViewHolder.gambar_tipe.setImageResource(R.drawable.cash_in);
                    tipe = "TopUp";
                    break;
                case "2" :
                    daftarViewHolder.gambar_tipe.setImageResource(R.drawable.cash_in);
                    tipe = "TopUp";
                    break;
                case "3" :
                    daftarViewHolder.gambar_tipe.setImageResource(R.drawable.cash_out);
                    tipe = "Penarikan";
                    break;
                case "4" :
                    daftarViewHolder.gambar_tipe.setImageResource(R.drawable.cash_out);
                    tipe = "Penarikan";
                    break;
                case "5" :
                    daftarViewHolder.gambar_tipe.setImageResource(R.drawable.cash_out);
                    tipe = "Penarikan";
                    break;
                case "6" :
                    daftarViewHolder.gambar_tipe.setImageResource(R.drawable.cash_out);
                    tipe = "Transaksi";
                    break;
                case "7" :
                    daftarViewHolder.gambar_tipe.setImageResource(R.drawable.cash_in);
                    tipe = "Referral";
                    break;
                case "8" :
                    daftarViewHolder.gambar_tipe.setImageResource(R.drawable.cash_out);
                    tipe = "Penarikan";
                    break;
            }
            daftarViewHolder.tipe_transaksi.setText(tipe);
            // The note is hidden when empty or the text null; GONE is set explicitly because
            // holders are reused and may still show an earlier note.
            if(!rvData.get(position).getCatatan_saldo().equals("") && !rvData.get(position).getCatatan_saldo().equals("null")){
                daftarViewHolder.catatan_saldo.setText(rvData.get(position).getCatatan_saldo());
                daftarViewHolder.catatan_saldo.setVisibility(View.VISIBLE);
            }else{
                daftarViewHolder.catatan_saldo.setVisibility(View.GONE);
            }
        }else if(holder instanceof NodataViewHolder){
            NodataViewHolder nodataViewHolder = (NodataViewHolder)holder;
            nodataViewHolder.nodata_gambar.setImageResource(R.drawable.book);
            nodataViewHolder.no_data_txt.setText("Belum ada catatan riwayat saldo");
        }
    }

    /**
     * Null is tested first so the loading row never reaches getInformasi_catatan.
     */
    @Override
    public int getItemViewType(int position) {
        if (rvData.get(position) != null) {
            if(rvData.get(position).getInformasi_catatan().equals("nodata")) return 1;
            else return 0;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    class ProgressViewHolder extends ViewHolder {
        public ProgressViewHolder(View v) {
            super(v);
        }
    }

    class NodataViewHolder extends ViewHolder {
        ImageView nodata_gambar;
        TextView no_data_txt;
        public NodataViewHolder(View view) {
            super(view);
            nodata_gambar = view.findViewById(R.id.nodata_gambar);
            no_data_txt = view.findViewById(R.id.no_data_txt);
        }
    }

    class DataViewHolder extends ViewHolder {
        TextView informasi_catatan, jumlah_dana, tanggal, tipe_transaksi, catatan_saldo;
        ImageView gambar_tipe;
        public DataViewHolder(View view) {
            super(view);
            informasi_catatan = view.findViewById(R.id.informasi_catatan);
            jumlah_dana = view.findViewById(R.id.jumlah_dana);
            tanggal = view.findViewById(R.id.tanggal);
            tipe_transaksi = view.findViewById(R.id.tipe_transaksi);
            gambar_tipe = view.findViewById(R.id.gambar_tipe);
            catatan_saldo = view.findViewById(R.id.catatan_saldo);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Appends after the current last entry, so a trailing loading row still present would end up
     * above the new rows.
     */
    public void addData(ArrayList<ListRiwayatSaldo> listdata) {
        rvData.addAll(listdata);
        notifyDataSetChanged();
    }

    /**
     * Adds the loading row at the end and reports just that position.
     */
    public void addNullData() {
        rvData.add(null);
        notifyItemInserted(rvData.size() - 1);
    }

    /**
     * Removes whatever is last and treats it as the loading row; after removal the size is the old
     * last index, e.g. 11 entries become 10 and position 10 is reported. On an empty list the
     * removal throws.
     */
    public void removeNull() {
        rvData.remove(rvData.size() - 1);
        notifyItemRemoved(rvData.size());
    }
}
