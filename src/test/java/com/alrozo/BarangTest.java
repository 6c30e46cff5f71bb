/*
 * Drives the Produk tab of MainActivity against the backend seeded for each test. The static
 * helpers add rows to the backend's barang, kategori and alamat tables, and they take the test as
 * a parameter so they can seed any AppTest's backend. openTab logs an owner in and brings the tab
 * up, and each test then acts on the tab's views and waits until the list shows the expected
 * names. Tests seed their rows before openTab. A later backend change, as in the form test, shows
 * only after an action reloads the list.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.BARANG.BarangFragment;
import com.alrozo.BARANG.editBarang;
import com.alrozo.DASHBOARD.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The Produk tab's list, search, filter, delete and bulk edit. */
public class BarangTest extends AppTest {

    /**
     * Started by openTab; the product form is launched from it, and it receives the form's result.
     */
    private MainActivity main;
    /**
     * Taken after the pager moves to page 1; tests read its adapter and linier_edit fields
     * directly.
     */
    private BarangFragment tab;

    /** A product of the seed's store (the first store set up). */
    static Map<String, Object> produk(AppTest test, String id, String nama, int harga, int stok, String kategori, String origin) {
        // Wrapped in a HashMap so the row stays mutable, since tests later put new values into
        // stored rows (dihapus, nama_barang).
        Map<String, Object> b = new HashMap<>(Map.of("id_aplikasi", "1", "id_barang", id, "nama_barang", nama,
                "harga_barang", String.valueOf(harga), "stok_barang", String.valueOf(stok), "berat", "200",
                "id_kategori", kategori, "id_origin", origin, "kondisi_barang", "Baru", "dihapus", "0"));
        // Map.of takes at most ten pairs, and the ten above fill it, so this eleventh field is put
        // separately.
        b.put("deskripsi_panjang", "Katun");
        // Appended at the end of the barang table, so table index follows insertion order: the
        // i-th product added sits at index i-1, which the get(...) calls in the tests rely on.
        test.backend.table("barang").add(b);
        return b;
    }

    static void kategori(AppTest test, String id, String nama, String parent) {
        // Uses the same store id 1 as produk, so the filter dialog of the logged-in store lists
        // it.
        test.backend.table("kategori").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_kategori", id, "nama_kategori", nama, "id_parent", parent)));
    }

    static void alamat(AppTest test, String id, String nama) {
        // A product's id_origin points to this id_origin; the filter by shipping place matches on
        // it.
        test.backend.table("alamat").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_origin", id, "nama_pengirim", nama,
                "kota", "Badung", "provinsi", "Bali", "jne", "jne")));
    }

    private void openTab() throws Exception {
        // The login saved in the settings preferences must be in place before the activity starts.
        loggedInOwner("budi@toko.id");
        main = start(MainActivity.class, new android.content.Intent());
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Idling lets the pager create the page-1 fragment, so getInstance below gives the Produk
        // tab.
        shadowOf(Looper.getMainLooper()).idle();
        tab = BarangFragment.getInstance();
    }

    private RecyclerView rows() {
        // The product list itself, despite its id; names and cards are read from its laid-out
        // children.
        return tab.getView().findViewById(R.id.shimmer);
    }

    /** The product names the list shows, top to bottom. */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        // Only children the RecyclerView has laid out count, and children without a name view are
        // skipped.
        for (int i = 0; i < rows().getChildCount(); i++) {
            TextView nama = rows().getChildAt(i).findViewById(R.id.nama_member_lihat);
            if (nama != null) names.add(nama.getText().toString());
        }
        return names;
    }

    private void waitShown(String... names) {
        // Requiring the fragment's current adapter keeps rows bound by another adapter on the same
        // RecyclerView from matching; the names must match exactly and in order, or waitUntil
        // fails after ten seconds.
        waitUntil(() -> rows().getAdapter() == tab.adapter && shown().equals(List.of(names)));
    }

    private void search(String text) {
        EditText cari = tab.getView().findViewById(R.id.cari_produk);
        cari.setText(text);
        // Fires the keyboard's search action after the text is set, as submitting from the
        // keyboard does.
        cari.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void theListSortsLoadsMoreAndSwitchesBetweenGridAndList() throws Exception {
        // Prices follow 1000 × (3i mod 8 + 1): i=7 gives 21 mod 8 = 5, so 6000 with stock 7; i=8
        // gives 24 mod 8 = 0, so 1000. The eight prices are 1000 to 8000, with no repeats.
        for (int i = 1; i <= 8; i++) produk(this, String.valueOf(i), "Produk " + i, 1000 * (i * 3 % 8 + 1), i, "1", "1");
        // Index 7 is Produk 8, the last one added; it still shows in the default list, and sort
        // position 10 later shows it alone.
        backend.table("barang").get(7).put("dihapus", "2");
        openTab();
        // The first page holds six rows, newest id first.
        waitShown("Produk 8", "Produk 7", "Produk 6", "Produk 5", "Produk 4", "Produk 3");
        assertTrue(rows().getLayoutManager() instanceof GridLayoutManager);
        assertTrue(texts(rows()).contains("Produk 7\nRp 6.000\nStok 7\n"));

        // The list view keeps its choice; scrolling to the end loads the next page of the same order.
        tab.getView().findViewById(R.id.list).performClick();
        assertFalse(rows().getLayoutManager() instanceof GridLayoutManager);
        // The list layout is kept in the list_type preferences as tipe 1.
        assertEquals(1, main.getSharedPreferences("list_type", Context.MODE_PRIVATE).getInt("tipe", 0));
        waitShown("Produk 8", "Produk 7", "Produk 6", "Produk 5", "Produk 4", "Produk 3");
        ((NestedScrollView) tab.getView().findViewById(R.id.nested_barang)).scrollTo(0, 100000);
        // Moves the main looper's clock on two seconds so the delayed next-page request runs; its
        // reply appends Produk 2 and 1 in the same order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitShown("Produk 8", "Produk 7", "Produk 6", "Produk 5", "Produk 4", "Produk 3", "Produk 2", "Produk 1");

        Spinner sort = tab.getView().findViewById(R.id.spinner_sort);
        // Position 3 orders by price, lowest first: 1000 (Produk 8), 2000 (3), 3000 (6), 4000 (1),
        // 5000 (4), 6000 (7). A new sort starts again from a first page of six.
        sort.setSelection(3);
        waitShown("Produk 8", "Produk 3", "Produk 6", "Produk 1", "Produk 4", "Produk 7");
        // Position 1 orders by id, oldest first.
        sort.setSelection(1);
        waitShown("Produk 1", "Produk 2", "Produk 3", "Produk 4", "Produk 5", "Produk 6");
        // Position 10 leaves only Produk 8, the row whose dihapus was set to "2".
        sort.setSelection(10);
        waitShown("Produk 8");
        // Switching back to the grid keeps the current sort and its single row.
        tab.getView().findViewById(R.id.grid).performClick();
        assertTrue(rows().getLayoutManager() instanceof GridLayoutManager);
        waitShown("Produk 8");
    }

    @Test
    public void searchNeedsThreeLettersAndAnEmptyTextResets() throws Exception {
        produk(this, "1", "Kaos Polos", 50000, 3, "1", "1");
        // Topi Rajut has stock 0 and still appears in the list.
        produk(this, "2", "Topi Rajut", 45000, 0, "1", "1");
        openTab();
        waitShown("Topi Rajut", "Kaos Polos");
        // "k s" is three characters but only two letters, and it gets an error on the field.
        search("k s");
        assertEquals("Masukkan minimal 3 huruf. Kosongkan teks untuk mereset hasil.",
                ((EditText) tab.getView().findViewById(R.id.cari_produk)).getError().toString());
        // Lowercase "raj" finds "Topi Rajut", so the match ignores case.
        search("raj");
        waitShown("Topi Rajut");
        search("sepatu");
        // A search with no match shows the empty-state view with its own text.
        waitUntil(() -> tab.getView().findViewById(R.id.barang_nodata).getVisibility() == View.VISIBLE);
        assertEquals("Produk yang anda cari tidak ditemukan", ((TextView) tab.getView().findViewById(R.id.no_data_txt)).getText().toString());
        // An empty text is accepted and brings back the full list.
        search("");
        waitShown("Topi Rajut", "Kaos Polos");
    }

    private Dialog openFilter() {
        tab.getView().findViewById(R.id.filter).performClick();
        // Checking for btn_filter makes sure the latest dialog is the filter dialog, and isShowing
        // that it is on screen before its views are used.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_filter) != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theFilterPicksACategoryOrAShippingOrigin() throws Exception {
        kategori(this, "1", "Pakaian", "0");
        kategori(this, "2", "Aksesoris", "0");
        alamat(this, "1", "Gudang Kuta");
        alamat(this, "2", "Gudang Denpasar");
        produk(this, "1", "Kaos Polos", 50000, 3, "1", "1");
        produk(this, "2", "Topi Rajut", 45000, 2, "2", "1");
        produk(this, "3", "Celana Chino", 180000, 1, "1", "2");
        openTab();
        waitShown("Celana Chino", "Topi Rajut", "Kaos Polos");
        Dialog filter = openFilter();
        ((Spinner) filter.findViewById(R.id.spinner_kategori)).setSelection(0);
        // Spinner position 0 is Pakaian, the first category, so only category-1 products remain:
        // Celana Chino and Kaos Polos.
        filter.findViewById(R.id.btn_filter).performClick();
        waitShown("Celana Chino", "Kaos Polos");

        filter = openFilter();
        ((RadioButton) filter.findViewById(R.id.radio_lok)).setChecked(true);
        ((Spinner) filter.findViewById(R.id.spinner_lokasi)).setSelection(1);
        // With radio_lok checked, the filter goes by shipping origin; position 1 is Gudang
        // Denpasar, origin 2, which only Celana Chino has.
        filter.findViewById(R.id.btn_filter).performClick();
        waitShown("Celana Chino");
        // Reset clears the filter and reloads all three products.
        openFilter().findViewById(R.id.reset).performClick();
        waitShown("Celana Chino", "Topi Rajut", "Kaos Polos");
    }

    @Test
    public void theFilterSaysWhenThereIsNothingToFilterBy() throws Exception {
        produk(this, "1", "Kaos Polos", 50000, 3, "1", "1");
        openTab();
        waitShown("Kaos Polos");
        Dialog filter = openFilter();
        // With no category rows, filtering by the default choice, category, only gives a toast;
        // the origin choice below does the same with no address rows.
        filter.findViewById(R.id.btn_filter).performClick();
        assertEquals("Anda belum memiliki kategori", toast());
        ((RadioButton) filter.findViewById(R.id.radio_lok)).setChecked(true);
        filter.findViewById(R.id.btn_filter).performClick();
        assertEquals("Anda belum memiliki lokasi pengiriman", toast());
    }

    @Test
    public void aProductIsDeletedFromItsCardMenuAndACardOpensItsForm() throws Exception {
        produk(this, "1", "Kaos Polos", 50000, 3, "1", "1");
        produk(this, "2", "Topi Rajut", 45000, 2, "1", "1");
        openTab();
        waitShown("Topi Rajut", "Kaos Polos");
        // Row 1 is Kaos Polos, because the list shows newest id first.
        View card = rows().getChildAt(1).findViewById(R.id.cardview_list_barang);
        card.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 of the card's long-press menu starts a delete, which the positive button below
        // confirms.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitShown("Topi Rajut");
        // The row is removed from the backend table, not only flagged.
        assertEquals(1, backend.table("barang").size());

        // Row 0 is now Topi Rajut, id 2.
        rows().getChildAt(0).findViewById(R.id.cardview_list_barang).performClick();
        Activity form = next(main);
        assertEquals(editBarang.class, form.getClass());
        assertEquals("2", form.getIntent().getStringExtra("id_barang"));
        // A saved form reloads the list.
        backend.table("barang").get(0).put("nama_barang", "Topi Rajut Wol");
        // Index 0 of the table, edited just above, is Topi Rajut now that Kaos Polos is gone.
        // Handing back RESULT_OK for the form's intent makes the tab reload and show the new name.
        shadowOf(main).receiveResult(form.getIntent(), Activity.RESULT_OK, new android.content.Intent());
        waitShown("Topi Rajut Wol");
        assertEquals("Produk berhasil disimpan", toast());
    }

    @Test
    public void bulkEditAndBulkDeleteReportToTheMainScreen() throws Exception {
        kategori(this, "1", "Pakaian", "0");
        alamat(this, "1", "Gudang Kuta");
        produk(this, "1", "Kaos Polos", 50000, 3, "1", "1");
        produk(this, "2", "Topi Rajut", 45000, 2, "1", "1");
        produk(this, "3", "Celana Chino", 180000, 1, "1", "1");
        openTab();
        waitShown("Celana Chino", "Topi Rajut", "Kaos Polos");
        // edit_bulk turns picking on; pressing the bulk button with nothing picked only gives a
        // toast.
        tab.getView().findViewById(R.id.edit_bulk).performClick();
        tab.getView().findViewById(R.id.btn_edit_bulk).performClick();
        assertEquals("Silahkan pilih produk yang ingin diubah", toast());
        shadowOf(Looper.getMainLooper()).idle();
        rows().getChildAt(0).findViewById(R.id.cardview_list_barang).performClick();
        // Rows 0 and 2 are Celana Chino and Kaos Polos, and the dialog lists them in that order.
        rows().getChildAt(2).findViewById(R.id.cardview_list_barang).performClick();
        tab.getView().findViewById(R.id.btn_edit_bulk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment bulk = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("bulk");
        View form = bulk.getView();
        assertTrue(texts(form).contains("Daftar produk yang akan diubah:\n  - Celana Chino\n  - Kaos Polos\n"));
        // The condition spinner is filled after a load; eight entries mark that load as done.
        waitUntil(() -> ((Spinner) form.findViewById(R.id.spinner_kondisi)).getCount() == 8);
        form.findViewById(R.id.simpan_bulk).performClick();
        assertEquals("Silahkan isi kolom yang ingin diubah", toast());
        ((EditText) form.findViewById(R.id.jumlah_stok2)).setText("9");
        ((Spinner) form.findViewById(R.id.spinner_kondisi)).setSelection(2);
        // The old adapter is kept so the wait below also needs the list to be rebuilt after the
        // save, not only the toast.
        Object before = tab.adapter;
        form.findViewById(R.id.simpan_bulk).performClick();
        waitUntil(() -> "Produk berhasil disimpan".equals(toast()) && tab.adapter != before);
        // Indexes follow insertion order. Index 2 is Celana Chino, whose stock goes from 1 to 9.
        // Index 0 is Kaos Polos, now Bekas (condition position 2). Index 1 is Topi Rajut, which
        // was not picked and keeps stock 2.
        assertEquals("9", backend.table("barang").get(2).get("stok_barang"));
        assertEquals("Bekas", backend.table("barang").get(0).get("kondisi_barang"));
        assertEquals("2", backend.table("barang").get(1).get("stok_barang"));
        // After the save, the picking bar is hidden again.
        assertEquals(View.GONE, tab.linier_edit.getVisibility());

        tab.getView().findViewById(R.id.edit_bulk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is Topi Rajut, the only pick for the bulk delete.
        rows().getChildAt(1).findViewById(R.id.cardview_list_barang).performClick();
        tab.getView().findViewById(R.id.btn_edit_bulk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment again = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("bulk");
        waitUntil(() -> ((Spinner) again.getView().findViewById(R.id.spinner_kondisi)).getCount() == 8);
        again.getView().findViewById(R.id.hapus_bulk).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitShown("Celana Chino", "Kaos Polos");
        // The bulk delete removes the picked row from the table and leaves the other two.
        assertEquals(2, backend.table("barang").size());
    }
}
