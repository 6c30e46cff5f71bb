/*
 * Hosts the app's main screen, a four-tab pager, once the user has a stored app id, and sends the
 * user to Login when there is none. It wires the chat, notification and pricing buttons and opens
 * a transaction from an incoming link. It starts background requests, each carrying this activity
 * as listener and a request code that onTaskCompleted switches on. It sets up OneSignal push and
 * Play flexible updates. Callbacks from the dashboard, the bulk-price dialog and notifications
 * reach the tab fragments through the shared adapter, so they depend on the fixed tab order set in
 * setupViewPager.
 */
package com.alrozo.DASHBOARD;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.BARANG.BarangFragment;
import com.alrozo.BARANG.DialogBulk;
import com.alrozo.CHAT.ListChatMember;
import com.alrozo.CHAT.RuangChat;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.ISelectedData;
import com.alrozo.Login;
import com.alrozo.NOTIF.NotifActivity;
import com.alrozo.NonBlockingRequester;
import com.alrozo.PricingActivity;
import com.alrozo.R;
import com.alrozo.TOKO.MEMBER.DetailMember;
import com.alrozo.TOKO.SALDO.SaldoActivity;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import com.alrozo.TOKO.TokoFragment;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.nikartm.support.ImageBadgeView;

/**
 * Implements several callback interfaces, so fragments, dialogs, requesters and OneSignal can all
 * report back to this one activity.
 */
public class MainActivity extends AppCompatActivity implements ISelectedData, DashboardFragment.Callback,
		GueUtils.setHargaGrosir, AsyncTaskCompleteListener, ExpiredListener, OneSignal.OSNotificationOpenedHandler, OSSubscriptionObserver {

    /**
     * Holds the tab fragments in fixed order, and callbacks cast getItem(0) to DashboardFragment
     * and getItem(1) to BarangFragment, so reordering tabs breaks those casts.
     */
    Adapter adapter;
    ViewPager viewPager;
    ImageBadgeView chat;
    ImageButton priceing;
    ImageBadgeView notif;
    public com.google.android.play.core.appupdate.AppUpdateManager appUpdateManager;
    /**
     * When true, the next onResume fetches badge counts and then clears it. It starts true so the
     * first resume fetches, and the chat and notification buttons set it again so counts refresh
     * on return.
     */
    Boolean update = true;
    /**
     * Kept in a field so it can be unregistered in onDestroy, or before checkUpdate replaces the
     * update manager.
     */
    private com.google.android.play.core.install.InstallStateUpdatedListener installListener;

	/**
	 * Lets the dashboard switch tabs; valid pages are 0 to 3 as added in setupViewPager.
	 */
	@Override
	public void setViewPagerCurrentPage(int page) {
    	this.viewPager.setCurrentItem(page);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // would not pick it up.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // finish() only schedules closing, so the rest of onCreate still runs. This is why the
        // root and OneSignal step below checks the id again.
        if(GueUtils.id_aplikasi(this).equals("none")) {
            startActivity(new Intent(this, Login.class));
            finish();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        chat = findViewById(R.id.chat);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, ListChatMember.class);
                startActivity(i);
                // Marks the badges stale so onResume reloads them after the chat list closes.
                update = true;
            }
        });

        notif = findViewById(R.id.notif);
        notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, NotifActivity.class);
                startActivity(i);
                update = true;
            }
        });

        priceing = findViewById(R.id.priceing);
        priceing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, PricingActivity.class);
                startActivity(i);
            }
        });

        // A link that opens this activity carries the payment number in query parameter "i". If
        // the parameter is absent, a null extra is passed; any exception is silently ignored.
        try {
            Uri data = this.getIntent().getData();
            if (data != null) {
                String nope = data.getQueryParameter("i");
                Intent i = new Intent(MainActivity.this, DetailTransaksi.class);
                i.putExtra("nomor_pembayaran", nope);
                startActivity(i);
            }

        } catch (Exception e){}

        // The "apk" extra is set when notificationOpened restarts this activity, and it opens tab
        // 3, the Aplikasi tab.
        if(getIntent().getBooleanExtra("apk",false)) {
            viewPager.setCurrentItem(3);
        }

        // Code 3 returns the announcement and tutorial data. Codes 5 and 6 have no branch in
        // onTaskCompleted, so their replies change nothing here. Any exception while building
        // these requests skips the remaining ones.
        try {
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("url", "https://storage1.app-host.example/info.php");
            NonBlockingRequester request = new NonBlockingRequester(this, postDataParams, 3, this);
            HashMap<String, String> postDataParams2 = new HashMap<String, String>();
            postDataParams2.put("url", "https://storage1.app-host.example/ping.php");
            NonBlockingRequester request2 = new NonBlockingRequester(this, postDataParams2, 4, this);
            HashMap<String, String> postDataParams3 = new HashMap<String, String>();
            postDataParams3.put("url", "https://storage3.app-host.example/ping.php");
            NonBlockingRequester request3 = new NonBlockingRequester(this, postDataParams3, 5, this);
            HashMap<String, String> postDataParams4 = new HashMap<String, String>();
            postDataParams4.put("url", "https://storage4.app-host.example/ping.php");
            NonBlockingRequester request4 = new NonBlockingRequester(this, postDataParams4, 6, this);
            // Only when the "new" extra is present and a device identifier exists does it log the
            // serial and fetch the membership list, which comes back under code 4.
            String baru = getIntent().getStringExtra("new");
            if (baru != null && GueUtils.getUniqueIdentifier(this) != null) {
                HashMap<String, String> postDataParams5 = new HashMap<String, String>();
                postDataParams5.put("url", "https://serial-log.example/log/checkSerial");
                postDataParams5.put("id_aplikasi", GueUtils.id_aplikasi(this));
                postDataParams5.put("serial", GueUtils.getUniqueIdentifier(this));
                // Built without context or listener, so no reply from this request reaches this
                // activity.
                NonBlockingRequester request5 = new NonBlockingRequester(postDataParams5);

                HashMap postDataParams1 = new HashMap();
                postDataParams1.put("url", this.getString(R.string.endpoint) + "toko/membership/get_membership.php");
                HttpRequesterNew dataSaldo = new HttpRequesterNew(this, postDataParams1, 4, this);
            }
        } catch (Exception e){
        }

        // Runs only for a logged-in user. If any su binary is found, it shows the error, logs out
        // and closes; otherwise push notifications are set up.
        if (!GueUtils.id_aplikasi(this).equals("none")) {
            if(MainActivity.isRootedDevice()) {
                Toasty.error(MainActivity.this, "Perangkat anda terdeteksi root. Aplikasi alroZo tidak bisa berjalan.", Toast.LENGTH_LONG).show();
                GueUtils.logout(this);
                finish();
            } else {
                this.initializeOneSignal();
            }
        }
    }

    @Override
    protected void onResume() {
        // Reply arrives under code 1 and sets the chat and notification badges. The flag is
        // cleared even when no request is sent because the user is logged out.
        if(update) {
            if(!GueUtils.id_aplikasi(this).equals("none")) {
                HashMap<String, String> postDataParams = new HashMap<String, String>();
                postDataParams.put("url", this.getString(R.string.endpoint) + "/utama/get_badge.php");
                HttpRequesterNew request = new HttpRequesterNew(this, postDataParams, 1, this);
            }
            update = false;
        }

        // appUpdateManager stays null until checkUpdate runs. On return to this screen, a flexible
        // update that finished downloading in the meantime is installed here.
        if(appUpdateManager != null) {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<com.google.android.play.core.appupdate.AppUpdateInfo>() {
                @Override
                public void onSuccess(com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo) {
                    if (appUpdateInfo.installStatus() == com.google.android.play.core.install.model.InstallStatus.DOWNLOADED) {
                        appUpdateManager.completeUpdate();
                    }
                }
            });
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the install listener, which refers to this activity, from being called after the
        // activity is destroyed.
        if (appUpdateManager != null && installListener != null) {
            appUpdateManager.unregisterListener(installListener);
        }
        super.onDestroy();
    }

    /**
     * Replaces any previous manager and listener, then asks Play for update info. A downloaded
     * update is installed at once. An available update that allows the flexible type starts the
     * flexible flow, and progress arrives through installListener. Every exception thrown while
     * setting this up is swallowed.
     */
    public void checkUpdate() {
        try {
            if (appUpdateManager != null && installListener != null) {
                appUpdateManager.unregisterListener(installListener);
            }
            appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(MainActivity.this);
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<com.google.android.play.core.appupdate.AppUpdateInfo>() {
                @Override
                public void onSuccess(com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo) {
                    if (appUpdateInfo.installStatus() == com.google.android.play.core.install.model.InstallStatus.DOWNLOADED) {
                        appUpdateManager.completeUpdate();
                    } else {
                        if (appUpdateInfo.updateAvailability() == com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE) {
                            if(appUpdateInfo.isUpdateTypeAllowed(com.google.android.play.core.install.model.AppUpdateType.FLEXIBLE)) {
                                try {
                                    installListener = new com.google.android.play.core.install.InstallStateUpdatedListener() {
                                        @Override
                                        public void onStateUpdate(com.google.android.play.core.install.InstallState state) {
                                            // INSTALLING and FAILED only show a toast, while
                                            // DOWNLOADED triggers the install; other states are
                                            // ignored.
                                            if (state.installStatus() == com.google.android.play.core.install.model.InstallStatus.INSTALLING) {
                                                Toasty.success(MainActivity.this, "Download Selesai, Menginstall update...", Toast.LENGTH_LONG).show();
                                            } else if (state.installStatus() == com.google.android.play.core.install.model.InstallStatus.FAILED) {
                                                Toasty.error(MainActivity.this, "Download gagal, cek update di playstore", Toast.LENGTH_LONG).show();
                                            } else if (state.installStatus() == com.google.android.play.core.install.model.InstallStatus.DOWNLOADED) {
                                                appUpdateManager.completeUpdate();
                                            }
                                        }
                                    };
                                    appUpdateManager.registerListener(installListener);

                                    // Request code 5 is the one onActivityResult answers with the
                                    // "Update dimulai" toast. Asset packs are kept during the
                                    // update.
                                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, MainActivity.this, AppUpdateOptions.newBuilder(com.google.android.play.core.install.model.AppUpdateType.FLEXIBLE).setAllowAssetPackDeletion(false).build(), 5);
                                } catch (IntentSender.SendIntentException err) {
                                    Toasty.error(MainActivity.this, err.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * The order of these calls fixes the tab indexes: 0 Utama, 1 Produk, 2 Toko, 3 Aplikasi. An
     * offscreen limit of 4 keeps every tab's fragment alive, so callbacks can reach fragments that
     * are not on screen.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(new DashboardFragment(), "Utama");
        adapter.addFragment(new BarangFragment(), "Produk");
        adapter.addFragment(new TokoFragment(), "Toko");
        adapter.addFragment(new com.alrozo.APLIKASI.AplikasiFragment(), "Aplikasi");
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment grows together, so a
     * position indexes both. getItem returns the stored instance, which is why callers check
     * isAdded before touching its views.
     */
    public static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager manager) {
            super(manager);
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
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    /**
     * Skipped when the activity is finishing or no app id is stored. The external user id is "c"
     * followed by the app id, so an app id of 57 becomes "c57". Any exception leaves push
     * notifications uninitialised.
     */
    private void initializeOneSignal() {
        try {
            if(!this.isFinishing() && !GueUtils.id_aplikasi(this).equals("none")) {
                OneSignal.initWithContext(this);
                OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
                OneSignal.unsubscribeWhenNotificationsAreDisabled(false);
                OneSignal.setNotificationOpenedHandler(this);
                OneSignal.addSubscriptionObserver(this);
                OneSignal.setExternalUserId("c" + GueUtils.id_aplikasi(this));
            }
        } catch (Exception e){}
    }

    /**
     * Dispatches a request's reply by its code. Each branch catches its own parse errors, so a bad
     * reply never reaches the caller.
     */
    @Override
    public void onTaskCompleted(String response, int requestCode) {
        if (requestCode == 1){
            try {
                JSONObject data = new JSONObject(response);
                if (data.optString("status").equals("ok")) {
                    // optInt gives 0 for a missing or non-numeric key, so such a key clears the
                    // badge. For example, {"status":"ok","pesan":3,"notif":0} shows 3 on chat and
                    // clears notif.
                    if (data.optInt("pesan") != 0) {
                        chat.setBadgeValue(data.optInt("pesan"));
                    } else {
                        chat.clearBadge();
                    }
                    if (data.optInt("notif") != 0) {
                        notif.setBadgeValue(data.optInt("notif"));
                    } else {
                        notif.clearBadge();
                    }
                }
            } catch (JSONException err){
                // Only a malformed reply to the badge request shows the general failure handling;
                // other codes fail silently.
                GueUtils.gagalUmum(this);
            }
        } else if (requestCode == 2){
            try {
                JSONObject data = new JSONObject(response);
                // optString returns an empty string for a missing key, so only an explicit "none"
                // suppresses the image popup.
                if (!data.optString("data").equals("none")) {
                    final Dialog welcomep = new Dialog(this);
                    welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    View view = getLayoutInflater().inflate(R.layout.card_info, null);
                    welcomep.setContentView(view);
                    welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    ImageView img = view.findViewById(R.id.card_info_img);
                    Picasso.with(this).load(data.optString("data"))
                            .placeholder(R.drawable.progress_image)
                            .into(img);
                    Button button = view.findViewById(R.id.button_info_tutup);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            welcomep.dismiss();
                        }
                    });
                    // Not cancelable, so the popup closes only through its close button.
                    welcomep.setCancelable(false);
                    welcomep.show();
                }
            } catch (JSONException err){
            }
        } else if (requestCode == 3){
            try {
                JSONObject data = new JSONObject(response);
                // The popup needs status "show" and GueUtils.checkPointInfo passing with the
                // "times" value. "versi" is either the string "all" or an array of version codes
                // to match: ["41","42"] with versionCode 42 sets showed. Any other form makes
                // getJSONArray throw, and the outer catch then also skips the tutorial step.
                if(data.optString("status").equals("show") && GueUtils.checkPointInfo(this, data.optInt("times"))) {
                    Boolean showed = false;
                    if (!data.optString("versi").equals("all")) {
                        PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
                        JSONArray versi = data.getJSONArray("versi");
                        for (int i = 0; i < versi.length(); i++) {
                            if (versi.optString(i).equals(String.valueOf(pInfo.versionCode))) {
                                showed = true;
                            }
                        }
                    } else {
                        showed = true;
                    }
                    if (showed) {
                        // "tipe" picks a toast, an alert or an image dialog; any other value shows
                        // nothing.
                        if (data.optString("tipe").equals("toast")) {
                            Toasty.info(this, data.optString("pesan"), Toast.LENGTH_LONG).show();
                        } else if (data.optString("tipe").equals("alert")) {
                            new AlertDialog.Builder(this)
                                    .setTitle(data.optString("judul"))
                                    .setMessage(data.optString("pesan"))
                                    .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false)
                                    .setIcon(R.drawable.ic_info_outline_48px)
                                    .show();
                        } else if (data.optString("tipe").equals("gambar")) {
                            final Dialog welcomep = new Dialog(this);
                            welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            View view = getLayoutInflater().inflate(R.layout.card_info, null);
                            welcomep.setContentView(view);
                            welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            ImageView img = view.findViewById(R.id.card_info_img);
                            Picasso.with(this).load(data.optString("url_gambar"))
                                    .placeholder(R.drawable.progress_image)
                                    .into(img);
                            Button button = view.findViewById(R.id.button_info_tutup);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    welcomep.dismiss();
                                }
                            });
                            welcomep.setCancelable(false);
                            welcomep.show();
                        }
                    }
                }

                // The tutorial is handed to the dashboard whether or not the popup was shown, but
                // only while that fragment is attached.
                if(data.has("tutorial")) {
                    DashboardFragment fragment = (DashboardFragment) this.adapter.getItem(0);
                    if (fragment != null && fragment.isAdded()) {
                        fragment.setTutorial(data.optString("tutorial"), data.optString("infoterbaru"));
                    }
                }
            } catch (Exception err) {
            }
        } else if (requestCode == 4) {
            // Keeps only id_ship and nama_ship from each entry, then stores the list as a JSON
            // string. For example, [{"id_ship":"1","nama_ship":"Gold","x":5}] is saved as
            // [{"id_ship":"1","nama_ship":"Gold"}]. A reply that is not ok leaves the stored list
            // unchanged.
            try {
                JSONObject data = new JSONObject(response);
                if (data.optString("status").equals("ok") && data.has("data")) {
                    JSONArray array = new JSONArray();
                    JSONArray dataship = data.getJSONArray("data");
                    for (int i = 0; i < dataship.length(); i++) {
                        JSONObject obj = dataship.getJSONObject(i);
                        JSONObject ship = new JSONObject();
                        ship.put("id_ship", obj.optString("id_ship"));
                        ship.put("nama_ship", obj.optString("nama_ship"));
                        array.put(ship);
                    }
                    GueUtils.setMembershipName(this, array.toString());
                }
            } catch (Exception err) {
            }
        }
    }


    @Override
    public void onPaketExpired(String status, String tanggal) {
        DashboardFragment fragment = (DashboardFragment) this.adapter.getItem(0);
        if (fragment != null && fragment.isAdded()) {
            try {
                fragment.warning_linier.setVisibility(View.VISIBLE);
                fragment.warning_paket.setText("Paket " + status.toUpperCase() + " anda akan habis pada tanggal " + tanggal);
                fragment.perpanjang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(MainActivity.this, PricingActivity.class);
                        i.putExtra("perpanjang", status.toUpperCase());
                        startActivity(i);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void statusPaketSekarang(String status) {
        switch(status) {
            case "LITE": {
                priceing.setColorFilter(ContextCompat.getColor(this,R.color.price1));
                break;
            }
            case "PRO": {
                priceing.setColorFilter(ContextCompat.getColor(this,R.color.price2));
                break;
            }
            case "BISNIS": {
                priceing.setColorFilter(ContextCompat.getColor(this,R.color.price3));
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void isApkAvailable(final Boolean status, final String link) {
        try {
            DashboardFragment fragment = (DashboardFragment) this.adapter.getItem(0);
            if (fragment.isAdded()) {
                fragment.card_apk_d.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(status) {
                            Uri webpage = Uri.parse(link);
                            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                            startActivity(intent);
                        } else {
                            viewPager.setCurrentItem(3);
                        }
                    }
                });
            }
        } catch (Exception e) {}
    }

    /**
     * Reports root when a file named "su" exists in any listed directory, for example
     * /system/xbin/su. An exception during the check counts as not rooted.
     */
    public static boolean isRootedDevice() {
        try {
            String[] paths = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
            for (String path : paths) { if (new java.io.File(path + "su").exists()) { return true; }}
            return false;
        } catch (Exception e) { return false; }
    }

    @Override
    public void onKuotaApi() {
        DashboardFragment fragment = (DashboardFragment) this.adapter.getItem(0);
        if (fragment != null && fragment.isAdded()) {
            try {
                fragment.warning_linier.setVisibility(View.VISIBLE);
                fragment.warning_paket.setText("Kuota API anda kurang dari 15. Lakukan pembelian paket premium atau kuota API tambahan agar integrasi tetap aktif.");
                fragment.perpanjang.setText("Beli Kuota API");
                fragment.perpanjang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(MainActivity.this, PricingActivity.class);
                        i.putExtra("perpanjang", "KUOTA_DIGI");
                        startActivity(i);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

	@Override
	public void onHargaGrosirSet() {
		Fragment fragmentToEdit = getSupportFragmentManager().findFragmentByTag("bulk");
		if (fragmentToEdit != null && fragmentToEdit.isVisible()) {
			((DialogBulk) fragmentToEdit).onHargaGrosirSet();
		}
	}

	@Override
	public void onHargaReset() {
		Fragment fragmentToEdit = getSupportFragmentManager().findFragmentByTag("bulk");
		if (fragmentToEdit != null && fragmentToEdit.isVisible()) {
			((DialogBulk) fragmentToEdit).onHargaReset();
		}
	}

	@Override
    public void onTimeOut(int x) {

    }

    @Override
    public void onSelectedData(String response) {
        if (this.adapter != null && this.adapter.getItem(1).isAdded()) {
            BarangFragment fragment = (BarangFragment) this.adapter.getItem(1);
            fragment.sort = 0;
            fragment.adapter.edit_bulk = false;
            fragment.linier_edit.setVisibility(View.GONE);
            if (GueUtils.cek_status(this, response)) {
                Toasty.success(this, "Produk berhasil disimpan", Toast.LENGTH_LONG).show();
                fragment.getData(0);
            } else {
                Toasty.error(this, "Gagal menyimpan produk, silahkan coba kembali", Toast.LENGTH_LONG).show();
                fragment.getData(0);
            }
        }
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        try {
            JSONObject additionalData = result.getNotification().getAdditionalData();
            if (additionalData.optString("tipe").equals("chat")) {
                Intent i = new Intent(this, RuangChat.class);
                i.putExtra("id_barang", additionalData.optString("id_barang"));
                i.putExtra("id_user", additionalData.optString("id_user"));
                i.putExtra("nama_barang", additionalData.optString("nama_barang"));
                startActivity(i);
            } else if (additionalData.optString("tipe").equals("transaksi")) {
                Intent i = new Intent(this, DetailTransaksi.class);
                i.putExtra("nomor_pembayaran", additionalData.optString("nomor_pembayaran"));
                startActivity(i);
            } else if (additionalData.optString("tipe").equals("member")) {
                Intent i = new Intent(this, DetailMember.class);
                i.putExtra("id_user", additionalData.optString("id_user"));
                startActivity(i);
            } else if (additionalData.optString("tipe").equals("apk")) {
                // Reuses this activity's own intent so its original extras survive. Adding "apk"
                // makes the new instance open tab 3 in onCreate.
                Intent i = getIntent();
                finish();
                i.putExtra("apk",true);
                startActivity(i);
            } else if (additionalData.optString("tipe").equals("topup")) {
                startActivity(new Intent(this,SaldoActivity.class));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Subscription changes are observed but not acted on.
     */
    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {

    }

    /**
     * Code 5 belongs to the Play update flow started in checkUpdate. Every other result, including
     * 400 and 401, is passed on to each added fragment, so the fragment that started the request
     * can handle it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(requestCode == 5) {
            Toasty.success(this, "Update dimulai...", Toast.LENGTH_LONG).show();
        } else {
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment.isAdded()) {
                        if (requestCode == 400) {
                            fragment.onActivityResult(requestCode, resultCode, data);
                        } else if (requestCode == 401) {
                            fragment.onActivityResult(requestCode, resultCode, data);
                        } else {
                            fragment.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }
            }
        }
    }
}
