/*
 * Shows a full-screen dialog with two tabs, a product browser and an active-product list, plus a
 * settings popup for an API key and an on/off switch. onStart wires the settings button and then
 * calls getData. Every network call goes through HttpRequesterNew with a request code that
 * onTaskCompleted uses to choose its branch: 1 loads data, 2 follows initialization, and 3 follows
 * a key save or a status change. Codes 2 and 3 call getData again on success. data_api is the
 * state the settings popup reads, and adapter holds the tab fragments that loaded data is pushed
 * into.
 */
package com.alrozo.TOKO.API.SERPUL;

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
import com.google.android.material.tabs.TabLayout;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DialogSerpul extends DialogFragment implements AsyncTaskCompleteListener{

    TabLayout tabs_serpul;
    ViewPager viewpager_serpul;
    /**
     * Holds the two page fragments. onTaskCompleted, setActiveProduct and onBackPressed reach them
     * by index 0 and 1, so the order in setupViewPager matters.
     */
    Adapter adapter;
    ImageView setting_serpul;
    /**
     * Rebuilt on every click of setting_serpul; a code-3 response dismisses whichever instance was
     * built last.
     */
    Dialog SettingSerpul;
    // false while the switch is being reset after "Batal", so the confirmation is skipped once
    boolean konfirmasi_switch = true;
    /**
     * Set from every non-"initialize" code-1 response; optJSONObject leaves it null when the key
     * is missing, and the popup then keeps its layout defaults.
     */
    JSONObject data_api;
    public DialogSerpul() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(
                R.layout.dialog_serpul, container, false);
        tabs_serpul = (TabLayout) rootView.findViewById(R.id.tabs_serpul);
        viewpager_serpul = (ViewPager) rootView.findViewById(R.id.viewpager_serpul);

        ImageButton imageButton = (ImageButton) rootView.findViewById(R.id.button_close);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogSerpul.this.dismiss();
            }
        });
        // The adapter must exist before the tabs are linked, because setupWithViewPager takes page
        // titles from it.
        setupViewPager(viewpager_serpul);
        tabs_serpul.setupWithViewPager(viewpager_serpul);

        // Only looked up here; its click listener is installed later by showSettingSerpul, called
        // from onStart.
        setting_serpul = rootView.findViewById(R.id.setting_serpul);
        return rootView;
    }

    /**
     * Asks the get_data endpoint for the current state with request code 1, handled in the
     * responCode == 1 branch of onTaskCompleted; the "url" entry is the full address built from
     * the endpoint string resource.
     */
    private void getData(){
        HashMap<String,String> data_serpul = new HashMap<>();
        data_serpul.put("url",getActivity().getString(R.string.endpoint)+ "toko/api/wrapper_serpul/get_data.php");
        new HttpRequesterNew(getActivity(),data_serpul,1,this);
    }

    /**
     * Only installs a click listener. Each click inflates a fresh popup, fills it from data_api,
     * and wires the copy, save and switch actions. Because a response can call performClick on
     * setting_serpul, this must run before getData.
     */
    private void showSettingSerpul() {

        setting_serpul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingSerpul = new Dialog(getActivity());
                SettingSerpul.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View SettingSerpulView = getLayoutInflater().inflate(R.layout.dialog_edit_serpul,null);

                SettingSerpul.setContentView(SettingSerpulView);
                SettingSerpul.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                ImageButton copy_ip = SettingSerpulView.findViewById(R.id.copy_ip_serpul);
                copy_ip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                        // Copies a fixed address literal, not a value taken from data_api.
                        ClipData clip = ClipData.newPlainText("id address tokoapp","203.0.113.10");

                        clipboard.setPrimaryClip(clip);
                        Toasty.success(getActivity(),"IP Address telah dicopy").show();
                    }
                });

                final TextView txt_url_callback_serpul = SettingSerpulView.findViewById(R.id.txt_url_callback_serpul);
                Switch switch_aktifkasi_serpul = SettingSerpulView.findViewById(R.id.switch_aktifkasi_serpul);

                // With no data loaded yet, the callback URL, account card and switch keep their
                // layout defaults.
                if(data_api != null){
                    txt_url_callback_serpul.setText(data_api.optString("callback_url"));

                    TextView akun = SettingSerpulView.findViewById(R.id.txt_infoakun_serpul);
                    TextView api = SettingSerpulView.findViewById(R.id.txt_apidata_serpul);
                    CardView cardloginakun = SettingSerpulView.findViewById(R.id.card_api_serpul);
                    cardloginakun.setVisibility(View.VISIBLE);
                    String info_akun = data_api.optString("info_akun");
                    akun.setText(info_akun);
                    String info_api = data_api.optString("api_key");
                    api.setText(info_api);
                    // Set before the change listener is attached below, so showing the stored
                    // state asks for no confirmation; a missing status counts as "tidak_aktif" and
                    // leaves the switch off.
                    switch_aktifkasi_serpul.setChecked(data_api.optString("status_wrapper","tidak_aktif").equals("aktif"));
                }

                ImageButton copy_url_callback = SettingSerpulView.findViewById(R.id.copy_callback_serpul);
                copy_url_callback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("callback serpul",txt_url_callback_serpul.getText().toString());

                        clipboard.setPrimaryClip(clip);
                        Toasty.success(getActivity(),"URL callback telah dicopy").show();
                    }
                });

                final EditText txt_serpul_key = SettingSerpulView.findViewById(R.id.txt_serpul_key);
                Button btn_simpansetserpul  = SettingSerpulView.findViewById(R.id.btn_simpansetserpul);
                btn_simpansetserpul.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Two checks in order: empty input, then fewer than 30 characters. A
                        // 29-character key is rejected and a 30-character key is sent.
                        if(TextUtils.isEmpty(txt_serpul_key.getText().toString())){
                            txt_serpul_key.setError("Masukkan api key serpul anda");
                            txt_serpul_key.requestFocus();
                        }else{
                            if(txt_serpul_key.getText().toString().length() < 30){
                                txt_serpul_key.setError("Masukkan api key serpul yang valid");
                                txt_serpul_key.requestFocus();
                            }else{
                                GueUtils.showSimpleProgressDialog(getActivity(),"Silahkan Tunggu","Menyimpan data API",false);
                                HashMap<String,String> data = new HashMap<>();
                                data.put("url",getActivity().getString(R.string.endpoint)+"toko/api/wrapper_serpul/edit_serpul.php");
                                data.put("api_key",txt_serpul_key.getText().toString());
                                // Request code 3, shared with ubahStatusSerpul, so both paths end
                                // in the same success or error toast.
                                new HttpRequesterNew(getActivity(),data,3,DialogSerpul.this);
                            }
                        }
                    }
                });

                // Runs on every change, whether by touch or by setChecked, and shows a
                // confirmation unless konfirmasi_switch was cleared. The confirmations cannot be
                // cancelled, so one of the two buttons must be picked.
                switch_aktifkasi_serpul.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(konfirmasi_switch){
                            if(isChecked){
                                new AlertDialog.Builder(getActivity())
                                        .setMessage("Aktifkan wrapper serpul?")
                                        .setPositiveButton("Aktifkan", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                ubahStatusSerpul("aktif");
                                            }
                                        })
                                        .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // The flag is cleared first because the setChecked
                                                // call below fires this listener again; that call
                                                // then takes the else branch, skips the dialog and
                                                // sets the flag back to true.
                                                konfirmasi_switch = false;
                                                switch_aktifkasi_serpul.setChecked(false);
                                            }
                                        }).setCancelable(false).show();

                            }else{
                                new AlertDialog.Builder(getActivity())
                                        .setMessage("Nonaktifkan wrapper serpul?")
                                        .setPositiveButton("Nonaktifkan", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                ubahStatusSerpul("tidak_aktif");
                                            }
                                        })
                                        .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                konfirmasi_switch = false;
                                                switch_aktifkasi_serpul.setChecked(true);
                                            }
                                        }).setCancelable(false).show();
                            }
                        }else{
                            // Uses up the one skipped confirmation so that the next toggle by the
                            // user asks again.
                            konfirmasi_switch = true;
                        }
                    }
                });

                SettingSerpul.show();
            }
        });
    }

    /**
     * Reuses the edit endpoint: api_key carries the literal "ubah_status" and status carries
     * "aktif" or "tidak_aktif". For example, confirming "Nonaktifkan" posts status=tidak_aktif
     * with request code 3.
     */
    private void ubahStatusSerpul(final String status){
        GueUtils.showSimpleProgressDialog(getActivity());
        HashMap<String,String> data = new HashMap<>();
        data.put("url",getActivity().getString(R.string.endpoint)+"toko/api/wrapper_serpul/edit_serpul.php");
        data.put("api_key","ubah_status");
        data.put("status",status);
        new HttpRequesterNew(getActivity(),data,3,DialogSerpul.this);
    }

    @Override
    public void onTaskCompleted(String baseJson, int responCode) {
        if(responCode == 1){

            try {
                JSONObject jsonObject = new JSONObject(baseJson);
                // "initialize" shows only the agreement popup, and data_api is left as it was.
                if(jsonObject.optString("status").equals("initialize")){
                    showAggrement();
                }else{

                    // Stored before the status check, so the settings popup opened by the else
                    // branch below already sees it.
                    data_api = jsonObject.optJSONObject("data_api");
                    if(jsonObject.optString("status").equals("ok")){
                        // instanceof guards the cast to whatever fragment the adapter currently
                        // holds at index 0.
                        if(adapter.getItem(0) instanceof SerpulBrowse){
                            SerpulBrowse serpulBrowse = (SerpulBrowse) adapter.getItem(0);
                            serpulBrowse.setList_browser_serpuls_1(jsonObject.getJSONArray("data_serpul"));
                            serpulBrowse.refreshData();
                        }
                        setActiveProduct(jsonObject.optString("active_serpul"));
                    }else{
                        // Any status other than "ok" opens the settings popup, which relies on the
                        // listener that showSettingSerpul installed in onStart.
                        setting_serpul.performClick();
                    }
                }
            }catch (Exception e){
                // Unparsable JSON or a missing "data_serpul" array ends here; getActivity is
                // checked because it can be null once the fragment is detached.
                if (getActivity() != null) {
                    Toasty.error(getActivity(),"Gagal memuat data, silahkan coba lagi",Toast.LENGTH_LONG).show();
                }
            }

        }else if(responCode == 2){
            if(GueUtils.cekStatusRespon(baseJson)){
                // Initialization succeeded, so the data is reloaded to bring the tabs and data_api
                // up to the new state.
                getData();
            }
        }else if(responCode == 3){
            if(GueUtils.cekStatusRespon(baseJson)){
                Toasty.success(getActivity(),"Data berhasil disimpan",Toast.LENGTH_LONG).show();
                // The popup closes only on success; on failure it stays open with the entered key
                // still in place.
                if(SettingSerpul.isShowing()){
                    SettingSerpul.dismiss();
                }
                getData();
            }else{
                Toasty.error(getActivity(),"Data API Key anda tidak ditemukan, silahkan periksa kembali",Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Hands the "active_serpul" string to the second tab through that fragment's own
     * onTaskCompleted, using code 1.
     */
    protected void setActiveProduct(String baseJson){
        if(adapter.getItem(1) instanceof SerpulActiveProduk){
            SerpulActiveProduk serpulActiveProduk = (SerpulActiveProduk) adapter.getItem(1);
            serpulActiveProduk.onTaskCompleted(baseJson,1);
        }
    }

    /**
     * A gate that cannot be cancelled: agreeing goes on only when the checkbox is ticked, and the
     * cancel button closes both this popup and the whole dialog.
     */
    private void showAggrement() {
        final Dialog aggrement_dialog = new Dialog(getActivity());
        aggrement_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view_aggrement = getLayoutInflater().inflate(R.layout.dialog_serpul_agreement,null);
        aggrement_dialog.setContentView(view_aggrement);
        aggrement_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final CheckBox check_aggrement = view_aggrement.findViewById(R.id.check_aggrement_serpul);

        Button btn_aggrement = view_aggrement.findViewById(R.id.btn_aggrement_serpul);
        btn_aggrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(check_aggrement.isChecked()){
                    // Starts request code 2; the agreement popup closes at once without waiting
                    // for the reply.
                    initializeSerpul();
                    aggrement_dialog.dismiss();
                }else{
                    check_aggrement.setError("Anda harus menyetujui kebijakan dan perjanjian layanan dari Tokoapp untuk melanjutkan.");
                    check_aggrement.requestFocus();
                }
            }
        });

        Button btn_cancel_agree = view_aggrement.findViewById(R.id.btn_aggrement_cancel_serpul);
        btn_cancel_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aggrement_dialog.dismiss();
                DialogSerpul.this.dismiss();
            }
        });

        aggrement_dialog.setCancelable(false);
        aggrement_dialog.show();
    }

    /**
     * Posts to init_serpul with code 2; on success onTaskCompleted calls getData.
     */
    private void initializeSerpul() {
        GueUtils.showSimpleProgressDialog(getActivity());
        HashMap<String,String> data = new HashMap<>();
        data.put("url",getActivity().getString(R.string.endpoint)+"toko/api/wrapper_serpul/init_serpul.php");
        new HttpRequesterNew(getActivity(),data,2,this);
    }

    /**
     * The order of the addFragment calls fixes the indexes the rest of the class uses: 0 is
     * SerpulBrowse and 1 is SerpulActiveProduk.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new Adapter(getChildFragmentManager());
        adapter.addFragment(new SerpulBrowse(), "Daftar Produk");
        adapter.addFragment(new SerpulActiveProduk(), "Aktif");
        // With two pages, a limit of 2 keeps both fragments created whichever tab is shown, so
        // data can be pushed into either one.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
    }

    /**
     * Parallel lists of fragments and titles, filled in the same order. getItem returns the stored
     * instance, so the casts in DialogSerpul reach the fragments the pager actually shows.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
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
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Replaces the stored entry with the fragment the FragmentManager actually attached,
            // which can be a restored instance rather than the one passed to addFragment.
            mFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is built, because onCreateDialog reads this style back
        // through getTheme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog != null){
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            // The listener is installed before the fetch because a non-"ok" response calls
            // performClick on setting_serpul.
            showSettingSerpul();
            getData();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back is overridden without calling super, so the back key does not dismiss the dialog.
        // On the first tab it is passed to SerpulBrowse; on the second tab it does nothing.
        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                if (isShowing() && viewpager_serpul.getCurrentItem() == 0) {
                    if (adapter.getItem(0) instanceof SerpulBrowse) {
                        ((SerpulBrowse) adapter.getItem(0)).onBackPressed();
                    }
                }
            }
        };
    }

    @Override
    public void onTimeOut(int requestCode) {

    }
}
