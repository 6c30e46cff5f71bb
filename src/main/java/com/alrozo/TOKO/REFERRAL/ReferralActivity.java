/*
 * Android screen where a store owner views and edits the app's referral program settings, then
 * sends them back to a server. The first onStart requests the current settings with request code
 * 1, and onTaskCompleted fills the form from that reply, records the loaded active status in
 * default_state and attaches the info and history button handlers. The save menu item checks the
 * plan tier, then confirmReferral either shows a confirmation dialog or flags a field error, or
 * goes straight on to saveSetting. saveSetting clamps the values and posts them with request code
 * 2, and the reply to that only produces a toast.
 */
package com.alrozo.TOKO.REFERRAL;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.PricingActivity;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The activity passes itself as the listener to each HttpRequesterNew it creates, and tells the
 * two replies apart by the request code checked in onTaskCompleted.
 */
public class ReferralActivity extends AppCompatActivity implements AsyncTaskCompleteListener {

    Switch switch_aktif_ref;
    RadioButton radio_ototmatis, radio_moderasi, radio_pilih_sendiri;
    CheckBox check_kostum;
    Button btn_riwayat_ref, info_upline, info_downline, max_downline, min_transaksi_info, info_komisi_poin, max_upline_info;
    EditTextCurrency txt_upline, txt_downline;
    EditText max_referral, min_transaksi;
    EditText txt_komisi_poin, max_poin_upline;

    /**
     * The active status the server reported at load time. confirmReferral compares the switch
     * against it to tell activating, deactivating and unchanged saves apart.
     */
    Boolean default_state = false;
    /**
     * Set after the first getData so that later onStart calls, such as on returning from the
     * history or pricing screen, don't reload and overwrite what the user has typed.
     */
    Boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);

        getSupportActionBar().setElevation(0);
        // The up arrow arrives as android.R.id.home and is handled in onOptionsItemSelected by
        // finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        switch_aktif_ref = findViewById(R.id.switch_aktif_ref);
        radio_ototmatis = findViewById(R.id.radio_ototmatis);
        radio_moderasi = findViewById(R.id.radio_moderasi);
        radio_pilih_sendiri = findViewById(R.id.radio_pilih_sendiri);
        check_kostum = findViewById(R.id.check_kostum);
        txt_upline = findViewById(R.id.txt_upline);
        txt_downline = findViewById(R.id.txt_downline);

        info_upline = findViewById(R.id.info_upline);
        info_downline = findViewById(R.id.info_downline);
        btn_riwayat_ref = findViewById(R.id.btn_riwayat_ref);
        max_downline = findViewById(R.id.max_downline);
        min_transaksi_info = findViewById(R.id.min_transaksi_info);

        max_referral = findViewById(R.id.max_referral);
        min_transaksi = findViewById(R.id.min_transaksi);

        info_komisi_poin = findViewById(R.id.info_komisi_poin);
        txt_komisi_poin = findViewById(R.id.txt_komisi_poin);
        max_upline_info = findViewById(R.id.max_upline_info);
        max_poin_upline = findViewById(R.id.max_poin_upline);

        // Keeps the daily point maximum field in step with the point commission as it is typed,
        // including when onTaskCompleted sets the commission text in code.
        txt_komisi_poin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The daily maximum field is usable only while the point commission is a positive
                // whole number. isInt is checked before parseInt, so empty, non-digit or too large
                // text never reaches the parse.
                if (TextUtils.isEmpty(txt_komisi_poin.getText().toString())
                        || !isInt(txt_komisi_poin.getText().toString())
                        || Integer.parseInt(txt_komisi_poin.getText().toString()) <= 0
                ) {
                    // Disabling leaves the existing text in place, and saveSetting reads the text
                    // whether or not the field is enabled.
                    max_poin_upline.setEnabled(false);
                } else {
                    max_poin_upline.setEnabled(true);
                    // A positive commission with a maximum of "0" would cap every day's points at
                    // zero, so the maximum is raised to "100". For example, typing "5" while the
                    // maximum shows "0" changes it to "100". An empty maximum stays empty and is
                    // caught later by confirmReferral.
                    if(!TextUtils.isEmpty(max_poin_upline.getText().toString()) && max_poin_upline.getText().toString().equals("0")){
                        max_poin_upline.setText("100");
                    }
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        if(!loaded) {
            // Request code 1 routes the reply to the settings-loading branch of onTaskCompleted.
            getData();
            loaded = true;
        }
    }

    /**
     * Only the endpoint URL goes into the map, so the server has to identify the store by other
     * means. The progress dialog opens after the request object is created.
     */
    private void getData(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("url", getString(R.string.endpoint)+"toko/referral/get_referral_setting.php");
        new HttpRequesterNew(ReferralActivity.this, map, 1, ReferralActivity.this);
        GueUtils.showSimpleProgressDialog(this);
    }

    /**
     * True only for text Integer.parseInt accepts: an optional sign followed by digits that fit in
     * an int. So "12" and "-3" pass, while "", "1.5" and "3000000000" fail. It lets callers call
     * parseInt afterwards without a try block.
     */
    private boolean isInt(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The two item checks are separate ifs, and both fall through to the superclass call at
        // the end.
        if (id == android.R.id.home) {
            ReferralActivity.this.finish();
        }
        if (id == R.id.simpan_barang) {
            // On the "free" tier saving is blocked. The dialog offers a path to PricingActivity
            // instead, and confirmReferral is never reached.
            if (GueUtils.tipePremium(ReferralActivity.this).equals("free")) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ReferralActivity.this)
                        .setMessage("Fitur ini dapat digunakan pada paket LITE, PRO, BISNIS")
                        .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ReferralActivity.this, PricingActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).setCancelable(true);
                dialog.show();
            } else {
                confirmReferral();
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the save request from the form, replacing out-of-range or unreadable values with
     * fixed defaults instead of rejecting them. By this point confirmReferral has already chosen
     * to save.
     */
    private void saveSetting(){
        String upline = "0";
        String downline = "0";

        // The upline commission is capped here and not rejected. For example, 7500 produces a
        // warning toast and "5000" is sent.
        if(txt_upline.getCleanIntValue() > 5000 ){
            Toasty.warning(this, "Untuk keamanan, Maksimal komisi upline tidak boleh lebih dari 5000", Toast.LENGTH_LONG).show();
            upline = "5000";
        } else {
            upline = txt_upline.getCleanIntValueString();
        }

        downline = txt_downline.getCleanIntValueString();

        // The isEmpty check is needed because TextUtils.isDigitsOnly returns true for an empty
        // string. Anything with a sign or other characters is sent as "0".
        if (TextUtils.isEmpty(upline) || !TextUtils.isDigitsOnly(upline)) {
            upline = "0";
        }

        if (TextUtils.isEmpty(downline) || !TextUtils.isDigitsOnly(downline)) {
            downline = "0";
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("url", getString(R.string.endpoint)+"toko/referral/set_referral_setting.php");
        map.put("upline", upline);
        map.put("downline", downline);

        if(switch_aktif_ref.isChecked()){
            map.put("status_aktif", "aktif");
        } else {
            map.put("status_aktif", "tidak_aktif");
        }

        if(check_kostum.isChecked()){
            map.put("kostum", "1");
        } else {
            map.put("kostum", "0");
        }

        // If no radio button is checked, the registration type is sent as "otomatis", the same as
        // the first option.
        if(radio_ototmatis.isChecked()){
            map.put("tipe_daftar", "otomatis");
        } else if(radio_moderasi.isChecked()){
            map.put("tipe_daftar", "moderasi");
        } else if(radio_pilih_sendiri.isChecked()){
            map.put("tipe_daftar", "pilih_sendiri");
        } else {
            map.put("tipe_daftar", "otomatis");
        }

        // The maximum number of downlines must be a whole number from 1 to 50; anything else is
        // sent as "50". So "0", "80" and "abc" all become "50", while "12" is sent as typed.
        if(
                !TextUtils.isEmpty(max_referral.getText().toString())
                        && isInt(max_referral.getText().toString())
                        && Integer.parseInt(max_referral.getText().toString()) < 51
                        && Integer.parseInt(max_referral.getText().toString()) > 0
        ){
            map.put("max_downline", max_referral.getText().toString());
        } else {
            map.put("max_downline", "50");
        }

        // The two point keys are sent together only when both fields have text. Otherwise both are
        // left out of the request rather than sent as zero. Their values are not checked again
        // here.
        if(
                !TextUtils.isEmpty(txt_komisi_poin.getText().toString())
                && !TextUtils.isEmpty(max_poin_upline.getText().toString())
        ){
            map.put("komisi_poin_upline", txt_komisi_poin.getText().toString());
            map.put("max_poin_upline", max_poin_upline.getText().toString());

        }


        // Empty, unreadable or negative minimum-transaction values are sent as "0".
        if(
                !TextUtils.isEmpty(min_transaksi.getText().toString())
                && isInt(min_transaksi.getText().toString())
                && Integer.parseInt(min_transaksi.getText().toString()) >= 0
        ){
            map.put("min_transaksi", min_transaksi.getText().toString());
        } else {
            map.put("min_transaksi", "0");
        }

        // Request code 2 routes the reply to the save-result branch of onTaskCompleted.
        new HttpRequesterNew(ReferralActivity.this, map, 2, ReferralActivity.this);
        GueUtils.showSimpleProgressDialog(ReferralActivity.this,"", "Menyimpan Pengaturan Referral", false);
    }

    /**
     * The branches are tried in order, and only one runs. A change in active status, or a
     * still-active program with an upline commission over 2000, shows a dialog whose positive
     * button calls saveSetting, so the point-field checks further down are not reached on those
     * paths.
     */
    private void confirmReferral(){
        // Active at load and now switched off: this asks to confirm deactivation whatever the
        // other fields hold.
        if(default_state && !switch_aktif_ref.isChecked()){
            new AlertDialog.Builder(this)
                    .setTitle("Ubah pengaturan referral")
                    .setMessage("Non-aktifkan program referral pada aplikasi anda?")
                    .setPositiveButton("Non-aktifkan Referral", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            saveSetting();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Kembali", null)
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_warning_48px)
                    .show();
        }
        else if(txt_upline.getCleanIntValue() > 2000 && default_state && switch_aktif_ref.isChecked()){
            new AlertDialog.Builder(this)
                    .setTitle("Perhatian!")
                    .setMessage("Jumlah komisi upline terlalu besar, hal ini dapat di salah gunakan oleh member untuk melakukan pendaftaran masal.\n" +
                            "\n" +
                            "Dilarang menggunakan program ini untuk tujuan mengumpulkan member tanpa menjual produk, jika kedapatan melakukan hal ini aplikasi akan langsung kami nonaktifkan.")
                    .setPositiveButton("Saya Setuju", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            saveSetting();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Kembali", null)
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_warning_48px)
                    .show();
        }
        else if(!default_state && switch_aktif_ref.isChecked()){
            if(txt_upline.getCleanIntValue() > 2000){
                new AlertDialog.Builder(this)
                        .setTitle("Ubah pengaturan referral")
                        .setMessage("Jumlah komisi upline terlalu besar, hal ini dapat di salah gunakan oleh member untuk melakukan pendaftaran masal.\n" +
                                "\n" +
                                "Dilarang menggunakan program ini untuk tujuan mengumpulkan member tanpa menjual produk, jika kedapatan melakukan hal ini aplikasi akan langsung di nonaktifkan.")
                        .setPositiveButton("Setuju dan Aktifkan Referral", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                saveSetting();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Kembali", null)
                        .setCancelable(false)
                        .setIcon(R.drawable.ic_warning_48px)
                        .show();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("Ubah pengaturan referral")
                        .setMessage("Aktifkan program referral pada aplikasi anda?")
                        .setPositiveButton("Aktifkan Referral", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                saveSetting();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Kembali", null)
                        .setCancelable(false)
                        .setIcon(R.drawable.ic_warning_48px)
                        .show();
            }
        }
        else if(
                !TextUtils.isEmpty(txt_komisi_poin.getText().toString())
                        && TextUtils.isEmpty(max_poin_upline.getText().toString())
        ){
            // A commission with no daily maximum is blocked here. The error is shown on the
            // maximum field, which then takes focus.
            max_poin_upline.setError("Max poin upline tidak boleh kosong atau 0");
            max_poin_upline.requestFocus();
        }
        else if(
                !TextUtils.isEmpty(txt_komisi_poin.getText().toString())
                        && !isInt(txt_komisi_poin.getText().toString())
        ){
            // For example, a commission of "2.5" or "99999999999" stops here.
            txt_komisi_poin.setError("Jumlah poin tidak valid");
            txt_komisi_poin.requestFocus();
        }
        else if(
                !TextUtils.isEmpty(txt_komisi_poin.getText().toString())
                        && !isInt(max_poin_upline.getText().toString())
        ){
            // This runs only once the commission has passed isInt, so a non-integer maximum is the
            // remaining way the pair can be unreadable.
            max_poin_upline.setError("Max poin upline tidak valid");
            max_poin_upline.requestFocus();
        }
        else if(
                !TextUtils.isEmpty(txt_komisi_poin.getText().toString())
                        && !TextUtils.isEmpty(max_poin_upline.getText().toString())
                        && Integer.parseInt(txt_komisi_poin.getText().toString()) > 0
                        && Integer.parseInt(txt_komisi_poin.getText().toString()) > Integer.parseInt(max_poin_upline.getText().toString())
        ){
            // Reaching this branch with a non-empty commission means both fields passed isInt
            // above, so the parseInt calls cannot throw. A commission of 50 with a maximum of 20
            // stops here, while 20 with 50 goes on to save.
            txt_komisi_poin.setError("Jumlah poin melebihi jumlah maksimal poin upline dalam 1 hari");
            txt_komisi_poin.requestFocus();
        }
        else {
            // This is also reached when the commission is empty, in which case saveSetting leaves
            // out both point keys.
            saveSetting();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_barang, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onTaskCompleted(String result, int requestKode) {

        if(requestKode == 1){
            try {
                // A reply that isn't valid JSON, or an "ok" reply without a "data" object (which
                // makes data null), throws inside this block and ends with the load-error toast.
                // Any fields set before the failure keep their new values.
                JSONObject object = new JSONObject(result);
                if(object.optString("status").equals("ok")){
                    JSONObject data   = object.optJSONObject("data");

                    // The custom option is read from the "kostum_nama" key and is checked only for
                    // the exact string "1".
                    if(data.optString("kostum_nama").equals("1")){
                        check_kostum.setChecked(true);
                    } else {
                        check_kostum.setChecked(false);
                    }

                    // An unknown or missing registration type leaves the radio buttons as the
                    // layout set them.
                    switch (data.optString("tipe_daftar")){
                        case "otomatis":
                            radio_ototmatis.setChecked(true);
                            break;
                        case "moderasi":
                            radio_moderasi.setChecked(true);
                            break;
                        case "pilih_sendiri":
                            radio_pilih_sendiri.setChecked(true);
                            break;
                    }

                    txt_upline.setText(data.optString("komisi_upline"));
                    txt_downline.setText(data.optString("komisi_downline"));

                    // The point fields are filled only when the commission is not a JSON null
                    // (which optString returns as the text "null") and reads as a number from 1 to
                    // 1000. Otherwise they keep their current contents.
                    if(!data.optString("komisi_poin_upline").equals("null")
                            && data.optInt("komisi_poin_upline", 100) < 1001
                            && data.optInt("komisi_poin_upline", 100) > 0
                    ){
                        max_poin_upline.setEnabled(true);
                        max_poin_upline.setText(data.optString("max_poin_upline", "100"));

                        // Setting the commission fires the text watcher, which enables the maximum
                        // and may turn a "0" maximum into "100". The setText call on the next line
                        // then overwrites the maximum again, so the final value is the server's
                        // max_poin_upline or "1000" when that key is missing.
                        txt_komisi_poin.setText(data.optString("komisi_poin_upline", "0"));
                        max_poin_upline.setText(data.optString("max_poin_upline", "1000"));

                    }

                    // default_state is set only here, from the loaded status. confirmReferral
                    // relies on it to pick its dialog.
                    if(data.optString("status_referral").equals("aktif")){
                        switch_aktif_ref.setChecked(true);
                        default_state = true;
                    } else {
                        switch_aktif_ref.setChecked(false);
                        default_state = false;
                    }

                    // has() checks only that the key exists, so a JSON null value would be shown
                    // as the text "null".
                    if(data.has("max_downline")){
                        max_referral.setText(data.optString("max_downline"));
                    }

                    if(data.has("min_transaksi")){
                        min_transaksi.setText(data.optString("min_transaksi"));
                    }

                }

            } catch (Exception e) {
                Toasty.error(this, "Gagal memuat pengaturan referral", Toast.LENGTH_SHORT).show();
            }

            try {
                // Click handlers are attached only here, once a load response has arrived.
                // This happens whether or not the status is "ok" or the response could be read,
                // but the buttons do nothing until then.
                btn_riwayat_ref.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ReferralActivity.this, ReferralRiwayatActivity.class);
                        startActivity(intent);
                    }
                });

                // Each info button opens a dialog with fixed explanatory text and a close button
                // and changes nothing in the form. The last two use GueUtils.showMsg instead of
                // building an AlertDialog.
                info_upline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(ReferralActivity.this)
                                .setMessage("Ini merupakan jumlah komisi yang diberikan kepada member yang mengajak orang lain mendaftar pada aplikasi anda. Komisi ini akan langsung masuk ke saldo member apabila ada yang mendaftar dengan menggunakan kode referral.\n\n1 Kode Referral = 1 Perangkat/Device. Kode referral yang sebelumnya pernah digunakan untuk mendaftar disuatu android tidak akan mendapat komisi untuk pendaftaran kedua dengan kode referral yang sama.")
                                .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });

                info_downline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(ReferralActivity.this)
                                .setMessage("Ini merupakan jumlah komisi yang diberikan kepada member yang mendaftar dengan kode referral member lainnya. Komisi ini akan langsung masuk ke saldo member setelah pendaftaran berhasil.\n\n1 Kode Referral = 1 Perangkat/Device. Kode referral yang sebelumnya pernah digunakan untuk mendaftar disuatu android tidak akan mendapat komisi untuk pendaftaran kedua dengan kode referral yang sama.")
                                .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });

                max_downline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(ReferralActivity.this)
                                .setMessage("Untuk menghindari oknum yang melakukan pendaftaran member berulang kali dengan tujuan mendapatkan komisi, maka jumlah maksimal downline per member akan kami batasi.\n\nAnda bisa mengubah jumlah maksimal downline pada member, namun batas maksimal yang bisa anda input yaitu 50 dan minimal 1.\n\nSetelah tecapai limit, maka komisi yang masuk hanya ke downline saja.")
                                .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });

                min_transaksi_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(ReferralActivity.this)
                                .setMessage("Jumlah minimal produk yang telah dibeli dengan status 'SELESAI' yang harus dilakukan upline agar saldo masuk ke akun.\n\nKomisi yang tertahan ini hanya pada upline yang belum memenuhi syarat minimal transaksi, komisi downline tetap masuk.\n\nSetelah upline memenuhi syarat minimal transaksi, maka semua komisi yang tertahan akan masuk ke saldo upline.")
                                .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });




                info_komisi_poin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GueUtils.showMsg(ReferralActivity.this,
                                "Tiap downline yang menyelesaikan transaksi, maka upline akan mendapatkan poin.\n\n" +
                                        "Inputkan komisi poin ini sekecil mungkin, karena upline yang memiliki banyak downline, berpotensi mendapatkan terlalu banyak poin.\n" +
                                        "Set juga batasan maksimal poin upline dalam 1 hari pada kolom dibawah.\n\n" +
                                        "Dilarang membuat aplikasi dengan tujuan utama MLM menggunakan fitur ini.",
                        "Informasi Poin");

                    }
                });

                max_upline_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GueUtils.showMsg(ReferralActivity.this, "Jumlah maksimal poin yang bisa didapatkan oleh upline dalam 1 hari, yang mana poin tersebut didapat dari komisi transaksi oleh downline.\n" +
                                "\n" +
                                "Fitur ini ditujukan agar upline tidak mendapatkan terlalu banyak poin dalam 1 hari karena memiliki banyak downline yang melakukan transaksi.",
                                "Informasi Max Poin");

                    }
                });


            } catch (Exception e) { }

        }
        else if(requestKode == 2){
            // GueUtils.cekStatusRespon decides which toast appears. The form is not reloaded and
            // default_state keeps its loaded value, so a second save in the same session still
            // compares the switch against the status loaded at start.
            if(GueUtils.cekStatusRespon(result)){
                Toasty.success(this, "Pengaturan berhasil disimpan", Toast.LENGTH_SHORT).show();
            } else {
                Toasty.error(this, "Pengaturan gagal disimpan, silahkan coba kembali", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onTimeOut(int requestKode) {

    }

}
