/*
 * Tests the points screen opened from a store tab, covering the switch that turns the programme
 * on, the settings form and the history tab, all checked against the poin table. loaded waits for
 * the progress view before the switch is touched. Turning the switch on asks for confirmation, and
 * on the free plan the switch is undone with an upgrade prompt. The last part stops the backend to
 * see how the history's next-page load copes with no server and with the activity being recreated
 * mid-request.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;

import androidx.viewpager.widget.ViewPager;

import com.alrozo.TOKO.POIN.HistoryPoinFragment;
import com.alrozo.TOKO.POIN.PoinActivity;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The points programme, its settings and history; turning it on needs the bisnis plan. */
public class PoinTest extends TokoTabTest {

    private static Switch loaded(Activity screen) {
        // Waits only while the progress view is VISIBLE, so GONE and INVISIBLE both count as
        // loaded.
        waitUntil(() -> screen.findViewById(R.id.progress_poin).getVisibility() != View.VISIBLE);
        return screen.findViewById(R.id.switch_aktif_ref);
    }

    @Test
    public void onTheFreePlanTheProgrammeStaysOff() throws Exception {
        loggedInOwner("budi@toko.id");
        Activity poin = opened(R.id.menu_poin);
        Switch aktif = loaded(poin);
        // Setting the switch in code fires its listener as a tap would, which raises the
        // confirmation.
        aktif.setChecked(true);
        assertTrue(dialog().contains("Aktifkan fitur poin?"));
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming on the free plan puts the switch back off, sends the owner to pricing and
        // leaves status_client unset in the table.
        assertFalse(aktif.isChecked());
        assertEquals("Silahkan upgrade ke paket BISNIS terlebih dulu", toast());
        assertEquals(PricingActivity.class, next(poin).getClass());
        assertEquals(null, backend.table("poin").get(0).get("status_client"));
    }

    @Test
    public void theProgrammeIsTurnedOnItsConversionSavedAndItsHistoryOpensAnOrder() throws Exception {
        // The plan is set on the owner record before the screen opens, so the screen loads as
        // bisnis.
        loggedInOwner("budi@toko.id").put("status_premium", "bisnis");
        Activity poin = opened(R.id.menu_poin);
        Switch aktif = loaded(poin);
        aktif.setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Fitur poin berhasil diaktifkan".equals(toast()));
        assertEquals("aktif", backend.table("poin").get(0).get("status_client"));
        assertTrue(poin.findViewById(R.id.linier_config_poin).isShown());

        ((EditText) poin.findViewById(R.id.txt_nama_poin)).setText("Koin");
        ((CheckBox) poin.findViewById(R.id.check_poin_convert)).setChecked(true);
        EditText jumlahPoin = poin.findViewById(R.id.txt_jumlah_poin_convert);
        // A minimum of 0 points is refused with a field error before anything is saved.
        jumlahPoin.setText("0");
        poin.findViewById(R.id.btn_simpan_poin).performClick();
        assertEquals("Masukkan jumlah minimal poin untuk di convert", jumlahPoin.getError().toString());
        jumlahPoin.setText("100");
        ((EditText) poin.findViewById(R.id.txt_jumlah_saldo_convert)).setText("1000");
        poin.findViewById(R.id.btn_simpan_poin).performClick();
        waitUntil(() -> "Pengaturan poin berhasil disimpan".equals(toast()));
        Map<String, Object> saved = backend.table("poin").get(0);
        assertEquals("Koin", saved.get("nama_poin"));
        // The conversion of 100 points to 1000 saldo is stored as a map of strings, not numbers.
        assertEquals(Map.of("jumlah_poin", "100", "jumlah_saldo", "1000"), saved.get("convert_saldo"));

        ((ViewPager) poin.findViewById(R.id.viewpager_poin)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> texts(poin.getWindow().getDecorView()).contains("#INV-0001"));
        assertTrue(texts(poin.getWindow().getDecorView()).contains("Pendaftaran Member"));
        // Tapping the entry opens DetailTransaksi with the invoice number passed without its #.
        poin.findViewById(R.id.cardview_list_poin).performClick();
        Activity order = next(poin);
        assertEquals(DetailTransaksi.class, order.getClass());
        assertEquals("INV-0001", order.getIntent().getStringExtra("nomor_pembayaran"));

        // A next page that meets no server keeps the history, and turning the screen during the wait is safe.
        HistoryPoinFragment history = (HistoryPoinFragment) ((PoinActivity) poin).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HistoryPoinFragment).findFirst().get();
        // Pending work settles before the backend stops, so only the next-page request meets no
        // server.
        settle();
        backend.stop();
        history.onLoadMore();
        // 1300 ms of clock is run off so the delayed page load and its failure are both handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        waitUntil(() -> ShadowToast.showedToast("Pastikan internet anda berjalan dengan baik"));
        // After the failure the list stays visible and holds no null entry.
        assertEquals(View.VISIBLE, history.getView().findViewById(R.id.rv_saldo).getVisibility());
        assertFalse(history.getListdataArray().contains(null));
        // A second load is left in flight while the activity is recreated; this part passes as
        // long as nothing throws.
        history.onLoadMore();
        poin.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
    }
}
