/*
 * Drives the login, registration and login-code screens through Robolectric against the shared
 * test backend, asserting field errors, toasts, dialogs and which Activity opens next. The logIn
 * and fromTheLauncher helpers type credentials, tap login, wait for an outcome and return the next
 * Activity through next. fromTheLauncher begins at the manifest's launcher rather than at Login.
 * It first waits for the logout toast and drains the queued started Activities, so only what the
 * login tap starts is left to read. The login field holds the screen the helpers last worked on,
 * and type and error read from it.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.alrozo.DASHBOARD.MainActivity;
import com.alrozo.SETUP.SetupActivity;
import com.alrozo.SETUP.VerifikasiLogin;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** Login, Daftar and VerifikasiLogin against the stand-in backend. */
public class LoginTest extends AppTest {

    /**
     * Assigned by logIn, fromTheLauncher or a test; type and error find their fields here, so it
     * must be set before they are called.
     */
    private Login login;

    private void type(int field, String text) {
        ((EditText) login.findViewById(field)).setText(text);
    }

    /**
     * Returns null while the field shows no error, which the wait in logIn relies on.
     */
    private CharSequence error(int field) {
        return ((EditText) login.findViewById(field)).getError();
    }

    private Activity logIn(String email, String password) throws Exception {
        login = start(Login.class, new Intent());
        type(R.id.email, email);
        type(R.id.password, password);
        login.findViewById(R.id.login).performClick();
        // Waits for either outcome, a started Activity or an error on the email field, so a
        // refused login also ends the wait.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null || error(R.id.email) != null);
        return next(login);
    }

    @Test
    public void emailLoginChecksItsFieldsAndTheCredentials() throws Exception {
        // Registers the account through the backend's register endpoint, so the credential check
        // below has a real account to compare with.
        post("auth/register.php", "email", "budi@toko.id", "password", "rahasia1", "nama", "Budi", "no_hp", "081234567890");
        login = start(Login.class, new Intent());
        // The empty fields are checked before any request, one per tap: the email first, then the
        // password.
        login.findViewById(R.id.login).performClick();
        assertEquals("Masukkan alamat email", error(R.id.email).toString());
        type(R.id.email, "budi@toko.id");
        login.findViewById(R.id.login).performClick();
        assertEquals("Masukkan password", ((EditText) login.findViewById(R.id.password)).getError().toString());
        type(R.id.password, "salah");
        login.findViewById(R.id.login).performClick();
        // A wrong password is judged by the server, so its error appears only after the reply, and
        // it lands on the email field.
        waitUntil(() -> error(R.id.email) != null && error(R.id.email).toString().equals("Email atau password salah"));

        // A newly registered account has no store yet and is sent to setup.
        assertTrue(logIn("budi@toko.id", "rahasia1") instanceof SetupActivity);
        // A successful login stores the account's token in the settings preferences under that
        // key.
        assertEquals(backend.account("budi@toko.id").get("token"), context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("95FL>jRSp4u", null));
    }

    @Test
    public void anOwnerWithAStoreLandsOnTheDashboard() throws Exception {
        loggedInOwner("budi@toko.id");
        // Clears whatever loggedInOwner stored in settings, so the screen starts from a logged-out
        // state and the login below runs in full.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear().commit();
        assertTrue(logIn("budi@toko.id", "rahasia1") instanceof MainActivity);
    }

    @Test
    public void googleLoginSignsUpTheGoogleAccount() throws Exception {
        login = start(Login.class, new Intent());
        // SignInButton hands clicks on its inner button to the listener.
        ((android.view.ViewGroup) login.findViewById(R.id.login_with_google)).getChildAt(0).performClick();
        // The Google button starts the account picker, and its Intent is needed to answer it
        // below.
        Intent picker = shadowOf(login).getNextStartedActivity();
        // The host's account picker answers with the chosen account and its ID token.
        Intent chosen = new Intent()
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
                .putExtra("googleSignInAccount", GoogleSignInAccount.zab("{\"tokenId\":\"sari@gmail.com\",\"email\":\"sari@gmail.com\","
                        + "\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"sari\",\"grantedScopes\":[]}"));
        // Hands the built account back to Login as the picker's OK result.
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, chosen);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(SetupActivity.class, next(login).getClass());
        // The backend records an account created through Google sign-in with the type firebase.
        assertEquals("firebase", backend.account("sari@gmail.com").get("type"));
    }

    @Test
    public void passwordResetAsksForConfirmationAndReportsTheMailSent() throws Exception {
        post("auth/register.php", "email", "budi@toko.id", "password", "rahasia1", "nama", "Budi", "no_hp", "081234567890");
        login = start(Login.class, new Intent());
        login.findViewById(R.id.lupa_password).performClick();
        // The forgot-password link opens a dialog with its own email field and submit button.
        android.app.Dialog reset = ShadowDialog.getLatestDialog();
        ((EditText) reset.findViewById(R.id.email_reset)).setText("budi@toko.id");
        reset.findViewById(R.id.reset_password_btn).performClick();
        // Submitting first asks the user to confirm the typed email, and only the positive button
        // goes on.
        assertTrue(dialog().contains("Apa anda yakin email budi@toko.id telah benar?"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The success message appears only after the backend replies.
        waitUntil(() -> dialog().contains("Email reset password berhasil dikirim"));
    }

    @Test
    public void registrationChecksItsFieldsAndGoesOnToSetup() throws Exception {
        Daftar daftar = start(Daftar.class, new Intent());
        EditText email = daftar.findViewById(R.id.email), password = daftar.findViewById(R.id.password),
                nama = daftar.findViewById(R.id.nama), hp = daftar.findViewById(R.id.no_hp);
        // A single tap reports every invalid field at once: a three-letter password, an empty name
        // and a mistyped Gmail domain.
        password.setText("abc");
        email.setText("budi@gmai.com");
        daftar.findViewById(R.id.btn_daftar).performClick();
        assertEquals("Password harus lebih dari 4 karakter", password.getError().toString());
        assertEquals("Isi dengan nama lengkap anda", nama.getError().toString());
        assertEquals("Mungkin maksud anda @gmail.com?", email.getError().toString());
        password.setText("rahasia1");
        nama.setText("Budi");
        email.setText("budi@toko.id");
        // Once the other fields pass, a four-digit phone number is rejected.
        hp.setText("0812");
        daftar.findViewById(R.id.btn_daftar).performClick();
        assertEquals("Masukkan nomor hp yang valid", hp.getError().toString());
        hp.setText("081234567890");
        // A register tap that meets no server leaves the next tap working.
        backend.stop();
        daftar.findViewById(R.id.btn_daftar).performClick();
        waitUntil(() -> ShadowToast.showedToast("Pastikan internet anda berjalan dengan baik"));
        // Starts a backend again from the seed file and keeps it in the shared field, so the
        // checks below read the new instance.
        backend = Backend.start(18765, "stubs/server/seed.json");
        daftar.findViewById(R.id.btn_daftar).performClick();
        waitUntil(() -> shadowOf(daftar).peekNextStartedActivity() != null);
        assertTrue(next(daftar) instanceof SetupActivity);
        // The stored account carries the name typed into the form.
        assertEquals("Budi", backend.account("budi@toko.id").get("nama"));
    }

    /** Starts the manifest's launcher Activity. */
    private Activity launch() throws Exception {
        // Resolves the Activity this package's manifest marks as MAIN and LAUNCHER, the one a
        // home-screen tap would open.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        String launcher = context.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        // setup takes the Activity through create, start and resume, so its startup requests run.
        return Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
    }

    /** Logs in from the launcher, which sends a logged-out user to Login. */
    private Activity fromTheLauncher(String email, String password) throws Exception {
        // Clears earlier toasts so the wait below can only see this run's logout toast.
        ShadowToast.reset();
        // A logged-out user is forwarded from the launcher to Login, which next returns.
        login = (Login) next(launch());
        // The launcher's dashboard asked for its counters with no session: the "unauthorized" reply logs out and opens Login again.
        waitUntil(() -> ShadowToast.showedToast("Silahkan login kembali"));
        // Drains every queued started Activity, including the duplicate Login, so the wait after
        // the login tap sees only what the login starts.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // That second Login is the one already shown.
        }
        type(R.id.email, email);
        type(R.id.password, password);
        login.findViewById(R.id.login).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    @Test
    public void aDisabledAccountIsToldWhy() throws Exception {
        // The seed's disabled account logs in; the main screen learns from the backend why it is disabled.
        Activity main = fromTheLauncher("nonaktif@contoh.example", "rahasia1");
        // A disabled account still reaches the dashboard first.
        assertTrue(main instanceof MainActivity);
        // The logout happens only after the dashboard hears back from the backend, hence the wait.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(next(main) instanceof Login);
        // Login shows the reason stored for the account in a dialog.
        assertTrue(dialog().contains("Mengirim bukti pembayaran paket premium yang tidak valid"));
        // After the logout, the stored application id reads none.
        assertEquals("none", GueUtils.id_aplikasi(context));
        // Login started with a blocked extra shows the general disabled-account message.
        start(Login.class, new Intent().putExtra("blocked", "9"));
        assertTrue(dialog().contains("Akun anda telah dinonaktifkan. Untuk info lebih lengkap"));
    }

    @Test
    public void loginVerificationTakesTheMailedCode() throws Exception {
        // The seed's account whose login asks for the code mailed to it (kept on the account here).
        assertTrue(fromTheLauncher("kode@contoh.example", "rahasia1") instanceof VerifikasiLogin);
        // Started again before the code is entered, the dashboard's session is refused: it logs out to Login.
        Activity main = launch();
        // A dashboard started before the code is entered has its session refused and queues Login.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(next(main) instanceof Login);
        Activity verifikasi = fromTheLauncher("kode@contoh.example", "rahasia1");
        assertTrue(verifikasi instanceof VerifikasiLogin);
        EditText kode = verifikasi.findViewById(R.id.kode_verifikasi);
        // Types a code that is sure to be wrong: 111111 if the real code is 000000, otherwise
        // 000000.
        kode.setText("000000".equals(backend.account("kode@contoh.example").get("kode_login")) ? "111111" : "000000");
        verifikasi.findViewById(R.id.btn_verifikasi).performClick();
        // The wrong-code error comes from the server reply, so it is awaited.
        waitUntil(() -> kode.getError() != null);
        assertEquals("Kode verifikasi salah", kode.getError().toString());
        // The code kept on the backend's account row is the one that passes.
        kode.setText((String) backend.account("kode@contoh.example").get("kode_login"));
        verifikasi.findViewById(R.id.btn_verifikasi).performClick();
        waitUntil(() -> shadowOf(verifikasi).peekNextStartedActivity() != null);
        // The right code completes the login and opens the dashboard.
        assertTrue(next(verifikasi) instanceof MainActivity);
    }
}
