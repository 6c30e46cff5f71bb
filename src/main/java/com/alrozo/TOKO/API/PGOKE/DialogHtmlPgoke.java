/*
 * Shows a full-screen dialog for editing a stored HTML template, chosen by a request key, and
 * saving it back to the server. When nothing has loaded yet, onStart fills the title, placeholder
 * list and description for that key and fetches the current template with request code 1.
 * onTaskCompleted decodes the Base64 reply into the editor and only then wires up the save icon.
 * saveData checks the text length and posts it with request code 2, and a successful reply
 * notifies the ISelectedData listener and closes the dialog. setRequest must be called before the
 * dialog starts, because onStart reads the key.
 */
package com.alrozo.TOKO.API.PGOKE;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.ISelectedData;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONObject;

public class DialogHtmlPgoke extends DialogFragment implements AsyncTaskCompleteListener {

    EditText editor_html_pgoke;
    Button btn_expand_shortcode_pgoke;
    ExpandableLayout layout_expand_shortcode_pgoke;

    /**
     * kode_html keeps the raw Base64 text of the last fetch; request is the template key, sent
     * with both the fetch and the save and used by onStart to pick the labels.
     */
    String kode_html = null,request;
    /**
     * Becomes true once a fetch reply with status ok arrives, even if decoding then fails; it
     * stops onStart from fetching again and stops later replies from overwriting what the user has
     * typed.
     */
    Boolean isLoaded = false;
    ImageView simpan_html_pgoke;

    /**
     * Receives "ok" after a successful save; the success toast and dismiss only run when this
     * listener and the activity are both present.
     */
    ISelectedData iSelectedData;
    TextView txt_shortcode_pgoke, txt_judul_kostum_html_pgoke, txt_deskripi_kostum_html_pgoke;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.a_dialog_html_pgoke, container, false);

      simpan_html_pgoke = view.findViewById(R.id.simpan_html_pgoke);
      editor_html_pgoke = view.findViewById(R.id.editor_html_pgoke);
      btn_expand_shortcode_pgoke = view.findViewById(R.id.btn_expand_shortcode_pgoke);
      ImageButton button_close = view.findViewById(R.id.button_close);
      txt_judul_kostum_html_pgoke = view.findViewById(R.id.txt_judul_kostum_html_pgoke);
      txt_shortcode_pgoke = view.findViewById(R.id.txt_shortcode_pgoke);
      txt_deskripi_kostum_html_pgoke = view.findViewById(R.id.txt_deskripi_kostum_html_pgoke);

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The button toggles the collapsible panel that holds the placeholder list for the current
        // template key.
        layout_expand_shortcode_pgoke = view.findViewById(R.id.layout_expand_shortcode_pgoke);
        btn_expand_shortcode_pgoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_expand_shortcode_pgoke.toggle();
            }
        });

        return view;
    }

    /**
     * Must be called before the dialog is shown, since onStart calls request.equals and sends the
     * key to the server.
     */
    public void setRequest(String request, ISelectedData iSelectedData) {
        this.request = request;
        this.iSelectedData = iSelectedData;
    }

    @Override
    public void onTaskCompleted(String response, int request_code) {
        // The codes match those passed to HttpRequesterNew: 1 is the template fetch from onStart,
        // 2 is the save from saveData.
        if (request_code==1){
            try {
                JSONObject json = new JSONObject(response);
                // On any other status, or on JSON that fails to parse, the editor stays empty, the
                // save icon stays unwired and isLoaded stays false, so the next onStart fetches
                // again.
                if (json.optString("status").equals("ok")){
                    kode_html = json.optString("html_pgoke","");
                    if (!isLoaded) {
                        try {
                            // the stored HTML arrives Base64-encoded
                            byte[] data = Base64.decode(kode_html, Base64.DEFAULT);
                            String text = new String(data, "UTF-8");
                            editor_html_pgoke.setText(text);

                            // The save click is attached only after the decoded text is in the
                            // editor, so the save icon does nothing until a template has loaded.
                            simpan_html_pgoke.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    saveData();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isLoaded = true;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if (request_code==2){
            // GueUtils.cekStatusRespon decides success here; a failed save keeps the dialog open
            // with the user's text intact.
            if (GueUtils.cekStatusRespon(response)){
                if (getActivity() != null){
                    if (iSelectedData!=null){
                        iSelectedData.onSelectedData("ok");
                        Toasty.success(getActivity(), "Perubahan berhasil disimpan", Toast.LENGTH_LONG).show();
                        dismiss();
                    }
                }
            }else{
                Toasty.error(getActivity(), "Perubahan gagal disimpan", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onTimeOut(int request_code) {

    }

    private void saveData(){
        // Lengths are checked before any request is made: 49 characters is rejected, 50 and 15000
        // are accepted, and 15001 is rejected.
        if (editor_html_pgoke.getText().toString().length()<50){
            Toasty.error(getActivity(), "Kode html terlalu singkat", Toast.LENGTH_LONG).show();
            return;
        }
        if (editor_html_pgoke.getText().toString().length()>15000){
            Toasty.error(getActivity(), "Maksimal 15.000 karakter, harap persingkat kode anda", Toast.LENGTH_LONG).show();
            return;
        }
        // The progress dialog opens before the request is sent; nothing in this class closes it.
        GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan tunggu", "Menyimpan data...",false);
        HashMap<String, String> httpRequest = new HashMap<>();

        httpRequest.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_okeconnect/qris/save_qr.php");
        // The editor text is sent as plain text, while the fetch reply delivers the template
        // Base64-encoded.
        httpRequest.put("html_pgoke", editor_html_pgoke.getText().toString());
        httpRequest.put("tipe_save","html");
        httpRequest.put("request",request);
        httpRequest.put("state","update");

        new HttpRequesterNew(getActivity(), httpRequest, 2, this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is built, for the full-screen
        // theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog returns null when the fragment is not being shown as a dialog; in that case no
        // sizing, labels or fetch happen.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            if (!isLoaded){

                String judul = "",shortcode="",deskripsi="";
                // The two VA keys have their own labels; every other key, including unknown ones,
                // falls through to the QRIS labels.
                if (request.equals("html_pgoke_va_bank")){
                    judul = "Kostum HTML Daftar VA";
                    shortcode =  "Data Toko : \n{{nama_aplikasi}} , {{url_logo}} , {{kode_warna}}, {{jenis_payment}}\n\nData Angka:\n{{id_transaksi}} , {{jumlah_topup}}\n\nLink inquiry data (letakkan di tag <a href):\n{{url_va_mandiri}}, {{url_va_bni}}, {{url_va_bri}}, {{url_va_bsi}}, {{url_va_indomaret}}, {{url_va_alfamart}}, {{url_va_cimb}}, {{url_va_danamon}}, {{url_va_maybank}}, {{url_va_neo}}, {{url_va_permata}}, {{url_va_muamalat}}";
                    deskripsi = "HTML Halaman List Bank VA";
                }else if (request.equals("html_pgoke_va_pay")){
                    judul = "Kostum HTML Pembayaran VA";
                    shortcode = "Data Toko : \n{{nama_aplikasi}} , {{url_logo}} , {{kode_warna}}, {{jenis_payment}}\n\nData Angka:\n{{id_transaksi}} , {{jumlah_topup}} ,{{kode_unik}} , {{biaya_admin}} , {{total_bayar}}\n\nData Bayar:\n{{nama_bank}}, {{nomor_va}}, {{logo_bank}}";
                    deskripsi = "HTML Halaman Pembayaran VA";
                }else{
                    judul = "Kostum HTML Scan QRIS";
                    shortcode = "Data Toko : \n{{nama_aplikasi}} , {{url_logo}} , {{kode_warna}}, {{jenis_payment}}\n\nData Angka:\n{{id_transaksi}} , {{jumlah_topup}} ,{{kode_unik}} , {{biaya_admin}} , {{total_bayar}}\n\nGambar QR (letakkan di tag img):\n{{url_gambar_qris}}\n\nLink periksa status bayar (letakkan di tag a href):\n{{url_cek_status}}\n\nTanggal/Jam token expired (contoh lihat kode dibawah):\n{{token_expired}}";
                    deskripsi = "HTML Halaman Scan QRIS";
                }

                txt_shortcode_pgoke.setText(shortcode);
                txt_judul_kostum_html_pgoke.setText(judul);
                txt_deskripi_kostum_html_pgoke.setText(deskripsi);

                // The fetch runs only while isLoaded is false, so it is not sent again once a
                // reply with status ok has arrived.
                GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan tunggu", "Mengambil data...",false);
                HashMap<String, String> httpRequest = new HashMap<>();
                httpRequest.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_okeconnect/qris/get_setting_html.php");
                httpRequest.put("request", request);
                new HttpRequesterNew(getActivity(), httpRequest, 1, this);
            }
        }
    }
}
