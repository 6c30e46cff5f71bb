/*
 * Shows a full-screen dialog with two tabs, a product browser and an active-product list, and
 * exchanges data with a server wrapper through HttpRequesterNew, with every reply arriving in
 * onTaskCompleted tagged by an integer key. onStart attaches the settings-button handler and calls
 * getData (key 1), whose reply opens an agreement dialog, fills both tabs, or opens the settings
 * dialog by simulating a click. The settings dialog reads the url_callback and data_api fields
 * stored from that reply; from it the user saves credentials or toggles the wrapper status (both
 * key 3), or refreshes the balance (key 4). Initialization (key 2) and successful saves both end
 * by calling getData again, so the tabs and stored fields are refreshed.
 */
package com.alrozo.TOKO.API.OKECONNECT;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;
import com.alrozo.TOKO.API.OKECONNECT.ANALISA_OKECONNECT.DialogAnalisaOkeConnect;
import com.google.android.material.tabs.TabLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Key values used by the requests here: 1 loads data, 2 initializes, 3 saves credentials or
 * status, 4 reads the balance.
 */
public class DialogOkeConnect extends DialogFragment implements AsyncTaskCompleteListener {
    TabLayout tabs_okeconnect;
    ViewPager viewpager_okeconnect;
    Adapter adapter;
    ImageView setting_okeconnect;
    /**
     * Holds the settings dialog most recently built by a click on setting_okeconnect; key 3 and
     * key 4 replies check whether it is showing.
     */
    Dialog SettingOkeConnect;
    /**
     * Set only when the settings dialog is built while data_api is non-null, so key 4 replies test
     * it for null before writing.
     */
    TextView saldo_okeconnect;

    /**
     * Starts true so that the first toggle of the activation switch asks for confirmation.
     */
    boolean konfirmasi_switch = true;
    /**
     * Empty until a key 1 reply stores its callback_url; shown and copied from the settings
     * dialog.
     */
    String url_callback = "";
    /**
     * Null until a key 1 reply arrives, and null afterwards if that reply has no data_api object,
     * since optJSONObject returns null then; it decides whether the API card is wired up.
     */
    JSONObject data_api;

    /**
     * DialogFragment needs a public no-argument constructor so the framework can recreate it.
     */
    public DialogOkeConnect(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        final View view = inflater.inflate(R.layout.dialog_okeconnect, container, false);
        tabs_okeconnect = view.findViewById(R.id.tabs_okeconnect);
        viewpager_okeconnect = view.findViewById(R.id.viewpager_okeconnect);

        ImageButton button_close = view.findViewById(R.id.button_close);

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The adapter must be set before setupWithViewPager so the tabs take their titles from
        // getPageTitle.
        setupViewPager(viewpager_okeconnect);
        tabs_okeconnect.setupWithViewPager(viewpager_okeconnect);

        // Only looked up here; its click handler is attached later in onStart via
        // showSettingOkeConnect, which runs after this method.
        setting_okeconnect = view.findViewById(R.id.setting_okeconnect);

        return view;
    }

    /**
     * Loads wrapper state and product lists; the reply is handled under key 1.
     */
    private void getData(){
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("url", getActivity().getString(R.string.endpoint)+"toko/api/wrapper_okeconnect/get_data.php");
        new HttpRequesterNew(getActivity(), postDataParams, 1, this);
    }

    /**
     * Only attaches a click handler; each click builds a fresh Dialog, so url_callback and
     * data_api are read at click time and reflect the latest key 1 reply.
     */
    private void showSettingOkeConnect(){
        setting_okeconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingOkeConnect = new Dialog(getActivity());
                // requestFeature must be called before setContentView, otherwise Android throws.
                SettingOkeConnect.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = getLayoutInflater() ;
                View dialogLayout = inflater.inflate(R.layout.dialog_edit_okeconnect, null);
                SettingOkeConnect.setContentView(dialogLayout);
                // A transparent window background lets the inflated layout's own background show
                // instead of the default frame.
                SettingOkeConnect.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                ImageButton copy_ip_okeconnect = dialogLayout.findViewById(R.id.copy_ip_okeconnect);

                copy_ip_okeconnect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager c = (ClipboardManager)getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                        // Copies a fixed IP address string, not a value from the server.
                        ClipData clip = ClipData.newPlainText("id address tokoku", "203.0.113.10");
                        c.setPrimaryClip(clip);
                        Toasty.success(getActivity(), "IP Address telah dicopy").show();
                    }
                });

                final TextView txt_url_callback_okeconnect = dialogLayout.findViewById(R.id.txt_url_callback_okeconnect);
                final Switch switch_aktifkasi_okeconnect = dialogLayout.findViewById(R.id.switch_aktifkasi_okeconnect);

                txt_url_callback_okeconnect.setText(url_callback);
                // The balance refresh, API card and analysis button are wired only when data_api
                // exists; otherwise this block is skipped and the card is never made visible here.
                if (data_api != null){
                    TextView btn_refresh_saldo_okeconnect = dialogLayout.findViewById(R.id.btn_refresh_saldo_okeconnect);

                    btn_refresh_saldo_okeconnect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GueUtils.showSimpleProgressDialog(getActivity());
                            HashMap<String, String> postDataParams = new HashMap<>();
                            postDataParams.put("url", getActivity().getString(R.string.endpoint)+"toko/api/wrapper_okeconnect/saldo_okeconnect.php");
                            // Balance refresh reply comes back under key 4.
                            new HttpRequesterNew(getActivity(), postDataParams, 4, DialogOkeConnect.this);
                        }
                    });

                    CardView card_api_okeconnect = dialogLayout.findViewById(R.id.card_api_okeconnect);
                    card_api_okeconnect.setVisibility(View.VISIBLE);
                    saldo_okeconnect = dialogLayout.findViewById(R.id.saldo_okeconnect);

                    TextView data_okeconnect_userid = dialogLayout.findViewById(R.id.data_okeconnect_userid);
                    data_okeconnect_userid.setText("User ID : "+data_api.optString("userid"));

                    // For JSON {"saldo": null} optString returns the text "null", so both that and
                    // a missing or empty value show "Belum terkoneksi".
                    if (data_api.optString("saldo").equals("null") || data_api.optString("saldo").equals("")){
                        saldo_okeconnect.setText("Belum terkoneksi");
                    } else {
                        saldo_okeconnect.setText(data_api.optString("saldo"));
                    }

                    // Set before the change listener is attached below, so the initial state
                    // triggers no confirmation dialog.
                    switch_aktifkasi_okeconnect.setChecked(data_api.optString("status_wrapper", "tidak_aktif").equals("aktif"));

                    Button btn_analisa_okeconnect = dialogLayout.findViewById(R.id.btn_analisa_okeconnect);
                    btn_analisa_okeconnect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogAnalisaOkeConnect dialogAnalisaOkeConnect= new DialogAnalisaOkeConnect();
                            // Set list browser
                            dialogAnalisaOkeConnect.setBrowserData(((OkeConnectBrowse) adapter.getItem(0)).list_browser);
                            dialogAnalisaOkeConnect.show(getActivity().getSupportFragmentManager(), "analisa_okeconnect");
                        }
                    });

                }
                ImageButton copy_callback_okeconnect = dialogLayout.findViewById(R.id.copy_callback_okeconnect);

                copy_callback_okeconnect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager c = (ClipboardManager)getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("callback okeconnect", txt_url_callback_okeconnect.getText().toString());
                        c.setPrimaryClip(clip);
                        Toasty.success(getActivity(), "URL callback telah dicopy").show();
                    }
                });

                final EditText txt_okeconnect_password = dialogLayout.findViewById(R.id.txt_okeconnect_password);
                final EditText txt_okeconnect_pin = dialogLayout.findViewById(R.id.txt_okeconnect_pin);
                final EditText txt_okeconnect_userid = dialogLayout.findViewById(R.id.txt_okeconnect_userid);

                Button btn_simpansetokeconnect = dialogLayout.findViewById(R.id.btn_simpansetokeconnect);
                btn_simpansetokeconnect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order and stop at the first failure, which gets an error
                        // and focus, and no request is sent; for password "abc" and PIN "12" the
                        // PIN field shows "PIN berjumlah 4 angka2", with the current length
                        // appended. Limits: password 1–100 characters, PIN exactly 4, user ID
                        // 1–10.
                        if (TextUtils.isEmpty(txt_okeconnect_password.getText().toString())){
                            txt_okeconnect_password.setError("Masukkan password okeconnect anda");
                            txt_okeconnect_password.requestFocus();
                        } else if (txt_okeconnect_password.getText().toString().length() > 100) {
                            txt_okeconnect_password.setError("Password terlalu panjang");
                            txt_okeconnect_password.requestFocus();
                        } else if (TextUtils.isEmpty(txt_okeconnect_pin.getText().toString())){
                            txt_okeconnect_pin.setError("Masukkan PIN transaksi");
                            txt_okeconnect_pin.requestFocus();
                        } else if (txt_okeconnect_pin.getText().toString().length() != 4) {
                            txt_okeconnect_pin.setError("PIN berjumlah 4 angka"+txt_okeconnect_pin.getText().toString().length());
                            txt_okeconnect_pin.requestFocus();
                        } else if (TextUtils.isEmpty(txt_okeconnect_userid.getText().toString())){
                            txt_okeconnect_userid.setError("Masukkan User ID");
                            txt_okeconnect_userid.requestFocus();
                        } else if (txt_okeconnect_userid.getText().toString().length() > 10) {
                            txt_okeconnect_userid.setError("User ID terlalu panjang");
                            txt_okeconnect_userid.requestFocus();
                        } else {
                            GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan Tunggu", "Menyimpan data API", false);
                            HashMap<String, String> postDataParams = new HashMap<>();
                            postDataParams.put("url", getActivity().getString(R.string.endpoint)+"toko/api/wrapper_okeconnect/edit_okeconnect.php");
                            postDataParams.put("password", txt_okeconnect_password.getText().toString());
                            postDataParams.put("pin", txt_okeconnect_pin.getText().toString());
                            postDataParams.put("userid", txt_okeconnect_userid.getText().toString());
                            // Same endpoint and key 3 as ubahStatusOkeConnect, which instead sends
                            // api_key "ubah_status"; both replies share one handler.
                            new HttpRequesterNew(getActivity(), postDataParams, 3, DialogOkeConnect.this);
                        }
                    }
                });

                // Toggling on opens a confirmation; "Aktifkan" sends the status change, while
                // "Batal" sets the flag false and calls setChecked(false), which re-enters this
                // listener, resets the flag to true and shows nothing. Turning off mirrors this
                // with setChecked(true).
                switch_aktifkasi_okeconnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                        // konfirmasi_switch == false marks a change made by code after "Batal", which is skipped once
                        if (konfirmasi_switch){
                            if (isChecked){
                                new AlertDialog.Builder(getActivity())
                                        .setMessage("Aktifkan wrapper okeconnect?")
                                        .setPositiveButton("Aktifkan", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                ubahStatusOkeConnect("aktif");
                                            }
                                        })
                                        .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                konfirmasi_switch = false;
                                                switch_aktifkasi_okeconnect.setChecked(false);
                                            }
                                        }).setCancelable(false)
                                        .show();
                            } else {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage("Nonaktifkan wrapper okeconnect?")
                                        .setPositiveButton("Nonaktifkan", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                ubahStatusOkeConnect("tidak_aktif");
                                            }
                                        })
                                        .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                konfirmasi_switch = false;
                                                switch_aktifkasi_okeconnect.setChecked(true);
                                            }
                                        }).setCancelable(false)
                                        .show();
                            }
                        } else {
                            konfirmasi_switch = true;
                        }
                    }
                });

                // Only shown after every handler is attached.
                SettingOkeConnect.show();
            }
        });
    }

    /**
     * Sends the status change under key 3; on success the settings dialog closes and getData
     * reloads everything.
     */
    private void ubahStatusOkeConnect(String status) {
        GueUtils.showSimpleProgressDialog(getActivity());
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("url", getActivity().getString(R.string.endpoint)+"toko/api/wrapper_okeconnect/edit_okeconnect.php");
        postDataParams.put("api_key", "ubah_status");
        postDataParams.put("status", status);
        new HttpRequesterNew(getActivity(), postDataParams, 3, this);
    }

    @Override
    public void onTaskCompleted(String response, int key) {
        if (key == 1){
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Status "initialize" only opens the agreement; callback_url and data_api are not
                // stored in that case.
                if (jsonObject.optString("status").equals("initialize")){
                    showAggrement();
                } else {
                    // Stored before the status check so the settings dialog opened at the fallback
                    // below can show them.
                    url_callback = jsonObject.optString("callback_url");
                    data_api = jsonObject.optJSONObject("data_api");
                    if (jsonObject.optString("status").equals("ok")){
                        // Set browse produk okeconnect
                        if (adapter.getItem(0) instanceof OkeConnectBrowse){
                            OkeConnectBrowse okeConnectBrowse = (OkeConnectBrowse) adapter.getItem(0);
                            // getJSONArray throws when data_okeconnect is absent, which lands in
                            // the catch below and shows the load-failure toast.
                            okeConnectBrowse.setList_browser_okeconnects_1(jsonObject.getJSONArray("data_okeconnect"));
                            okeConnectBrowse.rv_okeconnect.hideShimmerAdapter();
                            okeConnectBrowse.adapter_recycle.notifyDataSetChanged();
                        }

                        // Set produk okeconnect yang aktif
                        setActiveProduct(jsonObject.optString("active_okeconnect"));
                    } else {
                        // Opens settings through the listener attached in showSettingOkeConnect;
                        // onStart attaches it before calling getData, so it exists by the time
                        // this reply arrives.
                        setting_okeconnect.performClick();
                    }
                }
            } catch (Exception e){
                // The reply can arrive after the fragment is detached, when getActivity returns
                // null.
                if (getActivity() != null)
                    Toasty.error(getActivity(), "Gagal memuat data okeconnect", Toast.LENGTH_LONG).show();
            }
        } else if (key == 2){
            // After a successful initialization the data is requested again; a failed check does
            // nothing.
            if (GueUtils.cekStatusRespon(response)){
                getData();
            }
        } else if (key == 3 ){
            if (GueUtils.cekStatusRespon(response)){
                Toasty.success(getActivity(), "Data berhasil disimpan", Toast.LENGTH_LONG).show();
                // Closes the settings dialog only if it is still open, then reloads data.
                if (SettingOkeConnect.isShowing()){
                    SettingOkeConnect.dismiss();
                }
                getData();
            } else {
                // Any failed key 3 reply, whether a credential save or a status change, shows this
                // same message.
                Toasty.error(getActivity(), "Data API Key anda tidak ditemukan, silahkan periksa kembali", Toast.LENGTH_LONG).show();
            }
        } else if (key == 4){
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optString("status").equals("ok")) {
                    // The balance is written only while the settings dialog is open and its
                    // balance view was created.
                    if (SettingOkeConnect.isShowing() && saldo_okeconnect != null) {
                        saldo_okeconnect.setText(jsonObject.optString("saldo"));
                    }
                }
            } catch (Exception e){
                if (getActivity() != null)
                    Toasty.error(getActivity(), "Gagal memuat saldo okeconnect", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Timeouts are ignored for every key.
     */
    @Override
    public void onTimeOut(int key) {
    }

    /**
     * Passes the raw active_okeconnect string to the second tab's own onTaskCompleted with key 1,
     * reusing that fragment's response handling.
     */
    protected void setActiveProduct(String json_value){
        if (adapter.getItem(1) instanceof OkeConnectActiveProduk){
            OkeConnectActiveProduk okeConnectActiveProduk = (OkeConnectActiveProduk) adapter.getItem(1);
            okeConnectActiveProduk.onTaskCompleted(json_value, 1);
        }
    }

    /**
     * Non-cancelable, so the user must either accept with the box ticked or cancel, which closes
     * both this dialog and the fragment.
     */
    private void showAggrement() {
        final Dialog aggrement_dialog = new Dialog(getActivity());
        aggrement_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater() ;
        View dialogLayout = inflater.inflate(R.layout.dialog_okeconnect_agreement, null);
        aggrement_dialog.setContentView(dialogLayout);
        aggrement_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final CheckBox check_aggrement = dialogLayout.findViewById(R.id.check_aggrement_okeconnect);

        Button btn_aggrement_okeconnect = dialogLayout.findViewById(R.id.btn_aggrement_okeconnect);
        btn_aggrement_okeconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check_aggrement.isChecked()){
                    // Initialization reply arrives under key 2, which reloads data on success.
                    initializeOkeConnect();
                    aggrement_dialog.dismiss();
                } else {
                    check_aggrement.setError("Anda harus menyetujui kebijakan dan perjanjian layanan dari Tokoku untuk melanjutkan.");
                    check_aggrement.requestFocus();
                }
            }
        });
        Button btn_aggrement_cancel_okeconnect = dialogLayout.findViewById(R.id.btn_aggrement_cancel_okeconnect);
        btn_aggrement_cancel_okeconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aggrement_dialog.dismiss();
                dismiss();
            }
        });
        aggrement_dialog.setCancelable(false);
        aggrement_dialog.show();
    }

    private void initializeOkeConnect(){
        GueUtils.showSimpleProgressDialog(getActivity());
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("url", getActivity().getString(R.string.endpoint)+"toko/api/wrapper_okeconnect/init_okeconnect.php");
        new HttpRequesterNew(getActivity(), postDataParams, 2, this);
    }

    /**
     * Page 0 is the browser and page 1 the active list; other methods here reach them by these
     * positions.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new Adapter(getChildFragmentManager());
        adapter.addFragment(new OkeConnectBrowse(), "Daftar Produk");
        adapter.addFragment(new OkeConnectActiveProduk(), "Aktif");
        // Keeps neighbouring pages alive so both tab fragments stay created while server replies
        // update them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen theme is applied in onCreate, before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog1 = getDialog();
        if (dialog1 != null) {
            // Forces the window to fill the screen regardless of the layout's own size.
            dialog1.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog1.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            // onStart runs on every start of the fragment, so the settings handler is re-attached
            // and data re-fetched each time, including after returning from the background.
            showSettingOkeConnect();
            getData();
        }
    }

    /**
     * Back never dismisses this dialog, since super is not called; on the first tab it is
     * forwarded to the browse fragment, and on the second tab it does nothing.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // creating the fullscreen dialog
        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                if (isShowing()){
                    int currentViewpager = viewpager_okeconnect.getCurrentItem();
                    if (currentViewpager == 0){
                        if (adapter.getItem(0) instanceof OkeConnectBrowse){
                            OkeConnectBrowse okeConnectBrowse = (OkeConnectBrowse) adapter.getItem(0);
                            okeConnectBrowse.onBackPressed();
                        }
                    }
                }
            }
        };
    }

    /**
     * Keeps fragments and titles in parallel lists indexed by page position.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList();
        private final List<String> mFragmentTitles = new ArrayList();

        public Adapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Replaces the stored fragment with the instance the FragmentManager actually created
            // or restored, so getItem returns the attached fragment after recreation and the casts
            // in onTaskCompleted reach it.
            mFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Equals the number of addFragment calls, two in setupViewPager.
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }
}
