/*
 * Shows a full-screen dialog for editing the cart named by the id_keranjang argument, where the
 * user can change the shipping service, the shipping cost and the product rows, then post the
 * edits. Both requests go through OkhttpRequester and come back to onTaskCompleted, where tag 1
 * marks the load and tag 2 the save. addData fills the fields, builds Recycler_EditKeranjang and
 * only then attaches the save handler, so saving is possible only after a successful load. The
 * save result goes to OnGeneralActionListener as true or false before the dialog closes.
 */
package com.alrozo.TOKO.TRANSAKSI.EDIT_TRANSAKSI;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.OnGeneralActionListener;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogEditKeranjang extends DialogFragment implements AsyncTaskCompleteListener {

    ImageButton button_keranjang_close, simpan_edit_keranjang;
    EditTextCurrency txt_ongkir;
    EditText txt_ekspedisi;
    RecyclerView rv_edit_keranjang;
    ArrayList<list_edit_keranjang> list_produk;
    Recycler_EditKeranjang adapter;
    /**
     * Must be set through setOnGeneralActionListener before a save response arrives, since
     * onTaskCompleted calls it for tag 2 without a null check.
     */
    OnGeneralActionListener onGeneralActionListener;
    Bundle argumen;

    public DialogEditKeranjang() {
    }

    public void setOnGeneralActionListener(OnGeneralActionListener onGeneralActionListener) {
        this.onGeneralActionListener = onGeneralActionListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_edit_keranjang, container, false);

        button_keranjang_close = view.findViewById(R.id.button_keranjang_close);
        simpan_edit_keranjang = view.findViewById(R.id.simpan_edit_keranjang);
        txt_ekspedisi = view.findViewById(R.id.txt_ekspedisi);
        txt_ongkir = view.findViewById(R.id.txt_ongkir);
        rv_edit_keranjang = view.findViewById(R.id.rv_edit_keranjang);

        button_keranjang_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The arguments must hold id_keranjang; it names the cart to load here and is reused by
        // the save request.
        argumen = getArguments();
        HashMap params = new HashMap();

        params.put("url", getString(R.string.help) + "toko/transaksi/edit/get_edit.php");
        params.put("id_keranjang", argumen.getString("id_keranjang"));
        params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        // Tag 1 routes the response to addData through onTaskCompleted.
        new OkhttpRequester(getActivity(), params, 1, this);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A timeout is ignored, so the dialog stays open with whatever it already shows.
     */
    @Override
    public void onTimeOut(int tag) {

    }

    @Override
    public void onTaskCompleted(String response, int tag) {
        // Tag 1 loads the cart into the views; tag 2 is the save result, where GueUtils.cek_status
        // decides success and the dialog closes either way.
        if (tag == 1) {
            addData(response);
        } else if (tag == 2) {
            if (GueUtils.cek_status(getActivity(), response)) {
                onGeneralActionListener.onGeneralActionSet(true);
                dismiss();
            } else {
                onGeneralActionListener.onGeneralActionSet(false);
                dismiss();
            }
        }
    }

    /**
     * Parses the load response. Its list_produk array holds one object per product, and the first
     * object also carries the status flag and the shipping fields. A first object with status
     * "none" closes the dialog with a not-found message. An empty array or malformed JSON throws
     * JSONException, which shows a load error and closes the dialog.
     */
    private void addData(String response) {
        try {
            list_produk = new ArrayList<>();
            JSONObject obj = new JSONObject(response);
            obj.toString().replace("\\", "");

            JSONArray jSon_data = obj.getJSONArray("list_produk");
            JSONObject json_data = jSon_data.getJSONObject(0);
            if (json_data.optString("status").equals("none")) {
                dismiss();
                Toasty.error(getActivity(), "Data tidak ditemukan", Toast.LENGTH_LONG).show();
            } else {

                // Shipping service and cost come only from the first product object; if it lacks
                // ekspedisi, both fields keep their current text.
                if (json_data.has("ekspedisi")) {
                    txt_ekspedisi.setText(json_data.optString("ekspedisi").toUpperCase());
                    txt_ongkir.setText(json_data.optString("ongkos_kirim"));
                }

                for (int i = 0; i < jSon_data.length(); i++) {
                    JSONObject json = jSon_data.getJSONObject(i);
                    // Each field is read with optString, so a missing key becomes an empty string
                    // instead of failing the load.
                    list_produk.add(new list_edit_keranjang(json.optString("id_transaksi"), json.optString("nama_barang"), json.optString("jumlah_barang"), json.optString("total_harga"), json.optString("catatan"), json.optString("harga_modal")));
                }

                adapter = new Recycler_EditKeranjang(getActivity(), list_produk);
                rv_edit_keranjang.setHasFixedSize(true);
                // The cache size equals the row count, so rows scrolled off screen keep their
                // views instead of being rebound.
                rv_edit_keranjang.setItemViewCacheSize(list_produk.size());
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
                rv_edit_keranjang.setLayoutManager(layoutManager);
                rv_edit_keranjang.setAdapter(adapter);


                simpan_edit_keranjang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The service name is checked before the cost, and the cost only when the
                        // name is filled, so at most one of these two fields shows an error at a
                        // time.
                        Boolean cancel = false;
                        if (TextUtils.isEmpty(txt_ekspedisi.getText().toString())) {
                            txt_ekspedisi.setError("Silahkan isi nama ekspedisi pengiriman");
                            txt_ekspedisi.requestFocus();
                            cancel = true;
                        } else if (TextUtils.isEmpty(txt_ongkir.getText().toString())) {
                            txt_ongkir.setError("Silahkan isi jumlah ongkos kirim");
                            txt_ongkir.requestFocus();
                            cancel = true;
                        }

                        // The adapter's own check runs regardless of the field checks and also
                        // blocks saving when it returns false.
                        if (!adapter.checkEmptyEdit()) {
                            cancel = true;
                        }

                        if (!cancel) {
                            HashMap params = new HashMap();

                            params.put("url", getString(R.string.help) + "toko/transaksi/edit/edit_keranjang.php");
                            params.put("id_keranjang",argumen.getString("id_keranjang"));
                            params.put("nama_ekspedisi", txt_ekspedisi.getText().toString());
                            params.put("ongkos_kirim", txt_ongkir.getCleanIntValueString());
                            params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                            params.put("data_produk", adapter.getEditKeranjangInfo());
                            // A progress dialog is shown before the save request, which returns
                            // with tag 2.
                            GueUtils.showSimpleProgressDialog(getActivity(), "", "Menyimpan data keranjang", false);
                            new OkhttpRequester(getActivity(), params, 2, DialogEditKeranjang.this);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toasty.error(getActivity(), "Gagal memuat data keranjang", Toast.LENGTH_LONG).show();
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Make the dialog window fill the whole screen
        Dialog d = getDialog();
        // getDialog is null when the fragment is not shown as a dialog; the window is then not
        // resized and no progress dialog appears.
        if (d != null) {
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            d.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            // Shown on each onStart, after onCreateView has already sent the load request.
            GueUtils.showSimpleProgressDialog(getActivity());
        }
    }
}
