/*
 * Robolectric tests for the identity verification screen, run against the fake backend and screen
 * helpers inherited from AppTest. GpsShadow replaces the static factories of LocationServices, so
 * the screen's settings and location clients are proxies that answer at once. The nama helper
 * enters the ID-card name through the warning and the prompt that follows it. The potret helper
 * writes a photo file into the cache and saves the camera dialog shown under the given tag. The
 * first test ages the aplikasi record past the one-week gate, then checks the status values the
 * backend records after each shot; the second test checks the week gate and the already-sent case.
 */
package com.alrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alrozo.APLIKASI.VERIFIKASI.IdentifikasiAcitivity;
import com.alrozo.DASHBOARD.MainActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** Identity verification with the ID card, a selfie and the position, from the dashboard's category card. */
@Config(instrumentedPackages = "com.google.android.gms.location", shadows = IdentifikasiTest.GpsShadow.class)
public class IdentifikasiTest extends AppTest {

    /** The device's location service (Google Play services): location is on and the last fix is in Denpasar. */
    @Implements(LocationServices.class)
    public static class GpsShadow {
        @Implementation
        protected static SettingsClient getSettingsClient(Activity activity) {
            // Passing no fix makes every settings call a completed Task with a null result, so
            // location-settings checks succeed without any real device state.
            return service(SettingsClient.class, null);
        }

        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
            // The provider string is only a label; the coordinates below are what the first test
            // later reads back from the stored position as last_lat -8.65 within 0.001.
            Location fix = new Location("gps");
            fix.setLatitude(-8.65);
            fix.setLongitude(115.22);
            return service(FusedLocationProviderClient.class, fix);
        }

        /** Every call succeeds; getLastLocation gives the fix. */
        private static <T> T service(Class<T> type, Location fix) {
            // A dynamic proxy implements every method of the interface with one handler:
            // getLastLocation returns a finished Task holding the fix, and every other call
            // returns a finished Task holding null.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                    (proxy, method, args) -> Tasks.forResult(method.getName().equals("getLastLocation") ? fix : null)));
        }
    }

    /**
     * Expects the latest dialog to be an AlertDialog, or the cast fails; idling the main looper
     * afterwards runs the click handler and anything it posts before the next step.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Without this idle the next dialog or toast may not exist yet when the caller looks for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of a view tree that returns the first EditText in child order, or null
     * when the tree holds none.
     */
    private static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Gives the name on the ID card in the prompt that follows the warning. */
    private static void nama(Activity screen, String nama) {
        // The camera button first shows a warning; its positive button leads to the name prompt,
        // whose positive button submits the name.
        screen.findViewById(R.id.btn_startcamera).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The prompt's text field is found by walking its decor view, because the test only needs
        // its first EditText.
        field(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(nama);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The shown camera dialog: the camera's shot is the photo file it saves, then "Simpan". */
    private static void potret(FragmentActivity screen, String tag) throws Exception {
        // The tag is "camera" for the ID-card shot and "camera2" for the selfie; the fragment must
        // already be shown so that getView is not null.
        DialogFragment camera = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        // The file has to exist before Simpan is pressed, because the save takes this cache file
        // as the shot; the same file is overwritten for each call.
        Files.write(new File(screen.getCacheDir(), "identitas.jpg").toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        camera.getView().findViewById(R.id.simpan_id).performClick();
        // Pressing Simpan opens a confirmation whose positive button completes the step.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void anUnverifiedOwnerSendsTheIdCardAndASelfie() throws Exception {
        loggedInOwner("budi@toko.id");
        // The assertions below read this same map after each step, so they see the values the
        // backend writes into it.
        Map<String, Object> app = backend.table("aplikasi").get(0);
        // Eight days back passes the one-week gate that the second test shows blocking a new
        // store.
        app.put("tanggal", LocalDate.now().minusDays(8).toString());
        // Granting camera, fine location and image reading up front keeps permission prompts out
        // of the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.card_kategori).performClick();
        IdentifikasiAcitivity screen = (IdentifikasiAcitivity) next(main);
        // The camera button becomes visible only once the screen has finished loading the store's
        // state.
        waitUntil(() -> screen.findViewById(R.id.btn_startcamera).getVisibility() == View.VISIBLE);

        nama(screen, "Budi");
        // A four-character name is refused by the minimum-length rule of five characters, so no
        // camera opens and only the toast appears.
        assertEquals("Masukkan nama sesuai KTP anda, minimal 5 karakter", toast());
        nama(screen, "Budi Santoso");
        potret(screen, "camera");
        // The second camera dialog appearing marks the end of the first upload.
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("camera2") != null);
        // Between the two shots the record carries status 6 and the submitted name.
        assertEquals(6, app.get("status_verifikasi"));
        assertEquals("Budi Santoso", app.get("nama_pengaju"));
        // The position is stored as a JSON string; its last_lat comes from the proxied
        // getLastLocation.
        assertEquals(-8.65, new JSONObject((String) app.get("posisi")).getDouble("last_lat"), 0.001);

        potret(screen, "camera2");
        waitUntil(() -> dialog().contains("Kami akan segera memeriksa berkas yang anda upload."));
        // After the selfie the status becomes 1, and the next test treats that value as a
        // submission already sent.
        assertEquals(1, app.get("status_verifikasi"));
    }

    @Test
    public void theCheckOpensAWeekAfterSetupAndOnlyOnce() throws Exception {
        loggedInOwner("budi@toko.id");
        start(IdentifikasiAcitivity.class, new Intent());
        // With the record as loggedInOwner leaves it, the screen shows the one-week waiting
        // message.
        waitUntil(() -> dialog().contains("Anda baru bisa melakukan verifikasi identitas setelah 1 minggu sejak pendaftaran aplikasi."));
        Map<String, Object> app = backend.table("aplikasi").get(0);
        app.put("tanggal", LocalDate.now().minusDays(8).toString());
        // Status 1 combined with an age of eight days isolates the already-uploaded case from the
        // week gate.
        app.put("status_verifikasi", 1);
        IdentifikasiAcitivity terkirim = start(IdentifikasiAcitivity.class, new Intent());
        waitUntil(() -> dialog().contains("Anda telah mengupload verifikasi identitas"));
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming that dialog closes the screen.
        assertTrue(terkirim.isFinishing());
    }
}
