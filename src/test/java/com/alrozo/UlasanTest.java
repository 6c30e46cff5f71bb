/*
 * Tests reviews, testimonials and their settings, reached through the Toko tab with opened() and
 * shown() from TokoTabTest. Deleting depends on the store's status_verifikasi: without it, the
 * delete entries lead to IdentifikasiAcitivity, and with it they remove ulasan and testimoni rows.
 * Long-press style choices go through a list dialog picked with choose(), and confirmations go
 * through press(). The settings test checks the JSON the dialog writes to
 * setting_ulasan.data_json.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.APLIKASI.VERIFIKASI.IdentifikasiAcitivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Product reviews, store testimonials and the review settings. */
public class UlasanTest extends TokoTabTest {

    /**
     * Reads the text of the whole window, including any attached pager pages, so one check can see
     * the review page and the testimonial page together.
     */
    private static String shown(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /** Chooses an entry of the list dialog shown last. */
    private static void choose(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReviewIsAnsweredAndDeletingNeedsAVerifiedIdentity() throws Exception {
        // Logging in must come before opened(), which starts MainActivity.
        loggedInOwner("budi@toko.id");
        Activity ulasan = opened(R.id.menu_ulasan);
        waitUntil(() -> shown(ulasan).contains("Bahannya adem, pas ukurannya.") && shown(ulasan).contains("Pengiriman cepat, penjual ramah."));

        ulasan.findViewById(R.id.btn_balasulasan).performClick();
        Dialog balas = ShadowDialog.getLatestDialog();
        EditText balasan = balas.findViewById(R.id.txt_balasan);
        // Saving an empty reply sets an error on the field and saves nothing.
        balas.findViewById(R.id.simpan_balasan).performClick();
        assertEquals("Silahkan masukkan balasan", balasan.getError().toString());
        balasan.setText("Terima kasih kak!");
        balas.findViewById(R.id.simpan_balasan).performClick();
        waitUntil(() -> "Balasan berhasil disimpan".equals(toast()));
        // The reply is written to balasan_admin of the first ulasan row.
        assertEquals("Terima kasih kak!", backend.table("ulasan").get(0).get("balasan_admin"));
        waitUntil(() -> shown(ulasan).contains("Terima kasih kak!"));

        ulasan.findViewById(R.id.card_ulasan).performClick();
        choose(0);
        assertTrue(dialog().contains("Silahkan lakukan verifikasi identitas untuk menghapus ulasan"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(IdentifikasiAcitivity.class, next(ulasan).getClass());

        ((ViewPager) ulasan.findViewById(R.id.viewpager_ulasan)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ulasan.findViewById(R.id.card_testimoni).performClick();
        choose(0);
        assertTrue(dialog().contains("Silahkan lakukan verifikasi identitas untuk menghapus testimoni"));
        assertEquals(1, backend.table("ulasan").size());
        assertEquals(1, backend.table("testimoni").size());
    }

    @Test
    public void aVerifiedStoreDeletesAReplyAReviewAndATestimonial() throws Exception {
        loggedInOwner("budi@toko.id");
        // With status_verifikasi at 4, the delete entries ask only for confirmation and then act.
        backend.table("aplikasi").get(0).put("status_verifikasi", 4);
        backend.table("ulasan").get(0).put("balasan_admin", "Terima kasih kak!");
        // i from 10 to 33 adds 24 testimonials, each with its own seconds (09:00:10 to 09:00:33).
        // With the seed's one, the table holds 25.
        for (int i = 10; i < 34; i++) {
            backend.table("testimoni").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_user", String.valueOf(i), "nama_user", "Pembeli " + i,
                    "isi_testimoni", "Testimoni " + i, "tanggal_testimoni", "2026-10-01 09:00:" + i)));
        }
        Activity ulasan = opened(R.id.menu_ulasan);
        waitUntil(() -> shown(ulasan).contains("Terima kasih kak!"));
        ulasan.findViewById(R.id.card_ulasan).performClick();
        choose(1);
        assertTrue(dialog().contains("Apakah anda yakin ingin melakukan penghapusan balasan admin"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> shown(ulasan).contains("Bahannya adem") && !shown(ulasan).contains("Terima kasih kak!"));
        // Deleting a reply stores an empty string and keeps the column.
        assertEquals("", backend.table("ulasan").get(0).get("balasan_admin"));

        ulasan.findViewById(R.id.card_ulasan).performClick();
        choose(0);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> shown(ulasan).contains("Belum ada ulasan produk"));
        assertTrue(backend.table("ulasan").isEmpty());

        ((ViewPager) ulasan.findViewById(R.id.viewpager_ulasan)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The list loads its next page; after a deletion it starts again from its first page.
        RecyclerView testimoni = ((FragmentActivity) ulasan).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_ulasan + ":1").getView().findViewById(R.id.rv_ulasan);
        waitUntil(() -> testimoni.getAdapter() != null && testimoni.getAdapter().getItemCount() == 10);
        scrollDown(testimoni);
        // Scrolling down loads the second page of 10.
        waitUntil(() -> testimoni.getAdapter().getItemCount() == 20);
        // Scrolling back to the top lets findViewById on the activity reach the first card, the
        // seed testimonial by Sari Dewi.
        testimoni.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        ulasan.findViewById(R.id.card_testimoni).performClick();
        choose(0);
        assertTrue(dialog().contains("Apakah anda yakin ingin menghapus testimoni yang dibuat oleh Sari Dewi?"));
        press(DialogInterface.BUTTON_POSITIVE);
        // 25 rows minus one leaves 24, and the list reloads from its first page of 10 rather than
        // keeping its 20.
        waitUntil(() -> backend.table("testimoni").size() == 24 && testimoni.getAdapter().getItemCount() == 10);
        scrollDown(testimoni);
        waitUntil(() -> testimoni.getAdapter().getItemCount() == 20);
    }

    @Test
    public void theReviewSettingsAreSavedAndPicturesNeedAPaidPlan() throws Exception {
        loggedInOwner("budi@toko.id");
        // The settings are seeded before the dialog opens: reviews on with view 1, and
        // testimonials on.
        backend.table("setting_ulasan").add(new java.util.HashMap<>(java.util.Map.of("id_aplikasi", "1",
                "data_json", "{\"ulasan\":{\"ulasan_aktif\":true,\"radio_ulasan_view\":1},\"testimoni\":{\"testimoni_aktif\":true}}")));
        DialogFragment setting = shown(R.id.menu_review_setting, "review_setting");
        Dialog dialog = setting.getDialog();
        waitUntil(() -> ((Switch) dialog.findViewById(R.id.switch_ulasan)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio_ulasan_1)).isChecked());
        CheckBox gambar = dialog.findViewById(R.id.check_ulasan_gambar);
        // For this store's plan, ticking pictures shows a notice, and its negative button unticks
        // the box again.
        gambar.setChecked(true);
        assertTrue(dialog().contains("Fitur upload gambar ulasan dapat digunakan pada paket LITE, PRO atau BISNIS."));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(gambar.isChecked());

        ((Switch) dialog.findViewById(R.id.switch_testimoni)).setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.check_review_produk)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.radio_ulasan_2)).setChecked(true);
        // The save writes ulasan_aktif, produk, izinkan_gambar and radio_ulasan_view under
        // "ulasan", and testimoni_aktif under "testimoni".
        dialog.findViewById(R.id.simpan_review_setting).performClick();
        waitUntil(() -> "Pengaturan berhasil disimpan".equals(toast()));
        JSONObject saved = new JSONObject((String) backend.table("setting_ulasan").get(0).get("data_json"));
        assertTrue(saved.getJSONObject("ulasan").getBoolean("ulasan_aktif"));
        assertTrue(saved.getJSONObject("ulasan").getBoolean("produk"));
        assertFalse(saved.getJSONObject("ulasan").getBoolean("izinkan_gambar"));
        assertEquals(2, saved.getJSONObject("ulasan").getInt("radio_ulasan_view"));
        assertFalse(saved.getJSONObject("testimoni").getBoolean("testimoni_aktif"));
    }
}
