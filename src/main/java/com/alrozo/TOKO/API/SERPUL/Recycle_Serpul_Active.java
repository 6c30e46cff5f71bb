/*
 * Binds the active-product list owned by a SerpulActiveProduk to RecyclerView rows, reading that
 * fragment's list on each call instead of keeping a copy. Each entry becomes one of three rows: a
 * product card, a "no_data" placeholder, or a null entry shown as a loading spinner. Tapping a
 * product card offers a delete action that, after confirmation, calls back into the fragment with
 * the row's current adapter position. addNullData and removeNull add and remove the trailing
 * loading entry and notify the view.
 */
package com.alrozo.TOKO.API.SERPUL;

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

public class Recycle_Serpul_Active extends RecyclerView.Adapter<Recycle_Serpul_Active.ViewHolder> {

    Activity activity;
    SerpulActiveProduk serpulActiveProduk;
    public Recycle_Serpul_Active(Activity activity, SerpulActiveProduk serpulActiveProduk) {
        this.activity = activity;
        this.serpulActiveProduk = serpulActiveProduk;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 or 1 gets the loading layout, which matches type 2 from
        // getItemViewType.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_active_serpul, parent, false);
            return new DataViewHolder(view);
        }else if(viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_nodata, parent, false);
            return new NodataViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        if (holder instanceof DataViewHolder) {
            final DataViewHolder dataViewHolder = (DataViewHolder) holder;
             dataViewHolder.nama_produk_serpul.setText(serpulActiveProduk.getListData().get(position).getJudul_produk());
             // The price goes through GueUtils.getAngkaHarga; stock and connection name are shown
             // as stored.
             dataViewHolder.barang_harga_serpul.setText("Harga : "+ GueUtils.getAngkaHarga(serpulActiveProduk.getListData().get(position).getHarga_produk())+"\nStok : "+serpulActiveProduk.getListData().get(position).getStok()+"\nKoneksi : "+serpulActiveProduk.getListData().get(position).getNama_produk_serpul());
             Picasso.with(activity).load(serpulActiveProduk.getListData().get(position).getUrl_gambar_barang())
                    .placeholder(R.drawable.progress_image)
                    .into(dataViewHolder.gambar_produk_serpul);
             dataViewHolder.id_produk_serpul.setText(serpulActiveProduk.getListData().get(position).getProduct_id());

             dataViewHolder.cardview_list_produk_serpul.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                     builder.setTitle("Pilih Aksi");
                     String[] actions = {"Hapus Produk"};
                     builder.setItems(actions, new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(final DialogInterface dialog, int which) {
                             // The action list has a single item, so index 0 is the only action
                             // handled.
                             if(which == 0){
                                 try{
                                     // a trailing null item means the list is still loading
                                     if(serpulActiveProduk.getListData().get(serpulActiveProduk.getListData().size() - 1) == null){
                                         Toasty.warning(activity,"Silahkan tunggu loading selesai").show();
                                     }else{
                                         // Reads holder.getAdapterPosition at click time rather
                                         // than the bound position, so the title and the deleted
                                         // index follow the row even if items have shifted since
                                         // binding.
                                         new AlertDialog.Builder(activity).setMessage("Apakah anda yakin ingin menghapus produk " + "\"" + serpulActiveProduk.getListData().get(holder.getAdapterPosition()).getJudul_produk() + "" + "\"" +" dari integrasi serpul?").setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                             @Override
                                             public void onClick(DialogInterface dialog, int which) {
                                                 // The fragment owns the list, so the removal is left
                                                 // to deleteActiveProduct and the list is not edited
                                                 // here.
                                                 serpulActiveProduk.deleteActiveProduct(holder.getAdapterPosition());
                                             }
                                         }).setNegativeButton("Batal",null).show();
                                     }

                                 }catch (ArrayIndexOutOfBoundsException ae){
                                     Toasty.warning(activity,"Silahkan tunggu loading selesai").show();
                                 }
                             }
                             // Closes the action menu whichever branch ran.
                             dialog.dismiss();
                         }
                     });
                     builder.show();
                 }
             });

            // Exact string match: only "0" gets the highlight, while "00" would stay white. Both
            // branches set a color because a recycled holder otherwise keeps the previous card's
            // background.
            if(serpulActiveProduk.getListData().get(position).getStok().equals("0")){
                dataViewHolder.cardview_list_produk_serpul.setCardBackgroundColor(activity.getResources().getColor(R.color.price_4_bg));
            }else{
                dataViewHolder.cardview_list_produk_serpul.setCardBackgroundColor(Color.WHITE);
            }

        } else if (holder instanceof NodataViewHolder) {
            NodataViewHolder nodataViewHolder = (NodataViewHolder) holder;
            nodataViewHolder.nodata_gambar.setImageResource(R.drawable.api);
            nodataViewHolder.no_data_txt.setText("Belum ada produk aktif.\nTambahkan dibagian \"Daftar Produk\"");
        }

    }

    /**
     * Appends null, which getItemViewType maps to type 2. With 4 products the null sits at index
     * 4, and that index is notified.
     */
    public void addNullData() {
        serpulActiveProduk.getListData().add(null);
        notifyItemInserted(serpulActiveProduk.getListData().size() - 1);
    }

    /**
     * Precondition: the last entry is the null added by addNullData. After removal the size equals
     * the removed index, so with 5 entries the null at index 4 is removed and notifyItemRemoved(4)
     * is sent.
     */
    public void removeNull() {
        serpulActiveProduk.getListData().remove(serpulActiveProduk.getListData().size() - 1);
        notifyItemRemoved(serpulActiveProduk.getListData().size());
    }

    // 0 = product, 1 = "no_data" placeholder, 2 = loading (null item)
    @Override
    public int getItemViewType(int position) {
        // Null is tested first so that getId_barang is never called on the loading entry.
        if(serpulActiveProduk.getListData().get(position) != null){
            if (serpulActiveProduk.getListData().get(position).getId_barang().equals("no_data")) {
                return 1;
            } else {
                return 0;
            }
        }else{
            return 2;
        }

    }

    @Override
    public int getItemCount() {
        // The count comes from the fragment's getCountData, not from the list size read here, so
        // the two must stay in step.
        return serpulActiveProduk.getCountData();
    }


    /**
     * Common base that lets one adapter type hold all three holder kinds; onBindViewHolder tells
     * them apart with instanceof.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    private class DataViewHolder extends ViewHolder{
        TextView barang_harga_serpul, nama_produk_serpul, id_produk_serpul;
        ImageView gambar_produk_serpul;
        CardView cardview_list_produk_serpul;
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
        public NodataViewHolder(View itemView) {
            super(itemView);

            nodata_gambar = itemView.findViewById(R.id.nodata_gambar);
            no_data_txt = itemView.findViewById(R.id.no_data_txt);
        }
    }

    /**
     * Holds no views, because the loading layout needs no binding.
     */
    class ProgressViewHolder extends ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);

        }
    }

}
