/*
 * Shows the email address passed in the "email" intent extra and lets the user ask the server to
 * resend the confirmation link to it. The button builds a request map with the resend URL, app id
 * and email. It hands the map to OkhttpRequester with request code 1 and this activity as
 * listener, then shows a progress dialog. Either onTaskCompleted or onTimeOut closes that dialog
 * afterwards.
 */
package com.alrozo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

public class VerifikasiActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    TextView verif_email;
    Button button_kirim_ulang;

    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifikasi);
        verif_email = findViewById(R.id.verif_email);
        button_kirim_ulang = findViewById(R.id.button_kirim_ulang);
        email = getIntent().getStringExtra("email");
        verif_email.setText(email);

        button_kirim_ulang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> mapAktivasi = new HashMap<>();
                mapAktivasi.put("url", getString(R.string.help) + "aplikasi/resend.php");
                mapAktivasi.put("id_aplikasi", GueUtils.id_aplikasi(VerifikasiActivity.this));
                mapAktivasi.put("email", email);
                new OkhttpRequester(VerifikasiActivity.this, mapAktivasi, 1, VerifikasiActivity.this);
                GueUtils.showSimpleProgressDialog(VerifikasiActivity.this, "", "Sedang mengirim link konfirmasi ke email anda.", false);
            }
        });
    }

    @Override
    public void onTaskCompleted(String response, int from) {
        GueUtils.removeSimpleProgressDialog();
        switch (from) {
            case 1:
                if (response.contains("sent")) {
                    Toasty.success(VerifikasiActivity.this, "Email telah berhasil dikirim", Toast.LENGTH_LONG).show();
                    button_kirim_ulang.setEnabled(false);
                    button_kirim_ulang.setOnClickListener(null);
                } else if (response.contains("invalid_email")) {
                    Toasty.error(VerifikasiActivity.this, "Email gagal dikirim, pastikan format penulisan email sudah benar.", Toast.LENGTH_LONG).show();
                    button_kirim_ulang.setEnabled(false);
                    button_kirim_ulang.setOnClickListener(null);
                }
                break;
        }
    }

    @Override
    public void onTimeOut(int from) {
        GueUtils.removeSimpleProgressDialog();
    }
}
