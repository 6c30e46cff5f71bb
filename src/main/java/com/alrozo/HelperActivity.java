/*
 * Builds an order screen from intent extras and posts the order with the chosen bank through
 * OkhttpRequester, passing this activity as its listener. The reply is parsed in onTaskCompleted,
 * which stores the returned virtual account id in the "pricing" preferences and opens DialogVA.
 * Because onCreate reopens the dialog whenever that id is stored, coming back to this screen
 * resumes a pending payment. The cancel link wipes the preferences file so the next visit starts a
 * new order.
 */
package com.alrozo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a plan (or API quota) order from PricingActivity, orders it with the chosen bank and shows
 * its virtual account in DialogVA. The order stays in preferences "pricing" until it is cancelled
 * here, so PricingActivity brings the user back to it.
 */
public class HelperActivity extends AppCompatActivity implements AsyncTaskCompleteListener {

    /**
     * Holds the pending order's virtual account id under "id_langganan_va"; the whole file is
     * cleared on cancel.
     */
    SharedPreferences pricing;
    RadioGroup pilih_bank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper);
        pricing = getSharedPreferences("pricing", 0);
        final String nama_paket = getIntent().getStringExtra("nama_paket");
        // Missing extras default to 0; jumlah_bulan counts months for a plan, or quota units when
        // nama_paket is "kuota_digi".
        final int jumlah_bulan = getIntent().getIntExtra("jumlah_bulan", 0);
        final int total_harga = getIntent().getIntExtra("total_harga", 0);

        TextView txt_paket_order = findViewById(R.id.txt_paket_order);
        txt_paket_order.setText("kuota_digi".equals(nama_paket)
                ? "Kuota API (" + jumlah_bulan + " kuota)"
                : "Paket " + String.valueOf(nama_paket).toUpperCase() + " (" + jumlah_bulan + " bulan)");
        TextView txt_total_order = findViewById(R.id.txt_total_order);
        txt_total_order.setText(GueUtils.getAngkaHarga(total_harga));
        pilih_bank = findViewById(R.id.pilih_bank);

        Button btn_bayar = findViewById(R.id.btn_bayar);
        btn_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                // The endpoint path is appended directly to the R.string.help base, so that base
                // is expected to end with a slash.
                params.put("url", getString(R.string.help) + "langganan/simpan_langganan.php");
                params.put("nama_paket", nama_paket);
                params.put("jumlah_bulan", String.valueOf(jumlah_bulan));
                params.put("total_harga", String.valueOf(total_harga));
                // The bank is sent as the checked radio button's label text, not its view id.
                params.put("bank", ((RadioButton) findViewById(pilih_bank.getCheckedRadioButtonId())).getText().toString());
                GueUtils.showSimpleProgressDialog(HelperActivity.this, "", "Membuat pesanan", false);
                // Request code 1 is the only request made here, so onTaskCompleted does not branch
                // on reqCode.
                new OkhttpRequester(HelperActivity.this, params, 1, HelperActivity.this);
            }
        });
        TextView batal_order = findViewById(R.id.batal_order);
        batal_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear() removes every key in "pricing", not just the virtual account id.
                pricing.edit().clear().apply();
                finish();
            }
        });

        // A stored id means an order was already placed, so the dialog is shown again instead of
        // waiting for a new payment click.
        if (pricing.getString("id_langganan_va", null) != null) {
            showVa(pricing.getString("id_langganan_va", null));
        }
    }

    private void showVa(String id_langganan_va) {
        DialogVA dialogVA = new DialogVA();
        Bundle bundle = new Bundle();
        bundle.putString("id_langganan_va", id_langganan_va);
        dialogVA.setArguments(bundle);
        dialogVA.show(getSupportFragmentManager(), "dialog_va");
    }

    @Override
    public void onTaskCompleted(String response, int reqCode) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.optString("status").equals("ok")) {
                // The id is saved before the dialog opens so a later onCreate can reopen it.
                pricing.edit().putString("id_langganan_va", object.optString("id_langganan_va")).apply();
                showVa(object.optString("id_langganan_va"));
            } else {
                GueUtils.gagalUmum(this);
            }
        } catch (JSONException e) {
            // An unparseable reply takes the same failure path as a non-"ok" status.
            GueUtils.gagalUmum(this);
        }
    }

    @Override
    public void onTimeOut(int reqCode) {
    }
}
