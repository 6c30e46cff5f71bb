/*
 * Loads the store's accounts into a shimmer list and handles every network reply through
 * onTaskCompleted by request code. Code 1 is a list load, 2 a delete, 3 a QRIS upload and 4 an
 * edit. Each successful load builds a new Recycler_Rekening. New accounts are added through
 * DialogAddRekening, whose "ok" callback reloads the list. Picked images go first to the adapter's
 * edit dialog, and otherwise to a visible add dialog.
 */
package com.alrozo.TOKO.REKENING;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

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

public class RekeningActivity extends AppCompatActivity implements AsyncTaskCompleteListener, ISelectedData {
    private ShimmerRecyclerView rvView;
    private Recycler_Rekening adapter;
    private ArrayList<list_rekening> listdataArray;
    LinearLayout no_data;
    FloatingActionButton fab_rekening;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rekening);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rvView = (ShimmerRecyclerView) findViewById(R.id.rv_rekening);
        // The shimmer placeholder stays until addData parses a list and hides it.
        rvView.showShimmerAdapter();
        no_data = (LinearLayout) findViewById(R.id.rekening_nodata);
        fab_rekening = (FloatingActionButton) findViewById(R.id.fab_rekening);
        fab_rekening.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogAddRekening dialog_rekening = new DialogAddRekening();
                // The add dialog reports back through onSelectedData.
                dialog_rekening.setmCallback(RekeningActivity.this);
                dialog_rekening.show(getSupportFragmentManager(), "dialog_rekening");
            }
        });
        getData();
    }

    /**
     * Sends request code 1, whose reply is parsed in addData.
     */
    private void getData() {
        HashMap<String, String> url_maps1 = new HashMap<String, String>();
        url_maps1.put("url", getString(R.string.help) + "toko/rekening/get_rekening.php");
        url_maps1.put("id_aplikasi", GueUtils.id_aplikasi(this));
        new OkhttpRequester(RekeningActivity.this, url_maps1, 1, RekeningActivity.this);
    }

    @Override
    public void onTaskCompleted(String response, int code) {
        // Every reply first shows the list and hides the empty view. addData can then show the
        // empty view again.
        rvView.setVisibility(View.VISIBLE);
        no_data.setVisibility(View.GONE);
        if (code == 1) {
            //mendapatkan kode get data
            addData(response);
        } else if (code == 2) {
            //mendapatkan kode hapus rekening
            if (GueUtils.cek_status(this, response)) {
                // A successful delete reloads the list, which builds a new adapter.
                getData();
            } else {
                Toasty.error(this, "Gagal menghapus rekening", Toast.LENGTH_SHORT, true).show();
            }
        } else if (code == 3) {
            //mendapatkan kode gambar qris
            try {
                JSONObject object = new JSONObject(response);
                // A reply without "ok" and file_name tells the user the upload failed, and the
                // account is not updated.
                if (object.optString("status").equals("ok") && object.has("file_name")) {
                    // With no adapter the list never loaded and no edit dialog exists, so the
                    // uploaded name is dropped.
                    if (adapter != null) {
                        adapter.terimaDataQris(object.optString("file_name"));
                    }
                } else {
                    Toasty.error(this, "Gagal mengupload gambar", Toast.LENGTH_SHORT, true).show();
                }
            } catch (Exception e) {

            }
        } else if (code == 4) {
            //mendapatkan kode mengedit rekening
            if (GueUtils.cekStatusRespon(response)) {
                Toasty.success(RekeningActivity.this, "Data berhasil diubah", Toast.LENGTH_SHORT, true).show();
                // On success the shimmer returns, the edit dialog closes and the list reloads. The
                // adapter is set here because the edit came from its dialog.
                rvView.showShimmerAdapter();
                adapter.dissmissDialog();
                getData();
            } else {
                Toasty.error(RekeningActivity.this, "Gagal mengubah data rekening", Toast.LENGTH_SHORT, true).show();
            }
        }
    }

    @Override
    public void onTimeOut(int code) {
        // A timeout of the list load replaces the list with the empty view.
        GueUtils.gagalGambar(this);
        // Timeouts of other requests only show the gagalGambar message.
        if (code == 1) {
            rvView.setVisibility(View.GONE);
            no_data.setVisibility(View.VISIBLE);
        }
    }

    private void addData(String response) {
        JSONArray array;
        try {
            // A new list is built on each load, so a reload never keeps old rows.
            listdataArray = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(response);
            String hasil = jsonObject.toString().replace("\\", "");
            array = jsonObject.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // An entry with status "none" marks an empty store. It shows the empty view and is
                // not added, so [{"status":"none"}] gives an adapter with no rows.
                if (object.optString("status").equals("none")) {
                    no_data.setVisibility(View.VISIBLE);
                } else {
                    listdataArray.add(new list_rekening(
                            object.optString("id_rekening"),
                            object.optString("nama_bank"),
                            object.optString("atas_nama"),
                            object.optString("nomor_rekening"),
                            object.optString("logo"),
                            object.optString("gambar_qris")
                    ));
                }
            }
            // A fresh adapter replaces the old one on each load, so its dialog fields start empty.
            adapter = new Recycler_Rekening(RekeningActivity.this, listdataArray);
            LinearLayoutManager layoutManager = new LinearLayoutManager(RekeningActivity.this);
            rvView.setLayoutManager(layoutManager);
            rvView.setHasFixedSize(true);
            rvView.setAdapter(adapter);
            rvView.hideShimmerAdapter();
        } catch (JSONException e) {
            // On a parse error the shimmer is not hidden, because hideShimmerAdapter is skipped.
            GueUtils.gagalUmum(this);
            e.printStackTrace();
        }
    }

    @Override
    public void onSelectedData(String response) {
        // An "ok" answer sends the same request code 1 as getData and reloads the list.
        if (response.equals("ok")) {
            HashMap<String, String> url_maps1 = new HashMap<String, String>();
            url_maps1.put("url", getString(R.string.help) + "toko/rekening/get_rekening.php");
            url_maps1.put("id_aplikasi", GueUtils.id_aplikasi(this));
            new OkhttpRequester(RekeningActivity.this, url_maps1, 1, RekeningActivity.this);
        } else {
            Toasty.error(RekeningActivity.this, "Gagal menghapus lokasi", Toast.LENGTH_SHORT, true).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Returning through super lets other menu handling still run after finish.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit dialog gets the first chance once the list has loaded. Otherwise the result
        // goes to any visible DialogAddRekening.
        if (adapter != null && adapter.onQrisSelected(resultCode, requestCode, data)) {
            //hasil sudah ditangani image picker pada dialog edit rekening
        } else {
            //Mengirim balik pilihan gambar ke fragments (sukses / gagal)
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            // Every visible DialogAddRekening receives the result, and hidden ones are skipped.
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof DialogAddRekening && fragment.isVisible()) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }

    }
}
