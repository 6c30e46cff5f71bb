/*
 * Shows a dialog for adding or editing one meta tag as a name/content pair, with a live preview of
 * the resulting HTML tag. The first constructor starts a new entry with an empty JSON object and
 * no position; the second edits the entry at posisi, prefilling from hasil_js and showing the
 * delete button. showDialog builds and shows the dialog, then initButton wires it, so the view
 * fields exist only after showDialog. Results return through OnMetaDataAdded: apply sends the
 * filled object with posisi, and delete sends null with posisi and a true flag.
 */
package com.alrozo.TOKO.BRANDING.Seo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alrozo.R;

import org.json.JSONObject;

public class AddSeoDialog {
    Dialog SeoDialog;
    Activity activity;
    TextView txt_seo_name,txt_seo_content;
    TextView seo_hasil_akhir;
    Button terapkan_add_seo,hapus_list_seo,batal_seo;
    OnMetaDataAdded onMetaDataAdded;
    JSONObject hasil_js;
    /**
     * Null for a new entry; when set, it identifies the list item being edited and enables delete.
     */
    Integer posisi=null;

    public AddSeoDialog(Activity act, OnMetaDataAdded onMetaDataAdded)
    {
        this.activity=act;
        this.onMetaDataAdded=onMetaDataAdded;
        hasil_js=new JSONObject();
    }

    public AddSeoDialog(Activity act, OnMetaDataAdded onMetaDataAdded, Integer posisi, JSONObject hasil_js)
    {
        this.activity=act;
        this.onMetaDataAdded=onMetaDataAdded;
        this.posisi=posisi;
        // Apply writes into this same object, so the caller's JSON is changed in place as well as
        // passed back.
        this.hasil_js=hasil_js;
    }
    public void showDialog(){
        SeoDialog = new Dialog(activity);
        // The no-title feature must be requested before setContentView, which is why this comes
        // first.
        SeoDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = activity.getLayoutInflater();
        View viewDialog = inflater.inflate(R.layout.dialog_add_seo, null);

        txt_seo_name=viewDialog.findViewById(R.id.txt_seo_name);
        txt_seo_content=viewDialog.findViewById(R.id.txt_seo_content);
        seo_hasil_akhir=viewDialog.findViewById(R.id.seo_hasil_akhir);
        terapkan_add_seo=viewDialog.findViewById(R.id.terapkan_add_seo);
        hapus_list_seo=viewDialog.findViewById(R.id.hapus_list_seo);
        batal_seo=viewDialog.findViewById(R.id.batal_seo);
        SeoDialog.setContentView(viewDialog);
        SeoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable by the back button or an outside touch, so only apply, cancel or delete
        // close it.
        SeoDialog.setCancelable(false);
        SeoDialog.show();

        // Listeners are attached after show(); initButton relies on the view fields bound above.
        initButton();
    }
    private void initButton(){
        terapkan_add_seo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The name is checked before the content, so when both are empty only the name
                    // field shows an error and takes focus.
                    if (TextUtils.isEmpty(txt_seo_name.getText().toString())) {
                        txt_seo_name.setError("Silahkan masukkan meta tag name");
                        txt_seo_name.requestFocus();
                    } else if (TextUtils.isEmpty(txt_seo_content.getText().toString())) {
                        txt_seo_content.setError("Silahkan masukkan meta tag content");
                        txt_seo_content.requestFocus();
                    } else {
                        hasil_js.put("name",txt_seo_name.getText().toString());
                        hasil_js.put("content",txt_seo_content.getText().toString());
                        // posisi is passed through unchanged, null for a new entry, with the
                        // delete flag false.
                        onMetaDataAdded.onCodeAdded(hasil_js,posisi,false);
                        SeoDialog.dismiss();
                    }
                } catch (Exception e){
                    // Failures, for example from JSONObject.put or from the listener, are printed
                    // and leave the dialog open.
                    e.printStackTrace();
                }

            }
        });
        txt_seo_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers rebuild the preview from both fields, so name "robots" and content
                // "noindex" show <meta name="robots" content="noindex"/>. Values are inserted
                // exactly as typed.
                seo_hasil_akhir.setText("<meta name=\""+txt_seo_name.getText().toString()+"\" content=\""+txt_seo_content.getText().toString()+"\"/>");
            }
        });
        txt_seo_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                seo_hasil_akhir.setText("<meta name=\""+txt_seo_name.getText().toString()+"\" content=\""+txt_seo_content.getText().toString()+"\"/>");
            }
        });
        batal_seo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeoDialog.dismiss();
            }
        });
        hapus_list_seo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity)
                        .setMessage("Apa anda yakin ingin menghapus meta tag ini?")
                        .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Deleting needs a position. For a new entry nothing is reported
                                // and the edit dialog stays open, while the confirmation still
                                // closes.
                                if (posisi != null) {
                                    onMetaDataAdded.onCodeAdded(null,posisi,true);
                                    dialog.dismiss();
                                    SeoDialog.dismiss();
                                }
                            }
                        }).setNegativeButton("Batal",null).show();

            }
        });
        // Editing an existing entry: prefill and allow deletion
        if (posisi != null && hasil_js != null) {
            // The prefill runs after the watchers are attached, so setText also fills the preview.
            hapus_list_seo.setVisibility(View.VISIBLE);
            txt_seo_name.setText(hasil_js.optString("name"));
            txt_seo_content.setText(hasil_js.optString("content"));
        }
    }
}
