/*
 * Full-screen dialog for building a website category widget: the user names it, picks an
 * orientation and ticks categories, then saves a new widget, updates an existing one or deletes
 * it, all through the same server script. onCreateView wires the views, switches to edit mode when
 * the arguments carry a widget name, and sends the load request (code 1). onTaskCompleted routes
 * each reply by request code: code 1 fills the list and wires the save button, which sends code 2,
 * and the delete confirmation sends code 3. The adapter shares the selected-id list with the
 * dialog and calls onJumlahUpdated after each change, and save and delete outcomes go back to the
 * host activity through InterfaceTampilan.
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
import com.alrozo.TOKO.TAMPILAN.InterfaceTampilan;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives server replies through AsyncTaskCompleteListener, so onTaskCompleted must tell load,
 * save and delete apart by the request number given to OkhttpRequester.
 */
public class DialogKategoriWebsite extends DialogFragment implements AsyncTaskCompleteListener {

    /**
     * Host activity, set in onAttach; stays null when the activity does not implement
     * InterfaceTampilan, because the cast failure is swallowed there.
     */
    private InterfaceTampilan mCallback;
  
    TextView no_jumlah_kostum, jumlah_terpilih;
    /**
     * Original colours of the counter text, kept so onJumlahUpdated can undo the red used by the
     * 24-item limit warning.
     */
    ColorStateList warna_jumlah_terpilih;
    ProgressBar progressBar6;
    /**
     * Ids of the ticked categories; the same list object is handed to the adapter, so its add and
     * remove calls are what the save checks and the counter see.
     */
    ArrayList<String> id_kategori_terpilih;
    EditText nama_widget;
    RadioButton radio_mendatar, radio_kebawah;
    Button pengaturan_lanjutan;
    Recycle_HasilUnggulan adapter;
    View view;
    RecyclerView rv_view_kostum;
    ArrayList<list_kostum> listdataarray;
    /**
     * True when the arguments hold a widget name; decides whether saving sends "update" with
     * id_tampilan or "baru".
     */
    Boolean edit = false;
    Bundle argumen;
    ImageView simpan_kostum, hapus_kostum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.z_kostum_kategoriproduk, container, false);
        TextView judul = view.findViewById(R.id.judul_notif);
        judul.setText("Kategori");
        nama_widget = (EditText) view.findViewById(R.id.nama_widget);
        radio_mendatar = (RadioButton) view.findViewById(R.id.radio_mendatar);
        radio_kebawah = (RadioButton) view.findViewById(R.id.radio_kebawah);
        jumlah_terpilih = (TextView) view.findViewById(R.id.jumlah_terpilih);
        warna_jumlah_terpilih = jumlah_terpilih.getTextColors();
        no_jumlah_kostum = (TextView) view.findViewById(R.id.no_jumlah_kostum);
        progressBar6 = (ProgressBar) view.findViewById(R.id.progressBar6);
        hapus_kostum = (ImageView) view.findViewById(R.id.hapus_kostum);
        simpan_kostum = (ImageView) view.findViewById(R.id.simpan_kostum);
        pengaturan_lanjutan = (Button) view.findViewById(R.id.pengaturan_lanjutan);
        pengaturan_lanjutan.setVisibility(View.GONE);
        ImageButton penutup = (ImageButton) view.findViewById(R.id.button_close);
        rv_view_kostum = (RecyclerView) view.findViewById(R.id.rv_view_kostum);
        id_kategori_terpilih = new ArrayList<>();

        penutup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A "nama_widget" argument marks edit mode: the saved id list replaces the empty one so
        // those rows bind as checked, and the delete icon is shown.
        if (getArguments() != null) {
            argumen = getArguments();
            if (argumen.getString("nama_widget") != null) {
                edit = true;
                id_kategori_terpilih = argumen.getStringArrayList("list_data");
                nama_widget.setText(argumen.getString("nama_widget"));
                hapus_kostum.setVisibility(View.VISIBLE);

                hapus_kostum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                .setMessage("Apa anda yakin ingin menghapus widget ini?")
                                .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        HashMap<String, String> data = new HashMap<>();
                                        // The delete request carries only the app id and
                                        // id_tampilan; request code 3 sends its reply to the
                                        // delete branch of onTaskCompleted.
                                        data.put("url", getString(R.string.help) + "toko/tampilan/website/simpan_listkategori.php");
                                        data.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                                        data.put("id_tampilan", argumen.getString("id_tampilan"));
                                        data.put("tipe", "hapus");
                                        new OkhttpRequester(getActivity(), data, 3, DialogKategoriWebsite.this);
                                        // This progress dialog is removed at the top of
                                        // onTaskCompleted.
                                        GueUtils.showSimpleProgressDialog(getActivity());
                                    }
                                })
                                .setNegativeButton("Batal", null);
                        builder.show();
                    }
                });
            }
        }

        // The load request goes out in both new and edit mode; the save button has no listener
        // until its reply arrives and parses.
        HashMap<String, String> data = new HashMap<>();
        data.put("url", getString(R.string.help) + "toko/tampilan/website/simpan_listkategori.php");
        data.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        data.put("tipe", "cari");
        new OkhttpRequester(getActivity(), data, 1, this);

        return view;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement InterfaceTampilan is tolerated here, leaving mCallback
        // null.
        try {
            mCallback = (InterfaceTampilan) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onTaskCompleted(String response, int request) {
        // Runs for every request code, including the load, which shows only progressBar6 rather
        // than this dialog.
        GueUtils.removeSimpleProgressDialog();
        if (request == 1) {
            try {
                progressBar6.setVisibility(View.GONE);
                listdataarray = new ArrayList<list_kostum>();
                JSONObject hasil_get = new JSONObject(response);
                String buka = hasil_get.toString().replace("\\", "");

                JSONArray data_array = hasil_get.getJSONArray("data");
                // An empty result comes as a single element whose status is "none"; an empty array
                // makes getJSONObject(0) throw, which lands in the catch below.
                JSONObject data_kostum = data_array.getJSONObject(0);
                Boolean status_kosong = data_kostum.optString("status").equals("none");

                if (status_kosong) {
                    no_jumlah_kostum.setVisibility(View.VISIBLE);
                } else {
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject item = data_array.getJSONObject(i);

                        // optString gives "" for a missing key, and onBindViewHolder treats "" and
                        // "null" as having no image.
                        listdataarray.add(new list_kostum(item.optString("id_kategori"), item.optString("nama_kategori"), item.optString("gambar_kategori")));
                    }
                    no_jumlah_kostum.setVisibility(View.GONE);
                }

                // The adapter gets this dialog's own selected-id list, so edit-mode ids from the
                // arguments show as ticked.
                adapter = new Recycle_HasilUnggulan(getActivity(), listdataarray, id_kategori_terpilih);
                RecyclerView.LayoutManager rec = new LinearLayoutManager(getContext());
                rv_view_kostum.setLayoutManager(rec);
                rv_view_kostum.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // Set only after a successful load, so the selection it checks reflects rows that
                // were actually shown.
                simpan_kostum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Checks run in order and stop at the first failure: name, then one
                        // orientation ticked, then at least one category.
                        if (TextUtils.isEmpty(nama_widget.getText().toString())) {
                            nama_widget.setError("Silahkan isi nama widget");
                            nama_widget.requestFocus();
                        } else if (!radio_kebawah.isChecked() && !radio_mendatar.isChecked()) {
                            radio_mendatar.setError("Silahkan pilih orientasi tampilan");
                            radio_mendatar.requestFocus();
                        } else if (id_kategori_terpilih.size() == 0) {
                            Toasty.warning(getActivity(), "Silahkan pilih kategori yang ingin ditampilkan terlebih dahulu.", Toast.LENGTH_LONG).show();
                        } else {

                            // Turns the list into comma-separated ids, e.g. ["12", "7"] prints as
                            // "[12, 7]" and becomes "12,7".
                            String kategori_pilih = id_kategori_terpilih.toString().replace("[", "").replace("]", "").replace(" ", "");

                            HashMap<String, String> data = new HashMap<>();
                            data.put("url", getString(R.string.help) + "toko/tampilan/website/simpan_listkategori.php");
                            data.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                            if (edit) {
                                data.put("id_tampilan", argumen.getString("id_tampilan"));
                                data.put("tipe", "update");

                            } else {
                                data.put("tipe", "baru");
                            }
                            data.put("nama_tampilan", nama_widget.getText().toString());
                            data.put("data_tampilan", kategori_pilih);
                            new OkhttpRequester(getActivity(), data, 2, DialogKategoriWebsite.this);
                            GueUtils.showSimpleProgressDialog(getActivity());
                        }

                    }
                });

            } catch (JSONException e) {
                GueUtils.gagalUmum(getContext());
                e.printStackTrace();
            }
        } else if (request == 2) {
            mCallback.onSelectedData("ok", null);
            if (GueUtils.cek_status(getActivity(), response)) {
                Toasty.success(getActivity(), "Widget Kategori + Produk berhasil disimpan", Toast.LENGTH_LONG).show();
                dismiss();
            } else {
                dismiss();
                Toasty.warning(getActivity(), "Gagal menyimpan Widget Kategori + Produk, silahkan coba kembali", Toast.LENGTH_LONG).show();
            }
        } else if (request == 3) {
            // Only a successful delete reports "hapus" with the widget id to the host.
            if (GueUtils.cek_status(getActivity(), response)) {
                mCallback.onSelectedData("hapus", argumen.getString("id_tampilan"));
                Toasty.success(getActivity(), "Widget Kategori + Produk berhasil dihapus", Toast.LENGTH_LONG).show();
                dismiss();
            } else {
                dismiss();
                Toasty.warning(getActivity(), "Gagal menghapus Widget Kategori + Produk, silahkan coba kembali", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onTimeOut(int request) {

    }

    /**
     * Refreshes the counter after each tick change; trimToSize only shrinks capacity. Three ids
     * show "Jumlah Kategori dipilih : 3 Kategori.", zero hides the counter, and the colour is
     * reset each time so an earlier red warning does not linger.
     */
    public void onJumlahUpdated() {
        id_kategori_terpilih.trimToSize();
        jumlah_terpilih.setTextColor(warna_jumlah_terpilih);
        if (id_kategori_terpilih.size() > 0) {
            jumlah_terpilih.setText("Jumlah Kategori dipilih : " + String.valueOf(id_kategori_terpilih.size()) + " Kategori.");
            jumlah_terpilih.setVisibility(View.VISIBLE);
        } else {
            jumlah_terpilih.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the loaded categories with a checkbox each, reading and changing the dialog's
     * selected-id list directly.
     */
    public class Recycle_HasilUnggulan extends RecyclerView.Adapter<Recycle_HasilUnggulan.ViewHolder> {
        private ArrayList<DialogKategoriWebsite.list_kostum> rvData;
        private Activity activity;
        ArrayList<String> id_kategori_terpilih;
        int i = 1;

        public Recycle_HasilUnggulan(Activity activity, ArrayList<DialogKategoriWebsite.list_kostum> rvData, ArrayList<String> id_kategori_terpilih) {
            this.rvData = rvData;
            this.activity = activity;
            this.id_kategori_terpilih = id_kategori_terpilih;
        }

        @Override
        public Recycle_HasilUnggulan.ViewHolder onCreateViewHolder(ViewGroup paret, int tipe) {

            View v1 = LayoutInflater.from(paret.getContext()).inflate(R.layout.cardview_tampilan_kostum, paret, false);
            // DataViewHolder adds nothing to ViewHolder; it is only the concrete type created
            // here.
            return new DataViewHolder(v1);

        }

        @Override
        public void onBindViewHolder(Recycle_HasilUnggulan.ViewHolder holder, final int posisi) {
            holder.judul_notif.setText(rvData.get(posisi).getNama_kategori());

            // Missing images fall back to a fixed drawable; otherwise Picasso loads the URL and
            // shows a placeholder until it arrives.
            if (rvData.get(posisi).getGambar_kategori().equals("null") || rvData.get(posisi).getGambar_kategori().equals("")) {
                Picasso.with(activity).load(R.drawable.exit).fit().into(holder.icon_kostum);
            } else {
                Picasso.with(activity).load(rvData.get(posisi).getGambar_kategori()).placeholder(R.drawable.progress_image).fit().into(holder.icon_kostum);
            }

            // The check state is set before the new listener is attached, while a recycled holder
            // still carries its old listener; because each position has its own view type, that
            // old listener belongs to the same item, and setting an unchanged state does not fire
            // it.
            if (id_kategori_terpilih.contains(rvData.get(posisi).getId_kategori())) {
                holder.pilih_kostum.setChecked(true);
            } else {
                holder.pilih_kostum.setChecked(false);
            }

            holder.pilih_kostum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    if (b) {
                        // Refuses a 25th tick. The setChecked(false) here fires this listener
                        // again with b false: the remove finds nothing and onJumlahUpdated
                        // restores the normal text and colour. After that the outer call sets the
                        // red "Maksimal" text, so the warning is what stays on screen.
                        if (id_kategori_terpilih.size() >= 24) {
                            compoundButton.setChecked(false);
                            Toasty.warning(activity, "Maksimal 24 produk", Toast.LENGTH_LONG).show();
                            jumlah_terpilih.setText("Maksimal 24 produk");
                            jumlah_terpilih.setTextColor(Color.RED);
                            return;
                        }
                        id_kategori_terpilih.add(rvData.get(posisi).getId_kategori());
                    } else {
                        // remove(Object) drops the first matching id string.
                        id_kategori_terpilih.remove(rvData.get(posisi).getId_kategori());
                    }

                    onJumlahUpdated();
                }
            });

            // Tapping anywhere on the card flips the checkbox, which goes through the same
            // listener, including the 24 limit.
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

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returning the position makes every row its own view type, so a holder is reused only for
         * the position it was created for.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        //Pengaturan Tampilan RecycleView
        class DataViewHolder extends Recycle_HasilUnggulan.ViewHolder {

            public DataViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Holds the row's views; tipe_page is looked up but never set by this adapter.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView judul_notif, tipe_page;
            ImageView icon_kostum;
            CardView cardview_kostum;
            CheckBox pilih_kostum;

            public ViewHolder(View view) {
                super(view);
                cardview_kostum = (CardView) view.findViewById(R.id.cardview_kostum);
                judul_notif = (TextView) view.findViewById(R.id.judul_notif);
                icon_kostum = (ImageView) view.findViewById(R.id.icon_kostum);
                pilih_kostum = (CheckBox) view.findViewById(R.id.pilih_kostum);
                tipe_page = (TextView) view.findViewById(R.id.tipe_page);
            }
        }
    }

    /**
     * One category from the load reply: id, display name and image URL, all kept as the strings
     * read by optString.
     */
    public class list_kostum {
        private String id_kategori;
        private String nama_kategori;
        private String gambar_kategori;

        public list_kostum(String id_kategori, String nama_kategori, String gambar_kategori) {
            this.id_kategori = id_kategori;
            this.nama_kategori = nama_kategori;
            this.gambar_kategori = gambar_kategori;
        }

        public String getId_kategori() {
            return this.id_kategori;
        }

        public String getNama_kategori() {
            return this.nama_kategori;
        }

        public String getGambar_kategori() {
            return this.gambar_kategori;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen style applied before the dialog is created; onStart also stretches the
        // window to match its parent.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // getDialog() is null when the fragment is shown as an embedded view, hence the check
            // before the window is touched.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

}
