/*
 * Modal dialog for editing one WhatsApp message template sent to members, where an integer tipe of
 * 0, 1 or 2 picks which template. The caller builds it, calls inflateView to look up the views and
 * wire the buttons, then calls setData, which writes into those views and so must come second. The
 * tipe sets the caption, the storage key from getKey, the default text and the placeholder list,
 * so these four places must stay in step. Saving hands the key and the edited text to the
 * onNotifMemberOK listener; cancelling hands it the tipe through onDissmisDialog.
 */
package com.alrozo.TOKO.NOTIFIKASI_APP;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.alrozo.R;

import java.util.Objects;

public class DialogEditNotifikasiWAmember extends Dialog {

    Button btn_wa_simpan_member,btn_wa_reset_member, btn_wa_batal_member;
    EditText text_wa_notif_member;
    TextView text_code_wa_member,text_info_wa_member;
    /**
     * Listener set through setOnNotifMemberOK. The save button checks it for null before use.
     */
    onNotifMemberOK onNotifMemberOK;

    String data_text = "";
    /**
     * Stays 0 until setData runs, so the helpers treat the dialog as the transaction template by
     * default.
     */
    Integer tipe = 0;

    protected DialogEditNotifikasiWAmember(@NonNull Context context) {
        super(context);
        // Back presses and outside touches no longer close the dialog, so it closes through the
        // save and cancel buttons, which call dismiss.
        setCancelable(false);
    }

    public void setOnNotifMemberOK(onNotifMemberOK onNotifMemberOK) {
        this.onNotifMemberOK = onNotifMemberOK;
    }

    protected void inflateView(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutInflater().inflate(R.layout.dialog_notif_wa_member,null));
        // Replaces the default dialog window background with a transparent one, so only the
        // inflated layout is drawn.
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        text_wa_notif_member = findViewById(R.id.text_wa_notif_member);
        btn_wa_simpan_member = findViewById(R.id.btn_wa_simpan_member);
        btn_wa_reset_member = findViewById(R.id.btn_wa_reset_member);
        btn_wa_batal_member = findViewById(R.id.btn_wa_batal_member);
        text_code_wa_member = findViewById(R.id.text_code_wa_member);
        text_info_wa_member = findViewById(R.id.text_info_wa_member);

        btn_wa_batal_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the tipe before closing, so the listener learns which template was left
                // unsaved.
                onNotifMemberOK.onDissmisDialog(tipe);
                dismiss();
            }
        });
        btn_wa_reset_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for confirmation first. Only the positive button swaps the editor text for
                // the current tipe's default, and nothing is stored until save is pressed.
                new AlertDialog.Builder(getContext()).setMessage("Reset ke pengaturan awal?\n\nPerubahan yang anda lakukan akan hilang.")
                        .setPositiveButton("Reset Teks", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                text_wa_notif_member.setText(getDefaultDataText());
                            }
                        })
                        .setNegativeButton("Batal", null)
                        .show();
            }
        });

        btn_wa_simpan_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, or a tipe outside 0 to 2 (getKey returns null), the click does
                // nothing and the dialog stays open.
                if (onNotifMemberOK != null){
                    if (getKey() != null){
                        onNotifMemberOK.onNotifMemberOK(getKey(), text_wa_notif_member.getText().toString());
                        dismiss();
                    }
                }
            }
        });
    }

    protected void setData(Integer tipe, String data_text){
        this.tipe = tipe;
        this.data_text = data_text;

        // A tipe outside 0 to 2 leaves the caption as the layout set it.
        switch (tipe){
            case 0:
                text_info_wa_member.setText("Transaksi");
                break;
            case 1:
                text_info_wa_member.setText("Perubahan Status Transaksi");
                break;
            case 2:
                text_info_wa_member.setText("Status TopUp");
                break;
        }

        // Null, empty and the literal string "null" all count as no saved template. For example,
        // setData(1, "null") fills the editor with the tipe 1 default.
        if (data_text != null && !data_text.equals("") && !data_text.equals("null")){
            text_wa_notif_member.setText(data_text);
        }else {
            text_wa_notif_member.setText(getDefaultDataText());
        }

        // Runs after tipe is assigned, so the placeholder list matches the template now shown.
        showShortcode();

    }
    
    /**
     * Storage key handed to the listener. The tipe numbering here must match setData,
     * getDefaultDataText and showShortcode.
     */
    private String getKey(){
        if (tipe == 0){
            return "transaksi";
        }else if (tipe == 1){
            return "status_trans";
        }else if (tipe == 2){
            return "status_topup";
        }else {
            return null;
        }
    }

    /**
     * Each default uses only the {{...}} placeholders that showShortcode lists for the same tipe.
     * Asterisks and underscores are WhatsApp bold and italic markers.
     */
    private String getDefaultDataText(){
        // Tipe 0 gives the purchase receipt text and tipe 2 gives the top-up text.
        if (tipe == 0){
           return "Halo *{{nama_member}}*, terimakasih telah berbelanja di aplikasi *{{nama_aplikasi}}*.\n\nBerikut detail transaksi anda:\nNomor pembayaran : _#{{nomor_pembayaran}}_\nTotal Pembelian : Rp.{{total_belanja}},-\nStatus Pembayaran : {{status_bayar}}\nTanggal/Jam : {{tanggal_transaksi}}\n\nDetail selengkapnya mengenai status transaksi, bisa dilihat di aplikasi {{nama_aplikasi}}";
        }else if (tipe == 1){
            return "Halo *{{nama_member}}*, berikut ini informasi perubahan status transaksi anda di aplikasi {{nama_aplikasi}}:\n\nNomor pembayaran : _#{{nomor_pembayaran}}_\nStatus Bayar : *{{status_bayar}}*\nStatus Pengiriman : *{{status_kirim}}*\nTanggal/Jam : {{tanggal_transaksi}}\n\nS/N : *{{nomor_resi}}*\n\nDetail selengkapnya mengenai informasi transaksi, bisa dilihat di aplikasi {{nama_aplikasi}}";
        }else if (tipe == 2){
            return "Halo *{{nama_member}}*,\n\nBerikut detail mengenai status topup anda:\nJumlah topup : Rp.{{jumlah_topup}},-\nStatus TopUp : *{{status_topup}}*\nTanggal/Jam : {{tanggal_transaksi}}\n\nTerimakasih telah melakukan topup saldo di aplikasi *{{nama_aplikasi}}*.";
        }else {
            // Any unknown tipe gets an empty template.
            return "";
        }
    }

    private void showShortcode(){
        // Integer.equals compares by value here, just as the == checks against int literals
        // elsewhere compare the unboxed value.
        if (tipe.equals(0)){
            text_code_wa_member.setText("{{nama_aplikasi}} , {{nama_member}} , {{nomor_pembayaran}} , {{total_belanja}} , {{status_bayar}} , {{tanggal_transaksi}}");
        }else if (tipe.equals(1)){
            text_code_wa_member.setText("{{nama_aplikasi}} , {{nama_member}} , {{nomor_pembayaran}} , {{status_bayar}} , {{status_kirim}} , {{tanggal_transaksi}} , {{nomor_resi}}");
        }else if (tipe.equals(2)){
            text_code_wa_member.setText("{{nama_aplikasi}} , {{nama_member}} , {{jumlah_topup}} , {{status_topup}} , {{tanggal_transaksi}}");
        }

        // Puts focus on the placeholder list rather than on the template editor.
        text_code_wa_member.requestFocus();
    }
}
