/*
 * Builds a two-tab screen: a pager adapter gets the settings page and then the history page, and
 * the tab strip is tied to the pager, so the tabs follow the adapter's pages. The up arrow closes
 * the screen.
 */
package com.alrozo.TOKO.POIN;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.R;
import com.google.android.material.tabs.TabLayout;

/**
 * The points programme as tabs: its settings (ConfigPoinFragment) and the members' point history
 * (HistoryPoinFragment).
 */
public class PoinActivity extends AppCompatActivity {

    ViewPager viewpager_poin;
    TabLayout tabs_poin;
    MainActivity.Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poin);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Poin");
        viewpager_poin = findViewById(R.id.viewpager_poin);
        tabs_poin = findViewById(R.id.tabs_poin);
        adapter = new MainActivity.Adapter(getSupportFragmentManager());
        // The order of the addFragment calls sets the tab order: settings first, history second.
        adapter.addFragment(new ConfigPoinFragment(), "Pengaturan");
        adapter.addFragment(new HistoryPoinFragment(), "Riwayat");
        viewpager_poin.setAdapter(adapter);
        tabs_poin.setupWithViewPager(viewpager_poin);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes the screen; the call still goes to the superclass, whose
        // answer is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
