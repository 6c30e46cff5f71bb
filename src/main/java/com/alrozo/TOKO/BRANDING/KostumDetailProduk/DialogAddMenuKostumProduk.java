/*
 * Shows a plain Dialog that collects one custom menu entry (a title, an optional icon and a
 * destination action) and hands the finished entry to an OnNewListMenuAdded callback. showDialog
 * inflates the views, shows the dialog and only then calls initialize, so every listener is wired
 * to views that already exist. Spinner positions 1 to 3 need a target id, which comes back
 * asynchronously from a DataSearch picker into id_tujuan. Apply validates the title and that
 * target, builds a list_menu_kostum_produk from the current fields and closes the dialog.
 */
package com.alrozo.TOKO.BRANDING.KostumDetailProduk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.alrozo.OnDataSearchSet;
import com.alrozo.R;
import com.alrozo.SEARCH.DataSearch;
import com.alrozo.TOKO.BRANDING.Branding;
import com.alrozo.TOKO.ICON_BROWSER.DialogIcon;
import com.alrozo.TOKO.ICON_BROWSER.OnIconSelected;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

public class DialogAddMenuKostumProduk implements OnIconSelected{
    Activity activity;
    Dialog DialogMenu;
    EditText judul_menu;
    ImageView menu_icon_kostumproduk;
    Spinner spinner_iconmenu;
    Button terapkan_menu, batal_menu;
    CheckBox checkbox_kostumproduk_showicon;
    LinearLayout linier_kostumproduk_icon;

    /**
     * Both stay null until the user picks an icon or a search result. path_icon is cleared again
     * when the icon checkbox is unchecked, and id_tujuan is cleared when the spinner moves off
     * positions 1 to 3.
     */
    String path_icon = null, id_tujuan = null;
    OnNewListMenuAdded  OnNewListMenuAdded;

    /**
     * The entry's tujuan is the index into this array, not the label. Indices 1, 2 and 3 are the
     * only ones that need a target id. Their labels are also passed to DataSearch as its title.
     */
    String[] spinner_tombol = {
            "Tidak ada aksi",
            "Produk",
            "Kategori",
            "Kostum halaman",
            "Voucher",
            "Keranjang belanja",
            "Alamat",
            "Diskusi/chat",
            "Favorit",
            "TopUp"};


    /**
     * Only stores the host and the callback; no view exists until showDialog runs.
     */
    public DialogAddMenuKostumProduk(Activity activity, OnNewListMenuAdded OnNewListMenuAdded) {
        this.activity = activity;
        this.OnNewListMenuAdded = OnNewListMenuAdded;
    }

    public void showDialog(){
        DialogMenu = new Dialog(activity);
        // requestFeature has to run before setContentView below, because Android rejects window
        // features once content has been added.
        DialogMenu.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_add_menukostumproduk, null);

        judul_menu = view.findViewById(R.id.judul_menu);
        menu_icon_kostumproduk = view.findViewById(R.id.menu_icon_kostumproduk);
        spinner_iconmenu = view.findViewById(R.id.spinner_iconmenu);
        terapkan_menu = view.findViewById(R.id.terapkan_menu);
        batal_menu = view.findViewById(R.id.batal_menu);
        checkbox_kostumproduk_showicon = view.findViewById(R.id.checkbox_kostumproduk_showicon);
        linier_kostumproduk_icon = view.findViewById(R.id.linier_kostumproduk_icon);

        DialogMenu.setContentView(view);
        // The window background is made transparent so that only the inflated layout's own
        // background is drawn.
        DialogMenu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close the dialog; only the cancel button or a
        // successful apply dismisses it.
        DialogMenu.setCancelable(false);
        DialogMenu.show();

        initialize();
    }

    private void initialize(){

        //MASUKKAN SPINNER ADAPTER
        ArrayAdapter<String> adapterd = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, spinner_tombol);
        spinner_iconmenu.setAdapter(adapterd);

        batal_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogMenu.dismiss();
            }
        });

        terapkan_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty title stops the apply here, before the destination check runs.
                if (TextUtils.isEmpty(judul_menu.getText().toString())){
                    judul_menu.setError("Silahkan masukkan nama menu");
                    judul_menu.requestFocus();
                }else{
                    // The entry is delivered to the callback before dismiss, so the parent list
                    // already holds it when the dialog closes.
                    if (checkfirst()){
                        OnNewListMenuAdded.OnNewListAdded(checkOK());
                        DialogMenu.dismiss();
                    }else{
                        Toasty.error(activity, "Tujuan anda belum diset, silahkan set tujuan ulang.").show();
                    }
                }
            }
        });

        menu_icon_kostumproduk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogIcon dialogIcon = new DialogIcon();
                dialogIcon.setIconListener(DialogAddMenuKostumProduk.this);
                // The host activity is cast to Branding to reach its fragment manager, so a
                // different host activity would throw ClassCastException here.
                dialogIcon.show(((Branding)activity).getSupportFragmentManager(), "geticon");
            }
        });

        spinner_iconmenu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // For example, choosing "Kategori" calls klikSpinner("Kategori", 2). Every other
                // position, including 0, drops any id picked earlier.
                if (i == 1 || i == 2 || i == 3){
                    klikSpinner(spinner_iconmenu.getItemAtPosition(i).toString(), i);
                }else{
                    id_tujuan = null;
                }
            }
            @Override public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        checkbox_kostumproduk_showicon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    linier_kostumproduk_icon.setVisibility(View.VISIBLE);
                }else{
                    // Unchecking clears the stored path, so the entry is saved without an icon,
                    // although the preview image keeps the last loaded picture.
                    path_icon = null;
                    linier_kostumproduk_icon.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns false only for positions 1 to 3 whose id is null or empty. Every other position
     * clears id_tujuan and passes; for example, position 5 passes with a null id.
     */
    private Boolean checkfirst(){
            Integer tujuan = spinner_iconmenu.getSelectedItemPosition();
        if (tujuan == 1 || tujuan == 2 || tujuan == 3){
            if (id_tujuan == null){
                return false;
            }else{
                if (id_tujuan.equals("")){
                    return false;
                }else{
                    return true;
                }
            }
        }else{
            id_tujuan = null;
            return true;
        }

    }

    /**
     * tujuan is the spinner index at the moment apply is pressed, and id_tujuan is whatever the
     * last search returned.
     */
    private list_menu_kostum_produk checkOK(){
        return new list_menu_kostum_produk(judul_menu.getText().toString(), path_icon, spinner_iconmenu.getSelectedItemPosition(), id_tujuan);
    }

    @Override
    public void OnIconSelected(String path_icon) {
        Picasso.with(activity).load(path_icon).into(menu_icon_kostumproduk);
        this.path_icon = path_icon;
    }

    /**
     * The result arrives through the listener, not as a return value. Cancelling resets the
     * spinner to 0, which fires onItemSelected again and clears id_tujuan.
     */
    private void klikSpinner(String judulnya, Integer lihatcategori){
        DataSearch dataSearch = new DataSearch(activity,judulnya,lihatcategori);
        dataSearch.initialize();
        dataSearch.setListenerData(new OnDataSearchSet() {
            @Override
            public void onDataSelected(String id, String nama_fitur) {
                id_tujuan = id;
            }

            @Override
            public void onCancelSearch() {
                spinner_iconmenu.setSelection(0);
            }
        });
    }
}
