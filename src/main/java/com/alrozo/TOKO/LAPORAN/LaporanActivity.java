/*
 * Loads a shop's transaction report from the server, groups its product rows into one entry per
 * payment number, and shows them in a list whose first slot is a summary header. onStart triggers
 * the first fetch, getDataFilter refetches for a date range, and onTaskCompleted with request code
 * 1 rebuilds list_laporan_transaksi. refreshDataFiltered then copies the entries matching the
 * chosen statuses into list_filtered, which the adapter reads through getList_laporan_transaksi
 * and the total methods. The download menu opens a dialog whose print button sends the last status
 * filter and the adapter's date range as request code 2, and an https link in the reply is opened
 * in a browser.
 */
package com.alrozo.TOKO.LAPORAN;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.list_produk;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LaporanActivity extends AppCompatActivity implements AsyncTaskCompleteListener {

    /**
     * Set after the first fetch so that later onStart calls, such as returning from the browser
     * opened for the PDF, do not download the report again.
     */
    boolean isLoaded=false;

    LinearLayoutManager layoutManager;
    /**
     * Drives the visibility of menu item index 1 in onCreateOptionsMenu; the scroll listener flips
     * it and calls invalidateOptionsMenu so the menu is rebuilt.
     */
    boolean hide_top=true;

    ShimmerRecyclerView rv_list_laporan;
    /**
     * Every transaction parsed from the last response, before any status filtering; cleared on
     * each successful code 1 reply.
     */
    ArrayList<list_laporan_transaksi> list_laporan_transaksi;
    /**
     * The list actually shown. Index 0 is always a null placeholder for the summary header, and
     * real entries follow from index 1.
     */
    ArrayList<list_laporan_transaksi> list_filtered;

    Recycle_Laporan adapter;

    /**
     * The last filter map handed to refreshDataFiltered. The download check, the print dialog
     * chips and cetakLaporan all read it.
     */
    Map<String,Boolean> status_transaksi;

    /**
     * Kept as a field so the close button's listener can dismiss the dialog created in the same
     * showDialogCetakLaporan call.
     */
    Dialog dialogCetakLaporan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laporan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rv_list_laporan = findViewById(R.id.rv_list_laporan);

        layoutManager = new LinearLayoutManager(this);

        list_laporan_transaksi = new ArrayList<>();
        list_filtered = new ArrayList<>();

        // Reserves position 0 for the header before any data arrives, so the adapter has a row to
        // bind from the start.
        list_filtered.add(null);
    }

    /**
     * Returns the filtered list, not the full one. Callers see exactly what the totals are
     * computed from.
     */
    public ArrayList<list_laporan_transaksi> getList_laporan_transaksi() {
        return list_filtered;
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(!isLoaded) {
            getData();
            isLoaded=true;
        }
    }

    /**
     * Uses request code 1, which onTaskCompleted parses into the report list. Unlike
     * getDataFilter, it sends no dates and does not show the shimmer.
     */
    private void getData() {
        HashMap<String,String> param = new HashMap<>();
        param.put("url",getString(R.string.endpoint)+"toko/laporan/get_laporan.php");
        param.put("moreTimeout","");

        HttpRequesterNew httpRequesterNew = new HttpRequesterNew(this,param,1,this);
        GueUtils.showSimpleProgressDialog(this,"Silahkan Tunggu...","Sedang mengambil data...",false);
    }

    /**
     * Same endpoint and request code as getData, so the reply goes through the same parsing path.
     * The two dates are sent as tanggal_awal and tanggal_akhir.
     */
    protected void getDataFilter(String tanggalStart,String tanggalEnd) {

        rv_list_laporan.showShimmerAdapter();

        HashMap<String,String> param = new HashMap<>();
        param.put("url",getString(R.string.endpoint)+"toko/laporan/get_laporan.php");
        param.put("tanggal_awal",tanggalStart);
        param.put("tanggal_akhir",tanggalEnd);
        param.put("moreTimeout","");

        HttpRequesterNew httpRequesterNew = new HttpRequesterNew(this,param,1,this);
        GueUtils.showSimpleProgressDialog(this,"Silahkan Tunggu...","Sedang mengambil data...",false);

    }

    /**
     * Rebuilds list_filtered from list_laporan_transaksi and needs adapter to exist already, since
     * it writes show_keuntungan and calls notifyDataSetChanged.
     */
    protected void refreshDataFiltered(Map<String,Boolean> filter) {
        status_transaksi = filter;
        // Clear dulu
        list_filtered.clear();

        // Tambah header
        list_filtered.add(null);

        // cek jika filter berupa selesai maka tunjukkan keuntungan
        if(filter!=null && filter.get("selesai") && !filter.get("dikirim") && !filter.get("diproses") && !filter.get("belum diproses") && !filter.get("di batalkan") && !filter.get("pending")) {
            adapter.show_keuntungan = true;
        } else {
            adapter.show_keuntungan = false;
        }

        // cek apakah semuanya null / tidak dipilih
        if(filter!=null) {
            // An entry is kept if either its payment status or its shipping status, lowercased,
            // maps to TRUE. For example, status_bayar "Lunas" with status_pengiriman "Selesai" is
            // kept when the map holds "selesai"=true.
            for(list_laporan_transaksi laporan : list_laporan_transaksi) {
                if(laporan!=null && (Boolean.TRUE.equals(filter.get(laporan.getStatus_bayar().toLowerCase())) || Boolean.TRUE.equals(filter.get(laporan.getStatus_pengiriman().toLowerCase())))) {
                    list_filtered.add(laporan);
                }
            }
        } else {
            // With no filter, the list ends up as two null slots: the header plus one more null
            // row for the adapter to render.
            list_filtered.add(null);
        }

        // Perbarui adapter
        adapter.notifyDataSetChanged();
    }

    /**
     * Sums total_bayar over the shown entries only, skipping the null header, so the totals follow
     * the active status filter.
     */
    public Integer getTotalTransaksi() {
        int item = 0;
        for(list_laporan_transaksi laporan : list_filtered) {
            if (laporan!=null)
                item+=laporan.getTotal_bayar();
        }
        return item;
    }
    public Integer getTotalModal() {
        int item = 0;
        for(list_laporan_transaksi laporan : list_filtered) {
            if (laporan!=null)
                item+=laporan.getTotal_modal();
        }
        return item;
    }

    /**
     * Profit is transaksi minus modal. For example, 150000 − 120000 = 30000 goes through
     * getAngkaHarga, while 100000 − 120000 = −20000, and also exactly 0, is passed as the string
     * "-20000" or "0" to getAngkaHargaMinus.
     */
    public String getTotalKeuntungan() {
        Integer hasil = getTotalTransaksi()-getTotalModal();
        if(hasil>0)
            return GueUtils.getAngkaHarga(hasil);
        return GueUtils.getAngkaHargaMinus(String.valueOf(hasil));
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        // Code 1 is the report fetch from getData or getDataFilter. Code 2 is the PDF request from
        // cetakLaporan.
        if(requestCode==1) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // Cek batasan waktu jika data transaksi lebih dari 1000 baris
                if(jsonObject.optString("status").equals("time")) {
                    // A non-cancelable dialog whose only button closes the activity, so the user
                    // cannot stay on an empty report.
                    new AlertDialog.Builder(this)
                            .setTitle("Batasan Waktu")
                            .setIcon(R.drawable.ic_info_outline_48px)
                            .setMessage("Data yang anda minta berjumlah lebih dari 1000 baris, anda dapat melihat laporan anda pada jam 00:00 sampai jam 09:00 WIB.")
                            .setCancelable(false)
                            .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                }
                // Cek apakah data melebihi batas 50x/hari
                else if(jsonObject.optString("status").equals("max")) {
                    new AlertDialog.Builder(this)
                            .setTitle("Limit Lihat Laporan")
                            .setIcon(R.drawable.ic_info_outline_48px)
                            .setMessage("Dikarenakan mendapatkan data transaksi butuh komputasi yang tinggi, maka fitur lihat laporan dibatasi 50x dalam sehari.\nAnda dapat melihat laporan transaksi kembali besok.")
                            .setCancelable(false)
                            .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                }

                // Jika tidak, maka jalankan
                else {
                    // Cek bahwa tidak ada eror sistem
                    if(jsonObject.has("tanggal")) {
                        rv_list_laporan.hideShimmerAdapter();

                        // The adapter and scroll listener are created only on the first valid
                        // reply. Later fetches reuse them and only the lists change.
                        if (adapter==null && layoutManager!=null) {

                            // The server's tanggal value is passed to the adapter once. Later
                            // replies do not update it.
                            adapter = new Recycle_Laporan(this,jsonObject.optString("tanggal","2022-09-21"));
                            rv_list_laporan.setLayoutManager(layoutManager);
                            rv_list_laporan.setAdapter(adapter);
                            rv_list_laporan.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);

                                    // The first fully visible position must equal exactly 2 or 30
                                    // for a change. Positions in between leave the current state
                                    // alone, and a fast fling that skips those exact positions
                                    // changes nothing.
                                    int pos = layoutManager.findFirstCompletelyVisibleItemPosition();

                                    // Cek bahwa jika pos di 2, maka hilangkan tombol ke atas
                                    if(pos==2 && adapter!=null) {
                                        adapter.showButton = false;
                                        hide_top = true;
                                        invalidateOptionsMenu();
                                    }

                                    // Cek apakah ini position 30
                                    else if(pos==30) {
                                        hide_top = false;
                                        invalidateOptionsMenu();
                                    }
                                }
                            });
                        }

                        // The full list is emptied before parsing, so entries from an earlier date
                        // range do not mix with the new ones.
                        list_laporan_transaksi.clear();

                        if(jsonObject.optString("status").equals("none")) {

                            // Refresh data ke none dan memberikan status default null
                            refreshDataFiltered(null);
                        }

                        else if(jsonObject.has("data") && jsonObject.optJSONArray("data")!=null && jsonObject.optJSONArray("data_ongkir")!=null) {
                            JSONArray arr = jsonObject.optJSONArray("data");
                            JSONArray arr_ongkir = jsonObject.optJSONArray("data_ongkir");
                            JSONArray arr_ship = jsonObject.optJSONArray("data_ship");
                            // "0" marks that no transaction has been started yet. After the first
                            // row, it holds the payment number of the entry currently being
                            // filled.
                            String nomor_pembayaran = "0";
                            for (int i = 0; i < arr.length(); i++) {

                                JSONObject produk = arr.getJSONObject(i);

                                list_produk list_produk = new list_produk(
                                        produk.optString("jumlah_barang"),
                                        produk.optInt("total_harga"),
                                        produk.optString("harga_modal")
                                );

                                // Rows are grouped only while consecutive rows share a payment
                                // number. Rows A, A, B, A produce three entries: A with two
                                // products, B, and A again. The first and the "new number"
                                // branches build entries the same way.
                                if (nomor_pembayaran.equals("0")) {
                                    nomor_pembayaran = produk.optString("nomor_pembayaran");
                                    list_laporan_transaksi list = new list_laporan_transaksi(
                                            produk.optString("nomor_pembayaran"),
                                            produk.optInt("potongan"),
                                            produk.optString("tanggal_buat"),
                                            produk.optString("status_bayar"),
                                            produk.optString("status_pengiriman")
                                    );
                                    list.setList_produk(list_produk);
                                    // Shipping and extra charges are looked up once per new entry
                                    // by scanning the side arrays for the matching payment number.
                                    list.setTotal_ongkir(totalOngkir(nomor_pembayaran, arr_ongkir));
                                    list.setTotal_ship(getTotalHelper(nomor_pembayaran, arr_ship));
                                    list_laporan_transaksi.add(list);
                                } else if (nomor_pembayaran.equals(produk.optString("nomor_pembayaran"))) {
                                    // A row with the same payment number adds its product to the
                                    // last entry added, not to a new one.
                                    list_laporan_transaksi.get(list_laporan_transaksi.size() - 1).setList_produk(list_produk);
                                } else {
                                    nomor_pembayaran = produk.optString("nomor_pembayaran");
                                    list_laporan_transaksi list = new list_laporan_transaksi(
                                            produk.optString("nomor_pembayaran"),
                                            produk.optInt("potongan"),
                                            produk.optString("tanggal_buat"),
                                            produk.optString("status_bayar"),
                                            produk.optString("status_pengiriman")
                                    );
                                    list.setList_produk(list_produk);
                                    list.setTotal_ongkir(totalOngkir(nomor_pembayaran, arr_ongkir));
                                    list.setTotal_ship(getTotalHelper(nomor_pembayaran, arr_ship));
                                    list_laporan_transaksi.add(list);
                                }

                            }
                            // Posted so it runs after the list has laid out. Before that,
                            // findViewHolderForAdapterPosition(0) can return null. Checking
                            // chip_selesai sets the header's chip group to that choice. This only
                            // happens when data was parsed, not for the "none" status.
                            rv_list_laporan.post(new Runnable() {
                                @Override
                                public void run() {
                                    Recycle_Laporan.DataRangkuman rangkuman = (Recycle_Laporan.DataRangkuman) rv_list_laporan.findViewHolderForAdapterPosition(0);
                                    if (rangkuman != null)
                                        rangkuman.grup_laporan_chip.check(R.id.chip_selesai);
                                }
                            });
                        }

                        // Only informs the user: the dialog has no listener, and the parsed data
                        // stays on screen.
                        if(jsonObject.optBoolean("total_warning",false)) {
                            new AlertDialog.Builder(this)
                                    .setTitle("Batasan Data")
                                    .setIcon(R.drawable.ic_warning_48px)
                                    .setMessage("Data yang anda minta dibatasi sampai 5.000 baris, Untuk melihat sampai 10.000 baris data, klik tombol cetak PDF di pojok kanan atas.")
                                    .setPositiveButton("Oke",null)
                                    .show();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // On a parse failure the shimmer is hidden so the screen does not keep loading.
                // The lists keep whatever they held before.
                rv_list_laporan.hideShimmerAdapter();
                Toasty.error(this,"Gagal memuat data laporan, silahkan coba lagi",Toast.LENGTH_LONG).show();
            }
        }

        // Kalau request code nya 2
        else if(requestCode==2) {
            try {
                JSONObject result = new JSONObject(response);

                // The download link is opened only when the status is ok and the URL is https. Any
                // other ok reply is ignored without a message.
                if(result.optString("status").equals("ok") && URLUtil.isHttpsUrl(result.optString("url"))) {
                    Toasty.info(this,"File akan didownload via browser langsung",Toast.LENGTH_LONG).show();
                    Uri uri = Uri.parse(result.optString("url"));
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(uri);
                    startActivity(i);
                }

                else if(result.optString("status").equals("max")) {
                    GueUtils.showMsg(this,"Anda telah mencapai limit cetak laporan perhari, silahkan coba kembali besok","");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Adds up ongkos_kirim from every data_ongkir entry with this payment number, so several
     * shipping rows for one payment are summed. A missing array gives 0.
     */
    private int totalOngkir(String nomor_pembayaran,JSONArray arr_ongkir) {
        if(arr_ongkir==null)
            return 0;
        int total=0;
        for(int i=0;i<arr_ongkir.length();i++) {
            if(nomor_pembayaran.equals(arr_ongkir.optJSONObject(i).optString("nomor_pembayaran")))
                total+=arr_ongkir.optJSONObject(i).optInt("ongkos_kirim");
        }
        return total;
    }

    /**
     * Returns a signed total for one payment number: "tambah" adds jumlah and any other
     * tipe_hitung subtracts it. Entries lacking jumlah or tipe_hitung, or with tipe_helper
     * "reseller_biasa", are skipped. For example, tambah 5000 and kurang 2000 give 3000.
     */
    private int getTotalHelper(String nomor_pembayaran, JSONArray arrayShip) {
        if(arrayShip == null)
            return 0;
        int total = 0;
        for(int indexShip=0; indexShip<arrayShip.length(); indexShip++) {
            if(nomor_pembayaran.equals(arrayShip.optJSONObject(indexShip).optString("nomor_pembayaran"))) {
                JSONObject jsonObjectShip = arrayShip.optJSONObject(indexShip);
                if(jsonObjectShip!=null && jsonObjectShip.has("jumlah") && jsonObjectShip.has("tipe_hitung") && !jsonObjectShip.optString("tipe_helper").equals("reseller_biasa")) {
                    total = jsonObjectShip.optString("tipe_hitung").equals("tambah") ? total+jsonObjectShip.optInt("jumlah") : total-jsonObjectShip.optInt("jumlah");
                }
            }
        }
        return total;
    }

    @Override
    public void onTimeOut(int requestCode) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item index 1 of menu_laporan is hidden or shown from hide_top each time the menu is
        // rebuilt.
        getMenuInflater().inflate(R.menu.menu_laporan,menu);

        if(hide_top)
            menu.getItem(1).setVisible(false);
        else
            menu.getItem(1).setVisible(true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.menu_keatas) {
            if(rv_list_laporan!=null)
                rv_list_laporan.smoothScrollToPosition(0);
        } else if (itemId == R.id.menu_download_laporan) {
            // Size over 10 counts the null header, so at least ten real entries are needed. The
            // size test runs first, so when the last filter was null, and the list held just two
            // slots, status_transaksi is never read here.
            if(list_filtered!=null && list_filtered.size()>10 && status_transaksi.size()>0)
                showDialogCetakLaporan();
            else
                Toasty.info(
                        this,
                        "Laporan bisa dibuat jika data laporan berjumlah lebih dari 10",
                        Toast.LENGTH_LONG
                ).show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new dialog on every call and stores it in dialogCetakLaporan. It shows the
     * adapter's selected start and end dates and one chip per status set to TRUE in
     * status_transaksi.
     */
    private void showDialogCetakLaporan() {
        dialogCetakLaporan = new Dialog(this);
        dialogCetakLaporan.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View inflate = getLayoutInflater().inflate(R.layout.dialog_cetak_laporan,null);

        ((TextView) inflate.findViewById(R.id.txt_cetak_tgl))
                .setText(adapter.getTanggalSelectedString(0)+" - "+adapter.getTanggalSelectedString(1));

        Chip chip;

        // Tampilkan status filter yang dipilih sebagai chip
        ChipGroup chipGroup = inflate.findViewById(R.id.grup_laporan_chip);

        // Cek bahwa status_transaksi filter ini sudah ter-isi
        if(status_transaksi!=null && status_transaksi.size()>0) {

            for(String key : status_transaksi.keySet()) {
                if(status_transaksi.get(key)!=null && Boolean.TRUE.equals(status_transaksi.get(key))) {
                    chip = (Chip) getLayoutInflater().inflate(R.layout.chip_layout, chipGroup, false);
                    chip.setCloseIconEnabled(false);
                    // Capitalises only the first letter, so "belum diproses" shows as "Belum
                    // diproses".
                    chip.setText(key.substring(0,1).toUpperCase()+key.substring(1).toLowerCase());
                    chipGroup.addView(chip);
                }
            }
        }

        ((Button) inflate.findViewById(R.id.btn_cetak_laporan)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cetakLaporan();
            }
        });

        ((Button) inflate.findViewById(R.id.btn_cetak_tutup)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialogCetakLaporan.isShowing())
                    dialogCetakLaporan.dismiss();
            }
        });

        dialogCetakLaporan.setContentView(inflate);
        dialogCetakLaporan.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogCetakLaporan.show();
    }

    /**
     * Does nothing unless the adapter exists and getTanggalFilter returns exactly two dates, used
     * as start and end.
     */
    private void cetakLaporan() {
        if(adapter==null || adapter.getTanggalFilter()==null || adapter.getTanggalFilter().length!=2)
            return;

        HashMap<String,String> param = new HashMap<>();
        param.put("url",getString(R.string.endpoint)+"toko/laporan/cetak_laporan.php");
        param.put("tanggal_awal",adapter.getTanggalFilter()[0]);
        param.put("tanggal_akhir",adapter.getTanggalFilter()[1]);
        param.put("moreTimeout","");

        // Kumpulkan status filter yang dipilih
        JSONArray result = new JSONArray();
        // Sends only the statuses set to TRUE as a JSON array, such as ["selesai","dikirim"], in
        // the map's key iteration order.
        for(String key : status_transaksi.keySet()) {
            if(status_transaksi.get(key)!=null && Boolean.TRUE.equals(status_transaksi.get(key)))
                result.put(key);
        }

        param.put("filter",result.toString());

        // Request code 2 routes the reply to the download branch of onTaskCompleted.
        HttpRequesterNew httpRequesterNew = new HttpRequesterNew(this,param,2,this);
        GueUtils.showSimpleProgressDialog(this,"Silahkan Tunggu...","Membuat laporan ke PDF...",false);
    }

}
