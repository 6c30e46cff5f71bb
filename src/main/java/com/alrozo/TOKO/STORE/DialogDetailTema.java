/*
 * Full-screen DialogFragment showing a store theme or script, identified by the id_tema and judul
 * arguments, with optional tipe_fitur and fromDeveloperPage arguments. onCreateView checks the
 * arguments and calls getDataTema. Its reply (request 1) fills the text, chips, image list,
 * install label and dataTemaInfo, and wires up the install and preview buttons. Install passes
 * through a confirmation AlertDialog to DialogInstal, which receives this fragment as its
 * BeliTemaCallback; onBeliRequired then opens DialogBeliTema with dataTemaInfo. Preview sends
 * request 2 and opens DialogHtmlPreview, and onTaskCompleted tells the two replies apart by id.
 */
package com.alrozo.TOKO.STORE;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.DialogHtmlPreview;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogDetailTema extends DialogFragment implements AsyncTaskCompleteListener, BeliTemaCallback {
    TextView txt_tema_judul, txt_deskripsi_tema, txt_tema_developer, txt_store_selogan,
            txt_posisi_script, txt_tema_nama;
    ChipGroup grup_store_teknologi, grup_store_syarat;
    LinearLayout linier_store_teknologi, linier_store_syarat, linier_store_posisi;
    ConstraintLayout constraint_store_detail;
    Button btn_store_install, btn_store_preview;
    ProgressBar progres_tema;
    RecyclerView rec_store_gambar;
    ImageView img_store_icon, img_script_detail;
    String id_tema, judul;
    DataTemaInfo dataTemaInfo;
    /**
     * When true, tapping the developer name closes this dialog instead of opening another
     * DialogDeveloper.
     */
    boolean fromDeveloperPage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_detail_tema, container, false);

        ImageButton button_close = view.findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        txt_tema_judul = view.findViewById(R.id.txt_tema_judul);
        progres_tema = view.findViewById(R.id.progres_tema);
        rec_store_gambar = view.findViewById(R.id.rec_store_gambar);
        img_store_icon = view.findViewById(R.id.img_store_icon);
        txt_deskripsi_tema = view.findViewById(R.id.txt_deskripsi_tema);
        grup_store_teknologi = view.findViewById(R.id.grup_store_teknologi);
        grup_store_syarat = view.findViewById(R.id.grup_store_syarat);
        linier_store_syarat = view.findViewById(R.id.linier_store_syarat);
        linier_store_teknologi = view.findViewById(R.id.linier_store_teknologi);
        btn_store_install = view.findViewById(R.id.btn_store_install);
        txt_store_selogan = view.findViewById(R.id.txt_store_selogan);
        img_script_detail = view.findViewById(R.id.img_script_detail);
        btn_store_preview = view.findViewById(R.id.btn_store_preview);
        txt_posisi_script = view.findViewById(R.id.txt_posisi_script);
        txt_tema_nama = view.findViewById(R.id.txt_tema_nama);
        constraint_store_detail = view.findViewById(R.id.constraint_store_detail);
        txt_tema_developer = view.findViewById(R.id.txt_tema_developer);
        linier_store_posisi = view.findViewById(R.id.linier_store_posisi);

        Bundle data = getArguments();

        // Without both required keys, the dialog closes and returns before any request is sent.
        if (data == null || !data.containsKey("id_tema") || !data.containsKey("judul")) {
            dismiss();
            return view;
        } else {
            // A tipe_fitur of "script" shows img_script_detail and relabels the main button
            // Download. The same check recurs in the response handler and in showInstal.
            if (data.containsKey("tipe_fitur") && data.getString("tipe_fitur").equals("script")) {
                img_script_detail.setVisibility(View.VISIBLE);
                btn_store_install.setText("Download");
            }
            judul = data.getString("judul");
            id_tema = data.getString("id_tema");
            fromDeveloperPage = data.getBoolean("fromDeveloperPage", false);
        }

        // The header title is capped at 34 characters plus an ellipsis. A 40-character title shows
        // its first 34 characters and then "...", 37 characters in all, while txt_tema_nama below
        // keeps the full text.
        if (judul.length() > 34) {
            txt_tema_judul.setText(judul.substring(0, 34) + "...");
        } else {
            txt_tema_judul.setText(judul);
        }

        txt_tema_nama.setText(judul);

        getDataTema();
        return view;
    }

    /**
     * Request id 1 routes the reply to the first branch of onTaskCompleted, and progres_tema stays
     * visible until then.
     */
    public void getDataTema() {
        HashMap<String, String> param = new HashMap<>();
        param.put("url", getString(R.string.endpoint) + "toko/store/get_detail_tema.php");
        param.put("id_tema", id_tema);
        new HttpRequesterNew(getActivity(), param, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int id) {
        if (id == 1) {
            // The spinner hides on any reply before parsing, so it is gone on failure too.
            progres_tema.setVisibility(View.GONE);
            try {
                final JSONObject respon = new JSONObject(response);
                // optString gives an empty string for a missing status, which counts as not ok and
                // closes the dialog with a warning.
                if (respon.optString("status").equals("ok")) {
                    // The install button appears as soon as the status is ok, ahead of the gambar
                    // check below.
                    btn_store_install.setVisibility(View.VISIBLE);
                    final JSONObject data = respon.optJSONObject("data");
                    // Everything below runs only when data has a non-empty gambar array. Otherwise
                    // the dialog shows just the title and the install button.
                    if (data != null && data.has("gambar")) {
                        if (data.optJSONArray("gambar").length() > 0) {

                            txt_deskripsi_tema.setText(data.optString("deskripsi"));
                            txt_tema_developer.setText(data.optString("nama_developer"));
                            txt_store_selogan.setText(data.optString("selogan"));
                            if (getArguments() != null && getArguments().containsKey("tipe_fitur") && getArguments().getString("tipe_fitur").equals("script")) {
                                linier_store_posisi.setVisibility(View.VISIBLE);
                                txt_posisi_script.setText(data.optString("posisi_text"));
                                // For script items, any posisi other than "Script Home/Kostum
                                // Page" gets the alternate header background with white name and
                                // developer text.
                                if (!data.optString("posisi").equals("Script Home/Kostum Page")) {
                                    constraint_store_detail.setBackgroundResource(R.drawable.backgrond_login);
                                    txt_tema_nama.setTextColor(getResources().getColor(R.color.white));
                                    txt_tema_developer.setTextColor(getResources().getColor(R.color.white));
                                }
                            }

                            if (data.optString("preview").equals("1")) {
                                btn_store_preview.setVisibility(View.VISIBLE);
                            }

                            // Both keys are compared as ints: an id_produksi of 5 against an
                            // id_produksi_installed of 3 relabels the button Update, while equal
                            // values keep the earlier label.
                            if (data.has("id_produksi_installed") && data.has("id_produksi")) {
                                if (data.optInt("id_produksi") > data.optInt("id_produksi_installed")) {
                                    btn_store_install.setText("Update");
                                }
                            }

                            // id_akun_dev is read from the captured data object when the name is
                            // tapped.
                            txt_tema_developer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (fromDeveloperPage) {
                                        dismiss();
                                    } else {
                                        DialogDeveloper developer = new DialogDeveloper();
                                        Bundle b = new Bundle();
                                        b.putString("id_akun_dev", data.optString("id_akun_dev"));
                                        developer.setArguments(b);
                                        developer.show(getActivity().getSupportFragmentManager(), "developer");
                                    }
                                }
                            });

                            // teknologi and syarat arrive as strings holding a JSON array, and
                            // "[]" skips the section so it stays hidden. A missing or non-array
                            // value makes the JSONArray constructor throw into the catch, which
                            // shows the load error and closes the dialog.
                            if (!data.optString("teknologi").equals("[]")) {
                                setTeknologi(new JSONArray(data.optString("teknologi")));
                            }
                            if (!data.optString("syarat").equals("[]")) {
                                setSyarat(new JSONArray(data.optString("syarat")));
                            }
                            ArrayList<String> url_mobile = new ArrayList<>();
                            ArrayList<String> url_desktop = new ArrayList<>();
                            String icon_tema = null;
                            // Images are sorted by tipe_gambar. Mobile and desktop URLs keep their
                            // order in separate lists, the last icon_tema entry wins, and any
                            // other type is dropped.
                            for (int i = 0; i < data.optJSONArray("gambar").length(); i++) {
                                JSONObject json_gambar = data.optJSONArray("gambar").getJSONObject(i);
                                if (json_gambar.optString("tipe_gambar").equals("mobile")) {
                                    url_mobile.add(json_gambar.optString("url_gambar"));
                                } else if (json_gambar.optString("tipe_gambar").equals("desktop")) {
                                    url_desktop.add(json_gambar.optString("url_gambar"));
                                } else if (json_gambar.optString("tipe_gambar").equals("icon_tema")) {
                                    icon_tema = json_gambar.optString("url_gambar");
                                }
                            }

                            // Without an icon_tema entry the icon stays unloaded, and dataTemaInfo
                            // gets a null icon URL.
                            if (icon_tema != null) {
                                Picasso.with(getActivity()).load(icon_tema).placeholder(R.drawable.progress_image).into(img_store_icon);
                            }
                            // The adapter receives this fragment and both URL lists, and the
                            // horizontal manager lays the images out in one scrolling row.
                            Recycler_Store_Gambar recycler_store_gambar = new Recycler_Store_Gambar(this, url_mobile, url_desktop);
                            LinearLayoutManager linear_layout_manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                            rec_store_gambar.setLayoutManager(linear_layout_manager);
                            rec_store_gambar.setHasFixedSize(true);
                            rec_store_gambar.setAdapter(recycler_store_gambar);
                            recycler_store_gambar.notifyDataSetChanged();

                            // A positive harga replaces any label set above, including Update,
                            // with the formatted price. For example, harga 15000 on an updatable
                            // item shows the price, so showInstal treats it as a fresh install.
                            if (data.optInt("harga") > 0) {
                                btn_store_install.setText(GueUtils.getAngkaHarga(data.optInt("harga")));
                            }

                            // Snapshot read later by onBeliRequired. harga is 0 when the key is
                            // missing, because optInt defaults to 0.
                            dataTemaInfo = new DataTemaInfo(id_tema, judul, icon_tema, data.optString("nama_developer"), data.optInt("harga"));

                            btn_store_install.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showInstal();
                                }
                            });
                            btn_store_preview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Preview needs Android 8.0 (API 26) or later; older devices
                                    // only get an error toast.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        HashMap<String, String> param = new HashMap<>();
                                        param.put("url", getString(R.string.endpoint) + "toko/store/get_url_preview.php");
                                        param.put("id_tema", id_tema);
                                        // Param 2 is the SHA-256 digest of id_aplikasi, a string
                                        // resource and the package name, joined in that order.
                                        // Changing any part, or the order, changes the digest.
                                        param.put("1", getActivity().getPackageName());
                                        param.put("2", sha256(GueUtils.id_aplikasi(getActivity()) + getActivity().getString(R.string.hello_blank_fragment) + param.get("1")));
                                        // Request id 2 sends the reply to the preview branch of
                                        // onTaskCompleted.
                                        new HttpRequesterNew(getActivity(), param, 2, DialogDetailTema.this);
                                    } else {
                                        Toasty.error(getActivity(), "Preview hanya bisa dilihat di android Oreo keatas", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    }
                } else {
                    Toasty.warning(getActivity(), "Data tidak ditemukan", Toast.LENGTH_LONG).show();
                    dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (getActivity() != null) {
                    Toasty.error(getActivity(), "Gagal memuat data", Toast.LENGTH_LONG).show();
                    dismiss();
                }
            }
        } else if (id == 2) {
            // The preview reply is not checked for a status. Its hash goes through
            // GueUtils.getDataStoreUrl, together with a string resource, to form the token that
            // DialogHtmlPreview receives.
            try {
                JSONObject jobj = new JSONObject(response);
                DialogHtmlPreview dialogHtmlPreview = new DialogHtmlPreview();
                Bundle data = new Bundle();
                data.putString("token_preview", GueUtils.getDataStoreUrl(jobj.optString("hash"), getActivity().getString(R.string.classes)));
                data.putString("token_tema", id_tema);
                if (getArguments() != null && getArguments().containsKey("tipe_fitur") && getArguments().getString("tipe_fitur").equals("script")) {
                    data.putBoolean("is_script", true);
                }
                dialogHtmlPreview.setArguments(data);
                // The hosting activity must be a StoreActivity; any other host throws
                // ClassCastException, which is only printed.
                dialogHtmlPreview.show(((StoreActivity) getActivity()).getSupportFragmentManager(), "webview_preview");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the dialog title, message and button label from tipe_fitur and the current install
     * label. A script whose label is not Update gets "Download Script?" with a Download button,
     * while a non-script item labelled Update gets "Update Tema" with an Update button.
     */
    private void showInstal() {
        final Bundle data = getArguments();
        if (data == null) {
            dismiss();
        }

        String judul_dialog = "Instal Tema";
        String message = "Apa anda yakin ingin menginstal tema ini?";
        String instal = "Instal";

        if (btn_store_install.getText().equals("Update")) {
            judul_dialog = "Update Tema";
            instal = "Update";
        }

        if (data.containsKey("tipe_fitur") && data.getString("tipe_fitur").equals("script")) {
            if (btn_store_install.getText().equals("Update")) {
                judul_dialog = "Update Script?";
            } else {
                judul_dialog = "Download Script?";
                instal = "Download";
            }
            message = "Anda dapat memasang script ini pada widget tampilan olshop dan kostum halaman.";
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(judul_dialog)
                .setMessage(message)
                .setPositiveButton(instal, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // This fragment is registered as DialogInstal's BeliTemaCallback before
                        // startInstal runs. tipe_fitur is passed as null for items opened without
                        // that argument.
                        DialogInstal dialogInstal = new DialogInstal(getActivity());
                        dialogInstal.initialize();
                        dialogInstal.setBeliTemaCallback(DialogDetailTema.this);
                        dialogInstal.setData(id_tema, data.getString("tipe_fitur"));
                        dialogInstal.show();
                        dialogInstal.startInstal();
                    }
                }).setNegativeButton("Kembali", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .setCancelable(true)
                .show();
    }

    /**
     * Hashes the platform-default bytes of value (UTF-8 on Android) and returns 64 lowercase hex
     * digits, or an empty string if SHA-256 is unavailable.
     */
    public static String sha256(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(value.getBytes());

            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff turns a signed byte into 0–255, so byte -1 becomes ff rather
                // than ffffffff.
                String hex = Integer.toHexString(0xff & b);
                // Single-digit values get a leading zero, so byte 10 is written 0a and every byte
                // takes exactly two characters.
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created, for it to take effect.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Each time the fragment starts, the window is stretched to full size and given the slide
        // animation.
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * Shows the section and appends one chip per array element, inflating chip_layout unattached
     * and then adding it. Chips are added to whatever the group already holds.
     */
    private void setTeknologi(JSONArray json_teknologi) {
        if (json_teknologi != null) {
            linier_store_teknologi.setVisibility(View.VISIBLE);
            for (int i = 0; i < json_teknologi.length(); i++) {
                Chip chip = (Chip) getActivity().getLayoutInflater().inflate(R.layout.chip_layout, grup_store_teknologi, false);
                chip.setText(json_teknologi.optString(i));
                chip.setCloseIconEnabled(false);
                grup_store_teknologi.addView(chip);
            }
        }
    }

    /**
     * Same chip-building steps as setTeknologi, applied to the syarat group.
     */
    private void setSyarat(JSONArray json_syarat) {
        if (json_syarat != null) {
            linier_store_syarat.setVisibility(View.VISIBLE);
            for (int i = 0; i < json_syarat.length(); i++) {
                Chip chip = (Chip) getActivity().getLayoutInflater().inflate(R.layout.chip_layout, grup_store_syarat, false);
                chip.setText(json_syarat.optString(i));
                chip.setCloseIconEnabled(false);
                grup_store_syarat.addView(chip);
            }
        }
    }

    /**
     * setDataTemaInfo must come before initialize, which reads it. dataTemaInfo is still null if
     * the detail reply never reached the non-empty gambar branch.
     */
    @Override
    public void onBeliRequired() {
        DialogBeliTema dialogBeliTema = new DialogBeliTema(getActivity());
        dialogBeliTema.setDataTemaInfo(dataTemaInfo);
        dialogBeliTema.initialize();
        dialogBeliTema.show();
    }

    @Override
    public void onTimeOut(int id) {

    }
}
