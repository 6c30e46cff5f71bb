/*
 * Fragment that shows a shop's testimonials page by page and lets verified users delete one.
 * getData requests the first page with request code 1, and onTaskCompleted builds a fresh list,
 * adapter and scroll listener from the reply. onLoadMore, the InfiniteScrollRecycle callback, adds
 * a loading row and, 1200 ms later, requests the next offset with code 2; data_sort appends that
 * reply. A delete confirmed through showOption and showWarning goes out with code 4, and once the
 * server reports success the list is reloaded from the first page. The sort field is the offset
 * these paths share, and list_testimoni is the same list object the adapter appends to.
 */
package com.alrozo.TOKO.ULASAN;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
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

public class TestimoniToko extends Fragment implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {

    /**
     * Empty-state block, made visible when the first page reports no data.
     */
    LinearLayout ulasan_nodata;
    TextView txt_no_ulasan;
    private RecycleTestimoni recycleTestimoni;
    /**
     * Replaced on every first-page reply. The adapter receives this same list and appends to it,
     * so positions coming from the adapter index it directly.
     */
    private ArrayList<ListTestimoni> list_testimoni;
    /**
     * Rebuilt with each first-page reply; onTimeOut and request code 2 call setLoaded on it.
     */
    InfiniteScrollRecycle infiniteScrollRecycle;
    private LinearLayoutManager layoutManager;
    /**
     * Offset of the last page requested. Only onLoadMore advances it; getData sets it back to 0.
     */
    int sort = 0;
    private ShimmerRecyclerView rv_ulasan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ulasan, container, false);

        rv_ulasan = (ShimmerRecyclerView) rootView.findViewById(R.id.rv_ulasan);
        ulasan_nodata = (LinearLayout)rootView.findViewById(R.id.ulasan_nodata);
        txt_no_ulasan = (TextView)rootView.findViewById(R.id.txt_no_ulasan);
        // The empty-state text is set here so the shared fragment_ulasan layout reads as a
        // testimonial screen.
        txt_no_ulasan.setText("Belum ada testimoni");

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first load once the view exists; getData does nothing unless the fragment is
        // visible.
        getData();
    }

    protected void getData() {
        // Requests are only sent while the fragment is visible.
        if (isVisible()) {
            // reload starts from the first page again
            sort = 0;
            HashMap<String, String> param_data = new HashMap<>();
            param_data.put("url", getString(R.string.help) + "toko/ulasan/get_semua_testimoni.php");
            param_data.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
            param_data.put("sort", "0");
            // The requester is not kept; code 1 is the code onTaskCompleted treats as a first
            // page.
            OkhttpRequester requester = new OkhttpRequester(getActivity(), param_data, 1, TestimoniToko.this);
        }
    }

    @Override
    public void onTaskCompleted(String response, int request_code) {
        // Replies that arrive after the fragment stopped being visible are ignored.
        if (isVisible()) {
            if (request_code == 1) {
                try {

                    JSONObject obj = new JSONObject(response);

                    // A new list each time, so a reload after a delete discards earlier pages.
                    list_testimoni = new ArrayList<>();

                    // The server reports an empty result by setting data to "none". The
                    // empty-state view is then shown, and the adapter below still gets an empty
                    // list.
                    if(obj.optString("data").equals("none")){
                        ulasan_nodata.setVisibility(View.VISIBLE);
                    }else{
                        JSONArray array = obj.getJSONArray("data");
                        for (int a = 0; a < array.length(); a++) {
                            JSONObject list_obj = array.getJSONObject(a);

                            list_testimoni.add(new ListTestimoni(0, list_obj.optString("id_user"), list_obj.optString("tanggal_testimoni"), list_obj.optString("isi_testimoni"), list_obj.optString("tingkat_kepuasan"), list_obj.optString("url_gambar_testimoni"), list_obj.optString("nama_user"), list_obj.optString("foto_profil")));

                        }
                    }

                    // The adapter, layout manager and scroll listener are all replaced on every
                    // first-page reply, so a reload drops old pages and the old listener;
                    // setLoaded is called before the new listener is attached.
                    recycleTestimoni = new RecycleTestimoni(getActivity(), list_testimoni, this);
                    layoutManager = new LinearLayoutManager(getActivity());
                    rv_ulasan.setHasFixedSize(true);
                    rv_ulasan.setLayoutManager(layoutManager);

                    infiniteScrollRecycle = new InfiniteScrollRecycle(layoutManager, TestimoniToko.this);
                    infiniteScrollRecycle.setLoaded();
                    rv_ulasan.setOnScrollListener(infiniteScrollRecycle);

                    rv_ulasan.setAdapter(recycleTestimoni);
                } catch (Exception e) {

                }
            } else if (request_code == 2) {
                // For a further page, data_sort removes the loading row and appends the new items.
                // setLoaded then lets the listener ask for the next page.
                data_sort(response);
                infiniteScrollRecycle.setLoaded();

            }else if(request_code ==4){
                // On a successful delete, a shimmer placeholder covers the list and the first page
                // is fetched again, which replaces the adapter.
                boolean status = GueUtils.cek_status(getActivity(),response);
                if (status) {
                    Toasty.success(getActivity(),"Perubahan berhasil disimpan", Toasty.LENGTH_SHORT).show();
                    rv_ulasan.showShimmerAdapter();
                    getData();
                }
            }else{
                // Any request code other than 1, 2 or 4 shows the failed-save message.
                Toasty.error(getActivity(),"Perubahan gagal disimpan, silahkan coba kembali",Toasty.LENGTH_LONG).show();
            }
        }
    }

    private void data_sort(String response){
        // The loading row added by onLoadMore is dropped before anything else, so it is gone even
        // when parsing fails below.
        recycleTestimoni.removeNull();

        ArrayList<ListTestimoni> newDataList = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(response);

            if (obj.optString("data").equals("none")) {
                // No more testimonials: addEndOfRequests is called on the listener, and an empty
                // page is appended below.
                infiniteScrollRecycle.addEndOfRequests();
            } else {
                JSONArray array = obj.getJSONArray("data");
                for (int a = 0; a < array.length(); a++) {
                    JSONObject list_obj = array.getJSONObject(a);


                    newDataList.add(new ListTestimoni(0, list_obj.optString("id_user"), list_obj.optString("tanggal_testimoni"), list_obj.optString("isi_testimoni"), list_obj.optString("tingkat_kepuasan"), list_obj.optString("url_gambar_testimoni"), list_obj.optString("nama_user"), list_obj.optString("foto_profil")));

                }
            }

            recycleTestimoni.addData(newDataList);
            recycleTestimoni.notifyDataSetChanged();
        } catch (Exception e) {
            // A reply that is not valid JSON, or has no data array, shows a retry message.
            Toasty.warning(getActivity(),"Silahkan ulangi kembali", Toasty.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a one-item action list for the testimonial at posisi, which indexes list_testimoni,
     * the list shared with the adapter.
     */
    public void showOption(final int posisi){

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Pilih Aksi");
        String[] items = { "Hapus testimoni" };

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Item 0 is the only choice; it passes that row's user id and name on to
                        // the confirmation step.
                        showWarning(list_testimoni.get(posisi).getId_user(),list_testimoni.get(posisi).getNama_user());
                        break;
                }
                dialog.dismiss();
            }

        });
        builder.show();
    }

    public void showWarning(final String id_user, String nama_user) {

        int status_verified = GueUtils.getStatusVerified(getActivity());

        // only verified accounts (status 3 or 4) may delete a testimonial
        if(status_verified!=3 && status_verified != 4){

            // Unverified accounts get a message whose button opens the identity verification
            // screen instead of deleting.
            new AlertDialog.Builder(getActivity())
                    .setMessage("Silahkan lakukan verifikasi identitas untuk menghapus testimoni")
                    .setPositiveButton("Tutup", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent_verifikasi = new Intent(getActivity(), IdentifikasiAcitivity.class);
                            getActivity().startActivity(intent_verifikasi);
                        }
                    }).show();

        }else{
            // Verified accounts confirm by name; only the positive button sends anything, and
            // "Batal" just closes the dialog.
            new AlertDialog.Builder(getActivity()).setTitle("Konfirmasi penghapusan testimoni")
                    .setMessage("Apakah anda yakin ingin menghapus testimoni yang dibuat oleh "+nama_user+"?")
                    .setPositiveButton("Hapus Testimoni", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            // The delete is keyed by application id and the author's user id and
                            // sent with request code 4; a progress dialog is shown while it runs.
                            HashMap<String, String> param_data = new HashMap<>();
                            param_data.put("url", getString(R.string.help) + "toko/ulasan/hapus_testimoni.php");
                            param_data.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                            param_data.put("id_user", id_user);
                            OkhttpRequester requester = new OkhttpRequester(getActivity(), param_data, 4, TestimoniToko.this);
                            GueUtils.showSimpleProgressDialog(getActivity());


                            dialog.dismiss();
                        }
                    }).setNegativeButton("Batal", null)
                    .setIcon(R.drawable.ic_warning_48px)
                    .show();

        }



    }

    @Override
    public void onTimeOut(int request_code) {
        // A further page only drops its placeholder and allows another attempt.
        if (request_code == 2) {
            // Undoes the step taken in onLoadMore. For example, a timed-out request for 20 sets
            // sort back to 10, so the next onLoadMore asks for 20 again.
            sort = sort - 10;
            recycleTestimoni.removeNull();
            infiniteScrollRecycle.setLoaded();
            return;
        }

    }

    @Override
    public void onLoadMore() {
        // The loading row is posted to the list's message queue rather than inserted during this
        // call.
        rv_ulasan.post(new Runnable() {
            @Override
            public void run() {
                recycleTestimoni.addNullData();
            }
        });

        // The request itself waits 1200 ms, and the loading row stays visible in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped once the fragment has left the screen, when getString would throw.
                if (isAdded()) {
                    // next page offset
                    sort = sort + 10;
                    HashMap<String, String> param_data = new HashMap<>();
                    param_data.put("url", getString(R.string.help) + "toko/ulasan/get_semua_testimoni.php");
                    param_data.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                    // Offsets grow in steps of 10: 0 for the first page, then 10, 20 and so on;
                    // onTimeOut takes a step back.
                    param_data.put("sort", String.valueOf(sort));
                    OkhttpRequester requester = new OkhttpRequester(getActivity(), param_data, 2, TestimoniToko.this);
                }
            }
        }, 1200);
    }
}
