/*
 * Full-screen transaction filter form whose results show in a list below it. The user sets a text
 * query with a field chooser, type checkboxes, a status spinner and a date range picked through
 * DatePickerDialog. The filter button checks these inputs, and startFilter posts them to
 * filter_transaksi.php with request code 1. The reply comes back through onTaskCompleted to
 * addData, which refills the one list the adapter was given in onCreateView and then notifies it.
 */
package com.alrozo.TOKO.TRANSAKSI;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.RecycleView.Recycler_Filter;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogFilterTransaksi extends DialogFragment implements AsyncTaskCompleteListener {

    /**
     * Only the selected position of these labels is sent (posisi_tipe_query), so their order
     * decides the number the server receives. For example, "Nama Member" is sent as "2".
     */
    private final String[] spinner_cari_berdasarkan = {"Nomor Pembayaran", "Nama Produk", "Nama Member", "Catatan"};
    /**
     * Sent as posisi_status_transaksi by position: "Semua status" is 0 and "Di batalkan" is 8.
     */
    private final String[] spinner_status_transaksi = {"Semua status", "Pending", "Di Konfirmasi", "Lunas", "Di Proses", "Di Kirim", "Di Terima", "Selesai", "Di batalkan"};
    ImageButton btn_filter_transaksi,button_close_cod;
    Button ekspand_filter_transaksi;
    CheckBox check_filter_digital,check_filter_fisik;
    EditText txt_filter_query,filter_trans_tgl_awal,filter_trans_tgl_akhir;
    ExpandableLayout layout_expand_filter;
    Spinner spinner_filter_tipe,spinner_filter_status_transaksi;
    /**
     * Formats and parses dates as yyyy-MM-dd. Locale.US keeps the digits ASCII whatever the device
     * locale is.
     */
    SimpleDateFormat dateFormatter;
    /**
     * The same list object is given to the Recycler_Filter adapter, so addData changes it in place
     * and never replaces it.
     */
    private ArrayList<list_transaksi> listdataArray;
    private Recycler_Filter adapter;
    ShimmerRecyclerView rvView;
    LinearLayoutManager layoutManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater1, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater1,container,savedInstanceState);
        View rootView = inflater1.inflate(R.layout.dialog_filter_transaksi,container,false);


        button_close_cod = rootView.findViewById(R.id.button_close_cod);
        button_close_cod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rvView= rootView.findViewById(R.id.rv_filtertransaksi);
        // No shimmer is shown until the first filter request starts.
        rvView.hideShimmerAdapter();
        txt_filter_query = rootView.findViewById(R.id.txt_filter_query);
        filter_trans_tgl_awal = rootView.findViewById(R.id.filter_trans_tgl_awal);
        filter_trans_tgl_akhir = rootView.findViewById(R.id.filter_trans_tgl_akhir);
        ekspand_filter_transaksi = rootView.findViewById(R.id.ekspand_filter_transaksi);
        btn_filter_transaksi = rootView.findViewById(R.id.btn_filter_transaksi);
        layout_expand_filter = rootView.findViewById(R.id.layout_expand_filter);

        check_filter_digital = rootView.findViewById(R.id.check_filter_digital);
        check_filter_fisik = rootView.findViewById(R.id.check_filter_fisik);

        spinner_filter_tipe = rootView.findViewById(R.id.spinner_filter_tipe);
        spinner_filter_status_transaksi = rootView.findViewById(R.id.spinner_filter_status_transaksi);

        ekspand_filter_transaksi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                layout_expand_filter.toggle(true);
            }
        });

        // This local adapter hides the adapter field; the list adapter further down is reached
        // through this.adapter.
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, spinner_cari_berdasarkan);
        spinner_filter_tipe.setAdapter(adapter);

        ArrayAdapter adapterstatus = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, spinner_status_transaksi);
        spinner_filter_status_transaksi.setAdapter(adapterstatus);

        //method filter tanggal
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Captured once when the view is created, so both date pickers always open on the date of
        // that moment, not on a date already chosen.
        final Calendar newCalendar = Calendar.getInstance();

        filter_trans_tgl_awal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // monthOfYear is zero-based and Calendar.set takes it that way; the
                        // formatter then prints it one higher, so index 0 prints as "01".
                        newDate.set(year, monthOfYear, dayOfMonth);
                        filter_trans_tgl_awal.setText(dateFormatter.format(newDate.getTime()));
                    }

                },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));




                datePickerDialog.show();
            }
        });

        filter_trans_tgl_akhir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        filter_trans_tgl_akhir.setText(dateFormatter.format(newDate.getTime()));
                    }

                },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));






                datePickerDialog.show();
            }
        });


        btn_filter_transaksi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard and closes the expanded panel so the results list is visible.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txt_filter_query.getWindowToken(),0);
                if (layout_expand_filter.isExpanded()){
                    layout_expand_filter.collapse(true);
                }


                boolean kirim = true;
                // An empty query is allowed. A non-empty one needs at least 4 characters. The date
                // checks still run after a failure here, so both messages can appear.
                if (!TextUtils.isEmpty(txt_filter_query.getText().toString()) && txt_filter_query.getText().length() < 4) {
                    txt_filter_query.setError("Masukkan minimal 4 huruf");
                    txt_filter_query.requestFocus();
                    kirim = false;
                }

                // The range is checked only when both dates are filled. Equal dates pass because
                // after() is false for them, and a parse failure also blocks sending.
                if (!TextUtils.isEmpty(filter_trans_tgl_awal.getText().toString()) && !TextUtils.isEmpty(filter_trans_tgl_akhir.getText().toString())){

                    try {
                        Date date1 = dateFormatter.parse(filter_trans_tgl_awal.getText().toString());
                        Date date2 = dateFormatter.parse(filter_trans_tgl_akhir.getText().toString());

                        if (date1.after(date2)) {

                            Toasty.error(getActivity(),"Tanggal awal melewati tanggal akhir, silahkan ubah filter tanggal transaksi ", Toast.LENGTH_LONG).show();

                            kirim = false;
                        }
                    } catch (Exception e) {
                        kirim = false;
                    }

                }

                // startFilter runs only if every check above passed.
                if (kirim) {

                    startFilter();

                }
            }
        });

        listdataArray = new ArrayList<>();
        this.adapter= new Recycler_Filter(getActivity(), listdataArray);
        layoutManager= new LinearLayoutManager(getContext());

        rvView.setLayoutManager(layoutManager);
        rvView.setHasFixedSize(true);
        // The list is attached empty here and filled later by addData.
        rvView.setAdapter(this.adapter);



        return rootView;
    }

    /**
     * Builds the request map from the form, leaving out optional keys that were not filled. The
     * reply comes back as code 1.
     */
    private void startFilter() {

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("url", getString(R.string.endpoint) + "toko/transaksi/filter_transaksi.php");

        // The field chooser's position is sent only with a query; with no query, neither key is
        // sent.
        if (!TextUtils.isEmpty(txt_filter_query.getText().toString())){

            map.put("query", txt_filter_query.getText().toString());
            map.put("posisi_tipe_query", String.valueOf(spinner_filter_tipe.getSelectedItemPosition()));
        }



        // Both boxes checked, or neither, sends no filter_jenis. If only one is checked, its type
        // is sent; "fisik" is checked first.
        if (check_filter_digital.isChecked() && check_filter_fisik.isChecked()){
            //keduanya semua jenis
        } else {

            if (check_filter_fisik.isChecked()){
                //fisik
                map.put("filter_jenis", "fisik");
            } else if (check_filter_digital.isChecked()){
                //digital
                map.put("filter_jenis", "digital");
            }


        }

        // Always sent, including 0 for "Semua status".
        map.put("posisi_status_transaksi", String.valueOf(spinner_filter_status_transaksi.getSelectedItemPosition()));


        // Dates are sent only as a pair. A single filled date is left out without any message.
        if (!TextUtils.isEmpty(filter_trans_tgl_awal.getText().toString()) && !TextUtils.isEmpty(filter_trans_tgl_akhir.getText().toString())){

            map.put("tgl_awal", filter_trans_tgl_awal.getText().toString());
            map.put("tgl_akhir", filter_trans_tgl_akhir.getText().toString());


        }

        // The shimmer stays until addData hides it.
        rvView.showShimmerAdapter();
        new HttpRequesterNew(getActivity(), map, 1, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        if (requestCode==1){

            addData(response);


        }
    }

    /**
     * Replaces the list contents with the rows from a reply whose "status" is "ok". Any other
     * status leaves the list empty and shows a toast.
     */
    private void addData(String response) {

        try {
            // Hidden before parsing, so the shimmer also goes away when the reply fails to parse.
            rvView.hideShimmerAdapter();
            //memasukan data ke array
            listdataArray.clear();
            JSONObject object = new JSONObject(response);
            String status = object.optString("status");

            if (status.equals("ok")){

                JSONArray data_array = object.getJSONArray("data");

                for (int i = 0; i<data_array.length(); i++){
                    JSONObject data_object = data_array.getJSONObject(i);


                   list_transaksi list_transaksi = new list_transaksi(data_object.optString("nama_barang"), data_object.optString("nomor_pembayaran"), data_object.optString("total"), data_object.optString("url_gambar_barang"),data_object.optString("status_bayar"),data_object.optString("status_pengiriman"));
                    // Filter results also carry tanggal_buat, which the list_transaksi constructor
                    // does not take.
                    list_transaksi.setTanggal(data_object.optString("tanggal_buat"));

                   listdataArray.add(list_transaksi);

                }



            } else {

                Toasty.warning(getActivity(),"Data tidak ditemukan", Toast.LENGTH_LONG).show();
            }

            // Runs for both "ok" and other statuses, so an empty result also clears rows already
            // shown.
            adapter.notifyDataSetChanged();


        } catch (JSONException e) {

            GueUtils.gagalUmum(getActivity());
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the full-screen theme is in place before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Makes the dialog window fill the screen once it exists in onStart.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    @Override
    public void onTimeOut(int i) {

    }
}
