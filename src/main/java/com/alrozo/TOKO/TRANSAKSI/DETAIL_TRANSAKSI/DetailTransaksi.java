/*
 * Shows and manages one shop order, identified by the payment number passed in the launching
 * Intent. getData posts that number to the server. addData parses the reply into baskets of
 * products grouped by origin, fills the totals, address and dropship views, and then picks either
 * the courier flow or the COD flow to set the step bar, the status labels and one action button.
 * Each user action (status change, cancel, delete, cashback or margin confirmation, resi, PPOB)
 * goes through HttpRequesterNew with its own integer tag, and onTaskCompleted branches on that
 * tag, mostly ending in resetViewState and getData. Fields such as id_user, otomatis, potongan and
 * infoEditTransaksi are filled only by addData, so actions and menu items depend on a load having
 * finished.
 */
package com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;
import com.alrozo.TOKO.MEMBER.DetailMember;
import com.alrozo.TOKO.MEMBER.HISTORY.DialogHistorySaldoMember;
import com.alrozo.TOKO.TRANSAKSI.CounterClass;
import com.alrozo.TOKO.TRANSAKSI.DialoBukti;
import com.alrozo.TOKO.TRANSAKSI.DialogDetailProduk;
import com.alrozo.TOKO.TRANSAKSI.DialogSetOngkirCod;
import com.alrozo.TOKO.TRANSAKSI.EDIT_TRANSAKSI.DialogEditTransaksi;
import com.alrozo.TOKO.TRANSAKSI.EDIT_TRANSAKSI.InfoEditTransaksi;
import com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.CREATE_TEMPLATE.DialogCreateTemplate;
import com.alrozo.TOKO.TRANSAKSI.PRINT_STRUK.DialogPrintStruk;
import com.alrozo.TOKO.TRANSAKSI.TransaksiActivity;
import com.alrozo.TOKO.TRANSAKSI.onTickFlashHappend;
import com.kofigyan.stateprogressbar.StateProgressBar;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passes itself to every HttpRequesterNew it creates, as both context and completion listener. Tag
 * 1 is used for loading and tags 3 to 10 for the actions, and onTaskCompleted handles each one.
 */
public class DetailTransaksi extends AppCompatActivity implements AsyncTaskCompleteListener {
    RecyclerView rv_list_keranjang;
    TextView txt_trans_totalbelanja, txt_status_kirim, tanggal, no_hp, nama_pemesan, txt_detail_rek, txt_status_bayar, txt_lokasi_kirim, txt_trans_kirimalamat,
            txt_voucher_trans, txt_total_kodeunik, txt_total_membership, txt_total_pembayaran, txt_trans_ongkir, txt_batalcounter;
    StateProgressBar state_transaksi;
    Button btn_aksi_transkasi, bukti_btn, aksi_hapus, btn_konfirmasi_shipcod;
    CardView cardview_kirimke, card_delivery_detail;
    LinearLayout linier_autobatal, linier_total_kodeunik, linier_total_membership, linier_voucher;
    ImageButton btn_copyalamat;
    SwipeRefreshLayout swipe_container;

    /**
     * nomor_pembayaran comes from the Intent and is never null after onCreate. id_user and
     * tanggal_transaksi are read from the first transaction row in addData and stay null until a
     * load succeeds.
     */
    String nomor_pembayaran, tanggal_transaksi, id_user;
    /**
     * Cleared and refilled in place on each reload rather than replaced, so anything holding the
     * list from getListKeranjang sees the new baskets after notifyDataSetChanged.
     */
    ArrayList<list_keranjang> ListKeranjang;
    /**
     * Recreated on every successful parse and filled with the COD flag, status positions,
     * postcode, address id and discount. It stays null until then, which is why the edit menu item
     * checks it.
     */
    InfoEditTransaksi infoEditTransaksi;
    ProgressBar progressBar;

    /**
     * Guards setView so that view lookups, the adapter and the refresh listener are set up once,
     * on the first server reply. Later replies only clear the basket list.
     */
    boolean isViewSet = false;
    /**
     * Both are overwritten for every row in addData, so they end up holding the last row's values.
     * They feed getTotalBayar, the unique-code row and the voucher row.
     */
    int otomatis = 0, potongan = 0;
    RecycleTransaksiKeranjang recycleTransaksiKeranjang;
    /**
     * Set to true when either status flow finds a cancelled state. onCreateOptionsMenu hides the
     * cancel item while it is true, and nothing in this class sets it back to false.
     */
    Boolean hide_batal = false;
    /**
     * Step labels for the StateProgressBar: six for the courier flow and five for COD. The current
     * step comes from list_state, which has five entries, so the courier flow reaches its sixth
     * label only through setAllStatesCompleted.
     */
    final String tahapEkspedisi[] = {"Dikonfirmasi", "Lunas", "Diproses", "Dikirim", "Diterima", "Selesai"};
    final String tahapCOD[] = {"Dikonfirmasi", "Diproses", "Dikirim", "Lunas", "Selesai"};
    /**
     * Holds the running auto-cancel countdown so that a reload can release the previous one before
     * starting another, and so that onDestroy can release it.
     */
    CounterClass counterClass;

    /**
     * Called from addData on the first reply rather than from onCreate, so on the first load only
     * the progress bar is looked up before data arrives.
     */
    private void setView() {
        rv_list_keranjang = findViewById(R.id.rv_list_keranjang);
        txt_detail_rek = findViewById(R.id.txt_detail_rek);
        txt_total_pembayaran = findViewById(R.id.txt_total_pembayaran);
        txt_voucher_trans = findViewById(R.id.txt_voucher_trans);
        txt_total_membership = findViewById(R.id.txt_total_membership);
        txt_trans_ongkir = findViewById(R.id.txt_trans_ongkir);
        txt_trans_totalbelanja = findViewById(R.id.txt_trans_totalbelanja);
        txt_status_kirim = findViewById(R.id.txt_status_kirim);
        txt_status_bayar = findViewById(R.id.txt_status_bayar);
        state_transaksi = findViewById(R.id.state_transaksi);
        btn_aksi_transkasi = findViewById(R.id.btn_aksi_transkasi);
        linier_autobatal = findViewById(R.id.linier_autobatal);
        txt_batalcounter = findViewById(R.id.txt_batalcounter);
        card_delivery_detail = findViewById(R.id.card_delivery_detail);

        btn_copyalamat = findViewById(R.id.btn_copyalamat);
        txt_lokasi_kirim = findViewById(R.id.txt_lokasi_kirim);
        txt_trans_kirimalamat = findViewById(R.id.txt_trans_kirimalamat);
        nama_pemesan = findViewById(R.id.nama_pemesan);
        linier_total_kodeunik = findViewById(R.id.linier_total_kodeunik);
        txt_total_kodeunik = findViewById(R.id.txt_total_kodeunik);
        no_hp = findViewById(R.id.no_hp);
        bukti_btn = findViewById(R.id.bukti_btn);
        btn_konfirmasi_shipcod = findViewById(R.id.btn_konfirmasi_shipcod);
        cardview_kirimke = findViewById(R.id.cardview_kirimke);
        linier_voucher = findViewById(R.id.linier_voucher);
        linier_total_membership = findViewById(R.id.linier_total_membership);
        aksi_hapus = findViewById(R.id.aksi_hapus);
        tanggal = findViewById(R.id.tanggal);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DetailTransaksi.this);
        recycleTransaksiKeranjang = new RecycleTransaksiKeranjang(DetailTransaksi.this, DetailTransaksi.this);
        rv_list_keranjang.setLayoutManager(linearLayoutManager);
        rv_list_keranjang.setAdapter(recycleTransaksiKeranjang);

        swipe_container = findViewById(R.id.swipe_container);
        // A pull-to-refresh first hides the action, delete and proof buttons so they cannot act on
        // old state while getData runs. addData later shows only the buttons the new status
        // allows.
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                btn_aksi_transkasi.setVisibility(View.GONE);
                aksi_hapus.setVisibility(View.GONE);
                bukti_btn.setVisibility(View.GONE);
                getData();
                GueUtils.showSimpleProgressDialog(DetailTransaksi.this, "", "Mengambil data terbaru", false);
            }
        });

        // Set last, so a failure in any lookup above leaves the flag false and setView runs again
        // on the next reply.
        isViewSet = true;
    }

    /**
     * Server status strings in progress order. A value's index is the position used everywhere
     * below, and matching is exact and case-sensitive. For example, "Lunas" is 2 here and
     * "dikirim" is 2 in list_kirim, while an unknown value matches nothing.
     */
    private final String list_bayar[] = {"pending", "Di Konfirmasi", "Lunas", "Di Batalkan"};
    private final String list_kirim[] = {"belum diproses", "diproses", "dikirim", "diterima", "selesai", "Di Batalkan"};
    /**
     * These backgrounds run parallel to list_bayar and list_kirim, index by index (four and six
     * entries), so a status index picks its badge directly in setStatusBackground.
     */
    private final int list_warna_bayar[] = {R.drawable.pending_text_background, R.drawable.proses_text_background, R.drawable.diterima_text_background, R.drawable.return_text_background};
    private final int list_warna_kirim[] = {R.drawable.pending_text_background, R.drawable.proses_text_background, R.drawable.diterima_text_background, R.drawable.diterima_text_background,
            R.drawable.selesai_text_background, R.drawable.return_text_background};
    /**
     * Maps a zero-based step index to the library's step numbers. Only indices 0 to 4 are valid.
     */
    private final StateProgressBar.StateNumber list_state[] = {StateProgressBar.StateNumber.ONE, StateProgressBar.StateNumber.TWO,
            StateProgressBar.StateNumber.THREE, StateProgressBar.StateNumber.FOUR, StateProgressBar.StateNumber.FIVE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_transaksi_new);

        // The title stays as a waiting message until addData replaces it with the payment number.
        getSupportActionBar().setTitle("Silahkan tunggu...");
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.progress_transdetail);

        ListKeranjang = new ArrayList<>();
        // Defaults to an empty string when the extra is absent. In that case getData sends
        // nothing, and the screen keeps its progress bar and placeholder title.
        nomor_pembayaran = getIntent().getStringExtra("nomor_pembayaran") != null ? getIntent().getStringExtra("nomor_pembayaran") : "";

        getData();
    }

    /**
     * Posts the payment number to the detail endpoint with tag 1, so the reply reaches addData
     * through onTaskCompleted. Every refresh path in this class, whether after an action or from a
     * dialog callback, comes back through here.
     */
    protected void getData() {
        if (!nomor_pembayaran.equals("")) {
            HashMap<String, String> parm = new HashMap<>();
            parm.put("url", getString(R.string.endpoint) + "toko/transaksi/get_detail_transaksi.php");
            parm.put("nomor_pembayaran", nomor_pembayaran);

            new HttpRequesterNew(DetailTransaksi.this, parm, 1, DetailTransaksi.this);
        }
    }

    /**
     * Shows the progress bar and hides the action, delete and proof buttons before a reload.
     * addData re-shows whichever buttons the reloaded status calls for and hides the bar when it
     * finishes.
     */
    public void resetViewState() {
        progressBar.setVisibility(View.VISIBLE);
        btn_aksi_transkasi.setVisibility(View.GONE);
        aksi_hapus.setVisibility(View.GONE);
        bukti_btn.setVisibility(View.GONE);
    }

    /**
     * Routes each reply by the tag its request was created with: 1 loads the order, 3 is a status
     * change, 4 cashback, 5 manual cancel, 6 COD margin, 7 resi, 8 auto-cancel, 9 delete and 10
     * PPOB. Successful state changes are followed by resetViewState and getData. The exceptions
     * are 6 and 10, which only report the result, and 9, which leaves for the order list.
     */
    @Override
    public void onTaskCompleted(String respon, int kondisi) {
        if (kondisi == 1) {
            addData(respon);
        } else if (kondisi == 3) {
            if (GueUtils.cekStatusRespon(respon)) {
                Toasty.success(DetailTransaksi.this, "Status transaksi berhasil diubah", Toast.LENGTH_LONG).show();
                resetViewState();
                getData();
            } else {
                Toasty.error(DetailTransaksi.this, "Status transaksi gagal diubah", Toast.LENGTH_LONG).show();
            }
        } else if (kondisi == 4) {
            if (GueUtils.cekStatusRespon(respon)) {
                Toasty.success(DetailTransaksi.this, "Konfirmasi cashback berhasil disimpan", Toast.LENGTH_LONG).show();
                resetViewState();
                getData();
            } else {
                Toasty.error(DetailTransaksi.this, "Konfirmasi cashback gagal diubah", Toast.LENGTH_LONG).show();
            }
        } else if (kondisi == 5) {
            // Manual cancel reply: status_saldo reports the balance part and status_transaksi the
            // cancellation. With "ok" the success message also says the funds went back to the
            // member balance, and with "none" it does not. Any other status_transaksi counts as a
            // failure.
            try {
                JSONObject jsonObject = new JSONObject(respon);
                if (jsonObject.optString("status_saldo").equals("gagal")) {
                    Toasty.error(DetailTransaksi.this, "Penambahan saldo gagal dilakukan", Toast.LENGTH_LONG).show();
                } else if (jsonObject.optString("status_saldo").equals("no_match")) {
                    Toasty.error(DetailTransaksi.this, "Jumlah saldo gagal diverifikasi, coba restart aplikasi alrozo", Toast.LENGTH_LONG).show();
                } else if (jsonObject.optString("status_saldo").equals("already_cancel")) {
                    Toasty.error(DetailTransaksi.this, "Pesanan ini telah telah memiliki status dibatalkan", Toast.LENGTH_LONG).show();
                } else if (jsonObject.optString("status_saldo").equals("ok")||jsonObject.optString("status_saldo").equals("none")) {
                    if (jsonObject.optString("status_transaksi").equals("ok")&&jsonObject.optString("status_saldo").equals("ok")) {
                        Toasty.success(DetailTransaksi.this, "Pesanan berhasil dibatalkan. Dana dikembalikan ke saldo member", Toast.LENGTH_LONG).show();
                    } else if (jsonObject.optString("status_transaksi").equals("ok")&&jsonObject.optString("status_saldo").equals("none")) {
                        Toasty.success(DetailTransaksi.this, "Pesanan berhasil dibatalkan", Toast.LENGTH_LONG).show();
                    } else {
                        Toasty.error(DetailTransaksi.this, "Pesanan gagal dibatalkan", Toast.LENGTH_LONG).show();
                    }
                }
                // The reload runs after every reply that parses, whatever status_saldo holds,
                // including an unrecognised value. Only a JSON parse failure skips it, and it does
                // so silently.
                resetViewState();
                getData();
            } catch (Exception e) {
            }
        } else if (kondisi == 6) {
            // COD margin reply. Both "ok" and "duplikat" hide the confirm button, so the margin
            // cannot be sent twice from this screen, while any other value keeps the button for a
            // retry. No reload follows.
            try {
                JSONObject jsonObject = new JSONObject(respon);
                if (jsonObject.optString("status").equals("ok")) {
                    Toasty.success(DetailTransaksi.this, "Margin berhasil ditambah ke saldo member", Toast.LENGTH_LONG).show();
                    btn_konfirmasi_shipcod.setVisibility(View.GONE);
                } else if (jsonObject.optString("status").equals("duplikat")) {
                    btn_konfirmasi_shipcod.setVisibility(View.GONE);
                    Toasty.info(DetailTransaksi.this, "Margin ini sebelumnya sudah pernah ditambah ke saldo member. Jika saldo belum bertambah, " +
                            "silahkan lakukan penambahan saldo member secara manual", Toast.LENGTH_LONG).show();
                } else {
                    Toasty.error(DetailTransaksi.this, "Margin gagal ditambah ke saldo member, silahkan coba kembali atau hubungi admin alroZo", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }

        } else if (kondisi == 7) {

            if (GueUtils.cekStatusRespon(respon)) {
                Toasty.success(DetailTransaksi.this, "Nomor resi berhasil disimpan", Toast.LENGTH_LONG).show();
                resetViewState();
                getData();
            } else {
                Toasty.error(DetailTransaksi.this, "Nomor resi gagal diubah", Toast.LENGTH_LONG).show();
            }
        } else if (kondisi == 8) {
            // Auto-cancel reply from showAutoBatal. The screen reloads only when status_transaksi
            // is "ok"; other replies and parse errors pass silently. This request was sent without
            // a progress dialog.
            try {
                JSONObject jsonObject = new JSONObject(respon);
                if (jsonObject.optString("status_transaksi").equals("ok")) {
                    Toasty.success(DetailTransaksi.this, "Pesanan otomatis dibatalkan kerena telah melewati batas waktu", Toast.LENGTH_LONG).show();
                    resetViewState();
                    getData();
                }
            } catch (Exception e) {
            }
        } else if (kondisi == 9) {
            // After a delete the order no longer exists, so instead of reloading, the code starts
            // the order list with NEW_TASK and CLEAR_TASK, which removes this screen and the rest
            // of the task's back stack. A failed delete shows nothing.
            if (GueUtils.cekStatusRespon(respon)) {
                Toasty.success(DetailTransaksi.this, "Pesanan berhasil dihapus", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, TransaksiActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else if (kondisi == 10) {
            // PPOB reply. The "wrong_status" message names the same pair (paid Lunas, shipping not
            // yet processed) that makes the PPOB menu item visible in onCreateOptionsMenu. The
            // screen is not reloaded, and the success message asks the user to refresh later.
            try {
                JSONObject jsonObject = new JSONObject(respon);
                if (jsonObject.optString("status").equals("ok")) {
                    GueUtils.showMsg(DetailTransaksi.this, "Permintaan proses transaksi telah dikirim.\nRefresh halaman ini secara berkala untuk melihat " +
                            "status transaksi.\n\nUntuk melihat data yang dikirim dan diterima oleh provider, klik History API.", "");
                } else if (jsonObject.optString("status").equals("wrong_status")) {
                    Toasty.error(DetailTransaksi.this, "Status pembayaran harus Lunas, dan status pengiriman belum diproses. Silahkan ubah terlebih dahulu", Toast.LENGTH_LONG).show();
                } else {
                    GueUtils.showMsg(DetailTransaksi.this, "Terjadi kegagalan dalam melakukan proses PPOB, silahkan cek apakah status transaksi ini ada perubahan",
                            "Terjadi kegagalan");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Parses a load reply and rebuilds the screen from it. The order of steps matters: the views
     * must exist before anything is filled, the baskets must be built before totals and membership
     * lookups (which read ListKeranjang), and initializeStatusTransaksi runs late because it reads
     * both the baskets and infoEditTransaksi. Any exception reaching the outer catch hides the
     * progress bar and leaves the screen partly filled.
     */
    private void addData(String respon) {
        try {
            // Stops the pull-to-refresh spinner whether or not this reply parses.
            if (swipe_container != null && swipe_container.isRefreshing()) {
                swipe_container.setRefreshing(false);
            }
            if (!isViewSet) {
                setView();
            } else {
                getListKeranjang().clear();
            }

            JSONObject jsonObject = new JSONObject(respon);
            // Only an "ok" status with at least one row fills the order. Otherwise the basket list
            // stays empty, and the code falls through to the title, status and menu updates with
            // no data.
            if (jsonObject.optString("status_trans").equals("ok")&&jsonObject.getJSONArray("data_transaksi").length()>0) {
                // The cashback and membership arrays are optional. Each is used only when its own
                // status flag is "ok", and null stands for "absent" in the loop below.
                JSONArray array_cashback = jsonObject.optString("status_cashback").equals("ok") ? jsonObject.getJSONArray("data_cashback") : null;
                JSONArray array_membership = jsonObject.optString("status_membership").equals("ok") ? jsonObject.getJSONArray("data_membership") : null;
                JSONArray array_trans = jsonObject.getJSONArray("data_transaksi");

                try {
                    // The first row supplies the member id sent with every later request. An empty
                    // or non-numeric id closes the screen, as does any failure while reading these
                    // first-row fields.
                    id_user = array_trans.getJSONObject(0).getString("id_user");
                    if (id_user.equals("")||!TextUtils.isDigitsOnly(id_user)) {
                        finish();
                        Toasty.error(DetailTransaksi.this, "Gagal mendapatkan data user", Toast.LENGTH_LONG).show();
                    }
                    tanggal_transaksi = array_trans.getJSONObject(0).optString("tanggal", "Belum ada data");
                    // Passes the order time, the server time and the payment status of the first
                    // row. Missing fields arrive as the string "null", which showAutoBatal checks
                    // for.
                    showAutoBatal(array_trans.getJSONObject(0).optString("tgl_trans", "null"),
                            array_trans.getJSONObject(0).optString("tgl_skrng", "null"),
                            array_trans.getJSONObject(0).optString("status_bayar", "null"));

                    tanggal.setText("Di update pada " + array_trans.getJSONObject(0).optString("tanggal", "Belum ada data"));
                    txt_detail_rek.setText(array_trans.getJSONObject(0).optString("bank_penerima", "Belum ada data"));
                } catch (Exception e) {
                    finish();
                    Toasty.error(DetailTransaksi.this, "Gagal mendapatkan data user", Toast.LENGTH_LONG).show();
                }


                // Produk dengan id_origin yang sama dikelompokkan ke dalam satu keranjang
                int origin = 0;
                // Rows are grouped only while consecutive rows share id_origin; a change starts a
                // new basket. For the ids 5, 5, 7, 5 the result is three baskets holding 2, 1 and
                // 1 products. A row whose id_origin is missing or 0 leaves origin at 0, so each
                // such row gets its own basket.
                for (int i = 0; i < array_trans.length(); i++) {
                    JSONObject object = array_trans.getJSONObject(i);
                    otomatis = object.optInt("otomatis", 0);
                    potongan = object.optInt("potongan", 0);
                    list_produk list_produk = new list_produk(
                            object.optString("id_transaksi"),
                            object.optString("id_barang"),
                            object.optString("id_origin"), object.optString("nomor_keranjang"),
                            object.optString("jumlah_barang"),
                            object.optInt("total_harga"),
                            object.optString("status_bayar"),
                            object.optString("status_pengiriman"),
                            object.optString("catatan"),
                            object.optString("nomor_resi"),
                            object.optString("catatan_tambahan"),
                            object.optString("nama_barang"),
                            object.optString("url_gambar_barang"));


                    // Attaches the cashback entry whose id_transaksi matches this row, or null
                    // when none does.
                    if (array_cashback != null && array_cashback.length() > 0) {
                        JSONObject json_cashback = checkCashback(array_cashback, list_produk.getId_transaksi());
                        list_produk.setCashback(json_cashback);
                    }

                    // Every product receives the same whole membership array.
                    // getJsonMembersipGlobal later reads it only from the first product of the
                    // first basket.
                    if (array_membership != null && array_membership.length() > 0) {
                        list_produk.setJson_membership(array_membership);
                    }

                    // Each basket takes its sender, region, phone, shipping cost, courier and
                    // delivery data from the first row of its group. Later rows of the same group
                    // add only their product.
                    if (origin == 0) {
                        origin = object.optInt("id_origin");
                        list_keranjang list_keranjang = new list_keranjang(
                                object.optString("id_origin"),
                                object.optString("nomor_keranjang"),
                                object.optString("nama_pengirim"),
                                object.optString("provinsi"),
                                object.optString("kota"),
                                object.optString("kecamatan"),
                                object.optString("kode_pos"),
                                object.optString("no_hp"),
                                object.optInt("ongkos_kirim"),
                                object.optString("ekspedisi"),
                                object.optString("delivery_data"));
                        list_keranjang.getProdukArrayList().add(list_produk);
                        ListKeranjang.add(list_keranjang);
                    } else if (origin == object.optInt("id_origin")) {
                        ListKeranjang.get(ListKeranjang.size() - 1).getProdukArrayList().add(list_produk);
                    } else if (origin != object.optInt("id_origin")) {
                        origin = object.optInt("id_origin");
                        list_keranjang list_keranjang = new list_keranjang(
                                object.optString("id_origin"),
                                object.optString("nomor_keranjang"),
                                object.optString("nama_pengirim"),
                                object.optString("provinsi"),
                                object.optString("kota"),
                                object.optString("kecamatan"),
                                object.optString("kode_pos"),
                                object.optString("no_hp"),
                                object.optInt("ongkos_kirim"),
                                object.optString("ekspedisi"),
                                object.optString("delivery_data"));
                        list_keranjang.getProdukArrayList().add(list_produk);
                        ListKeranjang.add(list_keranjang);
                    }
                }

                // Refreshes the list once all baskets are built. infoEditTransaksi is recreated
                // here so that values from a previous load are not carried over.
                recycleTransaksiKeranjang.notifyDataSetChanged();
                infoEditTransaksi = new InfoEditTransaksi();

                // Uses the first basket only. If its courier name contains "DELIVERY" and
                // delivery_data is a non-empty string other than "null", the delivery card
                // replaces the ship-to card. Otherwise the address from data_alamat is shown if
                // present, and with neither, both cards are hidden. Malformed delivery_data JSON
                // aborts this block silently.
                try {
                    if (!ListKeranjang.get(0).getDelivery_data().equals("null") && !ListKeranjang.get(0).getDelivery_data().equals("") &&
                            ListKeranjang.get(0).getEkspedisi().contains("DELIVERY")) {
                        JSONObject delivery_data = new JSONObject(ListKeranjang.get(0).getDelivery_data());
                        TextView detail_lokasi_delivery = findViewById(R.id.detail_lokasi_delivery);
                        TextView nomor_hp_delivery = findViewById(R.id.nomor_hp_delivery);
                        TextView nama_pemesan_delivery = findViewById(R.id.nama_pemesan_delivery);
                        Button btn_maps = findViewById(R.id.btn_maps);


                        detail_lokasi_delivery.setText(delivery_data.optString("nama_jalan"));
                        ImageButton btn_copyalamat2 = findViewById(R.id.btn_copyalamat2);

                        btn_copyalamat2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("alamat", delivery_data.optString("nama_jalan"));
                                clipboard.setPrimaryClip(clip);

                                Toasty.success(DetailTransaksi.this, "Alamat delivery telah dicopy", Toast.LENGTH_LONG, true).show();
                            }
                        });
                        nomor_hp_delivery.setText("Nomor telepon : " + delivery_data.optString("no_delivery"));

                        if (delivery_data.has("penerima")) {
                            nama_pemesan_delivery.setText("Nama Penerima : " + delivery_data.optString("penerima"));
                        } else {
                            nama_pemesan_delivery.setText("Nama Penerima : Tidak ada");
                        }

                        btn_maps.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens a Google Maps directions URL from the
                                // lat_client/lng_client point to the lat_member/lng_member point.
                                // The coordinates are read from the delivery JSON captured when
                                // the listener was set.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(
                                        "https://www.google.com/maps/dir/?api=1&origin=%s,%s&destination=%s,%s",
                                        delivery_data.optString("lat_client"), delivery_data.optString("lng_client"),
                                        delivery_data.optString("lat_member"),delivery_data.optString("lng_member")
                                )));
                                startActivity(intent);
                            }
                        });
                        card_delivery_detail.setVisibility(View.VISIBLE);
                        cardview_kirimke.setVisibility(View.GONE);
                    } else {
                        if (jsonObject.optString("status_alamat").equals("ok") && jsonObject.has("data_alamat")) {
                            JSONObject jsonAlamat = jsonObject.optJSONObject("data_alamat");
                            cardview_kirimke.setVisibility(View.VISIBLE);
                            txt_lokasi_kirim.setText(String.format("Kecamatan %s, %s, Provinsi %s (Kode Pos %s)", jsonAlamat.optString(
                                    "kecamatan"), jsonAlamat.optString("kota"), jsonAlamat.optString("provinsi"), jsonAlamat.optString(
                                    "kode_pos")));
                            txt_trans_kirimalamat.setText(jsonAlamat.optString("alamat_lengkap"));
                            nama_pemesan.setText(jsonAlamat.optString("nama_penerima"));
                            no_hp.setText(jsonAlamat.optString("nomor_telepon"));

                            // The postcode and address id are kept for the edit dialog. In the
                            // delivery branch they stay unset.
                            infoEditTransaksi.setKode_pos(jsonAlamat.optString("kode_pos"));
                            infoEditTransaksi.setId_alamat(jsonAlamat.optString("id_alamat"));
                            btn_copyalamat = findViewById(R.id.btn_copyalamat);
                            btn_copyalamat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Copies the text currently shown in the four address views
                                    // rather than the JSON, so the clipboard matches what the
                                    // screen displays.
                                    String alamat = txt_lokasi_kirim.getText().toString() + "\nAlamat : " + txt_trans_kirimalamat.getText().toString()
                                            + "\n\nNama pemesan : " + nama_pemesan.getText().toString() + "\nNo.HP : " + no_hp.getText().toString();


                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("alamat", alamat);
                                    clipboard.setPrimaryClip(clip);

                                    Toasty.success(DetailTransaksi.this, "Alamat telah dicopy", Toast.LENGTH_LONG, true).show();
                                }
                            });
                        } else {
                            card_delivery_detail.setVisibility(View.GONE);
                            cardview_kirimke.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {

                }

                // Totals are computed from the baskets just built; getTotalBayar shows how the
                // grand total is summed.
                txt_trans_totalbelanja.setText(GueUtils.getAngkaHarga(String.valueOf(getTotalProduk())));
                txt_total_pembayaran.setText(GueUtils.getAngkaHarga(String.valueOf(getTotalBayar())));
                txt_trans_ongkir.setText(GueUtils.getAngkaHarga(String.valueOf(getTotalOngkir())));
                txt_total_membership.setText(getTotalMembershipString());

                // The unique-code row shows otomatis plus the signed membership kode_unik amount.
                // For otomatis 123 and no kode_unik entry, it shows 123 formatted.
                if ((otomatis > 0) || (getIntMembershipGlobal("kode_unik") > 0)) {
                    linier_total_kodeunik.setVisibility(View.VISIBLE);
                    txt_total_kodeunik = findViewById(R.id.txt_total_kodeunik);
                    txt_total_kodeunik.setText(GueUtils.getAngkaHarga(String.valueOf(otomatis + getIntMembershipGlobal("kode_unik"))));
                }
                // The discount goes through the minus formatter for display and is subtracted in
                // getTotalBayar.
                if (potongan > 0) {
                    linier_voucher.setVisibility(View.VISIBLE);
                    txt_voucher_trans.setText(GueUtils.getAngkaHargaMinus(String.valueOf(potongan)));
                } else {
                    linier_voucher.setVisibility(View.GONE);
                }

                infoEditTransaksi.setPotongan(getPotongan());

                // data_dropship is a JSON string on the first row, and an empty or "null" value
                // skips the section. A malformed string throws out to the outer catch, which also
                // skips the title, status and menu updates below.
                if (!array_trans.getJSONObject(0).optString("data_dropship").equals("") && !array_trans.getJSONObject(0).optString("data_dropship").equals("null")) {
                    JSONObject object = new JSONObject(array_trans.getJSONObject(0).optString("data_dropship"));
                    LinearLayout linier_dropship = findViewById(R.id.linier_dropship);
                    linier_dropship.setVisibility(View.VISIBLE);

                    TextView txt_nama_dropship = findViewById(R.id.txt_nama_dropship);
                    TextView txt_hp_dropship = findViewById(R.id.txt_hp_dropship);

                    txt_nama_dropship.setText(object.optString("nama_pengirim"));
                    txt_hp_dropship.setText(object.optString("nomor_pengirim"));

                    // The margin total is the sum of the reseller_cod and reseller_biasa
                    // membership amounts, each signed by its tipe_hitung; for example, 3000 and
                    // 2000 give 5000. Only a positive reseller_cod adds the COD margin confirm
                    // button.
                    if (getIntMembershipGlobal("reseller_cod") + getIntMembershipGlobal("reseller_biasa") > 0) {
                        LinearLayout linier_keuntunganship = findViewById(R.id.Linier_keuntunganship);
                        linier_keuntunganship.setVisibility(View.VISIBLE);

                        TextView txt_keuntunganship = findViewById(R.id.txt_keuntunganship);
                        txt_keuntunganship.setVisibility(View.VISIBLE);
                        txt_keuntunganship.setText(GueUtils.getAngkaHarga(String.valueOf(getIntMembershipGlobal("reseller_cod") + getIntMembershipGlobal("reseller_biasa"))));

                        if (getIntMembershipGlobal("reseller_cod") > 0) {

                            btn_konfirmasi_shipcod.setVisibility(View.VISIBLE);
                            btn_konfirmasi_shipcod.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    KonfirmasiKeuntunganCOD();
                                }
                            });
                        }
                    }
                }
            }
            // These steps run even when the reply held no rows.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("#" + nomor_pembayaran);
            }
            // Runs after infoEditTransaksi is created, because both status flows store their
            // positions in it.
            initializeStatusTransaksi();
            progressBar.setVisibility(View.GONE);
            // Rebuilds the menu so the cancel, PPOB and balance-history items follow the status
            // just shown.
            invalidateOptionsMenu();
        } catch (Exception ee) {
            // On any failure the views stay as far as they were filled, but the progress bar is
            // still hidden.
            progressBar.setVisibility(View.GONE);
            ee.printStackTrace();
        }
    }

    /**
     * Asks before sending tag 6 with the payment number, member id and app id. The dialog states
     * the reseller_cod amount so the user confirms the exact margin.
     */
    public void KonfirmasiKeuntunganCOD() {
        new AlertDialog.Builder(DetailTransaksi.this)
                .setTitle("Konfirmasi Keuntungan Margin")
                .setMessage("Masukkan keuntungan margin senilai " + GueUtils.getAngkaHarga(String.valueOf(getIntMembershipGlobal("reseller_cod"))) + " ke saldo member?")
                .setPositiveButton("Konfirmasi Keuntungan", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> parm = new HashMap<>();
                        parm.put("url", getString(R.string.endpoint) + "toko/transaksi/konfirmasi_cod_membership.php");
                        parm.put("nomor_pembayaran", nomor_pembayaran);
                        parm.put("id_user", id_user);
                        parm.put("id_aplikasi", GueUtils.id_aplikasi(DetailTransaksi.this));
                        new HttpRequesterNew(DetailTransaksi.this, parm, 6, DetailTransaksi.this);

                        GueUtils.showSimpleProgressDialog(DetailTransaksi.this, "", "Menyimpan konfirmasi margin", false);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Batal", null).setIcon(R.drawable.ic_check_circle_48px).show();
    }

    /**
     * Builds one line per non-zero membership adjustment. Product and shipping totals get a
     * leading plus when positive and are printed as formatted when negative, while extra cost and
     * COD margin appear only when positive. For a product total of 2000 and shipping of -1000, it
     * yields a "Produk : +" line and an "Ongkir : " line.
     */
    private String getTotalMembershipString() {
        StringBuilder stringBuilder = new StringBuilder();

        if (getTotalProdukShip() > 0) {
            stringBuilder.append("Produk : +").append(GueUtils.getAngkaHarga(String.valueOf(getTotalProdukShip()))).append("\n");
        } else if (getTotalProdukShip() < 0) {
            stringBuilder.append("Produk : ").append(GueUtils.getAngkaHarga(String.valueOf(getTotalProdukShip()))).append("\n");
        }

        if (getTotalOngkirMembership() > 0) {
            stringBuilder.append("Ongkir : +").append(GueUtils.getAngkaHarga(String.valueOf(getTotalOngkirMembership()))).append("\n");
        } else if (getTotalOngkirMembership() < 0) {
            stringBuilder.append("Ongkir : ").append(GueUtils.getAngkaHarga(String.valueOf(getTotalOngkirMembership()))).append("\n");
        }

        if (getIntMembershipGlobal("biaya_tambahan") > 0) {
            stringBuilder.append("Biaya tambahan : +").append(GueUtils.getAngkaHarga(String.valueOf(getIntMembershipGlobal("biaya_tambahan")))).append("\n");
        }

        if (getIntMembershipGlobal("reseller_cod") > 0) {
            stringBuilder.append("Margin Keuntungan COD : +").append(GueUtils.getAngkaHarga(String.valueOf(getIntMembershipGlobal("reseller_cod"))));
        }
        // Besides returning the text, this makes the membership row visible whenever anything was
        // written.
        if (!stringBuilder.toString().equals("")) {
            linier_total_membership.setVisibility(View.VISIBLE);
        }
        return stringBuilder.toString();
    }


    /**
     * The COD flow is used only for a single-basket order whose courier contains "COD MANUAL" or
     * is exactly "COD JNT", "COD SICEPAT" or "DELIVERY COD". Any other courier, or more than one
     * basket, uses the courier flow. In the COD flow, the bank field shows the courier name
     * instead.
     */
    private void initializeStatusTransaksi() {
        if ((getListKeranjang().size() == 1) && (getListKeranjang().get(0).getEkspedisi().contains("COD MANUAL") || getListKeranjang().get(0).getEkspedisi().equals("COD MANUAL") || getListKeranjang().get(0).getEkspedisi().equals("COD JNT") || getListKeranjang().get(0).getEkspedisi().equals("COD SICEPAT") || getListKeranjang().get(0).getEkspedisi().equals("DELIVERY COD"))) {
            infoEditTransaksi.setCod(true);
            setStatusTransaksiCOD();
            txt_detail_rek.setText(getListKeranjang().get(0).getEkspedisi());
        } else {
            infoEditTransaksi.setCod(false);
            setTransaksiEkspedisi();
        }
    }

    /**
     * Shows the single action button with the label at posisi and binds it to that same posisi, so
     * the label and the status change sent to the server agree. Courier positions run from 0 to 5
     * and COD positions from 0 to 3; a larger posisi throws here. Each call replaces the previous
     * click listener.
     */
    private void setButtonAksiTransaksi(final int posisi, final String tipe) {
        btn_aksi_transkasi.setVisibility(View.VISIBLE);
        final String ubah_status_btneks[] = {"Pembayaran telah lunas", "Konfirmasi Pembayaran", "Proses Transaksi", "Konfirmasi Semua Pengiriman", "Pesanan Telah Diterima", "Selesaikan Transaksi"};
        final String ubah_status_btncod[] = {"Proses Transaksi", "Konfirmasi Semua Pengiriman", "Pembayaran Lunas", "Transaksi Selesai"};

        if (tipe.equals("ekspedisi")) {
            btn_aksi_transkasi.setText(ubah_status_btneks[posisi]);
        } else if (tipe.equals("cod")) {
            // For a manual COD order at the first step, the button sets the shipping cost instead
            // of changing the status.
            if ((posisi == 0) && getListKeranjang().get(0).getEkspedisi().equals("COD MANUAL")) {
                btn_aksi_transkasi.setText("Set Ongkir Pengiriman");
            } else {
                btn_aksi_transkasi.setText(ubah_status_btncod[posisi]);
            }
        }

        btn_aksi_transkasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((posisi == 0) && tipe.equals("cod") && getListKeranjang().get(0).getEkspedisi().equals("COD MANUAL")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("nomor_keranjang", getListKeranjang().get(0).getNomor_keranjang());
                    bundle.putString("id_user", id_user);
                    bundle.putString("nomor_pembayaran", nomor_pembayaran);

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    DialogSetOngkirCod ongkirCodDialog = new DialogSetOngkirCod();
                    ongkirCodDialog.setArguments(bundle);
                    // Whatever the outcome, the dialog's callback shows a progress dialog and
                    // reloads, so the screen reflects any cost that was saved.
                    ongkirCodDialog.setOnCodOngkirSet(new OnGeneralActionListener() {
                        @Override
                        public void onGeneralActionSet(boolean isSuccess) {
                            if (isSuccess) {
                                Toasty.success(DetailTransaksi.this, "Konfirmasi ongkos kirim berhasil", Toast.LENGTH_LONG).show();
                            } else {
                                Toasty.error(DetailTransaksi.this, "Konfirmasi ongkos kirim gagal", Toast.LENGTH_LONG).show();
                            }
                            GueUtils.showSimpleProgressDialog(DetailTransaksi.this);
                            getData();
                        }
                    });
                    ongkirCodDialog.show(fragmentManager, "set_cod");
                } else {
                    konfirmasiPerubahanStatus(tipe, posisi);
                }

            }
        });
    }

    /**
     * Shows a confirm dialog for the same posisi as the button label before calling
     * ubahStatusTransaksi. Positions outside 0 to 5 for the courier flow or 0 to 3 for COD, or an
     * unknown tipe, leave the title null, and nothing is shown. The first two courier messages
     * read the orderer's name from nama_pemesan as currently displayed.
     */
    public void konfirmasiPerubahanStatus(final String tipe, final int posisi) {
        String message = nama_pemesan.getText().toString() + " telah menyelesaikan pembayaran";
        String ubah_status_titleeks[] = {"Konfirmasi Pembayaran?", "Konfirmasi Pembayaran?", "Proses Transaksi?",
                "Konfirmasi Pengiriman?", "Pesanan telah diterima?", "Transaksi Selesai?"};
        String ubah_status_msgbeks[] = {message, message, "Persiapkan barang dan lakukan pengiriman",
                "Barang telah dikirim dan nomor resi telah di masukkan", "Pesanan ini telah diterima oleh member anda.", "Transaksi ini akan dinyatakan telah selesai."};

        String ubah_status_titlecod[] = {"Proses Transaksi?", "Konfirmasi Pengiriman?", "Konfirmasi Lunas Pembayaran?", "Transaksi Selesai?"};
        String ubah_status_msgbcod[] = {"Persiapkan barang dan lakukan pengiriman", "Barang sedang dalam pengiriman",
                "Member telah melakukan pembayaran dan dinyatakan Lunas.", "Transaksi ini akan dinyatakan telah selesai."};

        String title = null;
        String pesan = null;
        if (tipe.equals("ekspedisi") && (6 > posisi)) {
            title = ubah_status_titleeks[posisi];
            pesan = ubah_status_msgbeks[posisi];
        } else if (tipe.equals("cod") && (4 > posisi)) {
            title = ubah_status_titlecod[posisi];
            pesan = ubah_status_msgbcod[posisi];
        }

        if ((title != null) && (pesan != null)) {
            new AlertDialog.Builder(DetailTransaksi.this)
                    .setTitle(title)
                    .setMessage(pesan)
                    .setIcon(R.drawable.ic_warning_48px)
                    .setPositiveButton("Ubah Status", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ubahStatusTransaksi(tipe, posisi);
                        }
                    })
                    .setNegativeButton("Batal", null).show();
        }
    }

    /**
     * The server receives only the flow type and the button position, not a target status, and the
     * reply comes back as tag 3.
     */
    public void ubahStatusTransaksi(String tipe, int posisi) {
        HashMap<String, String> parm = new HashMap<>();
        parm.put("url", getString(R.string.endpoint) + "toko/transaksi/ubah_status_transaksi.php");
        parm.put("nomor_pembayaran", nomor_pembayaran);
        parm.put("tipe_transaksi", tipe);
        parm.put("posisi", String.valueOf(posisi));
        parm.put("id_user", id_user);
        new HttpRequesterNew(DetailTransaksi.this, parm, 3, DetailTransaksi.this);
        GueUtils.showSimpleProgressDialog(DetailTransaksi.this, "", "Menyimpan perubahan status", false);
    }


    /**
     * Courier flow. The displayed status is the lowest payment index and the lowest shipping index
     * across all products, so one lagging product holds the whole order back.
     */
    private void setTransaksiEkspedisi() {
        state_transaksi.setStateDescriptionData(tahapEkspedisi);
        // Status yang ditampilkan adalah status terendah dari semua produk
        Integer status_bayar = null;
        Integer status_kirim = null;

        // For example, products with payment "Lunas" (2) and "Di Konfirmasi" (1) give status_bayar
        // 1. A status string that is not in list_bayar is ignored, and if no product matches, the
        // value stays null.
        for (int h = 0; h < getListKeranjang().size(); h++) {
            for (int j = 0; j < getListKeranjang().get(h).getProdukArrayList().size(); j++) {
                for (int k = 0; k < list_bayar.length; k++) {
                    if (list_bayar[k].equals(getListKeranjang().get(h).getProdukArrayList().get(j).getStatus_bayar())) {
                        if (status_bayar == null) {
                            status_bayar = k;
                        } else {
                            if (k < status_bayar) {
                                status_bayar = k;
                            }
                        }
                    }
                }
            }
        }

        for (int h = 0; h < getListKeranjang().size(); h++) {
            for (int j = 0; j < getListKeranjang().get(h).getProdukArrayList().size(); j++) {
                for (int k = 0; k < list_kirim.length; k++) {
                    if (list_kirim[k].equals(getListKeranjang().get(h).getProdukArrayList().get(j).getStatus_pengiriman())) {
                        if (status_kirim == null) {
                            status_kirim = k;
                        } else {
                            if (k < status_kirim) {
                                status_kirim = k;
                            }
                        }
                    }
                }
            }
        }

        // With no match at all, both default to index 0 ("pending" and "belum diproses").
        if (status_kirim == null) {
            status_kirim = 0;
        }
        if (status_bayar == null) {
            status_bayar = 0;
        }

        // The step bar is shown only for payment index 1 or 2 with shipping index 0 to 4. Pending
        // payment, cancelled payment and cancelled shipping fall to the else branch.
        if (!((status_kirim > 4)||(status_bayar == 0)||(status_bayar == 3))) {
            state_transaksi.setVisibility(View.VISIBLE);

            // Payment confirmed (1) gives step 1 and button 0. Paid (2) but not yet processed
            // gives step 2 and button 2. Shipping 1 to 3 gives step kirim+2 and button kirim+2, so
            // "dikirim" (2) gives step 4 and button 4. Paid with shipping 4 matches none of these,
            // so no button is set, and the completed case below applies.
            if (status_bayar == 1) {
                state_transaksi.setCurrentStateNumber(list_state[0]);
                setButtonAksiTransaksi(0, "ekspedisi");
            } else if ((status_bayar == 2) && (status_kirim < 1)) {
                state_transaksi.setCurrentStateNumber(list_state[1]);
                setButtonAksiTransaksi(2, "ekspedisi");
            } else if ((status_kirim > 0) && (status_kirim < 4)) {
                state_transaksi.setCurrentStateNumber(list_state[status_kirim + 1]);
                setButtonAksiTransaksi(status_kirim + 2, "ekspedisi");
            }

            // Green from shipping index 2 ("dikirim") upward, blue before that.
            if (status_kirim > 1) {
                state_transaksi.setForegroundColor(getResources().getColor(R.color.green_trans));
                state_transaksi.setCurrentStateDescriptionColor(getResources().getColor(R.color.green_trans));
            } else {
                state_transaksi.setForegroundColor(getResources().getColor(R.color.blue_trans));
                state_transaksi.setCurrentStateDescriptionColor(getResources().getColor(R.color.blue_trans));
            }

            // Paid with shipping index 4 ("selesai") marks every step complete and offers cashback
            // confirmation if any cashback is still pending.
            if ((status_bayar == 2) && (status_kirim == 4)) {
                state_transaksi.setAllStatesCompleted(true);
                konfirmasiCashback();
            }

            // While payment is only confirmed and nothing is processed, bukti_btn opens the
            // payment-proof dialog with aksi set to true and reloads after any dialog result.
            if ((status_bayar == 1) && (status_kirim == 0)) {
                bukti_btn.setVisibility(View.VISIBLE);
                bukti_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("nomor_pembayaran", nomor_pembayaran);
                        bundle.putString("otomatis", String.valueOf(otomatis));
                        bundle.putString("id_user", id_user);
                        bundle.putBoolean("aksi", true);

                        FragmentManager fragmentManager = getSupportFragmentManager();
                        DialoBukti dialoBukti = new DialoBukti();
                        dialoBukti.setOnGeneralActionListener(new OnGeneralActionListener() {
                            @Override
                            public void onGeneralActionSet(boolean isSuccess) {
                                getData();
                            }
                        });
                        dialoBukti.setArguments(bundle);
                        dialoBukti.show(fragmentManager, "bukti");
                    }
                });
            }
        } else {
            // Pending payment with no shipping progress still gets button 0 plus the delete
            // button. Cancelled payment with cancelled shipping hides the cancel menu item. Other
            // combinations here show neither.
            state_transaksi.setVisibility(View.GONE);
            if ((status_bayar == 0) && (status_kirim == 0)) {
                setButtonAksiTransaksi(0, "ekspedisi");
                setHapusTransaksi();
            } else if ((status_kirim == 5) && (status_bayar == 3)) {
                hide_batal = true;
                invalidateOptionsMenu();
            }
        }
        // Stores the indices for the edit dialog, then uses them to pick the label text and badge
        // backgrounds from the parallel arrays.
        infoEditTransaksi.setPosisi(status_bayar, status_kirim);
        txt_status_bayar.setText(list_bayar[status_bayar].toUpperCase());
        txt_status_kirim.setText(list_kirim[status_kirim].toUpperCase());
        setStatusBackground(list_warna_bayar[status_bayar], list_warna_kirim[status_kirim]);
    }

    /**
     * The delete confirmation sends tag 9, and onTaskCompleted leaves this screen on success.
     */
    private void setHapusTransaksi() {
        aksi_hapus.setVisibility(View.VISIBLE);
        aksi_hapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(DetailTransaksi.this)
                        .setTitle("Hapus Pesanan")
                        .setMessage("Apa anda yakin ingin menghapus Pesanan ini?")
                        .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<String, String> parm = new HashMap<>();
                                parm.put("url", getString(R.string.endpoint) + "toko/transaksi/delete_transaksi.php");
                                parm.put("nomor_pembayaran", nomor_pembayaran);
                                parm.put("id_user", id_user);
                                new HttpRequesterNew(DetailTransaksi.this, parm, 9, DetailTransaksi.this);
                                GueUtils.showSimpleProgressDialog(DetailTransaksi.this, "", "Menghapus Pesanan", false);
                            }
                        })
                        .setNegativeButton("Batal", null).setIcon(R.drawable.ic_warning_48px).show();
            }
        });
    }

    /**
     * COD flow. Unlike the courier flow, it reads only the first product of the first basket and
     * shows the raw server strings upper-cased as labels.
     */
    private void setStatusTransaksiCOD() {
        state_transaksi.setStateDescriptionData(tahapCOD);
        String status_kirim = getListKeranjang().get(0).getProdukArrayList().get(0).getStatus_pengiriman();
        String status_bayar = getListKeranjang().get(0).getProdukArrayList().get(0).getStatus_bayar();

        txt_status_bayar.setText(status_bayar.toUpperCase());
        txt_status_kirim.setText(status_kirim.toUpperCase());
        int x_status_bayar = 0;
        int x_status_kirim = 0;
        // An unknown status string leaves the index at 0, and a matching value sets its own index;
        // for example, "diproses" gives 1.
        for (int k = 0; k < list_bayar.length; k++) {
            if (list_bayar[k].equals(status_bayar)) {
                x_status_bayar = k;
            }
        }

        for (int k = 0; k < list_kirim.length; k++) {
            if (list_kirim[k].equals(status_kirim)) {
                x_status_kirim = k;
            }
        }

        // The step bar is shown unless shipping is cancelled (5) or payment is cancelled (3). The
        // else branch hides both the bar and the cancel menu item.
        if ((x_status_kirim <= 4)&&x_status_bayar != 3) {
            state_transaksi.setVisibility(View.VISIBLE);
            // The COD order places payment after shipping: paid before completion shows step 4 and
            // button 3 ("Transaksi Selesai"). Otherwise the step follows shipping, so "diproses"
            // (1) with pending payment shows step 2 and button 1, while shipping 4 shows step 5
            // with no button.
            if ((x_status_bayar == 2) && (x_status_kirim != 4)) {
                state_transaksi.setCurrentStateNumber(list_state[3]);
                setButtonAksiTransaksi(3, "cod");
            } else {
                state_transaksi.setCurrentStateNumber(list_state[x_status_kirim]);
                if (x_status_kirim < 4) {
                    setButtonAksiTransaksi(x_status_kirim, "cod");
                }
            }
            if (x_status_kirim > 1) {
                state_transaksi.setForegroundColor(getResources().getColor(R.color.green_trans));
                state_transaksi.setCurrentStateDescriptionColor(getResources().getColor(R.color.green_trans));
            } else {
                state_transaksi.setForegroundColor(getResources().getColor(R.color.blue_trans));
                state_transaksi.setCurrentStateDescriptionColor(getResources().getColor(R.color.blue_trans));
            }

        } else {
            state_transaksi.setVisibility(View.GONE);
            hide_batal = true;
            invalidateOptionsMenu();
        }

        // This check sits outside the visibility branch, but paid with shipping 4 always falls
        // inside that branch, so the completed bar and the cashback button appear together.
        if ((x_status_bayar == 2) && (x_status_kirim == 4)) {
            state_transaksi.setAllStatesCompleted(true);
            konfirmasiCashback();
        }

        infoEditTransaksi.setPosisi(x_status_bayar, x_status_kirim);
        setStatusBackground(list_warna_bayar[x_status_bayar], list_warna_kirim[x_status_kirim]);
    }

    private void setStatusBackground(int background_bayar, int background_kirim) {
        txt_status_bayar.setBackgroundResource(background_bayar);
        txt_status_kirim.setBackgroundResource(background_kirim);
    }


    /**
     * Adds each basket's shipping cost once, not once per product.
     */
    private Integer getTotalOngkir() {
        int jml = 0;
        for (list_keranjang h : getListKeranjang()) {
            jml = jml + h.getOngkos_kirim();
        }

        return jml;
    }

    /**
     * Sums total_harga of every product in every basket. The values were read with optInt, so a
     * missing price counts as 0.
     */
    private Integer getTotalProduk() {
        int jml = 0;
        for (list_keranjang h : getListKeranjang()) {
            for (list_produk j : h.getProdukArrayList()) {
                jml = jml + j.getTotal_harga();
            }
        }

        return jml;
    }

    /**
     * Sum of each basket's membership product adjustment. getTotalMembershipString handles both
     * positive and negative results.
     */
    private Integer getTotalProdukShip() {
        int jml = 0;
        for (list_keranjang keranjang : getListKeranjang()) {
            jml = jml + keranjang.getTotalProdukMembership();
        }
        return jml;
    }

    private Integer getTotalOngkirMembership() {
        int jml = 0;
        for (list_keranjang keranjang : getListKeranjang()) {
            jml = jml + keranjang.getIntOngkirMembership();
        }
        return jml;
    }

    /**
     * The grand total is products + shipping + otomatis − potongan + the membership product and
     * shipping adjustments + the signed reseller_cod, kode_unik and biaya_tambahan amounts. For
     * 100000 in products, 10000 shipping, otomatis 123, potongan 5000 and no membership entries,
     * it gives 105123. cancelOrder sends this same figure as the refund amount.
     */
    private Integer getTotalBayar() {
        return getTotalProduk() + getTotalOngkir() + otomatis - potongan + getTotalProdukShip() + getTotalOngkirMembership() + getIntMembershipGlobal("reseller_cod")
                + getIntMembershipGlobal("kode_unik") + getIntMembershipGlobal("biaya_tambahan");
    }

    /**
     * Returns the first cashback entry with the same id_transaksi, or null when none matches or
     * the array cannot be read.
     */
    private JSONObject checkCashback(JSONArray jsonArray, String id_transaksi) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                if (id_transaksi.equals(object.optString("id_transaksi"))) {
                    return object;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up the membership entry whose tipe_helper equals keyword in the array stored on the
     * first product, and returns a small object with its name, amount and tipe_hitung. It returns
     * null when there are no baskets, no array or no match, and also on any error, because the
     * exception is swallowed.
     */
    private JSONObject getJsonMembersipGlobal(String keyword) {
        try {
            if ((ListKeranjang.get(0).getProdukArrayList().get(0).getJson_membership()) != null) {
                JSONArray jsonArray = ListKeranjang.get(0).getProdukArrayList().get(0).getJson_membership();
                JSONObject object_loopingan = new JSONObject();

                for (int x1 = 0; x1 < jsonArray.length(); x1++) {
                    JSONObject object1 = jsonArray.getJSONObject(x1);
                    if (object1.optString("tipe_helper").equals(keyword)) {
                        object_loopingan.put("nama", object1.optString("nama_membership"));
                        object_loopingan.put("jumlah", object1.optInt("jumlah"));
                        object_loopingan.put("tipe_hitung", object1.optString("tipe_hitung"));

                        return object_loopingan;
                    }
                }
            }
        } catch (Exception ee) {
        }
        return null;
    }

    /**
     * Returns the signed amount for a membership keyword: jumlah when tipe_hitung is "tambah", its
     * negative for any other value, and 0 when the entry is absent. For example, an entry with
     * tipe_hitung "kurang" and jumlah 250 yields -250. Each call can rescan the array up to three
     * times.
     */
    private int getIntMembershipGlobal(String keyword) {
        if (getJsonMembersipGlobal(keyword) != null) {
            if (getJsonMembersipGlobal(keyword).optString("tipe_hitung").equals("tambah")) {
                return getJsonMembersipGlobal(keyword).optInt("jumlah", 0);
            } else {
                return -getJsonMembersipGlobal(keyword).optInt("jumlah", 0);
            }
        } else {
            return 0;
        }
    }

    /**
     * Starts the auto-cancel countdown for a pending order when the advanced-settings JSON has
     * auto_batal true and a jam_batal value. The result of initCounter decides what happens: 1
     * shows the counter row and ticks into txt_batalcounter, 0 cancels at once through cancelOrder
     * with tag 8, and any other result does nothing.
     */
    private void showAutoBatal(String tgl_trans, String tgl_skrng, String stat) {
        try {
            if(GueUtils.getPengaturanLanjutan(this).equals("none")){
                return;
            }

            if ((stat != null) && (stat.equals("pending"))) {
            } else {
                return;
            }

            String array = GueUtils.getPengaturanLanjutan(this);
            if (!array.equals("none") && !array.equals("null") && !array.equals("") && array.startsWith("{") && !tgl_trans.equals("null") && !tgl_skrng.equals("null")) {
                JSONObject jsonObject = new JSONObject(array);
                if (jsonObject.optBoolean("auto_batal", false)&&(jsonObject.has("jam_batal"))) {
                    TextView txtcounter = findViewById(R.id.txt_batalcounter);
                    // Each reload calls this method again, so the previous countdown is released
                    // before a new one replaces it.
                    if (counterClass != null) {
                        counterClass.releaseCountDown();
                    }
                    counterClass = new CounterClass(jsonObject.optInt("jam_batal"), tgl_trans, tgl_skrng);
                    int stat_cekcounter = counterClass.initCounter();

                    if (stat_cekcounter == 1) {
                        linier_autobatal.setVisibility(View.VISIBLE);
                        counterClass.setCounter(new onTickFlashHappend() {
                            @Override
                            public void onTick(String value) {
                                txtcounter.setText(value);
                            }

                            @Override
                            public void onFinised() {
                                // When the countdown ends, this only hides the row and shows a
                                // warning; no cancel request is sent from here.
                                linier_autobatal.setVisibility(View.GONE);
                                Toasty.warning(DetailTransaksi.this, "Pesanan ini telah melewati batas waktu pembayaran dan akan dibatalkan otomatis",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    } else if (stat_cekcounter == 0) {
                        cancelOrder(false, true);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            linier_autobatal.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the cancel request only while the screen is not finishing and both the payment number
     * and the member id are numeric; otherwise it warns and closes. When kembalikansaldo is true,
     * the getTotalBayar figure is added as the refund amount. An automatic cancel goes as tag 8
     * without a progress dialog, and a manual one goes as tag 5 with one.
     */
    public void cancelOrder(boolean kembalikansaldo, boolean autoCancel) {
        if (!isFinishing() && (nomor_pembayaran != null) && (id_user!=null) && TextUtils.isDigitsOnly(nomor_pembayaran) && TextUtils.isDigitsOnly(id_user)) {
            HashMap<String, String> parm = new HashMap<>();
            parm.put("url", getString(R.string.endpoint) + "toko/transaksi/batalkan_transkasi.php");
            parm.put("nomor_pembayaran", nomor_pembayaran);
            parm.put("id_user", id_user);
            if (kembalikansaldo) {
                parm.put("jumlah", String.valueOf(getTotalBayar()));
            }

            if(autoCancel){
                new HttpRequesterNew(DetailTransaksi.this, parm, 8, DetailTransaksi.this);

            }else{
                GueUtils.showSimpleProgressDialog(DetailTransaksi.this, "", "Sedang membatalkan pesanan...", false);
                new HttpRequesterNew(DetailTransaksi.this, parm, 5, DetailTransaksi.this);
            }
        } else {
            Toasty.warning(DetailTransaksi.this, "Silahkan coba kembali", Toast.LENGTH_LONG).show();
            finish();
        }
    }


    /**
     * Adds up hasil_cashback for every product whose cashback status is "belum_terima"; for
     * example, 1500 and 2500 give 4000. A positive sum turns bukti_btn into the cashback button,
     * replacing its label and listener, and confirming sends tag 4.
     */
    private void konfirmasiCashback() {
        try {
            int cashback = 0;
            for (list_keranjang keranjang : getListKeranjang()) {
                for (list_produk produk : keranjang.getProdukArrayList()) {
                    if ((produk.getCashback() != null) && (produk.getCashback().optString("status", "").equals("belum_terima"))) {
                        cashback = cashback + produk.getCashback().optInt("hasil_cashback", 0);
                    }
                }
            }

            if (cashback > 0) {
                bukti_btn.setText("Konfirmasi Cashback");
                bukti_btn.setVisibility(View.VISIBLE);
                final int finalCashback = cashback;
                bukti_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(DetailTransaksi.this)
                                .setTitle("Konfirmasi Cashback")
                                .setMessage("Masukkan cashback senilai total " + GueUtils.getAngkaHarga(String.valueOf(finalCashback)) + " pada transaksi ini ke saldo member?")
                                .setPositiveButton("Konfirmasi Cashback", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        HashMap<String, String> parm = new HashMap<>();
                                        parm.put("url", getString(R.string.endpoint) + "toko/transaksi/konfirmasi_cashback.php");
                                        parm.put("nomor_pembayaran", nomor_pembayaran);
                                        parm.put("id_user", id_user);

                                        new HttpRequesterNew(DetailTransaksi.this, parm, 4, DetailTransaksi.this);
                                        GueUtils.showSimpleProgressDialog(DetailTransaksi.this, "", "Menyimpan konfirmasi cashback", false);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("Batal", null).setIcon(R.drawable.ic_check_circle_48px).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * An empty resi sends nothing and shows nothing. Otherwise, the courier type, sequence number
     * and resi are sent with tag 7, and a successful reply reloads the order.
     */
    public void simpanResi(String kurir, String no_urut, String resi) {
        if (!TextUtils.isEmpty(resi)) {
            HashMap<String, String> parm = new HashMap<>();
            parm.put("url", getString(R.string.endpoint) + "toko/transaksi/edit_resi.php");
            parm.put("tipe_resi", kurir);
            parm.put("nomor", no_urut);
            parm.put("nomor_pembayaran", nomor_pembayaran);
            parm.put("resi", resi);
            parm.put("id_user", id_user);
            new HttpRequesterNew(DetailTransaksi.this, parm, 7, DetailTransaksi.this);
            GueUtils.showSimpleProgressDialog(DetailTransaksi.this, "", "Menyimpan data...", false);
        }
    }

    /**
     * Acts only when at least two results came back and the first two are granted. For request
     * code 1, it resumes printing in the dialog tagged "struk" if that dialog is still attached.
     * Any other outcome shows a permission warning.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((grantResults.length > 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
            if (requestCode == 1) {
                Fragment dialogPrintStruk = getSupportFragmentManager().findFragmentByTag("struk");
                if (dialogPrintStruk instanceof DialogPrintStruk) {
                    DialogPrintStruk print = (DialogPrintStruk) dialogPrintStruk;
                    print.startPrintBluetooth();
                }
            }
        } else {
            Toasty.warning(DetailTransaksi.this, "Izin aplikasi diperlukan", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the live list itself, so callers see later reloads, and any change they make affects
     * the totals computed here.
     */
    public ArrayList<list_keranjang> getListKeranjang() {
        return ListKeranjang;
    }

    /**
     * Each menu branch either opens a dialog or screen with the current payment number and member
     * id, or sends a request whose reply comes back to onTaskCompleted. The super method is called
     * afterwards in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.lihat_member) {
            if (id_user != null) {
                Intent intent = new Intent(this, DetailMember.class);
                intent.putExtra("id_user", id_user);
                startActivity(intent);
            }
        } else if (id == R.id.bukti2) {
            Bundle bundle = new Bundle();
            bundle.putString("nomor_pembayaran", nomor_pembayaran);
            bundle.putString("otomatis", String.valueOf(otomatis));
            bundle.putString("id_user",id_user);

            // The proof dialog allows actions only while bukti_btn is visible on screen, whatever
            // label it currently carries.
            if (bukti_btn.getVisibility() == View.VISIBLE) {
                bundle.putBoolean("aksi", true);
            } else {
                bundle.putBoolean("aksi", false);
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            DialoBukti dialoBukti = new DialoBukti();
            dialoBukti.setOnGeneralActionListener(new OnGeneralActionListener() {
                @Override
                public void onGeneralActionSet(boolean isSuccess) {
                    getData();
                }
            });
            dialoBukti.setArguments(bundle);
            dialoBukti.show(fragmentManager, "bukti");

        } else if (id == R.id.batal_transkasi) {
            // Offers three choices: cancel only (no refund), cancel with a refund of the full
            // getTotalBayar amount to the member balance, or go back. Both cancel paths reply as
            // tag 5.
            new AlertDialog.Builder(DetailTransaksi.this)
                    .setTitle("Batalkan Pesanan?")
                    .setMessage("Pesanan dengan nomor pembayaran #" + nomor_pembayaran + " akan dibatalkan. Lanjutkan pembatalan?")
                    .setPositiveButton("Batalkan Pesanan", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            cancelOrder(false, false);
                        }
                    })
                    .setNeutralButton("Kembali", null)
                    .setNegativeButton("Batalkan pesanan & kembalikan dana ke saldo member", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cancelOrder(true, false);
                        }
                    })
                    .setIcon(R.drawable.ic_warning_48px).show();
        } else if (id == R.id.edit_transaksi) {

            // infoEditTransaksi is null until the first successful load, so the edit item does
            // nothing before then. The dialog receives the discount, postcode, address id, status
            // indices and COD flag saved during the last load, and a successful save reloads the
            // order.
            if (infoEditTransaksi != null) {
                DialogEditTransaksi dialogEditTransaksi = new DialogEditTransaksi();
                Bundle bundle = new Bundle();
                bundle.putInt("potongan", infoEditTransaksi.getPotongan());
                bundle.putString("kode_pos", infoEditTransaksi.getKode_pos());
                bundle.putInt("kirim", infoEditTransaksi.getPosisi_kirim());
                bundle.putInt("bayar", infoEditTransaksi.getPosisi_bayar());
                bundle.putString("id_alamat", infoEditTransaksi.getId_alamat());
                bundle.putString("nomor_pembayaran", nomor_pembayaran);
                bundle.putBoolean("iscod", infoEditTransaksi.getCod());
                dialogEditTransaksi.setArguments(bundle);
                dialogEditTransaksi.setOnGeneralActionListener(new OnGeneralActionListener() {
                    @Override
                    public void onGeneralActionSet(boolean isSuccess) {
                        if (isSuccess) {
                            Toasty.success(DetailTransaksi.this, "Perubahan berhasil disimpan", Toast.LENGTH_LONG, true).show();
                            resetViewState();
                            getData();
                        }
                    }
                });
                dialogEditTransaksi.show(getSupportFragmentManager(), "edit_transaksi");
            }
        } else if (id == R.id.copynobayar) {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("nobayar", nomor_pembayaran);
            clipboardManager.setPrimaryClip(clipData);
            Toasty.success(DetailTransaksi.this, "Nomor pembayaran telah dicopy", Toast.LENGTH_LONG, true).show();
        } else if (id == R.id.historyall_api) {
            // Lists the API history for the whole order, passing only the payment number.
            DialogHistoryApi dialogHistoryApi = new DialogHistoryApi();
            dialogHistoryApi.setId_transaksi(null, null, nomor_pembayaran);
            dialogHistoryApi.show(getSupportFragmentManager(), "riwayat_api");
        } else if (id == R.id.menu_proses_ppob) {
            // Sends tag 10 after confirmation; onTaskCompleted handles the "wrong_status" reply
            // separately from other failures.
            new AlertDialog.Builder(DetailTransaksi.this)
                    .setTitle("Proses transaksi via integrasi PPOB")
                    .setMessage("Transaksi ini akan diproses menggunakan integrasi PPOB yang sudah anda setting di pengaturan integrasi API." +
                            " Pastikan kedua hal berikut:\n\n" +
                            "1. Produk sudah terintegrasi dengan digiflazz/okeconnect/apigames.\n" +
                            "2. Transaksi ini belum pernah diproses oleh kedua provider.")
                    .setPositiveButton("Lanjutkan Proses", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            HashMap<String, String> parm = new HashMap<>();
                            parm.put("url", getString(R.string.endpoint) + "toko/transaksi/proses_ppob.php");
                            parm.put("nomor_pembayaran", nomor_pembayaran);
                            new HttpRequesterNew(DetailTransaksi.this, parm, 10, DetailTransaksi.this);
                            GueUtils.showSimpleProgressDialog(DetailTransaksi.this);
                        }
                    })
                    .setNegativeButton("Batal", null).show();
        } else if (id == R.id.historypoin) {
            DialogHistoryPoinTransaksi dialogHistoryPoin = new DialogHistoryPoinTransaksi();
            dialogHistoryPoin.setNomor_pembayaran(nomor_pembayaran);
            dialogHistoryPoin.show(getSupportFragmentManager(), "riwayat_poin");
        }else if (id == R.id.menu_catatan_saldo) {
            // Balance history is blocked on the free plan. Otherwise it opens for this order's
            // member id.
            if (GueUtils.tipePremium(this).equals("free")) {
                Toasty.warning(this, "Fitur riwayat penggunaan saldo dapat diakses dengan paket premium alroZo [LITE, PRO, BISNIS].",
                        Toast.LENGTH_LONG).show();
            } else {
                DialogHistorySaldoMember member = new DialogHistorySaldoMember(id_user);
                member.show(getSupportFragmentManager(), "riwayat_saldo");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs again after every load through invalidateOptionsMenu. The visibility rules read the
     * label text set by the status methods, so they depend on those labels holding the upper-cased
     * server strings. isViewSet keeps the labels from being read before setView has run.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail_pesan, menu);
        menu.findItem(R.id.batal_transkasi).setVisible(!hide_batal);

        try {
            if (isViewSet && (getListKeranjang() != null)) {
                // PPOB is offered only for an order that is paid and not yet processed.
                if (txt_status_bayar.getText().toString().equals("LUNAS") && txt_status_kirim.getText().toString().equals("BELUM DIPROSES")) {
                    menu.findItem(R.id.menu_proses_ppob).setVisible(true);
                }
                // Balance history appears when payment is anything other than PENDING and shipping
                // is DIPROSES, SELESAI or DI BATALKAN.
                if (!txt_status_bayar.getText().toString().equals("PENDING") && (txt_status_kirim.getText().toString().equals("DIPROSES") ||
                txt_status_kirim.getText().toString().equals("SELESAI")||
                        txt_status_kirim.getText().toString().equals("DI BATALKAN"))){
                    menu.findItem(R.id.menu_catatan_saldo).setVisible(true);
                }
            }
        } catch (Exception e) {

        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A result with request code 400 and RESULT_OK goes to the product detail dialog if it is
     * visible, triggers a reload and stops there. Every other result is forwarded to the template
     * dialog if one is attached.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 400 && (resultCode == Activity.RESULT_OK)) {
            DialogDetailProduk dialogDetailProduk = (DialogDetailProduk) getSupportFragmentManager().findFragmentByTag("detail_produk");
            if (dialogDetailProduk != null && dialogDetailProduk.isVisible()) {
                dialogDetailProduk.onActivityResult(requestCode, resultCode, data);
                resetViewState();
                getData();
                return;
            }
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("create_template");
        if (fragment != null) {
            DialogCreateTemplate createTemplate = (DialogCreateTemplate) fragment;
            createTemplate.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns true only when the order has more than one product and at least one product's
     * payment or shipping status differs from the first product's. A single product always gives
     * false. Two products that are both "Lunas" but shipped as "dikirim" and "diproses" give true.
     * A non-null list must hold at least one basket.
     */
    public boolean showAllStatus() {
        if (getListKeranjang() == null) {
            return false;
        }
        if (!(getListKeranjang().size() == 1 && getListKeranjang().get(0).getProdukArrayList().size() == 1)) {
            String status_bayar = getListKeranjang().get(0).getProdukArrayList().get(0).getStatus_bayar();
            String status_pengiriman = getListKeranjang().get(0).getProdukArrayList().get(0).getStatus_pengiriman();
            for (list_keranjang h : getListKeranjang()) {
                for (list_produk j : h.getProdukArrayList()) {
                    if (!status_bayar.equals(j.getStatus_bayar())) {
                        return true;
                    } else if (!status_pengiriman.equals(j.getStatus_pengiriman())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Releases the countdown started in showAutoBatal. The only other release happens when a
     * reload replaces the countdown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (counterClass != null) {
            counterClass.releaseCountDown();
        }
    }

    public String getNomor_pembayaran() {
        return nomor_pembayaran;
    }

    /**
     * The text getters return what the views currently show, already formatted, so they reflect
     * the last completed load. They need setView to have run, because the views are unset before
     * the first reply.
     */
    public String getTxt_total_pembayaran() {
        return txt_total_pembayaran.getText().toString();
    }

    public String getTxt_total_membership() {
        return txt_total_membership.getText().toString();
    }

    public String getTxt_trans_ongkir() {
        return txt_trans_ongkir.getText().toString();
    }

    public String getTxt_trans_totalbelanja() {
        return txt_trans_totalbelanja.getText().toString();
    }

    public String getTxt_voucher_trans() {
        return txt_voucher_trans.getText().toString();
    }

    /**
     * Returns the raw value from the last row of the last load, not formatted.
     */
    public int getOtomatis() {
        return otomatis;
    }

    public int getPotongan() {
        return potongan;
    }

    /**
     * Holds the tanggal field of the first row, or "Belum ada data" when it is absent; it is null
     * before any load.
     */
    public String getTanggal_transaksi() {
        return tanggal_transaksi;
    }

    /**
     * Returns the unique-code view text. That text is set only when otomatis plus kode_unik is
     * positive; otherwise it keeps whatever the view already held.
     */
    public String getKodeUnik() {
        return txt_total_kodeunik.getText().toString();
    }

    /**
     * Nothing is done when a request times out, for any tag.
     */
    @Override
    public void onTimeOut(int kondisi) {

    }
}
