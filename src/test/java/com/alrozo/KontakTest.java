/*
 * One Robolectric test that adds, edits and deletes a store contact through the helpers of
 * TokoSettingTest. It rejects a short number, saves a preset contact with its caption, switches it
 * to a manually named link, then deletes it and checks that the backend's kontak table is empty.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.TOKO.KONTAK.KontakActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The store's contacts (KontakActivity, DialogAddKontak, Recycler_Kontak). */
public class KontakTest extends TokoSettingTest {

    @Test
    public void aContactIsAddedChangedAndDeleted() throws Exception {
        owner("free");
        KontakActivity kontak = fromTokoTab(R.id.menu_kontak);
        RecyclerView list = kontak.findViewById(R.id.rv_kontak);
        waitUntil(() -> kontak.findViewById(R.id.kontak_nodata).getVisibility() == View.VISIBLE);
        kontak.findViewById(R.id.fab_kontak).performClick();
        View form = form(kontak, "s");
        ((Spinner) form.findViewById(R.id.spinner_kontak)).setSelection(4);
        fill(form, R.id.link_sosial, "0812");
        form.findViewById(R.id.simpan_kontak).performClick();
        // "0812" is too short to pass the number check, so the form stays open with an error.
        assertEquals("Masukkan nomor yang benar", error(form, R.id.link_sosial));
        fill(form, R.id.link_sosial, "081234567890");
        fill(form, R.id.caption_kontak, "Chat admin");
        form.findViewById(R.id.simpan_kontak).performClick();
        waitUntil(() -> texts(list).contains("Whatsapp\n081234567890\nChat admin"));

        list.getChildAt(0).performClick();
        // The root of the delete button reaches the whole edit form inside the dialog.
        View edit = ShadowDialog.getLatestDialog().findViewById(R.id.hapus_kontak).getRootView();
        // A contact saved from the preset list reopens with the preset radio checked.
        assertTrue(((RadioButton) edit.findViewById(R.id.radio_kontak)).isChecked());
        check(edit, R.id.radio_manual_kontak);
        fill(edit, R.id.nama_kontak_manual, "Toko di Shopee");
        fill(edit, R.id.link_sosial, "https://shopee.co.id/tokobudi");
        edit.findViewById(R.id.simpan_kontak).performClick();
        waitUntil(() -> texts(list).contains("Toko di Shopee\nhttps://shopee.co.id/tokobudi"));
        Map<String, Object> saved = backend.table("kontak").get(0);
        // The manual name is what gets stored in sosial_media.
        assertEquals("Toko di Shopee", saved.get("sosial_media"));

        list.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.hapus_kontak).performClick();
        // android.R.id.button1 is the positive button of the delete confirmation.
        press(android.R.id.button1);
        waitUntil(() -> kontak.findViewById(R.id.kontak_nodata).getVisibility() == View.VISIBLE);
        assertTrue(backend.table("kontak").isEmpty());
    }
}
