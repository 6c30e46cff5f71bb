/*
 * Loads one product's edit form from the server, lets the user change its fields, images,
 * variants, wholesale tiers, cashback, digital settings and membership prices, and sends the
 * changes back. Every request is created with this activity as its listener and a numeric code,
 * and onTaskCompleted dispatches each response on that code. addData fills the form and the
 * position-to-id maps from each load, and simpan_data reads the same spinners and maps back, so
 * the two must be built together. Image changes run as a chain: upload the file (code 3), attach
 * it to the product (code 7), then reload (code 1).
 */
package com.alrozo.BARANG;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.BARANG.VARIAN.DialogVarian;
import com.alrozo.BARANG.VARIAN.ListVarian;
import com.alrozo.BARANG.VARIAN.OnVarianSaved;
import com.alrozo.BARANG.VOUCHER.DialogVoucherProduk;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.IMAGEPICKER.DatabaseHelperListGambar;
import com.alrozo.IMAGEPICKER.ImagePicker;
import com.alrozo.IMAGEPICKER.OnImagePickedByUploaded;
import com.alrozo.IMAGEPICKER.OnImagePickedListener;
import com.alrozo.ISelectedData;
import com.alrozo.OkhttpRequester;
import com.alrozo.PricingActivity;
import com.alrozo.R;
import com.alrozo.RichEditor;
import com.alrozo.TOKO.ALAMAT.DialogAddAlm;
import com.alrozo.TOKO.KATEGORI.list_kategori;
import com.alrozo.TOKO.TAMPILAN.NestedRadioGroup;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity is the listener for every collaborator: the network requesters (onTaskCompleted,
 * onTimeOut), the location callback (onSelectedData), the wholesale-tier helper (onHargaGrosirSet,
 * onHargaReset), the cashback editor (onCashbackSelected), the variant dialog (listVarian) and the
 * membership dialog (OnMembershipSet, deleteMembership). Each collaborator is handed this activity
 * when it is created, so their results land on the shared fields below.
 */
public class editBarang extends AppCompatActivity
        implements AsyncTaskCompleteListener,
        ISelectedData,
        GueUtils.setHargaGrosir,
        CashbackListener,
        OnVarianSaved,
        OnMembershipProdukSet {

    EditText berat,garansi,sku,preorder,
            jumlah_stok,warna,ukuran,
            dalam_kotak,cashback_txt,
            txt_min_beli,caption_tagihan,caption_tagihan_fisik;
    EditTextCurrency harga_barang,harga_barang_asli,harga_barang_modal;
    /**
     * id_gambar2 to id_gambar7 hold the server ids of image slots 2 to 7 as filled by addData, and
     * they are passed to dialogPilih for delete or replace. id_global carries the id of the image
     * being replaced from updateGambar into the request-3 handler, where it becomes
     * id_gambar_barang. The request-7 handler sets it back to null.
     */
    String file_update = null,id_gambar1,id_gambar2,id_gambar3,id_gambar4
            ,id_gambar5,id_gambar6,id_gambar7,id_global;
    /**
     * Seven image slots. Slot 1 holds the main image and uploads as type utama; the other slots
     * hold extra images and upload as type item.
     */
    ImageView gambar1,gambar2,gambar3,gambar4,gambar5,gambar6,gambar7;
    ProgressBar edit_image_progress,edit_progress;
    ArrayList<String> ListWarna,ListUkuran;
    Button harga_grosir,add_warna,add_ukuran,duplikat_edit,
            add_cashback,info_pln_inquiry,btn_kelola_voucher,info_emoney,
            info_voucher_produk,naikkan_edit,sembunyikan_produk,add_kategori2,add_varian;
    /**
     * Wholesale tier rows, filled by GueUtils.setHargaGrosirEdit during load and by the tier
     * helper afterwards. onHargaGrosirSet treats the last entry as the empty input row, and counts
     * only rows with a disabled quantity field as confirmed tiers.
     */
    ArrayList<hargaGrosir> hargaG;
    /**
     * JSON array of confirmed tiers, rebuilt by onHargaGrosirSet and sent as grosir by
     * simpan_data. It stays null until the tier helper reports a change, so an untouched loaded
     * tier list is not sent again.
     */
    JSONArray jsarray;
    ImageButton bold,italic,underline,strikethrough,hapus_warna,hapus_ukuran,edit_produk_membership;
    LinearLayout linier_multi_varian,linier_single_varian,linier_warna_ukuran,linier_catatanfisik;
    Switch switch_varian;
    Dialog kategoriDialog;
    RadioButton radio_fisik,radio_digital,radio_d_teks,check_pln_inquiry,check_voucher_produk,check_emoney;
    private RichEditor mEditor;
    EditText nama_barang,deskripsi_singkat,merek;
    Spinner spinner_kategori_utama,spinner_lokasi,spinner_varian,spinner_kondisi,spinner_kategori,spinner_grosir,spinner_produk_membership;
    String id_barang;
    ArrayList<String> kondisi,nama_lokasi_fisik,nama_lokasi_digital,list_membership,nama_kategori;
    /**
     * Each map turns a spinner position into a server id: id_Kategori serves spinner_kategori, and
     * id_origin_fisik or id_origin_digital serves spinner_lokasi, depending on which adapter is
     * attached. addData fills each list and its map with the same counter, so key n matches item
     * n.
     */
    LinkedHashMap<Integer, String> id_Kategori,id_origin_fisik,id_origin_digital;
    ArrayAdapter<String> adapterLokasi,adapterLokasi_digital,adapter_membership;
    /**
     * Holds only top-level categories (id_parent "0"). They are the parent choices in the
     * add-category dialog, where spinner position p, after the leading "Tidak ada", maps to index
     * p - 1 here.
     */
    ArrayList<list_kategori> list_kategoris_semua;
    CheckBox check_tagihan_wajib,check_limitdigital,switch_ket_brg,check_produk_khusus;
    Button add_lokasi,add_produk_membership;
    TextView add_kategori_txt;
    NestedRadioGroup nested_radio_produk_khusus;
    /**
     * The picker opened most recently. onActivityResult and onRequestPermissionsResult forward to
     * it, so opening a new picker changes where those results go.
     */
    ImagePicker imagePicker;
    /**
     * Cashback settings sent under setting_barang.cashback. Null sends no cashback, which is the
     * state the remove-cashback button leaves.
     */
    JSONObject hasil_cashback;
    /**
     * json_membership and list_membership are kept index-aligned: entry n of the JSON array holds
     * the settings for the name at position n of the membership spinner. Every change updates both
     * and then notifies adapter_membership.
     */
    JSONArray json_membership;
    /**
     * True while the rich editor has focus. The four style buttons change their highlight only
     * then, and losing focus resets every highlight and flag.
     */
    Boolean fokus = false;
    boolean bold_cek, italic_cek, underline_cek, strikethrough_cek;
    /**
     * Local path of the picked category image. Null makes uploadimage save the category without an
     * image, and the request-5 handler resets it to null after a save.
     */
    String file_kategori = null;
    /**
     * Condition choices for spinner_kondisi. addData puts the product's current condition first
     * and appends the others from this array in order.
     */
    String[] kondisi_list = new String[]{"Baru", "Bekas",
            "BNIB", "Preloved", "Refurbish",
            "Pre-Order", "Ready Stock"};

    /**
     * Current variants, set only through listVarian. It stays null until the load finds variants
     * or the variant dialog returns some.
     */
    ArrayList<ListVarian> list_varian = null;
    /**
     * True only after the variant dialog has reported edited variants. simpan_data sends the
     * list_varian array only in that case.
     */
    Boolean isEditedVarian = false;

    /**
     * Binds the form views, wires the image slots and the rich-text toolbar, and then starts the
     * first load. The rest of the form's listeners are attached in addData once the data arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_barang);
        // Product id from the launching intent. Every load, save, delete, image and bump request
        // sends it.
        id_barang = getIntent().getStringExtra("id_barang");
        //setup variable
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        edit_progress = findViewById(R.id.edit_progress);
        add_kategori2 = findViewById(R.id.add_kategori2);
        edit_image_progress = findViewById(R.id.edit_image_progress);
        spinner_lokasi = findViewById(R.id.spinner_lokasi);
        harga_grosir = findViewById(R.id.harga_grosir);
        spinner_kategori = findViewById(R.id.spinner_kategori);
        mEditor = findViewById(R.id.editor);
        spinner_kondisi = findViewById(R.id.spinner_kondisi);
        nama_barang = findViewById(R.id.nama_member_lihat);
        deskripsi_singkat = findViewById(R.id.deskripsi_singkat);
        spinner_varian = findViewById(R.id.spinner_varian);
        harga_barang = findViewById(R.id.harga_barang);
        harga_barang_asli = findViewById(R.id.harga_barang_asli);
        harga_barang_modal = findViewById(R.id.harga_barang_modal);
        spinner_grosir = findViewById(R.id.spinner_grosir);
        berat = findViewById(R.id.berat);
        jumlah_stok = findViewById(R.id.jumlah_stok);
        merek = findViewById(R.id.merek);
        add_lokasi = findViewById(R.id.add_lokasi);
        warna = findViewById(R.id.warna);
        ukuran = findViewById(R.id.ukuran);
        dalam_kotak = findViewById(R.id.dalam_kotak);
        garansi = findViewById(R.id.garansi);
        sku = findViewById(R.id.sku);
        preorder = findViewById(R.id.txt_preorder);
        txt_min_beli = findViewById(R.id.txt_min_beli);
        duplikat_edit = findViewById(R.id.duplikat_edit);
        gambar1 = findViewById(R.id.gambar1);
        gambar2 = findViewById(R.id.gambar2);
        gambar3 = findViewById(R.id.gambar3);
        gambar4 = findViewById(R.id.gambar4);
        gambar5 = findViewById(R.id.gambar5);
        gambar6 = findViewById(R.id.gambar6);
        gambar7 = findViewById(R.id.gambar7);
        // Slot 2 starts visible. addData reveals slot n+1 for each filled slot n from 2 up, so
        // exactly one empty slot shows after the last image.
        gambar2.setVisibility(View.VISIBLE);
        linier_multi_varian = findViewById(R.id.linier_multi_varian);
        linier_single_varian = findViewById(R.id.linier_single_varian);
        linier_warna_ukuran = findViewById(R.id.linier_warna_ukuran);
        linier_catatanfisik = findViewById(R.id.linier_catatanfisik);
        switch_varian = findViewById(R.id.switch_varian);
        add_varian = findViewById(R.id.add_varian);
        caption_tagihan_fisik = findViewById(R.id.caption_tagihan_fisik);
        switch_ket_brg = findViewById(R.id.switch_ket_brg);
        naikkan_edit = findViewById(R.id.naikkan_edit);
        sembunyikan_produk = findViewById(R.id.sembunyikan_produk);
        nested_radio_produk_khusus = findViewById(R.id.nested_radio_produk_khusus);
        check_produk_khusus = findViewById(R.id.check_produk_khusus);

        // Slot 1 never offers delete. A click always opens the picker, and the upload goes out as
        // type utama with no image id, so the main image can be swapped for a new one but never
        // removed.
        gambar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictureDialog(gambar1, 1);
            }
        });
        // Slots 2 to 7 offer delete or replace when they already show a drawable, using the slot's
        // stored id; an empty slot opens the picker for a new item image. The check looks at the
        // drawable, so a slot cleared by hapusGambar counts as empty right away.
        gambar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gambar2.getDrawable() != null) {
                    dialogPilih(id_gambar2, gambar2);
                } else {
                    showPictureDialog(gambar2, 2);
                }
            }
        });
        gambar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gambar3.getDrawable() != null) {
                    dialogPilih(id_gambar3, gambar3);
                } else {
                    showPictureDialog(gambar3, 3);
                }
            }
        });
        gambar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gambar4.getDrawable() != null) {
                    dialogPilih(id_gambar4, gambar4);
                } else {
                    showPictureDialog(gambar4, 4);
                }
            }
        });
        gambar5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gambar5.getDrawable() != null) {
                    dialogPilih(id_gambar5, gambar5);
                } else {
                    showPictureDialog(gambar5, 5);
                }
            }
        });
        gambar6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gambar6.getDrawable() != null) {
                    dialogPilih(id_gambar6, gambar6);
                } else {
                    showPictureDialog(gambar6, 6);
                }
            }
        });
        gambar7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gambar7.getDrawable() != null) {
                    dialogPilih(id_gambar7, gambar7);
                } else {
                    showPictureDialog(gambar7, 7);
                }
            }
        });
        //rich editor
        mEditor.setEditorHeight(150);
        mEditor.setPadding(10, 10, 10, 10);
        mEditor.setPlaceholder("Masukkan deskripsi  disini...");
        //memberikan efek tombol

        mEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onFocusChange(View view, boolean b) {
                // Losing focus turns all four style icons white and clears their flags, so
                // highlighting starts from off when the editor is focused again.
                if (b) {
                    fokus = true;
                } else {
                    fokus = false;
                    bold.setColorFilter(Color.WHITE);
                    italic.setColorFilter(Color.WHITE);
                    underline.setColorFilter(Color.WHITE);
                    strikethrough.setColorFilter(Color.WHITE);
                    bold_cek = italic_cek = underline_cek = strikethrough_cek = false;
                }
            }
        });
        bold = findViewById(R.id.action_bold);
        bold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setBold();
                // The style command reaches the editor on every press. The icon flips between
                // yellow (on) and white (off) only while the editor has focus. The italic,
                // underline and strikethrough buttons below follow the same pattern.
                if (fokus) {
                    bold.setColorFilter(bold_cek ? Color.WHITE : Color.YELLOW);
                    bold_cek = !bold_cek;
                }
            }
        });
        italic = findViewById(R.id.action_italic);
        italic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setItalic();
                if (fokus) {
                    italic.setColorFilter(italic_cek ? Color.WHITE : Color.YELLOW);
                    italic_cek = !italic_cek;
                }
            }
        });
        underline = findViewById(R.id.action_underline);
        underline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setUnderline();
                if (fokus) {
                    underline.setColorFilter(underline_cek ? Color.WHITE : Color.YELLOW);
                    underline_cek = !underline_cek;
                }
            }
        });
        findViewById(R.id.action_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.undo();
            }
        });
        findViewById(R.id.action_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.redo();
            }
        });
        findViewById(R.id.action_indent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setIndent();
            }
        });
        findViewById(R.id.action_outdent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setOutdent();
            }
        });
        findViewById(R.id.action_align_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setAlignLeft();
            }
        });
        findViewById(R.id.action_align_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setAlignCenter();
            }
        });
        findViewById(R.id.action_align_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setAlignRight();
            }
        });
        strikethrough = findViewById(R.id.action_strikethrough);
        strikethrough.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setStrikeThrough();
                if (fokus) {
                    strikethrough.setColorFilter(strikethrough_cek ? Color.WHITE : Color.YELLOW);
                    strikethrough_cek = !strikethrough_cek;
                }
            }
        });
        findViewById(R.id.action_insert_bullets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setBullets();
            }
        });
        findViewById(R.id.action_insert_numbers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setNumbers();
            }
        });
        // Runs last so that every view the response handlers use is already bound. The response
        // comes back to onTaskCompleted with request code 1.
        getData();
    }

    /**
     * Loads the whole form for this product (tipe get_update) as request 1 and shows the page
     * progress bar, which the request-1 handler hides. It also runs after a load timeout, a
     * category save and an image update. Each run rebuilds every field from the server,
     * overwriting unsaved edits.
     */
    private void getData() {
        edit_progress.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.help)+"barang/get_form_barang.php");
        params.put("id_aplikasi",GueUtils.id_aplikasi(this));
        params.put("id_barang",id_barang);
        params.put("tipe","get_update");
        new OkhttpRequester(this, params, 1,this);
    }

    /**
     * ISelectedData callback; the toasts treat the string as the outcome of adding a location. On
     * "ok" it repeats the request-1 load so the new location reaches the location spinners, but it
     * does not show the progress bar. Any other string only shows an error toast.
     */
    @Override
    public void onSelectedData(String data) {
        if (data.equals("ok")){
            HashMap<String, String> params = new HashMap<>();
            params.put("url", getString(R.string.help)+"barang/get_form_barang.php");
            params.put("id_aplikasi",GueUtils.id_aplikasi(this));
            params.put("id_barang",id_barang);
            params.put("tipe","get_update");
            new OkhttpRequester(this, params, 1,this);
            Toasty.success(this, "Lokasi berhasil disimpan",
                    Toast.LENGTH_SHORT, true).show();
        }else {
            Toasty.error(this, "Gagal menambahkan lokasi",
                    Toast.LENGTH_SHORT, true).show();
        }
    }

    @Override
    public void onTimeOut(int requestCode) {
        // A timeout of the form load reloads it; other timeouts keep the form as it is, and the
        // requester has already told the user. A timed-out save, delete or upload is not retried.
        if (requestCode == 1){
            getData();
        }else {
            edit_image_progress.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on the request code each request was created with. Branches 2, 4, 5, 6, 7, 9 and
     * 10 first run a status check on the raw response; branches 3 and 8 parse it as JSON, and
     * branch 1 passes it whole to addData. Codes 4, 6 and 10 close the screen with RESULT_OK on
     * success.
     */
    @Override
    public void onTaskCompleted(String response, int requestCode) {
        if (requestCode == 1){
            edit_progress.setVisibility(View.GONE);
            addData(response);
        }else if (requestCode == 2){
            // Image delete result. The image progress bar is hidden and the toast shown only when
            // the status check passes; the slot was already cleared by hapusGambar.
            Boolean status = GueUtils.cekStatusRespon(response);
            if (status){
                edit_image_progress.setVisibility(View.GONE);
                Toasty.success(this, "Gambar telah dihapus", Toast.LENGTH_SHORT, true).show();
            }
        }else if (requestCode == 3){
            // Step one of the image chain has finished. The object is either the image processor's
            // response or the one imageResultUrl builds for an image that was uploaded before.
            // With status "ok", the file name and tipe (utama, item or update) go to
            // update_foto_new as request 7. id_gambar_barang is added only when id_global is set,
            // as updateGambar does.
            try {
                JSONObject object = new JSONObject(response);
                if (object.optString("status").equals("ok")){
                    HashMap<String, String> params = new HashMap<>();
                    params.put("url", getString(R.string.help)+"barang/newapi/update_foto_new.php");
                    params.put("nama_file", object.optString("file_name"));
                    params.put("id_client",GueUtils.id_client(this));
                    params.put("tipe",object.optString("tipe"));
                    params.put("id_barang",id_barang);
                    if (id_global != null){
                        params.put("id_gambar_barang",id_global);
                    }
                    // With no new_upload key in the object, this defaults to true. The reuse
                    // callbacks set it to false, so a reused image is not added to the local image
                    // list a second time.
                    if (object.optBoolean("new_upload",true)){
                        new DatabaseHelperListGambar(this).addOneData(object.optString("file_name"), "produk");
                    }
                    new OkhttpRequester(this, params, 7,editBarang.this);
                    GueUtils.showSimpleProgressDialog(editBarang.this,"","Menyimpan Data",false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (requestCode == 4){
            // Save result (request 4). On success the screen closes with RESULT_OK; on failure it
            // stays open with the form as entered.
            Boolean status = GueUtils.cek_status(this,response);
            if (status){
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        }else if (requestCode == 5){
            // Category saved (request 5): reloads the form so the new category appears in
            // spinner_kategori, clears the picked image path and closes the dialog. kategoriDialog
            // is set at this point because request 5 is only sent from that dialog's save button.
            Boolean status = GueUtils.cek_status(this,response);
            if (status){
                getData();
                Toasty.success(this, "Kategori berhasil dibuat",
                        Toast.LENGTH_SHORT, true).show();
                file_kategori = null;
                kategoriDialog.dismiss();
            }
        }else if (requestCode == 6){
            Boolean status = GueUtils.cek_status(this,response);
            if (status){
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }else{
                Toasty.error(this, "Produk gagal dihapus",
                        Toast.LENGTH_SHORT, true).show();
            }
        }else if (requestCode == 7){
            // Image record update (request 7). A success reloads the form so the slot ids and
            // images match the server. Whatever the outcome, id_global is cleared and the cropped
            // files are deleted, so the next pick starts with no pending replacement.
            Boolean status = GueUtils.cek_status(this,response);
            if (status){
                Toasty.success(this, "Gambar telah diupdate", Toast.LENGTH_SHORT, true).show();
                getData();
            }
            id_global = null;
            GueUtils.deletePreviouslyCroppedFiles(this);
        }else if (requestCode == 8){
            try {
                JSONObject object = new JSONObject(response);
                if (object.optString("status").equals("ok")){
                    // Step two of adding a category with an image: the returned file name goes
                    // into the category save request (request 5). A response that lacks status
                    // "ok" stops the flow silently.
                    saveKategori(object.optString("file_name"));
                }
            } catch (JSONException e) {
                // A response that is not JSON is passed to GueUtils.cek_status rather than
                // dropped.
                GueUtils.cek_status(this,response);
            }
        }else if (requestCode == 9){
            Boolean status = GueUtils.cek_status(this,response);
            if (status){
                Toasty.success(this, "Produk berhasil di naikkan", Toast.LENGTH_LONG, true).show();
            }else {
                Toasty.error(this, "Produk gagal di naikkan", Toast.LENGTH_LONG, true).show();
            }
        }else if (requestCode == 10){
            // Show/hide (request 10) is checked with cekStatusRespon instead of cek_status;
            // success closes the screen with RESULT_OK.
            Boolean status = GueUtils.cekStatusRespon(response);
            if (status){
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }else {
                Toasty.error(this, "Pengaturan gagal disimpan", Toast.LENGTH_LONG, true).show();
            }
        }
    }

    /**
     * Rebuilds the form from a load response whose barang, kategori, lokasi, varian and gambar
     * keys are arrays, with the product in barang[0]. A JSONException anywhere in the try block
     * skips the rest of that block and calls GueUtils.gagalUmum. The add-category, membership,
     * bump and hide listeners after the block are attached either way.
     */
    @SuppressLint("SetTextI18n")
    private void addData(String response) {
        // Membership state is recreated on every load and refilled from setting_barang further
        // down, so a reload discards membership edits that were not saved.
        json_membership = new JSONArray();
        list_membership = new ArrayList<>();
        adapter_membership = new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,
                list_membership);
        spinner_produk_membership = findViewById(R.id.spinner_produk_membership);
        spinner_produk_membership.setAdapter(adapter_membership);
        try{
            // All lookup maps and the top-level category list are rebuilt on each load, which
            // keeps them in step with the freshly built adapters.
            id_Kategori = new LinkedHashMap<>();
            id_origin_fisik = new LinkedHashMap<>();
            id_origin_digital = new LinkedHashMap<>();
            list_kategoris_semua = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArrayBarang = jsonObject.getJSONArray("barang");
            JSONObject objectBarang = jsonArrayBarang.getJSONObject(0);
            if (!id_barang.isEmpty()) getSupportActionBar().setTitle(objectBarang.optString("nama_barang"));
            nama_barang.setText(objectBarang.optString("nama_barang"));
            deskripsi_singkat.setText(objectBarang.optString("deskripsi_singkat"));
            harga_barang.setText(objectBarang.optString("harga_barang"));
            berat.setText(objectBarang.optString("berat"));
            jumlah_stok.setText(objectBarang.optString("stok_barang"));
            mEditor.setHtml(objectBarang.optString("deskripsi_panjang"));
            // Puts the current condition first, so the spinner's default position 0 shows it, then
            // every other entry of kondisi_list. For "Bekas" the list is Bekas, Baru, BNIB,
            // Preloved, Refurbish, Pre-Order, Ready Stock. A stored value outside the array still
            // comes first and is followed by all seven entries.
            kondisi = new ArrayList<String>();
            kondisi.add(objectBarang.optString("kondisi_barang"));
            for (String s : kondisi_list){
                if (!s.equals(objectBarang.optString("kondisi_barang"))){
                    kondisi.add(s);
                }
            }
            ArrayAdapter<String> adapterKondisi = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,kondisi);
            adapterKondisi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_kondisi.setAdapter(adapterKondisi);
            // A first element with status "none" means the shop has no categories.
            // spinner_kategori then gets no adapter here, and the save check asks for a category.
            JSONArray jsonArrayKategori = jsonObject.getJSONArray("kategori");
            JSONObject objectKategoriCek = jsonArrayKategori.getJSONObject(0);
            if (!objectKategoriCek.optString("status").equals("none")){
                nama_kategori = new ArrayList<>();
                int i = 0;
                int selectedkat = 0;
                // Builds an indented list in array order. Each top-level category (id_parent "0")
                // is added; then, for every category whether top-level or not, its direct children
                // are appended with a "     | " prefix. i is shared by both loops, so it is the
                // next list position and the key in id_Kategori. With [A (parent 0), B (parent A)]
                // the list is A, "     | B" and the map is {0: A, 1: B}. selectedkat is the
                // position whose id equals the product's id_kategori, or 0 if none matches.
                for (int f = 0; f < jsonArrayKategori.length(); f++){
                    JSONObject object2 = jsonArrayKategori.getJSONObject(f);
                    if (object2.optString("id_parent").equals("0")){
                        nama_kategori.add(object2.optString("nama_kategori"));
                        id_Kategori.put(i,object2.optString("id_kategori"));
                        if (objectBarang.optString("id_kategori").equals(object2.optString("id_kategori"))){
                            selectedkat = i;
                        }
                        i++;
                        list_kategoris_semua.add(
                                new list_kategori(
                                        object2.optString("id_kategori"),
                                        object2.optString("nama_kategori"),
                                        object2.optString("gambar_kategori"),
                                        object2.optString("id_parent")));
                    }
                    for (int i2 = 0; i2 < jsonArrayKategori.length(); i2++){
                        JSONObject object3 = jsonArrayKategori.getJSONObject(i2);
                        if (object2.optString("id_kategori").equals(object3.optString("id_parent"))){
                            nama_kategori.add("     | "+object3.optString("nama_kategori"));
                            id_Kategori.put(i,object3.optString("id_kategori"));
                            if (objectBarang.optString("id_kategori").equals(object3.optString("id_kategori"))){
                                selectedkat = i;
                            }
                            i++;
                        }
                    }
                }
                ArrayAdapter<String> adapterKategori = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,nama_kategori);
                adapterKategori.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_kategori.setAdapter(adapterKategori);
                spinner_kategori.setSelection(selectedkat);
            }

            // Locations whose provinsi is "PRODUK DIGITAL" go to the digital list and the rest to
            // the physical list, each with its own position counter and id map. adaDigital records
            // whether the product's id_origin is a digital location. It later selects the digital
            // product type when setting_barang has no digital block.
            JSONArray jsonArrayLokasi = jsonObject.getJSONArray("lokasi");
            nama_lokasi_fisik = new ArrayList<>();
            nama_lokasi_digital = new ArrayList<>();
            Boolean adaDigital = false;
            int indexFisik = 0,indexDigital = 0;
            for (int i = 0; i < jsonArrayLokasi.length(); i++) {
                JSONObject object2 = jsonArrayLokasi.getJSONObject(i);
                if (object2.optString("provinsi").equals("PRODUK DIGITAL")){
                    nama_lokasi_digital.add(object2.optString("nama_pengirim")+" - "+object2.optString("provinsi"));
                    id_origin_digital.put(indexDigital,object2.optString("id_origin"));
                    indexDigital++;
                    if (objectBarang.optString("id_origin").equals(object2.optString("id_origin"))){
                        adaDigital = true;
                    }
                }
            }

            // Physical labels read "sender, city, province"; the digital labels above read "sender
            // - province".
            for (int i= 0;i < jsonArrayLokasi.length(); i++){
                JSONObject objectloc = jsonArrayLokasi.getJSONObject(i);
                if (!objectloc.optString("provinsi").equals("PRODUK DIGITAL")) {
                    nama_lokasi_fisik.add(objectloc.optString("nama_pengirim") + ", " + objectloc.optString("kota") + ", " + objectloc.optString("provinsi"));
                    id_origin_fisik.put(indexFisik, objectloc.optString("id_origin"));
                    indexFisik++;
                }
            }

            // The adapters are not attached here. setDigitalViews and the radio_digital listener
            // decide which one spinner_lokasi shows.
            adapterLokasi = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,nama_lokasi_fisik);
            adapterLokasi_digital = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,nama_lokasi_digital);
            adapterLokasi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapterLokasi_digital.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // A free-tier shop may have at most two locations in total. If physical plus digital
            // locations number fewer than 2, the address dialog opens; otherwise an upgrade prompt
            // appears, and one physical plus one digital already count as 2. Other tiers always
            // get the dialog.
            add_lokasi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GueUtils.tipePremium(editBarang.this).equals("free")){
                        if ((nama_lokasi_fisik.size()+nama_lokasi_digital.size()) < 2){
                            DialogAddAlm.display(getSupportFragmentManager());
                        }else {
                            GueUtils.upgrade(editBarang.this,false);
                        }
                    }else{
                        DialogAddAlm.display(getSupportFragmentManager());
                    }
                }
            });

            Button info_harga_asli = findViewById(R.id.info_harga_asli);
            info_harga_asli.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(editBarang.this);
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    View dialogView = getLayoutInflater().inflate(R.layout.quest_asli, null);
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    Button btn = dialogView.findViewById(R.id.button_asli);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });

            Button info_harga_modal = findViewById(R.id.info_harga_modal);
            info_harga_modal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GueUtils.showMsg(editBarang.this,"Harga modal yang dikeluarkan untuk membeli produk.\n\n" +
                            "Fitur ini difungsikan untuk mengetahui keuntungan yang didapat saat melakukan cetak laporan penjualan." +
                            "\n\nJika produk ini menggunakan integrasi ppob, harga modal ini sudah otomatis tercatat di transaksi.\n\n" +
                            "Isi kolom ini jika anda memproses pesanan secara manual.","");
                }
            });

            // Once an original price is entered, it must be above the sale price. An empty sale
            // price, or one at least as high, marks the original-price field with an error; sale
            // 50000 and original 50000 shows the error, since 50000 >= 50000. The error does not
            // block saving, and simpan_data then sends harga_barang_asli as "0".
            harga_barang_asli.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (harga_barang_asli.getCleanIntValue() != 0){
                        if (TextUtils.isEmpty(harga_barang.getText().toString())){
                            harga_barang_asli.setError("Masukkan Harga Produk terlebih dahulu");
                            harga_barang_asli.requestFocus();
                        }else {
                            if (harga_barang.getCleanIntValue() >= harga_barang_asli.getCleanIntValue()){
                                harga_barang_asli.setError("Harga produk asli harus memiliki nilai yang lebih tinggi" +
                                        " dibanding harga produk yang dijual.");
                                harga_barang_asli.requestFocus();
                            }
                        }
                    }
                }
            });

            // The switch shows the variant panel and hides the single-price and color/size panels,
            // or the reverse. It must be registered before the variant block below calls
            // setChecked(true), so that a product with variants opens on the variant panel.
            switch_varian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b){
                        linier_multi_varian.setVisibility(View.VISIBLE);
                        linier_single_varian.setVisibility(View.GONE);
                        linier_warna_ukuran.setVisibility(View.GONE);
                    }else {
                        linier_multi_varian.setVisibility(View.GONE);
                        linier_single_varian.setVisibility(View.VISIBLE);
                        linier_warna_ukuran.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Opens the variant dialog with the current list, which is null when there are no
            // variants. The dialog gets this activity as its OnVarianSaved listener, and
            // listVarian then stores what it returns.
            add_varian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DialogVarian(editBarang.this,editBarang.this).showDialog(list_varian);
                }
            });

            // A first element with status "none" means the product has no variants. Each variant's
            // opsi_varian is itself a JSON array string, parsed into option names. multi_varian 1
            // maps to true through cekMulti, and harga_asli_varian defaults to 0. Any exception
            // drops the whole variant list and leaves the switch as it was.
            JSONArray jsonArrayVarian = jsonObject.getJSONArray("varian");
            if (!jsonArrayVarian.getJSONObject(0).optString("status").equals("none")){
                try {

                    // This local list shadows the field. listVarian copies it into the field with
                    // isEdited false, so unchanged variants are not sent again on save.
                    ArrayList<ListVarian> list_varian = new ArrayList<>();
                    for (int i = 0; i < jsonArrayVarian.length(); i++){
                        JSONObject object2 = jsonArrayVarian.getJSONObject(i);
                        JSONArray arrayPilihan = new JSONArray(object2.optString("opsi_varian"));
                        ArrayList<String> listpilihan = new ArrayList<>();
                        for (int i2 = 0; i2 < arrayPilihan.length(); i2++){
                            listpilihan.add(arrayPilihan.optString(i2));
                        }
                        list_varian.add(new ListVarian(
                                object2.optString("judul_varian"),
                                object2.optInt("harga_varian"),
                                object2.optInt("stok_varian"),
                                listpilihan,
                                cekMulti(object2.optInt("multi_varian")),
                                object2.optInt("harga_asli_varian",0)));
                    }
                    listVarian(list_varian,false);
                    switch_varian.setChecked(true);
                }catch (Exception e){

                }
            }

            // Image c of the array goes to slot c + 1. Only the first seven entries are used;
            // later ones fall through the switch. From slot 2 on, each slot stores its id and
            // makes the next slot visible; slot 1's id is not kept, as slot 1 has no delete
            // action. With three images, slots 1 to 3 show them and slot 4 appears empty.
            JSONArray jsonArrayGambar = jsonObject.getJSONArray("gambar");
            int c = 0;
            JSONObject object2;
            while (c < jsonArrayGambar.length()){
                object2 = jsonArrayGambar.getJSONObject(c);
                switch (c){
                    case 0 :
                        Picasso.with(editBarang.this).load(object2.optString("url_gambar_barang")).placeholder(R.drawable.progress_image).fit().into(gambar1);
                        break;
                    case 1 :
                        id_gambar2 = object2.optString("id_gambar_barang");
                        gambar3.setVisibility(View.VISIBLE);
                        Picasso.with(editBarang.this).load(object2.optString("url_gambar_barang")).placeholder(R.drawable.progress_image).fit().into(gambar2);
                        break;
                    case 2 :
                        id_gambar3 = object2.optString("id_gambar_barang");
                        gambar4.setVisibility(View.VISIBLE);
                        Picasso.with(editBarang.this).load(object2.optString("url_gambar_barang")).placeholder(R.drawable.progress_image).fit().into(gambar3);
                        break;
                    case 3 :
                        id_gambar4 = object2.optString("id_gambar_barang");
                        gambar5.setVisibility(View.VISIBLE);
                        Picasso.with(editBarang.this).load(object2.optString("url_gambar_barang")).placeholder(R.drawable.progress_image).fit().into(gambar4);
                        break;
                    case 4 :
                        id_gambar5 = object2.optString("id_gambar_barang");
                        gambar6.setVisibility(View.VISIBLE);


                        Picasso.with(editBarang.this).load(object2.optString("url_gambar_barang")).placeholder(R.drawable.progress_image).fit().into(gambar5);
                        break;
                    case 5 :
                        id_gambar6 = object2.optString("id_gambar_barang");
                        gambar7.setVisibility(View.VISIBLE);
                        Picasso.with(editBarang.this).load(object2.optString("url_gambar_barang")).placeholder(R.drawable.progress_image).fit().into(gambar6);
                        break;
                    case 6 :
                        id_gambar7 = object2.optString("id_gambar_barang");

                        Picasso.with(editBarang.this).load(object2.optString("url_gambar_barang")).placeholder(R.drawable.progress_image).fit().into(gambar7);
                        break;
                }
                c++;
            }
            edit_image_progress.setVisibility(View.GONE);
            merek.setText(objectBarang.optString("merek"));
            warna.setText(objectBarang.optString("warna"));
            // An original price of 0 leaves the field empty instead of showing 0.
            if (objectBarang.optInt("harga_barang_asli") != 0){
                harga_barang_asli.setText(objectBarang.optString("harga_barang_asli"));
            }
            // The color and size text fields are disabled when GueUtils.cekList returns true for
            // the stored text.
            if (GueUtils.cekList(objectBarang.optString("warna"))){
                warna.setEnabled(false);
            }
            ukuran.setText(objectBarang.optString("ukuran"));
            if (GueUtils.cekList(objectBarang.optString("ukuran"))){
                ukuran.setEnabled(false);
            }
            dalam_kotak.setText(objectBarang.optString("dalam_kotak"));
            garansi.setText(objectBarang.optString("garansi"));
            sku.setText(objectBarang.optString("sku"));
            // Duplicating opens addBarang with this product id as the "duplikat" extra, under
            // request code 400. onActivityResult closes this screen with RESULT_OK when that
            // screen returns RESULT_OK.
            duplikat_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(editBarang.this,addBarang.class);
                    intent.putExtra("duplikat",id_barang);
                    startActivityForResult(intent,400);
                }
            });
            // harga_grosir is a JSON array string of {jumlah, harga} tiers; the text "null" or an
            // empty string means none, and a parse error leaves the spinner as it is. Each tier is
            // labelled from its own quantity up to the next tier's quantity minus one, and the
            // last tier is open-ended. Tiers 10 at 9000 and 20 at 8500 give "10 - 19 produk = ..."
            // and "20 > produk = ..." with formatted prices.
            hargaG = new ArrayList<>();
            ArrayList<String> label_grosir;
            try {
                if (!objectBarang.optString("harga_grosir").equals("null") && !objectBarang.optString("harga_grosir").equals("")){
                    JSONArray arrayGrosir = new JSONArray(objectBarang.optString("harga_grosir"));
                    int lengthGrosir = arrayGrosir.length();
                    if (lengthGrosir > 0){
                        label_grosir = new ArrayList<>();
                        for (int g = 0; g < lengthGrosir; g++){
                            JSONObject thisObject = arrayGrosir.getJSONObject(g);
                            int u = g + 1;
                            if (lengthGrosir > u){
                                JSONObject nextObject = arrayGrosir.getJSONObject(u);
                                int batas = nextObject.optInt("jumlah") - 1;
                                label_grosir.add(thisObject.optInt("jumlah")+" - "+ String.valueOf(batas)+" produk = "+
                                        GueUtils.getAngkaHarga(thisObject.optString("harga")));
                            }else {
                                label_grosir.add(thisObject.optInt("jumlah")+" > produk = " +
                                        GueUtils.getAngkaHarga(thisObject.optString("harga")));
                            }
                            // Each tier also becomes a row in hargaG. One blank row is added after
                            // the loop; it is the input row that onHargaGrosirSet skips.
                            GueUtils.setHargaGrosirEdit(this,
                                    thisObject.optString("jumlah"),
                                    thisObject.optString("harga"),
                                    hargaG);
                        }
                        GueUtils.setHargaGrosirEdit(this,
                                "",
                                "",
                                hargaG);
                        ArrayAdapter<String> adapterG = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,label_grosir);
                        adapterG.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_grosir.setAdapter(adapterG);
                    }
                }
            } catch (JSONException e) {

            }
            add_warna = findViewById(R.id.add_warna);
            add_ukuran = findViewById(R.id.add_ukuran);
            hapus_ukuran = findViewById(R.id.hapus_ukuran);
            hapus_warna = findViewById(R.id.hapus_warna);
            ListWarna = new ArrayList<>();
            ListUkuran = new ArrayList<>();
            add_cashback = findViewById(R.id.add_cashback);
            cashback_txt = findViewById(R.id.cashback_txt);
            info_pln_inquiry = findViewById(R.id.info_pln_inquiry);
            check_pln_inquiry = findViewById(R.id.check_pln_inquiry);
            check_emoney = findViewById(R.id.check_emoney);
            check_voucher_produk = findViewById(R.id.check_voucher_produk);
            // Hands the color and size inputs, their lists and the wholesale rows to
            // GueUtils.initializeVarian. ListWarna and ListUkuran start empty on every load.
            GueUtils.initializeVarian(editBarang.this,add_warna,add_ukuran,
                    hapus_ukuran,hapus_warna,warna,ukuran,ListWarna,ListUkuran,harga_grosir,hargaG);
            ImageButton hapus_grosir = findViewById(R.id.hapus_grosir);
            // Reset empties hargaG and the tier spinner. jsarray is left as it is, but simpan_data
            // sends grosir as an empty string whenever hargaG is empty, so the reset still reaches
            // the server on save.
            hapus_grosir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(editBarang.this)
                            .setMessage("Reset harga grosir yang telah dimasukkan?")
                            .setPositiveButton("Reset", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    hargaG.clear();
                                    onHargaReset();
                                    dialogInterface.dismiss();
                                }
                            }).setNegativeButton("Batal",null).show();
                }
            });
            ImageButton hapus_cashback = findViewById(R.id.hapus_cashback);
            // Removing cashback clears the label and hasil_cashback, so the next save has no
            // cashback key in setting_barang.
            hapus_cashback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(editBarang.this)
                            .setMessage("Hapus pengaturan cashback pada produk ini?")
                            .setPositiveButton("Hapus Cashback", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    cashback_txt.setText("");
                                    hasil_cashback = null;
                                    dialogInterface.dismiss();
                                }
                            }).setNegativeButton("Batal",null).show();
                }
            });
            // Must run before setting_barang is applied. It binds radio_digital, the digital
            // checkboxes and caption_tagihan used below, and installs the radio_digital listener,
            // so checking the radio below also swaps spinner_lokasi to the digital locations.
            setDigitalViews();

            // setting_barang is a JSON string inside the product; the text "null" or an empty
            // string means no settings, which the else branch at the end handles. With a stored
            // cashback, the label is filled and add_cashback reopens the editor prefilled with the
            // cashback from this load. Without one, the editor opens empty.
            if (!objectBarang.optString("setting_barang").equals("null") && !objectBarang.optString("setting_barang").equals("")){
                JSONObject object1 = new JSONObject(objectBarang.optString("setting_barang"));
                if (object1.has("cashback")){
                    final JSONObject js2 = object1.getJSONObject("cashback");
                    onCashbackSelected(js2);
                    add_cashback.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GueUtils.addCashback(editBarang.this, js2,null);
                        }
                    });
                }else{
                    add_cashback.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GueUtils.addCashback(editBarang.this, null,null);
                        }
                    });
                }
                // A digital block marks the product as digital and restores its input settings.
                // tipe_input "angka" selects the number radio and any other value the text radio;
                // wajib_isi false or missing unchecks the required box; only_one and hide_ket
                // check their boxes when true. Only one special type is restored, in this order of
                // precedence: voucher_produk, then is_pln_pra, then is_emoney_bebas.
                if (object1.has("digital")){
                    JSONObject object = object1.getJSONObject("digital");
                    radio_digital.setChecked(true);
                    caption_tagihan.setText(object.optString("caption"));
                    if (object.optString("tipe_input").equals("angka")){
                        RadioButton radio_d_number = findViewById(R.id.radio_d_number);
                        radio_d_number.setChecked(true);
                    }else {
                        radio_d_teks.setChecked(true);
                    }
                    if (!object.optBoolean("wajib_isi")){
                        check_tagihan_wajib.setChecked(false);
                    }
                    if (object.optBoolean("only_one",false)){
                        check_limitdigital.setChecked(true);
                    }
                    if (object.optBoolean("hide_ket")){
                        switch_ket_brg.setChecked(true);
                    }
                    if (object1.has("voucher_produk") && object1.optBoolean("voucher_produk",false)){
                        check_produk_khusus.setChecked(true);
                        check_voucher_produk.setChecked(true);
                    }else if (object.optBoolean("is_pln_pra")){
                        check_produk_khusus.setChecked(true);
                        check_pln_inquiry.setChecked(true);
                    }else if (object.optBoolean("is_emoney_bebas")){
                        check_produk_khusus.setChecked(true);
                        check_emoney.setChecked(true);
                    }
                }else {
                    // Without a digital block, a product whose origin is a digital location is
                    // still shown as digital, and in that case voucher_produk is not read.
                    // Otherwise a set voucher_produk selects the voucher type.
                    if (adaDigital){
                        radio_digital.setChecked(true);
                    }else if (object1.has("voucher_produk") && object1.optBoolean("voucher_produk",false)){
                        check_produk_khusus.setChecked(true);
                        check_voucher_produk.setChecked(true);
                    }
                }
                // preorder and min_beli are shown as stored. The save path sends them back only
                // when they are positive digit strings.
                if (object1.has("preorder")){
                    preorder.setText(object1.optString("preorder"));
                }
                if (object1.has("min_beli")){
                    txt_min_beli.setText(object1.optString("min_beli"));
                }
                if (object1.has("caption_fisik")){
                    caption_tagihan_fisik.setText(object1.optString("caption_fisik"));
                }
                // The capital price is restored only when it is above 0, matching simpan_data,
                // which sends modal only when it is positive.
                if (object1.has("modal") && object1.optInt("modal") > 0){
                    harga_barang_modal.setText(object1.optString("modal"));
                }
                // This runs after the digital block, so switch_ket_brg ends up showing hide_info
                // (false when absent) even when hide_ket checked it. simpan_data writes the same
                // checkbox to both keys.
                switch_ket_brg.setChecked(object1.optBoolean("hide_info",false));
                // Each stored membership entry is kept only when its id_ship matches one of the
                // entries from GueUtils.getMembershipName. Matches are appended to
                // json_membership, and their names to list_membership in the same order, which
                // keeps the two aligned. Unmatched entries are dropped and are absent from the
                // next save.
                if (object1.has("membership")){
                    if (GueUtils.getMembershipName(editBarang.this) != null){
                        JSONArray array2 = GueUtils.getMembershipName(editBarang.this);
                        for (int yz =  0;yz < object1.getJSONArray("membership").length();yz++){
                            JSONObject member = object1.getJSONArray("membership").getJSONObject(yz);
                            for (int i = 0; i < array2.length(); i++){
                                JSONObject newobject = array2.getJSONObject(i);
                                if (member.optString("id_ship").equals(newobject.optString("id_ship"))){
                                    json_membership.put(member);
                                    list_membership.add(newobject.optString("nama_ship"));
                                }
                            }
                        }
                        adapter_membership.notifyDataSetChanged();
                    }
                }
            }else {
                // With no settings at all, cashback starts empty and the product counts as digital
                // only through its location.
                add_cashback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GueUtils.addCashback(editBarang.this, null, null);
                    }
                });
                if (adaDigital){
                    radio_digital.setChecked(true);
                }
            }
            // dihapus "2" shows a card whose button asks the server to show the product again
            // (hide_produk, action show, request 10). "3" reuses the card with an upgrade message
            // and a button that opens PricingActivity. Other values leave the card as the layout
            // has it.
            final String dihapus = objectBarang.optString("dihapus");
            if (dihapus.equals("2")){
                CardView card_munculkan_produk = findViewById(R.id.card_munculkan_produk);
                card_munculkan_produk.setVisibility(View.VISIBLE);
                Button btn_munculkan_produk = findViewById(R.id.btn_munculkan_produk);
                btn_munculkan_produk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(editBarang.this)
                                .setMessage("Munculkan produk ini ke aplikasi olshop?")
                                .setPositiveButton("Munculkan Produk", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("url", getString(R.string.endpoint)+"barang/hide_produk.php");
                                        params.put("id_barang",id_barang);
                                        params.put("action","show");
                                        new HttpRequesterNew(editBarang.this, params, 10,editBarang.this);
                                        GueUtils.showSimpleProgressDialog(editBarang.this);
                                    }
                                }).setNegativeButton("Batal",null).show();
                    }
                });
            }else if (dihapus.equals("3")){
                CardView card_munculkan_produk = findViewById(R.id.card_munculkan_produk);
                card_munculkan_produk.setVisibility(View.VISIBLE);
                Button btn_munculkan_produk = findViewById(R.id.btn_munculkan_produk);
                btn_munculkan_produk.setText("Upgrade Paket");
                TextView txt_produk_hide = findViewById(R.id.txt_produk_hide);
                txt_produk_hide.setText("Produk ini tidak aktif karena melebihi kuota paket " +
                        "pada akun anda, Silahkan upgrade premium untuk mengaktifkan kembali produk ini." +
                        "\n\nalroZo berhak menghapus produk yang sudah tidak aktif dalam 3 bulan jika " +
                        "tidak ada upgrade paket.");
                btn_munculkan_produk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(editBarang.this, PricingActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }catch (JSONException e){
            e.printStackTrace();
            GueUtils.gagalUmum(editBarang.this);
        }

        // Each click builds a new add-category dialog whose parent spinner lists "Tidak ada" and
        // then the top-level categories. The spinner and the name field are stored in the
        // activity's fields because saveKategori reads them later, possibly only after the image
        // upload answers.
        add_kategori2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kategoriDialog = new Dialog(editBarang.this);
                kategoriDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_add_kategori, null);
                kategoriDialog.setContentView(dialogView);
                kategoriDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                Button add_kategori_btn = dialogView.findViewById(R.id.add_kategori_btn);
                final EditText add_kategori_txt = dialogView.findViewById(R.id.add_kategori_txt);
                final ImageView add_gambar_kategori = dialogView.findViewById(R.id.add_gambar_kategori);
                final ArrayList<String> nama_kat_semua = new ArrayList<>();
                nama_kat_semua.add("Tidak ada");
                for (int i = 0; i < list_kategoris_semua.size(); i++) {
                    nama_kat_semua.add(list_kategoris_semua.get(i).getNama_kategori());
                }
                Spinner Sp_nama_kat_semua = dialogView.findViewById(R.id.spinner_kategori_utama);
                spinner_kategori_utama = Sp_nama_kat_semua;
                // The local variable shadows the activity field of the same name, so the field is
                // reached through editBarang.this.
                editBarang.this.add_kategori_txt = add_kategori_txt;
                ArrayAdapter<String> adapterKategoris = new ArrayAdapter<>(editBarang.this, android.R.layout.simple_spinner_item, nama_kat_semua);
                adapterKategoris.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                Sp_nama_kat_semua.setAdapter(adapterKategoris);
                add_kategori_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(add_kategori_txt.getText().toString())) {
                            add_kategori_txt.setError("Masukkan nama kategori");
                            add_kategori_txt.requestFocus();
                        } else {
                            // A picked image is uploaded first (request 8), and the category is
                            // saved from that handler. With no image, the category is saved at
                            // once (request 5).
                            uploadimage();
                        }
                    }
                });
                add_gambar_kategori.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picker only records the cropped file's path and shows the image;
                        // nothing is uploaded until the save button is pressed. Business-tier
                        // shops get the larger crop settings.
                        imagePicker = new ImagePicker(editBarang.this, null, new OnImagePickedListener() {
                            @Override
                            public void onImagePicked(Uri imageUri) {
                                add_gambar_kategori.setImageURI(imageUri);
                                file_kategori = imageUri.getPath();
                            }
                        });
                        if (GueUtils.tipePremium(editBarang.this).equals("bisnis")){
                            imagePicker.setWithImageCrop(2,1,600,500);
                        }else {
                            imagePicker.setWithImageCrop(2,1,300,200);
                        }
                        imagePicker.choosePicture(true);
                    }
                });
                kategoriDialog.show();
            }
        });

        //membership pengaturan
        edit_produk_membership = findViewById(R.id.edit_produk_membership);
        add_produk_membership = findViewById(R.id.add_produk_membership);
        // Opens the membership dialog empty; its result comes back through OnMembershipSet.
        add_produk_membership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetMembershipData data = new SetMembershipData();
                data.setOnMembershipProdukSet(editBarang.this);
                data.show(getSupportFragmentManager(),"setmembershipdata");
            }
        });

        // Opens the membership dialog in edit mode for the selected entry, passing its data_ship,
        // id, name and position. With an empty list the selected position is -1, getJSONObject
        // throws, the exception is swallowed and the dialog opens as if adding.
        edit_produk_membership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetMembershipData data = new SetMembershipData();
                data.setOnMembershipProdukSet(editBarang.this);
                try {
                    JSONObject object = json_membership.getJSONObject(spinner_produk_membership.getSelectedItemPosition());
                    data.setEdit(true,
                            object.getJSONObject("data_ship"),
                            object.optString("id_ship"),
                            spinner_produk_membership.getSelectedItem().toString(),
                            spinner_produk_membership.getSelectedItemPosition());
                }catch (Exception e){

                }
                data.show(getSupportFragmentManager(),"setmembershipdata");
            }
        });

        // After confirmation, moves the product to the top of the product list (request 9). The
        // response only shows a success or failure toast.
        naikkan_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(editBarang.this)
                        .setMessage("Naikkan produk ini keatas daftar produk?")
                        .setPositiveButton("Naikkan Produk", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("url", getString(R.string.help)+"barang/naikkan_produk.php");
                                params.put("id_aplikasi",GueUtils.id_aplikasi(editBarang.this));
                                params.put("id_barang",id_barang);
                                new OkhttpRequester(editBarang.this,params, 9,editBarang.this);
                                GueUtils.showSimpleProgressDialog(editBarang.this);
                            }
                        }).setNegativeButton("Batal",null).show();
            }
        });

        // After confirmation, hides the product from the shop app through hide_produk with action
        // hide (request 10), the same endpoint the show button uses.
        sembunyikan_produk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(editBarang.this)
                        .setMessage("Sembunyikan produk ini dari aplikasi olshop?")
                        .setPositiveButton("Sembunyikan", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("url", getString(R.string.endpoint)+"barang/hide_produk.php");
                                params.put("id_barang",id_barang);
                                params.put("action","hide");
                                new HttpRequesterNew(editBarang.this, params, 10,editBarang.this);
                                GueUtils.showSimpleProgressDialog(editBarang.this);
                            }
                        }).setNegativeButton("Batal",null).show();
            }
        });
    }

    /**
     * Sends the new category as request 5. The dialog fields must already be set; otherwise it
     * only asks the user to retry. Parent position 0 ("Tidak ada") sends id_parent "0", and
     * position p sends the id of list_kategoris_semua entry p - 1, so with parents Tidak ada, A,
     * B, choosing B sends B's id. filename is null when no image was picked and is then left out.
     */
    private void saveKategori(String filename) {
        if (add_kategori_txt != null && spinner_kategori_utama != null){
            HashMap<String, String> params = new HashMap<>();
            params.put("url", getString(R.string.help)+"toko/kategori/add_kategori_new.php");
            if (filename != null){
                params.put("nama_file",filename);
            }
            if (spinner_kategori_utama.getSelectedItemPosition() == 0){
                params.put("id_parent","0");
            }else{
                params.put("id_parent",list_kategoris_semua.get(spinner_kategori_utama.getSelectedItemPosition() - 1).getId_kategori());
            }
            params.put("id_client", GueUtils.id_client(editBarang.this));
            params.put("id_aplikasi",GueUtils.id_aplikasi(editBarang.this));
            params.put("nama_kategori",add_kategori_txt.getText().toString());
            new OkhttpRequester(editBarang.this, params, 5,editBarang.this);
            GueUtils.showSimpleProgressDialog(this, "", "Menyimpan kategori", false);
        }else{
            Toasty.warning(this, "Silahkan coba kembali", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uploads the picked category image to the image processor as request 8; that handler passes
     * the returned file name to saveKategori. With no image picked, it goes straight to
     * saveKategori(null).
     */
    private void uploadimage() {
        if(file_kategori != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", GueUtils.getImageProcesor(editBarang.this) + "add_kategori.php");
            params.put("tkn", getString(R.string.tk) + GueUtils.id_client(editBarang.this) + getString(R.string.u));
            params.put("id_client", GueUtils.id_client(editBarang.this));
            params.put("filename", file_kategori);
            new OkhttpRequester(editBarang.this, params, 8,this);
            GueUtils.showSimpleProgressDialog(this, "", "Mengupload gambar kategori", false);
        }else{
           saveKategori(null);
        }
    }

    /**
     * Maps the server's multi_varian number to a flag: 1 gives true, and any other value gives
     * false.
     */
    private Boolean cekMulti(int multi) {
        if (multi == 1){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Free-tier shops may fill only slots 1 and 2; slots 3 to 7 show the upgrade prompt. Otherwise
     * a picker opens: a newly picked file is previewed and uploaded under request 3 as type utama
     * for slot 1 or item for the other slots. This path does not set id_global.
     */
    private void showPictureDialog(final ImageView imageView, final int position) {
        if (GueUtils.tipePremium(editBarang.this).equals("free") && position > 2) {
            GueUtils.upgrade(editBarang.this,false);
        }else{
            imagePicker = new ImagePicker(editBarang.this, null, new OnImagePickedListener() {
                @Override
                public void onImagePicked(Uri imageUri) {
                    // The image progress bar shown here is hidden again by the next form load, by
                    // a timeout, or by a successful image delete.
                    edit_image_progress.setVisibility(View.VISIBLE);
                    imageView.setImageURI(imageUri);
                    file_update = imageUri.getPath();
                    if (position == 1) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("url", GueUtils.getImageProcesor(editBarang.this) + "edit_gambar.php");
                        params.put("filename", imageUri.getPath());
                        params.put("id_client", GueUtils.id_client(editBarang.this));
                        params.put("tipe", "utama");
                        params.put("tkn", getString(R.string.tk) + GueUtils.id_client(editBarang.this) + getString(R.string.u));
                        new OkhttpRequester(editBarang.this, params, 3,editBarang.this);
                        GueUtils.showSimpleProgressDialog(editBarang.this, "", "Mengupload gambar produk", false);
                    } else {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("url", GueUtils.getImageProcesor(editBarang.this) + "edit_gambar.php");
                        params.put("filename", imageUri.getPath());
                        params.put("id_client", GueUtils.id_client(editBarang.this));
                        params.put("tipe", "item");
                        params.put("tkn", getString(R.string.tk) + GueUtils.id_client(editBarang.this) + getString(R.string.u));
                        new OkhttpRequester(editBarang.this, params, 3,editBarang.this);
                        GueUtils.showSimpleProgressDialog(editBarang.this, "", "Mengupload gambar produk", false);
                    }
                    //kirim
                }
            });
            // Business-tier shops get the larger square crop settings; updateGambar makes the same
            // choice.
            if (GueUtils.tipePremium(editBarang.this).equals("bisnis")){
                imagePicker.setWithImageCrop(1,1,800,800);
            }else {
                imagePicker.setWithImageCrop(1,1,400,400);
            }

            // An image that was uploaded before skips the upload. Its URL is shown in the slot,
            // and the picker's object, tagged with the slot's tipe and new_upload false, goes
            // straight into the request-3 handler as if the processor had answered. That handler
            // continues only when the object carries status "ok".
            imagePicker.setOnImagePickedByUploaded(new OnImagePickedByUploaded() {
                @Override
                public void imageResultUrl(final JSONObject object) {
                    try {
                        edit_image_progress.setVisibility(View.VISIBLE);
                        Picasso.with(editBarang.this).load(object.optString("file_name")).placeholder(R.drawable.progress_image).fit().into(imageView);
                        if(position == 1){
                            object.put("tipe","utama");
                        }else{
                            object.put("tipe","item");
                        }
                        object.put("new_upload",false);
                        onTaskCompleted(object.toString(),3);
                    } catch (Exception e) {
                    }
                }
            });
            imagePicker.choosePicture(true);
        }
    }

    /**
     * Request 400 is the duplicate screen; its RESULT_OK closes this screen with RESULT_OK as
     * well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 400){
            if (resultCode == Activity.RESULT_OK) {
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        }else {
            // Other results go to the address dialog while it is shown under the tag "add_alamat",
            // and otherwise to the image picker, if one was opened.
            Fragment frag = getSupportFragmentManager().findFragmentByTag("add_alamat");
            if (frag != null) {
                frag.onActivityResult(requestCode, resultCode, intent);
            }else if (imagePicker != null) {
                imagePicker.handleActivityResult(resultCode, requestCode, intent);
            }
        }
    }

    /**
     * Permission results go to the most recently created picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imagePicker.handlePermission(requestCode, grantResults);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_barang,menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Save checks the form in a fixed order and stops at the first failure: name, description,
     * variants when the switch is on, price, weight, stock, the price floor for physical products,
     * category, location. A failure either focuses the field or opens the dialog that fixes it
     * (variant, category or location). Only a form that passes every check reaches simpan_data.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home){
            finish();
        }else if (id == R.id.update_barang){
            //validasi form terlebih dahulu
            boolean cancel = false;
            View focusView = null;
            if(TextUtils.isEmpty(nama_barang.getText().toString())){
                nama_barang.setError("Silahkan isi nama produk");
                focusView = nama_barang;
                cancel = true;
            }else if(TextUtils.isEmpty(mEditor.getHtml())){
                focusView = mEditor;
                mEditor.requestFocus();
                Toasty.warning(this, "Masukkan deskripsi lengkap", Toast.LENGTH_SHORT, true).show();
                cancel = true;
            }else if(switch_varian.isChecked() && (list_varian == null || list_varian.isEmpty())){
                add_varian.performClick();
                Toasty.warning(editBarang.this, "Tambahkan varian produk").show();
                cancel = true;
            }else if(TextUtils.isEmpty(harga_barang.getText().toString())){
                harga_barang.setError("Silahkan isi harga produk");
                focusView = harga_barang;
                cancel = true;
            }else if(TextUtils.isEmpty(berat.getText().toString())){
                berat.setError("Silahkan isi berat produk");
                focusView = berat;
                cancel = true;
            }else if(TextUtils.isEmpty(jumlah_stok.getText().toString())){
                jumlah_stok.setError("Silahkan isi jumlah stok produk");
                focusView = jumlah_stok;
                cancel = true;
            }else if(harga_barang.getCleanIntValue() < 100 && radio_fisik.isChecked()){
                harga_barang.setError("Harga produk harus lebih dari 100");
                focusView = harga_barang;
                cancel = true;
            }else if (spinner_kategori.getSelectedItem() == null){
                Toasty.warning(editBarang.this, "Tambahkan kategori produk terlebih dulu", Toast.LENGTH_LONG, true).show();
                add_kategori2.performClick();
                cancel = true;
            }else if (spinner_lokasi.getSelectedItem() == null){
                Toasty.warning(editBarang.this, "Tambahkan lokasi pengiriman terlebih dulu", Toast.LENGTH_LONG, true).show();
                add_lokasi.performClick();
                cancel = true;
            }

            if(cancel){
                if (focusView != null){
                    focusView.requestFocus();
                }
            }else {
                simpan_data();
            }
        }else if (id == R.id.hapus_barang){
            new AlertDialog.Builder(editBarang.this)
                    .setTitle("Hapus Produk")
                    .setMessage("Apa anda yakin ingin menghapus produk ini?")
                    .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            hapusBarang();
                        }
                    }).setNegativeButton("Batal",null).
                    setIcon(R.drawable.ic_warning_48px).show();
        }
        // Every item falls through to the superclass, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers delete (index 0, after a second confirmation) or replace (index 1) for a filled image
     * slot, passing along the slot's server id.
     */
    private void dialogPilih(final String idgambar, final ImageView gambar) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pilih Aksi");
        builder.setIcon(R.drawable.ic_image_48px);
        String[] pilihan_aksi = {"Hapus Gambar", "Ganti Gambar"};
        builder.setItems(pilihan_aksi, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        new AlertDialog.Builder(editBarang.this)
                                .setTitle("Hapus Gambar")
                                .setMessage("Apa anda yakin ingin menghapus gambar ini?")
                                .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        hapusGambar(gambar, idgambar);
                                    }
                                }).setNegativeButton("Batal",null).
                                setIcon(R.drawable.ic_warning_48px).show();
                        break;

                    case 1:
                        updateGambar(gambar, idgambar);
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Asks the server to delete the image as request 2 and clears the slot at once, without
     * waiting for the answer. A new click on the slot therefore opens the picker for a fresh
     * upload.
     */
    private void hapusGambar(ImageView gambar, String idgambar) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint)+"barang/hapus_foto_produk.php");
        params.put("id_gambar_barang", idgambar);
        params.put("id_barang", id_barang);
        params.put("id_client", GueUtils.id_client(editBarang.this));
        new HttpRequesterNew(editBarang.this, params, 2,editBarang.this);
        edit_image_progress.setVisibility(View.VISIBLE);
        GueUtils.showSimpleProgressDialog(editBarang.this,"Silahkan tunggu","Menghapus gambar produk",false);
        gambar.setImageDrawable(null);
    }

    /**
     * Replaces an existing image. The picked file is previewed and uploaded with tipe update, and
     * id_global is set to the slot's id so the request-3 handler sends it as id_gambar_barang. A
     * reused image also sets id_global and goes straight into that handler with new_upload false.
     */
    private void updateGambar(final ImageView gambar, final String idgambar) {
        imagePicker = new ImagePicker(editBarang.this, null, new OnImagePickedListener() {
            @Override
            public void onImagePicked(Uri imageUri) {
                gambar.setImageURI(imageUri);
                file_update = imageUri.getPath();
                HashMap<String, String> params = new HashMap<>();
                params.put("url", GueUtils.getImageProcesor(editBarang.this) + "edit_gambar.php");
                params.put("filename", imageUri.getPath());
                params.put("id_client",  GueUtils.id_client(editBarang.this));
                params.put("tipe", "update");
                id_global = idgambar;
                params.put("tkn", getString(R.string.tk) + GueUtils.id_client(editBarang.this) + getString(R.string.u));
                new OkhttpRequester(editBarang.this,params, 3,editBarang.this);
                GueUtils.showSimpleProgressDialog(editBarang.this,"","Mengganti gambar produk",false);
                //kirim
            }
        });
        if (GueUtils.tipePremium(editBarang.this).equals("bisnis")){
            imagePicker.setWithImageCrop(1,1,800,800);
        }else {
            imagePicker.setWithImageCrop(1,1,400,400);
        }

        imagePicker.setOnImagePickedByUploaded(new OnImagePickedByUploaded() {
            @Override
            public void imageResultUrl(final JSONObject object) {
                id_global = idgambar;
                try {
                    object.put("tipe","update");
                    object.put("new_upload",false);
                    onTaskCompleted(object.toString(),3);
                } catch (Exception e) {
                }
            }
        });
        imagePicker.choosePicture(true);
    }

    /**
     * Collects the whole form into one update_barang request (request 4). Prices go out as clean
     * integer strings from the currency fields. Category and origin ids are looked up by spinner
     * position in the maps built by addData.
     */
    private void simpan_data() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.help)+"barang/update_barang.php");
        params.put("id_barang",id_barang);
        params.put("nama_barang", nama_barang.getText().toString());
        params.put("deskripsi_singkat", deskripsi_singkat.getText().toString());
        params.put("harga_barang", harga_barang.getCleanIntValueString());
        params.put("berat", berat.getText().toString());
        params.put("jumlah_stok", jumlah_stok.getText().toString());
        params.put("merek", merek.getText().toString());
        params.put("warna", warna.getText().toString());
        params.put("ukuran", ukuran.getText().toString());
        params.put("dalam_kotak", dalam_kotak.getText().toString());
        // grosir is set from jsarray when the tier helper built one with a first element, and is
        // then forced to an empty string when hargaG is empty. An untouched loaded tier list sends
        // no grosir key at all, since jsarray is still null and hargaG is not empty.
        if (jsarray != null && !jsarray.isNull(0)){
            params.put("grosir", jsarray.toString());
        }
        if (hargaG.isEmpty()){
            params.put("grosir", "");
        }
        //tambah object setting_barang
        JSONObject object = new JSONObject();
        // Any exception thrown inside this block jumps past the put of setting_barang at its end,
        // so the request then carries no setting_barang key at all. Both catches only print the
        // stack trace.
        try {
            if (hasil_cashback != null){
                object.put("cashback",hasil_cashback);
            }
            // A digital product gets a digital object with caption, input type, required flag,
            // hide_ket and only_one. The special-type flags are written only when
            // check_produk_khusus is on, and voucher_produk goes at the top level rather than
            // inside digital. A physical product carries only caption_fisik, and only when it is
            // filled.
            if (radio_digital.isChecked()){
                JSONObject object1 = new JSONObject();
                if (!TextUtils.isEmpty(caption_tagihan.getText().toString())){
                    object1.put("caption",caption_tagihan.getText().toString());
                }else {
                    object1.put("caption","");
                }
                if (radio_d_teks.isChecked()){
                    object1.put("tipe_input","teks");
                }else {
                    object1.put("tipe_input","angka");
                }
                if (check_tagihan_wajib.isChecked()){
                    object1.put("wajib_isi",true);
                }else {
                    object1.put("wajib_isi",false);
                }
                if (switch_ket_brg.isChecked()){
                    object1.put("hide_ket",true);
                }else {
                    object1.put("hide_ket",false);
                }
                if (check_produk_khusus.isChecked()){
                    object1.put("is_pln_pra",check_pln_inquiry.isChecked());
                    object1.put("is_emoney_bebas",check_emoney.isChecked());
                    object.put("voucher_produk",check_voucher_produk.isChecked());
                }
                object1.put("only_one",check_limitdigital.isChecked());
                object.put("digital",object1);
            }else {
                if(!TextUtils.isEmpty(caption_tagihan_fisik.getText().toString())){
                    object.put("caption_fisik",caption_tagihan_fisik.getText().toString());
                }
            }
            // preorder and min_beli are sent only as strings of digits above zero. BigInteger does
            // the sign check, so long inputs cannot overflow. "0" and "" are left out, "-5" fails
            // the digit check, and "007" is sent unchanged.
            if (!TextUtils.isEmpty(preorder.getText().toString()) &&
                    TextUtils.isDigitsOnly(preorder.getText().toString()) &&
                    new BigInteger(preorder.getText().toString()).signum() > 0){
                object.put("preorder",preorder.getText().toString());
            }
            if (!TextUtils.isEmpty(txt_min_beli.getText().toString()) &&
                    TextUtils.isDigitsOnly(txt_min_beli.getText().toString()) &&
                    new BigInteger(txt_min_beli.getText().toString()).signum() > 0){
                object.put("min_beli",txt_min_beli.getText().toString());
            }
            // hide_info is always written. membership is written whenever json_membership exists,
            // which addData ensures, so an empty array goes out when there are no memberships.
            // modal is sent only when it is above 0.
            object.put("hide_info",switch_ket_brg.isChecked());
            if (json_membership != null){
                object.put("membership", json_membership);
            }
            if (harga_barang_modal.getCleanIntValue() > 0){
                object.put("modal",harga_barang_modal.getCleanIntValue());
            }
            params.put("setting_barang",object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        params.put("garansi", garansi.getText().toString());
        params.put("sku", sku.getText().toString());
        params.put("deskripsi_panjang", mEditor.getHtml());
        // The category id comes from id_Kategori by spinner position. The origin id comes from the
        // physical or digital map according to the radio, and the radio listener has attached the
        // matching adapter to spinner_lokasi.
        params.put("id_kategori", id_Kategori.get(spinner_kategori.getSelectedItemPosition()));
        if (radio_fisik.isChecked()){
            params.put("id_origin", id_origin_fisik.get(spinner_lokasi.getSelectedItemPosition()));
        }else {
            params.put("id_origin", id_origin_digital.get(spinner_lokasi.getSelectedItemPosition()));
        }
        // The condition is sent as the selected display text of the condition spinner.
        params.put("kondisi", spinner_kondisi.getSelectedItem().toString());
        // harga_barang_asli is sent only when it is above the sale price, otherwise "0". Sale
        // 90000 with original 120000 sends 120000; sale 90000 with original 80000 sends 0.
        if (harga_barang.getCleanIntValue() < harga_barang_asli.getCleanIntValue()){
            params.put("harga_barang_asli", harga_barang_asli.getCleanIntValueString());
        }else{
            params.put("harga_barang_asli", "0");
        }
        // Variants are encoded with short keys: tit title, har price, sto stock, mul "1" or "0",
        // ops the options as a JSON array string, and hasl the original price only when it is
        // above 0. The first variant is tagged tipe_var utama and each later one item. The array
        // is sent only when the dialog reported edits. An exception sends "none", as does a
        // product without variants or with the switch off.
        if (list_varian != null && switch_varian.isChecked()){
            try {
                JSONArray array = new JSONArray();
                for (ListVarian c : list_varian){
                    JSONObject varian = new JSONObject();
                    varian.put("tit",c.getJudul());
                    varian.put("har",c.getHarga_produk());
                    varian.put("sto",c.getStok());
                    if (c.getMulti_varian()) {
                        varian.put("mul","1");
                    }else {
                        varian.put("mul","0");
                    }
                    JSONArray pilihan = new JSONArray();
                    for (String y : c.getList_pilhan()){
                        pilihan.put(y);
                    }
                    varian.put("ops",pilihan.toString());
                    if (array.length() == 0){
                        varian.put("tipe_var","utama");
                    }else {
                        varian.put("tipe_var","item");
                    }
                    if (c.getHarga_asli_var() != null && c.getHarga_asli_var() > 0){
                        varian.put("hasl",c.getHarga_asli_var());
                    }
                    array.put(varian);
                }
                if (isEditedVarian){
                    params.put("list_varian",array.toString());
                }
            }catch (Exception e){
                params.put("list_varian","none");
            }
        }else{
            params.put("list_varian","none");
        }
        new OkhttpRequester(editBarang.this,params,4,this);
        GueUtils.showSimpleProgressDialog(editBarang.this,"","Menyimpan data produk",false);
    }

    /**
     * Deletes the product as request 6; its handler closes the screen on success.
     */
    private void hapusBarang() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.help)+"barang/hapus_barang.php");
        params.put("id_barang", id_barang);
        params.put("id_aplikasi",GueUtils.id_aplikasi(editBarang.this));
        new OkhttpRequester(editBarang.this,params,6,editBarang.this);
        GueUtils.showSimpleProgressDialog(editBarang.this,"","Menghapus data produk",false);
    }

    /**
     * Rebuilds jsarray and the tier labels from hargaG. It skips the last row, which is the empty
     * input, and any row whose quantity field is still enabled. A tier's upper bound is the next
     * row's quantity minus one, unless the next row is the input row. With rows 10 (locked), 20
     * (locked) and the blank row, lengthGrosir is 3 and i runs 0 and 1, giving "10 - 19 produk =
     * ..." and "20 > produk = ...". The spinner adapter is replaced only when a label was made;
     * jsarray is rebuilt on every call.
     */
    @Override
    public void onHargaGrosirSet() {
        ArrayList<String> label_grosir = new ArrayList<>();
        int lengthGrosir = hargaG.size();
        try {
            jsarray = new JSONArray();
            for (int i = 0; i < lengthGrosir-1; i++){
                int u = i + 1;
                if (!hargaG.get(i).getJumlah_produk().isEnabled()){
                    JSONObject object = new JSONObject();
                    object.put("jumlah", hargaG.get(i).getJumlah_produk().getText().toString());
                    // The JSON keeps the clean integer price, while the label uses the field's
                    // displayed text.
                    object.put("harga", hargaG.get(i).getHarga_grosir().getCleanIntValueString());
                    jsarray.put(object);
                    // the last entry of hargaG is the empty input row
                    if (lengthGrosir - 1 > u){
                        int batas = Integer.parseInt(hargaG.get(u).getJumlah_produk().getText().toString()) - 1;
                        label_grosir.add(hargaG.get(i).getJumlah_produk().getText().toString()+" - "+
                                String.valueOf(batas)+" produk"+
                                " = "+hargaG.get(i).getHarga_grosir().getText().toString());
                    }else {
                        label_grosir.add(hargaG.get(i).getJumlah_produk().getText().toString()+" > produk"+
                                " = "+hargaG.get(i).getHarga_grosir().getText().toString());
                    }
                }
            }
            if (!label_grosir.isEmpty()){
                ArrayAdapter<String> adapterG = new ArrayAdapter<String>(editBarang.this,
                        android.R.layout.simple_spinner_item, label_grosir);
                adapterG.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_grosir.setAdapter(adapterG);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Removes the tier spinner's adapter and empties hargaG. The reset button calls it after
     * clearing hargaG itself.
     */
    @Override
    public void onHargaReset() {
        //hihapus data spinner grosir
            spinner_grosir.setAdapter(null);
            hargaG.clear();

    }

    /**
     * Stores the cashback settings and shows a one-line summary. Type persen gives "Cashback 5%.
     * Maksimal " plus the formatted maximum; any other type gives "Cashback " plus the formatted
     * amount and a period. Tapping the label shows the full settings. addData also calls this
     * method with the loaded cashback.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onCashbackSelected(final JSONObject hasil_cashbacks) {
        hasil_cashback = hasil_cashbacks;
        StringBuilder bld = new StringBuilder();
        bld.append("Cashback ");
        if (hasil_cashback.optString("tipe_cashback").equals("persen")){
            bld.append(hasil_cashback.optString("jumlah_cashback")+"%. ");
            bld.append("Maksimal "+GueUtils.getAngkaHarga(hasil_cashback.optString("maksimal_cashback")));
        }else {
            bld.append(GueUtils.getAngkaHarga(hasil_cashback.optString("jumlah_cashback"))+".");
        }
        cashback_txt.setText(bld);
        cashback_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(editBarang.this)
                        .setMessage(GueUtils.showCashbackInfoJson(hasil_cashbacks)+"\n\n"+"Jika cashback pada level membership tidak disetting, maka pengaturan cashback ini yang akan digunakan.")
                        .setPositiveButton("Tutup",new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
        });
    }

    private Boolean tipeVarian(String tipe_var){
        if (tipe_var.equals("utama")){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Binds the digital-product views and installs their listeners. addData calls it on every
     * load, before the stored settings are applied. The radio_digital listener keeps
     * spinner_lokasi, the weight field and the two note panels in step with the chosen product
     * type.
     */
    private void setDigitalViews(){
        final CardView linier_infodigital = findViewById(R.id.linier_infodigital);
        radio_fisik = findViewById(R.id.radio_fisik);
        radio_digital = findViewById(R.id.radio_digital);
        check_tagihan_wajib = findViewById(R.id.check_tagihan_wajib);
        check_limitdigital = findViewById(R.id.check_limitdigital);
        caption_tagihan = findViewById(R.id.caption_tagihan);
        radio_d_teks = findViewById(R.id.radio_d_teks);
        info_voucher_produk = findViewById(R.id.info_voucher_produk);
        btn_kelola_voucher = findViewById(R.id.btn_kelola_voucher);
        info_emoney = findViewById(R.id.info_emoney);
        final TextView berat_txt = findViewById(R.id.berat_txt);
        radio_digital.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Digital: shows the digital panel, hides the physical notes, switches to the
                // digital locations, hides the weight field and sets it to "0" so the weight check
                // on save passes. Physical: the reverse, with the weight cleared so it must be
                // entered again. The location selection resets to position 0 either way.
                if (b){
                    linier_infodigital.setVisibility(View.VISIBLE);
                    linier_catatanfisik.setVisibility(View.GONE);
                    spinner_lokasi.setAdapter(adapterLokasi_digital);
                    spinner_lokasi.setSelection(0);
                    berat.setVisibility(View.GONE);
                    berat.setText("0");
                    berat_txt.setVisibility(View.GONE);
                }else {
                    linier_infodigital.setVisibility(View.GONE);
                    spinner_lokasi.setAdapter(adapterLokasi);
                    spinner_lokasi.setSelection(0);
                    berat.setVisibility(View.VISIBLE);
                    berat.setText("");
                    berat_txt.setVisibility(View.VISIBLE);
                    linier_catatanfisik.setVisibility(View.VISIBLE);
                }
            }
        });

        Button info_cegah = findViewById(R.id.info_cegah);
        info_cegah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(editBarang.this)
                        .setMessage(R.string.infomulti)
                        .setPositiveButton("Tutup",null);
                builder.show();
            }
        });

        info_pln_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GueUtils.showInfo(editBarang.this,"Jika opsi ini aktif, maka pengecekan ID pelanggan PLN akan dilakukan saat halaman transaksi dibuka." +
                        "\n\nAktifkan opsi ini HANYA jika produk ini merupakan pembelian PLN PRABAYAR.","");
            }
        });
        info_emoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GueUtils.showInfo(editBarang.this,"Aktifkan opsi ini jika anda mengintegrasikan produk ini dengan digiflazz topup emoney bebas nominal","");
            }
        });
        // The initial location adapter follows the radio's current state. When a reload finds the
        // radio already checked, the later setChecked(true) causes no change and no listener call,
        // so this line is what attaches the new digital adapter.
        if (radio_digital.isChecked()){
            spinner_lokasi.setAdapter(adapterLokasi_digital);
        }else {
            spinner_lokasi.setAdapter(adapterLokasi);
        }

        // The manage-voucher button is visible only while voucher_produk is checked, and it opens
        // DialogVoucherProduk for this product id.
        check_voucher_produk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    btn_kelola_voucher.setVisibility(View.VISIBLE);
                }else {
                    btn_kelola_voucher.setVisibility(View.GONE);
                }
            }
        });

        btn_kelola_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogVoucherProduk voucherProduk = new DialogVoucherProduk();
                voucherProduk.initialize(id_barang);
                voucherProduk.show(getSupportFragmentManager(),"voucher_produk");
            }
        });

        // The special-type choices are shown only while check_produk_khusus is on; simpan_data
        // writes their flags only in that state too.
        check_produk_khusus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    nested_radio_produk_khusus.setVisibility(View.VISIBLE);
                }else {
                    nested_radio_produk_khusus.setVisibility(View.GONE);
                }

            }
        });

        info_voucher_produk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(editBarang.this)
                        .setMessage(R.string.infovoucher)
                        .setPositiveButton("Tutup",null);
                builder.show();
            }
        });
    }

    /**
     * Stores the variant list and derives the single-product fields from it: the price becomes the
     * first variant's price, and the stock becomes the sum of all variant stocks. Variants priced
     * 10000 and 12000 with stock 3 and 5 set the price to 10000 and the stock to 8. An empty list
     * throws at get(0) after the spinner is set; the exception is swallowed and isEditedVarian
     * keeps its old value.
     */
    @Override
    public void listVarian(ArrayList<ListVarian> list_varian,Boolean isEdited) {
        try {
            this.list_varian = list_varian;
            ArrayList<String> nama_varian = new ArrayList<>();
            int total_stok = 0;
            for (ListVarian c : list_varian){
                nama_varian.add(c.getJudul());
                total_stok = total_stok + c.getStok();
            }
            ArrayAdapter<String> adapterVarian = new ArrayAdapter<>(editBarang.this,android.R.layout.simple_spinner_item,
                    nama_varian);
            adapterVarian.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_varian.setAdapter(adapterVarian);
            harga_barang.setText(list_varian.get(0).getHarga_produk().toString());
            jumlah_stok.setText(String.valueOf(total_stok));
            isEditedVarian = isEdited;
        }catch (Exception e){

        }
    }

    /**
     * Adds or replaces one membership entry, keeping json_membership and list_membership aligned.
     * A null position means adding: if the id_ship is already in the list, a warning shows and
     * nothing is added. A given position replaces the entry at that index in both lists.
     */
    @Override
    public void OnMembershipSet(String id_ship, String nama_ship, JSONObject data_ship, Integer position) {
        try {
            Boolean cek = true;
            if (position == null){
                JSONObject object;
                for (int i = 0; i < json_membership.length(); i++){
                    object = json_membership.getJSONObject(i);
                    if (id_ship.equals(object.optString("id_ship"))){
                        cek = false;
                        Toasty.warning(editBarang.this,"Membership ini sudah ada di list anda, silahkan edit atau hapus",Toast.LENGTH_LONG).show();
                    }
                }
            }

            if (cek) {
                JSONObject object = new JSONObject();
                object.put("id_ship", id_ship);
                object.put("data_ship", data_ship);
                if (position == null){
                    json_membership.put(object);
                    list_membership.add(nama_ship);
                }else {
                    json_membership.put(position, object);
                    list_membership.set(position, nama_ship);
                }
                adapter_membership.notifyDataSetChanged();
            }
        }catch (Exception e){
        }
    }

    /**
     * Removes the entry selected in the membership spinner from both lists; the entry is chosen by
     * the spinner's current selection. With nothing selected the position is -1, isNull reports
     * true for it, and nothing is removed.
     */
    @Override
    public void deleteMembership(Integer position) {
        if (json_membership.length() > 0 &&
                !json_membership.isNull(spinner_produk_membership.getSelectedItemPosition())){
            json_membership.remove(spinner_produk_membership.getSelectedItemPosition());
            list_membership.remove(spinner_produk_membership.getSelectedItemPosition());
            adapter_membership.notifyDataSetChanged();
        }
    }


}
