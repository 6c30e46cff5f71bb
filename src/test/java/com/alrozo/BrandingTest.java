/*
 * Drives the Branding screen and the editors its rows open, checking what each editor refuses on a
 * given plan and what it stores in the backend's branding table. open logs an owner in, sets the
 * plan in both the account map and the settings preferences, then starts Branding. row and editor
 * tap a row, find the editor fragment by tag and wait for its save button to get a listener.
 * click, button and item act and then idle, so dialogs and fragments appear. saved and savedJson
 * read a stored row back by its jenis. The 1200dp height gives room for rows up to position 8.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.TOKO.BRANDING.Branding;
import com.alrozo.TOKO.NOTIFIKASI_APP.NotifikasiAppActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Branding and the editors it opens, the icon browser and the script picker. */
@Config(qualifiers = "h1200dp")
public class BrandingTest extends AppTest {

    /**
     * The address of the first icon in the icon store's list; pickIcon chooses that icon, so saved
     * icons are compared with this value.
     */
    private static final String ICON = "https://127.0.0.1:18766/icon/home.png";
    /**
     * The account map from loggedInOwner: send reuses its id_client and token, and plan writes its
     * status_premium.
     */
    private Map<String, Object> owner;
    private Branding branding;

    private void open(String paket) throws Exception {
        owner = loggedInOwner("budi@toko.id");
        // The plan is written before the screen starts.
        plan(paket);
        branding = start(Branding.class, new Intent());
    }

    /** The plan as the backend reports it and the app keeps it (only tests make a plan paid). */
    private void plan(String paket) {
        // Both sides are written: the backend's account field and the app's status_p preference.
        // plan is also called mid-test with an editor open, and the later actions then go by the
        // new plan.
        owner.put("status_premium", paket);
        context.getSharedPreferences("settings", 0).edit().putString("status_p", paket).commit();
    }

    private String send(String path, String... fields) throws Exception {
        // The first four slots hold id_client and token with their values, and the caller's
        // name-value pairs follow; send(path, "id_tema", "3") posts six strings.
        String[] all = new String[fields.length + 4];
        System.arraycopy(new String[]{"id_client", (String) owner.get("id_client"), "token", (String) owner.get("token")}, 0, all, 0, 4);
        System.arraycopy(fields, 0, all, 4, fields.length);
        // Only the reply's status is returned, and it is empty when the reply has none.
        return AppTest.post(path, all).optString("status");
    }

    /** Taps a row of Branding and gives the editor's view once its settings have loaded (its save button works). */
    private View row(int position, String tag, int save) {
        RecyclerView rows = branding.findViewById(R.id.rv_brand);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // position must be on screen.
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        return editor(tag, save);
    }

    private View editor(String tag, int save) {
        // Lets the fragment transaction commit so the tag lookup finds the editor.
        idle();
        View view = branding.getSupportFragmentManager().findFragmentByTag(tag).getView();
        waitUntil(() -> view.findViewById(save).hasOnClickListeners());
        return view;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling runs what the click posted, so a dialog or fragment it opens can be looked up
        // right after.
        idle();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The root view of the plain dialog shown last. */
    private static View shownDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private static void item(int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        idle();
    }

    /** Picks the first icon of the icon store's list in the icon browser shown last. */
    private void pickIcon() {
        idle();
        // The icon browser is a fragment tagged "geticon"; whichever editor opened it, it is found
        // through Branding's fragment manager.
        View icons = branding.getSupportFragmentManager().findFragmentByTag("geticon").getView();
        RecyclerView grid = icons.findViewById(R.id.rv_icon_browser);
        // Three children mean the store's list has loaded; the first one is ICON, as the saved
        // urls show.
        waitUntil(() -> grid.getChildCount() == 3);
        grid.getChildAt(0).performClick();
        idle();
    }

    private Map<String, Object> saved(String jenis) {
        for (Map<String, Object> r : backend.table("branding")) {
            // Rows with two or fewer fields are passed over, so a bare row of that jenis does not
            // count as saved; the first fuller row is returned.
            if (jenis.equals(r.get("jenis")) && r.size() > 2) return r;
        }
        // An empty map lets callers poll with containsKey until the save arrives.
        return Collections.emptyMap();
    }

    private JSONObject savedJson(String jenis) throws Exception {
        // Waiting first keeps a row that appears before its data_json from being parsed too early.
        waitUntil(() -> saved(jenis).containsKey("data_json"));
        return new JSONObject((String) saved(jenis).get("data_json"));
    }

    @Test
    public void theTokoTabOpensBrandingAndNotificationChannels() throws Exception {
        loggedInOwner("budi@toko.id");
        MainActivity main = start(MainActivity.class, new Intent());
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // Tab 2 holds the store menu, and its Branding entry starts the Branding screen.
        main.findViewById(R.id.menu_branding).performClick();
        Activity screen = next(main);
        assertTrue(screen instanceof Branding);
        String rows = texts(screen.getWindow().getDecorView());
        // Two row titles show that Branding's list is drawn.
        assertTrue(rows.contains("Kerangka Tampilan Awal") && rows.contains("Meta Tag Website"));
        main.findViewById(R.id.menu_notifikasi_app).performClick();
        // The same tab's notification entry starts NotifikasiAppActivity, read through next as the
        // last activity main started.
        assertTrue(next(main) instanceof NotifikasiAppActivity);
    }

    @Test
    public void frameAndTextsAreSavedWithTheirPlanGates() throws Exception {
        open("free");
        View kerangka = row(0, "kerangka", R.id.simpan_kerangka);
        ((RadioGroup) kerangka.findViewById(R.id.radio_kerangka)).check(R.id.radio_v2);
        ((Switch) kerangka.findViewById(R.id.switch_hide_header)).setChecked(true);
        // On free, switching hide-header on brings a paid-plan dialog; its negative button,
        // pressed below, sets the switch back off.
        assertTrue(dialog().contains("paket Premium [PRO, BISNIS]"));
        button(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(((Switch) kerangka.findViewById(R.id.switch_hide_header)).isChecked());
        // The header picture needs LITE or a higher plan, so on free the tap only shows a dialog.
        click(kerangka, R.id.img_header);
        assertTrue(dialog().contains("paket LITE, PRO, BISNIS"));
        click(kerangka, R.id.simpan_kerangka);
        // Radio v2 is stored as tipe_kerangka 1, and hide_header is absent because the switch was
        // turned back off.
        JSONObject frame = savedJson("kerangka");
        assertEquals(1, frame.getInt("tipe_kerangka"));
        assertFalse(frame.has("hide_header"));

        // Row 3's editor is tagged "teksdanicon" but saves under jenis "teksnicon"; img_brand_10
        // is the button waited for.
        View teks = row(3, "teksdanicon", R.id.img_brand_10);
        click(teks, R.id.img_brand_10);
        assertTrue(dialog().contains("paket PRO dan BISNIS"));
        type(teks, R.id.txt_brand_1, "Belanja Hemat");
        click(teks, R.id.simpan_teksnicon);
        // txt_brand_1 is stored as txt_1 inside data_json.
        assertEquals("Belanja Hemat", savedJson("teksnicon").getString("txt_1"));
    }

    @Test
    public void topIconsComeFromTheIconStoreOnPro() throws Exception {
        open("pro");
        View teks = row(3, "teksdanicon", R.id.img_brand_10);
        click(teks, R.id.img_brand_10);
        // On pro, img_brand_10 opens a plain dialog for the top icon instead of the plan dialog.
        View nav = shownDialog();
        click(nav, R.id.btn_nav_atas);
        // Applying before an icon is chosen is refused with a toast.
        assertEquals("Silahkan pilih gambar icon terlebih dulu", toast());
        click(nav, R.id.icon_nav_atas);
        pickIcon();
        click(nav, R.id.btn_nav_atas);
        click(teks, R.id.simpan_teksnicon);
        JSONObject icon = savedJson("teksnicon").getJSONObject("img_10");
        // The chosen icon is stored as img_10, with the store address and tujuan 0.
        assertEquals(ICON, icon.getString("url"));
        assertEquals(0, icon.getInt("tujuan"));
    }

    @Test
    public void accountMenusAreLimitedByPlanAndTakeStoreIcons() throws Exception {
        open("free");
        JSONArray three = new JSONArray();
        for (String judul : new String[]{"Profil", "Alamat", "Favorit"}) three.put(new JSONObject().put("judul_menu", judul).put("path_url", ICON).put("tujuan", 0));
        // Three account menus are stored through the backend before the editor opens, so the
        // editor starts at the free plan's limit.
        send("toko/branding/simpan_menu.php", "data_json", new JSONObject().put("status_aktif", true).put("data_akun", three).put("data_lainnya", new JSONArray()).toString());
        View menu = row(1, "akun", R.id.simpan_menu);
        assertTrue(texts(menu).contains("Favorit"));
        click(menu, R.id.tambah_menu_akun);
        // A fourth account menu is refused on free.
        assertTrue(dialog().contains("Maksimal 3 menu untuk paket free"));
        button(DialogInterface.BUTTON_NEGATIVE);

        // The other-menus list takes a new entry; its title is typed before any icon is chosen.
        click(menu, R.id.tambah_menu_lainnya);
        View add = shownDialog();
        type(add, R.id.judul_menu, "Promo");
        click(add, R.id.terapkan_menu);
        assertEquals("Silahkan pilih icon terlebih dulu", toast());
        click(add, R.id.menu_icon);
        idle();
        View icons = branding.getSupportFragmentManager().findFragmentByTag("geticon").getView();
        // Three icons mean the store list has loaded before upload_new is tapped.
        waitUntil(() -> ((RecyclerView) icons.findViewById(R.id.rv_icon_browser)).getChildCount() == 3);
        // Uploading an own icon is for PRO and BISNIS.
        click(icons, R.id.upload_new);
        assertTrue(dialog().contains("Upload icon tambahan tersedia di paket PRO dan BISNIS"));
        button(DialogInterface.BUTTON_NEGATIVE);
        pickIcon();
        click(add, R.id.terapkan_menu);
        // Saving the menu editor sends both lists together.
        click(menu, R.id.simpan_menu);
        // The menu sent above is already stored, so this waits for the screen's own save.
        waitUntil(() -> String.valueOf(saved("listmenu").get("data_json")).contains("Promo"));
        JSONObject saved = savedJson("listmenu");
        // data_akun keeps exactly the three menus sent before, and Promo is the first entry of
        // data_lainnya, with the store icon.
        assertEquals(3, saved.getJSONArray("data_akun").length());
        JSONObject promo = saved.getJSONArray("data_lainnya").getJSONObject(0);
        assertEquals("Promo", promo.getString("judul_menu"));
        assertEquals(ICON, promo.getString("path_url"));
    }

    @Test
    public void bottomNavigationIsEditedOnAPaidPlanAndKeepsAkunUnverified() throws Exception {
        open("free");
        RecyclerView rows = branding.findViewById(R.id.rv_brand);
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        // The bottom-navigation editor opens with a hint about pressing, holding and dragging;
        // waiting for that text shows the editor is up.
        waitUntil(() -> dialog().contains("Tekan, tahan, dan geser"));
        View nav = branding.getSupportFragmentManager().findFragmentByTag("bottomnav").getView();
        click(nav, R.id.btn_add_navigasi_bawah);
        // Adding on free is refused with a premium-only dialog.
        assertTrue(dialog().contains("hanya tersedia untuk pengguna premium"));

        // The plan changes while the editor is open, so the actions below run under pro.
        plan("pro");
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        RecyclerView menus = nav.findViewById(R.id.recycle_navigasi_bawah);
        // Without the identity check the "Akun" menu (destination 4) must stay.
        delete(menus, 3);
        click(nav, R.id.simpan_navigasi);
        assertTrue(dialog().contains("anda harus melakukan verifikasi identitas"));
        // Reset, once confirmed, brings back the four default menus.
        click(nav, R.id.rest_navigasi_bawah);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, menus.getAdapter().getItemCount());

        // Deleting position 1 leaves three menus, so the menu added below becomes the fourth, at
        // index 3.
        delete(menus, 1);
        click(nav, R.id.btn_add_navigasi_bawah);
        View add = shownDialog();
        type(add, R.id.edit_nama_navigasi, "Cari");
        ((Spinner) add.findViewById(R.id.spinner_nav_bawah)).setSelection(2);
        click(add, R.id.icon_nav_bawah);
        // An info dialog comes before the icon browser, and its OK button goes on to the browser.
        click(shownDialog(), R.id.oke_infobtn);
        // An icon of the owner's own (PRO): the image host's https address becomes the menu's icon.
        idle();
        View icons = branding.getSupportFragmentManager().findFragmentByTag("geticon").getView();
        // The upload button gets its listener once the browser has loaded.
        waitUntil(() -> icons.findViewById(R.id.upload_new).hasOnClickListeners());
        click(icons, R.id.upload_new);
        // pickImage answers the picture request, and the positive button confirms the upload.
        TokoSettingTest.pickImage(branding);
        button(DialogInterface.BUTTON_POSITIVE);
        // The browser closes itself once the upload is done and the icon is chosen.
        waitUntil(() -> branding.getSupportFragmentManager().findFragmentByTag("geticon") == null);
        // Applies the new menu to the editor's list and preview.
        click(add, R.id.btn_nav_atas);
        // The preview shows it, fetched from there (Picasso hands it over after a short batching delay).
        BottomNavigationView preview = nav.findViewById(R.id.hasil_navigasi_bawah);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return preview.getMenu().getItem(3).getIcon() instanceof BitmapDrawable;
        });
        click(nav, R.id.simpan_navigasi);
        waitUntil(() -> saved("navbawah").containsKey("list"));
        JSONArray list = new JSONArray((String) saved("navbawah").get("list"));
        // Four menus are stored. Index 3 is Cari with destination 2, the spinner position chosen,
        // and its icon at the upload address.
        assertEquals(4, list.length());
        assertEquals("Cari", list.getJSONObject(3).getString("judul"));
        assertEquals(2, list.getJSONObject(3).getInt("tujuan"));
        assertTrue(list.getJSONObject(3).getString("icon").startsWith("https://127.0.0.1:18766/upload/files/"));

        // Closing while an icon is still on its way is safe.
        Picasso.with(branding).invalidate(list.getJSONObject(3).getString("icon"));
        // Dropping the cached picture makes the reopened editor fetch it again, so the close below
        // can happen while that fetch is still under way.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        View again = branding.getSupportFragmentManager().findFragmentByTag("bottomnav").getView();
        BottomNavigationView shown = again.findViewById(R.id.hasil_navigasi_bawah);
        // The wait is only for the title, not for the icon.
        waitUntil(() -> "Cari".contentEquals(shown.getMenu().getItem(3).getTitle()));
        click(again, R.id.button_close);
        // Real time for the fetch's thread and looper time for its callbacks pass after the close;
        // the test passes if none of that late work throws.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private static void delete(RecyclerView menus, int position) {
        // Each menu row has its own delete button, which asks first; the positive button confirms.
        menus.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_delete_navigasi).performClick();
        idle();
        button(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    @Config(shadows = AppTest.PickedImage.class)
    public void onboardPagesAreSavedWithTheirPlanGate() throws Exception {
        open("free");
        // One stored page, with skip on and start text Mulai, is in place before the editor opens;
        // the switch below turns aktif from false to true.
        send("toko/branding/simpan_onboard.php", "data_json", new JSONObject().put("aktif", false)
                .put("data_onboard", new JSONArray().put(ICON)).put("skip", true).put("text", "Mulai").toString());
        View onboard = row(4, "onboard", R.id.simpan_onboard);
        // The editor shows the stored start text.
        assertEquals("Mulai", ((EditText) onboard.findViewById(R.id.onboard_txt_mulai)).getText().toString());
        click(onboard, R.id.onboard_gambar2);
        // A second picture is refused on free.
        assertTrue(dialog().contains("Paket free maksimal 1 gambar."));
        // The stored page is replaced by a picture of the owner's, saved at the image host's https address.
        click(onboard, R.id.onboard_gambar1);
        // Item 1 of the picture menu asks for a new picture, which pickImage answers; PickedImage,
        // set by @Config, draws it from its file.
        item(1);
        TokoSettingTest.pickImage(branding);
        ((Switch) onboard.findViewById(R.id.switch_onboard_page)).setChecked(true);
        type(onboard, R.id.onboard_txt_mulai, "Ayo Belanja");
        click(onboard, R.id.simpan_onboard);
        waitUntil(() -> String.valueOf(saved("onboard").get("data_json")).contains("Ayo Belanja"));
        JSONObject saved = savedJson("onboard");
        // aktif comes from the switch, and skip stays true from the stored data.
        assertTrue(saved.getBoolean("aktif") && saved.getBoolean("skip"));
        // The first page is now the uploaded picture's address instead of ICON.
        assertTrue(saved.getJSONArray("data_onboard").getString(0).startsWith("https://127.0.0.1:18766/upload/files/"));
    }

    @Test
    public void loginAndOrderPagesUseADownloadedScriptOnBisnis() throws Exception {
        open("free");
        View login = row(5, "override_login", R.id.simpan_override_login);
        click(login, R.id.radio_override_login_store);
        // Choosing the store's own login page and then picking a script opens a picker tagged
        // "script".
        click(login, R.id.btn_override_login_pilih);
        View picker = branding.getSupportFragmentManager().findFragmentByTag("script").getView();
        waitUntil(() -> texts(picker).contains("Belum ada script yang anda download"));
        click(picker, R.id.button_close);
        click(login, R.id.simpan_override_login);
        // Saving on free is refused because the login override is only for BISNIS.
        assertTrue(dialog().contains("hanya tersedia untuk paket BISNIS"));

        plan("bisnis");
        for (String tema : new String[]{"3", "4"}) {
            // Themes 3 and 4 are each installed with four identical calls; after that the picker
            // offers one script.
            for (int step = 0; step < 4; step++) send("toko/store/instal_tema.php", "id_tema", tema);
        }
        click(login, R.id.btn_override_login_pilih);
        View scripts = branding.getSupportFragmentManager().findFragmentByTag("script").getView();
        RecyclerView grid = scripts.findViewById(R.id.rv_riwayatsaldo);
        waitUntil(() -> grid.getChildCount() == 1);
        assertTrue(texts(grid).contains("Login Bergambar"));
        grid.getChildAt(0).findViewById(R.id.card_select_script).performClick();
        idle();
        // Picking the card names the chosen script in the editor.
        assertEquals("Menggunakan script : Login Bergambar", ((TextView) login.findViewById(R.id.txt_script_terpilih)).getText().toString());
        click(login, R.id.simpan_override_login);
        waitUntil(() -> saved("override_login").containsKey("id_script"));
        // The stored row keeps the script's id and title.
        assertEquals("Login Bergambar", saved("override_login").get("judul_script"));

        RecyclerView rows = branding.findViewById(R.id.rv_brand);
        // Row 7 first opens a list of pages; item 1 leads to the payment-page editor, tagged
        // "transaksi_dibuat".
        rows.findViewHolderForAdapterPosition(7).itemView.performClick();
        idle();
        item(1);
        editor("transaksi_dibuat", R.id.img_transbaru_generate);
        // Made again after a rotation, the editor keeps its page.
        branding.recreate();
        idle();
        // recreate makes a new Branding instance, so the resumed one is taken from the lifecycle
        // monitor; the old reference points at the destroyed screen.
        branding = (Branding) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
        View order = editor("transaksi_dibuat", R.id.img_transbaru_generate);
        // The title shows that the rebuilt editor still has the page chosen with item 1.
        assertEquals("Kostum Halaman Rekening Pembayaran", ((TextView) order.findViewById(R.id.txt_transbaru_judul)).getText().toString());
        click(order, R.id.img_transbaru_generate);
        // Generating asks first; once confirmed, a template containing {{nomor_rekening}} fills
        // the HTML field.
        button(DialogInterface.BUTTON_POSITIVE);
        EditText html = order.findViewById(R.id.edittext_transbaru_html);
        waitUntil(() -> html.getText().toString().contains("{{nomor_rekening}}"));
        type(order, R.id.edittext_transbaru_html, "<p>{{nomor_pembayaran}}</p>");
        click(order, R.id.img_transbaru_simpan);
        // The saved HTML goes to jenis transaksi_baru_1.
        waitUntil(() -> "<p>{{nomor_pembayaran}}</p>".equals(saved("transaksi_baru_1").get("data_html")));
    }

    @Test
    public void productPageMenusAndMetaTagsAreSaved() throws Exception {
        open("pro");
        // Row 6's editor takes HTML for the product page and a list of extra menus.
        View produk = row(6, "kostum_produk", R.id.simpan_kostum_produk);
        type(produk, R.id.editor_html_detailproduk, "<div>{{nama_barang}}</div>");
        click(produk, R.id.btn_add_menu_produk);
        View add = shownDialog();
        click(add, R.id.terapkan_menu);
        // An empty menu name is refused with an error on the name field.
        assertEquals("Silahkan masukkan nama menu", ((EditText) add.findViewById(R.id.judul_menu)).getError().toString());
        type(add, R.id.judul_menu, "Tanya Admin");
        click(add, R.id.terapkan_menu);
        click(produk, R.id.simpan_kostum_produk);
        waitUntil(() -> saved("detail_produk").containsKey("data_menu"));
        assertEquals("<div>{{nama_barang}}</div>", saved("detail_produk").get("html_detail_produk"));
        // data_menu is a JSON object string whose own data_menu array holds the menus.
        assertEquals("Tanya Admin", new JSONObject((String) saved("detail_produk").get("data_menu"))
                .getJSONArray("data_menu").getJSONObject(0).getString("judul_menu"));

        View seo = row(8, "seo", R.id.fab_seo);
        click(seo, R.id.fab_seo);
        // The SEO editor's add button offers kinds of tag; item 4 opens a dialog for a free name
        // and content meta tag.
        item(4);
        View meta = shownDialog();
        type(meta, R.id.txt_seo_name, "author");
        type(meta, R.id.txt_seo_content, "Toko Budi");
        // The dialog builds the meta element from the name and content as they are typed.
        assertEquals("<meta name=\"author\" content=\"Toko Budi\"/>", ((TextView) meta.findViewById(R.id.seo_hasil_akhir)).getText().toString());
        click(meta, R.id.terapkan_add_seo);
        click(seo, R.id.fab_seo);
        // Item 0 opens the verification-tag dialog.
        item(0);
        View tag = shownDialog();
        type(tag, R.id.txt_seo_content, "<meta name=\"facebook-domain-verification\" content=\"abcdefghijklmnopqrstuvwxyz0123456789\"/>");
        click(tag, R.id.terapkan_add_tag);
        // A facebook verification tag is refused in this dialog.
        assertEquals("Kode tag salah atau tidak terdeteksi, silahkan masukkan kode yang valid.",
                ((EditText) tag.findViewById(R.id.txt_seo_content)).getError().toString());
        type(tag, R.id.txt_seo_content, "<meta name=\"google-site-verification\" content=\"abcdefghijklmnopqrstuvwxyz0123456789\"/>");
        // A google-site-verification tag is accepted, and only its content is kept, as the code.
        click(tag, R.id.terapkan_add_tag);
        click(seo, R.id.simpan_seo);
        waitUntil(() -> saved("seo").containsKey("data_json"));
        JSONArray tags = new JSONArray((String) saved("seo").get("data_json"));
        // Tags are stored in the order added: the author meta first, then the verification tag
        // with type 0 and its content as code.
        assertEquals("author", tags.getJSONObject(0).getString("name"));
        assertEquals(0, tags.getJSONObject(1).getInt("type"));
        assertEquals("abcdefghijklmnopqrstuvwxyz0123456789", tags.getJSONObject(1).getString("code"));

        // Back with an unsaved tag asks first, and saving there keeps the tag.
        View again = row(8, "seo", R.id.simpan_seo);
        click(again, R.id.fab_seo);
        item(4);
        meta = shownDialog();
        type(meta, R.id.txt_seo_name, "robots");
        type(meta, R.id.txt_seo_content, "index");
        // This tag is applied in the editor but not saved.
        click(meta, R.id.terapkan_add_seo);
        // Away from the app and back, the unsaved tag is still there.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing, stopping, starting and resuming Branding through Instrumentation acts like
        // leaving the app and coming back; settle lets requests and their replies finish first.
        instrumentation.callActivityOnPause(branding);
        instrumentation.callActivityOnStop(branding);
        instrumentation.callActivityOnStart(branding);
        instrumentation.callActivityOnResume(branding);
        settle();
        assertTrue(texts(again).contains("robots"));
        Dialog window = ((DialogFragment) branding.getSupportFragmentManager().findFragmentByTag("seo")).getDialog();
        // Back is sent as a key down and a key up to the editor's own dialog window, which asks
        // before closing.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // The positive button of that question saves, and the wait checks that robots reached the
        // stored tags.
        button(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> String.valueOf(saved("seo").get("data_json")).contains("robots"));
    }
}
