/*
 * Full-screen dialog that lists the voucher codes of one product and lets the user add, edit or
 * delete them. When initialize has given a product id, the list is loaded from the server, and
 * each save or delete is sent there before the list is reloaded. With no product id, changes touch
 * only the in-memory list given through initializeNewData. The adapter reads that same list
 * through getList_voupro, so each change is followed by notifyDataSetChanged. On dismissal the
 * current list is handed to the OnVoucherSet listener, if one was set.
 */
package com.alrozo.BARANG.VOUCHER;

import android.app.ActionBar;
import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogVoucherProduk extends DialogFragment implements AsyncTaskCompleteListener {
    FloatingActionButton fab_voucher_produk;
    ShimmerRecyclerView rv_voucher_produk;
    LinearLayout voucher_produk_nodata;
    Recycler_voucherproduk adapter;
    /**
     * Backing list for the adapter; initializeNewData stores the caller's list object itself, so
     * local edits also change the caller's list.
     */
    ArrayList<list_voupro> list_voupro;
    /**
     * The add/edit popup most recently built; a new one replaces it on each showDialogAddVoucher
     * call, and a successful server reply dismisses it.
     */
    Dialog add_voucher;
    /**
     * Product id; while it is null the dialog works in local mode and sends nothing to the server.
     */
    String id_barang;
    /**
     * Listener told about the list when the dialog is dismissed; null when initializeNewData was
     * never called.
     */
    OnVoucherSet onVoucherSet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_voucher_produk, container, false);
        ImageButton back = view.findViewById(R.id.button_close);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        fab_voucher_produk = view.findViewById(R.id.fab_voucher_produk);
        voucher_produk_nodata = view.findViewById(R.id.voucher_produk_nodata);
        rv_voucher_produk = view.findViewById(R.id.rv_voucher_produk);
        fab_voucher_produk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogAddVoucher(null,null);
            }
        });

        // Keeps a list already supplied by initializeNewData and only creates an empty one when
        // none was given, since getItemCount needs a non-null list.
        if (list_voupro == null){
            list_voupro = new ArrayList<>();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv_voucher_produk.setLayoutManager(layoutManager);
        rv_voucher_produk.setHasFixedSize(true);
        // The adapter gets this fragment rather than the list, and reads the list through
        // getList_voupro on every count and bind.
        adapter = new Recycler_voucherproduk(DialogVoucherProduk.this);
        rv_voucher_produk.setAdapter(adapter);

        return view;
    }

    /**
     * Builds a fresh popup on each call. With both arguments null it adds a code; with both set it
     * edits the entry with that id and also shows the delete button.
     */
    protected void showDialogAddVoucher(String id_voucher_otomatis, String kode_voucher){
        add_voucher = new Dialog(getActivity());
        // Android rejects window feature requests once content is set, so this must come before
        // setContentView.
        add_voucher.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        View view2 = inflater.inflate(R.layout.dialog_add_voucher_otomatis, null, false);
        add_voucher.setContentView(view2);
        add_voucher.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        EditText edit_voupro = view2.findViewById(R.id.edit_voupro);
        TextView judul = view2.findViewById(R.id.bt_vouoto_judul);
        Button close = view2.findViewById(R.id.btn_vouoto_tutup);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(add_voucher.isShowing()){
                    add_voucher.dismiss();
                }
            }
        });
        Button submit = view2.findViewById(R.id.btn_vouoto_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code is accepted only with more than three characters; for example "ABCD"
                // passes, while "ABC" shows the error.
                if (!TextUtils.isEmpty(edit_voupro.getText().toString()) && edit_voupro.getText().toString().length() > 3) {
                    // In server mode the entry id is sent only when editing; the reply comes back
                    // in onTaskCompleted under code 2, which then reloads the list.
                    if (id_barang != null) {
                        rv_voucher_produk.showShimmerAdapter();
                        GueUtils.showSimpleProgressDialog(getActivity());

                        HashMap<String, String> map = new HashMap<>();
                        map.put("url", getString(R.string.endpoint) + "barang/simpan_voucher_produk.php");
                        map.put("id_barang", id_barang);
                        map.put("kode_voucher", edit_voupro.getText().toString());
                        if (id_voucher_otomatis != null && kode_voucher != null) {
                            map.put("id_voucher_otomatis", id_voucher_otomatis);
                        }
                        new HttpRequesterNew(getActivity(), map, 2, DialogVoucherProduk.this);
                    }else {
                        // Local edit: changes the code in place on each entry whose id matches.
                        if (id_voucher_otomatis != null && kode_voucher != null){
                            for (int i=0;i<list_voupro.size();i++){
                                if (list_voupro.get(i).getId_voucher_otomatis().equals(id_voucher_otomatis)){
                                    list_voupro.get(i).setKode_voucher(edit_voupro.getText().toString());
                                }
                            }
                        }else {
                            // A local entry gets the list size plus one as its id, or the next free
                            // number above it. It has status "stock" and no payment number.
                            list_voupro.add(new list_voupro(nextLocalId(), edit_voupro.getText().toString(), "stock", null));
                        }
                        // After a local save the empty-state view is hidden and the rows redrawn;
                        // the field is cleared so several codes can be added from one popup.
                        voucher_produk_nodata.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        edit_voupro.setText("");
                        Toasty.success(getActivity(), "Data ditambah", Toast.LENGTH_LONG).show();
                        // Only the edit popup closes after a local save; the add popup stays open
                        // for the next code.
                        if (id_voucher_otomatis != null && kode_voucher != null) {
                            if (add_voucher!=null && add_voucher.isShowing()) {
                                add_voucher.dismiss();
                            }
                        }
                    }
                } else {
                    edit_voupro.setError("Silahkan isi kode voucher");
                    edit_voupro.requestFocus();
                }
            }
        });

        // Edit mode fills the field with the current code and wires the delete button, which is
        // made visible only in this branch.
        if (id_voucher_otomatis != null && kode_voucher != null){
            judul.setText("Edit Kode Voucher");
            submit.setText("Edit Kode Voucher");
            edit_voupro.setText(kode_voucher);
            Button delete = view2.findViewById(R.id.btn_vouoto_delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Server delete is sent by entry id and product id, and its reply is handled
                    // under code 2 just like a save.
                    if (id_barang != null) {
                        rv_voucher_produk.showShimmerAdapter();
                        GueUtils.showSimpleProgressDialog(getActivity());

                        HashMap<String, String> map = new HashMap<>();
                        map.put("url", getString(R.string.endpoint) + "barang/delete_voucher_produk.php");
                        map.put("id_voucher_otomatis", id_voucher_otomatis);
                        map.put("id_barang", id_barang);
                        new HttpRequesterNew(getActivity(), map, 2, DialogVoucherProduk.this);
                    }else {
                        // Local delete removes entries whose id matches, then redraws the list and
                        // closes the popup.
                        for (int i=0;i<list_voupro.size();i++){
                            if (list_voupro.get(i).getId_voucher_otomatis().equals(id_voucher_otomatis)){
                                list_voupro.remove(i);
                            }
                        }
                        list_voupro.trimToSize();
                        adapter.notifyDataSetChanged();
                        add_voucher.dismiss();
                    }
                }
            });
            delete.setVisibility(View.VISIBLE);
        }else {
            submit.setText("Simpan Kode Voucher");
        }

        add_voucher.show();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen dialog theme; setStyle takes effect only when called before the
        // dialog is created, hence onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog to fill the screen, sets its slide animation and reloads the list
        // each time the fragment starts.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ActionBar.LayoutParams.MATCH_PARENT;
            int height = ActionBar.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            getData();
        }
    }

    /**
     * Server mode requests the list under code 1 while shimmer placeholders show; local mode
     * redraws the existing list, or shows the empty-state view when there is none.
     */
    private void getData() {
        if (id_barang != null) {
            rv_voucher_produk.showShimmerAdapter();
            HashMap<String, String> map = new HashMap<>();
            map.put("url", getString(R.string.endpoint) + "barang/get_voucher_produk.php");
            map.put("id_barang", id_barang);
            new HttpRequesterNew(getActivity(), map, 1, this);
        }else{
            if (list_voupro != null && !list_voupro.isEmpty()){
                adapter.notifyDataSetChanged();
            }else {
                voucher_produk_nodata.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Must be called before the dialog is shown to get server mode; otherwise id_barang stays
     * null.
     */
    public void initialize(String id_barang) {
        this.id_barang = id_barang;
    }

    /**
     * Sets up local mode: stores the listener and makes the given list the backing list.
     */
    public void initializeNewData(OnVoucherSet listener, ArrayList<list_voupro> data) {
        this.onVoucherSet = listener;
        list_voupro = data;
    }

    public ArrayList<list_voupro> getList_voupro(){
        return list_voupro;
    }

    /**
     * Starts at size plus one and rescans from the beginning after each clash, so the result
     * matches no existing id. Example: ids "1" and "3" give size 2 and a start of 3; "3" is taken,
     * so the result is "4".
     */
    private String nextLocalId() {
        int id = list_voupro.size() + 1;
        boolean used = true;
        while (used) {
            used = false;
            for (int i = 0; i < list_voupro.size(); i++) {
                if (String.valueOf(id).equals(list_voupro.get(i).getId_voucher_otomatis())) {
                    used = true;
                    id++;
                    break;
                }
            }
        }
        return String.valueOf(id);
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        // Code 1 is the list load; code 2 is any save or delete.
        if (requestCode == 1) {
            try {

                JSONObject jsonObject = new JSONObject(response);
                // Clearing comes after parsing, so an unparsable reply leaves the old entries in
                // place, while a parsed one replaces them all.
                list_voupro.clear();
                rv_voucher_produk.hideShimmerAdapter();
                if (jsonObject.optString("status").equals("ok")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("list_voucher");
                    // Each array element becomes one entry; optString turns a missing key into an
                    // empty string.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject response_list = jsonArray.getJSONObject(i);
                        list_voupro.add(new list_voupro(response_list.optString("id_voucher_otomatis"), response_list.optString("kode_voucher"), response_list.optString("status"), response_list.optString("nomor_pembayaran")));
                    }
                    adapter.notifyDataSetChanged();
                    voucher_produk_nodata.setVisibility(View.GONE);
                } else {
                    // Status "none" means the product has no codes; any other status leaves the
                    // views unchanged.
                    if (jsonObject.optString("status").equals("none")){
                        voucher_produk_nodata.setVisibility(View.VISIBLE);
                    }
                }

            } catch (Exception e) {
                // A failure while reading the reply is only logged.
                e.printStackTrace();
            }
        } else if (requestCode == 2){
            // On success the popup closes and the reload hides the shimmer once its own reply
            // arrives; on failure the shimmer is hidden here and the popup stays open.
            if (GueUtils.cekStatusRespon(response)) {
                add_voucher.dismiss();
                getData();
                Toasty.success(getActivity(), "Kode berhasil disimpan", Toast.LENGTH_LONG).show();
            } else {
                rv_voucher_produk.hideShimmerAdapter();
                Toasty.error(getActivity(), "Kode gagal disimpan", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onTimeOut(int requestCode) {

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Fires on every dismissal, including the one that follows opening a released code's
        // transaction.
        if (onVoucherSet != null){
            onVoucherSet.OnVoucherProdukIsSet(list_voupro);
        }
    }
}
