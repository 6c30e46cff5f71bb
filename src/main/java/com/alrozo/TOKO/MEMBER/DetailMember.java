/*
 * Shows one member's profile to the store and lets the screen's user act on that account: change
 * its status, balance, points, phone verification, referral and membership level, log it out,
 * delete it, or contact it. Every server call is sent with an integer request code, and its
 * response comes back through onTaskCompleted, which branches on that code. Several actions end by
 * calling getdata again. The reloaded response goes through addData, which refills the views and
 * reattaches every click and switch listener with the fresh values. The Boolean field status is
 * shared by two switch listeners so that a switch set back by code is not treated as a user
 * change.
 */
package com.alrozo.TOKO.MEMBER;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.CHAT.RuangChat;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.ISelectedData;
import com.alrozo.OkhttpRequester;
import com.alrozo.PricingActivity;
import com.alrozo.R;
import com.alrozo.TOKO.MEMBER.HISTORY.DialogHistorySaldoMember;
import com.alrozo.TOKO.MEMBER.HISTORY.DialogHistoryTransaksiMember;
import com.alrozo.TOKO.NOTIFIKASI.DialogAddNotif;
import com.alrozo.TOKO.REFERRAL.ReferralRiwayatActivity;
import com.alrozo.TOKO.TRANSAKSI.TransaksiActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives every server response in onTaskCompleted as the AsyncTaskCompleteListener, and receives
 * the result reported through ISelectedData in onSelectedData.
 */
public class DetailMember extends AppCompatActivity implements AsyncTaskCompleteListener, ISelectedData {

    private RecyclerView rvView;
    /**
     * Recreated on each successful load that contains at least one address, then attached to
     * rvView.
     */
    private Recycler_Alamat_Member adapter;

    /**
     * HapusDialog, kurangp and welcomep are built only inside click handlers. The code 2, 4 and 6
     * responses check whether they are showing before dismissing them. Codes 4 and 6 are only
     * requested from inside welcomep and kurangp, so those dialogs exist by the time their
     * responses arrive.
     */
    Dialog HapusDialog,kurangp,welcomep;
    CardView card_referral;
    LinearLayout moderasi_linier;
    Button hapus,btn_logout,moderasi_btn,kirim_notif_member;
    ImageButton phone,chat,whatsapp,mail,tambah_saldo,kurang_saldo_m,edit_membersihp_user;
    TextView nama_user,email,hp,tagihan,proses,selesai,gender;
    TextView tanggal_daftar,tanggal_lahir,saldo_member,pass_salah,inisial,poin_member;
    TextView txt_kode,txt_detail_ref;
    Switch switch_ref,switch_verif_member,cek_aktif;
    ProgressBar progres_member;
    CircleImageView foto_profil;
    EditText cek_pass;
    /**
     * Member id taken from the launching intent. Nearly every request and every child dialog or
     * activity opened here receives it.
     */
    String id_user;
    /**
     * status is a one-shot guard for the cek_aktif and switch_verif_member listeners. Code sets it
     * to false just before setChecked undoes a user toggle. The listener then only resets it to
     * true and opens no confirmation dialog. kirim_notif makes the screen open the notification
     * dialog by itself once the data has loaded.
     */
    Boolean status = true,kirim_notif;
    Spinner spinner_membership_user;

    /**
     * These two lists run in parallel: entry i of list_namaship is the label shown at spinner
     * position i, and list_jsonship holds the full membership object for that same position.
     */
    ArrayList<String> list_namaship = new ArrayList<>();
    ArrayList<JSONObject> list_jsonship = new ArrayList<>();

    Button verifikasi_manual_member;
    /**
     * Created again on every tap of verifikasi_manual_member, so it always receives the email and
     * phone that the views show at that moment.
     */
    DialogVerifikasiManual dialogVerifikasiManual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_member);
        getSupportActionBar().setElevation(0.0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rvView = (RecyclerView) findViewById(R.id.rv_alamat_member);
        foto_profil = (CircleImageView)findViewById(R.id.foto_profil);
        nama_user = (TextView)findViewById(R.id.nama_user);
        moderasi_linier = (LinearLayout)findViewById(R.id.moderasi_linier);
        hp = (TextView)findViewById(R.id.hp);
        progres_member = (ProgressBar)findViewById(R.id.progres_member);
        kirim_notif_member = (Button)findViewById(R.id.kirim_notif_member);
        email = (TextView)findViewById(R.id.email);
        tagihan = (TextView)findViewById(R.id.tagihan);
        proses = (TextView)findViewById(R.id.proses);
        tanggal_daftar = (TextView)findViewById(R.id.tanggal_daftar);
        tambah_saldo = (ImageButton)findViewById(R.id.tambah_saldo);
        saldo_member = (TextView)findViewById(R.id.saldo_member);
        kurang_saldo_m = (ImageButton)findViewById(R.id.kurang_saldo_m);
        moderasi_btn = (Button)findViewById(R.id.moderasi_btn);
        selesai = (TextView)findViewById(R.id.selesai);
        btn_logout = (Button)findViewById(R.id.btn_logout);
        cek_aktif = (Switch)findViewById(R.id.cek_aktif);
        tanggal_lahir = (TextView)findViewById(R.id.tanggal_lahir);
        hapus = (Button)findViewById(R.id.hapus);
        gender = (TextView)findViewById(R.id.gender);
        inisial = (TextView)findViewById(R.id.inisial2);

        txt_kode = (TextView)findViewById(R.id.txt_kode);
        txt_detail_ref = (TextView)findViewById(R.id.txt_detail_ref);
        card_referral = (CardView)findViewById(R.id.card_referral);
        switch_ref = (Switch)findViewById(R.id.switch_ref);
        switch_verif_member = (Switch)findViewById(R.id.switch_verif_member);
        spinner_membership_user = (Spinner)findViewById(R.id.spinner_membership_user);
        edit_membersihp_user = (ImageButton) findViewById(R.id.edit_membersihp_user);

        poin_member = (TextView) findViewById(R.id.poin_member);

        verifikasi_manual_member = (Button) findViewById(R.id.verifikasi_manual_member);

        // The member id and the auto-notification flag both come from the intent. The flag
        // defaults to false when the extra is missing.
        id_user = getIntent().getStringExtra("id_user");
        kirim_notif = getIntent().getBooleanExtra("kirim_notif", false);
        // When opened to send a notification, the screen shows a progress dialog while the member
        // data loads. The notification button is clicked automatically at the end of addData.
        if (kirim_notif) {
            GueUtils.showSimpleProgressDialog(DetailMember.this, "", "Tunggu Sebentar", false);
        }
        // The first load. Its response arrives as code 1, and addData then builds the whole
        // screen.
        getdata();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the riwayat_saldo, log_akses, riwayat_poin and
        // riwayat_transaksi items that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_riwayat_saldo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Requests the member detail with request code 1. The first load calls it, and so do the
     * refreshes after balance, point and referral changes, so each call rebuilds the screen from
     * scratch.
     */
    private void getdata(){
        HashMap<String, String> pos = new HashMap<>();
        pos.put("url",getString(R.string.endpoint)+"toko/member/get_detail_member.php");
        pos.put("id_user", id_user);
        new HttpRequesterNew(DetailMember.this,pos,1, this);
    }

    @Override
    public void onTimeOut(int i) {

    }

    /**
     * Single entry point for every response. The code says which request it belongs to: 1 load, 2
     * delete, 3 account status, 4 balance top-up, 5 logout, 6 balance reduction, 7 referral
     * status, 8 phone verification, 9 membership level, 10 points.
     */
    @Override
    public void onTaskCompleted(String response, int code) {
        if (code == 1) {
            // Hides the inline spinner before addData fills the views, including when addData
            // later finishes the activity because the member was not found.
            progres_member.setVisibility(View.GONE);
            addData(response);
        }else if (code == 2) {
            // Delete response. Success only counts while the confirmation dialog is still on
            // screen. The activity then returns RESULT_OK, and return skips the status checks
            // below.
            try {
                JSONObject json = new JSONObject(response);
                if (json.optString("status").equals("ok")){
                    if (HapusDialog != null){
                        if (HapusDialog.isShowing()) {
                            HapusDialog.dismiss();
                            Toasty.success(DetailMember.this,"Member berhasil dihapus",Toast.LENGTH_LONG,true).show();
                            Intent i = new Intent();
                            setResult(RESULT_OK,i);
                            finish();
                            return;
                        }
                    }
                }
                // "transaksi" means the server refused because of transactions still in process,
                // which infoHapus explains. "gagal" is a plain failure. Any other status shows
                // nothing.
                if (json.optString("status").equals("transaksi")){
                    infoHapus();
                }else if (json.optString("status").equals("gagal")){
                    Toasty.error(DetailMember.this,"Member gagal dihapus",Toast.LENGTH_LONG).show();
                }
            }catch (JSONException e) {
                GueUtils.gagalUmum(DetailMember.this);
                e.printStackTrace();
            }
        }else if (code == 3) {
            // Account status response. The status sits in the first object of the "data" array,
            // not at the top level. A missing array or an empty array throws and lands in the
            // catch block.
            try {
                JSONObject json = new JSONObject(response);
                json.toString().replace("\\","");
                JSONArray array = json.getJSONArray("data");
                json = array.getJSONObject(0);
                if (json.optString("status").equals("ok")) {
                    new AlertDialog.Builder(DetailMember.this)
                            .setMessage("Perubahan berhasil disimpan")
                            .setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).show();
                    // Once the status change is accepted, the moderation bar no longer applies
                    // until the next load decides again.
                    moderasi_linier.setVisibility(View.GONE);
                }else if (json.optString("status").equals("transaksi")) {
                    // The server refused to deactivate the account, so the switch is put back to
                    // active. Setting status to false first stops the switch listener from opening
                    // the activation dialog for this change made by code.
                    status = false;
                    cek_aktif.setChecked(true);
                    infoHapus();
                }else {
                    GueUtils.gagalUmum(DetailMember.this);
                }
            }catch (JSONException e) {
                GueUtils.gagalUmum(DetailMember.this);
                e.printStackTrace();
            }
        }else if (code == 4) {
            // Top-up response. The dialog is dismissed and the data reloaded only if the top-up
            // dialog is still showing. Otherwise the success toast is the only effect.
            if (GueUtils.cekStatusRespon(response)) {
                Toasty.success(DetailMember.this, "Penambahan Saldo ke " + nama_user.getText().toString() + " berhasil disimpan",Toast.LENGTH_LONG).show();
                if (welcomep.isShowing()) {
                    welcomep.dismiss();
                    // The reload waits 1000 ms and is skipped if the activity is finishing or
                    // destroyed by then. Touching the views or opening a progress dialog on a dead
                    // activity would fail.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed() || isFinishing()) {

                            }else {
                                GueUtils.showSimpleProgressDialog(DetailMember.this, "", "Mengambil data saldo terbaru", false);
                                getdata();
                            }
                        }
                    }, 1000);

                }
            }else {
                Toasty.error(DetailMember.this, "Terjadi kesalahan saat merubah saldo, harap periksa kembali apakah saldo telah berubah.", Toast.LENGTH_LONG).show();
            }

        }else if (code == 5) {
            // Logout response. Only success gives feedback; a failed logout shows nothing.
            if (GueUtils.cekStatusRespon(response)) {
                Toasty.success(DetailMember.this, "Akun berhasil dikeluarkan dari perangkat member.",Toast.LENGTH_LONG).show();
            }
        }
        else if (code == 6) {
            // Reduction response, handled the same way as the top-up in code 4 but for the kurangp
            // dialog.
            if (GueUtils.cekStatusRespon(response)) {
                Toasty.success(DetailMember.this, "Pengurangan Saldo ke " + nama_user.getText().toString() + " berhasil disimpan",Toast.LENGTH_LONG).show();
                if (kurangp.isShowing()) {
                    kurangp.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed() || isFinishing()) return;
                            GueUtils.showSimpleProgressDialog(DetailMember.this, "", "Mengambil data saldo terbaru", false);
                            getdata();
                        }
                    }, 1000);
                }
            }else {
                Toasty.error(DetailMember.this, "Terjadi kesalahan saat merubah saldo, harap periksa kembali apakah saldo telah berubah.", Toast.LENGTH_LONG).show();
            }
        } else if (code == 7) {
            // Referral status response. On success, getdata runs at once, so the referral text and
            // the moderation bar are rebuilt from server data.
            if (GueUtils.cek_status(DetailMember.this, response)) {
                Toasty.success(DetailMember.this, "Status referral berhasil diubah",Toast.LENGTH_LONG).show();
                moderasi_linier.setVisibility(View.GONE);
                GueUtils.showSimpleProgressDialog(DetailMember.this, "", "Mengambil data terbaru", false);
                getdata();
            }else {
                Toasty.warning(DetailMember.this, "Status referral gagal diubah",Toast.LENGTH_LONG).show();
            }
        } else if (code == 8) {
            if (GueUtils.cek_status(DetailMember.this, response)) {
                Toasty.success(DetailMember.this, "Status verifikasi berhasil diubah",Toast.LENGTH_LONG).show();
            }else {
                Toasty.warning(DetailMember.this, "Status verifikasi gagal diubah",Toast.LENGTH_LONG).show();
                // Failed verification change: the switch is flipped back to its previous position.
                // status is set to false first so the listener only clears the flag and does not
                // ask for confirmation again.
                status = false;
                switch_verif_member.setChecked(!switch_verif_member.isChecked());
            }
        } else if (code == 9) {
            // Membership level response. It only shows a toast and does not reload, so the spinner
            // keeps the chosen entry either way.
            if (GueUtils.cek_status(DetailMember.this, response)) {
                Toasty.success(DetailMember.this, "Status level membership berhasil diubah",Toast.LENGTH_LONG).show();
            }else {
                Toasty.warning(DetailMember.this, "Status level membership gagal diubah",Toast.LENGTH_LONG).show();
            }
        } else if (code == 10) {
            // Points response. On success it reloads after 1000 ms with the same finishing and
            // destroyed guard as the balance codes. The points dialog was already dismissed when
            // the request was sent.
            if (GueUtils.cekStatusRespon(response)) {
                Toasty.success(DetailMember.this, "Poin berhasil diubah", Toast.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed() || isFinishing()) return;
                        GueUtils.showSimpleProgressDialog(DetailMember.this, "", "Mengambil data poin terbaru", false);
                        getdata();
                    }
                }, 1000);
            }else {
                Toasty.warning(DetailMember.this, "Poin gagal diubah", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Explains why a delete or deactivation was refused. The dialog can be left only through its
     * buttons, and the positive button opens TransaksiActivity.
     */
    private void infoHapus(){
        new AlertDialog.Builder(DetailMember.this)
                .setTitle("Perhatian")
                .setMessage("Akun hanya bisa di nonaktifkan/dihapus jika tidak ada transaksi yang berstatus proses pada member yang bersangkutan.\n\nPastikan tidak ada transaksi yang masih diproses pada member ini")
                .setPositiveButton("Buka Tab Proses Transaksi", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(DetailMember.this, TransaksiActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setCancelable(false).setIcon(R.drawable.ic_warning_48px).show();
    }

    /**
     * Parses the code 1 response and builds the screen. Any status other than "ok" finishes the
     * activity with RESULT_OK. A JSON error shows a general failure and leaves the activity open,
     * possibly with some views already filled.
     */
    private void addData(String response){
        try {
            ArrayList<list_alamat_member> itemlist = new ArrayList<>();
            JSONObject json = new JSONObject(response);
            if (json.optString("status").equals("ok")) {
                if (json.has("alamat")){
                    JSONArray jsonArray = json.optJSONArray("alamat");
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0){
                            for (int i = 0; i < jsonArray.length(); i++){
                                JSONObject object = jsonArray.getJSONObject(i);
                                // Addresses whose status is "none" are skipped. If every entry is
                                // skipped, the adapter is still built with an empty list.
                                if (object.optString("status").equals("none")) {
                                    continue;
                                }
                                // Joins the address parts with irregular separators. For example,
                                // kecamatan "A", kota "B", provinsi "C" and kode_pos "123" give
                                // "A,B ,C  , kode pos 123".
                                String alamat = object.optString("kecamatan") +","+ object.optString("kota") +" ,"+ object.optString("provinsi")+"  , kode pos "+ object.optString("kode_pos");
                                String alamat_lengkap = object.optString("alamat_lengkap");
                                // Recipient line such as "Sari (0812)": the name, then the phone
                                // number in parentheses.
                                String penerima = object.optString("nama_penerima") +" (" +object.optString("nomor_telepon") +")";

                                list_alamat_member place = new list_alamat_member(object.optInt("id_alamat"), alamat, alamat_lengkap,penerima, object.optInt("default_ekspedisi"));
                                itemlist.add(place);
                            }
                            // Only runs when the address array has at least one element. A
                            // missing, null or empty array leaves the RecyclerView with whatever
                            // adapter it already had.
                            adapter = new Recycler_Alamat_Member(DetailMember.this,itemlist);
                            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
                            rvView.setLayoutManager(layoutManager);
                            rvView.setHasFixedSize(true);
                            rvView.setAdapter(adapter);
                        }
                    }
                }

                JSONObject js = json.optJSONObject("data");
                if (js != null) {
                    // The profile block is filled only when data.id_user exists and consists of
                    // digits. Otherwise every view and listener below is left as it was.
                    if (js.has("id_user") && TextUtils.isDigitsOnly(js.optString("id_user"))) {
                        // Android's JSONObject.optString turns a JSON null into the text "null",
                        // so both that text and an empty string mean there is no photo and the
                        // initial letter is shown instead.
                        if (!js.optString("foto_profil").equals("null") && !js.optString("foto_profil").equals("")) {
                            inisial.setVisibility(View.GONE);
                            Picasso.with(DetailMember.this).load(js.optString("foto_profil"))
                                    .centerInside().resize(250,250).noFade()
                                    .placeholder(R.drawable.bg_circle)
                                    .into(foto_profil);
                        } else {
                            inisial.setVisibility(View.VISIBLE);
                            String nama = js.optString("nama_user").toUpperCase();
                            // Uses the first character of the upper-cased name, so "budi" shows
                            // "B". An empty name shows an empty label instead of failing on
                            // charAt.
                            String initial = nama.isEmpty() ? "" : String.valueOf(nama.charAt(0));
                            inisial.setText(initial);

                        }
                        saldo_member.setText(GueUtils.getAngkaHarga(js.optString("jumlah_saldo")));

                        // The points row appears when the store has points enabled or when this
                        // member already holds points, so existing points stay visible and
                        // editable even with the feature off. Both buttons open
                        // showDialogUbahPoin, which tells adding from subtracting by its argument.
                        if (GueUtils.getStatusPoin(DetailMember.this) || js.optInt("jumlah_poin",0) > 0) {
                            findViewById(R.id.line_member_poin).setVisibility(View.VISIBLE);
                            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linier_member_poin);
                            ImageButton tambah_poin = (ImageButton) findViewById(R.id.tambah_poin);
                            ImageButton kurang_poin = (ImageButton) findViewById(R.id.kurang_poin);
                            linearLayout.setVisibility(View.VISIBLE);
                            // A missing or non-numeric jumlah_poin is shown as 0.
                            // showDialogUbahPoin later parses this text as the member's current
                            // points.
                            poin_member.setText(String.valueOf(js.optInt("jumlah_poin", 0)));
                            tambah_poin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showDialogUbahPoin("Penambahan");
                                }
                            });
                            kurang_poin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showDialogUbahPoin("Pengurangan");
                                }
                            });
                        }

                        ImageView imageView = (ImageView) findViewById(R.id.verified);
                        imageView.setVisibility(View.VISIBLE);
                        // Only the text "1" counts as a verified email. Every other value shows
                        // the exit icon, and tapping it explains that the email is not verified.
                        if (js.optString("status_email").equals("1")) {
                            imageView.setImageResource(R.drawable.tick);
                        }else {
                            imageView.setImageResource(R.drawable.exit);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Toasty.info(DetailMember.this,"Email ini belum diverifikasi", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        nama_user.setText(js.optString("nama_user"));
                        email.setText(js.optString("email_user"));
                        hp.setText(js.optString("nomor_telepon"));
                        // A tanggal_lahir of exactly two spaces counts as not filled in. Any other
                        // value, even an empty one, is shown after the "Tgl Lahir " prefix.
                        if (!js.optString("tanggal_lahir").equals("  ")) {
                            tanggal_lahir.setText("Tgl Lahir " + js.optString("tanggal_lahir"));
                        }else {
                            tanggal_lahir.setText("Tgl Lahir belum di isi");
                        }

                        // Gender is "not filled in" only when the field is JSON null or the text
                        // "null". An empty string is shown as it is.
                        if (js.optString("jenis_kelamin").equals("null")) {
                            gender.setText("Jenis kelamin belum di isi");
                        }else {
                            gender.setText(js.optString("jenis_kelamin"));
                        }

                        // When firebase is "1", the registration date gets a suffix saying the
                        // account was created with a Google account.
                        if (js.optString("firebase").equals("1")) {
                            tanggal_daftar.setText("Tgl Daftar " + js.optString("tanggal_daftar")+", menggunakan akun google.");
                        } else {
                            tanggal_daftar.setText("Tgl Daftar " + js.optString("tanggal_daftar"));
                        }

                        // The balance is passed as an int and captured by the reduction dialog as
                        // its upper bound. It only changes when a reload runs addData and
                        // initialize again.
                        initialize(js.optString("nomor_telepon"),js.optString("email_user"),id_user,nama_user.getText().toString(),js.optInt("jumlah_saldo"));

                        // Chooses how the account status is shown. "aktif" checks the switch and
                        // may offer referral approval. "moderasi" and "tidak_aktif" show the
                        // moderation bar with different actions. Any other value only unchecks the
                        // switch.
                        if (js.optString("status_akun").equals("aktif")) {
                            cek_aktif.setChecked(true);
                            // A member whose referral request is pending (status_referral "1")
                            // while the store's referral setting is active gets an approve button.
                            // Confirming it checks switch_ref, and that switch's listener sends
                            // the code 7 request.
                            if (js.optString("status_referral").equals("1") && js.optString("setting_ref").equals("aktif")) {
                                moderasi_linier.setVisibility(View.VISIBLE);
                                TextView txt_moderasi_status = (TextView) findViewById(R.id.txt_moderasi_status);
                                txt_moderasi_status.setText("Member ini telah mengajukan untuk bergabung ke program referral.");
                                moderasi_btn.setText("Aktifkan Referral");
                                moderasi_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        new AlertDialog.Builder(DetailMember.this)
                                                .setMessage("Aktifkan program referral pada akun member ini?")
                                                .setPositiveButton("Aktifkan Referral", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        switch_ref.setChecked(true);
                                                    }
                                                }).setNegativeButton("Batal",null).show();
                                    }
                                });
                            }
                        }else if (js.optString("status_akun").equals("moderasi")){
                            moderasi_linier.setVisibility(View.VISIBLE);
                            // In moderation, the button simulates a tap on cek_aktif. The
                            // unchecked switch becomes checked, which opens the same activation
                            // confirmation that a direct tap would.
                            moderasi_btn = (Button)findViewById(R.id.moderasi_btn);
                            moderasi_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    cek_aktif.performClick();
                                }
                            });
                            cek_aktif.setChecked(false);
                        }else if (js.optString("status_akun").equals("tidak_aktif")){
                            // The account is marked as deleted by the member. The bar turns into a
                            // red delete prompt, and its button runs the same typed-name delete
                            // flow as the hapus button.
                            moderasi_linier.setVisibility(View.VISIBLE);
                            TextView txt_moderasi_status = (TextView) findViewById(R.id.txt_moderasi_status);
                            txt_moderasi_status.setTextColor(Color.RED);
                            txt_moderasi_status.setText("Akun ini sudah dihapus oleh member, Akun akan benar-benar dihapus setelah 7 hari. Jika anda ingin langsung melakukan penghapusan, tekan tombol dibawah:");
                            moderasi_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    hapus.performClick();
                                }
                            });
                            moderasi_btn.setText("Hapus Akun");
                            moderasi_btn.setBackgroundResource(R.drawable.ripple_button_red);
                            cek_aktif.setChecked(false);
                        }else {
                            cek_aktif.setChecked(false);
                        }

                        // Captured once per load, so the quota check uses the count from the last
                        // load. For free and lite tiers, sending is allowed only when the count is
                        // 20 or less; a missing count defaults to 20, so it passes. With a count
                        // of 21, or a null object, the upgrade prompt appears. Other tiers always
                        // open the dialog.
                        JSONObject data_notif = js.optJSONObject("notif");
                        kirim_notif_member.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String tipe_premium = GueUtils.tipePremium(DetailMember.this);
                                if (tipe_premium.equals("free") || tipe_premium.equals("lite")) {
                                    if (data_notif != null && data_notif.optInt("total", 20) <= 20) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("id_user", id_user);
                                        bundle.putString("nama_user", nama_user.getText().toString());
                                        // "panggil" is set to false in the arguments passed to
                                        // DialogAddNotif.
                                        bundle.putBoolean("panggil", false);  
                                        FragmentManager fm = getSupportFragmentManager();
                                        DialogAddNotif tambah_produk_dialog = new DialogAddNotif();
                                        tambah_produk_dialog.setArguments(bundle);
                                        tambah_produk_dialog.show(fm, "notif");
                                    } else {
                                        new AlertDialog.Builder(DetailMember.this)
                                                .setMessage("Kuota push notifikasi anda telah terpenuhi, silahkan upgrade paket Anda.")
                                                .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialogInterface, int i) {

                                                        Intent intent = new Intent(DetailMember.this, PricingActivity.class);
                                                        startActivity(intent);
                                                        dialogInterface.dismiss();
                                                    }
                                                })
                                                .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                    }
                                                }).setCancelable(false).show();
                                    }
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id_user", id_user);
                                    bundle.putString("nama_user", nama_user.getText().toString());
                                    bundle.putBoolean("panggil", false);  
                                    FragmentManager fm = getSupportFragmentManager();
                                    DialogAddNotif tambah_produk_dialog = new DialogAddNotif();
                                    tambah_produk_dialog.setArguments(bundle);
                                    tambah_produk_dialog.show(fm, "notif");
                                }
                            }
                        });

                        // Attached after the initial setChecked calls above, so on the first load
                        // filling in the status opens no dialog. When status is true, each toggle
                        // asks for confirmation. Confirming sends request code 3 with the new
                        // status. Batal sets status to false and reverts the switch. The dialogs
                        // cannot be cancelled outside their buttons, so every toggle ends either
                        // sent or reverted.
                        cek_aktif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton view, final boolean isChecked) {
                                if (status) {
                                    if (isChecked){
                                        new AlertDialog.Builder(DetailMember.this)
                                                .setTitle("Akifkan akun")
                                                .setMessage("Apa anda yakin ingin Akifkan Akun ini?")
                                                .setCancelable(false)
                                                .setPositiveButton("Aktifkan", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                        HashMap<String, String> url = new HashMap<>();
                                                        // Status changes go through OkhttpRequester to the
                                                        // R.string.help base, which also needs the store's
                                                        // id_aplikasi. The load and delete calls use
                                                        // HttpRequesterNew and the R.string.endpoint base.
                                                        url.put("url", getString(R.string.help) + "toko/member/ganti_status.php");
                                                        url.put("id_aplikasi", GueUtils.id_aplikasi(DetailMember.this));
                                                        url.put("id_user", js.optString("id_user"));
                                                        url.put("status", "aktif");
                                                        new OkhttpRequester(DetailMember.this, url, 3, DetailMember.this);
                                                        GueUtils.showSimpleProgressDialog(DetailMember.this,"","Mengaktifkan akun", false);
                                                    }
                                                })
                                                .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                        status = false;
                                                        cek_aktif.setChecked(false);
                                                    }
                                                }).setIcon(R.drawable.ic_warning_48px).show();
                                    }else {
                                        new AlertDialog.Builder(DetailMember.this)
                                                .setTitle("Nonaktifkan akun")
                                                .setMessage("Apa anda yakin ingin Nonaktifkan Akun ini?")
                                                .setCancelable(false)
                                                .setPositiveButton("Non-Aktifkan", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                        HashMap<String, String> url = new HashMap<>();
                                                        url.put("url", getString(R.string.help) + "toko/member/ganti_status.php");
                                                        url.put("id_aplikasi", GueUtils.id_aplikasi(DetailMember.this));
                                                        url.put("id_user", js.optString("id_user"));
                                                        url.put("status", "tidak_aktif");
                                                        new OkhttpRequester(DetailMember.this, url, 3, DetailMember.this);
                                                        GueUtils.showSimpleProgressDialog(DetailMember.this,"","Nonaktifkan Akun", false);
                                                    }
                                                })
                                                .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                        status = false;
                                                        cek_aktif.setChecked(true);
                                                    }
                                                }).setIcon(R.drawable.ic_warning_48px).show();
                                    }
                                }else {
                                    // This call came from a reverting setChecked, so the only work
                                    // left is to re-arm the guard for the next real toggle.
                                    status = true;
                                }

                            }
                        });

                        // Only no_valid "2" counts as a verified phone number. As with cek_aktif,
                        // the state is set before the listener is attached.
                        if (js.optString("no_valid").equals("2")) {
                            switch_verif_member.setChecked(true);
                        } else {
                            switch_verif_member.setChecked(false);
                        }

                        // Uses the same confirm-or-revert pattern and the same shared status guard
                        // as cek_aktif. Confirming sends code 8 with "2" to verify or "0" to clear
                        // verification.
                        switch_verif_member.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton view, final boolean isChecked) {
                                if (status) {
                                    if (isChecked){
                                        new AlertDialog.Builder(DetailMember.this)
                                                .setTitle("Verifikasi nomor hp?")
                                                .setMessage("Apakah anda yakin ingin membuat nomor hp ini berstatus 'diverifikasi'?\n\nLakukan hal ini jika member mengalami kendala saat melakukan verifikasi no hp.\nJika anda tidak mengaktifkan fitur verifikasi no hp, jangan aktifkan opsi ini.")
                                                .setCancelable(false)
                                                .setPositiveButton("Verifikasi", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                        HashMap<String, String> url = new HashMap<>();
                                                        url.put("url", getString(R.string.help) + "toko/member/verifmanual.php");
                                                        url.put("id_aplikasi", GueUtils.id_aplikasi(DetailMember.this));
                                                        url.put("id_user", js.optString("id_user"));
                                                        url.put("status", "2");
                                                        new OkhttpRequester(DetailMember.this, url, 8, DetailMember.this);
                                                        GueUtils.showSimpleProgressDialog(DetailMember.this);
                                                    }
                                                })
                                                .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                        status = false;
                                                        switch_verif_member.setChecked(false);
                                                    }
                                                }).setIcon(R.drawable.ic_warning_48px).show();
                                    }else {
                                        new AlertDialog.Builder(DetailMember.this)
                                                .setTitle("Batalkan verifikasi nomor?")
                                                .setMessage("Apakah anda yakin ingin membuat nomor hp ini berstatus 'belum diverifikasi'?\n\nLakukan hal ini jika anda ingin membuat member melakukan verifikasi nomor hp ulang.\nLayar verifikasi nomor hp akan muncul jika anda memiliki paket bisnis dan mengaktifkan fitur verifikasi no hp.")
                                                .setCancelable(false)
                                                .setPositiveButton("Batalkan Verifikasi", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                        HashMap<String, String> url = new HashMap<>();
                                                        url.put("url", getString(R.string.help) + "toko/member/verifmanual.php");
                                                        url.put("id_aplikasi", GueUtils.id_aplikasi(DetailMember.this));
                                                        url.put("id_user", js.optString("id_user"));
                                                        url.put("status", "0");
                                                        new OkhttpRequester(DetailMember.this, url, 8, DetailMember.this);
                                                        GueUtils.showSimpleProgressDialog(DetailMember.this);
                                                    }
                                                })
                                                .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                        status = false;
                                                        switch_verif_member.setChecked(true);
                                                    }
                                                }).setIcon(R.drawable.ic_warning_48px).show();
                                    }
                                }else {
                                    status = true;
                                }

                            }
                        });

                        // Reads the transaction counts from the top-level "transaksi" array, not
                        // from "data". If the array is missing or empty, an exception is thrown,
                        // so the listeners below are not attached on this load.
                        JSONArray array = json.getJSONArray("transaksi");
                        JSONObject transaksi = array.getJSONObject(0);

                        tagihan.setText(transaksi.optString("invoice"));
                        proses.setText(transaksi.optString("diproses"));
                        selesai.setText(transaksi.optString("sukses"));

                        // Each tap builds a new delete dialog. The member's name is only shown in
                        // the text and hint and must be typed in to confirm.
                        hapus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                HapusDialog = new Dialog(DetailMember.this);
                                HapusDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                                View deletemember = getLayoutInflater().inflate(R.layout.dialog_add_deletemember, null);

                                HapusDialog.setContentView(deletemember);
                                HapusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                Button hapus_user = (Button)deletemember.findViewById(R.id.hapus);
                                TextView txt_confirm = (TextView)deletemember.findViewById(R.id.txt_confirm);
                                txt_confirm.setText("Apa anda yakin ingin mengapus user dengan nama "+ js.optString("nama_user")+"?\nSemua data-data transaksi,favorit,cart, dan alamat user akan dihapus!\n\nUntuk menghapus silahkan ketik\n\n"+js.optString("nama_user")+"\n\npada kolom dibawah.");
                                cek_pass = (EditText)deletemember.findViewById(R.id.password_member);
                                cek_pass.setHint("Ketik "+js.optString("nama_user"));
                                pass_salah = (TextView)deletemember.findViewById(R.id.pass_salah);

                                hapus_user.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // An empty entry gets its own error, so pass_salah appears
                                        // only after a wrong, non-empty name.
                                        if (TextUtils.isEmpty(cek_pass.getText().toString())) {
                                            cek_pass.setError("Masukkan "+js.optString("nama_user")+" untuk menghapus member ini");
                                            cek_pass.requestFocus();
                                            return;
                                        }
                                        // The match ignores case and surrounding spaces, so typing
                                        // " budi " matches "Budi". A match falls through to the
                                        // request, while a mismatch shows the error and pass_salah
                                        // and stops there.
                                        if (cek_pass.getText().toString().trim().equalsIgnoreCase(js.optString("nama_user").trim())) {
                                        } else {
                                            cek_pass.setError("Masukkan "+js.optString("nama_user")+" untuk menghapus member ini");
                                            cek_pass.requestFocus();
                                            pass_salah.setVisibility(View.VISIBLE);
                                            return;
                                        }

                                        HashMap<String, String> pos = new HashMap<>();
                                        pos.put("url",getString(R.string.endpoint)+"toko/member/delete_member.php");
                                        pos.put("id_user", js.optString("id_user"));
                                        // Sent with code 2. The HapusDialog stays open while
                                        // waiting, because the success branch in onTaskCompleted
                                        // requires it to be showing.
                                        new HttpRequesterNew(DetailMember.this,pos,2, DetailMember.this);
                                        GueUtils.showSimpleProgressDialog(DetailMember.this,"","Menghapus member...", false);

                                    }
                                });
                                HapusDialog.show();
                            }
                        });

                        btn_logout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new AlertDialog.Builder(DetailMember.this)
                                        .setMessage("Keluarkan akun ini dari perangkat member?")
                                        .setPositiveButton("Keluarkan", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                HashMap<String, String> pos = new HashMap<>();
                                                pos.put("url",getString(R.string.endpoint)+"toko/member/logout_member.php");
                                                pos.put("id_user", js.optString("id_user"));
                                                // Code 5 asks the server to sign the member out of
                                                // their device. The confirmation is dismissed
                                                // immediately, without waiting for the response.
                                                new HttpRequesterNew(DetailMember.this,pos,5, DetailMember.this);
                                                GueUtils.showSimpleProgressDialog(DetailMember.this,"","Melakukan Logout member...", false);
                                                dialogInterface.dismiss();
                                            }
                                        }).setNegativeButton("Batal",null).show();
                            }
                        });

                        // This must run after kirim_notif_member has its listener, which is why it
                        // comes near the end. If an exception stops addData earlier, the automatic
                        // click never happens.
                        if (kirim_notif) {
                            kirim_notif_member.performClick();
                        }

                        // The referral card and switch only exist when the store's referral
                        // setting is "aktif". Otherwise switch_ref never gets a listener on this
                        // load.
                        if (js.optString("setting_ref").equals("aktif")) {
                            card_referral.setVisibility(View.VISIBLE);
                            if (js.optString("kode_referral").equals("null") || js.optString("kode_referral").equals("")) {
                                txt_kode.setText("Kode referral belum dibuat");
                            }else {
                                txt_kode.setText("Kode Referral  :  "+js.optString("kode_referral"));
                            }
                            txt_detail_ref.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(DetailMember.this, ReferralRiwayatActivity.class);
                                    intent.putExtra("id_user", id_user);
                                    startActivity(intent);
                                }
                            });

                            // "2" means active. The pending value "1" is shown as not active here
                            // and is handled by the moderation bar above.
                            if (js.optString("status_referral").equals("2")) {
                                switch_ref.setText("Status Referral (Aktif)");
                                switch_ref.setChecked(true);
                            } else {
                                switch_ref.setText("Status Referral (Tidak Aktif)");
                                switch_ref.setChecked(false);
                            }

                            // Set after the switch state above, so filling it in sends nothing on
                            // the first load. This listener has no status guard: every later
                            // change, including the one made by the referral approval button,
                            // sends code 7 with "2" or "0".
                            switch_ref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton view, final boolean isChecked) {
                                    if (isChecked){
                                        DetailMember.this.setStatusReferral("2");
                                    }else {
                                        DetailMember.this.setStatusReferral("0");
                                    }

                                }
                            });
                        }

                        JSONArray jsonArray_membership = json.optJSONArray("membership");
                        if (jsonArray_membership != null) {
                            // The spinner is filled only when the array has at least one element
                            // and the first one is not null. Otherwise the spinner and the edit
                            // button keep what they had from the previous load.
                            if (jsonArray_membership.length() > 0 && !jsonArray_membership.isNull(0)) {
                                // The data is reloaded after every change, so start from empty lists
                                list_jsonship.clear();
                                list_namaship.clear();
                                for (int i = 0; i < jsonArray_membership.length(); i++){
                                    list_jsonship.add(jsonArray_membership.getJSONObject(i));
                                    list_namaship.add(jsonArray_membership.getJSONObject(i).optString("nama_ship"));
                                }
                                ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,list_namaship);
                                spinner_membership_user.setAdapter(adapter);
                                // The spinner stays locked until the edit button is tapped. The
                                // first tap unlocks it and shows a check icon. The second tap
                                // saves the selected position's membership object and locks it
                                // again.
                                spinner_membership_user.setEnabled(false);
                                edit_membersihp_user.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!spinner_membership_user.isEnabled()) {
                                            spinner_membership_user.setEnabled(true);
                                            edit_membersihp_user.setBackgroundResource(R.drawable.btn_bg3_green);
                                            edit_membersihp_user.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_24px));
                                        }else {
                                            try {
                                                // The spinner position indexes list_jsonship, which
                                                // relies on the two lists being filled in the same
                                                // order. Any exception is only printed, and the
                                                // spinner still returns to its locked state.
                                                saveMembership(list_jsonship.get(spinner_membership_user.getSelectedItemPosition()));
                                            }catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            spinner_membership_user.setEnabled(false);
                                            edit_membersihp_user.setBackgroundResource(R.drawable.btn_bg3);
                                            edit_membersihp_user.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_edit));

                                        }
                                    }
                                });
                            }
                        }

                        verifikasi_manual_member.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog receives the email and phone that the views currently
                                // show, and initialize must run before show.
                                dialogVerifikasiManual = new DialogVerifikasiManual(DetailMember.this, id_user, email.getText().toString(), hp.getText().toString());
                                dialogVerifikasiManual.initialize();
                                dialogVerifikasiManual.show();
                            }
                        });

                    }
                }
            }else {
                // Any status other than "ok" closes the screen with RESULT_OK, the same result as
                // a successful delete.
                Toasty.error(DetailMember.this,"Member tidak ditemukan",Toast.LENGTH_LONG,true).show();
                Intent i = new Intent();
                setResult(RESULT_OK,i);
                finish();
            }
        } catch (JSONException e) {
            GueUtils.gagalUmum(DetailMember.this);
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the selected object has no id_ship. Otherwise it sends code 9 and shows a
     * progress dialog until the response arrives.
     */
    private void saveMembership(JSONObject jsonObject) {
        if (jsonObject.has("id_ship")) {
            HashMap<String, String> data = new HashMap<>();
            data.put("url", getString(R.string.help) + "toko/member/set_membership.php");
            data.put("id_aplikasi", GueUtils.id_aplikasi(this));
            data.put("id_user", id_user);
            data.put("id_ship", jsonObject.optString("id_ship"));
            new OkhttpRequester(this, data, 9, this);
            GueUtils.showSimpleProgressDialog(DetailMember.this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up button returns RESULT_CANCELED. Only a delete or a "member not found" response
        // return RESULT_OK.
        if (id == android.R.id.home) {
            Intent i = new Intent();
            setResult(RESULT_CANCELED,i);
            finish();
        }else if (id == R.id.riwayat_saldo){
            String tipe_premium = GueUtils.tipePremium(DetailMember.this);
            // Balance history is refused only for the "free" tier. Every other tier opens the
            // dialog with the member id.
            if (tipe_premium.equals("free")) {
                new AlertDialog.Builder(DetailMember.this)
                        .setMessage("Fitur riwayat penggunaan saldo dapat diakses dengan paket premium alroZo [LITE, PRO, BISNIS].")
                        .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {

                                Intent intent = new Intent(DetailMember.this, PricingActivity.class);
                                startActivity(intent);
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).setCancelable(false).show();
            }else {
                DialogHistorySaldoMember dialogTrxSaldo = new DialogHistorySaldoMember(id_user);
                dialogTrxSaldo.show(getSupportFragmentManager(),"riwayat_saldo");
            }
        }
        else if (id == R.id.log_akses){
            DialogLogAkses dialogLogAkses = new DialogLogAkses();
            dialogLogAkses.setId_user(id_user);
            dialogLogAkses.show(getSupportFragmentManager(), "logmember");
        }
        else if (id == R.id.riwayat_poin){
            // The points history gets the id through fragment arguments, while the balance and
            // transaction history dialogs take it in their constructors.
            DialogHistoryPoinMember dialogHistoryMember = new DialogHistoryPoinMember();

            Bundle bundle = new Bundle();
            bundle.putString("id_user", id_user);
            dialogHistoryMember.setArguments(bundle);
            dialogHistoryMember.show(getSupportFragmentManager(),"riwayat_saldo");
        } else if (id == R.id.riwayat_transaksi) {
            DialogHistoryTransaksiMember dialogHistoryTransaksiMember = new DialogHistoryTransaksiMember(id_user);
            dialogHistoryTransaksiMember.show(getSupportFragmentManager(),"riwayat_transaksi");
        }

        // The superclass call runs for every item, including those already handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on each successful load and replaces every contact and balance listener. The captured
     * phone, email, name and balance therefore always come from the latest response.
     */
    private void initialize(final String no_hp,final String email,final String id_user, final String nama, final int saldo_awal){
        phone = (ImageButton)findViewById(R.id.phone);
        chat = (ImageButton)findViewById(R.id.chat);
        whatsapp = (ImageButton)findViewById(R.id.whatsapp);
        mail = (ImageButton)findViewById(R.id.mail);

        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only fills in the number in the dialer. It does not place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+no_hp));
                startActivity(intent);
            }
        });

        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty number does nothing. A leading 0 is replaced with 62 so the number is
                // in international form, for example "0812345" becomes "62812345", and the
                // WhatsApp send link is then opened with it.
                if (no_hp.length() > 0){
                    String phoneNumber = no_hp;
                    String digit_awal = String.valueOf(phoneNumber.charAt(0));
                    if(digit_awal.equals("0")){
                        phoneNumber = "62"+phoneNumber.substring(1);
                    }
                    Uri uri = Uri.parse("https://api.whatsapp.com/send?phone="+phoneNumber);
                    Intent intent  = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });

        mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    // The address is URI-encoded before being put into a mailto URI, and a chooser
                    // is shown. If no app can handle it, the exception is swallowed and nothing
                    // happens.
                    intent.setData(Uri.parse("mailto:" + Uri.encode(email)));
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                }catch(ActivityNotFoundException e){
                }
            }
        });

        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the chat screen with fixed extras ("admin" and "Chat Admin") plus this
                // member's id.
                Intent i = new Intent(DetailMember.this, RuangChat.class);
                i.putExtra("id_barang", "admin");
                i.putExtra("id_user", id_user);
                i.putExtra("nama_barang", "Chat Admin");
                startActivity(i);

            }
        });

        tambah_saldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tipe_premium = GueUtils.tipePremium(DetailMember.this);
                // Manual top-up is refused only for the "free" tier. Other tiers get a dialog that
                // is stored in welcomep so the code 4 response can dismiss it.
                if (tipe_premium.equals("free")) {
                    new AlertDialog.Builder(DetailMember.this)
                            .setMessage("Fitur TopUp manual dapat diakses dengan paket premium alroZo PRO dan BISNIS.")
                            .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    Intent intent = new Intent(DetailMember.this, PricingActivity.class);
                                    startActivity(intent);
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).setCancelable(false).show();
                }else {
                    welcomep = new Dialog(DetailMember.this);
                    welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    View tambah_saldo = getLayoutInflater().inflate(R.layout.dialog_topup_saldo, null);

                    welcomep.setContentView(tambah_saldo);
                    welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    TextView judul_topup = (TextView)tambah_saldo.findViewById(R.id.judul_topup);
                    final EditTextCurrency jumlah_top = (EditTextCurrency)tambah_saldo.findViewById(R.id.jumlah_top);
                    final EditText catatan_perubahan_add = (EditText)tambah_saldo.findViewById(R.id.catatan_perubahan_add);

                    Button btn_topup = (Button)tambah_saldo.findViewById(R.id.btn_topup);
                    Button batal_topup = (Button)tambah_saldo.findViewById(R.id.batal_topup);

                    judul_topup.setText("TopUp Saldo ke\n"+nama);

                    GueUtils.showKeyboard(DetailMember.this, jumlah_top);

                    btn_topup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The amount is read as a clean integer from the currency field, so
                            // anything below 1, including an empty field, is rejected. A valid
                            // amount is confirmed again before the request is sent.
                            if (jumlah_top.getCleanIntValue() < 1){
                                jumlah_top.setError("Jumlah tidak boleh dibawah Rp1");
                                jumlah_top.requestFocus();
                            }else {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(jumlah_top.getWindowToken(), 0);
                                new AlertDialog.Builder(DetailMember.this)
                                        .setTitle("Konfirmasi Penambahan Saldo Topup")
                                        .setMessage("Jumlah " + GueUtils.getAngkaHarga(jumlah_top.getText().toString()) + " akan ditambahkan ke saldo " + nama+".")
                                        .setPositiveButton("Konfirmasi Topup", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                HashMap<String, String> data = new HashMap<>();
                                                data.put("url",getString(R.string.endpoint)+"toko/saldo/add_saldo_manual.php");
                                                data.put("id_user",id_user);
                                                // The amount is sent as the clean integer string,
                                                // not the formatted text. The note is added only
                                                // when it is not empty.
                                                data.put("jumlah", jumlah_top.getCleanIntValueString());
                                                if (!TextUtils.isEmpty(catatan_perubahan_add.getText().toString())) {
                                                    data.put("catatan_saldo", catatan_perubahan_add.getText().toString());
                                                }
                                                new HttpRequesterNew(DetailMember.this,data,4, DetailMember.this);
                                                GueUtils.showSimpleProgressDialog(DetailMember.this);

                                            }
                                        })
                                        .setNegativeButton("Batal",null).setIcon(R.drawable.tick).show();
                            }

                        }
                    });

                    batal_topup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            welcomep.dismiss();
                        }
                    });

                    welcomep.setCancelable(false);
                    welcomep.show();

                }

            }
        });

        kurang_saldo_m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tipe_premium = GueUtils.tipePremium(DetailMember.this);
                // As with top-up, only the "free" tier is refused. The dialog goes into kurangp so
                // the code 6 response can dismiss it.
                if (tipe_premium.equals("free")) {
                    new AlertDialog.Builder(DetailMember.this)
                            .setMessage("Fitur pengurangan saldo dapat diakses dengan paket premium alroZo PRO dan BISNIS.")
                            .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    Intent intent = new Intent(DetailMember.this, PricingActivity.class);
                                    startActivity(intent);
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).setCancelable(false).show();
                }else {
                    kurangp = new Dialog(DetailMember.this);
                    kurangp.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    View kurang_saldo = getLayoutInflater().inflate(R.layout.dialog_kurang_saldo, null);

                    kurangp.setContentView(kurang_saldo);
                    kurangp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    final EditTextCurrency jumlah_top = (EditTextCurrency)kurang_saldo.findViewById(R.id.jumlah_top);
                    Button btn_topup = (Button)kurang_saldo.findViewById(R.id.btn_topup);
                    Button batal_topup = (Button)kurang_saldo.findViewById(R.id.batal_topup);
                    final EditText catatan_perubahan_min = (EditText)kurang_saldo.findViewById(R.id.catatan_perubahan_min);

                    GueUtils.showKeyboard(DetailMember.this, jumlah_top);

                    btn_topup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (jumlah_top.getCleanIntValue() < 1){
                                jumlah_top.setError("Jumlah tidak boleh dibawah 1");
                                jumlah_top.requestFocus();
                            }else if (saldo_awal < jumlah_top.getCleanIntValue()) {
                                new AlertDialog.Builder(DetailMember.this)
                                        .setMessage("Jumlah yang mau dikurangi lebih besar dari saldo member sekarang.\nSilahkan masukkan jumlah dibawah saldo member.")
                                        .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).show();
                            }else {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(jumlah_top.getWindowToken(), 0);
                                new AlertDialog.Builder(DetailMember.this)
                                        .setTitle("Konfirmasi Pengurangan Saldo")
                                        .setMessage("Saldo member " + nama + "  akan dikurang sejumlah " + GueUtils.getAngkaHarga(jumlah_top.getText().toString()))
                                        .setPositiveButton("Konfirmasi", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                HashMap<String, String> data = new HashMap<>();
                                                data.put("url",getString(R.string.endpoint)+"toko/saldo/kurangi_saldo_manual.php");
                                                data.put("id_user",id_user);
                                                data.put("jumlah", jumlah_top.getCleanIntValueString());
                                                if (!TextUtils.isEmpty(catatan_perubahan_min.getText().toString())) {
                                                    data.put("catatan_saldo", catatan_perubahan_min.getText().toString());
                                                }
                                                // Sent as code 6 to a separate endpoint. The amount
                                                // is a positive number, and the endpoint, not a
                                                // sign, tells reduction apart from top-up.
                                                new HttpRequesterNew(DetailMember.this,data,6, DetailMember.this);
                                                GueUtils.showSimpleProgressDialog(DetailMember.this);

                                            }
                                        })
                                        .setNegativeButton("Batal",null).show();
                            }

                        }
                    });

                    batal_topup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            kurangp.dismiss();
                        }
                    });

                    kurangp.setCancelable(false);
                    kurangp.show();
                }
            }
        });
    }

    /**
     * The parameter status holds the referral value "2" or "0" and hides the Boolean status guard
     * inside this method. The request is sent as code 7.
     */
    private void setStatusReferral(String status) {
        HashMap<String, String> data = new HashMap<>();
        data.put("url", getString(R.string.help) + "toko/member/set_status_referral.php");
        data.put("id_aplikasi", GueUtils.id_aplikasi(this));
        data.put("id_user", id_user);
        data.put("status", status);

        new OkhttpRequester(DetailMember.this, data, 7, DetailMember.this);
        GueUtils.showSimpleProgressDialog(DetailMember.this);
    }

    @Override
    public void onSelectedData(String data) {
        if (data.equals("ok")) {
            Toasty.success(DetailMember.this, "Notifikasi berhasil dikirim", Toast.LENGTH_LONG, true).show();
        } else {
            Toasty.error(DetailMember.this, "Gagal mengirim notif", Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * tipe is "Penambahan" or "Pengurangan", as passed by the two points buttons. It sets the
     * labels and the "tipe" value sent to the server. The local welcomep hides the top-up field,
     * so the code 10 response never sees this dialog, and it is dismissed directly after sending.
     */
    public void showDialogUbahPoin(String tipe) {
        Dialog welcomep = new Dialog(DetailMember.this);
        welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View tambah_poin = getLayoutInflater().inflate(R.layout.dialog_topup_poin, null);
        welcomep.setContentView(tambah_poin);
        welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView judul_topup = (TextView)tambah_poin.findViewById(R.id.judul_topup_poin);
        final EditText jumlah_top = (EditText)tambah_poin.findViewById(R.id.jumlah_top_poin);
        final EditText catatan_perubahan_poin = (EditText)tambah_poin.findViewById(R.id.catatan_perubahan_poin);
        TextView txt_info_inputpoin = (TextView)tambah_poin.findViewById(R.id.txt_info_inputpoin);
        txt_info_inputpoin.setText("Jumlah "+tipe+" Poin");
        judul_topup.setText(tipe+" Poin ke\n"+nama_user.getText().toString());
        Button btn_topup = (Button)tambah_poin.findViewById(R.id.btn_topup_poin);
        btn_topup.setText("Konfirmasi "+tipe+" Poin");
        Button batal_topup = (Button)tambah_poin.findViewById(R.id.batal_topup_poin);

        GueUtils.showKeyboard(DetailMember.this, jumlah_top);

        btn_topup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty amount or exactly "0" is rejected, as is a missing points view, because
                // the subtraction check below reads its text.
                if (TextUtils.isEmpty(jumlah_top.getText().toString()) || jumlah_top.getText().toString().equals("0") || poin_member == null){
                    jumlah_top.setError("Silahkan isi jumlah "+tipe+" Poin");
                    jumlah_top.requestFocus();
                }else {

                    // Only subtraction is capped by the current points shown on screen. With 30
                    // points, entering 40 shows an error, while 30 is accepted.
                    if (tipe.equals("Pengurangan") && Integer.parseInt(jumlah_top.getText().toString()) > Integer.parseInt(poin_member.getText().toString())) {
                        jumlah_top.setError("Jumlah pengurangan lebih besar dari poin member saat ini");
                        jumlah_top.requestFocus();
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(jumlah_top.getWindowToken(), 0);
                        String hasil = tipe.equals("Pengurangan") ? "dikurangkan" : "ditambahkan";
                        new AlertDialog.Builder(DetailMember.this)
                                .setTitle("Konfirmasi " + tipe + " Poin member")
                                .setMessage(jumlah_top.getText().toString() + " Poin akan " + hasil + " ke member " + nama_user.getText().toString() + ".")
                                .setPositiveButton("Konfirmasi", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        HashMap<String, String> data = new HashMap<>();
                                        data.put("url", getString(R.string.endpoint) + "toko/poin/add_poin_manual.php");
                                        data.put("id_user", id_user);
                                        data.put("jumlah", jumlah_top.getText().toString());
                                        if (!TextUtils.isEmpty(catatan_perubahan_poin.getText().toString())){
                                            data.put("catatan_poin", catatan_perubahan_poin.getText().toString());
                                        }
                                        // Both directions use the same endpoint, and "tipe" tells
                                        // "kurang" apart from "tambah". The amount is sent as
                                        // typed, with no sign.
                                        if (tipe.equals("Pengurangan")) {
                                            data.put("tipe", "kurang");
                                        } else {
                                            data.put("tipe", "tambah");
                                        }

                                        new HttpRequesterNew(DetailMember.this, data, 10, DetailMember.this);
                                        GueUtils.showSimpleProgressDialog(DetailMember.this);

                                        // The input dialog closes as soon as the request is sent.
                                        // The later reload in code 10 refreshes the points shown.
                                        welcomep.dismiss();

                                    }
                                })
                                .setNegativeButton("Batal", null).setIcon(R.drawable.tick).show();
                    }
                }

            }
        });

        batal_topup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard, opened by showKeyboard when the dialog appeared, is hidden before
                // the dialog is dismissed.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(jumlah_top.getWindowToken(), 0);
                welcomep.dismiss();
            }
        });
        welcomep.setCancelable(false);
        welcomep.show();
    }
}
