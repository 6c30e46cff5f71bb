/*
 * Shows a member's transaction history in a full-screen dialog, paged from the server into a
 * shimmer RecyclerView. onStart sends the first request. onLoadMore appends a null loading row
 * and, 800 ms later, raises the sort offset by 10 and fetches again. onTaskCompleted rebuilds the
 * list at offset 0, or trims the null row and appends at later offsets. A list picker sets one
 * status filter, resets the offset and fetches again.
 */
package com.alrozo.TOKO.MEMBER.HISTORY;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.HttpRequesterNew;
import com.alrozo.InfiniteScrollRecycle;
import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.list_transaksi;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the responses and timeouts for request code 1 and the scroll listener's next-page
 * callbacks.
 */
public class DialogHistoryTransaksiMember extends DialogFragment implements AsyncTaskCompleteListener,InfiniteScrollRecycle.OnLoadMoreListener {
    // store
    String id_user;
    /**
     * Set after the first onStart that has a dialog; a later onStart dismisses instead of fetching
     * again.
     */
    boolean loaded = false;

    // recyclerview
    ShimmerRecyclerView rv_riwayattransaksi;
    Recycler_HistoryTransaksiMember adapter;
    /**
     * Rows for the adapter. The last entry may be a null loading row, and an empty first page
     * leaves a single "nodata" row.
     */
    ArrayList<list_transaksi> list_transaksi;
    InfiniteScrollRecycle infiniteScrollListener;
    /**
     * Page offset: 0, 10, 20 and so on. A value of 0 means the next response replaces the list.
     */
    int sort;

    // komponen
    ImageButton filter_transaksi;

    // filter
    int filter;

    /**
     * Without a user id, onStart dismisses the dialog at once.
     */
    public DialogHistoryTransaksiMember() {
        sort = 0 ;
        filter = 0;
    }

    public DialogHistoryTransaksiMember(String id_user) {
        sort = 0 ;
        filter = 0;
        this.id_user = id_user;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set in onCreate, before the dialog exists.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_riwayat_transaksi, container, false);

        // komponen
        rv_riwayattransaksi = v.findViewById(R.id.rv_riwayattransaksi);
        filter_transaksi = v.findViewById(R.id.filter_transaksi);
        ImageButton button_close = v.findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        list_transaksi = new ArrayList<>();
        // The adapter receives this fragment, and getListTransaksi exposes the live list.
        adapter = new Recycler_HistoryTransaksiMember(this);
        rv_riwayattransaksi.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rv_riwayattransaksi.setLayoutManager(linearLayoutManager);
        rv_riwayattransaksi.showShimmerAdapter();
        // Calls onLoadMore when the user scrolls near the end.
        infiniteScrollListener = new InfiniteScrollRecycle(linearLayoutManager,this);
        rv_riwayattransaksi.addOnScrollListener(infiniteScrollListener);

        return v;
    }

    /**
     * Sends the user id, the offset and the index of the chosen status as strings, under request
     * code 1.
     */
    private void getData(){
        HashMap<String,String> map_request = new HashMap<>();
        map_request.put("url",getString(R.string.endpoint)+"toko/member/get_riwayat_transaksi.php");
        map_request.put("id_user",id_user);
        map_request.put("sort",String.valueOf(sort));
        map_request.put("filter",String.valueOf(filter));

        new HttpRequesterNew(getActivity(),map_request, 1, this);
    }

    @Override
    public void onStart() {
        super.onStart();


        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The window is sized after super.onStart to cover the whole screen.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

            // The filter button works only when a fetch has started.
            if (loaded || id_user == null ) {
                dismiss();
            } else {
                getData();
                filter_transaksi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialogFilterTransaksi();
                    }
                });
            }

            loaded = true;
        }
    }

    /**
     * Tapping an item fetches from offset 0 at once; no apply step follows.
     */
    private void showDialogFilterTransaksi() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Filter Transaksi");

        // The tapped index is sent as "filter": "Semua Data" sends 0 and "Lunas" sends 3.
        String[] option = {"Semua Data", "Pending", "Di Konfirmasi", "Lunas", "Belum Diproses", "Di Proses","Di Kirim","Di Terima","Selesai","Di Batalkan"};
        builder.setItems(option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sort = 0;
                // Placeholders return until the new first page arrives.
                rv_riwayattransaksi.showShimmerAdapter();
                filter = which;
                getData();
            }
        });

        builder.show();
    }

    /**
     * At a later offset the trailing null row is removed and setLoaded rearms the listener; at
     * offset 0 the list is emptied. Status "ok" appends rows, "none" ends paging, and any other
     * status adds nothing.
     */
    @Override
    public void onTaskCompleted(String response, int requestCode) {
        if(requestCode == 1){
            try {

                if (sort > 0) {
                    infiniteScrollListener.setLoaded();
                    list_transaksi.remove(list_transaksi.size() - 1);
                    adapter.notifyItemRemoved(list_transaksi.size());
                } else {
                    list_transaksi.clear();
                }
                // A parse failure lands in the catch after the list was already cleared or
                // trimmed; the catch hides the shimmer and refreshes the adapter.
                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject.optString("status").equals("ok")) {
                    if (jsonObject.has("list_history") && jsonObject.opt("list_history") instanceof JSONArray) {
                        JSONArray jsonArray = jsonObject.optJSONArray("list_history");
                        // The size after trimming is where new rows start: 10 rows plus the null
                        // row become 10, and 10 new rows give notifyItemRangeInserted(10, 10).
                        int start = list_transaksi.size();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject transaksi = jsonArray.optJSONObject(i);
                            list_transaksi.add(new list_transaksi(
                                    transaksi.optString("nama_barang"),
                                    transaksi.optString("nomor_pembayaran"),
                                    transaksi.optString("total"),
                                    transaksi.optString("url_gambar_barang"),
                                    transaksi.optString("status_bayar"),
                                    transaksi.optString("status_pengiriman")
                            ));
                        }
                        // Later pages are announced as a range; the first page is refreshed below
                        // with notifyDataSetChanged.
                        if (sort > 0)
                            adapter.notifyItemRangeInserted(start, jsonArray.length());
                        infiniteScrollListener.removeEndOfRequests();
                    }
                } else if (jsonObject.optString("status").equals("none")) {
                    // The "nodata" row is added only when the first page is empty.
                    infiniteScrollListener.addEndOfRequests();
                    if (sort == 0)
                        list_transaksi.add(new list_transaksi(
                                "nodata",
                                "",
                                "",
                                "",
                                "",
                                ""));
                }

                // Later pages get no full refresh, since the removal and range-insert calls above
                // already updated the adapter.
                if (sort == 0) {
                    rv_riwayattransaksi.hideShimmerAdapter();
                    adapter.notifyDataSetChanged();
                }
            }catch (Exception e){
                e.printStackTrace();
                rv_riwayattransaksi.hideShimmerAdapter();
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Hands out the live list, not a copy.
     */
    public ArrayList<list_transaksi> getListTransaksi() {
        return list_transaksi;
    }

    /**
     * The null row is posted so it is added after the current scroll callback. After 800 ms the
     * offset rises by 10 and a fetch starts, but only if the fragment is still attached and
     * visible.
     */
    @Override
    public void onLoadMore() {
        rv_riwayattransaksi.post(new Runnable() {
            @Override
            public void run() {
                list_transaksi.add(null);
                adapter.notifyItemInserted(list_transaksi.size() - 1);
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
     * A first-page timeout is ignored. At offset 30, a timeout brings it back to 20, so the next
     * scroll requests 30 again.
     */
    @Override
    public void onTimeOut(int REQUESTCODE) {
        // A further page only drops its placeholder and allows another attempt.
        if (REQUESTCODE == 1 && sort > 0) {
            sort = sort - 10;
            list_transaksi.remove(list_transaksi.size() - 1);
            adapter.notifyItemRemoved(list_transaksi.size());
            infiniteScrollListener.setLoaded();
            return;
        }
    }
}
