/*
 * Presents a screen of provider cards, each opening its own configuration dialog, plus buttons for
 * the PPOB provider setting and auto update. The setting button starts a request with code 1. Its
 * response arrives in onTaskCompleted, which parses it into setting_ppob, builds DialogSettingPPOB
 * with this fragment and shows the dialog when the status is "ok". onTaskCompleted also handles
 * code 2 (a save result), code 3 (a provider update merged into setting_ppob before the dialog is
 * shown again) and code 4 (an auto-update save result). Since setting_ppob and dialogSettingPPOB
 * are shared across these steps, code 3 depends on code 1 having run first.
 */
package com.alrozo.TOKO.API;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;
import com.alrozo.TOKO.API.APIGAMES.DialogApiGames;
import com.alrozo.TOKO.API.AUTOUPDATE.DialogAutoUpdate;
import com.alrozo.TOKO.API.CEKMUTASI.DialogCekMutasi;
import com.alrozo.TOKO.API.IPAYMU.DialogIpaymu;
import com.alrozo.TOKO.API.MIDTRANS.DialogMidtrans;
import com.alrozo.TOKO.API.OKECONNECT.DialogOkeConnect;
import com.alrozo.TOKO.API.PGBUILDER.DialogSettingPGBuilder;
import com.alrozo.TOKO.API.PGOKE.DialogPgoke;
import com.alrozo.TOKO.API.TOPUPKUY.DialogTopupKuy;
import com.alrozo.TOKO.API.TRIPAY.DialogTripay;
import com.alrozo.TOKO.API.WRAPPER.DialogDigiflazz;
import com.alrozo.TOKO.API.XENDIT.DialogXendit;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONObject;

public class WrapperFragment extends Fragment implements AsyncTaskCompleteListener{

    CardView card_digiflaz, card_paymu, card_midtrans, card_cekmutasi, card_topupkuy,
    card_xendit, card_tripay, card_orderkuota,card_pgoke, card_apigames
            ,card_multipg_builder;
    TextView status_digiflazz;
    ImageButton btn_setting_ppob, btn_auto_update;
    /**
     * Rebuilt on every parsed code 1 response, even one whose status is not "ok", and read again
     * by codes 2 and 3.
     */
    DialogSettingPPOB dialogSettingPPOB;
    /**
     * Last parsed setting response. It is null until the first code 1 response parses, is then
     * edited in place by code 3 and is exposed through getSetting_ppob.
     */
    JSONObject setting_ppob;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up here and listeners are attached in onViewCreated, so each card field
        // is already bound by the time a click can arrive.
        View view = inflater.inflate(R.layout.fragment_wrapper, container, false);
        card_digiflaz = view.findViewById(R.id.card_digiflaz);
        card_paymu = view.findViewById(R.id.card_paymu);
        status_digiflazz = view.findViewById(R.id.status_digiflazz);
        card_midtrans = view.findViewById(R.id.card_midtrans);
        card_cekmutasi = view.findViewById(R.id.card_cekmutasi);
        card_topupkuy = view.findViewById(R.id.card_topupkuy);
        btn_setting_ppob = view.findViewById(R.id.btn_setting_ppob);
        card_xendit = view.findViewById(R.id.card_xendit);
        card_tripay = view.findViewById(R.id.card_tripay);
        card_orderkuota = view.findViewById(R.id.card_orderkuota);
        card_pgoke = view.findViewById(R.id.card_pgoke);
        card_apigames = view.findViewById(R.id.card_apigames);
        card_multipg_builder = view.findViewById(R.id.card_multipg_builder);
        btn_auto_update = view.findViewById(R.id.btn_auto_update);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        card_digiflaz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the click when the fragment is detached or hidden, so no dialog is opened
                // without an activity. The cast below requires the host to be ApiActivity; any
                // other activity throws ClassCastException.
                if (getActivity() == null || !isVisible()){
                    return;
                }
                DialogDigiflazz dialog = new DialogDigiflazz();
                // Not cancelable, so a back press or an outside tap does not close it.
                dialog.setCancelable(false);
                dialog.show(((ApiActivity)getActivity()).getSupportFragmentManager(), "digiflazz");
            }
        });
        card_paymu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null || !isVisible()){
                    return;
                }
                DialogIpaymu dialog = new DialogIpaymu();
                dialog.setCancelable(false);
                dialog.show(((ApiActivity)getActivity()).getSupportFragmentManager(), "ipaymu");
            }
        });
        card_midtrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null || !isVisible()){
                    return;
                }
                DialogMidtrans dialog = new DialogMidtrans();
                dialog.setCancelable(false);
                dialog.show(((ApiActivity)getActivity()).getSupportFragmentManager(), "midtrans");
            }
        });
        card_cekmutasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null || !isVisible()){
                    return;
                }
                DialogCekMutasi dialog = new DialogCekMutasi();
                dialog.setCancelable(false);
                dialog.show(((ApiActivity)getActivity()).getSupportFragmentManager(), "cekmutasi");
            }
        });
        card_orderkuota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null || !isVisible()){
                    return;
                }
                DialogOkeConnect dialog = new DialogOkeConnect();
                dialog.setCancelable(false);
                dialog.show(((ApiActivity)getActivity()).getSupportFragmentManager(), "okeconnect");
            }
        });
        card_topupkuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null || !isVisible()){
                    return;
                }
                // Unlike most cards here, this dialog keeps the default cancelable setting. It is
                // shown through the activity's own fragment manager, so it needs no ApiActivity
                // cast.
                DialogTopupKuy dialog = new DialogTopupKuy();
                dialog.show(getActivity().getSupportFragmentManager(), "topupkuy");
            }
        });
        card_xendit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null || !isVisible()){
                    return;
                }
                DialogXendit dialog = new DialogXendit();
                dialog.setCancelable(false);
                dialog.show(((ApiActivity)getActivity()).getSupportFragmentManager(), "xendit");
            }
        });
        card_tripay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null || !isVisible()){
                    return;
                }
                DialogTripay dialog = new DialogTripay();
                dialog.setCancelable(false);
                dialog.show(((ApiActivity)getActivity()).getSupportFragmentManager(), "tripay");
            }
        });
        card_pgoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This card and those below it open their dialogs without the detached-or-hidden
                // check used above, so getActivity() must be non-null when they are clicked.
                DialogPgoke dialog = new DialogPgoke();
                dialog.setCancelable(false);
                dialog.show(((ApiActivity)getActivity()).getSupportFragmentManager(), "pgoke");
            }
        });

        card_apigames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogApiGames dialog = new DialogApiGames();
                dialog.show(getActivity().getSupportFragmentManager(), "apigames");
            }
        });

        btn_setting_ppob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches the current provider settings first; the dialog is opened later from the
                // code 1 response, not here.
                getDataSetting();
            }
        });

        card_multipg_builder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogSettingPGBuilder dialog = new DialogSettingPGBuilder();
                dialog.show(getActivity().getSupportFragmentManager(), "builder");
            }
        });

        btn_auto_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog receives this fragment, and getData is called before show, so loading
                // starts before the dialog appears.
                DialogAutoUpdate dialogAutoUpdate = new DialogAutoUpdate(WrapperFragment.this);
                dialogAutoUpdate.getData();
                dialogAutoUpdate.show();

            }
        });
    }

    public void setStatusDigiflazz(String status){
        // Returns quietly when called before onCreateView has bound the label. Any status other
        // than exactly "aktif", including a different casing, shows the inactive text.
        if (status_digiflazz == null){
            return;
        }
        if (status.equals("aktif")){
            status_digiflazz.setText("Aktif");
        }else{
            status_digiflazz.setText("Tidak Aktif");
        }
    }


    private void getDataSetting(){
        // Nothing is sent while the fragment is hidden or detached, which also keeps getActivity()
        // below non-null.
        if (!isVisible()){
            return;
        }
        HashMap<String, String> maps = new HashMap<>();
        // The URL is the endpoint string resource followed by this path. Request code 1 routes the
        // response to the first case of onTaskCompleted, and the progress dialog is shown right
        // after the request starts.
        maps.put("url", getActivity().getString(R.string.endpoint) + "toko/api/get_provider_setting.php");
        maps.put("tipe", "get");
        new HttpRequesterNew(getActivity() , maps, 1,this);
        GueUtils.showSimpleProgressDialog(getActivity(), "", "Mendapatkan data...", false);
    }


    @Override
    public void onTaskCompleted(String response, int requestCode) {
        switch (requestCode){
            case 1:
                try {
                    // A response that is not valid JSON drops to the catch and shows the error
                    // toast. A parsed response with any other status shows nothing.
                    setting_ppob = new JSONObject(response);
                    dialogSettingPPOB = new DialogSettingPPOB(this);
                    if (setting_ppob.optString("status").equals("ok")){
                        // initView is called only here, before intitializeAction; code 3 reuses
                        // the same dialog and calls only intitializeAction and show.
                        dialogSettingPPOB.initView();
                        dialogSettingPPOB.intitializeAction();
                        dialogSettingPPOB.show();
                    }
                }catch (Exception e){
                    Toasty.error(getActivity(), "Gagal mendapatkan data").show();
                }
                break;
            case 2:

                // Success needs all four: an attached activity, an existing and open dialog, and a
                // passing response check. If any other one is missing while the activity is
                // attached, the failure toast is shown.
                if (getActivity() != null && dialogSettingPPOB != null && dialogSettingPPOB.isShowing() &&  GueUtils.cekStatusRespon(response)){
                    Toasty.success(getActivity(), "Perubahan berhasil disimpan", Toast.LENGTH_LONG).show();
                }else if (getActivity() != null){
                    Toasty.error(getActivity(), "Perubahan gagal disimpan", Toast.LENGTH_LONG).show();
                }

                break;
            case 3:
                try {
                    JSONObject data = new JSONObject(response);
                    if (data.optString("status").equals("ok") && dialogSettingPPOB != null){
                        // Only keys present in the response overwrite the cached setting. A
                        // response carrying just provider_kedua leaves the first and third
                        // providers as they were. This needs setting_ppob from code 1; writing
                        // into a null setting throws and lands in the catch, which shows the error
                        // toast.
                        if (data.has("provider_pertama")) {
                            setting_ppob.put("provider_pertama", data.optString("provider_pertama"));
                        }
                        if (data.has("provider_kedua")){
                            setting_ppob.put("provider_kedua", data.optString("provider_kedua"));
                        }
                        if (data.has("provider_ketiga")){
                            setting_ppob.put("provider_ketiga", data.optString("provider_ketiga"));
                        }
                        Toasty.success(getActivity(), "Perubahan berhasil disimpan", Toast.LENGTH_LONG).show();
                        dialogSettingPPOB.intitializeAction();
                        dialogSettingPPOB.show();
                    }else if (data.optString("status").equals("none")){
                        dialogSettingPPOB.intitializeAction();
                        dialogSettingPPOB.show();
                    }
                }catch (Exception e){
                    Toasty.error(getActivity(), "Gagal mendapatkan data").show();
                }
                break;
            case 4:
                try {
                    JSONObject auto = new JSONObject(response);
                    // Only the status field is checked. A response that is not JSON only prints a
                    // stack trace, and no toast appears.
                    if (auto.optString("status").equals("ok")){
                        Toasty.success(getActivity(), "Perubahan berhasil disimpan", Toast.LENGTH_LONG).show();
                    }else{
                        Toasty.error(getActivity(), "Perubahan gagal disimpan", Toast.LENGTH_LONG).show();

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onTimeOut(int requestCode) {

    }

    /**
     * Returns the cached object itself, so callers see code 3's later updates. It is null before
     * the first code 1 response parses.
     */
    protected JSONObject getSetting_ppob(){
        return setting_ppob;
    }
}
