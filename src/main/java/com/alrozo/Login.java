/*
 * Sign-in screen that offers email/password login against the backend, Google sign-in through
 * Firebase, a password-reset dialog and a notice for deactivated accounts. Manual login sends its
 * form under service code 1. Google sign-in starts a sign-in intent (RC_SIGN_IN), continues in
 * onActivityResult and firebaseAuthWithGoogle, and once Firebase accepts the credential it sends
 * the ID token under the same code 1. onTaskCompleted therefore handles both replies with one
 * status mapping, saves the returned ids and token to the "settings" preferences, and routes to
 * setup, verification or the dashboard. The reset dialog sends under code 2, and a successful
 * registration comes back under request code 9124 to start Google sign-in.
 */
package com.alrozo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.SETUP.SetupActivity;
import com.alrozo.SETUP.VerifikasiLogin;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the request-completion listener so backend replies arrive in onTaskCompleted, and the
 * connection-failure listener because configureSignIn registers this activity through
 * enableAutoManage.
 */
public class Login extends AppCompatActivity implements
        AsyncTaskCompleteListener, GoogleApiClient.OnConnectionFailedListener {

    // Request code for the Google sign-in activity
    private static final int RC_SIGN_IN = 1;

    EditText email, password;
    TextView lupa_password;
    Button login;
    /**
     * Made visible when a manual or Google login starts; the failure branches of onTaskCompleted
     * and the sign-in callbacks set it back to GONE.
     */
    ProgressBar progressBar_login;
    //Dari google
    private GoogleApiClient mGoogleApiClient;
    private SignInButton mSignInButton;
    /**
     * Assigned further down in onCreate than the registration button's listener, which uses it
     * only on click, after onCreate has finished and the field is set.
     */
    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    //REset pass
    Dialog welcomep;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Runs before FirebaseAuth.getInstance below, which needs the default FirebaseApp to
        // exist.
        FirebaseApp.initializeApp(this);

        // When GueUtils reports a client id but the app id is the literal "none", this screen is
        // replaced by SetupActivity with the "new" extra.
        if (!GueUtils.id_client(this).equals("none") && GueUtils.id_aplikasi(this).equals("none")) {
            Intent i = new Intent(this, SetupActivity.class);
            i.putExtra("new", "new");
            // NEW_TASK together with CLEAR_TASK removes this screen and everything under it from
            // the back stack, so Back cannot return to the login.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }

        Button daftar_baru = findViewById(R.id.daftar_baru);
        daftar_baru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Login.this, Daftar.class);
                // Request code 9124 is matched in onActivityResult, where RESULT_OK from
                // registration launches Google sign-in.
                startActivityForResult(i, 9124);
                // Ends any current Firebase session before registration starts.
                firebaseAuth.signOut();
            }
        });

        //Manual Login
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);

        lupa_password = findViewById(R.id.lupa_password);

        login = (Button) findViewById(R.id.login);

        progressBar_login = findViewById(R.id.progressBar_login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first empty field, which gets an error and focus; doLogin
                // runs only when both the email and the password are filled.
                if (TextUtils.isEmpty(email.getText().toString())) {
                    email.setError("Masukkan alamat email");
                    email.requestFocus();
                } else if (TextUtils.isEmpty(password.getText().toString())) {
                    password.setError("Masukkan password");
                    password.requestFocus();
                } else {
                    // The progress bar fades in from alpha 0 to 1 over 2000 ms, slowing toward the
                    // end.
                    Animation pulsee = new AlphaAnimation(0, 1);
                    pulsee.setInterpolator(new DecelerateInterpolator());
                    pulsee.setDuration(2000);
                    progressBar_login.setAnimation(pulsee);
                    progressBar_login.setVisibility(View.VISIBLE);
                    doLogin();
                }

            }
        });

        firebaseAuth = FirebaseAuth.getInstance();

        // Has to run before the Google button or the "firebase" status can be used, since both
        // build their sign-in intent from mGoogleApiClient.
        configureSignIn();

        // Button listeners
        mSignInButton = (SignInButton) findViewById(R.id.login_with_google);
        mSignInButton.setSize(SignInButton.SIZE_WIDE);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Login ke Google
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                // The account comes back through onActivityResult under RC_SIGN_IN.
                startActivityForResult(signInIntent, RC_SIGN_IN);

            }
        });

        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                firebaseAuth.getCurrentUser();

            }
        };


        lupa_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                welcomep = new Dialog(Login.this);
                // Window.requestFeature must be called before setContentView, so the no-title flag
                // is set before the layout is attached.
                welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                LayoutInflater vww = getLayoutInflater();
                final View dialog = vww.inflate(R.layout.dialog_reset_pass, null);
                welcomep.setContentView(dialog);
                welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Button reset_password_btn = dialog.findViewById(R.id.reset_password_btn);
                final EditText email_reset = dialog.findViewById(R.id.email_reset);

                reset_password_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirmation appears only for text containing "@"; any other input
                        // makes the tap do nothing.
                        if (email_reset.getText().toString().contains("@")) {
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(Login.this);
                            builder2.setMessage("Apa anda yakin email " + email_reset.getText().toString() + " telah benar?")
                                    .setPositiveButton("Yakin", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Map<String, String> params = new HashMap<>();
                                            params.put("url", getString(R.string.endpoint) + "auth/lupa_password.php");
                                            params.put("email", email_reset.getText().toString());
                                            // Service code 2 sends the reply to the reset branch
                                            // of onTaskCompleted, which also closes welcomep.
                                            new HttpRequesterNew(Login.this, params, 2, Login.this);
                                            GueUtils.showSimpleProgressDialog(Login.this);
                                            // Closes only the confirmation alert; the reset dialog
                                            // stays open until the reply arrives.
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton("Kembali", null).show();
                        }
                    }
                });
                welcomep.show();
            }
        });

        // The "blocked" extra chooses the notice: "155" shows a specific reason, and any other
        // non-null value shows the generic message with a contact number.
        if (getIntent().getStringExtra("blocked") != null) {
            //JIKA EMAIL TELAH DI NON AKTIFKAN
            if (getIntent().getStringExtra("blocked").equals("155")) {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(Login.this);
                builder2.setMessage("Akun anda telah dinonaktifkan karena :  Mengirim bukti pembayaran paket premium yang tidak valid.").setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(Login.this);
                builder2.setMessage("Akun anda telah dinonaktifkan. Untuk info lebih lengkap, silahkan kontak kami melalui whatsapp di 0800 0000 0000")
                        .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }

    }

    /**
     * Builds the manual-login form: "url" is the endpoint string resource plus auth/login.php, and
     * the typed email and password become fields. The reply is handled under service code 1 in
     * onTaskCompleted.
     */
    private void doLogin() {
        Map<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "auth/login.php");
        params.put("email", email.getText().toString());
        params.put("password", password.getText().toString());
        HttpRequesterNew http = new HttpRequesterNew(this, params, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        if (serviceCode == 1) {
            try {
                JSONObject obj = new JSONObject(response);
                int status = 0;
                SharedPreferences.Editor pref = getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                //email_ganda
                //firebase
                //password
                //ok
                //manual
                switch (obj.optString("status")) {
                    // Maps the status text to a number: "password" 0, "email_ganda" 1, "firebase"
                    // 2, "ok" 3, "manual" 4. Anything else, including a missing status (optString
                    // returns ""), becomes -1, which matches none of the branches below.
                    case "password":
                        status = 0;
                        break;
                    case "firebase":
                        status = 2;
                        break;
                    case "ok":
                        status = 3;
                        break;
                    case "manual":
                        status = 4;
                        break;
                    case "email_ganda":
                        status = 1;
                        break;
                    default:
                        status = -1;
                        break;
                }

                // Only status 0 puts an error on the email field; every other status is routed
                // through the branches below.
                if (status != 0) {
                    if (status == 1) {
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(Login.this);
                        // The dialog's button opens a WhatsApp send link, with the typed email
                        // appended to the prefilled message text.
                        builder2.setMessage("Akun anda terdeteksi memiliki aplikasi ganda, silahkan hubungi admin bukOlshop untuk penghapusan.")
                                .setPositiveButton("Kontak alroZo", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        String kontak = "https://api.whatsapp.com/send?phone=6280000000000&text=Perbaikan%20data%20email%20ganda%20:%20" + email.getText().toString();
                                        Uri uri = Uri.parse(kontak);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                }).show();
                        progressBar_login.setVisibility(View.GONE);
                    } else if (status == 2) {
                        // For "firebase", Google sign-in starts at once; its result passes through
                        // onActivityResult and firebaseAuthWithGoogle and comes back into this
                        // method under code 1.
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                        startActivityForResult(signInIntent, RC_SIGN_IN);
                        Toasty.warning(this, "Silahkan login dengan akun Google anda", Toast.LENGTH_LONG).show();
                        progressBar_login.setVisibility(View.GONE);

                    } else if (status == 3) {
                        String id_client = obj.optString("id_client");
                        String id_aplikasi = obj.optString("id_aplikasi");

                        // The client id and token are stored under these preference keys exactly
                        // as written, next to type "manual".
                        pref.putString("<Xy3ggAI7g8uiHrK", id_client);
                        pref.putString("95FL>jRSp4u", obj.optString("token"));
                        pref.putString("type", "manual");
                        // The same editor is reused below to add id_aplikasi and is applied a
                        // second time.
                        pref.apply();

                        // Routing order: an app id of "none" goes to setup; a reply that has
                        // code_login_status goes to VerifikasiLogin; an all-digit app id such as
                        // "42" goes to MainActivity; any other value, such as "abc", keeps the
                        // user here with a retry toast.
                        if (id_aplikasi.equals("none")) {
                            Intent i = new Intent(this, SetupActivity.class);
                            i.putExtra("new", "new");
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                        } else if (obj.has("code_login_status")) {
                            pref.putString("id_aplikasi", id_aplikasi);
                            pref.apply();
                            Intent i = new Intent(this, VerifikasiLogin.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);

                        } else {
                            if (TextUtils.isDigitsOnly(id_aplikasi)) {
                                pref.putString("id_aplikasi", id_aplikasi);
                                pref.apply();
                                Intent i = new Intent(this, MainActivity.class);
                                i.putExtra("new", "new");
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                finish();
                            } else {
                                Toasty.warning(this, "Silahkan coba login kembali", Toast.LENGTH_LONG).show();
                                progressBar_login.setVisibility(View.GONE);
                            }
                        }

                    } else if (status == 4) {
                        // For "manual", any Google session is signed out through a new
                        // GoogleSignInClient, and a toast asks for email-and-password login.
                        email.requestFocus();
                        progressBar_login.setVisibility(View.GONE);
                        GoogleSignInClient mGoogle = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build());
                        mGoogle.signOut();
                        Toasty.warning(this, "Silahkan login dengan email dan password", Toast.LENGTH_LONG).show();
                    }
                } else {
                    email.setError("Email atau password salah");
                    email.requestFocus();

                    progressBar_login.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                // A reply that isn't valid JSON ends the attempt: the progress bar is hidden and
                // an error toast is shown.
                e.printStackTrace();
                progressBar_login.setVisibility(View.GONE);
                Toasty.error(this, "Login gagal dilakukan, silahkan coba lagi", Toast.LENGTH_LONG, true).show();
            }
        } else if (serviceCode == 2) {
            try {
                // The reset dialog closes whatever the status is; only "ok" and "firebase" show a
                // message, so any other status closes it without one.
                JSONObject a = new JSONObject(response);
                if (welcomep != null) {
                    welcomep.dismiss();
                }
                if (a.optString("status").equals("ok")) {
                    GueUtils.showMsg(this, "Email reset password berhasil dikirim. Silahkan periksa kotak masuk email Anda.\n\nJika anda tidak menemukan email dari alroZo, coba periksa kotak spam, pastikan juga email yang anda inputkan telah terdaftar di aplikasi alroZo.", "Reset Password");
                } else if (a.optString("status").equals("firebase")) {
                    GueUtils.showMsg(this, "Anda melakukan pendaftaran menggunakan akun google, silahkan klik tombol 'Login dengan Google' untuk memulai login.", "");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for an ID token for the web client id resource. firebaseAuthWithGoogle turns that token
     * into a Firebase credential and also posts it to the backend. enableAutoManage ties the
     * client's connection to this activity's lifecycle and reports failures to onConnectionFailed.
     */
    public void configureSignIn() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The account is read only on RESULT_OK. getResult throws ApiException when sign-in
        // failed, and the catch then only hides the progress bar.
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                progressBar_login.setVisibility(View.VISIBLE);
                try {
                    firebaseAuthWithGoogle(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class));
                } catch (Exception d) {
                    d.printStackTrace();
                    progressBar_login.setVisibility(View.GONE);
                }
            } else {
                progressBar_login.setVisibility(View.GONE);
            }

        } else if (requestCode == 9124) {
            // Registration finished, continue with Google sign-in
            if (resultCode == RESULT_OK) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        }
    }

    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        // Only the ID token is passed; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // A Firebase success doesn't finish the login: the same ID token is posted
                        // as "auth" to auth/login_firebase.php under code 1, and the status
                        // mapping in onTaskCompleted decides the outcome.
                        if (!task.isSuccessful()) {
                            progressBar_login.setVisibility(View.GONE);
                            Toasty.error(Login.this, "Login gagal dilakukan, silahkan coba lagi", Toast.LENGTH_LONG, true).show();

                        } else {
                            Map<String, String> params = new HashMap<>();
                            params.put("url", getString(R.string.endpoint) + "auth/login_firebase.php");
                            params.put("auth", acct.getIdToken());
                            HttpRequesterNew http = new HttpRequesterNew(Login.this, params, 1, Login.this);
                        }
                    }
                });
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Called by the auto-managed GoogleApiClient when it cannot connect; it hides the progress
        // bar and shows an error toast.
        progressBar_login.setVisibility(View.GONE);
        Toasty.error(this, "Tidak dapat terkoneksi ke server", Toast.LENGTH_LONG, true).show();
    }

    @Override
    public void onTimeOut(int serviceCode) {
    }

}
