/*
 * Shows the Midtrans payment records held by a DialogMidtrans as cards in a RecyclerView, and
 * shows null entries as a loading row. The adapter keeps the list returned by
 * dialogMidtrans.getListMidtrans() and uses it for every read, and addNullData and removeNull
 * change that same list and notify the view. Tapping a card opens an action dialog whose choices
 * depend on the record's status and type. Confirming a pending topup passes the token and user id
 * back to dialogMidtrans.konfirmasiManual. Text fields that hold the literal string "null" are
 * shown as missing data.
 */
package com.alrozo.TOKO.API.MIDTRANS;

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

import androidx.annotation.NonNull;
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

public class Recycle_Midtrans extends RecyclerView.Adapter<Recycle_Midtrans.ViewHolder>{

    Activity activity;
    /**
     * Null elements stand for the loading footer. removeNull assumes such a null is the last
     * element.
     */
    ArrayList<list_midtrans> list_midtrans;
    DialogMidtrans dialogMidtrans;

    public Recycle_Midtrans(Activity activity, final DialogMidtrans dialogMidtrans){
        this.activity = activity;
        this.dialogMidtrans = dialogMidtrans;
        // Whatever getListMidtrans returns is used as is, both for binding and for the add and
        // remove helpers.
        list_midtrans = dialogMidtrans.getListMidtrans();
    }

    /**
     * View type 1 (a non-null item, see getItemViewType) inflates the history card. Any other type
     * inflates the loading row.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_history_paymu, parent, false);
            return new ViewHolderVisible(view);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ViewHolder_empty(v);
        }
    }

    /**
     * Only ViewHolderVisible rows are filled; the loading row has nothing to bind. Fields holding
     * the text "null" count as missing, so an id_trx of "null" shows "-" and a status of "null"
     * shows "NO DATA".
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        if (holder instanceof ViewHolderVisible) {
            ViewHolderVisible viewHolderVisible = (ViewHolderVisible) holder;

            // Shows the token followed by the upper-cased type. For example, token ABC with type
            // topup gives "ABC (TOPUP)".
            viewHolderVisible.txt_paymu_token.setText(list_midtrans.get(position).getToken_topup() + " (" + list_midtrans.get(position).getTipe_transaksi().toUpperCase() + ")");
            viewHolderVisible.txt_paymu_idtrx.setText(list_midtrans.get(position).getId_trx().equals("null") ? "-" : list_midtrans.get(position).getId_trx());
            viewHolderVisible.txt_paymu_jumlah.setText(GueUtils.getAngkaHarga(list_midtrans.get(position).getJumlah_topup()));
            viewHolderVisible.txt_paymu_statustrx.setText(list_midtrans.get(position).getStatus().equals("null") ? "NO DATA" : list_midtrans.get(position).getStatus().toUpperCase());

            // Only the exact status "paid" gets green text and the paid background. Every other
            // status, including "null", takes the orange branch. Both branches set both colors
            // because a recycled holder keeps the colors of the row it showed before.
            if (list_midtrans.get(position).getStatus().equals("paid")) {
                viewHolderVisible.txt_paymu_statustrx.setTextColor(activity.getResources().getColor(android.R.color.holo_green_dark));
                viewHolderVisible.cardview_paymu_history.setCardBackgroundColor(Color.parseColor("#F8FFF0"));
            }else{
                viewHolderVisible.txt_paymu_statustrx.setTextColor(activity.getResources().getColor(android.R.color.holo_orange_dark));
                viewHolderVisible.cardview_paymu_history.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            if (list_midtrans.get(position).getTanggal_paid().equals("null")) {
                viewHolderVisible.txt_paymu_tglbayar.setText("NO DATA");
            }else{
                viewHolderVisible.txt_paymu_tglbayar.setText(list_midtrans.get(position).getTanggal_paid());
            }
            viewHolderVisible.txt_paymu_tglbuat.setText(list_midtrans.get(position).getTanggal_buat());
            // The listener captures the position at bind time, and the action dialog reads the
            // item at that index when the card is tapped.
            viewHolderVisible.cardview_paymu_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionPaymu(position);
                }
            });
        } else if (holder instanceof ViewHolder_empty) {
            ViewHolder_empty viewHolderEmpty = (ViewHolder_empty) holder;
        }
    }

    /**
     * Builds the actions in a fixed order so each dialog index maps to one action. Index 0 opens
     * the member and index 1 copies the ID. Index 2 is Konfirmasi Saldo for a pending topup or
     * Lihat Transaksi for type transaksi.
     */
    private void showOptionPaymu(final int posisi) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Pilih Aksi");

        List<String> aksi_list = new ArrayList<>();
        aksi_list.add("Lihat Member");
        aksi_list.add("Copy ID TRX");

        // A topup that is not pending fails both tests, so it gets only the two common options.
        if (list_midtrans.get(posisi).getStatus().equals("pending") && list_midtrans.get(posisi).getTipe_transaksi().equals("topup")) {
            aksi_list.add("Konfirmasi Saldo");
        } else if (list_midtrans.get(posisi).getTipe_transaksi().equals("transaksi")) {
            aksi_list.add("Lihat Transaksi");
        }

        String[] aksi = aksi_list.toArray(new String[0]);
        builder.setItems(aksi, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {

                    Intent intent = new Intent(activity, DetailMember.class);
                    intent.putExtra("id_user", list_midtrans.get(posisi).getId_user());
                    activity.startActivity(intent);
                }else if (which == 1) {

                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("id_trx", list_midtrans.get(posisi).getId_trx());
                    clipboard.setPrimaryClip(clip);

                    Toasty.success(activity, "ID TRX telah dicopy : " + list_midtrans.get(posisi).getId_trx(), Toast.LENGTH_LONG, true).show();
                } else if (which == 2) {

                    // Index 2 is resolved again by type. A topup first asks for confirmation,
                    // showing the formatted amount, before calling konfirmasiManual. A transaksi
                    // opens DetailTransaksi with the token as nomor_pembayaran.
                    if (list_midtrans.get(posisi).getTipe_transaksi().equals("topup")) {

                        new AlertDialog.Builder(activity)
                                .setMessage("Saldo senilai " + GueUtils.getAngkaHarga(list_midtrans.get(posisi).getJumlah_topup()) +
                                        " akan ditambahkan ke akun member ini,\n\nLanjutkan konfirmasi topup?")
                                .setPositiveButton("Konfirmasi Saldo", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialogMidtrans.konfirmasiManual(list_midtrans.get(posisi).getToken_topup(), list_midtrans.get(posisi).getId_user());
                                    }
                                }).setNegativeButton("Batal", null).show();
                    } else if (list_midtrans.get(posisi).getTipe_transaksi().equals("transaksi")) {

                        Intent intent = new Intent(activity, DetailTransaksi.class);
                        intent.putExtra("nomor_pembayaran", list_midtrans.get(posisi).getToken_topup());
                        activity.startActivity(intent);
                    }
                }

                // Closes the chooser after any choice. The confirmation for index 2 is a separate
                // dialog and stays open.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public int getItemCount() {
        // Loading placeholders count as rows here too.
        return list_midtrans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Non-null records are type 1 (card) and null placeholders are type 0 (loading row).
        return list_midtrans.get(position) != null ? 1 : 0;
    }

    /**
     * Common base type, so onCreateViewHolder can return either the card holder or the loading
     * holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class ViewHolder_empty extends ViewHolder {
        public ViewHolder_empty(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the card's views once for each inflated view so that onBindViewHolder can reuse
     * them.
     */
    public class ViewHolderVisible extends ViewHolder {
        CardView cardview_paymu_history;
        TextView txt_paymu_tglbuat, txt_paymu_token, txt_paymu_idtrx, txt_paymu_jumlah, txt_paymu_statustrx, txt_paymu_tglbayar;

        public ViewHolderVisible(@NonNull View itemView) {
            super(itemView);

            cardview_paymu_history = itemView.findViewById(R.id.cardview_paymu_history);
            txt_paymu_tglbuat = itemView.findViewById(R.id.txt_paymu_tglbuat);
            txt_paymu_token = itemView.findViewById(R.id.txt_paymu_token);
            txt_paymu_idtrx = itemView.findViewById(R.id.txt_paymu_idtrx);
            txt_paymu_jumlah = itemView.findViewById(R.id.txt_paymu_jumlah);
            txt_paymu_statustrx = itemView.findViewById(R.id.txt_paymu_statustrx);
            txt_paymu_tglbayar = itemView.findViewById(R.id.txt_paymu_tglbayar);
        }
    }

    /**
     * Appends a null placeholder, which getItemViewType turns into a loading row at the end. Only
     * that insertion is notified.
     */
    public void addNullData() {
        list_midtrans.add(null);
        notifyItemInserted(list_midtrans.size()-1);
    }

    /**
     * Removes the last element, which is expected to be the addNullData placeholder. After the
     * removal, size() equals the old last index, so that is the position reported. For example,
     * with 5 elements, index 4 is removed and 4 is notified. On an empty list, remove(-1) throws
     * IndexOutOfBoundsException.
     */
    public void removeNull() {
        list_midtrans.remove(list_midtrans.size()-1);
        notifyItemRemoved(list_midtrans.size());
    }
}
