/*
 * Binds each points entry from DialogHistoryPoinTransaksi into a card with the product name, date,
 * amount and a status label. Entries with status "ok" are shown as credited, and when such an
 * entry also has a user id the card opens DetailMember for that user. It reads the list through
 * getListPoin on each bind and count, and uses the dialog's activity to start the member screen.
 */
package com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;
import com.alrozo.TOKO.MEMBER.DetailMember;

public class RecycleHistoryPoinTransaksi extends RecyclerView.Adapter<RecycleHistoryPoinTransaksi.ViewHolder> {


    DialogHistoryPoinTransaksi dialogHistoryPoinTransaksi;

    public RecycleHistoryPoinTransaksi(DialogHistoryPoinTransaksi dialogHistoryPoinTransaksi)
    {
        this.dialogHistoryPoinTransaksi=  dialogHistoryPoinTransaksi;
    }

    @Override
    public RecycleHistoryPoinTransaksi.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View view = layoutInflater.inflate(R.layout.cardview_historypoin,parent,false);

        return new RecycleHistoryPoinTransaksi.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecycleHistoryPoinTransaksi.ViewHolder holder, final int position) {


        holder.nama_produk_poin.setText(dialogHistoryPoinTransaksi.getListPoin().get(position).getNama_produk());
        holder.tanggal_history_poin.setText(dialogHistoryPoinTransaksi.getListPoin().get(position).getTanggal());
        holder.txt_jumlah_poin_trans.setText(dialogHistoryPoinTransaksi.getListPoin().get(position).getJumlah_poin());

        // Only the exact string "ok" counts as credited; any other value, including an empty one,
        // is shown as on hold.
        if(dialogHistoryPoinTransaksi.getListPoin().get(position).getStatus_poin().equals("ok"))
        {
            holder.txt_status_poin.setText("Sudah Masuk");
            holder.txt_status_poin.setBackgroundResource(R.drawable.selesai_text_background);




            // mungkin ini poin referral
            if(dialogHistoryPoinTransaksi.getListPoin().get(position).getId_user()!=null)
            {
                // The listener reads the position at click time through getAdapterPosition, so it
                // uses the item the holder shows at that moment, not the one it was first bound
                // to; the id_user is passed as the extra of the same name.
                holder.cardview_historypoin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(dialogHistoryPoinTransaksi.getActivity(),DetailMember.class);
                        intent.putExtra("id_user",dialogHistoryPoinTransaksi.getListPoin().get(holder.getAdapterPosition()).getId_user());

                        dialogHistoryPoinTransaksi.getActivity().startActivity(intent);
                    }
                });
            }
            else
            {
                // Clears a listener that a recycled holder may still carry from a referral row.
                holder.cardview_historypoin.setOnClickListener(null);

            }

        }
        else
        {
            // Rows that are not "ok" get no click listener; one left on a recycled holder is
            // cleared.
            holder.txt_status_poin.setText("On hold");
            holder.txt_status_poin.setBackgroundResource(R.drawable.pending_text_background);
            holder.cardview_historypoin.setOnClickListener(null);


        }









    }

    @Override
    public int getItemCount() {


        return dialogHistoryPoinTransaksi.getListPoin().size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type for every row.
        return 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {



        TextView txt_status_poin;
        TextView nama_produk_poin;

        TextView tanggal_history_poin;
        TextView txt_jumlah_poin_trans;

        CardView cardview_historypoin;


        public ViewHolder(View itemView) {
            super(itemView);


            txt_status_poin= (TextView) itemView.findViewById(R.id.txt_status_poin);
            tanggal_history_poin= (TextView) itemView.findViewById(R.id.tanggal_history_poin);
            txt_jumlah_poin_trans = (TextView) itemView.findViewById(R.id.txt_jumlah_poin_trans);
            nama_produk_poin = (TextView) itemView.findViewById(R.id.nama_produk_poin);

            cardview_historypoin = (CardView) itemView.findViewById(R.id.cardview_historypoin);





        }
    }


}
