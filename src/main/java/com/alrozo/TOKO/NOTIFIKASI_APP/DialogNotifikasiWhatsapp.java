/*
 * Runs a full-screen settings dialog for WhatsApp notifications: linking a custom WhatsApp sender
 * account through a QR link, setting a recipient number that is verified by OTP, and choosing
 * which owner and member events send messages. Each server call goes through HttpRequesterNew with
 * a numeric request code and comes back to onTaskCompleted, which branches on that code (1 load, 2
 * confirm link, 3 logout, 4 create QR link, 5 test message, 6 send OTP, 7 save or delete
 * recipient, 8 save settings). Most buttons do nothing until the first load returns, because that
 * branch attaches their listeners. The callbacks share the last saved recipient number, the owner
 * checkboxes by index and the member message texts, which editor dialogs update through
 * onNotifMemberOK and onDissmisDialog.
 */
package com.alrozo.TOKO.NOTIFIKASI_APP;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HelpActivity;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives HTTP results as AsyncTaskCompleteListener and results from the member message editor as
 * onNotifMemberOK, so one instance is the callback target for every request and editor it opens.
 */
public class DialogNotifikasiWhatsapp extends DialogFragment implements AsyncTaskCompleteListener,onNotifMemberOK {
    EditText txt_kostum_wa_nomorwa,txt_nomor_penerima;
    Button btn_generate_qr_wa,btn_konfirmasi_qr_wa,btn_logout_wa,btn_test_send_wa,
            btn_simpan_notif_wa,info_wa_notif_member,info_koneksi_wa;
    CheckBox check_wa_owner_0,check_wa_owner_1,check_wa_member_0,check_wa_member_1,check_wa_member_2,
            check_wa_owner_2,check_wa_owner_3;
    NestedScrollView scroll_wa;
    TextView link_whatsapp_qr;
    CardView card_kostum_wa,card_whatsapp_qr;
    /**
     * Set after the first getData call in onStart, so a later onStart, for example after returning
     * from HelpActivity, does not fetch again and overwrite unsaved edits.
     */
    Boolean loaded = false;
    /**
     * Last recipient number the server holds, without the 62 prefix. The pencil button compares
     * the field against it to choose between locking, requesting an OTP or deleting, and code 7
     * updates it after a successful save.
     */
    String saved_nomor_notifikasi = "";
    /**
     * Position in this list is the number sent to and read from the server for each owner event,
     * so the order set in addCheckWA is part of the data format.
     */
    ArrayList<CheckBox> list_check_wa_owner = new ArrayList<>();
    /**
     * Member message texts keyed "transaksi", "status_trans" and "status_topup". It is replaced by
     * the server's data_member on load and changed by onNotifMemberOK. The save button sends a
     * text only when its checkbox is ticked.
     */
    JSONObject data_notif_member = new JSONObject();
    ImageButton btn_copy_linkwa;
    ImageButton edit_nomor_penerima;
    /**
     * Makes the reminder toast in onNotifMemberOK appear once per dialog instance rather than
     * after every edit.
     */
    Boolean isShowInfo = false;

    @Override
    public void onTimeOut(int requestCode) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment adds the returned view to the dialog itself.
        View view = inflater.inflate(R.layout.a_dialog_notif_wa, container, false);
        card_whatsapp_qr = (CardView) view.findViewById(R.id.card_whatsapp_qr);
        card_kostum_wa = (CardView) view.findViewById(R.id.card_kostum_wa);
        txt_kostum_wa_nomorwa = (EditText) view.findViewById(R.id.txt_kostum_wa_nomorwa);
        link_whatsapp_qr = (TextView) view.findViewById(R.id.link_whatsapp_qr);
        btn_copy_linkwa = (ImageButton) view.findViewById(R.id.btn_copy_linkwa);
        edit_nomor_penerima = (ImageButton) view.findViewById(R.id.edit_nomor_penerima);
        txt_nomor_penerima = (EditText) view.findViewById(R.id.txt_nomor_penerima);
        btn_generate_qr_wa = (Button) view.findViewById(R.id.btn_generate_qr_wa);
        btn_konfirmasi_qr_wa = (Button) view.findViewById(R.id.btn_konfirmasi_qr_wa);
        btn_test_send_wa = (Button) view.findViewById(R.id.btn_test_send_wa);
        scroll_wa = (NestedScrollView) view.findViewById(R.id.scroll_wa);
        btn_simpan_notif_wa = (Button) view.findViewById(R.id.btn_simpan_notif_wa);
        btn_logout_wa = (Button) view.findViewById(R.id.btn_logout_wa);
        info_wa_notif_member = (Button) view.findViewById(R.id.info_wa_notif_member);
        check_wa_owner_0 = (CheckBox) view.findViewById(R.id.check_wa_owner_0);
        check_wa_owner_1 = (CheckBox) view.findViewById(R.id.check_wa_owner_1);
        check_wa_owner_2 = (CheckBox) view.findViewById(R.id.check_wa_owner_2);
        check_wa_owner_3 = (CheckBox) view.findViewById(R.id.check_wa_owner_3);
        check_wa_member_0 = (CheckBox) view.findViewById(R.id.check_wa_member_0);
        check_wa_member_1 = (CheckBox) view.findViewById(R.id.check_wa_member_1);
        check_wa_member_2 = (CheckBox) view.findViewById(R.id.check_wa_member_2);
        info_koneksi_wa = (Button) view.findViewById(R.id.info_koneksi_wa);
        // Must run after the findViewById calls above, since the list stores the checkbox
        // references held in the fields at this moment.
        addCheckWA();
        ImageButton button_close = (ImageButton) view.findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Explains the two conditions for member notifications. It only shows a message and sends
        // no request.
        info_wa_notif_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog ad = new AlertDialog.Builder(getActivity())
                        .setMessage("Untuk mengirim notifikasi ke whatsapp member, ada 2 syarat yaitu:\n\n" +
                                "1.Anda sudah melakukan koneksi kostum akun WhatsApp.\n" +
                                "2. Member harus sudah melakukan verifikasi whatsapp/nomor hp.")
                        .setIcon(R.drawable.ic_info_outline_48px)
                        .setPositiveButton("Tutup",null)
                        .show();
            }
        });
        // Opens the in-app help page for connecting WhatsApp, passing its address through the
        // "url" extra that HelpActivity reads.
        info_koneksi_wa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), HelpActivity.class);
                i.putExtra("url","https://tokoku.example/page/info_koneksi_wa.php");
                startActivity(i);
            }
        });
        return view;
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        // Code 1 is the initial load from getData, also repeated after a successful logout. It
        // attaches the button listeners and then fills the form from the response. The listeners
        // are attached before the status check, so they work even when the status is not "ok".
        if(requestCode==1){
            try {
                JSONObject object = new JSONObject(response);
                btn_generate_qr_wa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Accepts a local number without the country code: it must start with 8
                        // and be 9 to 12 characters long. For example "812345678" (9 characters)
                        // passes and is sent as "62812345678", while "0812345678" fails because of
                        // its leading 0.
                        if(TextUtils.isEmpty(txt_kostum_wa_nomorwa.getText().toString()) ||
                        txt_kostum_wa_nomorwa.getText().toString().length() < 9 ||
                        txt_kostum_wa_nomorwa.getText().toString().length() >= 13 ||
                                !txt_kostum_wa_nomorwa.getText().toString().startsWith("8")){
                            txt_kostum_wa_nomorwa.setError("Silahkan inputkan nomor whatsapp anda");
                            txt_kostum_wa_nomorwa.requestFocus();
                        } else {
                            // The field stays disabled while the QR request runs. Code 4 enables
                            // it again only when the server reports failure.
                            txt_kostum_wa_nomorwa.setEnabled(false);
                            GueUtils.showSimpleProgressDialog(getActivity(),"","Silahkan tunggu",false);
                            HashMap<String ,String> params = new HashMap<>();
                            params.put("url",getString(R.string.endpoint)+"toko/notifikasi_app/whatsapp/generate_qr.php");
                            params.put("nomor_wa","62"+txt_kostum_wa_nomorwa.getText().toString());
                            new HttpRequesterNew(getActivity(),params,4,DialogNotifikasiWhatsapp.this);
                        }
                    }
                });
                // Asks the server whether the WhatsApp account has been linked. The answer is
                // handled under code 2.
                btn_konfirmasi_qr_wa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GueUtils.showSimpleProgressDialog(getActivity(),"","Memeriksa status koneksi WhatsApp",false);
                        HashMap<String ,String> params = new HashMap<>();
                        params.put("url",getString(R.string.endpoint)+"toko/notifikasi_app/whatsapp/konfirmasi_koneksi.php");
                        new HttpRequesterNew(getActivity(),params,2,DialogNotifikasiWhatsapp.this);
                    }
                });
                btn_test_send_wa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GueUtils.showSimpleProgressDialog(getActivity(),"","Mengirim Pesan ke WhatsApp sendiri",false);
                        HashMap<String ,String> params = new HashMap<>();
                        params.put("url",getString(R.string.endpoint)+"toko/notifikasi_app/whatsapp/test_send.php");
                        new HttpRequesterNew(getActivity(),params,5,DialogNotifikasiWhatsapp.this);
                    }
                });
                // One button serves as both edit and confirm. With the field locked it unlocks it.
                // With the field unlocked it either requests an OTP for a new valid number, locks
                // again when nothing changed, offers to delete the recipient when the field is
                // cleared, or shows an error.
                edit_nomor_penerima.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The field's enabled state is the only record of edit mode. setDisabled
                        // returns the button to its pencil look.
                        if(!txt_nomor_penerima.isEnabled()){
                            txt_nomor_penerima.setEnabled(true);
                            edit_nomor_penerima.setBackgroundResource(R.drawable.btn_bg3_green);
                            edit_nomor_penerima.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_24px));
                            GueUtils.showKeyboard(getActivity(),txt_nomor_penerima);
                        } else if(!TextUtils.isEmpty(txt_nomor_penerima.getText().toString()) &&
                                txt_nomor_penerima.getText().toString().startsWith("8") &&
                                txt_nomor_penerima.getText().toString().length() >= 9) {
                            // A changed number goes through OTP verification: code 6 opens the
                            // code entry dialog, and the entered code is saved under code 7. An
                            // unchanged valid number only locks the field.
                            if(!saved_nomor_notifikasi.equals(txt_nomor_penerima.getText().toString())){
                                AlertDialog ad = new AlertDialog.Builder(getActivity())
                                        .setMessage("Kode OTP akan dikirim ke WhatsApp dengan nomor 62" + txt_nomor_penerima.getText().toString()+"\n\n" +
                                        "Pastikan nomor tersebut memiliki akun WhatsApp dan dapat menerima pesan.")
                                        .setPositiveButton("Kirim OTP", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface d, int id) {
                                                GueUtils.showSimpleProgressDialog(getActivity(),"","Mengirim kode verifikasi ke WhatsApp anda",false);
                                                HashMap<String ,String> params = new HashMap<>();
                                                params.put("url",getString(R.string.endpoint)+"toko/notifikasi_app/whatsapp/verify_wa.php");
                                                params.put("tipe","notifikasi");
                                                params.put("nomor_penerima_wa",txt_nomor_penerima.getText().toString());
                                                new HttpRequesterNew(getActivity(),params,6,DialogNotifikasiWhatsapp.this);
                                            }
                                        })
                                        .setIcon(R.drawable.ic_info_outline_48px)
                                        .setNegativeButton("Batal",null)
                                        .show();
                            } else {
                                setDisabled();
                            }
                        } else if(saved_nomor_notifikasi.equals(txt_nomor_penerima.getText().toString())){
                            setDisabled();
                        } else if(TextUtils.isEmpty(txt_nomor_penerima.getText().toString())){
                            AlertDialog ad = new AlertDialog.Builder(getActivity())
                                    .setMessage("Hapus penerima notifikasi whatsapp di aplikasi ini?")
                                    .setTitle("Hapus penerima notifikasi")
                                    .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface d, int id) {
                                            GueUtils.showSimpleProgressDialog(getActivity());
                                            HashMap<String ,String> params = new HashMap<>();
                                            // Deleting uses the same script and request code 7 as
                                            // saving a verified number. Code 7 then stores the now
                                            // empty field text as the saved number.
                                            params.put("url",getString(R.string.endpoint)+"toko/notifikasi_app/whatsapp/simpan_notifikasi_wa.php");
                                            params.put("hapus_notifikasi_penerima","hapus_notifikasi_penerima");
                                            new HttpRequesterNew(getActivity(),params,7,DialogNotifikasiWhatsapp.this);
                                        }
                                    })
                                    .setIcon(R.drawable.ic_info_outline_48px)
                                    .setNegativeButton("Batal",null)
                                    .show();
                        } else {
                            txt_nomor_penerima.setError("Silahkan inputkan nomor yang valid");
                        }
                    }
                });
                // The literal text "null" is treated the same as a missing or empty value, because
                // optString turns a JSON null into that text.
                if(object.optString("status").equals("ok")){
                    if(object.has("kostum_nomor") && !object.optString("kostum_nomor").equals("null")
                            && !object.optString("kostum_nomor").equals("")){
                        txt_kostum_wa_nomorwa.setText(object.optString("kostum_nomor"));
                        // A stored sender number means an account has been set up, so logout is
                        // offered whether or not the link was completed.
                        initializeLogout();
                        // "belum_konek" means the QR link was created but not yet confirmed, so
                        // the confirm button is shown. Any other value counts as connected and
                        // shows the test message button.
                        if(object.has("status_kostum") && object.optString("status_kostum").equals("belum_konek")){
                            btn_konfirmasi_qr_wa.setVisibility(View.VISIBLE);
                        } else {
                            btn_test_send_wa.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // No sender number stored: the form goes back to its starting state, with
                        // only the generate button visible and the number field editable.
                        txt_kostum_wa_nomorwa.setEnabled(true);
                        btn_logout_wa.setVisibility(View.GONE);
                        card_whatsapp_qr.setVisibility(View.GONE);
                        btn_konfirmasi_qr_wa.setVisibility(View.GONE);
                        btn_generate_qr_wa.setVisibility(View.VISIBLE);
                        btn_test_send_wa.setVisibility(View.GONE);
                        // Unless GueUtils.tipePremium returns "bisnis", the generate button and
                        // number field are greyed out and disabled, so the flow cannot be started.
                        if(!GueUtils.tipePremium(getActivity()).equals("bisnis")){
                            btn_generate_qr_wa.setBackgroundColor(Color.parseColor("#B8B8B8"));
                            btn_generate_qr_wa.setEnabled(false);
                            card_kostum_wa.setCardBackgroundColor(Color.parseColor("#F4F4F4"));
                            txt_kostum_wa_nomorwa.setEnabled(false);
                        }
                    }
                    if(object.has("penerima_toko") && !object.optString("penerima_toko").equals("null")
                            && !object.optString("penerima_toko").equals("")){
                        txt_nomor_penerima.setText(object.optString("penerima_toko"));
                        // Sets the reference the pencil button compares against, so saving the
                        // same number again does not trigger a new OTP.
                        saved_nomor_notifikasi = object.optString("penerima_toko");
                    }
                    if(object.has("notifikasi_toko") && !object.optString("notifikasi_toko").equals("null") &&
                            !object.optString("notifikasi_toko").equals("")){
                        try{
                            // The value is a JSON array in text form. Each element is an index
                            // into list_check_wa_owner, so "[0,2]" ticks owner_0 and owner_2.
                            JSONArray arr_toko = new JSONArray(object.optString("notifikasi_toko"));
                            for(int i = 0;i < arr_toko.length();i++){
                                list_check_wa_owner.get(arr_toko.optInt(i)).setChecked(true);
                            }
                        } catch (Exception e){

                        }
                    }
                    // Attached only when the load status is "ok", so without a successful load the
                    // save button has no action.
                    btn_simpan_notif_wa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try{
                                GueUtils.showSimpleProgressDialog(getActivity());
                                HashMap<String ,String> params = new HashMap<>();
                                JSONArray arr_toko = new JSONArray();
                                // Sends the ticked owner events as their list positions. With
                                // owner_1 and owner_3 ticked, notifikasi_setting becomes
                                // {"toko":[1,3]}.
                                for(int i = 0;i < list_check_wa_owner.size();i++){
                                    if(list_check_wa_owner.get(i).isChecked()){
                                        arr_toko.put(i);
                                    }
                                }
                                JSONObject object1 = new JSONObject();
                                object1.put("toko",arr_toko);
                                // Each member text is sent as its own parameter and only when its
                                // box is ticked. A missing key gives the empty string from
                                // optString.
                                if(check_wa_member_0.isChecked()){
                                    params.put("transaksi",data_notif_member.optString("transaksi"));
                                }
                                if(check_wa_member_1.isChecked()){
                                    params.put("status_trans",data_notif_member.optString("status_trans"));
                                }
                                if(check_wa_member_2.isChecked()){
                                    params.put("status_topup",data_notif_member.optString("status_topup"));
                                }
                                params.put("url",getString(R.string.endpoint)+"toko/notifikasi_app/whatsapp/simpan_notifikasi_wa.php");
                                params.put("notifikasi_setting",object1.toString());
                                new HttpRequesterNew(getActivity(),params,8,DialogNotifikasiWhatsapp.this);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    // Member checkboxes are ticked by whether the server sent a text for that key.
                    // addCheckWAMember runs afterwards, so restoring the ticks here does not open
                    // editor dialogs.
                    JSONObject data_member = object.optJSONObject("data_member");
                    if(object.has("data_member") && data_member != null){
                        data_notif_member = data_member;
                        check_wa_member_0.setChecked(data_member.has("transaksi"));
                        check_wa_member_1.setChecked(data_notif_member.has("status_trans"));
                        check_wa_member_2.setChecked(data_notif_member.has("status_topup"));
                        addCheckWAMember();
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        } else if(requestCode==2){
            try {
                JSONObject object = new JSONObject(response);
                if(object.optString("status").equals("ok") && object.has("hasil") && object.optJSONObject("hasil")!=null){
                    JSONObject hasil = object.optJSONObject("hasil");
                    if(hasil.optString("status").equals("ok")){
                        Toasty.success(getActivity(),"Koneksi akun WhatsApp berhasil", Toast.LENGTH_LONG).show();
                        // After a successful link, the QR card and confirm button are no longer
                        // needed, and the test message button takes their place.
                        btn_konfirmasi_qr_wa.setVisibility(View.GONE);
                        card_whatsapp_qr.setVisibility(View.GONE);
                        btn_test_send_wa.setVisibility(View.VISIBLE);
                    } else {
                        AlertDialog ad = new AlertDialog.Builder(getActivity())
                                .setMessage("Koneksi akun WhatsApp belum terdeteksi, jika memang anda telah berhasil melakukan koneksi," +
                                        " coba tekan tombol konfirmasi ini lagi beberapa kali.\n\n" +
                                        "Jika tetap tidak bisa, coba lakukan logout dan lakukan scan QR Code ulang."
                                )
                                .setPositiveButton("Tutup",null)
                                .show();
                    }
                    // Runs whenever the outer status is ok, even when the link is not yet
                    // detected, so the user can always log out and create a new QR link.
                    initializeLogout();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        } else if(requestCode==3){
            if(GueUtils.cekStatusRespon(response)){
                Toasty.success(getActivity(),"Logout akun WhatsApp berhasil",Toast.LENGTH_LONG).show();
                getData();
            } else {
                AlertDialog ad = new AlertDialog.Builder(getActivity())
                        .setMessage("Logout gagal dilakukan, silahkan coba logout beberapa kali lagi.\n\n" +
                                "Jika tetap tidak bisa, coba hubungi admin tokoku melalui whatsapp atau telegram."
                        )
                        .setPositiveButton("Tutup",null)
                        .show();
            }
        } else if(requestCode==4){
            try{
                JSONObject object = new JSONObject(response);
                if(object.optString("status").equals("ok")){
                    btn_generate_qr_wa.setVisibility(View.GONE);
                    link_whatsapp_qr.setText(object.optString("url"));
                    card_whatsapp_qr.setVisibility(View.VISIBLE);
                    // After a 400 ms delay, scrolls to the bottom so the newly shown QR card is in
                    // view. scroll_wa.post runs the scroll after the view has handled its pending
                    // work.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scroll_wa.post(new Runnable() {
                                @Override
                                public void run() {
                                    scroll_wa.fullScroll(NestedScrollView.FOCUS_DOWN);
                                }
                            });
                        }
                    },400);
                    // The copy listener is attached only here, so the copy button has no action
                    // until a QR link has been created.
                    btn_copy_linkwa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("link whatsapp", link_whatsapp_qr.getText().toString());
                            clipboard.setPrimaryClip(clip);
                            Toasty.success(getActivity(),"Link QR WhatsApp telah dicopy").show();
                        }
                    });
                    btn_konfirmasi_qr_wa.setVisibility(View.VISIBLE);
                } else {
                    // Enables the number field again after a failed request so the user can
                    // correct it and try again.
                    txt_kostum_wa_nomorwa.setEnabled(true);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        } else if(requestCode==5){
            try{
                JSONObject object = new JSONObject(response);
                if(object.has("hasil")){
                    JSONObject hasil = object.optJSONObject("hasil");
                    if(hasil!=null && hasil.has("pesan")){
                        AlertDialog ad = new AlertDialog.Builder(getActivity())
                                .setMessage(hasil.optString("pesan"))
                                .setPositiveButton("Tutup",null)
                                .show();
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        } else if(requestCode==6){
            try{
                JSONObject object = new JSONObject(response);
                if(object.optString("status").equals("ok")){
                    verifyFromWa("notifikasi");
                } else {
                    Toasty.error(getActivity(),"Error mengirim data. "+object.optString("pesan"),Toast.LENGTH_LONG).show();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        } else if(requestCode==7){
            try{
                JSONObject object = new JSONObject(response);
                if(object.optString("status").equals("ok")){
                    // Stores the field text as saved: the new number after verification, or an
                    // empty string after a delete.
                    saved_nomor_notifikasi = txt_nomor_penerima.getText().toString();
                    Toasty.success(getActivity(),"Perubahan berhasil disimpan",Toast.LENGTH_LONG).show();
                    setDisabled();
                } else if(object.optString("status").equals("otp")){
                    Toasty.error(getActivity(),"Kode OTP yang anda inputkan salah",Toast.LENGTH_LONG).show();
                } else {
                    Toasty.error(getActivity(),"Perubahan gagal disimpan",Toast.LENGTH_LONG).show();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        } else if(requestCode==8){
            try{
                JSONObject object = new JSONObject(response);
                if(object.optString("status").equals("ok")){
                    Toasty.success(getActivity(),"Perubahan berhasil disimpan",Toast.LENGTH_LONG).show();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the logout button and attaches its listener. It can be called from both the load and
     * confirm branches, and each call replaces the earlier listener. The confirmed logout is
     * handled under code 3.
     */
    private void initializeLogout(){
        btn_logout_wa.setVisibility(View.VISIBLE);
        btn_logout_wa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog ad = new AlertDialog.Builder(getActivity())
                        .setTitle("Konfirmasi Logout Akun")
                        .setMessage("Apa anda yakin ingin melakukan logout akun WhatsApp ini?")
                        .setIcon(R.drawable.ic_warning_48px)
                        .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int id) {
                                GueUtils.showSimpleProgressDialog(getActivity(),"Silahkan tunggu","Melakukan logout akun...",false);
                                HashMap<String ,String> params = new HashMap<>();
                                params.put("url",getString(R.string.endpoint)+"toko/notifikasi_app/whatsapp/logout_wa.php");
                                new HttpRequesterNew(getActivity(),params,3,DialogNotifikasiWhatsapp.this);
                            }
                        })
                        .setNegativeButton("Batal",null)
                        .show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen dialog theme must be set in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        Dialog dialog = getDialog();
        // getDialog can be null when the fragment is used without its dialog, so the window setup
        // and the first load run only when a dialog exists.
        if (dialog != null) {
            // Stretches the window to full size after the dialog is shown, overriding the dialog's
            // default size.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            if(!loaded){
                getData();
                loaded = true;
            }
        }
    }

    /**
     * Requests the saved settings under code 1. The progress dialog uses cancelable false, so the
     * user cannot dismiss it while the request runs.
     */
    private void getData(){
        GueUtils.showSimpleProgressDialog(getActivity(),"","Mengambil data",false);
        HashMap<String ,String> params = new HashMap<>();
        params.put("url",getString(R.string.endpoint)+"toko/notifikasi_app/whatsapp/get_data.php");
        new HttpRequesterNew(getActivity(),params,1,this);
    }

    /**
     * Builds a separate plain Dialog with four code fields. The joined code is sent through
     * onCodeVerifyInput. tipe selects both the prompt text and the request, and only "notifikasi"
     * is handled.
     */
    private void verifyFromWa(final String tipe){
        final Dialog welcomep = new Dialog(getActivity());
        // requestFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_verify_wa, null);
        welcomep.setContentView(dialogLayout);
        // A transparent window background lets the layout's own background define how the dialog
        // looks.
        welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txt_verify_wa_info = (TextView) welcomep.findViewById(R.id.txt_verify_wa_info);
        if(tipe.equals("notifikasi")){
            txt_verify_wa_info.setText("Masukkan kode OTP yang dikirim ke akun WhatsApp dengan nomor 62"+txt_nomor_penerima.getText().toString());
        }
        final EditText edit_wa_1 = (EditText) welcomep.findViewById(R.id.edit_wa_1);
        final EditText edit_wa_2 = (EditText) welcomep.findViewById(R.id.edit_wa_2);
        // Chains focus 1→2→3→4, so typing in one field moves to the next one.
        addTextWatcher(edit_wa_1,edit_wa_2);
        final EditText edit_wa_3 = (EditText) welcomep.findViewById(R.id.edit_wa_3);
        addTextWatcher(edit_wa_2,edit_wa_3);
        final EditText edit_wa_4 = (EditText) welcomep.findViewById(R.id.edit_wa_4);
        addTextWatcher(edit_wa_3,edit_wa_4);
        Button btn_wa_verify = (Button) welcomep.findViewById(R.id.btn_wa_verify);
        btn_wa_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four fields must be non-empty. Their text is joined in order, so
                // "1","2","3","4" becomes "1234".
                if(!TextUtils.isEmpty(edit_wa_1.getText().toString()) && !TextUtils.isEmpty(edit_wa_2.getText().toString())
                        && !TextUtils.isEmpty(edit_wa_3.getText().toString()) && !TextUtils.isEmpty(edit_wa_4.getText().toString())){
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard that showKeyboard opened at the end of this method.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    String kode = edit_wa_1.getText().toString()+edit_wa_2.getText().toString()+
                            edit_wa_3.getText().toString()+edit_wa_4.getText().toString();
                    onCodeVerifyInput(tipe,kode);
                    // The code dialog closes as soon as the request is sent. A wrong code is
                    // reported by a toast under code 7, and a new code needs a new pencil confirm.
                    welcomep.dismiss();
                } else {
                    Toasty.error(getActivity(),"Silahkan inputkan kode otp",Toast.LENGTH_LONG).show();
                }
            }
        });
        GueUtils.showKeyboard(getActivity(),edit_wa_1);
        welcomep.show();
    }

    // Moves focus to the next OTP field whenever this one changes
    public void addTextWatcher(EditText editText,final EditText editNext){
        editText.addTextChangedListener(new TextWatcher() {
            // Runs after any change to the field, including a deletion, because the text s is not
            // checked.
            public void afterTextChanged(Editable s) {
                editNext.requestFocus();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
    }

    /**
     * Sends the entered OTP to the same script used for deleting, under request code 7, so both
     * results share one response branch.
     */
    public void onCodeVerifyInput(String tipe,String kode){
        if(tipe.equals("notifikasi")){
            GueUtils.showSimpleProgressDialog(getActivity(),"Silahkan tunggu","Memverifikasi kode...",false);
            HashMap<String ,String> params = new HashMap<>();
            params.put("url",getString(R.string.endpoint)+"toko/notifikasi_app/whatsapp/simpan_notifikasi_wa.php");
            params.put("kode_verifikasi_notifikasi",kode);
            new HttpRequesterNew(getActivity(),params,7,DialogNotifikasiWhatsapp.this);
        }
    }

    /**
     * Reverses the edit-mode look from the pencil listener: it locks the field and shows the
     * pencil icon again.
     */
    public void setDisabled(){
        txt_nomor_penerima.setEnabled(false);
        edit_nomor_penerima.setBackgroundResource(R.drawable.btn_bg3);
        edit_nomor_penerima.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_edit));
    }

    /**
     * The add order fixes the index each owner event uses in the server array: owner_0 is 0, up to
     * owner_3 as 3.
     */
    private void addCheckWA(){
        list_check_wa_owner.add(check_wa_owner_0);
        list_check_wa_owner.add(check_wa_owner_1);
        list_check_wa_owner.add(check_wa_owner_2);
        list_check_wa_owner.add(check_wa_owner_3);
    }

    /**
     * Ticking a member box opens the editor with that event's current text. Unticking opens
     * nothing, and the text stays in data_notif_member but is not sent on save.
     */
    private void addCheckWAMember(){
        check_wa_member_0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    dialogNotifikasiMember(0,data_notif_member.optString("transaksi"));
                }
            }
        });
        check_wa_member_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    dialogNotifikasiMember(1,data_notif_member.optString("status_trans"));
                }
            }
        });
        check_wa_member_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    dialogNotifikasiMember(2,data_notif_member.optString("status_topup"));

                }
            }
        });
    }

    /**
     * tipe 0, 1 and 2 match check_wa_member_0 to 2, and the same value comes back in
     * onDissmisDialog. This fragment is registered as the editor's callback before the editor is
     * shown.
     */
    private void dialogNotifikasiMember(Integer tipe, String data){
        final DialogEditNotifikasiWAmember dialogEditNotifikasiWAmember = new DialogEditNotifikasiWAmember(getActivity());
        dialogEditNotifikasiWAmember.inflateView();
        dialogEditNotifikasiWAmember.setOnNotifMemberOK(DialogNotifikasiWhatsapp.this);
        dialogEditNotifikasiWAmember.show();
        // The Handler post delays setData to a later pass of the main-thread queue, after show()
        // has returned, so the data is filled into the dialog once it is shown.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dialogEditNotifikasiWAmember.setData(tipe,data);
            }
        });
    }

    @Override
    public void onNotifMemberOK(String key, String value) {
        // Stores the edited text under the key the editor reports, for example "status_trans". The
        // text is sent only when the save button is pressed and its box is ticked.
        if(data_notif_member!=null){
            try {
                data_notif_member.put(key,value);
                if(!isShowInfo){
                    Toasty.info(getContext(),"Tekan tombol 'Simpan Pengaturan' untuk menyimpan pengaturan notifikasi member.",Toast.LENGTH_LONG).show();
                    isShowInfo = true;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles the member box for the tipe the editor reports. A ticked box becomes unticked
     * without reopening the editor, because the listeners react only to ticking.
     */
    @Override
    public void onDissmisDialog(Integer tipe) {
        if(tipe == 0){
            check_wa_member_0.toggle();
        } else if(tipe == 1){
            check_wa_member_1.toggle();
        } else if(tipe == 2){
            check_wa_member_2.toggle();
        }
    }
}
