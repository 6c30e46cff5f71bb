/*
 * Shows the fragment's shared menu list in a RecyclerView, reading it through the getter each time
 * so the adapter keeps no copy. Tapping a row opens options to delete the entry (after
 * confirming), move it up or move it down. Each option changes the shared list in place and then
 * refreshes everything with notifyDataSetChanged, so the order shown is the order that gets saved.
 */
package com.alrozo.TOKO.BRANDING.KostumDetailProduk;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;
import com.squareup.picasso.Picasso;

import java.util.Collections;

public class Recycle_ListMenuKostum extends RecyclerView.Adapter<Recycle_ListMenuKostum.ViewHolder>{
    DialogKostumDetailProduk dialogKostumDetailProduk;
    public Recycle_ListMenuKostum(DialogKostumDetailProduk dialogKostumDetailProduk) {
        this.dialogKostumDetailProduk = dialogKostumDetailProduk;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linier_listmenu;
        TextView judul_menu;
        ImageView img_menu;

        public ViewHolder(View itemView) {
            super(itemView);
            judul_menu = itemView.findViewById(R.id.judul_menu);
            img_menu = itemView.findViewById(R.id.img_menu);
            linier_listmenu = itemView.findViewById(R.id.linier_listmenu);
        }
    }

    @Override
    public Recycle_ListMenuKostum.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_listmenuakun, parent, false);
        return new Recycle_ListMenuKostum.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final Recycle_ListMenuKostum.ViewHolder holder, final int position) {
        // Each bind reads the entry at this position from the list again, so the rows follow the
        // latest removals and swaps.
        holder.judul_menu.setText(dialogKostumDetailProduk.getList_menu_kostum_produk().get(position).getJudul_menu());

        //PENGATURAN ICON
        if (dialogKostumDetailProduk.getList_menu_kostum_produk().get(position).getPath_url()!=null && URLUtil.isHttpsUrl(dialogKostumDetailProduk.getList_menu_kostum_produk().get(position).getPath_url())){
            holder.img_menu.setVisibility(View.VISIBLE);
            Picasso.with(dialogKostumDetailProduk.getActivity()).load(dialogKostumDetailProduk.getList_menu_kostum_produk().get(position).getPath_url()).into(holder.img_menu);
        }else{
            holder.img_menu.setVisibility(View.GONE);
        }

        //KLIK DETAILNYA
        holder.linier_listmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(dialogKostumDetailProduk.getActivity());
                // The option indices are fixed by this array: 0 deletes, 1 moves up, 2 moves down.
                builder.setItems(new String[]{"Hapus Menu", "Naikkan keatas", "Turunkan kebawah"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        //HAPUS MENU
                        if (item == 0){
                            new AlertDialog.Builder(dialogKostumDetailProduk.getActivity())
                                    .setMessage("Apa anda yakin ingin menghapus menu ini?")
                                    .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The position is read when the deletion is confirmed,
                                            // not when the row was bound, so the correct entry is
                                            // removed even after earlier moves.
                                            dialogKostumDetailProduk.getList_menu_kostum_produk().remove(holder.getAdapterPosition());
                                            notifyDataSetChanged();
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton("Batal", null).show();

                        }else{
                            try{
                                //NAIKKAN KEATAS
                                if (item == 1){
                                    // The first row cannot move up, so position 0 is left alone.
                                    if (holder.getAdapterPosition() == 0){/*DO NOTHING*/}else{
                                        // For example, a row at position 2 trades places with the
                                        // one at position 1.
                                        Collections.swap(dialogKostumDetailProduk.getList_menu_kostum_produk(), holder.getAdapterPosition(), holder.getAdapterPosition()-1);
                                        notifyDataSetChanged();
                                    }
                                }else if (item == 2){
                                    // The last row cannot move down; with 3 entries, position 2 is
                                    // left alone.
                                    if (holder.getAdapterPosition() == dialogKostumDetailProduk.getList_menu_kostum_produk().size()-1){/*DO NOTHING*/}else {
                                        Collections.swap(dialogKostumDetailProduk.getList_menu_kostum_produk(), holder.getAdapterPosition(), holder.getAdapterPosition()+1);
                                        notifyDataSetChanged();
                                    }
                                }
                            }catch (ArrayIndexOutOfBoundsException e){
                                /*Do nothing*/
                            }

                        }
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so it always matches what
        // onBindViewHolder indexes into.
        return dialogKostumDetailProduk.getList_menu_kostum_produk().size();
    }
}
