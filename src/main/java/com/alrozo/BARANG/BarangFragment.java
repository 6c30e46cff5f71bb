/*
 * Shows the product list for the current app id, loaded page by page from the server, with a sort
 * spinner, a grid or list layout saved in SharedPreferences, a category or shipping-location
 * filter dialog, text search and bulk editing of checked rows. Every request reports back through
 * onTaskCompleted with a code: 1 replaces the list through addData, 3 appends a page through
 * data_sort, and 4 delivers the filter form data to initializeFilter. The fields sort,
 * gunakan_filter, gunakan_cari and lanjut_loadmore hold the current query, and onLoadMore reads
 * them to repeat it at the next offset. The search, filter and bulk-edit buttons are only wired by
 * setTools, which runs after a first-page response has been parsed, so they do nothing until then.
 */
package com.alrozo.BARANG;

import static android.content.Context.MODE_PRIVATE;
import static com.alrozo.GueUtils.gagalUmum;
import static com.alrozo.GueUtils.id_aplikasi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives network results through onTaskCompleted and onTimeOut, page requests from
 * InfiniteScrollListener, and a callback from Recycler_Barang after a product is deleted.
 */
public class BarangFragment extends Fragment implements AsyncTaskCompleteListener,
        InfiniteScrollListener.OnLoadMoreListener, Recycler_Barang.CallbackHapus {

    /**
     * A new adapter is built on each successful first-page response in addData, so outside
     * references to it go stale after every reload.
     */
    public Recycler_Barang adapter;

    ShimmerRecyclerView shimmerRecycler;
    ImageButton grid, list;

    Button btn_filter, btn_batal, btn_edit_bulk, coba_lagi;
    Spinner spinner_sort, spinner_kategori, spinner_lokasi;
    NestedScrollView nested_barang;

    /**
     * Bar holding the bulk-edit actions; it is shown while bulk mode is on and hidden on cancel or
     * on a layout switch.
     */
    public LinearLayout linier_edit;

    AppCompatAutoCompleteTextView cari_produk;
    GridLayoutManager gridLayout;
    LinearLayoutManager linearLayout;

    /**
     * Rows parsed from one load-more response, before they are appended to the adapter.
     */
    ArrayList<list_barang> newData;

    ImageButton filter, edit_bulk;
    RadioButton radio_kat, radio_lok;

    /**
     * Row offset sent to the server as "sort": each fresh query resets it to 0 before requesting,
     * and each load-more adds 6, so pages go 0, 6, 12.
     */
    public int sort = 0;

    FloatingActionButton fab_barang;
    LinearLayout no_data;

    TextView no_data_txt;
    ImageView nodata_gambar;

    /**
     * Preferences file "list_type"; key "tipe" is 0 for the two-column grid and 1 for the
     * single-column list, and 0 is also the default.
     */
    SharedPreferences tipe_list;

    View view;

    /**
     * Rebuilt on every tap of the filter button; initializeFilter shows it and the filter, reset
     * and close buttons dismiss it.
     */
    Dialog filterDialog;

    /**
     * Set in onCreate, so it refers to the most recently created instance of this fragment.
     */
    private static BarangFragment instance;

    /**
     * Decide which query onLoadMore repeats: the filter, the search text, or the plain sort from
     * the spinner.
     */
    Boolean gunakan_filter = false, gunakan_cari = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded here so getInstance can return this fragment.
        instance = this;
    }

    public static BarangFragment getInstance(){
        return instance;
    }

    /**
     * Spinner labels; the selected index is sent to the server as "sort_layout".
     */
    String[] sort_layout = {"Terbaru", "Terlama", "Termahal", "Termurah", "Paling Berat",
            "Paling Ringan", "Stok Terbanyak", "Stok Sedikit", "Barang Baru",
            "Barang Bekas", "Disembunyikan"};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_barang, container, false);

        shimmerRecycler = view.findViewById(R.id.shimmer);
        shimmerRecycler.setNestedScrollingEnabled(false);
        no_data = view.findViewById(R.id.barang_nodata);
        fab_barang = view.findViewById(R.id.fab_barang);
        grid = view.findViewById(R.id.grid);
        list = view.findViewById(R.id.list);
        edit_bulk = view.findViewById(R.id.edit_bulk);
        btn_batal = view.findViewById(R.id.btn_batal);
        linier_edit = view.findViewById(R.id.linier_edit);
        btn_edit_bulk = view.findViewById(R.id.btn_edit_bulk);
        filter = view.findViewById(R.id.filter);
        nested_barang = view.findViewById(R.id.nested_barang);

        // The saved layout only chooses which button is highlighted here; addData applies the
        // matching layout manager when rows arrive.
        tipe_list = getActivity().getSharedPreferences("list_type", MODE_PRIVATE);
        if (tipe_list.getInt("tipe", 0) == 0){
            list.setBackgroundResource(0);
            grid.setBackgroundResource(R.drawable.list_type_background);
        } else {
            grid.setBackgroundResource(0);
            list.setBackgroundResource(R.drawable.list_type_background);
        }

        spinner_sort = view.findViewById(R.id.spinner_sort);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, sort_layout);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_sort.setAdapter(dataAdapter);

        spinner_sort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Any new sort starts again at offset 0. Spinner also reports its initial
                // selection, which is how the first page gets loaded.
                sort = 0;
                getData(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        fab_barang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tambah = new Intent(getActivity(), addBarang.class);
                // Request code 400 is matched in onActivityResult to reload the list after a save.
                startActivityForResult(tambah, 400);
            }
        });

        grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves grid mode, then rebuilds the list from sort_cache so addData creates a
                // grid layout manager and a matching adapter.
                SharedPreferences.Editor prefs = getActivity().getSharedPreferences("list_type", MODE_PRIVATE).edit();
                prefs.putInt("tipe", 0);
                prefs.apply();

                list.setBackgroundResource(0);
                grid.setBackgroundResource(R.drawable.list_type_background);
                linier_edit.setVisibility(View.GONE);
                // sort_cache holds only the first page, so rows from load-more are dropped and the
                // offset returns to 0. When it is null (after a timeout or a delete), only the
                // preference and the highlight change.
                if (sort_cache != null) {
                    listdataArray.clear();
                    addData(sort_cache);
                    sort = 0;
                }
            }
        });

        list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the grid handler, but saves list mode (1).
                SharedPreferences.Editor prefs = getActivity().getSharedPreferences("list_type", MODE_PRIVATE).edit();
                prefs.putInt("tipe", 1);
                prefs.apply();

                grid.setBackgroundResource(0);
                list.setBackgroundResource(R.drawable.list_type_background);
                linier_edit.setVisibility(View.GONE);

                if (sort_cache != null) {
                    listdataArray.clear();
                    addData(sort_cache);
                    sort = 0;
                }
            }
        });

        return view;
    }

    /**
     * Loads the first page for the given sort position, starting at the current offset, and drops
     * any filter or search for later pages. Nothing is requested while the app id is "none".
     */
    public void getData(int position) {
        // While the app id is "none" no request is sent, and the flags and shimmer stay as they
        // were.
        if (!id_aplikasi(getActivity()).equals("none")) {
            HashMap<String, String> values = new HashMap<>();
            values.put("url", getString(R.string.endpoint) + "barang/get_list_barang.php");
            values.put("id_aplikasi", id_aplikasi(getActivity()));
            values.put("sort_layout", String.valueOf(position));
            values.put("sort", String.valueOf(sort));
            // Code 1 sends the response to addData, which replaces the whole list.
            new HttpRequesterNew(getActivity(), values, 1, this);
            shimmerRecycler.showShimmerAdapter();
            // A fresh query may page again, and it drops any active filter or search, so load-more
            // returns to the plain sort.
            lanjut_loadmore = true;
            gunakan_filter = false;
            gunakan_cari = false;
        }
    }

    /**
     * Rows of the current first page. addData replaces it with a new list, and the bulk-edit
     * button reads the checked state from it.
     */
    private ArrayList<list_barang> listdataArray;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A saved product reloads the list from offset 0 with sort
        // layout 0.
        if (requestCode == 400 && resultCode == Activity.RESULT_OK) {
            // Null until the first successful response, hence the check.
            if (listdataArray != null) {
                listdataArray.clear();
            }
            sort = 0;
            getData(0);
            Toasty.success(getActivity(), "Produk berhasil disimpan", Toast.LENGTH_LONG, true).show();
        }
    }

    String sort_cache = null;
    @Override
    public void onTaskCompleted(String response, int code) {
        // A response can arrive after the fragment is detached. Its views and activity are then
        // unusable, so the response is ignored.
        if (isAdded()) {
            // Hidden on every response. addData shows it again when the server reports no rows.
            no_data.setVisibility(View.GONE);

            if (code == 1) {
                // Cached so a layout switch can redraw the first page without a new request.
                sort_cache = response;
                addData(response);
            } else if (code == 3) {
                data_sort(response);
                // Clears the listener's loading state so it can request the next page.
                infiniteScrollListener.setLoaded();
            } else if (code == 4) {
                GueUtils.removeSimpleProgressDialog();
                // Kept so reopening the filter dialog can rebuild it without another request.
                jsonf = response;
                initializeFilter(response);
            }
        }
    }

    /**
     * Map spinner position to server id (position 2 maps to the id of the third category). Both
     * are null until the first code-4 response, which tells setTools whether to fetch the form
     * data.
     */
    LinkedHashMap<Integer, String> id_Kategori, id_origin;
    String jsonf;

    /**
     * Fills the category and location spinners of the dialog built in setTools, wires its filter
     * button and shows it. If the first element of an array has status "none", that map stays
     * empty and its spinner gets no adapter. A JSON error shows a warning and the dialog is not
     * shown.
     */
    private void initializeFilter(String response) {
        try {
            id_Kategori = new LinkedHashMap<>();
            id_origin = new LinkedHashMap<>();

            JSONObject json = new JSONObject(response);
            String data = json.toString();
            data = data.replace("\\", "");

            JSONArray array_kategori = json.getJSONArray("kategori");
            // An empty "kategori" array makes getJSONObject(0) throw, which lands in the catch
            // below.
            JSONObject kategori_pertama = array_kategori.getJSONObject(0);

            if (!kategori_pertama.optString("status").equals("none")) {
                String[] kategori = new String[array_kategori.length()];

                for (int i = 0; i < array_kategori.length(); i++) {
                    JSONObject item_kategori = array_kategori.getJSONObject(i);
                    kategori[i] = item_kategori.optString("nama_kategori");
                    id_Kategori.put(i, item_kategori.optString("id_kategori"));
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, kategori);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_kategori.setAdapter(dataAdapter);
            }

            JSONArray array_lokasi = json.getJSONArray("lokasi");
            JSONObject lokasi_pertama = array_lokasi.getJSONObject(0);
            String[] pengiriman = new String[array_lokasi.length()];

            if (!lokasi_pertama.optString("status").equals("none")) {
                for (int i = 0; i < array_lokasi.length(); i++) {
                    JSONObject lokasi = array_lokasi.getJSONObject(i);
                    // Each location reads as "sender, city, province".
                    pengiriman[i] = lokasi.optString("nama_pengirim") +", "+ lokasi.optString("kota") +", "+ lokasi.optString("provinsi");
                    id_origin.put(i, lokasi.optString("id_origin"));
                }

                ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, pengiriman);
                dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_lokasi.setAdapter(dataAdapter2);
            }

            btn_filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty map means the server reported no entries of that kind, so there is
                    // nothing to filter by.
                    if (radio_kat.isChecked() && id_Kategori.isEmpty()) {
                        Toasty.warning(getActivity(), "Anda belum memiliki kategori", Toast.LENGTH_SHORT).show();
                    } else if (radio_lok.isChecked() && id_origin.isEmpty()) {
                        Toasty.warning(getActivity(), "Anda belum memiliki lokasi pengiriman", Toast.LENGTH_SHORT).show();
                    } else {
                        sort = 0;
                        HashMap<String, String> values = new HashMap<>();
                        // The filter always uses sort_layout "0" and offset 0, plus tipe_filter
                        // and the server id looked up from the selected spinner position.
                        values.put("url", getString(R.string.help) + "barang/get_list_barang.php");
                        values.put("id_aplikasi", id_aplikasi(getActivity()));
                        values.put("sort_layout", "0");

                        if (radio_kat.isChecked()) {
                            values.put("tipe_filter", "kategori");
                            values.put("id", id_Kategori.get(spinner_kategori.getSelectedItemPosition()));
                        } else {
                            values.put("tipe_filter", "lokasi");
                            values.put("id", id_origin.get(spinner_lokasi.getSelectedItemPosition()));
                        }
                        values.put("sort", String.valueOf(sort));

                        // Code 1 makes the filtered result replace the list through addData.
                        new OkhttpRequester(getActivity(), values, 1, BarangFragment.this);
                        filterDialog.dismiss();
                        // The filter replaces any search, so load-more repeats the filter.
                        gunakan_filter = true;
                        gunakan_cari = false;
                        shimmerRecycler.showShimmerAdapter();
                        lanjut_loadmore = true;
                    }
                }
            });
            filterDialog.show();
        } catch (JSONException e) {
            Toasty.warning(getActivity(), "Tidak dapat mengambil data", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTimeOut(int code) {
        // Handles a timeout on any request code. It closes a progress dialog opened for the filter
        // form and shows the connection-error state.
        GueUtils.removeSimpleProgressDialog();

        nodata_gambar = view.findViewById(R.id.nodata_gambar);
        no_data_txt = view.findViewById(R.id.no_data_txt);
        coba_lagi = view.findViewById(R.id.coba_lagi3);

        nodata_gambar.setImageResource(R.drawable.koneksi);
        no_data_txt.setText("Periksa koneksi internet anda");
        no_data.setVisibility(View.VISIBLE);
        coba_lagi.setVisibility(View.VISIBLE);
        shimmerRecycler.setVisibility(View.GONE);
        // Cleared so a layout switch does not redraw a response that came before the failure.
        sort_cache = null;

        coba_lagi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry always reloads sort layout 0 from offset 0, whatever sort was chosen
                // before.
                sort = 0;
                getData(0);
                shimmerRecycler.setVisibility(View.VISIBLE);
                shimmerRecycler.showShimmerAdapter();
                no_data.setVisibility(View.GONE);
            }
        });
    }

    // INFINITE SCROLL
    InfiniteScrollListener infiniteScrollListener;

    /**
     * Rebuilds the list from a first-page response. Status "ok" creates a new adapter, layout
     * manager and scroll listener. Status "none" shows the empty state instead. Either way
     * setTools runs afterwards. A JSON error runs gagalUmum and skips setTools.
     */
    private void addData(String response) {
        JSONObject json = null;

        try {
            listdataArray = new ArrayList<>();
            json = new JSONObject(response);

            if (json.optString("status").equals("ok")) {
                JSONArray array_barang = json.getJSONArray("data");

                for (int i = 0; i < array_barang.length(); i++) {
                    JSONObject barang = array_barang.getJSONObject(i);
                    // The checked flag starts false, and "dihapus" defaults to "0" when the field
                    // is absent.
                    listdataArray.add(new list_barang(
                            barang.optString("id_barang"),
                            barang.optString("nama_barang"),
                            barang.optString("harga_barang"),
                            barang.optString("stok_barang"),
                            barang.optString("url_gambar_barang"), false,
                            barang.optString("dihapus", "0")));
                }

                if (tipe_list.getInt("tipe", 0) == 0) {
                    gridLayout = new GridLayoutManager(getContext(), 2);
                    adapter = new Recycler_Barang(getActivity(), listdataArray, 0, gridLayout, this);
                    shimmerRecycler.setLayoutManager(gridLayout);

                    // The scroll listener gets only the layout manager in use; the other argument
                    // is null.
                    infiniteScrollListener = new InfiniteScrollListener(gridLayout, null, this);
                } else {
                    adapter = new Recycler_Barang(getActivity(), listdataArray, 1, null, this);
                    linearLayout = new LinearLayoutManager(getContext());
                    shimmerRecycler.setLayoutManager(linearLayout);

                    infiniteScrollListener = new InfiniteScrollListener(null, linearLayout, this);
                }

                // The RecyclerView has nested scrolling off and scrolls inside the
                // NestedScrollView, so scroll events are taken from there.
                nested_barang.setOnScrollChangeListener(infiniteScrollListener);

                shimmerRecycler.setHasFixedSize(false);
                shimmerRecycler.setAdapter(adapter);
                shimmerRecycler.hideShimmerAdapter();
                adapter.notifyDataSetChanged();

                // A new listener starts not loading, so the next scroll to the end can request
                // offset 6.
                infiniteScrollListener.setLoaded();
            } else if (json.optString("status").equals("none")) {
                no_data.setVisibility(View.VISIBLE);
                shimmerRecycler.hideShimmerAdapter();

                if (adapter != null) {
                    // Only during a search is the old adapter handed the empty list and the
                    // message changed. Otherwise the previous rows stay under the empty view.
                    if (gunakan_cari){
                        no_data_txt = view.findViewById(R.id.no_data_txt);
                        no_data_txt.setText("Produk yang anda cari tidak ditemukan");

                        adapter.setRvData(listdataArray);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            // Rewires all tool handlers after each parsed response, replacing the earlier ones.
            setTools();
        } catch (JSONException e) {
            gagalUmum(getActivity());
        }
    }

    /**
     * Set false once a load-more response reports no more rows. Every new query sets it true
     * again.
     */
    Boolean lanjut_loadmore = true;

    /**
     * Wires the filter dialog, the search box and the bulk-edit buttons.
     */
    private void setTools() {
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog each time, so radio_kat, the spinners and btn_filter point at its
                // views. onLoadMore later reads those same views to repeat the filter.
                filterDialog = new Dialog(getActivity());

                filterDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View fil = getLayoutInflater().inflate(R.layout.dialog_filter_produk, null);

                filterDialog.setContentView(fil);
                filterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                radio_kat = fil.findViewById(R.id.radio_kat);
                radio_lok = fil.findViewById(R.id.radio_lok);

                final LinearLayout linier_kat = fil.findViewById(R.id.linier_kat);
                final LinearLayout linier_lok = fil.findViewById(R.id.linier_lok);

                spinner_kategori = fil.findViewById(R.id.spinner_kategori);
                spinner_lokasi = fil.findViewById(R.id.spinner_lokasi);
                btn_filter = fil.findViewById(R.id.btn_filter);

                radio_kat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            linier_kat.setVisibility(View.VISIBLE);
                            linier_lok.setVisibility(View.GONE);
                        }
                    }
                });

                radio_lok.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            linier_lok.setVisibility(View.VISIBLE);
                            linier_kat.setVisibility(View.GONE);
                        }
                    }
                });

                // Starts in category mode; the change listener shows the category section.
                radio_kat.setChecked(true);
                Button reset = fil.findViewById(R.id.reset);

                reset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reset drops the filter and reloads sort layout 0 from offset 0.
                        sort = 0;
                        gunakan_filter = false;
                        getData(0);
                        lanjut_loadmore = true;
                        shimmerRecycler.showShimmerAdapter();
                        filterDialog.dismiss();
                    }
                });

                Button tutup = fil.findViewById(R.id.tutup);
                tutup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filterDialog.dismiss();
                    }
                });

                // The dialog closes only through the close, reset or filter buttons.
                filterDialog.setCancelable(false);

                // The form data is fetched once. Later taps rebuild the dialog from the cached
                // jsonf.
                if (id_Kategori == null || id_origin == null) {
                    HashMap<String, String> values = new HashMap<>();
                    values.put("url", getString(R.string.help) + "barang/get_form_barang.php");
                    values.put("id_aplikasi", id_aplikasi(getActivity()));
                    new OkhttpRequester(getActivity(), values, 4, BarangFragment.this);
                    // Closed in onTaskCompleted (code 4) or in onTimeOut.
                    GueUtils.showSimpleProgressDialog(getActivity());
                } else {
                    initializeFilter(jsonf);
                }
            }
        });

        cari_produk = view.findViewById(R.id.cari_produk);
        cari_produk.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty text resets to the plain list. Fewer than 3 non-space characters shows an
                // error and keeps focus: "a b" strips to "ab" (2) and is rejected, while "ab c"
                // strips to "abc" (3) and is sent as typed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    cari_produk.clearFocus();

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    if (TextUtils.isEmpty(cari_produk.getText().toString()) ||
                            cari_produk.getText().toString().replace(" ", "").length() < 3) {

                        if (TextUtils.isEmpty(cari_produk.getText().toString())) {
                            gunakan_cari = false;
                            sort = 0;
                            getData(0);
                            imm.hideSoftInputFromWindow(cari_produk.getWindowToken(), 0);
                        } else {
                            cari_produk.setError("Masukkan minimal 3 huruf. Kosongkan teks untuk mereset hasil.");
                            cari_produk.requestFocus();
                            // Returning false leaves the editor action unconsumed, so the keyboard
                            // stays up for correction.
                            return false;
                        }
                    } else {
                        sort = 0;
                        HashMap<String, String> values = new HashMap<>();
                        values.put("url", getString(R.string.help) + "barang/get_list_barang.php");
                        values.put("id_aplikasi", id_aplikasi(getActivity()));
                        values.put("sort_layout", "0");
                        values.put("sort", String.valueOf(sort));
                        // The raw text is sent, spaces included. The search uses sort layout 0 and
                        // offset 0.
                        values.put("cari", cari_produk.getText().toString());

                        new OkhttpRequester(getActivity(), values, 1, BarangFragment.this);

                        shimmerRecycler.showShimmerAdapter();
                        lanjut_loadmore = true;
                        // The search replaces any filter, so load-more repeats the search.
                        gunakan_cari = true;
                        gunakan_filter = false;
                        imm.hideSoftInputFromWindow(cari_produk.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });

        edit_bulk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    // The adapter reads this flag when binding rows, hence the full rebind.
                    adapter.edit_bulk = true;
                    adapter.notifyDataSetChanged();

                    linier_edit.setVisibility(View.VISIBLE);
                }
            }
        });

        btn_batal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    adapter.edit_bulk = false;
                    adapter.notifyDataSetChanged();

                    linier_edit.setVisibility(View.GONE);
                }
            }
        });

        btn_edit_bulk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects the ids and names of checked rows in list order and skips null entries.
                edit_bulk_list = new ArrayList<>();
                ArrayList<String> list_judul = new ArrayList<>();

                for (int i = 0; i < listdataArray.size(); i++) {
                    if (listdataArray.get(i) != null && listdataArray.get(i).getChecked()) {
                        edit_bulk_list.add(listdataArray.get(i).getId_barang());
                        list_judul.add(listdataArray.get(i).getNama_barang());
                    }
                }

                // The two lists run in parallel, so position i in "list_judul" names the product
                // whose id is at i in "list_bulk".
                if (!edit_bulk_list.isEmpty()) {
                    Bundle arrBundle = new Bundle();
                    arrBundle.putStringArrayList("list_bulk", edit_bulk_list);
                    arrBundle.putStringArrayList("list_judul", list_judul);

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    DialogBulk dialogBulk = new DialogBulk();
                    dialogBulk.setArguments(arrBundle);
                    dialogBulk.show(fm, "bulk");
                } else {
                    Toasty.warning(getActivity(), "Silahkan pilih produk yang ingin diubah", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Pages only when the row count is even and more rows may exist: 6 rows proceed, 7 return. A
     * null placeholder row is added, then after 1200 ms the current query is requested at the next
     * offset.
     */
    @Override
    public void onLoadMore() {
        if (!(listdataArray.size() % 2 == 0) || !lanjut_loadmore) return;
        adapter.addNullData();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the fragment is gone, its state is saved or it is not visible, nothing is
                // sent and the offset is not advanced.
                if (getActivity() != null && !isStateSaved()&& isVisible()){
                    // The page step matches the offset scheme: a first page at 0, then 6, 12 and
                    // so on.
                    sort += 6;
                    HashMap<String, String> values = new HashMap<>();
                    values.put("url", getString(R.string.help) + "barang/get_list_barang.php");
                    values.put("id_aplikasi", id_aplikasi(getActivity()));
                    values.put("sort", String.valueOf(sort));

                    // Repeats the filter using the selection currently shown in the latest filter
                    // dialog.
                    if (gunakan_filter) {
                        values.put("sort_layout", "0");
                        if (radio_kat.isChecked()) {
                            values.put("tipe_filter", "kategori");
                            values.put("id", id_Kategori.get(spinner_kategori.getSelectedItemPosition()));
                        } else {
                            values.put("tipe_filter", "lokasi");
                            values.put("id", id_origin.get(spinner_lokasi.getSelectedItemPosition()));
                        }
                    } else {
                        values.put("sort_layout", String.valueOf(spinner_sort.getSelectedItemPosition()));
                    }

                    // The search is repeated only while the box still has text. Otherwise the
                    // search flag is dropped and the page is requested without "cari".
                    if (gunakan_cari) {
                        if (!cari_produk.getText().toString().equals("")){
                            values.put("cari", cari_produk.getText().toString());
                        } else {
                            gunakan_cari = false;
                        }
                    }

                    // Code 3 sends the response to data_sort, which appends rather than replaces.
                    new OkhttpRequester(getActivity(), values, 3, BarangFragment.this);
                }
            }
        }, 1200);
    }

    /**
     * Removes the placeholder before parsing. If the first element has status "none", paging stops
     * for this query. Otherwise rows with status other than "none" are appended, and the adapter
     * is called even when no rows were parsed. An empty "data" array throws on getJSONObject(0)
     * and shows a toast after the placeholder is gone.
     */
    private void data_sort(String response) {
        adapter.removeNull();
        newData = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(response);
            String data = json.toString();
            data = data.replace("\\", "");

            JSONArray array_barang = json.getJSONArray("data");
            JSONObject barang_pertama = array_barang.getJSONObject(0);

            if (barang_pertama.optString("status").equals("none")) {
                lanjut_loadmore = false;
            } else {
                for (int i = 0; i < array_barang.length(); i++) {
                    JSONObject barang = array_barang.getJSONObject(i);

                    if (!barang.optString("status").equals("none")) {
                        newData.add(new list_barang(
                                barang.optString("id_barang"),
                                barang.optString("nama_barang"),
                                barang.optString("harga_barang"),
                                barang.optString("stok_barang"),
                                barang.optString("url_gambar_barang"), false,
                                barang.optString("dihapus", "0")));
                    }
                }
            }
            adapter.addData(newData);
        } catch (JSONException e) {
            Toast.makeText(getActivity(), "Terjadi kesalahan saat mengambil data", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Product ids passed to DialogBulk as "list_bulk".
     */
    ArrayList<String> edit_bulk_list;

    /**
     * Called after a delete. The request is asynchronous, so clearing the list after getData still
     * happens before the reply rebuilds it. sort_cache is cleared so a layout switch cannot redraw
     * the list from before the delete.
     */
    @Override
    public void onDeleted() {
        sort = 0;
        getData(0);
        listdataArray.clear();
        lanjut_loadmore = true;
        sort_cache = null;
    }
}
