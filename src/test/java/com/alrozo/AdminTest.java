/*
 * Drives AdminActivity, opened from the store tab, through its staff account list and dialog
 * fragments against the fake backend. It checks both what the screens show and the rows left in
 * the backend's admin table. One test covers form validation, the stored access rights and the
 * single-admin limit of the free plan. The other covers the duplicate-username check, the info
 * view, the password change, editing and deletion on the pro plan.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.TOKO.ADMIN.AdminActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Staff accounts (AdminActivity, DialogAddAdmin, DialogViewAdmin, DialogEditAdmin). */
public class AdminTest extends TokoSettingTest {

    /**
     * All text of the staff list; callers use contains on it, so a row can be matched by its
     * username, name and status in the order they are displayed.
     */
    private static String shown(AdminActivity admin) {
        return texts(admin.findViewById(R.id.rv_admin));
    }

    /**
     * Opens the add form from the floating button and fills username, name and an eight-character
     * password. It leaves saving to the caller, so each test can change fields and check
     * validation first.
     */
    private static View newAdmin(AdminActivity admin, String username) {
        admin.findViewById(R.id.fab_admin).performClick();
        View form = form(admin, "addnew");
        fill(form, R.id.edit_username, username);
        fill(form, R.id.edit_namakaryawan, "Sari");
        fill(form, R.id.password, "rahasia1");
        return form;
    }

    @Test
    public void anAdminIsAddedAndTheFreePlanHoldsOne() throws Exception {
        owner("free");
        AdminActivity admin = fromTokoTab(R.id.menu_admin);
        waitUntil(() -> admin.findViewById(R.id.admin_nodata).getVisibility() == View.VISIBLE);
        // An empty username makes the first save stop at the required-username error.
        View form = newAdmin(admin, "");
        form.findViewById(R.id.simpan_admin).performClick();
        assertEquals("Masukkan username untuk login", error(form, R.id.edit_username));
        fill(form, R.id.edit_username, "kasir1");
        // Five characters, one fewer than the minimum the error message names, so the save stops
        // at the password field.
        fill(form, R.id.password, "12345");
        form.findViewById(R.id.simpan_admin).performClick();
        assertEquals("Minimal 6 karakter untuk password", error(form, R.id.password));
        fill(form, R.id.password, "rahasia1");
        // Checking boxes 1 and 3 is what produces the stored hak_akses list ["1","3"] asserted
        // below.
        check(form, R.id.checkBox1);
        check(form, R.id.checkBox3);
        form.findViewById(R.id.simpan_admin).performClick();
        waitUntil(() -> shown(admin).contains("kasir1\nSari\nAktif"));
        Map<String, Object> kasir = backend.table("admin").get(0);
        assertEquals("[\"1\",\"3\"]", kasir.get("hak_akses"));
        // The fake backend keeps the password exactly as typed, so the stored value can be
        // compared with the input.
        assertEquals("rahasia1", kasir.get("password"));

        // On the free plan, a second add shows the limit alert instead of the form; its positive
        // button (button1) leads to PricingActivity.
        admin.findViewById(R.id.fab_admin).performClick();
        assertTrue(alert().startsWith("Anda hanya bisa menambahkan maksimal 1 admin pada paket FREE."));
        press(android.R.id.button1);
        assertTrue(next(admin) instanceof PricingActivity);
    }

    @Test
    public void anAdminIsViewedChangedAndDeleted() throws Exception {
        owner("pro");
        AdminActivity admin = fromTokoTab(R.id.menu_admin);
        waitUntil(() -> admin.findViewById(R.id.admin_nodata).getVisibility() == View.VISIBLE);
        newAdmin(admin, "kasir1").findViewById(R.id.simpan_admin).performClick();
        waitUntil(() -> shown(admin).contains("kasir1"));
        // A username that differs only in letter case is still refused, so the uniqueness check
        // ignores case.
        View taken = newAdmin(admin, "KASIR1");
        taken.findViewById(R.id.simpan_admin).performClick();
        // The duplicate check answers from the backend after the click, so the error is awaited
        // before it is compared.
        waitUntil(() -> error(taken, R.id.edit_username) != null);
        assertEquals("Username ini sudah dipakai, silahakan coba yang lain", error(taken, R.id.edit_username));
        // The rejected form is closed so that the next click reaches the list row instead of the
        // form.
        taken.findViewById(R.id.button_close).performClick();

        RecyclerView list = admin.findViewById(R.id.rv_admin);
        list.getChildAt(0).performClick();
        View info = form(admin, "infoadmin");
        assertTrue(texts(info).contains("Sari\nkasir1@tokobudi1\n"));
        assertTrue(texts(info).contains("Tidak Ada Hak Akses.\n"));
        assertTrue(texts(info).contains("Belum ada login\n"));

        info.findViewById(R.id.btn_ganti_pass).performClick();
        // The password dialog is found through its button's root view, which gives the whole
        // dialog layout for filling the field.
        View gantiPassword = ShadowDialog.getLatestDialog().findViewById(R.id.btn_password).getRootView();
        fill(gantiPassword, R.id.txt_new_pass, "rahasia2");
        gantiPassword.findViewById(R.id.btn_password).performClick();
        waitUntil(() -> "Password berhasil diganti".equals(toast()));
        assertEquals("rahasia2", backend.table("admin").get(0).get("password"));

        info.findViewById(R.id.btn_informasi).performClick();
        View edit = form(admin, "edit");
        EditText nama = edit.findViewById(R.id.edit_namakaryawan);
        // The edit form fills itself after it opens, so filling the name before this wait could be
        // overwritten by the loaded value.
        waitUntil(() -> nama.length() > 0);
        assertTrue(((CheckBox) edit.findViewById(R.id.akun_aktif)).isChecked());
        fill(edit, R.id.edit_namakaryawan, "Sari Dewi");
        ((CheckBox) edit.findViewById(R.id.akun_aktif)).setChecked(false);
        // The new admin was saved without rights, so after this edit the stored list holds only
        // "12".
        check(edit, R.id.checkBox12);
        edit.findViewById(R.id.simpan_admin).performClick();
        waitUntil(() -> shown(admin).contains("kasir1\nSari Dewi\nTidak Aktif"));
        assertEquals("[\"12\"]", backend.table("admin").get(0).get("hak_akses"));

        // The same row is opened again after the list has reloaded with the edited values.
        list.getChildAt(0).performClick();
        form(admin, "infoadmin").findViewById(R.id.btn_hapus_akun).performClick();
        // Confirming the delete empties the table, and the list then shows its empty view again.
        press(android.R.id.button1);
        waitUntil(() -> admin.findViewById(R.id.admin_nodata).getVisibility() == View.VISIBLE);
        assertTrue(backend.table("admin").isEmpty());
    }
}
