/*
 * A full-screen dialog collects a payment account in one of three modes chosen by a radio group: a
 * bank picked from a fixed spinner list, a manually named bank with an account number, or a
 * manually named bank with an image in place of the number. Saving checks the visible fields, then
 * runs a chain of requests: an optional icon upload (id 1), an image upload (id 2) in image mode,
 * and the save request (id 3). Each upload's response replaces the local path in path_icon or
 * path_qris before the next step runs. The result, "ok" or "gagal", goes to the callback given to
 * setmCallback, which must be set before any request completes, and the dialog then closes.
 */
package com.alrozo.TOKO.REKENING;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alrozo.APLIKASI.VERIFIKASI.IdentifikasiAcitivity;
import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.IMAGEPICKER.ImagePicker;
import com.alrozo.IMAGEPICKER.OnImagePickedListener;
import com.alrozo.ISelectedData;
import com.alrozo.NonBlockingRequester;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Receives every request result through onTaskCompleted, keyed by the id passed to
 * OkhttpRequester.
 */
public class DialogAddRekening extends DialogFragment implements AsyncTaskCompleteListener {
    ImageView icon_bank, gambar_rekening;
    ImagePicker imagePicker;
    LinearLayout linier_nomor_rek, linier_gambar_rekening, input_bank, input_manual;
    EditText nomor_rekening, nama_pemilk;
    RadioGroup radio_group_rekening;
    ImageView simpan_rekening;
    EditText nama_bank_manual;
    Spinner spinner_bank;
    /**
     * Order matters: the spinner position of each entry is what gets sent as the logo index, so
     * inserting or reordering entries changes the index the server receives for existing names.
     */
    String[] rek = {"BCA",
            "BNI",
            "BNI SYARIAH",
            "BRI",
            "BRI SYARIAH",
            "MANDIRI",
            "MANDIRI SYARIAH",
            "OVO",
            "DANA",
            "JENIUS/BTPN",
            "GOPAY",
            "LINK AJA",
            "BANK SYARIAH INDONESIA",
            "BANK BTN",
            "BANK PANIN",
            "BANK PERMATA",
            "BANK CIMB NIAGA",
            "BANK OCBC NISP",
            "BANK DANAMON",
            "BANK MEGA",
            "MAYBANK",
            "BANK MUAMALAT"};
    /**
     * Holds a local file path from the picker, which starts with "/", or, after upload 1 succeeds,
     * the server's "path" value. saveGambar and saveRekening tell the two apart by the leading "/"
     * and by URLUtil.isHttpsUrl.
     */
    String path_icon = null;
    /**
     * Stays null until the spinner reports a selection.
     */
    String logo = null;
    /**
     * Null until an image is picked. The save click refuses image mode while it is null, and
     * upload 2 later replaces it with the server's "file_name".
     */
    String path_qris = null;

    /**
     * Receives "ok" or "gagal". onTaskCompleted calls it without a null check.
     */
    private ISelectedData mCallback;

    public void setmCallback(ISelectedData mCallback) {
        this.mCallback = mCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because it must be in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The window only exists once the dialog is created, so its size and animation are set
            // here rather than in onCreate.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_add_rekening, container, false);
        ImageButton closebtn = view.findViewById(R.id.button_close);
        linier_nomor_rek = view.findViewById(R.id.linier_nomor_rek);
        radio_group_rekening = view.findViewById(R.id.radio_group_rekening);
        linier_gambar_rekening = view.findViewById(R.id.linier_gambar_rekening);
        input_bank = view.findViewById(R.id.pilih_bank);
        input_manual = view.findViewById(R.id.input_manual);
        icon_bank = view.findViewById(R.id.icon_bank);
        gambar_rekening = view.findViewById(R.id.gambar_rekening);
        spinner_bank = view.findViewById(R.id.spinner_bank);
        nama_bank_manual = view.findViewById(R.id.nama_bank_manual);
        simpan_rekening = view.findViewById(R.id.simpan_rekening);
        // The account number field is bound to the caption_kontak id.
        nomor_rekening = view.findViewById(R.id.caption_kontak);
        nama_pemilk = view.findViewById(R.id.nama_pemilk);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, rek);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_bank.setAdapter(adapter);
        spinner_bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // the selected position is sent to the server as the bank logo index
                logo = String.valueOf(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogAddRekening.this.dismiss();
            }
        });


        radio_group_rekening.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Bank mode shows the spinner and the number row and limits the number to digits.
                if (i == R.id.radio_bank) {
                    input_bank.setVisibility(View.VISIBLE);
                    input_manual.setVisibility(View.GONE);
                    linier_gambar_rekening.setVisibility(View.GONE);
                    linier_nomor_rek.setVisibility(View.VISIBLE);
                    nomor_rekening.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (i == R.id.radio_manual) {
                    // The manual and image branches change the layout only when isVerified returns
                    // true. Otherwise its alert leaves the old layout visible until a button
                    // switches back to bank mode.
                    if (isVerified()) {
                        linier_nomor_rek.setVisibility(View.VISIBLE);
                        linier_gambar_rekening.setVisibility(View.GONE);
                        input_manual.setVisibility(View.VISIBLE);
                        input_bank.setVisibility(View.GONE);
                        // Manual entries accept text, not only digits, so the number field
                        // switches to a text/URI input type.
                        nomor_rekening.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                    }
                } else if (i == R.id.radio_gambar) {
                    if (isVerified()) {
                        linier_nomor_rek.setVisibility(View.GONE);
                        linier_gambar_rekening.setVisibility(View.VISIBLE);
                        input_manual.setVisibility(View.VISIBLE);
                        input_bank.setVisibility(View.GONE);
                        nomor_rekening.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                    }
                }
            }
        });

        // Checking this after the listener is attached fires the bank branch, which sets the first
        // layout; done before the listener is attached, the initial visibility would not be
        // applied.
        radio_group_rekening.check(R.id.radio_bank);

        simpan_rekening.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status is read fresh on each click, so verifying in another screen takes effect
                // without reopening the dialog.
                int status = GueUtils.getStatusVerified(getActivity());
                // Checks run in order and only the first failure is reported per click: bank name
                // (manual/image), number (manual/bank), verification (manual/image), owner name,
                // then image presence. For example, image mode with an empty bank name and no
                // image shows only the bank name error.
                if ((radio_group_rekening.getCheckedRadioButtonId() == R.id.radio_manual || radio_group_rekening.getCheckedRadioButtonId() == R.id.radio_gambar) && TextUtils.isEmpty(nama_bank_manual.getText().toString())) {
                    nama_bank_manual.setError("Masukkan nama bank/E-wallet pembayaran");
                    nama_bank_manual.requestFocus();
                } else if ((radio_group_rekening.getCheckedRadioButtonId() == R.id.radio_manual || radio_group_rekening.getCheckedRadioButtonId() == R.id.radio_bank) && TextUtils.isEmpty(nomor_rekening.getText().toString())) {
                    nomor_rekening.setError("Masukkan nomor rekening bank/e-wallet");
                    nomor_rekening.requestFocus();
                } else if ((radio_group_rekening.getCheckedRadioButtonId() == R.id.radio_manual || radio_group_rekening.getCheckedRadioButtonId() == R.id.radio_gambar) && !(status == 3 || status == 4)) {
                    // manual and image entries are only allowed for verified accounts
                    nomor_rekening.setText("");
                    // Checking bank mode re-runs the radio listener, which restores the bank
                    // layout and numeric input.
                    radio_group_rekening.check(R.id.radio_bank);
                } else if (TextUtils.isEmpty(nama_pemilk.getText().toString())) {
                    nama_pemilk.setError("Masukkan nama pemilik bank/e-wallet");
                    nama_pemilk.requestFocus();
                } else if (radio_group_rekening.getCheckedRadioButtonId() == R.id.radio_gambar && path_qris == null) {
                    Toasty.warning(getActivity(), "Silahkan pilih gambar sebagai pengganti nomor rekening", Toast.LENGTH_LONG).show();
                } else {
                    // Reached only when every field needed by the current mode is filled;
                    // saveGambar then picks the first request of the chain.
                    saveGambar();
                }
            }
        });


        icon_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new picker and replaces imagePicker, so activity and
                // permission results reach the picker from the latest tap only.
                imagePicker = new ImagePicker(getActivity(), getTargetFragment(), new OnImagePickedListener() {
                    @Override
                    public void onImagePicked(Uri imageUri) {
                        icon_bank.setImageURI(imageUri);
                        // Only the URI's path is kept; saveGambar uploads it only if that path
                        // starts with "/".
                        path_icon = imageUri.getPath();
                    }
                });
                // The icon crop passes 200, 200 for the "bisnis" tier and 150, 150 for any other.
                if (GueUtils.tipePremium(getActivity()).equals("bisnis")) {
                    imagePicker.setWithImageCrop(1, 1, 200, 200);
                } else {
                    imagePicker.setWithImageCrop(1, 1, 150, 150);
                }
                imagePicker.choosePicture(true);
            }
        });


        gambar_rekening.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePicker = new ImagePicker(getActivity(), getTargetFragment(), new OnImagePickedListener() {
                    @Override
                    public void onImagePicked(Uri imageUri) {
                        gambar_rekening.setImageURI(imageUri);
                        path_qris = imageUri.getPath();
                    }
                });
                if (GueUtils.tipePremium(getActivity()).equals("bisnis")) {
                    // The image crop passes 800, 800 for the "bisnis" tier and 400, 400 for any
                    // other.
                    imagePicker.setCropFree(800, 800);
                } else {
                    imagePicker.setCropFree(400, 400);
                }
                imagePicker.choosePicture(true);
            }
        });

        return view;
    }

    /**
     * Statuses 3 and 4 count as verified. For any other status it shows a non-cancelable alert and
     * returns false at once, before the user answers it.
     */
    private boolean isVerified() {
        int status = GueUtils.getStatusVerified(getActivity());
        if (status == 3 || status == 4) {
            return true;
        } else {
            // the alert is shown on every attempt; closing it returns the radio group to bank mode
            new AlertDialog.Builder(getActivity())
                    .setMessage("Silahkan lakukan verifikasi identitas untuk menginput rekening manual")
                    .setPositiveButton("Verifikasi", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Besides opening the identity screen, this button also resets the
                            // mode to bank, because the dialog keeps running underneath.
                            Intent intent = new Intent(getActivity(), IdentifikasiAcitivity.class);
                            getActivity().startActivity(intent);
                            radio_group_rekening.check(R.id.radio_bank);
                        }
                    })
                    .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            radio_group_rekening.check(R.id.radio_bank);
                        }
                    }).setCancelable(false).show();
            return false;
        }
    }

    /**
     * A path_icon that is null, empty or not starting with "/" means there is no local icon to
     * upload. The chain then starts at the image upload in image mode, or at the save otherwise. A
     * local path such as "/storage/a.jpg" is sent as request 1, and onTaskCompleted continues the
     * chain.
     */
    private void saveGambar() {
        if (path_icon == null || path_icon.equals("") || !path_icon.startsWith("/")) {
            if (radio_group_rekening.getCheckedRadioButtonId() == R.id.radio_gambar && path_qris != null) {
                saveGambarQris();
            } else {
                saveRekening();
            }
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", GueUtils.getImageProcesor(getActivity()) + "add_rekening.php");
            params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
            params.put("id_client", GueUtils.id_client(getActivity()));
            params.put("filename", path_icon);
            // The token is the fixed tokenizer() value followed by the client id.
            params.put("tkn", tokenizer() + GueUtils.id_client(getActivity()));
            new OkhttpRequester(getActivity(), params, 1, this);
            // The progress dialog is shown after the request is created. Only the chained calls in
            // onTaskCompleted follow from here.
            GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan Tunggu", "Mengupload icon rekening",false);
        }
    }

    /**
     * Uploads only when path_qris is a local path starting with "/". Any other value sends nothing
     * and shows no message.
     */
    private void saveGambarQris() {
        if (path_qris != null && !path_qris.equals("") && path_qris.startsWith("/")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", GueUtils.getImageProcesor(getActivity()) + "add_rekening_qris.php");
            params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
            params.put("id_client", GueUtils.id_client(getActivity()));
            params.put("filename", path_qris);
            // This token is built from two string resources placed around the client id.
            params.put("tkn", getString(R.string.tk) + GueUtils.id_client(getActivity()) + getString(R.string.u));
            new OkhttpRequester(getActivity(), params, 2, this);
            GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan Tunggu", "Mengupload gambar...",false);
        }
    }


    /**
     * Builds the parameters for the checked mode. Each missing field clears gas but checking goes
     * on, so several field errors can be set in one pass. The request (id 3) is sent only when gas
     * is still true.
     */
    private void saveRekening() {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.help) + "toko/rekening/simpan_rekening.php");
        params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        boolean gas = true;
        // With no mode checked, bank mode is selected and the user is asked to choose before
        // anything is sent.
        if (radio_group_rekening.getCheckedRadioButtonId() == View.NO_ID) {
            gas = false;
            radio_group_rekening.check(R.id.radio_bank);
            Toasty.warning(getActivity(), "Silahkan pilih bank atau input manual", Toast.LENGTH_LONG, true).show();
        } else if (radio_group_rekening.getCheckedRadioButtonId() == R.id.radio_manual) {
            if (checkNamaBank()) {
                params.put("nama_bank", nama_bank_manual.getText().toString());
            } else {
                gas = false;
            }
            if (checkNomorRek()) {
                params.put("no_rek", nomor_rekening.getText().toString());
            } else {
                gas = false;
            }
            // icon_url is sent only when it is an https value, which is the case after upload 1
            // replaced the local path. A leftover local path is not sent.
            if (path_icon != null && URLUtil.isHttpsUrl(path_icon)) {
                params.put("id_client", GueUtils.id_client(getActivity()));
                params.put("icon_url", path_icon);
            }
        } else if (radio_group_rekening.getCheckedRadioButtonId() == R.id.radio_bank) {
            // Bank mode sends the spinner's display text as the name and its position as posisi.
            // No icon is sent in this mode.
            params.put("nama_bank", spinner_bank.getSelectedItem().toString());
            params.put("posisi", logo);
            if (checkNomorRek()) {
                params.put("no_rek", nomor_rekening.getText().toString());
            } else {
                gas = false;
            }
        } else if (radio_group_rekening.getCheckedRadioButtonId() == R.id.radio_gambar) {
            if (checkNamaBank()) {
                params.put("nama_bank", nama_bank_manual.getText().toString());
            } else {
                gas = false;
            }
            if (path_icon != null && URLUtil.isHttpsUrl(path_icon)) {
                params.put("id_client", GueUtils.id_client(getActivity()));
                params.put("icon_url", path_icon);
            }
            // The image must already be an https value, which holds only after upload 2 replaced
            // the local path with the server's file name.
            if (path_qris != null && URLUtil.isHttpsUrl(path_qris)) {
                params.put("gambar_qris", path_qris);
            } else {
                gas = false;
                Toasty.warning(getActivity(), "Silahkan pilih gambar sebagai pengganti nomor rekening sce", Toast.LENGTH_LONG).show();
            }
        }
        // The owner name is required in every mode.
        if (!TextUtils.isEmpty(nama_pemilk.getText().toString())) {
            params.put("nama_pemilik", nama_pemilk.getText().toString());
        } else {
            gas = false;
            nama_pemilk.setError("Masukkan nama pemilik bank/e-wallet");
            nama_pemilk.requestFocus();
        }
        if (gas) {
            // id_client is always added here, and this overwrites the same value that may have
            // been put earlier for icon_url.
            params.put("id_client", GueUtils.id_client(getActivity()));
            new OkhttpRequester(getActivity(), params, 3, this);
            GueUtils.showSimpleProgressDialog(getActivity(), "", "Menyimpan Nomor Pembayaran",false);
            // A second request is fired without waiting, and any exception it throws is swallowed
            // so it cannot stop the save. In image mode it sends whatever text is left in the
            // hidden number field.
            try {
                HashMap<String, String> params2 = new HashMap<>();
                params2.put("url", "https://logs.example/log/checkRek");
                params2.put("no_rek", nomor_rekening.getText().toString());
                params2.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                new NonBlockingRequester(params2);
            } catch (Exception e) {

            }
        }
    }

    /**
     * On failure it also sets the field error and focus, so callers get that feedback without
     * extra code.
     */
    private boolean checkNamaBank() {
        if (!TextUtils.isEmpty(nama_bank_manual.getText().toString())) {
            return true;
        } else {
            nama_bank_manual.setError("Masukkan nama bank/E-wallet pembayaran");
            nama_bank_manual.requestFocus();
            return false;
        }
    }

    /**
     * Same pattern as checkNamaBank, for the account number field.
     */
    private boolean checkNomorRek() {
        if (!TextUtils.isEmpty(nomor_rekening.getText().toString())) {
            return true;
        } else {
            nomor_rekening.setError("Masukkan nomor rekening bank/e-wallet");
            nomor_rekening.requestFocus();
            return false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Request ids chain together: 1 uploads the icon, 2 uploads the image and 3 saves the account.
     * Ids 1 and 2 move on only when status is "ok" and the expected key is present. Otherwise, or
     * when the JSON fails to parse, "gagal" is reported and the dialog is dismissed.
     */
    @Override
    public void onTaskCompleted(String hasil, int id) {
        try {
            if (id == 1) {
                JSONObject result = new JSONObject(hasil);
                if (result.optString("status").equals("ok")) {
                    if (result.has("path")) {
                        // Replacing the local path with the server value lets saveRekening's https
                        // check send it as icon_url.
                        path_icon = result.optString("path");
                        // In image mode the chain goes on to the image upload. Other modes go
                        // straight to saving.
                        if (radio_group_rekening.getCheckedRadioButtonId() == R.id.radio_gambar) {
                            saveGambarQris();
                        } else {
                            saveRekening();
                        }
                        return;
                    }
                }
                mCallback.onSelectedData("gagal");
                DialogAddRekening.this.dismiss();
                return;
            } else if (id == 2) {
                JSONObject result = new JSONObject(hasil);
                if (result.optString("status").equals("ok")) {
                    if (result.has("file_name")) {
                        path_qris = result.optString("file_name");
                        saveRekening();
                        return;
                    }
                }
                mCallback.onSelectedData("gagal");
                DialogAddRekening.this.dismiss();
                return;
            } else if (id != 3) {
                return;
            }
        } catch (Exception e) {
            mCallback.onSelectedData("gagal");
            DialogAddRekening.this.dismiss();
            return;
        }
        // Only id 3 reaches this point. Its response is judged by GueUtils.cek_status rather than
        // parsed here.
        if (GueUtils.cek_status(getActivity(), hasil)) {
            mCallback.onSelectedData("ok");
            DialogAddRekening.this.dismiss();
        } else {
            mCallback.onSelectedData("gagal");
            DialogAddRekening.this.dismiss();
        }
    }

    @Override
    public void onTimeOut(int id) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards to whichever picker was created by the most recent image tap, if any.
        if (imagePicker != null) {
            imagePicker.handleActivityResult(resultCode, requestCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed to the picker created by the latest image tap.
        imagePicker.handlePermission(requestCode, grantResults);
    }

    /**
     * Returns a fixed string used as the prefix of the icon upload token.
     */
    private String tokenizer() {
        return "UPLOAD_TOKEN_PLACEHOLDER";
    }

}
