/*
 * Binds cashback records to cards and shows a loading row for each null entry in the backing list.
 * The owning fragment appends a null with addNullData while a page loads, removes it with
 * removeNull, and appends real records with addData. Tapping a card opens DetailTransaksi for that
 * payment number. Tapping its info button sends a request to get_detail_cashback.php, and the
 * reply comes back to this adapter's onTaskCompleted, which shows it in a dialog.
 */
package com.alrozo.TOKO.TRANSAKSI.RIWAYAT_CASHBACK;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recycler_Riwayat_Cashback extends RecyclerView.Adapter<Recycler_Riwayat_Cashback.ViewHolder> implements AsyncTaskCompleteListener {

    /**
     * Backing list shared with the fragment that created the adapter. Null entries are loading
     * placeholders.
     */
    private ArrayList<list_riwayat_cashback> rvData;
    private Activity activity;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Context context;


    public Recycler_Riwayat_Cashback(Activity activity, ArrayList<list_riwayat_cashback> dataArray) {
        this.rvData = dataArray;
        this.activity=activity;
    }

    /**
     * A timeout on the detail request is ignored, and no message is shown.
     */
    @Override
    public void onTimeOut(int requestcode) {

    }

    @Override
    public void onTaskCompleted(String response, int requestcode) {

        try {
            /** ARRAY JSON */
            JSONObject jsonData = new JSONObject(response);
            jsonData.toString().replace("\\", "");
            JSONArray objArray = jsonData.getJSONArray("data");

            // Both the "none" check and the dialog title use only the first entry. An empty "data"
            // array throws here and ends in the error toast.
            JSONObject objData = objArray.getJSONObject(0);

            if (objData.optString("status").equals("none")) {

                Toasty.info(activity,"Info cashback tidak ditemukan, produk atau transaksi mungkin telah dihapus",Toast.LENGTH_LONG).show();

            }else {

                StringBuilder b = new StringBuilder();

                // Each entry becomes one block of lines describing one product's cashback.
                for (int i = 0; i < objArray.length(); i++) {
                    JSONObject obj = objArray.getJSONObject(i);

                    b.append("- " + obj.optString("nama_barang"));

                    // The caption line is added only when the text is neither empty nor the
                    // literal "null".
                    if (!obj.optString("caption").equals("null") && !obj.optString("caption").equals("")) {

                        b.append("\n");
                        b.append("Caption cashback = " + obj.optString("caption"));

                    }

                    b.append("\n");
                    b.append("Tipe cashback = " + Recycler_Riwayat_Cashback.capitalize(obj.optString("tipe_cashback")));
                    b.append("\n");
                    // For tipe_cashback "persen", the raw amount gets a percent sign, so "10"
                    // becomes "Jumlah cashback = 10%". Any other type goes through
                    // GueUtils.getAngkaHarga.
                    if (obj.optString("tipe_cashback").equals("persen")) {

                        b.append("Jumlah cashback = " + obj.optString("jumlah_cashback") + "%");

                    } else {

                        b.append("Jumlah cashback = " + GueUtils.getAngkaHarga(obj.optString("jumlah_cashback")));
                    }
                    b.append("\n");
                    b.append("Hasil cashback = " + GueUtils.getAngkaHarga(obj.optString("hasil_cashback")));
                    b.append("\n");
                    // Only "belum_terima" reads as not received; every other status is shown as
                    // received.
                    if (obj.optString("status").equals("belum_terima")) {

                        b.append("Status cashback = Belum diterima");

                    } else {

                        b.append("Status cashback = Telah diterima");
                    }
                    b.append("\n");
                    b.append("Tanggal Dibuat = " + obj.optString("tanggal_dibuat"));
                    b.append("\n");
                    b.append("Tanggal Selesai = " + obj.optString("tanggal_selesai"));

                    // Entries are separated by a blank line, with none after the last.
                    if (i != objArray.length() - 1) {

                        b.append("\n\n");

                    }

                }

                new AlertDialog.Builder(activity)
                        .setTitle("Cashback #" + objData.optString("nomor_pembayaran"))
                        .setMessage(b)
                        .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(R.drawable.ic_info_outline_48px)
                        .show();

            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toasty.error(activity,"Gagal memuat info cashback, silakan coba lagi",Toast.LENGTH_LONG).show();
        }

    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any view type other than VIEW_TYPE_ITEM gets the loading layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_riwayat_cashback, parent, false);
            return new DataViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ProgressViewHolder(view);
        }

    }

    /** ISI DATA DALAM LAYOUT DARI SINI */
    @Override public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Loading rows are left unbound; only data holders get text and click listeners.
        if (holder instanceof DataViewHolder) {
            holder.cash_nomor.setText("#"+rvData.get(position).getNomor_pembayaran());
            holder.cash_total.setText(GueUtils.getAngkaHarga(rvData.get(position).getHasil_cashback()));
            holder.cardview_cash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(activity, DetailTransaksi.class);
                    // Uses the position captured at bind time. Since the list only changes at its
                    // end, earlier positions keep pointing at the same record.
                    intent.putExtra("nomor_pembayaran", rvData.get(position).getNomor_pembayaran());
                    activity.startActivity(intent);

                }
            });
            // Status "diterima" shows a green header and the completion date. Any other status
            // uses the primary color and the creation date.
            if (rvData.get(position).getStatus().equals("diterima")){

                holder.linier_nomor.setBackgroundResource(android.R.color.holo_green_dark);
                holder.txt_tgl_ganti.setText("Tanggal selesai");
                holder.cash_tanggal.setText(rvData.get(position).getTanggal_selesai());

            }else {

                holder.linier_nomor.setBackgroundResource(R.color.colorPrimary);
                holder.txt_tgl_ganti.setText("Tanggal dibuat");
                holder.cash_tanggal.setText(rvData.get(position).getTanggal_buat());

            }

            holder.info_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<>();

                    params.put("url",activity.getString(R.string.help)+"toko/transaksi/riwayat_cashback/get_detail_cashback.php");
                    params.put("nomor_pembayaran",rvData.get(position).getNomor_pembayaran());

                    // Request code 1 here goes to this adapter's own listener, so it never reaches
                    // the fragment's handler for its first page.
                    new OkhttpRequester(activity,params,1, Recycler_Riwayat_Cashback.this);
                }
            });

        }

    }

    @Override public int getItemViewType(int position){
        // A null entry is the loading placeholder added by addNullData.
        if(rvData.get(position) != null){
            return VIEW_TYPE_ITEM;
        }else{
            return VIEW_TYPE_LOADING;
        }
    }

    @Override public int getItemCount() {
        return rvData.size();
    }

    @Override public long getItemId(int position) {
        return position;
    }

    /** VIEW HOLDER START */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView cash_nomor;
        TextView cash_total;
        TextView cash_tanggal;
        TextView txt_tgl_ganti;
        ImageButton info_btn;
        CardView cardview_cash;
        LinearLayout linier_nomor;

        public ViewHolder(View itemView) {
            super(itemView);
            cash_nomor = itemView.findViewById(R.id.cash_nomor);
            info_btn = itemView.findViewById(R.id.info_btn);
            cash_total = itemView.findViewById(R.id.cash_total);
            cash_tanggal = itemView.findViewById(R.id.cash_tanggal);
            cardview_cash = itemView.findViewById(R.id.cardview_cash);
            linier_nomor = itemView.findViewById(R.id.linier_nomor);
            txt_tgl_ganti = itemView.findViewById(R.id.txt_tgl_ganti);
        }
    }

    private class DataViewHolder extends ViewHolder {

        public DataViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ProgressViewHolder extends ViewHolder {

        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }
    /** VIEW HOLDER END */

    /*** ADD NULL DATA DULU DARI SINI */
    public void addNullData() {
        // Appends the placeholder at the end and reports the insert at its index, for example
        // index 10 when the list already holds 10 records.
        rvData.add(null);
        notifyItemInserted(rvData.size() - 1);
    }

    public void removeNull() {
        // Always removes the last entry, so that entry must be the placeholder. After removal the
        // size equals the removed index: 11 items become 10, and position 10 is reported.
        rvData.remove(rvData.size() - 1);
        notifyItemRemoved(rvData.size());
    }

    /*** lalu add data asli disini */
    public void addData(ArrayList<list_riwayat_cashback> newDataArray) {
        // Appends after the current last entry and redraws the whole list.
        rvData.addAll(newDataArray);
        notifyDataSetChanged();
    }

    /**
     * Uppercases only the first character, so "persen" gives "Persen". Null or empty input is
     * returned unchanged.
     */
    public static String capitalize(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

}
