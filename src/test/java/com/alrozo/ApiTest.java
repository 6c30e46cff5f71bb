/*
 * Drives ApiActivity, opened from the dashboard's integration card, through the API key page and
 * each integration dialog on its second tab: Digiflazz, the payment gateways, PG-Oke, the payment
 * page builder, OkeConnect, TopupKuy, APIGames and the PPOB settings. Fixtures are seeded straight
 * into the fake backend's tables (barang, integrasi, produk_ppob, member) and assertions read the
 * same maps back, so each saved setting is checked where it lands. UI waits go through helpers
 * that poll: showing and tap search the shown dialogs newest first, reopened clicks until a fresh
 * dialog with the wanted text stays up, and row waits for a laid-out list item. The api field
 * holds the activity that open() started last, so every helper that uses it needs open() to have
 * run first.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.TOKO.API.ApiActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The API page and every integration card of ApiActivity, opened from the dashboard. */
public class ApiTest extends AppTest {

    /**
     * A 30-character key that each setting form accepts where "short" is refused;
     * KEY.toLowerCase() serves where a second, different key is needed.
     */
    private static final String KEY = "K".repeat(30);
    /**
     * Set by each open(); after api.finish() and another open(), it refers to the new activity.
     */
    private ApiActivity api;

    // ---- helpers ----

    /** The dashboard's integration card, from the launcher, once the Aplikasi tab knows the plan. */
    private ApiActivity open() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        waitUntil(() -> ((TextView) main.findViewById(R.id.txt_paket_aplikasi)).length() > 0);
        main.findViewById(R.id.tokopedia_import_card).performClick();
        api = (ApiActivity) next(main);
        return api;
    }

    /**
     * The owner row is the map the backend serves, so putting "pro" into it makes later saves pass
     * the plan check that the free-plan test runs into.
     */
    private Map<String, Object> paidOwner() throws Exception {
        Map<String, Object> owner = loggedInOwner("budi@toko.id");
        owner.put("status_premium", "pro");
        return owner;
    }

    /** Clicks a view of the integrations tab and returns the dialog fragment it shows. */
    private DialogFragment card(int card, String tag) {
        ((ViewPager) api.findViewById(R.id.viewpager_api)).setCurrentItem(1, false);
        idle();
        api.findViewById(card).performClick();
        idle();
        return (DialogFragment) api.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Lets the main looper's clock run on, for screens that load after a delay. */
    private static void later() {
        // Two seconds of main-looper time, enough for screens that post their load with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The dialog on screen that shows the text, the latest first. */
    private static Dialog showing(String text) {
        // Polls until a showing dialog contains the text, then searches once more to return it.
        waitUntil(() -> find(text) != null);
        return find(text);
    }

    /**
     * Scans newest to oldest and skips dismissed dialogs, so an older closed dialog with the same
     * text is never returned.
     */
    private static Dialog find(String text) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            Dialog d = all.get(i);
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                return d;
            }
        }
        return null;
    }

    /** Taps the button or list item with this label in the alert dialog on screen. */
    private static void tap(String label) {
        // Repeats until some alert has the label, so a tap issued before its dialog appears still
        // lands once the dialog shows.
        waitUntil(() -> tapped(label));
    }

    private static boolean tapped(String label) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            // Only showing androidx AlertDialogs are searched; other dialog types are skipped even
            // when they show the label.
            if (!all.get(i).isShowing() || !(all.get(i) instanceof AlertDialog)) {
                continue;
            }
            AlertDialog alert = (AlertDialog) all.get(i);
            // Buttons are tried in positive, negative, neutral order and must be visible with
            // exactly this text; a hidden button with the same label is passed over.
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = alert.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE && label.contentEquals(button.getText())) {
                    button.performClick();
                    idle();
                    return true;
                }
            }
            ListView items = alert.getListView();
            // When no button matches, the dialog's list items are compared by their string value;
            // performItemClick with a null view still runs the list's item listener.
            for (int j = 0; items != null && items.getAdapter() != null && j < items.getAdapter().getCount(); j++) {
                if (label.equals(String.valueOf(items.getAdapter().getItem(j)))) {
                    items.performItemClick(null, j, j);
                    idle();
                    return true;
                }
            }
        }
        // Returning false makes waitUntil call again, after the looper has had a chance to show
        // the dialog.
        return false;
    }

    /** Picks the first match of the shared search picker (SEARCH.DataSearch) and confirms it. */
    private static void pick() {
        // The picker fills its list asynchronously, so the first item is clicked only once the
        // adapter has entries; "Pilih" then confirms the choice.
        Dialog picker = showing("Cari Produk digital");
        ListView list = picker.findViewById(R.id.list_data_pop);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        tap("Pilih");
    }

    /** The dialog a button opens once it shows the text (the screen reloads its data after a save). */
    private static Dialog reopened(View button, String text) {
        // Each attempt clicks the button; a new dialog without the text (one built from data not
        // yet reloaded) is dismissed, so the attempt fails and the next one does not stack on top
        // of it.
        waitUntil(() -> {
            Dialog before = ShadowDialog.getLatestDialog();
            button.performClick();
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != before && !texts(d.getWindow().getDecorView()).contains(text)) {
                d.dismiss();
            }
            // The attempt succeeds only for a new dialog that is still showing. before may be null
            // on the first attempt, so any new dialog counts as different.
            return d != before && d.isShowing();
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Sets the text directly, without focus or keyboard, so only the field's text watchers react.
     */
    private static void type(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    private static void click(Dialog dialog, int view) {
        dialog.findViewById(view).performClick();
        idle();
    }

    /** Credits the member of a history's first top-up by hand, through its row's confirmation. */
    private static void creditByHand(RecyclerView rows) {
        // Row 0's click opens a menu with "Konfirmasi Saldo"; the second tap presses the button of
        // the same name in the confirmation that follows.
        row(rows, 0).performClick();
        tap("Konfirmasi Saldo");
        tap("Konfirmasi Saldo");
        waitUntil(() -> "Saldo berhasil di tambahkan ke member".equals(toast()));
    }

    /**
     * Text of the fragment's own dialog window, not of the activity behind it.
     */
    private static String shown(DialogFragment fragment) {
        return texts(fragment.getDialog().getWindow().getDecorView());
    }

    /** Row i of a list, laid out. */
    private static View row(RecyclerView list, int i) {
        // findViewHolderForAdapterPosition stays null until the adapter has the row and it is laid
        // out, which covers lists that fill after a backend call.
        waitUntil(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private Map<String, Object> barang(String id, String nama, String harga, String kode) {
        // id_aplikasi "1" ties the product to the first store; the image URL points at the local
        // test server; LinkedHashMap keeps the row mutable, so assertions can read prices the app
        // writes back.
        Map<String, Object> b = new LinkedHashMap<>(Map.of("id_aplikasi", "1", "id_barang", id, "nama_barang", nama,
                "harga_barang", harga, "stok_barang", "100", "id_kategori", "1", "url_gambar_barang", "http://127.0.0.1:18765/upload/files/produk" + id + ".jpg", "kode_produk", kode));
        backend.table("barang").add(b);
        return b;
    }

    /**
     * Returns the first integrasi row for the provider, or null while no such row exists.
     */
    private Map<String, Object> integrasi(String provider) {
        for (Map<String, Object> r : backend.table("integrasi")) {
            if (provider.equals(r.get("provider"))) {
                return r;
            }
        }
        return null;
    }

    // ---- the API page ----

    @Test
    public void generatingAKeyShowsItAndHandsOnTheCallbackSecret() throws Exception {
        loggedInOwner("budi@toko.id");
        open();
        waitUntil(() -> api.findViewById(R.id.api_progress).getVisibility() == View.GONE);
        // The token row stays hidden until a key exists.
        assertEquals(View.GONE, api.findViewById(R.id.token_linier).getVisibility());
        api.findViewById(R.id.btn_generatetoken).performClick();
        // The button opens a confirmation first; the key is generated only after its "Generate API
        // key" button is pressed.
        tap("Generate API key");
        waitUntil(() -> api.findViewById(R.id.token_linier).getVisibility() == View.VISIBLE);
        Map<String, Object> key = integrasi("api");
        assertEquals(key.get("token"), ((TextView) api.findViewById(R.id.token_api)).getText().toString());
        assertEquals("Generate ulang API key", ((Button) api.findViewById(R.id.btn_generatetoken)).getText().toString());
        assertEquals("API key berhasil dibuat", toast());
        // secretKey is a private field the page does not display, so it is read by reflection and
        // compared with the stored callback secret.
        Field secret = ApiActivity.class.getDeclaredField("secretKey");
        secret.setAccessible(true);
        assertEquals(key.get("secret_callback"), secret.get(api));

        // Opened again, the page shows the key and the open API token.
        api.finish();
        open();
        waitUntil(() -> ((TextView) api.findViewById(R.id.token_api)).length() > 0);
        assertEquals(key.get("token_openapi"), ((TextView) api.findViewById(R.id.open_token_api)).getText().toString());
    }

    @Test
    public void theIpWhitelistIsSavedAndOnlyValidAddressesPass() throws Exception {
        loggedInOwner("budi@toko.id");
        open();
        waitUntil(() -> api.findViewById(R.id.api_progress).getVisibility() == View.GONE);
        EditText ip = api.findViewById(R.id.txt_ipwhitelist);
        // The second line is a hostname, not an IP address, and it makes the whole list fail.
        ip.setText("203.0.113.7\nserver.toko");
        api.findViewById(R.id.btn_simpanip).performClick();
        waitUntil(() -> "Pastikan ada memasukkan IP Address yang benar.".equals(toast()));
        // The trailing newline leaves an empty last line that is not stored; the saved list holds
        // the two addresses in typed order.
        ip.setText("203.0.113.7\n198.51.100.2\n");
        api.findViewById(R.id.btn_simpanip).performClick();
        waitUntil(() -> "Whitelist IP berhasil simpan.".equals(toast()));
        assertEquals("[\"203.0.113.7\",\"198.51.100.2\"]", integrasi("api").get("ip"));
    }
    // ---- Digiflazz ----

    /** A digiflazz account with the products linked to their SKU codes. */
    private void digiflazz(String... linked) {
        // An active account record; each id passed in is linked as a product_ppob row, with id "1"
        // mapped to xl10 and any other id to pln20.
        backend.table("integrasi").add(new LinkedHashMap<>(Map.of("id_aplikasi", "1", "provider", "digiflazz", "status_wrapper", "aktif",
                "username", "budistore", "api_key", "k0123456789012345678901", "payload", "http://127.0.0.1:18765/callback/digiflazz/1", "secret_key", "s3cr3t")));
        for (String id : linked) {
            backend.table("produk_ppob").add(new LinkedHashMap<>(Map.of("id_aplikasi", "1", "provider", "digiflazz", "id_barang", id,
                    "kode_produk", id.equals("1") ? "xl10" : "pln20")));
        }
    }

    private DialogFragment digiOpen() {
        DialogFragment digi = card(R.id.card_digiflaz, "digiflazz");
        // Ready when a price ("Rp") is shown or the empty view is visible, so it works with or
        // without linked products.
        waitUntil(() -> shown(digi).contains("Rp") || digi.getView().findViewById(R.id.digi_nodata).getVisibility() == View.VISIBLE);
        return digi;
    }

    @Test
    public void digiflazzStartsWithTheAgreementThenTakesTheAccount() throws Exception {
        loggedInOwner("budi@toko.id");
        open();
        // Without an account record, opening the card shows the agreement first.
        card(R.id.card_digiflaz, "digiflazz");
        Dialog agreement = showing("Perjanjian integrasi Digiflazz");
        // Continuing without the checkbox puts the error on the checkbox itself.
        click(agreement, R.id.btn_aggrement);
        assertEquals("Anda harus menyetujui kebijakan dan perjanjian layanan dari TokoApp untuk melanjutkan.",
                ((TextView) agreement.findViewById(R.id.check_aggrement)).getError().toString());
        ((CheckBox) agreement.findViewById(R.id.check_aggrement)).setChecked(true);
        click(agreement, R.id.btn_aggrement);
        waitUntil(() -> "Layanan berhasil diaktifkan".equals(toast()));
        assertEquals("aktif", integrasi("digiflazz").get("status_wrapper"));

        // Opened again, the card reports the service and the settings take the account.
        api.finish();
        open();
        waitUntil(() -> "Aktif".contentEquals(((TextView) api.findViewById(R.id.status_digiflazz)).getText()));
        DialogFragment digi = digiOpen();
        digi.getView().findViewById(R.id.setting_digi).performClick();
        Dialog setting = showing("Pengaturan Digiflazz");
        type(setting, R.id.txt_digi_username, "budi");
        type(setting, R.id.txt_digi_apikey, "k0123456789012345678901");
        click(setting, R.id.btn_simpancallback);
        // "budi" is refused and "budistore" accepted, so the save stops at the username field
        // first.
        assertEquals("Masukkan username yang valid", ((EditText) setting.findViewById(R.id.txt_digi_username)).getError().toString());
        type(setting, R.id.txt_digi_username, "budistore");
        click(setting, R.id.btn_simpancallback);
        waitUntil(() -> "budistore".equals(integrasi("digiflazz").get("username")));
        // The settings dialog is rebuilt from the saved row, so reopened waits for the version
        // showing the payload URL after username@key.
        assertTrue(texts(reopened(digi.getView().findViewById(R.id.setting_digi), "Payload URL").getWindow().getDecorView()).contains("budistore@k0123456789012345678901\nPayload URL\nhttp://127.0.0.1:18765/callback/digiflazz/1"));
    }

    @Test
    public void digiflazzLinksProductsAndReportsTheirSkuStatus() throws Exception {
        loggedInOwner("budi@toko.id");
        barang("1", "Pulsa XL 10rb", "11000", "xl10");
        digiflazz();
        // A record of the older integration is migrated first.
        integrasi("digiflazz").put("migrasi", "1");
        open();
        DialogFragment digi = digiOpen();
        assertNull(integrasi("digiflazz").get("migrasi"));
        digi.getView().findViewById(R.id.fab_digi).performClick();
        pick();
        RecyclerView list = digi.getView().findViewById(R.id.rv_digiflazz);
        // A product picked but not saved shows the placeholder text in place of a code.
        waitUntil(() -> texts(row(list, 0)).contains("Simpan list untuk dapatkan kode"));
        // Leaving the app and coming back keeps the addition that is not saved yet.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(api);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(api);
        settle();
        assertTrue(texts(row(list, 0)).contains("Simpan list untuk dapatkan kode"));
        digi.getView().findViewById(R.id.simpan_digi).performClick();
        // After saving, the row shows the status and the supplier's name for the SKU, and the
        // stored kode_produk equals the product's own code xl10.
        waitUntil(() -> texts(row(list, 0)).contains("Aktif. (XL 10.000)"));
        assertTrue(texts(row(list, 0)).contains("Pulsa XL 10rb\nRp 11.000"));
        assertEquals("xl10", backend.table("produk_ppob").get(0).get("kode_produk"));

        digi.getView().findViewById(R.id.search_digi).performClick();
        Dialog search = showing("Terapkan filter");
        // "pln" matches no linked product, so the filter shows the empty view and its toast.
        type(search, R.id.nama_produk_digisearch, "pln");
        click(search, R.id.btn_terapkanfilterdigi);
        assertEquals("Data tidak ditemukan", toast());
        assertEquals(View.VISIBLE, digi.getView().findViewById(R.id.digi_nodata).getVisibility());
    }

    @Test
    public void thePriceAnalysisSetsSellingPricesFromDigiflazzPrices() throws Exception {
        loggedInOwner("budi@toko.id");
        Map<String, Object> xl = barang("1", "Pulsa XL 10rb", "9000", "xl10");
        digiflazz("1");
        open();
        DialogFragment digi = digiOpen();
        digi.getView().findViewById(R.id.setting_digi).performClick();
        click(showing("Pengaturan Digiflazz"), R.id.btn_analisa_ppob_digiflazz);
        DialogFragment analisa = (DialogFragment) api.getSupportFragmentManager().findFragmentByTag("analisa_ppob");
        View v = analisa.getView();
        waitUntil(() -> texts(v).contains("Pulsa XL 10rb"));
        // Edit mode enables selection; select-all and the edit button then open the price-change
        // dialog for every listed product.
        v.findViewById(R.id.edit_produk_analisa).performClick();
        v.findViewById(R.id.selectall_analisa_digiflazz).performClick();
        v.findViewById(R.id.btn_analisa_editharga).performClick();
        Dialog edit = showing("Ubah harga jual");
        idle();
        ((CheckBox) edit.findViewById(R.id.check_margintambahan)).setChecked(true);
        type(edit, R.id.edit_analisa_margintambahan, "500");
        ((CheckBox) edit.findViewById(R.id.check_margintambahan)).setChecked(false);
        type(edit, R.id.edit_analisa_nilaiperubahan, "10");
        // Applying the calculation turns the main button into the save button, which the next
        // assertion checks.
        click(edit, R.id.btn_analisa_cekperhitungan);
        assertEquals("SIMPAN PERUBAHAN HARGA", ((Button) v.findViewById(R.id.btn_analisa_editharga)).getText().toString());
        v.findViewById(R.id.btn_analisa_editharga).performClick();
        showing("Buka ulang halaman integrasi digiflazz untuk melihat perubahan.");
        // Only the 10 percent change applies, and the result is not 10 percent over the seeded
        // 9000 (that would be 9900), so the rule works from a price other than the product's
        // current one.
        assertEquals("11165", xl.get("harga_barang"));
    }

    @Test
    public void aLinkedProductGetsItsOwnAutomaticPriceRule() throws Exception {
        loggedInOwner("budi@toko.id");
        barang("1", "Pulsa XL 10rb", "11000", "xl10");
        digiflazz("1");
        open();
        DialogFragment digi = digiOpen();
        digi.getView().findViewById(R.id.setting_digi).performClick();
        click(showing("Pengaturan Digiflazz"), R.id.btn_analisa_ppob_digiflazz);
        View v = ((DialogFragment) api.getSupportFragmentManager().findFragmentByTag("analisa_ppob")).getView();
        waitUntil(() -> texts(v).contains("Pulsa XL 10rb"));
        v.findViewById(R.id.edit_produk_analisa).performClick();
        v.findViewById(R.id.selectall_analisa_digiflazz).performClick();
        v.findViewById(R.id.btn_analisa_editharga).performClick();
        click(showing("Ubah harga jual"), R.id.btn_analisa_autoupdate);
        Dialog nilai = showing("Set auto update harga untuk 1 produk");
        // An empty value is refused with an error on the field.
        type(nilai, R.id.edittext_nilai_update, "");
        click(nilai, R.id.btn_set_nilai_update);
        assertEquals("Silahkan masukkan nilai", ((EditText) nilai.findViewById(R.id.edittext_nilai_update)).getError().toString());
        type(nilai, R.id.edittext_nilai_update, "500");
        // The preview sentence is recomputed as the value is typed.
        assertTrue(texts(nilai.getWindow().getDecorView()).contains("maka harga produk di alroZo akan menjadi Rp 20.500"));
        click(nilai, R.id.btn_set_nilai_update);
        waitUntil(() -> !nilai.isShowing());
        // A fixed amount is stored per product with the type "tetap" and the value as a string.
        assertEquals("{\"tipe\":\"tetap\",\"nilai\":\"500\"}", backend.table("produk_ppob").get(0).get("auto_update"));
    }
    // ---- payment gateways ----

    private Map<String, Object> member(String id) {
        // The member row with this id_user, or null when none exists.
        for (Map<String, Object> u : backend.table("member")) {
            if (id.equals(u.get("id_user"))) {
                return u;
            }
        }
        return null;
    }

    /** The gateway page with its history loaded (its first row shows the text). */
    private RecyclerView history(DialogFragment page, int list, String first) {
        // The history fills after a backend call, so the page counts as loaded once its first row
        // shows the expected text.
        RecyclerView rows = page.getView().findViewById(list);
        waitUntil(() -> texts(row(rows, 0)).contains(first));
        return rows;
    }

    @Test
    public void onTheFreePlanEveryPaymentGatewayOffersAnUpgradeInsteadOfSaving() throws Exception {
        loggedInOwner("budi@toko.id");
        open();
        // Each entry holds the card id, its fragment tag, the settings button and that dialog's
        // save button.
        Object[][] gateways = {{R.id.card_midtrans, "midtrans", R.id.setting_midtrans, R.id.btn_simpan_midtrans},
                {R.id.card_cekmutasi, "cekmutasi", R.id.setting_cekmutasi, R.id.btn_simpan_cekmutasi},
                {R.id.card_xendit, "xendit", R.id.setting_xendit, R.id.btn_simpan_xendit},
                {R.id.card_tripay, "tripay", R.id.setting_tripay, R.id.btn_simpan_tripay},
                {R.id.card_paymu, "ipaymu", R.id.setting_paymu, R.id.btn_simpan_api_key_paymu}};
        for (Object[] g : gateways) {
            DialogFragment page = card((Integer) g[0], (String) g[1]);
            // "Pengaturan" begins every one of these setting titles, so one wait text fits all
            // five.
            Dialog setting = reopened(page.getView().findViewById((Integer) g[2]), "Pengaturan");
            click(setting, (Integer) g[3]);
            showing("Fitur ini dapat digunakan pada paket Premium [LITE, PRO, BISNIS].");
            // The iPaymu notice offers "Upgrade Paket" while the others offer "Tutup", so only one
            // PricingActivity is started; it is checked after the loop.
            tap(g[1].equals("ipaymu") ? "Upgrade Paket" : "Tutup");
            // The setting dialog and page are closed so that the next card click builds fresh
            // ones.
            setting.dismiss();
            page.dismiss();
            idle();
        }
        assertEquals(PricingActivity.class, next(api).getClass());
        assertEquals("Fitur ini dapat digunakan pada paket LITE, PRO atau BISNIS", toast());

        DialogFragment pgoke = card(R.id.card_pgoke, "pgoke");
        pgoke.getView().findViewById(R.id.setting_pgoke).performClick();
        idle();
        // The PG-Oke settings are a DialogFragment, not a plain dialog, so its view is found by
        // tag.
        View setting = ((DialogFragment) api.getSupportFragmentManager().findFragmentByTag("setting_pgoke")).getView();
        ((EditText) setting.findViewById(R.id.txt_api_userid_pgoke)).setText("OK12345");
        ((EditText) setting.findViewById(R.id.txt_api_pgoke)).setText(KEY);
        setting.findViewById(R.id.btn_simpan_pgoke_apikey).performClick();
        showing("Fitur ini dapat digunakan pada paket Premium [LITE, PRO, BISNIS].");
        // The plan check stops every save before any integrasi row is written.
        assertTrue(backend.table("integrasi").isEmpty());
    }

    @Test
    public void iPaymuTakesItsKeyAndAPendingTopUpIsCreditedByHand() throws Exception {
        paidOwner();
        open();
        DialogFragment page = card(R.id.card_paymu, "ipaymu");
        RecyclerView rows = history(page, R.id.rv_paymu_history, "TU-IPY-1");
        Dialog setting = reopened(page.getView().findViewById(R.id.setting_paymu), "Pengaturan iPaymu");
        // "short" fails the key length check.
        type(setting, R.id.txt_api_paymu, "short");
        click(setting, R.id.btn_simpan_api_key_paymu);
        assertEquals("Masukkan API Key iPaymu yang valid", ((EditText) setting.findViewById(R.id.txt_api_paymu)).getError().toString());
        type(setting, R.id.txt_api_paymu, KEY);
        type(setting, R.id.txt_va_paymu, "880812345678");
        click(setting, R.id.btn_simpan_api_key_paymu);
        waitUntil(() -> "Data API iPaymu berhasil disimpan".equals(toast()));
        assertEquals(KEY, integrasi("ipaymu").get("apikey_ipaymu"));
        // Reopened until the dialog shows the saved key, proving the page reloaded from the
        // backend.
        setting = reopened(page.getView().findViewById(R.id.setting_paymu), "Api key : " + KEY);
        // Fields not filled show defaults: the invoice page type and an admin fee of Rp 0.
        assertTrue(texts(setting.getWindow().getDecorView()).contains("Nomor va : 880812345678\n\nTipe halaman : Invoice iPaymu\nBiaya admin : Rp 0"));
        setting.dismiss();

        creditByHand(rows);
        // The member's seeded 250000 plus the 50000 of the pending top-up.
        assertEquals(250000 + 50000, member("1").get("jumlah_saldo"));
        waitUntil(() -> texts(row(rows, 0)).contains("PAID"));
        row(rows, 0).performClick();
        // Once paid, the row's menu offers "Lihat Member", which opens the member's page with its
        // id_user extra.
        tap("Lihat Member");
        Activity detail = next(api);
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("Rp 300.000"));
        assertEquals("1", detail.getIntent().getStringExtra("id_user"));
    }

    @Test
    public void midtransTakesItsKeyAndChannelsAndAnOrderOpensItsTransaction() throws Exception {
        paidOwner();
        open();
        DialogFragment page = card(R.id.card_midtrans, "midtrans");
        RecyclerView rows = history(page, R.id.rv_midtrans_history, "INV-0002 (TRANSAKSI)");
        Dialog setting = reopened(page.getView().findViewById(R.id.setting_midtrans), "Pengaturan Midtrans");
        type(setting, R.id.txt_api_midtrans, KEY);
        ((RadioGroup) setting.findViewById(R.id.grup_biayaadmin_midtrans)).check(R.id.radio_midtrans_tipepersen);
        // 60 percent is refused; "2,5" is accepted and later shown as 2.5%, so a decimal comma is
        // read as a decimal point.
        type(setting, R.id.txt_biayaadmin_midtrans, "60");
        click(setting, R.id.btn_simpan_midtrans);
        assertEquals("Masukkan persentase yang valid", ((EditText) setting.findViewById(R.id.txt_biayaadmin_midtrans)).getError().toString());
        type(setting, R.id.txt_biayaadmin_midtrans, "2,5");
        click(setting, R.id.btn_simpan_midtrans);
        waitUntil(() -> "Data API Midtrans berhasil disimpan".equals(toast()));
        setting = reopened(page.getView().findViewById(R.id.setting_midtrans), "Server key : " + KEY + "\nBiaya admin : 2.5%");
        // Unchecking GoPay and saving stores all four channel flags, with gopay false.
        click(setting, R.id.check_mid_gopay);
        click(setting, R.id.btn_edit_mid_payment);
        waitUntil(() -> "Metode pembayaran berhasil disimpan".equals(toast()));
        assertEquals("{\"pbank\":true,\"pqris\":true,\"gopay\":false,\"pother\":true}", integrasi("midtrans").get("channel"));
        setting.dismiss();

        // Row 0 is INV-0002, a transaction, so its menu opens the transaction detail by
        // nomor_pembayaran.
        row(rows, 0).performClick();
        tap("Lihat Transaksi");
        Activity detail = next(api);
        assertEquals("INV-0002", detail.getIntent().getStringExtra("nomor_pembayaran"));
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("Warna hitam"));
    }

    @Test
    public void xenditTakesItsKeysAndShowsItsCallback() throws Exception {
        paidOwner();
        open();
        DialogFragment page = card(R.id.card_xendit, "xendit");
        history(page, R.id.rv_xendit_history, "TU-XND-1 (TOPUP)");
        Dialog setting = reopened(page.getView().findViewById(R.id.setting_xendit), "Pengaturan Xendit");
        type(setting, R.id.txt_api_xendit, KEY);
        // "short" is refused for the callback token; the lowercase key is accepted.
        type(setting, R.id.txt_xendit_token_notify, "short");
        click(setting, R.id.btn_simpan_xendit);
        assertEquals("Masukkan token callback xendit yang valid", ((EditText) setting.findViewById(R.id.txt_xendit_token_notify)).getError().toString());
        type(setting, R.id.txt_xendit_token_notify, KEY.toLowerCase());
        // A flat fee of 2000 is displayed later as Rp 2.000, with a dot as the thousands
        // separator.
        type(setting, R.id.txt_biayaadmin_xendit, "2000");
        click(setting, R.id.btn_simpan_xendit);
        waitUntil(() -> "Data API xendit berhasil disimpan".equals(toast()));
        assertEquals(KEY.toLowerCase(), integrasi("xendit").get("token_notify"));
        setting = reopened(page.getView().findViewById(R.id.setting_xendit), "Biaya admin : Rp 2.000");
        // The callback URL is built from the local server, the store id 1 and the /invoice path.
        assertTrue(texts(setting.getWindow().getDecorView()).contains("http://127.0.0.1:18765/callback/xendit/1/invoice"));
    }

    @Test
    public void tripayTakesItsKeysAndAPaymentOpensItsMember() throws Exception {
        paidOwner();
        open();
        DialogFragment page = card(R.id.card_tripay, "tripay");
        RecyclerView rows = history(page, R.id.rv_tripay_history, "INV-0003 (TRANSAKSI)");
        Dialog setting = reopened(page.getView().findViewById(R.id.setting_tripay), "Pengaturan Tripay");
        type(setting, R.id.txt_api_tripay, KEY);
        type(setting, R.id.txt_tripay_private_key, KEY.toLowerCase());
        click(setting, R.id.btn_simpan_tripay);
        // With both keys filled, the missing merchant code is the first error.
        assertEquals("Masukkan kode merchant anda", ((EditText) setting.findViewById(R.id.txt_tripay_kode_merchant)).getError().toString());
        type(setting, R.id.txt_tripay_kode_merchant, "T1234");
        click(setting, R.id.btn_simpan_tripay);
        waitUntil(() -> "Data API tripay berhasil disimpan".equals(toast()));
        assertEquals("T1234", integrasi("tripay").get("kode_merchant"));
        // Reopening only confirms that the saved private key is shown; the dialog is then closed.
        reopened(page.getView().findViewById(R.id.setting_tripay), "Private Key : " + KEY.toLowerCase()).dismiss();

        row(rows, 0).performClick();
        tap("Lihat Member");
        Activity detail = next(api);
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("Agus Pratama"));
    }

    @Test
    public void cekmutasiTakesAPercentFeeAndListsTheStoresAccounts() throws Exception {
        paidOwner();
        open();
        DialogFragment page = card(R.id.card_cekmutasi, "cekmutasi");
        RecyclerView rows = history(page, R.id.rv_cekmutasi_history, "TU-CKM-1 (TOPUP)");
        Dialog setting = reopened(page.getView().findViewById(R.id.setting_cekmutasi), "Pengaturan cekmutasi");
        type(setting, R.id.txt_api_cekmutasi, KEY);
        type(setting, R.id.txt_api_signature_cekmutasi, KEY.toLowerCase());
        ((RadioGroup) setting.findViewById(R.id.grup_biayaadmin_cekmutasi)).check(R.id.radio_cekmutasi_tipepersen);
        // A fee this small is refused as well, as 60 was for Midtrans, while "1,5" passes.
        type(setting, R.id.txt_biayaadmin_cekmutasi, "0,05");
        click(setting, R.id.btn_simpan_cekmutasi);
        assertEquals("Masukkan persentase yang valid", ((EditText) setting.findViewById(R.id.txt_biayaadmin_cekmutasi)).getError().toString());
        type(setting, R.id.txt_biayaadmin_cekmutasi, "1,5");
        click(setting, R.id.btn_simpan_cekmutasi);
        waitUntil(() -> "Data API cekmutasi berhasil disimpan".equals(toast()));
        assertEquals("persen", integrasi("cekmutasi").get("tipe_biayaadmin"));
        setting = reopened(page.getView().findViewById(R.id.setting_cekmutasi), "Rekening di cekmutasi");
        // Refreshing asks the backend for the store's accounts; item 1 is the second account, with
        // its status appended directly.
        click(setting, R.id.btn_refresh_cekmutasi);
        ListView accounts = setting.findViewById(R.id.list_cekmutasi);
        waitUntil(() -> accounts.getAdapter() != null);
        assertEquals("BRI - Toko Contoh (000011112222)TIDAK AKTIF", accounts.getAdapter().getItem(1));
        setting.dismiss();

        creditByHand(rows);
        // The seeded 250000 plus the 30000 of the TU-CKM-1 top-up.
        assertEquals(250000 + 30000, member("1").get("jumlah_saldo"));
    }
    // ---- PG-Oke QRIS ----

    @Test
    public void pgOkeSettingsTakeTheKeyACustomPageAndRedirects() throws Exception {
        paidOwner();
        open();
        card(R.id.card_pgoke, "pgoke").getView().findViewById(R.id.setting_pgoke).performClick();
        idle();
        DialogFragment setting = (DialogFragment) api.getSupportFragmentManager().findFragmentByTag("setting_pgoke");
        View v = setting.getView();
        waitUntil(() -> texts(v).contains("Setting koneksi untuk mendapatkan url override"));
        ((EditText) v.findViewById(R.id.txt_api_userid_pgoke)).setText("OK1");
        ((EditText) v.findViewById(R.id.txt_api_pgoke)).setText(KEY);
        v.findViewById(R.id.btn_simpan_pgoke_apikey).performClick();
        assertEquals("Masukkan user id yang valid", ((EditText) v.findViewById(R.id.txt_api_userid_pgoke)).getError().toString());
        ((EditText) v.findViewById(R.id.txt_api_userid_pgoke)).setText("OK12345");
        v.findViewById(R.id.btn_simpan_pgoke_apikey).performClick();
        waitUntil(() -> "Perubahan berhasil disimpan".equals(toast()));
        assertEquals("OK12345", integrasi("pgoke").get("user_id"));
        // A QRIS picture that the image host refuses is told to the user.
        ((AsyncTaskCompleteListener) setting).onTaskCompleted("{\"status\":\"gagal\"}", 2);
        assertEquals("Gagal mengupload gambar", toast());

        setting.dismiss();
        idle();
        ((DialogFragment) api.getSupportFragmentManager().findFragmentByTag("pgoke")).getView().findViewById(R.id.setting_pgoke).performClick();
        idle();
        View w = ((DialogFragment) api.getSupportFragmentManager().findFragmentByTag("setting_pgoke")).getView();
        waitUntil(() -> texts(w).contains("API Key :\n" + KEY + "\n\nUser ID : OK12345"));
        ((CheckBox) w.findViewById(R.id.check_kostumhtml_pgoke)).setChecked(true);
        w.findViewById(R.id.btn_kostumhtml_pgoke).performClick();
        idle();
        View html = ((DialogFragment) api.getSupportFragmentManager().findFragmentByTag("pgoke_html")).getView();
        EditText editor = html.findViewById(R.id.editor_html_pgoke);
        waitUntil(() -> editor.getText().toString().contains("{{url_gambar_qris}}"));
        assertTrue(texts(html).contains("Kostum HTML Scan QRIS"));
        editor.setText("<html><body><img src='{{url_gambar_qris}}'><b>{{total_bayar}}</b></body></html>");
        html.findViewById(R.id.simpan_html_pgoke).performClick();
        waitUntil(() -> integrasi("pgoke").get("html_pgoke") != null);
        assertEquals("<html><body><img src='{{url_gambar_qris}}'><b>{{total_bayar}}</b></body></html>", integrasi("pgoke").get("html_pgoke"));

        ((CheckBox) w.findViewById(R.id.check_redirect_pgoke)).setChecked(true);
        ((EditText) w.findViewById(R.id.txt_pgoke_redirect_sukses)).setText("http://toko.example/sukses");
        w.findViewById(R.id.btn_simpan_redirect_pgoke).performClick();
        assertEquals("Masukkan URL yang valid", ((EditText) w.findViewById(R.id.txt_pgoke_redirect_sukses)).getError().toString());
        ((EditText) w.findViewById(R.id.txt_pgoke_redirect_sukses)).setText("https://toko.example/sukses");
        ((EditText) w.findViewById(R.id.txt_pgoke_redirect_pending)).setText("https://toko.example/pending");
        ((EditText) w.findViewById(R.id.txt_pgoke_redirect_expired)).setText("https://toko.example/expired");
        w.findViewById(R.id.btn_simpan_redirect_pgoke).performClick();
        waitUntil(() -> "https://toko.example/expired".equals(integrasi("pgoke").get("redirect_expired")));
    }

    @Test
    public void pgOkePaymentsAreSearchedAndATopUpCreditedByHand() throws Exception {
        loggedInOwner("budi@toko.id");
        // The admin fee is put on the seeded TU-QR-1 row before the page opens, so the
        // confirmation text reflects it.
        backend.table("riwayat_gateway").stream().filter(r -> "TU-QR-1".equals(r.get("token_transaksi"))).forEach(r -> r.put("biaya_admin", "1000"));
        open();
        DialogFragment page = card(R.id.card_pgoke, "pgoke");
        RecyclerView rows = history(page, R.id.rv_pgoke_history, "TU-QR-1 (TOPUP)");
        // Both seeded PG-Oke payments are listed before any filter.
        assertEquals(2, rows.getAdapter().getItemCount());
        page.getView().findViewById(R.id.search_pgoke).performClick();
        Dialog cari = showing("Cari riwayat pembayaran");
        // The QRIS filter leaves only the INV-0001 transaction.
        click(cari, R.id.check_filter_qris);
        click(cari, R.id.btn_filter_pgoke);
        waitUntil(() -> rows.getAdapter().getItemCount() == 1 && texts(row(rows, 0)).contains("INV-0001 (TRANSAKSI)"));

        page.getView().findViewById(R.id.search_pgoke).performClick();
        // Reset brings the list back to both rows in the original order.
        click(showing("Cari riwayat pembayaran"), R.id.reset_cari_pgoke);
        waitUntil(() -> rows.getAdapter().getItemCount() == 2 && texts(row(rows, 0)).contains("TU-QR-1 (TOPUP)"));
        row(rows, 0).performClick();
        tap("Konfirmasi Saldo");
        // The confirmation names the balance to be credited, which leaves out the admin fee.
        showing("Saldo senilai Rp 20.012 akan");
        tap("Konfirmasi Saldo");
        waitUntil(() -> "Saldo berhasil di tambahkan ke member".equals(toast()));
        // Member 2's seeded 50000 plus the 20000 credited.
        assertEquals(50000 + 20000, member("2").get("jumlah_saldo"));
    }

    // ---- payment page builder ----

    @Test
    public void thePaymentPageBuilderListsPaymentsAndBuildsItsPage() throws Exception {
        loggedInOwner("budi@toko.id");
        open();
        DialogFragment builder = card(R.id.card_multipg_builder, "builder");
        // The builder first shows a notice that must be acknowledged.
        tap("Saya mengerti, lanjutkan");
        View v = builder.getView();
        v.findViewById(R.id.btn_tambah_pgbuilder).performClick();
        Dialog add = showing("Tambah payment");
        // A plain http link is refused; the https one is accepted.
        type(add, R.id.txt_pgbuild_override, "http://pay.example");
        click(add, R.id.btn_simpan_addpgbuild);
        assertEquals("Masukkan link yang valid", ((EditText) add.findViewById(R.id.txt_pgbuild_override)).getError().toString());
        type(add, R.id.txt_pgbuild_override, "https://my.ipaymu.example/payment/toko");
        click(add, R.id.btn_simpan_addpgbuild);
        RecyclerView rows = v.findViewById(R.id.rv_list_url_pgbuilder);
        // Each added link gets a placeholder {{url_id_N}}, numbered from 1.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1 && texts(row(rows, 0)).contains("{{url_id_1}}\nhttps://my.ipaymu.example/payment/toko"));

        v.findViewById(R.id.btn_pgbuilder_regenerate).performClick();
        waitUntil(() -> "Kode HTML berhasil digenerate".equals(toast()));
        // Regenerating writes HTML that links the placeholder with the host name as its text.
        assertTrue(String.valueOf(integrasi("pgbuilder").get("html_builder")).contains("<a href='{{url_id_1}}'>my.ipaymu.example</a>"));
        v.findViewById(R.id.btn_pgbuilder_kostum).performClick();
        idle();
        View html = ((DialogFragment) api.getSupportFragmentManager().findFragmentByTag("html_builder")).getView();
        EditText editor = html.findViewById(R.id.editor_html_pgbuilder);
        waitUntil(() -> editor.getText().toString().contains("{{url_id_1}}"));
        assertTrue(texts(html).contains("Daftar Payment:\n{{url_id_1}}"));
        html.findViewById(R.id.preview_html_pgbuilder).performClick();
        idle();
        // The preview is shown as the webview_preview fragment.
        assertNotNull(api.getSupportFragmentManager().findFragmentByTag("webview_preview"));
        editor.setText(editor.getText() + "<p>Terima kasih</p>");
        html.findViewById(R.id.simpan_html_pgbuilder).performClick();
        waitUntil(() -> "Kode HTML berhasil disimpan".equals(toast()));
        // The text appended in the editor is saved as typed, at the end of the stored HTML.
        assertTrue(String.valueOf(integrasi("pgbuilder").get("html_builder")).endsWith("<p>Terima kasih</p>"));

        row(rows, 0).performClick();
        // Deleting the row empties both the list and the pgbuilder table.
        tap("Hapus");
        waitUntil(() -> rows.getAdapter().getItemCount() == 0);
        assertTrue(backend.table("pgbuilder").isEmpty());
    }

    // ---- PPOB suppliers ----

    private void supplier(String provider, String... kv) {
        // callback_url follows the local server's pattern; the varargs are alternating key and
        // value, and an odd count throws ArrayIndexOutOfBoundsException at kv[i + 1].
        Map<String, Object> r = new LinkedHashMap<>(Map.of("id_aplikasi", "1", "provider", provider, "callback_url",
                "http://127.0.0.1:18765/callback/" + provider + "/1"));
        for (int i = 0; i < kv.length; i += 2) {
            r.put(kv[i], kv[i + 1]);
        }
        backend.table("integrasi").add(r);
    }

    private void link(String provider, String id, String kode) {
        // One link row maps a product to the provider's code.
        backend.table("produk_ppob").add(new LinkedHashMap<>(Map.of("id_aplikasi", "1", "provider", provider, "id_barang", id, "kode_produk", kode)));
    }

    /** The OkeConnect page's tabs: the price list browser and the linked products. */
    private static RecyclerView okeTab(DialogFragment okeconnect, int tab) {
        // Child fragment 0 is the price-list browser and child 1 the linked products.
        return okeconnect.getChildFragmentManager().getFragments().get(tab).getView().findViewById(R.id.rv_okeconnect);
    }

    @Test
    public void okeConnectIsSetUpThenLinksAProductFromItsPriceList() throws Exception {
        loggedInOwner("budi@toko.id");
        barang("1", "Pulsa Telkomsel 10rb", "11000", "");
        open();
        DialogFragment oke = card(R.id.card_orderkuota, "okeconnect");
        Dialog agreement = showing("Perjanjian integrasi OkeConnect");
        ((CheckBox) agreement.findViewById(R.id.check_aggrement_okeconnect)).setChecked(true);
        click(agreement, R.id.btn_aggrement_okeconnect);
        Dialog setting = showing("http://127.0.0.1:18765/callback/okeconnect/1");
        type(setting, R.id.txt_okeconnect_userid, "OK12345");
        type(setting, R.id.txt_okeconnect_password, "rahasia");
        // A two-digit PIN is refused; four digits pass.
        type(setting, R.id.txt_okeconnect_pin, "12");
        click(setting, R.id.btn_simpansetokeconnect);
        assertEquals("PIN berjumlah 4 angka2", ((EditText) setting.findViewById(R.id.txt_okeconnect_pin)).getError().toString());
        type(setting, R.id.txt_okeconnect_pin, "1234");
        click(setting, R.id.btn_simpansetokeconnect);
        waitUntil(() -> "Data berhasil disimpan".equals(toast()));
        assertEquals("OK12345", integrasi("okeconnect").get("userid"));

        RecyclerView browse = okeTab(oke, 0);
        // The browser drills down in the same list: category, then operator, then product, each
        // click replacing the rows.
        waitUntil(() -> browse.getAdapter().getItemCount() == 2 && texts(row(browse, 0)).contains("Pulsa"));
        row(browse, 0).performClick();
        waitUntil(() -> texts(row(browse, 0)).contains("Pulsa\nTelkomsel"));
        row(browse, 0).performClick();
        waitUntil(() -> texts(row(browse, 0)).contains("Telkomsel 10.000\nHarga : Rp 10.400"));
        row(browse, 0).performClick();
        Dialog add = showing("Pulsa > Telkomsel");
        // Saving before a product is picked only shows the toast.
        click(add, R.id.btn_simpan_okeconnectproduk);
        assertEquals("Silahkan pilih produk terlebih dulu", toast());
        click(add, R.id.btn_okeconnect_pilihproduk);
        pick();
        click(add, R.id.btn_simpan_okeconnectproduk);
        waitUntil(() -> "Produk berhasil disimpan".equals(toast()));
        RecyclerView active = okeTab(oke, 1);
        waitUntil(() -> texts(row(active, 0)).contains("Pulsa Telkomsel 10rb"));
        // The stored code S10 comes from the price-list item chosen, since the product was seeded
        // with an empty code.
        assertEquals("S10", backend.table("produk_ppob").get(0).get("kode_produk"));

        row(active, 0).performClick();
        // "Hapus Produk" opens a confirmation whose "Hapus" button deletes the link.
        tap("Hapus Produk");
        tap("Hapus");
        waitUntil(() -> "Produk berhasil dihapus".equals(toast()));
        assertTrue(backend.table("produk_ppob").isEmpty());
    }

    @Test
    public void aPostpaidOkeConnectProductJoinsItsBillCheckAndPayment() throws Exception {
        loggedInOwner("budi@toko.id");
        barang("1", "Tagihan PLN", "0", "");
        supplier("okeconnect", "userid", "OK12345", "password", "rahasia", "pin", "1234");
        open();
        RecyclerView browse = okeTab(card(R.id.card_orderkuota, "okeconnect"), 0);
        waitUntil(() -> browse.getAdapter().getItemCount() == 2);
        // Row 1 of the top level is the postpaid category, and its row 0 leads to the bill-check
        // item.
        row(browse, 1).performClick();
        row(browse, 0).performClick();
        waitUntil(() -> texts(row(browse, 0)).contains("Cek tagihan PLN"));
        row(browse, 0).performClick();
        Dialog pasca = showing("Produk pascabayar OkeConnect");
        assertTrue(texts(pasca.getWindow().getDecorView()).contains("Cek tagihan PLN\nPLN Pascabayar\nCEKPLN\nPilih produk bayar tagihan"));
        // The payment product is chosen from the browser while the dialog stays open, and the
        // dialog then changes to the payment step.
        click(pasca, R.id.txt_okeconnect_payproduk);
        row(browse, 1).performClick();
        pasca = showing("Bayar tagihan PLN");
        click(pasca, R.id.btn_okeconnect_pilihproduk);
        pick();
        ((EditText) pasca.findViewById(R.id.biaya_admin_pasca_ok)).setText("2500");
        click(pasca, R.id.btn_simpan_okeconnectproduk);
        waitUntil(() -> "Produk berhasil disimpan".equals(toast()));
        Map<String, Object> linked = backend.table("produk_ppob").get(0);
        // A single link row holds the payment code, the bill-check code and the admin fee.
        assertEquals("BYRPLN", linked.get("kode_produk"));
        assertEquals("CEKPLN", linked.get("id_produk_cekharga"));
        assertEquals("2500", linked.get("biaya_admin_pasca_ok"));
    }

    @Test
    public void theOkeConnectAnalysisSetsPricesAndDropsIntegrations() throws Exception {
        loggedInOwner("budi@toko.id");
        Map<String, Object> pulsa = barang("1", "Pulsa Telkomsel 10rb", "9000", "");
        barang("2", "Pulsa Indosat 10rb", "11000", "");
        supplier("okeconnect", "userid", "OK12345", "password", "rahasia", "pin", "1234");
        link("okeconnect", "1", "S10");
        link("okeconnect", "2", "I10");
        open();
        DialogFragment oke = card(R.id.card_orderkuota, "okeconnect");
        waitUntil(() -> okeTab(oke, 0).getAdapter().getItemCount() == 2);
        // Settings are reopened until the saved user ID shows, then the analysis screen is opened
        // from them.
        click(reopened(oke.getView().findViewById(R.id.setting_okeconnect), "User ID : OK12345"), R.id.btn_analisa_okeconnect);
        View v = ((DialogFragment) api.getSupportFragmentManager().findFragmentByTag("analisa_okeconnect")).getView();
        // The analysis loads after a delay, so the looper clock is run on first.
        later();
        waitUntil(() -> texts(v).contains("Pulsa Indosat 10rb"));
        v.findViewById(R.id.edit_produk_analisa).performClick();
        RecyclerView rows = v.findViewById(R.id.rv_analisa_ppob);
        ((CheckBox) row(rows, 0).findViewById(R.id.check_analisa_list)).performClick();
        Dialog edit = reopened(v.findViewById(R.id.btn_analisa_editharga), "Ubah harga jual");
        ((CheckBox) edit.findViewById(R.id.check_margintambahan)).setChecked(true);
        type(edit, R.id.edit_analisa_margintambahan, "500");
        ((CheckBox) edit.findViewById(R.id.check_margintambahan)).setChecked(false);
        type(edit, R.id.edit_analisa_nilaiperubahan, "10");
        click(edit, R.id.btn_analisa_cekperhitungan);
        v.findViewById(R.id.btn_analisa_editharga).performClick();
        // The margin was cleared again, so 11440 comes from the 10 percent change alone.
        waitUntil(() -> "11440".equals(pulsa.get("harga_barang")));

        // Reopening starts the analysis afresh for the second part.
        api.finish();
        open();
        DialogFragment again = card(R.id.card_orderkuota, "okeconnect");
        waitUntil(() -> okeTab(again, 0).getAdapter().getItemCount() == 2);
        click(reopened(again.getView().findViewById(R.id.setting_okeconnect), "User ID : OK12345"), R.id.btn_analisa_okeconnect);
        View w = ((DialogFragment) api.getSupportFragmentManager().findFragmentByTag("analisa_okeconnect")).getView();
        later();
        waitUntil(() -> texts(w).contains("Pulsa Indosat 10rb"));
        w.findViewById(R.id.edit_produk_analisa).performClick();
        w.findViewById(R.id.selectall_analisa_okeconnect).performClick();
        // Select-all and delete, confirmed by "Hapus Integrasi Produk", remove every link.
        w.findViewById(R.id.delete_analisa_okeconnect).performClick();
        tap("Hapus Integrasi Produk");
        waitUntil(() -> backend.table("produk_ppob").isEmpty());
    }

    @Test
    public void aLinkedOkeConnectProductKeepsItsOwnPriceRule() throws Exception {
        loggedInOwner("budi@toko.id");
        barang("1", "Pulsa Telkomsel 10rb", "11000", "");
        supplier("okeconnect", "userid", "OK12345", "password", "rahasia", "pin", "1234");
        link("okeconnect", "1", "S10");
        // A percent rule of 5 is seeded on the link so the dialog opens with it.
        backend.table("produk_ppob").get(0).put("auto_update", "{\"tipe\":\"persen\",\"nilai\":\"5\"}");
        open();
        RecyclerView active = okeTab(card(R.id.card_orderkuota, "okeconnect"), 1);
        row(active, 0).performClick();
        tap("Set Auto update");
        Dialog nilai = showing("Pulsa Telkomsel 10rb");
        EditText value = nilai.findViewById(R.id.edittext_nilai_update);
        // The value is shown with two decimals and the locale's separator, so either "5,00" or
        // "5.00" is accepted.
        waitUntil(() -> "5,00".equals(value.getText().toString()) || "5.00".equals(value.getText().toString()));
        // Deleting removes the auto_update key itself, not just its value.
        click(nilai, R.id.btn_hapus_nilai_update);
        waitUntil(() -> !backend.table("produk_ppob").get(0).containsKey("auto_update"));
    }

    @Test
    public void topupKuyIsSetUpAndLinksAProductByItsCode() throws Exception {
        loggedInOwner("budi@toko.id");
        barang("1", "Diamond ML 86", "20000", "");
        open();
        DialogFragment page = card(R.id.card_topupkuy, "topupkuy");
        Dialog agreement = showing("Perjanjian integrasi TopupKuy");
        ((CheckBox) agreement.findViewById(R.id.check_aggrement_topupkuy)).setChecked(true);
        click(agreement, R.id.btn_aggrement_topupkuy);
        Dialog setting = reopened(page.getView().findViewById(R.id.setting_apigames), "Pengaturan TopupKuy");
        type(setting, R.id.txt_topupkuy_apikey, "short");
        click(setting, R.id.btn_simpansettopupkuy);
        // "short" is refused for being too short.
        assertEquals("api key terlalu pendek", ((EditText) setting.findViewById(R.id.txt_topupkuy_apikey)).getError().toString());
        type(setting, R.id.txt_topupkuy_apikey, KEY);
        click(setting, R.id.btn_simpansettopupkuy);
        waitUntil(() -> KEY.equals(integrasi("topupkuy").get("apikey")));
        waitUntil(() -> "Data berhasil disimpan".equals(toast()));

        // The floating button is pressed until the add dialog with its title stays up.
        reopened(page.getView().findViewById(R.id.fab_apigames), "Tambah produk TopupKuy");
        Dialog add = showing("Tambah produk TopupKuy");
        click(add, R.id.btn_topupkuy_pilihproduk);
        pick();
        click(add, R.id.btn_simpan_topupkuyproduk);
        // With a product picked but no code typed, the error points to where the code is found.
        assertEquals("Kode produk bisa anda dapatkan di topupkuy pada bagian Produk",
                ((EditText) add.findViewById(R.id.add_kode_produk_topupkuy)).getError().toString());
        type(add, R.id.add_kode_produk_topupkuy, "ML86");
        click(add, R.id.btn_simpan_topupkuyproduk);
        waitUntil(() -> "Produk berhasil ditambah".equals(toast()));
        RecyclerView rows = page.getView().findViewById(R.id.rv_apigames);
        waitUntil(() -> texts(row(rows, 0)).contains("Diamond ML 86"));
        assertEquals("ML86", backend.table("produk_ppob").get(0).get("kode_produk"));
    }

    @Test
    public void apiGamesTakesItsMerchantAndDropsALinkedProduct() throws Exception {
        loggedInOwner("budi@toko.id");
        barang("1", "UC PUBG 60", "15000", "");
        // A record with only the callback URL, so the settings start empty.
        supplier("apigames");
        link("apigames", "1", "UC60");
        open();
        DialogFragment page = card(R.id.card_apigames, "apigames");
        Dialog setting = reopened(page.getView().findViewById(R.id.setting_apigames), "Pengaturan APIGames");
        type(setting, R.id.txt_apigames_merchantid, "M0012");
        type(setting, R.id.txt_apigames_secretkey, KEY);
        click(setting, R.id.btn_simpansetapigames);
        waitUntil(() -> "Data berhasil disimpan".equals(toast()));
        setting = reopened(page.getView().findViewById(R.id.setting_apigames), "M0012");
        ((Switch) setting.findViewById(R.id.switch_aktifkasi_apigames)).setChecked(true);
        tap("Aktifkan");
        waitUntil(() -> "aktif".equals(integrasi("apigames").get("status_wrapper")));

        RecyclerView rows = page.getView().findViewById(R.id.rv_apigames);
        // The linked product's row shows its name and the stored price.
        waitUntil(() -> texts(row(rows, 0)).contains("UC PUBG 60\nHarga : Rp 15.000"));
        row(rows, 0).performClick();
        tap("Hapus Produk");
        tap("Hapus");
        waitUntil(() -> "Produk berhasil dihapus".equals(toast()));
        assertTrue(backend.table("produk_ppob").isEmpty());
    }

    // ---- PPOB settings ----

    @Test
    public void automaticPriceUpdatesAreSetPerProvider() throws Exception {
        loggedInOwner("budi@toko.id");
        open();
        ((ViewPager) api.findViewById(R.id.viewpager_api)).setCurrentItem(1, false);
        idle();
        api.findViewById(R.id.btn_auto_update).performClick();
        Dialog auto = showing("Auto update pasif");
        ((CheckBox) auto.findViewById(R.id.check_autoupdate_digiflazz)).setChecked(true);
        Dialog nilai = showing("Set Nilai digiflazz");
        ((RadioButton) nilai.findViewById(R.id.radio_autoupdate_persen)).setChecked(true);
        // Typed as "2,5", then shown and stored as 2.5.
        type(nilai, R.id.edittext_nilai_update, "2,5");
        assertTrue(texts(nilai.getWindow().getDecorView()).contains("jika nilai perubahan sebesar 2.5%, maka harga produk di alroZo akan menjadi Rp 20.500"));
        click(nilai, R.id.btn_set_nilai_update);
        waitUntil(() -> !nilai.isShowing());
        // setting_update is JSON keyed by provider, each entry holding status, type and value.
        assertEquals("{\"digiflazz\":{\"status\":\"aktif\",\"tipe\":\"persen\",\"nilai\":\"2.5\"}}", integrasi("autoupdate").get("setting_update"));
        assertTrue(texts(auto.getWindow().getDecorView()).contains("Harga produk akan diupdate sebesar 2.5% dari harga produk"));
        ((Switch) auto.findViewById(R.id.swith_autoupdate_pasif)).setChecked(true);
        tap("Aktifkan");
        waitUntil(() -> "aktif".equals(integrasi("autoupdate").get("update_pasif")));
        ((CheckBox) auto.findViewById(R.id.check_autoupdate_digiflazz)).setChecked(false);
        tap("Hapus");
        waitUntil(() -> "{}".equals(integrasi("autoupdate").get("setting_update")));
    }

    @Test
    public void aCancelledProviderRuleLetsTheOtherProviderSave() throws Exception {
        loggedInOwner("budi@toko.id");
        open();
        ((ViewPager) api.findViewById(R.id.viewpager_api)).setCurrentItem(1, false);
        idle();
        api.findViewById(R.id.btn_auto_update).performClick();
        Dialog auto = showing("Auto update pasif");
        ((CheckBox) auto.findViewById(R.id.check_autoupdate_digiflazz)).setChecked(true);
        // Cancelling leaves Digiflazz without a rule, and the next provider's save must still go
        // through.
        showing("Set Nilai digiflazz").cancel();
        idle();
        ((CheckBox) auto.findViewById(R.id.check_autoupdate_okeconnect)).setChecked(true);
        Dialog nilai = showing("Set Nilai okeconnect");
        type(nilai, R.id.edittext_nilai_update, "500");
        click(nilai, R.id.btn_set_nilai_update);
        waitUntil(() -> !nilai.isShowing());
        assertTrue(texts(auto.getWindow().getDecorView()).contains("Margin keuntungan produk sebesar"));
    }

    @Test
    public void thePpobSettingChoosesProvidersAndLeadsToBuyingApiQuota() throws Exception {
        // kuota_api is put on the owner row so the settings show 40.
        loggedInOwner("budi@toko.id").put("kuota_api", 40);
        open();
        ((ViewPager) api.findViewById(R.id.viewpager_api)).setCurrentItem(1, false);
        idle();
        api.findViewById(R.id.btn_setting_ppob).performClick();
        Dialog setting = showing("Pengaturan multi provider PPOB");
        assertTrue(texts(setting.getWindow().getDecorView()).contains("Kuota API\n40\nBeli Kuota API\nProvider utama\nDigiflazz"));
        click(setting, R.id.btn_edit_provider_kedua);
        tap("OkeConnect");
        // Waits until the dialog shows the new second provider, since it refreshes after the
        // choice.
        setting = showing("Provider kedua\nOkeConnect");
        assertEquals("OkeConnect", integrasi("ppob").get("provider_kedua"));
        click(setting, R.id.btn_edit_aksi_digi);
        tap("Tidak ada aksi");
        // "Tidak ada aksi" is stored as the integer 3.
        waitUntil(() -> Integer.valueOf(3).equals(integrasi("ppob").get("aksi_gagal")));
        ((Switch) setting.findViewById(R.id.switch_ppob_autoswitch)).setChecked(true);
        tap("Aktifkan");
        waitUntil(() -> "true".equals(integrasi("ppob").get("autoswitch")));
        click(setting, R.id.btn_belikuotaapi);
        tap("Beli Kuota API");
        Activity pricing = next(api);
        assertEquals(PricingActivity.class, pricing.getClass());
        // The pricing page is opened with the KUOTA_DIGI extra for buying API quota.
        assertEquals("KUOTA_DIGI", pricing.getIntent().getStringExtra("perpanjang"));
    }
}
