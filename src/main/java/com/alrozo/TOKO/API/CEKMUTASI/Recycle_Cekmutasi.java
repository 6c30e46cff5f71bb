/*
 * Binds a list of mutation records to a RecyclerView, inflating a history card for each non-null
 * entry and a loading row for each null placeholder. The list is taken from the DialogCekMutasi
 * when the adapter is built, and addNullData and removeNull append and drop a trailing null so a
 * loading row can be shown and hidden. Tapping a card opens an action menu whose entries depend on
 * the record's type and status. Those actions open the member screen or the transaction screen, or
 * call the dialog's konfirmasiManual with the record's token and user id.
 */
package com.alrozo.TOKO.API.CEKMUTASI;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.R;
import com.alrozo.TOKO.MEMBER.DetailMember;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;

import java.util.ArrayList;
import java.util.List;

public class Recycle_Cekmutasi extends RecyclerView.Adapter<Recycle_Cekmutasi.ViewHolder> {
    Activity activity;
    /**
     * Fetched once from the dialog in the constructor; item count, binding, click handling and the
     * null helpers all index this same list object, so positions must stay in step between them.
     */
    ArrayList<list_cekmutasi> list_cekmutasi;
    DialogCekMutasi dialogcekmutasii;

    /**
     * Empty base holder; both concrete holders extend it so onCreateViewHolder can return either
     * kind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }
    public Recycle_Cekmutasi(Activity activity, DialogCekMutasi dialogcekmutasii){
        this.activity = activity;
        this.dialogcekmutasii = dialogcekmutasii;
        list_cekmutasi = dialogcekmutasii.getlistCekMutasi();
    }

    @Override
    public Recycle_Cekmutasi.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType 1 comes from getItemViewType for a non-null entry; any other value, which is 0
        // for a null entry, gets the loading layout.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_history_cekmutasi, parent, false);
            return new ViewHolderVisible(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ViewHolder_empty(view);
        }
    }

    public class ViewHolderVisible extends Recycle_Cekmutasi.ViewHolder {
        TextView txt_paymu_token, txt_paymu_tglbuat, txt_paymu_statustrx, txt_paymu_saldomasuk, txt_paymu_tglbayar;
        TextView txt_paymu_jumlahtopup, txt_paymu_kodeunik, txt_paymu_biayaadmin, txt_paymu_totalbayar;
        CardView cardview_paymu_history;
        LinearLayout linier_cekmutasii_saldomasuk;
        public ViewHolderVisible(View itemView) {
            super(itemView);
            cardview_paymu_history = (CardView)itemView.findViewById(R.id.cardview_paymu_history);
            txt_paymu_tglbuat = (TextView) itemView.findViewById(R.id.txt_paymu_tglbuat);
            txt_paymu_token = (TextView) itemView.findViewById(R.id.txt_paymu_token);
            txt_paymu_kodeunik = (TextView) itemView.findViewById(R.id.txt_paymu_kodeunik);
            txt_paymu_biayaadmin = (TextView) itemView.findViewById(R.id.txt_paymu_biayaadmin);
            txt_paymu_jumlahtopup = (TextView) itemView.findViewById(R.id.txt_paymu_jumlahtopup);
            txt_paymu_totalbayar = (TextView) itemView.findViewById(R.id.txt_paymu_totalbayar);
            txt_paymu_statustrx = (TextView) itemView.findViewById(R.id.txt_paymu_statustrx);
            txt_paymu_saldomasuk = (TextView) itemView.findViewById(R.id.txt_paymu_saldomasuk);
            txt_paymu_tglbayar = (TextView) itemView.findViewById(R.id.txt_paymu_tglbayar);
            linier_cekmutasii_saldomasuk = (LinearLayout)itemView.findViewById(R.id.linier_cekmutasi_saldomasuk);
        }
    }

    public class ViewHolder_empty extends Recycle_Cekmutasi.ViewHolder {
        public ViewHolder_empty(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(Recycle_Cekmutasi.ViewHolder holder, final int position) {
        // Only card holders are filled in; a loading row has nothing to bind.
        if (holder instanceof ViewHolderVisible) {
            final ViewHolderVisible userViewHolder = (ViewHolderVisible) holder;
            // The token is shown with the type in upper case, so token "ABC" with type "topup"
            // becomes "ABC (TOPUP)".
            userViewHolder.txt_paymu_token.setText(list_cekmutasi.get(position).getToken_topup() + " (" + list_cekmutasi.get(position).getTipe_transaksi().toUpperCase() + ")");
            userViewHolder.txt_paymu_jumlahtopup.setText(GueUtils.getAngkaHarga(String.valueOf(list_cekmutasi.get(position).getTotal_transaksi())));
            userViewHolder.txt_paymu_kodeunik.setText(GueUtils.getAngkaHarga(String.valueOf(list_cekmutasi.get(position).getKode_unik())));
            userViewHolder.txt_paymu_biayaadmin.setText(GueUtils.getAngkaHarga(String.valueOf(list_cekmutasi.get(position).getBiaya_admin())));
            // getTotalBayar adds total_transaksi, kode_unik and biaya_admin, so this field shows
            // the full amount payable.
            userViewHolder.txt_paymu_totalbayar.setText(GueUtils.getAngkaHarga(list_cekmutasi.get(position).getTotalBayar()));

            // The credited-balance row is shown only for "topup". Setting it to GONE in the else
            // branch matters because a recycled holder keeps whatever visibility an earlier record
            // gave it.
            if(list_cekmutasi.get(position).getTipe_transaksi().equals("topup")){
                userViewHolder.linier_cekmutasii_saldomasuk.setVisibility(View.VISIBLE);
                userViewHolder.txt_paymu_saldomasuk.setText(GueUtils.getAngkaHarga(list_cekmutasi.get(position).getSaldoMasuk()));            }
            else{
                userViewHolder.linier_cekmutasii_saldomasuk.setVisibility(View.GONE);
            }

            // A status that is the literal string "null" shows NO DATA; any other status is
            // upper-cased, so "pending" becomes "PENDING".
            userViewHolder.txt_paymu_statustrx.setText(list_cekmutasi.get(position).getStatus().equals("null") ? "NO DATA" : list_cekmutasi.get(position).getStatus().toUpperCase());

            // Both branches set the text colour and the card background, so a card recycled from a
            // "paid" record does not keep its green look.
            if (list_cekmutasi.get(position).getStatus().equals("paid")){
                userViewHolder.txt_paymu_statustrx.setTextColor(activity.getResources().getColor(android.R.color.holo_green_dark));
                userViewHolder.cardview_paymu_history.setCardBackgroundColor(Color.parseColor("#F8FFF0"));
            }
            else{
                userViewHolder.txt_paymu_statustrx.setTextColor(activity.getResources().getColor(android.R.color.holo_orange_dark));
                userViewHolder.cardview_paymu_history.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            // As with the status, a paid date that is the literal string "null" is shown as NO
            // DATA.
            if (list_cekmutasi.get(position).getTanggal_paid().equals("null"))
                userViewHolder.txt_paymu_tglbayar.setText("NO DATA");
            else
                userViewHolder.txt_paymu_tglbayar.setText(list_cekmutasi.get(position).getTanggal_paid());


           // The listener captures the position from bind time, and showOptionMutasi uses it to
           // index the list.
           userViewHolder.cardview_paymu_history.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   showOptionMutasi(position);
               }
           });
            userViewHolder.txt_paymu_tglbuat.setText(list_cekmutasi.get(position).getTanggal_buat());


        } else {
            if (holder instanceof ViewHolder_empty) {
                // empty model
            }
        }
    }

    /**
     * Index 0 is always "Lihat Member". Index 1 exists only for a pending topup ("Konfirmasi
     * Saldo") or for any "transaksi" record ("Lihat Transaksi"). Every other record gets a
     * one-item menu, so index 1 is never offered for it.
     */
    private void showOptionMutasi(final int posisi) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Pilih Aksi");

        List<String> options = new ArrayList<>();
        options.add("Lihat Member");

        if (list_cekmutasi.get(posisi).getStatus().equals("pending") && list_cekmutasi.get(posisi).getTipe_transaksi().equals("topup")) {
            options.add("Konfirmasi Saldo");
        } else if (list_cekmutasi.get(posisi).getTipe_transaksi().equals("transaksi")) {
            options.add("Lihat Transaksi");
        }

        String[] finalOptions = options.toArray(new String[0]);

        builder.setItems(finalOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) { // "Lihat Member" selalu ada di index 0
                    Intent intent = new Intent(activity, DetailMember.class);
                    intent.putExtra("id_user", list_cekmutasi.get(posisi).getId_user());
                    activity.startActivity(intent);

                } else if (which == 1) { // "Konfirmasi Saldo" atau "Lihat Transaksi" ada di index 1
                    // A topup reaches this branch only when it is pending, because only then was
                    // the second option added. A second dialog shows the credited amount before
                    // konfirmasiManual is called.
                    if (list_cekmutasi.get(posisi).getTipe_transaksi().equals("topup")) {

                        // Popup confirmation dialog
                        new AlertDialog.Builder(activity)
                                .setMessage("Saldo senilai " + GueUtils.getAngkaHarga(list_cekmutasi.get(posisi).getSaldoMasuk()) + " akan ditambahkan ke akun member ini,\n\nLanjutkan konfirmasi topup?")
                                .setPositiveButton("Konfirmasi Saldo", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The confirmation message shows getSaldoMasuk(), the
                                        // credited balance. The request itself only sends
                                        // the token and the user id.
                                        dialogcekmutasii.konfirmasiManual(list_cekmutasi.get(posisi).getToken_topup(),list_cekmutasi.get(posisi).getId_user());
                                    }
                                })
                                .setNegativeButton("Batal", null)
                                .show();

                    } else if (list_cekmutasi.get(posisi).getTipe_transaksi().equals("transaksi")) {
                        Intent intent = new Intent(activity, DetailTransaksi.class);
                        // The record's token is passed under the extra key nomor_pembayaran.
                        intent.putExtra("nomor_pembayaran", list_cekmutasi.get(posisi).getToken_topup());
                        activity.startActivity(intent);
                    }
                }
                // Runs after any choice, including the one that only opens the confirmation popup.
                dialog.dismiss();
            }
        });

        builder.show();
    }

    @Override
    public int getItemCount() {
        // Null placeholders are counted, so a loading row takes up a position like any record.
        return list_cekmutasi.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry maps to type 0, the loading row; any record maps to type 1, the card.
        if (list_cekmutasi.get(position) != null) {
            return 1;
        } else {
            return 0;
        }
    }


    /**
     * Appends a null at the end and notifies its insertion at index size-1, which getItemViewType
     * turns into a loading row.
     */
    public void addNullData() {
        list_cekmutasi.add(null);
        notifyItemInserted(list_cekmutasi.size() - 1);
    }

    /**
     * Removes the last element whatever it holds, so it must follow addNullData on a non-empty
     * list. After removal, size equals the old last index: with the placeholder at index 4 of 5,
     * size becomes 4 and notifyItemRemoved(4) targets it.
     */
    public void removeNull() {
        list_cekmutasi.remove(list_cekmutasi.size() - 1);
        notifyItemRemoved(list_cekmutasi.size());
    }
}
