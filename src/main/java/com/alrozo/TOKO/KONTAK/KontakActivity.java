/*
 * Shows the store's saved contacts in a list and reloads them after changes. onCreate wires the
 * floating button to open DialogAddKontak and calls get_data, which shows a shimmer placeholder
 * and requests get_kontak.php with request id 1. onTaskCompleted passes id 1 replies to addData,
 * which parses the "data" array into list_kontak items and installs a new Recycler_Kontak. A
 * success reported by the dialog through onSelectedData, or an id 2 reply with a success status,
 * calls get_data again. A timeout hides the list and shows the no-data view.
 */
package com.alrozo.TOKO.KONTAK;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.ISelectedData;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KontakActivity extends AppCompatActivity implements AsyncTaskCompleteListener, ISelectedData {
    FloatingActionButton fab_kontak;
    LinearLayout no_data;
    private ShimmerRecyclerView rvView;
    private ArrayList<list_kontak> listdataArray;
    private Recycler_Kontak adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kontak);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fab_kontak = findViewById(R.id.fab_kontak);
        no_data = findViewById(R.id.kontak_nodata);
        rvView = findViewById(R.id.rv_kontak);

        fab_kontak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogAddKontak.display(getSupportFragmentManager());
            }
        });
        get_data();
    }

    private void get_data(){
        // The shimmer placeholder stays until addData parses a reply without error and calls
        // hideShimmerAdapter.
        rvView.showShimmerAdapter();
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("url", getString(R.string.help) + "toko/kontak/get_kontak.php");
        postData.put("id_aplikasi", GueUtils.id_aplikasi(this));
        new OkhttpRequester(this, postData, 1, KontakActivity.this);
    }

    @Override
    public void onTimeOut(int ID) {
        rvView.setVisibility(View.GONE);
        GueUtils.gagalGambar(this);
        no_data.setVisibility(View.VISIBLE);

    }

    @Override
    public void onTaskCompleted(String response, int ID) {
        // Every completed reply first shows the list and hides the no-data view. addData may show
        // the no-data view again when the server reports no entries.
        rvView.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);
        if(ID == 1){
            addData(response);
        }else if(ID == 2){
            if(GueUtils.cek_status(this, response)){
                get_data();
            }else{
                Toasty.error(this, "Gagal melakukan tindakan, Silahkan coba lagi nanti", Toast.LENGTH_SHORT, true).show();
            }
        }
    }

    private void addData(String response) {
        try {
            // A fresh list is built on every load, so a reload replaces the previous entries
            // instead of adding to them.
            listdataArray = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(response);
            jsonObject.toString().replace("\\", "");
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject dataJsonObject = jsonArray.getJSONObject(i);
                // The server marks "no entries" with an element whose status is "none". That
                // element is not added and the no-data view is shown, so a data of
                // [{"status":"none"}] gives an empty adapter with the no-data view visible.
                if(dataJsonObject.optString("status").equals("none")){
                    no_data.setVisibility(View.VISIBLE);

                }else{

                    no_data.setVisibility(View.GONE);
                    // The arguments go in the order id, tujuan, caption, sosial_media, which must
                    // match list_kontak's constructor. optString gives "" for a missing key, so an
                    // absent field becomes empty text.
                    listdataArray.add(new list_kontak(
                            dataJsonObject.optString("id_kontak"),
                            dataJsonObject.optString("tujuan"),
                            dataJsonObject.optString("caption"),
                            dataJsonObject.optString("sosial_media")
                    ));
                }

            }

            // Each load installs a new adapter and layout manager instead of updating the existing
            // ones.
            adapter = new Recycler_Kontak(this, listdataArray);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            rvView.setLayoutManager(mLayoutManager);
            rvView.setHasFixedSize(true);
            rvView.setAdapter(adapter);
            rvView.hideShimmerAdapter();
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            GueUtils.gagalUmum(this);
            e.printStackTrace();
        }
    }

    @Override
    public void onSelectedData(String selectedData) {
        // Only the exact text "ok" reloads the list. Anything else, such as "gagal", shows an
        // error toast.
        if(selectedData.equals("ok")){
            get_data();
        }else{
            Toasty.error(this, "Gagal menambahkan kontak Halaman", Toast.LENGTH_SHORT, true).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to every DialogAddKontak currently held by the fragment
        // manager.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof DialogAddKontak) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
