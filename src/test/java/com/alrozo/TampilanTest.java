package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.SEARCH.DialogSearchScript;
import com.alrozo.TOKO.TAMPILAN.TampilanActivity;
import com.alrozo.TOKO.TAMPILAN.TampilanHomeFragment;
import com.alrozo.TOKO.TAMPILAN.TampilanJelajahFragment;
import com.alrozo.TOKO.TAMPILAN.WEBSITE.TampilanWebsiteFragment;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J96: the home, Jelajah and website pages' widgets (TampilanActivity, from the Toko tab). */
public class TampilanTest extends AppTest {

    private static final Class<?>[] PAGES = {TampilanHomeFragment.class, TampilanJelajahFragment.class, TampilanWebsiteFragment.class};
    private static final String SETTING = "{\"jumlah_produk\":\"6\",\"jarak_atas\":\"8\",\"jarak_bawah\":\"4\","
            + "\"warna_background\":\"#FFFFFF\",\"warna_judul\":\"#1565C0\",\"hide_judul\":true}";

    /** The design screen as the Toko tab opens it, on a plan the test sets on the account. */
    private TampilanActivity tampilan(String plan) throws Exception {
        loggedInOwner("budi@toko.id").put("status_premium", plan);
        // The colour the setup wizard gives every store.
        backend.table("aplikasi").get(0).put("color_primary", "#1565C0");
        MainActivity main = start(MainActivity.class, new Intent());
        waitUntil(() -> GueUtils.tipePremium(main).equals(plan));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        main.findViewById(R.id.menu_tampilan).performClick();
        return (TampilanActivity) next(main);
    }

    /** A widget as the app's saves leave it, last on its page. */
    private void widget(String halaman, String tipe, String nama, String data, String setting) {
        List<Map<String, Object>> rows = backend.table("tampilan");
        long urutan = rows.stream().filter(w -> halaman.equals(w.get("halaman"))).count();
        rows.add(new HashMap<>(Map.of("id_aplikasi", "1", "id_tampilan", String.valueOf(rows.size() + 1), "halaman", halaman,
                "tipe_tampilan", tipe, "nama_tampilan", nama, "orientasi", "0", "urutan", String.valueOf(urutan),
                "data_tampilan", data, "data_setting", setting)));
    }

    private void record(String table, String... kv) {
        Map<String, Object> r = new HashMap<>(Map.of("id_aplikasi", "1"));
        for (int i = 0; i < kv.length; i += 2) {
            r.put(kv[i], kv[i + 1]);
        }
        backend.table(table).add(r);
    }

    private void produk(int n) {
        for (int i = 1; i <= n; i++) {
            record("barang", "id_barang", String.valueOf(i), "nama_barang", "Produk " + i, "harga_barang", "10000", "stok_barang", "5", "url_gambar_barang", "");
        }
    }

    /** Page i, shown, once its widgets have loaded. */
    private static View page(TampilanActivity t, int i) {
        t.viewPager.setCurrentItem(i);
        View view = t.getSupportFragmentManager().getFragments().stream().filter(PAGES[i]::isInstance).findFirst().get().getView();
        waitUntil(() -> view.findViewById(R.id.add_fab_tampilan).hasOnClickListeners());
        return view;
    }

    /** The widget dialog a card of the page's chooser opens. */
    private static View add(TampilanActivity t, int page, int card, String tag) {
        page(t, page).findViewById(R.id.add_fab_tampilan).performClick();
        ShadowDialog.getLatestDialog().findViewById(card).performClick();
        return shown(t, tag);
    }

    private static View shown(TampilanActivity t, String tag) {
        waitUntil(() -> t.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) t.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** The i-th row of a list, once shown. */
    private static View row(View parent, int list, int i) {
        RecyclerView rv = parent.findViewById(list);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static void text(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    private static String error(View parent, int id) {
        CharSequence error = ((TextView) parent.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private Map<String, Object> saved(int count) {
        List<Map<String, Object>> rows = backend.table("tampilan");
        waitUntil(() -> rows.size() == count);
        return rows.get(count - 1);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aSlideWidgetIsAddedToTheHomePage() throws Exception {
        record("slide", "id_slide", "1", "tipe", "produk", "url_gambar_slide", "");
        record("slide", "id_slide", "2", "tipe", "kategori", "url_gambar_slide", "");
        TampilanActivity t = tampilan("free");
        View home = page(t, 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tam_nodata).getVisibility());
        View slide = add(t, 0, R.id.cardview_add_slide, "slide");
        row(slide, R.id.rv_view_slide, 1).findViewById(R.id.pilih_slide).performClick();
        slide.findViewById(R.id.simpan_slide).performClick();
        assertEquals("Silahkan isi nama widget", error(slide, R.id.nama_widget));
        text(slide, R.id.nama_widget, "Promo");
        slide.findViewById(R.id.simpan_slide).performClick();
        Map<String, Object> w = saved(1);
        assertEquals("home", w.get("halaman"));
        assertEquals("slide", w.get("tipe_tampilan"));
        assertEquals("2", w.get("data_tampilan"));
        waitUntil(() -> texts(home).contains("Promo"));
        assertTrue(texts(home).contains("Slide"));
    }
}
