/*
 * Shows a full-screen settings dialog for a payment connection. On its first start it wires up
 * listeners and fetches the saved settings; the reply fills in the API summary, override URLs, QR
 * image, custom-HTML toggles and redirect URLs. User actions send separate requests: the API key
 * with user id, the admin fees, the redirect URLs, HTML resets, and a QR image upload whose
 * returned file name is then saved. Every request uses this dialog as its listener, and
 * onTaskCompleted branches on the request code: 1 for loading settings, 2 for the image upload and
 * 3 for a save. The shared check_pass field and the *_default flags let the checkbox listeners
 * tell a user's toggle from one made by the code.
 */
package com.alrozo.TOKO.API.PGOKE;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.IMAGEPICKER.ImagePicker;
import com.alrozo.IMAGEPICKER.OnImagePickedListener;
import com.alrozo.ISelectedData;
import com.alrozo.PricingActivity;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * View references are filled in onCreateView, and listeners are attached later in initAction. The
 * flags below are restored from the settings reply and then changed by user actions.
 */
public class DialogSettingPgoke extends DialogFragment implements AsyncTaskCompleteListener {
    ImageButton btn_copy_pgoke, btn_copy_pgoke_va;
    Button btn_simpan_pgoke, btn_simpan_pgoke_apikey, btn_kostumhtml_pgoke, btn_pgoke_payment_kostum_bank, btn_pgoke_payment_kostum_bayar, btn_simpan_redirect_pgoke;
    CardView card_service_pgoke_qris, card_api_pgoke, card_halaman_pgoke, card_pgoke_payment ;
    CheckBox check_biaya_admin_pgok, check_kostumhtml_pgoke, check_redirect_pgoke, check_pgoke_payment_kostum_bank, check_pgoke_payment_kostum_bayar, check_biaya_admin_va, check_biaya_admin_qris ;
    EditText txt_pgoke_redirect_sukses, txt_pgoke_redirect_expired, txt_pgoke_redirect_pending, txt_api_userid_pgoke, txt_api_pgoke ;
    EditTextCurrency txt_biayaadmin_pgoke, txt_biayaadmin_pgoke_va;
    RadioGroup grup_biayaadmin_pgoke, grup_biayaadmin_pgoke_va;
    LinearLayout linier_biaya_admin_pgoke, linier_redirect_pgoke, linier_biayaadmin_pgoke_va, linier_biayaadmin_pgoke_qris;
    TextView txt_apisave_pgoke, url_override_saldo_pgoke, url_override_saldo_pgoke_va;
    ImagePicker imagePicker;
    /**
     * check_pass is a one-shot guard: a Batal button sets it false before re-checking a box, so
     * that box's listener only sets it back to true instead of acting. The *_default flags mirror
     * the server's html_default, html_default_bank, html_default_pay and redirect_default.
     * Unchecking a box while its flag is false asks before resetting.
     */
    Boolean check_pass = true, html_default = true, redirect_default = true, html_default_bank = true, html_default_pay = true;

    ProgressBar progress_edit_pgoke;
    /**
     * Set after the first onStart so that wiring the listeners and fetching settings happen once,
     * not each time the dialog restarts.
     */
    Boolean sudah_initialize = false;


    /**
     * kode_html is taken from html_pgoke in the settings reply and cleared to null by either reset
     * prompt. path_qris holds the picked image's path and is checked in uploadImage.
     */
    String kode_html, path_qris;

    ImageView img_qrispay_pgoke;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Only views are looked up here; their listeners are attached in initAction, which onStart
        // calls once the dialog exists.
        View view = inflater.inflate(R.layout.dialog_edit_pgoke, container, false);

        ((ImageButton) view.findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        txt_api_pgoke = view.findViewById(R.id.txt_api_pgoke);
        txt_api_userid_pgoke = view.findViewById(R.id.txt_api_userid_pgoke);

        grup_biayaadmin_pgoke = view.findViewById(R.id.grup_biayaadmin_pgoke);
        grup_biayaadmin_pgoke_va = view.findViewById(R.id.grup_biayaadmin_pgoke_va);

        txt_biayaadmin_pgoke_va = view.findViewById(R.id.txt_biayaadmin_pgoke_va);
        txt_biayaadmin_pgoke = view.findViewById(R.id.txt_biayaadmin_pgoke);
        check_biaya_admin_pgok = view.findViewById(R.id.check_biaya_admin_pgoke);
        linier_biaya_admin_pgoke = view.findViewById(R.id.linier_biaya_admin_pgoke);
        btn_pgoke_payment_kostum_bank = view.findViewById(R.id.btn_pgoke_payment_kostum_bank);
        btn_pgoke_payment_kostum_bayar = view.findViewById(R.id.btn_pgoke_payment_kostum_bayar);
        check_pgoke_payment_kostum_bayar = view.findViewById(R.id.check_pgoke_payment_kostum_bayar);
        check_pgoke_payment_kostum_bank = view.findViewById(R.id.check_pgoke_payment_kostum_bank);

        btn_simpan_pgoke = view.findViewById(R.id.btn_simpan_pgoke);
        btn_simpan_pgoke_apikey = view.findViewById(R.id.btn_simpan_pgoke_apikey);

        card_api_pgoke = view.findViewById(R.id.card_api_pgoke);
        txt_apisave_pgoke = view.findViewById(R.id.txt_apisave_pgoke);
        btn_copy_pgoke = view.findViewById(R.id.btn_copy_pgoke);
        btn_copy_pgoke_va  = view.findViewById(R.id.btn_copy_pgoke_va);
        url_override_saldo_pgoke = view.findViewById(R.id.url_override_saldo_pgoke);
        url_override_saldo_pgoke_va = view.findViewById(R.id.url_override_saldo_pgoke_va);
        card_halaman_pgoke = view.findViewById(R.id.card_halaman_pgoke);

        card_service_pgoke_qris = view.findViewById(R.id.card_service_pgoke_qris);

        img_qrispay_pgoke = view.findViewById(R.id.img_qrispay_pgoke);

        check_kostumhtml_pgoke = view.findViewById(R.id.check_kostumhtml_pgoke);
        btn_kostumhtml_pgoke = view.findViewById(R.id.btn_kostumhtml_pgoke);

        check_redirect_pgoke = view.findViewById(R.id.check_redirect_pgoke);
        linier_redirect_pgoke = view.findViewById(R.id.linier_redirect_pgoke);
        txt_pgoke_redirect_sukses = view.findViewById(R.id.txt_pgoke_redirect_sukses);
        txt_pgoke_redirect_pending = view.findViewById(R.id.txt_pgoke_redirect_pending);
        txt_pgoke_redirect_expired = view.findViewById(R.id.txt_pgoke_redirect_expired);
        btn_simpan_redirect_pgoke = view.findViewById(R.id.btn_simpan_redirect_pgoke);

        check_biaya_admin_va = view.findViewById(R.id.check_biaya_admin_va);
        check_biaya_admin_qris = view.findViewById(R.id.check_biaya_admin_qris);
        linier_biayaadmin_pgoke_va = view.findViewById(R.id.linier_biayaadmin_pgoke_va);
        linier_biayaadmin_pgoke_qris = view.findViewById(R.id.linier_biayaadmin_pgoke_qris);

        progress_edit_pgoke  = view.findViewById(R.id.progress_edit_pgoke);
        card_pgoke_payment = view.findViewById(R.id.card_pgoke_payment);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is created, for the full-screen theme to
        // take effect.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        // getDialog() is null when the fragment is not shown as a dialog, and then nothing is set
        // up.
        if (dialog != null && !sudah_initialize) {
            final int width = ViewGroup.LayoutParams.MATCH_PARENT;
            final int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The window exists by onStart, so stretching it to MATCH_PARENT here makes the dialog
            // fill the screen.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            // initAction runs before getData so the listeners are in place when the settings reply
            // checks the boxes and reveals their controls.
            initAction();
            getData();
            sudah_initialize = true;
        }
    }

    /**
     * Fetches the saved settings, and the reply is handled as request code 1. This also runs after
     * each HTML editor reports back, so the toggles follow the server.
     */
    private void getData() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_okeconnect/qris/get_setting.php");
        new HttpRequesterNew(getActivity(), hashMap, 1, this);
    }

    private void initAction() {


        // The master fee box only shows or hides the fee section here. simpanData reads it again
        // to decide whether any fee field is sent.
        check_biaya_admin_pgok.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    linier_biaya_admin_pgoke.setVisibility(View.VISIBLE);
                } else {
                    linier_biaya_admin_pgoke.setVisibility(View.GONE);
                }
            }
        });

        // Switches the QRIS fee field between a currency amount (fixed type) and a decimal
        // percentage. simpanData reads the value as a double in both cases.
        grup_biayaadmin_pgoke.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {

                if (id == R.id.radio_pgoke_tipefix) {
                    txt_biayaadmin_pgoke.setIsCurrency("Nominal biaya admin");
                } else {
                    txt_biayaadmin_pgoke.setIsDesimal("Biaya % dari total topup");
                }
            }
        });

        // Same switch for the VA fee field, keyed on its own radio ids.
        grup_biayaadmin_pgoke_va.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {

                if (id == R.id.radio_pgoke_tipefix_va) {
                    txt_biayaadmin_pgoke_va.setIsCurrency("Nominal biaya admin");
                } else {
                    txt_biayaadmin_pgoke_va.setIsDesimal("Biaya % dari total topup");
                }
            }
        });

        btn_simpan_pgoke_apikey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Accounts on the free plan get an upgrade prompt and nothing is saved. Any other
                // plan value, or a detached activity, goes on to validation.
                if (getActivity() != null && GueUtils.tipePremium(getActivity()).equals("free")) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Fitur ini dapat digunakan pada paket Premium [LITE, PRO, BISNIS].")
                            .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getActivity(), PricingActivity.class);
                                    getActivity().startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {

                    // With both fields empty the tap is ignored silently. If only one is empty,
                    // the length checks below catch it; for example, an empty user id has length
                    // 0, which is below 5.
                    if (TextUtils.isEmpty(txt_api_pgoke.getText().toString()) && TextUtils.isEmpty(txt_api_userid_pgoke.getText().toString())) {
                        return;
                    }
                    if (txt_api_userid_pgoke.getText().toString().length() < 5) {
                        txt_api_userid_pgoke.setError("Masukkan user id yang valid");
                        txt_api_userid_pgoke.requestFocus();
                    } else if (txt_api_pgoke.getText().toString().length() < 25) {
                        txt_api_pgoke.setError("Masukkan API Key yang valid");
                        txt_api_pgoke.requestFocus();
                    } else {
                        // Unchecking the master fee box hides the fee section through its listener
                        // and makes simpanData skip every fee field, so this request carries only
                        // the key and user id.
                        check_biaya_admin_pgok.setChecked(false);
                        simpanData();
                    }

                }

            }
        });

        btn_simpan_pgoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both fee types are checked in turn; a failing QRIS check does not stop the VA
                // check. If both fail, the VA field takes focus last.
                Boolean cek_pilihan_admin = true;

                if(check_biaya_admin_qris.isChecked()) {
                    // A fixed fee is rejected when getCleanIntValue() is below 1, for example 0. A
                    // percentage must be non-empty and lie within 0.1 to 50, so 0.05 and 60 fail
                    // while 2.5 passes.
                    if (grup_biayaadmin_pgoke.getCheckedRadioButtonId() == R.id.radio_pgoke_tipefix && txt_biayaadmin_pgoke.getCleanIntValue() < 1) {
                        txt_biayaadmin_pgoke.setError("Masukkan biaya admin topup, minimal Rp0");
                        txt_biayaadmin_pgoke.requestFocus();
                        cek_pilihan_admin = false;
                    } else if (grup_biayaadmin_pgoke.getCheckedRadioButtonId() == R.id.radio_pgoke_tipepersen &&
                            (TextUtils.isEmpty(txt_biayaadmin_pgoke.getText().toString()) || txt_biayaadmin_pgoke.getCleanDoubleValue() < 0.1 || txt_biayaadmin_pgoke.getCleanDoubleValue() > 50)) {
                        txt_biayaadmin_pgoke.setError("Masukkan persentase yang valid");
                        txt_biayaadmin_pgoke.requestFocus();
                        cek_pilihan_admin = false;
                    }
                }
                // The VA fee follows the same fixed and percentage rules, using its own radio
                // group and field.
                if(check_biaya_admin_va.isChecked()) {
                    if (grup_biayaadmin_pgoke_va.getCheckedRadioButtonId() == R.id.radio_pgoke_tipefix_va && txt_biayaadmin_pgoke_va.getCleanIntValue() < 1) {
                        txt_biayaadmin_pgoke_va.setError("Masukkan biaya admin topup, minimal Rp0");
                        txt_biayaadmin_pgoke_va.requestFocus();
                        cek_pilihan_admin = false;
                    } else if (grup_biayaadmin_pgoke_va.getCheckedRadioButtonId() == R.id.radio_pgoke_tipepersen_va &&
                            (TextUtils.isEmpty(txt_biayaadmin_pgoke_va.getText().toString()) || txt_biayaadmin_pgoke_va.getCleanDoubleValue() < 0.1 || txt_biayaadmin_pgoke_va.getCleanDoubleValue() > 50)) {
                        txt_biayaadmin_pgoke_va.setError("Masukkan persentase yang valid");
                        txt_biayaadmin_pgoke_va.requestFocus();
                        cek_pilihan_admin = false;
                    }
                }

                if(cek_pilihan_admin) {
                    // Clearing the key fields makes simpanData's test for both fields being
                    // non-empty fail, so api_key and user_id are not sent with the fees.
                    txt_api_userid_pgoke.setText("");
                    txt_api_pgoke.setText("");
                    simpanData();
                }

            }
        });

        // Checking the box shows the HTML editor button. Unchecking it while custom HTML is saved
        // (html_default false) asks before resetting; otherwise it just hides the button. When
        // check_pass is false, the call came from the Batal re-check, so it only restores the
        // guard.
        check_kostumhtml_pgoke.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (check_pass) {
                    if (b) {
                        btn_kostumhtml_pgoke.setVisibility(View.VISIBLE);
                    } else {
                        if (!html_default) {
                            showWaringReset("html_pgoke", check_kostumhtml_pgoke);
                        } else {
                            btn_kostumhtml_pgoke.setVisibility(View.GONE);
                        }
                    }
                } else {
                    check_pass = true;
                }
            }
        });

        // Same guard pattern as the HTML box, keyed on html_default_bank and the
        // html_pgoke_va_bank request.
        check_pgoke_payment_kostum_bank.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (check_pass) {
                    if (b) {
                        btn_pgoke_payment_kostum_bank.setVisibility(View.VISIBLE);
                    } else {
                        if (!html_default_bank) {
                            showWaringReset("html_pgoke_va_bank", check_pgoke_payment_kostum_bank);
                        } else {
                            btn_pgoke_payment_kostum_bank.setVisibility(View.GONE);
                        }
                    }
                } else {
                    check_pass = true;
                }
            }
        });

        // Same guard pattern, keyed on html_default_pay and the html_pgoke_va_pay request.
        check_pgoke_payment_kostum_bayar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (check_pass) {
                    if (b) {
                        btn_pgoke_payment_kostum_bayar.setVisibility(View.VISIBLE);
                    } else {
                        if (!html_default_pay) {
                            showWaringReset("html_pgoke_va_pay", check_pgoke_payment_kostum_bayar);
                        } else {
                            btn_pgoke_payment_kostum_bayar.setVisibility(View.GONE);
                        }
                    }
                } else {
                    check_pass = true;
                }

            }
        });

        // Same guard pattern, but the reset prompt is built here and saves through
        // saveRedirectData with the literal reset in place of a JSON object.
        check_redirect_pgoke.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (check_pass) {
                    if (b) {
                        linier_redirect_pgoke.setVisibility(View.VISIBLE);
                    } else {

                        if (!redirect_default) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Reset URL redirect")
                                    .setMessage("URL yang anda inputkan sebelumnya akan dihapus, dan akan kembali menggunakan link URL bawaan alroZo.\n\nLanjutkan reset url redirect?")
                                    .setPositiveButton("Reset URL", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            kode_html = null;
                                            // Setting redirect_default before the request means a
                                            // later uncheck hides the fields without prompting
                                            // again.
                                            redirect_default = true;
                                            linier_redirect_pgoke.setVisibility(View.GONE);

                                            saveRedirectData("reset");
                                        }
                                    })
                                    .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Re-checking the box fires this listener again; with
                                            // check_pass false, that call only restores the guard.
                                            check_pass = false;
                                            check_redirect_pgoke.setChecked(true);
                                        }
                                    }).show();
                        } else {
                            linier_redirect_pgoke.setVisibility(View.GONE);
                        }
                    }
                } else {
                    check_pass = true;
                }

            }
        });

        img_qrispay_pgoke.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new picker is made on each tap and kept in the field so that onActivityResult
                // can pass the result to it.
                imagePicker = new ImagePicker(getActivity(), null, new OnImagePickedListener() {
                    @Override
                    public void onImagePicked(Uri imageUri) {
                        // The preview updates at once from the local URI, before any upload;
                        // uploadImage then decides whether the path can be sent.
                        path_qris = imageUri.getPath();
                        img_qrispay_pgoke.setImageURI(imageUri);
                        uploadImage();
                    }
                });

                imagePicker.setCropFree(600, 600);
                imagePicker.choosePicture(true);

            }
        });


        btn_kostumhtml_pgoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The HTML editor gets the request key for this section. When it reports back, the
                // settings are fetched again under a progress dialog so the toggle states match
                // the server.
                DialogHtmlPgoke dialogFragment = new DialogHtmlPgoke();
                dialogFragment.setRequest("html_pgoke", new ISelectedData() {
                    @Override
                    public void onSelectedData(String status) {
                        GueUtils.showSimpleProgressDialog(getActivity(), "", "Mengupdate data...", false);
                        getData();
                    }
                });
                dialogFragment.show(getActivity().getSupportFragmentManager(), "pgoke_html");
            }
        });

        btn_pgoke_payment_kostum_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow for the VA bank page, under the request key html_pgoke_va_bank.
                DialogHtmlPgoke dialogFragment = new DialogHtmlPgoke();
                dialogFragment.setRequest("html_pgoke_va_bank", new ISelectedData() {
                    @Override
                    public void onSelectedData(String status) {
                        GueUtils.showSimpleProgressDialog(getActivity(), "", "Mengupdate data...", false);
                        getData();
                    }
                });
                dialogFragment.show(getActivity().getSupportFragmentManager(), "pgoke_html");
            }
        });

        btn_pgoke_payment_kostum_bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow for the VA pay page, under the request key html_pgoke_va_pay.
                DialogHtmlPgoke dialogFragment = new DialogHtmlPgoke();
                dialogFragment.setRequest("html_pgoke_va_pay", new ISelectedData() {
                    @Override
                    public void onSelectedData(String status) {
                        GueUtils.showSimpleProgressDialog(getActivity(), "", "Mengupdate data...", false);
                        getData();
                    }
                });
                dialogFragment.show(getActivity().getSupportFragmentManager(), "pgoke_html");
            }
        });

        btn_simpan_redirect_pgoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The URLs are checked in the order success, pending, expired. The first bad one
                // gets the error and focus, and nothing is sent until all three pass.
                if (failDataUrl(txt_pgoke_redirect_sukses.getText().toString())) {
                    txt_pgoke_redirect_sukses.setError("Masukkan URL yang valid");
                    txt_pgoke_redirect_sukses.requestFocus();
                } else if (failDataUrl(txt_pgoke_redirect_pending.getText().toString())) {
                    txt_pgoke_redirect_pending.setError("Masukkan URL yang valid");
                    txt_pgoke_redirect_pending.requestFocus();
                } else if (failDataUrl(txt_pgoke_redirect_expired.getText().toString())) {
                    txt_pgoke_redirect_expired.setError("Masukkan URL yang valid");
                    txt_pgoke_redirect_expired.requestFocus();
                } else {
                    try {
                        // The three URLs travel as one JSON string in data_json; if building it
                        // throws, the error is only logged and nothing is sent.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("redirect_sukses", txt_pgoke_redirect_sukses.getText().toString());
                        jsonObject.put("redirect_pending", txt_pgoke_redirect_pending.getText().toString());
                        jsonObject.put("redirect_expired", txt_pgoke_redirect_expired.getText().toString());
                        saveRedirectData(jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });

        check_biaya_admin_va.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Shows the VA fee inputs only while the box is checked. simpanData sends VA fees
                // only when both this box and the master box are checked.
                linier_biayaadmin_pgoke_va.setVisibility(b ? View.VISIBLE : View.GONE);

            }
        });

        check_biaya_admin_qris.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Shows the QRIS fee inputs only while the box is checked, with the same rule in
                // simpanData.
                linier_biayaadmin_pgoke_qris.setVisibility(b ? View.VISIBLE : View.GONE);

            }
        });


    }


    /**
     * Asks before reverting one HTML section to its default. request is html_pgoke,
     * html_pgoke_va_bank or html_pgoke_va_pay, and check is the box that fired; any request other
     * than the first two is treated as the pay section.
     */
    private void showWaringReset(String request, CheckBox check) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Reset HTML")
                .setMessage("Kode html yang anda inputkan sebelumnya akan dihapus, dan akan kembali menggunakan html default bawaan alroZo.\n\nLanjutkan reset html?")
                .setPositiveButton("Reset HTML", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        kode_html = null;
                        if (request.equals("html_pgoke")) {
                            // Each branch sets its flag to default and hides its editor button, so
                            // unchecking that box again later will not prompt.
                            html_default = true;
                            btn_kostumhtml_pgoke.setVisibility(View.GONE);
                        } else if (request.equals("html_pgoke_va_bank")) {
                            html_default_bank = true;
                            btn_pgoke_payment_kostum_bank.setVisibility(View.GONE);
                        } else {
                            html_default_pay = true;
                            btn_pgoke_payment_kostum_bayar.setVisibility(View.GONE);
                        }

                        GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan tunggu", "Menyimpan data...", false);
                        // The reset goes to save_qr.php with tipe_save html, state reset and an
                        // empty html_pgoke, and the reply is handled as request code 3.
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_okeconnect/qris/save_qr.php");
                        hashMap.put("html_pgoke", "");
                        hashMap.put("tipe_save", "html");
                        hashMap.put("request", request);
                        hashMap.put("state", "reset");
                        new HttpRequesterNew(getActivity(), hashMap, 3, DialogSettingPgoke.this);

                    }
                })
                .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Re-checks the box the user tried to clear; check_pass false makes its
                        // listener ignore this one change.
                        check_pass = false;
                        check.setChecked(true);
                    }
                }).show();
    }

    /**
     * Builds one save request from the current form. The key pair is sent only when both fields
     * are non-empty, and each fee pair only when the master box and that fee's own box are
     * checked. The two save buttons share this method by clearing whatever they do not own. For
     * example, with the master and QRIS boxes checked and 2.5 percent, it sends biaya_admin=2.5
     * and tipe_biayaadmin=persen.
     */
    private void simpanData() {
        GueUtils.showSimpleProgressDialog(getActivity());
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_okeconnect/qris/simpan_pgoke.php");

        if (!TextUtils.isEmpty(txt_api_pgoke.getText().toString()) && !TextUtils.isEmpty(txt_api_userid_pgoke.getText().toString())) {
            hashMap.put("api_key", txt_api_pgoke.getText().toString());
            hashMap.put("user_id", txt_api_userid_pgoke.getText().toString());
        }

        if (check_biaya_admin_pgok.isChecked()) {
            if (check_biaya_admin_qris.isChecked()) {
                // Fixed amounts are also sent as a double, so the type string is what tells them
                // apart. It is persen only when the percent radio is selected and tetap otherwise,
                // including when no radio is selected.
                hashMap.put("biaya_admin", String.valueOf(txt_biayaadmin_pgoke.getCleanDoubleValue()));
                hashMap.put("tipe_biayaadmin", grup_biayaadmin_pgoke.getCheckedRadioButtonId() == R.id.radio_pgoke_tipepersen ? "persen" : "tetap");
            }
            if (check_biaya_admin_va.isChecked()){
                hashMap.put("biaya_admin_va", String.valueOf(txt_biayaadmin_pgoke_va.getCleanDoubleValue()));
                hashMap.put("tipe_biayaadmin_va", grup_biayaadmin_pgoke_va.getCheckedRadioButtonId() == R.id.radio_pgoke_tipepersen_va ? "persen" : "tetap");
            }
        }

        // The reply is handled as request code 3, which only shows a success toast.
        new HttpRequesterNew(getActivity(), hashMap, 3, this);
    }

    private boolean failDataUrl(String data) {
        return TextUtils.isEmpty(data) || data.length() < 11 || !URLUtil.isHttpsUrl(data);
    }


    private void uploadImage() {
        // Only a non-empty absolute path is uploaded. Anything else returns with no request or
        // message, and the preview set in the picker callback stays.
        if (path_qris == null || path_qris.equals("") || !path_qris.startsWith("/")) {
            return;
        }

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("url", GueUtils.getImageProcesor(getActivity()) + "add_rekening_qris.php");
        hashMap.put("filename", path_qris);
        // The tkn value places the client id between the tk and u string resources.
        hashMap.put("tkn", getString(R.string.tk) + GueUtils.id_client(getActivity()) + getString(R.string.u));
        new HttpRequesterNew(getActivity(), hashMap, 2, this);
        // The reply arrives as request code 2; on success, it leads to a second request that saves
        // the returned file name.
        GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan Tunggu", "Mengupload gambar...", false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handle result of picker

        if (imagePicker != null) {
            imagePicker.handleActivityResult(resultCode, requestCode, data);
        }
    }

    @Override
    public void onTaskCompleted(String response, int request) {

        // Code 1, the settings load. The summary lists the API key and user id, then the VA and
        // QRIS fees: percentages with a % suffix and fixed amounts formatted by getAngkaHarga.
        if (request == 1) {
            try {
                final JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optString("status").equals("ok")) {
                    // Only a reply that contains api_key fills the form; an ok reply without it
                    // changes nothing here. A reply whose status is not ok shows the setup hint
                    // and stops the spinner.
                    if (getActivity() != null && jsonObject.has("api_key")) {
                        card_api_pgoke.setVisibility(View.VISIBLE);
                        String info = "API Key :\n" + jsonObject.optString("api_key") + "\n\nUser ID : " + jsonObject.optString("user_id") ;
                        info += "\n";
                        // optString returns the text null for a JSON null, so this skips a fee
                        // that is null in the reply.
                        if(!jsonObject.optString("tipe_biayaadmin_va").equals("null")) {
                            if (jsonObject.optString("tipe_biayaadmin_va").equals("persen")) {
                                info += "\nAdmin VA = " + jsonObject.optString("biaya_admin_va") + "%";
                            } else {
                                info += "\nAdmin VA = " + GueUtils.getAngkaHarga(jsonObject.optString("biaya_admin_va"));
                            }
                        }
                        if(!jsonObject.optString("tipe_biayaadmin").equals("null")){
                            if (jsonObject.optString("tipe_biayaadmin").equals("persen")) {
                                info += "\nAdmin QRIS = " + jsonObject.optString("biaya_admin") + "%";
                            } else {
                                info += "\nAdmin QRIS = " + GueUtils.getAngkaHarga(jsonObject.optString("biaya_admin"));
                            }
                        }
                        txt_apisave_pgoke.setText(info);
                        url_override_saldo_pgoke.setText(jsonObject.optString("url_payment"));
                        url_override_saldo_pgoke_va.setText(jsonObject.optString("url_payment_va"));
                        card_halaman_pgoke.setVisibility(View.VISIBLE);
                        card_pgoke_payment.setVisibility(View.VISIBLE);
                        card_service_pgoke_qris.setVisibility(View.VISIBLE);
                        progress_edit_pgoke.setVisibility(View.GONE);

                        // jsonObject is final so that the copy buttons read their URLs from this
                        // reply. Each reload replaces the listeners with ones bound to the newest
                        // reply.
                        btn_copy_pgoke.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("url override", jsonObject.optString("url_payment"));
                                clipboard.setPrimaryClip(clip);
                                Toasty.success(getActivity(), "Pastekan URL ke bagian callback -> override").show();
                            }
                        });

                        btn_copy_pgoke_va.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("url override", jsonObject.optString("url_payment_va"));
                                clipboard.setPrimaryClip(clip);
                                Toasty.success(getActivity(), "Pastekan URL ke bagian callback -> override").show();
                            }
                        });

                        // The QR image is loaded only from a non-empty https URL; otherwise the
                        // current preview stays.
                        if (!jsonObject.optString("url_qris").equals("null") && !jsonObject.optString("url_qris").equals("") &&
                                URLUtil.isHttpsUrl(jsonObject.optString("url_qris"))) {
                            Picasso.with(getActivity())
                                    .load(jsonObject.optString("url_qris"))
                                    .placeholder(R.drawable.progress_image)
                                    .into(img_qrispay_pgoke);
                        }

                        if (!jsonObject.optString("html_pgoke").equals("null") && !jsonObject.optString("html_pgoke").equals("")) {
                            kode_html = jsonObject.optString("html_pgoke");
                        }

                        // Each flag is stored before its box is set so the listener sees the new
                        // value. setChecked(false) with html_default true just hides the button
                        // instead of asking to reset, and setting a box to the state it already
                        // has fires no listener.
                        html_default = jsonObject.optBoolean("html_default", true);
                        check_kostumhtml_pgoke.setChecked(!html_default);

                        html_default_bank = jsonObject.optBoolean("html_default_bank", true);
                        check_pgoke_payment_kostum_bank.setChecked(!html_default_bank);

                        html_default_pay = jsonObject.optBoolean("html_default_pay", true);
                        check_pgoke_payment_kostum_bayar.setChecked(!html_default_pay);

                        // The empty-string fallback leaves a field blank when its redirect key is
                        // missing.
                        txt_pgoke_redirect_sukses.setText(jsonObject.optString("redirect_sukses",""));
                        txt_pgoke_redirect_pending.setText(jsonObject.optString("redirect_pending",""));
                        txt_pgoke_redirect_expired.setText(jsonObject.optString("redirect_expired",""));
                        redirect_default = jsonObject.optBoolean("redirect_default", true);
                        check_redirect_pgoke.setChecked(!redirect_default);
                    }
                } else {
                    txt_apisave_pgoke.setText("Setting koneksi untuk mendapatkan url override");
                    progress_edit_pgoke.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any parse or view error shows a retry message and stops the spinner.
                e.printStackTrace();
                txt_apisave_pgoke.setText("Gagal memuat data, silahkan coba lagi");
                progress_edit_pgoke.setVisibility(View.GONE);
            }
        } else if (request == 2) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Without "ok" and a file_name, the uploaded image is not stored and the user is
                // told.
                if (jsonObject.optString("status").equals("ok") && jsonObject.has("file_name")) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_okeconnect/qris/save_qr.php");
                    hashMap.put("gambar_qr", jsonObject.optString("file_name"));
                    hashMap.put("tipe_save", "qr");
                    new HttpRequesterNew(getActivity(), hashMap, 3, this);
                    GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan Tunggu", "Menyimpan data...", false);
                } else {
                    Toasty.error(getActivity(), "Gagal mengupload gambar", Toast.LENGTH_SHORT, true).show();
                }

            } catch (Exception e) {
                // A reply that is not JSON is only logged, and no message is shown.
                e.printStackTrace();
            }
        } else if (request == 3) {
            if (GueUtils.cekStatusRespon(response) && getActivity() != null) {
                Toasty.success(getActivity(), "Perubahan berhasil disimpan", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Nothing is done on a timeout for any request code.
     */
    @Override
    public void onTimeOut(int request) {


    }

    /**
     * Sends the redirect settings to save_qr.php with tipe_save redirect. data_json is either a
     * JSON object of the three URLs or the literal reset from the uncheck prompt, and the reply is
     * handled as code 3.
     */
    private void saveRedirectData(String data_json) {
        GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan Tunggu", "Menyimpan data...", false);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_okeconnect/qris/save_qr.php");
        hashMap.put("tipe_save", "redirect");
        hashMap.put("data_json", data_json);
        new HttpRequesterNew(getActivity(), hashMap, 3, this);
    }

}
