/*
 * Robolectric tests drive the main screen's Aplikasi tab through its dialogs and child screens,
 * then check what landed in the backend's tables, the toasts and the dialog texts. Each test
 * except the last first calls aplikasiTab, which logs an owner in with a plan, starts MainActivity
 * and selects the tab, so the helpers that click menu items can find them on main. The owner map
 * and the first aplikasi row are shared state: tests write to them to set up a case and read them
 * to see the result. Since saves finish asynchronously, most checks wait with waitUntil rather
 * than asserting at once.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.APLIKASI.GenerateStoreActivity;
import com.alrozo.APLIKASI.JASA.ActivityJasaUpload;
import com.alrozo.APLIKASI.SaranActivity;
import com.alrozo.APLIKASI.UbahPassword;
import com.alrozo.DASHBOARD.MainActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The Aplikasi tab's screens and dialogs, and the email-verification screen. */
public class AplikasiTest extends AppTest {

    /**
     * Set by aplikasiTab; opened and screen click menu items on it, so both need aplikasiTab to
     * have run first.
     */
    private MainActivity main;
    /**
     * Tests read the owner's password from this map and send its id_client and token with direct
     * posts.
     */
    private Map<String, Object> owner;

    /** The Aplikasi tab of the main screen, once it has loaded the store's status. */
    private void aplikasiTab(String plan) throws Exception {
        owner = loggedInOwner("budi@toko.id");
        // The plan goes on the owner map before MainActivity starts, so the first load already
        // sees it; "bisnis" is what lets the custom domain flow run in bisnisSetsUpItsOwnDomain.
        owner.put("status_premium", plan);
        main = start(MainActivity.class, new Intent());
        // A filled package label shows the store's status has loaded; only then is tab 3, the
        // Aplikasi tab, selected, so its menus act on loaded data.
        waitUntil(() -> ((TextView) main.findViewById(R.id.txt_paket_aplikasi)).length() > 0);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
    }

    /**
     * The store under test is the aplikasi table's first row; tests put values on it before
     * opening a screen, as versi 3 and versi_aktif 2 in anApkUpdateIsAnnouncedToMembers, and read
     * saved fields from it afterwards.
     */
    private Map<String, Object> app() {
        return backend.table("aplikasi").get(0);
    }

    /** The content of the dialog fragment shown under a tag, once shown. */
    private View opened(int menu, String tag) {
        // Fragment transactions commit asynchronously, so idle runs them first; without it
        // findFragmentByTag would return null and getView would throw a NullPointerException.
        main.findViewById(menu).performClick();
        idle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /**
     * Returns the activity that main starts next after the click, such as SaranActivity for the
     * feedback menu.
     */
    private Activity screen(int menu) throws Exception {
        main.findViewById(menu).performClick();
        return next(main);
    }

    private static void press(int button) {
        // The latest dialog is either an AppCompat AlertDialog or a framework one
        // (TimePickerDialog extends the framework class), so both casts are handled; the button
        // constants are shared by the two, and idle then runs the click's posted work.
        Dialog shown = ShadowDialog.getLatestDialog();
        (shown instanceof AlertDialog ? ((AlertDialog) shown).getButton(button) : ((android.app.AlertDialog) shown).getButton(button)).performClick();
        idle();
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private static void type(View in, int id, String text) {
        ((EditText) in.findViewById(id)).setText(text);
    }

    @Test
    public void advancedSettingsAreSavedWithTheirNominalsMembershipAndPoints() throws Exception {
        aplikasiTab("free");
        // The Gold membership of store 1 is added before the dialog opens, so the "gol" search
        // below finds it as item 0.
        backend.table("membership").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_ship", "1", "nama_ship", "Gold")));
        View lanjutan = opened(R.id.menu_pengaturan_lanjutan, "pengaturan_lanjutan");
        ((CompoundButton) lanjutan.findViewById(R.id.metode_cod)).setChecked(true);

        // One nominal of 10000 is added with the OK button and the popup is closed, which saves
        // the nominal list as ["10000"].
        lanjutan.findViewById(R.id.btn_nominal_cepat).performClick();
        Dialog nominal = ShadowDialog.getLatestDialog();
        type(nominal.getWindow().getDecorView(), R.id.txt_nominal, "10000");
        nominal.findViewById(R.id.btn_nominalok).performClick();
        nominal.findViewById(R.id.btn_nominalselesai).performClick();

        // Searching "gol" fills the list asynchronously; choosing item 0 and confirming shows
        // "Gold" and later saves its id_ship "1" as set_ship_auto.
        lanjutan.findViewById(R.id.edit_auto_ship).performClick();
        Dialog cari = ShadowDialog.getLatestDialog();
        type(cari.getWindow().getDecorView(), R.id.cari_popup, "gol");
        cari.findViewById(R.id.tombol_caripopup).performClick();
        ListView found = cari.findViewById(R.id.list_data_pop);
        waitUntil(() -> found.getAdapter() != null);
        found.performItemClick(null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Gold", text(lanjutan, R.id.txt_auto_ship));

        // Points for new members: digits beyond an int are refused, then 25 is kept.
        View poin = lanjutan.findViewById(R.id.edit_poin_member_baru);
        // Each click on the edit button toggles the field: the first makes it editable, the next
        // checks and locks it. 99999999999 exceeds the int maximum 2147483647, so it is refused
        // with a toast and the field stays open; 25 passes and the field is disabled.
        poin.performClick();
        type(lanjutan, R.id.txt_poin_member_baru, "99999999999");
        poin.performClick();
        assertEquals("Masukkan hanya angka", toast());
        type(lanjutan, R.id.txt_poin_member_baru, "25");
        poin.performClick();
        assertFalse(lanjutan.findViewById(R.id.txt_poin_member_baru).isEnabled());

        lanjutan.findViewById(R.id.simpan_pengaturan_lanjut).performClick();
        // The settings are also kept locally, and set_ship_auto only appears there once the save
        // has returned, so this wait marks the end of the save before the row is read.
        waitUntil(() -> GueUtils.getPengaturanLanjutan(main).contains("set_ship_auto"));
        JSONObject saved = new JSONObject((String) app().get("pengaturan_lanjutan"));
        assertTrue(saved.getJSONObject("metode_pembayaran").getBoolean("cod"));
        assertEquals("[\"10000\"]", saved.getJSONArray("nominal").toString());
        assertEquals("1", saved.getString("set_ship_auto"));
        assertEquals("25", saved.getString("poin"));

        // Opened again, the dialog starts from what was saved.
        lanjutan = opened(R.id.menu_pengaturan_lanjutan, "pengaturan_lanjutan");
        assertTrue(((CompoundButton) lanjutan.findViewById(R.id.metode_cod)).isChecked());
        assertEquals("25", text(lanjutan, R.id.txt_poin_member_baru));
    }

    @Test
    public void anApkUpdateIsAnnouncedToMembers() throws Exception {
        aplikasiTab("free");
        // Version 3 is newer than active version 2, so the update dialog marks a new APK;
        // confirming makes 3 the active version and stores the release notes.
        app().put("versi", 3);
        app().put("versi_aktif", 2);
        View lanjutan = opened(R.id.menu_pengaturan_lanjutan, "pengaturan_lanjutan");
        lanjutan.findViewById(R.id.btn_updateapk).performClick();
        idle();
        View update = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("updateapk")).getView();
        waitUntil(() -> text(update, R.id.txt_apk_terbaru).equals("3"));
        assertEquals("2", text(update, R.id.txt_apk_sekarang));
        assertEquals(View.VISIBLE, update.findViewById(R.id.txt_apkisnew).getVisibility());
        type(update, R.id.txt_catatan_rilis, "Perbaikan keranjang");
        update.findViewById(R.id.btn_konfirmapk).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Info update berhasil disimpan".equals(toast()));
        assertEquals(3, app().get("versi_aktif"));
        assertEquals("Perbaikan keranjang", app().get("catatan_rilis"));
    }

    @Test
    public void theFreePlanKeepsTheFreeDomain() throws Exception {
        aplikasiTab("free");
        View domain = opened(R.id.menu_domain, "domain");
        assertEquals("https://tokobudi1.olshopku.com", text(domain, R.id.domain_olshopku));
        // On the free plan the kedaiq and custom domains are refused with a dialog naming the
        // plans that allow them, and the jualan choice is also dismissed, so the save keeps
        // olshopku.com.
        domain.findViewById(R.id.domain_kedaiq).performClick();
        assertTrue(dialog().contains("Domain kedaiq.com dapat digunakan pada paket PRO dan BISNIS."));
        press(DialogInterface.BUTTON_NEGATIVE);
        domain.findViewById(R.id.domain_kostum).performClick();
        assertTrue(dialog().contains("Kostum Domain hanya bisa digunakan pada paket BISNIS."));
        press(DialogInterface.BUTTON_NEGATIVE);
        domain.findViewById(R.id.domain_jualan).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        domain.findViewById(R.id.simpan_domain).performClick();
        waitUntil(() -> "Perubahan domain berhasil".equals(toast()));
        assertEquals("olshopku.com", app().get("website_baru"));
        assertEquals(1, app().get("website_legacy"));
        waitUntil(() -> GueUtils.getWebsiteOlshop(main).equals("https://tokobudi1.olshopku.com"));
    }

    @Test
    public void bisnisSetsUpItsOwnDomain() throws Exception {
        aplikasiTab("bisnis");
        View domain = opened(R.id.menu_domain, "domain");
        domain.findViewById(R.id.domain_site).performClick();
        // On the bisnis plan the custom domain choice opens its own fragment, tagged kostumdomain,
        // instead of a refusal.
        domain.findViewById(R.id.domain_kostum).performClick();
        idle();
        View kostum = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("kostumdomain")).getView();
        // The one button moves through stages: "Periksa Domain" checks the name, which must not be
        // empty, then the name servers are shown, then a further click turns it into "Konfirmasi",
        // whose click saves the domain.
        waitUntil(() -> text(kostum, R.id.btn_konfirmdomain).equals("Periksa Domain"));
        kostum.findViewById(R.id.btn_konfirmdomain).performClick();
        assertEquals("Silahkan isi nama domain", ((EditText) kostum.findViewById(R.id.txt_nama_domain)).getError().toString());
        type(kostum, R.id.txt_nama_domain, "https://tokobudi.com");
        kostum.findViewById(R.id.btn_konfirmdomain).performClick();
        assertTrue(dialog().contains("Apa anda yakin sebagai pemilik domain tokobudi.com ini?"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> text(kostum, R.id.txt_nameserver1).equals("ns1.toko-dns.example"));
        kostum.findViewById(R.id.btn_konfirmdomain).performClick();
        waitUntil(() -> text(kostum, R.id.btn_konfirmdomain).equals("Konfirmasi"));
        kostum.findViewById(R.id.btn_konfirmdomain).performClick();
        waitUntil(() -> "https://tokobudi.com".equals(app().get("website")));
        assertEquals("kostum", app().get("website_baru"));
        waitUntil(() -> GueUtils.getWebsiteOlshop(main).equals("https://tokobudi.com"));
    }

    @Test
    public void openingDaysAndHoursAreSaved() throws Exception {
        aplikasiTab("free");
        int[] hari = {R.id.checkBox, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5, R.id.checkBox6, R.id.checkBox7};
        // With every day unchecked there is nothing to save.
        View kosong = opened(R.id.menu_libur, "libur");
        // All seven days start checked, so one click on each leaves none; saving then shows a
        // dialog asking for at least one day.
        for (int id : hari) {
            kosong.findViewById(id).performClick();
        }
        kosong.findViewById(R.id.simpan_waktu).performClick();
        assertTrue(dialog().contains("Anda belum memilih waktu toko buka, silahkan pilih minimal 1."));
        press(DialogInterface.BUTTON_NEGATIVE);
        // The empty dialog is closed so that the next open starts fresh from the stored days.
        kosong.findViewById(R.id.button_close).performClick();

        View libur = opened(R.id.menu_libur, "libur");
        assertEquals("Senin. Toko selalu buka", text(libur, R.id.checkBox));
        type(libur, R.id.edit_toko_tutup, "Sedang libur");
        // Day 6 is unchecked, day 7 is unchecked and checked again, and checking it opens the
        // hours dialog picked up below.
        libur.findViewById(R.id.checkBox6).performClick();
        libur.findViewById(R.id.checkBox7).performClick();
        libur.findViewById(R.id.checkBox7).performClick();
        Dialog jam = ShadowDialog.getLatestDialog();
        jam.findViewById(R.id.jam_mulai).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(17, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        // Closing before opening cannot be saved.
        assertEquals("Silahkan set jam tutup setelah jam buka toko.", text(jam.getWindow().getDecorView(), R.id.jam_info));
        assertEquals(View.INVISIBLE, jam.findViewById(R.id.btn_ok_jam).getVisibility());
        jam.findViewById(R.id.jam_mulai).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(8, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        jam.findViewById(R.id.jam_tutup).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(17, 30);
        press(DialogInterface.BUTTON_POSITIVE);
        // 08:00 to 17:30 is 9 hours 30 minutes, reported as 9, so only whole hours are shown.
        assertEquals("Toko anda akan buka selama 9 jam.", text(jam.getWindow().getDecorView(), R.id.jam_info));
        jam.findViewById(R.id.btn_ok_jam).performClick();
        assertEquals("Minggu. Jam buka 08:00 - 17:30", text(libur, R.id.checkBox7));
        libur.findViewById(R.id.simpan_waktu).performClick();
        waitUntil(() -> app().containsKey("hari_buka"));
        // hari_buka lists the checked days 1 to 7 without 6; hari_buka_new is keyed by day number
        // as text, with the closing time under "c" for day 7.
        assertEquals("[1,2,3,4,5,7]", app().get("hari_buka"));
        JSONObject jamBuka = new JSONObject((String) app().get("hari_buka_new"));
        assertFalse(jamBuka.has("6"));
        assertEquals("17:30", jamBuka.getJSONObject("7").getString("c"));
        assertEquals("Sedang libur", app().get("pesan_libur"));
    }

    @Test
    public void maintenanceModeLetsOneMemberIn() throws Exception {
        aplikasiTab("free");
        main.findViewById(R.id.menu_maintenance).performClick();
        Dialog maintenance = ShadowDialog.getLatestDialog();
        EditText cari = maintenance.findViewById(R.id.cari_member);
        cari.setText("sari");
        maintenance.findViewById(R.id.tombol_carimember).performClick();
        // "sari" has 4 characters and the search needs at least 5, so it sets an error; "sari@"
        // has 5 and runs the search.
        assertEquals("Masukkan minimal 5 karakter untuk mulai pencarian", cari.getError().toString());
        cari.setText("sari@");
        maintenance.findViewById(R.id.tombol_carimember).performClick();
        ListView found = maintenance.findViewById(R.id.list_data_pop);
        waitUntil(() -> found.getAdapter() != null);
        assertEquals("Sari Dewi (sari@contoh.example)", found.getAdapter().getItem(0));
        found.performItemClick(null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        // Picking the first match and confirming turns maintenance on, stored as "2" on the row.
        waitUntil(() -> "2".equals(app().get("maintenance")));
        // The tab reloads the store's state after each save and sets the switch from it.
        settle();

        // Clicking the switch again turns maintenance off, stored as "none"; settle lets the tab
        // reload so the switch reflects it.
        main.findViewById(R.id.menu_maintenance).performClick();
        waitUntil(() -> "none".equals(app().get("maintenance")));
        settle();
        // Cancelling the member choice leaves maintenance off.
        main.findViewById(R.id.menu_maintenance).performClick();
        // The switch opens the member dialog again; cancelling it saves nothing and leaves the
        // switch unchecked.
        ShadowDialog.getLatestDialog().findViewById(R.id.batal_tombol).performClick();
        assertFalse(((CompoundButton) main.findViewById(R.id.menu_maintenance)).isChecked());
    }

    @Test
    public void cachesAreClearedUpToADailyLimit() throws Exception {
        aplikasiTab("free");
        // Three clears succeed in a row and the fourth is refused with the limit toast; waiting
        // for the cache dialog to close keeps each round from acting on the previous dialog.
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.menu_cache).performClick();
            Dialog cache = ShadowDialog.getLatestDialog();
            cache.findViewById(R.id.btn_cache_openapi).performClick();
            assertTrue(dialog().contains("Apa anda yakin ingin menghapus cache open api?"));
            press(DialogInterface.BUTTON_POSITIVE);
            waitUntil(() -> !cache.isShowing());
            assertEquals("Data cache berhasil dihapus", toast());
        }
        main.findViewById(R.id.menu_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cache_openapi).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Anda sudah mencapai limit penghapusan data cache".equals(toast()));
    }

    @Test
    public void anAppBundleIsOrderedAndThenOffered() throws Exception {
        aplikasiTab("free");
        Activity aab = screen(R.id.menu_generate_aab);
        assertTrue(aab instanceof GenerateStoreActivity);
        waitUntil(() -> aab.findViewById(R.id.generate_progress).getVisibility() == View.GONE);
        // Before any order the download card is hidden; the first order shows that the file is
        // being built, and a second click while it builds only asks to wait for the notification.
        assertEquals(View.GONE, aab.findViewById(R.id.generate_card_aab).getVisibility());
        aab.findViewById(R.id.jadikan_apk).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> dialog().contains("Server kami sedang membuat file .aab anda."));
        aab.findViewById(R.id.jadikan_apk).performClick();
        assertTrue(dialog().contains("Silahkan tunggu notifikasi file selesai dibuat"));

        // Opened anew, the screen shows the finished build: version 1 with a link ending in
        // /tokobudi1-1.aab.
        Activity again = screen(R.id.menu_generate_aab);
        waitUntil(() -> again.findViewById(R.id.generate_card_aab).getVisibility() == View.VISIBLE);
        assertEquals("Versi : 1", text(again.getWindow().getDecorView(), R.id.versi_aab));
        assertTrue(text(again.getWindow().getDecorView(), R.id.generate_link_aab).endsWith("/tokobudi1-1.aab"));
        // Five a day: the sixth order is refused.
        for (int i = 0; i < 4; i++) {
            // One order came from the screen and these four direct posts make five, so the order
            // placed next is the sixth and is refused with the daily limit toast.
            post("aplikasi/generate_aab.php", "id_client", (String) owner.get("id_client"), "token", (String) owner.get("token"));
        }
        again.findViewById(R.id.jadikan_apk).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Anda sudah melakukan max 5x pembuatan aab dalam sehari, silahkan coba kembali besok.".equals(toast()));
    }

    @Test
    public void uploadServicesOfferAWhatsAppChat() throws Exception {
        aplikasiTab("free");
        Activity jasa = screen(R.id.menu_jasa_upload);
        assertTrue(jasa instanceof ActivityJasaUpload);
        RecyclerView list = jasa.findViewById(R.id.rv_jasa);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Measuring and laying out the list makes the RecyclerView create its item views; without
        // it getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertTrue(texts(list).contains("Upload Cepat"));
        list.getChildAt(0).performClick();
        assertTrue(dialog().contains("Garansi jika apk dihapus playstore= 30 hari"));
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the service dialog starts an activity whose data is a WhatsApp chat URL with
        // the number as a query parameter.
        assertEquals("https://api.whatsapp.com/send?phone=6281200000031", shadowOf(jasa).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackNeedsMoreThanFiftyCharacters() throws Exception {
        aplikasiTab("free");
        Activity saran = screen(R.id.menu_saran);
        assertTrue(saran instanceof SaranActivity);
        RichEditor editor = saran.findViewById(R.id.editor);
        saran.findViewById(R.id.simpan_masukkan).performClick();
        assertEquals("Silahkan masukkan saran anda", toast());
        // "Bagus" is 5 letters (12 characters with tags), so it is refused; the next text is 55
        // letters, 62 with tags, so it passes either way and is stored exactly as the HTML given.
        editor.setHtml("<b>Bagus</b>");
        saran.findViewById(R.id.simpan_masukkan).performClick();
        assertEquals("Minimal 50 huruf", toast());
        String html = "<p>Mohon tambahkan laporan penjualan per minggu di dasbor.</p>";
        editor.setHtml(html);
        saran.findViewById(R.id.simpan_masukkan).performClick();
        waitUntil(() -> dialog().contains("Kami telah menyimpan masukkan Anda."));
        assertEquals(html, backend.table("saran").get(0).get("simpan"));
    }

    @Test
    public void thePasswordIsChangedAfterItsChecks() throws Exception {
        aplikasiTab("free");
        Activity ubah = screen(R.id.menu_ubah_password);
        assertTrue(ubah instanceof UbahPassword);
        View v = ubah.getWindow().getDecorView();
        // The checks run in order: an empty old password sets its error first, then a confirmation
        // differing from the new password ("rahasia3" against "rahasia2") sets an error on the
        // confirm field.
        ubah.findViewById(R.id.ubah_btn).performClick();
        assertEquals("Masukkan password lama", ((EditText) ubah.findViewById(R.id.pass_lama)).getError().toString());
        type(v, R.id.pass_lama, "salah");
        type(v, R.id.pass_baru, "rahasia2");
        type(v, R.id.konfirm_baru, "rahasia3");
        ubah.findViewById(R.id.ubah_btn).performClick();
        assertEquals("Tidak cocok. Masukkan password yang sama dengan kolom diatas", ((EditText) ubah.findViewById(R.id.konfirm_baru)).getError().toString());
        type(v, R.id.konfirm_baru, "rahasia2");
        // A wrong old password is only reported after the request returns, hence the wait; with
        // "rahasia1" the change succeeds and the owner map then holds "rahasia2".
        ubah.findViewById(R.id.ubah_btn).performClick();
        waitUntil(() -> ((EditText) ubah.findViewById(R.id.pass_lama)).getError() != null
                && ((EditText) ubah.findViewById(R.id.pass_lama)).getError().toString().equals("Passowrd lama anda salah"));
        type(v, R.id.pass_lama, "rahasia1");
        ubah.findViewById(R.id.ubah_btn).performClick();
        waitUntil(() -> dialog().contains("Password anda telah diubah."));
        assertEquals("rahasia2", owner.get("password"));

        // The reset email from the same screen.
        ubah.findViewById(R.id.lupa_password_login).performClick();
        Dialog reset = ShadowDialog.getLatestDialog();
        type(reset.getWindow().getDecorView(), R.id.email_reset, "budi@toko.id");
        reset.findViewById(R.id.reset_password_btn).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> dialog().contains("Email reset password berhasil dikirim"));
    }

    @Test
    public void theVerificationEmailIsSentOncePerScreen() throws Exception {
        // No tab is needed here, so the owner is logged in and VerifikasiActivity is started
        // directly with the email extra.
        loggedInOwner("budi@toko.id");
        VerifikasiActivity salah = start(VerifikasiActivity.class, new Intent().putExtra("email", "budi@toko"));
        salah.findViewById(R.id.button_kirim_ulang).performClick();
        waitUntil(() -> "Email gagal dikirim, pastikan format penulisan email sudah benar.".equals(toast()));
        VerifikasiActivity verifikasi = start(VerifikasiActivity.class, new Intent().putExtra("email", "budi@toko.id"));
        assertEquals("budi@toko.id", text(verifikasi.getWindow().getDecorView(), R.id.verif_email));
        verifikasi.findViewById(R.id.button_kirim_ulang).performClick();
        waitUntil(() -> "Email telah berhasil dikirim".equals(toast()));
        assertFalse(verifikasi.findViewById(R.id.button_kirim_ulang).isEnabled());
    }
}
