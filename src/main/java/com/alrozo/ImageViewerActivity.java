/*
 * Shows one image in a zoomable view, taken from the intent's "url" extra through Picasso. The
 * extra is read as a local file path when "isstruk" is true, and as an address to load otherwise.
 * Saving is triggered by the "download" extra or the save menu item, and it writes the image
 * through GueUtils.getTarget under a name ending in ".jpg". Below Android 10, saving first checks
 * the storage permissions. If any is missing, it requests them and retries the save from
 * onRequestPermissionsResult.
 */
package com.alrozo;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.alrozo.TOKO.TRANSAKSI.ZoomImage;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;

public class ImageViewerActivity extends AppCompatActivity {

    /**
     * url is a local file path when isStruk is true and a loadable address otherwise. title holds
     * the file name of the latest save.
     */
    String url, title;
    ZoomImage viewimage;
    Boolean isStruk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Membuka Gambar...");

        viewimage = (ZoomImage) findViewById(R.id.viewimage);

        url = getIntent().getStringExtra("url");

        // isStruk is read here so that saveImage treats url correctly.
        isStruk = getIntent().getBooleanExtra("isstruk", false);
        // The save is started before the on-screen load, and Picasso runs the two loads
        // independently.
        if(getIntent().getBooleanExtra("download", false)){
            saveImage();
        }

        // If the file is missing, nothing loads and the placeholder title stays.
        if(isStruk){
            File file = new File(url);

            if (file.exists()) {
                Picasso.with(this)
                        .load(file)
                        .placeholder(com.alrozo.R.drawable.progress_image)
                        .into(viewimage, openCallback());
            }

        }else{
            Picasso.with(this)
                    .load(url)
                    .placeholder(com.alrozo.R.drawable.progress_image)
                    .into(viewimage, openCallback());
        }

    }

    /**
     * Used by both load branches. On success the "Membuka Gambar..." title is cleared; on error a
     * toast is shown and the viewer closes.
     */
    private Callback openCallback() {
        return new Callback() {
            @Override
            public void onSuccess() {
                getSupportActionBar().setTitle("");
            }
            @Override
            public void onError() {
                Toasty.error(ImageViewerActivity.this, "Gambar tidak dapat dibuka", Toasty.LENGTH_LONG).show();
                finish();
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(com.alrozo.R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.save_gambar) {
            saveImage();
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveImage() {
        if(cekPermission()){
            // The name is the "title" extra plus ".jpg", so "nota" gives "nota.jpg". Without the
            // extra, a GueUtils.randomNumber() value is used instead.
            title = getIntent().getStringExtra("title") == null ? GueUtils.randomNumber() +".jpg" :
                    getIntent().getStringExtra("title") +".jpg";

            // If the local file is missing, nothing is saved and no message is shown.
            if(isStruk){
                File file = new File(url);

                if (file.exists()) {
                    Picasso.with(this)
                            .load(file)
                            .into(GueUtils.getTarget(title, this));
                }
            }else{
                Picasso.with(this)
                        .load(url)
                        .into(GueUtils.getTarget(title, this));
            }
        }
    }

    /**
     * Returns true at once on Android 10 and later. Below that, it returns false and asks for both
     * permissions if either one is missing.
     */
    public boolean cekPermission(){
        // Izin penyimpanan hanya diminta di bawah Android 10
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            boolean permission;
            ArrayList<String> list = new ArrayList<>();
            list.add("android.permission.WRITE_EXTERNAL_STORAGE");
            list.add("android.permission.READ_EXTERNAL_STORAGE");
            String[] namePermission = new String[list.size()];
            for (int a = 0; a < list.size(); a++) {
                namePermission[a] = list.get(a);
            }

            permission = true;
            for (int a=0; a<namePermission.length; a++) {
                int check = ActivityCompat.checkSelfPermission(this, namePermission[a]);
                if (check != PackageManager.PERMISSION_GRANTED) {
                    permission=false;
                }
            }
            if (!permission) {
                // The answer arrives later in onRequestPermissionsResult, which calls saveImage
                // again. Returning false stops the current save.
                ActivityCompat.requestPermissions(this, namePermission, 1);
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean izin = true;
        for (int a=0; a<grantResults.length; a++) {
            if(grantResults[a] != PackageManager.PERMISSION_GRANTED) {
                izin = false;
            }
        }

        if(izin){
            saveImage();
        }else{
            Toasty.warning(this, "Izin aplikasi diperlukan", Toasty.LENGTH_LONG).show();
        }
    }

}
