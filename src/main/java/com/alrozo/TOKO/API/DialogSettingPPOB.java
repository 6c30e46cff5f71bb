/*
 * Shows and edits a store's digital-purchase provider settings in a dialog: it reads the current
 * values from the settings object that the WrapperFragment exposes, lets the user pick actions,
 * providers, auto-switch and per-reason cancellation messages, and sends each change as a request
 * to the provider-setting endpoint. Callers must run initView before intitializeAction, because
 * the second method uses the views the first one binds. Pending cancellation messages live in
 * list_setting_batal until the save button builds them into one JSON object. Three guard flags let
 * listener code revert a switch or checkbox without reopening a confirmation dialog.
 */
package com.alrozo.TOKO.API;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.PricingActivity;
import com.alrozo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A plain Dialog with no title and a transparent window; its content is inflated once in the
 * constructor and kept in inflatedView so later lookups go through that view.
 */
public class DialogSettingPPOB extends Dialog {

    ImageButton btn_edit_aksi_digi_selesai, btn_edit_aksi_digi, btn_edit_provider_utama, btn_edit_provider_kedua, btn_edit_provider_ketiga;
    EditText txt_aksi_digi, txt_aksi_digi_selesai, txt_provider_kedua, txt_provider_pertama, txt_provider_ketiga;
    TextView txt_jumlahkuotaapi, btn_belikuotaapi, txt_info_multi_provider, info_ppob_autoswitch;
    CardView card_ppob_alasan;
    Switch switch_ppob_autoswitch, switch_ppob_alasan;
    /**
     * Holds the five reason checkboxes in order, so a list index is also the key used in
     * list_setting_batal and in the saved JSON.
     */
    ArrayList<CheckBox> list_alasan_batal;
    /**
     * Maps a checkbox index to its message text, or to "default" when the user wants the built-in
     * text; entries stay even after a box is unchecked, so only checked boxes are written out on
     * save.
     */
    Map<Integer, String> list_setting_batal;
    Button btn_simpan_alasanbatal;

    View inflatedView;
    WrapperFragment wrapperFragment;

    /**
     * The stored "aksi_gagal" value is an index into this array, so it must be 0 to 3; a stored 2
     * shows the third label.
     */
    final String[] text_spinner = {"Batalkan transaksi, kembalikan saldo", "Ubah status bayar menjadi 'pending', kembalikan saldo", "Ubah status menjadi 'di proses'", "Tidak ada aksi"};
    final String[] text_spinner_selesai = {"Ubah status transaksi menjadi \"Diterima\"", "Ubah status transaksi menjadi \"Selesai\""};
    /**
     * Used for the first provider slot, so index 0 here is the first provider name, while
     * text_provider_2 starts with a "none" entry and shifts every provider up by one.
     */
    final String[] text_provider_1 = {"Digiflazz", "Serpul", "OkeConnect",  "apigames", "TopupKuy"};
    final String[] text_provider_2 = {"Tidak ada", "Digiflazz", "Serpul", "OkeConnect", "apigames", "TopupKuy"};

    // When false, the next check change is a programmatic revert and is ignored once
    Boolean auto_switch = true;
    /**
     * Each flag works like auto_switch: the code sets it false just before a programmatic
     * setChecked, the listener sees false, resets it to true and skips its usual work once.
     */
    boolean batal_setting = true, batal_switch = true;

    /**
     * Asking for the no-title feature has to happen before setContentView; the window framework
     * does not allow that request after content is set.
     */
    public DialogSettingPPOB(WrapperFragment wf) {
        super(wf.getContext());
        wrapperFragment = wf;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        inflatedView = getLayoutInflater().inflate(R.layout.dialog_setting_ppob, null);
        setContentView(inflatedView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Only looks up views and creates empty collections; it reads no settings and attaches no
     * listeners, so the dialog stays blank until intitializeAction runs.
     */
    public void initView() {
        btn_edit_aksi_digi_selesai = inflatedView.findViewById(R.id.btn_edit_aksi_digi_selesai);
        txt_aksi_digi = inflatedView.findViewById(R.id.txt_aksi_digi);
        btn_edit_aksi_digi = inflatedView.findViewById(R.id.btn_edit_aksi_digi);
        txt_aksi_digi_selesai = inflatedView.findViewById(R.id.txt_aksi_digi_selesai);
        txt_jumlahkuotaapi = inflatedView.findViewById(R.id.txt_jumlahkuotaapi);
        btn_belikuotaapi = inflatedView.findViewById(R.id.btn_belikuotaapi);
        txt_provider_kedua = inflatedView.findViewById(R.id.txt_provider_kedua);
        txt_provider_pertama = inflatedView.findViewById(R.id.txt_provider_pertama);
        txt_provider_ketiga = inflatedView.findViewById(R.id.txt_provider_ketiga);
        txt_info_multi_provider = inflatedView.findViewById(R.id.txt_info_multi_provider);
        switch_ppob_autoswitch = inflatedView.findViewById(R.id.switch_ppob_autoswitch);
        info_ppob_autoswitch = inflatedView.findViewById(R.id.info_ppob_autoswitch);
        switch_ppob_alasan = inflatedView.findViewById(R.id.switch_ppob_alasan);
        card_ppob_alasan = inflatedView.findViewById(R.id.card_ppob_alasan);

        btn_edit_provider_utama = inflatedView.findViewById(R.id.btn_edit_provider_utama);
        btn_edit_provider_kedua = inflatedView.findViewById(R.id.btn_edit_provider_kedua);
        btn_edit_provider_ketiga = inflatedView.findViewById(R.id.btn_edit_provider_ketiga);

        // The add order fixes the index of each reason checkbox, and index 4 gets the
        // source-choice handling later on.
        list_alasan_batal = new ArrayList<>();
        list_alasan_batal.add((CheckBox) inflatedView.findViewById(R.id.checkbox_batal_0));
        list_alasan_batal.add((CheckBox) inflatedView.findViewById(R.id.checkbox_batal_1));
        list_alasan_batal.add((CheckBox) inflatedView.findViewById(R.id.checkbox_batal_2));
        list_alasan_batal.add((CheckBox) inflatedView.findViewById(R.id.checkbox_batal_3));
        list_alasan_batal.add((CheckBox) inflatedView.findViewById(R.id.checkbox_batal_4));

        list_setting_batal = new HashMap<>();
        btn_simpan_alasanbatal = inflatedView.findViewById(R.id.btn_simpan_alasanbatal);

    }

    /**
     * Fills the views from the fragment's settings and wires every listener; the order matters
     * because listeners added before a setChecked call fire for it, and those added after do not.
     */
    public void intitializeAction() {

        // Attached before the saved reasons are loaded, so the setChecked(true) further down runs
        // this listener and makes the reasons card visible.
        switch_ppob_alasan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on only shows the card; turning it off asks for confirmation,
                // and confirming both hides the card and sends a delete request right away.
                if(batal_switch) {
                    if (isChecked) {
                        card_ppob_alasan.setVisibility(View.VISIBLE);
                    } else {
                        new AlertDialog.Builder(getContext())
                                .setMessage("Nonaktifkan fitur informasi alasan batal ke member?")
                                .setPositiveButton("Nonaktifkan", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        card_ppob_alasan.setVisibility(View.GONE);
                                        nonaktifkanAlasanBatal();
                                    }
                                })
                                .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancelling flips the switch back on; clearing the flag
                                        // first keeps that revert from being handled as a new user
                                        // action.
                                        batal_switch = false;
                                        switch_ppob_alasan.setChecked(true);
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                }else{
                    // Reached only for the revert above, so the flag goes back to true and the
                    // next real toggle is handled as usual.
                    batal_switch = true;
                }
            }
        });

        // Set before the auto-switch listener is attached further down, so loading the saved value
        // opens no confirmation dialog and sends no request.
        switch_ppob_autoswitch.setChecked(wrapperFragment.getSetting_ppob().optBoolean("autoswitch", false));
        txt_aksi_digi.setText(text_spinner[wrapperFragment.getSetting_ppob().optInt("aksi_gagal", 0)]);
        // The saved "aksi_selesai" value indexes the two-item array, so only 0 or 1 can be shown;
        // with no saved value it falls back to 0.
        txt_aksi_digi_selesai.setText(text_spinner_selesai[wrapperFragment.getSetting_ppob().optInt("aksi_selesai", 0)]);
        txt_jumlahkuotaapi.setText(String.valueOf(wrapperFragment.getSetting_ppob().optInt("kuota_api", 0)));
        txt_provider_pertama.setText(wrapperFragment.getSetting_ppob().optString("provider_pertama"));
        txt_provider_kedua.setText(wrapperFragment.getSetting_ppob().optString("provider_kedua"));
        txt_provider_ketiga.setText(wrapperFragment.getSetting_ppob().optString("provider_ketiga"));

        // Loads saved reasons only when the value is non-empty, is not the literal text "null" and
        // looks like a JSON object; otherwise the switch stays off and every box stays unchecked.
        if(!wrapperFragment.getSetting_ppob().optString("alasan_batal").equals("") && !wrapperFragment.getSetting_ppob().optString("alasan_batal").equals("null") && wrapperFragment.getSetting_ppob().optString("alasan_batal").startsWith("{")){
            switch_ppob_alasan.setChecked(true);
            try {
                JSONObject jo = new JSONObject(wrapperFragment.getSetting_ppob().optString("alasan_batal"));
                // A key "3" in the saved JSON fills entry 3 of the map and checks the fourth box;
                // keys 5 and above are ignored because the loop stops at the list size.
                for (int i = 0; i < list_alasan_batal.size(); i++){
                    if (jo.has(String.valueOf(i))) {
                        list_setting_batal.put(i, jo.optString(String.valueOf(i)));
                        // The checkbox listeners are not attached yet, so checking boxes here
                        // opens no message dialog.
                        list_alasan_batal.get(i).setChecked(true);
                    }
                }
            } catch (Exception e){
                // A malformed JSON string only prints the trace; the switch is already on, and any
                // boxes checked before the failure stay checked.
                e.printStackTrace();
            }
        }

        txt_info_multi_provider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://store-app.example/blog/cara-kerja-multi-provider-pada-integrasi-pembelian-ppob/");
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(launchBrowser);
            }
        });
        // Both action editors open a list picker that updates the label and saves the chosen index
        // at once.
        btn_edit_aksi_digi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionEditAksi(txt_aksi_digi);
            }
        });
        btn_edit_aksi_digi_selesai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionEditAksiSukses(txt_aksi_digi_selesai);
            }
        });
        // Explains how API quota is obtained and can open PricingActivity; it changes no setting
        // in this dialog.
        btn_belikuotaapi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext()).setTitle("Beli kuota API").setMessage("Anda dapat mengisi kuota API dengan cara membeli paket premium.\nJumlah kuota yang anda dapatkan:\n\nPaket bisnis : 320\nPaket pro : 240\nPaket lite : 80.\n\nNamun, jika anda memiliki jumlah transaksi yang besar, anda bisa membeli kuota secara mandiri dengan harga yang lebih murah.").setPositiveButton("Beli Kuota API", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getContext(), PricingActivity.class);
                        // The extra tells PricingActivity which purchase to offer; its meaning is
                        // defined in that activity.
                        intent.putExtra("perpanjang", "KUOTA_DIGI");
                        getContext().startActivity(intent);
                    }
                }).setNegativeButton("Batal", null).show();
            }
        });
        // The first slot offers text_provider_1 and the second and third offer text_provider_2, so
        // the same provider gets a different saved index depending on the slot.
        btn_edit_provider_utama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionEditProvider("pertama", text_provider_1, txt_provider_pertama);
            }
        });
        btn_edit_provider_kedua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionEditProvider("kedua", text_provider_2, txt_provider_kedua);
            }
        });
        btn_edit_provider_ketiga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionEditProvider("ketiga", text_provider_2, txt_provider_ketiga);
            }
        });
        info_ppob_autoswitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoAutoSwitch();
            }
        });
        // Both directions ask for confirmation; confirming sends the new state to the server, and
        // cancelling restores the previous state through the auto_switch guard.
        switch_ppob_autoswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(auto_switch) {
                    if (isChecked) {
                        new AlertDialog.Builder(getContext()).setMessage("Aktifkan fitur \"Ganti Provider Otomatis\"?").setPositiveButton("Aktifkan", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                autoSwitchChange(true);
                            }
                        }).setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The switch is already showing on, so setting it back to off
                                // needs the guard to keep this same listener from asking again.
                                auto_switch = false;
                                switch_ppob_autoswitch.setChecked(false);
                            }
                        }).setCancelable(false).show();
                    } else {
                        new AlertDialog.Builder(getContext()).setMessage("Nonaktifkan fitur \"Ganti Provider Otomatis\"?").setPositiveButton("Nonaktifkan", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                autoSwitchChange(false);
                            }
                        }).setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                auto_switch = false;
                                switch_ppob_autoswitch.setChecked(true);
                            }
                        }).setCancelable(false).show();
                    }
                }else{
                    auto_switch = true;
                }
            }
        });

        // Listeners are attached only after the saved reasons were restored above, so only user
        // taps reach them.
        for (int i = 0; i < list_alasan_batal.size(); i++){
            final int finalI = i;
            list_alasan_batal.get(i).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Unchecking a box takes no action here; its old message stays in the map but
                    // is left out on save because only checked boxes are written.
                    if (batal_setting) {
                        if (b) {
                            // The last reason first asks where the message comes from: the first
                            // choice stores "default" with no text dialog, and the second opens
                            // the text dialog with a fixed prompt.
                            if(finalI == 4) {
                                AlertDialog.Builder builderSingle = new AlertDialog.Builder(getContext());
                                builderSingle.setTitle("Sumber pesan");

                                List<String> list = new ArrayList<String>();
                                list.add("Pesan bawaan dari provider");
                                list.add("Kostum pesan sendiri");

                                builderSingle.setItems(list.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0) {
                                            list_setting_batal.put(4, "default");
                                        } else {
                                            showDialogBatalkan(finalI, "Alasan lainnya:");
                                        }
                                    }
                                });
                                builderSingle.setCancelable(false);
                                builderSingle.show();
                            }else {
                                // Every other reason goes straight to the text dialog, prompted
                                // with that checkbox's own label.
                                showDialogBatalkan(finalI);
                            }
                        }
                    } else {
                        // Reached after the text dialog's disable button unchecked the box, so
                        // that uncheck is skipped once and the flag is reset.
                        batal_setting = true;
                    }
                }
            });
        }

        // Saving does nothing while the reasons switch is off.
        btn_simpan_alasanbatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(switch_ppob_alasan.isChecked() && list_setting_batal != null){
                    try {
                        JSONObject jo = new JSONObject();
                        for (int i = 0; i < list_alasan_batal.size(); i++){
                            // A box that is checked but has no map entry, for example when its
                            // dialog never stored a value, is left out of the JSON.
                            if(list_alasan_batal.get(i).isChecked() && list_setting_batal.containsKey(i)){
                                jo.put(String.valueOf(i), list_setting_batal.get(i));
                            }
                        }
                        // With boxes 0 and 2 checked and the map holding {0:"stok habis",
                        // 2:"default"}, the string sent is {"0":"stok habis","2":"default"}.
                        simpanPengaturanAlasanBatal(jo.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs only while this dialog is visible; it closes the dialog first, then sends the delete
     * request with code 4 and shows a progress dialog.
     */
    private void nonaktifkanAlasanBatal() {
        if (isShowing()) {
            dismiss();
            HashMap<String, String> params = new HashMap<>();
            params.put("url", getContext().getString(R.string.endpoint) + "toko/api/get_provider_setting.php");
            params.put("tipe", "save_alasan_batal");
            params.put("action", "delete");
            new HttpRequesterNew(wrapperFragment.getActivity(), params, 4, wrapperFragment);
            GueUtils.showSimpleProgressDialog(getContext(), "", "Menyimpan data...", false);
        }
    }

    /**
     * Builds the prompt from the checkbox label, so a box labelled "Gangguan" gives the prompt
     * "Alasan Gangguan:".
     */
    private void showDialogBatalkan(final int pos){
        showDialogBatalkan(pos, "Alasan "+list_alasan_batal.get(pos).getText().toString()+":");
    }

    /**
     * Builds the text-entry dialog in code, puts the typed message into list_setting_batal on
     * confirm, and unchecks the box on disable.
     */
    private void showDialogBatalkan(final int pos, String pesan){
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        final EditText input = new EditText(getContext());

        // Turns 15 dp into pixels with rounding; on a 2.0-density screen this gives 30.5, which
        // the cast makes 30 px.
        float roundPx = getContext().getResources().getDisplayMetrics().density * 15 +  0.5f;
        int px = (int) roundPx;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.setMargins(px, 1, px, 1);
        lp2.setMargins(px, 50, px, 1);

        input.setLayoutParams(lp);
        input.setBackgroundResource(R.drawable.edit_shape);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        input.setPadding((int)getContext().getResources().getDimension(R.dimen.samping), (int)getContext().getResources().getDimension(R.dimen.bawah_atas),(int)getContext().getResources().getDimension(R.dimen.bawah_atas), (int)getContext().getResources().getDimension(R.dimen.bawah_atas));
        input.setHint("Alasan pembatalan transaksi");
        input.setMaxLines(3);

        // A stored "default" is not shown as text, so the field opens empty instead of displaying
        // that keyword.
        if(list_setting_batal.containsKey(pos) && !list_setting_batal.get(pos).equals("default")){
            input.setText(list_setting_batal.get(pos));
        }

        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(lp);

        TextView txt = new TextView(getContext());
        txt.setText(pesan);
        txt.setLayoutParams(lp2);

        ll.addView(txt);
        ll.addView(input);

        alert.setView(ll)
                .setPositiveButton("Oke", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty field stores "default", which the restore and prefill code
                        // treat as "no custom text".
                        if(input.getText().toString().equals("")){
                            list_setting_batal.put(pos, "default");
                        }else {
                            list_setting_batal.put(pos, input.getText().toString());
                        }
                        dialog.dismiss();
                    }
                }).setNeutralButton("Nonaktifkan", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Clearing the guard before unchecking makes the checkbox listener skip this
                // change; the old map entry is kept but left out on save.
                batal_setting = false;
                list_alasan_batal.get(pos).setChecked(false);
            }
        })
                .setCancelable(false)
                .show();
    }

    /**
     * Saves the chosen index under "aksi_selesai" right after the pick, with no extra
     * confirmation.
     */
    private void showOptionEditAksiSukses(final TextView text){

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getContext());
        builderSingle.setTitle("Pilih Aksi");
        builderSingle.setItems(text_spinner_selesai, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                text.setText(text_spinner_selesai[which]);
                simpanPengaturanApi("aksi_selesai", String.valueOf(which));
                dialog.dismiss();
            }
        });
        builderSingle.show();
    }

    /**
     * Same flow as the success-action picker, but saves under "aksi_gagal" using the four-item
     * array.
     */
    private void showOptionEditAksi(final TextView text){

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getContext());
        builderSingle.setTitle("Pilih Aksi");
        builderSingle.setItems(text_spinner, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                text.setText(text_spinner[which]);
                simpanPengaturanApi("aksi_gagal", String.valueOf(which));
                dialog.dismiss();
            }
        });
        builderSingle.show();
    }
    /**
     * The slot name ("pertama", "kedua" or "ketiga") and the picked index are sent; the label
     * shows the picked entry's text.
     */
    private void showOptionEditProvider(final String provider, final String[] list, final TextView text){

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getContext());
        builderSingle.setTitle("Pilih Provider");
        builderSingle.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                text.setText(list[which]);
                // The index is relative to the list that was shown, so picking the second row of
                // text_provider_2 sends 1, while the second row of text_provider_1 also sends 1
                // but names a different provider.
                simpanPengaturanProviderPPOB(provider, String.valueOf(which));
                dialog.dismiss();
            }
        });
        builderSingle.show();
    }

    /**
     * Works only while this dialog is visible, and closes it before sending the request with code
     * 3.
     */
    private void simpanPengaturanProviderPPOB(String provider, String pilihan) {
        if (isShowing()) {
            dismiss();
            HashMap<String, String> params = new HashMap<>();
            params.put("url", getContext().getString(R.string.endpoint) + "toko/api/get_provider_setting.php");
            params.put("tipe", "save_provider");
            params.put("provider", provider);
            params.put("pilihan", pilihan);
            new HttpRequesterNew(wrapperFragment.getActivity(), params, 3, wrapperFragment);
            GueUtils.showSimpleProgressDialog(getContext(), "", "Menyimpan data...", false);
        }
    }

    /**
     * Closes the dialog before sending the JSON built by the save button, using the same code 4 as
     * the delete request in nonaktifkanAlasanBatal.
     */
    private void simpanPengaturanAlasanBatal(String json_list) {
        if (isShowing()) {
            dismiss();
            HashMap<String, String> params = new HashMap<>();
            params.put("url", getContext().getString(R.string.endpoint) + "toko/api/get_provider_setting.php");
            params.put("tipe", "save_alasan_batal");
            params.put("list_alasan", json_list);
            new HttpRequesterNew(wrapperFragment.getActivity(), params, 4, wrapperFragment);
            GueUtils.showSimpleProgressDialog(getContext(), "", "Menyimpan data...", false);
        }
    }

    /**
     * Unlike the provider and reason savers, this one keeps the dialog open while it sends the
     * request with code 2; it still does nothing when the dialog is hidden.
     */
    private void simpanPengaturanApi(String option, String value) {
        if (isShowing()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", getContext().getString(R.string.endpoint) + "toko/api/get_provider_setting.php");
            params.put("tipe", "save");
            // The picked index goes in "opsi", and the setting name ("aksi_gagal" or
            // "aksi_selesai") goes in "aksi".
            params.put("opsi", value);
            params.put("aksi", option);
            new HttpRequesterNew(wrapperFragment.getActivity(), params, 2, wrapperFragment);
            GueUtils.showSimpleProgressDialog(getContext(), "", "Menyimpan data...", false);
        }

    }
    /**
     * Runs with no visibility check and does not dismiss the dialog; the boolean is sent as the
     * text "true" or "false" with code 2, the same code the action saver uses.
     */
    private void autoSwitchChange(boolean aktif) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getContext().getString(R.string.endpoint) + "toko/api/get_provider_setting.php");
        params.put("tipe", "save_autoswitch");
        params.put("aksi", String.valueOf(aktif));
        new HttpRequesterNew(wrapperFragment.getActivity(), params, 2, wrapperFragment);
        GueUtils.showSimpleProgressDialog(getContext(), "", "Menyimpan data...", false);


    }

    /**
     * Only shows an explanation from a string resource; it changes no state and sends no request.
     */
    private void showInfoAutoSwitch(){
        new AlertDialog.Builder(getContext()).setTitle("Penjelasan Fitur Ganti Provider Otomatis").setMessage(getContext().getString(R.string.ppob_autoswitch)).setPositiveButton("Tutup", null).show();
    }
}
