/*
 * Shows a member's balance history in a full-screen dialog, loading it from the server one page at
 * a time into a RecyclerView that shows shimmer placeholders until the first page arrives. onStart
 * sends the first request. Scrolling near the end calls onLoadMore, which appends a null loading
 * row and, 800 ms later, raises the sort offset by 10 and requests again. onTaskCompleted clears
 * the list at offset 0 or drops the trailing null row otherwise, then appends the parsed rows or
 * marks the end of the data. The filter dialog stores a category and an order position, resets the
 * offset to 0 and fetches again.
 */
package com.alrozo.TOKO.MEMBER.HISTORY;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.HttpRequesterNew;
import com.alrozo.InfiniteScrollRecycle;
import com.alrozo.R;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives HTTP results and timeouts for request code 1, and next-page calls from the scroll
 * listener; the adapter gets this fragment as its source.
 */
public class DialogHistorySaldoMember extends DialogFragment implements AsyncTaskCompleteListener,InfiniteScrollRecycle.OnLoadMoreListener {
    // store
    String id_user;
    /**
     * Set after the first onStart that has a dialog; any later onStart sees it set and dismisses
     * instead of fetching again, so one instance loads only once.
     */
    boolean loaded = false;

    // recyclerview
    ShimmerRecyclerView rv_riwayatsaldo;
    Recycler_HistorySaldoMember adapter;
    /**
     * Rows for the adapter. While a later page loads, the last entry is null, and an empty first
     * page leaves a single "nodata" row.
     */
    ArrayList<list_historysaldomember> list_historysaldomember;
    InfiniteScrollRecycle infiniteScrollListener;
    /**
     * Offset sent as "sort": 0 for the first page, then 10, 20 and so on; 0 also tells
     * onTaskCompleted to rebuild the list instead of appending.
     */
    int sort;

    // komponen
    ImageButton filter_saldo;

    // filter
    int posisi_kategori = 0,posisi_urutan = 0;

    /**
     * With no user id, onStart dismisses the dialog straight away.
     */
    public DialogHistorySaldoMember() {
        sort = 0 ;
    }

    public DialogHistorySaldoMember(String id_user) {
        sort = 0 ;
        this.id_user = id_user;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen theme is applied here, in onCreate, before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_riwayatsaldo, container, false);

        // komponen
        rv_riwayatsaldo = v.findViewById(R.id.rv_riwayatsaldo);
        filter_saldo = v.findViewById(R.id.filter_saldo);
        ImageButton button_close = v.findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });



        list_historysaldomember = new ArrayList<>();
        // The adapter is built around this fragment, and getList_historysaldomember exposes the
        // live list.
        adapter = new Recycler_HistorySaldoMember(this);
        rv_riwayatsaldo.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rv_riwayatsaldo.setLayoutManager(linearLayoutManager);
        // Placeholders stay until a first-page response or a parse failure hides them.
        rv_riwayatsaldo.showShimmerAdapter();
        // The listener calls back into onLoadMore when more rows are needed.
        infiniteScrollListener = new InfiniteScrollRecycle(linearLayoutManager,this);
        rv_riwayatsaldo.addOnScrollListener(infiniteScrollListener);

        return v;
    }

    /**
     * Sends the user id, the current offset and both filter positions as string fields; code 1 is
     * the only code that onTaskCompleted and onTimeOut handle.
     */
    private void getData(){
        HashMap<String,String> map_request = new HashMap<>();
        map_request.put("url",getString(R.string.endpoint)+"toko/member/get_riwayat_saldo.php");
        map_request.put("id_user",id_user);
        map_request.put("sort",String.valueOf(sort));
        map_request.put("kategori",String.valueOf(posisi_kategori));
        map_request.put("urutan",String.valueOf(posisi_urutan));

        new HttpRequesterNew(getActivity(),map_request, 1, this);
    }

    @Override
    public void onStart() {
        super.onStart();


        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Runs after super.onStart so the window exists; it is stretched to fill the screen
            // both ways.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

            // The filter button is wired only when data is actually fetched.
            if (loaded || id_user == null ) {
                dismiss();
            } else {
                getData();

                filter_saldo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialogFilterSaldo();
                    }
                });
            }

            loaded = true;
        }
    }

    /**
     * Builds a plain titleless dialog with two spinners that open on the stored positions. Back
     * closes it without changes; apply copies both positions and fetches again from offset 0.
     */
    private void showDialogFilterSaldo() {
        final Dialog filter_saldo = new Dialog(getActivity());
        filter_saldo.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflaterfilter = getLayoutInflater();
        View filter_view = inflaterfilter.inflate(R.layout.dialog_filter_riwayat_saldo, null);
        filter_saldo.setContentView(filter_view);
        filter_saldo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));



        // Spinner
        final Spinner spinner_riwayat_saldo_kategori = (Spinner) filter_view.findViewById(R.id.spinner_riwayat_saldo_kategori);
        final Spinner spinner_riwayat_saldo_urutan = (Spinner) filter_view.findViewById(R.id.spinner_riwayat_saldo_urutan);

        // Button
        Button btn_filter_riwayatsaldo = (Button) filter_view.findViewById(R.id.btn_filter_riwayatsaldo);
        Button btn_kembali_riwayatsaldo = (Button) filter_view.findViewById(R.id.btn_kembali_riwayatsaldo);

        // The chosen index is what gets sent, so order matters: "Referral" sends kategori 4 and
        // "Dana Tertinggi" sends urutan 2.
        final String[] SPINNER_kategori_arr = {"Semua Kategori", "Transaksi", "TopUp", "Manual", "Referral", "Poin", "Withdraw"};
        final String[] SPINNER_urutan_arr = {"Data Terbaru", "Data Terlama","Dana Tertinggi","Dana Terendah"};

        ArrayAdapter<String> kategori_adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, SPINNER_kategori_arr);
        ArrayAdapter<String> urutan_adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, SPINNER_urutan_arr);
        spinner_riwayat_saldo_kategori.setAdapter(kategori_adapter);
        spinner_riwayat_saldo_urutan.setAdapter(urutan_adapter);

        spinner_riwayat_saldo_urutan.setSelection(posisi_urutan);
        spinner_riwayat_saldo_kategori.setSelection(posisi_kategori);
        btn_filter_riwayatsaldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offset 0 makes the response clear the list instead of dropping a trailing
                // loading row.
                rv_riwayatsaldo.showShimmerAdapter();
                sort = 0;
                posisi_kategori = spinner_riwayat_saldo_kategori.getSelectedItemPosition();
                posisi_urutan = spinner_riwayat_saldo_urutan.getSelectedItemPosition();

                getData();
                filter_saldo.dismiss();
            }
        });
        btn_kembali_riwayatsaldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter_saldo.dismiss();
            }
        });
        filter_saldo.show();
    }

    /**
     * At offset 0 the list is cleared; at a later offset the last row, the null added by
     * onLoadMore, is removed and the listener may fire again. Then the status field decides the
     * outcome: "ok" appends rows, "none" ends paging, and any other value adds nothing.
     */
    @Override
    public void onTaskCompleted(String response, int requestCode) {
        if(requestCode == 1){
            try {

                if (sort > 0) {
                    infiniteScrollListener.setLoaded();
                    list_historysaldomember.remove(list_historysaldomember.size() - 1);
                    adapter.notifyItemRemoved(list_historysaldomember.size());
                } else {
                    list_historysaldomember.clear();
                }
                // This runs after the list was changed. If the response is not valid JSON, the
                // catch hides the shimmer and refreshes the adapter with the list as it is.
                JSONObject jsonObject = new JSONObject(response);
                // The opt getters turn missing fields into "" or 0 instead of throwing.
                if(jsonObject.optString("status").equals("ok")) {
                    if (jsonObject.has("list_history") && jsonObject.opt("list_history") instanceof JSONArray) {
                        JSONArray jsonArray = jsonObject.optJSONArray("list_history");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject riwayat = jsonArray.optJSONObject(i);
                            list_historysaldomember.add(new list_historysaldomember(
                                    riwayat.optString("informasi_catatan"),
                                    riwayat.optInt("jumlah_dana"),
                                    riwayat.optString("tanggal_compact"),
                                    riwayat.optString("catatan_saldo"),
                                    riwayat.optInt("saldo_terakhir"),
                                    riwayat.optString("tipe_jumlah"),
                                    riwayat.optString("tipe_mutasi"),
                                    riwayat.optString("tanggal")
                            ));
                        }
                        // The page arrived, so further pages may be requested again.
                        infiniteScrollListener.removeEndOfRequests();
                    }
                } else if (jsonObject.optString("status").equals("none")) {
                    // Only an empty first page gets the "nodata" row; an empty later page just
                    // ends paging.
                    infiniteScrollListener.addEndOfRequests();
                    if (sort == 0)
                        list_historysaldomember.add(new list_historysaldomember(
                                "nodata",
                                0,
                                "-",
                                "-",
                                0,
                                "-",
                                "-",
                                "-"));
                }

                // Only the first page hides the shimmer; every page refreshes the adapter.
                if (sort == 0) {
                    rv_riwayatsaldo.hideShimmerAdapter();
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }catch (Exception e){
                e.printStackTrace();
                rv_riwayatsaldo.hideShimmerAdapter();
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Returns the list itself, so changes made through it reach the adapter.
     */
    public ArrayList<list_historysaldomember> getList_historysaldomember() {
        return list_historysaldomember;
    }

    /**
     * Posting defers the null row until the current scroll callback has returned. The fetch runs
     * 800 ms later on a Handler bound to the calling thread's looper, and only if the fragment is
     * still attached and visible; otherwise the offset stays the same.
     */
    @Override
    public void onLoadMore() {
        rv_riwayatsaldo.post(new Runnable() {
            @Override
            public void run() {
                list_historysaldomember.add(null);
                adapter.notifyItemInserted(list_historysaldomember.size() - 1);
            }
        });

        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                if (getActivity() != null && isVisible()) {
                    sort = sort + 10;
                    getData();
                }
            }
        };
        handler.postDelayed(r, 800);
    }

    /**
     * A first-page timeout does nothing here, so the shimmer stays. Example: the page at offset 20
     * times out, the offset goes back to 10, and the next scroll asks for 20 again.
     */
    @Override
    public void onTimeOut(int REQUESTCODE) {
        // A further page only drops its placeholder and allows another attempt.
        if (REQUESTCODE == 1 && sort > 0) {
            sort = sort - 10;
            list_historysaldomember.remove(list_historysaldomember.size() - 1);
            adapter.notifyItemRemoved(list_historysaldomember.size());
            infiniteScrollListener.setLoaded();
            return;
        }
    }
}
