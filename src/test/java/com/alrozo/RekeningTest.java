/*
 * Exercises the store's account list: adding, editing and deleting a bank account, the identity
 * gate on manual and image entries, and saving an uploaded QRIS image. Each test opens
 * RekeningActivity, waits for the empty-list marker, opens the add dialog from the floating button
 * and reads its form. It then checks both the rendered rows, joined into one string by shown(),
 * and the rows written to the rekening table. The third test sets status_verifikasi on the
 * aplikasi row before opening the screen, which lets through the modes that stop the second test.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.APLIKASI.VERIFIKASI.IdentifikasiAcitivity;
import com.alrozo.TOKO.REKENING.RekeningActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The store's bank and e-wallet accounts (RekeningActivity, DialogAddRekening, Recycler_Rekening). */
public class RekeningTest extends TokoSettingTest {

    /**
     * Joins the texts of the visible rows of the account list, so assertions can look for a row's
     * bank, owner and number as consecutive lines.
     */
    private static String shown(RekeningActivity rekening) {
        return texts(rekening.findViewById(R.id.rv_rekening));
    }

    @Test
    public void aBankAccountIsAddedEditedAndDeleted() throws Exception {
        owner("free");
        RekeningActivity rekening = fromTokoTab(R.id.menu_rekening);
        waitUntil(() -> rekening.findViewById(R.id.rekening_nodata).getVisibility() == View.VISIBLE);
        rekening.findViewById(R.id.fab_rekening).performClick();
        View form = form(rekening, "dialog_rekening");
        ((Spinner) form.findViewById(R.id.spinner_bank)).setSelection(3);
        form.findViewById(R.id.simpan_rekening).performClick();
        // Saving without a number is refused with an error on the number field.
        assertEquals("Masukkan nomor rekening bank/e-wallet", error(form, R.id.caption_kontak));
        fill(form, R.id.caption_kontak, "1234567890");
        fill(form, R.id.nama_pemilk, "Budi Santoso");
        form.findViewById(R.id.simpan_rekening).performClick();
        waitUntil(() -> shown(rekening).contains("BRI\nBudi Santoso\n1234567890"));
        Map<String, Object> bri = backend.table("rekening").get(0);
        assertEquals("3", bri.get("posisi"));

        RecyclerView list = rekening.findViewById(R.id.rv_rekening);
        list.getChildAt(0).performClick();
        // The root view of the latest dialog's update button gives the whole edit form.
        View edit = ShadowDialog.getLatestDialog().findViewById(R.id.update_rek).getRootView();
        // With a single account the delete button is hidden, so the last account cannot be
        // removed.
        assertEquals(View.GONE, edit.findViewById(R.id.hapus_rek).getVisibility());
        fill(edit, R.id.edit_nama_rek, "Budi S.");
        fill(edit, R.id.edit_no_rek, "1234500000");
        edit.findViewById(R.id.update_rek).performClick();
        waitUntil(() -> shown(rekening).contains("Budi S.\n1234500000"));
        assertEquals("Data berhasil diubah", toast());

        // With a second account the first can go.
        backend.table("rekening").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_rekening", "2", "nama_bank", "DANA",
                "nama_pemilik", "Budi", "no_rek", "081234567890")));
        // A fresh activity reloads the list so that it includes the account inserted straight into
        // the table.
        RekeningActivity again = start(RekeningActivity.class, new Intent());
        waitUntil(() -> shown(again).contains("DANA"));
        ((RecyclerView) again.findViewById(R.id.rv_rekening)).getChildAt(0).performClick();
        // With two accounts the delete button is usable, and button1 is the positive button of the
        // confirmation it raises.
        ShadowDialog.getLatestDialog().findViewById(R.id.hapus_rek).performClick();
        press(android.R.id.button1);
        waitUntil(() -> !shown(again).contains("BRI"));
        // Only the inserted account remains in the table.
        assertEquals(1, backend.table("rekening").size());
    }

    @Test
    public void manualAndQrisAccountsNeedAVerifiedIdentity() throws Exception {
        loggedInOwner("budi@toko.id");
        RekeningActivity rekening = start(RekeningActivity.class, new Intent());
        waitUntil(() -> rekening.findViewById(R.id.rekening_nodata).getVisibility() == View.VISIBLE);
        rekening.findViewById(R.id.fab_rekening).performClick();
        View form = form(rekening, "dialog_rekening");
        RadioGroup mode = form.findViewById(R.id.radio_group_rekening);
        // Choosing the image mode without a verified identity raises an alert instead of showing
        // the image section.
        mode.check(R.id.radio_gambar);
        assertEquals("Silahkan lakukan verifikasi identitas untuk menginput rekening manual", alert());
        press(android.R.id.button1);
        // The alert's positive button opens the identity screen.
        assertEquals(IdentifikasiAcitivity.class.getName(), shadowOf(rekening).getNextStartedActivity().getComponent().getClassName());
        // The mode then falls back to the bank radio, and the image section stays hidden.
        assertEquals(R.id.radio_bank, mode.getCheckedRadioButtonId());
        assertEquals(View.GONE, form.findViewById(R.id.linier_gambar_rekening).getVisibility());
    }

    @Test
    @Config(shadows = AppTest.PickedImage.class)
    public void aVerifiedOwnerEntersAnAccountByHandOrAsAQrisImage() throws Exception {
        owner("free");
        // Camera permission is granted before the image pick later in the test.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        // A status_verifikasi of 3 on the aplikasi row is what lets the manual and image modes
        // open here, unlike in the previous test.
        backend.table("aplikasi").get(0).put("status_verifikasi", 3);
        RekeningActivity rekening = fromTokoTab(R.id.menu_rekening);
        waitUntil(() -> rekening.findViewById(R.id.rekening_nodata).getVisibility() == View.VISIBLE);
        rekening.findViewById(R.id.fab_rekening).performClick();
        View form = form(rekening, "dialog_rekening");
        ((RadioGroup) form.findViewById(R.id.radio_group_rekening)).check(R.id.radio_manual);
        assertEquals(View.VISIBLE, form.findViewById(R.id.input_manual).getVisibility());
        fill(form, R.id.nama_bank_manual, "Bank Jago");
        fill(form, R.id.caption_kontak, "JAGO-100200");
        fill(form, R.id.nama_pemilk, "Budi");
        form.findViewById(R.id.simpan_rekening).performClick();
        waitUntil(() -> shown(rekening).contains("Bank Jago\nBudi\nJAGO-100200"));
        // A manually named bank saves no posisi, unlike a choice from the spinner.
        assertTrue(backend.table("rekening").get(0).get("posisi") == null);

        // A QRIS image in place of the number: saved with the account at the image host's https address.
        rekening.findViewById(R.id.fab_rekening).performClick();
        View qris = form(rekening, "dialog_rekening");
        ((RadioGroup) qris.findViewById(R.id.radio_group_rekening)).check(R.id.radio_gambar);
        fill(qris, R.id.nama_bank_manual, "QRIS Toko");
        fill(qris, R.id.nama_pemilk, "Budi");
        qris.findViewById(R.id.gambar_rekening).performClick();
        // pickImage returns the image supplied by the PickedImage shadow configured on this test.
        pickImage(rekening);
        qris.findViewById(R.id.simpan_rekening).performClick();
        waitUntil(() -> shown(rekening).contains("QRIS Toko"));
        // The saved QRIS field holds the address returned by the upload, under the files path of
        // the local image host.
        assertTrue(((String) backend.table("rekening").get(1).get("gambar_qris")).startsWith("https://127.0.0.1:18766/upload/files/"));
        ((RecyclerView) rekening.findViewById(R.id.rv_rekening)).getChildAt(1).performClick();
        // Reopening that account's row shows its image section in the edit dialog.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.linier_gambar_rekening).getVisibility());
        // A new picture that the image host refuses is told to the user.
        rekening.onTaskCompleted("{\"status\":\"gagal\"}", 3);
        assertEquals("Gagal mengupload gambar", toast());
    }
}
