/*
 * Shows top-up records in a RecyclerView, drawing each non-null list entry as a card and each null
 * entry as a loading row. The list comes from the DialogIpaymu given to the constructor.
 * addNullData and removeNull append and drop a trailing null to show or hide that loading row, so
 * removeNull is only meant to follow addNullData. Tapping a card opens an action menu, and its
 * confirm action hands the entry's token and user id back to DialogIpaymu.konfirmasiManual.
 */
package com.alrozo.TOKO.API.IPAYMU;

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

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class Recycle_Paymu extends RecyclerView.Adapter<Recycle_Paymu.ViewHolder>{

    /**
     * Common base type, so onCreateViewHolder can return either row kind and onBindViewHolder can
     * tell them apart with instanceof.
     */
    public class  ViewHolder extends  RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for a real record; all seven views are looked up once here rather than on every bind.
     */
    public class ViewHolderVisible extends ViewHolder{
        TextView txt_paymu_token;
        TextView txt_paymu_idtrx;
        TextView txt_paymu_statustrx;
        TextView txt_paymu_jumlah;
        TextView txt_paymu_tglbuat;
        TextView txt_paymu_tglbayar;
        CardView cardview_paymu_history;

        public ViewHolderVisible(View itemView) {
            super(itemView);
            cardview_paymu_history = (CardView) itemView.findViewById(R.id.cardview_paymu_history);
            txt_paymu_tglbuat = (TextView) itemView.findViewById(R.id.txt_paymu_tglbuat);
            txt_paymu_token = (TextView) itemView.findViewById(R.id.txt_paymu_token);
            txt_paymu_idtrx = (TextView) itemView.findViewById(R.id.txt_paymu_idtrx);
            txt_paymu_jumlah = (TextView) itemView.findViewById(R.id.txt_paymu_jumlah);
            txt_paymu_statustrx = (TextView) itemView.findViewById(R.id.txt_paymu_statustrx);
            txt_paymu_tglbayar = (TextView) itemView.findViewById(R.id.txt_paymu_tglbayar);
        }
    }

    /**
     * Holder for the loading row; it keeps no views because nothing is bound to it.
     */
    public class ViewHolder_empty extends ViewHolder {
        public ViewHolder_empty(View itemView) {
            super(itemView);

        }
    }

    Activity activity;
    DialogIpaymu dialogIpaymu;
    /**
     * Null entries in this list are loading placeholders, not records.
     */
    ArrayList<list_paymu> list_paymu;

    public Recycle_Paymu(Activity activity, DialogIpaymu dialogIpaymu) {
        this.activity = activity;
        this.dialogIpaymu = dialogIpaymu;
        // The adapter keeps the list that getListPaymu returns, then reads positions from it and
        // adds or removes placeholders on it, so the item count and binding follow whatever that
        // list holds.
        this.list_paymu = this.dialogIpaymu.getListPaymu();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // viewType 1 comes from getItemViewType for a non-null entry; any other value gets the
        // loading layout.
        if (viewType == 1){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_history_paymu, parent, false);
            return new ViewHolderVisible(v);
        }else{
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ViewHolder_empty(v);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (holder instanceof Recycle_Paymu.ViewHolderVisible){
            Recycle_Paymu.ViewHolderVisible item = (Recycle_Paymu.ViewHolderVisible) holder;

            item.txt_paymu_token.setText(list_paymu.get(position).getToken_topup());
            // The literal text "null" is treated as a missing transaction id and shown as "-".
            item.txt_paymu_idtrx.setText(list_paymu.get(position).getId_trx().equals("null") ? "-" : list_paymu.get(position).getId_trx());
            item.txt_paymu_jumlah.setText(GueUtils.getAngkaHarga(list_paymu.get(position).getJumlah_topup()));
            // Status "null" shows as "NO DATA"; anything else is uppercased, e.g. "pending"
            // becomes "PENDING".
            item.txt_paymu_statustrx.setText(list_paymu.get(position).getStatus().equals("null") ? "NO DATA" : list_paymu.get(position).getStatus().toUpperCase());
            // Only the exact lowercase "paid" gets green text and a tinted card; "PAID", "pending"
            // or "null" all fall to orange on white.
            if (list_paymu.get(position).getStatus().equals("paid")){
                item.txt_paymu_statustrx.setTextColor(activity.getResources().getColor(android.R.color.holo_green_dark));
                item.cardview_paymu_history.setCardBackgroundColor(Color.parseColor("#F8FFF0"));
            }else{
                item.txt_paymu_statustrx.setTextColor(activity.getResources().getColor(android.R.color.holo_orange_dark));
                item.cardview_paymu_history.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            if(list_paymu.get(position).getTanggal_paid().equals("null")){
                item.txt_paymu_tglbayar.setText(  "NO DATA");
            }else{
                item.txt_paymu_tglbayar.setText(list_paymu.get(position).getTanggal_paid());
            }
            item.txt_paymu_tglbuat.setText(list_paymu.get(position).getTanggal_buat());
            item.cardview_paymu_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured when this row was bound, and the menu reads
                    // the list at that index.
                    showOptionPaymu(position);
                }
            });

        } else if(holder instanceof Recycle_Paymu.ViewHolder_empty){
            // loading item, nothing to bind
        }
    }

    @Override
    public int getItemCount() {
        return list_paymu.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry maps to type 0, which onCreateViewHolder turns into a loading row.
        if (list_paymu.get(position) != null){
            return 1;
        }else{
            return 0;
        }
    }

    /**
     * Appends a null so a loading row appears at the end, and notifies the new last index, e.g.
     * index 3 when the list grows from 3 to 4 entries.
     */
    public void addNullData() {
        list_paymu.add(null);
        notifyItemInserted(list_paymu.size()-1);
    }
    public void removeNull(){
        // Removes the last entry without checking that it is the placeholder; on an empty list the
        // index is -1 and remove throws IndexOutOfBoundsException.
        list_paymu.remove(list_paymu.size()-1);
        // After removal the size equals the removed index, e.g. 5 entries with index 4 removed
        // leaves size 4, so 4 is notified.
        notifyItemRemoved(list_paymu.size());
    }

    private void showOptionPaymu(int posisi){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Pilih Aksi");

        List<String> arrayList = new ArrayList<>();
        arrayList.add("Lihat Member");
        arrayList.add("Copy ID TRX");
        // Menu indices are fixed: 0 opens the member, 1 copies the id, and 2 exists only when the
        // status is exactly "pending", so which == 2 can only occur for pending entries.
        if(list_paymu.get(posisi).getStatus().equals("pending")){
            arrayList.add("Konfirmasi Saldo");
        }

        String[] valKon = arrayList.toArray(new String[arrayList.size()]);
        builder.setItems(valKon, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0){
                    Intent a = new Intent(activity, DetailMember.class)
                            .putExtra("id_user", list_paymu.get(posisi).getId_user());
                    activity.startActivity(a);
                }else  if (which ==1){
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the raw id, which can be the text "null" even though the card shows
                    // "-".
                    ClipData clip = ClipData.newPlainText("id_trx", list_paymu.get(posisi).getId_trx());
                    clipboard.setPrimaryClip(clip);
                    Toasty.success(activity, "ID TRX telah dicopy : " + list_paymu.get(posisi).getId_trx(), Toast.LENGTH_LONG, true).show();
                }else if (which==2){
                    // A second dialog asks before the balance is credited; "Batal" has no listener
                    // and only closes it.
                    AlertDialog.Builder a = new AlertDialog.Builder(activity);
                    a.setMessage("Saldo senilai " +  GueUtils.getAngkaHarga(list_paymu.get(posisi).getJumlah_topup()) + " akan ditambahkan ke akun member ini," +
                            "\n\nLanjutkan konfirmasi topup?")
                     .setPositiveButton("Konfirmasi Saldo", new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                             // Passes the token and user id read from the list at the position
                             // captured when the row was bound.
                             dialogIpaymu.konfirmasiManual(list_paymu.get(posisi).getToken_topup(), list_paymu.get(posisi).getId_user());
                         }
                     }).setNegativeButton("Batal", null).show();
                }
                // The menu is dismissed after every choice, including the one that opens the
                // confirmation dialog.
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
