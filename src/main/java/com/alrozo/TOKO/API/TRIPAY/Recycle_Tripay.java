/*
 * Shows payment-history rows in a RecyclerView and offers per-row actions through a popup menu.
 * The adapter takes its list of list_tripay entries from the DialogTripay passed in at
 * construction. A null entry in that list is drawn as a loading row, and addNullData and
 * removeNull append and drop that placeholder at the end. Clicking a real row opens
 * showOptionPaymu, which can start DetailMember or DetailTransaksi, copy the transaction id to the
 * clipboard, or ask DialogTripay to confirm a pending top-up through konfirmasiManual.
 */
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

public class Recycle_Tripay extends RecyclerView.Adapter<Recycle_Tripay.ViewHolder> {

    /**
     * Read from dialogTripay once, in the constructor. Every position the adapter binds or acts on
     * indexes into this list, and it may end with a null loading placeholder.
     */
    ArrayList<list_tripay> listtripay;
    Activity activity;
    /**
     * Kept for the list source and for the konfirmasiManual call made after a top-up confirmation.
     */
    DialogTripay dialogTripay;

    public Recycle_Tripay(Activity activity,DialogTripay DialogTripay) {
        this.activity = activity;
        this.dialogTripay = DialogTripay;
        this.listtripay = dialogTripay.getListtripay();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView;
        // viewType comes from getItemViewType: 1 for a real entry and 0 for a null placeholder,
        // which gets the loading layout.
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
        if (holder instanceof ViewHolderVisible){
            final ViewHolderVisible holder1 = (ViewHolderVisible) holder;

            holder1.txt_paymu_token.setText(listtripay.get(position).getToken_topup() + " ("+listtripay.get(position).getTipe_transaksi().toUpperCase()+")");
            // Absent fields arrive as the literal text "null", not a Java null, and are replaced
            // with readable fallbacks.
            holder1.txt_paymu_idtrx.setText(listtripay.get(position).getId_trx().equals("null") ? "-" : listtripay.get(position).getId_trx());
            holder1.txt_paymu_jumlah.setText(GueUtils.getAngkaHarga(listtripay.get(position).getJumlah_topup()));
            holder1.txt_paymu_statustrx.setText(listtripay.get(position).getStatus().equals("null") ? "NO DATA" : listtripay.get(position).getStatus().toUpperCase());
            // Both branches set the text colour and the card background because holders are
            // recycled. Without the else, a pending row could keep the green of a paid row bound
            // to the same holder earlier.
            if (listtripay.get(position).getStatus().equals("paid")) {
                holder1.txt_paymu_statustrx.setTextColor(activity.getResources().getColor(android.R.color.holo_green_dark));
                holder1.cardview_paymu_history.setCardBackgroundColor(Color.parseColor("#F8FFF0"));
            } else {
                holder1.txt_paymu_statustrx.setTextColor(activity.getResources().getColor(android.R.color.holo_orange_dark));
                holder1.cardview_paymu_history.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            if (listtripay.get(position).getTanggal_paid().equals("null")) {
                holder1.txt_paymu_tglbayar.setText("NO DATA");
            } else {
                holder1.txt_paymu_tglbayar.setText(listtripay.get(position).getTanggal_paid());
            }
            holder1.txt_paymu_tglbuat.setText(listtripay.get(position).getTanggal_buat());
            holder1.cardview_paymu_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than captured at bind
                    // time, so the menu acts on the row the holder shows after inserts or
                    // removals.
                    showOptionPaymu(holder1.getAdapterPosition());
                }
            });
        }
    }



    @Override
    public int getItemCount() {
        return listtripay.size();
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

    @Override
    public int getItemViewType(int position) {
        // Null marks the loading placeholder added by addNullData.
        if (listtripay.get(position) != null){
            return 1;
        }else {
            return 0;
        }
    }

    /**
     * Appends a null placeholder so a loading row appears at the end. With 5 entries it lands at
     * index 5, and that index is announced as inserted.
     */
    public void addNullData() {
        listtripay.add(null);
        notifyItemInserted(listtripay.size() - 1);
    }

    /**
     * Drops whatever element is last, so it must only follow addNullData. With 6 entries, the
     * placeholder at index 5 is removed, the size becomes 5, and notifyItemRemoved(5) names the
     * slot that was removed.
     */
    public void removeNull() {
        listtripay.remove(listtripay.size() - 1);
        notifyItemRemoved(listtripay.size());
    }
    /**
     * The menu is rebuilt on each click, so the entries are indexes into a list of two or three
     * items.
     */
    private void showOptionPaymu(final int posisi) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Set the dialog title
        builder.setTitle("Pilih Aksi");

        // Action list; the third entry depends on the transaction status and type
        List<String> aksi_list = new ArrayList<String>();
        aksi_list.add("Lihat Member");
        aksi_list.add("Copy ID TRX");
        // A top-up gets the confirm entry only while its status is exactly "pending", and a
        // "transaksi" row gets the detail entry whatever its status. Any other row, such as a paid
        // top-up, gets only the first two entries.
        if (listtripay.get(posisi).getStatus().equals("pending") && listtripay.get(posisi).getTipe_transaksi().equals("topup")){
            aksi_list.add("Konfirmasi Saldo");
        }else if (listtripay.get(posisi).getTipe_transaksi().equals("transaksi")){
            aksi_list.add("Lihat Transaksi");
        }

        builder.setItems(aksi_list.toArray(new String[]{}), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes 0 and 1 are fixed. Index 2 can only be chosen when a third entry was
                // added, and its meaning is decided again from the transaction type.
                if (which == 0) {
                    Intent lihat_member = new Intent(activity, DetailMember.class);
                    lihat_member.putExtra("id_user", listtripay.get(posisi).getId_user());
                    activity.startActivity(lihat_member);
                } else if (which == 1) {
                    ClipboardManager clipboard = (ClipboardManager)
                            activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the raw id_trx, so a row whose id is "null" copies that literal text
                    // even though the list shows "-".
                    ClipData clip = ClipData.newPlainText("id_trx", listtripay.get(posisi).getId_trx());
                    clipboard.setPrimaryClip(clip);
                    Toasty.success(activity,"ID TRX telah dicopy : " + listtripay.get(posisi).getId_trx(),Toast.LENGTH_LONG,true).show();
                }else if (which == 2) {
                    // Reaching here with "topup" means the third entry was Konfirmasi Saldo, which
                    // is only added for pending top-ups.
                    if (listtripay.get(posisi).getTipe_transaksi().equals("topup")) {
                        new AlertDialog.Builder(activity)
                                .setMessage("Saldo senilai "+ GueUtils.getAngkaHarga(listtripay.get(posisi).getJumlah_topup()) + " akan ditambahkan ke akun member ini,\n\nLanjutkan konfirmasi topup?")
                                .setPositiveButton("Konfirmasi Saldo", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Confirmation is handed to DialogTripay with the row's
                                        // token and user id. Nothing in this adapter changes the
                                        // row's status.
                                        dialogTripay.konfirmasiManual(listtripay.get(posisi).getToken_topup(),listtripay.get(posisi).getId_user());
                                    }})
                                .setNegativeButton("Batal", null).show();
                    }else if (listtripay.get(posisi).getTipe_transaksi().equals("transaksi")) {
                        // intent pindah ke detail transaksi
                        Intent detailtransaksi = new Intent(activity,DetailTransaksi.class);
                        // For transaction rows, the row's token is passed as the payment number.
                        detailtransaksi.putExtra("nomor_pembayaran",listtripay.get(posisi).getToken_topup());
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
