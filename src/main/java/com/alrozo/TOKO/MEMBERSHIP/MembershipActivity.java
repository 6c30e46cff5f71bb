/*
 * Loads a store's membership levels from the server, shows them as cards, and limits adding new
 * levels by the user's plan. get_Membership shows a shimmer placeholder and starts an HTTP request
 * with task code 1. The reply comes back through onTaskCompleted, and addData parses it into
 * List_Membership rows, saves an id/name JSON array through GueUtils, binds a fresh
 * Recycle_Membership and wires the add button. DialogAddMembership is opened both to add a level
 * and to edit a tapped one, and reports back through onMembershipAdded, which reloads the whole
 * list. onActivityResult hands results to the fragment tagged "geticon" while it is visible.
 */
package com.alrozo.TOKO.MEMBERSHIP;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.PricingActivity;
import com.alrozo.R;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for its own HTTP request and as the callback target for
 * DialogAddMembership.
 */
public class MembershipActivity extends AppCompatActivity implements com.alrozo.AsyncTaskCompleteListener, OnMembershipAdded {
    ShimmerRecyclerView rvView;
    LinearLayout Membership_nodata;

    private Recycle_Membership adapter;
    /**
     * Replaced with a new list on every load, so it always holds only the latest server response;
     * ShowDialog treats null as not yet loaded.
     */
    private ArrayList<List_Membership> listdataArray;
    FloatingActionButton fab_Membership;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Membership_nodata = (LinearLayout) findViewById(R.id.membership_nodata);
        rvView = (ShimmerRecyclerView) findViewById(R.id.rv_membership);
        fab_Membership = findViewById(R.id.fab_membership);
        // The add button gets no click listener until addData runs, so tapping it before the first
        // response does nothing.
        get_Membership();
    }

    private void get_Membership() {

        // The placeholder stays visible until addData calls hideShimmerAdapter.
        rvView.showShimmerAdapter();
        Map<String, String> initData = new HashMap<>();
        initData.put("url", getString(R.string.endpoint) + "toko/membership/get_membership.php");
        // Task code 1 is the value onTaskCompleted switches on to route this response to addData.
        HttpRequesterNew get_Membership = new HttpRequesterNew(this, initData, 1, this);
    }

    @Override
    public void onTaskCompleted(String result, int TaskCode) {
        // Visibility is reset on every reply; addData makes the no-data view visible again when
        // the status is not "ok".
        rvView.setVisibility(View.VISIBLE);
        Membership_nodata.setVisibility(View.GONE);

        // Only task code 1 is handled; any other code changes visibility and nothing else.
        switch (TaskCode) {
            case 1:
                addData(result);
                break;
        }
    }

    private void addData(String result) {
        try {
            // A fresh list means a reload after adding a level replaces the rows instead of
            // appending to them.
            listdataArray = new ArrayList<>();
            JSONObject res = new JSONObject(result);
            // Collects just id and name per level, for example
            // [{"id_ship":"3","nama_ship":"Gold"}], for GueUtils.setMembershipName.
            JSONArray isi=new JSONArray();
            // optString gives "" for a missing status, so any reply without status "ok" takes the
            // no-data branch with an empty list.
            if (res.optString("status").equals("ok")) {
                JSONArray ship_data = res.getJSONArray("data");
                for (int i = 0; i < ship_data.length(); i++) {
                    JSONObject each_data = ship_data.getJSONObject(i);
                    JSONObject item=new JSONObject();
                    item.put("id_ship",each_data.optString("id_ship"));
                    item.put("nama_ship",each_data.optString("nama_ship"));
                    isi.put(item);
                    // Missing string fields become "", and a missing default_ship becomes 0.
                    listdataArray.add(new List_Membership(
                            each_data.optString("id_ship"),
                            each_data.optString("nama_ship"),
                            each_data.optString("data_ship"),
                            each_data.optString("icon_ship"),
                            each_data.optInt("default_ship", 0))
                    );
                }
            } else {
                // The empty list is still bound below, so the recycler shows no rows under this
                // message.
                Membership_nodata.setVisibility(View.VISIBLE);
            }

            // Runs on both branches; when the status is not "ok", the saved value is the empty
            // array "[]".
            GueUtils.setMembershipName(this, isi.toString());
            adapter = new Recycle_Membership(this, listdataArray);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            rvView.setLayoutManager(layoutManager);
            rvView.setHasFixedSize(true);
            rvView.setAdapter(adapter);
            // The shimmer is hidden only after the real adapter is in place.
            rvView.hideShimmerAdapter();
            adapter.notifyDataSetChanged();
            // The listener is set again on each load, so the limit checks below always read the
            // current listdataArray.
            fab_Membership.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plan limits: "free" cannot add at all; "lite", "pro" and "bisnis" allow 2, 8
                    // and 16 levels. For example, on "pro" with 8 levels, 8 >= 8 shows the upgrade
                    // dialog, while with 7 levels the add dialog opens. Any other plan value does
                    // nothing.
                    String tipe=GueUtils.tipePremium(MembershipActivity.this);
                    if(tipe.equals("free")){
                        new AlertDialog.Builder(MembershipActivity.this)
                                .setMessage("Fitur ini dapat digunakan pada paket LITE, PRO, BISNIS")
                                .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent act=new Intent(MembershipActivity.this, PricingActivity.class);
                                        startActivity(act);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(true).show();
                    }else if(tipe.equals("lite")) {
                        if (listdataArray.size() >= 2) {
                            premium("Lite", "2");
                        } else {
                            ShowDialog();
                        }
                    }else if(tipe.equals("pro")){
                        if (listdataArray.size() >= 8) {
                            premium("Pro", "8");
                        } else {
                            ShowDialog();
                        }
                    }else if(tipe.equals("bisnis")){
                        if (listdataArray.size() >= 16) {
                            premium("Bisnis", "16");
                        } else {
                            ShowDialog();
                        }
                    }

                }
            });

        } catch (Exception e) {
            // Any exception during parsing or binding, such as a reply that is not JSON, ends in
            // the generic failure handler.
            GueUtils.gagalUmum(MembershipActivity.this);
        }
    }

    /**
     * Opens the add dialog with the current list, or shows an error toast if no list has been
     * loaded.
     */
    private void ShowDialog() {
        if (listdataArray==null){
            Toasty.error(this,"Data gagal dimuat, coba buka ulang halaman ini",Toast.LENGTH_LONG).show();
        }else {
            DialogAddMembership dialogAddMembership = new DialogAddMembership();
            dialogAddMembership.setOnMembershipAdded(this);
            // The dialog gets the same list object the adapter shows, so it sees the levels that
            // are already on screen.
            dialogAddMembership.setListdataArray(listdataArray);
            dialogAddMembership.show(getSupportFragmentManager(), "addmember");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // pass the result on to the icon picker fragment while it is shown
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("geticon");
        // Only a fragment that is currently shown gets the result; a missing or hidden one is
        // skipped.
        if (fragment != null && fragment.isVisible()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * paket and limit are used only in the message text. The dialog cannot be cancelled, so the
     * user must pick one of the two buttons.
     */
    private void premium(String paket, String limit) {
        new AlertDialog.Builder(this)
                .setMessage("Maksimal Level Membership untuk paket " + paket + " adalah " + limit + " Level.")
                .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent act=new Intent(MembershipActivity.this, PricingActivity.class);
                        startActivity(act);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen; the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A timeout leaves the screen as it is, so the shimmer placeholder stays shown.
     */
    @Override
    public void onTimeOut(int TaskCode) {

    }

    @Override
    public void onMembershipAdded() {
        get_Membership();
    }
    /**
     * Holds the list reference it was built with; addData creates a new adapter for each load
     * instead of updating this one.
     */
    class Recycle_Membership extends RecyclerView.Adapter<Recycle_Membership.ViewHolder> {
        private ArrayList<List_Membership> list_memberships;
        private Activity activity;

        public Recycle_Membership(Activity activity, ArrayList<List_Membership> list_memberships) {
            this.activity = activity;
            this.list_memberships = list_memberships;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_membership, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            holder.txt_list_ship.setText(list_memberships.get(position).getNama_ship());
            // The icon is hidden when it is empty or the text "null", which is what optString can
            // return for a JSON null.
            if (list_memberships.get(position).getIcon_ship().equals("null")||
                    list_memberships.get(position).getIcon_ship().equals(""))
                holder.img_list_ship.setVisibility(View.GONE);
            else {
                holder.img_list_ship.setVisibility(View.VISIBLE);
                // Shows a progress drawable while Picasso loads the icon URL.
                Picasso.with(activity)
                        .load(list_memberships.get(position).getIcon_ship())
                        .placeholder(R.drawable.progress_image)
                        .into(holder.img_list_ship);
            }

            try {
                // data_ship is itself a JSON string of benefits. If it fails to parse, the
                // exception skips the checkboxes and the click listener for this card, but the
                // name and icon are already set.
                JSONObject manfaat = new JSONObject(list_memberships.get(position).getData_ship());
                Boolean visible=false;
                // Every benefit row is hidden first because holders are recycled, so rows shown
                // for an earlier item would otherwise stay visible. check_list_ship3 is never
                // changed here.
                holder.check_list_ship1.setVisibility(View.GONE);
                holder.check_list_ship2.setVisibility(View.GONE);
                holder.check_list_ship4.setVisibility(View.GONE);
                holder.check_list_ship5.setVisibility(View.GONE);
                holder.check_list_ship7.setVisibility(View.GONE);
                if (manfaat.has("produk")) {
                    JSONObject produk = manfaat.getJSONObject("produk");
                    // "fix" means a fixed amount formatted by GueUtils.getAngkaHarga; any other
                    // tipe1 value is shown as a percent. For example, nilai "10" with no tipe1
                    // reads "Pengurangan harga produk : 10%".
                    if (produk.optString("tipe1").equals("fix")) {
                        holder.check_list_ship1.setText("Pengurangan harga produk : " + GueUtils.getAngkaHarga(produk.optString("nilai")));
                    } else {
                        holder.check_list_ship1.setText("Pengurangan harga produk : " + produk.optString("nilai") + "%");
                    }
                    holder.check_list_ship1.setVisibility(View.VISIBLE);
                    visible=true;
                }
                if (manfaat.has("ongkir")) {
                    JSONObject ongkir = manfaat.getJSONObject("ongkir");
                    if (ongkir.optString("tipe1").equals("fix")) {
                        holder.check_list_ship2.setText("Pengurangan Ongkir : " + GueUtils.getAngkaHarga(ongkir.optString("nilai")));
                    } else {
                        holder.check_list_ship2.setText("Pengurangan Ongkir : " + ongkir.optString("nilai") + "%");
                    }
                    holder.check_list_ship2.setVisibility(View.VISIBLE);
                    visible=true;
                }
                // For batasi_kirim and batasi_kategori only the key's presence matters, whereas
                // reseller must be the boolean true.
                if (manfaat.has("batasi_kirim")) {
                    holder.check_list_ship4.setVisibility(View.VISIBLE);
                    visible=true;
                }
                if (manfaat.has("batasi_kategori")) {
                    holder.check_list_ship5.setVisibility(View.VISIBLE);
                    visible=true;
                }
                if (manfaat.optBoolean("reseller",false)){
                    holder.check_list_ship7.setVisibility(View.VISIBLE);
                    visible=true;
                }

                // check_list_ship6 is shown only when none of the five benefit rows above became
                // visible.
                if (visible){
                    holder.check_list_ship6.setVisibility(View.GONE);
                }else{
                    holder.check_list_ship6.setVisibility(View.VISIBLE);
                }

                // Tapping a card opens the same dialog as adding a level, then switches it to edit
                // this level through setEditShip.
                holder.card_membership.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogAddMembership dialogAddMembership=new DialogAddMembership();
                        dialogAddMembership.setOnMembershipAdded(MembershipActivity.this);
                        dialogAddMembership.setListdataArray(list_memberships);
                        dialogAddMembership.show(getSupportFragmentManager(),"addmember");
                        // getAdapterPosition reads the holder's current position at click time,
                        // because position was fixed when the holder was bound.
                        dialogAddMembership.setEditShip(list_memberships.get(holder.getAdapterPosition()).getId_ship());
                    }
                });
            } catch (Exception e) {

            }


        }

        @Override
        public int getItemCount() {
            // Counts the list passed to the constructor.
            return list_memberships.size();
        }


        /**
         * Looks up the card's views once per holder. check_list_ship6 is a plain TextView, while
         * the benefit rows are CheckBoxes.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView txt_list_ship;
            ImageView img_list_ship;
            CheckBox check_list_ship1, check_list_ship2, check_list_ship3, check_list_ship4, check_list_ship5,check_list_ship7;
            TextView check_list_ship6;
            CardView card_membership;
            public ViewHolder(View v) {
                super(v);
                txt_list_ship = (TextView) v.findViewById(R.id.txt_list_ship);
                img_list_ship = (ImageView) v.findViewById(R.id.img_list_ship);
                check_list_ship1 = (CheckBox) v.findViewById(R.id.check_list_ship1);
                check_list_ship2 = (CheckBox) v.findViewById(R.id.check_list_ship2);
                check_list_ship3 = (CheckBox) v.findViewById(R.id.check_list_ship3);
                check_list_ship4 = (CheckBox) v.findViewById(R.id.check_list_ship4);
                check_list_ship5 = (CheckBox) v.findViewById(R.id.check_list_ship5);
                check_list_ship6=(TextView)v.findViewById(R.id.check_list_ship6);
                check_list_ship7=(CheckBox) v.findViewById(R.id.check_list_ship7);


                card_membership = (CardView) v.findViewById(R.id.card_membership);

            }
        }

    }


    /**
     * One level as parsed by addData; data_ship keeps the raw benefits JSON text, which is parsed
     * again on each bind.
     */
    class List_Membership {
        public String getId_ship() {
            return id_ship;
        }

        public String getNama_ship() {
            return nama_ship;
        }

        public String getData_ship() {
            return data_ship;
        }

        public String getIcon_ship() {
            return icon_ship;
        }

        public Integer getDefault_ship() {
            return default_ship;
        }

        String id_ship;
        String nama_ship;
        String data_ship;
        String icon_ship;
        Integer default_ship;

        public List_Membership(String id_ship, String nama_ship, String data_ship, String icon_ship, Integer default_ship) {
            this.id_ship = id_ship;
            this.nama_ship = nama_ship;
            this.data_ship = data_ship;
            this.icon_ship = icon_ship;
            this.default_ship = default_ship;
        }
    }
}
