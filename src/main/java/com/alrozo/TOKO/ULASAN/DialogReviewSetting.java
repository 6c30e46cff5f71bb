/*
 * Holds a full-screen dialog for the shop's review and testimonial settings. On its first
 * `onStart` it requests the stored settings with request code 1. `onTaskCompleted` fills the
 * switches, checkboxes and radio group from the reply, then attaches the image-permission
 * listeners. The save button packs the controls into nested JSON and sends it with request code 2.
 * The reply closes the dialog with a success or error toast. Ticking either image checkbox on the
 * free plan shows an upgrade prompt, and closing that prompt unticks the box.
 */
package com.alrozo.TOKO.ULASAN;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.PricingActivity;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONObject;

public class DialogReviewSetting extends DialogFragment implements AsyncTaskCompleteListener {


    CheckBox check_review_transaksi, check_review_produk, check_ulasan_gambar, check_testimoni_gambar, check_review_riwayat;
    RadioGroup grup_ulasan_tampil;
    Switch switch_testimoni, switch_ulasan;
    ImageView simpan_review_setting;

    Boolean login = true;
    /**
     * Set after the first fetch. `onStart` runs again each time the screen returns, for example
     * after `PricingActivity` is closed, and this flag stops a reload from overwriting edits the
     * user has not saved.
     */
    Boolean loaded = false;

    TextView txt_testimoni_aktif;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_review_setting, container, false);
        ImageButton close = (ImageButton)rootView.findViewById(R.id.button_close);

        simpan_review_setting = (ImageView) rootView.findViewById(R.id.simpan_review_setting) ;
        switch_testimoni = (Switch) rootView.findViewById(R.id.switch_testimoni) ;
        switch_ulasan = (Switch) rootView.findViewById(R.id.switch_ulasan) ;
        check_testimoni_gambar = (CheckBox) rootView.findViewById(R.id.check_testimoni_gambar) ;
        check_ulasan_gambar = (CheckBox) rootView.findViewById(R.id.check_ulasan_gambar) ;
        check_review_transaksi = (CheckBox) rootView.findViewById(R.id.check_review_transaksi) ;
        check_review_produk = (CheckBox) rootView.findViewById(R.id.check_review_produk) ;
        grup_ulasan_tampil = (RadioGroup) rootView.findViewById(R.id.grup_ulasan_tampil) ;

        check_review_riwayat = (CheckBox) rootView.findViewById(R.id.check_review_riwayat) ;

        txt_testimoni_aktif = (TextView) rootView.findViewById(R.id.txt_testimoni_aktif);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Reads every control at the moment of the click. Values not yet loaded from the server
        // are sent as they stand on screen.
        simpan_review_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    HashMap<String, String> postData = new HashMap<>();
                    // The endpoint is the base string resource `R.string.help` followed by a fixed
                    // path. The shop is identified by `id_aplikasi`.
                    postData.put("url", getString(R.string.help) + "toko/ulasan/set_setting_ulasan.php");
                    postData.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));

                    JSONObject data_ulasan = new JSONObject();
                    data_ulasan.put("ulasan_aktif", switch_ulasan.isChecked());
                    data_ulasan.put("transaksi", check_review_transaksi.isChecked());
                    data_ulasan.put("produk", check_review_produk.isChecked());
                    data_ulasan.put("riwayat", check_review_riwayat.isChecked());
                    data_ulasan.put("izinkan_gambar", check_ulasan_gambar.isChecked());
                    // Maps the checked radio button to a number: `radio_ulasan_2` gives 2,
                    // `radio_ulasan_1` gives 1, and anything else gives 0. That includes no
                    // selection, since `getCheckedRadioButtonId` then returns -1.
                    if(grup_ulasan_tampil.getCheckedRadioButtonId()==R.id.radio_ulasan_2){
                        data_ulasan.put("radio_ulasan_view", 2);
                    }else if(grup_ulasan_tampil.getCheckedRadioButtonId()==R.id.radio_ulasan_1){
                        data_ulasan.put("radio_ulasan_view", 1);
                    }else{
                        data_ulasan.put("radio_ulasan_view", 0);
                    }


                    JSONObject data_testimoni = new JSONObject();
                    data_testimoni.put("testimoni_aktif", switch_testimoni.isChecked());
                    data_testimoni.put("izinkan_gambar", check_testimoni_gambar.isChecked());

                    // The JSON has the shape `{"ulasan":{...},"testimoni":{...}}`, with the same
                    // keys that `onTaskCompleted` reads back on load.
                    JSONObject data_json = new JSONObject();
                    data_json.put("ulasan", data_ulasan);
                    data_json.put("testimoni", data_testimoni);

                    // The nested object travels as a single string form field, not as a JSON body.
                    postData.put("data_json", data_json.toString());

                    // Request code 2 routes the reply to the save branch of `onTaskCompleted`.
                    OkhttpRequester okhttpRequester = new OkhttpRequester(getActivity(), postData, 2,  DialogReviewSetting.this);
                    GueUtils.showSimpleProgressDialog(getActivity(), "", "Menyimpan pengaturan ulasan", false);
                }catch (Exception e){

                }

            }
        });

        // This listener is attached in `onCreateView`, before the settings load. A `setChecked`
        // during loading that changes the switch state also runs it and shows the toast. When the
        // switch is off, the notice is shown only if the verified status is anything other than 4.
        switch_testimoni.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    txt_testimoni_aktif.setVisibility(View.GONE);
                }else{
                    if(GueUtils.getStatusVerified(getActivity())!=4) {
                        txt_testimoni_aktif.setVisibility(View.VISIBLE);
                    }
                }
                Toasty.info(getActivity(), "Buka aplikasi olshop dua kali untuk melihat perubahan", Toast.LENGTH_SHORT).show();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onTaskCompleted(String result, int requestCode) {

        // Request code 1 is the settings fetch started in `onStart`.
        if(requestCode==1){
            try {
                JSONObject status = new JSONObject(result);
                if(status.has("data_json")){


                    // `data_json` is itself a JSON string inside the reply, so it is parsed a
                    // second time.
                    JSONObject data_json = new JSONObject(status.optString("data_json"));

                    // A missing "ulasan" or "testimoni" section leaves those controls at their
                    // layout defaults.
                    if(data_json.has("ulasan")){
                        JSONObject data_ulasan = data_json.getJSONObject("ulasan");
                        check_review_produk.setChecked(data_ulasan.optBoolean("produk"));
                        check_review_transaksi.setChecked(data_ulasan.optBoolean("transaksi"));
                        check_review_riwayat.setChecked(data_ulasan.optBoolean("riwayat"));
                        check_ulasan_gambar.setChecked(data_ulasan.optBoolean("izinkan_gambar"));
                        switch_ulasan.setChecked(data_ulasan.optBoolean("ulasan_aktif"));

                        // `optInt` yields 0 for a missing key, so an absent value selects
                        // `radio_ulasan_0`.
                        if(data_ulasan.optInt("radio_ulasan_view")==2) {
                            grup_ulasan_tampil.check(R.id.radio_ulasan_2);
                        }else if(data_ulasan.optInt("radio_ulasan_view")==1) {
                            grup_ulasan_tampil.check(R.id.radio_ulasan_1);
                        }else{
                            grup_ulasan_tampil.check(R.id.radio_ulasan_0);
                        }
                    }


                    if(data_json.has("testimoni")){
                        JSONObject data_testimoni = data_json.getJSONObject("testimoni");
                        switch_testimoni.setChecked(data_testimoni.optBoolean("testimoni_aktif"));
                        check_testimoni_gambar.setChecked(data_testimoni.optBoolean("izinkan_gambar"));
                    }
                }

                // The image-permission listeners are attached only after the loaded values are
                // set. That way, restoring a ticked box does not pop the upgrade prompt on a free
                // plan. They sit inside the try; a parse failure reports an error and closes the
                // dialog.
                check_ulasan_gambar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // A box is left ticked without a prompt on any plan value other than
                        // "free". Both dialog buttons untick the box. That re-runs this listener
                        // with `b` false, so no second prompt appears.
                        if(b && GueUtils.tipePremium(getActivity()).equals("free")) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("Fitur upload gambar ulasan dapat digunakan pada paket LITE, PRO atau BISNIS.")
                                    .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(getActivity(), PricingActivity.class);
                                            getActivity().startActivity(intent);
                                            dialog.dismiss();
                                            check_ulasan_gambar.setChecked(false);

                                        }
                                    }).setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    check_ulasan_gambar.setChecked(false);
                                }
                            })
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                });

                check_testimoni_gambar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Same plan gate as the review-image box, applied to testimonial images.
                        if(b && GueUtils.tipePremium(getActivity()).equals("free")) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("Fitur upload gambar testimoni dapat digunakan pada paket LITE, PRO atau BISNIS.")
                                    .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(getActivity(), PricingActivity.class);
                                            getActivity().startActivity(intent);
                                            dialog.dismiss();
                                            check_testimoni_gambar.setChecked(false);
                                        }
                                    }).setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    check_testimoni_gambar.setChecked(false);
                                }
                            })
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                });




            }catch (Exception e){
                Toasty.error(getActivity(), "Gagal mengambil data pengaturan", Toast.LENGTH_LONG).show();
                dismiss();
            }
        }else if(requestCode == 2){

            if(GueUtils.cek_status(getActivity(), result)){
                Toasty.success(getActivity(), "Pengaturan berhasil disimpan", Toast.LENGTH_LONG).show();
                dismiss();
            }else{
                Toasty.error(getActivity(), "Pengaturan gagal disimpan", Toast.LENGTH_LONG).show();
                dismiss();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in `onCreate`, before the dialog is built, for the full-screen
        // theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // `getDialog` is null when the fragment is not shown as a dialog, so the window sizing is
        // skipped in that case.
        if (dialog != null)
        {
            // The window is forced to fill the screen, and the slide animation is applied.
            dialog.getWindow()
                    .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow()
                    .setWindowAnimations(R.style.AppTheme_Slide);
        }

        if(!loaded) {
            HashMap<String, String> postData = new HashMap<>();
            postData.put("url", getString(R.string.help) + "toko/ulasan/get_setting_ulasan.php");
            postData.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
            OkhttpRequester okhttpRequester = new OkhttpRequester(getActivity(), postData, 1, this);
            GueUtils.showSimpleProgressDialog(getActivity(), "", "Mengambil data pengaturan", false);
            loaded = true;
        }
    }

    @Override
    public void onTimeOut(int requestCode) {

    }
}
