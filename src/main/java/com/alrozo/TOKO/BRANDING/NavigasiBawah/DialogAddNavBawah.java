/*
 * Builds and runs a modal dialog that adds or edits one bottom-navigation entry. Each entry has a
 * name, a destination picked from a spinner, an icon and, optionally, an action-button look with
 * active and inactive colors. The constructor used sets the mode: with a position and an existing
 * entry the form is prefilled and saving calls onNavEdited, otherwise saving calls onNavAdded.
 * showDialog must run first, because it creates the dialog and finds the views that every other
 * method and listener reads. The listeners share their state through fields: url_image holds the
 * chosen icon, id_tujuan the custom-page id and stateFab the preview button's next activated
 * state.
 */
package com.alrozo.TOKO.BRANDING.NavigasiBawah;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.alrozo.GueUtils;
import com.alrozo.OnDataSearchSet;
import com.alrozo.R;
import com.alrozo.SEARCH.DataSearch;
import com.alrozo.TOKO.BRANDING.Branding;
import com.alrozo.TOKO.ICON_BROWSER.DialogIcon;
import com.alrozo.TOKO.ICON_BROWSER.OnIconSelected;
import com.alrozo.colorpicker.ColorPickerDialogMaterial;
import com.alrozo.colorpicker.ColorPickerSwatch;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class DialogAddNavBawah
{

    private Dialog dialogNavigasiBawah;
    private Activity activity;
    private Spinner spinner_nav_bawah;
    private EditText edit_nama_navigasi;
    private onNavBawahEdited onNavBawahEdited;
    private ImageView icon_nav_bawah;
    /**
     * Stays null in add mode; a non-null value, together with navEdit, selects edit mode.
     */
    private Integer posisi=null;
    NavigasiClass navEdit;
    /**
     * Null until an icon is picked or copied from the edited entry; saving refuses null and any
     * value that validateImage rejects.
     */
    private String url_image=null;
    /**
     * Digits-only id of a custom page, required only when the spinner is at position 5 and cleared
     * whenever another position is selected.
     */
    private String id_tujuan=null;
    /**
     * Spinner positions are saved as the entry's tujuan code and match
     * NavigasiClass.getTujuanText: 0 means nothing chosen and 5 means a custom page.
     */
    private final String[] spinner_tombol = {"Pilih Aksi", "Home", "Jelajah", "Transaksi", "Akun", "Kostum halaman"};
    /**
     * Spinner positions already used by other entries; choosing one of them resets the spinner to
     * 0.
     */
    ArrayList<Integer> list_ok;
    private CheckBox check_action_navbawah;
    private FloatingActionButton fab_navbawah;
    private LinearLayout linier_fab_navbawah;
    EditText edit_action_nav_bawah_aktif,edit_action_nav_bawah_nonaktif;
    /**
     * Value given to the preview button's activated state on its next click, then flipped, so
     * clicks alternate between the inactive and active colors.
     */
    boolean stateFab=false;
    /**
     * Kept in a field because Picasso holds targets weakly, and a target with no other reference
     * could be collected before the bitmap arrives.
     */
    private Target fabTarget;
    /**
     * When true, or when the action option is checked, tapping the icon opens the icon browser
     * directly instead of showing the info dialog first.
     */
    private boolean isUsingDefaultColor;
    /**
     * Add-mode constructor; posisi and navEdit stay null.
     */
    public DialogAddNavBawah(Activity a, onNavBawahEdited onNavBawahEdited, ArrayList<Integer> list_ok, boolean isUsingDefaultColor)
    {
        this.activity = a;
        this.onNavBawahEdited = onNavBawahEdited;
        this.list_ok = list_ok;
        this.isUsingDefaultColor = isUsingDefaultColor;
    }

    /**
     * Edit-mode constructor; both posisi and navEdit must be non-null for showDialog to prefill
     * the form and for saving to call onNavEdited.
     */
    public DialogAddNavBawah(Activity a, Integer posisi, NavigasiClass navEdit, onNavBawahEdited onNavBawahEdited, ArrayList<Integer> list_ok, boolean isUsingDefaultColor)
    {
        this.activity = a;
        this.posisi=posisi;
        this.navEdit=navEdit;
        this.onNavBawahEdited = onNavBawahEdited;
        this.list_ok = list_ok;
        this.isUsingDefaultColor = isUsingDefaultColor;
    }

    public void showDialog()
    {
        dialogNavigasiBawah=new Dialog(activity);
        // Android requires window features to be requested before content is set, so this precedes
        // setContentView.
        dialogNavigasiBawah.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_add_nav_bawah, null);
        dialogNavigasiBawah.setContentView(view);
        dialogNavigasiBawah.getWindow().setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT));

        spinner_nav_bawah=view.findViewById(R.id.spinner_nav_bawah);
        edit_nama_navigasi=view.findViewById(R.id.edit_nama_navigasi);
        icon_nav_bawah=view.findViewById(R.id.icon_nav_bawah);
        check_action_navbawah=view.findViewById(R.id.check_action_navbawah);
        fab_navbawah=view.findViewById(R.id.fab_navbawah);
        linier_fab_navbawah=view.findViewById(R.id.linier_fab_navbawah);
        edit_action_nav_bawah_aktif=view.findViewById(R.id.edit_action_nav_bawah_aktif);
        edit_action_nav_bawah_nonaktif=view.findViewById(R.id.edit_action_nav_bawah_nonaktif);

        Button btn_nav_atas=view.findViewById(R.id.btn_nav_atas);
        Button batal_menu_nav_atas=view.findViewById(R.id.batal_menu_nav_atas);

        ArrayAdapter adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, spinner_tombol);
        spinner_nav_bawah.setAdapter(adapter);

        if(posisi !=null && navEdit!=null)
        {
            url_image=navEdit.getUrl_icon();
            // A nonzero result is used as a drawable resource for a built-in icon; zero means the
            // value is loaded by Picasso as an image URL.
            if(GueUtils.checkIconDefault(url_image)!=0)
            {
                icon_nav_bawah.setImageResource(GueUtils.checkIconDefault(url_image));
            }
            else
            {
                Picasso.with(activity).load(url_image).placeholder(R.drawable.progress_image).into(icon_nav_bawah);
            }
            spinner_nav_bawah.setSelection(navEdit.getTujuan(),false);
            // The stored id is kept only if it is non-empty and all digits, e.g. "12" is kept
            // while "" or "abc" becomes null.
            id_tujuan= navEdit.getNilai()!=null && !navEdit.getNilai().equals("") && TextUtils.isDigitsOnly(navEdit.getNilai())? navEdit.getNilai():null;
            edit_nama_navigasi.setText(navEdit.getJudul());
            // For an action entry the preview button gets the icon and each color field shows its
            // hex tinted in that color; Color.parseColor throws IllegalArgumentException on a
            // malformed string.
            if(navEdit.isAction())
            {
                loadFabIcon(url_image);
                if(navEdit.getWarna_aktif()!=null && !TextUtils.isEmpty(navEdit.getWarna_aktif()))
                {
                    edit_action_nav_bawah_aktif.setText(navEdit.getWarna_aktif());
                    edit_action_nav_bawah_aktif.setTextColor(Color.parseColor(navEdit.getWarna_aktif()));
                }
                if(navEdit.getWarna_nonaktif()!=null)
                {
                    edit_action_nav_bawah_nonaktif.setText(navEdit.getWarna_nonaktif());
                    edit_action_nav_bawah_nonaktif.setTextColor(Color.parseColor(navEdit.getWarna_nonaktif()));
                }
            }
        }
        btn_nav_atas.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(dialogNavigasiBawah.isShowing())
                {
                    // The checks run in this order and the first failure shows its message and
                    // stops the save: empty name, custom page without a digits-only id, no icon,
                    // an icon validateImage rejects, and no destination (position 0).
                    int pos= spinner_nav_bawah.getSelectedItemPosition();
                    if(TextUtils.isEmpty(edit_nama_navigasi.getText().toString()))
                    {
                        edit_nama_navigasi.setError("Masukkan nama navigasi");
                        edit_nama_navigasi.requestFocus();
                    }
                    else if(pos==5 && (id_tujuan==null || id_tujuan.equals("") || !TextUtils.isDigitsOnly(id_tujuan)))
                    {
                        Toasty.error(activity,"Tujuan anda belum dipilih, silahkan pilih tujuan terlebih dulu").show();
                    }
                    else if(url_image==null)
                    {
                        Toasty.error(activity,"Silahkan pilih gambar icon terlebih dulu").show();
                    }
                    else if(validateImage(url_image)==null)
                    {
                        Toasty.error(activity,"Silahkan pilih gambar icon terlebih dulu").show();
                    }
                    else if(pos==0)
                    {
                        Toasty.error(activity,"Pilih isi halaman terlebih dulu",Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Built-in destinations are saved with an empty id rather than null.
                        if(id_tujuan==null)
                        {
                            id_tujuan="";
                        }
                        String warna_aktif=null,warna_nonaktif=null;
                        // Colors are saved only while the action option is checked, and an empty
                        // color field is saved as null.
                        if(check_action_navbawah.isChecked())
                        {
                            warna_aktif=!TextUtils.isEmpty(edit_action_nav_bawah_aktif.getText().toString())? edit_action_nav_bawah_aktif.getText().toString():null;
                            warna_nonaktif=!TextUtils.isEmpty(edit_action_nav_bawah_nonaktif.getText().toString())? edit_action_nav_bawah_nonaktif.getText().toString():null;
                        }
                        NavigasiClass nc=new NavigasiClass(edit_nama_navigasi.getText().toString(),validateImage(url_image),spinner_nav_bawah.getSelectedItemPosition(),
                                id_tujuan,warna_aktif,warna_nonaktif,check_action_navbawah.isChecked());
                        if(posisi!=null&&navEdit!=null)
                        {
                            onNavBawahEdited.onNavEdited(posisi,nc);
                        }
                        else
                        {
                            onNavBawahEdited.onNavAdded(nc);
                        }
                        dialogNavigasiBawah.dismiss();
                    }
                }
            }
        });

        batal_menu_nav_atas.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialogNavigasiBawah.dismiss();
            }
        });

        spinner_nav_bawah.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Position 5 opens the custom-page search; id_tujuan is filled only later, when a
                // result is picked.
                if(i==5)
                {
                    klikSpinner("Kostum halaman",3);
                }
                else
                {
                    // Any other position, 0 included, is rejected when list_ok contains it, and
                    // the spinner is sent back to 0.
                    boolean ok=true;
                    for(Integer d:list_ok)
                    {
                        if(d==i)
                        {
                            ok=false;
                        }
                    }
                    if(!ok)
                    {
                        GueUtils.showInfo(activity,"Tujuan ini sudah ada di list navigasi anda.\nCoba pilih opsi lain atau gunakan kostum halaman","");
                        spinner_nav_bawah.setSelection(0,true);
                    }
                    // Cleared so that a custom-page id chosen earlier is not saved with a built-in
                    // destination.
                    id_tujuan=null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });


        icon_nav_bawah.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showInfo();
            }
        });

        check_action_navbawah.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecking only hides the color section; the typed colors remain but saving
                // ignores them.
                if (b)
                {
                    linier_fab_navbawah.setVisibility(View.VISIBLE);
                }
                else
                {
                    linier_fab_navbawah.setVisibility(View.GONE);
                }
            }
        });
        setColorActionButton();
        fab_navbawah.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Example: the first click sets activated to false (inactive color) and flips
                // stateFab to true; the next click sets activated to true.
                fab_navbawah.setActivated(stateFab);
                stateFab=!stateFab;
            }
        });

        // The dialog closes only through the save or cancel buttons.
        dialogNavigasiBawah.setCancelable(false);
        dialogNavigasiBawah.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {

                // Checking the box here fires the change listener, which shows the color section;
                // setFabColor then applies the saved colors to the preview.
                if(posisi!=null && navEdit!=null && navEdit.isAction())
                {
                    check_action_navbawah.setChecked(true);
                    setFabColor();
                }
            }
        });
        dialogNavigasiBawah.show();
    }

    /**
     * Makes each color field open the picker for that field, so the picker writes the chosen hex
     * back into the field that was tapped.
     */
    private void setColorActionButton()
    {
        edit_action_nav_bawah_aktif.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showcolorpicker(edit_action_nav_bawah_aktif);
            }
        });
        
        edit_action_nav_bawah_nonaktif.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showcolorpicker(edit_action_nav_bawah_nonaktif);
            }
        });
    }
    //setting warna untuk picker
    private void showcolorpicker(EditText edittext)
    {
        ColorPickerDialogMaterial colorPicker=new ColorPickerDialogMaterial();//bikin object color picker
        int arrayInt[]=activity.getResources().getIntArray(R.array.warna);//ambil array warna dari resource
        // The palette comes from the color resource array, and its first color is preselected.
        colorPicker.initialize(//setting initial color
            R.string.color_picker_default_title,
            arrayInt,
            arrayInt[0],
            4,
            arrayInt.length,
            false);
        // A field that already holds a color preselects it in the picker.
        if(!TextUtils.isEmpty(edittext.getText().toString()))
        {
            colorPicker.setSelectedColor(Color.parseColor(edittext.getText().toString()));
        }
        colorPicker.show(activity.getFragmentManager(), "warna_picker");//tampilkan picker
        colorPicker.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener()//ini mirip setOnclick
        {
            @Override
            public void onColorSelected(int selectedColor) //get select int color
            {
                // Drops the alpha byte and formats six uppercase hex digits, e.g. 0xFF1E88E5
                // becomes "#1E88E5", so saved colors are always opaque #RRGGBB.
                String hexcolor=String.format("#%06X", (0xFFFFFF & selectedColor));
                edittext.setText(hexcolor);
                setFabColor();
                edittext.setTextColor(selectedColor);
            }
        });
    }

    /**
     * Tints the preview button from the two fields, with colorPrimary as the active fallback and
     * colorAccent as the inactive fallback when a field is empty.
     */
    private void setFabColor()
    {
        final int colorPrimary=activity.getResources().getColor(R.color.colorPrimary);
        final int colorAccent=activity.getResources().getColor(R.color.colorAccent);

        int aktif=colorPrimary;
        int nonaktif=colorAccent;
        if(!TextUtils.isEmpty(edit_action_nav_bawah_aktif.getText().toString()))
        {
            aktif= Color.parseColor(edit_action_nav_bawah_aktif.getText().toString());
        }
        if(!TextUtils.isEmpty(edit_action_nav_bawah_nonaktif.getText().toString()))
        {
            nonaktif= Color.parseColor(edit_action_nav_bawah_nonaktif.getText().toString());
        }
        // The first matching state set wins: the negated entry covers "not activated" with
        // nonaktif, otherwise activated uses aktif.
        final ColorStateList csl = new ColorStateList(new int[][]{{-android.R.attr.state_activated}, {android.R.attr.state_activated}}, new int[]{nonaktif, aktif});
        fab_navbawah.setBackgroundTintList(csl);
        // performClick runs the click listener, which flips the activated state and stateFab, so
        // the preview switches state after every color change.
        fab_navbawah.performClick();
    }

    public String validateImage(String url)
    {
        if(url==null)
        {
            return null;
        }
        if(URLUtil.isHttpsUrl(url))
        {
            return url;
        }
        switch (url)
        {
            case "home":
                return url;
            case "jelajah":
                return url;
            case "transaksi":
                return url;
            case "akun":
                return url;

        }
        return null;
    }

    private void showInfo()
    {
        // Otherwise an info dialog is shown first, and the icon browser opens only after its OK
        // button is pressed.
        if(isUsingDefaultColor ||check_action_navbawah.isChecked())
        {
            showDialogIconNavBawah();
        }
        else
        {
            final Dialog welcomep=new Dialog(activity);
            welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_info_iconhome, null);
            Button oke_infobtn=view.findViewById(R.id.oke_infobtn);
            oke_infobtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    showDialogIconNavBawah();
                    welcomep.dismiss();
                }
            });
            welcomep.setContentView(view);
            welcomep.getWindow().setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT));
            welcomep.show();
        }
    }
//    untuk menampilakan data html
    private void klikSpinner(String judul, final int tujuan)
    {
        if(dialogNavigasiBawah.isShowing())
        {
            final DataSearch dataSearch=new DataSearch(activity, judul, tujuan);
            dataSearch.initialize();
            dataSearch.setListenerData(new OnDataSearchSet()
            {
                @Override
                public void onDataSelected(String id, String nama)
                {
                    // The id is stored unchecked; the save step rejects it later if it is not all
                    // digits.
                    id_tujuan=id;
                }

                @Override
                public void onCancelSearch()
                {
                    spinner_nav_bawah.setSelection(0);
                }
            });
            Toasty.info(activity,"Pilih kostum halaman dengan tujuan LINK URL atau TEKS HTML",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the icon browser fragment through the activity's support fragment manager, so the
     * activity must be a Branding or the cast throws ClassCastException.
     */
    private void showDialogIconNavBawah()
    {
        if(dialogNavigasiBawah.isShowing())
        {
            DialogIcon di=new DialogIcon();
            Bundle b=new Bundle();
            b.putInt("bisnis",96);
            b.putInt("pro",48);
            di.setArguments(b);

            di.setIconListener(new OnIconSelected()
            {
                @Override
                public void OnIconSelected(String icon_active)
                {
                    // A pick that arrives after the main dialog has closed is ignored.
                    if(dialogNavigasiBawah.isShowing())
                    {
                        Picasso.with(activity).load(icon_active).placeholder(R.drawable.progress_image).into(icon_nav_bawah);
                        url_image=icon_active;
                        loadFabIcon(url_image);
                    }
                }
            });
            di.show(((Branding)activity).getSupportFragmentManager(), "geticon");
        }
    }
    private void loadFabIcon(String icon)
    {
        if(icon.startsWith("https://storage1"))
        {
            fab_navbawah.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        }else {
            fab_navbawah.setImageTintList(null);
        }
        Picasso.with(activity).load(icon).into(fabTarget=new Target()
        {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
            {
                fab_navbawah.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }
}
