/*
 * Adapter that lists product reviews in a RecyclerView, plus a loading row while another page is
 * fetched. Each review card shows the product picture and name, reviewer, date, star rating,
 * optional text and picture, and an optional admin reply. Each List_SemuaUlasan item carries a
 * view type and, for review rows, a nested review read through getUlasan. getItemViewType picks
 * the holder and onBindViewHolder fills it. Taps go back to the UlasanProduk given in the
 * constructor: the reply button to showBalasan, the card to showOption, while the review picture
 * opens ImageViewerActivity.
 */
package com.alrozo.TOKO.ULASAN;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.ImageViewerActivity;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecycleUlasan extends RecyclerView.Adapter<RecycleUlasan.ViewHolder> {
    Activity activity;
    /**
     * This is the caller's own list. Every change made here is seen by the caller, which reads it
     * at the positions passed to showBalasan and showOption.
     */
    ArrayList<List_SemuaUlasan> list_semuaUlasan;
    UlasanProduk ulasanProduk;

    public RecycleUlasan(Activity activity, ArrayList<List_SemuaUlasan> list_semuaUlasan, UlasanProduk ulasanProduk) {
        this.activity = activity;
        this.list_semuaUlasan = list_semuaUlasan;
        this.ulasanProduk = ulasanProduk;
    }

    /**
     * Common base for the two row holders so the adapter can be typed on one class; it holds no
     * views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        // view type 1 is the loading row shown while more items are fetched
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new UlasanLoading(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_ulasan, parent, false);

            return new UlasanView(view);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Holders are recycled, so each optional view below is set in both branches.
        if (holder instanceof UlasanView) {

            // An empty or "null" product picture cancels any pending Picasso load into this reused
            // view and clears it, so no earlier row's picture remains. This view stays visible,
            // unlike the review picture further down.
            if (list_semuaUlasan.get(position).getUlasan().getUrl_gambar_barang().equals("") || list_semuaUlasan.get(position).getUlasan().getUrl_gambar_barang().equals("null")) {
                Picasso.with(activity).cancelRequest(((UlasanView) holder).img_ulasan_produk);
                ((UlasanView) holder).img_ulasan_produk.setImageResource(0);
            } else {
                // The progress_image drawable shows until the product picture has loaded.
                Picasso.with(activity).load(list_semuaUlasan.get(position).getUlasan().getUrl_gambar_barang()).placeholder(R.drawable.progress_image).into(((UlasanView) holder).img_ulasan_produk);
            }

            // Review text is hidden when empty or "null", and otherwise set and made visible
            // again.
            if (list_semuaUlasan.get(position).getUlasan().getIsi_ulasan().equals("") || list_semuaUlasan.get(position).getUlasan().getIsi_ulasan().equals("null")) {
                ((UlasanView) holder).txt_isi_ulasan.setVisibility(View.GONE);
            } else {
                ((UlasanView) holder).txt_isi_ulasan.setText(list_semuaUlasan.get(position).getUlasan().getIsi_ulasan());
                ((UlasanView) holder).txt_isi_ulasan.setVisibility(View.VISIBLE);
            }

            // Product names longer than 25 characters are cut to their first 24 and followed by
            // "...". For example, a 30-character name shows as 24 characters plus the dots, 27 in
            // all. Names of 25 characters or fewer appear whole.
            if (list_semuaUlasan.get(position).getUlasan().getNama_barang().length() > 25) {
                ((UlasanView) holder).txt_nama_barang.setText(list_semuaUlasan.get(position).getUlasan().getNama_barang().substring(0, 24) + "...");
            } else {
                ((UlasanView) holder).txt_nama_barang.setText(list_semuaUlasan.get(position).getUlasan().getNama_barang());
            }

            ((UlasanView) holder).txt_nama_user.setText(list_semuaUlasan.get(position).getUlasan().getNama_user());

            ((UlasanView) holder).txt_tanggal.setText(list_semuaUlasan.get(position).getUlasan().getTanggal_ulasan());


            // The review picture is hidden when absent. Otherwise it is made visible before
            // loading, since a recycled holder may have hidden it.
            if (list_semuaUlasan.get(position).getUlasan().getUrl_gambar_ulasan().equals("") || list_semuaUlasan.get(position).getUlasan().getUrl_gambar_ulasan().equals("null")) {
                ((UlasanView) holder).gambar_ulasan.setVisibility(View.GONE);
            } else {
                ((UlasanView) holder).gambar_ulasan.setVisibility(View.VISIBLE);
                Picasso.with(activity).load(list_semuaUlasan.get(position).getUlasan().getUrl_gambar_ulasan()).placeholder(R.drawable.progress_image).into(((UlasanView) holder).gambar_ulasan);
            }

            ((UlasanView) holder).ratingBar_ulasan.setRating(list_semuaUlasan.get(position).getUlasan().getRating());

            // The admin reply card shows only when the reply is neither empty nor "null". Its text
            // is set only in that case, so a hidden card can still hold an earlier row's text.
            if (list_semuaUlasan.get(position).getUlasan().getBalasan_admin().equals("") || list_semuaUlasan.get(position).getUlasan().getBalasan_admin().equals("null")) {
                ((UlasanView) holder).card_balasan_admin.setVisibility(View.GONE);
            } else {
                ((UlasanView) holder).card_balasan_admin.setVisibility(View.VISIBLE);
                ((UlasanView) holder).txt_balasan_admin.setText(list_semuaUlasan.get(position).getUlasan().getBalasan_admin());
            }

            ((UlasanView) holder).btn_balasulasan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the position captured at bind time to the UlasanProduk screen's reply
                    // handler.
                    ulasanProduk.showBalasan(position);
                }
            });

            ((UlasanView) holder).card_ulasan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the card hands the bind-time position to showOption on
                    // the same screen.
                    ulasanProduk.showOption(position);
                }
            });

            ((UlasanView) holder).gambar_ulasan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full-size viewer with the review picture's address under the "url"
                    // extra.
                    Intent intent = new Intent(activity, ImageViewerActivity.class);
                    intent.putExtra("url", list_semuaUlasan.get(position).getUlasan().getUrl_gambar_ulasan());
                    activity.startActivity(intent);
                }
            });

        } else if (holder instanceof UlasanLoading) {
            ((UlasanLoading) holder).progress_ulasan.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holder for the loading row; it only looks up the progress bar in item_loading.
     */
    private class UlasanLoading extends ViewHolder {

        ProgressBar progress_ulasan;

        public UlasanLoading(View itemView) {
            super(itemView);
            progress_ulasan = (ProgressBar) itemView.findViewById(R.id.load_more);
        }
    }

    /**
     * Holder for one review card; views are looked up once here and reused on every bind.
     */
    private class UlasanView extends ViewHolder {
        CardView card_ulasan, card_balasan_admin;
        ImageView img_ulasan_produk, gambar_ulasan;
        TextView txt_nama_barang;
        TextView txt_nama_user;
        TextView txt_isi_ulasan;
        TextView txt_tanggal;
        TextView txt_balasan_admin;
        RatingBar ratingBar_ulasan;
        Button btn_balasulasan;

        public UlasanView(View itemView) {
            super(itemView);
            card_ulasan = (CardView) itemView.findViewById(R.id.card_ulasan);
            card_balasan_admin = (CardView) itemView.findViewById(R.id.card_balasan_admin);
            // The reviewer's name is shown in the view with id informasi_catatan.
            txt_nama_user = (TextView) itemView.findViewById(R.id.informasi_catatan);
            txt_isi_ulasan = (TextView) itemView.findViewById(R.id.txt_isi_ulasan);
            txt_tanggal = (TextView) itemView.findViewById(R.id.txt_tanggal);
            img_ulasan_produk = (ImageView) itemView.findViewById(R.id.img_ulasan_produk);
            txt_nama_barang = (TextView) itemView.findViewById(R.id.txt_nama_barang);
            txt_balasan_admin = (TextView) itemView.findViewById(R.id.txt_balasan_admin);
            gambar_ulasan = (ImageView) itemView.findViewById(R.id.gambar_ulasan);
            ratingBar_ulasan = (RatingBar) itemView.findViewById(R.id.ratingBar_ulasan);
            btn_balasulasan = (Button) itemView.findViewById(R.id.btn_balasulasan);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the item's view type; 1, as given by addNullData, selects the loading row in
        // onCreateViewHolder.
        return list_semuaUlasan.get(position).getTipe_view_ulasan();
    }

    @Override
    public int getItemCount() {
        return list_semuaUlasan.size();
    }

    public void addNullData() {
        // Appends a placeholder of type 1 with an empty second argument, reported at its index;
        // for example, index 10 when there are 10 reviews.
        list_semuaUlasan.add(new List_SemuaUlasan(1, ""));
        notifyItemInserted(list_semuaUlasan.size() - 1);
    }

    public void removeNull() {
        // Removes whatever item is last; once it is gone, the size equals that item's old index.
        // For example, with 11 items, index 10 is removed and 10 is reported.
        list_semuaUlasan.remove(list_semuaUlasan.size() - 1);
        notifyItemRemoved(list_semuaUlasan.size());
    }

    public void addData(ArrayList<List_SemuaUlasan> dataViewModels) {
        // Appends the page and redraws every row.
        list_semuaUlasan.addAll(dataViewModels);
        notifyDataSetChanged();
    }
}
