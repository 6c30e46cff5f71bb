/*
 * Shows a point-history list in a RecyclerView, reading every row directly from the list the
 * owning HistoryPoinFragment returns from getListdataArray(), so counts, view types and bindings
 * always reflect that fragment's current list. A null entry is drawn as a loading row; any other
 * entry becomes a card showing source label, add/deduct direction, amount, note and time. Tapping
 * a card opens the transaction detail or member detail screen, chosen by the entry's action type
 * code. As with any RecyclerView adapter, changes to that list need the matching notify calls
 * before the views refresh.
 */
package com.alrozo.TOKO.POIN;

import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;
import com.alrozo.TOKO.MEMBER.DetailMember;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;

public class Recycler_Riwayat_Poin extends RecyclerView.Adapter<Recycler_Riwayat_Poin.ViewHolder> {
    /**
     * Supplies the data list, the color resources and the activity used to launch detail screens;
     * the adapter keeps no data of its own.
     */
    HistoryPoinFragment historyPoinFragment;

    /**
     * These two codes are returned by getItemViewType and decide which layout onCreateViewHolder
     * inflates.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public Recycler_Riwayat_Poin(HistoryPoinFragment historyPoinFragment) {
        this.historyPoinFragment = historyPoinFragment;
    }

    @NonNull
    @Override
    public Recycler_Riwayat_Poin.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than VIEW_TYPE_ITEM falls through to the loading row.
        if (viewType == VIEW_TYPE_ITEM) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_history_poin, parent, false);
            return new DataViewHolder(layoutView);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ProgressViewHolder(layoutView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Loading holders carry no data, so only data holders are filled in.
        if (holder instanceof DataViewHolder) {
            final DataViewHolder dataViewHolder = (DataViewHolder) holder;
            dataViewHolder.sumber_poin.setText(sumberPoin(historyPoinFragment.getListdataArray().get(position).getTipe_aksi()));
            // Only the exact string "tambah" counts as an addition and is shown in green; every
            // other value is treated as a deduction and shown in the error color.
            if (historyPoinFragment.getListdataArray().get(position).getTipe_jumlah().equals("tambah")) {
                dataViewHolder.tipe_tambah_poin.setText("PENAMBAHAN POIN");
                dataViewHolder.jumlah_poin.setTextColor(historyPoinFragment.getResources().getColor(R.color.green_trans));
                dataViewHolder.tipe_tambah_poin.setTextColor(historyPoinFragment.getResources().getColor(R.color.green_trans));
            } else {
                dataViewHolder.tipe_tambah_poin.setTextColor(historyPoinFragment.getResources().getColor(R.color.errorColor));
                dataViewHolder.jumlah_poin.setTextColor(historyPoinFragment.getResources().getColor(R.color.errorColor));
                dataViewHolder.tipe_tambah_poin.setText("PENGURANGAN POIN");
            }

            dataViewHolder.jumlah_poin.setText(historyPoinFragment.getListdataArray().get(position).getJumlah_poin());
            // Font size shrinks with the character count of the amount string, so long numbers
            // still fit: "12345" (5 chars) gets 15sp, "1000" gets 24sp, "250" gets 32sp.
            if (historyPoinFragment.getListdataArray().get(position).getJumlah_poin().length() > 4) {
                dataViewHolder.jumlah_poin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else if (historyPoinFragment.getListdataArray().get(position).getJumlah_poin().length() > 3) {
                dataViewHolder.jumlah_poin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            } else {
                dataViewHolder.jumlah_poin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            }

            // The raw note is tested for the literal text "null" or an empty string and shown as
            // "-"; otherwise the display form is used, which adds "#" for action types 1 and 3.
            if (historyPoinFragment.getListdataArray().get(position).getInforasiTambahanReal().equals("null") || historyPoinFragment.getListdataArray().get(position).getInforasiTambahanReal().equals("")) {
                dataViewHolder.catatan_tambahan_poin.setText("-");
            } else {
                dataViewHolder.catatan_tambahan_poin.setText(historyPoinFragment.getListdataArray().get(position).getInformasi_tambahan());
            }


            dataViewHolder.waktu_poin.setText(historyPoinFragment.getListdataArray().get(position).getTanggal_poin());

            // The position is read from the holder at click time rather than captured at bind
            // time, so the click still matches the right entry after the list shifts. NO_POSITION
            // means the holder is no longer bound, and the click is then ignored.
            dataViewHolder.cardview_list_poin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        onClickCardPoin(adapterPosition);
                    }
                }
            });

            // The running-total row in the card layout is always hidden in this list.
            dataViewHolder.linier_total_poin.setVisibility(View.GONE);
        }
    }

    /**
     * getActivity() is null once the fragment is detached, so nothing is launched then. Types 1
     * and 3 open DetailTransaksi with the raw note (without "#") as the payment number. Types 2,
     * 4, 5 and 6 open DetailMember with the entry's user id. Any other code does nothing.
     */
    private void onClickCardPoin(int adapterPosition) {
        if (historyPoinFragment.getActivity() != null) {
            String tipe_aksi = historyPoinFragment.getListdataArray().get(adapterPosition).getTipe_aksi();
            if (tipe_aksi.equals("1") || tipe_aksi.equals("3")) {
                Intent intent = new Intent(historyPoinFragment.getActivity(), DetailTransaksi.class);
                intent.putExtra("nomor_pembayaran", historyPoinFragment.getListdataArray().get(adapterPosition).getInforasiTambahanReal());
                historyPoinFragment.getActivity().startActivity(intent);
            } else if (tipe_aksi.equals("2") || tipe_aksi.equals("4") || tipe_aksi.equals("5")|| tipe_aksi.equals("6")) {
                Intent intent = new Intent(historyPoinFragment.getActivity(), DetailMember.class);
                intent.putExtra("id_user", historyPoinFragment.getListdataArray().get(adapterPosition).getId_user());
                historyPoinFragment.getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Common base type so the adapter can return both data and loading holders from
     * onCreateViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }

    /**
     * Looks up the card's views once per inflation so later binds reuse them.
     */
    private class DataViewHolder extends ViewHolder {
        TextView tipe_tambah_poin, sumber_poin, catatan_tambahan_poin, waktu_poin, jumlah_poin;
        LinearLayout linier_total_poin;
        CardView cardview_list_poin;

        public DataViewHolder(View itemView) {
            super(itemView);
            tipe_tambah_poin = itemView.findViewById(R.id.tipe_tambah_poin);
            sumber_poin = itemView.findViewById(R.id.sumber_poin);
            catatan_tambahan_poin = itemView.findViewById(R.id.catatan_tambahan_poin);
            waktu_poin = itemView.findViewById(R.id.waktu_poin);
            jumlah_poin = itemView.findViewById(R.id.jumlah_poin);
            cardview_list_poin = itemView.findViewById(R.id.cardview_list_poin);
            linier_total_poin = itemView.findViewById(R.id.linier_total_poin);


        }
    }

    /**
     * Holds no views of its own; the loading layout needs no binding.
     */
    class ProgressViewHolder extends ViewHolder {
        public ProgressViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Maps an action type code to the label shown on the card, using the same codes that
     * onClickCardPoin dispatches on; an unknown code gives an empty label.
     */
    private String sumberPoin(String tipe_aksi) {
        switch (tipe_aksi) {
            case "1":
                return "Transaksi Selesai";
            case "2":
                return "Pendaftaran Member";
            case "3":
                return "Transaksi Selesai\nKomisi untuk upline dari fitur referral";
            case "4":
                return "Perubahan Poin oleh Admin";
            case "5":
                return "Redeem Voucher";
            case "6":
                return "Convert poin ke saldo";
        }
        return "";
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in the fragment's list stands for the loading row.
        if (historyPoinFragment.getListdataArray().get(position) != null) {
            return VIEW_TYPE_ITEM;
        } else {
            return VIEW_TYPE_LOADING;
        }
    }

    @Override
    public int getItemCount() {
        // The count includes any null loading entries, because the list is used as-is.
        return historyPoinFragment.getListdataArray().size();
    }
}
