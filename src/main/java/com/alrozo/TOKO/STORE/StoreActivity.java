/*
 * Store screen with four swipeable pages (website, script, developer, updates) kept in step with a
 * bottom navigation bar. On creation it builds the pager and fires one request whose reply is
 * handed to the website, developer and updates pages. The script page loads its own data the first
 * time it is selected. Its category dialog can then reload it with a chosen category. The category
 * menu item is shown only while the script page is current, driven by showKategori and
 * invalidateOptionsMenu.
 */
package com.alrozo.TOKO.STORE;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;
import com.alrozo.TOKO.STORE.SCRIPT.DialogKategoriStore;
import com.alrozo.TOKO.STORE.SCRIPT.OnKategoriSelected;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class StoreActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, AsyncTaskCompleteListener, ViewPager.OnPageChangeListener {

    ViewPager viewpager_store;
    Adapter adapter;
    BottomNavigationView bottom_navigation_store;
    /**
     * Set once the script page has started its first load, both to avoid reloading on every
     * selection and to gate category reloads.
     */
    boolean isScriptLoaded = false;
    /**
     * Read by onCreateOptionsMenu. It is true only while page 1 holds a FragmentStoreScript.
     */
    boolean showKategori = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        getSupportActionBar().setElevation(0);
        viewpager_store = (ViewPager) findViewById(R.id.viewpager_store);
        bottom_navigation_store = (BottomNavigationView) findViewById(R.id.bottom_navigation_store);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupViewPager();
    }

    /**
     * The insertion order fixes the page indices used everywhere else: 0 is website, 1 is script,
     * 2 is developer and 3 is updates.
     */
    private void setupViewPager() {
        adapter = new Adapter(getSupportFragmentManager());
        FragmentStoreWebsite website= new FragmentStoreWebsite();
        FragmentStoreScript script= new FragmentStoreScript();
        FragmentStoreDeveloper developer= new FragmentStoreDeveloper();
        FragmentStoreUpdates updates= new FragmentStoreUpdates();
        adapter.addFragment(website);
        adapter.addFragment(script);
        adapter.addFragment(developer);
        adapter.addFragment(updates);
        // A limit of 4 keeps all four pages retained once created, so they stay added when the
        // data reply arrives.
        viewpager_store.setOffscreenPageLimit(4);
        viewpager_store.setAdapter(adapter);
        bottom_navigation_store.setOnNavigationItemSelectedListener(this);
        viewpager_store.addOnPageChangeListener(this);
        // Sent after the pages are attached, so the reply can find them through adapter.getItem.
        getData();
    }


    /**
     * getItem returns the same fragment instances that were added, which lets the activity cast
     * and call them directly.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }


        public void addFragment(Fragment fragment) {
            mFragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.dev_menu:
                viewpager_store.setCurrentItem(2);
                break;

            case R.id.script_menu:
                viewpager_store.setCurrentItem(1);
                break;

            case R.id.update_menu:
                viewpager_store.setCurrentItem(3);
                break;

            case R.id.website_menu:
                viewpager_store.setCurrentItem(0);
                break;

        }
        // Returning false leaves the checked state to onPageSelected. That method marks the item
        // once the pager has actually moved.
        return false;
    }

    private void getData() {
        HashMap<String, String> mapsks = new HashMap<>();
        mapsks.put("url", getString(R.string.endpoint) + "toko/store/get_data.php");
        // Request code 1 is the value onTaskCompleted checks. The script page is not fed from this
        // reply.
        new HttpRequesterNew(StoreActivity.this, mapsks, 1, this);
    }

    @Override
    public void onTaskCompleted(String str, int Request_Code) {
        if (Request_Code == 1) {
            try {
                final JSONObject obj = new JSONObject(str);

                // The instanceof checks guard the casts if the page order ever changes. A page
                // that is not yet added is skipped and does not receive this reply later.
                if (adapter.getItem(0) instanceof FragmentStoreWebsite) {
                    FragmentStoreWebsite fragmentStoreWebsite;
                    fragmentStoreWebsite = (FragmentStoreWebsite) adapter.getItem(0);
                    if (fragmentStoreWebsite.isAdded()) {
                        fragmentStoreWebsite.setAdapter(obj);
                    }
                }

                if (adapter.getItem(2) instanceof FragmentStoreDeveloper) {
                    FragmentStoreDeveloper fragmentStoreDeveloper;
                    fragmentStoreDeveloper = (FragmentStoreDeveloper) adapter.getItem(2);
                    if (fragmentStoreDeveloper.isAdded()) {
                        fragmentStoreDeveloper.setAdapter(obj);
                    }
                }


                if (adapter.getItem(3) instanceof FragmentStoreUpdates) {
                    FragmentStoreUpdates fragmentStoreUpdates;
                    fragmentStoreUpdates = (FragmentStoreUpdates) adapter.getItem(3);
                    if (fragmentStoreUpdates.isAdded()) {
                        fragmentStoreUpdates.setAdapter(obj);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The flag is reset first so that every page except the script page hides the category
        // item.
        showKategori = false;
        switch (position) {
            case 0:
                bottom_navigation_store.getMenu().findItem(R.id.website_menu).setChecked(true);
                break;

            case 1:

                if (adapter.getItem(1) instanceof FragmentStoreScript) {
                    FragmentStoreScript fragmentStoreScript;
                    fragmentStoreScript = (FragmentStoreScript) adapter.getItem(1);
                    // If the fragment is not added yet, the flag stays false and the next
                    // selection of page 1 retries the load. An empty string loads without a
                    // category.
                    if (fragmentStoreScript.isAdded() && !isScriptLoaded) {
                        isScriptLoaded = true;
                        fragmentStoreScript.getData("");
                    }

                    showKategori = true;
                }

                bottom_navigation_store.getMenu().findItem(R.id.script_menu).setChecked(true);
                break;

            case 2:
                bottom_navigation_store.getMenu().findItem(R.id.dev_menu).setChecked(true);
                break;

            case 3:
                bottom_navigation_store.getMenu().findItem(R.id.update_menu).setChecked(true);
                break;
        }

        // Rebuilds the options menu so onCreateOptionsMenu applies the new showKategori.
        invalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * getOrCreateBadge returns the same badge each time, so these three calls configure one badge
     * on the updates tab.
     */
    protected void setBadgeUpdate(int jumlah) {
        bottom_navigation_store.getOrCreateBadge(R.id.update_menu).setNumber(jumlah);
        bottom_navigation_store.getOrCreateBadge(R.id.update_menu).setVisible(true);
        bottom_navigation_store.getOrCreateBadge(R.id.update_menu).setBadgeGravity(BadgeDrawable.TOP_END);
    }

    @Override
    public void onTimeOut(int Request_Code) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.kategori_script) {
            // The listener is attached just after show. This works because it is only used when
            // the user taps a row, which happens after the categories have loaded.
            DialogKategoriStore dialogKategoriStore = new DialogKategoriStore();
            dialogKategoriStore.show(getSupportFragmentManager(), "store_kategori");
            dialogKategoriStore.setOnKategoriSelected(new OnKategoriSelected() {
                @Override
                public void onKategoriSelected(String judul) {
                    // A chosen category is applied only if the script page is still current and
                    // its first load has started; otherwise the choice is ignored.
                    if (viewpager_store.getCurrentItem() == 1) {
                        if (adapter != null && adapter.getItem(1) instanceof FragmentStoreScript) {
                            if (((FragmentStoreScript) adapter.getItem(1)).isAdded() && isScriptLoaded) {
                                ((FragmentStoreScript) adapter.getItem(1)).getData(judul);
                            }
                        }
                    }
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_store, menu);
        // Relies on the category item being the first entry in menu_store.
        menu.getItem(0).setVisible(showKategori);
        return super.onCreateOptionsMenu(menu);
    }
}
