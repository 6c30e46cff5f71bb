/*
 * Lets the user name a slide widget and tick up to 15 slides from a list loaded from the server.
 * The widget can then be saved as new, updated or deleted. onCreateView wires the views, switches
 * to edit mode when the arguments carry "nama_widget", and sends request 1 to load the slides.
 * onTaskCompleted branches on the request code: it builds the list for 1 and handles the save (2)
 * or delete (3) reply. The fragment and its inner adapter share one id_slide_terpilih list:
 * ticking a row adds or removes its id and calls onJumlahUpdated, and saving sends that list;
 * results reach the host through mCallback, set in onAttach.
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
import com.alrozo.TOKO.TAMPILAN.InterfaceTampilan;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogSlideWebsite extends DialogFragment implements AsyncTaskCompleteListener {


    View view;

    EditText nama_widget;
    Button pengaturan_lanjutan;
    RecyclerView rv_view_slide;
    TextView jumlah_terpilih;
    /**
     * Original text colours of the count label, kept so onJumlahUpdated can undo the red colour
     * set when the 15-slide limit is hit.
     */
    ColorStateList warna_jumlah;
    TextView no_jumlah_slide;
    ProgressBar progressBar6;
    ImageView hapus_slide;

    ImageView simpan_slide;
    /**
     * Set only when the fragment has arguments; save and delete read it only in edit mode, which
     * can only start from those arguments.
     */
    Bundle argumen;
    /**
     * Ids of the ticked slides; the adapter holds this same list object, so the ticks it records
     * are exactly what the save button sends.
     */
    ArrayList<String> id_slide_terpilih;
    /**
     * True once the arguments carry "nama_widget"; saving then sends "update" with the widget id
     * instead of "baru".
     */
    Boolean edit = false;

    /**
     * Host callback; stays null if the host activity does not implement InterfaceTampilan.
     */
    private InterfaceTampilan mCallback;
    ArrayList<list_slide> listdataarray;
    Recycle_HasilUnggulan adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.z_slidetampilan, container, false);

        nama_widget = (EditText) view.findViewById(R.id.nama_widget);
        pengaturan_lanjutan = (Button) view.findViewById(R.id.pengaturan_lanjutan);
        pengaturan_lanjutan.setVisibility(View.GONE);
        jumlah_terpilih = view.findViewById(R.id.jumlah_terpilih);
        // Read here, before anything can turn the label red.
        warna_jumlah = jumlah_terpilih.getTextColors();
        no_jumlah_slide = view.findViewById(R.id.no_jumlah_slide);
        progressBar6 = view.findViewById(R.id.progressBar7);
        hapus_slide = view.findViewById(R.id.hapus_slide);
        simpan_slide = view.findViewById(R.id.simpan_slide);
        ImageButton button_close = (ImageButton) view.findViewById(R.id.button_close);
        rv_view_slide = view.findViewById(R.id.rv_view_slide);

        // Empty for a new widget; in edit mode it is replaced below by the argument list. The
        // adapter is built only when request 1 answers, so it receives whichever list is current
        // by then.
        id_slide_terpilih = new ArrayList<>();

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        simpan_slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in this order: a name is required, then at least one slide, then no
                // more than 15; the first failure stops the save and nothing is sent.
                if (TextUtils.isEmpty(nama_widget.getText().toString())) {
                    nama_widget.setError("Silahkan isi nama widget");
                    nama_widget.requestFocus();
                } else if (id_slide_terpilih.size() == 0) {
                    Toasty.warning(getActivity(), "Silahkan pilih slide yang ingin ditampilkan terlebih dahulu.", Toast.LENGTH_LONG).show();
                } else if (id_slide_terpilih.size() > 15) {
                    Toasty.warning(getActivity(), "Maksimal slide yang dipilih adalah 15 Slide.", Toast.LENGTH_LONG).show();
                } else {

                    // ArrayList.toString gives "[3, 7]"; removing the brackets and the spaces
                    // leaves "3,7", the comma list the server stores and the widget list later
                    // splits back into ids.
                    String slide_terpilih = id_slide_terpilih.toString().replace("[", "");
                    slide_terpilih = slide_terpilih.replace("]", "");
                    slide_terpilih = slide_terpilih.replace(" ", "");

                    HashMap<String, String> params = new HashMap<>();
                    params.put("url", getString(R.string.help) + "toko/tampilan/website/simpan_slide.php");
                    params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));

                    // Edit mode updates the existing widget by its id; otherwise the server is
                    // asked to create one.
                    if (edit) {
                        params.put("id_tampilan", argumen.getString("id_tampilan"));
                        params.put("tipe", "update");
                    } else {
                        params.put("tipe", "baru");
                    }

                    params.put("nama_tampilan", nama_widget.getText().toString());
                    params.put("data_tampilan", slide_terpilih);

                    // Request code 2 routes the reply to the save branch of onTaskCompleted, which
                    // also removes the progress dialog shown next.
                    new OkhttpRequester(getActivity(), params, 2, DialogSlideWebsite.this);
                    GueUtils.showSimpleProgressDialog(getActivity());
                }


            }
        });

        if (getArguments() != null) {
            argumen = getArguments();

            // A widget name in the arguments marks an existing widget: its saved slide ids become
            // the ticked list, its name fills the field, and the delete icon appears.
            if (argumen.getString("nama_widget") != null) {
                edit = true;
                id_slide_terpilih = argumen.getStringArrayList("list_data");
                nama_widget.setText(argumen.getString("nama_widget"));
                hapus_slide.setVisibility(View.VISIBLE);
                hapus_slide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion runs only after this confirmation; "Batal" just closes the
                        // alert.
                        AlertDialog alertDialog = new AlertDialog.Builder(
                                getActivity()).create();
                        alertDialog.setMessage("Apa anda yakin ingin menghapus widget ini?");
                        alertDialog.setButton(Dialog.BUTTON_POSITIVE, "Hapus",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {


                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("url", getString(R.string.help) + "toko/tampilan/website/simpan_slide.php");
                                        params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));

                                        params.put("id_tampilan", argumen.getString("id_tampilan"));
                                        params.put("tipe", "hapus");

                                        // Request code 3 routes the reply to the delete branch of
                                        // onTaskCompleted.
                                        new OkhttpRequester(getActivity(), params, 3, DialogSlideWebsite.this);
                                        GueUtils.showSimpleProgressDialog(getActivity());


                                    }
                                });

                        alertDialog.setButton(Dialog.BUTTON_NEGATIVE, "Batal",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                });
                        alertDialog.show();

                    }
                });
            }
        }


        // Loads the slides to choose from under request code 1. No progress dialog is shown for
        // it; progressBar6 is hidden when the reply arrives.
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.help) + "toko/tampilan/website/simpan_slide.php");
        params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        params.put("tipe", "cari");

        new OkhttpRequester(getActivity(), params, 1, this);

        return view;
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        // A host that does not implement InterfaceTampilan throws ClassCastException here, which
        // is swallowed, leaving mCallback null.
        try {
            mCallback = (InterfaceTampilan) a;
        } catch (ClassCastException e) {
        }


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }



    @Override
    public void onTaskCompleted(String response, int request_code) {

        // Runs for every request code, so it also clears the progress dialog shown for save and
        // delete.
        GueUtils.removeSimpleProgressDialog();
        if (request_code == 1) {
            try {

                progressBar6.setVisibility(View.GONE);
                listdataarray = new ArrayList<list_slide>();
                JSONObject jsonObject = new JSONObject(response);
                String cek_isi_data = jsonObject.toString().replace("\\", "");

                JSONArray ja_data = jsonObject.getJSONArray("data");
                // A first element whose status is "none" marks an empty result: the empty notice
                // is shown and the adapter gets an empty list. An empty data array makes
                // getJSONObject(0) throw, which lands in the catch.
                if (!ja_data.getJSONObject(0).optString("status").equals("none")) {
                    for (int i = 0; i < ja_data.length(); i++) {
                        JSONObject data = ja_data.getJSONObject(i);
                        listdataarray.add(new list_slide(data.optString("id_slide"),
                                data.optString("tipe"),
                                data.optString("url_gambar_slide")));
                    }
                    no_jumlah_slide.setVisibility(View.GONE);
                } else {
                    no_jumlah_slide.setVisibility(View.VISIBLE);
                }


                // Passes the fragment's own id_slide_terpilih, so in edit mode rows whose ids were
                // saved before start ticked.
                adapter = new Recycle_HasilUnggulan(getActivity(), listdataarray, id_slide_terpilih);


                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

                rv_view_slide.setLayoutManager(layoutManager);

                // set adapter on recyclerview
                rv_view_slide.setAdapter(adapter);

                // refreshing recycleview
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                GueUtils.gagalUmum(getContext());
                e.printStackTrace();
            }


        } else if (request_code == 2) {
            // The host gets "ok" before the status is checked, so it hears of every save reply,
            // whether it succeeded or not.
            mCallback.onSelectedData("ok", null);
            if (GueUtils.cek_status(getActivity(), response)) {
                Toasty.success(getActivity(), "Widget slide slide berhasil disimpan", Toast.LENGTH_LONG).show();
                dismiss();
            } else {
                dismiss();
                Toasty.warning(getActivity(), "Gagal menyimpan Widget slide slide, silahkan coba kembali", Toast.LENGTH_LONG).show();
            }
        } else if (request_code == 3) {
            if (GueUtils.cek_status(getActivity(), response)) {
                // Only a successful delete reports "hapus" with the widget id to the host.
                mCallback.onSelectedData("hapus", argumen.getString("id_tampilan"));
                Toasty.success(getActivity(), "Widget slide slide berhasil dihapus", Toast.LENGTH_LONG).show();
                dismiss();
            } else {
                dismiss();
                Toasty.warning(getActivity(), "Gagal menghapus Widget slide slide, silahkan coba kembali", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onTimeOut(int request_code) {

    }

    /**
     * With ids ticked it shows the count in the saved colour, e.g. 3 ids give "Jumlah Slide
     * dipilih : 3 Slide."; at zero the label is hidden.
     */
    public void onJumlahUpdated() {
        if (id_slide_terpilih.size() > 0) {
            jumlah_terpilih.setText("Jumlah Slide dipilih : " + String.valueOf(id_slide_terpilih.size()) + " Slide.");
            jumlah_terpilih.setTextColor(warna_jumlah);
            jumlah_terpilih.setVisibility(View.VISIBLE);
        } else {
            jumlah_terpilih.setVisibility(View.GONE);
        }
    }

    /**
     * One selectable slide as read from the server: its id, type label and image URL.
     */
    public class list_slide {
        private String id_slide;
        private String tipe_slide;
        private String url_gambar;

        public String getId_slide() {
            return id_slide;
        }

        public String getTipe_slide() {
            return tipe_slide;
        }

        public String getUrl_gambar() {
            return url_gambar;
        }

        public list_slide(String id_slide, String tipe_slide, String url_gambar) {

            this.id_slide = id_slide;
            this.tipe_slide = tipe_slide;
            this.url_gambar = url_gambar;
        }


    }

    /**
     * Lists the slides with a checkbox each; ticks and unticks edit the shared selection list
     * directly and refresh the count through onJumlahUpdated.
     */
    public class Recycle_HasilUnggulan extends RecyclerView.Adapter<Recycle_HasilUnggulan.ViewHolder> {

        private ArrayList<list_slide> rvData;
        private Activity activity;
        int i = 1;
        ArrayList<String> id_slide_terpilih;

        public Recycle_HasilUnggulan(Activity activity, ArrayList<list_slide> rvData, ArrayList<String> id_slide_terpilih) {
            this.rvData = rvData;
            this.activity = activity;
            this.id_slide_terpilih = id_slide_terpilih;
        }


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_slide_tampilan, parent, false);

            return new DataViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {


            // Rows are numbered from 1: position 0 shows "Slide 1".
            holder.nomor_slide.setText("Slide " + String.valueOf(position + 1));
            holder.tipe_slide.setText(rvData.get(position).getTipe_slide());

            // No image request is made when the URL is the text "null" or empty.
            if (!rvData.get(position).getUrl_gambar().equals("null") && !rvData.get(position).getUrl_gambar().equals("")) {

                Picasso.with(activity)
                        .load(rvData.get(position).getUrl_gambar())
                        .placeholder(R.drawable.progress_image)
                        .fit()
                        .into(holder.gambar_slide);
            }
            // The box state comes from the shared list, so preselected ids show ticked and the
            // state matches the list after rebinding.
            if (id_slide_terpilih.contains(rvData.get(position).getId_slide())) {
                holder.pilih_slide.setChecked(true);
            } else {
                holder.pilih_slide.setChecked(false);
            }

            holder.pilih_slide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // At 15 ticked ids a new tick is undone. setChecked(false) fires this
                        // listener again with false, which removes nothing and refreshes the
                        // count; the label is then overwritten with the red limit message.
                        if (id_slide_terpilih.size() >= 15) {
                            compoundButton.setChecked(false);
                            Toasty.warning(activity, "Maksimal 15 Slide", Toast.LENGTH_LONG).show();
                            jumlah_terpilih.setText("Maksimal 15 Slide");
                            jumlah_terpilih.setTextColor(Color.RED);
                            return;
                        } else {
                            id_slide_terpilih.add(rvData.get(position).getId_slide());
                        }
                    } else {
                        // List.remove(Object) drops the first equal id and does nothing if the id
                        // is absent.
                        id_slide_terpilih.remove(rvData.get(position).getId_slide());
                    }
                    onJumlahUpdated();

                }
            });

            // Tapping anywhere on the card toggles the checkbox, which goes through the same
            // listener and the same 15-slide limit.
            holder.cardview_slide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.pilih_slide.isChecked()) {
                        holder.pilih_slide.setChecked(false);
                    } else {
                        holder.pilih_slide.setChecked(true);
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


        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so RecyclerView reuses a holder only for the
            // row it was created for.
            return position;
        }

        class DataViewHolder extends ViewHolder {
            public DataViewHolder(View itemView) {
                super(itemView);
            }
        }

        // membuat var sesuai dengan data yang terdapat di cardview
        // agar dapat terpanggil dan dapat memanfaatkan data di alam cardview
        public class ViewHolder extends RecyclerView.ViewHolder {
            CardView cardview_slide;
            TextView tipe_slide;
            TextView nomor_slide;
            ImageView gambar_slide;
            CheckBox pilih_slide;


            public ViewHolder(final View itemView) {
                super(itemView);

                cardview_slide = (CardView) itemView.findViewById(R.id.cardview_slide);
                nomor_slide = (TextView) itemView.findViewById(R.id.nomor_slide);
                gambar_slide = (ImageView) itemView.findViewById(R.id.gambar_slide);
                pilih_slide = (CheckBox) itemView.findViewById(R.id.pilih_slide);
                tipe_slide = (TextView) itemView.findViewById(R.id.tipe_slide);

            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen dialog theme in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);

    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog; the window is then left
        // alone.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Stretches the dialog window over the whole screen each time it starts, then gives it
            // the slide animation.
            dialog.getWindow().setLayout(width, height);

            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

}
