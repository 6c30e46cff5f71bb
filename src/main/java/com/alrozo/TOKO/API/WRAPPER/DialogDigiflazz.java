/*
 * Runs a full-screen dialog where the user keeps a list of PRABAYAR and PASCABAYAR digital
 * products tied to a provider account, edits that list locally and sends all edits to the server
 * in one save. Every network call goes through HttpRequesterNew with this fragment as listener,
 * and onTaskCompleted dispatches on the request code: 1 loads the list and account fields, 2
 * fetches one product to add, 3 saves, 4 checks SKU codes against the provider price list, 5
 * answers the agreement activation and 6 answers a migration. Edits only change each item's
 * StatusProdukDigi mark inside list_digi_utama, and the search filter, add limit, validation and
 * save step all read and write those same marks. A code-1 load must succeed before the settings,
 * search and add buttons work, because their listeners are attached only in its ok branch.
 */
package com.alrozo.TOKO.API.WRAPPER;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.ISelectedData;
import com.alrozo.OnDataSearchSet;
import com.alrozo.R;
import com.alrozo.SEARCH.DataSearch;
import com.alrozo.TOKO.API.ANALISA.DialogAnalisaPPOB;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements AsyncTaskCompleteListener so each HttpRequesterNew started here reports back to
 * onTaskCompleted with the request code given when it was created; onTimeOut is empty, so a
 * timeout changes nothing in this fragment.
 */
public class DialogDigiflazz extends DialogFragment implements AsyncTaskCompleteListener {

    ImageView search_digi;
    ShimmerRecyclerView rv_digiflazz;
    FloatingActionButton fab_digi, fab_digi_validate;
    Recycle_Digi recycle_digi;
    LinearLayout digi_nodata;
    /**
     * The single product list shared by the filter, the add limit, the save step, validation and
     * the analysis dialog; it stays null until the first code-1 reply, and onStart tests that null
     * to decide whether to load.
     */
    ArrayList<list_digi> list_digi_utama;
    ImageView setting_digi,simpan_digi;

    /**
     * Account fields copied from the ok branch of the code-1 reply; before any load they are null,
     * except jumlah_kuota which starts as the text "0".
     */
    String username, api_key , payload_url, status_wrapper, secret,jumlah_kuota = "0";
    boolean konfirmasi_switch = true;
    /**
     * Text last typed in the add-product search, kept across taps of the add button so the search
     * reopens with that query.
     */
    String last_query = null;
    /**
     * Set only when a product is added through a code-2 reply, and cleared by a successful save or
     * activation; the close button reads it to decide whether to offer saving first.
     */
    boolean not_saved = false;

    /**
     * Filter chosen in the search dialog, or null when none is active; searchDataDigi applies it
     * and the search dialog reads it back to refill its fields.
     */
    JSONObject filter_setting = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with attachToRoot false because the DialogFragment places the returned view
        // inside its own dialog window.
        View v = inflater.inflate(R.layout.dialog_digi, container, false);
        ImageButton btnClose = (ImageButton) v.findViewById(R.id.button_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With unsaved additions the user may save or discard. Choosing save only triggers
                // the save icon's click, so the fragment stays open until closed again; Batal
                // closes without sending anything.
                if(not_saved){
                    //show warning alert
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Anda memiliki perubahan yang belum disimpan, apakah anda ingin menyimpan perubahan?")
                            .setPositiveButton("Simpan perubahan", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                simpan_digi.performClick();
                                }
                            })
                            .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                @Override
                            public void onClick(DialogInterface dialog, int which) {
                                    dismiss();
                                }
                            })
                            .show();
                }else{
                    dismiss();
                }
            }
        });
        // initializeview assigns every view and the adapter that the reply callbacks use, so it
        // must run before any request is started in onStart.
        initializeview(v);
        return v;

    }

    /**
     * Binds views and creates the adapter; only the save icon gets a listener here, while
     * settings, search, add and validate are wired after the first ok load.
     */
    private void initializeview(View v) {

        setting_digi = (ImageView) v.findViewById(R.id.setting_digi);
        simpan_digi = (ImageView) v.findViewById(R.id.simpan_digi);
        digi_nodata = (LinearLayout) v.findViewById(R.id.digi_nodata);
        fab_digi = (FloatingActionButton) v.findViewById(R.id.fab_digi);
        rv_digiflazz = (ShimmerRecyclerView) v.findViewById(R.id.rv_digiflazz);
        search_digi = v.findViewById(R.id.search_digi);
        recycle_digi = new Recycle_Digi(getActivity(), this);
        rv_digiflazz.setAdapter(recycle_digi);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rv_digiflazz.setLayoutManager(linearLayoutManager);
        // setHasFixedSize tells RecyclerView that item changes never alter the view's own size, so
        // it can skip relayout of the container on updates.
        rv_digiflazz.setHasFixedSize(true);
        fab_digi_validate = v.findViewById(R.id.fab_digi_validate);
        simpan_digi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpanDigi();
            }
        });


    }

    /**
     * Turns the marks in list_digi_utama into three JSON arrays of product ids: ADD_PRODUK items
     * split by type into list_pasca or list_produk, DELETE items into list_delete, and items with
     * any other mark are not sent. For example one new PASCABAYAR item, two new PRABAYAR items and
     * one deleted item give one id in list_pasca, two in list_produk and one in list_delete. The
     * reply is handled as request code 3.
     */
    private void simpanDigi() {
        try {
            Map<String, String> postData = new HashMap();
            postData.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper/wrapper_v2/simpan_digi.php");

            JSONArray list_produk= new JSONArray();
            JSONArray list_pasca= new JSONArray();
            JSONArray list_delete= new JSONArray();
            // If no list has been loaded yet the loop throws, the empty catch swallows it and no
            // request or progress dialog appears.
            for(list_digi list:list_digi_utama){
                if(list.getStatusProdukDigi() == StatusProdukDigi.ADD_PRODUK){
                    if(list.getTipeProduk() == TipeProdukDigi.PASCABAYAR) {
                        list_pasca.put(list.getId_barang());
                    }else {
                        list_produk.put(list.getId_barang());
                    }
                }else if(list.getStatusProdukDigi() == StatusProdukDigi.DELETE){
                    list_delete.put(list.getId_barang());
                }
            }
            postData.put("list_produk",list_produk.toString());
            postData.put("list_pasca",list_pasca.toString());
            postData.put("list_delete",list_delete.toString());

            // Request code 3 sends the reply to the save branch of onTaskCompleted, which reloads
            // the list only when the server answers ok.
            new HttpRequesterNew(getActivity(), postData, 3, this);
            GueUtils.showSimpleProgressDialog(getActivity(),"","Menyimpan list produk",false);
        }catch (Exception e){

        }

    }

    /**
     * Reached when a load reports status migrasi; a successful code-6 reply calls getData, so the
     * list is requested again once migration finishes.
     */
    private void migrasiDigiData() {
        GueUtils.showSimpleProgressDialog(getActivity(),"Silahkan tunggu","Melakukan migrasi data...",false);
        Map<String, String> postData = new HashMap();
        postData.put("url", getActivity().getString(R.string.endpoint)+"toko/api/wrapper/wrapper_v2/migrasi_digi.php");
        new HttpRequesterNew(getActivity(), postData, 6, this);
    }

    /**
     * Requests the stored product list and account fields as code 1 and shows the shimmer
     * placeholder until the reply hides it.
     */
    private void getData() {
        Map<String, String> postData = new HashMap();
        postData.put("url", getActivity().getString(R.string.endpoint)+"toko/api/wrapper/wrapper_v2/get_data.php");
        new HttpRequesterNew(getActivity(), postData, 1, this);
        rv_digiflazz.setVisibility(View.VISIBLE);
        rv_digiflazz.showShimmerAdapter();
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        if (requestCode == 1) {
            try {
                // The list is replaced rather than merged on every code-1 reply, so all local
                // marks are dropped; the save branch calls getData only after the server accepted
                // the changes.
                list_digi_utama = new ArrayList<list_digi>();
                JSONObject object = new JSONObject(response);
                if (object.optString("status").equals("ok")) {
                    if (object.has("data")) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objectProduk = jsonArray.getJSONObject(i);
                            // Each item is built with 0 as its last argument; its type is changed
                            // only when the is_pasca key is present.
                            list_digi list = new list_digi(objectProduk.optString("id_barang"),
                                    objectProduk.optString("id_kategori"), objectProduk.optString("nama_barang"),
                                    objectProduk.optString("url_gambar_barang"), objectProduk.optString("harga_barang"), objectProduk.optString("kode_produk"), 0);

                            // has tests key presence only, so an is_pasca key holding false still
                            // makes the item PASCABAYAR.
                            if (objectProduk.has("is_pasca")) {
                                list.setTipeProduk(TipeProdukDigi.PASCABAYAR);
                            }
                            list_digi_utama.add(list);
                        }
                        recycle_digi.notifyDataSetChanged();
                        // The validate button gets its listener only here, so it does nothing
                        // until a load returns data. Confirming sets the adapter on the list again
                        // and then sends a code-4 check.
                        fab_digi_validate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage("Periksa status integrasi SKU code?")
                                        .setPositiveButton("Periksa status", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                rv_digiflazz.setAdapter(recycle_digi);
                                                validateSKUcode();
                                            }
                                        }).setNegativeButton("Kembali", null).show();
                            }
                        });
                        // When the load reply carries a price list, checkValidData parses it at
                        // once, the same parser code 4 uses, without a separate validation
                        // request.
                        if (object.has("pricelist_digiflazz")) {
                            checkValidData(object.optString("pricelist_digiflazz"));
                        }
                        digi_nodata.setVisibility(View.GONE);
                    } else {
                        digi_nodata.setVisibility(View.VISIBLE);
                    }

                    // Read for every ok status whether or not data was present, so an account with
                    // no products still gets its settings fields filled.
                    username = object.optString("username");
                    api_key = object.optString("api_key");
                    payload_url = object.optString("payload");
                    secret = object.optString("secret_key");
                    status_wrapper = object.optString("status_wrapper");
                    jumlah_kuota = object.optString("kuota");

                    rv_digiflazz.hideShimmerAdapter();
                    // The settings, search and add buttons get listeners only after an ok load;
                    // before that, tapping them has no effect.
                    setSettingButton();
                    setSearchBtn();
                } else if (object.optString("status").equals("none")) {
                    // Status none means no integration yet, so the agreement dialog opens;
                    // accepting it sends an activation request answered as code 5.
                    showAggrement();

                    digi_nodata.setVisibility(View.VISIBLE);
                } else if(object.optString("status").equals("migrasi")){
                    migrasiDigiData();

                }

                // Hides the shimmer for every status, including migrasi, where the later getData
                // shows it again.
                rv_digiflazz.hideShimmerAdapter();
            } catch (Exception e) {
                Toasty.error(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 2) {
            try {
                // Code 2 answers a product picked in the add search started from fab_digi.
                JSONObject object = new JSONObject(response);
                if (object.optString("status").equals("ok")) {
                    JSONObject jsonData = object.getJSONObject("data");
                    list_digi list = new list_digi(jsonData.optString("id_barang"),
                            jsonData.optString("id_kategori"), jsonData.optString("nama_barang"),
                            jsonData.optString("url_gambar_barang"), jsonData.optString("harga_barang"),
                            jsonData.optString("kode_produk"), 0);

                    // Marked ADD_PRODUK so simpanDigi sends it and searchDataDigi leaves it
                    // visible; inserting at index 0 puts it at the top of the list.
                    list.setStatusProdukDigi(StatusProdukDigi.ADD_PRODUK);
                    list_digi_utama.add(0, list);
                    recycle_digi.notifyDataSetChanged();
                    // The only place not_saved becomes true, so only additions, not other marks,
                    // trigger the warning on close.
                    not_saved = true;

                    digi_nodata.setVisibility(View.GONE);
                    rv_digiflazz.hideShimmerAdapter();
                } else {
                    rv_digiflazz.hideShimmerAdapter();
                    Toasty.error(getActivity(), "Gagal mendapatkan data produk", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {

            }

        } else if (requestCode == 3) {
            // Save reply: ok clears not_saved and reloads, which replaces every mark with the
            // server's list; max_pra and max_pasca are server limits shown as 700 and 350
            // products, and any other status only shows a failure toast.
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optString("status").equals("ok")) {
                    not_saved = false;
                    Toasty.success(getActivity(), "Perubahan berhasil disimpan").show();
                    getData();
                }else if(jsonObject.optString("status").equals("max_pra")){
                    Toasty.error(getActivity(), "Maksimal 700 produk untuk prabayar digiflazz", Toast.LENGTH_LONG).show();
                }else if(jsonObject.optString("status").equals("max_pasca")){
                    Toasty.error(getActivity(), "Maksimal 350 produk untuk pascabayar digiflazz", Toast.LENGTH_LONG).show();
                }
                else{
                    Toasty.error(getActivity(), "Perubahan gagal disimpan, coba tutup aplikasi dan buka kembali", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {

            }

        } else if (requestCode == 4) {
            // The check reply is applied only while the fragment is attached and visible, since
            // checkValidData updates the list and the adapter.
            if (!(getActivity() == null)) {
                if (isVisible()) {
                    //then its result ready to shown
                    //let see if we got error
                    checkValidData(response);
                }
            }
        } else if (requestCode == 5) {
            // Activation reply from the agreement flow; on success the whole fragment is
            // dismissed.
            if (GueUtils.cekStatusRespon(response)) {
                not_saved = false;
                Toasty.success(getActivity(), "Layanan berhasil diaktifkan").show();
                dismiss();

            } else {
                Toasty.error(getActivity(), "Perubahan gagal disimpan, coba tutup aplikasi dan buka kembali", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 6) {
            // Migration reply; success starts a fresh code-1 load, failure only shows an error
            // toast.
            if (GueUtils.cekStatusRespon(response)) {
                getData();
            } else {
                Toasty.error(getActivity(), "Terjadi kegagalan migrasi, coba hubungi admin TokoApp", Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Counts items in list_digi_utama carrying the given mark by a linear scan; for marks
     * ADD_PRODUK, VISIBEL, ADD_PRODUK and status ADD_PRODUK the result is 2.
     */
    protected int checkSizeData(StatusProdukDigi status) {
        int count = 0;
        for (list_digi list : list_digi_utama) {
            if (list.getStatusProdukDigi() == status) {
                count += 1;
            }
        }

        return count;

    }

    /**
     * Each tap on the search icon builds a new filter dialog; applying stores filter_setting and
     * runs searchDataDigi, while resetting clears it and unhides hidden items.
     */
    private void setSearchBtn() {
        search_digi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog SearchDigi = new Dialog(getActivity());
                SearchDigi.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_search_digi, null);
                SearchDigi.setContentView(dialogView);
                SearchDigi.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                final EditText nama_produk_digisearch = (EditText) dialogView.findViewById(R.id.nama_produk_digisearch);
                final EditTextCurrency harga_rentang_digi_1 = (EditTextCurrency) dialogView.findViewById(R.id.harga_rentang_digi_1);
                final EditTextCurrency harga_rentang_digi_2 = (EditTextCurrency) dialogView.findViewById(R.id.harga_rentang_digi_2);
                CheckBox check_filterdigi_pra= (CheckBox) dialogView.findViewById(R.id.check_filterdigi_pra);
                CheckBox check_filterdigi_pasca= (CheckBox) dialogView.findViewById(R.id.check_filterdigi_pasca);
                CheckBox check_filterdigi_aktif= (CheckBox) dialogView.findViewById(R.id.check_filterdigi_aktif);
                CheckBox check_filterdigi_notaktif= (CheckBox) dialogView.findViewById(R.id.check_filterdigi_notaktif);

                // Refills the fields from the last applied filter; a missing check key falls back
                // to ticked because optBoolean is given true as default.
                if(filter_setting != null){
                    if(!TextUtils.isEmpty(filter_setting.optString("nama_produk")))
                    nama_produk_digisearch.setText(filter_setting.optString("nama_produk"));
                    check_filterdigi_pra.setChecked(filter_setting.optBoolean("pra_check",true));
                    check_filterdigi_pasca.setChecked(filter_setting.optBoolean("pasca_check",true));
                    check_filterdigi_aktif.setChecked(filter_setting.optBoolean("aktif_check",true));
                    check_filterdigi_notaktif.setChecked(filter_setting.optBoolean("nonaktif_check",true));
                    // harga_1 and harga_2 are stored as numbers, and optString turns them back
                    // into text for the currency fields.
                    harga_rentang_digi_1.setText(filter_setting.optString("harga_1",""));
                    harga_rentang_digi_2.setText(filter_setting.optString("harga_2",""));

                }

                Button btn_terapkanfilterdigi = (Button) dialogView.findViewById(R.id.btn_terapkanfilterdigi);
                Button btn_reset_filterdigi = (Button) dialogView.findViewById(R.id.btn_reset_filterdigi);
                btn_terapkanfilterdigi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // Only fields the user actually set are written, so searchDataDigi can
                            // treat each missing key as no constraint.
                            JSONObject jsonObject = new JSONObject();
                            if (!TextUtils.isEmpty(nama_produk_digisearch.getText().toString())) {
                                jsonObject.put("nama_produk", nama_produk_digisearch.getText().toString());
                            }
                            // A clean value of zero or less is treated as no lower bound.
                            if (harga_rentang_digi_1.getCleanIntValue() > 0) {
                                jsonObject.put("harga_1", harga_rentang_digi_1.getCleanIntValue());
                            }
                            if (harga_rentang_digi_2.getCleanIntValue() > 0) {
                                // The upper bound is kept only when above the lower bound; with
                                // 10000 and 5000 entered, only harga_1 10000 is stored and the
                                // filter becomes price at least 10000.
                                if(harga_rentang_digi_2.getCleanIntValue() > harga_rentang_digi_1.getCleanIntValue()) {
                                    jsonObject.put("harga_2", harga_rentang_digi_2.getCleanIntValue());
                                }
                            }
                            // Both type flags are stored together, and only when at least one box
                            // is ticked; with both unticked no type filter is applied at all.
                            if(check_filterdigi_pra.isChecked() || check_filterdigi_pasca.isChecked()){
                                jsonObject.put("pra_check",check_filterdigi_pra.isChecked());
                                jsonObject.put("pasca_check",check_filterdigi_pasca.isChecked());
                            }

                            // Same pairing for the active and inactive boxes: both keys or
                            // neither, and neither when both are unticked.
                            if(check_filterdigi_aktif.isChecked() || check_filterdigi_notaktif.isChecked()){
                                jsonObject.put("aktif_check",check_filterdigi_aktif.isChecked());
                                jsonObject.put("nonaktif_check",check_filterdigi_notaktif.isChecked());
                            }

                            // A JSONObject with no keys serialises to {}, so this detects that no
                            // filter field was set and keeps the dialog open with a hint.
                            if(!jsonObject.toString().equals("{}")){
                                //search then
                                filter_setting = jsonObject;
                                // filter_setting is assigned before this call because
                                // searchDataDigi reads only the field, not a parameter.
                                searchDataDigi();
                                //close if not closed
                                if (SearchDigi.isShowing()) {
                                    SearchDigi.dismiss();
                                }
                            }else{
                                //do Toast no filter selected
                                Toasty.info(getActivity(), "Silahkan masukkan salah satu jenis filter produk", Toast.LENGTH_LONG).show();

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });

                btn_reset_filterdigi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reset turns only HIDE back to VISIBEL; ADD_PRODUK and DELETE marks are
                        // kept, so pending edits survive a reset.
                        filter_setting = null;
                        for(list_digi list:list_digi_utama){
                            if(list.getStatusProdukDigi() == StatusProdukDigi.HIDE){
                                list.setStatusProdukDigi(StatusProdukDigi.VISIBEL);
                            }
                        }
                        if (SearchDigi.isShowing()) {
                            SearchDigi.dismiss();
                        }
                        digi_nodata.setVisibility(View.GONE);

                        recycle_digi.notifyDataSetChanged();

                    }
                });

                SearchDigi.show();
            }
        });
    }

    /**
     * Marks each eligible item VISIBEL or HIDE by running up to four tests in order (name, price,
     * type, active state), each one only while all earlier tests passed; with filter_setting null
     * nothing changes.
     */
    private void searchDataDigi() {
        if(filter_setting!=null){

            for(list_digi list: list_digi_utama){
                //deleted and newly added products are left untouched
                if(list.getStatusProdukDigi() != StatusProdukDigi.DELETE && list.getStatusProdukDigi() != StatusProdukDigi.ADD_PRODUK) {


                    boolean valid = false;
                    if (filter_setting.has("nama_produk")) {
                        // Name matching is a case-insensitive substring test, so a filter of pulsa
                        // matches an item named Pulsa 10.000.
                        if (list.getNama_barang().toLowerCase().contains(filter_setting.optString("nama_produk").toLowerCase())) {
                            valid = true;
                        }
                    } else {
                        valid = true;
                    }

                    //check price data
                    if ((filter_setting.has("harga_1") || filter_setting.has("harga_2")) && valid) {

                        // Bounds are inclusive: with only harga_1 5000 an item priced 5000 stays
                        // visible, and with both bounds the price must lie in the closed range.
                        if (filter_setting.has("harga_1") && !filter_setting.has("harga_2")) {
                            if (list.getHarga_BarangInteger() >= filter_setting.optInt("harga_1")) {
                                valid = true;
                            } else {
                                valid = false;
                            }
                        } else if (!filter_setting.has("harga_1") && filter_setting.has("harga_2")) {
                            if (list.getHarga_BarangInteger() <= filter_setting.optInt("harga_2")) {
                                valid = true;
                            } else {
                                valid = false;
                            }
                        } else if (filter_setting.has("harga_1") && filter_setting.has("harga_2")) {
                            if (list.getHarga_BarangInteger() >= filter_setting.optInt("harga_1") && list.getHarga_BarangInteger() <= filter_setting.optInt("harga_2")) {
                                valid = true;
                            } else {
                                valid = false;
                            }
                        }
                    }

                    //checking katagori produk
                    if (filter_setting.has("pra_check") && valid) {
                        // Only pra_check is tested for presence because the filter dialog writes
                        // both flags together. An item passes when its type's flag is true, so pra
                        // true with pasca false hides every PASCABAYAR item.
                        if((list.getTipeProduk() == TipeProdukDigi.PRABAYAR && filter_setting.optBoolean("pra_check")) || list.getTipeProduk() == TipeProdukDigi.PASCABAYAR && filter_setting.optBoolean("pasca_check")){
                            valid = true;
                        }else{
                            valid = false;
                        }
                    }

                    //checking status aktif atau non aktif
                    if (filter_setting.has("aktif_check") && valid) {
                        // Active means a status code of exactly ok as written by checkValidData;
                        // none and stok both count as inactive.
                        if((list.getStatus_kode().equals("ok") && filter_setting.optBoolean("aktif_check")) || !list.getStatus_kode().equals("ok") && filter_setting.optBoolean("nonaktif_check")){
                            valid = true;
                        }else{
                            valid = false;
                        }
                    }
                    if(valid){
                        list.setStatusProdukDigi(StatusProdukDigi.VISIBEL);
                    }else{
                        list.setStatusProdukDigi(StatusProdukDigi.HIDE);
                    }
                }
            }
            recycle_digi.notifyDataSetChanged();

            // The empty view and the not-found toast appear only when no item is VISIBEL or
            // ADD_PRODUK; items marked DELETE or HIDE do not count.
            boolean data_avaliable = false;
            for(list_digi list:list_digi_utama){
                if(list.getStatusProdukDigi() == StatusProdukDigi.VISIBEL || list.getStatusProdukDigi()==StatusProdukDigi.ADD_PRODUK){
                    data_avaliable = true;
                }
            }
            if(data_avaliable){
                digi_nodata.setVisibility(View.GONE);
            }else{
                digi_nodata.setVisibility(View.VISIBLE);
                Toasty.info(getActivity(), "Data tidak ditemukan", Toast.LENGTH_LONG).show();
            }

        }

    }





    /**
     * Shows the agreement dialog when the load reports no integration; accepting needs the box
     * ticked and sends an activation with agre true so its reply is handled as code 5, while
     * cancel closes both this dialog and the fragment.
     */
    private void showAggrement() {
        final Dialog aggrement_dialog = new Dialog(getActivity());
        aggrement_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.dialog_digi_agreement, null);
        aggrement_dialog.setContentView(view);
        aggrement_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final CheckBox check_aggrement = (CheckBox) view.findViewById(R.id.check_aggrement);
        TextView agreement_link = (TextView) view.findViewById(R.id.agreement_link);
        agreement_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                Uri uri = Uri.parse("https://tokoapp.example/page/kebijakan_integrasi_digiflazz");

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Opens the policy page in whichever app handles ACTION_VIEW for the parsed URI.
                startActivity(intent);
            }
        });

        Button btn_aggrement = (Button) view.findViewById(R.id.btn_aggrement);
        btn_aggrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check_aggrement.isChecked()) {
                    //then save the api
                    simpanApiDigi("aktif", null, null, null, true, null);
                    // The agreement dialog closes right after the request starts; the result is
                    // handled later by the code-5 branch.
                    aggrement_dialog.dismiss();
                } else {
                    check_aggrement.setError("Anda harus menyetujui kebijakan dan perjanjian layanan dari TokoApp untuk melanjutkan.");
                    check_aggrement.requestFocus();
                }
            }
        });

        Button btn_aggrement_cancel = (Button) view.findViewById(R.id.btn_aggrement_cancel);
        btn_aggrement_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                aggrement_dialog.dismiss();
                dismiss();

            }
        });



        // Not cancelable, so back press and outside touches are ignored and one of the two buttons
        // must be used.
        aggrement_dialog.setCancelable(false);
        aggrement_dialog.show();
    }

    /**
     * Wires two buttons after a load: the settings icon builds a fresh account dialog on each tap,
     * and the add button opens a product search whose picks are fetched as code 2.
     */
    private void setSettingButton() {

        setting_digi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Dialog SettingDigi = new Dialog(getActivity());
                SettingDigi.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View dialog = getLayoutInflater().inflate(R.layout.dialog_edit_digi, null);
                SettingDigi.setContentView(dialog);
                SettingDigi.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                CardView linier_api_digi = (CardView) dialog.findViewById(R.id.linier_api_digi);
                TextView txt_key_digi = (TextView) dialog.findViewById(R.id.txt_key_digi);
                final EditText txt_digi_username = (EditText) dialog.findViewById(R.id.txt_digi_username);
                final EditText txt_digi_apikey = (EditText) dialog.findViewById(R.id.txt_digi_apikey);
                TextView txt_payloadurl = (TextView) dialog.findViewById(R.id.txt_payloadurl);
                TextView txt_secretkey = (TextView) dialog.findViewById(R.id.txt_secretkey);
                ImageButton copy_secretkey = (ImageButton) dialog.findViewById(R.id.copy_secretkey);
                ImageButton copy_payloadurl = (ImageButton) dialog.findViewById(R.id.copy_payloadurl);
                Button btn_simpancallback = (Button) dialog.findViewById(R.id.btn_simpancallback);
                Button btn_analisa_ppob = (Button) dialog.findViewById(R.id.btn_analisa_ppob_digiflazz);
                Switch switch_digi = (Switch) dialog.findViewById(R.id.switch_digi);

                // The switch mirrors status_wrapper from the last load; only the exact text aktif
                // turns it on.
                if (status_wrapper != null) {
                    if (status_wrapper.equals("aktif")) {
                        switch_digi.setChecked(true);
                    } else {
                        switch_digi.setChecked(false);
                    }
                } else {
                    switch_digi.setChecked(false);
                }

                // The account card and its buttons are filled only when a username was loaded;
                // org.json's optString returns the text null for a JSON null value, hence the
                // comparison with that string.
                if (username != null && !username.equals("null") && !secret.equals("null")) {
                    if (payload_url != null && payload_url != null && secret != null && api_key != null) {
                        linier_api_digi.setVisibility(View.VISIBLE);
                        txt_key_digi.setText(username + "@" + api_key);
                        txt_payloadurl.setText(payload_url);
                        txt_secretkey.setText(secret);

                        copy_payloadurl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads payload_url at click time, so the value copied is the one
                                // from the latest load.
                                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("payload_url", payload_url);
                                clipboard.setPrimaryClip(clip);
                                Toasty.success(getActivity(), "Payload URL telah dicopy", Toast.LENGTH_LONG, true).show();
                            }
                        });

                        copy_secretkey.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("secretkey", secret);
                                clipboard.setPrimaryClip(clip);
                                Toasty.success(getActivity(), "Secret key telah dicopy", Toast.LENGTH_LONG, true).show();
                            }
                        });

                        btn_analisa_ppob.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // checkStatusIntegrasi is true only on the first tap of a new day,
                                // and only then is a check suggested first; on other taps the
                                // analysis opens directly.
                                if (!checkStatusIntegrasi()) {
                                    showDialogAnalisa();
                                } else {

                                    new AlertDialog.Builder(getActivity())
                                            .setMessage("Untuk memastikan data harga digiflazz terupdate, kami sarankan untuk melakukan cek integrasi terlebih dahulu.")
                                            .setPositiveButton("Cek status integrasi", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    // Closes the settings dialog and sends a code-4
                                                    // check; the analysis dialog is not opened on this
                                                    // path.
                                                    if (SettingDigi.isShowing()) {
                                                        SettingDigi.dismiss();
                                                    }
                                                    validateSKUcode();


                                                }
                                            }).setNegativeButton("Lewati", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showDialogAnalisa();

                                        }
                                    }).show();


                                }
                            }
                        });
                    }
                }

                // Attached after the switch was filled from status_wrapper, so that initial
                // setChecked does not open a confirmation.
                switch_digi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, final boolean b) {

                        // konfirmasi_switch is false only when a Batal below resets the switch in
                        // code. The listener call that reset causes re-arms the flag and shows no
                        // dialog.
                        if (konfirmasi_switch) {
                            if (b) {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage("Aktifkan wrapper digiflazz?")
                                        .setPositiveButton("Aktifkan", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Switch changes go through simpanApiDigi with agre
                                                // false, so the reply is handled by the code-3 save
                                                // branch and its status toasts.
                                                simpanApiDigi("aktif", null, null, null, false, null);


                                            }
                                        }).setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        konfirmasi_switch = false;
                                        switch_digi.setChecked(false);
                                    }
                                }).setCancelable(false).show();
                            } else {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage("Nonaktifkan wrapper digiflazz?")
                                        .setPositiveButton("Nonaktifkan", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                simpanApiDigi("tidak_aktif", null, null, null, false, null);
                                            }
                                        }).setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        konfirmasi_switch = false;
                                        switch_digi.setChecked(true);
                                    }
                                }).setCancelable(false).show();

                            }

                        } else {
                            konfirmasi_switch = true;
                        }


                    }
                });

                btn_simpancallback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Checks run in order and stop at the first failure: empty username, empty
                        // key, username under 5 characters, key under 20; a 19-character key fails
                        // only the last check.
                        if (TextUtils.isEmpty(txt_digi_username.getText().toString())) {
                            txt_digi_username.setError("Masukkan username digiflazz");
                            txt_digi_username.requestFocus();

                        } else if (TextUtils.isEmpty(txt_digi_apikey.getText().toString())) {
                            txt_digi_apikey.setError("Masukkan api key digiflazz anda");
                            txt_digi_apikey.requestFocus();

                        } else if (txt_digi_username.getText().toString().length() < 5) {
                            txt_digi_username.setError("Masukkan username yang valid");
                            txt_digi_username.requestFocus();

                        } else if (txt_digi_apikey.getText().toString().length() < 20) {
                            txt_digi_apikey.setError("Masukkan api key yang valid");
                            txt_digi_apikey.requestFocus();

                        } else {
                            // save the api
                            if(txt_digi_apikey.getText().toString().startsWith("dev")){
                                //this is api for development, show popup asking this
                                new AlertDialog.Builder(getActivity())
                                        .setMessage("Anda memasukkan API key untuk development, produk yang dibeli member tidak akan diproses oleh digiflazz.\nApa anda yakin ingin menyimpan api key ini?")
                                        .setPositiveButton("Simpan API key", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Sends only the username and key; simpanApiDigi
                                                // ignores the later arguments once these two are
                                                // non-null.
                                                simpanApiDigi(null, txt_digi_username.getText().toString(), txt_digi_apikey.getText().toString(), null, false, null);

                                            }
                                        }).setNegativeButton("Batal", null).show();
                            }else {
                                simpanApiDigi(null, txt_digi_username.getText().toString(), txt_digi_apikey.getText().toString(), null, false, null);
                            }
                            // Runs right after the save starts or the development warning appears,
                            // so in the warning case the settings dialog is already closed when
                            // the user answers.
                            SettingDigi.dismiss();
                        }

                    }
                });
                SettingDigi.show();
            }


        });

        fab_digi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {

                // Fewer than 20 pending ADD_PRODUK items allows up to 20 unsaved additions. Items
                // re-marked ADD_PRODUK by checkValidData also count toward this cap.
                if (checkSizeData(StatusProdukDigi.ADD_PRODUK) < 20) {
                    //allow add more
                    DataSearch data = new DataSearch(getActivity(), "Produk digital", 1);
                    // Restores the previous search text so repeated adds start from the same
                    // query.
                    if (last_query != null) {
                        data.intializeQuery(last_query);
                    }
                    data.initialize();

                    // Keeps last_query current as the user searches, even when nothing is picked.
                    data.setLastQueryListener(new ISelectedData() {
                        @Override
                        public void onSelectedData(String query) {
                            last_query = query;
                        }
                    });

                    data.setListenerData(new OnDataSearchSet() {
                        @Override
                        public void onDataSelected(String value, String query) {
                            // A pick is ignored when the fragment is detached or hidden, since the
                            // request and the reply touch its views.
                            if (!(getActivity() == null)) {
                                if (isVisible()) {
                                    // checkIfExist both reports a duplicate and, for an item
                                    // marked DELETE, revives it locally, so in either case no
                                    // code-2 request is sent.
                                    if (checkIfExist(value) == false) {
                                        rv_digiflazz.showShimmerAdapter();
                                        //its the value to get digiflazz data
                                        Map<String, String> postData = new HashMap();
                                        postData.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper/get_produk_info_digi.php");
                                        postData.put("id_barang", value);

                                        new HttpRequesterNew(getActivity(), postData, 2, DialogDigiflazz.this);
                                        GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan tunggu", "Mendapatkan data produk", false);

                                    }
                                }

                            }


                        }

                        @Override
                        public void onCancelSearch() {

                        }
                    });

                } else {
                    Toasty.info(getActivity(), "Maksimal tambah 20 produk, simpan list terlebih dahulu untuk menambah produk yang lain.", Toast.LENGTH_LONG, true).show();
                }
            }


        });

    }

    /**
     * Hands list_digi_utama to the analysis dialog, including the provider names, prices and
     * status codes written by checkValidData.
     */
    private void showDialogAnalisa() {
        DialogAnalisaPPOB dialogAnalisa = new DialogAnalisaPPOB();
        dialogAnalisa.setDigiflazzDataSet(list_digi_utama);
        dialogAnalisa.show(getActivity().getSupportFragmentManager(), "analisa_ppob");
    }

    /**
     * Parses a price-list reply with two optional parts, data_digi and data_pasca. In each, data
     * is either an object, treated as an error when it has rc, or an array whose entries are
     * matched to list items by buyer_sku_code against getKode_produk. Matches get the provider
     * name, and data_digi entries also give the price and a status code.
     */
    private void checkValidData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optString("status").equals("ok")) {

                if (jsonObject.has("data_digi")) {
                    JSONObject dataDigi = jsonObject.getJSONObject("data_digi");

                    // JSONTokener.nextValue tells whether data holds an object or an array, so the
                    // branch is chosen without catching a type error.
                    Object json = new JSONTokener(dataDigi.get("data").toString()).nextValue();
                    if (json instanceof JSONObject) {
                        if (dataDigi.getJSONObject("data").has("rc")) {
                            //there is an error
                            //lets alert like this
                            if (!(getActivity() == null)) {
                                Toasty.error(getActivity(), dataDigi.getJSONObject("data").optString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else if (json instanceof JSONArray) {
                        JSONArray arrData = dataDigi.getJSONArray("data");
                        for (list_digi list : list_digi_utama) {
                            // Every item is first reset to none, so an item whose SKU is absent
                            // from the array ends up inactive.
                            list.setStatus_kode("none");

                        }


                        for (int i = 0; i < arrData.length(); i++) {
                            JSONObject dataitem = arrData.getJSONObject(i);
                            // Each entry is compared with every item, so the work grows as entries
                            // times items and all items sharing a SKU are updated.
                            for (list_digi list : list_digi_utama) {
                                if (dataitem.optString("buyer_sku_code").equals(list.getKode_produk())) {
                                    //if length name > 30 then split it
                                    if (dataitem.optString("product_name").length() > 30) {
                                        list.setProduct_name(dataitem.optString("product_name").substring(0, 27) + "...");
                                    } else {
                                        list.setProduct_name(dataitem.optString("product_name"));
                                    }
                                    list.setHarga_provider(dataitem.optInt("price",0));
                                    // ok needs buyer_product_status true and either
                                    // unlimited_stock or a positive stock; buyer status true with
                                    // stock 0 gives stok, and buyer status false leaves the none
                                    // set above.
                                    if (dataitem.optBoolean("buyer_product_status")) {
                                        if (dataitem.optBoolean("unlimited_stock", false) || dataitem.optInt("stock") > 0) {
                                            list.setStatus_kode("ok");
                                        } else {
                                            list.setStatus_kode("stok");

                                        }
                                    }
                                }

                            }
                        }

                        if (!(getActivity() == null)) {
                            if (isVisible()) {
                                //do update display
                                recycle_digi.notifyDataSetChanged();
                            }
                        }


                    }
                }

                if (jsonObject.has("data_pasca")) {
                    JSONObject data_pasca = jsonObject.getJSONObject("data_pasca");
                    Object json = new JSONTokener(data_pasca.get("data").toString()).nextValue();
                    if (json instanceof JSONObject) {
                        if (data_pasca.getJSONObject("data").has("rc")) {
                            //there is an error
                            //lets alert like this
                            if (!(getActivity() == null)) {
                                Toasty.error(getActivity(), data_pasca.getJSONObject("data").optString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else if (json instanceof JSONArray) {
                        JSONArray arrData = data_pasca.getJSONArray("data");

                        // Unlike data_digi, no reset runs first, so a postpaid match can only
                        // raise an item to ok and otherwise keeps its earlier code.
                        for (int i = 0; i < arrData.length(); i++) {
                            JSONObject dataitem = arrData.getJSONObject(i);
                            for (list_digi list : list_digi_utama) {
                                if (dataitem.optString("buyer_sku_code").equals(list.getKode_produk())) {
                                    //if length name > 30 then split it
                                    if (dataitem.optString("product_name").length() > 30) {
                                        list.setProduct_name(dataitem.optString("product_name").substring(0, 27) + "...");
                                    } else {
                                        list.setProduct_name(dataitem.optString("product_name"));
                                    }
                                    // Both buyer and seller status must be true for ok; otherwise
                                    // the code set earlier stays.
                                    if (dataitem.optBoolean("buyer_product_status") && dataitem.optBoolean("seller_product_status")) {
                                        list.setStatus_kode("ok");
                                    }
                                    // A PRABAYAR item found in the postpaid list becomes
                                    // PASCABAYAR and is marked ADD_PRODUK, so the next simpanDigi
                                    // sends its id in list_pasca.
                                    if(list.getTipeProduk() == TipeProdukDigi.PRABAYAR){
                                        //this product changed tipe
                                        list.setTipeProduk(TipeProdukDigi.PASCABAYAR);
                                        list.setStatusProdukDigi(StatusProdukDigi.ADD_PRODUK);
                                    }
                                }

                            }
                        }
                        if (!(getActivity() == null)) {
                            if (isVisible()) {
                                //do update display
                                recycle_digi.notifyDataSetChanged();
                            }
                        }


                    }
                }


            } else {
                // Any non-ok status is reported as a missing provider username.
                Toasty.error(getActivity(), "Username digiflazz tidak ditemukan, silahkan input username anda terlebih dulu", Toast.LENGTH_LONG).show();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the code-4 check only while the fragment is visible; the request also carries a
     * moreTimeout key besides the url.
     */
    private void validateSKUcode() {
        if (isVisible()) {
            Map<String, String> postData = new HashMap();
            postData.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper/validate_digi.php");
            postData.put("moreTimeout", "");
            new HttpRequesterNew(getActivity(), postData, 4, this);
            GueUtils.showSimpleProgressDialog(getActivity(), "", "Memeriksa data...", false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called before the dialog is created, which is why it sits in onCreate
        // rather than onCreateView.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    /**
     * Sends only the first non-null option, in the order status_digi, username with key, aksi,
     * aksi_favorit; for example status aktif with a username would send only status_digi. agre
     * picks the reply code, 5 for the agreement flow and 3 otherwise, and as a Boolean it is
     * unboxed here, so a null would throw.
     */
    private void simpanApiDigi(String status_digi, String digi_usernamme, String digi_api_key, Integer aksi, Boolean agre, Integer aksi_favorit) {
        Map<String, String> postData = new HashMap();
        postData.put("url", getActivity().getString(R.string.endpoint)+"toko/api/wrapper/simpan_api_digi.php");
        if (status_digi != null) {
            postData.put("status_digi", status_digi);
        } else if (digi_usernamme != null && digi_api_key != null) {
            postData.put("username", digi_usernamme);
            postData.put("api_key", digi_api_key);
        } else if (aksi != null) {
            postData.put("aksi", String.valueOf(aksi));
        } else if (aksi_favorit != null) {
            postData.put("aksi_selesai", String.valueOf(aksi_favorit));
        }

        if (agre) {
            new HttpRequesterNew(getActivity(), postData, 5, DialogDigiflazz.this);
        } else {
            new HttpRequesterNew(getActivity(), postData, 3, DialogDigiflazz.this);
        }
        GueUtils.showSimpleProgressDialog(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Sized in onStart, when getDialog has a window, so the dialog fills the screen and
            // uses the slide animation.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

            // getData runs only while no list has been loaded yet, so pending ADD_PRODUK and
            // DELETE marks survive a later onStart.
            if (list_digi_utama == null) {
                getData();
            }
        }
    }

    /**
     * Scans the whole list for the id, remembering the last match. A matching item marked DELETE
     * becomes VISIBEL again; otherwise a duplicate toast is shown. Either way true stops the add,
     * and false means a code-2 request may follow.
     */
    private Boolean checkIfExist(String value) {
        Integer index = null;
        boolean isDeleted = false;
        for (int i = 0; i < list_digi_utama.size(); i++) {
            if (list_digi_utama.get(i).getId_barang().equals(value)) {
                index = i;
                if (list_digi_utama.get(i).getStatusProdukDigi() == StatusProdukDigi.DELETE) {
                    isDeleted = true;
                }
            }
        }
        if (index != null) {
            if (isDeleted) {
                list_digi_utama.get(index).setStatusProdukDigi(StatusProdukDigi.VISIBEL);
                recycle_digi.notifyDataSetChanged();
            } else {
                Toasty.info(getActivity(), "Produk sudah dimasukkan ke daftar", Toast.LENGTH_LONG).show();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the last day as dd-MMM-yyyy text in the settings preferences. The first call ever
     * stores today and returns false; later calls return true only when the stored day differs
     * from today, and then store today, so at most one call per day gets true. Any exception gives
     * false.
     */
    private boolean checkStatusIntegrasi() {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
            Date date = Calendar.getInstance().getTime();

            SharedPreferences prefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if (prefs.getString("date_analisa_digi", "none").equals("none")) {
                editor.putString("date_analisa_digi", formatter.format(date));
                editor.apply();

            }

            String today_date = formatter.format(date);
            if (!today_date.equals(prefs.getString("date_analisa_digi", "none"))) {
                editor.putString("date_analisa_digi", formatter.format(date));
                editor.apply();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {

        }

        return false;


    }

    /**
     * Timeouts are not handled; no view or flag changes when a request times out.
     */
    @Override
    public void onTimeOut(int requestCode) {

    }
}
