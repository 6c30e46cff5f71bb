/*
 * Full-screen dialog that photographs an identity document with the legacy Camera API and submits
 * it in two requests. onStart sizes the window and checks permissions, and when they are granted
 * it asks the host activity for GPS data. initialize reveals the surface and wires up the capture
 * button. surfaceCreated then opens the camera and surfaceChanged configures it and starts the
 * preview. A capture writes the JPEG to identitas.jpg in the cache. Saving, after confirmation,
 * uploads that file with request code 1. An "ok" reply sends the returned id with the host's
 * position and the applicant name as request code 2. The outcome is reported through
 * OnStatusVerification and the dialog is dismissed. The host must be IdentifikasiAcitivity, and
 * the applicant name and listener must be set before saving.
 */
package com.alrozo.APLIKASI.VERIFIKASI;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DialogCameraIdentifikasi extends DialogFragment implements SurfaceHolder.Callback, AsyncTaskCompleteListener {
    /**
     * Hidden in onCreateView and shown only by initialize, so the camera cannot open before
     * initialize registers the surface callback.
     */
    SurfaceView mPreview;
    ImageButton imageButton;

    View view;

    /**
     * Assigned in initialize and passed to takePicture as the JPEG callback.
     */
    Camera.PictureCallback myPictureCallback_JPG;
    TextView nama_package;
    Button ulangi_btn, simpan_id;
    OnStatusVerification onStatusVerification;
    /**
     * Sent with the second request; saving is refused while this is null or empty.
     */
    String nama_pengaju;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.dialog_cameraidentifikasi, container, false);
        imageButton = view.findViewById(R.id.imageButton);
        nama_package = view.findViewById(R.id.textView26);
        ulangi_btn = view.findViewById(R.id.ulangi_btn);
        mPreview = view.findViewById(R.id.preview);
        simpan_id = view.findViewById(R.id.simpan_id);
        mPreview.setVisibility(View.GONE);
        ImageButton imgClose = view.findViewById(R.id.button_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        ulangi_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retake hides the save and retake buttons and restarts the preview on the open
                // camera. The old file stays until the next capture deletes it.
                ulangi_btn.setVisibility(View.GONE);
                simpan_id.setVisibility(View.GONE);
                if (mCamera == null) return;
                mCamera.startPreview();
                safeToTakePicture = true;
                imageButton.setVisibility(View.VISIBLE);
            }
        });

        simpan_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isVisible()) return;

                ((IdentifikasiAcitivity)getActivity()).checkGpsSubmit();
                File cacheDir = getActivity().getCacheDir();
                final File fileIdentitas = new File(cacheDir, "identitas.jpg");
                // Refuses to save when no captured file exists, for example when the picture
                // callback returned early or failed. It also refuses when the fragment is hidden
                // or its state is saved, or when the applicant name is missing.
                if (!fileIdentitas.exists() || !fileIdentitas.isFile() || !isVisible() || isStateSaved() || nama_pengaju == null ||
                        TextUtils.isEmpty(nama_pengaju)){
                    Toasty.error(getActivity(), "Terjadi error, Silahkan ambil gambar ulang atau kembali pada halaman awal.", Toast.LENGTH_LONG).show();
                    return;
                }
                new AlertDialog.Builder(getActivity())
                    .setTitle("Konfirmasi Identitas?")
                    .setMessage("Dengan anda mengklik 'Simpan Identitas' anda telah mensetujui ketentuan layanan alroZo.")
                    .setPositiveButton("Simpan Identitas", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Checked again because the confirmation button can be pressed after
                            // the fragment was detached or its state saved.
                            if (getActivity() != null && !isDetached()
                                    && !isStateSaved() && isVisible()) {

                                HashMap<String, String> kumpulan3 = new HashMap<String, String>();
                                kumpulan3.put("url", GueUtils.getImageProcesor(getActivity()) +"simpan_identitas.php");
                                kumpulan3.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                                kumpulan3.put("filename", fileIdentitas.getPath());
                                kumpulan3.put("tkn", "akc3i3dad"+GueUtils.id_aplikasi(getActivity()));
                                kumpulan3.put("id_client", GueUtils.id_client(getActivity()));
                                // Request code 1 sends the server's reply to the upload branch of
                                // onTaskCompleted.
                                new HttpRequesterNew(getActivity(), kumpulan3, 1, DialogCameraIdentifikasi.this);
                                GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan Tunggu", "Sedang mengupload...", false);
                                dialog.dismiss();
                            }
                        }
                    })
                    .setNegativeButton("Kembali", null)
                    .setIcon(R.drawable.info2)
                    .show();

            }
        });


        return view;
    }

    public void initialize(){

        // Registering this fragment as the surface callback is what makes surfaceCreated and then
        // surfaceChanged run once the surface exists.
        mPreview.setVisibility(View.VISIBLE);
        mPreview.getHolder().addCallback(this);
        mPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // takePicture stops the preview, so the flag blocks a second capture until retake
                // or surface setup restarts the preview.
                if (safeToTakePicture) {
                    // The previous file is deleted first, so the save check fails until the new
                    // JPEG has been written.
                    new File(getActivity().getCacheDir(), "identitas.jpg").delete();
                    mCamera.takePicture(null, null, myPictureCallback_JPG);
                    safeToTakePicture = false;
                    ulangi_btn.setVisibility(View.VISIBLE);
                    simpan_id.setVisibility(View.VISIBLE);
                    imageButton.setVisibility(View.GONE);
                }
            }
        });

        // Writes the raw JPEG bytes over identitas.jpg. If the fragment is hidden nothing is
        // written, so saving is refused. On an IOException the partial file is deleted and the
        // error is shown.
        myPictureCallback_JPG = new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] arg0, Camera arg1) {
                FileOutputStream outStream;
                try {



                    if (!isVisible()) return;
                    File cacheDir = getActivity().getCacheDir();
                    File file = new File(cacheDir, "identitas.jpg");
                    outStream = new FileOutputStream(file);
                    try {
                        outStream.write(arg0);
                    } finally {
                        outStream.close();
                    }
                } catch (IOException e) {
                    new File(getActivity().getCacheDir(), "identitas.jpg").delete();
                    Toasty.error(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();;
                }

            }
        };
    }

    public void cekPermission(){
        // Camera and fine location are always requested. Below API 33 the two external-storage
        // permissions are added, and from 33 on READ_MEDIA_IMAGES is added, so an API 33 device
        // asks for three permissions.
        ArrayList<String> stringArrayList = new ArrayList<>();
        stringArrayList.add(Manifest.permission.CAMERA);
        stringArrayList.add(Manifest.permission.ACCESS_FINE_LOCATION);


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            stringArrayList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            stringArrayList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }else
           stringArrayList.add(Manifest.permission.READ_MEDIA_IMAGES);

        String[] permissions1 = new String[stringArrayList.size()];

        for (int x = 0; x < stringArrayList.size(); x++){
            permissions1[x] = stringArrayList.get(x);

        }

        // Runs on every onStart. Missing permissions are requested with code 1, and the result
        // goes to the activity; otherwise the host fetches GPS data directly.
        if (!GueUtils.hasPermissions(getActivity(), permissions1))
            ActivityCompat.requestPermissions(getActivity(), permissions1, 1);
        else {
            ((IdentifikasiAcitivity)getActivity()).getGPSdata();
        }

    }

    /**
     * Shown in the instruction text in onStart, so it must be set before the dialog starts.
     */
    String namapackage = "";
    public void setNamapackage(String namapackage) {
        this.namapackage = namapackage;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the preview and frees the camera when the dialog is dismissed.
        if (mCamera != null){
            mCamera.stopPreview();
            mCamera.release();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the style must be in place before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The window exists by onStart, so it can be stretched to fill the screen in both
            // directions here.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
        cekPermission();
        if (namapackage != null && !TextUtils.isEmpty(namapackage)){
            nama_package.setText("Tulisan '"+namapackage+"' pada kertas putih");
        }
    }
    Camera mCamera;
    /**
     * True only while a preview is running and no capture is pending.
     */
    private boolean safeToTakePicture = false;
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
        // sizes must be narrower than this width
        int maxCAM = (3264+6);
        // set preview size and make any resize, rotate or
        // reformatting changes here

        // start preview with new settings
        if (mCamera == null) return;
        Camera.Parameters params = mCamera.getParameters();
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        List<Camera.Size> sizes = params.getSupportedPictureSizes();
        int max_y = 0;
        int max_x = 0;


        // Keeps the widest supported preview size below maxCAM together with its height. For sizes
        // 4000x3000, 1920x1080 and 3264x2448 it picks 3264x2448. If every width is 3270 or more, 0
        // by 0 is passed on.
        for (Camera.Size size : previewSizes) {
            if (size.width > max_x && size.width < maxCAM) {
                max_x = size.width;
                max_y = size.height;
            }
        }

        params.setPreviewSize(max_x, max_y);

        // take the largest picture size
        max_y = 0;
        max_x = 0;

        // The same widest-under-limit rule, applied to the JPEG picture size.
        for (Camera.Size size : sizes) {
            if (size.width > max_x && size.width < maxCAM) {
                max_x = size.width;
                max_y = size.height;
            }
        }

        params.setPictureSize(max_x, max_y);

        // Auto flash and continuous-picture focus are set only when the device lists them;
        // otherwise the camera keeps its defaults.
        List<String> flashModes = params.getSupportedFlashModes();
        if (null != flashModes && flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        }

        List<String> focusModes = params.getSupportedFocusModes();
        if (null != focusModes && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        mCamera.setParameters(params);
        // Rotates only the on-screen preview for portrait; the JPEG bytes are not affected by this
        // call.
        mCamera.setDisplayOrientation(90);
        mCamera.startPreview();
        safeToTakePicture = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here frees the camera while paused, and nulling it is what lets onResume
        // reopen it.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            safeToTakePicture = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the surface survived the pause, surfaceCreated will not fire again, so both callbacks
        // are invoked by hand. surfaceCreated must come first because surfaceChanged returns early
        // without a camera.
        if (mCamera == null && mPreview != null && mPreview.getHolder().getSurface() != null
                && mPreview.getHolder().getSurface().isValid()) {
            surfaceCreated(mPreview.getHolder());
            surfaceChanged(mPreview.getHolder(), 0, mPreview.getWidth(), mPreview.getHeight());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        try {


            // While hidden the camera is not opened, and surfaceChanged then returns early.
            if (!isVisible()) return;
            Camera.getNumberOfCameras();
            // Opens the first back-facing camera. Any exception here, such as a denied camera
            // permission, is caught below and shown as a toast.
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(mPreview.getHolder());

            ulangi_btn.setVisibility(View.GONE);
            simpan_id.setVisibility(View.GONE);
            safeToTakePicture = true;
            imageButton.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Toasty.error(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The camera is freed when the surface goes away; nulling it lets onResume reopen it.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {

    // Upload reply: "gagal" reports failure and dismisses, and "ok" moves on to saveId with the
    // returned id. Any other status does nothing further. A parse error reports failure but keeps
    // the dialog open.
    if (requestCode == 1){
        if (!isVisible()) return;
        try {
            JSONObject json = new JSONObject(response);
            if (json.optString("status").equals("gagal")){
                onStatusVerification.onStatusVerificationComplete(false, false);
                dismiss();
            }else if (json.optString("status").equals("ok")){
                saveId(json.optString("id"));
            }
        }catch (Exception e){
            Toasty.error(getActivity(), "Gagal menyimpan data, silahkan coba kembali").show();
            onStatusVerification.onStatusVerificationComplete(false, false);
        }

    }else if (requestCode == 2){
        // Save reply: only "ok" reports success (true, true); any other status or a parse error
        // reports failure.
        if (!isVisible()) return;
        try {
            JSONObject json = new JSONObject(response);
            if (json.optString("status").equals("ok")){
                onStatusVerification.onStatusVerificationComplete(true, true);
            }else {
                Toasty.error(getActivity(), "Gagal menyimpan data, silahkan coba kembali").show();
                onStatusVerification.onStatusVerificationComplete(false, false);
            }
        }catch (Exception e){
            Toasty.error(getActivity(), "Gagal menyimpan data, silahkan coba kembali").show();
            onStatusVerification.onStatusVerificationComplete(false, false);
        }

        // The dialog closes after the second request whatever its outcome.
        dismiss();
    }
    }

    public void setOnStatusVerification(OnStatusVerification onStatusVerification) {
        this.onStatusVerification = onStatusVerification;
    }

    /**
     * Second request, code 2, sent to the R.string.endpoint server. It links the uploaded identity
     * id with the host's position and the applicant name.
     */
    private void saveId(String id){
        HashMap<String, String> kumpulan3 = new HashMap<String, String>();
        kumpulan3.put("url", getString(R.string.endpoint)+"aplikasi/setIdVerifikasi.php");
        kumpulan3.put("ididentitas_v2", id);
        kumpulan3.put("posisi", ((IdentifikasiAcitivity)getActivity()).getPosisis());
        kumpulan3.put("nama_pengaju", nama_pengaju);
        new HttpRequesterNew(getActivity(), kumpulan3, 2, this);
        GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan Tunggu", "Sedang menyimpan data...", false);
    }

    @Override
    public void onTimeOut(int requestCode) {
        // A timeout only shows a message; no result is reported and the dialog stays open for
        // another try.
        if (getActivity() != null && isVisible()){
            Toasty.error(getActivity(), "Gagal menyimpan data, pastikan internet anda lancar").show();
        }
    }

    /**
     * Must be called before saving, or the save check refuses.
     */
    public void setNamaPengaju(String nama_pengaju) {
        this.nama_pengaju = nama_pengaju;
    }
}
