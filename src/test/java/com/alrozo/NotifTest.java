/*
 * Tests the owner's inbox, opened from the dashboard's notif view, and the push screen, reached
 * through the dashboard's third tab. Each is a ViewPager of fragments whose lists load more pages
 * on scrolling. list switches the pager and finds the tab's RecyclerView; more scrolls the
 * enclosing NestedScrollView to its end and waits out the page delay; rows counts the adapter's
 * items. Assertions read the backend's notif and notifikasi tables to confirm reads, deletes,
 * sends and the monthly push quota.
 */
package com.alrozo;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.NOTIF.NotifActivity;
import com.alrozo.TOKO.NOTIFIKASI.NotifikasiActivity;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import com.google.android.material.tabs.TabLayout;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The owner's inbox, and the pushes sent to members (NotifikasiActivity from the Toko tab). */
public class NotifTest extends MemberBase {

    /**
     * Set by opened and pushes, which both start the dashboard.
     */
    private MainActivity main;

    /**
     * Logs in, starts the dashboard, taps the given view and returns the Activity that tap starts.
     */
    private Activity opened(int view) throws Exception {
        loggedInOwner("budi@toko.id");
        main = start(MainActivity.class, new Intent());
        main.findViewById(view).performClick();
        return next(main);
    }

    /** The list of a tab of a screen's pager. */
    private static RecyclerView list(Activity screen, int tab) {
        // The two screens use different pager ids.
        ViewPager pager = screen.findViewById(screen instanceof NotifActivity ? R.id.notif_viewpager : R.id.viewpager_notifikasi);
        pager.setCurrentItem(tab);
        // Idling after the switch lets the page's fragment create and lay out its view.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the fragment at index tab from the fragment manager's list as that tab's page.
        Fragment page = ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().getFragments().get(tab);
        // The pages of both screens use the same list id.
        return page.getView().findViewById(R.id.rv_sudah_dibaca);
    }

    /** Scrolls a tab's list from its top to its end and waits out the next page's delay. */
    private static void more(RecyclerView list) {
        // The list sits two levels inside a NestedScrollView, and scrolling that view is what
        // reaches the end.
        NestedScrollView scroll = (NestedScrollView) list.getParent().getParent();
        // Scrolling to the top first makes the second call a real move to the end, even if the
        // view was already there.
        scroll.scrollTo(0, 0);
        // 100000 is far beyond the content height, so the scroll stops at the end.
        scroll.scrollTo(0, 100000);
        // 1300 ms waits out the screen's delay before the next page loads.
        later(1300);
    }

    private static int rows(RecyclerView list) {
        // A list with no adapter yet counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private List<Map<String, Object>> notif() {
        return backend.table("notif");
    }

    @Test
    public void theInboxPagesItsTabsAndARowOpensItsOrderMarkedRead() throws Exception {
        // Adds ten unread notifications, ids 3 to 12, each a day newer than the one before.
        for (int i = 3; i < 13; i++) {
            notif().add(new HashMap<>(Map.of("id_aplikasi", "1", "id_notif", "" + i, "id_notifikasi_client", "" + i, "judul_notif", "Lama " + i,
                    "isi_notif", "-", "tipe_tujuan", "member", "tujuan", "1", "tanggal", "2026-10-" + (10 + i) + " 08:00:00", "status", "belum_dibaca")));
        }
        Activity inbox = opened(R.id.notif);
        assertTrue(inbox instanceof NotifActivity);
        RecyclerView belum = list(inbox, 0);
        // The unread tab's first page shows 8 rows, topped by an order notification.
        waitUntil(() -> rows(belum) == 8);
        assertTrue(texts(row(belum, 0)).contains("Transaksi baru\nINV-0003 menunggu konfirmasi."));
        more(belum);
        // The next page brings the unread tab to 11 rows.
        waitUntil(() -> rows(belum) == 11);
        RecyclerView sudah = list(inbox, 1);
        // The read tab holds a single row.
        waitUntil(() -> rows(sudah) == 1);
        assertTrue(texts(row(sudah, 0)).contains("Member baru"));

        // Switching back to tab 0 puts its list on screen before its row is tapped.
        list(inbox, 0);
        row(belum, 0).findViewById(R.id.cardview_notif).performClick();
        waitUntil(() -> shadowOf(inbox).peekNextStartedActivity() != null);
        Intent order = shadowOf(inbox).getNextStartedActivity();
        // An order notification opens that order's detail, carrying its payment number.
        assertEquals(DetailTransaksi.class.getName(), order.getComponent().getClassName());
        assertEquals("INV-0003", order.getStringExtra("nomor_pembayaran"));
        // Opening the notification marks the first backend notification as read.
        assertEquals("sudah_dibaca", notif().get(0).get("status"));
    }

    @Test
    public void selectedNotificationsOrAllOfATabAreDeleted() throws Exception {
        // Adds a third unread notification beside the seed's.
        notif().add(new HashMap<>(Map.of("id_aplikasi", "1", "id_notif", "3", "id_notifikasi_client", "3", "judul_notif", "Ulasan baru",
                "isi_notif", "-", "tipe_tujuan", "member", "tujuan", "1", "tanggal", "2026-11-19 08:00:00", "status", "belum_dibaca")));
        Activity inbox = opened(R.id.notif);
        RecyclerView belum = list(inbox, 0);
        waitUntil(() -> rows(belum) == 2);
        // The first tap enters selection mode; after a row is checked, the second tap asks for
        // confirmation to delete.
        shadowOf(inbox).clickMenuItem(R.id.select_deleted_chat);
        row(belum, 0).findViewById(R.id.cardview_notif).performClick();
        shadowOf(inbox).clickMenuItem(R.id.select_deleted_chat);
        assertTrue(shownDialog().contains("Hapus notifikasi yang dipilih?"));
        press(BUTTON_POSITIVE);
        waitUntil(() -> "Notifikasi berhasil dihapus".equals(ShadowToast.getTextOfLatestToast()) && rows(belum) == 1);
        // Row 0 was the added notification, so ids 1 and 2 are left.
        assertEquals(List.of("1", "2"), List.of(notif().get(0).get("id_notif"), notif().get(1).get("id_notif")));

        list(inbox, 1);
        // Delete-all on the read tab removes only read notifications.
        shadowOf(inbox).clickMenuItem(R.id.delete_allchat);
        assertTrue(shownDialog().contains("Hapus semua notifikasi yang sudah dibaca?"));
        press(BUTTON_POSITIVE);
        waitUntil(() -> notif().size() == 1);
        // The notification left is the unread one.
        assertEquals("belum_dibaca", notif().get(0).get("status"));
    }

    private Activity pushes() throws Exception {
        loggedInOwner("budi@toko.id");
        main = start(MainActivity.class, new Intent());
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.menu_notifikasi).performClick();
        Activity screen = next(main);
        assertTrue(screen instanceof NotifikasiActivity);
        return screen;
    }

    @Test
    public void pushesAreListedWithTheirStatsAndABroadcastIsSent() throws Exception {
        for (int i = 10; i < 24; i++) {
            // Adds fourteen per-member pushes sent by user 1, ids m10 to m23.
            backend.table("notifikasi").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_notifikasi", "m" + i, "id_user_send", "1",
                    "judul_notif", "Pesan " + i, "tipe_tujuan", "text", "nama_user", "Budi Santoso", "tanggal", "2026-10-" + i + " 08:00:00")));
        }
        Activity screen = pushes();
        RecyclerView semua = list(screen, 0), member = list(screen, 1);
        // The broadcast tab has one row, and the per-member tab shows its first page of ten.
        waitUntil(() -> rows(semua) == 1 && rows(member) == 10);
        assertTrue(texts(row(member, 0)).contains("Pesanan dikirim\nTEXT\n2026-11-06 09:00:00\nDikirim ke Budi Santoso"));
        more(member);
        // The next page adds five rows.
        waitUntil(() -> rows(member) == 15);
        list(screen, 0);
        row(semua, 0).findViewById(R.id.cardview_notif).performClick();
        // Tapping a broadcast shows its delivery stats in a dialog.
        waitUntil(() -> shownDialog().contains("Sukses dikirim = 3 perangkat"));
        assertTrue(shownDialog().contains("Judul = Promo akhir pekan"));
        press(BUTTON_POSITIVE);

        screen.findViewById(R.id.fab_kostum).performClick();
        ((EditText) inDialog(R.id.judul)).setText("Gratis ongkir");
        ((EditText) inDialog(R.id.isi_notif)).setText("Hari ini saja.");
        ((RadioButton) inDialog(R.id.radio_url)).setChecked(true);
        ((EditText) inDialog(R.id.url_txt)).setText("https://toko.contoh.example/ongkir");
        // With the URL type chosen, saving asks for confirmation to send to all member devices.
        inDialog(R.id.simpan_notif).performClick();
        assertTrue(shownDialog().contains("Notifikasi ini akan dikirim ke semua perangkat member anda."));
        press(BUTTON_POSITIVE);
        // The new broadcast appears at the top of its tab.
        waitUntil(() -> "Notifikasi berhasil dikirim".equals(ShadowToast.getTextOfLatestToast()) && rows(semua) == 2);
        assertTrue(texts(row(semua, 0)).contains("Gratis ongkir"));
        // Index 16 is the new row, after the 16 rows already in the table, and it records 3
        // devices reached.
        assertEquals(3, backend.table("notifikasi").get(16).get("terkirim"));
        // The per-member list, loaded again from its first page, pages on from there.
        waitUntil(() -> rows(member) == 10);
        more(list(screen, 1));
        // Paging on from the reloaded list again adds five rows.
        waitUntil(() -> rows(member) == 15);
    }

    @Test
    public void freeAndLitePlansSendTwentyPushesAMonth() throws Exception {
        // Adds twenty-one pushes dated today, which exceeds the free plan's twenty a month.
        for (int i = 0; i < 21; i++) {
            backend.table("notifikasi").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_notifikasi", "x" + i, "id_user_send", "0",
                    "judul_notif", "Push " + i, "tipe_tujuan", "url", "tanggal", LocalDate.now() + " 08:00:00")));
        }
        Activity screen = pushes();
        // The button gets its listener only after the screen's load, so the test waits for it.
        waitUntil(() -> screen.findViewById(R.id.fab_kostum).hasOnClickListeners());
        screen.findViewById(R.id.fab_kostum).performClick();
        assertTrue(shownDialog().contains("Kuota push notifikasi anda telah terpenuhi, silahkan upgrade paket Anda."));
        press(BUTTON_POSITIVE);
        // The quota alert's positive button opens pricing.
        assertTrue(next(screen) instanceof PricingActivity);
    }
}
