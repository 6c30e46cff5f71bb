/*
 * Covers the balance screen reached from the Toko tab: the paged request list, where top-ups are
 * confirmed or rejected and withdrawals are paid out; the balance dialog, where members are sorted
 * and their balances changed; and the gate on the free plan. saldo() logs the owner in, selects
 * the third tab, drains the main looper so the tab's menu exists, and follows the saldo menu to
 * the started activity. Actions are confirmed through a dialog's positive button. Results are
 * checked in the rendered rows and in backend records looked up by record().
 */
package com.alrozo;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.TOKO.MEMBER.DetailMember;
import com.alrozo.TOKO.SALDO.SaldoActivity;
import com.alrozo.TOKO.SALDO.TolakFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The members' balances, their top-up and withdrawal requests (SaldoActivity from the Toko tab). */
public class SaldoTest extends MemberBase {

    private Activity saldo() throws Exception {
        loggedInOwner("budi@toko.id");
        MainActivity main = start(MainActivity.class, new Intent());
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // Idling after the tab change puts the tab's views, including menu_saldo, in place before
        // the click.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.menu_saldo).performClick();
        Activity screen = next(main);
        assertTrue(screen instanceof SaldoActivity);
        return screen;
    }

    private Map<String, Object> record(String table, String key, String id) {
        // Scans the table in order and returns the first record whose key equals id, or null when
        // none does.
        for (Map<String, Object> r : backend.table(table)) if (id.equals(r.get(key))) return r;
        return null;
    }

    private static void toastIs(String text) {
        // Polls until the newest toast has exactly this text; an earlier toast with the same text
        // would satisfy it at once.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTopUpIsConfirmedAnotherRejectedAndAWithdrawalPaidOut() throws Exception {
        // This pending top-up, request 4 of member 3, is the one rejected later.
        backend.table("riwayat_saldo").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_riwayat_saldo", "4", "id_user", "3", "jumlah_topup", "20000",
                "tanggal_topup", "2026-11-18 09:00:00", "status", "Di Konfirmasi", "foto_topup", "", "tipe_saldo", "topup", "pengirim", "", "bank_tujuan", "")));
        // Fourteen settled top-ups (i from 10 to 23) push the list past one page.
        for (int i = 10; i < 24; i++) {
            backend.table("riwayat_saldo").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_riwayat_saldo", "x" + i, "id_user", "3", "jumlah_topup", "10000",
                    "tanggal_topup", "2026-10-10 08:00:" + i, "status", "Lunas", "tipe_saldo", "topup")));
        }
        Activity screen = saldo();
        RecyclerView list = screen.findViewById(R.id.rv_saldo);
        // The first page holds 10 requests, and one scroll brings the count to 18.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        scrollDown(list);
        waitUntil(() -> list.getAdapter().getItemCount() == 18);
        // Newest first: Budi's withdrawal, Sari's and Agus's top-ups, Agus's rejected one.
        assertTrue(texts(row(list, 0)).contains("Budi Santoso\nTarik Dana\nRp 50.000"));
        assertTrue(texts(row(list, 0)).contains("Dikenai biaya penarikan Rp 2.500"));

        RecyclerView.Adapter<?> first = list.getAdapter();
        row(list, 1).findViewById(R.id.btn_terima_saldo).performClick();
        press(BUTTON_POSITIVE);
        toastIs("Konfirmasi berhasil disimpan");
        // A new adapter after the confirmation shows that the list was reloaded.
        waitUntil(() -> list.getAdapter() != first);
        // Confirming row 1, request 1 of member 2, leaves that member at 150000 and marks the
        // request Lunas.
        assertEquals(150000, record("member", "id_user", "2").get("jumlah_saldo"));
        // Loaded again from its first page, the list pages on from there.
        scrollDown(list);
        // The reloaded list again starts at one page, and a scroll again reaches 18 rows.
        waitUntil(() -> list.getAdapter().getItemCount() == 18);
        assertEquals("Lunas", record("riwayat_saldo", "id_riwayat_saldo", "1").get("status"));

        RecyclerView.Adapter<?> second = list.getAdapter();
        row(list, 2).findViewById(R.id.btn_tolak_saldo).performClick();
        press(BUTTON_POSITIVE);
        waitUntil(() -> list.getAdapter() != second);
        assertEquals("Di Tolak", record("riwayat_saldo", "id_riwayat_saldo", "4").get("status"));
        // Rejecting the request leaves member 3's balance unchanged; the seeded value is a Long,
        // hence 0L.
        assertEquals(0L, record("member", "id_user", "3").get("jumlah_saldo")); // as seeded

        // The same success text is expected again, so the old toast is cleared first or toastIs
        // would pass immediately.
        ShadowToast.reset();
        row(list, 0).findViewById(R.id.btn_terima_saldo).performClick();
        // Paying out the withdrawal first warns that it exceeds the member's balance; the positive
        // button carries on to the transfer dialog.
        assertTrue(shownDialog().contains("Request pencairan dana melebihi saldo yang dimiliki member."));
        press(BUTTON_POSITIVE);
        waitUntil(() -> shownDialog().contains("1234567890"));
        // The transfer dialog shows the destination account and the same Rp 2.500 admin fee stated
        // on the row.
        assertEquals("BCA a.n. Budi Santoso", ((TextView) inDialog(R.id.bayar_info)).getText().toString());
        assertEquals("Rp 2.500", ((TextView) inDialog(R.id.biayaadmin)).getText().toString());
        inDialog(R.id.konfirmasi_tbtn).performClick();
        // Confirming without a proof image asks once more before saving.
        assertTrue(shownDialog().contains("Lanjutkan konfirmasi tanpa gambar bukti transfer?"));
        press(BUTTON_POSITIVE);
        toastIs("Konfirmasi berhasil disimpan");
        assertEquals(197500, record("member", "id_user", "1").get("jumlah_saldo"));
        assertEquals("Lunas", record("riwayat_saldo", "id_riwayat_saldo", "2").get("status"));

        // A next page that meets no server keeps the list, and turning the screen during the wait is safe.
        TolakFragment requests = (TolakFragment) ((SaldoActivity) screen).getSupportFragmentManager().findFragmentByTag("saldo");
        settle();
        int shown = list.getAdapter().getItemCount();
        // With the backend stopped, a next-page request gets no reply.
        backend.stop();
        requests.onLoadMore();
        // later(1300) advances time so the pending load runs and fails.
        later(1300);
        waitUntil(() -> ShadowToast.showedToast("Pastikan internet anda berjalan dengan baik"));
        assertEquals(View.VISIBLE, list.getVisibility());
        // The failed page leaves the list visible with the same number of rows.
        assertEquals(shown, list.getAdapter().getItemCount());
        requests.onLoadMore();
        // A second load is started and the activity recreated before it completes; no assertion
        // follows, so the test only needs that nothing throws when the late result arrives.
        screen.recreate();
        later(1300);
    }

    @Test
    public void everyBalanceIsListedSortedAndChangedOnAPaidPlan() throws Exception {
        Activity screen = saldo();
        // The plan is upgraded after the screen is open, and the balance dialog opened next
        // already allows changes.
        paid("budi@toko.id");
        screen.findViewById(R.id.btn_lihat_saldo).performClick();
        waitUntil(() -> shownDialog().contains("Sari Dewi"));
        RecyclerView list = inDialog(R.id.rv_riwayatsaldo);
        // The latest balance change first.
        assertTrue(texts(row(list, 0)).contains("Budi Santoso\nRp 250.000"));
        inDialog(R.id.filter_saldo_list).performClick();
        // Item 2 of the sort list puts member 2 first, at Rp 50.000.
        shadowOf(((androidx.appcompat.app.AlertDialog) topDialog()).getListView()).performItemClick(2);
        waitUntil(() -> texts(row(list, 0)).contains("Sari Dewi\nRp 50.000"));

        View sari = row(list, 0);
        // The reduce control sets the row to subtract the typed amount.
        sari.findViewById(R.id.kurang_saldo_member).performClick();
        EditText jumlah = sari.findViewById(R.id.txt_saldo);
        jumlah.setText("500");
        sari.findViewById(R.id.btn_simpan_saldo).performClick();
        // An amount of 500 is refused on the field with the reduce prompt.
        assertEquals("Masukkan jumlah yang ingin dikurangi", jumlah.getError().toString());
        jumlah.setText("60000");
        sari.findViewById(R.id.btn_simpan_saldo).performClick();
        press(BUTTON_POSITIVE);
        // 60000 is more than the 50000 balance, so after the confirmation the screen itself
        // refuses it.
        assertTrue(shownDialog().contains("Jumlah yang mau dikurangi lebih besar dari saldo member sekarang."));
        press(BUTTON_POSITIVE);
        // An amount the server refuses is told, and the screen is left free.
        record("member", "id_user", "2").put("jumlah_saldo", 10000);
        jumlah.setText("20000");
        sari.findViewById(R.id.btn_simpan_saldo).performClick();
        press(BUTTON_POSITIVE);
        toastIs("Nominal tidak valid, coba ganti jumlah yang anda inputkan");
        // After the server's refusal no dialog is left showing, so the screen can be used again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        record("member", "id_user", "2").put("jumlah_saldo", 50000);
        // With the balance restored to 50000, the reduce control is pressed again before retrying.
        sari.findViewById(R.id.kurang_saldo_member).performClick();
        jumlah.setText("20000");
        sari.findViewById(R.id.btn_simpan_saldo).performClick();
        press(BUTTON_POSITIVE);
        // 50000 minus 20000 leaves 30000 in the backend.
        waitUntil(() -> Integer.valueOf(30000).equals(record("member", "id_user", "2").get("jumlah_saldo")));
        // The success toast comes after a further delay, so the clock is advanced before waiting
        // for it.
        later(1100);
        toastIs("Perubahan Saldo ke Sari Dewi berhasil disimpan");

        row(list, 0).findViewById(R.id.card_lihat_saldo).performClick();
        // Tapping the card starts DetailMember for a result, with the member's id_user, here "2".
        Intent member = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(List.of(DetailMember.class.getName(), "2"), List.of(member.getComponent().getClassName(), member.getStringExtra("id_user")));
    }

    @Test
    public void theFreePlanCannotChangeBalancesFromTheList() throws Exception {
        Activity screen = saldo();
        screen.findViewById(R.id.btn_lihat_saldo).performClick();
        waitUntil(() -> shownDialog().contains("Budi Santoso"));
        // Without a paid plan, the add-balance control on the first row opens the premium dialog,
        // whose positive button leads to pricing.
        row(inDialog(R.id.rv_riwayatsaldo), 0).findViewById(R.id.tambah_saldo_member).performClick();
        assertTrue(shownDialog().contains("Fitur TopUp manual dapat diakses dengan paket premium alroZo [LITE, PRO, BISNIS]."));
        press(BUTTON_POSITIVE);
        assertTrue(next(screen) instanceof PricingActivity);
    }
}
