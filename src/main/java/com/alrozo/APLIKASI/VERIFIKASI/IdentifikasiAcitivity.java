/*
 * Runs an identity-check screen. On creation it asks the server for the user's verification state,
 * and that state decides whether the screen offers an ID-card photo step or a selfie-with-ID step.
 * Each step is a dialog fragment shown under the tag "camera" or "camera2", and later callbacks
 * look it up again by that tag. The ID step first shows a warning, then a name prompt, then a
 * camera dialog that gets the package name and the confirmed name and reports back through
 * onStatusVerificationComplete. Granting permissions while the "camera" dialog is up starts
 * location reads into gps_data, and a mock location or unusable location settings dismisses that
 * dialog.
 */
package com.alrozo.APLIKASI.VERIFIKASI;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HelpActivity;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONObject;

public class IdentifikasiAcitivity extends AppCompatActivity implements OnStatusVerification, AsyncTaskCompleteListener {
    /**
     * Filled only from the server's "nama_package" field in onTaskCompleted. It is checked for
     * non-empty before either camera dialog is opened, and both dialogs receive it.
     */
    String nama_package;
    Button btn_startcamera;
    TextView info_package;
    /**
     * Created in onCreate. locationRequest and locationCallback are built in getGPSdata, and the
     * callback is kept so it can be removed before being replaced and again in onDestroy.
     */
    FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    /**
     * Holds the last known fix under last_lat/last_long and live updates under new_lat/new_long.
     * Each new fix overwrites the same keys, so at most the latest pair of each kind is kept.
     */
    JSONObject gps_data = new JSONObject();
    /**
     * Set in showInputNama only after the typed name passes the length check, then handed to the
     * ID camera dialog.
     */
    String nama_pengaju;

    /**
     * Serialises the current coordinates. Before any fix has been stored the object is empty and
     * this returns "{}"; after both kinds of fix it holds four keys.
     */
    public String getPosisis() {
        return gps_data.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifikasi_identitas);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        btn_startcamera = findViewById(R.id.btn_startcamera);
        info_package = findViewById(R.id.info_package);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);


        // Request code 1 is the only code onTaskCompleted handles, so the response to this GET is
        // routed there.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("url", getString(R.string.endpoint) + "aplikasi/setIdVerifikasi.php");
        hashMap.put("tipe", "get");
        new HttpRequesterNew(this, hashMap, 1, this);

        // Shown after the request is started, so the user waits while the verification state
        // loads.
        GueUtils.showSimpleProgressDialog(this);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // These tags match the ones passed to show() in showInputNama and showSelfieCamera, so at
        // most one fragment per tag is found.
        Fragment frament1 = getSupportFragmentManager().findFragmentByTag("camera");
        Fragment frament2 = getSupportFragmentManager().findFragmentByTag("camera2");
        // All results must be granted for the success path. An empty grantResults array leaves
        // status_granted true, so it is treated as granted.
        boolean status_granted = true;
        for (int granted : grantResults) {
            if (granted != PackageManager.PERMISSION_GRANTED) {
                status_granted = false;
            }
        }
        if (status_granted) {
            // Only the ID-card dialog triggers location reads; the selfie dialog just rechecks its
            // own permissions.
            if (frament1 != null) {
                ((DialogCameraIdentifikasi) frament1).cekPermission();
                getGPSdata();
            }
            if (frament2 != null) {
                ((DialogCameraSelfieIdentifikasi) frament2).cekPermission();
            }
        } else {
            // A single denied permission closes whichever camera dialogs are open, then warns that
            // permissions are required.
            if (frament1 != null) {
                ((DialogCameraIdentifikasi) frament1).dismiss();
            }
            if (frament2 != null) {
                ((DialogCameraSelfieIdentifikasi) frament2).dismiss();
            }

            Toasty.warning(this, "Izin aplikasi diperlukan", Toasty.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 5 is the request code checkGps passes to startResolutionForResult, so this branch
        // receives the outcome of the system location-settings dialog.
        if (requestCode == 5) {
            // GPS
            if (resultCode == RESULT_CANCELED) {

                Fragment frament1 = getSupportFragmentManager().findFragmentByTag("camera");
                if (frament1 != null) {
                    ((DialogCameraIdentifikasi) frament1).dismiss();
                    // The two extra buttons open HelpActivity with a page URL in the "url" extra.
                    new AlertDialog.Builder(this)
                            .setMessage("Lokasi tidak aktif, silahkan aktifkan lokasi anda untuk melanjutkan verifikasi.\n\nUntuk penjelasan lebih lanjut mengenai penggunaan data anda, silahkan baca kebijakan layanan dan privacy policy tokoApp.")
                            .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Privacy Policy", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(IdentifikasiAcitivity.this, HelpActivity.class);
                                    intent.putExtra("url", "https://tokoapp.example/page/privacy_policy");
                                    startActivity(intent);
                                }
                            })
                            .setNeutralButton("Kebijakan Layanan", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(IdentifikasiAcitivity.this, HelpActivity.class);
                                    intent.putExtra("url", "https://tokoapp.example/page/kebijakan_layanan");
                                    startActivity(intent);
                                }
                            })
                            .setIcon(R.drawable.ic_warning_48px)
                            .show();

                }
            } else {
                // Any result other than cancel is treated like a successful settings check in
                // checkGps: the ID camera dialog is initialised.
                Fragment frament1 = getSupportFragmentManager().findFragmentByTag("camera");
                if (frament1 != null) {
                    ((DialogCameraIdentifikasi) frament1).initialize();

                }

            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow closes this screen. The item is still passed to super, whose
        // return value is used.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a fresh selfie dialog on each call, so repeated taps create new instances under the
     * same "camera2" tag.
     */
    private void showSelfieCamera() {
        DialogCameraSelfieIdentifikasi dialogFragment = new DialogCameraSelfieIdentifikasi();
        dialogFragment.setNamapackage(nama_package);
        dialogFragment.setOnStatusVerification(this);
        dialogFragment.show(getSupportFragmentManager(), "camera2");
    }

    @Override
    public void onStatusVerificationComplete(Boolean uploaded, Boolean step2) {
        if (uploaded) {
            if (step2) {
                if (nama_package != null && !nama_package.equals("")) {
                    showSelfieCamera();
                    // Replaces the earlier listener that started the warning and name flow, so
                    // later taps reopen only the selfie dialog.
                    btn_startcamera.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showSelfieCamera();

                        }
                    });
                } else {
                    Toasty.error(this, "Coba lakukan restart aplikasi").show();
                }
                // The label changes even when nama_package is empty and no new listener was set.
                btn_startcamera.setText("Mulai Selfie dengan KTP");
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("Identitas berhasil disimpan")
                        .setMessage("Terimakasih.\nKami akan segera memeriksa berkas yang anda upload. Lama waktu proses verifikasi berkisar 1 hari.\n\nJika dalam waktu 48 jam tidak ada status verifikasi Anda, silahkan kontak admin tokoApp.")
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
            }
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Identitas gagal disimpan")
                    .setMessage("Kemungkinan server sedang penuh atau terdapat kendala dengan internet anda. Silahkan coba beberapa menit kembali.")
                    .setPositiveButton("Tutup", null)
                    .setCancelable(false)
                    .show();
        }

    }


    @Override
    public void onTaskCompleted(String result, int reqCode) {
        if (reqCode == 1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optString("status").equals("waktu")) {
                    GueUtils.showMsg(this, "Anda baru bisa melakukan verifikasi identitas setelah 1 minggu sejak pendaftaran aplikasi.", "");


                } else {
                    if (jsonObject.optString("status").equals("ok")) {

                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            // A missing or empty package name stops processing here, so the button
                            // keeps whatever state the layout gives it.
                            if (data.has("nama_package") && !TextUtils.isEmpty(data.optString("nama_package"))) {
                                nama_package = data.optString("nama_package");
                                if (nama_package.equals("")) {
                                    return;
                                }
                                info_package.setText("2. Siapkan secarik kertas putih, lalu tuliskan nama package anda ('" + nama_package + "') pada kertas tersebut. Lalu letakkan dibawah KTP Anda.");
                                // JSONObject.optInt returns 0 when the key is missing or not
                                // numeric, so a response without verified_id also takes this
                                // branch. Values 0, 2, 8 and 9 start the full flow at the warning
                                // dialog.
                                if (data.optInt("verified_id") == 0 || data.optInt("verified_id") == 2 || data.optInt("verified_id") == 8 || data.optInt("verified_id") == 9) {
                                    btn_startcamera.setVisibility(View.VISIBLE);
                                    // The listener checks nama_package again at tap time rather
                                    // than relying on the check above.
                                    btn_startcamera.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (nama_package != null && !nama_package.equals("")) {
                                                showWarningmessage();

                                            } else {
                                                Toasty.error(IdentifikasiAcitivity.this, "Coba lakukan restart aplikasi").show();
                                            }
                                        }
                                    });
                                    btn_startcamera.setText("Mulai Verifikasi Identitas");

                                } else {
                                    // Values 1, 5, 3 and 4 each show a non-cancelable message, and
                                    // its only button finishes the activity.
                                    if (data.optInt("verified_id") == 1) {
                                        new AlertDialog.Builder(this)
                                                .setMessage("Anda telah mengupload verifikasi identitas, anda akan di infokan ketika verifikasi anda berhasil atau gagal.")
                                                .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                })
                                                .setCancelable(false)
                                                .show();

                                    } else if (data.optInt("verified_id") == 5) {
                                        new AlertDialog.Builder(this)
                                                .setMessage("Anda telah mengalami 2x penolakan, anda tidak dapat melakukan verifikasi identitas lagi.")
                                                .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                })
                                                .setCancelable(false)
                                                .show();

                                    } else if (data.optInt("verified_id") == 3 || data.optInt("verified_id") == 4) {
                                        new AlertDialog.Builder(this)
                                                .setMessage("Akun anda telah terverifikasi.")
                                                .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                })
                                                .setCancelable(false)
                                                .show();

                                    } else if (data.optInt("verified_id") == 6) {
                                        btn_startcamera.setVisibility(View.VISIBLE);
                                        if (nama_package != null && !nama_package.equals("")) {
                                            btn_startcamera.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    showSelfieCamera();

                                                }
                                            });
                                        } else {
                                            Toasty.error(this, "Coba lakukan restart aplikasi").show();
                                        }
                                        btn_startcamera.setText("Mulai Selfie dengan KTP");


                                    }
                                }

                            }
                        }
                    } else {
                        // Reached for any status other than "ok" or "waktu", including a missing
                        // status, which optString returns as an empty string.
                        Toasty.error(this, "Coba lakukan restart aplikasi").show();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onTimeOut(int reqCode) {

    }

    @Override
    protected void onDestroy() {
        // Stops the repeating updates so the callback no longer runs against this destroyed
        // activity.
        if (locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    /**
     * Needs fine location permission, otherwise it does nothing. First it reads the cached last
     * location once, then it starts repeating high-accuracy updates, then it checks device
     * location settings. Each location that arrives is either stored in gps_data or, if mocked,
     * dismisses the ID camera dialog.
     */
    public void getGPSdata() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {

                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            // A mocked fix is never stored. The dialog is dismissed only when its
                            // state is not yet saved, because dismissing a fragment after state
                            // save throws IllegalStateException.
                            if (location.isFromMockProvider()) {
                                Fragment frament1 = getSupportFragmentManager().findFragmentByTag("camera");
                                if (frament1 != null) {
                                    if (!frament1.isStateSaved()) {
                                        ((DialogCameraIdentifikasi) frament1).dismiss();
                                        Toasty.warning(IdentifikasiAcitivity.this, "Matikan Aplikasi pengubah titik lokasi anda", Toasty.LENGTH_LONG).show();
                                    }
                                }

                            } else {
                                try {
                                    gps_data.put("last_lat", location.getLatitude());
                                    gps_data.put("last_long", location.getLongitude());
                                } catch (Exception e) {

                                }
                            }

                        }
                    }
                });

        // checkGps and checkGpsSubmit read this field, so they rely on this method having run
        // first.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The interval is in milliseconds: 20000 asks for an update about every 20 seconds.
        locationRequest.setInterval(20000);
        // Removes the callback from an earlier call, so repeated permission grants do not stack
        // several update streams.
        if (locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }

                // A result can carry several locations, processed in order. The last non-mocked
                // one in the batch ends up in new_lat/new_long, even if a mocked one earlier in
                // the batch already dismissed the dialog.
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        boolean isMockLocation = location.isFromMockProvider();
                        try {
                            if (isMockLocation) {
                                Fragment frament1 = getSupportFragmentManager().findFragmentByTag("camera");
                                if (frament1 != null) {
                                    if (!frament1.isStateSaved()) {
                                        ((DialogCameraIdentifikasi) frament1).dismiss();
                                        Toasty.warning(IdentifikasiAcitivity.this, "Matikan Aplikasi pengubah titik lokasi anda", Toasty.LENGTH_LONG).show();
                                    }
                                }

                            } else {
                                gps_data.put("new_lat", location.getLatitude());
                                gps_data.put("new_long", location.getLongitude());
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        };
        // Delivering on the main looper runs the callback on the UI thread, where fragment lookups
        // and toasts are allowed.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        // The settings check runs right after updates are requested. Its result decides whether
        // the ID camera dialog is initialised, resolved through the system dialog, or dismissed.
        checkGps();
    }

    /**
     * Runs the same settings check as checkGps but reacts only to failure: any ApiException
     * dismisses the ID camera dialog with a warning, and no resolution dialog is offered.
     */
    public void checkGpsSubmit() {
        LocationSettingsRequest.Builder builder = new
                LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .addLocationRequest(locationRequest);

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this)
                .checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                } catch (ApiException exception) {
                    Fragment frament1 = getSupportFragmentManager().findFragmentByTag("camera");
                    if (frament1 != null) {
                        ((DialogCameraIdentifikasi) frament1).dismiss();
                        ((DialogCameraIdentifikasi) frament1).dismiss();
                        Toasty.warning(IdentifikasiAcitivity.this, "GPS tidak ditemukan", Toasty.LENGTH_LONG).show();

                    }
                }
            }
        });
    }

    /**
     * On success it initialises the ID camera dialog. RESOLUTION_REQUIRED launches the system
     * dialog with code 5, which is handled in onActivityResult. SETTINGS_CHANGE_UNAVAILABLE
     * dismisses the camera dialog. Other status codes do nothing.
     */
    public void checkGps() {
        LocationSettingsRequest.Builder builder = new
                LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .addLocationRequest(locationRequest);

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this)
                .checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    Fragment frament1 = getSupportFragmentManager().findFragmentByTag("camera");
                    if (frament1 != null) {
                        ((DialogCameraIdentifikasi) frament1).initialize();
                    }
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be
                            // fixed by showing the user a dialog.
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                resolvable.startResolutionForResult(
                                        IdentifikasiAcitivity.this,
                                        5);
                            } catch (IntentSender.SendIntentException e) {
                                // The intent for the resolution dialog could not be sent, so its
                                // message is shown and the camera dialog stays as it was.
                                Toasty.error(IdentifikasiAcitivity.this, e.getMessage(), Toasty.LENGTH_LONG).show();
                            } catch (ClassCastException e) {
                                // Ignore.
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            Fragment frament1 = getSupportFragmentManager().findFragmentByTag("camera");
                            if (frament1 != null) {
                                ((DialogCameraIdentifikasi) frament1).dismiss();
                                Toasty.warning(IdentifikasiAcitivity.this, "GPS tidak ditemukan", Toasty.LENGTH_LONG).show();

                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Guards the ID-card flow: "Saya mengerti" opens the name prompt, while "Kembali" or
     * cancelling returns to the screen with no state changed.
     */
    public void showWarningmessage() {
        new AlertDialog.Builder(this)
                .setTitle("Pertimbangan tokoApp saat verifikasi")
                .setMessage("1. Pastikan aplikasi sudah berumur lebih dari 7 hari.\n" +
                        "2. Pastikan aplikasi telah memiliki aktifitas\n" +
                        "3. Selalu gunakan KTP yang sama, baik saat verifikasi ulang ataupun verifikasi di aplikasi lain.\n" +
                        "4. Pastikan sudah membaca tata cara verifikasi, pertanyaan umum verifikasi, " +
                        "dan ketentuan layanan tokoApp dengan teliti.\n\n" +
                        "tokoApp berhak menolak verifikasi identitas anda jika profil aplikasi anda dianggap tidak meyakinkan")
                .setPositiveButton("Saya mengerti", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showInputNama();
                    }
                })
                .setNegativeButton("Kembali", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .show();

    }

    /**
     * Builds the name prompt in code: an EditText and a note in a vertical LinearLayout.
     * Confirming a long enough name stores it and opens the ID camera dialog.
     */
    public void showInputNama() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        // Converts 15 dp to pixels, rounded: at density 2.0, 15 * 2.0 + 0.5 = 30.5, which becomes
        // 30 px.
        final int padding_left_right = (int) (15 * getResources().getDisplayMetrics().density + 0.5f);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(padding_left_right, 1, padding_left_right, 1);
        input.setLayoutParams(params);
        input.setBackgroundResource(R.drawable.edit_shape);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        input.setPadding((int) getResources().getDimension(R.dimen.samping),
                (int) getResources().getDimension(R.dimen.bawah_atas),
                (int) getResources().getDimension(R.dimen.bawah_atas),
                (int) getResources().getDimension(R.dimen.bawah_atas));
        input.setHint("Nama sesuai KTP");
        input.setMaxLines(3);
        // Only ASCII letters and space can be typed; digits, punctuation and accented letters are
        // rejected.
        DigitsKeyListener keyListener = DigitsKeyListener.getInstance("abcdefghijklmnopqrstuvwxyz ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        input.setKeyListener(keyListener);
        // Applied after setKeyListener, which sets its own input type, so the keyboard still
        // receives the capitalise-words flag.
        input.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);
        TextView info_nama = new TextView(this);
        info_nama.setText("*Jika nama yang anda masukkan, tidak cocok dengan nama pada foto KTP anda, maka verifikasi identitas akan ditolak.");
        info_nama.setLayoutParams(params);
        info_nama.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        layout.addView(input);
        layout.addView(info_nama);
        alert.setView(layout);

        alert.setTitle("Masukkan Nama Anda")
                .setMessage("Masukkan Nama sesuai KTP")
                .setPositiveButton("Konfirmasi Nama", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Requires at least 5 characters: "abcd" is rejected and "abcde" is
                        // accepted, and spaces count. The builder's button closes the dialog
                        // either way, so after the error toast the user must tap the start button
                        // again.
                        if (!TextUtils.isEmpty(input.getText().toString()) && input.getText().toString().length() >= 5) {
                            nama_pengaju = input.getText().toString();
                            dialog.dismiss();
                            DialogCameraIdentifikasi dialogFragment = new DialogCameraIdentifikasi();
                            dialogFragment.setNamapackage(nama_package);
                            dialogFragment.setNamaPengaju(nama_pengaju);
                            dialogFragment.setOnStatusVerification(IdentifikasiAcitivity.this);
                            // The "camera" tag is what the permission, settings and location
                            // callbacks use to find this dialog.
                            dialogFragment.show(getSupportFragmentManager(), "camera");
                        } else {
                            Toasty.error(IdentifikasiAcitivity.this, "Masukkan nama sesuai KTP anda, minimal 5 karakter", Toasty.LENGTH_LONG).show();

                        }

                    }
                })
                .setNegativeButton("Batal", null)
                .setIcon(R.drawable.tick)
                .setCancelable(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Hides the keyboard through the activity window, as the dialog window is gone by
                // now.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        })
                .show();
        // Called after show() so the input is attached to a visible window when the keyboard is
        // requested.
        GueUtils.showKeyboard(this, input);
    }
}
