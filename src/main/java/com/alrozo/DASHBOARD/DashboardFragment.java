/*
 * Shows a store dashboard: three count tiles, a daily-transaction line chart and three pie charts,
 * plus shortcut cards that open other screens. Server replies arrive through the
 * AsyncTaskCompleteListener callbacks, keyed by request code. Code 1 carries the counts from
 * get_data, code 3 the full chart payload from get_chart, and code 2 a line-chart-only payload for
 * a month picked in the dialog. setChart parses a chart payload into the entry lists, and the
 * populate methods turn those lists into chart data, so the lists must be filled before a populate
 * call. selected_month and selected_year are shared by the requests, the picker and the chart
 * captions.
 */
package com.alrozo.DASHBOARD;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alrozo.APLIKASI.VERIFIKASI.IdentifikasiAcitivity;
import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.BARANG.BarangFragment;
import com.alrozo.BARANG.addBarang;
import com.alrozo.GueUtils;
import com.alrozo.HelpActivity;
import com.alrozo.HttpRequesterNew;
import com.alrozo.IMAGEPICKER.DatabaseHelperListGambar;
import com.alrozo.MonthYearPickerDialog;
import com.alrozo.NonBlockingRequester;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.TOKO.API.ApiActivity;
import com.alrozo.TOKO.KATEGORI.KategoriActivity;
import com.alrozo.TOKO.LAPORAN.LaporanActivity;
import com.alrozo.TOKO.MEMBER.MemberActivity;
import com.alrozo.TOKO.STORE.StoreActivity;
import com.alrozo.TOKO.TRANSAKSI.TransaksiActivity;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import es.dmoral.toasty.Toasty;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that receives its own network replies, because it passes itself as the listener to each
 * requester. The hosting activity must implement Callback, since onAttach casts it unchecked.
 */
public class DashboardFragment extends Fragment implements
        AsyncTaskCompleteListener {


    TextView txt_kirim, txt_pembayaran, txt_kategori, txt_transaksi;
    Button reload_chart, perpanjang;
    /**
     * Hosting activity cast in onAttach; used to switch the activity's view pager to page 1 from
     * the product card and after a product is saved.
     */
    private Callback mCallback;
    TextView total_produk, total_transaksi, total_pengguna, warning_paket, cek_bulan;
    CardView card_produk, instagram_import_btn, cardview_transaksi, cardview_member,
            cardview_barang, bukalapak_import_card,
            tokopedia_import_card, shoppe_import;
    CardView card_apk_d, card_kategori;
    LinearLayout warning_linier;
    LineChart chart;
    PieChart chart_bayar, chart_kirim, chart_kategori;
    View view;
    /**
     * Points of the line chart, one Entry per day with x as the day and y as the transaction
     * count. Rebuilt by setChart and by the code 2 reply, then read by populateTransaksi and by
     * its axis formatter.
     */
    ArrayList<Entry> entri_transaksi;
    /**
     * Pie slices for product counts per category, filled by setChart before populateKategori reads
     * them.
     */
    ArrayList<PieEntry> entries_kategori;
    /**
     * The four payment-status slices (pending, confirmed, paid, returned), filled by setChart for
     * populateStatusBayar.
     */
    ArrayList<PieEntry> entries2;
    /**
     * The four shipping-status slices, filled by setChart for populateStatusPengiriman.
     */
    ArrayList<PieEntry> entries3;
    Calendar cal;

    /**
     * One-based month at start (Calendar.MONTH plus 1), later overwritten with whatever the month
     * picker reports. It is sent as "bulan" and used in the chart captions.
     */
    int selected_month = 0;
    int selected_year = 0;

    MyListView list_tutorial;
    TextView txt_infobukaolshop;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is kept in a field because onTimeOut and setTutorial look up more views from it
        // after creation.
        view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        txt_pembayaran = view.findViewById(R.id.txt_pembayaran);
        chart = (LineChart) view.findViewById(R.id.chart_barang);
        total_produk = view.findViewById(R.id.total_produk);
        total_transaksi = view.findViewById(R.id.total_transaksi);
        total_pengguna = view.findViewById(R.id.total_pengguna);
        txt_kirim = view.findViewById(R.id.txt_kirim);
        card_kategori = view.findViewById(R.id.card_kategori);
        instagram_import_btn = view.findViewById(R.id.instagram_import_btn);
        tokopedia_import_card = view.findViewById(R.id.tokopedia_import_card);
        shoppe_import = view.findViewById(R.id.shoppe_import);
        bukalapak_import_card = view.findViewById(R.id.bukalapak_import_card);
        chart_bayar = view.findViewById(R.id.chart_status_bayar);
        card_produk = view.findViewById(R.id.card_produk);
        warning_paket = view.findViewById(R.id.warning_paket);
        card_apk_d = view.findViewById(R.id.card_apk_d);
        txt_transaksi = view.findViewById(R.id.txt_transaksi);
        cardview_transaksi = view.findViewById(R.id.cardview_transaksi);
        txt_kategori = view.findViewById(R.id.txt_kategori);
        cek_bulan = view.findViewById(R.id.cek_bulan);
        cardview_barang = view.findViewById(R.id.cardview_barang);
        cardview_member = view.findViewById(R.id.cardview_member);

        chart_kirim = view.findViewById(R.id.chart_status_kirim);
        chart_kategori = view.findViewById(R.id.chart_kategori);
        cal = Calendar.getInstance();

        // Calendar.MONTH counts from zero, so adding 1 makes it match GueUtils.nama_bulan and the
        // "bulan" parameter. For example, March gives 2, which is stored as 3.
        selected_month = cal.get(Calendar.MONTH) + 1;
        selected_year = cal.get(Calendar.YEAR);

        txt_transaksi.setText("Transaksi pada bulan "+GueUtils.nama_bulan(selected_month)+" "+String.valueOf(selected_year));
        reload_chart = view.findViewById(R.id.reload_chart);
        warning_linier = view.findViewById(R.id.warning_linier);
        perpanjang = view.findViewById(R.id.perpanjang);
        list_tutorial = view.findViewById(R.id.list_tutorial);
        txt_infobukaolshop = view.findViewById(R.id.txt_infobukaolshop);


        // Counts are always requested; the reply to it can also trigger get_chart or the
        // image-list upload (see onTaskCompleted code 1).
        get_data();

        // Use the cached chart data if there is any, otherwise fetch it
        if (GueUtils.getChart(getActivity()).equals("none")) {
            get_chart();
        }else{
            setChart(GueUtils.getChart(getActivity()));
        }

        card_produk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), addBarang.class);
                // Request code 401 is matched in onActivityResult, which refreshes the product
                // list and switches the pager after a save.
                startActivityForResult(intent, 401);

            }
        });

        TextView txt_card_kategori = view.findViewById(R.id.fdsfs);
        // Read once when the view is created. The label change and the click branch both use this
        // snapshot, so a status change shows only after the view is rebuilt.
        int status = GueUtils.getStatusVerified(getActivity());
        // Any status other than 3 or 4 relabels the card, and its click opens identity
        // verification instead of the category screen.
        if (status != 3 && status != 4){
            txt_card_kategori.setText("Verifikasi Identitas");
        }

        card_kategori.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == 3 || status == 4){
                    Intent intent = new Intent(getActivity(), KategoriActivity.class);
                    startActivity(intent);

                }else {
                    Intent intent = new Intent(getActivity(), IdentifikasiAcitivity.class);
                    startActivity(intent);
                }
            }
        });

        cardview_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MemberActivity.class);
                startActivity(intent);
            }
        });

        cardview_transaksi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TransaksiActivity.class);
                startActivity(intent);
            }
        });
        cardview_barang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the host's pager instead of starting an activity; it needs onAttach to
                // have set mCallback.
                mCallback.setViewPagerCurrentPage(1);
            }
        });

        instagram_import_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This card opens the report screen.
                Intent intent = new Intent(getActivity(), LaporanActivity.class);
                getActivity().startActivity(intent);
            }
        });

        reload_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only shows a message dialog; no chart request is sent from this button.
                new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                        .setMessage("Data chart akan diupdate setiap hari.")
                        .setPositiveButton("OKE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });



        bukalapak_import_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens StoreActivity. The next two cards open ApiActivity and TransaksiActivity.
                Intent intent = new Intent(getActivity(), StoreActivity.class);
                getActivity().startActivity(intent);
            }
        });

        tokopedia_import_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ApiActivity.class);
                getActivity().startActivity(intent);
            }
        });

        shoppe_import.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TransaksiActivity.class);
                getActivity().startActivity(intent);
            }
        });


        return view;

    }

    /**
     * Requests the full chart payload for the selected month and year. The reply comes back as
     * request code 3, which caches it and passes it to setChart.
     */
    private void get_chart() {
        HashMap<String, String> params = new HashMap<>();
        // The base address comes from the string resource "help", not from "endpoint" as in
        // get_data.
        params.put("url", getString(R.string.help) + "utama/get_chart.php");
        params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        params.put("bulan", String.valueOf(selected_month));
        // The year comes from selected_year, so it always pairs with the month sent as "bulan".
        params.put("tahun", String.valueOf(selected_year));
        params.put("chart", "chart");
        // Request code 3 routes the reply to the caching branch of onTaskCompleted.
        new OkhttpRequester(getActivity(), params, 3, DashboardFragment.this);
    }

    /**
     * Requests the dashboard counts without any extra parameters; the reply is handled as request
     * code 1.
     */
    private void get_data() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "dashboard/get_count.php");
        new HttpRequesterNew(getActivity(), params, 1, DashboardFragment.this);

    }

    /**
     * Configures chart_bayar as a plain pie chart, with no hole, slice labels or description,
     * showing raw counts instead of percentages. It then binds entries2 to it. entries2 must
     * already hold the four payment slices from setChart.
     */
    private void populateStatusBayar(PieChart pieChart) {
        pieChart.setDrawHoleEnabled(false);
        pieChart.getDescription().setEnabled(false);
        pieChart.setUsePercentValues(false);
        pieChart.setDrawSliceText(false);
        pieChart.getLegend().setWordWrapEnabled(true);
        pieChart.setLogEnabled(true);
        pieChart.animateY(2000, Easing.EaseInOutCirc);
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                PieEntry pe = (PieEntry) e;
                txt_pembayaran.setText("Jumlah pembayaran " + pe.getLabel() + " yaitu " + Math.round(pe.getValue()));
            }

            @Override
            public void onNothingSelected() {
                txt_pembayaran.setText("Data Pembayaran");
            }
        });

        PieDataSet dataSet = new PieDataSet(entries2, "");
        // Hide the label of empty slices
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The cast truncates, so any value below 1 prints as empty. For example, 0.7
                // becomes 0 and gets no label, while 3.9 shows "3".
                int i = (int) value;
                if (i == 0) {
                    return "";

                } else {
                    return i + "";
                }
            }
        });
        dataSet.setDrawIcons(false);
        dataSet.setUsingSliceColorAsValueLineColor(true);
        // Colors are applied to slices in order, so the color array resource lines up with the
        // order in which entries2 is filled in setChart.
        dataSet.setColors(getResources().getIntArray(R.array.warna_bayar));

        PieData data = new PieData(dataSet);
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        pieChart.setData(data);

        // Clears any earlier highlight, so a rebuilt chart does not keep a selection whose caption
        // no longer matches.
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    /**
     * Same setup as populateStatusBayar, applied to chart_kirim with entries3 and the shipping
     * colors, with captions written to txt_kirim.
     */
    private void populateStatusPengiriman(PieChart pieChart) {
        pieChart.setDrawHoleEnabled(false);
        pieChart.getDescription().setEnabled(false);
        pieChart.setUsePercentValues(false);
        pieChart.setDrawSliceText(false);
        pieChart.getLegend().setWordWrapEnabled(true);
        pieChart.setLogEnabled(true);
        pieChart.animateY(2000, Easing.EaseInOutCirc);

        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                PieEntry pe = (PieEntry) e;
                txt_kirim.setText("Jumlah transaksi " + pe.getLabel() + " yaitu " + Math.round(pe.getValue()));
            }

            @Override
            public void onNothingSelected() {
                txt_kirim.setText("Data Pengiriman");
            }
        });

        PieDataSet dataSet = new PieDataSet(entries3, "");
        // Truncating cast: a zero count prints no label, so empty statuses do not clutter the pie.
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int i = (int) value;
                if (i == 0) {
                    return "";

                } else {
                    return i + "";
                }
            }
        });
        dataSet.setDrawIcons(false);
        dataSet.setColors(getResources().getIntArray(R.array.warna_kirim));

        PieData data = new PieData(dataSet);
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        pieChart.setData(data);

        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    /**
     * Same setup for chart_kategori with entries_kategori. It uses the library's built-in color
     * template, so the colors repeat when there are more categories than colors.
     */
    private void populateKategori(PieChart pieChart) {
        pieChart.setDrawHoleEnabled(false);
        pieChart.getDescription().setEnabled(false);
        pieChart.setUsePercentValues(false);
        pieChart.setDrawSliceText(false);
        pieChart.getLegend().setWordWrapEnabled(true);
        pieChart.setLogEnabled(true);
        pieChart.animateY(2000, Easing.EaseInOutCirc);

        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                PieEntry pe = (PieEntry) e;
                // The category label is uppercased only in the caption; the legend keeps the name
                // as received.
                txt_kategori.setText("Jumlah Produk dalam kategori "+pe.getLabel().toUpperCase() + " yaitu " + Math.round(pe.getValue())+" produk");
            }

            @Override
            public void onNothingSelected() {
                txt_kategori.setText("Jumlah Produk dalam kategori");
            }
        });

        PieDataSet dataSet = new PieDataSet(entries_kategori, "");
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int i = (int) value;
                if (i == 0) {
                    return "";

                } else {
                    return i + "";
                }
            }
        });
        dataSet.setDrawIcons(false);
        dataSet.setColors(ColorTemplate.COLORFUL_COLORS);

        PieData data = new PieData(dataSet);
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        pieChart.setData(data);

        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    /**
     * Shows the over-limit banner and sets its button to open an explanatory page in an external
     * viewer. The visibility check makes repeat calls do nothing, so text and listener are set
     * only once.
     */
    private void showWarningProdukDihapus() {
        if (warning_linier.getVisibility() != View.VISIBLE){
            warning_linier.setVisibility(View.VISIBLE);
            warning_paket.setText("Jumlah produk yang anda upload melebihi paket yang anda gunakaan saat ini.\nKelebihan produk anda dapat Tokoku hapus sewaktu-waktu");
            perpanjang.setText("Pelajari lebih lanjut");
            perpanjang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("https://tokoku.example/blog/informasi-downgrade-dan-paket-premium-expired/");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Binds entri_transaksi to the line chart. It styles the data set, puts the x axis at the
     * bottom with integer steps, hides the right axis, the legend and the point values, then
     * animates. entri_transaksi must already be filled by setChart or by the code 2 reply.
     */
    private void populateTransaksi(LineChart lineChart) {

        LineDataSet lineDataSet = new LineDataSet(entri_transaksi, "Tanggal pada Bulan");
        lineDataSet.setColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        lineDataSet.setLineWidth(2f);
        lineDataSet.setDrawCircleHole(true);
        lineDataSet.setDrawCircles(true);
        lineDataSet.setCircleColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        lineDataSet.setCircleSize(4f);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);

        xAxis.setDrawGridLines(false);
        // A granularity of 1 keeps x labels on whole days, so the formatter's int cast never shows
        // repeated days. The left axis gets the same treatment for counts.
        xAxis.setGranularity(1);
        xAxis.setLabelRotationAngle(+15f);
        // Drop the "tgl" prefix when there are many days to fit on the axis
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The threshold is the number of points, not the day range. With 20 days of data a
                // label reads "12", with 10 days it reads "tgl 12".
                if (entri_transaksi.size() > 15) {
                    return "" + ((int) value);
                }
                return "tgl " + ((int) value);
            }
        });


        YAxis rightYAxis = lineChart.getAxisRight();
        rightYAxis.setEnabled(false);

        YAxis leftYAxix = lineChart.getAxisLeft();
        leftYAxix.setGranularity(1f);
        leftYAxix.setAxisLineColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

        LineData data = new LineData(lineDataSet);
        data.setDrawValues(false);

        lineChart.setDescription(null);
        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);


        lineChart.setData(data);
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The caption combines the tapped point with the shared month and year. A point
                // (12, 5) in month 3 of a year gives the 12th of that month's name with "5
                // transaksi".
                txt_transaksi.setText("Jumlah transaksi tanggal " + String.valueOf((int)e.getX()) +" "+GueUtils.nama_bulan(selected_month)+" "+ String.valueOf(selected_year) + " yaitu " + String.valueOf((int)e.getY())+" transaksi");
            }

            @Override
            public void onNothingSelected() {
                txt_transaksi.setText("Transaksi pada bulan "+GueUtils.nama_bulan(selected_month)+" "+String.valueOf(selected_year));
            }
        });
        lineChart.animateY(3000, Easing.EaseInOutBounce);
        lineChart.invalidate();
    }

    /**
     * Dispatches on the request code given to the requester: 1 for counts, 2 for a picked month's
     * line chart, 3 for the full chart payload.
     */
    @Override
    public void onTaskCompleted(String response, int requestCode) {

        if (requestCode == 1) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Nothing happens unless the reply has status "ok" and a "data" object. Any other
                // reply leaves the tiles as they are without a message.
                if (jsonObject.optString("status").equals("ok")) {
                    if (jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (!data.optString("status").equals("none")) {

                            // The views and getResources need an attached fragment, so the tiles
                            // are filled only while the fragment is added to an activity.
                            if (isAdded() && getActivity() != null) {
                                total_produk.setText(addTitik(data.optString("total_barang")));
                                total_pengguna.setText(addTitik(data.optString("total_user")));

                                // Shrink long numbers on phones so they fit
                                if (!isTablet()) {
                                    // Lengths are measured on the raw digits before addTitik adds
                                    // dots. For example, "12345" users is 5 characters, more than
                                    // 4, so the smaller size is used.
                                    if (data.optString("total_user").length() > 4) {
                                        total_pengguna.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.transaksi_text1));
                                    }
                                    if (data.optString("total_transaksi").length() > 5) {
                                        total_transaksi.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.transaksi_text2));
                                    } else if (data.optString("total_transaksi").length() == 5) {
                                        total_transaksi.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.transaksi_text1));
                                    }
                                }
                                total_transaksi.setText(addTitik(data.optString("total_transaksi")));

                                String tipePremium = GueUtils.tipePremium(getActivity());


                                // Defaults to 0 when "total_barang" is missing or not a number,
                                // which never triggers the warning.
                                int jumlah_produk = data.optInt("total_barang", 0);

                                // Warn when the product count exceeds the limit of the current package
                                if ((tipePremium.equals("lite") && jumlah_produk > 200) ||
                                        (tipePremium.equals("pro") && jumlah_produk > 1000) ||
                                        (tipePremium.equals("bisnis") && jumlah_produk > 5000)) {
                                    showWarningProdukDihapus();
                                }
                            }
                        }

                        // When loadChart allows it, the product count is stored in the "settings"
                        // preferences and a fresh chart is fetched. Otherwise, and if
                        // checkUploadTry agrees, the pending image list is sent instead. Only one
                        // of the two runs per reply.
                        if (getActivity() != null && GueUtils.loadChart(getActivity())) {
                            SharedPreferences.Editor preferences = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                            preferences.putInt("total_barang", data.optInt("total_barang", 0));
                            preferences.apply();
                            get_chart();
                        } else {
                            if (GueUtils.checkUploadTry(getActivity())){
                                checkListUploadGambar();
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                // Malformed JSON in the count reply shows the general failure message. A
                // NumberFormatException from addTitik is not caught here.
                GueUtils.gagalUmum(getActivity());
                e.printStackTrace();
            }
        } else if (requestCode == 2) {
            try {
                // The list is cleared and then replaced, so the chart gets a fresh list of this
                // month's days.
                entri_transaksi.clear();
                entri_transaksi = new ArrayList<>();

                JSONObject jsonObject = new JSONObject(response);
                String replace_json = jsonObject.toString().replace("\\", "");
                JSONArray array_data = jsonObject.getJSONArray("transaksi");
                // Only the first element is checked for a "none" status. An empty array throws
                // here, which is caught, and the chart keeps its old data.
                JSONObject jsonObjectDetail2 = array_data.getJSONObject(0);
                if (jsonObjectDetail2.optString("status").equals("none")) {
                    chart.clear();
                } else {
                    for (int i = 0; i < array_data.length(); i++) {
                        JSONObject jsonObjectDetail = array_data.getJSONObject(i);
                        // optInt gives 0 for a missing field, so a bad row becomes a point at day
                        // 0 with count 0 instead of failing.
                        long hari = jsonObjectDetail.optInt("hari");
                        int total = jsonObjectDetail.optInt("total");
                        entri_transaksi.add(new Entry(hari, total));
                    }
                    // Only the line chart is rebuilt for a picked month. The pies keep the data
                    // from the last setChart, and this reply is not cached.
                    populateTransaksi(chart);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (requestCode == 3){
            // Cache the chart data before showing it
            SharedPreferences.Editor preferences = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
            // Stored under "chart" in the same "settings" preferences that onCreateView reads
            // through GueUtils.getChart, so the next view creation can draw charts without a
            // request.
            preferences.putString("chart", response);
            preferences.apply();

            setChart(response);
        }
    }

    public boolean isTablet() {
        if (getActivity() != null) {
            // A large or xlarge screen size class counts as a tablet.
            // With no activity attached, the method reports a phone.
            boolean xlarge = ((getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
            boolean large = ((getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
            return (xlarge || large);
        }
        return false;
    }

    /**
     * Sends the locally recorded list of uploaded images to the server, along with client id,
     * token and app id. It does nothing when the database returns no list or when the app id is
     * "none".
     */
    private void checkListUploadGambar() {
        if (getActivity() != null) {
            DatabaseHelperListGambar dbHelper = new DatabaseHelperListGambar(getActivity());
            String list = dbHelper.getListUploaded();
            if (list != null) {

                try {
                    if (!GueUtils.id_aplikasi(getActivity()).equals("none")) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("url", getString(R.string.endpoint) + "toko/helper/list_uploaded.php");
                        params.put("id_client", GueUtils.id_client(getActivity()));
                        params.put("token", GueUtils.token(getActivity()));
                        params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));

                        params.put("list", list);

                        // The request is fire-and-forget, and the local list is cleared right
                        // after it is dispatched, without waiting for any reply.
                        new NonBlockingRequester(params);
                        dbHelper.clearNewUploadedList();
                    }
                } catch (Exception e) {
                }

            }
            // Closed on every path, whether the list was null, sent or failed.
            dbHelper.close();
        }
    }

    @Override
    public void onTimeOut(int requestCode) {
        final LinearLayout dashboard_nodata = view.findViewById(R.id.dashboard_nodata);
        dashboard_nodata.setVisibility(View.VISIBLE);
        Button coba_lagi = view.findViewById(R.id.coba_lagi);
        coba_lagi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_data();
                // Hidden again right away, so a second timeout shows the panel anew with a fresh
                // listener.
                dashboard_nodata.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the 401 used by the product card. Cancelled or failed results are ignored.
        if (requestCode == 401) {
            if (resultCode == Activity.RESULT_OK) {
                BarangFragment barangFragment = BarangFragment.getInstance();
                // Reloads the product list through the shared BarangFragment instance before the
                // pager moves to it, so the new product appears on arrival.
                barangFragment.getData(0);
                Toasty.success(getActivity(), "Produk berhasil disimpan", Toast.LENGTH_LONG, true).show();
                mCallback.setViewPagerCurrentPage(1);
            }
        }
    }

    /**
     * Fills the tutorial list from a JSON array of objects with "title" and "link". List positions
     * map to links through posisiTuto, so the order of titles and links always matches. When the
     * extra info text is not empty, it also shows the info card with that text.
     */
    public void setTutorial(String data, String infobukaolshop) {

        try {
            ArrayList<String> list_judul = new ArrayList<>();
            final HashMap<Integer, String> posisiTuto = new HashMap<>();

            JSONArray jsonArray = new JSONArray(data);
            String replace_json = jsonArray.toString().replace("\\", "");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectDetail = jsonArray.getJSONObject(i);
                list_judul.add(jsonObjectDetail.optString("title"));
                // Missing fields become empty strings, so a row with no link opens the help screen
                // with an empty "url" extra.
                posisiTuto.put(i, jsonObjectDetail.optString("link"));
            }

            try {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list_judul);
                list_tutorial.setAdapter(adapter);
                list_tutorial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // YouTube links open externally, the rest in the help screen
                        if (posisiTuto.get(position).startsWith("https://www.youtube.com/")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(posisiTuto.get(position)));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), HelpActivity.class);
                            intent.putExtra("url", posisiTuto.get(position));
                            startActivity(intent);
                        }
                    }
                });

            } catch (Exception e) {

            }

            if (infobukaolshop != null) {
                // Both checks reject only the empty string; a null value was excluded by the outer
                // check.
                if (!infobukaolshop.equals("") && !TextUtils.isEmpty(infobukaolshop)) {
                    CardView cardview_info = view.findViewById(R.id.cardview_info);
                    cardview_info.setVisibility(View.VISIBLE);

                    // Looks the text view up again by id, using a local variable that hides the
                    // field of the same name.
                    TextView txt_infobukaolshop = view.findViewById(R.id.txt_infobukaolshop);
                    txt_infobukaolshop.setText(infobukaolshop);
                }
            }

        } catch (Exception e) {

        }
    }


    /**
     * Lets the fragment switch pages of the host's view pager. The only page the fragment requests
     * is 1.
     */
    public interface Callback {
        void setViewPagerCurrentPage(int page);
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException when the host activity does not implement Callback. The cast
        // runs before super.onAttach.
        mCallback = (Callback) activity;
        super.onAttach(activity);
    }

    // Formats numbers with dots as thousands separators
    public static String addTitik(String value) {
        // Strings shorter than 4 characters are returned unchanged, since they need no separator,
        // and are never parsed.
        if (value.length() < 4) {
            return value;
        }

        // The German number format uses dots for grouping. For example, "1234567" becomes
        // "1.234.567". The value must fit in an int, or parseInt throws NumberFormatException.
        NumberFormat format = NumberFormat.getNumberInstance(Locale.GERMAN);

        return format.format(Integer.parseInt(value));
    }

    /**
     * Parses a full chart payload with "transaksi", "kategori" and "data_chart_pie" arrays. It
     * first builds fresh lists, then fills and draws the line chart, the category pie, and the two
     * status pies in that order. It then wires the month picker. A JSONException at any step stops
     * the rest, so later charts and the picker listener are not set up.
     */
    private void setChart(String data){
        try {
            JSONObject jsonObject = new JSONObject(data);
            String replace_json = jsonObject.toString().replace("\\", "");

            // All four lists are replaced with new ones before parsing, so entries from an earlier
            // payload never carry over.
            entries3 = new ArrayList<>();
            entries2 = new ArrayList<>();
            entries_kategori = new ArrayList<>();
            entri_transaksi = new ArrayList<>();


            JSONArray array_data = jsonObject.getJSONArray("transaksi");
            JSONObject jsonObjectDetail2 = array_data.getJSONObject(0);
            // A first element with status "none" means there are no transactions; chart.clear()
            // shows the empty state instead of drawing.
            if (jsonObjectDetail2.optString("status").equals("none")) {
                chart.clear();
            } else {
                for (int i = 0; i < array_data.length(); i++) {
                    JSONObject jsonObjectDetail = array_data.getJSONObject(i);
                    long hari = jsonObjectDetail.optInt("hari");
                    int total = jsonObjectDetail.optInt("total");
                    entri_transaksi.add(new Entry(hari, total));
                }
                populateTransaksi(chart);

            }

            JSONArray array_kategori = jsonObject.getJSONArray("kategori");
            JSONObject jsonObjectKategori = array_kategori.getJSONObject(0);

            if(!jsonObjectKategori.optString("status").equals("none")) {
                for (int i = 0; i < array_kategori.length(); i++) {
                    JSONObject jsonObjectDetail = array_kategori.getJSONObject(i);
                    // getString, unlike optString, throws when "nama_kategori" is missing, which
                    // aborts the remaining steps through the catch.
                    entries_kategori.add(new PieEntry(jsonObjectDetail.optInt("jumlah_barang"), jsonObjectDetail.getString("nama_kategori")));
                }
                populateKategori(chart_kategori);
            }else{
                entries_kategori.clear();
            }

            JSONArray array_data_pie = jsonObject.getJSONArray("data_chart_pie");
            JSONObject jsonObjectDetailPie = array_data_pie.getJSONObject(0);
            // Only the first object of "data_chart_pie" is read; it holds all eight status counts
            // for both pies.
            if (!jsonObjectDetailPie.optString("status").equals("none")) {
                // The order of these adds fixes the slice order and so which color from the
                // resource array each status gets.
                entries2.add(new PieEntry(jsonObjectDetailPie.optInt("belum_bayar"), "Pending"));
                entries2.add(new PieEntry(jsonObjectDetailPie.optInt("dikonfirmasi"), "Di Konfirmasi"));
                entries2.add(new PieEntry(jsonObjectDetailPie.optInt("lunas"), "Lunas"));
                entries2.add(new PieEntry(jsonObjectDetailPie.optInt("dikembalikan"), "Return"));

                entries3.add(new PieEntry(jsonObjectDetailPie.optInt("belum_diproses"), "Belum Diproses"));
                entries3.add(new PieEntry(jsonObjectDetailPie.optInt("diproses"), "Di Proses"));
                entries3.add(new PieEntry(jsonObjectDetailPie.optInt("dikirim"), "Di Kirim"));
                entries3.add(new PieEntry(jsonObjectDetailPie.optInt("diterima"), "Di Terima"));
                populateStatusBayar(chart_bayar);
                populateStatusPengiriman(chart_kirim);
            } else {
                entries2.clear();
                entries3.clear();
            }

            // Wired only after parsing succeeds, so the month picker works only once a chart
            // payload has been read.
            cek_bulan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MonthYearPickerDialog pd = new MonthYearPickerDialog();
                    // Opens the picker on the current selection, so repeated use starts from the
                    // last chosen month.
                    pd.setBulanTahun(selected_month, selected_year);
                    pd.setListener(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int selectedyear, int selectedmonth, int selectedday) {
                            // The picked values are stored as the dialog reports them. They feed
                            // the caption, the request and later captions in populateTransaksi.
                            selected_month = selectedmonth;
                            selected_year = selectedyear;
                            txt_transaksi.setText("Transaksi pada bulan "+GueUtils.nama_bulan(selectedmonth)+" "+String.valueOf(selectedyear));
                            HashMap<String, String> params = new HashMap<>();
                            params.put("url", getString(R.string.help) + "utama/kostum_chart.php");
                            params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                            params.put("bulan", String.valueOf(selectedmonth));
                            params.put("tahun", String.valueOf(selectedyear));
                            // Request code 2 sends the reply to the branch that rebuilds only the
                            // line chart and does not cache it.
                            new OkhttpRequester(getActivity(), params, 2, DashboardFragment.this);
                        }
                    });
                    pd.show(getActivity().getSupportFragmentManager(), "MonthYearPickerDialog");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
