/*
 * Shows a paged list of notifications requested with status "sudah_dibaca", in a RecyclerView
 * inside a NestedScrollView. getData sends the first request with code 1. OkhttpRequester answers
 * through onTaskCompleted or onTimeOut with that same code. The first reply builds the adapter and
 * attaches an InfiniteScrollNested to the scroll view. Its onLoadMore adds a placeholder row and
 * later asks for the next page with code 2, which data_sort then appends. Both requests share the
 * offset in sort, which moves in steps of 8.
 */
package com.alrozo.NOTIF;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//fragment untuk menampilkan data notifikasi yang sudah dibaca

public class SudahDibaca extends Fragment implements AsyncTaskCompleteListener, InfiniteScrollNested.OnLoadMoreListener {
    private RecyclerView rvView;
    private NestedScrollView nested;
    private LinearLayoutManager layoutManager;
    /**
     * Created only by addData when the first page has rows; onLoadMore, onTimeOut and data_sort
     * use it, so they rely on that first load having produced rows.
     */
    Recycler_Notifikasi adapter;
    private LinearLayout no_data;
    private ProgressBar progress_notif;
    /**
     * Attached to the scroll view in addData; setLoaded is called after each further page, and
     * data_sort calls addEndOfRequests when a page reports status "none".
     */
    InfiniteScrollNested infiniteScrollNested;
    /**
     * Row offset sent as "sort": 0 for the first page, raised by 8 before each further request and
     * lowered by 8 when that request times out, e.g. 0, 8, 16, and a timeout at 16 returns it to
     * 8.
     */
    int sort=0;

    public SudahDibaca() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sudah_dibaca, container, false);
        rvView = (RecyclerView)view.findViewById(R.id.rv_sudah_dibaca);
        nested = view.findViewById(R.id.nested_notif);
        no_data = view.findViewById(R.id.notif_belum_nodata);
        progress_notif = view.findViewById(R.id.progress_notif2);

        // Starts the first request once the views are bound, so the reply can reach progress_notif
        // and rvView.
        getData();
        return view;
    }

    //request untuk mendapatkan notifikasi yang sudah dibaca
    protected void getData() {
        HashMap<String, String> send = new HashMap<>();
        send.put("url", getString(R.string.help) + "notif/get_notif.php");
        send.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        send.put("status", "sudah_dibaca");
        send.put("sort", String.valueOf(sort));
        // Code 1 routes the reply to addData; on first creation sort is 0.
        OkhttpRequester requester = new OkhttpRequester(getActivity(), send, 1, this);
    }

    @Override
    public void onTaskCompleted(String output, int kode) {
        // Hidden for every result code; a timeout never reaches this line.
        progress_notif.setVisibility(View.GONE);
        // Code 1 is the first page from getData, code 2 a further page from onLoadMore.
        if (kode == 1) {
            addData(output);
        } else if (kode == 2) {
            data_sort(output);
            // Releases the scroll listener after the page is applied, even when data_sort hit a
            // JSON error.
            infiniteScrollNested.setLoaded();
        }
    }

    private void addData(String output) {
        ArrayList<list_notif> list_data = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(output);
            String data = jsonObject.toString().replace("\\", "");
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // Only the first element decides whether the page is empty: status "none" there means
            // no rows. An empty array makes getJSONObject(0) throw, which ends in the toast below.
            JSONObject checking = jsonArray.getJSONObject(0);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                if (!checking.optString("status").equals("none")) {
                    // optString gives "" for absent keys; the id is read from
                    // "id_notifikasi_client", and rows start with baca true and hapus false.
                    list_data.add(new list_notif(
                            object.optString("id_notifikasi_client"),
                            object.optString("judul_notif"),
                            object.optString("isi_notif"),
                            object.optString("tipe_tujuan"),
                            object.optString("tujuan"),
                            object.optString("tanggal"),
                            true,
                            false
                    ));
                }

                // Runs on every pass, so the adapter and scroll listener are rebuilt over the
                // growing list; the instances from the last pass are the ones kept. With status
                // "none" the empty view replaces the list.
                if (!checking.optString("status").equals("none")) {
                    adapter = new Recycler_Notifikasi(getActivity(), list_data,0);
                    layoutManager = new LinearLayoutManager(getContext());
                    rvView.setLayoutManager(layoutManager);

                    infiniteScrollNested = new InfiniteScrollNested(layoutManager, this);
                    nested.setOnScrollChangeListener(infiniteScrollNested);
                    rvView.setHasFixedSize(false);
                    rvView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    no_data.setVisibility(View.VISIBLE);
                    rvView.setVisibility(View.GONE);
                }
            }

        } catch (JSONException e) {
            // Any parse failure, including a missing "data" array, shows this message and leaves
            // the list as it was.
            Toast.makeText(getActivity(), "Terjadi kesalahan saat mengambil data", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * A first-page timeout changes nothing. The progress bar is hidden only by onTaskCompleted.
     */
    @Override
    public void onTimeOut(int kode) {
        // A further page only drops its placeholder and allows another attempt.
        if (kode == 2) {
            // Undoes the +8 from onLoadMore so the next scroll asks for the same offset again.
            sort = sort - 8;
            adapter.removeNull();
            infiniteScrollNested.setLoaded();
            return;
        }

    }

    @Override
    public void onLoadMore() {
        // Posting defers the placeholder insertion to a later message on the UI thread, outside
        // the scroll callback that called onLoadMore.
        rvView.post(new Runnable() {
            @Override
            public void run() {
                adapter.addNullData(); //tambah loading di akhir data
            }
        });

        final Handler handler = new Handler();
        // The request waits 1500 ms; if the fragment is no longer visible by then, no request is
        // sent and sort is not advanced.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isVisible()) {
                    sort = sort + 8; // next data

                    HashMap<String, String> send = new HashMap<>();
                    send.put("url", getString(R.string.help) + "notif/get_notif.php");
                    send.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                    send.put("status", "sudah_dibaca");
                    send.put("sort", String.valueOf(sort));
                    // Code 2 routes the reply to data_sort through onTaskCompleted.
                    OkhttpRequester requester = new OkhttpRequester(getActivity(), send, 2, SudahDibaca.this);
                }

            }
        }, 1500);
    }

    private void data_sort(String data) {
        // Drops the placeholder before parsing, so it is gone even if parsing fails.
        adapter.removeNull(); // hapus loading

        ArrayList<list_notif> list_data = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            String input = jsonObject.toString().replace("\\", "");
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            JSONObject checking = jsonArray.getJSONObject(0);

            // Here too only element 0 is checked; status "none" ends paging.
            if (checking.optString("status").equals("none")) {
                infiniteScrollNested.setLoaded();
                infiniteScrollNested.addEndOfRequests();
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Further pages read the id from "id_notifikasi", whereas addData reads
                    // "id_notifikasi_client".
                    list_data.add(new list_notif(
                            object.optString("id_notifikasi"),
                            object.optString("judul_notif"),
                            object.optString("isi_notif"),
                            object.optString("tipe_tujuan"),
                            object.optString("tujuan"),
                            object.optString("tanggal"),
                            true,
                            false
                    ));
                }
                // Appends to the existing adapter's rows rather than replacing them.
                adapter.addData(list_data);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the current rows when called from outside; does nothing until addData has created
     * the adapter.
     */
    public void checkUlang() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
