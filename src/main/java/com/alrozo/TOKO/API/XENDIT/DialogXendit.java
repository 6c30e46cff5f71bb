/*
 * Shows a full-screen, paged history of payment-gateway top-up records and lets the user save the
 * gateway's API key, callback token and admin fee. onStart fires the first fetch once, and
 * onLoadMore then requests further pages 20 rows at a time. Every server reply comes back through
 * onTaskCompleted, which branches on the request code: 1 for a history page, 2 for saving
 * settings, 3 for manual confirmation and 4 for a payment-method save. The first-page reply is
 * kept in data_xendit, and the settings dialog that setSettingButton wires up reads its saved
 * values from there. The list, the offset in sort and the scroll listener's loading flag are
 * shared by these callbacks, so they must stay in step.
 */
package com.alrozo.TOKO.API.XENDIT;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.widget.CheckBox;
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
 * Acts as the listener for both HTTP replies and infinite-scroll events, so every request made
 * here reports back to this same instance.
 */
public class DialogXendit extends DialogFragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {



    /**
     * Rows shown in the history list. Replies append to it, and it is cleared before each reload
     * from offset 0.
     */
    ArrayList<list_xendit> listxendit;
    LinearLayout linier_xendit_nodata;
    Recycle_Xendit recycle_xendit;
    ShimmerRecyclerView rv_xendit_history;
    InfiniteScrollRecycle infiniteScrollListener;
    ImageView setting_xendit;
    /**
     * The whole JSON reply of the latest first-page fetch. It stays null until that fetch
     * succeeds, and while it is null the settings dialog shows no saved configuration.
     */
    JSONObject data_xendit;
    /**
     * Row offset of the page being requested: 0 for the first page, plus 20 for each further page.
     * Callbacks test it for non-zero to tell a scroll page from the initial load.
     */
    int sort=0;
    /**
     * Guards onStart so the window setup and the first fetch happen only once, even though onStart
     * runs again each time the dialog returns to the foreground.
     */
    boolean isLoadedFirst=false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_xendit, container, false);
        ImageButton button_close = view.findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setting_xendit=view.findViewById(R.id.setting_xendit);
        rv_xendit_history=view.findViewById(R.id.rv_xendit_history);
        linier_xendit_nodata=view.findViewById(R.id.linier_xendit_nodata);

        listxendit=new ArrayList<>();
        // The adapter receives this fragment as well as the activity. Its removeNull and
        // addNullData calls add and drop a loading placeholder row at the end of the list.
        recycle_xendit=new Recycle_Xendit(getActivity(),this);
        rv_xendit_history.setAdapter(recycle_xendit);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // The scroll listener and the recycler share one layout manager, so the listener measures
        // the same positions the list is laid out with.
        infiniteScrollListener = new InfiniteScrollRecycle(linearLayoutManager,this);
        rv_xendit_history.addOnScrollListener(infiniteScrollListener);
        rv_xendit_history.setLayoutManager(linearLayoutManager);
        rv_xendit_history.setHasFixedSize(true);

        return view;
    }

    /**
     * Starts the first-page load: it shows shimmer placeholders, resets the offset to 0 and sends
     * a request without a sort parameter. The reply arrives as code 1.
     */
    private void getData(){
        rv_xendit_history.showShimmerAdapter();
        // Resetting here matters because code-1 replies use sort to decide whether they are a
        // first page or a scroll page.
        sort=0;
        HashMap<String, String> hpm_get=new HashMap<>();
        hpm_get.put("url",getActivity().getString(R.string.endpoint)+"toko/api/wrapper_xendit/get_data.php");
        new HttpRequesterNew(getActivity(),hpm_get,1,this);
    }
    @Override
    public void onTaskCompleted(String result, int code){
        if (code==1){
            // Records whether the loading row was already dropped, so the catch block does not
            // remove it a second time if parsing fails partway.
            boolean loadingRowRemoved=false;
            try {
                JSONObject jsonObject=new JSONObject(result);
                if (jsonObject.optString("status").equals("ok")){
                    JSONArray data=jsonObject.getJSONArray("data");

                    // For a scroll page, the placeholder row is taken out and loading is unlocked
                    // before new rows are appended. Otherwise the placeholder would sit in the
                    // middle of the list.
                    if (sort!=0){
                        infiniteScrollListener.setLoaded();
                        recycle_xendit.removeNull();
                        loadingRowRemoved=true;
                    }
                    for (int i=0;i<data.length();i++){
                        JSONObject data_object =data.getJSONObject(i);
                        // Missing fields come out of optString as empty strings, so a partial
                        // record still produces a row.
                        listxendit.add(new list_xendit(
                                data_object.optString("token_transaksi"),
                                data_object.optString("id_user"),
                                data_object.optString("tipe_transaksi"),
                                data_object.optString("jumlah_transaksi"),
                                data_object.optString("id_trx"),
                                data_object.optString("status"),
                                data_object.optString("tanggal_buat"),
                                data_object.optString("tanggal_paid")
                        ));
                    }
                    recycle_xendit.notifyDataSetChanged();
                }else if (jsonObject.optString("status").equals("none")){
                    // A "none" status on a scroll page means there is no more history, so further
                    // load-more events stop. On the first page it means nothing exists, and the
                    // empty-state view replaces the list.
                    if (sort!=0){
                        infiniteScrollListener.setLoaded();
                        recycle_xendit.removeNull();
                        infiniteScrollListener.addEndOfRequests();
                    }else {
                        rv_xendit_history.setVisibility(View.GONE);
                        linier_xendit_nodata.setVisibility(View.VISIBLE);
                    }
                }else if (sort!=0){
                    infiniteScrollListener.setLoaded();
                    recycle_xendit.removeNull();
                }
                // The settings button is wired after every code-1 reply, including failed ones, so
                // the dialog opens even when the history could not be loaded.
                setSettingButton();
                if (sort==0){
                    rv_xendit_history.hideShimmerAdapter();
                    // Only a first-page reply is stored, so the settings dialog reflects the state
                    // after the latest full reload and not after a scroll page.
                    data_xendit=jsonObject;
                }
                // Free-tier users get this notice on every history reply, scroll pages included.
                if (getActivity()!=null && GueUtils.tipePremium(getActivity()).equals("free")){
                    Toasty.info(getActivity(),"Fitur ini dapat digunakan pada paket LITE, PRO atau BISNIS",Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){
                e.printStackTrace();
                // On a parse failure the matching loading indicator is still cleared: shimmer for
                // the first page, or the placeholder row for a scroll page that had not yet
                // dropped it.
                if (sort==0){
                    rv_xendit_history.hideShimmerAdapter();
                }else if (!loadingRowRemoved){
                    infiniteScrollListener.setLoaded();
                    recycle_xendit.removeNull();
                }
                setSettingButton();
            }

        }else if (code==2){
            try {
                JSONObject jsonObject=new JSONObject(result);
                // A successful save clears the list and reloads from offset 0. That reload also
                // refreshes data_xendit, so the settings card shows the new key and fee next time.
                if (jsonObject.optString("status").equals("ok")){
                    if (getActivity()!=null){
                        Toasty.success(getActivity(),"Data API xendit berhasil disimpan",Toast.LENGTH_LONG).show();
                        listxendit.clear();
                        getData();
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }else if (code==3){
            try {
                // The reply is ignored if the fragment has been detached or hidden, because the
                // toasts and the reload need a live activity and visible views.
                if (getActivity()!=null && isVisible()){
                    JSONObject jsonObject=new JSONObject(result);
                    if (jsonObject.optString("status").equals("ok")){
                        // "ok" means the balance was credited, so the history is rebuilt to show
                        // the new status. "none" and every other status only produce an error
                        // toast and leave the list as it is.
                        listxendit.clear();
                        Toasty.success(getActivity(), "Saldo berhasil di tambahkan ke member", Toast.LENGTH_LONG).show();
                        getData();
                    }else if (jsonObject.optString("status").equals("none")){
                        Toasty.error(getActivity(),"Token topup ini sudah dikonfirmasi atau telah dibatalkan member, silahkan tambahkan saldo secara manual.",Toast.LENGTH_LONG).show();
                    }else{
                        Toasty.error(getActivity(),"Terjadi kesalahan saat mengecek data, silahkan hubungi admin TokoKita",Toast.LENGTH_LONG).show();
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }else if (code==4){
            // The success test is delegated to GueUtils.cekStatusRespon. The result only decides
            // which toast is shown.
            if (GueUtils.cekStatusRespon(result)){
                Toasty.success(getActivity(),"Metode pembayaran berhasil disimpan",Toast.LENGTH_LONG).show();
            }else {
                Toasty.error(getActivity(),"Metode pembayaran gagal disimpan",Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Only a timed-out scroll page is handled. A first-page timeout leaves the shimmer running.
     */
    @Override
    public void onTimeOut(int code) {
        // A further page only drops its placeholder and allows another attempt.
        if (code==1 && sort!=0){
            // The offset is stepped back by the 20 that onLoadMore added, so the next load-more
            // asks for the same page again. For example, a timeout at sort 40 returns it to 20,
            // and the retry requests 40.
            sort-=20;
            recycle_xendit.removeNull();
            infiniteScrollListener.setLoaded();
            return;
        }
    }
    /**
     * Replaces the click handler on the settings icon. Each click builds a fresh dialog that reads
     * data_xendit at that moment, so a reload between clicks shows newer values.
     */
    private void  setSettingButton(){
        setting_xendit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog Settingxendit =new Dialog(getActivity());
                Settingxendit.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_edit_xendit, null);
                Settingxendit.setContentView(dialogLayout);
                Settingxendit.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                ImageButton btn_copy_xendit=dialogLayout.findViewById(R.id.btn_copy_xendit);
                final EditText txt_api_xendit=dialogLayout.findViewById(R.id.txt_api_xendit);
                final EditText token_notify=dialogLayout.findViewById(R.id.txt_xendit_token_notify);
                final EditTextCurrency txt_biayaadmin_xendit=dialogLayout.findViewById(R.id.txt_biayaadmin_xendit);
                TextView url_override_saldo_xendit=dialogLayout.findViewById(R.id.url_override_saldo_xendit);
                TextView txt_apisave_xendit=dialogLayout.findViewById(R.id.txt_apisave_xendit);
                CardView card_api_xendit=dialogLayout.findViewById(R.id.card_api_xendit);
                final TextView xendit_link_metodepembayaran=dialogLayout.findViewById(R.id.xendit_link_metodepembayaran);

                final RadioGroup grup_biayaadmin_xendit=dialogLayout.findViewById(R.id.grup_biayaadmin_xendit);
                // Switching the fee type changes how the fee field parses its input: as a currency
                // amount for a fixed fee, or as a decimal for a percentage.
                grup_biayaadmin_xendit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        if (i==R.id.radio_xendit_tipefix){
                            txt_biayaadmin_xendit.setIsCurrency("Nominal biaya admin");
                        }else{
                            txt_biayaadmin_xendit.setIsDesimal("Biaya % dari total topup");
                        }
                    }
                });
                Button btn_simpan_xendit=dialogLayout.findViewById(R.id.btn_simpan_xendit);
                btn_simpan_xendit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //wajib premium
                        if (getActivity()!=null && GueUtils.tipePremium(getActivity()).equals("free")){
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("Fitur ini dapat digunakan pada paket Premium [LITE, PRO, BISNIS].")
                                    .setPositiveButton("Upgrade Paket",new DialogInterface.OnClickListener(){

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent=new Intent(getActivity(), PricingActivity.class);
                                            getActivity().startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }else{
                            // Checks run in order and stop at the first failure, which gets the
                            // error and the focus. The key and the callback token each need at
                            // least 25 characters.
                            if (TextUtils.isEmpty(txt_api_xendit.getText().toString())||txt_api_xendit.getText().toString().length()<25){
                                txt_api_xendit.setError("Masukkan API Key ixendit yang valid");
                                txt_api_xendit.requestFocus();
                            }else if (TextUtils.isEmpty(token_notify.getText().toString())||token_notify.getText().toString().length()<25){
                                token_notify.setError("Masukkan token callback xendit yang valid");
                                token_notify.requestFocus();
                            }else if(grup_biayaadmin_xendit.getCheckedRadioButtonId()==R.id.radio_xendit_tipefix && TextUtils.isEmpty(txt_biayaadmin_xendit.getText().toString())){
                                txt_biayaadmin_xendit.setError("Masukkan biaya admin topup, minimal Rp0");
                                txt_biayaadmin_xendit.requestFocus();
                            }else if(grup_biayaadmin_xendit.getCheckedRadioButtonId()==R.id.radio_xendit_tipepersen &&
                                    (TextUtils.isEmpty(txt_biayaadmin_xendit.getText().toString()) ||  txt_biayaadmin_xendit.getCleanDoubleValue()<0.1 ||  txt_biayaadmin_xendit.getCleanDoubleValue()>50)){
                                txt_biayaadmin_xendit.setError("Masukkan persentase yang valid");
                                txt_biayaadmin_xendit.requestFocus();
                            }else{
                                // The input dialog closes before the request is sent. If the save
                                // fails, the typed values are not kept anywhere.
                                Settingxendit.dismiss();
                                GueUtils.showSimpleProgressDialog(getActivity());
                                HashMap<String,String> hashMap=new HashMap<>();
                                hashMap.put("url",getActivity().getString(R.string.endpoint)+"toko/api/wrapper_xendit/simpan_xendit.php");
                                hashMap.put("api_key",txt_api_xendit.getText().toString());
                                hashMap.put("token_notify",token_notify.getText().toString());
                                // The fee is sent as the field's parsed double, not its formatted
                                // text, so separators or a currency prefix never reach the server.
                                hashMap.put("biaya_admin",String.valueOf(txt_biayaadmin_xendit.getCleanDoubleValue()));
                                // Any checked id other than the percent button, including no
                                // selection, is sent as "tetap".
                                hashMap.put("tipe_biayaadmin",(grup_biayaadmin_xendit.getCheckedRadioButtonId()==R.id.radio_xendit_tipepersen)?"persen":"tetap");
                                new HttpRequesterNew(getActivity(),hashMap,2,DialogXendit.this);
                            }

                        }

                    }
                });
                if (data_xendit!=null){
                    // The saved-configuration card appears only when all four keys are in the
                    // stored reply. Otherwise it stays in its layout default.
                    if (data_xendit.has("server_key") && data_xendit.has("tipe_biayaadmin") && data_xendit.has("biaya_admin") && data_xendit.has("url_payment")){
                        card_api_xendit.setVisibility(View.VISIBLE);
                        TextView txt_xendit_url_callback=dialogLayout.findViewById(R.id.txt_xendit_url_callback);
                        ImageButton btn_xendit_copy_callback=dialogLayout.findViewById(R.id.btn_xendit_copy_callback);
                        // A percentage fee is shown with a "%" suffix, while a fixed fee goes
                        // through GueUtils.getAngkaHarga for price formatting.
                        txt_apisave_xendit.setText("Server key : "+data_xendit.optString("server_key")+"\n"+
                                "Biaya admin : "+ ((data_xendit.optString("tipe_biayaadmin").equals("persen"))?data_xendit.optString("biaya_admin")+"%" :GueUtils.getAngkaHarga(data_xendit.optString("biaya_admin")))
                        );

                        // The copy button is wired only when a payment URL exists. With an empty
                        // value it has no click handler, and the text view keeps its layout text.
                        if (!data_xendit.optString("url_payment").equals("")){
                            url_override_saldo_xendit.setText(data_xendit.optString("url_payment"));
                            btn_copy_xendit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The stored data_xendit value is read again at click time,
                                    // not the text view. The copied text therefore always matches
                                    // the stored reply.
                                    ClipboardManager clipboard = (ClipboardManager)  getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("url override",data_xendit.optString("url_payment"));
                                    clipboard.setPrimaryClip(clip);
                                    Toasty.success(getActivity(),"Pastekan URL ke bagian callback -> override").show();
                                }
                            });
                        }

                        // The callback URL is checked separately from the card's four required
                        // keys, so it may be absent while the card is still shown.
                        if (!data_xendit.optString("url_callback").equals("")){
                            txt_xendit_url_callback.setText(data_xendit.optString("url_callback"));
                            btn_xendit_copy_callback.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ClipboardManager clipboard = (ClipboardManager)  getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("url callback xendit",data_xendit.optString("url_callback"));
                                    clipboard.setPrimaryClip(clip);
                                    Toasty.success(getActivity(),"Pastekan URL ke Xendit anda di Pengaturan -> callback -> INVOICES").show();
                                }
                            });
                        }
                    }
                }

                // Opens the payment-method setup guide in whatever app handles ACTION_VIEW for
                // that URI.
                xendit_link_metodepembayaran.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse("https://tokokita.example/blog/setting-metode-pembayaran-pada-xendit/");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                });

                Settingxendit.show();
            }
        });
    }
    /**
     * Wires a checkbox so that any click, checking or unchecking, reveals the given button.
     * Nothing here hides it again.
     */
    private void setCheckAction(CheckBox checkBox, final Button btn_edit_mid_payment){
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_edit_mid_payment.setVisibility(View.VISIBLE);
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen theme must be set in onCreate, before the dialog is created, or it does
        // not take effect.
        setStyle(androidx.fragment.app.DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);

    }
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog can be null when the fragment is embedded rather than shown as a dialog. In
        // that case both the window setup and the first load are skipped.
        if (dialog != null && isLoadedFirst==false) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The window size is set after super.onStart because the dialog's window is only shown
            // at that point and would otherwise keep its default wrap size.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            getData();
            isLoadedFirst=true;
        }
    }

    /**
     * Returns the same list instance that onTaskCompleted appends to and clears, not a copy.
     */
    public ArrayList<list_xendit> getListxendit() {
        return listxendit;
    }

    @Override
    public void onLoadMore() {
        // A new page is requested only when the row count is even and the dialog is visible. With
        // an odd count, this event fetches nothing.
        if ((listxendit.size()%2)==0 && isVisible()){
            // The placeholder is added through post so the adapter changes after the current
            // scroll callback has finished.
            rv_xendit_history.post(new Runnable() {
                @Override
                public void run() {
                    recycle_xendit.addNullData();
                }
            });
            // After 1.2 seconds, the offset advances by 20 and the next page is requested as code
            // 1. The attachment check runs again because the dialog may have closed during the
            // delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //masuk ke request yang baru
                    if (getActivity()!=null && isVisible()) {
                        sort+=20;
                        HashMap<String, String> hpm_get=new HashMap<>();
                        hpm_get.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_xendit/get_data.php");
                        hpm_get.put("sort", String.valueOf(sort));
                        new HttpRequesterNew(getActivity(), hpm_get, 1, DialogXendit.this);
                    }
                }
            }, 1200);

        }
    }
    /**
     * Asks the server to confirm a pending top-up token for one user. The reply comes back as code
     * 3, where success clears the list and reloads it.
     */
    public void konfirmasiManual(String token_topup,String id_user){
        GueUtils.showSimpleProgressDialog(getActivity());
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("url",getActivity().getString(R.string.endpoint)+"toko/api/wrapper_xendit/konfirmasi_manual.php");
        hashMap.put("token_topup",token_topup);
        hashMap.put("id_user",id_user);
        new HttpRequesterNew(getActivity(),hashMap,3,this);
    }
}
