/*
 * Adapter that draws each category of a DialogKategoriStore as a row with icon and title. It holds
 * no data itself and reads the dialog's list on every call. A tapped row sends its title back
 * through the dialog and closes it.
 */
package com.alrozo.TOKO.STORE.SCRIPT;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;
import com.squareup.picasso.Picasso;

public class Recycler_KategoriStore extends RecyclerView.Adapter<Recycler_KategoriStore.ViewHolder> {
    DialogKategoriStore dialogKategoriStore;

    public Recycler_KategoriStore(DialogKategoriStore dialogKategoriStore) {
        this.dialogKategoriStore = dialogKategoriStore;
    }

    @Override
    public Recycler_KategoriStore.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_listmenuakun, parent, false);
        return new Recycler_KategoriStore.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final Recycler_KategoriStore.ViewHolder holder, int position) {
        // Picasso shows the placeholder until the icon URL loads, and the URL may be an empty
        // string when the key was missing.
        Picasso.with(dialogKategoriStore.getActivity()).load(dialogKategoriStore.getListStoreKategori().get(position).getUrl()).placeholder(R.drawable.progress_image).into(holder.img_menu);
        holder.judul_menu.setText(dialogKategoriStore.getListStoreKategori().get(position).getJudul());
        holder.linier_listmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so a recycled holder reports the row
                // it currently shows rather than the row it was first bound to.
                dialogKategoriStore.onKategoriSelected(dialogKategoriStore.getListStoreKategori().get(holder.getAdapterPosition()).getJudul());
                dialogKategoriStore.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is read live from the dialog's list, so rows reflect whatever the reply has
        // appended.
        return dialogKategoriStore.getListStoreKategori().size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linier_listmenu;
        TextView judul_menu;
        ImageView img_menu;

        public ViewHolder(View itemView) {
            super(itemView);
            linier_listmenu = (LinearLayout) itemView.findViewById(R.id.linier_listmenu);
            img_menu = (ImageView) itemView.findViewById(R.id.img_menu);
            judul_menu = (TextView) itemView.findViewById(R.id.judul_menu);

        }
    }
}
