/*
 * Full-screen dialog for building a featured-products widget: the user searches products, ticks up
 * to eight in a two-column grid, names the widget, picks an orientation and saves, or deletes an
 * existing widget. Every server call goes through OkhttpRequester and comes back to
 * onTaskCompleted, keyed by request code: 1 for search, 2 for save, 3 for delete. The list
 * id_barang_terpilih is shared by reference between the fragment and its adapter, so checkbox
 * changes in the grid are what the save button sends. When the arguments carry a widget name, the
 * dialog runs in edit mode: it preloads the selection, orientation and settings and shows a delete
 * button. Save and delete results go to the host through InterfaceTampilan.
 */
package com.alrozo.TOKO.TAMPILAN;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import java.util.HashMap;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncTaskCompleteListener so each OkhttpRequester created here can hand its response
 * back together with the request code it was given.
 */
public class DialogProdukUnggulan extends DialogFragment implements AsyncTaskCompleteListener {
    ProgressBar progressBar5;
    TextView no_produk_unggulan,jumlah_terpilih;
    /**
     * The counter's original colors, kept so the counter can be restored after it is turned red
     * when the eight-product cap is hit.
     */
    ColorStateList warna_jumlah_terpilih;
    EditText nama_widget,cari_produk_unggulan;
    RadioButton radio_mendatar,radio_kebawah;
    ImageButton cari_produk;
    View view;
    RecyclerView rv_view_unggulan;
    ArrayList<list_produk_unggulan> listdataarray;
    Recycle_HasilUnggulan adapter;
    ImageView simpan_produk,hapus_produk_unggulan;
    /**
     * Set to true only in edit mode; it makes the save request send tipe "update" with the
     * existing id_tampilan instead of "baru".
     */
    Boolean edit=false;
    Bundle argumen;
    private InterfaceTampilan mCallback;
    /**
     * Shared with the adapter by reference. In edit mode it is replaced by the argument list
     * before the first search, so the adapter built from that search's result sees the preloaded
     * ids.
     */
    ArrayList<String> id_barang_terpilih;
    Button pengaturan_lanjutan;
    ExpandableLayout layout_lanjutan;
    PengaturanTampilanUtils pengaturanTampilanUtils;
    /**
     * The host ViewPager page at creation time. Value 1 sends save and delete to the "jelajah"
     * endpoint; any other value uses the default endpoint. Later page changes do not affect an
     * open dialog.
     */
    private int TIPE_TAMPILAN=0;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view =inflater.inflate(R.layout.z_produk_unggulan,container,false);
        // The settings helper is bound to this view. It is initialized here before edit mode calls
        // setSelection on it and before save reads getMapFinal from it.
        pengaturanTampilanUtils = new PengaturanTampilanUtils(view,getActivity());
        pengaturanTampilanUtils.intialize();

        nama_widget    =   (EditText) this.view.findViewById(R.id.nama_widget);
        cari_produk_unggulan= (EditText) this.view.findViewById(R.id.cari_produk_unggulan);
        cari_produk     = (ImageButton) this.view.findViewById(R.id.cari_produk);
        radio_mendatar=(RadioButton) this.view.findViewById(R.id.radio_mendatar);
        radio_kebawah   =(RadioButton) this.view.findViewById(R.id.radio_kebawah) ;
        jumlah_terpilih     =(TextView)  this.view.findViewById(R.id.jumlah_terpilih) ;
        // Read before any listener can change the color, so this holds the layout's default.
        warna_jumlah_terpilih = jumlah_terpilih.getTextColors();
        no_produk_unggulan     =(TextView)  this.view.findViewById(R.id.no_produk_unggulan) ;
        progressBar5     =   (ProgressBar)   this.view.findViewById(R.id.progressBar5);
        simpan_produk   =(ImageView) this.view.findViewById(R.id.simpan_produk);
        layout_lanjutan=(ExpandableLayout) this.view.findViewById(R.id.layout_lanjutan);
        pengaturan_lanjutan    =(Button) this.view.findViewById(R.id.pengaturan_lanjutan);
        ImageButton button_close    =   (ImageButton) this.view.findViewById(R.id.button_close);
        hapus_produk_unggulan    =   (ImageView) this.view.findViewById(R.id.hapus_produk_unggulan);
        rv_view_unggulan    =  (RecyclerView) this.view.findViewById(R.id.rv_view_unggulan) ;
        id_barang_terpilih=new ArrayList<String>();
        this.TIPE_TAMPILAN = ((TampilanActivity)getActivity()).viewPager.getCurrentItem();

        button_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        simpan_produk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: name, then orientation, then selection count. The first one
                // that fails shows its message and stops the save.
                if(TextUtils.isEmpty(nama_widget.getText().toString())){
                    nama_widget.setError("Silahkan isi nama widget");
                    nama_widget.requestFocus();
                }else
                if(!radio_kebawah.isChecked()
                        && !radio_mendatar.isChecked()) {
                    // setError on the radio button shows the error icon next to it, since there is
                    // no text field to mark.
                    radio_mendatar.setError("Silahkan pilih orientasi tampilan");
                    radio_mendatar.requestFocus();

                }else {
                    if(id_barang_terpilih.size()==0) {
                        Toasty.warning(getActivity(), "Silahkan pilih produk yang ingin ditampilkan terlebih dahulu.", Toast.LENGTH_LONG).show();
                    }else
                        if(id_barang_terpilih.size()>8) {
                            Toasty.warning(getActivity(), "Maksimal produk yang dipilih adalah 8 produk.", Toast.LENGTH_LONG).show();
                        }else {
                            //MULAI SIMPAN
                            String hasilakhir=id_barang_terpilih.toString().replace("[","").replace("]","").replace(" ","");
                            HashMap<String,String> map=new HashMap<String, String>();
                            // The same endpoint is used for new, update and delete; the tipe field
                            // tells them apart.
                            if(TIPE_TAMPILAN==1){
                                map.put("url",getString(R.string.help)+"toko/tampilan/jelajah/simpan_unggulan.php");
                            }else{
                                map.put("url",getString(R.string.help)+"toko/tampilan/simpan_unggulan.php");
                            }

                            map.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));
                            if(edit){
                                map.put("id_tampilan",argumen.getString("id_tampilan"));
                                map.put("tipe","update");
                            }else{
                                map.put("tipe","baru");
                            }
                            map.put("nama_tampilan",nama_widget.getText().toString());
                            map.put("data_tampilan",hasilakhir);
                            // Validation has already ensured one radio is checked, so "1" here
                            // means vertical.
                            if(radio_mendatar.isChecked()) {
                                map.put("orientasi", "0");
                            }else {
                                map.put("orientasi", "1");
                            }
                            //SETTINGANNYA
                            map.put("data_setting",pengaturanTampilanUtils.getMapFinal());
                            // Request code 2 routes the reply to the save branch of
                            // onTaskCompleted. The progress dialog shown next is removed at the
                            // start of onTaskCompleted.
                            new OkhttpRequester(getActivity(),map,2,DialogProdukUnggulan.this);
                            GueUtils.showSimpleProgressDialog(getActivity());
                        }//END CEK JUMLAH DATA

                } //END CEK ERROR
            }
        });
        cari_produk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Request code 1 is the search. The query may be empty, as in the automatic search
                // when the dialog opens.
                HashMap<String,String> map=new HashMap<String, String>();
                map.put("url",getString(R.string.help)+"toko/tampilan/cari.php");
                map.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                map.put("query",cari_produk_unggulan.getText().toString());
                new OkhttpRequester(getActivity(),map,1,DialogProdukUnggulan.this);
                cari_produk_unggulan.clearFocus();
                // Hides the keyboard and shows progressBar5 until the search reply hides it again.
                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(cari_produk.getWindowToken(), 0);
                progressBar5.setVisibility(View.VISIBLE);

            }
        });
        // Arguments alone do not mean edit mode; only a non-null nama_widget turns it on.
        if(getArguments() !=null){
            argumen=getArguments();
            String nama =argumen.getString("nama_widget");
            if(nama !=null){
                edit=true;
                id_barang_terpilih=argumen.getStringArrayList("list_data");
                nama_widget.setText(argumen.getString("nama_widget"));
                // Only the exact text "Horizontal" selects the horizontal radio; any other value
                // selects the vertical one.
                if(argumen.getString("orientasi").equals("Horizontal")){
                    radio_mendatar.setChecked(true);

                }else{
                    radio_kebawah.setChecked(true);
                }
                hapus_produk_unggulan.setVisibility(View.VISIBLE);
                //HAPUS WIDGET
                hapus_produk_unggulan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //HAPUS
                        new AlertDialog.Builder(getActivity())
                                .setMessage("Apa anda yakin ingin menghapus widget ini?")
                                .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                    // Deletion reuses the save endpoint with tipe "hapus" and the
                                    // widget's id_tampilan, under request code 3.
                                    public void onClick(DialogInterface dialog, int id) {
                                        //klik hapus
                                        HashMap<String,String> map=new HashMap<String, String>();
                                        if(TIPE_TAMPILAN==1){
                                            map.put("url",getString(R.string.help)+"toko/tampilan/jelajah/simpan_unggulan.php");
                                        }else{
                                            map.put("url",getString(R.string.help)+"toko/tampilan/simpan_unggulan.php");
                                        }
                                        map.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));
                                        map.put("id_tampilan",argumen.getString("id_tampilan"));
                                        map.put("tipe","hapus");
                                        new OkhttpRequester(getActivity(),map,3,DialogProdukUnggulan.this);
                                        GueUtils.showSimpleProgressDialog(getActivity());
                                    }
                                })
                                .setNegativeButton("Batal",null)
                                .show();

                    }
                });
                // Restores the widget's saved settings into the helper so a later save sends them
                // back unchanged unless edited.
                pengaturanTampilanUtils.setSelection(argumen.getString("data_setting"));
            }
        }
        // Runs the search once with the current, usually empty, query so the grid fills on open.
        // It comes after the edit-mode setup so the adapter is built with the preloaded selection.
        cari_produk.performClick();

        pengaturan_lanjutan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_lanjutan.toggle();
            }
        });
        return view;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts that implement InterfaceTampilan become mCallback, the receiver of save and delete
        // results; a ClassCastException from the cast is caught here.
        try {
            mCallback = (InterfaceTampilan) activity;
        } catch (ClassCastException e) {

        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }
    /**
     * One grid row. Every field is a string exactly as optString returned it from the search JSON,
     * including price and stock.
     */
    public class list_produk_unggulan{
        private String id_barang="";
        private String nama_produk="";
        private String harga_produk="";
        private String stok="";
        private String url_gambar="";
        public list_produk_unggulan(String id_barang, String nama_produk,String harga_produk,String stok,String url_gambar) {
            this.id_barang = id_barang;
            this.nama_produk = nama_produk;
            this.harga_produk = harga_produk;
            this.stok = stok;
            this.url_gambar=url_gambar;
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
     * Grid adapter. Its id_barang_terpilih is the fragment's list object, so adding and removing
     * ids here changes what the save button sends.
     */
    public class Recycle_HasilUnggulan extends RecyclerView.Adapter<Recycle_HasilUnggulan.ViewHolder> {
        private ArrayList<list_produk_unggulan> rvData;
        private Activity activity;
        int i=1;
        ArrayList<String> id_barang_terpilih;

        public Recycle_HasilUnggulan(Activity activity, ArrayList<list_produk_unggulan> rvData, ArrayList<String> id_barang_terpilih) {
            this.rvData = rvData;
            this.activity = activity;
            this.id_barang_terpilih = id_barang_terpilih;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView barang_harga, barang_nama, barang_jumlah;
            ImageView gambar_barang;
            CardView cardview_list_barang;
            CheckBox pilih_barang;

            public ViewHolder(View view) {
                super(view);
                this.cardview_list_barang = (CardView) view.findViewById(R.id.cardview_list_barang);
                // The row views are looked up by ids from cardview_grid_barang: barang_jumlah
                // shows the stock text, barang_nama the name and gambar_barang the image.
                this.barang_jumlah = (TextView) view.findViewById(R.id.nama_bank_otomatis);
                this.barang_harga = (TextView) view.findViewById(R.id.barang_harga);
                this.barang_nama = (TextView) view.findViewById(R.id.nama_member_lihat);
                this.gambar_barang = (ImageView) view.findViewById(R.id.gambar_user);
                this.pilih_barang=(CheckBox) view.findViewById(R.id.pilih_barang);
            }
        }
        @NonNull
        @Override
        public Recycle_HasilUnggulan.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view  = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_grid_barang, viewGroup, false);
            ViewHolder holder = null;

            // Every view type gets the same DataViewHolder over the same layout.
            switch(i) {
                default:
                    holder = new DataViewHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull final Recycle_HasilUnggulan.ViewHolder holder, final int position) {
                    holder.barang_nama.setText(rvData.get(position).getNama_produk());
                    // The raw price string is formatted by GueUtils.getAngkaHarga before it is
                    // shown.
                    holder.barang_harga.setText(GueUtils.getAngkaHarga(rvData.get(position).getHarga_produk()));
                    holder.barang_jumlah.setText("Stok "+rvData.get(position).getStok());
                    // An image is loaded only when the URL is neither the literal text "null" nor
                    // empty; otherwise the image view is left as it is.
                    if(!rvData.get(position).getUrl_gambar().equals("null")
                            && !rvData.get(position).getUrl_gambar().equals("")){
                        Picasso.with(this.activity)
                                .load(rvData.get(position).getUrl_gambar())
                                .placeholder(R.drawable.progress_image)
                                .fit()
                                .into(holder.gambar_barang);
                    }
                    holder.pilih_barang.setVisibility(View.VISIBLE);
                    //tandai checkbox sesuai produk yang sudah dipilih
                    if(id_barang_terpilih.contains(rvData.get(position).getId_barang())) {
                        holder.pilih_barang.setChecked(true);
                    }else{
                        holder.pilih_barang.setChecked(false);
                    }
                    // Checking adds this row's id unless eight are already chosen; then the box is
                    // unchecked again and the counter turns red. Unchecking removes the id and
                    // restores the counter's color. Either way onJumlahUpdated refreshes the
                    // counter afterward.
                    holder.pilih_barang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(isChecked){
                                if(id_barang_terpilih.size()>=8) {
                                    buttonView.setChecked(false);
                                    Toasty.warning(activity,"Maksimal 8 produk",Toast.LENGTH_LONG).show();
                                    jumlah_terpilih.setText("Maksimal 8 produk");
                                    jumlah_terpilih.setTextColor(Color.RED);
                                }else{
                                    // position is the final bind parameter captured by this
                                    // listener, so the id comes from the row bound at that time.
                                    id_barang_terpilih.add(rvData.get(position).getId_barang());
                                }

                            }else{
                                id_barang_terpilih.remove(rvData.get(position).getId_barang());
                                jumlah_terpilih.setTextColor(warna_jumlah_terpilih);

                            }
                            onJumlahUpdated();

                        }
                    });
                    // A tap anywhere on the card flips the checkbox, which fires the listener
                    // above and applies the same cap.
                    holder.cardview_list_barang.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(holder.pilih_barang.isChecked()) {
                                holder.pilih_barang.setChecked(false);
                            }else{
                                holder.pilih_barang.setChecked(true);
                            }

                        }
                    });





        }



        @Override public int getItemCount() {
            return rvData.size();
        }
        /**
         * Ids are just positions, so they change whenever the list is rebuilt.
         */
        @Override public long getItemId(int position) {
            return position;
        }
        /**
         * Each position returns its own view type, so RecyclerView never reuses a holder created
         * for one position at another position.
         */
        @Override public int getItemViewType(int position) {
            switch (position) {

                default:
                    return position;
            }
        }
        class DataViewHolder extends Recycle_HasilUnggulan.ViewHolder {

            public DataViewHolder(View view) {
                super(view);
            }

        }

    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        GueUtils.removeSimpleProgressDialog();
        // A search reply rebuilds the whole list and a new adapter, so earlier results are dropped
        // while the selected ids are kept.
        if(requestCode==1){
            try {
                progressBar5.setVisibility(View.GONE);
                listdataarray = new ArrayList<>();
                JSONObject jObject = new JSONObject(response);
                String hasil_json = jObject.toString().replace("\\", "");

                //DECODE JSON
                JSONArray dt = jObject.getJSONArray("data");

                //REKAP DATA TOKO
                if (!dt.getJSONObject(0).optString("status").equals("none")) {
                    // A first element whose status is "none" means no matches. Otherwise every
                    // element of data is read as a product; missing keys become empty strings
                    // through optString.
                    for (int i = 0; i < dt.length(); i++) {
                        JSONObject ar = dt.getJSONObject(i);

                        listdataarray.add(new list_produk_unggulan(ar.optString("id_barang"),
                                ar.optString("nama_barang"),
                                ar.optString("harga_barang"),
                                ar.optString("stok_barang"),
                                ar.optString("url_gambar_barang")));

                    }
                    no_produk_unggulan.setVisibility(View.GONE);

                }else{
                    // With no matches the list stays empty but the adapter is still replaced
                    // below, which clears the previous grid.
                    no_produk_unggulan.setVisibility(View.VISIBLE);
                }
                //SYNC DATA KE LISTIVEU
                //SET LIST
                adapter = new Recycle_HasilUnggulan(getActivity(), listdataarray,id_barang_terpilih);
                // Two columns. The adapter gets the shared id list, so ticks from earlier searches
                // show again when those products reappear.
                GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
                rv_view_unggulan.setLayoutManager(manager);
                rv_view_unggulan.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // A malformed reply shows the general failure message; the progress bar was
                // already hidden at the top of the try.
                GueUtils.gagalUmum(getContext());
                e.printStackTrace();
            }

        }else if(requestCode==2){

            // The host is notified before the status check with "ok" for saves, whether the
            // request succeeded or not; "hapus" with the id goes only after a delete succeeded.
            mCallback.onSelectedData("ok",null);
            // cek_status decides success from the reply. The dialog closes either way and only the
            // message differs.
            if(GueUtils.cek_status(getActivity(),response)){
                Toasty.success(getActivity(),"Produk unggulan berhasil disimpan",Toast.LENGTH_LONG).show();
                dismiss();
            }else{
                dismiss();
                Toasty.warning(getActivity(),"Gagal menyimpan produk unggulan, silahkan coba kembali",Toast.LENGTH_LONG).show();

            }

        }else if(requestCode==3){
            //HAPUS
            if(GueUtils.cek_status(getActivity(),response)){
                // Only a successful delete passes the removed widget's id to the host, so it can
                // drop that widget.
                mCallback.onSelectedData("hapus",argumen.getString("id_tampilan"));
                Toasty.success(getActivity(),"Produk unggulan berhasil dihapus",Toast.LENGTH_LONG).show();
                dismiss();
            }else{
                dismiss();
                Toasty.warning(getActivity(),"Gagal menghapus, silahkan coba kembali",Toast.LENGTH_LONG).show();

            }
        }
    }

    @Override
    public void onTimeOut(int i) {

    }
    /**
     * With three ids chosen the counter reads "Jumlah produk dipilih : 3 Produk."; with none it is
     * hidden.
     */
    public void onJumlahUpdated(){
        if(id_barang_terpilih.size()>0){
            jumlah_terpilih.setText("Jumlah produk dipilih : "+String.valueOf(id_barang_terpilih.size())+" Produk.");
            jumlah_terpilih.setVisibility(View.VISIBLE);
        }else{
            jumlah_terpilih.setVisibility(View.GONE);
        }


    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so the full-screen theme applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the window to fill the screen and applies the slide animation. getDialog
            // is null when the fragment is shown embedded instead of as a dialog, which the check
            // above handles.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }
}
