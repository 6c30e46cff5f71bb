/*
 * Robolectric tests of `MainActivity` check its counters, the month's transaction line and status
 * pies, the chart cache in the "settings" preferences, toolbar badges, shortcut cards and the four
 * tabs. `open` starts a fresh activity and stores it in `main`. The helpers `text`,
 * `countersShown` and `values` read views from `main`, so they only work after `open`. Each test
 * seeds backend rows, logs the owner in, opens the dashboard and waits for its asynchronous
 * requests before asserting. `values` turns the first dataset of a line or pie chart into
 * comparable strings.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.APLIKASI.AplikasiFragment;
import com.alrozo.APLIKASI.VERIFIKASI.IdentifikasiAcitivity;
import com.alrozo.BARANG.BarangFragment;
import com.alrozo.BARANG.addBarang;
import com.alrozo.DASHBOARD.DashboardFragment;
import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.TOKO.API.ApiActivity;
import com.alrozo.TOKO.KATEGORI.KategoriActivity;
import com.alrozo.TOKO.LAPORAN.LaporanActivity;
import com.alrozo.TOKO.MEMBER.MemberActivity;
import com.alrozo.TOKO.STORE.StoreActivity;
import com.alrozo.TOKO.TRANSAKSI.TransaksiActivity;
import com.alrozo.TOKO.TokoFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.material.tabs.TabLayout;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.nikartm.support.ImageBadgeView;

/** MainActivity's dashboard and its tabs against the stand-in backend. */
public class DashboardTest extends AppTest {

    /**
     * Replaced on each `open`; the view helpers always read the most recently opened activity.
     */
    private MainActivity main;

    private MainActivity open(Intent intent) {
        main = start(MainActivity.class, intent);
        return main;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean countersShown() {
        // The user count reaching "3" is the sign that the counts request has been answered.
        return text(R.id.total_pengguna).equals("3");
    }

    /** "day:count" per point of the transaction line, or "label:value" per pie slice. */
    private List<String> values(int chart) {
        List<String> out = new ArrayList<>();
        Object view = main.findViewById(chart);
        // Pies and lines share `Entry`, so one loop reads both; the view is taken as a `LineChart`
        // whenever it is not a `PieChart`.
        List<? extends Entry> entries = view instanceof PieChart ? ((PieChart) view).getData().getDataSetByIndex(0).getValues()
                : ((LineChart) view).getData().getDataSetByIndex(0).getValues();
        for (Entry e : entries) {
            // Pie slices print their label and line points their x as a whole day; y is truncated
            // to an int, so day 5 with two orders gives "5:2".
            out.add((e instanceof PieEntry ? ((PieEntry) e).getLabel() : String.valueOf((int) e.getX())) + ":" + (int) e.getY());
        }
        return out;
    }

    @Test
    public void theDashboardCountsTheStoreAndChartsThisMonth() throws Exception {
        // The seed's first order (2 Pakaian and 1 Aksesoris, paid and sent) is moved into this month.
        String today = LocalDate.now() + " 10:00:00";
        // The transaction line is keyed by day of month, so the moved order is expected at today's
        // day.
        int day = LocalDate.now().getDayOfMonth();
        backend.table("transaksi").get(0).put("tanggal", today);
        loggedInOwner("budi@toko.id");
        open(new Intent());
        // Counters and chart data are waited on together, since counters alone don't show that the
        // chart is drawn.
        waitUntil(() -> countersShown() && ((LineChart) main.findViewById(R.id.chart_barang)).getData() != null);
        assertEquals(String.valueOf(backend.table("barang").size()), text(R.id.total_produk));
        assertEquals("3", text(R.id.total_transaksi));
        // Only the moved order falls in this month, giving one point with count 1.
        assertEquals(List.of(day + ":1"), values(R.id.chart_barang));
        assertEquals(List.of("Pakaian:2", "Aksesoris:1"), values(R.id.chart_kategori));
        // Every status is listed even at zero, in a fixed order; the paid order counts once under
        // "Lunas".
        assertEquals(List.of("Pending:0", "Di Konfirmasi:0", "Lunas:1", "Return:0"), values(R.id.chart_status_bayar));
        assertEquals(List.of("Belum Diproses:0", "Di Proses:0", "Di Kirim:1", "Di Terima:0"), values(R.id.chart_status_kirim));
    }

    @Test
    public void withinTheHourTheCachedChartIsDrawnAndNotFetchedAgain() throws Exception {
        String today = LocalDate.now() + " 10:00:00";
        backend.table("transaksi").get(0).put("tanggal", today);
        Map<String, Object> owner = loggedInOwner("budi@toko.id");
        // Fetches the chart response directly, with the same month and year the dashboard asks
        // for, to seed the cache.
        String chart = post("utama/get_chart.php", "id_client", (String) owner.get("id_client"), "helps", (String) owner.get("token"),
                "bulan", String.valueOf(LocalDate.now().getMonthValue()), "tahun", String.valueOf(LocalDate.now().getYear())).toString();
        // The `chart` text and `chart_waktu` stamped now make the cache look under an hour old.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("chart", chart).putLong("chart_waktu", System.currentTimeMillis()).commit();
        // Moving a second order into today after caching means a fresh fetch would give "day:2";
        // seeing ":1" proves the cached chart was drawn.
        backend.table("transaksi").get(1).put("tanggal", today);
        open(new Intent());
        waitUntil(this::countersShown);
        assertEquals(List.of(LocalDate.now().getDayOfMonth() + ":1"), values(R.id.chart_barang));
    }

    @Test
    public void anotherMonthRedrawsTheTransactionLine() throws Exception {
        loggedInOwner("budi@toko.id");
        open(new Intent());
        // `getChart` returns "none" until a chart has been cached.
        waitUntil(() -> countersShown() && !GueUtils.getChart(main).equals("none"));
        // Back on the dashboard the cached chart is drawn and not fetched again.
        open(new Intent());
        main.findViewById(R.id.cek_bulan).performClick();
        // Idling the main looper lets the month-picker fragment show its dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("MonthYearPickerDialog")).getDialog();
        ((NumberPicker) picker.findViewById(R.id.picker_month)).setValue(11);
        ((NumberPicker) picker.findViewById(R.id.picker_year)).setValue(2026);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Transaksi pada bulan November 2026", text(R.id.txt_transaksi));
        waitUntil(() -> ((LineChart) main.findViewById(R.id.chart_barang)).getData() != null);
        // The seed's November 2026 orders fall on day 5 (two) and day 18 (one).
        assertEquals(List.of("5:2", "18:1"), values(R.id.chart_barang));
    }

    @Test
    public void theToolbarBadgesCountUnreadChatsAndNotifications() throws Exception {
        loggedInOwner("budi@toko.id");
        open(new Intent());
        ImageBadgeView chat = main.findViewById(R.id.chat), notif = main.findViewById(R.id.notif);
        // Badges start at 0, so a nonzero chat badge marks the counts as loaded.
        waitUntil(() -> chat.getBadgeValue() != 0);
        assertEquals(2, chat.getBadgeValue());
        assertEquals(1, notif.getBadgeValue());
    }

    @Test
    public void theUnreachableInfoHostLeavesTheDashboardWorking() throws Exception {
        loggedInOwner("budi@toko.id");
        open(new Intent());
        // The storage1 ping goes to the same host as the info request; its failure is recorded.
        waitUntil(() -> main.getSharedPreferences("settings", Context.MODE_PRIVATE).contains("storage1") && countersShown());
        // The failed request raises no error dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // Without the info response the tutorial list stays empty.
        assertEquals(0, ((ListView) main.findViewById(R.id.list_tutorial)).getCount());
        main.findViewById(R.id.cardview_member).performClick();
        assertTrue(next(main) instanceof MemberActivity);
    }

    @Test
    public void aNewSessionCachesTheMembershipNames() throws Exception {
        // A device has an ANDROID_ID (the serial sent along); Robolectric's has none.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        backend.table("membership").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_ship", "1", "nama_ship", "Gold", "diskon", "10")));
        loggedInOwner("budi@toko.id");
        // The extra "new" set to "1" makes the dashboard fetch and cache membership names.
        open(new Intent().putExtra("new", "1"));
        waitUntil(() -> GueUtils.getMembershipName(main) != null);
        // Only `id_ship` and `nama_ship` are kept from each membership row.
        assertEquals("[{\"id_ship\":\"1\",\"nama_ship\":\"Gold\"}]", GueUtils.getMembershipName(main).toString());
    }

    @Test
    public void eachShortcutCardOpensItsScreen() throws Exception {
        // The store is verified, but the dashboard built before the Aplikasi tab learns it still
        // offers identity verification.
        loggedInOwner("budi@toko.id");
        // Set after login and before opening, so the dashboard reads status 3 on this launch.
        backend.table("aplikasi").get(0).put("status_verifikasi", 3);
        open(new Intent());
        // The verification status reaches the cache, yet the label built earlier still offers
        // verification.
        waitUntil(() -> GueUtils.getStatusVerified(main) == 3);
        assertEquals("Verifikasi Identitas", text(R.id.fdsfs));
        Object[][] cards = {
                {R.id.card_kategori, IdentifikasiAcitivity.class, ""}, // a new store waits a week for the check (a message says so)
                {R.id.card_produk, addBarang.class, "Nama produk"},
                {R.id.cardview_member, MemberActivity.class, "Agus Pratama"}, // the newest member first
                {R.id.cardview_transaksi, TransaksiActivity.class, "#INV-0003"},
                {R.id.shoppe_import, TransaksiActivity.class, "#INV-0002"},
                {R.id.instagram_import_btn, LaporanActivity.class, "Cetak Laporan"},
                {R.id.bukalapak_import_card, StoreActivity.class, "Website"},
                {R.id.tokopedia_import_card, ApiActivity.class, "Generate API key"}};
        // Every card is clicked from the same dashboard; `next` returns the activity it started,
        // and the marker text proves that screen loaded. The empty marker always matches.
        for (Object[] card : cards) {
            main.findViewById((Integer) card[0]).performClick();
            Activity screen = next(main);
            assertEquals(card[1], screen.getClass());
            waitUntil(() -> texts(screen.getWindow().getDecorView()).contains((String) card[2]));
        }
        main.findViewById(R.id.cardview_barang).performClick();
        // This card switches the pager to the Produk tab instead of starting an activity.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());

        // A fresh dashboard reads the cached status 3, so the same card now opens categories.
        open(new Intent());
        main.findViewById(R.id.card_kategori).performClick();
        assertEquals(KategoriActivity.class, next(main).getClass());
    }

    @Test
    public void eachTabShowsItsFragment() throws Exception {
        loggedInOwner("budi@toko.id");
        open(new Intent());
        // "Paket FREE" comes from the Aplikasi tab's fragment, so the tests wait for it before
        // selecting tabs.
        waitUntil(() -> texts(main.getWindow().getDecorView()).contains("Paket FREE"));
        TabLayout tabs = main.findViewById(R.id.tabs);
        Object[][] expected = {{"Utama", DashboardFragment.class, "Pengguna"}, {"Produk", BarangFragment.class, "Belum ada produk"},
                {"Toko", TokoFragment.class, "Saldo member"}, {"Aplikasi", AplikasiFragment.class, "Paket FREE"}};
        // Tabs are walked from the last to the first.
        for (int i = expected.length - 1; i >= 0; i--) {
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            // The shown fragment is picked by the pager's current index in the fragment manager's
            // list, which assumes fragments are added in tab order.
            Fragment shown = main.getSupportFragmentManager().getFragments().get(((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
            assertEquals(expected[i][0], tabs.getTabAt(i).getText().toString());
            assertEquals(expected[i][1], shown.getClass());
            // The selected page's fragment is the one whose user-visible hint is set.
            assertTrue(shown.getUserVisibleHint());
            // The Produk tab shows its empty list once its request is answered.
            String text = (String) expected[i][2];
            waitUntil(() -> texts(shown.getView()).contains(text));
        }
    }
}
