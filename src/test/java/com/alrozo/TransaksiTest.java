/*
 * Tests the transaction screen against the test backend, whose tables each test edits in place
 * before calling open(), so the first load already sees the change. Helpers find each ViewPager
 * page's fragment by the tag that FragmentPagerAdapter gives it, read a page's text with texts(),
 * and open the menu dialogs by item and fragment tag. Because the lists load asynchronously, each
 * check waits with waitUntil, and after taps that post work it runs the main looper with idle() or
 * idleFor().
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import com.alrozo.TOKO.TRANSAKSI.TransaksiActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The transaction tabs, quick search, filter, cancelled list and cashback history. */
public class TransaksiTest extends AppTest {

    /**
     * Set by open(); tab(), fragment() and menu() all read it, so each of them needs open() to
     * have run first.
     */
    private TransaksiActivity screen;

    /**
     * Logging in comes before start(), so the activity's first requests already run as this owner.
     */
    private void open() throws Exception {
        loggedInOwner("budi@toko.id");
        screen = start(TransaksiActivity.class, new Intent());
    }

    /** What a tab (0 Tagihan, 1 Proses, 2 Selesai) shows. */
    private String tab(int position) {
        // Reads the page's view, so it needs the fragment to exist and to have its view created.
        return texts(fragment(position).getView());
    }

    private Fragment fragment(int position) {
        // FragmentPagerAdapter tags each page as "android:switcher:" + pager id + ":" + item id,
        // and the item id defaults to the position. Position 1 therefore finds the Proses page.
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    private DialogFragment menu(int item, String tag) {
        // clickMenuItem runs the activity's options-item handling. idle() then lets the dialog's
        // fragment transaction commit, so findFragmentByTag can find it; a wrong tag gives null.
        shadowOf(screen).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The first view of a class in a view tree. */
    static <T extends View> T first(View root, Class<T> type) {
        // The search is depth-first and checks a view before its children, so the first match in
        // layout order wins. For example, the EditText in an alert dialog's decor view is found
        // below its containers.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        // The ViewGroup test sits in the loop condition, so a leaf view that does not match skips
        // the loop and yields null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A copy of the unpaid seed order under another number and a later date. */
    @SuppressWarnings("unchecked")
    private void unpaidOrder(int n) {
        // Row index 1 is deep-copied, so the new row shares no nested map or list with the seed
        // row or with the other copies.
        Map<String, Object> copy = (Map<String, Object>) copy(backend.table("transaksi").get(1));
        copy.put("nomor_pembayaran", "INV-1" + n);
        // %02d pads the day, so n = 3 gives 2026-12-03 10:00:00. The copies run from 2026-12-01 to
        // 2026-12-11.
        copy.put("tanggal", String.format("2026-12-%02d 10:00:00", n));
        backend.table("transaksi").add(copy);
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object o) {
        if (o instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<String, Object>) o).forEach((k, v) -> map.put(k, copy(v)));
            return map;
        }
        if (o instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object x : (List<Object>) o) {
                list.add(copy(x));
            }
            return list;
        }
        return o;
    }

    @Test
    public void tabsListOrdersByStateAndLoadMore() throws Exception {
        // The eleven copies join the seed's own unpaid order, so Tagihan holds 12 rows, more than
        // its first page of 10.
        for (int n = 1; n <= 11; n++) {
            unpaidOrder(n);
        }
        open();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // The screen opens on the Proses tab, not on Tagihan.
        assertEquals(1, pager.getCurrentItem());
        waitUntil(() -> tab(1).contains("#INV-0003") && tab(1).contains("#INV-0001") && tab(2).contains("Belum ada transaksi"));
        assertFalse(tab(1).contains("#INV-0002"));
        RecyclerView proses = fragment(1).getView().findViewById(R.id.rv_proses);
        proses.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.detail_btn_single).performClick();
        // The detail button starts DetailTransaksi and passes the order's number as the
        // nomor_pembayaran extra.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailTransaksi.class.getName(), detail.getComponent().getClassName());
        assertEquals("INV-0003", detail.getStringExtra("nomor_pembayaran"));

        pager.setCurrentItem(0);
        RecyclerView tagihan = fragment(0).getView().findViewById(R.id.rv_tagihan);
        // The first page holds 10 of the 12 unpaid orders.
        waitUntil(() -> tagihan.getAdapter() != null && tagihan.getAdapter().getItemCount() == 10);
        assertTrue(tab(0).contains("#INV-111"));
        // A next page that meets no server leaves the list, and a later scroll asks again.
        backend.stop();
        tagihan.scrollBy(0, 5000);
        // idleFor advances the main looper's clock by 1.3 s, so load-more work posted with a delay
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        waitUntil(() -> ShadowToast.showedToast("Pastikan internet anda berjalan dengan baik"));
        // The restarted backend starts again from seed.json, so the copies are added again and the
        // owner logs in again before the retry.
        backend = server.Backend.start(18765, "stubs/server/seed.json");
        for (int n = 1; n <= 11; n++) {
            unpaidOrder(n);
        }
        loggedInOwner("budi@toko.id");
        assertEquals(View.VISIBLE, tagihan.getVisibility());
        // The failed request leaves the 10 rows already loaded in place.
        assertEquals(10, tagihan.getAdapter().getItemCount());
        // The list scrolls back a little and then down to its end again, so the load-more listener
        // sees the end reached anew.
        tagihan.scrollBy(0, -100);
        tagihan.scrollBy(0, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // 12 is every unpaid order, so the second page added the remaining 2.
        waitUntil(() -> tagihan.getAdapter().getItemCount() == 12);
        tagihan.scrollBy(0, 5000);
        // INV-0002 comes last, so it is only bound once the list is scrolled to its end.
        waitUntil(() -> tab(0).contains("#INV-0002"));
    }

    @Test
    public void quickSearchNeedsTwoCharactersAndSearchesTheShownTab() throws Exception {
        open();
        waitUntil(() -> tab(1).contains("#INV-0001"));
        SearchView search = (SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.cari_cepat).getActionView();
        // "a " is two characters long, yet the search still refuses it with the minimum-length
        // toast.
        search.setQuery("a ", true);
        assertEquals("Minimal 2 Karakter", toast());

        // The search runs on the shown tab, Proses, where "celana" matches INV-0003 but not
        // INV-0001.
        search.setQuery("celana", true);
        waitUntil(() -> !tab(1).contains("#INV-0001"));
        assertTrue(tab(1).contains("#INV-0003"));
    }

    @Test
    public void filterChecksTheQueryAndFindsByFieldAndState() throws Exception {
        open();
        View filter = menu(R.id.cari, "cari").getView();
        EditText query = filter.findViewById(R.id.txt_filter_query);
        // Three letters set an error on the field and run no search.
        query.setText("kao");
        filter.findViewById(R.id.btn_filter_transaksi).performClick();
        assertEquals("Masukkan minimal 4 huruf", query.getError().toString());

        query.setText("kaos");
        ((Spinner) filter.findViewById(R.id.spinner_filter_tipe)).setSelection(1);
        ((Spinner) filter.findViewById(R.id.spinner_filter_status_transaksi)).setSelection(3);
        filter.findViewById(R.id.btn_filter_transaksi).performClick();
        waitUntil(() -> texts(filter).contains("#INV-0001"));
        assertFalse(texts(filter).contains("#INV-0002"));
    }

    @Test
    public void cancelledOrdersAreListedAndSearched() throws Exception {
        // Every product in the first basket of order row 0 gets both statuses set to cancelled,
        // and this happens before open(), so INV-0001 alone lists as cancelled.
        for (Map<String, Object> item : items(0)) {
            item.put("status_bayar", "Di Batalkan");
            item.put("status_pengiriman", "Di Batalkan");
        }
        open();
        View batal = menu(R.id.riwayat_dibatalkan, "batal").getView();
        waitUntil(() -> texts(batal).contains("#INV-0001"));
        assertFalse(texts(batal).contains("#INV-0002"));

        batal.findViewById(R.id.button_batal_search).performClick();
        AlertDialog cari = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with an empty field sets an error instead of searching.
        press(cari, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Masukkan kata kunci", first(cari.getWindow().getDecorView(), EditText.class).getError().toString());

        batal.findViewById(R.id.button_batal_search).performClick();
        cari = (AlertDialog) ShadowDialog.getLatestDialog();
        // "sari" matches no cancelled order, so the list shows its no-data view.
        first(cari.getWindow().getDecorView(), EditText.class).setText("sari");
        press(cari, DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> batal.findViewById(R.id.proses_nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void cashbackHistoryShowsPendingAndReceived() throws Exception {
        open();
        DialogFragment cashback = menu(R.id.riwayat_cashback, "cashback");
        // The dialog's child fragments are its tabs: index 0 holds cashback not yet received and
        // index 1 the received cashback.
        List<Fragment> tabs = cashback.getChildFragmentManager().getFragments();
        waitUntil(() -> texts(tabs.get(0).getView()).contains("#INV-0001\nRp 7.500"));
        RecyclerView belum = first(tabs.get(0).getView(), RecyclerView.class);
        belum.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.info_btn).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().contains("Cashback #INV-0001"));
        assertTrue(dialog().contains("- Kaos Polos\nCaption cashback = Cashback 5% kaos\nTipe cashback = Persen\nJumlah cashback = 5%\n"
                + "Hasil cashback = Rp 7.500\nStatus cashback = Belum diterima"));
        assertTrue(texts(tabs.get(1).getView()).contains("Belum ada"));

        belum.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardview_cash).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailTransaksi.class.getName(), detail.getComponent().getClassName());
        assertEquals("INV-0001", detail.getStringExtra("nomor_pembayaran"));

        // Closing the history while a next page waits to be asked for is safe.
        ((InfiniteScrollRecycle.OnLoadMoreListener) tabs.get(0)).onLoadMore();
        cashback.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
    }

    /** Presses a button of an alert dialog (its listener runs through the main looper). */
    static void press(AlertDialog dialog, int which) {
        // TransaksiTest extends AppTest rather than TokoTabTest, so this overload takes the dialog
        // explicitly.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> items(int order) {
        // The path is transaksi row, then keranjang, then its first entry, then produk. Only the
        // first basket is returned, and a different data shape fails with a ClassCastException.
        List<Object> keranjang = (List<Object>) backend.table("transaksi").get(order).get("keranjang");
        return (List<Map<String, Object>>) ((Map<String, Object>) keranjang.get(0)).get("produk");
    }
}
