/*
 * Runs a full-screen dialog that creates, edits or deletes a script widget entry on a remote
 * endpoint. onCreateView binds the layout and reads the host TampilanActivity's current ViewPager
 * page into TIPE_TAMPILAN, which chooses between the jelajah and home endpoints. When the
 * arguments carry id_tampilan, the dialog switches to edit mode and fetches the stored entry.
 * Save, delete and load each send a HashMap through HttpRequesterNew with codes 2, 3 and 4, and
 * onTaskCompleted branches on those same codes. Results go back to the host through
 * InterfaceTampilan, which onAttach picks up only if the activity implements it.
 */
package com.alrozo.TOKO.TAMPILAN;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.OnDataSearchSet;
import com.alrozo.R;
import com.alrozo.SEARCH.DialogSearchScript;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogStoreScript extends DialogFragment implements AsyncTaskCompleteListener {

    View view;
    /// /// Deklarasi  /// ////
    ImageView hapus_html, simpan_html;
    RadioButton radio_html_match, radio_html_wrap, radio_html_fixed;
    EditText nilai_tinggi_html, nama_widget;
    Button info_match_html, info_wrap_html, info_fixed_html;
    LinearLayout linier_tinggi_fixed;
    ProgressBar progres_html2;
    /**
     * Set only in edit mode, so every read of id_tampilan from it sits behind the edit flag, the
     * delete button or the code 3 reply, and all of these exist only in edit mode.
     */
    Bundle argumen;
    /**
     * Holds the chosen script id. It stays null until the search dialog returns a selection or the
     * load reply supplies data_tampilan, and saving is refused while it is null.
     */
    String id_script;
    Button btn_script_pilih;
    TextView txt_script_terpilih;
    Boolean edit = false;

    private InterfaceTampilan mCallback;
    /**
     * Stays 0 until onCreateView copies the ViewPager page into it. Value 1 selects the jelajah
     * endpoint and from value, and any other page selects the home ones.
     */
    private int TIPE_TAMPILAN = 0;

    int pos = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.z_script, container, false);

        /// /// Inisialisasi  /// ////
        nama_widget = view.findViewById(R.id.nama_widget);
        progres_html2 = view.findViewById(R.id.progres_html2);
        hapus_html = view.findViewById(R.id.hapus_html);
        simpan_html = view.findViewById(R.id.simpan_html);
        txt_script_terpilih = view.findViewById(R.id.txt_script_terpilih);
        info_wrap_html = view.findViewById(R.id.info_wrap_html);
        info_match_html = view.findViewById(R.id.info_match_html);
        info_fixed_html = view.findViewById(R.id.info_fixed_html);
        radio_html_match = view.findViewById(R.id.radio_html_match);
        radio_html_fixed = view.findViewById(R.id.radio_html_fixed);
        radio_html_wrap = view.findViewById(R.id.radio_html_wrap);
        linier_tinggi_fixed = view.findViewById(R.id.linier_tinggi_fixed);
        nilai_tinggi_html = view.findViewById(R.id.nilai_tinggi_html);
        btn_script_pilih = view.findViewById(R.id.btn_script_pilih);

        ImageButton btn_close = view.findViewById(R.id.button_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Casts the host to TampilanActivity, so this dialog must be shown from that activity or
        // this line throws ClassCastException.
        TIPE_TAMPILAN = ((TampilanActivity) getActivity()).viewPager.getCurrentItem();

        /// /// Listener  /// ////

        simpan_html.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure: empty name, no script
                // chosen, empty fixed height, then a fixed height below 99.
                if (TextUtils.isEmpty(nama_widget.getText().toString())) {
                    nama_widget.setError("Silahkan isi nama widget");
                    nama_widget.requestFocus();
                } else if (id_script == null) {
                    Toasty.error(getActivity(), "Silahkan pilih script terlebih dulu", Toast.LENGTH_LONG).show();
                } else if (radio_html_fixed.isChecked() && TextUtils.isEmpty(nilai_tinggi_html.getText().toString())) {
                    nilai_tinggi_html.setError("Silahkan isi tinggi halaman html anda.");
                    nilai_tinggi_html.requestFocus();
                } else if (radio_html_fixed.isChecked() && TextUtils.isDigitsOnly(nilai_tinggi_html.getText().toString()) && Integer.parseInt(nilai_tinggi_html.getText().toString()) < 99) {
                    nilai_tinggi_html.setError("Nilai terlalu rendah.");
                    nilai_tinggi_html.requestFocus();
                } else {
                    HashMap<String, String> maps = new HashMap<String, String>();
                    if (TIPE_TAMPILAN == 1) {
                        maps.put("url", getString(R.string.endpoint) + "toko/tampilan/script/simpan_script_jelajah.php");
                    } else {
                        maps.put("url", getString(R.string.endpoint) + "toko/tampilan/script/simpan_script.php");
                    }
                    // Exactly one tinggi_html value is sent, with wrap as the fallback when
                    // neither fixed nor match is checked. nilai is sent only together with fixed.
                    if (radio_html_fixed.isChecked()) {
                        maps.put("tinggi_html", "fixed");
                        maps.put("nilai", nilai_tinggi_html.getText().toString());
                    } else if (radio_html_match.isChecked()) {
                        maps.put("tinggi_html", "match");
                    } else {
                        maps.put("tinggi_html", "wrap");
                    }
                    // Only edit mode adds id_tampilan, passing along the id the dialog was opened
                    // with; new entries are sent without it.
                    if (edit && !TextUtils.isEmpty(argumen.getString("id_tampilan"))) {
                        maps.put("id_tampilan", argumen.getString("id_tampilan"));
                    }
                    maps.put("nama_tampilan", nama_widget.getText().toString());
                    maps.put("id_script", id_script);
                    // Code 2 routes the reply to the save branch of onTaskCompleted, and the
                    // progress dialog is shown once the request has been started.
                    new HttpRequesterNew(getActivity(), maps, 2, DialogStoreScript.this);
                    GueUtils.showSimpleProgressDialog(getActivity());
                }
            }
        });

        // Edit mode is entered only when arguments exist and hold id_tampilan. Otherwise the
        // delete button is never made visible and no load request is sent.
        if (getArguments() != null) {
            if (getArguments().getString("id_tampilan") != null) {
                argumen = getArguments();
                edit = true;
                // The progress bar stays visible until the code 4 reply hides it.
                progres_html2.setVisibility(View.VISIBLE);
                hapus_html.setVisibility(View.VISIBLE);
                hapus_html.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion needs confirmation. Only the positive button sends the code 3
                        // request, and it sets from the same way as the load request.
                        new AlertDialog.Builder(getActivity())
                                .setMessage("Apa anda yakin ingin menghapus widget ini?")
                                .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        HashMap<String, String> maps = new HashMap<String, String>();
                                        maps.put("url", getString(R.string.endpoint) + "toko/tampilan/script/delete_script.php");
                                        maps.put("id_tampilan", argumen.getString("id_tampilan"));
                                        if (TIPE_TAMPILAN == 1) {
                                            maps.put("from", "jelajah");
                                        } else {
                                            maps.put("from", "home");
                                        }
                                        new HttpRequesterNew(getActivity(), maps, 3, DialogStoreScript.this);
                                        GueUtils.showSimpleProgressDialog(getActivity());
                                    }
                                })
                                .setNegativeButton("Batal", null)
                                .show();
                    }
                });
                // Loads the stored entry, and the code 4 branch of onTaskCompleted fills the form
                // from the reply.
                HashMap<String, String> maps3 = new HashMap<String, String>();
                maps3.put("url", getString(R.string.endpoint) + "toko/tampilan/script/get_script.php");
                if (TIPE_TAMPILAN == 1) {
                    maps3.put("from", "jelajah");
                } else {
                    maps3.put("from", "home");
                }
                maps3.put("id_tampilan", argumen.getString("id_tampilan"));

                new HttpRequesterNew(getActivity(), maps3, 4, DialogStoreScript.this);
            }

        }

        info_match_html.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GueUtils.showInfo(getActivity(), getString(R.string.infomatchhtml), "MATCH_PARENT");
            }
        });

        info_fixed_html.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GueUtils.showInfo(getContext(), getString(R.string.infofixedhtml), "FIXED HEIGHT");
            }
        });

        info_wrap_html.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GueUtils.showInfo(getContext(), getString(R.string.infowraphtml), "WRAP_CONTENT");
            }
        });

        // Showing the height row only while fixed is checked keeps it in step with both user taps
        // and the performClick calls made when a stored fixed setting is loaded.
        radio_html_fixed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    linier_tinggi_fixed.setVisibility(View.VISIBLE);
                } else {
                    linier_tinggi_fixed.setVisibility(View.GONE);
                }
            }
        });

        btn_script_pilih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSearchScript dialogSearch = new DialogSearchScript();
                // A selection replaces id_script and shows the script name. Cancelling leaves any
                // earlier choice in place.
                dialogSearch.setOnDataSearchSet(new OnDataSearchSet() {
                    @Override
                    public void onDataSelected(String id, String nama) {
                        id_script = id;
                        txt_script_terpilih.setVisibility(View.VISIBLE);
                        txt_script_terpilih.setText("Menggunakan script : " + nama);
                    }

                    @Override
                    public void onCancelSearch() {

                    }
                });
                dialogSearch.show(getActivity().getSupportFragmentManager(), "script");
            }

        });

        return view;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement InterfaceTampilan, the cast fails and mCallback
            // stays null, so the save and delete replies are ignored.
            mCallback = (InterfaceTampilan) activity;
        } catch (ClassCastException e) {
            /* No such interface, don't send any update */
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Dispatches each reply by its request code: 2 for save, 3 for delete and 4 for loading an
     * existing entry.
     */
    public void onTaskCompleted(String response, int serviceCode) {

        // The save branch runs only while mCallback and the activity both exist; otherwise the
        // reply is dropped and the dialog stays open.
        if (serviceCode == 2) {
            if (mCallback != null && getActivity() != null) {
                // The host is told ok before the status is checked, so it also hears about failed
                // saves. The dialog closes in both cases.
                mCallback.onSelectedData("ok", null);
                if (GueUtils.cekStatusRespon(response)) {
                    Toasty.success(getActivity(), "HTML berhasil disimpan", Toast.LENGTH_LONG).show();
                    dismissAllowingStateLoss();
                } else {
                    Toasty.warning(getActivity(), "Gagal menyimpan HTML, silahkan coba kembali", Toast.LENGTH_LONG).show();
                    dismissAllowingStateLoss();
                }
            }
        } else if (serviceCode == 3) {
            if (mCallback != null && getActivity() != null) {
                // Only a successful delete reports hapus with the deleted id to the host. A
                // failure just closes the dialog and shows a warning.
                if (GueUtils.cekStatusRespon(response)) {
                    mCallback.onSelectedData("hapus", argumen.getString("id_tampilan"));
                    Toasty.success(getActivity(), "Widget HTML berhasil dihapus", Toast.LENGTH_LONG).show();
                    dismissAllowingStateLoss();
                } else {
                    dismissAllowingStateLoss();
                    Toasty.warning(getActivity(), "Gagal menghapus HTML, silahkan coba kembali", Toast.LENGTH_LONG).show();
                }
            }
        } else if (serviceCode == 4) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.optString("status").equals("ok")) {
                    JSONObject ob = object.getJSONObject("data");
                    // data_tampilan becomes id_script, so a loaded entry can be saved again
                    // without picking a script.
                    id_script = ob.optString("data_tampilan");
                    txt_script_terpilih.setText("Script Terpilih : " + ob.optString("judul_script"));
                    txt_script_terpilih.setVisibility(View.VISIBLE);
                    nama_widget.setText(ob.optString("nama_tampilan"));
                    // data_setting is itself a JSON string that is parsed a second time. It is
                    // skipped when it is missing, empty or the text null.
                    if (ob.has("data_setting") && !ob.optString("data_setting").equals("null") && !ob.optString("data_setting").equals("")) {
                        JSONObject obs = new JSONObject(ob.optString("data_setting"));
                        if (obs.has("tinggi_html")) {
                            // performClick goes through the button's normal click path, so for
                            // fixed the checked listener reveals the height row before nilai is
                            // filled. A fixed setting without nilai, a wrap setting or any other
                            // value leaves the radios untouched.
                            if (obs.optString("tinggi_html").equals("match")) {
                                radio_html_match.performClick();
                            } else if (obs.optString("tinggi_html").equals("fixed")) {
                                if (obs.has("nilai")) {
                                    radio_html_fixed.performClick();
                                    nilai_tinggi_html.setText(obs.optString("nilai"));
                                }
                            }
                        }
                    }
                } else {
                    // A non-ok status closes the dialog, just as a parse failure below does.
                    Toasty.error(getActivity(), "Data tidak ditemukan, coba restart aplikasi alroZo", Toast.LENGTH_LONG).show();
                    dismissAllowingStateLoss();
                }
                // The spinner is hidden for both status outcomes, and also when parsing throws.
                progres_html2.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                progres_html2.setVisibility(View.GONE);
                Toasty.error(getActivity(), "Data tidak ditemukan, coba restart aplikasi alroZo", Toast.LENGTH_LONG).show();
                dismissAllowingStateLoss();
            }
        }

    }

    public void onTimeOut(int requestCode) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle has to take effect before the dialog is created, which is why the full-screen
        // style is applied in onCreate.
        super.onCreate(savedInstanceState);
        // style
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        // configure window after the view has been created
        super.onStart();
        // getDialog is null when the fragment is shown as an embedded view. The window is
        // therefore resized to fill the screen and given the slide animation only when a dialog
        // exists.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

}
