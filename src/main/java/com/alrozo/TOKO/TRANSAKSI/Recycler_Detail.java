/*
 * Binds each order line of a transaction detail screen into a card, filling product, price,
 * quantity, notes, cashback and membership adjustments from the list_detail rows and the
 * membership JSON array passed to the constructor. The cek field carries the previous row's origin
 * into each bind, so shipping cost, courier and recipient are drawn only where the origin differs
 * from the row before. Depending on status_pengiriman, a card lets the user type and save a
 * tracking number, edit a saved one, or open a tracking dialog. Saves go out through
 * OkhttpRequester with request id 1 and come back to onTaskCompleted, which shows a success or
 * failure toast. Dialogs are opened through the hosting DetailTransaksiActivity's fragment
 * manager.
 */
package com.alrozo.TOKO.TRANSAKSI;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.EDIT_TRANSAKSI.DialogEditKeranjang;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own AsyncTaskCompleteListener, so every resi save started from any card reports back
 * to this single adapter instance rather than to the card that sent it.
 */
public class Recycler_Detail extends RecyclerView.Adapter<Recycler_Detail.ViewHolder> implements AsyncTaskCompleteListener {
    /**
     * Used as the context for toasts, Picasso, the clipboard and string resources, and cast to
     * DetailTransaksiActivity to reach its fragment manager, so it must be an instance of that
     * class or the casts throw ClassCastException.
     */
    private Activity activity;
    private ArrayList<list_detail> rvData;
    private Context context;
    /**
     * Origin id (id_origin) of the row before the one being bound; 0 means none. Rows are
     * compared against it, so shipping details appear once per run of rows with the
     * same origin.
     */
    int cek = 0;

    /**
     * Membership adjustment entries, each a JSONObject read by tipe_helper, nomor_keranjang or
     * id_transaksi, tipe_hitung, nama_membership and jumlah; null is accepted and the lookup
     * helpers treat it as having no entries.
     */
    private JSONArray list_membership;

    /**
     * Stores references to the given list and array; click handlers read rvData when they fire,
     * not when the card was bound.
     */
    public Recycler_Detail(Activity activity, ArrayList<list_detail> rvData, JSONArray list_membership) {
        this.rvData = rvData;
        this.activity = activity;
        this.list_membership = list_membership;
    }


    @Override
    public int getItemCount() {
        return rvData.size();
    }

    /**
     * Adds nothing to ViewHolder; it is the concrete type that onCreateViewHolder returns.
     */
    class DataViewHolder extends ViewHolder {
        public DataViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up every view once per inflated card from cardview_detail_pesanan; detail_judul and
     * detail_gambar are bound to R.id.judul_chat and R.id.chat_gambar.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {


        TextView detail_harga_ongkir,detail_ekspedisi,detail_judul,detail_harga_barang,detail_jumlah,catatan;
        Button cetak_btn;
        ImageView detail_gambar,edit_resi;
        CardView detail_ongkir,detail_cardview_keranjang;
        LinearLayout linier_detail_pengiriman,linier_nomor_resi;
        TextView nama_pengirim,no_hp,lokasi_kirim;
        TextView cashback_info;
        Button resi_btn,edit_keranjang;
        EditText resi_txt;
        TextView txt_infoproduk,txt_copycatatan;
        TextView membership_detail_produk,membership_detail_ongkir;
        public ViewHolder(View itemView) {
            super(itemView);
            detail_harga_ongkir = itemView.findViewById(R.id.detail_harga_ongkir);
            detail_ekspedisi = itemView.findViewById(R.id.detail_ekspedisi);
            detail_judul = itemView.findViewById(R.id.judul_chat);
            detail_harga_barang = itemView.findViewById(R.id.detail_harga_barang);
            detail_jumlah = itemView.findViewById(R.id.detail_jumlah);
            catatan = itemView.findViewById(R.id.catatan_detail);
            cetak_btn = itemView.findViewById(R.id.cetak_btn);
            detail_gambar = itemView.findViewById(R.id.chat_gambar);
            detail_ongkir = itemView.findViewById(R.id.cardview_detail_ongkir);
            edit_resi = itemView.findViewById(R.id.edit_resi);
            detail_cardview_keranjang =itemView.findViewById(R.id.detail_cardview_keranjang);
            lokasi_kirim = itemView.findViewById(R.id.lokasi_kirim);
            nama_pengirim = itemView.findViewById(R.id.nama_pemesan);
            no_hp = itemView.findViewById(R.id.no_hp);
            linier_detail_pengiriman = itemView.findViewById(R.id.linier_detail_pengiriman);
            resi_btn = itemView.findViewById(R.id.resi_btn);
            resi_txt = itemView.findViewById(R.id.resi_txt);
            linier_nomor_resi = itemView.findViewById(R.id.linier_nomor_resi);
            cashback_info = itemView.findViewById(R.id.cashback_info);
            edit_keranjang = itemView.findViewById(R.id.edit_keranjang);
            txt_infoproduk = itemView.findViewById(R.id.txt_infoproduk);
            txt_copycatatan = itemView.findViewById(R.id.txt_copycatatan);
            membership_detail_produk = itemView.findViewById(R.id.membership_detail_produk);
            membership_detail_ongkir = itemView.findViewById(R.id.membership_detail_ongkir);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_detail_pesanan,parent,false);
        return new DataViewHolder(v);
    }

    @Override
    public void onTaskCompleted(String response, int num) {
        // Request id 1 is used by both resi save paths in onBindViewHolder, so either save ends
        // here; GueUtils.cek_status judges the response, and replies with any other id are
        // ignored.
        switch (num) {
            case 1:
                    if (GueUtils.cek_status(activity, response)) {
                        Toasty.success(activity, "Resi berhasil disimpan", Toast.LENGTH_SHORT, true).show();
                    } else {
                        Toasty.error(activity, "Resi gagal disimpan", Toast.LENGTH_SHORT, true).show();
                    }
                break;
        }
    }

    /**
     * No action is taken on a timeout for any request id.
     */
    @Override
    public void onTimeOut(int num) {

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Accumulates the note text shown in holder.catatan; only its first slot is used.
        final String[] catatan = {""};

        holder.detail_judul.setText(rvData.get(position).getNama_barang());

        // Cashback member system
        if(rvData.get(position).getCashback() != null && !rvData.get(position).getCashback().equals("") ){
            String currentCashback = rvData.get(position).getCashback();
            // The cashback is formatted with GueUtils.getAngkaHarga before it goes into the
            // message; rows with a null or empty cashback leave cashback_info untouched.
            currentCashback = GueUtils.getAngkaHarga(currentCashback);


            setCashbackInfo(holder.cashback_info, currentCashback, rvData.get(position).getStatus_cashback());
        }


        // The price is turned into text with String.valueOf first because getAngkaHarga takes a
        // String.
        holder.detail_harga_barang.setText(GueUtils.getAngkaHarga(String.valueOf(rvData.get(position).getHarga_barang())));
        holder.detail_jumlah.setText(rvData.get(position).getJumlah_barang());
        // The literal text "null" is rejected as well as an empty string; in either case no image
        // is loaded and the image gets no click handler.
        if (!rvData.get(position).getUrl_gambar_barang().equals("") && !rvData.get(position).getUrl_gambar_barang().equals("null")){
        // Resized to 150 by 150 and center-cropped to fill the thumbnail.
        Picasso.with(activity).load(rvData.get(position).getUrl_gambar_barang()).centerCrop().resize(150,150).into(holder.detail_gambar);
        holder.detail_gambar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the product detail dialog for this row's id_barang; txt_infoproduk below
                // does the same, so product info stays reachable when there is no image.
                DialogDetailProduk idf = new DialogDetailProduk();
                Bundle b = new Bundle();
                b.putString("id_barang", rvData.get(position).getId_barang());
                idf.setArguments(b);
                FragmentManager fm = ((DetailTransaksiActivity)activity).getSupportFragmentManager();
                idf.show(fm, "detail_produk");
            }
        });}

        holder.txt_infoproduk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDetailProduk idf = new DialogDetailProduk();
                Bundle b = new Bundle();
                b.putString("id_barang", rvData.get(position).getId_barang());
                idf.setArguments(b);
                FragmentManager fm = ((DetailTransaksiActivity)activity).getSupportFragmentManager();
                idf.show(fm, "detail_produk");
            }
        });

        holder.txt_copycatatan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies only the raw catatan field, not catatan_tambahan or the combined text
                // shown on the card.
                ClipData clip = ClipData.newPlainText("catatan",rvData.get(position).getCatatan());
                clipboard.setPrimaryClip(clip);
                Toasty.success(activity, "Catatan telah dicopy", Toast.LENGTH_LONG, true).show();
            }
        });

        // Builds the card note as "Catatan :" plus the note, then a newline only if that part is
        // present, then the decoded catatan_tambahan; for example note "cepat" with extras
        // {"warna":"Merah"} gives "Catatan :cepat" and "Warna : Merah" on two lines.
        if (!rvData.get(position).getCatatan().equals("") && !rvData.get(position).getCatatan().equals("null")){
        catatan[0] = catatan[0] +"Catatan :"+rvData.get(position).getCatatan();}

        if(!rvData.get(position).getCatatan_tambahan().equals("") && !rvData.get(position).getCatatan_tambahan().equals("null")){
        if (!catatan[0].equals("")){
            catatan[0] = catatan[0] + "\n";
        }
        catatan[0] =catatan[0] + dataTambahan(rvData.get(position).getCatatan_tambahan()); }
        // With both parts empty the note view is hidden instead of showing blank text.
        if (catatan[0].equals("")){
            holder.catatan.setVisibility(View.GONE);
        }else{
            holder.catatan.setText(catatan[0]);
        }
        // A stored resi is prefilled; an empty or "null" value leaves resi_txt as inflated.
        if (!rvData.get(position).getResi().equals("") && !rvData.get(position).getResi().equals("null")){
        holder.resi_txt.setText(rvData.get(position).getResi());}
        holder.edit_keranjang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cart editor for this row's nomor_keranjang.
                DialogEditKeranjang idf = new DialogEditKeranjang();
                Bundle b = new Bundle();
                b.putString("id_keranjang", rvData.get(position).getNomor_keranjang());
                idf.setArguments(b);
                FragmentManager fm = ((DetailTransaksiActivity)activity).getSupportFragmentManager();
                idf.show(fm, "edit_keranjang");
            }
        });
        // Drives the switch below that sets up the resi controls for this card.
        String status_pengiriman = rvData.get(position).getStatus_pengiriman();


        // Membership notice for the product
        if(getTotalProdukMembership(rvData.get(position).getId_transkasi()) != null)
        {
            // getTotalProdukMembership runs twice, once for the null test and once for the text;
            // both scans return the same first match.
            holder.membership_detail_produk.setText(getTotalProdukMembership(rvData.get(position).getId_transkasi()));
            holder.membership_detail_produk.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.membership_detail_produk.setVisibility(View.GONE);
        }


        // "belum diproses" sets nothing, so the resi row keeps its layout state; "diproses" lets
        // the user type and save a resi; any other status shows the saved resi read-only with a
        // Lacak button and an edit toggle.
        switch (status_pengiriman){
            case "belum diproses":{
            }break;
            case "diproses":{
                holder.linier_nomor_resi.setVisibility(View.VISIBLE);
                holder.resi_txt.setEnabled(true);
                holder.resi_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String,String> param = new HashMap<>();
                        // This path posts to simpan_resi_v2.php keyed by id_origin and
                        // nomor_pembayaran, whereas the edit path below uses simpan_resi.php keyed
                        // by nomor_keranjang.
                        param.put("url",activity.getString(R.string.help)+"toko/transaksi/simpan_resi_v2.php");
                        param.put("id_origin",rvData.get(position).getId_origin());
                        param.put("nomor_pembayaran", rvData.get(position).getNomor_pembayaran());
                        // An empty field puts an error on resi_txt, takes focus and sends nothing.
                        if (!TextUtils.isEmpty(holder.resi_txt.getText().toString())) {
                            param.put("resi", holder.resi_txt.getText().toString());
                            // Request id 1 routes the reply to onTaskCompleted; the progress
                            // dialog is shown right after the request is started.
                            new OkhttpRequester(activity, param, 1,Recycler_Detail.this);
                            GueUtils.showSimpleProgressDialog(activity,"","Menyimpan Nomor Resi",false);
                        } else {
                            holder.resi_txt.setError("Masukkan Nomor Resi untuk pengiriman ini");
                            holder.resi_txt.requestFocus();
                        }
                    }
                });
            }break;
            default:{
                holder.linier_nomor_resi.setVisibility(View.VISIBLE);
                holder.resi_txt.setEnabled(false);
                // The same button that saves in the "diproses" state becomes a tracking button
                // here.
                holder.resi_btn.setText("Lacak");
                holder.resi_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putString("nomor_keranjang",rvData.get(position).getNomor_keranjang());
                        String nomor_keranjang = rvData.get(position).getNomor_keranjang();
                        String list_nama_produk = "";
                        // Collects the names of every row sharing this nomor_keranjang, each
                        // followed by ", "; for rows A and B in the same cart the list is "A, B,
                        // ".
                        for (int i=0;i<rvData.size();i++){
                            if (nomor_keranjang.equals(rvData.get(i).getNomor_keranjang())){
                                list_nama_produk = list_nama_produk + rvData.get(i).getNama_barang() + ", ";
                            }
                        }
                        // The tracking dialog receives this row's cart number, the collected
                        // product list, the saved resi and the courier.
                        args.putString("list_produk", list_nama_produk);
                        args.putString("resi", rvData.get(position).getResi());
                        args.putString("kurir",rvData.get(position).getEkspedisi());
                        FragmentManager fm = ((DetailTransaksiActivity)activity).getSupportFragmentManager();
                        DialogLacak idf = new DialogLacak();
                        idf.setArguments(args);
                        idf.show(fm, "LACAK");
                    }
                });
                holder.edit_resi.setVisibility(View.VISIBLE);
                holder.edit_resi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // edit_resi is a two-step toggle: while resi_txt is disabled a tap only
                        // enables it and shows a check icon; the next tap saves the text, disables
                        // the field and restores the edit icon.
                        if (holder.resi_txt.isEnabled()) {
                            HashMap<String,String> param = new HashMap<>();
                            param.put("url",activity.getString(R.string.help)+"toko/transaksi/simpan_resi.php");
                            param.put("nomor_keranjang",rvData.get(position).getNomor_keranjang());
                            if (!TextUtils.isEmpty(holder.resi_txt.getText().toString())) {
                                param.put("resi", holder.resi_txt.getText().toString());
                                new OkhttpRequester(activity, param, 1,Recycler_Detail.this);
                                GueUtils.showSimpleProgressDialog(activity,"","Menyimpan Nomor Resi",false);


                                // The field is locked again only after a non-empty resi was sent,
                                // so an empty entry stays editable with its error showing.
                                holder.resi_txt.setEnabled(false);
                                holder.edit_resi.setBackgroundResource(R.drawable.btn_tengah);
                                holder.edit_resi.setImageDrawable(activity.getResources().getDrawable(android.R.drawable.ic_menu_edit));
                            } else {
                                holder.resi_txt.setError("Masukkan Nomor Resi untuk pengiriman ini");
                                holder.resi_txt.requestFocus();
                            }
                        } else {
                            holder.resi_txt.setEnabled(true);
                            holder.edit_resi.setBackgroundResource(R.drawable.btn_tengah_green);
                            holder.edit_resi.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_check_24px));
                        }
                    }
                });
            }
        }

        // Shipping details are shown only on the first item of each origin
        cek = position == 0 ? 0 : Integer.parseInt(rvData.get(position - 1).getId_origin());
        // Visibility is reset to VISIBLE before the comparison so a hidden state from an earlier
        // bind of this holder does not carry over; only the same-origin branch hides the card.
        // id_origin must parse as an int here, or Integer.parseInt throws NumberFormatException.
        holder.detail_ongkir.setVisibility(View.VISIBLE);
        // For origins 5, 5, 7: position 0 starts with cek 0 and shows details; position 1 reads 5
        // from row 0, matches its own 5 and hides the card; position 2 reads 5, differs from 7 and
        // shows details. A previous origin of 0 also lands in this branch.
        if (cek==0){
                // The next bind recomputes cek from its own previous row, so the order in which
                // rows are bound does not change the result.
                cek = Integer.parseInt(rvData.get(position).getId_origin());
                holder.detail_harga_ongkir.setText("Ongkir : " + GueUtils.getAngkaHarga(String.valueOf(rvData.get(position).getOngkos_kirim())));
                // Couriers whose name contains "DELIVERY" are shown without the "Ekspedisi: "
                // prefix.
                if (rvData.get(position).getEkspedisi().contains("DELIVERY")){
                    holder.detail_ekspedisi.setText(rvData.get(position).getEkspedisi());
                }else {
                    holder.detail_ekspedisi.setText("Ekspedisi: " +rvData.get(position).getEkspedisi());
                }

                holder.lokasi_kirim.setText(rvData.get(position).getKota()+", "+rvData.get(position).getProvinsi()+", Kode Pos "+rvData.get(position).getKode_pos());
                holder.nama_pengirim.setText(rvData.get(position).getNama_pengirim());
                holder.no_hp.setText(rvData.get(position).getNo_hp());
                holder.linier_detail_pengiriman.setVisibility(View.VISIBLE);

                // Membership notice for the shipping cost
                if(getTotalOngkirMembership(rvData.get(position).getNomor_keranjang()) != null)
                {
                    // The shipping adjustment is looked up by nomor_keranjang, while the product
                    // adjustment above is matched by transaction id.
                    holder.membership_detail_ongkir.setText(getTotalOngkirMembership(rvData.get(position).getNomor_keranjang()));
                    holder.membership_detail_ongkir.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.membership_detail_ongkir.setVisibility(View.GONE);
                }
        }else if (cek==Integer.parseInt(rvData.get(position).getId_origin())){
            holder.detail_ongkir.setVisibility(View.GONE);
        }else if (cek!=Integer.parseInt(rvData.get(position).getId_origin())){
                cek = Integer.parseInt(rvData.get(position).getId_origin());
                holder.detail_harga_ongkir.setText("Ongkir : " + GueUtils.getAngkaHarga(String.valueOf(rvData.get(position).getOngkos_kirim())));
                if (rvData.get(position).getEkspedisi().contains("DELIVERY")){
                    holder.detail_ekspedisi.setText(rvData.get(position).getEkspedisi());
                }else {
                    holder.detail_ekspedisi.setText("Ekspedisi: " +rvData.get(position).getEkspedisi());
                }
                holder.lokasi_kirim.setText(rvData.get(position).getKota()+", "+rvData.get(position).getProvinsi()+", Kode Pos "+rvData.get(position).getKode_pos());
                holder.nama_pengirim.setText(rvData.get(position).getNama_pengirim());
                holder.no_hp.setText(rvData.get(position).getNo_hp());
                holder.linier_detail_pengiriman.setVisibility(View.VISIBLE);

            // Membership notice for the shipping cost
            if(getTotalOngkirMembership(rvData.get(position).getNomor_keranjang()) != null)
            {
                holder.membership_detail_ongkir.setText(getTotalOngkirMembership(rvData.get(position).getNomor_keranjang()));
                holder.membership_detail_ongkir.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.membership_detail_ongkir.setVisibility(View.GONE);
            }
        }

        // Empty listener; taps on the cart card do nothing.
        holder.detail_cardview_keranjang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.cetak_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a title-less dialog; requestFeature has to run before setContentView,
                // since the window rejects feature requests once content is added.
                final Dialog dialog = new Dialog(activity);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = activity.getLayoutInflater();
                View convertView = inflater.inflate(R.layout.dialog_cetak, null);
                dialog.setContentView(convertView);
                // A transparent window background lets the layout's own shape show without the
                // default frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                RadioButton radio_invoice = (RadioButton)convertView.findViewById(R.id.radio_invoice);
                RadioButton radio_label = (RadioButton)convertView.findViewById(R.id.radio_label);
                TextView txt_link = (TextView)convertView.findViewById(R.id.txt_link);
                ImageButton btn_salin = (ImageButton)convertView.findViewById(R.id.btn_open);
                ImageButton btn_bagikan = (ImageButton)convertView.findViewById(R.id.btn_copy_cetak);
                // The invoice choice builds the link from nomor_pembayaran and the label choice
                // from nomor_keranjang; each listener fills txt_link only when its button becomes
                // checked.
                radio_invoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            txt_link.setText("https://apy.pw/b/"+rvData.get(position).getNomor_pembayaran());
                        }
                    }
                });
                radio_label.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked){
                                    txt_link.setText("https://apy.pw/a/"+rvData.get(position).getNomor_keranjang());
                                }
                    }
                });
                // btn_salin copies the link to the clipboard, and btn_bagikan opens a share chooser
                // with it.
                btn_salin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Copied Link",txt_link.getText().toString());
                        clipboard.setPrimaryClip(clip);
                        Toasty.success(activity, "Link telah disalin", Toast.LENGTH_LONG, true).show();
                    }
                });
                btn_bagikan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Bagikan Link Dokumen");
                        sendIntent.putExtra(Intent.EXTRA_TEXT,txt_link.getText().toString());
                        sendIntent.setType("text/plain");
                        // Wrapped in a chooser so the user picks the target app each time.
                        activity.startActivity(Intent.createChooser(sendIntent, "Share link dokumen"));
                    }
                });
                // Done after both listeners are attached, since a check made before then would not
                // reach them and txt_link would stay empty.
                radio_invoice.setChecked(true);
                dialog.show();
            }
        });
    }

    /**
     * false means the cashback is still pending and true means it has been added to the member
     * balance; the Boolean is unboxed here, so it must not be null.
     */
    private void setCashbackInfo(TextView textView, String currentCashback, Boolean status_update_saldo_member){
        textView.setVisibility(View.VISIBLE);
        if(!status_update_saldo_member){
            textView.setText("Pembelian produk ini mendapatkan cashback senilai "+currentCashback+"\nCashback akan ditambahkan ke saldo member setelah transaksi selesai.");
        }else{
            textView.setText("Cashback senilai "+currentCashback+" telah ditambahkan ke saldo member.");
        }
    }

    /**
     * Turns the catatan_tambahan JSON into readable text. A nama_var key wins over warna and
     * ukuran: {"nama_var":"Rasa","opsi":["A","B"]} gives "Rasa. A, B.", and with no opsi the
     * result is "Rasa. ". Otherwise warna and ukuran each become a labelled line, joined by a
     * newline only when both exist. Anything else, including text that is not a JSON object, gives
     * an empty string.
     */
    private String dataTambahan(String data){
        try {
            JSONObject jo = new JSONObject(data);
            if(jo.has("nama_var")){
                String response = "";
                response = jo.optString("nama_var")+". ";
                if(jo.has("opsi")){
                    // The last option ends with a period and the others with a comma; if opsi is
                    // not an array, getJSONArray throws into the catch and the whole result is an
                    // empty string.
                    for(int x = 0 ; x < jo.getJSONArray("opsi").length() ; x++){
                        if(x == jo.getJSONArray("opsi").length()-1){
                            response = response + jo.getJSONArray("opsi").optString(x)+".";
                        }else {
                            response = response + jo.getJSONArray("opsi").optString(x) + ", ";
                        }
                    }
                }
                return response;
            } else if (jo.has("warna") || jo.has("ukuran")) {
                String response = "";
                if(jo.has("warna")){
                    response = response + "Warna : "+jo.optString("warna");
                }
                if(jo.has("warna") && jo.has("ukuran")){
                    response += "\n";
                }
                if(jo.has("ukuran")){
                    response = response + "Ukuran : "+jo.optString("ukuran");
                }
                return response;
            }else {
                return "";
            }
        }catch (Exception e){
            return "";
        }
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so an id follows the slot rather than the row's data.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position it was created for.
        return position;
    }

    //Membership


    // Membership helper for the order details - shipping cost
    private String getTotalOngkirMembership(String nomor_keranjang) {
        try
        {
            // Returns the text for the first ongkir entry whose nomor_keranjang matches, signed
            // "+" when tipe_hitung is "tambah" and "-" for any other value; for example
            // nama_membership Gold, jumlah 5000 and tipe_hitung kurang give "Gold : -" followed by
            // 5000 as formatted by GueUtils.getAngkaHarga. No match, a null or empty array, or any
            // exception during the scan yields null, which hides the view.
            if (list_membership != null && list_membership.length() > 0) {
                for (int x = 0; x < list_membership.length(); x++) {
                    JSONObject json = list_membership.getJSONObject(x);
                    if(json.optString("tipe_helper").equals("ongkir"))
                    {
                        if(json.optString("nomor_keranjang").equals(nomor_keranjang))
                        {
                            if(json.optString("tipe_hitung").equals("tambah"))
                            {
                                return json.optString("nama_membership") + " : +" + GueUtils.getAngkaHarga(json.optString("jumlah"));
                            }
                            else
                            {
                                return json.optString("nama_membership") + " : -" + GueUtils.getAngkaHarga(json.optString("jumlah"));
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }

        return null;
    }

    // Membership helper for the order details - product
    private String getTotalProdukMembership(String id_transaksi) {
        // Same lookup as the shipping helper, but over produk entries matched by id_transaksi
        // against the row's getId_transkasi value; the first match wins and null means no notice
        // is shown.
        try
        {
            if (list_membership != null && list_membership.length() > 0) {
                for (int x = 0; x < list_membership.length(); x++) {
                    JSONObject json = list_membership.getJSONObject(x);
                    if(json.optString("tipe_helper").equals("produk"))
                    {
                        if(json.optString("id_transaksi").equals(id_transaksi))
                        {
                            if(json.optString("tipe_hitung").equals("tambah"))
                            {
                                return json.optString("nama_membership") + " : +" + GueUtils.getAngkaHarga(json.optString("jumlah"));
                            }
                            else
                            {
                                return json.optString("nama_membership") + " : -" + GueUtils.getAngkaHarga(json.optString("jumlah"));
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }

        return null;
    }
}
