/*
 * Shows the member list in a ShimmerRecyclerView, loaded from the member endpoint page by page:
 * getData starts a fresh load that replaces the rows, while onLoadMore, called by the scroll
 * listener, appends the next page behind a null loading row. Search, filter and sort live in
 * fields that every request sends, so each dialog just updates them and calls getData again. The
 * option menu switches between the search menu and a bulk-action mode, where the checked rows go
 * to AksiBulkMember and the list reloads afterwards. Replies come back through onTaskCompleted or
 * onTimeOut and are routed by request id.
 */
package com.alrozo.TOKO.MEMBER;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.InfiniteScrollRecycle;
import com.alrozo.R;
import com.alrozo.TOKO.TRANSAKSI.DETAIL_TRANSAKSI.OnGeneralActionListener;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Member list screen with paged loading, search, filter, sort and bulk actions. Request id 1 loads
 * the first page and replaces the list; request id 3 (13, 23, ... after reloads) loads the next
 * page and appends to it.
 */
public class MemberActivity extends AppCompatActivity implements AsyncTaskCompleteListener, InfiniteScrollRecycle.OnLoadMoreListener {

    /**
     * Rows of the list, handed out live by getListdataArray; while a next page is pending its last
     * entry is a null standing for the loading row, so code walking it must skip nulls.
     */
    private ArrayList<list_member> listdataArray;
    private Recycler_Member adapter;
    /**
     * Scroll listener built with this activity as its OnLoadMoreListener; it is told setLoaded
     * after each page and addEndOfRequests once the server answers with a non-ok status.
     */
    InfiniteScrollRecycle infiniteScrollListener;
    ShimmerRecyclerView rvView;
    LinearLayout no_data;
    /**
     * Chosen bulk action, or null in normal mode; it decides which menu onCreateOptionsMenu
     * inflates and is read back through getAksiSelected.
     */
    AksiSelected aksiSelected;

    /**
     * Offset of the page asked: 0 for a fresh load, raised by 10 for each next page and lowered by
     * 10 again when that request times out.
     */
    int sort = 0;
    /**
     * Position picked in the sort dialog, sent with every request and kept across reloads.
     */
    int tipe_sort = 0;
    /**
     * Active filter with keys email, hp and akun (spinner positions) and membership (an id); when
     * empty it is left out of requests.
     */
    JSONObject list_filter = new JSONObject();
    /** The search of the list shown, also sent for its next pages; null when there is none. */
    String cari;
    /**
     * Counts fresh loads. A next page is asked with request code 3 + 10 * this count, so a reply
     * meant for an earlier list is told apart and dropped.
     */
    int muat_ulang = 0;

    /**
     * Sets up the layout manager shared by the list and the scroll listener, then starts the first
     * load; the listener must exist before getData, which calls removeEndOfRequests on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        list_filter = new JSONObject();

        rvView = findViewById(R.id.rv_member);
        no_data = findViewById(R.id.member_nodata);

        listdataArray = new ArrayList<>();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        adapter = new Recycler_Member(this);

        rvView.setLayoutManager(mLayoutManager);
        infiniteScrollListener = new InfiniteScrollRecycle(mLayoutManager, this);
        rvView.addOnScrollListener(infiniteScrollListener);
        rvView.setHasFixedSize(false);
        rvView.setAdapter(adapter);
        getData();
    }

    /**
     * Fresh load with no search, used after filter, sort, bulk action or a returning screen; it
     * drops any earlier search.
     */
    private void getData(){
        getData(null);
    }

    /**
     * Starts a fresh first-page load as request 1 and stores the search so later pages repeat it;
     * raising muat_ulang first turns any next page still in flight into a stale reply.
     */
    private void getData(String cari){
        this.cari = cari;
        muat_ulang++;
        // Paging may have reached its end on the old list, and the new list must be able to page
        // again.
        infiniteScrollListener.removeEndOfRequests();

        no_data.setVisibility(View.GONE);
        rvView.showShimmerAdapter();

        // Fresh loads always start at offset 0.
        sort = 0;

        Map<String, String> params = new HashMap<>();

        String url = getString(R.string.endpoint)+"toko/member/get_data.php";

        params.put("url", url);
        params.put("sort", String .valueOf(sort));
        // The filter goes out only when at least one key is set.
        if(list_filter.length() > 0){
            params.put("list_filter", list_filter.toString());
        }

        if(cari != null){
            params.put("cari", cari);
        }

        params.put("tipe_sort", String.valueOf(tipe_sort));

        new HttpRequesterNew(MemberActivity.this, params, 1, MemberActivity.this);
    }

    /**
     * A next-page timeout for the current list undoes its offset step and its loading row, so
     * scrolling can retry the same page; stale ones are ignored. A first-page timeout swaps the
     * list for the no-data view.
     */
    @Override
    public void onTimeOut(int id) {
        GueUtils.gagalGambar(this);
        if (id % 10 == 3) {
            if (id != 3 + 10 * muat_ulang) return;
            // Undo the +10 made in onLoadMore so a retry asks the same offset: 10 rose to 20 for
            // the request and goes back to 10.
            sort-=10;
            // Only a trailing null is removed, so a real row is never dropped here.
            if (!listdataArray.isEmpty() && listdataArray.get(listdataArray.size() - 1) == null) {
                listdataArray.remove(listdataArray.size() - 1);
                // After removal the size equals the old last index, e.g. 21 entries drop to 20 and
                // position 20 is reported.
                adapter.notifyItemRemoved(listdataArray.size());
            }
            infiniteScrollListener.setLoaded();
            return;
        }
        no_data.setVisibility(View.VISIBLE);
        rvView.setVisibility(View.GONE);
    }

    /**
     * Any reply shows the list again in case a timeout had hidden it; id 1 goes to addData and a
     * current next-page reply to data_sort.
     */
    @Override
    public void onTaskCompleted(String result, int id) {
        no_data.setVisibility(View.GONE);
        rvView.setVisibility(View.VISIBLE);

        if (id == 1){
            addData(result);
        }else if(id % 10 == 3){
            if (id != 3 + 10 * muat_ulang) return;
            data_sort(result);
            // Re-armed only after the new rows are in, so the next onLoadMore sees the real size.
            infiniteScrollListener.setLoaded();
        }
    }

    /**
     * Replaces all rows with the first page. The list is cleared before parsing, so a non-ok
     * status leaves it empty under the no-data view, and the scroll listener is re-armed only on
     * an ok status.
     */
    private void addData(String result){
        try {
            listdataArray.clear();

            JSONObject obj = new JSONObject(result);
            if(obj.optString("status").equals("ok")){
                JSONArray data = obj.getJSONArray("data");

                for (int i = 0; i < data.length(); i++) {
                    JSONObject json = data.getJSONObject(i);
                    listdataArray.add(new list_member(json.optString("id_user"),
                            json.optString("nama_user"),
                            json.optString("email_user"),
                            json.optString("tanggal_lahir"),
                            json.optString("jenis_kelamin"),
                            json.optString("nomor_telepon"),
                            json.optString("foto_profil"),
                            json.optString("status_akun"),
                            json.optString("status_referral")
                        ));
                }

                infiniteScrollListener.setLoaded();
            }else{
                no_data.setVisibility(View.VISIBLE);
            }

            adapter.notifyDataSetChanged();
            // Reached on both the ok and the no-data path, so the shimmer goes away in either
            // case.
            rvView.hideShimmerAdapter();
        }catch (JSONException e) {
            GueUtils.gagalUmum(this);
            e.printStackTrace();
        }
    }

    /**
     * Returns the field itself, so changes made through it reach this screen's rows directly.
     */
    public ArrayList<list_member> getListdataArray(){
        return listdataArray;
    }

    /**
     * Mode items set aksiSelected and call invalidateOptionsMenu, which rebuilds the menu as the
     * confirm menu, then rebind all rows for the new mode; cancel also unchecks every row. The
     * result of super is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            finish();
        }else if(id == R.id.filter_member){
            showDialogFilterMember();
        }else if(id == R.id.sort_member){
            showDialogSort();
        }else if(id == R.id.menu_ubah_statusmember){
            aksiSelected = AksiSelected.status_akun;
            invalidateOptionsMenu();
            adapter.notifyDataSetChanged();
        }else if(id == R.id.menu_ubah_membership){
            aksiSelected = AksiSelected.membership;
            invalidateOptionsMenu();
            adapter.notifyDataSetChanged();
        }else if(id == R.id.menu_hapus_member){
            aksiSelected = AksiSelected.hapus;
            invalidateOptionsMenu();
            adapter.notifyDataSetChanged();
        }else if(id == R.id.menu_aksibulk_batal){
            aksiSelected = null;
            clearSelected();
            invalidateOptionsMenu();
            adapter.notifyDataSetChanged();
        }else if(id == R.id.menu_aksibulk_ok){
            showAksiBulk();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Goes on only in a bulk mode with at least one checked row; both failures give the same
     * warning. Once the dialog's listener fires, the screen leaves bulk mode, unchecks the rows
     * and reloads from the first page.
     */
    private void showAksiBulk(){
        if(aksiSelected != null){
            if(!getCheckedList().isEmpty()){
                AksiBulkMember aksiBulkMember = new AksiBulkMember(this, aksiSelected);
                aksiBulkMember.initialize();
                aksiBulkMember.setList_member(getCheckedList());
                aksiBulkMember.setOnGeneralActionListener(new OnGeneralActionListener() {
                    @Override
                    public void onGeneralActionSet(boolean success) {
                        aksiSelected = null;
                        clearSelected();
                        // Rebuilds the menu as the search menu now that aksiSelected is null.
                        invalidateOptionsMenu();

                        Toasty.success(MemberActivity.this, "Data berhasil diupdate", Toast.LENGTH_LONG).show();
                        getData();
                    }
                });
                aksiBulkMember.show();
            }else{
                Toasty.warning(this, "Belum ada data terpilih", Toast.LENGTH_LONG).show();
            }
        }else{
            Toasty.warning(this, "Belum ada data terpilih", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inflates the confirm menu while a bulk action is picked, else the search menu;
     * invalidateOptionsMenu in the handlers switches between the two.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(aksiSelected != null){
            getMenuInflater().inflate(R.menu.menu_confirm_aksibulk, menu);
        }else{
            getMenuInflater().inflate(R.menu.cari_menu, menu);
            MenuItem m = menu.findItem(R.id.cari);
            SearchView searchView = (SearchView) m.getActionView();
            searchView.setQueryHint("Nama atau Email Member...");
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String cari) {
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String cari) {
                    // Spaces are not counted: "a b" counts 2 and is refused, and returning true
                    // marks the submit as handled.
                    if (cari.replace(" ", "").length() < 3) {
                        Toasty.info(MemberActivity.this, "Minimal 3 Karakter", Toast.LENGTH_LONG, true).show();
                        return true;
                    }else{
                        // The search then stays set for every next page until a plain getData
                        // clears it.
                        getData(cari);
                        return false;
                    }
                }
            });
        }
        return true;
    }

    /**
     * Any result with RESULT_OK from a request code other than 923 reloads the list from the first
     * page without a search.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 923) {
            if (resultCode == RESULT_OK) {
                getData();
            }
        }
    }

    /**
     * Asks the next page only when the row count is even, e.g. 20 rows pass while 21, which
     * include the loading row, do not. The loading row is appended on the view's queue and the
     * request waits 1200 ms; gen records which list it was meant for.
     */
    @Override
    public void onLoadMore() {
        if (listdataArray.size() % 2 == 0){
            rvView.post(new Runnable() {
                public void run() {
                    // The null renders as the loading row and is removed again by data_sort or
                    // onTimeOut.
                    listdataArray.add(null);
                    adapter.notifyItemInserted(listdataArray.size() - 1);
                }
            });

            final int gen = muat_ulang;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A fresh load during the delay means this page belongs to an old list, so no
                    // request is sent.
                    if (gen != muat_ulang) return;
                    // Offsets run 0, 10, 20 and so on.
                    sort+=10;
                    Map<String, String> params = new HashMap<>();

                    String url = getString(R.string.endpoint)+"toko/member/get_data.php";

                    params.put("url", url);
                    params.put("sort", String .valueOf(sort));
                    if(list_filter.length() > 0){
                        params.put("list_filter", list_filter.toString());
                    }
                    if(cari != null){
                        params.put("cari", cari);
                    }
                    params.put("tipe_sort", String.valueOf(tipe_sort));

                    // The request code ties the reply to gen, e.g. gen 2 gives 23.
                    new HttpRequesterNew(MemberActivity.this, params, 3 + 10 * gen, MemberActivity.this);
                }
            }, 1200);
        }
    }

    /**
     * Appends a next page. Its first step drops the last entry, so the trailing loading row must
     * be present. Entries whose status is none are skipped, and a non-ok reply tells the scroll
     * listener that paging has ended.
     */
    private void data_sort(String result){
        listdataArray.remove(listdataArray.size() - 1);
        adapter.notifyItemRemoved(listdataArray.size());

        try {
            JSONObject obj = new JSONObject(result);
            if(obj.optString("status").equals("ok")){
                JSONArray data = obj.getJSONArray("data");

                for (int i = 0; i < data.length(); i++) {
                    JSONObject json = data.getJSONObject(i);
                    if(!json.optString("status").equals("none")){
                        listdataArray.add(new list_member(json.optString("id_user"),
                                json.optString("nama_user"),
                                json.optString("email_user"),
                                json.optString("tanggal_lahir"),
                                json.optString("jenis_kelamin"),
                                json.optString("nomor_telepon"),
                                json.optString("foto_profil"),
                                json.optString("status_akun"),
                                json.optString("status_referral")
                        ));
                    }
                }
            }else{
                infiniteScrollListener.addEndOfRequests();
            }

            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            Toasty.warning(this, "Terjadi kesalahan saat mengambil data", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the filter dialog, preselects its spinners from list_filter and, on apply, rebuilds
     * list_filter from the spinners and reloads. Position 0 of each spinner, Semua, means no
     * filter and leaves its key out.
     */
    private void showDialogFilterMember(){
        final Dialog dialog = new Dialog(this);
        // Window features must be requested before setContentView, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View dialog_view = getLayoutInflater().inflate(R.layout.dialog_filter_member, null);
        dialog.setContentView(dialog_view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final Spinner spinner_member_filter_email = dialog_view.findViewById(R.id.spinner_member_filter_email);
        final Spinner spinner_member_filter_hp = dialog_view.findViewById(R.id.spinner_member_filter_hp);
        final Spinner spinner_member_filter_membership = dialog_view.findViewById(R.id.spinner_member_filter_membership);
        final Spinner spinner_member_filter_statusakun = dialog_view.findViewById(R.id.spinner_member_filter_statusakun);

        String[] list_vervikasi = new String[]{
                "Semua",
                "Sudah Verifikasi",
                "Belum Verifikasi"
        };

        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,list_vervikasi);
        spinner_member_filter_email.setAdapter(adapter);
        // The phone spinner gets its own adapter with the same three choices.
        spinner_member_filter_hp.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,list_vervikasi));

        String[] list_statusakun = new String[]{
                "Semua",
                "Aktif",
                "Tidak Aktif",
                "Menunggu Moderasi"
        };

        ArrayAdapter<String> adapter_statusakun =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,list_statusakun);

        spinner_member_filter_statusakun.setAdapter(adapter_statusakun);

        ArrayAdapter<String> adapter_membership =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,getListMembership());

        spinner_member_filter_membership.setAdapter(adapter_membership);

        Button btn_kembali = dialog_view.findViewById(R.id.btn_kembali_member);
        btn_kembali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Restores the last applied filter; email, hp and akun are stored as positions, while
        // membership is stored as an id and mapped back by getMembershipSelection.
        if(list_filter.length() > 0){
            if(list_filter.has("email")){
                spinner_member_filter_email.setSelection(list_filter.optInt("email"), false);
            }

            if(list_filter.has("hp")){
                spinner_member_filter_hp.setSelection(list_filter.optInt("hp"), false);
            }

            if(list_filter.has("membership")){
                spinner_member_filter_membership.setSelection(getMembershipSelection(list_filter.optInt("membership")));
            }

            if(list_filter.has("akun")){
                spinner_member_filter_statusakun.setSelection(list_filter.optInt("akun"), false);
            }
        }

        Button btn_filter = dialog_view.findViewById(R.id.btn_filter_member);
        btn_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Starting from an empty object means that setting every spinner to Semua
                    // removes the filter entirely.
                    list_filter = new JSONObject();
                    if(spinner_member_filter_email.getSelectedItemPosition() != 0){
                        list_filter.put("email", spinner_member_filter_email.getSelectedItemPosition());
                    }

                    if(spinner_member_filter_hp.getSelectedItemPosition() != 0){
                        list_filter.put("hp", spinner_member_filter_hp.getSelectedItemPosition());
                    }

                    if(spinner_member_filter_membership.getSelectedItemPosition() != 0){
                        // Stores the membership id, not the position, e.g. position 2 stores the
                        // id of the second membership entry.
                        list_filter.put("membership", id_membership(spinner_member_filter_membership.getSelectedItemPosition()));
                    }

                    if(spinner_member_filter_statusakun.getSelectedItemPosition() != 0){
                        list_filter.put("akun", spinner_member_filter_statusakun.getSelectedItemPosition());
                    }

                    getData();

                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.show();
    }

    /**
     * Picking an entry stores its index, 0 to 3, as tipe_sort and reloads from the first page;
     * e.g. Saldo - Terbesar sends 2.
     */
    private void showDialogSort(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Urutkan Member");

        final List<String> myList = new ArrayList<>();
        myList.add("Tanggal daftar - Terbaru");
        myList.add("Tanggal daftar - Terlama");
        myList.add("Saldo - Terbesar");
        myList.add("Saldo - Terrendah");

        builder.setItems(myList.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tipe_sort = which;
                getData();
            }
        });
        builder.show();
    }

    /**
     * Names for the membership spinner: Semua at 0, then the entries in GueUtils order, so
     * position i+1 is entry i, the same layout id_membership and getMembershipSelection use.
     * Returns null if reading the entries throws.
     */
    private ArrayList<String> getListMembership(){
        try{
            ArrayList<String> list = new ArrayList<>();
            list.add("Semua");

            JSONArray jsonArray = GueUtils.getMembershipName(this);
            if(jsonArray != null){
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    list.add(jsonObject.optString("nama_ship"));
                }
            }

            return list;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Maps a spinner position to the id at the same place in a parallel list with Semua at 0;
     * returns null when the position is past the end or reading fails.
     */
    private String id_membership(int selectedPosition){
        try{
            ArrayList<String> list = new ArrayList<>();
            list.add("Semua");

            JSONArray jsonArray = GueUtils.getMembershipName(this);
            if(jsonArray != null){
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    list.add(jsonObject.optString("id_ship"));
                }
            }

            if(list.size() > selectedPosition){
                return list.get(selectedPosition);
            }
        }catch (Exception ignored){
        }

        return null;
    }

    /**
     * Reverse of id_membership: finds the entry with this id and returns its index + 1 to step
     * over Semua, or 0 when none matches or reading fails.
     */
    private int getMembershipSelection(int id_membership){
        try {
            JSONArray jsonArray = GueUtils.getMembershipName(this);
            if(jsonArray != null){
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if(jsonObject.optInt("id_ship") == id_membership){
                        return i+1;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return 0;
    }

    public AksiSelected getAksiSelected(){
        return aksiSelected;
    }

    /**
     * Builds a new list of checked members on each call, skipping the null loading row.
     */
    protected ArrayList<list_member> getCheckedList(){
        ArrayList<list_member> checked = new ArrayList<>();
        for (list_member mb : getListdataArray()) {
            if (mb != null){
                if(mb.is_checked()) checked.add(mb);
            }
        }

        return checked;
    }

    /**
     * Unchecks every real row and skips the trailing null.
     */
    protected void clearSelected(){
        for(int i=0; i<listdataArray.size(); i++){
            if (listdataArray.get(i) != null) listdataArray.get(i).set_checked(false);
        }
    }
}
