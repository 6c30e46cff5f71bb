/*
 * A full-screen dialog that searches one kind of shop data on the server and lists the results,
 * loading more pages as the user scrolls. The caller builds it with a search type and listeners,
 * may call setInitialSearch, and then shows it. 200 ms after the view is built, the initial text
 * goes into the field and the search button is clicked, which resets paging and calls getData.
 * Each request comes back through onTaskCompleted or onTimeOut with callback id 1, which replace
 * or extend the result list that getSearchClassAdvanceArrayList hands out. Scrolling near the end
 * calls onLoadMore, which appends a null loading row and asks for the next page.
 */
package com.alrozo.SEARCH;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.HttpRequesterNew;
import com.alrozo.ISelectedData;
import com.alrozo.NOTIF.InfiniteScrollNested;
import com.alrozo.OnDataSearchSet;
import com.alrozo.R;
import com.alrozo.TOKO.API.SERPUL.OnRequestDetailSearch;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataSearchAdvance extends DialogFragment implements AsyncTaskCompleteListener, InfiniteScrollNested.OnLoadMoreListener {
    EditText edit_cari_advance_judul;
    Spinner spinner_cari_advance_urutan;
    ImageButton btn_cari_advance_cari;
    ShimmerRecyclerView shimmer_cari_advance;
    NestedScrollView nested_cari_advance;
    /**
     * Result rows in display order. While a further page is loading, the last entry is a null
     * placeholder, which the next response or timeout removes.
     */
    ArrayList<SearchClassAdvance> searchClassAdvanceArrayList;
    AdapterSearchAdvance adapterSearchAdvance;
    TextView txt_cari_advance_notfound, txt_cari_advance_popup;
    InfiniteScrollNested infiniteScrollListener;
    /**
     * Offset of the page being asked for, stepping by 10: 0 for a new search, then 10, 20 and so
     * on each time onLoadMore fires. It is sent as the "page" parameter.
     */
    int page = 0;
    /**
     * Text placed in the search field before the first automatic search. It is empty by default,
     * and an empty query asks for the unfiltered list.
     */
    String initialSearch = "";
    SearchType searchType;
    OnDataSearchSet onDataSearchSet;
    OnRequestDetailSearch onRequestDetailSearch;
    ISelectedData iSelectedData;

    /**
     * All four values live only in fields. searchType decides the labels, the sort options and the
     * tipe_cari parameter, so it must not be null for the dialog to open.
     */
    public DataSearchAdvance(SearchType searchType, OnDataSearchSet onDataSearchSet, OnRequestDetailSearch onRequestDetailSearch,
                             ISelectedData iSelectedData) {
        this.searchType = searchType;
        this.onDataSearchSet = onDataSearchSet;
        this.onRequestDetailSearch = onRequestDetailSearch;
        this.iSelectedData = iSelectedData;
    }

    /** Used only by the system, which makes the dialog again after a rotation or a restart. */
    public DataSearchAdvance() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Made again by the system, the dialog has neither its search type nor the listeners of
        // the screen that asked for it, so it closes.
        if (searchType == null) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.a_dialog_pencarian_advance, container, false);
        TextView title = view.findViewById(R.id.txt_cari_advance_judul_utama);
        // Titles read like "Pencarian Produk" for PRODUK, built from getCapitalizeText.
        title.setText("Pencarian "+getCapitalizeText());
        TextView txt_cari_advance_judul = view.findViewById(R.id.txt_cari_advance_judul);
        txt_cari_advance_judul.setText("Nama "+getCapitalizeText()+" (opsional)");
        edit_cari_advance_judul = view.findViewById(R.id.edit_cari_advance_judul);
        spinner_cari_advance_urutan = view.findViewById(R.id.spinner_cari_advance_urutan);
        btn_cari_advance_cari = view.findViewById(R.id.btn_cari_advance_cari);
        shimmer_cari_advance = view.findViewById(R.id.shimmer_cari_advance);
        nested_cari_advance = view.findViewById(R.id.nested_cari_advance);
        txt_cari_advance_popup = view.findViewById(R.id.txt_cari_advance_popup);
        searchClassAdvanceArrayList = new ArrayList<>();
        adapterSearchAdvance = new AdapterSearchAdvance(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Scroll events come from the NestedScrollView (attached below). The listener gets the
        // same layout manager the list uses, with this dialog as its onLoadMore target.
        infiniteScrollListener = new InfiniteScrollNested(linearLayoutManager, this);
        txt_cari_advance_notfound = view.findViewById(R.id.txt_cari_advance_notfound);
        nested_cari_advance.setOnScrollChangeListener(infiniteScrollListener);
        shimmer_cari_advance.setLayoutManager(linearLayoutManager);
        shimmer_cari_advance.setHasFixedSize(false);
        shimmer_cari_advance.setAdapter(adapterSearchAdvance);

        ImageButton closeBtn = view.findViewById(R.id.button_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // initialize uses the views looked up above, so it must run after them.
        initialize();
        return view;
    }

    /**
     * Call this before showing the dialog. The value is read only by the first search, which is
     * posted 200 ms after the view is built.
     */
    public void setInitialSearch(String initialSearch) {
        this.initialSearch = initialSearch;
    }

    /**
     * Wires the field, spinner, button and popup, then schedules the first search.
     */
    private void initialize(){
        edit_cari_advance_judul.setHint("Cari berdasarkan nama "+getTextFromType());
        // Spinner items come from list_urutan, the same list that getData indexes by the selected
        // position, so labels and sort values stay aligned for a given searchType.
        ArrayAdapter<String> arrayList = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, list_urutan());
        spinner_cari_advance_urutan.setAdapter(arrayList);
        btn_cari_advance_cari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new search clears any end-of-results mark left by an empty response, shows the
                // placeholders and starts again from offset 0.
                infiniteScrollListener.removeEndOfRequests();
                shimmer_cari_advance.showShimmerAdapter();
                page = 0;
                getData();
            }
        });
        edit_cari_advance_judul.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    edit_cari_advance_judul.clearFocus();
                    // Spaces are ignored when counting. "a b" counts 2 and searches, while "  "
                    // counts 0 and gets the toast.
                    if(!TextUtils.isEmpty(edit_cari_advance_judul.getText().toString()) &&
                            edit_cari_advance_judul.getText().toString().replace(" ", "").length() >= 2){
                        //Minimal 2 huruf valid
                        btn_cari_advance_cari.performClick();
                        return true;
                    }else if(TextUtils.isEmpty(edit_cari_advance_judul.getText().toString())){
                        //Request ulang full ke server,
                        btn_cari_advance_cari.performClick();
                        return true;
                    }else{
                        // Returning false for short text leaves the editor action unhandled.
                        Toasty.info(getActivity(), "Masukkan minimal 2 huruf. Kosongkan teks untuk mereset hasil.",
                                Toast.LENGTH_LONG).show();
                    }
                }
                return false;
            }
        });
        txt_cari_advance_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getActivity(), v);
                popup.inflate(R.menu.transaksi_cari_advance);
                // The check mark mirrors the boolean "tipe_cari" in the "settings" preferences,
                // which is false when it has never been saved.
                SharedPreferences sp = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
                popup.getMenu().findItem(R.id.tampilan_default_cari).setChecked(sp.getBoolean("tipe_cari", false));
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The guard skips the toggle once the dialog is gone, when getActivity
                        // would be null.
                        if(item.getItemId()==R.id.tampilan_default_cari && (getActivity()!=null
                                && isVisible())){
                            // PopupMenu does not toggle checkable items by itself, so the check is
                            // flipped here and the new state is saved with apply.
                            if(item.isChecked()){
                                item.setChecked(false);
                            }else{
                                item.setChecked(true);
                            }
                            SharedPreferences sp = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean("tipe_cari", item.isChecked());
                            editor.apply();
                            return true;
                        }else{
                            return false;
                        }
                    }
                });
                popup.show();
            }
        });
        // The first load goes through the same button click a user would make, so it resets paging
        // and shows the placeholders the same way.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped once the dialog has closed, when getData has no activity.
                if (isAdded()) {
                    edit_cari_advance_judul.setText(initialSearch);
                    btn_cari_advance_cari.performClick();
                }
            }
        },200);
    }
    /**
     * Sends one search request. The reply arrives in onTaskCompleted, or onTimeOut on failure,
     * both with callback id 1.
     */
    private void getData(){
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", getActivity().getString(R.string.endpoint)+"toko/helper/cari_data_advance.php");
        postData.put("query", edit_cari_advance_judul.getText().toString());
        postData.put("page", String.valueOf(page));
        // The sort value is the chosen label in lower case, for example "termurah" when the fourth
        // PRODUK option is selected.
        String sort = list_urutan().get(spinner_cari_advance_urutan.getSelectedItemPosition()).toLowerCase();
        postData.put("sort", sort);
        // tipe_cari is the SearchType's toString, which for an enum constant is its name unless
        // overridden.
        postData.put("tipe_cari", searchType.toString());
        new HttpRequesterNew(getActivity(), postData, 1, this);
    }
    @Override
    public void onTaskCompleted(String response, int callbackId) {
        //WAKTUNYA ISI LISTNYA
        if(callbackId==1){
            try{
                JSONObject jsonObject = new JSONObject(response);
                // A further page first drops the null loading row added by onLoadMore.
                // notifyItemRemoved uses the new size, which is the index the row had: with 11
                // entries and the null at index 10, the size after removal is 10.
                if(page > 0){
                    infiniteScrollListener.setLoaded();
                    searchClassAdvanceArrayList.remove(searchClassAdvanceArrayList.size()-1);
                    adapterSearchAdvance.notifyItemRemoved(searchClassAdvanceArrayList.size());
                }else{
                    // A new search at offset 0 replaces the whole list.
                    searchClassAdvanceArrayList.clear();
                }
                // Anything other than status "ok" with a data key counts as no results. It marks
                // the end, so scrolling stops asking for pages until the next search resets the
                // mark.
                if(jsonObject.optString("status").equals("ok") && jsonObject.has("data")){
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    for(int a = 0; a < jsonArray.length(); a++){
                        JSONObject perData = jsonArray.optJSONObject(a);
                        SearchClassAdvance searchClassAdvance = new SearchClassAdvance(perData.optString("id"),
                                perData.optString("nama"));
                        // Products carry an image, a price and a stock. Other types take only an
                        // image, and only when the row has one.
                        if(searchType == SearchType.PRODUK){
                            searchClassAdvance.setProduk(perData.optString("gambar_item"),
                                    perData.optString("harga_barang"), perData.optString("stok_barang"));
                        }else if(perData.has("gambar_item")){
                            searchClassAdvance.setGambar_item(perData.optString("gambar_item", "null"));
                        }
                        searchClassAdvanceArrayList.add(searchClassAdvance);
                    }
                    // The keyboard is hidden only if the field still has focus. A search started
                    // from the keyboard has already cleared it.
                    if(edit_cari_advance_judul.isFocused()){
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                edit_cari_advance_judul.getWindowToken(),
                                0);
                    }
                    txt_cari_advance_notfound.setVisibility(View.GONE);
                }else{
                    //Kosong
                    txt_cari_advance_notfound.setVisibility(View.VISIBLE);
                    infiniteScrollListener.addEndOfRequests();
                }
                // Only the first page swaps the shimmer placeholders for the real list. Every page
                // redraws the list, so appended rows show too.
                if(page == 0) {
                    shimmer_cari_advance.hideShimmerAdapter();
                }
                adapterSearchAdvance.notifyDataSetChanged();
            }catch (Exception e){
                // A response that cannot be parsed is only logged, with no message shown to the
                // user.
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onTimeOut(int callbackId) {
        // A further page only drops its placeholder and allows another attempt.
        if(callbackId==1 && page > 0){
            page -= 10;
            searchClassAdvanceArrayList.remove(searchClassAdvanceArrayList.size()-1);
            adapterSearchAdvance.notifyItemRemoved(searchClassAdvanceArrayList.size());
            infiniteScrollListener.setLoaded();
            return;
        }
    }

    /**
     * Upper-cases only the first letter of the label, so "kostum halaman" becomes "Kostum
     * halaman".
     */
    private String getCapitalizeText(){
        return getTextFromType().substring(0, 1).toUpperCase() + getTextFromType().substring(1);
    }
    /**
     * Gives the lower-case Indonesian label for the search type, used in the title, the field
     * label and the hint. Types not listed get an empty string.
     */
    private String getTextFromType(){
        if(searchType == SearchType.PRODUK){
            return "produk";
        }else if(searchType == SearchType.KATEGORI){
            return "kategori";
        }else if(searchType == SearchType.KOSTUM_HALAMAN){
            return "kostum halaman";
        }else if(searchType == SearchType.LOKASI_PENGIRIMAN){
            return "lokasi pengiriman";
        }else if(searchType == SearchType.WIDGET_DIGTAL){
            return "widget produk digital";
        }else if(searchType == SearchType.MEMBERSHIP){
            return "membership";
        }else{
            return "";
        }
    }
    /**
     * Builds the sort labels: two for every type, plus two price orders for PRODUK only. The
     * spinner and getData both rebuild this list, and its order ties each position to one sort
     * value.
     */
    private ArrayList<String> list_urutan(){
        ArrayList<String> stringArrayList = new ArrayList<>();
        stringArrayList.add("Terbaru");
        stringArrayList.add("Terlama");
        if(searchType == SearchType.PRODUK){
            stringArrayList.add("Termahal");
            stringArrayList.add("Termurah");
        }
        return stringArrayList;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen theme is set in onCreate so that it applies when the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog. In that case the window
        // setup is skipped.
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * Returns the list itself, placeholders included, so whoever holds it sees each change at
     * once.
     */
    public ArrayList<SearchClassAdvance> getSearchClassAdvanceArrayList() {
        return searchClassAdvanceArrayList;
    }

    /**
     * Called by the scroll listener near the bottom. Adding the null row is posted, so it runs
     * after the current scroll event. The request follows 800 ms later, and only while the dialog
     * is still showing.
     */
    @Override
    public void onLoadMore() {
        shimmer_cari_advance.post(new Runnable() {
            @Override
            public void run() {
                searchClassAdvanceArrayList.add(null);
                adapterSearchAdvance.notifyItemInserted(searchClassAdvanceArrayList.size() - 1);
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity()!=null && isVisible()) {
                    // Moves the offset on by 10, for example from 0 to 10 for the second page.
                    page += 10;
                    getData();
                }
            }
        }, 800);
    }

    /**
     * These getters expose the constructor values to code that holds this dialog, such as the
     * adapter built with it.
     */
    public SearchType getSearchType() {
        return searchType;
    }

    public OnDataSearchSet getOnDataSearchSet() {
        return onDataSearchSet;
    }

    public ISelectedData getiSelectedData() {
        return iSelectedData;
    }
}
