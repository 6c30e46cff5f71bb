/*
 * Loads the voucher list from the get_voucher.php endpoint and shows it in three tabs named
 * Publik, Privat and Poin. onCreate builds the pager with one VoucherFragment per tab before it
 * sends the request, because addData later reads those same fragment instances back from the
 * adapter. HttpRequesterNew reports the reply to onTaskCompleted with request code 1. addData then
 * parses the JSON, sorts each voucher by its visibilitas value and hands each fragment its list.
 * The floating button opens DialogAddVoucher, and an "ok" result arriving through onSelectedData
 * reloads everything.
 */
package com.alrozo.TOKO.VOUCHER;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.ISelectedData;
import com.alrozo.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherActivity extends AppCompatActivity implements AsyncTaskCompleteListener, ISelectedData {

    ViewPager voucher_pager;
    FloatingActionButton fab_voucher;
    TabLayout voucher_tabs;
    /**
     * Shared by setupViewPager, which fills it, and addData, which casts its items back to
     * VoucherFragment to deliver lists.
     */
    Adapter adapter;

    /**
     * Timeouts are ignored here, so the tabs keep whatever they last showed.
     */
    @Override
    public void onTimeOut(int code) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        getSupportActionBar().setElevation(0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fab_voucher = findViewById(R.id.fab_voucher);
        voucher_tabs = findViewById(R.id.voucher_tabs);
        voucher_pager = findViewById(R.id.voucher_pager);

        // Must run before setupWithViewPager so the tabs can read page titles from the adapter,
        // and before get_data so the adapter exists when the reply arrives.
        setupViewPager(voucher_pager);
        voucher_tabs.setupWithViewPager(voucher_pager);

        fab_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogAddVoucher.display(getSupportFragmentManager());
            }
        });

        get_data();
    }

    private void get_data() {
        // The map carries only the url key; no other request parameters are sent.
        HashMap jd = new HashMap<>();
        jd.put("url", getString(R.string.endpoint) + "toko/voucher/get_voucher.php");

        // Request code 1 tells onTaskCompleted to route this reply to addData.
        new HttpRequesterNew(VoucherActivity.this, jd, 1, VoucherActivity.this);
    }

    @Override
    public void onTaskCompleted(String response, int code) {
        if (code == 1) {
            addData(response);
        } else if (code == 2) {
            // A code 2 reply reloads the list only when GueUtils.cek_status accepts it; otherwise
            // an error toast is shown and nothing is reloaded.
            if (GueUtils.cek_status(VoucherActivity.this, response)) {
                get_data();
            } else {
                Toasty.error(VoucherActivity.this, "Gagal melakukan tindakan, Silahkan coba lagi nanti", Toast.LENGTH_SHORT, true).show();
            }

        }
    }

    /**
     * Keeps fragments and titles in two parallel lists that only addFragment fills, so index i of
     * one always matches index i of the other.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        /**
         * Returns the stored instance rather than creating one, which lets addData cast it and
         * call setListdataArray on the fragment the pager shows.
         */
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }


    private void setupViewPager(ViewPager viewPager) {
        adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(new VoucherFragment("publik"), "Publik");
        adapter.addFragment(new VoucherFragment("privat"), "Privat");
        adapter.addFragment(new VoucherFragment("poin"), "Poin");

        // With exactly three pages, a limit of 3 keeps every page alive, so no tab is torn down
        // when swiping between them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
    }

    private void addData(String response) {
        try {

            // The lists are rebuilt on each reply, so every reload replaces the tabs' contents
            // instead of appending to them.
            ArrayList<list_voucher> listData_publik = new ArrayList<>();
            ArrayList<list_voucher> listData_private = new ArrayList<>();
            ArrayList<list_voucher> listData_poin = new ArrayList<>();


            JSONObject json = new JSONObject(response);
            // Any status other than "ok", including "none" or a missing key (optString gives ""),
            // leaves all three lists empty; they are still handed to the fragments, which then
            // show their no-data view.
            if (!json.optString("status").equals("none")) {
                if (json.optString("status").equals("ok")) {

                    // Unlike the optString reads, getJSONArray throws when "data" is missing,
                    // which sends control to the catch block without updating the fragments.
                    JSONArray dataJsonArr = json.getJSONArray("data");

                    for (int i = 0; i < dataJsonArr.length(); i++) {
                        JSONObject objek = dataJsonArr.getJSONObject(i);
                        // optString turns missing keys into "" rather than throwing;
                        // pengaturan_voucher is passed as raw text for list_voucher to parse.
                        list_voucher datatest = new list_voucher(
                                objek.optString("id_voucher"),
                                objek.optString("kode_voucher"),
                                objek.optString("status"),
                                objek.optString("tanggal_berakhir"),
                                objek.optString("jumlah_potongan"),
                                objek.optString("limit_voucher"),
                                objek.optString("tipe"),
                                objek.optString("minimal_belanja"),
                                objek.optString("visibilitas"),
                                objek.optString("maksimal_potongan"),
                                objek.optString("pengaturan_voucher"),
                                objek.optString("data_batasan"),
                                objek.optString("jumlah_poin")

                        );


                        // "publik" goes to tab 0, "private" to tab 1 and "poin" to tab 2, so
                        // {"visibilitas":"private"} lands under Privat; any other value is parsed
                        // but shown in no tab.
                        if (objek.optString("visibilitas").equals("publik")) {
                            listData_publik.add(datatest);
                        } else if (objek.optString("visibilitas").equals("private")) {
                            listData_private.add(datatest);
                        } else if (objek.optString("visibilitas").equals("poin")) {
                            listData_poin.add(datatest);
                        }
                    }
                }
            }

            ((VoucherFragment) adapter.getItem(0)).setListdataArray(listData_publik, 0);
            ((VoucherFragment) adapter.getItem(1)).setListdataArray(listData_private, 1);
            ((VoucherFragment) adapter.getItem(2)).setListdataArray(listData_poin, 2);


        } catch (JSONException e) {
            // On a parse failure the tabs keep their previous state.
            GueUtils.gagalUmum(this);
            e.printStackTrace();
        }
    }

    @Override
    public void onSelectedData(String result) {
        // An "ok" result reloads the whole list from the server rather than inserting the new
        // voucher locally.
        if (result.equals("ok")) {
            get_data();

        } else {
            Toasty.error(VoucherActivity.this, "Gagal menambahkan voucher", Toast.LENGTH_SHORT, true).show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int i = item.getItemId();
        // The up arrow closes the screen, and the call still falls through to super.
        if (i == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
