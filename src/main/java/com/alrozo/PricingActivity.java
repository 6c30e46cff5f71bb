/*
 * Shows the subscription plans as swipeable price cards and turns a chosen plan and duration into
 * an order that is handed to HelperActivity. onCreate requests the price list over HTTP with
 * request code 1. onTaskCompleted parses the JSON into Model entries, builds the Adapter pages and
 * wires the page, colour and order-button listeners. The shared field selected, set by the page
 * listener, tells showDialogOrder or showDialogOrderDigi which Model to price, and their seek bars
 * keep harga_sekarang and total_harga current. Confirming an order stores it in the "pricing"
 * preferences before starting HelperActivity, and onCreate forwards such a stored order straight
 * to HelperActivity on the next launch.
 */
package com.alrozo;

import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PricingActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    /**
     * Background colours for the page fade, one per page index. It stays null until the price list
     * arrives, and the scroll listener that reads it is only attached after it has been filled.
     */
    Integer[] colors = null;
    /**
     * Colour resource ids indexed by the selected page, used to tint the dialog's month and price
     * text; index 3 belongs to the quota page.
     */
    Integer[] warna;
    ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    ViewPager viewPager;
    Adapter adapter;
    List<Model> models;
    ImageButton historybtn;
    Button btnOrder;
    /**
     * Index of the page the user last settled on. Both dialogs and the card click read it, and it
     * stays 0 until a page change is reported.
     */
    int selected = 0;
    /**
     * Unit price for the open dialog: the monthly price of a plan, or the per-transaction price of
     * the quota.
     */
    int harga_sekarang = 0;
    /**
     * total_harga is the amount written into the order; disc is the flat amount taken off a
     * 12-month plan order, chosen per page in showDialogOrder.
     */
    int total_harga,disc;
    ProgressBar progressBar2;
    TextView textInfoUpgrade;
    JSONArray dataOtomatis;
    /**
     * Set when the launch intent carries a "perpanjang" extra; paket_perpanjang keeps that extra's
     * value, which later picks the page to open.
     */
    Boolean perpanjang=false;
    String paket_perpanjang;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pricing);
        if(getIntent().getStringExtra("perpanjang")!=null){
            perpanjang=true;
            paket_perpanjang=getIntent().getStringExtra("perpanjang");
        }
        // Until app setup is finished (id_aplikasi is "none"), only a non-cancelable dialog is
        // shown, and its button closes the activity; no prices are loaded.
        if(GueUtils.id_aplikasi(PricingActivity.this).equals("none")){
            new AlertDialog.Builder(PricingActivity.this).setMessage("Silahkan selesaikan setup aplikasi terlebih dulu")
                    .setPositiveButton("Kembali", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PricingActivity.this.finish();
                        }
                    }).setCancelable(false).setIcon(R.drawable.ic_info_outline_48px).show();
        }else{
        try{
            Window window = getWindow();
            // Lets the layout draw under the system bars; a failure here is ignored because it
            // only affects appearance.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }catch(Exception e){

        }
            progressBar2 = findViewById(R.id.progressBar2);
            textInfoUpgrade = findViewById(R.id.textInfoUpgrade);
            btnOrder = findViewById(R.id.btnOrder);

            historybtn = findViewById(R.id.historybtn);
            viewPager = findViewById(R.id.viewPager);
            // Starts with the first page's background colour so the screen matches page 0 before
            // the scroll listener takes over.
            viewPager.setBackgroundColor(ContextCompat.getColor(this,R.color.price_1_bg));
            HashMap<String, String> data = new HashMap<>();
            data.put("url", getString(R.string.endpoint)+"/langganan/get_pricing.php");
            // The reply comes back through onTaskCompleted with code 1, the only code that method
            // acts on.
            new HttpRequesterNew(this, data, 1, this);

            historybtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(PricingActivity.this, HistoryActivity.class);
                    startActivity(i);
                }
            });
            // Users already on lite or pro see the upgrade note.
            if(GueUtils.tipePremium(this).equals("lite")||GueUtils.tipePremium(this).equals("pro")){
                textInfoUpgrade.setVisibility(View.VISIBLE);
            }
            // A stored order (non-zero total_harga and a nama_paket other than "none") is written
            // when the user confirms in a dialog. Finding one here starts HelperActivity at once
            // with the saved values, on top of this screen, while the price list still loads
            // underneath.
            SharedPreferences settings = getSharedPreferences("pricing", 0);
            if (settings.getInt("total_harga",0)!=0 && !settings.getString("nama_paket","none").equals("none")) {
                Intent i = new Intent(this, HelperActivity.class);
                i.putExtra("total_harga", settings.getInt("total_harga",0));
                i.putExtra("jumlah_bulan", settings.getInt("jumlah_bulan",0));
                i.putExtra("nama_paket", settings.getString("nama_paket","none"));
                i.putExtra("harga_diskon", settings.getInt("harga_diskon",0));
                startActivity(i);
            }
        }


    }
    @SuppressLint("SetTextI18n")
    @Override
    public void onTaskCompleted(String responsePaket, int statusCode) {
        if(statusCode==1){
            // Hidden as soon as the reply arrives, before parsing, so it also disappears when the
            // JSON turns out to be malformed.
            progressBar2.setVisibility(View.GONE);
            try {
                // Matches page 0, because onPageSelected is not called for the page that is shown
                // first.
                btnOrder.setText("Pesan LITE Sekarang!");
                models = new ArrayList<>();
                JSONObject jsonpaket = new JSONObject(responsePaket);
                if (jsonpaket.optString("status").equals("ok")) {
                    dataOtomatis = jsonpaket.getJSONArray("data");
                    // Card backgrounds chosen by position in the server's data array: plan z takes
                    // entry z, so this mapping covers array indexes 0 to 3.
                    Integer[] warna_ = {R.drawable.curve_layout, R.drawable.curve_layout2, R.drawable.curve_layout3, R.drawable.curve_layout4};
                    warna = new Integer[]{R.color.price_1, R.color.price_2, R.color.price_3, R.color.price_4};

                    for (int z = 0; z < dataOtomatis.length(); z++) {
                        JSONObject dataota = dataOtomatis.getJSONObject(z);
                        // Plans whose status is "none" get no page, but their index still uses up
                        // a background entry, so a card's background follows its array position
                        // rather than its page position.
                        if(!dataota.optString("status").equals("none")){
                            models.add(new Model("paket", dataota.optString("id_price"), dataota.optString("harga_normal"), dataota.optString("harga_potongan"), dataota.optString("berakhir"),dataota.optString("deskripsi_promo"), warna_[z]));
                        }
                    }
                    // The quota is appended as the last page, after all plans, with a fixed normal
                    // price of "100" and the server's api discount (default "0"). Its tipe
                    // "kuota_digi" is what sends clicks to showDialogOrderDigi.
                    models.add(new Model("kuota_digi", "Kuota API", "100", jsonpaket.optString("api_diskon_harga","0"),"", jsonpaket.optString("api_diskon_deskripsi",""), warna_[3]));
                    if (!models.isEmpty()) {
                        adapter = new Adapter(models, this);
                        viewPager.setAdapter(adapter);
                    }

                    // An 8 dp gap between pages, converted to pixels for the screen density.
                    viewPager.setPageMargin((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())));
                    colors = new Integer[]{getResources().getColor(R.color.price_1_bg), getResources().getColor(R.color.price_2_bg), getResources().getColor(R.color.price_3_bg), getResources().getColor(R.color.price_4_bg)};
                    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            // Between two pages the background blends their colours by the scroll
                            // fraction; for example position 0 at offset 0.5 gives the midpoint of
                            // colors[0] and colors[1]. On the last page, or past the end of the
                            // colour table, it shows the last colour.
                            if (position < (adapter.getCount() - 1) && position < (colors.length - 1)) {
                                viewPager.setBackgroundColor((Integer) argbEvaluator.evaluate(positionOffset, colors[position], colors[position + 1]));
                            } else {
                                viewPager.setBackgroundColor(colors[colors.length - 1]);
                            }
                        }

                        @Override
                        public void onPageSelected(int i) {
                            // Stores the page for the dialogs and the card click, then relabels
                            // the order button by page index. The labels assume the page order
                            // lite, pro, bisnis, quota, with renewal wording when perpanjang is
                            // set.
                            selected = i;

                            switch (i) {
                                case 0:
                                    if(perpanjang){
                                        btnOrder.setText("Perpanjang LITE");
                                    }else{
                                        btnOrder.setText("Pesan LITE Sekarang!");
                                    }
                                    break;
                                case 1:
                                    if(perpanjang){
                                        btnOrder.setText("Perpanjang PRO");
                                    }else{
                                        btnOrder.setText("Pesan PRO Sekarang!");
                                    }
                                    break;
                                case 2:
                                    if(perpanjang){
                                        btnOrder.setText("Perpanjang BISNIS");
                                    }else{
                                        btnOrder.setText("Pesan BISNIS Sekarang!");
                                    }
                                    break;
                                case 3:
                                    btnOrder.setText("Beli Kuota Tambahan");
                                    break;

                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }

                    });
                    btnOrder.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Routes by the Model's tipe rather than by page index, so the quota
                            // page opens the transaction dialog wherever it sits.
                            if(models.get(selected).getTipe().equals("paket")){
                                showDialogOrder();
                            }else{
                                showDialogOrderDigi();
                            }

                        }
                    });
                    // For a renewal launch, jump to the page named in the extra and press the
                    // order button so the order dialog opens straight away. A name outside the
                    // four cases leaves the current page, which is 0 at this point.
                    if(perpanjang){
                        switch(paket_perpanjang){
                            case "LITE":
                                viewPager.setCurrentItem(0,true);
                                break;
                            case "PRO":
                                viewPager.setCurrentItem(1,true);
                                break;
                            case "BISNIS":
                                viewPager.setCurrentItem(2,true);
                                break;
                            case "KUOTA_DIGI":
                                viewPager.setCurrentItem(3,true);
                                break;
                        }
                        btnOrder.performClick();
                    }
                }
            }catch(JSONException e){
                // A malformed reply goes to GueUtils.gagalUmum instead of building the cards.
                GueUtils.gagalUmum(this);
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and shows the plan dialog for the selected page: the user picks a number of months on
     * a seek bar, the price updates live, and confirming saves the order and opens HelperActivity.
     */
    private void showDialogOrder() {
        // Yearly discount per plan page. On any other page disc keeps whatever value it held
        // before.
        switch(selected){
            case 0:
                disc=50000;
                break;
            case 1:
                disc=100000;
                break;
            case 2:
                disc=200000;
                break;
        }
        total_harga = harga_sekarang;

        Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.dialog_pilih_price, null);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // A diskon of "0" means there is no promo, so the normal price is the monthly unit;
        // otherwise the discounted price is. Both are parsed with Integer.parseInt, which throws
        // NumberFormatException on a non-numeric string.
        if(models.get(selected).getDiskon().equals("0")) {
            harga_sekarang = Integer.parseInt(models.get(selected).getHarga_normal());
        } else {
            harga_sekarang = Integer.parseInt(models.get(selected).getDiskon());
        }
        total_harga = harga_sekarang;
        TextView harga = view.findViewById(R.id.harga);
        TextView warningDowngrade = view.findViewById(R.id.warning_downgrade);
        // Before the seek bar moves, the dialog shows one month's price, and total_harga equals
        // it.
        harga.setText(GueUtils.getAngkaHarga(String.valueOf(harga_sekarang)));
        SeekBar seekBar = view.findViewById(R.id.seekBar2);
        TextView bulan = view.findViewById(R.id.bulan);
        Button button = view.findViewById(R.id.pesan);
        TextView diskon_tahun = view.findViewById(R.id.diskon_tahun);
        TextView judul = view.findViewById(R.id.nama_paket);
        judul.setText("Paket "+models.get(selected).getTitle().toUpperCase());
        bulan.setTextColor(getResources().getColor(warna[selected]));
        harga.setTextColor(getResources().getColor(warna[selected]));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                bulan.setText(i+" Bulan");
                // Total is unit price times months; for example 50000 a month over 3 months gives
                // 150000.
                int totalnya = harga_sekarang*i;
                harga.setText(GueUtils.getAngkaHarga(String.valueOf(totalnya)));
                total_harga = totalnya;
                // At exactly 12 months the plain total is struck through and the page's disc is
                // subtracted: 50000 × 12 = 600000, minus 50000 on page 0, so 550000 is shown and
                // stored in total_harga.
                if(i==12){
                    harga.setPaintFlags(harga.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    totalnya=totalnya-disc;
                    diskon_tahun.setText("Hanya "+GueUtils.getAngkaHarga(String.valueOf(totalnya))+"/tahun");
                    diskon_tahun.setVisibility(View.VISIBLE);
                    total_harga = totalnya;
                } else {
                    // Any other month count clears only the strike-through bit, leaving the other
                    // paint flags as they were, and hides the yearly price.
                    harga.setPaintFlags(harga.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                    diskon_tahun.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb at 0 snaps it to 1, which also runs onProgressChanged with
                // 1, so a released bar always covers at least one month.
                if(seekBar.getProgress()==0){
                    seekBar.setProgress(1);
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Orders only when the bar is above 0.
                    if(seekBar.getProgress()>0){
                        // Saved under "pricing" so onCreate can resume this order; removing
                        // id_langganan_va keeps any value from an earlier order from staying with
                        // this one.
                        SharedPreferences settings = getSharedPreferences("pricing", 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("total_harga", total_harga);
                        editor.putInt("jumlah_bulan", seekBar.getProgress());
                        editor.putString("nama_paket", models.get(selected).getTitle());
                        editor.remove("id_langganan_va");
                        editor.apply();
                        Intent i = new Intent(PricingActivity.this, HelperActivity.class);
                        i.putExtra("total_harga", total_harga);
                        i.putExtra("jumlah_bulan", seekBar.getProgress());
                        i.putExtra("nama_paket", models.get(selected).getTitle());
                        startActivity(i);
                    }

                }
            });

        dialog.show();
        // After the dialog is shown, the product count stored in "settings" is compared with the
        // chosen plan's limit. For example, a bisnis user with 1500 products who picks pro, or a
        // pro or bisnis user with 250 products who picks lite, sees the downgrade warning. A
        // missing or zero count skips the check.
        SharedPreferences oldoption = getSharedPreferences("settings", 0);
        if(oldoption.getInt("total_barang",0)>0) {
            int val = oldoption.getInt("total_barang", 0);
            String temp = oldoption.getString("status_p","free");
            if (temp.equals("bisnis") && models.get(selected).getTitle().equals("pro") && val > 1000) {
                warningDowngrade.setText("Peringatan downgrade paket\nTotal produk yang anda miliki sekarang (" + val + " produk), melebihi maksimal jumlah produk paket PRO (1000 produk). Info lebih lanjut di https://info.example/premium");
                warningDowngrade.setVisibility(View.VISIBLE);
            } else if((temp.equals("pro")||temp.equals("bisnis"))&&models.get(selected).getTitle().equals("lite")&&val>200){
                warningDowngrade.setText("Peringatan downgrade paket\nTotal produk yang anda miliki sekarang (" + val + " produk), melebihi maksimal jumlah produk paket LITE (200 produk). Info lebih lanjut di https://info.example/premium");
                warningDowngrade.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Quota dialog: the seek bar moves in steps of 10000, and the text shows how many transactions
     * that amount buys at the unit price.
     */
    private void showDialogOrderDigi() {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.dialog_pilih_price, null);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Here a positive diskon wins and anything else falls back to harga_normal; for example an
        // api discount of "80" gives a unit of 80, while "0" uses "100".
        if(Integer.parseInt(models.get(selected).getDiskon())>0) {
            harga_sekarang = Integer.parseInt(models.get(selected).getDiskon());
        } else {
            harga_sekarang = Integer.parseInt(models.get(selected).getHarga_normal());
        }

        TextView harga = view.findViewById(R.id.harga);
        SeekBar seekBar = view.findViewById(R.id.seekBar2);
        // Twenty-four steps cap a quota order at 240000.
        seekBar.setMax(24);
        TextView bulan = view.findViewById(R.id.bulan);
        Button button = view.findViewById(R.id.pesan);
        TextView judul = view.findViewById(R.id.nama_paket);
        judul.setText("Beli "+models.get(selected).getTitle().toUpperCase());
        bulan.setTextColor(getResources().getColor(warna[selected]));
        harga.setTextColor(getResources().getColor(warna[selected]));
        // Shows the one-step state: 10000 / 80 gives 125 transactions, or 100 at the normal price
        // of 100. Integer division drops any remainder, and a unit of 0 would throw
        // ArithmeticException.
        bulan.setText(String.valueOf(10000/harga_sekarang)+ " transaksi");

        harga.setText(GueUtils.getAngkaHarga(String.valueOf(10000)));
        total_harga = 10000;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // For example 3 steps give y = 30000, and 30000 / 80 = 375 transactions.
                int y = i*10000;
                bulan.setText(String.valueOf(y/harga_sekarang)+" transaksi");
                harga.setText(GueUtils.getAngkaHarga(String.valueOf(y)));
                total_harga = i*10000;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same snap as the plan dialog: releasing at 0 moves the bar to one step of 10000.
                if(seekBar.getProgress()==0){
                    seekBar.setProgress(1);
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(seekBar.getProgress()>0){
                    // Unlike the plan flow, this also saves harga_diskon, so an order resumed in
                    // onCreate carries the same discount. nama_paket is fixed to "kuota_digi", and
                    // jumlah_bulan here holds the number of 10000 steps, not months.
                    SharedPreferences settings = getSharedPreferences("pricing", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("total_harga", total_harga);
                    editor.putInt("jumlah_bulan", seekBar.getProgress());
                    editor.putString("nama_paket", "kuota_digi");
                    editor.putInt("harga_diskon", Integer.parseInt(models.get(selected).getDiskon()));
                    editor.remove("id_langganan_va");
                    editor.apply();
                    Intent i = new Intent(PricingActivity.this, HelperActivity.class);
                    i.putExtra("total_harga", total_harga);
                    i.putExtra("jumlah_bulan", seekBar.getProgress());
                    i.putExtra("harga_diskon", Integer.parseInt(models.get(selected).getDiskon()));
                    i.putExtra("nama_paket", "kuota_digi");
                    startActivity(i);
                }

            }
        });

        dialog.show();
    }

    @Override
    public void onTimeOut(int statusCode) {

    }

    /**
     * Data for one page. tipe ("paket" or "kuota_digi") picks the card layout and the dialog; for
     * plans, title holds the server's id_price, which the code compares with "pro", "bisnis" and
     * "lite". Prices stay strings and are parsed only when a dialog needs them, and view_bg is the
     * drawable id for the card background.
     */
    public class Model {
        private String tipe;
        private String title;
        private String deskripsi_promo;
        private String harga_normal;
        private String diskon;
        private String berakhir_pada;
        private int view_bg;

        public Model(String tipe, String title, String harga_normal, String diskon, String berakhir_pada,String deskripsi_promo, int view_bg) {
            this.tipe = tipe;
            this.title = title;
            this.deskripsi_promo = deskripsi_promo;
            this.harga_normal = harga_normal;
            this.diskon = diskon;
            this.berakhir_pada = berakhir_pada;
            this.view_bg = view_bg;
        }

        public String getTipe() {
            return tipe;
        }

        public String getDeskripsi_promo() {
            return deskripsi_promo;
        }

        public void setDeskripsi_promo(String deskripsi_promo) {
            this.deskripsi_promo = deskripsi_promo;
        }



        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getHarga_normal() {
            return harga_normal;
        }

        public void setHarga_normal(String harga_normal) {
            this.harga_normal = harga_normal;
        }

        public String getDiskon() {
            return diskon;
        }

        public void setDiskon(String diskon) {
            this.diskon = diskon;
        }

        public String getBerakhir_pada() {
            return berakhir_pada;
        }

        public void setBerakhir_pada(String berakhir_pada) {
            this.berakhir_pada = berakhir_pada;
        }

        public int getView_bg() {
            return view_bg;
        }

        public void setView_bg(int view_bg) {
            this.view_bg = view_bg;
        }
    }

    /**
     * Supplies one page per Model. instantiateItem returns the inflated view itself as the page
     * key, which is why isViewFromObject compares with equals and destroyItem can remove that
     * object directly.
     */
    public class Adapter extends PagerAdapter {
        private List<Model> models;
        private LayoutInflater layoutInflater;
        private Context context;

        public Adapter(List<Model> models, Context context) {
            this.models = models;
            this.context = context;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.equals(o);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = LayoutInflater.from(context);
            View view;
            // Plans and the quota use different card layouts, and both are read through the same
            // set of view ids below.
            if(models.get(position).getTipe().equals("paket")){
                view = layoutInflater.inflate(R.layout.cardview_pricing, container, false);

            }else{
                view = layoutInflater.inflate(R.layout.cardview_kuota, container, false);
            }
            LinearLayout linier_pro = view.findViewById(R.id.linier_pro);
            LinearLayout linier_bisnis = view.findViewById(R.id.linier_bisnis);
            LinearLayout linier_diskon = view.findViewById(R.id.linier_diskon);
            CardView cardView = view.findViewById(R.id.cardview_pricing);
            TextView max_produk = view.findViewById(R.id.max_produk);
            TextView harga_normal = view.findViewById(R.id.harga_normal);
            TextView diskon = view.findViewById(R.id.diskon);
            TextView edit_jumlah_widget = view.findViewById(R.id.edit_jumlah_widget);
            TextView berakhir_pada = view.findViewById(R.id.berakhir_pada);
            View view_bg = view.findViewById(R.id.view_bg);
            TextView deskripsi_promo = view.findViewById(R.id.deskripsi_promo);
            TextView nama_paket = view.findViewById(R.id.nama_paket);
            nama_paket.setText(models.get(position).getTitle().toUpperCase());
            harga_normal.setText(GueUtils.getAngkaHarga(models.get(position).getHarga_normal()));

            // Plan cards get their limits from the title: pro shows 1000 products and 10 widgets,
            // bisnis 5000 and 15 and also shows the pro feature block, and any other title is
            // shown as lite with 200 and 6.
            if(models.get(position).getTipe().equals("paket")){

                //list 0 -lite
                //list 1 -pro
                //list 2 -bisnis
                //list 3 -kuota digi

                if(models.get(position).getTitle().equals("pro")){
                    max_produk.setText("Max 1000 Produk");
                    edit_jumlah_widget.setText("10 Widget tampilan");
                    linier_pro.setVisibility(View.VISIBLE);
                    harga_normal.setTextColor(getResources().getColor(R.color.price_2));
                }else if(models.get(position).getTitle().equals("bisnis")){
                    max_produk.setText("Max 5000 Produk");
                    edit_jumlah_widget.setText("15 Widget tampilan");
                    max_produk.setTextColor(getResources().getColor(R.color.price_3));
                    linier_bisnis.setVisibility(View.VISIBLE);
                    linier_pro.setVisibility(View.VISIBLE);
                    harga_normal.setTextColor(getResources().getColor(R.color.price_3));
                }else{
                    max_produk.setText("Max 200 Produk");
                    edit_jumlah_widget.setText("6 Widget tampilan");
                    harga_normal.setTextColor(getResources().getColor(R.color.price_1));
                }
                // The promo block appears only when diskon is not "0": the normal price is struck
                // through and the discounted price, end date and description are filled in.
                if(models.get(position).getDiskon().equals("0")) {
                    linier_diskon.setVisibility(View.GONE);
                } else {
                    harga_normal.setPaintFlags(harga_normal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    diskon.setText(GueUtils.getAngkaHarga(models.get(position).getDiskon()));
                    berakhir_pada.setText("Promo berakhir pada tanggal\n"+models.get(position).getBerakhir_pada());
                    deskripsi_promo.setText(models.get(position).getDeskripsi_promo());
                    linier_diskon.setVisibility(View.VISIBLE);
                }

            }else{
                // The quota card uses the fourth price colour and the same promo rule, but without
                // an end date.
                harga_normal.setTextColor(getResources().getColor(R.color.price_4));
                if(models.get(position).getDiskon().equals("0")) {
                    linier_diskon.setVisibility(View.GONE);
                } else {
                    harga_normal.setPaintFlags(harga_normal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    diskon.setText(GueUtils.getAngkaHarga(models.get(position).getDiskon()));
                    deskripsi_promo.setText(models.get(position).getDeskripsi_promo());
                    linier_diskon.setVisibility(View.VISIBLE);
                }
            }
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                }
            });
            // The background comes from the drawable chosen in onTaskCompleted by the entry's
            // array position.
            view_bg.setBackgroundResource(models.get(position).getView_bg());
            container.addView(view, 0);
            cardView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // A tap opens a dialog only on the page the user has settled on, so tapping
                    // the edge of a neighbouring card does nothing. As with the order button, tipe
                    // picks the dialog.
                    if(selected==position){
                        if(models.get(position).getTipe().equals("paket")) {
                            showDialogOrder();
                        }else{
                            showDialogOrderDigi();
                        }
                    }
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes the addView done in instantiateItem, since the page key is the view itself.
            container.removeView((View) object);
        }
    }
}
