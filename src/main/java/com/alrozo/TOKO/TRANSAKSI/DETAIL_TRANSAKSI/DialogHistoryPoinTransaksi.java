/*
 * Shows a full-screen dialog of the points earned by one payment, reusing the API history layout
 * with its own texts and image. setNomor_pembayaran must be called before the dialog starts.
 * onCreateView builds the list, adapter and shimmer placeholder, and onStart runs getData once,
 * sets the title and marks the dialog loaded. The reply for request code 1 goes through
 * onTaskCompleted to addData, which turns the data array and an optional referral object into
 * list_poin entries. RecycleHistoryPoinTransaksi reads the entries through getListPoin and uses
 * this fragment's activity to open member details.
 */
package com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class DialogHistoryPoinTransaksi extends DialogFragment implements AsyncTaskCompleteListener {


    ImageButton button_close_edit;

    /**
     * Filled only by addData; the adapter reads it through getListPoin for both the count and each
     * row.
     */
    ArrayList<list_poin> list_poins;

    ImageView nodata_gambar;
    TextView no_data_txt;


    RecycleHistoryPoinTransaksi recycleHistoryPoinTransaksi;

    ShimmerRecyclerView rv_riwayat_api;
    LinearLayout nodata_api;

    TextView txt_judulhistory_api;

    String nomor_pembayaran;

    /**
     * Set after the first start while attached, even if no payment number was set, so getData
     * never sends twice.
     */
    Boolean loaded = false;





    public DialogHistoryPoinTransaksi()
    {

    }

    /**
     * Only the payment number selects the data; while it is null nothing is fetched and the title
     * stays unchanged.
     */
    public void setNomor_pembayaran(String nomor_pembayaran)
    {

        this.nomor_pembayaran= nomor_pembayaran;


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater,container,savedInstanceState);

        // Shares the layout of the API history dialog; the no-data image and text are changed only
        // in addData.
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
        list_poins = new ArrayList<>();
        recycleHistoryPoinTransaksi = new RecycleHistoryPoinTransaksi(DialogHistoryPoinTransaksi.this);


        rv_riwayat_api.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_riwayat_api.setAdapter(recycleHistoryPoinTransaksi);
        rv_riwayat_api.showShimmerAdapter();

        no_data_txt = (TextView) v.findViewById(R.id.no_data_txt);

        txt_judulhistory_api = (TextView) v.findViewById(R.id.txt_judulhistory_api);

        nodata_gambar = (ImageView) v.findViewById(R.id.nodata_gambar);

        return v;
    }



    /**
     * Sends only url and nomor_pembayaran; does nothing when already loaded or when no payment
     * number is set.
     */
    private void getData()
    {
        if(!loaded && nomor_pembayaran!=null)
        {
            GueUtils.showSimpleProgressDialog(getActivity(),"","Mendapatkan data Poin",false);
            HashMap<String,String> param = new HashMap<>();
            param.put("url",getActivity().getString(R.string.endpoint)+"toko/transaksi/get_history_poin.php");
            param.put("nomor_pembayaran",this.nomor_pembayaran);

            // Request code 1 is the code onTaskCompleted passes on to addData.
            HttpRequesterNew httpRequesterNew = new HttpRequesterNew(getActivity(),param,1,this);

        }
    }

    public  ArrayList<list_poin> getListPoin()
    {
        return  this.list_poins;
    }



    @Override
    public void onTaskCompleted(String result,int requestcode) {


        if(requestcode == 1)
        {

            addData(result);
        }



    }

    /**
     * Status "none" shows the no-data view at once. Status "ok" appends entries and then shows the
     * no-data view only if the list is still empty, so a reply with an empty data array and no
     * referral still ends on the no-data view. Any other status leaves the shimmer showing. A
     * parsing failure shows the no-data view with a failure text.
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

                nodata_gambar.setImageResource(R.drawable.poin);
                no_data_txt.setText("Transaksi ini tidak ada mendapatkan poin");


            }
            else if (res.optString("status").equals("ok"))
            {
                if(res.has("data"))
                {
                    JSONArray datas = res.getJSONArray("data");

                    for(int i = 0 ;i < datas.length(); i++)
                    {
                        JSONObject data = datas.getJSONObject(i);

                        // Missing fields become empty strings; the status string stored here
                        // decides the row label in the adapter.
                        list_poins.add(new list_poin(data.optString("nama_barang"),data.optString("jumlah_poin"),
                                data.optString("tanggal"),data.optString("status")));
                    }
                    recycleHistoryPoinTransaksi.notifyDataSetChanged();

                }

                // tambah data poin referral

                if(res.has("data_referral"))
                {
                    // optJSONObject yields null when the value is missing or is not an object, so
                    // such a referral value is skipped.
                    JSONObject data_poin_referral = res.optJSONObject("data_referral");
                    if(data_poin_referral!=null)
                    {
                        // ada referral
                        list_poin poin_refferal = new list_poin("Komisi untuk upline dari fitur referral",
                                data_poin_referral.optString("jumlah_poin"),data_poin_referral.optString("tanggal_poin"),
                                "ok");

                        // The id_user set here is what gives this row a click that opens member
                        // details in the adapter, and the fixed status "ok" makes it show as
                        // already credited.
                        poin_refferal.setId_user(data_poin_referral.optString("id_user"));


                        list_poins.add(poin_refferal);
                        recycleHistoryPoinTransaksi.notifyDataSetChanged();
                    }


                }

                // Example: with data absent and data_referral null, the list is empty, so the list
                // is hidden and the points image and message are shown.
                if(list_poins.isEmpty())
                {
                    rv_riwayat_api.setVisibility(View.GONE);
                    nodata_api.setVisibility(View.VISIBLE);

                    nodata_gambar.setImageResource(R.drawable.poin);
                    no_data_txt.setText("Transaksi ini tidak ada mendapatkan poin");
                }



                rv_riwayat_api.hideShimmerAdapter();


            }


        } catch (Exception e)
        {
            // The image is not changed here, unlike the other no-data paths.
            rv_riwayat_api.hideShimmerAdapter();
            rv_riwayat_api.setVisibility(View.GONE);
            nodata_api.setVisibility(View.VISIBLE);
            no_data_txt.setText("Gagal mendapatkan data Poin");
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
        // Without a dialog the method returns before fetching or setting the title.
        if (getDialog() == null)
            return;

        Dialog dialog = getDialog();
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setLayout(width, height);
        dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

        // isAdded ensures getActivity() is non-null for getData; the title changes only when a
        // payment number was set.
        if(isAdded())
        {
            getData();
            if(nomor_pembayaran!=null)
            {
                txt_judulhistory_api.setText("Poin Transaksi #"+nomor_pembayaran);
            }

            loaded = true;
        }


    }

    public String getNomor_pembayaran() {
        return nomor_pembayaran;
    }
}
