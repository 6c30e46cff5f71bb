/*
 * Adapter that lists the active products held in DialogApiGames.getListData(). It reads that
 * shared list directly for the item count, the view type and each bind, and keeps no copy of its
 * own. Each entry becomes one of three rows: a product card, an empty-state card for the
 * placeholder whose id is "no_data", or a loading row for a null entry. addNullData and removeNull
 * add and remove that trailing null while more data loads. Tapping a product card offers a
 * confirmed delete, which is handed back to DialogApiGames.deleteActiveProduct.
 */
package com.alrozo.TOKO.API.APIGAMES;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

public class RecycleApigames extends RecyclerView.Adapter<RecycleApigames.ViewHolder> {
    Activity activity;
    /**
     * Owns the backing list and the delete action; because the adapter holds no copy, any change
     * made to that list must be followed by a matching notify call.
     */
    DialogApiGames dialogApiGames;

    public RecycleApigames(Activity activity, DialogApiGames dialogApiGames) {
        this.activity = activity;
        this.dialogApiGames = dialogApiGames;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types come from getItemViewType: 0 is the product card, 1 the empty-state card, and
        // anything else (2, for a null entry) the loading row.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_active_serpul, parent, false);
            return new DataViewHolder(v);
        } else if (viewType == 1) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_nodata, parent, false);
            return new NodataViewHolder(v1);
        } else {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ProgressViewHolder(v1);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (holder instanceof DataViewHolder) {
            DataViewHolder holder1 = (DataViewHolder) holder;
            // Every field is fetched again from the shared list at this position; the entry is
            // never null here, because null entries get type 2 and a ProgressViewHolder.
            holder1.nama_produk_serpul.setText(dialogApiGames.getListData().get(position).getNama_barang());
            holder1.barang_harga_serpul.setText("Harga : " + GueUtils.getAngkaHarga(dialogApiGames.getListData().get(position).getHarga_barang()) +
                    "\nStok : " + dialogApiGames.getListData().get(position).getStok_barang());
            Picasso.with(activity).load(dialogApiGames.getListData().get(position).getUrl_gambar_barang())
                    .placeholder(R.drawable.progress_image).into(holder1.gambar_produk_serpul);
            holder1.id_produk_serpul.setText(dialogApiGames.getListData().get(position).getKode_produk());

            // A new listener is set on every bind and replaces the one from the row's previous
            // item, so a recycled card never acts on the old data.
            holder1.cardview_list_produk_serpul.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Pilih Aksi");
                    String[] daftar_opsi;
                    daftar_opsi = new String[]{"Hapus Produk"};

                    builder.setItems(daftar_opsi, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                try {
                                    // a null last item means the loading row is still shown
                                    if (dialogApiGames.getListData().get(dialogApiGames.getListData().size() - 1) != null) {
                                        // The name shown and the index later deleted come from
                                        // holder.getAdapterPosition() at click time, not from the
                                        // bound position, so the action targets where the row sits
                                        // now even if rows shifted after binding.
                                        new AlertDialog.Builder(activity)
                                                .setMessage("Apakah anda yakin ingin menghapus produk \"" + dialogApiGames.getListData().get(holder.getAdapterPosition()).getNama_barang() + "\" dari integrasi serpul?")
                                                .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialogApiGames.deleteActiveProduct(holder.getAdapterPosition());
                                                    }
                                                })
                                                .setNegativeButton("Batal", null).show();
                                    } else {
                                        Toasty.warning(activity, "Silahkan tunggu loading selesai").show();
                                    }
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    // A lookup that fails with ArrayIndexOutOfBoundsException is
                                    // treated like the loading row and only shows the warning.
                                    Toasty.warning(activity, "Silahkan tunggu loading selesai").show();
                                }
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                }
            });
            // Out of stock means the exact string "0"; the else branch must reset a recycled card
            // to white, or the card would keep its previous item's out-of-stock color.
            if (dialogApiGames.getListData().get(position).getStok_barang().equals("0")) {
                holder1.cardview_list_produk_serpul.setCardBackgroundColor(activity.getResources().getColor(R.color.price_4_bg));
            } else {
                holder1.cardview_list_produk_serpul.setCardBackgroundColor(Color.WHITE);
            }

        } else if (holder instanceof NodataViewHolder) {
            NodataViewHolder holder1 = (NodataViewHolder) holder;
            holder1.nodata_gambar.setImageResource(R.drawable.api);
            holder1.no_data_txt.setText("Belum ada produk aktif.\nTambahkan dibagian \"Daftar Produk\"");
        }
    }

    /**
     * Appends a null sentinel so the last row renders as the loading item; pair each call with
     * removeNull before real items are appended.
     */
    public void addNullData() {
        dialogApiGames.getListData().add(null);
        notifyItemInserted(dialogApiGames.getListData().size() - 1);
    }

    /**
     * Removes the last entry, which is assumed to be the sentinel from addNullData. After removal
     * the old last index equals the new size: 5 items with null at index 4 leave 4 items and
     * notify index 4.
     */
    public void removeNull() {
        dialogApiGames.getListData().remove(dialogApiGames.getListData().size() - 1);
        notifyItemRemoved(dialogApiGames.getListData().size());
    }

    @Override
    public int getItemCount() {
        return dialogApiGames.getListData().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null is the loading sentinel (2), the placeholder built by list_apigames() has id
        // "no_data" (1), and any other entry is a product (0).
        if (dialogApiGames.getListData().get(position) != null) {

            if (dialogApiGames.getListData().get(position).getId_barang().equals("no_data")) {
                return 1;
            }
            return 0;
        }
        return 2;
    }

    /**
     * Holds the product card's views, which are looked up once per inflated row.
     */
    private class DataViewHolder extends RecycleApigames.ViewHolder {
        CardView cardview_list_produk_serpul;
        ImageView gambar_produk_serpul;
        TextView nama_produk_serpul, barang_harga_serpul, id_produk_serpul;

        public DataViewHolder(View itemView) {
            super(itemView);
            cardview_list_produk_serpul = itemView.findViewById(R.id.cardview_list_produk_serpul);
            gambar_produk_serpul = itemView.findViewById(R.id.gambar_produk_serpul);
            nama_produk_serpul = itemView.findViewById(R.id.nama_produk_serpul);
            barang_harga_serpul = itemView.findViewById(R.id.barang_harga_serpul);
            id_produk_serpul = itemView.findViewById(R.id.id_produk_serpul);
        }
    }

    /**
     * Empty-state row; onBindViewHolder sets its image and text.
     */
    class NodataViewHolder extends RecycleApigames.ViewHolder {
        ImageView nodata_gambar;
        TextView no_data_txt;

        public NodataViewHolder(View itemView) {
            super(itemView);
            nodata_gambar = itemView.findViewById(R.id.nodata_gambar);
            no_data_txt = itemView.findViewById(R.id.no_data_txt);
        }
    }


    /**
     * Loading row with nothing to bind.
     */
    class ProgressViewHolder extends RecycleApigames.ViewHolder {
        public ProgressViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Common base so one adapter type can hold all three row kinds; onBindViewHolder tells them
     * apart with instanceof.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
