/*
 * Shows a confirmation dialog that applies one bulk action (delete, change membership or change
 * account status) to a list of members through a single server request. The constructor inflates
 * the layout. initialize must run next to bind the views and to fill the title, spinner and submit
 * handler for the chosen action; only after that can setList_member be called, since it writes
 * into a view bound there. Submitting needs the swipe button to be active. The reply arrives in
 * onTaskCompleted, which reports success to the listener from setOnGeneralActionListener and
 * closes the dialog.
 */
package com.alrozo.TOKO.MEMBER;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;
import com.alrozo.TOKO.MEMBER.SwipeButton.SwipeButton;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.OnGeneralActionListener;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class AksiBulkMember extends Dialog implements AsyncTaskCompleteListener {
    Activity activity;
    AksiSelected aksiSelected;
    ArrayList<list_member> list_member;

    OnGeneralActionListener onGeneralActionListener;

    TextView bt_aksibulk_judul;
    Button btn_aksibulk_submit;
    Button btn_aksibulk_tutup;
    TextView txt_aksibulk_memberterkait;
    TextView txt_judul_aksi;
    Spinner spinner_aksibulk;
    SwipeButton submit_swipe_member;

    /**
     * The action is fixed for the dialog's whole life; setInitialData and getListSelection both
     * switch on it.
     */
    public AksiBulkMember(Activity context, AksiSelected aksi) {
        super(context);
        activity = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutInflater().inflate(R.layout.dialog_aksi_member_bulk, null));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
        aksiSelected = aksi;
    }

    /**
     * Must follow initialize, because the count label is null before it. The list is kept by
     * reference and read again on submit.
     */
    public void setList_member(ArrayList<com.alrozo.TOKO.MEMBER.list_member> list_member) {
        this.list_member = list_member;
        txt_aksibulk_memberterkait.setText("Member terdampak : " + list_member.size() + " member.");
    }

    public void initialize() {
        bt_aksibulk_judul = (TextView) findViewById(R.id.bt_aksibulk_judul);
        btn_aksibulk_submit = (Button) findViewById(R.id.btn_aksibulk_submit);
        btn_aksibulk_tutup = (Button) findViewById(R.id.btn_aksibulk_tutup);
        txt_aksibulk_memberterkait = (TextView) findViewById(R.id.txt_aksibulk_memberterkait);
        spinner_aksibulk = (Spinner) findViewById(R.id.spinner_aksibulk);
        submit_swipe_member = (SwipeButton) findViewById(R.id.submit_swipe_member);
        txt_judul_aksi = (TextView) findViewById(R.id.txt_judul_aksi);
        btn_aksibulk_tutup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setInitialData();

    }

    private void setInitialData() {
        switch (aksiSelected) {
            case hapus:
                bt_aksibulk_judul.setText("Hapus Member");
                btn_aksibulk_submit.setText("Hapus Member");
                break;
            case membership:
                bt_aksibulk_judul.setText("Ubah Membership");
                txt_judul_aksi.setText("Ubah membership ke:");
                btn_aksibulk_submit.setText("Ubah Membership");
                break;
            case status_akun:
                bt_aksibulk_judul.setText("Ubah Status Akun");
                btn_aksibulk_submit.setText("Ubah Status Akun");
                break;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, getListSelection());
        spinner_aksibulk.setAdapter(adapter);
        btn_aksibulk_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swipe button is the confirmation; while it is not active, a click only shows
                // a hint toast and sends nothing.
                if (submit_swipe_member.isActive()) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("url", getContext().getString(R.string.endpoint) + "toko/member/aksi_bulk.php");
                    // Sent as the text of a JSON array holding every member's user id.
                    params.put("list_id_member", getListIDMember());
                    if (aksiSelected == AksiSelected.membership) {
                        // The spinner position indexes the same membership array the labels came
                        // from. If no id is found, the request goes out without aksi_id.
                        String id_membership_temp = getIdMembershipFromSelected(spinner_aksibulk.getSelectedItemPosition());
                        if (id_membership_temp != null)
                            params.put("aksi_id", id_membership_temp);
                    } else if (aksiSelected == AksiSelected.status_akun) {
                        // For account status, the visible label itself is the value sent.
                        params.put("aksi_id", spinner_aksibulk.getSelectedItem().toString());
                    }
                    // String.valueOf gives the enum name, so the server receives hapus, membership
                    // or status_akun; a delete sends no aksi_id.
                    params.put("aksi", String.valueOf(aksiSelected));
                    new HttpRequesterNew(activity, params, 1, AksiBulkMember.this);//request kode 1
                    GueUtils.showSimpleProgressDialog(getContext());
                } else {
                    Toasty.error(getContext(), "Geser icon gembok ke kanan untuk konfirmasi tindakan", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private String getListIDMember() {
        JSONArray list = new JSONArray();
        for (list_member l1 : list_member) {
            list.put(l1.getId_user());
        }
        return list.toString();
    }

    /**
     * Returns null when the membership data is unavailable, the position is past its end, or
     * reading it throws.
     */
    private String getIdMembershipFromSelected(int posisi) {
        if (GueUtils.getMembershipName(getContext()) != null) {
            try {
                JSONArray data = GueUtils.getMembershipName(getContext());
                if (posisi < data.length()) {
                    return data.getJSONObject(posisi).optString("id_ship");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds the spinner labels. For membership they are the nama_ship values in array order,
     * which keeps each position aligned with the id_ship read by getIdMembershipFromSelected. If
     * the membership data is missing, the spinner is empty.
     */
    private ArrayList<String> getListSelection() {
        ArrayList<String> listFinal = new ArrayList<>();
        switch (aksiSelected) {
            case hapus:
                listFinal.add("Hapus Member");
                break;
            case membership:
                if (GueUtils.getMembershipName(getContext()) != null) {
                    try {
                        JSONArray data = GueUtils.getMembershipName(getContext());
                        for (int i = 0; i < data.length(); i++) {
                            listFinal.add(data.getJSONObject(i).optString("nama_ship"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            case status_akun:
                listFinal.add("Aktif");
                listFinal.add("Moderasi");
                listFinal.add("Tidak Aktif");
                break;
        }
        return listFinal;
    }

    @Override
    public void onTimeOut(int request_code) {

    }

    @Override
    public void onTaskCompleted(String result, int request_code) {
        // Only request code 1 is issued here. A positive status notifies the listener, which must
        // already be set, and then closes the dialog. A negative one keeps the dialog open with a
        // warning, and a parse error shows an error toast.
        if (request_code == 1) {
            try {
                if (GueUtils.cekStatusRespon(result)) {
                    onGeneralActionListener.onGeneralActionSet(true);
                    dismiss();
                } else {
                    Toasty.warning(getContext(), "Data gagal diubah", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toasty.error(getContext(), "Terjadi kesalahan saat memproses data", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void setOnGeneralActionListener(OnGeneralActionListener onGeneralActionListener) {
        this.onGeneralActionListener = onGeneralActionListener;
    }
}
