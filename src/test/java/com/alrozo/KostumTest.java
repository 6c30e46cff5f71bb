/*
 * One Robolectric test for the custom page dialog opened from the store tab. It picks the URL page
 * type, has a link without https refused, then shows that the first save of a new page asks for an
 * icon and the second one saves. It then checks the stored page fields, downloads the stored icon
 * to read its width, and finds the page through the search endpoint.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import java.nio.ByteBuffer;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Test;

/** A custom page, with its checks, its icon and the picker that finds it. */
public class KostumTest extends TokoTabTest {

    @Test
    public void aLinkPageIsSavedWithItsIconAndThePickerFindsIt() throws Exception {
        Map<String, Object> owner = loggedInOwner("budi@toko.id");
        // The TokoTabTest helper opens the tab item and returns the dialog fragment shown under
        // the "kostum" tag.
        DialogFragment kostum = shown(R.id.menu_kostum, "kostum");
        Dialog dialog = kostum.getDialog();
        ((EditText) dialog.findViewById(R.id.judul)).setText("Cara Order");
        ((Spinner) dialog.findViewById(R.id.spinner_addpage)).setSelection(4);
        // Type position 4 reveals the URL section, which appears only after the selection is
        // handled.
        waitUntil(() -> dialog.findViewById(R.id.linier_url).isShown());
        EditText url = dialog.findViewById(R.id.url_txt);
        url.setText("http://contoh.example/cara-order");
        dialog.findViewById(R.id.simpan_halaman).performClick();
        assertEquals("URL website harus diawali https://", url.getError().toString());

        url.setText("https://contoh.example/cara-order");
        // A new page needs an icon: saving first asks for one, then saves.
        dialog.findViewById(R.id.simpan_halaman).performClick();
        pickImage(main);
        dialog.findViewById(R.id.simpan_halaman).performClick();
        waitUntil(() -> "Kostum halaman berhasil disimpan".equals(toast()));
        // A successful save dismisses the dialog fragment.
        assertTrue(!kostum.isAdded());
        Map<String, Object> page = backend.table("kostum").get(0);
        assertEquals("Cara Order", page.get("nama_page"));
        assertEquals("url", page.get("tipe"));
        assertEquals("https://contoh.example/cara-order", page.get("isi_page"));
        assertEquals("private", page.get("posisi"));
        assertEquals("aktif", page.get("status"));
        // The free plan's icon is cropped to 180 x 180 (400 x 400 is for bisnis).

        byte[] png = new OkHttpClient().newCall(new Request.Builder().url((String) page.get("icon_page")).build()).execute().body().bytes();
        // In the PNG format the IHDR width is a big-endian int at byte 16, which ByteBuffer reads
        // by default.
        assertEquals(180, ByteBuffer.wrap(png, 16, 8).getInt());

        // The search runs with the owner's client id and token, and the new page must come first
        // in the returned data.
        JSONObject found = post("toko/helper/cari_data.php", "id_client", (String) owner.get("id_client"), "token", (String) owner.get("token"),
                "urutan", "3", "query", "order");
        assertEquals(page.get("id_page"), found.getJSONArray("data").getJSONObject(0).getString("id"));
    }
}
