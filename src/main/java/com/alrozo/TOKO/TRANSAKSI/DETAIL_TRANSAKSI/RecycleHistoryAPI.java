/*
 * Binds each logged API call from the dialog's list into a card showing the payment number, the
 * received data, the response code, the date, the callback type with its URL and, in per-product
 * mode, the product name. It holds the DialogHistoryApi that created it and reads listApis and the
 * identifier fields from it on every bind and count. As a result it shows whatever addData
 * appended once notifyDataSetChanged runs.
 */
package com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;

public class RecycleHistoryAPI extends RecyclerView.Adapter<RecycleHistoryAPI.ViewHolder> {


    DialogHistoryApi dialogHistoryApi;

    public RecycleHistoryAPI(DialogHistoryApi dialogHistoryApi)
    {
        this.dialogHistoryApi=  dialogHistoryApi;
    }

    @Override
    public RecycleHistoryAPI.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View view = layoutInflater.inflate(R.layout.cardview_historyapi,parent,false);

        return new RecycleHistoryAPI.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecycleHistoryAPI.ViewHolder holder, int position) {

        // Every row shows the same dialog-level payment number, prefixed with "#".
        holder.api_nomor_pembayaran.setText("#"+dialogHistoryApi.nomor_pembayaran);
        holder.edit_history_api.setText(dialogHistoryApi.getListApi().get(position).getData_api());
        holder.txt_respon_code.setText(dialogHistoryApi.getListApi().get(position).getResponse_code());

        holder.tanggal_history_api.setText(dialogHistoryApi.getListApi().get(position).getTanggal());
        // Example: callback type "A" and URL "B" are displayed as "(A) B".
        holder.url_history_api.setText("("+dialogHistoryApi.getListApi().get(position).getTipe_callback()+") "+dialogHistoryApi.getListApi().get(position).getUrl_history_api());

        // Depends only on dialog fields, so every row in one dialog takes the same branch; this
        // code only ever makes the row visible.
        if(dialogHistoryApi.id_transaksi!=null && dialogHistoryApi.nama_produk!=null)
        {
            holder.linier_namaproduk_api.setVisibility(View.VISIBLE);
            holder.nama_produk_api.setText(dialogHistoryApi.nama_produk);
        }

        // Example: "200" and "200 OK" keep the default background, while "404", or an empty code
        // from a missing field, gets the return background. The else branch restores the saved
        // default so a recycled holder does not keep the return background.
        if(!dialogHistoryApi.getListApi().get(position).getResponse_code().startsWith("200"))
        {
            holder.txt_respon_code.setBackgroundResource(R.drawable.return_text_background);
        }
        else
        {
            holder.txt_respon_code.setBackground(holder.default_respon_background);
        }


    }

    @Override
    public int getItemCount() {


        return dialogHistoryApi.getListApi().size();
    }

    @Override
    public int getItemViewType(int position) {
        // One constant view type, so every row uses the same holder layout.
        return 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {


        TextView txt_respon_code;
        Drawable default_respon_background;
        EditText edit_history_api;

        TextView tanggal_history_api,url_history_api;
        TextView nama_produk_api;
        TextView api_nomor_pembayaran;
        LinearLayout linier_namaproduk_api;


        public ViewHolder(View itemView) {
            super(itemView);


            txt_respon_code= (TextView) itemView.findViewById(R.id.txt_respon_code);
            // Saved once per holder, before any bind changes it, so onBindViewHolder can put it
            // back.
            default_respon_background= txt_respon_code.getBackground();
            api_nomor_pembayaran=  (TextView) itemView.findViewById(R.id.api_nomor_pembayaran);
            linier_namaproduk_api=  (LinearLayout) itemView.findViewById(R.id.linier_namaproduk_api);
            tanggal_history_api= (TextView) itemView.findViewById(R.id.tanggal_history_api);
            url_history_api= (TextView) itemView.findViewById(R.id.url_history_api);


            edit_history_api = (EditText) itemView.findViewById(R.id.edit_history_api);
            nama_produk_api = (TextView) itemView.findViewById(R.id.nama_produk_api);





        }
    }


}
