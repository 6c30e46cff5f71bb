/*
 * Shows a member's transactions, held as a list_transaksi list by a DialogHistoryTransaksiMember,
 * in a RecyclerView. The list is read from the dialog on every count and lookup. getItemViewType
 * turns a null entry into a loading row and an entry whose nama_barang is "nodata" into an
 * empty-state card, and every other entry becomes a transaction card. Binding sets a summary
 * title, colour-coded payment and shipping badges, the payment number and a thumbnail. Tapping the
 * card opens DetailTransaksi for that payment number.
 */
package com.alrozo.TOKO.MEMBER.HISTORY;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import com.alrozo.TOKO.TRANSAKSI.list_transaksi;
import com.squareup.picasso.Picasso;

public class Recycler_HistoryTransaksiMember extends RecyclerView.Adapter<Recycler_HistoryTransaksiMember.ViewHolder> {
    DialogHistoryTransaksiMember dialogHistoryTransaksiMember;

    public Recycler_HistoryTransaksiMember(DialogHistoryTransaksiMember dialogHistoryTransaksiMember) {
        this.dialogHistoryTransaksiMember = dialogHistoryTransaksiMember;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType values follow getItemViewType: 0 is a transaction card, 1 is the
        // empty-state card, and anything else is the loading row.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_transaksi, parent, false);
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

        if (holder instanceof DataViewHolder) {
            // getTotal is the item count as a string, and sub counts the items beyond the first. A
            // total of "3" gives "Name + (2) item lainnya", while "1" shows the name alone.
            // parseInt throws NumberFormatException when the text is not a whole number.
            int sub = Integer.parseInt(getListFromPosition(position).getTotal()) - 1;
            if (sub == 0) ((DataViewHolder) holder).t_judul.setText(getListFromPosition(position).getNama_barang());
                else ((DataViewHolder) holder).t_judul.setText(getListFromPosition(position).getNama_barang() + " + (" + sub + ") item lainnya");
            String status = getListFromPosition(position).getStatus_pengiriman();
                // Sets the payment badge background. Payment statuses other than these four set no
                // background here.
                switch (getListFromPosition(position).getStatus_bayar()) {
                    case "Lunas": ((DataViewHolder) holder).status_bayar.setBackgroundResource(R.drawable.dikirim_text_background); break;
                    case "Di Konfirmasi": ((DataViewHolder) holder).status_bayar.setBackgroundResource(R.drawable.proses_text_background); break;
                    case "pending": ((DataViewHolder) holder).status_bayar.setBackgroundResource(R.drawable.pending_text_background); break;
                    case "Di Batalkan": ((DataViewHolder) holder).status_bayar.setBackgroundResource(R.drawable.return_text_background); break;
            }
            // Sets the shipping badge background from five known shipping states, matched
            // case-sensitively ("dikirim" and "Di Batalkan" differ in style).
            switch (status) {
                case "Di Batalkan": ((DataViewHolder) holder).status_pengiriman.setBackgroundResource(R.drawable.return_text_background); break;
                case "dikirim": ((DataViewHolder) holder).status_pengiriman.setBackgroundResource(R.drawable.dikirim_text_background); break;
                case "selesai": ((DataViewHolder) holder).status_pengiriman.setBackgroundResource(R.drawable.selesai_text_background); break;
                case "diproses": ((DataViewHolder) holder).status_pengiriman.setBackgroundResource(R.drawable.proses_text_background); break;
                case "belum diproses": ((DataViewHolder) holder).status_pengiriman.setBackgroundResource(R.drawable.pending_text_background); break;
            }
            ((DataViewHolder) holder).detail_btn_single.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent is built from the dialog's getActivity() context and carries only
                    // nomor_pembayaran, which the detail screen receives as an extra.
                    Intent intent = new Intent(dialogHistoryTransaksiMember.getActivity(), DetailTransaksi.class);
                    // The listener uses the position captured when this row was bound, not a value
                    // looked up at click time.
                    intent.putExtra("nomor_pembayaran", getListFromPosition(position).getNomor_pembayaran());
                    dialogHistoryTransaksiMember.startActivity(intent);
                }
            });
              ((DataViewHolder) holder).status_pengiriman.setText(getListFromPosition(position).getStatus_pengiriman().toUpperCase());
              ((DataViewHolder) holder).status_bayar.setText(getListFromPosition(position).getStatus_bayar().toUpperCase());
              ((DataViewHolder) holder).t_nomor_pembayaran.setText("#" + getListFromPosition(position).getNomor_pembayaran());
              // Picasso fetches the image URL asynchronously, then scales and crops it to fill a
              // 150 by 150 box before setting it on t_gambar.
              Picasso.with(dialogHistoryTransaksiMember.getActivity()).load(getListFromPosition(position).getUrl_gambar_barang()).centerCrop().resize(150, 150).into(((DataViewHolder) holder).t_gambar);
        } else if (holder instanceof NodataViewHolder){
            NodataViewHolder h = (NodataViewHolder)holder;
            h.nodata_gambar.setImageResource(R.drawable.blockchain);
            h.no_data_txt.setText("Belum ada riwayat transaksi");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The same three-way choice as the balance adapter: null means loading (2), a nama_barang
        // of "nodata" means the empty state (1), and anything else is a card (0).
        return (getListFromPosition(position) != null ? getListFromPosition(position).getNama_barang().equals("nodata")
                ? 1
                : 0
                : 2);
    }

    private String capitalize(String str)
    {
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }


    @Override
    public int getItemCount() {
        // The count includes the loading and "nodata" entries, because each of them takes a row.
        return dialogHistoryTransaksiMember.getListTransaksi().size();
    }

    private list_transaksi getListFromPosition(int position) {
        // Entries may be null. Only getItemViewType checks for that before any field is read.
        return dialogHistoryTransaksiMember.getListTransaksi().get(position);
    }

    /**
     * Child views are looked up once per holder and reused on every bind.
     */
    class DataViewHolder extends ViewHolder {
        TextView t_judul,t_nomor_pembayaran,status_pengiriman,status_bayar;
        CardView detail_btn_single;
        ImageView t_gambar;

        public DataViewHolder(View itemView) {
            super(itemView);
            t_judul = (TextView) itemView.findViewById(R.id.r_judul);
            t_nomor_pembayaran = (TextView) itemView.findViewById(R.id.nomor_pembayaran);
            detail_btn_single = (CardView) itemView.findViewById(R.id.detail_btn_single);
            t_gambar = (ImageView) itemView.findViewById(R.id.gambar_brg);
            status_pengiriman = (TextView) itemView.findViewById(R.id.status_pengiriman);
            status_bayar = (TextView) itemView.findViewById(R.id.status_bayar);
        }
    }

    /**
     * Uses the shared cardview_nodata layout, filled with a fixed image and message in
     * onBindViewHolder.
     */
    class NodataViewHolder extends Recycler_HistoryTransaksiMember.ViewHolder {
        ImageView nodata_gambar;
        TextView no_data_txt;
        public NodataViewHolder(View itemView) {
            super(itemView);
            nodata_gambar = (ImageView) itemView.findViewById(R.id.nodata_gambar);
            no_data_txt = (TextView) itemView.findViewById(R.id.no_data_txt);
        }
    }

    class ProgressViewHolder extends ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
