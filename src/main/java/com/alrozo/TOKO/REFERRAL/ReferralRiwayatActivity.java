/*
 * Shows a user's referral upline and a paged list of their downlines, using a stack of user ids as
 * navigation history. onCreate seeds the stack from the intent and calls getData, which requests
 * the first page with request code 1. onTaskCompleted sends code 1 responses to addData, which
 * rebuilds the list, and code 2 responses to data_sort, which appends to it. Scrolling calls
 * onLoadMore, which waits, advances the shared offset `sort` and requests the next page with code
 * 2. Back pops the stack and reloads the previous id, finishing the activity once the stack is
 * empty.
 */
package com.alrozo.TOKO.REFERRAL;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.InfiniteScrollRecycle;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralRiwayatActivity extends AppCompatActivity implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {
    ShimmerRecyclerView rv_referral;
    private ArrayList<ListReferral> listdataArray;
    private Recycler_Referral adapter;
    InfiniteScrollRecycle infiniteScrollListener;
    /**
     * Offset sent to the server. It is reset to 0 for every fresh load, raised by 10 per extra
     * page and lowered by 10 when that page times out; after two further pages it is 20.
     */
    int sort = 0;
    // Navigation history of the user ids whose referrals are being shown
    Stack<String> antrian;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_riwayat);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rv_referral = (ShimmerRecyclerView) findViewById(R.id.rv_referral);
        antrian = new Stack<>();
        // Only a non-null extra is pushed, so the stack can start empty. The request still runs in
        // that case, without an id_user parameter.
        if (getIntent().getStringExtra("id_user") != null){
            antrian.add(getIntent().getStringExtra("id_user"));
        }
        getData(getIntent().getStringExtra("id_user"));
    }


    /**
     * Needs a non-empty stack, because Stack.pop throws otherwise; onBackPressed checks this
     * first. With stack [A, B], B is removed and A is reloaded. Popping the last id reloads with
     * no id_user.
     */
    public void popItem(){
        antrian.pop();
        if (antrian.empty()){
            getData(null);
        }else{
            getData(antrian.peek());
        }
    }

    /**
     * Only pushes the id and fetches nothing; the list changes only when getData is called.
     */
    public void addItem(String id_user){
        antrian.add(id_user);
    }


    /**
     * Always starts again from offset 0. The shimmer placeholder stays visible until addData or
     * its catch block hides it.
     */
    public void getData(String id_user) {
        sort = 0;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("url", getString(R.string.help) + "toko/referral/get_riwayat_referral.php");
        hashMap.put("id_aplikasi", GueUtils.id_aplikasi(this));
        hashMap.put("sort", String.valueOf(sort));
        if (id_user != null) {
            hashMap.put("id_user", id_user);
        }
        new OkhttpRequester(this, hashMap, 1, this);
        rv_referral.showShimmerAdapter();
    }

    @Override
    public void onTaskCompleted(String response, int code) {
        if (code == 1) {
            addData(response);
        } else if (code == 2) {
            data_sort(response);
        }
    }

    private void addData(String response) {
        try {
            // Starts a new list on each first-page response, so rows from earlier pages or other
            // users are dropped.
            listdataArray = new ArrayList<>();
            JSONObject result = new JSONObject(response);
            JSONObject data_upline = result.getJSONArray("data_upline").getJSONObject(0);
            // When an upline exists, it is wrapped between two type-2 rows: the first carries the
            // current stack top and the second carries null. If the stack is empty, peek throws
            // and the catch block below shows the warning instead of the list.
            if (!data_upline.optString("status").equals("none")) {
                listdataArray.add(new ListReferral(2, antrian.peek()));
                if (!data_upline.optString("status").equals("none")) {
                    listdataArray.add(new ListReferral(1, data_upline.optString("id_user"),
                            data_upline.optString("nama_user"), data_upline.optString("status_referral"),
                            data_upline.optString("total_downline"), data_upline.optString("komisi_upline"), data_upline.optString("komisi_downline"), data_upline.optString("foto_profil")));
                }
                listdataArray.add(new ListReferral(2,null));
            }
            JSONArray jsonArray = result.getJSONArray("data_downline");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject data = jsonArray.getJSONObject(i);
                // A downline entry with status "none" becomes a single type-3 row instead of a
                // user row.
                if (data.optString("status").equals("none")) {
                    rv_referral.hideShimmerAdapter();
                    listdataArray.add(new ListReferral(3,null));
                } else {
                    listdataArray.add(new ListReferral(0, data.optString("id_user"),
                            data.optString("nama_user"), data.optString("status_referral"),
                            data.optString("total_downline"), data.optString("foto_profil")));
                }
            }
            adapter = new Recycler_Referral(this, listdataArray);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            rv_referral.setLayoutManager(linearLayoutManager);
            // The previous scroll listener is removed first so that repeated first-page loads do
            // not leave several listeners attached, each able to trigger onLoadMore.
            if (infiniteScrollListener != null) {
                rv_referral.removeOnScrollListener(infiniteScrollListener);
            }
            infiniteScrollListener = new InfiniteScrollRecycle(linearLayoutManager,this);
            rv_referral.addOnScrollListener(infiniteScrollListener);
            rv_referral.setHasFixedSize(true);
            rv_referral.setAdapter(adapter);
            rv_referral.hideShimmerAdapter();
            adapter.notifyDataSetChanged();
            // Re-arms the listener so that the next scroll to the end can request page two.
            infiniteScrollListener.setLoaded();

        } catch (Exception e) {
            rv_referral.hideShimmerAdapter();
            Toasty.warning(this, "Terjadi kesalahan saat mengambil data", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoadMore() {
        // Posted to the view's queue so that the adapter change runs after the current call
        // returns rather than inside it.
        rv_referral.post(new Runnable() {
            @Override
            public void run() {
                adapter.addNullData();
            }
        });
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // The request is made only while the activity is resumed. Otherwise the
                // placeholder is removed and loading is re-armed without changing the offset.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    // For example, the offset goes from 0 to 10 for the second page.
                    sort = sort + 10;
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("url", getString(R.string.help) + "toko/referral/get_riwayat_referral.php");
                    hashMap.put("id_aplikasi", GueUtils.id_aplikasi(ReferralRiwayatActivity.this));
                    hashMap.put("sort", String.valueOf(sort));
                    if (!antrian.empty()){
                        if (antrian.peek() != null){
                            hashMap.put("id_user", antrian.peek());
                            // The dont_load flag is sent only together with an id_user.
                            hashMap.put("dont_load", "a");
                        }
                    }
                    // Request code 2 routes the response to data_sort instead of addData.
                    new OkhttpRequester(ReferralRiwayatActivity.this, hashMap, 2, ReferralRiwayatActivity.this);
                } else {
                    adapter.removeNull();
                    infiniteScrollListener.setLoaded();
                }
            }
        }, 1200);
    }

    private void data_sort(String response) {
        // When the activity is not resumed, the response is dropped and the placeholder and
        // loading state are left as they are.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            adapter.removeNull();
            ArrayList<ListReferral> sort = new ArrayList<>();
            try {
                JSONObject result = new JSONObject(response);
                JSONArray jsonArray = result.getJSONArray("data_downline");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.getJSONObject(i);
                    if (!data.optString("status").equals("none")) {
                        sort.add(new ListReferral(0, data.optString("id_user"),
                                data.optString("nama_user"), data.optString("status_referral"),
                                data.optString("total_downline"), data.optString("foto_profil")));
                    }else{
                        // A "none" entry tells the listener that no more pages exist. The user
                        // rows in the same response are still appended.
                        infiniteScrollListener.addEndOfRequests();
                    }
                }
                // Appends to the existing adapter instead of replacing it, unlike addData.
                adapter.addData(sort);
                infiniteScrollListener.setLoaded();
            } catch (JSONException e) {
                Toasty.warning(this, "Terjadi kesalahan saat mengambil data", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onTimeOut(int code) {
        // A further page only drops its placeholder and allows another attempt.
        if (code == 2) {
            // The offset is undone so that a retry asks for the same page again, for example 20
            // back to 10. A code 1 timeout falls through and changes nothing.
            sort = sort - 10;
            adapter.removeNull();
            infiniteScrollListener.setLoaded();
            return;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the whole screen, while back steps through the stack one id at a
        // time.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Reaches finish only when the stack is already empty. With one id left, back pops it and
        // reloads without an id_user first.
        if (antrian.empty()){
            finish();
        }else{
            popItem();
        }
    }
}
