/*
 * Shows a member's device access log in a full-screen dialog and lets the device setting of a log
 * entry be changed. setId_user must be called before the dialog starts. The first onStart then
 * requests the log as request 1, or closes the dialog when no id is set. setDeviceStatus sends a
 * status change as request 2, and onTaskCompleted tells the two replies apart by request code,
 * ignoring both once the fragment is no longer attached.
 */
package com.alrozo.TOKO.MEMBER;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogLogAkses extends DialogFragment implements AsyncTaskCompleteListener {
    ShimmerRecyclerView rv_logakses;
    private String id_user;

    public void setId_user(String id_user) {
        this.id_user = id_user;
    }

    /**
     * Guards the one-time load in onStart, which can run again when the dialog becomes visible
     * anew.
     */
    Boolean loaded = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View viewhere = inflater.inflate(R.layout.dialog_logakses, container, false);
        ((ImageButton)viewhere.findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rv_logakses = (ShimmerRecyclerView) viewhere.findViewById(R.id.rv_logakses);
        ((ImageButton)viewhere.findViewById(R.id.log_info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message says device checks run once a day and that blocking deactivates the
                // account rather than preventing registration on other devices.
                new AlertDialog.Builder(getActivity())
                        .setMessage("- Pengecekan data user dilakukan tiap 1 hari sekali.\n\n" +
                                "(Pemblokiran device)\n" +
                                "- Member tetap dapat melakukan pendaftaran pada device yang lain.\n" +
                                "- Tidak ada jaminan bahwa fitur blokir ini akan selalu berkerja disemua device dan emulator.\n" +
                                "- Member tetap dapat melakukan pendaftaran pada olshop anda, namun apabila device telah masuk dalam daftar blokir, maka status akun akan dinonaktifkan.\n"+
                                "- Pemblokiran device dapat memakan waktu 24jam pada akun yang telah login ke apk olshop, silahkan nonaktifkan akun secara langsung untuk memaksa user logout dari apk.")
                        .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {dialog.dismiss();}})
                        .show();
            }
        });
        return viewhere;
    }


    @Override
    public void onTimeOut(int request_code) {

    }

    @Override
    public void onTaskCompleted(String result, int request_code) {
        // Replies that arrive after the fragment has left its activity are dropped, because the
        // toasts and views below need it.
        if(isAdded()) {
            try {
                if (request_code == 1) {
                    JSONObject mainObject = new JSONObject(result);
                    ArrayList<list_logakses> data_logakses = new ArrayList<>();
                    // A status other than ok still builds the adapter, with an empty list, so the
                    // shimmer is replaced by an empty list.
                    if (mainObject.optString("status").equals("ok")) {
                        JSONArray array = mainObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject b = array.getJSONObject(i);
                            data_logakses.add(new list_logakses(b.optString("id_lacak_member"), b.optString("merek_hp"), b.optString("serial_number"), b.optString("tanggal")));
                        }
                    }
                    // A new adapter is built on each reply and receives this fragment.
                    Recycler_LogAkses adapter = new Recycler_LogAkses(data_logakses, this);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    rv_logakses.setLayoutManager(linearLayoutManager);
                    rv_logakses.setHasFixedSize(false);
                    rv_logakses.setAdapter(adapter);
                    rv_logakses.hideShimmerAdapter();
                }else if(request_code == 2){
                    JSONObject mainObject = new JSONObject(result);
                    String status_temp = mainObject.optString("status");
                    // ok confirms the change, duplikat means the device was already blocked, and
                    // not_blocked means it was not blocked; any other status shows nothing.
                    switch (status_temp){
                        case "ok":
                            Toasty.success(getActivity(),"Perubahan berhasil disimpan",Toast.LENGTH_LONG).show();
                            break;
                        case "duplikat":
                            showMessage("Perangkat ini telah memiliki status diblokir");
                            break;
                        case "not_blocked":
                            showMessage("Perangkat ini sedang tidak diblokir");

                    }
                }
            }catch (Exception e){
                // Only the log request has a shimmer to stop; a failed status change just shows
                // the error toast when an activity is still present.
                if (request_code == 1) {
                    rv_logakses.hideShimmerAdapter();
                }
                if (getActivity() != null) {
                    Toasty.error(getActivity(),"Terjadi kesalahan, silahkan coba lagi",Toast.LENGTH_LONG).show();
                }
            }
        }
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
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            if(!loaded)
            {
                // Without a user id there is nothing to load, so the dialog closes; loaded is set
                // either way, so this block runs once.
                if(id_user != null) {
                    getData();
                    GueUtils.showSimpleProgressDialog(getActivity());
                }else{
                    dismiss();
                }
                loaded = true;
            }
        }
    }

    /**
     * Sends the given status for one log entry, identified by id_lacak, together with the member's
     * id. The reply is handled under request code 2 in onTaskCompleted. It needs the fragment
     * attached, because getString reads a resource.
     */
    public void setDeviceStatus(String status, String id_lacak){
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "toko/member/set_devicesetting.php");
        params.put("id_user", id_user);
        params.put("id_lacak", id_lacak);
        params.put("status", status);
        new HttpRequesterNew(getActivity(), params, 2, this);//request kode 2
        GueUtils.showSimpleProgressDialog(getActivity(),"Silahkan tunggu","Mengubah status perangkat...",false);
    }

    /**
     * Shows a plain alert with one close button, used for the duplikat and not_blocked replies.
     */
    private void showMessage(String message){
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {dialog.dismiss();}})
                .show();
    }

    /**
     * Asks for the member's access log; the reply fills the list in onTaskCompleted under request
     * code 1.
     */
    private void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "toko/member/get_logmember.php");
        params.put("id_user", id_user);
        new HttpRequesterNew(getActivity(), params, 1, this);//request kode 1
    }
}
