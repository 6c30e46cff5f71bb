/*
 * A full-screen dialog that lets the user pick one downloaded script from a two-column grid. Each
 * onStart asks the server for the list and shows a progress dialog, and onTaskCompleted then fills
 * the grid or shows an empty notice. A tap in RecycleSearchScript comes back through setSelected,
 * which reports the script's id and theme name to the OnDataSearchSet listener. Closing or
 * cancelling reports a cancel instead. The listener and the optional posisi must be set before the
 * dialog starts.
 */
package com.alrozo.SEARCH;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.OnDataSearchSet;
import com.alrozo.R;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogSearchScript extends DialogFragment implements AsyncTaskCompleteListener {
    ShimmerRecyclerView rv_riwayatsaldo;
    ImageView linier_img_poin;
    TextView txt_no_data_poin;
    RecycleSearchScript adapter;
    ArrayList<ScriptClass> scriptClass;
    LinearLayout poinmember_nodata;
    OnDataSearchSet onDataSearchSet;
    /**
     * Optional filter sent as "posisi". It is left out of the request while it is null.
     */
    String posisi = null;
    public DialogSearchScript() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_riwayatpoin, container, false);
        ImageButton close = view.findViewById(R.id.button_close);
        TextView judul_poin = view.findViewById(R.id.judul_poin);
        poinmember_nodata = view.findViewById(R.id.poinmember_nodata);
        txt_no_data_poin = view.findViewById(R.id.txt_no_data_poin);
        linier_img_poin = view.findViewById(R.id.linier_img_poin);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told the search was dropped before closing, because dismiss
                // alone does not call onCancel.
                if(onDataSearchSet!=null){
                    onDataSearchSet.onCancelSearch();
                }
                dismiss();
            }
        });
        judul_poin.setText("Pilih Script");
        rv_riwayatsaldo = view.findViewById(R.id.rv_riwayatsaldo);
        // Grid placeholders stay on screen until a response arrives.
        rv_riwayatsaldo.setDemoLayoutManager(ShimmerRecyclerView.LayoutMangerType.GRID);
        rv_riwayatsaldo.showShimmerAdapter();
        return view;
    }

    /**
     * Called from the adapter when a card is tapped. Without a listener, the tap does nothing and
     * the dialog stays open.
     */
    public void setSelected(ScriptClass scriptClass){
        if(onDataSearchSet!=null){
            onDataSearchSet.onDataSelected(scriptClass.getId_script(), scriptClass.getNama_tema());
            dismiss();
        }
    }

    /**
     * Runs when the dialog is cancelled, for example by the back button, so that path reports a
     * cancel too.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(onDataSearchSet!=null){
            onDataSearchSet.onCancelSearch();
        }
    }

    public void setOnDataSearchSet(OnDataSearchSet onDataSearchSet) {
        this.onDataSearchSet = onDataSearchSet;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    @Override
    public void onTaskCompleted(String response, int RequestCode) {
        // Responses that arrive after the fragment has left its activity are ignored, since its
        // views are no longer on screen.
        if(isAdded()) {
            if (RequestCode == 1) {
                try {
                    // A fresh list and adapter are built for each response, so a refetch on a
                    // later onStart replaces the old grid.
                    scriptClass = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    // Any status other than "ok", and any parsing failure below, lead to the same
                    // empty notice.
                    if (jsonObject.optString("status").equals("ok")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            scriptClass.add(new ScriptClass(jsonObject1.optString("id_script"), jsonObject1.optString("nama_tema"),
                                    jsonObject1.optString("id_tema"), jsonObject1.optString("id_produksi"), jsonObject1.optString("url_gambar")));
                        }
                        adapter = new RecycleSearchScript(this, scriptClass);
                        // Two columns per row.
                        GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
                        rv_riwayatsaldo.setLayoutManager(llm);
                        rv_riwayatsaldo.setHasFixedSize(true);
                        rv_riwayatsaldo.setAdapter(adapter);
                        rv_riwayatsaldo.hideShimmerAdapter();
                        adapter.notifyDataSetChanged();
                    } else {
                        rv_riwayatsaldo.hideShimmerAdapter();
                        poinmember_nodata.setVisibility(View.VISIBLE);
                        linier_img_poin.setImageResource(R.drawable.disk);
                        txt_no_data_poin.setText("Belum ada script yang anda download");
                    }
                }catch (Exception e){
                    rv_riwayatsaldo.hideShimmerAdapter();
                    poinmember_nodata.setVisibility(View.VISIBLE);
                    linier_img_poin.setImageResource(R.drawable.disk);
                    txt_no_data_poin.setText("Belum ada script yang anda download");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onTimeOut(int callbackId) {

    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs each time the dialog becomes visible, so coming back to it fetches the list
        // again. Without a dialog there is nothing to show, so the fragment closes.
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            getData();
            GueUtils.showSimpleProgressDialog(getActivity());
        } else{
            dismiss();
        }
    }

    public void setPosisi(String posisi) {
        this.posisi = posisi;
    }

    /**
     * Sends the request with callback id 1, and the reply lands in onTaskCompleted.
     */
    private void getData(){
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", getString(R.string.endpoint)+"toko/store/get_downloaded_script.php");
        if(posisi!=null){
            postData.put("posisi", posisi);
        }
        new HttpRequesterNew(getActivity(), postData, 1, this);
    }
}
