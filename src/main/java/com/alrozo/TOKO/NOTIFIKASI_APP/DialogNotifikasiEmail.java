/*
 * Full-screen dialog that loads and saves four on/off email notification settings through a server
 * endpoint. onStart fetches the current values once as request code 1 through HttpRequesterNew,
 * which reports back to onTaskCompleted. That reply ticks the checkboxes and only then turns on
 * the save icon, which posts every checkbox state as request code 2. The keys n2 to n5 in
 * listEmail link each checkbox both to a field of the reply and to a parameter of the save
 * request.
 */
package com.alrozo.TOKO.NOTIFIKASI_APP;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class DialogNotifikasiEmail extends DialogFragment implements AsyncTaskCompleteListener {

    CheckBox check_notif_transaksi_dibayar, check_notif_member, check_notif_saldo, check_notif_apkdibuat;
    ImageView simpan_notif_email;

    /**
     * Insertion order keeps n2 to n5 in a fixed sequence. Each key is both the JSON field read
     * from notif_email and the form parameter posted on save.
     */
    LinkedHashMap<String, CheckBox> listEmail;

    /**
     * Stops a new fetch each time onStart runs again for the same instance, for example when the
     * screen comes back from the background.
     */
    Boolean loaded = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Passing false for attachToRoot leaves attaching the view to the DialogFragment.
        View returnView = inflater.inflate(R.layout.a_dialog_email,container,false);

        returnView.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        check_notif_transaksi_dibayar = returnView.findViewById(R.id.check_notif_transaksi_dibayar);
        check_notif_member = returnView.findViewById(R.id.check_notif_member);
        check_notif_saldo = returnView.findViewById(R.id.check_notif_saldo);
        check_notif_apkdibuat = returnView.findViewById(R.id.check_notif_apkdibuat);
        simpan_notif_email = returnView.findViewById(R.id.simpan_notif_email);

        listEmail = new LinkedHashMap<>();
        listEmail.put("n2", check_notif_transaksi_dibayar);
        listEmail.put("n3", check_notif_member);
        listEmail.put("n4", check_notif_saldo);
        listEmail.put("n5", check_notif_apkdibuat);


        return returnView;
    }

    @Override
    public void onTaskCompleted(String result, int request_code) {
        // Code 1 is the load reply sent by getData; code 2 is the save reply sent by the save
        // icon.
        if (request_code == 1){
            try {
                JSONObject jsonObject = new JSONObject(result);

                // If notif_email is missing or is not an object, every box stays unchecked, but
                // the save icon is still wired below. Keys missing from the object read as false
                // through optBoolean.
                if (jsonObject.has("notif_email")){
                    if (jsonObject.opt("notif_email") instanceof JSONObject){
                        JSONObject data = jsonObject.getJSONObject("notif_email");
                        if (data != null){
                            listEmail.get("n2").setChecked(data.optBoolean("n2"));
                            listEmail.get("n3").setChecked(data.optBoolean("n3"));
                            listEmail.get("n4").setChecked(data.optBoolean("n4"));
                            listEmail.get("n5").setChecked(data.optBoolean("n5"));
                        }
                    }
                }

                // The listener is attached only after a load reply parses as JSON, so before that,
                // or after a malformed reply, tapping the icon does nothing.
                simpan_notif_email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("url", getString(R.string.endpoint)+"toko/notifikasi_app/email/save_data.php");
                            for (Map.Entry<String, CheckBox> row : listEmail.entrySet()){
                                // Each value is sent as the string "true" or "false" under its
                                // n-key.
                                hashMap.put(row.getKey(), String.valueOf(row.getValue().isChecked()));
                            }

                            // Request code 2 routes the reply to the save branch of
                            // onTaskCompleted.
                            new HttpRequesterNew(getActivity(), hashMap, 2, DialogNotifikasiEmail.this);
                            GueUtils.showSimpleProgressDialog(getActivity(),"", "Menyimpan data", false);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (request_code == 2){
            try {
                JSONObject jsonObject = new JSONObject(result);

                // Only "ok", "no_data" and "gagal" show a toast; any other status shows nothing.
                if (jsonObject.optString("status").equals("ok")){
                    Objects.requireNonNull(Toasty.success(getActivity(), "Perubahan berhasil disimpan", Toast.LENGTH_LONG)).show();
                }else if (jsonObject.optString("status").equals("no_data")){
                    Objects.requireNonNull(Toasty.error(getActivity(), "Gagal menyimpan perubahan data, coba lakukan perubahan setting di bagian pengaturan lanjutan terlebih dulu.", Toast.LENGTH_LONG)).show();
                }else if (jsonObject.optString("status").equals("gagal")){
                    Objects.requireNonNull(Toasty.error(getActivity(), "Gagal menyimpan perubahan data.", Toast.LENGTH_LONG)).show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTimeOut(int request_code) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen theme before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog; then no window sizing
        // happens and no data is fetched.
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

            if (!loaded){
                 getData();
                loaded = true;
            }
        }
    }

    private void getData(){
        // Shows the progress dialog before the request starts; the reply arrives later in
        // onTaskCompleted with code 1.
        GueUtils.showSimpleProgressDialog(getActivity(), "", "Mengambil data", false);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("url", getString(R.string.endpoint)+"toko/notifikasi_app/email/get_data.php");

        new HttpRequesterNew(getActivity(), hashMap, 1, this);
    }
}
