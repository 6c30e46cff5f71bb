/*
 * Binds the active-product list owned by okeconnectActiveProduk to a RecyclerView. getItemViewType
 * picks a row kind for each entry, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills product cards and the empty-state row; the loading row needs no binding.
 * Inside this adapter the shared list is changed only by addNullData and removeNull, which append
 * and drop a trailing null that stands for the loading row. Tapping a card opens an action menu
 * that either asks okeconnectActiveProduk to delete the product or opens the auto-update dialog
 * for it.
 */
package com.alrozo.TOKO.API.OKECONNECT;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.R;
import com.alrozo.TOKO.API.AUTOUPDATE.ClassSettingAutoUpdate;
import com.alrozo.TOKO.API.AUTOUPDATE.DialogSetNilaiAutoUpdate;
import com.alrozo.TOKO.API.AUTOUPDATE.OnSettingUpdated;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

/**
 * Adapter for the active product list held by okeconnectActiveProduk. A null entry is drawn as a
 * loading row, and an entry whose id_barang is "no_data" as the empty-state row. Any other entry
 * is drawn as a product card.
 */
public class Recycle_OkeConnect_Active extends RecyclerView.Adapter<Recycle_OkeConnect_Active.ViewHolder> {

    Activity activity;
    OkeConnectActiveProduk okeconnectActiveProduk;
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; any code
     * other than TYPE_DATA or TYPE_NODATA gets the loading layout.
     */
    private static final int TYPE_DATA = 0;
    private static final int TYPE_NODATA = 1;
    private static final int TYPE_LOAD = 2;

    public Recycle_OkeConnect_Active(Activity activity, OkeConnectActiveProduk okeconnectActiveProduk) {
        this.activity = activity;
        this.okeconnectActiveProduk = okeconnectActiveProduk;
    }

    /**
     * Views of one product card, looked up once per holder so that rebinding a recycled card does
     * not repeat findViewById.
     */
    private class DataViewHolder extends ViewHolder {
        CardView cardview_list_produk_serpul;
        ImageView gambar_produk_serpul;
        TextView id_produk_serpul, nama_produk_serpul, barang_harga_serpul;

        public DataViewHolder(View itemView) {
            super(itemView);
            cardview_list_produk_serpul = itemView.findViewById(R.id.cardview_list_produk_serpul);
            gambar_produk_serpul = itemView.findViewById(R.id.gambar_produk_serpul);
            nama_produk_serpul = itemView.findViewById(R.id.nama_produk_serpul);
            barang_harga_serpul = itemView.findViewById(R.id.barang_harga_serpul);
            id_produk_serpul = itemView.findViewById(R.id.id_produk_serpul);
        }
    }

    class NodataViewHolder extends ViewHolder {
        TextView no_data_txt;
        ImageView nodata_gambar;

        public NodataViewHolder(View view) {
            super(view);
            nodata_gambar = view.findViewById(R.id.nodata_gambar);
            no_data_txt = view.findViewById(R.id.no_data_txt);
        }
    }

    /**
     * The loading row has no views to fill, so this holder only wraps the inflated layout.
     */
    class ProgressViewHolder extends ViewHolder {

        public ProgressViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view-type code comes from getItemViewType for the same position, so the layout
        // chosen here always matches the entry that will be bound.
        if (i == TYPE_DATA) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.cardview_active_serpul, viewGroup, false);
            return new DataViewHolder(v);
        } else if (i == TYPE_NODATA) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.cardview_nodata, viewGroup, false);
            return new NodataViewHolder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_loading, viewGroup, false);
            return new ProgressViewHolder(v);
        }
    }

    /**
     * Common base type so that onCreateViewHolder can return any of the three holder kinds through
     * the adapter's single generic type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        if (holder instanceof DataViewHolder) {
            DataViewHolder dataholder = (DataViewHolder) holder;

            dataholder.nama_produk_serpul.setText(okeconnectActiveProduk.getListData().get(position).getJudul_produk());

            // Builds a three-line block: the price formatted by GueUtils.getAngkaHarga, the raw
            // stock text, and the connection name, which is empty when it was stored as the text
            // "null".
            dataholder.barang_harga_serpul.setText("Harga : " + GueUtils.getAngkaHarga(okeconnectActiveProduk.getListData().get(position).getHarga_produk()) + "\n" +
                    "Stok : " + okeconnectActiveProduk.getListData().get(position).getStok() + "\n" +
                    "Koneksi : " + okeconnectActiveProduk.getListData().get(position).getNama_produk_okeconnect());
            // The placeholder drawable stays in the ImageView until Picasso finishes loading the
            // image from the entry's URL.
            Picasso.with(activity).load(okeconnectActiveProduk.getListData().get(position).getUrl_gambar_barang())
                    .placeholder(R.drawable.progress_image).into(dataholder.gambar_produk_serpul);
            dataholder.id_produk_serpul.setText(okeconnectActiveProduk.getListData().get(position).getProduct_id());

            // A new listener is attached on every bind, replacing the one a recycled card carried
            // for its previous entry.
            dataholder.cardview_list_produk_serpul.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Pilih Aksi");
                    builder.setItems(new String[]{"Hapus Produk", "Set Auto update"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            // which is the index of the tapped menu item: 0 is "Hapus Produk" and
                            // 1 is "Set Auto update".
                            if (which == 0) {
                                try {
                                    // While the last entry is null, the loading row added by
                                    // addNullData is still present, so deletion is refused with a
                                    // warning until loading ends.
                                    if (okeconnectActiveProduk.getListData().get(okeconnectActiveProduk.getListData().size() - 1) == null) {
                                        Toasty.warning(activity, "Silahkan tunggu loading selesai").show();
                                    } else {
                                        new AlertDialog.Builder(activity).setMessage("Apakah anda yakin ingin menghapus produk \"" + okeconnectActiveProduk.getListData().get(holder.getAdapterPosition()).getJudul_produk() + "\" dari integrasi serpul?")
                                                .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        // The position is read again when "Hapus" is tapped,
                                                        // so it matches the card's place in the list at that
                                                        // moment rather than the position captured at bind
                                                        // time.
                                                        okeconnectActiveProduk.deleteActiveProduct(holder.getAdapterPosition());
                                                    }
                                                }).setNegativeButton("Batal", null).show();
                                    }
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    // The same warning is shown if the last-entry lookup throws
                                    // ArrayIndexOutOfBoundsException.
                                    Toasty.warning(activity, "Silahkan tunggu loading selesai").show();
                                }
                            } else if (which == 1) {
                                // The auto-update setting takes a list of ids; here it holds just
                                // this product's id_barang.
                                ArrayList<String> daftar_id = new ArrayList<>();
                                daftar_id.add(okeconnectActiveProduk.getListData().get(position).getId_barang());

                                DialogSetNilaiAutoUpdate dialogSetNilaiAutoUpdate = new DialogSetNilaiAutoUpdate(activity);
                                // The setting is tagged "okeconnect" and carries this product's
                                // title and price along with the one-element id list.
                                dialogSetNilaiAutoUpdate.initView(new ClassSettingAutoUpdate("okeconnect", okeconnectActiveProduk.getListData().get(position).getJudul_produk(), okeconnectActiveProduk.getListData().get(position).getHarga_produk(), daftar_id));
                                dialogSetNilaiAutoUpdate.getDataProvider();

                                // On success only a toast is shown; cancelling the dialog does
                                // nothing.
                                dialogSetNilaiAutoUpdate.setOnSettingUpdated(new OnSettingUpdated() {
                                    @Override
                                    public void settingNew(ClassSettingAutoUpdate Ex) {
                                        Toasty.success(activity, "Auto update berhasil di set ke produk ini", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                dialogSetNilaiAutoUpdate.show();
                            }

                            // The menu is dismissed after either choice.
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });

            // Exact text match: a stock of "0" gets the highlight colour, while "5" or "00" gets
            // white.
            if (okeconnectActiveProduk.getListData().get(position).getStok().equals("0")) {
                dataholder.cardview_list_produk_serpul.setCardBackgroundColor(activity.getResources().getColor(R.color.price_4_bg));
            } else {
                // White has to be set explicitly because a recycled card may still carry the
                // highlight colour from an out-of-stock entry.
                dataholder.cardview_list_produk_serpul.setCardBackgroundColor(0xFFFFFFFF);
            }

        } else if (holder instanceof NodataViewHolder) {
            NodataViewHolder nodataholder = (NodataViewHolder) holder;
            nodataholder.nodata_gambar.setImageResource(R.drawable.api);
            nodataholder.no_data_txt.setText("Belum ada produk aktif.\nTambahkan dibagian \"Daftar Produk\"");
        }
    }

    /**
     * Appends the loading placeholder and reports its index, e.g. a list of 10 becomes 11 with
     * position 10 inserted.
     */
    public void addNullData() {
        okeconnectActiveProduk.getListData().add(null);
        notifyItemInserted(okeconnectActiveProduk.getListData().size() - 1);
    }

    /**
     * Removes whatever entry is last, so it must follow addNullData; e.g. size 11 drops index 10,
     * and the new size, 10, is the removed position.
     */
    public void removeNull() {
        okeconnectActiveProduk.getListData().remove((okeconnectActiveProduk.getListData().size() - 1));
        notifyItemRemoved(okeconnectActiveProduk.getListData().size());
    }


    @Override
    public int getItemCount() {
        // The row count comes from okeconnectActiveProduk.getCountData(), not from the list size.
        return okeconnectActiveProduk.getCountData();
    }

    @Override
    public int getItemViewType(int position) {
        // Null is tested first because calling getId_barang on the loading placeholder would
        // throw.
        if (okeconnectActiveProduk.getListData().get(position) == null) {
            return TYPE_LOAD;
        } else {
            if (okeconnectActiveProduk.getListData().get(position).getId_barang().equals("no_data")) {
                return TYPE_NODATA;
            } else {
                return TYPE_DATA;
            }

        }
    }
}
