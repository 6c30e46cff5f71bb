/*
 * Drives the popup editor from the store tab as a logged-in owner and checks its save checks in
 * the order they fire: display location first, then image, then the plan gate on custom display
 * timing. Turning down the plan dialog moves the timing back to "always", so the next save goes
 * through and the dialog fragment closes. The saved popup row is then read from the backend table,
 * and its image URL and JSON settings are checked.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** An in-app popup, its checks and the plan gate on custom timing. */
public class PopupTest extends TokoTabTest {

    @Test
    public void aPopupIsSavedWithItsImageAndCustomTimingNeedsAPaidPlan() throws Exception {
        loggedInOwner("budi@toko.id");
        DialogFragment pop = shown(R.id.menu_popup, "pop");
        Dialog dialog = pop.getDialog();
        dialog.findViewById(R.id.simpan_popup).performClick();
        // With nothing chosen yet, saving stops at the location check, so the image check is not
        // reached.
        assertEquals("Silahkan pilih lokasi tampilan popup", toast());
        ((RadioButton) dialog.findViewById(R.id.radio_home)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.v_radio_kostum)).setChecked(true);
        // Without an image, saving opens the picker.
        dialog.findViewById(R.id.simpan_popup).performClick();
        assertEquals("Tambahkan gambar popup terlebih dulu", toast());
        pickImage(main);

        dialog.findViewById(R.id.simpan_popup).performClick();
        // With a location and an image present, custom timing is what stops this owner's save,
        // with the plan dialog.
        assertTrue(dialog().contains("Kostum waktu tampil dapat digunakan pada paket PRO dan BISNIS."));
        press(DialogInterface.BUTTON_NEGATIVE);
        // Declining the plan dialog resets the timing choice to "always", so the next save is not
        // blocked again.
        assertTrue(((RadioButton) dialog.findViewById(R.id.v_radio_selalu)).isChecked());

        dialog.findViewById(R.id.simpan_popup).performClick();
        // Polling on the fragment leaving its manager is how the test knows the save finished and
        // the dialog was dismissed.
        waitUntil(() -> !pop.isAdded());
        Map<String, Object> saved = backend.table("popup").get(0);
        assertTrue(((String) saved.get("url_popup")).startsWith("https://127.0.0.1:18766/upload/files/"));
        JSONObject data = new JSONObject((String) saved.get("data_popup"));
        assertTrue(data.getBoolean("lokasi_home"));
        assertFalse(data.getBoolean("lokasi_jelajah"));
        // "selalu" here is the timing forced by declining the plan dialog, not the custom choice
        // made earlier.
        assertEquals("selalu", data.getJSONObject("waktu_tampil").getString("tipe_tampil"));
        assertEquals("none", data.getJSONArray("klik_tombol").getJSONObject(0).getString("tombol"));
    }
}
