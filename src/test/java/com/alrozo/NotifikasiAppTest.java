/*
 * Drives the notification settings screen under Robolectric: it opens each channel's dialog
 * fragment from its card, changes checkboxes or fields, saves, and then checks both the screen and
 * the backend rows the save leaves behind. open must run first in every test, because it sets the
 * plan in the owner record and in the "settings" preferences before the activity starts, and it
 * stores the screen that channel reads from. Each helper idles the main looper after it acts, so
 * posted work has run before the next assertion. WhatsApp state, including the one-time code, is
 * read back from the notif_wa row of the branding table.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alrozo.TOKO.NOTIFIKASI_APP.NotifikasiAppActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Notification channels: email, Telegram and WhatsApp (recipient, owner and member notices, own account). */
public class NotifikasiAppTest extends AppTest {

    /**
     * Toast text that saved() polls for after each save in these tests.
     */
    private static final String SAVED = "Perubahan berhasil disimpan";
    /**
     * Owner record from loggedInOwner; tests change its status_premium to switch plans and read
     * id_client and token from it.
     */
    private Map<String, Object> owner;
    /**
     * Set only by open, so channel fails if it is called before open has run.
     */
    private NotifikasiAppActivity screen;

    /**
     * The plan is written to both the owner record and the status_p preference before start, so
     * the screen sees it on launch; open("free") makes both say free.
     */
    private void open(String paket) throws Exception {
        owner = loggedInOwner("budi@toko.id");
        owner.put("status_premium", paket);
        context.getSharedPreferences("settings", 0).edit().putString("status_p", paket).commit();
        screen = start(NotifikasiAppActivity.class, new Intent());
    }

    /** Opens a channel's dialog from its card and gives its view once its settings have loaded. */
    private View channel(int card, String tag, int save) {
        screen.findViewById(card).performClick();
        idle();
        // findFragmentByTag gives null, and getView then throws, if the card click did not show a
        // fragment with this tag; the idle above runs the transaction that adds it.
        View view = screen.getSupportFragmentManager().findFragmentByTag(tag).getView();
        // A listener on the save button is the sign of loaded settings; clicking save earlier
        // would hit a button that does nothing.
        waitUntil(() -> view.findViewById(save).hasOnClickListeners());
        return view;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling runs the work the click posted to the main looper, so callers can assert right
        // after.
        idle();
    }

    private static void check(View root, int... ids) {
        // All boxes are ticked before a single idle, so any dialog a box opens (the WhatsApp
        // member box opens one) exists by the time check returns.
        for (int id : ids) ((CheckBox) root.findViewById(id)).setChecked(true);
        idle();
    }

    private static boolean checked(View root, int id) {
        return ((CheckBox) root.findViewById(id)).isChecked();
    }

    /**
     * The latest dialog must be an androidx AlertDialog, or the cast throws ClassCastException.
     */
    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void saved() {
        // Calling equals on SAVED keeps the condition false, rather than throwing, while no toast
        // has been shown.
        waitUntil(() -> SAVED.equals(toast()));
    }

    private Map<String, Object> whatsapp() {
        // Scans every branding row and returns the first whose jenis is notif_wa; calling equals
        // on the literal tolerates rows with no jenis.
        for (Map<String, Object> r : backend.table("branding")) {
            if ("notif_wa".equals(r.get("jenis"))) return r;
        }
        // Failing with an assertion marks the test as failed rather than errored when no WhatsApp
        // row has been written.
        throw new AssertionError("no WhatsApp settings");
    }

    /** Types a code into the OTP dialog shown last and sends it. */
    private static void otp(String kode) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // One character goes into each field, so kode needs at least four characters or substring
        // throws; for example, 4821 fills the four fields with 4, 8, 2 and 1.
        int[] fields = {R.id.edit_wa_1, R.id.edit_wa_2, R.id.edit_wa_3, R.id.edit_wa_4};
        for (int i = 0; i < 4; i++) ((EditText) dialog.findViewById(fields[i])).setText(kode.substring(i, i + 1));
        click(dialog, R.id.btn_wa_verify);
    }

    /** Asks for a code for the typed recipient and gives the code the stand-in kept in place of the WhatsApp message. */
    private String requestCode(View wa) {
        // This click, with the number already typed, opens the confirmation; the typed 81234567890
        // appears there with 62 in front.
        click(wa, R.id.edit_nomor_penerima);
        assertTrue(dialog().contains("Kode OTP akan dikirim ke WhatsApp dengan nomor 6281234567890"));
        // Confirming sends the request, and the code is read only after the OTP dialog appears, so
        // the value read belongs to this request.
        positive();
        waitUntil(() -> dialog().contains("Masukkan kode OTP"));
        return (String) whatsapp().get("kode_otp");
    }

    @Test
    public void emailAndTelegramChoicesAreSaved() throws Exception {
        open("free");
        View email = channel(R.id.card_email, "notif_email", R.id.simpan_notif_email);
        // check_notif_member is left unticked so the reload can show that unticked boxes stay
        // unticked.
        check(email, R.id.check_notif_transaksi_dibayar, R.id.check_notif_saldo);
        click(email, R.id.simpan_notif_email);
        saved();
        click(email, R.id.button_close);
        // The boxes are read from the reopened dialog's view, so their state is what was loaded
        // back after the save.
        View again = channel(R.id.card_email, "notif_email", R.id.simpan_notif_email);
        assertTrue(checked(again, R.id.check_notif_transaksi_dibayar) && checked(again, R.id.check_notif_saldo));
        assertFalse(checked(again, R.id.check_notif_member));
        click(again, R.id.button_close);

        View telegram = channel(R.id.card_telegram, "notif_tele", R.id.btn_simpan_notif_tele);
        check(telegram, R.id.check_tele_owner_0, R.id.check_tele_owner_3);
        click(telegram, R.id.btn_simpan_notif_tele);
        saved();
        // The Telegram save is checked through the API: boxes 0 and 3 come back as "1" and "4",
        // one higher than their index.
        assertEquals("[\"1\",\"4\"]", post("toko/notifikasi_app/telegram/get_data.php", "id_client", (String) owner.get("id_client"),
                "token", (String) owner.get("token")).getJSONArray("data").toString());
    }

    @Test
    public void whatsappRecipientIsConfirmedByCodeAndNoticesAreSaved() throws Exception {
        open("free");
        View wa = channel(R.id.card_whatsapp, "notif_wa", R.id.btn_simpan_notif_wa);
        click(wa, R.id.edit_nomor_penerima);
        ((EditText) wa.findViewById(R.id.txt_nomor_penerima)).setText("81234567890");
        String kode = requestCode(wa);
        // Types a code that always differs from the sent one: 2222 if the sent code is 1111,
        // otherwise 1111.
        otp(kode.equals("1111") ? "2222" : "1111");
        waitUntil(() -> "Kode OTP yang anda inputkan salah".equals(toast()));
        // A fresh code is requested after the wrong one, and entering that code saves the
        // recipient.
        otp(requestCode(wa));
        saved();
        // The stored recipient keeps the typed form without the 62 shown in dialogs, and the field
        // is locked once the number is confirmed.
        assertEquals("81234567890", whatsapp().get("penerima_toko"));
        assertFalse(wa.findViewById(R.id.txt_nomor_penerima).isEnabled());

        // Ticking a member box opens a template dialog, here for the Transaksi notice, whose own
        // save button is pressed before the channel's save.
        check(wa, R.id.check_wa_owner_0, R.id.check_wa_owner_2, R.id.check_wa_member_0);
        View template = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Transaksi", ((TextView) template.findViewById(R.id.text_info_wa_member)).getText().toString());
        click(template, R.id.btn_wa_simpan_member);
        click(wa, R.id.btn_simpan_notif_wa);
        saved();
        // Unlike Telegram, WhatsApp stores owner boxes by their plain index, so boxes 0 and 2
        // become the string [0,2].
        assertEquals("[0,2]", whatsapp().get("notifikasi_toko"));
        // Member templates sit under data_member, keyed by notice, with the {{nama_member}}
        // placeholder left unfilled.
        String transaksi = (String) ((Map<?, ?>) whatsapp().get("data_member")).get("transaksi");
        assertTrue(transaksi.startsWith("Halo *{{nama_member}}*"));
    }

    @Test
    public void anOwnWhatsappAccountIsForBisnis() throws Exception {
        open("free");
        View wa = channel(R.id.card_whatsapp, "notif_wa", R.id.btn_simpan_notif_wa);
        assertFalse(wa.findViewById(R.id.btn_generate_qr_wa).isEnabled());
        click(wa, R.id.button_close);

        // The plan is changed in both places open sets it, without restarting the activity;
        // reopening the dialog picks it up.
        owner.put("status_premium", "bisnis");
        context.getSharedPreferences("settings", 0).edit().putString("status_p", "bisnis").commit();
        View bisnis = channel(R.id.card_whatsapp, "notif_wa", R.id.btn_simpan_notif_wa);
        EditText nomor = bisnis.findViewById(R.id.txt_kostum_wa_nomorwa);
        nomor.setText("081234567890");
        click(bisnis, R.id.btn_generate_qr_wa);
        // A number that starts with 0 is refused with a field error; the same number without the
        // 0, 81234567890, is accepted below.
        assertEquals("Silahkan inputkan nomor whatsapp anda", nomor.getError().toString());
        nomor.setText("81234567890");
        click(bisnis, R.id.btn_generate_qr_wa);
        TextView link = bisnis.findViewById(R.id.link_whatsapp_qr);
        // A successful request shows a link to the QR page; the wait covers the reply arriving.
        waitUntil(() -> link.getText().toString().contains("whatsapp/qr.php?id=1"));
        click(bisnis, R.id.btn_konfirmasi_qr_wa);
        // Confirming before any scan reports that no connection has been detected yet.
        waitUntil(() -> dialog().contains("Koneksi akun WhatsApp belum terdeteksi"));

        whatsapp().put("status_kostum", "konek"); // the QR code scanned on WhatsApp
        // Confirming again now succeeds, because status_kostum reads konek.
        click(bisnis, R.id.btn_konfirmasi_qr_wa);
        waitUntil(() -> "Koneksi akun WhatsApp berhasil".equals(toast()));
        click(bisnis, R.id.btn_test_send_wa);
        // The test message goes to the account's own number, shown with 62 in front.
        waitUntil(() -> dialog().contains("Pesan tes terkirim ke 6281234567890"));
        click(bisnis, R.id.btn_logout_wa);
        // Logout first asks for confirmation, and positive() accepts it.
        positive();
        waitUntil(() -> "Logout akun WhatsApp berhasil".equals(toast()));
        // After logout the kostum_nomor key is removed from the row, not just cleared.
        assertFalse(whatsapp().containsKey("kostum_nomor"));
    }
}
