/*
 * Shows a form that cannot be cancelled by back or outside taps, for one product variant: name,
 * price, stock, an optional original price and a set of option chips. It reports the result to an
 * OnNewVarianAdded callback. The constructor opens the dialog at once. When a variant is passed,
 * the form is prefilled from it, and OK reports onVarianEdited with the stored position; otherwise
 * OK reports onVarianAdded. ListTambahan holds the option texts and is kept in step with the chips
 * in list_tambahan by the add and close handlers. On OK a new ListVarian is built, so the passed
 * variant object is not changed.
 */
package com.alrozo.BARANG.VARIAN;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class DialogNewVarian {
    /**
     * Receives the finished variant, and is called only from the OK handler after every check
     * passes.
     */
    OnNewVarianAdded varianAdded;
    /**
     * Variant being edited, or null for a new one; whether it is null alone decides between edit
     * and add on OK.
     */
    ListVarian listVarianEdit;
    /**
     * Index handed back unchanged with onVarianEdited so the caller can replace the right entry;
     * it is not read when adding.
     */
    int pos;
    Activity activity;
    Button ok_varian, batal_varian, add_warna;
    EditText txt_judul_varian, txt_stok_produk, txt_tambahan;
    ChipGroup list_tambahan;
    /**
     * Option texts in the order added, and this same list object becomes the new variant's option
     * list. Duplicates are allowed, so closing a chip removes the first equal text.
     */
    ArrayList<String> ListTambahan;
    Dialog newVarianDialog;
    EditTextCurrency txt_harga_produk, txt_hargavarianasli;
    CheckBox multi_check_ops;
    TextView txt_set_varian_hargaasli;
    LinearLayout linier_hargavarian;

    /**
     * Opens the dialog immediately, so constructing the object is all a caller does.
     */
    public DialogNewVarian(Activity activity, OnNewVarianAdded callBack, ListVarian varian, int pos) {
        varianAdded = callBack;
        this.activity = activity;
        listVarianEdit = varian;
        this.pos = pos;
        ListTambahan = new ArrayList<>();
        showDialogNew();
    }

    private void showDialogNew() {
        newVarianDialog = new Dialog(activity);
        // The no-title feature has to be requested before setContentView, which comes below.
        newVarianDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.card_new_varian, null);
        txt_judul_varian = dialogView.findViewById(R.id.txt_judul_varian);
        txt_harga_produk = dialogView.findViewById(R.id.txt_harga_produk);
        txt_stok_produk = dialogView.findViewById(R.id.txt_stok_produk);
        txt_tambahan = dialogView.findViewById(R.id.txt_tambahan);
        list_tambahan = dialogView.findViewById(R.id.list_tambahan);
        add_warna = dialogView.findViewById(R.id.add_warna);
        multi_check_ops = dialogView.findViewById(R.id.multi_check_ops);
        txt_set_varian_hargaasli = dialogView.findViewById(R.id.txt_set_varian_hargaasli);
        txt_hargavarianasli = dialogView.findViewById(R.id.txt_hargavarianasli);
        linier_hargavarian = dialogView.findViewById(R.id.linier_hargavarian);
        ok_varian = dialogView.findViewById(R.id.ok_varian);
        newVarianDialog.setContentView(dialogView);
        newVarianDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Only Batal or a successful OK close the dialog.
        newVarianDialog.setCancelable(false);
        newVarianDialog.show();
        batal_varian = dialogView.findViewById(R.id.batal_varian);
        // Edit mode prefill: each stored option gets a chip and an entry in ListTambahan, so the
        // saved list starts as a copy of the old options rather than the old list object.
        if (listVarianEdit != null) {
            txt_judul_varian.setText(listVarianEdit.getJudul());
            txt_harga_produk.setText(String.valueOf(listVarianEdit.getHarga_produk()));
            txt_stok_produk.setText(String.valueOf(listVarianEdit.getStok()));
            for (String pilihan : listVarianEdit.getList_pilhan()) {
                final Chip chipa = (Chip) activity.getLayoutInflater().inflate(R.layout.chip_layout, list_tambahan, false);
                chipa.setText(pilihan);
                // Closing a chip drops its text from ListTambahan too. When the last chip goes,
                // the multi option checkbox is hidden and cleared so its state is not carried into
                // a variant without options.
                chipa.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListTambahan.remove(chipa.getText().toString());
                        list_tambahan.removeView(chipa);
                        if (list_tambahan.getChildCount() == 0) {
                            multi_check_ops.setVisibility(View.GONE);
                            multi_check_ops.setChecked(false);
                        }
                    }
                });
                ListTambahan.add(pilihan);
                list_tambahan.addView(chipa);
                multi_check_ops.setVisibility(View.VISIBLE);
            }
            // The original price is shown only when it is set, positive and above the price just
            // filled in. For example, price 50000 with original 60000 shows it, while original
            // 40000 leaves the section hidden and the field unset.
            if (listVarianEdit.getHarga_asli_var() != null && listVarianEdit.getHarga_asli_var() > 0
                    && txt_harga_produk.getCleanIntValue() < listVarianEdit.getHarga_asli_var()) {
                txt_hargavarianasli.setText(String.valueOf(listVarianEdit.getHarga_asli_var()));
                linier_hargavarian.setVisibility(View.VISIBLE);
            }

            // getMulti_varian must not be null here, since setChecked takes a primitive boolean.
            multi_check_ops.setChecked(listVarianEdit.getMulti_varian());
        }
        // Listeners are attached only after prefilling, so the original price TextWatcher does not
        // run for the values set above.
        initializeButton();
    }

    private void initializeButton() {
        batal_varian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without calling back, so the caller sees no change.
                newVarianDialog.dismiss();
            }
        });
        add_warna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text only gives a warning toast; any other text, even one already present,
                // becomes a new chip.
                if (!TextUtils.isEmpty(txt_tambahan.getText().toString())) {
                    ListTambahan.add(txt_tambahan.getText().toString());
                    final Chip chipa = (Chip) activity.getLayoutInflater().inflate(R.layout.chip_layout, list_tambahan, false);
                    chipa.setText(txt_tambahan.getText().toString());
                    chipa.setOnCloseIconClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ListTambahan.remove(chipa.getText().toString());
                            list_tambahan.removeView(chipa);
                            if (list_tambahan.getChildCount() == 0) {
                                multi_check_ops.setVisibility(View.GONE);
                                multi_check_ops.setChecked(false);
                            }
                        }
                    });
                    list_tambahan.addView(chipa);
                    txt_tambahan.setText("");
                    multi_check_ops.setVisibility(View.VISIBLE);
                } else {
                    Toasty.warning(activity, "Masukkan teks terlebih dulu").show();
                }
            }
        });

        // Checks run in the order name, price, stock, original price; the first failure sets an
        // error on that field, focuses it and keeps the dialog open.
        ok_varian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(txt_judul_varian.getText().toString())) {
                    txt_judul_varian.setError("Masukkan nama varian");
                    txt_judul_varian.requestFocus();
                } else if (TextUtils.isEmpty(txt_harga_produk.getText().toString())) {
                    txt_harga_produk.setError("Masukkan jumlah harga produk");
                    txt_harga_produk.requestFocus();
                } else if (TextUtils.isEmpty(txt_stok_produk.getText().toString())) {
                    txt_stok_produk.setError("Masukkan jumlah stok");
                    txt_stok_produk.requestFocus();
                } else if (txt_hargavarianasli.getCleanIntValue() > 0 && txt_hargavarianasli.getCleanIntValue() < txt_harga_produk.getCleanIntValue()) {
                    txt_hargavarianasli.setError("Harga produk asli harus memiliki nilai yang lebih tinggi dibanding harga produk yang dijual.");
                    txt_hargavarianasli.requestFocus();
                } else {
                    String judul = txt_judul_varian.getText().toString();
                    Integer harga = txt_harga_produk.getCleanIntValue();
                    // Stock is parsed straight from the text, while both prices come from the
                    // currency fields' clean values.
                    Integer stok = Integer.valueOf(txt_stok_produk.getText().toString());
                    Integer harga_asli_var = null;
                    // A zero original price is stored as null rather than 0.
                    if (txt_hargavarianasli.getCleanIntValue() > 0) {
                        harga_asli_var = txt_hargavarianasli.getCleanIntValue();
                    }
                    // Both branches build the variant the same way and differ only in which
                    // callback receives it.
                    if (listVarianEdit != null) {
                        ListVarian finalVarian = new ListVarian(judul, harga, stok, ListTambahan, multi_check_ops.isChecked(), harga_asli_var);
                        varianAdded.onVarianEdited(finalVarian, pos);
                    } else {
                        ListVarian finalVarian = new ListVarian(judul, harga, stok, ListTambahan, multi_check_ops.isChecked(), harga_asli_var);
                        varianAdded.onVarianAdded(finalVarian);
                    }
                    newVarianDialog.dismiss();
                }
            }
        });
        txt_set_varian_hargaasli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linier_hargavarian.setVisibility(View.VISIBLE);
                txt_hargavarianasli.requestFocus();
            }
        });

        txt_hargavarianasli.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Live check while typing, only for a non-zero original price: it flags a missing
                // sale price, or a sale price equal to or above the original. So 50000 and 50000
                // are flagged here, although the OK check accepts them.
                if (txt_hargavarianasli.getCleanIntValue() != 0) {
                    if (TextUtils.isEmpty(txt_harga_produk.getText().toString())) {
                        txt_hargavarianasli.setError("Masukkan Harga Produk terlebih dahulu");
                        txt_hargavarianasli.requestFocus();
                    } else if (txt_harga_produk.getCleanIntValue() >= txt_hargavarianasli.getCleanIntValue()) {
                        txt_hargavarianasli.setError("Harga produk asli harus memiliki nilai yang lebih tinggi dibanding harga produk yang dijual.");
                        txt_hargavarianasli.requestFocus();
                    }
                }
            }
        });
    }

    /**
     * Tells whether pos is the first slot, the one DialogVarian treats as the main variant.
     */
    private Boolean cekUtama(int pos) {
        if (pos == 0) {
            return true;
        } else {
            return false;
        }
    }
}
