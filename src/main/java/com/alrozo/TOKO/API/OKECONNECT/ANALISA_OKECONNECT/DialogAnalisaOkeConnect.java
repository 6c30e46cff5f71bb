/*
 * Shows the store's products that are linked to OkeConnect and lets the user search them, preview
 * new sale prices and save them, or remove the link for a batch of products. Rows come from the
 * server in pages of 50, using an offset kept in sort. Each row gets its provider price by
 * matching its product_id with the "kode" entries of the array given to setBrowserData, so that
 * array has to be set before the first page arrives. Three flags (isEdit, isCari, show_edited)
 * choose whether getListAnalisa exposes the full list, a search subset or a priced preview. Saves
 * of 50 or more prices are split into 50-item batches and sent one after another through a queue.
 */
package com.alrozo.TOKO.API.OKECONNECT.ANALISA_OKECONNECT;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.CURRENCY.EditTextCurrency;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.InfiniteScrollRecycle;
import com.alrozo.R;
import com.alrozo.TOKO.API.AUTOUPDATE.ClassSettingAutoUpdate;
import com.alrozo.TOKO.API.AUTOUPDATE.DialogSetNilaiAutoUpdate;
import com.alrozo.TOKO.API.AUTOUPDATE.OnSettingUpdated;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives server replies under request codes 1 (first page), 2 (further pages) and 3 (removing
 * the integration), and implements the infinite-scroll callback that asks for further pages.
 */
public class DialogAnalisaOkeConnect extends DialogFragment implements AsyncTaskCompleteListener,InfiniteScrollRecycle.OnLoadMoreListener{

    /**
     * Makes the setup in onStart run only once, because onStart runs again every time the dialog
     * becomes visible.
     */
    boolean isLoadedFirst = false;
    /**
     * True while the edit panel is open; set by the edit icon and cleared by the cancel button.
     */
    boolean isEdit = false;
    /**
     * When set and no preview is shown, getListAnalisa returns list_cari in place of the full
     * list.
     */
    boolean isCari = false;
    RecyclerView rv_analisa_ppob;

    ImageView edit_produk_analisa;
    Button btn_analisa_bataledit,btn_analisa_editharga;
    LinearLayout linier_edit_harga_jual;

    EditText edittext_cari_analisa;
    ImageButton btn_cari_analisa;
    ImageView search_analisa_okeconnect,selectall_analisa_okeconnect,delete_analisa_okeconnect;
    LinearLayout linier_cari_analisa;
    Spinner spinner_cari_filter_harga;
    ProgressBar progress_analisa_kategori;
    Spinner spinner_analisa_cari_kategori;
    ArrayAdapter<String> adapterKategori;
    /**
     * Holds only the "Loading..." placeholder until categories are fetched; after that it is kept
     * parallel to list_id_kategori.
     */
    ArrayList<String> list_kategori = new ArrayList<>();
    /**
     * Same indexes as list_kategori; index 0 holds an empty id for the all-categories entry.
     */
    ArrayList<String> list_id_kategori = new ArrayList<>();

    /**
     * True while new_list holds computed prices awaiting confirmation; cekPerhitungan sets it, and
     * the cancel button and the edit icon clear it.
     */
    boolean show_edited = false;

    InfiniteScrollRecycle infinateScroll;
    Recycle_AnalisaOkeConnect Adapter;
    /**
     * listAnalisa holds every loaded row, new_list holds copies of the checked rows with computed
     * prices, and list_cari holds a search subset that shares its item objects with listAnalisa.
     */
    ArrayList<list_analisa_okeconnect> listAnalisa,new_list,list_cari;
    /**
     * Provider price list; each object is read for "kode" and "harga".
     */
    JSONArray data_browse;

    Dialog SettingDigi;
    TextView txt_analisa_infokonfirmasi;

    Dialog startQueue;
    ProgressBar progress_analisa_data,loading_analisa_data;
    TextView txt_analisa_data;

    /**
     * Pending 50-item save batches; it is emptied by polling each batch, or by the cancel button.
     */
    Queue<JSONArray> queueArrayAnalisa;
    /**
     * Offset sent to the server; onLoadMore raises it by 50 for each page, and a timeout of a
     * further page lowers it again.
     */
    int sort = 0;
    /**
     * The selected position is compared directly with checkPerbandingan's result, so position 0
     * means no price filter and positions 1 to 3 must match its return values.
     */
    String[] list_filter_harga = {"Tidak ada perbandingan","Harga jual lebih tinggi dari harga OkeConnect","Harga jual lebih rendah dari harga OkeConnect","Harga jual dan harga OkeConnect sama"};

    /**
     * The latest background price match; onLoadMore and the page handler read its status to decide
     * when loading has ended.
     */
    processDataAnalisa proses;
    /**
     * Batch count at the start of a batched save, used as the denominator of the progress.
     */
    int total_queue = 0;

    ClassSettingAutoUpdate setting_okeconnect;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only binds views here; the adapters and list setup wait for onStart, and most listeners
        // wait for the first page of data.
        View v = inflater.inflate(R.layout.dialog_analisa_okeconnect,container,false);
        ImageButton btn = v.findViewById(R.id.button_close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rv_analisa_ppob = v.findViewById(R.id.rv_analisa_ppob);

        edit_produk_analisa = v.findViewById(R.id.edit_produk_analisa);
        linier_edit_harga_jual = v.findViewById(R.id.linier_edit_harga_jual);
        btn_analisa_bataledit = v.findViewById(R.id.btn_analisa_bataledit);
        btn_analisa_editharga = v.findViewById(R.id.btn_analisa_editharga);
        txt_analisa_infokonfirmasi = v.findViewById(R.id.txt_analisa_infokonfirmasi);

        linier_cari_analisa = v.findViewById(R.id.linier_cari_analisa);
        edittext_cari_analisa = v.findViewById(R.id.edittext_cari_analisa);
        btn_cari_analisa = v.findViewById(R.id.btn_cari_analisa);
        search_analisa_okeconnect = v.findViewById(R.id.search_analisa_okeconnect);
        selectall_analisa_okeconnect = v.findViewById(R.id.selectall_analisa_okeconnect);
        delete_analisa_okeconnect = v.findViewById(R.id.delete_analisa_okeconnect);
        spinner_cari_filter_harga = v.findViewById(R.id.spinner_cari_filter_harga);
        progress_analisa_kategori = v.findViewById(R.id.progress_analisa_kategori);
        // Search runs over rows already in memory only, which is why this info button tells users
        // to scroll to the end first.
        Button btn_info = v.findViewById(R.id.info_analisa_okeconnect);
        spinner_analisa_cari_kategori = v.findViewById(R.id.spinner_analisa_cari_kategori);
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("Ini merupakan pencarian offline, jika ingin mencari data lebih banyak, sebelum memulai pencarian, load semua data terlebih dulu dengan cara scroll kebawah sampai tombol loading tidak muncul lagi.")
                        .setPositiveButton("Tutup",null)
                        .setIcon(R.drawable.ic_info_outline_48px)
                        .show();
            }
        });
        return v;
    }

    /**
     * Picks the list for the current mode: search results while searching without a preview, the
     * preview while editing with show_edited set (falling back to listAnalisa if new_list is
     * null), otherwise the full list. Returns null when nothing has loaded, and can return a null
     * list_cari if isCari is set before any search.
     */
    public ArrayList<list_analisa_okeconnect> getListAnalisa() {
        if (isCari && !show_edited){
            return list_cari;
        } else if (show_edited && isEdit){
            if (new_list != null)
                return new_list;
            if (listAnalisa != null)
                return listAnalisa;
        } else if (listAnalisa != null){
            return listAnalisa;
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created, for the full-screen theme to
        // apply.
        setStyle(STYLE_NORMAL,R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null && !isLoadedFirst){
            // Stretches the dialog window to the full screen, since a dialog window otherwise
            // wraps its content.
            d.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            d.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            isLoadedFirst = true;

            //Set recycle
            Adapter = new Recycle_AnalisaOkeConnect(getActivity(),this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            // The scroll listener calls onLoadMore on this fragment when the list nears its end;
            // its loading flag is checked throughout before any list is changed.
            infinateScroll = new InfiniteScrollRecycle(linearLayoutManager,this);
            rv_analisa_ppob.setLayoutManager(linearLayoutManager);
            rv_analisa_ppob.setHasFixedSize(true);
            rv_analisa_ppob.setAdapter(Adapter);
            rv_analisa_ppob.setOnScrollListener(infinateScroll);

            // This placeholder also marks the categories as not yet fetched; loadKategori only
            // requests them while it is the single entry.
            list_kategori.add("Loading...");
            adapterKategori = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list_kategori);
            adapterKategori.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_analisa_cari_kategori.setAdapter(adapterKategori);

            final ArrayAdapter<String> adapter_filter_harga = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list_filter_harga);
            adapter_filter_harga.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_cari_filter_harga.setAdapter(adapter_filter_harga);


            GueUtils.showSimpleProgressDialog(getActivity(),"","Mendapatkan data...",false);

            // Waits 800 ms before the first request and skips it if the dialog has been closed or
            // detached in the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && isVisible())
                        getDataOkeConnect();
                }
            },800);
        }
    }

    /**
     * First page; the reply arrives in onTaskCompleted under code 1 and replaces listAnalisa.
     */
    private void getDataOkeConnect() {
        HashMap<String,String> params = new HashMap<>();
        params.put("url", getActivity().getString(R.string.endpoint)+"toko/api/wrapper_okeconnect/get_analisa.php");
        params.put("sort",String.valueOf(sort));
        new HttpRequesterNew(getActivity(),params,1,this);
    }

    /**
     * Builds the save payload from the preview. Each checked row with a sale price above 0 becomes
     * {id_barang, jumlah}. Fewer than 50 rows go in one request; 50 or more go through the batch
     * queue. If no row qualifies, only an error toast is shown.
     */
    private void simpanPerubahanHarga(){
        try{

            // Refuses while a page is loading, because a page arriving would change the lists.
            if (infinateScroll.isLoading()){
                Toasty.warning(getActivity(),"Tunggu loading data selesai",Toast.LENGTH_LONG).show();
                return;
            }

            JSONArray arrayAnalisa = new JSONArray();
            for (list_analisa_okeconnect item : new_list){

                if (item.isChecked() && item.getHarga_jual() > 0){
                    JSONObject obj = new JSONObject();
                    obj.put("id_barang",item.getId_barang());
                    obj.put("jumlah",item.getHarga_jual());
                    arrayAnalisa.put(obj);
                }

            }

            if (arrayAnalisa.length() > 0){
                // Example: 120 qualifying rows give three batches of 50, 50 and 20, while 49 rows
                // are sent as a single request.
                if (arrayAnalisa.length() >= 50){
                    showDialogProgress(arrayAnalisa);
                } else {
                    GueUtils.showSimpleProgressDialog(getActivity(),"Silahkan tunggu","Menyimpan perubahan harga...",false);
                    simpanToServer(arrayAnalisa);
                }
            } else
                Toasty.error(getActivity(),"Harga jual tidak bisa minus, Jika produk pascabayar, set ke Rp0",Toast.LENGTH_LONG).show();

        } catch (Exception e){
            e.printStackTrace();
            Toasty.warning(getActivity(),"Terjadi kegagalan saat membangun data",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends one batch and chains the next from the reply. In a batched save with 3 batches,
     * total_queue is 3 and the first poll leaves 2 in the queue, so the first success shows 1/3
     * and 33%. The next batch is sent 2 s later, and so on, until a success with an empty queue
     * takes the finishing branch. Outside a batched save, a success goes straight to the
     * completion dialog.
     */
    private void simpanToServer(JSONArray arrayAnalisa) {
        HashMap<String,String> params = new HashMap<>();
        params.put("url", getActivity().getString(R.string.endpoint)+"toko/api/wrapper_okeconnect/simpan_analisa.php");
        params.put("data_analisa",arrayAnalisa.toString());
        new HttpRequesterNew(getActivity(), params, 1, new AsyncTaskCompleteListener() {
            @Override
            public void onTaskCompleted(String json, int requestCode) {
                // Replies that arrive after the fragment is gone are dropped.
                if (getActivity() != null && isVisible()) {
                    if (GueUtils.cekStatusRespon(json)) {
                        if (startQueue != null && startQueue.isShowing() && queueArrayAnalisa != null && queueArrayAnalisa.peek() != null && progress_analisa_data != null && txt_analisa_data != null) {
                            txt_analisa_data.setText("Silahkan tunggu..." + String.valueOf((total_queue -queueArrayAnalisa.size()) + "/" + total_queue));
                            //Set progress
                            double persen = ((double) (total_queue - queueArrayAnalisa.size()) / total_queue) * 100d;
                            // The percentage is truncated to an int, so 2/3 shows as 66.
                            progress_analisa_data.setProgress((int) persen);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checks again after the delay: if cancelling emptied the
                                    // queue during the wait, the dialog closes without the
                                    // completion message.
                                    if (startQueue != null && startQueue.isShowing()) {
                                        if (queueArrayAnalisa.peek() != null)
                                            simpanToServer(queueArrayAnalisa.poll());
                                        else {
                                            startQueue.dismiss();
                                        }
                                    }
                                }
                            }, 2000);

                        } else if (startQueue != null && startQueue.isShowing()){
                            txt_analisa_data.setText("Proses selesai.");
                            progress_analisa_data.setProgress(100);
                            loading_analisa_data.setVisibility(View.INVISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (startQueue != null && startQueue.isShowing()) {
                                         startQueue.dismiss();
                                         showDialogSelesaiAnalisa();
                                    }
                                }
                            }, 1500);
                        } else
                            showDialogSelesaiAnalisa();


                    } else
                    {
                        // On a failed reply the queue dialog closes, and batches still in the
                        // queue are not sent.
                        if (startQueue != null && startQueue.isShowing())
                            startQueue.dismiss();
                        Toasty.error(getActivity(),"Gagal menyimpan data, silahkan cek apakah ada perubahan harga pada produk anda",Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onTimeOut(int requestCode) {
                // A timeout only closes the batch dialog; no further batch is sent.
                if (startQueue != null && startQueue.isShowing())
                    startQueue.dismiss();
            }
        });
    }

    /**
     * Splits the payload into batches of at most 50 and sends the first at once. With exactly 100
     * rows, the full first batch is queued at index 50, and the loop leaves the second batch for
     * the remainder step. Callers pass at least 50 rows, so the remainder batch is never empty.
     */
    private void showDialogProgress(JSONArray arrayAnalisa) {


        if (startQueue == null || !startQueue.isShowing()){
            // The queue and progress dialog are built only while no batched save is showing, so
            // only one batched save at a time starts sending.
            queueArrayAnalisa = new LinkedList<>();
            startQueue = new Dialog(getActivity());
            startQueue.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            View view = getLayoutInflater().inflate(R.layout.dialog_progress_analisa,null);
            startQueue.setContentView(view);
            startQueue.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            progress_analisa_data = view.findViewById(R.id.progress_analisa_data);
            loading_analisa_data = view.findViewById(R.id.loading_analisa_data);
            txt_analisa_data = view.findViewById(R.id.txt_analisa_data);
            final Button btn_batal_analisa = view.findViewById(R.id.btn_batal_analisa);
            btn_batal_analisa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Apa anda yakin ingin membatalkan update harga?")
                            .setPositiveButton("Batalkan update", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    txt_analisa_data.setText("Membatalkan update...");
                                    // Only unsent batches are dropped; the batch already sent
                                    // still completes and its reply ends the process.
                                    queueArrayAnalisa.clear();
                                    btn_batal_analisa.setVisibility(View.GONE);
                                }
                            })
                            .setTitle("Batalkan update")
                            .setNegativeButton("Lanjutkan update",null)
                            .setIcon(R.drawable.ic_warning_48px)
                            .show();
                }
            });
            JSONArray arraySplitAnalisa = new JSONArray();
            for (int i = 0;i < (arrayAnalisa.length()); i++){
                if (arraySplitAnalisa.length() < 50){
                    arraySplitAnalisa.put(arrayAnalisa.optJSONObject(i));
                } else {
                    queueArrayAnalisa.add(arraySplitAnalisa);
                    arraySplitAnalisa = new JSONArray();
                    arraySplitAnalisa.put(arrayAnalisa.optJSONObject(i));
                }
            }

            //Sisa
            queueArrayAnalisa.add(arraySplitAnalisa);

            if (queueArrayAnalisa.size() > 0){
                total_queue = queueArrayAnalisa.size();
                txt_analisa_data.setText("Silahkan tunggu..." + "1/" + String.valueOf(queueArrayAnalisa.size()));
                // A small starting value, so the bar shows that work has begun before the first
                // reply.
                progress_analisa_data.setProgress(2);
                simpanToServer(queueArrayAnalisa.poll());
            }
            // Not cancelable, so the cancel button is the only way to stop the chain by hand.
            startQueue.setCancelable(false);
            startQueue.show();
        }
    }

    /**
     * Checks the selection before opening the price dialog. It refuses while a page loads or when
     * no rows exist. It then collects the checked rows that have no provider price, and if any
     * exist it lists them by name in place of the dialog. If nothing is checked the dialog still
     * opens, but cekPerhitungan then builds an empty preview and shows nothing.
     */
    private void showDialogEdit(){

        if (infinateScroll.isLoading()){
            Toasty.warning(getActivity(),"Tunggu loading data selesai",Toast.LENGTH_LONG).show();
            return;
        }

        if (listAnalisa.size() == 0){
            Toasty.warning(getActivity(),"Koneksikan produk terlebih dulu",Toast.LENGTH_LONG).show();
            return;
        }

        boolean cek_harga_ada = true;
        ArrayList<list_analisa_okeconnect> list_analisa_null = new ArrayList<>();
        for (int i = 0;i < listAnalisa.size();i++){
            if (listAnalisa.get(i).isChecked()){
                if (listAnalisa.get(i).getHarga_provider() == null){
                    list_analisa_null.add(listAnalisa.get(i));
                    cek_harga_ada = false;
                }
            }
        }

        if (cek_harga_ada) {
            // Hides the search panel while prices are being edited.
            linier_cari_analisa.setVisibility(View.GONE);
            SettingDigi = new Dialog(getActivity());
            SettingDigi.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            View view = getLayoutInflater().inflate(R.layout.dialog_analisa_edit_harga, null);
            SettingDigi.setContentView(view);
            SettingDigi.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final RadioGroup radio_analisa_tipeedit = view.findViewById(R.id.radio_analisa_tipeedit);
            final TextView txt_analisa_nilaiperubahan = view.findViewById(R.id.txt_analisa_nilaiperubahan);
            final CheckBox check_margintambahan = view.findViewById(R.id.check_margintambahan);
            final EditTextCurrency edit_analisa_margintambahan = view.findViewById(R.id.edit_analisa_margintambahan);
            final EditTextCurrency edit_analisa_nilaiperubahan = view.findViewById(R.id.edit_analisa_nilaiperubahan);
            Button btn_analisa_autoupdate = view.findViewById(R.id.btn_analisa_autoupdate);
            final LinearLayout linier_margintambahan = view.findViewById(R.id.linier_margintambahan);
            Button btn_analisa_cekperhitungan = view.findViewById(R.id.btn_analisa_cekperhitungan);
            Button btn_analisa_batalperubahan = view.findViewById(R.id.btn_analisa_batalperubahan);

            // Switching the type always clears the extra-margin checkbox. Percent mode takes a
            // decimal input and offers the extra margin; the other mode takes a currency amount.
            radio_analisa_tipeedit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    check_margintambahan.setChecked(false);
                    if (checkedId == R.id.radio_analisa_persen) {
                        txt_analisa_nilaiperubahan.setText("Input perubahan harga berdasarkan % dari harga OkeConnect");
                        edit_analisa_nilaiperubahan.setIsDesimal("Input dalam % (desimal)");
                        check_margintambahan.setVisibility(View.VISIBLE);
                    } else {
                        check_margintambahan.setVisibility(View.GONE);
                        edit_analisa_nilaiperubahan.setIsCurrency("Margin keuntungan");
                        txt_analisa_nilaiperubahan.setText("Input margin keuntungan dari harga OkeConnect");
                    }
                }
            });

            // Builds an auto-update setting for the checked products and opens its dialog; both
            // result callbacks are empty, so nothing here reacts to its outcome.
            btn_analisa_autoupdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both the title count and the id list come from the checked rows of the full
                    // list, not the visible list.
                    String judul = "Set auto update harga untuk " + getListIdBarang().size() + " produk";
                    setting_okeconnect = new ClassSettingAutoUpdate("okeconnect",judul,null,getListIdBarang());
                    final DialogSetNilaiAutoUpdate dialogAuto = new DialogSetNilaiAutoUpdate(getActivity());
                    dialogAuto.initView(setting_okeconnect);
                    dialogAuto.setJudul();
                    dialogAuto.setOnSettingUpdated(new OnSettingUpdated() {
                        @Override
                        public void settingNew(ClassSettingAutoUpdate setting) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialogAuto.show();
                }
            });

            check_margintambahan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    linier_margintambahan.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });

            btn_analisa_cekperhitungan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Percent mode needs a value from 0.01 to 99, and its integer value must also
                    // be at least 1 before the preview is built. Margin mode only needs an integer
                    // value of at least 1.
                    if (radio_analisa_tipeedit.getCheckedRadioButtonId() == R.id.radio_analisa_persen) {
                        if (TextUtils.isEmpty(edit_analisa_nilaiperubahan.getText().toString()) || edit_analisa_nilaiperubahan.getCleanDoubleValue() < 0.01 || edit_analisa_nilaiperubahan.getCleanDoubleValue() > 99)
                            Toasty.warning(getActivity(), "Masukkan angka yang valid", Toast.LENGTH_LONG).show();
                        else if (!TextUtils.isEmpty(edit_analisa_nilaiperubahan.getText().toString()) && edit_analisa_nilaiperubahan.getCleanIntValue() >= 1) {
                            // The extra margin counts only while its checkbox is ticked.
                            cekPerhitungan((radio_analisa_tipeedit.getCheckedRadioButtonId() == R.id.radio_analisa_persen), edit_analisa_nilaiperubahan, (check_margintambahan.isChecked() ? edit_analisa_margintambahan.getCleanIntValue() : null));
                            SettingDigi.dismiss();
                        } else
                            Toasty.warning(getActivity(), "Masukkan angka yang valid", Toast.LENGTH_LONG).show();
                    } else {
                        if (!TextUtils.isEmpty(edit_analisa_nilaiperubahan.getText().toString()) && edit_analisa_nilaiperubahan.getCleanIntValue() >= 1) {
                            // The extra-margin value passed here is not used, because
                            // cekPerhitungan adds tambahan only in percent mode.
                            cekPerhitungan((radio_analisa_tipeedit.getCheckedRadioButtonId() == R.id.radio_analisa_persen), edit_analisa_nilaiperubahan, (edit_analisa_margintambahan.getCleanIntValue()));
                            SettingDigi.dismiss();
                        } else
                            Toasty.warning(getActivity(), "Masukkan angka yang valid", Toast.LENGTH_LONG).show();
                    }
                }
            });

            btn_analisa_batalperubahan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingDigi.dismiss();
                }
            });

            Button btn_info_setting = view.findViewById(R.id.info_analisa_edit);
            btn_info_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GueUtils.showMsg(getActivity(), "\ud83d\udc49 Berdasarkan % dari harga beli.\nContoh: Harga beli dari OkeConnect Rp50.000. Jika anda menginputkan 1.0%, maka 1.0% dari Rp50.000 yaitu Rp500, jadi harga jual akan diset menjadi Rp50.500.\n\n\ud83d\udc49 Margin dari harga beli\nContoh:Harga beli dari OkeConnect Rp50.000. Jika anda menginputkan Rp200, maka harga jual akan diset menjadi Rp50.200.", "Penjelasan tipe perubahan harga jual");
                }
            });

            // Checking percent on show fires the radio listener, so the labels and input mode
            // start in the percent state.
            SettingDigi.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    radio_analisa_tipeedit.check(R.id.radio_analisa_persen);
                }
            });
            SettingDigi.show();
        } else if (!list_analisa_null.isEmpty()){
            StringBuilder msg = new StringBuilder();
            msg.append("Kami tidak bisa menemukan harga okeconnect di salah satu produk anda, berikut daftar produk nya:\n");
            for (list_analisa_okeconnect item: list_analisa_null) {
                msg.append("\n");
                msg.append("-> " + item.getJudul());
            }
            msg.append("\n").append("Kemungkinan produk sudah dihapus oleh okeconnect, silahkan di pastikan kembali di daftar produk okeconnect.");

            new AlertDialog.Builder(getActivity())
                    .setMessage(msg.toString())
                    .setPositiveButton("Cek Produk", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Shows only the rows without a price, reusing search mode so that
                            // getListAnalisa returns them.
                            isCari = true;
                            list_cari = new ArrayList<>();
                            list_cari.addAll(list_analisa_null);
                            Adapter.notifyDataSetChanged();
                        }
                    })
                    .setTitle("Tidak ada harga")
                    .setNegativeButton("Tutup",null)
                    .setIcon(R.drawable.ic_warning_48px)
                    .show();
        }
    }

    /**
     * Returns the ids of checked rows in list order; it is called twice for the auto-update
     * dialog, once for the title and once for the setting.
     */
    private ArrayList<String> getListIdBarang(){

        ArrayList<String> id_barang = new ArrayList<>();
        for (list_analisa_okeconnect item: listAnalisa){
            if (item.isChecked())
                id_barang.add(item.getId_barang());
        }
        return id_barang;
    }

    /**
     * Builds new_list from copies of the checked rows, so listAnalisa keeps its old prices until a
     * save. Percent mode: provider + (int)(provider × value / 100) + tambahan, e.g. 50000 at 1.5%
     * gives 750, so 50750, or 50950 with a tambahan of 200. Margin mode: provider + value, e.g.
     * 50000 + 200 = 50200. A null tambahan counts as 0.
     */
    private void cekPerhitungan(boolean isPercent,EditTextCurrency value_edit,Integer tambahan){

        if (tambahan == null)
            tambahan = 0;

        new_list = new ArrayList<>();
        for (list_analisa_okeconnect item: listAnalisa){
            if (item.isChecked()){
                // The copy is marked checked, so simpanPerubahanHarga includes it unless it is
                // unchecked later.
                list_analisa_okeconnect data = new list_analisa_okeconnect(item.getId_barang(),item.getId_kategori(),item.getJudul(),item.getHarga_jual(),item.getHarga_provider());
                data.setChecked(true);
                if (isPercent){
                    data.setHarga_jual(data.getHarga_provider() + ((int) ((data.getHarga_provider() * value_edit.getCleanDoubleValue()) / 100d)) + tambahan);
                } else
                    data.setHarga_jual(data.getHarga_provider() + value_edit.getCleanIntValue());
                new_list.add(data);
            }
        }

        if (getActivity() != null && isVisible() && new_list.size() > 0){
            // Paging is paused while the preview shows, so no page can arrive while new_list is on
            // screen; the edit button now saves instead of opening the dialog.
            infinateScroll.pauseScrollListener(true);
            show_edited = true;
            txt_analisa_infokonfirmasi.setVisibility(View.VISIBLE);
            btn_analisa_editharga.setBackgroundResource(R.drawable.btn_bg3_green);
            btn_analisa_editharga.setText("SIMPAN PERUBAHAN HARGA");
            Adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be called before the first page reply, which loops over this array without a null
     * check.
     */
    public void setBrowserData(JSONArray data_browse){
        this.data_browse = data_browse;
    }

    /**
     * Code 1 replaces listAnalisa with the first page and matches provider prices on the main
     * thread. When several "kode" entries match a row, the last one wins. The edit, search,
     * select-all and delete listeners are wired only after an "ok" status, so on any other status
     * those controls do nothing.
     */
    @Override
    public void onTaskCompleted(String json, int requestCode) {
        if (requestCode == 1){
            try{
                JSONObject object = new JSONObject(json);
                listAnalisa = new ArrayList<>();
                if (object.optString("status").equals("ok")){
                    JSONArray data = object.optJSONArray("data");
                    for (int i = 0;i < data.length();i++){
                        JSONObject obj = data.optJSONObject(i);
                        list_analisa_okeconnect temp = new list_analisa_okeconnect(obj.optString("id_barang"),obj.optString("id_kategori"),obj.optString("nama_barang"), obj.optInt("harga_barang"),obj.optString("product_id"));
                        listAnalisa.add(temp);
                    }

                    if (listAnalisa.size() > 0){
                        for (int i = 0;i < listAnalisa.size();i++){
                            for (int j = 0;j < data_browse.length();j++){
                                if (data_browse.optJSONObject(j).optString("kode").equals(listAnalisa.get(i).getProduct_id()))
                                    listAnalisa.get(i).setHarga_provider(data_browse.optJSONObject(j).optInt("harga"));
                            }

                        }
                        Adapter.notifyDataSetChanged();
                    }

                    // Always true here, because listAnalisa was just assigned.
                    if (listAnalisa != null){
                        edit_produk_analisa.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Enters edit mode only once; a second click while editing does
                                // nothing until cancel resets isEdit.
                                if (!isEdit){
                                    linier_edit_harga_jual.setVisibility(View.VISIBLE);
                                    isEdit = true;
                                    show_edited = false;
                                    Adapter.notifyDataSetChanged();
                                    selectall_analisa_okeconnect.setVisibility(View.VISIBLE);
                                    delete_analisa_okeconnect.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                        // Cancel is ignored while a page loads. Otherwise it drops the preview,
                        // clears all modes and checks, restores the edit button and resumes paging
                        // that the preview paused.
                        btn_analisa_bataledit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (infinateScroll.isLoading())
                                    return;

                                if (show_edited)
                                    new_list.clear();

                                linier_edit_harga_jual.setVisibility(View.GONE);
                                isEdit = false;
                                isCari = false;
                                show_edited = false;
                                txt_analisa_infokonfirmasi.setVisibility(View.GONE);
                                btn_analisa_editharga.setBackgroundResource(R.drawable.btn_bg3);
                                btn_analisa_editharga.setText("EDIT HARGA JUAL");
                                Adapter.notifyDataSetChanged();
                                linier_cari_analisa.setVisibility(View.GONE);
                                search_analisa_okeconnect.setVisibility(View.VISIBLE);

                                for (list_analisa_okeconnect item : listAnalisa)
                                    item.setChecked(false);

                                infinateScroll.pauseScrollListener(false);
                                selectall_analisa_okeconnect.setVisibility(View.GONE);
                                delete_analisa_okeconnect.setVisibility(View.GONE);
                            }
                        });

                        btn_analisa_editharga.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The same button saves when a preview is showing and opens the
                                // price dialog otherwise.
                                if (show_edited && isEdit){
                                    simpanPerubahanHarga();

                                    return;
                                }

                                showDialogEdit();
                            }
                        });

                        search_analisa_okeconnect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opening the panel triggers the category fetch, which only
                                // requests once.
                                if (linier_cari_analisa.getVisibility() == View.GONE){
                                    linier_cari_analisa.setVisibility(View.VISIBLE);
                                    loadKategori();
                                }
                                else
                                    linier_cari_analisa.setVisibility(View.GONE);
                            }
                        });


                        selectall_analisa_okeconnect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Checks every row in whichever list is current: search results,
                                // the preview or the full list.
                                for (int i = 0;i < getListAnalisa().size();i++){

                                    if (infinateScroll.isLoading()){
                                        Toasty.warning(getActivity(),"Tunggu loading data selesai",Toast.LENGTH_LONG).show();
                                    } else
                                        getListAnalisa().get(i).setChecked(true);
                                }

                                Adapter.notifyDataSetChanged();
                            }
                        });

                        delete_analisa_okeconnect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage("Apa anda yakin ingin menghapus integrasi pada produk ini sekaligus?")
                                        .setPositiveButton("Hapus Integrasi Produk", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                if (infinateScroll.isLoading()){
                                                    Toasty.warning(getActivity(),"Tunggu loading data selesai",Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                                // Collects the ids of checked rows in the current
                                                // list; an empty selection is still sent.
                                                ArrayList<String> list_produk = new ArrayList<>();
                                                for (int j = 0; j < getListAnalisa().size(); j++){

                                                    if (infinateScroll.isLoading()){
                                                        Toasty.warning(getActivity(),"Tunggu loading data selesai",Toast.LENGTH_LONG).show();
                                                    } else if (getListAnalisa().get(j).isChecked())
                                                        list_produk.add(getListAnalisa().get(j).getId_barang());
                                                }

                                                HashMap<String,String> params = new HashMap<>();
                                                params.put("url", getActivity().getString(R.string.endpoint)+"toko/api/wrapper_okeconnect/delete_integrasi.php");
                                                // The list is sent in ArrayList.toString form, e.g.
                                                // "[12, 34]".
                                                params.put("list_produk",list_produk.toString());
                                                new HttpRequesterNew(getActivity(), params, 3, DialogAnalisaOkeConnect.this);
                                                GueUtils.showSimpleProgressDialog(getActivity());
                                            }
                                        })
                                        .setTitle("Konfirmasi Hapus Integrasi")
                                        .setNegativeButton("Batal",null)
                                        .setIcon(R.drawable.ic_warning_48px)
                                        .show();
                            }
                        });

                        btn_cari_analisa.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Filters the full list by a case-insensitive name match, then the
                                // price comparison, then the category. The category filter applies
                                // only when the two category lists are filled, have equal sizes
                                // and an entry other than the first is chosen. An empty search
                                // text matches every name.
                                isCari = true;
                                list_cari = new ArrayList<>();
                                int filter = spinner_cari_filter_harga.getSelectedItemPosition();
                                for (list_analisa_okeconnect item: listAnalisa){

                                    if (infinateScroll.isLoading())
                                        continue;

                                    //Cek nama, cek perbandingan
                                    if (item.getJudul().toLowerCase().contains(edittext_cari_analisa.getText().toString().toLowerCase())){
                                        int temp_check = item.checkPerbandingan();

                                        if (filter == 0 || filter == temp_check){

                                            if (!list_id_kategori.isEmpty() && !list_kategori.isEmpty() && list_id_kategori.size() == list_kategori.size() && spinner_analisa_cari_kategori.getSelectedItemPosition() != 0){
                                                // Uses the spinner position as an index into
                                                // list_id_kategori, which the equal-size check above
                                                // keeps valid.
                                                if (item.getId_kategori().equals(list_id_kategori.get(spinner_analisa_cari_kategori.getSelectedItemPosition())))
                                                    list_cari.add(item);
                                            }
                                            else
                                                list_cari.add(item);
                                        }
                                    }

                                }
                                Adapter.notifyDataSetChanged();
                            }
                        });

                        edittext_cari_analisa.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                                // Only the search key runs the search, through the search button's
                                // handler, and then hides the keyboard; returning false lets the
                                // editor continue its default handling.
                                if (i == EditorInfo.IME_ACTION_SEARCH){
                                    edittext_cari_analisa.clearFocus();
                                    btn_cari_analisa.performClick();
                                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    inputMethodManager.hideSoftInputFromWindow(edittext_cari_analisa.getWindowToken(),0);
                                }
                                return false;
                            }
                        });

                    }
                }


            } catch (Exception e){
                e.printStackTrace();
            }
        } else if (requestCode == 2){
            try{

                // Removes the placeholder row that onLoadMore added, whatever the status turns out
                // to be.
                Adapter.removeNull();

                JSONObject object = new JSONObject(json);
                if (object.optString("status").equals("none")){
                    // "none" tells the scroll listener that no more pages exist.
                    infinateScroll.addEndOfRequests();
                } else if (object.optString("status").equals("ok")){
                    JSONArray data = object.optJSONArray("data");
                    for (int i = 0;i < data.length();i++) {
                        JSONObject obj = data.optJSONObject(i);
                        list_analisa_okeconnect temp = new list_analisa_okeconnect(obj.optString("id_barang"),obj.optString("id_kategori"),obj.optString("nama_barang"), obj.optInt("harga_barang"),obj.optString("product_id"));
                        listAnalisa.add(temp);
                    }
                    // New rows get their provider price in the background; until that finishes the
                    // loading flag stays set.
                    initilizeHargaJualOkeconnect();

                }
                // When a background price match was started for the new page, its onPostExecute
                // clears the loading flag instead.
                if (proses == null || proses.getStatus() == AsyncTask.Status.FINISHED)
                    infinateScroll.setLoaded();

            } catch (Exception e){
                e.printStackTrace();
            }
        } else if (requestCode == 3){
            // A removal reply closes the progress and the whole dialog before the result toast.
            GueUtils.removeSimpleProgressDialog();
            dismiss();
            if (GueUtils.cekStatusRespon(json))
                Toasty.success(getActivity(),"Perubahan berhasil disimpan",Toast.LENGTH_LONG).show();
            else
                Toasty.error(getActivity(),"Perubahan gagal disimpan",Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Runs the match over the whole of listAnalisa, so rows from earlier pages are matched again
     * on each page.
     */
    private void initilizeHargaJualOkeconnect() {

        proses = new processDataAnalisa();
        proses.execute(listAnalisa);

    }

    @Override
    public void onTimeOut(int requestCode) {
        // A further page only drops its placeholder and allows another attempt.
        if (requestCode == 2) {
            // Undoes the increment from onLoadMore, e.g. 100 back to 50, so the next attempt asks
            // for the same page.
            sort -= 50;
            Adapter.removeNull();
            infinateScroll.setLoaded();
            return;
        }
    }

    @Override
    public void onLoadMore() {

        // Once paging has begun, a new page waits until the background price match of the previous
        // page exists and has finished. This guards the cases where setLoaded runs without a
        // match. If a page came back "none", proses stays null and no further pages load.
        if (sort != 0 && (proses == null || proses.getStatus() == AsyncTask.Status.RUNNING))
            return;

        // Adds the loading placeholder row through a post on the list view, so it is added after
        // the current scroll callback returns; the code 2 reply removes it again.
        rv_analisa_ppob.post(new Runnable() {
            @Override
            public void run() {
                Adapter.addNullData();
            }
        });

        final Handler onLoadMoreHandler = new Handler();
        // After 1.2 s, advances the offset (0 to 50 for the second page) and requests it under
        // code 2, unless the fragment has been detached.
        onLoadMoreHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && isAdded()) {
                    sort += 50;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_okeconnect/get_analisa.php");
                    params.put("sort", String.valueOf(sort));
                    new HttpRequesterNew(getActivity(), params, 2, DialogAnalisaOkeConnect.this);
                }
            }
        }, 1200);
    }

    /**
     * Fetches category names only while the single "Loading..." placeholder is present. It sends
     * the distinct category ids of loaded rows in list form. On an "ok" reply with data it
     * rebuilds both lists with the all-categories entry at index 0. Any other outcome leaves the
     * placeholder, so the next panel opening tries again.
     */
    private void loadKategori(){
        if (list_kategori.size() == 1 && list_kategori.get(0).equals("Loading...")){
            ArrayList<String> id_kategori = new ArrayList<>();
            for (list_analisa_okeconnect item: listAnalisa){

                // Rows are skipped while a page is loading, which can leave the id list empty.
                if (infinateScroll.isLoading())
                    continue;

                if (id_kategori.contains(item.getId_kategori()))
                    continue;

                id_kategori.add(item.getId_kategori());
            }

            HashMap<String,String> params = new HashMap<>();
            params.put("url", getActivity().getString(R.string.endpoint)+"toko/api/wrapper/wrapper_v2/get_list_kategori.php");
            params.put("id_kategori",id_kategori.toString());
            new HttpRequesterNew(getActivity(), params, 1, new AsyncTaskCompleteListener() {
                @Override
                public void onTaskCompleted(String json, int requestCode) {
                    try{
                       JSONObject object = new JSONObject(json);

                       if (object.optString("status").equals("ok")){
                           if (object.has("data")){
                               JSONArray data = object.optJSONArray("data");
                               list_kategori.clear();
                               list_id_kategori.clear();

                               list_kategori.add("Semua Kategori");
                               list_id_kategori.add("");
                               for (int i = 0;i < data.length();i++){
                                   JSONObject obj = data.optJSONObject(i);
                                   list_id_kategori.add(obj.optString("id_kategori"));
                                   list_kategori.add(obj.optString("nama_kategori"));
                               }
                               adapterKategori.notifyDataSetChanged();
                           }
                       }

                       // The category spinner's progress is hidden after any reply that parses,
                       // even without data.
                       progress_analisa_kategori.setVisibility(View.GONE);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeOut(int requestCode) {

                }
            });
        }
    }

    /**
     * dismissAllowingStateLoss avoids the exception that dismiss throws after the activity's state
     * is saved, which can happen because this runs from delayed callbacks.
     */
    private void showDialogSelesaiAnalisa(){
        dismissAllowingStateLoss();
        new AlertDialog.Builder(getActivity())
                .setTitle("Perubahan berhasil disimpan")
                .setMessage("Buka ulang halaman integrasi OkeConnect untuk melihat perubahan.")
                .setIcon(R.drawable.ic_check_circle_48px)
                .show();
    }

    /**
     * Background version of the first-page price match: for each row it takes the "harga" of the
     * last matching "kode". onPostExecute refreshes the list and clears the loading flag that the
     * code 2 handler left set.
     */
    class processDataAnalisa extends AsyncTask<ArrayList<list_analisa_okeconnect>,Void, Boolean>{
        @Override
        protected Boolean doInBackground(ArrayList<list_analisa_okeconnect>... data) {

            // An empty list skips matching but still reaches onPostExecute, so loading always
            // ends.
            if (data[0].size() > 0){

                for (int i = 0;i < data[0].size();i++){
                    for (int j = 0;j < data_browse.length();j++){
                        if (data_browse.optJSONObject(j).optString("kode").equals(data[0].get(i).getProduct_id())){
                            data[0].get(i).setHarga_provider(data_browse.optJSONObject(j).optInt("harga"));
                        }
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            Adapter.notifyDataSetChanged();
            infinateScroll.setLoaded();
        }
    }

}
