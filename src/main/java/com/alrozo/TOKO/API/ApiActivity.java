package com.alrozo.TOKO.API;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Hosts the store's API and integration pages as tabs. ApiFragment (API key, open API token, IP
 * whitelist) reports the callback secret and the Digiflazz status back through the setters.
 */
public class ApiActivity extends AppCompatActivity {

    ViewPager viewpager_api;
    TabLayout tab_api;
    MainActivity.Adapter adapter;
    /** secret_callback from toko/api/get_api.php or generate_key.php. */
    String secretKey;
    /** status_digiflazz from toko/api/get_api.php ("aktif" or another value). */
    String statusDigiflazz;
    WrapperFragment wrapperFragment = new WrapperFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_api);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("API & Integrasi");
        viewpager_api = findViewById(R.id.viewpager_api);
        tab_api = findViewById(R.id.tab_api);
        adapter = new MainActivity.Adapter(getSupportFragmentManager());
        // One addFragment call per page, in tab order.
        adapter.addFragment(new ApiFragment(), "API");
        adapter.addFragment(wrapperFragment, "Integrasi");
        viewpager_api.setAdapter(adapter);
        tab_api.setupWithViewPager(viewpager_api);
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /** Kept for the integrations page, which shows it (WrapperFragment.setStatusDigiflazz). */
    public void setStatusDigiflazz(String statusDigiflazz) {
        this.statusDigiflazz = statusDigiflazz;
        wrapperFragment.setStatusDigiflazz(statusDigiflazz);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
