/*
 * Shows a dialog that edits one top-navigation icon slot, identified by posisi: the user picks an
 * icon image, an action from a fixed list and, for some actions, a target id. Call setEditNav
 * before showDialog to prefill the dialog from a JSON object with "url", "tujuan" and "id". The
 * fields url_image and id_tujuan hold the current choices and are written by the prefill, the icon
 * picker, the search callback and the spinner listener. The confirm button reads them, checks them
 * and passes them to the callback. The reset button asks for confirmation and then calls
 * onNavAtasReset.
 */
package com.alrozo.TOKO.BRANDING.TeksDanIcon;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alrozo.OnDataSearchSet;
import com.alrozo.R;
import com.alrozo.SEARCH.DataSearch;
import com.alrozo.TOKO.BRANDING.Branding;
import com.alrozo.TOKO.ICON_BROWSER.DialogIcon;
import com.alrozo.TOKO.ICON_BROWSER.OnIconSelected;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import org.json.JSONObject;

public class DialogEditNavAtas {
    private Activity activity;
    private Spinner spinner_nav_atas;
    private ImageView icon_nav_atas;
    private int posisi;
    private Dialog dialogNavigasiAtas;
    /**
     * Null means nothing has been chosen yet, and the confirm button rejects a null url_image.
     */
    private String url_image = null, id_tujuan = null;
    private JSONObject json_update;
    /**
     * Each array index is the action code, read from "tujuan" and passed to the callback. Indices
     * 1 to 3 (Produk, Kategori, Kostum halaman) are the only actions that need a numeric target
     * id.
     */
    private final String[] spinner_tombol = {"Tidak ada aksi", "Produk","Kategori","Kostum halaman","Voucher","Keranjang belanja","Informasi akun","Alamat","Diskusi/chat","Favorit","Top up","Riwayat saldo","Halaman kami","Kontak kami","Peraturan Toko","Pengaturan","Tentang","Keluar Aplikasi","Program Referral","Cek Update aplikasi","Testimoni Aplikasi","Notifikasi Olshop"};
    private onNavAtasEdited onNavAtasEdited;

    public DialogEditNavAtas(Activity activity,int posisi,onNavAtasEdited onNavAtasEdited){
        this.activity = activity;
        this.posisi = posisi;
        this.onNavAtasEdited = onNavAtasEdited;
    }

    /**
     * Only showDialog reads this object, so it must be set before that call to prefill the dialog.
     */
    public void setEditNav(JSONObject json_update) {
        this.json_update = json_update;
    }

    public void showDialog(){
        dialogNavigasiAtas = new Dialog(activity);
        dialogNavigasiAtas.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = activity.getLayoutInflater();
        View mview = inflater.inflate(R.layout.dialog_add_icon_atas,null);
        dialogNavigasiAtas.setContentView(mview);
        dialogNavigasiAtas.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        spinner_nav_atas = (Spinner)mview.findViewById(R.id.spinner_nav_atas);
        icon_nav_atas = (ImageView)mview.findViewById(R.id.icon_nav_atas);
        Button tambah_menu_nav_atas = (Button)mview.findViewById(R.id.btn_nav_atas);
        Button batal_menu_nav_atas = (Button)mview.findViewById(R.id.batal_menu_nav_atas);
        Button reset_menu_nav_atas = (Button)mview.findViewById(R.id.reset_menu_nav_atas);
        ArrayAdapter arrayAdapter_tujuan = new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, spinner_tombol);
        spinner_nav_atas.setAdapter(arrayAdapter_tujuan);

        // A prefill URL is kept only if it is https. An http URL leaves url_image null, so
        // confirming fails until a new icon is picked.
        if (json_update !=null){
            if (json_update.has("url")){
                if (URLUtil.isHttpsUrl(json_update.optString("url"))){
                    url_image = json_update.optString("url");
                    Picasso.with(activity).load(url_image).placeholder(R.drawable.progress_image).into(icon_nav_atas);
                }
            }
            spinner_nav_atas.setSelection(json_update.optInt("tujuan", 0),false);
            // An id with any non-digit character is dropped to null.
            id_tujuan = json_update.has("id") && TextUtils.isDigitsOnly(json_update.optString("id")) ? json_update.optString("id") : null;
        }
        tambah_menu_nav_atas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each handler checks that the dialog is still showing, so a late click after
                // dismissal changes nothing.
                if (dialogNavigasiAtas.isShowing()){
                    int posisi_tujuan = spinner_nav_atas.getSelectedItemPosition();
                    // For actions 1 to 3, a missing, empty or non-numeric id stops the confirm
                    // before the icon check runs, so each click shows at most one error.
                    if (posisi_tujuan == 1 || posisi_tujuan == 2 || posisi_tujuan == 3){
                        if (id_tujuan == null || id_tujuan.equals("") || !TextUtils.isDigitsOnly(id_tujuan)){
                            Toasty.error(activity, "Tujuan anda belum dipilih, silahkan pilih tujuan terlebih dulu").show();
                            return;
                        }
                    }
                    if (url_image == null || !URLUtil.isHttpsUrl(url_image)){
                        Toasty.error(activity, "Silahkan pilih gambar icon terlebih dulu").show();
                    }else{
                        // The action code is read again from the spinner here, so it is the
                        // current selection and not the prefill value.
                        onNavAtasEdited.onNavAtasEdited(posisi, url_image, spinner_nav_atas.getSelectedItemPosition(), id_tujuan);
                        dialogNavigasiAtas.dismiss();
                    }
                }
            }
        });
        batal_menu_nav_atas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogNavigasiAtas.dismiss();
            }
        });
        TextView txt_nav_atas = (TextView)mview.findViewById(R.id.txt_nav_atas);
        // Only slots 9 to 12 get a label; any other posisi shows empty text.
        txt_nav_atas.setText(posisi == 9 ? "Icon Favorit" : posisi == 10 ? "Icon Chat" : posisi == 11 ? "Icon Notifikasi" : posisi == 12 ? "Icon Keranjang" : "");
        spinner_nav_atas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking action 1, 2 or 3 opens a search for its target. Any other action clears
                // id_tujuan, so an old id is not sent with an action that takes none.
                if (i == 1 || i == 2 || i == 3){
                    klikSpinner(spinner_nav_atas.getItemAtPosition(i).toString(), i);
                }else{
                    id_tujuan = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        icon_nav_atas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogIconNavAtas();
            }
        });
        reset_menu_nav_atas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity)
                        .setMessage("Reset icon ini ke pengaturan awal?")
                        .setPositiveButton("Reset Icon", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The reset confirmation runs in a separate AlertDialog. Its
                                // positive button closes both that dialog and the edit dialog
                                // without calling onNavAtasEdited.
                                onNavAtasEdited.onNavAtasReset(posisi);
                                dialogNavigasiAtas.dismiss();
                            }
                        })
                        .setNegativeButton("Batal", null);
                alert.show();
            }
        });
        // Back and outside taps do not close the dialog; only the cancel, confirm and reset paths
        // call dismiss.
        dialogNavigasiAtas.setCancelable(false);
        dialogNavigasiAtas.show();
    }

    /**
     * Receives the spinner label and its index. Cancelling the search sets the spinner back to 0.
     * That is a change from 1 to 3, so onItemSelected runs again and clears id_tujuan.
     */
    private void klikSpinner(String parent, int pos) {
        if (dialogNavigasiAtas.isShowing()){
            DataSearch dataSearch = new DataSearch(activity, parent, pos);
            dataSearch.initialize();
            dataSearch.setListenerData(new OnDataSearchSet() {
                @Override
                public void onDataSelected(String type, String id) {
                    id_tujuan = type;
                }

                @Override
                public void onCancelSearch() {
                    spinner_nav_atas.setSelection(0);
                }
            });
        }
    }

    /**
     * Opens the icon picker as a fragment dialog. The callback checks again that the edit dialog
     * is showing, so an icon chosen after dismissal does not change url_image.
     */
    private void showDialogIconNavAtas(){
        if (dialogNavigasiAtas.isShowing()){
            DialogIcon dialogIcon = new DialogIcon();
            Bundle bundle = new Bundle();
            bundle.putInt("bisnis", 96);
            bundle.putInt("pro",48);
            dialogIcon.setArguments(bundle);
            dialogIcon.setIconListener(new OnIconSelected() {
                @Override
                public void OnIconSelected(String icon_url) {
                    if (dialogNavigasiAtas.isShowing()){
                        Picasso.with(activity).load(icon_url).placeholder(R.drawable.progress_image).into(icon_nav_atas);
                        url_image = icon_url;
                    }
                }
            });
            // The activity must be a Branding instance, or this cast throws ClassCastException.
            dialogIcon.show(((Branding)activity).getSupportFragmentManager(),"geticon");
        }
    }
}
