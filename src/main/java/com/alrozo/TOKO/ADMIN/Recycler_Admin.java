/*
 * Shows a list of list_admin employee records as cards inflated from cardview_admin, each with
 * photo, username, name and an active or inactive badge. onCreateViewHolder wraps each card in a
 * DataViewHolder, whose ViewHolder base looks up the views. onBindViewHolder fills those views
 * from rvData at that position. Tapping a card copies all ten fields of the record into a Bundle
 * and shows a DialogViewAdmin.
 */
package com.alrozo.TOKO.ADMIN;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Recycler_Admin extends RecyclerView.Adapter<Recycler_Admin.ViewHolder> {
    private ArrayList<list_admin> rvData;
    private Activity activity;
    int i =1;
    private Context context;

    @Override
    public long getItemId(int position) {
            return position;
    }
    /**
     * Returns the position as the view type, so every row has its own type and a holder is reused
     * only for that same position, never for a different row.
     */
    @Override
        public int getItemViewType(int position) {
                return position;
        }
    /**
     * Concrete holder built by onCreateViewHolder; it adds nothing beyond the view lookups in
     * ViewHolder.
     */
    class DataViewHolder extends ViewHolder {
        public DataViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_admin, viewGroup, false);

        return new DataViewHolder(itemView);
    }

    public Recycler_Admin(Activity activity, ArrayList<list_admin> listdata) {
        this.rvData = listdata;
        this.activity=activity;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A photo value that is empty or the literal text "null" counts as absent and shows the
        // portfolio drawable. Otherwise Picasso loads the URL, showing progress_image until it
        // arrives.
        if (!rvData.get(position).getFoto_profil_karyawan().equals("") && !rvData.get(position).getFoto_profil_karyawan().equals("null")){
            Picasso.with(activity).load(rvData.get(position).getFoto_profil_karyawan())
                    .placeholder(R.drawable.progress_image)
                    .into(holder.gambar_admin);
        }else {
            holder.gambar_admin.setImageResource(R.drawable.portfolio);
        }

        holder.username_admin.setText(rvData.get(position).getUsername());
        holder.nama_karyawan.setText(rvData.get(position).getNama_karyawan());

        // Only the exact value "aktif" gives the Aktif badge; any other value, including a
        // different letter case, shows Tidak Aktif.
        if (rvData.get(position).getAkun_aktif().equals("aktif")){
            holder.status_akun.setText("Aktif");
            holder.status_akun.setBackgroundResource(R.drawable.dikirim_text_background);
        }else {
            holder.status_akun.setText("Tidak Aktif");
            holder.status_akun.setBackgroundResource(R.drawable.return_text_background);
        }

        // The listener keeps the position from bind time, so a click reads whichever record sits
        // at that index of rvData.
        holder.cardview_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogViewAdmin infoAdmin = new DialogViewAdmin();
                Bundle args = new Bundle();
                args.putString("id_karyawan", rvData.get(position).getId_karyawan());
                args.putString("username",rvData.get(position).getUsername());
                args.putString("nama_karyawan",rvData.get(position).getNama_karyawan());
                args.putString("tanggal_daftar",rvData.get(position).getTanggal_daftar());
                args.putString("no_hp",rvData.get(position).getNo_hp());
                args.putString("tanggal_login",rvData.get(position).getTanggal_login());
                args.putString("hak_akses",rvData.get(position).getHak_akses());
                args.putString("foto_profil_karyawan",rvData.get(position).getFoto_profil_karyawan());
                args.putString("akun_aktif",rvData.get(position).getAkun_aktif());
                args.putString("nama_package",rvData.get(position).getNama_package());
                infoAdmin.setArguments(args);

                // The cast means the adapter must be built with an AdminActivity; any other
                // Activity throws ClassCastException on the first click.
                infoAdmin.show(((AdminActivity) activity).getSupportFragmentManager(), "infoadmin");
            }
        });
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }

    /**
     * Finds the card's child views once per holder, so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView gambar_admin;
        TextView username_admin,nama_karyawan,status_akun;
        CardView cardview_admin;

        public ViewHolder(@NonNull View view) {
            super(view);
            cardview_admin = view.findViewById(R.id.cardview_admin);
            gambar_admin = view.findViewById(R.id.gambar_admin);
            username_admin = view.findViewById(R.id.username_admin);
            nama_karyawan = view.findViewById(R.id.nama_karyawan);
            status_akun = view.findViewById(R.id.status_akun);
        }
    }
}
