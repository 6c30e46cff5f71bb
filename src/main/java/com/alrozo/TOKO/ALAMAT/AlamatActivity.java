/*
 * Lists the app's shipping origin locations loaded from the server and lets the user add more.
 * onCreate shows a shimmer placeholder and requests get_alamat.php with request code 1.
 * OkhttpRequester reports back through onTaskCompleted or onTimeOut, and code 1 responses go to
 * addData, which rebuilds the Recycler_Alamat adapter and sets up the add button. A code 2 success
 * or an "ok" from onSelectedData starts the same code 1 request again, so the list is redrawn from
 * the server rather than changed locally.
 */
package com.alrozo.TOKO.ALAMAT;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlamatActivity extends AppCompatActivity implements AsyncTaskCompleteListener, ISelectedData {
    FloatingActionButton fab_alamat;
    private ShimmerRecyclerView rvView;
    LinearLayout no_data;
    private ArrayList<list_alamat> listdataArray;
    private Recycler_Alamat adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alamat);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rvView = (ShimmerRecyclerView) findViewById(R.id.rv_alamat);
        rvView.showShimmerAdapter();
        no_data = findViewById(R.id.alamat_nodata);
        fab_alamat = (FloatingActionButton) findViewById(R.id.fab_alamat);

        HashMap<String,String> data = new HashMap<>();
        data.put("url",getString(R.string.help)+"toko/alamat/get_alamat.php");
        data.put("id_aplikasi",GueUtils.id_aplikasi(this));
        // The third argument, 1, is the request code that comes back as n in the callbacks and
        // selects addData.
        OkhttpRequester init = new OkhttpRequester(this,data,1,this);

    }

    @Override
    public void onTimeOut(int n) {
        // On any timeout the list is hidden, the empty-state layout is shown and
        // GueUtils.gagalGambar is called.
        rvView.setVisibility(View.GONE);
        GueUtils.gagalGambar(this);
        no_data.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTaskCompleted(String response, int n) {
        // Visibility is reset before branching, so an earlier timeout's empty state is cleared;
        // addData may show no_data again.
        rvView.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);
        if (n==1) {
            addData(response);
        }
        else if (n==2) {
            // For code 2, a passing status reloads the list with code 1. A failing status shows a
            // message saying the location is still used by one of the user's products and must be
            // changed there before it can be deleted.
            if (GueUtils.cek_status(this, response)){
                Toasty.success(this, "Perubahan berhasil disimpan", Toast.LENGTH_LONG).show();
                HashMap<String, String> data = new HashMap<>();
                data.put("url", getString(R.string.help) + "toko/alamat/get_alamat.php");
                data.put("id_aplikasi", GueUtils.id_aplikasi(this));
                OkhttpRequester init = new OkhttpRequester(this, data, 1, this);
            }
            else{
                new AlertDialog.Builder(this)
                        .setMessage("Lokasi ini sedang digunakan oleh produk anda,\nSilahkan ganti lokasi pengiriman pada produk anda dan coba penghapusan lagi")
                        .setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
    }

    private void addData(String response) {
        try {
            // A new list is built on every load, so the adapter never holds entries from an
            // earlier response.
            listdataArray = new ArrayList<>();
                JSONObject jsonObject= new JSONObject(response);
                response = jsonObject.toString().replace("\\", "");
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i=0;i<jsonArray.length();i++){
                    jsonObject = jsonArray.getJSONObject(i);

                    // A row with status "none" marks an empty result: it shows the no-data layout
                    // and adds nothing, so the adapter is still set, with an empty list.
                    if (jsonObject.optString("status").equals("none")){
                        no_data.setVisibility(View.VISIBLE);
                    }
                    else {
                    listdataArray.add(new list_alamat(
                            jsonObject.optString("id_origin"),
                            jsonObject.optString("nama_pengirim"),
                            jsonObject.optString("provinsi"),
                            jsonObject.optString("kota"),
                            jsonObject.optString("kode_pos"),
                            jsonObject.optString("no_hp"),
                            jsonObject.optString("kecamatan"),
                            jsonObject.optString("delivery_setting"),
                            jsonObject.optString("origin_setting"),
                            jsonObject.optString("data_tambahan")
                    ));}
            }

            // The adapter and layout manager are replaced on every load. hideShimmerAdapter runs
            // only here, so a parse failure leaves the shimmer showing.
            adapter = new Recycler_Alamat(this, listdataArray);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            rvView.setLayoutManager(layoutManager);
            rvView.setHasFixedSize(true);
            rvView.setAdapter(adapter);
            rvView.hideShimmerAdapter();
            adapter.notifyDataSetChanged();

            // The listener is set only after a successful parse, so the button does nothing until
            // the first list arrives. Setting it again on each load keeps the quota check reading
            // the current listdataArray.
            fab_alamat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (GueUtils.tipePremium(AlamatActivity.this).equals("free")) {
                        // Free accounts can add only while they have at most two locations. With
                        // 0, 1 or 2 entries the add dialog opens; with 3 the upgrade prompt
                        // appears. Other plans skip this limit.
                        if (listdataArray.size()<=2){
                            DialogAddAlm.display(getSupportFragmentManager());
                        }
                        else {
                            new AlertDialog.Builder(AlamatActivity.this)
                                    .setMessage("Kuota input lokasi pengiriman anda telah terpenuhi, silahkan upgrade paket Anda.").setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    Intent intent = new Intent(AlamatActivity.this, PricingActivity.class);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                }
                            })
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                    else{
                        DialogAddAlm.display(getSupportFragmentManager());
                    }

                }
            });

        } catch (JSONException e) {
            // Malformed JSON ends up here, before the adapter or button is set.
            GueUtils.gagalUmum(this);
            e.printStackTrace();
        }
    }

    @Override
    public void onSelectedData(@NonNull String param) {
        // Any value other than "ok" counts as a failed add.
        if (param.equals("ok")){
            HashMap<String,String> data = new HashMap<>();
            data.put("url",getString(R.string.help)+"toko/alamat/get_alamat.php");
            data.put("id_aplikasi",GueUtils.id_aplikasi(this));
            OkhttpRequester init = new OkhttpRequester(this,data,1,this);

            Toasty.success(this, "Berhasil menambahkan lokasi", Toast.LENGTH_SHORT, true).show();
        }
        else{
            Toasty.error(this, "Gagal menambahkan lokasi", Toast.LENGTH_SHORT, true).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity receives result 47 itself and passes it by hand to the dialog tagged
        // "add_alamat". If that dialog is no longer attached, the result is dropped.
        if (requestCode == 47) {
            Fragment fragmentDialog = getSupportFragmentManager().findFragmentByTag("add_alamat");
            if (fragmentDialog != null) {
                fragmentDialog.onActivityResult(requestCode, resultCode, data);
            }
        }
        else if (requestCode == 48){
            // Result 48 passes the chosen place name and coordinates, as strings, to the adapter.
            // Cancelled results and results without data are ignored.
            if (resultCode == RESULT_OK && data!=null){
                adapter.setDeliveryLokasi(data.getStringExtra("nama"),data.getStringExtra("lat"),data.getStringExtra("lng"));
            }
        }
    }
}
