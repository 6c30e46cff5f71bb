/*
 * Static helpers shared across screens; most of them read or write the private "settings"
 * preferences file through settings(). They cover the session and the store data cached by other
 * screens, throttles and counters kept as timestamps or counts in that file, and reply checks.
 * They also hold one shared ProgressDialog, which each show replaces, and amount and date
 * formatting. The product-form dialogs build variant lists, wholesale tiers in hargaGrosir rows
 * and a cashback editor. These dialogs report back through interfaces the calling activity, or a
 * fragment found on it, must implement, because the casts are unchecked.
 */
package com.alrozo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alrozo.BARANG.CashbackListener;
import com.alrozo.BARANG.hargaGrosir;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import es.dmoral.toasty.Toasty;

/**
 * Helpers shared by the screens: the stored session (preferences "settings", under the keys that
 * Login, Daftar and SetupActivity write), the plan the backend reported, one progress dialog,
 * reply status checks, price formatting and a few small dialogs.
 */
public class GueUtils {

    /** Implemented by the screens that own a wholesale-price (grosir) form. */
    public interface setHargaGrosir {
        /**
         * Called by showHargaGrosir's "Selesai" button.
         */
        void onHargaGrosirSet();

        /**
         * Called by showHargaGrosir's "Reset" button; resetting the rows is left to the
         * implementer.
         */
        void onHargaReset();
    }

    /**
     * Only one progress dialog exists at a time, since a new show first dismisses the held one.
     */
    private static ProgressDialog progressDialog;
    /**
     * Index 0 holds month 1, as nama_bulan reads it.
     */
    private static final String[] BULAN = {"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli",
            "Agustus", "September", "Oktober", "November", "Desember"};

    /**
     * Every getter and setter below goes through this one file, so logout's clear wipes all of
     * them.
     */
    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    // ---- session and store data ----

    public static String id_client(Context activity) {
        // Stored under a fixed key, and "none" when there is no session.
        return settings(activity).getString("<Xy3ggAI7g8uiHrK", "none");
    }

    public static String token(Context activity) {
        return settings(activity).getString("95FL>jRSp4u", "none");
    }

    public static String id_aplikasi(Context activity) {
        // "none" until the store has an app. AplikasiFragment compares against this default.
        return settings(activity).getString("id_aplikasi", "none");
    }

    /** Clears the session and returns to Login as the only screen. */
    public static void logout(Activity activity) {
        logout(activity, null);
    }

    /** As logout; a disabled account's reason code ("blocked") is shown by Login. */
    public static void logout(Activity activity, String blocked) {
        // clear() removes every key in the file: the session, the cached plan and store data,
        // throttle times, the location and the image-host flags.
        settings(activity).edit().clear().apply();
        Intent i = new Intent(activity, Login.class);
        i.putExtra("blocked", blocked);
        // NEW_TASK with CLEAR_TASK removes the old screens, so back cannot return into the
        // signed-out session.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(i);
    }

    /** The plan the backend reported: free, lite, pro or bisnis. */
    public static String tipePremium(Context activity) {
        // A device with nothing cached counts as free until the status reply writes status_p.
        return settings(activity).getString("status_p", "free");
    }

    /** True on a paid plan; on free it offers the upgrade instead. */
    public static boolean checkIfPremium(Activity activity) {
        // Any cached value other than "free" counts as paid.
        if (tipePremium(activity).equals("free")) {
            upgradeDialog(activity, "Fitur ini hanya tersedia untuk pengguna premium.");
            return false;
        }
        return true;
    }

    /**
     * Always shows the dialog; the plan check is left to the caller.
     */
    public static void bussinesOnly(Activity activity) {
        upgradeDialog(activity, "Fitur ini hanya tersedia untuk paket BISNIS.");
    }

    public static void upgrade(Activity activity, boolean tutup) {
        upgradeDialog(activity, "Batas paket anda telah tercapai. Upgrade paket untuk menambah batas.");
        // The activity finishes right after show, not after the user answers.
        if (tutup) {
            activity.finish();
        }
    }

    private static void upgradeDialog(final Activity activity, String pesan) {
        new AlertDialog.Builder(activity).setTitle("Upgrade Paket").setMessage(pesan)
                .setPositiveButton("Lihat Paket", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button opens pricing; "Tutup" just closes.
                        activity.startActivity(new Intent(activity, PricingActivity.class));
                    }
                }).setNegativeButton("Tutup", null).show();
    }

    public static int getStatusVerified(Context activity) {
        return settings(activity).getInt("status_verified", 0);
    }

    public static String getColorPrimary(Context activity) {
        // This default is also AplikasiFragment's fallback when a reply has no colour.
        return settings(activity).getString("warna", "#1565C0");
    }

    public static String getIconUrl(Context activity) {
        return settings(activity).getString("icon_url", "none");
    }

    public static String getNamaToko(Context activity) {
        return settings(activity).getString("nama_toko", "");
    }

    public static String getWebsiteOlshop(Context activity) {
        return settings(activity).getString("website", "");
    }

    public static String getPengaturanLanjutan(Context activity) {
        return settings(activity).getString("pengaturan_lanjutan", "none");
    }

    /**
     * The default "none" is not a JSON array and throws, so an unset or invalid value yields null.
     */
    public static JSONArray getMembershipName(Context context) {
        try {
            return new JSONArray(settings(context).getString("membership", "none"));
        } catch (JSONException e) {
            return null;
        }
    }

    public static void setMembershipName(Context context, String data) {
        settings(context).edit().putString("membership", data).apply();
    }

    public static boolean getStatusPoin(Context context) {
        return settings(context).getBoolean("status_poin", false);
    }

    public static void statusPoin(Context context, boolean aktif) {
        settings(context).edit().putBoolean("status_poin", aktif).apply();
    }

    public static String getChart(Context context) {
        return settings(context).getString("chart", "none");
    }

    /** Allows a chart refresh at most once an hour, or when none is cached. */
    public static boolean loadChart(Context context) {
        // throttle runs first and stamps the time whenever it passes. When no chart is cached the
        // refresh is still allowed inside the hour.
        return throttle(context, "chart_waktu", 60 * 60 * 1000L) || getChart(context).equals("none");
    }

    /** Allows the uploaded-images report at most once a day. */
    public static boolean checkUploadTry(Context context) {
        return throttle(context, "upload_waktu", 24 * 60 * 60 * 1000L);
    }

    /**
     * Passes, and stamps now, once at least jeda ms have gone since the last stamp; a first call
     * compares with 0 and passes. With an hour's jeda, a call 30 minutes after the stamp fails and
     * one 61 minutes after passes. A failed call leaves the stamp as it was. If the clock is set
     * back, the gap is negative and calls fail until the clock passes the stamp.
     */
    private static boolean throttle(Context context, String key, long jeda) {
        long now = System.currentTimeMillis();
        if (now - settings(context).getLong(key, 0) < jeda) {
            return false;
        }
        settings(context).edit().putLong(key, now).apply();
        return true;
    }

    /** The operator's info is shown at most "times" times on this device. */
    public static boolean checkPointInfo(Context context, int times) {
        // One counter is shared by every caller. With times 3 the first three calls return true
        // and later ones false.
        int shown = settings(context).getInt("info_shown", 0);
        if (shown >= times) {
            return false;
        }
        settings(context).edit().putInt("info_shown", shown + 1).apply();
        return true;
    }

    /**
     * A one-shot per key: true on the first call for that key, false afterwards.
     */
    public static boolean theInfoNeverShown(Context context, String key) {
        if (settings(context).getBoolean(key, false)) {
            return false;
        }
        settings(context).edit().putBoolean(key, true).apply();
        return true;
    }

    /** The image host the storage pings chose; the backend's own upload address otherwise. */
    public static String getImageProcesor(Context activity) {
        // Checked in this order, and the first flag set wins. The host name is built from the
        // storage name.
        for (String storage : new String[]{"storage1", "storage3", "storage4"}) {
            if (settings(activity).getBoolean(storage, false)) {
                return "https://" + storage + ".app-host.example/";
            }
        }
        // Used when no storage flag is set.
        return activity.getString(R.string.endpoint) + "upload/";
    }

    public static void setImageProcesor(Context activity, String storage, boolean aktif) {
        // Flags are independent, so with several set the earliest in getImageProcesor's order is
        // used.
        settings(activity).edit().putBoolean(storage, aktif).apply();
    }

    public static LatLng getLatLng(Context context) {
        // SharedPreferences has no double type, so coordinates are kept as their raw long bits,
        // with fixed defaults when none were saved.
        return new LatLng(Double.longBitsToDouble(settings(context).getLong("latitude", Double.doubleToLongBits(-6.2))),
                Double.longBitsToDouble(settings(context).getLong("longitude", Double.doubleToLongBits(106.816666))));
    }

    public static void setLatitude(Context context, double latitude) {
        settings(context).edit().putLong("latitude", Double.doubleToLongBits(latitude)).apply();
    }

    public static void setLongitude(Context context, double longitude) {
        settings(context).edit().putLong("longitude", Double.doubleToLongBits(longitude)).apply();
    }

    public static boolean getGpsStatus(Context context) {
        // GPS counts as on until it is turned off.
        return settings(context).getBoolean("gps", true);
    }

    public static void setGpsStatus(Context context, boolean status) {
        settings(context).edit().putBoolean("gps", status).apply();
    }

    public static String getUniqueIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The preview token for a store item; the key piece is kept as is and nothing is decoded. */
    public static String getDataStoreUrl(String hash, String kunci) {
        // Returns hash unchanged, and kunci is not used.
        return hash;
    }

    /** A piece of a hidden address: an opaque placeholder. */
    public static String ao() {
        return "a0";
    }

    // ---- replies ----

    /** True when a reply says ok, either as "status" or as "data"[0]."status". */
    public static boolean cekStatusRespon(String response) {
        // Either form passes: a top-level "status":"ok", or {"data":[{"status":"ok"}]}.
        // Unparseable text, or a top-level array, gives false.
        try {
            JSONObject object = new JSONObject(response);
            if (object.optString("status").equals("ok")) {
                return true;
            }
            JSONArray data = object.optJSONArray("data");
            return data != null && data.length() > 0 && data.optJSONObject(0) != null
                    && data.optJSONObject(0).optString("status").equals("ok");
        } catch (JSONException e) {
            return false;
        }
    }

    /** As cekStatusRespon; an unreadable reply also shows the general failure message. */
    public static boolean cek_status(Activity activity, String response) {
        try {
            // The first parse only tells unreadable replies apart so they can get the failure
            // toast. cekStatusRespon then parses again.
            new JSONObject(response);
        } catch (JSONException e) {
            gagalUmum(activity);
            return false;
        }
        return cekStatusRespon(response);
    }

    public static void gagalUmum(Context context) {
        Toasty.error(context, "Terjadi kesalahan, silahkan coba kembali", Toast.LENGTH_LONG).show();
    }

    public static void gagalGambar(Context context) {
        Toasty.warning(context, "Data gagal dimuat, silahkan coba kembali", Toast.LENGTH_LONG).show();
    }

    // ---- dialogs and views ----

    public static void showSimpleProgressDialog(Context context) {
        showSimpleProgressDialog(context, "", "Mohon tunggu...", false);
    }

    public static void showSimpleProgressDialog(Context context, String title, String msg, boolean isCancelable) {
        try {
            // Closes any earlier dialog, so callers never stack them.
            removeSimpleProgressDialog();
            progressDialog = ProgressDialog.show(context, title, msg);
            progressDialog.setCancelable(isCancelable);
        } catch (Exception e) {
            // If showing fails, the field is cleared so a later remove does nothing.
            progressDialog = null;
        }
    }

    public static void removeSimpleProgressDialog() {
        try {
            // Dismissal errors are swallowed, and the field is cleared in every case.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        progressDialog = null;
    }

    public static void showMsg(Context context, String pesan, String judul) {
        new AlertDialog.Builder(context).setTitle(judul).setMessage(pesan).setPositiveButton("Tutup", null).show();
    }

    public static void showInfo(Context context, String pesan, String judul) {
        showMsg(context, pesan, judul);
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        editText.requestFocus();
        // The manager can be null, and the keyboard is then skipped.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Sets the layout with a transparent status bar drawn over by the content. */
    public static void transparentStatusbar(AppCompatActivity activity, int layout) {
        // The flag is set on the window before the layout is set.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.setContentView(layout);
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Saves the loaded image under Pictures with the given file name. */
    /** Picasso holds a target only weakly, so each save's target is kept here until it is answered. */
    private static final java.util.Set<Target> SAVING = new java.util.HashSet<>();

    /**
     * The returned target is handed to a Picasso load. A loaded bitmap is written as JPEG quality
     * 90 under nama in the app's own Pictures folder, replacing any file of that name.
     */
    public static Target getTarget(final String nama, final Activity activity) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Removed first, so the set releases the target whatever the outcome.
                SAVING.remove(this);
                try {
                    File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    FileOutputStream out = new FileOutputStream(new File(dir, nama));
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        // The finally closes the stream even when compress throws, and the catch
                        // then shows the failure toast.
                        out.close();
                    }
                    Toasty.success(activity, "Gambar disimpan", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toasty.error(activity, "Gambar gagal disimpan", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                SAVING.remove(this);
                Toasty.error(activity, "Gambar gagal diunduh", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        SAVING.add(target);
        return target;
    }

    /** Removes the files the image cropper left in the cache. */
    public static void deletePreviouslyCroppedFiles(Context context) {
        // listFiles gives null when the folder cannot be read. Only names starting with "cropped"
        // are deleted, and a failed delete is ignored.
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith("cropped")) {
                    file.delete();
                }
            }
        }
    }

    // ---- text and numbers ----

    /** "Rp 10.000" from any text holding the digits of an amount; a leading minus stays. */
    public static String getAngkaHarga(String angka) {
        // Every non-digit is dropped, so "Rp 10.000" and "10000" both read 10000 and "12,50" reads
        // 1250. German grouping uses ".", giving "Rp 10.000", and "-5000" gives "Rp -5.000".
        // Digits beyond the long range throw NumberFormatException.
        String digits = angka == null ? "" : angka.replaceAll("[^0-9]", "");
        long nilai = digits.isEmpty() ? 0 : Long.parseLong(digits);
        if (angka != null && angka.trim().startsWith("-")) nilai = -nilai;
        return "Rp " + NumberFormat.getInstance(Locale.GERMANY).format(nilai);
    }

    public static String getAngkaHarga(int angka) {
        return getAngkaHarga(String.valueOf(angka));
    }

    public static String getAngkaHargaMinus(String angka) {
        // Every minus sign is removed first, so "5000" and "-5000" both give "- Rp 5.000".
        return "- " + getAngkaHarga(String.valueOf(angka).replace("-", ""));
    }

    public static String nama_bulan(int bulan) {
        // Months outside 1 to 12 give "".
        return bulan >= 1 && bulan <= 12 ? BULAN[bulan - 1] : "";
    }

    /** "HH:mm" of a "yyyy-MM-dd HH:mm:ss" time. */
    public static String getJam(String waktu) {
        // "yyyy-MM-dd 14:35:20" gives "14:35". Text without a space is cut to its first five
        // characters.
        int spasi = waktu.indexOf(' ');
        String jam = spasi >= 0 ? waktu.substring(spasi + 1) : waktu;
        return jam.length() >= 5 ? jam.substring(0, 5) : jam;
    }

    /**
     * The short "dd MMM" date of a tracking entry: tipe 0 reads "yyyy-MM-dd", tipe 1 reads
     * "yyyy-MM-dd HH:mm:ss". Unreadable text is returned as it is.
     */
    public static String tanggaldikit(String tanggal, int tipe) {
        try {
            // Any tipe other than 1 reads the date-only pattern. Parsing stops after the pattern,
            // so trailing text is ignored.
            Date date = new SimpleDateFormat(tipe == 1 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.US).parse(tanggal);
            return new SimpleDateFormat("dd MMM", new Locale("id")).format(date);
        } catch (Exception e) {
            return tanggal;
        }
    }

    public static String randomNumber() {
        // Always six digits, from 100000 to 999999.
        return String.valueOf(100000 + new Random().nextInt(900000));
    }

    /** True when a colour or size text is a list made by the variant buttons. */
    public static boolean cekList(String teks) {
        // varianButton turns commas inside an entry into spaces, so a comma only appears between
        // list entries.
        return teks.contains(",");
    }

    /** The variant text of a cart item's extra note, or "" when it has none. */
    public static String dataTambahan(String catatan_tambahan) {
        // A note with nama_var reads as the name followed by its options. For example, name "Size"
        // with options ["L","XL"] gives "Size. L, XL". Otherwise warna and ukuran become one line
        // each, joined with a newline; a note with neither, or unreadable JSON, gives "".
        try {
            JSONObject object = new JSONObject(catatan_tambahan);
            if (object.has("nama_var")) {
                JSONArray opsi = object.optJSONArray("opsi");
                StringBuilder teks = new StringBuilder(object.optString("nama_var"));
                for (int i = 0; opsi != null && i < opsi.length(); i++) {
                    teks.append(i == 0 ? ". " : ", ").append(opsi.optString(i));
                }
                return teks.toString();
            }
            ArrayList<String> teks = new ArrayList<>();
            if (object.has("warna")) teks.add("Warna : " + object.optString("warna"));
            if (object.has("ukuran")) teks.add("Ukuran : " + object.optString("ukuran"));
            return TextUtils.join("\n", teks);
        } catch (JSONException e) {
            return "";
        }
    }

    /** False for names holding a word a store may not use. */
    public static boolean filterPackageName(String nama) {
        // The match is a case-insensitive substring test, so a listed word anywhere in the name
        // rejects it.
        String kecil = nama.toLowerCase(Locale.ROOT);
        for (String kata : new String[]{"google", "android", "facebook", "whatsapp", "instagram", "judi", "slot", "porn"}) {
            if (kecil.contains(kata)) {
                return false;
            }
        }
        return true;
    }

    /** Checks a contact destination for the chosen kind; a wrong one gets an error on the field. */
    public static Boolean kontakCek(String sosmed, String tujuan, EditText field) {
        String pesan = null;
        // whatsapp and telepon need 8 to 15 digits or plus signs. email needs only an "@". Any
        // other kind only has to be non-empty.
        if (TextUtils.isEmpty(tujuan)) {
            pesan = "Masukkan tujuan kontak";
        } else if ((sosmed.equalsIgnoreCase("whatsapp") || sosmed.equalsIgnoreCase("telepon")) && !tujuan.matches("[0-9+]{8,15}")) {
            pesan = "Masukkan nomor yang benar";
        } else if (sosmed.equalsIgnoreCase("email") && !tujuan.contains("@")) {
            pesan = "Masukkan alamat email yang benar";
        }
        if (pesan != null) {
            field.setError(pesan);
            field.requestFocus();
            return false;
        }
        return true;
    }

    /** Icon of a built-in navigation keyword (home, jelajah, transaksi, akun), or 0 for an image address. */
    public static int checkIconDefault(String url) {
        // null is treated as "" and so gives 0.
        switch (url == null ? "" : url) {
            case "home": return R.drawable.ic_home_black_24dp;
            case "jelajah": return R.drawable.ic_dashboard_black_24dp;
            case "transaksi": return R.drawable.ic_swap_horiz_48px;
            case "akun": return R.drawable.ic_face_48px;
            default: return 0;
        }
    }

    /** Spinner position of a product count (2, 4, 6 … 20). */
    public static int getPositionProduk(int jumlah) {
        // Count 2 gives 0, 4 gives 1, 20 gives 9. An odd count such as 5 falls on 4's position,
        // and values below 4 or above 20 are clamped to 0 or 9.
        return Math.max(0, Math.min(9, jumlah / 2 - 1));
    }

    public static void setSpinnerData(Activity activity, Spinner jarak_atas, Spinner jarak_bawah, Spinner jumlah_produk) {
        ArrayList<String> jarak = new ArrayList<>();
        // 31 entries, so a margin's position equals its dp value.
        for (int i = 0; i <= 30; i++) jarak.add(i + "dp");
        ArrayList<String> jumlah = new ArrayList<>();
        // Ten entries, 2 to 20 in steps of 2, matching getPositionProduk's positions.
        for (int i = 2; i <= 20; i += 2) jumlah.add(String.valueOf(i));
        jarak_atas.setAdapter(spinnerAdapter(activity, jarak));
        jarak_bawah.setAdapter(spinnerAdapter(activity, jarak));
        jumlah_produk.setAdapter(spinnerAdapter(activity, jumlah));
    }

    private static ArrayAdapter<String> spinnerAdapter(Context context, ArrayList<String> data) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    // ---- product form: variants, wholesale prices and cashback ----

    /**
     * Wires the colour and size buttons (each adds one entry to its list and shows the list in
     * its field) and the wholesale-price button (rows in hargaG, reported to the activity's or
     * fragment's setHargaGrosir).
     */
    public static void initializeVarian(final FragmentActivity activity, Button add_warna, Button add_ukuran,
                                        ImageButton hapus_ukuran, ImageButton hapus_warna, final EditText warna,
                                        final EditText ukuran, final ArrayList<String> listWarna,
                                        final ArrayList<String> listUkuran, Button harga_grosir,
                                        final ArrayList<hargaGrosir> hargaG) {
        varianButton(activity, add_warna, hapus_warna, warna, listWarna, "Tambah warna");
        varianButton(activity, add_ukuran, hapus_ukuran, ukuran, listUkuran, "Tambah ukuran");
        harga_grosir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first opening an empty editable row is added, so there is always a row to
                // type into.
                if (hargaG.isEmpty()) {
                    setHargaGrosirEdit(activity, "", "", hargaG);
                }
                showHargaGrosir(activity, hargaG);
            }
        });
    }

    private static void varianButton(final Activity activity, Button tambah, ImageButton hapus, final EditText field,
                                     final ArrayList<String> list, final String judul) {
        tambah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText input = new EditText(activity);
                new AlertDialog.Builder(activity).setTitle(judul).setView(input)
                        .setPositiveButton("Tambah", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Commas become spaces so that the joined list splits back on
                                // commas. Empty input is ignored.
                                String isi = input.getText().toString().trim().replace(",", " ");
                                if (!isi.isEmpty()) {
                                    list.add(isi);
                                    field.setText(TextUtils.join(",", list));
                                    // Once a list is in use, the field is edited only through the
                                    // buttons; hapus enables it again.
                                    field.setEnabled(false);
                                }
                            }
                        }).setNegativeButton("Batal", null).show();
            }
        });
        hapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the caller's list itself, not a copy.
                list.clear();
                field.setText("");
                field.setEnabled(true);
            }
        });
    }

    /** Adds one wholesale row; a filled row is a saved tier and is locked. */
    public static void setHargaGrosirEdit(Activity activity, String jumlah, String harga, ArrayList<hargaGrosir> hargaG) {
        EditText jumlah_produk = new EditText(activity);
        jumlah_produk.setHint("Jumlah minimal");
        jumlah_produk.setInputType(InputType.TYPE_CLASS_NUMBER);
        jumlah_produk.setText(jumlah);
        EditTextCurrency harga_grosir = new EditTextCurrency(activity);
        harga_grosir.setHint("Harga grosir");
        harga_grosir.setText(harga);
        // A row given a jumlah is a saved tier, so both fields are disabled. An empty jumlah makes
        // the new editable row.
        if (!jumlah.isEmpty()) {
            jumlah_produk.setEnabled(false);
            harga_grosir.setEnabled(false);
        }
        // These views live in hargaG and are reused by every later opening of the dialog.
        hargaG.add(new hargaGrosir(jumlah_produk, harga_grosir));
    }

    private static void showHargaGrosir(final FragmentActivity activity, final ArrayList<hargaGrosir> hargaG) {
        // The listener is resolved once, when the dialog opens.
        final setHargaGrosir listener = grosirListener(activity);
        final LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (hargaGrosir row : hargaG) {
            addRow(list, row);
        }
        // The positive button gets a null listener here and a view listener after show();
        // replacing it that way keeps "Tambah" from closing the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Harga grosir").setView(list)
                .setPositiveButton("Tambah", null)
                .setNeutralButton("Reset", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onHargaReset();
                    }
                })
                .setNegativeButton("Selesai", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onHargaGrosirSet();
                    }
                }).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the last row is checked. Its jumlah must exceed the row before it, or 1 for
                // the first row: after a tier of 10, 10 is rejected and 11 is accepted. The price
                // must be above 0. A valid row is locked, and a new empty row is added to hargaG
                // and to the open dialog.
                hargaGrosir input = hargaG.get(hargaG.size() - 1);
                String jumlah = input.getJumlah_produk().getText().toString();
                int sebelumnya = hargaG.size() > 1
                        ? Integer.parseInt(hargaG.get(hargaG.size() - 2).getJumlah_produk().getText().toString()) : 1;
                if (jumlah.isEmpty() || Integer.parseInt(jumlah) <= sebelumnya) {
                    input.getJumlah_produk().setError("Jumlah harus lebih dari " + sebelumnya);
                } else if (input.getHarga_grosir().getCleanIntValue() <= 0) {
                    input.getHarga_grosir().setError("Masukkan harga grosir");
                } else {
                    input.getJumlah_produk().setEnabled(false);
                    input.getHarga_grosir().setEnabled(false);
                    setHargaGrosirEdit(activity, "", "", hargaG);
                    addRow(list, hargaG.get(hargaG.size() - 1));
                }
            }
        });
    }

    private static void addRow(LinearLayout list, hargaGrosir row) {
        LinearLayout baris = new LinearLayout(list.getContext());
        for (View view : new View[]{row.getJumlah_produk(), row.getHarga_grosir()}) {
            // A view can have only one parent, and these may still sit in a row from an earlier
            // opening, so they are detached first.
            if (view.getParent() != null) {
                ((LinearLayout) view.getParent()).removeView(view);
            }
            // A width of 0 with weight 1 splits the row into equal halves.
            baris.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        list.addView(baris);
    }

    /** The open DialogBulk when there is one, else the activity itself. */
    private static setHargaGrosir grosirListener(FragmentActivity activity) {
        androidx.fragment.app.Fragment bulk = activity.getSupportFragmentManager().findFragmentByTag("bulk");
        // When no fragment tagged "bulk" implements the interface, the activity must, because the
        // cast is unchecked.
        return bulk instanceof setHargaGrosir ? (setHargaGrosir) bulk : (setHargaGrosir) activity;
    }

    /**
     * Edits a cashback (tipe_cashback persen or nominal, jumlah_cashback, maksimal_cashback,
     * minimum_pembelian) and hands it to the fragment, or else the activity, as CashbackListener.
     */
    public static void addCashback(final FragmentActivity activity, JSONObject cashback, final DialogFragment fragment) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final RadioGroup tipe = new RadioGroup(activity);
        RadioButton persen = new RadioButton(activity);
        persen.setText("Persen");
        // Generated ids let check() and getCheckedRadioButtonId() tell the two buttons apart.
        persen.setId(View.generateViewId());
        RadioButton nominal = new RadioButton(activity);
        nominal.setText("Nominal");
        nominal.setId(View.generateViewId());
        tipe.addView(persen);
        tipe.addView(nominal);
        // These fields are in the default grouped mode, so the percentage is grouped as well.
        final EditTextCurrency jumlah = new EditTextCurrency(activity);
        jumlah.setHint("Jumlah cashback");
        final EditTextCurrency maksimal = new EditTextCurrency(activity);
        maksimal.setHint("Maksimal cashback");
        final EditTextCurrency minimum = new EditTextCurrency(activity);
        minimum.setHint("Minimal pembelian");
        form.addView(tipe);
        form.addView(jumlah);
        form.addView(maksimal);
        form.addView(minimum);
        // A null cashback, or one without tipe_cashback, starts on persen.
        boolean isPersen = cashback == null || cashback.optString("tipe_cashback", "persen").equals("persen");
        tipe.check(isPersen ? persen.getId() : nominal.getId());
        if (cashback != null) {
            jumlah.setText(cashback.optString("jumlah_cashback"));
            maksimal.setText(cashback.optString("maksimal_cashback"));
            minimum.setText(cashback.optString("minimum_pembelian"));
        }
        final int idPersen = persen.getId();
        new AlertDialog.Builder(activity).setTitle("Cashback").setView(form)
                .setPositiveButton("Simpan", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject hasil = new JSONObject();
                        try {
                            hasil.put("tipe_cashback", tipe.getCheckedRadioButtonId() == idPersen ? "persen" : "nominal");
                            hasil.put("jumlah_cashback", jumlah.getCleanIntValueString());
                            hasil.put("maksimal_cashback", maksimal.getCleanIntValueString());
                            hasil.put("minimum_pembelian", minimum.getCleanIntValueString());
                        } catch (JSONException e) {
                        }
                        // Amounts are saved as plain digit strings. A jumlah of 0 or empty only
                        // shows a warning, the dialog still closes, and no listener is called.
                        // Otherwise the fragment receives the result if it is a CashbackListener,
                        // and the activity otherwise.
                        if (jumlah.getCleanIntValue() <= 0) {
                            Toasty.warning(activity, "Masukkan jumlah cashback", Toast.LENGTH_LONG).show();
                        } else {
                            ((CashbackListener) (fragment instanceof CashbackListener ? fragment : activity)).onCashbackSelected(hasil);
                        }
                    }
                }).setNegativeButton("Batal", null).show();
    }

    /**
     * Persen with jumlah "10", maksimal "50000" and minimum "100000" reads "Cashback 10%, maksimal
     * Rp 50.000, dengan minimal pembelian Rp 100.000". Any other type shows jumlah as an amount
     * instead of a percentage.
     */
    public static String showCashbackInfoJson(JSONObject cashback) {
        StringBuilder info = new StringBuilder("Cashback ");
        if (cashback.optString("tipe_cashback").equals("persen")) {
            info.append(cashback.optString("jumlah_cashback")).append("%, maksimal ")
                    .append(getAngkaHarga(cashback.optString("maksimal_cashback")));
        } else {
            info.append(getAngkaHarga(cashback.optString("jumlah_cashback")));
        }
        return info.append(", dengan minimal pembelian ").append(getAngkaHarga(cashback.optString("minimum_pembelian"))).toString();
    }
}
