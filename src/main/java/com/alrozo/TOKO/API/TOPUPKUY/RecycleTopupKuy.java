/*
 * Binds the entries of DialogTopupKuy's list into rows, reading that list through getListData() on
 * every call instead of keeping a copy, so the adapter and the dialog work on one shared list.
 * getItemViewType sorts each entry into a product card, a no-data card or a loading row, and
 * onCreateViewHolder inflates the matching layout. addNullData and removeNull put a null loading
 * entry at the end of the list and take it off again. Tapping a product card opens a one-item menu
 * that asks for confirmation and then passes the row's current position to
 * DialogTopupKuy.deleteActiveProduct.
 */
package com.alrozo.TOKO.API.TOPUPKUY;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

public class RecycleTopupKuy extends RecyclerView.Adapter<RecycleTopupKuy.ViewHolder> {

    Activity activity;
    DialogTopupKuy DialogTopupKuy;

    public RecycleTopupKuy(Activity activity, DialogTopupKuy DialogTopupKuy) {
        this.activity = activity;
        this.DialogTopupKuy = DialogTopupKuy;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }
    }


    /**
     * Maps the codes from getItemViewType to layouts: 0 gives a product card, 1 the no-data card,
     * and any other value (2, for a null entry) the loading row, which needs no view lookups.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0:
                View v = inflater.inflate(R.layout.cardview_active_serpul, parent, false);
                vh = new DataViewHolder(v);
                break;
            case 1:
                View n = inflater.inflate(R.layout.cardview_nodata, parent, false);
                vh = new NodataViewHolder(n);
                break;
            default:
                View v4 = inflater.inflate(R.layout.item_loading, parent, false);
                vh = new ProgressViewHolder(v4);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        if (holder instanceof DataViewHolder) {
            // The holder's class, picked in onCreateViewHolder, decides which branch runs; a
            // loading row matches neither branch and stays as inflated.
            DataViewHolder vh = (DataViewHolder) holder;
            vh.nama_produk_serpul.setText(DialogTopupKuy.getListData().get(position).getNama_barang());
            vh.barang_harga_serpul.setText("Harga : "+GueUtils.getAngkaHarga(DialogTopupKuy.getListData().get(position).getHarga_barang())+"\n" +
                    "Stok : "+DialogTopupKuy.getListData().get(position).getStok_barang());
            Picasso.with(activity).load(DialogTopupKuy.getListData().get(position).getUrl_gambar_barang()).placeholder(R.drawable.progress_image).into(vh.gambar_produk_serpul);
            vh.id_produk_serpul.setText(DialogTopupKuy.getListData().get(position).getKode_produk());
            // The listener is set again on every bind, so a recycled card never keeps the handler
            // of the row it showed before.
            vh.cardview_list_produk_serpul.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Pilih Aksi");
                    String[] items = {"Hapus Produk"};
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    try {
                                        // A null last entry is the loading row, so deletion is
                                        // refused until that page has arrived; the catch below
                                        // shows the same warning.
                                        if (DialogTopupKuy.getListData().get(DialogTopupKuy.getListData().size()-1) == null){
                                            Toasty.warning(activity,"Silahkan tunggu loading selesai").show();
                                        }
                                        else {
                                            // Both the name shown and the index deleted come from
                                            // holder.getAdapterPosition() at tap time, not from
                                            // the bound position, because earlier rows may have
                                            // been removed since this card was bound.
                                            new AlertDialog.Builder(activity)
                                                    .setMessage("Apakah anda yakin ingin menghapus produk \"" + DialogTopupKuy.getListData().get(holder.getAdapterPosition()).getNama_barang() + "\" dari integrasi serpul?")
                                                    .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            DialogTopupKuy.deleteActiveProduct(holder.getAdapterPosition());
                                                        }
                                                    })
                                                    .setNegativeButton("Batal", null)
                                                    .show();
                                        }
                                    }catch (ArrayIndexOutOfBoundsException e){
                                        Toasty.warning(activity,"Silahkan tunggu loading selesai").show();
                                    }
                                    break;
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });

            // Only the exact string "0" counts as out of stock: "0" tints the card with
            // price_4_bg, while "5" or "00" leaves it white. The else branch resets the color
            // because a recycled card may still carry the tint.
            if (DialogTopupKuy.getListData().get(position).getStok_barang().equals("0")){
                vh.cardview_list_produk_serpul.setCardBackgroundColor(activity.getResources().getColor(R.color.price_4_bg));
            }else {
                vh.cardview_list_produk_serpul.setCardBackgroundColor(Color.WHITE);
            }
        } else if (holder instanceof NodataViewHolder) {
            NodataViewHolder vh = (NodataViewHolder) holder;
            vh.nodata_gambar.setImageResource(R.drawable.api);
            vh.no_data_txt.setText("Belum ada produk aktif.\nTambahkan dibagian \"Daftar Produk\"");
        }
    }

    /**
     * Appends the null entry that getItemViewType turns into the loading row and notifies its
     * index; a list of 10 gets the placeholder at index 10.
     */
    public void addNullData() {
        DialogTopupKuy.getListData().add(null);
        notifyItemInserted(DialogTopupKuy.getListData().size() - 1);
    }

    /**
     * Assumes the last entry is the loading placeholder. After the removal the size equals the
     * removed index, so with 11 entries the placeholder at 10 is removed and position 10 is
     * notified. An empty list makes the removal throw.
     */
    public void removeNull() {
        DialogTopupKuy.getListData().remove(DialogTopupKuy.getListData().size() - 1);
        notifyItemRemoved(DialogTopupKuy.getListData().size());
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return DialogTopupKuy.getListData().size();
    }

    class NodataViewHolder extends ViewHolder {
        ImageView nodata_gambar;
        TextView no_data_txt;

        public NodataViewHolder(View v) {
            super(v);
            nodata_gambar = (ImageView) v.findViewById(R.id.nodata_gambar);
            no_data_txt = (TextView) v.findViewById(R.id.no_data_txt);
        }
    }

    class ProgressViewHolder extends ViewHolder {
        public ProgressViewHolder(View v) {
            super(v);
        }
    }

    private class DataViewHolder extends ViewHolder {
        TextView nama_produk_serpul, barang_harga_serpul, id_produk_serpul;
        ImageView gambar_produk_serpul;
        CardView cardview_list_produk_serpul;

        public DataViewHolder(View v) {
            super(v);
            cardview_list_produk_serpul = v.findViewById(R.id.cardview_list_produk_serpul);
            gambar_produk_serpul = v.findViewById(R.id.gambar_produk_serpul);
            nama_produk_serpul = v.findViewById(R.id.nama_produk_serpul);
            barang_harga_serpul = v.findViewById(R.id.barang_harga_serpul);
            id_produk_serpul = v.findViewById(R.id.id_produk_serpul);
        }
    }

    /**
     * Decides the row kind from the entry itself: null gives 2 (loading), and an entry whose id is
     * "no_data", as built by list_topupkuy's no-argument constructor, gives 1. Any other entry
     * gives 0. A non-null entry must have a non-null id, because equals is called on it.
     */
    @Override
    public int getItemViewType(int position) {
        if (DialogTopupKuy.getListData().get(position) != null) {
            if (DialogTopupKuy.getListData().get(position).getId_barang().equals("no_data")) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 2;
        }
    }
}
