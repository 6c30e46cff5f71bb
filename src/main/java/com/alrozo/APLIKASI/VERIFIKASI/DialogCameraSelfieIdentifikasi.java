/*
 * Full-screen dialog that takes an identity selfie with the front camera, uploads it, and reports
 * the result through OnStatusVerification. On start it checks permissions. Once they are held,
 * initialize attaches the SurfaceView callbacks: surfaceCreated opens the camera, and
 * surfaceChanged configures it and starts the preview. The shutter writes the JPEG to
 * identitas.jpg in the cache directory. The save button confirms and uploads that file as request
 * 1, and the id in a successful reply is sent on as request 2. The buttons, surface callbacks and
 * lifecycle methods share the safeToTakePicture flag, which gates both shooting and camera
 * configuration.
 */
package com.alrozo.APLIKASI.VERIFIKASI;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DialogCameraSelfieIdentifikasi extends DialogFragment implements SurfaceHolder.Callback,  AsyncTaskCompleteListener {
    View view;
SurfaceView mPreview;
ImageButton imageButton;
Button ulangi_btn,simpan_id;
    /**
     * True only while the camera is open and previewing with no shot pending; the shutter, the
     * retake button and surfaceChanged all check it, and onPause clears it.
     */
    private boolean safeToTakePicture = false;

/**
 * Null until surfaceCreated opens it, and null again after onPause or surfaceDestroyed release it.
 */
Camera mCamera;
Camera.PictureCallback myPictureCallback_JPG;
   String namapackage="";
   /**
    * Must be set before either server reply arrives, because onTaskCompleted calls it without a
    * null check.
    */
   OnStatusVerification onStatusVerification;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view= inflater.inflate(R.layout.dialog_cameraselfie,container,false);
        imageButton=view.findViewById(R.id.imageButton);
        ulangi_btn=view.findViewById(R.id.ulangi_btn);
        mPreview=(SurfaceView)view.findViewById(R.id.preview2);
        simpan_id=view.findViewById(R.id.simpan_id);
        // The preview stays hidden until initialize shows it, so no surface and no camera exist
        // before permissions are held.
        mPreview.setVisibility(View.GONE);
        ImageButton buttonClose=view.findViewById(R.id.button_close);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ulangi_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only after a shot has been taken while the camera is still open;
                // takePicture stops the preview, so startPreview here resumes it and re-arms the
                // shutter.
                if (!safeToTakePicture && mCamera != null){
                    ulangi_btn.setVisibility(View.GONE);
                    simpan_id.setVisibility(View.GONE);
                    safeToTakePicture=true;
                    mCamera.startPreview();
                    imageButton.setVisibility(View.VISIBLE);
                }
            }
        });
        simpan_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the handler from using getActivity() once the dialog is no longer shown.
                if (!isVisible()) return;
                File cacheDir= getActivity().getCacheDir();
                File file= new File(cacheDir,"identitas.jpg");

                // The shutter deletes any earlier file, so a file here was written by the current
                // shot.
                if (file.exists()&&file.isFile()){
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Konfirmasi Selfie dengan Identitas?")
                            .setMessage(
                                    "Data anda dijamin keamanannya oleh TokoContoh. TokoContoh tidak akan menggunakan data anda untuk kepentingan apapun selain verifikasi identitas.\n\nDengan anda mengklik 'Simpan Identitas' anda telah mensetujui ketentuan layanan TokoContoh."
                            )
                            .setPositiveButton("Simpan Identitas", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HashMap<String,String> hashMap=new HashMap<>();
                                    // The map carries the target address under "url" and the local
                                    // JPEG path under "filename", alongside the form values.
                                    hashMap.put("url", GueUtils.getImageProcesor(getActivity())+"simpan_identitas.php");
                                    hashMap.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));
                                    hashMap.put("filename",file.getPath());
                                    hashMap.put("tkn","YOUR_TOKEN_PREFIX"+GueUtils.id_aplikasi(getActivity()));
                                    hashMap.put("id_client",GueUtils.id_client(getActivity()));
                                     // Request code 1 routes the reply to the first branch of
                                     // onTaskCompleted, which passes the returned id on to saveId.
                                     new OkhttpRequester(getActivity(),hashMap,1,DialogCameraSelfieIdentifikasi.this);
                                    GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan Tunggu", "Sedang mengupload...",false);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Kembali",null)
                            .setIcon(R.drawable.info2)
                            .show();
                }else{
                    // A missing file means no shot was written, either because the callback
                    // returned early or because onPictureTaken deleted it after an error.
                    Toasty.error(getActivity(), "Silahkan ambil gambar ulang",Toast.LENGTH_LONG).show();
                }


            }
        });


        return view;

    }
    /**
     * Called from cekPermission once permissions are held; making the SurfaceView visible creates
     * its surface, which fires surfaceCreated and surfaceChanged through the callback registered
     * here.
     */
    private void initialize(){
        mPreview.setVisibility(View.VISIBLE);
        mPreview.getHolder().addCallback(this);
        mPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (safeToTakePicture){
                    // Deleting first means the save button finds a file only if this shot's
                    // callback writes one.
                    new File(getActivity().getCacheDir(),"identitas.jpg").delete();
                    mCamera.takePicture(null,null,myPictureCallback_JPG);
                    // Cleared at once, so repeated taps cannot call takePicture again until the
                    // retake button re-arms the shutter.
                    safeToTakePicture=false;
                    ulangi_btn.setVisibility(View.VISIBLE);
                    simpan_id.setVisibility(View.VISIBLE);
                    imageButton.setVisibility(View.GONE);
                }

            }
        });
        myPictureCallback_JPG = new Camera.PictureCallback(){

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                try {
                    // If the dialog has closed, the JPEG bytes are dropped and no file is written.
                    if (!isVisible()) return;
                    File cacheDir= getActivity().getCacheDir();
                    File file= new File(cacheDir,"identitas.jpg");
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        fos.write(data);
                    }

                } catch (IOException e) {
                    // Removes any partly written file, so the save button asks for a retake
                    // instead of uploading it.
                    new File(getActivity().getCacheDir(),"identitas.jpg").delete();
                    Toasty.error(getActivity(), e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
                }
            }
        };



    }



    public void cekPermission() {

        ArrayList<String> permissions= new ArrayList<String>();


        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // Below API 33 (TIRAMISU) the legacy external storage pair is requested; from 33 on,
        // READ_MEDIA_IMAGES takes its place. Example: on API 34 the array is CAMERA,
        // ACCESS_FINE_LOCATION, READ_MEDIA_IMAGES.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }else{
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
        }

        String[] stringPermission= new String[permissions.size()];

        for (int i=0;i<permissions.size();i++){
            stringPermission[i]=permissions.get(i);
        }
        // When permissions are missing they are requested with code 1 and initialize is not called
        // here; setup then waits for a later call of this method, such as from the next onStart.
        if (!GueUtils.hasPermissions(getActivity(),stringPermission)) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    getActivity(),
                    stringPermission,
                    1
            );
        }else{
            initialize();
        }



    }


    public void setNamapackage(String namapackage) {
        this.namapackage = namapackage;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Nulling the camera lets onResume reopen it and keeps the retake button from using a
        // released camera.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Cleared so that surfaceChanged and the shutter leave the camera alone until it is
        // reopened.
        safeToTakePicture=false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the surface outlived the pause, the holder will not call surfaceCreated again, so
        // both callbacks are replayed by hand. surfaceCreated sets safeToTakePicture, which lets
        // surfaceChanged go on to configure and start the preview; surfaceChanged ignores the
        // format argument 0.
        if (mCamera == null && mPreview != null && mPreview.getHolder().getSurface() != null
                && mPreview.getHolder().getSurface().isValid()) {
            surfaceCreated(mPreview.getHolder());
            surfaceChanged(mPreview.getHolder(), 0, mPreview.getWidth(), mPreview.getHeight());
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);

    }
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null)
        {
            // Stretches the dialog window to the full screen and applies the slide animation
            // before the permission check runs.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(
                    R.style.AppTheme_Slide);
        }
       // Runs on every start, so initialize is called again each time the dialog restarts with
       // permissions already held.
       cekPermission();
    }


    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        int max_pic_x, max_pic_y, max_prev_x, max_prev_y;

        // Skips configuration when no camera was opened, when surfaceCreated failed before arming,
        // or while a taken shot is pending.
        if (safeToTakePicture) {
            Camera.Parameters parameters = mCamera.getParameters();
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();

            // pick the widest supported size below 3270 px
            max_prev_x = 0;
            max_prev_y = 0;
            // Strict > keeps the first of several equal widths, and the height comes from the same
            // entry. Example: 1280x720, 1920x1080 and 4032x3024 give 1920x1080, because 4032 is
            // not below 3270. If no width is below 3270, 0x0 is set.
            for (Camera.Size size : previewSizes) {
                if (size.width > max_prev_x && size.width < 3270) {
                    max_prev_x = size.width;
                    max_prev_y = size.height;
                }
            }

            parameters.setPreviewSize(max_prev_x, max_prev_y);

            max_pic_x = 0;
            max_pic_y = 0;
            // Same rule for picture sizes: if 3264x2448 and 4032x3024 are offered, 3264x2448 is
            // chosen because 3264 < 3270.
            for (Camera.Size size : pictureSizes) {
                if (size.width > max_pic_x && size.width < 3270) {
                    max_pic_x = size.width;
                    max_pic_y = size.height;
                }
            }

            parameters.setPictureSize(max_pic_x, max_pic_y);
            List<String> flashModes = parameters.getSupportedFlashModes();
            // Auto flash and continuous-picture focus are set only when they are listed as
            // supported, since either list may be null.
            if( flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO))
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);


            List<String> focusModes = parameters.getSupportedFocusModes();
            if( focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);



                   mCamera.setParameters(parameters);

            // Rotates only the on-screen preview by 90 degrees for portrait display; the JPEG
            // bytes passed to onPictureTaken are not rotated by this call.
            mCamera.setDisplayOrientation(90);

            mCamera.startPreview();
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {

        try {
            // No camera is opened while the dialog is not shown, so safeToTakePicture stays false
            // and surfaceChanged does nothing.
            if (!isVisible()) return;
            // Opens the first front-facing camera, or camera 0 when none is found.
            mCamera= Camera.open(getFrontCamera());


            mCamera.setPreviewDisplay(mPreview.getHolder());
            // Set only after the preview display is attached, so a failure above leaves the
            // shutter disarmed.
            safeToTakePicture=true;

            ulangi_btn.setVisibility(View.GONE);
            simpan_id.setVisibility(View.GONE);
           imageButton.setVisibility(View.VISIBLE);


        } catch (Exception e) {

            // Any failure while opening or attaching the camera is reported as a toast.
            Toasty.error(getActivity(), e.getMessage(),Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Released and nulled so that onResume can reopen the camera if the surface becomes valid
        // again.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }


    /**
     * Returns the index of the first camera whose facing is front; when there is none, or querying
     * throws, it falls back to index 0.
     */
    private int getFrontCamera() {
        try {
            int cameraId = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    return cameraId;
                }
            }
        }catch (Exception e) {

        }
        return 0;

    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        // Request 1 is the image upload.
        if (requestCode == 1) {
            if (!isVisible()) return;
            try {
                JSONObject jSONObject = new JSONObject(response);
                // "gagal" reports failure and closes the dialog; "ok" passes the returned id to
                // saveId and keeps the dialog open for request 2; any other status changes
                // nothing.
                if (jSONObject.optString("status").equals("gagal")) {
                    onStatusVerification.onStatusVerificationComplete(false, false);
                    dismiss();
                } else if (jSONObject.optString("status").equals("ok")) {
                    String id = jSONObject.optString("id");
                    saveId(id);


                }
            }catch (Exception e){
                // A malformed reply reports failure but leaves the dialog open, so the user can
                // try again.
                Toasty.error(getActivity(), "Gagal menyimpan data, silahkan coba kembali").show();
                onStatusVerification.onStatusVerificationComplete(false, false);
            }

        } else if (requestCode == 2) {
            // Request 2 records the id; whatever the outcome, the dialog is dismissed at the end.
            if (!isVisible()) return;
            try {
                JSONObject js= new JSONObject(response);
                if (js.optString("status").equals("ok")) {
                    // The first argument true marks success; every call in this class passes false
                    // as the second.
                    onStatusVerification.onStatusVerificationComplete(true, false);
                }else{
                    Toasty.error(getActivity(), "Gagal menyimpan data, silahkan coba kembali").show();
                    onStatusVerification.onStatusVerificationComplete(false, false);
                }
            }catch (Exception rr){
                Toasty.error(getActivity(), "Gagal menyimpan data, silahkan coba kembali").show();
                onStatusVerification.onStatusVerificationComplete(false, false);
            }
            dismiss();
        }
    }

    @Override
    public void onTimeOut(int requestCode) {
        if (getActivity() == null) {
            return;
        }
        if (!isVisible()) return;
        Toasty.error(getActivity(), "Gagal menyimpan data, pastikan internet anda lancar").show();

    }
    public void setOnStatusVerification(OnStatusVerification onStatusVerification) {
        this.onStatusVerification = onStatusVerification;
    }

    /**
     * Sends the id from the upload reply to setIdVerifikasi.php under the configured endpoint,
     * using HttpRequesterNew with request code 2.
     */
    private void saveId(String id) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("url", getString(R.string.endpoint) + "aplikasi/setIdVerifikasi.php");
        hashMap.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        hashMap.put("ididentitas_selfie", id);

        new HttpRequesterNew(getActivity(), hashMap, 2, this);
        GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan Tunggu", "Sedang menyimpan data...",false);
    }

}
