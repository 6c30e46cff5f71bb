/*
 * Shows the server's current .aab download details on open and lets the user ask the server to
 * build a new .aab. onCreate sends request code 1. onTaskCompleted then fills the download card,
 * the copy button and the deletion link. Only after that reply does it wire the generate button,
 * so tapping that button does nothing before the first response is handled. Confirming the
 * generate dialog sends request code 2, and an "ok" reply to it sets hasGenerate so that later
 * taps show a wait message instead of sending another request. Both replies arrive in
 * onTaskCompleted and are told apart by their code.
 */
package com.alrozo.APLIKASI;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONObject;

public class GenerateStoreActivity extends AppCompatActivity implements AsyncTaskCompleteListener {
    Button jadikan_apk,btn_expand_deletion_tutorial;
    TextView generate_link_aab,versi_aab,txt_link_penghapusan;
    ProgressBar generate_progress;
    CardView generate_card_aab;
    ImageButton duplikat_link;
    ExpandableLayout expand_deletion_tutorial;
    /**
     * Set to true only by an "ok" reply to request code 2. It is an ordinary instance field, so a
     * recreated activity starts at false again and will allow a new build request.
     */
    Boolean hasGenerate = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_store);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        jadikan_apk = findViewById(R.id.jadikan_apk);
        generate_link_aab = findViewById(R.id.generate_link_aab);
        versi_aab = findViewById(R.id.versi_aab);
        generate_progress = findViewById(R.id.generate_progress);
        duplikat_link = findViewById(R.id.duplikat_link);
        expand_deletion_tutorial = findViewById(R.id.expand_deletion_tutorial);
        txt_link_penghapusan = findViewById(R.id.txt_link_penghapusan);
        btn_expand_deletion_tutorial = findViewById(R.id.btn_expand_deletion_tutorial);
        btn_expand_deletion_tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expand_deletion_tutorial.toggle(true);
            }
        });
        generate_card_aab = findViewById(R.id.generate_card_aab);
        // The params map carries the full target URL under "url". Code 1 is what onTaskCompleted
        // checks to treat the reply as the current aab status.
        Map<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint)+"aplikasi/get_aab.php");
        new HttpRequesterNew(GenerateStoreActivity.this, params, 1,this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow closes this screen, and the item is still passed on to super.
        if (id == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTaskCompleted(String response, int code) {
        // Any exception, including malformed JSON, is caught and ignored, leaving the views as
        // they were at the point of failure.
        try{
            if(code == 1){
                // The spinner is hidden before parsing, so it disappears even when the reply is
                // not "ok" or cannot be parsed. If parsing throws here, the generate button below
                // is never given a listener.
                generate_progress.setVisibility(View.GONE);
                JSONObject resp = new JSONObject(response);
                // Only an "ok" status fills and shows the download card. The deletion link and the
                // generate button after this block are set whatever the status is.
                if(resp.optString("status").equals("ok")){
                    generate_link_aab.setText(resp.optString("url_aab"));
                    // OR-ing in the underline flag keeps the other paint flags the TextView
                    // already has.
                    generate_link_aab.setPaintFlags(generate_link_aab.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    duplikat_link.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // The clipboard text is read from the TextView at click time, so it is
                            // the url_aab value set just above.
                            ClipData clip = ClipData.newPlainText("Copied Link", generate_link_aab.getText().toString());
                            clipboard.setPrimaryClip(clip);
                            Toasty.success(GenerateStoreActivity.this,"Link download telah disalin",Toast.LENGTH_LONG,true).show();
                        }
                    });
                    versi_aab.setText("Versi : "+resp.optString("versi"));
                    generate_card_aab.setVisibility(View.VISIBLE);
                }
                // The deletion page address is the olshop website returned by GueUtils with a
                // fixed path appended.
                txt_link_penghapusan.setText(GueUtils.getWebsiteOlshop(GenerateStoreActivity.this)+"/akun/account-deletion");
                jadikan_apk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Once the server has accepted a build in this activity instance, the user
                        // only sees a wait notice and no second request is sent.
                        if(hasGenerate){
                            new AlertDialog.Builder(GenerateStoreActivity.this)
                                    .setMessage("Silahkan tunggu notifikasi file selesai dibuat atau periksa halaman ini secara berkala.")
                                    .setPositiveButton("Tutup",null)
                                    .show();
                        }else{
                            new AlertDialog.Builder(GenerateStoreActivity.this)
                                    .setTitle("Buat file aab?")
                                    .setMessage("Server kami akan membuat file .aab untuk anda. Kami akan mengabarkan anda ketika sudah bisa didownload.\n" +
                                            "\n" +
                                            "Mengganti icon akan menggagalkan pembuatan .aab yang sedang dibuat.")
                                    .setPositiveButton("Buat .aab", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Map<String, String> params = new HashMap<>();
                                            params.put("url", getString(R.string.endpoint) + "aplikasi/generate_aab.php");
                                            // Request code 2 starts the build. Its reply is
                                            // handled in the code 2 branch of onTaskCompleted, and
                                            // the progress dialog is opened right after the
                                            // request object is created.
                                            new HttpRequesterNew(GenerateStoreActivity.this, params, 2, GenerateStoreActivity.this);
                                            GueUtils.showSimpleProgressDialog(GenerateStoreActivity.this,"Silahkan Tunggu","Mengeksekusi pembuatan file .aab",false);
                                        }
                                    })
                                    .setNegativeButton("Batal",null)
                                    .setIcon(R.drawable.ic_info_outline_48px)
                                    .show();
                        }
                    }
                });
            }else if(code == 2){
                // Three statuses are handled: "ok", "gagal" and "max". Any other status shows
                // nothing.
                JSONObject resp = new JSONObject(response);
                if(resp.optString("status").equals("ok")){
                    // Only this branch blocks further requests. A "gagal" or "max" reply leaves
                    // hasGenerate false, so the user can try again.
                    hasGenerate = true;
                    new AlertDialog.Builder(GenerateStoreActivity.this)
                            .setTitle("Pembuatan .aab")
                            .setMessage("Server kami sedang membuat file .aab anda.\n" +
                                    "Silahkan tunggu notifikasi dari alroZo atau periksa halaman ini secara berkala.")
                            .setPositiveButton("OKE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(R.drawable.ic_check_circle_48px)
                            .show();
                }else if(resp.optString("status").equals("gagal")){
                    // The server's "code" field is included in the warning text. It is an empty
                    // string when that field is missing.
                    Toasty.warning(GenerateStoreActivity.this,"Error : "+resp.optString("code")+". Gagal menghubungi server, silahkan coba beberapa saat lagi, jika hal ini terus berlanjut, hubungi admin alroZo.",Toast.LENGTH_LONG,true).show();
                }else if(resp.optString("status").equals("max")){
                    // The client keeps no count of builds; this message appears whenever the
                    // server answers "max".
                    Toasty.info(GenerateStoreActivity.this,"Anda sudah melakukan max 5x pembuatan aab dalam sehari, silahkan coba kembali besok.",Toast.LENGTH_LONG,true).show();

                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Timeouts are not acted on, so the screen keeps whatever state it had when the request was
     * sent.
     */
    @Override
    public void onTimeOut(int code) {

    }
}
