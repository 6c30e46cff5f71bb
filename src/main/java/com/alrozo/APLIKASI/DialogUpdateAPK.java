/*
 * Full-screen dialog that shows the app's currently announced APK version next to the newest one
 * and lets the owner announce an update to members. Each resume hands request code 1, for
 * getUpdateAPK.php, to OkhttpRequester. Confirming the announce button hands over code 2, for
 * setUpdateAPK.php, with the release notes. Both requests show GueUtils' progress dialog and name
 * this fragment as listener. Replies come back to onTaskCompleted, which branches on the code to
 * fill the version labels, or to report the save and close.
 */
package com.alrozo.APLIKASI;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogUpdateAPK extends DialogFragment implements AsyncTaskCompleteListener {
    View view;
    Button info_apk,btn_konfirmapk,info_caraapk;
    TextView txt_apk_sekarang,txt_apk_terbaru,txt_apkisnew,txt_catatan_rilis;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.dialog_updateapk, container, false);
        info_apk = view.findViewById(R.id.info_apk);
        txt_apk_sekarang =view.findViewById(R.id.txt_apk_sekarang);
        txt_apk_terbaru=view.findViewById(R.id.txt_apk_terbaru);
        txt_catatan_rilis=view.findViewById(R.id.txt_catatan_rilis);
        btn_konfirmapk=view.findViewById(R.id.btn_konfirmapk);
        info_caraapk=view.findViewById(R.id.info_caraapk);
        txt_apkisnew=view.findViewById(R.id.txt_apkisnew);


        ImageButton button_close =view.findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The two info buttons only show explanatory alerts and change no state.
        info_apk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("1.Seringkali anda menekan buat file apk untuk keperluan testing atau mengganti icon,nama app, dll yang tidak ada perubahan signifikan pada APK. Dengan fitur ini, anda dapat memutuskan versi apk mana yang perlu di infokan ke member untuk diupdate.\n\n2. Update APK ke playstore terkadang butuh waktu beberapa hari. Setelah update APK telah diterima oleh playstore, anda bisa menekan tombol dibawah untuk menginfokan ke member bahwa update telah tersedia dan dapat download melalui playstore.\n\n3. Jika anda tidak mengupload APK ke playstore, gunakan fitur ini untuk menginfokan bahwa update telah tersedia dan dapat download.")
                        .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        info_caraapk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("Ketika anda menekan tombol 'Buat File APK', maka secara otomatis versi APK akan bertambah.\n" +
                                "Hal ini membuat perubahan yang anda lakukan, termasuk penambahan fitur dan perbaikan bug dari alroZo tidak diketahui oleh member yang telah menginstal aplikasi anda sebelumnya.\n" +
                                "Untuk memberitahu bahwa APK perlu diupdate, anda cukup menekan tombol 'Infokan Update APK Ke Member' dibawah.\n\n" +
                                "Perlu di ingat bahwa ini merupakan fitur baru, APK yang telah dirilis sebelum fitur ini muncul tidak bisa mendapat info update APK ini.")
                        .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });


        btn_konfirmapk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation is only offered while the dialog is on screen, because its save
                // callback calls getString and getActivity.
                if(isVisible()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Infokan Update APK ke member?")
                            .setMessage("Jika APK telah tersedia di playstore, pastikan update APK telah diterima agar member dapat mengupdate langsung dari playstore.\n" +
                                    "Jika APK belum diupload ke playstore, member akan diarahkan ke halaman download APK.")
                            .setPositiveButton("Simpan Info Update", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    HashMap<String,String> postDataUpdate = new HashMap<>();
                                    // The endpoint is the base in R.string.help plus a path, the
                                    // same base the fetch in onResume uses.
                                    postDataUpdate.put("url", getString(R.string.help)+"aplikasi/setUpdateAPK.php");
                                    postDataUpdate.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));
                                    // The release notes are whatever txt_catatan_rilis shows when
                                    // the save button is pressed.
                                    postDataUpdate.put("catatan_rilis",txt_catatan_rilis.getText().toString());
                                    // Code 2 tags the reply so that onTaskCompleted treats it as
                                    // the save result.
                                    new OkhttpRequester(getActivity(), postDataUpdate, 2, DialogUpdateAPK.this);
                                    GueUtils.showSimpleProgressDialog(getActivity());
                                }
                            })
                            .setNegativeButton("Kembali", null).setIcon(R.drawable.ic_warning_48px).show();
                }
            }
        });



        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style is set before the dialog is created, as in the libur dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning to the dialog fetches the versions again.
        // isAdded guards getString and getActivity, which need an attached fragment.
        if(isAdded()){
            HashMap<String,String> postData = new HashMap<>();
            postData.put("url", getString(R.string.help)+"aplikasi/getUpdateAPK.php");
            postData.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));
            // Code 1 marks this as the version fetch.
            new OkhttpRequester(getActivity(), postData, 1, DialogUpdateAPK.this);
            GueUtils.showSimpleProgressDialog(getActivity());
        }
    }


    @Override
    public void onTimeOut(int kode) {

    }

    @Override
    public void onTaskCompleted(String response, int kode) {
        // Replies that arrive once the dialog is no longer visible are dropped.
        if (isVisible()) {
            if (kode == 1) {
                try {
                    JSONObject respon = new JSONObject(response);


                    // When versi is present, the latest label shows versi. The current label shows
                    // versi_aktif unless its text is "null", in which case versi is shown there
                    // too. For example, versi 12 and versi_aktif 10 shows 10 and 12 and makes the
                    // new-version notice visible; equal values leave the notice as it was.
                    if(respon.has("versi")){
                        if(respon.optString("versi_aktif").equals("null"))
                            txt_apk_sekarang.setText(respon.optString("versi"));
                        else {
                            txt_apk_sekarang.setText(respon.optString("versi_aktif"));
                            if(respon.optInt("versi")>respon.optInt("versi_aktif")){
                                txt_apkisnew.setVisibility(View.VISIBLE);
                            }
                        }
                        txt_apk_terbaru.setText(respon.optString("versi"));
                    } else{
                        // A response without "versi" shows a warning only when status_update is
                        // "none". Any other response leaves the fields unchanged.
                        if(respon.optString("status_update").equals("none")){
                            Toasty.warning(getActivity(), "Silahkan coba kembali", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not a JSON object shows a retry error.
                    Toasty.error(getActivity(), "Silahkan coba kembali", Toast.LENGTH_LONG).show();

                }

            } else if (kode == 2) {
                // Both outcomes close the dialog; only the toast differs, depending on
                // GueUtils.cek_status.
                if (GueUtils.cek_status(getActivity(), response)) {
                    Toasty.success(getActivity(), "Info update berhasil disimpan", Toast.LENGTH_LONG).show();
                    dismiss();
                }else {
                    Toasty.error(getActivity(), "Silahkan coba kembali", Toast.LENGTH_LONG).show();
                    dismiss();
                }
            }
        }


    }
}
