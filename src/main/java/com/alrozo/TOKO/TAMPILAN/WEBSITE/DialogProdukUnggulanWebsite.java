/*
 * A full-screen dialog lets the user search shop products, tick up to 8 of them in a two-column
 * grid, and save, update or delete a product widget through server calls. onCreateView wires the
 * buttons, switches to edit mode when the arguments carry a widget name, and fires a first search.
 * Each server reply comes back through onTaskCompleted, which tells search (code 1), save (code 2)
 * and delete (code 3) apart by the request code. The ticked product ids live in one list shared by
 * the fragment and the grid adapter, and save and delete outcomes go to the host activity through
 * InterfaceTampilan.
 */
package com.alrozo.TOKO.TAMPILAN.WEBSITE;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.TOKO.TAMPILAN.InterfaceTampilan;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogProdukUnggulanWebsite extends DialogFragment implements AsyncTaskCompleteListener {

    /**
     * Host activity, set in onAttach when it implements InterfaceTampilan; it gets "ok" after a
     * save reply and "hapus" plus the widget id after a successful delete.
     */
    private InterfaceTampilan mCallback;

    View view;
    /**
     * Ticked product ids, held as strings. The adapter is handed this same list object, so its
     * checkbox changes update it directly and save reads it without copying.
     */
    ArrayList<String> id_barang_terpilih;
    EditText cari_produk_unggulan,nama_widget;
    ImageButton cari_produk;
    TextView jumlah_terpilih,no_produk_unggulan;
    /**
     * Original colours of the count label, captured before any change, so onJumlahUpdated can undo
     * the red limit warning.
     */
    ColorStateList warna_jumlah_terpilih;
    ProgressBar progressBar5;
    RecyclerView rv_view_unggulan;
    ArrayList<list_produk_unggulan> listdataarray;
    Recycle_HasilUnggulan adapter;
    ImageView simpan_produk,hapus_produk_unggulan;
    Button pengaturan_lanjutan;
    /**
     * True only when the arguments carry nama_widget. It makes save send tipe "update" with
     * id_tampilan instead of "baru".
     */
    Boolean edit = false;
    Bundle argumen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.z_produk_unggulan, container, false);
        nama_widget = view.findViewById(R.id.nama_widget);
        cari_produk_unggulan = view.findViewById(R.id.cari_produk_unggulan);
        cari_produk = view.findViewById(R.id.cari_produk);
        jumlah_terpilih = view.findViewById(R.id.jumlah_terpilih);
        warna_jumlah_terpilih = jumlah_terpilih.getTextColors();
        no_produk_unggulan = view.findViewById(R.id.no_produk_unggulan);
        progressBar5 = view.findViewById(R.id.progressBar5);
        simpan_produk = view.findViewById(R.id.simpan_produk);
        pengaturan_lanjutan = view.findViewById(R.id.pengaturan_lanjutan);
        pengaturan_lanjutan.setVisibility(View.GONE);
        hapus_produk_unggulan = view.findViewById(R.id.hapus_produk_unggulan);
        ImageButton button_close = view.findViewById(R.id.button_close);
        rv_view_unggulan = view.findViewById(R.id.rv_view_unggulan);

        //variabel
        id_barang_terpilih = new ArrayList<>();

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Save checks in order: name empty, nothing ticked, more than 8 ticked. Only when all
        // three pass does it send request code 2.
        simpan_produk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(nama_widget.getText().toString())) {
                    nama_widget.setError("Silahkan isi nama widget");
                    nama_widget.requestFocus();
                }
                else if(id_barang_terpilih.size() == 0)
                    Toasty.warning(getActivity(),"Silahkan pilih produk yang ingin ditampilkan terlebih dahulu.",Toasty.LENGTH_LONG).show();
                else if(id_barang_terpilih.size() > 8)
                    Toasty.warning(getActivity(),"Maksimal produk yang dipilih adalah 8 produk.",Toasty.LENGTH_LONG).show();
                else
                {
                    // Turns the list into a comma-separated string: ArrayList.toString gives "[12,
                    // 7, 30]", and stripping the brackets and spaces leaves "12,7,30".
                    String data_barang_terpilih = id_barang_terpilih.toString().replace("[","").replace("]","").replace(" ","");
                    HashMap<String,String> map = new HashMap<>();
                    map.put("url",getString(R.string.help)+"toko/tampilan/website/simpan_unggulan.php");
                    map.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));
                    if(edit) {
                        map.put("id_tampilan",argumen.getString("id_tampilan"));
                        map.put("tipe","update");
                    }
                    else
                        map.put("tipe","baru");
                    map.put("nama_tampilan",nama_widget.getText().toString());
                    map.put("data_tampilan",data_barang_terpilih);
                    // Request code 2 sends the reply to the save branch of onTaskCompleted. That
                    // branch also removes the progress dialog shown on the next line.
                    new OkhttpRequester(getActivity(),map,2,DialogProdukUnggulanWebsite.this);
                    GueUtils.showSimpleProgressDialog(getActivity());
                }
            }
        });

        cari_produk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search uses request code 1 and shows progressBar5 instead of the blocking
                // progress dialog, so the grid stays usable while the search runs.
                HashMap<String,String> map = new HashMap<>();
                map.put("url",getString(R.string.help)+"toko/tampilan/cari.php");
                map.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));
                map.put("query",cari_produk_unggulan.getText().toString());
                new OkhttpRequester(getActivity(),map,1,DialogProdukUnggulanWebsite.this);
                cari_produk_unggulan.clearFocus();
                // Clears focus and hides the soft keyboard so the results grid is not covered
                // after a search.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(cari_produk.getWindowToken(), 0);
                progressBar5.setVisibility(View.VISIBLE);
            }
        });

        // Edit mode depends only on a non-null nama_widget argument. Without it, id_tampilan is
        // never read and the delete button keeps its layout visibility.
        if (getArguments() != null) {
            argumen = getArguments();
            if(argumen.getString("nama_widget") != null)
            {
                edit = true;
                //set text
                id_barang_terpilih = argumen.getStringArrayList("list_data");
                nama_widget.setText(argumen.getString("nama_widget"));
                hapus_produk_unggulan.setVisibility(View.VISIBLE);

                hapus_produk_unggulan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Delete asks for confirmation first. "Hapus" sends tipe "hapus" with
                        // request code 3, and "Batal" passes a null listener, so the alert just
                        // closes.
                        new AlertDialog.Builder(getActivity())
                                .setMessage("Apa anda yakin ingin menghapus widget ini?")
                                .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        HashMap<String,String> map = new HashMap<>();
                                        map.put("url",getString(R.string.help)+"toko/tampilan/website/simpan_unggulan.php");
                                        map.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));
                                        map.put("id_tampilan",argumen.getString("id_tampilan"));
                                        map.put("tipe","hapus");
                                        new OkhttpRequester(getActivity(),map,3,DialogProdukUnggulanWebsite.this);
                                        GueUtils.showSimpleProgressDialog(getActivity());
                                    }
                                })
                                .setNegativeButton("Batal", null)
                                .show();
                    }
                });
            }
        }

        // Runs the search once with whatever the search box holds, so the grid fills as soon as
        // the dialog opens. This runs after the edit-mode setup, so the saved ids are already in
        // place.
        cari_produk.performClick(); //pertama kali tampil

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // If the activity does not implement InterfaceTampilan, the cast failure is swallowed and
        // mCallback stays null.
        super.onAttach(activity);
        try {
            mCallback = (InterfaceTampilan) activity;
        } catch (ClassCastException e) {
            //handle or ignore
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onTaskCompleted(String result, int GET_CODE) {
        //remove progres dialog
        GueUtils.removeSimpleProgressDialog();
        // The progress dialog is removed for every reply code, including searches that never
        // showed it.
        if(GET_CODE == 1)
        {
            try {
                progressBar5.setVisibility(View.GONE);
                // A fresh row list is built on each search, so earlier results are dropped while
                // ticked ids remain in the shared selection list.
                listdataarray = new ArrayList<>();
                JSONObject obj = new JSONObject(result);
                String hasil = obj.toString().replace("\\","");
                JSONArray dataarray = obj.getJSONArray("data");

                // A first element with status "none" means no matches and shows the empty-state
                // text. An empty data array makes getJSONObject(0) throw, and that lands in the
                // catch below.
                if(dataarray.getJSONObject(0).optString("status").equals("none"))
                    no_produk_unggulan.setVisibility(View.VISIBLE);
                else //tampilkan data
                {
                    for(int i = 0;i<dataarray.length();i++)
                    {
                        JSONObject objek = dataarray.getJSONObject(i);
                        listdataarray.add(new list_produk_unggulan(objek.optString("id_barang"),objek.optString("nama_barang"),objek.optString("harga_barang"),objek.optString("stok_barang"),objek.optString("url_gambar_barang")));
                    }
                    no_produk_unggulan.setVisibility(View.GONE);
                }

                // A new adapter is built for every search with the current selection list. Ticks
                // therefore carry over between searches because they are stored as ids, not in the
                // rows.
                adapter = new Recycle_HasilUnggulan(getActivity(),listdataarray,id_barang_terpilih);
                GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
                rv_view_unggulan.setLayoutManager(manager);
                rv_view_unggulan.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                GueUtils.gagalUmum(getContext());
                e.printStackTrace();
            }
        }
        else if(GET_CODE == 2)
        {
            // The activity is sent "ok" before the status check, so it hears of every save reply,
            // whether it succeeded or failed.
            mCallback.onSelectedData("ok",null);
            if(GueUtils.cek_status(getActivity(),result))
            {
                Toasty.success(getActivity(),"Produk unggulan berhasil disimpan",Toasty.LENGTH_LONG).show();
                dismiss();
            }
            else
            {
                dismiss();
                Toasty.warning(getActivity(),"Gagal menyimpan produk unggulan, silahkan coba kembali",Toasty.LENGTH_LONG).show();
            }
        }
        else if(GET_CODE == 3)
        {
            // The activity gets the deleted id_tampilan only when the server reports success.
            if(GueUtils.cek_status(getActivity(),result))
            {
                mCallback.onSelectedData("hapus",argumen.getString("id_tampilan"));
                Toasty.success(getActivity(), "Produk unggulan berhasil dihapus", Toasty.LENGTH_LONG).show();
                dismiss();
            }
            else
            {
                // On failure the dialog closes before the warning toast, so the user has to reopen
                // the widget to try again.
                dismiss();
                Toasty.warning(getActivity(),"Gagal menghapus, silahkan coba kembali",Toasty.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onTimeOut(int GET_CODE) {

    }

    /**
     * Called by the adapter after every checkbox change. It reads the size of the shared selection
     * list and sets the count label.
     */
    public void onJumlahUpdated()
    {
        // Above 8 the red limit warning stays; otherwise the count shows in its normal colour.
        if(id_barang_terpilih.size() > 8)
        {
            jumlah_terpilih.setText("Maksimal 8 produk");
            jumlah_terpilih.setTextColor(Color.RED);
            jumlah_terpilih.setVisibility(View.VISIBLE);
        }
        else if(id_barang_terpilih.size() > 0)
        {
            jumlah_terpilih.setText("Jumlah produk dipilih : " + String.valueOf(id_barang_terpilih.size()) + " Produk.");
            jumlah_terpilih.setTextColor(warna_jumlah_terpilih);
            jumlah_terpilih.setVisibility(View.VISIBLE);
        }
        else
            jumlah_terpilih.setVisibility(View.GONE);
    }

    /**
     * One row of search results. All five values are kept as the strings optString returned, so
     * price and stock are shown exactly as the server sent them.
     */
    public class list_produk_unggulan
    {
        private String id_barang;
        private String nama_produk;
        private String harga_produk;
        private String stok;
        private String url_gambar;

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
     * Binds result rows to grid cards whose checkboxes add or remove ids in the selection list it
     * was given. It also calls onJumlahUpdated of the enclosing dialog to refresh the count label.
     */
    public class Recycle_HasilUnggulan extends RecyclerView.Adapter<DialogProdukUnggulanWebsite.Recycle_HasilUnggulan.ViewHolder> {
        private ArrayList<list_produk_unggulan> rvData;
        private Activity activity;
        int i = 1;

        /**
         * Same list object as the dialog's id_barang_terpilih, passed in through the constructor.
         */
        ArrayList<String> id_barang_terpilih;

        public Recycle_HasilUnggulan(Activity activity, ArrayList<list_produk_unggulan> listdata, ArrayList<String> id_barang_terpilih) {
            this.rvData = listdata;
            this.activity = activity;
            this.id_barang_terpilih = id_barang_terpilih;
        }

        @Override
        public DialogProdukUnggulanWebsite.Recycle_HasilUnggulan.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_grid_barang, parent, false);
            return new DialogProdukUnggulanWebsite.Recycle_HasilUnggulan.DataViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DialogProdukUnggulanWebsite.Recycle_HasilUnggulan.ViewHolder holder, final int position) {
            holder.barang_nama.setText(rvData.get(position).getNama_produk());
            holder.barang_harga.setText(rvData.get(position).getHarga_produk());
            holder.barang_jumlah.setText("Stok " + rvData.get(position).getStok());

            //LOAD IMAGE
            if(!rvData.get(position).getUrl_gambar().equals("null") && !rvData.get(position).getUrl_gambar().equals(""))
            {
                Picasso.with(activity)
                        .load(rvData.get(position).getUrl_gambar())
                        .placeholder(R.drawable.progress_image)
                        .fit().into(holder.gambar_barang);
            }

            holder.pilih_barang.setVisibility(View.VISIBLE);
            // The tick state is set before the listener is attached. This ordering keeps the
            // binding itself from adding or removing ids.
            if(id_barang_terpilih.contains(rvData.get(position).getId_barang())) //awalnya terpilih adakah
                holder.pilih_barang.setChecked(true);
            else
                holder.pilih_barang.setChecked(false);

            holder.pilih_barang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked)
                    {
                        // At 8 or more the warning shows, but the id is still added. The list can
                        // then pass 8, onJumlahUpdated keeps the label red, and save refuses until
                        // the user unticks some.
                        if(id_barang_terpilih.size() >= 8)
                        {
                            Toasty.warning(activity,"Maksimal 8 produk", Toasty.LENGTH_LONG).show();
                            jumlah_terpilih.setText("Maksimal 8 produk");
                            jumlah_terpilih.setTextColor(Color.RED);
                        }

                        id_barang_terpilih.add(rvData.get(position).getId_barang());
                    }
                    else
                        id_barang_terpilih.remove(rvData.get(position).getId_barang());

                    // The label is refreshed after every change, which also clears the red text
                    // once the count drops back to 8 or fewer.
                    onJumlahUpdated();
                }
            });

            holder.cardview_list_barang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the card flips the checkbox. setChecked fires the listener above, so
                    // selection has only one code path.
                    if (holder.pilih_barang.isChecked())
                        holder.pilih_barang.setChecked(false);
                    else
                        holder.pilih_barang.setChecked(true);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rvData.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returning the position as the view type gives every position its own holder pool. A
         * holder is then only rebound to the same row, so a reused holder never carries another
         * row's listener or image.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Concrete holder created by onCreateViewHolder. It adds nothing to ViewHolder.
         */
        class DataViewHolder extends DialogProdukUnggulanWebsite.Recycle_HasilUnggulan.ViewHolder {
            public DataViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            CardView cardview_list_barang;
            CheckBox pilih_barang;
            TextView barang_nama,barang_harga,barang_jumlah;
            ImageView gambar_barang;

            /**
             * Stock text goes into the view with id nama_bank_otomatis, the name into
             * nama_member_lihat, and the image into gambar_user in cardview_grid_barang.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                //init
                cardview_list_barang = itemView.findViewById(R.id.cardview_list_barang);
                barang_jumlah = itemView.findViewById(R.id.nama_bank_otomatis);
                barang_harga = itemView.findViewById(R.id.barang_harga);
                barang_nama = itemView.findViewById(R.id.nama_member_lihat);
                gambar_barang = itemView.findViewById(R.id.gambar_user);
                pilih_barang = itemView.findViewById(R.id.pilih_barang);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle has to run here, before the dialog is created, for the full-screen theme to
        // apply.
        super.onCreate(savedInstanceState);
        // defines your style here
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        // The window size is set after super.onStart, when the dialog window exists. getDialog is
        // null when the fragment is not shown as a dialog, hence the check.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Stretches the window to match the parent in both directions and applies the slide
            // animation style.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }
}
