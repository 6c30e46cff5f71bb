/*
 * Runs a full-screen dialog that collects one contact entry and posts it to the simpan_kontak.php
 * endpoint. The entry is either a preset channel picked from a spinner or an entry with a manually
 * typed title. The two radio buttons switch which input section is visible, and the save button
 * checks the active mode before building a form map. The map goes to OkhttpRequester with request
 * id 1, and the reply arrives in onTaskCompleted. That method reports "ok" or "gagal" to the host
 * through the ISelectedData callback captured in onAttach, then closes the dialog.
 */
package com.alrozo.TOKO.KONTAK;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.ISelectedData;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import java.util.HashMap;

public class DialogAddKontak extends DialogFragment implements AsyncTaskCompleteListener {
    LinearLayout input_manual, pilih_kontak;
    EditText nama_kontak_manual, caption_kontak, link_sosial;
    TextView nama_sosial_media;
    Spinner spinner_kontak;
    RadioButton radio_manual, radio_kontak;
    ImageView simpan_kontak;
    private ISelectedData mCallback;
    String sosmed_pilih;
    /**
     * The order matters in three places: the spinner's positions index this array, the switch in
     * onItemSelected maps the same positions to field labels, and the selected entry's text is
     * sent as sosial_media. Adding or reordering an entry means updating the switch as well.
     */
    String[] sosmed = {"Facebook", "Twitter", "Instagram", "Youtube",
            "Whatsapp", "Pinterest", "LinkedIn","Email", "Alamat", "Nomor Telepon", "Alamat Website/blog",
            "Telegram"};
    Boolean status = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_add_kontak, container, false);
        ImageButton button_close = view.findViewById(R.id.button_close);
        spinner_kontak = view.findViewById(R.id.spinner_kontak);
        radio_kontak = view.findViewById(R.id.radio_kontak);
        input_manual = view.findViewById(R.id.input_manual);
        pilih_kontak = view.findViewById(R.id.pilih_kontak);
        simpan_kontak = view.findViewById(R.id.simpan_kontak);
        radio_manual = view.findViewById(R.id.radio_manual_kontak);
        nama_kontak_manual = view.findViewById(R.id.nama_kontak_manual);
        caption_kontak = view.findViewById(R.id.caption_kontak);
        link_sosial = view.findViewById(R.id.link_sosial);
        nama_sosial_media = view.findViewById(R.id.nama_sosial_media);

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, sosmed);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_kontak.setAdapter(spinnerAdapter);
        spinner_kontak.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the position as text, so selecting Instagram gives "2".
                sosmed_pilih = String.valueOf(position);
                // Relabels the link_sosial input for the chosen channel, so position 4 shows
                // "Nomor Whatsapp". A position with no case leaves the label as it was.
                switch (position){
                    case 0:
                        nama_sosial_media.setText("Link Facebook");
                        break;
                    case 1:
                        nama_sosial_media.setText("Username Twitter");
                        break;
                    case 2:
                        nama_sosial_media.setText("Username Instagram");
                        break;
                    case 3:
                        nama_sosial_media.setText("Link Channel Youtube");
                        break;
                    case 4:
                        nama_sosial_media.setText("Nomor Whatsapp");
                        break;
                    case 5:
                        nama_sosial_media.setText("Link Pinterest");
                        break;
                    case 6:
                        nama_sosial_media.setText("Link LinkedIn");
                        break;
                    case 7:
                        nama_sosial_media.setText("Alamat Email");
                        break;
                    case 8:
                        nama_sosial_media.setText("Alamat Rumah");
                        break;
                    case 9:
                        nama_sosial_media.setText("Nomor Telepon");
                        break;
                    case 10:
                        nama_sosial_media.setText("Link Website");
                        break;
                    case 11:
                        nama_sosial_media.setText("Telegram");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        radio_manual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    pilih_kontak.setVisibility(View.GONE);
                    input_manual.setVisibility(View.VISIBLE);
                    // Manual mode replaces the channel-specific label with a generic prompt,
                    // because no spinner choice applies.
                    nama_sosial_media.setText("Masukkan Teks kontak");
                }
            }
        });

        radio_kontak.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    pilih_kontak.setVisibility(View.VISIBLE);
                    input_manual.setVisibility(View.GONE);
                }
            }
        });
        // This runs after the listeners are attached, so it fires the listener above and the
        // dialog opens with the spinner section shown and the manual section hidden.
        radio_kontak.setChecked(true);

        simpan_kontak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts true so the request is sent unless a check for the active mode sets it
                // false.
                Boolean status_kontak = true;

                if(radio_kontak.isChecked()){
                    // In spinner mode, GueUtils.kontakCek decides validity from the channel name
                    // and the entered text. The EditText is passed along with them.
                    status_kontak = GueUtils.kontakCek(spinner_kontak.getSelectedItem().toString(), link_sosial.getText().toString(), link_sosial);
                }

                if(radio_manual.isChecked()){
                    // Checks the title before the target, and only the first empty field gets an
                    // error. If both are empty, only the title is flagged.
                    if(TextUtils.isEmpty(nama_kontak_manual.getText().toString())){
                        nama_kontak_manual.setError("Masukkan judul kontak");
                        nama_kontak_manual.requestFocus();
                        status_kontak = false;
                    }else if(TextUtils.isEmpty(link_sosial.getText().toString())){
                        link_sosial.setError("Masukkan tujuan kontak");
                        link_sosial.requestFocus();
                        status_kontak = false;
                    }
                }

                if(status_kontak){
                    HashMap<String, String> map = new HashMap<>();

                    // The endpoint is the R.string.help prefix plus a path. It travels in the same
                    // map as the form fields under the key "url".
                    map.put("url", getString(R.string.help) + "toko/kontak/simpan_kontak.php");
                    map.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                    map.put("tujuan", link_sosial.getText().toString());

                    // sosial_media holds the typed title in manual mode, or the spinner's visible
                    // channel name otherwise, for example "Instagram".
                    if(radio_manual.isChecked()){
                        if(!TextUtils.isEmpty(nama_kontak_manual.getText().toString())){
                            map.put("sosial_media", nama_kontak_manual.getText().toString());
                        }else{
                            nama_kontak_manual.setError("Masukkan judul kontak");
                            nama_kontak_manual.requestFocus();
                        }
                    }else{
                        map.put("sosial_media", spinner_kontak.getSelectedItem().toString());
                    }
                    map.put("caption", caption_kontak.getText().toString());
                    // Request id 1 is the value onTaskCompleted checks before handling the reply.
                    new OkhttpRequester(getActivity(), map, 1, DialogAddKontak.this);
                    GueUtils.showSimpleProgressDialog(getActivity(), "", "Menyimpan Kontak", false);
                }
            }
        });
        return view;
    }

    @Override
    public void onTaskCompleted(String response, int ID) {
        if(ID == 1){
            // GueUtils.cek_status judges success from the response text. In both branches the host
            // is told the outcome and the dialog closes, so the host chooses what to show.
            if(GueUtils.cek_status(getActivity(), response)){
                mCallback.onSelectedData("ok");
                dismiss();
            }else{
                mCallback.onSelectedData("gagal");
                dismiss();
            }
        }
    }

    @Override
    public void onTimeOut(int ID) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Creates a new dialog and shows it under the tag "s". The instance is returned, but callers
     * get the reply through the host's ISelectedData, not through this object.
     */
    public static DialogAddKontak display(FragmentManager fragmentManager) {
        DialogAddKontak dialogAddKontak = new DialogAddKontak();
        dialogAddKontak.show(fragmentManager, "s");
        return dialogAddKontak;
    }

    /**
     * The host activity is cast to ISelectedData here. KontakActivity implements that interface,
     * and onTaskCompleted relies on this reference.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (ISelectedData) activity;

        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it sits in onCreate and not
        // in onCreateView.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null){
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The window exists once onStart runs. It is stretched to fill the screen in both
            // directions and given the slide animation.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }
}
