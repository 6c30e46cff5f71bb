package com.alrozo.TOKO.NOTIFIKASI;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.ISelectedData;
import com.alrozo.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import es.dmoral.toasty.Toasty;

/**
 * The push notifications sent to members, as tabs: to all members (DikirimKesemua) and to single
 * members (KirimMember). DikirimKesemua wires fab_kostum to compose a new push in DialogAddNotif
 * once it knows this month's count; the dialog reports its result through ISelectedData.
 */
public class NotifikasiActivity extends AppCompatActivity implements ISelectedData {

    FloatingActionButton fab_kostum;
    DikirimKesemua dikirimKesemua;
    KirimMember kirimMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifikasi);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Push Notifikasi");
        fab_kostum = findViewById(R.id.fab_kostum);
        ViewPager viewpager_notifikasi = findViewById(R.id.viewpager_notifikasi);
        TabLayout tab_notifikasi = findViewById(R.id.tab_notifikasi);
        MainActivity.Adapter adapter = new MainActivity.Adapter(getSupportFragmentManager());
        dikirimKesemua = new DikirimKesemua();
        kirimMember = new KirimMember();
        adapter.addFragment(dikirimKesemua, "Semua Member");
        adapter.addFragment(kirimMember, "Per Member");
        viewpager_notifikasi.setAdapter(adapter);
        tab_notifikasi.setupWithViewPager(viewpager_notifikasi);
    }

    /** "ok" when DialogAddNotif sent the push; both lists and the count are loaded again. */
    @Override
    public void onSelectedData(String data) {
        if (data.equals("ok")) {
            Toasty.success(this, "Notifikasi berhasil dikirim", Toast.LENGTH_LONG, true).show();
            if (dikirimKesemua.isAdded()) dikirimKesemua.getData();
            if (kirimMember.isAdded()) kirimMember.getData();
        } else {
            Toasty.error(this, "Gagal mengirim notif", Toast.LENGTH_SHORT, true).show();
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
