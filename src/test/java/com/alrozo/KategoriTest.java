/*
 * Robolectric tests for the category screen, with image picking supplied by the
 * AppTest.PickedImage shadow and ProdukTest.choose. The open helper logs in an owner, grants the
 * camera, starts the screen and waits for its progress bar to hide; list, shown and waitLoaded
 * then depend on the screen field it sets. waitLoaded compares the list's joined text exactly, so
 * each check covers order and nesting: a top category is followed by "Sub kategori" and its
 * children. One test adds a top category and a subcategory; the other edits, blocks deleting a
 * parent, moves a subcategory and deletes it.
 */
package com.alrozo;

import static com.alrozo.BarangTest.kategori;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.TOKO.KATEGORI.KategoriActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Categories and subcategories with their images (KategoriActivity, Recycler_Kategori). */
@Config(shadows = AppTest.PickedImage.class)
public class KategoriTest extends AppTest {

    /**
     * Set only by open, so every helper below needs open to have run first.
     */
    private KategoriActivity screen;

    /** The screen as the dashboard's category card opens it for a verified store. */
    private void open() throws Exception {
        loggedInOwner("budi@toko.id");
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        screen = start(KategoriActivity.class, new Intent());
        waitUntil(() -> screen.findViewById(R.id.kategori_progress).getVisibility() == View.GONE);
    }

    private RecyclerView list() {
        return screen.findViewById(R.id.rv_kategori);
    }

    private Dialog shown() {
        // Idling first lets the dialog requested by the last click actually be created before the
        // latest one is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void waitLoaded(String text) {
        // Exact equality fails on extra, missing or reordered rows, not only on absent text.
        waitUntil(() -> screen.findViewById(R.id.kategori_progress).getVisibility() == View.GONE && texts(list()).equals(text));
    }

    @Test
    public void categoriesAndSubcategoriesAreAddedWithTheirImages() throws Exception {
        open();
        // With no categories stored, the empty-state view is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.kategori_nodata).getVisibility());
        screen.findViewById(R.id.btn_tambah_kategori).performClick();
        Dialog add = shown();
        add.findViewById(R.id.add_kategori_btn).performClick();
        // Saving with an empty name puts the error on the name field, and nothing is stored.
        assertEquals("Masukkan nama kategori", ((EditText) add.findViewById(R.id.add_kategori_txt)).getError().toString());
        ((EditText) add.findViewById(R.id.add_kategori_txt)).setText("Pakaian");
        add.findViewById(R.id.add_gambar_kategori).performClick();
        // The picked image is uploaded on save; its stored address points at the local upload host
        // checked below.
        ProdukTest.choose(screen);
        add.findViewById(R.id.add_kategori_btn).performClick();
        waitLoaded("Pakaian\n");
        Map<String, Object> pakaian = backend.table("kategori").get(0);
        assertTrue(((String) pakaian.get("gambar_kategori")).startsWith("https://127.0.0.1:18766/upload/files/"));
        // A top-level category is stored with id_parent "0".
        assertEquals("0", pakaian.get("id_parent"));

        screen.findViewById(R.id.btn_tambah_kategori).performClick();
        Dialog sub = shown();
        ((EditText) sub.findViewById(R.id.add_kategori_txt)).setText("Kaos");
        ((Spinner) sub.findViewById(R.id.spinner_kategori_utama)).setSelection(1);
        sub.findViewById(R.id.add_kategori_btn).performClick();
        waitLoaded("Pakaian\nSub kategori\nKaos\n");
        // The subcategory's id_parent equals the stored id of its parent.
        assertEquals(pakaian.get("id_kategori"), backend.table("kategori").get(1).get("id_parent"));
        assertEquals("Kategori berhasil dibuat", toast());
    }

    @Test
    public void aCategoryIsEditedMovedAndDeleted() throws Exception {
        // The BarangTest helper takes an id, a name and a parent id, so the third record sits
        // under the first.
        kategori(this, "1", "Pakaian", "0");
        kategori(this, "2", "Aksesoris", "0");
        kategori(this, "3", "Kaos", "1");
        open();
        waitLoaded("Pakaian\nSub kategori\nKaos\nAksesoris\n");

        // A category with subcategories stays where it is and is not deleted.
        list().getChildAt(0).findViewById(R.id.cardview_kategori).performClick();
        Dialog pakaian = shown();
        // A category that has subcategories shows "Tidak bisa diubah" in place of a parent choice.
        assertEquals("Tidak bisa diubah", ((Spinner) pakaian.findViewById(R.id.spinner_kategori_utama)).getSelectedItem());
        pakaian.findViewById(R.id.hapus_kategori).performClick();
        // Deleting it only shows the message to move its subcategories first; the record stays.
        assertTrue(texts(shown().getWindow().getDecorView()).contains("Pindahkan semua sub kategori terlebih dulu."));

        // A new name and image for it.
        ((EditText) pakaian.findViewById(R.id.add_kategori_txt)).setText("");
        pakaian.findViewById(R.id.add_kategori_btn).performClick();
        // The empty-name check on edit shows this message text, and the test pins it as it stands.
        assertEquals("Masukkan nama pengirim", ((EditText) pakaian.findViewById(R.id.add_kategori_txt)).getError().toString());
        ((EditText) pakaian.findViewById(R.id.add_kategori_txt)).setText("Busana");
        pakaian.findViewById(R.id.add_gambar_kategori).performClick();
        ProdukTest.choose(screen);
        pakaian.findViewById(R.id.add_kategori_btn).performClick();
        waitLoaded("Busana\nSub kategori\nKaos\nAksesoris\n");
        assertEquals("Kategori telah diupdate", toast());
        assertTrue(((String) backend.table("kategori").get(0).get("gambar_kategori")).startsWith("https://127.0.0.1:18766/upload/files/"));

        // The subcategory moves under Aksesoris, then is deleted.
        ListView subs = list().getChildAt(0).findViewById(R.id.list_sub_kategori);
        // Clicking the first item of the nested list opens the edit dialog for that subcategory.
        subs.performItemClick(null, 0, 0);
        Dialog kaos = shown();
        Spinner induk = kaos.findViewById(R.id.spinner_kategori_utama);
        // The dialog preselects the current parent under its new name.
        assertEquals("Busana", induk.getSelectedItem());
        // Position 2 is the second top category; after saving, the subcategory is listed under it.
        induk.setSelection(2);
        kaos.findViewById(R.id.add_kategori_btn).performClick();
        waitLoaded("Busana\nAksesoris\nSub kategori\nKaos\n");
        // Record index 2 is the subcategory, now pointing at parent id "2".
        assertEquals("2", backend.table("kategori").get(2).get("id_parent"));

        ((ListView) list().getChildAt(1).findViewById(R.id.list_sub_kategori)).performItemClick(null, 0, 0);
        shown().findViewById(R.id.hapus_kategori).performClick();
        ((AlertDialog) shown()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitLoaded("Busana\nAksesoris\n");
        assertEquals(List.of("Busana", "Aksesoris"), List.of(backend.table("kategori").get(0).get("nama_kategori"),
                backend.table("kategori").get(1).get("nama_kategori")));
        // Only the two top categories remain in the backend.
        assertEquals(2, backend.table("kategori").size());
    }
}
