/*
 * Exercises the product screens as a logged-in owner: adding and copying a product with addBarang,
 * editing one with editBarang, and showing one in the DialogDetailProduk popup over a transaction.
 * Rows are seeded either through the app's own endpoints or with the BarangTest helpers, and each
 * test ends by reading the backend tables the form wrote. The helpers in the class wrap
 * Robolectric: they click the last dialog's buttons or rows, idle the main looper so posted work
 * runs, set text and read errors, and answer the image chooser. Most steps first trigger a check,
 * assert its error, toast or dialog, and only then fix the input.
 */
package com.alrozo;

import static com.alrozo.BarangTest.alamat;
import static com.alrozo.BarangTest.kategori;
import static com.alrozo.BarangTest.produk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.BARANG.addBarang;
import com.alrozo.BARANG.editBarang;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import com.alrozo.TOKO.TRANSAKSI.DialogDetailProduk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A new product, a copy of one, the product form and the product popup. */
public class ProdukTest extends AppTest {

    /**
     * Clicks the save menu item and waits for the screen to finish; the RESULT_OK check confirms
     * the save went through and was not a closed screen after a failure.
     */
    private static void save(editBarang screen) {
        shadowOf(screen).clickMenuItem(R.id.update_barang);
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** The product form as a product card opens it. */
    private static editBarang form(String id) {
        // The condition spinner being filled is the point at which the form has loaded, so callers
        // can read and change fields right away.
        editBarang edit = start(editBarang.class, new Intent().putExtra("id_barang", id));
        waitUntil(() -> ((Spinner) edit.findViewById(R.id.spinner_kondisi)).getCount() > 0);
        return edit;
    }

    /**
     * Confirms the AppCompat AlertDialog shown last; idling the main looper afterwards lets the
     * work posted by the click run before the next assertion.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a row of the list dialog shown last. */
    private static void pick(int row) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, row, row);
        // A row click posts work of its own, so the looper is idled before the caller looks for
        // the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casting to TextView lets the helper fill EditText and plain text views alike; setText also
     * notifies any text watchers, which is how checks that run as you type get triggered.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static void type(Activity screen, int id, String text) {
        // Looks the field up from the window's decor view, so it finds views anywhere in the
        // activity.
        type(screen.getWindow().getDecorView(), id, text);
    }

    private static String error(Activity screen, int id) {
        return error(screen.getWindow().getDecorView(), id);
    }

    /**
     * Returns null when the field has no error, so a missing error fails an equality check instead
     * of throwing.
     */
    private static String error(View root, int id) {
        CharSequence e = ((TextView) root.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** The text fields of a view tree, in order. */
    private static List<EditText> fields(View view) {
        // Walks the tree depth first in child order, so list indices follow the layout: in a
        // dialog with an existing row of two fields, a new row's fields are at 2 and 3.
        List<EditText> found = new ArrayList<>();
        if (view instanceof EditText) found.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(fields(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    private static Dialog shownDialog() {
        // Idles first so a dialog posted by the previous click is already showing when the latest
        // one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewProductAndACopyOfItAreSaved() throws Exception {
        Map<String, Object> owner = loggedInOwner("budi@toko.id");
        String client = (String) owner.get("id_client"), token = (String) owner.get("token");
        // The category and the shipping address are created through the app's endpoints with the
        // owner's client id and token, so the form's spinners have something to load.
        post("toko/kategori/add_kategori_new.php", "id_client", client, "helps", token, "nama_kategori", "Pakaian", "id_parent", "0");
        post("toko/alamat/simpan_alamat.php", "id_client", client, "helps", token, "nama_pengirim", "Budi", "provinsi", "Bali", "kota", "Badung");

        addBarang add = start(addBarang.class, new Intent());
        // Waiting on the location spinner ensures the address list has loaded before any field is
        // set.
        waitUntil(() -> ((Spinner) add.findViewById(R.id.spinner_lokasi)).getCount() > 0);
        // A new product starts on the first condition.
        assertEquals("Baru", ((Spinner) add.findViewById(R.id.spinner_kondisi)).getSelectedItem());
        assertEquals("Tambah Produk", add.getSupportActionBar().getTitle());
        EditText nama = add.findViewById(R.id.nama_member_lihat);
        // Saving with an empty name fails at once, before any request, and sets the error on the
        // name field.
        shadowOf(add).clickMenuItem(R.id.update_barang);
        assertEquals("Silahkan isi nama produk", nama.getError().toString());
        nama.setText("Kaos Polos");
        ((RichEditor) add.findViewById(R.id.editor)).setHtml("<b>Katun</b>");
        ((EditText) add.findViewById(R.id.harga_barang)).setText("50000");
        ((EditText) add.findViewById(R.id.berat)).setText("200");
        ((EditText) add.findViewById(R.id.jumlah_stok)).setText("10");
        // Name, rich-text description, price, weight and stock are the fields this save needs; the
        // condition stays at its default.
        save(add);
        List<Map<String, Object>> barang = backend.table("barang");
        Map<String, Object> kaos = barang.get(0);
        assertEquals("Kaos Polos", kaos.get("nama_barang"));
        assertEquals("50000", kaos.get("harga_barang"));
        assertEquals("<b>Katun</b>", kaos.get("deskripsi_panjang"));
        assertEquals("Baru", kaos.get("kondisi_barang"));
        // The product takes the only category there is, with no spinner change.
        assertEquals(backend.table("kategori").get(0).get("id_kategori"), kaos.get("id_kategori"));

        // The "duplikat" extra opens the add screen filled from an existing product; the title
        // stays the add title, so saving makes a new row.
        addBarang copy = start(addBarang.class, new Intent().putExtra("duplikat", (String) kaos.get("id_barang")));
        EditText namaCopy = copy.findViewById(R.id.nama_member_lihat);
        waitUntil(() -> namaCopy.getText().toString().equals("Kaos Polos"));
        assertEquals("Tambah Produk", copy.getSupportActionBar().getTitle());
        ((Spinner) copy.findViewById(R.id.spinner_kondisi)).setSelection(1);
        save(copy);
        // barang was read before the copy was saved, so this check relies on the table list being
        // updated in place.
        assertEquals(2, barang.size());
        assertEquals("10", barang.get(1).get("stok_barang"));
        assertEquals("Bekas", barang.get(1).get("kondisi_barang"));
        // The copy takes the stock of the original but gets an id of its own.
        assertNotEquals(kaos.get("id_barang"), barang.get(1).get("id_barang"));
    }

    @Test
    public void aNewProductAsksForACategoryAndALocationAndTheFormAddsTheCategory() throws Exception {
        loggedInOwner("budi@toko.id");
        addBarang add = start(addBarang.class, new Intent());
        waitUntil(() -> ((Spinner) add.findViewById(R.id.spinner_kondisi)).getCount() > 0);
        type(add, R.id.nama_member_lihat, "Kaos Polos");
        ((RichEditor) add.findViewById(R.id.editor)).setHtml("Katun");
        // A price of 50 is typed to trigger the minimum price check, which fires before the
        // category check.
        type(add, R.id.harga_barang, "50");
        type(add, R.id.berat, "200");
        type(add, R.id.jumlah_stok, "10");
        shadowOf(add).clickMenuItem(R.id.update_barang);
        assertEquals("Harga produk harus lebih dari 100", error(add, R.id.harga_barang));
        type(add, R.id.harga_barang, "50000");
        shadowOf(add).clickMenuItem(R.id.update_barang);
        // With no category, the save is refused with a toast and a dialog for adding one opens.
        assertEquals("Tambahkan kategori produk terlebih dulu", toast());
        Dialog kategori = shownDialog();
        kategori.findViewById(R.id.add_kategori_btn).performClick();
        // Adding with an empty name sets an error on the name field and makes no request.
        assertEquals("Masukkan nama kategori", error(kategori.getWindow().getDecorView(), R.id.add_kategori_txt));
        type(kategori.getWindow().getDecorView(), R.id.add_kategori_txt, "Pakaian");
        kategori.findViewById(R.id.add_kategori_btn).performClick();
        // The category spinner is reloaded after the add; one entry means the new category has
        // arrived.
        waitUntil(() -> ((Spinner) add.findViewById(R.id.spinner_kategori)).getCount() == 1);
        assertEquals("Kategori berhasil dibuat", toast());
        assertEquals("Pakaian", backend.table("kategori").get(0).get("nama_kategori"));
        // A category made from this dialog is stored at top level, with parent "0".
        assertEquals("0", backend.table("kategori").get(0).get("id_parent"));

        // The reload brought back the blank product; its fields are filled again.
        type(add, R.id.nama_member_lihat, "Kaos Polos");
        ((RichEditor) add.findViewById(R.id.editor)).setHtml("Katun");
        type(add, R.id.harga_barang, "50000");
        type(add, R.id.berat, "200");
        type(add, R.id.jumlah_stok, "10");
        shadowOf(add).clickMenuItem(R.id.update_barang);
        // With a category but no address the save stops at the location check, and the backend
        // table shows nothing was saved.
        assertEquals("Tambahkan lokasi pengiriman terlebih dulu", toast());
        assertTrue(backend.table("barang").isEmpty());
    }

    @Test
    public void anEditedProductIsCheckedAndSavedWithItsWholesalePrices() throws Exception {
        loggedInOwner("budi@toko.id");
        // Category 2 is a child of category 1, which makes the spinner show it indented.
        kategori(this, "1", "Pakaian", "0");
        kategori(this, "2", "Kaos", "1");
        alamat(this, "1", "Gudang Kuta");
        // produk returns the stored row, so putting into it adds one wholesale tier, 5 items at
        // 45000, to the seeded product.
        produk(this, "1", "Kaos Polos", 50000, 3, "1", "1").put("harga_grosir", "[{\"jumlah\":\"5\",\"harga\":\"45000\"}]");
        editBarang edit = form("1");
        assertEquals("Kaos Polos", edit.getSupportActionBar().getTitle());
        Spinner kategori = edit.findViewById(R.id.spinner_kategori);
        // A child category is listed after its parent with a spaced bar prefix in front of its
        // name.
        assertEquals("     | Kaos", kategori.getItemAtPosition(1));
        // Each tier is shown as quantity and price, with the price using dots as thousands
        // separators.
        assertEquals("5 > produk = Rp 45.000", ((Spinner) edit.findViewById(R.id.spinner_grosir)).getSelectedItem());

        type(edit, R.id.harga_barang, "");
        shadowOf(edit).clickMenuItem(R.id.update_barang);
        // Clearing the price blocks the save with its own message, separate from the minimum price
        // check.
        assertEquals("Silahkan isi harga produk", error(edit, R.id.harga_barang));
        type(edit, R.id.harga_barang, "60000");
        type(edit, R.id.harga_barang_asli, "55000");
        // The original price is checked as it is typed: 55000 is below the price of 60000, so the
        // error appears with no save click.
        assertTrue(error(edit, R.id.harga_barang_asli).startsWith("Harga produk asli harus memiliki nilai yang lebih tinggi"));
        type(edit, R.id.harga_barang_asli, "75000");
        type(edit, R.id.nama_member_lihat, "Kaos Polos Premium");
        // Position 1 is the child category, saved below as id "2".
        kategori.setSelection(1);

        // A second wholesale tier: its quantity must exceed the one before.
        edit.findViewById(R.id.harga_grosir).performClick();
        android.app.AlertDialog grosir = (android.app.AlertDialog) shownDialog();
        // Fields 0 and 1 hold the existing tier; 2 and 3 are the new row's quantity and price.
        List<EditText> baris = fields(grosir.getWindow().getDecorView());
        baris.get(2).setText("5");
        baris.get(3).setText("40000");
        grosir.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // A tier's quantity must be above the one before it, so 5 after the existing 5 is refused.
        assertEquals("Jumlah harus lebih dari 5", baris.get(2).getError().toString());
        baris.get(2).setText("10");
        grosir.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        grosir.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The wholesale spinner now lists both tiers, 5 and 10.
        assertEquals(2, ((Spinner) edit.findViewById(R.id.spinner_grosir)).getCount());

        save(edit);
        Map<String, Object> b = backend.table("barang").get(0);
        assertEquals("Kaos Polos Premium", b.get("nama_barang"));
        assertEquals("60000", b.get("harga_barang"));
        assertEquals("75000", b.get("harga_barang_asli"));
        assertEquals("2", b.get("id_kategori"));
        // Both tiers are saved as one JSON array in the order they were entered.
        assertEquals("[{\"jumlah\":\"5\",\"harga\":\"45000\"},{\"jumlah\":\"10\",\"harga\":\"40000\"}]", b.get("harga_grosir"));
    }

    /** Answers the image chooser the screen opened last with a picture from the gallery. */
    static void choose(Activity screen) throws Exception {
        // A 40 by 40 PNG is encoded in memory and served for a gallery content URI, so the screen
        // can read the picked image.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri foto = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(foto, () -> new ByteArrayInputStream(png.toByteArray()));
        // Takes the activity the screen started for a result; the screen must already have opened
        // the chooser before this helper is called.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Delivering RESULT_OK with the URI as data acts as the user picking that image.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(foto));
    }

    @Test
    @Config(shadows = AppTest.PickedImage.class)
    public void photosGoToTheImageHostAndAreDeleted() throws Exception {
        loggedInOwner("budi@toko.id");
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.CAMERA);
        kategori(this, "1", "Pakaian", "0");
        alamat(this, "1", "Gudang Kuta");
        Map<String, Object> b = produk(this, "1", "Kaos Polos", 50000, 3, "1", "1");
        editBarang edit = form("1");
        edit.findViewById(R.id.gambar1).performClick();
        choose(edit);
        View progress = edit.findViewById(R.id.edit_image_progress);
        // The upload is done once the product row has an image URL and the progress view is hidden
        // again.
        waitUntil(() -> b.containsKey("url_gambar_barang") && progress.getVisibility() == View.GONE);
        assertEquals("Gambar telah diupdate", toast());
        // The main image URL keeps the upload path, so it can be compared with the second slot
        // below.
        String utama = (String) b.get("url_gambar_barang");
        assertTrue(utama.startsWith("https://127.0.0.1:18766/upload/files/"));

        // The second slot takes the picture uploaded before.
        ImageView gambar2 = edit.findViewById(R.id.gambar2);
        gambar2.performClick();
        // The first list dialog row leads to a second list whose first row reuses the image
        // uploaded before.
        pick(1);
        pick(0);
        // A second slot is saved as a row in the "gambar" table, not on the product row.
        waitUntil(() -> backend.table("gambar").size() == 1 && progress.getVisibility() == View.GONE);
        assertEquals(utama, backend.table("gambar").get(0).get("url_gambar_barang"));

        gambar2.performClick();
        // For a filled slot, the first row of its list asks for confirmation and then deletes the
        // image row.
        pick(0);
        yes();
        waitUntil(() -> backend.table("gambar").isEmpty());
        assertEquals("Gambar telah dihapus", toast());
    }

    @Test
    public void theFreePlanLimitsPhotosLocationsAndProducts() throws Exception {
        loggedInOwner("budi@toko.id");
        kategori(this, "1", "Pakaian", "0");
        alamat(this, "1", "Gudang Kuta");
        alamat(this, "2", "Gudang Denpasar");
        // Setting "dihapus" to "3" marks the seeded product as hidden over the plan quota, which
        // is what shows the quota text and the upgrade button.
        produk(this, "1", "Kaos Polos", 50000, 3, "1", "1").put("dihapus", "3");
        editBarang edit = form("1");
        // On the free plan the third photo slot is refused with the plan limit dialog.
        edit.findViewById(R.id.gambar3).performClick();
        assertTrue(dialog().contains("Batas paket anda telah tercapai"));
        // With two addresses already present, adding a location is refused by the same dialog.
        edit.findViewById(R.id.add_lokasi).performClick();
        assertTrue(dialog().contains("Batas paket anda telah tercapai"));

        assertTrue(((TextView) edit.findViewById(R.id.txt_produk_hide)).getText().toString().contains("melebihi kuota paket"));
        TextView upgrade = edit.findViewById(R.id.btn_munculkan_produk);
        assertEquals("Upgrade Paket", upgrade.getText().toString());
        upgrade.performClick();
        // The upgrade button opens the plans screen.
        assertEquals(PricingActivity.class, next(edit).getClass());
    }

    @Test
    public void aProductIsHiddenShownBumpedAndDeleted() throws Exception {
        loggedInOwner("budi@toko.id");
        kategori(this, "1", "Pakaian", "0");
        alamat(this, "1", "Gudang Kuta");
        Map<String, Object> kaos = produk(this, "1", "Kaos Polos", 50000, 3, "1", "1");
        produk(this, "2", "Topi Rajut", 45000, 2, "1", "1");
        editBarang edit = form("1");
        // Hiding a product after confirming stores "dihapus" as "2" and closes the form.
        edit.findViewById(R.id.sembunyikan_produk).performClick();
        yes();
        waitUntil(edit::isFinishing);
        assertEquals("2", kaos.get("dihapus"));

        edit = form("1");
        // A hidden product's form shows the card for showing it again.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.card_munculkan_produk).getVisibility());
        edit.findViewById(R.id.btn_munculkan_produk).performClick();
        yes();
        waitUntil(edit::isFinishing);
        // Showing the product again sets "dihapus" back to "0".
        assertEquals("0", kaos.get("dihapus"));

        editBarang again = form("1");
        again.findViewById(R.id.naikkan_edit).performClick();
        yes();
        waitUntil(() -> "Produk berhasil di naikkan".equals(toast()));
        // The product row, first before, is now second; bumping moves the row itself to the end of
        // the table.
        assertEquals(kaos, backend.table("barang").get(1));

        shadowOf(again).clickMenuItem(R.id.hapus_barang);
        yes();
        waitUntil(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        // Deleting removes only the product whose form is open; the other one remains.
        assertEquals(List.of("Topi Rajut"), List.of(backend.table("barang").get(0).get("nama_barang")));
        assertEquals(1, backend.table("barang").size());
    }

    @Test
    public void variantsAreAddedCheckedAndSaved() throws Exception {
        loggedInOwner("budi@toko.id");
        kategori(this, "1", "Pakaian", "0");
        alamat(this, "1", "Gudang Kuta");
        produk(this, "1", "Kaos Polos", 50000, 3, "1", "1");
        editBarang edit = form("1");
        ((Switch) edit.findViewById(R.id.switch_varian)).setChecked(true);
        // Turning variants on with none added blocks the save with a toast and opens the variant
        // list dialog.
        shadowOf(edit).clickMenuItem(R.id.update_barang);
        assertEquals("Tambahkan varian produk", toast());
        Dialog varian = shownDialog();

        varian.findViewById(R.id.new_varian).performClick();
        View baru = shownDialog().getWindow().getDecorView();
        baru.findViewById(R.id.ok_varian).performClick();
        // A variant without a name is refused with an error on its name field.
        assertEquals("Masukkan nama varian", error(baru, R.id.txt_judul_varian));
        type(baru, R.id.txt_judul_varian, "Merah");
        type(baru, R.id.txt_harga_produk, "55000");
        type(baru, R.id.txt_stok_produk, "4");
        // Each option typed into the extra field is added with the add button; S and M become the
        // option list saved below.
        for (String ukuran : new String[]{"S", "M"}) {
            type(baru, R.id.txt_tambahan, ukuran);
            baru.findViewById(R.id.add_warna).performClick();
        }
        // Clicking this view reveals the variant's original price field, which is then checked
        // against the variant price of 55000.
        baru.findViewById(R.id.txt_set_varian_hargaasli).performClick();
        type(baru, R.id.txt_hargavarianasli, "50000");
        baru.findViewById(R.id.ok_varian).performClick();
        assertTrue(error(baru, R.id.txt_hargavarianasli).startsWith("Harga produk asli harus memiliki nilai yang lebih tinggi"));
        type(baru, R.id.txt_hargavarianasli, "60000");
        baru.findViewById(R.id.ok_varian).performClick();

        // The second variant has no options and no original price.
        varian.findViewById(R.id.new_varian).performClick();
        View biru = shownDialog().getWindow().getDecorView();
        type(biru, R.id.txt_judul_varian, "Biru");
        type(biru, R.id.txt_harga_produk, "52000");
        type(biru, R.id.txt_stok_produk, "2");
        biru.findViewById(R.id.ok_varian).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(varian.findViewById(R.id.rv_list_varian)).contains("Merah\nHarga : Rp 55.000\nStok : 4\nS\nM\n"));
        // Applying the variants sets the product stock to their sum, 4 plus 2 is 6.
        varian.findViewById(R.id.terapkan_varian).performClick();
        assertEquals("6", ((TextView) edit.findViewById(R.id.jumlah_stok)).getText().toString());
        // The first variant is deleted and confirmed, then the dialog is cancelled; both variants
        // are still saved below, so cancelling discards the deletion.
        edit.findViewById(R.id.add_varian).performClick();
        Dialog batal = shownDialog();
        ((ViewGroup) batal.findViewById(R.id.rv_list_varian)).getChildAt(0).findViewById(R.id.hapus_var).performClick();
        yes();
        batal.findViewById(R.id.batal_varian).performClick();
        type(edit, R.id.berat, "");
        shadowOf(edit).clickMenuItem(R.id.update_barang);
        // Clearing the weight blocks the save even after the variants were applied.
        assertEquals("Silahkan isi berat produk", error(edit, R.id.berat));
        type(edit, R.id.berat, "200");

        save(edit);
        List<Map<String, Object>> rows = backend.table("varian");
        assertEquals(2, rows.size());
        assertEquals("Merah", rows.get(0).get("judul_varian"));
        // The first variant is stored with type "utama", the second with "item", and options are
        // stored as a JSON array string.
        assertEquals("utama", rows.get(0).get("tipe_var"));
        assertEquals("[\"S\",\"M\"]", rows.get(0).get("opsi_varian"));
        // The variant's original price comes back as a Long, not a string.
        assertEquals(60000L, rows.get(0).get("harga_asli_varian"));
        assertEquals("item", rows.get(1).get("tipe_var"));
        assertEquals("6", backend.table("barang").get(0).get("stok_barang"));

        editBarang again = form("1");
        // On reopening, the switch is on again and the variant spinner lists both saved variants.
        assertTrue(((Switch) again.findViewById(R.id.switch_varian)).isChecked());
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinner_varian)).getCount());
    }

    @Test
    public void aMembershipLevelGetsItsPriceCashbackAndPoints() throws Exception {
        loggedInOwner("budi@toko.id");
        kategori(this, "1", "Pakaian", "0");
        alamat(this, "1", "Gudang Kuta");
        produk(this, "1", "Kaos Polos", 50000, 3, "1", "1");
        // A membership level "Gold" for app "1" is added straight to the table so the search list
        // has one result.
        backend.table("membership").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_ship", "1", "nama_ship", "Gold")));
        editBarang edit = form("1");
        edit.findViewById(R.id.add_produk_membership).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment level = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("setmembershipdata");
        // The dialog shown last is the membership search list inside that fragment.
        Dialog cari = ShadowDialog.getLatestDialog();
        ListView hasil = cari.findViewById(R.id.list_data_pop);
        waitUntil(() -> hasil.getAdapter() != null && hasil.getCount() == 1);
        hasil.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a level asks for confirmation naming it before it is set on the fragment.
        assertTrue(dialog().contains("Pilih tujuan Membership ke\nGold?"));
        yes();

        View v = level.getView();
        assertEquals("Gold", ((TextView) v.findViewById(R.id.txt_produk_shipterpilih)).getText().toString());
        ((CheckBox) v.findViewById(R.id.check_produk_ship1)).setChecked(true);
        v.findViewById(R.id.simpan_membership).performClick();
        // A checked price option with no amount is refused.
        assertEquals("Silahkan masukkan jumlah", error(v, R.id.txt_produk_ship1));
        ((RadioButton) v.findViewById(R.id.radio_produk_tipepersen)).setChecked(true);
        type(v, R.id.txt_produk_ship1, "150");
        v.findViewById(R.id.simpan_membership).performClick();
        // In percent mode the amount is capped at 100, so 150 is refused and 10 is used.
        assertEquals("Jumlah persen tidak boleh lebih dari 100%", error(v, R.id.txt_produk_ship1));
        type(v, R.id.txt_produk_ship1, "10");

        ((CheckBox) v.findViewById(R.id.check_cashback_ship)).setChecked(true);
        android.app.AlertDialog cashback = (android.app.AlertDialog) shownDialog();
        // The cashback dialog's first field takes the amount and its second field another value;
        // only the amount and the percent type are checked below.
        fields(cashback.getWindow().getDecorView()).get(0).setText("10");
        fields(cashback.getWindow().getDecorView()).get(1).setText("5000");
        cashback.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) v.findViewById(R.id.check_poin_ship)).setChecked(true);
        // Checking points opens a dialog of its own; the 5 points it applies are saved as a
        // number.
        View poin = shownDialog().getWindow().getDecorView();
        type(poin, R.id.txt_poin_single, "5");
        poin.findViewById(R.id.terapkan_poin_single).performClick();
        v.findViewById(R.id.simpan_membership).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving the level adds it to the form's membership spinner.
        assertEquals("Gold", ((Spinner) edit.findViewById(R.id.spinner_produk_membership)).getSelectedItem());

        save(edit);
        JSONObject setting = new JSONObject((String) backend.table("barang").get(0).get("setting_barang"));
        JSONObject gold = setting.getJSONArray("membership").getJSONObject(0);
        assertEquals("1", gold.getString("id_ship"));
        JSONObject data = gold.getJSONObject("data_ship");
        // The price rule is stored as percent and add with 10 as a number, not a string.
        assertEquals("{\"tipe1\":\"persen\",\"tipe2\":\"tambah\",\"nilai\":10}", data.getJSONObject("produk").toString());
        assertEquals("10", data.getJSONObject("cashback_ship").getString("jumlah_cashback"));
        assertEquals("persen", data.getJSONObject("cashback_ship").getString("tipe_cashback"));
        assertEquals(5, data.getInt("jumlah_poin"));
    }

    @Test
    public void aDigitalProductKeepsItsVoucherCodes() throws Exception {
        loggedInOwner("budi@toko.id");
        produk(this, "1", "Voucher Game", 10000, 3, "1", "1");
        // A voucher code already released for an order is seeded with its payment number.
        backend.table("voucher_produk").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_voucher_otomatis", "1", "id_barang", "1",
                "kode_voucher", "GAME-LAMA", "status", "released", "nomor_pembayaran", "INV-0001")));
        editBarang edit = form("1");
        ((RadioButton) edit.findViewById(R.id.radio_digital)).setChecked(true);
        ((CheckBox) edit.findViewById(R.id.check_produk_khusus)).setChecked(true);
        ((RadioButton) edit.findViewById(R.id.check_voucher_produk)).setChecked(true);
        edit.findViewById(R.id.btn_kelola_voucher).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment voucher = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("voucher_produk");
        RecyclerView codes = voucher.getView().findViewById(R.id.rv_voucher_produk);
        // A released code is listed with its payment number and a check mark.
        waitUntil(() -> texts(codes).contains("GAME-LAMA\n#INV-0001✅"));

        voucher.getView().findViewById(R.id.fab_voucher_produk).performClick();
        View add = shownDialog().getWindow().getDecorView();
        type(add, R.id.edit_voupro, "abc");
        add.findViewById(R.id.btn_vouoto_submit).performClick();
        // The short code is refused with the same message as an empty field.
        assertEquals("Silahkan isi kode voucher", error(add, R.id.edit_voupro));
        type(add, R.id.edit_voupro, "GAME-0002");
        add.findViewById(R.id.btn_vouoto_submit).performClick();
        waitUntil(() -> texts(codes).contains("GAME-0002"));
        Map<String, Object> baru = backend.table("voucher_produk").get(1);
        // A new code is tied to the product and starts with status "stock".
        assertEquals("stock", baru.get("status"));
        assertEquals("1", baru.get("id_barang"));

        codes.getChildAt(1).findViewById(R.id.linier_voupro).performClick();
        View ubah = shownDialog().getWindow().getDecorView();
        ubah.findViewById(R.id.btn_vouoto_delete).performClick();
        // Deleting the new code leaves only the released one, both in the list and in the table.
        waitUntil(() -> texts(codes).equals("GAME-LAMA\n#INV-0001✅\n"));
        assertEquals(1, backend.table("voucher_produk").size());

        codes.getChildAt(0).findViewById(R.id.linier_voupro).performClick();
        // Tapping a released code opens the transaction detail for its payment number.
        Activity transaksi = next(edit);
        assertEquals(DetailTransaksi.class, transaksi.getClass());
        assertEquals("INV-0001", transaksi.getIntent().getStringExtra("nomor_pembayaran"));
    }

    @Test
    public void theProductPopupShowsAProductAndOpensItsImageAndForm() throws Exception {
        loggedInOwner("budi@toko.id");
        kategori(this, "1", "Pakaian", "0");
        alamat(this, "1", "Gudang Kuta");
        Map<String, Object> kaos = produk(this, "1", "Kaos Polos", 75000, 3, "1", "1");
        kaos.put("url_gambar_barang", "http://127.0.0.1:18765/upload/files/kaos-polos.jpg");
        // A preorder setting of 3 is what the popup shows as "3 Hari".
        kaos.put("setting_barang", "{\"preorder\":\"3\"}");
        backend.table("varian").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_varian", "1", "id_barang", "1", "judul_varian", "Merah",
                "harga_varian", "75000", "stok_varian", "3", "opsi_varian", "[\"S\"]")));
        // The transaction screen only hosts the popup; its payment number does not select the
        // product.
        DetailTransaksi transaksi = start(DetailTransaksi.class, new Intent().putExtra("nomor_pembayaran", "INV-0001"));
        DialogDetailProduk popup = new DialogDetailProduk();
        Bundle args = new Bundle();
        args.putString("id_barang", "1");
        popup.setArguments(args);
        popup.show(transaksi.getSupportFragmentManager(), "detail_produk");
        // The popup is filled once the product loads; a non-empty title marks that point.
        waitUntil(() -> popup.getView() != null && ((TextView) popup.getView().findViewById(R.id.d_txt_judul)).length() > 0);
        String shown = texts(popup.getView());
        assertTrue(shown, shown.contains("Kaos Polos") && shown.contains("Rp 75.000"));
        assertTrue(shown.contains("Pakaian"));
        assertTrue(shown.contains("JNE"));
        assertTrue(shown.contains("3 Hari"));
        // The option list ends with a trailing separator after the last option.
        assertTrue(shown.contains("Nama Varian : Merah\nHarga Varian : Rp 75.000\nStok Varian : 3\nOpsi Varian : S, "));

        ((LinearLayout) popup.getView().findViewById(R.id.d_gambarproduk)).getChildAt(0).performClick();
        Activity viewer = next(transaksi);
        assertEquals(ImageViewerActivity.class, viewer.getClass());
        // The first image opens the viewer with the product's image URL.
        assertEquals(kaos.get("url_gambar_barang"), viewer.getIntent().getStringExtra("url"));
        popup.getView().findViewById(R.id.d_editproduk).performClick();
        Activity form = next(transaksi);
        assertEquals(editBarang.class, form.getClass());
        assertEquals("1", form.getIntent().getStringExtra("id_barang"));
        // A saved edit reloads the popup.
        kaos.put("nama_barang", "Kaos Polos Premium");
        // Returning RESULT_OK to the transaction screen for the form's intent makes the popup load
        // the product again, now with the changed name.
        shadowOf(transaksi).receiveResult(form.getIntent(), Activity.RESULT_OK, new Intent());
        waitUntil(() -> texts(popup.getView()).contains("Kaos Polos Premium"));
        // The viewer opened above may toast its own failure later.
        assertTrue(ShadowToast.showedToast("Produk berhasil disimpan"));

        // An id with no product row makes the popup show a not-found toast.
        DialogDetailProduk missing = new DialogDetailProduk();
        Bundle none = new Bundle();
        none.putString("id_barang", "9");
        missing.setArguments(none);
        missing.show(transaksi.getSupportFragmentManager(), "detail_produk");
        waitUntil(() -> ShadowToast.showedToast("Data tidak ditemukan"));
    }
}
