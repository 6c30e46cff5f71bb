/*
 * Runs a full-screen dialog for creating, editing or deleting a custom page widget. On opening it
 * fetches the available pages from the server as request 1 and lists them with checkboxes.
 * Checking a box adds that page's id to a list shared by the dialog and its adapter, and the save
 * handler reads the same list. Saving sends request 2 with the name, orientation, comma-joined ids
 * and settings, and delete sends request 3. onTaskCompleted handles each reply by its request
 * number and reports save and delete results to the host through InterfaceTampilan.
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

public class DialogKostum extends DialogFragment implements AsyncTaskCompleteListener {
    Bundle argumen;
    View view;
    private InterfaceTampilan mCallback;

    Button pengaturan_lanjutan;
    ExpandableLayout layout_lanjutan;
    EditText nama_widget;
    RadioButton radio_kebawah, radio_mendatar;
    TextView no_jumlah_kostum;
    TextView jumlah_terpilih;
    ColorStateList warna_jumlah_terpilih;
    ProgressBar progressBar6;
    RecyclerView rv_view_kostum;
    Recycle_HasilUnggulan adapter;
    ArrayList<list_kostum> listdataarray;
    ImageView hapus_kostum, simpan_kostum;
    /**
     * Set to true when the arguments carry "nama_widget"; it switches saving from "baru" to
     * "update" and makes the delete button usable.
     */
    Boolean edit=false;
    ArrayList<String> id_kostum_terpilih;
    PengaturanTampilanUtils pengaturanTampilanUtils;
    /**
     * Index of the host ViewPager's current page when the dialog opens; the value 1 selects the
     * "jelajah" endpoint path and any other value selects the default path.
     */
    private int TIPE_TAMPILAN = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.z_kostum_halaman, container, false);
        nama_widget =  view.findViewById(R.id.nama_widget);
        // The settings helper is built on this inflated view and initialized here, before edit
        // mode calls setSelection and before the save handler calls getMapFinal.
        pengaturanTampilanUtils = new PengaturanTampilanUtils(view, getActivity());
        pengaturanTampilanUtils.intialize();

        radio_mendatar = view.findViewById(R.id.radio_mendatar);
        radio_kebawah =  view.findViewById(R.id.radio_kebawah);
        jumlah_terpilih = view.findViewById(R.id.jumlah_terpilih);
        // Keeps the label's original colors so onJumlahUpdated can restore them after the red
        // over-limit state.
        warna_jumlah_terpilih = jumlah_terpilih.getTextColors();
        no_jumlah_kostum = view.findViewById(R.id.no_jumlah_kostum);
        progressBar6 =  view.findViewById(R.id.progressBar6);
        pengaturan_lanjutan =  view.findViewById(R.id.pengaturan_lanjutan);
        layout_lanjutan =  view.findViewById(R.id.layout_lanjutan);
        hapus_kostum =  view.findViewById(R.id.hapus_kostum);
        simpan_kostum =  view.findViewById(R.id.simpan_kostum);
        ImageButton button_close =  view.findViewById(R.id.button_close);
        rv_view_kostum = view.findViewById(R.id.rv_view_kostum);

        // Starts empty for a new widget; in edit mode it is replaced by the list from the
        // arguments before the page list arrives.
        id_kostum_terpilih = new ArrayList<>();
        // Casts the host to TampilanActivity to read the pager position, so this dialog is only
        // opened from that activity.
        TIPE_TAMPILAN = ((TampilanActivity) getActivity()).viewPager.getCurrentItem();

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        simpan_kostum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: name, orientation, at least one page, at most 24 pages;
                // only the first failure is reported and nothing is sent.
                if (TextUtils.isEmpty(nama_widget.getText().toString())) {
                    nama_widget.setError("Silahkan isi nama widget");
                    nama_widget.requestFocus();

                } else if ((!radio_kebawah.isChecked() && (!radio_mendatar.isChecked()))) {
                    // The error is attached to the horizontal radio button only, since it is the
                    // one given focus.
                    radio_mendatar.setError("Silahkan pilih orientasi tampilan");
                    radio_mendatar.requestFocus();

                }  else if (id_kostum_terpilih.size()==0) {
                    Toasty.warning(getActivity(), "Silahkan pilih halaman yang ingin ditampilkan terlebih dahulu.",  Toast.LENGTH_LONG).show();
                } else if (id_kostum_terpilih.size()>24) {
                    Toasty.warning(getActivity(), "Maksimal halaman yang dipilih adalah 24 produk.",  Toast.LENGTH_LONG).show();
                } else {
                    // The list's toString gives text like "[12, 7]"; stripping the brackets and
                    // spaces turns it into "12,7" for the data_tampilan parameter.
                    String id_string = id_kostum_terpilih.toString().replace("[", "");  // Remove Left Bracket
                    id_string = id_string.replace("]", "");  // Remove Right Bracket
                    id_string = id_string.replace(" ", "");  // Remove whitespace

                    HashMap<String, String> params = new HashMap<>();
                    if (TIPE_TAMPILAN==1) {
                        params.put("url", getString(R.string.help) + "toko/tampilan/jelajah/simpan_kostum.php");
                    } else {
                        params.put("url", getString(R.string.help) + "toko/tampilan/simpan_kostum.php");
                    }
                    params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));

                    // An update reuses the id_tampilan passed in the arguments, while a new widget
                    // sends no id.
                    if (edit) {
                        params.put("id_tampilan",  argumen.getString("id_tampilan"));
                        params.put("tipe",  "update");
                    } else {
                        params.put("tipe",  "baru");
                    }

                    params.put("nama_tampilan",  nama_widget.getText().toString());
                    params.put("data_tampilan", id_string);

                    // Horizontal is sent as "0" and vertical as "1"; the validation above ensures
                    // one of the two is checked.
                    if (radio_mendatar.isChecked()) {
                        params.put("orientasi", "0");
                    } else {
                        params.put("orientasi", "1");
                    }

                    params.put("data_setting", pengaturanTampilanUtils.getMapFinal());

                    // Request number 2 marks this as a save in onTaskCompleted, which also removes
                    // the progress dialog shown next.
                    new OkhttpRequester(DialogKostum.this.getActivity(), params, 2, DialogKostum.this);
                    GueUtils.showSimpleProgressDialog(getActivity());
                }
            }
        });

        // The condition also stores the arguments in argumen whenever they exist; edit mode only
        // starts when a widget name is present.
        if ((getArguments() != null) && ((argumen = getArguments()).getString("nama_widget")!=null)) {
            edit = true;

            // Edit
            id_kostum_terpilih = argumen.getStringArrayList("list_data");
            nama_widget.setText(argumen.getString("nama_widget"));
            // Only the exact text "Horizontal" selects the horizontal button; any other value
            // checks the vertical one.
            if (argumen.getString("orientasi").equals("Horizontal")) {
                radio_mendatar.setChecked(true);
            } else {
                radio_kebawah.setChecked(true);
            }

            // The delete button appears only in edit mode, because deleting needs the id_tampilan
            // from the arguments.
            hapus_kostum.setVisibility(View.VISIBLE);
            hapus_kostum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A confirmation dialog comes first; "Batal" closes it without sending
                    // anything.
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Apa anda yakin ingin menghapus widget ini?")
                            .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    HashMap<String, String> params = new HashMap<>();
                                    if (TIPE_TAMPILAN==1) {
                                        params.put("url", getString(R.string.help) + "toko/tampilan/jelajah/simpan_kostum.php");
                                    } else {
                                        params.put("url", getString(R.string.help) + "toko/tampilan/simpan_kostum.php");
                                    }
                                    params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                                    params.put("id_tampilan",  argumen.getString("id_tampilan"));
                                    params.put("tipe",  "hapus");
                                    // Request number 3 marks this as a delete in onTaskCompleted.
                                    new OkhttpRequester(getActivity(), params, 3, DialogKostum.this);
                                    GueUtils.showSimpleProgressDialog(getActivity());
                                }})
                            .setNegativeButton("Batal", null).show();
                }
            });

            // SETTING
            pengaturanTampilanUtils.setSelection(argumen.getString("data_setting"));
        }

        // Load the list of available pages
        HashMap<String, String> params = new HashMap<>();

        // The page list uses the same endpoint as saving, with tipe "cari"; no progress dialog is
        // shown, and progressBar6 stays visible until the reply arrives.
        if (TIPE_TAMPILAN==1) {
            params.put("url", getString(R.string.help) + "toko/tampilan/jelajah/simpan_kostum.php");
        } else {
            params.put("url", getString(R.string.help) + "toko/tampilan/simpan_kostum.php");
        }
        params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        params.put("tipe",  "cari");

        new OkhttpRequester(getActivity(), params, 1, this);

        pengaturan_lanjutan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_lanjutan.toggle();
            }
        });

        return  view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity is expected to implement InterfaceTampilan; results of saving and
            // deleting are passed to it through mCallback.
            mCallback = (InterfaceTampilan) activity;

        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onTaskCompleted(String hasil, int jenis_proses) {

        // Runs for every reply, including request 1, which never showed a progress dialog.
        GueUtils.removeSimpleProgressDialog();
        if (jenis_proses == 1) {
            try {
                progressBar6.setVisibility(View.GONE);
                listdataarray = new ArrayList<>();
                JSONObject obj = new JSONObject(hasil);
                obj.toString().replace("\\", "");

                JSONArray array_page = obj.getJSONArray("data");
                // A first element whose status is "none" means there are no pages, so the
                // empty-state label is shown and the adapter gets an empty list. An empty data
                // array makes getJSONObject(0) throw, which goes to the catch below.
                if (!array_page.getJSONObject(0).optString("status").equals("none")) {
                    for (int i = 0; i < array_page.length(); i++) {
                        JSONObject json_page = array_page.getJSONObject(i);

                        listdataarray.add(new list_kostum(json_page.optString("id_page"),
                                json_page.optString("nama_page"),
                                json_page.optString("tipe"),
                                json_page.optString("icon_page")
                        ));

                    }

                    no_jumlah_kostum.setVisibility(View.GONE);
                } else {
                    no_jumlah_kostum.setVisibility(View.VISIBLE);
                }
                // The adapter receives the dialog's own id list, not a copy, so checkbox changes
                // are seen directly by the save handler.
                adapter = new Recycle_HasilUnggulan(getActivity(), listdataarray, id_kostum_terpilih);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
                rv_view_kostum.setLayoutManager(layoutManager);
                rv_view_kostum.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } catch (JSONException e) {
                // Malformed JSON or a missing "data" array ends here with the generic failure
                // message, and the list is left unset.
                GueUtils.gagalUmum(getContext());
                e.printStackTrace();
            }

        } else if (jenis_proses == 2) {
            // The host is told "ok" before the status check, so it is notified whether or not the
            // server accepted the save.
            mCallback.onSelectedData("ok", null);
            // Either way the dialog closes; only the toast tells success from failure.
            if (GueUtils.cek_status(getActivity(), hasil)) {
                Toasty.success(getActivity(), "Widget Kostum halaman berhasil disimpan", Toast.LENGTH_LONG).show();
                dismiss();

            } else {
                dismiss();
                Toasty.warning(getActivity(), "Gagal menyimpan Widget Kostum halaman, silahkan coba kembali", Toast.LENGTH_LONG).show();
            }

        } else if (jenis_proses == 3) {
            // The host receives the deleted id only when the server confirms the delete.
            if (GueUtils.cek_status(getActivity(), hasil)) {
                mCallback.onSelectedData("hapus", argumen.getString("id_tampilan"));
                Toasty.success(getActivity(), "Widget Kostum halaman berhasil dihapus", Toast.LENGTH_LONG).show();
                dismiss();
            } else {
                dismiss();
                Toasty.warning(getActivity(), "Gagal menghapus Widget Kostum halaman, silahkan coba kembali", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onTimeOut(int id_request) {

    }


    /**
     * Shows each page as a card with a checkbox. Row state comes from the shared id list, and
     * every checkbox change updates that list and the count label of the enclosing dialog.
     */
    public class Recycle_HasilUnggulan extends RecyclerView.Adapter<Recycle_HasilUnggulan.ViewHolder> {

        private ArrayList<list_kostum> rvData;
        private Activity activity;
        ArrayList<String> id_kostum_terpilih;
        int i=1;

        public Recycle_HasilUnggulan(Activity activity, ArrayList<list_kostum> array_data, ArrayList<String> id_kostum_terpilih) {
            this.rvData = array_data;
            this.activity = activity;
            this.id_kostum_terpilih = id_kostum_terpilih;
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            CardView cardview_kostum;
            TextView judul_notif, tipe_page;
            ImageView icon_kostum;
            CheckBox pilih_kostum;

            public ViewHolder(View view) {
                super(view);

                cardview_kostum = view.findViewById(R.id.cardview_kostum);
                judul_notif = view.findViewById(R.id.judul_notif);
                icon_kostum = view.findViewById(R.id.icon_kostum);
                pilih_kostum = view.findViewById(R.id.pilih_kostum);
                tipe_page = view.findViewById(R.id.tipe_page);
            }
        }


        /**
         * Returns a DataViewHolder, a subclass that adds nothing to ViewHolder.
         */
        @Override
        public Recycle_HasilUnggulan.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            /*inflate the page card layout*/
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_tampilan_kostum, parent, false);
            /*CREATE new View Holder which holds the UI with passing layoutView as a parameter*/
            return new DataViewHolder(layoutView);
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so they stay stable only while the list is not reordered.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Because each position returns its own view type, RecyclerView reuses a holder only
            // for the same position, never across rows.
            return position;
        }

        class DataViewHolder extends ViewHolder {
            public DataViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public void onBindViewHolder(final Recycle_HasilUnggulan.ViewHolder  holder, final int position) {

            holder.judul_notif.setText(rvData.get(position).getJudul_kostum());
            holder.tipe_page.setText(rvData.get(position).getTipe_kostum());

            // The icon is loaded only when the URL is neither the literal text "null" nor empty;
            // otherwise the image view keeps whatever its layout sets.
            if ((!rvData.get(position).getUrl_gambar().equals("null")) && (!rvData.get(position).getUrl_gambar().equals(""))) {
                Picasso.with(activity)
                        .load(rvData.get(position).getUrl_gambar())
                        .placeholder(R.drawable.progress_image)
                        .fit()
                        .into(holder.icon_kostum);
            }

            // Membership in the shared list decides the checkbox state, so selections survive
            // rebinding and ids preloaded in edit mode show as checked.
            if (id_kostum_terpilih.contains(rvData.get(position).getId_kostum())) {
                holder.pilih_kostum.setChecked(true);
            } else {
                holder.pilih_kostum.setChecked(false);
            }

            holder.pilih_kostum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The size is checked before the add. For example, with 24 already
                        // selected the warning shows and the 25th is still added. Saving then
                        // stays blocked until the count is back to 24 or less.
                        if (id_kostum_terpilih.size()>=24) {
                            Toasty.warning(activity, "Maksimal 24 produk",  Toast.LENGTH_LONG).show();
                            jumlah_terpilih.setText("Maksimal 24 produk");
                            jumlah_terpilih.setTextColor(Color.RED);
                        }
                        // The id is added even when the limit warning fired, so the count can go
                        // past 24.
                        id_kostum_terpilih.add(rvData.get(position).getId_kostum());
                    } else {
                        // remove(Object) deletes only the first matching id string.
                        id_kostum_terpilih.remove(rvData.get(position).getId_kostum());
                    }
                    // Refreshes the label after every add or remove, which also replaces or clears
                    // the red warning set above.
                    onJumlahUpdated();
                }
            });

            // Tapping the card flips the checkbox, which fires the same listener, so card taps and
            // checkbox taps follow one path.
            holder.cardview_kostum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

    }

    /**
     * Shows the selected count, for example "Jumlah Halaman dipilih : 3 Halaman.", and hides the
     * label at zero. Above 24 it shows the red over-limit message instead.
     */
    public void onJumlahUpdated() {
        if (id_kostum_terpilih.size()>24) {
            jumlah_terpilih.setText("Maksimal 24 produk");
            jumlah_terpilih.setTextColor(Color.RED);
            jumlah_terpilih.setVisibility(View.VISIBLE);
        } else if (id_kostum_terpilih.size()>0) {
            jumlah_terpilih.setText("Jumlah Halaman dipilih : "+String.valueOf(id_kostum_terpilih.size())+" Halaman.");
            // Restores the color saved in onCreateView, undoing the red left behind by an earlier
            // over-limit state.
            jumlah_terpilih.setTextColor(warna_jumlah_terpilih);
            jumlah_terpilih.setVisibility(View.VISIBLE);
        } else {
            jumlah_terpilih.setVisibility(View.GONE);
        }
    }

    /**
     * One page row from the server: its id, name, type and icon URL, read by the adapter. It is an
     * inner class, so each instance holds a reference to the dialog.
     */
    public class list_kostum {

        private String id_kostum;
        private String judul_kostum;
        private String tipe_kostum;
        private String url_gambar;

        public list_kostum(String id_kostum,String judul_kostum,String tipe_kostum,String url_gambar) {
            this.id_kostum = id_kostum;
            this.judul_kostum = judul_kostum;
            this.tipe_kostum = tipe_kostum;
            this.url_gambar = url_gambar;
        }

        public String getId_kostum() {
            return id_kostum;
        }

        public String getJudul_kostum() {
            return judul_kostum;
        }

        public String getTipe_kostum() {
            return tipe_kostum;
        }

        public String getUrl_gambar() {
            return url_gambar;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen theme is set in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    //***set dialog fullscreen**//
    @Override
    public void onStart(){
        super.onStart();
        // getDialog can be null when the fragment is not shown as a dialog, hence the check.
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Both sizes are MATCH_PARENT, so the window fills the screen and opens with the slide
            // animation.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);

        }
    }

}
