/*
 * A RecyclerView adapter that lists saved locations as cards showing a name, a composed location
 * line and a phone number. Tapping a card opens an edit dialog for that location's courier, COD,
 * local-delivery and extra-fee settings. The click handler inflates the dialog and stores its
 * widgets in adapter fields. It fills what it can from the row, then sends a request with code
 * 123, and onTaskCompleted uses the response to tick the saved courier boxes through those same
 * fields. Saving rebuilds the whole configuration from the widgets into one parameter map and
 * posts it with request code 2 to the host activity; deleting posts the same way. Each card click
 * overwrites the shared widget fields, so they always point at the most recently opened dialog,
 * and setDeliveryLokasi and the 123 response both write into that dialog.
 */
package com.alrozo.TOKO.ALAMAT;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncTaskCompleteListener only to receive the request-123 courier list for the open
 * dialog; save and delete requests name the activity as their listener instead.
 */
public class Recycler_Alamat extends RecyclerView.Adapter<Recycler_Alamat.ViewHolder> implements AsyncTaskCompleteListener{
    private Context context;
    /**
     * Row data is read by position both when binding and later inside the click handlers. The list
     * is kept by reference, so getItemCount follows whatever the caller puts in it.
     */
    private ArrayList<list_alamat> rvData;
    private Activity activity;
    /**
     * These widgets belong to the currently open edit dialog and are reassigned on every card
     * click. onTaskCompleted and setDeliveryLokasi read them, so until a dialog has been opened
     * they are still null.
     */
    TextView ekspedisi_list;
    RadioButton cod_manual,cod_jnt,cod_sicepat;
    EditText kostum_ekspedisi_edit;
    TextView txt_lokasi_edit;
    CheckBox setup_jne,jne_set_yes,jne_set_reg,jne_set_oke,setup_tiki,setup_pos,setup_jnt,setup_sicepat, setup_wahana,setup_anteraja, setup_sap, setup_jet, setup_pandu,setup_cod,setup_lion,setup_pahala, setup_first, setup_sc, setup_ninja, setup_ide;
    EditTextCurrency harga_kostum_ongkir;
    LinearLayout linier_jne_setup,linier_kostum_ekspedisi, linier_ekspedisi_edit;
    RadioGroup radio_cod;
    CheckBox setup_kostum,check_biayatambahan;
    EditTextCurrency txt_biayatambahan;
    LinearLayout linier_biayatambahan;
    EditText txt_judul_biaya;
    CheckBox check_tambahan_saldo,check_tambahan_rek,check_tambahan_cod;
    RadioGroup group_radio_biaya;
    /**
     * Holds the delivery settings being edited. It is created only when the tapped row's delivery
     * setting starts with "{"; otherwise it keeps whatever an earlier dialog left, or null.
     */
    addDelivery datadelivery;
    /**
     * onTaskCompleted hides this once the courier list has been applied, both on success and on a
     * parse error.
     */
    ProgressBar progress_edit_alamat;

    /**
     * The activity is used for dialogs, strings and toasts, and as the result target of save and
     * delete requests. It must be an AlamatActivity, because those requests cast it.
     */
    public Recycler_Alamat(Activity activity, ArrayList<list_alamat> rvData) {
        this.rvData = rvData;
        this.activity = activity;
    }

    /**
     * Applies the server's saved courier list to the open dialog, and handles only request code
     * 123. The response is expected as {"data":[{"nama_ekspedisi":...,
     * "data_kostum_ekspedisi":...}, ...]}, and each known name ticks its checkbox. A "PRODUK
     * DIGITAL" entry instead reveals ekspedisi_list with a digital-product label; later, saving
     * with no courier ticked then sends that same code. Any JSONException skips the remaining
     * entries and the cod_jnt listener, but still hides the progress bar.
     */
    @Override
    public void onTaskCompleted(String response, int request_code) {
        if (request_code == 123){
            try {
                final JSONObject json = new JSONObject(response);
                json.toString().replace("\\", "");
                // getJSONArray throws if "data" is missing or is not an array, which jumps
                // straight to the catch and applies nothing.
                JSONArray data_ekspedisi = json.getJSONArray("data");
                for (int b = 0; b < data_ekspedisi.length(); b++) {
                    JSONObject c = data_ekspedisi.getJSONObject(b);
                    if (c.optString("nama_ekspedisi").equals("PRODUK DIGITAL")){
                        ekspedisi_list.setVisibility(View.VISIBLE);
                        ekspedisi_list.setText("Tipe : Produk Digital");
                    } else {
                        // Any non-digital entry reveals the courier section. Ticking a box here
                        // also runs the listeners attached in the click handler, so setup_jne
                        // reveals linier_jne_setup and setup_kostum reveals its panel.
                        linier_ekspedisi_edit.setVisibility(View.VISIBLE);
                        // Names with no matching case are ignored, and a name listed twice just
                        // ticks the same box again.
                        switch (c.optString("nama_ekspedisi")){
                            case "JNE":
                                setup_jne.setChecked(true);
                                break;
                            case "TIKI":
                                setup_tiki.setChecked(true);
                                break;
                            case "POS":
                                setup_pos.setChecked(true);
                                break;
                            case "JNT":
                                setup_jnt.setChecked(true);
                                break;
                            case "SICEPAT":
                                setup_sicepat.setChecked(true);
                                break;
                            case "WAHANA":
                                setup_wahana.setChecked(true);
                                break;
                            case "SAP":
                                setup_sap.setChecked(true);
                                break;
                            case "PANDU":
                                setup_pandu.setChecked(true);
                                break;
                            case "FIRST":
                                setup_first.setChecked(true);
                                break;
                            case "JET":
                                setup_jet.setChecked(true);
                                break;
                            case "LION":
                                setup_lion.setChecked(true);
                                break;
                            case "NINJA":
                                setup_ninja.setChecked(true);
                                break;
                            case "SENTRAL":
                                setup_sc.setChecked(true);
                                break;
                            case "IDE":
                                setup_ide.setChecked(true);
                                break;
                            case "ANTERAJA":
                                setup_anteraja.setChecked(true);
                                break;
                            case "PAHALA":
                                setup_pahala.setChecked(true);
                                break;
                            // For this entry cod_sicepat is chosen only when data_kostum_ekspedisi
                            // holds a JSON object with use_sicepat true. A missing key, the text
                            // "null", an empty string or use_sicepat false all fall back to
                            // cod_jnt. For example, {"use_sicepat":true} selects cod_sicepat and
                            // {} selects cod_jnt.
                            case "COD JNT":
                                radio_cod.setVisibility(View.VISIBLE);
                                // Ticking setup_cod runs its listener. If no COD option is ticked
                                // yet, the listener picks cod_manual as a default, and the saved
                                // choice is set explicitly just below.
                                setup_cod.setChecked(true);
                                if (c.has("data_kostum_ekspedisi") && !c.optString("data_kostum_ekspedisi").equals("null") && !c.optString("data_kostum_ekspedisi").equals("")){
                                    // A non-empty value that is not a JSON object makes this
                                    // constructor throw, which ends the whole loop through the
                                    // catch.
                                    boolean useSicepat = new JSONObject(c.optString("data_kostum_ekspedisi")).optBoolean("use_sicepat", false);
                                    if (useSicepat) {
                                        cod_sicepat.setChecked(true);
                                    } else  {
                                        cod_jnt.setChecked(true);
                                    }
                                } else {
                                    cod_jnt.setChecked(true);
                                }
                                break;
                            case "COD MANUAL":
                                radio_cod.setVisibility(View.VISIBLE);
                                // cod_manual is ticked before setup_cod, so when the setup_cod
                                // listener runs it already sees a selection and keeps it.
                                cod_manual.setChecked(true);
                                setup_cod.setChecked(true);
                                break;
                            case "KOSTUM":
                                setup_kostum.setChecked(true);
                                linier_kostum_ekspedisi.setVisibility(View.VISIBLE);
                                // The custom courier's name and fee come from
                                // data_kostum_ekspedisi. If the key holds anything other than a
                                // JSON object, such as the text "null", the parse throws and the
                                // loop stops here.
                                if (c.has("data_kostum_ekspedisi")){
                                    JSONObject js = new JSONObject(c.optString("data_kostum_ekspedisi"));
                                    kostum_ekspedisi_edit.setText(js.optString("nama_kostum_ekspedisi"));
                                    harga_kostum_ongkir.setText(js.optString("harga_kostum_ongkir"));
                                }
                                break;
                        }
                    }
                }
                // The warning listener is attached only after the saved state has been applied.
                // Restoring a saved cod_jnt choice therefore shows no popup; the popup appears
                // only when the option is picked afterwards.
                cod_jnt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            // The notice is informational only, with a single button that closes
                            // it; the selection stays as picked.
                            new androidx.appcompat.app.AlertDialog.Builder(activity)
                                    .setTitle("Perhatian")
                                    .setMessage("Ongkir COD JNT didapat dari ongkir ekspedisi, mungkin akan terdapat perbedaan jumlah ongkos kirim.\n\nalroZo tidak berkerja sama dengan pihak JNT untuk pembayaran COD, jadi pastikan anda telah berkerjasama dengan JNT ataupun melalui pihak ketiga (seperti Shopee) dalam pembayaran bertipe COD ini.")
                                    .setPositiveButton("Saya mengerti", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setIcon(R.drawable.ic_warning_48px)
                                    .show();
                        }
                    }
                });
                progress_edit_alamat.setVisibility(View.GONE);
            } catch (JSONException ignored) {
                progress_edit_alamat.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Timeouts are ignored, so the dialog keeps its current state and the progress bar is not
     * hidden here.
     */
    @Override
    public void onTimeOut(int request_code) {

    }

    /**
     * The concrete holder type created for every row; it adds nothing to ViewHolder.
     */
    class DataViewHolder extends ViewHolder {
        public DataViewHolder( View rootView) {
            super(rootView);

        }


    }

    /**
     * Inflates the card without attaching it (attachToRoot false), so that RecyclerView can add it
     * to the parent itself.
     */
    @Override
    public Recycler_Alamat.ViewHolder onCreateViewHolder( ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_alamat, viewGroup, false);
        return new DataViewHolder(view);
    }



    /**
     * Binds one row and sets its card to open the edit dialog. For the location line, kecamatan
     * "A", city "B", province "C" and postcode "12345" give "Kec. A, B, C, 12345". When
     * getKecamatan is the text "null" the prefix is dropped, giving "B, C, 12345". The getters are
     * compared with equals, so they must not return null.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.nama_pengirim.setText(rvData.get(position).getNama_pengirim());
        String kota_alamat = "";

        // A missing value is represented here by the literal text "null", not by a Java null.
        if (rvData.get(position).getKecamatan().equals("null")){
            kota_alamat = "";
        } else {
            kota_alamat = "Kec. " + rvData.get(position).getKecamatan() + ", ";
        }

        // Checks run in order. A digital-product province wins. Next, an empty or "null" delivery
        // setting hides the label, and a setting starting with "{" shows DELIVERY. Any other
        // setting leaves the label's visibility unchanged.
        if (rvData.get(position).getProvinsi().equals("PRODUK DIGITAL")){
            holder.tipe_alamat.setVisibility(View.VISIBLE);
            holder.tipe_alamat.setText("Produk Digital");
        } else if (rvData.get(position).getDelivery_setting().equals("null") || rvData.get(position).getDelivery_setting().equals("") ){
            holder.tipe_alamat.setVisibility(View.GONE);
        } else if(rvData.get(position).getDelivery_setting().startsWith("{")){
            holder.tipe_alamat.setVisibility(View.VISIBLE);
            holder.tipe_alamat.setText("DELIVERY");
        }

        holder.kota_alamat.setText(kota_alamat  + rvData.get(position).getKota() + ", " + rvData.get(position).getProvinsi() + ", " + rvData.get(position).getKode_pos());
        holder.no_hp.setText(rvData.get(position).getNo_hp());
        // Each tap builds a new Dialog. Only the adapter's shared fields and datadelivery carry
        // state from one opening to the next.
        holder.cardview_alamat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(activity);
                // It must be requested before setContentView or the window throws.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                final View view = activity.getLayoutInflater().inflate(R.layout.dialog_edit_alamat, null);
                dialog.setContentView(view);
                // ColorDrawable(0) is fully transparent, so the window draws no background of its
                // own behind the inflated layout.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                Button update_alamat= dialog.findViewById(R.id.update_alamat);
                Button hapus_alamat= dialog.findViewById(R.id.hapus_alamat);
                // These assignments repoint the shared fields at this dialog's widgets.
                // onTaskCompleted, setDeliveryLokasi and the save handler all reach the widgets
                // through them.
                txt_lokasi_edit = view.findViewById(R.id.txt_lokasi_edit);
                final LinearLayout linier_delivery= dialog.findViewById(R.id.linier_delivery);
                Button b_pilih_delivery= dialog.findViewById(R.id.button_pilih_delivery);
                final EditText edit_nama_alamat= dialog.findViewById(R.id.edit_nama_alamat);
                final EditText edit_no_alamat= dialog.findViewById(R.id.edit_no_alamat);
                ekspedisi_list= dialog.findViewById(R.id.ekspedisi_list);
                kostum_ekspedisi_edit = view.findViewById(R.id.kostum_ekspedisi_edit);
                setup_jne = dialog.findViewById(R.id.setup_jne);
                setup_tiki = dialog.findViewById(R.id.setup_tiki);
                setup_pos = dialog.findViewById(R.id.setup_pos);
                setup_jnt = dialog.findViewById(R.id.setup_jnt);
                setup_sicepat = dialog.findViewById(R.id.setup_sicepat);
                setup_cod = dialog.findViewById(R.id.setup_cod);
                linier_kostum_ekspedisi = dialog.findViewById(R.id.linier_kostum_ekspedisi);
                harga_kostum_ongkir = dialog.findViewById(R.id.harga_kostum_ongkir);
                setup_kostum = dialog.findViewById(R.id.setup_kostum);
                cod_jnt=view.findViewById(R.id.cod_jnt);
                cod_sicepat=view.findViewById(R.id.cod_sicepat);
                cod_manual=view.findViewById(R.id.cod_manual);
                radio_cod=view.findViewById(R.id.radio_cod);
                setup_pandu = dialog.findViewById(R.id.setup_pandu);
                setup_first = dialog.findViewById(R.id.setup_first);
                setup_jet = dialog.findViewById(R.id.setup_jet);
                setup_lion = dialog.findViewById(R.id.setup_lion);
                setup_ninja = dialog.findViewById(R.id.setup_ninja);
                setup_pahala = dialog.findViewById(R.id.setup_pahala);
                setup_wahana = dialog.findViewById(R.id.setup_wahana);
                setup_sap = dialog.findViewById(R.id.setup_sap);
                setup_anteraja = dialog.findViewById(R.id.setup_anteraja);
                progress_edit_alamat = dialog.findViewById(R.id.progress_edit_alamat);
                linier_ekspedisi_edit = dialog.findViewById(R.id.linier_ekspedisi_edit);
                setup_sc = dialog.findViewById(R.id.setup_sc);
                setup_ide = dialog.findViewById(R.id.setup_ide);
                group_radio_biaya= dialog.findViewById(R.id.group_radio_biaya);
                linier_biayatambahan= dialog.findViewById(R.id.linier_biayatambahan);
                txt_biayatambahan= dialog.findViewById(R.id.txt_biayatambahan);
                txt_judul_biaya= dialog.findViewById(R.id.txt_judul_biaya);
                check_biayatambahan= dialog.findViewById(R.id.check_biayatambahan);
                check_tambahan_saldo= dialog.findViewById(R.id.check_tambahan_saldo);
                check_tambahan_rek= dialog.findViewById(R.id.check_tambahan_rek);
                check_tambahan_cod= dialog.findViewById(R.id.check_tambahan_cod);
                jne_set_oke = dialog.findViewById(R.id.jne_set_oke);
                jne_set_reg = dialog.findViewById(R.id.jne_set_reg);
                jne_set_yes = dialog.findViewById(R.id.jne_set_yes);
                linier_jne_setup = dialog.findViewById(R.id.linier_jne_setup);

                // Name and phone are prefilled from the row. The courier boxes stay unticked until
                // the request-123 response arrives.
                edit_nama_alamat.setText(rvData.get(position).getNama_pengirim());
                edit_no_alamat.setText(rvData.get(position).getNo_hp());

                final EditText jarak_delivery_minimal = view.findViewById(R.id.jarak_delivery_minimal);
                final TextView txt_deskripsi_delivery = view.findViewById(R.id.txt_delivery_des);

                // Listeners are attached before any saved state is restored, so restoring state
                // from the row or the server also runs them and updates the dependent panels.
                setup_cod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            radio_cod.setVisibility(View.VISIBLE);
                            // Keeps a COD option selected whenever COD is on, with cod_manual as
                            // the default.
                            if (!cod_jnt.isChecked() && !cod_manual.isChecked() && !cod_sicepat.isChecked()){
                                cod_manual.setChecked(true);
                            }
                        } else {
                            // clearCheck unticks all three options, so a later save sends no COD
                            // code.
                            radio_cod.clearCheck();
                            radio_cod.setVisibility(View.GONE);
                        }
                    }
                });

                setup_kostum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            linier_kostum_ekspedisi.setVisibility(View.VISIBLE);
                        } else {
                            linier_kostum_ekspedisi.setVisibility(View.GONE);
                        }
                    }
                });

                setup_jne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            linier_jne_setup.setVisibility(View.VISIBLE);
                        } else {
                            linier_jne_setup.setVisibility(View.GONE);
                        }
                    }
                });

                final EditText maks_km = dialog.findViewById(R.id.maks_km);
                final EditTextCurrency harga_delivery_minimal = dialog.findViewById(R.id.harga_delivery_minimal);
                final EditTextCurrency harga_km = dialog.findViewById(R.id.harga_km);

                // For delivery rows, the setting is parsed as JSON with keys min_km, max_km,
                // harga_minimal_km, harga_km, lat, lng and lokasi_client. The values are copied
                // both into the visible fields and into datadelivery, which save later checks and
                // resends. The COD box is hidden for these rows.
                if (rvData.get(position).getDelivery_setting().startsWith("{")){
                    linier_delivery.setVisibility(View.VISIBLE);

                    try {
                        JSONObject obj = new JSONObject(rvData.get(position).getDelivery_setting());
                        jarak_delivery_minimal.setText(obj.optString("min_km"));
                        maks_km.setText(obj.optString("max_km"));
                        harga_delivery_minimal.setText(obj.optString("harga_minimal_km"));
                        harga_km.setText(obj.optString("harga_km"));
                        // datadelivery is recreated for each delivery dialog, so values from an
                        // earlier dialog don't carry over. optString yields "" for a missing key,
                        // and the completeness check in save then rejects it.
                        datadelivery = new addDelivery();
                        datadelivery.setLat(obj.optString("lat"));
                        datadelivery.setLng(obj.optString("lng"));
                        datadelivery.setNama_lokasi(obj.optString("lokasi_client"));
                        datadelivery.setHarga_km( obj.optString("harga_km"));
                        datadelivery.setMaks_km(obj.optString("max_km"));
                        datadelivery.setMin_km( obj.optString("min_km"));
                        datadelivery.setHarga_minimal( obj.optString("harga_minimal_km"));
                        setup_cod.setVisibility(View.GONE);
                        txt_lokasi_edit.setText(obj.optString("lokasi_client"));

                        b_pilih_delivery.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The picker is started on the activity with request code 48, so
                                // its result goes to the activity's onActivityResult and not to
                                // this adapter.
                                Intent pilih_Delivery = new Intent(activity, DeliveryMapActivity.class);
                                activity.startActivityForResult(pilih_Delivery, 48);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Collects every control into postData and runs all checks rather than stopping at
                // the first, so each invalid field gets its own error. The last requestFocus wins:
                // with both name and phone empty, focus ends on the phone field. The request is
                // sent only when Error is still false. Any exception thrown inside ends the
                // handler without sending and without a message.
                update_alamat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            boolean Error = false;
                            HashMap<String, String> postData = new HashMap<>();
                            // update carries the row's getId_origin value, while delete sends the
                            // same id under hapus to a different script.
                            postData.put("url", activity.getString(R.string.help) + "toko/alamat/simpan_alamat_v2.php");
                            postData.put("update", rvData.get(position).getId_origin());
                            postData.put("id_aplikasi", GueUtils.id_aplikasi(activity));
                            // Courier codes are collected in this fixed order, whatever order the
                            // boxes were ticked in. They are sent as a JSON array string; ticking
                            // setup_pos and cod_manual, for example, sends ["POS","COD MANUAL"].
                            JSONArray ekspedisi = new JSONArray();

                            if (setup_jne.isChecked()){
                                ekspedisi.put("JNE");
                            }
                            if (setup_tiki.isChecked()){
                                ekspedisi.put("TIKI");
                            }
                            if (setup_pos.isChecked()){
                                ekspedisi.put("POS");
                            }
                            if (setup_sicepat.isChecked()){
                                ekspedisi.put("SICEPAT");
                            }
                            if (setup_jnt.isChecked()){
                                ekspedisi.put("JNT");
                            }
                            if (setup_wahana.isChecked()){
                                ekspedisi.put("WAHANA");
                            }
                            if (setup_sap.isChecked()){
                                ekspedisi.put("SAP");
                            }
                            // The COD options are read directly rather than through setup_cod.
                            // This works because setup_cod's listener clears them whenever COD is
                            // turned off.
                            if (cod_manual.isChecked()){
                                ekspedisi.put("COD MANUAL");
                            }
                            if (cod_jnt.isChecked()){
                                ekspedisi.put("COD JNT");
                            } else if (cod_sicepat.isChecked()){
                                ekspedisi.put("COD JNT");
                                postData.put("using_sicepat", "true");
                            }
                            if (setup_pandu.isChecked()){
                                ekspedisi.put("PANDU");
                            }
                            if (setup_first.isChecked()){
                                ekspedisi.put("FIRST");
                            }
                            if (setup_jet.isChecked()){
                                ekspedisi.put("JET");
                            }
                            if (setup_lion.isChecked()){
                                ekspedisi.put("LION");
                            }
                            if (setup_ninja.isChecked()){
                                ekspedisi.put("NINJA");
                            }
                            if (setup_pahala.isChecked()){
                                ekspedisi.put("PAHALA");
                            }
                            if (setup_ide.isChecked()){
                                ekspedisi.put("IDE");
                            }
                            if (setup_anteraja.isChecked()){
                                ekspedisi.put("ANTERAJA");
                            }
                            if (setup_sc.isChecked()){
                                ekspedisi.put("SENTRAL");
                            }
                            // A custom courier needs both a name and a fee. Its code and its
                            // data_kostum_ekspedisi object are added only when both are present,
                            // with the fee taken through getCleanIntValueString.
                            if (setup_kostum.isChecked()){
                                if (TextUtils.isEmpty(kostum_ekspedisi_edit.getText().toString())){
                                    Toasty.warning(activity,"Silahkan isi nama ekspedisi", Toast.LENGTH_LONG).show();
                                    GueUtils.showKeyboard(activity, kostum_ekspedisi_edit);
                                    Error=true;
                                } else if (TextUtils.isEmpty(harga_kostum_ongkir.getText().toString())){
                                    Toasty.warning(activity,"Silahkan isi harga ongkir", Toast.LENGTH_LONG).show();
                                    GueUtils.showKeyboard(activity, harga_kostum_ongkir);
                                    Error=true;
                                } else {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("nama_kostum_ekspedisi", kostum_ekspedisi_edit.getText().toString());
                                    jsonObject.put("harga_kostum_ongkir", harga_kostum_ongkir.getCleanIntValueString());
                                    ekspedisi.put("KOSTUM");
                                    postData.put("data_kostum_ekspedisi", jsonObject.toString());
                                }

                            }
                            // Delivery rows always include the DELIVERY code, whatever else is
                            // ticked.
                            if (rvData.get(position).getDelivery_setting().startsWith("{")){
                                ekspedisi.put("DELIVERY");
                            }
                            // Name and phone must not be empty, and each failure marks its own
                            // field.
                            if (TextUtils.isEmpty(edit_nama_alamat.getText().toString())) {
                                edit_nama_alamat.setError("Masukkan nama pengirim");
                                edit_nama_alamat.requestFocus();
                                Error = true;
                            }

                            if (TextUtils.isEmpty(edit_no_alamat.getText().toString())) {
                                edit_no_alamat.setError("Masukkan nomor telepon");
                                edit_no_alamat.requestFocus();
                                Error = true;
                            }


                            // jsonDelivery holds the rebuilt delivery setting. It is added to
                            // postData only when every delivery value is present.
                            JSONObject jsonDelivery = new JSONObject();
                            if (rvData.get(position).getDelivery_setting().startsWith("{")){

                                // The distance fields must be non-empty digits other than "0",
                                // while prices may be zero but not negative. Valid values are also
                                // copied into datadelivery, so the completeness check below sees
                                // the edited values.
                                if (TextUtils.isEmpty(jarak_delivery_minimal.getText().toString()) || !TextUtils.isDigitsOnly(jarak_delivery_minimal.getText().toString()) || jarak_delivery_minimal.getText().toString().equals("0")) {
                                    jarak_delivery_minimal.setError("Masukkan harga jarak minimal delivery");
                                    jarak_delivery_minimal.requestFocus();
                                    Error = true;
                                } else {
                                    datadelivery.setMin_km(jarak_delivery_minimal.getText().toString());
                                }

                                if (TextUtils.isEmpty(harga_delivery_minimal.getText().toString()) || harga_delivery_minimal.getCleanIntValue() < 0) {
                                    harga_delivery_minimal.setError("Masukkan harga jika dibawah jarak minimal");
                                    harga_delivery_minimal.requestFocus();
                                    Error = true;
                                } else {
                                    datadelivery.setHarga_minimal(harga_delivery_minimal.getCleanIntValueString());
                                }

                                if (TextUtils.isEmpty(maks_km.getText().toString()) || !TextUtils.isDigitsOnly(maks_km.getText().toString()) || maks_km.getText().toString().equals("0")) {
                                    maks_km.setError("Silahkan masukkan jarak maksimum pengiriman dalam kilometer");
                                    maks_km.requestFocus();
                                    Error = true;
                                } else {
                                    datadelivery.setMaks_km(maks_km.getText().toString());
                                }

                                if (TextUtils.isEmpty(harga_km.getText().toString()) || harga_km.getCleanIntValue() < 0) {
                                    harga_km.setError("Masukkan harga ongkir perkilometer");
                                    harga_km.requestFocus();
                                    Error = true;
                                } else {
                                    datadelivery.setHarga_km(harga_km.getCleanIntValueString());
                                }

                                // Final completeness check on datadelivery. It also covers lat,
                                // lng and the location name, which come only from the row or from
                                // setDeliveryLokasi. A row whose setting lacked lat fails here
                                // even when all four typed fields are valid.
                                if (TextUtils.isEmpty(datadelivery.getHarga_km()) || TextUtils.isEmpty(datadelivery.getLat()) || TextUtils.isEmpty(datadelivery.getLng()) || TextUtils.isEmpty(datadelivery.getHarga_minimal()) || TextUtils.isEmpty(datadelivery.getMin_km())  || TextUtils.isEmpty(datadelivery.getMaks_km())  || TextUtils.isEmpty(datadelivery.getNama_lokasi()) ) {
                                    Toasty.error(activity,"Silahkan isi kolom delivery yang kosong", Toast.LENGTH_LONG).show();
                                    Error = true;
                                } else {
                                    try {
                                        jsonDelivery.put("lat", datadelivery.getLat());
                                        jsonDelivery.put("lng", datadelivery.getLng());
                                        jsonDelivery.put("lokasi_client", datadelivery.getNama_lokasi());
                                        jsonDelivery.put("harga_km", datadelivery.getHarga_km());
                                        jsonDelivery.put("max_km", datadelivery.getMaks_km());
                                        jsonDelivery.put("min_km", datadelivery.getMin_km());
                                        jsonDelivery.put("harga_minimal_km", datadelivery.getHarga_minimal());
                                        postData.put("delivery_setting", jsonDelivery.toString());

                                    } catch (JSONException e) {
                                        Error = true;
                                    }
                                }

                            } else if (!setup_jne.isChecked() && !setup_tiki.isChecked() && !setup_pos.isChecked() && !setup_jnt.isChecked() && !setup_sicepat.isChecked() && !setup_cod.isChecked() && !setup_wahana.isChecked() && !setup_sap.isChecked() && !setup_pandu.isChecked() && !setup_first.isChecked() && !setup_jet.isChecked() && !setup_lion.isChecked() && !setup_ninja.isChecked() && !setup_pahala.isChecked() && !setup_kostum.isChecked() && !setup_sc.isChecked() && !setup_anteraja.isChecked() && !setup_ide.isChecked()){
                                if (ekspedisi_list.getVisibility() == View.VISIBLE) {
                                    ekspedisi.put("PRODUK DIGITAL");
                                } else {
                                    // The error marker and focus go to setup_jne, the first box,
                                    // while the toast carries the message.
                                    setup_jne.setError("Salah satu ekspedisi harus di centang");
                                    setup_jne.requestFocus();
                                    Toasty.warning(activity, "Silahkan pilih ekspedisi yang didukung lokasi ini", Toast.LENGTH_LONG, true).show();
                                    Error = true;
                                }
                            }

                            // data_tambahan is always sent, as "{}" when neither the extra fee nor
                            // the setup_jne flags apply.
                            JSONObject data_tambahan = new JSONObject();
                            // The extra-fee checks stop at the first failure: an empty amount, an
                            // amount below 1 or starting with a zero, a percentage over 100, or a
                            // missing title. In percent mode, 150 fails the third check; in fixed
                            // mode, 150 passes it.
                            if (check_biayatambahan.isChecked()){
                                if (TextUtils.isEmpty(txt_biayatambahan.getCleanIntValueString())){
                                    txt_biayatambahan.setError("Masukkan jumlah biaya tambahan");
                                    txt_biayatambahan.requestFocus();
                                    Error = true;
                                } else if (txt_biayatambahan.getCleanIntValue() < 1 || txt_biayatambahan.getCleanIntValueString().startsWith("0")){
                                    txt_biayatambahan.setError("Biaya tambahan tidak boleh 0");
                                    txt_biayatambahan.requestFocus();
                                    Error = true;
                                } else if (group_radio_biaya.getCheckedRadioButtonId() == R.id.radio_tambahan_persen && txt_biayatambahan.getCleanIntValue() > 100){
                                    txt_biayatambahan.setError("Jumlah persen tidak boleh lebih dari 100%");
                                    txt_biayatambahan.requestFocus();
                                    Error = true;
                                } else if (TextUtils.isEmpty(txt_judul_biaya.getText().toString())){
                                    txt_judul_biaya.setError("Silahkan masukkan nama biaya ini");
                                    txt_judul_biaya.requestFocus();
                                    Error = true;
                                } else {
                                    // Stored as {"tipe":"persen" or
                                    // "fix","jumlah_biaya":n,"nama_biaya":...}. c_saldo, c_rek and
                                    // c_cod are added only when ticked, which matches the loader
                                    // below reading them with optBoolean defaulting to false.
                                    JSONObject dataBiayaTambahan = new JSONObject();
                                    if (group_radio_biaya.getCheckedRadioButtonId() == R.id.radio_tambahan_persen){
                                        dataBiayaTambahan.put("tipe","persen");
                                    } else {
                                        dataBiayaTambahan.put("tipe","fix");
                                    }
                                    if (check_tambahan_saldo.isChecked()){
                                        dataBiayaTambahan.put("c_saldo",true);
                                    }
                                    if (check_tambahan_rek.isChecked()){
                                        dataBiayaTambahan.put("c_rek",true);
                                    }
                                    if (check_tambahan_cod.isChecked()){
                                        dataBiayaTambahan.put("c_cod",true);
                                    }
                                    dataBiayaTambahan.put("jumlah_biaya",txt_biayatambahan.getCleanIntValue());
                                    dataBiayaTambahan.put("nama_biaya",txt_judul_biaya.getText().toString());
                                    data_tambahan.put("setting_biaya", dataBiayaTambahan);
                                }
                            }
                            // The oke, reg and yes flags are sent only when setup_jne is ticked
                            // and at least one flag is on; otherwise setting_jne is left out.
                            if (setup_jne.isChecked()){
                                if (jne_set_oke.isChecked() || jne_set_reg.isChecked() || jne_set_yes.isChecked()){
                                    JSONObject dataSettingJne = new JSONObject();

                                    dataSettingJne.put("oke", jne_set_oke.isChecked());
                                    dataSettingJne.put("reg", jne_set_reg.isChecked());
                                    dataSettingJne.put("yes", jne_set_yes.isChecked());

                                    data_tambahan.put("setting_jne", dataSettingJne);
                                }
                            }
                            postData.put("data_tambahan", data_tambahan.toString());
                            postData.put("nama_pengirim", edit_nama_alamat.getText().toString());
                            postData.put("no_hp", edit_no_alamat.getText().toString());
                            postData.put("data_ekspedisi", ekspedisi.toString());

                            // On success the dialog is closed and a progress dialog is shown. The
                            // outcome reaches the activity under request code 2.
                            if (!Error) {
                                new OkhttpRequester(activity, postData, 2, (AlamatActivity) activity);
                                dialog.dismiss();
                                GueUtils.showSimpleProgressDialog(activity, "", "Mengupdate Lokasi", false);
                            }
                        } catch (Exception ignored){

                        }

                    }
                });

                // With fewer than two rows the delete button is hidden, so the last remaining
                // location cannot be removed from this dialog.
                if (rvData.size() < 2) {
                    hapus_alamat.setVisibility(View.GONE);
                }

                // Delete asks for confirmation first. Only the positive button sends the request,
                // which goes to a different script than saving, with hapus set to the row id and
                // the same request code 2.
                hapus_alamat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new androidx.appcompat.app.AlertDialog.Builder(activity)
                                .setTitle("Hapus Alamat")
                                .setMessage("Apa anda yakin ingin menghapus Lokasi ini?")
                                .setPositiveButton("Hapus Lokasi", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        HashMap<String, String> postData = new HashMap<>();
                                        postData.put("url", activity.getString(R.string.help) + "toko/alamat/simpan_alamat.php");
                                        postData.put("id_aplikasi", GueUtils.id_aplikasi(activity));
                                        postData.put("hapus", rvData.get(position).getId_origin());
                                        new OkhttpRequester(activity, postData, 2, (AlamatActivity) activity);
                                        dialog.dismiss();
                                        GueUtils.showSimpleProgressDialog(activity, "", "Menghapus Lokasi", false);
                                    }
                                })
                                .setNegativeButton("Batal", null)
                                .setIcon(R.drawable.ic_warning_48px)
                                .show();
                    }
                });

                // All four watchers call onEditedJarak, so the summary follows a change to any of
                // the four fields. They are attached after the saved values were filled in above,
                // so that filling does not run them; the summary first updates when a field is
                // edited.
                harga_delivery_minimal.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        onEditedJarak( maks_km, jarak_delivery_minimal,harga_km,harga_delivery_minimal,txt_deskripsi_delivery);
                    }
                });
                harga_km.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        onEditedJarak( maks_km, jarak_delivery_minimal,harga_km,harga_delivery_minimal,txt_deskripsi_delivery);
                    }
                });
                jarak_delivery_minimal.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        onEditedJarak( maks_km, jarak_delivery_minimal,harga_km,harga_delivery_minimal,txt_deskripsi_delivery);
                    }
                });
                maks_km.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        onEditedJarak( maks_km, jarak_delivery_minimal,harga_km,harga_delivery_minimal,txt_deskripsi_delivery);
                    }
                });

                // The fee panel follows this checkbox. The listener is attached before the saved
                // fee is loaded below, so restoring a saved fee also opens the panel.
                check_biayatambahan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            linier_biayatambahan.setVisibility(View.VISIBLE);
                        } else {
                            linier_biayatambahan.setVisibility(View.GONE);
                        }
                    }
                });
                // Percentage is the starting format. The radio listener switches between
                // percentage and currency input, and it is attached before the saved type is
                // applied, so a saved "fix" switches the field to currency.
                txt_biayatambahan.setNotCurrency("Jumlah % dari total pembelian");
                group_radio_biaya.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.radio_tambahan_persen) {
                            txt_biayatambahan.setNotCurrency("Jumlah % dari total pembelian");
                        } else {
                            txt_biayatambahan.setIsCurrency("Jumlah Biaya Tambahan (Rp)");
                        }
                    }
                });

                // Restores the extra-fee and setup_jne flag settings from getDataTambahan, where
                // "null", "" and "{}" mean there is nothing to restore. Any parse failure is
                // ignored and the controls keep their defaults.
                try {
                    if (!rvData.get(position).getDataTambahan().equals("null") && !rvData.get(position).getDataTambahan().equals("") && !rvData.get(position).getDataTambahan().equals("{}")){
                        JSONObject js = new JSONObject(rvData.get(position).getDataTambahan());
                        if (js.has("setting_biaya")){
                            JSONObject dataSettingBiaya = js.getJSONObject("setting_biaya");
                            check_biayatambahan.setChecked(true);
                            // Any tipe other than "fix", including a missing one, selects
                            // percentage.
                            if (dataSettingBiaya.optString("tipe").equals("fix")){
                                group_radio_biaya.check(R.id.radio_tambahan_fix);
                            } else {
                                group_radio_biaya.check(R.id.radio_tambahan_persen);
                            }
                            // The amount is set after the radio change, so the text goes into a
                            // field already switched to the chosen format.
                            txt_biayatambahan.setText(dataSettingBiaya.optString("jumlah_biaya"));
                            txt_judul_biaya.setText(dataSettingBiaya.optString("nama_biaya"));
                            check_tambahan_saldo.setChecked(dataSettingBiaya.optBoolean("c_saldo", false));
                            check_tambahan_rek.setChecked(dataSettingBiaya.optBoolean("c_rek", false));
                            check_tambahan_cod.setChecked(dataSettingBiaya.optBoolean("c_cod", false));
                        }
                        if (js.has("setting_jne")){
                            JSONObject dataSettingjne = js.getJSONObject("setting_jne");
                            // optBoolean without a default gives false for a missing key, so an
                            // absent flag stays unticked.
                            jne_set_oke.setChecked(dataSettingjne.optBoolean("oke"));
                            jne_set_reg.setChecked(dataSettingjne.optBoolean("reg"));
                            jne_set_yes.setChecked(dataSettingjne.optBoolean("yes"));
                        }
                    }
                } catch (Exception ignored){

                }

                // Fetches this row's saved courier list with request code 123. onTaskCompleted
                // applies it through the shared fields, so the boxes may fill in after the dialog
                // appears.
                HashMap<String, String> postData = new HashMap<>();
                postData.put("url",activity.getString(R.string.help) + "toko/alamat/get_alamat.php");
                postData.put("get_ekspedisi", rvData.get(position).getId_origin());
                new OkhttpRequester(activity, postData, 123, Recycler_Alamat.this);

                // The dialog is shown only after every listener and saved value has been set up.
                dialog.show();

            }});

    }

    /**
     * Builds the delivery summary only when all four fields are non-empty, and hides it otherwise.
     * With minimum distance 3, minimum price 10000, price per km 2000 and maximum 20, the text
     * says that below 3 Km the fee is the formatted 10000, beyond that 2000 is added per
     * kilometre, and past 20 Km the product cannot be ordered. Prices pass through
     * GueUtils.getAngkaHarga on the clean integer string.
     */
    private void onEditedJarak(EditText maks_km, EditText jarak_delivery_minimal, EditTextCurrency harga_km, EditTextCurrency harga_delivery_minimal, TextView txt_deskripsi_delivery) {
        if (!TextUtils.isEmpty(harga_delivery_minimal.getText().toString()) && !TextUtils.isEmpty(harga_km.getText().toString()) && !TextUtils.isEmpty(jarak_delivery_minimal.getText().toString()) && !TextUtils.isEmpty(maks_km.getText().toString())){
            txt_deskripsi_delivery.setText("Jika jarak pengiriman dibawah " + jarak_delivery_minimal.getText().toString() + " Km, " + "maka harga ongkir yaitu " + GueUtils.getAngkaHarga(harga_delivery_minimal.getCleanIntValueString()) + ".\n\nJika melebihi jarak minimal tersebut, maka ongkir akan ditambah " +  GueUtils.getAngkaHarga(harga_km.getCleanIntValueString()) + " per kilometer-nya.\n\nJika jarak melebihi " + maks_km.getText().toString() + " Km, maka produk tidak dapat dipesan.");
            txt_deskripsi_delivery.setVisibility(View.VISIBLE);
        } else {
            txt_deskripsi_delivery.setVisibility(View.GONE);
        }
    }

    /**
     * Stores a newly picked location in datadelivery and shows its name. It needs an open dialog
     * whose row had a delivery setting, because datadelivery and txt_lokasi_edit come from there.
     * The new name, lat and lng are sent on the next save, after the completeness check.
     */
    protected void setDeliveryLokasi(String poi, String lat, String lng){
        datadelivery.setNama_lokasi(poi);
        datadelivery.setLat(lat);
        datadelivery.setLng(lng);
        txt_lokasi_edit.setText(poi);
    }

    @Override
    public int getItemCount() {
        return rvData.size();
    }


    /**
     * Ids are just positions, so a row's id changes whenever rows move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView never reuses one
     * position's holder for a different position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Looks up the card and its four text views once per inflated row. The card is the click
     * target that opens the edit dialog.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardview_alamat;
        TextView nama_pengirim,kota_alamat, no_hp, tipe_alamat;
        public ViewHolder(View itemView) {
            super(itemView);
            cardview_alamat = itemView.findViewById(R.id.cardview_alamat);
            nama_pengirim= itemView.findViewById(R.id.nama_pemesan);
            kota_alamat= itemView.findViewById(R.id.kota_alamat);
            no_hp= itemView.findViewById(R.id.no_hp);
            tipe_alamat= itemView.findViewById(R.id.tipe_alamat);
        }
    }

}
