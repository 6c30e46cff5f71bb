/*
 * Shows one member's product discussions. onCreate reads the member id from the launching intent
 * and calls get_daftar_chat, which shows a shimmer and sends a request tagged with code 1.
 * onTaskCompleted passes that reply to getData. getData builds daftar_chat_list rows from
 * chat_barang, fills the header from the first data_user entry, and only then wires the contact
 * buttons through initialize and the admin chat button. Every step, including the menu action that
 * opens DetailMember, uses the same id_user field.
 */
package com.alrozo.CHAT;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.TOKO.MEMBER.DetailMember;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request code 1 is the only code this activity sends, and it is the only one onTaskCompleted
 * handles.
 */
public class DaftarChatMember extends AppCompatActivity implements AsyncTaskCompleteListener {

    private Recycler_DaftarChatMember adapter;
    /**
     * This list is rebuilt from scratch on every reply, so rows from an earlier response are never
     * kept.
     */
    private ArrayList<daftar_chat_list> listdataArray;
    private ShimmerRecyclerView rvView;
    TextView nama_user,inisial;
    ImageView foto_profil;
    String id_user;
    Button btn_chatmember;
    LinearLayout no_data;

    /**
     * These buttons stay without listeners until a reply parses successfully and initialize runs.
     */
    ImageButton phone, whatsapp, mail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftar_chat_member);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes from the intent's nama_user extra, not from the server reply. It is
        // shown before any data arrives.
        getSupportActionBar().setTitle("Diskusi "+getIntent().getStringExtra("nama_user"));

        rvView = (ShimmerRecyclerView) findViewById(R.id.rv_daftar_chat);
        foto_profil = findViewById(R.id.foto_profil);
        nama_user = findViewById(R.id.nama_user);
        inisial = findViewById(R.id.inisial2);

        btn_chatmember = findViewById(R.id.btn_chatmember);
        // This must be read before get_daftar_chat(), because that request sends it in two fields.
        id_user = getIntent().getStringExtra("id_user");

        no_data = findViewById(R.id.chat_nodata);
        get_daftar_chat();


    }

    private void get_daftar_chat() {

        // The shimmer stays visible until getData hides it. That happens either when the reply
        // reports status "none" or when at least one row is built.
        rvView.showShimmerAdapter();

        HashMap<String, String> hashMapChat = new HashMap<>();

        hashMapChat.put("url", getString(R.string.help) + "chat/get_listchatmember.php");
        // The identifier is the app id from GueUtils joined to id_user with a colon. id_user is
        // also sent again on its own below.
        hashMapChat.put("nomor_identifikasi", GueUtils.id_aplikasi(this)+":"+id_user);
        hashMapChat.put("id_user", id_user);

        // The 1 here is the request code that onTaskCompleted checks to route the reply to
        // getData.
        new OkhttpRequester(this,hashMapChat, 1, this);

    }

    @Override
    public void onTaskCompleted(String response, int request_code) {

        if(request_code == 1)
        {
            getData(response);
        }

    }

    /**
     * Parses the whole reply in one pass. Any missing chat_barang or data_user array, or an empty
     * data_user array, throws JSONException and ends in GueUtils.gagalUmum, with the header and
     * buttons left unset.
     */
    private void getData(String response) {
        try {

            listdataArray = new ArrayList<>();

            JSONObject jsonObjectData1 = new JSONObject(response);
            jsonObjectData1.toString().replace("\\", "");

            JSONArray jsonArrayChat = jsonObjectData1.getJSONArray("chat_barang");
            for (int i = 0; i < jsonArrayChat.length(); i++)
            {

                JSONObject json_obj_get = jsonArrayChat.getJSONObject(i);
                // A row whose status is "none" marks that the member has no discussions. It shows
                // the empty-state text instead of adding a row.
                if (json_obj_get.optString("status").equals("none"))
                {

                    TextView no_data_txt;
                    no_data_txt = findViewById(R.id.no_data_txt);

                    no_data_txt.setText("Belum ada diskusi produk yang dibuat oleh "+getIntent().getStringExtra("nama_user"));
                    no_data.setVisibility(View.VISIBLE);

                    rvView.hideShimmerAdapter();
                }

                else
                {

                    // Every row carries this screen's id_user rather than a value from the row.
                    // optInt leaves cek_notif at 0 when the field is absent.
                    daftar_chat_list item = new daftar_chat_list(
                            id_user,
                            json_obj_get.optString("id_barang"),
                            json_obj_get.optString("nama_barang"),
                            json_obj_get.optString("url_gambar_barang"),
                            json_obj_get.optString("harga_barang"),
                            json_obj_get.optString("stok_barang"),
                            json_obj_get.optInt("cek_notif"));

                    listdataArray.add(item);

                }
            }

            JSONArray json_arr_user = jsonObjectData1.getJSONArray("data_user");
            // Only the first data_user entry is read; any further entries are ignored.
            JSONObject json_obj_user = json_arr_user.getJSONObject(0);

            nama_user.setText(json_obj_user.optString("nama_user"));
            initialize(json_obj_user.optString("nomor_telepon"), json_obj_user.optString("email_user"));

            // Android's optString returns the text "null" for a JSON null, so both that text and
            // an empty string count as no photo.
            if(!json_obj_user.optString("foto_profil").equals("null") && !json_obj_user.optString("foto_profil").equals(""))
            {
                inisial.setVisibility(View.GONE);
                Picasso.with(this)
                        .load(json_obj_user.optString("foto_profil"))
                        .centerInside()
                        .resize(250,250)
                        .noFade()
                        .placeholder(R.drawable.bg_circle)
                        .into(foto_profil);
            }
            else
            {
                inisial.setVisibility(View.VISIBLE);
                // With no photo, the first letter of the upper-cased name is shown instead; for
                // example, "budi" gives "B". An empty name leaves the initial blank rather than
                // failing on charAt.
                String nama = json_obj_user.optString("nama_user").toUpperCase();

                String string = nama.isEmpty() ? "" : String.valueOf(nama.charAt(0));
                inisial.setText(string);
            }

            // The adapter and layout manager are attached only when at least one real row exists.
            // An all-"none" reply leaves the recycler without an adapter.
            if (!listdataArray.isEmpty()) {

                adapter = new Recycler_DaftarChatMember(DaftarChatMember.this, listdataArray);

                LinearLayoutManager layoutManager2 = new LinearLayoutManager(DaftarChatMember.this);
                rvView.setLayoutManager(layoutManager2);
                rvView.setHasFixedSize(true);
                rvView.setAdapter(adapter);
                rvView.hideShimmerAdapter();
                adapter.notifyDataSetChanged();
            }

            // This button is wired only after a successful parse. It opens RuangChat with the
            // fixed id_barang "admin", which selects the admin conversation for this id_user.
            btn_chatmember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(DaftarChatMember.this, RuangChat.class);
                    i.putExtra("id_barang", "admin");
                    i.putExtra("id_user", id_user);
                    i.putExtra("nama_barang", "Chat Admin");
                    startActivity(i);

                }
            });


        }
        catch (JSONException e)
        {
            GueUtils.gagalUmum(this);
        }

    }

    @Override
    public void onTimeOut(int request_code) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Both branches fall through to the superclass call, so the returned value comes from
        // AppCompatActivity.
        if(id == android.R.id.home)
        {
            finish();
        }
        else if(id == R.id.kirim_notif_icon)
        {
            // The kirim_notif flag asks DetailMember to open in its notification-sending mode for
            // the same member.
            Intent i = new Intent(DaftarChatMember.this, DetailMember.class);
            i.putExtra("id_user", id_user);
            i.putExtra("kirim_notif", true);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_notif, menu);
        return super.onCreateOptionsMenu(menu);

    }


    /**
     * Holds one product-discussion row for Recycler_DaftarChatMember. It is an inner, non-static
     * class, so each instance keeps a reference to the activity.
     */
    public class daftar_chat_list {

        String id_user, id_barang, nama_barang, url_gambar_barang, harga_barang,
                stok_barang;

        int cek_notif;

        public String getId_user() {
            return id_user;
        }

        public void setId_user(String id_user) {
            this.id_user = id_user;
        }

        public String getId_barang() {
            return id_barang;
        }

        public void setId_barang(String id_barang) {
            this.id_barang = id_barang;
        }

        public String getNama_barang() {
            return nama_barang;
        }

        public void setNama_barang(String nama_barang) {
            this.nama_barang = nama_barang;
        }

        public String getUrl_gambar_barang() {
            return url_gambar_barang;
        }

        public void setUrl_gambar_barang(String url_gambar_barang) {
            this.url_gambar_barang = url_gambar_barang;
        }

        public String getHarga_barang() {
            return harga_barang;
        }

        public void setHarga_barang(String harga_barang) {
            this.harga_barang = harga_barang;
        }

        public String getStok_barang() {
            return stok_barang;
        }

        public void setStok_barang(String stok_barang) {
            this.stok_barang = stok_barang;
        }

        public int getCek_notif() { return cek_notif; }

        public void setCek_notif(int cek_notif) { this.cek_notif = cek_notif; }

        public daftar_chat_list(String id_user, String id_barang, String nama_barang, String url_gambar_barang, String harga_barang,
                                String stok_barang, int cek_notif) {
            this.id_user = id_user;
            this.id_barang = id_barang;
            this.nama_barang = nama_barang;
            this.url_gambar_barang = url_gambar_barang;
            this.harga_barang = harga_barang;
            this.stok_barang = stok_barang;
            this.cek_notif = cek_notif;

    }
    }


    /**
     * Called once per successful reply with the contact details from data_user. Each listener
     * captures no_hp and email as they were at that moment.
     */
    private void initialize(String no_hp, String email)
    {

        phone = findViewById(R.id.phone);
        whatsapp = findViewById(R.id.whatsapp);
        mail = findViewById(R.id.mail);

        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + no_hp));
                startActivity(intent);
            }
        });

        mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The address is passed through Uri.encode so characters such as "+" survive
                    // inside the mailto URI.
                    String mailto = "mailto:" + Uri.encode(email);

                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse(mailto));

                    // If no app can take the intent, the ActivityNotFoundException is caught and
                    // the tap does nothing.
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException e) {
                }
            }
        });


        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // local numbers starting with 0 are converted to the 62 country code
                String firstCharacter = no_hp.isEmpty() ? "" : String.valueOf(no_hp.charAt(0));
                // A number not starting with 0 is passed through unchanged. For example, "08123"
                // becomes "628123", while "628123" stays as it is.
                String finalFormatNumber = firstCharacter.equals("0") ? "62"+no_hp.substring(1) : no_hp;
                String url = "https://api.whatsapp.com/send?phone=" + finalFormatNumber;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);

            }
        });
    }
}
