/*
 * Shows a full-screen dialog for editing one order's payment status, delivery status, voucher
 * discount and postal code, then sends the changes to the server. The dialog reads its starting
 * values from the fragment arguments and fills two spinners with fixed status lists. Depending on
 * the "iscod" flag it wires one of two pairs of spinner listeners, which keep payment and delivery
 * status consistent with each other. Tapping save builds a parameter map and starts a request with
 * code 1. The result comes back through onTaskCompleted, which reports success or failure to the
 * listener set by the caller and then closes the dialog.
 */
package com.alrozo.TOKO.TRANSAKSI.EDIT_TRANSAKSI;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.OnGeneralActionListener;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogEditTransaksi extends DialogFragment implements AsyncTaskCompleteListener {
    ImageButton button_close_edit,simpan_edit_transkasi;
    EditTextCurrency txt_voucher;
    Spinner spinner_status_pengiriman,spinner_status_pembayaran;
    /**
     * Each list's index order is what the spinner rules rely on: payment 0 Pending, 1 Di
     * Konfirmasi, 2 Lunas, 3 Di Batalkan; delivery 0 Belum diproses through 4 Selesai, then 5 Di
     * Batalkan.
     */
    ArrayList<String> list_bayar,list_kirim;
    EditText txt_kodepos;
    /**
     * Kept after onCreateView so the save click handler can read "nomor_pembayaran", "iscod" and
     * "id_alamat" when the user taps save.
     */
    Bundle argumen;

    /**
     * Receives true or false from onTaskCompleted, depending on whether the server response passed
     * GueUtils.cek_status.
     */
    OnGeneralActionListener onGeneralActionListener;

    public void setOnGeneralActionListener(OnGeneralActionListener onGeneralActionListener) {
        this.onGeneralActionListener = onGeneralActionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.dialog_edit_transaksi, container, false);

        button_close_edit = root.findViewById(R.id.button_close_edit);
        button_close_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        simpan_edit_transkasi = root.findViewById(R.id.simpan_edit_transkasi);

        txt_voucher = root.findViewById(R.id.txt_voucher);
        spinner_status_pengiriman = root.findViewById(R.id.spinner_status_pengiriman);
        spinner_status_pembayaran = root.findViewById(R.id.spinner_status_pembayaran);
        txt_kodepos = root.findViewById(R.id.txt_kodepos);

        // With no arguments the dialog asks to close itself, but the inflated view is still
        // returned and no listeners or spinner data are set up on it.
        if (getArguments()==null){
            dismiss();
        } else {
            argumen = getArguments();
            // The spinners need their adapters before either setKirim method calls setSelection
            // with the stored positions.
            setSpinner();
            // For cash-on-delivery orders the postal code field is disabled and left empty, so the
            // save handler never sends kode_pos or id_alamat for them.
            if (argumen.getBoolean("iscod")){
                setKirimCod(argumen.getInt("bayar"),argumen.getInt("kirim"));
                txt_kodepos.setEnabled(false);
            } else {
                txt_kodepos.setText(argumen.getString("kode_pos"));
                setKirimBiasa(argumen.getInt("bayar"),argumen.getInt("kirim"));
            }

            // A missing "potongan" reads as 0, and a zero discount leaves the voucher field blank,
            // so no "potongan" parameter is sent unless the user types one.
            if (argumen.getInt("potongan",0)>0){
                txt_voucher.setText(String.valueOf(argumen.getInt("potongan",0)));
            }


            simpan_edit_transkasi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> edittransaksi = new HashMap<>();
                    edittransaksi.put("url", getString(R.string.help) + "toko/transaksi/edit/edit_transaksi.php");

                    edittransaksi.put("nomor_pembayaran",argumen.getString("nomor_pembayaran"));

                    if (!TextUtils.isEmpty(txt_voucher.getText().toString())){
                        edittransaksi.put("potongan",txt_voucher.getCleanIntValueString());
                    }

                    if (!TextUtils.isEmpty(txt_kodepos.getText().toString())){
                        // The postal code and address id are sent only together, and only for
                        // non-COD orders whose field is not empty.
                        if (!argumen.getBoolean("iscod")){
                            edittransaksi.put("kode_pos",txt_kodepos.getText().toString());
                            edittransaksi.put("id_alamat",argumen.getString("id_alamat"));
                        }
                    }

                    // Position 0 is sent as lowercase "pending", while other payment labels are
                    // sent as displayed, for example "Di Konfirmasi".
                    if (spinner_status_pembayaran.getSelectedItemPosition()==0){
                        edittransaksi.put("bayar","pending");
                    } else {
                        edittransaksi.put("bayar",spinner_status_pembayaran.getSelectedItem().toString());
                    }

                    // Delivery labels are lowercased, so "Dikirim" is sent as "dikirim".
                    edittransaksi.put("kirim",spinner_status_pengiriman.getSelectedItem().toString().toLowerCase());

                    edittransaksi.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));

                    GueUtils.showSimpleProgressDialog(getActivity());

                    // Request code 1 is the only code that onTaskCompleted acts on, and the
                    // response arrives there because this dialog is passed as the listener.
                    OkhttpRequester okhttpRequester = new OkhttpRequester(getActivity(),edittransaksi,1,DialogEditTransaksi.this);

                }
            });
        }

        return root;
    }

    private void setSpinner(){
        list_bayar=new ArrayList<>();
        list_bayar.add("Pending");
        list_bayar.add("Di Konfirmasi");
        list_bayar.add("Lunas");
        list_bayar.add("Di Batalkan");
        ArrayAdapter<String> adapterBayar = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list_bayar);
        adapterBayar.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_status_pembayaran.setAdapter(adapterBayar);

        list_kirim=new ArrayList<>();
        list_kirim.add("Belum diproses");
        list_kirim.add("Diproses");
        list_kirim.add("Dikirim");
        list_kirim.add("Diterima");
        list_kirim.add("Selesai");
        list_kirim.add("Di Batalkan");

        ArrayAdapter<String> adapterKirim = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list_kirim);
        adapterKirim.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_status_pengiriman.setAdapter(adapterKirim);
    }

    /**
     * Rules for non-COD orders. Pending or Di Konfirmasi forces delivery back to 0, Lunas forbids
     * the cancelled delivery state, and Di Batalkan forces delivery to 5. The listeners are
     * attached before the initial selections are applied, so the positions taken from the
     * arguments go through the same rules.
     */
    private void setKirimBiasa(int posisiBayar, int posisiKirim){
        spinner_status_pembayaran.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position==0||position==1){
                    spinner_status_pengiriman.setSelection(0);
                } else if (position==2){
                    // Example: when payment becomes Lunas while delivery is at 5 (Di Batalkan),
                    // delivery moves to 4 (Selesai). Any other delivery position is kept.
                    if(spinner_status_pengiriman.getSelectedItemPosition()==5){
                        spinner_status_pengiriman.setSelection(4);
                    }
                } else if (position==3) {
                    spinner_status_pengiriman.setSelection(5);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Enforces the same rules when the user changes delivery. For example, picking Dikirim (2)
        // while payment is Pending (0) snaps delivery back to 0.
        spinner_status_pengiriman.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spinner_status_pembayaran.getSelectedItemPosition()==0||spinner_status_pembayaran.getSelectedItemPosition()==1){
                    spinner_status_pengiriman.setSelection(0);
                } else if (spinner_status_pembayaran.getSelectedItemPosition()==2){
                    if (position==5){
                        spinner_status_pengiriman.setSelection(4);
                    }
                } else if (spinner_status_pembayaran.getSelectedItemPosition()==3){
                    // Once payment is cancelled, delivery can only be 5, so any other pick is
                    // reverted to 5.
                    if (position!=5){
                        spinner_status_pengiriman.setSelection(5);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_status_pembayaran.setSelection(posisiBayar);
        spinner_status_pengiriman.setSelection(posisiKirim);
    }

    /**
     * Rules for COD orders. Payment may not stay at Pending. Only Lunas (2) allows delivery at
     * Dikirim (2) or later, and every other payment state caps delivery at Diproses (1).
     */
    private void setKirimCod(int posisiBayar, int posisiKirim){
        spinner_status_pembayaran.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting Pending moves payment to Di Konfirmasi, which fires this listener
                // again with position 1 and applies the delivery cap.
                if (position==0){
                    spinner_status_pembayaran.setSelection(1);
                } else if (position==2){
                    if(spinner_status_pengiriman.getSelectedItemPosition()<2){
                        spinner_status_pengiriman.setSelection(2);
                    }
                } else if (position==1){
                    // Example: delivery at Diterima (3) with payment changed to Di Konfirmasi (1)
                    // drops delivery to 1.
                    if(spinner_status_pengiriman.getSelectedItemPosition()>1){
                        spinner_status_pengiriman.setSelection(1);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Payment Di Batalkan (3) has no branch in the payment listener, so this delivery
        // listener's else branch is what keeps delivery at 1 or below in that case.
        spinner_status_pengiriman.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spinner_status_pembayaran.getSelectedItemPosition()==2){
                    if (position<2){
                        spinner_status_pengiriman.setSelection(2);
                    }
                } else {
                    if (position>1){
                        spinner_status_pengiriman.setSelection(1);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_status_pembayaran.setSelection(posisiBayar);
        spinner_status_pengiriman.setSelection(posisiKirim);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        if (requestCode==1){
            // The activity check skips the callback and dismiss when the dialog has already left
            // its activity by the time the response arrives.
            if (getActivity()!=null){
                if (GueUtils.cek_status(getActivity(),response)){
                    onGeneralActionListener.onGeneralActionSet(true);
                } else {
                    onGeneralActionListener.onGeneralActionSet(false);
                }
                dismiss();
            }
        }
    }

    @Override
    public void onTimeOut(int requestCode) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style must be set here, before the dialog window is created, for it to
        // take effect.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog d = getDialog();

        // The window size and slide animation are set in onStart, once the dialog exists.
        // getDialog() is null when the fragment is not shown as a dialog.
        if (d != null) {
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            d.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

}
