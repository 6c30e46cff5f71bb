/*
 * Shows a full-screen dialog for writing a push notification: a title, a body and what opens when
 * it is tapped (a rich-text page, an https URL, or a product, category or custom page picked
 * through DataSearch). The arguments choose the mode: none means a broadcast with a membership
 * spinner, "panggil" true means a duplicate that onStart fills from the bundle, and anything else
 * sends to the one user named by id_user and nama_user. The save button checks the form, builds a
 * request map and asks for confirmation. It then starts HttpRequesterNew with service code 3, and
 * onTaskCompleted reports "ok" or "gagal" to the host activity and dismisses.
 */
package com.alrozo.TOKO.NOTIFIKASI;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.ISelectedData;
import com.alrozo.OnDataSearchSet;
import com.alrozo.R;
import com.alrozo.RichEditor;
import com.alrozo.SEARCH.DataSearch;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncTaskCompleteListener so the save request started with this dialog as listener
 * reports back into onTaskCompleted or onTimeOut.
 */
public class DialogAddNotif extends DialogFragment implements AsyncTaskCompleteListener {
    View view;
    EditText judul, isi_notif;
    LinearLayout linier_addnotif_pilihdata, linier_url, linier_text;
    Button btn_addnotif_pilihdata;
    TextView txtnama_addnotif_pilihdata, akses;
    ImageButton bold, italic, underline, strikethrough;
    RadioButton radio_text, radio_produk, radio_url, radio_kategori, radio_kostum;
    EditText url_txt;
    String id_user;
    private RichEditor mEditor;
    private ISelectedData mCallback;
    ImageView simpan_notif;
    /**
     * update is true only in duplicate mode; onStart reads it once to prefill and then clears it.
     * fokus mirrors whether the rich editor has focus and gates the toolbar highlight.
     */
    Boolean update = false, fokus = false;
    /**
     * Each flag records whether its toolbar button is currently tinted yellow; a click while
     * focused flips it, and losing focus clears all four.
     */
    boolean bold_cek, italic_cek, underline_cek, strikethrough_cek;
    Bundle argumen;
    Spinner spinner_notif_ship;
    /**
     * Kept parallel to the spinner entries: index 0 holds the plain number 0 for "Kirim kesemua
     * member", and each later index holds the membership object shown at the same spinner
     * position, so the selected position indexes straight into it.
     */
    JSONArray json_membership;

    /**
     * Type codes follow getUrutan (1 product, 2 category, 3 custom page) and stay null until
     * something is picked or prefilled; with ID_DATA_SELECTED they let getFinalRadioStatus check
     * that the picked item belongs to the checked radio.
     */
    Integer TYPE_DATA_SELECTED;
    String ID_DATA_SELECTED;
    /**
     * alert is the message shown in the send confirmation; it names the target user in single-user
     * mode.
     */
    String alert;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.dialog_add_notifikasi, container, false);
        ImageButton close = view.findViewById(R.id.button_close);
        TextView judul_notif = view.findViewById(R.id.judul_notif);

        // Duplicate mode leaves id_user at "0", so a duplicate still gets the broadcast layout and
        // spinner; only the non-duplicate branch reads id_user and nama_user.
        argumen = getArguments();
        // "0" marks broadcast mode here and is also the id_user_send value for sending to all
        // members.
        id_user = "0";
        alert = "Notifikasi ini akan dikirim ke semua perangkat member anda.";
        if(argumen!=null){
            if(argumen.getBoolean("panggil")){
                update = true;
                judul_notif.setText("Duplikat Notifikasi");
            }else {
                id_user = argumen.getString("id_user");
                judul_notif.setText("Notif ke " + argumen.getString("nama_user"));
                alert = "Notifikasi ini akan dikirim ke " + argumen.getString("nama_user");
            }
        }else update = false;

        linier_addnotif_pilihdata = view.findViewById(R.id.linier_addnotif_pilihdata);
        linier_url = view.findViewById(R.id.linier_url);
        mEditor = view.findViewById(R.id.editor);
        linier_text = view.findViewById(R.id.linier_text);

        judul = view.findViewById(R.id.judul);
        isi_notif = view.findViewById(R.id.isi_notif);
        btn_addnotif_pilihdata = view.findViewById(R.id.btn_addnotif_pilihdata);
        simpan_notif = view.findViewById(R.id.simpan_notif);
        akses = view.findViewById(R.id.akses);
        txtnama_addnotif_pilihdata = view.findViewById(R.id.txtnama_addnotif_pilihdata);
        url_txt = view.findViewById(R.id.url_txt);
        spinner_notif_ship = view.findViewById(R.id.spinner_notif_ship);
        radio_kostum = view.findViewById(R.id.radio_kostum);
        radio_produk = view.findViewById(R.id.radio_produk);
        radio_url = view.findViewById(R.id.radio_url);
        radio_kategori = view.findViewById(R.id.radio_kategori);
        radio_text = view.findViewById(R.id.radio_text);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // In broadcast mode the spinner lists "all members" first and then each membership name.
        // If getMembershipName returns null, no adapter is set and the spinner stays empty.
        if(id_user.equals("0")){
            List<String> ship_theNames = new ArrayList<>();
            json_membership = new JSONArray();
            json_membership.put(0);
            ship_theNames.add("Kirim kesemua member");

            if(GueUtils.getMembershipName(getActivity())!=null){
                try {
                    JSONArray various = GueUtils.getMembershipName(getActivity());
                    for (int i = 0; i < various.length(); i++) {
                        JSONObject various_item = various.getJSONObject(i);
                        json_membership.put(various_item);
                        ship_theNames.add(various_item.optString("nama_ship"));
                    }
                    ArrayAdapter<String> various_ship = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, ship_theNames);
                    spinner_notif_ship.setAdapter(various_ship);
                }catch (Exception e){ e.printStackTrace(); }
            }
        }else {
            // A notification to one user has a fixed target, so the membership picker and its hint
            // are hidden.
            LinearLayout ship_notif = view.findViewById(R.id.linier_ship_notif);
            TextView infoship = view.findViewById(R.id.info_notif_ship);
            ship_notif.setVisibility(View.GONE);
            infoship.setVisibility(View.GONE);
        }

        // Both set-ups attach listeners to the views found above, so they must run after the
        // findViewById calls; initializeEditor also binds the toolbar buttons and the save button.
        initializeRadio();
        initializeEditor(view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onTaskCompleted(String responses, int servicecode) {
        // Only service code 3, the save request, is handled. The response goes through
        // GueUtils.cekStatusRespon, and in both outcomes the host callback gets a status string
        // before the dialog closes.
        switch (servicecode){
            case 3:
                if(GueUtils.cekStatusRespon(responses)){
                mCallback.onSelectedData("ok");
                this.dismiss();
            }else {
                mCallback.onSelectedData("gagal");
                this.dismiss();
            }
        }
    }

    /**
     * Passes only when something has been picked and its type matches the radio being saved. For
     * example, picking a category (2) and then switching to the product radio (1) fails here and
     * shows a warning toast.
     */
    private boolean getFinalRadioStatus(int hasil){
        if(TYPE_DATA_SELECTED!=null && TYPE_DATA_SELECTED == hasil && ID_DATA_SELECTED!=null) return true;
        else {
            Toasty.warning(getActivity(), "Silahkan pilih produk terlebih dulu", Toast.LENGTH_LONG, true).show();
            return false;
        }
    }



    /**
     * Shows the dialog without arguments, which puts it in broadcast mode.
     */
    public static DialogAddNotif display(FragmentManager fragmentManager){
        DialogAddNotif dialogAddNotif = new DialogAddNotif();
        dialogAddNotif.show(fragmentManager, "s");
        return dialogAddNotif;
    }

    /* Lifecycle */
    @Override
    public void onAttach(@NonNull Activity activity) {
        // If the host activity does not implement ISelectedData, the ClassCastException is
        // swallowed and mCallback stays null.
        super.onAttach(activity);
        try {
            mCallback = (ISelectedData) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style is set in onCreate, before the dialog and its view are built.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Stretches the dialog window to fill the screen on every start.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

            // Prefills from the duplicated notification. setChecked fires the radio listeners,
            // which switch panels. For the pick types, the type code and id are then set straight
            // from "tujuan", so saving passes getFinalRadioStatus without a new search. Because
            // TYPE_DATA_SELECTED is still null when the listener runs, the label is shown
            // explicitly right after.
            if(update){
                judul.setText(argumen.getString("judul_notif"));
                isi_notif.setText(argumen.getString("isi_notif"));
                // The case keys are the same tipe_tujuan values the save button sends, so a
                // notification built here can be duplicated back into the same form. An unknown
                // value checks no radio.
                switch (argumen.getString("tipe")){
                    case "url" :
                        radio_url.setChecked(true);
                        url_txt.setText(argumen.getString("tujuan"));
                        break;
                    case "text" :
                        radio_text.setChecked(true);
                        mEditor.setHtml(argumen.getString("tujuan"));
                        break;
                    case "barang" :
                        radio_produk.setChecked(true);
                        txtnama_addnotif_pilihdata.setText("Duplikat Produk");
                        txtnama_addnotif_pilihdata.setVisibility(View.VISIBLE);
                        TYPE_DATA_SELECTED = 1;
                        ID_DATA_SELECTED = argumen.getString("tujuan");
                        break;
                    case "kategori" :
                        radio_kategori.setChecked(true);
                        txtnama_addnotif_pilihdata.setText("Duplikat Kategori");
                        txtnama_addnotif_pilihdata.setVisibility(View.VISIBLE);
                        TYPE_DATA_SELECTED = 2;
                        ID_DATA_SELECTED = argumen.getString("tujuan");
                        break;
                    case "kostum" :
                        radio_kostum.setChecked(true);
                        txtnama_addnotif_pilihdata.setText("Duplikat Kostum Halaman");
                        txtnama_addnotif_pilihdata.setVisibility(View.VISIBLE);
                        TYPE_DATA_SELECTED = 3;
                        ID_DATA_SELECTED = argumen.getString("tujuan");
                        break;
                }
                // Cleared so that a later onStart, for example after returning from the
                // background, does not overwrite what the user has edited.
                update = false;

            }
        }

    }

    /**
     * Each radio shows exactly one input panel when it becomes checked: the pick panel for
     * product, category and custom page, the editor for text, and the URL field for url. Unchecked
     * events are ignored.
     */
    private void initializeRadio(){
        radio_produk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    linier_addnotif_pilihdata.setVisibility(View.VISIBLE);
                    linier_text.setVisibility(View.GONE);
                    linier_url.setVisibility(View.GONE);
                    btn_addnotif_pilihdata.setText("Pilih Produk");

                    // Shows the earlier pick label again only if that pick was for products.
                    checkSelectedData(1);
                }
            }
        });

        radio_url.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    linier_url.setVisibility(View.VISIBLE);
                    linier_text.setVisibility(View.GONE);
                    linier_addnotif_pilihdata.setVisibility(View.GONE);
                }
            }
        });

        radio_kategori.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    linier_addnotif_pilihdata.setVisibility(View.VISIBLE);
                    linier_text.setVisibility(View.GONE);
                    linier_url.setVisibility(View.GONE);
                    btn_addnotif_pilihdata.setText("Pilih Kategori");

                    // Same check for categories, code 2.
                    checkSelectedData(2);
                }


            }
        });

        radio_text.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    linier_addnotif_pilihdata.setVisibility(View.GONE);
                    linier_text.setVisibility(View.VISIBLE);
                    linier_url.setVisibility(View.GONE);
                }
            }
        });

        radio_kostum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    linier_addnotif_pilihdata.setVisibility(View.VISIBLE);
                    linier_text.setVisibility(View.GONE);
                    linier_url.setVisibility(View.GONE);
                    btn_addnotif_pilihdata.setText("Pilih Kostum Halaman");

                    // Same check for custom pages, code 3.
                    checkSelectedData(3);
                }
            }
        });
//BUTTON
        btn_addnotif_pilihdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With text, url or no radio checked there is nothing to search, so the click does
                // nothing.
                if(getUrutan()==null) return;

                // DataSearch gets the label and type code of the radio checked now; the listener
                // below receives the chosen item's id and display text.
                DataSearch dataSearch = new DataSearch(getActivity(), getNameUrutan(), getUrutan());
                dataSearch.initialize();
                dataSearch.setListenerData(new OnDataSearchSet() {
                    @Override
                    public void onCancelSearch() {

                    }

                    @Override
                    public void onDataSelected(String id, String data) {
                        ID_DATA_SELECTED = id;
                        // The type is read when the item is chosen, so it follows whichever pick
                        // radio is checked at that moment.
                        TYPE_DATA_SELECTED = getUrutan();
                        txtnama_addnotif_pilihdata.setText(getNameUrutan() + " : " + data);
                        txtnama_addnotif_pilihdata.setVisibility(View.VISIBLE);
                    }
                });

            }
        });

    }

    /**
     * Returns Integer so that null can mean text, url or no radio checked.
     */
    private Integer getUrutan(){
        // 1 : produk
        // 2 : kategori
        // 3 : kostum
        if(radio_produk.isChecked()) return 1;
        else if(radio_kategori.isChecked()) return 2;
        else if(radio_kostum.isChecked()) return 3;
        else return null;
    }

    /**
     * Maps the pick type to the label used on the search and in the pick summary; returns "" when
     * no pick radio is checked.
     */
    private String getNameUrutan(){
        if(getUrutan()==null) return "";
        switch (getUrutan()){
            case 1:
                return "Produk";
            case 2:
                return "Kategori";
            case 3:
                return "Kostum Halaman";
            default:
                return "";
        }
    }

    /**
     * With no pick made yet, the label's visibility is left as it is. Otherwise it shows only when
     * the pick matches the newly checked type, so a category pick is hidden after switching to
     * products.
     */
    private void checkSelectedData(int urutan){
        if(TYPE_DATA_SELECTED!=null) {
            if(TYPE_DATA_SELECTED == urutan){
                txtnama_addnotif_pilihdata.setVisibility(View.VISIBLE);
            }else {
                txtnama_addnotif_pilihdata.setVisibility(View.GONE);
            }
        }
    }

    private void initializeEditor(final View view){
        // Sets the editor height and inner padding, and a placeholder shown while the editor is
        // empty.
        mEditor.setEditorHeight(150);
        mEditor.setPadding(10, 10, 10, 10);
        mEditor.setPlaceholder("Masukkan deskripsi  disini...");

        mEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // fokus limits the toolbar highlight to clicks made while the editor has focus.
                // Losing focus turns all four style buttons white again and resets their flags.
                if (hasFocus) {
                    fokus = true;

                } else {
                    fokus = false;
                    bold.setColorFilter(Color.WHITE);
                    italic.setColorFilter(Color.WHITE);
                    underline.setColorFilter(Color.WHITE);
                    strikethrough.setColorFilter(Color.WHITE);
                    bold_cek = italic_cek = underline_cek = strikethrough_cek = false;
                }
            }
        });

        // The editor always toggles bold, but the tint changes only while the editor is focused.
        // The tint is tracked locally, not read from the editor: two focused clicks go yellow,
        // then white, leaving bold_cek false.
        bold = view.findViewById(R.id.action_bold);
        bold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setBold();
                if(fokus){
                    bold.setColorFilter(bold_cek? Color.WHITE : Color.YELLOW);
                    bold_cek = !bold_cek;
                }
            }
        });

        // Same behaviour for italic.
        italic = view.findViewById(R.id.action_italic);
        italic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setItalic();
                if(fokus){
                    italic.setColorFilter(italic_cek? Color.WHITE : Color.YELLOW);
                    italic_cek = !italic_cek;
                }
            }
        });

        // Same behaviour for underline.
        underline = view.findViewById(R.id.action_underline);
        underline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setUnderline();
                if(fokus){
                    underline.setColorFilter(underline_cek ? Color.WHITE : Color.YELLOW);
                    underline_cek = !underline_cek;
                }
            }
        });

        // Undo, redo, indent, outdent and the alignment buttons only forward to the editor and
        // keep no highlight state.
        view.findViewById(R.id.action_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.undo();
            }
        });

        view.findViewById(R.id.action_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.redo();
            }
        });

        view.findViewById(R.id.action_indent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setIndent();
            }
        });

        view.findViewById(R.id.action_outdent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setOutdent();
            }
        });

        view.findViewById(R.id.action_align_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignLeft();
            }
        });

        view.findViewById(R.id.action_align_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignCenter();
            }
        });

        view.findViewById(R.id.action_align_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignRight();
            }
        });

        // Same tint toggling as bold, for strikethrough.
        strikethrough = view.findViewById(R.id.action_strikethrough);
        strikethrough.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setStrikeThrough();
                if(fokus){
                    strikethrough.setColorFilter(strikethrough_cek ? Color.WHITE : Color.YELLOW);
                    strikethrough_cek = !strikethrough_cek;
                }
            }
        });

        // Bullet and number list buttons also forward straight to the editor.
        view.findViewById(R.id.action_insert_bullets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setBullets();
            }
        });

        view.findViewById(R.id.action_insert_numbers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setNumbers();
            }
        });


        // The checks run in order and stop at the first failure, which shows an error or toast;
        // cek stays false unless every check passes.
        simpan_notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // map is filled only after validation and is final so that the confirmation listener
            // below can send it.
            Boolean cek = false;
            final HashMap<String, String> map = new HashMap<String, String>();
                if(TextUtils.isEmpty(judul.getText().toString())){
                    judul.setError("Masukkan judul notifikasi");
                    judul.requestFocus();

                }else if(TextUtils.isEmpty(isi_notif.getText().toString())){
                    isi_notif.setError("Masukkan isi notifikasi");
                    isi_notif.requestFocus();

                }else if(!radio_produk.isChecked() && !radio_kategori.isChecked() && !radio_text.isChecked() && !radio_url.isChecked() && !radio_kostum.isChecked()){
                    radio_text.setError("Pilih salah satu tujuan ketika notifikasi di klik");
                    radio_text.requestFocus();

                }else if(radio_text.isChecked() && TextUtils.isEmpty(mEditor.getHtml())){
                    mEditor.requestFocus();
                    Toasty.warning(getActivity(), "Masukkan isi halaman", Toast.LENGTH_LONG, true).show();
                }else if (radio_text.isChecked() && mEditor.getHtml().length()>400){
                    mEditor.requestFocus();
                    Toasty.warning(getActivity(), "Maksimal panjang teks ada adalah 400 huruf.", Toast.LENGTH_LONG, true).show();
                }else if(radio_url.isChecked() && TextUtils.isEmpty(url_txt.getText().toString())){
                    url_txt.setError("Masukkan url website tujuan");
                    url_txt.requestFocus();

                }else if(radio_url.isChecked() && !URLUtil.isHttpsUrl(url_txt.getText().toString())){
                    url_txt.setError("Masukkan url website berawalan https://");
                    url_txt.requestFocus();

                }else {
                    // Pick types must pass getFinalRadioStatus, while text and url have already
                    // been checked above and pass directly.
                    if(radio_produk.isChecked())
                        cek = getFinalRadioStatus(1);
                    else if(radio_kategori.isChecked())
                        cek = getFinalRadioStatus(2);
                    else if(radio_kostum.isChecked())
                        cek = getFinalRadioStatus(3);
                    else cek = true;
                }

                if(cek){
                    // The request map carries the endpoint address under "url" beside the form
                    // fields; final_tipe starts as "url" and the target branches below overwrite
                    // it for the other types.
                    String url = getString(R.string.endpoint)+"toko/notifikasi/simpan_notifikasi.php";
                    String final_tipe = "url";
                    map.put("url", url);
                    map.put("judul_notif", judul.getText().toString());
                    map.put("isi_notif", isi_notif.getText().toString());

                    // In broadcast mode, spinner position 0 sends id_user_send "0". Any later
                    // position sends "1" plus the id_ship of the membership at the same index in
                    // json_membership. If no JSONObject exists at that position, getJSONObject
                    // throws and the request falls back to "0".
                    if(id_user.equals("0")){
                        if(spinner_notif_ship.getSelectedItemPosition() == 0){
                            map.put("id_user_send", id_user);
                        }else {
                            map.put("id_user_send", "1");
                            try {
                                map.put("id_ship", json_membership.getJSONObject(spinner_notif_ship.getSelectedItemPosition()).optString("id_ship"));
                            }catch (JSONException e){
                                map.put("id_user_send", "0");
                            }
                        }
                    }else {
                        map.put("id_user_send", id_user);
                    }

                    // The tipe_tujuan values set here ("text", "url", "kategori", "kostum",
                    // "barang") are the ones onStart switches on for duplicates. For the pick
                    // types, tujuan carries the picked id.
                    if(radio_text.isChecked()){
                        map.put("tujuan", mEditor.getHtml());
                        final_tipe = "text";

                    }else if(radio_url.isChecked()){
                        map.put("tujuan", url_txt.getText().toString());

                    }else if(radio_kategori.isChecked()){
                        final_tipe = "kategori";
                        map.put("tujuan", ID_DATA_SELECTED);

                    }else if(radio_kostum.isChecked()){
                        final_tipe = "kostum";
                        map.put("tujuan", ID_DATA_SELECTED);

                    }else if(radio_produk.isChecked()){
                        final_tipe = "barang";
                        map.put("tujuan", ID_DATA_SELECTED);
                    }else {
                        final_tipe = null;
                    }

                    map.put("tipe_tujuan", final_tipe);

                    // Nothing is sent until the positive button is pressed. The request uses
                    // service code 3 with this dialog as listener, so its result comes back
                    // through onTaskCompleted, and the progress dialog is shown right after the
                    // request starts.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Kirim sekarang?")
                            .setMessage(alert)
                            .setPositiveButton("Kirim Notifikasi", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    new HttpRequesterNew(getActivity(), map, 3, DialogAddNotif.this);
                                    GueUtils.showSimpleProgressDialog(getActivity(), "", "Mengirim notifikasi...", false);
                                 }
                            })
                            .setNegativeButton("Batal", null)
                            .setIcon(R.drawable.ic_info_outline_48px)
                            .show();
                }
            }
        });
    }

    /**
     * A timeout is ignored: no callback is made and the dialog stays open.
     */
    @Override
    public void onTimeOut(int servicecode) {}
}
