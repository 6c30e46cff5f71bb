/*
 * Lists store scripts in titled sections, loading more pages as the user scrolls. getData resets
 * the state and fetches the first page with code 1. Its reply builds extra discovery sections from
 * "data_tambahan" and one main section from "data", then creates the adapter and hooks the
 * infinite-scroll listener to the NestedScrollView. onLoadMore adds a loading row and, after one
 * second, requests the next page with code 2 at an offset ten higher; those items are appended to
 * the main section only. sort, adapterScripts, adapter_main and infiniteScrollNested are shared by
 * these paths, so getData must run before any page reply or scroll event.
 */
package com.alrozo.TOKO.STORE;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.HttpRequesterNew;
import com.alrozo.NOTIF.InfiniteScrollNested;
import com.alrozo.R;
import com.alrozo.TOKO.STORE.SCRIPT.AdapterScript;
import com.alrozo.TOKO.STORE.SCRIPT.Recycler_Script_Full;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentStoreScript extends Fragment implements AsyncTaskCompleteListener, InfiniteScrollNested.OnLoadMoreListener {
    ShimmerRecyclerView shimmer_list_utama_store;
    NestedScrollView scroll_nested_store;

    InfiniteScrollNested infiniteScrollNested;
    Recycler_Script_Full adapter_main;
    ArrayList<AdapterScript> adapterScripts;
    /**
     * Offset of the last page requested, in steps of 10. getData sends 0, each load-more adds 10
     * before sending, and a timed-out load-more subtracts it again.
     */
    int sort = 0;
    /**
     * Category of the current listing, sent with every page; an empty string titles the main
     * section "Semua Script".
     */
    String nama_kategori = "";

    /**
     * A first-page timeout (code 1) does nothing here and leaves the shimmer shown.
     */
    @Override
    public void onTimeOut(int request_code) {
        // A further page only drops its placeholder and allows another attempt.
        if(request_code == 2){
            // Undoes the increment made in onLoadMore so the retry asks for the same offset. For
            // example, a failed request at 20 sets sort back to 10, and the next load-more sends
            // 20 again.
            sort = sort - 10;
            adapter_main.removeNull();
            infiniteScrollNested.setLoaded();
            return;
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragemnt_store_website, container, false);

        shimmer_list_utama_store = (ShimmerRecyclerView) v.findViewById(R.id.shimmer_list_utama_store);
        scroll_nested_store = (NestedScrollView)v.findViewById(R.id.scroll_nested_store);

        return v;
    }

    @Override
    public void onTaskCompleted(String response, int request_code) {
        // First page: every section is built from this reply into adapterScripts, which getData
        // has just emptied.
        if(request_code == 1){
            try{
                JSONObject object = new JSONObject(response);
                if(object.optString("status").equals("ok")){

                    if(object.has("data_tambahan")){
                        JSONArray data_tambahan = object.optJSONArray("data_tambahan");
                        if(data_tambahan != null && data_tambahan.length() > 0){

                            for (int i = 0; i < data_tambahan.length(); i++){
                                JSONObject list_data_kategori = data_tambahan.getJSONObject(i);
                                // Entries lacking a title or a "data" array, or whose array is
                                // empty, are skipped. Kept ones become sections flagged true,
                                // which paging leaves untouched.
                                if(list_data_kategori.has("judul_tambahan") && list_data_kategori.has("data")){

                                    JSONArray data = list_data_kategori.optJSONArray("data");
                                    if(data != null && data.length() > 0){

                                        ArrayList<list_tema> list_tema_s = new ArrayList<>();

                                        for (int j = 0; j < data.length();j++){
                                            JSONObject list_data = data.optJSONObject(j);
                                            list_tema_s.add(new list_tema(
                                                    list_data.optString("id_tema"),
                                                    list_data.optString("nama_tema"),
                                                    list_data.optString("selogan"),
                                                    list_data.optString("mobile"),
                                                    list_data.optString("icon_tema"),
                                                    list_data.optString("harga"),
                                                    list_data.optString("tipe_fitur")
                                            ));
                                        }

                                        AdapterScript adapterScript = new AdapterScript(list_data_kategori.optString("judul_tambahan"),list_tema_s,true);
                                        adapterScripts.add(adapterScript);
                                    }
                                }
                            }
                        }
                    }

                    if(object.has("data")){
                        ArrayList<list_tema> list_tema_s = new ArrayList<>();

                        JSONArray array = object.optJSONArray("data");
                        if(array != null && array.length() > 0){

                            for (int i = 0; i < array.length(); i++){
                                JSONObject data = array.getJSONObject(i);
                                list_tema_s.add(new list_tema(
                                        data.optString("id_tema"),
                                        data.optString("nama_tema"),
                                        data.optString("selogan"),
                                        data.optString("mobile"),
                                        data.optString("icon_tema"),
                                        data.optString("harga"),
                                        data.optString("tipe_fitur")
                                ));
                            }

                            // An empty category gives the generic title; otherwise the category
                            // name heads the main section. That section is flagged false so later
                            // pages append to it.
                            String title_semua = nama_kategori != null && nama_kategori.isEmpty() ? "Semua Script" : nama_kategori;

                            AdapterScript adapterScript = new AdapterScript(title_semua,list_tema_s,false);
                            adapterScripts.add(adapterScript);
                        }
                    }

                    // The adapter and scroll listener are created only when at least one section
                    // exists, so onLoadMore cannot fire before adapter_main is set. An "ok" reply
                    // with no sections keeps the shimmer shown.
                    if(!adapterScripts.isEmpty()){
                        shimmer_list_utama_store.hideShimmerAdapter();

                        adapter_main = new Recycler_Script_Full(getActivity(),adapterScripts);

                        // set layoutManager
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                        // InfiniteScrollNested reads positions from this layout manager and calls
                        // onLoadMore on this fragment.
                        infiniteScrollNested = new InfiniteScrollNested(linearLayoutManager,this);

                        shimmer_list_utama_store.setLayoutManager(linearLayoutManager);

                        // Stable ids are enabled before setAdapter, because RecyclerView rejects
                        // this change once the adapter has observers.
                        adapter_main.setHasStableIds(true);

                        shimmer_list_utama_store.setAdapter(adapter_main);

                        // Scrolling is watched on the outer NestedScrollView that holds the list,
                        // not on the list itself.
                        scroll_nested_store.setOnScrollChangeListener(infiniteScrollNested);

                    }

                }else if(object.optString("status").equals("none")){
                    shimmer_list_utama_store.hideShimmerAdapter();
                    Toasty.info(getActivity(),"Belum ada data").show();
                }else{
                    Toasty.error(getActivity(),"Error saat mengambil data").show();
                }
            }catch (Exception e){
                e.printStackTrace();
                shimmer_list_utama_store.hideShimmerAdapter();
                // The fragment may have been detached by the time the reply arrives, so the toast
                // is shown only when there is an activity.
                if(getActivity() != null){
                    Toasty.error(getActivity(),"Error saat mengambil data").show();
                }
            }
        }else if(request_code == 2){
            try{
                // The loading row is removed and the listener re-armed before parsing, so even an
                // unparsable page leaves the list ready for another attempt.
                adapter_main.removeNull();
                infiniteScrollNested.setLoaded();

                JSONObject object = new JSONObject(response);
                if(object.optString("status").equals("ok")){

                    ArrayList<list_tema> list_tema_s = new ArrayList<>();

                    JSONArray array = object.optJSONArray("data");
                    if(array != null && array.length() > 0){

                        for (int i = 0; i < array.length(); i++){
                            JSONObject data = array.getJSONObject(i);
                            list_tema_s.add(new list_tema(
                                    data.optString("id_tema"),
                                    data.optString("nama_tema"),
                                    data.optString("selogan"),
                                    data.optString("mobile"),
                                    data.optString("icon_tema"),
                                    data.optString("harga"),
                                    data.optString("tipe_fitur")
                            ));
                        }

                        // New items go to every section flagged false, that is the main listing,
                        // and startUpdate is given that section's index. Discovery sections keep
                        // their first-page content.
                        for(int i = 0; i < adapterScripts.size();i++) {
                            if(!adapterScripts.get(i).isDiscovery()){
                                adapterScripts.get(i).addNewData(list_tema_s);
                                adapter_main.startUpdate(i);
                            }
                        }

                    }

                }else{
                    // Any status other than "ok" ends paging; an "ok" page with no items adds
                    // nothing but leaves paging open.
                    infiniteScrollNested.addEndOfRequests();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a fresh listing for nama_kategori: shows the shimmer, drops all sections, resets the
     * offset to 0 and sends request code 1. It uses the shimmer view, so it has to run after
     * onCreateView.
     */
    protected void getData(String nama_kategori){
        shimmer_list_utama_store.showShimmerAdapter();

        this.nama_kategori = nama_kategori;
        adapterScripts = new ArrayList<>();
        sort = 0;

        Map<String,String> params = new HashMap<String, String>();
        params.put("url",getString(R.string.endpoint)+"toko/store/get_data_script.php");
        params.put("sort",String.valueOf(sort));
        params.put("nama_kategori",nama_kategori);

        new HttpRequesterNew(getActivity(),params,1,this);

    }

    @Override
    public void onLoadMore() {

        // A hidden fragment ignores load-more events: no placeholder is added and no request is
        // sent.
        if(isVisible()){

            // show the loading item at the end of the list
            shimmer_list_utama_store.post(new Runnable() {
                public void run() {
                    adapter_main.addNullData();
                }
            });

            Handler handler = new Handler();
            // After the one-second wait the fragment may be gone, and getString needs an attached
            // fragment, hence the second check.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if(getActivity() != null && isVisible()){
                        // The offset is raised before sending, so consecutive pages ask for 10,
                        // 20, 30 and so on.
                        sort = sort + 10;

                        Map<String,String> params = new HashMap<String, String>();
                        params.put("url",getString(R.string.endpoint)+"toko/store/get_data_script.php");
                        params.put("sort",String.valueOf(sort));
                        params.put("nama_kategori",nama_kategori);

                        new HttpRequesterNew(getActivity(),params,2,FragmentStoreScript.this);
                    }else{
                        // No request was sent, so clear the loading row and re-arm the listener.
                        adapter_main.removeNull();
                        infiniteScrollNested.setLoaded();
                    }
                }
            },1000);
        }
    }
}
