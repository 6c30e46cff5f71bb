/*
 * Full-screen dialog that loads saved destination URLs and a settings object from the server and
 * shows them in a shimmer list. It lets the user add entries, copy the override URL, and
 * regenerate or customise the generated HTML. Every server call goes through HttpRequesterNew with
 * this fragment as listener, and the request code routes the reply in onTaskCompleted. Code 1
 * fills the list and wires the buttons, code 2 (adding here, or deleting from the adapter) reloads
 * the list, and code 3 confirms regeneration. After creation the list object is only cleared and
 * refilled, because the adapter holds the same reference.
 */
package com.alrozo.TOKO.API.PGBUILDER;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class DialogSettingPGBuilder extends DialogFragment implements AsyncTaskCompleteListener {
    ImageButton btn_copy_pgbuilder;
    TextView url_override_saldo_pgbuilder;
    Button btn_pgbuilder_regenerate, btn_pgbuilder_kostum, btn_tambah_pgbuilder;

    /**
     * Created in onCreateView before the adapter, which keeps this same reference, so every reply
     * changes it in place.
     */
    ArrayList<list_pgbuilder> list_pgbuilder;
    Recycle_PGBuilder recycle_pgBuilder;
    ShimmerRecyclerView rv_list_url_pgbuilder;
    /**
     * Kept so a successful code 2 reply can close the add form; it stays null until the form has
     * been opened once.
     */
    Dialog DialogAdd;
    ProgressBar progress_pgbuilder;

    /**
     * Set by the first onStart that finds a dialog. onStart can run again when the fragment
     * restarts, and this flag keeps the sizing and the first fetch to once per instance.
     */
    boolean sudah_initialize = false;


    public DialogSettingPGBuilder() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_edit_pgbuilder, container, false);

        ImageButton btn_close_dialog = (ImageButton) view.findViewById(R.id.button_close);

        btn_pgbuilder_regenerate = (Button) view.findViewById(R.id.btn_pgbuilder_regenerate);
        btn_copy_pgbuilder = (ImageButton) view.findViewById(R.id.btn_copy_pgbuilder);
        url_override_saldo_pgbuilder = (TextView) view.findViewById(R.id.url_override_saldo_pgbuilder);
        btn_pgbuilder_kostum = (Button) view.findViewById(R.id.btn_pgbuilder_kostum);
        rv_list_url_pgbuilder = (ShimmerRecyclerView) view.findViewById(R.id.rv_list_url_pgbuilder);
        btn_tambah_pgbuilder = (Button) view.findViewById(R.id.btn_tambah_pgbuilder);

        progress_pgbuilder = (ProgressBar) view.findViewById(R.id.progress_pgbuilder);

        // Must exist before the adapter is built below, because the adapter's constructor reads it
        // through getList_pgbuilder.
        list_pgbuilder = new ArrayList<>();

        btn_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The adapter receives this fragment so it can read the shared list and send delete
        // requests whose replies return here with code 2.
        recycle_pgBuilder = new Recycle_PGBuilder(getActivity(), this);
        rv_list_url_pgbuilder.setAdapter(recycle_pgBuilder);
        RecyclerView.LayoutManager mLayout_method = new LinearLayoutManager(getActivity());
        rv_list_url_pgbuilder.setLayoutManager(mLayout_method);


        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is built, which happens after onCreate, so the
        // full-screen theme takes effect.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }


    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null && !sudah_initialize) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // MATCH_PARENT in both directions makes the dialog window cover the whole screen.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

            getData();

            sudah_initialize = true;
        }
    }


    /**
     * Shows the progress bar and requests the list and settings with code 1. onTaskCompleted hides
     * the bar again on both the normal and the exception path.
     */
    private void getData() {
        progress_pgbuilder.setVisibility(View.VISIBLE);

        HashMap<String, String> map_get_list = new HashMap<>();
        String url_get_list = getActivity().getString(R.string.endpoint) + "toko/api/wrapper_pgbuilder/get_data.php";
        map_get_list.put("url", url_get_list);

        new HttpRequesterNew(getActivity(), map_get_list, 1, this);
    }


    public ArrayList<list_pgbuilder> getList_pgbuilder() {
        return list_pgbuilder;
    }

    private boolean failDataUrl(String s) {
        return TextUtils.isEmpty(s) || s.length() < 11 || !URLUtil.isHttpsUrl(s);
    }

    @Override
    public void onTimeOut(int j) {

    }

    @Override
    public void onTaskCompleted(String response, int j) {
        if (j == 1) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // Only an ok status with a data_list key rebuilds the list. A none status empties
                // it, and any other status leaves the previous entries on screen.
                if (jsonObject.optString("status_list").equals("ok") && jsonObject.has("data_list")) {
                    JSONArray jsonArray_list = jsonObject.optJSONArray("data_list");

                    // The list is cleared rather than replaced so the adapter, which shares it,
                    // sees the new rows after notifyDataSetChanged.
                    list_pgbuilder.clear();

                    for (int i = 0; i < jsonArray_list.length(); i++) {
                        JSONObject jsonObject_list = jsonArray_list.optJSONObject(i);


                        // optString turns any missing key into an empty string, so each row always
                        // gets three non-null strings.
                        list_pgbuilder.add(new list_pgbuilder(
                                jsonObject_list.optString("id_builder"),
                                jsonObject_list.optString("nama_list"),
                                jsonObject_list.optString("url_tujuan")
                        ));
                    }

                    recycle_pgBuilder.notifyDataSetChanged();

                } else if (jsonObject.optString("status_list").equals("none")) {
                    list_pgbuilder.clear();
                    recycle_pgBuilder.notifyDataSetChanged();
                }

                if (jsonObject.optString("status_setting").equals("ok") && jsonObject.has("setting")) {
                    JSONObject jsonObject_setting = jsonObject.optJSONObject("setting");

                    // A stored HTML value other than the text null shows the customise button and
                    // makes regeneration ask for confirmation, because the warning says custom
                    // HTML will be lost. Without stored HTML, regeneration runs straight away.
                    if (jsonObject_setting != null && !jsonObject_setting.optString("html_builder").equals("null")) {
                        btn_pgbuilder_kostum.setVisibility(View.VISIBLE);
                        btn_pgbuilder_regenerate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder konfirm = new AlertDialog.Builder(getActivity());
                                konfirm.setTitle("Peringatan generate ulang");
                                konfirm.setMessage("Kode HTML yang telah anda kostum akan hilang, jika anda telah melakukan perubahan/kostum kode HTML, pastikan sudah melakukan backup.\n\nApa anda yakin ingin melakukan generate kode HTML ulang?");
                                konfirm.setIcon(R.drawable.ic_warning_48px);


                                konfirm.setPositiveButton("Generate Ulang HTML", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        reGenerateHtml();
                                    }
                                }).setNegativeButton("Batal", null)
                                        .show();
                            }
                        });

                    } else {
                        btn_pgbuilder_regenerate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reGenerateHtml();
                            }
                        });
                    }

                    // These listeners, like the copy and add ones below, are attached only in this
                    // branch, when the settings block arrives with an ok status.
                    btn_pgbuilder_kostum.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogHtmlPGbuilder dialogHtmlPGbuilder = new DialogHtmlPGbuilder();
                            dialogHtmlPGbuilder.setCancelable(false);
                            dialogHtmlPGbuilder.show(getActivity().getSupportFragmentManager(), "html_builder");
                        }
                    });


                    url_override_saldo_pgbuilder.setText(jsonObject_setting.optString("url_override"));
                    btn_copy_pgbuilder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            // jsonObject_setting is captured from this reply, so the copied text
                            // is the override URL from the most recent load.
                            ClipData clip = ClipData.newPlainText("url", jsonObject_setting.optString("url_override"));
                            clipboardManager.setPrimaryClip(clip);

                            Toasty.success(getActivity(), "URL Override telah dicopy", Toast.LENGTH_LONG, true).show();
                        }
                    });


                    btn_tambah_pgbuilder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialogAddPGbuild();
                        }
                    });


                    // The flag defaults to false, so the notice appears only when the server sets
                    // it, and setCancelable(false) stops it from being dismissed by tapping
                    // outside.
                    if (jsonObject_setting.optBoolean("warning_service", false)) {
                        AlertDialog.Builder peringatan = new AlertDialog.Builder(getActivity());
                        peringatan.setTitle("Tentang fitur ini...");
                        peringatan.setMessage("Penggunaan fitur ini disarankan bagi yang sudah paham dasar-dasar HTML dan CSS,\n" +
                                "\n" +
                                "bagi pengguna awam, kami sarankan untuk menggunakan integrasi langsung ke payment gateway yang telah dipilih.");
                        peringatan.setIcon(R.drawable.ic_warning_48px);
                        peringatan.setPositiveButton("Saya mengerti, lanjutkan", null)
                                .setCancelable(false)
                                .show();
                    }
                }

                // Reached only when parsing throws nothing; after an exception the catch below
                // hides the shimmer and progress bar.
                rv_list_url_pgbuilder.hideShimmerAdapter();
                progress_pgbuilder.setVisibility(View.INVISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
                rv_list_url_pgbuilder.hideShimmerAdapter();
                progress_pgbuilder.setVisibility(View.INVISIBLE);
                if (getActivity() != null) {
                    Toasty.error(getActivity(), "Gagal memuat data", Toast.LENGTH_LONG, true).show();
                }
            }

        } else if (j == 2) {
            // Code 2 covers both the add form here and deletes from the adapter. On success, the
            // add form is closed if it is open, and the list reloads behind the shimmer.
            if (GueUtils.cekStatusRespon(response)) {
                if (DialogAdd != null && DialogAdd.isShowing()) {
                    DialogAdd.dismiss();
                }

                rv_list_url_pgbuilder.showShimmerAdapter();
                getData();
            }

        } else if (j == 3) {
            if (GueUtils.cekStatusRespon(response)) {
                Toasty.success(getActivity(), "Kode HTML berhasil digenerate", Toast.LENGTH_LONG).show();
                // HTML now exists on the server, so the customise button is made visible without
                // waiting for a reload.
                btn_pgbuilder_kostum.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Shows a progress dialog and sends request code 3, whose reply onTaskCompleted turns into a
     * toast and a visible customise button.
     */
    private void reGenerateHtml() {
        GueUtils.showSimpleProgressDialog(getActivity());
        HashMap<String, String> map_regen = new HashMap<>();
        String url_regen = getActivity().getString(R.string.endpoint) + "toko/api/wrapper_pgbuilder/generate.php";
        map_regen.put("url", url_regen);
        new HttpRequesterNew(getActivity(), map_regen, 3, this);
    }


    /**
     * Builds a fresh add form on each call and stores it in DialogAdd, so the code 2 reply can
     * close whichever form is current.
     */
    private void showDialogAddPGbuild() {
        DialogAdd = new Dialog(getActivity());
        // requestFeature has to run before setContentView; Android throws if a window feature is
        // requested after content is added.
        DialogAdd.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = getLayoutInflater();
        View v_addPGBuild = li.inflate(R.layout.dialog_add_pgbuilder, null);

        DialogAdd.setContentView(v_addPGBuild);
        // A transparent window background means only the inflated layout's own drawing is visible
        // around the form.
        DialogAdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        EditText txt_pgbuild_override = (EditText) v_addPGBuild.findViewById(R.id.txt_pgbuild_override);
        Button btn_simpan_addpgbuild = (Button) v_addPGBuild.findViewById(R.id.btn_simpan_addpgbuild);
        Button btn_batal_addpgbuild = (Button) v_addPGBuild.findViewById(R.id.btn_batal_addpgbuild);

        btn_simpan_addpgbuild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only input that failDataUrl accepts is sent. Rejected input gets an inline error
                // and focus, so the user can correct it without the form closing.
                if (!failDataUrl(txt_pgbuild_override.getText().toString())) {
                    HashMap<String, String> map_tambah = new HashMap<>();
                    String url_tambah = getActivity().getString(R.string.endpoint) + "toko/api/wrapper_pgbuilder/simpan_pgbuild.php";
                    map_tambah.put("url", url_tambah);
                    map_tambah.put("url_override", txt_pgbuild_override.getText().toString());
                    // DialogSettingPGBuilder.this names the fragment, because a plain this inside
                    // the anonymous listener would refer to the listener.
                    new HttpRequesterNew(getActivity(), map_tambah, 2, DialogSettingPGBuilder.this);
                    GueUtils.showSimpleProgressDialog(getActivity());

                } else {
                    txt_pgbuild_override.setError("Masukkan link yang valid");
                    txt_pgbuild_override.requestFocus();
                }
            }
        });

        btn_batal_addpgbuild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogAdd.dismiss();
            }
        });

        DialogAdd.show();
    }
}
