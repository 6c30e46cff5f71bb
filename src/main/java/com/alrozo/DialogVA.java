/*
 * Shows a full-screen dialog with the details of one virtual account payment, fetched from the
 * server by the id passed in the fragment arguments. onCreateView binds the views and starts the
 * request. The reply arrives through onTaskCompleted, and addData acts on its status field: it
 * fills in the bank name, account number, amount and per-bank payment steps, polls once more after
 * a short wait, asks the user whether to retry, or closes with a message. The recheck flag is the
 * only state carried between these calls, and it limits automatic polling to one extra request per
 * cycle.
 */
package com.alrozo;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements the completion listener so that the request started in getVaData reports back through
 * onTaskCompleted.
 */
public class DialogVA extends DialogFragment implements AsyncTaskCompleteListener {

    View view;
    String id_langganan_va;
    TextView nama_bank_va;
    TextView no_va,jumlah_bayar;
    ImageButton copy_btn;
    ImageView img_bank;
    TabLayout tabs_tutor;
    TextView txt_how;
    /**
     * Set after the first PENDING reply so that the next PENDING shows the retry prompt instead of
     * polling again; cleared when the user picks retry.
     */
    Boolean recheck=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.dialog_virtual, container, false);

        // Read before getVaData runs, because the request sends this id; the fragment must be
        // created with an arguments Bundle holding this key.
        id_langganan_va = getArguments().getString("id_langganan_va");
        nama_bank_va = (TextView)view.findViewById(R.id.nama_bank_va);
        no_va = (TextView) view.findViewById(R.id.no_va);
        jumlah_bayar = (TextView) view.findViewById(R.id.jumlah_bayar);
        copy_btn = (ImageButton) view.findViewById(R.id.copy_btn);
        img_bank = (ImageView) view.findViewById(R.id.img_bank);
        tabs_tutor = (TabLayout) view.findViewById(R.id.tabs_tutor);
        txt_how = (TextView) view.findViewById(R.id.txt_how);
        // Started only after every view is bound, because the reply handler writes into these
        // views.
        getVaData();

        ImageButton imgButtonClose = (ImageButton) view.findViewById(R.id.button_close);
        imgButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }
    /**
     * Posts the application id, client id and account id to the detail endpoint built from the
     * help string resource. Request code 1 is what onTaskCompleted checks to send the reply to
     * addData, and a progress dialog is shown while the request runs.
     */
    private void getVaData() {
        HashMap<String, String> post = new HashMap<>();
        post.put("url", getString(R.string.help) + "langganan/detail_va.php");
        post.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        post.put("id_langganan_va", id_langganan_va);
        post.put("id_client", GueUtils.id_client(getActivity()));
        GueUtils.showSimpleProgressDialog(getActivity(), "", "Mendapatkan Nomor Virtual Account", false);
        new OkhttpRequester(getActivity(), post, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int code) {
        // getVaData only issues request code 1, so any other code is ignored.
        if (code == 1) {
            addData(response);
        }
    }
    /**
     * Parses the reply and branches on its status string; a status other than the four handled
     * leaves the dialog as it is.
     */
    private void addData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // An INVALID account closes the dialog and asks the user to place the order again from
            // the start.
            if (jsonObject.optString("status").equals("INVALID")) {
                dismiss();
                Toasty.warning(getActivity(), "Silahkan coba lakukan pemesanan dari awal kembali").show();
            } else if (jsonObject.optString("status").equals("ACTIVE")) {

                // bank_code both labels the account and picks the logo and instruction tabs below;
                // optString gives an empty string when the key is missing.
                String bank = jsonObject.optString("bank_code");
                nama_bank_va.setText(bank + " Virtual Account");
                // The number is set before the tab builders run, because every instruction text
                // copies it from this view.
                no_va.setText(jsonObject.optString("account_number"));
                String jumlah = jsonObject.optString("expected_amount");
                jumlah_bayar.setText(GueUtils.getAngkaHarga(jumlah));

                // The listener reads no_va at click time, so it copies whatever number the view
                // shows.
                copy_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Virtual account alrozo", no_va.getText().toString());
                        clipboard.setPrimaryClip(clip);
                        Toasty.success(getActivity(),"Nomor Virtual Account telah dicopy").show();
                    }
                });
                // Only three bank codes are matched. Any other code keeps the name, number and
                // amount but shows no logo and no instruction tabs.
                switch (bank){
                    case "BRI":
                        img_bank.setImageResource(R.drawable.bri);
                        setBriTabs();
                        break;
                    case "MANDIRI":
                        img_bank.setImageResource(R.drawable.mandiri);
                        setMandiriTabs();
                        break;
                    case "BNI":
                        img_bank.setImageResource(R.drawable.bni);
                        setBniTABS();
                        break;
                }
            }  else if (jsonObject.optString("status").equals("PENDING")&&!recheck) {
                recheck = true;
                // Shown during the wait; getVaData then calls showSimpleProgressDialog again for
                // the repeat request.
                GueUtils.showSimpleProgressDialog(getActivity(),"Tunggu Sebentar...", "Mendapatkan Nomor Virtual Account", false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable(){

                    @Override
                    public void run() {

                        getVaData();
                    }
                }, 3000);
            }   else if (jsonObject.optString("status").equals("PENDING")&&recheck) {
                // On the second PENDING in a row the user is asked to decide. The alert is made
                // non-cancelable, so one of its two buttons must be chosen.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Maaf, kami belum mendapatkan nomor virtual account dari bank yang bersangkutan.\nSilahkan coba ulang atau coba beberapa saat lagi.");
                builder.setPositiveButton("Coba Ulang", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Clearing recheck before refetching allows one more automatic poll,
                        // giving the sequence PENDING, a 3-second wait, PENDING, and then this
                        // prompt again.
                        recheck = false;
                        getVaData();
                    }
                });

                builder.setNegativeButton("Tutup", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1)
                    {
                        dialog.dismiss();
                        // Closes the alert first, then this fragment's own dialog.
                        dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                alert.show();
            }   else if (jsonObject.optString("status").equals("INACTIVE")) {
                // An INACTIVE account closes the dialog with an error toast.
                dismiss();
                Toasty.error(getActivity(), "Nomor Virtual Account anda sudah tidak aktif").show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached on a parse failure or any other exception. The getActivity check skips the
            // dismiss and the toast when the fragment is no longer attached to an activity.
            if (getActivity() != null) {
                dismiss();
                Toasty.error(getActivity(), "Gagal mendapatkan nomor Virtual Account, silahkan coba beberapa saat lagi").show();
            }
        }
    }

    /**
     * Adds three tabs and one listener that rebuilds txt_how for the selected position, inserting
     * the current account number into the steps; unselecting and reselecting do nothing.
     */
    private void setBniTABS() {
        tabs_tutor.addTab(tabs_tutor.newTab().setText("ATM"));
        tabs_tutor.addTab(tabs_tutor.newTab().setText("Mobile Banking"));
        tabs_tutor.addTab(tabs_tutor.newTab().setText("ATM Bersama"));
        tabs_tutor.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                StringBuilder text = new StringBuilder();
                // Positions follow the order in which the tabs were added just above, so 0 is the
                // first tab.
                switch (tab.getPosition()) {
                    case 0:
                        text.append("1. Masukkan kartu Anda\n");
                        text.append("2. Pilih Bahasa\n");
                        text.append("3. Masukkan PIN ATM Anda\n");
                        text.append("4. Pilih \"Menu Lainnya\"\n");
                        text.append("5. Pilih \"Transfer\"\n");
                        text.append("6. Pilih jenis rekening yang akan Anda gunakan (Contoh: \"Dari Rekening Tabungan\")\n");
                        text.append("7. Pilih \"Virtual Account Billing\"\n");
                        text.append("8. Masukkan nomor Virtual Account yang akan dituju " + no_va.getText().toString()+"\n");
                        text.append("9. Tagihan yang harus dibayarkan akan muncul pada layar konfirmasi\"\n");
                        text.append("10. Konfirmasi, apabila telah sesuai, lanjutkan transaksi\"\n" );
                        text.append("11. Transaksi Anda telah selesai");
                        break;

                    case 1:
                        text.append("1. Masukkan User ID dan Password\n");
                        text.append("2. Pilih menu \"Transfer\"\n");
                        text.append("3. Pilih menu \"Virtual Account Billing\" kemudian pilih rekening debet\n");
                        text.append("4. Masukkan nomor Virtual Account yang akan dituju " +no_va.getText().toString()+" pada menu \"Input Baru\"\n");
                        text.append("5. Tagihan yang harus dibayarkan akan muncul pada layar konfirmasi\n");
                        text.append("6. Konfirmasi transaksi dan masukkan Password Anda\n");
                        text.append("7. Pembayaran Anda telah selesai\n");
                        break;

                    case 2:
                        text.append("1. Masukkan kartu ke mesin ATM Bersama\n");
                        text.append("2. Pilih \"Transaksi Lainnya\"\n");
                        text.append("3. Pilih menu \"Transfer\"\n");
                        text.append("4. Masukkan kode Bank BNI (009) dan nomor Virtual Account yang akan dituju " + no_va.getText().toString()+"\n");
                        text.append("5. Masukkan nominal transfer sesuai dengan tagihan tau kewajiban Anda. Nominal yang berbeda tidak dapat diproses\n");
                        text.append("6. Konfirmasi rincian Anda akan tampil di layar, cek dan tekan \"Ya\" untuk melanjutkan\n");
                        text.append("7. Transaksi berhasil\n");
                        break;
                }
                // setText replaces the previous text, so only the chosen tab's steps are shown.
                txt_how.setText(text);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Switch away and back so the listener fills the text for the first tab
        tabs_tutor.getTabAt(1).select();
        tabs_tutor.getTabAt(0).select();
    }

    /**
     * Same pattern as the three-tab builder, with two tabs and their own step texts.
     */
    private void setBriTabs() {
        tabs_tutor.addTab(tabs_tutor.newTab().setText("ATM"));
        tabs_tutor.addTab(tabs_tutor.newTab().setText("MBanking"));
        tabs_tutor.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                StringBuilder text = new StringBuilder();
                switch (tab.getPosition()) {
                    case 0:
                        text.append("1. Masukkan kartu, pilih bahasa kemudian masukkan PIN Anda\n");
                        text.append("2. Pilih \"Transaksi Lain\" lalu pilih \"Pembayaran\"\n");
                        text.append("3. Pilih \"Lainnya\" lalu pilih \"Briva\"\n");
                        text.append("4. Masukkan nomor Virtual Account "+no_va.getText().toString()+" dan nominal yang ingin Anda bayar\n");
                        text.append("5. Periksa kembali data transaksi kemudian tekan \"YA\"\"\n");
                        text.append("6. Setelah transaksi pembayaran Anda selesai, invoice ini akan diperbarui secara otomatis.\n");
                        break;

                    case 1:
                        text.append("1. Login ke BRI Mobile Banking, masukkan USER ID dan PIN Anda\n");
                        text.append("2. Pilih \"Pembayaran\" lalu pilih \"Briva\"\n");
                        text.append("3. Masukkan nomor Virtual Account Anda "+no_va.getText().toString()+", serta nominal yang akan dibayar.\n");
                        text.append("4. Masukkan nomor PIN Anda dan klik \"Kirim\"\n");
                        text.append("5. Setelah transaksi pembayaran Anda selesai, invoice ini akan diperbarui secara otomatis. \n");
                        break;

                }
                txt_how.setText(text);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // addTab selects the first tab added when none is selected, and that happens before the
        // listener exists. Selecting tab 0 directly would then count as a reselect and leave
        // txt_how empty, so moving through tab 1 forces onTabSelected for tab 0.
        tabs_tutor.getTabAt(1).select();
        tabs_tutor.getTabAt(0).select();
    }

    /**
     * Same two-tab pattern, with this bank's ATM and mobile steps; each step list embeds the
     * account number read from no_va.
     */
    private void setMandiriTabs() {
        tabs_tutor.addTab(tabs_tutor.newTab().setText("ATM"));
        tabs_tutor.addTab(tabs_tutor.newTab().setText("MBanking"));
        tabs_tutor.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                StringBuilder text = new StringBuilder();
                switch (tab.getPosition()) {
                    case 0:
                        text.append("1. Masukkan kartu ATM dan pilih \"Bahasa Indonesia\"\n");
                        text.append("2. Ketik nomor PIN kartu ATM\n");
                        text.append("3. Pilih menu \"BAYAR/BELI\", kemudian pilih menu \"MULTI PAYMENT\"\n");
                        text.append("4. Ketik kode perusahaan, yaitu \"88908\" (88908 XENDIT), tekan \"BENAR\"\n");
                        text.append("5. Masukkan nomor Virtual Account "+no_va.getText().toString()+"\n");
                        text.append("6. Isi NOMINAL kemudian tekan \"BENAR\"\n");
                        text.append("7. Muncul konfirmasi data customer. Pilih Nomor 1 sesuai tagihan yang akan dibayar, kemudian tekan \"YA\"\n");
                        text.append("8. Muncul konfirmasi pembayaran. Tekan \"YA\" untuk melakukan pembayaran\n");
                        text.append("9. Transaksi Anda sudah selesai");
                        break;

                    case 1:
                        text.append("1. Buka M-Banking Mandiri dan masukkan PIN\n");
                        text.append("2. Pilih menu \"Bayar\"\n");
                        text.append("3. Pilih \"Buat Pembayaran Baru\"\n");
                        text.append("4. Pilih \"Multi Payment\"\n");
                        text.append("5. Pilih Penyedia Jasa 88908 XENDIT\n");
                        text.append("6. Masukkan nomor Virtual Account " + no_va.getText().toString() + "\n");
                        text.append("7. Masukkan Nominal transfer\n");
                        text.append("8. Tekan \"LANJUT\"\n");
                        text.append("9. Masukkan MPIN Anda untuk menyelesaikan transaksi\n");
                        text.append("10. Transaksi Anda sudah selesai.");
                        break;

                }
                txt_how.setText(text);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Same move through tab 1 and back as in the other builders, needed for the same reason.
        tabs_tutor.getTabAt(1).select();
        tabs_tutor.getTabAt(0).select();
    }

    @Override
    public void onTimeOut(int i) {

    }
    /**
     * setStyle only takes effect when called before the dialog is created, so it belongs in
     * onCreate rather than in a later callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    /**
     * The dialog window exists by onStart, so it is stretched here to fill the screen and given
     * the slide animation. The null check covers the fragment being shown without a dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

        }
    }


}
