/*
 * Runs a full-screen dialog where the user searches the store's products, ticks up to 10 of them
 * (20 on the "bisnis" plan) in a two-column grid, sets a name, caption, flags and layout, and
 * saves or deletes the resulting widget on the server. onCreateView wires every view, fills the
 * form from the arguments when editing, then fires an initial search through performClick. Each
 * OkhttpRequester reply comes back to onTaskCompleted with a request code: 1 for search, 2 for
 * save, 3 for delete. The selected-id list is one shared instance: the grid adapter adds and
 * removes ids in it, and the save handler reads it.
 */
package com.alrozo.TOKO.TAMPILAN;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncTaskCompleteListener so that each OkhttpRequester started here reports its
 * response to onTaskCompleted with the request code it was given.
 */
public class DialogProdukDigital extends DialogFragment implements AsyncTaskCompleteListener {

    View view;

    EditText nama_widget,cari_produk_unggulan, nama_widget_caption;
    ImageButton cari_produk,button_close;
    RadioButton radio_mendatar, radio_kebawah,radio_widget_angka,radio_widget_huruf;
    TextView jumlah_terpilih, no_produk_unggulan;
    /**
     * The counter's original text colours, saved at creation so they can be restored after a limit
     * warning turns the counter red.
     */
    ColorStateList warna_jumlah_terpilih;
    ProgressBar progressBar5;
    ImageView simpan_produk,hapus_produk_unggulan;
    Button pengaturan_lanjutan, info_widgetproduk;
    ExpandableLayout layout_lanjutan;

    /**
     * The host activity, cast in onAttach; it stays null if the host does not implement
     * InterfaceTampilan, and the save and delete branches of onTaskCompleted call it.
     */
    private InterfaceTampilan mCallback;

    /**
     * Set only when the fragment has arguments; edit mode reads id_tampilan from it for update and
     * delete requests.
     */
    Bundle argumen;

    /**
     * Selected product ids as strings. The adapter receives this same instance, so ticks in the
     * grid change it directly, which is why it must not be reassigned once an adapter exists.
     */
    ArrayList<String> id_barang_terpilih;

    Recycle_HasilUnggulan adapter;
    ArrayList<list_produk_unggulan> listdataarray;
    RecyclerView rv_view_unggulan;

    /**
     * True only when the arguments carry nama_widget; it makes the save send "update" with
     * id_tampilan instead of "baru".
     */
    Boolean edit = false;
    PengaturanTampilanUtils pengaturanTampilanUtils;
    /**
     * Page index of the host's view pager; 1 routes save and delete to the "jelajah" endpoints,
     * and any other value routes them to the plain ones.
     */
    private int TIPE_TAMPILAN = 0;

    CheckBox check_hidewidget, check_getphonenumber,check_scanner;
    Button info_getphonenumber;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.z_produkdigital, container, false);

        // The settings helper is built on the same inflated view; its getMapFinal supplies
        // data_setting on save, and setSelection restores it in edit mode.
        pengaturanTampilanUtils = new PengaturanTampilanUtils(view,getActivity());
        pengaturanTampilanUtils.intialize();
        pengaturanTampilanUtils.setWarnaDefaultDigital();

        nama_widget = view.findViewById(R.id.nama_widget);
        cari_produk_unggulan = view.findViewById(R.id.cari_produk_unggulan);
        cari_produk = view.findViewById(R.id.cari_produk);
        radio_mendatar = view.findViewById(R.id.radio_mendatar);
        radio_kebawah = view.findViewById(R.id.radio_kebawah);
        jumlah_terpilih = view.findViewById(R.id.jumlah_terpilih);
        // Captured before any limit warning recolours the counter, so this holds the layout's own
        // colours.
        warna_jumlah_terpilih = jumlah_terpilih.getTextColors();
        no_produk_unggulan = view.findViewById(R.id.no_produk_unggulan);
        progressBar5 = view.findViewById(R.id.progressBar5);
        simpan_produk = view.findViewById(R.id.simpan_produk);
        layout_lanjutan = view.findViewById(R.id.layout_lanjutan);
        radio_widget_angka = view.findViewById(R.id.radio_widget_angka);
        pengaturan_lanjutan = view.findViewById(R.id.pengaturan_lanjutan);
        radio_widget_huruf = view.findViewById(R.id.radio_widget_huruf);
        hapus_produk_unggulan = view.findViewById(R.id.hapus_produk_unggulan);
        button_close = view.findViewById(R.id.button_close);
        nama_widget_caption = view.findViewById(R.id.nama_widget_caption);
        rv_view_unggulan = view.findViewById(R.id.rv_view_unggulan);
        info_widgetproduk = view.findViewById(R.id.info_hidewidget);

        check_hidewidget = view.findViewById(R.id.check_hidewidget);
        check_getphonenumber = view.findViewById(R.id.check_getphonenumber);
        check_scanner = view.findViewById(R.id.check_scanner);
        info_getphonenumber = view.findViewById(R.id.info_getphonenumber);

        // Starts empty for a new widget; edit mode replaces it below, before the first search
        // creates the adapter.
        id_barang_terpilih = new ArrayList<>();
        // Assumes the host is a TampilanActivity and reads its pager position once, at view
        // creation.
        TIPE_TAMPILAN = ((TampilanActivity)getActivity()).viewPager.getCurrentItem();
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        simpan_produk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and only the first failing one reports. For example, 15
                // selected on a non-"bisnis" plan stops at the 10-product warning; on "bisnis", 15
                // passes and 21 stops at the 20-product warning.
                try {
                    if (TextUtils.isEmpty(nama_widget.getText().toString())){
                        nama_widget.setError("Silahkan isi nama widget");
                        nama_widget.requestFocus();
                    }
                    else if (id_barang_terpilih.size() == 0){
                        Toasty.warning(getActivity(),"Silahkan pilih produk yang ingin ditampilkan terlebih dahulu.",Toast.LENGTH_LONG).show();
                    }
                    else if (id_barang_terpilih.size() > 10 && !GueUtils.tipePremium(getActivity()).equals("bisnis")){
                        Toasty.warning(getActivity(),"Maksimal produk yang dipilih adalah 10 produk. Pada paket bisnis maksimal 20 produk.",Toast.LENGTH_LONG).show();
                    }
                    else if (id_barang_terpilih.size() > 20){
                        Toasty.warning(getActivity(),"Maksimal produk yang dipilih adalah 20 produk.",Toast.LENGTH_LONG).show();
                    }
                    else if (TextUtils.isEmpty(nama_widget_caption.getText().toString())){
                     Toasty.warning(getActivity(),"Silahkan isi judul caption",Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Turns the list's toString form into a bare comma list, e.g. [12, 34]
                        // becomes "12,34" after the brackets and spaces are stripped.
                        String id_terpilih = id_barang_terpilih.toString().replace("[", "");
                        String id_terpilih2 = id_terpilih.replace("]", "");
                        String id_terpilih_final = id_terpilih2.replace(" ", "");

                        // Every value is sent as a string, so nested data_tampilan is serialised
                        // JSON text.
                        Map<String, String> Data = new HashMap<>();
                        if (TIPE_TAMPILAN == 1) {
                            Data.put("url", getString(R.string.help) + "toko/tampilan/jelajah/simpan_produkdigital.php");
                        }else {
                            Data.put("url", getString(R.string.help) + "toko/tampilan/simpan_produkdigital.php");
                        }
                        Data.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                        if (edit){
                            Data.put("id_tampilan",argumen.getString("id_tampilan"));
                            Data.put("tipe", "update");
                        }else {
                            Data.put("tipe", "baru");
                        }
                        Data.put("nama_tampilan",nama_widget.getText().toString());

                        // The widget's own options travel as one JSON object: caption, hide flag,
                        // kontak and scan flags, the id list, and input, which is 0 when the
                        // letter radio is checked and 1 otherwise.
                        JSONObject data_tampilan = new JSONObject();
                        data_tampilan.put("caption",nama_widget_caption.getText().toString());
                        if (check_hidewidget.isChecked()){
                            data_tampilan.put("hide", true);
                        }else {
                            data_tampilan.put("hide",false);
                        }
                        data_tampilan.put("kontak",check_getphonenumber.isChecked());
                        data_tampilan.put("scan",check_scanner.isChecked());
                        data_tampilan.put("data", id_terpilih_final);
                        if (radio_widget_huruf.isChecked()){
                            data_tampilan.put("input",0);
                        }else {
                            data_tampilan.put("input",1);
                        }
                        Data.put("data_tampilan", data_tampilan.toString());

                        // "0" is sent when radio_mendatar, labelled "Tampilan Grid" below, is
                        // checked, and "1" for the list layout.
                        if (radio_mendatar.isChecked()){
                            Data.put("orientasi","0");
                        }else {
                            Data.put("orientasi","1");
                        }

                        Data.put("data_setting",pengaturanTampilanUtils.getMapFinal());

                        // Request code 2 sends the reply to the save branch. The progress dialog
                        // shown next is removed at the start of onTaskCompleted.
                        new OkhttpRequester(getActivity(), Data,2 ,DialogProdukDigital.this);
                        GueUtils.showSimpleProgressDialog(getActivity());
                    }
                } catch (Exception ignored) {

                }
            }
        });

        // Searches products matching the typed query. Request code 1 sends the reply to the branch
        // that rebuilds the grid and hides progressBar5 again.
        cari_produk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> Data = new HashMap<>();
                Data.put("url", getString(R.string.help) + "toko/tampilan/cari.php");
                Data.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                Data.put("query",cari_produk_unggulan.getText().toString());
                new OkhttpRequester(getActivity(), Data,1 ,DialogProdukDigital.this);
                cari_produk_unggulan.clearFocus();
                // Hides the soft keyboard so the results are not covered after searching.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(cari_produk.getWindowToken(), 0);
                progressBar5.setVisibility(View.VISIBLE);
            }
        });

        if (getArguments() != null) {
            argumen = getArguments();
            // A nama_widget argument marks edit mode; without it the dialog creates a new widget
            // and the delete button stays hidden.
            if (argumen.getString("nama_widget") != null) {
                edit = true;
                nama_widget.setText(argumen.getString("nama_widget"));
                hapus_produk_unggulan.setVisibility(View.VISIBLE);

                try {
                    // list_data holds the widget's saved JSON. Its data string is split on commas
                    // with optional surrounding whitespace, so "12, 34" gives ["12","34"]. Any
                    // parse failure leaves the selection empty.
                    JSONObject json = new JSONObject(argumen.getString("list_data"));
                    id_barang_terpilih = new ArrayList<String>(Arrays.asList(json.optString("data").split("\\s*,\\s*")));
                    nama_widget_caption.setText(json.optString("caption"));
                    // Only input 1 changes the radio group; for any other value the layout's
                    // default checked state stands.
                    if (json.optInt("input") == 1){
                        radio_widget_angka.setChecked(true);
                    }

                    if (json.optBoolean("hide")){
                        check_hidewidget.setChecked(true);
                    }

                    check_getphonenumber.setChecked(json.optBoolean("kontak",false));
                    check_scanner.setChecked(json.optBoolean("scan",false));
                }catch (Exception e){
                    id_barang_terpilih = new ArrayList<>();
                }
                // The stored orientation is compared with the text "Horizontal", which maps to the
                // grid radio; anything else selects the list radio.
                if (argumen.getString("orientasi").equals("Horizontal")) {
                    radio_mendatar.setChecked(true);
                } else {
                    radio_kebawah.setChecked(true);
                }

                // Wired only in edit mode, because the delete request needs the widget's
                // id_tampilan from the arguments.
                hapus_produk_unggulan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        new AlertDialog.Builder(getActivity())
                                .setMessage("Apa anda yakin ingin menghapus widget ini?")
                                .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The delete goes to the simpan_unggulan endpoint with
                                        // tipe "hapus"; request code 3 sends the reply to the
                                        // delete branch.
                                        Map<String, String> Data = new HashMap<>();
                                        if (TIPE_TAMPILAN == 1) {
                                            Data.put("url", getString(R.string.help) + "toko/tampilan/jelajah/simpan_unggulan.php");
                                        }else {
                                            Data.put("url", getString(R.string.help) + "toko/tampilan/simpan_unggulan.php");
                                        }
                                        Data.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                                        Data.put("id_tampilan", argumen.getString("id_tampilan"));
                                        Data.put("tipe", "hapus");
                                        new OkhttpRequester(getActivity(), Data, 3, DialogProdukDigital.this);
                                        GueUtils.showSimpleProgressDialog(getActivity());
                                    }
                                })
                                .setNegativeButton("Batal", null)
                                .show();
                    }
                });

                // Restores the saved display settings into the helper's views.
                pengaturanTampilanUtils.setSelection(argumen.getString("data_setting"));
            }
        }
        // Runs the initial search with whatever is in the query box. It comes after the edit-mode
        // prefill, so the adapter built from the reply gets the restored id list and shows those
        // products ticked.
        cari_produk.performClick();
        pengaturan_lanjutan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expands or collapses the advanced-settings section on each tap.
                layout_lanjutan.toggle();
            }
        });

        // Relabels the orientation radios; "mendatar" is shown as grid and "kebawah" as list,
        // matching the "0" and "1" sent on save.
        radio_kebawah.setText("Tampilan List");
        radio_mendatar.setText("Tampilan Grid");


        info_widgetproduk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("Jika opsi ini aktif, maka widget produk digital ini tidak akan ditampilkan pada halaman home, namun bisa diakses dari menu kostum halaman.")
                        .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
            }
        });

        // Explains the option that adds a contact-picker button for phone numbers to the notes
        // input.
        info_getphonenumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GueUtils.showInfo(getActivity(),"Jika opsi ini aktif, maka akan muncul tombol pilih nomor telepon dari kontak pada sisi kanan kolom input catatan.\nOpsi ini cocok untuk widget pembelian pulsa atau paket data yang membutuhkan nomor telepon","");
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (InterfaceTampilan) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onTaskCompleted(String hasil, int code) {
        // Runs for every request code, including search, which shows no progress dialog.
        GueUtils.removeSimpleProgressDialog();
        if (code == 1) {
            try {
                // Hides the spinner that the search handler made visible.
                progressBar5.setVisibility(View.GONE);
                listdataarray = new ArrayList<>();
                JSONObject json = new JSONObject(hasil);
                String data = json.toString().replace("\\", "");
                JSONArray jsonArray = json.getJSONArray("data");
                // A first element whose status is "none" means no products matched. An empty data
                // array makes getJSONObject(0) throw, which the catch below reports as a general
                // failure.
                Boolean kosong = jsonArray.getJSONObject(0).optString("status").equals("none");

                if (!kosong) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject get_json = jsonArray.getJSONObject(i);
                        // optString turns a missing field into an empty string, and a JSON null
                        // into the text "null", which the image binding checks for.
                        list_produk_unggulan listData = new list_produk_unggulan(get_json.optString("id_barang"),
                                get_json.optString("nama_barang"), get_json.optString("harga_barang"),
                                get_json.optString("stok_barang"), get_json.optString("url_gambar_barang"));
                        listdataarray.add(listData);
                    }
                    no_produk_unggulan.setVisibility(View.GONE);
                }else {
                    no_produk_unggulan.setVisibility(View.VISIBLE);
                }
                // A new adapter is built for each search but gets the same selection list, so
                // ticks survive between searches, including ids absent from the current results.
                adapter = new Recycle_HasilUnggulan(getActivity(), listdataarray,id_barang_terpilih);
                // Results are laid out two per row.
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
                rv_view_unggulan.setLayoutManager(layoutManager);
                rv_view_unggulan.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } catch (JSONException e) {
                GueUtils.gagalUmum(getContext());
                e.printStackTrace();
            }
        }else if (code == 2) {
            // The host is told "ok" before the server status is checked, so it is notified whether
            // the save succeeded or not.
            mCallback.onSelectedData("ok", null);
            if (GueUtils.cek_status(getActivity(), hasil)) {
                Toasty.success(getActivity(), "Produk unggulan berhasil disimpan", Toast.LENGTH_LONG).show();
                dismiss();
            } else {
                dismiss();
                Toasty.warning(getActivity(), "Gagal menyimpan produk unggulan, silahkan coba kembali", Toast.LENGTH_LONG).show();
            }
        }else if (code == 3){
            // The host receives the deleted id only after the server confirms the delete.
            if (GueUtils.cek_status(getActivity(),hasil)){
                mCallback.onSelectedData("hapus",argumen.getString("id_tampilan"));
                Toasty.success(getActivity(),"Produk unggulan berhasil dihapus",Toast.LENGTH_LONG).show();
                dismiss();
            }else {
                dismiss();
                Toasty.warning(getActivity(),"Gagal menghapus, silahkan coba kembali",Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen dialog theme before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Stretches the dialog window to the full screen and sets its slide animation; this is
            // done in onStart because the window only exists once the dialog is showing.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    @Override
    public void onTimeOut(int code) {

    }

    /**
     * One search result, with every field kept as the string read from the response, including
     * price and stock.
     */
    public class list_produk_unggulan {
        private String id_barang,nama_produk,harga_produk,stok,url_gambar;

        public list_produk_unggulan(String id_barang, String nama_produk, String harga_produk, String stok, String url_gambar) {
            this.id_barang = id_barang;
            this.nama_produk = nama_produk;
            this.harga_produk = harga_produk;
            this.stok = stok;
            this.url_gambar = url_gambar;
        }

        public String getId_barang() {
            return id_barang;
        }

        public void setId_barang(String id_barang) {
            this.id_barang = id_barang;
        }

        public String getNama_produk() {
            return nama_produk;
        }

        public void setNama_produk(String nama_produk) {
            this.nama_produk = nama_produk;
        }

        public String getHarga_produk() {
            return harga_produk;
        }

        public void setHarga_produk(String harga_produk) {
            this.harga_produk = harga_produk;
        }

        public String getStok() {
            return stok;
        }

        public void setStok(String stok) {
            this.stok = stok;
        }

        public String getUrl_gambar() {
            return url_gambar;
        }

        public void setUrl_gambar(String url_gambar) {
            this.url_gambar = url_gambar;
        }
    }

    /**
     * Refreshes the counter from the selection size, e.g. 3 ids gives "Jumlah produk dipilih : 3
     * Produk."; it is hidden at zero.
     */
    public void onJumlahUpdated(){
        if (id_barang_terpilih.size() > 0){
            jumlah_terpilih.setText("Jumlah produk dipilih : "+String.valueOf(id_barang_terpilih.size()) +" Produk.");
            jumlah_terpilih.setVisibility(View.VISIBLE);
        }else {
            jumlah_terpilih.setVisibility(View.GONE);
        }
    }
    /**
     * Grid adapter for search results. Each card's checkbox adds or removes that product's id in
     * the shared selection list, within the plan's limit.
     */
    public class Recycle_HasilUnggulan extends
            RecyclerView.Adapter<Recycle_HasilUnggulan.ViewHolder> {
        private ArrayList<list_produk_unggulan> rvData;
        private Activity activity;

        /**
         * The fragment's own selection list, not a copy, so changes here are what the save handler
         * reads.
         */
        ArrayList<String> id_barang_terpilih;

        public Recycle_HasilUnggulan(Activity a, ArrayList<list_produk_unggulan> ListData,ArrayList<String> id_barang_terpilih) {
            rvData = ListData;
            activity = a;
            this.id_barang_terpilih = id_barang_terpilih;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(R.layout.cardview_grid_barang,
                    viewGroup, false);
            // Always creates the DataViewHolder subclass, which adds nothing to ViewHolder.
            return new DataViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.barang_nama.setText(rvData.get(position).getNama_produk());
            holder.barang_harga.setText(GueUtils.getAngkaHarga(rvData.get(position).getHarga_produk()));
            holder.barang_jumlah.setText("Stok " + rvData.get(position).getStok());
            // An image loads only when the URL is neither the text "null" nor empty. Otherwise any
            // pending load for this recycled view is cancelled and its old image cleared.
            if (!rvData.get(position).getUrl_gambar().equals("null") && !rvData.get(position).getUrl_gambar().equals("")) {
                Picasso.with(activity)
                        .load(rvData.get(position).getUrl_gambar())
                        .placeholder(R.drawable.progress_image)
                        .fit()
                        .into(holder.gambar_barang);
            } else {
                Picasso.with(activity).cancelRequest(holder.gambar_barang);
                holder.gambar_barang.setImageDrawable(null);
            }

            holder.pilih_barang.setVisibility(View.VISIBLE);
            // The old listener is removed before the checked state is set from the selection, so
            // rebinding a recycled card does not add or remove ids.
            holder.pilih_barang.setOnCheckedChangeListener(null);
            if (id_barang_terpilih.contains(rvData.get(position).getId_barang())){
                holder.pilih_barang.setChecked(true);
            }else {
                holder.pilih_barang.setChecked(false);
            }
            holder.pilih_barang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The size is checked before adding, so the 11th tick on a non-"bisnis" plan
                    // is refused. Unchecking the box here re-enters this listener with b false;
                    // that removes nothing because the id was never added, and it also restores
                    // the counter colour and count text.
                    if (b){
                        // Limit is 10 products, or 20 on the "bisnis" plan
                        if (id_barang_terpilih.size() >= 10 && !GueUtils.tipePremium(getActivity()).equals("bisnis")){
                            Toasty.warning(activity,"Maksimal 10 produk",Toast.LENGTH_LONG).show();
                            jumlah_terpilih.setText("Maksimal 10 produk");
                            jumlah_terpilih.setTextColor(Color.RED);
                            compoundButton.setChecked(false);
                        }else if (id_barang_terpilih.size() >= 20 && GueUtils.tipePremium(getActivity()).equals("bisnis")) {
                            Toasty.warning(activity, "Maksimal 20 produk", Toast.LENGTH_LONG).show();
                            jumlah_terpilih.setText("Maksimal 20 produk");
                            jumlah_terpilih.setTextColor(Color.RED);
                            compoundButton.setChecked(false);
                        } else {
                            // Uses the holder's current adapter position rather than the bound
                            // position, which can be stale once items move.
                            id_barang_terpilih.add(rvData.get(holder.getAdapterPosition()).getId_barang());
                        }
                    }else {
                        // Removes the first id equal to this product's id; unchecking an id that
                        // is not in the list changes nothing.
                        id_barang_terpilih.remove(rvData.get(holder.getAdapterPosition()).getId_barang());
                        jumlah_terpilih.setTextColor(warna_jumlah_terpilih);
                    }

                    onJumlahUpdated();
                }
            });

            // Tapping anywhere on the card toggles the checkbox, so it goes through the same
            // listener and the same limits.
            holder.cardview_list_barang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   if(holder.pilih_barang.isChecked()){
                       holder.pilih_barang.setChecked(false);
                   }else {
                       holder.pilih_barang.setChecked(true);
                   }
                }
            });
        }

        /**
         * One card per search result; an empty result list shows no cards.
         */
        @Override
        public int getItemCount() {
            return rvData.size();
        }

        class DataViewHolder extends ViewHolder {
            public DataViewHolder(View v) {
                super(v);
            }
        }

        /**
         * Holds a card's views, looked up by id in cardview_grid_barang.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView barang_jumlah;
            TextView barang_harga;
            TextView barang_nama;
            ImageView gambar_barang;
            CardView cardview_list_barang;
            CheckBox pilih_barang;

            public ViewHolder(View v) {

                super(v);
                cardview_list_barang = v.findViewById(R.id.cardview_list_barang);
                barang_jumlah = v.findViewById(R.id.nama_bank_otomatis);
                barang_harga = v.findViewById(R.id.barang_harga);
                barang_nama = v.findViewById(R.id.nama_member_lihat);
                gambar_barang = v.findViewById(R.id.gambar_user);
                pilih_barang = v.findViewById(R.id.pilih_barang);
            }
        }
    }
}
