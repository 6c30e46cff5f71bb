/*
 * Lists this app's cashback records from get_belum.php in a shimmer RecyclerView, one page at a
 * time. onCreateView sends the first request with code 1, and addData builds the adapter and
 * scroll listener from its reply. Scrolling calls onLoadMore, which appends a null loading row
 * and, after a pause, requests the next page with code 3. data_sort then drops that row and
 * appends the page. The sort field is the shared page offset: it rises by 10 for each further
 * request and drops back when that request times out.
 */
package com.alrozo.TOKO.TRANSAKSI.RIWAYAT_CASHBACK;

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
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BelumTerimaFragment extends Fragment implements AsyncTaskCompleteListener,InfiniteScrollRecycle.OnLoadMoreListener {

    InfiniteScrollRecycle infiniteScrollListener;
    ShimmerRecyclerView rvView;
    LinearLayoutManager layoutManager;
    private Recycler_Riwayat_Cashback adapter;
    private ArrayList<list_riwayat_cashback> listdataArray;
    ArrayList<list_riwayat_cashback>  newData;
    LinearLayout no_data;
    /**
     * Offset sent as "sort" for further pages. The first request always sends 0, and each
     * load-more adds 10, for example 10 and then 20.
     */
    int sort = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cashback, container, false);
        rvView = view.findViewById(R.id.rv_cashback);
        no_data = view.findViewById(R.id.cashback_nodata);

        // The reply arrives later through onTaskCompleted, which passes code 1 to addData.
        getData();

        /** SHIMMER ADAPTER ON */
        rvView.showShimmerAdapter();

        return view;
    }

    /** GET DATA DARI SINI **/
    private void getData(){

        HashMap<String, String> params = new HashMap<>();

        params.put("url",getString(R.string.help)+"toko/transaksi/riwayat_cashback/get_belum.php");
        params.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));
        params.put("sort","0");

        /** Request data */
        new OkhttpRequester(getActivity(),params,1, this);
    }

    /**
     * A first-page timeout hides only the list. The no-data view and the shimmer are left as they
     * are.
     */
    @Override
    public void onTimeOut(int requestcode) {
        // A further page only drops its placeholder and allows another attempt.
        if (requestcode == 3) {
            // Undoes the step taken in onLoadMore so the retry asks for the same offset. With sort
            // at 20, a timeout sets it to 10, and the next load-more raises it back to 20.
            sort -= 10;
            adapter.removeNull();
            infiniteScrollListener.setLoaded();
            return;
        }
        rvView.setVisibility(View.GONE);
    }

    @Override
    public void onTaskCompleted(String response, int requestcode) {
        if (requestcode == 1) {
            addData(response);
        }else if (requestcode == 3) {
            data_sort(response);
            infiniteScrollListener.setLoaded();
        }
    }


    private void addData(String response) {

        // The adapter keeps this list as its backing list, so pages appended through the adapter
        // later extend it.
        listdataArray = new ArrayList<>();

        try {

            rvView.setVisibility(View.VISIBLE);

            /** ARRAY JSON */
            JSONObject jsonObject = new JSONObject(response);
            jsonObject.toString().replace("\\", "");
            JSONArray objArray = jsonObject.getJSONArray("data");

            // The first entry decides between the list and the no-data view. An empty "data" array
            // makes getJSONObject(0) throw, which ends in the catch below.
            JSONObject objData = objArray.getJSONObject(0);

            for (int i = 0; i < objArray.length(); i++) {
                JSONObject obj = objArray.getJSONObject(i);

                listdataArray.add(new list_riwayat_cashback(
                        obj.optString("nomor_pembayaran"),
                        obj.optString("hasil_cashback"),
                        obj.optString("status"),
                        obj.optString("tanggal_dibuat"),
                        obj.optString("tanggal_selesai")));

            }

            // A first status of "none" marks an empty history. The no-data view is shown, and no
            // adapter or scroll listener is created.
            if (!objData.optString("status").equals("none")) {

                /** set layout adapternya */
                adapter = new Recycler_Riwayat_Cashback(getActivity(), listdataArray);
                layoutManager = new LinearLayoutManager(getContext());
                infiniteScrollListener = new InfiniteScrollRecycle(layoutManager, this);
                rvView.addOnScrollListener(infiniteScrollListener);
                rvView.setLayoutManager(layoutManager);
                rvView.setHasFixedSize(true);
                rvView.setAdapter(adapter);

                no_data.setVisibility(View.GONE);

            } else {

                no_data.setVisibility(View.VISIBLE);

            }

            /** SHIMMER ADAPTER OFF */
            rvView.hideShimmerAdapter();

        } catch (JSONException e) {
            // On this path hideShimmerAdapter is never reached, so the shimmer stays on screen.
            GueUtils.gagalUmum(getActivity());
            e.printStackTrace();
        }
    }


    private void data_sort(String response) {

        // Takes away the loading row added by onLoadMore. removeNull always drops the last entry,
        // so that row must still be last.
        adapter.removeNull();

        newData = new ArrayList<>();

        try {
            /** ARRAY JSON */
            JSONObject jsonObject_sort = new JSONObject(response);
            jsonObject_sort.toString().replace("\\", "");
            JSONArray objArraySort = jsonObject_sort.getJSONArray("data");

            JSONObject objData = objArraySort.getJSONObject(0);

            // A first status of "none" means there are no further pages. The listener is told to
            // stop, and an empty list still goes to the adapter below.
            if (objData.optString("status").equals("none")) {

                infiniteScrollListener.addEndOfRequests();

            } else {

                for (int y = 0; y < objArraySort.length(); y++) {

                    JSONObject obj = objArraySort.getJSONObject(y);

                    // Entries with status "none" inside a page are skipped.
                    if (!obj.optString("status").equals("none")) {

                        newData.add(new list_riwayat_cashback(
                                obj.optString("nomor_pembayaran"),
                                obj.optString("hasil_cashback"),
                                obj.optString("status"),
                                obj.optString("tanggal_dibuat"),
                                obj.optString("tanggal_selesai")));

                    }

                }
            }
            adapter.addData(newData);

        } catch (JSONException e) {
            Toasty.warning(getActivity(), "Terjadi kesalahan saat mengambil data", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onLoadMore() {
        // Posted so the loading row is added on a later turn of the main thread rather than inside
        // this call.
        rvView.post(new Runnable() {
            @Override
            public void run() {
                adapter.addNullData();
            }
        });

        final Handler handler = new Handler();
        // The next page is requested 1200 ms later, so the loading row stays visible for at least
        // that long.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped once the fragment has left the screen, when getString would throw.
                if (isAdded()) {
                    sort += 10;

                    HashMap<String, String> params = new HashMap<>();

                    params.put("url",getString(R.string.help)+"toko/transaksi/riwayat_cashback/get_belum.php");
                    params.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));
                    params.put("sort",String.valueOf(sort));

                    /** Request data */
                    new OkhttpRequester(getActivity(),params,3, BelumTerimaFragment.this);
                }
            }
        },1200);
    }



}
