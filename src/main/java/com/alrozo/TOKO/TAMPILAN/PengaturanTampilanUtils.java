/*
 * Manages a settings panel inside a given view, made of three spinners, two text fields each
 * paired with a swatch view and a colour picker button, and a switch. intialize must run first,
 * because it binds the fields that every other method reads, except showJumlahProduk and
 * hideWarna. getMapFinal turns the current state into a JSON string, and setSelection restores the
 * panel from such a string. The hide and show methods only change visibility, except
 * hideHideJudul, which also clears the switch.
 */
package com.alrozo.TOKO.TAMPILAN;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.alrozo.GueUtils;
import com.alrozo.R;
import com.alrozo.colorpicker.colorpickerview.ColorEnvelope;
import com.alrozo.colorpicker.colorpickerview.ColorPickerDialog;
import com.alrozo.colorpicker.colorpickerview.listeners.ColorEnvelopeListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PengaturanTampilanUtils {


    private Spinner spinner_jarak_atas, spinner_jarak_bawah,spinner_jumlah_produk;
    private EditText txt_warna, txt_warna_judul;
    private ImageButton edit_warna, edit_warna_judul;
    private Switch hide_judul;
    private View view_warna, view_warna_judul;

    /// /// Deklarasi compoents  /// ////
    private View view;
    private Activity activity;

    /**
     * Only stores the view and activity; no views are looked up until intialize runs.
     */
    public PengaturanTampilanUtils(View view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }


    public void intialize() {
        spinner_jarak_atas = view.findViewById(R.id.spinner_jarak_atas);
        spinner_jarak_bawah = view.findViewById(R.id.spinner_jarak_bawah);
        spinner_jumlah_produk = view.findViewById(R.id.spinner_jumlah_produk);
        txt_warna = view.findViewById(R.id.txt_warna);
        view_warna = view.findViewById(R.id.view_warna);
        edit_warna = view.findViewById(R.id.edit_warna);
        txt_warna_judul = view.findViewById(R.id.txt_warna_judul);
        view_warna_judul = view.findViewById(R.id.view_warna_judul);
        edit_warna_judul = view.findViewById(R.id.edit_warna_judul);
        hide_judul = view.findViewById(R.id.hide_judul);


        // Wires each picker button to its own field and swatch pair.
        setWarnaSetting();
        GueUtils.setSpinnerData(activity, spinner_jarak_atas, spinner_jarak_bawah,spinner_jumlah_produk);
        // txt_warna only gets the text #FFFFFF, with its swatch and text colour left as laid out.
        // The title field, its text colour and its swatch all take the primary colour from
        // GueUtils.
        txt_warna.setText("#FFFFFF");
        txt_warna_judul.setText(GueUtils.getColorPrimary(activity));
        txt_warna_judul.setTextColor(Color.parseColor(GueUtils.getColorPrimary(activity)));
        view_warna_judul.setBackgroundColor(Color.parseColor(GueUtils.getColorPrimary(activity)));

    }

    /**
     * Sets both fields, their text colours and both swatches to the primary colour returned by
     * GueUtils.getColorPrimary.
     */
    public void setWarnaDefaultDigital(){
        txt_warna.setText(GueUtils.getColorPrimary(activity));
        txt_warna.setTextColor(Color.parseColor(GueUtils.getColorPrimary(activity)));
        view_warna.setBackgroundColor(Color.parseColor(GueUtils.getColorPrimary(activity)));
        txt_warna_judul.setText(GueUtils.getColorPrimary(activity));
        txt_warna_judul.setTextColor(Color.parseColor(GueUtils.getColorPrimary(activity)));
        view_warna_judul.setBackgroundColor(Color.parseColor(GueUtils.getColorPrimary(activity)));
    }

    /**
     * Expects the JSON produced by getMapFinal. jumlah_produk is mapped through getPositionProduk,
     * while jarak_atas and jarak_bawah are used directly as spinner positions.
     */
    public void setSelection(String datas) {
        try {
            JSONObject ob = new JSONObject(datas);
            ob.toString().replace("\\", "");
            spinner_jumlah_produk.setSelection(GueUtils.getPositionProduk(ob.optInt("jumlah_produk")), true);
            // optInt also reads numeric strings, such as the 16 that getMapFinal writes, and gives
            // 0 for a missing or non-numeric value, which selects the first position.
            spinner_jarak_atas.setSelection(ob.optInt("jarak_atas"), true);
            spinner_jarak_bawah.setSelection(ob.optInt("jarak_bawah"), true);
            txt_warna_judul.setText(ob.optString("warna_judul"));
            // Both colour keys should hold text Color.parseColor accepts. The catch below also
            // covers the IllegalArgumentException it throws otherwise.
            txt_warna_judul.setTextColor(Color.parseColor(ob.optString("warna_judul")));
            view_warna_judul.setBackgroundColor(Color.parseColor(ob.optString("warna_judul")));
            txt_warna.setText(ob.optString("warna_background"));
            txt_warna.setTextColor(Color.parseColor(ob.optString("warna_background")));
            view_warna.setBackgroundColor(Color.parseColor(ob.optString("warna_background")));
            // getBoolean throws when hide_judul is missing or not a boolean value. The catch then
            // ends the method, but the spinner positions and colours set above stay applied.
            hide_judul.setChecked(ob.getBoolean("hide_judul"));
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Spinner items are stored as their displayed text, with dp removed from the two spacing
     * spinners, so 16dp becomes 16. Colours are stored as the field text and hide_judul as a
     * boolean. Each spinner needs a selected item, and an empty string is returned if building the
     * JSON fails.
     */
    public String getMapFinal() {

        try {
            JSONObject ob = new JSONObject();
            ob.put("jumlah_produk", spinner_jumlah_produk.getSelectedItem().toString());
            ob.put("jarak_atas", spinner_jarak_atas.getSelectedItem().toString().replace("dp", ""));
            ob.put("jarak_bawah", spinner_jarak_bawah.getSelectedItem().toString().replace("dp", ""));
            ob.put("warna_background", txt_warna.getText().toString());
            ob.put("warna_judul", txt_warna_judul.getText().toString());
            ob.put("hide_judul", hide_judul.isChecked());
            return ob.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each button edits only its own field and swatch, so picking one colour never overwrites the
     * other.
     */
    private void setWarnaSetting() {
        edit_warna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pilihWarna(view_warna, txt_warna);
            }
        });

        edit_warna_judul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pilihWarna(view_warna_judul, txt_warna_judul);
            }
        });
    }


    /**
     * A chosen colour sets the field text to # plus the hex code, the swatch from that text and
     * the text colour from the picked colour. Cancelling leaves the field and swatch unchanged.
     */
    private void pilihWarna(View view, EditText edit) {
        new ColorPickerDialog.Builder(activity, 4)
                .setTitle("Pilih Warna Tema")
                .setPreferenceName("dialog_color")
                .setPositiveButton("Pilih Warna",
                        new ColorEnvelopeListener() {
                            @Override
                            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                                edit.setText("#" + envelope.getHexCode());
                                view.setBackgroundColor(Color.parseColor("#" + envelope.getHexCode()));
                                edit.setTextColor(envelope.getColor());
                            }
                        })
                .setNegativeButton("Batal",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                .attachAlphaSlideBar(false)
                .attachBrightnessSlideBar(true)
                .show();

    }


    /**
     * Hides the radio group and the switch but keeps the switch's checked state, which getMapFinal
     * still writes. hideHideJudul clears the state instead.
     */
    public void hideOrientasi() {
        RadioGroup linier_orientasi = view.findViewById(R.id.linier_orientasi);
        linier_orientasi.setVisibility(View.GONE);
        hide_judul.setVisibility(View.GONE);
    }

    /**
     * Works through findViewById alone, so it does not depend on intialize.
     */
    public void showJumlahProduk(){
        LinearLayout linier_jumlah_produk = view.findViewById(R.id.linier_jumlah_produk);
        linier_jumlah_produk.setVisibility(View.VISIBLE);
    }

    /**
     * Unchecking first makes getMapFinal report hide_judul as false once the switch is hidden.
     */
    public void hideHideJudul(){
        hide_judul.setChecked(false);
        hide_judul.setVisibility(View.GONE);
    }


    /**
     * Only hides the colour labels and rows. The field values are still written by getMapFinal.
     */
    public void hideWarna(){
        TextView txt_hide1 = view.findViewById(R.id.txt_hide1);
        TextView txt_hide2 = view.findViewById(R.id.txt_hide2);
        LinearLayout linehide2 = view.findViewById(R.id.linehide2);
        LinearLayout linehide1 = view.findViewById(R.id.linehide1);

        txt_hide1.setVisibility(View.GONE);
        txt_hide2.setVisibility(View.GONE);
        linehide2.setVisibility(View.GONE);
        linehide1.setVisibility(View.GONE);
    }

}
