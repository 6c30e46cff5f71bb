/*
 * Shows a full-screen dialog for creating, editing or deleting a category-list widget, and sends
 * each action to the server. onCreateView decides between new and edit mode from the fragment
 * arguments and fills the form. It then wires save and delete buttons that post form data through
 * OkhttpRequester with request code 2 or 3. onTaskCompleted routes the reply by that code, shows a
 * toast, tells the attached activity through InterfaceTampilan, and closes the dialog. A progress
 * dialog is shown after each request is started and removed when the reply arrives.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import net.cachapa.expandablelayout.ExpandableLayout;

public class DialogListKategori extends DialogFragment implements AsyncTaskCompleteListener {

    View view;
    EditText nama_widget;
    RadioButton radio_mendatar, radio_kebawah;
    Bundle argumen;
    Button pengaturan_lanjutan;
    ExpandableLayout layout_lanjutan;

    PengaturanTampilanUtils pengaturanTampilanUtils;

    ImageView hapus_list_kategori;
    ImageView simpan_produk;

    /**
     * True only when the arguments carry nama_widget; the save request then sends "update" with
     * the stored id_tampilan instead of "baru".
     */
    Boolean edit = false;

    /**
     * Set in onAttach from the host activity; it stays null if the activity does not implement
     * InterfaceTampilan.
     */
    private InterfaceTampilan mCallback;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.z_listkategori, container, false);

        // Built and initialised before the arguments are read, because setSelection later in this
        // method fills the same helper with the saved settings.
        pengaturanTampilanUtils = new PengaturanTampilanUtils(view, getActivity());
        pengaturanTampilanUtils.intialize();

        nama_widget = (EditText) view.findViewById(R.id.nama_widget);
        radio_mendatar = (RadioButton) view.findViewById(R.id.radio_mendatar);
        radio_kebawah = (RadioButton) view.findViewById(R.id.radio_kebawah);

        pengaturan_lanjutan = (Button) view.findViewById(R.id.pengaturan_lanjutan);
        layout_lanjutan = (ExpandableLayout) view.findViewById(R.id.layout_lanjutan);

        hapus_list_kategori = (ImageView) view.findViewById(R.id.hapus_list_kategori);
        simpan_produk = (ImageView) view.findViewById(R.id.simpan_produk);

        ImageButton close = (ImageButton) view.findViewById(R.id.button_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        simpan_produk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, so an empty name is reported
                // before a missing orientation.
                if (TextUtils.isEmpty(nama_widget.getText().toString())) {
                    nama_widget.setError("Silahkan isi nama widget");
                    nama_widget.requestFocus();
                } else if (!radio_kebawah.isChecked() && !radio_mendatar.isChecked()) {
                    radio_mendatar.setError("Silahkan pilih orientasi tampilan");
                    radio_mendatar.requestFocus();
                } else {

                    HashMap<String, String> postData = new HashMap<>();
                    // The target URL travels inside the post map with the form fields; it is the
                    // R.string.help prefix plus the script path.
                    postData.put("url", (getString(R.string.help) + "toko/tampilan/simpan_listkategori.php"));
                    postData.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));

                    if (edit) {
                        postData.put("id_tampilan", argumen.getString("id_tampilan"));
                        postData.put("tipe", "update");
                    } else {
                        postData.put("tipe", "baru");
                    }

                    postData.put("nama_tampilan", nama_widget.getText().toString());

                    // radio_mendatar maps to "0"; anything else maps to "1", which the earlier
                    // check limits to radio_kebawah being checked.
                    if (radio_mendatar.isChecked()) {
                        postData.put("orientasi", "0");
                    } else {
                        postData.put("orientasi", "1");
                    }

                    // The advanced settings are sent as one string built by the helper rather than
                    // as separate fields.
                    postData.put("data_setting", pengaturanTampilanUtils.getMapFinal());

                    // Request code 2 marks a save, so onTaskCompleted can tell it apart from a
                    // delete, which uses code 3.
                    new OkhttpRequester(getActivity(), postData, 2, DialogListKategori.this);
                    GueUtils.showSimpleProgressDialog(getActivity());
                }
            }
        });

        if (getArguments() != null) {

            argumen = getArguments();

            // Edit mode requires nama_widget in the arguments, and then also orientasi,
            // id_tampilan and data_setting. A null orientasi would throw at the equals call below.
            if (argumen.getString("nama_widget") != null) {
                edit = true;
                nama_widget.setText(argumen.getString("nama_widget"));

                // Only the exact value "Horizontal" selects radio_mendatar; any other value, such
                // as "Vertical", selects radio_kebawah.
                if (argumen.getString("orientasi").equals("Horizontal")) {
                    radio_mendatar.setChecked(true);
                } else {
                    radio_kebawah.setChecked(true);
                }

                // The delete icon is made visible only in edit mode, because deletion needs an
                // existing id_tampilan.
                hapus_list_kategori.setVisibility(View.VISIBLE);
                hapus_list_kategori.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Deletion runs only after the user confirms; "Batal" has no listener, so
                        // it just closes the alert.
                        new AlertDialog.Builder(getActivity())
                                .setMessage("Apa anda yakin ingin menghapus widget ini?")
                                .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        HashMap<String, String> postData = new HashMap<>();
                                        postData.put("url", (getString(R.string.help) + "toko/tampilan/simpan_listkategori.php"));
                                        postData.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));

                                        postData.put("id_tampilan", argumen.getString("id_tampilan"));
                                        postData.put("tipe", "hapus");

                                        new OkhttpRequester(getActivity(), postData, 3, DialogListKategori.this);

                                        GueUtils.showSimpleProgressDialog(getActivity());
                                    }
                                })
                                .setNegativeButton("Batal", null)
                                .show();
                    }
                });

                // Restores the saved advanced settings into the helper's views, so a save without
                // changes sends them back unchanged.
                pengaturanTampilanUtils.setSelection(argumen.getString("data_setting"));
            }
        }

        // Toggled once at creation, so the section starts in the opposite state to the one its
        // layout declares. The button below flips it again.
        layout_lanjutan.toggle();
        pengaturan_lanjutan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_lanjutan.toggle();
            }
        });


        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A failed cast is caught and ignored, leaving mCallback null.
            mCallback = (InterfaceTampilan) activity;

        } catch (ClassCastException e) {

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onTaskCompleted(String response, int responseCode) {
        // Removed first so the progress dialog closes for both request codes, before any toast or
        // dismiss.
        GueUtils.removeSimpleProgressDialog();

        if (responseCode == 2) {
            // For a save, the host is told "ok" before the status check, so it is notified even
            // when the server rejects the save.
            mCallback.onSelectedData("ok", null);
            if (GueUtils.cek_status(getActivity(), response)) {
                Toasty.success(getActivity(), "List kategori berhasil disimpan", Toast.LENGTH_LONG).show();
                dismiss();
            } else {
                dismiss();
                Toasty.warning(getActivity(), "Gagal menyimpan list kategori, silahkan coba kembali", Toast.LENGTH_LONG).show();
            }
        } else if (responseCode == 3) {
            if (GueUtils.cek_status(getActivity(), response)) {
                // For a delete, the host gets "hapus" and the removed id only after the server
                // reports success.
                mCallback.onSelectedData("hapus", argumen.getString("id_tampilan"));
                Toasty.success(getActivity(), "List kategori berhasil dihapus", Toast.LENGTH_LONG).show();
                dismiss();
            } else {
                dismiss();
                Toasty.warning(getActivity(), "Gagal menghapus List kategori, silahkan coba kembali", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onTimeOut(int responseCode) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen theme here because setStyle must be called before the dialog is
        // created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so its size and slide animation are set here;
        // MATCH_PARENT on both axes fills the screen.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }
}
