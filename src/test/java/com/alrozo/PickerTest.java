/*
 * Exercises the product search popup and its advanced search, the image viewer and the colour
 * picker, each started on a real activity under Robolectric. The popup helper attaches two
 * recorders. A plain pick adds "id:nama" to picked, and a detailed pick adds "id:nama:harga:stok".
 * Because tests compare picked against exact lists, each pick must reach only one recorder. Timed
 * work is driven by advancing the main looper clock, either directly or through later() inside
 * waitUntil conditions.
 */
package com.alrozo;

import static com.alrozo.BarangTest.produk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.SEARCH.DataSearch;
import com.alrozo.TOKO.API.SERPUL.OnRequestDetailSearch;
import com.alrozo.TOKO.KATEGORI.KategoriActivity;
import com.alrozo.TOKO.TRANSAKSI.ZoomImage;
import com.alrozo.colorpicker.ColorPickerDialogMaterial;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The item pickers, the image viewer and the colour picker. */
public class PickerTest extends AppTest {

    /**
     * Holds every callback in the order it arrives; a cancel appears as batal.
     */
    private final List<String> picked = new ArrayList<>();

    /**
     * Shared by every popup this test class creates; its plain pick is reached when no detail
     * listener is set, as the twelve-product test shows.
     */
    private final OnDataSearchSet listener = new OnDataSearchSet() {
        @Override
        public void onDataSelected(String id, String nama) {
            picked.add(id + ":" + nama);
        }

        @Override
        public void onCancelSearch() {
            picked.add("batal");
        }
    };

    /**
     * Advances the main looper 250 ms, more than one 200 ms batch gap, and returns true so it can
     * lead an && inside a waitUntil condition.
     */
    private static boolean later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return true;
    }

    /** The search popup for products, as a screen opens it (here the category screen hosts it). */
    private DataSearch popup(Activity host, String query) {
        DataSearch search = new DataSearch(host, "Produk", 1);
        // The query is set before initialize so the first list is fetched for it; an empty query
        // lists every product, sepatu lists none.
        search.intializeQuery(query);
        search.setRequestFullDetailProduk(true);
        search.initialize();
        // The listeners are attached after initialize; every test waits for results before
        // picking, so they are in place by then.
        search.setListenerData(listener);
        search.setOnRequestDetailSearch(new OnRequestDetailSearch() {
            @Override
            public void onDataSelected(String id, String nama, String harga, String stok, String gambar) {
                picked.add(id + ":" + nama + ":" + harga + ":" + stok);
            }
        });
        return search;
    }

    @Test
    public void thePopupSearchesByNameAndHandsOverTheProduct() throws Exception {
        loggedInOwner("budi@toko.id");
        produk(this, "1", "Kaos Polos", 50000, 3, "1", "1");
        produk(this, "2", "Topi Rajut", 45000, 2, "1", "1");
        KategoriActivity host = start(KategoriActivity.class, new Intent());
        popup(host, "sepatu");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A query with no match ends in a toast, and the popup stays open for another search.
        waitUntil(() -> "Data tidak ditemukan".equals(toast()));
        ((EditText) dialog.findViewById(R.id.cari_popup)).setText("rajut");
        dialog.findViewById(R.id.tombol_caripopup).performClick();
        ListView hasil = dialog.findViewById(R.id.list_data_pop);
        // Waits for exactly one row: rajut matches Topi Rajut but not Kaos Polos, whatever the
        // case.
        waitUntil(() -> hasil.getAdapter() != null && hasil.getCount() == 1);
        // Tapping a row opens a confirmation dialog, and its positive button hands the product
        // over.
        hasil.performItemClick(null, 0, 0);
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // With a detail listener set, the pick arrives with price 45000 and stock 2, the plain
        // listener records nothing, and the popup closes.
        assertEquals(List.of("2:Topi Rajut:45000:2"), picked);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void theAdvancedSearchNeedsTwoLettersPagesAndSorts() throws Exception {
        loggedInOwner("budi@toko.id");
        // Prices follow 1000 * (i*5 mod 13); for i = 1, 10, 11 and 12 that gives 5000, 11000, 3000
        // and 8000, and each stock equals i.
        for (int i = 1; i <= 12; i++) produk(this, String.valueOf(i), "Produk " + i, 1000 * (i * 5 % 13), i, "1", "1");
        KategoriActivity host = start(KategoriActivity.class, new Intent());
        DataSearch search = popup(host, "");
        // Without the detail listener, picks reach the plain listener and are recorded as id:nama.
        search.setOnRequestDetailSearch(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitUntil(() -> ((ListView) dialog.findViewById(R.id.list_data_pop)).getCount() == 12);
        dialog.findViewById(R.id.btn_cari_advance).performClick();
        idle();
        DialogFragment advance = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("search_advance");
        View v = advance.getView();
        RecyclerView rows = v.findViewById(R.id.shimmer_cari_advance);
        // Advancing the clock 300 ms lets work the advanced search posts with a delay fall due
        // before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The first page holds ten rows with Produk 12 first; its row shows Rp 8.000 and 12 stok,
        // matching the prices above.
        waitUntil(() -> rows.getAdapter() != null && names(rows).size() == 10);
        assertEquals("Produk 12", names(rows).get(0));
        assertTrue(texts(rows).contains("Produk 12\nRp 8.000\n12 stok"));
        ((NestedScrollView) v.findViewById(R.id.nested_cari_advance)).scrollTo(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> names(rows).size() == 12);

        EditText judul = v.findViewById(R.id.edit_cari_advance_judul);
        // "k " is two characters long yet is refused, so the trailing space does not count toward
        // the two-letter minimum.
        judul.setText("k ");
        judul.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Masukkan minimal 2 huruf. Kosongkan teks untuk mereset hasil.", toast());
        judul.setText("produk 1");
        ((Spinner) v.findViewById(R.id.spinner_cari_advance_urutan)).setSelection(3);
        judul.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> names(rows).equals(List.of("Produk 11", "Produk 1", "Produk 12", "Produk 10")));
        // Row 1 is Produk 1; tapping its card picks it through the plain listener and closes the
        // advanced search.
        rows.getChildAt(1).findViewById(R.id.cardview_cari_advance_item).performClick();
        assertEquals(List.of("1:Produk 1"), picked);
        idle();
        assertTrue(advance.isRemoving() || !advance.isAdded());

        // Closed before its first search, it sends none; made again by the system, it closes.
        advance(host).getView().findViewById(R.id.button_close).performClick();
        // The first instance is closed before it searches; a second instance is then left open
        // while the activity is recreated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        advance(host);
        host.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The advanced search, opened from the popup once the popup has its list. */
    private DialogFragment advance(Activity host) throws Exception {
        // Clears the detail listener, as in the twelve-product test, so any pick would go to the
        // plain listener.
        popup(host, "").setOnRequestDetailSearch(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The advanced search is opened only once the popup lists at least one product.
        waitUntil(() -> ((ListView) dialog.findViewById(R.id.list_data_pop)).getCount() > 0);
        dialog.findViewById(R.id.btn_cari_advance).performClick();
        idle();
        // The host must be a FragmentActivity for this cast to succeed; the result is null if no
        // fragment carries the tag.
        return (DialogFragment) ((androidx.fragment.app.FragmentActivity) host).getSupportFragmentManager().findFragmentByTag("search_advance");
    }

    private static List<String> names(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        // Only attached children are scanned, so the list holds the rows laid out now; children
        // without the title view are skipped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View nama = rows.getChildAt(i).findViewById(R.id.rec_judul_cari_advance);
            if (nama != null) names.add(((android.widget.TextView) nama).getText().toString());
        }
        return names;
    }

    /** Uploads a picture to the stand-in's image host the way the app's uploads go; its URL. */
    private static String upload(Map<String, Object> owner) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 20 by 20 PNG is enough to give the server a real image file.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("id_client", (String) owner.get("id_client")).addFormDataPart("helps", (String) owner.get("token"))
                .addFormDataPart("filename", "struk.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray())).build();
        Request request = new Request.Builder().url("http://127.0.0.1:18765/upload/edit_gambar.php").post(body).build();
        // The call blocks the test thread; the reply's file_name becomes the image URL, and a
        // reply that is not JSON makes JSONObject throw.
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getString("file_name");
    }

    @Test
    public void theViewerShowsAnImageSavesItAndClosesOnAMissingOne() throws Exception {
        String url = upload(loggedInOwner("budi@toko.id"));
        // With download set, the viewer saves the image, and the title struk becomes the file name
        // struk.jpg.
        ImageViewerActivity viewer = start(ImageViewerActivity.class, new Intent().putExtra("url", url)
                .putExtra("download", true).putExtra("title", "struk"));
        File saved = new File(viewer.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "struk.jpg");
        // Picasso hands its results over in batches, 200 ms apart by the clock.
        waitUntil(() -> later() && "".contentEquals(viewer.getSupportActionBar().getTitle()) && saved.exists());
        assertEquals("Gambar disimpan", toast());
        assertTrue(((ZoomImage) viewer.findViewById(R.id.viewimage)).getDrawable() != null);

        // Appending -hilang makes the load fail, after which the viewer toasts and finishes
        // itself.
        ImageViewerActivity missing = start(ImageViewerActivity.class, new Intent().putExtra("url", url + "-hilang"));
        waitUntil(() -> later() && missing.isFinishing());
        assertEquals("Gambar tidak dapat dibuka", toast());
    }

    private ColorPickerDialogMaterial colours(Activity host, List<Integer> chosen) {
        int[] warna = {Color.RED, Color.BLUE};
        // Red, warna[0], starts selected among the two offered colours; this dialog is shown
        // through the platform fragment manager, not the support one.
        ColorPickerDialogMaterial picker = ColorPickerDialogMaterial.newInstance(R.string.color_picker_default_title, warna, warna[0], 4, ColorPickerDialogMaterial.SIZE_SMALL, false);
        picker.show(host.getFragmentManager(), "warna");
        // The listener is set after show but before idle runs the show transaction, so it is in
        // place before any colour can be chosen.
        picker.setOnColorSelectedListener(chosen::add);
        idle();
        return picker;
    }

    @Test
    public void aCustomColourNeedsAPaidPlanAndAValidHexCode() throws Exception {
        Map<String, Object> owner = loggedInOwner("budi@toko.id");
        List<Integer> chosen = new ArrayList<>();
        MainActivity main = start(MainActivity.class, new Intent());
        // getDialog is read after colours has idled, when the platform dialog exists.
        AlertDialog palette = (AlertDialog) colours(main, chosen).getDialog();
        // The neutral button asks for a custom colour; on the free plan it shows the PRO upgrade
        // dialog instead.
        palette.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(dialog().contains("Silahkan upgrade paket olshop anda ke PRO"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the upgrade offer starts PricingActivity from the main screen.
        assertEquals(PricingActivity.class, next(main).getClass());

        // Only test code makes a plan paid; the app learns it from the store's status.
        owner.put("status_premium", "pro");
        MainActivity pro = start(MainActivity.class, new Intent());
        // Waits until GueUtils reports pro for the new screen, so the picker opens under the paid
        // plan.
        waitUntil(() -> GueUtils.tipePremium(pro).equals("pro"));
        palette = (AlertDialog) colours(pro, chosen).getDialog();
        palette.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        AlertDialog kode = (AlertDialog) ShadowDialog.getLatestDialog();
        // The hex field is found as the first EditText in the dialog's views.
        EditText hex = find(kode.getWindow().getDecorView());
        // The three-digit form #abc is refused with a field error and reports no colour.
        hex.setText("#abc");
        kode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Masukkan kode warna yang valid", hex.getError().toString());
        hex.setText("#1a2B3c");
        kode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Six mixed-case hex digits are accepted and reported as the same int Color.parseColor
        // gives; chosen holds only this entry, so neither the free-plan try nor #abc added one.
        assertEquals(List.of(Color.parseColor("#1a2B3c")), chosen);
    }

    private static EditText find(View view) {
        // Depth-first: returns the view itself if it is an EditText, else the first match among
        // its children in order, or null when there is none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
