/*
 * Lets a user change their password, or ask for a password-reset email from a dialog. The change
 * path runs through cek_password, which validates three fields and then posts id_client, token,
 * and the new and old passwords to "ubah_pass.php" with request code 1. The reset path opens a
 * dialog, accepts an address containing "@", and asks for confirmation. It then posts the email to
 * "auth/lupa_password.php" through HttpRequesterNew with request code 4. onTaskCompleted branches
 * on the request code and reads a "status" string to choose the message.
 */
package com.alrozo.APLIKASI;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UbahPassword extends AppCompatActivity implements AsyncTaskCompleteListener{
	EditText pass_lama, pass_baru, konfirm_baru;
	Button ubah_btn;
	TextView lupa_password_login;
	/**
	 * Holds the reset dialog so the code-4 response handler can dismiss it; each tap on the reset
	 * link replaces it with a new dialog.
	 */
	Dialog welcomep;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ubah_password);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		pass_lama = findViewById(R.id.pass_lama);
		pass_baru = findViewById(R.id.pass_baru);
		konfirm_baru = findViewById(R.id.konfirm_baru);
		ubah_btn = findViewById(R.id.ubah_btn);

		lupa_password_login = findViewById(R.id.lupa_password_login);
		ubah_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cek_password();
			}
		});



		lupa_password_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				welcomep = new Dialog(UbahPassword.this);
				// Android requires window features to be requested before content is set, so this
				// must stay ahead of setContentView.
				welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				View v = getLayoutInflater().inflate(R.layout.dialog_reset_pass, null);
				welcomep.setContentView(v);
				welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				Button reset_password_btn = v.findViewById(R.id.reset_password_btn);
				final EditText email_reset = v.findViewById(R.id.email_reset);
				reset_password_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Input without "@" is ignored with no feedback. For example,
						// "user.example.com" does nothing when the button is tapped.
						if (email_reset.getText().toString().contains("@")){
							AlertDialog.Builder al = new AlertDialog.Builder(UbahPassword.this);
							al.setMessage("Apa anda yakin email "+email_reset.getText().toString()+" telah benar?");
							al.setPositiveButton("Yakin", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									HashMap<String, String> hashMap = new HashMap<>();
									hashMap.put("url", getString(R.string.endpoint) + "auth/lupa_password.php");
									hashMap.put("email", email_reset.getText().toString());

									// Code 4 routes the response to the reset branch. Only the
									// confirmation dialog is dismissed here; the reset dialog
									// stays open until the response arrives.
									HttpRequesterNew ototask = new HttpRequesterNew(UbahPassword.this, hashMap, 4, UbahPassword.this);
									GueUtils.showSimpleProgressDialog(UbahPassword.this);
									dialog.dismiss();
								}
							});
							al.setNegativeButton("Kembali", null);
							al.show();

						}
					}
				});


				welcomep.show();
			}
		});

	}


	private void cek_password() {
		String lama =  pass_lama.getText().toString();
		String baru =  pass_baru.getText().toString();
		String konfirm =  konfirm_baru.getText().toString();

		Boolean cancel = true;

		// Checks run in order and stop at the first failure, so only one field shows an error. For
		// example, if the old password is filled and the new one is empty, pass_baru gets the
		// error and the confirmation is not checked.
		if (TextUtils.isEmpty(lama)) {
			pass_lama.setError("Masukkan password lama");
			pass_lama.requestFocus();
		}else if (TextUtils.isEmpty(baru)) {
			pass_baru.setError("Masukkan password baru");
			pass_baru.requestFocus();

		}else if (TextUtils.isEmpty(konfirm)){
			konfirm_baru.setError("Konfirmasi password baru anda");
			konfirm_baru.requestFocus();

		}else if (!baru.equals(konfirm)){
			konfirm_baru.setError("Tidak cocok. Masukkan password yang sama dengan kolom diatas");
			konfirm_baru.requestFocus();
		}else {
			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("url", getString(R.string.help) + "ubah_pass.php");
			hashMap.put("id_client", GueUtils.id_client(this));
			hashMap.put("token", GueUtils.token(UbahPassword.this));
			hashMap.put("password_baru", baru);
			hashMap.put("password_lama", lama);

           // Request code 1 sends the response to the password-change branch of onTaskCompleted.
           OkhttpRequester ototask = new OkhttpRequester(this, hashMap, 1, this);
           GueUtils.showSimpleProgressDialog(this, "", "Mengganti Password",false);
		}
	}



	@Override
	public void onTaskCompleted(String response, int request_code) {
		if (request_code==1){
			try {
				// Expects a response shaped like {"data":[{"status":...}]}. A missing or empty
				// "data" array throws JSONException, which the catch below turns into a toast.
				JSONObject jObj = new JSONObject(response);
				jObj.toString().replace("\\", "");
				JSONObject data2 = jObj.getJSONArray("data").getJSONObject(0);
				// Handles only the statuses "ok", "password" and "gagal"; any other status shows
				// nothing.
				if (data2.optString("status").equals("ok")){
					new AlertDialog.Builder(this)
							.setTitle("Berhasil")
							.setMessage("Password anda telah diubah.")
							.setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							})
							.setCancelable(false)
							.setIcon(R.drawable.ic_check_circle_48px)
							.show();


				}else if (data2.optString("status").equals("password")){
					pass_lama.setError("Passowrd lama anda salah");
					pass_lama.requestFocus();

				}else if (data2.optString("status").equals("gagal")){
					Toasty.error(this, "Terjadi kesalahan saat mengganti password", Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {

				Toast.makeText(this,
						"Terjadi kesalahan saat mengambil data", Toast.LENGTH_LONG).show();

				e.printStackTrace();
			}
		}else if (request_code==4){
			try {

				JSONObject jObj = new JSONObject(response);
				// The reset dialog closes once the response parses, before the status is checked;
				// on a parse failure it stays open.
				if (welcomep!=null){welcomep.dismiss();}

				// Unlike code 1, this response carries "status" at the top level. Statuses other
				// than "ok" and "firebase" show no message.
				if (jObj.optString("status").equals("ok")) {

					GueUtils.showMsg(this,"Email reset password berhasil dikirim. Silahkan periksa kotak masuk email Anda.\n\nJika anda tidak menemukan email dari alroZo, coba periksa kotak spam, pastikan juga email yang anda inputkan telah terdaftar di aplikasi alroZo.","Reset Password");


				}else if (jObj.optString("status").equals("firebase")){
					GueUtils.showMsg(this,"Anda melakukan pendaftaran menggunakan akun google, silahkan klik tombol 'Login dengan Google' untuk memulai login.","");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Required by AsyncTaskCompleteListener; a timeout gets no handling in this activity.
	 */
	@Override
	public void onTimeOut(int requestCode) {

	}


}
