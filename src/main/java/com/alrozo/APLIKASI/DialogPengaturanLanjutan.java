/*
 * A full-screen dialog for editing a shop's advanced settings as one JSON object. onCreateView
 * parses the JSON string passed in the arguments and binds and wires every control in initialize.
 * If the JSON parsed, setMetodePembayaran copies its values into the controls. Tapping the save
 * image makes lanjutPengaturan read the controls back into a new JSONObject and pass it to the
 * listener registered through onConfirmed, so onConfirmed has to be called before the user can
 * save. The quick-amount list (jsonNominal), the chosen membership id (id_ship_autoset) and the
 * email-notification object (jsonNotif) live in fields, so they carry over from loading, or from
 * sub-dialogs, into the saved result.
 */
package com.alrozo.APLIKASI;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.OnDataSearchSet;
import com.alrozo.R;
import com.alrozo.SEARCH.DataSearch;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown through a FragmentManager, with the settings JSON as a string under the argument key
 * "json_pengaturan_lanjutan".
 */
public class DialogPengaturanLanjutan extends DialogFragment {

    View view;
    Bundle argumen;
    /**
     * Settings parsed from the arguments. It stays null when the key is absent or the text is not
     * valid JSON, and then every control keeps its layout default.
     */
    JSONObject pengaturanlanjutan;
    PengaturanLanjutanInterface pengaturanLanjutanInterface;
    CheckBox metode_saldo, metode_rekening, metode_cod,aksicepat_favorit,aksicepat_keranjang,aksicepat_beli;
    Switch wajib_topup_pic, kode_unik, switch_chat, switch_ongkir, switch_stage, switch_auto_batal, batasi_topup,kode_unik_transaksi,switch_show_topup_btn;
    EditTextCurrency txt_minimumtaroik, txt_minimumtopup, txt_maximumtopup,txt_biayatarik;
    Button info_stage, btn_updateapk, ekspand_saldo_lanjut, ekspand_detail_produk,ekspand_fastaction,info_cegah,info_aksicepat;
    Switch switch_allowshare, switch_kurangisaldo;
    LinearLayout radio_share_lanjut,linier_autobatal,linier_penarikan_saldo;
    EditText txt_autobatal, txt_poin_member_baru;
    ExpandableLayout layout_saldo_lanjut,layout_detail_produk,layout_fastaction;
    Spinner spinner_nominalcepat;
    ArrayAdapter<String> adapterNominal;
    /**
     * Quick top-up amounts in their raw form. It is replaced as a whole by the loaded "nominal"
     * array or by the KostumNominal result, and it is saved only when it has at least one entry.
     */
    JSONArray jsonNominal;
    Button btn_nominal_cepat;
    ImageView simpan_pengaturan_lanjut;
    ImageButton edit_poin_member_baru,edit_auto_ship,hapus_auto_ship;
    /**
     * Id of the membership picked for automatic assignment. Null means none is set, and then no
     * "set_ship_auto" key is written on save.
     */
    String id_ship_autoset = null;
    EditText txt_auto_ship;
    /**
     * No control edits this value. It is kept from the loaded settings only when it is a JSON
     * object, and it is written back unchanged on save.
     */
    JSONObject jsonNotif;
    /**
     * Position in this list fixes the JSON key: the checkbox at index i is saved and loaded as
     * "s"+i, so check_0 maps to "s0" and check_4 maps to "s4".
     */
    ArrayList<CheckBox> list_share;
    CheckBox check_0,check_1,check_2,check_3,check_4;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.dialog_pengaturan_lanjutan, container, false);

        argumen = getArguments();
        // A missing arguments bundle, a missing key or malformed JSON all end in the empty catch,
        // which leaves pengaturanlanjutan null.
        try {
            pengaturanlanjutan = new JSONObject(argumen.getString("json_pengaturan_lanjutan"));

        } catch (Exception e) {
        }
        ImageButton buttonClose = (ImageButton) view.findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogPengaturanLanjutan.this.dismiss();
            }
        });
        simpan_pengaturan_lanjut = (ImageView) view.findViewById(R.id.simpan_pengaturan_lanjut);
        simpan_pengaturan_lanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lanjutPengaturan();
            }
        });
        switch_allowshare = (Switch) view.findViewById(R.id.switch_allowshare);
        // radio_share_lanjut is only assigned later, in initialize. This listener first runs when
        // setMetodePembayaran changes the switch, after initialize has finished. setChecked fires
        // it only when the state actually changes, so otherwise the initial visibility comes from
        // the layout.
        switch_allowshare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radio_share_lanjut.setVisibility(View.VISIBLE);
                } else {
                    radio_share_lanjut.setVisibility(View.GONE);
                }
            }
        });
        // initialize must run first, because setMetodePembayaran writes into the views it binds
        // and replaces the empty jsonNominal it creates.
        initialize();
        if (pengaturanlanjutan != null) {
            setMetodePembayaran();

        }
        return view;
    }

    /**
     * Reads every control into a fresh JSONObject using the same keys that setMetodePembayaran
     * reads. Optional keys (nominal, set_ship_auto, poin, notif_email) are left out when they have
     * no usable value. A JSONException jumps to the empty catch, so the listener is then not
     * called and nothing is saved.
     */
    private void lanjutPengaturan() {
        JSONObject jenisPengaturanLanjutan;
        try {
            jenisPengaturanLanjutan = new JSONObject();
            jenisPengaturanLanjutan.put("metode_pembayaran", getMetodePembayaran());
            jenisPengaturanLanjutan.put("wajib_topup_pic", wajib_topup_pic.isChecked());
            jenisPengaturanLanjutan.put("kode_unik", kode_unik.isChecked());
            jenisPengaturanLanjutan.put("unik_trans", kode_unik_transaksi.isChecked());
            jenisPengaturanLanjutan.put("tombol_chat", switch_chat.isChecked());
            jenisPengaturanLanjutan.put("tombol_ongkir", switch_ongkir.isChecked());
            jenisPengaturanLanjutan.put("stage", switch_stage.isChecked());
            jenisPengaturanLanjutan.put("batasi_topup", batasi_topup.isChecked());
            jenisPengaturanLanjutan.put("share_produk", switch_allowshare.isChecked());
            jenisPengaturanLanjutan.put("kurangi_saldo", switch_kurangisaldo.isChecked());
            // getCleanIntValue reads the currency-formatted text as a plain integer for the four
            // amount fields.
            jenisPengaturanLanjutan.put("min_tarik", txt_minimumtaroik.getCleanIntValue());
            jenisPengaturanLanjutan.put("min_topup", txt_minimumtopup.getCleanIntValue());
            jenisPengaturanLanjutan.put("max_topup", txt_maximumtopup.getCleanIntValue());
            jenisPengaturanLanjutan.put("biaya_tarik", txt_biayatarik.getCleanIntValue());
            jenisPengaturanLanjutan.put("auto_batal", switch_auto_batal.isChecked());
            jenisPengaturanLanjutan.put("show_topup", switch_show_topup_btn.isChecked());
            // empty or invalid hours fall back to 24
            int jam_batal = 0;
            try {
                jam_batal = Integer.parseInt(txt_autobatal.getText().toString());
            } catch (NumberFormatException e) {
            }
            if(jam_batal>0 && jam_batal < 200){
                jenisPengaturanLanjutan.put("jam_batal", jam_batal);
            } else {
                jenisPengaturanLanjutan.put("jam_batal", 24);
            }
            // checklist share
            JSONObject jenisShare = new JSONObject();
            // Writes one boolean per share checkbox, as "s0" through "s4".
            for (int i1 = 0; i1 < list_share.size(); i1++) {
                jenisShare.put("s"+i1, list_share.get(i1).isChecked());
            }

            if (jsonNotif != null){
                jenisPengaturanLanjutan.put("notif_email", jsonNotif);
            }
            jenisPengaturanLanjutan.put("list_share", jenisShare);
            // checklist aksi cepat
            JSONObject aksi_cepat = new JSONObject();
            aksi_cepat.put("fav", aksicepat_favorit.isChecked());
            aksi_cepat.put("ker", aksicepat_keranjang.isChecked());
            aksi_cepat.put("bel", aksicepat_beli.isChecked());
            jenisPengaturanLanjutan.put("aksi", aksi_cepat);

            // When the list is empty, no "nominal" key is written, and the next load then keeps
            // the empty list that initialize created.
            if(jsonNominal != null){
                if(jsonNominal.length() > 0){
                    jenisPengaturanLanjutan.put("nominal", jsonNominal);
                }
            }

            // The id is written as a string, exactly as DataSearch or the loaded settings supplied
            // it.
            if(id_ship_autoset !=null && TextUtils.isDigitsOnly(id_ship_autoset)){
                jenisPengaturanLanjutan.put("set_ship_auto", id_ship_autoset);
            }

            // The points value is saved as text. It is left out when it is empty, exactly "0", or
            // contains anything other than digits. For example, "50" is saved as "50", while "5a"
            // is dropped.
            String poin = txt_poin_member_baru.getText().toString();
            if(!TextUtils.isEmpty(poin) && !poin.equals("0") && TextUtils.isDigitsOnly(poin)){
                jenisPengaturanLanjutan.put("poin", poin);
            }

            // Hands the finished object to the caller. The dialog does not dismiss itself here.
            pengaturanLanjutanInterface.onSettingConfirmed(jenisPengaturanLanjutan);
        } catch (JSONException e) {
        }
    }

    /**
     * Binds every control and sets up the click and toggle handlers. The listeners that could show
     * explanations while values load (kurangi saldo, kode unik transaksi) are attached later, in
     * setMetodePembayaran.
     */
    private void initialize() {
        metode_saldo = (CheckBox) view.findViewById(R.id.metode_saldo);
        metode_rekening = (CheckBox) view.findViewById(R.id.metode_rekening);
        metode_cod = (CheckBox) view.findViewById(R.id.metode_cod);
        wajib_topup_pic = (Switch) view.findViewById(R.id.wajib_topup_pic);
        kode_unik = (Switch) view.findViewById(R.id.kode_unik);
        switch_chat = (Switch) view.findViewById(R.id.switch_chat);
        switch_ongkir = (Switch) view.findViewById(R.id.switch_ongkir);
        info_stage = (Button) view.findViewById(R.id.info_stage);
        switch_stage = (Switch) view.findViewById(R.id.switch_stage);
        btn_updateapk = (Button) view.findViewById(R.id.btn_updateapk);
        txt_minimumtaroik = (EditTextCurrency) view.findViewById(R.id.txt_minimumtaroik);
        txt_minimumtopup = (EditTextCurrency) view.findViewById(R.id.txt_minimumtopup);
        txt_maximumtopup = (EditTextCurrency) view.findViewById(R.id.txt_maximumtopup);
        info_stage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfo();
            }
        });
        ekspand_saldo_lanjut = (Button) view.findViewById(R.id.ekspand_saldo_lanjut);
        ekspand_detail_produk = (Button) view.findViewById(R.id.ekspand_detail_produk);
        layout_saldo_lanjut = (ExpandableLayout) view.findViewById(R.id.layout_saldo_lanjut);
        layout_fastaction = (ExpandableLayout) view.findViewById(R.id.layout_fastaction);
        txt_biayatarik = (EditTextCurrency) view.findViewById(R.id.txt_biayatarik);
        radio_share_lanjut = (LinearLayout) view.findViewById(R.id.radio_share_lanjut);
        switch_kurangisaldo = (Switch) view.findViewById(R.id.switch_kurangisaldo);
        layout_detail_produk = (ExpandableLayout) view.findViewById(R.id.layout_detail_produk);
        spinner_nominalcepat = (Spinner) view.findViewById(R.id.spinner_nominalcepat);
        aksicepat_favorit = (CheckBox)view.findViewById(R.id.aksicepat_favorit);
        aksicepat_keranjang = (CheckBox)view.findViewById(R.id.aksicepat_keranjang);
        aksicepat_beli = (CheckBox)view.findViewById(R.id.aksicepat_beli);
        btn_nominal_cepat = (Button) view.findViewById(R.id.btn_nominal_cepat);
        switch_auto_batal = (Switch) view.findViewById(R.id.switch_auto_batal);
        linier_autobatal = (LinearLayout) view.findViewById(R.id.linier_autobatal);
        txt_autobatal = (EditText) view.findViewById(R.id.txt_autobatal);
        kode_unik_transaksi = (Switch) view.findViewById(R.id.kode_unik_transaksi);
        ekspand_fastaction = (Button) view.findViewById(R.id.ekspand_fastaction);
        txt_auto_ship = (EditText) view.findViewById(R.id.txt_auto_ship);
        edit_auto_ship = (ImageButton) view.findViewById(R.id.edit_auto_ship);
        hapus_auto_ship = (ImageButton) view.findViewById(R.id.hapus_auto_ship);
        switch_show_topup_btn = (Switch) view.findViewById(R.id.switch_show_topup_btn);
        edit_poin_member_baru = (ImageButton) view.findViewById(R.id.edit_poin_member_baru);
        txt_poin_member_baru = (EditText) view.findViewById(R.id.txt_poin_member_baru);
        linier_penarikan_saldo = (LinearLayout) view.findViewById(R.id.linier_penarikan_saldo);
        // The hint is shown while no points value is set. setMetodePembayaran fills in the text
        // only when the loaded "poin" is positive.
        txt_poin_member_baru.setHint("Tidak ada");
        info_cegah = (Button)view.findViewById(R.id.info_cegah);

        // checklist share
        list_share = new ArrayList<>();
        check_0 = (CheckBox)view.findViewById(R.id.check_0);
        check_1 = (CheckBox)view.findViewById(R.id.check_1);
        check_2 = (CheckBox)view.findViewById(R.id.check_2);
        check_3 = (CheckBox)view.findViewById(R.id.check_3);
        check_4 = (CheckBox)view.findViewById(R.id.check_4);
        list_share.add(check_0);
        list_share.add(check_1);
        list_share.add(check_2);
        list_share.add(check_3);
        list_share.add(check_4);

        // Starts as an empty list so that lanjutPengaturan and KostumNominal always get an array.
        // setMetodePembayaran replaces it when the settings contain "nominal".
        jsonNominal = new JSONArray();

        info_cegah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Cegah member melakukan topup kembali jika topup sebelumnya belum di konfirmasi atau belum ditolak oleh Anda.").setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        batasi_topup = (Switch) view.findViewById(R.id.batasi_topup);
        btn_updateapk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUpdateAPK dialogUpdateAPK = new DialogUpdateAPK();
                // Opens the update dialog as a separate fragment on top, through the activity's
                // fragment manager.
                dialogUpdateAPK.show(getActivity().getSupportFragmentManager(), "updateapk");
            }
        });
        ekspand_saldo_lanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_saldo_lanjut.toggle();
            }
        });
        ekspand_detail_produk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_detail_produk.toggle();
            }
        });
        ekspand_fastaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_fastaction.toggle();
            }
        });
        // Shows the hours input only while auto-cancel is on. The hours text is still saved when
        // the row is hidden.
        switch_auto_batal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    linier_autobatal.setVisibility(View.VISIBLE);
                } else {
                    linier_autobatal.setVisibility(View.GONE);
                }
            }
        });
        info_aksicepat = (Button)view.findViewById(R.id.info_aksicepat);
        info_aksicepat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Converts 15dp to pixels, rounding to nearest. At density 2.0, 15*2.0+0.5 = 30.5,
                // which truncates to 30 px. At density 1.5, 22.5+0.5 gives 23 px.
                final float scale = getContext().getResources().getDisplayMetrics().density;
                int margin15 = (int) (15 * scale + 0.5f);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                ImageView imageView = new ImageView(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(margin15, margin15, margin15, margin15);
                imageView.setLayoutParams(layoutParams);
                builder.setMessage("Tampilkan tombol aksi cepat pada daftar produk, tombol aksi akan muncul pada halaman daftar produk, hasil pencarian, halaman kategori. Tombol tidak muncul pada widget tampilan olshop.");
                imageView.setImageResource(R.drawable.aksicepat);
                builder.setView(imageView);
                builder.setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        });
        btn_nominal_cepat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The editor gets the current list, and its result replaces jsonNominal as a
                // whole, after which the spinner is rebuilt from it.
                KostumNominal dialogKostumNominal = new KostumNominal(getActivity(), jsonNominal, new onNominalReturn() {
                    @Override
                    public void HasilSetNominal(JSONArray returnedNominal) {
                        jsonNominal = returnedNominal;
                        setDataNominal();
                    }
                });
                dialogKostumNominal.showDialog();
            }
        });

        hapus_auto_ship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the id to null removes "set_ship_auto" from the next save, because
                // lanjutPengaturan skips a null id.
                id_ship_autoset = null;
                txt_auto_ship.setText("");
            }
        });
        edit_auto_ship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogPilihMembership();
            }
        });

        // Acts as an edit/confirm toggle. The first tap enables the field, switches to the check
        // icon and opens the keyboard. The second tap validates the text: a positive number locks
        // the field, while empty text, "0" or non-digits clear it and lock it. Save reads the text
        // whether or not the field is locked.
        edit_poin_member_baru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!txt_poin_member_baru.isEnabled()) {
                    txt_poin_member_baru.setEnabled(true);
                    edit_poin_member_baru.setBackgroundResource(R.drawable.btn_bg3_green);
                    edit_poin_member_baru.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_24px));
                    GueUtils.showKeyboard(getActivity(), txt_poin_member_baru);
                } else {
                    // A digits-only string can still overflow int. For example, "99999999999"
                    // passes this check, then throws NumberFormatException, so the error toast is
                    // shown and the field stays editable.
                    if (!TextUtils.isEmpty(txt_poin_member_baru.getText().toString()) && !txt_poin_member_baru.getText().toString().equals("0") && TextUtils.isDigitsOnly(txt_poin_member_baru.getText().toString())) {
                        try {
                            int poin_member = Integer.parseInt(txt_poin_member_baru.getText().toString());
                            // A digit string like "00" passes the check above but parses to 0, so
                            // the field stays enabled and the icon keeps its confirm state.
                            if (poin_member > 0) {
                                txt_poin_member_baru.setEnabled(false);
                                edit_poin_member_baru.setBackgroundResource(R.drawable.btn_bg3);
                                edit_poin_member_baru.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_edit));
                            }

                        } catch (NumberFormatException ex) {
                            Toasty.error(getActivity(), "Masukkan hanya angka", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        txt_poin_member_baru.setText("");
                        txt_poin_member_baru.setEnabled(false);
                        edit_poin_member_baru.setBackgroundResource(R.drawable.btn_bg3);
                        edit_poin_member_baru.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_edit));
                    }


                }
            }
        });

    }

    /**
     * Opens the membership search. A selection stores the id for saving and shows the name in
     * txt_auto_ship. Cancelling leaves the previous choice in place.
     */
    private void showDialogPilihMembership() {
        DataSearch dataSearch = new DataSearch(getActivity(), "Membership", 6);
        dataSearch.initialize();
        dataSearch.setListenerData(new OnDataSearchSet() {
            @Override
            public void onDataSelected(String id_ship, String nama_ship) {
                id_ship_autoset = id_ship;
                txt_auto_ship.setText(nama_ship);
            }

            @Override
            public void onCancelSearch() {

            }
        });
    }

    /**
     * Builds the spinner from jsonNominal, formatting each entry for display with
     * GueUtils.getAngkaHarga. Only the spinner shows formatted text, and jsonNominal keeps the raw
     * values that are saved.
     */
    private void setDataNominal() {
        String[] tampil_nominal = new String[jsonNominal.length()];
        for (int i = 0; i < jsonNominal.length(); i++) {
            tampil_nominal[i] = GueUtils.getAngkaHarga(jsonNominal.optString(i));
        }
        adapterNominal = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, tampil_nominal);
        adapterNominal.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_nominalcepat.setAdapter(adapterNominal);
    }

    /**
     * Each entry is the checked state of one of the three payment checkboxes. If put throws, the
     * catch returns whatever entries were already added.
     */
    private JSONObject getMetodePembayaran() {
        JSONObject metodepembayaran = new JSONObject();
        try {
            metodepembayaran.put("saldo", metode_saldo.isChecked());
            metodepembayaran.put("rekening", metode_rekening.isChecked());
            metodepembayaran.put("cod", metode_cod.isChecked());
        } catch (JSONException e) {
        }
        return metodepembayaran;
    }

    /**
     * Copies the parsed settings into the controls. getJSONObject and getJSONArray throw when
     * their key is missing, and that jumps to the catch. Every step after it is then skipped:
     * later values, the two explanation listeners and the withdrawal row. A warning toast is shown
     * instead.
     */
    private void setMetodePembayaran() {
        try {
            JSONObject metodepembayaran = pengaturanlanjutan.getJSONObject("metode_pembayaran");
            metode_saldo.setChecked(metodepembayaran.optBoolean("saldo"));
            metode_rekening.setChecked(metodepembayaran.optBoolean("rekening"));
            metode_cod.setChecked(metodepembayaran.optBoolean("cod"));
            wajib_topup_pic.setChecked(pengaturanlanjutan.optBoolean("wajib_topup_pic"));
            kode_unik.setChecked(pengaturanlanjutan.optBoolean("kode_unik"));
            // Most booleans fall back to false when their key is missing.
            kode_unik_transaksi.setChecked(pengaturanlanjutan.optBoolean("unik_trans",false));
            switch_chat.setChecked(pengaturanlanjutan.optBoolean("tombol_chat"));
            switch_ongkir.setChecked(pengaturanlanjutan.optBoolean("tombol_ongkir"));
            switch_stage.setChecked(pengaturanlanjutan.optBoolean("stage"));
            batasi_topup.setChecked(pengaturanlanjutan.optBoolean("batasi_topup"));
            switch_kurangisaldo.setChecked(pengaturanlanjutan.optBoolean("kurangi_saldo"));
            switch_auto_batal.setChecked(pengaturanlanjutan.optBoolean("auto_batal"));
            switch_show_topup_btn.setChecked(pengaturanlanjutan.optBoolean("show_topup"));
            // Product sharing defaults to on when the key is missing. This change can fire the
            // share switch listener set up in onCreateView.
            switch_allowshare.setChecked(pengaturanlanjutan.optBoolean("share_produk",true));
            // A minimum withdrawal of 999 or less is not shown. For example, 500 leaves the field
            // empty, while 1000 is shown as 1000.
            if (pengaturanlanjutan.optInt("min_tarik") > 999) {
                txt_minimumtaroik.setText(pengaturanlanjutan.optString("min_tarik"));
            }
            // The minimum top-up is always written, even as "" when the key is missing. The
            // maximum is skipped when it is exactly "0".
            txt_minimumtopup.setText(pengaturanlanjutan.optString("min_topup",""));
            if (!pengaturanlanjutan.optString("max_topup","").equals("0")){
                txt_maximumtopup.setText(pengaturanlanjutan.optString("max_topup", ""));
            }
            // A withdrawal fee of 99 or less is not shown. For example, 50 leaves the field empty,
            // while 100 is shown.
            if (pengaturanlanjutan.optInt("biaya_tarik") > 99) {
                txt_biayatarik.setText(pengaturanlanjutan.optString("biaya_tarik", ""));
            }
            int poin = pengaturanlanjutan.optInt("poin", 0);
            if(poin > 0){
                txt_poin_member_baru.setText(pengaturanlanjutan.optString("poin"));
            }
            if(pengaturanlanjutan.optInt("jam_batal") > 0){
                txt_autobatal.setText(pengaturanlanjutan.optString("jam_batal"));
            }
            if(pengaturanlanjutan.has("aksi")){
                JSONObject aksi_cepat= pengaturanlanjutan.getJSONObject("aksi");
                aksicepat_favorit.setChecked(aksi_cepat.optBoolean("fav"));
                aksicepat_keranjang.setChecked(aksi_cepat.optBoolean("ker"));
                aksicepat_beli.setChecked(aksi_cepat.optBoolean("bel"));
            }
             // checklist share
            if(pengaturanlanjutan.has("list_share")){
                JSONObject jenisShare= pengaturanlanjutan.getJSONObject("list_share");
                for(int i1=0;i1<list_share.size();i1++){
                    list_share.get(i1).setChecked(jenisShare.optBoolean("s"+i1));
                }
            } else {
                for(int i1=0;i1<4;i1++){
                    list_share.get(i1).setChecked(true);
                }
            }
            if(pengaturanlanjutan.has("notif_email")){
                // Only an object value is kept, so a notif_email stored as a string or array is
                // dropped and will not be saved again.
                if (pengaturanlanjutan.opt("notif_email") instanceof JSONObject){
                    jsonNotif = pengaturanlanjutan.optJSONObject("notif_email");
                }
            }
            // Attached only after the switch was set from the settings, so loading never pops up
            // the explanation. It appears only when the user turns the switch on.
            switch_kurangisaldo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Saldo member akan langsung dikurangi saat permintaan penarikan saldo dilakukan. Jika permintaan penarikan saldo ditolak, maka saldo akan dikembalikan ke akun member.").setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            });
            // Replaces the empty list created in initialize and fills the spinner right away.
            if(pengaturanlanjutan.has("nominal")){
                jsonNominal = pengaturanlanjutan.getJSONArray("nominal");
                setDataNominal();
            }
            // Attached after the initial setChecked for the same reason: the explanation should
            // appear only when the user turns the switch on.
            kode_unik_transaksi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Tiap pembayaran melalui transfer, maka akan dikenakan kode unik pembayaran.\n\nBerbeda dengan opsi 'Konfirmasi Otomatis' yang tidak perlu kirim bukti transfer, opsi ini memerlukan konfirmasi transfer pembayaran seperti biasa, namun dikenai kode unik untuk membedakan transaksi dan menghindari member melakukan kecurangan konfirmasi pembayaran.").setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }

                }
            });

            // The id is kept even when no membership matches. The text field then stays empty, but
            // the id is still saved. When several entries match, the last one's name wins.
            if(pengaturanlanjutan.has("set_ship_auto")){
                id_ship_autoset = pengaturanlanjutan.optString("set_ship_auto");
                if (GueUtils.getMembershipName(getActivity()) != null) {
                    try {
                        JSONArray jsonShip = GueUtils.getMembershipName(getActivity());
                        for (int i = 0; i < jsonShip.length(); i++) {
                            JSONObject ship = jsonShip.getJSONObject(i);
                            if (ship.optString("id_ship").equals(id_ship_autoset)) {
                                txt_auto_ship.setText(ship.optString("nama_ship"));
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }

            // The withdrawal settings row becomes visible only when the "settings" preferences
            // have allow_wd set to true. Otherwise it keeps its layout visibility.
            if(getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("allow_wd", false)){
                linier_penarikan_saldo.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toasty.warning(getActivity(), "Silahkan coba kembali", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Registers the receiver of the saved settings. It has to be set before the user taps save,
     * because lanjutPengaturan calls it directly.
     */
    public void onConfirmed(PengaturanLanjutanInterface pengaturanLanjutanInterface) {
        this.pengaturanLanjutanInterface = pengaturanLanjutanInterface;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen dialog theme before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog. When it is, the window is
        // stretched to fill the screen and uses the slide animation.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * Explains the staggered product layout with an image and text. Like the quick-action info, it
     * can only be closed with its button, because cancelling is turned off.
     */
    private void showInfo(){
        final float scale = getContext().getResources().getDisplayMetrics().density;
        int margin15 = (int) (15 * scale + 0.5f);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ImageView imageView = new ImageView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin15,margin15,margin15,margin15);
        imageView.setLayoutParams(layoutParams);
        builder.setTitle("Apa itu Staggered View?");
        builder.setMessage("Staggered View adalah tipe tampilan yang memiliki fleksibilitas terhadap sebuah view.\nPada tipe normal, tampilan tiap produk akan disesuaikan tingginya agar seragam, namun pada Staggered View, tinggi tidak akan disesuaikan dan produk dibawahnya akan mengisi ruang kosong yang tersedia.\nTipe Staggered View ini digunakan oleh Tokopedia sebagai default tampilan pada produk mereka.\n\nFitur ini hanya untuk list produk dan tidak aktif pada Widget Tampilan Olshop.");
        imageView.setImageResource(R.drawable.stage);
        builder.setView(imageView);
        builder.setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }
}
