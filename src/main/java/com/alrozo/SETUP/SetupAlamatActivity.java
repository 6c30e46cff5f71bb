/*
 * Collects a shop's sender address and supported couriers through three linked dropdowns, then
 * posts them to the backend. Provinces are parsed straight from a JSON string resource. Choosing a
 * province sends a city request (response type 2), and choosing a city sends a subdistrict request
 * (type 3). Each reply arrives in onTaskCompleted, which rebuilds the next spinner. The
 * position-to-id maps and the kode_pos field filled along the way feed the save request (type 4),
 * whose click handler is installed only once a subdistrict reply has been handled, and an "ok"
 * save reply moves on to SetupRekeningActivity.
 */
package com.alrozo.SETUP;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupAlamatActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    EditText setup_nama_pengirim,setup_no_hp;
    Spinner spinner_setup_provinsi, spinner_setup_kota,spinner_kecamatan;
    /**
     * Each map links a spinner position to the id from the same JSON entry, so spinner index i and
     * map key i describe one result; each map is rebuilt from scratch on every reply.
     */
    LinkedHashMap<Integer, String> mapProvinsi, mapKota, mapKecamatan;
    CheckBox setup_jne, setup_tiki, setup_pos, setup_jnt, setup_sicepat;
    ProgressBar progressBar_alamat;
    Button simpan_setup_alamat;
    /**
     * Postal code of the currently selected city; stays empty until a city has been selected, and
     * is sent unchanged with the save request.
     */
    String kode_pos = "";
    /**
     * Display labels for the three spinners, filled in the same order as the matching maps.
     */
    String[] spinnerProvinsi, spinnerKecamatan, spinnerKota;
    TextView lewati_alamat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is handed to GueUtils.transparentStatusbar instead of setContentView, and
        // every findViewById below depends on that call having inflated it.
        GueUtils.transparentStatusbar(this,R.layout.activity_setup_alamat);
        setup_nama_pengirim = findViewById(R.id.setup_nama_pengirim);
        setup_no_hp = findViewById(R.id.setup_no_hp);

        spinner_setup_provinsi = findViewById(R.id.spinner_setup_provinsi);
        spinner_setup_kota = findViewById(R.id.spinner_setup_kota);
        spinner_kecamatan = findViewById(R.id.spinner_kecamatan);
        progressBar_alamat = findViewById(R.id.progressBar_alamat);

        setup_jne = findViewById(R.id.setup_jne);
        setup_tiki = findViewById(R.id.setup_tiki);
        setup_pos = findViewById(R.id.setup_pos);
        setup_jnt = findViewById(R.id.setup_jnt);
        setup_sicepat = findViewById(R.id.setup_sicepat);

        simpan_setup_alamat = findViewById(R.id.simpan_setup_alamat);
        lewati_alamat = findViewById(R.id.lewati_alamat);

        // data spinner provinsi,kota dan kecamatan
        // mendapatkan provinsi
        cek_ongkir_provinsi(getString(R.string.provinsi));
        // Skipping opens the bank account screen without saving anything and, unlike a successful
        // save, leaves this activity on the back stack.
        lewati_alamat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SetupAlamatActivity.this,SetupRekeningActivity.class);
                startActivity(i);
            }
        });
    }


    @Override
    public void onTaskCompleted(String response, int responseType) {
        // Response types match the codes passed to OkhttpRequester in this class: 2 for cities, 3
        // for subdistricts, 4 for the save result; any other code is ignored.
        if (responseType == 2) {
            // ini callback kota
            cek_ongkir_kota(response);
        } else if (responseType == 3) {
            cek_ongkir_kecamatan(response);
            // The progress bar shown on province or city selection is hidden only here, so it
            // stays visible across the city reply until the chained subdistrict reply arrives.
            progressBar_alamat.setVisibility(View.GONE);
        }else if (responseType == 4) {
            get_status_simpan(response);
        }
    }

    /**
     * Expects a body shaped like {"data":[{"status":"ok"}]}; any other status, an empty data array
     * or malformed JSON leaves the user on this screen with no message.
     */
    private void get_status_simpan(String response) {
        try {
            JSONObject object = new JSONObject(response);
            object.toString().replace("\\", "");
            JSONArray jsonObject2 = object.getJSONArray("data");
            JSONObject jsonObject4 = jsonObject2.getJSONObject(0);

            String status = jsonObject4.optString("status");
            if (status.equals("ok")) {
                // finish() removes the address screen so that pressing back on the account screen
                // does not return here.
                startActivity(new Intent(this,SetupRekeningActivity.class));
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives the province list from a string resource rather than the network, so the first
     * spinner fills without a request; the JSON must hold rajaongkir.results entries with
     * province_id and province.
     */
    protected void cek_ongkir_provinsi(String result) {
        mapProvinsi = new LinkedHashMap<>();
        try {
            JSONObject object = new JSONObject(result);
            object.toString().replace("\\", "");
            JSONObject jsonObject1 = object.getJSONObject("rajaongkir");
            JSONArray jsonArray = jsonObject1.getJSONArray("results");

            spinnerProvinsi = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);


                // Example: results [{province_id:"1",province:"A"},{province_id:"2",province:"B"}]
                // give labels A,B and map {0:"1",1:"2"}, so picking B later sends id_provinsi "2".
                mapProvinsi.put(i, jsonObject2.optString("province_id"));
                spinnerProvinsi[i] = jsonObject2.optString("province");

            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                    this, android.R.layout.simple_spinner_item, spinnerProvinsi);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_setup_provinsi.setAdapter(dataAdapter);
            // A Spinner also reports its first selection after an adapter is set, so the cities of
            // the first province are requested without any user action.
            spinner_setup_provinsi.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            HashMap<String, String> stringStringHashMap = new HashMap<>();
                            stringStringHashMap.put("url", getString(R.string.help) + "toko/alamat/get_kota.php");
                            // The id is looked up by the spinner's current position in
                            // mapProvinsi, which is why the map keys must stay aligned with
                            // spinnerProvinsi.
                            stringStringHashMap.put("id_provinsi", mapProvinsi.get(spinner_setup_provinsi.getSelectedItemPosition()));
                            new OkhttpRequester(SetupAlamatActivity.this, stringStringHashMap, 2, SetupAlamatActivity.this);
                            progressBar_alamat.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    }
            );

        } catch (JSONException e) {
            // On a parse failure the province spinner stays empty, so no city request is made.
            GueUtils.gagalUmum(this);
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the city spinner from a type 2 reply, keeping city_id per position in mapKota and
     * postal codes in a local array captured by the listener.
     */
    protected void cek_ongkir_kota(String result) {
        mapKota = new LinkedHashMap<>();
        try {
            JSONObject object = new JSONObject(result);
            object.toString().replace("\\", "");
            JSONObject jsonObject1 = object.getJSONObject("rajaongkir");
            JSONArray jsonArray = jsonObject1.getJSONArray("results");
            spinnerKota = new String[jsonArray.length()];
            // A local array rather than a field, so each reply's listener reads the postal codes
            // of its own list.
            String[] pos_all = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                mapKota.put(i, jsonObject2.optString("city_id"));
                spinnerKota[i] = jsonObject2.optString("city_name");
                pos_all[i] = jsonObject2.optString("postal_code");
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                    this, android.R.layout.simple_spinner_item, spinnerKota);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_setup_kota.setAdapter(dataAdapter);
            spinner_setup_kota.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            HashMap<String, String> stringStringHashMap = new HashMap<>();
                            stringStringHashMap.put("url", getString(R.string.help) + "toko/alamat/get_kecamatan.php");
                            stringStringHashMap.put("city_id", mapKota.get(spinner_setup_kota.getSelectedItemPosition()));
                            new OkhttpRequester(SetupAlamatActivity.this, stringStringHashMap, 3, SetupAlamatActivity.this);
                            // Example: with postal codes ["111","222"], selecting position 1 sets
                            // kode_pos to "222" while the subdistrict request for that city is
                            // under way.
                            kode_pos = pos_all[position];
                            progressBar_alamat.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
        } catch (JSONException e) {
            GueUtils.gagalUmum(this);
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the subdistrict spinner from a type 3 reply and then attaches the save handler, so
     * the save button does nothing until the first subdistrict reply has been handled; each later
     * reply replaces the handler with an equivalent one.
     */
    protected void cek_ongkir_kecamatan(String result) {
        mapKecamatan = new LinkedHashMap<>();
        try {
            JSONObject object = new JSONObject(result);
            object.toString().replace("\\", "");
            JSONObject jsonObject1 = object.getJSONObject("rajaongkir");
            JSONArray jsonArray = jsonObject1.getJSONArray("results");
            spinnerKecamatan = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                // The subdistrict id stored here is what the save request sends as nomor_origin.
                mapKecamatan.put(i, jsonObject2.optString("subdistrict_id"));
                spinnerKecamatan[i] = jsonObject2.optString("subdistrict_name");
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                    this, android.R.layout.simple_spinner_item, spinnerKecamatan);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_kecamatan.setAdapter(dataAdapter);
            // Selecting a subdistrict needs no further request; its position is read only when
            // saving.
            spinner_kecamatan.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
        } catch (JSONException e) {
            GueUtils.gagalUmum(this);
            e.printStackTrace();
        }

        simpan_setup_alamat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run as one else-if chain, so each tap flags only the first failing
                // item, in this order: sender name, phone, subdistrict, then at least one courier.
                Boolean cancel = false;

                if (TextUtils.isEmpty(setup_nama_pengirim.getText().toString())) {
                    setup_nama_pengirim.setError("Masukkkan nama pengirim");
                    setup_nama_pengirim.requestFocus();
                    cancel = true;
                } else if (TextUtils.isEmpty(setup_no_hp.getText().toString())) {
                    setup_no_hp.setError("Masukkkan nomor hp pengirim");
                    setup_no_hp.requestFocus();
                    cancel = true;
                } else if (spinner_kecamatan.getSelectedItem() == null) {
                    Toasty.warning(SetupAlamatActivity.this,"Silahkan pilih kecamatan",Toast.LENGTH_LONG,true).show();
                    cancel = true;
                } else if (!setup_jne.isChecked() && !setup_tiki.isChecked() && !setup_pos.isChecked() && !setup_jnt.isChecked() && !setup_sicepat.isChecked()) {
                    setup_jne.setError("Salah satu ekspedisi harus di centang");
                    setup_jne.requestFocus();
                    cancel = true;
                    Toasty.warning(SetupAlamatActivity.this,"Silahkan pilih ekspedisi yang didukung lokasi ini",Toast.LENGTH_LONG,true).show();

                }
                if (!cancel) {
                    HashMap<String, String> stringStringHashMap = new HashMap<>();
                    stringStringHashMap.put("url", getString(R.string.help) + "toko/alamat/simpan_alamat.php");
                    stringStringHashMap.put("id_aplikasi", GueUtils.id_aplikasi(SetupAlamatActivity.this));
                    stringStringHashMap.put("nama_pengirim", setup_nama_pengirim.getText().toString());
                    stringStringHashMap.put("no_hp", setup_no_hp.getText().toString());
                    // Province and city are sent by their display names, while the subdistrict is
                    // sent both by name and by id.
                    stringStringHashMap.put("provinsi", spinner_setup_provinsi.getSelectedItem().toString());
                    stringStringHashMap.put("kota", spinner_setup_kota.getSelectedItem().toString());
                    stringStringHashMap.put("kode_pos", kode_pos);
                    stringStringHashMap.put("nomor_origin", mapKecamatan.get(spinner_kecamatan.getSelectedItemPosition()));
                    stringStringHashMap.put("kecamatan", spinner_kecamatan.getSelectedItem().toString());

                    // Each checked courier is sent as a key whose value equals its own name, and
                    // unchecked couriers are left out of the request; for example, ticking only
                    // the first and last boxes sends just jne and sicepat.
                    if (setup_jne.isChecked()) {
                        stringStringHashMap.put("jne", "jne");
                    }

                    if (setup_tiki.isChecked()) {
                        stringStringHashMap.put("tiki", "tiki");
                    }


                    if (setup_pos.isChecked()) {
                        stringStringHashMap.put("pos", "pos");
                    }

                    if (setup_jnt.isChecked()) {
                        stringStringHashMap.put("jnt", "jnt");
                    }
                    if (setup_sicepat.isChecked()) {
                        stringStringHashMap.put("sicepat", "sicepat");
                    }

                    // The type 4 reply is handled by get_status_simpan.
                    new OkhttpRequester(SetupAlamatActivity.this, stringStringHashMap, 4, SetupAlamatActivity.this);
                    GueUtils.showSimpleProgressDialog(SetupAlamatActivity.this, "", "Menyimpan Alamat", false);
                }
            }
        });

    }

    /**
     * Timeouts are ignored for every request type, and no view state changes.
     */
    @Override
    public void onTimeOut(int responseType) {

    }


}
