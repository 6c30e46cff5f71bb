/*
 * Shows a paged list of the store's active products and handles deleting them. onTaskCompleted
 * sorts server replies by request code: 1 replaces the whole list and resets paging, 2 appends the
 * page asked for by onLoadMore, and 3 confirms a delete sent by deleteActiveProduct. onLoadMore
 * adds a loading row and, after a 1.2 s delay, requests the next page with an offset raised by 10;
 * a timeout on that request lowers the offset again. The adapter is given this fragment and reads
 * rows through getListData and getCountData. A row being deleted is held in pendingDelete until a
 * successful reply removes it.
 */
package com.alrozo.TOKO.API.SERPUL;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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

public class SerpulActiveProduk extends Fragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {
    /**
     * Backing list shared with the adapter; when the server reports no products it holds a single
     * placeholder whose id_barang is "no_data".
     */
    ArrayList<list_active_serpul> list_active_serpul;
    ShimmerRecyclerView rv_serpul;
    Recycle_Serpul_Active adapter_recycle;
    /**
     * Paging offset sent as "sort". For example, the first load-more sends 10 and the next sends
     * 20; if the second times out it drops back to 10, so the retry again asks for 20.
     */
    int sort = 0;
    InfiniteScrollRecycle infiniteScrollListener;
    /**
     * Keys are the row indices sent with delete requests and values the row objects at those
     * indices, so a reply can still find its row after other rows have shifted.
     */
    HashMap<Integer, list_active_serpul> pendingDelete = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_serpul, container, false);
        rv_serpul = (ShimmerRecyclerView) view.findViewById(R.id.rv_serpul);

        list_active_serpul = new ArrayList<>();
        adapter_recycle = new Recycle_Serpul_Active(getActivity(), this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        infiniteScrollListener = new InfiniteScrollRecycle(linearLayoutManager, this);
        rv_serpul.addOnScrollListener(infiniteScrollListener);
        rv_serpul.setLayoutManager(linearLayoutManager);
        rv_serpul.setHasFixedSize(true);
        rv_serpul.setAdapter(adapter_recycle);
        return view;
    }

    public ArrayList<list_active_serpul> getListData() {
        return list_active_serpul;
    }

    public int getCountData() {
        return list_active_serpul.size();
    }

    @Override
    public void onTaskCompleted(String response, int request_code) {
        try {
            if (request_code == 1) {
                // A full reload empties the list and resets the offset before parsing, so the next
                // load-more asks again for offset 10.
                list_active_serpul.clear();
                sort = 0;
                JSONObject jsonObject = new JSONObject(response);
                // "none" leaves one placeholder row instead of an empty list; any status other
                // than "none" or "ok" leaves the list empty, and the adapter is still notified.
                if (jsonObject.optString("status").equals("none")) {
                    list_active_serpul.add(new list_active_serpul());
                } else if (jsonObject.optString("status").equals("ok")) {
                    JSONArray data_produk = jsonObject.getJSONArray("data");
                    for (int i = 0; i < data_produk.length(); i++) {
                        JSONObject json_produk = data_produk.getJSONObject(i);
                        list_active_serpul list_active_serpuls = new list_active_serpul(json_produk.optString("id_barang"), json_produk.optString("nama_barang"),
                                json_produk.optString("harga_barang"), json_produk.optString("url_gambar_barang"), json_produk.optString("product_id"),
                                json_produk.optString("stok_barang"), json_produk.optString("nama_produk"));
                        list_active_serpul.add(list_active_serpuls);
                    }
                }
                adapter_recycle.notifyDataSetChanged();
            } else if (request_code == 2) {
                // Undoes the adapter's addNullData from onLoadMore before any rows are appended,
                // so the loading row does not stay in the middle of the list.
                adapter_recycle.removeNull();
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optString("status").equals("none")) {
                    // Tells the scroll listener there are no further pages, so scrolling stops
                    // asking for more.
                    infiniteScrollListener.addEndOfRequests();
                } else {
                    JSONArray data_produk = jsonObject.getJSONArray("data");
                    for (int i = 0; i < data_produk.length(); i++) {
                        JSONObject json_produk = data_produk.getJSONObject(i);
                        list_active_serpul list_active_serpuls = new list_active_serpul(json_produk.optString("id_barang"), json_produk.optString("nama_barang"),
                                json_produk.optString("harga_barang"), json_produk.optString("url_gambar_barang"), json_produk.optString("product_id"),
                                json_produk.optString("stok_barang"), json_produk.optString("nama_produk"));
                        list_active_serpul.add(list_active_serpuls);
                    }
                    adapter_recycle.notifyDataSetChanged();
                }
                // Releasing the loading flag lets the listener fire onLoadMore again; the catch
                // block repeats this for code 2 so that a malformed page does not leave loading
                // stuck.
                infiniteScrollListener.setLoaded();
            } else if (request_code == 3) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optString("status").equals("ok")) {
                    // "position" is the index deleteActiveProduct sent. It finds the row recorded
                    // then, whose current index drives the list removal and notifyItemRemoved.
                    if (jsonObject.has("position")) {
                        // An unknown position makes pendingDelete.remove return null, and
                        // indexOf(null) then gives -1 unless the list holds a null element. For
                        // example, if row 4 was sent and two rows above it were removed meanwhile,
                        // the object is now found at 2, and index 2 is removed and animated.
                        int index = list_active_serpul.indexOf(pendingDelete.remove(jsonObject.optInt("position")));
                        if (index >= 0) {
                            list_active_serpul.remove(index);
                            // Only shrinks the backing array's capacity; contents and order are
                            // unchanged.
                            list_active_serpul.trimToSize();
                            adapter_recycle.notifyItemRemoved(index);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Parse errors are swallowed for every code; only a failed page load needs its loading
            // flag released.
            if (request_code == 2) {
                infiniteScrollListener.setLoaded();
            }
        }
    }

    @Override
    public void onTimeOut(int request_code) {
        if (request_code == 2) {
            // Reverses the increment made in onLoadMore so the retry asks for the same page;
            // timeouts for codes 1 and 3 are ignored and leave any pendingDelete entry in place.
            sort -= 10;
            adapter_recycle.removeNull();
            infiniteScrollListener.setLoaded();
        }
    }

    /**
     * position must be a valid index into the current list; the code 3 handler looks for it under
     * "position" in the reply.
     */
    public void deleteActiveProduct(int position) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_serpul/delete_active.php");
        params.put("id_barang", list_active_serpul.get(position).getId_barang());
        params.put("position", String.valueOf(position));
        // The row is recorded by index, so a second delete for the same index before the first
        // reply overwrites the earlier entry.
        pendingDelete.put(position, list_active_serpul.get(position));
        new HttpRequesterNew(getActivity(), params, 3, this);
    }

    @Override
    public void onLoadMore() {
        // The loading row is posted instead of added directly, because RecyclerView rejects
        // adapter changes made inside a scroll callback, and onLoadMore may run from one.
        rv_serpul.post(new Runnable() {
            public void run() {
                adapter_recycle.addNullData();
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The request runs 1200 ms later, when the fragment may be gone; the check guards
                // getActivity and also skips the offset increment, so no page is skipped.
                if (getActivity() != null && isAdded()) {
                    sort += 10;
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_serpul/get_active_data.php");
                    params.put("sort", String.valueOf(sort));
                    new HttpRequesterNew(getActivity(), params, 2, SerpulActiveProduk.this);
                }
            }
        }, 1200);
    }
}
