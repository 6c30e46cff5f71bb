/*
 * Shows a single order, found by the nomor_pembayaran extra, and moves it through its payment and
 * shipping steps. getData requests the order with code 1. onTaskCompleted routes every reply by
 * its request code, and addData parses the data, cashback, membership and alamat arrays,
 * recomputes the totals, fills the views, and picks the next action from the payment and shipping
 * statuses. That choice is kept in the shared fields aksi, judul and pesan, which the
 * aksi_transkasi listener reads to send code 2 or 3. Cancel, cashback and margin use codes 5, 4
 * and 6, and a successful action either reloads through getData or restarts TransaksiActivity in a
 * cleared task.
 */
package com.alrozo.TOKO.TRANSAKSI;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.ISelectedData;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.TOKO.MEMBER.DetailMember;
import com.alrozo.TOKO.TRANSAKSI.EDIT_TRANSAKSI.DialogEditTransaksi;
import com.alrozo.TOKO.TRANSAKSI.EDIT_TRANSAKSI.InfoEditTransaksi;
import com.kofigyan.stateprogressbar.StateProgressBar;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives network replies through AsyncTaskCompleteListener and dialog results through
 * ISelectedData; both paths call getData whenever the order has to be shown again.
 */
public class DetailTransaksiActivity extends AppCompatActivity implements AsyncTaskCompleteListener, ISelectedData {

    TextView lokasi_kirim,detail_status_pengiriman,alamat,detail_total_belanja, no_hp,nama_pemesan;
    TextView detail_rek,detail_total_ongkir,detail_total_pembayaran,voucher_detail_pesanan,tanggal;
    TextView detail_status_bayar,total_membership;
    TextView txt_counter;
    private ArrayList<list_detail> listdataArray;
    private RecyclerView rvView;
    private Recycler_Detail adapter;
    CounterClass counterClass;
    StateProgressBar stateProgressBar;
    ProgressBar dt;
    LinearLayout linier_voucher,linier_total_membership,linier_total_kodeunik,linier_batal;
    ImageButton btn_copyalamat,btn_copyalamat2;
    Button bukti_btn,btn_konfirmasi_shipcod;
    Button aksi_transkasi,aksi_hapus;
    private SwipeRefreshLayout swipe_container;

    /**
     * Progress-bar labels: six steps for ordinary shipping and five for the COD flow, where Lunas
     * follows Dikirim. addData installs one of the two arrays before it sets the current step
     * number.
     */
    String[] tahapEkspedisi = {"Dikonfirmasi", "Lunas", "Diproses","Dikirim","Diterima","Selesai"},
            tahapCOD = {"Dikonfirmasi","Diproses","Dikirim","Lunas","Selesai"};
    /**
     * aksi, judul and pesan are written by the status branches in addData and read only when
     * aksi_transkasi is clicked, so they describe the most recently loaded status; aksi stays null
     * until some branch sets it.
     */
    String nomor_pembayaran,aksi=null,judul,pesan;

    CardView cardview_detail_t,cardview_kirimke,card_delivery_detail;
    /**
     * After addData this holds the last row of the data array. Order-level values such as
     * statuses, potongan, otomatis, data_dropship and delivery_data are read from it, and the menu
     * treats null as not loaded yet.
     */
    JSONObject dataobj = null;
    LinearLayoutManager layoutManager;
    /**
     * Totals rebuilt on every load: ongkir adds ongkos_kirim whenever id_origin changes between
     * rows, and total_cashback adds only cashback entries still marked belum_terima.
     */
    int ongkir=0,total_cashback=0;
    /**
     * Net amounts per tipe_helper from the membership array, each filled by getTotalMembership.
     * Positive values raise pembayaran and negative values lower it.
     */
    private int ongkir_membership=0,produk_membership=0,reseller_cod_membership=0,reseller_membership=0, kode_unik_trans=0,biaya_tambahan=0;
    /**
     * Grand total computed in addData. It is also the refund amount that the menu's refund option
     * passes to cancelOrder.
     */
    int pembayaran;
    private int belanja=0;
    /**
     * Taken from the last data row. It stays null until the first successful load, and while null
     * the member menu item does nothing.
     */
    String id_user=null;
    /**
     * Created anew on each load that finds the order, then filled with address, COD flag, potongan
     * and a status position pair. The edit menu item copies these values into
     * DialogEditTransaksi's arguments.
     */
    InfoEditTransaksi infoEditTransaksi;
    /**
     * hide_batal hides the fourth menu item once a cancelled status has been shown. lanjut_batal
     * lets cancelOrder attach refund fields only once per activity instance.
     */
    Boolean hide_batal=false,lanjut_batal=true;

    /**
     * Binds the views, reads the order key and starts the first load. Swipe-to-refresh repeats the
     * load, with the totals reset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_transaksi);
        // The title stays as a wait message until addData replaces it with the order number.
        getSupportActionBar().setTitle("Silahkan tunggu...");
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cardview_detail_t = findViewById(R.id.cardview_detail_t);
        rvView = findViewById(R.id.rv_detail);
        linier_voucher = findViewById(R.id.linier_voucher);
        cardview_kirimke = findViewById(R.id.cardview_kirimke);
        card_delivery_detail = findViewById(R.id.card_delivery_detail);
        detail_total_belanja = findViewById(R.id.detail_total_belanja);
        voucher_detail_pesanan = findViewById(R.id.voucher_detail_pesanan);
        detail_rek = findViewById(R.id.detail_rek);
        detail_total_ongkir = findViewById(R.id.detail_total_ongkir);
        detail_total_pembayaran = findViewById(R.id.detail_total_pembayaran);

        aksi_transkasi = findViewById(R.id.aksi_transkasi);
        bukti_btn = findViewById(R.id.bukti_btn);
        aksi_hapus = findViewById(R.id.aksi_hapus);

        // The order key comes only from the launching intent, and every request in this class
        // sends it.
        nomor_pembayaran = getIntent().getStringExtra("nomor_pembayaran");
        detail_status_bayar = findViewById(R.id.detail_status_bayar);
        btn_copyalamat2 = findViewById(R.id.btn_copyalamat2);
        btn_copyalamat = findViewById(R.id.btn_copyalamat);
        dt = findViewById(R.id.dt);
        linier_batal = findViewById(R.id.linier_batal);
        detail_status_pengiriman = findViewById(R.id.detail_status_kirim);
        linier_total_membership = findViewById(R.id.linier_total_membership);
        total_membership = findViewById(R.id.total_membership);
        lokasi_kirim = findViewById(R.id.lokasi_kirim);
        alamat =  findViewById(R.id.alamat);
        nama_pemesan = findViewById(R.id.nama_pemesan);
        no_hp = findViewById(R.id.no_hp);
        btn_konfirmasi_shipcod = findViewById(R.id.btn_konfirmasi_shipcod);
        linier_total_kodeunik = findViewById(R.id.linier_total_kodeunik);

        // Every view that the reply handler touches is bound above this call. swipe_container is
        // bound after it, and onTaskCompleted checks it for null before using it.
        getData();

        swipe_container =  findViewById(R.id.swipe_container);
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // pembayaran is recomputed in full on each load.
                pembayaran=0;
                ongkir=0;
                belanja=0;
                total_cashback=0;
                // addData zeroes these totals again when the reply arrives, so the reset here only
                // covers the time before that.
                getData();
                GueUtils.showSimpleProgressDialog(DetailTransaksiActivity.this, "", "Mengambil data terbaru",false);
            }
        });

    }

    /**
     * Puts the endpoint under the "url" key next to the order key and application id, then hands
     * the map to OkhttpRequester with request code 1. onTaskCompleted passes that reply to
     * addData.
     */
    private void getData(){
        HashMap<String,String> map = new HashMap<>();
        map.put("url",getString(R.string.help)+"toko/transaksi/get_detail.php");
        map.put("nomor_pembayaran",nomor_pembayaran);
        map.put("id_aplikasi",GueUtils.id_aplikasi(this));
        new OkhttpRequester(this,map,1,this);
    }

    /**
     * Returns the asset manager from the activity's current Resources instead of the default
     * lookup.
     */
    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        // Every reply, whatever its code or content, stops the swipe spinner, hides dt and shows
        // the detail card.
        if(swipe_container!=null){
            if(swipe_container.isRefreshing()){
                swipe_container.setRefreshing(false);
            }
        }
        dt.setVisibility(View.GONE);
        cardview_detail_t.setVisibility(View.VISIBLE);

        // Request codes: 1 load, 2 delete, 3 status step, 4 cashback confirmation, 5 cancel, 6
        // margin confirmation or auto-cancel. Any other code only changes the spinners above.
        if(requestCode==1){
            addData(response);
        } else if(requestCode==2){
            if(GueUtils.cek_status(this,response)){
                // A delete that GueUtils.cek_status accepts clears the task, so TransaksiActivity
                // becomes the only screen and this detail cannot be reached with Back.
                Intent i = new Intent(this,TransaksiActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        } else if(requestCode==3){
            // A status step replies with data[0].status. ok hides bukti_btn and reloads,
            // tidak_lengkap asks for every receipt number, and any other value shows nothing.
            // Parse errors are only printed.
            try {
                JSONObject obj = new JSONObject(response);
                obj.toString().replace("\\", "");
                JSONArray arr = obj.getJSONArray("data");
                JSONObject d = arr.getJSONObject(0);

                String status = d.optString("status");

                if(status.equals("ok")){
                    bukti_btn.setVisibility(View.GONE);
                    getData();
                } else if(status.equals("tidak_lengkap")){
                    new AlertDialog.Builder(this)
                            .setMessage("Silahkan lengkapi semua Nomor Resi pengiriman, lalu coba lagi")
                            .setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(requestCode==4){
            if(GueUtils.cek_status(this,response)){
                Toasty.success(this, "Konfirmasi cashback berhasil disimpan", Toasty.LENGTH_LONG).show();
                bukti_btn.setVisibility(View.GONE);
                // Zeroed before the reload so the old amount is gone while the reply is pending;
                // addData counts it again from the cashback array.
                total_cashback=0;
                getData();
            }
        } else if(requestCode==5){

            if(GueUtils.cek_status(this,response)){
                Toasty.success(this, "Pesanan berhasil dibatalkan.", Toast.LENGTH_LONG).show();
                Intent i = new Intent(this,TransaksiActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }

        } else if(requestCode==6){
            // Shared by KonfirmasiKeuntunganCOD and the auto-cancel request in addData, so both
            // get the same three toasts keyed on status ok, duplikat or anything else. Any
            // exception here shows nothing.
            try {
                JSONObject obj = new JSONObject(response);
                if(obj.optString("status").equals("ok")){
                    Toasty.success(this, "Margin berhasil ditambah ke saldo member", Toasty.LENGTH_LONG).show();
                } else if(obj.optString("status").equals("duplikat")){
                    Toasty.info(this, "Margin ini sebelumnya sudah pernah ditambah ke saldo member. Jika saldo belum bertambah, silahkan lakukan penambahan saldo member secara manual", Toasty.LENGTH_LONG).show();
                } else {
                    Toasty.error(this, "Margin gagal ditambah ke saldo member, silahkan coba kembali atau hubungi admin alroZo", Toasty.LENGTH_LONG).show();
                }
            }catch (Exception e){}

        }
    }

    /**
     * Parses a code 1 reply and redraws the screen. It checks that the order exists, builds the
     * item list and totals, shows dropship, address or delivery details, and then picks the
     * progress step and the next action. Any JSONException along the way ends in
     * GueUtils.gagalUmum.
     */
    private void addData(String response){
        // Each load restarts ongkir, belanja and total_cashback at 0 and rebuilds the item list.
        dataobj=null;
        ongkir=0;
        belanja=0;
        total_cashback=0;
        // A new list on every load, so reloads never append to the previous adapter's items.
        listdataArray = new ArrayList<>();

        try {
            // Hidden at the start of every load; only the status branches that allow deleting show
            // it again.
            aksi_hapus.setVisibility(View.GONE);
            // Default action listener for every load; the COD MANUAL branch later replaces it. The
            // map is built at click time, so it uses the aksi and id_user from the latest load.
            aksi_transkasi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final HashMap<String,String> map = new HashMap<>();
                    map.put("url",getString(R.string.help)+"toko/transaksi/aksi.php");
                    map.put("nomor_pembayaran",nomor_pembayaran);
                    map.put("aksi",aksi);
                    map.put("id_user",id_user);
                    map.put("id_aplikasi",GueUtils.id_aplikasi(DetailTransaksiActivity.this));

                    // aksi "pending" means delete and is sent as code 2 after a confirmation. Any
                    // other aksi is a status step sent as code 3, with judul and pesan in the
                    // dialog and the uppercased aksi as the button label.
                    if(aksi.equals("pending")){
                        new AlertDialog.Builder(DetailTransaksiActivity.this)
                                .setTitle("Hapus Pesanan")
                                .setMessage("Apa anda yakin ingin menghapus Pesanan ini?")
                                .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        new OkhttpRequester(DetailTransaksiActivity.this,map,2,DetailTransaksiActivity.this);
                                        GueUtils.showSimpleProgressDialog(DetailTransaksiActivity.this, "", "Menghapus Pesanan",false);
                                    }
                                })
                                .setNegativeButton("Batal",null)
                                .setIcon(R.drawable.ic_warning_48px)
                                .show();
                    } else {
                        new AlertDialog.Builder(DetailTransaksiActivity.this)
                                .setTitle(judul)
                                .setMessage(pesan)
                                .setPositiveButton(aksi.toUpperCase(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        new OkhttpRequester(DetailTransaksiActivity.this,map,3,DetailTransaksiActivity.this);
                                        GueUtils.showSimpleProgressDialog(DetailTransaksiActivity.this, "", "Silahkan Tunggu",false);
                                    }
                                })
                                .setNegativeButton("Batal",null)
                                .setIcon(R.drawable.ic_warning_48px)
                                .show();
                    }
                }
            });

            // Looked up on every load. Each status branch below sets its labels, step number and
            // colours.
            stateProgressBar =  findViewById(R.id.state_transaksi);

            JSONObject obj = new JSONObject(response);
            obj.toString().replace("\\", "");
            JSONArray arr = obj.getJSONArray("data");
            // An empty data array makes this throw, which ends in gagalUmum at the bottom of the
            // method.
            JSONObject d = arr.getJSONObject(0);
            // Status none on the first row means the order no longer exists, and the dialog's only
            // button closes the activity.
            if(d.optString("status").equals("none")){
                new AlertDialog.Builder(this)
                        .setMessage("Transaksi ini tidak ditemukan atau telah dihapus.")
                        .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                DetailTransaksiActivity.this.finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
            } else {

                // Both arrays must be present when the order is found; a missing key throws and
                // ends in gagalUmum.
                JSONArray arr2 = obj.getJSONArray("cashback");
                JSONArray arr3 = obj.getJSONArray("membership");
                // id_origin of the last row that added shipping; empty means no row has added it
                // yet.
                String origin="";

                for(int i = 0; i < arr.length(); i++){
                    list_detail nns = null;
                    dataobj = arr.getJSONObject(i);

                    // One list entry per data row. Missing keys become empty strings or 0 through
                    // the opt getters.
                    nns = new list_detail(dataobj.optString("id_transaksi"),
                            dataobj.optString("nomor_keranjang"),
                            dataobj.optString("nomor_pembayaran"),
                            dataobj.optInt("ongkos_kirim"),
                            dataobj.optString("ekspedisi"),
                            dataobj.optString("nama_barang"),
                            dataobj.optString("jumlah_barang"),
                            dataobj.optInt("harga_barang"),
                            dataobj.optString("url_gambar_barang"),
                            dataobj.optString("id_barang"),
                            dataobj.optString("catatan"),
                            dataobj.optString("nama_pengirim"),
                            dataobj.optString("provinsi"),
                            dataobj.optString("kota"),
                            dataobj.optString("kode_pos"),
                            dataobj.optString("no_hp"),
                            dataobj.optString("nomor_resi"),
                            dataobj.optString("status_pengiriman"),
                            dataobj.optString("id_origin"),
                            dataobj.optString("catatan_tambahan")
                    );

                    // Every cashback entry is scanned for each item. Entries with the same
                    // id_transaksi attach their amount and status to the item, but only
                    // belum_terima entries add to total_cashback. Example: entries of 2000 with
                    // belum_terima and 1500 with another status give the item both and give
                    // total_cashback 2000.
                    for(int yt=0;yt < arr2.length(); yt++){
                        JSONObject dataobj2 = arr2.getJSONObject(yt);
                        if(dataobj.optString("id_transaksi").equals(dataobj2.optString("id_transaksi"))){
                            try{
                                if(dataobj2.optString("status").equals("belum_terima")){
                                    total_cashback += dataobj2.optInt("hasil_cashback");
                                }

                                nns.setCashback(dataobj2.optString("hasil_cashback"),dataobj2.optString("status"));
                            }catch (Exception e){}
                        }
                    }

                    listdataArray.add(nns);

                    // Shipping cost is counted once per origin
                    if(origin.equals("")){
                        // A row with an empty id_origin leaves origin empty, so the next row is
                        // treated as the first again and also adds its cost.
                        origin = dataobj.optString("id_origin");
                        ongkir += dataobj.optInt("ongkos_kirim");
                    } else if(!origin.equals(dataobj.optString("id_origin"))){
                        // Rows are compared only with the previous origin. The id_origin sequence
                        // A, A, B, A adds three shipping costs: the first A row, the B row and the
                        // last A row.
                        if(!origin.equals(dataobj.optString("id_origin"))) {
                            origin = dataobj.optString("id_origin");
                            ongkir += dataobj.optInt("ongkos_kirim");
                        }
                    }

                    // Each row's harga_barang is added exactly as the reply gives it.
                    belanja += dataobj.optInt("harga_barang");

                }

                // Each total nets the tambah entries against all other entries of one tipe_helper;
                // see getTotalMembership.
                produk_membership = getTotalMembership(arr3,"produk");
                ongkir_membership = getTotalMembership(arr3,"ongkir");
                reseller_cod_membership = getTotalMembership(arr3,"reseller_cod");
                reseller_membership = getTotalMembership(arr3,"reseller_biasa");
                kode_unik_trans = getTotalMembership(arr3,"kode_unik");
                biaya_tambahan = getTotalMembership(arr3,"biaya_tambahan");

                // data_dropship holds a JSON string. Both an empty value and the text null mean
                // there is no dropship, and the value is read from the last data row.
                if(!dataobj.optString("data_dropship").equals("") && !dataobj.optString("data_dropship").equals("null")){
                    JSONObject ds = new JSONObject(dataobj.optString("data_dropship"));

                    LinearLayout linier_dropship =  findViewById(R.id.linier_dropship);
                    linier_dropship.setVisibility(View.VISIBLE);

                    TextView txt_nama_dropship =  findViewById(R.id.txt_nama_dropship);
                    TextView txt_hp_dropship =  findViewById(R.id.txt_hp_dropship);
                    txt_nama_dropship.setText(ds.optString("nama_pengirim"));
                    txt_hp_dropship.setText(ds.optString("nomor_pengirim"));

                    // The margin panel shows the sum of both reseller amounts, so 5000 COD plus
                    // 2000 other shows 7000. Only a positive COD part adds the confirmation
                    // button.
                    if(reseller_cod_membership+reseller_membership > 0) {
                        LinearLayout Linier_keuntunganship =  findViewById(R.id.Linier_keuntunganship);
                        Linier_keuntunganship.setVisibility(View.VISIBLE);

                        TextView txt_keuntunganship =  findViewById(R.id.txt_keuntunganship);
                        txt_keuntunganship.setVisibility(View.VISIBLE);
                        txt_keuntunganship.setText(GueUtils.getAngkaHarga(String.valueOf(reseller_cod_membership + reseller_membership)));

                        if(reseller_cod_membership > 0){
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

                // dataobj is the last row here; the order number is the same on every row of one
                // order.
                getSupportActionBar().setTitle("Detail Pesanan #"+dataobj.optString("nomor_pembayaran"));
                // Example: ongkir 10000, belanja 50000, otomatis 123, potongan 5000,
                // produk_membership 3000 and the rest 0 give 10000 + 50000 + 123 - 5000 + 3000 =
                // 58123. reseller_membership is not part of this sum.
                pembayaran = ongkir+belanja+dataobj.optInt("otomatis")-dataobj.optInt("potongan")+produk_membership+ongkir_membership+reseller_cod_membership+kode_unik_trans+biaya_tambahan;

                // Only the first alamat entry is used; a missing array throws and ends in
                // gagalUmum.
                JSONArray arr_alamat = obj.getJSONArray("alamat");
                JSONObject d_alamat = arr_alamat.getJSONObject(0);

                    // Replaced on every load, so position and COD flag never carry over from a
                    // previous status.
                    infoEditTransaksi = new InfoEditTransaksi();

                    // Status none leaves both address cards as they were and infoEditTransaksi
                    // without address data or COD flag.
                    if(!d_alamat.optString("status").equals("none")) {

                        // Plain shipping unless delivery_data is set and ekspedisi contains
                        // DELIVERY. Plain shipping shows the address card and records kode_pos and
                        // id_alamat for editing; the delivery case only marks COD.
                        if (dataobj.optString("delivery_data").equals("null") || dataobj.optString("delivery_data").equals("") || !dataobj.optString("ekspedisi").contains("DELIVERY")) {

                            infoEditTransaksi.setCod(false);

                            cardview_kirimke.setVisibility(View.VISIBLE);

                            lokasi_kirim.setText("Kecamatan " +
                                    d_alamat.optString("kecamatan") + ", " +
                                    d_alamat.optString("kota") + ", Provinsi " +
                                    d_alamat.optString("provinsi")+" (Kode Pos "+
                                    d_alamat.optString("kode_pos")+")"
                            );
                            alamat.setText(d_alamat.optString("alamat_lengkap"));
                            nama_pemesan.setText(d_alamat.optString("nama_penerima"));
                            no_hp.setText(d_alamat.optString("nomor_telepon"));

                            infoEditTransaksi.setKode_pos(d_alamat.optString("kode_pos"));
                            infoEditTransaksi.setId_alamat(d_alamat.optString("id_alamat"));

                            btn_copyalamat = findViewById(R.id.btn_copyalamat);
                            btn_copyalamat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Built from the TextViews at click time, so it copies
                                    // whatever the last load displayed.
                                    String acopy = "";

                                    acopy += lokasi_kirim.getText().toString();
                                    acopy += "\nAlamat : " + alamat.getText().toString();
                                    acopy += "\n\nNama pemesan : " + nama_pemesan.getText().toString();
                                    acopy += "\nNo.HP : " + no_hp.getText().toString();

                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("alamat", acopy);
                                    clipboard.setPrimaryClip(clip);
                                    Toasty.success(DetailTransaksiActivity.this, "Alamat telah dicopy", Toasty.LENGTH_LONG, true).show();
                                }
                            });

                        } else {

                            infoEditTransaksi.setCod(true);

                            // delivery_data is itself a JSON string. It is parsed once and
                            // captured by the copy and maps listeners below; a parse error ends in
                            // gagalUmum.
                            JSONObject deliverydata = new JSONObject(dataobj.optString("delivery_data"));

                            TextView detail_lokasi_delivery =  findViewById(R.id.detail_lokasi_delivery);
                            TextView nomor_delivery =  findViewById(R.id.nomor_hp_delivery);
                            TextView nama_pemesan_delivery =  findViewById(R.id.nama_pemesan_delivery);
                            Button btn_maps =  findViewById(R.id.btn_maps);

                            detail_lokasi_delivery.setText(deliverydata.optString("nama_jalan"));

                            btn_copyalamat2 = findViewById(R.id.btn_copyalamat2);
                            btn_copyalamat2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("alamat", deliverydata.optString("nama_jalan"));
                                    clipboard.setPrimaryClip(clip);
                                    Toasty.success(DetailTransaksiActivity.this, "Alamat delivery telah dicopy", Toasty.LENGTH_LONG, true).show();
                                }
                            });

                            nomor_delivery.setText("Nomor telepon : " + deliverydata.optString("no_delivery"));
                            // Delivery data without a penerima key shows a fixed placeholder
                            // instead of an empty name.
                            if (deliverydata.has("penerima")) {
                                nama_pemesan_delivery.setText("Nama Penerima : " + deliverydata.optString("penerima"));
                            } else {
                                nama_pemesan_delivery.setText("Nama Penerima : Tidak ada");
                            }


                            btn_maps.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Opens a Google Maps directions view from the client
                                    // coordinates to the member coordinates, taken straight from
                                    // delivery_data without checks.
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                            ("https://www.google.com/maps/dir/?api=1&origin=" + deliverydata.optString("lat_client") + "," + deliverydata.optString("lng_client") + "&destination=" + deliverydata.optString("lat_member") + "," + deliverydata.optString("lng_member"))
                                            )
                                    );
                                    startActivity(i);
                                }
                            });

                            // The delivery card replaces the address card, so only one of them is
                            // visible at a time.
                            card_delivery_detail.setVisibility(View.VISIBLE);
                            cardview_kirimke.setVisibility(View.GONE);

                        }
                    }

                    tanggal = findViewById(R.id.tanggal);
                    tanggal.setText("Di update pada "+dataobj.optString("tanggal"));
                    // Set here and nowhere else. All later action maps, menu items and dialogs
                    // read it.
                    id_user = dataobj.optString("id_user");
                    detail_rek.setText(dataobj.optString("nama_bank"));
                    detail_total_belanja.setText(GueUtils.getAngkaHarga(String.valueOf(belanja)));
                    detail_total_ongkir.setText(GueUtils.getAngkaHarga(String.valueOf(ongkir)));
                    detail_total_pembayaran.setText(GueUtils.getAngkaHarga(String.valueOf(pembayaran)));

                    // The panel shows only when produk, ongkir and reseller_cod add up to
                    // something other than zero, so 3000 and -3000 with no COD margin hide it.
                    // biaya_tambahan appears only inside a shown panel.
                    if((produk_membership+ongkir_membership+reseller_cod_membership)!=0){

                        StringBuilder text = new StringBuilder();

                        String helper;

                        // Positive amounts get a "+" in front. Negative amounts are shown as
                        // getAngkaHarga formats them, without the "+".
                        if(produk_membership>0){
                            helper = "+"+GueUtils.getAngkaHarga(String.valueOf(produk_membership));
                            text.append("Produk : "+helper+"\n");
                        } else if(produk_membership<0){
                            helper = GueUtils.getAngkaHarga(String.valueOf(produk_membership));
                            text.append("Produk : "+helper+"\n");
                        }

                        if(ongkir_membership>0){
                            helper = "+"+GueUtils.getAngkaHarga(String.valueOf(ongkir_membership));
                            text.append("Ongkir : "+helper+"\n");
                        } else if(ongkir_membership<0){
                            helper = GueUtils.getAngkaHarga(String.valueOf(ongkir_membership));
                            text.append("Ongkir : "+helper+"\n");
                        }

                        // Only a positive biaya_tambahan gets a line; a negative one still counts
                        // in pembayaran but is not listed.
                        if(biaya_tambahan>0){
                            helper = GueUtils.getAngkaHarga(String.valueOf(biaya_tambahan));
                            text.append("Biaya tambahan : +"+helper+"\n");
                        }

                        if(reseller_cod_membership>0){
                            helper = GueUtils.getAngkaHarga(String.valueOf(reseller_cod_membership));
                            text.append("Margin Keuntungan COD : +"+helper);
                        }

                        total_membership.setText(text);
                        linier_total_membership.setVisibility(View.VISIBLE);
                    } else {
                        linier_total_membership.setVisibility(View.GONE);
                    }

                    // Shown when either value is positive, and kode_unik_trans takes priority over
                    // otomatis. Example: otomatis 123 with kode_unik_trans 0 shows 123.
                    if(dataobj.optInt("otomatis")>0 || kode_unik_trans > 0){
                        linier_total_kodeunik.setVisibility(View.VISIBLE);
                        TextView total_kodeunik = findViewById(R.id.total_kodeunik);
                        if(kode_unik_trans > 0){
                            total_kodeunik.setText(GueUtils.getAngkaHarga(String.valueOf(kode_unik_trans)));
                        }else {
                            total_kodeunik.setText(GueUtils.getAngkaHarga(String.valueOf(dataobj.optInt("otomatis"))));
                        }
                    }

                    // Only a positive potongan shows the voucher row, formatted as a negative
                    // amount.
                    if(dataobj.optInt("potongan")>0) {
                        linier_voucher.setVisibility(View.VISIBLE);
                        voucher_detail_pesanan.setText(GueUtils.getAngkaHargaMinus(dataobj.optString("potongan")));
                    } else {
                        linier_voucher.setVisibility(View.GONE);
                    }

                // Recorded even when it is 0, so the edit dialog always receives a value.
                infoEditTransaksi.setPotongan(dataobj.optInt("potongan"));

                // Both statuses are uppercased so the comparisons below ignore the case used in
                // the reply.
                String statusb = dataobj.optString("status_bayar").toUpperCase();
                String stats = dataobj.optString("status_pengiriman").toUpperCase();

                detail_status_bayar.setText(statusb);
                detail_status_pengiriman.setText(stats);

                // These ekspedisi values take the five-step COD flow: any value containing "COD
                // MANUAL", plus exactly "COD JNT" or "DELIVERY COD". In this flow payment becomes
                // Lunas after shipment, as in tahapCOD. Status pairs that match none of the
                // branches below leave the buttons and progress bar unchanged.
                if(dataobj.optString("ekspedisi").contains("COD MANUAL") || dataobj.optString("ekspedisi").equals("COD MANUAL") || dataobj.optString("ekspedisi").equals("COD JNT") || dataobj.optString("ekspedisi").equals("DELIVERY COD")){

                    // Every COD branch uses these five labels, so step numbers run from ONE to
                    // FIVE.
                    stateProgressBar.setStateDescriptionData(tahapCOD);
                    detail_status_pengiriman.setVisibility(View.VISIBLE);
                    detail_status_bayar.setVisibility(View.VISIBLE);
                    // Confirmed but not yet processed: step one, with deleting allowed.
                    if(statusb.equals("DI KONFIRMASI") && stats.equals("BELUM DIPROSES")){

                        //dikonfirmasi
                        infoEditTransaksi.setPosisi(1,0);
                        aksi_transkasi.setVisibility(View.VISIBLE);

                        stateProgressBar.setVisibility(View.VISIBLE);
                        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.ONE);
                        stateProgressBar.setForegroundColor(Color.parseColor("#4285F4"));
                        stateProgressBar.setCurrentStateDescriptionColor(Color.parseColor("#4285F4"));

                        detail_status_bayar.setBackgroundResource(R.drawable.proses_text_background);
                        detail_status_pengiriman.setBackgroundResource(R.drawable.pending_text_background);

                        pesan = d_alamat.optString("nama_penerima") + " telah menyelesaikan pembayaran";
                        aksi_hapus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hapusPesanan();
                            }
                        });
                        aksi_hapus.setVisibility(View.VISIBLE);

                        // An exact COD MANUAL swaps the action for the ongkir dialog and leaves
                        // aksi untouched. The other COD variants get the proses step instead.
                        if(dataobj.optString("ekspedisi").equals("COD MANUAL")){
                            aksi_transkasi.setText("Set Ongkir Pengiriman");
                            aksi_transkasi.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("nomor_keranjang", dataobj.optString("nomor_keranjang"));
                                    bundle.putString("id_user",id_user);
                                    bundle.putString("nomor_pembayaran",nomor_pembayaran);

                                    // The dialog receives cart number, buyer and order key; its
                                    // result comes back through onSelectedData as ok_cod.
                                    FragmentManager fm = getSupportFragmentManager();
                                    DialogSetOngkirCod dialogSetOngkirCod = new DialogSetOngkirCod();
                                    dialogSetOngkirCod.setArguments(bundle);
                                    dialogSetOngkirCod.show(fm, "cod");
                                }
                            });
                        } else {
                            aksi_transkasi.setText("Proses Transaksi");
                            aksi = "proses";
                            judul = "Proses Transaksi?";
                            pesan = "Persiapkan barang dan lakukan pengiriman";
                        }
                    } else if(statusb.equals("DI KONFIRMASI") && stats.equals("DIPROSES")){
                        //dikonfirmasi
                        infoEditTransaksi.setPosisi(1,1);
                        // Processing in the COD flow: step two, and the next action confirms that
                        // every shipment has been sent.
                        aksi_transkasi.setVisibility(View.VISIBLE);

                        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.TWO);
                        stateProgressBar.setForegroundColor(Color.parseColor("#4285F4"));
                        stateProgressBar.setCurrentStateDescriptionColor(Color.parseColor("#4285F4"));
                        stateProgressBar.setVisibility(View.VISIBLE);

                        detail_status_bayar.setBackgroundResource(R.drawable.proses_text_background);
                        detail_status_pengiriman.setBackgroundResource(R.drawable.proses_text_background);

                        aksi_transkasi.setText("Konfirmasi Semua Pengiriman");
                        aksi = "konfirmasi pengiriman";
                        judul = "Konfirmasi Pengiriman?";
                        pesan = "Barang sedang dalam pengiriman";
                    } else if(statusb.equals("DI KONFIRMASI") && stats.equals("DIKIRIM")){
                        //lunas pembayaran member

                        infoEditTransaksi.setPosisi(1,2);
                        // Shipped but still unpaid in the COD flow: step three in green, and the
                        // next action records payment.
                        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.THREE);
                        stateProgressBar.setForegroundColor(Color.parseColor("#2e7d32"));
                        stateProgressBar.setCurrentStateDescriptionColor(Color.parseColor("#2e7d32"));
                        stateProgressBar.setVisibility(View.VISIBLE);

                        detail_status_bayar.setBackgroundResource(R.drawable.proses_text_background);
                        detail_status_pengiriman.setBackgroundResource(R.drawable.dikirim_text_background);

                        aksi_transkasi.setVisibility(View.VISIBLE);
                        aksi_transkasi.setText("Pembayaran Lunas");
                        aksi = "konfirmasi";
                        judul = "Konfirmasi Lunas Pembayaran?";
                        pesan = "Member telah melakukan pembayaran dan dinyatakan Lunas.";

                    } else if(statusb.equals("LUNAS") && stats.equals("DIKIRIM")){

                        // Paid after shipping: step four, and the next action closes the
                        // transaction.
                        infoEditTransaksi.setPosisi(2,3);
                        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.FOUR);
                        stateProgressBar.setForegroundColor(Color.parseColor("#2e7d32"));
                        stateProgressBar.setCurrentStateDescriptionColor(Color.parseColor("#2e7d32"));

                        detail_status_bayar.setBackgroundResource(R.drawable.diterima_text_background);
                        detail_status_pengiriman.setBackgroundResource(R.drawable.dikirim_text_background);
                        stateProgressBar.setVisibility(View.VISIBLE);
                        aksi_transkasi.setVisibility(View.VISIBLE);
                        aksi_transkasi.setText("Transaksi Selesai");
                        judul = "Transaksi Selesai?";
                        pesan = "Transaksi ini akan dinyatakan telah selesai.";
                        aksi = "selesai";
                    } else if(statusb.equals("LUNAS") && stats.equals("SELESAI")){

                        // Finished: all steps completed, deleting allowed, and the action button
                        // hidden.
                        infoEditTransaksi.setPosisi(2,4);
                        aksi_hapus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hapusPesanan();
                            }
                        });
                        aksi_hapus.setVisibility(View.VISIBLE);
                        stateProgressBar.setForegroundColor(Color.parseColor("#2e7d32"));
                        stateProgressBar.setCurrentStateDescriptionColor(Color.parseColor("#2e7d32"));
                        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.FIVE);
                        stateProgressBar.setAllStatesCompleted(true);
                        stateProgressBar.setVisibility(View.VISIBLE);
                        detail_status_bayar.setBackgroundResource(R.drawable.selesai_text_background);
                        detail_status_pengiriman.setBackgroundResource(R.drawable.selesai_text_background);
                        aksi_transkasi.setVisibility(View.GONE);
                        // The cashback button appears only while some belum_terima cashback
                        // remains; a successful confirmation hides it and reloads.
                        if(total_cashback>0){
                            bukti_btn.setText("Konfirmasi Cashback");
                            bukti_btn.setVisibility(View.VISIBLE);
                            bukti_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    konfirmasiCashback();
                                }
                            });
                        }

                    } else if(statusb.equals("DI BATALKAN")){

                        // Cancelled: the action is hidden and deleting allowed.
                        // invalidateOptionsMenu makes onCreateOptionsMenu run again and hide the
                        // cancel item.
                        infoEditTransaksi.setPosisi(2,4);
                        aksi_transkasi.setVisibility(View.GONE);
                        aksi_hapus.setVisibility(View.VISIBLE);
                        aksi_hapus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hapusPesanan();
                            }
                        });
                        detail_status_bayar.setBackgroundResource(R.drawable.return_text_background);
                        detail_status_pengiriman.setBackgroundResource(R.drawable.return_text_background);
                        hide_batal = true;
                        invalidateOptionsMenu();
                    }
                } else {

                    // Any ekspedisi that is not one of the COD values uses the six-label flow.
                    stateProgressBar.setStateDescriptionData(tahapEkspedisi);
                    // Two switches run in turn, first on payment status and then on shipping
                    // status. The second overrides any step, action and position the first set.
                    // Example: LUNAS with DIPROSES first picks step TWO and proses, then ends at
                    // step THREE with konfirmasi pengiriman.
                    switch (statusb){
                        // Unpaid: no step is shown, deleting is allowed, and the action marks the
                        // payment as paid.
                        case "PENDING":
                            //pending
                            infoEditTransaksi.setPosisi(0,0);
                            detail_status_bayar.setBackgroundResource(R.drawable.pending_text_background);
                            aksi_transkasi.setText("Pembayaran telah lunas");
                            aksi = "konfirmasi";
                            judul = "Konfirmasi Pembayaran?";
                            pesan = d_alamat.optString("nama_penerima") +" telah menyelesaikan pembayaran";
                            aksi_hapus.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    hapusPesanan();
                                }
                            });
                            aksi_hapus.setVisibility(View.VISIBLE);
                            aksi_transkasi.setVisibility(View.VISIBLE);

                            // Auto-cancel countdown from the store's advanced settings
                            try{
                                // counterClass is created only once per activity, so reloads keep
                                // the countdown that is already running instead of starting
                                // another.
                                if(!GueUtils.getPengaturanLanjutan(this).equals("none") && counterClass==null){
                                    JSONObject pengatuan_lanjutan;
                                    String st =  GueUtils.getPengaturanLanjutan(this);
                                    // The setting must be a JSON object text; none, null, an empty
                                    // string or anything else skips the countdown.
                                    if(!st.equals("none") && !st.equals("null") && !st.equals("") && st.startsWith("{")) {
                                        pengatuan_lanjutan = new JSONObject(st);
                                        if(pengatuan_lanjutan.optBoolean("auto_batal",false)){
                                            if(pengatuan_lanjutan.has("jam_batal")){
                                                txt_counter = findViewById(R.id.txt_counter);

                                                // The countdown is based on jam_batal together with
                                                // the transaction time and the current time sent by
                                                // the server.
                                                counterClass = new CounterClass(pengatuan_lanjutan.optInt("jam_batal"),dataobj.optString("tgl_trans"),dataobj.optString("tgl_skrng"));
                                                int cek=counterClass.initCounter();

                                                // An initCounter result of 1 starts the visible
                                                // countdown, 0 sends the auto-cancel request at
                                                // once, and any other value does nothing.
                                                if(cek==1){
                                                    linier_batal.setVisibility(View.VISIBLE);
                                                    counterClass.setCounter(new onTickFlashHappend() {
                                                        @Override
                                                        public void onTick(String stringcact) {
                                                            txt_counter.setText(stringcact);
                                                        }

                                                        @Override
                                                        public void onFinised() {
                                                            linier_batal.setVisibility(View.GONE);
                                                            Toasty.warning(DetailTransaksiActivity.this, "Pesanan ini telah melewati batas waktu pembayaran dan akan dibatalkan otomatis", Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                } else if(cek==0){
                                                    // Sent with code 6, so its reply goes through the
                                                    // same status toasts as the margin confirmation.
                                                    HashMap<String,String> map2 = new HashMap<>();
                                                    map2.put("url",getString(R.string.help)+"toko/transaksi/autobatal_admin.php");
                                                    map2.put("nomor_pembayaran",nomor_pembayaran);
                                                    map2.put("id_aplikasi",GueUtils.id_aplikasi(this));
                                                    map2.put("id_user",id_user);
                                                    new OkhttpRequester(this,map2,6,this);
                                                    Toasty.warning(this, "Pesanan ini telah melewati batas waktu pembayaran dan telah dibatalkan otomatis", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    }
                                }
                            }catch (Exception e){linier_batal.setVisibility(View.GONE);}

                            break;
                        // Confirmed: step one. The action confirms payment, and bukti_btn opens
                        // DialoBukti with actions allowed.
                        case "DI KONFIRMASI":
                            //dikonfirmasi
                            infoEditTransaksi.setPosisi(1,0);
                            stateProgressBar.setVisibility(View.VISIBLE);
                            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.ONE);
                            stateProgressBar.setForegroundColor(Color.parseColor("#4285F4"));
                            stateProgressBar.setCurrentStateDescriptionColor(Color.parseColor("#4285F4"));
                            detail_status_bayar.setBackgroundResource(R.drawable.proses_text_background);
                            aksi_hapus.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    hapusPesanan();
                                }
                            });
                            aksi_transkasi.setVisibility(View.VISIBLE);
                            aksi_hapus.setVisibility(View.VISIBLE);
                            aksi_transkasi.setText("Konfirmasi Pembayaran");
                            aksi = "konfirmasi";
                            judul = "Konfirmasi Pembayaran?";
                            pesan = d_alamat.optString("nama_penerima") +" telah menyelesaikan pembayaran";
                            bukti_btn.setVisibility(View.VISIBLE);
                            // The dialog reports success through onSelectedData as ok, which
                            // reloads and hides this button.
                            bukti_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("nomor_pembayaran", dataobj.optString("nomor_pembayaran"));
                                    bundle.putString("otomatis", dataobj.optString("otomatis"));
                                    bundle.putString("id_user",id_user);
                                    bundle.putBoolean("aksi", true);
                                    FragmentManager fm = getSupportFragmentManager();
                                    DialoBukti dialoBukti = new DialoBukti();
                                    dialoBukti.setArguments(bundle);
                                    dialoBukti.show(fm, "bukti");
                                }
                            });
                            break;
                        // Paid: step two in green, and the next action starts processing.
                        case "LUNAS":
                            //lunas pembayaran member
                            infoEditTransaksi.setPosisi(2,0);
                            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.TWO);
                            stateProgressBar.setForegroundColor(Color.parseColor("#2e7d32"));
                            stateProgressBar.setVisibility(View.VISIBLE);
                            stateProgressBar.setCurrentStateDescriptionColor(Color.parseColor("#2e7d32"));
                            detail_status_bayar.setBackgroundResource(R.drawable.dikirim_text_background);
                            aksi_transkasi.setText("Proses Transaksi");
                            aksi = "proses";
                            judul = "Proses Transaksi?";
                            pesan = "Persiapkan barang dan lakukan pengiriman";
                            aksi_transkasi.setVisibility(View.VISIBLE);
                            break;
                    }

                    // Runs after the payment switch and overrides it for every shipping status
                    // except BELUM DIPROSES, which only colours the label.
                    switch (stats){
                        case "BELUM DIPROSES":
                            detail_status_pengiriman.setBackgroundResource(R.drawable.pending_text_background);
                            break;
                        // Processing: step three, and the next action confirms that every shipment
                        // has been sent with receipt numbers.
                        case "DIPROSES":
                            infoEditTransaksi.setPosisi(2,1);
                            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.THREE);
                            stateProgressBar.setForegroundColor(Color.parseColor("#4285F4"));
                            stateProgressBar.setCurrentStateDescriptionColor(Color.parseColor("#4285F4"));
                            stateProgressBar.setVisibility(View.VISIBLE);
                            aksi_transkasi.setText("Konfirmasi Semua Pengiriman");
                            aksi = "konfirmasi pengiriman";
                            detail_status_pengiriman.setBackgroundResource(R.drawable.proses_text_background);
                            judul = "Konfirmasi Pengiriman?";
                            pesan = "Barang telah dikirim dan nomor resi telah di masukkan";
                            aksi_transkasi.setVisibility(View.VISIBLE);
                            break;
                        // Shipped: step four, and the next action records that the order has been
                        // received.
                        case "DIKIRIM":
                            infoEditTransaksi.setPosisi(2,2);
                            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.FOUR);
                            stateProgressBar.setForegroundColor(Color.parseColor("#2e7d32"));
                            stateProgressBar.setCurrentStateDescriptionColor(Color.parseColor("#2e7d32"));
                            stateProgressBar.setVisibility(View.VISIBLE);
                            detail_status_pengiriman.setBackgroundResource(R.drawable.dikirim_text_background);
                            aksi_transkasi.setVisibility(View.GONE);
                            aksi_transkasi.setVisibility(View.VISIBLE);
                            aksi_transkasi.setText("Pesanan Telah Diterima");
                            judul = "Pesanan telah diterima?";
                            pesan ="Pesanan ini telah diterima oleh member anda?";
                            aksi = "diterima";
                            break;
                        // Received: step five in a lighter green, and the next action closes the
                        // transaction.
                        case "DITERIMA":
                            infoEditTransaksi.setPosisi(2,3);
                            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.FIVE);
                            stateProgressBar.setForegroundColor(Color.parseColor("#558b2f"));
                            stateProgressBar.setCurrentStateDescriptionColor(Color.parseColor("#558b2f"));
                            stateProgressBar.setVisibility(View.VISIBLE);
                            aksi_transkasi.setText("Selesaikan Transaksi");
                            detail_status_pengiriman.setBackgroundResource(R.drawable.diterima_text_background);
                            judul = "Transaksi Selesai?";
                            pesan = "Transaksi ini akan dinyatakan telah selesai.";
                            aksi = "selesai";
                            break;
                        // Finished: all steps completed and the action hidden; the cashback button
                        // appears while some cashback is unconfirmed.
                        case "SELESAI":
                            infoEditTransaksi.setPosisi(2,4);
                            detail_status_pengiriman.setBackgroundResource(R.drawable.selesai_text_background);
                            aksi_transkasi.setVisibility(View.GONE);
                            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.FIVE);
                            stateProgressBar.setAllStatesCompleted(true);
                            aksi_hapus.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    hapusPesanan();
                                }
                            });
                            aksi_hapus.setVisibility(View.VISIBLE);
                            if(total_cashback>0){
                                bukti_btn.setText("Konfirmasi Cashback");
                                bukti_btn.setVisibility(View.VISIBLE);
                                bukti_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        konfirmasiCashback();
                                    }
                                });
                            }
                            break;
                        // Cancelled by shipping status: same handling as the COD cancelled branch,
                        // including the menu refresh.
                        case "DI BATALKAN":
                            infoEditTransaksi.setPosisi(2,4);
                            aksi_transkasi.setVisibility(View.GONE);
                            aksi_hapus.setVisibility(View.VISIBLE);
                            aksi_hapus.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    hapusPesanan();
                                }
                            });
                            detail_status_bayar.setBackgroundResource(R.drawable.return_text_background);
                            detail_status_pengiriman.setBackgroundResource(R.drawable.return_text_background);
                            hide_batal = true;
                            invalidateOptionsMenu();
                        break;
                    }

                }

                // Rebuilt on every load with the new list and the membership array.
                adapter = new Recycler_Detail(this,listdataArray,arr3);
                layoutManager = new LinearLayoutManager(this);
                rvView.setLayoutManager(layoutManager);
                rvView.setAdapter(adapter);
            }

        } catch (JSONException e) {
            // Any parse failure in the method, including missing arrays or keys read through get,
            // ends here.
            GueUtils.gagalUmum(this);
        }

    }

    /**
     * Asks before crediting reseller_cod_membership to the member and sends the request with code
     * 6; the amount shown is the one from the latest load.
     */
    private void KonfirmasiKeuntunganCOD(){
        new AlertDialog.Builder(this)
                .setTitle("Konfirmasi Keuntungan Margin")
                .setMessage("Masukkan keuntungan margin senilai "+GueUtils.getAngkaHarga(String.valueOf(reseller_cod_membership))+" ke saldo member?")
                .setPositiveButton("Konfirmasi Keuntungan", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        HashMap<String,String> rr = new HashMap<>();
                        rr.put("url",getString(R.string.help)+"toko/transaksi/konfirmasi_cod_membership.php");
                        rr.put("nomor_pembayaran",nomor_pembayaran);
                        rr.put("id_user",id_user);
                        rr.put("id_aplikasi",GueUtils.id_aplikasi(DetailTransaksiActivity.this));
                        new OkhttpRequester(DetailTransaksiActivity.this,rr,6,DetailTransaksiActivity.this);
                        GueUtils.showSimpleProgressDialog(DetailTransaksiActivity.this, "", "Menyimpan konfirmasi margin",false);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("Batal",null)
                .setIcon(R.drawable.ic_check_circle_48px)
                .show();
    }

    /**
     * Timeouts are ignored, so the spinners and the detail card stay as they were.
     */
    @Override
    public void onTimeOut(int requestCode) {

    }

    /**
     * Adds jumlah for tambah entries and subtracts it for every other tipe_hitung, counting only
     * entries whose tipe_helper equals tipe. Example: produk tambah 5000, produk kurang 2000 and
     * ongkir tambah 1000 give 3000 for produk. If an entry fails to read, the total so far is
     * returned; with no entries the result is 0.
     */
    private int getTotalMembership(JSONArray arr3,String tipe){
        int total=0;
        try {
            if(arr3.length()>0){
                for(int i=0;i<arr3.length();i++){
                    JSONObject vdata = arr3.getJSONObject(i);
                    if(vdata.optString("tipe_helper").equals(tipe)){
                        if(vdata.optString("tipe_hitung").equals("tambah")){
                            total += vdata.optInt("jumlah");
                        } else {
                            total -= vdata.optInt("jumlah");
                        }
                    }
                }
            }
        } catch (Exception e){}

        return total;
    }

    /**
     * Dispatches menu actions. Items that depend on loaded data check dataobj, id_user or
     * infoEditTransaksi first and do nothing while these are null.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id== android.R.id.home){
            finish();
        } else if(id== R.id.lihat_member){
            // Does nothing until a load has set id_user.
            if(id_user!=null){
                Intent i = new Intent(this, DetailMember.class);
                i.putExtra("id_user",id_user);
                startActivity(i);
            }
        } else if (id == R.id.bukti2 && dataobj != null) {
            Bundle bundle = new Bundle();
            bundle.putString("nomor_pembayaran", dataobj.optString("nomor_pembayaran"));
            bundle.putString("otomatis", dataobj.optString("otomatis"));
            bundle.putString("id_user",id_user);
            if(bukti_btn.getVisibility()==View.VISIBLE){
                bundle.putBoolean("aksi", true);
            } else {
                bundle.putBoolean("aksi", false);
            }
            FragmentManager fm = getSupportFragmentManager();
            DialoBukti dialoBukti = new DialoBukti();
            dialoBukti.setArguments(bundle);
            dialoBukti.show(fm, "bukti");

        } else if (id == R.id.batal_transkasi){

            // The positive button cancels without a refund. The negative button cancels with
            // pembayaran as the refund amount, and the neutral button only closes the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("Batalkan Pesanan?")
                    .setMessage("Pesanan dengan nomor pembayaran #"+nomor_pembayaran+" akan dibatalkan. Lanjutkan pembatalan?")
                    .setPositiveButton("Batalkan Pesanan", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // 0 tells cancelOrder to send no refund fields.
                            cancelOrder(0);
                        }
                    })
                    .setNeutralButton("Kembali",null)
                    .setNegativeButton("Batalkan pesanan & kembalikan dana ke saldo member", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Uses the pembayaran from the latest load; a value of 0 makes this
                            // the same as a plain cancel.
                            cancelOrder(pembayaran);
                        }
                    })
                    .setIcon(R.drawable.ic_warning_48px)
                    .show();

        } else if (id==R.id.edit_transaksi && infoEditTransaksi!=null){
            // Every value comes from infoEditTransaksi as the latest load filled it; the dialog's
            // result comes back through onSelectedData.
            DialogEditTransaksi dialogEditTransaksi = new DialogEditTransaksi();

            Bundle bundle = new Bundle();
            bundle.putInt("potongan",infoEditTransaksi.getPotongan());
            bundle.putString("kode_pos",infoEditTransaksi.getKode_pos());
            bundle.putInt("kirim",infoEditTransaksi.getPosisi_kirim());
            bundle.putInt("bayar",infoEditTransaksi.getPosisi_bayar());
            bundle.putString("id_alamat",infoEditTransaksi.getId_alamat());
            bundle.putString("nomor_pembayaran",nomor_pembayaran);
            bundle.putBoolean("iscod",infoEditTransaksi.getCod());

            dialogEditTransaksi.setArguments(bundle);
            dialogEditTransaksi.show(getSupportFragmentManager(),"edit_transaksi");

        } else if (id == R.id.copynobayar) {
            // Copies the order number with a leading "#", the same form as the title.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("nobayar", "#"+nomor_pembayaran);
            clipboard.setPrimaryClip(clip);
            Toasty.success(this, "Nomor pembayaran telah dicopy", Toasty.LENGTH_LONG, true).show();
        }
        // The result of the superclass call is returned after any of these actions.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the cancel with code 5. Refund fields are added only when kembalikan is nonzero,
     * id_user is known and no refund has been sent yet from this activity. Example: a second
     * refund cancel from the same screen goes out without refund fields.
     */
    private void cancelOrder(int kembalikan){
        HashMap<String,String> map = new HashMap<>();
        map.put("url",getString(R.string.help)+"toko/transaksi/batalkan_transkasi.php");
        map.put("nomor_pembayaran",nomor_pembayaran);
        map.put("id_aplikasi",GueUtils.id_aplikasi(this));
        // lanjut_batal is set to false only when the refund fields are actually attached.
        if(kembalikan!=0){
            if(id_user!=null && lanjut_batal){
                map.put("kembalikan_dana",String.valueOf(kembalikan));
                map.put("id_user",id_user);
                lanjut_batal=false;
            }
        }
        new OkhttpRequester(this,map,5,this);
        GueUtils.showSimpleProgressDialog(DetailTransaksiActivity.this, "", "Batalkan Pesanan",false);
    }

    /**
     * Inflates the detail menu on every invalidateOptionsMenu call, so the cancel visibility
     * follows hide_batal after each load.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_detail_pesan, menu);
        // The item at index 3, the fourth in the inflated menu, is hidden once a cancelled status
        // has been shown.
        if(hide_batal){
            menu.getItem(3).setVisible(false);
        } else {
            menu.getItem(3).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles dialog results. Each success code reloads the order with its own toast, and anything
     * else hides dt again and shows an error. dt is shown first so the reload has a visible
     * spinner.
     */
    @Override
    public void onSelectedData(String data) {
        dt.setVisibility(View.VISIBLE);
        if(data.equals("ok")){
            getData();
            bukti_btn.setVisibility(View.GONE);
            Toasty.success(this, "Konfirmasi pembayaran berhasil",Toasty.LENGTH_LONG, true).show();
        } else if (data.equals("ok_cod")){
            getData();
            Toasty.success(this, "Konfirmasi ongkos kirim berhasil",Toasty.LENGTH_LONG, true).show();
        } else if (data.equals("ok_edit")){
            getData();
            Toasty.success(this, "Data keranjang berhasil diubah",Toasty.LENGTH_LONG, true).show();
        } else if(data.equals("ok_trans")){
            getData();
            Toasty.success(this, "Data transaksi berhasil diubah",Toasty.LENGTH_LONG, true).show();
        } else {
            // Failure leaves the screen as it was and only removes the spinner shown above.
            dt.setVisibility(View.GONE);
            Toasty.error(this, "Gagal melakukan konfirmasi", Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * Asks for confirmation and then sends aksi "pending" with code 2, the same request as the
     * default action listener uses for pending, whatever aksi the current status set.
     */
    private void hapusPesanan(){
        final HashMap<String,String> map = new HashMap<>();
        map.put("url",getString(R.string.help)+"toko/transaksi/aksi.php");
        map.put("nomor_pembayaran",nomor_pembayaran);
        map.put("aksi","pending");
        map.put("id_user",id_user);
        map.put("id_aplikasi",GueUtils.id_aplikasi(DetailTransaksiActivity.this));

        new AlertDialog.Builder(DetailTransaksiActivity.this)
                .setTitle("Hapus Pesanan")
                .setMessage("Apa anda yakin ingin menghapus Pesanan ini?")
                .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new OkhttpRequester(DetailTransaksiActivity.this,map,2,DetailTransaksiActivity.this);
                        GueUtils.showSimpleProgressDialog(DetailTransaksiActivity.this, "", "Menghapus Pesanan",false);
                    }
                })
                .setNegativeButton("Batal",null)
                .setIcon(R.drawable.ic_warning_48px)
                .show();
    }

    /**
     * Confirms crediting the unconfirmed cashback total with code 4; the amount shown is the
     * belum_terima sum from the latest load.
     */
    private void konfirmasiCashback(){
        new AlertDialog.Builder(this)
                .setTitle("Konfirmasi Cashback")
                .setMessage("Masukkan cashback senilai total "+GueUtils.getAngkaHarga(String.valueOf(total_cashback))+" pada transaksi ini ke saldo member?")
                .setPositiveButton("Konfirmasi Cashback", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        HashMap<String,String> rr = new HashMap<>();
                        rr.put("url",getString(R.string.help)+"toko/transaksi/konfirmasi_cashback.php");
                        rr.put("nomor_pembayaran",nomor_pembayaran);
                        rr.put("id_user",id_user);
                        rr.put("id_aplikasi",GueUtils.id_aplikasi(DetailTransaksiActivity.this));
                        new OkhttpRequester(DetailTransaksiActivity.this,rr,4,DetailTransaksiActivity.this);
                        GueUtils.showSimpleProgressDialog(DetailTransaksiActivity.this, "", "Menyimpan konfirmasi cashback",false);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("Batal",null)
                .setIcon(R.drawable.ic_check_circle_48px)
                .show();
    }

    /**
     * Forwards result code 400 with RESULT_OK to the product detail dialog, but only when that
     * dialog is present and visible. All other results go only to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==400 && resultCode==RESULT_OK){
            DialogDetailProduk fragment = (DialogDetailProduk) getSupportFragmentManager().findFragmentByTag("detail_produk");
            if(fragment!=null){
                if(fragment.isVisible()){
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
