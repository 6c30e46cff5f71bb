/*
 * Shows a member's point history as a full-screen dialog with a paged list. onCreateView reads
 * id_user from the arguments, wires the list to an infinite-scroll listener and requests the first
 * page as request 1. onLoadMore requests each later page as request 2, with a growing offset held
 * in sort. While a later page loads, a null entry at the end of listdataArray stands for the
 * loading row, and the reply or a timeout removes it first. Without an id_user the dialog closes
 * itself.
 */
package com.alrozo.TOKO.MEMBER;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.InfiniteScrollRecycle;
import com.alrozo.R;
import com.alrozo.TOKO.POIN.list_all_point;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogHistoryPoinMember extends DialogFragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {
    ShimmerRecyclerView rvView;
    InfiniteScrollRecycle infiniteScrollListener;
    ArrayList<list_all_point> listdataArray;
    Recycler_Riwayat_Poin_Member adapter;
    LinearLayout poinmember_nodata;
    String id_user;
    /**
     * Offset of the next page sent to the server, stepped by 15: the first page uses 0 and the
     * next ones use 15, 30 and so on.
     */
    int sort = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_riwayatpoin, container, false);
        ((ImageButton)view.findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rvView = (ShimmerRecyclerView)view.findViewById(R.id.rv_riwayatsaldo);
        poinmember_nodata = (LinearLayout)view.findViewById(R.id.poinmember_nodata);

        if(getArguments() != null && getArguments().getString("id_user") != null){
            id_user = getArguments().getString("id_user");
        }

        listdataArray = new ArrayList<>();
        adapter = new Recycler_Riwayat_Poin_Member(this);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        infiniteScrollListener = new InfiniteScrollRecycle(linearLayoutManager, this);

        rvView.setLayoutManager(linearLayoutManager);
        rvView.addOnScrollListener(infiniteScrollListener);
        rvView.setAdapter(adapter);
        // The shimmer placeholder stays until the first reply arrives, where addData hides it.
        rvView.showShimmerAdapter();

        getDataHistory();
        return view;
    }


    /**
     * Resets the offset and asks for the first page; no sort parameter is included in this
     * request.
     */
    public void getDataHistory(){
        if(id_user != null) {
            sort = 0;
            HashMap<String, String> params = new HashMap<>();
            params.put("url", getString(R.string.endpoint) + "toko/poin/riwayat_poin_member.php");
            params.put("id_user", id_user);
            new HttpRequesterNew(getActivity(), params, 1, this);
        }else{
            dismiss();
        }
    }


    @Override
    public void onTimeOut(int request_code) {
        // A further page only drops its placeholder and allows another attempt.
        if (request_code == 2) {
            // Undoes the step made in onLoadMore, so a failure at offset 30 goes back to 15 and
            // the next scroll asks for 30 again.
            sort -= 15;
            listdataArray.remove(listdataArray.size() - 1);
            adapter.notifyItemRemoved(listdataArray.size());
            infiniteScrollListener.setLoaded();
            return;
        }
        // A failed first page hides the list entirely.
        rvView.setVisibility(View.GONE);
    }

    @Override
    public void onTaskCompleted(String result, int request_code) {
        if(request_code == 1){
            addData(result);
        }else if(request_code == 2)
        {
            data_sort(result);
            infiniteScrollListener.setLoaded();
        }
    }

    private void addData(String result) {
        try {
            // The shimmer is hidden before parsing, so it also goes away on an unsuccessful status
            // or bad JSON.
            rvView.hideShimmerAdapter();
            JSONObject mainObject = new JSONObject(result);
            if(mainObject.optString("status").equals("ok")){
                JSONArray array = mainObject.getJSONArray("data");
                for(int i = 0; i < array.length(); i++){
                    JSONObject b = array.getJSONObject(i);
                    listdataArray.add(new list_all_point(b.optString("id_user"),b.optString("tipe_jumlah"),b.optString("tipe_aksi"),b.optString("jumlah_poin"),b.optString("tanggal_poin"),b.optString("informasi_tambahan"),b.optString("total_poin_terakhir")));
                }
                adapter.notifyDataSetChanged();
            }else{
                poinmember_nodata.setVisibility(View.VISIBLE);
                infiniteScrollListener.addEndOfRequests();
            }
        } catch(JSONException e) {
            GueUtils.gagalUmum(getActivity());
            e.printStackTrace();
        }
    }
    private void data_sort(String result) {
        try {
            // Drops the loading placeholder first, relying on it being the last entry; the index
            // passed to notify equals the new size, which is the old last position.
            listdataArray.remove(listdataArray.size() - 1);
            adapter.notifyItemRemoved(listdataArray.size());
            JSONObject mainObject = new JSONObject(result);
            if(mainObject.optString("status").equals("ok")){
                JSONArray array = mainObject.getJSONArray("data");
                for(int i = 0; i < array.length(); i++){
                    JSONObject b = array.getJSONObject(i);
                    listdataArray.add(new list_all_point(b.optString("id_user"),b.optString("tipe_jumlah"),b.optString("tipe_aksi"),b.optString("jumlah_poin"),b.optString("tanggal_poin"),b.optString("informasi_tambahan"),b.optString("total_poin_terakhir")));
                }
                adapter.notifyDataSetChanged();
            }else{
                // An unsuccessful status on a later page marks the end of the history; the rows
                // already shown stay.
                infiniteScrollListener.addEndOfRequests();
            }
        } catch(JSONException e) {
            GueUtils.gagalUmum(getActivity());
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<list_all_point> getListdataArray(){
        return listdataArray;
    }

    @Override
    public void onLoadMore() {
        rvView.post(new Runnable() {
            @Override
            public void run() {
                // The null entry is the loading row. It is added through the list's message queue,
                // ahead of the request that starts 1200 ms later, so the later removal of the last
                // entry finds it.
                listdataArray.add(null);
                adapter.notifyItemInserted(listdataArray.size() - 1);
            }
        });
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped once the dialog is closed, when getString would throw.
                if(id_user != null && isAdded()){
                    // The offset is advanced only when the request is really sent.
                    sort +=15;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("url", getString(R.string.endpoint)+"toko/poin/riwayat_poin_member.php");
                    params.put("sort", String.valueOf(sort));
                    params.put("id_user",id_user);
                    new HttpRequesterNew(getActivity(), params, 2, DialogHistoryPoinMember.this);
                }
            }
        },1200);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // safety check
        if (dialog != null) {
            // Stretches the dialog window to the full screen and applies the slide animation.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }
}
