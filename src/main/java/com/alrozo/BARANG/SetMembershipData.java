/*
 * Shows a full-screen dialog where the user picks a membership and can attach a product price
 * adjustment, a cashback setting and a point amount, then returns the result through
 * OnMembershipProdukSet. Calling setEdit before the dialog starts switches it to edit mode, where
 * onStart prefills the widgets once from data_ship; otherwise onStart opens a membership search.
 * onCreateView finds the widgets and wires the product controls and the save button, while onStart
 * wires the cashback and point checkboxes. Fields carry the chosen state between callbacks:
 * id_ship comes from the search, hasil_cashback from onCashbackSelected and hasil_poin from the
 * point dialog, and getDataMembership packs them into JSON on save.
 */
package com.alrozo.BARANG;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.OnDataSearchSet;
import com.alrozo.R;
import com.alrozo.SEARCH.DataSearch;

import org.json.JSONObject;

/**
 * Implements CashbackListener so GueUtils.addCashback can hand the edited cashback back through
 * onCashbackSelected.
 */
public class SetMembershipData extends DialogFragment implements CashbackListener {

    private View view;
    private LinearLayout linier_produk_ship1;
    private RadioGroup grup_produk_tipe1, grup_produk_tipe2;
    private EditTextCurrency txt_produk_ship1;
    private TextView info_produk_ship1, txt_produk_shipterpilih, cashback_ship_text, text_poin_ship;
    private ImageView simpan_membership, hapus_membership;
    private OnMembershipProdukSet onMembershipProdukSet;
    /**
     * id_ship stays null or empty until a membership is picked; the save button reopens the search
     * while it is.
     */
    private String id_ship, nama_ship;
    private CheckBox check_produk_ship1, check_cashback_ship, check_poin_ship;
    /**
     * hasil_cashback stays null until a cashback is prefilled or returned, and a null value is
     * left out of the saved JSON.
     */
    private JSONObject data_ship, hasil_cashback;
    private Boolean isEdit = false;
    /**
     * posisi is the entry's position in edit mode and stays null for a new entry; the delete
     * button does nothing while it is null.
     */
    private Integer posisi = null;
    /**
     * hasil_poin starts at 0, which the point text shows as "no points" and which is still saved
     * when the point box is checked.
     */
    private int hasil_poin = 0;
    /**
     * Set on the first edit-mode start so later starts skip the prefill and keep what the user
     * changed.
     */
    private boolean sudahIsi = false;

    public void setOnMembershipProdukSet(OnMembershipProdukSet onMembershipProdukSet) {
        this.onMembershipProdukSet = onMembershipProdukSet;
    }

    /**
     * Must be called before the dialog starts, because onStart reads isEdit and data_ship to
     * decide between prefilling and opening the search.
     */
    public void setEdit(Boolean isEdit, JSONObject data_ship, String id_ship, String nama_ship, Integer posisi) {
        this.isEdit = isEdit;
        this.data_ship = data_ship;
        this.id_ship = id_ship;
        this.posisi = posisi;
        this.nama_ship = nama_ship;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        view = inflater.inflate(R.layout.dialog_set_membership_produk, container, false);

        ((ImageButton) view.findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        check_produk_ship1 = view.findViewById(R.id.check_produk_ship1);
        linier_produk_ship1 = view.findViewById(R.id.linier_produk_ship1);
        grup_produk_tipe1 = view.findViewById(R.id.grup_produk_tipe1);
        grup_produk_tipe2 = view.findViewById(R.id.grup_produk_tipe2);
        txt_produk_ship1 = view.findViewById(R.id.txt_produk_ship1);
        info_produk_ship1 = view.findViewById(R.id.info_produk_ship1);
        txt_produk_shipterpilih = view.findViewById(R.id.txt_produk_shipterpilih);
        simpan_membership = view.findViewById(R.id.simpan_membership);
        hapus_membership = view.findViewById(R.id.hapus_membership);
        check_cashback_ship = view.findViewById(R.id.check_cashback_ship);
        cashback_ship_text = view.findViewById(R.id.cashback_ship_text);
        check_poin_ship = view.findViewById(R.id.check_poin_ship);
        text_poin_ship = view.findViewById(R.id.text_poin_ship);

        // Runs after every findViewById above, since the listeners it attaches use those fields.
        initializeAction();
        return view;
    }

    private void initializeAction() {
        check_produk_ship1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    linier_produk_ship1.setVisibility(View.VISIBLE);
                } else {
                    linier_produk_ship1.setVisibility(View.GONE);
                }
            }
        });
        grup_produk_tipe1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.radio_produk_tipefix) {
                    txt_produk_ship1.setIsCurrency("Jumlah pengurangan (Rp) harga produk");
                } else {
                    txt_produk_ship1.setNotCurrency("Jumlah % dari total harga produk");
                }
                info_produk_ship1.setText("");
                invalidateTipe1();
            }
        });
        // The listener is attached before this default selection, so if the selection changes it
        // goes through the same path as a tap and the field mode and info line are set
        // accordingly.
        grup_produk_tipe1.check(R.id.radio_produk_tipefix);

        grup_produk_tipe2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                invalidateTipe1();
            }
        });
        grup_produk_tipe2.check(R.id.radio_produk_tipetambah);

        txt_produk_ship1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Rebuilds the info line after each edit so it always describes the current value.
                invalidateTipe1();
            }
        });

        simpan_membership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (id_ship == null || id_ship.equals("")) {
                    showDialogPilih();
                } else {
                    // Checks run in order: first a missing or zero value, then, for percent only,
                    // a value outside 1 to 100; a fixed amount has no upper limit. For example,
                    // 150 with percent selected passes the first check and fails the second.
                    if (check_produk_ship1.isChecked() &&
                            (TextUtils.isEmpty(txt_produk_ship1.getText().toString()) || txt_produk_ship1.getCleanIntValue() < 1)) {
                        txt_produk_ship1.setError("Silahkan masukkan jumlah");
                        txt_produk_ship1.requestFocus();
                    } else if (check_produk_ship1.isChecked() && grup_produk_tipe1.getCheckedRadioButtonId() == R.id.radio_produk_tipepersen &&
                             (txt_produk_ship1.getCleanIntValue() > 100 || txt_produk_ship1.getCleanIntValue() < 1)) {
                        txt_produk_ship1.setError("Jumlah persen tidak boleh lebih dari 100%");
                        txt_produk_ship1.requestFocus();
                    } else {
                        // Sends the shown membership name rather than a stored one, plus posisi,
                        // which is null for a new entry.
                        onMembershipProdukSet.OnMembershipSet(id_ship, txt_produk_shipterpilih.getText().toString(), getDataMembership(), posisi);
                        dismiss();
                    }
                }
            }
        });
    }

    /**
     * Each key is added only when its checkbox is checked, so with nothing checked the result is
     * an empty object; if a put throws, whatever was added before it is still returned.
     */
    private JSONObject getDataMembership() {
        JSONObject json = new JSONObject();
        try {
            if (check_produk_ship1.isChecked()) {
                JSONObject produk = new JSONObject();
                if (grup_produk_tipe1.getCheckedRadioButtonId() == R.id.radio_produk_tipefix) {
                    produk.put("tipe1", "fix");
                } else {
                    produk.put("tipe1", "persen");
                }

                if (grup_produk_tipe2.getCheckedRadioButtonId() == R.id.radio_produk_tipetambah) {
                    produk.put("tipe2", "tambah");
                } else {
                    produk.put("tipe2", "kurang");
                }
                produk.put("nilai", txt_produk_ship1.getCleanIntValue());
                json.put("produk", produk);
            }
            if (check_cashback_ship.isChecked() && hasil_cashback != null) {
                json.put("cashback_ship", hasil_cashback);
            }
            // The point count is written only when it is not negative, so a value of 0 set by the
            // clear button is saved as zero points.
            if (check_poin_ship.isChecked() && hasil_poin > -1) {
                json.put("jumlah_poin", hasil_poin);
            }
        } catch (Exception e) {
        }
        return json;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    /**
     * onStart can run more than once in the fragment's life. The edit prefill runs only the first
     * time, while the rest repeats each time. In add mode the picker opens again.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The size and animation are set on each start, since the window is created after
            // onCreateView.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

            if (isEdit && sudahIsi) {
                // Already filled on an earlier start; keep the user's edits.
            } else if (isEdit) {
                sudahIsi = true;
                try {
                    // These setChecked and check calls fire the product listeners attached in
                    // initializeAction, so the section is shown and the field mode is switched
                    // before the value is put into it.
                    if (data_ship.has("produk")) {
                        check_produk_ship1.setChecked(true);
                        // Any tipe1 other than "fix" selects percent, and any tipe2 other than
                        // "tambah" selects the subtracting option.
                        if (data_ship.getJSONObject("produk").optString("tipe1").equals("fix")) {
                            grup_produk_tipe1.check(R.id.radio_produk_tipefix);
                        } else {
                            grup_produk_tipe1.check(R.id.radio_produk_tipepersen);
                        }
                        if (data_ship.getJSONObject("produk").optString("tipe2").equals("tambah")) {
                            grup_produk_tipe2.check(R.id.radio_produk_tipetambah);
                        } else {
                            grup_produk_tipe2.check(R.id.radio_produk_tipekurang);
                        }
                        txt_produk_ship1.setText(data_ship.getJSONObject("produk").optString("nilai"));
                    }

                    if (data_ship.has("cashback_ship")){
                        // On this first start the cashback and point checkboxes have no listeners
                        // yet (they are set below), so checking them here does not open the
                        // cashback editor or the point dialog.
                        check_cashback_ship.setChecked(true);
                        hasil_cashback = data_ship.optJSONObject("cashback_ship");
                        // Reuses the listener method to render the cashback summary text from the
                        // stored JSON.
                        onCashbackSelected(hasil_cashback);
                    }

                    if (data_ship.has("jumlah_poin")) {
                        check_poin_ship.setChecked(true);
                        // A missing or non-numeric value gives 0, which takes the "no points"
                        // branch below.
                        hasil_poin = data_ship.optInt("jumlah_poin", 0);
                        if(hasil_poin > 0) {
                            text_poin_ship.setText("Membership ini akan mendapatkan "+hasil_poin+" poin");
                        } else {
                            text_poin_ship.setText("Membership ini tidak mendapatkan poin");
                        }
                        text_poin_ship.setVisibility(View.VISIBLE);
                    }

                    hapus_membership.setVisibility(View.VISIBLE);
                    hapus_membership.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (posisi != null) {
                                onMembershipProdukSet.deleteMembership(posisi);
                                dismiss();
                            }
                        }
                    });
                    txt_produk_shipterpilih.setText(nama_ship);
                } catch (Exception e) {
                }
            } else {
                // Cancelling this search dismisses the whole dialog, so a new entry cannot be left
                // without a membership by cancelling.
                showDialogPilih();
            }

            // Set on every start, replacing the previous listener, and only after the prefill
            // above.
            check_cashback_ship.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b){
                        // Passes the current cashback so the editor can start from it; the new
                        // value arrives through onCashbackSelected.
                        GueUtils.addCashback(getActivity(), hasil_cashback, SetMembershipData.this);
                    } else {
                        // Unchecking clears only the text; hasil_cashback keeps its value but is
                        // not saved while the box is unchecked.
                        cashback_ship_text.setText("");
                    }
                }
            });

            check_poin_ship.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        addPoin();
                    } else {
                        // hasil_poin keeps its value when unchecked; it is left out of the saved
                        // JSON until the box is checked again.
                        text_poin_ship.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Opens a small title-less dialog with three outcomes: apply a typed count, clear it to 0, or
     * cancel and leave hasil_poin and the checkbox unchanged.
     */
    private void addPoin() {
        final Dialog welcomep = new Dialog(getActivity());
        welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = getActivity().getLayoutInflater();
        View vv = li.inflate(R.layout.dialog_add_poin_lokal, null);
        welcomep.setContentView(vv);
        welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText txt_poin_single = vv.findViewById(R.id.txt_poin_single);
        Button terapkan_poin_single = vv.findViewById(R.id.terapkan_poin_single);
        Button hapus_poin_single = vv.findViewById(R.id.hapus_poin_single);
        Button batal_poin = vv.findViewById(R.id.batal_poin);

        terapkan_poin_single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejects an empty field and the literal text "0"; any other text is parsed as the
                // point count.
                if (!TextUtils.isEmpty(txt_poin_single.getText().toString()) && !txt_poin_single.getText().toString().equals("0")) {
                    hasil_poin = Integer.parseInt(txt_poin_single.getText().toString());
                    text_poin_ship.setText("Membership ini akan mendapatkan "+hasil_poin+" poin");
                    text_poin_ship.setVisibility(View.VISIBLE);
                    welcomep.dismiss();
                } else {
                    txt_poin_single.setError("Masukkan jumlah poin");
                    txt_poin_single.requestFocus();
                }
            }
        });

        hapus_poin_single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing keeps the checkbox checked, so the entry is saved with jumlah_poin 0.
                hasil_poin = 0;
                text_poin_ship.setText("Membership ini tidak mendapatkan poin");
                text_poin_ship.setVisibility(View.VISIBLE);
                welcomep.dismiss();
            }
        });

        batal_poin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                welcomep.dismiss();
            }
        });

        welcomep.show();
    }

    private void showDialogPilih() {
        // Opens a search titled "Membership" with the second argument 6; a pick stores the id and
        // shows the name, and a cancel closes this dialog too.
        DataSearch dSearch = new DataSearch(getActivity(), "Membership", 6);
        dSearch.initialize();
        dSearch.setListenerData(new OnDataSearchSet() {
            @Override
            public void onDataSelected(String id, String nama) {
                id_ship = id;
                txt_produk_shipterpilih.setText(nama);
            }

            @Override
            public void onCancelSearch() {
                dismiss();
            }
        });
    }

    /**
     * Writes a sentence only for values above 0; otherwise the previous text stays, and the tipe1
     * listener clears it on each type change. For example, percent with "10" and the adding option
     * gives "Jumlah 10% akan ditambahi dari harga produk."
     */
    private void invalidateTipe1() {
        if (txt_produk_ship1.getCleanIntValue() > 0) {
            String tipe2 = "dikurangi";
            if (grup_produk_tipe2.getCheckedRadioButtonId() == R.id.radio_produk_tipetambah) {
                tipe2 = "ditambahi";
            }
            String tipe1;
            if (grup_produk_tipe1.getCheckedRadioButtonId() == R.id.radio_produk_tipefix) {
                // A fixed amount is formatted as a price through GueUtils.getAngkaHarga, while a
                // percent just gets a "%" suffix.
                tipe1 = GueUtils.getAngkaHarga(txt_produk_ship1.getText().toString());
            } else {
                tipe1 = txt_produk_ship1.getText().toString() + "%";
            }
            info_produk_ship1.setText("Jumlah " + tipe1 + " akan " + tipe2 + " dari harga produk.");
        }
    }

    @Override
    public void onCashbackSelected(JSONObject jsonObject) {
        hasil_cashback = jsonObject;
        if (hasil_cashback != null) {
            if (hasil_cashback.optString("tipe_cashback").equals("block")) {
                cashback_ship_text.setText("Membership ini tidak akan mendapatkan cashback apapun, baik cashback umum atau cashback level membership.");
            } else {
                cashback_ship_text.setText(GueUtils.showCashbackInfoJson(hasil_cashback));
            }
        }
    }
}
