/*
 * Shows a full-screen dialog listing logged API calls for a payment number, optionally narrowed to
 * one transaction. The caller sets the identifiers through setId_transaksi before the dialog
 * starts. onCreateView builds the list and adapter and shows a shimmer placeholder, and onStart
 * then calls getData once. getData hands a parameter map and request code 1 to HttpRequesterNew
 * with this fragment as listener, and onTaskCompleted passes the matching reply to addData, which
 * parses the JSON into listApis. RecycleHistoryAPI reads listApis through getListApi and reads the
 * identifier fields directly, so the list and fields are state shared by the two classes.
 */
package com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogHistoryApi extends DialogFragment implements AsyncTaskCompleteListener {


    ImageButton button_close_edit;

    ArrayList<list_api> listApis;
    RecycleHistoryAPI recycleHistoryAPI;

    ShimmerRecyclerView rv_riwayat_api;
    LinearLayout nodata_api;

    TextView txt_judulhistory_api;

    /**
     * Guards against a second fetch: onStart sets it after its first run while attached, even when
     * getData sent nothing because no payment number was set.
     */
    Boolean loaded = false;
    /**
     * Package-visible so RecycleHistoryAPI can read them while binding rows; nomor_pembayaran is
     * required for any fetch, and id_transaksi together with nama_produk selects per-product mode.
     */
    String id_transaksi, nama_produk, nomor_pembayaran;



    public DialogHistoryApi()
    {

    }

    /**
     * Must be called before the dialog starts, since onStart reads these fields only once; passing
     * null for id_transaksi or nama_produk makes getData ask for all data for the payment number.
     */
    public void setId_transaksi(String id_transaksi,String nama_produk,String nomor_pembayaran)
    {
        this.id_transaksi = id_transaksi;
        this.nomor_pembayaran= nomor_pembayaran;
        this.nama_produk = nama_produk;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater,container,savedInstanceState);

        View v = inflater.inflate(R.layout.dialog_history_api, container, false);

        button_close_edit = (ImageButton) v.findViewById(R.id.button_close_edit);
        button_close_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        rv_riwayat_api = (ShimmerRecyclerView) v.findViewById(R.id.rv_riwayat_api);
        nodata_api = (LinearLayout) v.findViewById(R.id.nodata_api);
        txt_judulhistory_api = (TextView) v.findViewById(R.id.txt_judulhistory_api);
        // A fresh list for each view; addData only appends to it, and the adapter takes its size
        // from it.
        listApis = new ArrayList<>();
        recycleHistoryAPI = new RecycleHistoryAPI(DialogHistoryApi.this);


        rv_riwayat_api.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_riwayat_api.setAdapter(recycleHistoryAPI);
        // The shimmer placeholder stays up until addData gets a status of "none" or "ok", or
        // fails to read the reply.
        rv_riwayat_api.showShimmerAdapter();


        return v;
    }



    /**
     * Sends nothing when already loaded or when no payment number is set, which leaves the shimmer
     * showing. Example: with id_transaksi "T1" and nama_produk "P" it sends url, id_transaksi and
     * nomor_pembayaran; if either is null, only url and nomor_pembayaran are sent and the title
     * reads "History API (All data)".
     */
    private void getData()
    {
        if(!loaded && nomor_pembayaran!=null)
        {
            GueUtils.showSimpleProgressDialog(getActivity(),"","Mendapatkan data API",false);
            HashMap<String,String> param = new HashMap<>();
            // The endpoint string resource is prefixed to the script path; getActivity() must be
            // non-null here, which onStart ensures by checking isAdded first.
            param.put("url",getActivity().getString(R.string.endpoint)+"toko/transaksi/get_history_api.php");
            if(this.id_transaksi!=null && this.nama_produk!=null)
            {
                // get per produk
                param.put("id_transaksi",this.id_transaksi);
            }
            else
            {
                //get all data
                txt_judulhistory_api.setText("History API (All data)");
            }
            param.put("nomor_pembayaran",this.nomor_pembayaran);

            // Request code 1 is the only code onTaskCompleted acts on.
            HttpRequesterNew httpRequesterNew = new HttpRequesterNew(getActivity(),param,1,this);

        }
    }

    public  ArrayList<list_api> getListApi()
    {
        return  this.listApis;
    }



    /**
     * Replies with any other request code are ignored.
     */
    @Override
    public void onTaskCompleted(String result,int requestcode) {


        if(requestcode == 1)
        {

            addData(result);
        }



    }

    /**
     * Parses the reply and decides whether the list or the no-data view is shown. A status other
     * than "none" or "ok" changes nothing. Missing fields in an entry become empty strings through
     * optString. A reply that is not valid JSON, or a data value that is not an array, lands in
     * the catch block.
     */
    private void addData(String result)
    {
        try{
            JSONObject res = new JSONObject(result);

            if(res.optString("status").equals("none"))
            {
                rv_riwayat_api.hideShimmerAdapter();
                rv_riwayat_api.setVisibility(View.GONE);
                nodata_api.setVisibility(View.VISIBLE);

            }
            else if (res.optString("status").equals("ok"))
            {
                if(res.has("data"))
                {
                    JSONArray datas = res.getJSONArray("data");

                    for(int i = 0 ;i < datas.length(); i++)
                    {
                        JSONObject data = datas.getJSONObject(i);

                        listApis.add(new list_api(data.optString("respons_code"),data.optString("url"),
                                                    data.optString("tanggal"),data.optString("data_diterima"),
                                                    data.optString("tipe_callback")));
                    }
                    // Refreshes once after the whole array has been appended, rather than once per
                    // item.
                    recycleHistoryAPI.notifyDataSetChanged();
                }
                else
                {
                    rv_riwayat_api.setVisibility(View.GONE);
                    nodata_api.setVisibility(View.VISIBLE);
                }

                rv_riwayat_api.hideShimmerAdapter();


            }


        } catch (Exception e)
        {
            e.printStackTrace();
            // Entries appended before the failure stay in the list and are shown.
            recycleHistoryAPI.notifyDataSetChanged();
            rv_riwayat_api.hideShimmerAdapter();
            if(getActivity()!=null)
            {
                Toast.makeText(getActivity(),"Gagal memuat data API",Toast.LENGTH_SHORT).show();
            }
        }
    }




    @Override
    public void onTimeOut(int requestCode) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);


    }

    @Override
    public void onStart() {
        super.onStart();
        // With no dialog, for example when shown as an embedded fragment, it returns before sizing
        // the window and before fetching.
        if (getDialog() == null)
            return;

        Dialog dialog = getDialog();
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Stretches the window to fill the screen in both directions.
        dialog.getWindow().setLayout(width, height);
        dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

        // getData needs an attached activity for the progress dialog, the endpoint string and the
        // request.
        if(isAdded())
        {
            getData();
            loaded = true;
        }


    }
}
