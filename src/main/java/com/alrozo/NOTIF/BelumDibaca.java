package com.alrozo.NOTIF;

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
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BelumDibaca extends Fragment implements AsyncTaskCompleteListener, InfiniteScrollNested.OnLoadMoreListener {

    private RecyclerView rvView;
    private LinearLayout no_data;
    private ProgressBar progress_notif;
    Recycler_Notifikasi adapter;
    private NestedScrollView nested;
    InfiniteScrollNested infiniteScrollNested;
    private LinearLayoutManager layoutManager;
    int sort = 0;

    public BelumDibaca() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sudah_dibaca, container, false);
        rvView = (RecyclerView) view.findViewById(R.id.rv_sudah_dibaca);
        nested = (NestedScrollView) view.findViewById(R.id.nested_notif);
        no_data = (LinearLayout) view.findViewById(R.id.notif_belum_nodata);
        progress_notif = (ProgressBar) view.findViewById(R.id.progress_notif2);
       getData();
        return view;
    }

    protected void getData() {
        HashMap<String, String> postData;
        postData = new HashMap<>();
        postData.put("url", getString(R.string.help) + "notif/get_notif.php");
        postData.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        postData.put("status", "belum_dibaca");
        postData.put("sort", String.valueOf(sort));
        new OkhttpRequester(getActivity(), postData, 1, this);
    }


    @Override
    public void onTaskCompleted(String response, int code) {
        progress_notif.setVisibility(View.GONE);
        if (code == 1) {
            addData(response);
        } else if (code == 2) {
            data_sort(response);
            infiniteScrollNested.setLoaded();

        }
    }

    private void addData(String response) {
        ArrayList<list_notif> arrayList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            String cekdata = jsonObject.toString().replace("\\", "");

            JSONArray mArray = jsonObject.getJSONArray("data");

            JSONObject status_json = mArray.getJSONObject(0);
            for (int i = 0; i < mArray.length(); i++) {
                JSONObject json = mArray.getJSONObject(i);
                if (!status_json.optString("status").equals("none")) {
                    arrayList.add(new list_notif(
                            json.optString("id_notifikasi_client"),
                            json.optString("judul_notif"),
                            json.optString("isi_notif"),
                            json.optString("tipe_tujuan"),
                            json.optString("tujuan"),
                            json.optString("tanggal"),
                            false, false
                    ));
                } else {
                    no_data.setVisibility(View.VISIBLE);
                }
            }
            if (!status_json.optString("status").equals("none")) {
                adapter = new Recycler_Notifikasi(getActivity(), arrayList, 0);

                layoutManager = new LinearLayoutManager(getContext());
                rvView.setLayoutManager(layoutManager);
                infiniteScrollNested = new InfiniteScrollNested(layoutManager, this);
                nested.setOnScrollChangeListener(infiniteScrollNested);
                rvView.setHasFixedSize(false);
                rvView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                no_data.setVisibility(View.VISIBLE);
                rvView.setVisibility(View.GONE);

            }

        } catch (JSONException e) {
            Toast.makeText(getActivity(), "Terjadi kesalahan saat mengambil data", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    @Override
    public void onTimeOut(int code) {
        // A further page only drops its placeholder and allows another attempt.
        if (code == 2) {
            sort = sort - 8;
            adapter.removeNull();
            infiniteScrollNested.setLoaded();
            return;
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
                if (isVisible()) {
                    sort = sort + 8;

                    HashMap<String, String> postData;
                    postData = new HashMap<>();
                    postData.put("url", getString(R.string.help) + "notif/get_notif.php");
                    postData.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                    postData.put("status", "belum_dibaca");
                    postData.put("sort", String.valueOf(sort));
                    new OkhttpRequester(getActivity(), postData, 2, BelumDibaca.this);
                }
            }
        }, 900);

    }

    private void data_sort(String response) {
        adapter.removeNull();
        ArrayList<list_notif> arrayList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            String cekdata = jsonObject.toString().replace("\\", "");
            JSONArray mArray = jsonObject.getJSONArray("data");
            JSONObject status_json = mArray.getJSONObject(0);
            if (status_json.optString("status").equals("none")) {
                infiniteScrollNested.setLoaded();
                infiniteScrollNested.addEndOfRequests();
            } else {
                for (int i = 0; i < mArray.length(); i++) {
                    JSONObject json = mArray.getJSONObject(i);
                    arrayList.add(new list_notif(
                            json.optString("id_notifikasi"),
                            json.optString("judul_notif"),
                            json.optString("isi_notif"),
                            json.optString("tipe_tujuan"),
                            json.optString("tujuan"),
                            json.optString("tanggal"),
                            true, false
                    ));
                }
                adapter.addData(arrayList);


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public void checkUlang()
    {
      if (adapter!=null)
      {
          adapter.notifyDataSetChanged();
      }
    }


}
