/*
 * Puts the requests list into saldo_container and keeps a handle to that fragment, so later calls
 * can reach it. After the activity is re-created, the fragment is found again by its tag rather
 * than made anew. Replies under code 2 show a success or failure toast and then reload the list.
 * Results of the proof picker's activity and permission requests are passed to the picker held by
 * the list's adapter, when there is one.
 */
package com.alrozo.TOKO.SALDO;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

/**
 * The members' balance screen: the top-up and withdrawal requests (TolakFragment) and a button
 * that opens every member's balance (DialogLihatSaldo). The rows' confirm and reject requests
 * answer here under code 2, and the proof picker's results go back to the rows' adapter.
 */
public class SaldoActivity extends AppCompatActivity implements AsyncTaskCompleteListener {

    TolakFragment tolakFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saldo);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Saldo");

        // On a fresh start a new fragment is placed under the "saldo" tag. After re-creation the
        // fragment manager brings back the old one, so it is looked up by that tag instead.
        if (savedInstanceState == null) {
            tolakFragment = new TolakFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.saldo_container, tolakFragment, "saldo").commit();
        } else {
            tolakFragment = (TolakFragment) getSupportFragmentManager().findFragmentByTag("saldo");
        }

        Button btn_lihat_saldo = findViewById(R.id.btn_lihat_saldo);
        btn_lihat_saldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogLihatSaldo.display(getSupportFragmentManager());
            }
        });
    }

    /** Reloads the requests after one was confirmed or rejected. */
    public void konfirmasiTopup() {
        // The fragment may be missing or not yet attached. In that case no reload is asked for,
        // rather than calling into a fragment without a view.
        if (tolakFragment != null && tolakFragment.isAdded()) {
            tolakFragment.getDataTolak();
        }
    }

    @Override
    public void onTaskCompleted(String response, int code) {
        if (code == 2) {
            if (GueUtils.cek_status(this, response)) {
                Toasty.success(this, "Konfirmasi berhasil disimpan", Toast.LENGTH_LONG).show();
            } else {
                Toasty.error(this, "Konfirmasi gagal disimpan", Toast.LENGTH_LONG).show();
            }
            // The list reloads whether the save worked or not, so it shows the backend's current
            // state.
            konfirmasiTopup();
        }
    }

    @Override
    public void onTimeOut(int code) {
    }

    /** The adapter of the requests list, whose payout dialog may be waiting for a picked proof. */
    private Recycler_Riwayat_Saldo adapterRiwayat() {
        // Returns null when the fragment, its list view or an adapter of this type is missing.
        // Both callers then skip the picker.
        if (tolakFragment != null && tolakFragment.rvView != null
                && tolakFragment.rvView.getAdapter() instanceof Recycler_Riwayat_Saldo) {
            return (Recycler_Riwayat_Saldo) tolakFragment.rvView.getAdapter();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Recycler_Riwayat_Saldo adapter = adapterRiwayat();
        // When there is no adapter or it holds no picker, the result is dropped here after the
        // superclass has seen it.
        if (adapter != null && adapter.imagePicker != null) {
            adapter.imagePicker.handleActivityResult(resultCode, requestCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission replies reach the picker by the same adapter lookup as activity results.
        Recycler_Riwayat_Saldo adapter = adapterRiwayat();
        if (adapter != null && adapter.imagePicker != null) {
            adapter.imagePicker.handlePermission(requestCode, grantResults);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
