/*
 * Lists members who have chats with the app, loaded page by page. onCreate sends the first page
 * with request code 1, and getData builds the adapter and attaches an InfiniteScrollRecycle
 * listener. onLoadMore then adds a placeholder row, raises the sort offset by 10 and sends code 3
 * after a delay. data_sort appends each further page, or marks the end when the server reports
 * status "none". onTimeOut undoes the offset step, so sort must stay in step with the pages
 * actually received.
 */
package com.alrozo.CHAT;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.InfiniteScrollRecycle;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.TOKO.MEMBER.MemberActivity;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListChatMember extends AppCompatActivity implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {

    private Recycler_ListChatMember adapter;
    private ArrayList<list_chat_member> listdataArray;
    private ShimmerRecyclerView rvView;

    ArrayList<list_chat_member> newData;

    LinearLayout no_data;
    InfiniteScrollRecycle infiniteScrollListener;

    /**
     * Offset of the last page requested. It is 0 for the first page and grows by 10 for each
     * further page.
     */
    int sort = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_chat_member);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rvView = (ShimmerRecyclerView) findViewById(R.id.rv_listchatmember);

        no_data = findViewById(R.id.chat_nodata);
        get_list_member();

        FloatingActionButton fab = findViewById(R.id.fab_chat_add);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ListChatMember.this, MemberActivity.class);
                startActivity(i);
            }
        });

    }

    private void get_list_member() {

        rvView.showShimmerAdapter();

        HashMap<String, String> hashMapList = new HashMap<>();

        hashMapList.put("url", getString(R.string.help) + "chat/get_listchatmember_v2.php");
        hashMapList.put("id_aplikasi", GueUtils.id_aplikasi(this));
        // The first page always asks for offset "0" directly, rather than reading the sort field.
        hashMapList.put("sort", "0");

        new OkhttpRequester(this,hashMapList, 1, this);

    }

    @Override
    public void onTaskCompleted(String response, int request_code) {

        if(request_code == 1)
        {
            // Code 1 is the first page. Code 3 is every later page, after which the scroll
            // listener is released to ask for more.
            getData(response);
        }
        else if(request_code == 3)
        {
            data_sort(response);
            infiniteScrollListener.setLoaded();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.autoreply, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void getData(String response) {
        try {

            listdataArray = new ArrayList<>();

            JSONObject jsonObjectData1 = new JSONObject(response);
            jsonObjectData1.toString().replace("\\", "");

            // A missing data array throws JSONException and ends in GueUtils.gagalUmum with no
            // adapter attached.
            JSONArray jsonArrayMember = jsonObjectData1.getJSONArray("data");
            for (int i = 0; i < jsonArrayMember.length(); i++) {

                JSONObject json_obj_get = jsonArrayMember.getJSONObject(i);
                // A status "none" entry means the app has no member chats, so the empty-state
                // layout is shown instead of a row.
                if (json_obj_get.optString("status").equals("none"))
                {
                    no_data.setVisibility(View.VISIBLE);
                    rvView.hideShimmerAdapter();
                }
                else
                {
                    list_chat_member item = new list_chat_member(
                            json_obj_get.optString("id_user"),
                            json_obj_get.optString("nama_user"),
                            json_obj_get.optString("foto_profil"),
                            json_obj_get.optString("total_pesan"),
                            json_obj_get.optInt("cek_notif"));

                    listdataArray.add(item);

                }
            }

            // The scroll listener is attached only together with the adapter. Later pages
            // therefore load only after a first page with real rows.
            if (!listdataArray.isEmpty()) {

                adapter = new Recycler_ListChatMember(ListChatMember.this, listdataArray);

                LinearLayoutManager layoutManager2 = new LinearLayoutManager(ListChatMember.this);

                rvView.setLayoutManager(layoutManager2);

                infiniteScrollListener = new InfiniteScrollRecycle(layoutManager2, this);
                rvView.addOnScrollListener(infiniteScrollListener);

                rvView.setHasFixedSize(true);
                rvView.setAdapter(adapter);
                rvView.hideShimmerAdapter();
            }

        }
        catch (JSONException e)
        {
            GueUtils.gagalUmum(this);
            e.printStackTrace();
        }

    }

    @Override
    public void onTimeOut(int request_code) {
        // A further page only drops its placeholder and allows another attempt.
        if(request_code == 3)
        {
            // Stepping back by 10 makes the retry ask for the same offset. For example, a page at
            // 10 that times out returns sort to 0, and the next onLoadMore requests 10 again.
            sort = sort - 10;
            adapter.removeNull();
            infiniteScrollListener.setLoaded();
            return;
        }

    }

    /**
     * Handles a later page. It pairs with the addNullData posted in onLoadMore by calling
     * removeNull before anything is appended.
     */
    private void data_sort(String response) {

        adapter.removeNull();

        newData = new ArrayList<>();

        try {

            JSONObject jsonObject = new JSONObject(response);
            jsonObject.toString().replace("\\", "");

            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // Only the first entry's status decides the end of the list. An empty data array
            // throws here and ends in the warning toast.
            if (jsonArray.getJSONObject(0).optString("status").equals("none"))
            {
                infiniteScrollListener.addEndOfRequests();
            }
            else
            {

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject json_obj_get = jsonArray.getJSONObject(i);
                    // Entries with status "none" found later in the array are skipped rather than
                    // ending the list.
                    if (!json_obj_get.optString("status").equals("none"))
                    {

                        list_chat_member item = new list_chat_member(json_obj_get.optString("id_user"),
                                json_obj_get.optString("nama_user"),
                                json_obj_get.optString("foto_profil"),
                                json_obj_get.optString("total_pesan"),
                                json_obj_get.optInt("cek_notif"));

                        newData.add(item);

                    }

                }

            }
            // This is reached on the end-of-list path too, with newData still empty.
            adapter.addData(newData);
        } catch (JSONException e){
            Toasty.warning(this, "Terjadi kesalahan saat mengambil data", Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public void onLoadMore() {

        // Posting the placeholder to the recycler's queue defers the adapter change until the
        // current scroll callback has finished.
        rvView.post(new Runnable() {
            public void run() {
                adapter.addNullData();
            }
        });

        // The next page request is held back by 1200 ms. The offset only increases when this
        // runnable runs, not when onLoadMore is called.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                sort = sort + 10;

                HashMap<String, String> hashMapList = new HashMap<>();

                hashMapList.put("url", getString(R.string.help) + "chat/get_listchatmember_v2.php");
                hashMapList.put("id_aplikasi", GueUtils.id_aplikasi(ListChatMember.this));
                hashMapList.put("sort", String.valueOf(sort));

                new OkhttpRequester(ListChatMember.this,hashMapList, 3, ListChatMember.this);

            }
        }, 1200);


    }


    /**
     * One row of the member list for Recycler_ListChatMember. The JSON field nama_user is stored
     * here as nama_member.
     */
    public class list_chat_member {

        String id_user, nama_member, foto_profil,  total_pesan;

        int cek_notif;

        public String getId_user() {
            return id_user;
        }

        public void setId_user(String id_user) {
            this.id_user = id_user;
        }

        public String getNama_member() {
            return nama_member;
        }

        public void setNama_member(String nama_member) {
            this.nama_member = nama_member;
        }

        public String getFoto_profil() {
            return foto_profil;
        }

        public void setFoto_profil(String foto_profil) {
            this.foto_profil = foto_profil;
        }

        public String getTotal_pesan() {
            return total_pesan;
        }

        public void setTotal_pesan(String total_pesan) {
            this.total_pesan = total_pesan;
        }

        public int getCek_notif() { return cek_notif; }

        public void setCek_notif(int cek_notif) { this.cek_notif = cek_notif; }

        public list_chat_member(String id_user, String nama_member, String foto_profil,
                                String total_pesan, int cek_notif) {
            this.id_user = id_user;
            this.nama_member = nama_member;
            this.foto_profil = foto_profil;
            this.total_pesan = total_pesan;
            this.cek_notif = cek_notif;

        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if(id == android.R.id.home)
        {
            finish();
        }
        // This is a separate if, not an else-if, but the two ids differ, so at most one branch
        // runs per tap.
        if(id == R.id.auto_reply_menu)
        {

            DialogAutoReply dialog = new DialogAutoReply();
            dialog.show(getSupportFragmentManager(),"autoreply");

        }

        return super.onOptionsItemSelected(item);

    }
}
