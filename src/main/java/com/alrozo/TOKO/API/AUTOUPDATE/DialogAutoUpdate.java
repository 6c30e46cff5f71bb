/*
 * Dialog for automatic price-update options: a passive auto-update switch plus one checkbox per
 * provider (digiflazz, okeconnect), each with a summary line. The caller must call getData after
 * construction. Its reply (request code 1) arrives in onTaskCompleted, which binds the views,
 * restores the saved state, and only then attaches listeners and fills in the summaries. Checking
 * a provider opens DialogSetNilaiAutoUpdate on that provider's ClassSettingAutoUpdate, and
 * unchecking confirms a delete sent by hapusSetting. The switch saves through simpanAutoUpdate,
 * and hapusSetting and simpanAutoUpdate both use request code 2. The switch_mem flag, shared by
 * all three controls, lets code revert a toggle without re-running its listener.
 */
package com.alrozo.TOKO.API.AUTOUPDATE;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;
import com.alrozo.TOKO.API.WrapperFragment;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONObject;

public class DialogAutoUpdate extends Dialog implements AsyncTaskCompleteListener {
    Activity activity;
    View inflatedView;
    Switch swith_autoupdate_pasif;
    CheckBox check_autoupdate_okeconnect, check_autoupdate_digiflazz;
    TextView txt_setting_update_digi, txt_setting_update_okeconnect;
    Button info_autoupdate;
    ClassSettingAutoUpdate setting_okeconnect, setting_digiflazz;
    // false while a toggle is being reverted in code, so the listener skips that one change
    Boolean switch_mem = true;


    /**
     * Only inflates and sets the layout, and view fields stay null until bindView runs from the
     * getData reply. requestWindowFeature has to come before setContentView, and the transparent
     * window background lets the layout's own shape show.
     */
    public DialogAutoUpdate(WrapperFragment parent) {
        super(parent.getContext());
        this.activity = parent.getActivity();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflatedView = getLayoutInflater().inflate(R.layout.dialog_setting_autoupdate, null);
        setContentView(inflatedView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Looks up every control in the inflated layout; it is called from onTaskCompleted rather than
     * the constructor, so nothing may use these fields before then.
     */
    private void bindView() {
        swith_autoupdate_pasif = inflatedView.findViewById(R.id.swith_autoupdate_pasif);
        check_autoupdate_okeconnect = inflatedView.findViewById(R.id.check_autoupdate_okeconnect);
        check_autoupdate_digiflazz = inflatedView.findViewById(R.id.check_autoupdate_digiflazz);

        txt_setting_update_digi = inflatedView.findViewById(R.id.txt_setting_update_digi);
        txt_setting_update_okeconnect = inflatedView.findViewById(R.id.txt_setting_update_okeconnect);
        info_autoupdate = inflatedView.findViewById(R.id.info_autoupdate);
    }

    /**
     * Registers the three toggle listeners and the info button. Each toggle handler checks
     * switch_mem first: when it is false, the change came from code reverting a cancelled action,
     * so the handler only sets the flag back to true.
     */
    private void initView() {

        check_autoupdate_digiflazz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (switch_mem) {
                    if (isChecked) {
                        // A fresh provider setting has a null type and value; onCancel uses that
                        // null type to tell it apart from a saved setting.
                        if (setting_digiflazz == null) {
                            setting_digiflazz = new ClassSettingAutoUpdate(null, null, "digiflazz");
                        }
                        DialogSetNilaiAutoUpdate dialogSetNilaiAutoUpdate = new DialogSetNilaiAutoUpdate(activity);
                        dialogSetNilaiAutoUpdate.initView(setting_digiflazz);
                        dialogSetNilaiAutoUpdate.setOnSettingUpdated(new OnSettingUpdated() {
                            @Override
                            public void settingNew(ClassSettingAutoUpdate setting) {
                                // Replaces the provider's setting with the returned one and
                                // refreshes the summary text; the checkbox stays checked.
                                setting_digiflazz = setting;
                                updateData();
                            }

                            @Override
                            public void onCancel() {
                                // Drops the setting only if it was never configured and keeps a
                                // saved one, then unchecks with switch_mem false so this uncheck
                                // does not open the delete confirmation.
                                if (setting_digiflazz.getTipe_perubahan() == null) setting_digiflazz = null;
                                switch_mem = false;
                                check_autoupdate_digiflazz.setChecked(false);
                            }
                        });
                        dialogSetNilaiAutoUpdate.show();

                    } else {
                        // Unchecking asks before deleting; the dialog cannot be cancelled, so the
                        // user must pick a button and the checkbox state is settled either way.
                        new AlertDialog.Builder(getContext()).setMessage("Hapus setting auto update digiflazz?").setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                hapusSetting("digiflazz");
                                setting_digiflazz = null;
                                txt_setting_update_digi.setVisibility(View.GONE);
                            }
                        }).setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Re-checks the box to undo the user's uncheck; with switch_mem
                                // false, the listener skips this change instead of reopening the
                                // value dialog.
                                switch_mem = false;
                                check_autoupdate_digiflazz.setChecked(true);
                            }
                        }).setCancelable(false).show();

                    }
                } else {
                    switch_mem = true;
                }

            }
        });

        // Same flow as the digiflazz checkbox, using the okeconnect setting, summary line and
        // provider name.
        check_autoupdate_okeconnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (switch_mem) {
                    if (isChecked) {
                        if (setting_okeconnect == null) {
                            setting_okeconnect = new ClassSettingAutoUpdate(null, null, "okeconnect");
                        }
                        DialogSetNilaiAutoUpdate dialogSetNilaiAutoUpdate = new DialogSetNilaiAutoUpdate(activity);
                        dialogSetNilaiAutoUpdate.initView(setting_okeconnect);
                        dialogSetNilaiAutoUpdate.setOnSettingUpdated(new OnSettingUpdated() {
                            @Override
                            public void settingNew(ClassSettingAutoUpdate setting) {
                                setting_okeconnect = setting;
                                updateData();
                            }

                            @Override
                            public void onCancel() {
                                if (setting_okeconnect.getTipe_perubahan() == null) setting_okeconnect = null;
                                switch_mem = false;
                                check_autoupdate_okeconnect.setChecked(false);
                            }
                        });
                        dialogSetNilaiAutoUpdate.show();

                    } else {
                        new AlertDialog.Builder(getContext()).setMessage("Hapus setting auto update okeconnect?").setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                hapusSetting("okeconnect");
                                setting_okeconnect = null;
                                txt_setting_update_okeconnect.setVisibility(View.GONE);
                            }
                        }).setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch_mem = false;
                                check_autoupdate_okeconnect.setChecked(true);
                            }
                        }).setCancelable(false).show();

                    }
                } else {
                    switch_mem = true;
                }

            }
        });

        // The passive switch has no local setting object: confirming sends the new status straight
        // to the server, and cancelling flips the switch back with switch_mem false.
        swith_autoupdate_pasif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (switch_mem) {
                    if (isChecked) {
                        new AlertDialog.Builder(getContext()).setMessage("Aktifkan auto update pasif?").setPositiveButton("Aktifkan", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                simpanAutoUpdate("pasif", "aktif");
                            }
                        }).setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch_mem = false;
                                swith_autoupdate_pasif.setChecked(false);
                            }
                        }).setCancelable(false).show();

                    } else {
                        new AlertDialog.Builder(getContext()).setMessage("Nonaktifkan auto update pasif").setPositiveButton("Nonaktifkan", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                simpanAutoUpdate("pasif", "tidak_aktif");
                            }
                        }).setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch_mem = false;
                                swith_autoupdate_pasif.setChecked(true);

                            }
                        }).setCancelable(false).show();

                    }
                } else {
                    switch_mem = true;
                }
            }
        });

        info_autoupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Uri uri = Uri.parse("https://shortlink.example/setting_autoupdate");

                // Opens the setup help page in whatever app handles ACTION_VIEW for that link.
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(uri);

                activity.startActivity(intent);
            }
        });


    }

    /**
     * Asks the server to delete one provider's setting by sending its name under "hapus"; the
     * reply comes back as request code 2 in onTaskCompleted. A progress dialog is shown right
     * after the request is started.
     */
    private void hapusSetting(String provider) {
        HashMap<String, String> data = new HashMap<>();
        data.put("url", getContext().getString(R.string.endpoint) + "toko/api/autoupdate/simpan_global.php");
        data.put("hapus", provider);
        new HttpRequesterNew(activity, data, 2, this);
        GueUtils.showSimpleProgressDialog(getContext());

    }

    /**
     * Saves a global mode, here "pasif" with "aktif" or "tidak_aktif", to the same endpoint and
     * with the same request code as hapusSetting, so both replies share one success message.
     */
    private void simpanAutoUpdate(String cara, String status) {
        HashMap<String, String> data = new HashMap<>();
        data.put("url", getContext().getString(R.string.endpoint) + "toko/api/autoupdate/simpan_global.php");
        data.put("status", status);
        data.put("cara", cara);
        new HttpRequesterNew(activity, data, 2, this);
        GueUtils.showSimpleProgressDialog(getContext());

    }

    /**
     * Shows the summary for each provider that has a setting, and never hides a line, so the
     * delete handlers hide their own. Type "persen" reads as a percentage: value "5" gives
     * "...sebesar 5% dari harga produk". Any other type is shown as a margin amount formatted by
     * GueUtils.getAngkaHarga.
     */
    private void updateData() {
        if (setting_digiflazz != null) {
            txt_setting_update_digi.setVisibility(View.VISIBLE);
            if (setting_digiflazz.getTipe_perubahan().equals("persen")) {
                txt_setting_update_digi.setText("Harga produk akan diupdate sebesar " + setting_digiflazz.getNilai() + "% dari harga produk");

            } else {
                txt_setting_update_digi.setText("Margin keuntungan produk sebesar " + GueUtils.getAngkaHarga(setting_digiflazz.getNilai()));
            }
        }

        if (setting_okeconnect != null) {
            txt_setting_update_okeconnect.setVisibility(View.VISIBLE);
            if (setting_okeconnect.getTipe_perubahan().equals("persen")) {
                txt_setting_update_okeconnect.setText("Harga produk akan diupdate sebesar " + setting_okeconnect.getNilai() + "% dari harga produk");

            } else {
                txt_setting_update_okeconnect.setText("Margin keuntungan produk sebesar " + GueUtils.getAngkaHarga(setting_okeconnect.getNilai()));
            }
        }
    }


    @Override
    public void onTaskCompleted(String response, int request_code) {
        // Code 1 is the initial load from getData. If the reply is not valid JSON, the exception
        // is caught before bindView, so the views are never bound and no listeners are attached.
        if (request_code == 1) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                bindView();
                if (jsonObject.optString("status").equals("ok")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data.optString("update_pasif").equals("aktif")) {
                        swith_autoupdate_pasif.setChecked(true);
                    } else {
                        swith_autoupdate_pasif.setChecked(false);
                    }
                    // setting_update holds a JSON object encoded as a string; an empty or literal
                    // "null" value means no provider settings are saved, and optString gives ""
                    // when the key is missing.
                    if (!data.optString("setting_update").equals("") && !data.optString("setting_update").equals("null")) {
                        JSONObject setting = new JSONObject(data.optString("setting_update"));
                        if (setting.has("digiflazz")) {
                            JSONObject digiflazz = setting.getJSONObject("digiflazz");
                            // Only a provider with status "aktif" gets a setting object and a
                            // checked box; any other status leaves both unset.
                            if (digiflazz.optString("status").equals("aktif")) {
                                setting_digiflazz = new ClassSettingAutoUpdate(digiflazz.optString("tipe"), digiflazz.optString("nilai"), "digiflazz");
                                // Checking the box here cannot open DialogSetNilaiAutoUpdate,
                                // because no listener has been set yet.
                                check_autoupdate_digiflazz.setChecked(true);
                            }
                        }
                        if (setting.has("okeconnect")) {
                            JSONObject okeconnect = setting.getJSONObject("okeconnect");
                            if (okeconnect.optString("status").equals("aktif")) {
                                setting_okeconnect = new ClassSettingAutoUpdate(okeconnect.optString("tipe"), okeconnect.optString("nilai"), "okeconnect");
                                check_autoupdate_okeconnect.setChecked(true);
                            }
                        }
                    }

                }
                // listeners are attached only after the saved state has been applied
                initView();
                updateData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (request_code == 2 || request_code == 3) {

            // Replies to save or delete requests (codes 2 and 3) only report success; when
            // GueUtils.cekStatusRespon returns false, nothing is shown here and the controls keep
            // their toggled state.
            if (GueUtils.cekStatusRespon(response)) {
                Toasty.success(getContext(), "Perubahan berhasil disimpan", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onTimeOut(int request_code) {
    }

    /**
     * Starts the load that builds the dialog's contents; it must be called for the views to be
     * bound, and its reply arrives as request code 1.
     */
    public void getData() {
        HashMap<String, String> data = new HashMap<>();
        data.put("url", getContext().getString(R.string.endpoint) + "toko/api/autoupdate/get_data.php");
        new HttpRequesterNew(activity, data, 1, this);
    }
}
