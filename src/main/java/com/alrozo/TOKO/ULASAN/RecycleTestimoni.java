/*
 * Adapter that shows a shop's testimonials in a RecyclerView, with a loading row at the bottom
 * while a further page is fetched. It works on the same list object the TestimoniToko fragment
 * holds, so the items it appends are the ones the fragment later reads by position.
 * getItemViewType reads each item's view type, and onCreateViewHolder turns that into a
 * TestimoniView card or an UlasanLoading spinner. onBindViewHolder fills the card and sends taps
 * back to TestimoniToko.showOption or to ImageViewerActivity. removeNull drops whatever item is
 * last, so it is meant to follow addNullData.
 */
package com.alrozo.TOKO.ULASAN;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.ImageViewerActivity;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RecycleTestimoni extends RecyclerView.Adapter<RecycleTestimoni.ViewHolder> {
    Activity activity;
    /**
     * This is the caller's own list, not a copy, so addData, addNullData and removeNull change the
     * caller's list as well.
     */
    ArrayList<ListTestimoni> listTestimoni;
    TestimoniToko testimoniToko;

    public RecycleTestimoni(Activity activity, ArrayList<ListTestimoni> listTestimoni, TestimoniToko testimoniToko) {
        this.activity = activity;
        this.listTestimoni = listTestimoni;
        this.testimoniToko = testimoniToko;
    }

    /**
     * Common base for both row holders, so the adapter can be typed on one class; it holds no
     * views of its own.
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
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_testimoni, parent, false);

            return new TestimoniView(view);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Holders are reused across rows, so each branch below sets both content and visibility
        // rather than relying on the layout's defaults.
        if (holder instanceof TestimoniView) {


            ((TestimoniView) holder).txt_nama_user.setText(listTestimoni.get(position).getNama_user());

            // An empty photo address, or the text "null", means the user has no photo. Any pending
            // Picasso load into this reused view is cancelled first, so an image fetched for an
            // earlier row cannot land here later. The image is then cleared and the first letter
            // of the name, upper-cased, is shown instead; for example "budi" gives "B".
            if (listTestimoni.get(position).getFoto_user().equals("") || listTestimoni.get(position).getFoto_user().equals("null")) {
                Picasso.with(activity).cancelRequest(((TestimoniView) holder).img_testimoni_user);
                ((TestimoniView) holder).img_testimoni_user.setImageResource(0);
                // With an empty name the initial's text is left as it was.
                if (listTestimoni.get(position).getNama_user().length()>0)((TestimoniView) holder).inisial.setText(String.valueOf(listTestimoni.get(position).getNama_user().charAt(0)).toUpperCase());
            } else {
                // The progress_image drawable shows until the photo arrives, and the initial is
                // blanked so no letter is left in this reused view.
                Picasso.with(activity).load(listTestimoni.get(position).getFoto_user()).placeholder(R.drawable.progress_image).into(((TestimoniView) holder).img_testimoni_user);
                ((TestimoniView) holder).inisial.setText("");
            }

            // The testimonial text uses the same empty-or-"null" test, and is hidden rather than
            // shown blank.
            if (listTestimoni.get(position).getIsi_testimoni().equals("") || listTestimoni.get(position).getIsi_testimoni().equals("null")) {
                ((TestimoniView) holder).txt_isi_testimoni.setVisibility(View.GONE);
            } else {
                ((TestimoniView) holder).txt_isi_testimoni.setText(listTestimoni.get(position).getIsi_testimoni());
                ((TestimoniView) holder).txt_isi_testimoni.setVisibility(View.VISIBLE);
            }

            ((TestimoniView) holder).txt_tanggal.setText(listTestimoni.get(position).getTanggal_testimoni());


            // The attached picture is hidden when absent. When present it is made visible before
            // loading, because a recycled holder may have hidden it for an earlier row.
            if (listTestimoni.get(position).getUrl_gambar_testimoni().equals("") || listTestimoni.get(position).getUrl_gambar_testimoni().equals("null")) {
                ((TestimoniView) holder).gambar_testimoni.setVisibility(View.GONE);
            } else {
                ((TestimoniView) holder).gambar_testimoni.setVisibility(View.VISIBLE);
                Picasso.with(activity).load(listTestimoni.get(position).getUrl_gambar_testimoni()).placeholder(R.drawable.progress_image).into(((TestimoniView) holder).gambar_testimoni);
            }

            ((TestimoniView) holder).card_testimoni.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured when this row was bound; the fragment looks it
                    // up in its own list.
                    testimoniToko.showOption(position);
                }
            });

            ((TestimoniView) holder).gambar_testimoni.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full-size viewer, passing the attached picture's address under the
                    // "url" extra.
                    Intent intent = new Intent(activity, ImageViewerActivity.class);
                    intent.putExtra("url", listTestimoni.get(position).getUrl_gambar_testimoni());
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

    private class TestimoniView extends ViewHolder {
        ImageView gambar_testimoni;
        TextView txt_nama_user;
        TextView txt_isi_testimoni;
        TextView txt_tanggal;
        CardView card_testimoni;
        CircleImageView img_testimoni_user;
        TextView inisial;

        public TestimoniView(View itemView) {
            super(itemView);
            gambar_testimoni = (ImageView) itemView.findViewById(R.id.gambar_testimoni);
            // The user's name is shown in the view with id informasi_catatan.
            txt_nama_user = (TextView) itemView.findViewById(R.id.informasi_catatan);
            txt_isi_testimoni = (TextView) itemView.findViewById(R.id.txt_isi_testimoni);
            txt_tanggal = (TextView) itemView.findViewById(R.id.txt_tanggal);
            card_testimoni = (CardView) itemView.findViewById(R.id.card_testimoni);
            img_testimoni_user = (CircleImageView) itemView.findViewById(R.id.img_testimoni_user);
            inisial = (TextView) itemView.findViewById(R.id.inisial);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Items built by the fragment carry 0 and the placeholder from addNullData carries 1;
        // onCreateViewHolder picks the holder from this value.
        return listTestimoni.get(position).getTipe_view();
    }

    @Override
    public int getItemCount() {
        return listTestimoni.size();
    }

    public void addNullData() {
        // Appends a type-1 placeholder so the loading row appears last, and reports the insert at
        // its index; for example, 10 items give index 10.
        listTestimoni.add(new ListTestimoni(1));
        notifyItemInserted(listTestimoni.size() - 1);
    }

    public void removeNull() {
        // Removes the last item, which is expected to be the placeholder. After removal the size
        // equals the old last index: with 11 items, index 10 is removed, the size becomes 10, and
        // 10 is the index reported.
        listTestimoni.remove(listTestimoni.size() - 1);
        notifyItemRemoved(listTestimoni.size());
    }

    public void addData(ArrayList<ListTestimoni> dataViewModels) {
        // Appends a whole page and redraws every row.
        listTestimoni.addAll(dataViewModels);
        notifyDataSetChanged();
    }
}
