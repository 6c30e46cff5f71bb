/*
 * Shows a full-screen dialog that creates or edits a shop popup (image, up to three click targets,
 * screen location, display schedule and optional membership filter) and saves it through HTTP
 * requests. Edit mode is chosen by the fragment arguments: updatePopUp copies "data_popup",
 * "gambar" and "id_popup" from them into the widgets, and the same fields are read back by
 * getDataPopup and getTampil when saving. Saving is a chain: checkData validates, simpanGambar
 * uploads a newly picked image as request 4, onTaskCompleted passes the returned file name to
 * simpanPopup, which posts the popup JSON as request 2. Every request reports to onTaskCompleted,
 * which branches on the request code and notifies the host activity through InterfaceTampilan
 * before dismissing.
 */
package com.alrozo.TOKO.POPUP;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.DASHBOARD.MyListView;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.IMAGEPICKER.ImagePicker;
import com.alrozo.IMAGEPICKER.OnImagePickedListener;
import com.alrozo.OkhttpRequester;
import com.alrozo.OnDataSearchSet;
import com.alrozo.PricingActivity;
import com.alrozo.R;
import com.alrozo.SEARCH.DataSearch;
import com.alrozo.TOKO.TAMPILAN.InterfaceTampilan;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogAddPop extends DialogFragment implements AsyncTaskCompleteListener {
    EditText judul_pop_kiri, judul_pop_kanan;
    CheckBox check_kiri, check_kanan;
    ArrayAdapter<String> adapter_membership;
    RadioButton radio_home, radio_jelajah,
            v_radio_selalu, v_radio_sekali, v_radio_kostum;
    CheckBox w_check_close, w_check_klik, w_check_membership;
    Spinner spinner_kiri, spinner_kanan, spinner_popup_membership, kostum_jumlah_tampil,
            spinner_klikgambar, spinner_hari;
    Button add_popup_membership;
    ImageButton hapus_popup_membership;
    LinearLayout linier_tombol_kiri, linier_tombol_kanan,
            linier_tampil_kostum, linier_klik_gambar,
            linier_popup_membership;
    MyListView list_data_pop;
    ProgressBar progress_pop;
    ImageView simpan_popup, hapus_popup;
    LinkedHashMap<Integer, String> hasil;
    ImagePicker imagePicker;
    ImageView add_image;
    /**
     * path is the picked image's file path, null until the picker returns; its presence decides
     * whether saving uploads an image first. The three hasil_ fields hold the id chosen through
     * DataSearch for the left button, right button and image tap.
     */
    String path, hasil_kiri, hasil_kanan, hasil_gambar;
    /**
     * Membership ids selected for this popup; index i matches name i in nama_membership, and the
     * add and remove handlers keep both lists in that shared order.
     */
    JSONArray list_membership;
    TextView judul_pop;
    /**
     * Set to the fragment arguments only in edit mode; simpanPopup and the delete and response
     * handlers read "id_popup" from it.
     */
    Bundle bundle;
    /**
     * Display names shown in spinner_popup_membership, kept parallel to list_membership.
     */
    ArrayList<String> nama_membership;

    /**
     * Click targets shared by the left, right and image spinners. The selected position is stored
     * as "tujuan", and positions 1 to 3 (Produk, Kategori, Kostum halaman) also need an id picked
     * through DataSearch.
     */
    String[] spinner_tombol = {"Tutup PopUp", "Produk", "Kategori", "Kostum halaman",
            "Voucher", "Keranjang belanja", "Informasi akun", "Alamat", "Diskusi/chat",
            "Top up", "Riwayat saldo", "Halaman kami", "Kontak kami", "Favorite","Program Referral"};

    /**
     * Index 0 is a prompt label and is never marked selected; indexes 1 to 7 are the days, and
     * those indexes are what a stored custom schedule is matched against.
     */
    final String hari[] = {"Tampilkan pada hari", "Senin", "Selasa", "Rabu", "Kamis",
            "Jumaat", "Sabtu", "Minggu"};
    /**
     * Day picker adapter; replaced in updatePopUp when a saved custom schedule is restored, and
     * read by getTampil.
     */
    HariAdapter myAdapter;

    /**
     * Binds the layout widgets and then wires them up; list_membership is created here before
     * setVisibelity, because updatePopUp (called from setVisibelity) may already append saved
     * memberships to it.
     */
    private void initializeview(View view) {
        judul_pop = (TextView) view.findViewById(R.id.judul_pop);
        add_image = (ImageView) view.findViewById(R.id.add_image);
        check_kiri = (CheckBox) view.findViewById(R.id.check_kiri);
        check_kanan = (CheckBox) view.findViewById(R.id.check_kanan);
        radio_home = (RadioButton) view.findViewById(R.id.radio_home);
        radio_jelajah = (RadioButton) view.findViewById(R.id.radio_jelajah);
        v_radio_selalu = (RadioButton) view.findViewById(R.id.v_radio_selalu);
        v_radio_sekali = (RadioButton) view.findViewById(R.id.v_radio_sekali);
        v_radio_kostum = (RadioButton) view.findViewById(R.id.v_radio_kostum);
        w_check_close = (CheckBox) view.findViewById(R.id.w_check_close);
        w_check_klik = (CheckBox) view.findViewById(R.id.w_check_klik);
        spinner_kiri = (Spinner) view.findViewById(R.id.spinner_kiri);
        linier_tombol_kiri = (LinearLayout) view.findViewById(R.id.linier_tombol_kiri);
        linier_tombol_kanan = (LinearLayout) view.findViewById(R.id.linier_tombol_kanan);
        kostum_jumlah_tampil = (Spinner) view.findViewById(R.id.kostum_jumlah_tampil);
        hapus_popup = (ImageView) view.findViewById(R.id.hapus_popup);
        spinner_kanan = (Spinner) view.findViewById(R.id.spinner_kanan);
        linier_klik_gambar = (LinearLayout) view.findViewById(R.id.linier_klik_gambar);
        spinner_klikgambar = (Spinner) view.findViewById(R.id.spinner_klikgambar);
        linier_tampil_kostum = (LinearLayout) view.findViewById(R.id.linier_tampil_kostum);
        spinner_hari = (Spinner) view.findViewById(R.id.spinner_hari);
        judul_pop_kiri = (EditText) view.findViewById(R.id.judul_pop_kiri);
        judul_pop_kanan = (EditText) view.findViewById(R.id.judul_pop_kanan);
        w_check_membership = (CheckBox) view.findViewById(R.id.w_check_membership);
        linier_popup_membership = (LinearLayout) view.findViewById(R.id.linier_popup_membership);
        spinner_popup_membership = (Spinner) view.findViewById(R.id.spinner_popup_membership);
        hapus_popup_membership = (ImageButton) view.findViewById(R.id.hapus_popup_membership);
        add_popup_membership = (Button) view.findViewById(R.id.add_popup_membership);
        list_membership = new JSONArray();

        setVisibelity();
    }

    /**
     * Host activity callback, null when the activity does not implement InterfaceTampilan, in
     * which case results are not forwarded.
     */
    InterfaceTampilan mCallback;

    /**
     * Inflates the layout, binds the widgets (which also fills them from the arguments in edit
     * mode) and attaches the close, image-pick and save handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_add_popup, container, false);
        ImageButton close = (ImageButton) view.findViewById(R.id.button_close);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        initializeview(view);
        add_image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new picker is built on each tap; it is given the fragment held under tag
                // "pop", and onActivityResult and onRequestPermissionsResult below forward to
                // whichever picker was last built.
                imagePicker = new ImagePicker(getActivity(),
                        getActivity().getSupportFragmentManager().findFragmentByTag("pop"),
                        new OnImagePickedListener() {
                            @Override
                            public void onImagePicked(Uri imageUri) {
                                add_image.setImageURI(imageUri);
                                add_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                // Only the path is kept; it becomes the "filename" sent by
                                // simpanGambar.
                                path = imageUri.getPath();
                            }
                        });
                // Crop size follows the plan name: "bisnis" gets 1000x1000, "lite" or "pro"
                // 700x700, and any other value, such as "free", 500x500.
                String tipe = GueUtils.tipePremium(getActivity());
                if (tipe.equals("bisnis")) {
                    imagePicker.setCropFree(1000, 1000);
                } else if (tipe.equals("lite") || tipe.equals("pro")) {
                    imagePicker.setCropFree(700, 700);
                } else {
                    imagePicker.setCropFree(500, 500);
                }
                imagePicker.choosePicture(true);
            }
        });

        simpan_popup = (ImageView) view.findViewById(R.id.simpan_popup);
        // Saving picks one of three paths after validation: a new image is uploaded first (create
        // or edit), while an edit without a new image posts the popup data directly with no image
        // URL.
        simpan_popup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A create with no image never reaches these branches, because checkData already
                // returns false for that case.
                if (checkData()) {
                    if (getArguments() != null && path != null) {
                        simpanGambar();
                    } else if (getArguments() != null && path == null) {
                        simpanPopup(null);
                    } else if (getArguments() == null && path != null) {
                        simpanGambar();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Checks the form in a fixed order and stops at the first failure, marking the widget and, for
     * some checks, showing a toast; it returns true only when all checks pass.
     */
    private Boolean checkData() {
        if (!radio_home.isChecked() && !radio_jelajah.isChecked()) {
            radio_home.setError("Silahkan pilih lokasi popup");
            radio_home.requestFocus();
            Toasty.info(getActivity(), "Silahkan pilih lokasi tampilan popup", Toast.LENGTH_LONG).show();
            return false;
        } else if (!v_radio_kostum.isChecked() && !v_radio_sekali.isChecked() && !v_radio_selalu.isChecked()) {
            v_radio_selalu.setError("Silahkan pilih waktu tampil");
            v_radio_selalu.requestFocus();
            Toasty.info(getActivity(), "Silahkan pilih waktu popup tampil", Toast.LENGTH_LONG).show();
            return false;
        } else if (path == null && getArguments() == null) {
            add_image.performClick();
            Toasty.warning(getActivity(), "Tambahkan gambar popup terlebih dulu", Toast.LENGTH_LONG).show();
            return false;
        } else if (check_kiri.isChecked() && TextUtils.isEmpty(judul_pop_kiri.getText().toString())) {
            judul_pop_kiri.setError("Silahkan masukkan judul tombol kiri");
            judul_pop_kiri.requestFocus();
            return false;
        } else if (check_kanan.isChecked() && TextUtils.isEmpty(judul_pop_kanan.getText().toString())) {
            judul_pop_kanan.setError("Silahkan masukkan judul tombol kanan");
            judul_pop_kanan.requestFocus();
            return false;
        } else if (v_radio_kostum.isChecked() &&
                (GueUtils.tipePremium(getActivity()).equals("lite") ||
                        GueUtils.tipePremium(getActivity()).equals("free"))) {
            // Custom display timing is refused on the "lite" and "free" plans; either button puts
            // the choice back to "always", so the next save attempt passes this check.
            new AlertDialog.Builder(getActivity())
                    .setMessage("Kostum waktu tampil dapat digunakan pada paket PRO dan BISNIS.")
                    .setPositiveButton("Upgrade Paket",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent(getActivity(), PricingActivity.class);
                                    startActivity(intent);
                                    v_radio_selalu.setChecked(true);
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            v_radio_selalu.setChecked(true);
                            dialog.dismiss();
                        }
                    })
                    .show();
            // Returns false even while the dialog is still open, so the popup is not saved with
            // the custom schedule.
            return false;

        } else {
            return true;
        }
    }

    /**
     * Uploads the picked image as request code 4; the server reply is handled in onTaskCompleted,
     * which continues with simpanPopup. The progress dialog is only shown when a path is present.
     */
    private void simpanGambar() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", GueUtils.getImageProcesor(getActivity()) + "add_popup.php");
        params.put("tkn", getString(R.string.tk) + GueUtils.id_client(getActivity()) + getString(R.string.u));
        params.put("id_client", GueUtils.id_client(getActivity()));
        if (path != null) {
            params.put("filename", path);
            new OkhttpRequester(getActivity(), params, 4, this);
            GueUtils.showSimpleProgressDialog(getActivity(), "", "Mengupload gambar PopUp", false);
        }
    }

    /**
     * Posts the popup data as request code 2. url is the uploaded file name from request 4, or
     * null when editing without a new image.
     */
    private void simpanPopup(String url) {
        HashMap<String, String> params = new HashMap<>();
        // Edit mode is a bundle with a non-empty "id_popup"; "url_popup" is sent only when a new
        // image was uploaded, so the update does not include an image field otherwise.
        if (bundle != null && bundle.getString("id_popup") != null &&
                !bundle.getString("id_popup").equals("")) {
            params.put("url", getString(R.string.endpoint) + "toko/popup/update_popup.php");
            params.put("id_popup", bundle.getString("id_popup"));
            if (url != null) {
                params.put("url_popup", url);
            }
        } else {
            params.put("url", getString(R.string.endpoint) + "toko/popup/simpan_popup.php");
            params.put("tipe", "add");
            // Creating needs an image name; a null one shows an error and clears path, so the next
            // save attempt fails checkData again and reopens the picker.
            if (url == null) {
                Toasty.error(getContext(), "Gambar gagal diupload", Toast.LENGTH_LONG).show();
                path = null;
                return;
            } else {
                params.put("url_popup", url);
            }
        }
        // The whole form is sent as one JSON string built by getDataPopup.
        params.put("data_popup", getDataPopup().toString());

        // The reply comes back to onTaskCompleted with code 2.
        new HttpRequesterNew(getActivity(), params, 2, this);
        GueUtils.showSimpleProgressDialog(getActivity(), "", "Menyimpan popup", false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onTimeOut(int requestCode) {

    }

    /**
     * Single callback for all requests started here, told apart by request code: 2 is save, 3 is
     * delete, 4 is image upload.
     */
    @Override
    public void onTaskCompleted(final String respon, final int code) {
        if (code == 1) {
            try {
                hasil = new LinkedHashMap<Integer, String>();
                ArrayList<String> listData = new ArrayList<String>();
                JSONObject json = new JSONObject(respon);
                String convertedString = json.toString().replace("\\", "");
                JSONArray array = json.getJSONArray("data");
                if (!array.getJSONObject(0).optString("status").equals("none")) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        hasil.put(i, obj.optString("id"));
                        listData.add(obj.optString("nama"));
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, listData);
                    list_data_pop.setAdapter(adapter);
                    progress_pop.setVisibility(View.INVISIBLE);
                } else {
                    Toasty.info(getActivity(), "Data tidak ditemukan", Toast.LENGTH_SHORT).show();
                    progress_pop.setVisibility(View.INVISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (code == 2) {
            // After a save accepted by GueUtils.cekStatusRespon, the host is told with "oke" and
            // the dialog closes; otherwise the dialog stays open.
            if (GueUtils.cekStatusRespon(respon)) {
                if (mCallback != null) mCallback.onSelectedData("oke", null);
                dismiss();
            }
        } else if (code == 3) {
            // A confirmed delete passes "hapus" and the deleted id to the host; bundle is set here
            // because the delete button only exists in edit mode.
            if (GueUtils.cekStatusRespon(respon)) {
                if (mCallback != null) mCallback.onSelectedData("hapus", bundle.getString("id_popup"));
                dismiss();
            }
        } else if (code == 4) {
            // An upload reply with status "ok" carries the stored "file_name", which becomes the
            // popup image URL in simpanPopup; any other status or unparsable JSON only shows an
            // error.
            try {
                JSONObject jsonObj = new JSONObject(respon);
                if (jsonObj.optString("status").equals("ok")) {
                    simpanPopup(jsonObj.optString("file_name"));
                } else {
                    Toasty.error(getActivity(), "Gambar gagal diupload", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toasty.error(getActivity(), "Gambar gagal diupload", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Forwards picker results to the image picker; any exception it throws becomes an error toast,
     * shown only while the fragment is still attached.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            imagePicker.handleActivityResult(resultCode, requestCode, data);
        } catch (Exception e) {
            if (getActivity() != null) {
                Toasty.error(getActivity(), "Gagal mendapatkan gambar, silahkan coba kembali").show();
            }
        }
    }

    /**
     * Forwards permission results to the picker so it can continue choosing a picture after the
     * user answers.
     */
    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        imagePicker.handlePermission(code, grantResults);
    }

    /**
     * Takes the host activity as the result callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement InterfaceTampilan leaves mCallback null, and the
            // handlers in onTaskCompleted check for that before calling it.
            mCallback = (InterfaceTampilan) activity;
        } catch (ClassCastException e) {
        }
    }

    /**
     * Applies the full-screen dialog theme; setStyle has effect only before the dialog is created,
     * so it is called here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    /**
     * Stretches the dialog window to the full screen and sets the slide animation once the window
     * exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * Wires each checkbox or radio button to show or hide its section, fills all spinners with
     * their items and, last, runs updatePopUp, which depends on these adapters being set.
     */
    private void setVisibelity() {
        check_kiri.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    linier_tombol_kiri.setVisibility(View.VISIBLE);
                } else {
                    linier_tombol_kiri.setVisibility(View.GONE);
                }
            }
        });
        check_kanan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    linier_tombol_kanan.setVisibility(View.VISIBLE);
                } else {
                    linier_tombol_kanan.setVisibility(View.GONE);
                }
            }
        });
        w_check_klik.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    linier_klik_gambar.setVisibility(View.VISIBLE);
                } else {
                    linier_klik_gambar.setVisibility(View.GONE);
                }
            }
        });
        w_check_membership.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    linier_popup_membership.setVisibility(View.VISIBLE);
                } else {
                    linier_popup_membership.setVisibility(View.GONE);
                }
            }
        });
        // One adapter serves all three target spinners, so their positions share the same meaning.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, spinner_tombol);
        spinner_kiri.setAdapter(adapter);
        spinner_kanan.setAdapter(adapter);
        spinner_klikgambar.setAdapter(adapter);

        // Default day list for a new popup: every day from index 1 to 7 is selected and only the
        // prompt at index 0 is not.
        ArrayList<StateVO> listVOs = new ArrayList<>();
        for (int i = 0; i < hari.length; i++) {
            StateVO stateVO = new StateVO();
            stateVO.setTitle(hari[i]);
            if (i == 0) {
                stateVO.setSelected(false);
            } else {
                stateVO.setSelected(true);
            }
            listVOs.add(stateVO);
        }
        myAdapter = new HariAdapter(getActivity(), 0, listVOs);
        spinner_hari.setAdapter(myAdapter);

        // Daily show counts 1 to 10; position p holds p + 1, which updatePopUp relies on when
        // restoring a saved count.
        ArrayList<Integer> nilai = new ArrayList<Integer>();
        for (int j = 1; j < 11; j++) {
            nilai.add(j);
        }
        ArrayAdapter<Integer> adapterspin = new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_spinner_dropdown_item, nilai);
        kostum_jumlah_tampil.setAdapter(adapterspin);

        v_radio_kostum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    linier_tampil_kostum.setVisibility(View.VISIBLE);
                } else {
                    linier_tampil_kostum.setVisibility(View.GONE);
                }
            }
        });
        // Empty at first; filled in edit mode by updatePopUp and later by
        // showDialogPilihMembership.
        nama_membership = new ArrayList<String>();
        adapter_membership = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, nama_membership);
        spinner_popup_membership.setAdapter(adapter_membership);
        add_popup_membership.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialogPilihMembership();
            }
        });
        hapus_popup_membership.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Removes the spinner's current item from both lists at the same index, so ids and
                // names stay aligned; nothing happens when the list is empty.
                if (list_membership.length() > 0 && nama_membership.size() > 0) {
                    list_membership.remove(spinner_popup_membership.getSelectedItemPosition());
                    nama_membership.remove(spinner_popup_membership.getSelectedItemPosition());
                    adapter_membership.notifyDataSetChanged();
                }
            }
        });
        // Runs last, after every adapter and listener above is in place, so restored values show
        // in the widgets and checked boxes reveal their sections.
        updatePopUp();
    }

    /**
     * Attaches selection handlers to the three target spinners; each handler opens a search for
     * positions 1 to 3 and clears the stored id for other positions.
     */
    private void initializeSpinner() {
        spinner_kiri.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: choosing "Kategori" on the left spinner gives position 2, which calls
                // klikSpinner("kiri", "Kategori", 2); the chosen id then lands in hasil_kiri.
                if (position == 1 || position == 2 || position == 3) {
                    klikSpinner("kiri", spinner_kiri.getItemAtPosition(position).toString(), position);
                } else {
                    // Other targets such as "Keranjang belanja" need no id, so any earlier pick is
                    // dropped and getDataPopup writes no "id" for this button.
                    hasil_kiri = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner_kanan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1 || position == 2 || position == 3) {
                    klikSpinner("kanan", spinner_kanan.getItemAtPosition(position).toString(), position);
                } else {
                    hasil_kanan = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner_klikgambar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1 || position == 2 || position == 3) {
                    klikSpinner("gambar", spinner_klikgambar.getItemAtPosition(position).toString(), position);
                } else {
                    hasil_gambar = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * In edit mode, copies the saved popup from the arguments into the form. In both modes it then
     * posts initializeSpinner with a delay.
     */
    private void updatePopUp() {
        if (getArguments() != null) {
            // Kept in a field so the later save and delete calls can read "id_popup".
            bundle = getArguments();
            try {
                judul_pop.setText("Update PopUp");
                JSONObject data = new JSONObject(bundle.getString("data_popup"));
                JSONArray tombol = data.getJSONArray("klik_tombol");
                // A first entry of "none" is the placeholder getDataPopup writes when no button is
                // set.
                if (!tombol.getString(0).equals("none")) {
                    for (int i = 0; i < tombol.length(); i++) {
                        JSONObject obj = tombol.getJSONObject(i);
                        if (obj.optString("tombol").equals("kiri")) {
                            check_kiri.setChecked(true);
                            spinner_kiri.setSelected(false);
                            // "tujuan" is the spinner position written by getDataPopup, and the
                            // saved id is restored directly, so editing does not ask the user to
                            // search for the target again.
                            spinner_kiri.setSelection(obj.optInt("tujuan"));
                            hasil_kiri = obj.optString("id");
                            judul_pop_kiri.setText(obj.optString("judul"));
                        } else if (obj.optString("tombol").equals("kanan")) {
                            check_kanan.setChecked(true);
                            spinner_kanan.setSelected(false);
                            spinner_kanan.setSelection(obj.optInt("tujuan"));
                            hasil_kanan = obj.optString("id");
                            judul_pop_kanan.setText(obj.optString("judul"));
                        } else if (obj.optString("tombol").equals("gambar")) {
                            w_check_klik.setChecked(true);
                            spinner_klikgambar.setSelected(false);
                            spinner_klikgambar.setSelection(obj.optInt("tujuan"));
                            hasil_gambar = obj.optString("id");
                        }
                    }
                }
                // Location and close-button flags are only set when true; false values leave the
                // defaults of a fresh layout.
                if (data.optBoolean("lokasi_home")) {
                    radio_home.setChecked(true);
                }
                if (data.optBoolean("lokasi_jelajah")) {
                    radio_jelajah.setChecked(true);
                }
                if (data.optBoolean("tombol_close")) {
                    w_check_close.setChecked(true);
                }
                // Restores the display schedule from the object written by getTampil; a
                // "tipe_tampil" other than the three known values leaves all three radio buttons
                // unchecked.
                JSONObject tampil = data.getJSONObject("waktu_tampil");
                if (tampil.optString("tipe_tampil").equals("sekali")) {
                    v_radio_sekali.setChecked(true);
                } else if (tampil.optString("tipe_tampil").equals("selalu")) {
                    v_radio_selalu.setChecked(true);
                } else if (tampil.optString("tipe_tampil").equals("kostum")) {
                    v_radio_kostum.setChecked(true);
                    // Positions start at 0 while counts start at 1; a saved count of 3 selects
                    // position 2.
                    kostum_jumlah_tampil.setSelection(tampil.optInt("jumlah_tampil_sehari") - 1);
                    // optString gives the stored day list as text, which is parsed back into an
                    // array.
                    JSONArray hari_dipilih = new JSONArray(tampil.optString("data"));

                    ArrayList<StateVO> listVOs = new ArrayList<>();
                    // Rebuilds the day list with only the saved days selected; for example, a
                    // stored list [1, 3] marks Senin and Rabu, and every other day, including the
                    // prompt at index 0, stays unselected.
                    for (int i = 0; i < hari.length; i++) {
                        StateVO stateVO = new StateVO();
                        stateVO.setTitle(hari[i]);
                        if (i == 0) {
                            stateVO.setSelected(false);
                        } else {
                            stateVO.setSelected(false);
                            for (int j = 0; j < hari_dipilih.length(); j++) {
                                if (i == hari_dipilih.optInt(j)) {
                                    stateVO.setSelected(true);
                                }
                            }
                        }
                        listVOs.add(stateVO);
                    }
                    myAdapter = new HariAdapter(getActivity(), 0, listVOs);
                    spinner_hari.setAdapter(myAdapter);
                }
                // The current image is loaded from the "gambar" URL; path stays null, so saving
                // without picking a new image keeps it.
                Picasso.with(getActivity())
                        .load(bundle.getString("gambar"))
                        .into(add_image);
                add_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                hapus_popup.setVisibility(View.VISIBLE);
                // The delete button is shown only in edit mode; after confirmation it sends
                // request code 3 with the popup id.
                hapus_popup.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("Apa anda yakin ingin hapus PopUp ini?")
                                .setPositiveButton("Hapus",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                HashMap<String, String> params = new HashMap<>();
                                                params.put("url", getString(R.string.endpoint) + "toko/popup/delete_popup.php");
                                                params.put("id_popup", bundle.getString("id_popup"));
                                                new HttpRequesterNew(getActivity(), params, 3, DialogAddPop.this);
                                                GueUtils.showSimpleProgressDialog(getActivity(), "", "Menghapus popup", false);
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButton("Batal",
                                        null).show();
                    }
                });
                // Saved membership ids are matched against the client's membership list to get
                // names; an id with no match is not shown and is also left out of list_membership,
                // so it is dropped on the next save.
                if (data.has("membership")) {
                    if (GueUtils.getMembershipName(getActivity()) != null) {
                        try {
                            JSONArray membership = GueUtils.getMembershipName(getActivity());
                            JSONArray id_member = data.getJSONArray("membership");
                            // The outer loop runs over the client's memberships, so restored items
                            // appear in that order instead of the saved order; ids and names are
                            // added together, keeping the two lists aligned.
                            for (int x = 0; x < membership.length(); x++) {
                                JSONObject obj = membership.getJSONObject(x);
                                for (int y = 0; y < id_member.length(); y++) {
                                    if (obj.optString("id_ship").equals(id_member.optString(y))) {
                                        nama_membership.add(obj.optString("nama_ship"));
                                        list_membership.put(id_member.optString(y));
                                    }
                                }
                            }
                            // Checking the box also makes the membership section visible through
                            // its listener.
                            w_check_membership.setChecked(true);
                            adapter_membership.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Spinner listeners are attached only after the initial selections above have been applied
        new Handler().postDelayed(new Runnable() {
            public void run() {
                initializeSpinner();
            }
        }, 200);

    }

    /**
     * Opens a DataSearch for the chosen target type and stores the selected id for the given
     * button ("kiri", "kanan" or "gambar").
     */
    private void klikSpinner(final String tombol, String menu, int pos) {
        DataSearch dataSearch = new DataSearch(getActivity(), menu, pos);
        dataSearch.initialize();
        dataSearch.setListenerData(new OnDataSearchSet() {
            @Override
            public void onDataSelected(String id, String nama) {
                // The id comes only from the search result; this method itself never clears it.
                if (tombol.equals("kiri")) {
                    hasil_kiri = id;
                } else if (tombol.equals("kanan")) {
                    hasil_kanan = id;
                } else if (tombol.equals("gambar")) {
                    hasil_gambar = id;
                }
            }

            @Override
            public void onCancelSearch() {
                // Cancelling resets the spinner to position 0, "Tutup PopUp"; the selection
                // handler then sees position 0 and clears that button's id.
                if (tombol.equals("kiri")) {
                    spinner_kiri.setSelection(0);
                } else if (tombol.equals("kanan")) {
                    spinner_kanan.setSelection(0);
                } else if (tombol.equals("gambar")) {
                    spinner_klikgambar.setSelection(0);
                }
            }
        });
    }

    /**
     * Builds the JSON sent as "data_popup", in the same shape updatePopUp reads back. Returns null
     * if building fails.
     */
    private JSONObject getDataPopup() {
        try {
            JSONObject data = new JSONObject();
            JSONArray tombol = new JSONArray();
            if (check_kiri.isChecked()) {
                JSONObject obj = new JSONObject();
                obj.put("tombol", "kiri");
                // Each enabled button is stored with its spinner position as "tujuan", its picked
                // id when there is one, and its title; the image entry has no title.
                obj.put("tujuan", spinner_kiri.getSelectedItemPosition());
                if (hasil_kiri != null) {
                    obj.put("id", hasil_kiri);
                }
                obj.put("judul", judul_pop_kiri.getText().toString());
                tombol.put(obj);
            }
            if (check_kanan.isChecked()) {
                JSONObject obj = new JSONObject();
                obj.put("tombol", "kanan");
                obj.put("tujuan", spinner_kanan.getSelectedItemPosition());
                if (hasil_kanan != null) {
                    obj.put("id", hasil_kanan);
                }
                obj.put("judul", judul_pop_kanan.getText().toString());
                tombol.put(obj);
            }
            if (w_check_klik.isChecked()) {
                JSONObject obj = new JSONObject();
                obj.put("tombol", "gambar");
                obj.put("tujuan", spinner_klikgambar.getSelectedItemPosition());
                if (hasil_gambar != null) {
                    obj.put("id", hasil_gambar);
                }
                tombol.put(obj);
            }
            // With no button enabled, a single entry with "tombol" "none" keeps "klik_tombol" from
            // being empty.
            if (!check_kiri.isChecked() && !check_kanan.isChecked() && !w_check_klik.isChecked()) {
                JSONObject obj = new JSONObject();
                obj.put("tombol", "none");
                tombol.put(obj);
            }
            data.put("klik_tombol", tombol);
            data.put("lokasi_home", radio_home.isChecked());
            data.put("lokasi_jelajah", radio_jelajah.isChecked());
            data.put("tombol_close", w_check_close.isChecked());
            data.put("waktu_tampil", getTampil());
            // The membership filter is written only when the box is checked and at least one
            // membership was added; otherwise the key is absent and updatePopUp leaves the box
            // unchecked.
            if (w_check_membership.isChecked()) {
                if (list_membership != null && list_membership.length() > 0) {
                    data.put("membership", list_membership);
                }
            }
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the "waktu_tampil" object. Any state other than "always" or "once" counts as custom,
     * so only the custom case writes the daily count and the day data.
     */
    private JSONObject getTampil() {
        try {
            JSONObject tampil = new JSONObject();
            if (v_radio_selalu.isChecked()) {
                tampil.put("tipe_tampil", "selalu");
            } else if (v_radio_sekali.isChecked()) {
                tampil.put("tipe_tampil", "sekali");
            } else {
                tampil.put("tipe_tampil", "kostum");
                // The count is taken from the spinner item as text, "1" to "10", and read back in
                // updatePopUp with optInt.
                tampil.put("jumlah_tampil_sehari", kostum_jumlah_tampil.getSelectedItem().toString());
                tampil.put("data", myAdapter.getListHari());
            }
            return tampil;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens a membership search (type 6) and adds the pick to both lists unless its id is already
     * present.
     */
    private void showDialogPilihMembership() {
        DataSearch dataSearch = new DataSearch(getActivity(), "Membership", 6);
        dataSearch.initialize();
        dataSearch.setListenerData(new OnDataSearchSet() {
            @Override
            public void onDataSelected(String id, String nama) {
                try {
                    Boolean boleh = true;
                    // The whole list is scanned for the picked id; a match blocks the add and
                    // shows a warning.
                    for (int x = 0; x < list_membership.length(); x++) {
                        if (id.equals(list_membership.optString(x))) {
                            boleh = false;
                            Toasty.warning(getActivity(), "Membership ini sudah ada di list anda", Toast.LENGTH_LONG).show();
                        }
                    }
                    // The id and name are appended together and the spinner is refreshed, so both
                    // lists grow at the same index.
                    if (boleh) {
                        list_membership.put(id);
                        nama_membership.add(nama);
                        adapter_membership.notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onCancelSearch() {
            }
        });
    }

}
