/*
 * Lets the user pick a location by panning a map. Whenever the camera comes to rest, the target
 * coordinates are sent after a short delay through OkhttpRequester, and onTaskCompleted shows the
 * first address from the JSON reply. The pick button returns lat, lng and the shown name to the
 * caller as an Activity result, but only once a lookup has succeeded. onCreate asks for the map,
 * and onMapReady wires the camera listeners and then starts statusCheck, which either shows the
 * GPS dialog or goes on to the permission and device-location steps. The camera listeners, the
 * delayed request and the response callback share the fields lat, lng, reqLat, reqLng, getData and
 * handler.
 */
package com.alrozo.TOKO.ALAMAT;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.SETUP.SetupActivity;
import com.alrozo.TOKO.NOTIFIKASI.list_notif;
import com.alrozo.TOKO.SLIDE.SlideActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryMapActivity  extends FragmentActivity implements OnMapReadyCallback, AsyncTaskCompleteListener {

    private GoogleMap mMap;
    private static final String TAG = DeliveryMapActivity.class.getSimpleName();
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Zoom used when jumping to the device location or the default location; the first camera move
     * in onMapReady uses 13 instead.
     */
    private static final int DEFAULT_ZOOM = 15;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    private boolean mLocationPermissionGranted=false;
    private Location mLastKnownLocation;
    private CameraPosition mCameraPosition;
    private static final String KEY_CAMERA_POSITION = "camera_position";
    private static final String KEY_LOCATION = "location";
    LatLng defaultLang;
    Button set_lokasi_btn;
    /**
     * Query prefix that the lookup puts before the latitude, a comma and the longitude.
     */
    String info = "latlng=";
    HashMap<String, String> map;
    private String name = "&key=API_KEY_PART_";
    ProgressBar progressBar;
    TextView lokasi_nama;
    /**
     * Holds the delayed lookup; a new one is made on each camera idle, and its pending posts are
     * removed when the camera moves.
     */
    Handler handler;
    /**
     * True only after a reply for the current camera position has been shown; the pick button does
     * nothing while it is false.
     */
    Boolean getData=false;
    /**
     * Camera target at the last idle; these are both the coordinates sent in the lookup and the
     * ones returned to the caller.
     */
    double lat,lng;
    // Coordinates of the most recently sent lookup.
    double reqLat,reqLng;
    /**
     * Set when the user leaves for the location settings screen, so that onResume re-runs
     * updateLocationUI on return.
     */
    boolean setting_gps=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_map);
        // Restores the last device location and camera position from a previous instance of this
        // Activity, such as after rotation.
        if (savedInstanceState != null) {
            mLastKnownLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            mCameraPosition = savedInstanceState.getParcelable(KEY_CAMERA_POSITION);
        }
        set_lokasi_btn=findViewById(R.id.set_lokasi_btn);
        progressBar=findViewById(R.id.progressBar);
        lokasi_nama=findViewById(R.id.lokasi_nama);

        // Construct a FusedLocationProviderClient.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // onMapReady runs once the map is loaded, and all map work waits for it.
        mapFragment.getMapAsync(this);

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Starting point from GueUtils; also the fallback target when no device location is
        // available.
        defaultLang=GueUtils.getLatLng(DeliveryMapActivity.this);
        // This first move also ends in a camera idle, which triggers the first lookup.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLang, 13.0f));

        // Reverse-geocode the camera target once the map has been still for a while.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Clears the flag so the button ignores clicks until this position has its own
                // reply.
                getData=false;
                lat = mMap.getCameraPosition().target.latitude;
                lng = mMap.getCameraPosition().target.longitude;
                progressBar.setVisibility(View.VISIBLE);
                handler = new Handler();
                // Waits 3500 ms so that a user still adjusting the map does not send a request for
                // every small move; a camera move within that time removes the post.
                handler.postDelayed(new Runnable() {

                    public void run() {
                        // Records what is being asked for. If a request goes out for (0.5, 2.0)
                        // and the camera later idles at (1.0, 2.0), onTaskCompleted sees lat 1.0
                        // != reqLat 0.5 and drops the older reply.
                        reqLat = lat;
                        reqLng = lng;
                        map = new HashMap<>();
                        // Host part built from two string resources joined by a dot.
                        String d = getString(R.string.ai) + "." + getUrlSuffix();//url
                        String f = info + lat + ",";

                        map.put("url", getIdApp(d, f));//url
                        map.put("instagram", "instagram");
                        // The reply comes back to onTaskCompleted with id 1.
                        new OkhttpRequester(DeliveryMapActivity.this, map, 1,DeliveryMapActivity.this);
                    }
                }, 3500);

            }
        });
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {

            @Override
            public void onCameraMove() {
                if (handler != null) {
                    // Cancels the lookup pending from the last idle, so only the position where
                    // the camera finally stops is queried.
                    handler.removeCallbacksAndMessages(null);
                }
            }
        });

        // Runs after mMap is set, because updateLocationUI returns early while mMap is null.
        statusCheck();
        set_lokasi_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until a lookup for the current position has succeeded; the
                // coordinates go back as strings, for example "-6.2" and "106.8".
                if(getData){
                    Intent intent=new Intent();
                    intent.putExtra("lat",String.valueOf(lat));
                    intent.putExtra("lng",String.valueOf(lng));
                    intent.putExtra("nama",lokasi_nama.getText().toString());
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
    }


    //cek lokasi izin untuk mendapatkan latlang ku

    private void getLocationPermission() {
        /*
         * Request location permission, so that we can get the location of the
         * device. The result of the permission request is handled by a callback,
         * onRequestPermissionsResult.
         */
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Permission is already held, so the location layer is enabled at once; otherwise the
            // answer arrives later in onRequestPermissionsResult.
            mLocationPermissionGranted = true;
            updateLocationUI();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }


    }

    //callback
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts from false so that a denied or cancelled request leaves location features off;
        // updateLocationUI runs only on a grant.
        mLocationPermissionGranted = false;
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationPermissionGranted = true;
                    updateLocationUI();
                }
            }
        }
    }


    // untuk aktifakan tombol directionku
    private void updateLocationUI() {
        // Called from the permission and settings paths, which may run before the map is ready;
        // nothing happens until then.
        if (mMap == null) {
            return;
        }
        try {
            // With permission, the my-location layer and its button are turned on and the camera
            // moves to the device. Without it, they are turned off and permission is requested,
            // and a grant comes back here through onRequestPermissionsResult.
            if (mLocationPermissionGranted) {
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);

                getDeviceLocation();
            } else {
                mMap.setMyLocationEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mLastKnownLocation = null;
                getLocationPermission();
            }
        } catch (SecurityException e)  {
        }
    }

    /**
     * Builds the request URL in a fixed order: d, SlideActivity.fainx(), f (the query prefix and
     * latitude), the field lng, name, the tk string resource and three more static parts. For lat
     * -6.2 and lng 106.8 the query part reads latlng=-6.2,106.8. lng is read from the field at
     * call time, not passed in.
     */
    private String getIdApp(String d, String f) {
        return d+ SlideActivity.fainx()+f+ (lng)+name+getString(R.string.tk)+ list_notif.fhixq()+ SetupActivity.sfna()+ GueUtils.ao();
    }

    //get device location
    private void getDeviceLocation() {
        /*
         * Get the best and most recent location of the device, which may be null in rare
         * cases when a location is not available.
         */
        try {
            if (mLocationPermissionGranted) {
                Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
                locationResult.addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        if (task.isSuccessful()) {
                            // Set the map's camera position to the current location of the device.
                            mLastKnownLocation = task.getResult();
                            // No stored location is available, so the camera falls back to the
                            // default point at DEFAULT_ZOOM.
                            if (mLastKnownLocation == null) {
                                mMap.moveCamera(CameraUpdateFactory
                                        .newLatLngZoom(defaultLang, DEFAULT_ZOOM));
                                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                            } else {
                                // Moving the camera here also ends in an idle, which starts a
                                // lookup for the device position.
                                mMap.moveCamera(CameraUpdateFactory
                                        .newLatLngZoom(new LatLng(mLastKnownLocation.getLatitude(),
                                                mLastKnownLocation.getLongitude()), DEFAULT_ZOOM));
                                GueUtils.setLatitude(DeliveryMapActivity.this, mLastKnownLocation.getLatitude());
                                GueUtils.setLongitude(DeliveryMapActivity.this, mLastKnownLocation.getLongitude());
                            }
                        } else {
                            // The task failed, so the camera goes to the default point with the
                            // my-location button turned off.
                            mMap.moveCamera(CameraUpdateFactory
                                    .newLatLngZoom(defaultLang, DEFAULT_ZOOM));
                            mMap.getUiSettings().setMyLocationButtonEnabled(false);
                        }
                    }
                });
            }


        } catch(SecurityException e)  {
        }
    }


    /**
     * If the GPS provider is off, the dialog is shown only while GueUtils.getGpsStatus returns
     * true. In that case the permission step is not run here; it runs from onResume only if the
     * user chose the settings button. In every other case the method goes straight to
     * updateLocationUI and getLocationPermission.
     */
    public void statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );

        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            if(GueUtils.getGpsStatus(DeliveryMapActivity.this)){
                buildAlertMessageNoGps();
            }else{
                updateLocationUI();
                getLocationPermission();
            }

        }else {
            updateLocationUI();
            getLocationPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only after the settings button was used; onResume also runs on the first start,
        // when this is still false.
        if(setting_gps) {
            updateLocationUI();
        }
    }

    private String getUrlSuffix() {
        return getString(R.string.u);
    }

    /**
     * setCancelable(false) stops the back key from closing the dialog, so the user closes it
     * through one of its three buttons.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("GPS anda sedang tidak aktif, aktifkan GPS untuk dapatkan lokasi akurat anda?")
                .setCancelable(false)
                .setPositiveButton("Aktifkan GPS", new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        // This flag makes onResume refresh the location UI when the user returns
                        // from settings.
                        setting_gps=true;
                    }
                })
                .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                })
        .setNeutralButton("Jangan tampilkan lagi", new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int id) {
                // Records false through GueUtils.setGpsStatus; statusCheck shows this dialog only
                // while getGpsStatus is true.
                GueUtils.setGpsStatus(DeliveryMapActivity.this,false);
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onTaskCompleted(String response, int id) {
        // A response for a position the camera has since left is ignored.
        if (lat != reqLat || lng != reqLng) {
            return;
        }
        // Hidden on every current response, even one that fails to parse.
        progressBar.setVisibility(View.INVISIBLE);
        try {
            JSONObject jsonObject=new JSONObject(response);
            // For a ZERO_RESULTS status, the name comes from plus_code.compound_code. If plus_code
            // is missing, getJSONObject throws and the catch block runs.
            if(jsonObject.optString("status").equals("ZERO_RESULTS")){
                JSONObject plus_code=jsonObject.getJSONObject("plus_code");
                lokasi_nama.setText(plus_code.optString("compound_code"));
                set_lokasi_btn.setVisibility(View.VISIBLE);
                getData=true;
            }else {
                JSONArray jsonArray=jsonObject.getJSONArray("results");
                // isNull is also true for an empty array, so an empty results list leaves the
                // text, the button and getData unchanged.
                if(!jsonArray.isNull(0)){
                    JSONObject object=jsonArray.getJSONObject(0);
                    lokasi_nama.setText(object.optString("formatted_address"));
                    set_lokasi_btn.setVisibility(View.VISIBLE);
                    getData=true;
                }
            }

        } catch (JSONException e) {
            // Malformed or unexpected JSON shows the general failure and hides the pick button;
            // getData stays false from the reset on the last idle.
            GueUtils.gagalUmum(this);
            set_lokasi_btn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onTimeOut(int id) {

    }
}
