/*
 * Shows a shop's transactions in three swipeable tabs, Tagihan, Proses and Selesai, and opens on
 * the middle tab. Action-bar items open dialog fragments, and the bar's SearchView runs a server
 * search. A submitted query is sent through OkhttpRequester with request code 1, together with the
 * title of the visible tab. onTaskCompleted then passes the response to the fragment of the tab
 * that was visible at submit time and puts that fragment in search mode. Closing the search view
 * takes the visible tab's fragment out of search mode and reloads its data. Both paths reach the
 * fragments by index through the adapter's list.
 */
package com.alrozo.TOKO.TRANSAKSI;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.RIWAYAT_CASHBACK.DialoRiwayatCashback;
import com.google.android.material.tabs.TabLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransaksiActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    /**
     * Kept as a field because the search callbacks read its fragment and title lists by tab index.
     */
    Adapter adapter;
    SearchView mSearchView;
    /**
     * Tab index captured when a search is submitted. The response is routed by this value, so a
     * reply that arrives after the user swipes still lands in the tab it was searched from.
     */
    int currentItem;
    ViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaksi);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = findViewById(R.id.viewpager);
        // Fills the adapter before TabLayout links to the pager, so the tabs take their labels
        // from getPageTitle.
        setupViewPager(viewPager);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        //untuk set pilihan awal halaman ada disini
        viewPager.setCurrentItem(1);
    }

    private void setupViewPager(ViewPager viewPager) {

        adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(new TagihanFragment(), "Tagihan");
        adapter.addFragment(new ProsesFragment(), "Proses");
        adapter.addFragment(new RiwayatFragment(), "Selesai");

        // There are only three pages, so a limit of 3 keeps every page alive whichever tab is
        // shown. That keeps the fragments the callbacks cast and call attached.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setAdapter(adapter);
    }

    /**
     * Indexes in mFragments and mFragmentTitles correspond one to one. The order of addFragment
     * calls therefore fixes both the tab order and the casts in the activity: 0 is
     * TagihanFragment, 1 is ProsesFragment and 2 is RiwayatFragment. All fragments must be added
     * before setAdapter, because getCount reads the list size.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is recreated, the FragmentManager can hand back a restored
            // fragment instead of the one built in setupViewPager. Writing that instance back into
            // the list makes later lookups reach the fragment actually on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }

    }

    @Override
    public void onTimeOut(int request_code) {

    }

    @Override
    public void onTaskCompleted(String result, int requestCode) {
        // Only request code 1, the quick search, is handled here; results with any other code are
        // ignored.
        if (requestCode == 1) {
            switch (currentItem) {
                case 0:
                    TagihanFragment tagihanFragment = (TagihanFragment) adapter.mFragments.get(0);
                    tagihanFragment.setSearch(true);
                    tagihanFragment.addData(result);
                    break;
                case 1:
                    ProsesFragment prosesFragment = (ProsesFragment) adapter.mFragments.get(1);
                    prosesFragment.setSearch(true);
                    prosesFragment.addData(result);
                    break;
                case 2:
                    RiwayatFragment riwayatFragment = (RiwayatFragment) adapter.mFragments.get(2);
                    riwayatFragment.setSearch(true);
                    riwayatFragment.addData(result);
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each branch still falls through to the superclass call, whether or not the item was
        // handled.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.riwayat_cashback) {
            DialoRiwayatCashback dialoRiwayatCashback = new DialoRiwayatCashback();
            dialoRiwayatCashback.show(getSupportFragmentManager(), "cashback");
        } else if (id == R.id.riwayat_dibatalkan) {
            DialogDibatalkan dialogDibatalkan = new DialogDibatalkan();
            dialogDibatalkan.show(getSupportFragmentManager(), "batal");
        } else if (id == R.id.cari) {
            DialogFilterTransaksi dialogFilterTransaksi = new DialogFilterTransaksi();
            dialogFilterTransaksi.show(getSupportFragmentManager(), "cari");

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cashback, menu);
        MenuItem searchItem = menu.findItem(R.id.cari_cepat);
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setQueryHint("Nama Member/No.Bayar...");

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String cari) {
                // Spaces are stripped before the length check. "a b" becomes "ab" (length 2) and
                // is sent, while " a " becomes "a" (length 1) and only shows the toast.
                if (cari.replace(" ", "").length() < 2) {
                    Toasty.info(TransaksiActivity.this, "Minimal 2 Karakter", Toast.LENGTH_LONG, true).show();
                    return true;
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("url", getString(R.string.help) + "toko/transaksi/cari_transaksi.php");
                    params.put("id_aplikasi", GueUtils.id_aplikasi(TransaksiActivity.this));
                    params.put("cari", cari);
                    // The server receives the tab's title string, for example "Proses" when index
                    // 1 is visible, not its index.
                    params.put("tipe", adapter.mFragmentTitles.get(viewPager.getCurrentItem()));
                    // Recorded before the request is started so that onTaskCompleted knows which
                    // fragment the result belongs to.
                    currentItem = viewPager.getCurrentItem();
                    // Request code 1 here must match the check in onTaskCompleted.
                    new OkhttpRequester(TransaksiActivity.this, params, 1, TransaksiActivity.this);
                    GueUtils.showSimpleProgressDialog(TransaksiActivity.this);
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Toast toast = Toasty.info(TransaksiActivity.this, "Cari berdasarkan nama member, judul produk atau nomor pembayaran", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Uses the tab visible at close time, not currentItem, so it resets whichever tab
                // is showing now.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        TagihanFragment tagihanFragment = (TagihanFragment) adapter.mFragments.get(0);
                        tagihanFragment.setSearch(false);
                        tagihanFragment.getData();
                        break;
                    case 1:
                        ProsesFragment prosesFragment = (ProsesFragment) adapter.mFragments.get(1);
                        prosesFragment.setSearch(false);
                        prosesFragment.getData();
                        break;
                    case 2:
                        RiwayatFragment riwayatFragment = (RiwayatFragment) adapter.mFragments.get(2);
                        riwayatFragment.setSearch(false);
                        riwayatFragment.getData();
                        break;
                }
                // Returning false keeps SearchView's default close behaviour of clearing the text
                // and collapsing.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }
}
