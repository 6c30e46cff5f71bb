/*
 * Registration screen: it checks the typed name, email, password and phone number, then sends them
 * as a request with code 1 and handles the reply in onTaskCompleted or onTimeOut. The isloading
 * flag and the progress bar are the state shared across that round trip. They are set when a
 * request starts and reset on every failure outcome. A successful reply stores the returned
 * credentials in the "settings" preferences and replaces the whole task with SetupActivity. The
 * login button and the Google button both just close this screen; the Google one also reports
 * RESULT_OK to the caller.
 */
package com.alrozo;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alrozo.SETUP.SetupActivity;
import com.google.android.gms.common.SignInButton;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Daftar extends AppCompatActivity implements AsyncTaskCompleteListener{
    String token = null;
    EditText nama,email,password,no_hp;
    ProgressBar progres_daftar;
    Button btn_daftar,btn_login;
    /**
     * Guards doDaftar against starting a second request while one is pending. The timeout,
     * "gagal", "email_ganda", "email_registered", "email_invalid" and JSON-error paths clear it.
     * The "ok" path leaves it set because the activity finishes.
     */
    Boolean isloading = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftar);


        nama = findViewById(R.id.nama);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        btn_login = findViewById(R.id.btn_login);
        progres_daftar = findViewById(R.id.progressBar_daftar);
        btn_daftar = findViewById(R.id.btn_daftar);
        no_hp = findViewById(R.id.no_hp);

        btn_daftar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptDaftar();
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // This button does no sign-in here. It hands RESULT_OK with an empty Intent back to
        // whichever activity started this one for a result, then closes.
        SignInButton btn = findViewById(R.id.reg_with_google);
        btn.setSize(SignInButton.SIZE_WIDE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                setResult(RESULT_OK,data);
                finish();
            }
        });




    }
    /**
     * Only checks that an "@" appears anywhere, so "a@" passes and "a.com" fails.
     */
    private boolean isEmailValid(String email){
        return email.contains("@");
    }
    /**
     * Strictly more than 4 characters: "abcd" is rejected and "abcde" is accepted.
     */
    private boolean isPasswordValid(String password){
        return password.length() > 4;
    }
    /**
     * Every failing field gets its own error at once, and focusview keeps the last failure in
     * check order (password, name, email/phone). So if both password and email are empty, focus
     * lands on email. The phone checks sit in the email else-if chain, so they run only when the
     * email passed every earlier test.
     */
    private void attemptDaftar(){
        password.setError(null);
        email.setError(null);
        nama.setError(null);

        String mail = email.getText().toString();
        String pass = password.getText().toString();
        String name = nama.getText().toString();
        String hp = no_hp.getText().toString();

        boolean cancel = false;
        View focusview = null;

        if (TextUtils.isEmpty(pass)){
            //cek validasi pass
            password.setError("Password tidak boleh kosong");
            focusview = password;
            cancel = true;
        }else if (!isPasswordValid(pass)){
            password.setError("Password harus lebih dari 4 karakter");
            focusview = password;
            cancel = true;
        }

        if (TextUtils.isEmpty(name)){
            //cek validasi nama
            nama.setError("Isi dengan nama lengkap anda");
            focusview = nama;
            cancel = true;
        }

        if (TextUtils.isEmpty(mail)){
            //cek validasi mail
            email.setError("Masukkan Email Anda");
            focusview = email;
            cancel = true;
        }else if(!isEmailValid(mail)){
            email.setError("Masukkan email yang valid");
            focusview = email;
            cancel = true;
        }else if (mail.contains("@gmai.com")){
            email.setError("Mungkin maksud anda @gmail.com?");
            focusview = email;
            cancel = true;
        }else if (mail.length() > 99){
            email.setError("Maksimal panjang email 100 karakter");
            focusview = email;
            cancel = true;
        }else if (TextUtils.isEmpty(hp)){
            //cek validasi no hp, hanya jika email sudah valid
            no_hp.setError("Masukkan nomor hp anda");
            focusview = no_hp;
            cancel = true;
        }else if(hp.length() < 8){
            no_hp.setError("Masukkan nomor hp yang valid");
            focusview = no_hp;
            cancel = true;
        }

        // Every branch that sets cancel also sets focusview, so it is non-null here.
        if (cancel){
            focusview.requestFocus();
        }else {
            //lolos validasi
            //DAFTAR DISINI
            Animation fade_in = new AlphaAnimation(0.0f, 1.0f);
            fade_in.setInterpolator(new DecelerateInterpolator());
            fade_in.setDuration(2000);
            progres_daftar.setAnimation(fade_in);
            progres_daftar.setVisibility(View.VISIBLE);
            doDaftar(mail,pass,name,hp);
        }
    }
    /**
     * The target URL travels inside the parameter map under the "url" key, alongside the form
     * fields. Request code 1 is what onTaskCompleted matches on, and passing this as listener
     * routes both callbacks back here.
     */
    private void doDaftar(String email,String password,String nama,String hp){
        if (!isloading){
            isloading=true;

            HashMap<String, String> params = new HashMap<>();
            params.put("url", getString(R.string.endpoint)+"auth/register.php");
            params.put("email", email);
            params.put("password", password);
            params.put("nama", nama);
            params.put("no_hp", hp);
            new HttpRequesterNew(this,params, 1,this);
        }

    }

    @Override
    public void onTimeOut(int reqCode) {
        progres_daftar.setVisibility(View.GONE);
        isloading = false;
    }

    @Override
    public void onTaskCompleted(String response, int reqCode) {
        if (reqCode == 1){
            try {
                JSONObject json = new JSONObject(response);

               if (json.optString("status").equals("gagal")){
                   Toasty.error(this, "Terjadi error saat mencoba mendaftar", Toast.LENGTH_SHORT, true).show();
                   progres_daftar.setVisibility(View.GONE);
                   isloading = false;
               }else if (json.optString("status").equals("email_ganda")){
                   // The contact button opens an ACTION_VIEW link. The link carries the email
                   // field's text as read at click time, not the value that was sent.
                   new AlertDialog.Builder(Daftar.this).setMessage("Akun anda terdeteksi memiliki aplikasi ganda, silahkan hubungi admin bukOlshop untuk penghapusan.")
                           .setPositiveButton("Kontak alroZo", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=6280000000000&text=Perbaikan%20data%20email%20ganda%20:%20" + email.getText().toString());
                                   Intent i1 = new Intent(Intent.ACTION_VIEW);
                                   i1.setData(uri);
                                   startActivity(i1);
                                   dialogInterface.dismiss();
                               }
                           }).show();
                   progres_daftar.setVisibility(View.GONE);
                   isloading = false;
               }else if (json.optString("status").equals("email_registered")){
                   email.setError("Alamat Email telah terdaftar");
                   email.requestFocus();
                   progres_daftar.setVisibility(View.GONE);
                   isloading = false;
               }else if (json.optString("status").equals("ok")){
                    //set login
                    SharedPreferences.Editor getSettings = getSharedPreferences("settings", MODE_PRIVATE).edit();
                    getSettings.putString("<Xy3ggAI7g8uiHrK",json.optString("id_client"));
                    getSettings.putString("95FL>jRSp4u", json.optString("token"));
                    getSettings.putString("type","manual");
                    getSettings.apply();

                    Intent demo = new Intent(this, SetupActivity.class);
                    demo.putExtra("new","new");
                    // NEW_TASK with CLEAR_TASK drops this screen and everything beneath it, so
                    // Back cannot return to registration.
                    demo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(demo);
                    finish();
               }else if (json.optString("status").equals("email_invalid")){
                    email.setError("Masukkan alamat email yang benar");
                    email.requestFocus();
                    progres_daftar.setVisibility(View.GONE);
                    isloading = false;
               }


            } catch (JSONException e) {
                isloading = false;
                progres_daftar.setVisibility(View.GONE);
                Toasty.error(this, "Terjadi error saat mencoba mendaftar", Toast.LENGTH_SHORT, true).show();
                e.printStackTrace();
            }
        }
    }
}
