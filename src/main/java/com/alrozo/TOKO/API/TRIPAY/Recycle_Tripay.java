package com.alrozo.TOKO.API.TRIPAY;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.R;
import com.alrozo.TOKO.MEMBER.DetailMember;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the Tripay history list. A null entry stands for the loading row at the end of the
 * list, and every other entry is a real record.
 */
public class Recycle_Tripay extends RecyclerView.Adapter<Recycle_Tripay.ViewHolder> {

    ArrayList<list_tripay> list_xendit;
    Activity activity;
    DialogTripay dialogTripay;

    public Recycle_Tripay(Activity activity,DialogTripay DialogTripay) {
        this.activity = activity;
        this.dialogTripay = DialogTripay;
        // addNullData and removeNull change this list directly, so they act on whatever list
        // getListtripay returned.
        this.list_xendit = dialogTripay.getListtripay();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView;
        // View type 1 is a real record and uses the history card. Any other type is the null
        // placeholder and uses the loading layout.
        if (viewType == 1){
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_history_paymu,parent,false);
            return new ViewHolderVisible(mView);
        }else {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading,parent,false);
            return new ViewHolder_empty(mView);
        }
    }

    @Override
    public void onBindViewHolder( ViewHolder holder, final int position) {
        // Placeholder rows have no fields to fill, so only real records are bound.
        if (holder instanceof ViewHolderVisible){
            final ViewHolderVisible holder1 = (ViewHolderVisible) holder;

            holder1.txt_paymu_token.setText(list_xendit.get(position).getToken_topup() + " ("+list_xendit.get(position).getTipe_transaksi().toUpperCase()+")");
            // A missing value arrives as the text "null", not a Java null, and is shown as "-" or
            // "NO DATA".
            holder1.txt_paymu_idtrx.setText(list_xendit.get(position).getId_trx().equals("null") ? "-" : list_xendit.get(position).getId_trx());
            holder1.txt_paymu_jumlah.setText(GueUtils.getAngkaHarga(list_xendit.get(position).getJumlah_topup()));
            holder1.txt_paymu_statustrx.setText(list_xendit.get(position).getStatus().equals("null") ? "NO DATA" : list_xendit.get(position).getStatus().toUpperCase());
            // Only "paid" gets green. Every other status, including "null", gets orange on white.
            // Both branches set both colours because holders are reused, and a recycled card would
            // otherwise keep the previous row's green.
            if (list_xendit.get(position).getStatus().equals("paid")) {
                holder1.txt_paymu_statustrx.setTextColor(activity.getResources().getColor(android.R.color.holo_green_dark));
                holder1.cardview_paymu_history.setCardBackgroundColor(Color.parseColor("#F8FFF0"));
            } else {
                holder1.txt_paymu_statustrx.setTextColor(activity.getResources().getColor(android.R.color.holo_orange_dark));
                holder1.cardview_paymu_history.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            if (list_xendit.get(position).getTanggal_paid().equals("null")) {
                holder1.txt_paymu_tglbayar.setText("NO DATA");
            } else {
                holder1.txt_paymu_tglbayar.setText(list_xendit.get(position).getTanggal_paid());
            }
            holder1.txt_paymu_tglbuat.setText(list_xendit.get(position).getTanggal_buat());
            // The position is read when the click happens, not captured at bind time, so it still
            // matches the list after the loading row is added or removed.
            holder1.cardview_paymu_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionPaymu(holder1.getAdapterPosition());
                }
            });
        }
    }



    @Override
    public int getItemCount() {
        return list_xendit.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ViewHolderVisible extends ViewHolder {
        CardView cardview_paymu_history;
        TextView txt_paymu_tglbuat,txt_paymu_token,txt_paymu_idtrx,txt_paymu_jumlah,txt_paymu_statustrx,txt_paymu_tglbayar;

        public ViewHolderVisible(View item) {
            super(item);
            cardview_paymu_history = item.findViewById(R.id.cardview_paymu_history);
            txt_paymu_tglbuat = item.findViewById(R.id.txt_paymu_tglbuat);
            txt_paymu_token = item.findViewById(R.id.txt_paymu_token);
            txt_paymu_idtrx = item.findViewById(R.id.txt_paymu_idtrx);
            txt_paymu_jumlah = item.findViewById(R.id.txt_paymu_jumlah);
            txt_paymu_statustrx = item.findViewById(R.id.txt_paymu_statustrx);
            txt_paymu_tglbayar = item.findViewById(R.id.txt_paymu_tglbayar);
        }
    }

    public class ViewHolder_empty extends ViewHolder {

        public ViewHolder_empty(View itemView) {
            super(itemView);
        }
    }

    /**
     * Null placeholders map to the loading layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (list_xendit.get(position) != null){
            return 1;
        }else {
            return 0;
        }
    }

    /**
     * Shows the loading row at the bottom. It must be undone with removeNull before more records
     * are appended.
     */
    public void addNullData() {
        list_xendit.add(null);
        notifyItemInserted(list_xendit.size() - 1);
    }

    /**
     * Removes whatever element is last, so call it only after addNullData. After removal, size()
     * equals the removed index: with 5 records plus the placeholder, index 5 is removed and size()
     * is 5.
     */
    public void removeNull() {
        list_xendit.remove(list_xendit.size() - 1);
        notifyItemRemoved(list_xendit.size());
    }
    /**
     * Dialog choices are matched by index: 0 is the member, 1 copies the ID, and 2 is the optional
     * third entry.
     */
    private void showOptionPaymu(final int posisi) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Set the dialog title
        builder.setTitle("Pilih Aksi");

        // Action list; the third entry depends on the transaction status and type
        List<String> add_acount = new ArrayList<String>();
        add_acount.add("Lihat Member");
        add_acount.add("Copy ID TRX");
        // A pending topup gets "Konfirmasi Saldo" and any "transaksi" row gets "Lihat Transaksi".
        // A topup in any other status has no third entry, so index 2 never occurs for it.
        if (list_xendit.get(posisi).getStatus().equals("pending") && list_xendit.get(posisi).getTipe_transaksi().equals("topup")){
            add_acount.add("Konfirmasi Saldo");
        }else if (list_xendit.get(posisi).getTipe_transaksi().equals("transaksi")){
            add_acount.add("Lihat Transaksi");
        }

        builder.setItems(add_acount.toArray(new String[]{}), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent lihat_member = new Intent(activity, DetailMember.class);
                    lihat_member.putExtra("id_user", list_xendit.get(posisi).getId_user());
                    activity.startActivity(lihat_member);
                } else if (which == 1) {
                    ClipboardManager clipboard = (ClipboardManager)
                            activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("id_trx", list_xendit.get(posisi).getId_trx());
                    clipboard.setPrimaryClip(clip);
                    Toasty.success(activity,"ID TRX telah dicopy : " + list_xendit.get(posisi).getId_trx(),Toast.LENGTH_LONG,true).show();
                }else if (which == 2) {
                    // Index 2 means either entry, so the type is checked again to decide which one
                    // was shown.
                    if (list_xendit.get(posisi).getTipe_transaksi().equals("topup")) {
                        new AlertDialog.Builder(activity)
                                .setMessage("Saldo senilai "+ GueUtils.getAngkaHarga(list_xendit.get(posisi).getJumlah_topup()) + " akan ditambahkan ke akun member ini,\n\nLanjutkan konfirmasi topup?")
                                .setPositiveButton("Konfirmasi Saldo", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Confirmation is handed to dialogTripay with the token
                                        // and user id. This adapter changes no row here.
                                        dialogTripay.konfirmasiManual(list_xendit.get(posisi).getToken_topup(),list_xendit.get(posisi).getId_user());
                                    }})
                                .setNegativeButton("Batal", null).show();
                    }else if (list_xendit.get(posisi).getTipe_transaksi().equals("transaksi")) {
                        // intent pindah ke detail transaksi
                        Intent detailtransaksi = new Intent(activity,DetailTransaksi.class);
                        // For "transaksi" rows, the topup token is passed as the payment number.
                        detailtransaksi.putExtra("nomor_pembayaran",list_xendit.get(posisi).getToken_topup());
                        activity.startActivity(detailtransaksi);
                    }
                }
                // The 'which' argument contains the index position
                // of the selected item
                dialog.dismiss();
            }
        });
        builder.show();

    }


}
