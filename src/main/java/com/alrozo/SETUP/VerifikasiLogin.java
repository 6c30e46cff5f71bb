/*
 * Asks for the verification code and sends it, trimmed, with the url to auth/verifikasi_login.php,
 * showing a progress dialog first. The reply comes back in onTaskCompleted. Status "ok" opens
 * MainActivity as a fresh task with the "new" extra, any other status marks the field as wrong,
 * and an unreadable reply goes to GueUtils.gagalUmum. The Keluar link calls GueUtils.logout and
 * closes this screen.
 */
package com.alrozo.SETUP;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import es.dmoral.toasty.Toasty;

/**
 * Asks for the code the backend sent to the owner's email when a login needs verifying. A right
 * code opens the main screen; "Keluar" ends the session and returns to Login.
 */
public class VerifikasiLogin extends AppCompatActivity implements AsyncTaskCompleteListener {

    EditText kode_verifikasi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifikasi_login);
        kode_verifikasi = findViewById(R.id.kode_verifikasi);
        Button btn_verifikasi = findViewById(R.id.btn_verifikasi);
        btn_verifikasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is rejected here, so no request is sent.
                if (TextUtils.isEmpty(kode_verifikasi.getText().toString().trim())) {
                    kode_verifikasi.setError("Masukkan kode verifikasi");
                    kode_verifikasi.requestFocus();
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("url", getString(R.string.endpoint) + "auth/verifikasi_login.php");
                params.put("kode", kode_verifikasi.getText().toString().trim());
                GueUtils.showSimpleProgressDialog(VerifikasiLogin.this);
                // Request code 1 is the only kind this screen sends, so onTaskCompleted treats
                // every reply alike.
                new HttpRequesterNew(VerifikasiLogin.this, params, 1, VerifikasiLogin.this);
            }
        });
        TextView keluar_verifikasi = findViewById(R.id.keluar_verifikasi);
        keluar_verifikasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GueUtils.logout(VerifikasiLogin.this);
                finish();
            }
        });
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        try {
            if (new JSONObject(response).optString("status").equals("ok")) {
                Intent i = new Intent(this, MainActivity.class);
                i.putExtra("new", "new");
                // NEW_TASK with CLEAR_TASK removes this screen and everything under it, so Back
                // from the main screen cannot return to verification.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            } else {
                // Any status other than ok, including a missing one, is shown as a wrong code.
                kode_verifikasi.setError("Kode verifikasi salah");
                kode_verifikasi.requestFocus();
            }
        } catch (JSONException e) {
            GueUtils.gagalUmum(this);
        }
    }

    /**
     * Nothing happens on timeout, so the field keeps its text for another try.
     */
    @Override
    public void onTimeOut(int serviceCode) {
    }
}
