/*
 * Full-screen dialog that collects a new admin account and posts it to the server. The form holds
 * a username, a name, a password, an optional phone number and photo, and twelve access-right
 * checkboxes. Saving checks the fields in order and stops at the first problem, then sends one
 * request with service code 1. onTaskCompleted reads the reply and either reports "ok" or "gagal"
 * to the host through ISelectedData or marks a duplicate username in place. Photo picking runs
 * through an ImagePicker that gets its activity and permission results from this fragment's
 * callbacks and stores the picked path in path_admin.
 */
package com.alrozo.TOKO.ADMIN;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.IMAGEPICKER.ImagePicker;
import com.alrozo.IMAGEPICKER.OnImagePickedListener;
import com.alrozo.ISelectedData;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogAddAdmin extends DialogFragment implements AsyncTaskCompleteListener {

    EditText edit_username;
    EditText edit_namakaryawan;
    EditText password;
    EditText no_hp;
    ImageView simpan_admin;
    ImageView gambar_admin;

    ImagePicker imagePicker;
    /**
     * Path of the picked image. It is null until a picture is chosen and set back to null after a
     * successful save deletes the file.
     */
    String path_admin;

    CheckBox radiobox1;
    CheckBox radiobox2;
    CheckBox radiobox3;
    CheckBox radiobox4;
    CheckBox radiobox5;
    CheckBox radiobox6;
    CheckBox radiobox7;
    CheckBox radiobox8;
    CheckBox radiobox9;
    CheckBox checkBox10;
    CheckBox checkBox11;
    CheckBox checkBox12;
    /**
     * The list order fixes the numbers sent as access rights: index 0 is sent as "1" and index 11
     * as "12".
     */
    ArrayList<CheckBox> listdata_hakakses;

    /**
     * Set in onAttach only when the host activity implements ISelectedData.
     */
    ISelectedData mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_add_admin, container, false);
        ImageButton button_close = view.findViewById(R.id.button_close);
        edit_username = view.findViewById(R.id.edit_username);
        edit_namakaryawan = view.findViewById(R.id.edit_namakaryawan);
        password = view.findViewById(R.id.password);
        no_hp = view.findViewById(R.id.no_hp);
        simpan_admin = view.findViewById(R.id.simpan_admin);
        gambar_admin = view.findViewById(R.id.gambar_admin);

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        initialize(view);

        simpan_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks form one else-if chain, so only the first failing field gets an error
                // and focus. For example, an empty username with a short password flags only the
                // username.
                Boolean ok = true;
                if (TextUtils.isEmpty(edit_username.getText().toString())) {
                    edit_username.setError("Masukkan username untuk login");
                    edit_username.requestFocus();
                    ok = false;
                } else if (TextUtils.isEmpty(edit_namakaryawan.getText().toString())) {
                    edit_namakaryawan.setError("Masukkan nama admin/karyawan");
                    edit_namakaryawan.requestFocus();
                    ok = false;
                } else if (TextUtils.isEmpty(password.getText().toString())) {
                    password.setError("Masukkan password untuk login");
                    password.requestFocus();
                    ok = false;
                } else if (password.getText().toString().length() < 6) {
                    password.setError("Minimal 6 karakter untuk password");
                    password.requestFocus();
                    ok = false;
                }

                // Access rights are sent as 1-based checkbox positions; "0" means none selected
                JSONArray array_hakakses = new JSONArray();
                // For example, checking boxes 2 and 10 gives ["2","10"]. The array is built even
                // when validation failed but is only sent when ok is true.
                for (int i = 0; i < listdata_hakakses.size(); i++) {
                    if (listdata_hakakses.get(i).isChecked()) {
                        array_hakakses.put(String.valueOf(i + 1));
                    }
                }
                if (array_hakakses.length() == 0) {
                    array_hakakses.put("0");
                }

                if (ok) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("url", getString(R.string.help) + "toko/admin/simpan_admin.php");
                    params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                    params.put("id_client", GueUtils.id_client(getActivity()));
                    // The access rights travel as the JSON text of the array inside one string
                    // parameter.
                    params.put("hak_akses", array_hakakses.toString());
                    params.put("username", edit_username.getText().toString());
                    params.put("nama_karyawan", edit_namakaryawan.getText().toString());
                    params.put("password", password.getText().toString());
                    // The photo and phone keys are added only when they have values, so otherwise
                    // the request does not include them at all.
                    if (path_admin != null && !path_admin.equals("")) {
                        params.put("filename", path_admin);
                    }
                    if (!TextUtils.isEmpty(no_hp.getText().toString())) {
                        params.put("no_hp", no_hp.getText().toString());
                    }

                    // Code 1 matches the only branch handled in onTaskCompleted, and the progress
                    // dialog is shown right after the request starts.
                    new OkhttpRequester(getActivity(), params, 1, DialogAddAdmin.this);
                    GueUtils.showSimpleProgressDialog(getActivity(), "", "Sedang membuat admin webiste", false);
                }
            }
        });

        gambar_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is built on every tap and kept in the field, so onActivityResult
                // and onRequestPermissionsResult reach the same instance.
                imagePicker = new ImagePicker(getActivity(), getTargetFragment(), new OnImagePickedListener() {
                    @Override
                    public void onImagePicked(Uri imageUri) {
                        gambar_admin.setImageURI(imageUri);
                        // The URI's path is kept as a plain file path, which is later sent as
                        // "filename" and used to delete the file after saving.
                        path_admin = imageUri.getPath();
                    }
                });
                imagePicker.setWithImageCrop(1, 1, 400, 400);
                imagePicker.choosePicture(true);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        if (serviceCode == 1) {
            try {
                JSONObject parent = new JSONObject(response);
                parent.toString().replace("\\", "");
                JSONArray array_parent = parent.getJSONArray("data");
                // Only the first element of the "data" array decides the outcome.
                JSONObject objectnya = array_parent.getJSONObject(0);
                if (objectnya.optString("status").equals("ok")) {
                    // After a successful save the local picked image file is deleted, then "ok"
                    // makes AdminActivity reload its list.
                    if (path_admin != null) {
                        File file = new File(path_admin);
                        if (file.exists()) {
                            file.delete();
                            path_admin = null;
                        }
                    }
                    mCallback.onSelectedData("ok");
                    dismiss();
                } else {
                    // A duplicate username keeps the dialog open with the error on the username
                    // field, so the user can change it and save again.
                    if (objectnya.optString("status").equals("duplicate")) {
                        edit_username.setError("Username ini sudah dipakai, silahakan coba yang lain");
                        edit_username.requestFocus();
                    } else {
                        mCallback.onSelectedData("gagal");
                        dismiss();
                    }
                }
            } catch (JSONException e) {
                // A reply that cannot be parsed is reported to the host as "gagal", the same as a
                // failed save.
                mCallback.onSelectedData("gagal");
                dismiss();
            }
        }
    }

    @Override
    public void onTimeOut(int serviceCode) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imagePicker != null) {
            // Results are handed to the picker only once a photo tap has created it.
            imagePicker.handleActivityResult(resultCode, requestCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission outcome goes to the picker created by the photo tap.
        imagePicker.handlePermission(requestCode, grantResults);
    }

    private void initialize(View view) {
        // The list is rebuilt on every onCreateView, and the order of the adds below gives each
        // box its number.
        listdata_hakakses = new ArrayList<>();
        radiobox1 = view.findViewById(R.id.checkBox1);
        radiobox2 = view.findViewById(R.id.checkBox2);
        radiobox3 = view.findViewById(R.id.checkBox3);
        radiobox4 = view.findViewById(R.id.checkBox4);
        radiobox5 = view.findViewById(R.id.checkBox5);
        radiobox6 = view.findViewById(R.id.checkBox6);
        radiobox7 = view.findViewById(R.id.checkBox7);
        radiobox8 = view.findViewById(R.id.checkBox8);
        radiobox9 = view.findViewById(R.id.checkBox9);
        checkBox10 = view.findViewById(R.id.checkBox10);
        checkBox11 = view.findViewById(R.id.checkBox11);
        checkBox12 = view.findViewById(R.id.checkBox12);
        listdata_hakakses.add(radiobox1);
        listdata_hakakses.add(radiobox2);
        listdata_hakakses.add(radiobox3);
        listdata_hakakses.add(radiobox4);
        listdata_hakakses.add(radiobox5);
        listdata_hakakses.add(radiobox6);
        listdata_hakakses.add(radiobox7);
        listdata_hakakses.add(radiobox8);
        listdata_hakakses.add(radiobox9);
        listdata_hakakses.add(checkBox10);
        listdata_hakakses.add(checkBox11);
        listdata_hakakses.add(checkBox12);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (ISelectedData) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen theme is set in onCreate, before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window exists by onStart, so it is stretched to fill the screen in both
        // directions and given the slide animation here.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }
}
