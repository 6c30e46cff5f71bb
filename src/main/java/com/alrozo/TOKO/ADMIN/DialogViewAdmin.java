/*
 * Shows a full-screen, read-only profile of one staff account, built entirely from the arguments
 * Bundle. Its buttons open DialogEditAdmin for the same id_karyawan, change the password in a
 * small popup, copy the login link, or delete the account after a confirmation. The password
 * change and the deletion go through OkhttpRequester as tasks 1 and 2, and onTaskCompleted checks
 * each reply with GueUtils.cek_status. The popup is kept in welcomep so that the task 1 reply can
 * close it. A successful deletion closes this dialog and reports "hapus" to the hosting activity.
 */
package com.alrozo.TOKO.ADMIN;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.ISelectedData;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class DialogViewAdmin extends DialogFragment implements AsyncTaskCompleteListener {
    /**
     * The Bundle passed in by the caller. Every displayed value and every request id is read from
     * it.
     */
    Bundle argument;
    TextView txt_nama_karyawan, txt_username, txt_tanggal_daftar, txt_tanggal_login,txt_hak_akses,txt_akun_aktif,txt_link;
    /**
     * The password popup, created anew on each tap of the change-password button. The task 1 reply
     * closes whichever popup was created last.
     */
    Dialog welcomep;
    ImageView gambar_admin;
    Button btn_informasi,btn_ganti_pass,btn_hapus_akun;
    ImageButton duplikat_link;
    ISelectedData mCallback;

    public DialogViewAdmin() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_view_admin, container, false);
        ImageButton button_close = view.findViewById(R.id.button_close);
        // Without arguments the dialog dismisses itself, shows an error toast and returns the bare
        // layout before any listener is attached.
        if (getArguments() != null) {
            argument = this.getArguments();
            gambar_admin = view.findViewById(R.id.gambar_admin);
            txt_nama_karyawan = view.findViewById(R.id.txt_nama_karyawan);
            txt_username = view.findViewById(R.id.txt_username);
            txt_tanggal_daftar = view.findViewById(R.id.txt_tanggal_daftar);
            txt_tanggal_login = view.findViewById(R.id.txt_tanggal_login);
            txt_hak_akses = view.findViewById(R.id.txt_hak_akses);
            txt_akun_aktif = view.findViewById(R.id.txt_akun_aktif);
            btn_informasi = view.findViewById(R.id.btn_informasi);
            btn_ganti_pass = view.findViewById(R.id.btn_ganti_pass);
            duplikat_link = view.findViewById(R.id.duplikat_link);
            btn_hapus_akun = view.findViewById(R.id.btn_hapus_akun);
            txt_link = view.findViewById(R.id.txt_link);
            // The shown username combines "username", "@" and "nama_package"; for example "budi"
            // and "toko" display as "budi@toko".
            txt_username.setText(argument.getString("username") + "@" + argument.getString("nama_package"));
            // The login link is built from the displayed text, so it carries the combined
            // username@package form as its user parameter.
            txt_link.setText("https://admin.tokoapp.example/?user=" + txt_username.getText().toString());
            txt_nama_karyawan.setText(argument.getString("nama_karyawan"));
            // An empty value or the literal text "null" both mean no photo, and the portfolio
            // drawable is shown instead.
            if (argument.getString("foto_profil_karyawan").equals("") || argument.getString("foto_profil_karyawan").equals("null")) {
                gambar_admin.setImageResource(R.drawable.portfolio);
            } else {
                Picasso.with(getActivity())
                        .load(argument.getString("foto_profil_karyawan"))
                        .placeholder(R.drawable.progress_image)
                        .into(gambar_admin);

            }
            txt_tanggal_daftar.setText(argument.getString("tanggal_daftar"));
            // A login date equal to this fixed all-zero text is shown as "Belum ada login" instead
            // of being displayed as a date.
            if(argument.getString("tanggal_login").equals("00  0000, Jam 00:00Wib")){
                txt_tanggal_login.setText("Belum ada login");
            }else{
                txt_tanggal_login.setText(argument.getString("tanggal_login"));
            }
            // Only the word "aktif" counts as active, and each state gets its own background
            // drawable.
            if(argument.getString("akun_aktif").equals("aktif")){
                txt_akun_aktif.setText("Aktif");
                txt_akun_aktif.setBackgroundResource(R.drawable.dikirim_text_background);
            }else{
                txt_akun_aktif.setText("Tidak Aktif");
                txt_akun_aktif.setBackgroundResource(R.drawable.return_text_background);
            }
            setHakAkses(txt_hak_akses,argument.getString("hak_akses"));
        } else {
            dismiss();
            Toasty.error(getActivity(), "Info admin tidak ditemukan").show();
            return view;
        }
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_informasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit dialog receives only id_karyawan and loads the rest itself. It is shown
                // through AdminActivity's fragment manager, so the host activity must be an
                // AdminActivity or the cast throws.
                DialogEditAdmin admin = new DialogEditAdmin();
                Bundle bundle = new Bundle();
                bundle.putString("id_karyawan",argument.getString("id_karyawan"));
                admin.setArguments(bundle);
                admin.show(((AdminActivity) getActivity()).getSupportFragmentManager(), "edit");
            }
        });
        btn_ganti_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestFeature must be called before setContentView, because Android rejects
                // window features once content has been added.
                welcomep = new Dialog(getActivity());
                welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View popupView = getLayoutInflater().inflate(R.layout.dialog_ganti_password, null);
                welcomep.setContentView(popupView);
                // A transparent window background leaves only the inflated layout visible around
                // the popup.
                welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                EditText txt_new_pass = popupView.findViewById(R.id.txt_new_pass);
                Button btn_password = popupView.findViewById(R.id.btn_password);
                btn_password.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ok becomes true only when the password is non-empty and at least 6
                        // characters long, and only then is it sent.
                        Boolean ok = false;
                        if (TextUtils.isEmpty(txt_new_pass.getText().toString())) {
                            txt_new_pass.setError("Masukkan password untuk login");
                            txt_new_pass.requestFocus();
                        } else if (txt_new_pass.getText().toString().length() < 6) {
                            txt_new_pass.setError("Minimal 6 karakter untuk password");
                            txt_new_pass.requestFocus();
                        } else {
                            ok = true;
                        }
                        if (ok) {
                            HashMap<String, String> apiParams;
                            apiParams = new HashMap<>();
                            apiParams.put("url", getString(R.string.help) + "toko/admin/password_admin.php");
                            apiParams.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                            apiParams.put("id_karyawan", argument.getString("id_karyawan"));
                            apiParams.put("password", txt_new_pass.getText().toString());
                            // Task number 1 routes the reply to the password branch of
                            // onTaskCompleted.
                            new OkhttpRequester(getActivity(), apiParams, 1, DialogViewAdmin.this);
                            GueUtils.showSimpleProgressDialog(getActivity());
                        }
                    }
                });
                welcomep.show();
            }
        });

        duplikat_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the full login link text to the system clipboard and confirms this with a
                // toast.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Link", txt_link.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toasty.success(getActivity(), "Link login telah disalin", Toast.LENGTH_LONG, true).show();
            }
        });

        btn_hapus_akun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete request is sent only from the "Hapus" button. "Batal" has no listener
                // and just closes the alert.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Hapus Akun")
                        .setMessage("Apa anda yakin ingin menghapus akun ini?")
                        .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<String, String> apiParams;
                                apiParams = new HashMap<>();
                                apiParams.put("url", getString(R.string.help) + "toko/admin/hapus_admin.php");
                                apiParams.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                                apiParams.put("id_karyawan", argument.getString("id_karyawan"));
                                // Task number 2 routes the reply to the deletion branch.
                                new OkhttpRequester(getActivity(), apiParams, 2, DialogViewAdmin.this);
                                GueUtils.showSimpleProgressDialog(getActivity());
                            }
                        })
                        .setNegativeButton("Batal", null)
                        .setIcon(R.drawable.ic_warning_48px)
                        .show();
            }
        });
        return view;
    }

    /**
     * Turns a JSON array of permission numbers into readable labels, where index 0 is "no
     * permission" and indexes 1 to 12 match the twelve checkboxes in DialogEditAdmin. For example,
     * "[1,3]" gives "Tambah Produk, Lihat Transaksi." and "[0]" gives "Tidak Ada Hak Akses.". A
     * comma goes only between entries and a period always ends the text. Text that is not a JSON
     * array shows the fallback label.
     */
    private void setHakAkses(TextView txt_hak_akses, String hak_akses){
        try{
            String [] hakakses = {"Tidak Ada Hak Akses","Tambah Produk","Edit/Hapus Produk","Lihat Transaksi","Hapus Transaksi","Ubah Status Transaksi","Lihat Info Member",
                    "Aktifkan Akun Member","Tambah Kategori","Edit Kategori","Chat dengan Member","Ubah saldo member","Konfigurasi Login dengan Google"};
            StringBuilder stringBuilder = new StringBuilder();
            JSONArray array = new JSONArray(hak_akses);
            for(int i = 0; i < array.length(); i++){
                stringBuilder.append(hakakses[array.optInt(i)]);
                if(i != array.length() - 1){
                    stringBuilder.append(", ");
                }
            }
            stringBuilder.append(".");
            txt_hak_akses.setText(stringBuilder);
        }catch (JSONException e){
            txt_hak_akses.setText("Tidak Ada Hak Akses.");
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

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

    @Override
    public void onTimeOut(int position) {

    }

    @Override
    public void onTaskCompleted(String response, int task) {
        // On success the popup closes; on failure it stays open with the typed password, so the
        // user can try again.
        if (task == 1) {
            if (GueUtils.cek_status(getActivity(), response)) {
                welcomep.dismiss();
                Toasty.success(getActivity(), "Password berhasil diganti", Toast.LENGTH_LONG).show();
            }else{
                Toasty.error(getActivity(), "Password gagal diganti", Toast.LENGTH_LONG).show();
            }
        }else if(task == 2){
            // On success this dialog closes first, then the host is told "hapus". On failure the
            // dialog stays open and only a toast is shown.
            if (GueUtils.cek_status(getActivity(), response)) {
                dismiss();
                mCallback.onSelectedData("hapus");
                Toasty.success(getActivity(), "Akun telah dihapus", Toast.LENGTH_LONG).show();
            }else{
                Toasty.error(getActivity(), "Akun gagal dihapus", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity is expected to implement ISelectedData so it can react to the
            // "hapus" result after a deletion.
            mCallback = (ISelectedData) activity;
        } catch (ClassCastException e) {
        }
    }
}
