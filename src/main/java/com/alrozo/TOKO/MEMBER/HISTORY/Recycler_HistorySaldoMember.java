/*
 * Turns the balance-history list held by a DialogHistorySaldoMember into RecyclerView rows. The
 * adapter keeps no copy of that list: getItemCount and getListFromPosition read the dialog's list
 * on every call, so list changes appear only after the adapter is notified. getItemViewType picks
 * one of three layouts per entry, and onCreateViewHolder inflates the matching holder.
 * onBindViewHolder fills data rows from the entry's mutation type, direction and amounts, using
 * getInfoMutasi and getPerhitunganPerubahan for the derived text. Each data row also has a detail
 * section that its more button opens and closes.
 */
package com.alrozo.TOKO.MEMBER.HISTORY;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.R;

import java.text.NumberFormat;
import java.util.Locale;

public class Recycler_HistorySaldoMember extends RecyclerView.Adapter<Recycler_HistorySaldoMember.ViewHolder>{
    DialogHistorySaldoMember dialogHistorySaldoMember;
    /**
     * German number formatting groups thousands with dots, so 150000 prints as "150.000". It
     * formats the earlier balance and the amount in the calculation line, while the final balance
     * goes through GueUtils.getAngkaHarga.
     */
    NumberFormat formatter = NumberFormat.getNumberInstance(Locale.GERMAN);
    public Recycler_HistorySaldoMember(DialogHistorySaldoMember dialogHistorySaldoMember) {
        this.dialogHistorySaldoMember = dialogHistorySaldoMember;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType values come from getItemViewType: 0 is a data row, 1 is the empty-state
        // card, and any other value, in practice 2, is the loading row.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_historysaldo, parent, false);
            return new DataViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_nodata, parent, false);
            return new NodataViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // ProgressViewHolder matches neither branch, so the loading layout is shown exactly as
        // inflated.
        if (holder instanceof DataViewHolder) {
            final DataViewHolder dataViewHolder = (DataViewHolder)holder;

            ((DataViewHolder) holder).txt_historysaldo_tipemutasi.setText(capitalize(getListFromPosition(position).getTipe_mutasi()));
            ((DataViewHolder) holder).txt_historysaldo_tanggal.setText(getListFromPosition(position).getTanggal_compact());
            // When catatan_saldo holds the text "null", the info line shows only the getInfoMutasi
            // label. Otherwise the note is added below the label on a second line.
            if (getListFromPosition(position).getCatatan_saldo().equals("null")){
                ((DataViewHolder) holder).txt_historysaldo_infomutasi.setText(getInfoMutasi(getListFromPosition(position).getTipe_jumlah(),getListFromPosition(position).getTipe_mutasi()));
            } else {
                ((DataViewHolder) holder).txt_historysaldo_infomutasi.setText(getInfoMutasi(getListFromPosition(position).getTipe_jumlah(),getListFromPosition(position).getTipe_mutasi())+"\n"+
                        getListFromPosition(position).getCatatan_saldo());
            }



            // Picks the icon from tipe_mutasi. These are the same six type strings that
            // getInfoMutasi recognises, and any other type sets no image here.
            if (getListFromPosition(position).getTipe_mutasi().equals("transaksi")) {
                ((DataViewHolder) holder).img_historysaldo.setImageResource(R.drawable.trolley);
            } else if (getListFromPosition(position).getTipe_mutasi().equals("topup")) {
                ((DataViewHolder) holder).img_historysaldo.setImageResource(R.drawable.topup_history);
            } else if (getListFromPosition(position).getTipe_mutasi().equals("manual")) {
                ((DataViewHolder) holder).img_historysaldo.setImageResource(R.drawable.cash);
            } else if (getListFromPosition(position).getTipe_mutasi().equals("referral")) {
                ((DataViewHolder) holder).img_historysaldo.setImageResource(R.drawable.connection);
            } else if (getListFromPosition(position).getTipe_mutasi().equals("withdraw")) {
                ((DataViewHolder) holder).img_historysaldo.setImageResource(R.drawable.cashout);
            } else if (getListFromPosition(position).getTipe_mutasi().equals("poin")) {
                ((DataViewHolder) holder).img_historysaldo.setImageResource(R.drawable.exchange);
            }


            //PENGECEKAN DANA
            if (getListFromPosition(position).getTipe_jumlah().equals("tambah")) {
                ((DataViewHolder) holder).txt_historysaldo_dana.setText("+ " + GueUtils.getAngkaHarga(getListFromPosition(position).getJumlah_dana()));
                ((DataViewHolder) holder).txt_historysaldo_dana.setTextColor(Color.parseColor("#1FAA80"));
                ((DataViewHolder) holder).txt_historysaldo_tipemutasi.setTextColor(Color.parseColor("#38b08c"));
                ((DataViewHolder) holder).txt_historysaldo_tipemutasi.setBackgroundTintList(ContextCompat.getColorStateList(dialogHistorySaldoMember.getContext(), R.color.colorhistorygreen));
            } else {
                ((DataViewHolder) holder).txt_historysaldo_dana.setText("- " + GueUtils.getAngkaHarga(getListFromPosition(position).getJumlah_dana()));
                ((DataViewHolder) holder).txt_historysaldo_dana.setTextColor(Color.parseColor("#D65046"));
                ((DataViewHolder) holder).txt_historysaldo_tipemutasi.setTextColor(Color.parseColor("#db4b6a"));
                ((DataViewHolder) holder).txt_historysaldo_tipemutasi.setBackgroundTintList(ContextCompat.getColorStateList(dialogHistorySaldoMember.getContext(), R.color.colorhistoryred));
            }

            ((DataViewHolder) holder).txt_historysaldo_perubahansaldo.setText(getPerhitunganPerubahan(getListFromPosition(position).getJumlah_dana(),getListFromPosition(position).getSaldo_terakhir(),getListFromPosition(position).getTipe_jumlah()));

            // The detail section holds the admin note, the information note and the full date.
            dataViewHolder.linier_riwyatsaldo_more.setVisibility(View.GONE);
            ((DataViewHolder) holder).btn_more_riwayatsaldo.setOnClickListener(new View.OnClickListener() {
                // The listener works on the captured dataViewHolder, so each click flips the
                // visibility of the view the holder currently owns, whatever its position.
                @Override
                public void onClick(View v) {

                    // This section is collapsed on each bind, so a reused holder starts closed.
                    if (dataViewHolder.linier_riwyatsaldo_more.getVisibility() == View.VISIBLE){
                        dataViewHolder.linier_riwyatsaldo_more.setVisibility(View.GONE);
                    } else {
                        dataViewHolder.linier_riwyatsaldo_more.setVisibility(View.VISIBLE);
                    }

                }
            });

            // The admin note uses the same "null" text check as the info line above. A missing
            // note shows "-" here, whereas the info line simply omits it.
            if (!getListFromPosition(holder.getBindingAdapterPosition()).getCatatan_saldo().equals("null")){
                dataViewHolder.txt_historysaldo_next_catatanadmin.setText(getListFromPosition(holder.getBindingAdapterPosition()).getCatatan_saldo());
            } else {
                dataViewHolder.txt_historysaldo_next_catatanadmin.setText("-");
            }

            // The detail section shows the full tanggal, while the row header shows only
            // tanggal_compact.
            dataViewHolder.txt_historysaldo_next_catatan.setText(getListFromPosition(holder.getBindingAdapterPosition()).getInformasi_catatan());
            dataViewHolder.txt_historysaldo_next_tanggal.setText(getListFromPosition(holder.getBindingAdapterPosition()).getTanggal());

        } else if (holder instanceof NodataViewHolder){
            NodataViewHolder h = (NodataViewHolder)holder;

            h.nodata_gambar.setImageResource(R.drawable.topup);
            // The empty-state card uses fixed text and a fixed image and reads no field of the
            // entry.
            h.no_data_txt.setText("Belum ada riwayat saldo");
        }


    }

    // saldo sebelumnya +/- dana = saldo terakhir
    private String getPerhitunganPerubahan(int dana,int saldoterakhir,String tipe_jumlah){
        // Works backwards from the balance after the change. With "tambah", saldo_terakhir 150000
        // and dana 50000, saldo_sebelum is 100000 and the text reads "100.000 + 50.000 = " plus the
        // formatted 150000. For a decrease of 50000 to 100000, saldo_sebelum is 150000.
        int saldo_sebelum=0;
        // A recorded balance of 0 counts as unknown. It returns "Belum terdata" whatever the
        // amount or direction is.
        if (saldoterakhir != 0){
            // Any tipe_jumlah other than "tambah" is treated as a decrease, which matches the sign
            // and colour chosen in onBindViewHolder.
            if (tipe_jumlah.equals("tambah")){
                saldo_sebelum = saldoterakhir - dana;
                return formatter.format(saldo_sebelum)+ " + " + formatter.format(dana) + " = " +GueUtils.getAngkaHarga(saldoterakhir);
            } else {
                saldo_sebelum = saldoterakhir + dana;
                return formatter.format(saldo_sebelum)+ " - " + formatter.format(dana) + " = " +GueUtils.getAngkaHarga(saldoterakhir);
            }
        }
        return "Belum terdata";
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry becomes the loading row (2). A non-null entry whose informasi_catatan is
        // "nodata" becomes the empty-state card (1), and every other entry is a data row (0). The
        // null check runs first, so getInformasi_catatan is never called on null.
        return (getListFromPosition(position) != null ? getListFromPosition(position).getInformasi_catatan().equals("nodata")
                ? 1
                : 0
                : 2);
    }

    private String capitalize(String str)
    {
        // Upper-cases only the first character, so "topup" becomes "Topup". The string needs at
        // least one character, because substring(0, 1) throws on an empty one.
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }


    @Override
    public int getItemCount() {
        // The count includes any null loading entry and any "nodata" entry, since these occupy
        // rows of their own.
        return dialogHistorySaldoMember.getList_historysaldomember().size();
    }

    private list_historysaldomember getListFromPosition(int position) {
        // Positions index straight into the dialog's list, and the returned entry may be null for
        // the loading row.
        return dialogHistorySaldoMember.getList_historysaldomember().get(position);
    }

    /**
     * Looks up every child view once when the holder is created, so binding only sets values on
     * the stored references.
     */
    class DataViewHolder extends ViewHolder {
        TextView txt_historysaldo_tanggal,txt_historysaldo_tipemutasi,txt_historysaldo_infomutasi,txt_historysaldo_dana,txt_historysaldo_perubahansaldo,txt_historysaldo_next_catatanadmin,txt_historysaldo_next_catatan,txt_historysaldo_next_tanggal;
        TextView btn_more_riwayatsaldo;
        ImageView img_historysaldo;
        LinearLayout linier_riwyatsaldo_more;

        public DataViewHolder(View itemView) {
            super(itemView);
            txt_historysaldo_tanggal = (TextView) itemView.findViewById(R.id.txt_historysaldo_tanggal);
            txt_historysaldo_tipemutasi = (TextView) itemView.findViewById(R.id.txt_historysaldo_tipemutasi);
            txt_historysaldo_infomutasi = (TextView) itemView.findViewById(R.id.txt_historysaldo_infomutasi);
            txt_historysaldo_dana = (TextView) itemView.findViewById(R.id.txt_historysaldo_dana);
            img_historysaldo = (ImageView) itemView.findViewById(R.id.img_historysaldo);
            txt_historysaldo_perubahansaldo = (TextView) itemView.findViewById(R.id.txt_historysaldo_perubahansaldo);
            btn_more_riwayatsaldo = (TextView) itemView.findViewById(R.id.btn_more_riwayatsaldo);
            linier_riwyatsaldo_more = (LinearLayout) itemView.findViewById(R.id.linier_riwyatsaldo_more);
            txt_historysaldo_next_catatanadmin = (TextView) itemView.findViewById(R.id.txt_historysaldo_next_catatanadmin);
            txt_historysaldo_next_catatan = (TextView) itemView.findViewById(R.id.txt_historysaldo_next_catatan);
            txt_historysaldo_next_tanggal = (TextView) itemView.findViewById(R.id.txt_historysaldo_next_tanggal);
        }
    }

    /**
     * Uses the shared cardview_nodata layout. Its image and text are set in onBindViewHolder.
     */
    class NodataViewHolder extends ViewHolder {
        ImageView nodata_gambar;
        TextView no_data_txt;
        public NodataViewHolder(View itemView) {
            super(itemView);
            nodata_gambar = (ImageView) itemView.findViewById(R.id.nodata_gambar);
            no_data_txt = (TextView) itemView.findViewById(R.id.no_data_txt);
        }
    }

    /**
     * Has no fields of its own, because the loading layout needs no data.
     */
    class ProgressViewHolder extends ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * "tambah" accepts poin, manual, referral, topup and transaksi, where a credited transaksi
     * means a failed or cancelled one. Any other direction accepts manual, withdraw and transaksi.
     * Other pairs fall through to an empty string, for example "tambah" with "withdraw".
     */
    private String getInfoMutasi(String tipejumlah,String tipemutasi){
        if (tipejumlah.equals("tambah")){
            switch (tipemutasi){
                case "poin":
                    return "Convert Poin ke Saldo";
                case "manual":
                    return "Penambahan manual";
                case "referral":
                    return "Komisi Referral";
                case "topup":
                    return "TopUp dikonfirmasi";
                case "transaksi":
                    return "Transaksi gagal/dibatalkan";

            }
        } else {
            switch (tipemutasi){
                case "manual":
                    return "Pengurangan manual";
                case "withdraw":
                    return "Pencairan Dana";
                case "transaksi":
                    return "Transaksi dengan saldo";

            }
        }
        return "";
    }

    /**
     * A common base class, so the adapter's single generic type covers all three holder kinds.
     * onBindViewHolder tells them apart with instanceof.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
