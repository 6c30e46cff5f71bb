/*
 * Lists, reorders, deletes and adds the widgets of a store's website page. getdata posts the app
 * id to a server script, and a reply with request code 1 rebuilds listdataArray and the adapter
 * and arms the add button. The add button checks the plan's widget limit before offering four
 * widget-type dialogs. Dragging a row swaps entries in listdataArray; saving from the options
 * menu, or a delete reported through onSelectedData, sends every remaining id with its index as
 * its new order (request code 2), and a successful reply reloads the list. listdataArray is first
 * created by a code 1 reply, and adapter only when that reply holds widgets.
 */
package com.alrozo.TOKO.TAMPILAN.WEBSITE;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.OkhttpRequester;
import com.alrozo.PricingActivity;
import com.alrozo.R;
import com.alrozo.TOKO.TAMPILAN.InterfaceTampilan;
import com.alrozo.TOKO.TAMPILAN.TampilanActivity;
import com.alrozo.TOKO.TAMPILAN.list_tampilan;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the InterfaceTampilan callback for widget changes and as the listener for both server
 * requests, told apart by request code 1 (load) and 2 (save order).
 */
public class TampilanWebsiteFragment extends Fragment implements InterfaceTampilan, AsyncTaskCompleteListener{
    ShimmerRecyclerView recycle_tampilan;
    LinearLayout tam_nodata;
    FloatingActionButton add_fab_tampilan;
    /**
     * List order is display order: on save, each entry's index becomes its stored order, so drags
     * and deletes must change this list and not only the views.
     */
    private ArrayList<list_tampilan> listdataArray;
    /**
     * Replaced by a new adapter on every code 1 reply that holds widgets, so each reload wraps the
     * fresh listdataArray.
     */
    public Recycler_TampilanWebsite adapter;
    /**
     * Borrowed from the host TampilanActivity and used to show the widget dialogs from the add
     * menu.
     */
    FragmentManager fragmentManager;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_tampilan, container, false);
        recycle_tampilan = (ShimmerRecyclerView) view.findViewById(R.id.recycle_tampilan);
        tam_nodata = (LinearLayout) view.findViewById(R.id.tam_nodata);
        add_fab_tampilan = (FloatingActionButton) view.findViewById(R.id.add_fab_tampilan);
        // The cast requires the host activity to be a TampilanActivity.
        fragmentManager = ((TampilanActivity)getActivity()).fragmentManager;

        // The callback supports drag-to-reorder only; it highlights the dragged card and gives a
        // short vibration when a drag starts.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Rows move only up and down, and swipe flags of 0 mean onSwiped is never
                // triggered.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                final int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Each call swaps just the two adapter positions it is given, so the backing list
                // stays in step with what is on screen before the adapter is told of the move.
                Collections.swap(listdataArray, fromPosition, toPosition);
                adapter.notifyItemMoved(fromPosition, toPosition);
                ((TampilanActivity)getActivity()).setPosisi(true);
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    // A short buzz as drag feedback when a drag starts. API 26 and later need
                    // VibrationEffect; older versions use the millisecond overload.
                    Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrate for 50 milliseconds
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        //noinspection deprecation
                        v.vibrate(50);
                    }
                    // The cast requires each row's root view to be a CardView; the grey set here
                    // is turned back to white in clearView when the drag ends.
                    CardView card = (CardView) viewHolder.itemView;
                    card.setCardBackgroundColor(Color.LTGRAY);
                }
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                CardView card = (CardView) viewHolder.itemView;
                card.setCardBackgroundColor(Color.WHITE);
                // The activity's options menu is rebuilt after every drop, so menu items can
                // reflect the moved order.
                getActivity().invalidateOptionsMenu();
            }
        });
        itemTouchHelper.attachToRecyclerView(recycle_tampilan);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the widgets once the host activity exists, since getdata uses getActivity and
        // string resources.
        getdata();
    }

    public void getdata(){
        // getString and getActivity need an attached fragment, so the request is skipped when the
        // fragment is not added.
        if(isAdded()){
            HashMap<String, String> params = new HashMap();
            params.put("url", getString(R.string.help) + "toko/tampilan/website/semua_tampilan.php");
            params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
            // Request code 1 routes the reply to the list-building branch of onTaskCompleted.
            new OkhttpRequester(getActivity(), params, 1, this);
        }
    }

    @Override
    public void onSelectedData(String response, String s) {
        // "hapus" means s holds the id of a deleted widget, which is removed locally before the
        // order is saved; any other response reloads the whole list from the server.
        if(response.equals("hapus")){
            setReorder(s);
        }else{
            getdata();
        }
    }

    @Override
    public void onTaskCompleted(String response, int requestCode) {
        if(requestCode == 1){
            // A new list replaces the old one even if parsing fails, so the drag callback and the
            // add-button limit then see this list.
            listdataArray = new ArrayList<>();
            try {
                JSONObject js = new JSONObject(response);
                js.toString().replace("\\","");
                JSONArray jsonArray = js.getJSONArray("data");

                // The server signals "no widgets" with a data array whose first entry has status
                // "none" (an empty array counts the same), so only index 0 is checked before the
                // whole array is read as widgets.
                if(jsonArray.length() > 0 && !jsonArray.getJSONObject(0).optString("status").equals("none")) {
                    tam_nodata.setVisibility(View.GONE);
                    JSONObject jo;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jo = jsonArray.getJSONObject(i);

                        // The fourth field is always "-", and optInt yields 0 when "urutan_web" is
                        // missing.
                        listdataArray.add(new list_tampilan(
                                jo.optString("id_tampilan_web"),
                                jo.optString("tipe_tampilan_web"),
                                jo.optString("nama_tampilan_web"),
                                "-",
                                jo.optInt("urutan_web"),
                                jo.optString("data_tampilan_web"),
                                jo.optString("data_setting")
                        ));
                    }

                    adapter = new Recycler_TampilanWebsite(getActivity(), listdataArray);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    recycle_tampilan.setLayoutManager(layoutManager);
                    recycle_tampilan.setHasFixedSize(true);
                    recycle_tampilan.setAdapter(adapter);
                }else{
                    tam_nodata.setVisibility(View.VISIBLE);
                    recycle_tampilan.hideShimmerAdapter();
                }

                // Attached again on every parsed code 1 reply, the empty case included; the
                // listener reads listdataArray at click time, so the limit counts the current
                // list.
                add_fab_tampilan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Boolean lanjutkan = true;

                        // Limits by plan are free 2, lite 4, pro 6 and bisnis 12; any other plan
                        // string passes every check. For example, a lite plan with 4 widgets shows
                        // premium("lite", 4) and never opens the add dialog.
                        if(GueUtils.tipePremium(getActivity()).equals("free")){
                            if(listdataArray.size() >= 2){
                                premium("free", 2);
                                lanjutkan = false;
                            }
                        }else if(GueUtils.tipePremium(getActivity()).equals("lite")){
                            if(listdataArray.size() >= 4){
                                premium("lite", 4);
                                lanjutkan = false;
                            }
                        } else if(GueUtils.tipePremium(getActivity()).equals("pro")){
                            if(listdataArray.size() >= 6){
                                premium("pro",6);
                                lanjutkan = false;
                            }
                        } else if(GueUtils.tipePremium(getActivity()).equals("bisnis")){
                            if(listdataArray.size() >= 12){
                                premium("bisnis", 12);
                                lanjutkan = false;
                            }else{
                                lanjutkan = true;
                            }
                        }

                        if(lanjutkan){
                            // Offers the four widget types; each choice opens its own dialog
                            // through fragmentManager and then closes this one.
                            final Dialog welcomep = new Dialog(getActivity());
                            welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            View prosesLayout = getLayoutInflater().inflate(R.layout.dialog_add_website_baru, null);
                            welcomep.setContentView(prosesLayout);
                            welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            CardView dialog_web_kategoriproduk = (CardView) prosesLayout.findViewById(R.id.card_web_kategoriproduk);
                            CardView cardview_web_kostum = (CardView) prosesLayout.findViewById(R.id.cardview_web_kostum);
                            CardView cardview_web_slide = (CardView) prosesLayout.findViewById(R.id.cardview_web_slide);
                            CardView cardview_web_unggulan = (CardView) prosesLayout.findViewById(R.id.cardview_web_unggulan);

                            cardview_web_unggulan.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The featured-widget type is blocked on the free plan; this
                                    // dialog stays open behind the upgrade prompt.
                                    if(GueUtils.tipePremium(getActivity()).equals("free")) {
                                        new AlertDialog.Builder(getActivity())
                                                .setMessage("Widget unggulan bisa di akses dengan paket Premium LITE, PRO dan BISNIS.")
                                                .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent tf = new Intent(getActivity(),PricingActivity.class);
                                                        startActivity(tf);
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setCancelable(false)
                                                .show();
                                    }else {
                                        new DialogProdukUnggulanWebsite().show(fragmentManager, "unggulan");
                                        welcomep.dismiss();
                                    }
                                }
                            });
                            dialog_web_kategoriproduk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new DialogKategoriWebsite().show(fragmentManager, "kategori");
                                    welcomep.dismiss();
                                }
                            });
                            cardview_web_kostum.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new DialogKostumWebsite().show(fragmentManager, "kostum");
                                    welcomep.dismiss();
                                }
                            });
                            cardview_web_slide.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new DialogSlideWebsite().show(fragmentManager, "slide");
                                    welcomep.dismiss();
                                }
                            });

                            welcomep.show();
                        }
                    }
                });
            } catch (JSONException e) {
                // A malformed reply shows the empty state; because the exception skips the
                // listener setup, the add button has no click listener after a failed first load.
                tam_nodata.setVisibility(View.VISIBLE);
                recycle_tampilan.hideShimmerAdapter();
                Toasty.error(getActivity(), "Coba buka ulang halaman ini", Toasty.LENGTH_LONG).show();
            }
        }else if(requestCode == 2){
            // The progress dialog shown by setReorder is removed before the isAdded check, so it
            // is dismissed even when the fragment is no longer attached.
            GueUtils.removeSimpleProgressDialog();
            if (!isAdded()) {
                return;
            }
            ((TampilanActivity)getActivity()).setPosisi(false);
            getActivity().invalidateOptionsMenu();
            // On success the list is fetched again, so the view shows the order as stored on the
            // server.
            if (GueUtils.cek_status(getActivity(), response)) {
                getdata();
                Toasty.success(getActivity(), "Perubahan urutan berhasil disimpan", Toasty.LENGTH_LONG).show();
            } else {
                Toasty.error(getActivity(), "Perubahan urutan gagal disimpan", Toasty.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onTimeOut(int requestCode) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home (up) button closes the whole activity.
        if(id == android.R.id.home){
            if(getActivity() != null && isAdded()){
                getActivity().finish();
            }
        } else if(id == R.id.simpan_barang){
            // Null means "save the current drag order with nothing removed".
            setReorder(null);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With a non-null id, every entry carrying that id is removed before the remaining order is
     * sent.
     */
    private void setReorder(String hapus){
        try {
            if(hapus != null) {
                ListIterator<list_tampilan> it = listdataArray.listIterator();
                // Removing through the iterator keeps the loop valid while entries are dropped.
                while (it.hasNext()) {
                    if (it.next().getId_tampilan().equals(hapus)) {
                        it.remove();
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            // When the list is empty, for example after deleting the last widget, no request is
            // sent and only the empty state is shown.
            if(!listdataArray.isEmpty()){
                JSONObject jo;
                JSONArray jsonArray = new JSONArray();
                for (int i = 0 ; i < listdataArray.size() ; i++){
                    jo = new JSONObject();
                    jo.put("id_tampilan", listdataArray.get(i).getId_tampilan());
                    // Orders are the 0-based list indexes, so three rows are sent as 0, 1 and 2
                    // whatever their old values were.
                    jo.put("urutan", i);
                    jsonArray.put(jo);
                }

                HashMap<String, String> params = new HashMap();
                params.put("url", getString(R.string.help) + "toko/tampilan/website/reorder.php");
                params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                params.put("urutan", jsonArray.toString());
                new OkhttpRequester(getActivity(), params, 2, this);
                // Shown after the request starts; the code 2 branch of onTaskCompleted removes it.
                GueUtils.showSimpleProgressDialog(getActivity());
            }else{
                tam_nodata.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
        }
    }
    private String cekOrientasi(String orientasi){
        String status;
        if(orientasi.equals("0")){
            status = "Horizontal";
        }else{
            status = "Vertikal";
        }
        return status;
    }

    /**
     * The bisnis plan is told only that the limit is reached; other plans see their limit in the
     * message and an option to open PricingActivity.
     */
    private void premium(String status, int max){
        if(status.equals("bisnis")){
            new AlertDialog.Builder(getActivity())
                    .setMessage("Maksimal widget telah terpenuhi.")
                    .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }else{
            new AlertDialog.Builder(getActivity())
                    .setMessage("Maksimal widget pada halaman webajah untuk paket "+status+" adalah "+max)
                    .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent tf = new Intent(getActivity(),PricingActivity.class);
                            startActivity(tf);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }
}
