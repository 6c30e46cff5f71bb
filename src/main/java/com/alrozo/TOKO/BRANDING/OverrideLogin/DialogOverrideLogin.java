/*
 * Lets the user replace the login and registration pages in a full-screen dialog fragment, either
 * with hand-written HTML or with a script picked from a search dialog. onCreate applies the
 * full-screen style, and onCreateView binds the views and wires the picker, the mode radio, the
 * tutorial button and the close button. onStart sizes the window and sends request 1 to load the
 * saved setup. onTaskCompleted handles that reply by filling the editors and choosing the mode,
 * and only then wires the save button. saveData validates the input and sends request 2, whose
 * reply onTaskCompleted turns into a toast; the loaded flag, id_script and nama_script are shared
 * across these steps.
 */
package com.alrozo.TOKO.BRANDING.OverrideLogin;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.OnDataSearchSet;
import com.alrozo.R;
import com.alrozo.SEARCH.DialogSearchScript;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONObject;

public class DialogOverrideLogin extends DialogFragment implements AsyncTaskCompleteListener {
    ImageView simpan_override_login;
    EditText editor_html_login,editor_html_daftar;
    CardView card_warning_javascript;
    Button btn_tutorial_overridelogin,btn_override_login_pilih;
    LinearLayout linier_override_login_manual;
    TextView txt_script_terpilih;
    String nama_script,id_script;
    /**
     * Set as soon as the load request is sent, so onStart fetches the saved setup only once per
     * fragment instance, even if the dialog restarts before the reply arrives.
     */
    Boolean loaded = false;
    RadioButton radio_override_login_manual,radio_override_login_store;
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View viewDialog = inflater.inflate(R.layout.a_dialog_override_login, container, false);
        simpan_override_login = viewDialog.findViewById(R.id.simpan_override_login);
        editor_html_login = viewDialog.findViewById(R.id.editor_html_login);
        editor_html_daftar = viewDialog.findViewById(R.id.editor_html_daftar);
        card_warning_javascript = viewDialog.findViewById(R.id.card_warning_javascript);
        btn_tutorial_overridelogin = viewDialog.findViewById(R.id.btn_tutorial_overridelogin);
        radio_override_login_manual = viewDialog.findViewById(R.id.radio_override_login_manual);
        radio_override_login_store = viewDialog.findViewById(R.id.radio_override_login_store);
        btn_override_login_pilih = viewDialog.findViewById(R.id.btn_override_login_pilih);
        linier_override_login_manual = viewDialog.findViewById(R.id.linier_override_login_manual);
        txt_script_terpilih = viewDialog.findViewById(R.id.txt_script_terpilih);
        btn_override_login_pilih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSearchScript dialogSearchScript = new DialogSearchScript();
                dialogSearchScript.setPosisi("Kostum Login/Daftar");
                // The picked script's id and name go into id_script and nama_script, which
                // saveData sends in store mode; cancelling the search leaves any earlier choice
                // unchanged.
                dialogSearchScript.setOnDataSearchSet(new OnDataSearchSet() {
                    @Override
                    public void onDataSelected(String id, String nama) {
                        id_script=id;
                        txt_script_terpilih.setVisibility(View.VISIBLE);
                        nama_script=nama;
                        txt_script_terpilih.setText("Menggunakan script : "+nama_script);
                    }

                    @Override
                    public void onCancelSearch() {

                    }
                });

                dialogSearchScript.show(getActivity().getSupportFragmentManager(), "script");
            }
        });
        // Only the manual radio has a listener. Unchecking it switches to store mode, showing the
        // picker button and showing the script label again only when it already has text, meaning
        // a script was picked or loaded before.
        radio_override_login_manual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    linier_override_login_manual.setVisibility(View.VISIBLE);
                    btn_override_login_pilih.setVisibility(View.GONE);
                    txt_script_terpilih.setVisibility(View.GONE);
                } else {
                    if(!txt_script_terpilih.getText().toString().isEmpty())
                    {
                        txt_script_terpilih.setVisibility(View.VISIBLE);
                    }
                    linier_override_login_manual.setVisibility(View.GONE);
                    btn_override_login_pilih.setVisibility(View.VISIBLE);
                }
            }
        });
        btn_tutorial_overridelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://docs.example/override_login");
                // The tutorial page opens in whatever app handles ACTION_VIEW for that URI.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        ImageButton back_featured = viewDialog.findViewById(R.id.button_close);
        back_featured.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return viewDialog;
    }

    @Override
    public void onTaskCompleted(String json, int requestCode) {
        // Request 1 is the load started in onStart; request 2 is the save sent by saveData.
        if(requestCode == 1) {
            try {
                loaded =true;
                JSONObject data = new JSONObject(json);
                if(data.optString("status").equals("ok")) {
                    // Saved pages arrive Base64-encoded
                    if(!data.optString("login_page").equals("")) {
                        byte[] data64 = Base64.decode(data.optString("login_page"), Base64.DEFAULT);
                        // Decoded bytes are read as UTF-8; an empty or missing field skips this
                        // block and leaves the editor unchanged.
                        String text = new String(data64, "UTF-8");
                        editor_html_login.setText(text);
                    }
                    if(!data.optString("register_page").equals("")) {
                        byte[] data64 = Base64.decode(data.optString("register_page"), Base64.DEFAULT);
                        String text2 = new String(data64, "UTF-8");
                        editor_html_daftar.setText(text2);
                    }
                    // An id_script key selects store mode and shows judul_script as the label.
                    // Without it the saved HTML is used in manual mode, and the warning card
                    // appears when either page contains "<script".
                    if(data.has("id_script"))
                    {
                        radio_override_login_store.setChecked(true);
                        id_script=data.optString("id_script");
                        nama_script=data.optString("judul_script");
                        txt_script_terpilih.setText("Menggunakan script : "+nama_script);
                        txt_script_terpilih.setVisibility(View.VISIBLE);
                    } else {
                        radio_override_login_manual.setChecked(true);
                        if(editor_html_login.getText().toString().contains("<script") || editor_html_daftar.getText().toString().contains("<script"))
                        {
                            card_warning_javascript.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    // Any status other than ok falls back to manual mode without touching the
                    // editors.
                    radio_override_login_manual.setChecked(true);
                }

                // The save button is wired only here, after the load reply is handled; if parsing
                // throws before this point, this listener is not attached. Plans other than bisnis
                // are routed to GueUtils.bussinesOnly instead of saving.
                simpan_override_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(GueUtils.tipePremium(getActivity()).equals("bisnis")) {
                            saveData();
                        } else {
                            GueUtils.bussinesOnly(getActivity());
                        }
                    }
                });

                // Users on other plans are warned as soon as loading finishes, before they try to
                // save.
                if(getActivity() != null && !GueUtils.tipePremium(getActivity()).equals("bisnis")) {
                    Toasty.warning(getActivity(), "Fitur ini hanya tersedia di paket BISNIS", Toasty.LENGTH_LONG).show();
                }
            }catch (Exception e){

            }

        }
        else if(requestCode == 2) {
            if (getActivity() != null) {
                // Success is judged by GueUtils.cekStatusRespon; no toast is shown once the
                // fragment is detached from its activity.
                if(GueUtils.cekStatusRespon(json)) {
                    Toasty.success(getActivity(), "Data berhasil disimpan", Toasty.LENGTH_LONG).show();
                } else {
                    Toasty.error(getActivity(), "Data gagal disimpan", Toasty.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Validates the input for the current mode, then sends request 2. In manual mode each page is
     * capped at 15000 characters and the login page is checked first, so a 15001-character login
     * page shows only the login message even if the registration page is also too long. In store
     * mode id_script must be a non-empty digit string: "42" passes, while null, "" or "a1" stop
     * with an error before any progress dialog is shown.
     */
    private void saveData() {
        if (radio_override_login_manual.isChecked() && editor_html_login.getText().toString().length()>15000)
        {
            Toasty.error(getActivity(), "Maksimal 15.000 karakter untuk halaman login, harap persingkat kode anda"
                    , Toasty.LENGTH_LONG).show();
        } else if(radio_override_login_manual.isChecked() && editor_html_daftar.getText().toString().length()>15000) {
            Toasty.error(getActivity(), "Maksimal 15.000 karakter untuk halaman daftar, harap persingkat kode anda"
                    , Toasty.LENGTH_LONG).show();
        } else {
            if(radio_override_login_store.isChecked())
            {
                if(id_script == null || TextUtils.isEmpty(id_script) || !TextUtils.isDigitsOnly(id_script))
                {
                    Toasty.error(getActivity(), "Silahkan pilih script terlebih dahulu"
                            , Toasty.LENGTH_LONG).show();
                    return;
                }
            }
            // The script warning is shown again here but does not stop the save.
            if(editor_html_login.getText().toString().contains("<script") || editor_html_daftar.getText().toString().contains("<script"))
            {
                card_warning_javascript.setVisibility(View.VISIBLE);
            }
            GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan tunggu", "Menyimpan data...", false);
            HashMap<String, String> params = new HashMap<>();
            // The target is the endpoint string resource plus the save path, passed to
            // HttpRequesterNew as the url param.
            params.put("url", getString(R.string.endpoint) + "toko/branding/simpan_override_login.php");
            // Store mode sends only the script id and title. Otherwise, including when neither
            // radio is checked, the text of both editors is sent as typed.
            if(radio_override_login_store.isChecked() && id_script != null)
            {
                params.put("id_script", id_script);
                params.put("judul_script", nama_script);
            } else {
                params.put("login", editor_html_login.getText().toString());
                params.put("daftar", editor_html_daftar.getText().toString());
            }
            new HttpRequesterNew(getActivity(), params, 2, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen theme is set in onCreate because a DialogFragment style must be set
        // before its dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null)
        {
            // Both dimensions are MATCH_PARENT so the dialog window fills the screen.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(
                    R.style.AppTheme_Slide);
            // Fetch the saved configuration only once
            if(!loaded) {
                GueUtils.showSimpleProgressDialog(getActivity(), "", "Silahkan tunggu", false);
                HashMap<String, String> params = new HashMap<>();
                params.put("url", getString(R.string.endpoint) + "toko/branding/get_override_login.php");
                new HttpRequesterNew(getActivity(), params, 1, this);
                // The flag is set right after sending rather than on reply, so a second onStart
                // before the reply does not send another load.
                loaded = true;
            }
        }
    }

    @Override
    public void onTimeOut(int requestCode) {

    }
}
