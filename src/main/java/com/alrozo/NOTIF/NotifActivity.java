package com.alrozo.NOTIF;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.google.android.material.tabs.TabLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class NotifActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    ViewPager viewPager;
    Adapter adapter;
    public Boolean pilih_hapus = false;
    public LinkedList<String> id_notif = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.notif_viewpager);
        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.notif_tabs);
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    protected void onResume() {
        super.onResume();
        BelumDibaca fragment = (BelumDibaca) adapter.mFragments.get(0);
        if (fragment.isAdded()) {
            fragment.getData();
        }
        SudahDibaca SudahDibaca = (SudahDibaca) adapter.mFragments.get(1);
        if (SudahDibaca.isAdded()) {
            SudahDibaca.getData();
        }

    }

    private void setupViewPager(ViewPager viewPager) {

        adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(new BelumDibaca(), "Belum dibuka");
        adapter.addFragment(new SudahDibaca(), "Telah dibuka");
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);

    }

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

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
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

    @Override
    public void onTaskCompleted(String response, int code) {
        if (code == 1) {
            id_notif.clear();
            pilih_hapus = false;
            reCheckFragment();
            if (GueUtils.cek_status(this, response)) {
                Toasty.success(this, "Notifikasi berhasil dihapus").show();
            } else {
                Toasty.error(this, "Notifikasi gagal dihapus").show();
            }

        }
    }

    private void reCheckFragment() {
        try {
        if (adapter.getItem(0)!=null)
        {
            if (adapter.getItem(0).isAdded())
            {
                BelumDibaca belumdibaca = (BelumDibaca) adapter.getItem(0);
                belumdibaca.getData();
            }
        }
        if (adapter.getItem(1)!=null) {
            if (adapter.getItem(1).isAdded()) {
                SudahDibaca sudahdibaca = (SudahDibaca) adapter.getItem(1);
                sudahdibaca.getData();
            }
        }
        }
        catch (Exception e)
        {
            Toasty.warning(this, "Silahkan coba buka kembali").show();
            finish();
        }


    }

    @Override
    public void onTimeOut(int code) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_hapus_chat, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.delete_allchat) {
            String pesan = "";
            if (viewPager.getCurrentItem() == 0) {
                pesan = "Hapus semua notifikasi yang belum dibaca?";
            } else if (viewPager.getCurrentItem() == 1) {
                pesan = "Hapus semua notifikasi yang sudah dibaca?";
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(pesan)
                    .setPositiveButton("Hapus Notifikasi", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            HapusSemuaNotifikasi(viewPager.getCurrentItem());
                        }
                    })
                    .setNegativeButton("Batal", null)
                    .show();

        } else if (id == R.id.select_deleted_chat) {

            if (pilih_hapus && id_notif.isEmpty()) {
                pilih_hapus = false;
            } else if (pilih_hapus) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage("Hapus notifikasi yang dipilih?")
                        .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                HapusNotifikasi();

                            }
                        })
                        .setNegativeButton("Batal", null)
                        .show();
            } else {
                pilih_hapus = true;
            }
            try {
                if (adapter != null) {
                    if (adapter.getItem(0).isAdded()) {
                        BelumDibaca fragment = (BelumDibaca) adapter.getItem(0);
                        fragment.checkUlang();
                    }
                }
                if (adapter != null) {
                    if (adapter.getItem(1).isAdded()) {
                        SudahDibaca fragment2 = (SudahDibaca) adapter.getItem(1);
                        fragment2.checkUlang();
                    }
                }

            } catch (Exception e) {
                Toasty.warning(this, "Silahkan coba buka kembali").show();
                finish();
            }

        }

        return super.onOptionsItemSelected(item);
    }

    private void HapusSemuaNotifikasi(int page) {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", getString(R.string.help) + "notif/hapus_semua_notif.php");
        postData.put("id_aplikasi", GueUtils.id_aplikasi(this));
        if (page == 0) {
            postData.put("tipe", "belum_dibaca");
        } else {
            postData.put("tipe", "sudah_dibaca");
        }

        GueUtils.showSimpleProgressDialog(this, "", "Menghapus Semua Notifikasi", false);
        new OkhttpRequester(this, postData, 1, this);

    }

    private void HapusNotifikasi() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", getString(R.string.help) + "notif/hapus_notif.php");
        postData.put("id_aplikasi", GueUtils.id_aplikasi(this));
        JSONArray jsonArray = new JSONArray();
        for (String id_notifs : id_notif) {
            jsonArray.put(id_notifs);
        }
        postData.put("id_notif", jsonArray.toString());
        GueUtils.showSimpleProgressDialog(this, "", "Menghapus Notifikasi", false);

        new OkhttpRequester(this, postData, 1, this);

    }
}
