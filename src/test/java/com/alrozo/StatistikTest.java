/*
 * Tests the statistics screen reached from the Toko tab through TokoTabTest's opened helper:
 * totals, the best seller and its product popup, a one-day filter on the transaction chart, and
 * member export to CSV. The first test adds one transaction dated today and its product row before
 * the screen opens, so the figures combine the backend's existing rows with that one. The second
 * test checks that export refuses to run without a chosen kind, then exports two member columns
 * and downloads the file the export links to.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.TOKO.STATISTIK.StatistikActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The store's statistics with its best sellers, and the data export. */
public class StatistikTest extends TokoTabTest {

    /**
     * Reads a TextView's text by id on the statistics screen, as a plain string.
     */
    private static String text(StatistikActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theChartsTotalsAndBestSellersAreShownAndAPeriodFiltersAChart() throws Exception {
        loggedInOwner("budi@toko.id");
        // A cart line of 2 units of product 1 totalling 100000; the nested lists are mutable
        // copies so the backend can change them.
        Map<String, Object> produk = new HashMap<>(Map.of("id_transaksi", "9", "id_barang", "1", "nama_barang", "Kaos Polos",
                "jumlah_barang", 2, "total_harga", 100000, "status_bayar", "pending", "status_pengiriman", "belum diproses"));
        // Dated today at 09:00, so this order falls inside the one-day chart filter used below.
        backend.table("transaksi").add(new HashMap<>(Map.of("id_aplikasi", "1", "nomor_pembayaran", "INV-0009", "id_user", "2",
                "tanggal", LocalDate.now() + " 09:00:00", "keranjang", new ArrayList<>(List.of(Map.of("produk", new ArrayList<>(List.of(produk))))))));
        backend.table("barang").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_barang", "1", "nama_barang", "Kaos Polos", "harga_barang", "50000",
                "stok_barang", "10", "url_gambar_barang", "http://127.0.0.1:18765/upload/files/kaos-polos.jpg")));
        // Counts every backend transaction dated today, including the one just added, before the
        // screen opens; this is the number the day filter must show.
        long today = backend.table("transaksi").stream().filter(t -> ((String) t.get("tanggal")).startsWith(LocalDate.now().toString())).count();

        StatistikActivity statistik = (StatistikActivity) opened(R.id.menu_statistik);
        waitUntil(() -> texts(statistik.getWindow().getDecorView()).contains("Celana Chino"));
        // These totals cover the preloaded rows as well as the added order.
        assertEquals("4", text(statistik, R.id.txt_stat_transaksi));
        assertEquals("3", text(statistik, R.id.txt_stat_member));
        // Kaos Polos sold 2 + 1 + 2.
        assertEquals("Kaos Polos", text(statistik, R.id.judul_statlaris));
        // The best-seller card shows the summed quantity of units sold, not the number of orders.
        assertEquals("5", text(statistik, R.id.jumlah_statlaris));
        statistik.findViewById(R.id.card_statlaris).performClick();
        // Runs the pending fragment transaction so the popup can be found by its tag; without this
        // the lookup returns null.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment popup = (DialogFragment) statistik.getSupportFragmentManager().findFragmentByTag("detail_produk");
        // The product's price of "50000" is shown formatted as "Rp 50.000".
        waitUntil(() -> texts(popup.getView()).contains("Rp 50.000"));

        ((Spinner) statistik.findViewById(R.id.spinner_stat_transaksi)).setSelection(2);
        // Spinner entry 2 gives the one-day view; the label starts with today's day of month and a
        // space, e.g. on the 5th "Total data tanggal 5 ", and the space keeps 5 from matching 15.
        waitUntil(() -> text(statistik, R.id.txt_infochart_trans2).startsWith("Total data tanggal " + LocalDate.now().getDayOfMonth() + " "));
        assertEquals(today + " transaksi", text(statistik, R.id.txt_infochart_trans3));
    }

    @Test
    public void membersAreExportedWithTheChosenColumns() throws Exception {
        loggedInOwner("budi@toko.id");
        StatistikActivity statistik = (StatistikActivity) opened(R.id.menu_statistik);
        ((ViewPager) statistik.findViewById(R.id.viewpager_statistik)).setCurrentItem(1);
        // Lets the pager attach page 1, where the export controls live, before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        statistik.findViewById(R.id.export_btn).performClick();
        // With no export kind chosen, the button only shows this toast.
        assertEquals("Silahkan pilih salah satu kolom yang ingin di export", toast());

        ((RadioButton) statistik.findViewById(R.id.radio_exportmember)).setChecked(true);
        // Once member export is chosen, the first checkbox is the member-name column.
        CheckBox nama = statistik.findViewById(R.id.export_check1);
        assertEquals("Nama Member", nama.getText().toString());
        nama.setChecked(true);
        ((CheckBox) statistik.findViewById(R.id.export_check2)).setChecked(true);
        ((Spinner) statistik.findViewById(R.id.spinner_export_waktu)).setSelection(4);
        ((RadioButton) statistik.findViewById(R.id.radio_csv)).setChecked(true);
        // Lets the radio, checkbox and spinner changes reach their listeners before export is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        statistik.findViewById(R.id.export_btn).performClick();
        // Confirms the export; the dialog holding the file link appears only after the backend
        // reply.
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_link) != null);
        String link = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_link)).getText().toString();
        String csv = new OkHttpClient().newCall(new Request.Builder().url(link).build()).execute().body().string();
        // Only the two checked columns come out, each field quoted and each row ending in CRLF,
        // one row for each of the three members.
        assertEquals("\"Budi Santoso\",\"budi@contoh.example\"\r\n\"Sari Dewi\",\"sari@contoh.example\"\r\n\"Agus Pratama\",\"agus@contoh.example\"\r\n", csv);
    }
}
