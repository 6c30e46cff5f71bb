/*
 * Walks the first-run setup: the app wizard, the shipping origin step, the bank account step and
 * the skip buttons that pass over the last two. registeredOwner creates an account with no app and
 * writes the returned id and token into the settings preferences. The wizard helpers then type
 * each step and press NEXT, and open the colour palette and tap a swatch. Steps that talk to the
 * backend move on only after its reply, so afterReply waits for the next started activity before
 * taking it. Results are checked in field error texts, in toasts and in the rows of the backend
 * tables.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.SETUP.SetupActivity;
import com.alrozo.SETUP.SetupAlamatActivity;
import com.alrozo.SETUP.SetupRekeningActivity;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** The setup wizard (app, shipping origin, bank account) against the stand-in backend. */
public class SetupTest extends AppTest {

    /** Registers an owner without a store and writes the session the way Daftar does. */
    private void registeredOwner(String email) throws Exception {
        // Registration alone creates no aplikasi row, so the wizard has one to create.
        JSONObject reg = post("auth/register.php", "email", email, "password", "rahasia1", "nama", "Budi", "no_hp", "081234567890");
        // The preferences are cleared first so no earlier session remains, and commit writes them
        // synchronously before the screen reads them.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear()
                .putString("<Xy3ggAI7g8uiHrK", reg.getString("id_client"))
                .putString("95FL>jRSp4u", reg.getString("token"))
                .commit();
    }

    private static EditText field(Activity a, int id) {
        return a.findViewById(id);
    }

    private static String error(Activity a, int id) {
        // Returns null when the field has no error, so callers can compare against either null or
        // a message.
        CharSequence e = field(a, id).getError();
        return e == null ? null : e.toString();
    }

    /** Fills the three text steps of the wizard, pressing NEXT after each. */
    private static void nameTheApp(SetupActivity setup, String toko, String app) {
        // Step one takes the store name and step two the app name; the third NEXT accepts the
        // package the wizard proposes.
        field(setup, R.id.nama_toko).setText(toko);
        setup.findViewById(R.id.next_btn).performClick();
        field(setup, R.id.nama_aplikasi).setText(app);
        setup.findViewById(R.id.next_btn).performClick();
        setup.findViewById(R.id.next_btn).performClick();
    }

    /** Presses NEXT without a colour (opens the palette) and taps its first swatch. */
    private static void pickFirstColour(SetupActivity setup) {
        // NEXT with no colour set opens the palette dialog fragment tagged warna_picker instead of
        // advancing.
        setup.findViewById(R.id.next_btn).performClick();
        waitUntil(() -> setup.getFragmentManager().findFragmentByTag("warna_picker") != null);
        DialogFragment picker = (DialogFragment) setup.getFragmentManager().findFragmentByTag("warna_picker");
        ViewGroup palette = picker.getDialog().findViewById(R.id.color_picker);
        ((ViewGroup) palette.getChildAt(0)).getChildAt(0).performClick();
        // The chosen colour shows up as text in warna_txt, and the caller continues only once it
        // is there.
        waitUntil(() -> !field(setup, R.id.warna_txt).getText().toString().isEmpty());
    }

    private static Activity afterReply(Activity a) throws Exception {
        // The next activity starts only after the backend replies, so the test polls for it before
        // taking it.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a);
    }

    @Test
    public void theWizardCreatesTheAppAndGoesOnToTheAddress() throws Exception {
        registeredOwner("budi@toko.id");
        SetupActivity setup = start(SetupActivity.class, new Intent());
        nameTheApp(setup, "Toko Budi", "Toko Budi 2");
        // With these names the proposed package is tokobudi: lower case, without spaces.
        assertEquals("tokobudi", field(setup, R.id.nama_package).getText().toString());
        pickFirstColour(setup);
        // With a colour set, NEXT submits the wizard.
        setup.findViewById(R.id.next_btn).performClick();
        assertTrue(afterReply(setup) instanceof SetupAlamatActivity);

        Map<String, Object> app = backend.table("aplikasi").get(0);
        assertEquals("tokobudi", app.get("nama_package"));
        // The colour stored on the app row is the text shown in warna_txt.
        assertEquals(field(setup, R.id.warna_txt).getText().toString(), app.get("color_primary"));
        // The new app's id is kept in the settings preferences; it is 1 here because this is the
        // first row.
        assertEquals("1", context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("id_aplikasi", null));
    }

    @Test
    public void theWizardChecksEachStepAndATakenPackage() throws Exception {
        // A first owner logs in so that a package is already taken; registeredOwner then replaces
        // that session with the second owner.
        loggedInOwner("sari@toko.id");
        registeredOwner("budi@toko.id");
        SetupActivity setup = start(SetupActivity.class, new Intent());
        setup.findViewById(R.id.next_btn).performClick();
        assertEquals("Silahkan isi nama toko online anda", error(setup, R.id.nama_toko));
        field(setup, R.id.nama_toko).setText("Toko Slot Gacor");
        setup.findViewById(R.id.next_btn).performClick();
        // A banned word in the store name is refused before the wizard moves on.
        assertTrue(error(setup, R.id.nama_toko).startsWith("Maaf, Nama toko ini mengandung kata"));
        nameTheApp(setup, "Toko Budi", "Toko Budi");
        // kembali_btn steps back from the colour step to the package step so the package can be
        // edited.
        setup.findViewById(R.id.kembali_btn).performClick();
        field(setup, R.id.nama_package).setText("1toko");
        setup.findViewById(R.id.next_btn).performClick();
        // A package that starts with a digit is refused locally.
        assertEquals("Huruf pertama tidak boleh angka.", error(setup, R.id.nama_package));

        // The first owner's package (tokobudi1) is taken.
        field(setup, R.id.nama_package).setText("tokobudi1");
        setup.findViewById(R.id.next_btn).performClick();
        pickFirstColour(setup);
        setup.findViewById(R.id.next_btn).performClick();
        // The backend reports the taken package on the package field, and no second app row is
        // written.
        waitUntil(() -> "Nama package ini sudah dipakai, coba yang lain".equals(error(setup, R.id.nama_package)));
        assertEquals(1, backend.table("aplikasi").size());
        // The edited package goes through the package checks again.
        field(setup, R.id.nama_package).setText("1toko");
        // After the backend's refusal, the edited package is checked locally again.
        setup.findViewById(R.id.next_btn).performClick();
        assertEquals("Huruf pertama tidak boleh angka.", error(setup, R.id.nama_package));
    }

    @Test
    public void theAddressStepSavesTheShippingOrigin() throws Exception {
        loggedInOwner("budi@toko.id");
        SetupAlamatActivity alamat = start(SetupAlamatActivity.class, new Intent());
        Spinner kecamatan = alamat.findViewById(R.id.spinner_kecamatan);
        // Waits for the subdistrict list to load before pressing save.
        waitUntil(() -> kecamatan.getAdapter() != null);
        alamat.findViewById(R.id.simpan_setup_alamat).performClick();
        assertEquals("Masukkkan nama pengirim", error(alamat, R.id.setup_nama_pengirim));
        field(alamat, R.id.setup_nama_pengirim).setText("Budi");
        field(alamat, R.id.setup_no_hp).setText("081234567890");
        alamat.findViewById(R.id.simpan_setup_alamat).performClick();
        // With sender and phone set but no courier ticked, saving is refused with a toast.
        assertEquals("Silahkan pilih ekspedisi yang didukung lokasi ini", toast());
        ((CheckBox) alamat.findViewById(R.id.setup_jne)).setChecked(true);
        alamat.findViewById(R.id.simpan_setup_alamat).performClick();
        assertTrue(afterReply(alamat) instanceof SetupRekeningActivity);

        Map<String, Object> origin = backend.table("alamat").get(0);
        // No spinner was touched, so province, city, postcode and origin number are the screen's
        // initial selections.
        assertEquals("Bali", origin.get("provinsi"));
        assertEquals("Badung", origin.get("kota"));
        assertEquals("80351", origin.get("kode_pos"));
        assertEquals("258", origin.get("nomor_origin"));
        assertEquals("jne", origin.get("jne"));
        assertEquals("1", origin.get("id_aplikasi"));
    }

    @Test
    public void theAddressStepAsksForASubdistrictWhenTheCityHasNone() throws Exception {
        loggedInOwner("budi@toko.id");
        // An empty kecamatan table leaves the city with no subdistricts to pick.
        backend.table("kecamatan").clear();
        SetupAlamatActivity alamat = start(SetupAlamatActivity.class, new Intent());
        waitUntil(() -> ((Spinner) alamat.findViewById(R.id.spinner_kecamatan)).getAdapter() != null);
        field(alamat, R.id.setup_nama_pengirim).setText("Budi");
        field(alamat, R.id.setup_no_hp).setText("081234567890");
        ((CheckBox) alamat.findViewById(R.id.setup_jne)).setChecked(true);
        alamat.findViewById(R.id.simpan_setup_alamat).performClick();
        // Everything else is filled, so the only refusal left is the missing subdistrict.
        assertEquals("Silahkan pilih kecamatan", toast());
    }

    @Test
    public void theBankStepSavesTheAccountAndOpensTheDashboard() throws Exception {
        loggedInOwner("budi@toko.id");
        SetupRekeningActivity rekening = start(SetupRekeningActivity.class, new Intent());
        rekening.findViewById(R.id.btn_simpan_rek_setup).performClick();
        assertEquals("Masukkan nama pemilik bank/e-wallet", error(rekening, R.id.nama_pemilik_setup));
        field(rekening, R.id.nama_pemilik_setup).setText("Budi");
        field(rekening, R.id.nomor_rek_setup).setText("1234567890");
        rekening.findViewById(R.id.btn_simpan_rek_setup).performClick();
        assertTrue(afterReply(rekening) instanceof MainActivity);

        Map<String, Object> rek = backend.table("rekening").get(0);
        // The bank spinner was left alone, so its first entry is stored, with posisi 0.
        assertEquals("BCA", rek.get("nama_bank"));
        assertEquals("1234567890", rek.get("no_rek"));
        assertEquals("Budi", rek.get("nama_pemilik"));
        assertEquals("0", rek.get("posisi"));
    }

    @Test
    public void bothLewatiButtonsSkipTheirStep() throws Exception {
        loggedInOwner("budi@toko.id");
        SetupAlamatActivity alamat = start(SetupAlamatActivity.class, new Intent());
        alamat.findViewById(R.id.lewati_alamat).performClick();
        SetupRekeningActivity rekening = (SetupRekeningActivity) next(alamat);
        rekening.findViewById(R.id.lewati_rekening).performClick();
        // Skipping the bank step opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(rekening).getNextStartedActivity().getComponent().getClassName());
        // setup is read with a default of true, so false shows that the skip wrote it.
        assertFalse(context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("setup", true));
        // Neither skipped step wrote a row.
        assertTrue(backend.table("alamat").isEmpty() && backend.table("rekening").isEmpty());
    }
}
