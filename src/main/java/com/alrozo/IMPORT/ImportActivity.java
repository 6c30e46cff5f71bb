/*
 * Imports products from marketplace links and saves them through the server. onCreate opens a
 * dialog where the user picks how many links to enter, and the Import button walks through the
 * links one at a time. startCount sends a request for link hitung, onTaskCompleted passes the page
 * to the parser for the chosen shop, and each parser adds a list_import to daftar_import and calls
 * startCount with the next index. After the last field, the form data (categories, shipping
 * origins and quota) is fetched, the list is cut to the remaining quota and shown in the
 * RecyclerView. The save menu item checks the edited rows and posts them as one JSON array.
 */
package com.alrozo.IMPORT;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.PricingActivity;
import com.alrozo.R;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import es.dmoral.toasty.Toasty;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ImportActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    /**
     * Built when the form data arrives and bound to daftar_import itself, so removals from that
     * list reach it after notifyDataSetChanged; the save menu item reads the rows back from it.
     */
    private Recycler_Import adapter;
    LinearLayout linier_import_teks;
    ShimmerRecyclerView rv_import;
    /**
     * Products parsed so far, in link order; it grows while links are processed and is cut back to
     * the quota before display.
     */
    ArrayList<list_import> daftar_import;
    Dialog importDialog;
    /**
     * Shop name from the "olshop" extra; every switch in this class compares it with "Tokopedia",
     * "Shopee" and "BukaLapak", and any other value matches no case.
     */
    String NAMA_OLSHOP = "";
    /**
     * Index into list_edit of the link being processed; the Import button resets it to 0, and it
     * moves on by one after each link, whether that link was imported or skipped.
     */
    int hitung = 0;
    /**
     * Link fields currently in the dialog, rebuilt each time the count spinner changes.
     */
    ArrayList<EditText> list_edit;
    TextView status_import, dialog_judul_insta;
    ProgressBar progressBar_import;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        NAMA_OLSHOP = getIntent().getStringExtra("olshop");
        getSupportActionBar().setTitle("Import " + NAMA_OLSHOP);
        daftar_import = new ArrayList<>();
        rv_import = findViewById(R.id.rv_import);
        // The shimmer placeholder stays hidden until the Import button starts fetching.
        rv_import.hideShimmerAdapter();

        //Dialog import
        importDialog = new Dialog(this);
        // The no-title feature has to be requested before setContentView, since a window rejects
        // feature requests once content is added.
        importDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        importDialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_import, null));
        importDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        linier_import_teks = importDialog.findViewById(R.id.linier_import_teks);
        dialog_judul_insta = importDialog.findViewById(R.id.dialog_judul_insta);
        Button batal_import = importDialog.findViewById(R.id.batal_import);
        progressBar_import = importDialog.findViewById(R.id.progressBar_import);
        status_import = importDialog.findViewById(R.id.status_import);
        // Cancelling the dialog closes the whole screen, not just the dialog.
        batal_import.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importDialog.dismiss();
                finish();
            }
        });
        final Spinner jumlah_import = importDialog.findViewById(R.id.spinner_jumlah_import);
        final List<String> pilih = new ArrayList<>();
        // Position 0 is a placeholder, so a selected position equals the number of link fields,
        // from 1 to 20.
        pilih.add("Pilih Jumlah Produk");
        for (int i = 1; i < 21; i++) {
            pilih.add(String.valueOf(i));
        }
        final ArrayAdapter<String> isi_spiner = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, pilih);
        isi_spiner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        jumlah_import.setAdapter(isi_spiner);
        jumlah_import.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection discards the old fields and their text, which is why the reset
                // button warns before allowing a new count.
                list_edit = new ArrayList<>();
                linier_import_teks.removeAllViewsInLayout();
                if (position != 0) {
                    for (int k = 0; k < position; k++) {
                        final EditText edit = new EditText(ImportActivity.this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, (int) getResources().getDimension(R.dimen.samping), 0, 0);
                        edit.setLayoutParams(params);
                        edit.setBackgroundResource(R.drawable.edit_shape);
                        edit.setPadding((int) getResources().getDimension(R.dimen.samping), (int) getResources().getDimension(R.dimen.bawah_atas), (int) getResources().getDimension(R.dimen.bawah_atas), (int) getResources().getDimension(R.dimen.bawah_atas));
                        edit.setMaxLines(4);
                        edit.setEllipsize(TextUtils.TruncateAt.END);
                        // Hints are numbered from 1, e.g. the third field of a Shopee import reads
                        // "Link Shopee 3".
                        edit.setHint("Link " + NAMA_OLSHOP + " " + (k + 1));
                        linier_import_teks.addView(edit);
                        edit.addTextChangedListener(new TextWatcher() {
                            public void afterTextChanged(Editable s) {
                                // Text of 25 characters or fewer, shorter than the longest accepted
                                // prefix, is not checked, so the error does not fire while the
                                // start of a link is still being typed.
                                if (s.length() > 25) {
                                    switch (NAMA_OLSHOP) {
                                        case "Tokopedia":
                                            // Accepts the bare, www and mobile hosts; startCount
                                            // later turns all three into the bare host.
                                            if (!s.toString().startsWith("https://tokopedia.com/") && !s.toString().startsWith("https://www.tokopedia.com/") && !s.toString().startsWith("https://m.tokopedia.com/")) {
                                                edit.setError("Pastikan link dimulai dengan https://m.tokopedia.com");
                                                edit.requestFocus();
                                            }
                                            break;
                                        case "Shopee":
                                            if (!s.toString().startsWith("https://shopee.co.id/")) {
                                                edit.setError("Link yang ada masukkan bukan link Shopee");
                                                edit.requestFocus();
                                            }
                                            break;
                                        case "BukaLapak":
                                            if (!s.toString().startsWith("https://bukalapak.com/") && !s.toString().startsWith("https://www.bukalapak.com/") && !s.toString().startsWith("https://m.bukalapak.com/")) {
                                                edit.setError("Link yang ada masukkan bukan link bukalapak");
                                                edit.requestFocus();
                                            }
                                            break;
                                    }
                                }
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                        });
                        list_edit.add(edit);
                    }
                    // Locked after a real choice so the fields are not rebuilt by a stray tap;
                    // only the reset confirmation unlocks it.
                    jumlah_import.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Button btn_import = importDialog.findViewById(R.id.btn_import);
        btn_import.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the chain again from the first field; the shimmer shows while the links
                // are fetched.
                hitung = 0;
                startCount(hitung);
                rv_import.showShimmerAdapter();
            }
        });
        ImageButton reset_import = importDialog.findViewById(R.id.reset_import);
        reset_import.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ImportActivity.this)
                        .setMessage("Mengubah jumlah link akan menghilangkan link yang telah anda masukkan dibawah.")
                        .setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only re-enables the spinner; the fields are replaced once a new
                                // count is picked.
                                jumlah_import.setEnabled(true);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("Kembali", null).show();
            }
        });
        // Back presses and outside taps cannot dismiss it, so the dialog is left through Batal,
        // which finishes the activity, or through initializeData once products are found.
        importDialog.setCancelable(false);
        setJudulImport(dialog_judul_insta);
        importDialog.show();
    }

    /**
     * Heads the dialog with the shop name in that shop's colour; an unlisted name keeps the
     * layout's default colour.
     */
    private void setJudulImport(TextView text_judul) {
        text_judul.setText("IMPORT PRODUK\n" + NAMA_OLSHOP);
        switch (NAMA_OLSHOP) {
            case "Tokopedia":
                text_judul.setTextColor(Color.parseColor("#42b549"));
                break;
            case "Shopee":
                text_judul.setTextColor(Color.parseColor("#fd5f32"));
                break;
            case "BukaLapak":
                text_judul.setTextColor(Color.parseColor("#D71149"));
                break;
        }
    }

    /**
     * Handles one link, or ends the run when num reaches list_edit.size(). A link that is not
     * https or fails the shop's host check is skipped by recursing with the next index, so a run
     * of invalid fields is passed in one call stack. A valid link sends a request and returns, and
     * the chain resumes from onTaskCompleted.
     */
    private void startCount(int num) {
        if (num < list_edit.size()) {
            if (URLUtil.isHttpsUrl(list_edit.get(num).getText().toString())) {
                String linknya = list_edit.get(num).getText().toString().replace("https://m.", "https://");
                Boolean oke = true;
                switch (NAMA_OLSHOP) {
                    case "Tokopedia":
                        // Tokopedia also drops www, so all three accepted hosts reach the same
                        // prefix check.
                        linknya = linknya.replace("https://www.", "https://");
                        if (!linknya.startsWith("https://tokopedia.com")) {
                            oke = false;
                        }
                        break;
                    case "Shopee":
                        try {
                            if (!linknya.startsWith("https://shopee.co.id/")) {
                                oke = false;
                            }
                            // Appended to every Shopee link that gets this far; oke alone decides
                            // whether the request is sent.
                            linknya += "?__classic__=1";
                        } catch (Exception e) {
                            oke = false;
                        }
                        break;
                    case "BukaLapak":
                        // Only m. was removed above, so both the bare and the www host must be
                        // accepted here.
                        if (!linknya.startsWith("https://bukalapak.com/") && !linknya.startsWith("https://www.bukalapak.com/")) {
                            oke = false;
                        }
                        break;
                }
                if (oke) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("url", linknya);
                    map.put("instagram", "instagram");
                    // Code 1 marks a product page; this activity is the listener, and
                    // onTaskCompleted sends code 1 results to the shop parser.
                    new OkhttpRequester(ImportActivity.this, map, 1, ImportActivity.this);
                    progressBar_import.setVisibility(View.VISIBLE);
                    status_import.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    // The status shows the link number counted from 1, e.g. num 0 shows link 1.
                    status_import.setText("Mengambil data pada link " + (num + 1));
                } else {
                    hitung += 1;
                    startCount(hitung);
                }
            } else {
                hitung += 1;
                startCount(hitung);
            }
        } else {
            // All fields are handled, so fetch categories, shipping origins and quota counters
            // under code 2, even when no product was found, since the empty case is reported only
            // in initializeData.
            HashMap<String, String> map = new HashMap<>();
            map.put("url", getString(R.string.help) + "barang/get_form_barang.php");
            map.put("id_aplikasi", GueUtils.id_aplikasi(ImportActivity.this));
            new OkhttpRequester(ImportActivity.this, map, 2, ImportActivity.this);
            GueUtils.showSimpleProgressDialog(ImportActivity.this);
            progressBar_import.setVisibility(View.GONE);
            status_import.setVisibility(View.GONE);
        }
    }

    /**
     * Receives every request result and branches on the code given to OkhttpRequester: 1 is a
     * product page, 2 the form data, 5 the save reply.
     */
    @Override
    public void onTaskCompleted(String hasil, int kode) {
        if (kode == 1) {
            // The string "gagal" marks a failed fetch; the link is skipped with a warning and the
            // chain goes on.
            if (!hasil.equals("gagal")) {
                switch (NAMA_OLSHOP) {
                    case "Tokopedia":
                        tokopedia(hasil);
                        break;
                    case "Shopee":
                        shopee(hasil);
                        break;
                    case "BukaLapak":
                        bukalapak(hasil);
                        break;
                }
            } else {
                Toasty.warning(this, "Produk tidak ditemukan, silahkan masukkan link yang benar", Toast.LENGTH_LONG).show();
                hitung += 1;
                startCount(hitung);
            }
        } else if (kode == 2) {
            try {
                JSONObject json = new JSONObject(hasil);
                json.toString().replace("\\", "");
                JSONArray status = json.getJSONArray("total");
                JSONObject statusparse = status.getJSONObject(0);
                final ArrayAdapter<String> isi_spiner, isi_lokasi;
                ArrayList<String> daftar_spinner = new ArrayList<>(), daftar_lokasi = new ArrayList<>();
                LinkedHashMap<Integer, String> hash_idkategori = new LinkedHashMap<>(), hash_idlokasi = new LinkedHashMap<>();
                // A first element whose status is "none" means there are no categories, and the
                // adapter then gets a null category list.
                JSONArray array_kategori = json.getJSONArray("kategori");
                if (!array_kategori.getJSONObject(0).optString("status").equals("none")) {
                    for (int j = 0; j < array_kategori.length(); j++) {
                        JSONObject data_kat = array_kategori.getJSONObject(j);
                        daftar_spinner.add(data_kat.optString("nama_kategori"));
                        // Ids are stored under the list index, so spinner position j maps to key j
                        // of hash_idkategori.
                        hash_idkategori.put(j, data_kat.optString("id_kategori"));
                    }
                    isi_spiner = new ArrayAdapter<>(ImportActivity.this, android.R.layout.simple_spinner_item, daftar_spinner);
                    isi_spiner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                } else {
                    isi_spiner = null;
                }
                JSONArray array_lokasi = json.getJSONArray("lokasi");
                // Without any shipping origin the import form is not built
                if (!array_lokasi.getJSONObject(0).optString("status").equals("none")) {
                    for (int j = 0; j < array_lokasi.length(); j++) {
                        JSONObject data_lokasi = array_lokasi.getJSONObject(j);
                        // Each origin is shown as sender, city and province; its id is kept under
                        // the same index j in hash_idlokasi.
                        daftar_lokasi.add(data_lokasi.optString("nama_pengirim") + ", " + data_lokasi.optString("kota") + ", " + data_lokasi.optString("provinsi"));
                        hash_idlokasi.put(j, data_lokasi.optString("id_origin"));
                    }
                    isi_lokasi = new ArrayAdapter<>(ImportActivity.this, android.R.layout.simple_spinner_item, daftar_lokasi);
                    isi_lokasi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    adapter = new Recycler_Import(ImportActivity.this, daftar_import, isi_spiner, isi_lokasi, hash_idkategori, hash_idlokasi);
                    //Ckeck premium
                    int sisa, total = statusparse.optInt("total");
                    int status_int;
                    switch (statusparse.optString("status_premium")) {
                        case "free":
                            status_int = 0;
                            break;
                        case "lite":
                            status_int = 1;
                            break;
                        case "pro":
                            status_int = 2;
                            break;
                        case "bisnis":
                            status_int = 3;
                            break;
                        default:
                            status_int = -1;
                            break;
                    }

                    switch (status_int) {
                        case 0:
                            sisa = 50 - total;
                            break;
                        case 1:
                            sisa = 200 - total;
                            break;
                        case 2:
                            sisa = 1000 - total;
                            break;
                        case 3:
                            sisa = 5000 - total;
                            break;
                        default:
                            sisa = 0;
                            break;
                    }
                    // More imported products than quota opens a choice. With sisa 5 and 8
                    // products, Tutup keeps the first 5 and shows them; with sisa 0 or below,
                    // Tutup closes the screen. Upgrade Paket opens the pricing screen.
                    if (daftar_import.size() > sisa) {
                        final int finalSisa = sisa;
                        new AlertDialog.Builder(ImportActivity.this).setMessage("Kuota upload produk anda telah terpenuhi, silahkan upgrade paket Anda.")
                                .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent pricing = new Intent(ImportActivity.this, PricingActivity.class);
                                        startActivity(pricing);
                                    }
                                }).setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (finalSisa > 0) {
                                    // Removes positions finalSisa to the end in place; adapter
                                    // holds the same list, so it is notified before initializeData
                                    // binds it.
                                    daftar_import.subList(finalSisa, daftar_import.size()).clear();
                                    daftar_import.trimToSize();
                                    adapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                    initializeData();
                                } else {
                                    dialog.dismiss();
                                    finish();
                                }
                            }
                        }).setCancelable(false).show();
                    } else {
                        initializeData();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (kode == 5) {
            // Only a reply that GueUtils.cek_status accepts closes the screen, reporting RESULT_OK
            // to the caller.
            if (GueUtils.cek_status(ImportActivity.this, hasil)) {
                Toasty.success(this, "Produk anda berhasil di import", Toast.LENGTH_LONG, true).show();
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
    }

    /**
     * When at least one product was parsed, closes the dialog and binds the list. Otherwise the
     * dialog stays open with its fields, hitung goes back to 0 and the shimmer is hidden, so
     * Import can be pressed again.
     */
    private void initializeData() {
        if (daftar_import.size() != 0) {
            importDialog.dismiss();
            LinearLayoutManager llm = new LinearLayoutManager(ImportActivity.this);
            rv_import.setLayoutManager(llm);
            rv_import.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            Toasty.warning(this, "Tidak ada produk yang ditemukan, silahkan masukkan link yang benar", Toast.LENGTH_LONG).show();
            hitung = 0;
            daftar_import.clear();
            rv_import.hideShimmerAdapter();
        }
    }

    @Override
    public void onTimeOut(int kode) {

    }

    /**
     * Only the first "name" meta is used as the title. The price is rounded to whole units, so
     * "125000.0" becomes "125000". A missing #item-page or a price that is not a number throws, so
     * no product is added, and the next link is still started.
     */
    private void shopee(String doc) {
        try {
            Elements daftar = Jsoup.parse(doc).getElementById("item-page").getElementsByTag("meta");
            String title = "", desc = "", harga = "";
            List<String> gambar = new ArrayList<>();
            for (Element data : daftar) {
                if (data.attr("itemprop").equals("name")) {
                    if (TextUtils.isEmpty(title)) {
                        title = data.attr("content");
                    }
                }
                // Unlike the title, a later description or price overwrites the earlier one, while
                // every image is kept in order.
                if (data.attr("itemprop").equals("description")) {
                    desc = data.attr("content");
                }
                if (data.attr("itemprop").equals("price")) {
                    harga = String.valueOf(Math.round(Double.parseDouble(data.attr("content"))));
                }
                if (data.attr("itemprop").equals("image")) {
                    gambar.add(data.attr("content"));
                }
            }
            daftar_import.add(new list_import(title, desc, harga, "", "", "Baru", null, null, gambar));
        } catch (Exception e) {
            e.printStackTrace();
        }
        hitung += 1;
        startCount(hitung);
    }

    /**
     * Reads the product from the page's meta tags: name title, description, product:price:amount
     * and og:image. A repeated tag overwrites the earlier one, except images, which are all kept
     * in order, and the price is kept as the page writes it. Condition is fixed to "Baru", and
     * weight and stock start empty, which the save check rejects until they are set.
     */
    private void tokopedia(String doc) {
        try {
            Elements daftar = Jsoup.parse(doc).getElementsByTag("meta");
            String title = "", desc = "", harga = "";
            List<String> gambar = new ArrayList<>();
            for (Element data : daftar) {
                if (data.attr("name").equals("title")) {
                    title = data.attr("content");
                } else if (data.attr("name").equals("description")) {
                    desc = data.attr("content");
                } else if (data.attr("property").equals("product:price:amount")) {
                    harga = data.attr("content");
                } else if (data.attr("property").equals("og:image")) {
                    // Strips ".webp" from the image URL, e.g. "a.jpg.webp" becomes "a.jpg".
                    String imlok = data.attr("content").replace(".webp", "");
                    gambar.add(imlok);
                }
            }
            daftar_import.add(new list_import(title, desc, harga, "", "", "Baru", null, null, gambar));
            // Here the step to the next link sits inside the try, so it runs only when the page
            // parsed without an exception.
            hitung += 1;
            startCount(hitung);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the product JSON embedded in the #initial-pdp element after removing its assignment
     * prefix. As in shopee, a failure still moves on to the next link.
     */
    private void bukalapak(String doc) {
        try {
            // After the prefix is removed, decodeValue undoes the percent-encoding so the text can
            // be parsed as JSON.
            String hasil = Jsoup.parse(doc).getElementById("initial-pdp").html().replace("window.__INITIAL_PDP__=\"", "");
            hasil = decodeValue(hasil);
            JSONObject json = new JSONObject(hasil);
            JSONObject product = json.getJSONObject("product");
            //Json Gambar
            List<String> list_gambar = new ArrayList<>();
            JSONArray array_gambar = product.getJSONObject("images").getJSONArray("large_urls");
            for (int i = 0; i < array_gambar.length(); i++) {
                // Empty entries in large_urls are dropped.
                if (!array_gambar.optString(i).equals("")) {
                    list_gambar.add(array_gambar.optString(i));
                }
            }
            List<String> params;
            // On the free tier only the first two images are kept, e.g. five images become two;
            // with one or none the list passes through unchanged.
            if (list_gambar.size() > 1 && GueUtils.tipePremium(this).equals("free")) {
                params = new ArrayList<>();
                params.add(list_gambar.get(0));
                params.add(list_gambar.get(1));
                list_gambar.clear();
            } else {
                params = list_gambar;
            }
            // Missing keys become empty strings through optString, and the save check rejects an
            // empty name, price, weight, stock or condition.
            daftar_import.add(new list_import(product.optString("name"), product.optString("description"), product.optString("price"), product.optString("weight"), product.optString("stock"), product.optString("condition"), null, null, params));
        } catch (Exception e) {
            e.printStackTrace();
        }
        hitung += 1;
        startCount(hitung);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the save item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_add_barang, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up closes the screen; the save item checks every row and sends them all in one request.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.simpan_barang:
                JSONArray jsonArray = new JSONArray();
                Boolean oke = true, gambar = false;
                // A row with an empty name, weight, price, stock or condition, or whose first
                // image is not a valid URL, blocks the whole save. The array is still built for
                // every row, and gambar only picks which error is shown.
                for (int i = 0; i < adapter.retrieveData().size(); i++) {
                    if (adapter.retrieveData().get(i).getNama_barang().isEmpty() || adapter.retrieveData().get(i).getBerat().isEmpty() ||
                            adapter.retrieveData().get(i).getHarga_barang().isEmpty() || adapter.retrieveData().get(i).getJumlah_stok().isEmpty() ||
                            adapter.retrieveData().get(i).getKondisi().isEmpty()) {
                        oke = false;
                    }
                    if (adapter.retrieveData().get(i).getGambar().size() > 0) {
                        if (!URLUtil.isValidUrl(adapter.retrieveData().get(i).getGambar().get(0))) {
                            oke = false;
                            gambar = true;
                        }
                    }
                    try {
                        JSONObject json = new JSONObject();
                        json.put("nama_barang", adapter.retrieveData().get(i).getNama_barang());
                        // Image URLs are sent as a nested JSON array, not as one string.
                        json.put("url_gambar", new JSONArray(adapter.retrieveData().get(i).getGambar()));
                        json.put("harga", adapter.retrieveData().get(i).getHarga_barang());
                        json.put("berat", adapter.retrieveData().get(i).getBerat());
                        json.put("jumlah", adapter.retrieveData().get(i).getJumlah_stok());
                        json.put("id_kategori", adapter.retrieveData().get(i).getId_kategori());
                        json.put("id_origin", adapter.retrieveData().get(i).getId_origin());
                        json.put("deskripsi", adapter.retrieveData().get(i).getDeskripsi_panjang());
                        json.put("kondisi", adapter.retrieveData().get(i).getKondisi());
                        jsonArray.put(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (oke) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("url", getString(R.string.help) + "barang/save_barang_import.php");
                    map.put("id_aplikasi", GueUtils.id_aplikasi(ImportActivity.this));
                    map.put("id_client", GueUtils.id_client(ImportActivity.this));
                    map.put("json_data", jsonArray.toString());
                    // Code 5 routes the server's reply to the save branch of onTaskCompleted.
                    new OkhttpRequester(ImportActivity.this, map, 5, this);
                    GueUtils.showSimpleProgressDialog(ImportActivity.this, "Silahkan Tunggu", "Sedang menyimpan produk", false);
                } else {
                    if (gambar) {
                        Toasty.error(this, "Data gambar tidak ditemukan", Toast.LENGTH_LONG).show();
                    } else {
                        Toasty.error(this, "Silahkan isi kolom yang kosong", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Percent-decodes text as UTF-8 without letting stray characters change it. A % not followed
     * by two hex digits becomes %25 so URLDecoder does not reject it, and + becomes %2B so it
     * decodes to a plus instead of a space. E.g. "50%+off" turns into "50%25%2Boff" and decodes
     * back to "50%+off". If decoding still fails, the text after the replacements is returned.
     */
    public static String decodeValue(String value) {
        String newValue = value.toString();
        try {
            newValue = newValue.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            newValue = newValue.replaceAll("\\+", "%2B");
            newValue = URLDecoder.decode(newValue, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newValue;
    }

}
