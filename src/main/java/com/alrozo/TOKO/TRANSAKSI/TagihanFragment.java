/*
 * Lists the bills returned by get_tagihan.php for the current app id, loading them in pages as the
 * user scrolls. getData sends the first request as id 1 at offset 0. addData builds the adapter
 * from the reply and, when rows exist, attaches the scroll listener that calls onLoadMore.
 * onLoadMore shows a placeholder row, then after 1200 ms asks for the next offset as id 3, which
 * data_sort appends. Rows carry only name, payment number, total and image, with empty strings for
 * the two status fields.
 */
package com.alrozo.TOKO.TRANSAKSI;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.InfiniteScrollRecycle;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.RecycleView.Recycler_Tagihan;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagihanFragment extends Fragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {
    ShimmerRecyclerView rvView;
    private ArrayList<list_transaksi> listdataArray;
    private Recycler_Tagihan adapter;
    LinearLayoutManager layoutManager;
    ArrayList<list_transaksi> newData;
    InfiniteScrollRecycle infiniteScrollListener;
    LinearLayout no_data;
    /**
     * Offset sent as "sort". It is 0 for the first page, grows by 10 per further request, and
     * shrinks by 10 when a further request times out.
     */
    int sort = 0;
    /**
     * Suppresses onLoadMore while true; unboxing a null here would throw a NullPointerException.
     */
    public Boolean isSearch = false;

    public void setSearch(Boolean search) {
        this.isSearch = search;
    }

    public TagihanFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tagihan, container, false);
        rvView = view.findViewById(R.id.rv_tagihan);
        no_data = view.findViewById(R.id.tagihan_nodata);

        // No shimmer is started before the request, although addData still calls
        // hideShimmerAdapter.
        getData();

        return view;
    }

    public void getData() {
        sort = 0;
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("url", getString(R.string.help) + "toko/transaksi/get_tagihan.php");
        parameter.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        parameter.put("sort", String.valueOf(sort));
        // Id 1 is the first page; further pages use 3, and onTaskCompleted and onTimeOut branch on
        // it.
        new OkhttpRequester(getActivity(), parameter, 1, this);
    }

    @Override
    public void onTaskCompleted(String respon, int id) {
        if (id == 1) {
            addData(respon);
        } else if (id == 3) {
            data_sort(respon);
            infiniteScrollListener.setLoaded();
        }
    }

    private void data_sort(String respon) {
        adapter.removeNull();
        newData = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(respon);
            json.toString().replace("\\", "");
            JSONArray result = json.getJSONArray("data");
            JSONObject obj = result.getJSONObject(0);
            // A "none" status on the first element ends paging. The loop also calls
            // addEndOfRequests once per element and adds no rows.
            if (obj.optString("status").equals("none")) {
                infiniteScrollListener.addEndOfRequests();
            }
            for (int i = 0; i < result.length(); i++) {
                JSONObject c = result.getJSONObject(i);

                if (!obj.optString("status").equals("none")) {
                    // The two status fields are filled with empty strings; the reply's status
                    // fields are not read for bills.
                    newData.add(new list_transaksi(
                            c.optString("nama_barang"),
                            c.optString("nomor_pembayaran"),
                            c.optString("total"),
                            c.optString("url_gambar_barang"),
                            "",
                            ""));
                } else {
                    infiniteScrollListener.addEndOfRequests();
                }
            }
            // Adds the parsed rows after those already shown.
            adapter.addData(newData);
        } catch (JSONException e) {
            // An empty "data" array lands here too, since getJSONObject(0) throws on it.
            Toasty.warning(getActivity(), "Terjadi kesalahan saat mengambil data", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTimeOut(int id) {
        // A failed further page is undone: for example, offset 30 goes back to 20, so the next
        // scroll requests 30 again.
        if (id == 3) {
            adapter.removeNull();
            sort -= 10;
            infiniteScrollListener.setLoaded();
            return;
        }
        // For the first page, only hides the list; no message is shown.
        rvView.setVisibility(View.GONE);
    }

    public void addData(String respon) {
        try {
            rvView.setVisibility(View.VISIBLE);
            JSONObject json = new JSONObject(respon);
            json.toString().replace("\\", "");
            JSONArray result = json.getJSONArray("data");
            // The first element's status governs every row: "none" yields an empty list and shows
            // the no-data panel. An empty array throws into the catch.
            JSONObject obj = result.getJSONObject(0);

            listdataArray = new ArrayList<>();

            for (int i = 0; i < result.length(); i++) {
                JSONObject c = result.getJSONObject(i);

                if (!obj.optString("status").equals("none")) {
                    listdataArray.add(new list_transaksi(
                            c.optString("nama_barang"),
                            c.optString("nomor_pembayaran"),
                            c.optString("total"),
                            c.optString("url_gambar_barang"),
                            "",
                            ""));
                }
            }

            // The scroll listener is attached only when rows exist, which keeps onLoadMore from
            // running before adapter is set.
            if (!obj.optString("status").equals("none")) {
                layoutManager = new LinearLayoutManager(getContext());
                infiniteScrollListener = new InfiniteScrollRecycle(layoutManager, this);
                rvView.addOnScrollListener(infiniteScrollListener);
                no_data.setVisibility(View.GONE);
            } else {
                no_data.setVisibility(View.VISIBLE);
            }

            // Each first-page reply gets a new adapter, discarding previously appended pages.
            adapter = new Recycler_Tagihan(getActivity(), listdataArray);
            rvView.setLayoutManager(layoutManager);
            rvView.setHasFixedSize(true);
            rvView.setAdapter(adapter);
            rvView.hideShimmerAdapter();
        } catch (JSONException e) {
            GueUtils.gagalUmum(getActivity());
            // Reached on malformed JSON or an empty "data" array, after the list was already made
            // visible.
            e.printStackTrace();

        }
    }

    @Override
    public void onLoadMore() {
        if (!isSearch) {
            // Posted so that the adapter is not modified during the scroll callback that triggered
            // onLoadMore.
            rvView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.addNullData();
                }
            });

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked after the 1200 ms delay, because the fragment may have been hidden
                    // in the meantime.
                    if (isVisible()) {
                        sort += 10;
                        HashMap<String, String> parameter = new HashMap<>();
                        parameter.put("url", getString(R.string.help) + "toko/transaksi/get_tagihan.php");
                        parameter.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                        parameter.put("sort", String.valueOf(sort));
                        new OkhttpRequester(getActivity(), parameter, 3, TagihanFragment.this);
                    } else {
                        // No request is sent and sort is unchanged; the placeholder goes and the
                        // listener is freed for a later scroll.
                        adapter.removeNull();
                        infiniteScrollListener.setLoaded();
                    }
                }
            }, 1200);
        }
    }
}
