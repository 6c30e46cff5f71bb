/*
 * Lists nine branding features as cards in a settings screen and opens the editor for whichever
 * card is tapped. Each card's list position picks which dialog fragment is shown. Position 7 first
 * asks, in an AlertDialog, which transaction page type to edit. Activity results are passed on to
 * the visible fragments, so dialogs opened here can receive them.
 */
package com.alrozo.TOKO.BRANDING;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.R;
import com.alrozo.TOKO.BRANDING.KostumDetailProduk.DialogKostumDetailProduk;
import com.alrozo.TOKO.BRANDING.KostumProdukDibuat.DialogKostumTransaksiDibuat;
import com.alrozo.TOKO.BRANDING.LayoutAwal.KerangkaUtama;
import com.alrozo.TOKO.BRANDING.ListMenu.ListMenuAkun;
import com.alrozo.TOKO.BRANDING.NavigasiBawah.NavigasiBawah;
import com.alrozo.TOKO.BRANDING.OnBoard.OnBoardDialog;
import com.alrozo.TOKO.BRANDING.OverrideLogin.DialogOverrideLogin;
import com.alrozo.TOKO.BRANDING.Seo.SeodanAnalytics;
import com.alrozo.TOKO.BRANDING.TeksDanIcon.TeksDanIcon;

import java.util.ArrayList;
import java.util.List;

public class Branding extends AppCompatActivity {

    private RecyclerView rv_branding;
    private Recycle_ListBrand adapter;
    private ArrayList<DaftarFitur> list_fitur;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branding);

        // Shows the up arrow, which onOptionsItemSelected handles by finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rv_branding=(RecyclerView) findViewById(R.id.rv_brand);
        list_fitur=new ArrayList<>();
        // The order of these entries is what the click handler relies on. For example, index 7
        // "Kostum Halaman Transaksi Baru" leads to showOptionTransaksiDibuat, and index 8 opens
        // SeodanAnalytics. Adding or reordering entries needs matching changes there.
        list_fitur.add(new DaftarFitur(R.drawable.clothes,"Kerangka Tampilan Awal","Pilih bentuk olshop yang Anda inginkan"));
        list_fitur.add(new DaftarFitur(R.drawable.blog,"List Menu Akun","Atur pilihan menu pada tab Akun"));
        list_fitur.add(new DaftarFitur(R.drawable.bottommenu,"Navigasi Utama Aplikasi","Atur navigasi utama aplikasi olshop Anda"));
        list_fitur.add(new DaftarFitur(R.drawable.management,"Teks & Icon Aplikasi","Ganti teks dan icon yang Anda ingin tampilkan"));
        list_fitur.add(new DaftarFitur(R.drawable.message,"Onboard Page","Tambahkan halaman selamat datang kepada member anda"));
        list_fitur.add(new DaftarFitur(R.drawable.login_img,"Kostum Halaman Login","Gunakan HTML sebagai halaman login dan pendaftaran aplikasi olshop Anda."));
        list_fitur.add(new DaftarFitur(R.drawable.produk_img,"Kostum Detail Produk","Gunakan HTML sebagai halaman detail produk pada aplikasi olshop Anda."));
        list_fitur.add(new DaftarFitur(R.drawable.produk_img,"Kostum Halaman Transaksi Baru","Gunakan HTML sebagai halaman ketika transkasi member berhasil dibuat."));
        list_fitur.add(new DaftarFitur(R.drawable.seo,"Meta Tag Website","Tambahkan meta tag pada website olshop Anda"));

        LinearLayoutManager layoutmanager=new LinearLayoutManager(this);
        rv_branding.setLayoutManager(layoutmanager);
        // The list is fixed once onCreate has filled it, so the view's size does not depend on the
        // adapter's contents.
        rv_branding.setHasFixedSize(true);
        adapter=new Recycle_ListBrand(this,list_fitur);
        rv_branding.setAdapter(adapter);



    }

    /**
     * Without this forwarding, results delivered to the activity would not reach the shown
     * fragments. Null entries and fragments that are not visible are skipped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();

        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible())
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the screen on the up arrow and still passes the item to super, whose result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Displays the feature list with one card layout and uses the card's position to decide which
     * editor to open.
     */
    private class Recycle_ListBrand extends RecyclerView.Adapter<Recycle_ListBrand.ViewHolder> {

        Activity activity;
        ArrayList<DaftarFitur> list_fitur;

        public Recycle_ListBrand(Activity activity,ArrayList<DaftarFitur> list_fitur) {
            this.activity = activity;
            this.list_fitur=list_fitur;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_toko, parent, false);
            return new ViewHolder(itemView);

        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            // Reads the position when the card is tapped, not when it is bound. Each branch uses
            // its own fragment tag, for example "kerangka" or "seo". A position with no branch
            // does nothing.
            holder.card_toko.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(holder.getAdapterPosition()==0){
                        new KerangkaUtama().show(getSupportFragmentManager(),"kerangka");
                    } else if(holder.getAdapterPosition()==1){
                        new ListMenuAkun().show(getSupportFragmentManager(),"akun");
                    } else if(holder.getAdapterPosition()==2){
                        new NavigasiBawah().show(getSupportFragmentManager(),"bottomnav");
                    } else if(holder.getAdapterPosition()==3){
                        new TeksDanIcon().show(getSupportFragmentManager(),"teksdanicon");
                    } else if(holder.getAdapterPosition()==4){
                        new OnBoardDialog().show(getSupportFragmentManager(),"onboard");
                    } else if(holder.getAdapterPosition()==5){
                        new DialogOverrideLogin().show(getSupportFragmentManager(),"override_login");
                    } else if(holder.getAdapterPosition()==6){
                        new DialogKostumDetailProduk().show(getSupportFragmentManager(),"kostum_produk");
                    } else if(holder.getAdapterPosition()==7){
                        // The transaction page editor needs a page type first, so this card shows
                        // a chooser instead of opening the fragment directly.
                        showOptionTransaksiDibuat();
                    } else if(holder.getAdapterPosition()==8){
                        new SeodanAnalytics().show(getSupportFragmentManager(),"seo");
                    }
                }
            });

            holder.gambar_toko.setImageResource(list_fitur.get(position).getImg());
            holder.judul_toko.setText(list_fitur.get(position).getJudul());
            holder.deskripsi.setText(list_fitur.get(position).getDeskripsi());

        }

        @Override
        public int getItemCount() {
            return list_fitur.size();
        }

        /**
         * The position serves as the id, which works because the list never changes after
         * onCreate.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Every row uses the same cardview_toko layout.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            CardView card_toko;
            ImageView gambar_toko;
            TextView judul_toko,deskripsi;

            public ViewHolder(View itemView) {
                super(itemView);
                card_toko = (CardView) itemView.findViewById(R.id.card_toko);
                gambar_toko=(ImageView) itemView.findViewById(R.id.gambar_toko);
                judul_toko=(TextView) itemView.findViewById(R.id.judul_toko);
                deskripsi=(TextView) itemView.findViewById(R.id.deskripsi);
            }

        }

    }//END RECHYCLE LIST

    /**
     * Passes the chosen index to DialogKostumTransaksiDibuat.setTipeHalaman. By the order of the
     * labels, 0 is the paid-with-balance page and 1 is the payment account page.
     */
    private void showOptionTransaksiDibuat()
    {
        AlertDialog.Builder builderListItem = new AlertDialog.Builder(Branding.this);
        builderListItem.setTitle("Pilih tipe halaman");

        builderListItem.setItems(new String[]{"Transaksi Lunas (bayar dengan saldo)", "Halaman Rekening Pembayaran"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DialogKostumTransaksiDibuat dibuat=new DialogKostumTransaksiDibuat();
                dibuat.setTipeHalaman(which);
                dibuat.show(getSupportFragmentManager(),"transaksi_dibuat");
            }
        });

        builderListItem.show();
    }

    /**
     * One card's data: a drawable resource id, a title and a description, filled only through the
     * constructor.
     */
    private class DaftarFitur {
        private String judul,deskripsi;
        private int img;

        public int getImg() {
            return img;
        }

        public String getJudul() {
            return judul;
        }

        public String getDeskripsi() {
            return deskripsi;
        }

        public DaftarFitur(int img, String judul, String deskripsi) {
            this.img = img;
            this.judul = judul;
            this.deskripsi = deskripsi;
        }
    }

}
