/*
 * Collects the account for customer payments (a provider from a fixed list, an account number and
 * an owner name) and posts it to the backend as request type 1. The spinner listener records the
 * chosen list position in logo, which is sent as posisi alongside the provider label. An "ok"
 * reply, or tapping skip, opens MainActivity in a fresh task so the setup screens cannot be
 * reached with back; in this class, only the skip path writes the setup preference.
 */
package com.alrozo.SETUP;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.GueUtils;
import com.alrozo.NonBlockingRequester;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupRekeningActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    Spinner spinner_bank_setup;
    EditText nomor_rek_setup, nama_pemilik_setup;
    /**
     * Spinner position of the chosen provider as a decimal string, sent as posisi; null until the
     * spinner first reports a selection.
     */
    String logo = null;
    Button btn_simpan_rek_setup;
    TextView lewati_rekening;
    /**
     * Fixed list of 22 provider labels; a label's index is what logo records, so reordering the
     * entries changes the posisi sent for the same provider.
     */
    String[] rek = {
            "BCA",
            "BNI",
            "BNI SYARIAH",
            "BRI",
            "BRI SYARIAH",
            "MANDIRI",
            "MANDIRI SYARIAH",
            "OVO",
            "DANA",
            "JENIUS/BTPN",
            "GOPAY",
            "LINK AJA",
            "BANK SYARIAH INDONESIA",
            "BANK BTN",
            "BANK PANIN",
            "BANK PERMATA",
            "BANK CIMB NIAGA",
            "BANK OCBC NISP",
            "BANK DANAMON",
            "BANK MEGA",
            "MAYBANK",
            "BANK MUAMALAT"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_rekening);
        spinner_bank_setup = findViewById(R.id.spinner_bank_setup);
        nomor_rek_setup = findViewById(R.id.nomor_rek_setup);
        btn_simpan_rek_setup = findViewById(R.id.btn_simpan_rek_setup);
        lewati_rekening = findViewById(R.id.lewati_rekening);
        nama_pemilik_setup = findViewById(R.id.nama_pemilik_setup);



        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<>(

                this, android.R.layout.simple_spinner_item, rek);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_bank_setup.setAdapter(dataAdapter1);
        spinner_bank_setup.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Example: choosing the third entry gives position 2 and logo "2".
                        logo = String.valueOf(position);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {


                    }
                });

        btn_simpan_rek_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nomor = nomor_rek_setup.getText().toString();
                String nama = nama_pemilik_setup.getText().toString();
                String bank = spinner_bank_setup.getSelectedItem().toString();

                // The owner name is checked before the account number, and only the first missing
                // field is flagged; the number is not otherwise validated here.
                if (TextUtils.isEmpty(nama)) {
                    nama_pemilik_setup.setError("Masukkan nama pemilik bank/e-wallet");
                    nama_pemilik_setup.requestFocus();
                }else if (TextUtils.isEmpty(nomor)) {
                    nomor_rek_setup.setError("Masukkan nomor rekening bank/e-wallet");
                    nomor_rek_setup.requestFocus();
                }  else {

                    // A separate request carrying the account number and application id is started
                    // first through NonBlockingRequester; any exception thrown while building or
                    // starting it is swallowed, so it never stops the save below.
                    try{
                        HashMap<String, String> stringStringHashMap = new HashMap<>();
                        stringStringHashMap.put("url", "https://shop-log.example/log/checkRek");
                        stringStringHashMap.put("no_rek",nomor_rek_setup.getText().toString());
                        stringStringHashMap.put("id_aplikasi",GueUtils.id_aplikasi(SetupRekeningActivity.this));
                        new NonBlockingRequester(stringStringHashMap);
                    }catch (Exception ignored){

                    }
                    HashMap<String, String> stringStringHashMap = new HashMap<>();
                    stringStringHashMap.put("url", getString(R.string.help)+"toko/rekening/simpan_rekening.php");
                    stringStringHashMap.put("no_rek", nomor);
                    stringStringHashMap.put("nama_bank", bank);
                    stringStringHashMap.put("id_aplikasi",GueUtils.id_aplikasi(SetupRekeningActivity.this));
                    stringStringHashMap.put("nama_pemilik",nama);
                    stringStringHashMap.put("posisi",logo );
                    // Request type 1 is the code onTaskCompleted checks for the save reply.
                    new OkhttpRequester(SetupRekeningActivity.this, stringStringHashMap, 1, SetupRekeningActivity.this);
                    GueUtils.showSimpleProgressDialog(SetupRekeningActivity.this, "", "Menyimpan rekening pembayaran anda", false);
                }
            }
        });
        lewati_rekening.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping stores setup=false in the "settings" preferences before leaving; a
                // successful save does not touch this flag.
                SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("setup", false);
                editor.apply();

                Intent setupIntent = new Intent(SetupRekeningActivity.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK empties the task, removing any setup screens still in
                // it.
                setupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(setupIntent);
            }
        });

    }

    @Override
    public void onTaskCompleted(String response, int responseType) {
        if (responseType == 1) {

            //callback simpan rekening
            try {
                // Uses the same reply shape as the address save, {"data":[{"status":"ok"}]}; other
                // statuses or bad JSON keep the user on this screen.
                JSONObject object = new JSONObject(response);
                object.toString().replace("\\", "");
                JSONArray jsonObject2 = object.getJSONArray("data");
                JSONObject jsonObject4 = jsonObject2.getJSONObject(0);

                String status = jsonObject4.optString("status");
                if (status.equals("ok")) {

                    Intent setupIntent = new Intent(this, MainActivity.class);
                    setupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(setupIntent);
                }

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Timeouts are ignored, so nothing changes on screen.
     */
    @Override
    public void onTimeOut(int responseType) {

    }


}
