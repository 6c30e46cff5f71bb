/*
 * A full-screen dialog that lists a store's Midtrans top-up transactions in a paged list with a
 * shimmer while loading, and opens a settings dialog for the Midtrans key, admin fee and payment
 * channels. onStart triggers the first fetch once. Every server reply comes back through
 * onTaskCompleted, which branches on the request code: 1 for a history page, 2 for saved settings,
 * 3 for a manual confirmation and 4 for saved channels. Scrolling calls onLoadMore, which appends
 * a placeholder row and, after a delay, asks for the next page by raising the offset in sort; the
 * reply or onTimeOut removes that placeholder. The first-page reply is kept in data_midtrans and
 * fills the settings dialog, whose button only gets its click handler once a history reply has
 * been parsed.
 */
package com.alrozo.TOKO.API.MIDTRANS;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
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

public class DialogMidtrans extends DialogFragment implements AsyncTaskCompleteListener,InfiniteScrollRecycle.OnLoadMoreListener {

    /**
     * Offset of the history page being requested: 0 means the first page, and each further page
     * adds 20. onTaskCompleted uses sort != 0 to tell paging replies from the first load, and
     * onTimeOut subtracts the 20 again.
     */
    int sort = 0;
    /**
     * Makes onStart size the window, set the animation and fetch the first page only once per
     * fragment instance, not every time the fragment starts again.
     */
    boolean isLoadedFirst = false;

    ImageView setting_midtrans;

    ShimmerRecyclerView rv_midtrans_history;
    LinearLayout linier_midtrans_nodata;

    /**
     * Rows shown in the history list. New pages are appended here, so any fresh reload must clear
     * it first, as codes 2 and 3 do before calling getData.
     */
    ArrayList<list_midtrans> listMidtrans;
    Recycle_Midtrans recycle_midtrans;
    InfiniteScrollRecycle infiniteScrollListener;

    /**
     * Whole JSON reply of the last first-page load, null until one parses. The settings dialog
     * reads the server key, fee, redirect URLs and channel flags from it when opened.
     */
    JSONObject data_midtrans;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_midtrans, container, false);

        ImageButton button_close = rootView.findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setting_midtrans = rootView.findViewById(R.id.setting_midtrans);

        rv_midtrans_history = rootView.findViewById(R.id.rv_midtrans_history);
        linier_midtrans_nodata = rootView.findViewById(R.id.linier_midtrans_nodata);

        listMidtrans = new ArrayList<>();

        recycle_midtrans = new Recycle_Midtrans(getActivity(),this);
        rv_midtrans_history.setAdapter(recycle_midtrans);

        // The same layout manager is handed to both the scroll listener and the RecyclerView, so
        // the listener measures the list that actually scrolls.
        LinearLayoutManager Vertical= new LinearLayoutManager(getActivity());
        infiniteScrollListener = new InfiniteScrollRecycle(Vertical,this);
        rv_midtrans_history.addOnScrollListener(infiniteScrollListener);
        rv_midtrans_history.setLayoutManager(Vertical);
        rv_midtrans_history.setHasFixedSize(true);

        return rootView;
    }

    /**
     * Always a first-page load: it resets sort to 0 and sends no sort parameter. Rows are appended
     * rather than replaced, so callers that want a fresh list clear listMidtrans beforehand.
     */
    private void getData() {
        // Get Data Riwayat Topup Member
        rv_midtrans_history.showShimmerAdapter();
        sort = 0;
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_midtrans/get_data.php");
        new HttpRequesterNew(getActivity(), params, 1, this);
    }

    @Override
    public void onTaskCompleted(String result, int code) {
        if (code == 1) {
            // Get Data Riwayat Topup Saldo
            boolean nullRemoved = false;
            try {
                JSONObject jsonResult = new JSONObject(result);
                // A status other than "ok" or "none" adds no rows; on a later page it only drops
                // the placeholder row.
                if(jsonResult.optString("status").equals("ok")){
                    JSONArray jsonArray = jsonResult.getJSONArray("data");
                    // On a later page the listener is reopened and the placeholder added by
                    // onLoadMore is dropped before the new rows are appended, so it does not stay
                    // in the middle of the list.
                    if (sort != 0){
                        infiniteScrollListener.setLoaded();
                        recycle_midtrans.removeNull();
                        nullRemoved = true;
                    }
                    // Each field is read with optString, so a missing field becomes an empty
                    // string, while a missing "data" array throws from getJSONArray and lands in
                    // the catch block.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);
                        listMidtrans.add(new list_midtrans(data.optString("token_transaksi"), data.optString("id_user"), data.optString("tipe_transaksi"), data.optString("jumlah_transaksi"), data.optString("id_trx"), data.optString("status"), data.optString("tanggal_buat"), data.optString("tanggal_paid")));
                    }
                    recycle_midtrans.notifyDataSetChanged();

                } else if (jsonResult.optString("status").equals("none")) {
                    // An empty later page also calls addEndOfRequests on the listener; only an
                    // empty first page swaps the list for the no-data view.
                    if (sort != 0) {
                        infiniteScrollListener.setLoaded();
                        recycle_midtrans.removeNull();
                        nullRemoved = true;
                        infiniteScrollListener.addEndOfRequests();
                    } else {
                        rv_midtrans_history.setVisibility(View.GONE);
                        linier_midtrans_nodata.setVisibility(View.VISIBLE);
                    }
                } else if (sort != 0) {
                    infiniteScrollListener.setLoaded();
                    recycle_midtrans.removeNull();
                    nullRemoved = true;
                }

                // Runs on every parsed code-1 reply, including later pages, and reattaches the
                // click handler each time; if parsing throws first, the settings button stays
                // without a handler.
                setSettingButton();
                // Only the first page shows the shimmer, from getData, and only its reply is kept
                // as data_midtrans, so later pages never overwrite the stored settings.
                if (sort == 0) {
                    rv_midtrans_history.hideShimmerAdapter();
                    data_midtrans = jsonResult;
                }
                // The free-plan notice appears after every parsed history reply, later pages
                // included.
                if (getActivity() != null && GueUtils.tipePremium(getActivity()).equals("free")) {
                    Toasty.info(getActivity(), "Fitur ini dapat digunakan pada paket LITE, PRO atau BISNIS", Toast.LENGTH_LONG).show();
                }
            } catch (Exception err) {
                err.printStackTrace();
                // A failed first page only stops the shimmer. A failed later page reopens the
                // scroll listener and drops the placeholder if that has not happened yet.
                if (sort == 0) {
                    rv_midtrans_history.hideShimmerAdapter();
                } else {
                    infiniteScrollListener.setLoaded();
                    if (!nullRemoved) {
                        recycle_midtrans.removeNull();
                    }
                }
                if (getActivity() != null) {
                    Toasty.error(getActivity(), "Terjadi kesalahan saat memuat data", Toast.LENGTH_LONG).show();
                }
            }
        } else if (code == 2) {
            // The settings were saved; on "ok" the list is cleared and reloaded, which also
            // refreshes data_midtrans, so the next settings dialog shows the new values. Any other
            // status is silent.
            try {
                JSONObject jsonResult = new JSONObject(result);
                if(jsonResult.optString("status").equals("ok")){
                    if (getActivity() != null) {
                        Toasty.success(getActivity(), "Data API Midtrans berhasil disimpan", Toast.LENGTH_LONG).show();
                        listMidtrans.clear();
                        getData();
                    }
                }
            } catch (Exception err){ err.printStackTrace(); }
        } else if (code == 3) {
            try {
                // Reply to konfirmasiManual, handled only while the dialog is still shown. On "ok"
                // the list is reloaded so the confirmed row appears with its new state.
                if (getActivity() != null && isVisible()) {
                    JSONObject jsonResult = new JSONObject(result);
                    if (jsonResult.optString("status").equals("ok")){
                        listMidtrans.clear();
                        Toasty.success(getActivity(),"Saldo berhasil di tambahkan ke member", Toast.LENGTH_LONG).show();
                        getData();
                    } else if (jsonResult.optString("status").equals("none")){
                        Toasty.error(getActivity(),"Token topup ini sudah dikonfirmasi atau telah dibatalkan member, silahkan tambahkan saldo secara manual.", Toast.LENGTH_LONG).show();
                    } else {
                        Toasty.error(getActivity(),"Terjadi kesalahan saat mengecek data, silahkan hubungi admin alroZo", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception err){ err.printStackTrace(); }
        } else if (code == 4) {
            if (getActivity() == null) {
                return;
            }
            // Reply to the channel save from the settings dialog, judged by
            // GueUtils.cekStatusRespon instead of reading the status field here.
            if (GueUtils.cekStatusRespon(result)){
                Toasty.success(getActivity(), "Metode pembayaran berhasil disimpan", Toast.LENGTH_LONG).show();
            }else{
                Toasty.error(getActivity(), "Metode pembayaran gagal disimpan", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Each click builds a new Dialog with fresh views and listeners, and reads data_midtrans at
     * that moment, so it always reflects the latest first-page reply.
     */
    private void setSettingButton() {
        setting_midtrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog SettingMidtrans = new Dialog(getActivity());
                SettingMidtrans.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View view_setting = getLayoutInflater().inflate(R.layout.dialog_edit_midtrans, null);
                SettingMidtrans.setContentView(view_setting);
                SettingMidtrans.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                ImageButton btn_copy_api = view_setting.findViewById(R.id.btn_copy_midtrans);
                final EditText txt_api_midtrans = view_setting.findViewById(R.id.txt_api_midtrans);
                final EditTextCurrency txt_biayaadmin_midtrans =  view_setting.findViewById(R.id.txt_biayaadmin_midtrans);
                final TextView url_override_saldo_midtrans = view_setting.findViewById(R.id.url_override_saldo_midtrans);
                final TextView txt_apisave_midtrans = view_setting.findViewById(R.id.txt_apisave_midtrans);
                final CardView card_api_midtrans = view_setting.findViewById(R.id.card_api_midtrans);
                final CardView card_midtrans_payment = view_setting.findViewById(R.id.card_midtrans_payment);
                RadioGroup grup_biayaadmin_midtrans = view_setting.findViewById(R.id.grup_biayaadmin_midtrans);
                Button btn_simpan_midtrans = view_setting.findViewById(R.id.btn_simpan_midtrans);
                LinearLayout linier_url_midtrans_redirect = view_setting.findViewById(R.id.linier_url_midtrans_redirect);
                TextView txt_midtrans_url_finish = view_setting.findViewById(R.id.txt_midtrans_url_finish);
                TextView txt_midtrans_url_unfinish = view_setting.findViewById(R.id.txt_midtrans_url_unfinish);
                TextView txt_midtrans_url_gagal = view_setting.findViewById(R.id.txt_midtrans_url_gagal);
                ImageButton btn_midtrans_copy_finish = view_setting.findViewById(R.id.btn_midtrans_copy_finish);
                ImageButton btn_midtrans_copy_unfinish = view_setting.findViewById(R.id.btn_midtrans_copy_unfinish);
                ImageButton btn_midtrans_copy_gagal = view_setting.findViewById(R.id.btn_midtrans_copy_gagal);

                grup_biayaadmin_midtrans.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        // Switches the fee field between a currency amount and a decimal
                        // percentage; the value sent later is read with getCleanDoubleValue in
                        // either mode.
                        if (i == R.id.radio_midtrans_tipefix){
                            txt_biayaadmin_midtrans.setIsCurrency("Nominal biaya admin");
                        }else{
                            txt_biayaadmin_midtrans.setIsDesimal("Biaya % dari total topup");
                        }
                    }
                });

                btn_simpan_midtrans.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checks run in order and only the first failure shows: plan, an API key
                        // of at least 25 characters, a non-empty fixed fee, then a percentage
                        // between 0.10 and 50 inclusive. For example, 0.05 is rejected, 0.10 and
                        // 50 pass, and 50.5 is rejected.
                        if (getActivity() != null && GueUtils.tipePremium(getActivity()).equals("free")) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("Fitur ini dapat digunakan pada paket Premium [LITE, PRO, BISNIS].")
                                    .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent i = new Intent(getActivity(), PricingActivity.class);
                                            getActivity().startActivity(i);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        } else if (TextUtils.isEmpty(txt_api_midtrans.getText().toString()) || txt_api_midtrans.getText().toString().length() < 25) {
                            txt_api_midtrans.setError("Masukkan API Key iMidtrans yang valid");
                            txt_api_midtrans.requestFocus();
                        } else if (grup_biayaadmin_midtrans.getCheckedRadioButtonId() == R.id.radio_midtrans_tipefix && TextUtils.isEmpty(txt_biayaadmin_midtrans.getText().toString())) {
                            txt_biayaadmin_midtrans.setError("Masukkan biaya admin topup, minimal Rp0");
                            txt_biayaadmin_midtrans.requestFocus();
                        } else if (grup_biayaadmin_midtrans.getCheckedRadioButtonId() == R.id.radio_midtrans_tipepersen && (TextUtils.isEmpty(txt_biayaadmin_midtrans.getText().toString()) || txt_biayaadmin_midtrans.getCleanDoubleValue() < 0.10 || txt_biayaadmin_midtrans.getCleanDoubleValue() > 50)) {
                            txt_biayaadmin_midtrans.setError("Masukkan persentase yang valid");
                            txt_biayaadmin_midtrans.requestFocus();
                        } else {
                            // The settings dialog closes before the request is sent; the reply
                            // comes back as code 2.
                            SettingMidtrans.dismiss();
                            GueUtils.showSimpleProgressDialog(getActivity());
                            HashMap<String, String> params = new HashMap<>();
                            params.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_midtrans/simpan_midtrans.php");
                            params.put("api_key", txt_api_midtrans.getText().toString());
                            params.put("biaya_admin", String.valueOf(txt_biayaadmin_midtrans.getCleanDoubleValue()));
                            // Any checked id other than the percentage radio is sent as "tetap".
                            params.put("tipe_biayaadmin", grup_biayaadmin_midtrans.getCheckedRadioButtonId() == R.id.radio_midtrans_tipepersen ? "persen" : "tetap");
                            new HttpRequesterNew(getActivity(), params, 2, DialogMidtrans.this);
                        }
                    }
                });

                // The saved-settings card and the channel section appear only when the stored
                // reply has all four keys; otherwise the dialog shows just the entry form.
                if (data_midtrans != null && data_midtrans.has("server_key") && data_midtrans.has("tipe_biayaadmin") && data_midtrans.has("biaya_admin") && data_midtrans.has("url_payment")){
                    card_api_midtrans.setVisibility(View.VISIBLE);

                    CheckBox check_mid_bank = view_setting.findViewById(R.id.check_mid_bank);
                    CheckBox check_mid_qris = view_setting.findViewById(R.id.check_mid_qris);
                    CheckBox check_mid_gopay = view_setting.findViewById(R.id.check_mid_gopay);
                    CheckBox check_mid_other = view_setting.findViewById(R.id.check_mid_other);
                    Button btn_edit_mid_payment = view_setting.findViewById(R.id.btn_edit_mid_payment);
                    // Each box reveals the channel save button when it is clicked, and the button
                    // hides itself again once pressed.
                    setCheckAction(check_mid_bank, btn_edit_mid_payment);
                    setCheckAction(check_mid_qris, btn_edit_mid_payment);
                    setCheckAction(check_mid_gopay, btn_edit_mid_payment);
                    setCheckAction(check_mid_other, btn_edit_mid_payment);
                    card_midtrans_payment.setVisibility(View.VISIBLE);
                    // The fee gets a "%" suffix for "persen" and is formatted by
                    // GueUtils.getAngkaHarga otherwise; for example, "persen" with "2.5" shows
                    // "Biaya admin : 2.5%".
                    txt_apisave_midtrans.setText("Server key : " + data_midtrans.optString("server_key") + "\n" + "Biaya admin : " + (data_midtrans.optString("tipe_biayaadmin").equals("persen") ? data_midtrans.optString("biaya_admin")+"%" : GueUtils.getAngkaHarga(data_midtrans.optString("biaya_admin"))));

                    try {
                        // The channel flags arrive as JSON text. A missing key parses as "{}", so
                        // every box defaults to checked, while malformed text throws and leaves
                        // the boxes as the layout set them.
                        JSONObject channel = new JSONObject(data_midtrans.optString("channel", "{}"));
                        check_mid_bank.setChecked(channel.optBoolean("pbank", true));
                        check_mid_qris.setChecked(channel.optBoolean("pqris", true));
                        check_mid_gopay.setChecked(channel.optBoolean("gopay", true));
                        check_mid_other.setChecked(channel.optBoolean("pother", true));
                    } catch (Exception ignored) { }

                    // The override and redirect URLs, and their copy buttons, are wired only when
                    // url_payment is non-empty; otherwise those buttons have no click handler and
                    // the redirect section keeps the layout's visibility.
                    if (!data_midtrans.optString("url_payment").equals("")){
                        url_override_saldo_midtrans.setText(data_midtrans.optString("url_payment"));
                        btn_copy_api.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("url override", data_midtrans.optString("url_payment")));
                                Toasty.success(getActivity(),"Pastekan URL ke bagian callback -> override").show();
                            }
                        });
                        txt_midtrans_url_finish.setText(data_midtrans.optString("url_finish"));
                        btn_midtrans_copy_finish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("url midtrans sukses", data_midtrans.optString("url_finish")));
                                Toasty.success(getActivity(),"URL Finish berhasil dicopy").show();
                            }
                        });
                        txt_midtrans_url_unfinish.setText(data_midtrans.optString("url_unfinish"));
                        btn_midtrans_copy_unfinish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("url midtrans unfinish", data_midtrans.optString("url_unfinish")));
                                Toasty.success(getActivity(),"URL Unfinish berhasil dicopy").show();
                            }
                        });
                        txt_midtrans_url_gagal.setText(data_midtrans.optString("url_gagal"));
                        btn_midtrans_copy_gagal.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("url midtrans gagal", data_midtrans.optString("url_gagal")));
                                Toasty.success(getActivity(),"URL Error berhasil dicopy").show();
                            }
                        });
                        linier_url_midtrans_redirect.setVisibility(View.VISIBLE);
                    }

                    btn_edit_mid_payment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Hiding the button before sending keeps repeated taps from sending
                            // the same save twice; the reply comes back as code 4.
                            btn_edit_mid_payment.setVisibility(View.GONE);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_midtrans/simpan_midtrans_channel.php");
                            params.put("pbank", String.valueOf(check_mid_bank.isChecked()));
                            params.put("pqris", String.valueOf(check_mid_qris.isChecked()));
                            params.put("gopay", String.valueOf(check_mid_gopay.isChecked()));
                            params.put("pother", String.valueOf(check_mid_other.isChecked()));
                            new HttpRequesterNew(getActivity(), params, 4, DialogMidtrans.this);
                            GueUtils.showSimpleProgressDialog(getActivity());
                        }
                    });
                }
                SettingMidtrans.show();
            }
        });
    }

    /**
     * Uses a click listener rather than a checked-change listener, so the setChecked calls made
     * while filling the dialog do not reveal the save button; only a user tap does.
     */
    private void setCheckAction(CheckBox channel, final Button btn_edit){
        channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_edit.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen theme before the dialog window is created.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog can be null when the fragment is not shown as a dialog, and the isLoadedFirst
        // check keeps a restart from reloading or resizing again.
        if (dialog != null && !isLoadedFirst){
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            getData();
            isLoadedFirst = true;
        }
    }

    /**
     * Returns the same list object the fragment appends to, not a copy, so readers see later pages
     * as they arrive.
     */
    public ArrayList<list_midtrans> getListMidtrans(){
        return listMidtrans;
    }

    @Override
    public void onLoadMore() {
        // Loads more only while the fragment is visible and the row count is even; for example, 20
        // rows pass and 21 do not.
        if (listMidtrans.size() % 2 == 0 && isVisible()){
            // The placeholder is added in a posted task, so the adapter changes outside the
            // current scroll callback.
            rv_midtrans_history.post(new Runnable() {
                @Override
                public void run() {
                    recycle_midtrans.addNullData();
                }
            });

            Handler handler = new Handler();
            // The next page is requested after 1200 ms. The activity and visibility are checked
            // again because the dialog may have closed in the meantime, and sort only advances
            // when a request is actually sent: the first extra page uses 20, the next 40.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && isVisible()){
                        sort += 20;
                        HashMap<String, String> params = new HashMap<>();
                        params.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_midtrans/get_data.php");
                        params.put("sort", String.valueOf(sort));
                        new HttpRequesterNew(getActivity(), params, 1, DialogMidtrans.this);
                    }
                }
            }, 1200);
        }
    }

    /**
     * Called with a member's top-up token and user id; the progress dialog is shown before sending
     * and the reply is handled as code 3.
     */
    public void konfirmasiManual(String TOKEN_MIDTRANS, String id_user){
        GueUtils.showSimpleProgressDialog(getActivity());
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_midtrans/konfirmasi_manual.php");
        params.put("token_topup", TOKEN_MIDTRANS);
        params.put("id_user", id_user);
        new HttpRequesterNew(getActivity(), params, 3, DialogMidtrans.this);
    }

    /**
     * A first-page timeout is ignored, so no UI state is reset when it times out.
     */
    @Override
    public void onTimeOut(int code) {
        // A further page only drops its placeholder and allows another attempt.
        if (code == 1 && sort != 0) {
            // Undoing the 20 added in onLoadMore makes the next scroll ask for the same offset
            // again; for example, a page at 40 times out, sort drops back to 20, and the next
            // onLoadMore requests 40 once more.
            sort -= 20;
            recycle_midtrans.removeNull();
            infiniteScrollListener.setLoaded();
            return;
        }
    }
}
