/*
 * Shows a paged list of transactions fetched from get_proses.php for the current app id. getData
 * requests the first page as id 1 at offset 0, and addData turns the reply into a fresh adapter.
 * When that page has rows, addData attaches an InfiniteScrollRecycle listener, which drives
 * onLoadMore. onLoadMore adds a placeholder row, waits 1200 ms and requests the next offset as id
 * 3; data_sort then appends that page. onTimeOut either undoes a failed further page or, for the
 * first page, replaces the list with a connection notice.
 */
package com.alrozo.TOKO.TRANSAKSI;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.InfiniteScrollRecycle;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.RecycleView.Recycler_Proses;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProsesFragment extends Fragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {
    ShimmerRecyclerView rvView;
    View view;
    LinearLayout no_data;
    private ArrayList<list_transaksi> listdataArray;
    private Recycler_Proses adapter;
    ProgressBar p;
    LinearLayoutManager layoutManager;
    ArrayList<list_transaksi> newData;
    InfiniteScrollRecycle infiniteScrollListener;
    /**
     * Offset sent as "sort". It is 0 for the first page, raised by 10 before each further request,
     * and lowered by 10 again when that request times out.
     */
    int sort = 0;
    /**
     * While true, onLoadMore requests nothing. onLoadMore unboxes this value, so setting it to
     * null makes onLoadMore throw a NullPointerException.
     */
    public Boolean isSearch = false;

    public void setSearch(Boolean search) {
        this.isSearch = search;
    }

    public ProsesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_proses, container, false);

        p = view.findViewById(R.id.p);
        rvView = view.findViewById(R.id.rv_proses);
        no_data = view.findViewById(R.id.proses_nodata);

        rvView.showShimmerAdapter();
        getData();

        return view;
    }

    public void getData() {
        sort = 0;
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("url", getString(R.string.help) + "toko/transaksi/get_proses.php");
        parameter.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        parameter.put("sort", String.valueOf(sort));
        // Request id 1 marks the first page and id 3 a further page; onTaskCompleted and onTimeOut
        // both branch on this id.
        new OkhttpRequester(getActivity(), parameter, 1, this);
    }

    @Override
    public void onTimeOut(int id) {
        // A further page only drops its placeholder and allows another attempt.
        if (id == 3) {
            // Undoes the increase made in onLoadMore, so the next scroll asks for the same offset:
            // 10 drops back to 0, and the next load sends 10 again.
            sort -= 10;
            adapter.removeNull();
            infiniteScrollListener.setLoaded();
            return;
        }
        // The first page failed, so the progress bar is hidden and the no-data panel is reused,
        // with a connection image and message, in place of the list.
        p.setVisibility(View.GONE);
        ImageView nodata_gambar = view.findViewById(R.id.nodata_gambar);
        TextView nodata_note = view.findViewById(R.id.no_data_txt);
        nodata_gambar.setImageResource(R.drawable.koneksi);
        nodata_note.setText("Periksa koneksi internet anda");

        rvView.setVisibility(View.GONE);
        no_data.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTaskCompleted(String respon, int id) {
        if (id == 1) {
            p.setVisibility(View.GONE);
            addData(respon);
        } else if (id == 3) {
            data_sort(respon);
            infiniteScrollListener.setLoaded();
        }
    }

    public void addData(String respon) {
        try {
            rvView.setVisibility(View.VISIBLE);
            JSONObject json = new JSONObject(respon);
            json.toString().replace("\\", "");
            JSONArray result = json.getJSONArray("data");
            // The first element's "status" decides the whole reply: "none" means no rows are added
            // and the empty panel is shown. An empty "data" array makes this call throw, which
            // lands in the catch.
            JSONObject obj = result.getJSONObject(0);

            listdataArray = new ArrayList<>();

            for (int i = 0; i < result.length(); i++) {
                JSONObject c = result.getJSONObject(i);

                // Tests obj rather than c, so the rows are all kept or all skipped together.
                if (!obj.optString("status").equals("none")) {
                    listdataArray.add(new list_transaksi(
                            c.optString("nama_barang"),
                            c.optString("nomor_pembayaran"),
                            c.optString("total"),
                            c.optString("url_gambar_barang"),
                            c.optString("status_bayar"),
                            c.optString("status_pengiriman")));
                }
            }

            // The scroll listener exists only after a non-empty first page. So onLoadMore, and the
            // id 3 path that uses adapter and infiniteScrollListener, can only run after one.
            if (!obj.optString("status").equals("none")) {
                layoutManager = new LinearLayoutManager(getContext());
                infiniteScrollListener = new InfiniteScrollRecycle(layoutManager, this);
                rvView.addOnScrollListener(infiniteScrollListener);
                no_data.setVisibility(View.GONE);
            } else {
                no_data.setVisibility(View.VISIBLE);
            }

            // A new adapter is built on every first-page reply, which drops any pages appended
            // before.
            adapter = new Recycler_Proses(getActivity(), listdataArray);
            rvView.setLayoutManager(layoutManager);
            rvView.setHasFixedSize(true);
            rvView.setAdapter(adapter);
            rvView.hideShimmerAdapter();
        } catch (JSONException e) {
            GueUtils.gagalUmum(getActivity());
            e.printStackTrace();

        }
    }

    private void data_sort(String respon) {
        // The placeholder from onLoadMore is removed before parsing, so it is gone even when
        // parsing fails.
        adapter.removeNull();
        newData = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(respon);
            json.toString().replace("\\", "");
            JSONArray result = json.getJSONArray("data");
            JSONObject obj = result.getJSONObject(0);
            // A first element with status "none" ends paging. The loop below then calls
            // addEndOfRequests again for each element and adds no rows.
            if (obj.optString("status").equals("none")) {
                infiniteScrollListener.addEndOfRequests();
            }
            for (int i = 0; i < result.length(); i++) {
                JSONObject c = result.getJSONObject(i);

                if (!obj.optString("status").equals("none")) {
                    newData.add(new list_transaksi(
                            c.optString("nama_barang"),
                            c.optString("nomor_pembayaran"),
                            c.optString("total"),
                            c.optString("url_gambar_barang"),
                            c.optString("status_bayar"),
                            c.optString("status_pengiriman")));
                } else {
                    infiniteScrollListener.addEndOfRequests();
                }
            }
            adapter.addData(newData);
        } catch (JSONException e) {
            // An empty "data" array also ends here, because getJSONObject(0) throws on it.
            // onTaskCompleted still calls setLoaded afterwards.
            Toasty.warning(getActivity(), "Terjadi kesalahan saat mengambil data", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onLoadMore() {
        if (!isSearch) {
            // Posting defers the adapter change until the current scroll callback has returned,
            // because RecyclerView rejects adapter updates made during a scroll callback.
            rvView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.addNullData();
                }
            });

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked when the delayed task runs, because the fragment may have been
                    // hidden during the 1200 ms.
                    if (isVisible()) {
                        sort += 10;
                        HashMap<String, String> parameter = new HashMap<>();
                        parameter.put("url", getString(R.string.help) + "toko/transaksi/get_proses.php");
                        parameter.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                        parameter.put("sort", String.valueOf(sort));
                        new OkhttpRequester(getActivity(), parameter, 3, ProsesFragment.this);
                    } else {
                        // Not visible: the placeholder is dropped and the listener released,
                        // without a request and without changing sort.
                        adapter.removeNull();
                        infiniteScrollListener.setLoaded();
                    }
                }
            }, 1200);
        }
    }
}
