/*
 * Shows the notifications sent to individual members, paged ten rows at a time from the member
 * endpoint, with no status parameter in the request. The first page, request code 1, goes through
 * addData, which builds the adapter and attaches the scroll listener. Further pages, code 2, are
 * requested by onLoadMore and appended by data_sort, with sort as the shared offset that onTimeOut
 * steps back after a failed page. Each row is labelled with the recipient name from nama_user, and
 * no floating button is wired here.
 */
package com.alrozo.TOKO.NOTIFIKASI;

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
import com.alrozo.NOTIF.InfiniteScrollNested;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KirimMember extends Fragment implements AsyncTaskCompleteListener, InfiniteScrollNested.OnLoadMoreListener{

    private RecyclerView rvView;
    private LinearLayoutManager layoutManager;
    private NestedScrollView nested;
    private ProgressBar progress_notif;
    private LinearLayout no_data;

    Recycler_Notif adapter;
    int sort = 0;

    InfiniteScrollNested infiniteScrollNested;

    public KirimMember() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_notifikasi, container, false);
       rvView = (RecyclerView) rootview.findViewById(R.id.rv_sudah_dibaca);
        nested = rootview.findViewById(R.id.nested_notif);
        no_data = rootview.findViewById(R.id.notif_belum_nodata);
        progress_notif = rootview.findViewById(R.id.progress_notif2);


        getData();
        return rootview;
    }


    protected void getData() {
        HashMap<String,String> map = new HashMap<>();
        map.put("url",getString(R.string.help).concat("toko/notifikasi/get_notifikasi_member.php"));
        map.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        // A fresh first load restarts paging from offset 0.
        sort = 0;
        map.put("sort","0");
        new OkhttpRequester(getActivity(), map,1,this);
    }


    @Override
    public void onTimeOut(int code) {
        // A further page only drops its placeholder and allows another attempt.
        if (code == 2) {
            // Steps sort back by the 10 that onLoadMore added, so the next scroll asks for the
            // same offset again.
            sort -= 10;
            adapter.removeNull();
            infiniteScrollNested.setLoaded();
            return;
        }
    }

    @Override
    public void onTaskCompleted(String response, int code) {
        progress_notif.setVisibility(View.GONE);
        if (code == 1){
           addData(response);
        }else if (code == 2){
            data_sort(response);
            infiniteScrollNested.setLoaded();
        }
    }

    private void addData(String response) {
        ArrayList<list_notif> listData = new ArrayList<>();


        try {
            JSONObject jsonObject = new JSONObject(response);
            String waw = jsonObject.toString();
            waw.replace("\\","");
            JSONArray json =jsonObject.getJSONArray("data");
            JSONObject object = json.getJSONObject(0);

            for (int i = 0; i < json.length(); i++) {
                JSONObject data = json.getJSONObject(i);

                if (object.optString("status").equals("none")== false) {
                    // The label joins a fixed prefix with the row's nama_user; a row whose
                    // nama_user is A shows as "Dikirim ke A".
                    listData.add(new list_notif(
                            data.optString("id_notifikasi"),
                            "Dikirim ke " +data.optString("nama_user"),
                            data.optString("judul_notif"),
                            data.optString("isi_notif"),
                            data.optString("tipe_tujuan"),
                            data.optString("tujuan"),
                            data.optString("tanggal"),
                            data.optString("id_onesignal")
                    ));
                }


                // This block is inside the loop, so every row builds a new adapter and scroll
                // listener over the same growing listData; the pair left in the fields after the
                // last row holds all rows.
                if (object.optString("status").equals("none")== false) {

                    adapter = new Recycler_Notif(getActivity(), listData);
                    layoutManager = new LinearLayoutManager(getContext());
                    rvView.setLayoutManager(layoutManager); // set LayoutManager to RecyclerView

                    infiniteScrollNested = new InfiniteScrollNested(layoutManager, this);
                    nested.setOnScrollChangeListener(infiniteScrollNested);
                    rvView.setHasFixedSize(false);
                    rvView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }else {
                    no_data.setVisibility(View.VISIBLE);
                    rvView.setVisibility(View.GONE);
                }

            }




        } catch (JSONException e) {
            // Reached for a malformed body and for an empty data array, where getJSONObject(0)
            // throws; only JSONException is caught in this method.
            Toast.makeText(getActivity(), "Terjadi kesalahan saat mengambil data", Toast.LENGTH_LONG).show();

            e.printStackTrace();
        }
    }


    @Override
    public void onLoadMore() {
        rvView.post(new Runnable() {
            @Override
            public void run() {
                adapter.addNullData();
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 900 ms after the placeholder step was queued; a request for the next offset
                // is sent only while the fragment is visible.
                if (isVisible()) {
                    sort += 10;

                    HashMap<String,String> map = new HashMap<>();
                    map.put("url",getString(R.string.help).concat("toko/notifikasi/get_notifikasi_member.php"));
                    map.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                    map.put("sort",String.valueOf(sort));
                    // Code 2 sends the answer to data_sort and a timeout to the rollback in
                    // onTimeOut.
                    new OkhttpRequester(getActivity(), map,2,KirimMember.this);

                }
            }
        }, 900);
    }

    private void data_sort(String response) {
        // Drops the loading placeholder, the last list entry, before parsing.
        adapter.removeNull();
        ArrayList<list_notif> listData = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(response);
            String waw = object.toString();
            waw.replace("\\","");

            JSONArray json = object.getJSONArray("data");
            JSONObject data = json.getJSONObject(0);
            // A first row with status none ends paging through addEndOfRequests; otherwise every
            // row is appended.
            if (data.optString("status").equals("none")== true){
                infiniteScrollNested.setLoaded();
                infiniteScrollNested.addEndOfRequests();

            }else {


                for (int i = 0; i < json.length(); i++) {
                    JSONObject list = json.getJSONObject(i);

                    listData.add(new list_notif(
                            list.optString("id_notifikasi"),
                            "Dikirim ke " +list.optString("nama_user"),
                            list.optString("judul_notif"),
                            list.optString("isi_notif"),
                            list.optString("tipe_tujuan"),
                            list.optString("tujuan"),
                            list.optString("tanggal"),
                            list.optString("id_onesignal")
                    ));

                }


                adapter.addData(listData);
            }


        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {

        }
    }
}
