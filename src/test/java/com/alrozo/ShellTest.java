/*
 * Drives MainActivity through Robolectric to check root detection, push-notification routing, the
 * transaction deep link, plan and quota notices, blocked-account logout, the update check and
 * toolbar and tab navigation. Each test logs an owner in with loggedInOwner and may edit the
 * returned account map before the screen starts, so the changed values are in place when the
 * screen asks for the account. MainActivity is then started, and any screen it launches is read
 * with next. The helpers opened and pushed both end in next, so they return whatever activity
 * their click or notification started. aplikasiLoaded holds a test until the Aplikasi tab has its
 * status text, which the plan and quota tests need before reading notices.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alrozo.CHAT.ListChatMember;
import com.alrozo.CHAT.RuangChat;
import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.NOTIF.NotifActivity;
import com.alrozo.TOKO.MEMBER.DetailMember;
import com.alrozo.TOKO.SALDO.SaldoActivity;
import com.alrozo.TOKO.SLIDE.SlideActivity;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import com.google.android.material.tabs.TabLayout;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import java.time.LocalDate;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The main screen's shell (toolbar, tabs, push, deep link, plan notices). */
public class ShellTest extends AppTest {

    /** A device with an su binary. */
    @Implements(MainActivity.class)
    public static class RootedShadow extends ShadowActivity {
        /**
         * Applies only where a test's Config names this shadow and instruments the DASHBOARD
         * package, as aRootedDeviceIsLoggedOut does, because a static method of an app class is
         * replaced only when that class is instrumented.
         */
        @Implementation
        protected static boolean isRootedDevice() {
            return true;
        }
    }

    /**
     * An empty Intent carries no link or extras; the deep-link test calls start itself with an
     * ACTION_VIEW intent instead.
     */
    private MainActivity main() {
        return start(MainActivity.class, new Intent());
    }

    /** The Aplikasi tab has loaded the store's status. */
    private static void aplikasiLoaded(Activity main) {
        // Any non-empty text counts, so this only shows that the store status reply has arrived,
        // not which plan it names.
        waitUntil(() -> ((TextView) main.findViewById(R.id.txt_paket_aplikasi)).length() > 0);
    }

    /**
     * The returned screen is the one started by the clicked view's activity, so several calls on
     * the same screen each read the next launch in turn.
     */
    private static Activity opened(Activity from, int view) throws Exception {
        from.findViewById(view).performClick();
        return next(from);
    }

    /**
     * Calls the handler MainActivity registered with OneSignal directly, so no real delivery takes
     * place; a payload that is not valid JSON throws JSONException out of the test.
     */
    private static Activity pushed(Activity main, String data) throws Exception {
        OneSignal.getNotificationOpenedHandler().notificationOpened(new OSNotificationOpenedResult(new OSNotification(new JSONObject(data))));
        return next(main);
    }

    /**
     * Collects text from the whole window's decor view, so views outside the content area, such as
     * the toolbar, count too.
     */
    private static String shown(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /**
     * On a rooted device the screen must finish at once, show the toast, clear the stored app id
     * to "none" and hand over to Login.
     */
    @Test
    @Config(instrumentedPackages = "com.alrozo.DASHBOARD", shadows = RootedShadow.class)
    public void aRootedDeviceIsLoggedOut() throws Exception {
        loggedInOwner("budi@toko.id");
        MainActivity main = main();
        assertTrue(main.isFinishing());
        assertTrue(ShadowToast.showedToast("Perangkat anda terdeteksi root. Aplikasi alroZo tidak bisa berjalan."));
        assertEquals("none", GueUtils.id_aplikasi(context));
        assertTrue(next(main) instanceof Login);
    }

    @Test
    public void pushNotificationsOpenTheirScreens() throws Exception {
        loggedInOwner("budi@toko.id");
        MainActivity main = main();
        // pushed goes through OneSignal's registered handler, so the later steps only reach
        // MainActivity if it installed itself as that handler.
        assertSame(main, OneSignal.getNotificationOpenedHandler());

        // The chat payload names a product and a user; the room then loads that conversation,
        // which the wait on a known message confirms.
        Activity chat = pushed(main, "{\"tipe\":\"chat\",\"id_barang\":\"1\",\"id_user\":\"2\",\"nama_barang\":\"Kaos Polos\"}");
        assertTrue(chat instanceof RuangChat);
        waitUntil(() -> shown(chat).contains("Pesanan saya kapan dikirim?"));

        Activity transaksi = pushed(main, "{\"tipe\":\"transaksi\",\"nomor_pembayaran\":\"INV-0003\"}");
        assertTrue(transaksi instanceof DetailTransaksi);
        waitUntil(() -> shown(transaksi).contains("Celana Chino"));

        Activity member = pushed(main, "{\"tipe\":\"member\",\"id_user\":\"3\"}");
        assertTrue(member instanceof DetailMember);
        waitUntil(() -> shown(member).contains("Agus Pratama"));

        assertTrue(pushed(main, "{\"tipe\":\"topup\"}") instanceof SaldoActivity);

        // An "apk" payload finishes the current screen and starts a new one, and the new screen
        // opens on page 3 of its ViewPager.
        Activity restarted = pushed(main, "{\"tipe\":\"apk\"}");
        assertTrue(main.isFinishing());
        assertEquals(3, ((ViewPager) restarted.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void aTransactionLinkOpensThatTransaction() throws Exception {
        loggedInOwner("budi@toko.id");
        // The link's i query parameter, INV-0002 here, has to reach the next screen as its
        // nomor_pembayaran extra.
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("com.alrozo://transaksi?i=INV-0002")));
        Activity transaksi = next(main);
        assertEquals("INV-0002", transaksi.getIntent().getStringExtra("nomor_pembayaran"));
        waitUntil(() -> shown(transaksi).contains("Warna hitam"));
        assertTrue(shown(transaksi).contains("INV-0002"));
    }

    @Test
    public void anEndingPlanIsAnnouncedAndCanBeRenewed() throws Exception {
        // The end date is counted from today, so it stays three days ahead whenever the test runs;
        // the expected notice embeds the same ISO string, e.g. 2 days ahead of a date would read
        // as that date plus 3 in yyyy-MM-dd form.
        String berakhir = LocalDate.now().plusDays(3).toString();
        Map<String, Object> account = loggedInOwner("budi@toko.id");
        account.put("status_premium", "pro");
        account.put("tanggal_berakhir", berakhir);
        MainActivity main = main();
        aplikasiLoaded(main);
        // Checks only that some colour filter was set on the pricing button, not its colour.
        assertTrue(((ImageButton) main.findViewById(R.id.priceing)).getColorFilter() != null);
        assertEquals("Paket PRO anda akan habis pada tanggal " + berakhir, ((TextView) main.findViewById(R.id.warning_paket)).getText().toString());
        Activity pricing = opened(main, R.id.perpanjang);
        assertTrue(pricing instanceof PricingActivity);
        // The account stores the plan as "pro", but the renewal screen receives it in capitals as
        // "PRO".
        assertEquals("PRO", pricing.getIntent().getStringExtra("perpanjang"));
        // No APK built yet: the dashboard's APK card leads to the Aplikasi tab.
        main.findViewById(R.id.card_apk_d).performClick();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void aLowApiQuotaOffersMoreQuota() throws Exception {
        // A quota of 10 is below the 15 named in the notice, so the quota notice shows and its
        // renew button asks for KUOTA_DIGI instead of a plan.
        loggedInOwner("budi@toko.id").put("kuota_api", 10);
        MainActivity main = main();
        aplikasiLoaded(main);
        assertTrue(shown(main).contains("Kuota API anda kurang dari 15."));
        assertEquals("KUOTA_DIGI", opened(main, R.id.perpanjang).getIntent().getStringExtra("perpanjang"));
    }

    @Test
    public void aBlockedAccountIsLoggedOutWithTheReason() throws Exception {
        // The test does not decode the "155" value; it only expects the reason text below in the
        // dialog. The wait is needed because the logout follows a backend reply rather than
        // happening during start.
        loggedInOwner("budi@toko.id").put("blocked", "155");
        MainActivity main = main();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(next(main) instanceof Login);
        assertEquals("none", GueUtils.id_aplikasi(context));
        assertTrue(dialog().contains("Mengirim bukti pembayaran paket premium yang tidak valid"));
    }

    @Test
    public void theUpdateCheckFailsSilently() throws Exception {
        loggedInOwner("budi@toko.id");
        // Builds the activity through its controller, unlike main(), so the test can pause and
        // resume it later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        aplikasiLoaded(main);
        // The Aplikasi tab ran the check; with no Play Store its request fails, also on resume.
        assertTrue(main.appUpdateManager != null);
        // Cycling pause and resume runs the resume path's check again; the screen staying open
        // with a working pricing button after it shows that the failed request was swallowed.
        controller.pause().resume();
        assertFalse(main.isFinishing());
        assertTrue(opened(main, R.id.priceing) instanceof PricingActivity);
    }

    @Test
    public void theToolbarOpensChatNotificationsAndPlans() throws Exception {
        loggedInOwner("budi@toko.id");
        MainActivity main = main();
        Activity chats = opened(main, R.id.chat);
        assertTrue(chats instanceof ListChatMember);
        // The chat list fills from a backend reply, so the test waits for a known member name
        // before moving on.
        waitUntil(() -> shown(chats).contains("Sari Dewi"));
        assertTrue(opened(main, R.id.notif) instanceof NotifActivity);
        assertTrue(opened(main, R.id.priceing) instanceof PricingActivity);
    }

    @Test
    public void theTokoTabOpensItsScreens() throws Exception {
        loggedInOwner("budi@toko.id");
        MainActivity main = main();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // Tab 2 was selected above so the Toko tab's menu entries are attached before they are
        // clicked.
        assertTrue(opened(main, R.id.menu_slide) instanceof SlideActivity);
        assertTrue(opened(main, R.id.menu_saldo) instanceof SaldoActivity);
    }
}
