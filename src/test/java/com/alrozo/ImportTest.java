/*
 * Robolectric tests for importing products from a marketplace page and from a profile's posts,
 * backed by AppTest's fake backend. The toko helper seeds an owner with one category, one shipping
 * origin and a given number of products, each tagged with id_aplikasi "1" through record. Page
 * downloads are skipped: after filling the inputs, each test calls onTaskCompleted itself with the
 * page body and the number 1. The laidOut helper forces a measure and layout so that list rows
 * exist as children and can be read or clicked. The tests cover link validation, a category choice
 * surviving a rebind, required fields, saved values, the upload quota, private profiles and
 * caption trimming.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.IMPORT.ImportActivity;
import com.alrozo.INSTAGRAM.InstagramActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Importing products from marketplace pages and from an Instagram profile, started
 * from their screens (no screen of this version opens them). Their pages live on hosts that
 * cannot be reached here, so the test hands each screen the page as the host would answer.
 */
public class ImportTest extends AppTest {

    /**
     * The test page offers this address with ".webp" appended, while the stored picture address is
     * expected to equal it without that suffix.
     */
    private static final String IMG = "http://127.0.0.1:18765/upload/files/kaos.jpg";

    /** An owner with a category and a shipping origin, and the given number of products. */
    private void toko(int produk) throws Exception {
        loggedInOwner("budi@toko.id");
        record("kategori", "id_kategori", "1", "nama_kategori", "Pakaian");
        record("alamat", "id_origin", "1", "nama_pengirim", "Budi", "kota", "Badung", "provinsi", "Bali");
        // Products are numbered from 1; passing 0 adds none and 50 fills the quota that
        // aFullQuotaOffersAnUpgrade expects.
        for (int i = 1; i <= produk; i++) {
            record("barang", "id_barang", String.valueOf(i), "nama_barang", "Produk " + i);
        }
    }

    private void record(String table, String... kv) {
        // The HashMap copy is needed because Map.of is immutable and the loop below adds to it.
        Map<String, Object> r = new HashMap<>(Map.of("id_aplikasi", "1"));
        // Arguments alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < kv.length; i += 2) {
            r.put(kv[i], kv[i + 1]);
        }
        backend.table(table).add(r);
    }

    private static RecyclerView laidOut(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        // A fixed 480-pixel width and an unspecified height let the list take the height of its
        // content, so rows are not clipped by a viewport before they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        // Idling runs work the adapter or views posted during layout.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static void type(View in, int id, String text) {
        ((EditText) in.findViewById(id)).setText(text);
    }

    /** The import screen for Tokopedia with one link typed; the host's page is handed over. */
    private ImportActivity tokopedia() {
        // The olshop extra picks the marketplace, and the screen opens straight into a dialog
        // asking how many links to import.
        ImportActivity screen = start(ImportActivity.class, new Intent().putExtra("olshop", "Tokopedia"));
        Dialog links = ShadowDialog.getLatestDialog();
        ((Spinner) links.findViewById(R.id.spinner_jumlah_import)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        EditText link = (EditText) ((LinearLayout) links.findViewById(R.id.linier_import_teks)).getChildAt(0);
        link.setText("https://shopee.co.id/kaos-polos");
        // The error is set as soon as the text changes, so a link from another host is refused
        // before any save.
        assertEquals("Pastikan link dimulai dengan https://m.tokopedia.com", link.getError().toString());
        link.setText("https://www.tokopedia.com/tokobudi/kaos-polos");
        // The page passed here carries the title, description, price and image meta tags that the
        // import reads.
        screen.onTaskCompleted("<html><head><meta name=\"title\" content=\"Kaos Polos Hitam\">"
                + "<meta name=\"description\" content=\"Katun 30s\"><meta property=\"product:price:amount\" content=\"75000\">"
                + "<meta property=\"og:image\" content=\"" + IMG + ".webp\"></head></html>", 1);
        return screen;
    }

    @Test
    public void marketplaceProductsAreImportedFromTheirPages() throws Exception {
        toko(0);
        // A second category gives the row spinner a real choice; selecting position 1 later must
        // save id_kategori "2".
        record("kategori", "id_kategori", "2", "nama_kategori", "Sepatu");
        ImportActivity screen = tokopedia();
        RecyclerView rows = screen.findViewById(R.id.rv_import);
        // Rows are built once the page is parsed; exactly one link gives one row.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        ((Spinner) laidOut(screen, R.id.rv_import).getChildAt(0).findViewById(R.id.spinner_kategori_import)).setSelection(1);
        laidOut(screen, R.id.rv_import);
        // A row drawn again, as after a scroll, keeps the category chosen for it.
        rows.getAdapter().notifyItemChanged(0);
        View row = laidOut(screen, R.id.rv_import).getChildAt(0);
        // The row view captured before this second layout is checked, so the assertion holds for
        // the view that was bound again.
        laidOut(screen, R.id.rv_import);
        assertEquals(1, ((Spinner) row.findViewById(R.id.spinner_kategori_import)).getSelectedItemPosition());
        assertEquals("Kaos Polos Hitam", ((EditText) row.findViewById(R.id.nama_import)).getText().toString());
        // On the free plan the row says that only the first pictures are imported.
        assertTrue(((TextView) row.findViewById(R.id.import_status_free)).getText().toString().startsWith("Paket free"));
        shadowOf(screen).clickMenuItem(R.id.simpan_barang);
        // Weight and stock are still empty, so the first save is refused with a toast.
        assertEquals("Silahkan isi kolom yang kosong", toast());
        type(row, R.id.berat_import, "200");
        type(row, R.id.jumlah_import, "10");
        shadowOf(screen).clickMenuItem(R.id.simpan_barang);
        waitUntil(screen::isFinishing);
        // A successful save finishes the screen with RESULT_OK and writes the product and its
        // picture.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Map<String, Object> kaos = backend.table("barang").get(0);
        assertEquals("Kaos Polos Hitam", kaos.get("nama_barang"));
        // The price comes from the price meta tag and is stored as the string "75000".
        assertEquals("75000", kaos.get("harga_barang"));
        assertEquals("10", kaos.get("stok_barang"));
        assertEquals("2", kaos.get("id_kategori"));
        assertEquals(IMG, backend.table("gambar").get(0).get("url_gambar_barang"));
    }

    @Test
    public void aFullQuotaOffersAnUpgrade() throws Exception {
        // Fifty products already stored make the next import hit the quota and show the upgrade
        // dialog instead.
        toko(50);
        tokopedia();
        waitUntil(() -> dialog().contains("Kuota upload produk anda telah terpenuhi, silahkan upgrade paket Anda."));
    }

    /**
     * The format slot is is_private; the profile has one post with one caption and four thumbnail
     * entries, of which only the fourth has a src, and a null end_cursor so there is no further
     * page.
     */
    private static final String PROFIL = "{\"graphql\":{\"user\":{\"is_private\":%s,\"id\":\"77\",\"edge_owner_to_timeline_media\":{"
            + "\"page_info\":{\"end_cursor\":null},\"edges\":[{\"node\":{\"edge_media_to_caption\":{\"edges\":[{\"node\":"
            + "{\"text\":\"Kaos polos hitam bahan katun combed\"}}]},\"thumbnail_resources\":[{},{},{},{\"src\":\"" + IMG + "\"}]}}]}}}}";

    @Test
    public void instagramPostsBecomeProducts() throws Exception {
        toko(0);
        InstagramActivity screen = start(InstagramActivity.class, new Intent());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.btn_insta).performClick();
        // Pressing the button with an empty username puts the error on the username field.
        assertEquals("Silahkan isi dengan username instagram anda", ((EditText) dialog.findViewById(R.id.username_insta)).getError().toString());
        type(dialog, R.id.username_insta, "tokobudi");
        screen.onTaskCompleted(String.format(PROFIL, "true"), 1);
        // A private profile is refused with an error on the same field, and the dialog stays open
        // for another try.
        assertEquals("Akun anda dalam keadaan Private. Silahkan ubah menjadi Public", ((EditText) dialog.findViewById(R.id.username_insta)).getError().toString());
        screen.onTaskCompleted(String.format(PROFIL, "false"), 1);
        // Trimming by character count with 15 turns the caption into its first 15 characters:
        // "Kaos polos hita".
        dialog.findViewById(R.id.radio_kalimat).performClick();
        type(dialog, R.id.jumlah_kalimat_radio, "15");
        dialog.findViewById(R.id.btn_insta).performClick();

        RecyclerView posts = laidOut(screen, R.id.rv_insta);
        // texts joins the visible texts with newlines, so the trimmed caption appears followed by
        // "\n".
        assertTrue(texts(posts).contains("Kaos polos hita\n"));
        posts.getChildAt(0).performClick();
        // The first save after selecting a post turns the list into one row with price, weight and
        // stock fields, shown by linier_harga becoming visible.
        shadowOf(screen).clickMenuItem(R.id.simpan_barang);
        waitUntil(() -> posts.getAdapter().getItemCount() == 1 && laidOut(screen, R.id.rv_insta).getChildAt(0).findViewById(R.id.linier_harga).getVisibility() == View.VISIBLE);
        View row = posts.getChildAt(0);
        type(row, R.id.harga_insta, "75000");
        type(row, R.id.berat_insta, "200");
        type(row, R.id.jumlah_insta, "10");
        shadowOf(screen).clickMenuItem(R.id.simpan_barang);
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<Map<String, Object>> barang = backend.table("barang");
        assertEquals("Kaos polos hita", barang.get(0).get("nama_barang"));
        // With a single seeded category and origin, the saved product takes id "1" for both.
        assertEquals("1", barang.get(0).get("id_kategori"));
        assertEquals("1", barang.get(0).get("id_origin"));
    }
}
