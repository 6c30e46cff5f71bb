/*
 * Shows a full-screen dialog that compares each product's selling price with its digiflazz
 * provider price, lets the user search and filter those rows, pick some, compute new selling
 * prices from a percentage or a fixed margin, and send them to the server. The host must call
 * setDigiflazzDataSet before the dialog starts, because onStart attaches listeners to the controls
 * only when that list holds rows. The flags isEdit, isCari and show_edited decide which of three
 * lists getListAnalisa gives the row adapter: the full list, the search results or the computed
 * preview. Saving goes through simpanPerubahanHarga, which sends a small set in one request and
 * splits a larger set into a queue of batches that simpanToServer drains one response at a time
 * behind a progress dialog.
 */
package com.alrozo.TOKO.API.ANALISA;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;
import com.alrozo.TOKO.API.AUTOUPDATE.ClassSettingAutoUpdate;
import com.alrozo.TOKO.API.AUTOUPDATE.DialogSetNilaiAutoUpdate;
import com.alrozo.TOKO.API.AUTOUPDATE.OnSettingUpdated;
import com.alrozo.TOKO.API.WRAPPER.list_digi;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogAnalisaPPOB extends DialogFragment {
    RecyclerView rv_analisa_ppob;
    /**
     * Full product list built by setDigiflazzDataSet; the checked flags on these rows are the
     * selection used for editing and for auto-update.
     */
    ArrayList<list_analisa> listAnalisa;
    /**
     * Set on the first onStart so window setup and listener wiring happen once, even though
     * onStart runs again each time the dialog comes back to the foreground.
     */
    boolean isLoadedFirst=false;
    Recycle_Analisa Adapter;
    ImageView edit_produk_analisa,search_analisa_harga,selectall_analisa_digiflazz;
    LinearLayout linier_edit_harga_jual,linier_cari_analisa;
    Button btn_analisa_bataledit,btn_analisa_editharga;
    /**
     * True while the edit panel is open; a preview is shown only while this is also true.
     */
    boolean isEdit=false;
    /**
     * True after a search has run; cleared only by the cancel button, so results stay filtered
     * until then.
     */
    boolean isCari=false;
    TextView txt_analisa_infokonfirmasi;
    Dialog SettingDigi;
    ClassSettingAutoUpdate setting_digiflazz;
    ProgressBar progress_analisa_kategori;
    Spinner spinner_cari_filter_harga;
    Spinner spinner_analisa_cari_kategori;
    ImageButton btn_cari_analisa;
    EditText edittext_cari_analisa;
    boolean switch_mem=false;
    ArrayAdapter<String> adapterKategori;
    ArrayList<String> list_kategori=new ArrayList<>();
    ArrayList<String> list_id_kategori=new ArrayList<>();
    /**
     * Search results hold the same row objects as listAnalisa, so checking a row here also checks
     * it in the full list.
     */
    ArrayList<list_analisa> list_cari;
    /**
     * True once cekPerhitungan has produced a preview; it switches the edit button from opening
     * the dialog to saving.
     */
    boolean show_edited=false;
    /**
     * Order matters: the search spinner's index is compared directly with
     * list_analisa.checkPerbandingan(), and index 0 turns the price filter off.
     */
    String[] list_filter_harga={"Tidak ada perbandingan","Harga jual lebih tinggi dari harga digiflazz","Harga jual lebih rendah dari harga digiflazz","Harga jual dan harga digiflazz sama"};
    /**
     * Preview rows are copies of the checked rows with recomputed selling prices, so the rows in
     * the full list keep their old prices.
     */
    ArrayList<list_analisa> new_list;
    /**
     * Batch progress dialog; simpanToServer uses its showing state to tell a batch run from a
     * single request.
     */
    Dialog startQueue;
    ProgressBar progress_analisa_data,loading_analisa_data;
    TextView txt_analisa_data;
    /**
     * Pending batches of at most 50 items each; simpanToServer polls one after each successful
     * response.
     */
    Queue<JSONArray> queueArrayAnalisa;
    /**
     * Number of batches at the start of a run, used as the denominator for the progress text and
     * percentage.
     */
    int total_queue=0;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_analisa_ppob, container, false);
        ImageButton btn_close=v.findViewById(R.id.button_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Only looks up views here; listeners are attached in onStart once the data list is known.
        rv_analisa_ppob=v.findViewById(R.id.rv_analisa_ppob);
        edit_produk_analisa=v.findViewById(R.id.edit_produk_analisa);
        linier_edit_harga_jual=v.findViewById(R.id.linier_edit_harga_jual);
        btn_analisa_bataledit=v.findViewById(R.id.btn_analisa_bataledit);
        btn_analisa_editharga=v.findViewById(R.id.btn_analisa_editharga);
        txt_analisa_infokonfirmasi=v.findViewById(R.id.txt_analisa_infokonfirmasi);
        search_analisa_harga=v.findViewById(R.id.search_analisa_harga);
        linier_cari_analisa=v.findViewById(R.id.linier_cari_analisa);
        edittext_cari_analisa=v.findViewById(R.id.edittext_cari_analisa);
        btn_cari_analisa=v.findViewById(R.id.btn_cari_analisa);
        spinner_cari_filter_harga=v.findViewById(R.id.spinner_cari_filter_harga);
        spinner_analisa_cari_kategori=v.findViewById(R.id.spinner_analisa_cari_kategori);
        progress_analisa_kategori=v.findViewById(R.id.progress_analisa_kategori);
        selectall_analisa_digiflazz=v.findViewById(R.id.selectall_analisa_digiflazz);
        return v;
    }

    /**
     * Picks the list the row adapter shows. Search results win while no preview is shown; a
     * preview wins only while edit mode is also on, falling back to the full list when no preview
     * exists; otherwise the full list is returned, or null before setDigiflazzDataSet has run.
     */
    public ArrayList<list_analisa> getListAnalisa(){
        if(isCari && !show_edited){
            return list_cari;
        }else if(show_edited && isEdit){
            if(new_list!=null){
                return new_list;
            }
            return listAnalisa;
        }
        if(listAnalisa!=null){
            return listAnalisa;
        }
        return null;
    }

    /**
     * Reads the checked flags from the full list only, so the preview copies in new_list are not
     * counted; the result is empty when nothing is checked.
     */
    private ArrayList<String> getListIdBarang(){
        ArrayList<String> arrayList=new ArrayList<>();
        for(list_analisa list:listAnalisa){
            if(list.isChecked()){
                arrayList.add(list.getId_barang());
            }
        }
        return arrayList;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen theme; onStart still forces the window to match the parent on both axes.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            //untuk yang pertama kali load
            if(!isLoadedFirst){
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
                isLoadedFirst=true;
                //pasang recyclerview
                Adapter=new Recycle_Analisa(getActivity(),this);
                RecyclerView.LayoutManager layoutManager3 = new LinearLayoutManager(getActivity());
                rv_analisa_ppob.setLayoutManager(layoutManager3);
                rv_analisa_ppob.setHasFixedSize(true);
                rv_analisa_ppob.setAdapter(Adapter);
                // Placeholder entry; loadKategori checks for exactly this single entry to decide
                // whether categories still need fetching.
                list_kategori.add("Loading...");
                adapterKategori=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,list_kategori);
                adapterKategori.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_analisa_cari_kategori.setAdapter(adapterKategori);
                // With no rows, none of the controls below get listeners, so edit, search and
                // select-all do nothing.
                if(listAnalisa!=null && listAnalisa.size()>0){
                    edit_produk_analisa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Entering edit mode clears show_edited so no earlier preview is
                            // shown, then redraws the rows for the new mode.
                            if(isEdit==false){
                                linier_edit_harga_jual.setVisibility(View.VISIBLE);
                                isEdit=true;
                                show_edited=false;
                                Adapter.notifyDataSetChanged();
                                selectall_analisa_digiflazz.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    btn_analisa_bataledit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel leaves both edit and search modes, clears the preview,
                            // restores the edit button's label and color, and unchecks every row
                            // of the full list, so the next edit starts with nothing selected.
                            if(show_edited){
                                new_list.clear();
                            }
                            isCari=false;
                            linier_edit_harga_jual.setVisibility(View.GONE);
                            isEdit=false;
                            show_edited=false;
                            txt_analisa_infokonfirmasi.setVisibility(View.GONE);
                            btn_analisa_editharga.setBackgroundResource(R.drawable.btn_bg3);
                            btn_analisa_editharga.setText("EDIT HARGA JUAL");
                            Adapter.notifyDataSetChanged();
                            linier_cari_analisa.setVisibility(View.GONE);
                            search_analisa_harga.setVisibility(View.VISIBLE);
                            for(list_analisa list:listAnalisa){
                                list.setChecked(false);
                            }
                            selectall_analisa_digiflazz.setVisibility(View.GONE);
                        }
                    });

                    btn_analisa_editharga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After a preview exists the same button saves it; otherwise it opens
                            // the price-change dialog, which needs at least one checked row.
                            if(show_edited && isEdit){
                                simpanPerubahanHarga();
                            }else {
                                showDialogEdit();
                            }
                        }
                    });

                    search_analisa_harga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opening the search panel starts the category fetch; loadKategori
                            // returns at once after a successful first load.
                            if(linier_cari_analisa.getVisibility()==View.GONE){
                                linier_cari_analisa.setVisibility(View.VISIBLE);
                                loadKategori();
                            }else {
                                linier_cari_analisa.setVisibility(View.GONE);
                            }
                        }
                    });

                    selectall_analisa_digiflazz.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks every row currently shown, for example only the search hits
                            // while searching, or the preview copies while a preview is shown.
                            for(int a=0;a<getListAnalisa().size();a++){
                                getListAnalisa().get(a).setChecked(true);
                            }
                            Adapter.notifyDataSetChanged();
                        }
                    });

                    btn_cari_analisa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each search rebuilds list_cari from the full list, matching the
                            // title as a case-insensitive substring; an empty query matches every
                            // row.
                            isCari=true;
                            list_cari=new ArrayList<>();
                            int pos_spin=spinner_cari_filter_harga.getSelectedItemPosition();
                            for(list_analisa list:listAnalisa){
                                if(list.getJudul().toLowerCase().contains(edittext_cari_analisa.getText().toString().toLowerCase())){
                                    int perbandingan_jual_provider=list.checkPerbandingan();
                                    // Example: spinner index 1 keeps only rows whose
                                    // checkPerbandingan() returns 1, while index 0 keeps rows of
                                    // any comparison result.
                                    if(pos_spin==0 || pos_spin==perbandingan_jual_provider){
                                        //JIKA KATEGORI BEDA DARI 0, MAKA MUNCULKAN YANG SESUAI KATEGORI
                                        //TAPI JIKA 0, MAKA MUNCULKAN SEMUA KATEGORI MESKI ADA EROR
                                        if(list_id_kategori.isEmpty()==false && list_kategori.isEmpty()==false &&
                                                list_id_kategori.size()==list_kategori.size() && spinner_analisa_cari_kategori.getSelectedItemPosition()!=0){
                                            // The category spinner index lines up with
                                            // list_id_kategori because loadKategori fills both
                                            // lists in the same order.
                                            if(list.getId_kategori().equals(list_id_kategori.get(spinner_analisa_cari_kategori.getSelectedItemPosition()))){
                                                list_cari.add(list);
                                            }
                                        }else {
                                            // Reached when categories are not loaded yet, the two
                                            // lists differ in length, or "Semua Kategori" at index
                                            // 0 is chosen, so no category filter applies.
                                            list_cari.add(list);
                                        }
                                    }
                                }
                            }
                            Adapter.notifyDataSetChanged();
                        }
                    });

                    edittext_cari_analisa.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // The keyboard's search action runs the same search as the button,
                            // then hides the keyboard.
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                edittext_cari_analisa.clearFocus();
                                btn_cari_analisa.performClick();
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(edittext_cari_analisa.getWindowToken(), 0);
                            }
                            // Returning false lets the editor go on with its default handling of
                            // the action.
                            return false;
                        }
                    });

                    // The price-comparison filter spinner shows list_filter_harga in its fixed
                    // order.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,list_filter_harga);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_cari_filter_harga.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * Fetches category names only while the placeholder is the sole entry, sending the distinct
     * category ids found in the full list.
     */
    private void loadKategori() {
        if(list_kategori.size()==1 && list_kategori.get(0).equals("Loading...")){
            //tarik dataset
            ArrayList<String> arr_kategori=new ArrayList<>();
            for(list_analisa list:listAnalisa){
                // Keeps each id once, in the order first seen.
                if(!arr_kategori.contains(list.getId_kategori())){
                    arr_kategori.add(list.getId_kategori());
                }
            }
            HashMap<String,String> data=new HashMap<>();
            data.put("url",getActivity().getString(R.string.endpoint)+"toko/api/wrapper/wrapper_v2/get_list_kategori.php");
            // ArrayList.toString sends the ids as bracketed, comma-separated text, such as "[12,
            // 7]".
            data.put("id_kategori",arr_kategori.toString());
            new HttpRequesterNew(getActivity(),data, 1, new AsyncTaskCompleteListener() {
                @Override
                public void onTaskCompleted(String response, int requestcode) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        if (jo.optString("status").equals("ok")) {
                            if(jo.has("data")){
                                JSONArray ko_array = jo.optJSONArray("data");
                                // Index 0 "Semua Kategori" with an empty id keeps both lists the
                                // same length, which the search's category filter checks before
                                // using them.
                                list_kategori.clear();
                                list_id_kategori.clear();
                                list_kategori.add("Semua Kategori");
                                list_id_kategori.add("");
                                for(int a=0;a<ko_array.length();a++){
                                    JSONObject objek = ko_array.optJSONObject(a);
                                    list_id_kategori.add(objek.optString("id_kategori"));
                                    list_kategori.add(objek.optString("nama_kategori"));
                                }
                                adapterKategori.notifyDataSetChanged();
                            }
                        }
                        // The spinner is hidden for any parsable response, even a non-ok one; a
                        // non-ok response leaves the placeholder, so reopening the panel fetches
                        // again.
                        progress_analisa_kategori.setVisibility(View.GONE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // On a timeout nothing changes, so the placeholder stays and the next opening of
                // the panel retries.
                @Override
                public void onTimeOut(int requestcode) {

                }
            });
        }
    }

    /**
     * Builds the save payload from the preview rows, turning each checked row with a positive
     * price into an object holding id_barang and jumlah.
     */
    private void simpanPerubahanHarga() {
        GueUtils.showSimpleProgressDialog(getActivity(),"Silahkan tunggu","Menyimpan perubahan harga...",false);
        try {
            JSONArray data_analisa=new JSONArray();
            //data diambil dari new list
            for(list_analisa list:new_list){
                // Rows whose new price is zero or negative are left out of the payload.
                if(list.isChecked() && list.getHarga_jual()>0){
                    JSONObject objek=new JSONObject();
                    objek.put("id_barang",list.getId_barang());
                    objek.put("jumlah",list.getHarga_jual());
                    data_analisa.put(objek);
                }
            }

            // Example: 30 items go out in one request, while 120 items go to showDialogProgress
            // and become batches of 50, 50 and 20; with nothing to send, the wait dialog is
            // removed.
            if(data_analisa.length()>0){
                if(data_analisa.length()>=50){
                    showDialogProgress(data_analisa);
                }else {
                    GueUtils.showSimpleProgressDialog(getActivity(),"Silahkan tunggu","Menyimpan perubahan harga...",false);
                    simpanToServer(data_analisa);
                }
            }else {
                GueUtils.removeSimpleProgressDialog();
            }
        }catch (Exception e){
            // Any exception while building the JSON ends the save with a warning and no request.
            Toasty.warning(getActivity(),"Terjadi kegagalan saat membangun data",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the price-change dialog only when at least one row of the full list is checked;
     * otherwise it shows a warning.
     */
    private void showDialogEdit() {
        boolean sudah_ada_yg_check=false;
        if(listAnalisa.size()>0){
            for(int a=0;a<listAnalisa.size();a++){
                if(listAnalisa.get(a).isChecked()){
                    sudah_ada_yg_check=true;
                    break;
                }
            }
        }
        if(sudah_ada_yg_check){
            // Search is hidden while the dialog is used, so the selection can't be changed by a
            // new search at the same time.
            search_analisa_harga.setVisibility(View.INVISIBLE);
            linier_cari_analisa.setVisibility(View.GONE);
            SettingDigi = new Dialog(getActivity());
            SettingDigi.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            View dialogView2 = getLayoutInflater().inflate(R.layout.dialog_analisa_edit_harga, null);
            SettingDigi.setContentView(dialogView2);
            SettingDigi.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            RadioGroup radio_analisa_tipeedit=dialogView2.findViewById(R.id.radio_analisa_tipeedit);
            TextView txt_analisa_nilaiperubahan=dialogView2.findViewById(R.id.txt_analisa_nilaiperubahan);
            EditTextCurrency edit_analisa_nilaiperubahan=dialogView2.findViewById(R.id.edit_analisa_nilaiperubahan);
            CheckBox check_margintambahan=dialogView2.findViewById(R.id.check_margintambahan);
            Button btn_analisa_autoupdate=dialogView2.findViewById(R.id.btn_analisa_autoupdate);
            LinearLayout linier_margintambahan=dialogView2.findViewById(R.id.linier_margintambahan);
            EditTextCurrency edit_analisa_margintambahan=dialogView2.findViewById(R.id.edit_analisa_margintambahan);
            Button btn_analisa_cekperhitungan=dialogView2.findViewById(R.id.btn_analisa_cekperhitungan);
            Button btn_analisa_batalperubahan=dialogView2.findViewById(R.id.btn_analisa_batalperubahan);

            // This listener is replaced further down, since a RadioGroup holds one change
            // listener.
            radio_analisa_tipeedit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if(checkedId==R.id.radio_analisa_persen){
                        txt_analisa_nilaiperubahan.setText("Input perubahan harga berdasarkan % dari harga digiflazz");
                        edit_analisa_nilaiperubahan.setIsDesimal("Input dalam % (desimal)");
                    }else {
                        edit_analisa_nilaiperubahan.setIsCurrency("Margin keuntungan");
                        txt_analisa_nilaiperubahan.setText("Input margin keuntungan dari harga digiflazz");
                    }
                }
            });

            // Opens auto-update settings for the ids checked in the full list; both callbacks are
            // empty, so nothing here reacts to the result.
            btn_analisa_autoupdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int jumlah_data=getListIdBarang().size();
                    String intro="Set auto update harga untuk "+jumlah_data+" produk";
                    setting_digiflazz=new ClassSettingAutoUpdate("digiflazz",intro,null,getListIdBarang());
                    DialogSetNilaiAutoUpdate dialogSetNilaiAutoUpdate=new DialogSetNilaiAutoUpdate(getActivity());
                    dialogSetNilaiAutoUpdate.initView(setting_digiflazz);
                    dialogSetNilaiAutoUpdate.setJudul();
                    dialogSetNilaiAutoUpdate.setOnSettingUpdated(new OnSettingUpdated() {
                        @Override
                        public void settingNew(ClassSettingAutoUpdate setNew) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialogSetNilaiAutoUpdate.show();
                }
            });

            btn_analisa_cekperhitungan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Percent mode: the value must lie from 0.01 to 99 and getCleanIntValue() must
                    // also be at least 1; the extra margin is passed only when its checkbox is
                    // ticked, else null.
                    if(radio_analisa_tipeedit.getCheckedRadioButtonId()==R.id.radio_analisa_persen){
                        if(TextUtils.isEmpty(edit_analisa_nilaiperubahan.getText().toString()) ||
                                edit_analisa_nilaiperubahan.getCleanDoubleValue()<0.01 || edit_analisa_nilaiperubahan.getCleanDoubleValue()>99){
                            Toasty.warning(getActivity(),"Masukkan angka yang valid.",Toast.LENGTH_LONG).show();
                        }else if(!TextUtils.isEmpty(edit_analisa_nilaiperubahan.getText().toString()) && edit_analisa_nilaiperubahan.getCleanIntValue()>=1){
                            cekPerhitungan(radio_analisa_tipeedit.getCheckedRadioButtonId()==R.id.radio_analisa_persen,edit_analisa_nilaiperubahan,check_margintambahan.isChecked() ? edit_analisa_margintambahan.getCleanIntValue() : null);
                            SettingDigi.dismiss();
                        }else {
                            Toasty.warning(getActivity(),"Masukkan angka yang valid",Toast.LENGTH_LONG).show();
                        }
                    }else {
                        // Fixed mode: the value must be at least 1; the extra margin is passed,
                        // but cekPerhitungan uses it only in percent mode.
                        if(TextUtils.isEmpty(edit_analisa_nilaiperubahan.getText().toString()) || edit_analisa_nilaiperubahan.getCleanIntValue()<1){
                            Toasty.warning(getActivity(),"Masukkan angka yang valid",Toast.LENGTH_LONG).show();
                        }else {
                            cekPerhitungan(radio_analisa_tipeedit.getCheckedRadioButtonId()==R.id.radio_analisa_persen,edit_analisa_nilaiperubahan,edit_analisa_margintambahan.getCleanIntValue());
                            SettingDigi.dismiss();
                        }
                    }
                }
            });

            btn_analisa_batalperubahan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingDigi.dismiss();
                }
            });

            // Replaces the listener set above because a RadioGroup keeps only one; this one also
            // unticks the extra-margin box and shows it only in percent mode.
            radio_analisa_tipeedit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    check_margintambahan.setChecked(false);
                    if(checkedId==R.id.radio_analisa_persen){
                        txt_analisa_nilaiperubahan.setText("Input perubahan harga berdasarkan % dari harga OkeConnect");
                        edit_analisa_nilaiperubahan.setIsDesimal("Input dalam % (desimal)");
                        check_margintambahan.setVisibility(View.VISIBLE);
                    }else {
                        check_margintambahan.setVisibility(View.GONE);
                        edit_analisa_nilaiperubahan.setIsCurrency("Margin keuntungan");
                        txt_analisa_nilaiperubahan.setText("Input margin keuntungan dari harga OkeConnect");
                    }
                }
            });

            // The extra-margin input is visible only while its checkbox is ticked.
            check_margintambahan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    linier_margintambahan.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });

            Button info_analisa_edit=dialogView2.findViewById(R.id.info_analisa_edit);
            info_analisa_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GueUtils.showMsg(getActivity(),"👉 Berdasarkan % dari harga beli.\n"+
                            "Contoh: Harga beli dari digiflazz Rp50.000. Jika anda menginputkan 1.0%, maka 1.0% dari Rp50.000 yaitu Rp500, jadi harga jual akan diset menjadi Rp50.500.\n\n"+
                            "👉 Margin dari harga beli\nContoh:Harga beli dari digiflazz Rp50.000. Jika anda menginputkan Rp200, maka harga jual akan diset menjadi Rp50.200.","Penjelasan tipe perubahan harga jual");
                }
            });

            SettingDigi.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Makes percent the starting mode each time the dialog appears.
                    radio_analisa_tipeedit.check(R.id.radio_analisa_persen);
                }
            });
            SettingDigi.show();
        }else {
            Toasty.warning(getActivity(),"Tidak ada data yang terpilih",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the preview by copying each checked row of the full list, marking the copy checked
     * and setting its new price from the provider price; a null extra margin counts as zero.
     */
    private void cekPerhitungan(boolean isPersen,EditTextCurrency nilai,Integer margin_tambahan){
        if(margin_tambahan==null){
            margin_tambahan=0;
        }
        new_list=new ArrayList<>();
        for(list_analisa list:listAnalisa){
            if(list.isChecked()){
                list_analisa newlis=new list_analisa(list.getId_barang(),list.getId_kategori(),list.getJudul(),list.getHarga_jual(),list.getHarga_provider());
                newlis.setChecked(true);
                if(isPersen){
                    //%-- KENAIKAN DALAM %, SEPERTI 1%
                    int persen=(int)(newlis.getHarga_provider()*nilai.getCleanDoubleValue()/100.0);
                    int harga_baru=newlis.getHarga_provider()+persen+margin_tambahan;
                    newlis.setHarga_jual(harga_baru);
                }else {
                    //-- KENAIKAN DALAM HARGA. SEPERTI 200
                    newlis.setHarga_jual(newlis.getHarga_provider()+nilai.getCleanIntValue());
                }
                new_list.add(newlis);
            }
        }
        // The view changes only while the fragment is attached and visible and at least one row
        // was copied; otherwise show_edited keeps its old value.
        if(getActivity()!=null && isVisible() && new_list.size()>0){
            show_edited=true;
            txt_analisa_infokonfirmasi.setVisibility(View.VISIBLE);
            btn_analisa_editharga.setBackgroundResource(R.drawable.btn_bg3_green);
            btn_analisa_editharga.setText("SIMPAN PERUBAHAN HARGA");
            Adapter.notifyDataSetChanged();
        }
    }

    public void setDigiflazzDataSet(ArrayList<list_digi> data) {
        // Always replaces the full list; null or empty input gives an empty list.
        listAnalisa=new ArrayList<>();
        if(data!=null && data.size()>0){
            for(list_digi list:data){
                // Rows with a null or non-positive provider price are dropped.
                if(list.getHarga_provider()!=null && list.getHarga_provider()>0){
                    list_analisa post=new list_analisa(list.getId_barang(),list.getId_kategori(),list.getNama_barang(),list.getHarga_BarangInteger(),list.getHarga_provider());
                    listAnalisa.add(post);
                }
            }
        }
    }

    /**
     * Sends one JSON array of price changes; on success it either schedules the next batch,
     * finishes a batch run, or shows the finished dialog for a single request.
     */
    private void simpanToServer(JSONArray data_analisa) {
        HashMap<String,String> data=new HashMap<>();
        data.put("url",getActivity().getString(R.string.endpoint)+"toko/api/wrapper/wrapper_v2/simpan_analisa.php");
        data.put("data_analisa",data_analisa.toString());
        new HttpRequesterNew(getActivity(),data, 1, new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String response, int requestcode) {
                // Responses that arrive after the fragment is detached or hidden are dropped,
                // which also stops a batch run.
                if(getActivity()!=null && isVisible()){
                    if(GueUtils.cekStatusRespon(response)){
                        // More batches are pending, so progress is updated and the next one is
                        // sent.
                        if(startQueue!=null && startQueue.isShowing() && queueArrayAnalisa!=null && queueArrayAnalisa.peek()!=null
                                && progress_analisa_data!=null && txt_analisa_data!=null){
                            //masih ada queue
                            txt_analisa_data.setText("Silahkan tunggu..."+String.valueOf((total_queue-queueArrayAnalisa.size())+"/"+total_queue));
                            double percentProgress=((double) (total_queue-queueArrayAnalisa.size())/total_queue)*100;
                            progress_analisa_data.setProgress((int) percentProgress);
                            // Waits 2 seconds before the next batch, then checks again; if a
                            // cancel emptied the queue meanwhile, it closes the dialog without the
                            // finished message.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(startQueue!=null && startQueue.isShowing()) {
                                        if(queueArrayAnalisa.peek()!=null){
                                            simpanToServer(queueArrayAnalisa.poll());
                                        }else {
                                            startQueue.dismiss();
                                        }
                                    }
                                }
                            },2000);
                        }else if(startQueue!=null && startQueue.isShowing()) {
                            //proses selesai
                            txt_analisa_data.setText("Proses selesai.");
                            progress_analisa_data.setProgress(100);
                            loading_analisa_data.setVisibility(View.INVISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(startQueue!=null && startQueue.isShowing()) {
                                        startQueue.dismiss();
                                        showDialogSelesaiAnalisa();
                                    }
                                }
                            },1500);
                        }else{
                            // Single-request path: no batch dialog is showing, so the finished
                            // dialog comes at once.
                            showDialogSelesaiAnalisa();
                        }
                    }else {
                        // A failed response ends the batch run, and batches still in the queue are
                        // not sent.
                        if(startQueue!=null && startQueue.isShowing()){
                            startQueue.dismiss();
                        }
                        Toasty.error(getActivity(),"Gagal menyimpan data, silahkan cek apakah ada perubahan harga pada produk anda",Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onTimeOut(int requestcode) {
                // A timeout closes the batch dialog without any message.
                if(startQueue!=null && startQueue.isShowing()){
                    startQueue.dismiss();
                }
            }
        });
    }

    /**
     * Splits the payload into ordered chunks of 50, sends the first at once and leaves the rest
     * for simpanToServer to send after each success.
     */
    private void showDialogProgress(JSONArray data_analisa) {
        // The queue and the dialog are built only while no batch dialog is showing.
        if(startQueue==null || !startQueue.isShowing()){
            queueArrayAnalisa=new LinkedList<>();
            startQueue = new Dialog(getActivity());
            startQueue.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            View dialogView2 = getLayoutInflater().inflate(R.layout.dialog_progress_analisa, null);
            startQueue.setContentView(dialogView2);
            startQueue.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progress_analisa_data = dialogView2.findViewById(R.id.progress_analisa_data);
            loading_analisa_data=dialogView2.findViewById(R.id.loading_analisa_data);
            txt_analisa_data = dialogView2.findViewById(R.id.txt_analisa_data);
            Button btn_batal_analisa = dialogView2.findViewById(R.id.btn_batal_analisa);
            btn_batal_analisa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity()).setMessage("Apa anda yakin ingin membatalkan update harga?")
                            .setPositiveButton("Batalkan update", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    txt_analisa_data.setText("Membatalkan update...");
                                    // Clearing the queue lets the request in flight finish; its
                                    // response then takes the finish branch of simpanToServer.
                                    queueArrayAnalisa.clear();
                                    btn_batal_analisa.setVisibility(View.GONE);
                                }
                            }).setTitle("Batalkan update").setNegativeButton("Lanjutkan update", null).setIcon(R.drawable.ic_warning_48px).show();
                }
            });
            //bagi - bagi data terlebih dahulu menurut jumlah limit data yang diinginkan
            JSONArray arraysKu = new JSONArray();
            // Example: 100 items fill the first chunk up to index 49; at index 50 it is queued and
            // a new chunk starts, and the loop ends with 2 batches, while exactly 50 items give
            // one batch.
            for (int ab = 0; ab < data_analisa.length(); ab++) {
                if (arraysKu.length() < 50) {
                    //tampung dulu
                    arraysKu.put(data_analisa.optJSONObject(ab));
                } else {
                    queueArrayAnalisa.add(arraysKu);
                    arraysKu = new JSONArray();
                    arraysKu.put(data_analisa.optJSONObject(ab));
                }
            }
            // The last chunk is always queued; it is never empty because callers pass at least 50
            // items.
            queueArrayAnalisa.add(arraysKu);
            if(queueArrayAnalisa.size()>0){
                total_queue=queueArrayAnalisa.size();
                txt_analisa_data.setText("Silahkan tunggu..."+String.valueOf(1+"/"+total_queue));
                // A small starting value shows the run has begun before the first response
                // arrives.
                progress_analisa_data.setProgress(2);
                simpanToServer(queueArrayAnalisa.poll());
            }
            // Not cancelable, so the back key can't close the dialog mid-run; the cancel button is
            // the way to stop.
            startQueue.setCancelable(false);
            startQueue.show();
        }
    }

    private void showDialogSelesaiAnalisa() {
        // dismissAllowingStateLoss is used because this runs from network and delayed callbacks,
        // which can come after the activity has saved its state.
        dismissAllowingStateLoss();
        new AlertDialog.Builder(getActivity())
                .setTitle("Perubahan berhasil disimpan")
                .setMessage("Buka ulang halaman integrasi digiflazz untuk melihat perubahan.")
                .setIcon(R.drawable.ic_check_circle_48px)
                .show();
    }
}
