/*
 * Drives StoreActivity, a ViewPager of four pages switched by a bottom navigation bar, through its
 * catalogue, script categories, theme detail, preview, developer page, install and purchase. open
 * starts the screen while holding the backend's monitor, page reads a page's view through the
 * pager's adapter, shown runs the looper and returns a fragment's view by tag, and detail opens
 * one theme's detail from the website page. Most waits poll with waitUntil, but the install
 * dialog's timed steps need runUntil, which also moves the looper's clock forward. The
 * RecyclerView only has children for rows that fit on screen, and the tests count children, so the
 * tall screen qualifier gives the lists room.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.TOKO.STORE.StoreActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The theme and script store: its four tabs, details, preview, developer, install and purchase. */
@Config(qualifiers = "h1200dp")
public class StoreTest extends AppTest {

    /**
     * Set by open; every helper reads it, so each test must call open first, and reopening
     * replaces it so later page calls read the new screen.
     */
    private StoreActivity store;

    /** The first reply fills only the pages already attached, so it is held back until the screen is up (as a network is slower than a first frame). */
    private void open() {
        // The backend replies only once it gets this monitor, so its first reply waits until start
        // has returned with the pages attached.
        synchronized (backend) {
            store = start(StoreActivity.class, new Intent());
        }
    }

    private View page(int position) {
        ViewPager pager = store.findViewById(R.id.viewpager_store);
        // Reads a page's view through the adapter, so pages not currently selected can be checked
        // without switching tabs.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private View shown(String tag) {
        // Commits pending fragment transactions first; otherwise the tag lookup finds nothing and
        // getView fails.
        idle();
        return store.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Lets the clock run (the install sends its steps half a second apart) until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws Exception {
        // At most 200 rounds of 100 ms looper time, 20 s of screen time, with a 20 ms real sleep
        // each, about 4 s, so background threads can deliver between rounds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The condition is checked once more after the last round, so success on the final step
        // still passes.
        if (!condition.getAsBoolean()) fail("timed out waiting");
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Runs the looper so a fragment or dialog opened by the click is in place when the caller
        // looks for it.
        idle();
    }

    /** Opens the detail of the theme shown at that place of the website tab, once it has loaded. */
    private View detail(int position) {
        RecyclerView themes = page(0).findViewById(R.id.shimmer_list_utama_store);
        // The website page lists two themes; position 0 is the free one and 1 the paid one in the
        // tests below.
        waitUntil(() -> themes.getChildCount() == 2);
        themes.getChildAt(position).findViewById(R.id.cardview_store_tema).performClick();
        View detail = shown("detail_store");
        // The install button gets its listener only once the detail reply has arrived, so this
        // marks the detail as ready.
        waitUntil(() -> detail.findViewById(R.id.btn_store_install).hasOnClickListeners());
        return detail;
    }

    private static String get(String url) throws Exception {
        // A plain GET returning the body, used to read pages the app would open elsewhere, such as
        // a preview or a payment page.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    @Test
    public void theFourTabsShowTheCatalogue() throws Exception {
        loggedInOwner("budi@toko.id");
        open();
        // The theme names on page 0 and the name on page 2 are read without switching tabs, since
        // page goes through the adapter.
        waitUntil(() -> texts(page(0)).contains("Toko Mewah"));
        assertTrue(texts(page(0)).contains("Toko Ringkas"));
        assertTrue(texts(page(2)).contains("Studio Contoh"));

        ((BottomNavigationView) store.findViewById(R.id.bottom_navigation_store)).setSelectedItemId(R.id.script_menu);
        // Runs the looper so switching to the script tab takes effect before its page is read.
        idle();
        waitUntil(() -> texts(page(1)).contains("Semua Script"));
        String scripts = texts(page(1));
        assertTrue(scripts.contains("Script Gratis") && scripts.contains("Login Bergambar") && scripts.contains("Struk Lunas"));

        // The category list is reached through the options menu; picking row 1 replaces the "all
        // scripts" heading with that category's.
        shadowOf(store).clickMenuItem(R.id.kategori_script);
        View kategori = shown("store_kategori");
        RecyclerView rows = kategori.findViewById(R.id.rv_kategori_store);
        waitUntil(() -> rows.getChildCount() == 2);
        rows.getChildAt(1).performClick();
        idle();
        // Waiting first for the old heading to go keeps the next check from passing on text that
        // was already there.
        waitUntil(() -> !texts(page(1)).contains("Semua Script"));
        waitUntil(() -> texts(page(1)).contains("Transaksi"));
    }

    @Test
    public void aFreeThemeIsPreviewedAndInstalledInFourSteps() throws Exception {
        loggedInOwner("budi@toko.id");
        open();
        View detail = detail(0);
        assertTrue(texts(detail).contains("Tampilan website satu kolom."));
        assertTrue(texts(detail).contains("HTML"));

        // The preview opens as a fragment whose WebView loads the preview endpoint for theme 1
        // with a token.
        click(detail, R.id.btn_store_preview);
        waitUntil(() -> store.getSupportFragmentManager().findFragmentByTag("webview_preview") != null);
        View preview = shown("webview_preview");
        String url = shadowOf((WebView) preview.findViewById(R.id.webview_preview_html)).getLastLoadedUrl();
        assertTrue(url.startsWith("http://127.0.0.1:18765/toko/store/get_url_preview.php?id=1&token_preview="));
        // Fetching that address returns the theme's preview HTML.
        assertEquals("<html><body><h1>Toko Ringkas</h1></body></html>", get(url));

        click(detail, R.id.txt_tema_developer);
        View developer = shown("developer");
        waitUntil(() -> texts(developer).contains("studio@contoh.example"));
        RecyclerView gambar = detail.findViewById(R.id.rec_store_gambar);
        // Tapping the first screenshot opens it in its own fragment.
        gambar.getChildAt(0).findViewById(R.id.card_store_gambar).performClick();
        assertTrue(shown("detail_gambar") != null);

        click(detail, R.id.btn_store_install);
        // Installing asks for confirmation first; the positive button then starts the install
        // dialog.
        assertTrue(dialog().contains("Apa anda yakin ingin menginstal tema ini?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The latest dialog after confirming is the install progress dialog, whose text changes at
        // each step.
        View instal = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // runUntil is needed here because the steps are timed on the looper's clock.
        runUntil(() -> "Installasi Selesai.".equals(((TextView) instal.findViewById(R.id.txt_installing)).getText().toString()));
        Map<String, Object> installed = backend.table("store_instal").get(0);
        // The install row records the theme's production id at install time, "2".
        assertEquals("2", installed.get("id_produksi_installed"));

        // A newer version in the catalogue shows on the updates tab.
        backend.table("store_tema").get(0).put("id_produksi", "3");
        // Reopening makes the screen reload the catalogue: its production id is now "3" against
        // the installed "2", so the theme counts as one update.
        open();
        waitUntil(() -> texts(page(3)).contains("Slide lebih cepat"));
        assertEquals(1, ((BottomNavigationView) store.findViewById(R.id.bottom_navigation_store)).getBadge(R.id.update_menu).getNumber());
    }

    @Test
    public void aPaidThemeAsksForAPurchaseThatStaysUnpaid() throws Exception {
        loggedInOwner("budi@toko.id");
        open();
        // Position 1 is the paid theme, whose install button shows its price instead of an install
        // label.
        View detail = detail(1);
        TextView harga = detail.findViewById(R.id.btn_store_install);
        // The expected text comes from the same formatter, so the check does not depend on the
        // currency format.
        assertEquals(GueUtils.getAngkaHarga(150000), harga.getText().toString());
        click(detail, R.id.btn_store_install);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, a purchase dialog shows the theme's developer and name once its reply
        // has arrived.
        runUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Studio Contoh"));
        View beli = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(beli).contains("Toko Mewah"));
        click(beli, R.id.btn_beli_tema);
        waitUntil(() -> shadowOf(store).peekNextStartedActivity() != null);
        // Buying opens HelpActivity with a payment page address in its url extra.
        Intent bayar = shadowOf(store).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), bayar.getComponent().getClassName());
        // The payment page reports the purchase as pending.
        assertTrue(get(bayar.getStringExtra("url")).contains("Status: pending"));
        assertEquals("pending", backend.table("store_beli").get(0).get("status"));
        // A pending purchase adds no install row.
        assertFalse(backend.table("store_instal").iterator().hasNext());
    }
}
