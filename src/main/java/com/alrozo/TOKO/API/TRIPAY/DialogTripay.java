/*
 * Shows a full-screen, paged list of transactions fetched from the backend, and lets the user save
 * API credentials and confirm a top-up by hand. Every request goes through HttpRequesterNew and
 * comes back to onTaskCompleted, which switches on the request code: 1 for a list page, 2 for
 * saving credentials, 3 for manual confirmation and 4 for a payment-method save. The field sort
 * carries the paging offset. It is 0 for the first page and grows by 20 for each page onLoadMore
 * requests. onStart fetches the first page once, after onCreateView has built the views. The
 * settings icon gets its listener only after a list response has been parsed.
 */
package com.alrozo.TOKO.API.TRIPAY;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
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

public class DialogTripay extends DialogFragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {
    LinearLayout linier_tripay_nodata;
    ShimmerRecyclerView rv_tripay_history;
    Recycle_Tripay recycle_tripay;
    ArrayList<list_tripay> listtripay;
    ImageView setting_tripay;
    InfiniteScrollRecycle infiniteScrollListener;


    /**
     * Offset of the last page requested. getData resets it to 0, onLoadMore adds 20 and onTimeOut
     * takes 20 back. Its being 0 is how onTaskCompleted tells a first-page reply from a further
     * page.
     */
    int sort = 0;
    /**
     * The whole first-page response, kept so the settings dialog can show the stored api_key,
     * private_key and url_payment; it stays null until a first page parses.
     */
    JSONObject data_tripay;
    /**
     * Set after the first onStart, so later onStart calls, such as on returning to the app,
     * neither resize the window nor fetch and append the first page again.
     */
    boolean isLoadedFirst = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_tripay, container, false);
        ImageButton close = view.findViewById(R.id.button_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setting_tripay = view.findViewById(R.id.setting_tripay);

        ///findviewbyid
        rv_tripay_history = view.findViewById(R.id.rv_tripay_history);
        linier_tripay_nodata = view.findViewById(R.id.linier_tripay_nodata);

        ///declare object
        listtripay = new ArrayList<>();
        recycle_tripay = new Recycle_Tripay(getActivity(), this);
        rv_tripay_history.setAdapter(recycle_tripay);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        infiniteScrollListener = new InfiniteScrollRecycle(linearLayoutManager, this);
        rv_tripay_history.addOnScrollListener(infiniteScrollListener);

        // use a linear layout manager
        rv_tripay_history.setLayoutManager(linearLayoutManager);
        rv_tripay_history.setHasFixedSize(true);
        return view;
    }

    /**
     * Requests the first page: shows the shimmer, resets sort to 0 and sends code 1 with no sort
     * parameter. Rows are appended to listtripay, so a reload must clear the list first, as the
     * code 2 and 3 replies do.
     */
    private void getData() {
        rv_tripay_history.showShimmerAdapter();
        sort = 0;
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_tripay/get_data.php");
        new HttpRequesterNew(getActivity(), params, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int request_code) {
        if (request_code == 1) {
            // Records whether the placeholder was already removed, so the catch doesn't remove a
            // second row. For example, with sort 20 and status ok, removeNull runs, a bad array
            // element then throws, and the catch skips the removal.
            boolean loadingRowRemoved = false;
            try {
                JSONObject object = new JSONObject(response);

                // optString returns an empty string for a missing key, so a reply without a status
                // falls through to the last branch.
                if (object.optString("status").equals("ok")) {
                    JSONArray array = object.getJSONArray("data");

                    // For a further page, the scroll listener is released and the placeholder
                    // dropped before appending, so the new rows follow the real entries and not
                    // the null one.
                    if (sort != 0) {
                        infiniteScrollListener.setLoaded();
                        recycle_tripay.removeNull();
                        loadingRowRemoved = true;
                    }

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        list_tripay ls = new list_tripay(o.optString("token_transaksi"), o.optString("id_user"), o.optString("tipe_transaksi"),
                                o.optString("jumlah_transaksi"), o.optString("id_trx"), o.optString("status"), o.optString("tanggal_buat"),
                                o.optString("tanggal_paid"));
                        listtripay.add(ls);
                    }
                    recycle_tripay.notifyDataSetChanged();
                } else if (object.optString("status").equals("none")) {
                    // On a further page, "none" means no more rows: the placeholder goes and
                    // addEndOfRequests is called. On the first page, the recycler is swapped for
                    // the empty-state layout.
                    if (sort != 0) {
                        infiniteScrollListener.setLoaded();
                        recycle_tripay.removeNull();
                        infiniteScrollListener.addEndOfRequests();
                    } else {
                        rv_tripay_history.setVisibility(View.GONE);
                        linier_tripay_nodata.setVisibility(View.VISIBLE);
                    }

                } else if (sort != 0) {
                    infiniteScrollListener.setLoaded();
                    recycle_tripay.removeNull();
                }

                // Runs on every parsed list reply, so the settings icon is wired only from this
                // point on. A reply that isn't valid JSON never reaches it.
                setSettingButton();
                // Only a first-page reply replaces data_tripay, so paging never overwrites the
                // stored keys with a page response.
                if (sort == 0) {
                    rv_tripay_history.hideShimmerAdapter();
                    data_tripay = object;
                }

                // Shown on every parsed list reply, first page or not, while GueUtils.tipePremium
                // returns "free".
                if (getActivity() != null &&
                        GueUtils.tipePremium(getActivity()).equals("free")) {
                    Toasty.info(getActivity(), "Fitur ini dapat digunakan pada paket LITE, PRO atau BISNIS", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A failed first page still hides the shimmer; on a further page the placeholder
                // is removed only if the try block had not removed it yet.
                if (sort == 0) {
                    rv_tripay_history.hideShimmerAdapter();
                } else if (!loadingRowRemoved) {
                    infiniteScrollListener.setLoaded();
                    recycle_tripay.removeNull();
                }
            }
        } else if (request_code == 2) {
            try {
                JSONObject object = new JSONObject(response);

                // After a successful save, the list is cleared and reloaded from offset 0, so
                // data_tripay picks up the new keys. Other statuses, or a detached fragment, show
                // nothing.
                if (object.optString("status").equals("ok")) {
                    if (getActivity() != null) {
                        Toasty.success(getActivity(), "Data API tripay berhasil disimpan", Toast.LENGTH_LONG).show();
                        listtripay.clear();
                        getData();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (request_code == 3) {
            try {
                // Replies that arrive after the dialog is hidden or detached are dropped.
                if (getActivity() != null && isVisible()) {
                    JSONObject object = new JSONObject(response);
                    // "ok" clears the list and reloads it from offset 0; "none" and any other
                    // status each show an error and leave the list as it is.
                    if (object.optString("status").equals("ok")) {
                        listtripay.clear();
                        Toasty.success(getActivity(), "Saldo berhasil di tambahkan ke member", Toast.LENGTH_LONG).show();
                        getData();
                    } else if (object.optString("status").equals("none")) {
                        Toasty.error(getActivity(), "Token topup ini sudah dikonfirmasi atau telah dibatalkan member, silahkan tambahkan saldo secara manual.", Toast.LENGTH_LONG).show();
                    } else {
                        Toasty.error(getActivity(), "Terjadi kesalahan saat mengecek data, silahkan hubungi admin alroZo", Toast.LENGTH_LONG).show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (request_code == 4) {
            // GueUtils.cekStatusRespon judges the reply, and either outcome shows a toast.
            if (GueUtils.cekStatusRespon(response)) {
                Toasty.success(getActivity(), "Metode pembayaran berhasil disimpan", Toast.LENGTH_LONG).show();
            } else {
                Toasty.error(getActivity(), "Metode pembayaran gagal disimpan", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onTimeOut(int code_request) {
        // A further page only drops its placeholder and allows another attempt.
        if (code_request == 1 && sort != 0) {
            // Undoing the increment makes the retry ask for the same offset: a timeout at 40 sets
            // sort to 20, and the next onLoadMore asks for 40 again. A first-page timeout matches
            // no branch, so the shimmer stays.
            sort = sort - 20;
            recycle_tripay.removeNull();
            infiniteScrollListener.setLoaded();
            return;
        }
    }

    /**
     * Replaces the icon's listener; each click builds a fresh settings dialog filled from
     * data_tripay as it is at that moment.
     */
    private void setSettingButton() {
        setting_tripay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog Settingtripay = new Dialog(getActivity());
                // requestFeature must come before setContentView, because Android throws if a
                // window feature is requested after content is added.
                Settingtripay.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View dialog = getLayoutInflater().inflate(R.layout.dialog_edit_tripay, null);
                Settingtripay.setContentView(dialog);
                Settingtripay.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


                final ImageButton btn_copy_tripay = dialog.findViewById(R.id.btn_copy_tripay);
                final ImageButton btn_copy_callback_tripay = dialog.findViewById(R.id.btn_copy_callback_tripay);
                final EditText txt_api_tripay = dialog.findViewById(R.id.txt_api_tripay);
                final EditText txt_tripay_private_key = dialog.findViewById(R.id.txt_tripay_private_key);
                final EditText txt_tripay_kode_merchant = dialog.findViewById(R.id.txt_tripay_kode_merchant);
                final TextView url_override_saldo_tripay = dialog.findViewById(R.id.url_override_saldo_tripay);
                final TextView url_callback_tripay = dialog.findViewById(R.id.url_callback_tripay);
                final TextView txt_apisave_tripay = dialog.findViewById(R.id.txt_apisave_tripay);
                final CardView card_api_tripay = dialog.findViewById(R.id.card_api_tripay);
                url_callback_tripay.setText(GueUtils.getWebsiteOlshop(getActivity()) + "/helper/tripay/tripay-callback");
                Button btn_simpan_tripay = dialog.findViewById(R.id.btn_simpan_tripay);

                // Copy URL callback
                btn_copy_callback_tripay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("url callback tripay", url_callback_tripay.getText().toString());
                        clipboard.setPrimaryClip(clip);
                        Toasty.success(getActivity(), "Pastekan ke kolom URL Callback di Tripay").show();
                    }
                });


                btn_simpan_tripay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Free-tier accounts get an upgrade prompt instead of a save, and are
                        // stopped before any field is checked. Tapping outside the prompt doesn't
                        // close it.
                        if (getActivity() != null &&
                                GueUtils.tipePremium(getActivity()).equals("free")) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("Fitur ini dapat digunakan pada paket Premium [LITE, PRO, BISNIS].")
                                    .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Intent intent = new Intent(getActivity(), PricingActivity.class);
                                            getActivity().startActivity(intent);
                                            dialogInterface.dismiss();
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
                            return;
                        }

                        // Both keys need at least 25 characters, so the isEmpty test never decides
                        // alone: a 24-character key is rejected. The first field that fails gets
                        // an error and focus, and the save stops there.
                        if (TextUtils.isEmpty(txt_api_tripay.getText().toString()) || txt_api_tripay.getText().toString().length() < 25) {
                            txt_api_tripay.setError("Masukkan API Key tripay yang valid");
                            txt_api_tripay.requestFocus();
                            return;
                        }

                        if (TextUtils.isEmpty(txt_tripay_private_key.getText().toString()) || txt_tripay_private_key.getText().toString().length() < 25) {
                            txt_tripay_private_key.setError("Masukkan private key tripay yang valid");
                            txt_tripay_private_key.requestFocus();
                            return;
                        }

                        if (TextUtils.isEmpty(txt_tripay_kode_merchant.getText().toString())) {
                            txt_tripay_kode_merchant.setError("Masukkan kode merchant anda");
                            txt_tripay_kode_merchant.requestFocus();
                            return;
                        }

                        // The settings dialog closes before the request is sent; the result
                        // arrives in onTaskCompleted as code 2.
                        Settingtripay.dismiss();
                        GueUtils.showSimpleProgressDialog(getActivity());
                        HashMap<String, String> params = new HashMap<>();
                        params.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_tripay/simpan_tripay.php");
                        params.put("api_key", txt_api_tripay.getText().toString());
                        params.put("private_key", txt_tripay_private_key.getText().toString());
                        params.put("kode_merchant", txt_tripay_kode_merchant.getText().toString());
                        new HttpRequesterNew(getActivity(), params, 2, DialogTripay.this);
                    }
                });


                // The stored-keys card is shown only when the first-page reply held both keys.
                if (data_tripay != null && data_tripay.has("api_key") && data_tripay.has("private_key")) {
                    card_api_tripay.setVisibility(View.VISIBLE);
                    txt_apisave_tripay.setText("API Key : " + data_tripay.optString("api_key") + "\n"
                            + "Private Key : " + data_tripay.optString("private_key"));

                    // Without a non-empty url_payment, the override copy button gets no listener
                    // and its text view keeps its layout text.
                    if (!data_tripay.optString("url_payment").equals("")) {
                        url_override_saldo_tripay.setText(data_tripay.optString("url_payment"));


                        btn_copy_tripay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("url override", data_tripay.optString("url_payment"));
                                clipboard.setPrimaryClip(clip);
                                Toasty.success(getActivity(), "Pastekan URL ke bagian callback -> override").show();
                            }
                        });
                    }

                }
                Settingtripay.show();
            }
        });
    }

    private void setCheckAction(CheckBox checkBox, final Button btn_edit_mid_payment) {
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
        // setStyle takes effect only when called before the dialog is created, which is why it
        // runs here.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // safety check
        if (dialog == null) {
            return;
        }

        if (!isLoadedFirst) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            // Runs here rather than in onCreate because it needs rv_tripay_history and the adapter
            // that onCreateView set up.
            getData();
            isLoadedFirst = true;
        }
    }


    /**
     * Returns the field itself, so callers share every clear and add that onTaskCompleted makes.
     */
    public ArrayList<list_tripay> getListtripay() {
        return listtripay;
    }

    @Override
    public void onLoadMore() {
        // Continues only when listtripay holds an even number of rows and the dialog is showing:
        // 20 rows go on, 21 do nothing.
        if (listtripay.size() % 2 == 0 && isVisible()) {
            // Posting moves the adapter change out of the current call, since RecyclerView doesn't
            // allow adapter updates during a scroll callback.
            rv_tripay_history.post(new Runnable() {
                @Override
                public void run() {
                    recycle_tripay.addNullData();
                }
            });

            // Request the next page after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The offset grows only when the delayed request is actually sent, giving
                    // pages at sort 20, 40, 60. If the dialog is gone after 1200 ms, nothing is
                    // sent.
                    if (getActivity() != null && isVisible()) {
                        sort = sort + 20;

                        HashMap<String, String> params = new HashMap<>();
                        params.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_tripay/get_data.php");
                        // The offset goes out as the sort parameter; the reply counts as a further
                        // page because sort is no longer 0.
                        params.put("sort", String.valueOf(sort));
                        new HttpRequesterNew(getActivity(), params, 1, DialogTripay.this);
                    }
                }
            }, 1200);
        }
    }

    /**
     * Asks the backend to confirm a top-up token for a user, with a progress dialog shown first;
     * the reply is handled as code 3, which reloads the list on success.
     */
    public void konfirmasiManual(String token_topup, String id_user) {
        GueUtils.showSimpleProgressDialog(getActivity());
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_tripay/konfirmasi_manual.php");
        params.put("token_topup", token_topup);
        params.put("id_user", id_user);
        new HttpRequesterNew(getActivity(), params, 3, DialogTripay.this);
    }
}
