/*
 * Shows the review screen as two tabs in a ViewPager. onCreate sets up the action bar, fills the
 * pager's adapter on the activity's fragment manager and links the tabs to it. The up arrow closes
 * the activity.
 */
package com.alrozo.TOKO.ULASAN;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.R;
import com.google.android.material.tabs.TabLayout;

/**
 * The store's reviews as tabs: product reviews (UlasanProduk) and store testimonials
 * (TestimoniToko). Each tab loads its own list once it is shown.
 */
public class UlasanActivity extends AppCompatActivity {

    ViewPager viewpager_ulasan;
    TabLayout tabs_ulasan;
    MainActivity.Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ulasan);
        // Zero elevation removes the action bar's shadow, so the bar and the tabs below it read as
        // one block.
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Ulasan");
        viewpager_ulasan = findViewById(R.id.viewpager_ulasan);
        tabs_ulasan = findViewById(R.id.tabs_ulasan);
        adapter = new MainActivity.Adapter(getSupportFragmentManager());
        adapter.addFragment(new UlasanProduk(), "Ulasan Produk");
        adapter.addFragment(new TestimoniToko(), "Testimoni");
        viewpager_ulasan.setAdapter(adapter);
        // This is called after setAdapter, so the tabs are created from the adapter's two titles.
        tabs_ulasan.setupWithViewPager(viewpager_ulasan);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow just finishes the activity, returning to the screen that opened it.
            // super still runs for all other menu items.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
