/*
 * Shows a full-screen form for creating a store voucher, validates its fields and posts them to
 * the server through HttpRequesterNew with request code 1. Two radio groups drive the form. The
 * kind group (rupiah cut, percent discount, free shipping) sets the shared tipe field and reshapes
 * the amount input. The type group (public, private, points) shows either the expiry,
 * minimum-spend and transaction-limit fields or the points-cost field. Restrictions picked through
 * DataSearch build up in data_batasan, with matching labels in the spinner, and the reply reaches
 * the host activity as ok or gagal through ISelectedData.
 */
package com.alrozo.TOKO.VOUCHER;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.ISelectedData;
import com.alrozo.OnDataSearchSet;
import com.alrozo.R;
import com.alrozo.SEARCH.DataSearch;

import es.dmoral.toasty.Toasty;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the save request's reply through AsyncTaskCompleteListener and reports the outcome to the
 * host activity, which it takes as an ISelectedData.
 */
public class DialogAddVoucher extends DialogFragment implements AsyncTaskCompleteListener {
    Button info_batasivoucher, add_batasan;
    ImageButton hapus_batasan;
    EditText jumlah_voucher, kode_voucher, tanggal_berakhir, minimal_trans_potongan, maksimal_trans_potongan, penukaran_potongan;
    EditTextCurrency potongan, maksimal_potongan, minimal_belanja;
    LinearLayout linier_potongan, linier_maksimal, linier_minimal, linier_tanggal_berakhir, linier_batasantrans_voucher,
            linier_voucher_poin;
    ImageView simpan_voucher;
    TextView hint_potongan;
    RadioGroup radio_jenis_voucher, radio_tipe_voucher;
    Spinner spinner_batasan;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog datePickerDialog;
    /**
     * Spinner labels kept index-aligned with data_batasan: each add appends to both lists, and the
     * delete button clears both together.
     */
    ArrayList<String> spinner_batasan_txt;
    /**
     * Voucher kind posted as the tipe field. Only the kind radio listener sets it, and the initial
     * check of radio_potongan fires that listener, so it starts as potongan.
     */
    String tipe = null;
    /**
     * Order matters here. The picker index is stored as each restriction's tipe and picks its
     * spinner label, and add_batasan maps each index to a DataSearch position.
     */
    String[] label_batasan = {"Produk", "Kategori", "Lokasi Pengiriman", "Level Membership"};
    /**
     * JSON array of {tipe, id} restriction objects, posted as data_batasan only when it is
     * non-empty.
     */
    JSONArray data_batasan = new JSONArray();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View v = inflater.inflate(R.layout.dialog_add_voucher, container, false);
        ImageButton close = v.findViewById(R.id.button_close);
        hapus_batasan = v.findViewById(R.id.hapus_batasan);
        kode_voucher = v.findViewById(R.id.kode_voucher);
        linier_potongan = v.findViewById(R.id.linier_potongan);
        spinner_batasan_txt = new ArrayList<>();
        jumlah_voucher = v.findViewById(R.id.jumlah_voucher);
        tanggal_berakhir = v.findViewById(R.id.tanggal_berakhir);
        potongan = v.findViewById(R.id.potongan);
        linier_minimal = v.findViewById(R.id.linier_minimal);
        linier_maksimal = v.findViewById(R.id.linier_maksimal);
        simpan_voucher = v.findViewById(R.id.simpan_voucher);
        minimal_belanja = v.findViewById(R.id.minimal_belanja);
        maksimal_potongan = v.findViewById(R.id.maksimal_potongan);
        hint_potongan = v.findViewById(R.id.hint_potongan);
        info_batasivoucher = v.findViewById(R.id.info_batasivoucher);
        spinner_batasan = v.findViewById(R.id.spinner_batasan);
        add_batasan = v.findViewById(R.id.add_batasan);
        minimal_trans_potongan = v.findViewById(R.id.minimal_trans_potongan);
        radio_tipe_voucher = v.findViewById(R.id.radio_tipe_voucher);
        maksimal_trans_potongan = v.findViewById(R.id.maksimal_trans_potongan);
        linier_tanggal_berakhir = v.findViewById(R.id.linier_tanggal_berakhir);
        linier_batasantrans_voucher = v.findViewById(R.id.linier_batasantrans_voucher);
        radio_jenis_voucher =  v.findViewById(R.id.radio_jenis_voucher);
        linier_voucher_poin = v.findViewById(R.id.linier_voucher_poin);
        penukaran_potongan = v.findViewById(R.id.penukaran_potongan);

        // Tapping the field opens the date picker, which writes the chosen date back as a
        // yyyy-MM-dd string.
        tanggal_berakhir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog();
            }
        });

        radio_jenis_voucher.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Rupiah cut: the amount field is limited to 9 characters and formatted with an Rp
                // prefix and dot separators. The cap row is hidden because a cap applies only to
                // percent and free-shipping vouchers.
                if (checkedId == R.id.radio_potongan)
                {
                    hint_potongan.setText("Jumlah Potongan");
                    potongan.setHint("Jumlah potongan harga (Rp)");
                    linier_potongan.setVisibility(View.VISIBLE);
                    // Clears the amount on every switch, so a value typed for the other kind, such
                    // as a rupiah amount, is not left in the percent field.
                    potongan.setText(null);
                    potongan.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                    tipe = "potongan";
                    potongan.setCurrency("Rp");
                    potongan.setDecimals(false);
                    potongan.setSeparator(".");
                    potongan.setSpacing(false);
                    linier_maksimal.setVisibility(View.GONE);
                } else if (checkedId == R.id.radio_diskon)
                {
                    hint_potongan.setText("Besar Diskon");
                    potongan.setHint("Besaran Diskon (%)");
                    linier_potongan.setVisibility(View.VISIBLE);
                    potongan.setText(null);
                    // A two-character limit caps the percent at 99. The empty currency and
                    // separator leave the field holding a bare number.
                    potongan.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                    tipe = "diskon";
                    potongan.setCurrency("");
                    potongan.setDecimals(false);
                    potongan.setSeparator("");
                    potongan.setSpacing(false);
                    linier_maksimal.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.radio_gratis)
                {
                    // Free shipping has no amount input, and the save handler posts
                    // jumlah_potongan as 0 for this kind.
                    linier_potongan.setVisibility(View.GONE);
                    tipe = "gratis_ongkir";
                    linier_maksimal.setVisibility(View.VISIBLE);
                }
            }
        });

        radio_tipe_voucher.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Public and private vouchers use the same fields; only the posted visibilitas
                // value differs.
                if (checkedId == R.id.radio_voucher_publik || checkedId == R.id.radio_voucher_privat)
                {
                    linier_minimal.setVisibility(View.VISIBLE);
                    linier_tanggal_berakhir.setVisibility(View.VISIBLE);
                    linier_batasantrans_voucher.setVisibility(View.VISIBLE);
                    linier_voucher_poin.setVisibility(View.GONE);
                } else if (checkedId == R.id.radio_voucher_poin) {
                    linier_tanggal_berakhir.setVisibility(View.GONE);
                    linier_minimal.setVisibility(View.GONE);
                    linier_batasantrans_voucher.setVisibility(View.GONE);
                    linier_voucher_poin.setVisibility(View.VISIBLE);
                }
            }
        });

        // The listeners are attached first so these checks fire them, which sets the initial field
        // visibility and sets tipe to potongan.
        radio_tipe_voucher.check(R.id.radio_voucher_publik);
        radio_jenis_voucher.check(R.id.radio_potongan);

        simpan_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // ok stays true only when every check passes. Each failing
                // check sets it false but checking continues, so every invalid field gets its
                // error. The last failing field to call requestFocus, which is kode_voucher when
                // it is empty, ends up holding focus.
                Boolean ok = true;
                if(radio_jenis_voucher.getCheckedRadioButtonId() == View.NO_ID)
                {
                    Toasty.error(getActivity(), "Silahkan pilih jenis voucher", Toast.LENGTH_SHORT).show();
                    ok = false;
                }
                // Point vouchers check the cap, the amount (which must be at least 1) and the
                // points cost. Every other type checks expiry date, minimum spend, cap, amount and
                // the transaction limits.
                if (radio_tipe_voucher.getCheckedRadioButtonId() == R.id.radio_voucher_poin)
                {
                    if (radio_jenis_voucher.getCheckedRadioButtonId() == R.id.radio_diskon ||
                            radio_jenis_voucher.getCheckedRadioButtonId() == R.id.radio_gratis)
                    {
                        if (android.text.TextUtils.isEmpty(maksimal_potongan.getText().toString())) {
                            maksimal_potongan.setError("Masukkan jumlah maksimal potongan");
                            maksimal_potongan.requestFocus();
                            ok = false;
                        }
                    }

                    if (radio_jenis_voucher.getCheckedRadioButtonId() == R.id.radio_potongan ||
                            radio_jenis_voucher.getCheckedRadioButtonId() == R.id.radio_diskon) {
                        // getCleanIntValue reads the number itself, so an entry of 0 fails this
                        // check even though the text is not empty.
                        if (android.text.TextUtils.isEmpty(potongan.getText().toString()) || potongan.getCleanIntValue() < 1) {
                            potongan.setError("Masukkan jumlah diskon");
                            potongan.requestFocus();
                            ok = false;
                        }
                    }

                    // isPoinTidakValid rejects text that is not an int or is negative, so a cost
                    // of 0 points still passes.
                    if (android.text.TextUtils.isEmpty(penukaran_potongan.getText().toString()) ||
                    isPoinTidakValid(penukaran_potongan.getText().toString()))
                    {
                        penukaran_potongan.setError("Masukkan jumlah poin yang harus ditukarkan untuk mendapatkan" +
                                " voucher ini");
                        penukaran_potongan.requestFocus();
                        ok = false;
                    }
                } else {
                    if (android.text.TextUtils.isEmpty(tanggal_berakhir.getText().toString())) {
                        tanggal_berakhir.setError("Masukkan tanggal berakhir voucher");
                        tanggal_berakhir.requestFocus();
                        ok = false;
                    }

                    if (android.text.TextUtils.isEmpty(minimal_belanja.getText().toString())) {
                        minimal_belanja.setError("Masukkan minimal pembelian");
                        minimal_belanja.requestFocus();
                        ok = false;
                    }

                    // The cap is required in the same cases where linier_maksimal is visible:
                    // percent and free-shipping vouchers.
                    if (radio_jenis_voucher.getCheckedRadioButtonId() == R.id.radio_diskon ||
                            radio_jenis_voucher.getCheckedRadioButtonId() == R.id.radio_gratis)
                    {
                        if (android.text.TextUtils.isEmpty(maksimal_potongan.getText().toString())) {
                            maksimal_potongan.setError("Masukkan maksimal potongan");
                            maksimal_potongan.requestFocus();
                            ok = false;
                        }
                    }

                    if (radio_jenis_voucher.getCheckedRadioButtonId() == R.id.radio_diskon) {
                        if (android.text.TextUtils.isEmpty(potongan.getText().toString())) {
                            potongan.setError("Masukkan jumlah diskon");
                            potongan.requestFocus();
                            ok = false;
                        }
                    } else if (radio_jenis_voucher.getCheckedRadioButtonId() == R.id.radio_potongan) {
                        if (android.text.TextUtils.isEmpty(potongan.getText().toString())) {
                            potongan.setError("Masukkan jumlah potongan dalam rupiah");
                            potongan.requestFocus();
                            ok = false;
                        }
                    }

                    // A failed limit check shows its message through checkDataWithWarning, which
                    // runs the same comparison again and marks maksimal_trans_potongan.
                    if (!checkDataLimitTransaksi()) {
                        checkDataWithWarning();
                        ok = false;
                    }
                }

                // Voucher count and code are required for every voucher type.
                if (android.text.TextUtils.isEmpty(jumlah_voucher.getText().toString())) {
                    jumlah_voucher.setError("Masukkan jumlah voucher");
                    jumlah_voucher.requestFocus();
                    ok = false;
                }

                if (android.text.TextUtils.isEmpty(kode_voucher.getText().toString())) {
                    kode_voucher.setError("Masukkan kode voucher");
                    kode_voucher.requestFocus();
                    ok = false;
                }

                // Nothing is posted unless every check above passed.
                if (ok)
                {
                    HashMap<String, String> postData = new HashMap<>();
                    // The request URL travels inside the post map under the url key, next to the
                    // form fields.
                    postData.put("url", getString(R.string.endpoint) + "toko/voucher/simpan_voucher.php");
                    postData.put("kode_voucher", kode_voucher.getText().toString());
                    // The date is sent for every type, including point vouchers whose date row is
                    // hidden.
                    postData.put("tanggal_berakhir", tanggal_berakhir.getText().toString());
                    if (radio_jenis_voucher.getCheckedRadioButtonId() == R.id.radio_gratis)
                    {
                        postData.put("jumlah_potongan", "0");
                    } else {
                        // The amount is taken from getCleanIntValueString rather than from the
                        // displayed text.
                        postData.put("jumlah_potongan", potongan.getCleanIntValueString());
                    }
                    postData.put("limit_voucher", jumlah_voucher.getText().toString());
                    postData.put("tipe", tipe);

                    // When the clean value is empty, the field is sent as 0 rather than as an
                    // empty string. maksimal_potongan is handled the same way.
                    if(android.text.TextUtils.isEmpty(minimal_belanja.getCleanIntValueString()))
                        postData.put("minimal_belanja", "0");
                    else postData.put("minimal_belanja", minimal_belanja.getCleanIntValueString());

                    if(android.text.TextUtils.isEmpty(maksimal_potongan.getCleanIntValueString()))
                        postData.put("maksimal_potongan", "0");
                    else postData.put("maksimal_potongan", maksimal_potongan.getCleanIntValueString());

                    // visibilitas follows the type group, and anything that is neither points nor
                    // private is sent as publik. Only point vouchers send jumlah_poin.
                    if (radio_tipe_voucher.getCheckedRadioButtonId() == R.id.radio_voucher_poin)
                    {
                        postData.put("visibilitas", "poin");
                        postData.put("jumlah_poin", penukaran_potongan.getText().toString());
                    } else if (radio_tipe_voucher.getCheckedRadioButtonId() == R.id.radio_voucher_privat)
                    {
                        postData.put("visibilitas", "private");
                    } else {
                        postData.put("visibilitas", "publik");
                    }

                    // pengaturan_voucher is sent only when min_trans is all digits, and max_trans
                    // is added only when it is also all digits. Example: min 2 and max 5 give
                    // {"min_trans":2,"max_trans":5}. A blank min leaves the key out even when max
                    // is set. A digit string too large for int makes parseInt throw, and the catch
                    // then leaves the key out.
                    try {
                        if (!minimal_trans_potongan.getText().toString().equals("") && TextUtils.isDigitsOnly(minimal_trans_potongan.getText().toString())) {
                            JSONObject pengaturan = new JSONObject();
                            pengaturan.put("min_trans", Integer.parseInt(minimal_trans_potongan.getText().toString()));
                            if (!maksimal_trans_potongan.getText().toString().equals("") && TextUtils.isDigitsOnly(maksimal_trans_potongan.getText().toString()))
                                pengaturan.put("max_trans", Integer.parseInt(maksimal_trans_potongan.getText().toString()));
                            postData.put("pengaturan_voucher", pengaturan.toString());
                        }
                    } catch (Exception e) {
                    }
                    // Restrictions are optional; an empty list sends no data_batasan key.
                    if (data_batasan != null)
                    {
                        if (data_batasan.length() > 0)
                        {
                            postData.put("data_batasan", data_batasan.toString());
                        }
                    }
                    // Request code 1 is the value onTaskCompleted matches to handle this save.
                    new HttpRequesterNew(getActivity(), postData,1, DialogAddVoucher.this);
                    GueUtils.showSimpleProgressDialog(getActivity(),"", "Menyimpan Voucher", false);
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Each picker entry maps to a DataSearch position: Produk 1, Kategori 2, Lokasi Pengiriman
        // 4, Level Membership 6. The stored restriction tipe is the picker index, 0 to 3.
        add_batasan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Voucher hanya bisa digunakan pada:");
                builder.setItems(label_batasan, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int index) {

                        if(index == 0)
                        {
                            //produk
                            showDialogBatasan(label_batasan[index], 1, index);
                        } else if(index == 1) {
                            //kategori
                            showDialogBatasan(label_batasan[index], 2, index);
                        } else if(index == 2) {
                            //lokasi pengiriman
                            showDialogBatasan(label_batasan[index], 4, index);
                        } else if(index == 3) {
                            //level membership
                            showDialogBatasan(label_batasan[index], 6, index);
                        }
                    }
                });
                builder.show();
            }
        });

        hapus_batasan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("Hapus semua daftar batasan pada voucher?")
                        .setCancelable(true)
                        .setPositiveButton("Hapus Batasan", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Resets data_batasan and the label list together, so the spinner
                                // and the posted restrictions stay in step. Nothing happens when
                                // the list is already empty.
                                if(data_batasan.length() > 0)
                                {
                                    data_batasan = new JSONArray();
                                    spinner_batasan_txt.clear();
                                    ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, spinner_batasan_txt);
                                    spinner_batasan.setAdapter(adapter);
                                }

                            }
                        })
                        .setNegativeButton("Batal", null)
                        .show();
            }
        });

        info_batasivoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("Klik tanda tambah disamping untuk memasukan produk, kategori, atau lokasi pengiriman yang dapat digunakan pada voucher ini. Jika saat pemesanan tidak ada kecocokan antara data batasan dan produk yang dibeli, maka voucher tidak bisa digunakan.\n\nMisal anda memasukkan kategori 'Handphone' pada batasan voucher, maka semua produk yang menggunakan kategori 'handphone' dapat menggunakan voucher ini.")
                        .setCancelable(true)
                        .setPositiveButton("Tutup", null)
                        .show();
            }
        });

        addTextWatcherTransaksi();
        return v;
    }

    /**
     * Opens a DataSearch for one restriction kind and appends the picked item. posisi goes only to
     * DataSearch, while index is stored as the entry's tipe and chooses its label. A pick whose
     * tipe and id both match an existing entry is refused with a toast. The same id can still be
     * added under another kind, so a Produk pick with id 7 and a Kategori pick with id 7 are both
     * kept.
     */
    private void showDialogBatasan(String nama, int posisi, final int index)
    {
        DataSearch dataSearch = new DataSearch(getActivity(), nama, posisi);
        dataSearch.initialize();
        dataSearch.setListenerData(new OnDataSearchSet() {
            @Override
            public void onDataSelected(String id, String teks) {
                try {
                    Boolean masuk = true;
                    for (int i = 0; i < data_batasan.length(); i++) {
                        JSONObject data = data_batasan.getJSONObject(i);
                        if (data.optString("tipe").equals(String.valueOf(index)) && data.optString("id").equals(id)) {
                            masuk = false;
                        }
                    }
                    if (masuk) {
                        JSONObject object = new JSONObject();
                        object.put("tipe", String.valueOf(index));
                        object.put("id", id);
                        data_batasan.put(object);
                        //masukan ke spinner
                        spinner_batasan_txt.add(label_batasan[index] + " : "+teks);
                        // A new adapter over the label list is set after each add so the spinner
                        // shows the new entry.
                        ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, spinner_batasan_txt);
                        spinner_batasan.setAdapter(adapter);
                    } else {
                        Toasty.info(getActivity(), "Item ini sudah berada dalam daftar", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e){

                }
            }

            @Override
            public void onCancelSearch() {

            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onTaskCompleted(String result, int requestTipe) {
        if(requestTipe == 1)
        {
            try {
                JSONObject response = new JSONObject(result);
                final String status = response.optString("status");
                if (status.equals("ok")) {
                    mCallback.onSelectedData("ok");
                    // dismissAllowingStateLoss lets the dialog close even when the reply arrives
                    // after the host has saved its state.
                    dismissAllowingStateLoss();
                } else if (status.equals("duplikat")){
                    kode_voucher.setError("Kode ini telah anda buat sebelumnya, silahkan coba yang lain");
                    kode_voucher.requestFocus();
                } else {
                    mCallback.onSelectedData("gagal");
                    dismissAllowingStateLoss();
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onTimeOut(int requestTipe) {

    }

    /**
     * Creates a new instance, shows it under the fragment tag s and returns it to the caller.
     */
    public static DialogAddVoucher display(FragmentManager fragmentManager) {
        DialogAddVoucher dialogAddVoucher = new DialogAddVoucher();
        dialogAddVoucher.show(fragmentManager, "s");
        return dialogAddVoucher;
    }

    private ISelectedData mCallback;
    /**
     * Takes the host activity as the ISelectedData that receives ok or gagal. If the activity does
     * not implement it, the cast exception is caught and mCallback stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (ISelectedData) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, so the full-screen theme is applied here
        // in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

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
     * Opens a picker preset to today and writes the chosen date into tanggal_berakhir as
     * yyyy-MM-dd. monthOfYear is zero-based, as Calendar.set expects, so a picked month index 2
     * formats as 03. Locale.US keeps the formatted digits Western.
     */
    private void showDateDialog(){
        Calendar newCalendar = Calendar.getInstance();

        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                tanggal_berakhir.setText(dateFormatter.format(newDate.getTime()));
            }
        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Returns true when the points text is not a valid int or is negative. For example, -5 and abc
     * give true, while 0 and 12 give false. A value beyond Integer.MAX_VALUE fails parsing and
     * also gives true.
     */
    private static boolean isPoinTidakValid(String teks)
    {
        try {
            return Integer.parseInt(teks) < 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Returns true unless both limits are set and the maximum is below the minimum; equal values
     * pass. A blank or non-digit maximum skips the check. When the maximum is digits and the
     * minimum is blank, the minimum is first set to 0. That setText fires the minimum field's
     * watcher, which calls back here once more, now with 0 present. Example: max 50 with min 80
     * gives false, and max 100 with a blank min sets min to 0 and gives true. BigInteger compares
     * digit strings of any length without overflow.
     */
    private boolean checkDataLimitTransaksi()
    {
        if (!maksimal_trans_potongan.getText().toString().equals("") && TextUtils.isDigitsOnly(
                maksimal_trans_potongan.getText().toString()))
        {
            BigInteger maksimal_transaksinya = new BigInteger(maksimal_trans_potongan.getText().
                    toString());
            if (minimal_trans_potongan.getText().toString().equals("")) minimal_trans_potongan.
                    setText("0");
            if (maksimal_transaksinya.compareTo(new BigInteger(minimal_trans_potongan.getText().
                    toString())) < 0)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Puts an error on the maximum field and focuses it when the limits conflict. It only sets the
     * error and never clears it.
     */
    private void checkDataWithWarning()
    {
        if (!checkDataLimitTransaksi())
        {
            maksimal_trans_potongan.setError("Maksimal transaksi harus lebih tinggi dari jumlah"
                    + " minimal");
            maksimal_trans_potongan.requestFocus();
        }
    }

    /**
     * Rechecks the limits after every edit to either field, so a conflict shows while typing
     * rather than only on save. Because checkDataLimitTransaksi writes 0 into a blank minimum,
     * clearing the minimum while a digit maximum is set puts 0 back.
     */
    private void addTextWatcherTransaksi()
    {
        minimal_trans_potongan.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                checkDataWithWarning();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        maksimal_trans_potongan.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                checkDataWithWarning();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });
    }
}
