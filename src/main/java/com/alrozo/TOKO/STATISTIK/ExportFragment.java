/*
 * Lets the user choose a table (products, members or transactions), up to nine columns, an output
 * format, a row range and a time window, then sends these through OkhttpRequester to a
 * report-generation endpoint and shows the returned download link in a dialog with a copy button.
 * The three table radios only relabel the same nine checkboxes, and the request carries the
 * indices of the checked boxes rather than their labels. The time window lives in the shared
 * `waktu` field, which setDataWaktu rebuilds whenever the period spinner changes or the custom
 * date-range dialog is confirmed. The reply comes back through onTaskCompleted under request code
 * 1.
 */
package com.alrozo.TOKO.STATISTIK;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportFragment extends Fragment implements AsyncTaskCompleteListener {
    CheckBox export_check1,export_check2,export_check3,export_check4,export_check5,export_check6,export_check7,export_check8,export_check9;
    RadioGroup radio_dataexport;
    RadioButton radio_exportproduk,radio_excel,radio_csv;
    Button export_btn;
    /**
     * Holds the nine checkboxes in a fixed order, so each box's list index is the column number
     * sent as "kolom". Reordering the adds below changes what the request carries.
     */
    ArrayList<CheckBox> export_check;
    Spinner spinner_export_max,spinner_export_waktu;
    /**
     * Time-window filter sent as "waktu". setDataWaktu replaces it whole, with "tipe" set to the
     * spinner position and, for a custom range, a "rentang" object holding start and end dates.
     */
    JSONObject waktu;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_export, container, false);
        radio_dataexport = (RadioGroup)view.findViewById(R.id.radio_dataexport);
        export_check1 = (CheckBox)view.findViewById(R.id.export_check1);
        export_check2 = (CheckBox)view.findViewById(R.id.export_check2);
        export_check3 = (CheckBox)view.findViewById(R.id.export_check3);
        export_check4 = (CheckBox)view.findViewById(R.id.export_check4);
        export_check5 = (CheckBox)view.findViewById(R.id.export_check5);
        export_check6 = (CheckBox)view.findViewById(R.id.export_check6);
        export_check7 = (CheckBox)view.findViewById(R.id.export_check7);
        export_check8 = (CheckBox)view.findViewById(R.id.export_check8);
        export_check9 = (CheckBox)view.findViewById(R.id.export_check9);
        radio_exportproduk = (RadioButton) view.findViewById(R.id.radio_exportproduk);
        radio_excel = (RadioButton) view.findViewById(R.id.radio_excel);
        radio_csv = (RadioButton) view.findViewById(R.id.radio_csv);
        export_btn= (Button) view.findViewById(R.id.export_btn);
        export_check = new ArrayList<>();
        export_check.add(export_check1);
        export_check.add(export_check2);
        export_check.add(export_check3);
        export_check.add(export_check4);
        export_check.add(export_check5);
        export_check.add(export_check6);
        export_check.add(export_check7);
        export_check.add(export_check8);
        export_check.add(export_check9);
        spinner_export_max = (Spinner) view.findViewById(R.id.spinner_export_max);
        spinner_export_waktu = (Spinner) view.findViewById(R.id.spinner_export_waktu);
        waktu = new JSONObject();
        // Only the position of the chosen entry is sent, as "sort", never its text. For example,
        // picking "data ke 1001 ~ 1500" sends "2".
        String[] array_export = new String[]{"data ke 0 ~ 500", "data 501 ~ 1000", "data ke 1001 ~ 1500", "data ke 1501 ~ 2000", "data ke 2001 ~ 3000","data ke 3001 ~ 5000","data ke 5001 ~ 8000","data ke 8001 ~ 15000"};
        ArrayAdapter aa = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, array_export);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_export_max.setAdapter(aa);
        // Each table switch first unchecks every box and then relabels them. Otherwise a column
        // index picked under one table would stay checked under another table, where the same
        // index carries a different label.
        radio_dataexport.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_exportproduk) {
                    for (CheckBox check : export_check) check.setChecked(false);
                    setCheckProduk();
                } else if (checkedId == R.id.radio_exportmember) {
                    for (CheckBox check : export_check) check.setChecked(false);
                    setCheckMember();
                } else if (checkedId == R.id.radio_exporttransaksi) {
                    for (CheckBox check : export_check) check.setChecked(false);
                    setCheckTransaksi();
                }
            }
        });
        export_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Collects the indices of the checked boxes; for example, boxes 1, 3 and 9
                    // checked gives [0,2,8]. It is final because the confirm-dialog listener reads
                    // it later, when the user accepts.
                    final JSONArray js = new JSONArray();
                    Boolean pilih = false;
                    for (int i = 0; i < export_check.size(); i++) {
                        if (export_check.get(i).isChecked()) {
                            js.put(i);
                            pilih = true;
                        }
                    }
                    // At least one column must be checked; otherwise only a warning toast appears
                    // and nothing is sent.
                    if (pilih) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                        adb.setTitle("Export Laporan");
                        adb.setMessage("Anda akan mendapatkan link download file yang hanya bisa diakses 1 kali.\nTekan tombol export kembali untuk mendownload ulang laporan.\nLanjutkan export?");
                        adb.setPositiveButton("Lanjutkan Export", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                HashMap<String,String> params = new HashMap<>();
                                params.put("url",getString(R.string.help)+"toko/laporan/generate_laporan.php");
                                params.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()));
                                params.put("kolom",js.toString());
                                // If neither format radio is checked, no "tipe" key is sent.
                                // onViewCreated checks Excel by default, so this only happens if
                                // both are cleared.
                                if(radio_excel.isChecked()) params.put("tipe","excel");
                                else if(radio_csv.isChecked())  params.put("tipe","csv");
                                // The table is read again at confirm time from the radio group. If
                                // no table radio is checked, no "tabel" key is added.
                                switch (radio_dataexport.getCheckedRadioButtonId()){
                                    case R.id.radio_exportproduk:
                                        params.put("tabel","produk"); break;
                                    case R.id.radio_exportmember:
                                        params.put("tabel","member"); break;
                                    case R.id.radio_exporttransaksi:
                                        params.put("tabel","transaksi"); break;
                                }
                                params.put("sort",String.valueOf(spinner_export_max.getSelectedItemPosition()));
                                params.put("waktu",waktu.toString());
                                // Request code 1 routes the reply to the matching branch in
                                // onTaskCompleted, which builds the link dialog.
                                new OkhttpRequester(getActivity(),params,1,ExportFragment.this);
                                GueUtils.showSimpleProgressDialog(getActivity(),"","Mendapatkan Link Export",false);
                            }
                        });
                        adb.setNegativeButton("Batal", null);
                        adb.setIcon(R.drawable.ic_warning_48px);
                        adb.show();
                    } else {
                        Toasty.warning(getActivity(), "Silahkan pilih salah satu kolom yang ingin di export", Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){}
            }
        });
        // Also calls setDataWaktu(0,null), so `waktu` already holds the "Bulan ini" window before
        // any spinner selection event arrives.
        setSpinnerList();
        return view;
    }

    /**
     * Gives the nine boxes transaction-column labels. Only the text changes; each box keeps
     * sending its fixed index.
     */
    private void setCheckTransaksi(){
        export_check1.setText("Nomor Pembayaran");
        export_check2.setText("Nama Member");
        export_check3.setText("Produk");
        export_check4.setText("Total Harga");
        export_check5.setText("Status Pembayaran");
        export_check6.setText("Status Pengiriman");
        export_check7.setText("Tanggal");
        export_check8.setText("Catatan");
        export_check9.setText("Jumlah Produk");
    }

    /**
     * Gives the nine boxes member-column labels, in the same slot order used for the index sent in
     * "kolom".
     */
    private void setCheckMember(){
        export_check1.setText("Nama Member");
        export_check2.setText("Email");
        export_check3.setText("Tanggal Lahir");
        export_check4.setText("Jenis Kelamin");
        export_check5.setText("Nomor Telepon");
        export_check6.setText("Tanggal Daftar");
        export_check7.setText("Kode Referral");
        export_check8.setText("Data Pencairan Saldo");
        export_check9.setText("URL foto profil");
    }

    /**
     * Gives the nine boxes product-column labels. This is the set shown first, because
     * onViewCreated checks the product radio.
     */
    private void setCheckProduk(){
        export_check1.setText("Nama Produk");
        export_check2.setText("Nama Kategori");
        export_check3.setText("Harga");
        export_check4.setText("Stok");
        export_check5.setText("Deskripsi Singkat");
        export_check6.setText("Deskripsi Panjang");
        export_check7.setText("Kondisi Barang");
        export_check8.setText("Berat");
        export_check9.setText("Tanggal Pembuatan");

    }

    /**
     * Runs after onCreateView has registered the radio-group listener. Checking the product radio
     * here therefore fires onCheckedChanged, which clears the boxes and applies the product
     * labels.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        radio_exportproduk.setChecked(true);
        radio_excel.setChecked(true);
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        // Drops the reply if the fragment is no longer visible, so no dialog or toast is built for
        // a screen the user has left.
        if(!isVisible()) return;
        if(requestCode == 1){
            try{
                JSONObject jo = new JSONObject(response);
                // A "data" value of "none" means no link was made. Any other value is shown as the
                // link text.
                if(jo.optString("data").equals("none")){
                    Toasty.warning(getActivity(),"Gagal membuat link baru, silahkan coba kembali",Toast.LENGTH_LONG).show();
                } else{
                    // The dialog cannot be cancelled by back or an outside tap; only the close
                    // button dismisses it.
                    final Dialog welcomep = new Dialog(getActivity());
                    welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater in = getActivity().getLayoutInflater();
                    View vi = in.inflate(R.layout.dialog_export, null);
                    welcomep.setContentView(vi);
                    welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    final TextView txt_link = (TextView)vi.findViewById(R.id.txt_link);
                    txt_link.setText(jo.optString("data"));
                    ImageButton button = (ImageButton)vi.findViewById(R.id.btn_open);
                    Button btn_tutup = (Button)vi.findViewById(R.id.btn_expot_tutup);
                    btn_tutup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            welcomep.dismiss();
                        }
                    });
                    // Copies whatever text the link view currently holds to the clipboard as plain
                    // text, then confirms with a success toast.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Copied Link", txt_link.getText().toString());
                            clipboard.setPrimaryClip(clip);
                            Toasty.success(getActivity(),"Link telah disalin", Toast.LENGTH_LONG,true).show();
                        }
                    });
                    welcomep.setCancelable(false);
                    welcomep.show();
                }
            }catch (Exception e){
                // A reply that is not valid JSON lands here. The toast is guarded because the
                // activity may be gone by then.
                e.printStackTrace();
                if (getActivity() != null) {
                    Toasty.warning(getActivity(),"Gagal membuat link baru, silahkan coba kembali",Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onTimeOut(int requestCode) {

    }

    /**
     * Binds the period labels to the spinner and maps each selection into `waktu`.
     */
    private void setSpinnerList() {
        ArrayAdapter aa = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, spinner_waktu);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_export_waktu.setAdapter(aa);
        spinner_export_waktu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 5 is "Pilih rentang waktu". It opens the date dialog instead of
                // updating `waktu` directly. `waktu` changes only when that dialog's OK is
                // pressed, so closing it leaves the earlier window in place.
                if(position==5){
                    showDialogRentangWaktu(0);
                }else{
                    // Positions 0 to 4 are sent as-is as "tipe", with no range object.
                    setDataWaktu(position,null);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        setDataWaktu(0,null);
    }

    /**
     * Each entry's index is the "tipe" value sent, from 0 ("Bulan ini") to 5 (custom range). As a
     * field initializer, it is already set when onCreateView calls setSpinnerList, even though it
     * is declared below.
     */
    String[] spinner_waktu = new String[]{
            "Bulan ini",
            "Minggu ini",
            "Hari ini",
            "Tahun ini",
            "Selamanya",
            "Pilih rentang waktu"
    };

    /**
     * Builds a new object on each call, so a "rentang" left from an earlier custom range never
     * survives a switch back to a preset period. A JSON error is only printed, which leaves
     * `waktu` as the fresh object with whatever keys were put before the error.
     */
    private void setDataWaktu(int tipe,JSONObject jo){
        try {
            waktu = new JSONObject();
            waktu.put("tipe",tipe);
            if(jo!=null)  waktu.put("rentang",jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void  showDialogRentangWaktu(final int rentang){
        final Dialog welcomep = new Dialog(getActivity());
        welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater in  = getLayoutInflater();
        View vi = in.inflate(R.layout.dialog_tanggal,null);
        welcomep.setContentView(vi);
        welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText tgl_awal = (EditText)vi.findViewById(R.id.tgl_awal);
        final EditText tgl_akhir = (EditText)vi.findViewById(R.id.tgl_akhir);
        // Captured once when the dialog opens, so both date pickers start on that day each time
        // they are shown.
        Calendar newCalendar = Calendar.getInstance();
        Button btn_ok = (Button)vi.findViewById(R.id.btn_ok_tgl);
        Button btn_tutup = (Button)vi.findViewById(R.id.tutup_tgl);
        welcomep.setCancelable(false);
        // Calendar months are zero-based, and the formatter prints them one-based with two digits;
        // for example, monthOfYear 2 is written as "03". The US locale keeps the digits ASCII
        // whatever the device language.
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        tgl_awal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        tgl_awal.setText(dateFormatter.format(newDate.getTime()));
                    }

                },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        tgl_akhir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        tgl_akhir.setText(dateFormatter.format(newDate.getTime()));
                    }
                },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // Pressing OK with the start date empty reopens the start picker instead of
                    // closing. The end date is checked only after the start date is filled.
                    if(TextUtils.isEmpty(tgl_awal.getText().toString())) {tgl_awal.performClick();}
                    else if(TextUtils.isEmpty(tgl_akhir.getText().toString())) {tgl_akhir.performClick();}
                    else{
                        JSONObject jo = new JSONObject();
                        jo.put("awal",tgl_awal.getText().toString());
                        jo.put("akhir",tgl_akhir.getText().toString());
                        // Type 5 matches the spinner position of the custom-range entry. The range
                        // is stored before the dialog closes.
                        setDataWaktu(5,jo);
                        welcomep.dismiss();
                    }
                }
                catch (JSONException e) {}
            }
        });
        btn_tutup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without touching `waktu`.
                welcomep.dismiss();
            }
        });
        welcomep.show();
    }
}
