/*
 * Lists provider products in a RecyclerView and lets the user copy a SKU code, mark a product for
 * removal, or set automatic price updates. The adapter holds no rows itself; every call reads
 * dialogDigiflazz.list_digi_utama, so it shows whatever list that field holds at the moment. Each
 * entry's StatusProdukDigi decides its layout: VISIBEL and ADD_PRODUK rows are full cards, while
 * other statuses get an empty layout. Marking a row DELETE and calling notifyDataSetChanged is how
 * a removed row disappears from view while it stays in the list.
 */
package com.alrozo.TOKO.API.WRAPPER;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class Recycle_Digi extends RecyclerView.Adapter<Recycle_Digi.ViewHolder> {

    Activity activity;
    DialogDigiflazz dialogDigiflazz;

    public Recycle_Digi(Activity activity,DialogDigiflazz DigiflazzDialog) {
        this.activity = activity;
        this.dialogDigiflazz = DigiflazzDialog;

    }

    /**
     * Looked up on every call instead of cached, so replacing the dialog's list field needs no
     * change here, only a notify call.
     */
    private ArrayList<list_digi> list_digi(){
        return dialogDigiflazz.list_digi_utama;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView;
        // viewType 0 covers DELETE and HIDE rows, which get the empty_linier layout instead of a
        // card but keep their index in the list.
        if (viewType == 1){
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_produk_digi,parent,false);
            return new ViewHolderVisible(mView);
        }else {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_linier,parent,false);
            return new ViewHolder_empty(mView);
        }
    }




    @Override
    public void onBindViewHolder( final ViewHolder holder, final int position) {
        if (holder instanceof ViewHolderVisible){
            ViewHolderVisible holder1 = (ViewHolderVisible)holder;

            // An empty image URL cancels any load still pending for this recycled ImageView and
            // clears it. Otherwise a late Picasso result or the previous row's picture could show
            // on this row.
            if (!list_digi().get(position).getGambar_barang().equals("")) {
                Picasso.with(activity).load(list_digi().get(position).getGambar_barang()).placeholder(R.drawable.progress_image).into(holder1.gambar_produk_digi);
            } else {
                Picasso.with(activity).cancelRequest(holder1.gambar_produk_digi);
                holder1.gambar_produk_digi.setImageDrawable(null);
            }
            // Names longer than 50 characters are cut to their first 49 plus "...". A 60-character
            // name shows as 49 characters and an ellipsis, while a 50-character name is shown
            // whole.
            if (list_digi().get(position).getNama_barang().length() > 50){
                holder1.nama_produk_digi.setText(list_digi().get(position).getNama_barang().substring(0,49) + "...");
            }else {
                holder1.nama_produk_digi.setText(list_digi().get(position).getNama_barang());
            }
            holder1.barang_harga.setText(GueUtils.getAngkaHarga(list_digi().get(position).getHarga_barang()));
            holder1.kode_produk_digi.setText("SKU Code : " + list_digi().get(position).getKode_produk());



            holder1.cardview_list_produk_digi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionDigi(position);

                }
            });
            // status_kode defaults to "none" in list_digi, so rows never given a code fall through
            // to "Belum Aktif". The "ok" and "stok" cases also show the provider's product_name.
            switch (list_digi().get(position).getStatus_kode()) {
                case "ok":
                    holder1.status_produk_digi.setBackgroundResource(R.drawable.diterima_text_background);
                    holder1.status_produk_digi.setText("Aktif. (" + list_digi().get(position).getProduct_name() + ")");
                    break;
                case "stok":
                    holder1.status_produk_digi.setBackgroundResource(R.drawable.pending_text_background);
                    holder1.status_produk_digi.setText("Stok Habis. (" + list_digi().get(position).getProduct_name() + ")");
                    break;
                default:
                    holder1.status_produk_digi.setBackgroundResource(R.drawable.return_text_background);
                    holder1.status_produk_digi.setText("Belum Aktif");
                    break;
            }
            // Runs after the switch, so for ADD_PRODUK rows its hint replaces the status text set
            // above. The checks go in order: a pascabayar row still being added is green with its
            // own hint, other pascabayar rows are blue, other added rows are green, and the rest
            // are white. The white case resets any colour a recycled card may carry.
            if (list_digi().get(position).getTipeProduk() == TipeProdukDigi.PASCABAYAR && list_digi().get(position).getStatusProdukDigi() == StatusProdukDigi.ADD_PRODUK){
                holder1.cardview_list_produk_digi.setCardBackgroundColor(Color.parseColor("#f1fde3"));
                holder1.status_produk_digi.setText("Klik tombol simpan untuk menjadikan pascabayar");
            }else if (list_digi().get(position).getTipeProduk()==TipeProdukDigi.PASCABAYAR){
                holder1.cardview_list_produk_digi.setCardBackgroundColor(Color.parseColor("#E3F2FD"));
            }else if (list_digi().get(position).getStatusProdukDigi() == StatusProdukDigi.ADD_PRODUK){
                holder1.cardview_list_produk_digi.setCardBackgroundColor(Color.parseColor("#f1fde3"));
                holder1.status_produk_digi.setText("Simpan list untuk dapatkan kode");

            }else {
                holder1.cardview_list_produk_digi.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            holder1.cardview_list_produk_digi.setVisibility(View.VISIBLE);

        }
    }



    @Override
    public int getItemCount() {
        return list_digi().size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ViewHolderVisible extends ViewHolder {
        CardView cardview_list_produk_digi;
        ImageView gambar_produk_digi;
        TextView nama_produk_digi,barang_harga,status_produk_digi,kode_produk_digi;


        public ViewHolderVisible(View item) {
            super(item);
            cardview_list_produk_digi = item.findViewById(R.id.cardview_list_produk_digi);
            gambar_produk_digi = item.findViewById(R.id.gambar_produk_digi);
            nama_produk_digi = item.findViewById(R.id.nama_produk_digi);
            barang_harga = item.findViewById(R.id.barang_harga);
            status_produk_digi = item.findViewById(R.id.status_produk_digi);
            kode_produk_digi = item.findViewById(R.id.kode_produk_digi);


        }
    }

    public class ViewHolder_empty extends ViewHolder {

        public ViewHolder_empty(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // ADD_PRODUK rows are shown as cards alongside VISIBEL ones. DELETE, HIDE and a null
        // status all map to 0.
        if (list_digi().get(position).getStatusProdukDigi() == StatusProdukDigi.VISIBEL || list_digi().get(position).getStatusProdukDigi() == StatusProdukDigi.ADD_PRODUK){
            return 1;
        }else {
            return 0;
        }
    }


    /**
     * The menu entries are fixed, so which is 0 for copy, 1 for delete and 2 for auto update.
     */
    public void showOptionDigi(final int posisi) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Set the dialog title
        builder.setTitle("Pilih Aksi");

        // Action list for the selected product
        String[] aksi = {"Copy SKU code","Hapus Produk","Set Auto update"};
        builder.setItems(aksi, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    new AlertDialog.Builder(activity)
                            .setMessage("Apakah anda yakin ingin menghapus produk "+list_digi().get(posisi).getNama_barang()+" dari daftar produk?")
                            .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Marking happens only while the dialog is visible and the
                                    // dialog's checkSizeData for DELETE returns less than 21.
                                    // Otherwise a toast asks the user to save the list first.
                                    if (dialogDigiflazz.isVisible() && dialogDigiflazz.checkSizeData(StatusProdukDigi.DELETE) < 21) {
                                        // The entry stays in the list and only its status changes.
                                        // The full refresh makes getItemViewType switch that row
                                        // to the empty layout.
                                        list_digi().get(posisi).setStatusProdukDigi(StatusProdukDigi.DELETE);
                                        notifyDataSetChanged();
                                    } else {
                                        Toasty.info(activity, "Maksimal hapus 20 produk, simpan list terlebih dahulu.", Toast.LENGTH_LONG, true).show();
                                    }
                                }})
                            .setNegativeButton("Batal", null).show();
                } else if (which == 0) {
                    ClipboardManager clipboard = (ClipboardManager)
                            activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The SKU code goes to the clipboard as plain text labelled "buyer_sku".
                    ClipData clip = ClipData.newPlainText("buyer_sku", list_digi().get(posisi).getKode_produk());
                    clipboard.setPrimaryClip(clip);
                    Toasty.success(activity,"SKU code telah dicopy : " + list_digi().get(posisi).getKode_produk(),Toast.LENGTH_LONG,true).show();
                }else if (which == 2) {
                    // The auto-update setting takes a list of product ids, which here holds only
                    // this row's id_barang.
                    ArrayList<String> produk = new ArrayList<>();
                    produk.add(list_digi().get(posisi).getId_barang());
                    DialogSetNilaiAutoUpdate dialogSetNilaiAutoUpdate = new DialogSetNilaiAutoUpdate(activity);
                    // The setting is built with the fixed provider name "digiflazz" and the
                    // product's name and price string. getDataProvider and the listener are set up
                    // before show is called.
                    dialogSetNilaiAutoUpdate.initView(new ClassSettingAutoUpdate("digiflazz",list_digi().get(posisi).getNama_barang(),list_digi().get(posisi).getHarga_barang(),produk));
                    dialogSetNilaiAutoUpdate.getDataProvider();
                    dialogSetNilaiAutoUpdate.setOnSettingUpdated(new OnSettingUpdated() {
                        @Override
                        public void settingNew(ClassSettingAutoUpdate classSettingAutoUpdate) {
                            // Only a toast is shown; this row's data and the list are left
                            // unchanged.
                            Toasty.success(activity, "Auto update berhasil di set ke produk ini", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialogSetNilaiAutoUpdate.show();
                }
                // The 'which' argument contains the index position
                // of the selected item
                dialog.dismiss();
            }
        });
        builder.show();

    }

}
