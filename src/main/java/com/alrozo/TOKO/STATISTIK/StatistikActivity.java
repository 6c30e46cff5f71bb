package com.alrozo.TOKO.STATISTIK;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.R;
import com.google.android.material.tabs.TabLayout;

/**
 * The store's statistics as tabs: the charts and best sellers (StatistikFragment) and the data
 * export (ExportFragment). The best-seller rows show their product's dialog on this screen.
 */
public class StatistikActivity extends AppCompatActivity {

    ViewPager viewpager_statistik;
    TabLayout tabs_statistik;
    MainActivity.Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistik);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Statistik");
        viewpager_statistik = findViewById(R.id.viewpager_statistik);
        tabs_statistik = findViewById(R.id.tabs_statistik);
        adapter = new MainActivity.Adapter(getSupportFragmentManager());
        adapter.addFragment(new StatistikFragment(), "Statistik");
        adapter.addFragment(new ExportFragment(), "Export");
        viewpager_statistik.setAdapter(adapter);
        tabs_statistik.setupWithViewPager(viewpager_statistik);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
