/*
 * A full-screen dialog that loads, edits and saves the custom HTML for one of two post-transaction
 * pages. On first start it requests the saved settings as request type 1. That reply fills the
 * HTML editor or selects a stored script, and only then wires the save and generate buttons. Save
 * and generate both post to one save endpoint as request type 2, and a successful generate reply
 * triggers a new load so the generated HTML reaches the editor. The page type comes from
 * setTipeHalaman before showing; it is sent with every request and picks the titles and the
 * shortcode help text.
 */
package com.alrozo.TOKO.BRANDING.KostumProdukDibuat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.OnDataSearchSet;
import com.alrozo.R;
import com.alrozo.SEARCH.DialogSearchScript;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is its own HttpRequesterNew listener: the int passed with each request comes back in
 * onTaskCompleted, where 1 marks a load reply and 2 marks a save or generate reply.
 */
public class DialogKostumTransaksiDibuat extends DialogFragment implements AsyncTaskCompleteListener {
    EditText edittext_transbaru_html;
    TextView txt_transbaru_judul, txt_transbaru_namahtml, txt_transbaru_shortcode, txt_script_terpilih;
    ImageView img_transbaru_generate,img_transbaru_simpan;
    RadioButton radio_override_login_manual, radio_override_login_store;
    Button btn_transbaru_expand,btn_override_login_pilih;
    /**
     * Page type: 0 gives the paid-transaction title; any other value gives the payment-account
     * title. Only exactly 1 adds the account shortcodes in getShortcode.
     */
    int tipe_halaman;
    /**
     * Keeps onStart from fetching and relabelling more than once per instance; the load reply sets
     * it as well.
     */
    Boolean loaded = false;
    ExpandableLayout layout_shortcode_transaksidibuat;
    LinearLayout linier_override_login_manual;
    /**
     * Chosen script, set either by a pick in the search dialog or by a load reply that carries
     * id_script. Save sends these only in store mode.
     */
    String id_script, nama_script;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.a_dialog_transaksi_dibuat, container, false);

        img_transbaru_simpan = (ImageView)v.findViewById(R.id.img_transbaru_simpan);
        txt_transbaru_judul = (TextView)v.findViewById(R.id.txt_transbaru_judul);
        edittext_transbaru_html = (EditText)v.findViewById(R.id.edittext_transbaru_html);
        layout_shortcode_transaksidibuat = (ExpandableLayout) v.findViewById(R.id.layout_shortcode_transaksidibuat);
        btn_transbaru_expand = (Button)v.findViewById(R.id.btn_transbaru_expand);
        txt_transbaru_namahtml = (TextView)v.findViewById(R.id.txt_transbaru_namahtml);
        radio_override_login_manual = (RadioButton)v.findViewById(R.id.radio_override_login_manual);
        radio_override_login_store = (RadioButton)v.findViewById(R.id.radio_override_login_store);
        txt_transbaru_shortcode = (TextView)v.findViewById(R.id.txt_transbaru_shortcode);
        img_transbaru_generate = (ImageView)v.findViewById(R.id.img_transbaru_generate);
        txt_script_terpilih = (TextView)v.findViewById(R.id.txt_script_terpilih);
        linier_override_login_manual = (LinearLayout)v.findViewById(R.id.linier_override_login_manual);
        // Shows or hides the shortcode help panel filled in onStart.
        btn_transbaru_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_shortcode_transaksidibuat.toggle();
            }
        });

        btn_override_login_pilih = (Button)v.findViewById(R.id.btn_override_login_pilih);
        ImageButton button_close = (ImageButton)v.findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Opens the script search. A pick stores its id and title and shows the label. A cancel
        // keeps whatever was chosen before.
        btn_override_login_pilih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSearchScript script = new DialogSearchScript();
                script.setPosisi("Kostum Transaksi Baru");
                script.setOnDataSearchSet(new OnDataSearchSet() {
                    @Override
                    public void onDataSelected(String id, String judul_script) {
                        id_script = id;
                        txt_script_terpilih.setVisibility(View.VISIBLE);
                        nama_script = judul_script;
                        txt_script_terpilih.setText("Menggunakan script : "+nama_script);
                    }

                    @Override
                    public void onCancelSearch() {

                    }
                });
                script.show(getActivity().getSupportFragmentManager(), "script");
            }
        });

        // Only the manual radio is listened to. Checking it shows the HTML section and hides the
        // script picker and label. Unchecking it shows the picker again, but the label only if it
        // already has text, so it stays hidden until a script has been chosen.
        radio_override_login_manual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    linier_override_login_manual.setVisibility(View.VISIBLE);
                    btn_override_login_pilih.setVisibility(View.GONE);
                    txt_script_terpilih.setVisibility(View.GONE);
                } else {
                    if (!txt_script_terpilih.getText().toString().isEmpty()){
                        txt_script_terpilih.setVisibility(View.VISIBLE);
                    }
                    linier_override_login_manual.setVisibility(View.GONE);
                    btn_override_login_pilih.setVisibility(View.VISIBLE);
                }
            }
        });
        return v;
    }

    /**
     * Handles both reply kinds. Type 1 applies the loaded settings and attaches the action
     * buttons. Type 2 reports the save result and reloads after a generate. Parse errors end
     * handling without any message.
     */
    @Override
    public void onTaskCompleted(String response, int type) {
        if (type == 1){
           try {
               // Set before parsing, so even a reply that fails to parse stops onStart from
               // fetching again.
               loaded = true;
               JSONObject jsonObject = new JSONObject(response);
               // The getActivity check skips all UI work if the dialog is no longer attached when
               // the reply arrives. A status other than ok leaves the editor empty and the buttons
               // unwired.
               if (getActivity() != null && jsonObject.optString("status").equals("ok")){
                   if (jsonObject.has("data_html")){
                       edittext_transbaru_html.setText(jsonObject.optString("data_html"));

                   }
                   // The presence of the id_script key picks the mode. With it, the store radio is
                   // checked and the saved script is shown; without it, manual HTML mode is
                   // selected.
                   if (jsonObject.has("id_script")){
                       radio_override_login_store.setChecked(true);
                       id_script = jsonObject.optString("id_script");
                       nama_script = jsonObject.optString("judul_script");
                       txt_script_terpilih.setText("Menggunakan script : "+nama_script);
                       txt_script_terpilih.setVisibility(View.VISIBLE);
                   } else {
                       radio_override_login_manual.setChecked(true);
                   }
                   // Save and generate get their listeners from this class only after a successful
                   // load. Both require GueUtils.tipePremium to return "bisnis"; any other tier
                   // gets GueUtils.bussinesOnly instead.
                   img_transbaru_simpan.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           if (GueUtils.tipePremium(getActivity()).equals("bisnis")){
                               saveData();
                           } else {
                               GueUtils.bussinesOnly(getActivity());
                           }
                       }
                   });


                   img_transbaru_generate.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           if (GueUtils.tipePremium(getActivity()).equals("bisnis")){
                               // Asks for confirmation first, since generating replaces whatever
                               // HTML is in the editor.
                               AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
                                       .setTitle("Generate contoh kode")
                                       .setMessage("Generate contoh kode html dari alroZo. Anda bisa melakukan perubahan pada kode atau membuat baru dari awal.\n\n*Kode HTML yang telah anda kostum akan hilang, jika anda telah melakukan pengeditan pada kode, pastikan sudah melakukan backup.\n\nLakukan generate kode HTML?")
                                       .setIcon(R.drawable.ic_warning_48px)
                                       .setPositiveButton("Generate HTML", new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialogInterface, int i) {
                                               // Clears the editor, then posts save=generate with
                                               // the page type and the shop website link. The reply
                                               // comes back as type 2 and triggers getData.
                                               edittext_transbaru_html.setText("");
                                               GueUtils.showSimpleProgressDialog(getActivity(),"Silahkan tunggu", "Menggenerate kode html...", false);
                                               HashMap<String, String> params = new HashMap<>();
                                               params.put("url", getString(R.string.endpoint)+"toko/branding/simpan_kostum_transaksi_baru.php");
                                               params.put("tipe_halaman", String.valueOf(tipe_halaman));
                                               params.put("save", "generate");
                                               params.put("link", GueUtils.getWebsiteOlshop(getActivity()));
                                               new HttpRequesterNew(getActivity(), params, 2, DialogKostumTransaksiDibuat.this);
                                           }
                                       })
                                       .setNegativeButton("Batal", null);
                               alert.show();
                           } else {
                               GueUtils.bussinesOnly(getActivity());
                           }
                       }
                   });
               }

               // Runs whenever the activity is attached, whatever the status. It warns every tier
               // except "bisnis" and "pro", even though the buttons above accept only "bisnis".
               if (getActivity() != null && !GueUtils.tipePremium(getActivity()).equals("bisnis") && !GueUtils.tipePremium(getActivity()).equals("pro")){
                   Toasty.warning(getActivity(), "Fitur ini hanya tersedia di paket PRO atau BISNIS", Toast.LENGTH_LONG).show();
               }


           } catch (Exception e){

           }
        } else if (type == 2){
            // Save replies: status ok shows a success toast, and when the reply's tipe is
            // generate, getData fetches again so the server-made HTML arrives through the type 1
            // path.
            if (getActivity() != null){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("status").equals("ok")){
                        Toasty.success(getActivity(),"Data berhasil disimpan", Toast.LENGTH_LONG).show();
                        if (jsonObject.optString("tipe").equals("generate")){
                            getData();
                        }
                    } else {
                        Toasty.error(getActivity(),"Data gagal disimpan", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {

                }
            }
        }
    }

    /**
     * Validates the current mode, then posts to the save endpoint; the reply is handled as type 2.
     */
    private void saveData() {
        if (getActivity() != null ){
            // The length cap applies only in manual mode. For example, 10,001 characters is
            // rejected and exactly 10,000 passes.
            if (radio_override_login_manual.isChecked() && edittext_transbaru_html.getText().toString().length() > 10000){
                Toasty.error(getActivity(), "Maksimal 10.000 karakter, harap persingkat kode anda", Toast.LENGTH_LONG).show();
                return;
            }

            // Store mode needs an all-digit script id: "42" passes, while null, "" or "4a" give
            // the same message. The emptiness test must come first, because
            // TextUtils.isDigitsOnly("") returns true.
            if (radio_override_login_store.isChecked()){
                if (id_script == null || TextUtils.isEmpty(id_script)){
                    Toasty.error(getActivity(), "Silahkan pilih script terlebih dahulu", Toast.LENGTH_LONG).show();
                    return;
                } else if (!TextUtils.isDigitsOnly(id_script)){
                    Toasty.error(getActivity(), "Silahkan pilih script terlebih dahulu", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan tunggu", "Menyimpan data...", false);
            HashMap<String, String> params = new HashMap<>();
            params.put("url", getString(R.string.endpoint)+"toko/branding/simpan_kostum_transaksi_baru.php");
            params.put("tipe_halaman", String.valueOf(tipe_halaman));
            // Store mode sends the script id and title with save=store and no HTML. Every other
            // case sends the editor text with save=update.
            if (radio_override_login_store.isChecked() && id_script != null){
                params.put("id_script", id_script);
                params.put("judul_script", nama_script);
                params.put("save", "store");
            } else {
                params.put("data_html", edittext_transbaru_html.getText().toString());
                params.put("save", "update");
            }
            new HttpRequesterNew(getActivity(), params,2, this);
        }
    }

    @Override
    public void onTimeOut(int type) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen theme; onStart also stretches the window to match the parent in both
        // directions.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
        // A dialog made again by the system, e.g. after a rotation, gets its page type back here.
        if (getArguments() != null) {
            tipe_halaman = getArguments().getInt("tipe_halaman");
        }
    }

    /**
     * Sizing and the slide animation are applied on every start. The fetch and the labels happen
     * only on the first start, while loaded is still false.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            // The labels depend on tipe_halaman, so setTipeHalaman or restored arguments must be
            // in place before this first start.
            if (!loaded){
                getData();
                loaded = true;
                txt_transbaru_judul.setText("Kostum "+getJudulTransaksi());
                txt_transbaru_namahtml.setText("HTML "+getJudulTransaksi());
                txt_transbaru_shortcode.setText(getShortcode());
            }
        }
    }

    /**
     * Builds the help text listing the placeholders usable in the HTML. The four common fields
     * always come first. tipe_halaman 1 then adds the account fields plus the change-account and
     * payment-confirmation links; any other value adds only the payment method. Links are built
     * from the shop's website, e.g. "<site>/ganti-rekening".
     */
    private String getShortcode() {
        StringBuilder shortcode = new StringBuilder();
        shortcode.append("Nomor Pembayaran:\n{{nomor_pembayaran}}");
        shortcode.append("\n\n");
        shortcode.append("Catatan:\n{{catatan}}");
        shortcode.append("\n\n");
        shortcode.append("Total Bayar:\n{{total_bayar}}");
        shortcode.append("\n\n");
        shortcode.append("Tanggal Transaksi:\n{{tanggal_transaksi}}");

        if (tipe_halaman == 1){
            shortcode.append("\n\n");
            shortcode.append("Tipe Rekening (rekening | qris):\n{{tipe_rekening}}");
            shortcode.append("\n\n");
            shortcode.append("Nomor Rekening:\n{{nomor_rekening}}\nJika tipe rekening-nya 'qris', maka shortcode ini akan menjadi url gambar qris, lihat contoh kode dari alroZo");
            shortcode.append("\n\n");
            shortcode.append("Atas Nama:\n{{atas_nama}}");
            shortcode.append("\n\n");
            shortcode.append("Tombol ganti rekening:\n"+GueUtils.getWebsiteOlshop(getActivity())+"/ganti-rekening");
            shortcode.append("\n\n");
            shortcode.append("Tombol konfirmasi pembayaran:\n"+GueUtils.getWebsiteOlshop(getActivity())+"/konfirmasi_pembayaran");
            shortcode.append("\n\n");
            shortcode.append("Nama Bank:\n{{nama_bank}}");
            shortcode.append("\n\n");
            shortcode.append("Icon Bank:\n{{icon_bank}}");

        } else {
            shortcode.append("\n\n");
            shortcode.append("Metode Bayar:\n{{metode_pembayaran}}");
        }

        shortcode.append("\n\n");
        shortcode.append("Lihat Transaksi:\n"+GueUtils.getWebsiteOlshop(getActivity())+"/akun/?page=transaksi&nomor={{nomor_pembayaran}}");
        shortcode.append("\n\n");
        shortcode.append("Tombol Kembali:\n"+GueUtils.getWebsiteOlshop(getActivity())+"/");
        shortcode.append("\n\n");
        shortcode.append("Shortcode umum bisa digunakan seperti {{nama_user}}, {{foto_profil}}, dll. Daftar lengkap bisa dilihat di https://shortlink.example/shortcode");
        return shortcode.toString();
    }

    /**
     * Call this before showing the dialog. It is read in onStart and sent with every request; the
     * default is 0. It is kept in the arguments too, so that a dialog made again keeps it.
     */
    public void setTipeHalaman(int tipe_halaman){
        this.tipe_halaman = tipe_halaman;
        Bundle arguments = new Bundle();
        arguments.putInt("tipe_halaman", tipe_halaman);
        setArguments(arguments);
    }

    /**
     * Heading suffix: 0 returns the paid-transaction title, and every other value, such as 1,
     * returns the payment-account title.
     */
    private String getJudulTransaksi(){
        if (tipe_halaman == 0){
            return "Transaksi Lunas";
        } else {
            return "Halaman Rekening Pembayaran";
        }
    }

    /**
     * Shows a progress dialog and posts the page type to the load endpoint. The reply comes back
     * as type 1. Called on the first start and again after a successful generate.
     */
    public void getData(){
        GueUtils.showSimpleProgressDialog(getActivity(), "", "Silahkan tunggu...", false);
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint)+"toko/branding/get_kostum_transaksi_baru.php");
        params.put("tipe_halaman", String.valueOf(tipe_halaman));
        new HttpRequesterNew(getActivity(), params,1, this);
    }
}
