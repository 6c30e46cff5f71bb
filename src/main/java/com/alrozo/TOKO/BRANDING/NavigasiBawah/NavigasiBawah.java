/*
 * Runs a full-screen dialog in which a store owner edits the app's bottom navigation bar: which
 * menu items it shows, in what order, and in what colors. navigasiClassArrayList is the single
 * shared model. The RecyclerView adapter, the add/edit callbacks, drag reordering and deleteItem
 * all change it, and invalidateView then rebuilds the BottomNavigationView preview from it. On the
 * first onStart the saved setup is fetched with request code 2, and the save button posts the list
 * and colors with request code 1. onTaskCompleted tells the two replies apart by that code.
 * Default items are placed in onCreateView so the preview is never empty while the fetch is
 * running.
 */
package com.alrozo.TOKO.BRANDING.NavigasiBawah;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.APLIKASI.VERIFIKASI.IdentifikasiAcitivity;
import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.DialogInformasiTips;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;
import com.alrozo.colorpicker.ColorPickerDialogMaterial;
import com.alrozo.colorpicker.ColorPickerSwatch;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigasiBawah extends DialogFragment implements AsyncTaskCompleteListener, onNavBawahEdited {

    /**
     * Live preview of the bar. Every change to the list or the colors is drawn here, so the user
     * sees the result before saving.
     */
    BottomNavigationView hasil_navigasi_bawah;
    RecyclerView recycle_navigasi_bawah;
    RecyclerNavigasiBawah adapter;
    Button btn_add_navigasi_bawah;
    Button setting_warna_bawah;
    Button reset_warna;
    /**
     * Holds the color fields. It is collapsed or expanded by the setting_warna_bawah button.
     */
    ExpandableLayout layout_lanjutan_nav_bawah;
    /**
     * These fields hold "#RRGGBB" strings. They are what the user sees, what setTextColor reads
     * back, and what is posted on save, where an empty field is left out of the request.
     */
    EditText edit_nav_bawah_background,
            edit_nav_bawah_warna_icon,
            edit_nav_bawah_warna_icon_mati;

    ImageView simpan_navigasi;

    /**
     * onStart runs again each time the fragment comes back to the foreground. This flag makes the
     * server fetch happen only once per fragment instance.
     */
    Boolean loaded = false;

    /**
     * Order in this list is the menu order. Index i here matches menu item i in the preview and
     * row i in the adapter.
     */
    ArrayList<NavigasiClass> navigasiClassArrayList;

    /**
     * When checked, icon tinting is removed so downloaded icons keep their own colors. Its state
     * is also posted on save as use_color.
     */
    CheckBox edit_nav_useoriginalcolor;

    /**
     * Picasso holds its Targets only weakly. Keeping them here keeps each download's callback
     * reachable until it ends, and lets invalidateView cancel any still in flight.
     */
    final Set<Target> pendingTargets = new HashSet<Target>();


    /**
     * Finds the views, seeds the four default items, sets up the adapter, drag handling and every
     * button listener, then returns the inflated layout.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.a_dialog_navigasibawah, container, false);

        ImageButton tutup = (ImageButton) root.findViewById(R.id.button_close);
        simpan_navigasi = (ImageView) root.findViewById(R.id.simpan_navigasi);
        hasil_navigasi_bawah = (BottomNavigationView) root.findViewById(R.id.hasil_navigasi_bawah);
        recycle_navigasi_bawah = (RecyclerView) root.findViewById(R.id.recycle_navigasi_bawah);
        btn_add_navigasi_bawah = (Button) root.findViewById(R.id.btn_add_navigasi_bawah);
        setting_warna_bawah = (Button) root.findViewById(R.id.setting_warna_bawah);
        layout_lanjutan_nav_bawah = root.findViewById(R.id.layout_lanjutan_nav_bawah);
        edit_nav_bawah_background = root.findViewById(R.id.edit_nav_bawah_background);
        edit_nav_bawah_warna_icon = root.findViewById(R.id.edit_nav_bawah_warna_icon);
        edit_nav_bawah_warna_icon_mati = root.findViewById(R.id.edit_nav_bawah_warna_icon_mati);

        navigasiClassArrayList = new ArrayList<>();

        tutup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The default items are shown until a loaded list_menu replaces them in onTaskCompleted.
        setDefaultNavigasi();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycle_navigasi_bawah.setLayoutManager(layoutManager);

        // The adapter gets this fragment so its rows can call back into deleteItem and the
        // onNavBawahEdited methods.
        adapter = new RecyclerNavigasiBawah(getActivity(),this );
        recycle_navigasi_bawah.setAdapter(adapter);

        btn_add_navigasi_bawah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Five items is the cap. A sixth add shows an explanation instead of opening the
                // add dialog.
                if (navigasiClassArrayList.size()>=5){

                    GueUtils.showInfo(getActivity(),"Komponen navigasi bawah hanya dapat menambahakan maksimal 5 menu.\n\nMenurut panduan Material Design android, merupakan praktisi yang kurang baik untuk menempatkan 5 menu pada " +
                            "navigasi bawah. Gunakan 3 sampai 4 menu yang benar-benar penting agar tidak membingungkan member anda.","");
                } else {
                    // Only premium accounts reach the add dialog. It receives the tujuan codes
                    // already in use, which getListOk builds while leaving out code 5, and the
                    // current original-color choice.
                    if (GueUtils.checkIfPremium(getActivity())){
                        DialogAddNavBawah dialog = new DialogAddNavBawah(getActivity(), NavigasiBawah.this, // <--- (listener)
                                getListOk(),
                                edit_nav_useoriginalcolor.isChecked());
                        dialog.showDialog();
                    }
                }
            }
        });


        setting_warna_bawah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_lanjutan_nav_bawah.toggle(true);
            }
        });

        // Attaches the color pickers to the three color fields.
        setNavBawahColorSetting();

        simpan_navigasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // checkAkun can veto the save. When it does, it shows its own dialog and
                    // nothing is sent.
                    if (checkAkun()){
                        // Each item becomes one JSON object. "action" is written only when true,
                        // and the colors only when not null. On load, optBoolean("action", false)
                        // and optString(..., null) read a missing key back as those same defaults.
                        JSONArray array = new JSONArray();
                        for (NavigasiClass nv: navigasiClassArrayList){
                            JSONObject menu = new JSONObject();
                            menu.put("judul",nv.getJudul());
                            menu.put("nilai",nv.getNilai());
                            menu.put("tujuan",nv.getTujuan());
                            menu.put("icon",nv.getUrl_icon());
                            if (nv.isAction()){
                                menu.put("action","true");
                            }
                            if (nv.getWarna_aktif()!=null){
                                menu.put("warna_aktif",nv.getWarna_aktif());
                            }
                            if (nv.getWarna_nonaktif()!=null){
                                menu.put("warna_nonaktif",nv.getWarna_nonaktif());
                            }
                            array.put(menu);
                        }

                        HashMap<String,String> parameter = new HashMap<>();
                        parameter.put("url",getString(R.string.endpoint) + "toko/branding/simpan_navbawah.php");
                        // An empty color field is left out of the request rather than sent as an
                        // empty string.
                        if (!TextUtils.isEmpty(edit_nav_bawah_background.getText().toString())){
                            parameter.put("background",edit_nav_bawah_background.getText().toString());
                        }

                        if (!TextUtils.isEmpty(edit_nav_bawah_warna_icon.getText().toString())){
                            parameter.put("icon_on",edit_nav_bawah_warna_icon.getText().toString());
                        }

                        if (!TextUtils.isEmpty(edit_nav_bawah_warna_icon_mati.getText().toString())){
                            parameter.put("icon_off",edit_nav_bawah_warna_icon_mati.getText().toString());
                        }

                        // Sent as the text "true" or "false". The load branch reads it back with
                        // optBoolean.
                        parameter.put("use_color", String.valueOf(edit_nav_useoriginalcolor.isChecked()));

                        parameter.put("list",array.toString());
                        // Request code 1 sends the reply to the save branch of onTaskCompleted,
                        // which closes the dialog on success.
                        new HttpRequesterNew(getActivity(),parameter,1, NavigasiBawah.this);
                        GueUtils.showSimpleProgressDialog(getActivity(),"","Silahkan tunggu",false);
                    }

                } catch (Exception e){

                }
            }
        });

        reset_warna = root.findViewById(R.id.reset_warna);
        reset_warna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the fields and checkbox are cleared, and the preview keeps its current
                // colors until the setup is saved and reloaded. Clearing the fields first matters:
                // if the box was checked, setChecked(false) fires the listener added after
                // loading, and that listener reapplies colors from the now empty fields, giving
                // white for both states.
                edit_nav_bawah_background.setText("");
                edit_nav_bawah_warna_icon.setText("");
                edit_nav_bawah_warna_icon_mati.setText("");
                edit_nav_useoriginalcolor.setChecked(false);
                Toasty.success(getActivity(),"Navigasi telah direset. Klik icon centang untuk menyimpan.",Toast.LENGTH_LONG).show();

            }
        });

        Button reset = root.findViewById(R.id.rest_navigasi_bawah);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Reset Navigasi")
                        .setMessage("Apa anda yakin ingin mereset ulang navigasi utama ke pengaturan awal?\nPengaturan navigasi yang anda lakukan akan hilang.")
                        .setPositiveButton("Reset Navigasi", (dialog, which) -> {
                            // The dialog may have closed while the confirmation was open. In that
                            // case nothing is touched.
                            if (isVisible() && navigasiClassArrayList!=null) {
                                edit_nav_useoriginalcolor.setChecked(false);
                                navigasiClassArrayList.clear();
                                hasil_navigasi_bawah.getMenu().clear();
                                // The list and menu were just emptied, so setDefaultNavigasi adds
                                // exactly the four defaults back to both. performClick then also
                                // clears the color settings.
                                setDefaultNavigasi();
                                adapter.notifyDataSetChanged();
                                reset_warna.performClick();
                            }
                        })
                        .setNegativeButton("Batal",null)
                        .setIcon(R.drawable.ic_warning_48px)
                        .show();

            }
        });
        // The checkbox is looked up only after this point. Every use of it above sits inside a
        // listener, so it is only read after this method has returned.
        setItemTouch();

        edit_nav_useoriginalcolor = root.findViewById(R.id.edit_nav_useoriginalcolor);
        return root;
    }

    /**
     * Maps each field to a picker slot: 0 for the background, 1 for the active icon/text color, 2
     * for the inactive one.
     */
    private void setNavBawahColorSetting() {
        edit_nav_bawah_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcolorpicker(0, edit_nav_bawah_background);
            }
        });
        edit_nav_bawah_warna_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcolorpicker(1, edit_nav_bawah_warna_icon);
            }
        });

        edit_nav_bawah_warna_icon_mati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcolorpicker(2, edit_nav_bawah_warna_icon_mati);
            }
        });

    }

    /**
     * Opens a 4-column palette built from R.array.warna, with its first entry preselected, through
     * the activity's framework FragmentManager. The chosen color is applied to the preview at once
     * and written into textView as hex.
     */
    private void showcolorpicker(int pos, TextView textView) {
        ColorPickerDialogMaterial colorPicker = new ColorPickerDialogMaterial();
        final int[] mColors = getResources().getIntArray(R.array.warna);
        colorPicker.initialize(R.string.color_picker_default_title, mColors, mColors[0], 4, mColors.length, false);
        colorPicker.show(getActivity().getFragmentManager(), "warna_picker");
        colorPicker.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // Slot 0 only changes the preview background. Slots 1 and 2 rebuild a two-state
                // list that pairs the new color with the other field's current value.
                if (pos==0){
                    hasil_navigasi_bawah.setBackgroundColor(color);
                } else if (pos==1){
                    // ColorStateList returns the color of the first state set that matches. An
                    // unchecked item matches the -state_checked row, and the checked (selected)
                    // item matches the second.
                    int[][] states = new int[][] {
                            new int[] { -android.R.attr.state_checked }, // unchecked
                            new int[] {  android.R.attr.state_checked }  // checked
                    };

// Creating a ColorStateList based on state images and a color
                    int[] colors = new int[] {
                            getColor(edit_nav_bawah_warna_icon_mati.getText().toString()),
                            color
                    };

                    ColorStateList myList = new ColorStateList(states, colors);
                    // With original colors on, only the text uses the new colors and the icons
                    // stay untinted.
                    if (edit_nav_useoriginalcolor.isChecked()){
                        hasil_navigasi_bawah.setItemIconTintList(null);
                    } else {
                        hasil_navigasi_bawah.setItemIconTintList(myList);
                    }
                    hasil_navigasi_bawah.setItemTextColor(myList);

                } else if (pos==2){
                    int[][] states = new int[][] {
                            new int[] { -android.R.attr.state_checked }, // unchecked
                            new int[] {  android.R.attr.state_checked }  // checked
                    };

// Creating a ColorStateList based on state images and a color
                    int[] colors = new int[] {color,
                            getColor(edit_nav_bawah_warna_icon.getText().toString())
                    };

                    ColorStateList myList = new ColorStateList(states, colors);
                    if (edit_nav_useoriginalcolor.isChecked()){
                        hasil_navigasi_bawah.setItemIconTintList(null);
                    } else {
                        hasil_navigasi_bawah.setItemIconTintList(myList);
                    }
                    hasil_navigasi_bawah.setItemTextColor(myList);
                }
                // The mask drops the alpha byte. For example, 0xFF2196F3 becomes "#2196F3", and
                // Color.WHITE (0xFFFFFFFF) becomes "#FFFFFF".
                String hex = String.format("#%06X", (0xFFFFFF & color));
                textView.setText(hex);
                // Opaque white would make the text invisible on a white field, so black is used
                // instead.
                if (color==Color.WHITE){
                    textView.setTextColor(Color.parseColor("#000000"));
                } else {
                    textView.setTextColor(color);
                }

            }
        });
    }


    /**
     * An empty or null field gives opaque white, so "" → 0xFFFFFFFF. Any other text goes to
     * Color.parseColor, which throws on malformed hex.
     */
    private int getColor(String hex ){
        if (hex ==null || TextUtils.isEmpty(hex) || hex.equals("")){
            return  Color.parseColor("#FFFFFF");
        }else { return  Color.parseColor(hex); }
    }


    /**
     * Applies saved or typed colors to the preview. The background is set only when non-empty. A
     * tint list is built when either icon color is present or useradius is true, with empty
     * entries becoming white through getColor. With useradius false and both icon colors empty,
     * the current tint is kept unless original colors are on. If a hex string is malformed,
     * parseColor throws and the rest of the method is skipped.
     */
    private void setTextColor(String background,
                              String hex_icon_on,
                              String hex_icon_off,
                              boolean useradius){
        try {
            if (!background.equals(""))
                hasil_navigasi_bawah.setBackgroundColor(Color.parseColor(background));
            if (!hex_icon_on.equals("") || !hex_icon_off.equals("") || useradius){
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}  // checked
                };
                int[] colors = new int[]{getColor(hex_icon_off), getColor(hex_icon_on)};
                ColorStateList myList = new ColorStateList(states, colors);
                if (edit_nav_useoriginalcolor.isChecked()){
                    hasil_navigasi_bawah.setItemIconTintList(null);
                } else {
                    hasil_navigasi_bawah.setItemIconTintList(myList);
                }
                hasil_navigasi_bawah.setItemTextColor(myList);
            } else {
                if (edit_nav_useoriginalcolor.isChecked()){
                    hasil_navigasi_bawah.setItemIconTintList(null);
                }
            }
        } catch (Exception e){

        }

    }


    /**
     * Collects the tujuan code of every current item except code 5, keeping list order and any
     * repeats. For example, items with codes 1, 5 and 4 give [1, 4].
     */
    public ArrayList<Integer> getListOk(){
        ArrayList<Integer> integers = new ArrayList<>();
        for (NavigasiClass navigasiClass:navigasiClassArrayList){
            if (navigasiClass.getTujuan()!=5){
                integers.add(navigasiClass.getTujuan());
            }
        }
        return integers;
    }

    /**
     * The defaults use tujuan codes 1 to 4, empty nilai, no colors and no action flag. Their
     * preview icons come straight from bundled drawables, not through checkIconDefault. Callers
     * must make sure the list and menu are empty first, or the defaults are added on top of what
     * is there.
     */
    private void setDefaultNavigasi(){
         navigasiClassArrayList.add(new NavigasiClass("Home","home",1,"",null,null,false));
         navigasiClassArrayList.add(new NavigasiClass("Jelajah","jelajah",2,"",null,null,false));
        navigasiClassArrayList.add(new NavigasiClass("Transaksi","transaksi",3,"",null,null,false));
        navigasiClassArrayList.add(new NavigasiClass("Akun","akun",4,"",null,null,false));
        hasil_navigasi_bawah.getMenu().add(0, 0, 0,navigasiClassArrayList.get(0).getJudul()).setIcon(R.drawable.ic_home_black_24dp);
        hasil_navigasi_bawah.getMenu().add(0, 0, 0,navigasiClassArrayList.get(1).getJudul()).setIcon(R.drawable.ic_dashboard_black_24dp);
        hasil_navigasi_bawah.getMenu().add(0, 0, 0,navigasiClassArrayList.get(2).getJudul()).setIcon(R.drawable.ic_swap_horiz_48px);
        hasil_navigasi_bawah.getMenu().add(0, 0, 0,navigasiClassArrayList.get(3).getJudul()).setIcon(R.drawable.ic_face_48px);

    }

    //FUNGSI TAMPILKAN FULLSCREEN

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }


    /**
     * Stretches the dialog window to the whole screen and, only on the first start, asks the
     * server for the saved setup.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog!=null){
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
        if (!loaded){
            HashMap<String,String> parameter = new HashMap<>();
            parameter.put("url",getString(R.string.endpoint) + "toko/branding/get_navigasibawah.php");
            // Request code 2 sends the reply to the load branch of onTaskCompleted.
            new HttpRequesterNew(getActivity(),parameter,2, NavigasiBawah.this);
            GueUtils.showSimpleProgressDialog(getActivity(),"","Silahkan tunggu",false);
            loaded = true;
        }



    }

    /**
     * Code 1 is the save reply: success closes the dialog, failure keeps it open with an error.
     * Code 2 is the load reply: it restores the list, the color fields and the checkbox, then
     * redraws the preview.
     */
    @Override
    public void onTaskCompleted(String response, int code) {
        if (code==1){
            if (GueUtils.cekStatusRespon(response)){
                dismiss();
                Toasty.success(getActivity(),"Perubahan berhasil disimpan",Toast.LENGTH_LONG).show();
            } else {
                Toasty.error(getActivity(),"Perubahan gagal disimpan, coba klik tombol \"Reset Navigasi\".",Toast.LENGTH_LONG).show();
            }
        } else if (code==2){
            try {
                JSONObject body = new JSONObject(response);
                if (body.optString("status").equals("ok")){
                    JSONObject data = body.optJSONObject("data");
                    if (data!=null){
                        if (data.has("data_json")){
                            // data_json arrives as a string that holds JSON, so it is parsed a
                            // second time.
                            JSONObject datajson = new JSONObject(data.optString("data_json"));
                            // A missing using_default_list counts as true, which keeps the default
                            // items. The colors below are restored in either case.
                            if (!datajson.optBoolean("using_default_list",true)){
                                if (datajson.has("list_menu")){
                                    JSONArray array = datajson.getJSONArray("list_menu");
                                    navigasiClassArrayList.clear();
                                    for (int i=0;i<array.length();i++){
                                        JSONObject objecct =  array.getJSONObject(i);
                                        navigasiClassArrayList.add(new NavigasiClass(objecct.optString("judul"),
                                                objecct.optString("icon"),
                                                objecct.optInt("tujuan"),
                                                objecct.optString("nilai"),
                                                objecct.optString("warna_aktif",null),
                                                objecct.optString("warna_nonaktif",null),
                                                objecct.optBoolean("action",false))
                                        );
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }


                            edit_nav_bawah_background.setText(datajson.optString("background",""));
                            edit_nav_bawah_warna_icon.setText(datajson.optString("icon_on",""));
                            edit_nav_bawah_warna_icon_mati.setText(datajson.optString("icon_off",""));
                            // The box is restored before its listener is attached. This way
                            // restoring the saved value does not pop up the info dialogs or re-run
                            // setTextColor.
                            edit_nav_useoriginalcolor.setChecked(datajson.optBoolean("use_color",false));
                            edit_nav_useoriginalcolor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // Each explanation appears once per key, as tracked by
                                    // theInfoNeverShown: one for switching original colors on and
                                    // one for switching them off.
                                    if (isChecked){
                                        if (GueUtils.theInfoNeverShown(getContext(),"info_user_orginal_on")){
                                            GueUtils.showInfo(getActivity(),"Icon navigasi anda akan menggunakan warna asli yang dimiliki gambar.\nAnda harus mencocokkan secara langsung antara warna background dan warna icon agar tetap kontras.","Gunakan warna asli icon");
                                        }
                                    } else {
                                        if (GueUtils.theInfoNeverShown(getContext(),"info_user_orginal_off")){
                                            showInfo();
                                        }
                                    }
                                    // useradius true forces a tint list to be rebuilt even when
                                    // both icon fields are empty. In that case both states become
                                    // white.
                                    setTextColor(edit_nav_bawah_background.getText().toString(),edit_nav_bawah_warna_icon.getText().toString(),edit_nav_bawah_warna_icon_mati.getText().toString(),true);
                                }
                            });

                            // Passing false means nothing is tinted unless saved icon colors
                            // exist. This keeps the view's own tint when none were stored.
                            setTextColor(datajson.optString("background",""),datajson.optString("icon_on",""),datajson.optString("icon_off",""),false);
                           // Rebuilds the preview from the list, whether that is the loaded one or
                           // the defaults.
                           invalidateView();

                        }
                    }
                }

                // The drag tip is shown once, even when the response was not "ok" or had no data.
                if (GueUtils.theInfoNeverShown(getContext(),"info_nav_bawah")){
                    new DialogInformasiTips(getActivity(),"Tips","Tekan, tahan, dan geser untuk mengubah posisi menu",R.raw.navigasiutama).showDialog();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Any request that times out, load or save, closes the dialog.
     */
    @Override
    public void onTimeOut(int code) {
        Toasty.warning(getActivity(),"Silahkan coba kembali").show();
        dismiss();
    }


    public ArrayList<NavigasiClass> getNavigasiClassArrayList() {
        return navigasiClassArrayList;
    }

    /**
     * An out-of-range position is ignored. Otherwise the row and the preview item at that index
     * are removed.
     */
    public void deleteItem(int position){
        if (navigasiClassArrayList.size()>position){
            navigasiClassArrayList.remove(position);
            adapter.notifyItemRemoved(position);
            invalidateView();
        }

    }

    /**
     * The action flag is cleared from every existing item first. After this only the incoming item
     * can carry it, so at most one item is flagged.
     */
    @Override
    public void onNavAdded(NavigasiClass navigasiClass) {
        clearActionFab();
        navigasiClassArrayList.add(navigasiClass);
        invalidateView();
        adapter.notifyItemInserted(navigasiClassArrayList.size()-1);
    }

    @Override
    public void onNavEdited(int pos ,NavigasiClass navigasiClass) {
        clearActionFab();
        // Replacing in place keeps the item's index, and with it the matching preview slot and
        // adapter row.
        navigasiClassArrayList.remove(pos);
        navigasiClassArrayList.add(pos, navigasiClass);
        invalidateView();
        adapter.notifyItemChanged(pos);
    }

    /**
     * Clears the action flag wherever it is set and refreshes only the rows that changed.
     */
    private void clearActionFab(){
        for (int i=0;i<navigasiClassArrayList.size();i++) {
            if (navigasiClassArrayList.get(i).isAction()){
                navigasiClassArrayList.get(i).setAction(false);
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Recreates every preview item in list order, using index i as the menu order.
     * checkIconDefault returning a non-zero drawable resource id means a built-in icon. Zero means
     * getUrl_icon is downloaded by loadBitmap into slot i.
     */
    private void invalidateView(){
        // Icons still downloading for the old menu are dropped, as their indexes no longer hold.
        for (Target target : pendingTargets) {
            Picasso.with(getActivity()).cancelRequest(target);
        }
        pendingTargets.clear();
        hasil_navigasi_bawah.getMenu().clear();
        for (int i=0;i<navigasiClassArrayList.size();i++) {
            hasil_navigasi_bawah.getMenu().add(0, 0, i, navigasiClassArrayList.get(i).getJudul());
            if (GueUtils.checkIconDefault(navigasiClassArrayList.get(i).getUrl_icon())!=0){
                hasil_navigasi_bawah.getMenu().getItem(i).setIcon(GueUtils.checkIconDefault(navigasiClassArrayList.get(i).getUrl_icon()));
            } else {
                loadBitmap(navigasiClassArrayList.get(i).getUrl_icon(),i);
            }
        }
    }


    /**
     * Verification status 3 or 4 may save any layout. Other accounts must keep an item with tujuan
     * 4 (the "Akun" destination). If it is missing, a dialog offering verification is shown and
     * false is returned right away, without waiting for the user's choice.
     */
    private boolean checkAkun(){
        int statusVerified = GueUtils.getStatusVerified(getActivity());
        if (statusVerified == 3 || statusVerified == 4) {
            return true;
        } else {
            boolean check = false;
            for (int i=0;i<navigasiClassArrayList.size();i++) {
                if(navigasiClassArrayList.get(i).getTujuan()==4){
                    check = true;
                }
            }


            if (!check){
                new AlertDialog.Builder(getActivity())
                        .setMessage("Untuk menghilangkan menu \"Akun\", anda harus melakukan verifikasi identitas terlebih dulu")
                        .setPositiveButton("Verifikasi", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity(), IdentifikasiAcitivity.class);
                                getActivity().startActivity(intent);
                            }
                        })
                        .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }

            return check;
        }
    }



    /**
     * Items can only be dragged up and down, and swiping is turned off by passing 0 for the swipe
     * flags.
     */
    private void setItemTouch(){
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Gives a 50 ms vibration, using VibrationEffect on API 26 and above and the older
                // duration call below that.
                Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                }else{
                    v.vibrate(50);
                }

                return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // ItemTouchHelper calls this once for each neighbour the dragged row passes.
                // Swapping pairs one step at a time walks the item along: dragging row 0 to row 2
                // gives swap(0,1), then swap(1,2).
                int origin = viewHolder.getAdapterPosition();
                int tujuan = target.getAdapterPosition();
                Collections.swap(navigasiClassArrayList, origin, tujuan);
                navigasiClassArrayList.trimToSize();
                adapter.notifyItemMoved(origin, tujuan);
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }

            // Greys the card while it is being dragged. clearView restores white once the drag
            // ends.
            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG){
                    ((CardView)viewHolder.itemView).setCardBackgroundColor(Color.LTGRAY);
                }
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                ((CardView)viewHolder.itemView).setCardBackgroundColor(Color.WHITE);
                // The preview is rebuilt once, after the drop, rather than on every swap step.
                invalidateView();
            }
        });
        itemTouchHelper.attachToRecyclerView(recycle_navigasi_bawah);
    }

    /**
     * Shows a title-less info dialog from dialog_info_iconhome with a "Tutup" button that closes
     * it. The transparent window background lets the layout's own shape show.
     */
    private void showInfo() {
        final Dialog welcomep = new Dialog(getActivity());
        welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater factory = getActivity().getLayoutInflater();
        final View textEntryView = factory.inflate(R.layout.dialog_info_iconhome, null);
        Button btnkontak = (Button) textEntryView.findViewById(R.id.oke_infobtn);
        btnkontak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                welcomep.dismiss();
            }
        });
        btnkontak.setText("Tutup");
        welcomep.setContentView(textEntryView);
        welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        welcomep.show();
    }


    /**
     * Each download gets its own target that remembers its menu slot. Adding it to pendingTargets
     * keeps it from being collected before Picasso delivers to it.
     */
    private void loadBitmap(String link, int which_image){
        BitmapTarget target = new BitmapTarget(which_image);
        pendingTargets.add(target);
        Picasso.with(getActivity()).load(link).into(target);
    }

    /**
     * tipe is the menu index captured when the request started. invalidateView cancels the
     * download when it rebuilds the menu; a bitmap that arrives after the dialog has closed, or
     * after a reset left fewer items, is dropped.
     */
    private class BitmapTarget implements Target {

        int tipe;
        public BitmapTarget(int tipe) {
            this.tipe = tipe;
        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // Sets the icon only while the fragment is attached and the slot still exists in the
            // menu.
            if (isAdded() && tipe < hasil_navigasi_bawah.getMenu().size()) {
                BitmapDrawable itemrekom = new BitmapDrawable(getResources(), bitmap);
                hasil_navigasi_bawah.getMenu().getItem(tipe).setIcon(itemrekom);
            }
            // The target removes itself from pendingTargets whether the load succeeds or fails, so
            // finished downloads are not kept.
            pendingTargets.remove(this);
        }

        @Override
        public void onBitmapFailed(final Drawable errorDrawable) {
            pendingTargets.remove(this);
        }

        @Override
        public void onPrepareLoad(final Drawable placeHolderDrawable) {

        }
    }

}
