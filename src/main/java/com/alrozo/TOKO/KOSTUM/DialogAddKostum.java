/*
 * A full-screen dialog that creates, edits or deletes one custom page record on the server. When
 * arguments are given it runs in update mode: onStart sends a load request, and onTaskCompleted
 * fills the form and only then calls initialize to wire the save, icon, spinner and checkbox
 * listeners. In create mode initialize runs at once. Saving goes from uploadimage, which validates
 * and may upload a picked icon first, to simpanHalaman, which builds the request; every network
 * reply comes back to onTaskCompleted, keyed by request code. The fields id_tujuan, path_icon,
 * update and lanjut carry state between these steps, and results reach the registered
 * ISelectedData as "ok" or "gagal".
 */
package com.alrozo.TOKO.KOSTUM;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.IMAGEPICKER.ImagePicker;
import com.alrozo.IMAGEPICKER.OnImagePickedListener;
import com.alrozo.ISelectedData;
import com.alrozo.OkhttpRequester;
import com.alrozo.OnDataSearchSet;
import com.alrozo.R;
import com.alrozo.SEARCH.DataSearch;
import com.alrozo.SEARCH.DialogSearchScript;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.unbescape.html.HtmlEscape;

/**
 * Each requester is given an integer request code and this instance as listener, and
 * onTaskCompleted branches on that code: 1 is the load of an existing page, 3 the icon upload, 5
 * the save and 6 the delete.
 */
public class DialogAddKostum extends DialogFragment implements AsyncTaskCompleteListener {

    View view;
    TextView akses, txt_tujuan, link_widgetdigital;
    EditText editor_html_kostum;
    EditText judul;
    CheckBox menu, awal;
    Button hapus_hal, btn_copylinkdigital;
    ImageView simpan_halaman, icon_halaman;
    Spinner spinner_addpage;
    LinearLayout linier_url;
    ImagePicker imagePicker;
    EditText url_txt;
    Switch aktif_togle, switch_bukabrowser;
    /**
     * Target id for the chosen spinner entry. It holds a product or category id from DataSearch, a
     * display id for position 23 or a script id for position 25. It is reset to null when a plain
     * entry is chosen.
     */
    String id_tujuan;

    /**
     * Set once the load request has been sent, so that a later onStart does not reload the page
     * and overwrite the user's edits. onTimeOut also acts only when this is true.
     */
    boolean lanjut = false;
    /**
     * Local path of a newly picked icon. While it is non-null, saving uploads the icon first. It
     * is cleared after the save response only if the file still existed and was deleted.
     */
    String path_icon = null;
    Bundle argumen;

    /**
     * True when the fragment was given arguments. It selects update versus create endpoints, and
     * it decides whether a missing icon blocks saving.
     */
    Boolean update = false;
    ISelectedData mCallback;
    /**
     * The position in this array is what gets stored on the server: 1 maps to tipe produk, 2 to
     * kategori, 3 to text and 4 to url. Any other position is stored as tipe new_kostum with the
     * index itself as isi_lainnya, so index 23 is the digital widget and 25 the store script.
     * Reordering or inserting entries changes the meaning of pages that are already saved.
     */
    String[] spinner_tombol = {"Tidak ada aksi", "Produk", "Kategori", "HTML dan Teks", "Link ke Website", "Voucher", "Keranjang belanja", "Informasi akun", "Alamat", "Diskusi/chat", "Favorit", "Top up", "Riwayat saldo", "Halaman kami", "Kontak kami", "Peraturan Toko", "Pengaturan", "About/Tentang", "Keluar Aplikasi", "Program Referral", "Cek Update aplikasi", "Testimoni Aplikasi", "Penarikan Saldo", "Widget Produk Digital", "Info Poin Member", "Script From Store"};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.dialog_add_halaman, container, false);
        ImageButton close = view.findViewById(R.id.button_close);


        aktif_togle = view.findViewById(R.id.aktif_togle);
        aktif_togle.setVisibility(View.VISIBLE);

        linier_url = view.findViewById(R.id.linier_url);
        spinner_addpage = view.findViewById(R.id.spinner_addpage);
        icon_halaman = view.findViewById(R.id.icon_halaman);
        editor_html_kostum = view.findViewById(R.id.editor_html_kostum);
        judul = view.findViewById(R.id.judul);
        menu = view.findViewById(R.id.menu);
        awal = view.findViewById(R.id.awal);
        link_widgetdigital = view.findViewById(R.id.link_widgetdigital);
        btn_copylinkdigital = view.findViewById(R.id.btn_copylinkdigital);
        switch_bukabrowser = view.findViewById(R.id.switch_bukabrowser);
        simpan_halaman = view.findViewById(R.id.simpan_halaman);
        akses = view.findViewById(R.id.akses);
        url_txt = view.findViewById(R.id.url_txt);
        txt_tujuan = view.findViewById(R.id.txt_tujuan);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Any arguments bundle switches to update mode. The save and icon listeners are not wired
        // here; they are wired only after the load response has filled the form, so those taps do
        // nothing until the data arrives.
        if (getArguments() != null) {
            argumen = getArguments();
            update = true;
            TextView txt_judul = view.findViewById(R.id.judul_notif);
            txt_judul.setText("Update Halaman");
            hapus_hal = view.findViewById(R.id.hapus_hal);
            hapus_hal.setVisibility(View.VISIBLE);
            hapus_hal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Hapus Halaman '" + argumen.getString("nama_page") + "'").setMessage("Apa anda yakin ingin menghapus halaman ini?")
                            .setPositiveButton("Hapus Halaman", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The delete sends only id_page, and its reply is handled
                                    // under request code 6.
                                    HashMap<String, String> data = new HashMap<>();
                                    data.put("url", getString(R.string.endpoint) + "toko/kostum/hapus_kostum.php");
                                    data.put("id_page", argumen.getString("id_page"));
                                    new HttpRequesterNew(getActivity(), data, 6, DialogAddKostum.this);
                                    GueUtils.showSimpleProgressDialog(getActivity(), "", "Menghapus Halaman", false);
                                }
                            }).setNegativeButton("Batal", null).setIcon(R.drawable.ic_warning_48px).show();
                }
            });
        } else {
            // In create mode there is nothing to load, so the listeners are wired immediately.
            initialize();
            update = false;
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, spinner_tombol);

        spinner_addpage.setAdapter(spinnerArrayAdapter);

        return view;
    }

    /**
     * Only a timeout of the load request, in update mode with the dialog visible, is handled here.
     * The form cannot be filled without that data, so the dialog closes. Timeouts of the upload,
     * save or delete requests are ignored.
     */
    @Override
    public void onTimeOut(int requestCode) {
        if (getActivity() != null && isVisible() && lanjut && requestCode == 1) {
            if (update) {
                if (argumen.getString("id_page") != null) {
                    Toasty.warning(getActivity(), "Gagal mendapatkan data, Silahkan coba kembali", Toast.LENGTH_SHORT).show();
                    dismissAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void onTaskCompleted(String response, int request) {
        if (request == 1) {
            try {
                JSONObject in = new JSONObject(response);
                // The reply must have status "ok" and a data_kostum object; anything else shows an
                // error and closes the dialog.
                if (in.optString("status").equals("ok") && in.has("data_kostum")) {
                    JSONObject data_kostum = in.getJSONObject("data_kostum");
                    // The target label is shown only for a non-empty nama_tambahan, so pages
                    // without a named target keep it hidden.
                    if (data_kostum.has("nama_tambahan")) {
                        if (!data_kostum.optString("nama_tambahan").equals("")) {
                            txt_tujuan.setText("Tujuan : " + data_kostum.optString("nama_tambahan"));
                            txt_tujuan.setVisibility(View.VISIBLE);
                        }
                    }
                    judul.setText(data_kostum.optString("nama_page"));
                    if (!data_kostum.optString("icon_page").equals("")) {
                        Picasso.with(getActivity())
                                .load(data_kostum.optString("icon_page"))
                                .placeholder(R.drawable.progress_image)
                                .into(icon_halaman);
                    }

                    // Any status other than exactly "aktif", including a missing one, leaves the
                    // toggle off.
                    if (data_kostum.optString("status").equals("aktif")) {
                        aktif_togle.setChecked(true);
                    } else {
                        aktif_togle.setChecked(false);
                    }

                    // isi_lainnya is parsed as JSON only when it starts with "{". A missing
                    // bukabrowser key defaults to true. For text pages simpanHalaman always writes
                    // false, so the switch only matters for url pages.
                    if (data_kostum.optString("tipe").equals("text") || data_kostum.optString("tipe").equals("url")) {
                        if (!data_kostum.optString("isi_lainnya").equals("")) {
                            if (data_kostum.optString("isi_lainnya").startsWith("{")) {
                                JSONObject get_detail = new JSONObject(data_kostum.optString("isi_lainnya"));
                                switch_bukabrowser.setChecked(get_detail.optBoolean("bukabrowser", true));
                            }
                        }
                    }
                    // Maps the stored tipe back to its spinner position, the reverse of the
                    // mapping in simpanHalaman.
                    switch (data_kostum.optString("tipe")) {
                        case "text":
                            spinner_addpage.setSelection(3, true);
                            editor_html_kostum.setVisibility(View.VISIBLE);
                            editor_html_kostum.setText(HtmlEscape.unescapeHtml(data_kostum.optString("isi_page")));
                            break;
                        case "url":
                            spinner_addpage.setSelection(4, true);
                            linier_url.setVisibility(View.VISIBLE);
                            url_txt.setText(data_kostum.optString("isi_page"));
                            switch_bukabrowser.setVisibility(View.VISIBLE);
                            break;
                        case "produk":
                            spinner_addpage.setSelection(1, true);
                            id_tujuan = data_kostum.optString("isi_lainnya");
                            break;
                        case "kategori":
                            spinner_addpage.setSelection(2, true);
                            id_tujuan = data_kostum.optString("isi_lainnya");
                            break;
                        case "new_kostum":
                            // For new_kostum, isi_lainnya holds the spinner index, and the length
                            // check keeps setSelection inside the array. optInt yields 0 for a
                            // non-numeric value, which selects the first entry. For example, "23"
                            // selects position 23 and also puts "23" into id_tujuan until the
                            // block below replaces it.
                            if (data_kostum.optInt("isi_lainnya") < spinner_tombol.length) {
                                spinner_addpage.setSelection(data_kostum.optInt("isi_lainnya"), true);
                                id_tujuan = data_kostum.optString("isi_lainnya");
                            }
                            // For the widget at 23 and the script at 25, the real target id sits
                            // inside the isi_page JSON and overrides the index copied above. If
                            // that JSON fails to parse, the dialog closes.
                            if (update && data_kostum.optInt("isi_lainnya") == 23 && argumen.getString("id_page") != null) {
                                //widget custom
                                try {
                                    JSONObject jobj_kostum = new JSONObject(data_kostum.optString("isi_page"));
                                    if (jobj_kostum.has("id_tampilan")) {
                                        id_tujuan = jobj_kostum.optString("id_tampilan");
                                    }
                                } catch (Exception e) {
                                    dismiss();
                                }
                            } else if (update && data_kostum.optInt("isi_lainnya") == 25 && argumen.getString("id_page") != null) {
                                //script di store
                                try {
                                    JSONObject jobj_kostum = new JSONObject(data_kostum.optString("isi_page"));
                                    if (jobj_kostum.has("id_script")) {
                                        id_tujuan = jobj_kostum.optString("id_script");
                                    }
                                } catch (Exception e) {
                                    dismiss();
                                }
                            }
                            break;
                    }
                    // The page link is the shop website base, plus "/digital/", plus id_page, so
                    // it exists only for a page that has already been saved. The copy button puts
                    // exactly that URL on the clipboard.
                    if (update) {
                        if (argumen.getString("id_page") != null) {
                            link_widgetdigital.setVisibility(View.VISIBLE);
                            btn_copylinkdigital.setVisibility(View.VISIBLE);
                            final String url_digi = GueUtils.getWebsiteOlshop(getActivity()) + "/digital/" + argumen.getString("id_page");
                            link_widgetdigital.setText("Link halaman :" + "\n" + url_digi + "\n" + "Link halaman hanya bisa dibuka di apk olshop pada bagian HTML.");
                            btn_copylinkdigital.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (getActivity() != null) {
                                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("link widget", url_digi);
                                        clipboard.setPrimaryClip(clip);
                                        Toasty.success(getActivity(), "Link halaman telah dicopy").show();
                                    }
                                }
                            });
                        }
                    }

                    // Reverses the posisi encoding from simpanHalaman: "semua" checks both boxes
                    // and "private" checks neither. An unknown value leaves both boxes as
                    // inflated.
                    switch (data_kostum.optString("posisi")) {
                        case "semua":
                            awal.setChecked(true);
                            menu.setChecked(true);
                            break;
                        case "awal":
                            awal.setChecked(true);
                            menu.setChecked(false);
                            break;
                        case "menu":
                            awal.setChecked(false);
                            menu.setChecked(true);
                            break;
                        case "private":
                            awal.setChecked(false);
                            menu.setChecked(false);
                            break;
                    }
                    // Listeners are attached only now, after the form holds the loaded values,
                    // which is why update mode can save only after a successful load.
                    initialize();
                } else {
                    Toasty.error(getActivity(), "Data tidak ditemukan, silahkan kontak alrozo", Toast.LENGTH_LONG).show();
                    dismiss();
                }
            } catch (Exception e) {
                Toasty.warning(getActivity(), "Terjadi kesalahan saat mengolah data, silahkan hubungi admin alroZo", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        } else if (request == 3) {
            try {
                JSONObject in = new JSONObject(response);
                if (in.optString("status").equals("ok")) {
                    simpanHalaman(in.optString("url_file"));
                } else if (getActivity() != null) {
                    Toasty.error(getActivity(), "Gagal mengupload icon, silahkan coba kembali", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                if (getActivity() != null) {
                    Toasty.error(getActivity(), "Gagal mengupload icon, silahkan coba kembali", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (request == 5) {
            // The picked icon file is deleted whatever the save outcome. After a failed save there
            // is then no local file left to re-upload.
            if (path_icon != null) {
                File foto = new File(path_icon);
                if (foto.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    foto.delete();
                    path_icon = null;
                }
            }
            // The toast needs the dialog visible and attached. The dialog is dismissed in both
            // branches only when a listener is registered; without one it stays open after the
            // save reply.
            if (GueUtils.cekStatusRespon(response) && isVisible() && getActivity() != null) {
                Toasty.success(getActivity(), "Kostum halaman berhasil disimpan", Toast.LENGTH_LONG).show();
                if (mCallback != null) {
                    mCallback.onSelectedData("ok");
                    dismissAllowingStateLoss();
                }
            } else {
                if (mCallback != null) {
                    mCallback.onSelectedData("gagal");
                    dismissAllowingStateLoss();
                }
            }
        } else if (request == 6) {
            // The delete reply reports "ok" or "gagal" to the listener, and the dialog closes in
            // both cases, unlike the save reply.
            if (GueUtils.cekStatusRespon(response) && isVisible() && getActivity() != null) {
                Toasty.success(getActivity(), "Kostum halaman berhasil dihapus", Toast.LENGTH_LONG).show();
                if (mCallback != null) {
                    mCallback.onSelectedData("ok");
                }
                dismiss();
            } else {
                if (mCallback != null) {
                    mCallback.onSelectedData("gagal");
                }
                dismiss();
            }
        }
    }

    /**
     * Validation stops at the first failing rule, in this order: the title must be non-empty;
     * position 3 needs body text; position 4 needs a non-empty URL that URLUtil accepts as https.
     * Positions 1 and 2 need a non-null target here, and an empty string is caught later in
     * simpanHalaman.
     */
    private void uploadimage() {
        int select_html = spinner_addpage.getSelectedItemPosition();
        if (TextUtils.isEmpty(judul.getText().toString())) {
            judul.setError("Masukkan nama halaman");
            judul.requestFocus();
        } else if (select_html == 3 && TextUtils.isEmpty(editor_html_kostum.getText().toString())) {
            editor_html_kostum.setError("Masukkan isi halaman");
            editor_html_kostum.requestFocus();
        } else if (select_html == 4 && TextUtils.isEmpty(url_txt.getText().toString())) {
            url_txt.setError("Silahkan isi link website tujuan");
            url_txt.requestFocus();
        } else if (select_html == 4 && !URLUtil.isHttpsUrl(url_txt.getText().toString())) {
            url_txt.setError("URL website harus diawali https://");
            url_txt.requestFocus();
        } else if ((select_html == 1 || select_html == 2) && id_tujuan == null) {
            Toasty.warning(getActivity(), "Silahkan pilih tujuan " + spinner_addpage.getItemAtPosition(select_html).toString() + " terlebih dulu.").show();
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", GueUtils.getImageProcesor(getActivity()) + "add_kostum.php");
            params.put("tkn", getString(R.string.tk) + GueUtils.id_client(getActivity()) + getString(R.string.u));
            params.put("id_client", GueUtils.id_client(getActivity()));
            // With a picked icon, only the upload is sent now; simpanHalaman runs from the request
            // 3 reply.
            if (path_icon != null) {
                params.put("filename", path_icon);
                new OkhttpRequester(getActivity(), params, 3, DialogAddKostum.this);
                GueUtils.showSimpleProgressDialog(getActivity(), "", "Mengupload Icon", false);
            } else {
                // A new page without an icon opens the image picker instead of saving, so the user
                // must pick an icon and tap save again. An update without a new icon saves
                // straight away and sends no nama_file.
                if (!update) {
                    imagePicker = new ImagePicker(getActivity(),
                            getTargetFragment(),
                            new OnImagePickedListener() {
                                @Override
                                public void onImagePicked(Uri imageUri) {
                                    icon_halaman.setImageURI(imageUri);
                                    path_icon = imageUri.getPath();
                                }
                            });
                    // The crop is always square PNG: 400 by 400 for the "bisnis" tier and 180 by
                    // 180 otherwise. The same rule appears in the icon tap handler in initialize.
                    if (GueUtils.tipePremium(getActivity()).equals("bisnis")) {
                        imagePicker.setWithImageCrop(1, 1, 400, 400, Bitmap.CompressFormat.PNG);
                    } else {
                        imagePicker.setWithImageCrop(1, 1, 180, 180, Bitmap.CompressFormat.PNG);
                    }
                    imagePicker.choosePicture(true);
                } else {
                    simpanHalaman(null);
                }
            }
        }
    }

    /**
     * Validation repeats because this method is also reached from the upload reply, after the form
     * may have changed. Here positions 1 and 2 also reject an empty target id, not just a null
     * one.
     */
    private void simpanHalaman(String nama_file) {
        int pilihan = spinner_addpage.getSelectedItemPosition();
        HashMap<String, String> data = new HashMap<>();
        Boolean isInputValid = true;
        if (TextUtils.isEmpty(judul.getText().toString())) {
            judul.setError("Masukkan nama halaman");
            judul.requestFocus();
            isInputValid = false;
        } else if (pilihan == 3 && TextUtils.isEmpty(editor_html_kostum.getText().toString())) {
            editor_html_kostum.setError("Masukkan isi halaman");
            editor_html_kostum.requestFocus();
            isInputValid = false;
        } else if (pilihan == 4 && TextUtils.isEmpty(url_txt.getText().toString())) {
            url_txt.setError("Silahkan isi link website tujuan");
            url_txt.requestFocus();
            isInputValid = false;
        } else if (pilihan == 4 && !URLUtil.isHttpsUrl(url_txt.getText().toString())) {
            url_txt.setError("URL website harus diawali https://");
            url_txt.requestFocus();
            isInputValid = false;
        } else if (pilihan == 1 || pilihan == 2) {
            if (id_tujuan == null || id_tujuan.equals("")) {
                Toasty.warning(getActivity(), "Silahkan pilih tujuan " + spinner_addpage.getItemAtPosition(pilihan).toString() + " terlebih dulu.").show();
                isInputValid = false;
            }
        }
        if (isInputValid) {
            // Every position other than 1 to 4 keeps tipe new_kostum and sends its index as
            // isi_lainnya, so position 13 sends "13". Positions 23 and 25 also wrap id_tujuan in a
            // JSON isi_page, under id_tampilan and id_script, matching what the load reads back.
            String type_html = "new_kostum";
            try {
                if (pilihan == 3) {
                    data.put("isi_page", editor_html_kostum.getText().toString());
                    JSONObject isi_lainnya_obj = new JSONObject();
                    isi_lainnya_obj.put("bukabrowser", false);
                    data.put("isi_lainnya", isi_lainnya_obj.toString());
                    type_html = "text";
                } else if (pilihan == 4) {
                    data.put("isi_page", url_txt.getText().toString());
                    JSONObject isi_lainnya_obj = new JSONObject();
                    isi_lainnya_obj.put("bukabrowser", switch_bukabrowser.isChecked());
                    data.put("isi_lainnya", isi_lainnya_obj.toString());
                    type_html = "url";
                } else if (pilihan == 1) {
                    data.put("isi_lainnya", id_tujuan);
                    type_html = "produk";
                } else if (pilihan == 2) {
                    data.put("isi_lainnya", id_tujuan);
                    type_html = "kategori";
                } else if (pilihan == 23) {
                    //widget custom
                    data.put("isi_lainnya", String.valueOf(pilihan));
                    JSONObject jobj_kostum = new JSONObject();
                    jobj_kostum.put("id_tampilan", id_tujuan);
                    data.put("isi_page", jobj_kostum.toString());
                } else if (pilihan == 25) {
                    //script di store
                    data.put("isi_lainnya", String.valueOf(pilihan));
                    JSONObject jobj_kostum = new JSONObject();
                    jobj_kostum.put("id_script", id_tujuan);
                    data.put("isi_page", jobj_kostum.toString());
                } else data.put("isi_lainnya", String.valueOf(pilihan));
            } catch (Exception ignored) {
                // If building the JSON throws, tipe is put into the map as null while the other
                // fields are still sent.
                type_html = null;
            }
            data.put("nama_page", judul.getText().toString());
            data.put("tipe", type_html);
            String posisi;
            // Encodes the two checkboxes as a single posisi value: both checked gives "semua",
            // neither gives "private". The load switch decodes it the same way.
            if (awal.isChecked() && menu.isChecked()) {
                posisi = "semua";
            } else if (awal.isChecked()) {
                posisi = "awal";
            } else if (menu.isChecked()) {
                posisi = "menu";
            } else {
                posisi = "private";
            }
            data.put("posisi", posisi);
            if (nama_file != null) data.put("nama_file", nama_file);

            // Only updates send status and id_page, and they go to the update endpoint. A new page
            // goes to the save endpoint without a status.
            if (update) {
                if (aktif_togle.isChecked()) {
                    data.put("status", "aktif");
                } else {
                    data.put("status", "tidak_aktif");
                }
                data.put("id_page", argumen.getString("id_page"));
                data.put("url", getString(R.string.endpoint) + "toko/kostum/update_kostum.php");
            } else {
                data.put("url", getString(R.string.endpoint) + "toko/kostum/simpan_kostum.php");
            }
            new HttpRequesterNew(getActivity(), data, 5, DialogAddKostum.this);
            GueUtils.showSimpleProgressDialog(getActivity(), "", "Menyimpan Halaman", false);
        }
    }

    /**
     * Must be set before a save or delete reply arrives; otherwise no result is reported, and a
     * save reply does not close the dialog.
     */
    public void setListener(ISelectedData mCallback) {
        this.mCallback = mCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen theme before the dialog is built; onStart then also forces the
        // window to MATCH_PARENT in both directions.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }

        // onStart can run again, for instance after returning from the image picker's activity.
        // The lanjut flag limits the load to a single request per instance, and only in update
        // mode with an id_page argument.
        if (!lanjut && update) {
            if (argumen != null) {
                if (argumen.getString("id_page") != null) {
                    HashMap<String, String> data_send = new HashMap<>();
                    data_send.put("url", getString(R.string.endpoint) + "toko/kostum/get_kostum_halaman.php");
                    data_send.put("id_page", argumen.getString("id_page"));
                    new HttpRequesterNew(getActivity(), data_send, 1, DialogAddKostum.this);
                    GueUtils.showSimpleProgressDialog(getActivity());
                    lanjut = true;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to whichever picker was created last, in initialize or uploadimage;
        // results that arrive before any picker exists are dropped.
        if (imagePicker != null) {
            imagePicker.handleActivityResult(resultCode, requestCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to the current picker.
        imagePicker.handlePermission(requestCode, grantResults);
    }

    private void initialize() {

        // Save always goes through uploadimage, which decides between uploading the icon, opening
        // the picker and saving directly.
        simpan_halaman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadimage();
            }
        });

        icon_halaman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new picker that replaces the previous one, so only the latest
                // picker receives results in onActivityResult.
                imagePicker = new ImagePicker(getActivity(),
                        getTargetFragment(),
                        new OnImagePickedListener() {
                            @Override
                            public void onImagePicked(Uri imageUri) {
                                icon_halaman.setImageURI(imageUri);
                                path_icon = imageUri.getPath();
                            }
                        });
                if (GueUtils.tipePremium(getActivity()).equals("bisnis")) {
                    imagePicker.setWithImageCrop(1, 1, 400, 400, Bitmap.CompressFormat.PNG);
                } else {
                    imagePicker.setWithImageCrop(1, 1, 180, 180, Bitmap.CompressFormat.PNG);
                }
                imagePicker.choosePicture(true);
            }
        });

        spinner_addpage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Every selection first hides the HTML editor and the URL row, then shows only
                // what the new position needs.
                editor_html_kostum.setVisibility(View.GONE);
                linier_url.setVisibility(View.GONE);

                // Positions 1 and 2 open DataSearch with their own position as the search kind.
                // Position 23 passes 5 instead, and klikSpinner checks that same 5 to show the
                // widget link note.
                if (position == 1 || position == 2) {
                    klikSpinner(spinner_addpage.getItemAtPosition(position).toString(), position);
                    switch_bukabrowser.setVisibility(View.GONE);
                } else if (position == 23) {
                    //menuju ke halaman khusus
                    klikSpinner(spinner_addpage.getItemAtPosition(position).toString(), 5);
                    switch_bukabrowser.setVisibility(View.GONE);
                    link_widgetdigital.setVisibility(View.VISIBLE);
                } else if (position == 25) {
                    //menuju script store
                    DialogSearchScript dialogSearch = new DialogSearchScript();
                    dialogSearch.setOnDataSearchSet(new OnDataSearchSet() {
                        @Override
                        public void onDataSelected(String id, String nama) {
                            id_tujuan = id;
                            txt_tujuan.setVisibility(View.VISIBLE);
                            txt_tujuan.setText("Menggunakan script : " + nama);
                        }

                        @Override
                        public void onCancelSearch() {
                            spinner_addpage.setSelection(0);
                        }
                    });
                    dialogSearch.show(getActivity().getSupportFragmentManager(), "script");
                } else if (position == 3) {
                    // Positions 3 and 4 hide the target label but keep id_tujuan. Saving ignores
                    // that value for these types.
                    editor_html_kostum.setVisibility(View.VISIBLE);
                    txt_tujuan.setVisibility(View.GONE);
                    switch_bukabrowser.setVisibility(View.GONE);
                } else if (position == 4) {
                    linier_url.setVisibility(View.VISIBLE);
                    txt_tujuan.setVisibility(View.GONE);
                    switch_bukabrowser.setVisibility(View.VISIBLE);
                } else {
                    // Clears any target chosen earlier, so that a product or category id is not
                    // saved with an unrelated type.
                    id_tujuan = null;
                    txt_tujuan.setVisibility(View.GONE);
                    switch_bukabrowser.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The akses label is visible only while both boxes are unchecked, the same state that
        // simpanHalaman saves as "private". The listener on awal below mirrors this one.
        menu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    akses.setVisibility(View.GONE);
                } else {
                    if (!awal.isChecked()) {
                        akses.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        awal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    akses.setVisibility(View.GONE);
                } else {
                    if (!menu.isChecked()) {
                        akses.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Opens a search of the given kind. A pick stores the id in id_tujuan and shows its name.
     * Cancelling resets the spinner to 0, which clears id_tujuan through the spinner listener.
     */
    private void klikSpinner(String nama_cari, final int urutan) {
        DataSearch dataSearch = new DataSearch(getActivity(), nama_cari, urutan);
        dataSearch.initialize();
        dataSearch.setListenerData(new OnDataSearchSet() {
            @Override
            public void onDataSelected(String id, String nama) {
                id_tujuan = id;
                txt_tujuan.setVisibility(View.VISIBLE);
                txt_tujuan.setText("Tujuan : " + nama);
                // Only the widget search, passed as 5, adds this note, and only for a new page,
                // because the link needs the id_page that exists after saving.
                if (urutan == 5) {
                    if (!update) {
                        link_widgetdigital.setVisibility(View.VISIBLE);
                        link_widgetdigital.setText("Link widget produk digital akan tersedia setelah halaman ini disimpan");
                    }
                }
            }

            @Override
            public void onCancelSearch() {
                spinner_addpage.setSelection(0);
            }
        });
    }
}
