/*
 * Shows a dialog with three buttons, each of which asks the server to clear one cache. Pressing a
 * button opens a confirmation prompt. Confirming sends a request carrying that cache's position
 * number, and this dialog registers itself as the listener for the reply. The dialog closes only
 * when the server reports success.
 */
package com.alrozo.APLIKASI;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONObject;

public class DialogClearCache extends Dialog implements AsyncTaskCompleteListener {

    Button btn_cache_website;
    Button btn_cache_openapi;
    Button btn_cache_setting_apk;

    Activity activity;

    public DialogClearCache(Activity a) {
        super(a);
        this.activity = a;
    }

    /**
     * Must run before the buttons are used, because this is the only place their fields are
     * assigned. requestWindowFeature comes first because Android rejects window features once
     * content is set.
     */
    protected void inflateView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = getLayoutInflater().inflate(R.layout.dialog_clear_cache, null);
        setContentView(v);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btn_cache_website = v.findViewById(R.id.btn_cache_website);
        btn_cache_openapi = v.findViewById(R.id.btn_cache_openapi);
        btn_cache_setting_apk = v.findViewById(R.id.btn_cache_setting_apk);
        btn_cache_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMsg("website", 1);
            }
        });
        btn_cache_openapi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showMsg("open api", 2);
            }
        });
        btn_cache_setting_apk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showMsg("setting apk", 3);
            }
        });
    }

    /**
     * The prompt is built on the host activity, so it appears over this dialog. posisi selects the
     * cache on the server: 1 for the website, 2 for the open API, 3 for the APK settings. Choosing
     * the negative button sends nothing.
     */
    private void showMsg(String namaCache, final int posisi) {
        new AlertDialog.Builder(activity)
                .setMessage("Apa anda yakin ingin menghapus cache " + namaCache + "?")
                .setIcon(R.drawable.ic_warning_48px)
                .setPositiveButton("Hapus cache", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        HashMap<String, String> param = new HashMap<>();

                        param.put("url", activity.getString(R.string.endpoint) + "aplikasi/hapus_cache.php");

                        param.put("posisi", String.valueOf(posisi));
                        // The requester object is not kept. Its reply reaches onTaskCompleted
                        // because this dialog is passed as the listener, and the request code
                        // given here is not checked there.
                        HttpRequesterNew httpRequesterNew = new HttpRequesterNew(activity, param, 1, DialogClearCache.this);
                        GueUtils.showSimpleProgressDialog(activity);
                    }
                })
                .setNegativeButton("Kembali", null)
                .show();
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        // Replies that arrive after the dialog has closed are ignored.
        if (isShowing()) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // optString returns an empty string when status is missing, so neither branch
                // matches and nothing is shown. A "max" status keeps the dialog open, and a reply
                // that is not JSON is dropped by the empty catch.
                if (jsonObject.optString("status").equals("ok")) {
                    Toasty.success(activity, "Data cache berhasil dihapus", Toast.LENGTH_LONG).show();
                    this.dismiss();
                } else if (jsonObject.optString("status").equals("max")) {
                    Toasty.error(activity, "Anda sudah mencapai limit penghapusan data cache", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onTimeOut(int requestCode) {

    }
}
