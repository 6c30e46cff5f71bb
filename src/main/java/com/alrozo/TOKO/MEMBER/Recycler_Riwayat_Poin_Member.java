/*
 * Shows a member's point history inside DialogHistoryPoinMember, reading the dialog's list through
 * getListdataArray on every call. Null entries become loading rows; the others become cards. Each
 * card shows a label for the tipe_aksi code, then the change in green for "tambah" and red
 * otherwise. It also shows the amount, with a font size set by its length, plus the note, date and
 * running total. Tapping a card whose code is 1 or 3 opens DetailTransaksi, passing the entry's
 * extra information as nomor_pembayaran.
 */
package com.alrozo.TOKO.MEMBER;

import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;
import com.alrozo.TOKO.POIN.list_all_point;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;

public class Recycler_Riwayat_Poin_Member extends RecyclerView.Adapter<Recycler_Riwayat_Poin_Member.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    DialogHistoryPoinMember dialogHistoryPoinMember;

    public Recycler_Riwayat_Poin_Member(DialogHistoryPoinMember dialogHistoryPoinMember) {
        this.dialogHistoryPoinMember = dialogHistoryPoinMember;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_history_poin, parent, false);
            return new DataViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new Recycler_Riwayat_Poin_Member.ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        if (holder instanceof DataViewHolder) {
            // The card's views live only on DataViewHolder, so the base holder is cast once and
            // reused below.
            final Recycler_Riwayat_Poin_Member.DataViewHolder dataHolder = (DataViewHolder) holder;
            dataHolder.sumber_poin.setText(sumberPoin(dialogHistoryPoinMember.getListdataArray().get(position).getTipe_aksi()));

            // Only the exact value "tambah" counts as an increase; any other value, empty
            // included, is shown in red as a decrease.
            if (dialogHistoryPoinMember.getListdataArray().get(position).getTipe_jumlah().equals("tambah")){
                dataHolder.tipe_tambah_poin.setText("PENAMBAHAN POIN");
                dataHolder.jumlah_poin.setTextColor(dialogHistoryPoinMember.getResources().getColor(R.color.green_trans));
                dataHolder.tipe_tambah_poin.setTextColor(dialogHistoryPoinMember.getResources().getColor(R.color.green_trans));
            }else{
                dataHolder.tipe_tambah_poin.setTextColor(dialogHistoryPoinMember.getResources().getColor(R.color.errorColor));
                dataHolder.jumlah_poin.setTextColor(dialogHistoryPoinMember.getResources().getColor(R.color.errorColor));
                dataHolder.tipe_tambah_poin.setText("PENGURANGAN POIN");
            }

            dataHolder.jumlah_poin.setText(dialogHistoryPoinMember.getListdataArray().get(position).getJumlah_poin());
            // The font shrinks as the amount string gets longer. Example: "12500" (5 characters)
            // gets 15sp, "1000" gets 24sp and "250" gets 32sp. Any sign or separator counts toward
            // the length.
            if(dialogHistoryPoinMember.getListdataArray().get(position).getJumlah_poin().length()>4){
                dataHolder.jumlah_poin.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            }else if(dialogHistoryPoinMember.getListdataArray().get(position).getJumlah_poin().length()>3){
                dataHolder.jumlah_poin.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
            }else{
                dataHolder.jumlah_poin.setTextSize(TypedValue.COMPLEX_UNIT_SP,32);
            }

            // The "" and "null" check reads getInforasiTambahanReal, while the text shown comes
            // from getInformasi_tambahan.
            if (dialogHistoryPoinMember.getListdataArray().get(position).getInforasiTambahanReal().equals("null") ||
                    dialogHistoryPoinMember.getListdataArray().get(position).getInforasiTambahanReal().equals("")) {
                dataHolder.catatan_tambahan_poin.setText("-");
            } else {
                dataHolder.catatan_tambahan_poin.setText(dialogHistoryPoinMember.getListdataArray().get(position).getInformasi_tambahan());
            }

            dataHolder.waktu_poin.setText(dialogHistoryPoinMember.getListdataArray().get(position).getTanggal_poin());
            dataHolder.total_poin.setText(dialogHistoryPoinMember.getListdataArray().get(position).getTotal_poin_terakhir());

            dataHolder.cardview_list_poin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so the entry opened is the one the card
                    // shows now.
                    onClickCardPoin(holder.getAdapterPosition());
                }
            });
        }
    }

    private void onClickCardPoin(int adapterPosition) {
        // While the dialog has no activity, a tap does nothing.
        if (dialogHistoryPoinMember.getActivity()!=null){
            String tipe_aksi = dialogHistoryPoinMember.getListdataArray().get(adapterPosition).getTipe_aksi();
            // Only codes 1 and 3 link to a transaction; their extra information is passed
            // unchanged as the payment number.
            if (tipe_aksi.equals("1") || tipe_aksi.equals("3")){
                Intent intent = new Intent(dialogHistoryPoinMember.getActivity(), DetailTransaksi.class);
                intent.putExtra("nomor_pembayaran", dialogHistoryPoinMember.getListdataArray().get(adapterPosition).getInforasiTambahanReal());
                dialogHistoryPoinMember.getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Maps a tipe_aksi code to its label. An unknown code gives empty text, and a null code
     * throws, because switch on a null String does.
     */
    private String sumberPoin(String tipe_aksi){
        switch (tipe_aksi){
            case "1": return "Transaksi Selesai";
            case "6": return "Convert poin ke saldo";
            case "5": return "Redeem Voucher";
            case "4": return "Perubahan Poin oleh Admin";
            case "3": return "Transaksi Selesai\nKomisi untuk upline dari fitur referral";
            case "2": return "Pendaftaran Member";
            default: return "";
        }
    }

    @Override
    public int getItemViewType(int position) {
        return dialogHistoryPoinMember.getListdataArray().get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    @Override
    public int getItemCount() {
        return dialogHistoryPoinMember.getListdataArray().size();
    }


    /**
     * Base holder with no views of its own; the loading row and the card row both extend it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for a loading row; onBindViewHolder leaves it as inflated.
     */
    class ProgressViewHolder extends ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class DataViewHolder extends ViewHolder {
        TextView tipe_tambah_poin;
        TextView sumber_poin;
        TextView catatan_tambahan_poin;
        TextView waktu_poin;
        TextView jumlah_poin;
        CardView cardview_list_poin;
        TextView total_poin;

        public DataViewHolder(View itemView) {
            super(itemView);
            tipe_tambah_poin = (TextView) itemView.findViewById(R.id.tipe_tambah_poin);
            sumber_poin = (TextView) itemView.findViewById(R.id.sumber_poin);
            catatan_tambahan_poin = (TextView) itemView.findViewById(R.id.catatan_tambahan_poin);
            waktu_poin = (TextView) itemView.findViewById(R.id.waktu_poin);
            jumlah_poin = (TextView) itemView.findViewById(R.id.jumlah_poin);
            cardview_list_poin =(CardView) itemView.findViewById(R.id.cardview_list_poin);
            total_poin = (TextView) itemView.findViewById(R.id.total_poin);
        }
    }

}
