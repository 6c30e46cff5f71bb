/*
 * Loads the owner's order history from the backend once, when the screen is created, and shows it
 * as a vertical list. onCreate sends a request whose only parameter is the url, with request code
 * 1 and this activity as listener. The reply arrives in onTaskCompleted, which turns the JSON
 * "data" array into list_history rows and installs a new Recycler_History adapter. When no row was
 * kept it shows the no_history text instead. onTimeOut does nothing, so after a timeout the views
 * stay as the layout left them.
 */
package com.alrozo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The owner's plan and API-quota orders with their payment state, newest first as the backend
 * lists them.
 */
public class HistoryActivity extends AppCompatActivity implements AsyncTaskCompleteListener {

    RecyclerView recycler_history;
    TextView no_history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        recycler_history = findViewById(R.id.recycler_history);
        recycler_history.setLayoutManager(new LinearLayoutManager(this));
        no_history = findViewById(R.id.no_history);
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "langganan/get_history.php");
        // The requester is not kept. Its reply comes back through onTaskCompleted with reqCode 1,
        // which that method does not check.
        new HttpRequesterNew(this, params, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int reqCode) {
        // The list is built fresh on every reply, so a later reply replaces the shown rows rather
        // than adding to them.
        ArrayList<list_history> list = new ArrayList<>();
        try {
            // optJSONArray gives null when "data" is missing or is not an array. The loop
            // condition then ends at once, and the empty list shows no_history.
            JSONArray data = new JSONObject(response).optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject row = data.getJSONObject(i);
                // Rows without nama_paket are skipped. Any other missing key becomes an empty
                // string through optString.
                if (row.has("nama_paket")) {
                    list.add(new list_history(row.optString("nama_paket"), row.optString("bulan"),
                            row.optString("total_bayar"), row.optString("status"),
                            row.optString("tanggal_konfirmasi"), row.optString("nama_pengirim")));
                }
            }
        } catch (JSONException e) {
            // A malformed reply or a row that is not an object lands here. Rows added before the
            // failure are still shown by the lines below.
            GueUtils.gagalUmum(this);
        }
        // The message and the list are exclusive: an empty list shows only the message.
        no_history.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        recycler_history.setAdapter(new Recycler_History(this, list));
    }

    @Override
    public void onTimeOut(int reqCode) {
    }

    /** One order: plan name, months (or quota), amount, payment state and who confirmed it. */
    public static class list_history {
        /**
         * All six values are fixed at construction and only read back through the getters.
         */
        private final String nama_paket, bulan, total_bayar, status, tanggal_konfirmasi, nama_pengirim;

        public list_history(String nama_paket, String bulan, String total_bayar, String status,
                            String tanggal_konfirmasi, String nama_pengirim) {
            this.nama_paket = nama_paket;
            this.bulan = bulan;
            this.total_bayar = total_bayar;
            this.status = status;
            this.tanggal_konfirmasi = tanggal_konfirmasi;
            this.nama_pengirim = nama_pengirim;
        }

        public String getNama_paket() {
            return nama_paket;
        }

        public String getBulan() {
            return bulan;
        }

        public String getTotal_bayar() {
            return total_bayar;
        }

        public String getStatus() {
            return status;
        }

        public String getTanggal_konfirmasi() {
            return tanggal_konfirmasi;
        }

        public String getNama_pengirim() {
            return nama_pengirim;
        }
    }
}
