/*
 * Full-screen dialog that shows how a store transaction was paid and lets the seller confirm the
 * payment. onCreateView reads the payment number, the confirmation mode and the user id from the
 * arguments, then posts request 1 to fetch the payment data. onTaskCompleted handles that reply.
 * It totals shipping, goods, the unique code, the discount and the membership fee, then fills
 * either the automatic-transfer section or the manual-proof section. The confirm button opens an
 * alert, and its positive button posts request 2 to change the transaction status. The reply to
 * request 2 is passed to the listener as true or false, and the dialog closes.
 */
package com.alrozo.TOKO.TRANSAKSI;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.ImageViewerActivity;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.OnGeneralActionListener;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialoBukti extends DialogFragment implements AsyncTaskCompleteListener {
    ImageView bukti_img;
    String nomor_pembayaran, otomatis, id_user;
    TextView total_bayar_manual, bank_kirim, kode_unik,nama_bank_otomatis,jumlah_transfer,nama_pengirim,tanggal_kirim;
    LinearLayout linear_otomatis, linear_bukti, linier_aksi;
    Button aksi_transkasi2;
    Boolean konfirmasi_otomatis;
    ProgressBar bukti_progress;
    OnGeneralActionListener onGeneralActionListener;


    Bundle argumen;
    /**
     * The listener has no null check where it is used, so it must be set before a status-change
     * reply arrives.
     */
    public void setOnGeneralActionListener(OnGeneralActionListener onGeneralActionListener) {
        this.onGeneralActionListener = onGeneralActionListener;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);
        View vi = inflater.inflate(R.layout.dialog_bukti, container, false);
        ImageButton close = (ImageButton) vi.findViewById(R.id.button_close);
        linear_otomatis = (LinearLayout) vi.findViewById(R.id.linear_otomatis);
        linear_bukti = (LinearLayout) vi.findViewById(R.id.linear_bukti);
        bukti_progress=vi.findViewById(R.id.bukti_progress);
        total_bayar_manual = (TextView) vi.findViewById(R.id.total_bayar_manual);
        bank_kirim = (TextView) vi.findViewById(R.id.bank_kirim);
        kode_unik = (TextView) vi.findViewById(R.id.kode_unik);
        linier_aksi=vi.findViewById(R.id.linier_aksi);
        aksi_transkasi2=vi.findViewById(R.id.aksi_transkasi2);
        nama_pengirim=vi.findViewById(R.id.nama_pengirim);
        jumlah_transfer=vi.findViewById(R.id.jumlah_transfer);
        nama_bank_otomatis=vi.findViewById(R.id.nama_bank_otomatis);
        bukti_img=vi.findViewById(R.id.bukti_img);
        tanggal_kirim=vi.findViewById(R.id.tanggal_kirim);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Ambil argumen
        argumen = getArguments();
        // Without arguments the request is still sent, with a null payment number.
        if (argumen != null) {
            nomor_pembayaran = argumen.getString("nomor_pembayaran");
            otomatis = argumen.getString("otomatis");
            id_user=argumen.getString("id_user");
            // Any value other than "0" selects automatic confirmation.
            if (otomatis.equals("0")) {
                konfirmasi_otomatis = false;
            } else {
                konfirmasi_otomatis = true;
            }

            // Bundle.getBoolean returns false for a missing key, so the action row is hidden
            // unless "aksi" is explicitly true.
            if (argumen.getBoolean("aksi")==false){
                linier_aksi.setVisibility(View.GONE);
            }

        }

        Map<String, String> postData = new HashMap<>();
        postData.put("url", getString(R.string.help) + "toko/transaksi/get_bukti.php");
        postData.put("nomor_pembayaran", nomor_pembayaran);
        postData.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));
        // Request code 1 routes the reply to the first branch of onTaskCompleted.
        new OkhttpRequester(getActivity(), postData, 1,this);
        return vi;
    }

    /**
     * Running state for the totals. cek holds the basket number of the previous row, ongkir and
     * belanja accumulate from zero, and Otomatis keeps the last row parsed.
     */
    String cek = "";
    private int ongkir = 0;
    private int belanja = 0;
    private int total_biayatambahan=0;
    JSONObject Otomatis=null;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }


    @Override
    public void onTaskCompleted(String response, int requestcode) {
        // Hidden for any reply code, including the status-change reply.
        bukti_progress.setVisibility(View.GONE);
        if (requestcode == 1) {
            try {
                JSONObject jsonRootObject = new JSONObject(response);
                String res = jsonRootObject.toString();
                res = res.replace("\\", ""); //menghilangkan pemisah antara json

                // Menganil Array pesanan
                JSONArray jsonArray = jsonRootObject.getJSONArray("otomatis");



                // Shipping is added only when the basket number differs from the previous row's,
                // so each run of rows with the same basket pays shipping once. Every row's price
                // is added. For example, rows A(10000, 50000), A(10000, 20000) and B(5000, 30000)
                // give ongkir 15000 and belanja 100000.
                for (int i = 0; i < jsonArray.length(); i++) {
                    Otomatis = jsonArray.getJSONObject(i);
                    if (cek.equals("")) {
                        cek = Otomatis.optString("nomor_keranjang");
                        ongkir += Otomatis.optInt("ongkos_kirim");
                    } else if (cek.equals(Otomatis.optString("nomor_keranjang"))) {
                            //ONGKIR HARUS 0
                    } else if (!cek.equals(Otomatis.optString("nomor_keranjang"))) {
                            cek = Otomatis.optString("nomor_keranjang");
                            ongkir += Otomatis.optInt("ongkos_kirim");
                    }
                    belanja += Otomatis.optInt("total_harga");
                }
                // With an empty array no row was read. An empty object makes the later optInt and
                // optString reads give 0 and "".
                if (Otomatis == null) {
                    Otomatis = new JSONObject();
                }
                // getJSONObject throws if "membership" is absent, which lands in the catch below.
                JSONObject member = jsonRootObject.getJSONObject("membership");
                if (member.optString("status").equals("ok")){
                    total_biayatambahan=member.optInt("total");
                }

                // The unique code, the discount and the bank all come from the last row only. For
                // example, 15000 + 100000 + 123 - 5000 + 0 = 110123.
                int total_diBayar=ongkir+belanja+Otomatis.optInt("otomatis")- Otomatis.optInt("potongan")+total_biayatambahan;

                if (konfirmasi_otomatis) {
                    linear_otomatis.setVisibility(View.VISIBLE);
                    nama_bank_otomatis.setText("Nama Bank yang dipilih member : "+Otomatis.optString("bank_penerima"));
                    jumlah_transfer.setText(GueUtils.getAngkaHarga(String.valueOf(total_diBayar)));
                    kode_unik.setText(Otomatis.optString("otomatis"));
                } else {

                JSONArray jsonArray2 = jsonRootObject.getJSONArray("manual");
                // An empty "manual" array throws here and falls to the generic failure handler.
                JSONObject manual = jsonArray2.getJSONObject(0);
                    linear_bukti.setVisibility(View.VISIBLE);
                    total_bayar_manual.setText(GueUtils.getAngkaHarga(String.valueOf(total_diBayar)));
                    tanggal_kirim.setText(manual.optString("tanggal"));
                    bank_kirim.setText(manual.optString("bank_tujuan"));
                    nama_pengirim.setText(manual.optString("nama_pengirim"));
                    final String url=manual.optString("bukti_transaksi");
                    // A missing proof URL is rejected whether it arrives as the text "null" or as
                    // an empty string.
                    if (!manual.optString("bukti_transaksi").equals("null")&&(!manual.optString("bukti_transaksi").equals(""))){
                        Picasso.with(getActivity())
                                .load(manual.optString("bukti_transaksi"))
                                .placeholder(R.drawable.progress_image)
                                .into(bukti_img);
                        bukti_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Prevents opening the viewer after the dialog has been dismissed
                                // or hidden.
                                if (isVisible()){
                                    Intent bukti = new Intent(getActivity(), ImageViewerActivity.class);
                                    bukti.putExtra("url", url);

                                    getActivity().startActivity(bukti);
                                }
                            }
                        });

                    }else {
                        // Without a proof image there is nothing to show, so the dialog closes and
                        // tells the user why.
                        dismiss();
                        Toasty.info(getActivity(),"Transaksi ini tidak memiliki bukti pembayaran",Toast.LENGTH_LONG).show();
                    }
                }

                //AKSI
                aksi_transkasi2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final Map<String, String> posisies = new HashMap<>();
                        // The status change goes to the base URL in R.string.endpoint, while the
                        // fetch used R.string.help.
                        posisies.put("url", getString(R.string.endpoint) + "toko/transaksi/ubah_status_transaksi.php");
                        posisies.put("nomor_pembayaran", nomor_pembayaran);
                        posisies.put("tipe_transaksi", "ekspedisi");
                        posisies.put("posisi", "1");
                        posisies.put("id_user", id_user);

                        new AlertDialog.Builder(getActivity())
                                .setTitle("Konfirmasi Pembayaran?")
                                .setMessage(nama_pengirim.getText().toString()+" telah menyelesaikan pembayaran")
                                // Specifying a listener allows you to take an action before dismissing the dialog.
                                // The dialog is automatically dismissed when a dialog button is clicked.
                                .setPositiveButton("KONFIRMASI PEMBAYARAN", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Request code 2 sends the reply to the second branch of
                                        // onTaskCompleted. The progress dialog is shown after the
                                        // request is started.
                                        new HttpRequesterNew(getActivity(), posisies, 2,DialoBukti.this);
                                        GueUtils.showSimpleProgressDialog(getActivity(), "", "Silahkan Tunggu", false);
                                    }
                                })

                                // A null listener allows the button to dismiss the dialog and take no further action.
                                .setNegativeButton("Batal", null)
                                .setIcon(R.drawable.ic_warning_48px)
                                .show();

                    }
                });

            } catch (JSONException e) {
                GueUtils.gagalUmum(getActivity());
                e.printStackTrace();
            }
        } else if (requestcode == 2) {
            // Either way the dialog closes. Only the flag passed to the listener shows whether the
            // server accepted the change.
            if (GueUtils.cekStatusRespon(response)) {
                onGeneralActionListener.onGeneralActionSet(true);

                dismiss();

            } else {
                onGeneralActionListener.onGeneralActionSet(false);

                dismiss();
            }
        }


    }

    /**
     * Timeouts are ignored, so the progress bar is not hidden and nothing is reported.
     */
    @Override
    public void onTimeOut(int error) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style must be set in onCreate, before the dialog is built, for the full-screen theme
        // to apply.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }


    @Override

    public void onStart() {

        super.onStart();

        // getDialog is null when the fragment is embedded instead of shown as a dialog. The window
        // exists by onStart, so its size and animation are set here.
        Dialog dialog = getDialog();

        if (dialog != null) {

            dialog.getWindow().setLayout(

                    ViewGroup.LayoutParams.MATCH_PARENT,

                    ViewGroup.LayoutParams.MATCH_PARENT);

            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

        }
    }
}
