/*
 * Shows a full-screen dialog where the user enters a cash-on-delivery shipping fee for a cart. The
 * confirm button checks the input, asks for confirmation with the formatted amount, and posts the
 * raw value with the cart number, payment number and user id as request 1. When the reply arrives,
 * the dialog hides the progress bar, reports success or failure to the listener and closes itself.
 */
package com.alrozo.TOKO.TRANSAKSI;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.OnGeneralActionListener;

import java.util.HashMap;

public class DialogSetOngkirCod extends DialogFragment implements AsyncTaskCompleteListener {

    ImageButton button_close_cod;
    Bundle argumen;
    EditText txt_cod_ongkir;
    /**
     * Set through setOnCodOngkirSet before a reply arrives; onTaskCompleted calls it without a
     * null check.
     */
    OnGeneralActionListener onGeneralActionListener;
    String nomor_keranjang, nomor_pembayaran, id_user;
    ProgressBar cod_progress;
    Button konfirmasi_cod;
    public void setOnCodOngkirSet(OnGeneralActionListener listener) {
        this.onGeneralActionListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View vi = inflater.inflate(R.layout.dialog_set_ongkir_cod, container, false);
        cod_progress = vi.findViewById(R.id.cod_progress);
        button_close_cod = vi.findViewById(R.id.button_close_cod);
        konfirmasi_cod = vi.findViewById(R.id.konfirmasi_cod);
        txt_cod_ongkir = vi.findViewById(R.id.txt_cod_ongkir);

        button_close_cod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        argumen = getArguments();

        // The arguments supply "nomor_keranjang", "nomor_pembayaran" and "id_user", which are sent
        // unchanged with the request.
        if (argumen != null) {
            nomor_keranjang = argumen.getString("nomor_keranjang");
            nomor_pembayaran = argumen.getString("nomor_pembayaran");
            id_user = argumen.getString("id_user");
        }

        konfirmasi_cod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any text shorter than three characters is rejected, e.g. "50" fails and "500"
                // passes; the empty checks are covered by the length test.
                if (txt_cod_ongkir.getText().toString().isEmpty() || txt_cod_ongkir.getText().toString().equals("") || txt_cod_ongkir.getText().toString().length() < 3) {
                    txt_cod_ongkir.setError("Masukkan ongkir yang valid");
                    txt_cod_ongkir.requestFocus();
                    return;
                }

                // getAngkaHarga formats the amount only for the confirmation message; the server
                // gets the raw text typed by the user.
                new AlertDialog.Builder(getActivity())
                        .setMessage("Tetapkan "+GueUtils.getAngkaHarga(txt_cod_ongkir.getText().toString())+",- sebagai ongkos kirim?")
                        .setPositiveButton("OKE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                HashMap<String, String> ongkir = new HashMap<>();
                                ongkir.put("url", getString(R.string.endpoint)+"toko/transaksi/set_ongkir_cod.php");
                                ongkir.put("nomor_keranjang", nomor_keranjang);
                                ongkir.put("nomor_pembayaran", nomor_pembayaran);
                                ongkir.put("id_user", id_user);
                                ongkir.put("ongkir", txt_cod_ongkir.getText().toString());
                                // DialogSetOngkirCod.this is needed because plain this here is the
                                // click listener; the reply returns to onTaskCompleted with code
                                // 1.
                                new HttpRequesterNew(getActivity(), ongkir, 1, DialogSetOngkirCod.this);
                                cod_progress.setVisibility(View.VISIBLE);
                            }
                        })
                        .setNegativeButton("Kembali", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
        });
        return vi;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onTaskCompleted(String response, int request_code) {
        // The progress bar is hidden before the result is checked, so it stops on both success and
        // failure.
        cod_progress.setVisibility(View.GONE);
        if (request_code == 1) {
            // cekStatusRespon decides the boolean passed to the listener; the dialog closes in
            // both cases, so the caller must show any error.
            if (GueUtils.cekStatusRespon(response)) {
                onGeneralActionListener.onGeneralActionSet(true);
                dismiss();
            }
            else {
                onGeneralActionListener.onGeneralActionSet(false);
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
        // Applied in onCreate so the full-screen theme is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog getDialog = getDialog();
        if (getDialog != null) {
            // Sized after super.onStart, when the dialog window exists, so it fills the screen and
            // uses the slide animation.
            getDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }
}
