/*
 * Full-screen dialog for editing the two automatic chat replies, "welcome" and "away". onStart
 * fetches the saved settings once with request code 1. When that reply arrives, onTaskCompleted
 * wires the save button and fills the switches and text fields. Saving sends only the enabled
 * messages as a JSON string with request code 2, and the dialog closes after that reply whatever
 * its status. The loaded flag is the state that keeps the fetch from repeating.
 */
package com.alrozo.CHAT;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONObject;

public class DialogAutoReply extends DialogFragment implements AsyncTaskCompleteListener {


    Switch switch_reply_welcome, switch_reply_away;
    EditText txt_reply_welcome, txt_reply_away;
    ImageView simpan_autoreply;
    /**
     * Set to true after the first fetch, so later onStart calls, such as returning from the
     * background, do not reload and overwrite edits.
     */
    Boolean loaded = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_autoreply, container, false);

        ImageButton button_close = (ImageButton) v.findViewById(R.id.button_close);
        simpan_autoreply = v.findViewById(R.id.simpan_autoreply);
        switch_reply_welcome = v.findViewById(R.id.switch_reply_welcome);
        switch_reply_away = v.findViewById(R.id.switch_reply_away);
        txt_reply_welcome = v.findViewById(R.id.txt_reply_welcome);
        txt_reply_away = v.findViewById(R.id.txt_reply_away);

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Routes on the request code: 1 is the settings load and 2 is the save result. Any exception
     * from either branch falls to the catch below.
     */
    @Override
    public void onTaskCompleted(String response, int request_code) {

        try{

            if(request_code == 1)
            {

                // The save button gets its listener only here, when the load reply arrives, so
                // taps before that do nothing.
                simpan_autoreply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try{

                            // Welcome is checked first. When both enabled fields are empty, only
                            // the welcome field shows the error.
                            if(switch_reply_welcome.isChecked() && TextUtils.isEmpty(txt_reply_welcome.getText().toString()))
                            {
                                txt_reply_welcome.setError("Silahkan isi pesan yang anda inginkan");
                                txt_reply_welcome.requestFocus();
                            }
                            else if(switch_reply_away.isChecked() && TextUtils.isEmpty(txt_reply_away.getText().toString()))
                            {
                                txt_reply_away.setError("Silahkan isi pesan yang anda inginkan");
                                txt_reply_away.requestFocus();
                            }
                            else
                            {

                                HashMap<String, String> hashMapSimpan = new HashMap<>();

                                hashMapSimpan.put("url", getString(R.string.help)+"chat/set_auto_reply.php");
                                hashMapSimpan.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));

                                // Only switched-on messages are included. For example, away on
                                // with "Back soon" and welcome off gives {"away":"Back soon"}, and
                                // both off gives {}.
                                JSONObject jsonObject  = new JSONObject();

                                if(switch_reply_away.isChecked())
                                {
                                    jsonObject.put("away",txt_reply_away.getText().toString());
                                }

                                if(switch_reply_welcome.isChecked())
                                {
                                    jsonObject.put("welcome",txt_reply_welcome.getText().toString());
                                }

                                hashMapSimpan.put("data_json",jsonObject.toString());

                                // Request code 2 routes the reply to the save branch of
                                // onTaskCompleted.
                                new OkhttpRequester(getActivity(), hashMapSimpan, 2, DialogAutoReply.this);

                                GueUtils.showSimpleProgressDialog(getActivity(), "","Menyimpan pengaturan",false);

                            }

                        }
                        catch (Exception e)
                        {

                        }

                    }
                });

                JSONObject jsonObjectData1 = new JSONObject(response);
                if(jsonObjectData1.optString("status").equals("ok"))
                {

                    // The saved settings arrive as a JSON string inside data.data_json, so they
                    // are parsed a second time.
                    JSONObject json_obj_data = jsonObjectData1.getJSONObject("data");


                    JSONObject json_obj_value = new JSONObject(json_obj_data.optString("data_json"));
                    // A key that is present turns its switch on. Absent keys leave the switch and
                    // text as they were inflated.
                    if(json_obj_value.has("away"))
                    {
                        txt_reply_away.setText(json_obj_value.optString("away"));
                        switch_reply_away.setChecked(true);
                    }

                    if(json_obj_value.has("welcome"))
                    {
                        switch_reply_welcome.setChecked(true);
                        txt_reply_welcome.setText(json_obj_value.optString("welcome"));
                    }

                }

            }
            else if(request_code == 2)
            {

                JSONObject jsonObjectData = new JSONObject(response);

                // Both outcomes dismiss the dialog; only the toast differs.
                if(jsonObjectData.optString("status").equals("ok"))
                {

                    Toasty.success(getActivity(), "Pengaturan auto reply berhasil disimpan", Toast.LENGTH_LONG).show();
                    dismiss();
                }
                else
                {
                    Toasty.error(getActivity(), "Pengaturan gagal disimpan", Toast.LENGTH_LONG).show();
                    dismiss();
                }

            }

        } catch (Exception e) {
            // The fragment may already be detached when the reply lands. Without an activity, the
            // toast is skipped rather than given a null context.
            if (getActivity() != null) {
                Toasty.error(getActivity(), request_code == 2 ? "Pengaturan gagal disimpan" : "Data pengaturan gagal diambil", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onTimeOut(int request_code) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Applies the full-screen dialog theme. It must be set in onCreate, before the dialog is
        // built.
        setStyle(DialogFragment.STYLE_NORMAL,
                R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog can be null, for example when the fragment is shown embedded rather than as a
        // dialog, so window sizing is done only when it exists.
        if (dialog != null)
        {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

        }

        if(!loaded)
        {

            HashMap<String, String> hashMapAmbil = new HashMap<>();

            hashMapAmbil.put("url", getString(R.string.help)+"chat/get_autoreply.php");
            hashMapAmbil.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));

            new OkhttpRequester(getActivity(), hashMapAmbil, 1, DialogAutoReply.this);
            GueUtils.showSimpleProgressDialog(getActivity(), "","Mengambil data pengaturan",false);

            loaded = true;
        }

    }

}
