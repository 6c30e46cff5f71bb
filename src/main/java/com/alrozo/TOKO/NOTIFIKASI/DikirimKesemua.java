/*
 * Shows the notifications sent to all members as a list that grows ten rows at a time while the
 * user scrolls. onCreateView binds the views and asks for the first page with request code 1.
 * onTaskCompleted routes code 1 to addData, which builds the adapter and attaches the scroll
 * listener, and code 2 to data_sort, which appends a further page. The sort field is the offset
 * these steps share: reset to 0 for the first page, raised by 10 in onLoadMore and lowered again
 * when a further page times out. addData also wires the activity's floating button, which checks
 * the plan quota before opening the compose dialog.
 */
package com.alrozo.TOKO.NOTIFIKASI;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.NOTIF.InfiniteScrollNested;
import com.alrozo.OkhttpRequester;
import com.alrozo.PricingActivity;
import com.alrozo.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DikirimKesemua extends Fragment implements AsyncTaskCompleteListener, InfiniteScrollNested.OnLoadMoreListener{

    private RecyclerView rvView;
    private LinearLayoutManager layoutManager;
    private NestedScrollView nested;
    private ProgressBar progress_notif;
    private LinearLayout no_data;

    /**
     * Created only in addData once the first page has rows; onLoadMore, onTimeOut and data_sort
     * use it without a null check, which holds because the scroll listener that starts paging is
     * attached in that same step.
     */
    Recycler_Notif adapter;
    /**
     * Offset of the last page requested, in steps of 10, sent as the sort parameter.
     */
    int sort = 0;

    InfiniteScrollNested infiniteScrollNested;

    public DikirimKesemua() {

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
        map.put("url",getString(R.string.help).concat("toko/notifikasi/get_notif_semua.php"));
        map.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        map.put("status","belum_dibaca");
        // Resetting here makes a reload start again from the first page instead of the offset last
        // reached by scrolling.
        sort = 0;
        map.put("sort","0");
        // Code 1 marks the answer as the first page for onTaskCompleted and onTimeOut.
        new OkhttpRequester(getActivity(), map,1,this);
    }

    @Override
    public void onTimeOut(int code) {
        // A further page only drops its placeholder and allows another attempt.
        if (code == 2) {
            // Undoes the raise made in onLoadMore so a retry asks for the same page; for example a
            // request at sort 20 that times out sets sort back to 10, and the next scroll requests
            // 20 again.
            sort -= 10;
            adapter.removeNull();
            infiniteScrollNested.setLoaded();
            return;
        }
    }

    @Override
    public void onTaskCompleted(String response, int code) {
        // Hidden for both codes; a timed-out first page goes to onTimeOut, which does not touch
        // it.
        progress_notif.setVisibility(View.GONE);
        if (code == 1){
           addData(response);
        }else if (code == 2){
            data_sort(response);
            // Called after data_sort in every case, including the end-of-data case where data_sort
            // has already called it.
            infiniteScrollNested.setLoaded();
        }
    }

    private void addData(String response) {
        ArrayList<list_notif> listData = new ArrayList<>();


        try {
            JSONObject jsonObject = new JSONObject(response);
            String waw = jsonObject.toString();
            waw.replace("\\","");
            // An empty data array makes getJSONObject(0) throw, which ends in the error toast
            // below.
            JSONArray json =jsonObject.getJSONArray("data");
            // Only the first row's status decides whether the page holds data; a status of none is
            // treated as no data.
            JSONObject object = json.getJSONObject(0);

            for (int i = 0; i < json.length(); i++) {
                JSONObject data = json.getJSONObject(i);

                // Because the test reads the first row on every pass, either every row is added or
                // none is.
                if (object.optString("status").equals("none")== false) {
                    // The fixed label goes into the nama_user slot of list_notif, which the
                    // adapter shows as the row's info text.
                    listData.add(new list_notif(
                            data.optString("id_notifikasi"),
                            "Dikirim ke semua member",
                            data.optString("judul_notif"),
                            data.optString("isi_notif"),
                            data.optString("tipe_tujuan"),
                            data.optString("tujuan"),
                            data.optString("tanggal"),
                            data.optString("id_onesignal")
                    ));
                }else {
                    no_data.setVisibility(View.VISIBLE);
                }

            }

            if (object.optString("status").equals("none")== false) {

                // The adapter keeps this same list object, so later pages appended through addData
                // grow it.
                adapter = new Recycler_Notif(getActivity(), listData);
                layoutManager = new LinearLayoutManager(getContext());
                rvView.setLayoutManager(layoutManager); // set LayoutManager to RecyclerView

                // The listener is attached to the NestedScrollView and calls back into this
                // fragment's onLoadMore; an empty first page never attaches it, so paging never
                // starts.
                infiniteScrollNested = new InfiniteScrollNested(layoutManager, this);
                nested.setOnScrollChangeListener(infiniteScrollNested);
                rvView.setHasFixedSize(false);
                rvView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }else {
                no_data.setVisibility(View.VISIBLE);
                rvView.setVisibility(View.GONE);
            }

            // The cast expects NotifikasiActivity as host; an exception earlier in the try skips
            // this block, leaving the button unwired.
            NotifikasiActivity notif = (NotifikasiActivity) getActivity();
            if (notif!=null){
                if (notif.fab_kostum != null) {
                    notif.fab_kostum.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String transaksi = GueUtils.tipePremium(getActivity());
                            // free and lite packages may only send while the total stays within the quota
                            if (transaksi.equals("free")|| transaksi.equals("lite")){
                                // total comes from the first-page response captured when addData
                                // ran, not from a fresh request; for example total 20 still opens
                                // the dialog while 21 shows the upgrade prompt.
                                if (jsonObject.optInt("total") <=20){
                                    DialogAddNotif.display(notif.getSupportFragmentManager());
                                }else {
                                    // setCancelable(false) means only the two buttons close this
                                    // prompt.
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage("Kuota push notifikasi anda telah terpenuhi, silahkan upgrade paket Anda.")
                                            .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    Intent gogo = new Intent(getActivity(), PricingActivity.class);
                                                    startActivity(gogo);
                                                    dialogInterface.dismiss();

                                                }
                                            })
                                            .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            })
                                            .setCancelable(false)
                                            .show();
                                }




                            }else{
                                // Any other plan opens the compose dialog with no quota check.
                                DialogAddNotif.display(notif.getSupportFragmentManager());
                            }

                        }
                    });
                }
            }


        } catch (JSONException e) {
            // A malformed body or empty data array lands here; any other exception is swallowed by
            // the next catch with no message.
            Toast.makeText(getActivity(), "Terjadi kesalahan saat mengambil data", Toast.LENGTH_LONG).show();


        } catch (Exception e) {

        }
    }


    @Override
    public void onLoadMore() {
        // Posted to the RecyclerView's queue so the adapter change runs after the current scroll
        // event; the null entry is drawn as the loading row.
        rvView.post(new Runnable() {
            @Override
            public void run() {
                adapter.addNullData();
            }
        });

        // The posted placeholder step is queued before this 900 ms delay expires, so removeNull
        // here or in data_sort finds the placeholder at the end of the list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the fragment is not visible no request is sent; the placeholder is taken
                // off and setLoaded is called so a later scroll can try again.
                if (isVisible()) {
                    // Raised before the request so the new offset is the one sent; after the first
                    // page, sort goes from 0 to 10.
                    sort += 10;

                    HashMap<String,String> map = new HashMap<>();
                    map.put("url",getString(R.string.help).concat("toko/notifikasi/get_notif_semua.php"));
                    map.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                    map.put("status","belum_dibaca");
                    map.put("sort",String.valueOf(sort));
                    // Code 2 sends the answer to data_sort and a timeout to the rollback in
                    // onTimeOut.
                    new OkhttpRequester(getActivity(), map,2,DikirimKesemua.this);

                } else {
                    adapter.removeNull();
                    infiniteScrollNested.setLoaded();
                }
            }
        }, 900);
    }

    private void data_sort(String response) {
        // Removes the last list entry, the placeholder added by onLoadMore, before parsing, so it
        // is gone even when the answer fails to parse.
        adapter.removeNull();
        ArrayList<list_notif> listData = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(response);
            String waw = object.toString();
            waw.replace("\\","");

            JSONArray json = object.getJSONArray("data");
            JSONObject data = json.getJSONObject(0);
            // A first row with status none means no further rows: nothing is appended and the
            // scroll listener gets setLoaded and addEndOfRequests instead.
            if (data.optString("status").equals("none")== true){
                infiniteScrollNested.setLoaded();
                infiniteScrollNested.addEndOfRequests();

            }else {


                for (int i = 0; i < json.length(); i++) {
                    JSONObject list = json.getJSONObject(i);

                    listData.add(new list_notif(
                            list.optString("id_notifikasi"),
                            "Dikirim ke semua member",
                            list.optString("judul_notif"),
                            list.optString("isi_notif"),
                            list.optString("tipe_tujuan"),
                            list.optString("tujuan"),
                            list.optString("tanggal"),
                            list.optString("id_onesignal")

                    ));

                }


                // Appends to the adapter's own list and refreshes the whole list.
                adapter.addData(listData);
            }


        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {

        }
    }
}
