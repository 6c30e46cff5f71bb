package com.alrozo.CHAT;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat room with one member about one product (id_barang "admin" is the general admin chat).
 * Extras: id_barang, id_user, nama_barang. Messages come newest page first, PAGE at a time, and
 * are shown oldest first under one date row per day; getNewData pages in older ones. The admin's
 * own messages are sent as "c" + id_aplikasi by the backend.
 */
public class RuangChat extends AppCompatActivity implements AsyncTaskCompleteListener {

    static final int PAGE = 30;

    /** True once the backend has no older messages left. Recycler_RuangChat hides load-more then. */
    public boolean endofline = false;

    RecyclerView rv_ruang_chat;
    EditText txt_pesan;
    TextView chat_kosong;
    Recycler_RuangChat adapter;
    LinearLayoutManager layoutManager;
    /** The rows shown: date rows (no_identifikasi_pesan null) and messages. */
    ArrayList<list_chat> rows = new ArrayList<>();
    /** The messages alone, oldest first. */
    ArrayList<list_chat> pesan = new ArrayList<>();
    String id_user, id_barang, nama_barang;
    /** Messages fetched from the backend so far: the offset of the next older page. */
    int sort = 0;
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ruang_chat);

        id_barang = getIntent().getStringExtra("id_barang");
        id_user = getIntent().getStringExtra("id_user");
        nama_barang = getIntent().getStringExtra("nama_barang");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(nama_barang);

        rv_ruang_chat = findViewById(R.id.rv_ruang_chat);
        chat_kosong = findViewById(R.id.chat_kosong);
        txt_pesan = findViewById(R.id.txt_pesan);
        Button btn_kirim = findViewById(R.id.btn_kirim_pesan);

        adapter = new Recycler_RuangChat(this, rows, id_user);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        rv_ruang_chat.setLayoutManager(layoutManager);
        rv_ruang_chat.setAdapter(adapter);

        btn_kirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kirimPesan();
            }
        });

        ambilPesan(1);
        GueUtils.showSimpleProgressDialog(this, "", "Memuat pesan", false);
    }

    /** Asks for the page of PAGE messages before the ones already held. */
    private void ambilPesan(int code) {
        loading = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "dashboard/chat/get_chat_admin.php");
        params.put("id_user", id_user);
        params.put("id_barang", id_barang);
        params.put("sort", String.valueOf(sort));
        new HttpRequesterNew(this, params, code, this);
    }

    /** Loads the older messages; called by the load-more button on the first date row. */
    public void getNewData() {
        if (!loading && !endofline) {
            ambilPesan(2);
            GueUtils.showSimpleProgressDialog(this, "", "Memuat pesan sebelumnya", false);
        }
    }

    @Override
    public void onTaskCompleted(String response, int code) {
        if (code == 1 || code == 2) {
            loading = false;
            try {
                JSONArray data = new JSONObject(response).getJSONArray("data");
                int baru = 0;
                for (int i = 0; i < data.length(); i++) {
                    JSONObject o = data.getJSONObject(i);
                    if (o.optString("status").equals("none")) continue;
                    baru++;
                    // Messages that arrived meanwhile shift the pages, so one may come twice.
                    if (adaPesan(o.optString("id_chat"))) continue;
                    pesan.add(new list_chat(o.optString("id_chat"), o.optString("dari"), o.optString("pesan_teks"),
                            o.optString("status_baca"), o.optString("waktu"), o.optString("no_identifikasi_pesan")));
                }
                sort += baru;
                endofline = baru < PAGE;
                int lama = rows.size();
                tampilkan();
                if (code == 1) {
                    rv_ruang_chat.scrollToPosition(rows.size() - 1);
                } else {
                    rv_ruang_chat.scrollToPosition(Math.max(rows.size() - lama, 0));
                }
            } catch (JSONException e) {
                GueUtils.gagalUmum(this);
            }
        } else if (code == 7) {
            // The adapter's delete acts on the row it holds in pos_edit.
            if (GueUtils.cek_status(this, response)) {
                if (adapter.pos_edit < rows.size()) {
                    pesan.remove(rows.get(adapter.pos_edit));
                    sort = Math.max(sort - 1, 0);
                }
                tampilkan();
                Toasty.success(this, "Pesan telah dihapus", Toast.LENGTH_LONG).show();
            } else {
                Toasty.error(this, "Pesan gagal dihapus", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onTimeOut(int code) {
        loading = false;
    }

    /**
     * Shows the message at once with a loading tick; the reply gives it its id_chat, or it is
     * taken back out when the backend refuses it.
     */
    private void kirimPesan() {
        final String teks = txt_pesan.getText().toString().trim();
        if (TextUtils.isEmpty(teks)) {
            txt_pesan.setError("Tulis pesan terlebih dulu");
            txt_pesan.requestFocus();
            return;
        }
        txt_pesan.setText("");
        final String dari = "c" + GueUtils.id_aplikasi(this);
        final String no_identifikasi = id_user + ":" + System.currentTimeMillis();
        final String waktu = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        final list_chat kirim = new list_chat("", dari, teks, "loading", waktu, no_identifikasi);
        pesan.add(kirim);
        tampilkan();
        rv_ruang_chat.scrollToPosition(rows.size() - 1);

        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "dashboard/chat/simpan_chat_admin.php");
        params.put("id_user", id_user);
        params.put("id_barang", id_barang);
        params.put("nama_barang", nama_barang == null ? "" : nama_barang);
        params.put("pesan_teks", teks);
        params.put("no_identifikasi_pesan", no_identifikasi);
        new HttpRequesterNew(this, params, 3, new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String response, int code) {
                int i = pesan.indexOf(kirim);
                if (i < 0) return;
                if (GueUtils.cekStatusRespon(response)) {
                    String id_chat = "", waktu_server = "";
                    try {
                        JSONObject o = new JSONObject(response);
                        id_chat = o.optString("id_chat");
                        waktu_server = o.optString("waktu");
                        JSONArray data = o.optJSONArray("data");
                        if (id_chat.isEmpty() && data != null && data.optJSONObject(0) != null) {
                            id_chat = data.optJSONObject(0).optString("id_chat");
                        }
                    } catch (JSONException e) {
                    }
                    pesan.set(i, new list_chat(id_chat, dari, teks, "dikirim",
                            waktu_server.isEmpty() ? waktu : waktu_server, no_identifikasi));
                    sort++;
                } else {
                    pesan.remove(i);
                    Toasty.error(RuangChat.this, "Pesan gagal dikirim", Toast.LENGTH_LONG).show();
                }
                tampilkan();
            }

            @Override
            public void onTimeOut(int code) {
                pesan.remove(kirim);
                tampilkan();
            }
        });
    }

    private boolean adaPesan(String id_chat) {
        for (list_chat c : pesan) {
            if (!id_chat.isEmpty() && id_chat.equals(c.getId_chat())) return true;
        }
        return false;
    }

    /** Rebuilds the rows from the messages, oldest first, with a date row before each new day. */
    private void tampilkan() {
        Collections.sort(pesan, new Comparator<list_chat>() {
            @Override
            public int compare(list_chat a, list_chat b) {
                return a.getWaktu().compareTo(b.getWaktu());
            }
        });
        rows.clear();
        String hari = null;
        for (list_chat c : pesan) {
            String tanggal = c.getWaktu().length() >= 10 ? c.getWaktu().substring(0, 10) : c.getWaktu();
            if (!tanggal.equals(hari)) {
                hari = tanggal;
                rows.add(new list_chat(null, null, null, null, tanggalLengkap(tanggal), null));
            }
            rows.add(c);
        }
        chat_kosong.setVisibility(pesan.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /** "2026-11-04" reads "04 November 2026"; other text is shown as it is. */
    private static String tanggalLengkap(String tanggal) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(tanggal);
            return new SimpleDateFormat("dd MMMM yyyy", new Locale("id", "ID")).format(d);
        } catch (ParseException e) {
            return tanggal;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
