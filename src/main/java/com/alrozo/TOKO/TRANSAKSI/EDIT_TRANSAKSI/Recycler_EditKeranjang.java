/*
 * Adapter that shows each cart line of an order as an editable card and collects the edited
 * values. Each bind fills the card's views from a list_edit_keranjang row and records that
 * holder's input fields with the row's transaction id in list_edit. Later, checkEmptyEdit
 * validates those recorded fields and getEditKeranjangInfo turns their current text into a JSON
 * array for sending. Because the entries hold live views, both methods read whatever the user has
 * typed at the time they are called.
 */
package com.alrozo.TOKO.TRANSAKSI.EDIT_TRANSAKSI;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recycler_EditKeranjang extends RecyclerView.Adapter<Recycler_EditKeranjang.ViewHolder> implements AsyncTaskCompleteListener {

    /**
     * Source rows, read by position in onBindViewHolder. Its size is the item count.
     */
    private ArrayList<list_edit_keranjang> rvData;

    public Recycler_EditKeranjang(Activity activity, ArrayList<list_edit_keranjang> rvData){
        this.rvData = rvData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_edit_keranjang, parent, false);
        // DataViewHolder adds nothing beyond ViewHolder, which already looks up all five views.
        return new DataViewHolder(view);
    }

    /**
     * Filled only by onBindViewHolder, one entry per bind call, so it holds only rows that have
     * been bound.
     */
    private ArrayList<list_produk_edit> list_edit = new ArrayList<>();

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.nama_produk.setText(rvData.get(position).getNama_produk());
        holder.txt_catatan.setText(rvData.get(position).getCatatan());
        holder.txt_jumlah_produk.setText(rvData.get(position).getJumlah_produk());
        holder.txt_total_harga.setText(rvData.get(position).getTotal_harga());
        holder.txt_modal_produk.setText(rvData.get(position).getHarga_modal());

        // Stores references to the holder's views rather than their text, so edits made after
        // binding are what get sent.
        list_edit.add(new list_produk_edit(rvData.get(position).getId_transaksi(),holder.txt_jumlah_produk,holder.txt_catatan,holder.txt_total_harga,holder.txt_modal_produk));
    }

    /**
     * Builds one JSON object per recorded row with the keys id_transaksi, jumlah, total_harga,
     * catatan and harga_modal. The currency fields use getCleanIntValueString instead of their raw
     * text. If a put fails, the array built so far is returned.
     */
    public String getEditKeranjangInfo(){

        JSONArray jsonArray = new JSONArray();

        try {
            for (list_produk_edit item_edit : list_edit){
                JSONObject object_edit = new JSONObject();
                object_edit.put("id_transaksi", item_edit.getId_transaksi());
                object_edit.put("jumlah", item_edit.getTxt_jumlah_produk().getText().toString());
                object_edit.put("total_harga", item_edit.getTxt_total_harga().getCleanIntValueString());
                object_edit.put("catatan", item_edit.getTxt_catatan().getText().toString());
                object_edit.put("harga_modal", item_edit.getTxt_modal_produk().getCleanIntValueString());
                jsonArray.put(object_edit);
            }
        } catch (JSONException e) {
        }
        return jsonArray.toString();

    }

    /**
     * Stops at the first row with a blank field. Within a row, total price is checked before
     * quantity, and the blank field gets an error message and focus. Returns true when every
     * recorded row has both fields filled, including when none are recorded.
     */
    public Boolean checkEmptyEdit(){
        for (list_produk_edit item_edit : list_edit){
            if (TextUtils.isEmpty(item_edit.getTxt_total_harga().getText().toString())){
                item_edit.getTxt_total_harga().setError("Silahkan masukkan total harga produk");
                item_edit.getTxt_total_harga().requestFocus();
                return false;
            } else if (TextUtils.isEmpty(item_edit.getTxt_jumlah_produk().getText().toString())){
                item_edit.getTxt_jumlah_produk().setError("Silahkan masukkan jumlah produk");
                item_edit.getTxt_jumlah_produk().requestFocus();
                return false;
            }
        }

        return true;
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    class DataViewHolder extends ViewHolder{
        public DataViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, consistent with the per-position view types below.
        return position;
    }

    // Every row gets its own view type, so holders are not shared between rows
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nama_produk;
        EditText txt_jumlah_produk,txt_catatan;
        EditTextCurrency txt_total_harga,txt_modal_produk;
        public ViewHolder(View itemView) {
            super(itemView);
            nama_produk = (TextView) itemView.findViewById(R.id.nama_produk);
            txt_jumlah_produk = itemView.findViewById(R.id.txt_jumlah_produk);
            txt_catatan = itemView.findViewById(R.id.txt_catatan);
            txt_total_harga = itemView.findViewById(R.id.txt_total_harga);
            txt_modal_produk = itemView.findViewById(R.id.txt_modal_produk);
        }
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) { }

    @Override
    public void onTimeOut(int requestCode) { }


    public class list_produk_edit{
        private EditText txt_jumlah_produk,txt_catatan;
        private EditTextCurrency txt_total_harga,txt_modal_produk;
        private String id_transaksi;

        public String getId_transaksi() {
            return id_transaksi;
        }

        public EditText getTxt_jumlah_produk() {
            return txt_jumlah_produk;
        }

        public EditText getTxt_catatan() {
            return txt_catatan;
        }

        public EditTextCurrency getTxt_total_harga() {
            return txt_total_harga;
        }

        public EditTextCurrency getTxt_modal_produk() {
            return txt_modal_produk;
        }

        public list_produk_edit(String id_transaksi,EditText txt_jumlah_produk, EditText txt_catatan, EditTextCurrency txt_total_harga, EditTextCurrency txt_modal_produk) {
            this.txt_jumlah_produk = txt_jumlah_produk;
            this.txt_catatan = txt_catatan;
            this.txt_total_harga = txt_total_harga;
            this.id_transaksi = id_transaksi;
            this.txt_modal_produk = txt_modal_produk;
        }
    }
}
