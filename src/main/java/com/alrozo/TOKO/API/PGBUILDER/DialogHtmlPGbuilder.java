/*
 * Runs a full-screen dialog where the user edits a block of payment-page HTML and saves it to the
 * store's server. When the view is created it asks the server for the current HTML using request
 * code 1. onTaskCompleted then fills the editor, builds a list of shortcodes the user can insert,
 * and wires the save and preview buttons. Saving checks the length of the text and posts it using
 * request code 2, and the same callback reports success or failure for that request. Both requests
 * share the HttpRequesterNew callback, so the request code is the only thing that tells their
 * results apart.
 */
package com.alrozo.TOKO.API.PGBUILDER;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.DialogHtmlPreview;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONObject;

public class DialogHtmlPGbuilder extends DialogFragment implements AsyncTaskCompleteListener {
    Boolean isLoaded = false;
    ImageView simpan_html_pgbuilder,preview_html_pgbuilder;
    EditText editor_html_pgbuilder;
    TextView txt_list_payment_builder;
    Button btn_expand_shortcode_pgbuilder;
    ExpandableLayout layout_expand_shortcode_pgbuilder;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.a_dialog_html_pgbuilder, container, false);
        simpan_html_pgbuilder = (ImageView) view.findViewById(R.id.simpan_html_pgbuilder);
        editor_html_pgbuilder = (EditText)view.findViewById(R.id.editor_html_pgbuilder);
        txt_list_payment_builder = (TextView)view.findViewById(R.id.txt_list_payment_builder);
        btn_expand_shortcode_pgbuilder = (Button) view.findViewById(R.id.btn_expand_shortcode_pgbuilder);

        ImageButton button_back = (ImageButton) view.findViewById(R.id.button_close);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });



        layout_expand_shortcode_pgbuilder = (ExpandableLayout)view.findViewById(R.id.layout_expand_shortcode_pgbuilder);
        btn_expand_shortcode_pgbuilder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_expand_shortcode_pgbuilder.toggle();
            }
        });

        preview_html_pgbuilder = (ImageView)view.findViewById(R.id.preview_html_pgbuilder);
        // The load starts here, but the save and preview buttons get their listeners only once the
        // response arrives, so they do nothing before that.
        getData();
        return view;
    }

    private void getData(){
        // Shows a blocking progress dialog before the request is sent.
        GueUtils.showSimpleProgressDialog(getActivity(),"Silahkan Tunggu...","Mengambil data html...",false);
        HashMap<String,String> stringHashMap = new HashMap<>();
        stringHashMap.put("url",getActivity().getString(R.string.endpoint)+ "toko/api/wrapper_pgbuilder/get_data_html.php");
        // Request code 1 routes the response to the load branch of onTaskCompleted.
        new HttpRequesterNew(getActivity(),stringHashMap,1,this);
    }

    @Override
    public void onTaskCompleted(String result, int requestCode) {
        if(requestCode == 1){
            try {

                JSONObject object = new JSONObject(result);
                // The save listener is attached only when the response carries html_builder, so
                // without loaded HTML the save icon stays inert.
                if(object.has("html_builder")){

                    editor_html_pgbuilder.setText(object.optString("html_builder"));
                    simpan_html_pgbuilder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            saveData();
                        }
                    });


                }

                // When status_list is "ok", each entry of data_list becomes a shortcode built from
                // its id_builder, separated by commas with none after the last. For example, ids 3
                // and 7 give "{{url_id_3}}, {{url_id_7}}".
                if(object.optString("status_list").equals("ok")){
                    StringBuilder info_list_payment = new StringBuilder();
                    info_list_payment.append("\n\nDaftar Payment:\n");
                    for(int i = 0; i <object.optJSONArray("data_list").length();i++){
                        JSONObject object_list = object.optJSONArray("data_list").optJSONObject(i);
                        info_list_payment.append("{{url_id_"+object_list.optString("id_builder")+"}}");
                        if(i != object.optJSONArray("data_list").length()-1){
                            info_list_payment.append(", ");
                        }
                    }

                    info_list_payment.append("\n\nHalaman konfirmasi bawaan APK:\n" + "{{url_konfirmasi_manual}}" + "\n\nletakkan didalam tag link,\ncontoh:\n<a href='{{url_konfirmasi_manual}}'>Transfer Manual</a>");

                    // The list is appended to the text already in the view rather than replacing
                    // it, so the layout's own text stays in front of it.
                    txt_list_payment_builder.setText(txt_list_payment_builder.getText().toString() + info_list_payment);
                }

                // The preview button is wired only if parsing reaches this point, and it renders
                // whatever is in the editor at the moment it is tapped, saved or not.
                preview_html_pgbuilder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogHtmlPreview dialogHtmlPreview =  new DialogHtmlPreview();
                        dialogHtmlPreview.show(getActivity().getSupportFragmentManager(),"webview_preview");
                        dialogHtmlPreview.setKode_html(editor_html_pgbuilder.getText().toString());

                    }
                });



            }catch (Exception ex){
                ex.printStackTrace();
                // Any exception while parsing, including a result that is not JSON or a missing
                // data_list, lands here. The error toast is skipped if the fragment is no longer
                // attached to an activity.
                if (getActivity() != null) {
                    Toasty.error(getActivity(), "Gagal mengambil data html", Toast.LENGTH_LONG).show();
                }
            }
        }else if(requestCode == 2){
            // Request code 2 is the save response, and GueUtils.cekStatusRespon decides which
            // toast is shown.
            if (GueUtils.cekStatusRespon(result)){
                Toasty.success(getActivity(), "Kode HTML berhasil disimpan", Toast.LENGTH_LONG).show();
            } else {
                Toasty.error(getActivity(), "Kode HTML gagal disimpan", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onTimeOut(int requestCode) {

    }

    /**
     * The text must be between 50 and 15000 characters, both limits included. For example, 49
     * characters are rejected as too short, 15000 are accepted and 15001 are rejected as too long.
     * Only text within that range reaches the server.
     */
    private void saveData(){
        if(editor_html_pgbuilder.getText().toString().length() < 50){
            Toasty.error(getActivity(), "Kode html terlalu singkat", Toast.LENGTH_LONG).show();
        } else if(editor_html_pgbuilder.getText().toString().length() > 15000){
            Toasty.error(getActivity(), "Maksimal 15.000 karakter, harap persingkat kode anda", Toast.LENGTH_LONG).show();
        } else {
            GueUtils.showSimpleProgressDialog(getActivity(),"Silahkan tunggu","Menyimpan data...",false);
            HashMap<String,String> stringHashMap = new HashMap<>();
            stringHashMap.put("url",getActivity().getString(R.string.endpoint)+"toko/api/wrapper_pgbuilder/simpan_html_pgbuild.php");
            stringHashMap.put("html_builder",editor_html_pgbuilder.getText().toString());
            new HttpRequesterNew(getActivity(),stringHashMap,2,this);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not being shown as a dialog, so the window is
        // resized only when one exists. The size is set in onStart because the dialog's window
        // exists by then.
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

            if(!isLoaded){
                isLoaded = true;
            }
        }
    }
}
