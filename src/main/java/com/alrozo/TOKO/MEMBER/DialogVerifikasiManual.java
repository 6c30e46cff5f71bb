/*
 * Lets an operator generate a verification or reset link for one member and pass it on by email,
 * SMS, WhatsApp or the clipboard. The constructor only stores the activity, id_user, email and
 * phone number; the view and button listeners exist only after initialize() runs. Each action
 * button sends its type through sendRequest (request code 1). In onTaskCompleted, an "ok" response
 * for "verif_email" goes straight to the email intent, and other types open a chooser dialog whose
 * buttons call the sending methods with the returned text and url.
 */
package com.alrozo.TOKO.MEMBER;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class DialogVerifikasiManual extends Dialog implements AsyncTaskCompleteListener {

    /**
     * The host activity supplies the string resources, the system services, the builder context
     * for the dialogs and every startActivity call.
     */
    Activity activity;
    String id_user, email, nomor_hp;
    Button btn_verif_member_email, btn_verif_member_hp, btn_verif_member_password, btn_verif_member_pin;

    public DialogVerifikasiManual(@NonNull Activity a, String id_user, String email, String nomor_hp) {
        super(a);
        activity = a;
        this.id_user = id_user;
        this.email = email;
        this.nomor_hp = nomor_hp;
    }

    protected void initialize(){
        // The title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View widget = getLayoutInflater().inflate(R.layout.dialog_verif_member_manual, null);
        setContentView(widget);
        // The transparent window background lets only the inflated layout's own shape show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btn_verif_member_email = widget.findViewById(R.id.btn_verif_member_email);
        btn_verif_member_hp = widget.findViewById(R.id.btn_verif_member_hp);
        btn_verif_member_password = widget.findViewById(R.id.btn_verif_member_password);
        btn_verif_member_pin = widget.findViewById(R.id.btn_verif_member_pin);

        Button tutup = widget.findViewById(R.id.btn_verif_meber_tutup);
        tutup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Each button sends a fixed type string, and the server's "tipe" in the response decides
        // which sharing path onTaskCompleted takes.
        btn_verif_member_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest("verif_email");
            }
        });

        btn_verif_member_hp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest("verif_hp");
            }
        });

        btn_verif_member_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest("reset_pin");
            }
        });

        btn_verif_member_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest("reset_password");
            }
        });
    }

    private void sendRequest(String action){
        HashMap<String, String> postData = new HashMap<>();
        // The endpoint URL comes from the "endpoint" string resource and is passed inside the post
        // data under "url".
        postData.put("url", activity.getString(R.string.endpoint) + "toko/member/req_verifikasi_manual.php");
        postData.put("id_user", id_user);
        postData.put("tipe", action);
        // The requester is built with request code 1 and this dialog as listener; the progress
        // dialog is then shown while the link is generated.
        HttpRequesterNew loadData = new HttpRequesterNew(activity, postData, 1, this);
        GueUtils.showSimpleProgressDialog(activity, "Silahkan tunggu", "Menggenerate link...", false);
    }

    @Override
    public void onTaskCompleted(String response, int requestCode){
        // A response whose status is not "ok" does nothing; parse errors are only printed.
        if(requestCode == 1){
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optString("status").equals("ok")){
                    // Email verification skips the chooser and opens the email intent directly.
                    if(jsonObject.optString("tipe").equals("verif_email")){
                        sendToEmail(jsonObject.optString("teks"), jsonObject.optString("judul"), jsonObject.optString("url"));
                    }
                    else{
                        // keterangan stays empty for any other "tipe", and the dialog then shows
                        // only the WhatsApp and Copy Link buttons.
                        String keterangan = "";
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        if(jsonObject.optString("tipe").equals("verif_hp")){
                            keterangan = "Kirim link verifikasi berikut ke nomor telepon member anda. Anda bisa kirim ke SMS, WhatsApp, atau metode pesan lainnya.";
                            // The negative button depends on the type: SMS for phone verification,
                            // and email for PIN or password resets.
                            builder.setNegativeButton("Kirim ke SMS", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendToSMS(jsonObject.optString("teks"), jsonObject.optString("url"));
                                }
                            });
                        }
                        else if(jsonObject.optString("tipe").equals("reset_pin")){
                            keterangan = "Kirim link reset berikut ke email atau whatsapp member anda.";
                            builder.setNegativeButton("Kirim ke Email", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendToEmail(jsonObject.optString("teks"), jsonObject.optString("judul"), jsonObject.optString("url"));
                                }
                            });
                        }
                        else if(jsonObject.optString("tipe").equals("reset_password")){
                            keterangan = "Kirim link reset berikut ke email atau whatsapp member anda.";
                            builder.setNegativeButton("Kirim ke Email", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendToEmail(jsonObject.optString("teks"), jsonObject.optString("judul"), jsonObject.optString("url"));
                                }
                            });
                        }
                        builder.setIcon(R.drawable.ic_check_circle_48px);
                        builder.setTitle("Link berhasil dibuat");
                        builder.setMessage(keterangan);

                        builder.setPositiveButton("Kirim ke WhatsApp", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendToWhatsApp(jsonObject.optString("teks"), jsonObject.optString("url"));
                            }
                        });

                        builder.setNeutralButton("Copy Link", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                // Only the url goes to the clipboard, without the message text.
                                ClipData clip = ClipData.newPlainText("link widget", jsonObject.optString("url"));
                                clipboard.setPrimaryClip(clip);
                                Toasty.success(activity, "Link verifikasi telah dicopy").show();
                            }
                        });
                        builder.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A timeout is ignored, with no message and no retry.
     */
    @Override
    public void onTimeOut(int requestCode) {

    }

    private void sendToEmail(String msg, String subject, String url){
        try{
            // Newlines become <br> so that Html.fromHtml keeps the line breaks; the url is
            // appended straight after the converted text with no separator.
            String htmlMsg = msg.replace("\n", "<br>");
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(htmlMsg) + url);

            // Gmail is tried first with the "message/rfc822" type. If it does not resolve, a
            // plain-text ACTION_SEND with no package is tried, and if neither resolves nothing
            // opens.
            emailIntent.setPackage("com.google.android.gm");
            if (emailIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(emailIntent);
            }
            else{
                Intent i2 = new Intent(android.content.Intent.ACTION_SEND);
                i2.setType("text/plain");
                i2.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                i2.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                i2.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(htmlMsg) + url);

                if (i2.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(i2);
                }
            }
        }
        catch (Exception e){
            // If building or starting the intent throws, a share chooser opens with only msg and
            // without the url.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
            sendIntent.setType("text/plain");
            Intent shareIntent = Intent.createChooser(sendIntent, "Bagikan Teks");
            activity.startActivity(shareIntent);
        }
    }

    private void sendToWhatsApp(String msg, String url){
        String nomor_hp = this.nomor_hp;

        // The empty check keeps charAt from throwing on an empty number.
        String digit_awal = nomor_hp.isEmpty() ? "" : String.valueOf(nomor_hp.charAt(0));
        if(digit_awal.equals("0"))
        {
            // A leading 0 is replaced with 62 for the WhatsApp link, so "08123" becomes "628123";
            // other numbers pass through unchanged.
            nomor_hp = "62" + nomor_hp.substring(1);
        }

        // Both msg and the link are URL-encoded before they go into the text parameter.
        msg = URLEncoder.encode(msg) + URLEncoder.encode(url);
        // The number is put into the query without encoding, so it is used exactly as stored or
        // converted above.
        String finalUrl = "https://api.whatsapp.com/send?phone=" + nomor_hp + "&text=" + msg;
        Uri uri = Uri.parse(finalUrl);
        Intent wa = new Intent(Intent.ACTION_VIEW);
        wa.setData(uri);
        // The intent is started without a resolve check, unlike the email path.
        activity.startActivity(wa);
    }

    private void sendToSMS(String msg, String url){
        String nomor_hp = this.nomor_hp;

        String digit_awal = nomor_hp.isEmpty() ? "" : String.valueOf(nomor_hp.charAt(0));
        if(digit_awal.equals("0"))
        {
            // The SMS path adds "+62" instead, so "08123" becomes "+628123".
            nomor_hp = "+62" + nomor_hp.substring(1);
        }

        // Uri.fromParts encodes the number for the "sms" scheme, and the text goes in the
        // "sms_body" extra as message plus url.
        Uri uri = Uri.fromParts("sms", nomor_hp, null);
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
        sendIntent.putExtra("sms_body", msg + url);
        activity.startActivity(sendIntent);
    }
}
