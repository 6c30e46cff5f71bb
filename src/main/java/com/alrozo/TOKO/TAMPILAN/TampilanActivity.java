/*
 * Hosts three tab pages (Home, Jelajah, Website) in a ViewPager and routes action-bar menu clicks
 * and InterfaceTampilan selections to whichever page is showing. onCreate stores the support
 * FragmentManager in a public field, which the widget-list dialogs are shown through, then builds
 * the pager and ties the TabLayout to it. The pager adapter keeps its own list of page fragments.
 * The routing methods cast entries 0, 1 and 2 of that list to fixed fragment classes, so the order
 * of addFragment calls decides which index means which page.
 */
package com.alrozo.TOKO.TAMPILAN;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.R;
import com.alrozo.TOKO.TAMPILAN.WEBSITE.TampilanWebsiteFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class TampilanActivity extends AppCompatActivity implements InterfaceTampilan {
    // view pager
    public ViewPager    viewPager;
    /**
     * Kept as a field so the routing methods can reach the adapter's mFragments list.
     */
    Adapter adapter;
    /**
     * Assigned in onCreate and null before it; Recycler_Tampilan reads it to show its dialogs.
     */
    public FragmentManager fragmentManager;
    /**
     * Read only in onCreateOptionsMenu to decide the first menu item's visibility.
     */
    public Boolean edit_posisi = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tampilan);
        // fragment manager
        fragmentManager = getSupportFragmentManager();
        // menghilangkan shadow pada actionbar
        getSupportActionBar().setElevation( 0 );
        // kontrol
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // view pager
        viewPager = (ViewPager) findViewById(R.id.viewpager_tampilan);
        setupViewPager(viewPager);
        // tab layout
        TabLayout   tabLayout   = (TabLayout) findViewById(R.id.tabs_tampilan);
        // Called after setupViewPager has set the adapter, so the tabs take their labels from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    public void setPosisi(Boolean status){
        // Only stores the flag; the menu item's visibility changes the next time
        // onCreateOptionsMenu runs.
        this.edit_posisi = status;
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(new TampilanHomeFragment(), "Home");
        adapter.addFragment(new TampilanJelajahFragment(), "Jelajah");
        adapter.addFragment(new TampilanWebsiteFragment(), "Website");
        // With three pages, a limit of 3 covers both neighbours of any page, so all three
        // fragments stay alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
    }

    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Fragments and titles are added in pairs, keeping both lists the same length and
         * index-aligned for getItem and getPageTitle.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The FragmentManager may return an existing fragment, such as one restored after
            // recreation, instead of calling getItem; storing it back keeps mFragments pointing at
            // the instance actually on screen, which the routing methods cast and call.
            mFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_barang, menu);
        // The first item of menu_add_barang is shown only while edit_posisi is true.
        if (edit_posisi){
            menu.getItem(0).setVisible(true);
        }else{
            menu.getItem(0).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Forwards the click to the visible page's fragment; that fragment's return value is
        // ignored and the superclass result is returned.
        if (viewPager.getCurrentItem() == 0){
            TampilanHomeFragment tampilanHomeFragment = (TampilanHomeFragment) adapter.mFragments.get(0);
            tampilanHomeFragment.onOptionsItemSelected(item);
        }else if (viewPager.getCurrentItem() == 1){
            TampilanJelajahFragment tampilanJelajahFragment = (TampilanJelajahFragment) adapter.mFragments.get(1);
            tampilanJelajahFragment.onOptionsItemSelected(item);
        }else if (viewPager.getCurrentItem() == 2){
            TampilanWebsiteFragment tampilanWebsiteFragment = (TampilanWebsiteFragment) adapter.mFragments.get(2);
            tampilanWebsiteFragment.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSelectedData(String tipe, String id_tampilan) {
        // Only the currently visible page gets the selection; the other pages are not notified,
        // and a page index outside 0 to 2 does nothing.
        if (viewPager.getCurrentItem() == 0){
            TampilanHomeFragment tampilanHomeFragment = (TampilanHomeFragment) adapter.mFragments.get(0);
            tampilanHomeFragment.onSelectedData(tipe, id_tampilan);
        }else if (viewPager.getCurrentItem() == 1){
            TampilanJelajahFragment tampilanJelajahFragment = (TampilanJelajahFragment) adapter.mFragments.get(1);
            tampilanJelajahFragment.onSelectedData(tipe, id_tampilan);
        }else if (viewPager.getCurrentItem() == 2){
            TampilanWebsiteFragment tampilanWebsiteFragment = (TampilanWebsiteFragment) adapter.mFragments.get(2);
            tampilanWebsiteFragment.onSelectedData(tipe, id_tampilan);
        }
    }
}
