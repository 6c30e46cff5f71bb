/*
 * Shows a list of payment history rows in a RecyclerView, where a null element in the list stands
 * for a loading row at the end. Each non-null row is filled from a list_pgoke item. Amounts are
 * formatted through GueUtils.getAngkaHarga, and the status text, colours and extra top-up line
 * depend on the item's status and transaction type. Tapping a card opens an action menu built from
 * the same fields. Its entries open the member or transaction screens, hand a manual top-up
 * confirmation back to DialogPgoke, or show the mutation record as formatted JSON. addNullData and
 * removeNull append and drop the loading row.
 */
package com.alrozo.TOKO.API.PGOKE;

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

import org.json.JSONObject;

public class Recycle_Pgoke extends RecyclerView.Adapter<Recycle_Pgoke.ViewHolder> {
    Activity activity;
    /**
     * Rows to display; a null element marks the loading row, which gets view type 0.
     */
    ArrayList<list_pgoke> list_pgoke;
    DialogPgoke dialogpgokei;

    public Recycle_Pgoke(Activity activity, DialogPgoke dialogpgokei) {
        this.activity = activity;
        this.dialogpgokei = dialogpgokei;
        // The list is fetched once, here; addNullData and removeNull change this same reference,
        // and their notify calls must match those changes.
        this.list_pgoke = dialogpgokei.getlistpgoke();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // View type 1 is a real history row; any other value, meaning a null element, gets the
        // loading layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_list_history_cekmutasi, viewGroup, false);
            return new ViewHolderVisible(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);
            return new ViewHolder_empty(view);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ViewHolderVisible) {
            ViewHolderVisible holder = (ViewHolderVisible) viewHolder;
            // Reads by getAdapterPosition rather than the position argument; for example a row
            // with tipe "topup" shows as its token followed by " (TOPUP)".
            holder.txt_paymu_token.setText(list_pgoke.get(holder.getAdapterPosition()).getToken_topup() + " (" + list_pgoke.get(holder.getAdapterPosition()).getTipe_transaksi().toUpperCase() + ")");
            holder.txt_paymu_jumlahtopup.setText(GueUtils.getAngkaHarga(String.valueOf(list_pgoke.get(holder.getAdapterPosition()).getTotal_transaksi())));
            holder.txt_paymu_kodeunik.setText(GueUtils.getAngkaHarga(String.valueOf(list_pgoke.get(holder.getAdapterPosition()).getKode_unik())));
            holder.txt_paymu_biayaadmin.setText(GueUtils.getAngkaHarga(String.valueOf(list_pgoke.get(holder.getAdapterPosition()).getBiaya_admin())));
            // The total to pay comes from list_pgoke, as transaction total plus unique code plus
            // admin fee.
            holder.txt_paymu_totalbayar.setText(GueUtils.getAngkaHarga(list_pgoke.get(holder.getAdapterPosition()).getTotalBayar()));

            // The incoming-balance line is shown only for top-ups; the explicit GONE is needed
            // because a recycled holder may still show it from an earlier top-up row.
            if (list_pgoke.get(holder.getAdapterPosition()).getTipe_transaksi().equals("topup")) {
                holder.linier_pgokei_saldomasuk.setVisibility(View.VISIBLE);
                holder.txt_paymu_saldomasuk.setText(GueUtils.getAngkaHarga(list_pgoke.get(holder.getAdapterPosition()).getSaldoMasuk()));
            } else {
                holder.linier_pgokei_saldomasuk.setVisibility(View.GONE);
            }

            //cek apakah sudah dibayar
            if (list_pgoke.get(holder.getAdapterPosition()).getStatus().equals("paid")) {
                // Paid rows append the payment source, upper-cased with underscores turned into
                // spaces, so "paid" with source "virtual_account" gives "PAID (VIRTUAL ACCOUNT)".
                holder.txt_paymu_statustrx.setText(list_pgoke.get(holder.getAdapterPosition()).getStatus().toUpperCase()
                        + " (" + list_pgoke.get(holder.getAdapterPosition()).getSource().toUpperCase().replace("_", " ") + ")");
            } else if (list_pgoke.get(holder.getAdapterPosition()).getStatus().equals("null")) {
                // The literal text "null" is treated as having no status.
                holder.txt_paymu_statustrx.setText("NO DATA");
            } else {
                holder.txt_paymu_statustrx.setText(list_pgoke.get(holder.getAdapterPosition()).getStatus().toUpperCase());
            }
            // Only "paid" gets green text and its own card background; every other status,
            // including "null", gets orange text on white. Both branches set both values, so a
            // recycled card never keeps the other state.
            if (list_pgoke.get(holder.getAdapterPosition()).getStatus().equals("paid")) {
                holder.txt_paymu_statustrx.setTextColor(activity.getResources().getColor(android.R.color.holo_green_dark));
                holder.cardview_paymu_history.setCardBackgroundColor(Color.parseColor("#F8FFF0"));
            } else {
                holder.txt_paymu_statustrx.setTextColor(activity.getResources().getColor(android.R.color.holo_orange_dark));
                holder.cardview_paymu_history.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            // The same literal "null" text check is applied to the payment date.
            if (list_pgoke.get(holder.getAdapterPosition()).getTanggal_paid().equals("null")) {
                holder.txt_paymu_tglbayar.setText("NO DATA");
            } else {
                holder.txt_paymu_tglbayar.setText(list_pgoke.get(holder.getAdapterPosition()).getTanggal_paid());
            }
            holder.cardview_paymu_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, not at bind time, so the menu
                    // acts on the row's current index.
                    showOptionMutasi(holder.getAdapterPosition());
                }
            });
            holder.txt_paymu_tglbuat.setText(list_pgoke.get(holder.getAdapterPosition()).getTanggal_buat());
        }
    }

    /**
     * Builds the action list for one row on the fly and matches the chosen entry by its label
     * text, so each label must be spelled the same where it is added and where it is checked.
     * "Lihat Member" is always present, "Konfirmasi Saldo" appears only for pending top-ups,
     * "Lihat Transaksi" only for tipe "transaksi", and a mutation entry only for paid rows whose
     * data_mutasi starts with {".
     */
    private void showOptionMutasi(int posisi) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Pilih Aksi");
        final ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("Lihat Member");
        if (list_pgoke.get(posisi).getStatus().equals("pending")) {
            if (list_pgoke.get(posisi).getTipe_transaksi().equals("topup")) {
                arrayList.add("Konfirmasi Saldo");
            }
        }
        if (list_pgoke.get(posisi).getTipe_transaksi().equals("transaksi")) {
            arrayList.add("Lihat Transaksi");
        }
        // The startsWith check keeps out text that is not a JSON object; the label then depends on
        // source, with any source other than virtual_account labelled QRIS.
        if (list_pgoke.get(posisi).getStatus().equals("paid") && !list_pgoke.get(posisi).getData_mutasi().equals("null") && list_pgoke.get(posisi).getData_mutasi().startsWith("{\"")) {
            //jika data mutasi berupa json
            if (list_pgoke.get(posisi).getSource().equals("virtual_account")) {
                arrayList.add("Data Mutasi Virtual Account");
            } else {
                arrayList.add("Data Mutasi QRIS");
            }
        }
        builder.setItems(arrayList.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (arrayList.get(which).equals("Lihat Member")) {
                    Intent intent = new Intent(activity, DetailMember.class);
                    intent.putExtra("id_user", list_pgoke.get(posisi).getId_user());
                    activity.startActivity(intent);
                } else if (arrayList.get(which).equals("Konfirmasi Saldo")) {
                    // Asks first, showing the amount from getSaldoMasuk, which has no admin fee;
                    // only the positive button forwards the token and user id to
                    // DialogPgoke.konfirmasiManual.
                    new AlertDialog.Builder(activity)
                            .setMessage("Saldo senilai " + GueUtils.getAngkaHarga(list_pgoke.get(posisi).getSaldoMasuk()) + " akan ditambahkan ke akun member ini,\n\nLanjutkan konfirmasi topup?")
                            .setPositiveButton("Konfirmasi Saldo", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialogpgokei.konfirmasiManual(list_pgoke.get(posisi).getToken_topup(), list_pgoke.get(posisi).getId_user());
                                }
                            })
                            .setNegativeButton("Batal", null)
                            .show();
                } else if (arrayList.get(which).equals("Lihat Transaksi")) {
                    Intent intent = new Intent(activity, DetailTransaksi.class);
                    intent.putExtra("nomor_pembayaran", list_pgoke.get(posisi).getToken_topup());
                    activity.startActivity(intent);
                } else if (arrayList.get(which).equals("Data Mutasi QRIS") || arrayList.get(which).equals("Data Mutasi Virtual Account")) {
                    // If the text still fails to parse, the exception is only printed and no
                    // dialog appears.
                    try {
                        JSONObject jsonObject = new JSONObject(list_pgoke.get(posisi).getData_mutasi());
                        // toString(4) indents the JSON by four spaces per level.
                        new AlertDialog.Builder(activity)
                                .setMessage(jsonObject.toString(4))
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Dismisses the menu after any choice, including ones that opened another screen
                // or dialog.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public int getItemCount() {
        // Includes the loading placeholder when one is present.
        return list_pgoke.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null element gets type 0, the loading row; any item gets type 1.
        if (list_pgoke.get(position) != null) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Appends the null placeholder so a loading row is drawn at the end, then notifies the new
     * last index.
     */
    public void addNullData() {
        list_pgoke.add(null);
        notifyItemInserted(list_pgoke.size() - 1);
    }

    /**
     * Assumes the list is non-empty and its last element is the placeholder; on an empty list
     * remove(-1) throws. After removal, size() equals the removed index: with 11 elements, index
     * 10 is removed and notifyItemRemoved(10) is sent.
     */
    public void removeNull() {
        list_pgoke.remove(list_pgoke.size() - 1);
        notifyItemRemoved(list_pgoke.size());
    }

    /**
     * Common holder type so onCreateViewHolder can return either subclass; onBindViewHolder tells
     * them apart with instanceof.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Holder for the loading row; it binds no data.
     */
    public static class ViewHolder_empty extends ViewHolder {

        public ViewHolder_empty(View itemView) {
            super(itemView);
        }

    }

    public static class ViewHolderVisible extends ViewHolder {
        TextView txt_paymu_tglbuat, txt_paymu_token, txt_paymu_kodeunik, txt_paymu_biayaadmin, txt_paymu_jumlahtopup,
                txt_paymu_totalbayar, txt_paymu_statustrx, txt_paymu_saldomasuk, txt_paymu_tglbayar;
        CardView cardview_paymu_history;
        LinearLayout linier_pgokei_saldomasuk;

        /**
         * Looks up every view once per holder, so each bind reuses the same references.
         */
        public ViewHolderVisible(View itemView) {
            super(itemView);
            cardview_paymu_history = itemView.findViewById(R.id.cardview_paymu_history);
            txt_paymu_tglbuat = itemView.findViewById(R.id.txt_paymu_tglbuat);
            txt_paymu_token = itemView.findViewById(R.id.txt_paymu_token);
            txt_paymu_kodeunik = itemView.findViewById(R.id.txt_paymu_kodeunik);
            txt_paymu_biayaadmin = itemView.findViewById(R.id.txt_paymu_biayaadmin);
            txt_paymu_jumlahtopup = itemView.findViewById(R.id.txt_paymu_jumlahtopup);
            txt_paymu_totalbayar = itemView.findViewById(R.id.txt_paymu_totalbayar);
            txt_paymu_statustrx = itemView.findViewById(R.id.txt_paymu_statustrx);
            txt_paymu_saldomasuk = itemView.findViewById(R.id.txt_paymu_saldomasuk);
            txt_paymu_tglbayar = itemView.findViewById(R.id.txt_paymu_tglbayar);
            linier_pgokei_saldomasuk = itemView.findViewById(R.id.linier_cekmutasi_saldomasuk);
        }

    }
}
