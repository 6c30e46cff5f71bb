/*
 * Holds one customizable text or icon element: an identity string, the view that shows it, the
 * edited result string and an optional JSON object for top navigation. All fields are plain
 * get/set state with no checks.
 */
package com.alrozo.TOKO.BRANDING.TeksDanIcon;

import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

public class KostumTeksdanIcon {
    String identitas;
    String hasil_edit;
    TextView textView;
    ImageView imageView;
    JSONObject list_navigasi_atas;

    public JSONObject getList_navigasi_atas() {
        return list_navigasi_atas;
    }

    public void setList_navigasi_atas(JSONObject list_navigasi_atas) {
        this.list_navigasi_atas = list_navigasi_atas;
    }

    public String getIdentitas() {
        return identitas;
    }

    public void setIdentitas(String identitas) {
        this.identitas = identitas;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public String getHasil_edit() {
        return hasil_edit;
    }

    public void setHasil_edit(String hasil_edit) {
        this.hasil_edit = hasil_edit;
    }

    /**
     * Sets only the TextView, so imageView stays null; callers can tell the two kinds apart by
     * which view is non-null.
     */
    public KostumTeksdanIcon(String nama_identitas, TextView textView){
        this.identitas = nama_identitas;
        this.textView = textView;
    }
    /**
     * The ImageView variant leaves textView null.
     */
    public KostumTeksdanIcon(String nama_identitas, ImageView imageView){
        this.identitas = nama_identitas;
        this.imageView = imageView;
    }
}
