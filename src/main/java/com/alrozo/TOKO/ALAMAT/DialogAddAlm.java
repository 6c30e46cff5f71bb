/*
 * Full-screen dialog that collects a sender's name, phone, origin address and shipping setup, then
 * posts them to the server's save-address endpoint. onCreateView parses a bundled province list.
 * That parse fills the province spinner and calls initialize(), which binds the remaining widgets
 * and their listeners. Choosing a province or city either loads bundled JSON or requests the next
 * level (request codes 2 and 3); the replies come back through onTaskCompleted into the city and
 * subdistrict parsers. The save button validates the form and calls simpanAlamat, which sends
 * request 4; its reply is passed to the host activity through ISelectedData before the dialog
 * closes.
 */
package com.alrozo.TOKO.ALAMAT;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.ISelectedData;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.LinkedHashMap;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives every network reply through AsyncTaskCompleteListener and tells them apart by request
 * code: 2 for cities, 3 for subdistricts and 4 for the save result.
 */
public class DialogAddAlm extends DialogFragment implements AsyncTaskCompleteListener {
    /**
     * Fragment tag used by display() when showing the dialog.
     */
    public static final String TAG = "add_alamat";
    private Spinner spinner_setup_kota, spinner_setup_provinsi, spinner_kecamatan;
    private EditText setup_no_hp, setup_nama_pengirim, kostum_ekspedisi_edit, jarak_delivery_minimal, maks_km;
    private EditTextCurrency harga_km, harga_delivery_minimal, harga_kostum_ongkir, txt_biayatambahan;
    /**
     * Labels shown in the three spinners. postal holds each city's postal code at the same index
     * as spinnerKota, so a city position also gives its postal code.
     */
    private String[] spinnerKota, spinnerProvinsi, spinnerKecamatan, postal;
    /**
     * Postal code of the selected city. The city spinner listener sets it, and simpanAlamat sends
     * it for physical and delivery addresses.
     */
    private String kode_pos = "";
    private CheckBox setup_cod, setup_kostum, check_biayatambahan, check_tambahan_saldo, check_tambahan_rek, check_tambahan_cod;
    private CheckBox setup_jne, setup_tiki, setup_pos, setup_jnt, setup_sicepat, jne_set_oke, jne_set_reg, jne_set_yes, setup_wahana, setup_sap, setup_pandu, setup_first, setup_jet, setup_lion, setup_ninja, setup_pahala, setup_antaraja, setup_ide, setup_sc;
    private RadioButton cod_jnt, cod_sicepat, cod_manual, radio_fisik, radio_digital, radio_delivery;
    private TextView lewati_alamat, txt_delivery, txt_deskripsi_delivery;
    private Button button_pilih_delivery;
    private EditText txt_judul_biaya;
    private ImageView simpan_setup_alamat;
    private ProgressBar add_alamat_progres;
    private View view;
    private RadioGroup radio_cod, group_radio_biaya;
    /**
     * Host activity callback, assigned in onAttach. It receives "ok" or "gagal" when the save
     * request finishes.
     */
    private ISelectedData mCallback;
    private LinearLayout linier_kostum_ekspedisi, linier_delivery, linier_fisik, linier_jne_setup, linier_biayatambahan;
    private TextView nama_delivery;
    /**
     * Delivery settings for the delivery mode. The save-button validation fills the tariff fields
     * and onActivityResult fills lat, lng and location name. A new instance is made each time
     * initialize() runs.
     */
    private addDelivery data_delivery;

    /**
     * Map a spinner position (0-based, in the server's result order) to that item's id. The id,
     * not the label, is sent when fetching the next level or saving. Example: position 3 gives the
     * province_id of the fourth result.
     */
    private LinkedHashMap<Integer, String> mapProvinsi, mapKota, mapKecamatan;

    /**
     * Creates the dialog, shows it under TAG and returns it so the caller can keep a handle.
     */
    public static DialogAddAlm display(FragmentManager mgr) {
        DialogAddAlm dialog = new DialogAddAlm();
        dialog.show(mgr, TAG);
        return dialog;
    }

    /**
     * Handles the map screen started by button_pilih_delivery with code 47. Only an OK result with
     * data updates the delivery location and the shown location name. A cancelled pick leaves lat,
     * lng and nama_lokasi as they were, which may be empty.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 47) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String latNya = data.getStringExtra("lat");
                    String lngNya = data.getStringExtra("lng");

                    // These three values are set only here. simpanAlamat refuses to save the
                    // delivery mode until all of them are non-empty.
                    data_delivery.setLat(latNya);
                    data_delivery.setLng(lngNya);

                    nama_delivery.setText(data.getStringExtra("nama"));
                    data_delivery.setNama_lokasi(data.getStringExtra("nama"));
                }
            }
        }
    }

    /**
     * Keeps the host as the result callback. If the activity does not implement ISelectedData, the
     * cast fails, the exception is swallowed and mCallback stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (ISelectedData) activity;
        } catch (ClassCastException e) {
        }
    }

    /**
     * Applies the full-screen dialog theme before the dialog is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    /**
     * The window exists only once the dialog is started, so the full-screen size and slide
     * animation are set here rather than in onCreate.
     */
    @Override
    public void onStart() {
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
     * Binds every widget that onCreateView leaves unbound and attaches their listeners. It is
     * reached only from the end of a successful province parse. onCreateView depends on it having
     * run before it touches setup_cod, setup_kostum, cod_jnt and cod_sicepat.
     */
    private void initialize() {
        linier_delivery = view.findViewById(R.id.linier_delivery);
        cod_jnt = view.findViewById(R.id.cod_jnt);
        cod_sicepat = view.findViewById(R.id.cod_sicepat);
        cod_manual = view.findViewById(R.id.cod_manual);
        setup_jne = view.findViewById(R.id.setup_jne);
        setup_wahana = view.findViewById(R.id.setup_wahana);
        setup_tiki = view.findViewById(R.id.setup_tiki);
        setup_sap = view.findViewById(R.id.setup_sap);
        button_pilih_delivery = view.findViewById(R.id.button_pilih_delivery);

        setup_pos = view.findViewById(R.id.setup_pos);
        simpan_setup_alamat = view.findViewById(R.id.simpan_setup_alamat);
        radio_cod = view.findViewById(R.id.radio_cod);
        lewati_alamat = view.findViewById(R.id.lewati_alamat);
        setup_cod = view.findViewById(R.id.setup_cod);
        setup_jnt = view.findViewById(R.id.setup_jnt);

        check_biayatambahan = view.findViewById(R.id.check_biayatambahan);
        setup_sicepat = view.findViewById(R.id.setup_sicepat);

        linier_kostum_ekspedisi = view.findViewById(R.id.linier_kostum_ekspedisi);
        maks_km = view.findViewById(R.id.maks_km);
        harga_kostum_ongkir = view.findViewById(R.id.harga_kostum_ongkir);
        harga_km = view.findViewById(R.id.harga_km);
        setup_kostum = view.findViewById(R.id.setup_kostum);
        setup_nama_pengirim = view.findViewById(R.id.setup_nama_pengirim);
        linier_fisik = view.findViewById(R.id.linier_fisik);
        radio_fisik = view.findViewById(R.id.radio_fisik);
        nama_delivery = view.findViewById(R.id.nama_delivery);
        radio_digital = view.findViewById(R.id.radio_digital);
        jarak_delivery_minimal = view.findViewById(R.id.jarak_delivery_minimal);

        radio_delivery = view.findViewById(R.id.radio_delivery);
        txt_delivery = view.findViewById(R.id.txt_delivery);

        kostum_ekspedisi_edit = view.findViewById(R.id.kostum_ekspedisi_edit);
        harga_delivery_minimal = view.findViewById(R.id.harga_delivery_minimal);

        // New delivery holder. Any earlier location pick or tariff is discarded if this method
        // runs again.
        data_delivery = new addDelivery();
        txt_deskripsi_delivery = view.findViewById(R.id.txt_deskripsi_delivery);
        setup_pandu = view.findViewById(R.id.setup_pandu);
        setup_first = view.findViewById(R.id.setup_first);
        setup_jet = view.findViewById(R.id.setup_jet);
        setup_lion = view.findViewById(R.id.setup_lion);
        setup_ninja = view.findViewById(R.id.setup_ninja);
        setup_pahala = view.findViewById(R.id.setup_pahala);
        setup_sc = view.findViewById(R.id.setup_sc);
        setup_antaraja = view.findViewById(R.id.setup_antaraja);
        setup_ide = view.findViewById(R.id.setup_ide);
        group_radio_biaya = view.findViewById(R.id.group_radio_biaya);
        linier_biayatambahan = view.findViewById(R.id.linier_biayatambahan);
        txt_biayatambahan = view.findViewById(R.id.txt_biayatambahan);
        txt_judul_biaya = view.findViewById(R.id.txt_judul_biaya);
        check_tambahan_saldo = view.findViewById(R.id.check_tambahan_saldo);
        check_tambahan_rek = view.findViewById(R.id.check_tambahan_rek);
        check_tambahan_cod = view.findViewById(R.id.check_tambahan_cod);

        jne_set_oke = view.findViewById(R.id.jne_set_oke);
        jne_set_reg = view.findViewById(R.id.jne_set_reg);
        jne_set_yes = view.findViewById(R.id.jne_set_yes);
        linier_jne_setup = view.findViewById(R.id.linier_jne_setup);

        // The extra couriers are in a collapsible section. The button expands or collapses it with
        // animation, and it does not change which couriers are checked.
        final ExpandableLayout layout_kurir = view.findViewById(R.id.layout_kurir_lainnya);
        final Button ekspand_kurir = view.findViewById(R.id.ekspand_kurir);
        ekspand_kurir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_kurir.toggle(true);
            }
        });



        // Digital products need no shipping, so this hides both the courier section and the
        // delivery section. The COD checkbox keeps whatever state it had.
        radio_digital.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    linier_fisik.setVisibility(View.GONE);
                    txt_delivery.setVisibility(View.GONE);
                    button_pilih_delivery.setVisibility(View.GONE);
                    linier_delivery.setVisibility(View.GONE);
                }
            }
        });
        // Physical mode shows the courier list and hides the delivery controls. It unchecks COD,
        // which through setup_cod's listener also hides and clears the COD radio group, then makes
        // COD selectable.
        radio_fisik.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    linier_fisik.setVisibility(View.VISIBLE);
                    txt_delivery.setVisibility(View.GONE);
                    button_pilih_delivery.setVisibility(View.GONE);
                    linier_delivery.setVisibility(View.GONE);
                    setup_cod.setChecked(false);
                    setup_cod.setVisibility(View.VISIBLE);
                }
            }
        });
        // Delivery mode shows both the courier list and the delivery controls. It turns COD off
        // and hides it, so no COD option can be saved alongside local delivery.
        radio_delivery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    linier_fisik.setVisibility(View.VISIBLE);
                    txt_delivery.setVisibility(View.VISIBLE);
                    button_pilih_delivery.setVisibility(View.VISIBLE);
                    linier_delivery.setVisibility(View.VISIBLE);
                    setup_cod.setChecked(false);
                    setup_cod.setVisibility(View.GONE);
                }
            }
        });
        // Opens the map picker. Its result comes back to onActivityResult with the same code, 47.
        button_pilih_delivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), DeliveryMapActivity.class);
                startActivityForResult(i, 47);
            }
        });


        // Runs after the three mode listeners are attached, so a change from the layout's initial
        // state goes through the physical listener and sets matching visibility. At this point
        // setup_cod has no listener yet.
        radio_fisik.setChecked(true);
        // Validation runs every check instead of stopping at the first failure, so each bad field
        // gets its own error. Because each failure calls requestFocus, the last failing field ends
        // up focused. Example: with both name and phone empty, the phone field gets focus.
        // simpanAlamat is called only when nothing failed.
        simpan_setup_alamat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean failed = false;
                String maks = maks_km.getText().toString();

                if (TextUtils.isEmpty(setup_nama_pengirim.getText().toString())) {
                    failed = true;
                    setup_nama_pengirim.setError("Masukkkan nama pengirim");
                    setup_nama_pengirim.requestFocus();
                }

                if (TextUtils.isEmpty(setup_no_hp.getText().toString())) {
                    failed = true;
                    setup_no_hp.setError("Masukkkan nomor hp pengirim");
                    setup_no_hp.requestFocus();
                }

                // In delivery mode the four tariff fields are checked and copied into
                // data_delivery as each one passes. A field that fails leaves its earlier value in
                // data_delivery, but the save is still blocked by failed.
                if (radio_delivery.isChecked()) {
                    // The minimum distance must be digits only and must not be exactly "0". Only
                    // the literal "0" is rejected, so "10" passes and "05" also passes the digit
                    // test.
                    if (TextUtils.isEmpty(jarak_delivery_minimal.getText().toString()) || !TextUtils.isDigitsOnly(jarak_delivery_minimal.getText().toString()) || jarak_delivery_minimal.getText().toString().equals("0")) {
                        failed = true;
                        jarak_delivery_minimal.setError("Masukkan harga jarak minimal delivery");
                        jarak_delivery_minimal.requestFocus();
                    } else {
                        data_delivery.setMin_km(jarak_delivery_minimal.getText().toString());
                    }

                    // Currency fields are read through getCleanIntValue / getCleanIntValueString
                    // rather than the raw text, which is used here only for the emptiness test.
                    if (TextUtils.isEmpty(harga_delivery_minimal.getText().toString()) || harga_delivery_minimal.getCleanIntValue() < 0) {
                        failed = true;
                        harga_delivery_minimal.setError("Masukkan harga jika dibawah jarak minimal");
                        harga_delivery_minimal.requestFocus();
                    } else {
                        data_delivery.setHarga_minimal(harga_delivery_minimal.getCleanIntValueString());
                    }

                    // Same rule as the minimum distance: the maximum distance must be non-empty,
                    // digits only and not the literal "0".
                    if (TextUtils.isEmpty(maks) || !TextUtils.isDigitsOnly(maks) || maks.equals("0")) {
                        failed = true;
                        maks_km.setError("Silahkan masukkan jarak maksimum pengiriman dalam kilometer");
                        maks_km.requestFocus();
                    } else {
                        data_delivery.setMaks_km(maks);
                    }

                    if (TextUtils.isEmpty(harga_km.getText().toString()) || harga_km.getCleanIntValue() < 0) {
                        failed = true;
                        harga_km.setError("Masukkan harga ongkir perkilometer");
                        harga_km.requestFocus();
                    } else {
                        data_delivery.setHarga_km(harga_km.getCleanIntValueString());
                    }
                }else{
                    // Outside delivery mode at least one courier or COD must be checked, but only
                    // when physical mode is on. In digital mode this condition is false and no
                    // courier is required. The custom courier checkbox also counts as a choice.
                    if (!setup_jne.isChecked() && !setup_tiki.isChecked() && !setup_pos.isChecked() && !setup_jnt.isChecked() && !setup_sicepat.isChecked() && !setup_cod.isChecked() && !setup_wahana.isChecked() && !setup_sap.isChecked() && !setup_pandu.isChecked() && !setup_first.isChecked() && !setup_jet.isChecked() && !setup_lion.isChecked() && !setup_ninja.isChecked() && !setup_pahala.isChecked() && !setup_antaraja.isChecked() && !setup_kostum.isChecked() && !setup_sc.isChecked() && !setup_ide.isChecked() && radio_fisik.isChecked()) {
                        failed = true;
                        setup_jne.setError("Salah satu ekspedisi harus di centang");
                        setup_jne.requestFocus();

                        Toasty.warning(getActivity(), "Silahkan pilih ekspedisi yang didukung lokasi ini", Toast.LENGTH_LONG, true).show();
                    }
                }



                // Runs in every mode. If a custom courier is enabled, both its name and its price
                // must be filled in. The name is checked first, so an empty name is reported even
                // when the price is also empty.
                if (setup_kostum.isChecked()) {
                    if (!TextUtils.isEmpty(kostum_ekspedisi_edit.getText().toString())) {
                        if (!TextUtils.isEmpty(harga_kostum_ongkir.getCleanIntValueString())) {

                        }else{
                            failed = true;
                            Toasty.warning(getActivity(), "Silahkan isi harga ongkir", Toast.LENGTH_LONG).show();
                            GueUtils.showKeyboard(getActivity(), harga_kostum_ongkir);
                        }
                    }else{
                        failed = true;
                        Toasty.warning(getActivity(), "Silahkan isi nama ekspedisi", Toast.LENGTH_LONG).show();
                        GueUtils.showKeyboard(getActivity(), kostum_ekspedisi_edit);
                    }
                }

                // The extra-fee checks are an else-if chain, so only the first problem is
                // reported. The order is: empty amount, amount below 1 or starting with "0", over
                // 100 in percent mode, and then an empty fee title.
                if (check_biayatambahan.isChecked()){
                    if (TextUtils.isEmpty(txt_biayatambahan.getCleanIntValueString())){
                        failed = true;
                        txt_biayatambahan.setError("Masukkan jumlah biaya tambahan");
                        txt_biayatambahan.requestFocus();
                    }else if (txt_biayatambahan.getCleanIntValue() < 1 || txt_biayatambahan.getCleanIntValueString().startsWith("0")){
                        failed = true;
                        txt_biayatambahan.setError("Biaya tambahan tidak boleh 0");
                        txt_biayatambahan.requestFocus();
                    }else if (group_radio_biaya.getCheckedRadioButtonId() == R.id.radio_tambahan_persen && txt_biayatambahan.getCleanIntValue() > 100){
                        failed = true;
                        txt_biayatambahan.setError("Jumlah persen tidak boleh lebih dari 100%");
                        txt_biayatambahan.requestFocus();
                    }else if (TextUtils.isEmpty(txt_judul_biaya.getText().toString())){
                        failed = true;
                        txt_judul_biaya.setError("Silahkan masukkan nama biaya ini");
                        txt_judul_biaya.requestFocus();
                    }
                }

                if (!failed) {
                    simpanAlamat();
                }
            }
        });


        // Shows the extra-fee inputs only while the fee is enabled. Unchecking hides them, but
        // their values stay in the fields.
        check_biayatambahan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    linier_biayatambahan.setVisibility(View.VISIBLE);
                }else{
                    linier_biayatambahan.setVisibility(View.GONE);
                }
            }
        });
        // Starts the fee field in percent mode to match the default state of the group below. The
        // group listener switches it between percent and currency input.
        txt_biayatambahan.setNotCurrency("Jumlah % dari total pembelian");
        group_radio_biaya.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.radio_tambahan_persen){
                    txt_biayatambahan.setNotCurrency("Jumlah % dari total pembelian");
                }else{
                    txt_biayatambahan.setIsCurrency("Jumlah Biaya Tambahan (Rp)");
                }
            }
        });
        // JNE service options (OKE/REG/YES) are visible only while JNE itself is checked.
        setup_jne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    linier_jne_setup.setVisibility(View.VISIBLE);
                }else{
                    linier_jne_setup.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds the form map for OkhttpRequester. The "url" entry gives the endpoint and every other
     * entry is a field. Request 4 is sent from one of three branches: digital, physical, or
     * delivery with a complete location. Any exception on the way, such as a missing spinner
     * selection or an unloaded subdistrict map, shows a generic error toast and sends nothing.
     */
    private void simpanAlamat() {
        try {
            JSONArray array_ekspedisi = new JSONArray();
            HashMap<String, String> data = new HashMap<>();
            // The endpoint is built by appending the script path to the base string resource
            // R.string.help.
            data.put("url", getString(R.string.help) + "toko/alamat/simpan_alamat_v2.php");
            data.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
            data.put("nama_pengirim", setup_nama_pengirim.getText().toString());
            data.put("no_hp", setup_no_hp.getText().toString());


            JSONObject object_all = new JSONObject();
            // data_tambahan is a JSON string that is always sent, possibly as "{}". setting_biaya
            // carries tipe "persen" or "fix", the clean integer amount, the title, and c_saldo /
            // c_rek / c_cod. Each of those three flags is present only when it is true.
            if (check_biayatambahan.isChecked()){
                JSONObject object = new JSONObject();
                if (group_radio_biaya.getCheckedRadioButtonId() == R.id.radio_tambahan_persen){
                    object.put("tipe", "persen");
                }else{
                    object.put("tipe", "fix");
                }
                object.put("jumlah_biaya", txt_biayatambahan.getCleanIntValue());
                object.put("nama_biaya", txt_judul_biaya.getText().toString());
                if (check_tambahan_saldo.isChecked()){
                    object.put("c_saldo", true);
                }
                if (check_tambahan_rek.isChecked()){
                    object.put("c_rek", true);
                }
                if (check_tambahan_cod.isChecked()){
                    object.put("c_cod", true);
                }
                object_all.put("setting_biaya", object);
            }

            // setting_jne is sent only when JNE is checked and at least one of its services is
            // selected. The object then lists all three services as booleans. Example: only REG
            // ticked gives oke false, reg true, yes false.
            if (setup_jne.isChecked()){
                if (jne_set_oke.isChecked() || jne_set_reg.isChecked() || jne_set_yes.isChecked()){
                    JSONObject object = new JSONObject();
                    object.put("oke", jne_set_oke.isChecked());
                    object.put("reg", jne_set_reg.isChecked());
                    object.put("yes", jne_set_yes.isChecked());
                    object_all.put("setting_jne", object);
                }
            }
            data.put("data_tambahan", object_all.toString());

            // Digital products skip the location spinners and send fixed placeholder values. The
            // only entry in set_ekspedisi is "PRODUK DIGITAL", so courier and COD selections are
            // ignored here.
            if (radio_digital.isChecked()) {
                data.put("provinsi", "PRODUK DIGITAL");
                data.put("kota", "-");
                data.put("kode_pos", "-");
                data.put("nomor_origin", "0");
                data.put("kecamatan", "0");
                array_ekspedisi.put("PRODUK DIGITAL");
                data.put("set_ekspedisi", array_ekspedisi.toString());


                new OkhttpRequester(getActivity(), data, 4, this);
                GueUtils.showSimpleProgressDialog(getActivity(), "", "Menyimpan Alamat", false);
            } else {
                // Province, city and subdistrict are sent by their displayed names, and the
                // subdistrict's id is also sent as nomor_origin. All of these come from the
                // spinners' current selections.
                data.put("provinsi", spinner_setup_provinsi.getSelectedItem().toString());
                data.put("kota", spinner_setup_kota.getSelectedItem().toString());
                data.put("kode_pos", kode_pos);
                // The subdistrict id is looked up by position in mapKecamatan. This throws if no
                // subdistrict list has been parsed yet, and the outer catch turns that into the
                // generic error toast.
                data.put("nomor_origin", mapKecamatan.get(spinner_kecamatan.getSelectedItemPosition()));
                data.put("kecamatan", spinner_kecamatan.getSelectedItem().toString());


                // Couriers are added to set_ekspedisi in this fixed order, using the codes the
                // server expects. Example: JNE and SICEPAT checked give ["JNE","SICEPAT"].
                if (setup_jne.isChecked()) array_ekspedisi.put("JNE");
                if (setup_tiki.isChecked()) array_ekspedisi.put("TIKI");
                if (setup_pos.isChecked()) array_ekspedisi.put("POS");
                if (setup_jnt.isChecked()) array_ekspedisi.put("JNT");
                if (setup_sicepat.isChecked()) array_ekspedisi.put("SICEPAT");
                if (setup_wahana.isChecked()) array_ekspedisi.put("WAHANA");
                if (setup_sap.isChecked()) array_ekspedisi.put("SAP");
                if (setup_pandu.isChecked()) array_ekspedisi.put("PANDU");
                if (setup_first.isChecked()) array_ekspedisi.put("FIRST");
                if (setup_jet.isChecked()) array_ekspedisi.put("JET");
                if (setup_lion.isChecked()) array_ekspedisi.put("LION");
                if (setup_ninja.isChecked()) array_ekspedisi.put("NINJA");
                if (setup_pahala.isChecked()) array_ekspedisi.put("PAHALA");
                if (setup_antaraja.isChecked()) array_ekspedisi.put("ANTERAJA");
                if (setup_ide.isChecked()) array_ekspedisi.put("IDE");
                if (setup_sc.isChecked()) array_ekspedisi.put("SENTRAL");


                // The two courier COD choices are exclusive here. SiCepat COD is also sent as "COD
                // JNT" and is told apart only by the extra using_sicepat=true field.
                if (cod_jnt.isChecked()) {
                    array_ekspedisi.put("COD JNT");
                } else if (cod_sicepat.isChecked()) {
                    array_ekspedisi.put("COD JNT");
                    data.put("using_sicepat", "true");
                }
                // Manual COD is checked on its own, outside the if/else above.
                if (cod_manual.isChecked()) array_ekspedisi.put("COD MANUAL");
                // A custom courier adds kostum=kostum and a JSON object holding its name and clean
                // price. If building that JSON fails, both entries are left out and the save still
                // goes ahead.
                if (setup_kostum.isChecked()) {
                    try {
                        JSONObject object_kostum = new JSONObject();
                        object_kostum.put("nama_kostum_ekspedisi", kostum_ekspedisi_edit.getText().toString());
                        object_kostum.put("harga_kostum_ongkir", harga_kostum_ongkir.getCleanIntValueString());
                        data.put("kostum", "kostum");
                        data.put("data_kostum_ekspedisi", object_kostum.toString());
                    } catch (JSONException e) {
                    }
                }

                // Delivery mode needs every delivery field. The location only comes from the map
                // picker, so if no location was picked, or the picker returned empty values, the
                // toast asks for it again and no request is sent. "DELIVERY" is added last, after
                // any checked couriers.
                if (radio_delivery.isChecked()){
                    if (!TextUtils.isEmpty(data_delivery.getHarga_km())
                            && !TextUtils.isEmpty(data_delivery.getLat())
                            && !TextUtils.isEmpty(data_delivery.getLng())
                            && !TextUtils.isEmpty(data_delivery.getHarga_minimal())
                            && !TextUtils.isEmpty(data_delivery.getMin_km())
                            && !TextUtils.isEmpty(data_delivery.getMaks_km())
                            && !TextUtils.isEmpty(data_delivery.getNama_lokasi())){

                        JSONObject object_delivery = new JSONObject();
                        object_delivery.put("lat", data_delivery.getLat());
                        object_delivery.put("lng", data_delivery.getLng());
                        object_delivery.put("lokasi_client", data_delivery.getNama_lokasi());
                        object_delivery.put("harga_km", data_delivery.getHarga_km());
                        object_delivery.put("max_km", data_delivery.getMaks_km());
                        object_delivery.put("min_km", data_delivery.getMin_km());
                        object_delivery.put("harga_minimal_km", data_delivery.getHarga_minimal());

                        array_ekspedisi.put("DELIVERY");
                        data.put("delivery_setting", object_delivery.toString());
                        data.put("set_ekspedisi", array_ekspedisi.toString());

                        new OkhttpRequester(getActivity(), data, 4, this);
                        GueUtils.showSimpleProgressDialog(getActivity(), "", "Menyimpan Alamat", false);
                    }else{
                        Toasty.error(getActivity(), "Silahkan ambil lokasi delivery lagi", Toast.LENGTH_LONG).show();
                    }
                }else{
                    // Physical mode without delivery sends the collected couriers. Validation has
                    // already ensured at least one courier or COD choice.
                    data.put("set_ekspedisi", array_ekspedisi.toString());
                    new OkhttpRequester(getActivity(), data, 4, this);
                    GueUtils.showSimpleProgressDialog(getActivity(), "", "Menyimpan Alamat", false);
                }

            }
        } catch (JSONException e) {
            // The JSON exception and all other exceptions get the same toast. No request is made
            // in either case, and the dialog stays open.
            Toasty.error(getActivity(), "Terjadi kesalahan, silahkan restart app alrozo dan coba kembali").show();
        }catch (Exception e){
            Toasty.error(getActivity(), "Terjadi kesalahan, silahkan restart app alrozo dan coba kembali").show();
        }
    }

    /**
     * Inflates the layout and binds only the widgets needed before the location data loads. The
     * bundled province parse at the next step also runs initialize(). The listeners below it need
     * the widgets that initialize() binds, so that call must stay ahead of them.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.dialog_add_alamat, container, false);

        ImageButton button_close = view.findViewById(R.id.button_close);
        setup_no_hp = view.findViewById(R.id.setup_no_hp);
        spinner_setup_provinsi = view.findViewById(R.id.spinner_setup_provinsi);
        spinner_setup_kota = view.findViewById(R.id.spinner_setup_kota);
        spinner_kecamatan = view.findViewById(R.id.spinner_kecamatan);
        add_alamat_progres = view.findViewById(R.id.add_alamat_progres);

        // Loads the province list from a bundled string resource rather than from the network. On
        // success this fills the province spinner and runs initialize().
        cek_ongkir_provinsi(getString(R.string.provinsi));

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Turning COD on shows the COD options and preselects manual COD. Turning it off hides
        // them and clears the radio group, so simpanAlamat adds no COD entry.
        setup_cod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    radio_cod.setVisibility(View.VISIBLE);
                    cod_manual.setChecked(true);
                } else {
                    radio_cod.setVisibility(View.GONE);
                    radio_cod.clearCheck();
                }
            }
        });

        // Shows the custom courier inputs and opens the keyboard on the name field. Hiding them
        // keeps the typed values, but they are only sent while the box is checked.
        setup_kostum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    linier_kostum_ekspedisi.setVisibility(View.VISIBLE);
                    GueUtils.showKeyboard(getActivity(), kostum_ekspedisi_edit);
                } else {
                    linier_kostum_ekspedisi.setVisibility(View.GONE);
                }
            }
        });

        // Shows an acknowledgement dialog every time JNT COD becomes checked. Dismissing it leaves
        // the option selected.
        cod_jnt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle("Perhatian")
                            .setMessage("Ongkir COD JNT didapat dari ongkir ekspedisi, mungkin akan terdapat perbedaan jumlah ongkos kirim.\n\nalroZo tidak berkerja sama dengan pihak JNT untuk pembayaran COD, jadi pastikan anda telah berkerjasama dengan JNT ataupun melalui pihak ketiga (seperti Shopee/Tokped) dalam pembayaran bertipe COD ini.")
                            .setPositiveButton("Saya mengerti", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(R.drawable.ic_warning_48px)
                            .show();
                }
            }
        });

        // Same warning flow as for JNT COD, shown whenever SiCepat COD becomes checked.
        cod_sicepat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle("Perhatian")
                            .setMessage("Ongkir COD SICEPAT SIUNTUNG didapat dari ongkir ekspedisi, mungkin akan terdapat perbedaan jumlah ongkos kirim.\n\nalroZo tidak berkerja sama dengan pihak SICEPAT untuk pembayaran COD, jadi pastikan anda telah berkerjasama dengan JNT ataupun melalui pihak ketiga (seperti Shopee/Tokped) dalam pembayaran bertipe COD ini.")
                            .setPositiveButton("Saya mengerti", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(R.drawable.ic_warning_48px)
                            .show();
                }
            }
        });

        return view;
    }

    /**
     * Timeouts are ignored. A pending spinner load leaves the progress bar as it is, and a save
     * timeout neither reports to the host nor closes the dialog.
     */
    @Override
    public void onTimeOut(int requestCode) {
    }

    /**
     * Routes each reply by request code. A city reply replaces the city spinner, and a subdistrict
     * reply replaces the subdistrict spinner and hides the progress bar. A save reply is judged by
     * GueUtils.cek_status, reported to the host as "ok" or "gagal", and the dialog is dismissed in
     * both cases.
     */
    @Override
    public void onTaskCompleted(String hasil, int REQUEST) {
        // 2: city list, 3: subdistrict list, 4: save result
        if (REQUEST == 2) {
            cek_ongkir_kota(hasil);
        } else if (REQUEST == 3) {
            cek_ongkir_kecamatan(hasil);
            add_alamat_progres.setVisibility(View.GONE);
        } else if (REQUEST == 4) {
            if (GueUtils.cek_status(getActivity(), hasil)) {
                mCallback.onSelectedData("ok");
                dismiss();
            } else {
                mCallback.onSelectedData("gagal");
                dismiss();
            }
        }
    }

    /**
     * Parses a RajaOngkir-style payload ({"rajaongkir":{"results":[...]}}) into province labels
     * and position-to-id entries. It then installs the adapter and listener and calls
     * initialize(). If the payload is not valid JSON in that shape, a general failure message is
     * shown and initialize() is not reached.
     */
    protected void cek_ongkir_provinsi(String hasil) {
        mapProvinsi = new LinkedHashMap<Integer, String>();
        try {
            JSONObject obj = new JSONObject(hasil);
            String st = obj.toString().replace("\\", "");
            JSONObject query = obj.getJSONObject("rajaongkir");
            JSONArray resultArray = query.getJSONArray("results");
            spinnerProvinsi = new String[resultArray.length()];

            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject jsonObj = resultArray.getJSONObject(i);
                // optString returns "" when province_id is missing, so a malformed entry still
                // takes a position and maps to an empty id.
                mapProvinsi.put(i, jsonObj.optString("province_id"));
                spinnerProvinsi[i] = jsonObj.optString("province");
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, spinnerProvinsi);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_setup_provinsi.setAdapter(adapter);

            // The first province loads its cities from a bundled resource. Any other province asks
            // the server with its province_id as request 2, and shows the progress bar until
            // cek_ongkir_kota runs from onTaskCompleted.
            spinner_setup_provinsi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int posisi, long l) {
                    if (posisi == 0) {
                        cek_ongkir_kota(getActivity().getString(R.string.kota));
                    } else {
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("url", DialogAddAlm.this.getString(R.string.help) + "toko/alamat/get_kota.php");
                        data.put("id_provinsi", mapProvinsi.get(spinner_setup_provinsi.getSelectedItemPosition()));

                        new OkhttpRequester(getActivity(), data, 2, DialogAddAlm.this);
                        add_alamat_progres.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Runs only after the province spinner is ready. It binds every other widget,
            // including the delivery text fields that the subdistrict parser attaches watchers to.
            initialize();
        } catch (JSONException e) {
            GueUtils.gagalUmum(getActivity());
            e.printStackTrace();
        }
    }

    /**
     * Parses a city payload the same way as the province parser. It rebuilds spinnerKota, postal
     * and mapKota together so that their indexes line up. Setting the adapter makes the city
     * listener run for the new selection, which updates kode_pos and loads the matching
     * subdistricts.
     */
    protected void cek_ongkir_kota(String hasil) {
        mapKota = new LinkedHashMap<Integer, String>();
        try {
            JSONObject obj = new JSONObject(hasil);
            String st = obj.toString().replace("\\", "");
            JSONObject query = obj.getJSONObject("rajaongkir");
            JSONArray resultArray = query.getJSONArray("results");
            spinnerKota = new String[resultArray.length()];
            postal = new String[resultArray.length()];

            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject jsonObj = resultArray.getJSONObject(i);
                mapKota.put(i, jsonObj.optString("city_id"));
                spinnerKota[i] = jsonObj.optString("city_name");
                // An empty string is stored when a city has no postal_code, and that empty value
                // is what gets saved as kode_pos.
                postal[i] = jsonObj.optString("postal_code");
            }

            ArrayAdapter<String> kota = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, spinnerKota);
            kota.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_setup_kota.setAdapter(kota);

            // The bundled subdistrict path hides the progress bar directly. The network path shows
            // it here, and onTaskCompleted hides it again when request 3 returns.
            spinner_setup_kota.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int posisi, long l) {
                    // Only the first province with its first city uses the bundled subdistrict
                    // list. Every other combination fetches from the server (request 3). kode_pos
                    // is updated on both paths from the city shown at posisi.
                    if (spinner_setup_provinsi.getSelectedItemPosition() == 0 && posisi == 0) {
                        kode_pos = postal[posisi];
                        cek_ongkir_kecamatan(getActivity().getString(R.string.kecamatan));
                        add_alamat_progres.setVisibility(View.GONE);
                    } else {
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("url", DialogAddAlm.this.getString(R.string.help) + "toko/alamat/get_kecamatan.php");
                        data.put("city_id", mapKota.get(spinner_setup_kota.getSelectedItemPosition()));

                        new OkhttpRequester(getActivity(), data, 3, DialogAddAlm.this);

                        kode_pos = postal[posisi];
                        add_alamat_progres.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (JSONException e) {
            GueUtils.gagalUmum(getActivity());
            e.printStackTrace();
        }

    }

    /**
     * Parses a subdistrict payload into labels and mapKecamatan ids that are read at save time.
     * Each successful parse also adds one text watcher to each of the four delivery tariff fields,
     * and every watcher refreshes the tariff description.
     */
    protected void cek_ongkir_kecamatan(String hasil) {
        mapKecamatan = new LinkedHashMap<Integer, String>();
        try {
            JSONObject obj = new JSONObject(hasil);
            String st = obj.toString().replace("\\", "");
            JSONObject query = obj.getJSONObject("rajaongkir");
            JSONArray resultArray = query.getJSONArray("results");
            spinnerKecamatan = new String[resultArray.length()];

            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject jsonObj = resultArray.getJSONObject(i);
                // simpanAlamat sends this id as nomor_origin, looked up by the selected spinner
                // position.
                mapKecamatan.put(i, jsonObj.optString("subdistrict_id"));
                spinnerKecamatan[i] = jsonObj.optString("subdistrict_name");
            }

            ArrayAdapter<String> adapterKecamatan = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, spinnerKecamatan);
            adapterKecamatan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_kecamatan.setAdapter(adapterKecamatan);

            // Selecting a subdistrict does nothing at once. The selection is read only when
            // saving.
            spinner_kecamatan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Each change to a tariff field rebuilds the delivery summary. harga_km,
            // jarak_delivery_minimal and maks_km are watched in the same way below.
            harga_delivery_minimal.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    onEditedJarak();
                }
            });
            harga_km.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    onEditedJarak();
                }
            });
            jarak_delivery_minimal.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    onEditedJarak();
                }
            });
            maks_km.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    onEditedJarak();
                }
            });
        } catch (JSONException e) {
            GueUtils.gagalUmum(getActivity());
            e.printStackTrace();
        }
    }

    /**
     * Builds a readable summary of the delivery tariff. It shows the summary only when all four
     * fields have text, and hides it otherwise. Example: minimum 3 km at 10000, 2000 per extra km
     * and a 20 km maximum describe a flat price under 3 km, 2000 added per km beyond that, and no
     * orders past 20 km.
     */
    private void onEditedJarak() {
        if (!TextUtils.isEmpty(harga_delivery_minimal.getText().toString())
                && !TextUtils.isEmpty(harga_km.getText().toString())
                && !TextUtils.isEmpty(jarak_delivery_minimal.getText().toString())
                && !TextUtils.isEmpty(maks_km.getText().toString())){
            StringBuilder s = new StringBuilder();
            s.append("Jika jarak pengiriman dibawah ");
            s.append(jarak_delivery_minimal.getText().toString() + " Km, ");
            s.append("maka harga ongkir yaitu ");
            // Prices are formatted with GueUtils.getAngkaHarga from the clean integer strings.
            // Distances are shown as typed.
            s.append(GueUtils.getAngkaHarga(harga_delivery_minimal.getCleanIntValueString()) + ".\n\n");
            s.append("Jika melebihi jarak minimal tersebut, maka ongkir akan ditambah ");
            s.append(GueUtils.getAngkaHarga(harga_km.getCleanIntValueString()));
            s.append(" per kilometer-nya.\n\n");
            s.append("Jika jarak melebihi ");
            s.append(maks_km.getText().toString() + " Km, maka produk tidak dapat dipesan.");

            txt_deskripsi_delivery.setText(s);
            txt_deskripsi_delivery.setVisibility(View.VISIBLE);
        }else{
            txt_deskripsi_delivery.setVisibility(View.GONE);
        }
    }
}
