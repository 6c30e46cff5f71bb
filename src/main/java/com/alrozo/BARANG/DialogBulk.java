/*
 * Shows a full-screen dialog for editing or deleting several products at once. The product ids and
 * titles come in through the fragment arguments. The form's category and location choices are
 * loaded from the server under request code 4. Only the fields the user fills in are sent to the
 * bulk update endpoint. Save and delete both send their requests under code 5, and onTaskCompleted
 * hands that response to the activity's ISelectedData callback and closes the dialog. Wholesale
 * tiers and cashback are edited in GueUtils dialogs, which report back through onHargaGrosirSet,
 * onHargaReset and onCashbackSelected.
 */
package com.alrozo.BARANG;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.ISelectedData;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogBulk extends DialogFragment implements AsyncTaskCompleteListener, GueUtils.setHargaGrosir, CashbackListener {

    View view;
    Spinner spinner_kategori, spinner_lokasi, spinner_kondisi, spinner_grosir;
    EditText berat, merek, dalam_kotak, garansi, jumlah_stok, caption_tagihan_fisik;
    EditText ukuran, warna;
    /**
     * Wholesale tiers as {jumlah, harga} objects, rebuilt by onHargaGrosirSet and set to null by
     * onHargaReset; simpan_data sends it only when non-null with a first element.
     */
    JSONArray jsarray;
    EditTextCurrency harga_barang, harga_barang_asli;
    ImageView simpan_bulk;
    Button harga_grosir, add_warna,add_ukuran, add_cashback;
    /**
     * Variant lists handed to GueUtils.initializeVarian, which works on them directly.
     */
    ArrayList<String> ListWarna, ListUkuran;
    /**
     * Rows of the wholesale price editor; onHargaGrosirSet reads all of them except the last.
     */
    ArrayList<hargaGrosir> hargaG;
    EditText cashback_txt;
    ImageButton hapus_ukuran, hapus_warna;
    /**
     * Ids of the products being edited; list_judul holds their titles in the same order.
     */
    ArrayList<String> list_bulk;
    ArrayList<String> list_judul;
    TextView txt_bulk_selected;
    /**
     * Cashback settings picked in the GueUtils cashback dialog, or null when none is set or after
     * it was removed; it goes into setting_barang on save.
     */
    JSONObject hasil_cashback;
    EditText sku2;
    /**
     * Stays null when the hosting activity does not implement ISelectedData, and then code-5
     * responses neither notify anyone nor dismiss the dialog.
     */
    private ISelectedData mCallback;
    /**
     * Maps a spinner position to a server id, with position 0 mapped to "0" for the "not changed"
     * entry.
     */
    LinkedHashMap<Integer, String> id_Kategori, id_origin;
    EditText txt_preorder, txt_min_beli;
    ImageView hapus_bulk;
    CheckBox bulk_sembunyikan_produk;
    RadioGroup bulk_radio_visibilitas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.dialog_bulk_edit, container, false);

        //Widget
        spinner_kategori = (Spinner) view.findViewById(R.id.spinner_kategori);
        spinner_lokasi = (Spinner) view.findViewById(R.id.spinner_lokasi);
        spinner_kondisi = (Spinner) view.findViewById(R.id.spinner_kondisi);
        spinner_grosir = (Spinner) view.findViewById(R.id.spinner_grosir);
        berat = (EditText) view.findViewById(R.id.berat2);
        merek = (EditText) view.findViewById(R.id.merek2);
        dalam_kotak = (EditText) view.findViewById(R.id.dalam_kotak2);
        garansi = (EditText) view.findViewById(R.id.garansi2);
        harga_barang = (EditTextCurrency) view.findViewById(R.id.harga_barang2);
        harga_barang_asli = (EditTextCurrency) view.findViewById(R.id.harga_barang_asli2);
        jumlah_stok = (EditText) view.findViewById(R.id.jumlah_stok2);
        caption_tagihan_fisik = (EditText) view.findViewById(R.id.caption_tagihan_fisik);
        txt_preorder = (EditText) view.findViewById(R.id.txt_preorder);
        txt_min_beli = (EditText) view.findViewById(R.id.txt_min_beli);
        txt_bulk_selected = (TextView) view.findViewById(R.id.txt_bulk_selected);
        ImageButton button_close = (ImageButton) view.findViewById(R.id.button_close);
        simpan_bulk = (ImageView) view.findViewById(R.id.simpan_bulk);
        hapus_bulk = (ImageView) view.findViewById(R.id.hapus_bulk);
        sku2 = (EditText) view.findViewById(R.id.sku2);
        bulk_sembunyikan_produk = (CheckBox) view.findViewById(R.id.bulk_sembunyikan_produk);
        bulk_radio_visibilitas = (RadioGroup) view.findViewById(R.id.bulk_radio_visibilitas);

        // The visibility choice only shows while the box is checked, and simpan_data only reads
        // the radio group when the box is checked.
        bulk_sembunyikan_produk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    bulk_radio_visibilitas.setVisibility(View.VISIBLE);
                } else {
                    bulk_radio_visibilitas.setVisibility(View.GONE);
                }
            }
        });

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The arguments must be set and must carry "list_bulk" and "list_judul"; without them the
        // loop below fails.
        Bundle bundle  = getArguments();
        list_bulk = bundle.getStringArrayList("list_bulk");
        list_judul = bundle.getStringArrayList("list_judul");

        StringBuilder builder = new StringBuilder();
        builder.append("Daftar produk yang akan diubah:\n");
        // Loops over list_bulk but reads list_judul, so list_judul must have at least as many
        // entries as list_bulk.
        for (int i = 0; i < list_bulk.size(); i++){
            builder.append("  - ").append(list_judul.get(i)).append("\n");
        }
        txt_bulk_selected.setText(builder);


        harga_grosir = (Button) view.findViewById(R.id.harga_grosir);

        add_warna = (Button) view.findViewById(R.id.add_warna);
        add_ukuran = (Button) view.findViewById(R.id.add_ukuran);

        hapus_ukuran = (ImageButton)view.findViewById(R.id.hapus_ukuran);
        hapus_warna = (ImageButton)view.findViewById(R.id.hapus_warna);
        harga_grosir = (Button)view.findViewById(R.id.harga_grosir);

        ukuran = (EditText) view.findViewById(R.id.ukuran);
        warna = (EditText) view.findViewById(R.id.warna);

        ListWarna = new ArrayList<>();
        ListUkuran = new ArrayList<>();

        add_cashback = (Button) view.findViewById(R.id.add_cashback);
        cashback_txt = (EditText) view.findViewById(R.id.cashback_txt);


        hargaG = new ArrayList<>();
        // The two lists and hargaG are created just above because GueUtils works on these same
        // instances; hargaG is later read back in onHargaGrosirSet.
        GueUtils.initializeVarian(getActivity(), add_warna, add_ukuran, hapus_ukuran, hapus_warna, warna, ukuran, ListWarna, ListUkuran, harga_grosir, hargaG);

        add_cashback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this fragment as the listener, so the chosen settings arrive in
                // onCashbackSelected.
                GueUtils.addCashback(getActivity(),null,DialogBulk.this);
            }
        });

        ImageButton hapus_cashback = (ImageButton) view.findViewById(R.id.hapus_cashback);
        hapus_cashback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("Hapus pengaturan cashback pada produk ini?")
                        .setPositiveButton("Hapus Cashback", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears both the summary text and the stored object, so
                                // simpan_data leaves cashback out of setting_barang.
                                cashback_txt.setText("");
                                hasil_cashback = null;
                                dialog.dismiss();
                            }
                        }).setNegativeButton("Batal", null).show();
            }
        });


        hapus_bulk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // More than five products: ask for a random three-digit code before deleting
                if (list_bulk.size() > 5){
                    final Dialog HapusDialog;
                    final Button button_verifikasi;
                    final TextView txt_confirm, pass_salah;

                    HapusDialog = new Dialog(getActivity());
                    HapusDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    View view = getLayoutInflater().inflate(R.layout.dialog_delete_bulk,null);
                    HapusDialog.setContentView(view);

                    //yg dadi style e neng kene
                    HapusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    //widget
                    button_verifikasi = view.findViewById(R.id.hapus);
                    txt_confirm = view.findViewById(R.id.txt_confirm);
                    pass_salah = view.findViewById(R.id.pass_salah);

                    Random rand = new Random();

                    final int satu = rand.nextInt(9);
                    final int dua = rand.nextInt(9);
                    final int tiga = rand.nextInt(9);

                    txt_confirm.setText((satu + "  " + dua + "  " + tiga));

                    final EditText pas1 = view.findViewById(R.id.pas1);
                    final EditText  pas2 = view.findViewById(R.id.pas2);
                    final EditText  pas3 = view.findViewById(R.id.pas3);

                    pas1.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Focus moves to pas2 only when the typed value matches the first
                            // digit; a wrong digit keeps focus here.
                            if (!TextUtils.isEmpty(s.toString())){
                                if (satu == Integer.parseInt(s.toString())){
                                    pas1.clearFocus();
                                    pas2.requestFocus();
                                    pas2.setCursorVisible(true);
                                }
                            }
                        }
                    });

                    pas2.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (!TextUtils.isEmpty(s.toString())){
                                if (dua == Integer.parseInt(s.toString())){
                                    pas2.clearFocus();
                                    pas3.requestFocus();
                                    pas3.setCursorVisible(true);
                                }
                            }
                        }
                    });

                    pas3.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // A correct last digit only hides the keyboard; deletion still waits
                            // for the verify button.
                            if (!TextUtils.isEmpty(s.toString())){
                                if (tiga == Integer.parseInt(s.toString())){
                                    InputMethodManager inputManager = (InputMethodManager)
                                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.hideSoftInputFromWindow(pas3.getWindowToken(),0);
                                }
                            }
                        }
                    });

                    button_verifikasi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any empty box shows the error text and the dialog stays open.
                            if (TextUtils.isEmpty(pas1.getText().toString()) || TextUtils.isEmpty(pas2.getText().toString())
                                    || TextUtils.isEmpty(pas3.getText().toString())) {
                                pass_salah.setVisibility(View.VISIBLE);
                            } else {

                                // Compares text rather than numbers, so for a digit 7 the input
                                // "07" fails here even though the watcher's parseInt accepted it.
                                if (!pas1.getText().toString().equals(String.valueOf(satu))) {
                                    pass_salah.setVisibility(View.VISIBLE);
                                } else if (!pas2.getText().toString().equals(String.valueOf(dua))) {
                                    pass_salah.setVisibility(View.VISIBLE);
                                } else if (!pas3.getText().toString().equals(String.valueOf(tiga))) {
                                    pass_salah.setVisibility(View.VISIBLE);
                                } else {

                                    // button konfirmasi
                                    HapusDialog.dismiss();
                                    hapusBulk();
                                }
                            }

                        }
                    });

                    HapusDialog.show();
                    GueUtils.showKeyboard(getActivity(), pas1);
                } else {
                    // Five or fewer products skip the code step and go straight to the
                    // confirmation.
                    hapusBulk();
                }
            }
        });


        // Asks the server for the form's choices under request code 4; onTaskCompleted sends that
        // reply to initializeFilter, which fills the spinners and attaches the save handler.
        HashMap<String,String> initializeFilter = new HashMap<>();
        initializeFilter.put("url",getString(R.string.help) + "barang/get_form_barang.php");
        initializeFilter.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        new OkhttpRequester(getActivity(),initializeFilter,4,this);

        return view;
    }

    private void hapusBulk(){
        new AlertDialog.Builder(getActivity())
                .setTitle("Hapus produk")
                .setMessage("Apa anda yakin ingin menghapus produk ini?")
                .setPositiveButton("Hapus Produk", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String,String> dataAllControl = new HashMap<>();
                        dataAllControl.put("url", getString(R.string.help) + "barang/hapus_bulk.php");

                        // The ids are sent as one JSON array string, e.g. ["12","15"], in the
                        // id_barang field.
                        JSONArray array_bulk = new JSONArray();

                        for (int i = 0; i < list_bulk.size(); i++){
                            array_bulk.put(list_bulk.get(i));
                        }

                        dataAllControl.put("id_barang", array_bulk.toString());

                        dataAllControl.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));


                        // Code 5 is shared with saving, so onTaskCompleted handles both replies in
                        // the same way.
                        new OkhttpRequester(getActivity(),dataAllControl,5,DialogBulk.this);

                        GueUtils.showSimpleProgressDialog(getActivity(),"", "Menghapus data produk", false);

                        dialog.dismiss();
                    }
                }).setNegativeButton("Batal", null).setIcon(R.drawable.ic_warning_48px).show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Keeps the activity as the result receiver when it implements ISelectedData.
            mCallback = (ISelectedData) activity;

        } catch (ClassCastException e) {
            // The activity doesn't implement the interface; no callback is used
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    @Override
    public void onTimeOut(int FROM) {
        // Closes the progress dialog shown in onStart or by a save or delete request when the
        // request times out.
        GueUtils.removeSimpleProgressDialog();
    }
    @Override
    public void onTaskCompleted(String response, int FROM) {
        // Code 4 is the form data request from onCreateView; code 5 is a delete or bulk update.
        if(FROM==4){
            initializeFilter(response);
        } else if (FROM==5){
            if (mCallback != null){
                mCallback.onSelectedData(response);
                // Uses the state-loss variant because the reply arrives asynchronously, possibly
                // after the activity's state has been saved.
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen theme before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // Stretches the dialog window to the whole screen and sets its slide animation.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

            // Runs on every start of the dialog, so it shows a progress indicator while the form
            // data request from onCreateView is running.
            GueUtils.showSimpleProgressDialog(getActivity());
        }
    }

    /**
     * Fills the spinners from the code-4 reply and only then enables the save button, so saving
     * cannot happen before the id maps exist.
     */
    private void initializeFilter(String response) {
        try {
            id_Kategori = new LinkedHashMap<>();
            id_origin = new LinkedHashMap<>();
            ArrayList<String> hasil;
            JSONObject json = new JSONObject(response);
            response = json.toString().replace("\\","");
            JSONArray array_kategori = json.getJSONArray("kategori");
            // A first entry with status "none" means there are no categories, and the spinner is
            // then left empty.
            if(!array_kategori.getJSONObject(0).optString("status").equals("none")){
                hasil = new ArrayList<>();
                hasil.add("Kategori tidak diganti");
                // Spinner position 0 is the "not changed" entry, so each server entry i is stored
                // at key i+1; for categories A (id 7) and B (id 9) the map is {0:"0", 1:"7",
                // 2:"9"}.
                id_Kategori.put(0,"0");
                for(int i = 0; i< array_kategori.length(); i++){
                    JSONObject object = array_kategori.getJSONObject(i);
                    hasil.add(object.optString("nama_kategori"));
                    id_Kategori.put(i+1,object.optString("id_kategori"));
                }
                final ArrayAdapter<String> adapter_kategori = new ArrayAdapter<>(
                        getActivity(), android.R.layout.simple_spinner_item, hasil);
                adapter_kategori.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_kategori.setAdapter(adapter_kategori);
            }

            JSONArray array_lokasi = json.getJSONArray("lokasi");

            // Same layout as the category spinner: position 0 keeps the location, and position i+1
            // maps to the id_origin of entry i.
            if(!array_lokasi.getJSONObject(0).optString("status").equals("none")){
                hasil = new ArrayList<>();
                hasil.add("Lokasi tidak diganti");
                id_origin.put(0,"0");
                for(int i=0; i < array_lokasi.length(); i++){
                    JSONObject object = array_lokasi.getJSONObject(i);

                    // Label format is sender name, city, province.
                    hasil.add(object.optString("nama_pengirim") + ", " + object.optString("kota") + ", " +object.optString("provinsi"));
                    id_origin.put(i+1,object.optString("id_origin"));
                }
                final ArrayAdapter<String> adapter_lokasi= new ArrayAdapter<>(
                        getActivity(), android.R.layout.simple_spinner_item, hasil);
                adapter_lokasi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_lokasi.setAdapter(adapter_lokasi);
            }

            // Position 0 means no change; for any other position, simpan_data sends the label text
            // itself as the condition.
            String[] kondisi = {"Kondisi tidak diganti","Baru","Bekas", "BNIB", "Preloved", "Refurbish", "Pre-Order","Ready Stock"};
            //Creating the ArrayAdapter instance having the condition list
            final ArrayAdapter<String> adapter_kondisi= new ArrayAdapter<>(
                    getActivity(), android.R.layout.simple_spinner_item, kondisi);
            adapter_kondisi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            //Setting the ArrayAdapter data on the Spinner
            spinner_kondisi.setAdapter(adapter_kondisi);

            // The save handler is attached only after a successful parse; until then the save
            // button does nothing.
            simpan_bulk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    simpan_data();
                }
            });

            harga_barang_asli.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Checks run only when an original price is entered: it needs a selling price
                    // first, and it must be strictly higher, so selling 50.000 with original
                    // 40.000 or 50.000 shows the error.
                    if (!(harga_barang_asli.getCleanIntValue() == 0)) {
                        if (TextUtils.isEmpty(harga_barang.getText().toString())) {
                            harga_barang_asli.setError("Masukkan Harga Produk terlebih dahulu");
                            harga_barang_asli.requestFocus();
                        } else if (harga_barang.getCleanIntValue() >= harga_barang_asli.getCleanIntValue()) {
                            harga_barang_asli.setError("Harga produk asli harus memiliki nilai yang lebih tinggi dibanding harga produk yang dijual.");
                            harga_barang_asli.requestFocus();
                        }
                    }
                }
            });

        } catch (JSONException e){
            // A malformed or incomplete reply closes the whole dialog after the warning.
            Toasty.warning(getActivity(),"Tidak dapat mengambil data",Toast.LENGTH_LONG).show();
            dismiss();
        }
    }

    /**
     * Collects only the fields the user changed; anything left empty or on "not changed" is left
     * out so the server keeps the current value.
     */
    private void simpan_data(){
        final HashMap<String, String> alrozo = new HashMap<>();

        if (!TextUtils.isEmpty(harga_barang.getText().toString())){
            // A selling price is only sent above 999: 1000 is sent, while 999 or 0 is silently
            // dropped.
            if (harga_barang.getCleanIntValue() > 999) {
                alrozo.put("harga_barang", harga_barang.getCleanIntValueString());
            }
        }
        if (!TextUtils.isEmpty(berat.getText().toString())){
            alrozo.put("berat", berat.getText().toString());
        }
        if (!TextUtils.isEmpty(jumlah_stok.getText().toString())){
            alrozo.put("jumlah_stok", jumlah_stok.getText().toString());
        }
        if (!TextUtils.isEmpty(merek.getText().toString())){
            alrozo.put("merek", merek.getText().toString());
        }
        if (!TextUtils.isEmpty(warna.getText().toString())){
            alrozo.put("warna", warna.getText().toString());
        }
        if (!TextUtils.isEmpty(ukuran.getText().toString())){
            alrozo.put("ukuran", ukuran.getText().toString());
        }
        if (!TextUtils.isEmpty(dalam_kotak.getText().toString())){
            alrozo.put("dalam_kotak", dalam_kotak.getText().toString());
        }
        if (jsarray != null) {
            // An empty array also counts as null at index 0 in org.json, so tiers are sent only
            // when at least one row was collected.
            if (!jsarray.isNull(0)) {
                alrozo.put("grosir", jsarray.toString());
            }
        }
        if (!TextUtils.isEmpty(garansi.getText().toString())){
            alrozo.put("garansi", garansi.getText().toString());
        }
        if (!TextUtils.isEmpty(sku2.getText().toString())){
            alrozo.put("sku", sku2.getText().toString());
        }

        if (!(spinner_kategori.getSelectedItemPosition() == 0)) {
            // Position 0 is "not changed"; any other position is looked up in the map built by
            // initializeFilter.
            alrozo.put("id_kategori", id_Kategori.get(spinner_kategori.getSelectedItemPosition()));
        }

        if (!(spinner_lokasi.getSelectedItemPosition() == 0)) {
            alrozo.put("id_origin", id_origin.get(spinner_lokasi.getSelectedItemPosition()));
        }

        if (!(spinner_kondisi.getSelectedItemPosition() == 0)) {
            alrozo.put("kondisi", spinner_kondisi.getSelectedItem().toString());
        }
        if (!TextUtils.isEmpty(harga_barang_asli.getText().toString())) {
            // Sent only when strictly greater than the selling price; with selling 80.000, an
            // original of 100.000 is sent, while 80.000 is dropped.
            if (harga_barang.getCleanIntValue() < harga_barang_asli.getCleanIntValue()) {
                alrozo.put("harga_barang_asli", harga_barang_asli.getCleanIntValueString());
            }
        }

        if (bulk_sembunyikan_produk.isChecked()){
            // Any selection other than radio_sembunyikan_produk, including no selection, sends
            // "show".
            if (bulk_radio_visibilitas.getCheckedRadioButtonId() == R.id.radio_sembunyikan_produk){
                alrozo.put("visibilitas", "hide");
            } else {
                alrozo.put("visibilitas", "show");
            }
        }

        // Cashback, caption, pre-order and minimum purchase go together as one nested JSON object
        // in setting_barang.
        try {
            JSONObject setting = new JSONObject();
            if (hasil_cashback != null) {
                setting.put("cashback", hasil_cashback);
            }
            if (!TextUtils.isEmpty(caption_tagihan_fisik.getText().toString())){
                setting.put("caption_fisik", caption_tagihan_fisik.getText().toString());
            }
            if (!TextUtils.isEmpty(txt_preorder.getText().toString())){
                setting.put("preorder", txt_preorder.getText().toString());
            }

            if (!TextUtils.isEmpty(txt_min_beli.getText().toString())){
                setting.put("min_beli", txt_min_beli.getText().toString());
            }


            // An untouched settings object serializes to "{}" and is not sent; if anything above
            // throws, setting_barang is not added at all.
            if (!setting.toString().equals("{}")){
                alrozo.put("setting_barang", setting.toString());
            }

        } catch (Exception e){

        }


        // The emptiness check must come before url, id_barang and id_aplikasi are added, since
        // those would make the map non-empty every time.
        if (alrozo.isEmpty()){
            Toasty.warning(getActivity(), "Silahkan isi kolom yang ingin diubah", Toast.LENGTH_LONG).show();
        } else {
            alrozo.put("url", getString(R.string.help) + "barang/bulk_update.php");

            JSONArray array = new JSONArray();
            for (int i = 0; i < list_bulk.size(); i++){
                array.put(list_bulk.get(i));
            }

            alrozo.put("id_barang", array.toString());

            alrozo.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));
            // Sent under code 5, so a successful reply goes to mCallback and closes the dialog.
            new OkhttpRequester(getActivity(), alrozo,5,this);
            GueUtils.showSimpleProgressDialog(getActivity(),"", "Menyimpan data produk", false);
        }
    }

    /**
     * Rebuilds the tier JSON and the readable summary in the spinner from the editor rows.
     */
    @Override
    public void onHargaGrosirSet() {
        int i;
        ArrayList<String> hasil;
        hasil = new ArrayList<>();
        int size = hargaG.size();
        try {
            jsarray = new JSONArray();
            // Stops before the last row, which is left out of every tier.
            for(i=0; i < size-1; i++)
            {
                // Only rows whose quantity field is disabled are collected; rows still editable
                // are skipped.
                if(!hargaG.get(i).getJumlah_produk().isEnabled()){
                    JSONObject object = new JSONObject();
                    object.put("jumlah",hargaG.get(i).getJumlah_produk().getText().toString());
                    object.put("harga",hargaG.get(i).getHarga_grosir().getCleanIntValueString());
                    jsarray.put(object);

                    // When a later row is also read, the tier shows a range ending one below the
                    // next quantity; with quantities 10 and 20 and size 3, row 0 becomes "10 - 19
                    // produk" and row 1 becomes "20 > produk".
                    if(size-1>i+1){
                        int letak = Integer.parseInt(hargaG.get(i+1).getJumlah_produk().getText().toString())-1;
                        hasil.add(hargaG.get(i).getJumlah_produk().getText().toString()+" - " + String.valueOf(letak)+" produk = "
                                +hargaG.get(i).getHarga_grosir().getText().toString());
                    } else{
                        hasil.add(hargaG.get(i).getJumlah_produk().getText().toString()+" > produk = "
                                +hargaG.get(i).getHarga_grosir().getText().toString());
                    }
                }

            }

            // jsarray is replaced even when nothing was collected, but the spinner keeps its old
            // entries in that case.
            if(!hasil.isEmpty()){
                final ArrayAdapter<String> adapter_hasil= new ArrayAdapter<>(
                        getActivity(), android.R.layout.simple_spinner_item, hasil);
                adapter_hasil.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_grosir.setAdapter(adapter_hasil);
            }
        } catch (JSONException e) {
        }

    }

    @Override
    public void onHargaReset() {
        // Resets everything onHargaGrosirSet built, so no tiers are sent on save.
        spinner_grosir.setAdapter(null);
        hargaG.clear();
        jsarray = null;
    }

    @Override
    public void onCashbackSelected(JSONObject hasil_cashback) {
        this.hasil_cashback = hasil_cashback;

        StringBuilder builder = new StringBuilder();

        builder.append("Cashback ");

        // Percent cashback shows its rate and formatted cap, e.g. "Cashback 10%. Maksimal" plus
        // the cap; any other type shows only the formatted amount.
        if (this.hasil_cashback.optString("tipe_cashback").equals("persen")){
            builder.append(this.hasil_cashback.optString("jumlah_cashback") + "%. ");
            builder.append("Maksimal "+GueUtils.getAngkaHarga(this.hasil_cashback.optString("maksimal_cashback")));
        } else {
            builder.append(GueUtils.getAngkaHarga(this.hasil_cashback.optString("jumlah_cashback")) +".");
        }

        cashback_txt.setText(builder);

        // Sets up a tap on the summary that opens a detail view with the minimum purchase and an
        // optional caption.
        cashback_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StringBuilder builder = new StringBuilder();

                builder.append("Cashback ");

                // Removing the cashback sets the field to null but leaves this listener attached,
                // so the tap must check for null.
                if (DialogBulk.this.hasil_cashback == null) {
                    return;
                }

                if (DialogBulk.this.hasil_cashback.optString("tipe_cashback").equals("persen")){
                    builder.append(DialogBulk.this.hasil_cashback.optString("jumlah_cashback") + "%. ");
                    builder.append("Maksimal cashback "+GueUtils.getAngkaHarga(DialogBulk.this.hasil_cashback.optString("maksimal_cashback")) +".");
                } else {
                    builder.append(GueUtils.getAngkaHarga(DialogBulk.this.hasil_cashback.optString("jumlah_cashback")) +".");
                }

                builder.append("\n\nDengan minimal pembelian ").append(GueUtils.getAngkaHarga(DialogBulk.this.hasil_cashback.optString("minimum_pembelian")));


                // The caption line is added only when the caption is non-empty.
                if (!DialogBulk.this.hasil_cashback.optString("caption").equals("")){
                    builder.append("\n\nCaption").append(" : ").append(DialogBulk.this.hasil_cashback.optString("caption"));
                }


                new AlertDialog.Builder(getActivity())
                        .setMessage(builder)
                        .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            }
        });
    }
}
