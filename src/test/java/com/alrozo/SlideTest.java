/*
 * Exercises the slide banner screen: adding a slide with a picture and a product target,
 * retargeting one slide and deleting another, and the free plan's three-slide cap.
 * produkDanKategori seeds one product (id 1) and one category (id 7), and slide seeds slide rows
 * with a type and a target id. These ids are what the tests later expect in the saved tujuan
 * column. formReady waits until the form's save button is wired before a test touches the form.
 * After each save or delete, the tests check both the list shown on screen and the backend's slide
 * table.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.TOKO.SLIDE.SlideActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Slide banners (SlideActivity, DialogAddSlide, Recycler_Slide). */
public class SlideTest extends TokoSettingTest {

    /**
     * Map.of gives immutable maps, so each row is copied into a HashMap so that it can still be
     * changed, as other tests do with put.
     */
    private void produkDanKategori() {
        backend.table("barang").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_barang", "1", "nama_barang", "Kaos Polos")));
        backend.table("kategori").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_kategori", "7", "nama_kategori", "Pakaian")));
    }

    /**
     * The picture address is built from the id, e.g. id "2" gives .../upload/files/slide2.jpg.
     */
    private void slide(String id, String tipe, String tujuan) {
        backend.table("slide").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_slide", id, "tipe", tipe, "tujuan", tujuan,
                "url_gambar_slide", "http://127.0.0.1:18765/upload/files/slide" + id + ".jpg")));
    }

    private static View formReady(SlideActivity screen, String tag) {
        View form = form(screen, tag);
        // The form acts once the store's categories and pages have come.
        waitUntil(() -> form.findViewById(R.id.simpan_slide).hasOnClickListeners());
        return form;
    }

    @Test
    @Config(shadows = AppTest.PickedImage.class)
    public void aSlideIsAddedWithItsPictureAndProduct() throws Exception {
        owner("free");
        // Found by the lookup, but not by the list's own filter on "Kao".
        backend.table("barang").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_barang", "2", "nama_barang", "Sepatu Bokao")));
        produkDanKategori();
        // The camera permission is granted ahead of time so tapping the picture goes straight to
        // the picker instead of a permission prompt.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        SlideActivity slide = fromTokoTab(R.id.menu_slide);
        // The empty-list view shows once the store's empty slide list has loaded, which is the
        // state the add button is tested from.
        waitUntil(() -> slide.findViewById(R.id.slide_nodata).getVisibility() == View.VISIBLE);
        slide.findViewById(R.id.fab_slide).performClick();
        View form = formReady(slide, "example_dialog");
        form.findViewById(R.id.gambar_slide).performClick();
        // The image comes from the PickedImage shadow named in this test's Config.
        pickImage(slide);

        check(form, R.id.radio_produk);
        AutoCompleteTextView produk = form.findViewById(R.id.produk_txt);
        // The first text starts the product lookup that installs the adapter; "Kao" matches both
        // seeded products there.
        produk.setText("Kao");
        waitUntil(() -> produk.getAdapter() != null);
        // With "Kaos" the list's own filter leaves only Kaos Polos, which is why the count settles
        // at 1.
        produk.setText("Kaos");
        waitUntil(() -> produk.getAdapter().getCount() == 1);
        // Typed text alone is not a choice: saving before picking a suggestion sets the field's
        // error instead of saving.
        form.findViewById(R.id.simpan_slide).performClick();
        waitUntil(() -> produk.getError() != null);
        assertEquals("Masukkan kata kunci produk anda sampai pilihan muncul, lalu klik produk yang di inginkan", produk.getError().toString());
        assertEquals("Kaos Polos", produk.getAdapter().getItem(0));
        // Simulates a tap on the first suggestion; this is the step that lets the next save go
        // through.
        produk.getOnItemClickListener().onItemClick(null, null, 0, 0);
        form.findViewById(R.id.simpan_slide).performClick();
        waitUntil(() -> texts(slide.findViewById(R.id.rv_slide)).contains("TIPE SLIDE : BARANG"));

        Map<String, Object> saved = backend.table("slide").get(0);
        // The saved target is the chosen product's id, 1, not the text typed.
        assertEquals("1", saved.get("tujuan"));
        // The saved picture address points at the upload host's https address rather than a local
        // file.
        assertTrue(((String) saved.get("url_gambar_slide")).startsWith("https://127.0.0.1:18766/upload/files/"));
    }

    @Test
    public void aSlideIsPointedElsewhereAndDeleted() throws Exception {
        loggedInOwner("budi@toko.id");
        produkDanKategori();
        slide("1", "barang", "1");
        slide("2", "kontak", "0");
        SlideActivity slide = start(SlideActivity.class, new Intent());
        RecyclerView list = slide.findViewById(R.id.rv_slide);
        waitUntil(() -> texts(list).contains("TIPE SLIDE : KONTAK"));
        // Row 0 is the product slide; opening it shows the product name resolved from its target
        // id "1".
        list.getChildAt(0).performClick();
        View form = formReady(slide, "slide");
        AutoCompleteTextView produk = form.findViewById(R.id.produk_txt);
        waitUntil(() -> produk.getText().toString().equals("Kaos Polos"));
        // With only category 7 seeded, switching to the category type and saving stores 7 as the
        // new target.
        check(form, R.id.radio_kategori);
        form.findViewById(R.id.simpan_slide).performClick();
        waitUntil(() -> texts(list).contains("TIPE SLIDE : KATEGORI"));
        assertEquals("7", backend.table("slide").get(0).get("tujuan"));

        // Row 1 is the contact slide; its delete asks for confirmation, which button1 (the
        // positive button) gives.
        list.getChildAt(1).performClick();
        View kontak = formReady(slide, "slide");
        kontak.findViewById(R.id.hapus_slide).performClick();
        press(android.R.id.button1);
        waitUntil(() -> !texts(list).contains("KONTAK"));
        // Only the retargeted slide is left in the table.
        assertEquals(1, backend.table("slide").size());
    }

    @Test
    public void theFreePlanHoldsThreeSlides() throws Exception {
        // The default owner's account is on the FREE plan, as the alert text below confirms, so
        // three slides already fill it.
        loggedInOwner("budi@toko.id");
        for (String id : new String[]{"1", "2", "3"}) {
            slide(id, "none", "none");
        }
        SlideActivity slide = start(SlideActivity.class, new Intent());
        // "SLIDE 2" appearing shows the seeded list has loaded before the add button is pressed.
        waitUntil(() -> texts(slide.findViewById(R.id.rv_slide)).contains("SLIDE 2"));
        // On a full list the add button shows an alert instead of the form, and confirming it
        // opens PricingActivity.
        slide.findViewById(R.id.fab_slide).performClick();
        assertTrue(alert().startsWith("Anda hanya bisa menambahkan maksimal 3 slide pada paket FREE."));
        press(android.R.id.button1);
        assertTrue(next(slide) instanceof PricingActivity);
    }
}
