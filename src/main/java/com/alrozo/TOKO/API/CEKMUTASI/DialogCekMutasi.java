/*
 * Shows a full-screen dialog listing cekmutasi history fetched from the server in pages, plus a
 * settings sub-dialog that saves API and signature keys and an admin fee and refreshes a
 * bank-account list. Every server call is built with HttpRequesterNew, with this fragment as
 * listener, and onTaskCompleted routes the replies by request codes 1 to 4. The shared offset
 * field sort tells whether a reply is the first page or a further one. At 0, the reply hides the
 * shimmer and is cached whole in data_cekmutasi for the settings dialog. onStart triggers the
 * first fetch once, onLoadMore raises sort by 20, and onTimeOut lowers it by 20.
 */
package com.alrozo.TOKO.API.CEKMUTASI;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.DASHBOARD.MyListView;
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

/**
 * Acts as both the HTTP completion listener and the load-more listener, so all reply and paging
 * state lives on this one instance.
 */
public class DialogCekMutasi extends DialogFragment implements
        AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {
    ImageView setting_cekmutasi;
    LinearLayout linier_cekmutasinodata;
    ShimmerRecyclerView rv_cekmutasi_history;
    /**
     * Backing rows for the history list: rows are appended here and the adapter is then told with
     * notifyDataSetChanged, and reloads clear it first.
     */
    ArrayList<list_cekmutasi> list_cekmutasi;
    Recycle_Cekmutasi recycle_cekmutasi;
    /**
     * Built anew on each settings click; showListRekening fills the account list only while this
     * dialog is showing.
     */
    Dialog SettingCekmutasi;
    /**
     * This and list_rekening_cekmutasi are bound only when the settings dialog is built, so they
     * stay null until the first settings click.
     */
    TextView no_rekeing_cekmutasi;
    MyListView list_rekening_cekmutasi;
    /**
     * Offset of the last page requested: 0 for the first page, then 20, 40 and so on as onLoadMore
     * runs, stepping back by 20 on a timeout.
     */
    int sort = 0;
    InfiniteScrollRecycle infiniteScrollListener;
    /**
     * Whole first-page reply, used to prefill the settings dialog with saved keys, URLs and
     * accounts; null until that first reply is parsed.
     */
    JSONObject data_cekmutasi;


    public DialogCekMutasi() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater,container,savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_cekmutasi,container,false);

        ImageButton btn_close = view.findViewById(R.id.button_close);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setting_cekmutasi = view.findViewById(R.id.setting_cekmutasi);
        linier_cekmutasinodata = view.findViewById(R.id.linier_cekmutasinodata);
        rv_cekmutasi_history = view.findViewById(R.id.rv_cekmutasi_history);
        list_cekmutasi = new ArrayList<>();
        recycle_cekmutasi = new Recycle_Cekmutasi(getActivity(),this);
        rv_cekmutasi_history.setAdapter(recycle_cekmutasi);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The scroll listener and the RecyclerView share one layout manager, and the listener is
        // given this fragment as its load-more callback.
        infiniteScrollListener = new InfiniteScrollRecycle(layoutManager,this);
        rv_cekmutasi_history.addOnScrollListener(infiniteScrollListener);
        rv_cekmutasi_history.setLayoutManager(layoutManager);
        rv_cekmutasi_history.setHasFixedSize(true);
        // The settings click handler is wired only after setting_cekmutasi has been bound just
        // above.
        setSettingButton();
        return  view;
    }

    /**
     * Returns the live list itself, not a copy, so callers see and can change the rows being
     * shown.
     */
    public ArrayList<list_cekmutasi> getlistCekMutasi(){
        return  list_cekmutasi;
    }

    /**
     * Resets the offset to 0 so the reply is handled as a fresh first page; callers that reload
     * clear list_cekmutasi first, otherwise new rows would be appended after the old ones.
     */
    private void getData() {
        sort = 0;
        HashMap<String, String> params = new HashMap<String, String>();
        // No sort parameter is sent here, unlike onLoadMore, which sends the current offset.
        params.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_cekmutasi/get_data.php");
        HttpRequesterNew task = new HttpRequesterNew(getActivity(), params, 1, this);
    }

    // requestCode: 1 = history list, 2 = save settings, 3 = account list, 4 = manual confirmation
    @Override
    public void onTaskCompleted(String response, int requestCode) {
        // First-page and further-page replies share this branch; only sort tells them apart.
        if (requestCode == 1) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.optString("status").equals("ok")) {
                    JSONArray result = jsonResponse.getJSONArray("data");
                    // For a further page, the placeholder row added in onLoadMore is removed and
                    // the scroll listener unlocked before new rows are appended, so the
                    // placeholder never sits between old and new rows.
                    if (sort != 0) {
                        infiniteScrollListener.setLoaded();
                        recycle_cekmutasi.removeNull();
                    }
                    for (int m = 0; m < result.length(); m++) {
                        JSONObject json2 = result.getJSONObject(m);
                        // Missing keys fall back to an empty string or 0 through optString and
                        // optInt, so a partial row is still added.
                        list_cekmutasi.add(new list_cekmutasi(
                                json2.optString("token_transaksi"),
                                json2.optString("id_user"),
                                json2.optString("status"),
                                json2.optString("tanggal_buat"),
                                json2.optString("tanggal_paid"),
                                json2.optString("tipe_transaksi"),
                                json2.optInt("kode_unik"),
                                json2.optInt("biaya_admin"),
                                json2.optInt("jumlah_transaksi")
                        ));
                    }
                    recycle_cekmutasi.notifyDataSetChanged();
                } else if (jsonResponse.optString("status").equals("none")) {
                    if (sort != 0) {
                        infiniteScrollListener.setLoaded();
                        recycle_cekmutasi.removeNull();
                        infiniteScrollListener.addEndOfRequests();
                    } else {
                        linier_cekmutasinodata.setVisibility(View.VISIBLE);
                    }
                } else if (sort != 0) {
                    infiniteScrollListener.setLoaded();
                    recycle_cekmutasi.removeNull();
                }

                // Only the first page hides the shimmer and is cached, so data_cekmutasi holds the
                // offset-0 reply whatever its status was.
                if (sort == 0) {
                    rv_cekmutasi_history.hideShimmerAdapter();
                    data_cekmutasi = jsonResponse;
                }

            } catch (Exception e) {
                // A parse failure on a further page cleans up the same way; on the first page
                // nothing is changed.
                if (sort != 0) {
                    infiniteScrollListener.setLoaded();
                    recycle_cekmutasi.removeNull();
                }
            }
        } else if (requestCode == 2) {
            try {
                JSONObject result = new JSONObject(response);
                // After a successful save, the list is cleared and reloaded from offset 0, which
                // also replaces data_cekmutasi with the reply carrying the new settings.
                if (result.optString("status").equals("ok")) {
                    if (getActivity() != null) {
                        Toasty.success(getActivity(), "Data API cekmutasi berhasil disimpan", Toast.LENGTH_LONG).show();
                        list_cekmutasi.clear();
                        getData();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 3) {
            // Account-refresh replies go straight to showListRekening, which does its own parsing
            // and state checks.
            showListRekening(response);
        } else if (requestCode == 4) {
            try {
                if (getActivity() != null) {
                    // The toasts and reload run only while the fragment is attached and visible;
                    // otherwise the reply is dropped.
                    if (isVisible()) {
                        JSONObject result = new JSONObject(response);
                        // Status ok reloads the list from scratch; none and any other status only
                        // show an error toast and leave the list as it is.
                        if (result.optString("status").equals("ok")) {
                            list_cekmutasi.clear();
                            Toasty.success(getActivity(), "Saldo berhasil di tambahkan ke member", Toast.LENGTH_LONG).show();
                            getData();
                        } else if (result.optString("status").equals("none")) {
                            Toasty.error(getActivity(), "Token topup ini sudah dikonfirmasi atau telah dibatalkan member, silahkan tambahkan saldo secara manual.", Toast.LENGTH_LONG).show();
                        } else {
                            Toasty.error(getActivity(), "Terjadi kesalahan saat mengecek data, silahkan hubungi admin alroZo", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the settings dialog's account list from a JSON string that carries a status and a
     * data_rekening array. It receives both the refresh reply and the cached data_rekening value
     * from data_cekmutasi, so that cached value must itself be an object with status ok and its
     * own data_rekening array.
     */
    private void showListRekening(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            // Guards against a reply that arrives before any settings dialog was built or after it
            // was closed.
            if (list_cekmutasi != null && no_rekeing_cekmutasi != null && SettingCekmutasi != null) {
                if (SettingCekmutasi.isShowing()) {
                    if (jsonResponse.optString("status").equals("ok")) {
                        JSONArray jsonArray = jsonResponse.getJSONArray("data_rekening");
                        if (jsonArray.length() > 0) {
                            no_rekeing_cekmutasi.setVisibility(View.GONE);
                            ArrayList<String> listRek = new ArrayList<String>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                // Inactive accounts get a suffix with no space before it: service
                                // X, name Y, number 123 and status INACTIVE give "X - Y (123)TIDAK
                                // AKTIF", and any other status gives "X - Y (123)".
                                String status = json.optString("status").equals("INACTIVE") ? "TIDAK AKTIF" : "";
                                String detail = json.optString("service_name") + " - "
                                        + json.optString("account_name") + " ("
                                        + json.optString("account_number") + ")"
                                        + status;
                                listRek.add(detail);
                            }
                            ArrayAdapter<String> adapter_rekening = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_list_item_1, listRek);
                            list_rekening_cekmutasi.setAdapter(adapter_rekening);
                        } else {
                            if (no_rekeing_cekmutasi != null) {
                                no_rekeing_cekmutasi.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each click builds a fresh settings dialog. It binds the fields, installs the fee-type switch
     * and the save validation, prefills saved values from data_cekmutasi, rebinds the account
     * views, and loads cached accounts once the dialog is shown.
     */
    private void setSettingButton() {
        setting_cekmutasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingCekmutasi = new Dialog(getActivity());
                // requestFeature has to come before setContentView, since Android refuses window
                // features once content has been added.
                SettingCekmutasi.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = getLayoutInflater();
                final View Viewdetailrekening = inflater.inflate(R.layout.dialog_edit_cekmutasi, null);
                SettingCekmutasi.setContentView(Viewdetailrekening);
                SettingCekmutasi.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                final EditText  txt_api_cekmutasi = Viewdetailrekening.findViewById(R.id.txt_api_cekmutasi);
                final EditText  txt_api_signature_cekmutasi = Viewdetailrekening.findViewById(R.id.txt_api_signature_cekmutasi);
                final RadioGroup grup_biayaadmin_cekmutasi = Viewdetailrekening.findViewById(R.id.grup_biayaadmin_cekmutasi);
                final EditTextCurrency txt_biayaadmin_cekmutasi = Viewdetailrekening.findViewById(R.id.txt_biayaadmin_cekmutasi);
                final Button btnSimpan = Viewdetailrekening.findViewById(R.id.btn_simpan_cekmutasi);
                final CardView cardApi = Viewdetailrekening.findViewById(R.id.card_api_cekmutasi);
                final TextView txtApiSave = Viewdetailrekening.findViewById(R.id.txt_apisave_cekmutasi);
                // Choosing the fixed-fee button calls setIsCurrency with its hint, and any other
                // choice calls setIsDesimal.
                grup_biayaadmin_cekmutasi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.radio_cekmutasi_tipefix) {
                            txt_biayaadmin_cekmutasi.setIsCurrency("Nominal biaya admin");
                        } else {
                            txt_biayaadmin_cekmutasi.setIsDesimal("Biaya % dari total topup");
                        }
                    }
                });
                btnSimpan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (getActivity() != null) {
                            // Accounts on the free plan get an upgrade prompt and the save stops
                            // here, before any validation or request.
                            if(GueUtils.tipePremium(getActivity()).equals("free")){
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                        .setMessage("Fitur ini dapat digunakan pada paket Premium [LITE, PRO, BISNIS].")
                                        .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Intent intent = new Intent(getActivity(),PricingActivity.class);
                                                getActivity().startActivity(intent);
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).setCancelable(false);
                                builder.show();
                                return;
                            }
                        }

                        // Both keys must be at least 25 characters long; only the first failing
                        // field gets the error and the focus.
                        if (TextUtils.isEmpty(txt_api_cekmutasi.getText().toString()) || txt_api_cekmutasi.getText().toString().length() < 25) {
                            txt_api_cekmutasi.setError("Masukkan API Key cekmutasi yang valid");
                            txt_api_cekmutasi.requestFocus();
                        } else if (TextUtils.isEmpty(txt_api_signature_cekmutasi.getText().toString()) || txt_api_signature_cekmutasi.getText().toString().length() < 25) {
                            txt_api_signature_cekmutasi.setError("Masukkan Signature Key cekmutasi yang valid");
                            txt_api_signature_cekmutasi.requestFocus();
                        } else {
                            // A fixed fee only needs to be non-empty, so 0 is accepted. A percent
                            // fee must be from 0.1 through 50: 0.05 and 60 are refused, while 0.1
                            // and 2.5 pass. With no button checked, neither check applies and the
                            // fee type is sent as tetap.
                            if (grup_biayaadmin_cekmutasi.getCheckedRadioButtonId() == R.id.radio_cekmutasi_tipefix
                                    && TextUtils.isEmpty(txt_biayaadmin_cekmutasi.getText().toString())) {
                                txt_biayaadmin_cekmutasi.setError("Masukkan biaya admin topup, minimal Rp0");
                                txt_biayaadmin_cekmutasi.requestFocus();
                            } else if (grup_biayaadmin_cekmutasi.getCheckedRadioButtonId() == R.id.radio_cekmutasi_tipepersen
                                    && (TextUtils.isEmpty(txt_biayaadmin_cekmutasi.getText().toString())
                                    || txt_biayaadmin_cekmutasi.getCleanDoubleValue() < 0.1
                                    || txt_biayaadmin_cekmutasi.getCleanDoubleValue() > 50)) {
                                txt_biayaadmin_cekmutasi.setError("Masukkan persentase yang valid");
                                txt_biayaadmin_cekmutasi.requestFocus();
                            } else {
                                // The settings dialog closes before the request, so the code 2
                                // reply only reloads the list; the next click rebuilds the dialog
                                // from the refreshed data_cekmutasi.
                                SettingCekmutasi.dismiss();
                                GueUtils.showSimpleProgressDialog(getActivity());
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_cekmutasi/simpan_cekmutasi.php");
                                params.put("api_key", txt_api_cekmutasi.getText().toString());
                                params.put("signature_key", txt_api_signature_cekmutasi.getText().toString());
                                // The fee goes out as String.valueOf of a double, so a cleaned
                                // value of 5000 is sent as 5000.0.
                                params.put("biaya_admin", String.valueOf(txt_biayaadmin_cekmutasi.getCleanDoubleValue()));
                                params.put("tipe_biayaadmin", grup_biayaadmin_cekmutasi.getCheckedRadioButtonId() == R.id.radio_cekmutasi_tipepersen ? "persen" : "tetap");
                                HttpRequesterNew task = new HttpRequesterNew(getActivity(), params, 2, DialogCekMutasi.this);
                            }
                        }
                    }
                });
                // Saved settings are shown only when all four keys are present in the cached
                // reply; otherwise the saved-key, override and account cards keep the visibility
                // set in the layout.
                if (data_cekmutasi != null) {
                    if (data_cekmutasi.has("api_key") && data_cekmutasi.has("tipe_biayaadmin")
                            && data_cekmutasi.has("biaya_admin") && data_cekmutasi.has("url_payment")) {
                        cardApi.setVisibility(View.VISIBLE);
                        txtApiSave.setText("API Key : " + data_cekmutasi.optString("api_key")
                                + "\n\nApi Signature : " + data_cekmutasi.optString("api_signature")
                        );
                        TextView urlOverride = Viewdetailrekening.findViewById(R.id.url_override_saldo_cekmutasi);
                        // The text and the copy button are set only for a non-empty value; an
                        // empty value leaves both untouched.
                        if(!data_cekmutasi.optString("url_payment").equals("")){
                            urlOverride.setText(data_cekmutasi.optString("url_payment"));
                            ImageButton btn_copy = Viewdetailrekening.findViewById(R.id.btn_copy_cekmutasi);
                            btn_copy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    // The clip reads data_cekmutasi when the button is clicked,
                                    // not when the dialog was built.
                                    ClipData clip = ClipData.newPlainText("url override",data_cekmutasi.optString("url_payment"));
                                    clipboard.setPrimaryClip(clip);
                                    Toasty.success(getActivity(),"Pastekan URL ke bagian callback -> override").show();
                                }
                            });
                        }
                        TextView callback = Viewdetailrekening.findViewById(R.id.txt_callback_cekmutasi);
                        ImageButton btnCallback = Viewdetailrekening.findViewById(R.id.copy_callback_cekmutasi);
                        if (!data_cekmutasi.optString("token_callback").equals("")){
                            callback.setText(data_cekmutasi.optString("token_callback"));
                            btnCallback.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("url callback cekmutasi",data_cekmutasi.optString("token_callback"));
                                    clipboard.setPrimaryClip(clip);
                                    Toasty.success(getActivity(),"Pastekan URL ke cekmutasi.co.id saat menambahkan data bank").show();
                                }
                            });
                        }
                        CardView cardOverride = Viewdetailrekening.findViewById(R.id.card_override_cekmutasi);
                        cardOverride.setVisibility(View.VISIBLE);
                        CardView cardRek = Viewdetailrekening.findViewById(R.id.card_list_rek_cekmutasi);
                        cardRek.setVisibility(View.VISIBLE);
                    }
                }


                // These fields are rebound to the new dialog's views on every click, so
                // showListRekening always writes into the dialog currently open.
                list_rekening_cekmutasi = Viewdetailrekening.findViewById(R.id.list_cekmutasi);
                no_rekeing_cekmutasi = Viewdetailrekening.findViewById(R.id.no_rekeing_cekmutasi);
                Button btn_refresh_cekmutasi = Viewdetailrekening.findViewById(R.id.btn_refresh_cekmutasi);
                // The refresh uses request code 3, and its reply is applied by showListRekening
                // only while this dialog is still showing.
                btn_refresh_cekmutasi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GueUtils.showSimpleProgressDialog(getActivity());
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_cekmutasi/update_listrekening.php");
                        HttpRequesterNew task = new HttpRequesterNew(getActivity(), params, 3, DialogCekMutasi.this);
                    }
                });
                // Cached accounts are loaded in onShow because showListRekening needs isShowing to
                // be true; calling it before show would do nothing.
                SettingCekmutasi.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if (data_cekmutasi != null) {
                            // org.json's optString returns the text "null" for a JSON null, so
                            // that text is checked as well as the key.
                            if (data_cekmutasi.has("data_rekening") && !data_cekmutasi.optString("data_rekening").equals("null")) {
                                showListRekening(data_cekmutasi.optString("data_rekening"));
                            }
                        }
                    }
                });

                SettingCekmutasi.show();

            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style is set in onCreate because DialogFragment applies its style when
        // it creates the dialog, which happens later.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    /**
     * Keeps onStart from resizing the window and reloading each time the dialog comes back to the
     * foreground.
     */
    boolean isLoadedFirst = false;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // On the first start only, the window is stretched to fill the screen, given the slide
        // animation and page 0 is fetched.
        if (dialog != null && !isLoadedFirst) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            getData();
            isLoadedFirst = true;
        }
    }

    @Override
    public void onLoadMore() {
        // More rows load only when the row count is even and the dialog is visible: 20 rows lead
        // to offset 20, while 19 rows stop paging.
        if (list_cekmutasi.size() % 2 == 0 && isVisible()) {
            // The placeholder row is added through post, so the adapter changes on a later pass
            // rather than inside the scroll callback that called onLoadMore.
            rv_cekmutasi_history.post(new Runnable() {
                @Override
                public void run() {
                    recycle_cekmutasi.addNullData();
                }
            });
            // After 1200 ms, and only if the fragment is still attached and visible, the offset
            // grows by 20 and is sent as sort; the code 1 reply then sees a nonzero sort and
            // treats it as a further page.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (getActivity() != null) {
                        if (isVisible()) {
                            sort = sort + 20;
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_cekmutasi/get_data.php");
                            params.put("sort", String.valueOf(sort));
                            HttpRequesterNew task = new HttpRequesterNew(getActivity(), params, 1, DialogCekMutasi.this);
                        }
                    }
                }
            }, 1200);
        }
    }

    /**
     * Asks the server to confirm one top-up token for one user; the code 4 reply reloads the list
     * on status ok and otherwise shows an error.
     */
    public void konfirmasiManual(String token_topup, String id_user) {
        GueUtils.showSimpleProgressDialog(getActivity());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_cekmutasi/konfirmasi_manual.php");
        params.put("token_topup", token_topup);
        params.put("id_user", id_user);
        HttpRequesterNew task = new HttpRequesterNew(getActivity(), params, 4, this);
    }

    @Override
    public void onTimeOut(int requestCode) {
        // A further page only drops its placeholder and allows another attempt.
        if (requestCode == 1 && sort != 0) {
            // Stepping the offset back means the next onLoadMore asks for the same page again: a
            // timed-out request at 40 returns sort to 20, and the retry sends 40 once more.
            sort = sort - 20;
            recycle_cekmutasi.removeNull();
            infiniteScrollListener.setLoaded();
            return;
        }
    }
}
