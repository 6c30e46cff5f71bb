/*
 * Full-screen dialog that walks the user through attaching a custom domain in three steps:
 * entering the domain, changing its nameservers, and confirming the IP redirect. Each button press
 * or server reply posts a "step" value to getInfoDomain.php through OkhttpRequester with a request
 * code from 1 to 5, and onTaskCompleted branches on that code to decide what happens next. The
 * shared field step selects the panel that updateStep shows and the request that the confirm
 * button sends. onStart fetches saved progress (code 1), so a reopened dialog picks up where the
 * server says it is. The outcome leaves through onDomainKostumSet, which must be set before the
 * dialog is closed or completes.
 */
package com.alrozo.APLIKASI.DOMAIN;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.kofigyan.stateprogressbar.StateProgressBar;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONObject;

public class DialogKostumDomain extends DialogFragment implements AsyncTaskCompleteListener {
    View view;
    /**
     * Receives the outcome: true when an existing domain is chosen or setup succeeds, false on
     * close or on a failed IP setting. It is called without a null check, so setOnDomainKostumSet
     * must run before any of those paths.
     */
    OnDomainKostumSet onDomainKostumSet;
    public void setOnDomainKostumSet(OnDomainKostumSet onDomainKostumSet) {
        this.onDomainKostumSet = onDomainKostumSet;
    }
    StateProgressBar state_domain;
    /**
     * Labels for the progress bar's three states, in the same order as step values 1, 2 and 3.
     */
    String[] state = {"Input Domain", "Ubah NameServer", "Konfirmasi"};
    TextView step_kostum;
    EditText txt_nama_domain;
    TextView txt_nameserver1,txt_nameserver2,ganti_domain;
    ImageButton copy_nameserver1,copy_nameserver2;
    Button btn_konfirmdomain;
    LinearLayout linier_step1, linier_step2,linier_step3;
    /**
     * Current wizard step, from 1 to 3. Server replies write it, and the confirm button handler
     * and updateStep read it.
     */
    int step = 1;
    /**
     * Counts nameserver checks answered "pending". Once it reaches 4 the confirm button stops
     * sending and shows a wait message instead: the fourth pending reply sets it to 4, so the
     * fifth press sends nothing.
     */
    int checkagain =0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.dialog_kostumdomain, container, false);
        state_domain = view.findViewById(R.id.state_domain);
        state_domain.setStateDescriptionData(state);
        step_kostum = view.findViewById(R.id.step_kostum);
        txt_nama_domain = view.findViewById(R.id.txt_nama_domain);
        txt_nameserver1 = view.findViewById(R.id.txt_nameserver1);
        txt_nameserver2 = view.findViewById(R.id.txt_nameserver2);
        copy_nameserver1 = view.findViewById(R.id.copy_nameserver1);
        copy_nameserver2 = view.findViewById(R.id.copy_nameserver2);
        btn_konfirmdomain = view.findViewById(R.id.btn_konfirmdomain);
        linier_step1 = view.findViewById(R.id.linier_step1);
        linier_step2 = view.findViewById(R.id.linier_step2);
        linier_step3 = view.findViewById(R.id.linier_step3);
        ganti_domain = view.findViewById(R.id.ganti_domain);
        ImageButton button_close = view.findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first and then false is reported, whatever step was
                // reached.
                dismiss();
                onDomainKostumSet.onDomainset(false);
            }
        });

        btn_konfirmdomain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // What the one confirm button does depends on step. Step 1 validates and confirms
                // the typed domain, step 2 asks whether the nameservers are active (code 4), and
                // step 3 asks the server to point the domain (code 5). Each branch does nothing
                // while the fragment is not visible.
                if(step==1){
                    if(isVisible()){
                        getDataDomain();
                    }
                }else if(step==2){
                    if(isVisible()){
                        // Caps nameserver rechecks at four pending answers, counted by checkagain.
                        if(checkagain < 4) {
                            HashMap<String, String> postData = new HashMap<>();
                            postData.put("url", getString(R.string.help) + "aplikasi/getInfoDomain.php");
                            postData.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                            postData.put("step", "konfirmasinameserver");
                            new OkhttpRequester(getActivity(), postData, 4, DialogKostumDomain.this);
                            GueUtils.showSimpleProgressDialog(getActivity(), "", "Memeriksa status nameserver...", false);
                        }else{
                            new AlertDialog.Builder(getActivity()).setMessage("nameserver telah dilakukan pengecekan ulang, harap tunggu beberapa jam lagi agar pengaturan domain berhasil terdeteksi.").setPositiveButton("Ok",null).show();
                        }
                    }
                }else if(step==3) {
                    if (isVisible()) {
                        HashMap<String, String> postData = new HashMap<>();
                        postData.put("url", getString(R.string.help) + "aplikasi/getInfoDomain.php");
                        postData.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                        postData.put("step", "konfirmasiip");
                        new OkhttpRequester(getActivity(), postData, 5, DialogKostumDomain.this);
                        GueUtils.showSimpleProgressDialog(getActivity(), "", "Mengarahkan domain ke server alroZo...", false);
                    }
                }
            }
        });
        // Shows step 1's panel immediately, before the progress reply from onStart arrives and
        // possibly changes it.
        updateStep();
        return view;
    }

    /**
     * Asks the server for this app's saved domain progress with step "getdata"; the reply is
     * handled as code 1. isAdded guards getString and getActivity, which need an attached
     * fragment.
     */
    private void getDataUlang(){
        if(isAdded()){
            HashMap<String, String> postData = new HashMap<>();
            postData.put("url", getString(R.string.help) + "aplikasi/getInfoDomain.php");
            postData.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
            postData.put("step", "getdata");
            new OkhttpRequester(getActivity(), postData, 1, DialogKostumDomain.this);
            GueUtils.showSimpleProgressDialog(getActivity());
        }
    }
    private void getDataDomain(){
        String domain = txt_nama_domain.getText().toString();
        if (TextUtils.isEmpty(domain)) {
            txt_nama_domain.setError("Silahkan isi nama domain");
            txt_nama_domain.requestFocus();
        } else {
            if(domain.startsWith("http://")){
                domain = domain.replace("http://","");
            }else if(domain.startsWith("https://")){
                domain = domain.replace("https://","");
            }
            if(domain.contains("/")){
                domain = domain.replace("/","");
            }
            if(domain.contains("www.")){
                domain = domain.replace("www.","");
            }
            // An unchanging copy is needed so the anonymous click listener below can capture the
            // value.
            String domainfinal = domain;
            new AlertDialog.Builder(getActivity()).setTitle("Perhatian!").setMessage("Apa anda yakin sebagai pemilik domain "+domain+" ini?\nPastikan anda telah membeli domain ini dan punya akses untuk merubah nameserver domain.\n\nLanjutkan setup domain?").setPositiveButton("Lanjutkan Setup", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    getDomainName(domainfinal);
                }
            }).setNegativeButton("Kembali",null).show();
        }
    }
    /**
     * Sends the cleaned domain with step "checkdomain"; the reply is handled as code 2.
     */
    private void getDomainName(String txt_domain) {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", getString(R.string.help) + "aplikasi/getInfoDomain.php");
        postData.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        postData.put("step", "checkdomain");
        postData.put("txt_domain", txt_domain);
        new OkhttpRequester(getActivity(), postData, 2, DialogKostumDomain.this);
        GueUtils.showSimpleProgressDialog(getActivity(), "", "Memeriksa ketersediaan domain", false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen dialog theme before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window only exists once the dialog is running, so it is stretched to full screen
            // here rather than in onCreateView.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }

        // Runs on every start, so returning to the dialog re-syncs step with the server's record.
        getDataUlang();
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        // Replies that arrive while the dialog is hidden or dismissed are ignored entirely.
        if(isVisible()) {
            // Code 1: server step "1" starts fresh. "2" refills the field with the stored domain
            // and reruns getDataDomain, so the user re-confirms and the check flow repeats. "3"
            // offers the stored domain: "Gunakan Domain" reports true and closes, "Ubah Domain"
            // returns to step 1. Any other value resets to step 1.
            if (requestCode == 1) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("step").equals("1")) {
                        step = 1;
                        updateStep();
                    } else if (jsonObject.optString("step").equals("2")) {
                        txt_nama_domain.setText(jsonObject.optString("nama_domain"));
                        getDataDomain();
                    } else if (jsonObject.optString("step").equals("3")) {
                        // Both the literal text "null" and the empty string are treated as having
                        // no stored domain.
                        if (!jsonObject.optString("nama_domain").equals("null") && !jsonObject.optString("nama_domain").equals("")) {
                            new AlertDialog.Builder(getActivity()).setMessage("Anda memiliki domain " + jsonObject.optString("nama_domain") + ".\nApakah anda ingin menggunakan kostum domain ini?").setPositiveButton("Gunakan Domain", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    onDomainKostumSet.onDomainset(true);
                                    dialogInterface.dismiss();
                                    dismiss();
                                }
                            }).setNeutralButton("Ubah Domain", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    step = 1;
                                    updateStep();
                                    dialogInterface.dismiss();
                                }
                            }).show();
                        } else {
                            step = 1;
                            updateStep();
                        }
                    } else {
                        step = 1;
                        updateStep();
                    }
                    // The change-domain link only gets its listener after a code-1 reply, so it
                    // does nothing before that reply arrives. It resets to step 1 without clearing
                    // any field.
                    ganti_domain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            step = 1;
                            updateStep();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 2) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("status").equals("ok")) {
                        step = 2;
                        updateStep();
                        if (isVisible()) {
                            HashMap<String, String> postData = new HashMap<>();
                            postData.put("url", getString(R.string.help) + "aplikasi/getInfoDomain.php");
                            postData.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                            postData.put("step", "getnameserver");
                            new OkhttpRequester(getActivity(), postData, 3, DialogKostumDomain.this);
                            GueUtils.showSimpleProgressDialog(getActivity(), "", "Mendapatkan nameserver", false);
                        }
                    } else if (jsonObject.optString("status").equals("duplikat")) {
                        txt_nama_domain.setError("Nama domain ini sudah digunakan oleh aplikasi lain.\nJika anda benar-benar pemilik domain ini, silahkan hubungi kami untuk penyelesaian lebih lanjut");
                        txt_nama_domain.requestFocus();
                    } else {
                        step = 1;
                        updateStep();
                        Toasty.error(getActivity(), "Silahkan coba kembali").show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 3) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("status").equals("ok")) {
                        txt_nameserver1.setText(jsonObject.optString("name_server1"));
                        txt_nameserver2.setText(jsonObject.optString("name_server2"));
                        copy_nameserver1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Copies the text currently shown in the field rather than the
                                // reply value held at arming time.
                                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("name_server1", txt_nameserver1.getText().toString());
                                clipboard.setPrimaryClip(clip);
                                Toasty.success(getActivity(), "Name Server 1 telah dicopy").show();
                            }
                        });
                        copy_nameserver2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("name_server2", txt_nameserver2.getText().toString());
                                clipboard.setPrimaryClip(clip);
                                Toasty.success(getActivity(), "Name Server 2 telah dicopy").show();
                            }
                        });
                    } else if (jsonObject.optString("status").equals("nodomain")) {
                        new AlertDialog.Builder(getActivity()).setMessage("Domain ini terdeteksi belum terdaftar di register manapun. Jika anda baru membeli domain ini, silahkan tunggu beberapa jam lagi agar info domain terupdate.\n\nPastikan juga anda mengaktifkan nameserver dan DNS record bawaan domain terlebih dulu untuk memudahkan pendeteksian.").setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                step = 1;
                                updateStep();
                            }
                        }).show();
                    } else {
                        step = 1;
                        updateStep();
                        Toasty.error(getActivity(), "Silahkan coba kembali").show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 4) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("status").equals("active")) {
                        step = 3;
                        updateStep();
                    } else if (jsonObject.optString("status").equals("pending")) {
                        new AlertDialog.Builder(getActivity()).setMessage("Nameserver belum terdeteksi pada domain anda, pastikan anda telah memasukkan nameserver ke tempat anda membeli domain.\n\nJika anda telah memasukkan nameserver, silahkan tunggu 30 menit sampai 1 jam, lalu lakukan konfirmasi kembali.").setPositiveButton("Ok", null).show();
                        checkagain++;
                    } else {
                        step = 1;
                        updateStep();
                        Toasty.error(getActivity(), "Silahkan coba kembali").show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 5) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("status").equals("ok")) {
                        state_domain.setAllStatesCompleted(true);
                        onDomainKostumSet.onDomainset(true);
                        // The second setPositiveButton replaces the first, so "Tutup" dismisses
                        // both the alert and this fragment.
                        new AlertDialog.Builder(getActivity()).setMessage("Domain berhasil disetting, silahkan coba buka domain website anda.").setPositiveButton("Tutup", null).setIcon(R.drawable.ic_check_circle_48px).setTitle("Selesai").setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                dismiss();
                            }
                        }).show();
                    } else {
                        onDomainKostumSet.onDomainset(false);
                        Toasty.error(getActivity(), "Gagal melakukan setting DNS, coba restart aplikasi alroZo.").show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A timeout on any request code closes the dialog without calling onDomainset.
     */
    @Override
    public void onTimeOut(int requestCode) {
        dismiss();
    }


    /**
     * Shows the panel for the current step and sets the button label, heading and progress-bar
     * state to match. Step values outside 1 to 3 change only the button's visibility.
     */
    private void updateStep(){
        if(step==1){
            linier_step1.setVisibility(View.VISIBLE);
            linier_step2.setVisibility(View.GONE);
            linier_step3.setVisibility(View.GONE);
            btn_konfirmdomain.setText("Periksa Domain");
            step_kostum.setText("Step 1 : Input Domain");
            state_domain.setCurrentStateNumber(StateProgressBar.StateNumber.ONE);
        }else if(step==2) {
            linier_step1.setVisibility(View.GONE);
            linier_step2.setVisibility(View.VISIBLE);
            btn_konfirmdomain.setText("Konfirmasi Perubahan NameServer");
            step_kostum.setText("Step 2 : Ubah NameServer");
            state_domain.setCurrentStateNumber(StateProgressBar.StateNumber.TWO);
        }else if(step==3) {
            linier_step1.setVisibility(View.GONE);
            linier_step2.setVisibility(View.GONE);
            linier_step3.setVisibility(View.VISIBLE);
            btn_konfirmdomain.setText("Konfirmasi");
            step_kostum.setText("Step 3 : Konfirmasi Perubahan IP Address");
            state_domain.setCurrentStateNumber(StateProgressBar.StateNumber.THREE);
        }
        // Re-shows the confirm button on every call, whichever branch ran.
        btn_konfirmdomain.setVisibility(View.VISIBLE);
    }
}
