/*
 * Shows a member's payment records, read from DialogXendit's getListxendit, as a scrolling list of
 * cards. A null entry in that list is drawn as a loading row: addNullData appends one and
 * removeNull takes it off the end again. getItemViewType picks the layout per position and
 * onBindViewHolder fills only the card rows. Tapping a card opens showOptionPaymu. Its menu can
 * open the member, copy the id_trx, confirm a pending topup through dialogXendit.konfirmasiManual,
 * or open the transaction detail.
 */
package com.alrozo.TOKO.API.XENDIT;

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
 * Keeps the DialogXendit as well as its list, because the topup confirmation is carried out by
 * that dialog rather than by the adapter.
 */
public class Recycle_Xendit extends RecyclerView.Adapter<Recycle_Xendit.ViewHolder> {

    Activity activity;
    ArrayList<list_xendit> list_xendit;
    DialogXendit dialogXendit;

    public Recycle_Xendit(Activity activity, DialogXendit dialogXendit) {
        this.activity = activity;
        this.dialogXendit=dialogXendit;
        this.list_xendit=dialogXendit.getListxendit();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;

        // Type 1 comes from getItemViewType for a non-null entry, and any other type means a null
        // placeholder, so it gets the loading layout.
        if(viewType==1)
        {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_history_paymu, parent, false);
            return new ViewHolderVisible(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ViewHolder_empty(itemView);
        }

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if(holder instanceof ViewHolderVisible) {

            ViewHolderVisible vHolder = (ViewHolderVisible) holder;

            // Every getter used here must return a non-null string, since equals and toUpperCase
            // are called on it directly; the literal text "null" is what marks a missing value.
            vHolder.txt_paymu_token.setText(list_xendit.get(position).getToken_topup() + " ("+list_xendit.get(position).getTipe_transaksi().toUpperCase()+")");
            vHolder.txt_paymu_idtrx.setText(list_xendit.get(position).getId_trx().equals("null") ? "-" : list_xendit.get(position).getId_trx());
            vHolder.txt_paymu_jumlah.setText(GueUtils.getAngkaHarga(list_xendit.get(position).getJumlah_topup()));
            vHolder.txt_paymu_statustrx.setText(list_xendit.get(position).getStatus().equals("null") ? "NO DATA" : list_xendit.get(position).getStatus().toUpperCase());

            // Only the exact lowercase "paid" turns the row green; "pending", "null" or anything
            // else falls to orange. Both branches set the color and background, so a recycled
            // holder never keeps a previous row's green tint.
            if(list_xendit.get(position).getStatus().equals("paid"))
            {
                vHolder.txt_paymu_statustrx.setTextColor(activity.getResources().getColor(android.R.color.holo_green_dark));
                vHolder.cardview_paymu_history.setCardBackgroundColor(Color.parseColor("#F8FFF0"));
            } else {
                vHolder.txt_paymu_statustrx.setTextColor(activity.getResources().getColor(android.R.color.holo_orange_dark));
                vHolder.cardview_paymu_history.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            if(list_xendit.get(position).getTanggal_paid().equals("null"))
            {
                vHolder.txt_paymu_tglbayar.setText("NO DATA");
            } else {
                vHolder.txt_paymu_tglbayar.setText(list_xendit.get(position).getTanggal_paid());
            }

            vHolder.txt_paymu_tglbuat.setText(list_xendit.get(position).getTanggal_buat());

            // The position is read at click time instead of using the bound position, so a row
            // shifted by a later insert or removal still opens its own record.
            vHolder.cardview_paymu_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOptionPaymu(holder.getAdapterPosition());
                }
            });

        } else if(holder instanceof ViewHolder_empty) {
            // loading item, nothing to bind
        }

    }

    @Override
    public int getItemCount() {
        return list_xendit.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Null entries are the loading placeholders added by addNullData.
        if(list_xendit.get(position) != null)
        {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Appends a null placeholder so a loading row appears at the bottom. For example, with 10
     * records the null goes to index 10 and notifyItemInserted(10) is sent.
     */
    public void addNullData()
    {
        list_xendit.add(null);
        notifyItemInserted(list_xendit.size()-1);
    }

    /**
     * Assumes the last entry is the placeholder from addNullData and removes it. With 11 entries,
     * index 10 is removed, the size drops to 10, and so notifyItemRemoved(size) reports index 10.
     * Calling it on an empty list throws.
     */
    public void removeNull(){
        list_xendit.remove(list_xendit.size()-1);
        notifyItemRemoved(list_xendit.size());
    }

    public class ViewHolderVisible extends ViewHolder {

        CardView cardview_paymu_history;
        TextView txt_paymu_tglbuat,txt_paymu_token,txt_paymu_idtrx,txt_paymu_jumlah,txt_paymu_statustrx,txt_paymu_tglbayar;

        public ViewHolderVisible(View itemView) {
            super(itemView);
            txt_paymu_token=(TextView) itemView.findViewById(R.id.txt_paymu_token);
            txt_paymu_idtrx=(TextView) itemView.findViewById(R.id.txt_paymu_idtrx);
            txt_paymu_jumlah=(TextView) itemView.findViewById(R.id.txt_paymu_jumlah);
            txt_paymu_statustrx=(TextView) itemView.findViewById(R.id.txt_paymu_statustrx);
            txt_paymu_tglbayar=(TextView) itemView.findViewById(R.id.txt_paymu_tglbayar);
            cardview_paymu_history=(CardView) itemView.findViewById(R.id.cardview_paymu_history);
            txt_paymu_tglbuat=(TextView) itemView.findViewById(R.id.txt_paymu_tglbuat);
        }

    }

    /**
     * Common base type, so onCreateViewHolder can return either the card holder or the loading
     * holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    public class ViewHolder_empty extends ViewHolder {
        public ViewHolder_empty(View itemView) {
            super(itemView);
        }
    }

    /**
     * Builds a menu whose first two items are fixed. A third item exists only for a pending topup
     * ("Konfirmasi Saldo") or a "transaksi" record ("Lihat Transaksi"). A paid topup therefore
     * shows just two items.
     */
    private void showOptionPaymu(final int posisi)
    {
        AlertDialog.Builder builderPilih = new AlertDialog.Builder(activity);
        builderPilih.setTitle("Pilih Aksi");

        List<String> action_items=new ArrayList<>();
        action_items.add("Lihat Member");
        action_items.add("Copy ID TRX");

        // A "transaksi" record gets "Lihat Transaksi" whatever its status, while a topup needs
        // status "pending" to get the confirm item.
        if(list_xendit.get(posisi).getStatus().equals("pending")&&list_xendit.get(posisi).getTipe_transaksi().equals("topup"))
        {
            action_items.add("Konfirmasi Saldo");
        } else if(list_xendit.get(posisi).getTipe_transaksi().equals("transaksi")){
            action_items.add("Lihat Transaksi");
        }

        final String item_actions[] = action_items.toArray(new String[0]);

        builderPilih.setItems(item_actions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Items are handled by index, so the order of action_items above must stay in step
                // with these branches.
                if(which==0)
                {
                    Intent detailmember=new Intent(activity, DetailMember.class);
                    detailmember.putExtra("id_user",list_xendit.get(posisi).getId_user());
                    activity.startActivity(detailmember);
                } else if(which==1) {
                    //salin id_trx
                    ClipboardManager myClipboard;
                    myClipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData myClip = ClipData.newPlainText("id_trx", list_xendit.get(posisi).getId_trx());
                    myClipboard.setPrimaryClip(myClip);
                    Toasty.success(activity, "ID TRX telah dicopy : "+list_xendit.get(posisi).getId_trx(), Toast.LENGTH_LONG, true).show();
                } else if(which==2) {

                    // Index 2 can mean either extra item, so the transaction type is checked again
                    // to tell them apart. Both checks use the same record, so they always agree
                    // with the item that was built.
                    if(list_xendit.get(posisi).getTipe_transaksi().equals("topup")){
                        AlertDialog.Builder builderInner = new AlertDialog.Builder(activity);
                        // Shows the amount formatted by GueUtils.getAngkaHarga. The balance is
                        // only changed after "Konfirmasi Saldo" is pressed in this second dialog.
                        builderInner.setMessage("Saldo senilai "+GueUtils.getAngkaHarga(list_xendit.get(posisi).getJumlah_topup())+" akan ditambahkan ke akun member ini,\n\nLanjutkan konfirmasi topup?");
                        builderInner.setPositiveButton("Konfirmasi Saldo", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialogXendit.konfirmasiManual(list_xendit.get(posisi).getToken_topup(), list_xendit.get(posisi).getId_user());
                            }
                        });
                        builderInner.setNegativeButton("Batal", null);
                        builderInner.show();
                    } else if(list_xendit.get(posisi).getTipe_transaksi().equals("transaksi")){
                        Intent nomor_pembayaran_intent=new Intent(activity, DetailTransaksi.class);
                        // For "transaksi" records the token_topup field is passed as the payment
                        // number that DetailTransaksi receives under "nomor_pembayaran".
                        nomor_pembayaran_intent.putExtra("nomor_pembayaran",list_xendit.get(posisi).getToken_topup());
                        activity.startActivity(nomor_pembayaran_intent);
                    }

                }

                // Runs after every choice, including the inner confirmation path, which shows its
                // own dialog separately.
                dialog.dismiss();
            }

        });

        builderPilih.show();
    }

}
