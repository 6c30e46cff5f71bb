/*
 * Checks the sales report screen against ten orders the order helper adds: nine finished and one
 * shipped, all dated yesterday. The test waits for the total text, sees the print menu refuse the
 * nine finished rows, adds the shipped state through its chip, and then prints. It then fetches
 * the uploaded report over HTTP to check which invoice numbers it holds.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrozo.TOKO.LAPORAN.LaporanActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The sales report of a period, filtered by state, and its printable version. */
public class LaporanTest extends AppTest {

    /** An order of one product (50000) with 10000 shipping, placed yesterday. */
    private void order(String nomor, String kirim) {
        // The maps are copied into HashMaps because Map.of gives immutable maps. The product's
        // total_harga of 50000 plus the basket's 10000 shipping makes 60000 per order.
        Map<String, Object> produk = new HashMap<>(Map.of("id_transaksi", nomor, "id_barang", "1", "nama_barang", "Kaos Polos",
                "jumlah_barang", 1, "total_harga", 50000, "status_bayar", "Lunas", "status_pengiriman", kirim));
        Map<String, Object> keranjang = new HashMap<>(Map.of("nomor_keranjang", "K-" + nomor, "ongkos_kirim", 10000, "produk", new ArrayList<>(List.of(produk))));
        // Each call appends one transaksi row for application 1 and user 1 with a single basket.
        // nomor is the payment number, and with a K- prefix it is also the basket number.
        backend.table("transaksi").add(new HashMap<>(Map.of("id_aplikasi", "1", "nomor_pembayaran", nomor, "id_user", "1",
                "tanggal", LocalDate.now().minusDays(1) + " 10:00:00", "keranjang", new ArrayList<>(List.of(keranjang)))));
    }

    @Test
    public void theReportSumsTheChosenStatesAndPrintsFromTenOrders() throws Exception {
        loggedInOwner("budi@toko.id");
        // Nine finished orders at 60000 each give the 540000 awaited below.
        for (int i = 1; i <= 9; i++) order("INV-L0" + i, "selesai");
        // The tenth order is only shipped, so it is left out until its chip is chosen.
        order("INV-L10", "dikirim");
        LaporanActivity laporan = start(LaporanActivity.class, new Intent());
        // The finished orders are shown first.
        waitUntil(() -> GueUtils.getAngkaHarga(540000).equals(((TextView) laporan.findViewById(R.id.txt_laporan_totalbelanja)).getText().toString()));
        assertEquals("Bulan ini", ((Spinner) laporan.findViewById(R.id.spinner_laporan)).getSelectedItem());
        // With only the nine finished rows, the download menu refuses and explains why in a toast.
        shadowOf(laporan).clickMenuItem(R.id.menu_download_laporan);
        assertEquals("Laporan bisa dibuat jika data laporan berjumlah lebih dari 10", toast());

        ViewGroup chips = laporan.findViewById(R.id.grup_laporan_chip);
        // Clicks every chip labelled Dikirim, which adds the shipped state to the chosen states.
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (((TextView) chips.getChildAt(i)).getText().toString().equals("Dikirim")) chips.getChildAt(i).performClick();
        }
        // Ten orders at 60000 each make 600000 once the shipped one joins.
        waitUntil(() -> GueUtils.getAngkaHarga(600000).equals(((TextView) laporan.findViewById(R.id.txt_laporan_totalbelanja)).getText().toString()));
        shadowOf(laporan).clickMenuItem(R.id.menu_download_laporan);
        // The download dialog's print button ends in a VIEW Intent that opens the uploaded report.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cetak_laporan).performClick();
        waitUntil(() -> shadowOf(laporan).peekNextStartedActivity() != null);
        Intent browser = shadowOf(laporan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String url = browser.getData().toString();
        assertTrue(url.startsWith("https://127.0.0.1:18766/upload/files/laporan_"));
        // Downloads the report and checks it holds the first and tenth invoices of this test, but
        // not INV-0001, which this test never created.
        String report = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        assertTrue(report.contains("INV-L01") && report.contains("INV-L10") && !report.contains("INV-0001"));
    }
}
