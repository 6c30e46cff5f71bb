/*
 * Shows a full-screen list of transactions fetched from get_batal.php, with a search dialog
 * (get_caribatal.php) and page-by-page loading on scroll. onCreateView sends the first page with
 * request code 1. onTaskCompleted routes each reply by code: code 1 and search code 2 go to
 * addData, which rebuilds the list, adapter and scroll listener, and code 3 goes to data_sort,
 * which appends a page. The fields sort, adapter and infiniteScrollListener are shared by these
 * paths. data_sort, onLoadMore and onTimeOut all use the adapter and listener, so addData must
 * have built them from a reply with data first.
 */
package com.alrozo.TOKO.TRANSAKSI;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.InfiniteScrollRecycle;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.RecycleView.Recycler_Batal;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogDibatalkan extends DialogFragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {

    ImageButton button_close_cod,button_batal_search;
    /**
     * Paging offset sent as "sort". It starts at 0, onLoadMore raises it by 10 before each further
     * page, and a timed-out page request lowers it by 10 again.
     */
    int sort=0;
    /**
     * Replaced by a new list on every addData call; the Recycler_Batal built there gets that list.
     */
    private ArrayList<list_transaksi> listdataArray;
    private Recycler_Batal adapter;
    ShimmerRecyclerView rvView;
    LinearLayout no_data;

    LinearLayoutManager layoutManager;
    InfiniteScrollRecycle infiniteScrollListener;
    /**
     * Hidden only when the first reply (code 1) arrives.
     */
    ProgressBar progres_batal;
    /**
     * Rebuilt for each further page in data_sort and then handed to adapter.addData.
     */
    ArrayList<list_transaksi> newData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater1, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater1,container,savedInstanceState);
        View rootView = inflater1.inflate(R.layout.dialog_dibatalkan,container,false);

        button_close_cod = rootView.findViewById(R.id.button_close_cod);
        button_close_cod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rvView= rootView.findViewById(R.id.rv_batal);
        no_data= rootView.findViewById(R.id.proses_nodata);
        button_batal_search= rootView.findViewById(R.id.button_batal_search);
        button_batal_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDialogCari();
            }
        });
        listdataArray = new ArrayList<>();

        progres_batal= rootView.findViewById(R.id.progres_batal);

        // The placeholder shimmer stays until addData calls hideShimmerAdapter.
        rvView.showShimmerAdapter();

        //tampilkan data
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("url", getString(R.string.help) + "toko/transaksi/get_batal.php");
        map.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
        map.put("sort", String.valueOf(sort));

        // Request code 1 brings the reply back to onTaskCompleted, which clears the progress bar
        // and passes it to addData.
        new OkhttpRequester(getActivity(), map, 1, this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        if (requestCode==1){
            progres_batal.setVisibility(View.GONE);
            addData(response);

        } else if (requestCode==2){
            addData(response);
            // Search results come from a single request, so paging is stopped for them.
            if (infiniteScrollListener != null) {
                infiniteScrollListener.addEndOfRequests();
            }
        } else if (requestCode==3){
            data_sort(response);
            // Lets the scroll listener fire onLoadMore again after this page has been handled.
            // This still runs when data_sort caught a JSON error.
            infiniteScrollListener.setLoaded();
        }
    }

    /**
     * Parses a reply holding a "data" array and replaces the whole list with it, so search results
     * replace the loaded pages instead of adding to them.
     */
    private void addData(String response) {

        try {

            rvView.setVisibility(View.VISIBLE);

            listdataArray = new ArrayList<>();
            JSONObject json = new JSONObject(response);
            response = json.toString().replace("\\", "");
            JSONArray jsonarray = json.getJSONArray("data");
            // Only the first element's "status" is checked. An empty "data" array makes
            // getJSONObject(0) throw, and control goes to the catch below.
            JSONObject jsonObject = jsonarray.getJSONObject(0);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonObject1 = jsonarray.getJSONObject(i);


                    // This tests the first element (jsonObject), not jsonObject1, so either every
                    // row is added or none is.
                    if (!jsonObject.optString("status").equals("none")) {

                        listdataArray.add(new list_transaksi(jsonObject1.optString("nama_barang"), jsonObject1.optString("nomor_pembayaran"), jsonObject1.optString("total"), jsonObject1.optString("url_gambar_barang"),jsonObject1.optString("status_bayar"),jsonObject1.optString("status_pengiriman")));



                }

            }

            // A first element with status "none" shows the empty-state view instead of the list.
            if (!jsonObject.optString("status").equals("none")){

                adapter= new Recycler_Batal(getActivity(), listdataArray);
                layoutManager= new LinearLayoutManager(getContext());
                // The old listener is removed before a new one is made. Otherwise a search that
                // rebuilds the list would leave two listeners that could both call onLoadMore.
                if (infiniteScrollListener != null) {
                    rvView.removeOnScrollListener(infiniteScrollListener);
                }
                infiniteScrollListener=new InfiniteScrollRecycle(layoutManager, this);
                rvView.addOnScrollListener(infiniteScrollListener);
                rvView.setLayoutManager(layoutManager);
                rvView.setHasFixedSize(true);
                // A new adapter and layout manager are set on each call, so the view starts again
                // from the top.
                rvView.setAdapter(adapter);
                no_data.setVisibility(View.GONE);
            }else {
                no_data.setVisibility(View.VISIBLE);
                rvView.setVisibility(View.GONE);
            }

            // Runs in both branches, so the shimmer goes away whether or not data was found.
            rvView.hideShimmerAdapter();

        } catch (JSONException e) {

            GueUtils.gagalUmum(getActivity());
            e.printStackTrace();
        }
    }

    /**
     * Builds a search dialog in code: a label and a text field in a vertical layout. The "Cari"
     * button sends a code 2 request with the entered text.
     */
    private void showDialogCari(){

        // Converts 15dp to whole pixels with rounding. At density 2.0 this is 2.0 × 15 + 0.5 =
        // 30.5, which casts to 30.
        int pixel = (int) (getContext().getResources().getDisplayMetrics().density * 15 + 0.5f);



        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        final EditText input = new EditText(getActivity());
        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The same params object is used for both the layout and the input, so both get side and
        // bottom margins of 15dp.
        params.setMargins(pixel, 0, pixel, pixel);

        layout.setLayoutParams(params);

        input.setLayoutParams(params);

        input.setBackgroundResource(R.drawable.edit_shape);


        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        // Limits typed characters to ASCII letters, digits, hyphen and space.
        input.setKeyListener(DigitsKeyListener.getInstance("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890- "));

        input.setPadding((int)getActivity().getResources().getDimension(R.dimen.samping), (int)getActivity().getResources().getDimension(R.dimen.bawah_atas), (int)getActivity().getResources().getDimension(R.dimen.bawah_atas), (int)getActivity().getResources().getDimension(R.dimen.bawah_atas));

        input.setHint("Cari transaksi dibatalkan");


        TextView textView_isi = new TextView(getActivity());
        textView_isi.setTextColor(Color.parseColor("#000000"));

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        lparams.setMargins(pixel, pixel, 0, 0);
        textView_isi.setLayoutParams(lparams);
        textView_isi.setText("Cari berdasarkan nama member, judul produk atau nomor pembayaran:");
        layout.addView(textView_isi);
        layout.addView(input);
        alert.setTitle("Cari transaksi dibatalkan");
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(layout);
        alert.setPositiveButton("Cari", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                //validasi input
                if (input.getText().toString().length() >0){

                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("url", getString(R.string.help) + "toko/transaksi/get_caribatal.php");
                    map.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                    map.put("cari", input.getText().toString());

                    // The reply comes back as code 2: addData replaces the list, then paging is
                    // ended for the results.
                    new OkhttpRequester(getActivity(), map, 2, DialogDibatalkan.this);
                    GueUtils.showSimpleProgressDialog(getActivity());
                    dialog.dismiss();


                } else {
                    input.setError("Masukkan kata kunci");
                    input.requestFocus();
                }


            }

        });

        alert.setNegativeButton("Batal", null);
        // Back presses and taps outside do not close the dialog; only its buttons do.
        alert.setCancelable(false);
        alert.show();


    }


    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here in onCreate, before the framework creates the dialog, for the
        // full-screen theme to apply.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the dialog window to the whole screen; the window only exists once onStart
            // runs, so this cannot happen earlier.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    @Override
    public void onTimeOut(int i) {
        // A further page only drops its placeholder and allows another attempt.
        if (i == 3) {
            sort -= 10;
            adapter.removeNull();
            infiniteScrollListener.setLoaded();
        }
    }

    /**
     * Appends one further page. A first element with status "none" marks that no more pages exist,
     * and the scroll listener stops requesting.
     */
    private void data_sort(String response) {

        // Removes the loading placeholder added by onLoadMore before any new rows are added.
        adapter.removeNull();
        newData= new ArrayList<>();
        try {

            JSONObject json = new JSONObject(response);
            response = json.toString().replace("\\", "");
            JSONArray jsonarray = json.getJSONArray("data");
            JSONObject jsonObject = jsonarray.getJSONObject(0);

            if (jsonObject.optString("status").equals("none")){

                infiniteScrollListener.addEndOfRequests();
            }


            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonObject1 = jsonarray.getJSONObject(i);


                // As in addData, the first element's status decides for every row. In the "none"
                // case each loop pass calls addEndOfRequests again.
                if (!jsonObject.optString("status").equals("none")){
                    newData.add(new list_transaksi(jsonObject1.optString("nama_barang"), jsonObject1.optString("nomor_pembayaran"), jsonObject1.optString("total"), jsonObject1.optString("url_gambar_barang"),jsonObject1.optString("status_bayar"),jsonObject1.optString("status_pengiriman")));
                } else {

                    infiniteScrollListener.addEndOfRequests();
                }

            }



            // Called even when newData is empty, for example at the end of the list.
            adapter.addData(newData);


        } catch (JSONException e) {

            Toasty.warning(getActivity(), "Terjadi kesalahan saat mengambil data", Toast.LENGTH_LONG).show();

        }

    }

    @Override
    public void onLoadMore() {
        // Posting to the view puts off the adapter change until after the current scroll callback,
        // since RecyclerView does not allow adapter updates during scrolling.
        rvView.post(new Runnable() {
            @Override
            public void run() {
                adapter.addNullData();
            }
        });

        // Waits 1200 ms before sending. new Handler() uses the looper of the thread that calls
        // onLoadMore.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the request if the fragment is detached or hidden. In that case it removes
                // the placeholder and resets the loading flag so scrolling can try again.
                if (getActivity() !=null && isVisible()) {

                    // Raised before the request; onTimeOut subtracts the same 10 if the request
                    // times out.
                    sort += 10;

                    //tampilkan data
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("url", getString(R.string.help) + "toko/transaksi/get_batal.php");
                    map.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                    map.put("sort", String.valueOf(sort));
                    // Code 3 sends the reply to data_sort and then to setLoaded.
                    new OkhttpRequester(getActivity(), map, 3, DialogDibatalkan.this);

                } else {
                    adapter.removeNull();
                    infiniteScrollListener.setLoaded();
                }
            }
        }, 1200);

    }



}
