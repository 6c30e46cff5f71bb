/*
 * A non-cancelable dialog for editing a list of custom amounts. The list is preloaded from the
 * JSONArray given to the constructor, grows as amounts are added as removable chips, and is handed
 * back as a new JSONArray to the onNominalReturn listener. ListNominal holds the plain stored
 * strings while the chips show formatted text; removing a chip finds its stored entry again by
 * stripping non-digits from the chip label. The constructor only stores references, and showDialog
 * builds the views and wires the buttons. Cancel closes the dialog without calling the listener.
 */
package com.alrozo.APLIKASI;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import org.json.JSONArray;

public class KostumNominal {
    Dialog nominalDialog;
    Button btn_nominalselesai, btn_nominalok, batal_nominal;
    ChipGroup list_nominal;
    EditTextCurrency txt_nominal;
    Activity activity;
    /**
     * This list mirrors the chips one to one, in the order they were added. It is recreated on
     * every showDialog call.
     */
    ArrayList<String> ListNominal;
    JSONArray jsonArray;
    onNominalReturn onNominalReturn;

    public KostumNominal(Activity act, JSONArray jsonArray, onNominalReturn listener){
        this.activity = act;
        this.jsonArray = jsonArray;
        this.onNominalReturn = listener;
    }
    public void showDialog(){
        nominalDialog = new Dialog(activity);
        // requestFeature has to run before setContentView, otherwise Android throws.
        nominalDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = (activity.getLayoutInflater().inflate(R.layout.dialog_kostumnominal, null));
        nominalDialog.setContentView(view);
        nominalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btn_nominalselesai = view.findViewById(R.id.btn_nominalselesai);
        btn_nominalok = view.findViewById(R.id.btn_nominalok);
        batal_nominal = view.findViewById(R.id.batal_nominal);
        list_nominal = view.findViewById(R.id.list_nominal);
        txt_nominal = view.findViewById(R.id.txt_nominal);
        // Back presses and outside touches are ignored, so the dialog closes only through its
        // cancel and done buttons.
        nominalDialog.setCancelable(false);
        // The list is emptied before setActionNominal preloads it. Each showDialog call therefore
        // starts from the constructor's array, not from earlier unsaved edits.
        ListNominal = new ArrayList<>();
        setActionNominal();
        nominalDialog.show();
    }
    private void setActionNominal() {
        btn_nominalok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean oke = true;
                // Duplicates are matched on the clean value string, the same form that gets
                // stored. On a match the input is cleared and oke stays false, so nothing is
                // added.
                for(String s : ListNominal){
                    if(s.equals(txt_nominal.getCleanIntValueString())){
                        oke = false;

                        Toasty.warning(activity, "Nominal sudah di input", Toast.LENGTH_SHORT).show();
                        txt_nominal.setText("");
                    }
                }
                if(oke){
                    // Empty input and amounts of zero or less are rejected. For example, 0 gives
                    // the warning and adds no chip.
                    if(TextUtils.isEmpty(txt_nominal.getText().toString()) || txt_nominal.getCleanIntValue() <= 0){
                        Toasty.warning(activity, "Masukkan teks terlebih dulu").show();
                    }else{
                        // The list stores the clean value, while the chip below shows the
                        // formatted text as typed.
                        ListNominal.add(txt_nominal.getCleanIntValueString());
                        final Chip chip = (Chip) activity.getLayoutInflater().inflate(R.layout.chip_layout, list_nominal, false);
                        chip.setText(txt_nominal.getText().toString());
                        chip.setOnCloseIconClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // chip shows the formatted amount; keep only the digits to match the stored value
                                ListNominal.remove(chip.getText().toString().replaceAll("\\D+",""));
                                list_nominal.removeView(chip);
                            }
                        });
                        list_nominal.addView(chip);
                        txt_nominal.setText("");
                    }
                }
            }
        });
        btn_nominalselesai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // This local array shadows the field, so the constructor's array is left
                    // untouched. The listener receives the current entries in insertion order.
                    JSONArray jsonArray = new JSONArray();
                    for(String s : ListNominal){
                        jsonArray.put(s);
                    }
                    // The dialog closes only if the listener returns normally. An exception from
                    // the listener is swallowed and the dialog stays open.
                    onNominalReturn.HasilSetNominal(jsonArray);
                    nominalDialog.dismiss();
                }catch (Exception e){

                }
            }
        });
        batal_nominal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards every add and remove made in this session, because the listener
                // is never called.
                nominalDialog.dismiss();
            }
        });
        // Preloaded values stay raw in ListNominal, while their chips show the text produced by
        // GueUtils.getAngkaHarga.
        if(jsonArray.length() > 0){
            for (int v = 0; v < jsonArray.length(); v++) {
                ListNominal.add(jsonArray.optString(v));
                final Chip chipa = (Chip) activity.getLayoutInflater().inflate(R.layout.chip_layout, list_nominal, false);
                chipa.setText(GueUtils.getAngkaHarga(jsonArray.optString(v)));
                chipa.setOnCloseIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chip is always removed from the view, but its list entry is removed
                        // only if the chip text with non-digits stripped equals the stored string.
                        // Stored values are therefore expected to be plain digit strings.
                        ListNominal.remove(chipa.getText().toString().replaceAll("\\D+",""));
                        list_nominal.removeView(chipa);
                    }
                });
                list_nominal.addView(chipa);
            }
        }
    }
}
