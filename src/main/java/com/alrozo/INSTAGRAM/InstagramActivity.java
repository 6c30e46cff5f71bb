/*
 * Runs a three-step import of posts from a public Instagram account into products. Step one sends
 * the typed username as request task 1, and langkahSatu checks the returned profile JSON. Step two
 * parses that stored response into a two-column grid of posts, with titles built by getJudul, and
 * further pages arrive as task 4 through onLoadMore and data_sort. Step three starts from the save
 * menu item: task 3 fetches form data, checks the plan quota and turns the selected posts into
 * editable rows. A second save posts them as task 5. Every network reply returns through
 * onTaskCompleted, which dispatches on the task number, so the fields set in one step are read by
 * the later steps.
 */
package com.alrozo.INSTAGRAM;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.kofigyan.stateprogressbar.StateProgressBar;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own completion listener for every OkhttpRequester call and as the load-more listener
 * for the grid, so request results and paging both come back to this one instance.
 */
public class InstagramActivity extends AppCompatActivity implements AsyncTaskCompleteListener, InfiniteInstagram.OnLoadMoreListener {
    private Recycler_Instagram adapter;
    private ShimmerRecyclerView rvView;

    /**
     * Holds the rows currently being built: posts in step two (appended to by data_sort), then the
     * selected or batch-edited rows in step three.
     */
    private ArrayList<list_instagram> listdataArray;

    Dialog instaDialog;
    /**
     * Raw profile response kept after step one, so that step two can re-parse it locally without a
     * second request.
     */
    String dataInstagram = "";
    TextView txt_step;
    NestedScrollView nested_insta;
    InfiniteInstagram infiniteInstagram;

    //STEP 2
    StateProgressBar stateProgressBar;
    LinearLayout linier_langkah_kedua;
    EditText nama_produk_radio;

    //RADIO
    RadioButton radio_iterasi, radio_kalimat;
    LinearLayout linier_kalimat,  linier_iterasi;
    /**
     * Has two roles depending on the radio choice: in iteration mode it is the running number
     * appended to titles, and in sentence mode it is the maximum title length in characters.
     */
    int nomor_iterasi = 0;
    TextView txt_info;
    Button batch_edit;
    String judul_manual;

    Button btn_insta;
    EditText username_insta, iterasi_radio, jumlah_kalimat_radio;
    String[] descriptionData = {"Step 1", "Step 2", "Step 3"};

    //SIMPAN DATA
    Boolean simpan_data = false;
    String id_instagram = "";
    /**
     * Paging cursor for the next page, or the sentinel "habis" once the feed reports no further
     * page.
     */
    String end_cursor = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instagram);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //MAIN METHOD
        rvView = findViewById(R.id.rv_insta);
        txt_step = findViewById(R.id.txt_step);
        textShader(txt_step, "Step 1. Masukkan Username");
        nested_insta = findViewById(R.id.nested_insta);
        stateProgressBar = (StateProgressBar) findViewById(R.id.state_insta);
        stateProgressBar.setStateDescriptionData(descriptionData);
        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.ONE);
        stateProgressBar.setForegroundColor(Color.parseColor("#F58529"));
        stateProgressBar.setCurrentStateDescriptionColor(Color.parseColor("#F58529"));
        batch_edit = findViewById(R.id.batch_edit);
        // The grid starts without shimmer placeholders, because nothing is requested until the
        // dialog is submitted.
        rvView.hideShimmerAdapter();

        instaDialog = new Dialog(InstagramActivity.this);
        instaDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.dialog_add_insta, null);
        instaDialog.setContentView(view);
        instaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView dialog_judul_insta = view.findViewById(R.id.dialog_judul_insta);
        radio_iterasi = view.findViewById(R.id.radio_iterasi);
        radio_kalimat = view.findViewById(R.id.radio_kalimat);
        linier_kalimat = view.findViewById(R.id.linier_kalimat);
        username_insta = view.findViewById(R.id.username_insta);
        linier_langkah_kedua = view.findViewById(R.id.linier_langkah_kedua);
        txt_info = view.findViewById(R.id.txt_info);
        linier_iterasi = view.findViewById(R.id.linier_iterasi);
        jumlah_kalimat_radio = view.findViewById(R.id.jumlah_kalimat_radio);
        nama_produk_radio = view.findViewById(R.id.nama_produk_radio);
        iterasi_radio = view.findViewById(R.id.iterasi_radio);

        textShader(dialog_judul_insta, "IMPORT DARI INSTAGRAM");

        btn_insta = view.findViewById(R.id.btn_insta);
        btn_insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty username stops here with a field error, and no request or progress
                // dialog is started.
                if (username_insta.getText().toString().isEmpty()) {
                    username_insta.setError("Silahkan isi dengan username instagram anda");
                    username_insta.requestFocus();
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    // The username is lowercased before it is put into the profile URL; the extra
                    // "instagram" entry is passed to the requester along with the URL.
                    map.put("url","https://www.instagram.com/"+username_insta.getText().toString().toLowerCase()+"/?__a=1");
                    map.put("instagram", "instagram");
                    new OkhttpRequester(InstagramActivity.this, map, 1, InstagramActivity.this);
                    // The progress dialog shown here is removed at the top of onTaskCompleted,
                    // whatever task number comes back.
                    GueUtils.showSimpleProgressDialog(InstagramActivity.this);
                }
            }
        });

        Button btn_insta_batal = view.findViewById(R.id.batal_insta);
        btn_insta_batal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instaDialog.dismiss();
                // Cancelling closes the dialog and the activity together, since the screen has
                // nothing to show without an account.
                finish();
            }
        });

        instaDialog.setCancelable(false);
        instaDialog.show();
    }

    @Override
    public void onTaskCompleted(String response_cek, int task) {
        GueUtils.removeSimpleProgressDialog();
        if (task == 1) {
            langkahSatu(response_cek);
        } else if(task == 3) {
            try {
                JSONObject jsonObject = new JSONObject(response_cek);
                String response = jsonObject.toString();
                response = response.replace("\\", "");

                JSONArray data = jsonObject.getJSONArray("total");
                JSONObject item = data.getJSONObject(0);

                // The used count and the plan name together give the remaining quota. For example,
                // plan "lite" with total 150 leaves 200 - 150 = 50 products.
                int total = item.optInt("total");
                String packet = item.optString("status_premium");
                // Plan names are first mapped to 0 to 3 and then to a limit. An unknown plan keeps
                // -1, which lands in the default case and leaves a quota of 0.
                int sisa_pakaiter = -1;
                switch (packet) {
                    case "free":
                        sisa_pakaiter = 0;
                        break;
                    case "lite":
                        sisa_pakaiter = 1;
                        break;
                    case "pro":
                        sisa_pakaiter = 2;
                        break;
                    case "bisnis":
                        sisa_pakaiter = 3;
                        break;
                }

                switch (sisa_pakaiter) {
                    case 0:
                        sisa_pakaiter = 50 - total;
                        break;
                    case 1:
                        sisa_pakaiter = 200 - total;
                        break;
                    case 2:
                        sisa_pakaiter = 1000 - total;
                        break;
                    case 3:
                        sisa_pakaiter = 5000 - total;
                        break;
                    default:
                        sisa_pakaiter = 0;
                        break;
                }

                // More selected posts than the remaining quota opens the upgrade prompt and leaves
                // the screen in step two. With 50 left, selecting 60 posts is refused. With a
                // quota of 0, an empty selection still passes because 0 > 0 is false.
                if (adapter.getSelected().length() > sisa_pakaiter) {
                    GueUtils.upgrade(InstagramActivity.this, false);
                } else {
                    listdataArray = new ArrayList<>();
                    for (int i = 0; i < adapter.getSelected().length(); i++) {
                        // Only image URL, title and description are carried over from each
                        // selected post; price, weight and quantity start empty and both picker
                        // positions start at 0.
                        JSONObject c = adapter.getSelected().getJSONObject(i);

                        listdataArray.add(new list_instagram(
                                c.optString("url_gambar"),
                                c.getString("judul"),
                                "",
                                "",
                                "", "", "",
                                c.optString("deskripsi"),
                                true,
                                true,
                                0,
                                0)
                        );
                    }
                    // Replaces the grid adapter with one built from the selected rows and the form
                    // response, shown in a single-column list instead of the two-column grid.
                    adapter = new Recycler_Instagram(InstagramActivity.this, listdataArray, response_cek);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(InstagramActivity.this);
                    rvView.setLayoutManager(linearLayoutManager);
                    rvView.setHasFixedSize(false);
                    rvView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Setting this flag makes the next save tap post the products instead of
                    // fetching the form again.
                    simpan_data = true;

                    textShader(txt_step, "Step 3. Masukkan detail produk yang dipilih");
                    stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.THREE);
                    stateProgressBar.setForegroundColor(Color.parseColor("#515BD4"));
                    stateProgressBar.setCurrentStateDescriptionColor(Color.parseColor("#515BD4"));

                    batch_edit.setVisibility(View.VISIBLE);
                    batch_edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A new batch dialog is built on each tap, so its fields always open
                            // empty rather than showing the last batch values.
                            Dialog batch = new Dialog(InstagramActivity.this);
                            batch.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            View batchView = getLayoutInflater().inflate(R.layout.dialog_batch, null);
                            batch.setContentView(batchView);
                            batch.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            TextView batch_text = batchView.findViewById(R.id.dialog_batch);
                            textShader(batch_text, "Edit Semua Produk");
                            EditTextCurrency harga_insta_batch = batchView.findViewById(R.id.harga_insta_batch);
                            // The price field shows rupiah with "." as the thousands separator and
                            // no decimals. getCleanIntValueString later supplies the plain number
                            // for the rows.
                            harga_insta_batch.setCurrency("Rp");
                            harga_insta_batch.setDecimals(false);
                            harga_insta_batch.setSeparator(".");
                            harga_insta_batch.setSpacing(false);
                            EditText berat_insta_batch = batchView.findViewById(R.id.berat_insta_batch);
                            EditText jumlah_insta_batcha = batchView.findViewById(R.id.jumlah_insta_batcha);
                            Button btn_ok_batch = batchView.findViewById(R.id.btn_ok_batch);
                            Spinner spinner_kategori_batch = batchView.findViewById(R.id.spinner_kategori_batch);
                            Spinner spinner_pengiriman_batch = batchView.findViewById(R.id.spinner_pengiriman_batch);
                            try {
                                List<String> kategori = new ArrayList<String>();
                                List<String> lokasi = new ArrayList<String>();

                                JSONObject jsonObject = new JSONObject(response_cek);
                                String response = jsonObject.toString();
                                response = response.replace("\\", "");
                                JSONArray data = jsonObject.getJSONArray("kategori");

                                JSONObject item = data.getJSONObject(0);
                                String status = item.optString("status");

                                // The server marks an empty category list with a first element
                                // whose status is "none". In that case the spinner gets no adapter
                                // and stays empty.
                                if (!status.equals("none")) {
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject c = data.getJSONObject(i);
                                        kategori.add(c.optString("nama_kategori"));
                                    }
                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(InstagramActivity.this, android.R.layout.simple_spinner_item, kategori);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner_kategori_batch.setAdapter(dataAdapter);
                                }

                                //CEK LOKASI
                                JSONArray data_lokasi = jsonObject.getJSONArray("lokasi");
                                JSONObject item_lokasi = data_lokasi.getJSONObject(0);
                                String status_lokasi = item_lokasi.optString("status");
                                if (!status_lokasi.equals("none")) {
                                    for (int i = 0; i < data_lokasi.length(); i++) {
                                        JSONObject c = data_lokasi.getJSONObject(i);
                                        // Each shipping origin label joins sender name, city and
                                        // province with ", ".
                                        lokasi.add(c.optString("nama_pengirim") + ", " + c.optString("kota") + ", " + c.optString("provinsi"));
                                    }
                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(InstagramActivity.this, android.R.layout.simple_spinner_item, lokasi);
                                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner_pengiriman_batch.setAdapter(dataAdapter);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            btn_ok_batch.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Rebuilds every row with the same price, weight, quantity and
                                    // picker positions, keeping each row's own image, title and
                                    // description. Edits made to individual rows in those shared
                                    // fields are overwritten.
                                    listdataArray = new ArrayList<>();
                                    for (int i=0; i<adapter.retrieveData().size(); i++) {
                                        listdataArray.add(new list_instagram(
                                                adapter.retrieveData().get(i).getGambar(),
                                                adapter.retrieveData().get(i).getJudul(),
                                                harga_insta_batch.getCleanIntValueString(),
                                                berat_insta_batch.getText().toString(),
                                                jumlah_insta_batcha.getText().toString(),
                                                null, null,
                                                adapter.retrieveData().get(i).getDeskripsi(),
                                                true, true,
                                                spinner_kategori_batch.getSelectedItemPosition(),
                                                spinner_pengiriman_batch.getSelectedItemPosition())
                                        );
                                    }
                                    // The new adapter again receives the form response, so the
                                    // rows can still use the category and origin lists after a
                                    // batch edit.
                                    adapter = new Recycler_Instagram(InstagramActivity.this, listdataArray, response_cek);
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(InstagramActivity.this);
                                    rvView.setLayoutManager(linearLayoutManager);
                                    rvView.setHasFixedSize(false);
                                    rvView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    batch.dismiss();
                                }
                            });

                            batch.show();
                        }
                    });

                    // Scrolls back to the top so the first step-three row is visible after the
                    // grid is replaced.
                    nested_insta.scrollTo(0, 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (task == 4) {
            data_sort(response_cek);
            // Clears the loading flag so the next scroll to the bottom can request another page.
            infiniteInstagram.setLoaded();
        } else if (task == 5) {
            // The activity closes with RESULT_OK only when cek_status accepts the save response;
            // otherwise the rows stay on screen.
            if (GueUtils.cek_status(InstagramActivity.this, response_cek)) {
                Toasty.success(InstagramActivity.this, "Produk anda berhasil di import", Toast.LENGTH_LONG, true).show();
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        }
    }

    /**
     * Checks the profile JSON under graphql.user. A private account is rejected on the username
     * field, and a public one stores the response and moves the dialog to the title-format choice.
     */
    private void langkahSatu(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject data = jsonObject.getJSONObject("graphql");
            JSONObject user = data.getJSONObject("user");
            if (user.optBoolean("is_private")) {
                username_insta.setError("Akun anda dalam keadaan Private. Silahkan ubah menjadi Public");
                username_insta.requestFocus();
            } else {
                dataInstagram = response;
                initialize_langkah_dua();
            }
        } catch (JSONException e) {
            // Reached when the reply is not JSON. The literal text "gagal" leads to a dialog
            // offering to open the profile in the Instagram app, and any other text gives the
            // general failure message.
            if (response.equals("gagal")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(InstagramActivity.this);
                alertDialog.setMessage("Akun tidak bisa dibuka karena anda belum ada login ke instagram baru-baru ini.\nSilahkan buka instagram anda dan buka akun yang ingin anda import.\n\nSetelah terbuka, silahkan coba lakukan import di aplikasi TokoDemo kembali.")
                        .setPositiveButton("Buka Aplikasi Instagram", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse("https://instagram.com/" + username_insta.getText().toString().toLowerCase());
                                Intent in = new Intent(Intent.ACTION_VIEW, uri);
                                // Restricting the intent to the Instagram package means no browser
                                // fallback is used. If the app is absent, startActivity throws
                                // ActivityNotFoundException and a toast explains this.
                                in.setPackage("com.instagram.android");
                                try {
                                    startActivity(in);
                                } catch (ActivityNotFoundException e) {
                                    Toasty.error(InstagramActivity.this,"Aplikasi instagram tidak ditemukan, pastikan anda telah menginstal instagram di android ini terlebih dahulu",Toast.LENGTH_LONG).show();
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Batal",null)
                        .setCancelable(false)
                        .show();
            } else {
                GueUtils.gagalUmum(InstagramActivity.this);
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the stored profile response into grid rows, saves the account id and paging cursor
     * for onLoadMore, then closes the dialog and advances to step two. On a parse error the dialog
     * stays open so the user can try again.
     */
    private void langkahDua(String response) {
        try {
            listdataArray = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(response);
            String response_cek = jsonObject.toString();
            response_cek = response_cek.replace("\\", "");
            JSONObject data = jsonObject.getJSONObject("graphql");
            JSONObject user = data.getJSONObject("user");
            id_instagram = user.optString("id");
            JSONObject media = user.getJSONObject("edge_owner_to_timeline_media");
            JSONObject page_info = media.getJSONObject("page_info");
            // optString returns the text "null" when the cursor is JSON null, so that text is how
            // the last page is detected.
            if (page_info.optString("end_cursor").equals("null")) {
                end_cursor = "habis";
            } else {
                end_cursor = page_info.optString("end_cursor");
            }
            JSONArray edges = media.getJSONArray("edges");
            for (int i = 0; i < edges.length(); i++) {
                JSONObject node = edges.getJSONObject(i).getJSONObject("node");
                JSONObject title = node.getJSONObject("edge_media_to_caption");
                JSONArray edge_title = title.getJSONArray("edges");
                String judul = "";
                // Posts without a caption have no caption edge and keep an empty title source.
                if (edge_title.length() > 0) {
                    JSONObject node_caption = edge_title.getJSONObject(0).getJSONObject("node");
                    judul = node_caption.getString("text");
                }
                JSONArray thumb_gambar = node.getJSONArray("thumbnail_resources");
                // Takes the fourth thumbnail entry. A post with fewer entries throws here, and the
                // whole page falls into the general failure path.
                JSONObject gambar_kecil = thumb_gambar.getJSONObject(3);
                listdataArray.add(new list_instagram(
                        gambar_kecil.optString("src"),
                        getJudul(judul),
                        "",
                        "",
                        "", "", "",
                        judul, false, false, 0, 0));
                // In iteration mode the counter moves after each post, so with a start value of 5
                // the posts are titled "name 5", "name 6" and so on. data_sort continues the same
                // numbering on later pages.
                if (radio_iterasi.isChecked()) {
                    nomor_iterasi++;
                }
            }
            // No form response is passed yet, because form data is only fetched at step three.
            adapter = new Recycler_Instagram(InstagramActivity.this, listdataArray, null);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(InstagramActivity.this, 2);
            infiniteInstagram = new InfiniteInstagram(gridLayoutManager, this);
            rvView.setLayoutManager(gridLayoutManager);
            // Scroll events are taken from the outer NestedScrollView, so paging reacts to that
            // view's scrolling.
            nested_insta.setOnScrollChangeListener(infiniteInstagram);
            rvView.setAdapter(adapter);
            rvView.setHasFixedSize(false);
            adapter.notifyDataSetChanged();

            instaDialog.dismiss();
            infiniteInstagram.setLoaded();
            textShader(txt_step, "Step 2. Pilih produk");
            stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.TWO);
            stateProgressBar.setForegroundColor(Color.parseColor("#DD2A7B"));
            stateProgressBar.setCurrentStateDescriptionColor(Color.parseColor("#DD2A7B"));
        } catch (JSONException e) {
            GueUtils.gagalUmum(InstagramActivity.this);
            e.printStackTrace();
        }
    }

    /**
     * In iteration mode, returns the manual name plus the current counter, for example "Kaos" and
     * 7 give "Kaos 7", and the caption is ignored. In sentence mode the counter is a character
     * limit: with 20, a 35-character caption is cut to its first 20 characters, while a caption of
     * 20 characters or fewer, including an empty one, is returned whole.
     */
    private String getJudul(String judul) {
            if (radio_iterasi.isChecked()) {
                return judul_manual + " " + String.valueOf(nomor_iterasi);
            } else {
                int panjang_judul = judul.length();
                if (panjang_judul > nomor_iterasi) {
                    return judul.substring(0, nomor_iterasi);
                } else {
                    return judul;
                }
            }
    }

    /**
     * Paints the text with a four-colour gradient from x 0 to the measured width of this text.
     * With no positions given, the colours are spread evenly, and CLAMP holds the end colours
     * beyond that span. The shader is rebuilt on each call, so the gradient fits each new text.
     */
    private void textShader(TextView textView, String teks) {
        textView.setText(teks);
        float width = textView.getPaint().measureText(teks);
        textView.setTextColor(Color.parseColor("#F58529"));
        Shader textShader = new LinearGradient(0, 0, width, textView.getTextSize(),
                new int[]{
                        Color.parseColor("#F58529"),
                        Color.parseColor("#DD2A7B"),
                        Color.parseColor("#8134AF"),
                        Color.parseColor("#515BD4"),
                },
                null, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(textShader);
    }

    /**
     * Moves the dialog into its second state: the username is locked and the button is rebound, so
     * the next tap checks the title format and calls langkahDua on the stored response instead of
     * sending another lookup.
     */
    private void initialize_langkah_dua() {
        username_insta.setEnabled(false);
        btn_insta.setText("Selesai");
        linier_langkah_kedua.setVisibility(View.VISIBLE);
        // Sentence mode starts with a 20-character title limit.
        jumlah_kalimat_radio.setText("20");
        txt_info.setVisibility(View.GONE);

        btn_insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean can_post = true;

                if (radio_iterasi.isChecked()) {
                    if (iterasi_radio.getText().toString().isEmpty()) {
                        iterasi_radio.setError("Masukkan jumlah iterasi awal");
                        iterasi_radio.requestFocus();
                        can_post = false;
                    } else if (nama_produk_radio.getText().toString().isEmpty()) {
                        nama_produk_radio.setError("Masukkan nama produk");
                        nama_produk_radio.requestFocus();
                        can_post = false;
                    } else {
                        // The parsed start number seeds the counter that getJudul appends to each
                        // title.
                        nomor_iterasi = Integer.parseInt(iterasi_radio.getText().toString());
                        judul_manual = nama_produk_radio.getText().toString();
                    }
                } else if (radio_kalimat.isChecked()) {
                    // An empty limit, or the exact text "0", is rejected.
                    if (jumlah_kalimat_radio.getText().toString().isEmpty() || jumlah_kalimat_radio.getText().toString().equals("0")) {
                        jumlah_kalimat_radio.setError("Masukkan jumlah huruf");
                        jumlah_kalimat_radio.requestFocus();
                        can_post = false;
                    } else {
                        nomor_iterasi = Integer.parseInt(jumlah_kalimat_radio.getText().toString());
                    }
                } else {
                    // If neither radio button is checked, the error is shown on the sentence
                    // option and nothing is posted.
                    radio_kalimat.setError("Pilih format judul produk");
                    radio_kalimat.requestFocus();
                    can_post = false;
                }

                if (can_post) {
                    langkahDua(dataInstagram);
                }
            }
        });

        // Each radio button shows only its own input panel while it is checked.
        radio_iterasi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    linier_iterasi.setVisibility(View.VISIBLE);
                }else{
                    linier_iterasi.setVisibility(View.GONE);
                }
            }
        });

        radio_kalimat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    linier_kalimat.setVisibility(View.VISIBLE);
                } else {
                    linier_kalimat.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_barang, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.simpan_barang: {
                if (simpan_data) {
                    Boolean can_post = true;
                    JSONArray jsonArray = new JSONArray();
                    for (int i=0; i < adapter.retrieveData().size(); i++) {
                        // Each row needs a title, price, weight, quantity, category id and origin
                        // id; a description may be empty. One incomplete row blocks the whole
                        // save, but the loop still builds every row.
                        if (adapter.retrieveData().get(i).getJudul().isEmpty() || adapter.retrieveData().get(i).getHarga().isEmpty() || adapter.retrieveData().get(i).getBerat().isEmpty() || adapter.retrieveData().get(i).getJumlah().isEmpty() || adapter.retrieveData().get(i).getId_kategori().isEmpty() || adapter.retrieveData().get(i).getId_origin().isEmpty()) {
                            can_post = false;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("nama_barang", adapter.retrieveData().get(i).getJudul());
                            jsonObject.put("url_gambar", adapter.retrieveData().get(i).getGambar());
                            jsonObject.put("harga", adapter.retrieveData().get(i).getHarga());
                            jsonObject.put("berat", adapter.retrieveData().get(i).getBerat());
                            jsonObject.put("jumlah", adapter.retrieveData().get(i).getJumlah());
                            jsonObject.put("id_kategori", adapter.retrieveData().get(i).getId_kategori());
                            jsonObject.put("id_origin", adapter.retrieveData().get(i).getId_origin());
                            jsonObject.put("deskripsi", adapter.retrieveData().get(i).getDeskripsi());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (can_post) {
                        HashMap<String, String> map = new HashMap<>();
                        // The save endpoint path is appended to the base URL held in the help
                        // string resource, and all rows are sent as one JSON array string.
                        map.put("url", getString(R.string.help) + "barang/save_barang_insta.php");
                        map.put("id_aplikasi", GueUtils.id_aplikasi(InstagramActivity.this));
                        map.put("id_client", GueUtils.id_client(InstagramActivity.this));
                        map.put("json_data", jsonArray.toString());
                        new OkhttpRequester(InstagramActivity.this, map, 5, InstagramActivity.this);
                        GueUtils.showSimpleProgressDialog(InstagramActivity.this, "Silahkan Tunggu", "Sedang menyimpan produk", false);
                    } else {
                        Toasty.error(InstagramActivity.this, "Silahkan isi kolom yang kosong", Toast.LENGTH_LONG).show();
                    }
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("url", getString(R.string.help) + "barang/get_form_barang.php");
                    map.put("id_aplikasi", GueUtils.id_aplikasi(InstagramActivity.this));
                    // Requests the category and shipping-origin lists. Its reply, task 3, applies
                    // the quota check and builds the step-three rows.
                    new OkhttpRequester(InstagramActivity.this, map, 3, InstagramActivity.this);
                    GueUtils.showSimpleProgressDialog(InstagramActivity.this);
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTimeOut(int task) {
        // A further page only drops its placeholder and allows another attempt.
        if (task == 4) {
            adapter.removeNull();
            infiniteInstagram.setLoaded();
            return;
        }

    }

    @Override
    public void onLoadMore() {
        if (end_cursor.equals("habis")) {
            Toasty.info(InstagramActivity.this, "Semua gambar telah ditampilkan", Toast.LENGTH_LONG).show();
        } else {
            if (listdataArray.size() % 2 == 0) {
                // The placeholder row is added through rvView.post, so the adapter changes on a
                // later main-thread pass rather than inside the scroll callback.
                rvView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addNullData();
                        adapter.notifyDataSetChanged();
                    }
                });
                // The page request starts one second later. Its reply comes back as task 4, and
                // the saved account id and cursor are placed in the query.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("url", "https://www.instagram.com/graphql/query/?query_id=17888483320059182&id=" + id_instagram + "&first=12&after=" + end_cursor);
                        map.put("instagram", "instagram");
                        new OkhttpRequester(InstagramActivity.this, map, 4, InstagramActivity.this);
                    }
                }, 1000);

            }
        }
    }

    /**
     * Handles a further page. The loading placeholder is removed first, then posts are read from
     * data.user, which is a different root than the graphql.user used in step two. The cursor is
     * updated, and new posts are titled with the same getJudul rules and counter as the first
     * page.
     */
    private void data_sort(String response) {
        adapter.removeNull();
        ArrayList<list_instagram> listData = new ArrayList<>();
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(response);
            String response_cek = jsonObject.toString();
            response_cek = response_cek.replace("\\", "");
            JSONObject data = jsonObject.getJSONObject("data");
            JSONObject user = data.getJSONObject("user");
            JSONObject media = user.getJSONObject("edge_owner_to_timeline_media");
            JSONObject page_info = media.getJSONObject("page_info");
            if (page_info.optString("end_cursor").equals("null")) {
                end_cursor = "habis";
            } else {
                end_cursor = page_info.optString("end_cursor");
            }

            JSONArray edges = media.getJSONArray("edges");
            for (int i = 0; i < edges.length(); i++) {
                JSONObject node = edges.getJSONObject(i).getJSONObject("node");
                JSONObject title = node.getJSONObject("edge_media_to_caption");
                JSONArray edge_title = title.getJSONArray("edges");
                // posts without a caption have no caption edge
                String judul = "";
                if (edge_title.length() > 0) {
                    JSONObject node_caption = edge_title.getJSONObject(0).getJSONObject("node");
                    judul = node_caption.getString("text");
                }
                JSONArray thumb_gambar = node.getJSONArray("thumbnail_resources");
                JSONObject gambar_kecil = thumb_gambar.getJSONObject(3);

                listdataArray.add(new list_instagram(
                        gambar_kecil.optString("src"),
                        getJudul(judul),
                        "",
                        "",
                        "", "", "", judul, false, false, 0, 0));
                if (radio_iterasi.isChecked()) {
                    nomor_iterasi++;
                }
            }
            adapter.addData(listData);
            adapter.notifyDataSetChanged();
        } catch (
                JSONException e) {
            // A malformed page shows the general failure message. The placeholder was already
            // removed at the start of this method.
            GueUtils.gagalUmum(InstagramActivity.this);
            e.printStackTrace();
        }
    }
}
