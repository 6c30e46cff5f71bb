/*
 * Shows a full-screen dialog that loads the store's apigames integration from the server and lists
 * its active products. It also offers sub-dialogs to accept the terms, edit the API credentials,
 * toggle the wrapper status, and add or delete products. Every request is built as a HashMap and
 * handed to HttpRequesterNew with this fragment as listener and a task code. onTaskCompleted
 * branches on that code: 1 loads data; 2 covers initialization, credential edits and status
 * changes; 3 adds a product; 4 deletes one. Each successful write ends by calling getData again,
 * so the list, url_callback and data_api are rebuilt from a fresh task 1 response. The settings
 * icon and the FAB only get their listeners after a load that is not in the initialize state.
 */
package com.alrozo.TOKO.API.APIGAMES;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.ISelectedData;
import com.alrozo.R;
import com.alrozo.SEARCH.DataSearch;
import com.alrozo.TOKO.API.SERPUL.OnRequestDetailSearch;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogApiGames extends DialogFragment implements AsyncTaskCompleteListener {
    ImageView setting_apigames;
    FloatingActionButton fab_apigames;
    ShimmerRecyclerView rv_apigames;
    /**
     * Recycler rows. The list is cleared and refilled on each non-initialize task 1 response, and
     * a single no-argument list_apigames entry is added when there is nothing to list.
     */
    ArrayList<list_apigames> list_apigames;
    RecycleApigames adapter_recycle;
    /**
     * Held as fields so the task 2 and task 3 branches of onTaskCompleted can dismiss whichever
     * one is open after a successful save. Each is rebuilt on every click of its button.
     */
    Dialog SettingApiGames, AddProdukApigames;
    /**
     * Starts empty so the settings dialog shows blank text if opened before a load fills it from
     * callback_url.
     */
    String url_callback = "";
    /**
     * Starts true. It is lowered only around the programmatic switch reset done by the "Batal"
     * buttons.
     */
    boolean konfirmasi_switch = true;
    /**
     * last_query is kept across openings of the add-product dialog to prefill the product search.
     * id_barang holds the last product picked there and is what the save request sends.
     */
    String last_query,id_barang;
    /**
     * Stays null until a task 1 response carries data_api. The credentials card in the settings
     * dialog is only made visible when it is non-null.
     */
    JSONObject data_api;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_apigames, container, false);
        ((ImageButton) view.findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Views are bound before returning so that rv_apigames and the adapter exist when onStart
        // triggers the first request.
        initializeview(view);
        return view;
    }

    private void initializeview(View v_extend) {
        list_apigames = new ArrayList<list_apigames>();
        adapter_recycle = new RecycleApigames(getActivity(), this);
        setting_apigames = (ImageView) v_extend.findViewById(R.id.setting_apigames);
        rv_apigames = (ShimmerRecyclerView) v_extend.findViewById(R.id.rv_apigames);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rv_apigames.setLayoutManager(linearLayoutManager);
        rv_apigames.setHasFixedSize(true);
        rv_apigames.setAdapter(adapter_recycle);
        // The shimmer placeholder stays up until onTaskCompleted hides it for task 1, either on
        // success or in the catch block.
        rv_apigames.showShimmerAdapter();
        fab_apigames = (FloatingActionButton) v_extend.findViewById(R.id.fab_apigames);
    }

    /**
     * Returns the field itself, so callers see and change the same list the dialog fills.
     */
    protected ArrayList<list_apigames> getListData() {
        return list_apigames;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style has to be set here, before the dialog is created, for it to take
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The window only exists once the dialog is created, so its size is stretched to
            // MATCH_PARENT in both directions here rather than in onCreateView.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            // Because onStart can run more than once in a fragment's life, returning to this
            // dialog reloads the data each time.
            getData();
        }
    }

    private void getData() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_apigames/get_data.php");
        // Task code 1 routes the response to the load branch of onTaskCompleted.
        HttpRequesterNew mHttpRequester = new HttpRequesterNew(getActivity(), postData, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int task) {
        if (task == 1) {
            try {
                JSONObject jObj = new JSONObject(response);
                // In the "initialize" state only the agreement dialog is shown. The list, the
                // shimmer and the button listeners are left untouched until a later load.
                if (jObj.optString("status").equals("initialize")) {
                    showAggrement();
                } else {
                    list_apigames.clear();
                    url_callback = jObj.optString("callback_url");
                    data_api = jObj.optJSONObject("data_api");
                    // Fields are stored first, because the settings and FAB listeners wired here
                    // read url_callback, data_api and id_barang when clicked, not when wired.
                    showSettingapigames();
                    // Only status "ok" parses active_apigames. Any other status yields one
                    // placeholder row; for example, a response with status "empty" shows a single
                    // blank list_apigames entry.
                    if (jObj.optString("status").equals("ok"))
                        showListIntegrasi(jObj.optJSONObject("active_apigames"));
                    else {
                        list_apigames.add(new list_apigames());
                        adapter_recycle.notifyDataSetChanged();
                    }
                    rv_apigames.hideShimmerAdapter();
                }
            } catch (Exception e) {
                e.printStackTrace();
                rv_apigames.hideShimmerAdapter();
                if (getActivity() != null)
                    Toasty.error(getActivity(), "Gagal memuat data, silahkan coba lagi", Toast.LENGTH_LONG).show();
            }
        } else if (task == 2) {
            // Task 2 is shared by initializeApigames, the credentials save and ubahStatusapigames,
            // so a success always closes the settings dialog if open and reloads.
            if (GueUtils.cekStatusRespon(response)) {
                Toasty.success(getActivity(), "Data berhasil disimpan", Toast.LENGTH_LONG).show();
                if (SettingApiGames != null)
                    if (SettingApiGames.isShowing())
                        SettingApiGames.dismiss();
                getData();
            } else {
                Toasty.error(getActivity(), "Data API Key anda tidak ditemukan, silahkan periksa kembali", Toast.LENGTH_LONG).show();
            }
        }else if (task == 3) {
            // Task 3 answers the add-product save. On success the add dialog is closed and the
            // list reloaded.
            if (GueUtils.cekStatusRespon(response)) {
                Toasty.success(getActivity(), "Produk berhasil ditambah", Toast.LENGTH_LONG).show();
                if (AddProdukApigames != null)
                    if (AddProdukApigames.isShowing())
                        AddProdukApigames.dismiss();
                getData();
            } else {
                Toasty.error(getActivity(), "Data API Key anda tidak ditemukan, silahkan periksa kembali", Toast.LENGTH_LONG).show();
            }
        }else if (task == 4) {
            // Task 4 answers deleteActiveProduct. Both outcomes put the shimmer back and reload.
            try {
                JSONObject jObj = new JSONObject(response);
                if (jObj.optString("status").equals("ok") && jObj.has("position")) {
                    Toasty.success(getActivity(), "Produk berhasil dihapus", Toast.LENGTH_LONG).show();
                    // The echoed position may no longer match the current rows, so the list is
                    // reloaded from the server instead of removing by index.
                    rv_apigames.showShimmerAdapter();
                    getData();
                }else{
                    rv_apigames.showShimmerAdapter();
                    getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showListIntegrasi(JSONObject data) {
        if (data != null) {
            // A status of "none" gives one placeholder row. Otherwise each element of the data
            // array becomes a row of six optString values, and a missing key becomes "".
            if (data.optString("status").equals("none")) {
                list_apigames.add(new list_apigames());
            } else {
                try {
                    JSONArray jArray = data.getJSONArray("data");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json = jArray.getJSONObject(i);
                        list_apigames.add(new list_apigames(json.optString("id_barang"), json.optString("kode_produk"), json.optString("nama_barang"), json.optString("harga_barang"), json.optString("stok_barang"), json.optString("url_gambar_barang")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            adapter_recycle.notifyDataSetChanged();
        }
    }
    /**
     * position indexes list_apigames directly, so an out-of-range value throws from ArrayList.get
     * before any request is sent.
     */
    public void deleteActiveProduct(int position) {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_apigames/delete_active.php");
        postData.put("id_barang", list_apigames.get(position).getId_barang());
        postData.put("position", String.valueOf(position));
        HttpRequesterNew mHttpRequester = new HttpRequesterNew(getActivity(), postData, 4, this);
    }

    /**
     * Shown when the server reports the integration is not yet initialized.
     */
    private void showAggrement() {
        Dialog aggrement_dialog = new Dialog(getActivity());
        aggrement_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog_apigames_agreement, null);
        aggrement_dialog.setContentView(alertLayout);
        aggrement_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final CheckBox check_aggrement = alertLayout.findViewById(R.id.check_aggrement_apigames);
        final Button btnAggrement = alertLayout.findViewById(R.id.btn_aggrement_apigames);
        btnAggrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Initialization is requested only when the checkbox is ticked. Otherwise the
                // checkbox gets an error and focus and the dialog stays open.
                if (check_aggrement.isChecked()) {
                    initializeApigames();
                    aggrement_dialog.dismiss();
                } else {
                    check_aggrement.setError("Anda harus menyetujui kebijakan dan perjanjian layanan dari TokoContoh untuk melanjutkan.");
                    check_aggrement.requestFocus();
                }
            }
        });

        final Button btn_cancelAggrement = alertLayout.findViewById(R.id.btn_aggrement_cancel_apigames);
        btn_cancelAggrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling closes both the agreement dialog and this fragment, so the screen
                // cannot be used without accepting.
                aggrement_dialog.dismiss();
                dismiss();
            }
        });
        // Non-cancelable, so back or an outside tap cannot skip the choice.
        aggrement_dialog.setCancelable(false);
        aggrement_dialog.show();
    }

    private void initializeApigames() {
        GueUtils.showSimpleProgressDialog(getActivity());
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_apigames/init_apigames.php");
        // Sent as task 2, so success reloads through getData.
        HttpRequesterNew mHttpRequester = new HttpRequesterNew(getActivity(), postData, 2, this);
    }

    @Override
    public void onTimeOut(int task) {

    }

    private void showSettingapigames() {
        // Called on every load, and each call replaces the previous click listeners rather than
        // stacking them.
        setting_apigames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v_ex) {
                SettingApiGames = new Dialog(getActivity());
                SettingApiGames.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = getLayoutInflater();
                View alertLayout = inflater.inflate(R.layout.dialog_edit_apigames, null);
                SettingApiGames.setContentView(alertLayout);
                SettingApiGames.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ImageButton copy_ip_apigames = ((ImageButton) alertLayout.findViewById(R.id.copy_ip_apigames));
                copy_ip_apigames.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                        // Copies a fixed literal string to the clipboard, unlike the callback copy
                        // below, which reads the text view.
                        android.content.ClipData clip = android.content.ClipData.newPlainText("id address TokoContoh", "203.0.113.10");
                        clipboard.setPrimaryClip(clip);
                        Toasty.success(getActivity(), "IP Address telah dicopy").show();
                    }
                });
                final TextView txt_url_callback_apigames = (TextView) alertLayout.findViewById(R.id.txt_url_callback_apigames);
                Switch switch_aktifkasi_apigames = (Switch) alertLayout.findViewById(R.id.switch_aktifkasi_apigames);
                txt_url_callback_apigames.setText(url_callback);

                if(data_api!=null){
                    ((CardView)alertLayout.findViewById(R.id.card_api_apigames)).setVisibility(View.VISIBLE);
                    ((TextView)alertLayout.findViewById(R.id.data_apigames_merchantid)).setText(data_api.optString("merchant_id"));
                    ((TextView)alertLayout.findViewById(R.id.data_apigames_secretkey)).setText(data_api.optString("secret_key"));
                    // A missing status_wrapper defaults to "tidak_aktif", which leaves the switch
                    // unchecked. The state is set before the change listener is attached, so this
                    // initial setChecked opens no confirmation.
                    switch_aktifkasi_apigames.setChecked(data_api.optString("status_wrapper","tidak_aktif").equals("aktif"));
                }

                ImageButton copy_callback_apigames = (ImageButton) alertLayout.findViewById(R.id.copy_callback_apigames);
                copy_callback_apigames.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                        android.content.ClipData clip = android.content.ClipData.newPlainText("callback apigames", txt_url_callback_apigames.getText().toString());
                        clipboard.setPrimaryClip(clip);
                        Toasty.success(getActivity(), "URL callback telah dicopy").show();
                    }
                });

                final EditText txt_apigames_secretkey = (EditText) alertLayout.findViewById(R.id.txt_apigames_secretkey);
                final EditText txt_apigames_merchantid = (EditText) alertLayout.findViewById(R.id.txt_apigames_merchantid);
                Button btn_simpansetapigames = (Button) alertLayout.findViewById(R.id.btn_simpansetapigames);
                btn_simpansetapigames.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order and stop at the first failure. A secret key of 81
                        // characters is reported even when the merchant ID is also empty. Limits
                        // are 80 characters for the key and 20 for the ID.
                        if (TextUtils.isEmpty(txt_apigames_secretkey.getText().toString())) {
                            txt_apigames_secretkey.setError("Masukkan password apigames anda");
                            txt_apigames_secretkey.requestFocus();
                        } else if (txt_apigames_secretkey.getText().toString().length() > 80) {
                            txt_apigames_secretkey.setError("Password terlalu panjang");
                            txt_apigames_secretkey.requestFocus();
                        } else if (TextUtils.isEmpty(txt_apigames_merchantid.getText().toString())) {
                            txt_apigames_merchantid.setError("Masukkan User ID");
                            txt_apigames_merchantid.requestFocus();
                        } else if (txt_apigames_merchantid.getText().toString().length() > 20) {
                            txt_apigames_merchantid.setError("User ID terlalu panjang");
                            txt_apigames_merchantid.requestFocus();
                        } else {
                            GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan Tunggu", "Menyimpan data API", false);
                            HashMap<String, String> postData = new HashMap<>();
                            postData.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_apigames/edit_apigames.php");
                            postData.put("secret_key", txt_apigames_secretkey.getText().toString());
                            postData.put("merchant_id", txt_apigames_merchantid.getText().toString());
                            // Sent as task 2, so success closes this settings dialog and reloads.
                            HttpRequesterNew mHttpRequester = new HttpRequesterNew(getActivity(), postData, 2, DialogApiGames.this);
                        }
                    }
                });

                switch_aktifkasi_apigames.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // konfirmasi_switch is false only while the switch is being reset after "Batal", so no dialog is shown then
                        if (konfirmasi_switch) {
                            if (isChecked) {
                                new AlertDialog.Builder(getActivity()).setMessage("Aktifkan wrapper apigames?").setPositiveButton("Aktifkan", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // On confirm the switch keeps its new position, and the
                                        // task 2 response decides what happens next.
                                        ubahStatusapigames("aktif");
                                    }
                                }).setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Example: the user turns the switch on, then picks
                                        // "Batal". The flag drops to false and setChecked(false)
                                        // fires this listener again, which only restores the flag
                                        // to true without opening a dialog.
                                        konfirmasi_switch = false;
                                        switch_aktifkasi_apigames.setChecked(false);
                                    }
                                }).setCancelable(false).show();
                            } else {
                                new AlertDialog.Builder(getActivity()).setMessage("Nonaktifkan wrapper apigames?").setPositiveButton("Nonaktifkan", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ubahStatusapigames("tidak_aktif");
                                    }
                                }).setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        konfirmasi_switch = false;
                                        switch_aktifkasi_apigames.setChecked(true);
                                    }
                                }).setCancelable(false).show();
                            }
                        } else {
                            konfirmasi_switch = true;
                        }
                    }
                });
                SettingApiGames.show();
            }

        });

        fab_apigames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v_ex) {
                // Rebuilt on every FAB click, so fields and the product card start from the
                // layout's state each time. id_barang and last_query carry over from earlier
                // openings.
                AddProdukApigames = new Dialog(getActivity());
                AddProdukApigames.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = getLayoutInflater();
                View alertLayout = inflater.inflate(R.layout.dialog_apigames_add_produk, null);
                AddProdukApigames.setContentView(alertLayout);
                AddProdukApigames.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Button btn_apigames_pilihproduk = (Button) alertLayout.findViewById(R.id.btn_apigames_pilihproduk);
                final CardView card_apigames_boproduk =(CardView) alertLayout.findViewById(R.id.card_apigames_boproduk);
                final TextView judul_produk_bo_games =(TextView) alertLayout.findViewById(R.id.judul_produk_bo_games);
                final TextView txt_apigames_hargabo = (TextView) alertLayout.findViewById(R.id.txt_apigames_hargabo);
                final ImageView img_apigames_produk = (ImageView) alertLayout.findViewById(R.id.img_apigames_produk);
                final EditText add_kode_produk_apigames = (EditText) alertLayout.findViewById(R.id.add_kode_produk_apigames);

                Button btn_batal_apigames = (Button) alertLayout.findViewById(R.id.btn_batal_apigames);
                btn_batal_apigames.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddProdukApigames.dismiss();
                    }
                });

                btn_apigames_pilihproduk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataSearch searchProduk = new DataSearch(getActivity(),"Produk digital",1);
                        if(last_query!=null){
                            // Reuses the last search text so reopening the search continues where
                            // the user left off.
                            searchProduk.intializeQuery(last_query);
                        }
                        searchProduk.setRequestFullDetailProduk(true);
                        searchProduk.initialize();
                        searchProduk.setLastQueryListener(new ISelectedData() {
                            @Override
                            public void onSelectedData(String data) {
                                last_query = data;
                            }
                        });
                        searchProduk.setOnRequestDetailSearch(new OnRequestDetailSearch() {
                            @Override
                            public void onDataSelected(String id_barang, String nama_produk, String harga, String stok, String link_gambar) {
                                // Guards against a selection arriving after the fragment detached
                                // or the add dialog closed, when these views are no longer on
                                // screen.
                                if (getActivity()!=null)
                                    if(AddProdukApigames.isShowing()) {
                                        // Enables the code field and clears its tint once a
                                        // product has been picked.
                                        add_kode_produk_apigames.setEnabled(true);
                                        add_kode_produk_apigames.setBackgroundTintList(null);
                                        card_apigames_boproduk.setVisibility(View.VISIBLE);
                                        // Written to the fragment field, not a local, because the
                                        // save button below reads id_barang from there.
                                        DialogApiGames.this.id_barang = id_barang;
                                        judul_produk_bo_games.setText(nama_produk);
                                        txt_apigames_hargabo.setText(GueUtils.getAngkaHarga(harga));
                                        Picasso.with(getActivity())
                                                .load(link_gambar)
                                                .placeholder(R.drawable.progress_image)
                                                .into(img_apigames_produk);
                                    }
                            }
                        });
                    }
                });

                Button btn_simpan_apigamesproduk = (Button) alertLayout.findViewById(R.id.btn_simpan_apigamesproduk);
                btn_simpan_apigamesproduk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only an empty code is rejected; any non-empty text is sent.
                        if(add_kode_produk_apigames.getText().toString().equals("")){
                            add_kode_produk_apigames.setError("Kode produk bisa anda dapatkan di apigames pada bagian Produk");
                        }else{
                            GueUtils.showSimpleProgressDialog(getActivity());
                            HashMap<String, String> postData = new HashMap<>();
                            postData.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_apigames/simpan_produk_apigames.php");
                            postData.put("kode_produk",add_kode_produk_apigames.getText().toString());
                            postData.put("id_barang",id_barang);
                            // Task 3 routes the reply to the add-product branch.
                            HttpRequesterNew mHttpRequester = new HttpRequesterNew(getActivity(), postData, 3, DialogApiGames.this);
                        }
                    }
                });
                AddProdukApigames.show();
            }
        });
    }

    /**
     * Reuses the credentials endpoint with api_key set to "ubah_status" and sends the new status
     * string. Task 2 handles the reply like a credentials save.
     */
    private void ubahStatusapigames(String status) {
        GueUtils.showSimpleProgressDialog(getActivity());
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_apigames/edit_apigames.php");
        postData.put("api_key", "ubah_status");
        postData.put("status", status);
        HttpRequesterNew mHttpRequester = new HttpRequesterNew(getActivity(), postData, 2, this);
    }
}
