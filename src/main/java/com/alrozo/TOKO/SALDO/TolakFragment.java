/*
 * Shows a paged list of balance-history entries of type "tolak", fetched with OkhttpRequester and
 * drawn by Recycler_Riwayat_Saldo. The first page is requested with ID 1 when the view is created.
 * Its reply builds the adapter, the layout manager and the InfiniteScrollRecycle listener. Later
 * pages are requested with ID 3 from onLoadMore and appended to that same adapter. The sort field
 * is the shared offset: 0 for the first page, raised by 10 before each further request and lowered
 * by 10 again when one times out. A placeholder row added with addNullData marks a pending page
 * and is removed when its reply or timeout arrives.
 */
package com.alrozo.TOKO.SALDO;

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

public class TolakFragment extends Fragment implements AsyncTaskCompleteListener,InfiniteScrollRecycle.OnLoadMoreListener {

    ShimmerRecyclerView   rvView;
    private Recycler_Riwayat_Saldo adapter;
    private ArrayList<list_riwayat_saldo> listdataArray;
    ArrayList<list_riwayat_saldo> newData;

    LinearLayoutManager layoutManager;
    InfiniteScrollRecycle infiniteScrollListener;
    int sort=0;
    LinearLayout no_data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saldo, container,
                false);

        rvView = (ShimmerRecyclerView) view.findViewById(R.id.rv_saldo);
        no_data=(LinearLayout)view.findViewById(R.id.saldo_nodata);

        getDataTolak();
        // The shimmer rows stay until addData hides them, which happens only if the first reply
        // parses.
        rvView.showShimmerAdapter();
        return view;
    }

    public void getDataTolak()
    {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("url",getString(R.string.help)+"toko/saldo/new_riwayat_saldo.php");
        hashMap.put("tipe","tolak");
        hashMap.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));
        // Resetting the offset makes this call restart paging from the first page, and ID 1 routes
        // the reply to addData.
        sort = 0;
        hashMap.put("sort","0");
        new OkhttpRequester(getActivity(), hashMap, 1, this);
    }

    @Override
    public void onTimeOut(int ID) {
        // A further page only drops its placeholder and allows another attempt.
        if (ID == 3) {
            // This undoes the increment made in onLoadMore. For example, a timed-out request for
            // offset 30 brings sort back to 20, so the next scroll asks for 30 again.
            sort = sort - 10;
            adapter.removeNull();
            infiniteScrollListener.setLoaded();
            return;
        }
        // For the first page only the list is hidden. The no-data view keeps its state and nothing
        // retries.
        rvView.setVisibility(View.GONE);
    }

    @Override
    public void onTaskCompleted(String response, int ID) {
        // ID 1 is the first page and ID 3 a further page; any other ID is ignored.
        if(ID==1)
        {
            addData(response);
        }
        else if(ID==3){
            data_sort(response);
            infiniteScrollListener.setLoaded();
        }

    }



    private void addData(String s) {
        // A fresh list each time, so a repeated first-page load replaces the rows instead of
        // extending them.
        listdataArray = new ArrayList<list_riwayat_saldo>();

        try {
            rvView.setVisibility(View.VISIBLE);
            JSONObject objek_inisialisasi = new JSONObject(s);
            String data_peroleh= objek_inisialisasi.toString().replace("\\","");
            JSONArray perulangan = objek_inisialisasi.getJSONArray("data");
            // An empty data array makes getJSONObject(0) throw, which ends in the general failure
            // handler below rather than in the no-data view.
            JSONObject data_object_pertama = perulangan.getJSONObject(0);
            for (int i = 0; i < perulangan.length(); i++) {
                JSONObject c = perulangan.getJSONObject(i);
                list_riwayat_saldo konten = null;

                // saldo_user is always "0" here. A missing text field becomes an empty string and
                // a missing number becomes 0.
                konten = new list_riwayat_saldo(
                        c.optString("id_riwayat_saldo"),
                        c.optString("id_user"),
                        c.optString("nama_user"),
                        c.optString("jumlah_topup"),
                        c.optString("tanggal_topup"),
                        c.optString("status"),
                        c.optString("foto_topup"),
                        c.optString("tipe_saldo"),
                        "0",
                        c.optInt("belum_dikurangi"),
                        c.optInt("biaya_admin"),
                        c.optString("pengirim"),
                        c.optString("bank_tujuan")
                );
                this.listdataArray.add(konten);

            }
            // The server marks an empty result with a first entry whose status is "none". In that
            // case no adapter or scroll listener is installed, so onLoadMore can never fire.
            if(!data_object_pertama.optString("status").equals("none")) {
                adapter = new Recycler_Riwayat_Saldo(getActivity(), this.listdataArray);

                layoutManager = new LinearLayoutManager(getContext());
                // The scroll listener is created only here, so the ID 3 path, which calls
                // infiniteScrollListener, exists only after a non-empty first page.
                infiniteScrollListener = new InfiniteScrollRecycle(layoutManager,this);
                rvView.addOnScrollListener(infiniteScrollListener);
                rvView.setLayoutManager(layoutManager);

                rvView.setHasFixedSize(true);
                rvView.setAdapter(adapter);

                ///penampakan nodata gone

                no_data.setVisibility(View.GONE);
            }
            else {

                no_data.setVisibility(View.VISIBLE);
            }

            rvView.hideShimmerAdapter();


        } catch (JSONException e) {
            GueUtils.gagalUmum(getActivity());
            e.printStackTrace();
        }
    }
    private void data_sort(String s) {
        // The placeholder from onLoadMore is dropped before parsing, so it disappears even if the
        // reply can't be read.
        adapter.removeNull();
        newData = new ArrayList<>();
        try {
            JSONObject objek_inisialisasi = new JSONObject(s);
            String data_peroleh= objek_inisialisasi.toString().replace("\\","");
            JSONArray perulangan = objek_inisialisasi.getJSONArray("data");

            JSONObject data_pertama =perulangan.getJSONObject(0);
            // A first entry with status "none" means there are no more rows; newData then stays
            // empty and an empty list is appended.
            if (!data_pertama.optString("status").equals("none")) {
                for (int i = 0; i < perulangan.length(); i++) {
                    JSONObject c = perulangan.getJSONObject(i);
                    // Rows marked "none" later in the array are skipped as well.
                    if (!c.optString("status").equals("none")) {
                        list_riwayat_saldo konten = null;
                        konten = new list_riwayat_saldo(
                                c.optString("id_riwayat_saldo"),
                                c.optString("id_user"),
                                c.optString("nama_user"),
                                c.optString("jumlah_topup"),
                                c.optString("tanggal_topup"),
                                c.optString("status"),
                                c.optString("foto_topup"),
                                c.optString("tipe_saldo"),
                                "0",
                                c.optInt("belum_dikurangi"),
                                c.optInt("biaya_admin"),
                                c.optString("pengirim"),
                                c.optString("bank_tujuan")
                        );
                        newData.add(konten);
                    }
                }
            }

            adapter.addData(newData);

        } catch (JSONException e) {
            // Unlike a first-page failure, this only warns; the rows already shown stay.
            Toasty.warning(getActivity(),"Terjadi kesalahan saat mengambil data", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoadMore() {

        // post defers the placeholder insertion until the current scroll callback has returned,
        // instead of changing the adapter inside it.
        this.rvView.post(new Runnable()
        {
            @Override
            public void run()
            {
                adapter.addNullData();
            }
        });

        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Skipped once the fragment has left the screen, when getString would throw.
                if (isAdded())
                {
                    // For example, the first scroll-triggered load asks for offset 10 and the next
                    // for 20.
                    sort=sort+10;

                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("url",getString(R.string.help)+"toko/saldo/new_riwayat_saldo.php");
                    hashMap.put("tipe","tolak");
                    hashMap.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));
                    hashMap.put("sort",String.valueOf(sort));
                    new OkhttpRequester(getActivity(), hashMap, 3, TolakFragment.this);
                }

            }
        }, 1200);

    }

}
