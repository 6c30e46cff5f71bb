/*
 * Shows the store's slides. On creation, get_slide posts a request through OkhttpRequester tagged
 * with code 1. onTaskCompleted routes code-1 responses to addData, which parses the JSON into
 * list_slide objects and builds a fresh Recycler_Slide around them. The floating button then
 * either opens DialogAddSlide or, on the "free" plan with three or more slides, offers an upgrade.
 * onSelectedData reloads the list on "ok". Code-2 responses reload it when GueUtils.cek_status
 * accepts them. Activity results are forwarded to any attached DialogAddSlide fragments.
 */
package com.alrozo.TOKO.SLIDE;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.ISelectedData;
import com.alrozo.OkhttpRequester;
import com.alrozo.PricingActivity;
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

public class SlideActivity extends AppCompatActivity implements AsyncTaskCompleteListener, ISelectedData {
    private ShimmerRecyclerView rvView;
    private Recycler_Slide adapter;
    private ArrayList<list_slide> listdataArray;
    LinearLayout no_data;
    FloatingActionButton fav_slide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide);
        // Assumes the theme supplies an action bar. The up arrow enabled here is handled in
        // onOptionsItemSelected by finishing the activity.
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rvView = findViewById(R.id.rv_slide);
        no_data = findViewById(R.id.slide_nodata);
        fav_slide = findViewById(R.id.fab_slide);
        get_slide();
    }

    /**
     * Starts or restarts a load. It shows shimmer placeholders and sends the app id to
     * get_slide.php under the R.string.help base. Code 1 makes the response reach addData. Each
     * call rebuilds the whole list rather than patching it.
     */
    private void get_slide(){
        rvView.showShimmerAdapter();
        HashMap<String, String> data = new HashMap<>();
        data.put("url", getString(R.string.help) + "toko/slide/get_slide.php");
        data.put("id_aplikasi", GueUtils.id_aplikasi(this));
        new OkhttpRequester(this, data, 1, this);
    }

    @Override
    public void onTimeOut(int act) {
        // On timeout the list is hidden and the no-data panel is shown in its place.
        rvView.setVisibility(View.GONE);
        GueUtils.gagalGambar(this);
        no_data.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTaskCompleted(String semua, int act) {
        // Both panels are reset before dispatch. addData then re-shows no_data only when the
        // server returns the "none" marker.
        rvView.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);

        if (act == 1) {
            addData(semua);
        }else if (act == 2){
            // No request in this class uses code 2. When such a response passes
            // GueUtils.cek_status, the slides are fetched again.
            if (GueUtils.cek_status(this, semua)) {
                get_slide();
            }
        }
    }

    private void addData(String data) {
        try {
            // A new list for every response, so entries from an earlier load are dropped.
            listdataArray = new ArrayList<>();
            JSONObject respObj = new JSONObject(data);
            String respon = respObj.toString().replace("\\", "");
            JSONArray jarray = respObj.getJSONArray("data");
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject dataobject = jarray.getJSONObject(i);
                // An entry with status "none" marks an empty set. It shows no_data and is not
                // added, so an array holding only that marker yields an empty adapter.
                if (dataobject.optString("status").equals("none")) {
                    no_data.setVisibility(View.VISIBLE);
                } else {
                    // optString returns "" for missing keys, so these fields are never null and
                    // Recycler_Slide's empty-URL check applies to them.
                    list_slide data_slide = new list_slide(
                            dataobject.optString("id_slide"),
                            dataobject.optString("url_gambar_slide"),
                            dataobject.optString("tujuan"),
                            dataobject.optString("tipe")
                    );
                    listdataArray.add(data_slide);
                }
            }
            // The adapter, layout manager and button listener are all rebuilt on every successful
            // parse.
            adapter = new Recycler_Slide(SlideActivity.this, listdataArray);
            LinearLayoutManager mLayoutmanager = new LinearLayoutManager(this);
            rvView.setLayoutManager(mLayoutmanager);
            rvView.setHasFixedSize(true);
            rvView.setAdapter(adapter);
            // The shimmer is hidden only after the real adapter is attached, so the placeholders
            // never flash empty.
            rvView.hideShimmerAdapter();
            adapter.notifyDataSetChanged();
            fav_slide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The limit counts the slides from the latest load. On the "free" plan, 3
                    // loaded slides bring up the upgrade dialog, while 2 open DialogAddSlide. Any
                    // other plan value opens the dialog directly.
                    if (GueUtils.tipePremium(SlideActivity.this).equals("free")){
                        if (listdataArray.size()>=3){
                            new AlertDialog.Builder(SlideActivity.this)
                                    .setMessage("Anda hanya bisa menambahkan maksimal 3 slide pada paket FREE.\nSilahkan upgrade paket Anda untuk mendapatkan unlimited slide.")
                                    .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // setCancelable(false) means only the two buttons
                                            // close this dialog. "Upgrade Paket" also opens
                                            // PricingActivity.
                                            Intent intent = new Intent(SlideActivity.this, PricingActivity.class);
                                            startActivity(intent);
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
                        }else {
                            DialogAddSlide.display(getSupportFragmentManager());
                        }
                    }else {
                        DialogAddSlide.display(getSupportFragmentManager());
                    }
                }
            });
        } catch (JSONException e) {
            // A malformed body, or one without a "data" array, shows the general failure message.
            // Any adapter and button listener from an earlier load stay in place.
            GueUtils.gagalUmum(this);
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results delivered to the activity are passed to every attached DialogAddSlide, so the
        // dialog receives the results of requests it started.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof DialogAddSlide) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onSelectedData(String data) {
        // Any value other than "ok" counts as a failure and only shows an error toast. The data
        // argument must not be null.
        if (data.equals("ok")) {
            get_slide();
        }else {
            Toasty.error(SlideActivity.this, "Gagal menambahkan slide, cobalagi nanti", Toast.LENGTH_SHORT, true).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public static String fainx(){
        return "/maps/api/geocode/json?";
    }
}
