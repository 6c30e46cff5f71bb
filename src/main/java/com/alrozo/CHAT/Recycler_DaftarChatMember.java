/*
 * Shows a list of chat threads, one card per item, with the item's name, picture, formatted price,
 * stock text and an unread-count badge. Tapping a card opens RuangChat for that item and user.
 * RecyclerView reads the size of the shared list, builds holders in onCreateViewHolder and fills
 * them in onBindViewHolder; the adapter only reads the list and never changes it.
 */
package com.alrozo.CHAT;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ru.nikartm.support.ImageBadgeView;

public class Recycler_DaftarChatMember extends RecyclerView.Adapter<Recycler_DaftarChatMember.ViewHolder> {
    private ArrayList<DaftarChatMember.daftar_chat_list> rvData;
    private Activity activity;
    private Context context;
    int i = 1;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nama_barang;
        ImageView gambar_barang;
        TextView harga_barang;
        ImageBadgeView dot_dikirim;
        TextView stok;
        CardView cardview_daftar_barang;

        public ViewHolder(View itemView) {
            super(itemView);
            nama_barang= itemView.findViewById(R.id.nama_barang);
            gambar_barang= itemView.findViewById(R.id.gambar_barang);
            harga_barang= itemView.findViewById(R.id.harga_barang);
            dot_dikirim = itemView.findViewById(R.id.dot_dikirim);
            stok= itemView.findViewById(R.id.stok);
            cardview_daftar_barang= itemView.findViewById(R.id.cardview_daftar_barang);

        }

    }

    public Recycler_DaftarChatMember(Activity activity, ArrayList<DaftarChatMember.daftar_chat_list> rvData) {
        this.rvData = rvData;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_daftar_chat_member, parent, false);
        // Every holder is built as the DataViewHolder subclass, which adds nothing to ViewHolder's
        // view lookups.
        return new DataViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.nama_barang.setText(rvData.get(position).getNama_barang());

        // The picture is loaded only when the URL is neither the literal text "null" nor empty.
        // Picasso center-crops it to 200 by 200 pixels.
        if(!rvData.get(position).getUrl_gambar_barang().equals("null") && !rvData.get(position).getUrl_gambar_barang().equals("")){
            Picasso.with(activity).load(rvData.get(position).getUrl_gambar_barang())
                    .centerCrop()
                    .resize(200, 200)
                    .into(holder.gambar_barang);
        }
        // The badge is shown and given the count only when the count is non-zero, so a count of 0
        // leaves the badge as the layout sets it.
        if(rvData.get(position).getCek_notif()!=0) {
            holder.dot_dikirim.setVisibility(View.VISIBLE);
            holder.dot_dikirim.setBadgeValue(rvData.get(position).getCek_notif());
        }
        holder.harga_barang.setText(GueUtils.getAngkaHarga(rvData.get(position).getHarga_barang()));
        holder.stok.setText(rvData.get(position).getStok_barang());
        holder.cardview_daftar_barang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, RuangChat.class);
                // RuangChat gets the item id, item name and user id of the row at the bound
                // position, read when the card is clicked.
                intent.putExtra("id_barang", rvData.get(position).getId_barang());
                intent.putExtra("nama_barang", rvData.get(position).getNama_barang());
                intent.putExtra("id_user", rvData.get(position).getId_user());
                activity.startActivity(intent);

            }
        });

    }

    class DataViewHolder extends ViewHolder {
        public DataViewHolder(View itemView) {
            super(itemView);

        }
    }
    @Override
    public int getItemCount() {
        return rvData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView reuses a
        // holder only for the same position.
        return position;
    }

    @Override

    public long getItemId(int position) {
        // Ids are just positions, so a row's id changes when rows above it are inserted or
        // removed.
        return position;
    }

}
