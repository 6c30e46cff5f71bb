/*
 * Full-screen dialog that loads and saves five Telegram notification switches for the store owner.
 * The flow matches the email dialog: onStart fetches once as request code 1, the reply ticks boxes
 * and then turns on the save button, and saving posts all states as request code 2. Here the
 * server sends a list of enabled keys, not a boolean per key, and the keys are "1" to "5" from
 * addCheckTele. A second button opens the bot's chat link so the owner can set up the Telegram
 * connection.
 */
package com.alrozo.TOKO.NOTIFIKASI_APP;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogNotifikasiTele extends DialogFragment implements AsyncTaskCompleteListener {

    CheckBox check_transaksi_baru, check_notif_transaksi_dibayar, check_notif_member, check_notif_saldo, check_notif_apkdibuat;
    Button btn_simpan_notif_tele, btn_bot_tele;

    /**
     * Holds the keys "1" to "5" in checkbox order. They match the entries of the server's data
     * array and the parameter names posted on save.
     */
    LinkedHashMap<String, CheckBox> listTelegram;

    Boolean loaded = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View returnView = inflater.inflate(R.layout.a_dialog_notif_tele, container, false);

        returnView.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btn_simpan_notif_tele = returnView.findViewById(R.id.btn_simpan_notif_tele);
        btn_bot_tele = returnView.findViewById(R.id.btn_bot_tele);

        listTelegram = new LinkedHashMap<>();
        check_transaksi_baru = returnView.findViewById(R.id.check_tele_owner_0);
        check_notif_transaksi_dibayar = returnView.findViewById(R.id.check_tele_owner_1);
        check_notif_member = returnView.findViewById(R.id.check_tele_owner_2);
        check_notif_saldo = returnView.findViewById(R.id.check_tele_owner_3);
        check_notif_apkdibuat = returnView.findViewById(R.id.check_tele_owner_4);

        btn_bot_tele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String botName = "sample_alerts_helper"; //Don't use @
                Uri uri = Uri.parse("https://t.me/" + botName);
                // ACTION_VIEW hands the link to whichever installed app handles it.
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });

        // Must come after the findViewById calls above; otherwise the map would store null
        // checkboxes.
        addCheckTele();

        return returnView;
    }

    @Override
    public void onTaskCompleted(String result, int request_code) {
        if (request_code == 1){
            JSONObject object = null;
            try {
                object = new JSONObject(result);

                // Boxes are ticked only when status is "ok". Each entry of data names a key to
                // turn on, so ["2","5"] ticks the second and fifth boxes. Boxes that are not
                // listed stay unchecked.
                if (object.optString("status").equals("ok")){
                    if (object.has("data")){
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            // The containsKey test skips entries that match no checkbox, so the
                            // get call below never returns null.
                            if (listTelegram.containsKey(array.optString(i, "50"))){
                                listTelegram.get(array.optString(i, "1")).setChecked(true);
                            }
                        }
                    }
                }

                // Wired only after the reply parses; on a parse error the catch shows an error
                // toast and the save button stays inactive.
                btn_simpan_notif_tele.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("url", getString(R.string.endpoint)+"toko/notifikasi_app/telegram/save_data.php");
                            for (Map.Entry<String, CheckBox> row : listTelegram.entrySet()){
                                hashMap.put(row.getKey(), String.valueOf(row.getValue().isChecked()));
                            }

                            new HttpRequesterNew(getActivity(), hashMap, 2, DialogNotifikasiTele.this);
                            GueUtils.showSimpleProgressDialog(getActivity(),"", "Menyimpan data", false);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // The fragment may already be detached when the reply arrives, and the toast needs
                // an activity.
                if (getActivity() != null) {
                    Objects.requireNonNull(Toasty.error(getActivity(), "Gagal mengambil data.", Toast.LENGTH_LONG)).show();
                }
            }
        }else if (request_code == 2){
            try {
                JSONObject object = new JSONObject(result);

                // Only "ok", "no_data" and "gagal" show a toast here; a reply that is not JSON
                // shows the general failure toast from the catch.
                if (object.optString("status").equals("ok")){
                    Objects.requireNonNull(Toasty.success(getActivity(), "Perubahan berhasil disimpan", Toast.LENGTH_LONG)).show();
                }else if (object.optString("status").equals("no_data")){
                    Objects.requireNonNull(Toasty.error(getActivity(), "Gagal menyimpan perubahan data, coba lakukan setting ulang koneksi di BOT telegram.", Toast.LENGTH_LONG)).show();
                }else if (object.optString("status").equals("gagal")){
                    Objects.requireNonNull(Toasty.error(getActivity(), "Gagal menyimpan perubahan data.", Toast.LENGTH_LONG)).show();
                }
            }catch (Exception e){
                e.printStackTrace();
                if (getActivity() != null) {
                    Objects.requireNonNull(Toasty.error(getActivity(), "Gagal menyimpan perubahan data.", Toast.LENGTH_LONG)).show();
                }
            }
        }
    }

    @Override
    public void onTimeOut(int request_code) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // No window sizing or fetch happens when the fragment is not shown as a dialog.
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
        GueUtils.showSimpleProgressDialog(getActivity(), "", "Mengambil data...", false);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("url", getString(R.string.endpoint)+"toko/notifikasi_app/telegram/get_data.php");

        new HttpRequesterNew(getActivity(), hashMap, 1, DialogNotifikasiTele.this);
    }

    /**
     * Key order here decides the order of the save parameters, because listTelegram is a
     * LinkedHashMap.
     */
    private void addCheckTele(){
        listTelegram.put("1", check_transaksi_baru);
        listTelegram.put("2", check_notif_transaksi_dibayar);
        listTelegram.put("3", check_notif_member);
        listTelegram.put("4", check_notif_saldo);
        listTelegram.put("5", check_notif_apkdibuat);
    }
}
