/*
 * Shows a full-screen dialog where the user creates or edits a slide. The user picks an image and
 * chooses where the slide leads: a product, a category, a custom page, contact, or nothing. On
 * creation it asks the server for the category and page lists. When that reply (code 2) arrives,
 * it wires the radio buttons and the save button and, in update mode, restores the existing
 * slide's values. Saving goes through uploadimage, which uploads a newly picked image first (code
 * 3) and then calls saveSlide. The save reply (code 5) sends "ok" or "gagal" to the host activity
 * through mCallback and closes the dialog.
 */
package com.alrozo.TOKO.SLIDE;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.IMAGEPICKER.ImagePicker;
import com.alrozo.IMAGEPICKER.OnImagePickedListener;
import com.alrozo.ISelectedData;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogAddSlide extends DialogFragment implements AsyncTaskCompleteListener {

    /**
     * Tag under which display adds this fragment to the fragment manager.
     */
    public static final String TAG = "example_dialog";
    RadioButton radio_produk, radio_kategori, radio_kostum, radio_kontak;
    Spinner spinner_kategori,spinner_kostum;
    String[] data_kategori,data_kostum;
    /**
     * map holds product ids keyed by suggestion index (filled on code 1), while map_k and map_s
     * hold category and page ids keyed by spinner position (filled on code 2). The spinner's
     * selected position is looked up in these maps to get the id to send.
     */
    LinkedHashMap<Integer,String> map,map_k,map_s;
    LinearLayout produk,kategori,kostum;
    AutoCompleteTextView produk_txt;
    public ArrayList<String> suggest;
    ArrayAdapter<String> adapter2;
    /**
     * simpan_slide is an ImageView that acts as the save button once initialize has run.
     */
    ImageView gambar_slide,simpan_slide;
    ImagePicker imagePicker;
    /**
     * path_slide is the local path of the picked image, null until one is picked and reset after a
     * successful save. id_barang is set only by clicking a suggestion, and cek_nama holds the
     * product name loaded in update mode.
     */
    String path_slide,id_barang,cek_nama;
    Button hapus_slide;
    RadioButton radio_none;
    Bundle argumen;
    /**
     * True only when the arguments carry "panggil" set to true; it decides between create and
     * update in both restoring and saving.
     */
    Boolean update = false;

    /**
     * Set in onAttach when the activity implements ISelectedData; it receives "ok" or "gagal"
     * after a save, delete or failed upload.
     */
    private ISelectedData mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.dialog_add_slide, container, false);

        ImageButton btn_close = (ImageButton) root.findViewById(R.id.button_close);

        // In update mode the arguments are also read later for "id_slide", "gambar", "tipe_slide"
        // and "tujuan", so all of them must be present.
        argumen = getArguments();

        if (argumen != null){
            // Arguments without "panggil" true leave update at its false default, so the dialog
            // behaves as create.
            if (argumen.getBoolean("panggil")){
                update = true;
                TextView judul = root.findViewById(R.id.judul_slide);
                judul.setText("Update Slide");
                hapus_slide = root.findViewById(R.id.hapus_slide);
                hapus_slide.setVisibility(View.VISIBLE);
                hapus_slide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion asks for confirmation first, and only the positive button sends
                        // the request.
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Hapus Slide")
                                .setMessage("Apa anda yakin ingin menghapus slide ini?")
                                .setPositiveButton("Hapus Slide", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int whichButton)
                                            {
                                                // The delete request sends the slide id under
                                                // "hapus" and uses request code 5. Its reply is
                                                // therefore handled like a save: success reports
                                                // "ok" and closes the dialog.
                                                HashMap<String, String> param = new HashMap<>();
                                                param.put("url", getString(R.string.help) + "toko/slide/simpan_slide_new.php");
                                                param.put("id_client", GueUtils.id_client(getActivity()));
                                                param.put("hapus",argumen.getString("id_slide"));
                                                new OkhttpRequester(getActivity(),param,5,DialogAddSlide.this);
                                                GueUtils.showSimpleProgressDialog(getActivity(), "", "Menghapus Slide", false);
                                            }
                                        }
                                )
                                .setNegativeButton("Batal", null)
                                .setIcon(R.drawable.ic_warning_48px)
                                .show();
                    }
                });
            }
        }else {
            update = false;
        }

        radio_produk = root.findViewById(R.id.radio_produk);
        radio_kategori = root.findViewById(R.id.radio_kategori);
        radio_kostum = root.findViewById(R.id.radio_kostum);
        radio_kontak = root.findViewById(R.id.radio_kontak);
        simpan_slide = root.findViewById(R.id.simpan_slide);
        gambar_slide = root.findViewById(R.id.gambar_slide);

        radio_none = root.findViewById(R.id.radio_none);

        produk = root.findViewById(R.id.produk);
        kategori = root.findViewById(R.id.kategori);
        kostum = root.findViewById(R.id.kostum);

        spinner_kostum = root.findViewById(R.id.spinner_kostum);

        produk_txt = root.findViewById(R.id.produk_txt);
        produk_txt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A query is sent only when the length becomes exactly 3 or 5, not on every
                // keystroke. For example, typing "sepatu" sends one query at "sep" and a narrower
                // one at "sepat". Deleting back through those lengths also sends a query.
                if (s.length()==3 || s.length()==5) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("url", getString(R.string.help) + "toko/slide/cari.php");
                    param.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                    param.put("auto_query",String.valueOf(s));
                    param.put("tipe","produk");
                    new OkhttpRequester(getActivity(),param,1,DialogAddSlide.this);
                }
            }
        });

        produk_txt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // The map is keyed by the index of each suggestion in the reply, in the same order
                // the adapter was filled. The clicked item's index in suggest therefore gives the
                // id of that product.
                int index = suggest.indexOf(produk_txt.getAdapter().getItem(position));
                // An empty id is ignored. Once a product with an id is chosen, the field is
                // disabled, and saveSlide treats a disabled field as a confirmed product choice.
                if (!map.get(index).equals("")) {
                    id_barang = map.get(index);
                    produk_txt.setEnabled(false);
                }
            }
        });

        spinner_kategori = root.findViewById(R.id.spinner_kategori);

        // This code 2 request fills the category and page lists. Its reply also calls initialize,
        // so the radio buttons and the save button do nothing until it arrives.
        HashMap<String, String> param = new HashMap<>();
        param.put("url", getString(R.string.help) + "toko/slide/cari.php");
        param.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        param.put("tipe","semua");
        new OkhttpRequester(getActivity(),param,2,this);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        gambar_slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked image is only shown and its path kept here; uploading waits until
                // save is pressed.
                imagePicker = new ImagePicker(getActivity(), DialogAddSlide.this.getTargetFragment(), new OnImagePickedListener() {
                    @Override
                    public void onImagePicked(Uri imageUri) {
                        gambar_slide.setImageURI(imageUri);
                        path_slide = imageUri.getPath();
                    }
                });

                // Both crops keep a 39:24 aspect ratio: 1000x615 and 400x246 each come to about
                // 1.626 against 39/24 = 1.625. The "bisnis" tier gets the larger output size.
                if (GueUtils.tipePremium(getActivity()).equals("bisnis")){
                    imagePicker.setWithImageCrop(39,24,1000,615);
                }else {
                    imagePicker.setWithImageCrop(39,24,400,246);
                }

                imagePicker.choosePicture(true);
            }
        });

        // The suggestion dropdown appears from three characters, the same length at which the
        // first query is sent.
        produk_txt.setThreshold(3);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // Request codes: 1 product suggestions, 2 categories and pages, 3 image upload,
    // 4 product name lookup, 5 save or delete
    @Override
    public void onTaskCompleted(String hasil, int kode) {
        // Spinner position used when restoring a page or category; if no id matches "tujuan", the
        // first item stays selected.
        int selected = 0;
        if (kode == 1){
            try {
                JSONObject collObj = new JSONObject(hasil);
                String cek = collObj.toString().replace("\\", "");

                JSONArray suggestion = collObj.getJSONArray("data");
                JSONObject suggestObj = suggestion.getJSONObject(0);
                // The server marks "no results" by giving the first element the status "none". In
                // that case the previous map, suggest and adapter are left as they were.
                if (!suggestObj.optString("status").equals("none")) {
                    // map and suggest are rebuilt together, so suggestion i in suggest pairs with
                    // key i in map.
                    map = new LinkedHashMap<Integer, String>();
                    suggest = new ArrayList<>();
                    for (int i = 0; i < suggestion.length(); i++) {
                        JSONObject sObj = suggestion.getJSONObject(i);
                        map.put(i, sObj.optString("id_barang"));
                        suggest.add(sObj.optString("nama_barang"));
                    }

                    // A new adapter is set on each reply, replacing the earlier suggestion list.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_spinner_dropdown_item, suggest);
                    produk_txt.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                GueUtils.gagalUmum(getContext());
                e.printStackTrace();
            }
        }else if (kode == 2){
            try {
                // Both id maps are recreated on every code 2 reply, so they stay empty when the
                // server reports "none".
                map_k = new LinkedHashMap<Integer,String>();
                map_s = new LinkedHashMap<Integer,String>();
                JSONObject collObj = new JSONObject(hasil);
                String cek = collObj.toString().replace("\\", "");

                JSONArray suggestion = collObj.getJSONArray("kategori");
                JSONObject suggestObj = suggestion.getJSONObject(0);
                // Only element 0 is checked here. Later elements whose status is "none" are
                // skipped inside the loop, leaving a null name at that index and no key in map_k.
                if (!suggestObj.optString("status").equals("none")) {
                    data_kategori = new String[suggestion.length()];
                    for (int i = 0; i < suggestion.length(); i++) {
                        JSONObject sObj = suggestion.getJSONObject(i);
                        if (!sObj.optString("status").equals("none")){
                            map_k.put(i, sObj.optString("id_kategori"));
                            data_kategori[i] = sObj.optString("nama_kategori");
                        }
                    }

                    adapter2 = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_spinner_dropdown_item, data_kategori);
                    spinner_kategori.setAdapter(adapter2);
                }

                suggestion = collObj.getJSONArray("kostum");
                suggestObj = suggestion.getJSONObject(0);
                // Unlike categories, every page entry is added without a per-entry status check.
                if (!suggestObj.optString("status").equals("none")) {
                    data_kostum = new String[suggestion.length()];
                    for (int i = 0; i < suggestion.length(); i++) {
                        JSONObject sObj = suggestion.getJSONObject(i);
                        map_s.put(i, sObj.optString("id_page"));
                        data_kostum[i] = sObj.optString("nama_page");
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_spinner_dropdown_item, data_kostum);
                    spinner_kostum.setAdapter(adapter);
                }

                // Called only after both maps are filled, because the category and page listeners
                // check whether their map is empty.
                initialize();

                if (update){
                    // Loads the existing slide image into the view. path_slide stays null, so
                    // saving without a new pick sends no "nama_file".
                    Picasso.with(getActivity())
                            .load(argumen.getString("gambar"))
                            .placeholder(R.drawable.progress_image)
                            .into(gambar_slide);
                    // The cases match the "tipe" values sent in saveSlide. For "barang" the
                    // product name is fetched with code 4 so the text field can show it.
                    switch (argumen.getString("tipe_slide")){
                        case "barang":
                            radio_produk.setChecked(true);
                            HashMap<String, String> param = new HashMap<>();
                            param.put("url", getString(R.string.help) + "toko/slide/cari.php");
                            param.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                            param.put("tipe","barang");
                            param.put("id_barang",argumen.getString("tujuan"));
                            new OkhttpRequester(getActivity(),param,4,this);
                            break;
                        case "kostum":
                            radio_kostum.setChecked(true);
                            // Finds the page whose id equals "tujuan"; its key is the spinner
                            // position. For example, map_s {0:"7", 1:"12"} with tujuan "12" gives
                            // selected = 1. If several entries match, the last one wins.
                            Set set = map_s.entrySet();
                            Iterator iterator = set.iterator();
                            while(iterator.hasNext()) {
                                Map.Entry me = (Map.Entry)iterator.next();
                                if (me.getValue().toString().equals(argumen.getString("tujuan"))){
                                    selected = (int) me.getKey();
                                }
                            }
                            spinner_kostum.setSelection(selected);
                            break;
                        case "kategori":
                            radio_kategori.setChecked(true);
                            // Same lookup as for pages, but over category ids and the category
                            // spinner.
                            set = map_k.entrySet();
                            iterator = set.iterator();
                            while(iterator.hasNext()) {
                                Map.Entry me = (Map.Entry)iterator.next();
                                if (me.getValue().toString().equals(argumen.getString("tujuan"))){
                                    selected = (int) me.getKey();
                                }
                            }
                            spinner_kategori.setSelection(selected);
                            break;
                        case "kontak":
                            radio_kontak.setChecked(true);
                            break;
                        case "none":
                            radio_none.setChecked(true);
                            break;
                    }
                }
            } catch (JSONException e) {
                GueUtils.gagalUmum(getContext());
                e.printStackTrace();
            }
        }else if (kode == 3){
            try {
                JSONObject collObj = new JSONObject(hasil);
                // A successful upload passes the server's "file_name" to saveSlide, so the saved
                // slide refers to the uploaded file.
                if (collObj.optString("status").equals("ok")) {
                    String nama_file = collObj.optString("file_name");
                    saveSlide(nama_file);
                } else {
                    // A failed or unparsable upload reply sends "gagal" to the host and closes the
                    // dialog without saving.
                    GueUtils.cek_status(getActivity(),hasil);
                    mCallback.onSelectedData("gagal");
                    dismiss();
                }
            } catch (JSONException e) {
                GueUtils.cek_status(getActivity(),hasil);
                mCallback.onSelectedData("gagal");
                dismiss();
            }
        }else if (kode == 4){
            try {
                JSONObject collObj = new JSONObject(hasil);
                String cek = collObj.toString().replace("\\", "");

                JSONArray suggestion = collObj.getJSONArray("data");
                JSONObject suggestObj = suggestion.getJSONObject(0);
                // Setting the text and cek_nama to the same name leaves the field enabled.
                // saveSlide can then compare the two to see whether the user kept the original
                // product. Setting the text also runs the watcher, so a name of length 3 or 5
                // triggers a suggestion query.
                produk_txt.setText(suggestObj.optString("nama_barang"));
                cek_nama = suggestObj.optString("nama_barang");
            } catch (JSONException e) {
                GueUtils.gagalUmum(getContext());
                e.printStackTrace();
            }
        }else if (kode == 5){
            // On success, the local image file at path_slide is deleted if it exists and the path
            // cleared, then "ok" is sent to the host.
            if (GueUtils.cek_status(getActivity(),hasil)){
                if (path_slide!=null){
                    File myFile = new File(path_slide);
                    if (myFile.exists()){
                        myFile.delete();
                        path_slide = null;
                    }
                }
                mCallback.onSelectedData("ok");
                dismiss();
            }else {
                mCallback.onSelectedData("gagal");
                dismiss();
            }
        }
    }

    @Override
    public void onTimeOut(int kode) {

    }

    /**
     * The new instance has no arguments, so it always opens in create mode.
     */
    public static DialogAddSlide display(FragmentManager fragmentManager) {
        DialogAddSlide dialogAddSlide = new DialogAddSlide();
        dialogAddSlide.show(fragmentManager, TAG);
        return dialogAddSlide;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement ISelectedData, the exception is swallowed and
            // mCallback stays null.
            this.mCallback = (ISelectedData) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen dialog theme before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        // The dialog window exists by onStart, so it is sized here to fill the screen and given
        // the slide animation.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * Each radio button shows only the panel for its target type: product shows the search field,
     * category and page show their spinner, and contact and none hide all three.
     */
    private void initialize() {
        radio_produk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    produk.setVisibility(View.VISIBLE);
                    kategori.setVisibility(View.GONE);
                    kostum.setVisibility(View.GONE);
                }
            }
        });

        radio_kategori.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // With no categories, the user is warned, the radio unchecks itself and all
                    // panels are hidden. saveSlide then cannot read a category from the empty map.
                    if (map_k.isEmpty()){
                        Toasty.warning(getActivity(),"Anda belum memiliki kategori produk, silahkan buat terlebih dulu",Toast.LENGTH_LONG).show();
                        radio_kategori.setChecked(false);
                        uncheck();
                    }else {
                        produk.setVisibility(View.GONE);
                        kategori.setVisibility(View.VISIBLE);
                        kostum.setVisibility(View.GONE);
                    }
                }
            }
        });

        radio_kostum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Same guard as for categories, applied to the page list.
                    if (map_s.isEmpty()){
                        Toasty.warning(getActivity(),"Anda belum memiliki halaman, silahkan buat terlebih dulu",Toast.LENGTH_LONG,true).show();
                        radio_kostum.setChecked(false);
                        uncheck();
                    }else {
                        produk.setVisibility(View.GONE);
                        kategori.setVisibility(View.GONE);
                        kostum.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        radio_kontak.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    produk.setVisibility(View.GONE);
                    kategori.setVisibility(View.GONE);
                    kostum.setVisibility(View.GONE);
                }
            }
        });

        radio_none.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    produk.setVisibility(View.GONE);
                    kategori.setVisibility(View.GONE);
                    kostum.setVisibility(View.GONE);
                }
            }
        });

        // Save is wired here rather than in onCreateView, so it only works once the code 2 reply
        // has filled the id maps.
        simpan_slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadimage();
            }
        });
    }

    private void uploadimage(){
        HashMap<String, String> param = new HashMap<>();
        param.put("url", GueUtils.getImageProcesor(getActivity()) + "add_slide.php");
        // The "tkn" value is built from two string resources around the client id.
        param.put("tkn", getString(R.string.tk) + GueUtils.id_client(getActivity()) + getString(R.string.u));
        param.put("id_client", GueUtils.id_client(getActivity()));
        // With a picked image, the upload runs first (code 3), and its reply calls saveSlide with
        // the uploaded file name.
        if (path_slide!=null) {
            param.put("filename", path_slide);
            new OkhttpRequester(getActivity(),param,3,this);
            GueUtils.showSimpleProgressDialog(getActivity(), "", "Mengupload gambar slide", false);
        }else {
            // In create mode with no image, save opens the picker instead of saving. The user must
            // press save again after picking, so a new slide always has an image.
            if (!update) {
                imagePicker = new ImagePicker(getActivity(), this.getTargetFragment(), new OnImagePickedListener() {
                    @Override
                    public void onImagePicked(Uri imageUri) {
                        gambar_slide.setImageURI(imageUri);
                        path_slide = imageUri.getPath();
                    }
                });
                if (GueUtils.tipePremium(getActivity()).equals("bisnis")){
                        imagePicker.setWithImageCrop(39,24,1000,615);
                    }else {
                        imagePicker.setWithImageCrop(39,24,400,246);
                    }
                imagePicker.choosePicture(true);
            }else {
                // In update mode without a new image, saveSlide gets null, so "nama_file" is
                // omitted from the request.
                saveSlide(null);
            }
        }
    }

    private void saveSlide(String namafile){
        // Cleared by any validation failure; when false, no request is sent and no progress dialog
        // is shown.
        Boolean lanjut = true;
        HashMap<String, String> param = new HashMap<>();
        param.put("url", getString(R.string.help) + "toko/slide/simpan_slide_new.php");
        param.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        param.put("id_client", GueUtils.id_client(getActivity()));
        // The radio buttons are tested in a fixed order, and the first checked one sets "tujuan"
        // and "tipe".
        if (radio_kategori.isChecked()){
            // The spinner position is the key into map_k, matching how the map was filled on code
            // 2.
            param.put("tujuan",map_k.get(spinner_kategori.getSelectedItemPosition()));
            param.put("tipe","kategori");
        }else if (radio_produk.isChecked()){
            // An enabled field means no suggestion was clicked. In update mode, a name equal to
            // cek_nama keeps the original product id from the arguments. Any other text shows an
            // error and stops the save.
            if (produk_txt.isEnabled()) {
                if (update) {
                    if (produk_txt.getText().toString().equals(cek_nama)){
                        param.put("tujuan", argumen.getString("tujuan"));
                        param.put("tipe", "barang");
                    }else {
                        produk_txt.setError("Masukkan kata kunci produk anda sampai pilihan muncul, lalu klik produk yang di inginkan");
                        produk_txt.requestFocus();
                        lanjut = false;
                    }
                } else {
                    produk_txt.setError("Masukkan kata kunci produk anda sampai pilihan muncul, lalu klik produk yang di inginkan");
                    produk_txt.requestFocus();
                    lanjut = false;
                }
            } else {
                // A disabled field means a suggestion was clicked, so id_barang holds that
                // product's id.
                param.put("tujuan", id_barang);
                param.put("tipe", "barang");
            }
        }else if (radio_kostum.isChecked()){
            param.put("tujuan",map_s.get(spinner_kostum.getSelectedItemPosition()));
            param.put("tipe","kostum");
        }else if (radio_kontak.isChecked()){
            // Contact and none have no real target, so fixed values "0" and "none" are sent.
            param.put("tujuan","0");
            param.put("tipe","kontak");
        }else if (radio_none.isChecked()){
            param.put("tujuan","none");
            param.put("tipe","none");
        }else {
            // With no radio checked, nothing is sent and no message is shown.
            lanjut = false;
        }

        if (namafile!=null) {
            param.put("nama_file", namafile);
        }

        // Update mode adds the slide id under "update"; in create mode the key is absent.
        if (update){
            param.put("update",argumen.getString("id_slide"));
        }

        if (lanjut) {
            new OkhttpRequester(getActivity(),param,5,this);
            GueUtils.showSimpleProgressDialog(getActivity(), "", "Menyimpan slide", false);
        }
    }

    /**
     * Hides all three panels without changing any radio button's state.
     */
    public void uncheck(){
        produk.setVisibility(View.GONE);
        kategori.setVisibility(View.GONE);
        kostum.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Forwards the activity result to the last created picker; any exception from that is
            // shown as an error toast instead of propagating.
            imagePicker.handleActivityResult(resultCode, requestCode, data);
        }catch (Exception ex){
            Toasty.error(getActivity(),ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to the picker created by the last image pick.
        imagePicker.handlePermission(requestCode, grantResults);
    }
}
