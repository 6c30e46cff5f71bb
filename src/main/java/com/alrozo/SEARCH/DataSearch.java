/*
 * Lets the user search a server-side list of items and pick one, from inside an Android activity.
 * initialize reads the "tipe_cari" flag from the "settings" preferences. If it is set, the
 * advanced dialog opens from the listener setters; otherwise a popup dialog is built that posts
 * the typed query to cari_data.php and lists the names from the JSON reply. Picking a row asks for
 * confirmation, then reports the choice to the listener, passes the last query on and closes the
 * dialog. Call intializeQuery before initialize, because the query text is copied into the views
 * only once.
 */
package com.alrozo.SEARCH;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.DASHBOARD.MyListView;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.ISelectedData;
import com.alrozo.OnDataSearchSet;
import com.alrozo.R;
import com.alrozo.TOKO.API.SERPUL.OnRequestDetailSearch;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpRequesterNew calls onTaskCompleted on this object with the server reply; the only request
 * sent uses request code 1.
 */
public class DataSearch implements AsyncTaskCompleteListener{

    Activity activity;
    Dialog welcomep;
    /**
     * Sent to the server as "urutan" and mapped to a SearchType by getSearchTypeFromUrutan; only 1
     * to 6 map to a type.
     */
    Integer urutan;
    String judul_search;

    /**
     * Rebuilt on each "ok" reply in the same order as the adapter's names, so a clicked list
     * position indexes straight into it.
     */
    ArrayList<SearchClass> suggest;

    TextView dialog_judul_popup;
    ProgressBar progress_pop;
    EditText cari_popup;
    Button batal_tombol;
    ImageButton tombol_caripopup;
    CheckedTextView btn_cari_advance;
    MyListView list_data_pop;
    OnDataSearchSet onDataSearchSet;
    String initialSearch = "";
    ISelectedData iSelectedData;
    /**
     * When true, the request adds request_detail, each row also parses price, stock and image URL,
     * and a selection goes to onRequestDetailSearch; cancel callbacks to onDataSearchSet are
     * skipped.
     */
    Boolean requestFullDetailProduk = false;
    // When true, the advanced search dialog is shown as soon as a listener is set
    boolean use_advance = false;



    OnRequestDetailSearch onRequestDetailSearch;
    public Boolean getRequestFullDetailProduk() {
        return requestFullDetailProduk;
    }
    /**
     * In advanced mode, each call to this setter or setListenerData opens a new DataSearchAdvance
     * with the listeners set at that moment. initialize must therefore run first so that
     * use_advance is already decided.
     */
    public void setOnRequestDetailSearch(OnRequestDetailSearch listener){
        this.onRequestDetailSearch = listener;
        if(use_advance){
            // The cast needs the activity to be an AppCompatActivity, since the dialog is shown
            // through its support fragment manager.
            DataSearchAdvance searchAdvance = new DataSearchAdvance(getSearchTypeFromUrutan(), onDataSearchSet,onRequestDetailSearch, iSelectedData);
            searchAdvance.setInitialSearch(this.initialSearch);
            searchAdvance.show(((AppCompatActivity)activity).getSupportFragmentManager(), "search_advance");
        }
    }


    public void setRequestFullDetailProduk(Boolean requestFullDetailProduk){this.requestFullDetailProduk = requestFullDetailProduk;}
    public void setListenerData(OnDataSearchSet listener){
        this.onDataSearchSet = listener;
        if(use_advance){
            DataSearchAdvance searchAdvance = new DataSearchAdvance(getSearchTypeFromUrutan(), onDataSearchSet,onRequestDetailSearch, iSelectedData);
            searchAdvance.setInitialSearch(this.initialSearch);
            searchAdvance.show(((AppCompatActivity)activity).getSupportFragmentManager(), "search_advance");
        }
    }
    public void setLastQueryListener(ISelectedData selectedData){
        this.iSelectedData = selectedData;
    }
    public void intializeQuery(String query){
        this.initialSearch = query;
    }
    /**
     * Returns "" in advanced mode or before initialize, because cari_popup is only created when
     * the popup is built.
     */
    public String getLastQuery(){
        if(cari_popup != null){
            return cari_popup.getText().toString();
        }
        return "";
    }

    public DataSearch(Activity activity, String judul_search, Integer urutan){
        this.activity = activity;
        this.judul_search = judul_search;
        this.urutan = urutan;
    }

    /**
     * The flag defaults to false, so with no saved setting the popup is used.
     */
    public void initialize(){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        if(sharedPreferences.getBoolean("tipe_cari", false)){
            use_advance = true;
        }else{
            welcomep = new Dialog(activity);
            // The feature must be requested before setContentView; Android throws if it is
            // requested after content is added.
            welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_cari_popup, null);
            welcomep.setContentView(view);
            // A transparent window background lets the inflated layout's own shape show instead of
            // the default dialog frame.
            welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_judul_popup = view.findViewById(R.id.dialog_judul_popup);
            cari_popup = view.findViewById(R.id.cari_popup);
            cari_popup.setText(initialSearch);
            batal_tombol = view.findViewById(R.id.batal_tombol);
            tombol_caripopup = view.findViewById(R.id.tombol_caripopup);
            progress_pop = view.findViewById(R.id.progress_pop);
            list_data_pop = view.findViewById(R.id.list_data_pop);
            btn_cari_advance = view.findViewById(R.id.btn_cari_advance);
            setText();
            setAction();
            // Runs the first search right away with the initial query, so the list fills as the
            // dialog opens; an empty initial query sends an empty "query".
            tombol_caripopup.performClick();
            // The dialog cannot be cancelled with back or an outside tap. The cancel button, a
            // confirmed selection, the advanced button and a parse failure each dismiss it.
            welcomep.setCancelable(false);
            welcomep.show();
        }

    }

    private void setAction(){
        batal_tombol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                welcomep.dismiss();
                if (!requestFullDetailProduk){
                    onDataSearchSet.onCancelSearch();
                }
            }
        });
        tombol_caripopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progress_pop.setVisibility(View.VISIBLE);
                HashMap<String, String> param = new HashMap<>();
                // The full URL is the endpoint string resource followed by the fixed path.
                param.put("url", activity.getString(R.string.endpoint) + "toko/helper/cari_data.php");
                param.put("id_aplikasi", GueUtils.id_aplikasi(activity));
                param.put("query", cari_popup.getText().toString());
                param.put("urutan", String.valueOf(urutan));
                if(getRequestFullDetailProduk()){
                    param.put("request_detail", "true");
                }
                // The reply comes back asynchronously in onTaskCompleted; the keyboard is hidden
                // right after the request is started.
                new HttpRequesterNew(activity, param, 1, DataSearch.this);
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(cari_popup.getWindowToken(), 0);
            }
        });
        list_data_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder
                        .setMessage("Pilih tujuan "+judul_search+" ke\n"+suggest.get(i).getNama_data()+"?")
                        .setNegativeButton("Batal", null)
                        .setPositiveButton("Pilih", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i1) {
                                // Both the flag and a detail listener are needed for the detailed
                                // callback; otherwise only id and name go to onDataSearchSet.
                                if(requestFullDetailProduk && onRequestDetailSearch != null){
                                    onRequestDetailSearch.onDataSelected(suggest.get(i).getId_data(), suggest.get(i).getNama_data(), suggest.get(i).getHarga_barang(), suggest.get(i).getStok_barang(), suggest.get(i).getUrl_gambar_barang());
                                }else{
                                    onDataSearchSet.onDataSelected(suggest.get(i).getId_data(), suggest.get(i).getNama_data());
                                }
                                // The query text still in the search field is passed on, so the
                                // caller can offer it again next time.
                                if(iSelectedData != null){
                                    iSelectedData.onSelectedData(getLastQuery());
                                }
                                welcomep.dismiss();
                            }
                        })
                        .show();
            }
        });
        cari_popup.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Pressing the keyboard's search action runs the same path as the search button.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    tombol_caripopup.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    private void setText(){
        cari_popup.setHint("Cari Nama " + judul_search);
        dialog_judul_popup.setText("Cari " + judul_search);
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        try{
            JSONObject jsonObject = new JSONObject(response);
            // optString gives "" for a missing status, so a reply without one goes to the "not
            // found" branch.
            if(jsonObject.optString("status").equals("ok")){
                // getJSONArray throws JSONException when "data" is missing or not an array, which
                // ends in the catch block below.
                JSONArray data = jsonObject.getJSONArray("data");
                suggest = new ArrayList<>();
                for(int i = 0; i < data.length(); i++){
                    JSONObject item = data.getJSONObject(i);
                    // Missing "id" or "nama" become empty strings, not nulls.
                    SearchClass searchClass = new SearchClass(item.optString("id"), item.optString("nama"));
                    if (getRequestFullDetailProduk()){
                        searchClass.setHarga_barang(item.optString("harga_barang"));
                        searchClass.setStok_barang(item.optString("stok_barang"));
                        searchClass.setUrl_gambar_barang(item.optString("url_gambar_barang"));
                    }
                    suggest.add(searchClass);
                }
                // The list and progress bar are only updated when at least one item came back.
                if(suggest.size() > 0){
                    List<String> suggest_ = new ArrayList<>();
                    for (SearchClass searchClass: suggest){
                        suggest_.add(searchClass.getNama_data());
                    }
                    // Each row shows just the name; position i in this adapter matches
                    // suggest.get(i).
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, suggest_);
                    list_data_pop.setAdapter(adapter);
                    progress_pop.setVisibility(View.INVISIBLE);
                }
                // The advanced button only gets its handler after an "ok" reply. It passes the
                // current listeners but not the initial query, and closes the popup.
                btn_cari_advance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataSearchAdvance searchAdvance = new DataSearchAdvance(getSearchTypeFromUrutan(), onDataSearchSet,onRequestDetailSearch, iSelectedData);
                        searchAdvance.show(((AppCompatActivity)activity).getSupportFragmentManager(), "search_advance");
                        welcomep.dismiss();
                    }
                });

            }else{
                Toasty.info(activity, "Data tidak ditemukan", Toast.LENGTH_SHORT).show();
                progress_pop.setVisibility(View.INVISIBLE);
            }
        }catch (JSONException e){
            // On a reply that is not valid JSON, the caller is told the search was cancelled
            // (unless in detail mode), the dialog closes and a retry message is shown.
            if (!requestFullDetailProduk){
                onDataSearchSet.onCancelSearch();
            }
            welcomep.dismiss();
            Toasty.warning(activity, "Silahkan coba kembali", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTimeOut(int requestCode) { }

    /**
     * Maps urutan to the advanced dialog's type, for example 4 gives LOKASI_PENGIRIMAN. Null, 0, 7
     * or any other value returns null, which is passed to DataSearchAdvance as is.
     */
    private SearchType getSearchTypeFromUrutan(){
        SearchType searchType = null;
        if(urutan != null){
            if(urutan == 1){
                searchType = SearchType.PRODUK;
           }else if(urutan == 2){
                searchType = SearchType.KATEGORI;
           }else if (urutan == 3){
                searchType = SearchType.KOSTUM_HALAMAN;
            }else if (urutan == 4){
                searchType = SearchType.LOKASI_PENGIRIMAN;
            }else if(urutan == 5){
                searchType = SearchType.WIDGET_DIGTAL;
            }else if(urutan == 6){
                searchType = SearchType.MEMBERSHIP;
            }
        }
        return searchType;
    }
}
