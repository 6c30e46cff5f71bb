/*
 * Loads the current app's categories with request 1, splits them into top-level and sub lists, and
 * hands both to a new Recycler_Kategori on every load. Adding goes through a dialog. If an image
 * was picked, it is uploaded first and the upload's reply chains into the save request. A
 * successful save closes the dialog and reloads the list. The add dialog and the adapter each keep
 * their own ImagePicker, and the public update flag decides which one gets the activity's result
 * callbacks.
 */
package com.alrozo.TOKO.KATEGORI;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.IMAGEPICKER.ImagePicker;
import com.alrozo.IMAGEPICKER.OnImagePickedListener;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's product categories: top-level categories with their subcategories, listed through
 * Recycler_Kategori, which edits and deletes them. A new category is added here with the
 * dialog_add_kategori form. Request codes: 1 loads the list, 2 is the delete Recycler_Kategori
 * sends, 3 uploads the new category's image, 4 saves the new category.
 */
public class KategoriActivity extends AppCompatActivity implements AsyncTaskCompleteListener {

    /**
     * True while Recycler_Kategori's edit dialog is picking an image, so picker results go to the
     * adapter's picker instead of the add dialog's.
     */
    public boolean update = false;

    RecyclerView rv_kategori;
    ProgressBar kategori_progress;
    TextView kategori_nodata;
    Recycler_Kategori adapter;
    /**
     * Top-level and sub categories from the last load. The spinner's entries and the parent id in
     * simpanKategori both index list_utama, so both must come from the same load.
     */
    ArrayList<list_kategori> list_utama = new ArrayList<>();
    ArrayList<list_kategori> list_sub = new ArrayList<>();

    Dialog addDialog;
    EditText add_kategori_txt;
    Spinner spinner_kategori_utama;
    /**
     * The add dialog's picker, made fresh on each image tap and null until the first tap.
     */
    ImagePicker imagePicker;
    /**
     * Local path of the image picked in the add dialog, or null when there is none; it decides
     * whether saving uploads first.
     */
    String path_baru;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kategori);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Kategori Produk");
        rv_kategori = findViewById(R.id.rv_kategori);
        kategori_progress = findViewById(R.id.kategori_progress);
        kategori_nodata = findViewById(R.id.kategori_nodata);
        Button btn_tambah_kategori = findViewById(R.id.btn_tambah_kategori);
        rv_kategori.setLayoutManager(new LinearLayoutManager(this));
        btn_tambah_kategori.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddKategori();
            }
        });
        // The list loads as soon as the screen is built.
        get_kategori();
    }

    /**
     * The categories come with the product form data, the list every other category picker reads.
     */
    public void get_kategori() {
        kategori_progress.setVisibility(View.VISIBLE);
        HashMap<String, String> data = new HashMap<>();
        data.put("url", getString(R.string.help) + "barang/get_form_barang.php");
        data.put("id_aplikasi", GueUtils.id_aplikasi(this));
        // The reply arrives in onTaskCompleted with code 1.
        new OkhttpRequester(this, data, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int reqCode) {
        if (reqCode == 1) {
            // The progress bar is hidden before parsing, so it goes away even when the reply is
            // unreadable.
            kategori_progress.setVisibility(View.GONE);
            addData(response);
        } else if (reqCode == 2) {
            if (GueUtils.cek_status(this, response)) {
                Toasty.success(this, "Kategori telah dihapus", Toast.LENGTH_SHORT).show();
            }
            // The list is reloaded after a delete whether or not the server reported success.
            get_kategori();
        } else if (reqCode == 3) {
            try {
                JSONObject object = new JSONObject(response);
                // The upload reply must carry status "ok" and the stored file_name, which becomes
                // the category's nama_file.
                if (object.optString("status").equals("ok")) {
                    simpanKategori(object.optString("file_name"));
                } else {
                    GueUtils.gagalUmum(this);
                }
            } catch (JSONException e) {
                GueUtils.gagalUmum(this);
            }
        } else if (reqCode == 4) {
            // On a failed save the dialog stays open with what was typed, so the user can try
            // again.
            if (GueUtils.cek_status(this, response)) {
                Toasty.success(this, "Kategori berhasil dibuat", Toast.LENGTH_SHORT, true).show();
                path_baru = null;
                addDialog.dismiss();
                get_kategori();
            }
        }
    }

    @Override
    public void onTimeOut(int reqCode) {
        // Only the list load reacts to a timeout here; other codes pass through with no action.
        if (reqCode == 1) {
            kategori_progress.setVisibility(View.GONE);
            GueUtils.gagalGambar(this);
        }
    }

    /**
     * Entries with id_parent "0" are top-level categories; the rest are subcategories that
     * Recycler_Kategori lists under their parent. A first entry with status "none" means none.
     */
    private void addData(String response) {
        // Each load makes new lists instead of clearing the old ones, so the lists given to the
        // earlier adapter stay as they were.
        list_utama = new ArrayList<>();
        list_sub = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(response).getJSONArray("kategori");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // The placeholder entry is skipped, so an empty store ends with both lists empty
                // and the no-data text showing.
                if (object.optString("status").equals("none")) {
                    continue;
                }
                list_kategori kategori = new list_kategori(
                        object.optString("id_kategori"),
                        object.optString("nama_kategori"),
                        object.optString("gambar_kategori"),
                        object.optString("id_parent"));
                // Example: id_parent "0" goes to list_utama; id_parent "12" goes to list_sub, for
                // the adapter to place under category 12.
                if (kategori.getId_parent().equals("0")) {
                    list_utama.add(kategori);
                } else {
                    list_sub.add(kategori);
                }
            }
        } catch (JSONException e) {
            // A JSONException stops the loop; entries read before it are kept and still shown.
            GueUtils.gagalUmum(this);
        }
        // The no-data text follows the top-level list only, so a load with only subcategories
        // would still show it.
        kategori_nodata.setVisibility(list_utama.isEmpty() ? View.VISIBLE : View.GONE);
        adapter = new Recycler_Kategori(this, list_utama, list_sub);
        rv_kategori.setAdapter(adapter);
    }

    /**
     * Spinner entry 0 makes a top-level category; entry k puts it under list_utama.get(k - 1).
     */
    private void showAddKategori() {
        // Reset so that an image picked in an earlier, closed dialog is not saved with this
        // category.
        path_baru = null;
        addDialog = new Dialog(this);
        // requestFeature has to come before setContentView, which is why it runs first.
        addDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_add_kategori, null);
        addDialog.setContentView(dialogView);
        addDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        add_kategori_txt = dialogView.findViewById(R.id.add_kategori_txt);
        final ImageView add_gambar_kategori = dialogView.findViewById(R.id.add_gambar_kategori);
        spinner_kategori_utama = dialogView.findViewById(R.id.spinner_kategori_utama);
        Button add_kategori_btn = dialogView.findViewById(R.id.add_kategori_btn);

        ArrayList<String> nama_utama = new ArrayList<>();
        // Entry 0 stands for no parent, which moves every top-level name one place down the
        // spinner.
        nama_utama.add("Tidak ada");
        for (list_kategori kategori : list_utama) {
            nama_utama.add(kategori.getNama_kategori());
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, nama_utama);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_kategori_utama.setAdapter(dataAdapter);

        add_gambar_kategori.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new picker is made on each tap; result callbacks reach it through pickerAktif
                // while update is false.
                imagePicker = new ImagePicker(KategoriActivity.this, null, new OnImagePickedListener() {
                    @Override
                    public void onImagePicked(Uri imageUri) {
                        add_gambar_kategori.setImageURI(imageUri);
                        // Only the path is kept here; the upload happens when the form is
                        // submitted.
                        path_baru = imageUri.getPath();
                    }
                });
                // The same crop sizes as the edit dialog in Recycler_Kategori.
                if (GueUtils.tipePremium(KategoriActivity.this).equals("bisnis")) {
                    // Both crops keep a 2:1 ratio; the "bisnis" tier gets the larger 800 by 500
                    // output.
                    imagePicker.setWithImageCrop(2, 1, 800, 500);
                } else {
                    imagePicker.setWithImageCrop(2, 1, 300, 200);
                }
                imagePicker.choosePicture(true);
            }
        });
        add_kategori_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name stops the submit before any request is sent; a name of only spaces
                // passes this check.
                if (TextUtils.isEmpty(add_kategori_txt.getText().toString())) {
                    add_kategori_txt.setError("Masukkan nama kategori");
                    add_kategori_txt.requestFocus();
                } else if (path_baru != null) {
                    // With an image, the upload goes first and its file name is saved with the
                    // category (request 3, then 4).
                    HashMap<String, String> params = new HashMap<>();
                    params.put("url", GueUtils.getImageProcesor(KategoriActivity.this) + "add_kategori.php");
                    // The token is the id_client placed between two string resources.
                    params.put("tkn", getString(R.string.tk) + GueUtils.id_client(KategoriActivity.this) + getString(R.string.u));
                    params.put("id_client", GueUtils.id_client(KategoriActivity.this));
                    params.put("filename", path_baru);
                    new OkhttpRequester(KategoriActivity.this, params, 3, KategoriActivity.this);
                    GueUtils.showSimpleProgressDialog(KategoriActivity.this, "", "Mengupload gambar kategori", false);
                } else {
                    // With no image, the save is sent directly, without nama_file.
                    simpanKategori(null);
                }
            }
        });
        addDialog.show();
    }

    private void simpanKategori(String fileName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.help) + "toko/kategori/add_kategori_new.php");
        if (fileName != null) {
            params.put("nama_file", fileName);
        }
        int posisi = spinner_kategori_utama.getSelectedItemPosition();
        // Example: with list_utama [A, B], spinner entry 2 sends B's id. Entry 0, or -1 when
        // nothing is selected, sends "0" for a top-level category.
        params.put("id_parent", posisi <= 0 ? "0" : list_utama.get(posisi - 1).getId_kategori());
        params.put("id_client", GueUtils.id_client(this));
        params.put("id_aplikasi", GueUtils.id_aplikasi(this));
        // The name is sent as typed, without trimming.
        params.put("nama_kategori", add_kategori_txt.getText().toString());
        new OkhttpRequester(this, params, 4, this);
        GueUtils.showSimpleProgressDialog(this, "", "Menyimpan kategori", false);
    }

    /**
     * Picker results go to the edit dialog's picker in Recycler_Kategori while update is set, else
     * to the add dialog's.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that arrives before any picker exists is dropped here, for example when update
        // is false and no image was tapped yet.
        ImagePicker picker = pickerAktif();
        if (picker != null) {
            picker.handleActivityResult(resultCode, requestCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ImagePicker picker = pickerAktif();
        if (picker != null) {
            picker.handlePermission(requestCode, grantResults);
        }
    }

    private ImagePicker pickerAktif() {
        // Falls back to the add dialog's picker when no adapter exists yet; that picker is null
        // until the first image tap.
        if (update && adapter != null) {
            return adapter.imagePicker;
        }
        return imagePicker;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's up arrow, enabled in onCreate, closes this screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
