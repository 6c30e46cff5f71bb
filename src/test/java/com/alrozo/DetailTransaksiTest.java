/*
 * Opens the detail screen for one order by nomor_pembayaran and exercises its statuses, edits,
 * shipping, balance credits, cancellation and sharing, checking both the screen and the rows the
 * backend holds. Orders are nested maps: an order holds a keranjang list of carts, and the first
 * cart holds a produk list of items. order, cart, items and setItems reach into that shape to
 * prepare data before open, so the screen loads what the test arranged. open waits for the action
 * bar title to read #nomor, and dialogs are looked up by fragment tag after the main looper is
 * idled. A before/after pair switches every test in the class to real spinner selection and back.
 */
package com.alrozo;

import static com.alrozo.TransaksiTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.DetailTransaksi;
import com.alrozo.TOKO.TRANSAKSI.RESI.ActivityAdapter;
import com.alrozo.TOKO.TRANSAKSI.TransaksiActivity;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** One order's detail and the actions on it, against the stand-in backend. */
public class DetailTransaksiTest extends AppTest {

    /**
     * Reassigned by each open call, so card, text, shown and menu always act on the latest screen.
     */
    private DetailTransaksi detail;

    /** DetailTransaksi as the lists open it, once its order has loaded. */
    private DetailTransaksi open(String nomor) throws Exception {
        if (backend.account("budi@toko.id") == null) {
            loggedInOwner("budi@toko.id");
        }
        detail = start(DetailTransaksi.class, new Intent().putExtra("nomor_pembayaran", nomor));
        // The title turning into # plus the number is the signal that the order has loaded and the
        // views hold its data.
        waitUntil(() -> ("#" + nomor).equals(String.valueOf(detail.getSupportActionBar().getTitle())));
        return detail;
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private String shown() {
        return texts(detail.getWindow().getDecorView());
    }

    /** A view of the first cart's card. */
    private View card(int id) {
        RecyclerView carts = detail.findViewById(R.id.rv_list_keranjang);
        // findViewHolderForAdapterPosition returns null until row 0 is laid out, so this may only
        // run after the cart list is shown.
        return carts.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    private void menu(int item) {
        shadowOf(detail).clickMenuItem(item);
        // Idling runs the work the menu click posts, so any dialog it opens is attached before the
        // test looks it up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DialogFragment shownDialog(String tag) {
        // Idling first lets pending fragment transactions commit. A null result means no dialog
        // has the tag, which tests use to show that a dialog was not opened.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Opens a dialog that drops replies arriving while it isn't shown: as on a device, its window
     * is attached (a frame later) before the backend answers.
     */
    private DialogFragment showBeforeReply(View button, String tag) {
        // The backend's monitor is held across the click and 100 ms of main-looper time, and
        // released before the dialog is looked up.
        synchronized (backend) {
            button.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return shownDialog(tag);
    }

    private static AlertDialog alert() {
        // The cast fails with a ClassCastException if the latest dialog is not an AppCompat
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Map<String, Object> order(String nomor) {
        // A linear scan that returns null when no order carries the number, which the delete test
        // uses to show removal.
        for (Map<String, Object> t : backend.table("transaksi")) {
            if (nomor.equals(t.get("nomor_pembayaran"))) {
                return t;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> cart(String nomor) {
        // Always the first cart. It throws if the order is missing or has no carts.
        return (Map<String, Object>) ((List<Object>) order(nomor).get("keranjang")).get(0);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> items(String nomor) {
        return (List<Map<String, Object>>) cart(nomor).get("produk");
    }

    /**
     * Only the first cart's items are changed; the order's other fields are left as they are.
     */
    private void setItems(String nomor, String bayar, String kirim) {
        for (Map<String, Object> item : items(nomor)) {
            item.put("status_bayar", bayar);
            item.put("status_pengiriman", kirim);
        }
    }

    /** A member's balance. */
    private int saldo(String idUser) {
        for (Map<String, Object> u : backend.table("member")) {
            if (idUser.equals(u.get("id_user"))) {
                Object saldo = u.get("jumlah_saldo");
                // A missing balance counts as 0 and an unknown member gives -1. Tests compare
                // before and after values, not absolute amounts.
                return saldo == null ? 0 : ((Number) saldo).intValue();
            }
        }
        return -1;
    }

    private static String waktu(int jamLalu) {
        // An order date this many hours in the past, in the same format the orders use, places an
        // order inside or past the auto-cancel window.
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now().minusHours(jamLalu));
    }

    @org.junit.Before
    public void realSpinners() {
        // Android tells a spinner's listener of a changed selection, during layout; Robolectric's
        // own spinner tells it of every setSelection at once, which loops DialogEditTransaksi's rules.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @org.junit.After
    public void robolectricSpinners() {
        // Clearing the property after each test puts other test classes back on Robolectric's own
        // spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void detailShowsTheOrder() throws Exception {
        open("INV-0001");
        assertEquals("LUNAS", text(R.id.txt_status_bayar));
        assertEquals("DIKIRIM", text(R.id.txt_status_kirim));
        assertEquals("Rp 195.000", text(R.id.txt_trans_totalbelanja));
        assertEquals("Rp 12.000", text(R.id.txt_trans_ongkir));
        // 195.000 for the goods plus 12.000 shipping gives the 207.000 total.
        assertEquals("Rp 207.000", text(R.id.txt_total_pembayaran));
        assertEquals("Budi Santoso", text(R.id.nama_pemesan));
        assertEquals("Pesanan Telah Diterima", text(R.id.btn_aksi_transkasi));
        // The receipt number lives on the first cart's card, not in the order header.
        assertEquals("JNE000111", ((EditText) card(R.id.edit_resi_keranjang)).getText().toString());
        assertTrue(shown().contains("Kaos Polos"));
        assertTrue(shown().contains("Topi Rajut"));
        assertTrue(shown().contains("Pembelian produk ini mendapatkan cashback senilai Rp 7.500"));
        assertTrue(shown().contains("Jl. Pantai Kuta 7"));
    }

    @Test
    public void statusMovesByTheActionButtonAndByThePaymentProof() throws Exception {
        open("INV-0001");
        // A shipped order's action button asks to confirm receipt. After that it offers to finish
        // the order.
        detail.findViewById(R.id.btn_aksi_transkasi).performClick();
        assertTrue(dialog().contains("Pesanan telah diterima?"));
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> text(R.id.txt_status_kirim).equals("DITERIMA"));
        // The second item's status changes as well, so the update covers every item of the cart.
        assertEquals("diterima", items("INV-0001").get(1).get("status_pengiriman"));
        assertEquals("Selesaikan Transaksi", text(R.id.btn_aksi_transkasi));

        // Items set to Di Konfirmasi before open make the proof dialog offer the payment
        // confirmation.
        setItems("INV-0003", "Di Konfirmasi", "belum diproses");
        open("INV-0003");
        detail.findViewById(R.id.bukti_btn).performClick();
        View bukti = shownDialog("bukti").getView();
        waitUntil(() -> texts(bukti).contains("Agus Pratama"));
        assertTrue(texts(bukti).contains("Rp 192.000"));
        bukti.findViewById(R.id.aksi_transkasi2).performClick();
        assertTrue(dialog().contains("Agus Pratama telah menyelesaikan pembayaran"));
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> text(R.id.txt_status_bayar).equals("LUNAS"));
        // The button in the proof dialog marks the items Lunas and the header LUNAS.
        assertEquals("Lunas", items("INV-0003").get(0).get("status_bayar"));
    }

    @Test
    public void receiptNumberIsSavedForTheCart() throws Exception {
        open("INV-0002");
        // The first press unlocks the receipt field and the second saves it. The tracking button
        // appears only once a receipt is saved.
        card(R.id.btn_edit_resi).performClick();
        ((EditText) card(R.id.edit_resi_keranjang)).setText("JNT777");
        card(R.id.btn_edit_resi).performClick();
        waitUntil(() -> "Nomor resi berhasil disimpan".equals(toast()));
        assertEquals("JNT777", items("INV-0002").get(0).get("nomor_resi"));
        waitUntil(() -> card(R.id.btn_lacakresi).getVisibility() == View.VISIBLE);
    }

    @Test
    public void trackingDrawsTheCouriersTimelineAndFallsBack() throws Exception {
        open("INV-0001");
        View lacak = showBeforeReply(card(R.id.btn_lacakresi), "LACAK").getView();
        RecyclerView timeline = lacak.findViewById(R.id.recycler_lacak);
        // The timeline has loaded when the adapter exists with the courier's three entries.
        waitUntil(() -> timeline.getAdapter() != null && timeline.getAdapter().getItemCount() == 3);
        assertTrue(texts(lacak).contains("Manifested\nKota : Badung\n2026-11-06 09:00"));
        assertTrue(texts(lacak).contains("Processed at sorting center \nKota : Denpasar"));
        assertEquals("06 Nov", ((ActivityAdapter) timeline.getAdapter()).getShortDate(1));
        assertEquals(1, timeline.getItemDecorationCount());
        // The first entry of a day leaves room above it for that day's header.
        RecyclerView.LayoutManager rows = timeline.getLayoutManager();
        // Row 0 is the first entry of its day, so the decoration adds a header gap above it. Row 1
        // is on the same day and gets none.
        assertTrue(rows.getDecoratedTop(timeline.getChildAt(0)) < timeline.getChildAt(0).getTop());
        assertEquals(rows.getDecoratedTop(timeline.getChildAt(1)), timeline.getChildAt(1).getTop());

        // An unknown receipt number gets no timeline. The test expects the connection toast, with
        // the progress indicator left visible.
        items("INV-0003").get(0).put("nomor_resi", "POS404");
        open("INV-0003");
        View fallback = showBeforeReply(card(R.id.btn_lacakresi), "LACAK").getView();
        waitUntil(() -> "Pastikan internet anda berjalan dengan baik".equals(toast()));
        assertEquals(View.VISIBLE, fallback.findViewById(R.id.progress_resi).getVisibility());
    }

    @Test
    public void totalsAreEdited() throws Exception {
        open("INV-0002");
        menu(R.id.edit_transaksi);
        View edit = shownDialog("edit_transaksi").getView();
        EditText kodePos = edit.findViewById(R.id.txt_kodepos);
        assertEquals("80227", kodePos.getText().toString());
        ((EditText) edit.findViewById(R.id.txt_voucher)).setText("5000");
        kodePos.setText("80228");
        ((Spinner) edit.findViewById(R.id.spinner_status_pembayaran)).setSelection(2);
        // With real spinner selection the listener fires during layout, so idling delivers
        // selection index 2 before save is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.simpan_edit_transkasi).performClick();
        waitUntil(() -> text(R.id.txt_status_bayar).equals("LUNAS"));
        // The total of 84.000 less the 5.000 voucher gives 79.000. Selection index 2 makes the
        // payment status LUNAS.
        assertEquals("Rp 79.000", text(R.id.txt_total_pembayaran));
        assertEquals("- Rp 5.000", text(R.id.txt_voucher_trans));
        assertEquals(5000, order("INV-0002").get("potongan"));
        // The postcode is stored in the nested alamat map, and the voucher is stored as the
        // Integer potongan.
        assertEquals("80228", ((Map<?, ?>) order("INV-0002").get("alamat")).get("kode_pos"));
    }

    @Test
    public void cartEditChecksItsFieldsAndSavesTheLines() throws Exception {
        open("INV-0002");
        card(R.id.edit_keranjang).performClick();
        View edit = shownDialog("edit_keranjang").getView();
        RecyclerView lines = edit.findViewById(R.id.rv_edit_keranjang);
        // The dialog has loaded once its list shows the single line of this cart.
        waitUntil(() -> lines.getChildCount() == 1);
        assertEquals("JNT", ((TextView) edit.findViewById(R.id.txt_ekspedisi)).getText().toString());
        EditText ongkir = edit.findViewById(R.id.txt_ongkir);
        ongkir.setText("");
        edit.findViewById(R.id.simpan_edit_keranjang).performClick();
        // An empty shipping fee stops the save with an error before any line is checked.
        assertEquals("Silahkan isi jumlah ongkos kirim", ongkir.getError().toString());

        ongkir.setText("15000");
        ((EditText) lines.getChildAt(0).findViewById(R.id.txt_jumlah_produk)).setText("2");
        ((EditText) lines.getChildAt(0).findViewById(R.id.txt_total_harga)).setText("150000");
        edit.findViewById(R.id.simpan_edit_keranjang).performClick();
        waitUntil(() -> text(R.id.txt_trans_totalbelanja).equals("Rp 150.000"));
        // Two items for 150.000 plus 15.000 shipping gives a 165.000 total. Both the quantity and
        // the fee are stored as Integers.
        assertEquals("Rp 165.000", text(R.id.txt_total_pembayaran));
        assertEquals(2, items("INV-0002").get(0).get("jumlah_barang"));
        assertEquals(15000, cart("INV-0002").get("ongkos_kirim"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void codShippingFeeIsCheckedAndSet() throws Exception {
        // Marking the cart COD MANUAL before open turns the action button into the shipping-fee
        // setter.
        cart("INV-0002").put("ekspedisi", "COD MANUAL");
        open("INV-0002");
        assertEquals("Set Ongkir Pengiriman", text(R.id.btn_aksi_transkasi));
        detail.findViewById(R.id.btn_aksi_transkasi).performClick();
        View cod = shownDialog("set_cod").getView();
        EditText ongkir = cod.findViewById(R.id.txt_cod_ongkir);
        ongkir.setText("50");
        cod.findViewById(R.id.konfirmasi_cod).performClick();
        // A fee of 50 is refused as invalid, while 15000 below passes.
        assertEquals("Masukkan ongkir yang valid", ongkir.getError().toString());

        ongkir.setText("15000");
        cod.findViewById(R.id.konfirmasi_cod).performClick();
        assertTrue(dialog().contains("Tetapkan Rp 15.000,- sebagai ongkos kirim?"));
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        // Confirming the fee moves the order to DIPROSES and changes the action button to confirm
        // every shipment.
        waitUntil(() -> text(R.id.txt_status_kirim).equals("DIPROSES"));
        assertEquals(15000, cart("INV-0002").get("ongkos_kirim"));
        assertEquals("Konfirmasi Semua Pengiriman", text(R.id.btn_aksi_transkasi));

        // With a second cart the order goes the ekspedisi way, and its first step confirms the payment.
        setItems("INV-0003", "pending", "belum diproses");
        cart("INV-0003").put("ekspedisi", "COD MANUAL");
        // new HashMap copies only the top-level mappings, so this second cart shares the produk
        // list with the first. It differs only in its number and origin.
        Map<String, Object> second = new HashMap<>(cart("INV-0003"));
        second.put("nomor_keranjang", "K-0009");
        second.put("id_origin", "2");
        ((List<Object>) order("INV-0003").get("keranjang")).add(second);
        open("INV-0003");
        assertEquals("Pembayaran telah lunas", text(R.id.btn_aksi_transkasi));
        detail.findViewById(R.id.btn_aksi_transkasi).performClick();
        // With two carts no COD dialog opens; the first step confirms the payment instead.
        assertNull(shownDialog("set_cod"));
        assertTrue(dialog().contains("Konfirmasi Pembayaran?"));
    }

    @Test
    public void codMarginIsCreditedOnce() throws Exception {
        order("INV-0002").put("data_dropship", "{\"nama_pengirim\":\"Reseller Ani\",\"nomor_pengirim\":\"081299\"}");
        // Dropship data plus a reseller_cod entry of 3000 make the screen show the margin. The
        // total becomes 84.000 plus 3.000, which is 87.000.
        order("INV-0002").put("membership", new ArrayList<>(Arrays.asList(entry("tipe_helper", "reseller_cod", "nama_membership", "Reseller",
                "jumlah", 3000, "tipe_hitung", "tambah"))));
        int saldo = saldo("2");
        open("INV-0002");
        assertEquals("Rp 3.000", text(R.id.txt_keuntunganship));
        assertEquals("Rp 87.000", text(R.id.txt_total_pembayaran));
        detail.findViewById(R.id.btn_konfirmasi_shipcod).performClick();
        assertTrue(dialog().contains("Masukkan keuntungan margin senilai Rp 3.000 ke saldo member?"));
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Margin berhasil ditambah ke saldo member".equals(toast()));
        // The balance rises by exactly the 3.000 margin.
        assertEquals(saldo + 3000, saldo("2"));

        // Calling the confirmation a second time is refused with a toast, and the balance stays
        // the same, so the margin is credited once.
        detail.KonfirmasiKeuntunganCOD();
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> toast().startsWith("Margin ini sebelumnya sudah pernah ditambah"));
        assertEquals(saldo + 3000, saldo("2"));
    }

    @Test
    public void cashbackOfAFinishedOrderIsPaidIntoTheBalance() throws Exception {
        setItems("INV-0001", "Lunas", "selesai");
        int saldo = saldo("1");
        open("INV-0001");
        // An order whose items are Lunas and selesai turns the proof button into the cashback
        // confirmation.
        assertEquals("Konfirmasi Cashback", text(R.id.bukti_btn));
        detail.findViewById(R.id.bukti_btn).performClick();
        assertTrue(dialog().contains("Masukkan cashback senilai total Rp 7.500 pada transaksi ini ke saldo member?"));
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> shown().contains("Cashback senilai Rp 7.500 telah ditambahkan ke saldo member."));
        assertEquals(saldo + 7500, saldo("1"));
        // The credit adds 7.500 to the member's balance and marks the first cashback row diterima.
        assertEquals("diterima", backend.table("cashback").get(0).get("status"));
    }

    @Test
    public void cancelRefundsTheBalanceOrNot() throws Exception {
        // The orders are renumbered before open. order and items then find them only by the new
        // numbers.
        order("INV-0002").put("nomor_pembayaran", "20002");
        order("INV-0003").put("nomor_pembayaran", "20003");
        int sari = saldo("2"), agus = saldo("3");
        open("20002");
        menu(R.id.batal_transkasi);
        // On this dialog the negative button is the choice that refunds. The refund is the order's
        // 84.000 total, after which the cancel menu item is hidden.
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> text(R.id.txt_status_bayar).equals("DI BATALKAN"));
        assertEquals("Pesanan berhasil dibatalkan. Dana dikembalikan ke saldo member", toast());
        assertEquals(sari + 84000, saldo("2"));
        assertFalse(shadowOf(detail).getOptionsMenu().findItem(R.id.batal_transkasi).isVisible());

        open("20003");
        menu(R.id.batal_transkasi);
        // The positive button cancels without a refund, so the member's balance is unchanged.
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Pesanan berhasil dibatalkan".equals(toast()));
        assertEquals("Di Batalkan", items("20003").get(0).get("status_pengiriman"));
        assertEquals(agus, saldo("3"));
    }

    @Test
    public void unpaidOrderCountsDownThenCancelsItself() throws Exception {
        // Auto-cancel is turned on with a 24-hour limit in the settings preferences before the
        // orders are opened.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("pengaturan_lanjutan", "{\"auto_batal\":true,\"jam_batal\":24}").commit();
        order("INV-0002").put("nomor_pembayaran", "20002");
        order("20002").put("tanggal", waktu(1));
        open("20002");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.linier_autobatal).getVisibility());
        // The order is one hour old, so a little under 23 of the 24 hours remain. The counter
        // reads 22 or 23 depending on the seconds that have passed.
        assertTrue(text(R.id.txt_batalcounter), text(R.id.txt_batalcounter).matches("2[23] jam : \\d+ menit : \\d+ detik"));

        order("INV-0003").put("nomor_pembayaran", "20003");
        // At 25 hours old the order is past the 24-hour limit, so opening it cancels it and marks
        // its payment Di Batalkan.
        order("20003").put("tanggal", waktu(25));
        setItems("20003", "pending", "belum diproses");
        open("20003");
        waitUntil(() -> "Pesanan otomatis dibatalkan kerena telah melewati batas waktu".equals(toast()));
        assertEquals("Di Batalkan", items("20003").get(0).get("status_bayar"));
    }

    @Test
    public void unpaidOrderIsDeleted() throws Exception {
        open("INV-0002");
        detail.findViewById(R.id.aksi_hapus).performClick();
        assertTrue(dialog().contains("Apa anda yakin ingin menghapus Pesanan ini?"));
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Pesanan berhasil dihapus".equals(toast()));
        assertNull(order("INV-0002"));
        Intent list = shadowOf(detail).getNextStartedActivity();
        assertEquals(TransaksiActivity.class.getName(), list.getComponent().getClassName());
        // After a delete the order list starts as a new task with the old task cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, list.getFlags());
    }

    @Test
    public void paidDigitalOrderIsProcessedOnceAndLogged() throws Exception {
        setItems("INV-0001", "Lunas", "belum diproses");
        open("INV-0001");
        // The processing menu item is visible only once the items are paid and not yet processed.
        assertTrue(shadowOf(detail).getOptionsMenu().findItem(R.id.menu_proses_ppob).isVisible());
        menu(R.id.menu_proses_ppob);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> dialog().contains("Permintaan proses transaksi telah dikirim."));
        // Processing moves the first item to diproses.
        assertEquals("diproses", items("INV-0001").get(0).get("status_pengiriman"));

        menu(R.id.historyall_api);
        View history = shownDialog("riwayat_api").getView();
        // The API history dialog has loaded once it shows the logged request body for the item.
        waitUntil(() -> texts(history).contains("{\"ref_id\":\"2\",\"produk\":\"Topi Rajut\",\"tujuan\":\"\"}"));
        assertTrue(texts(history).contains("History API (All data)"));

        menu(R.id.menu_proses_ppob);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        // A second request for the same order is refused with a toast, so processing runs once.
        waitUntil(() -> toast().startsWith("Status pembayaran harus Lunas"));
    }

    @Test
    public void pointsHistoryAndTheFreePlansBalanceGate() throws Exception {
        open("INV-0001");
        menu(R.id.historypoin);
        View poin = shownDialog("riwayat_poin").getView();
        // The points history dialog has loaded once it shows the referral commission entry.
        waitUntil(() -> texts(poin).contains("Komisi untuk upline dari fitur referral"));
        assertTrue(texts(poin).contains("Kaos Polos"));

        open("INV-0003");
        assertTrue(shadowOf(detail).getOptionsMenu().findItem(R.id.menu_catatan_saldo).isVisible());
        menu(R.id.menu_catatan_saldo);
        // No paid call was made, so the balance history menu item stays visible but answers with
        // the plan toast and opens no dialog.
        assertEquals("Fitur riwayat penggunaan saldo dapat diakses dengan paket premium alroZo [LITE, PRO, BISNIS].", toast());
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("riwayat_saldo"));
    }

    @Test
    public void invoiceLinkIsCopiedAndSharedAndTheRouteOpens() throws Exception {
        open("INV-0001");
        card(R.id.cetak_btn).performClick();
        // Item 0 of the print list opens the link dialog, whose link starts out built from the
        // order number.
        alert().getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View cetak = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView link = cetak.findViewById(R.id.txt_link);
        assertEquals("https://links.example/b/INV-0001", link.getText().toString());
        ((RadioButton) cetak.findViewById(R.id.radio_label)).setChecked(true);
        // Choosing the label radio rebuilds the link from the cart number K-0001.
        assertEquals("https://links.example/a/K-0001", link.getText().toString());
        cetak.findViewById(R.id.btn_open).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // btn_open puts the current link on the clipboard.
        assertEquals("https://links.example/a/K-0001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        cetak.findViewById(R.id.btn_copy_cetak).performClick();
        // btn_copy_cetak starts a chooser that wraps a SEND intent carrying the same link as text.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://links.example/a/K-0001", share.getStringExtra(Intent.EXTRA_TEXT));

        cart("INV-0002").put("ekspedisi", "DELIVERY");
        cart("INV-0002").put("delivery_data", "{\"nama_jalan\":\"Jl. Kenanga 3\",\"no_delivery\":\"081277\",\"penerima\":\"Sari\","
                + "\"lat_client\":\"-8.7\",\"lng_client\":\"115.2\",\"lat_member\":\"-8.65\",\"lng_member\":\"115.21\"}");
        open("INV-0002");
        // A DELIVERY cart shows the street from delivery_data instead of a courier card.
        assertEquals("Jl. Kenanga 3", text(R.id.detail_lokasi_delivery));
        detail.findViewById(R.id.btn_maps).performClick();
        Intent route = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The route runs from the client coordinates as origin to the member coordinates as
        // destination.
        assertEquals("https://www.google.com/maps/dir/?api=1&origin=-8.7,115.2&destination=-8.65,115.21", route.getDataString());
    }

    private static Map<String, Object> entry(Object... kv) {
        // The arguments alternate key and value, and keys must be strings. An odd count throws on
        // the missing value, and LinkedHashMap keeps the insertion order.
        Map<String, Object> m = new java.util.LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
