/*
 * Feeds a RecyclerView of search results owned by a DataSearchAdvance, reading the list through
 * dataClass on every call instead of keeping its own. A null entry becomes a loading row; any
 * other entry becomes a card with image, name and, for product searches, price and stock. A tap
 * passes the chosen item to one of the owner's callbacks and then dismisses the owner. Count and
 * binding read that live list, so the owner must notify the adapter after changing it.
 */
package com.alrozo.SEARCH;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterSearchAdvance extends RecyclerView.Adapter<AdapterSearchAdvance.ViewHolder> {

    /**
     * Source of the list, the callbacks and the search field; never reassigned here.
     */
    DataSearchAdvance dataSearchAdvance;

    public AdapterSearchAdvance(DataSearchAdvance dataSearchAdvance) {
        this.dataSearchAdvance = dataSearchAdvance;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType 1 comes from getItemViewType for non-null entries; anything else inflates the
        // loading layout.
        if (viewType == 1){
            View list = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_search, parent, false);
            return new MainHolder(list);
        }else{
            View list = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingHolder(list);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Loading holders need no binding.
        if (holder instanceof MainHolder){
            MainHolder mHolder = (MainHolder) holder;

            // An https URL is loaded through Picasso with a placeholder; the literal text "null"
            // keeps an empty, visible image slot; a real null or any other string, plain http
            // included, hides the view.
            if (dataClass().get(mHolder.getBindingAdapterPosition()).getGambar_item() != null && URLUtil.isHttpsUrl(dataClass().get(mHolder.getBindingAdapterPosition()).getGambar_item())){
                mHolder.rec_gambar_cari_advance.setVisibility(View.VISIBLE);
                Picasso.with(dataSearchAdvance.getActivity()).load(dataClass().get(mHolder.getBindingAdapterPosition()).getGambar_item()).placeholder(R.drawable.progress_image).into(mHolder.rec_gambar_cari_advance);
            }else if(dataClass().get(mHolder.getBindingAdapterPosition()).getGambar_item() != null && dataClass().get(mHolder.getBindingAdapterPosition()).getGambar_item().equals("null")){
                // A recycled holder may still have a Picasso load pending from its previous item;
                // cancelling stops that image from arriving after the view is cleared.
                Picasso.with(dataSearchAdvance.getActivity()).cancelRequest(mHolder.rec_gambar_cari_advance);
                mHolder.rec_gambar_cari_advance.setImageDrawable(null);
                mHolder.rec_gambar_cari_advance.setVisibility(View.VISIBLE);
            }else {
                mHolder.rec_gambar_cari_advance.setVisibility(View.GONE);
            }

            mHolder.rec_judul_cari_advance.setText(dataClass().get(mHolder.getBindingAdapterPosition()).getNama_item());


            // Other search types hide both fields, so a recycled card does not keep them. The
            // stock text is the value plus " stok", e.g. 5 gives "5 stok".
            if (dataSearchAdvance.getSearchType() == SearchType.PRODUK){
                mHolder.rec_harga_cari_advance.setVisibility(View.VISIBLE);
                mHolder.rec_stok_cari_advance.setVisibility(View.VISIBLE);

                mHolder.rec_harga_cari_advance.setText(GueUtils.getAngkaHarga(dataClass().get(mHolder.getBindingAdapterPosition()).getHarga_barang()));
                mHolder.rec_stok_cari_advance.setText(dataClass().get(mHolder.getBindingAdapterPosition()).getStok_barang()+" stok");
            }else{
                mHolder.rec_harga_cari_advance.setVisibility(View.GONE);
                mHolder.rec_stok_cari_advance.setVisibility(View.GONE);
            }

            mHolder.cardview_cari_advance_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured at bind, because rows
                    // may shift after binding; NO_POSITION means the row is being removed or not
                    // yet laid out, so the tap is ignored.
                    int position = mHolder.getBindingAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    selectItemFinal(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataClass().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are the loading placeholders; the list itself must not be null, since size
        // and get are called on it.
        if (dataClass().get(position) != null){
            return 1;
        }
        return 0;
    }

    public ArrayList<SearchClassAdvance> dataClass(){
        return dataSearchAdvance.getSearchClassAdvanceArrayList();
    }

    private void selectItemFinal(int position){
        // Taps act only while the owner is visible, so a tap arriving after it closes is dropped.
        if (dataSearchAdvance != null && dataSearchAdvance.isVisible()) {
            // onRequestDetailSearch takes precedence and gets id, name, price, stock and image;
            // otherwise getOnDataSearchSet gets only id and name; with neither set nothing is
            // delivered.
            if (dataSearchAdvance.onRequestDetailSearch!= null) {
                dataSearchAdvance.onRequestDetailSearch.onDataSelected(dataClass().get(position).getId_item(), dataClass().get(position).getNama_item(), dataClass().get(position).getHarga_barang(), dataClass().get(position).getStok_barang(), dataClass().get(position).getGambar_item());
            }else{
                if (dataSearchAdvance.getOnDataSearchSet() != null){
                    dataSearchAdvance.getOnDataSearchSet().onDataSelected(dataClass().get(position).getId_item(), dataClass().get(position).getNama_item());
                }
            }


            // Runs whichever listener above was used, with the current text of the search field,
            // before the owner is dismissed.
            if (dataSearchAdvance.getiSelectedData() != null){
                dataSearchAdvance.getiSelectedData().onSelectedData(dataSearchAdvance.edit_cari_advance_judul.getText().toString());
            }

            dataSearchAdvance.dismiss();
        }
    }



    /**
     * Common base so onCreateViewHolder can return either the card or the loading holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class LoadingHolder extends ViewHolder{
        public LoadingHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class MainHolder extends ViewHolder{
        ImageView rec_gambar_cari_advance;
        TextView rec_judul_cari_advance, rec_harga_cari_advance, rec_stok_cari_advance;
        CardView cardview_cari_advance_item;
        /**
         * Looks up the card's views once per holder, so binding only sets values.
         */
        public MainHolder(@NonNull View itemView) {
            super(itemView);
            rec_gambar_cari_advance = (ImageView) itemView.findViewById(R.id.rec_gambar_cari_advance);
            rec_judul_cari_advance = (TextView) itemView.findViewById(R.id.rec_judul_cari_advance);
            rec_harga_cari_advance = (TextView) itemView.findViewById(R.id.rec_harga_cari_advance);
            rec_stok_cari_advance = (TextView) itemView.findViewById(R.id.rec_stok_cari_advance);
            cardview_cari_advance_item = (CardView) itemView.findViewById(R.id.cardview_cari_advance_item);
        }
    }
}
