/*
 * A non-cancelable dialog for choosing who may still reach the olshop while maintenance mode is
 * on. The user searches members with at least 5 characters. getData posts the search with request
 * code 1, and onTaskCompleted fills the list from the reply. Picking a member and confirming
 * passes that member's id to the OnMaintenanceSet listener, the no-user button passes "all", and
 * cancel calls onCancelMaintenance. setDataListener must be called before any of these buttons is
 * used, because each of them calls the listener. dataMaintenance is replaced on every successful
 * search and backs the list positions.
 */
package com.alrozo.APLIKASI;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.DASHBOARD.MyListView;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaintenanceMode implements AsyncTaskCompleteListener {
    Activity activity;
    Dialog welcomep;
    OnMaintenanceSet onMaintenanceSet;
    ProgressBar progress_mem;
    Button nouser_tombol, batal_tombol;
    EditText cari_member;
    MyListView list_data_pop;
    ImageButton tombol_carimember;
    /**
     * This stays null until the first search that returns members. Its indexes match the rows of
     * list_data_pop.
     */
    ArrayList<DataMaintenance> dataMaintenance;

    public MaintenanceMode(Activity activity){
        this.activity = activity;
    }
    public void initializeMaintenance(){
        welcomep = new Dialog(activity);
        welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = (activity.getLayoutInflater().inflate(R.layout.dialog_maintenance, null));
        welcomep.setContentView(view);
        welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        welcomep.setCancelable(false);

        cari_member = view.findViewById(R.id.cari_member);
        tombol_carimember = view.findViewById(R.id.tombol_carimember);
        nouser_tombol = view.findViewById(R.id.nouser_tombol);
        batal_tombol = view.findViewById(R.id.batal_tombol);
        progress_mem = view.findViewById(R.id.progress_mem);
        cari_member = view.findViewById(R.id.cari_member);
        list_data_pop = view.findViewById(R.id.list_data_pop);

        welcomep.show();
        // The listeners are attached after show(). Both calls run in the same pass, before any
        // user input can be handled.
        setAksi();
    }


    private void setAksi() {
        tombol_carimember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input of 4 characters or fewer is rejected. For example, "abcd" shows the error
                // and "abcde" starts the search.
                if(TextUtils.isEmpty(cari_member.getText().toString()) || cari_member.getText().toString().length() <= 4){
                    cari_member.setError("Masukkan minimal 5 karakter untuk mulai pencarian");
                    cari_member.requestFocus();
                }else{
                    // The spinner shown here is hidden again in onTaskCompleted, either on a
                    // result or on a "none" reply.
                    progress_mem.setVisibility(View.VISIBLE);
                    getData();
                }
            }
        });
        list_data_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped position with no matching entry skips the confirmation and selects
                // "all" directly.
                if(position < dataMaintenance.size()) {
                    new AlertDialog.Builder(activity)
                            .setMessage("Member dengan email\n(" + dataMaintenance.get(position).getEmail_member() + ")\nakan dapat mengakses olshop dalam mode maintenance.\nLanjutkan aktifkan mode maintenance?")
                            .setPositiveButton("Aktifkan Maintenance", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // If the selected entry cannot be read, the listener still
                                    // receives "all" and the dialog still closes.
                                    try {
                                        onMaintenanceSet.onMaintenanceDataSet(dataMaintenance.get(position).getId_user());
                                        welcomep.dismiss();
                                    } catch (Exception e) {
                                        onMaintenanceSet.onMaintenanceDataSet("all");
                                        welcomep.dismiss();
                                    }
                                }
                            })
                            .setNegativeButton("Kembali", null)
                            .show();
                }else{
                    onMaintenanceSet.onMaintenanceDataSet("all");
                    welcomep.dismiss();
                }
            }
        });
        nouser_tombol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "all" is the key this class sends when no specific member is chosen.
                onMaintenanceSet.onMaintenanceDataSet("all");
                welcomep.dismiss();
            }
        });
        batal_tombol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMaintenanceSet.onCancelMaintenance();
                welcomep.dismiss();
            }
        });
    }
    private void getData() {
        Map<String, String> params = new HashMap<>();
        // The base URL comes from R.string.help. The app id and the raw search text are sent
        // alongside it under request code 1.
        params.put("url", activity.getString(R.string.help)+"aplikasi/maintenance_mode.php");
        params.put("id_aplikasi",GueUtils.id_aplikasi(activity));
        params.put("cari",cari_member.getText().toString());
        new OkhttpRequester(activity, params, 1,this);
    }
    public void setDataListener(OnMaintenanceSet dataListener) {
        this.onMaintenanceSet = dataListener;
    }

    @Override
    public void onTaskCompleted(String response, int code) {
        try{
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // The server reports no match with a first element whose status is "none". An empty
            // array makes getJSONObject(0) throw a JSONException, which closes the dialog below.
            if(!jsonArray.getJSONObject(0).optString("status").equals("none")){
                ArrayList<String> StringData = new ArrayList<>();
                // Replaced on each search so that list positions always refer to the latest
                // results.
                dataMaintenance = new ArrayList<>();
                for(int q = 0; q < jsonArray.length(); q++){
                    JSONObject datatmp = jsonArray.getJSONObject(q);
                    dataMaintenance.add(new DataMaintenance(datatmp.optString("nama_user"),datatmp.optString("email_user"),datatmp.optString("id_user")));
                }
                if(dataMaintenance.size() > 0){
                    for(DataMaintenance data : dataMaintenance){
                        // Names longer than 20 characters are cut to their first 19. A
                        // 25-character name shows 19 characters and then the email, while a name
                        // of exactly 20 characters is kept whole.
                        if(data.getNama_member().length() > 20){
                            StringData.add(data.getNama_member().substring(0,19)+" ("+ data.getEmail_member()+")");
                        }else{
                            StringData.add(data.getNama_member()+" ("+ data.getEmail_member()+")");
                        }
                    }
                    // The rows are built in the same order as dataMaintenance, so a tapped
                    // position is also the index into that list.
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, StringData);
                    list_data_pop.setAdapter(dataAdapter);
                }
                progress_mem.setVisibility(View.INVISIBLE);

            }else{
                Toasty.info(activity,"Data tidak ditemukan", Toast.LENGTH_SHORT).show();
                progress_mem.setVisibility(View.INVISIBLE);
            }
        }catch (JSONException e){
            // A parse failure closes the whole dialog without calling either listener method.
            welcomep.dismiss();
            Toasty.warning(activity,"Silahkan coba kembali", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A timeout is not acted on, so a spinner shown for the search stays visible.
     */
    @Override
    public void onTimeOut(int code) {

    }

}
