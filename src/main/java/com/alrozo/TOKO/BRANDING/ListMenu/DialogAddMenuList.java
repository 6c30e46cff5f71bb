/*
 * Collects one new menu entry in a non-cancelable custom dialog: a title, an icon chosen through
 * DialogIcon, and an action picked from the spinner. Spinner positions 1 to 3 also need a target
 * id found through DataSearch. showDialog must run first, because it inflates the layout and
 * assigns the view fields that initialize then wires. On apply, the entry is checked, built as a
 * list_listmenu and handed to the OnNewListAdded callback. The tipe given to the constructor goes
 * with it, and the receiver uses it to choose which list the entry joins.
 */
package com.alrozo.TOKO.BRANDING.ListMenu;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.alrozo.DASHBOARD.MyListView;
import com.alrozo.OnDataSearchSet;
import com.alrozo.R;
import com.alrozo.SEARCH.DataSearch;
import com.alrozo.TOKO.BRANDING.Branding;
import com.alrozo.TOKO.ICON_BROWSER.DialogIcon;
import com.alrozo.TOKO.ICON_BROWSER.OnIconSelected;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.LinkedHashMap;

public class DialogAddMenuList implements OnIconSelected {

    /**
     * Starts empty, so applying is refused until OnIconSelected stores a picked icon path.
     */
    String path_icon = "";
    /**
     * The index of each label is what gets saved as the entry's tujuan; indices 1, 2 and 3 are the
     * ones that need a target id.
     */
    String[] spinner_tombol = new String[]{"Tidak ada aksi", "Produk", "Kategori", "Kostum halaman", "Voucher", "Keranjang belanja", "Informasi akun", "Alamat", "Diskusi/chat", "Favorit", "Top up", "Riwayat saldo", "Halaman kami", "Kontak kami", "Peraturan Toko", "Pengaturan", "Tentang", "Keluar Aplikasi", "Program Referral", "Cek Update aplikasi", "Testimoni Aplikasi", "Notifikasi Olshop", "Privacy Policy", "Info Poin Member"};
    Activity activity;
    OnNewListAdded onNewListAdded;
    /**
     * Passed back unchanged with each new entry; the receiver uses it to pick the destination
     * list.
     */
    int tipe;
    EditText judul_menu;
    ImageView menu_icon;
    Spinner spinner_iconmenu;
    Button terapkan_menu,batal_menu;
    /**
     * Target id from DataSearch; null while none is chosen, and set to an empty string by
     * checkfirst for actions that need no target.
     */
    String id_tujuan;
    LinkedHashMap<Integer, String> hasil;
    Dialog DialogMenu;
    public DialogAddMenuList(Activity activity, OnNewListAdded onNewListAdded, int tipe) {
        this.activity = activity;
        this.onNewListAdded = onNewListAdded;
        this.tipe = tipe;

    }

    MyListView list_data_pop;

    public void showDialog() {
        DialogMenu = new Dialog(activity);
        DialogMenu.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = activity.getLayoutInflater();
        View inflate = inflater.inflate(R.layout.dialog_add_kostumlistakun, null);

        judul_menu = inflate.findViewById(R.id.judul_menu);
        menu_icon = inflate.findViewById(R.id.menu_icon);
        spinner_iconmenu = inflate.findViewById(R.id.spinner_iconmenu);
        terapkan_menu = inflate.findViewById(R.id.terapkan_menu);
        batal_menu = inflate.findViewById(R.id.batal_menu);
        DialogMenu.setContentView(inflate);
        DialogMenu.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses don't close it, so the dialog ends only through the cancel button or a
        // successful apply.
        DialogMenu.setCancelable(false);

        DialogMenu.show();

        // Runs after the view fields are assigned above; calling it earlier would hit null views.
        initialize();


    }

    private void initialize() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, spinner_tombol);
        spinner_iconmenu.setAdapter(dataAdapter);
        batal_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogMenu.dismiss();
            }
        });
        terapkan_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order: title, then icon, then target, and the first failing one
                // stops the apply with its own message.
                if (TextUtils.isEmpty(judul_menu.getText().toString())) {
                    judul_menu.setError("Silahkan masukkan judul menu");
                    judul_menu.requestFocus();
                } else if (path_icon == null || TextUtils.isEmpty(path_icon)) {
                    Toasty.error(activity, "Silahkan pilih icon terlebih dulu").show();
                } else {
                    if (checkfirst()) {
                        onNewListAdded.onNewMenuAdded(checkOK(), tipe);
                        DialogMenu.dismiss();
                    }else{
                        Toasty.error(activity, "Tujuan anda belum diset, silahkan set tujuan ulang.").show();
                    }

                }

            }
        });
        menu_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogIcon dialogku = new DialogIcon();
                dialogku.setIconListener(DialogAddMenuList.this);
                // The cast requires the hosting activity to be a Branding, since the icon browser
                // is shown through its support fragment manager.
                dialogku.show(((Branding)activity).getSupportFragmentManager(), "geticon");
            }
        });
        spinner_iconmenu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Choosing position 1, 2 or 3 opens a search for a target, passing the label and
                // the position; any other choice drops a previously found target id.
                switch (i) {
                    case 1:
                    case 2:
                    case 3:

                        klikSpinner(spinner_iconmenu.getItemAtPosition(i).toString(), i);

                        break;
                    default:
                        id_tujuan = null;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * For positions 1 to 3 the entry is valid only once a non-empty target id was chosen; for
     * every other position the id is replaced with an empty string and the entry passes.
     */
    private Boolean checkfirst() {

        int i = spinner_iconmenu.getSelectedItemPosition();
        switch (i) {
            case 1:
            case 2:
            case 3:
                if (id_tujuan==null || id_tujuan.equals("")) {
                    return false;
                } else {
                    return true;
                }
            default:

                id_tujuan = "";
                return true;
        }
    }

    private list_listmenu checkOK() {

        // The selected spinner position is stored as tujuan, so saved entries refer to actions by
        // their index in spinner_tombol.
        return new list_listmenu(judul_menu.getText().toString(), path_icon, spinner_iconmenu.getSelectedItemPosition(),id_tujuan);

    }

    /**
     * The tipe parameter here receives the spinner position, not the field of the same name.
     */
    private void klikSpinner(String choose, int tipe) {
        DataSearch dataSearch = new DataSearch(activity, choose, tipe);
        dataSearch.initialize();
        dataSearch.setListenerData(new OnDataSearchSet() {
            @Override
            public void onDataSelected(String d_id, String text) {
                id_tujuan = d_id;
            }

            @Override
            public void onCancelSearch() {
                // Resetting to position 0 makes the spinner listener take its default branch,
                // which clears any target id.
                spinner_iconmenu.setSelection(0);
            }
        });
    }

    @Override
    public void OnIconSelected(String path) {
        // Shows the picked icon as a preview and records its path for the new entry.
        Picasso.with(activity).load(path).into(menu_icon);
        path_icon = path;
    }
}
