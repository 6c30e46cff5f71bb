/*
 * A full-screen dialog that loads the shop's available pages from the server, lets the user tick
 * pages into a named widget, and saves or deletes that widget. A single endpoint serves every
 * request, and the "tipe" field selects listing, new, update or delete. Each reply returns through
 * onTaskCompleted, which branches on the request code (1 list, 2 save, 3 delete) and reports to
 * the host activity through mCallback. The fragment and its adapter share the selection list by
 * reference, so edit-mode arguments must replace that list before the list reply builds the
 * adapter.
 */
package com.alrozo.TOKO.TAMPILAN.WEBSITE;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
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

/**
 * Receives network replies as the AsyncTaskCompleteListener passed to each OkhttpRequester, so all
 * request results meet in onTaskCompleted.
 */
public class DialogKostumWebsite extends DialogFragment implements AsyncTaskCompleteListener {
    View view;
    /**
     * Rebuilt from scratch on every list reply (request code 1).
     */
    ArrayList<list_kostum> listdataarray;
    RecyclerView rv_view_kostum;
    Recycle_HasilUnggulan adapter;
    TextView jumlah_terpilih,no_jumlah_kostum;
    /**
     * Keeps the label's original colors so onJumlahUpdated can restore them after showing the red
     * over-limit text.
     */
    ColorStateList warna_jumlah_terpilih;

    /**
     * Ids of the ticked pages, held in tick order; the adapter gets this same list object, so
     * ticks made in rows change it directly.
     */
    ArrayList<String> id_kostum_terpilih;
    Bundle argumen;

    EditText nama_widget;
    ImageView hapus_kostum,simpan_kostum;

    /**
     * Set only when the arguments carry "nama_widget"; it switches the save request from "baru" to
     * "update" and adds the widget id.
     */
    Boolean edit=false;

    ProgressBar progressBar6;
    Button pengaturan_lanjutan;
    /**
     * this interface is used for send data from dialog to activity
     */
    private InterfaceTampilan mCallback;

    /**
     * Kept empty because the framework recreates fragments through a public no-argument
     * constructor; input arrives through setArguments instead.
     */
    public DialogKostumWebsite() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.z_kostum_halaman, container, false);
        nama_widget=(EditText) view.findViewById(R.id.nama_widget);
        jumlah_terpilih=(TextView)view.findViewById(R.id.jumlah_terpilih);
        // Read before any code recolors the label, so it captures the layout's own colors.
        warna_jumlah_terpilih = jumlah_terpilih.getTextColors();
        no_jumlah_kostum=(TextView)view.findViewById(R.id.no_jumlah_kostum);
        progressBar6=(ProgressBar)view.findViewById(R.id.progressBar6);
        pengaturan_lanjutan=(Button)view.findViewById(R.id.pengaturan_lanjutan);
        pengaturan_lanjutan.setVisibility(View.GONE);
        hapus_kostum=(ImageView)view.findViewById(R.id.hapus_kostum);
        simpan_kostum=(ImageView)view.findViewById(R.id.simpan_kostum);

        ImageButton close = (ImageButton) view.findViewById(R.id.button_close);
        rv_view_kostum=(RecyclerView)view.findViewById(R.id.rv_view_kostum);
        // Starts empty for a new widget; edit mode replaces it with the list from the arguments
        // further down.
        id_kostum_terpilih= new ArrayList<>();
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        simpan_kostum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order (name, at least one page, at most 24), and only the first
                // failing one is reported.
                if (TextUtils.isEmpty(nama_widget.getText().toString())){
                    nama_widget.setError("Silahkan isi nama widget");
                    nama_widget.requestFocus();
                } else  if (id_kostum_terpilih.size()==0){
                    Toasty.warning(getActivity(), "Silahkan pilih halaman yang ingin ditampilkan terlebih dahulu.", Toast.LENGTH_LONG).show();
                } else if (id_kostum_terpilih.size()>24){
                    Toasty.warning(getActivity(), "Maksimal halaman yang dipilih adalah 24 produk.", Toast.LENGTH_LONG).show();
                } else {
                    // Turns the list's bracketed text into a comma list; for example ["5","12"]
                    // prints as "[5, 12]" and becomes "5,12". Every space is removed, including
                    // any inside an id.
                    String hasil=id_kostum_terpilih.toString().replace("[","").replace("]","").replace(" ","");
                    HashMap<String, String> data = new HashMap<>();
                    // Same endpoint as the listing and delete requests; only "tipe" differs.
                    data.put("url", getString(R.string.help) + "toko/tampilan/website/simpan_kostum.php");
                    data.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                    if (edit){
                        data.put("id_tampilan",argumen.getString("id_tampilan"));
                        data.put("tipe", "update");
                    } else {
                        data.put("tipe", "baru");
                    }
                    data.put("nama_tampilan", nama_widget.getText().toString());
                    data.put("data_tampilan", hasil);
                    // Request code 2 sends the reply to the save branch of onTaskCompleted, which
                    // also removes the progress dialog shown next.
                    new OkhttpRequester(getActivity(), data, 2, DialogKostumWebsite.this);
                    GueUtils.showSimpleProgressDialog(getActivity());
                }
            }
        });


        // Edit mode is detected by the presence of "nama_widget", not just by arguments existing,
        // so arguments without that key still open an empty new-widget form.
        if (getArguments() != null) {
            argumen=getArguments();
            if (argumen.getString("nama_widget")!=null){
                edit=true;
                // The ids from the arguments become the selection, so those pages show as ticked
                // once the adapter binds.
                id_kostum_terpilih= argumen.getStringArrayList("list_data");
                nama_widget.setText(argumen.getString("nama_widget"));
                // The delete icon is made visible only in edit mode, and a delete needs the
                // confirmation below first.
                hapus_kostum.setVisibility(View.VISIBLE);
                hapus_kostum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("Apa anda yakin ingin menghapus widget ini?")
                                .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        HashMap<String, String> data = new HashMap<>();
                                        data.put("url", getString(R.string.help) + "toko/tampilan/website/simpan_kostum.php");
                                        data.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                                        data.put("id_tampilan",argumen.getString("id_tampilan"));
                                        data.put("tipe", "hapus");
                                        // Request code 3 sends the reply to the delete branch,
                                        // which passes the deleted id on to the host only on
                                        // success.
                                        new OkhttpRequester(getActivity(), data, 3, DialogKostumWebsite.this);
                                        GueUtils.showSimpleProgressDialog(getActivity());
                                    }
                                })
                                .setNegativeButton("Batal",null)
                                .show();

                    }
                });
            }
        }

        // Runs in both modes to fetch the selectable pages; no progress dialog is shown here, and
        // the reply hides progressBar6 instead.
        HashMap<String, String> dlm = new HashMap<>();
        dlm.put("url", getString(R.string.help) + "toko/tampilan/website/simpan_kostum.php");
        dlm.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        dlm.put("tipe", "cari");
        new OkhttpRequester(getActivity(),dlm,1,this);

        return view;
    }

    //interface
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // The host activity must implement InterfaceTampilan to receive results; if it does not,
        // the cast error is swallowed and mCallback stays null.
        try {
            mCallback = (InterfaceTampilan) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Binds each page to a card with a checkbox and records ticks in the shared selection list.
     */
    public class Recycle_HasilUnggulan extends RecyclerView.Adapter<Recycle_HasilUnggulan.ViewHolder> {
        private ArrayList<list_kostum> rvData;
        private Activity activity;
        int i = 1;
        ArrayList<String> id_kostum_terpilih;

        /**
         * Rows whose isi_lainnya equals one of these values get a note that the page is not
         * supported by the website shop.
         */
        String tidak_support[]={"9","12","13","16","17","18","19","20","21","22","23"};


        public Recycle_HasilUnggulan(Activity activity, ArrayList<list_kostum> dataArrayList,ArrayList<String> id_kostum_terpilih) {
            this.rvData = dataArrayList;
            this.activity = activity;
            this.id_kostum_terpilih=id_kostum_terpilih;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returning the position gives every row its own view type, so a holder is only reused for
         * the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public Recycle_HasilUnggulan.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            RecyclerView.ViewHolder holder;
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_tampilan_kostum, parent, false);
            holder = new DataViewHolder(v);
            // Builds a DataViewHolder and returns it under the base ViewHolder type the adapter
            // declares.
            return (Recycle_HasilUnggulan.DataViewHolder) holder;
        }

        @Override
        public void onBindViewHolder(final Recycle_HasilUnggulan.ViewHolder holder, final int position) {
            holder.judul_notif.setText(rvData.get(position).getJudul_kostum());
            holder.tipe_page.setText(rvData.get(position).getTipe_kostum());
            // On a match the type text is replaced, not appended to; for example a row whose type
            // label reads "Favorit" and whose value is in the list shows "Favorit" followed by a
            // blank line and the note.
            for (String tdksp: tidak_support){
                if (tdksp.equals(rvData.get(position).getIsi_lainnya())){
                    holder.tipe_page.setText(rvData.get(position).getTipe_kostum() + "\n\nHalaman ini tidak didukung oleh website olshop." );
                }
            }


            // A JSON null read with optString comes back as the text "null", so both that and an
            // empty URL leave the icon unloaded.
            if (!rvData.get(position).getUrl_gambar().equals("null") && !rvData.get(position).getUrl_gambar().equals("")) {
                Picasso.with(activity)
                        .load(rvData.get(position).getUrl_gambar())
                        .placeholder(R.drawable.progress_image)
                        .fit()
                        .into(holder.icon_kostum);
            }

            // The checked state is synced before this bind's listener is attached, so reflecting
            // the current selection does not go through the new listener.
            if (id_kostum_terpilih.contains(rvData.get(position).getId_kostum())){
                holder.pilih_kostum.setChecked(true);
            } else {
                holder.pilih_kostum.setChecked(false);
            }
            holder.pilih_kostum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b){
                        // This only warns when 24 ids are already selected, and the id is still
                        // added below. The save handler is what refuses more than 24.
                        if (id_kostum_terpilih.size() >= 24) {
                            Toasty.warning(activity, "Maksimal 24 produk", Toast.LENGTH_LONG).show();
                            jumlah_terpilih.setText("Maksimal 24 produk");
                            jumlah_terpilih.setTextColor(Color.RED);
                        }
                        // Example: with 24 already ticked, ticking one more shows the warning, the
                        // size becomes 25, and onJumlahUpdated keeps the red text.
                        id_kostum_terpilih.add(rvData.get(position).getId_kostum());
                    } else {
                        // remove(Object) on a String removes the first equal id, not an index.
                        id_kostum_terpilih.remove(rvData.get(position).getId_kostum());
                    }

                    onJumlahUpdated();
                }
            });

            // Tapping anywhere on the card toggles the checkbox, which fires the change listener
            // above, so selection bookkeeping happens only in that listener.
            holder.cardview_kostum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.pilih_kostum.isChecked()) {
                        holder.pilih_kostum.setChecked(false);
                    } else {
                        holder.pilih_kostum.setChecked(true);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return rvData.size();
        }

        /**
         * Adds nothing to ViewHolder; it is the concrete holder that onCreateViewHolder creates.
         */
        class DataViewHolder extends ViewHolder {
            public DataViewHolder(View parent) {
                super(parent);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            CardView cardview_kostum;
            TextView judul_notif,tipe_page;
            ImageView icon_kostum;
            CheckBox pilih_kostum;

            /**
             * Looks up the card's views once so that binding only sets values.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                cardview_kostum=(CardView)itemView.findViewById(R.id.cardview_kostum);
                judul_notif = (TextView) itemView.findViewById(R.id.judul_notif);
                icon_kostum = (ImageView) itemView.findViewById(R.id.icon_kostum);
                pilih_kostum=(CheckBox)itemView.findViewById(R.id.pilih_kostum);
                tipe_page=(TextView)itemView.findViewById(R.id.tipe_page);
            }

        }
    }
    /**
     * Every branch starts by removing the shared progress dialog, even for the list request, which
     * never showed one.
     */
    @Override
    public void onTaskCompleted(String response, int reqCode) {
        GueUtils.removeSimpleProgressDialog();
        if (reqCode==1){
            try {
                progressBar6.setVisibility(View.GONE);
                listdataarray=new ArrayList<>();
                JSONObject data = new JSONObject(response);
                String jsonreply = data.toString().replace("\\", "");
                JSONArray isi = data.getJSONArray("data");

                // A first element whose status is "none" means there are no pages; the empty list
                // is still handed to a new adapter. An empty "data" array makes getJSONObject(0)
                // throw and ends in gagalUmum.
                if (isi.getJSONObject(0).optString("status").equals("none")) {
                    no_jumlah_kostum.setVisibility(View.VISIBLE);
                } else {
                    for (int i = 0; i < isi.length(); i++) {
                        JSONObject obj2 = isi.getJSONObject(i);
                        // Missing keys default to "", and the server fields map to id, title,
                        // type, icon URL and extra value in that order.
                        list_kostum databaru = new list_kostum(obj2.optString("id_page",""),
                                obj2.optString("nama_page",""),
                                obj2.optString("tipe",""),
                                obj2.optString("icon_page",""),
                                obj2.optString("isi_lainnya",""));
                        listdataarray.add(databaru);
                    }
                    no_jumlah_kostum.setVisibility(View.GONE);
                }
                // Built here, after onCreateView has settled id_kostum_terpilih, so in edit mode
                // the adapter receives the preselected list.
                adapter = new Recycle_HasilUnggulan(getActivity(), listdataarray,id_kostum_terpilih);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                rv_view_kostum.setLayoutManager(mLayoutManager);
                rv_view_kostum.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } catch (JSONException e) {
                GueUtils.gagalUmum(getContext());
                e.printStackTrace();
            }
        } else if (reqCode==2){
            // The host is told "ok" before the status is checked, so it hears about every save
            // reply, failed or not.
            mCallback.onSelectedData("ok",null);
            // cek_status reads the server reply and decides between the success and failure
            // toasts; the dialog closes either way.
            if (GueUtils.cek_status(getActivity(), response)) {
                Toasty.success(getActivity(), "Widget Kostum halaman berhasil disimpan", Toast.LENGTH_LONG).show();
                dismiss();
            } else {
                dismiss();
                Toasty.warning(getActivity(), "Gagal menyimpan Widget Kostum halaman, silahkan coba kembali", Toast.LENGTH_LONG).show();
            }
        } else if (reqCode==3){
            // The deleted widget's id goes to the host only when the server confirms the delete.
            if (GueUtils.cek_status(getActivity(), response)) {
                mCallback.onSelectedData("hapus",argumen.getString("id_tampilan"));
                Toasty.success(getActivity(), "Widget Kostum halaman berhasil dihapus", Toast.LENGTH_LONG).show();
                dismiss();
            } else {
                dismiss();
                Toasty.warning(getActivity(), "Gagal menghapus Widget Kostum halaman, silahkan coba kembali", Toast.LENGTH_LONG).show();
            }
        }

    }
    /**
     * Shows the running count of selected pages and hides the label at zero. Above 24 it shows
     * the red over-limit message instead.
     */
    public void onJumlahUpdated(){
        if (id_kostum_terpilih.size()>24){
            jumlah_terpilih.setText("Maksimal 24 produk");
            jumlah_terpilih.setTextColor(Color.RED);
            jumlah_terpilih.setVisibility(View.VISIBLE);
        } else if (id_kostum_terpilih.size()>0){
            // Example: three ticked pages show "Jumlah Halaman dipilih : 3 Halaman." in the
            // original color saved in onCreateView.
            jumlah_terpilih.setText("Jumlah Halaman dipilih : "+String.valueOf(id_kostum_terpilih.size())+" Halaman.");
            jumlah_terpilih.setTextColor(warna_jumlah_terpilih);
            jumlah_terpilih.setVisibility(View.VISIBLE);
        } else {
            jumlah_terpilih.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTimeOut(int reqCode) {

    }

    /**
     * Holds one page row as the list reply gives it.
     */
    public class list_kostum {
        private String id_kostum, judul_kostum, tipe_kostum,url_gambar,isi_lainnya;
        /**
         * Labels picked by parsing isi_lainnya as an index when the type is "new_kostum"; for
         * example "1" gives "Produk".
         */
        String nama_kostum[]={"Tidak ada aksi",
                "Produk",
                "Kategori",
                "Teks atau HTML",
                "Link ke Website",
                "Voucher",
                "Keranjang belanja",
                "Informasi akun",
                "Alamat",
                "Diskusi/chat",
                "Favorit",
                "Top up",
                "Riwayat saldo",
                "Halaman kami",
                "Kontak kami",
                "Peraturan Toko",
                "Pengaturan",
                "About/Tentang",
                "Keluar Aplikasi",
                "Program Referral",
                "Cek Update aplikasi",
                "Testimoni Aplikasi",
                "Penarikan Saldo",
                "Widget Produk Digital"};

        public list_kostum(String id_kostum, String judul_kostum, String tipe_kostum,String url_gambar,String isi_lainnya) {
            this.id_kostum = id_kostum;
            this.judul_kostum = judul_kostum;
            this.tipe_kostum = tipe_kostum;
            this.url_gambar = url_gambar;
            this.isi_lainnya = isi_lainnya;
        }

        public String getId_kostum() {
            return this.id_kostum;
        }

        public String getJudul_kostum() {
            return this.judul_kostum;
        }


        /**
         * Any failure falls back to the raw type: "abc" fails the number parse, "30" is past the
         * array's end, and a null type throws on equals, which returns null.
         */
        public String getTipe_kostum() {
            try {
                if (tipe_kostum.equals("new_kostum")) {
                    return this.nama_kostum[Integer.parseInt(isi_lainnya)];
                } else {
                    return this.tipe_kostum;
                }
            } catch (Exception e) {
                return this.tipe_kostum;
            }
        }

        public String getUrl_gambar() {
            return this.url_gambar;
        }
        public String getIsi_lainnya() {
            return this.isi_lainnya;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen dialog theme before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    /*
     * set the width of Dialog to Full Screen
     * on Dialog onStart*/
    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is shown without a dialog, so the window is
        // sized to fill the screen and given the slide animation only when one exists.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }
}
