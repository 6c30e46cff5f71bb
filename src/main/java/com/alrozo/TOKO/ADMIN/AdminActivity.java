/*
 * Lists the admin accounts fetched from the server and opens the add-admin dialog, which the free
 * plan allows only while the list is empty. get_admin sends a request with service code 1, and the
 * reply reaches onTaskCompleted, which hands it to addData. addData parses the "data" array,
 * rebuilds the adapter and wires the floating button. Dialogs report back through onSelectedData
 * with a status word: "ok", "edit" and "hapus" each trigger a fresh fetch, and any other word
 * shows an error toast.
 */
package com.alrozo.TOKO.ADMIN;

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

public class AdminActivity extends AppCompatActivity implements AsyncTaskCompleteListener, ISelectedData {

    FloatingActionButton fab_admin;
    LinearLayout admin_nodata;
    ShimmerRecyclerView rvView;
    private Recycler_Admin adapter;
    /**
     * Replaced with a new list each time addData runs, and the floating button's click handler
     * reads its size at click time.
     */
    private ArrayList<list_admin> listdataArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        admin_nodata = findViewById(R.id.admin_nodata);
        rvView = findViewById(R.id.rv_admin);
        fab_admin = findViewById(R.id.fab_admin);
        get_admin();
    }

    private void get_admin() {
        // The shimmer placeholder stays up while the request is pending and is hidden near the end
        // of addData, once the new adapter is bound.
        rvView.showShimmerAdapter();
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.help) + "toko/admin/getadmin.php");
        params.put("id_aplikasi", GueUtils.id_aplikasi(this));
        // Service code 1 sends the reply to addData through onTaskCompleted, with this activity as
        // the listener.
        new OkhttpRequester(this, params, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        rvView.setVisibility(View.VISIBLE);
        // The empty-state view is hidden before each parse, so it only shows when the latest
        // response contains a "none" row.
        admin_nodata.setVisibility(View.GONE);
        if (serviceCode == 1) {
            addData(response);
        } else if (serviceCode == 2) {
            if (GueUtils.cek_status(this, response)) {
                get_admin();
            }
        }
    }

    @Override
    public void onTimeOut(int serviceCode) {

    }

    private void addData(String response) {
        try {
            listdataArray = new ArrayList<>();
            JSONObject parent = new JSONObject(response);
            parent.toString().replace("\\", "");
            JSONArray array_parent = parent.getJSONArray("data");

            for (int i = 0; i < array_parent.length(); i++) {
                JSONObject json = array_parent.getJSONObject(i);
                // A row whose status is "none" adds no item and only turns on the empty-state
                // view, so the bound list can be empty.
                if (json.optString("status").equals("none")) {
                    admin_nodata.setVisibility(View.VISIBLE);
                } else {
                    // Every field is read with optString, so a missing key becomes an empty string
                    // instead of throwing.
                    list_admin item_admin = new list_admin(
                            json.optString("id_karyawan"),
                            json.optString("username"),
                            json.optString("nama_karyawan"),
                            json.optString("tanggal_daftar"),
                            json.optString("no_hp_karyawan"),
                            json.optString("tanggal_login"),
                            json.optString("hak_akses"),
                            json.optString("foto_profil_karyawan"),
                            json.optString("akun_aktif"),
                            json.optString("nama_package")
                    );
                    listdataArray.add(item_admin);
                }
            }

            // The adapter and layout manager are created anew on every successful fetch rather
            // than updated in place.
            adapter = new Recycler_Admin(this, listdataArray);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            rvView.setLayoutManager(linearLayoutManager);
            rvView.setHasFixedSize(true);
            rvView.setAdapter(adapter);
            rvView.hideShimmerAdapter();
            adapter.notifyDataSetChanged();

            // The click listener is attached only after a successful parse, and again on every
            // later one.
            fab_admin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogAddAdmin addAdmin = new DialogAddAdmin();
                    // On the "free" plan the dialog opens only while no admin is listed; for
                    // example, one listed admin gives 1 >= 1 and shows the upgrade prompt instead.
                    // Any other plan value opens the dialog directly.
                    if (GueUtils.tipePremium(AdminActivity.this).equals("free")) {
                        if (listdataArray.size() >= 1) {
                            new AlertDialog.Builder(AdminActivity.this)
                                    .setMessage("Anda hanya bisa menambahkan maksimal 1 admin pada paket FREE.\nSilahkan upgrade paket Anda untuk mendapatkan lebih banyak akun admin.")
                                    .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent upgrade = new Intent(AdminActivity.this, PricingActivity.class);
                                            startActivity(upgrade);
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).setCancelable(false).show();
                        } else {
                            addAdmin.show(getSupportFragmentManager(), "addnew");
                        }
                    } else {
                        addAdmin.show(getSupportFragmentManager(), "addnew");
                    }

                }
            });
        } catch (JSONException e) {
            // A parse failure is reported through GueUtils.gagalUmum, and the adapter and button
            // listener are not replaced.
            GueUtils.gagalUmum(this);
            e.printStackTrace();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate closes the activity.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSelectedData(String data) {
        if (data.equals("ok")) {
            get_admin();
        } else if (data.equals("edit")) {
            // "edit" expects the view dialog under the tag "infoadmin" and dismisses it before the
            // list reloads.
            DialogViewAdmin dialogViewAdmin = (DialogViewAdmin) getSupportFragmentManager().findFragmentByTag("infoadmin");
            if (dialogViewAdmin.isAdded()) {
                dialogViewAdmin.dismiss();
            }
            get_admin();
        } else if (data.equals("hapus")) {
            get_admin();
        } else {
            Toasty.error(this, "Gagal menambahkan admin, coba lagi nanti", Toast.LENGTH_SHORT, true).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to every attached fragment, so DialogAddAdmin can pass them on to
        // its image picker.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
