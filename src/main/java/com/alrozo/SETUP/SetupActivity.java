/*
 * Runs a stepwise setup form in which the user enters a store name, an app name, a package name
 * and a primary color, then sends them to a server that creates the app. The string field now
 * holds the current step. The next button checks the current field, locks it and reveals the next
 * section, and the back button unlocks the previous field and hides the later section. On start
 * the activity asks the server for the client's app status (request 3), and a reply carrying an
 * app id sends the user straight to the main screen. Submitting sends request 1; its "ok" reply
 * stores the app id and starts request 2, and a "Received" reply to that opens the address setup
 * screen.
 */
package com.alrozo.SETUP;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.Login;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.colorpicker.ColorPickerDialogMaterial;
import com.alrozo.colorpicker.ColorPickerSwatch;
import com.alrozo.colorpicker.convertColor;
import com.google.firebase.auth.FirebaseAuth;
import com.onesignal.OneSignal;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network reply comes back through onTaskCompleted and onTimeOut, and the integer ids 1, 2
 * and 3 tell the three requests apart.
 */
public class SetupActivity extends AppCompatActivity implements AsyncTaskCompleteListener {

    EditText nama_toko, nama_aplikasi, warna_txt, nama_package;
    Button kembali_btn, next_btn, pilih_warna;
    LinearLayout linier_aplikasi, linier_package, linier_pilih_warna;
    ProgressBar progressBar3;
    /**
     * Holds the package suggestion derived from the app name when the app name step is accepted.
     */
    String nama_package_string=null;

    TextView termsOfUse;

    /**
     * Step state read by both buttons: "nama_toko", "nama_app", "nama_package" or
     * "linier_pilih_warna". A value outside these four makes both switches do nothing.
     */
    String now = "nama_toko";
    /**
     * Color palette from resources, handed to the picker; its first entry is the preselected
     * color.
     */
    int[] warna;
    /**
     * Last picked color as an ARGB int, 0 until the picker reports a choice; simpanData derives
     * the dark and accent shades from it.
     */
    int warna_int=0;

    public static String sfna(){return "5SuI9wY";}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout id is passed here and no setContentView call follows, so the findViewById
        // calls below rely on this call inflating the layout.
        GueUtils.transparentStatusbar(this, R.layout.activity_setup);

        pilih_warna = findViewById(R.id.pilih_warna);

        next_btn = findViewById(R.id.next_btn);
        nama_toko = findViewById(R.id.nama_toko);
        // On the keyboard's Done action the soft keyboard is hidden and the event is consumed; any
        // other action returns false so the default handling still runs.
        nama_toko.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }

                return false;
            }
        });

        nama_aplikasi = findViewById(R.id.nama_aplikasi);
        // Same Done handling as the store name field.
        nama_aplikasi.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }

                return false;
            }
        });

        linier_aplikasi = findViewById(R.id.linier_aplikasi);
        warna_txt = findViewById(R.id.warna_txt);
        nama_package = findViewById(R.id.nama_package);
        // Same Done handling as the store name field.
        nama_package.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }

                return false;
            }
        });
        linier_package = findViewById(R.id.linier_package);
        linier_pilih_warna = findViewById(R.id.linier_pilih_warna);
        progressBar3 = findViewById(R.id.progressBar3);
        kembali_btn = findViewById(R.id.kembali_btn);

        // Loaded before any click can open the picker, which indexes into this array.
        warna = getResources().getIntArray(R.array.warna);

        pilih_warna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcolorpicker();
            }
        });

        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each case checks the field of the current step and, only when every check
                // passes, moves now to the following step.
                switch (now){
                    case "nama_toko":
                        // Checks run in order: non-empty, at most 25 characters, then the word
                        // filter in GueUtils.filterPackageName; only a true result advances. For
                        // example "Toko Maju" (9 characters) passes the length check and goes on
                        // to the filter.
                        if (!TextUtils.isEmpty(nama_toko.getText().toString())){
                            if (nama_toko.getText().toString().length() > 25){
                                nama_toko.setError("Maksimal 25 huruf");
                                nama_toko.requestFocus();
                            }else {
                                boolean result_pacakge = GueUtils.filterPackageName(nama_toko.getText().toString());
                                if (result_pacakge){
                                    linier_aplikasi.setVisibility(View.VISIBLE);
                                    // Disabling the field keeps its value fixed while later steps
                                    // are filled; the back button re-enables it.
                                    nama_toko.setEnabled(false);
                                    nama_aplikasi.requestFocus();
                                    now = "nama_app";
                                }else {
                                    nama_toko.setError("Maaf, Nama toko ini mengandung kata yang tidak bisa digunakan untuk menghindari tindakan penipuan.");
                                    nama_toko.requestFocus();
                                }
                            }
                        }else {
                            nama_toko.setError("Silahkan isi nama toko online anda");
                            nama_toko.requestFocus();
                        }
                        break;
                    case "nama_app":
                        if (!TextUtils.isEmpty(nama_aplikasi.getText().toString())){
                            if (nama_aplikasi.getText().toString().length() > 30){
                                nama_aplikasi.setError("Maksimal 30 huruf");
                                nama_aplikasi.requestFocus();
                            }else {
                                boolean result_pacakge = GueUtils.filterPackageName(nama_aplikasi.getText().toString());
                                if (result_pacakge){
                                    linier_package.setVisibility(View.VISIBLE);
                                    // Builds the package suggestion by lowercasing and removing
                                    // every run of characters outside a–z. For example, "Toko Maju
                                    // 2" becomes "tokomaju". A name with no letters, such as
                                    // "123", yields an empty suggestion, so the package step then
                                    // asks for a value.
                                    nama_package_string = nama_aplikasi.getText().toString().toLowerCase();
                                    nama_package_string = nama_package_string.replaceAll("[^a-z]+", "");
                                    // Overwrites any earlier package text, so going back and
                                    // forward again replaces a hand-edited package with a fresh
                                    // suggestion.
                                    nama_package.setText(nama_package_string);

                                    nama_aplikasi.setEnabled(false);
                                    now = "nama_package";
                                }else {
                                    nama_aplikasi.setError("Maaf, Nama aplikasi ini mengandung kata yang tidak bisa digunakan untuk menghindari tindakan penipuan.");
                                    nama_aplikasi.requestFocus();
                                }
                            }

                        }else {
                            nama_aplikasi.setError("Silahkan isi nama aplikasi anda");
                            nama_aplikasi.requestFocus();
                        }
                        break;
                    case "nama_package":
                        // Package checks run in order: non-empty, at most 30 characters, first
                        // character not a digit, then the word filter. The first character is read
                        // only after the emptiness check, so charAt(0) always has a character.
                        if (!TextUtils.isEmpty(nama_package.getText().toString())){
                            char firstChar = nama_package.getText().toString().charAt(0);
                            if (nama_package.getText().toString().length() > 30){
                                nama_package.setError("Maksimal 30 huruf");
                                nama_package.requestFocus();
                            }else {
                                // The suggestion holds only letters, but the user may edit the
                                // field, so a leading digit is still possible here.
                                if (Character.isDigit(firstChar))
                                {
                                    nama_package.setError("Huruf pertama tidak boleh angka.");
                                    nama_package.requestFocus();
                                }
                                else
                                {
                                    boolean result_pacakge = GueUtils.filterPackageName(nama_package.getText().toString());
                                    if (result_pacakge){
                                        linier_pilih_warna.setVisibility(View.VISIBLE);
                                        nama_package.setEnabled(false);
                                        now = "linier_pilih_warna";

                                        // The terms text and the new button label appear only on
                                        // the final step; the back button and a "duplikat" reply
                                        // undo both.
                                        termsOfUse.setVisibility(View.VISIBLE);
                                        next_btn.setText("Buat APP");
                                    }else {
                                        nama_package.setError("Maaf, Nama package ini mengandung kata yang tidak bisa digunakan untuk menghindari tindakan penipuan.");
                                        nama_package.requestFocus();
                                    }
                                }
                            }
                        }else {
                            nama_package.setError("Nama package digunakan sebagai id aplikasi dan link playstore, silahkan di isi");
                            nama_package.requestFocus();
                        }
                        break;
                    case "linier_pilih_warna":
                        // Submits only when the color field holds text; while it is empty, the
                        // button reopens the picker instead.
                        if (!TextUtils.isEmpty(warna_txt.getText().toString())){
                            simpanData(); // simpan data ke server
                        }else {
                            showcolorpicker();
                        }
                        break;
                }

            }
        });

        kembali_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each case undoes what the next button did on entering that step. Field texts are
                // kept, and only enabled state, visibility and now change. On the first step there
                // is nothing to undo, so it only refocuses.
                switch (now){
                    case "nama_toko":
                        nama_toko.requestFocus();
                        break;
                    case "nama_app":
                        nama_toko.setEnabled(true);
                        linier_aplikasi.setVisibility(View.GONE);
                        now = "nama_toko";
                        break;
                    case "nama_package":
                        nama_aplikasi.setEnabled(true);
                        now = "nama_app";
                        linier_package.setVisibility(View.GONE);
                        break;
                    case "linier_pilih_warna":
                        nama_package.setEnabled(true);
                        now = "nama_package";
                        linier_pilih_warna.setVisibility(View.GONE);
                        // Restores the label that the package step replaced with the create label.
                        next_btn.setText("NEXT");

                        termsOfUse.setVisibility(View.GONE);
                        break;
                }
            }
        });

        Spanned sp;
        // On API 24 and later the flag-taking overload is used; older versions only have the
        // single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sp =  Html.fromHtml(getString(R.string.agree_terms_privacy), Html.FROM_HTML_MODE_LEGACY);
        } else {
            sp =  Html.fromHtml(getString(R.string.agree_terms_privacy));
        }

        // The click listeners above read termsOfUse only when clicked, after onCreate has
        // finished, so looking it up here still sets it in time.
        termsOfUse = findViewById(R.id.termsOfUse);
        termsOfUse.setText(sp);
        // LinkMovementMethod makes the links in the spanned text respond to taps.
        termsOfUse.setMovementMethod(LinkMovementMethod.getInstance());

        // A client id of "none" or an empty string means no logged-in client, so the user is sent
        // to the login screen instead of the status check.
        if (GueUtils.id_client(SetupActivity.this).equals("none") || GueUtils.id_client(SetupActivity.this).equals("")) {
            Toasty.warning(SetupActivity.this, "Silahkan login kembali", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(SetupActivity.this, Login.class);
            intent.putExtra("new", "new");
            // NEW_TASK with CLEAR_TASK empties the back stack, so back from the login screen
            // cannot return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }else {
            HashMap<String, String> arras = new HashMap<String, String>();
            arras.put("url", getString(R.string.help)+"aplikasi/cek_status_aplikasi.php");
            arras.put("id_client", GueUtils.id_client(SetupActivity.this));
            // The requester object is not kept; its reply arrives in onTaskCompleted with id 3.
            new OkhttpRequester(SetupActivity.this, arras, 3, this);
        }
    }

    private void simpanData(){

        // The three submitted texts come straight from the fields, which are locked while the
        // color step is active.
        String toko_online = nama_toko.getText().toString();
        String nama_app = nama_aplikasi.getText().toString();
        // This local String shadows the int[] palette field and holds the "#RRGGBB" text written
        // by the picker.
        String warna = warna_txt.getText().toString();

        // warna gelap
        String color_dark = String.format("#%06X", (0xFFFFFF & convertColor.darken(warna_int, 12)));

        // warna lighten
        String color_aksen = String.format("#%06X", (0xFFFFFF & convertColor.lighten(warna_int, 12)));

        HashMap<String, String> arras = new HashMap<String, String>();
        // The setup request goes to the endpoint base resource, while the status and settings
        // requests use the help base resource.
        arras.put("url", getString(R.string.endpoint)+"auth/setup.php");
        arras.put("id_client", GueUtils.id_client(SetupActivity.this));
        arras.put("nama_toko", toko_online);
        arras.put("nama_aplikasi", nama_app);
        // The package is lowercased before sending, so "TokoMaju" in the field is sent as
        // "tokomaju".
        arras.put("nama_package", nama_package.getText().toString().toLowerCase());
        arras.put("color_primary", warna);
        arras.put("color_dark", color_dark);
        arras.put("color_aksen", color_aksen);
        // Request id 1, handled by addData. The progress bar stays visible until a failure reply
        // hides it.
        new HttpRequesterNew(SetupActivity.this, arras, 1, this);
        progressBar3.setVisibility(View.VISIBLE);
    }

    private void showcolorpicker() {

        final ColorPickerDialogMaterial colorPickerDialog = new ColorPickerDialogMaterial();
        // The preselected color is warna[0], so the palette resource must have at least one entry.
        colorPickerDialog.initialize(R.string.color_picker_default_title,warna, warna[0], 4, warna.length, true);
        colorPickerDialog.show(getFragmentManager(), "warna_picker");
        // The listener is attached after show() because a color can only be chosen later, when the
        // user taps a swatch.
        colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // Masking with 0xFFFFFF drops the alpha byte before formatting. For example
                // 0xFF3F51B5 becomes "#3F51B5", and the same format is used for the derived shades
                // in simpanData.
                String warna = String.format("#%06X", (0xFFFFFF & color));
                warna_int = color;
                warna_txt.setText(warna);

                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                // The eight values are x/y radius pairs for the top-left, top-right, bottom-right
                // and bottom-left corners. The right-hand pairs have a zero y radius, so only the
                // left corners come out rounded.
                gd.setCornerRadii(new float[]{25,25,25,0,25,0,25,25});
                gd.setColor(color);

                warna_txt.setBackground(gd);
            }
        });
    }

    @Override
    public void onTaskCompleted(String response, int id) {
        // Request 1 is the setup submission, 2 the settings request started by addData, and 3 the
        // status check from onCreate.
        if (id == 1){
            addData(response);
        }else if (id == 2){
            // The reply is matched as raw text before any JSON parsing; any reply containing
            // "Received" opens the address setup screen and closes this one.
            if (response.contains("Received")){
                Intent intent = new Intent(SetupActivity.this, SetupAlamatActivity.class);
                startActivity(intent);
                finish();
            }else {
                try {
                    JSONObject object = new JSONObject(response);
                    String result = object.toString();
                    result = result.replace("\\","");
                    JSONArray jsonArray = object.getJSONArray("data");
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    if (jsonObject.optString("status").equals("failed")){

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }else if (id == 3){
            try {
                JSONObject object = new JSONObject(response);
                // An id_aplikasi in the status reply means the client already has an app. It is
                // stored under the same preferences key that addData uses, and setup is skipped.
                if (object.has("id_aplikasi")) {
                    SharedPreferences sharedpreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("id_aplikasi", object.optString("id_aplikasi"));
                    editor.apply();

                    // apply() updates the in-memory preferences at once, before the disk write, so
                    // a read of the same preferences right after sees the new id.
                    OneSignal.setExternalUserId("c" + GueUtils.id_aplikasi(this));

                    // buka intent baru ke activity main
                    Intent intent = new Intent(SetupActivity.this, MainActivity.class);
                    intent.putExtra("new","new");
                    // Clearing the task keeps back navigation from returning to setup.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();

                }else {
                    // A "double" status shows a contact dialog whose button opens an external link
                    // and closes this screen. Any other reply without an app id leaves the form
                    // open for a new setup.
                    if (object.optString("status").equals("double")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("Akun anda terdeteksi memiliki aplikasi ganda, silahkan hubungi admin bukOlshop untuk penghapusan.")
                                .setPositiveButton("Kontak alroZo", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=6281200000000");
                                        Intent intent = new Intent (Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).show();
                    }
                }
            } catch (JSONException e) {

            }
        }
    }

    @Override
    public void onBackPressed() {
        Toasty.warning(SetupActivity.this, "Harap selesaikan setup aplikasi terlebih dulu", Toast.LENGTH_LONG).show();
    }

    /**
     * Handles the setup reply by its status string. "gagal", "ok", "duplikat", "duplikat_client"
     * and "id_exist" each get a branch; any other status changes nothing and leaves the progress
     * bar visible.
     */
    private void addData(String response){
        try {
            JSONObject object = new JSONObject(response);

            // A failed creation hides the progress bar so the form can be submitted again.
            if (object.optString("status").equals("gagal")){
                Toasty.error(SetupActivity.this, "Gagal membuat aplikasi, silahkan kontak kami di whatsapp 081200000001").show();
                progressBar3.setVisibility(View.GONE);
            }else if (object.optString("status").equals("ok")){
                // An "ok" reply without id_aplikasi does nothing further.
                if (object.has("id_aplikasi")){
                    // simpan id aplikasi
                    SharedPreferences sharedpreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("id_aplikasi", object.optString("id_aplikasi"));
                    editor.apply();

                    // Menjalankan TASK SET APLIKASI HELP
                    HashMap<String, String> arras2 = new HashMap<String, String>();
                    arras2.put("url", getString(R.string.help)+"ssh/setup.php");
                    arras2.put("id_aplikasi", object.optString("id_aplikasi"));
                    // The new app id is sent on as request 2; its reply is handled in
                    // onTaskCompleted under id 2.
                    new OkhttpRequester(SetupActivity.this, arras2, 2, this);
                    GueUtils.showSimpleProgressDialog(this, "","Membuat Pengaturan Aplikasi",false);

                }
            }else if (object.optString("status").equals("duplikat")){
                // "now" returns to the package step, so the edited package goes through the local
                // package checks again before resubmitting.
                nama_package.setEnabled(true);
                now = "nama_package";
                linier_pilih_warna.setVisibility(View.GONE);
                next_btn.setText("NEXT");
                termsOfUse.setVisibility(View.GONE);
                nama_package.setError("Nama package ini sudah dipakai, coba yang lain");
                nama_package.requestFocus();
                progressBar3.setVisibility(View.GONE);
            }else if (object.optString("status").equals("duplikat_client")){

                // Unlike the "double" dialog at start, this one leaves the activity open after the
                // link is opened. The link carries the client id in its message text.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Akun anda terdeteksi memiliki aplikasi ganda, silahkan hubungi admin bukOlshop untuk penghapusan.")
                        .setPositiveButton("Kontak alroZo", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=6281200000000&text=Perbaikan%20data%20email%20ganda%20:%20"+GueUtils.id_client(SetupActivity.this));
                                Intent intent = new Intent (Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }).show();
                // Hides the progress bar once the dialog is shown.
                progressBar3.setVisibility(View.GONE);
            }else if (object.optString("status").equals("id_exist")){
                Toasty.warning(SetupActivity.this, "Akun anda terdeteksi telah memiliki aplikasi, silahkan coba login ulang", Toast.LENGTH_LONG).show();

                // Signs out of Firebase first, then clears the app's own login state through
                // GueUtils. This branch does not hide the progress bar.
                FirebaseAuth.getInstance().signOut();
                GueUtils.logout(SetupActivity.this);
            }
        } catch (JSONException e) {
            // A reply that is not JSON hides the progress bar and shows an error toast, leaving
            // the form ready to resubmit.
            e.printStackTrace();
            progressBar3.setVisibility(View.GONE);
            Toasty.error(SetupActivity.this, "Gagal menyimpan data, silahkan coba lagi").show();
        }
    }

    @Override
    public void onTimeOut(int id) {
        // Only a timeout of the setup request is handled, by hiding the progress bar so the button
        // can be used again; timeouts of requests 2 and 3 change nothing here.
        if (id == 1){
            progressBar3.setVisibility(View.GONE);
        }
    }
}
