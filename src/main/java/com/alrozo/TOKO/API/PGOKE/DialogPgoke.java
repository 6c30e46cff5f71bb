/*
 * Shows a full-screen, paged history of pgoke records, lets the user filter it, and lets the user
 * confirm a record by hand. All server calls go through HttpRequesterNew and come back to
 * onTaskCompleted, keyed by task number: 1 for list pages, 2 for a saved setting, 4 for a manual
 * confirmation. The first page loads on the first onStart through getData. Further pages come from
 * onLoadMore, which moves the sort offset up by 20 and adds a placeholder row that is removed when
 * the answer arrives. The current filter lives in cariPgOkeClass, so a search narrows both the
 * first page and every later page until it is reset.
 */
package com.alrozo.TOKO.API.PGOKE;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.InfiniteScrollRecycle;
import com.alrozo.R;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogPgoke extends DialogFragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {
    ImageView setting_pgoke, search_pgoke;
    ShimmerRecyclerView rv_pgoke_history;
    LinearLayout linier_pgokenodata;
    /**
     * Rows shown by the list; getData clears it, and task-1 responses append to it.
     */
    ArrayList<list_pgoke> list_pgoke;
    SimpleDateFormat dateFormatter;
    Recycle_Pgoke recycle_pgoke;
    InfiniteScrollRecycle infiniteScrollListener;
    /**
     * Holds the last first-page response; responses to later pages never replace it.
     */
    JSONObject data_pgoke;
    /**
     * Current filter, or null for none; the filter button sets it, reset clears it, and both
     * getData and onLoadMore send it as the "cari" parameter.
     */
    CariPgOkeClass cariPgOkeClass;
    /**
     * Paging offset sent as "sort": 0 is the first page, each onLoadMore adds 20, and a timed-out
     * page takes the 20 back; onTaskCompleted uses it to tell a first page from a later one.
     */
    int sort = 0;
    /**
     * Set once the first onStart has sized the window and started the first fetch, so later starts
     * skip both.
     */
    boolean isLoadedFirst = false;
    /**
     * The spinner position in this list, not its text, is sent as tipe_cari; for example "Total
     * Bayar" is sent as 2.
     */
    private final String[] array_cari_berdasarkan = {
            "Token ID",
            "Nominal TopUp",
            "Total Bayar",
            "Saldo Masuk"
    };
    /**
     * The position is sent as status_bayar, so 0 ("Semua Status") through 2 ("Pending").
     */
    private final String[] array_status_bayar = {
            "Semua Status",
            "Paid",
            "Pending",
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_pgoke, container, false);

        ((ImageButton) view.findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass dismiss directly, which closes this dialog fragment.
                DialogPgoke.super.dismiss();
            }
        });
        setting_pgoke = view.findViewById(R.id.setting_pgoke);
        linier_pgokenodata = view.findViewById(R.id.linier_pgokenodata);
        rv_pgoke_history = view.findViewById(R.id.rv_pgoke_history);
        search_pgoke =view.findViewById(R.id.search_pgoke);
        list_pgoke = new ArrayList<>();
        // The adapter is given this fragment, so it can call back into it, for example through
        // getlistpgoke or konfirmasiManual.
        recycle_pgoke = new Recycle_Pgoke(getActivity(), this);
        rv_pgoke_history.setAdapter(recycle_pgoke);

        LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getActivity());
        // The scroll listener gets the same layout manager that the RecyclerView gets below, so it
        // reads positions from the manager that actually lays out the list; it calls onLoadMore on
        // this fragment.
        infiniteScrollListener = new InfiniteScrollRecycle(layoutManager, this);
        rv_pgoke_history.addOnScrollListener(infiniteScrollListener);

        rv_pgoke_history.setLayoutManager(layoutManager);
        rv_pgoke_history.setHasFixedSize(true);
        setSettingButton();
        return view;
    }
    /**
     * Returns the live list field itself, so changes made through it show in this fragment's list.
     */
    public ArrayList<list_pgoke> getlistpgoke(){
        return list_pgoke;
    }

    /**
     * Starts the list again from the first page: it hides the empty view, empties the rows, shows
     * the shimmer placeholder and sends task 1 without a "sort" key.
     */
    private void getData() {
        linier_pgokenodata.setVisibility(View.GONE);
        list_pgoke.clear();
        rv_pgoke_history.showShimmerAdapter();
        // Resetting the offset makes the response take the first-page branches, which hide the
        // shimmer and keep the response in data_pgoke.
        sort = 0;

        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_okeconnect/qris/get_data.php");
        // With no filter the "cari" key is left out, so the server gets only the URL.
        if (cariPgOkeClass != null) {
            postData.put("cari", cariPgOkeClass.getJsonCari());
        }

        new HttpRequesterNew(getActivity(), postData, 1, this);
    }

    /**
     * Routes each response by task number. Task 1 is a list page, task 2 a save, and task 4 a
     * manual confirmation; any other number is ignored.
     */
    @Override
    public void onTaskCompleted(String response, int task) {
        if (task == 1) {
            // Records whether the placeholder row has already been removed, so the catch block
            // does not remove it a second time.
            boolean loadingRowRemoved = false;
            try {
                JSONObject json_response = new JSONObject(response);
                if (json_response.optString("status").equals("ok")) {
                    JSONArray json_getData = json_response.getJSONArray("data");
                    // sort != 0 means this response is a further page from infinite scroll
                    if (sort != 0) {
                        infiniteScrollListener.setLoaded();
                        recycle_pgoke.removeNull();
                        loadingRowRemoved = true;
                    }
                    // Each object becomes one row. optString and optInt give empty text or 0 for
                    // missing fields instead of throwing.
                    for (int i = 0; i < json_getData.length(); i++) {
                        JSONObject json_pgoke = json_getData.getJSONObject(i);

                        list_pgoke.add(new list_pgoke(json_pgoke.optString("token_transaksi"), json_pgoke.optString("id_user"), json_pgoke.optString("status"), json_pgoke.optString("tanggal_buat"), json_pgoke.optString("tanggal_paid"), json_pgoke.optString("tipe_transaksi"), json_pgoke.optInt("kode_unik"), json_pgoke.optInt("biaya_admin"), json_pgoke.optInt("jumlah_transaksi"), json_pgoke.optString("data_mutasi"),json_pgoke.optString("source")));
                    }

                    // Refreshes the whole adapter, so the placeholder removal and the new rows
                    // show at once.
                    recycle_pgoke.notifyDataSetChanged();
                } else if (json_response.optString("status").equals("none")) {
                    if (sort != 0) {
                        infiniteScrollListener.setLoaded();
                        recycle_pgoke.removeNull();
                        // Tells the scroll listener that the end of the data has been reached.
                        infiniteScrollListener.addEndOfRequests();
                    } else {
                        linier_pgokenodata.setVisibility(View.VISIBLE);
                    }
                } else if (sort != 0) {
                    infiniteScrollListener.setLoaded();
                    recycle_pgoke.removeNull();
                }
                // Runs for every first-page outcome ("ok", "none" or anything else), so the
                // shimmer never stays on.
                if (sort == 0) {
                    rv_pgoke_history.hideShimmerAdapter();
                    data_pgoke = json_response;
                }
            } catch (Exception err) {
                err.printStackTrace();
                if (sort == 0) {
                    rv_pgoke_history.hideShimmerAdapter();
                } else if (!loadingRowRemoved) {
                    infiniteScrollListener.setLoaded();
                    recycle_pgoke.removeNull();
                }
            }
        } else if (task == 2) {
            try {
                JSONObject json_response = new JSONObject(response);
                if (json_response.optString("status").equals("ok")) {
                    if (getActivity() != null) {
                        Toasty.success(getActivity(), "Data API pgoke berhasil disimpan", Toast.LENGTH_LONG).show();
                        list_pgoke.clear();
                        getData();
                    }
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }else {
            try {
                if (task == 4) {
                    // Skipped when the fragment is detached or hidden, so no toast is shown
                    // against a missing activity.
                    if (getActivity() != null && isVisible()) {
                        JSONObject http_data = new JSONObject(response);
                        if (http_data.optString("status").equals("ok")) {
                            // A successful confirmation reloads from the first page; the "none"
                            // and error cases only show an error toast and keep the current rows.
                            list_pgoke.clear();
                            Toasty.success(getActivity(), "Saldo berhasil di tambahkan ke member", Toast.LENGTH_LONG).show();
                            getData();
                        } else if (http_data.optString("status").equals("none")) {
                            Toasty.error(getActivity(), "Token topup ini sudah dikonfirmasi atau telah dibatalkan member, silahkan tambahkan saldo secara manual.", Toast.LENGTH_LONG).show();
                        } else {
                            Toasty.error(getActivity(), "Terjadi kesalahan saat mengecek data, silahkan hubungi admin Tokoloka", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Wires the settings icon, which opens DialogSettingPgoke over this dialog, and the search
     * icon, which opens the filter form.
     */
    private void setSettingButton() {
        setting_pgoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSettingPgoke dialog = new DialogSettingPgoke();
                dialog.show(getActivity().getSupportFragmentManager(), "setting_pgoke");
            }
        });
        search_pgoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch();
            }
        });
    }
    /**
     * Builds the filter form as a plain Dialog without a title. Applying the form saves a new
     * CariPgOkeClass and reloads the first page; reset clears the filter and reloads.
     */
    private void showSearch() {
        final Dialog search_dialog = new Dialog(getActivity());

        search_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View v = getLayoutInflater().inflate(R.layout.dialog_cari_pgoke, null);

        search_dialog.setContentView(v);
        search_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Spinner spinner_filter_berdasarkan = v.findViewById(R.id.spinner_filter_tipe);
        final Spinner spinner_filter_status_bayar = v.findViewById(R.id.spinner_filter_status_bayar);
        final ImageView filterButton = v.findViewById(R.id.btn_filter_pgoke);
        final EditText txt_filter_query = v.findViewById(R.id.txt_filter_query);
        final EditText filter_trans_tgl_awal = v.findViewById(R.id.filter_trans_tgl_awal);
        final EditText filter_trans_tgl_akhir = v.findViewById(R.id.filter_trans_tgl_akhir);

        final CheckBox check_filter_qris = v.findViewById(R.id.check_filter_qris);
        final CheckBox check_filter_va = v.findViewById(R.id.check_filter_va);
        final CheckBox check_filter_topup = v.findViewById(R.id.check_filter_topup);
        final CheckBox check_filter_transaksi = v.findViewById(R.id.check_filter_transaksi);
        TextView resetButton = v.findViewById(R.id.reset_cari_pgoke);

        // Both spinners use the field arrays, so the selected position matches the index that
        // CariPgOkeClass sends.
        ArrayAdapter spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, array_cari_berdasarkan);
        ArrayAdapter spinnerAdapter1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, array_status_bayar);
        spinner_filter_berdasarkan.setAdapter(spinnerAdapter);
        spinner_filter_status_bayar.setAdapter(spinnerAdapter1);

        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Taken once when the form opens, so both date pickers always start on that day rather
        // than on a date already entered.
        final Calendar newCalendar = Calendar.getInstance();

        filter_trans_tgl_awal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate1 = Calendar.getInstance();
                        newDate1.set(year, monthOfYear, dayOfMonth);
                        // The picked date is written as yyyy-MM-dd, for example 2 March 2024
                        // becomes "2024-03-02", and that text is sent later as it is.
                        filter_trans_tgl_awal.setText(dateFormatter.format(newDate1.getTime()));
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
            }
        });

        filter_trans_tgl_akhir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate2 = Calendar.getInstance();
                        newDate2.set(year, monthOfYear, dayOfMonth);
                        filter_trans_tgl_akhir.setText(dateFormatter.format(newDate2.getTime()));
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a fresh filter object, so anything left empty in the form is not
                // carried over from the previous search.
                cariPgOkeClass = new CariPgOkeClass(spinner_filter_berdasarkan.getSelectedItemPosition(), spinner_filter_status_bayar.getSelectedItemPosition());
                // An empty query leaves query_cari null, so getJsonCari leaves out both tipe_cari
                // and query_cari.
                if (!txt_filter_query.getText().toString().equals("")) {
                    cariPgOkeClass.setQuery_cari(txt_filter_query.getText().toString());
                }

                // Both boxes checked gives "all" and one box gives that type. With neither box
                // checked jenis_bayar stays null and is left out of the JSON; the transaction-type
                // boxes below follow the same rule.
                if (check_filter_qris.isChecked() && check_filter_va.isChecked()) {
                    cariPgOkeClass.setJenis_bayar("all");
                } else if (check_filter_qris.isChecked()) {
                    cariPgOkeClass.setJenis_bayar("qris");
                } else if (check_filter_va.isChecked()) {
                    cariPgOkeClass.setJenis_bayar("va");
                }

                if (check_filter_topup.isChecked() && check_filter_transaksi.isChecked()) {
                    cariPgOkeClass.setJenis_transaksi("all");
                } else if (check_filter_topup.isChecked()) {
                    cariPgOkeClass.setJenis_transaksi("topup");
                } else if (check_filter_transaksi.isChecked()) {
                    cariPgOkeClass.setJenis_transaksi("transaksi");
                }

                // Empty date fields leave the dates null, so no date bound is sent.
                if (!filter_trans_tgl_awal.getText().toString().equals("")) {
                    cariPgOkeClass.setTanggal_awal(filter_trans_tgl_awal.getText().toString());
                }

                if (!filter_trans_tgl_akhir.getText().toString().equals("")) {
                    cariPgOkeClass.setTanggal_akhir(filter_trans_tgl_akhir.getText().toString());
                }

                search_dialog.dismiss();
                // A progress dialog is shown here before getData sends the first-page request.
                GueUtils.showSimpleProgressDialog(getActivity(), "Silahkan tunggu", "Mencari data...", false);
                getData();
            }
        });


        // Clearing the filter before getData makes the reload send no "cari" parameter.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cariPgOkeClass = null;
                getData();
                search_dialog.dismiss();
            }
        });

        // restore the previous search into the form
        if (cariPgOkeClass != null) {
            spinner_filter_berdasarkan.setSelection(cariPgOkeClass.tipe_cari);
            spinner_filter_status_bayar.setSelection(cariPgOkeClass.status_bayar);

            if (cariPgOkeClass.query_cari != null) {
                txt_filter_query.setText(cariPgOkeClass.query_cari);
            }

            // Restoring only unchecks the other box for a single choice; for "all" or no choice
            // the boxes keep whatever state the form starts with.
            if ("qris".equals(cariPgOkeClass.jenis_bayar)) {
                check_filter_va.setChecked(false);
            } else if ("va".equals(cariPgOkeClass.jenis_bayar)) {
                check_filter_qris.setChecked(false);
            }

            if ("topup".equals(cariPgOkeClass.jenis_transaksi)) {
                check_filter_transaksi.setChecked(false);
            } else if ("transaksi".equals(cariPgOkeClass.jenis_transaksi)) {
                check_filter_topup.setChecked(false);
            }

            // Dates are restored as the saved text, so the form shows the same yyyy-MM-dd strings
            // that were sent.
            if (cariPgOkeClass.tanggal_awal != null) {
                filter_trans_tgl_awal.setText(cariPgOkeClass.tanggal_awal);
            }

            if (cariPgOkeClass.tanggal_akhir != null) {
                filter_trans_tgl_akhir.setText(cariPgOkeClass.tanggal_akhir);
            }
        }
        search_dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the full-screen dialog theme; onStart then stretches the window to fill the screen.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    /**
     * onStart can run several times during the fragment's life; the flag below limits sizing, the
     * slide animation and the first fetch to the first time.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (!isLoadedFirst) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                // getDialog is checked above because setLayout needs the dialog's window.
                dialog.getWindow().setLayout(width, height);
                dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
                getData();
                isLoadedFirst = true;
            }
        }
    }

    @Override
    public void onTimeOut(int task) {
        // A further page only drops its placeholder and allows another attempt.
        if (task == 1 && sort != 0) {
            // Taking back the 20 added in onLoadMore keeps the offset on the last page that
            // loaded; for example a failed move from 40 to 60 returns to 40, so the next scroll
            // asks for 60 again. A timeout on the first page changes nothing.
            sort = sort - 20;
            recycle_pgoke.removeNull();
            infiniteScrollListener.setLoaded();
            return;
        }
    }

    /**
     * Called by the scroll listener when more rows are needed. It adds a placeholder row at once,
     * then after a 1200 ms delay sends the next task-1 page with the updated offset and the
     * current filter.
     */
    @Override
    public void onLoadMore() {
        // Loads more only while the row count is even; for example 20 rows pass this check and 21
        // do not.
        if (list_pgoke.size() % 2 == 0) {
            if (isVisible()) {
                // Posting to the RecyclerView adds the placeholder after the current scroll
                // callback has finished, not during it.
                rv_pgoke_history.post(new Runnable() {
                    public void run() {
                        recycle_pgoke.addNullData();
                    }
                });
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again after the delay, because the dialog may have been closed
                        // during the 1200 ms.
                        if (getActivity() != null && isVisible()) {
                            // The offset rises only when the request is actually sent, so
                            // onTimeOut can take it back safely.
                            sort = sort + 20;

                            HashMap<String, String> postData = new HashMap<>();
                            postData.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_okeconnect/qris/get_data.php");
                            postData.put("sort", String.valueOf(sort));

                            if (cariPgOkeClass != null) {
                                postData.put("cari", cariPgOkeClass.getJsonCari());
                            }

                            new HttpRequesterNew(getActivity(), postData, 1, DialogPgoke.this);
                        }
                    }
                }, 1200);
            }
        }
    }
    /**
     * Asks the server to confirm one record by its token and user id; the answer arrives as task
     * 4, which reloads the list on success.
     */
    public void konfirmasiManual(String token, String id_user){
        GueUtils.showSimpleProgressDialog(getActivity());

        HashMap<String, String> postData = new HashMap<>();
        postData.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_okeconnect/qris/konfirmasi_manual.php");
        postData.put("token_topup", token);
        postData.put("id_user", id_user);
        new HttpRequesterNew(getActivity(), postData, 4, DialogPgoke.this);
    }

    /**
     * Holds the form's filter values. The two spinner positions are always set; the text fields
     * stay null unless the form filled them in.
     */
    private class CariPgOkeClass {
        private String query_cari, jenis_transaksi, jenis_bayar, tanggal_awal, tanggal_akhir;

        private int tipe_cari, status_bayar;

        public CariPgOkeClass(int tipe_cari, int status_bayar) {
            this.tipe_cari = tipe_cari;
            this.status_bayar = status_bayar;
        }

        public void setQuery_cari(String query_cari) {
            this.query_cari = query_cari;
        }

        public void setJenis_transaksi(String jenis_transaksi) {
            this.jenis_transaksi = jenis_transaksi;
        }

        public void setJenis_bayar(String jenis_bayar) {
            this.jenis_bayar = jenis_bayar;
        }

        public void setTanggal_awal(String tanggal_awal) {
            this.tanggal_awal = tanggal_awal;
        }

        public void setTanggal_akhir(String tanggal_akhir) {
            this.tanggal_akhir = tanggal_akhir;
        }

        /**
         * Turns the filter into the JSON string sent as "cari". For example, query "ABC" with type
         * 0, status 1 and "qris" gives tipe_cari 0, query_cari "ABC", status_bayar 1 and
         * jenis_bayar "qris". A null jenis_bayar or jenis_transaksi is dropped by JSONObject.put.
         */
        public String getJsonCari() {
            try {
                JSONObject data = new JSONObject();
                // the search type is only sent together with a query
                if (query_cari != null) {
                    data.put("tipe_cari", tipe_cari);
                    data.put("query_cari", query_cari);
                }
                data.put("status_bayar", status_bayar);
                data.put("jenis_bayar", jenis_bayar);
                data.put("jenis_transaksi", jenis_transaksi);

                if (tanggal_awal != null) {
                    data.put("tanggal_awal", tanggal_awal);
                }
                if (tanggal_akhir != null) {
                    data.put("tanggal_akhir", tanggal_akhir);
                }
                return data.toString();
            } catch (JSONException err) {
                return "{}";
            }
        }
    }
}
