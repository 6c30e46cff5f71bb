/*
 * A full-screen dialog for building or editing a widget that shows a chosen set of categories. It
 * fetches the category list from the server and shows it as a list of check boxes. It then posts
 * the chosen ids, a name, an orientation and a settings string back to the same endpoint. Each
 * OkhttpRequester call carries a code: 1 loads the list, 2 saves and 3 deletes, and
 * onTaskCompleted branches on that code. The fragment and its adapter share one
 * id_kategori_terpilih list, so ticking a row changes the very list the save handler later joins.
 * When the arguments carry "nama_widget", the dialog opens in edit mode: it fills in the fields
 * and allows deletion, and the host activity hears about saves and deletions through
 * InterfaceTampilan.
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
import androidx.recyclerview.widget.LinearLayoutManager;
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
 * Receives the server replies as the AsyncTaskCompleteListener of every request it starts, with
 * the request code telling load, save and delete apart.
 */
public class DialogKategoriProduk extends DialogFragment implements AsyncTaskCompleteListener {
    View view;

    EditText nama_widget;
    RadioButton radio_mendatar,radio_kebawah;
    TextView jumlah_terpilih,no_jumlah_kostum;
    /**
     * Holds the label's starting colours so onJumlahUpdated can restore them after the 24-item
     * limit has turned the label red.
     */
    ColorStateList warna_jumlah_awal;
    ProgressBar progressBar6;
    RecyclerView rv_view_kostum;
    /**
     * Ids of the ticked categories. The adapter holds this same list, so the save handler reads
     * whatever the rows have added or removed.
     */
    ArrayList<String> id_kategori_terpilih;
    ExpandableLayout layout_lanjutan;
    ImageView hapus_kostum,simpan_kostum;
    Button pengaturan_lanjutan;
    Bundle argumen;
    /**
     * Set when the arguments hold an existing widget. It makes the save request send "update" with
     * the widget id instead of "baru".
     */
    Boolean edit = false;
    PengaturanTampilanUtils pengaturanTampilanUtils;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        view = inflater.inflate(R.layout.z_kostum_kategoriproduk,container,false);
        // The settings helper is built on the view inflated just above, so it has to be created
        // after inflation and before any call to setSelection in edit mode.
        pengaturanTampilanUtils = new PengaturanTampilanUtils(view,getActivity());
        pengaturanTampilanUtils.intialize();
        pengaturanTampilanUtils.showJumlahProduk();
        pengaturanTampilanUtils.hideHideJudul();
        nama_widget = (EditText) view.findViewById(R.id.nama_widget);
        radio_mendatar = (RadioButton) view.findViewById(R.id.radio_mendatar);
        radio_kebawah = (RadioButton) view.findViewById(R.id.radio_kebawah);
        jumlah_terpilih = (TextView) view.findViewById(R.id.jumlah_terpilih);
        // The colours are read here, before any selection change can set the label to red.
        warna_jumlah_awal = jumlah_terpilih.getTextColors();
        no_jumlah_kostum = (TextView) view.findViewById(R.id.no_jumlah_kostum);
        progressBar6 = (ProgressBar) view.findViewById(R.id.progressBar6);
        hapus_kostum = (ImageView) view.findViewById(R.id.hapus_kostum);
        simpan_kostum = (ImageView) view.findViewById(R.id.simpan_kostum);
        pengaturan_lanjutan = (Button) view.findViewById(R.id.pengaturan_lanjutan);
        layout_lanjutan = (ExpandableLayout) view.findViewById(R.id.layout_lanjutan);
        layout_lanjutan = (ExpandableLayout) view.findViewById(R.id.layout_lanjutan);

        ImageButton button_close = (ImageButton)view.findViewById(R.id.button_close);

        rv_view_kostum = (RecyclerView)view.findViewById(R.id.rv_view_kostum);

        // Starts empty for a new widget. In edit mode it is replaced below by the list passed in
        // the arguments.
        id_kategori_terpilih = new ArrayList<>();

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Edit mode is chosen only by a non-null "nama_widget" string. Arguments without it leave
        // the dialog creating a new widget.
        if (getArguments()!=null){
            argumen = getArguments();
            if (argumen.getString("nama_widget")!=null){
                edit = true;

                // The adapter is created later, in the load callback, so it picks up this list and
                // not the empty one made above.
                id_kategori_terpilih = argumen.getStringArrayList("list_data");

                nama_widget.setText(argumen.getString("nama_widget"));

                // Only the exact value "Horizontal" selects radio_mendatar. Any other stored
                // orientation selects radio_kebawah.
                if (argumen.getString("orientasi").equals("Horizontal")){
                    radio_mendatar.setChecked(true);
                }else {
                    radio_kebawah.setChecked(true);
                }

                // The delete control is shown only in edit mode, because the delete request needs
                // the "id_tampilan" that only the edit arguments provide.
                hapus_kostum.setVisibility(View.VISIBLE);
                hapus_kostum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("Apa anda yakin ingin menghapus widget ini?")
                                .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The delete request goes to the same endpoint with "tipe"
                                        // set to "hapus". It uses code 3, which onTaskCompleted
                                        // treats as a deletion.
                                        HashMap<String,String> map = new HashMap<>();
                                        map.put("url",getString(R.string.help)+"toko/tampilan/jelajah/simpan_listkategori.php");
                                        map.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));
                                        map.put("id_tampilan",argumen.getString("id_tampilan"));
                                        map.put("tipe","hapus");
                                        new OkhttpRequester(getActivity(),map,3,DialogKategoriProduk.this);
                                        // This progress dialog is closed at the start of
                                        // onTaskCompleted, whatever the result code is.
                                        GueUtils.showSimpleProgressDialog(getActivity());
                                    }
                                })
                                .setNegativeButton("Batal",null)
                                .show();
                    }
                });


                // Passes the stored settings string to the helper so the settings controls show
                // the widget's saved state.
                pengaturanTampilanUtils.setSelection(argumen.getString("data_setting"));
            }
        }

        /**
         * MUAT KATEGORI
         */
        HashMap<String,String> map = new HashMap<>();
        map.put("url",getString(R.string.help)+"toko/tampilan/jelajah/simpan_listkategori.php");
        map.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));
        map.put("tipe","cari");
        new OkhttpRequester(getActivity(),map,1,this);

        pengaturan_lanjutan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows or hides the advanced settings section. Each tap flips its current state.
                layout_lanjutan.toggle();
            }
        });

        return view;
    }

    /**
     * Set only when the host activity implements InterfaceTampilan. A failed cast is caught and
     * ignored in onAttach.
     */
    private InterfaceTampilan mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (InterfaceTampilan) activity;
        }catch (ClassCastException e){
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onTaskCompleted(String hasil, int kode) {
        // Runs first for every result code, closing the progress dialog opened before a save or
        // delete request.
        GueUtils.removeSimpleProgressDialog();
        if (kode==1){
            try {
                progressBar6.setVisibility(View.GONE);
                //Mengubah Json ke Array
                listdataarray = new ArrayList<>();
                JSONObject obj = new JSONObject(hasil);
                obj.toString().replace("\\","");
                JSONArray mArray = obj.getJSONArray("data");
                // A first element whose "status" is "none" means there are no categories, and the
                // empty-state text is shown. An empty "data" array makes getJSONObject(0) throw a
                // JSONException, which goes to the catch below.
                if (mArray.getJSONObject(0).optString("status").equals("none")){
                    no_jumlah_kostum.setVisibility(View.VISIBLE);
                }else {
                    for(int j=0; j<mArray.length(); j++){
                        JSONObject json = mArray.getJSONObject(j);
                        // On a missing key, optString returns an empty string; on a JSON null it
                        // returns the text "null". onBindViewHolder checks the image field for
                        // both of these.
                        listdataarray.add(new list_kostum(json.optString("id_kategori"),json.optString("nama_kategori"),json.optString("gambar_kategori")));
                    }
                    no_jumlah_kostum.setVisibility(View.GONE);
                }

                // The adapter gets the fragment's own selection list, not a copy, so ticks and
                // saves work on the same ids.
                adapter = new Recycle_HasilUnggulan(getActivity(),listdataarray,id_kategori_terpilih);
                LinearLayoutManager manager = new LinearLayoutManager(getContext());
                rv_view_kostum.setLayoutManager(manager);
                rv_view_kostum.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // The save listener is attached only after a successful load. Until then, tapping
                // the save icon does nothing.
                simpan_kostum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The checks run in order, and the first one that fails stops the save:
                        // empty name, then no orientation chosen, then no category ticked.
                        if (TextUtils.isEmpty(nama_widget.getText().toString())){
                            nama_widget.setError("Silahkan isi nama widget");
                            nama_widget.requestFocus();
                        }else if (!radio_kebawah.isChecked() && !radio_mendatar.isChecked()){
                            radio_mendatar.setError("Silahkan pilih orientasi tampilan");
                            radio_mendatar.requestFocus();
                        }
                        else if (id_kategori_terpilih.size()==0){
                            Toasty.warning(getActivity(),"Silahkan pilih kategori yang ingin ditampilkan terlebih dahulu.",Toast.LENGTH_LONG).show();
                        }
                        else {
                            // Turns the list's text form into a plain comma list. For example,
                            // "[12, 7, 30]" loses its brackets and spaces and becomes "12,7,30".
                            String listString = id_kategori_terpilih.toString();
                            listString = listString.replace("[","");
                            listString = listString.replace("]","");
                            listString = listString.replace(" ","");

                            HashMap<String,String> map = new HashMap<>();
                            map.put("url",getString(R.string.help)+"toko/tampilan/jelajah/simpan_listkategori.php");
                            map.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));
                            // An update names the existing widget by its "id_tampilan" from the
                            // arguments. A new widget is sent without an id.
                            if (edit){
                                map.put("id_tampilan",argumen.getString("id_tampilan"));
                                map.put("tipe","update");
                            }else {
                                map.put("tipe","baru");
                            }
                            map.put("nama_tampilan",nama_widget.getText().toString());
                            map.put("data_tampilan",listString);
                            // The orientation is sent as "0" when radio_mendatar is checked and as
                            // "1" otherwise.
                            if (radio_mendatar.isChecked()){
                                map.put("orientasi","0");
                            }else {
                                map.put("orientasi","1");
                            }
                            // The settings string comes from the helper's current state, so
                            // changes made in the advanced section are saved with the widget.
                            map.put("data_setting",pengaturanTampilanUtils.getMapFinal());
                            // Code 2 sends the reply to the save branch of onTaskCompleted.
                            new OkhttpRequester(getActivity(),map,2,DialogKategoriProduk.this);
                            GueUtils.showSimpleProgressDialog(getActivity());
                        }
                    }
                });

            } catch (JSONException e) {
                // A load reply that cannot be parsed ends in a general failure message. The list
                // and the save listener are then left as they were.
                GueUtils.gagalUmum(getContext());
                e.printStackTrace();
            }
        }else if (kode==2){
            // The host is told "ok" before the status check, so it hears it whether the save
            // succeeded or failed.
            mCallback.onSelectedData("ok",null);
            if (GueUtils.cek_status(getActivity(),hasil)){
                Toasty.success(getActivity(),"Widget Kategori + Produk berhasil disimpan",Toast.LENGTH_LONG).show();
                dismiss();
            }else {
                dismiss();
                Toasty.warning(getActivity(),"Gagal menyimpan Widget Kategori + Produk, silahkan coba kembali",Toast.LENGTH_LONG).show();
            }
        }else if (kode==3){
            // The host receives "hapus" with the id only when the delete succeeded.
            if (GueUtils.cek_status(getActivity(),hasil)){
                // The id reported to the host is the one from the arguments that was sent in the
                // delete request.
                mCallback.onSelectedData("hapus",argumen.getString("id_tampilan"));
                Toasty.success(getActivity(),"Widget Kategori + Produk berhasil dihapus",Toast.LENGTH_LONG).show();
                dismiss();
            }else {
                dismiss();
                Toasty.warning(getActivity(),"Gagal menghapus Widget Kategori + Produk, silahkan coba kembali",Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onTimeOut(int timeoutKode) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen style has to be set in onCreate, before the dialog is built, for it to
        // apply.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    Recycle_HasilUnggulan adapter;
    ArrayList<list_kostum> listdataarray;

    /**
     * Binds each category to a row with a check box. Ticking or unticking a row adds its id to or
     * removes it from the shared selection list and refreshes the count label.
     */
    public class Recycle_HasilUnggulan extends RecyclerView.Adapter<Recycle_HasilUnggulan.ViewHolder> {

        private ArrayList<DialogKategoriProduk.list_kostum> rvData;
        private Activity activity;
        ArrayList<String> id_kategori_terpilih;

        public Recycle_HasilUnggulan(Activity activity, ArrayList<DialogKategoriProduk.list_kostum> rvData, ArrayList<String> id_kategori_terpilih) {
            this.rvData = rvData;
            this.activity = activity;
            // Keeps the caller's list itself, which is how row ticks reach the fragment's save
            // handler.
            this.id_kategori_terpilih = id_kategori_terpilih;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_tampilan_kostum, parent, false);
            return new DataViewHolder(v);
        }

        int i = 1;

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.judul_notif.setText(rvData.get(position).getNama_kategori());
            // An image URL of "null" or "" stands for a missing picture, as produced by optString,
            // and a fixed drawable is shown instead.
            if (!rvData.get(position).getGambar_kategori().equals("null") && !rvData.get(position).getGambar_kategori().equals("")){
                Picasso.with(activity).load(rvData.get(position).getGambar_kategori()).placeholder(R.drawable.progress_image).fit().into(holder.icon_kostum);
            }else {
                Picasso.with(activity).load(R.drawable.exit).fit().into(holder.icon_kostum);
            }


            // The tick state comes from the shared list, so a row scrolled back into view shows
            // the current selection. Because getItemViewType returns the position, a holder is
            // only ever rebound to its own row, and any listener left from an earlier bind refers
            // to the same id.
            if (id_kategori_terpilih.contains(rvData.get(position).getId_kategori())){
                holder.pilih_kostum.setChecked(true);
            }else {
                holder.pilih_kostum.setChecked(false);
            }

            holder.pilih_kostum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b){
                        // At most 24 ids are kept. A check past that limit is undone and not
                        // recorded, and the label shows the limit in red.
                        if (id_kategori_terpilih.size()>=24){
                            compoundButton.setChecked(false);
                            Toasty.warning(activity,"Maksimal 24 produk",Toast.LENGTH_LONG).show();
                            jumlah_terpilih.setText("Maksimal 24 produk");
                            jumlah_terpilih.setTextColor(Color.RED);
                            return;
                        }else {
                            id_kategori_terpilih.add(rvData.get(position).getId_kategori());
                        }
                    }else {
                        // remove(Object) drops the first matching id string. Unticking therefore
                        // reverses exactly one earlier add.
                        id_kategori_terpilih.remove(rvData.get(position).getId_kategori());
                    }
                    // Reached only after a real add or remove. The limit branch returns early, so
                    // its red warning text stays in place.
                    onJumlahUpdated();
                }
            });

            // Tapping anywhere on the card flips the check box, which runs the same listener as
            // tapping the box itself.
            holder.cardview_kostum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.pilih_kostum.isChecked()){
                        holder.pilih_kostum.setChecked(false);
                    }else {
                        holder.pilih_kostum.setChecked(true);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return rvData.size();
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids follow list order and not the category.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Gives every row its own view type, so RecyclerView recycles a holder only for the
            // same position.
            return position;
        }


        /**
         * Looks up the row's views once per holder, so binding does not search the layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            CardView cardview_kostum;
            TextView judul_notif;
            ImageView icon_kostum;
            CheckBox pilih_kostum;
            TextView tipe_page;

            public ViewHolder(View view) {
                super(view);
                cardview_kostum = (CardView)view.findViewById(R.id.cardview_kostum);
                judul_notif = (TextView)view.findViewById(R.id.judul_notif);
                icon_kostum = (ImageView)view.findViewById(R.id.icon_kostum);
                pilih_kostum = (CheckBox)view.findViewById(R.id.pilih_kostum);
                tipe_page = (TextView)view.findViewById(R.id.tipe_page);
            }
        }

        class DataViewHolder extends ViewHolder {
            public DataViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Holds one category from the load reply: its id, its name and its image URL, each kept as the
     * string optString returned.
     */
    public class list_kostum {
        private String id_kategori;
        private String nama_kategori;
        private String gambar_kategori;

        public String getId_kategori(){
            return id_kategori;
        }

        public String getNama_kategori(){
            return nama_kategori;
        }

        public String getGambar_kategori(){
            return gambar_kategori;
        }

        public list_kostum(String id_kategori, String nama_kategori, String gambar_kategori) {
            this.id_kategori = id_kategori;
            this.nama_kategori = nama_kategori;
            this.gambar_kategori = gambar_kategori;

        }
    }

    /**
     * Called after each tick or untick. It resets the label colour, undoing the red limit warning,
     * and then shows the count. For example, three ids give "Jumlah Kategori dipilih : 3
     * Kategori." and zero hides the label.
     */
    public void onJumlahUpdated(){
        id_kategori_terpilih.trimToSize();
        jumlah_terpilih.setTextColor(warna_jumlah_awal);
        if (id_kategori_terpilih.size()>0){
            jumlah_terpilih.setText("Jumlah Kategori dipilih : "+String.valueOf(id_kategori_terpilih.size())+" Kategori.");
            jumlah_terpilih.setVisibility(View.VISIBLE);
        }else {
            jumlah_terpilih.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() returns null when the fragment is shown inside a layout instead of as a
        // dialog. In that case the window size and the slide animation are skipped.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }
}
