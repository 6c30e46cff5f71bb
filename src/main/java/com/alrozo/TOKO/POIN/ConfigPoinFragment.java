/*
 * Loads the store's point-program settings from the server, shows them in a form, and lets the
 * user switch the feature on or off and save a point name and a point-to-balance conversion rate.
 * onCreateView binds the views and calls getDataPoin (request code 1), and onTaskCompleted
 * dispatches on the code: 1 fills the form and only then wires every listener, 2 handles the
 * on/off result, and 3 reports the save result. The switch_aktif flag is shared by the switch
 * listener, the dialog buttons and the code-2 failure branch. Code sets it to false before it
 * changes the switch itself, so the listener's next call only resets the flag and does not open
 * the confirmation dialog again.
 */
package com.alrozo.TOKO.POIN;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.PricingActivity;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONObject;

public class ConfigPoinFragment extends Fragment implements AsyncTaskCompleteListener {


    Switch switch_aktif_ref;
    LinearLayout linier_config_poin;
    Button btn_simpan_poin;
    EditText txt_nama_poin;
    CheckBox check_poin_convert;
    EditText txt_jumlah_poin_convert;
    EditTextCurrency txt_jumlah_saldo_convert;
    LinearLayout linier_poin_convert;
    ExpandableLayout layout_poin_apaitu;
    Button btn_poin_apaitu;
    Button btn_poin_bagaimana;
    ExpandableLayout layout_poin_bagaimana;
    NestedScrollView nested_poin;
    Button btn_poin_siapa;
    Button btn_poin_kapan;
    ExpandableLayout layout_poin_convert;
    Button btn_poin_convert;
    Button btn_poin_kesaldo;
    Button btn_poin_versi;
    Button btn_poin_panggil;
    Button btn_poin_selesaimasuk;
    ExpandableLayout layout_poin_siapa;
    ExpandableLayout layout_poin_kapan;
    ExpandableLayout layout_poin_kesaldo;
    ExpandableLayout layout_poin_versi;
    ExpandableLayout layout_poin_panggil;
    ExpandableLayout layout_poin_selesaimasuk;
    Button btn_poin_batal;
    ExpandableLayout layout_poin_batal;
    Button btn_poin_untung;
    ExpandableLayout layout_poin_untung;
    ProgressBar progress_poin;


    /**
     * When true, a switch change is taken as a user action and opens the confirmation dialog. When
     * false, the next listener call only restores it to true. Every place that sets it to false
     * makes sure a real state change follows, because setChecked on an unchanged state would not
     * call the listener and the flag would stay false.
     */
    Boolean switch_aktif = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_config_poin, container, false);
        switch_aktif_ref = view.findViewById(R.id.switch_aktif_ref);
        linier_config_poin = view.findViewById(R.id.linier_config_poin);
        btn_simpan_poin = view.findViewById(R.id.btn_simpan_poin);
        txt_nama_poin = view.findViewById(R.id.txt_nama_poin);
        check_poin_convert = view.findViewById(R.id.check_poin_convert);
        txt_jumlah_poin_convert = view.findViewById(R.id.txt_jumlah_poin_convert);
        txt_jumlah_saldo_convert = view.findViewById(R.id.txt_jumlah_saldo_convert);
        linier_poin_convert = view.findViewById(R.id.linier_poin_convert);
        layout_poin_apaitu = view.findViewById(R.id.layout_poin_apaitu);
        btn_poin_apaitu = view.findViewById(R.id.btn_poin_apaitu);
        btn_poin_bagaimana = view.findViewById(R.id.btn_poin_bagaimana);
        layout_poin_bagaimana = view.findViewById(R.id.layout_poin_bagaimana);
        nested_poin = view.findViewById(R.id.nested_poin);
        btn_poin_siapa = view.findViewById(R.id.btn_poin_siapa);
        btn_poin_kapan = view.findViewById(R.id.btn_poin_kapan);
        layout_poin_convert = view.findViewById(R.id.layout_poin_convert);
        btn_poin_convert = view.findViewById(R.id.btn_poin_convert);
        btn_poin_kesaldo = view.findViewById(R.id.btn_poin_kesaldo);
        btn_poin_versi = view.findViewById(R.id.btn_poin_versi);
        btn_poin_panggil = view.findViewById(R.id.btn_poin_panggil);
        btn_poin_selesaimasuk = view.findViewById(R.id.btn_poin_selesaimasuk);
        layout_poin_siapa = view.findViewById(R.id.layout_poin_siapa);
        layout_poin_kapan = view.findViewById(R.id.layout_poin_kapan);
        layout_poin_kesaldo = view.findViewById(R.id.layout_poin_kesaldo);
        layout_poin_versi = view.findViewById(R.id.layout_poin_versi);
        layout_poin_panggil = view.findViewById(R.id.layout_poin_panggil);
        layout_poin_selesaimasuk = view.findViewById(R.id.layout_poin_selesaimasuk);
        btn_poin_batal = view.findViewById(R.id.btn_poin_batal);
        layout_poin_batal = view.findViewById(R.id.layout_poin_batal);
        btn_poin_untung = view.findViewById(R.id.btn_poin_untung);
        layout_poin_untung = view.findViewById(R.id.layout_poin_untung);
        progress_poin = view.findViewById(R.id.progress_poin);
        getDataPoin();
        return view;
    }

    /**
     * Asks for the saved settings with request code 1; the answer is handled by the first branch
     * of onTaskCompleted.
     */
    public void getDataPoin() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("url", getString(R.string.endpoint) + "toko/poin/get_data.php");
        new HttpRequesterNew(getActivity(), params, 1, this);

    }

    @Override
    public void onTimeOut(int cose) {

    }

    @Override
    public void onTaskCompleted(String response, int request) {
        // This branch runs once per getDataPoin call and attaches every listener after filling the
        // form, so the setChecked calls made while filling cannot open the dialog.
        if (request == 1) {
            try {
                try {
                JSONObject all_data = new JSONObject(response);
                // A status other than "ok", or a missing data object, leaves the form as inflated,
                // but the listeners below are still attached.
                if (all_data.optString("status").equals("ok")) {
                    JSONObject data = all_data.optJSONObject("data");
                    if (data != null) {
                        if (data.optString("status_client").equals("aktif")) {
                            linier_config_poin.setVisibility(View.VISIBLE);
                        } else {
                            linier_config_poin.setVisibility(View.GONE);
                        }
                        // No listener is attached to the switch yet, so setting it here does not
                        // open the confirmation dialog.
                        switch_aktif_ref.setChecked(data.optString("status_client").equals("aktif"));
                        // GueUtils.statusPoin receives the same active flag the switch shows, so
                        // both match the server's value after loading.
                        GueUtils.statusPoin(getActivity(), data.optString("status_client").equals("aktif"));
                        // Android's optString returns the text "null" for a JSON null, so both
                        // that text and an empty name leave the field's own content in place.
                        if (!data.optString("nama_poin").equals("null") && !data.optString("nama_poin").equals("")) {
                            txt_nama_poin.setText(data.optString("nama_poin"));
                        }

                        // Cek apakah convert sudah di aktifkan
                        if (data.has("convert_saldo") && data.optJSONObject("convert_saldo")!=null) {
                            JSONObject convert_saldo = data.optJSONObject("convert_saldo");
                            check_poin_convert.setChecked(true);
                            linier_poin_convert.setVisibility(View.VISIBLE);
                            txt_jumlah_saldo_convert.setText(convert_saldo.optString("jumlah_saldo"));
                            txt_jumlah_poin_convert.setText(convert_saldo.optString("jumlah_poin"));
                        } else {
                            linier_poin_convert.setVisibility(View.GONE);
                        }

                    }
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                switch_aktif_ref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // A false flag means the change came from code reverting the switch, so no
                        // dialog is shown and the flag is re-armed for the next user tap.
                        if (switch_aktif) {
                            if (isChecked) {
                                showDialogAktifPoin("aktif");
                            } else {
                                showDialogAktifPoin("tidak_aktif");
                            }
                        } else {
                            switch_aktif = true;
                        }
                    }
                });

                // klik simpan settingan poin
                btn_simpan_poin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No progress dialog or request is started unless checkPoinConvert passes,
                        // so a failed check leaves only the field error and focus change.
                        if (checkPoinConvert()) {
                            GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan tunggu", "Menyimpan data pengaturan poin", false);
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("url", getString(R.string.endpoint) + "toko/poin/simpan_data.php");
                            // An empty name is left out of the request entirely rather than sent
                            // as an empty value.
                            if (!TextUtils.isEmpty(txt_nama_poin.getText().toString())) {
                                // penggunaan nama poin tidak wajib
                                params.put("nama_poin", txt_nama_poin.getText().toString());
                            }


                            // The conversion pair is sent only while the checkbox is ticked. The
                            // balance is taken from getCleanIntValueString, not from the displayed
                            // text of the currency field.
                            if (check_poin_convert.isChecked()) {
                                params.put("jumlah_poin", txt_jumlah_poin_convert.getText().toString());
                                params.put("jumlah_saldo", txt_jumlah_saldo_convert.getCleanIntValueString());
                            }

                            // Request code 3 only produces a success or error toast in
                            // onTaskCompleted.
                            new HttpRequesterNew(getActivity(), params, 3, ConfigPoinFragment.this);
                        }
                    }
                });

                // Berkaitan dengan convert
                check_poin_convert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unticking only hides the section; the typed values stay in the fields
                        // and are sent again if it is ticked before saving.
                        if (isChecked) {
                            linier_poin_convert.setVisibility(View.VISIBLE);
                        } else {
                            linier_poin_convert.setVisibility(View.GONE);
                        }
                    }
                });

                // Each FAQ button toggles only its own ExpandableLayout; these listeners share no
                // state.
                btn_poin_apaitu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Aksi Layout ini -----------------------------------
                        layout_poin_apaitu.toggle();

                    }
                });

                btn_poin_panggil.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Aksi Layout ini -----------------------------------
                        layout_poin_panggil.toggle();

                        // The 500 ms delay gives the toggled layout time to grow before the
                        // scroll, so fullScroll reaches the new bottom and the opened section ends
                        // up in view.
                        Handler handle = new Handler();
                        handle.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                nested_poin.post(new Runnable() {
                                    public void run() {
                                        nested_poin.fullScroll(NestedScrollView.FOCUS_DOWN);
                                    }
                                });
                            }
                        }, 500);

                    }
                });


                btn_poin_bagaimana.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Aksi Layout ini -----------------------------------
                        layout_poin_bagaimana.toggle();

                    }
                });

                btn_poin_siapa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Aksi Layout ini -----------------------------------
                        layout_poin_siapa.toggle();

                    }
                });

                btn_poin_kapan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Aksi Layout ini -----------------------------------
                        layout_poin_kapan.toggle();

                    }
                });

                btn_poin_kesaldo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Aksi Layout ini -----------------------------------
                        layout_poin_kesaldo.toggle();

                    }
                });

                btn_poin_versi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Aksi Layout ini -----------------------------------
                        layout_poin_versi.toggle();

                    }
                });

                btn_poin_convert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Aksi Layout ini -----------------------------------
                        layout_poin_convert.toggle();

                    }
                });

                btn_poin_selesaimasuk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Aksi Layout ini -----------------------------------
                        layout_poin_selesaimasuk.toggle();

                    }
                });

                btn_poin_batal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Aksi Layout ini -----------------------------------
                        layout_poin_batal.toggle();

                    }
                });

                btn_poin_untung.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Aksi Layout ini -----------------------------------
                        layout_poin_untung.toggle();

                    }
                });

                // Reached only if every listener above was set without an exception; otherwise the
                // outer catch skips it and the progress bar stays visible.
                progress_poin.setVisibility(View.INVISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (request == 2) {
            // The success message and the visibility of the settings block follow the switch's
            // current state, which is the state the user confirmed in the dialog.
            if (GueUtils.cekStatusRespon(response)) {

                Toasty.success(getActivity(), switch_aktif_ref.isChecked() ? "Fitur poin berhasil diaktifkan" : "Fitur poin berhasil dinonaktifkan", Toast.LENGTH_LONG).show();
                if (switch_aktif_ref.isChecked()) {
                    linier_config_poin.setVisibility(View.VISIBLE);
                } else {
                    linier_config_poin.setVisibility(View.GONE);
                }
            } else {
                Toasty.error(getActivity(), "Fitur poin gagal diaktifkan, pastikan sudah menggunakan paket " + "BISNIS", Toast.LENGTH_LONG).show();
                // The flag is cleared before the switch is flipped back, so the listener accepts
                // the revert silently. statusPoin then receives the reverted state, undoing the
                // value set when the request was sent.
                switch_aktif = false;
                switch_aktif_ref.setChecked(!switch_aktif_ref.isChecked());
                GueUtils.statusPoin(getActivity(), switch_aktif_ref.isChecked());
            }
        } else if (request == 3) {
            // Only a toast is shown here; the form keeps what the user typed whether the save
            // succeeded or not.
            if (GueUtils.cekStatusRespon(response)) {

                Toasty.success(getActivity(), "Pengaturan poin berhasil disimpan", Toast.LENGTH_LONG).show();
            } else {
                Toasty.error(getActivity(), "Gagal menyimpan data", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true whenever the conversion checkbox is unticked. Otherwise points must be at least
     * 1 and then the balance at least 1, checked in that order, so only the first failing field
     * gets the error and focus. For example, points "0" fails at once and the balance is not
     * looked at.
     */
    private boolean checkPoinConvert() {
        boolean valid = true;
        if (check_poin_convert.isChecked()) {
            if (TextUtils.isEmpty(txt_jumlah_poin_convert.getText().toString()) || Integer.parseInt(txt_jumlah_poin_convert.getText().toString()) < 1) {
                valid = false;
                txt_jumlah_poin_convert.setError("Masukkan jumlah minimal poin untuk di convert");
                txt_jumlah_poin_convert.requestFocus();
            } else {
                if (TextUtils.isEmpty(txt_jumlah_saldo_convert.getText().toString()) || txt_jumlah_saldo_convert.getCleanIntValue() < 1) {
                    valid = false;
                    txt_jumlah_saldo_convert.setError("Masukkan jumlah saldo hasil convert dari poin");
                    txt_jumlah_saldo_convert.requestFocus();
                }

            }
        }
        return valid;
    }

    /**
     * aksi is "aktif" when the switch was just turned on and "tidak_aktif" when it was turned off;
     * it chooses the dialog text and is sent as status_poin.
     */
    private void showDialogAktifPoin(String aksi) {
        //Instantiate builder variable
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String a_positive_button = "";
        if (aksi.equals("aktif")) {
            builder.setMessage("Sebelum menggunakan fitur poin ini, disarankan untuk membaca pertanyaan umum yang ada dibawah.");
            builder.setTitle("Aktifkan fitur poin?");
            a_positive_button = "Aktifkan Poin";
        } else {
            builder.setMessage("Data poin yang sudah dikumpulkan member tidak akan hilang.");
            builder.setTitle("Nonaktifkan fitur poin?");
            a_positive_button = "Nonaktifkan";
        }

        builder.setPositiveButton(a_positive_button, new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialog, int which) {
                // Any plan other than "bisnis" turns the switch back off if it is on, shows a
                // toast and opens PricingActivity. When deactivating, the switch is already off,
                // so nothing is reverted and the pricing screen still opens.
                String tipe_premium = GueUtils.tipePremium(getActivity());
                if (!tipe_premium.equals("bisnis")) {
                    if (switch_aktif_ref.isChecked()) {
                        switch_aktif = false;
                        switch_aktif_ref.setChecked(false);
                    }
                    Toasty.info(getActivity(), "Silahkan upgrade ke paket BISNIS terlebih dulu", Toast.LENGTH_LONG).show();
                    Intent a = new Intent(getActivity(), PricingActivity.class);
                    startActivity(a);
                    dialog.dismiss();
                } else {


                    // Membuat dialog baru
                    GueUtils.showSimpleProgressDialog(getActivity());
                    // Send Request
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("url", getString(R.string.endpoint) + "toko/poin/simpan_data.php");
                    // The requested state goes out under request code 2, and the outcome is
                    // handled in the second branch of onTaskCompleted.
                    params.put("status_poin", aksi);

                    // buat request baru
                    new HttpRequesterNew(getActivity(), params, 2, ConfigPoinFragment.this);
                    // The new state is recorded before the server replies; the failure branch of
                    // request code 2 reverts it.
                    GueUtils.statusPoin(getActivity(), aksi.equals("aktif"));
                }
            }
        });

        // Cancelling puts the switch back to where it was before the user's tap. "aktif" means it
        // was just turned on, so it goes back off, and the cleared flag keeps this from opening
        // the dialog again.
        builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {
                switch_aktif = false;
                if (aksi.equals("aktif")) {
                    switch_aktif_ref.setChecked(false);
                } else {
                    switch_aktif_ref.setChecked(true);
                }
            }
        });


        // Dismissing by back or by tapping outside is blocked, so the dialog can only close
        // through the two buttons. Each of them either sends the request or reverts the switch.
        builder.setCancelable(false);
        //Finally show the builder!
        builder.show();
    }
}
