/*
 * Tests voucher creation, the voucher status dialog and deletion against the backend's voucher
 * table. Vouchers are made through the form opened by the floating button, or directly with a post
 * to simpan_voucher.php. tab() reads what each page of voucher_pager lists. A voucher's type and
 * visibility decide its tab: public, private, or points at index 2.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.TOKO.VOUCHER.VoucherActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Public, private and points vouchers (VoucherActivity, VoucherFragment, DialogAddVoucher, Recycler_Voucher). */
public class VoucherTest extends TokoSettingTest {

    /** What the tab (0 publik, 1 privat, 2 poin) lists. */
    private static String tab(VoucherActivity voucher, int tab) {
        // Pages are taken by child index of the pager, so this needs all three pages attached in
        // tab order.
        return texts(((ViewGroup) voucher.findViewById(R.id.voucher_pager)).getChildAt(tab).findViewById(R.id.rv_voucher));
    }

    private static View newVoucher(VoucherActivity voucher) {
        voucher.findViewById(R.id.fab_voucher).performClick();
        return form(voucher, "s");
    }

    @Test
    public void vouchersAreCreatedWithTheirChecks() throws Exception {
        owner("free");
        VoucherActivity voucher = fromTokoTab(R.id.menu_voucher);
        View form = newVoucher(voucher);
        // Saving an empty form sets errors on all five required fields in one pass.
        form.findViewById(R.id.simpan_voucher).performClick();
        assertEquals("Masukkan kode voucher", error(form, R.id.kode_voucher));
        assertEquals("Masukkan jumlah voucher", error(form, R.id.jumlah_voucher));
        assertEquals("Masukkan tanggal berakhir voucher", error(form, R.id.tanggal_berakhir));
        assertEquals("Masukkan minimal pembelian", error(form, R.id.minimal_belanja));
        assertEquals("Masukkan jumlah potongan dalam rupiah", error(form, R.id.potongan));
        fill(form, R.id.kode_voucher, "HEMAT10");
        fill(form, R.id.jumlah_voucher, "50");
        fill(form, R.id.tanggal_berakhir, "2030-12-31");
        fill(form, R.id.minimal_belanja, "100000");
        fill(form, R.id.potongan, "10000");
        fill(form, R.id.minimal_trans_potongan, "5");
        // Counts too long for an int are still compared.
        fill(form, R.id.maksimal_trans_potongan, "12345678901");
        assertNull(error(form, R.id.maksimal_trans_potongan));
        // 3 is below the minimum of 5, so the field gets an error as soon as it is filled.
        fill(form, R.id.maksimal_trans_potongan, "3");
        assertEquals("Maksimal transaksi harus lebih tinggi dari jumlah minimal", error(form, R.id.maksimal_trans_potongan));
        // 8 is above 5, and it is saved into pengaturan_voucher as {"min_trans":5,"max_trans":8}.
        fill(form, R.id.maksimal_trans_potongan, "8");
        form.findViewById(R.id.simpan_voucher).performClick();
        waitUntil(() -> tab(voucher, 0).contains("HEMAT10"));
        Map<String, Object> hemat = backend.table("voucher").get(0);
        assertEquals("potongan", hemat.get("tipe"));
        assertEquals("10000", hemat.get("jumlah_potongan"));
        assertEquals("{\"min_trans\":5,\"max_trans\":8}", hemat.get("pengaturan_voucher"));

        View again = newVoucher(voucher);
        fill(again, R.id.kode_voucher, "hemat10");
        check(again, R.id.radio_voucher_poin);
        check(again, R.id.radio_diskon);
        fill(again, R.id.potongan, "15");
        fill(again, R.id.maksimal_potongan, "20000");
        fill(again, R.id.jumlah_voucher, "10");
        // The same oversized number in the points-exchange field is refused when saving.
        fill(again, R.id.penukaran_potongan, "12345678901");
        again.findViewById(R.id.simpan_voucher).performClick();
        assertEquals("Masukkan jumlah poin yang harus ditukarkan untuk mendapatkan voucher ini", error(again, R.id.penukaran_potongan));
        fill(again, R.id.penukaran_potongan, "100");
        again.findViewById(R.id.simpan_voucher).performClick();
        // The duplicate code is reported only after the server answers, hence the wait. Lowercase
        // "hemat10" still counts as a repeat of HEMAT10.
        waitUntil(() -> error(again, R.id.kode_voucher) != null);
        assertEquals("Kode ini telah anda buat sebelumnya, silahkan coba yang lain", error(again, R.id.kode_voucher));
        fill(again, R.id.kode_voucher, "POIN15");
        again.findViewById(R.id.simpan_voucher).performClick();
        waitUntil(() -> tab(voucher, 2).contains("POIN15"));
        // The discount voucher shows its percentage, 15%, and lists on the points tab.
        assertTrue(tab(voucher, 2).contains("15%\n"));
        assertTrue(tab(voucher, 2).contains("Ditukarkan dengan : 100 Poin"));
        // The points voucher is saved with no end date, since none was filled in.
        assertNull(backend.table("voucher").get(1).get("tanggal_berakhir"));
    }

    @Test
    public void aVoucherIsMadePrivateSwitchedOffAndDeleted() throws Exception {
        Map<String, Object> owner = loggedInOwner("budi@toko.id");
        // The voucher is created through the endpoint before the screen starts, so the first load
        // lists it.
        post("toko/voucher/simpan_voucher.php", "id_client", (String) owner.get("id_client"), "token", (String) owner.get("token"),
                "kode_voucher", "ONGKIRFREE", "tipe", "gratis_ongkir", "jumlah_potongan", "0", "limit_voucher", "20", "minimal_belanja", "0",
                "maksimal_potongan", "15000", "visibilitas", "publik", "tanggal_berakhir", "2030-12-31");
        VoucherActivity voucher = start(VoucherActivity.class, new Intent());
        // The gratis_ongkir type lists as "GRATIS ONGKIR".
        waitUntil(() -> tab(voucher, 0).contains("GRATIS ONGKIR"));
        RecyclerView publik = ((ViewGroup) voucher.findViewById(R.id.voucher_pager)).getChildAt(0).findViewById(R.id.rv_voucher);
        publik.getChildAt(0).performClick();
        // The delete button's root view is the whole dialog, which holds the two switches and the
        // save button.
        View edit = ShadowDialog.getLatestDialog().findViewById(R.id.hapus_voucher).getRootView();
        ((Switch) edit.findViewById(R.id.private_togle)).setChecked(false);
        ((Switch) edit.findViewById(R.id.aktif_togle)).setChecked(false);
        edit.findViewById(R.id.simpan_status_voucher).performClick();
        // Saved with both switches off, the voucher moves to tab 1 and its status becomes
        // tidak_aktif.
        waitUntil(() -> tab(voucher, 1).contains("ONGKIRFREE"));
        assertTrue(tab(voucher, 1).contains("TIDAK AKTIF"));
        assertEquals("tidak_aktif", backend.table("voucher").get(0).get("status"));

        RecyclerView privat = ((ViewGroup) voucher.findViewById(R.id.voucher_pager)).getChildAt(1).findViewById(R.id.rv_voucher);
        privat.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.hapus_voucher).performClick();
        // button1 is the confirmation dialog's positive button.
        press(android.R.id.button1);
        waitUntil(() -> backend.table("voucher").isEmpty());
        waitUntil(() -> !tab(voucher, 1).contains("ONGKIRFREE"));
    }
}
