/*
 * Lets the user pick an image from the gallery or the camera, or reuse an earlier upload, and
 * delivers a centre-cropped, downscaled copy written to a new "cropped" file in the cache
 * directory. choosePicture decides whether to show the new-or-uploaded dialog. openPicker asks for
 * the camera permission when needed, and start launches a chooser under REQUEST_PICK from the
 * fragment or the activity. The host forwards permission results to handlePermission and activity
 * results to handleActivityResult. handleActivityResult decodes with load, crops with crop and
 * writes with save, all sized by fit from the aspect and maximum fields set beforehand. cameraFile
 * is the state shared between cameraIntent and handleActivityResult.
 */
package com.alrozo.IMAGEPICKER;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import es.dmoral.toasty.Toasty;

/**
 * Picks an image from the gallery or the camera, crops it centrally to the aspect ratio asked for,
 * scales it down to the maximum size and writes it to a "cropped…" file in the cache. The host
 * hands its results on through handleActivityResult(resultCode, requestCode, data) and
 * handlePermission. With an OnImagePickedByUploaded set, images uploaded before (kept in
 * DatabaseHelperListGambar) are offered too. It sends no request itself.
 */
public class ImagePicker {

    /**
     * The host must pass these codes on unchanged; each handler ignores every other code.
     */
    private static final int REQUEST_PICK = 7301;
    private static final int REQUEST_CAMERA_PERMISSION = 7302;

    private final Activity activity;
    private final Fragment fragment;
    private final OnImagePickedListener listener;
    private OnImagePickedByUploaded uploadedListener;
    /**
     * Zero in either aspect part means no crop, and zero in either maximum means no scaling. All
     * four stay zero until setWithImageCrop or setCropFree is called.
     */
    private int aspectX, aspectY, maxWidth, maxHeight;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private boolean withCamera;
    /**
     * The temporary file the camera writes into. cameraIntent sets it, and handleActivityResult
     * deletes and clears it after each REQUEST_PICK result.
     */
    private File cameraFile;

    /** The pick is started from the fragment when one is given, else from the activity. */
    public ImagePicker(Activity activity, Fragment fragment, OnImagePickedListener listener) {
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
    }

    public void setWithImageCrop(int aspectX, int aspectY, int maxWidth, int maxHeight) {
        setWithImageCrop(aspectX, aspectY, maxWidth, maxHeight, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Only stores the settings; they take effect on the next pick, through fit.
     */
    public void setWithImageCrop(int aspectX, int aspectY, int maxWidth, int maxHeight, Bitmap.CompressFormat format) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.format = format;
    }

    /** Keeps the picture's own shape and only scales it down to fit. */
    public void setCropFree(int maxWidth, int maxHeight) {
        // Zero aspect parts skip the crop branch in fit, so only the maximum size applies.
        setWithImageCrop(0, 0, maxWidth, maxHeight);
    }

    public void setOnImagePickedByUploaded(OnImagePickedByUploaded uploadedListener) {
        this.uploadedListener = uploadedListener;
    }

    /** withCamera offers the camera beside the gallery (asking for the CAMERA permission first). */
    public void choosePicture(boolean withCamera) {
        this.withCamera = withCamera;
        // The database is read only when a listener for uploaded images is set. getUploaded
        // returns each file name once, newest first.
        final List<String> uploaded = uploadedListener == null ? null : new DatabaseHelperListGambar(activity).getUploaded();
        if (uploaded == null || uploaded.isEmpty()) {
            openPicker();
            return;
        }
        // Item 0 opens the normal picker; item 1 lists the earlier uploads.
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"Pilih gambar baru", "Gambar yang sudah diupload"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openPicker();
                        } else {
                            chooseUploaded(uploaded);
                        }
                    }
                }).show();
    }

    public void handlePermission(int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // A denied or empty result still opens the chooser, but with the gallery only.
            start(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    public void handleActivityResult(int resultCode, int requestCode, Intent data) {
        // Results for other requests belong to the host and are left alone.
        if (requestCode != REQUEST_PICK) {
            return;
        }
        File picked = null;
        try {
            if (resultCode == Activity.RESULT_OK) {
                Bitmap bitmap;
                // A gallery pick returns a content Uri. A camera given EXTRA_OUTPUT writes to
                // cameraFile instead, which is used only if it is non-empty.
                if (data != null && data.getData() != null) {
                    bitmap = load(data.getData());
                } else if (cameraFile != null && cameraFile.length() > 0) {
                    bitmap = load(Uri.fromFile(cameraFile));
                } else {
                    // A camera without a file to write to gives back only a small preview.
                    bitmap = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                }
                if (bitmap == null) {
                    throw new IOException("no image");
                }
                // crop measures the decoded bitmap again, so a load that subsampled still ends at
                // the size fit gives for the decoded dimensions.
                picked = save(crop(bitmap));
            }
        } catch (IOException | RuntimeException e) {
            // Any failure, including a RuntimeException from decoding or cropping, ends in this
            // toast and no callback.
            Toasty.error(activity, "Gagal mendapatkan gambar, silahkan coba kembali").show();
        } finally {
            // This also runs on cancel and on failure, so the camera temp file is dropped whether
            // the pick succeeded, failed or was cancelled.
            if (cameraFile != null) {
                cameraFile.delete();
                cameraFile = null;
            }
        }
        if (picked != null) {
            // The listener is called only for a saved file, and after the finally block, so
            // cameraFile is already cleared by then.
            listener.onImagePicked(Uri.fromFile(picked));
        }
    }

    private void openPicker() {
        // Without the camera, or with the permission already granted, the chooser opens at once.
        // Otherwise handlePermission resumes the flow when the result comes back.
        if (withCamera && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.CAMERA};
            if (fragment != null) {
                // A request made through the fragment reports its result to the fragment, which
                // must then call handlePermission.
                fragment.requestPermissions(permissions, REQUEST_CAMERA_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CAMERA_PERMISSION);
            }
            return;
        }
        start(withCamera);
    }

    private void start(boolean camera) {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        gallery.addCategory(Intent.CATEGORY_OPENABLE);
        // The camera intent is added as an extra initial choice, so the chooser lists it beside
        // the apps that answer GET_CONTENT.
        Intent chooser = Intent.createChooser(gallery, "Pilih gambar");
        if (camera) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent()});
        }
        if (fragment != null) {
            // Starting from the fragment lets the fragment's onActivityResult receive
            // REQUEST_PICK.
            fragment.startActivityForResult(chooser, REQUEST_PICK);
        } else {
            activity.startActivityForResult(chooser, REQUEST_PICK);
        }
    }

    /** Full size through the app's FileProvider ("<package>.fileprovider") when one is declared. */
    private Intent cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // Each camera launch creates a new temp file and replaces any earlier cameraFile
            // reference.
            cameraFile = File.createTempFile("camera", ".jpg", activity.getCacheDir());
            // getUriForFile throws IllegalArgumentException when no matching provider path is
            // declared. The catch then drops the file, and the camera falls back to returning a
            // small preview in the extras.
            Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (IOException | IllegalArgumentException e) {
            if (cameraFile != null) {
                cameraFile.delete();
                cameraFile = null;
            }
        }
        return intent;
    }

    /** One row per uploaded image; a tap hands it on as if its upload had just answered. */
    private void chooseUploaded(final List<String> files) {
        // The row height is 120 dp converted to pixels; for example, density 2.0 gives 240 px.
        final int height = (int) (120 * activity.getResources().getDisplayMetrics().density);
        // Resource id 0 is never inflated, because getView builds its own ImageView.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, 0, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused only if it is an ImageView.
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
                image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                // The stored file name is handed straight to Picasso as what to load.
                Picasso.with(activity).load(getItem(position)).fit().centerCrop().into(image);
                return image;
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle("Gambar yang sudah diupload")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("status", "ok");
                            object.put("file_name", files.get(which));
                            // uploadedListener is non-null here, because this dialog is reached
                            // only when choosePicture found a listener set.
                            uploadedListener.imageResultUrl(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("Batal", null)
                .show();
    }

    /** Decodes no more pixels than the crop and maximum size need, turned upright. */
    private Bitmap load(Uri uri) throws IOException {
        int rotation = 0;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            if (in != null) {
                // getRotationDegrees reads the EXIF orientation and gives 0 when the stream
                // carries none.
                rotation = new ExifInterface(in).getRotationDegrees();
            }
        } catch (IOException e) {
            // no orientation data: keep the picture as stored
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        boolean turned = rotation == 90 || rotation == 270;
        // For a 90 or 270 degree rotation, the stored width and height are swapped so fit sees the
        // upright shape. For example, a stored 4000x3000 shot rotated 90 is fitted as 3000x4000.
        int[] size = fit(turned ? options.outHeight : options.outWidth, turned ? options.outWidth : options.outHeight);
        options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // inSampleSize doubles while halving once more still leaves at least the final size in
        // both axes. For a 3000x3000 crop and a 1000x1000 final size: 3000/2=1500 passes, so the
        // sample becomes 2. Then 3000/4=750 fails, so decoding uses 2.
        while (size[0] / (options.inSampleSize * 2) >= size[2] && size[1] / (options.inSampleSize * 2) >= size[3]) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap != null && rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // Rotation happens after sampling, on the smaller bitmap, and createBitmap returns the
            // turned copy.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /** {crop width, crop height, final width, final height} for a picture of w x h. */
    private int[] fit(int w, int h) {
        int cw = w, ch = h;
        if (aspectX > 0 && aspectY > 0) {
            // Compares w/h with aspectX/aspectY by cross-multiplying in long. A relatively wider
            // picture loses width and a taller one loses height; for example, 4000x3000 at 1:1
            // gives a 3000x3000 crop.
            if ((long) w * aspectY > (long) h * aspectX) {
                cw = Math.max(1, (int) ((long) h * aspectX / aspectY));
            } else {
                ch = Math.max(1, (int) ((long) w * aspectY / aspectX));
            }
        }
        float scale = 1f;
        if (maxWidth > 0 && maxHeight > 0) {
            // The scale is capped at 1, so small pictures are not enlarged. For example, a
            // 3000x3000 crop with maximum 1000x800 gives min(0.333, 0.2667), so the final size is
            // 800x800.
            scale = Math.min(1f, Math.min((float) maxWidth / cw, (float) maxHeight / ch));
        }
        // Every size is at least 1, as createBitmap requires.
        return new int[]{cw, ch, Math.max(1, Math.round(cw * scale)), Math.max(1, Math.round(ch * scale))};
    }

    private Bitmap crop(Bitmap bitmap) {
        int[] size = fit(bitmap.getWidth(), bitmap.getHeight());
        // The offsets centre the crop; integer division leaves any odd extra pixel on the right or
        // bottom.
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size[0]) / 2, (bitmap.getHeight() - size[1]) / 2, size[0], size[1]);
        // Scaling is skipped when fit asked for no reduction.
        if (size[2] != size[0] || size[3] != size[1]) {
            cropped = Bitmap.createScaledBitmap(cropped, size[2], size[3], true);
        }
        return cropped;
    }

    private File save(Bitmap bitmap) throws IOException {
        // Any format other than PNG or JPEG gets the .webp extension.
        String extension = format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        File file = File.createTempFile("cropped", extension, activity.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 applies to lossy formats. A false return from compress becomes an
            // IOException and ends in the toast in handleActivityResult.
            if (!bitmap.compress(format, 90, out)) {
                throw new IOException("not written");
            }
        }
        return file;
    }
}
