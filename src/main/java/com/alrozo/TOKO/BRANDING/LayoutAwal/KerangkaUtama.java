/*
 * Full-screen dialog for editing a store's layout settings: a layout type radio choice, a header
 * image, an account image and a hide-header switch. On its first start it requests the saved
 * settings (task 1), fills the controls from them and only then wires the save and image handlers.
 * Saving either sends a JSON of the current choices straight away (task 3) or first uploads newly
 * picked images (task 2), whose returned paths feed that same JSON. Every server reply arrives in
 * onTaskCompleted, routed by task number. The url_* fields (remote images) and path_* fields
 * (locally picked files) carry state between the handlers and those replies.
 */
package com.alrozo.TOKO.BRANDING.LayoutAwal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.IMAGEPICKER.ImagePicker;
import com.alrozo.IMAGEPICKER.OnImagePickedListener;
import com.alrozo.OkhttpRequester;
import com.alrozo.PricingActivity;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONObject;

public class KerangkaUtama extends DialogFragment implements AsyncTaskCompleteListener {

    ImageView simpan_kerangka, img_header, img_akun;
    RadioGroup radio_kerangka;
    Switch switch_hide_header;
    ImagePicker imagePicker;
    /**
     * Local file paths set by the image picker; a non-null one makes save upload images before
     * saving the settings.
     */
    String path_header, path_akun;
    /**
     * Remote image URLs read from the saved settings, cleared by Hapus Gambar, and reused as the
     * image values when nothing new is uploaded.
     */
    String url_header, url_akun;

    //Cek data sudah terambil atau belum
    Boolean loaded = false;
    /**
     * Guard for the hide-header switch listener: set false right before the code unchecks the
     * switch itself, so that change is skipped and the listener sets it back to true.
     */
    boolean login = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.a_dialog_kerangka_tampilan, container, false);
        radio_kerangka = v.findViewById(R.id.radio_kerangka);
        img_header = v.findViewById(R.id.img_header);
        simpan_kerangka = v.findViewById(R.id.simpan_kerangka);
        img_akun = v.findViewById(R.id.img_akun);
        switch_hide_header = v.findViewById(R.id.switch_hide_header);

        ImageButton button_close = v.findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // Hide-header needs the pro or bisnis plan; any other plan, lite included, gets a
        // non-cancelable upgrade prompt when the switch turns on. Any setChecked(true), including
        // the one made when saved settings load, runs this check too.
        switch_hide_header.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (login) { //Dengan msg biar ndak kena checked listener
                    if (isChecked) {
                        if (!GueUtils.tipePremium(getActivity()).equals("pro") && !GueUtils.tipePremium(getActivity()).equals("bisnis")) //Free
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("Fitur ini dapat di aktifkan dengan paket Premium [PRO, BISNIS].")
                                    .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent i = new Intent(getActivity(), PricingActivity.class);
                                            getActivity().startActivity(i);
                                            dialog.dismiss();

                                            //Ndak Sah
                                            login = false; // Matikan listner agar tidak skip
                                            // With login now false, this setChecked(false)
                                            // re-enters the listener, which only restores login to
                                            // true, so no second prompt appears.
                                            switch_hide_header.setChecked(false); // Matikan switch tampilan header
                                        }
                                    })
                                    .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            //Ndak Sah
                                            login = false; // Matikan listner agar tidak skip
                                            switch_hide_header.setChecked(false); // Matikan switch tampilan header
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                    }
                } else { // Perubahan dari kode, aktifkan listener lagi
                    login = true;
                }
            }
        });

        return v;
    }

    @Override
    public void onTaskCompleted(String response, int task) {
        try {

            // Task 1 returns the saved settings as a JSON object serialized as a string inside
            // data_json, so that string is parsed a second time.
            if (task == 1) {
                JSONObject obj = new JSONObject(response);
                if (obj.has("data_json")) {
                    JSONObject object = new JSONObject(obj.optString("data_json"));

                    if (object.has("tipe_kerangka")) { // Menentukan seilh radiobutton
                        int tipe = object.optInt("tipe_kerangka");
                        // Only value 1 selects radio_v2; 0 or any other value leaves the radio
                        // group as the layout sets it.
                        if (tipe == 1)
                            radio_kerangka.check(R.id.radio_v2);
                    }

                    if (object.has("header")) {
                        // The URL is kept so that save can send it back unchanged when no new
                        // header is picked.
                        url_header = object.optString("header");
                        Picasso.with(getActivity())
                                .load(url_header)
                                .placeholder(R.drawable.progress_image)
                                .into(img_header);
                    }

                    if (object.has("akun")) {
                        url_akun = object.optString("akun");
                        Picasso.with(getActivity())
                                .load(url_akun)
                                .placeholder(R.drawable.progress_image)
                                .placeholder(R.drawable.progress_image)
                                .into(img_akun);
                    }

                    // A missing hide_header counts as false, matching buatJSONKerangka, which
                    // writes the key only when the switch is on.
                    switch_hide_header.setChecked(object.optBoolean("hide_header", false));
                }

                // These click handlers are attached only after the task 1 response parses; a
                // response that fails to parse closes the dialog instead.
                simpan_kerangka.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: the user only changed the layout radio, with a saved header URL
                        // and no account image; both paths are null and url_header is set, so the
                        // JSON carries the old header URL and no akun key.
                        if (path_akun == null && path_header == null) { // Ndak edit gambar
                            if (url_akun == null && url_header == null) { // ndak tambah gambar
                                buatJSONKerangka(null, null); // Ndak upload gmabr langsung kirim JSON
                            } else { //Ada tambah gambar
                                buatJSONKerangka(url_header, url_akun); // Ndak upload tapi ambil url dri imgview url
                            }
                        } else { //Ada Edit Gambar
                            uploadGambar();
                        }
                    }
                });


                // Pengaturan header
                img_header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // url_header is non-null only while a saved remote header is shown;
                        // picking a new file does not set it, so a header picked only locally
                        // opens the picker again directly.
                        if (url_header != null) { // Edit
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Edit Gambar");
                            builder.setItems(new String[]{"Hapus Gambar", "Ganti Gambar"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    if (which == 0) { // hapus gambar
                                        // With url_header cleared, save sends no header key unless
                                        // a file is picked or the upload reply returns
                                        // path_header.
                                        url_header = null;
                                        img_header.setImageResource(R.drawable.image);
                                    } else if (which == 1) { // ganti gambar
                                        showDialogHeader();
                                    }
                                }
                            });
                            builder.show();
                        } else { // Pilih gambar
                            showDialogHeader();
                        }
                    }
                });

                // Pengaturan Akun
                img_akun.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same edit-or-pick flow as the header, applied to url_akun and img_akun.
                        if (url_akun != null) { // Edit
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Edit Gambar");
                            builder.setItems(new String[]{"Hapus Gambar", "Ganti Gambar"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    if (which == 0) { // hapus gambar
                                        url_akun = null;
                                        img_akun.setImageResource(R.drawable.image);
                                    } else if (which == 1) { // ganti gambar
                                        showDialogAkun();
                                    }
                                }
                            });
                            builder.show();
                        } else { // Pilih gambar
                            showDialogAkun();
                        }
                    }
                });
            } else if (task == 2) {
                // Task 2 is the upload reply, naming the stored path of each uploaded image; an
                // image not uploaded this time falls back to its saved URL.
                JSONObject object = new JSONObject(response);
                // These locals shadow the fields, so the fields keep the local file paths after
                // this reply.
                String path_header = null, path_akun = null;

                if (object.has("path_header"))
                    path_header = object.optString("path_header");
                if (object.has("path_akun"))
                    path_akun = object.optString("path_akun");

                // Example: only a new header was picked, the reply has path_header "P" and no
                // path_akun, and url_akun is "U"; the saved JSON gets header "P" and akun "U". If
                // url_akun were null, akun would be left out.
                if (path_header == null && url_header != null)
                    path_header = url_header;
                if (path_akun == null && url_akun != null)
                    path_akun = url_akun;

                buatJSONKerangka(path_header, path_akun); // Kirim JSON
            } else if (task == 3) { //Respon simpan tampilan
                // Success closes the dialog; on failure it stays open with the user's edits, so
                // save can be pressed again.
                if (GueUtils.cekStatusRespon(response)) {
                    Toasty.success(getActivity(), "Pengaturan berhasil disimpan", Toast.LENGTH_LONG).show();
                    dismiss();
                } else
                    Toasty.error(getActivity(), "Pengaturan gagal disimpan", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // When the fragment is no longer attached, getActivity returns null and no message is
            // shown.
            if (getActivity() != null) {
                Toasty.error(getActivity(), "Terjadi kesalahan, silahkan coba lagi", Toast.LENGTH_LONG).show();
                if (task == 1)
                    dismiss(); // Data gagal dimuat, tutup dialog agar bisa dibuka ulang
            }
        }
    }

    @Override
    public void onTimeOut(int task) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to whichever picker showDialogHeader or showDialogAkun created last, since
        // each call replaces imagePicker. A dialog recreated while the picker was open has none.
        if (imagePicker != null) {
            imagePicker.handleActivityResult(resultCode, requestCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the picker created by the latest showDialogHeader or
        // showDialogAkun call.
        imagePicker.handlePermission(requestCode, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built, for the full-screen theme to
        // apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Done in onStart because the dialog window exists only once the dialog has been
            // created, which is after onCreate.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }


        //Get Data Tenant Pelanggan
        if (!loaded) {
            GueUtils.showSimpleProgressDialog(getActivity(), "", "Silahkan tunggu", false);


            HashMap<String, String> map = new HashMap<>();
            // Settings are fetched by app id from the base URL in R.string.help, while saving
            // posts to R.string.endpoint.
            map.put("url", getString(R.string.help) + "toko/branding/get_kerangka.php");
            map.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));

            new OkhttpRequester(getActivity(), map, 1, this);
            loaded = true;
        }
    }


    /**
     * Sends the picked local files, filename for the header and filename1 for the account image,
     * with a token built from a fixed prefix, the client id and getadd's suffix; the reply comes
     * back as task 2. Only images with a non-null path are included.
     */
    private void uploadGambar() {
        HashMap<String, String> map = new HashMap<>();
        map.put("url", GueUtils.getImageProcesor(getActivity()) + "add_branding_kerangka.php");
        map.put("tkn", "YOUR_TOKEN_PREFIX" + GueUtils.id_client(getActivity())+getadd());
        if (path_akun != null)
            map.put("filename1", path_akun);
        if (path_header != null)
            map.put("filename", path_header);

        new OkhttpRequester(getActivity(), map, 2, this);
        GueUtils.showSimpleProgressDialog(getActivity(), "", "Menyimpan Gambar", false);

    }


    /**
     * Builds the settings JSON from the current controls plus the given image values; a null value
     * omits that key. Example: radio_v2 checked, switch off, header "H" and akun null give
     * {"tipe_kerangka":1,"header":"H"}.
     */
    private void buatJSONKerangka(String path_header, String path_akun) {
        try {
            JSONObject object = new JSONObject();

            if (radio_kerangka.getCheckedRadioButtonId() == R.id.radio_v2) {
                object.put("tipe_kerangka", 1);
            } else {
                object.put("tipe_kerangka", 0);
            }

            if (path_header != null)
                object.put("header", path_header);

            if (path_akun != null)
                object.put("akun", path_akun);

            if (switch_hide_header.isChecked()) {
                object.put("hide_header", true);
            }


            simpanPengaturanKerangka(object);
        } catch (Exception e) {
        }
    }

    /**
     * Posts the JSON string as data_json through HttpRequesterNew; the result returns as task 3.
     */
    private void simpanPengaturanKerangka(JSONObject object) {
        HashMap<String, String> map = new HashMap<>();
        map.put("url", getString(R.string.endpoint) + "toko/branding/simpan_kerangka.php");
        map.put("data_json", object.toString());
        new HttpRequesterNew(getActivity(), map,
         3, this);
        GueUtils.showSimpleProgressDialog(getActivity(), "", "Menyimpan Pengaturan", false);
    }


    /**
     * Blocks only the "free" plan; lite, pro and bisnis reach the picker. Each call replaces
     * imagePicker, so later activity and permission results go to this new picker.
     */
    private void showDialogHeader() {
        if (GueUtils.tipePremium(getActivity()).equals("free")) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Fitur ini dapat digunakan pada paket LITE, PRO, BISNIS")
                    .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(getActivity(), PricingActivity.class);
                            getActivity().startActivity(i);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .show();
        } else {
            // The picker gets the fragment the activity holds under the tag "kerangka" rather than
            // this reference, so the tag this dialog is shown with decides which fragment it acts
            // through.
            imagePicker = new ImagePicker(getActivity(), getActivity().getSupportFragmentManager().findFragmentByTag("kerangka"), new OnImagePickedListener() {
                @Override
                public void onImagePicked(Uri pickedFile) {
                    // On pick, the preview switches to the local file and path_header records it,
                    // which makes the next save upload it.
                    img_header.setImageURI(pickedFile); // update gambar
                    img_header.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    path_header = (pickedFile.getPath()); // variabel path local
                }
            });

        /* INIT THE OPTIONS */

            if (GueUtils.tipePremium(getActivity()).equals("bisnis")) {
                imagePicker.setWithImageCrop(21, 5, 450, 107, Bitmap.CompressFormat.PNG);
            } else {
                imagePicker.setWithImageCrop(21, 5, 300, 70, Bitmap.CompressFormat.PNG);
            }

        /* ACTIVATE IMAGE PICKER */

            imagePicker.choosePicture(true /*show camera intents*/);
        }
    }


    /**
     * Same plan gate and picker setup as showDialogHeader, but the result fills img_akun and
     * path_akun and uses its own crop values.
     */
    private void showDialogAkun() {
        if (GueUtils.tipePremium(getActivity()).equals("free")) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Fitur ini dapat digunakan pada paket LITE, PRO, BISNIS")
                    .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(getActivity(), PricingActivity.class);
                            getActivity().startActivity(i);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .show();
        } else {
            imagePicker = new ImagePicker(getActivity(), getActivity().getSupportFragmentManager().findFragmentByTag("kerangka"), new OnImagePickedListener() {
                @Override
                public void onImagePicked(Uri pickedFile) {
                    img_akun.setImageURI(pickedFile);
                    img_akun.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    path_akun = (pickedFile.getPath());
                }
            });
            if (GueUtils.tipePremium(getActivity()).equals("bisnis")) {
                imagePicker.setWithImageCrop(16, 11, 900, 618, Bitmap.CompressFormat.PNG);
            } else {
                imagePicker.setWithImageCrop(16, 11, 400, 275, Bitmap.CompressFormat.PNG);
            }

            imagePicker.choosePicture(true /*show camera intents*/);
        }
    }

    /**
     * Supplies the fixed suffix that uploadGambar appends to the upload token.
     */
    private String getadd() {
        return "YOUR_TOKEN_SUFFIX";
    }
}
