/*
 * Shows a full-screen dialog for editing one staff account, identified by the "id_karyawan"
 * argument. As soon as the view is built it sends an "info" request (task 2), and the reply fills
 * the text fields, the photo, the active checkbox and the twelve permission checkboxes. The save
 * button checks the required fields, then sends a "save" request (task 1) carrying the permissions
 * as a JSON array of 1-based checkbox numbers. Both replies come back through onTaskCompleted and
 * are told apart by their task number. A photo picked through ImagePicker is remembered in
 * path_admin, sent with the save and deleted after a successful save.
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

import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.IMAGEPICKER.ImagePicker;
import com.alrozo.IMAGEPICKER.OnImagePickedListener;
import com.alrozo.ISelectedData;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogEditAdmin extends DialogFragment implements AsyncTaskCompleteListener {
    EditText edit_username,edit_namakaryawan,no_hp;
    ImageView gambar_admin,simpan_admin;
    CheckBox akun_aktif;
    ISelectedData mCallback;
    ImagePicker imagePicker;
    /**
     * Path of the last picked photo. It is null until a photo is picked and is reset to null once
     * that file is deleted after a successful save. It is sent as "filename" only when it is
     * non-null and non-empty.
     */
    String path_admin;
    /**
     * Permission checkboxes in a fixed order, where position j stands for permission number j+1.
     * The save handler and the info reply handler both rely on this same mapping.
     */
    ArrayList<CheckBox> listdata_hakakses;
    CheckBox radiobox1,radiobox2,radiobox3,radiobox4,radiobox5,radiobox6,radiobox7,radiobox8,radiobox9,checkBox10,checkBox11,checkBox12;
    public DialogEditAdmin() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_edit_admin, container, false);
        ImageButton button_close = view.findViewById(R.id.button_close);
        akun_aktif = view.findViewById(R.id.akun_aktif);
        edit_username = view.findViewById(R.id.edit_username);
        edit_namakaryawan = view.findViewById(R.id.edit_namakaryawan);
        no_hp = view.findViewById(R.id.no_hp);
        simpan_admin = view.findViewById(R.id.simpan_admin);
        gambar_admin = view.findViewById(R.id.gambar_admin_edit);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Must run before the info request below is sent and before any save click, because both
        // the reply handler and the save handler index into listdata_hakakses.
        initialize(view);
        simpan_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ok ends up true only when both username and name are filled, and only then is
                // the request sent.
                Boolean ok = false;
                if (TextUtils.isEmpty(edit_username.getText().toString())) {
                    edit_username.setError("Masukkan username untuk login");
                    edit_username.requestFocus();
                } else if (TextUtils.isEmpty(edit_namakaryawan.getText().toString())) {
                    edit_namakaryawan.setError("Masukkan nama admin/karyawan");
                    edit_namakaryawan.requestFocus();
                } else {
                    ok = true;
                }

                // The array is built from checkbox positions. With boxes 1 and 3 ticked it becomes
                // ["1","3"], and with none ticked it becomes ["0"], so the server never receives
                // an empty array.
                JSONArray array_hak_akses;
                array_hak_akses = new JSONArray();
                for (int j = 0; j < listdata_hakakses.size(); j++) {
                    if (listdata_hakakses.get(j).isChecked()) {
                        array_hak_akses.put(String.valueOf(j + 1));
                    }
                }
                if (array_hak_akses.length() == 0) {
                    array_hak_akses.put("0");
                }

                if (ok) {
                    HashMap<String, String> apiParams;
                    apiParams = new HashMap<>();
                    apiParams.put("url", getString(R.string.help) + "toko/admin/edit_admin.php");
                    apiParams.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                    apiParams.put("id_client", GueUtils.id_client(getActivity()));
                    // Requires the arguments Bundle to hold "id_karyawan"; DialogViewAdmin puts it
                    // there before showing this dialog.
                    apiParams.put("id_karyawan", getArguments().getString("id_karyawan"));
                    apiParams.put("tipe", "save");
                    apiParams.put("hak_akses", array_hak_akses.toString());
                    apiParams.put("username", edit_username.getText().toString());
                    apiParams.put("nama_karyawan", edit_namakaryawan.getText().toString());
                    if (path_admin != null) {
                        if (!path_admin.equals("")) {
                            apiParams.put("filename", path_admin);
                        }
                    }
                    apiParams.put("no_hp", no_hp.getText().toString());
                    // Sent as the text "true" or "false" from the checkbox, whereas the info reply
                    // reports the same flag as the word "aktif".
                    apiParams.put("aktif", String.valueOf(akun_aktif.isChecked()));
                    // Task number 1 routes the reply to the save branch of onTaskCompleted.
                    new OkhttpRequester(getActivity(), apiParams, 1, DialogEditAdmin.this);
                    GueUtils.showSimpleProgressDialog(getActivity());
                }
            }
        });
        
        gambar_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker replaces the field on each tap. onActivityResult and
                // onRequestPermissionsResult forward to this field, so results reach the most
                // recent picker.
                imagePicker = new ImagePicker(getActivity(), getTargetFragment(),new OnImagePickedListener() {
                    @Override
                    public void onImagePicked(Uri uri) {
                        gambar_admin.setImageURI(uri);
                        // Only the URI path is kept; it is later used both as the uploaded
                        // "filename" and as the file to delete after saving.
                        path_admin = uri.getPath();
                    }
                });
                imagePicker.setWithImageCrop(1,1,400,400);
                imagePicker.choosePicture(true);
            }
        });
        
        // The loading request is tagged 2 so that its reply takes the branch that fills the form
        // instead of the save branch.
        HashMap<String, String> apiParams;
        apiParams = new HashMap<>();
        apiParams.put("url", getString(R.string.help) + "toko/admin/edit_admin.php");
        apiParams.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        apiParams.put("id_karyawan", getArguments().getString("id_karyawan"));
        apiParams.put("tipe", "info");
        new OkhttpRequester(getActivity(), apiParams, 2, DialogEditAdmin.this);
        GueUtils.showSimpleProgressDialog(getActivity(),"","Mengambil Data",false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onTimeOut(int position) {

    }

    @Override
    public void onTaskCompleted(String response, int task) {
        // The save reply is expected as {"data":[{"status":...}]}. Only "ok" counts as success,
        // and anything else reports "gagal". Both outcomes close the dialog. A reply that does not
        // parse also reports "gagal" and closes the dialog.
        if (task == 1) {
            try {
                JSONObject obj = new JSONObject(response);
                obj.toString().replace("\\", "");
                JSONArray jsonArray = obj.getJSONArray("data");
                if (jsonArray.getJSONObject(0).optString("status").equals("ok")) {
                    // The picked file is deleted only when it still exists on disk, and path_admin
                    // is cleared only in that case.
                    if (path_admin != null) {
                        File fdelete = new File(path_admin);
                        if (fdelete.exists()) {
                            fdelete.delete();
                            path_admin = null;
                        }
                    }
                    mCallback.onSelectedData("edit");
                    dismiss();
                }else {
                    mCallback.onSelectedData("gagal");
                    dismiss();
                }
            } catch (JSONException e) {
                mCallback.onSelectedData("gagal");
                dismiss();
            }
        } else if (task == 2) {
            // The info reply is a flat JSON object. Missing keys read as empty strings through
            // optString, which leaves those fields blank.
            try {
                JSONObject obj = new JSONObject(response);
                obj.toString().replace("\\", "");
                edit_username.setText(obj.optString("username"));
                edit_namakaryawan.setText(obj.optString("nama_karyawan"));
                no_hp.setText(obj.optString("no_hp_karyawan"));
                // An empty value or the literal text "null" both mean there is no photo, so the
                // bundled placeholder image is shown instead of loading through Picasso.
                if (obj.optString("foto_profil_karyawan").equals("") || obj.optString("foto_profil_karyawan").equals("null")) {
                    gambar_admin.setImageResource(R.drawable.image);
                } else {
                    Picasso.with(getActivity())
                            .load(obj.optString("foto_profil_karyawan"))
                            .placeholder(R.drawable.progress_image)
                            .into(gambar_admin);

                }
                // Only the exact word "aktif" ticks the box; any other value leaves it as inflated
                // from the layout.
                if(obj.optString("akun_aktif").equals("aktif")){
                    akun_aktif.setChecked(true);
                }
                // hak_akses arrives as a JSON array inside a string. A first entry of 0 means no
                // permissions, so the loop is skipped. For example, "[2,5]" ticks the boxes at
                // list positions 1 and 4.
                JSONArray array = new JSONArray(obj.optString("hak_akses"));
                if(array.optInt(0) != 0) {
                    for (int i = 0; i < array.length(); i++) {
                        listdata_hakakses.get(array.optInt(i) - 1).setChecked(true);
                    }
                }
            } catch (JSONException e) {

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only once a picker exists, that is, after the photo has been
        // tapped at least once.
        if (imagePicker != null) {
            imagePicker.handleActivityResult(resultCode, requestCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imagePicker.handlePermission(requestCode,grantResults);
    }

    /**
     * Gathers the twelve checkboxes. The order of the add calls fixes which permission number each
     * box stands for (checkBox1 is 1, checkBox12 is 12).
     */
    private void initialize(View view){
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
            // The hosting activity receives "edit" or "gagal" through this callback when the save
            // reply arrives.
            mCallback = (ISelectedData) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the full-screen dialog theme; onStart then stretches the window to fill the screen.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog can be null when the fragment is not being shown as a dialog, so the window is
        // only sized when one exists.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }
}
