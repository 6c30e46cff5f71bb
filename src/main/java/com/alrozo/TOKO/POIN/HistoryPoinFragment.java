/*
 * Shows the store's point history as a paged list. onCreateView sets up a ShimmerRecyclerView with
 * an InfiniteScrollRecycle listener and requests the first page (request code 1), which addData
 * appends. When the listener calls onLoadMore, a null placeholder row is appended, and after 1200
 * ms the next page is requested with the offset sort raised by 15 (request code 2). data_sort
 * removes the placeholder and appends the new rows. listdataArray is the list the adapter reaches
 * through getListdataArray, and sort is shared by onLoadMore, onTimeOut and getDataHistory.
 */
package com.alrozo.TOKO.POIN;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.InfiniteScrollRecycle;
import com.alrozo.R;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryPoinFragment extends Fragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {

    ShimmerRecyclerView rvView;
    Recycler_Riwayat_Poin adapter;
    ArrayList<list_all_point> listdataArray;
    InfiniteScrollRecycle infiniteScrollListener;
    /**
     * Page offset sent as "sort". The first page sends none, each onLoadMore adds 15 (15, 30, 45
     * …), and a timed-out page subtracts 15 again.
     */
    int sort = 0;
    LinearLayout no_data;
    TextView textView40;
    ImageView imageView17;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saldo, container, false);
        rvView = view.findViewById(R.id.rv_saldo);
        no_data = view.findViewById(R.id.saldo_nodata);
        textView40 = view.findViewById(R.id.textView40);
        imageView17 = view.findViewById(R.id.imageView17);
        listdataArray = new ArrayList<>();
        // The adapter gets the fragment rather than the list; getListdataArray exposes the list to
        // it.
        adapter = new Recycler_Riwayat_Poin(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        infiniteScrollListener = new InfiniteScrollRecycle(linearLayoutManager, HistoryPoinFragment.this);
        rvView.setLayoutManager(linearLayoutManager);
        rvView.addOnScrollListener(infiniteScrollListener);
        rvView.setAdapter(adapter);
        // The shimmer placeholder stays until addData hides it when the first response arrives.
        rvView.showShimmerAdapter();

        getDataHistory();
        return view;
    }

    public void getDataHistory() {
        // Resets paging; the first page request carries no sort parameter at all.
        sort = 0;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("url", getString(R.string.endpoint) + "toko/poin/all_riwayat_poin.php");
        new HttpRequesterNew(getActivity(), params, 1, this);

    }

    @Override
    public void onTimeOut(int cose) {
        // A further page only drops its placeholder and allows another attempt.
        if (cose == 2) {
            // Example: if the third page (sort 45) times out, sort returns to 30, so the next
            // onLoadMore asks for 45 again.
            sort -= 15;
            listdataArray.remove(listdataArray.size() - 1);
            adapter.notifyItemRemoved(listdataArray.size());
            infiniteScrollListener.setLoaded();
            return;
        }
        // A timeout on the first page hides the whole list.
        rvView.setVisibility(View.GONE);
    }

    @Override
    public void onTaskCompleted(String response, int request) {
        if (request == 1) {
            addData(response);
        } else if (request == 2) {
            data_sort(response);
            // Marking loading done only after data_sort has run lets the scroll listener call
            // onLoadMore again.
            infiniteScrollListener.setLoaded();
        }
    }

    private void addData(String response) {
        try {
            rvView.hideShimmerAdapter();
            JSONObject all_data = new JSONObject(response);
            // A non-"ok" first page shows the empty-state view and tells the scroll listener to
            // stop asking for more pages.
            if (all_data.optString("status").equals("ok")) {
                JSONArray data = all_data.getJSONArray("data");
                for (int x = 0; x < data.length(); x++) {
                    JSONObject get_x = data.getJSONObject(x);
                    list_all_point datas = new list_all_point(get_x.optString("id_user"),
                            get_x.optString("tipe_jumlah"),
                            get_x.optString("tipe_aksi"),
                            get_x.optString("jumlah_poin"),
                            get_x.optString("tanggal_poin"),
                            get_x.optString("informasi_tambahan"),
                            null
                    );
                    listdataArray.add(datas);
                }
                adapter.notifyDataSetChanged();


            } else {
                no_data.setVisibility(View.VISIBLE);
                imageView17.setImageResource(R.drawable.poin);
                textView40.setText("Belum ada riwayat poin");
                infiniteScrollListener.addEndOfRequests();
            }


        } catch (JSONException e) {
            GueUtils.gagalUmum(getActivity());
            e.printStackTrace();
        }

    }

    private void data_sort(String response) {
        try {
            // remove the loading placeholder added in onLoadMore
            listdataArray.remove(listdataArray.size() - 1);
            // After the removal the size equals the placeholder's former index. For example, 15
            // rows plus the placeholder make 16; removing it leaves 15, and index 15 is reported
            // as removed.
            adapter.notifyItemRemoved(listdataArray.size());
            JSONObject all_data = new JSONObject(response);
            if (all_data.optString("status").equals("ok")) {
                JSONArray data = all_data.getJSONArray("data");
                for (int x = 0; x < data.length(); x++) {
                    JSONObject get_x = data.getJSONObject(x);
                    list_all_point datas = new list_all_point(get_x.optString("id_user"),
                            get_x.optString("tipe_jumlah"),
                            get_x.optString("tipe_aksi"),
                            get_x.optString("jumlah_poin"),
                            get_x.optString("tanggal_poin"),
                            get_x.optString("informasi_tambahan"),
                            null
                    );
                    listdataArray.add(datas);
                }
                adapter.notifyDataSetChanged();


            } else {
                // A non-"ok" later page ends paging; the placeholder has already been removed
                // above.
                infiniteScrollListener.addEndOfRequests();
            }


        } catch (JSONException e) {
            GueUtils.gagalUmum(getActivity());
            e.printStackTrace();
        }
    }

    public ArrayList<list_all_point> getListdataArray() {
        return listdataArray;
    }

    @Override
    public void onLoadMore() {
        // Posting the insert to the view runs it after the current scroll callback returns, and
        // the null row becomes the loading indicator that data_sort or onTimeOut removes.
        rvView.post(new Runnable() {
            @Override
            public void run() {
                listdataArray.add(null);
                adapter.notifyItemInserted(listdataArray.size() - 1);


            }
        });


        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped once the fragment has left the screen, when getString would throw.
                if (isAdded()) {
                    // The offset advances only when the request is actually sent, so a skipped run
                    // leaves sort unchanged.
                    sort = sort + 15;
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("url", getString(R.string.endpoint) + "toko/poin/all_riwayat_poin.php");
                    params.put("sort", String.valueOf(sort));
                    new HttpRequesterNew(getActivity(), params, 2, HistoryPoinFragment.this);
                }
            }
        }, 1200);
    }
}
