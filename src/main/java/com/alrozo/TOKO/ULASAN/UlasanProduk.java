/*
 * Lists a shop's product reviews in a shimmer-loading RecyclerView, fetches further pages as the
 * user scrolls, and lets the user reply to reviews or delete a review or its admin reply. Every
 * server call is made by constructing an OkhttpRequester with a request code, and each answer
 * comes back to onTaskCompleted, which branches on that code: 1 for the first page, 2 for a
 * further page, 3 for saving a reply and 4 for a deletion. The sort field is the paging offset
 * shared by getData, onLoadMore and onTimeOut. list_ulasan holds the reviews that the reply and
 * option dialogs look up by position. A successful reply or deletion shows the shimmer and reloads
 * the list from the first page.
 */
package com.alrozo.TOKO.ULASAN;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.APLIKASI.VERIFIKASI.IdentifikasiAcitivity;
import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.InfiniteScrollRecycle;
import com.alrozo.OkhttpRequester;
import com.alrozo.R;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UlasanProduk extends Fragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {
    private ShimmerRecyclerView rv_ulasan;
    private ArrayList<List_SemuaUlasan> list_ulasan;
    InfiniteScrollRecycle infiniteScrollRecycle;
    private RecycleUlasan recycleUlasan;
    private LinearLayoutManager layoutManager;
    /**
     * Offset of the next page, sent to the server as "sort"; getData resets it to 0 and onLoadMore
     * adds 10 per page, so successive requests send 0, 10, 20 and so on.
     */
    int sort=0;
    LinearLayout ulasan_nodata;
    TextView txt_no_ulasan;
    /**
     * Reply dialog opened by showBalasan; code 3 answers act on it only while it is non-null, and
     * a successful save sets it back to null.
     */
    Dialog welcomep;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_ulasan, container, false);
        rv_ulasan=rootview.findViewById(R.id.rv_ulasan);
        ulasan_nodata=rootview.findViewById(R.id.ulasan_nodata);
        txt_no_ulasan=rootview.findViewById(R.id.txt_no_ulasan);
        txt_no_ulasan.setText("Belum ada ulasan produk");
        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the first page once the view exists, but getData sends nothing unless the fragment
        // is visible at that moment.
        getData();
    }
    protected void getData(){
        // When the fragment is not visible no request is made, so the list stays unloaded until
        // getData is called again.
        if(isVisible()) {
            // reload starts from the first page again
            sort=0;
            HashMap<String, String> post = new HashMap<>();
            post.put("url", getString(R.string.help) + "toko/ulasan/get_semua_ulasan.php");
            post.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()) );
            post.put("sort", "0");
            // Creating the requester sends the request; its answer reaches onTaskCompleted with
            // request code 1.
            OkhttpRequester okhttpRequester = new OkhttpRequester(getActivity(), post, 1, this);
        }
    }

    @Override
    public void onTaskCompleted(String result, int code_request) {
        // Answers arriving while the fragment is not visible are ignored, whatever their request
        // code.
        if(isVisible()) {
            if (code_request == 1) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A fresh list replaces the previous one, so a reload after a reply or
                    // deletion shows only the first page again.
                    list_ulasan=new ArrayList<>();
                    // The server sends the string "none" as data when there are no reviews; the
                    // empty-state view is shown and the adapter below is still built with the
                    // empty list.
                    if(json.optString("data").equals("none")){
                        ulasan_nodata.setVisibility(View.VISIBLE);
                    }else {
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            List_SemuaUlasan semuaUlasan=new List_SemuaUlasan
                                    (
                                            0,
                                            object.optString("id_ulasan"),
                                            object.optString("isi_ulasan"),
                                            object.optString("tanggal_ulasan"),
                                            object.optString("url_gambar_ulasan"),
                                            object.optString("nama_user"),
                                            object.optString("url_gambar_barang"),
                                            object.optString("nama_barang"),
                                            object.optInt("rating"),
                                            object.optString("balasan_admin")

                                    );
                            list_ulasan.add(semuaUlasan);
                        }
                        }
                    // Adapter, layout manager and scroll listener are all rebuilt on every
                    // first-page answer, so paging starts over together with the new list.
                    recycleUlasan=new RecycleUlasan(getActivity(), list_ulasan,this);
                    layoutManager=new LinearLayoutManager(getActivity());
                    rv_ulasan.setHasFixedSize(true);
                    rv_ulasan.setLayoutManager(layoutManager);
                    infiniteScrollRecycle=new InfiniteScrollRecycle(layoutManager,this);
                    infiniteScrollRecycle.setLoaded();
                    rv_ulasan.setOnScrollListener(infiniteScrollRecycle);
                    rv_ulasan.setAdapter(recycleUlasan);
                } catch (Exception e) {
                }
            } else if (code_request == 2) {
                // A further page is appended by data_sort before setLoaded is called on the scroll
                // listener, so that listener can ask for the next page.
                data_sort(result);
                infiniteScrollRecycle.setLoaded();
            }else if(code_request==3){
                    // cek_status judges success from the answer text; on success the dialog is
                    // closed and cleared, and the list is reloaded so the new reply appears.
                    if(GueUtils.cek_status(getActivity(),result)){
                        if(welcomep!=null){
                            welcomep.dismiss();
                            welcomep=null;
                            Toasty.success(getActivity(), "Balasan berhasil disimpan",
                                    Toast.LENGTH_SHORT).show();;
                            rv_ulasan.showShimmerAdapter();
                            getData();
                        }
                    }else{
                        if(welcomep!=null) {
                            Toasty.error(getActivity(), "Balasan gagal disimpan, silahkan coba kembali",
                                    Toast.LENGTH_LONG).show();;
                            welcomep.dismiss();
                        }
                    }
            }else if(code_request==4){
                // A successful deletion shows the shimmer and reloads from the first page, which
                // also resets sort to 0.
                if(GueUtils.cek_status(getActivity(),result)){
                    Toasty.success(getActivity(), "Perubahan berhasil disimpan",
                            Toast.LENGTH_SHORT).show();;
                    rv_ulasan.showShimmerAdapter();
                    getData();
                }
            }else{
                Toasty.error(getActivity(), "Perubahan gagal disimpan, silahkan coba kembali",
                        Toast.LENGTH_LONG).show();;
            }

        }
    }
    private void data_sort(String result){
        // Removes the placeholder row that onLoadMore added before any new rows are appended.
        recycleUlasan.removeNull();
        ArrayList<List_SemuaUlasan> list_ulasan2=new ArrayList<>();
        try{
            JSONObject json=new JSONObject(result);
            // A "none" answer means there are no more pages: the scroll listener is told requests
            // have ended, and an empty list is still passed to addData.
            if(json.optString("data").equals("none")){
                infiniteScrollRecycle.addEndOfRequests();
            }else{
                JSONArray data=json.getJSONArray("data");
                for (int s = 0; s < data.length(); s++) {
                    JSONObject object = data.getJSONObject(s);
                    List_SemuaUlasan semuaUlasan=new List_SemuaUlasan
                            (
                                    0,
                                    object.optString("id_ulasan"),
                                    object.optString("isi_ulasan"),
                                    object.optString("tanggal_ulasan"),
                                    object.optString("url_gambar_ulasan"),
                                    object.optString("nama_user"),
                                    object.optString("url_gambar_barang"),
                                    object.optString("nama_barang"),
                                    object.optInt("rating"),
                                    object.optString("balasan_admin")
                            );
                    list_ulasan2.add(semuaUlasan);
                }
            }
            // New rows are appended to the adapter's data rather than replacing it, then the whole
            // list is redrawn.
            recycleUlasan.addData(list_ulasan2);
            recycleUlasan.notifyDataSetChanged();

        }catch (Exception e){
            // A parse failure only shows a retry warning; the placeholder row was already removed
            // at the start of this method.
            Toasty.warning(getActivity(), "Silahkan ulangi kembali",
                    Toast.LENGTH_LONG).show();
        }
    }

    public void showBalasan(int posisi){
        // A new dialog is built on every call and stored in welcomep, replacing any earlier
        // reference.
        welcomep = new Dialog(getActivity());
        // requestFeature has to run before content is set, which is why it precedes setContentView
        // below.
        welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        @SuppressLint("InflateParams") View viewInflate = getLayoutInflater().inflate(R.layout.dialog_balasulasan, null);
        final EditText txt_balasan = viewInflate.findViewById(R.id.txt_balasan);
        Button simpan_balasan=viewInflate.findViewById(R.id.simpan_balasan);
        Button batal_balasan=viewInflate.findViewById(R.id.batal_balas);
        batal_balasan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(welcomep!=null){
                    welcomep.dismiss();
                }
            }
        });
        simpan_balasan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(welcomep!=null){
                    // Empty reply text keeps the dialog open with an error on the field and sends
                    // nothing.
                    if(TextUtils.isEmpty(txt_balasan.getText().toString())){
                        txt_balasan.setError("Silahkan masukkan balasan");
                        txt_balasan.requestFocus();
                    }else{
                        // The reply is sent only when the review at posisi has an id that is not
                        // null, not empty and not the text "null"; otherwise the click has no
                        // effect.
                        if(list_ulasan.get(posisi).getUlasan().getId_ulasan()!=null && !list_ulasan.get(posisi).getUlasan().getId_ulasan().equals("")
                        && !list_ulasan.get(posisi).getUlasan().getId_ulasan().equals("null")){
                            HashMap<String, String> post = new HashMap<>();
                            post.put("url", getString(R.string.help) + "toko/ulasan/set_balasan_admin.php");
                            post.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()) );
                            post.put("balasan", txt_balasan.getText().toString());
                            post.put("id_ulasan", list_ulasan.get(posisi).getUlasan().getId_ulasan());
                            GueUtils.showSimpleProgressDialog(getActivity());
                            // The answer arrives as request code 3, where welcomep decides whether
                            // the dialog is closed.
                            OkhttpRequester okhttpRequester = new OkhttpRequester(getActivity(), post, 3, UlasanProduk.this);
                        }
                    }
                }
            }
        });
        welcomep.setContentView(viewInflate);
        // Clearing the window background leaves only the inflated layout visible instead of the
        // default dialog frame.
        welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        welcomep.show();

    }

    public void showOption(final int posisi){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Pilih Aksi");
        // Choice 0 deletes the review and choice 1 deletes only the admin reply; both go to
        // showWarning with the matching action name that is sent to the server.
        final String[] value = {"Hapus ulasan", "Hapus Balasan"};
        builder.setItems(value, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
               if(i == 0){
                   showWarning(list_ulasan.get(posisi).getUlasan().getId_ulasan(), "ulasan", "hapus_ulasan");
               }else if(i == 1){
                   showWarning(list_ulasan.get(posisi).getUlasan().getId_ulasan(), "balasan admin", "hapus_balasan");
               }
               dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    public void showWarning(final String id_ulasan, String jenis, final String tipe_aksi){
        // Deletion is offered only when the verification status is 3 or 4; any other value gets a
        // message whose button opens IdentifikasiAcitivity.
        int status = GueUtils.getStatusVerified(getActivity());
        if(status == 3 || status == 4) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Konfirmasi penghapusan " + jenis)
                    .setMessage("Apakah anda yakin ingin melakukan penghapusan " + jenis)
                    .setPositiveButton("Hapus " + jenis, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            HashMap<String, String> post = new HashMap<>();
                            // jenis only fills the dialog texts; tipe_aksi is sent as "aksi" to
                            // choose what the server deletes, and the answer arrives as request
                            // code 4.
                            post.put("url", getString(R.string.help) + "toko/ulasan/edit_ulasan.php");
                            post.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                            post.put("id_ulasan", id_ulasan);
                            post.put("aksi", tipe_aksi);
                            OkhttpRequester okhttpRequester = new OkhttpRequester(getActivity(), post, 4, UlasanProduk.this);
                            GueUtils.showSimpleProgressDialog(getActivity());
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton("Batal", null)
                    .setIcon(R.drawable.ic_warning_48px)
                    .show();
        }else{
            new AlertDialog.Builder(getActivity())
                    .setMessage("Silahkan lakukan verifikasi identitas untuk menghapus ulasan")
                    .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The only button, labelled "Tutup", starts the identification screen
                            // instead of only closing the dialog.
                            Intent intent = new Intent(getActivity(), IdentifikasiAcitivity.class);
                            getActivity().startActivity(intent);
                        }
                    })
                    .show();
        }
    }


    @Override
    public void onLoadMore() {
        // The placeholder row is added through post so the adapter is not changed inside the
        // scroll callback that triggered onLoadMore.
        rv_ulasan.post(new Runnable() {
            @Override
            public void run() {
                recycleUlasan.addNullData();
            }
        });
        // After a 1200 ms delay the next page is requested with code 2; sort is advanced only
        // inside this runnable, so a skipped request leaves it unchanged.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped once the fragment has left the screen, when getString would throw.
                if (isAdded()) {
                    sort+=10;
                    HashMap<String, String> post = new HashMap<>();
                    post.put("url", getString(R.string.help) + "toko/ulasan/get_semua_ulasan.php");
                    post.put("id_aplikasi",GueUtils.id_aplikasi(getActivity()) );
                    post.put("sort", String.valueOf(sort));
                    OkhttpRequester okhttpRequester = new OkhttpRequester(getActivity(), post, 2, UlasanProduk.this);
                }
            }

        },1200);
    }

    @Override
    public void onTimeOut(int code_request) {
        // A further page only drops its placeholder and allows another attempt.
        if (code_request == 2) {
            // Stepping the offset back makes the next attempt ask for the same page, e.g. a
            // timed-out request for 20 sets sort back to 10 and the next onLoadMore sends 20
            // again; timeouts for other codes are not handled here.
            sort-=10;
            recycleUlasan.removeNull();
            infiniteScrollRecycle.setLoaded();
            return;
        }

    }
}
