/*
 * Checks that the store rules written in the rich editor are saved to the peraturan table and
 * shown again when the screen is opened anew.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alrozo.TOKO.PERATURAN.PeraturanActivity;

import org.junit.Test;

/** The store rules, edited as HTML. */
public class PeraturanTest extends TokoTabTest {

    private static RichEditor loaded(PeraturanActivity screen) {
        // The progress bar turning GONE marks the end of loading; reading the editor earlier could
        // miss the loaded HTML.
        waitUntil(() -> screen.findViewById(R.id.progressBar4).getVisibility() == View.GONE);
        return screen.findViewById(R.id.editor);
    }

    @Test
    public void theRulesAreSavedAndLoadedAgain() throws Exception {
        loggedInOwner("budi@toko.id");
        PeraturanActivity screen = (PeraturanActivity) opened(R.id.menu_peraturan);
        RichEditor editor = loaded(screen);
        assertEquals("", editor.getHtml());
        editor.setHtml("<p>Barang yang sudah dibeli <b>tidak dapat</b> dikembalikan.</p>");
        shadowOf(screen).clickMenuItem(R.id.simpan_barang);
        waitUntil(() -> "Peraturan berhasil disimpan".equals(toast()));
        assertEquals("<p>Barang yang sudah dibeli <b>tidak dapat</b> dikembalikan.</p>", backend.table("peraturan").get(0).get("peraturan"));

        // A freshly started screen shows the same HTML, so the rules make a full round trip
        // through the backend.
        assertEquals("<p>Barang yang sudah dibeli <b>tidak dapat</b> dikembalikan.</p>", loaded(start(PeraturanActivity.class, new Intent())).getHtml());
    }
}
