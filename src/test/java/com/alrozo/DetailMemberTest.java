/*
 * Drives the member profile screen as a logged-in owner, and checks both what it shows and what
 * each owner action writes to the backend's tables. Each test opens the screen for one member id
 * through open. open logs the owner in only if no account exists yet, then waits for the
 * registration-date label, so nothing is clicked before the profile has loaded. The tests act
 * through views, dialog buttons and menu items, then read results back from toasts, dialogs, view
 * text or the row found by member. Tests that need the paid plan call loggedInOwner and paid
 * before open; the last test leaves paid out to reach the plan gates.
 */
package com.alrozo;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.TOKO.MEMBER.DetailMember;
import com.alrozo.TOKO.MEMBER.DialogHistoryPoinMember;
import com.alrozo.TOKO.REFERRAL.ReferralRiwayatActivity;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import com.alrozo.TOKO.TRANSAKSI.TransaksiActivity;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** One member's profile (DetailMember) and what the owner does there. */
public class DetailMemberTest extends MemberBase {

    /**
     * Reassigned by every open call, so text and the view lookups always act on the most recently
     * started screen.
     */
    private DetailMember detail;

    private DetailMember open(String idUser) throws Exception {
        if (backend.account("budi@toko.id") == null) loggedInOwner("budi@toko.id");
        detail = start(DetailMember.class, new Intent().putExtra("id_user", idUser));
        // Waiting for the label to start with Tgl Daftar keeps a test from clicking while the
        // profile still shows empty fields.
        waitUntil(() -> text(R.id.tanggal_daftar).startsWith("Tgl Daftar"));
        return detail;
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private Map<String, Object> member(String id) {
        // A linear scan by id_user that returns null when no row matches; the delete tests rely on
        // that null to show the row was removed.
        for (Map<String, Object> m : backend.table("member")) if (id.equals(m.get("id_user"))) return m;
        return null;
    }

    private void toastIs(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text does not count
        // once another toast has replaced it.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theProfileShowsTheMemberTheirAddressesAndOrders() throws Exception {
        open("1");
        String shown = shown(detail);
        assertTrue(shown.contains("Budi Santoso\nbudi@contoh.example\n081200000011\nTgl Lahir 1990-04-12"));
        assertTrue(shown.contains("Jl. Pantai Kuta No. 7"));
        assertEquals("Rp 250.000", text(R.id.saldo_member));
        assertEquals("40", text(R.id.poin_member));
        // The tagihan, proses and selesai counters are read together; this member has one order in
        // the proses state and none in the others.
        assertEquals(List.of("0", "1", "0"), List.of(text(R.id.tagihan), text(R.id.proses), text(R.id.selesai)));
    }

    @Test
    public void anAccountIsDeactivated() throws Exception {
        open("2");
        Switch aktif = detail.findViewById(R.id.cek_aktif);
        assertTrue(aktif.isChecked());
        // The click only asks for confirmation. status_akun becomes tidak_aktif after the positive
        // button is pressed and the success dialog appears.
        aktif.performClick();
        press(BUTTON_POSITIVE);
        waitUntil(() -> shownDialog().contains("Perubahan berhasil disimpan"));
        assertEquals("tidak_aktif", member("2").get("status_akun"));
    }

    @Test
    public void aPhoneNumberIsMarkedVerified() throws Exception {
        open("2");
        Switch verif = detail.findViewById(R.id.switch_verif_member);
        assertFalse(verif.isChecked());
        verif.performClick();
        press(BUTTON_POSITIVE);
        toastIs("Status verifikasi berhasil diubah");
        // The verified state is stored as the string 2 in no_valid, not as a boolean.
        assertEquals("2", member("2").get("no_valid"));
    }

    @Test
    public void aVerificationLinkIsMadeAndCopied() throws Exception {
        open("2");
        detail.findViewById(R.id.verifikasi_manual_member).performClick();
        inDialog(R.id.btn_verif_member_hp).performClick();
        waitUntil(() -> shownDialog().contains("Kirim link verifikasi berikut ke nomor telepon member anda."));
        press(BUTTON_NEUTRAL);
        // The neutral button copies the link, so the first clip item must be the verification URL
        // built from the member's kode_verif_hp on the backend's local port 18765.
        String link = context.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals("http://127.0.0.1:18765/member/verif_hp.php?kode=" + member("2").get("kode_verif_hp"), link);
    }

    @Test
    public void aVerificationLinkGoesToWhatsAppForAMemberWithoutPhone() throws Exception {
        // The phone number is cleared in the member row before open, so the screen loads a member
        // without a phone.
        member("2").put("nomor_telepon", "");
        open("2");
        detail.findViewById(R.id.verifikasi_manual_member).performClick();
        inDialog(R.id.btn_verif_member_hp).performClick();
        waitUntil(() -> shownDialog().contains("Kirim link verifikasi berikut ke nomor telepon member anda."));
        press(BUTTON_POSITIVE);
        // With no number, the positive button opens a VIEW intent whose phone parameter is empty
        // and whose text carries the link.
        assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().startsWith("https://api.whatsapp.com/send?phone=&text="));
    }

    @Test
    public void aMemberIsDeletedAfterTypingTheirName() throws Exception {
        open("2");
        detail.findViewById(R.id.hapus).performClick();
        // The field under this id takes the member's full name as the delete confirmation.
        EditText nama = inDialog(R.id.password_member);
        nama.setText("Sari");
        inDialog(R.id.hapus).performClick();
        // A partial name is rejected and the error quotes the full name. The retry below shows
        // that the match ignores case and surrounding spaces.
        assertEquals("Masukkan Sari Dewi untuk menghapus member ini", nama.getError().toString());
        nama.setText(" sari dewi ");
        inDialog(R.id.hapus).performClick();
        waitUntil(detail::isFinishing);
        // A successful delete finishes the screen with RESULT_OK, and member then finds no row.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertNull(member("2"));
    }

    @Test
    public void aMemberWithOrdersInProgressIsKeptWithAWarning() throws Exception {
        open("3");
        detail.findViewById(R.id.hapus).performClick();
        ((EditText) inDialog(R.id.password_member)).setText("Agus Pratama");
        inDialog(R.id.hapus).performClick();
        // This member has an order in progress, so the typed name is accepted but deletion is
        // refused with this dialog.
        waitUntil(() -> shownDialog().contains("Akun hanya bisa di nonaktifkan/dihapus jika tidak ada transaksi yang berstatus proses"));
        press(BUTTON_POSITIVE);
        // The warning's positive button leads to the order list, and the member row stays in
        // place.
        assertTrue(next(detail) instanceof TransaksiActivity);
        assertTrue(member("3") != null);
    }

    @Test
    public void theMemberIsLoggedOutOfTheirDevices() throws Exception {
        open("1");
        detail.findViewById(R.id.btn_logout).performClick();
        press(BUTTON_POSITIVE);
        toastIs("Akun berhasil dikeluarkan dari perangkat member.");
        // Only the presence of a logout key in the member row is checked, not its value.
        assertTrue(member("1").containsKey("logout"));
    }

    @Test
    public void aLoggedDeviceIsBlockedOnce() throws Exception {
        open("1");
        shadowOf(detail).clickMenuItem(R.id.log_akses);
        // The device log dialog has loaded once it lists the seeded device.
        waitUntil(() -> shownDialog().contains("Samsung A52"));
        RecyclerView devices = inDialog(R.id.rv_logakses);
        row(devices, 0).findViewById(R.id.log_btnblock).performClick();
        press(BUTTON_NEUTRAL);
        toastIs("Perubahan berhasil disimpan");
        // Blocking writes diblokir 1 to the first log_member row. Blocking the same row a second
        // time is refused with a dialog.
        assertEquals("1", backend.table("log_member").get(0).get("diblokir"));
        row(devices, 0).findViewById(R.id.log_btnblock).performClick();
        press(BUTTON_NEUTRAL);
        waitUntil(() -> shownDialog().contains("Perangkat ini telah memiliki status diblokir"));
    }

    @Test
    public void theMembershipLevelIsChanged() throws Exception {
        // Two levels for application 1 give the spinner exactly two entries. Index 1 is the one
        // with id_ship 2.
        backend.table("membership").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_ship", "1", "nama_ship", "Gold")));
        backend.table("membership").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_ship", "2", "nama_ship", "Silver")));
        open("1");
        Spinner level = detail.findViewById(R.id.spinner_membership_user);
        assertEquals(2, level.getCount());
        // The spinner stays locked until the edit button is pressed once. The second press saves
        // the selection and locks it again.
        assertFalse(level.isEnabled());
        detail.findViewById(R.id.edit_membersihp_user).performClick();
        level.setSelection(1);
        detail.findViewById(R.id.edit_membersihp_user).performClick();
        toastIs("Status level membership berhasil diubah");
        assertEquals("2", member("1").get("id_ship"));
        assertFalse(level.isEnabled());
    }

    @Test
    public void theBalanceIsToppedUpAndDeductedByHand() throws Exception {
        // Logging in first makes open skip its own login. paid puts the owner on the plan that the
        // free-plan test leaves out, so the top-up dialog opens.
        loggedInOwner("budi@toko.id");
        paid("budi@toko.id");
        open("1");
        detail.findViewById(R.id.tambah_saldo).performClick();
        EditText jumlah = inDialog(R.id.jumlah_top);
        inDialog(R.id.btn_topup).performClick();
        // An empty amount is rejected before any confirmation dialog appears.
        assertEquals("Jumlah tidak boleh dibawah Rp1", jumlah.getError().toString());
        jumlah.setText("25000");
        inDialog(R.id.btn_topup).performClick();
        press(BUTTON_POSITIVE);
        toastIs("Penambahan Saldo ke Budi Santoso berhasil disimpan");
        later(1100);
        // 250.000 plus 25.000 gives 275.000. later(1100) gives the screen time to refresh the
        // balance label.
        waitUntil(() -> text(R.id.saldo_member).equals("Rp 275.000"));

        detail.findViewById(R.id.kurang_saldo_m).performClick();
        EditText kurang = inDialog(R.id.jumlah_top);
        View kurangi = inDialog(R.id.btn_topup);
        kurang.setText("300000");
        kurangi.performClick();
        // 300.000 is more than the current 275.000, so a warning replaces the confirmation and
        // nothing is deducted.
        assertTrue(shownDialog().contains("Jumlah yang mau dikurangi lebih besar dari saldo member sekarang."));
        press(BUTTON_POSITIVE);
        kurang.setText("75000");
        kurangi.performClick();
        press(BUTTON_POSITIVE);
        toastIs("Pengurangan Saldo ke Budi Santoso berhasil disimpan");
        // 275.000 minus 75.000 leaves 200.000. The balance is stored as an Integer, not a string.
        assertEquals(200000, member("1").get("jumlah_saldo"));
        Map<String, Object> last = backend.table("mutasi_saldo").get(backend.table("mutasi_saldo").size() - 1);
        // The newest mutasi_saldo row records the deduction type, the amount and the resulting
        // balance.
        assertEquals(List.of("kurang", 75000, 200000), List.of(last.get("tipe_jumlah"), last.get("jumlah_dana"), last.get("saldo_terakhir")));
    }

    @Test
    public void pointsAreDeductedWithinTheBalance() throws Exception {
        open("1");
        detail.findViewById(R.id.kurang_poin).performClick();
        EditText jumlah = inDialog(R.id.jumlah_top_poin);
        inDialog(R.id.btn_topup_poin).performClick();
        // The checks run in order: an empty field, then an amount above the current points, then
        // the confirmation.
        assertEquals("Silahkan isi jumlah Pengurangan Poin", jumlah.getError().toString());
        jumlah.setText("41");
        inDialog(R.id.btn_topup_poin).performClick();
        // The member starts with 40 points, so 41 is refused while 40 or less passes.
        assertEquals("Jumlah pengurangan lebih besar dari poin member saat ini", jumlah.getError().toString());
        jumlah.setText("15");
        inDialog(R.id.btn_topup_poin).performClick();
        press(BUTTON_POSITIVE);
        toastIs("Poin berhasil diubah");
        // 40 minus 15 leaves 25, stored as an Integer and shown on the label after the refresh
        // delay.
        assertEquals(25, member("1").get("jumlah_poin"));
        later(1100);
        waitUntil(() -> text(R.id.poin_member).equals("25"));
    }

    @Test
    public void theReferralIsSwitchedOffAndItsTreeShown() throws Exception {
        // An active referral row for application 1 is added before open so that the referral
        // section loads with it.
        backend.table("referral").add(new HashMap<>(Map.of("id_aplikasi", "1", "status_aktif", "aktif")));
        open("1");
        // The label keeps the double space exactly as the screen formats it.
        assertEquals("Kode Referral  :  BUDI01", text(R.id.txt_kode));
        Switch referral = detail.findViewById(R.id.switch_ref);
        assertTrue(referral.isChecked());
        referral.performClick();
        toastIs("Status referral berhasil diubah");
        // Unlike the account switch, the referral switch saves at once without confirmation,
        // writing status_referral 0.
        assertEquals("0", member("1").get("status_referral"));

        detail.findViewById(R.id.txt_detail_ref).performClick();
        Activity tree = next(detail);
        assertTrue(tree instanceof ReferralRiwayatActivity);
        // After the switch above, the member's card in the tree shows Tidak Aktif with one
        // downline.
        waitUntil(() -> shown(tree).contains("Budi Santoso\nTidak Aktif\n: 1\n: Rp 50.000\n: Rp 0"));
        // After Budi's card: a header, then his one downline.
        assertTrue(texts(row(tree.findViewById(R.id.rv_referral), 3)).contains("Agus Pratama\nTotal Downline : 0 member."));
    }

    @Test
    public void theHistoriesOfBalanceOrdersAndPointsAreShown() throws Exception {
        loggedInOwner("budi@toko.id");
        paid("budi@toko.id");
        open("1");
        shadowOf(detail).clickMenuItem(R.id.riwayat_saldo);
        waitUntil(() -> shownDialog().contains("+ Rp 50.000"));
        shadowOf(detail).clickMenuItem(R.id.riwayat_poin);
        // The points history is checked in the same session, after the balance history.
        waitUntil(() -> shownDialog().contains("Pendaftaran Member"));
        // A next page that meets no server keeps the points shown, and closing during the wait is safe.
        DialogHistoryPoinMember poin = (DialogHistoryPoinMember) detail.getSupportFragmentManager().findFragmentByTag("riwayat_saldo");
        // Stopping the backend makes the next page request fail, which must end in the connection
        // toast.
        backend.stop();
        poin.onLoadMore();
        later(1300);
        waitUntil(() -> ShadowToast.showedToast("Pastikan internet anda berjalan dengan baik"));
        // The backend restarts on the same port from the same seed file. The owner account has to
        // be logged in again on the new instance.
        backend = server.Backend.start(18765, "stubs/server/seed.json");
        loggedInOwner("budi@toko.id");
        assertEquals(View.VISIBLE, inDialog(R.id.rv_riwayatsaldo).getVisibility());
        // After the failed page the list keeps its rows visible and holds no null entry.
        assertFalse(poin.getListdataArray().contains(null));
        poin.onLoadMore();
        // Another page is requested and the dialog dismissed before the reply arrives; later(1300)
        // lets that reply come back to a closed dialog.
        poin.dismiss();
        later(1300);
        shadowOf(detail).clickMenuItem(R.id.riwayat_transaksi);
        waitUntil(() -> shownDialog().contains("#INV-0001"));
        row(inDialog(R.id.rv_riwayattransaksi), 0).findViewById(R.id.detail_btn_single).performClick();
        Activity order = next(detail);
        assertTrue(order instanceof DetailTransaksi);
        // The first row's detail button opens the order screen with that row's nomor_pembayaran.
        assertEquals("INV-0001", order.getIntent().getStringExtra("nomor_pembayaran"));
    }

    @Test
    public void aPushIsSentToTheMemberAfterItsChecks() throws Exception {
        open("1");
        detail.findViewById(R.id.kirim_notif_member).performClick();
        assertTrue(shownDialog().contains("Notif ke Budi Santoso"));
        EditText judul = inDialog(R.id.judul), url = inDialog(R.id.url_txt);
        inDialog(R.id.simpan_notif).performClick();
        assertEquals("Masukkan judul notifikasi", judul.getError().toString());
        judul.setText("Pesanan siap");
        ((EditText) inDialog(R.id.isi_notif)).setText("Pesanan anda siap diambil.");
        inDialog(R.id.simpan_notif).performClick();
        // With a title and body filled in, the next check is the click destination, and its error
        // sits on radio_text.
        assertEquals("Pilih salah satu tujuan ketika notifikasi di klik", ((RadioButton) inDialog(R.id.radio_text)).getError().toString());
        ((RadioButton) inDialog(R.id.radio_url)).setChecked(true);
        url.setText("http://toko.contoh.example/siap");
        inDialog(R.id.simpan_notif).performClick();
        // A plain http URL is refused. Only an https prefix passes.
        assertEquals("Masukkan url website berawalan https://", url.getError().toString());
        url.setText("https://toko.contoh.example/siap");
        inDialog(R.id.simpan_notif).performClick();
        assertTrue(shownDialog().contains("Notifikasi ini akan dikirim ke Budi Santoso"));
        press(BUTTON_POSITIVE);
        toastIs("Notifikasi berhasil dikirim");
        // Index 2 assumes two rows exist in the notifikasi table before this send.
        Map<String, Object> push = backend.table("notifikasi").get(2);
        // terkirim is compared as the Integer 1, and tipe_tujuan records the URL choice.
        assertEquals(List.of("1", "Budi Santoso", "url", "https://toko.contoh.example/siap", 1),
                List.of(push.get("id_user_send"), push.get("nama_user"), push.get("tipe_tujuan"), push.get("tujuan"), push.get("terkirim")));
    }

    @Test
    public void theFreePlanGatesBalanceChangesItsHistoryAndPushesOverQuota() throws Exception {
        loggedInOwner("budi@toko.id");
        // Twenty-one pushes from application 1, dated today, are added. This test expects that to
        // exceed the free plan's push quota.
        for (int i = 0; i < 21; i++) {
            backend.table("notifikasi").add(new HashMap<>(Map.of("id_aplikasi", "1", "id_notifikasi", "x" + i, "id_user_send", "0",
                    "tanggal", LocalDate.now() + " 08:00:00")));
        }
        open("1");
        detail.findViewById(R.id.tambah_saldo).performClick();
        assertTrue(shownDialog().contains("Fitur TopUp manual dapat diakses dengan paket premium alroZo PRO dan BISNIS."));
        press(BUTTON_POSITIVE);
        // Without paid, top-up shows an upgrade dialog whose positive button opens the pricing
        // screen.
        assertTrue(next(detail) instanceof PricingActivity);
        detail.findViewById(R.id.kurang_saldo_m).performClick();
        assertTrue(shownDialog().contains("Fitur pengurangan saldo dapat diakses dengan paket premium alroZo PRO dan BISNIS."));
        shadowOf(detail).clickMenuItem(R.id.riwayat_saldo);
        assertTrue(shownDialog().contains("Fitur riwayat penggunaan saldo dapat diakses dengan paket premium alroZo [LITE, PRO, BISNIS]."));
        detail.findViewById(R.id.kirim_notif_member).performClick();
        // The same quota-filled table blocks the push dialog, so only the quota message appears.
        assertTrue(shownDialog().contains("Kuota push notifikasi anda telah terpenuhi, silahkan upgrade paket Anda."));
    }
}
