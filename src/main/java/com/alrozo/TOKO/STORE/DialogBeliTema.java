/*
 * Shows a purchase dialog for one theme and, when the buy button is pressed, asks the server for a
 * payment page. The caller must call setDataTemaInfo, then initialize, then show, because
 * initialize reads dataTemaInfo to fill the icon, title, developer and formatted price. The buy
 * button posts id_tema to the payment endpoint as request 1. onTaskCompleted then opens
 * HelpActivity on the returned URL and closes this dialog.
 */
package com.alrozo.TOKO.STORE;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HelpActivity;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONObject;

public class DialogBeliTema extends Dialog implements AsyncTaskCompleteListener {
    Activity activity;
    TextView txt_beli_nama, txt_beli_developer, txt_beli_harga;
    ImageView img_beli_icon;
    Button btn_beli_tema;
    DataTemaInfo dataTemaInfo;

    public DialogBeliTema(Activity activity) {
        super(activity);
        this.activity = activity;
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(getLayoutInflater().inflate(R.layout.dialog_beli_tema, null));
        // The transparent window background means only the inflated layout's own drawing is
        // visible.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCancelable(true);
    }

    public void initialize() {
        img_beli_icon = findViewById(R.id.img_beli_icon);
        txt_beli_nama = findViewById(R.id.txt_beli_nama);
        txt_beli_developer = findViewById(R.id.txt_beli_developer);
        img_beli_icon = findViewById(R.id.img_beli_icon);
        txt_beli_harga = findViewById(R.id.txt_beli_harga);

        Picasso.with(activity).load(dataTemaInfo.getUrl_icon()).into(img_beli_icon);
        txt_beli_nama.setText(dataTemaInfo.getJudul());
        txt_beli_developer.setText(dataTemaInfo.getNama_developer());
        // The price is formatted by GueUtils.getAngkaHarga. It is 0 when the detail response had
        // no harga, since DialogDetailTema builds it with optInt.
        txt_beli_harga.setText(GueUtils.getAngkaHarga(dataTemaInfo.getHarga_beli()));

        btn_beli_tema = findViewById(R.id.btn_beli_tema);
        btn_beli_tema.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GueUtils.showSimpleProgressDialog(activity, "Silahkan tunggu", "Mendapatkan data pembayaran", false);
                HashMap<String, String> param = new HashMap<>();
                param.put("url", activity.getString(R.string.endpoint) + "toko/store/get_payment.php");
                param.put("id_tema", dataTemaInfo.getId_tema());
                // Request id 1 is the value onTaskCompleted checks to recognise this reply.
                new HttpRequesterNew(activity, param, 1, DialogBeliTema.this);
            }
        });
    }


    public void setDataTemaInfo(DataTemaInfo dataTemaInfo) {
        this.dataTemaInfo = dataTemaInfo;
    }

    @Override
    public void onTaskCompleted(String response, int id) {
        if (id == 1) {
            try {
                JSONObject respon = new JSONObject(response);
                // optString yields an empty string for a missing status, so such a reply is
                // ignored. An ok reply without a url is ignored too, and parse errors are only
                // printed.
                if (respon.optString("status").equals("ok")) {
                    if (respon.has("url")) {
                        Intent intent = new Intent(activity, HelpActivity.class);
                        intent.putExtra("url", respon.optString("url"));
                        intent.putExtra("judul", "Pembayaran Tema");
                        activity.startActivity(intent);
                        // The dialog is dismissed only after the payment screen is launched, so a
                        // failed lookup leaves it open for another tap.
                        dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTimeOut(int id) {

    }
}
