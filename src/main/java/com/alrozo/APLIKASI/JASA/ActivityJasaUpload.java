/*
 * Loads a list of upload-service offers from a server and shows them in a scrolling list. The
 * request URL is the R.string.help resource followed by "aplikasi/jasa.php". A shimmer placeholder
 * is shown while the request runs. OkhttpRequester then calls back either onTaskCompleted with
 * request code 1, which passes the body to addData, or onTimeOut, which hides the list. addData
 * turns the JSON "data" array into list_jasa entries and installs a Recycler_Jasa adapter over
 * them.
 */
package com.alrozo.APLIKASI.JASA;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityJasaUpload extends AppCompatActivity  implements AsyncTaskCompleteListener {
    private ArrayList<list_jasa> listdataArray;
    private Recycler_Jasa adapter;
    private ShimmerRecyclerView  rvView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jasa_upload);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rvView =  findViewById(R.id.rv_jasa);
        // The shimmer stays until addData installs the real adapter; on a timeout the list is
        // hidden instead.
        rvView.showShimmerAdapter();
        HashMap<String, String> kumpulan3 = new HashMap<String, String>();
        kumpulan3.put("url", getString(R.string.help)+"aplikasi/jasa.php");
        // Request code 1 is what routes the reply into addData; this activity is passed as the
        // completion listener.
        new OkhttpRequester(ActivityJasaUpload.this, kumpulan3,1,this);
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {

        // The list is made visible before the code is checked, so an entry with status "none" can
        // still hide it afterwards.
        rvView.setVisibility(View.VISIBLE);
        if (requestCode == 1){
                addData(response);
        }

    }

    @Override
    public void onTimeOut(int requestCode) {

        rvView.setVisibility(View.GONE);
        GueUtils.gagalUmum(ActivityJasaUpload.this);

    }

    private void addData(String hasil){
        try {
            // A new list is built on every call, so a repeated response replaces the entries
            // rather than appending to them.
            listdataArray = new ArrayList<>();
            JSONObject json = new JSONObject(hasil);
            String hasil_json = json.toString().replace("\\", "");
            JSONArray data_json = json.getJSONArray("data");
            for (int x = 0; x < data_json.length(); x++) {
                JSONObject listJsonObject = data_json.getJSONObject(x);
                // An entry whose status is "none" is not added and hides the whole list; nothing
                // here shows it again. For example, data [{status:"none"}, {nama_jasa:"A"}] adds A
                // but leaves the view hidden.
                if (listJsonObject.optString("status").equals("none")){
                    rvView.setVisibility(View.GONE);
                }else
                listdataArray.add(new list_jasa(listJsonObject.optString("nama_jasa"), listJsonObject.optString("nomor_wa"), listJsonObject.optString("garansi")));
            }

            // The adapter is built only after the whole array has parsed, so a JSONException
            // leaves the shimmer in place and only the failure message runs.
            adapter = new Recycler_Jasa(ActivityJasaUpload.this, listdataArray);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ActivityJasaUpload.this);
            rvView.setLayoutManager(mLayoutManager);
            rvView.setHasFixedSize(true);
            rvView.setAdapter(adapter);
            rvView.hideShimmerAdapter();
            adapter.notifyDataSetChanged();
        }catch (JSONException e){

            // This is reached when the body is not a JSON object or has no "data" array, because
            // getJSONArray throws on a missing key.
            GueUtils.gagalUmum(ActivityJasaUpload.this);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate closes the activity; the event still falls through to
        // super.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
