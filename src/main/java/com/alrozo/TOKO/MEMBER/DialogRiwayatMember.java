/*
 * Shows a member's balance history for the "id_user" argument in a full-screen dialog, loaded in
 * pages of 10 rows as the list scrolls. onStart sends the first request once (request code 1), and
 * onTaskCompleted builds the list, adapter and scroll listener from that response. Scrolling calls
 * onLoadMore, which adds a placeholder row and asks for the next offset (request code 2), and
 * data_sort appends the result. Choosing a filter calls getData, which resets the offset and
 * reloads from the first page. The adapter and scroll listener exist only after a successful
 * code-1 response, and the paging, timeout and append paths all rely on them.
 */
package com.alrozo.TOKO.MEMBER;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogRiwayatMember extends DialogFragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {

    /**
     * Set after the first pass through onStart so that the request and progress dialog happen only
     * once, even though onStart runs each time the dialog becomes visible again.
     */
    Boolean loaded = false;
    Bundle bundle;
    String id_user;
    ShimmerRecyclerView rv_lihat_saldo;
    InfiniteScrollRecycle infiniteScrollListener;
    ArrayList<ListRiwayatSaldo> listRiwayatSaldos;
    /**
     * sort is the row offset sent to the server and moves in steps of 10; filter 9 is the index of
     * "Tampilkan semua" in the picker and means that no filter is sent.
     */
    int sort = 0,filter = 9;
    RecycleRiwayatSaldo adapter;
    ImageView filter_saldo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.dialog_riwayatsaldo, container, false);

        ImageButton close = v.findViewById(R.id.button_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rv_lihat_saldo = v.findViewById(R.id.rv_riwayatsaldo);
        filter_saldo = v.findViewById(R.id.filter_saldo);
        // The arguments are only read here; onStart checks them for id_user.
        bundle = getArguments();

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onTaskCompleted(String response, int request_code) {
        // A response can arrive after the fragment has been detached, and then its views and
        // activity must not be touched.
        if(isAdded()){
            if(request_code == 1){
                try{
                    // Each code-1 response replaces the whole list, because it is either the first
                    // page or a reload after a filter change.
                    listRiwayatSaldos = new ArrayList<>();
                    JSONObject jObj = new JSONObject(response);
                    String stringOutput = jObj.toString();
                    stringOutput = stringOutput.replace("\\", "");

                    JSONArray JsonDataUtama = jObj.getJSONArray("data");
                    for(int i =0; i<JsonDataUtama.length(); i++) {
                        JSONObject jsonObject = JsonDataUtama.getJSONObject(i);

                        // A "none" status becomes a row whose first field is "nodata" and whose
                        // other fields are empty, so an empty history still shows one row.
                        if(jsonObject.optString("status").equals("none")){
                            listRiwayatSaldos.add(new ListRiwayatSaldo(
                                    "nodata",
                                    "",
                                    "",
                                    "",
                                    ""
                            ));
                        }
                        else{
                            listRiwayatSaldos.add(new ListRiwayatSaldo(
                                    jsonObject.optString("informasi_catatan"),
                                    jsonObject.optString("jumlah_dana"),
                                    jsonObject.optString("tipe_transaksi"),
                                    jsonObject.optString("tanggal"),
                                    jsonObject.optString("catatan_saldo")
                            ));
                        }
                    }

                    // A new adapter, layout manager and scroll listener are built on every code-1
                    // response, so a reload after a filter change starts with a fresh list.
                    adapter = new RecycleRiwayatSaldo(
                            getActivity(), listRiwayatSaldos
                    );
                    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                    rv_lihat_saldo.setLayoutManager(llm);
                    infiniteScrollListener = new InfiniteScrollRecycle(llm, this);
                    rv_lihat_saldo.addOnScrollListener(infiniteScrollListener);
                    rv_lihat_saldo.setHasFixedSize(false);
                    rv_lihat_saldo.setAdapter(adapter);
                    rv_lihat_saldo.hideShimmerAdapter();

                    adapter.notifyDataSetChanged();

                    infiniteScrollListener.setLoaded();

                    // The filter button only works after a successful first load, so a pick always
                    // finds an adapter and scroll listener already in place.
                    filter_saldo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Filter Riwayat Saldo");
                            String[] stringArray = new String[] {
                                    "TopUp oleh admin",
                                    "TopUp oleh member",
                                    "TopUp ditolak admin",
                                    "Pencairan ditolak admin",
                                    "Penarikan dana member",
                                    "Pencairan dilakukan admin",
                                    "Transaksi oleh member",
                                    "Komisi Referral",
                                    "Pengurangan saldo oleh admin",
                                    "Tampilkan semua"};
                            // The picked index is stored as is: 0–8 are sent as "filter", and 9
                            // ("Tampilkan semua") leaves the filter out of the request.
                            builder.setItems(stringArray, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    filter = which;
                                    getData();
                                }
                            });

                            builder.show();
                        }
                    });
                }
                catch (Exception e){
                    // This catches bad JSON or a missing "data" array, and it hides the shimmer so
                    // that the loading placeholder does not stay on screen.
                    rv_lihat_saldo.hideShimmerAdapter();
                    if (getActivity() != null) {
                        Toasty.warning(getActivity(), "Terjadi kesalahan saat mengambil data", Toast.LENGTH_LONG).show();
                    }

                }
            }
            else if(request_code == 2){
                data_sort(response);
                infiniteScrollListener.setLoaded();
            }
        }
    }

    @Override
    public void onTimeOut(int requestCode) {
        // A further page only drops its placeholder and allows another attempt.
        if(requestCode == 2){
            // The offset goes back by one step so that the retry asks for the same page; for
            // example, if the page at sort 20 timed out, sort returns to 10 and the next
            // onLoadMore asks for 20 again. A code-1 timeout is ignored.
            sort -= 10;
            adapter.removeNull();
            infiniteScrollListener.setLoaded();
            return;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

            if(!loaded){
                // A missing or empty id_user closes the dialog without sending any request; loaded
                // is set in both cases.
                if(bundle != null && bundle.getString("id_user") != null && !TextUtils.isEmpty(bundle.getString("id_user"))){
                    id_user = bundle.getString("id_user");
                    getData();
                    GueUtils.showSimpleProgressDialog(getActivity());
                }
                else{
                    dismiss();
                }
                loaded = true;
            }
        }
    }

    private void getData(){
        // The offset is reset to 0, so a new filter always starts from the first page.
        sort = 0;
        HashMap<String, String> postData = new HashMap<>();
        // The URL travels inside the post data under "url", built from the "help" string resource.
        // The requester gets request code 1 and this fragment as listener, so its response arrives
        // in onTaskCompleted.
        postData.put("url", getString(R.string.help) + "toko/member/get_riwayat_saldo.php");
        postData.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        postData.put("id_user", id_user);
        postData.put("sort", String.valueOf(sort));
        // The bounds allow only 0–8, so both the "show all" index and any out-of-range value send
        // no filter.
        if(filter != 9 && filter >= 0 && filter < 9){
            postData.put("filter", String.valueOf(filter));
        }
        OkhttpRequester o = new OkhttpRequester(getActivity(), postData, 1, this);
    }

    @Override
    public void onLoadMore() {
        // The placeholder row is posted to the view's queue so that the adapter change happens
        // after the current scroll callback returns.
        rv_lihat_saldo.post(new Runnable() {
            @Override
            public void run() {
                adapter.addNullData();
            }
        });
        // After a 1200 ms delay the next page is requested, but only if the dialog is still
        // visible; otherwise sort does not advance and no request is sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isVisible()){
                    // The offset moves forward one page before the request, so the first load-more
                    // asks for sort 10, the next for 20, and so on.
                    sort += 10;
                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("url", getString(R.string.help) + "toko/member/get_riwayat_saldo.php");
                    postData.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                    postData.put("id_user", id_user);
                    postData.put("sort", String.valueOf(sort));
                    if(filter != 9 && filter >= 0 && filter < 9){
                        postData.put("filter", String.valueOf(filter));
                    }
                    OkhttpRequester o = new OkhttpRequester(getActivity(), postData, 2, DialogRiwayatMember.this);
                //  ambil data berikutnya
                }
            }
        }, 1200);
    }

    private void data_sort(String response){
        // The placeholder row from onLoadMore is removed before the new rows are appended.
        adapter.removeNull();
        ArrayList<ListRiwayatSaldo> responseArr = new ArrayList<>();
        try{
            JSONObject jObj = new JSONObject(response);
            String stringOutput = jObj.toString();
            stringOutput = stringOutput.replace("\\", "");

            JSONArray JsonDataUtama = jObj.getJSONArray("data");

            // Only the first item is checked for "none". If it matches, paging is marked finished
            // and an empty list is appended; an empty "data" array throws here and ends in the
            // warning toast.
            if(JsonDataUtama.getJSONObject(0).optString("status").equals("none")){
                infiniteScrollListener.addEndOfRequests();
            }
            else{
                for(int i =0; i<JsonDataUtama.length(); i++) {
                    JSONObject jsonObject = JsonDataUtama.getJSONObject(i);
                    // Within a real page, any item with status "none" is skipped rather than shown
                    // as a "nodata" row.
                    if(!jsonObject.optString("status").equals("none")){
                        responseArr.add(new ListRiwayatSaldo(
                                jsonObject.optString("informasi_catatan"),
                                jsonObject.optString("jumlah_dana"),
                                jsonObject.optString("tipe_transaksi"),
                                jsonObject.optString("tanggal"),
                                jsonObject.optString("catatan_saldo")
                        ));
                    }
                }
            }

            adapter.addData(responseArr);
        }
        catch (JSONException e) {
            Toasty.warning(getActivity(), "Terjadi kesalahan saat mengambil data", Toast.LENGTH_LONG).show();
        }
    }
}
