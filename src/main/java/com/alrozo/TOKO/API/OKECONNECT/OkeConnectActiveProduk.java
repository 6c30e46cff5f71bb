/*
 * Shows the shop's active OkeConnect products in a scrolling list that loads more pages as the
 * user scrolls and lets rows be deleted. Server answers come back through onTaskCompleted, and the
 * request code picks the branch: code 1 replaces the whole list, code 2 appends a further page,
 * and code 3 confirms a deletion. onLoadMore and onTimeOut share the sort offset, and onLoadMore
 * adds a loading row that the code-2 and time-out paths remove again. deleteActiveProduct records
 * each row it sends in pendingDelete, and the code-3 answer looks that row up there.
 */
package com.alrozo.TOKO.API.OKECONNECT;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.HttpRequesterNew;
import com.alrozo.InfiniteScrollRecycle;
import com.alrozo.R;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OkeConnectActiveProduk extends Fragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {
    ShimmerRecyclerView rv_okeconnect;

    ArrayList<list_active_okeconnect> list_active_okeconnect;
    Recycle_OkeConnect_Active adapter_recycle;
    InfiniteScrollRecycle infiniteScrollListener;
    /**
     * Paging offset sent to the server as "sort". onLoadMore raises it by 10 for each page, a
     * time-out lowers it by 10 again, and a code-1 response resets it to 0.
     */
    int sort = 0;
    /**
     * Maps the list index sent with a delete request to the row that was at that index when the
     * request was sent.
     */
    private final Map<Integer, list_active_okeconnect> pendingDelete = new HashMap<>();
    public OkeConnectActiveProduk() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_okeconnect, container, false);
        rv_okeconnect = (ShimmerRecyclerView) view.findViewById(R.id.rv_okeconnect);

        list_active_okeconnect = new ArrayList<>();
        adapter_recycle = new Recycle_OkeConnect_Active(getActivity(), this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // The fragment is passed in as the load-more callback, so scrolling near the end of the
        // list calls onLoadMore.
        infiniteScrollListener = new InfiniteScrollRecycle(linearLayoutManager,this);
        rv_okeconnect.addOnScrollListener(infiniteScrollListener);

        rv_okeconnect.setLayoutManager(linearLayoutManager);
        rv_okeconnect.setHasFixedSize(true);
        rv_okeconnect.setAdapter(adapter_recycle);
        return  view;
    }

    public int getCountData() {
        return list_active_okeconnect.size();
    }

    public ArrayList<list_active_okeconnect> getListData() {
        return list_active_okeconnect;
    }

    @Override
    public void onTaskCompleted(String response, int request_code) {
        try {
            if (request_code == 1){
                // A code-1 response replaces the list, so the paging offset goes back to the first
                // page with it.
                list_active_okeconnect.clear();
                sort = 0;

                JSONObject obj = new JSONObject(response);
                if (obj.optString("status").equals("none")){
                    // With status "none", one entry built by the empty constructor becomes the
                    // only row.
                    list_active_okeconnect.add(new list_active_okeconnect());
                } else if (obj.optString("status").equals("ok")){
                    JSONArray dataArray  = obj.getJSONArray("data");
                    for (int i = 0; i < dataArray .length(); i++) {
                        JSONObject dataobj = dataArray .getJSONObject(i);
                        list_active_okeconnect.add(new list_active_okeconnect(dataobj.optString("id_barang"),
                                dataobj.optString("nama_barang"), dataobj.optString("harga_barang"),
                                dataobj.optString("url_gambar_barang"), dataobj.optString("product_id"),
                                dataobj.optString("stok_barang"), dataobj.optString("nama_produk")));
                    }
                }

                adapter_recycle.notifyDataSetChanged();
            }else if (request_code == 2){
                // Drops the loading row added by onLoadMore before any new rows are appended, so
                // it never sits between old and new data.
                adapter_recycle.removeNull();

                JSONObject obj = new JSONObject(response);
                if (obj.optString("status").equals("none")){
                    // An empty page marks the end of the data, so the scroll listener stops asking
                    // for more.
                    infiniteScrollListener.addEndOfRequests();
                }else {
                    JSONArray dataArray  = obj.getJSONArray("data");
                    for (int i = 0; i < dataArray .length(); i++) {
                        JSONObject dataobj = dataArray .getJSONObject(i);
                        list_active_okeconnect.add(new list_active_okeconnect(dataobj.optString("id_barang"),
                                dataobj.optString("nama_barang"), dataobj.optString("harga_barang"),
                                dataobj.optString("url_gambar_barang"), dataobj.optString("product_id"),
                                dataobj.optString("stok_barang"), dataobj.optString("nama_produk")));

                    }

                    adapter_recycle.notifyDataSetChanged();
                }

                // Unlocks the scroll listener so the next scroll to the end can start another page
                // load.
                infiniteScrollListener.setLoaded();

            } else if (request_code == 3){
                JSONObject obj = new JSONObject(response);

                // "position" is the index this fragment sent in deleteActiveProduct and the server
                // returns it. It looks up the row recorded at send time, whose current index is used.
                if (obj.optString("status").equals("ok") && obj.has("position")){
                    Toasty.success(getActivity(), "Produk berhasil dihapus", Toast.LENGTH_LONG).show();
                    list_active_okeconnect item = pendingDelete.remove(obj.optInt("position"));
                    // The row is found again by indexOf because earlier removals may have shifted
                    // its index. If the row has already gone, the index is -1 and nothing is
                    // removed.
                    int index = item == null ? -1 : list_active_okeconnect.indexOf(item);
                    if (index >= 0){
                        list_active_okeconnect.remove(index);
                        list_active_okeconnect.trimToSize();
                        adapter_recycle.notifyItemRemoved(index);
                    }
                }
            }

        } catch (Exception e){
            // Only a failed page load needs recovery here: the listener is unlocked and a toast is
            // shown if the fragment is still attached.
            if (request_code == 2){
                infiniteScrollListener.setLoaded();
                if (isAdded()){
                    Toasty.error(getActivity(), "Gagal memuat data", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * position must be a valid index into the current list. The server is expected to echo
     * position back, and that value is the key into pendingDelete.
     */
    public void deleteActiveProduct(int position) {
        HashMap<String,String> params = new HashMap<>();
        params.put("url", getActivity().getString(R.string.endpoint) +"toko/api/wrapper_okeconnect/delete_active.php");
        params.put("id_barang", list_active_okeconnect.get(position).getId_barang());
        params.put("position", String.valueOf(position));
        // A second delete sent for the same index before the first answer arrives replaces the row
        // recorded for that index.
        pendingDelete.put(position, list_active_okeconnect.get(position));
        new HttpRequesterNew(getActivity(),params, 3,this);
    }


    @Override
    public void onTimeOut(int request_code) {
        // A further page only drops its placeholder and allows another attempt.
        if (request_code == 2){
            // Undoes the +10 from onLoadMore so the retry asks for the same page. For example,
            // sort 10 goes back to 0, and the next onLoadMore requests 10 again.
            sort = sort-10;
            adapter_recycle.removeNull();
            infiniteScrollListener.setLoaded();
            return;
        }
    }

    @Override
    public void onLoadMore() {
        // Posting defers the adapter change until after the current scroll callback has finished,
        // since RecyclerView does not allow adapter changes while it is handling a scroll.
        rv_okeconnect.post(new Runnable() {
            @Override
            public void run() {
                adapter_recycle.addNullData();
            }
        });

        Handler handler = new Handler();
        // The request goes out 1200 ms after the loading row appears. By then the fragment may
        // have been detached, so that is checked first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || !isAdded()){
                    return;
                }

                // The offset is raised only when the request is actually sent, so an aborted run
                // leaves sort unchanged.
                sort = sort+10;

                HashMap<String,String> params = new HashMap<>();
                params.put("url", getActivity().getString(R.string.endpoint) +"toko/api/wrapper_okeconnect/get_active_data.php");
                params.put("sort", String.valueOf(sort));
                new HttpRequesterNew(getActivity(),params, 2,OkeConnectActiveProduk.this);
            }
        }, 1200);
    }
}
