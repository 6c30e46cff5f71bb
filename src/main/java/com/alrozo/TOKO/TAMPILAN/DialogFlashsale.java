/*
 * Shows a full-screen dialog for creating or editing a flash-sale widget, which has a name, an
 * orientation, an end date and time, and up to eight products picked from a server search.
 * onCreateView binds the views, fills the fields from the arguments when editing, and starts a
 * first search. Every network call goes through OkhttpRequester with a code (1 search, 2 save, 3
 * delete), and onTaskCompleted branches on that code. The list of selected product IDs is handed
 * to the grid adapter as the same object, so checkbox changes made in the adapter are what the
 * save handler later sends.
 */
package com.alrozo.TOKO.TAMPILAN;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogFlashsale extends DialogFragment implements AsyncTaskCompleteListener {
        /**
         * Becomes true only when the arguments carry a widget name; it makes save send "update"
         * with the stored id_tampilan and shows the delete button.
         */
        Boolean edit = false;
        ExpandableLayout layout_lanjutan;
        Button pengaturan_lanjutan;
        private DatePickerDialog datePickerDialog;
        private SimpleDateFormat dateFormatter;
        private TimePickerDialog timePickerDialog;
        EditText jam_berlaku, tanggal_berlaku;
        /**
         * Holds the index of the host activity's current ViewPager page, read once in
         * onCreateView. A value of 1 selects the "jelajah" endpoints for save and delete, and any
         * other value selects the default ones.
         */
        private int TIPE_TAMPILAN = 0;
        EditText nama_widget;
        View view;
        EditText cari_produk_unggulan;
        TextView jumlah_terpilih;
        /**
         * Keeps the counter's original colors so an uncheck can undo the red color set when the
         * eight-product cap is hit.
         */
        ColorStateList warna_jumlah_terpilih;
        TextView no_produk_unggulan;
        ProgressBar progressBar5;
        RecyclerView rv_view_unggulan;
        ImageButton cari_produk;
        ImageView simpan_produk;
        PengaturanTampilanUtils pengaturanTampilanUtils;
        Recycle_HasilUnggulan adapter;
        private InterfaceTampilan mCallback;

        /**
         * Stores the host as InterfaceTampilan. If the activity does not implement it, the
         * ClassCastException is ignored and mCallback stays null.
         */
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            try {
                mCallback = (InterfaceTampilan) activity;
            } catch (ClassCastException e) {
            }
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }

        RadioButton radio_mendatar, radio_kebawah;
        /**
         * Rebuilt from scratch on every search response, so it holds only the latest results.
         */
        ArrayList<list_produk_unggulan> listdataarray;
        /**
         * Product IDs as strings, in the order they were checked. The adapter's checkbox handler
         * stops additions at 8, and the save handler checks the 1..8 range again.
         */
        ArrayList<String> id_barang_terpilih;
        ImageView hapus_produk_unggulan;
        /**
         * Set only when arguments exist. The edit-mode save and delete handlers read id_tampilan
         * from it.
         */
        Bundle argumen;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            view = inflater.inflate(R.layout.z_flashsale, container, false);

            // Owns the advanced settings panel. It is serialized with getMapFinal on save and
            // restored with setSelection when editing.
            pengaturanTampilanUtils = new PengaturanTampilanUtils(view, getActivity());
            pengaturanTampilanUtils.intialize();
            nama_widget = view.findViewById(R.id.nama_widget);
            cari_produk_unggulan = view.findViewById(R.id.cari_produk_unggulan);
            cari_produk = view.findViewById(R.id.cari_produk);
            radio_mendatar = view.findViewById(R.id.radio_mendatar);
            radio_kebawah = view.findViewById(R.id.radio_kebawah);
            jumlah_terpilih = view.findViewById(R.id.jumlah_terpilih);
            // Captured before any handler can turn the counter red, so it is the layout's own
            // color.
            warna_jumlah_terpilih = jumlah_terpilih.getTextColors();
            no_produk_unggulan = view.findViewById(R.id.no_produk_unggulan);
            progressBar5 = view.findViewById(R.id.progressBar5);
            simpan_produk = view.findViewById(R.id.simpan_produk);
            layout_lanjutan = view.findViewById(R.id.layout_lanjutan);
            pengaturan_lanjutan = view.findViewById(R.id.pengaturan_lanjutan);
            hapus_produk_unggulan = view.findViewById(R.id.hapus_produk_unggulan);


            ImageButton button_close = view.findViewById(R.id.button_close);
            rv_view_unggulan = view.findViewById(R.id.rv_view_unggulan);
            tanggal_berlaku = view.findViewById(R.id.tanggal_berlaku);
            jam_berlaku = view.findViewById(R.id.jam_berlaku);

            tanggal_berlaku.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDateDialog();
                }
            });
            jam_berlaku.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTimeDialog();
                }
            });

            // Must exist before the first search result builds the adapter. The edit branch below
            // may replace it with the stored selection.
            id_barang_terpilih = new ArrayList<>();
            // Assumes the host is a TampilanActivity. The page index fixes which endpoint family
            // this dialog uses for its whole life.
            TIPE_TAMPILAN = ((TampilanActivity) getActivity()).viewPager.getCurrentItem();
            button_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            simpan_produk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Checks are made in order and the first failure stops the save: name, then
                    // orientation, then product count between 1 and 8, then date, then time.
                    if (TextUtils.isEmpty(nama_widget.getText().toString())) {
                        nama_widget.setError("Silahkan isi nama widget");
                        nama_widget.requestFocus();
                    } else if (radio_kebawah.isChecked() || radio_mendatar.isChecked()) {
                        if (id_barang_terpilih.size() == 0) {
                            Toasty.warning(getActivity(), "Silahkan pilih produk yang ingin ditampilkan terlebih dahulu.", Toast.LENGTH_LONG).show();
                        } else if (id_barang_terpilih.size() > 8) {
                            Toasty.warning(getActivity(), "Maksimal produk yang dipilih adalah 8 produk.", Toast.LENGTH_LONG).show();
                        } else if (TextUtils.isEmpty(tanggal_berlaku.getText().toString())) {
                            Toasty.warning(getActivity(), "Silahkan masukkan tanggal flashsale", Toast.LENGTH_LONG).show();
                        } else if (TextUtils.isEmpty(jam_berlaku.getText().toString())) {
                            Toasty.warning(getActivity(), "Silahkan masukkan jam berakhir flashsale", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                // Turns the list into a comma string. For example [12, 7, 30]
                                // prints as "[12, 7, 30]" and, after brackets and spaces are
                                // stripped, becomes "12,7,30".
                                String id_terpilih = id_barang_terpilih.toString().replace("[", "").replace("]", "").replace(" ", "");

                                HashMap map = new HashMap();
                                // The save endpoint depends on TIPE_TAMPILAN, the same way the
                                // delete endpoint does.
                                if (TIPE_TAMPILAN == 1) {
                                    map.put("url", getString(R.string.help) + "toko/tampilan/jelajah/simpan_flash.php");
                                } else {
                                    map.put("url", getString(R.string.help) + "toko/tampilan/simpan_flash.php");
                                }
                                map.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                                // In edit mode the server is given the existing id_tampilan and
                                // "update"; otherwise it is told to create a new widget with
                                // "baru".
                                if (edit) {
                                    map.put("id_tampilan", argumen.getString("id_tampilan"));
                                    map.put("tipe", "update");
                                } else {
                                    map.put("tipe", "baru");
                                }
                                map.put("nama_tampilan", nama_widget.getText().toString());
                                // Packs date, time and product IDs into a JSON string with keys
                                // tgl, jam and data. This is the shape the edit branch parses back
                                // from the "list_data" argument.
                                JSONObject data_tampilan = new JSONObject();
                                data_tampilan.put("tgl", tanggal_berlaku.getText().toString());
                                data_tampilan.put("jam", jam_berlaku.getText().toString());
                                data_tampilan.put("data", id_terpilih);
                                map.put("data_tampilan", data_tampilan.toString());
                                // Sends "0" for the horizontal radio and "1" for the vertical one.
                                // On edit, the orientation argument "Horizontal" maps back to
                                // radio_mendatar.
                                if (radio_mendatar.isChecked()) {
                                    map.put("orientasi", "0");
                                } else {
                                    map.put("orientasi", "1");
                                }


                                map.put("data_setting", pengaturanTampilanUtils.getMapFinal());
                                // Code 2 routes the reply to the save branch of onTaskCompleted,
                                // which also removes the progress dialog shown next.
                                new OkhttpRequester(getActivity(), map, 2, DialogFlashsale.this);
                                GueUtils.showSimpleProgressDialog(getActivity());
                            } catch (Exception e) {
                            }

                        }
                    } else {
                        // Reached when neither orientation radio is checked. The error is shown on
                        // the horizontal radio.
                        radio_mendatar.setError("Silahkan pilih orientasi tampilan");
                        radio_mendatar.requestFocus();
                    }
                }
            });

            cari_produk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Search request with code 1. The query is whatever the field holds, so the
                    // first automatic search sends the field's current text, which may be empty.
                    HashMap map = new HashMap();
                    map.put("url", getString(R.string.help) + "toko/tampilan/cari.php");
                    map.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                    map.put("query", cari_produk_unggulan.getText().toString());
                    new OkhttpRequester(getActivity(), map, 1, DialogFlashsale.this);
                    cari_produk_unggulan.clearFocus();
                    // Hides the keyboard after a search so the result grid is not covered.
                    // progressBar5 stays visible until the code 1 branch hides it.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(cari_produk.getWindowToken(), 0);
                    progressBar5.setVisibility(View.VISIBLE);
                }
            });
            // Edit mode is detected by a non-null "nama_widget" argument, not by the mere presence
            // of arguments.
            if (getArguments() != null) {
                argumen = getArguments();
                if (argumen.getString("nama_widget") != null) {
                    edit = true;
                    try {
                        JSONObject jsonObject = new JSONObject(argumen.getString("list_data"));
                        // Splits on commas with optional surrounding whitespace, so "12, 7,30"
                        // becomes ["12","7","30"]. An empty data string gives a one-element list
                        // holding "", and size() counts that as one.
                        id_barang_terpilih = new ArrayList<>(Arrays.asList(jsonObject.optString("data").split("\\s*,\\s*")));
                        tanggal_berlaku.setText(jsonObject.optString("tgl"));
                        jam_berlaku.setText(jsonObject.optString("jam"));
                    } catch (Exception e) {
                        // Any failure to parse list_data leaves the dialog with no products
                        // selected; the other fields are still filled.
                        id_barang_terpilih = new ArrayList<>();
                    }
                    nama_widget.setText(argumen.getString("nama_widget"));
                    // Any orientation value other than "Horizontal" checks the vertical radio.
                    if (argumen.getString("orientasi").equals("Horizontal")) {
                        radio_mendatar.setChecked(true);
                    } else {
                        radio_kebawah.setChecked(true);
                    }

                    hapus_produk_unggulan.setVisibility(View.VISIBLE);

                    hapus_produk_unggulan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new AlertDialog.Builder(getActivity()).setMessage("Apa anda yakin ingin menghapus widget ini?")
                                    .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Delete request with code 3. It posts tipe "hapus"
                                            // for the current id_tampilan to the endpoint chosen
                                            // by TIPE_TAMPILAN.
                                            HashMap map = new HashMap();
                                            if (TIPE_TAMPILAN == 1) {
                                                map.put("url", getString(R.string.help) + "toko/tampilan/jelajah/simpan_unggulan.php");
                                            } else {
                                                map.put("url", getString(R.string.help) + "toko/tampilan/simpan_unggulan.php");
                                            }
                                            map.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                                            map.put("id_tampilan", argumen.getString("id_tampilan"));
                                            map.put("tipe", "hapus");
                                            new OkhttpRequester(getActivity(), map, 3, DialogFlashsale.this);
                                            GueUtils.showSimpleProgressDialog(getActivity());
                                        }
                                    }).setNegativeButton("Batal", null).show();

                        }
                    });
                    // Restores the advanced settings from the "data_setting" string passed in by
                    // the caller.
                    pengaturanTampilanUtils.setSelection(argumen.getString("data_setting"));
                }

            }
            // Runs the search handler programmatically so the grid is filled as soon as the dialog
            // opens, using the restored selection in edit mode.
            cari_produk.performClick();

            pengaturan_lanjutan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Expands or collapses the advanced settings section on each tap.
                    layout_lanjutan.toggle();
                }
            });
            return view;
        }

        /**
         * Handles every request's reply, branching on the code given to OkhttpRequester. Codes
         * other than 1, 2 and 3 only remove the progress dialog.
         */
        @Override
        public void onTaskCompleted(String response, int code) {
            // Runs for every code, including search, which shows progressBar5 instead of the
            // progress dialog.
            GueUtils.removeSimpleProgressDialog();
            if (code == 1) {
                try {
                    progressBar5.setVisibility(View.GONE);
                    listdataarray = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);

                    jsonObject.toString().replace("\\", "");
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // A first element with status "none" means no matches. A missing "data" array
                    // or an empty one throws JSONException, which reaches gagalUmum.
                    String cek = jsonArray.getJSONObject(0).optString("status");
                    if (!cek.equals("none")) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject HasilObject = jsonArray.getJSONObject(i);
                            listdataarray.add(new list_produk_unggulan(HasilObject.optString("id_barang"), HasilObject.optString("nama_barang"), HasilObject.optString("harga_barang"), HasilObject.optString("stok_barang"), HasilObject.optString("url_gambar_barang")));
                        }
                        no_produk_unggulan.setVisibility(View.GONE);

                    } else {
                        no_produk_unggulan.setVisibility(View.VISIBLE);
                    }
                    // The adapter is recreated on each search but given the shared selection list,
                    // so IDs checked in an earlier search stay selected even when they are not in
                    // the current results.
                    adapter = new Recycle_HasilUnggulan(getActivity(), listdataarray, id_barang_terpilih);
                    // Results are shown in a two-column grid.
                    GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
                    rv_view_unggulan.setLayoutManager(mLayoutManager);
                    rv_view_unggulan.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    GueUtils.gagalUmum(getContext());
                    e.printStackTrace();
                }

            } else if (code == 2) {
                // The host is told "ok" before the status is checked, so it receives this call on
                // both success and failure.
                mCallback.onSelectedData("ok", null);
                if (GueUtils.cek_status(getActivity(), response)) {
                    Toasty.success(getActivity(), "Produk unggulan berhasil disimpan", Toast.LENGTH_LONG).show();
                    dismiss();
                } else {
                    dismiss();
                    Toasty.warning(getActivity(), "Gagal menyimpan produk unggulan, silahkan coba kembali", Toast.LENGTH_LONG).show();
                }
            } else if (code == 3) {
                // On delete, the host is told only when the status check passes, and it receives
                // the deleted id_tampilan.
                if (GueUtils.cek_status(getActivity(), response)) {
                    mCallback.onSelectedData("hapus", argumen.getString("id_tampilan"));
                    Toasty.success(getActivity(), "Produk unggulan berhasil dihapus", Toast.LENGTH_LONG).show();
                    dismiss();
                } else {
                    dismiss();
                    Toasty.warning(getActivity(), "Gagal menghapus, silahkan coba kembali", Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Called by the adapter after each checkbox change. It shows the current count, or hides
         * the counter when nothing is selected.
         */
        public void onJumlahUpdated() {
            if (id_barang_terpilih.size() > 0) {
                jumlah_terpilih.setText("Jumlah produk dipilih : " + String.valueOf(id_barang_terpilih.size()) + " Produk.");
                jumlah_terpilih.setVisibility(View.VISIBLE);
            } else {
                jumlah_terpilih.setVisibility(View.GONE);
            }

        }

        @Override
        public void onTimeOut(int code) {

        }

        /**
         * Grid adapter for search results. Each item's checkbox adds or removes its product ID in
         * the dialog's shared selection list.
         */
        public class Recycle_HasilUnggulan extends RecyclerView.Adapter<Recycle_HasilUnggulan.ViewHolder> {
            private ArrayList<list_produk_unggulan> rvData;
            private Activity activity;
            int i = 1;
            /**
             * The same list object as the dialog's id_barang_terpilih, not a copy, so saves see
             * changes made here.
             */
            ArrayList<String> id_barang_terpilih;

            public Recycle_HasilUnggulan(Activity activity, ArrayList<list_produk_unggulan> rvData, ArrayList<String> id_barang_terpilih) {
                this.rvData = rvData;
                this.activity = activity;
                this.id_barang_terpilih = id_barang_terpilih;
            }

            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_grid_barang, parent, false);
                // Every holder is created as a DataViewHolder, which adds nothing to ViewHolder.
                return new DataViewHolder(v);
            }

            /**
             * Fills one card and ties its checkbox to the selection list. The checked state comes
             * from whether the item's ID is already in the list.
             */
            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
                holder.barang_nama.setText(rvData.get(position).getNama_produk());
                holder.barang_harga.setText(GueUtils.getAngkaHarga(rvData.get(position).getHarga_produk()));
                holder.barang_jumlah.setText("Stok " + rvData.get(position).getStok());

                // Skips image loading when the URL is empty or the literal text "null". Otherwise
                // Picasso shows a placeholder and then fits the image to the view.
                if (!rvData.get(position).getUrl_gambar().equals("null") && !rvData.get(position).getUrl_gambar().equals("")) {

                    Picasso.with(activity).load(rvData.get(position).getUrl_gambar()).placeholder(R.drawable.progress_image).fit().into(holder.gambar_barang);
                }
                holder.pilih_barang.setVisibility(View.VISIBLE);
                if (id_barang_terpilih.contains(rvData.get(position).getId_barang())) {
                    holder.pilih_barang.setChecked(true);
                } else {
                    holder.pilih_barang.setChecked(false);
                }
                holder.pilih_barang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            // With 8 already selected, a new check is undone. The
                            // setChecked(false) re-enters this listener with b false: the remove
                            // finds nothing, the color is reset, and the count is shown. Control
                            // then returns here, sets the "Maksimal 8 produk" text and red color,
                            // and the final onJumlahUpdated restores the count text, which stays
                            // red.
                            if (id_barang_terpilih.size() >= 8) {
                                compoundButton.setChecked(false);
                                Toasty.warning(activity, "Maksimal 8 produk", Toast.LENGTH_LONG).show();
                                jumlah_terpilih.setText("Maksimal 8 produk");
                                jumlah_terpilih.setTextColor(Color.RED);
                            } else {
                                id_barang_terpilih.add(rvData.get(position).getId_barang());
                            }
                        } else {
                            // Removes the first string equal to this item's ID, and the counter
                            // color goes back to normal.
                            id_barang_terpilih.remove(rvData.get(position).getId_barang());
                            jumlah_terpilih.setTextColor(warna_jumlah_terpilih);
                        }
                        onJumlahUpdated();
                    }
                });
                // Tapping anywhere on the card flips the checkbox, which goes through the same
                // listener and the same cap.
                holder.cardview_list_barang.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (holder.pilih_barang.isChecked()) {
                            holder.pilih_barang.setChecked(false);
                        } else {
                            holder.pilih_barang.setChecked(true);
                        }

                    }
                });
            }

            @Override
            public int getItemCount() {
                return rvData.size();
            }

            /**
             * The item ID is simply the position.
             */
            @Override
            public long getItemId(int i) {
                return i;
            }

            /**
             * The position is used as the view type, so RecyclerView only recycles a holder for
             * the same position.
             */
            @Override
            public int getItemViewType(int i) {
                return i;
            }

            class DataViewHolder extends ViewHolder {
                public DataViewHolder(View v) {

                    super(v);

                }
            }

            /**
             * Finds the card's child views once per holder, so onBindViewHolder only fills them.
             */
            public class ViewHolder extends RecyclerView.ViewHolder {
                TextView barang_nama, barang_harga, barang_jumlah;
                ImageView gambar_barang;
                CardView cardview_list_barang;
                CheckBox pilih_barang;


                public ViewHolder(@NonNull View itemView) {
                    super(itemView);
                    cardview_list_barang = itemView.findViewById(R.id.cardview_list_barang);
                    barang_jumlah = itemView.findViewById(R.id.nama_bank_otomatis);
                    barang_harga = itemView.findViewById(R.id.barang_harga);
                    barang_nama = itemView.findViewById(R.id.nama_member_lihat);
                    gambar_barang = itemView.findViewById(R.id.gambar_user);
                    pilih_barang = itemView.findViewById(R.id.pilih_barang);
                }


            }
        }

        /**
         * Holds one search result exactly as the server's strings were read with optString,
         * including price and stock as text.
         */
        public class list_produk_unggulan {
            private String id_barang, nama_produk, harga_produk, stok, url_gambar;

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
         * Applies the full-screen dialog theme. setStyle has to run here, before the dialog is
         * created.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
        }


        /**
         * After super.onStart the dialog window exists, so it is stretched to fill the screen and
         * given the slide animation. Without a dialog, nothing is changed.
         */
        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {

                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setLayout(width, height);
                dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            }
        }

        /**
         * Opens a date picker set to today. The picker's zero-based month is passed unchanged to
         * Calendar.set, which also expects zero-based months, so the text is written as
         * yyyy-MM-dd. Locale.US keeps ASCII digits and a fixed pattern.
         */
        private void showDateDialog() {
            Calendar newCalendar = Calendar.getInstance();
            datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                    tanggal_berlaku.setText(dateFormatter.format(newDate.getTime()));
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.show();
        }

        /**
         * Opens a 24-hour time picker set to the current time and writes the chosen time as HH:mm.
         * For example, hour 9 and minute 5 become "09:05".
         */
        private void showTimeDialog() {

        /* Get the Current Time */
            Calendar mcurrentTime = Calendar.getInstance();
            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);
            timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                    jam_berlaku.setText(duaDigit(selectedHour) + ":" + duaDigit(selectedMinute));


                }
            }, hour, minute, true);//Yes 24 hour time
            timePickerDialog.show();

        }

        /**
         * Adds a leading zero to values up to 9, so 5 gives "05" and 12 gives "12".
         */
        public String duaDigit(int number) {
            return number <= 9 ? "0" + number : String.valueOf(number);
        }

    }
