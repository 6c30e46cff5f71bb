/*
 * RecyclerView adapter that shows each voucher code held by DialogVoucherProduk, reading the list
 * from that dialog anew for every count, bind and click. Tapping a released code opens its
 * transaction details and closes the dialog. Tapping any other code opens the edit popup for it.
 * Released rows are tinted green and show their payment number.
 */
package com.alrozo.BARANG.VOUCHER;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;

public class Recycler_voucherproduk extends RecyclerView.Adapter<Recycler_voucherproduk.ViewHolder>{
    /**
     * The owning dialog, used as the list source, as the activity for intents, and to open the
     * edit popup.
     */
    DialogVoucherProduk dialogVoucherProduk;

    public Recycler_voucherproduk (DialogVoucherProduk dialogVoucherProduk){
        this.dialogVoucherProduk = dialogVoucherProduk;
    }

    @Override
    public Recycler_voucherproduk.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_voucherproduk,parent,false);
        return new Recycler_voucherproduk.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Recycler_voucherproduk.ViewHolder holder, int position) {
        holder.txt_voupro.setText(dialogVoucherProduk.getList_voupro().get(position).getKode_voucher());
        holder.linier_voupro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up when the tap happens rather than taken from the bind,
                // so it still points at the right entry after rows shift.
                if (dialogVoucherProduk.getList_voupro().get(holder.getAbsoluteAdapterPosition()).getStatus().equals("released")){
                    // Opens the transaction by its payment number, then dismisses the voucher
                    // dialog, which also passes the list to its listener.
                    Intent i = new Intent(dialogVoucherProduk.getActivity(), DetailTransaksi.class);
                    i.putExtra("nomor_pembayaran", dialogVoucherProduk.getList_voupro().get(holder.getAbsoluteAdapterPosition()).getNomor_pembayaran());
                    dialogVoucherProduk.getActivity().startActivity(i);
                    dialogVoucherProduk.dismiss();
                }else {
                    // Any other status, such as "stock" on locally added entries, opens the edit
                    // popup with this entry's id and code.
                    dialogVoucherProduk.showDialogAddVoucher(dialogVoucherProduk.getList_voupro().get(holder.getAbsoluteAdapterPosition()).getId_voucher_otomatis(), dialogVoucherProduk.getList_voupro().get(holder.getAbsoluteAdapterPosition()).getKode_voucher());
                }
            }
        });

        // Both branches set the background and visibility because a recycled row view keeps
        // whatever look it had from its previous entry.
        if (dialogVoucherProduk.getList_voupro().get(holder.getAbsoluteAdapterPosition()).getStatus().equals("released")) {
            holder.linier_voupro.setBackgroundColor(Color.parseColor("#eeffe8"));
            holder.txt_voupro_transaksi.setVisibility(View.VISIBLE);
            // Example: payment number 123 shows as "#123✅".
            holder.txt_voupro_transaksi.setText("#" + dialogVoucherProduk.getList_voupro().get(holder.getAbsoluteAdapterPosition()).getNomor_pembayaran() + "✅");
        }else {
            holder.linier_voupro.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.txt_voupro_transaksi.setVisibility(View.GONE);
        }

    }


    @Override
    public int getItemCount() {
        return dialogVoucherProduk.getList_voupro().size();
    }

    public  class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_voupro, txt_voupro_transaksi;
        LinearLayout linier_voupro;

        public ViewHolder(View view){
            super(view);
            linier_voupro = view.findViewById(R.id.linier_voupro);
            txt_voupro = view.findViewById(R.id.txt_voupro);
            txt_voupro_transaksi = view.findViewById(R.id.txt_voupro_transaksi);
        }
    }
}
