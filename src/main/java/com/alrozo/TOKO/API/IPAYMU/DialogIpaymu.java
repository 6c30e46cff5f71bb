/*
 * Shows a full-screen dialog that lists iPaymu top-up history page by page and lets the user edit
 * the iPaymu payment settings. onStart starts the first fetch once. Every request goes through
 * HttpRequesterNew and returns to onTaskCompleted, where task code 1 is a history page, 2 is a
 * settings save and 3 is a manual top-up confirmation. The shared sort offset records which page
 * is in flight, and the cached settings fields are refreshed only from a first-page reply. A
 * successful save or confirmation clears the list and reloads from the first page.
 */
package com.alrozo.TOKO.API.IPAYMU;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.InfiniteScrollRecycle;
import com.alrozo.PricingActivity;
import com.alrozo.R;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogIpaymu extends DialogFragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {
    ShimmerRecyclerView rv_paymu_history;
    LinearLayout linier_paymu_nodata;
    /**
     * Backing rows for the history. getListPaymu returns this same instance, and task 1 replies
     * only append to it, so every reload must clear it first.
     */
    ArrayList<list_paymu> listPaymu;
    Recycle_Paymu recycle_paymu;
    InfiniteScrollRecycle infiniteScrollListener;
    /**
     * Offset of the page being requested. It is 0 for the first load, and each onLoadMore adds 20
     * (20, 40, ...). A timeout on a later page takes the step back, and getData resets it to 0.
     */
    int sort = 0;

    ImageView setting_paymu;
    /**
     * Settings cached from the latest first-page reply. They are null until such a reply is
     * parsed. After that, optString makes a missing key an empty string rather than null, except
     * nama_package, which is only assigned when the key exists.
     */
    String apikey_ipaymu,nomor_va,biaya_admin,tipe_biayaadmin,nama_package,url_payment,tipe_halaman;

    /**
     * Makes onStart do the window setup and first fetch only once per fragment instance, even
     * though onStart runs again each time the fragment restarts.
     */
    boolean isLoadedFirst = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_ipaymu, container, false);

        ImageButton button_close = (ImageButton) v.findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setting_paymu = (ImageView) v.findViewById(R.id.setting_paymu);
        rv_paymu_history = (ShimmerRecyclerView) v.findViewById(R.id.rv_paymu_history);
        linier_paymu_nodata =(LinearLayout) v.findViewById(R.id.linier_paymu_nodata);

        // A fresh list is created per view, so a recreated view starts empty until onStart or a
        // reload fills it.
        listPaymu = new ArrayList<>();
        recycle_paymu = new Recycle_Paymu(getActivity(), this);
        rv_paymu_history.setAdapter(recycle_paymu);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The scroll listener shares the layout manager set on the recycler below and is given
        // this fragment as the receiver of onLoadMore.
        infiniteScrollListener = new InfiniteScrollRecycle(layoutManager,this);
        rv_paymu_history.addOnScrollListener(infiniteScrollListener);
        rv_paymu_history.setLayoutManager(layoutManager);
        rv_paymu_history.setHasFixedSize(true);

        return v;
    }

    /**
     * Starts a first-page fetch. It shows the shimmer placeholder, resets the offset to 0 and
     * sends no sort parameter. The reply comes back as task 1, where sort 0 hides the shimmer and
     * refreshes the cached settings.
     */
    private void getData(){
        rv_paymu_history.showShimmerAdapter();
        sort = 0;

        HashMap<String, String> data = new HashMap<>();
        data.put("url",getActivity().getString(R.string.endpoint)+"toko/api/wrapper_ipaymu/get_data.php");
        HttpRequesterNew requester = new HttpRequesterNew(getActivity(),data,1,this);
    }

    @Override
    public void onTimeOut(int code) {
        // A further page only drops its placeholder and allows another attempt.
        if (code == 1 && sort != 0) {
            // Undoes the step added by onLoadMore so the next scroll asks for the same page again.
            // For example, a timed-out request for offset 40 puts sort back to 20. Timeouts on the
            // first page or with other task codes change nothing.
            sort-=20;
            recycle_paymu.removeNull();
            infiniteScrollListener.setLoaded();
            return;
        }
    }

    /**
     * Handles every request's reply by task code. Any exception in a branch, such as unparsable
     * JSON, is only logged, and the list and views stay as they were.
     */
    @Override
    public void onTaskCompleted(String response, int task) {
        if (task==1){
            try{
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optString("status").equals("ok")){
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    // For a later page, the loading placeholder is removed and the scroll listener
                    // re-armed before the new rows are appended.
                    if (sort != 0){
                        infiniteScrollListener.setLoaded();
                        recycle_paymu.removeNull();
                    }

                    // Rows are only ever appended, which is why tasks 2 and 3 clear listPaymu
                    // before calling getData.
                    for (int x=0;x<jsonArray.length();x++){
                        JSONObject jsonSubmit = jsonArray.getJSONObject(x);
                        listPaymu.add( new list_paymu(
                                jsonSubmit.optString("token_topup"),
                                jsonSubmit.optString("id_user"),
                                jsonSubmit.optString("jumlah_topup"),
                                jsonSubmit.optString("id_trx"),
                                jsonSubmit.optString("status"),
                                jsonSubmit.optString("tanggal_buat"),
                                jsonSubmit.optString("tanggal_paid")
                        ));
                    }
                    recycle_paymu.notifyDataSetChanged();
                }else{
                    // Any status other than "ok" still ends the loading state of a later page.
                    // "none" on a later page marks the end of the data for the scroll listener,
                    // while on the first page it shows the empty-state layout.
                    if (sort != 0) {
                        infiniteScrollListener.setLoaded();
                        recycle_paymu.removeNull();
                    }
                    if (jsonObject.optString("status").equals("none")) {
                        if (sort != 0) {
                            infiniteScrollListener.addEndOfRequests();
                        } else {
                            linier_paymu_nodata.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // When a reply lacks the key, the earlier nama_package is kept.
                if (jsonObject.has("nama_package")){
                    nama_package = jsonObject.optString("nama_package");
                }
                // The click listener is reinstalled on every task 1 reply. It reads the cached
                // fields only when clicked, so it always shows the latest values.
                setSettingButton();

                // Only first-page replies hide the shimmer and overwrite the settings. Later pages
                // leave the cached values untouched.
                if (sort==0){
                    rv_paymu_history.hideShimmerAdapter();
                    apikey_ipaymu = jsonObject.optString("apikey_ipaymu");
                    tipe_halaman = jsonObject.optString("tipe_halaman");
                    nomor_va = jsonObject.optString("nomor_va");
                    tipe_biayaadmin = jsonObject.optString("tipe_biayaadmin");
                    biaya_admin = jsonObject.optString("biaya_admin");
                    url_payment = jsonObject.optString("url_topup");
                }

                // The free-plan reminder is shown after every history reply, whether first page or
                // later, whenever the fragment is attached.
                if (getActivity()!=null){
                    if (GueUtils.tipePremium(getActivity()).equals("free")){
                        Toasty.info(getActivity(),"Fitur ini dapat digunakan pada paket LITE, PRO atau BISNIS" , Toast.LENGTH_LONG).show();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if (task==2){
            try{
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optString("status").equals("ok")){
                    if (getActivity()!=null){
                        Toasty.success(getActivity(),"Data API iPaymu berhasil disimpan",Toast.LENGTH_LONG).show();
                        // The list is cleared before getData because the task 1 reply appends to
                        // whatever is already there.
                        listPaymu.clear();
                        getData();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if (task==3){
            try{
                // A confirmation reply is processed only while the fragment is attached and
                // visible. Otherwise it is dropped without a toast or reload.
                if (getActivity()!=null && isVisible()){
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("status").equals("ok")){
                        listPaymu.clear();
                        Toasty.success(getActivity(),"Saldo berhasil di tambahkan ke member" , Toast.LENGTH_LONG).show();
                        getData();
                    }else{
                        // "none" means the token can no longer be confirmed. Any other non-"ok"
                        // status gets the generic error toast.
                        if (jsonObject.optString("status").equals("none")){
                            Toasty.error(getActivity(),"Token topup ini sudah dikonfirmasi atau telah dibatalkan member, silahkan tambahkan saldo secara manual." , Toast.LENGTH_LONG).show();
                        }else{
                            Toasty.error(getActivity(),"Terjadi kesalahan saat mengecek data, silahkan hubungi admin TokoApp" , Toast.LENGTH_LONG).show();
                        }
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Each click builds a new settings Dialog from the current cached fields, so values changed by
     * a reload show up the next time it opens.
     */
    private void setSettingButton(){
        setting_paymu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog SettingPaymu = new Dialog(getActivity());
                SettingPaymu.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View dialogview = getLayoutInflater().inflate(R.layout.dialog_edit_ipaymu, null);
                SettingPaymu.setContentView(dialogview);
                SettingPaymu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                ImageButton btn_copy_url = (ImageButton) dialogview.findViewById(R.id.btn_copy_paymu);
                EditText  txt_api_paymu = (EditText) dialogview.findViewById(R.id.txt_api_paymu);
                EditText  txt_va_paymu = (EditText) dialogview.findViewById(R.id.txt_va_paymu);
                EditTextCurrency txt_biayaadmin_paymu = (EditTextCurrency) dialogview.findViewById(R.id.txt_biayaadmin_paymu);
                TextView url_override_saldo_paymu = (TextView) dialogview.findViewById(R.id.url_override_saldo_paymu);
                TextView txt_apisave_paymu = (TextView) dialogview.findViewById(R.id.txt_apisave_paymu);
                TextView ipaymu_urlweb = (TextView) dialogview.findViewById(R.id.ipaymu_urlweb);
                CardView card_setting_ipaymu = (CardView) dialogview.findViewById(R.id.card_setting_ipaymu);

                // The backend link text and its browser action appear only after some reply has
                // supplied nama_package.
                if (nama_package != null){
                    ipaymu_urlweb.setText("URL website (backend) :\n" +"https://verify.tokoapp.example/verifikasi_url?id="+nama_package);
                    ipaymu_urlweb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Uri uri = Uri.parse("https://verify.tokoapp.example/verifikasi_url?id="+nama_package);
                            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(launchBrowser);
                        }
                    });
                }

                CardView card_api_ipaymu = (CardView) dialogview.findViewById(R.id.card_api_ipaymu);
                RadioGroup grup_biayaadmin_paymu = (RadioGroup) dialogview.findViewById(R.id.grup_biayaadmin_paymu);
                Button btn_simpan = (Button) dialogview.findViewById(R.id.btn_simpan_paymu);
                Button btn_simpan_api_key = (Button) dialogview.findViewById(R.id.btn_simpan_api_key_paymu);
                TextView txt_daftar_paymu = dialogview.findViewById(R.id.txt_daftar_paymu);

                // Switches the admin fee input between currency mode for a fixed fee and decimal
                // mode for a percentage of the top-up.
                grup_biayaadmin_paymu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.radio_paymu_tipefix) {
                            txt_biayaadmin_paymu.setIsCurrency("Nominal biaya admin");
                        } else {
                            txt_biayaadmin_paymu.setIsDesimal("Biaya % dari total topup");
                        }
                    }
                });

                // Saves the credentials. Free plans get the upgrade prompt. The API key needs at
                // least 25 characters and the VA number at least 12, so an 11-digit VA is rejected
                // with a field error. Only api_key and nomor_va are sent, and the reply returns as
                // task 2.
                btn_simpan_api_key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity()!=null && GueUtils.tipePremium(getActivity()).equals("free")){
                            showNotPremium();
                            return;
                        }
                        if (TextUtils.isEmpty(txt_api_paymu.getText().toString()) || txt_api_paymu.getText().toString().length() < 25){
                            txt_api_paymu.setError("Masukkan API Key iPaymu yang valid");
                            txt_api_paymu.requestFocus();
                            return;
                        }
                        if (TextUtils.isEmpty(txt_va_paymu.getText().toString()) || txt_va_paymu.getText().toString().length() < 12){
                            txt_va_paymu.setError("Masukkan Nomor VA iPaymu yang valid");
                            txt_va_paymu.requestFocus();
                            return;
                        }
                        // The settings dialog closes before the request starts. After a successful
                        // save, task 2 reloads everything.
                        SettingPaymu.dismiss();
                        GueUtils.showSimpleProgressDialog(getActivity());
                        HashMap<String, String> params = new HashMap<>();
                        params.put("url",getActivity().getString(R.string.endpoint)+"toko/api/wrapper_ipaymu/simpan_ipaymu.php");
                        params.put("api_key",txt_api_paymu.getText().toString());
                        params.put("nomor_va",txt_va_paymu.getText().toString());
                        HttpRequesterNew requester = new HttpRequesterNew(getActivity(),params,2,DialogIpaymu.this);
                    }
                });

                // Saves only the admin fee and its type. The API key and VA fields are not part of
                // this request.
                btn_simpan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity()!=null && GueUtils.tipePremium(getActivity()).equals("free")){
                            showNotPremium();
                            return;
                        }

                        // A fixed fee only has to be non-empty, so 0 is accepted.
                        if (grup_biayaadmin_paymu.getCheckedRadioButtonId() == R.id.radio_paymu_tipefix && TextUtils.isEmpty(txt_biayaadmin_paymu.getText().toString())){
                            txt_biayaadmin_paymu.setError("Masukkan biaya admin topup, minimal Rp0");
                            txt_biayaadmin_paymu.requestFocus();
                            return;
                        }

                        // A percentage must lie between 0.1 and 50 inclusive. For example, 0.05
                        // and 60 are rejected and 2.5 is accepted.
                        if (grup_biayaadmin_paymu.getCheckedRadioButtonId() == R.id.radio_paymu_tipepersen
                                && (TextUtils.isEmpty(txt_biayaadmin_paymu.getText().toString()) || txt_biayaadmin_paymu.getCleanDoubleValue() < 0.1|| txt_biayaadmin_paymu.getCleanDoubleValue() > 50)){
                            txt_biayaadmin_paymu.setError("Masukkan persentase yang valid");
                            txt_biayaadmin_paymu.requestFocus();
                            return;
                        }

                        SettingPaymu.dismiss();
                        GueUtils.showSimpleProgressDialog(getActivity());
                        HashMap<String, String> params = new HashMap<>();
                        params.put("url",getActivity().getString(R.string.endpoint)+"toko/api/wrapper_ipaymu/simpan_ipaymu.php");
                        params.put("biaya_admin", String.valueOf(txt_biayaadmin_paymu.getCleanDoubleValue()));
                        // With neither radio checked, both checks above are skipped and the type
                        // is sent as "tetap".
                        params.put("tipe_biayaadmin",(grup_biayaadmin_paymu.getCheckedRadioButtonId() == R.id.radio_paymu_tipepersen)?"persen" : "tetap");

                        HttpRequesterNew requester = new HttpRequesterNew(getActivity(),params,2,DialogIpaymu.this);

                    }
                });

                // The two cards are made visible only when a non-empty API key and the VA and fee
                // fields have been cached.
                if (apikey_ipaymu!=null && !apikey_ipaymu.equals("") && nomor_va!=null && biaya_admin!=null && tipe_biayaadmin!=null){
                    card_api_ipaymu.setVisibility(View.VISIBLE);
                    card_setting_ipaymu.setVisibility(View.VISIBLE);

                    StringBuilder settingpaymu = new StringBuilder();
                    settingpaymu.append("Api key : "+apikey_ipaymu+"\n");
                    settingpaymu.append("Nomor va : "+nomor_va+"\n\n");
                    // Only "redirect" maps to the iPaymu invoice page. Any other value, including
                    // empty, is reported as the TokoApp custom page.
                    if (tipe_halaman.equals("redirect")){
                        settingpaymu.append("Tipe halaman : Invoice iPaymu\n");
                    }else{
                        settingpaymu.append("Tipe halaman : Kostum page dari TokoApp\n");
                    }

                    // A percentage fee is shown with a trailing "%", for example "2.5%". A fixed
                    // fee is formatted through GueUtils.getAngkaHarga.
                    settingpaymu.append("Biaya admin : "+((tipe_biayaadmin.equals("persen"))?(biaya_admin+"%") : (GueUtils.getAngkaHarga(biaya_admin))));
                    txt_apisave_paymu.setText(settingpaymu);

                    // The copy button is wired only when the server sent a non-empty top-up URL.
                    // Otherwise tapping it does nothing.
                    if (!url_payment.equals("")){
                        url_override_saldo_paymu.setText(url_payment);
                        btn_copy_url.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("url override", url_payment);
                                clipboard.setPrimaryClip(clip);
                                Toasty.success(getActivity(),"Pastekan URL ke bagian override topup saldo").show();
                            }
                        });
                    }
                }

                txt_daftar_paymu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("https://signup.tokoapp.example/daftar_ipaymy");
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(launchBrowser);
                    }
                });

                SettingPaymu.show();
            }
        });
    }

    /**
     * Shows a non-cancelable prompt, so the user must pick a button. "Upgrade Paket" opens
     * PricingActivity, and both buttons close the prompt.
     */
    private void showNotPremium(){
        new AlertDialog.Builder(getActivity())
                .setMessage("Fitur ini dapat digunakan pada paket Premium [LITE, PRO, BISNIS].")
                .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(getActivity(), PricingActivity.class);
                        getActivity().startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before the dialog is created, for the full-screen theme to
        // apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        // Sizes the window to full screen and loads the first page only on the first start with a
        // live dialog.
        if (dialog != null && !isLoadedFirst) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            getData();
            isLoadedFirst = true;
        }
    }

    /**
     * Returns the live list rather than a copy, so the caller sees rows as replies append them.
     */
    public ArrayList<list_paymu> getListPaymu(){
        return listPaymu;
    }

    @Override
    public void onLoadMore() {
        // Paging is attempted only while the row count is even. For example, 20 rows proceed and
        // 19 rows are ignored.
        if (listPaymu.size()%2==0) {
            if (!isVisible()){
                return;
            }
            // Adding the placeholder is posted to the recycler's queue because RecyclerView does
            // not allow adapter changes during a scroll callback.
            rv_paymu_history.post(new Runnable() {
                public void run() {
                    recycle_paymu.addNullData();
                }
            });

            // The request goes out after 1200 ms and re-checks that the fragment is still attached
            // and visible. sort is raised only when the request is actually sent, so onTimeOut's
            // step back stays matched.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity()!=null && isVisible()){
                        sort+=20;
                        HashMap<String, String> params = new HashMap<>();
                        params.put("url",getActivity().getString(R.string.endpoint)+"toko/api/wrapper_ipaymu/get_data.php");
                        params.put("sort", String.valueOf(sort));
                        HttpRequesterNew requester = new HttpRequesterNew(getActivity(),params,1,DialogIpaymu.this);
                    }
                }
            }, 1200);
        }
    }

    /**
     * Confirms a top-up token for a user by hand, showing the progress dialog while it runs. The
     * reply arrives as task 3, which reloads the history on success.
     */
    public void konfirmasiManual(String token_topup,String id_user){
        GueUtils.showSimpleProgressDialog(getActivity());
        HashMap<String, String> params = new HashMap<>();
        params.put("url",getActivity().getString(R.string.endpoint)+"toko/api/wrapper_ipaymu/konfirmasi_manual.php");
        params.put("token_topup",token_topup);
        params.put("id_user",id_user);
        HttpRequesterNew requester = new HttpRequesterNew(getActivity(),params,3,DialogIpaymu.this);
    }
}
