/*
 * Adapter that shows each entry of navigasiBawah's item list as a card with an icon, title, target
 * text and action label. The list is read directly by getItemCount and each bind, so changes made
 * through navigasiBawah appear once the adapter is refreshed. Delete and edit clicks both act only
 * when GueUtils.checkIfPremium passes for the activity. Edits open a DialogAddNavBawah seeded with
 * the item and its index.
 */
package com.alrozo.TOKO.BRANDING.NavigasiBawah;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.GueUtils;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

public class RecyclerNavigasiBawah extends RecyclerView.Adapter<RecyclerNavigasiBawah.ViewHolder> {

    /**
     * Context for Picasso, the dialogs and the premium check.
     */
    Activity activity;
    /**
     * Owns the item list and supplies deleteItem, isVisible, getListOk and the color checkbox read
     * when editing.
     */
    NavigasiBawah navigasiBawah;

    public RecyclerNavigasiBawah(Activity activity, NavigasiBawah navigasiBawah) {
        this.activity = activity;
        this.navigasiBawah=navigasiBawah;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because RecyclerView attaches the card itself.
        View view=LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cardview_navigasibawah,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // A non-zero result is a bundled drawable id matching the stored icon value, so it is set
        // directly. Zero means there is no bundled match, and Picasso loads the value as an image
        // URL.
        if (GueUtils.checkIconDefault(navigasiBawah.getNavigasiClassArrayList().get(holder.getAdapterPosition()).getUrl_icon())!=0){
            holder.img_icon_navigasi.setImageResource(GueUtils.checkIconDefault(navigasiBawah.getNavigasiClassArrayList().get(holder.getAdapterPosition()).getUrl_icon()));
        } else {
            Picasso.with(activity).load(navigasiBawah.getNavigasiClassArrayList().get(holder.getAdapterPosition()).getUrl_icon()).into(holder.img_icon_navigasi);
        }

        holder.txt_judul_navigasi.setText(navigasiBawah.getNavigasiClassArrayList().get(holder.getAdapterPosition()).getJudul());
        holder.txt_tujuan_navigasi.setText(navigasiBawah.getNavigasiClassArrayList().get(holder.getAdapterPosition()).getTujuanText());

        // Listeners read holder.getAdapterPosition() at click time, not the bound position, so the
        // index follows later inserts or removals.
        holder.btn_delete_navigasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GueUtils.checkIfPremium(activity)){
                    new AlertDialog.Builder(activity)
                            .setTitle("Hapus Menu")
                            .setMessage("Apa anda yakin ingin menghapus menu ini?")
                            .setPositiveButton("Hapus Menu", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The delete is skipped if the screen is no longer visible
                                    // when the dialog is confirmed.
                                    if (navigasiBawah.isVisible()){
                                        navigasiBawah.deleteItem(holder.getAdapterPosition());
                                    }
                                }
                            })
                            .setNegativeButton("Batal",null)
                            .setIcon(R.drawable.ic_warning_48px)
                            .show();
                }
            }
        });

        holder.cardview_navigasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GueUtils.checkIfPremium(activity)){
                    // Passes the index and item so the dialog edits in place, plus the current
                    // state of the original-color checkbox.
                    new DialogAddNavBawah(activity, holder.getAdapterPosition(),
                            navigasiBawah.getNavigasiClassArrayList()
                                    .get(holder.getAdapterPosition()),navigasiBawah,navigasiBawah.getListOk(),
                            navigasiBawah.edit_nav_useoriginalcolor.isChecked()).showDialog();
                }

            }
        });

        // Both branches set the visibility because a recycled holder keeps the previous item's
        // state.
        if (navigasiBawah.getNavigasiClassArrayList().get(position).isAction()){
            holder.txt_isaction.setVisibility(View.VISIBLE);
        } else {
            holder.txt_isaction.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The size is read live from the shared list on each call.
        return navigasiBawah.getNavigasiClassArrayList()
                .size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CardView cardview_navigasi;
        ImageView img_icon_navigasi;
        ImageButton btn_delete_navigasi;
        TextView txt_judul_navigasi;
        TextView txt_tujuan_navigasi;
        TextView txt_isaction;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            cardview_navigasi=itemView.findViewById(R.id.cardview_navigasi);
            img_icon_navigasi=itemView.findViewById(R.id.img_icon_navigasi);
            btn_delete_navigasi=itemView.findViewById(R.id.btn_delete_navigasi);
            txt_judul_navigasi=itemView.findViewById(R.id.txt_judul_navigasi);
            txt_tujuan_navigasi=itemView.findViewById(R.id.txt_tujuan_navigasi);
            txt_isaction=itemView.findViewById(R.id.txt_isaction);
        }
    }
}
