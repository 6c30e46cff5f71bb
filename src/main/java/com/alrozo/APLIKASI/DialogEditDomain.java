package com.alrozo.APLIKASI;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alrozo.APLIKASI.DOMAIN.DialogKostumDomain;
import com.alrozo.APLIKASI.DOMAIN.OnDomainKostumSet;
import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.PricingActivity;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogEditDomain extends DialogFragment implements AsyncTaskCompleteListener {
    /**
     * New-style entries. The domain string of the checked one is what gets sent, and the last
     * entry carries the marker "kostum" instead of a real suffix.
     */
    ArrayList<RadioDomain> radio_domain_baru;
    /**
     * Legacy entries. List order matters because the server receives the checked entry's position
     * counted from 1.
     */
    ArrayList<RadioDomain> radio_domain_legacy;
    RadioButton domain_kostum;
    View view;
    ImageView simpan_domain;
    /**
     * Kept so initializeText can read the preselected domains after they have been fetched here.
     */
    Bundle argumen;
    String nama_package;

    public void setOnDomainKostumSet(OnDomainKostumSet onDomainKostumSet) {
        this.onDomainKostumSet = onDomainKostumSet;
    }

    /**
     * Called after a successful save. It must be set before the save completes, because it is used
     * without a null check.
     */
    OnDomainKostumSet onDomainKostumSet;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.dialog_edit_domain, container, false);
        simpan_domain = view.findViewById(R.id.simpan_domain);
        // domain_kostum must be found before initializeRadio runs, because that method stores this
        // field in the new-style list.
        domain_kostum = view.findViewById(R.id.domain_kostum);

        argumen = getArguments();
        // Without a package name the dialog is dismissed, but the view is still built.
        // initializeText then skips all its wiring, so the save button has no action.
        if (argumen != null && argumen.containsKey("nama_package")) {
            nama_package = argumen.getString("nama_package", "");
        } else {
            dismiss();
        }
        ImageButton button_close = view.findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Order matters: initializeText walks the lists that initializeRadio creates.
        initializeRadio();
        initializeText();
        return view;
    }

    /**
     * Sets the labels, the save action, the preselection and the custom-domain handler, all only
     * when a package name is present.
     */
    private void initializeText() {
        if (nama_package != null && !nama_package.equals("")) {
            for (RadioDomain radioDomain : radio_domain_baru) {
                // The custom entry keeps its layout label, since it has no suffix to build a URL
                // from.
                if (!radioDomain.getDomain().equals("kostum"))
                    radioDomain.getRadioButton().setText("https://" + nama_package + "." + radioDomain.getDomain());
            }
            for (RadioDomain radioDomain : radio_domain_legacy) {
                radioDomain.getRadioButton().setText("https://" + nama_package + "." + radioDomain.getDomain());
            }

            simpan_domain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> param = new HashMap<>();

                    param.put("url", getActivity().getString(R.string.endpoint) + "aplikasi/simpan_domain.php");
                    // If more than one button in a group were checked, the later entry in the list
                    // would win.
                    for (RadioDomain radioDomain : radio_domain_baru) {
                        if (radioDomain.getRadioButton().isChecked()) {
                            param.put("website_new", radioDomain.getDomain());
                        }
                    }
                    for (int i = 0; i < radio_domain_legacy.size(); i++) {
                        if (radio_domain_legacy.get(i).getRadioButton().isChecked()) {
                            // For example, the third legacy button sends "3".
                            param.put("website", String.valueOf(i + 1));
                        }
                    }
                    // Both groups need a selection, otherwise nothing is sent. Worked case: on a
                    // free plan, legacy "3" with new "kostum" is first rewritten to the first
                    // new-style domain (the plan is not bisnis). The free/lite rule then resets
                    // the legacy value to "1", so "1" and the first domain are sent.
                    if (param.containsKey("website") && param.containsKey("website_new")) {
                        if (param.get("website_new").equals("kostum") && !GueUtils.tipePremium(getActivity()).equals("bisnis")) {
                            param.put("website_new", "olshopku.com");
                        }
                        if (GueUtils.tipePremium(getActivity()).equals("free") || GueUtils.tipePremium(getActivity()).equals("lite")) {

                            if (!param.get("website").equals("1")) {
                                param.put("website", "1");
                            }
                            if (!param.get("website_new").equals("olshopku.com")) {
                                param.put("website_new", "olshopku.com");
                            }
                        }
                        GueUtils.showSimpleProgressDialog(getActivity());
                        // Request code 1 routes the reply to the save branch of onTaskCompleted.
                        HttpRequesterNew httpRequesterNew = new HttpRequesterNew(getActivity(), param, 1, DialogEditDomain.this);


                    } else {
                        Toasty.error(getActivity(), "Silahkan pilih domain", Toast.LENGTH_LONG).show();
                    }

                }
            });

            if (argumen != null) {
                if (argumen.containsKey("website_legacy") && argumen.containsKey("website_baru")) {
                    // The 1 to 4 range matches the four legacy entries, and a missing or
                    // out-of-range value checks the first one. These setChecked calls fire the
                    // listeners from initializeRadio, so a free or lite user whose saved choice is
                    // a paid domain sees the upgrade prompt on opening.
                    if (argumen.getInt("website_legacy", 1) > 0 && argumen.getInt("website_legacy", 1) < 5) {
                        radio_domain_legacy.get(argumen.getInt("website_legacy", 1) - 1).getRadioButton().setChecked(true);
                    } else {
                        radio_domain_legacy.get(0).getRadioButton().setChecked(true);
                    }
                    for (RadioDomain radioDomain : radio_domain_baru) {

                        // A website_baru value that matches no entry leaves the new group
                        // unchecked, so saving will ask the user to pick one.
                        if (argumen.getString("website_baru").equals(radioDomain.getDomain())) {
                            radioDomain.getRadioButton().setChecked(true);
                        }
                    }
                }

            }
            // Replaces the listener that initializeRadio put on this button, since a
            // CompoundButton holds a single change listener. It is attached after preselection, so
            // a preselected custom entry does not open the custom dialog.
            domain_kostum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        if (GueUtils.tipePremium(getActivity()).equals("bisnis")) {
                            DialogKostumDomain dialogKostumDomain = new DialogKostumDomain();
                            dialogKostumDomain.show(getActivity().getSupportFragmentManager(), "kostumdomain");
                            // Once the custom dialog reports a set domain, the save runs through a
                            // simulated click and sends "kostum" as the new domain.
                            dialogKostumDomain.setOnDomainKostumSet(new OnDomainKostumSet() {
                                @Override
                                public void onDomainset(Boolean isSet) {
                                    if (isSet) {
                                        simpan_domain.performClick();
                                    }
                                }
                            });
                        } else {
                            // The custom entry stays checked here, and the save step swaps it for
                            // the first domain on any plan other than bisnis.
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("Kostum Domain hanya bisa digunakan pada paket BISNIS.")
                                    .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Intent intent = new Intent(getActivity(), PricingActivity.class);
                                            getActivity().startActivity(intent);
                                            dialogInterface.dismiss();
                                        }
                                    }).setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).setCancelable(false)
                                    .show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Pairs each domain suffix with its button. The listeners attached here are the upgrade
     * prompts shown on free and lite plans.
     */
    private void initializeRadio() {
        RadioButton domain_olshopku = view.findViewById(R.id.domain_olshopku);
        RadioButton domain_digitalshop = view.findViewById(R.id.domain_digitalshop);
        RadioButton domain_kedaiq = view.findViewById(R.id.domain_kedaiq);
        RadioButton domain_kiosonline = view.findViewById(R.id.domain_kiosonline);
        RadioButton domain_pusatdigi = view.findViewById(R.id.domain_pusatdigi);
        RadioButton domain_shopku = view.findViewById(R.id.domain_shopku);
        RadioButton domain_tokoq = view.findViewById(R.id.domain_tokoq);
        radio_domain_baru = new ArrayList<>();
        radio_domain_baru.add(new RadioDomain("olshopku.com", domain_olshopku));
        radio_domain_baru.add(new RadioDomain("digitalshop.id", domain_digitalshop));
        radio_domain_baru.add(new RadioDomain("kedaiq.com", domain_kedaiq));
        radio_domain_baru.add(new RadioDomain("kiosonline.net", domain_kiosonline));
        radio_domain_baru.add(new RadioDomain("pusatdigi.com", domain_pusatdigi));
        radio_domain_baru.add(new RadioDomain("shopku.id", domain_shopku));
        radio_domain_baru.add(new RadioDomain("tokoq.net", domain_tokoq));
        radio_domain_baru.add(new RadioDomain("kostum", domain_kostum));

        RadioButton domain_site = view.findViewById(R.id.domain_site);
        RadioButton domain_toko = view.findViewById(R.id.domain_toko);
        RadioButton domain_jualan = view.findViewById(R.id.domain_jualan);
        RadioButton domain_sip = view.findViewById(R.id.domain_sip);
        radio_domain_legacy = new ArrayList<>();
        radio_domain_legacy.add(new RadioDomain("alrozo.site", domain_site));
        radio_domain_legacy.add(new RadioDomain("tokowebku.com", domain_toko));
        radio_domain_legacy.add(new RadioDomain("jualan.me", domain_jualan));
        radio_domain_legacy.add(new RadioDomain("webtoko.net", domain_sip));

        // The loops start at 1, so the first entry of each group (olshopku.com, alrozo.site)
        // never prompts. Any other choice prompts on free or lite plans but stays checked; the
        // save step overrides it.
        for (int i = 1; i < radio_domain_baru.size(); i++) {
            final int indexBaru = i;
            radio_domain_baru.get(i).getRadioButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        if (GueUtils.tipePremium(getActivity()).equals("free") || GueUtils.tipePremium(getActivity()).equals("lite")) {

                            pesanPremium(radio_domain_baru.get(indexBaru).getDomain());
                        }
                    }
                }
            });
        }
        for (int i = 1; i < radio_domain_legacy.size(); i++) {
            final int indexLegacy = i;
            radio_domain_legacy.get(i).getRadioButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        if (GueUtils.tipePremium(getActivity()).equals("free") || GueUtils.tipePremium(getActivity()).equals("lite")) {

                            pesanPremium(radio_domain_legacy.get(indexLegacy).getDomain());
                        }
                    }
                }
            });
        }
    }

    /**
     * Back and outside taps cannot close this prompt, and neither button unchecks the chosen
     * domain.
     */
    private void pesanPremium(String domain) {
        new AlertDialog.Builder(getActivity())
                .setMessage("Domain " + domain + " dapat digunakan pada paket PRO dan BISNIS.")

                .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(getActivity(), PricingActivity.class);
                        getActivity().startActivity(intent);
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setCancelable(false)
                .show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle is called here because a DialogFragment's style must be set before its dialog
        // is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog. Otherwise the window
        // is stretched to full screen in both directions and given the slide animation.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        if (requestCode == 1) {
            try {
                // Only a successful save starts the cache clear. A failed save leaves the screen
                // open.
                if (GueUtils.cekStatusRespon(response)) {
                    HashMap<String, String> param = new HashMap<>();

                    param.put("url", getActivity().getString(R.string.endpoint) + "toko/store/hapus_cache.php");
                    param.put("type", "change");
                    GueUtils.showSimpleProgressDialog(getActivity(), "", "Menghapus cache", false);
                    // The "change" type is sent with request code 2, so the reply lands in the
                    // second branch below.
                    HttpRequesterNew httpRequesterNew = new HttpRequesterNew(getActivity(), param, 2, DialogEditDomain.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 2) {
            if (GueUtils.cekStatusRespon(response)) {
                // Success is reported to the caller before the screen closes.
                onDomainKostumSet.onDomainset(true);
                Toasty.success(getActivity(), "Perubahan domain berhasil", Toast.LENGTH_LONG).show();
                dismiss();

            }
        }
    }

    @Override
    public void onTimeOut(int requestCode) {

    }

    /**
     * Pairs a domain suffix, or the "kostum" marker, with the button that selects it.
     */
    static class RadioDomain {
        String domain;
        RadioButton radioButton;

        public RadioDomain(String domain, RadioButton radioButton) {
            this.domain = domain;
            this.radioButton = radioButton;
        }

        public String getDomain() {
            return domain;
        }

        public RadioButton getRadioButton() {
            return radioButton;
        }
    }

}
