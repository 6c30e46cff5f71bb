/*
 * Shows store statistics. When the view is created, it requests one combined chart payload from
 * the server and uses it to fill bar, line and pie charts and four summary counters. After that it
 * requests a best-seller list for the RecyclerView. Every request goes through OkhttpRequester
 * with a request code, and each response comes back to onTaskCompleted, which branches on that
 * code: 1 is the full load, 2 is a filtered series and 3 is the best sellers. Three spinners
 * re-query the product, transaction or member series for a preset period or for a custom date
 * range picked in a dialog. The canfilter flag keeps the spinners inert until the first full load
 * has parsed.
 */
package com.alrozo.TOKO.STATISTIK;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network results arrive through AsyncTaskCompleteListener. The integer passed as the third
 * OkhttpRequester argument returns as what in onTaskCompleted, so request codes and the branches
 * there must stay in step.
 */
public class StatistikFragment extends Fragment implements AsyncTaskCompleteListener {

    /**
     * Pie charts for category share, payment status and delivery status. Each one gets a brand new
     * PieData every time its setData method runs.
     */
    PieChart chart_stat_kategori, chart_status_bayar, chart_status_kirim;
    /**
     * Bar charts for per-day product uploads and member sign-ups. After the first fill, later
     * fills swap new values into the existing data set at index 0 instead of rebuilding the chart.
     */
    BarChart chart_stat_barang, chart_stat_member;
    /**
     * Line chart of transactions. It follows the same build-once, then update-in-place pattern as
     * the bar charts.
     */
    LineChart chart_stat_transaksi;
    /**
     * All three spinners share one adapter. The selected index is sent to the server as posisi,
     * and index 4 opens the custom range dialog instead.
     */
    Spinner spinner_stat_produk, spinner_stat_transaksi,spinner_stat_member;
    RecyclerView recycle_statistikproduk;
    /**
     * The txt_infochart_* views and txt_transaksi show the default caption or the detail of a
     * tapped chart value. The txt_stat_* views show overall totals from the full load.
     */
    TextView txt_infochart_barang, txt_infochart_kategori, txt_infochart_member,
            txt_stat_kategori, txt_stat_produk, txt_stat_transaksi, txt_stat_member,txt_transaksi;
    /**
     * Root of the inflated layout. The setData methods use it to look up extra caption views on
     * each call.
     */
    View view;
    /**
     * False until a full load (code 1) has parsed completely. While false, spinner selections send
     * no request, including any selection callback that arrives before the first data arrives.
     */
    boolean canfilter = false;
    /**
     * Assigned each time the range dialog opens. The date picker callbacks read it to write the
     * chosen date into the text fields.
     */
    SimpleDateFormat dateFormatter;

    /**
     * Binds every chart, spinner and caption view from fragment_statistik and wires the spinners.
     * Fetching data waits until onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_statistik, container, false);
        spinner_stat_produk = view.findViewById(R.id.spinner_stat_produk);
        spinner_stat_transaksi = view.findViewById(R.id.spinner_stat_transaksi);
        chart_stat_barang = view.findViewById(R.id.chart_stat_barang);
        chart_status_bayar = view.findViewById(R.id.chart_status_bayar);
        chart_status_kirim = view.findViewById(R.id.chart_status_kirim);
        txt_infochart_barang = view.findViewById(R.id.txt_infochart_barang);
        txt_infochart_kategori = view.findViewById(R.id.txt_infochart_kategori);
        chart_stat_kategori = view.findViewById(R.id.chart_stat_kategori);
        chart_stat_transaksi = view.findViewById(R.id.chart_stat_transaksi);
        txt_transaksi = view.findViewById(R.id.txt_infochart_transaksi);
        chart_stat_member = view.findViewById(R.id.chart_stat_member);
        spinner_stat_member = view.findViewById(R.id.spinner_stat_member);
        txt_infochart_member = view.findViewById(R.id.txt_infochart_member);
        txt_stat_produk = view.findViewById(R.id.txt_stat_produk);
        txt_stat_kategori = view.findViewById(R.id.txt_stat_kategori);
        txt_stat_member = view.findViewById(R.id.txt_stat_member);
        txt_stat_transaksi = view.findViewById(R.id.txt_stat_transaksi);
        recycle_statistikproduk = view.findViewById(R.id.recycle_statistikproduk);

        // Adapters and listeners are attached before any data exists; the canfilter check inside
        // each listener makes this safe to do early.
        setSpinnerList();

        return view;
    }

    /**
     * The order of the five labels matters because the server receives the selected index, not the
     * text. Positions 0 to 3 go straight to filterData; position 4 opens the date range dialog.
     */
    private void setSpinnerList() {
        String[] type = new String[]{"Bulan ini","Minggu ini","Hari ini", "Tahun ini","Pilih rentang waktu"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_sizesmall, type);
        spinner_stat_produk.setAdapter(adapter);
        spinner_stat_transaksi.setAdapter(adapter);
        spinner_stat_member.setAdapter(adapter);
        // The product spinner sends tipe 0. The onTaskCompleted code-2 branch uses that value to
        // route the reply to setDataProduk.
        spinner_stat_produk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignores selections until the first full load has succeeded.
                if (canfilter) {
                    if (position == 4) {
                        showDialogRentangWaktu(0);
                    } else {
                        filterData(position, 0, null);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The transaction spinner sends tipe 1, so the filtered reply goes to setDataTransaksi.
        spinner_stat_transaksi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (canfilter) {
                    if (position == 4) {
                        showDialogRentangWaktu(1);
                    } else {
                        filterData(position, 1, null);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The member spinner sends tipe 2, so the filtered reply goes to setDataMember.
        spinner_stat_member.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (canfilter) {
                    if (position == 4) {
                        showDialogRentangWaktu(2);
                    } else {
                        filterData(position, 2, null);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Opens a custom range dialog for the chart chosen by tipe, which is passed unchanged to
     * filterData. The dialog cannot be cancelled by tapping outside or pressing back, so only the
     * close button or a successful OK dismisses it.
     */
    private void showDialogRentangWaktu(int tipe) {
        final Dialog welcomep = new Dialog(getActivity());
        // Removing the title must happen before setContentView; Android rejects requestFeature
        // once content has been added.
        welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.dialog_tanggal, null);
        welcomep.setContentView(view);
        // The transparent window background lets the dialog layout's own shape and corners show
        // without the default frame.
        welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        final EditText tgl_awal = view.findViewById(R.id.tgl_awal);
        final EditText tgl_akhir = view.findViewById(R.id.tgl_akhir);

        // Captured once when the dialog opens, so both date pickers start at the current date no
        // matter what was picked before.
        final Calendar newCalendar = Calendar.getInstance();
        Button button = view.findViewById(R.id.btn_ok_tgl);
        Button tutup_tgl = view.findViewById(R.id.tutup_tgl);
        welcomep.setCancelable(false);
        // A fixed pattern and locale keep the text sent to the server in year-month-day form with
        // ASCII digits, whatever the device locale.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        tgl_awal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DatePickerDialog fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // DatePicker reports months from zero and Calendar.set also takes them
                        // from zero, so the value passes straight through. For example, month
                        // index 2 is formatted as 03.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        tgl_awal.setText(dateFormatter.format(newDate.getTime()));
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                fromDatePickerDialog.show();
            }
        });
        tgl_akhir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DatePickerDialog fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        tgl_akhir.setText(dateFormatter.format(newDate.getTime()));
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                fromDatePickerDialog.show();
            }
        });
        // Checks the fields in order. An empty start date opens its picker, then an empty end date
        // opens its picker, and only when both are filled is the request sent.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (TextUtils.isEmpty(tgl_awal.getText().toString())) {
                        // performClick runs the field's own click listener, which opens the
                        // matching date picker instead of showing an error.
                        tgl_awal.performClick();
                    } else {
                        if (TextUtils.isEmpty(tgl_akhir.getText().toString())) {
                            tgl_akhir.performClick();
                        } else {
                            // Builds a JSON object with keys awal and akhir holding the two
                            // formatted dates. It is sent as the tanggal parameter with posisi 4.
                            JSONObject jsonObjectrentangwaktu = new JSONObject();
                            jsonObjectrentangwaktu.put("awal", tgl_awal.getText().toString());
                            jsonObjectrentangwaktu.put("akhir", tgl_akhir.getText().toString());
                            filterData(4, tipe, jsonObjectrentangwaktu);
                            // The dialog closes only after the filter request has been started.
                            // With a missing date it stays open.
                            welcomep.dismiss();
                        }
                    }
                } catch (JSONException e) {

                }
            }
        });
        // Closes without sending any request, so the charts keep their current data.
        tutup_tgl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                welcomep.dismiss();
            }
        });
        welcomep.show();
    }

    /**
     * Starts the first full load once the view hierarchy exists.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getData();
    }

    /**
     * Sends a filter request with result code 2. For example, picking Hari ini on the member
     * spinner sends posisi 2 and tipe 2 with no tanggal. The reply comes back carrying the tipe,
     * which selects the chart to redraw.
     */
    private void filterData(int position, int tipe, JSONObject object) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.help) + "toko/laporan/get_chart_filter.php");
        params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        params.put("posisi", String.valueOf(position));
        params.put("tipe", String.valueOf(tipe));
        // The tanggal parameter is present only for a custom range (posisi 4). Preset periods send
        // only the index.
        if (object != null) {
            params.put("tanggal", object.toString());
        }
        new OkhttpRequester(getActivity(), params, 2, this);
    }

    /**
     * Requests the combined chart payload with result code 1, and only if the fragment is visible;
     * otherwise nothing is fetched and canfilter stays false.
     */
    protected void getData() {
        if (isVisible()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", getString(R.string.help) + "toko/laporan/get_chart.php");
            params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
            new OkhttpRequester(getActivity(), params, 1, this);

        }
    }

    /**
     * Routes every server reply by request code. If the fragment is not visible when a reply
     * arrives, the reply is dropped without touching any view.
     */
    @Override
    public void onTaskCompleted(String result, int what) {
        if (isVisible()) {
            // Full load: barang, kategori, transaksi, member, trans and overall are read in that
            // order, then the best-seller request is chained.
            if (what == 1) {
                try {
                    JSONObject jsonObjectdata = new JSONObject(result);
                    JSONArray jsonArraybarang = jsonObjectdata.getJSONArray("barang");
                    // A first element whose status is none means no product data. The product
                    // chart and its captions are then left as they are.
                    if (!jsonArraybarang.getJSONObject(0).optString("status").equals("none")) {
                        ArrayList<BarEntry> entries_produk = new ArrayList<>();
                        // Takes the day count from the last element, so the server must list days
                        // in ascending order with the largest day last. For example, with elements
                        // for day 3 (total 2) and day 7 (total 5), seven zero bars are created for
                        // x = 1 to 7. Then the bar at index 2 becomes 2 and the bar at index 6
                        // becomes 5.
                        int jhari = jsonArraybarang.getJSONObject(jsonArraybarang.length() - 1).optInt("hari");
                        for (int i = 1; i <= jhari; i++) {
                            entries_produk.add(new BarEntry(i, 0));
                        }
                        for (int i = 0; i < jsonArraybarang.length(); i++) {
                            JSONObject jsonObjectproduk = jsonArraybarang.getJSONObject(i);
                            // Subtracts one because the list index starts at 0 while the day
                            // numbers (and x values) start at 1.
                            entries_produk.get(jsonObjectproduk.optInt("hari") - 1).setY(jsonObjectproduk.optInt("total"));
                        }
                        // No label list is passed, so the x axis shows day numbers. The caption
                        // uses the current month name, and nama_bulan takes a month from 1 to 12,
                        // hence the +1 on Calendar.MONTH.
                        setDataProduk(entries_produk, null, GueUtils.
                                nama_bulan(Calendar.getInstance().get(Calendar.MONTH) + 1));
                    }
                    // Categories have no none check. An empty array gives an empty pie chart and a
                    // caption with a count of 0.
                    JSONArray jsonArraykategori = jsonObjectdata.getJSONArray("kategori");
                    ArrayList<PieEntry> entries_kategori = new ArrayList<>();
                    for (int i = 0; i < jsonArraykategori.length(); i++) {
                        JSONObject jsonObjectkategori = jsonArraykategori.getJSONObject(i);
                        entries_kategori.add(new PieEntry(jsonObjectkategori.optInt("jm"), jsonObjectkategori.getString("nama_kategori")));
                    }
                    setDataKategori(entries_kategori);

                    JSONArray jsonArraytransaksi = jsonObjectdata.getJSONArray("transaksi");
                    ArrayList<Entry> entries_transaksi = new ArrayList<>();

                    // Same zero-fill-then-set pattern as the product series, producing one line
                    // point per day from 1 to the last listed day.
                    if (!jsonArraytransaksi.getJSONObject(0).optString("status").equals("none")) {
                        int jhari = jsonArraytransaksi.getJSONObject(jsonArraytransaksi.length() - 1).optInt("hari");
                        for (int i = 1; i <= jhari; i++) {
                            entries_transaksi.add(new Entry(i, 0));
                        }
                        for (int i = 0; i < jsonArraytransaksi.length(); i++) {
                            JSONObject jsonObjecttransaksi = jsonArraytransaksi.getJSONObject(i);
                            entries_transaksi.get(jsonObjecttransaksi.optInt("hari") - 1).setY(jsonObjecttransaksi.optInt("total"));
                        }
                        setDataTransaksi(entries_transaksi, null, GueUtils.
                                nama_bulan(Calendar.getInstance().get(Calendar.MONTH) + 1));
                    }

                    // Same zero-fill-then-set pattern for member sign-ups per day.
                    JSONArray jsonArraymember = jsonObjectdata.getJSONArray("member");
                    if (!jsonArraymember.getJSONObject(0).optString("status").equals("none")) {
                        ArrayList<BarEntry> entries_member = new ArrayList<>();
                        int jhari = jsonArraymember.getJSONObject(jsonArraymember.length() - 1).optInt("hari");
                        for (int i = 1; i <= jhari; i++) {
                            entries_member.add(new BarEntry(i, 0));
                        }
                        for (int i = 0; i < jsonArraymember.length(); i++) {
                            JSONObject jsonObjectmember = jsonArraymember.getJSONObject(i);
                            entries_member.get(jsonObjectmember.optInt("hari") - 1).setY(jsonObjectmember.optInt("total"));
                        }
                        setDataMember(entries_member, null, GueUtils.
                                nama_bulan(Calendar.getInstance().get(Calendar.MONTH) + 1));
                    }

                    // Any status key missing from trans becomes 0 through optInt, so the pie
                    // charts always get four payment slices and five delivery slices.
                    JSONObject jsonObjecttrans = jsonObjectdata.getJSONObject("trans");
                    ArrayList<PieEntry> trans_bayar = new ArrayList<>();
                    trans_bayar.add(new PieEntry(jsonObjecttrans.optInt("lunas"), "Lunas"));
                    trans_bayar.add(new PieEntry(jsonObjecttrans.optInt("belum_bayar"), "Pending"));
                    trans_bayar.add(new PieEntry(jsonObjecttrans.optInt("dikonfirmasi"), "Di Konfirmasi"));
                    trans_bayar.add(new PieEntry(jsonObjecttrans.optInt("dibatalkan"), "Dibatalkan"));
                    setDataTransaksiBayar(trans_bayar);

                    ArrayList<PieEntry> trans_kirim = new ArrayList<>();
                    trans_kirim.add(new PieEntry(jsonObjecttrans.optInt("belum_diproses"), "Belum Diproses"));
                    trans_kirim.add(new PieEntry(jsonObjecttrans.optInt("diproses"), "Di Proses"));
                    trans_kirim.add(new PieEntry(jsonObjecttrans.optInt("dikirim"), "Di Kirim"));
                    trans_kirim.add(new PieEntry(jsonObjecttrans.optInt("diterima"), "Di Terima"));
                    trans_kirim.add(new PieEntry(jsonObjecttrans.optInt("selesai"), "Selesai"));
                    setDataTransaksiKirim(trans_kirim);

                    // The overall totals are shown as the server sends them, with no parsing. A
                    // missing key shows an empty string.
                    JSONObject jsonObjectstatoverall = jsonObjectdata.getJSONObject("overall");
                    txt_stat_transaksi.setText(jsonObjectstatoverall.optString("total_transaksi"));
                    txt_stat_member.setText(jsonObjectstatoverall.optString("total_user"));
                    txt_stat_kategori.setText(jsonObjectstatoverall.optString("total_kategori"));
                    txt_stat_produk.setText(jsonObjectstatoverall.optString("total_barang"));

                    // Set only after every section above parsed without throwing. If any section
                    // fails, the spinners stay inert for the life of this view.
                    canfilter = true;

                    // The best-seller list is requested only after a successful full load, so a
                    // failure above also leaves the list empty.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("url", getString(R.string.help) + "toko/laporan/get_datalaris.php");
                    params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                    new OkhttpRequester(getActivity(), params, 3, this);//ambil data produk
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (what == 2) {
                try {
                    JSONObject jsonObjectresult = new JSONObject(result);
                    int tipe = jsonObjectresult.optInt("tipe");
                    JSONArray jsonArraydata = jsonObjectresult.getJSONArray("data");
                    ArrayList<String> values = new ArrayList<>();
                    // The first and last elements set the start and end of the range caption. For
                    // example, the first element with hari 1 and bln 3 gives "tanggal 1 <name of
                    // month 3> <thn>". The code does not check whether the array is empty before
                    // reading index 0.
                    JSONObject jsonObjecttgl = jsonArraydata.getJSONObject(0);
                    JSONObject jsonObjecttgl2 = jsonArraydata.getJSONObject(jsonArraydata.length() - 1);
                    String rentangwaktu = "tanggal " + jsonObjecttgl.optString("hari") + " " +
                            GueUtils.nama_bulan(jsonObjecttgl.optInt("bln")) + " " + jsonObjecttgl.optString("thn") +
                            " - " + jsonObjecttgl2.optString("hari") + " " +
                            GueUtils.nama_bulan(jsonObjecttgl2.optInt("bln")) + " " + jsonObjecttgl2.optString("thn");
                    // Product series: each element becomes a bar at its array index.
                    if (tipe == 0) {
                        ArrayList<BarEntry> entriesbarang = new ArrayList<>();
                        for (int i = 0; i < jsonArraydata.length(); i++) {
                            JSONObject jsonObjectbarang = jsonArraydata.getJSONObject(i);
                            // Using the index rather than the day keeps x aligned with judul, so
                            // judul.get(x) finds the right label.
                            entriesbarang.add(new BarEntry(i, jsonObjectbarang.optInt("total")));
                            // The label is the day plus the first three characters of the month
                            // name, so every month name from nama_bulan must be at least three
                            // characters long.
                            values.add(jsonObjectbarang.optString("hari") + " " + GueUtils.nama_bulan(jsonObjectbarang.optInt("bln")).substring(0, 3));
                        }
                        // When the first element has status none, the entries just built are
                        // discarded, and only the no-data captions are shown.
                        if (jsonObjecttgl.optString("status").equals("none")) {
                            setDataProduk(null, null, rentangwaktu);
                        } else {
                            setDataProduk(entriesbarang, values, rentangwaktu);
                        }
                    } else if (tipe == 1) {
                        // Transaction series for the line chart.
                        ArrayList<Entry> entriestransaksi = new ArrayList<>();
                        for (int i = 0; i < jsonArraydata.length(); i++) {
                            JSONObject jsonObjecttransaksi = jsonArraydata.getJSONObject(i);
                            // BarEntry extends Entry, so it can go into the Entry list that the
                            // line chart uses.
                            entriestransaksi.add(new BarEntry(i, jsonObjecttransaksi.optInt("total")));
                            values.add(jsonObjecttransaksi.optString("hari") + " " + GueUtils.nama_bulan(jsonObjecttransaksi.optInt("bln")).substring(0, 3));
                        }
                        if (jsonObjecttgl.optString("status").equals("none")) {
                            setDataTransaksi(null, null, rentangwaktu);
                        } else {
                            setDataTransaksi(entriestransaksi, values, rentangwaktu);
                        }
                    } else if (tipe == 2) {
                        // Member series: built the same way as the product bars.
                        ArrayList<BarEntry> entriesmember = new ArrayList<>();
                        for (int i = 0; i < jsonArraydata.length(); i++) {
                            JSONObject jsonObjectmember = jsonArraydata.getJSONObject(i);
                            entriesmember.add(new BarEntry(i, jsonObjectmember.optInt("total")));
                            values.add(jsonObjectmember.optString("hari") + " " + GueUtils.nama_bulan(jsonObjectmember.optInt("bln")).substring(0, 3));
                        }
                        if (jsonObjecttgl.optString("status").equals("none")) {
                            setDataMember(null, null, rentangwaktu);
                        } else {
                            setDataMember(entriesmember, values, rentangwaktu);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (what == 3) {
                try {
                    JSONObject jsonObjectstat = new JSONObject(result);
                    JSONArray jsonArraydata = jsonObjectstat.getJSONArray("data");
                    ArrayList<StatistikProdukLaris> model = new ArrayList<>();
                    for (int i = 0; i < jsonArraydata.length(); i++) {
                        JSONObject jsonObjectproduklaris = jsonArraydata.getJSONObject(i);
                        model.add(new StatistikProdukLaris(
                                jsonObjectproduklaris.optString("id_barang"),
                                jsonObjectproduklaris.optString("nama_barang"),
                                jsonObjectproduklaris.optString("url_gambar_barang"),
                                jsonObjectproduklaris.optInt("total")));

                    }
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    recycle_statistikproduk.setLayoutManager(layoutManager);
                    AdapterStatistikProdukLaris adapter = new AdapterStatistikProdukLaris(getActivity(), model);
                    // The list's size does not depend on its content, so the RecyclerView can skip
                    // re-measuring when items change.
                    recycle_statistikproduk.setHasFixedSize(true);
                    recycle_statistikproduk.setAdapter(adapter);
                } catch (Exception e) {

                }

            }
        }
    }

    /**
     * A timed-out request leaves the screen unchanged. For a full load (code 1) that also keeps
     * canfilter false, so the spinners stay inert.
     */
    @Override
    public void onTimeOut(int timecode) {

    }

    /**
     * A null datas value means no data: only the captions change and the chart keeps whatever it
     * showed. Otherwise the total is summed and shown, and the chart is either updated in place,
     * if it already holds a data set, or built from scratch.
     */
    private void setDataProduk(final ArrayList<BarEntry> datas, final ArrayList<String> judul, final String nama_tanggal) {
        // These captions are looked up again on every call, since only the main caption is kept in
        // a field.
        final TextView totalproduk = view.findViewById(R.id.txt_infochart_barang2);
        final TextView jumlahproduk = view.findViewById(R.id.txt_infochart_barang3);
        if (datas == null) {
            totalproduk.setText("Tidak ada data");
            jumlahproduk.setText("");
            txt_infochart_barang.setText("Tidak ada data");
        } else {
            totalproduk.setText("Total data " + nama_tanggal);
            int jumlah = 0;
            // The compound assignment casts each float total back to int. For example, totals of 2
            // and 5 give 7, shown as "7 produk".
            for (BarEntry barEntry : datas) {
                jumlah += barEntry.getY();
            }

            jumlahproduk.setText(String.valueOf(jumlah) + " produk");

            // Update path: new values replace the ones in data set 0. The data is notified first
            // and then the chart, so the axis ranges are recalculated before the redraw.
            if (chart_stat_barang.getData() != null && chart_stat_barang.getData().getDataSetCount() > 0) {
                BarDataSet set = (BarDataSet) chart_stat_barang.getData().getDataSetByIndex(0);
                set.setValues(datas);
                set.setLabel(nama_tanggal);
                chart_stat_barang.getData().notifyDataChanged();
                chart_stat_barang.notifyDataSetChanged();
                chart_stat_barang.invalidate();
                // The formatter is replaced on every update so it captures the new judul.
                // Positions inside judul show their label; anything else, or a null judul, shows
                // "tgl" and the number.
                chart_stat_barang.getXAxis().setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        if (judul != null) {
                            // The bounds check keeps axis positions outside the label list, such
                            // as padding ticks, from indexing judul.
                            if (Math.round(value) >= 0 && Math.round(value) < judul.size()) {
                                return judul.get((int) value);
                            } else {
                                return "tgl " + (int) value;
                            }
                        } else {
                            return "tgl " + (int) value;
                        }
                    }
                });
                chart_stat_barang.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        if (judul != null) {
                            txt_infochart_barang.setText("Total produk yang diupload pada:\n" +
                                    judul.get((int) e.getX()) + " = " + Math.round(e.getY()) + " produk");
                        } else {
                            txt_infochart_barang.setText("Total produk yang diupload pada:\n" +
                                    Math.round(e.getX()) + " " + nama_tanggal + " = " + Math.round(e.getY()) + " produk");
                        }
                    }

                    @Override
                    public void onNothingSelected() {
                        txt_infochart_barang.setText("Total upload " + nama_tanggal);
                    }
                });
            } else {
                // First-build path: creates the only data set and the axis setup that later
                // updates rely on.
                BarDataSet set1 = new BarDataSet(datas, nama_tanggal);
                set1.setDrawIcons(false);
                int startColor = Color.parseColor("#f17285");
                int endColor = Color.parseColor("#f6a69d");
                // Bars are drawn with a vertical gradient between the two pink tones. setColor
                // supplies the plain colour used where the gradient does not apply.
                set1.setGradientColor(startColor, endColor);
                set1.setColor(Color.parseColor("#f17285"));

                ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);

                BarData data = new BarData(dataSets);
                XAxis xAxis = chart_stat_barang.getXAxis();
                xAxis.setDrawGridLines(false);
                xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                // This first formatter does not look at judul, so a first build always labels the
                // axis with "tgl" and the raw x value.
                xAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        return "tgl " + (int) value;
                    }
                });

                YAxis rightAxis = chart_stat_barang.getAxisRight();
                // Only the left axis is shown. It starts at zero and steps by whole numbers, since
                // the values are counts.
                rightAxis.setEnabled(false);

                YAxis leftAxis = chart_stat_barang.getAxisLeft();
                leftAxis.setGranularity(1f);
                // Hides the number above each bar; the value appears in the caption when a bar is
                // tapped.
                data.setDrawValues(false);
                leftAxis.setAxisMinimum(0f);

                chart_stat_barang.getDescription().setEnabled(false);
                chart_stat_barang.setData(data);
                txt_infochart_barang.setText("Total upload " + nama_tanggal);
                // Bars rise over three seconds on the first build only; in-place updates are not
                // animated.
                chart_stat_barang.animateY(3000, Easing.EaseInOutSine);

                // Tapping a bar writes its label, or its day number plus the period name, and its
                // rounded count to the caption. Clearing the selection restores the period
                // caption.
                chart_stat_barang.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        if (judul != null) {
                            txt_infochart_barang.setText("Total produk yang diupload pada:\n" +
                                    judul.get((int) e.getX()) + " = " + Math.round(e.getY()) + " produk");
                        } else {
                            txt_infochart_barang.setText("Total produk yang diupload pada:\n" +
                                    Math.round(e.getX()) + " " + nama_tanggal + " = " + Math.round(e.getY()) + " produk");
                        }
                    }

                    @Override
                    public void onNothingSelected() {
                        txt_infochart_barang.setText("Total upload " + nama_tanggal);
                    }
                });
                // Redraws after the data set, the axes and the listener are all in place.
                chart_stat_barang.invalidate();
            }
        }
    }

    private void resetChart() {

    }

    /**
     * Rebuilds the category pie from scratch on each call and repeats the chart styling every
     * time. The default caption counts slices: for example, three entries give "Total 3 kategori
     * yang memiliki produk".
     */
    private void setDataKategori(final ArrayList<PieEntry> entries_kategori) {
        chart_stat_kategori.setDrawHoleEnabled(false);
        chart_stat_kategori.getDescription().setEnabled(false);
        // The slices show raw counts, not percentages, and the value formatter rounds them to
        // whole numbers.
        chart_stat_kategori.setUsePercentValues(false);
        chart_stat_kategori.setDrawSliceText(false);
        chart_stat_kategori.getLegend().setWordWrapEnabled(true);
        chart_stat_kategori.setLogEnabled(true);
        chart_stat_kategori.animateY(2000, Easing.EaseInOutCirc);
        txt_infochart_kategori.setText("Total " + entries_kategori.size() + " kategori yang memiliki produk");
        chart_stat_kategori.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // A pie chart reports its PieEntry objects, so the cast gives access to the slice
                // label. The label is shown in upper case.
                PieEntry pieEntry = (PieEntry) e;
                txt_infochart_kategori.setText("Jumlah Produk dalam kategori " + pieEntry.getLabel().toUpperCase() +
                        " yaitu " + Math.round(pieEntry.getValue()) + " produk");
            }

            @Override
            public void onNothingSelected() {
                txt_infochart_kategori.setText("Total " + entries_kategori.size() + " kategori yang memiliki produk");
            }
        });
        PieDataSet pieDataSet = new PieDataSet(entries_kategori, "");
        pieDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf(Math.round(value));
            }
        });
        pieDataSet.setDrawIcons(false);
        pieDataSet.setColors(ColorTemplate.JOYFUL_COLORS);

        PieData pieData = new PieData(pieDataSet);
        pieData.setValueTextSize(11f);
        pieData.setValueTextColor(Color.WHITE);
        chart_stat_kategori.setData(pieData);
        // Clears any selection left from an earlier fill, so the highlight matches the default
        // caption just set.
        chart_stat_kategori.highlightValues(null);
        chart_stat_kategori.invalidate();
    }

    /**
     * Rebuilds the payment-status pie from the four entries built in the full load. Tapping a
     * slice shows its label and rounded count, and clearing the selection restores the default
     * title.
     */
    private void setDataTransaksiBayar(final ArrayList<PieEntry> transaksi_bayar) {
        final TextView txt_chartbayar = view.findViewById(R.id.txt_chartbayar);
        chart_status_bayar.setDrawHoleEnabled(false);
        chart_status_bayar.getDescription().setEnabled(false);
        chart_status_bayar.setUsePercentValues(false);
        chart_status_bayar.setDrawSliceText(false);
        chart_status_bayar.getLegend().setWordWrapEnabled(true);
        chart_status_bayar.setLogEnabled(true);
        chart_status_bayar.animateY(2000, Easing.EaseInOutCirc);
        txt_chartbayar.setText("Data Pembayaran");
        chart_status_bayar.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                PieEntry pieEntry = (PieEntry) e;
                txt_chartbayar.setText("Jumlah pembayaran " + pieEntry.getLabel() +
                        " yaitu " + Math.round(pieEntry.getValue()));
            }

            @Override
            public void onNothingSelected() {
                txt_chartbayar.setText("Data Pembayaran");
            }
        });
        // The empty data set label keeps a dataset name out of the legend, which lists only the
        // slice labels.
        PieDataSet pieDataSet = new PieDataSet(transaksi_bayar, "");
        pieDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf(Math.round(value));
            }
        });
        pieDataSet.setDrawIcons(false);
        pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);

        PieData pieData = new PieData(pieDataSet);
        pieData.setValueTextSize(11f);
        pieData.setValueTextColor(Color.WHITE);
        chart_status_bayar.setData(pieData);
        chart_status_bayar.highlightValues(null);
        chart_status_bayar.invalidate();
    }

    /**
     * Rebuilds the delivery-status pie from the five entries built in the full load, using the
     * same styling and caption behaviour as the payment pie.
     */
    private void setDataTransaksiKirim(final ArrayList<PieEntry> transaksi_kirim) {
        final TextView txt_chartkirim = view.findViewById(R.id.txt_chartkirim);
        chart_status_kirim.setDrawHoleEnabled(false);
        chart_status_kirim.getDescription().setEnabled(false);
        chart_status_kirim.setUsePercentValues(false);
        chart_status_kirim.setDrawSliceText(false);
        chart_status_kirim.getLegend().setWordWrapEnabled(true);
        chart_status_kirim.setLogEnabled(true);
        chart_status_kirim.animateY(2000, Easing.EaseInOutCirc);
        txt_chartkirim.setText("Data Pengiriman");
        chart_status_kirim.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                PieEntry pieEntry = (PieEntry) e;
                txt_chartkirim.setText("Jumlah transaksi " + pieEntry.getLabel() +
                        " yaitu " + Math.round(pieEntry.getValue()));
            }

            @Override
            public void onNothingSelected() {
                txt_chartkirim.setText("Data Pengiriman");
            }
        });
        // Uses the same colour template as the payment pie, so slices in the same position share
        // colours across the two charts.
        PieDataSet pieDataSet = new PieDataSet(transaksi_kirim, "");
        pieDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf(Math.round(value));
            }
        });
        pieDataSet.setDrawIcons(false);
        pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);

        PieData pieData = new PieData(pieDataSet);
        pieData.setValueTextSize(11f);
        pieData.setValueTextColor(Color.WHITE);
        chart_status_kirim.setData(pieData);
        chart_status_kirim.highlightValues(null);
        chart_status_kirim.invalidate();
    }

    /**
     * Line-chart version of setDataProduk. A null entries value shows only the no-data captions.
     * Otherwise the total is summed, and the chart is updated in data set 0 or built once with a
     * filled cubic line.
     */
    private void setDataTransaksi(final ArrayList<Entry> entries, final ArrayList<String> judul, final String nama_tanggal) {
        final TextView totaltransaksi = view.findViewById(R.id.txt_infochart_trans2);
        final TextView jumlahtransaksi = view.findViewById(R.id.txt_infochart_trans3);
        if (entries == null) {
            totaltransaksi.setText("Tidak ada data");
            jumlahtransaksi.setText("");
            txt_transaksi.setText("Tidak ada data");
        } else {
            totaltransaksi.setText("Total data " + nama_tanggal);
            int jumlah = 0;
            for (Entry entry : entries) {
                jumlah += entry.getY();
            }
            // The sum follows the same float-to-int accumulation as the product chart. For
            // example, points of 4, 0 and 3 show "7 transaksi".
            jumlahtransaksi.setText(String.valueOf(jumlah) + " transaksi");

            // Update path: values and label are swapped into the existing line data set, then the
            // data and the chart are notified before the redraw.
            if (chart_stat_transaksi.getData() != null && chart_stat_transaksi.getData().getDataSetCount() > 0) {
                LineDataSet set = (LineDataSet) chart_stat_transaksi.getData().getDataSetByIndex(0);
                set.setValues(entries);
                set.setLabel(nama_tanggal);
                chart_stat_transaksi.getData().notifyDataChanged();
                chart_stat_transaksi.notifyDataSetChanged();
                chart_stat_transaksi.invalidate();
                XAxis xAxis = chart_stat_transaksi.getXAxis();
                // Asks for one axis label per date entry. setLabelCount needs judul to be non-null
                // here.
                xAxis.setLabelCount(judul.size());
                xAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        if (judul != null) {
                            if (Math.round(value) >= 0 && Math.round(value) < judul.size()) {
                                return judul.get((int) value);
                            } else {
                                return "tgl " + (int) value;
                            }
                        } else {
                            return "tgl " + (int) value;
                        }
                    }
                });
                chart_stat_transaksi.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        if (judul != null) {
                            txt_transaksi.setText("Total transaksi:\n" +
                                    judul.get((int) e.getX()) + " = " + Math.round(e.getY()) + " transaksi");
                        } else {
                            txt_transaksi.setText("Totaltransaksi:\n" +
                                    Math.round(e.getX()) + " " + nama_tanggal + " = " + Math.round(e.getY()) + " transaksi");
                        }
                    }

                    @Override
                    public void onNothingSelected() {
                        txt_transaksi.setText("Total upload " + nama_tanggal);
                    }
                });
            } else {
                // First-build path: a green cubic-bezier line with darker circles at each point
                // and a filled area under it.
                LineDataSet set1 = new LineDataSet(entries, nama_tanggal);
                set1.setColor(Color.parseColor("#7ABA36"));
                set1.setCircleColor(Color.parseColor("#4B870D"));

                set1.setLineWidth(2f);
                set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                XAxis xAxis = chart_stat_transaksi.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                // Shifts the first and last x labels inward so they are not cut off at the chart
                // edges.
                xAxis.setAvoidFirstLastClipping(true);
                xAxis.setDrawGridLines(false);
                set1.setDrawFilled(true);

                //isi dengan gradation
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.gradient4_x);
                set1.setFillDrawable(drawable);

                xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
                xAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        return "tgl " + (int) value;
                    }
                });

                YAxis rightAxis = chart_stat_transaksi.getAxisRight();
                rightAxis.setEnabled(false);

                YAxis leftAxis = chart_stat_transaksi.getAxisLeft();
                leftAxis.setGranularity(1f);
                // As with the bar charts, the y axis starts at zero and steps by whole numbers.
                leftAxis.setAxisMinimum(0f);

                set1.setDrawValues(false);

                LineData data = new LineData(set1);
                // Values are turned off both on the data set and on the LineData, so no numbers
                // are printed beside the points.
                data.setDrawValues(false);
                chart_stat_transaksi.setDescription(null);
                chart_stat_transaksi.setData(data);
                txt_transaksi.setText("Transaksi " + nama_tanggal);

                // Tapping a point writes its label, or its day and the period name, with its count
                // to txt_transaksi. Clearing the selection restores the period caption.
                chart_stat_transaksi.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        if (judul != null) {
                            txt_transaksi.setText("Jumlah transaksi :\n" +
                                    judul.get((int) e.getX()) + " = " + Math.round(e.getY()) + " transaksi");
                        } else {
                            txt_transaksi.setText("Jumlah transaksi :\n" + (int) e.getX() + " " + nama_tanggal + " yaitu " +
                                    String.valueOf((int) e.getY()) + " transaksi");
                        }
                    }

                    @Override
                    public void onNothingSelected() {
                        txt_transaksi.setText("Transaksi " + nama_tanggal);
                    }
                });
                // The line animates in over three seconds on the first build only.
                chart_stat_transaksi.animateY(3000, Easing.EaseInOutBounce);
                chart_stat_transaksi.invalidate();
            }
        }
    }

    /**
     * Member version of setDataProduk. A null datas value shows only the no-data captions.
     * Otherwise the sign-ups are summed, shown as a member count, and placed into the bar chart,
     * either in place or by a first build.
     */
    private void setDataMember(final ArrayList<BarEntry> datas, final ArrayList<String> judul, final String nama_tanggal) {
        final TextView totmember = view.findViewById(R.id.txt_infochart_member2);
        final TextView jummember = view.findViewById(R.id.txt_infochart_member3);
        if (datas == null) {
            totmember.setText("Tidak ada data");
            jummember.setText("");
            txt_infochart_member.setText("Tidak ada data");
        } else {
            totmember.setText("Total data " + nama_tanggal);
            int jumlah = 0;
            for (BarEntry barEntry : datas) {
                jumlah += barEntry.getY();
            }

            jummember.setText(String.valueOf(jumlah) + " member");

            // Update path: values replaced in data set 0, data and chart notified, then the
            // formatter and listener replaced so they use the new judul.
            if (chart_stat_member.getData() != null && chart_stat_member.getData().getDataSetCount() > 0) {
                BarDataSet set = (BarDataSet) chart_stat_member.getData().getDataSetByIndex(0);
                set.setValues(datas);
                set.setLabel(nama_tanggal);
                chart_stat_member.getData().notifyDataChanged();
                chart_stat_member.notifyDataSetChanged();
                chart_stat_member.invalidate();
                chart_stat_member.getXAxis().setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        if (judul != null) {
                            if (Math.round(value) >= 0 && Math.round(value) < judul.size()) {
                                return judul.get((int) value);
                            } else {
                                return "tgl " + (int) value;
                            }
                        } else {
                            return "tgl " + (int) value;
                        }
                    }
                });
                chart_stat_member.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        if (judul != null) {
                            txt_infochart_member.setText("Total member yang mendaftar pada:\n" +
                                    judul.get((int) e.getX()) + " = " + Math.round(e.getY()) + " member");
                        } else {
                            txt_infochart_member.setText("Total member yang mendaftar pada:\n" +
                                    Math.round(e.getX()) + " " + nama_tanggal + " = " + Math.round(e.getY()) + " member");
                        }
                    }

                    @Override
                    public void onNothingSelected() {
                        txt_infochart_member.setText("Total member " + nama_tanggal);
                    }
                });
            } else {
                // First build uses a purple gradient between two close tones, with setColor as the
                // solid fallback.
                BarDataSet set1 = new BarDataSet(datas, nama_tanggal);
                set1.setDrawIcons(false);
                int startColor = Color.parseColor("#5f5adb");
                int endColor = Color.parseColor("#7281de");
                set1.setGradientColor(startColor, endColor);
                set1.setColor(Color.parseColor("#5f5adb"));
                ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);

                BarData data = new BarData(dataSets);
                XAxis xAxis = chart_stat_member.getXAxis();
                xAxis.setDrawGridLines(false);
                // Whole-number steps keep one x label per day.
                xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        return "tgl " + (int) value;
                    }
                });

                YAxis rightAxis = chart_stat_member.getAxisRight();
                rightAxis.setEnabled(false);

                YAxis leftAxis = chart_stat_member.getAxisLeft();
                leftAxis.setGranularity(1f);
                // Per-bar numbers are hidden; the tapped value appears in txt_infochart_member
                // instead.
                data.setDrawValues(false);
                leftAxis.setAxisMinimum(0f);

                chart_stat_member.getDescription().setEnabled(false);
                chart_stat_member.setData(data);
                txt_infochart_member.setText("Total member " + nama_tanggal);
                chart_stat_member.animateY(3000, Easing.EaseInOutSine);
                // This first-build listener always formats the tapped bar as a day number followed
                // by the period name, without looking at judul.
                chart_stat_member.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        txt_infochart_member.setText("Total member yang mendaftar pada:\n" +
                                Math.round(e.getX()) + " " + nama_tanggal + " = " + Math.round(e.getY()) + " member");
                    }

                    @Override
                    public void onNothingSelected() {
                        txt_infochart_member.setText("Total member " + nama_tanggal);
                    }
                });
                // Redraws once the data, axes and listener are all set.
                chart_stat_member.invalidate();
            }
        }
    }
}
