/*
 * Fetches the store app's status under request code 1, but only when an app id is stored, and then
 * caches the plan and store fields in the private "settings" preferences that GueUtils reads. From
 * the same reply it refreshes the two text views and the maintenance switch, and reports to the
 * hosting activity's ExpiredListener methods. Each settings dialog starts from fields of the last
 * cached record; its confirmed values come back through a callback into simpan, which posts
 * name/value pairs under request code 2 behind GueUtils's shared progress dialog. A successful
 * save re-fetches the status, so the cached record and views are reloaded after it. The host must
 * be a MainActivity that also implements ExpiredListener, because both casts are unchecked.
 */
package com.alrozo.APLIKASI;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alrozo.APLIKASI.DOMAIN.OnDomainKostumSet;
import com.alrozo.APLIKASI.JASA.ActivityJasaUpload;
import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.DASHBOARD.ExpiredListener;
import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.returnHari;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "Aplikasi" tab: loads the store app's status from the backend, keeps the plan and the
 * store's settings where GueUtils reads them, shows them, and tells the main screen (its
 * ExpiredListener) about the plan, an ending plan, a low API quota and the store's APK.
 * It opens the app-settings screens and saves what their dialogs hand back to the store's record
 * (aplikasi/simpan_aplikasi.php, request code 2).
 */
public class AplikasiFragment extends Fragment implements AsyncTaskCompleteListener, PengaturanLanjutanInterface,
        returnHari, OnMaintenanceSet, OnDomainKostumSet {

    /**
     * The first shows the app name and package on two lines; the second shows the plan, plus its
     * end date when the reply has one.
     */
    TextView txt_nama_aplikasi, txt_paket_aplikasi;
    /**
     * Checked whenever the last status reply had a maintenance value other than "none".
     */
    Switch menu_maintenance;
    /** The store's record from the last status reply; the dialogs start from its settings. */
    JSONObject aplikasi = new JSONObject();
    /**
     * Kept so that a successful save can dismiss it. It stays null until the advanced-settings
     * menu is first opened.
     */
    DialogPengaturanLanjutan dialogPengaturanLanjutan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aplikasi, container, false);
        txt_nama_aplikasi = view.findViewById(R.id.txt_nama_aplikasi);
        txt_paket_aplikasi = view.findViewById(R.id.txt_paket_aplikasi);
        // "none" is GueUtils's default when no app id is stored. In that case nothing is fetched,
        // aplikasi stays an empty object, and the dialogs receive empty strings, because optString
        // gives "" for missing keys.
        if (!GueUtils.id_aplikasi(getActivity()).equals("none")) {
            cekStatus();
            ((MainActivity) getActivity()).checkUpdate();
        }
        view.findViewById(R.id.menu_pengaturan_lanjutan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle argumen = new Bundle();
                // The advanced settings travel as one JSON text, which is empty before a status
                // reply has arrived.
                argumen.putString("json_pengaturan_lanjutan", aplikasi.optString("pengaturan_lanjutan"));
                dialogPengaturanLanjutan = new DialogPengaturanLanjutan();
                dialogPengaturanLanjutan.setArguments(argumen);
                dialogPengaturanLanjutan.onConfirmed(AplikasiFragment.this);
                dialogPengaturanLanjutan.show(getActivity().getSupportFragmentManager(), "pengaturan_lanjutan");
            }
        });
        view.findViewById(R.id.menu_domain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle argumen = new Bundle();
                argumen.putString("nama_package", aplikasi.optString("nama_package"));
                // The legacy flag and the new website are passed only when the record has
                // website_baru. The flag defaults to 1 when it is absent.
                if (aplikasi.has("website_baru")) {
                    argumen.putInt("website_legacy", aplikasi.optInt("website_legacy", 1));
                    argumen.putString("website_baru", aplikasi.optString("website_baru"));
                }
                DialogEditDomain dialogEditDomain = new DialogEditDomain();
                dialogEditDomain.setArguments(argumen);
                dialogEditDomain.setOnDomainKostumSet(AplikasiFragment.this);
                dialogEditDomain.show(getActivity().getSupportFragmentManager(), "domain");
            }
        });
        view.findViewById(R.id.menu_libur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle argumen = new Bundle();
                argumen.putString("pesan_libur", aplikasi.optString("pesan_libur"));
                argumen.putString("hari_buka_new", aplikasi.optString("hari_buka_new"));
                DialogEditLibur dialogEditLibur = new DialogEditLibur();
                dialogEditLibur.setArguments(argumen);
                dialogEditLibur.setListener(AplikasiFragment.this);
                dialogEditLibur.show(getActivity().getSupportFragmentManager(), "libur");
            }
        });
        menu_maintenance = view.findViewById(R.id.menu_maintenance);
        menu_maintenance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has already toggled when the click arrives. Turning it on starts
                // MaintenanceMode, which answers with onMaintenanceDataSet or onCancelMaintenance.
                // Turning it off saves at once.
                if (menu_maintenance.isChecked()) {
                    MaintenanceMode maintenanceMode = new MaintenanceMode(getActivity());
                    maintenanceMode.setDataListener(AplikasiFragment.this);
                    maintenanceMode.initializeMaintenance();
                } else {
                    // "none" is the same value the status reply is compared with when it sets the
                    // switch.
                    simpan("maintenance", "none");
                }
            }
        });
        view.findViewById(R.id.menu_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogClearCache dialogClearCache = new DialogClearCache(getActivity());
                dialogClearCache.inflateView();
                dialogClearCache.show();
            }
        });
        open(view, R.id.menu_generate_aab, GenerateStoreActivity.class);
        open(view, R.id.menu_jasa_upload, ActivityJasaUpload.class);
        open(view, R.id.menu_saran, SaranActivity.class);
        open(view, R.id.menu_ubah_password, UbahPassword.class);
        return view;
    }

    /**
     * Each click starts a new instance of the given activity class, with no extras.
     */
    private void open(View view, int id, final Class<?> screen) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), screen));
            }
        });
    }

    private void cekStatus() {
        HashMap<String, String> params = new HashMap<>();
        // Uses the R.string.help base, whereas saves use R.string.endpoint. The reply arrives as
        // code 1, so it takes the status branch of onTaskCompleted.
        params.put("url", getString(R.string.help) + "aplikasi/cek_status_aplikasi.php");
        new OkhttpRequester(getActivity(), params, 1, this);
    }

    /** Saves fields of the store's record, given as name, value, name, value ... */
    private void simpan(String... data) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "aplikasi/simpan_aplikasi.php");
        // Arguments are taken in pairs, so simpan("maintenance", "none") adds maintenance=none
        // next to url. An odd count fails on the last name with ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) {
            params.put(data[i], data[i + 1]);
        }
        // Dismissed again in onTaskCompleted's code-2 branch.
        GueUtils.showSimpleProgressDialog(getActivity());
        new HttpRequesterNew(getActivity(), params, 2, this);
    }

    @Override
    public void onSettingConfirmed(JSONObject jsonObject) {
        // The whole settings object is sent as one JSON text field.
        simpan("pengaturan_lanjutan", jsonObject.toString());
    }

    @Override
    public void onSelectedDataHari(JSONArray hari, JSONObject jam, String pesanLibur) {
        // The days, the hours and the holiday message all go in one request.
        simpan("hari_buka", hari.toString(), "hari_buka_new", jam.toString(), "pesan_libur", pesanLibur);
    }

    @Override
    public void onMaintenanceDataSet(String key) {
        simpan("maintenance", key);
    }

    @Override
    public void onCancelMaintenance() {
        // The click has already checked the switch, so a cancelled setup has to uncheck it here.
        menu_maintenance.setChecked(false);
    }

    @Override
    public void onDomainset(Boolean suksesSet) {
        // The domain dialog saves on its own, so this only reloads, and only after it succeeded.
        if (suksesSet) {
            cekStatus();
        }
    }

    @Override
    public void onTaskCompleted(String response, int reqCode) {
        // A reply can arrive after the fragment is detached. At that point getActivity() would be
        // null.
        if (!isAdded()) {
            return;
        }
        if (reqCode == 2) {
            GueUtils.removeSimpleProgressDialog();
            // False for a reply that is not ok; for an unreadable reply cek_status also shows the
            // general failure toast.
            if (GueUtils.cek_status(getActivity(), response)) {
                Toasty.success(getActivity(), "Pengaturan berhasil disimpan", Toast.LENGTH_LONG).show();
                // The user may already have closed the dialog, and dismissing one that is not
                // added is skipped.
                if (dialogPengaturanLanjutan != null && dialogPengaturanLanjutan.isAdded()) {
                    dialogPengaturanLanjutan.dismiss();
                }
                cekStatus();
            } else {
                GueUtils.gagalUmum(getActivity());
            }
            return;
        }
        // Every other code is handled as a status reply; this class sends only code 1 besides the
        // saves.
        try {
            JSONObject object = new JSONObject(response);
            // A blocked account ends the session, and its reason code is passed on to Login.
            if (object.has("blocked")) {
                GueUtils.logout(getActivity(), object.optString("blocked"));
                return;
            }
            JSONObject aplikasi = object.optJSONObject("aplikasi");
            // A reply without an aplikasi object leaves the cached record, the views and the
            // preferences unchanged.
            if (aplikasi == null) {
                return;
            }
            this.aplikasi = aplikasi;
            // A missing maintenance value defaults to "none", so the switch is unchecked.
            menu_maintenance.setChecked(!aplikasi.optString("maintenance", "none").equals("none"));
            // The plan defaults to "free" and the end date to "" when the reply lacks them.
            String paket = object.optString("status_premium", "free");
            String berakhir = object.optString("tanggal_berakhir");
            // Mode 0 is MODE_PRIVATE on the same "settings" file GueUtils uses, under the keys its
            // getters read (status_p, status_verified, warna, nama_toko, website, icon_url,
            // pengaturan_lanjutan). A missing colour falls back to the cached one rather than to
            // GueUtils's default.
            getActivity().getSharedPreferences("settings", 0).edit()
                    .putString("status_p", paket)
                    .putInt("status_verified", aplikasi.optInt("status_verifikasi", 0))
                    .putString("warna", aplikasi.optString("color_primary", GueUtils.getColorPrimary(getActivity())))
                    .putString("nama_toko", aplikasi.optString("nama_toko"))
                    .putString("website", aplikasi.optString("website"))
                    .putString("icon_url", aplikasi.optString("icon", "none"))
                    .putString("pengaturan_lanjutan", aplikasi.optString("pengaturan_lanjutan", "none"))
                    .apply();
            txt_nama_aplikasi.setText(aplikasi.optString("nama_aplikasi") + "\n" + aplikasi.optString("nama_package"));
            // For example, plan "pro" with no end date reads "Paket PRO"; with a date it appends
            // ", berakhir " and the date text as received.
            txt_paket_aplikasi.setText("Paket " + paket.toUpperCase() + (berakhir.isEmpty() ? "" : ", berakhir " + berakhir));

            ExpiredListener listener = (ExpiredListener) getActivity();
            listener.statusPaketSekarang(paket.toUpperCase());
            // hariLagi truncates toward zero, and any count of 7 or less triggers the call,
            // including past dates. For example, 3.5 days ahead gives 3. An unparseable date
            // throws into the catch after the texts are already set, which skips the remaining
            // listener calls.
            if (!berakhir.isEmpty() && hariLagi(berakhir) <= 7) {
                listener.onPaketExpired(paket, berakhir);
            }
            // Fires only when the reply carries kuota_api and its value is below 15.
            if (object.has("kuota_api") && object.optInt("kuota_api") < 15) {
                listener.onKuotaApi();
            }
            // Without url_apk the flag is false and the link is "".
            listener.isApkAvailable(aplikasi.has("url_apk"), aplikasi.optString("url_apk"));
        } catch (Exception e) {
            GueUtils.gagalUmum(getActivity());
        }
    }

    /** Whole days from today to a "yyyy-MM-dd" date. */
    private long hariLagi(String tanggal) throws java.text.ParseException {
        // The date parses as midnight in the device's default time zone. The current time of day
        // is counted too, so an end at tomorrow's midnight seen at 18:00 gives 6 hours, which
        // becomes 0 days.
        Date akhir = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(tanggal);
        return (akhir.getTime() - System.currentTimeMillis()) / (24L * 60 * 60 * 1000);
    }

    /**
     * Timeouts change nothing on screen.
     */
    @Override
    public void onTimeOut(int reqCode) {
    }
}
