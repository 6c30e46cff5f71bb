/*
 * Robolectric tests of the store's design screen (TampilanActivity), where the owner adds, edits,
 * reorders and deletes widgets on its three pages. Each test seeds rows into the shared in-memory
 * backend tables, then opens the screen through the main screen's third tab with tampilan. It then
 * drives the page's add button, a chooser card and the widget dialog through the page, add, shown
 * and row helpers. It checks the row a save leaves in the tampilan table and what the page then
 * lists. Every test seeds its rows before calling tampilan, and all lookups go through the
 * activity's support fragment manager.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.SEARCH.DialogSearchScript;
import com.alrozo.TOKO.TAMPILAN.TampilanActivity;
import com.alrozo.TOKO.TAMPILAN.TampilanHomeFragment;
import com.alrozo.TOKO.TAMPILAN.TampilanJelajahFragment;
import com.alrozo.TOKO.TAMPILAN.WEBSITE.TampilanWebsiteFragment;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The home, Jelajah and website pages' widgets (TampilanActivity, from the Toko tab). */
public class TampilanTest extends AppTest {

    /**
     * The order matches the pager index that page takes: 0 saves rows with halaman "home", 1 with
     * "jelajah" and 2 with "website", as the add tests assert. page uses the entry at the index to
     * pick that page's fragment.
     */
    private static final Class<?>[] PAGES = {TampilanHomeFragment.class, TampilanJelajahFragment.class, TampilanWebsiteFragment.class};
    /**
     * A data_setting JSON string for seeded widgets. The featured-widget test expects the 8, 4, 6
     * and true values to come back unchanged after an edit, and the top-spacing spinner to show
     * "8dp".
     */
    private static final String SETTING = "{\"jumlah_produk\":\"6\",\"jarak_atas\":\"8\",\"jarak_bawah\":\"4\","
            + "\"warna_background\":\"#FFFFFF\",\"warna_judul\":\"#1565C0\",\"hide_judul\":true}";

    /** The design screen as the Toko tab opens it, on a plan the test sets on the account. */
    private TampilanActivity tampilan(String plan) throws Exception {
        // The plan goes on the account map before the main screen starts. The wait below then
        // holds until GueUtils.tipePremium reports that same plan, so the Toko tab is clicked only
        // once the screen knows the plan.
        loggedInOwner("budi@toko.id").put("status_premium", plan);
        // The colour the setup wizard gives every store.
        backend.table("aplikasi").get(0).put("color_primary", "#1565C0");
        // The main screen is opened with an empty intent, and the design screen is reached only
        // through its tab and menu row.
        MainActivity main = start(MainActivity.class, new Intent());
        waitUntil(() -> GueUtils.tipePremium(main).equals(plan));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // The menu row's click starts the design screen, and next(main) is cast to
        // TampilanActivity; any other started activity makes the cast throw.
        main.findViewById(R.id.menu_tampilan).performClick();
        return (TampilanActivity) next(main);
    }

    /** A widget as the app's saves leave it, last on its page. */
    private void widget(String halaman, String tipe, String nama, String data, String setting) {
        // urutan is the count of rows already on the same page, so each page numbers its widgets
        // 0, 1, 2. For example, three "home" rows get 0, 1 and 2, while a later "jelajah" row
        // starts again at 0.
        List<Map<String, Object>> rows = backend.table("tampilan");
        long urutan = rows.stream().filter(w -> halaman.equals(w.get("halaman"))).count();
        // id_tampilan is the table size plus one, counted over all pages, so ids stay distinct
        // while rows are only appended. The row is copied into a HashMap because Map.of is
        // immutable and tests later put into and remove from these rows.
        rows.add(new HashMap<>(Map.of("id_aplikasi", "1", "id_tampilan", String.valueOf(rows.size() + 1), "halaman", halaman,
                "tipe_tampilan", tipe, "nama_tampilan", nama, "orientasi", "0", "urutan", String.valueOf(urutan),
                "data_tampilan", data, "data_setting", setting)));
    }

    /**
     * kv is read as alternating key and value, starting from an id_aplikasi of "1". A later
     * "id_aplikasi" pair would override it, and an odd-length kv throws at kv[i + 1].
     */
    private void record(String table, String... kv) {
        Map<String, Object> r = new HashMap<>(Map.of("id_aplikasi", "1"));
        for (int i = 0; i < kv.length; i += 2) {
            r.put(kv[i], kv[i + 1]);
        }
        backend.table(table).add(r);
    }

    /**
     * Seeds n products with ids 1 to n, named "Produk i", at price 10000 and stock 5 with an empty
     * image url. The tests treat list row 0 as product id 1.
     */
    private void produk(int n) {
        for (int i = 1; i <= n; i++) {
            record("barang", "id_barang", String.valueOf(i), "nama_barang", "Produk " + i, "harga_barang", "10000", "stok_barang", "5", "url_gambar_barang", "");
        }
    }

    /** Page i, shown, once its widgets have loaded. */
    private static View page(TampilanActivity t, int i) {
        // The pager is switched first. The page's fragment is then found by class among the
        // activity's fragments, and get() throws if none matches.
        t.viewPager.setCurrentItem(i);
        View view = t.getSupportFragmentManager().getFragments().stream().filter(PAGES[i]::isInstance).findFirst().get().getView();
        // A listener on the add button is taken as the sign that the page has loaded.
        waitUntil(() -> view.findViewById(R.id.add_fab_tampilan).hasOnClickListeners());
        return view;
    }

    /** The widget dialog a card of the page's chooser opens. */
    private static View add(TampilanActivity t, int page, int card, String tag) {
        // The add button opens the chooser as the latest dialog. The chosen card then opens a
        // dialog fragment under the tag, whose root view is returned.
        page(t, page).findViewById(R.id.add_fab_tampilan).performClick();
        ShadowDialog.getLatestDialog().findViewById(card).performClick();
        return shown(t, tag);
    }

    private static View shown(TampilanActivity t, String tag) {
        // The lookup is polled because the fragment may only appear after later looper work. The
        // returned root view is how tests reach the dialog's widgets.
        waitUntil(() -> t.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) t.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** The i-th row of a list, once shown. */
    private static View row(View parent, int list, int i) {
        RecyclerView rv = parent.findViewById(list);
        // Waits until the adapter holds more than i items. For i = 1, at least two rows must
        // exist.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > i);
        // A view holder exists only for a laid-out position, so the list scrolls to row i and the
        // wait below polls until it is bound.
        rv.scrollToPosition(i);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static void text(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    /**
     * Returns null when the field has no error, so assertEquals can compare directly against the
     * expected message.
     */
    private static String error(View parent, int id) {
        CharSequence error = ((TextView) parent.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Waits for exactly count rows and returns the last, the one the latest save appended. In the
     * free-plan test, six seeded rows make the new widget saved(7).
     */
    private Map<String, Object> saved(int count) {
        List<Map<String, Object>> rows = backend.table("tampilan");
        waitUntil(() -> rows.size() == count);
        return rows.get(count - 1);
    }

    /** Presses a button of the dialog shown last (its listener runs from the looper). */
    private static void press(int button) {
        // The latest dialog may be an AppCompat alert or a platform one; date and time pickers are
        // platform AlertDialog subclasses. After the click, idling the main looper runs the
        // button's posted listener.
        Dialog shown = ShadowDialog.getLatestDialog();
        (shown instanceof AlertDialog ? ((AlertDialog) shown).getButton(button) : ((android.app.AlertDialog) shown).getButton(button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void aSlideWidgetIsAddedToTheHomePage() throws Exception {
        // Two slides are seeded. Choosing list row 1 is expected to store id "2" in data_tampilan.
        record("slide", "id_slide", "1", "tipe", "produk", "url_gambar_slide", "");
        record("slide", "id_slide", "2", "tipe", "kategori", "url_gambar_slide", "");
        TampilanActivity t = tampilan("free");
        View home = page(t, 0);
        // An empty page shows its no-data view before any widget exists.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tam_nodata).getVisibility());
        View slide = add(t, 0, R.id.cardview_add_slide, "slide");
        row(slide, R.id.rv_view_slide, 1).findViewById(R.id.pilih_slide).performClick();
        // The first save, with no name, only sets an error on the name field. saved(1) proves that
        // a single row is written, after the second click.
        slide.findViewById(R.id.simpan_slide).performClick();
        assertEquals("Silahkan isi nama widget", error(slide, R.id.nama_widget));
        text(slide, R.id.nama_widget, "Promo");
        slide.findViewById(R.id.simpan_slide).performClick();
        Map<String, Object> w = saved(1);
        assertEquals("home", w.get("halaman"));
        assertEquals("slide", w.get("tipe_tampilan"));
        assertEquals("2", w.get("data_tampilan"));
        waitUntil(() -> texts(home).contains("Promo"));
        assertTrue(texts(home).contains("Slide"));
    }

    @Test
    public void aKategoriProdukWidgetIsAddedToTheJelajahPage() throws Exception {
        record("kategori", "id_kategori", "1", "nama_kategori", "Pakaian", "gambar_kategori", "");
        record("kategori", "id_kategori", "2", "nama_kategori", "Sepatu", "gambar_kategori", "");
        TampilanActivity t = tampilan("free");
        // The Kategori + Produk card sits on the Jelajah page, index 1.
        View kategori = add(t, 1, R.id.card_kategori_produk, "kategori");
        text(kategori, R.id.nama_widget, "Pilihan");
        row(kategori, R.id.rv_view_kostum, 1).findViewById(R.id.pilih_kostum).performClick();
        kategori.findViewById(R.id.simpan_kostum).performClick();
        // The missing-orientation error is shown on the horizontal radio. Choosing radio_kebawah
        // then stores orientasi "1", whereas the flashsale test's radio_mendatar stores "0".
        assertEquals("Silahkan pilih orientasi tampilan", error(kategori, R.id.radio_mendatar));
        kategori.findViewById(R.id.radio_kebawah).performClick();
        kategori.findViewById(R.id.simpan_kostum).performClick();
        Map<String, Object> w = saved(1);
        assertEquals("jelajah", w.get("halaman"));
        assertEquals("kategori_produk", w.get("tipe_tampilan"));
        assertEquals("2", w.get("data_tampilan"));
        assertEquals("1", w.get("orientasi"));
        // The test expects the saved setting to hold a jumlah_produk of "2".
        assertEquals("2", new JSONObject((String) w.get("data_setting")).getString("jumlah_produk"));
        View jelajah = page(t, 1);
        waitUntil(() -> texts(jelajah).contains("Pilihan"));
        assertTrue(texts(jelajah).contains("Kategori + Produk\nPilihan"));
    }

    @Test
    public void aKostumWidgetIsAddedToTheWebsite() throws Exception {
        record("kostum", "id_page", "1", "nama_page", "Tentang kami", "tipe", "text", "icon_page", "");
        TampilanActivity t = tampilan("free");
        View kostum = add(t, 2, R.id.cardview_web_kostum, "kostum");
        text(kostum, R.id.nama_widget, "Info toko");
        // Here the row itself is clicked, not a pick button, to choose page 1.
        row(kostum, R.id.rv_view_kostum, 0).performClick();
        kostum.findViewById(R.id.simpan_kostum).performClick();
        Map<String, Object> w = saved(1);
        assertEquals("website", w.get("halaman"));
        assertEquals("kostum_menu", w.get("tipe_tampilan"));
        assertEquals("1", w.get("data_tampilan"));
        View website = page(t, 2);
        waitUntil(() -> texts(website).contains("Info toko"));
        // The website page is expected to list the widget under the label "Kostum Halaman".
        assertTrue(texts(website).contains("Kostum Halaman"));
    }

    @Test
    public void aFlashsaleEndsAtTheChosenDateAndTime() throws Exception {
        produk(2);
        TampilanActivity t = tampilan("free");
        View flash = add(t, 0, R.id.cardview_add_flashsale, "flashsale");
        text(flash, R.id.nama_widget, "Flash");
        flash.findViewById(R.id.radio_mendatar).performClick();
        row(flash, R.id.rv_view_unggulan, 0).performClick();
        flash.findViewById(R.id.simpan_produk).performClick();
        // Saving with no date gives a toast and no row.
        assertEquals("Silahkan masukkan tanggal flashsale", toast());
        flash.findViewById(R.id.tanggal_berlaku).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 11, 31);
        press(Dialog.BUTTON_POSITIVE);
        flash.findViewById(R.id.jam_berlaku).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(21, 5);
        press(Dialog.BUTTON_POSITIVE);
        flash.findViewById(R.id.simpan_produk).performClick();
        Map<String, Object> w = saved(1);
        assertEquals("flashsale", w.get("tipe_tampilan"));
        // radio_mendatar clicked above stores orientasi "0".
        assertEquals("0", w.get("orientasi"));
        JSONObject data = new JSONObject((String) w.get("data_tampilan"));
        assertEquals("2026-12-31 21:05 1", data.getString("tgl") + " " + data.getString("jam") + " " + data.getString("data"));
    }

    @Test
    public void aDigitalProductWidgetHoldsTenProducts() throws Exception {
        // Eleven products, so the eleventh click tries to go past the limit of ten.
        produk(11);
        TampilanActivity t = tampilan("pro");
        View digital = add(t, 0, R.id.cardview_add_digital, "digital");
        for (int i = 0; i < 11; i++) {
            row(digital, R.id.rv_view_unggulan, i).performClick();
        }
        // The eleventh pick is refused with a toast, and the saved data keeps ten ids.
        assertEquals("Maksimal 10 produk", toast());
        text(digital, R.id.nama_widget, "Pulsa");
        text(digital, R.id.nama_widget_caption, "Nomor HP");
        // The numeric-input radio is expected to save input as 1.
        digital.findViewById(R.id.radio_widget_angka).performClick();
        digital.findViewById(R.id.radio_kebawah).performClick();
        digital.findViewById(R.id.simpan_produk).performClick();
        Map<String, Object> w = saved(1);
        assertEquals("digital", w.get("tipe_tampilan"));
        JSONObject data = new JSONObject((String) w.get("data_tampilan"));
        assertEquals(10, data.getString("data").split(",").length);
        assertEquals("Nomor HP", data.getString("caption"));
        assertEquals(1, data.getInt("input"));
    }

    @Test
    public void anHtmlWidgetIsSavedEditedAndDeleted() throws Exception {
        TampilanActivity t = tampilan("pro");
        View html = add(t, 0, R.id.cardview_add_html, "html");
        text(html, R.id.nama_widget, "Banner");
        text(html, R.id.editor_html2, "<b>Halo</b>");
        html.findViewById(R.id.radio_html_fixed).performClick();
        // A fixed height of 50 is rejected with an error on the height field. The second try, 150,
        // is accepted and is read back when the widget is edited.
        text(html, R.id.nilai_tinggi_html, "50");
        html.findViewById(R.id.simpan_html).performClick();
        assertEquals("Nilai terlalu rendah.", error(html, R.id.nilai_tinggi_html));
        text(html, R.id.nilai_tinggi_html, "150");
        html.findViewById(R.id.simpan_html).performClick();
        Map<String, Object> w = saved(1);
        assertEquals("html", w.get("tipe_tampilan"));
        assertEquals("<b>Halo</b>", w.get("data_tampilan"));
        View home = page(t, 0);
        // Clicking the listed widget reopens the same "html" dialog, filled from the saved row.
        // The wait holds until the height has been loaded into it.
        row(home, R.id.recycle_tampilan, 0).performClick();
        View edit = shown(t, "html");
        waitUntil(() -> ((TextView) edit.findViewById(R.id.nilai_tinggi_html)).length() > 0);
        assertEquals("<b>Halo</b>", ((TextView) edit.findViewById(R.id.editor_html2)).getText().toString());
        assertEquals("150", ((TextView) edit.findViewById(R.id.nilai_tinggi_html)).getText().toString());
        assertTrue(((RadioButton) edit.findViewById(R.id.radio_html_fixed)).isChecked());
        // Delete asks for confirmation. After the positive button the table empties and the page
        // shows its no-data view again.
        edit.findViewById(R.id.hapus_html).performClick();
        confirm();
        waitUntil(() -> backend.table("tampilan").isEmpty());
        waitUntil(() -> home.findViewById(R.id.tam_nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anHtmlWidgetTakesALongFixedHeight() throws Exception {
        TampilanActivity t = tampilan("pro");
        View html = add(t, 0, R.id.cardview_add_html, "html");
        text(html, R.id.nama_widget, "Banner");
        text(html, R.id.editor_html2, "<b>Halo</b>");
        html.findViewById(R.id.radio_html_fixed).performClick();
        // This value is above the int maximum of 2147483647. The test only expects the widget to
        // be saved with its HTML.
        text(html, R.id.nilai_tinggi_html, "12000000000");
        html.findViewById(R.id.simpan_html).performClick();
        assertEquals("<b>Halo</b>", saved(1).get("data_tampilan"));
    }

    @Test
    public void aStoreScriptWidgetIsEdited() throws Exception {
        // A "store" widget with a match height is seeded, so editing it opens the dialog tagged
        // "script_tampilan" with the match radio checked.
        widget("home", "store", "Chat", "7", "{\"tinggi_html\":\"match\"}");
        TampilanActivity t = tampilan("pro");
        row(page(t, 0), R.id.recycle_tampilan, 0).performClick();
        View script = shown(t, "script_tampilan");
        waitUntil(() -> ((TextView) script.findViewById(R.id.nama_widget)).getText().toString().equals("Chat"));
        assertTrue(((RadioButton) script.findViewById(R.id.radio_html_match)).isChecked());
        script.findViewById(R.id.btn_script_pilih).performClick();
        // The script search is opened and dismissed without a choice, so data_tampilan must stay
        // "7" while only the name changes.
        waitUntil(() -> t.getSupportFragmentManager().findFragmentByTag("script") instanceof DialogSearchScript);
        ((DialogFragment) t.getSupportFragmentManager().findFragmentByTag("script")).dismiss();
        text(script, R.id.nama_widget, "Chat WA");
        script.findViewById(R.id.simpan_html).performClick();
        waitUntil(() -> "Chat WA".equals(backend.table("tampilan").get(0).get("nama_tampilan")));
        Map<String, Object> w = backend.table("tampilan").get(0);
        assertEquals("7", w.get("data_tampilan"));
        assertEquals("match", new JSONObject((String) w.get("data_setting")).getString("tinggi_html"));
    }

    @Test
    public void aFeaturedWidgetKeepsItsProductsAndSettingsWhenEdited() throws Exception {
        produk(3);
        widget("home", "unggulan", "Terlaris", "1,2", SETTING);
        TampilanActivity t = tampilan("pro");
        View home = page(t, 0);
        // A seeded orientasi of "0" is listed as Horizontal.
        assertTrue(texts(home).contains("Produk Unggulan\nTerlaris\nOrientasi : Horizontal"));
        row(home, R.id.recycle_tampilan, 0).performClick();
        View unggulan = shown(t, "unggulan");
        assertTrue(((RadioButton) unggulan.findViewById(R.id.radio_mendatar)).isChecked());
        assertEquals("8dp", ((Spinner) unggulan.findViewById(R.id.spinner_jarak_atas)).getSelectedItem());
        // Clicks toggle products. With "1,2" saved, row 0 (id 1) is dropped and row 2 (id 3) is
        // added, giving "2,3".
        row(unggulan, R.id.rv_view_unggulan, 0).performClick();
        row(unggulan, R.id.rv_view_unggulan, 2).performClick();
        unggulan.findViewById(R.id.simpan_produk).performClick();
        waitUntil(() -> "2,3".equals(backend.table("tampilan").get(0).get("data_tampilan")));
        JSONObject setting = new JSONObject((String) backend.table("tampilan").get(0).get("data_setting"));
        // The settings are expected to come back unchanged, with only the product list edited.
        assertEquals("8 4 6 true", setting.getString("jarak_atas") + " " + setting.getString("jarak_bawah") + " "
                + setting.getString("jumlah_produk") + " " + setting.getBoolean("hide_judul"));
    }

    @Test
    public void widgetsAreReorderedAndRenumberedAfterADelete() throws Exception {
        for (String nama : new String[]{"A", "B", "C"}) {
            widget("home", "kategori", nama, "", SETTING);
        }
        TampilanActivity t = tampilan("free");
        View home = page(t, 0);
        RecyclerView list = home.findViewById(R.id.recycle_tampilan);
        // The drag callback is read from ItemTouchHelper's private mCallback field. The helper is
        // taken as the list's first item decoration, since ItemTouchHelper is an ItemDecoration.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0));
        // Binding row 1 first makes both view holders that onMove needs exist.
        row(home, R.id.recycle_tampilan, 1);
        // Moves A below B in the adapter. The save menu item then writes the new order: B, at
        // table index 1, gets "0" and A gets "1".
        drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        shadowOf(t).clickMenuItem(R.id.simpan_barang);
        waitUntil(() -> "0".equals(backend.table("tampilan").get(1).get("urutan")));
        assertEquals("1", backend.table("tampilan").get(0).get("urutan"));
        waitUntil(() -> texts(home).startsWith("1\nList Kategori\nB"));
        row(home, R.id.recycle_tampilan, 1).performClick();
        View a = shown(t, "kategori");
        assertEquals("A", ((TextView) a.findViewById(R.id.nama_widget)).getText().toString());
        // A, now list row 1, is deleted. The table becomes B then C, and C must be renumbered from
        // 2 to 1, closing the gap.
        a.findViewById(R.id.hapus_list_kategori).performClick();
        confirm();
        waitUntil(() -> backend.table("tampilan").size() == 2 && "1".equals(backend.table("tampilan").get(1).get("urutan")));
        assertEquals("B", backend.table("tampilan").get(0).get("nama_tampilan"));
    }

    @Test
    public void theFreePlanGatesWidgetsAndTheirCount() throws Exception {
        // Two widgets per page: home has room for one more at the free limit of 3, while Jelajah
        // and website are already at their limit of 2.
        widget("home", "kategori", "Kategori", "", SETTING);
        widget("home", "slide", "Slide", "1", SETTING);
        widget("jelajah", "slide", "Slide", "1", SETTING);
        widget("jelajah", "kostum_menu", "Halaman", "1", SETTING);
        widget("website", "slide", "Slide", "1", SETTING);
        widget("website", "kostum_menu", "Halaman", "1", SETTING);
        TampilanActivity t = tampilan("free");
        page(t, 0).findViewById(R.id.add_fab_tampilan).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        int[] cards = {R.id.card_produk_unggulan, R.id.cardview_add_digital, R.id.cardview_add_html, R.id.cardview_add_store};
        String[] gates = {"Widget unggulan", "Widget produk digital", "Widget HTML", "Widget HTML"};
        for (int i = 0; i < cards.length; i++) {
            chooser.findViewById(cards[i]).performClick();
            // Each gated card shows an upgrade alert naming the widget, and the negative button
            // closes it. The HTML and store cards share the "Widget HTML" text.
            assertTrue(dialog().startsWith(gates[i] + " bisa di"));
            press(DialogInterface.BUTTON_NEGATIVE);
        }
        chooser.findViewById(R.id.cardview_add_digital).performClick();
        // Confirming the upgrade alert is expected to start PricingActivity.
        confirm();
        assertEquals(PricingActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        // A list of categories is open to every plan: it makes the third and last widget on free.
        chooser.findViewById(R.id.cardview_list_kategori).performClick();
        View kategori = shown(t, "kategori");
        text(kategori, R.id.nama_widget, "Semua kategori");
        kategori.findViewById(R.id.radio_mendatar).performClick();
        kategori.findViewById(R.id.simpan_produk).performClick();
        assertEquals("kategori", saved(7).get("tipe_tampilan"));
        View home = page(t, 0);
        RecyclerView list = home.findViewById(R.id.recycle_tampilan);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        home.findViewById(R.id.add_fab_tampilan).performClick();
        // Home now lists three widgets, so the add button shows the limit message instead of the
        // chooser.
        assertTrue(dialog().contains("Maksimal widget halaman home untuk paket free adalah 3"));
        page(t, 1).findViewById(R.id.add_fab_tampilan).performClick();
        assertTrue(dialog().contains("Maksimal widget pada halaman Jelajah untuk paket free adalah 2"));
        page(t, 2).findViewById(R.id.add_fab_tampilan).performClick();
        assertTrue(dialog().contains("Maksimal widget pada halaman webajah untuk paket free adalah 2"));
        // On Jelajah, free keeps to one HTML widget.
        backend.table("tampilan").get(3).put("tipe_tampilan", "html");
        backend.table("tampilan").remove(2);
        // A new screen is started directly so the HTML check runs against the altered rows.
        TampilanActivity again = start(TampilanActivity.class, new Intent());
        page(again, 1).findViewById(R.id.add_fab_tampilan).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cardview_add_html).performClick();
        assertTrue(dialog().contains("Pada paket free, maksimal widget HTML adalah 1 widget."));
    }
}
