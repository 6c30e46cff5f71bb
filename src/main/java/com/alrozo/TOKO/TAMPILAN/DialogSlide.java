/*
 * Shows a full-screen dialog where the user names a slide widget, picks up to 15 slides from a
 * server list, and creates, updates or deletes that widget on the server. On view creation it
 * fetches the available slides (request code 1). When the response arrives it builds a
 * RecyclerView whose checkboxes add and remove ids in a selection list shared with the dialog. The
 * save and delete buttons post to the same endpoint with different "tipe" values (codes 2 and 3).
 * Every response returns through onTaskCompleted, which branches on the request code. Edit mode is
 * chosen from the arguments and must be set before the fetch, so the adapter starts from the
 * preselected ids.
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
 * Implements AsyncTaskCompleteListener so that each OkhttpRequester started with DialogSlide.this
 * reports back through onTaskCompleted or onTimeOut.
 */
public class DialogSlide extends DialogFragment implements AsyncTaskCompleteListener {
    View view;
    PengaturanTampilanUtils pengaturanTampilanUtils;

    Button pengaturan_lanjutan;
    ExpandableLayout layout_lanjutan;
    TextView jumlah_terpilih,no_jumlah_slide;
    ColorStateList warna_jumlah;
    ProgressBar progressBar6;
    ImageView hapus_slide,simpan_slide;
    RecyclerView rv_view_slide;

    Bundle argumen;
    EditText nama_widget;

    /**
     * listdataarray is rebuilt from each fetch response. id_slide_terpilih is the same list object
     * the adapter mutates, so the save button reads the checkbox state directly from it.
     */
    ArrayList<list_slide> listdataarray;
    ArrayList<String> id_slide_terpilih;

    Recycle_HasilUnggulan adapter;

    /**
     * Becomes true only when the arguments carry nama_widget; the save request then sends "update"
     * with the widget id instead of "baru".
     */
    Boolean edit = false;
    private InterfaceTampilan mCallback;

    /**
     * Copied from the host pager's current page. Value 1 sends every request of this dialog to the
     * "jelajah" path; any other page uses the plain path.
     */
    private int TIPE_TAMPILAN = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.z_slidetampilan, container, false);

        // The orientation and color sections are hidden, so only the remaining settings make up
        // the string returned later by getMapFinal.
        pengaturanTampilanUtils = new PengaturanTampilanUtils(view,getActivity());
        pengaturanTampilanUtils.intialize();
        pengaturanTampilanUtils.hideOrientasi();
        pengaturanTampilanUtils.hideWarna();

        nama_widget = view.findViewById(R.id.nama_widget);
        pengaturan_lanjutan = view.findViewById(R.id.pengaturan_lanjutan);
        layout_lanjutan = view.findViewById(R.id.layout_lanjutan);
        jumlah_terpilih = view.findViewById(R.id.jumlah_terpilih);
        // Keeps the label's original colors so onJumlahUpdated can restore them after the 15-slide
        // warning turns the text red.
        warna_jumlah = jumlah_terpilih.getTextColors();
        no_jumlah_slide = view.findViewById(R.id.no_jumlah_slide);
        progressBar6 = view.findViewById(R.id.progressBar7);
        hapus_slide = view.findViewById(R.id.hapus_slide);
        simpan_slide = view.findViewById(R.id.simpan_slide);
        rv_view_slide = view.findViewById(R.id.rv_view_slide);

        // Starts empty for a new widget; edit mode replaces this with the argument list further
        // down.
        id_slide_terpilih = new ArrayList<>();

        final ImageButton back_button = view.findViewById(R.id.button_close);

        // Assumes the host activity is a TampilanActivity; any other host makes this cast throw.
        TIPE_TAMPILAN = ((TampilanActivity)getActivity()).viewPager.getCurrentItem();

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        simpan_slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a non-empty name, then at least one slide, then no more
                // than 15. Only the first failing check is reported.
                if (TextUtils.isEmpty(nama_widget.getText().toString())) {
                    nama_widget.setError("Silahkan isi nama widget");
                    nama_widget.requestFocus();
                } else if (id_slide_terpilih.size() == 0) {
                    Toasty.warning(getActivity(), "Silahkan pilih slide yang ingin ditampilkan terlebih dahulu.", Toast.LENGTH_LONG).show();
                } else if (id_slide_terpilih.size() > 15) {
                    Toasty.warning(getActivity(), "Maksimal slide yang dipilih adalah 15 Slide.", Toast.LENGTH_LONG).show();
                } else {
                    // List.toString gives "[4, 9, 12]"; removing brackets and spaces yields
                    // "4,9,12", the comma-separated ids the server receives.
                    String data_tampilan = id_slide_terpilih.toString().
                            replace("[","").
                            replace("]","").
                            replace(" ","");
                    HashMap<String,String> map = new HashMap<>();
                    // Fetch, save and delete all use the same script; the "tipe" field tells the
                    // server which action to run.
                    if (TIPE_TAMPILAN == 1){
                        map.put("url",getString(R.string.help)+"toko/tampilan/jelajah/simpan_slide.php");
                    }else{
                        map.put("url",getString(R.string.help)+"toko/tampilan/simpan_slide.php");
                    }
                    map.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                    if (edit){
                        map.put("id_tampilan",argumen.getString("id_tampilan"));
                        map.put("tipe","update");
                    }else{
                        map.put("tipe","baru");
                    }
                    map.put("nama_tampilan",nama_widget.getText().toString());
                    map.put("data_tampilan",data_tampilan);
                    map.put("data_setting",pengaturanTampilanUtils.getMapFinal());
                    // Request code 2 routes the reply to the save branch. The progress dialog
                    // shown next is removed when any response arrives.
                    new OkhttpRequester(getActivity(),map,2, DialogSlide.this);
                    GueUtils.showSimpleProgressDialog(getActivity());
                }
            }
        });

        if (getArguments()!=null){
            argumen = getArguments();
            // A present nama_widget argument marks edit mode; the same arguments must also hold
            // id_tampilan, list_data and data_setting.
            if (argumen.getString("nama_widget")!=null){
                edit = true;
                // The selection now points at the argument list itself, so the adapter will mark
                // those ids as checked and edit them in place.
                id_slide_terpilih = argumen.getStringArrayList("list_data");
                nama_widget.setText(argumen.getString("nama_widget"));
                hapus_slide.setVisibility(View.VISIBLE);
                hapus_slide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder
                                .setMessage("Apa anda yakin ingin menghapus widget ini?")
                                .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        HashMap<String,String> map = new HashMap<>();
                                        if (TIPE_TAMPILAN == 1){
                                            map.put("url",getString(R.string.help)+"toko/tampilan/jelajah/simpan_slide.php");
                                        }else{
                                            map.put("url",getString(R.string.help)+"toko/tampilan/simpan_slide.php");
                                        }
                                        map.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                                        map.put("id_tampilan",argumen.getString("id_tampilan"));
                                        map.put("tipe","hapus");
                                        new OkhttpRequester(getActivity(),map,3,DialogSlide.this);
                                        GueUtils.showSimpleProgressDialog(getActivity());
                                    }
                                })
                                .setNegativeButton("Batal",null);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                });
                // Restores the widget's saved settings into the settings controls.
                pengaturanTampilanUtils.setSelection(argumen.getString("data_setting"));
            }
        }

        // The slide list is fetched in both modes. Instead of the modal progress dialog,
        // progressBar6 stays visible until the reply hides it.
        HashMap<String,String> map = new HashMap<>();
        if (TIPE_TAMPILAN == 1){
            map.put("url",getString(R.string.help)+"toko/tampilan/jelajah/simpan_slide.php");
        }else{
            map.put("url",getString(R.string.help)+"toko/tampilan/simpan_slide.php");
        }
        map.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        map.put("tipe","cari");
        new OkhttpRequester(getActivity(),map,1,DialogSlide.this);

        pengaturan_lanjutan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_lanjutan.toggle();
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
    public void onTaskCompleted(String response, int request_code) {
        // Runs for every request code. Code 1 never showed the modal dialog, so removing it there
        // has nothing to undo.
        GueUtils.removeSimpleProgressDialog();
        if (request_code == 1){
            try {
                progressBar6.setVisibility(View.GONE);
                listdataarray = new ArrayList<list_slide>();
                JSONObject json = new JSONObject(response);
                json.toString().replace("\\", "");
                JSONArray array = json.getJSONArray("data");
                // Only the first element's status is checked; a "none" status means the store has
                // no slides. An empty array makes getJSONObject(0) throw JSONException, which
                // lands in the catch.
                if (array.getJSONObject(0).optString("status").equals("none")){
                    no_jumlah_slide.setVisibility(View.VISIBLE);
                }else{
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objek = array.getJSONObject(i);

                        listdataarray.add(new list_slide(
                                objek.optString("id_slide"),
                                objek.optString("tipe"),
                                objek.optString("url_gambar_slide")));
                    }
                    no_jumlah_slide.setVisibility(View.GONE);
                }

                // The adapter gets the dialog's selection list by reference, so preselected ids
                // appear checked and taps change the list save uses.
                adapter = new Recycle_HasilUnggulan(getActivity(),listdataarray,id_slide_terpilih);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
                rv_view_slide.setLayoutManager(layoutManager);
                rv_view_slide.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                GueUtils.gagalUmum(getContext());
                e.printStackTrace();
            }
        }else if (request_code == 2){
            // The host is told "ok" before the status is checked, so it hears about the save
            // attempt whether or not the server accepted it.
            mCallback.onSelectedData("ok",null);
            if (GueUtils.cek_status(getActivity(),response)){
                Toasty.success(getActivity(), "Widget slide slide berhasil disimpan", Toast.LENGTH_LONG).show();
                dismiss();
            }else{
                dismiss();
                Toasty.warning(getActivity(), "Gagal menyimpan Widget slide slide, silahkan coba kembali" ,Toast.LENGTH_LONG).show();
            }
        }else if (request_code == 3){
            // The deleted widget's id is passed to the host so it can drop that entry, once the
            // server confirms the delete.
            if (GueUtils.cek_status(getActivity(),response)){
                mCallback.onSelectedData("hapus",argumen.getString("id_tampilan"));
                Toasty.success(getActivity(), "Widget slide slide berhasil dihapus", Toast.LENGTH_LONG).show();
                dismiss();
            }else{
                dismiss();
                Toasty.warning(getActivity(), "Gagal menghapus Widget slide slide, silahkan coba kembali" ,Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * With 3 ids selected the label reads "Jumlah Slide dipilih : 3 Slide." in its original color.
     * At zero the label is hidden.
     */
    public void onJumlahUpdated() {
        if (id_slide_terpilih.size() > 0){
            jumlah_terpilih.setText("Jumlah Slide dipilih : "+String.valueOf(id_slide_terpilih.size())+" Slide.");
            jumlah_terpilih.setTextColor(warna_jumlah);
            jumlah_terpilih.setVisibility(View.VISIBLE);
        }else{
            jumlah_terpilih.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the full-screen dialog theme. This must happen in onCreate, before the dialog is
        // built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The dialog's window exists by onStart, so this is where it is stretched to fill the
            // screen and given the slide animation.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    /**
     * Holds one slide from the fetch response: its id, type label and image URL, all taken with
     * optString.
     */
    public class list_slide {

        private String id_slide,tipe_slide,url_gambar;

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

    public class Recycle_HasilUnggulan extends RecyclerView.Adapter<Recycle_HasilUnggulan.ViewHolder> {
        int i = 1;

        private ArrayList<list_slide> rvData;
        private Activity activity;
        ArrayList<String> id_slide_terpilih;

        /**
         * Stores the caller's lists without copying them, so changes to id_slide_terpilih are seen
         * by the dialog as well.
         */
        public Recycle_HasilUnggulan(Activity activity, ArrayList<list_slide> Data, ArrayList<String> id_slide_terpilih) {
            this.rvData = Data;
            this.activity = activity;
            this.id_slide_terpilih = id_slide_terpilih;
        }

        @Override
        public Recycle_HasilUnggulan.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_slide_tampilan, parent, false);
            return new Recycle_HasilUnggulan.DataViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final Recycle_HasilUnggulan.ViewHolder holder, final int position) {
            // Rows are numbered from one: position 0 shows "Slide 1".
            holder.nomor_slide.setText("Slide "+String.valueOf(position+1));
            holder.tipe_slide.setText(rvData.get(position).getTipe_slide());

            // An image is loaded only when the URL is neither empty nor the literal text "null".
            // Otherwise the ImageView keeps whatever it already shows.
            if (!rvData.get(position).getUrl_gambar().equals("null") && !rvData.get(position).getUrl_gambar().equals("")){
                Picasso.with(activity)
                        .load(rvData.get(position).getUrl_gambar())
                        .placeholder(R.drawable.progress_image)
                        .fit()
                        .into(holder.gambar_slide);
            }

            // The checkbox is set from the shared id list, so its state follows the list rather
            // than the recycled view.
            if (id_slide_terpilih.contains(rvData.get(position).getId_slide())){
                holder.pilih_slide.setChecked(true);
            }else{
                holder.pilih_slide.setChecked(false);
            }

            holder.pilih_slide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        // At 15 selected, a new check is undone. That undo fires this listener
                        // again with false, and its onJumlahUpdated rewrites the label. The red
                        // "Maksimal 15 Slide" text is therefore set after the undo, so it is what
                        // stays on screen.
                        if (id_slide_terpilih.size() >= 15) {
                            buttonView.setChecked(false);
                            Toasty.warning(activity, "Maksimal 15 Slide", Toast.LENGTH_LONG).show();
                            jumlah_terpilih.setText("Maksimal 15 Slide");
                            jumlah_terpilih.setTextColor(Color.RED);
                            return;
                        }else{
                            id_slide_terpilih.add(rvData.get(position).getId_slide());
                        }
                    }else{
                        // remove(Object) drops the first matching id string, not the item at an
                        // index.
                        id_slide_terpilih.remove(rvData.get(position).getId_slide());
                    }
                    onJumlahUpdated();
                }
            });

            // Tapping anywhere on the card flips the checkbox, which runs the same listener as a
            // direct tap, including the 15-slide limit.
            holder.cardview_slide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.pilih_slide.isChecked()){
                        holder.pilih_slide.setChecked(false);
                    }else{
                        holder.pilih_slide.setChecked(true);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return rvData.size();
        }

        /**
         * Reports the row position as its id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returning the position as the view type gives every row its own type, so a holder is
         * only reused for the row at the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Adds nothing to ViewHolder; onCreateViewHolder uses it to create each row's holder.
         */
        class DataViewHolder extends Recycle_HasilUnggulan.ViewHolder {

            public DataViewHolder(View itemView) {
                super(itemView);
            }

        }

        /**
         * Looks up the card, number, type label, image and checkbox views once per inflated
         * cardview_slide row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            CardView cardview_slide;
            TextView nomor_slide,tipe_slide;
            ImageView gambar_slide;
            CheckBox pilih_slide;

            public ViewHolder(View itemView) {
                super(itemView);

                cardview_slide = itemView.findViewById(R.id.cardview_slide);
                nomor_slide = itemView.findViewById(R.id.nomor_slide);
                gambar_slide = itemView.findViewById(R.id.gambar_slide);
                pilih_slide = itemView.findViewById(R.id.pilih_slide);
                tipe_slide = itemView.findViewById(R.id.tipe_slide);
            }
        }
    }

    @Override
    public void onTimeOut(int request_code) {

    }
}
