/*
 * Full-screen dialog that loads the state of a wrapper integration from the backend and lets the
 * user accept terms, set an API key, switch the wrapper on or off, and add or delete linked
 * products. onStart calls getData, and every request passes this fragment to HttpRequesterNew, so
 * each reply returns through onTaskCompleted, which branches on request codes 1 to 5. The settings
 * icon and the add button get their listeners only once a load reply that is not "initialize" has
 * arrived. The handlers share list_topupkuy, data_api, pending_delete, the two sub-dialog fields,
 * id_barang and last_query.
 */
package com.alrozo.TOKO.API.TOPUPKUY;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.annotation.NonNull;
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

public class DialogTopupKuy extends DialogFragment implements AsyncTaskCompleteListener {
    FloatingActionButton fab_topupkuy;
    /**
     * Holds the "data_api" object from the last load reply. The settings dialog reads it, and the
     * refresh reply (code 5) writes "data_akun" into it.
     */
    JSONObject data_api;
    ShimmerRecyclerView rv_topupkuy;
    /**
     * Rows shown by adapter_recycle. The load and delete replies change this list in place and
     * then notify the adapter.
     */
    ArrayList<list_topupkuy> list_topupkuy;
    RecycleTopupKuy adapter_recycle;
    ImageView setting_topupkuy;
    /**
     * Kept as fields so the replies to codes 2 and 3 can dismiss whichever settings or add-product
     * dialog is open. Each click builds a new one and replaces the old reference.
     */
    Dialog Settingtopupkuy,AddProduktopupkuy;
    /**
     * id_barang is the product chosen in the search dialog. last_query carries the last search
     * text into the next search dialog.
     */
    String id_barang,last_query;
    // false while the switch is being reset after a cancelled confirmation, so the listener skips it once
    boolean konfirmasi_switch=true;
    /**
     * Maps the position string sent with a delete request to the row that was at that position.
     * The reply echoes the position, so the row can be found even if earlier deletions have
     * shifted the indexes.
     */
    HashMap<String, list_topupkuy> pending_delete = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_apigames, container, false);
        ImageButton button_close = (ImageButton) rootView.findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        TextView title = (TextView) rootView.findViewById(R.id.title_apigames);
        title.setText("Wrapper TopupKuy");
        // Views are bound here, but their click listeners are attached later by
        // showSettingtopupkuy after data arrives.
        initializeview(rootView);

        return rootView;
    }

    private void initializeview(View v) {
        list_topupkuy = new ArrayList<>();
        // The adapter gets a reference to this fragment as well as the activity.
        adapter_recycle = new RecycleTopupKuy(getActivity(),DialogTopupKuy.this);
        setting_topupkuy = v.findViewById(R.id.setting_apigames);
        rv_topupkuy = (ShimmerRecyclerView) v.findViewById(R.id.rv_apigames);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rv_topupkuy.setLayoutManager(llm);
        rv_topupkuy.setHasFixedSize(true);
        rv_topupkuy.setAdapter(adapter_recycle);
        // The shimmer placeholder stays until a reply hides it. The "initialize" branch does not
        // hide it.
        rv_topupkuy.showShimmerAdapter();
        fab_topupkuy = v.findViewById(R.id.fab_apigames);
    }

    /**
     * Returns the same list instance that the reply handlers change, so callers see its current
     * contents.
     */
    protected ArrayList<list_topupkuy> getListData() {
        return list_topupkuy;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen theme. onStart then sizes the window to MATCH_PARENT in both directions.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            // Runs on every onStart, so returning to the dialog reloads the data. Nothing loads
            // when getDialog() is null.
            getData();
        }
    }

    private void getData() {
        HashMap var_post = new HashMap();
        var_post.put("url",getActivity().getString(R.string.endpoint)+"toko/api/wrapper_topupkuy/get_data.php");
        // Request code 1. The reply is handled in the first branch of onTaskCompleted.
        new HttpRequesterNew(getActivity(), var_post, 1, this);
    }
    @Override
    public void onTaskCompleted(String response, int request_code) {
        // Code 1 is the initial load or a reload, 2 is setup, saving the key or changing status, 3
        // is adding a product, 4 is deleting one, and 5 is refreshing account data.
        if(request_code==1){
            try{
                JSONObject obj = new JSONObject(response);
                // Status "initialize" means there is no setup yet, so only the agreement dialog
                // opens. The list, data_api and listeners stay as they were.
                if(obj.optString("status").equals("initialize")){showAggrement();}else {
                    // Cleared before refilling so a reload after saving or adding does not
                    // duplicate rows.
                    list_topupkuy.clear();
                    data_api = obj.optJSONObject("data_api");
                    // Attaches the settings and add-button listeners. It runs again on every
                    // reload and replaces the earlier listeners.
                    showSettingtopupkuy();
                    if (obj.optString("status").equals("ok")) {
                        showListIntegrasi(obj.optJSONObject("active_topupkuy"));
                    } else {
                        // Any status other than "ok" shows a single default-constructed entry
                        // instead of product rows.
                        list_topupkuy.add(new list_topupkuy());
                        adapter_recycle.notifyDataSetChanged();
                    }
                    rv_topupkuy.hideShimmerAdapter();
                }
            }catch (Exception e){
                e.printStackTrace();
                rv_topupkuy.hideShimmerAdapter();
                // The fragment may already be detached when the reply arrives, so the toast needs
                // the activity check.
                if (getActivity() != null) {
                    Toasty.error(getActivity(),"Gagal memuat data",Toast.LENGTH_LONG).show();
                }
            }
        }else if(request_code==2){
            // Codes 2 come from initializetopupkuy, from saving the key and from
            // ubahStatustopupkuy. All of them share this success path (dismiss settings, reload)
            // and the same failure message.
            if(GueUtils.cekStatusRespon(response)){
                Toasty.success(getActivity(),"Data berhasil disimpan",Toast.LENGTH_LONG).show();
                if (Settingtopupkuy != null && Settingtopupkuy.isShowing()) {Settingtopupkuy.dismiss();}
                getData();
            }else {
                Toasty.error(getActivity(),"Data API Key anda tidak ditemukan, silahkan periksa kembali",Toast.LENGTH_LONG).show();
            }
        }else if(request_code==3){
            if(GueUtils.cekStatusRespon(response)){
                Toasty.success(getActivity(),"Produk berhasil ditambah",Toast.LENGTH_LONG).show();
                // Closes the add-product dialog only on success, so the entered code stays if the
                // save fails.
                if (AddProduktopupkuy != null && AddProduktopupkuy.isShowing()) {AddProduktopupkuy.dismiss();}
                getData();
            }else {
                Toasty.error(getActivity(),"Data API Key anda tidak ditemukan, silahkan periksa kembali",Toast.LENGTH_LONG).show();
            }
        }else if(request_code==4){
            try {
                JSONObject obj = new JSONObject(response);
                // A delete counts as done only with status "ok" and an echoed "position". Anything
                // else reloads the whole list with the shimmer shown.
                if(obj.optString("status").equals("ok") && obj.has("position")){
                    Toasty.success(getActivity(),"Produk berhasil dihapus",Toast.LENGTH_LONG).show();
                    // remove() returns null for an unknown position, and indexOf then gives -1, so
                    // nothing is removed. If row 2 is deleted and then row 3, the first reply
                    // shifts the second row to index 2, and key "3" still finds that row through
                    // its object.
                    int position = list_topupkuy.indexOf(pending_delete.remove(obj.optString("position")));
                    if (position >= 0) {
                        list_topupkuy.remove(position);
                        list_topupkuy.trimToSize();
                        // notifyItemRemoved animates only the removed row, without rebinding the
                        // whole list.
                        adapter_recycle.notifyItemRemoved(position);
                    }
                }else {
                    rv_topupkuy.showShimmerAdapter();
                    getData();
                }
            }catch (Exception e){e.printStackTrace();}
        }else if(request_code == 5){
            try {
                JSONObject obj = new JSONObject(response);
                if(obj.optString("status").equals("ok")){
                    // Stores the fresh account text in data_api, so the next settings dialog shows
                    // it.
                    data_api.put("data_akun",obj.optString("data_akun"));
                    Handler handler = new Handler();
                    // The refresh click dismissed the settings dialog. After 300 ms this clicks
                    // the settings icon to reopen it with the updated data_api.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        setting_topupkuy.performClick();
                                    }
                                });
                            }
                        }
                    }, 300);
                }
            }catch (Exception e){e.printStackTrace();}
        }
    }

    @Override
    public void onTimeOut(int request_code) {

    }

    private void showListIntegrasi(JSONObject active_topupkuy) {
        // A null object changes nothing and does not notify the adapter. Status "none" adds one
        // default entry, and any other status reads the "data" array.
        if(active_topupkuy!=null) {
            if (active_topupkuy.optString("status").equals("none")) {
                list_topupkuy.add(new list_topupkuy());
            } else {
                try {
                    JSONArray all_data = active_topupkuy.getJSONArray("data");
                    for (int index = 0; index < all_data.length(); index++) {
                        JSONObject data = all_data.getJSONObject(index);
                        // Missing keys become empty strings through optString. If parsing fails
                        // midway, the rows already added are kept and still shown.
                        list_topupkuy.add(new list_topupkuy(data.optString("id_barang"),data.optString("kode_produk"),data.optString("nama_barang"),data.optString("harga_barang"),data.optString("stok_barang"),data.optString("url_gambar_barang")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            adapter_recycle.notifyDataSetChanged();
        }
    }

    public void deleteActiveProduct(int position){
        HashMap var_post = new HashMap();
        var_post.put("url",getActivity().getString(R.string.endpoint)+"toko/api/wrapper_topupkuy/delete_active.php");
        // position must be a valid index in list_topupkuy at the time of the call.
        var_post.put("id_barang",list_topupkuy.get(position).getId_barang());
        var_post.put("position",String.valueOf(position));
        // Recorded before the request is sent, so the reply handler can match its echoed position
        // to this row.
        pending_delete.put(String.valueOf(position), list_topupkuy.get(position));
        new HttpRequesterNew(getActivity(), var_post, 4, this);
    }

    /**
     * A dialog that cannot be cancelled, shown when the backend reports "initialize". Agreeing
     * requires the checkbox and starts setup, and declining also closes this fragment.
     */
    private void showAggrement() {
        Dialog aggrement_dialog = new Dialog(getActivity());
        aggrement_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View my_view = getLayoutInflater().inflate(R.layout.dialog_topupkuy_agreement, null);
        aggrement_dialog.setContentView(my_view);
        aggrement_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        CheckBox check_aggrement = my_view.findViewById(R.id.check_aggrement_topupkuy);
        Button btn_agree = my_view.findViewById(R.id.btn_aggrement_topupkuy);
        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(check_aggrement.isChecked()){
                    initializetopupkuy();
                    aggrement_dialog.dismiss();
                }else {
                    check_aggrement.setError("Anda harus menyetujui kebijakan dan perjanjian layanan dari alroZo untuk melanjutkan.");
                    check_aggrement.requestFocus();
                }
            }
        });

        Button btn_disagree = my_view.findViewById(R.id.btn_aggrement_cancel_topupkuy);
        btn_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aggrement_dialog.dismiss();
                dismiss();
            }
        });

        aggrement_dialog.setCancelable(false);
        aggrement_dialog.show();
    }

    private void initializetopupkuy() {
        GueUtils.showSimpleProgressDialog(getActivity());
        HashMap var_post = new HashMap();
        var_post.put("url",getActivity().getString(R.string.endpoint)+"toko/api/wrapper_topupkuy/init_topupkuy.php");
        // Uses code 2, so a successful setup reloads the data through getData.
        new HttpRequesterNew(getActivity(), var_post, 2, this);
    }

    private void showSettingtopupkuy() {
        // Each click builds a new settings dialog from the current data_api.
        setting_topupkuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText txt_topupkuy_apikey;
                Settingtopupkuy = new Dialog(getActivity());
                Settingtopupkuy.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View my_view = getLayoutInflater().inflate(R.layout.dialog_edit_topupkuy, null);
                Settingtopupkuy.setContentView(my_view);
                Settingtopupkuy.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ImageButton copy_ip = (ImageButton) my_view.findViewById(R.id.copy_ip_topupkuy);
                TextView dokumentasi_apy = (TextView) my_view.findViewById(R.id.txt_dokumentasi_topupkuy);
                copy_ip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
                                getActivity().CLIPBOARD_SERVICE);
                        // Copies a fixed address to the clipboard.
                        ClipData clip = ClipData.newPlainText("id address alrozo", "203.0.113.10");
                        clipboard.setPrimaryClip(clip);
                        Toasty.success(getActivity(), "IP Address telah dicopy").show();
                    }
                });
                dokumentasi_apy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("https://links.example/dokumentasi_topupkuy");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });

                final Switch switch_aktifkasi_topupkuy = (Switch) my_view.findViewById(R.id.switch_aktifkasi_topupkuy);
                // The account card, the status switch state and the refresh button are set up only
                // when the load reply included data_api.
                if(data_api != null){
                    CardView card_api_topupkuy = (CardView) my_view.findViewById(R.id.card_api_topupkuy);
                    card_api_topupkuy.setVisibility(View.VISIBLE);
                    TextView data_topupkuy_dataakun = (TextView) my_view.findViewById(R.id.data_topupkuy_dataakun);
                    // A missing status defaults to "tidak_aktif", which leaves the switch off. It
                    // is set before the listener below is attached, so no confirmation pops up
                    // here.
                    switch_aktifkasi_topupkuy.setChecked(data_api.optString("status_wrapper","tidak_aktif").equals("aktif"));
                    data_topupkuy_dataakun.setText(data_api.optString("data_akun"));
                    TextView btn_refresh_saldo_topupkuy = (TextView) my_view.findViewById(R.id.btn_refresh_saldo_topupkuy);
                    btn_refresh_saldo_topupkuy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GueUtils.showSimpleProgressDialog(getActivity(),"Silahkan Tunggu","Mengambil data terbaru...",false);
                            HashMap var_post = new HashMap();
                            var_post.put("url",getActivity().getString(R.string.endpoint)+"toko/api/wrapper_topupkuy/refresh_topupkuy.php");
                            new HttpRequesterNew(getActivity(), var_post, 5, DialogTopupKuy.this);
                            // The dialog is closed right away. The code 5 reply reopens it by
                            // clicking the settings icon.
                            Settingtopupkuy.dismiss();
                        }
                    });
                }

                txt_topupkuy_apikey = my_view.findViewById(R.id.txt_topupkuy_apikey);
                Button btn_simpan_setting_topupkuy = my_view.findViewById(R.id.btn_simpansettopupkuy);
                btn_simpan_setting_topupkuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The key must be 20 to 80 characters inclusive. A 19-character key shows
                        // "too short", and an 81-character key shows "too long".
                        if (TextUtils.isEmpty(txt_topupkuy_apikey.getText().toString())) {
                            txt_topupkuy_apikey.setError("Masukkan api key");
                            txt_topupkuy_apikey.requestFocus();
                        } else if (txt_topupkuy_apikey.getText().toString().length() > 80) {
                            txt_topupkuy_apikey.setError("api key terlalu panjang");
                            txt_topupkuy_apikey.requestFocus();
                        } else if (txt_topupkuy_apikey.getText().toString().length() < 20) {
                            txt_topupkuy_apikey.setError("api key terlalu pendek");
                            txt_topupkuy_apikey.requestFocus();
                        } else {
                            GueUtils.showSimpleProgressDialog(getActivity(),"Silahkan Tunggu","Menyimpan data API",false);
                            HashMap var_post = new HashMap();
                            var_post.put("url",getActivity().getString(R.string.endpoint)+"toko/api/wrapper_topupkuy/edit_topupkuy.php");
                            var_post.put("apikey",txt_topupkuy_apikey.getText().toString());
                            // Sent under the "apikey" parameter with code 2. A successful reply
                            // dismisses this dialog and reloads.
                            new HttpRequesterNew(getActivity(), var_post, 2, DialogTopupKuy.this);
                        }
                    }
                });

                switch_aktifkasi_topupkuy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // A user toggle asks for confirmation. Cancel sets konfirmasi_switch false
                        // and reverts the switch; that revert fires this listener again, which only
                        // resets konfirmasi_switch, so no second prompt appears.
                        if (konfirmasi_switch) {
                            if (isChecked) {
                                new AlertDialog.Builder(getActivity()).setMessage("Aktifkan wrapper topupkuy?").setPositiveButton("Aktifkan",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // On confirm the switch keeps its new position and
                                                // the status change is sent. It is not reverted if
                                                // the request fails.
                                                ubahStatustopupkuy("aktif");
                                            }
                                        }).setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        konfirmasi_switch = false;
                                        switch_aktifkasi_topupkuy.setChecked(false);
                                    }
                                }).setCancelable(false).show();
                            } else {
                                new AlertDialog.Builder(getActivity()).setMessage("Nonaktifkan wrapper topupkuy?").setPositiveButton("Nonaktifkan",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                ubahStatustopupkuy("tidak_aktif");
                                            }
                                        }).setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        konfirmasi_switch = false;
                                        switch_aktifkasi_topupkuy.setChecked(true);
                                    }
                                }).setCancelable(false).show();
                            }
                        } else {
                            konfirmasi_switch = true;
                        }
                    }
                });
                // The switch listener is attached before show(), so it only reacts to the user's
                // own toggles and to the cancel revert.
                Settingtopupkuy.show();
            }
        });

        fab_topupkuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add-product dialog is rebuilt on each click. id_barang keeps the last
                // product picked, even from an earlier dialog.
                AddProduktopupkuy = new Dialog(getActivity());
                AddProduktopupkuy.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View my_view = getLayoutInflater().inflate(R.layout.dialog_topupkuy_add_produk, null);
                AddProduktopupkuy.setContentView(my_view);
                AddProduktopupkuy.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Button btn_topupkuy_pilihproduk = my_view.findViewById(R.id.btn_topupkuy_pilihproduk);
                CardView card_topupkuy_boproduk = (CardView) my_view.findViewById(R.id.card_topupkuy_boproduk);
                TextView judul_produk_bo_games = my_view.findViewById(R.id.judul_produk_bo_games);
                TextView txt_topupkuy_hargabo = my_view.findViewById(R.id.txt_topupkuy_hargabo);
                TextView txt_pricelist_topupkuy = my_view.findViewById(R.id.txt_pricelist_topupkuy);
                final ImageView img_topupkuy_produk = my_view.findViewById(R.id.img_topupkuy_produk);
                final EditText add_kode_produk_topupkuy = (EditText) my_view.findViewById(R.id.add_kode_produk_topupkuy);
                Button btn_batal_topupkuy = my_view.findViewById(R.id.btn_batal_topupkuy);
                btn_batal_topupkuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddProduktopupkuy.dismiss();
                    }
                });
                txt_pricelist_topupkuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("https://topupkuy.id/pricelist");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
                btn_topupkuy_pilihproduk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The search asks for full product detail so the selection callback
                        // receives name, price, stock and image.
                        DataSearch dataSearch = new DataSearch(getActivity(),"Produk digital",1);
                        if(last_query!=null){
                            // Restores the previous search text, which the listener below keeps
                            // updated.
                            dataSearch.intializeQuery(last_query);
                        }
                        dataSearch.setRequestFullDetailProduk(true);
                        dataSearch.initialize();
                        dataSearch.setLastQueryListener(new ISelectedData() {
                            @Override
                            public void onSelectedData(String query) {
                                last_query = query;
                            }
                        });
                        dataSearch.setOnRequestDetailSearch(new OnRequestDetailSearch() {
                            @Override
                            public void onDataSelected(String id_barang_dipilih, String nama_produk, String harga_produk, String stok, String gambar) {
                                // Ignores a selection that arrives after the add dialog has closed
                                // or the fragment has detached.
                                if(getActivity() != null && AddProduktopupkuy.isShowing()){
                                    // Enables the code field and clears its tint only after a
                                    // product has been chosen.
                                    add_kode_produk_topupkuy.setEnabled(true);
                                    add_kode_produk_topupkuy.setBackgroundTintList(null);
                                    card_topupkuy_boproduk.setVisibility(View.VISIBLE);
                                    // id_barang holds the picked product id and is sent as
                                    // id_barang on save.
                                    id_barang = id_barang_dipilih;
                                    judul_produk_bo_games.setText(nama_produk);
                                    txt_topupkuy_hargabo.setText(GueUtils.getAngkaHarga(harga_produk));
                                    Picasso.with(getActivity()).load(gambar).placeholder( R.drawable.progress_image ).into(img_topupkuy_produk);
                                }
                            }
                        });
                    }
                });
                Button simpan_topupkuyproduk = my_view.findViewById(R.id.btn_simpan_topupkuyproduk);
                simpan_topupkuyproduk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only an empty product code is rejected here. Sending it uses code 3, and
                        // a success closes this dialog and reloads.
                        if(add_kode_produk_topupkuy.getText().toString().equals("")){
                            add_kode_produk_topupkuy.setError("Kode produk bisa anda dapatkan di topupkuy pada bagian Produk");
                        }else {
                            GueUtils.showSimpleProgressDialog(getActivity());
                            HashMap var_post = new HashMap();
                            var_post.put("url",getActivity().getString(R.string.endpoint)+"toko/api/wrapper_topupkuy/simpan_produk_topupkuy.php");
                            var_post.put("kode_produk",add_kode_produk_topupkuy.getText().toString());
                            var_post.put("id_barang",id_barang);
                            new HttpRequesterNew(getActivity(), var_post, 3, DialogTopupKuy.this);
                        }
                    }
                });
                AddProduktopupkuy.show();
            }
        });
    }

    /**
     * Reuses the key-save endpoint and code 2. A fixed "ubah_status" marker is sent under
     * "api_key", with status "aktif" or "tidak_aktif".
     */
    private void ubahStatustopupkuy(String status) {
        GueUtils.showSimpleProgressDialog(getActivity());
        HashMap var_post = new HashMap();
        var_post.put("url",getActivity().getString(R.string.endpoint)+"toko/api/wrapper_topupkuy/edit_topupkuy.php");
        var_post.put("api_key","ubah_status");
        var_post.put("status",status);
        new HttpRequesterNew(getActivity(), var_post, 2, DialogTopupKuy.this);
    }
}
