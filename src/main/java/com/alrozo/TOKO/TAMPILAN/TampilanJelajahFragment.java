/*
 * Loads the widgets of the Jelajah page from the server, shows them in a list the user can reorder
 * by dragging, and posts the new order back. onActivityCreated calls getdata, which sends request
 * 1; its reply rebuilds listdataArray and the adapter, or shows the empty view, and arms the add
 * button. The add button checks the plan's widget cap, then opens a picker whose cards open one
 * dialog fragment each on the activity's fragmentManager. Dragging swaps entries in listdataArray
 * and flags the activity through setPosisi(true). The save menu item or a "hapus" callback runs
 * setReorder, which sends request 2; that reply clears the flag and, on success, reloads the list.
 */
package com.alrozo.TOKO.TAMPILAN;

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
import android.widget.Toast;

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

public class TampilanJelajahFragment extends Fragment implements InterfaceTampilan, AsyncTaskCompleteListener {
    public Recycler_Tampilan adapter;
    /**
     * Replaced by a fresh list on every load reply and handed to the adapter built in that reply.
     * Drag swaps, deletions, the plan caps and the order sent to the server all read or edit this
     * one list.
     */
    private ArrayList<list_tampilan> listdataArray;
    ShimmerRecyclerView recycle_tampilan;
    LinearLayout tam_nodata;
    FloatingActionButton add_fab_tampilan;
    FragmentManager fragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_tampilan, container, false);
        recycle_tampilan = view.findViewById(R.id.recycle_tampilan);
        tam_nodata = view.findViewById(R.id.tam_nodata);
        add_fab_tampilan = view.findViewById(R.id.add_fab_tampilan);
        // Requires the host to be TampilanActivity, or this cast throws. Every add-widget dialog
        // fragment is shown on this manager.
        fragmentManager = ((TampilanActivity) getActivity()).fragmentManager;

        ItemTouchHelper ith = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                //mengaktifkan drag / geser ke bawah / atas
                final int dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP;
                // Swipe is turned off, so a row can only be dragged and onSwiped does nothing.
                final int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // ItemTouchHelper calls this each time the dragged row passes another row, so a
                // long drag becomes a chain of adjacent swaps. Example: dragging A down two rows
                // turns [A,B,C] into [B,A,C] and then [B,C,A].
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                Collections.swap(listdataArray, fromPosition, toPosition);
                adapter.notifyItemMoved(fromPosition, toPosition);
                ((TampilanActivity) getActivity()).setPosisi(true);
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Runs only when a drag starts. It gives a 50 ms buzz, using VibrationEffect on
                // API 26 and up and the older vibrate(long) below that, and greys the lifted card.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    // code untuk menambah getar pada saat di geser
                    Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(50);
                    }
                    // Assumes every row's root view is a CardView; clearView casts it the same
                    // way.
                    CardView cardView = (CardView) viewHolder.itemView;
                    cardView.setCardBackgroundColor(Color.LTGRAY);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Runs when the drag or its settle animation ends. It undoes the grey highlight
                // from onSelectedChanged.
                CardView cardView = (CardView) viewHolder.itemView;
                cardView.setCardBackgroundColor(Color.WHITE);
                // Rebuilds the options menu after the drop, so the menu is drawn again after
                // setPosisi has changed.
                getActivity().invalidateOptionsMenu();
            }
        });
        ith.attachToRecyclerView(recycle_tampilan);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads once the host activity exists, because getdata needs getActivity and getString.
        getdata();
    }

    public void getdata() {
        // getString and getActivity need an attached fragment, so a detached fragment sends no
        // request.
        if (isAdded()) {
            HashMap<String, String> hits = new HashMap<>();
            // The endpoint is the R.string.help base with the page's path appended. id_aplikasi
            // selects which app's widgets come back.
            hits.put("url", getString(R.string.help) + "toko/tampilan/jelajah/semua_tampilan.php");
            hits.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
            // Request code 1 sends the reply to the list-loading branch of onTaskCompleted.
            new OkhttpRequester(getActivity(), hits, 1, this);
        }
    }

    @Override
    public void onSelectedData(String status, String id_tampilan) {
        // "hapus" drops the widget from the local list and saves the remaining order. Any other
        // status reloads the whole list from the server.
        if (status.equals("hapus")) {
            setReorder(id_tampilan);
        } else {
            getdata();
        }
    }

    @Override
    public void onTimeOut(int status) {
    }

    @Override
    public void onTaskCompleted(String response, int id) {
        if (id == 1) {
            // A new list is created before parsing, so a parse failure leaves listdataArray empty
            // rather than holding the old rows.
            listdataArray = new ArrayList<>();
            try {
                JSONObject obj = new JSONObject(response);
                obj.toString().replace("\\", "");
                // Throws JSONException if "data" is missing or is not an array. That goes to the
                // catch below, which shows the empty view.
                JSONArray array = obj.getJSONArray("data");
                // The server marks an empty page with "none" as the status of the first element;
                // an empty array counts the same.
                if (array.length() > 0 && !array.getJSONObject(0).optString("status").equals("none")) {
                    tam_nodata.setVisibility(View.GONE);
                    for (int x = 0; x < array.length(); x++) {
                        JSONObject obj1 = array.getJSONObject(x);

                        // optString and optInt turn missing keys into "" and 0 instead of
                        // throwing. The raw orientation code is stored as a label via
                        // cekOrientasi.
                        listdataArray.add(new list_tampilan(obj1.optString("id_tampilan_jel"),
                                obj1.optString("tipe_tampilan_jel"),
                                obj1.optString("nama_tampilan_jel"),
                                cekOrientasi(obj1.optString("orientasi_jel")),
                                obj1.optInt("urutan_jel"),
                                obj1.optString("data_tampilan_jel"),
                                obj1.optString("data_setting")));
                    }
                    // The adapter and layout manager are rebuilt on every load, so a reload
                    // discards any unsaved drag order.
                    adapter = new Recycler_Tampilan(getActivity(), listdataArray);
                    LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                    recycle_tampilan.setLayoutManager(manager);
                    recycle_tampilan.setHasFixedSize(true);
                    recycle_tampilan.setAdapter(adapter);
                } else {
                    tam_nodata.setVisibility(View.VISIBLE);
                    // Hides the shimmer placeholder so the empty view shows without a loading
                    // animation over it.
                    recycle_tampilan.hideShimmerAdapter();
                }

                // Set on every successful parse, empty or not. The click reads listdataArray's
                // size at click time, so the caps use the current count, including deletions since
                // the load.
                add_fab_tampilan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Widget caps by plan are free 2, lite 4, pro 6 and bisnis 12. Example: a
                        // lite user with 4 widgets gets 4 >= 4, so premium("lite", 4) runs and the
                        // picker stays closed. Any other plan string matches no branch and has no
                        // cap.
                        Boolean show = true;
                        if (GueUtils.tipePremium(getActivity()).equals("free")) {
                            if (listdataArray.size() >= 2) {
                                premium("free", 2);
                                show = false;
                            }
                        } else if (GueUtils.tipePremium(getActivity()).equals("lite")) {
                            if (listdataArray.size() >= 4) {
                                premium("lite", 4);
                                show = false;
                            }
                        } else if (GueUtils.tipePremium(getActivity()).equals("pro")) {
                            if (listdataArray.size() >= 6) {
                                premium("pro", 6);
                                show = false;
                            }
                        } else if (GueUtils.tipePremium(getActivity()).equals("bisnis")) {
                            if (listdataArray.size() >= 12) {
                                premium("bisnis", 12);
                                show = false;
                            }
                        }

                        if (show) {
                            final Dialog dialog = new Dialog(getActivity());
                            // Window.requestFeature must come before setContentView, so the title
                            // bar is removed first. The transparent background lets the layout's
                            // own card shape show.
                            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            View view1 = getLayoutInflater().inflate(R.layout.dialog_add_jelajah_baru, null);
                            dialog.setContentView(view1);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            CardView card_produk_unggulan = view1.findViewById(R.id.card_produk_unggulan);
                            CardView card_kategori_produk = view1.findViewById(R.id.card_kategori_produk);
                            CardView card_add_html = view1.findViewById(R.id.cardview_add_html);
                            CardView card_add_slide = view1.findViewById(R.id.cardview_add_slide);
                            CardView card_add_kostum = view1.findViewById(R.id.cardview_add_kostum);
                            CardView card_add_flasshsale = view1.findViewById(R.id.cardview_add_flashsale);
                            CardView card_add_digital = view1.findViewById(R.id.cardview_add_digital);
                            // On the free plan the digital widget shows an upgrade prompt. Other
                            // plans open DialogProdukDigital and close the picker.
                            card_add_digital.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (GueUtils.tipePremium(getActivity()).equals("free")) {
                                        new AlertDialog.Builder(getActivity()).setMessage("Widget produk digital bisa di akses dengan paket Premium LITE, PRO dan BISNIS.")
                                                .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent paket = new Intent(getActivity(), PricingActivity.class);
                                                        startActivity(paket);
                                                        // This dialog is the alert's own parameter, which
                                                        // shadows the picker. Only the alert closes, and the
                                                        // picker stays open behind the pricing screen.
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).setCancelable(false)
                                                .show();
                                    } else {
                                        DialogProdukDigital produkDigital = new DialogProdukDigital();
                                        produkDigital.show(fragmentManager, "digital");
                                        dialog.dismiss();
                                    }
                                }
                            });
                            // Same plan gate as the digital card. Free users get the upgrade
                            // prompt, and others open DialogProdukUnggulan.
                            card_produk_unggulan.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (GueUtils.tipePremium(getActivity()).equals("free")) {
                                        new AlertDialog.Builder(getActivity()).setMessage("Widget unggulan bisa di akses dengan paket Premium LITE, PRO dan BISNIS.")
                                                .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent paket = new Intent(getActivity(), PricingActivity.class);
                                                        startActivity(paket);
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).setCancelable(false)
                                                .show();
                                    } else {
                                        DialogProdukUnggulan produkUnggulan = new DialogProdukUnggulan();
                                        produkUnggulan.show(fragmentManager, "unggulan");
                                        dialog.dismiss();
                                    }
                                }
                            });
                            // Categories have no plan check here and open for every plan.
                            card_kategori_produk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogKategoriProduk kategoriProduk = new DialogKategoriProduk();
                                    kategoriProduk.show(fragmentManager, "kategori");
                                    dialog.dismiss();
                                }
                            });
                            card_add_html.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (GueUtils.tipePremium(getActivity()).equals("free")) {
                                        // The free plan allows one HTML widget. Example: one
                                        // existing "html" row gives count 1, so the prompt shows
                                        // instead of DialogHTML.
                                        int count = 0;
                                        for (list_tampilan add : listdataArray) {
                                            if (add.getTipe_tampilan().equals("html")) {
                                                count = count + 1;
                                            }
                                        }
                                        if (count >= 1) {
                                            new AlertDialog.Builder(getActivity()).setMessage("Widget html bisa di tambah dengan paket Premium LITE, PRO dan BISNIS.\n\nPada paket free, maksimal widget HTML adalah 1 widget.")
                                                    .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent paket = new Intent(getActivity(), PricingActivity.class);
                                                            startActivity(paket);
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).setCancelable(false)
                                                    .show();
                                        } else {
                                            DialogHTML dialogHTML = new DialogHTML();
                                            dialogHTML.show(fragmentManager, "html");
                                            dialog.dismiss();
                                        }
                                    } else {
                                        // Paid plans have no HTML-specific cap here, only the
                                        // overall cap checked when the add button was pressed.
                                        DialogHTML dialogHTML = new DialogHTML();
                                        dialogHTML.show(fragmentManager, "html");
                                        dialog.dismiss();
                                    }
                                }
                            });
                            // Custom, slide and flash-sale widgets have no plan check of their own
                            // beyond the overall cap.
                            card_add_kostum.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogKostum kostum = new DialogKostum();
                                    kostum.show(fragmentManager, "kostum");
                                    dialog.dismiss();
                                }
                            });
                            card_add_slide.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogSlide slide = new DialogSlide();
                                    slide.show(fragmentManager, "slide");
                                    dialog.dismiss();
                                }
                            });
                            card_add_flasshsale.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogFlashsale flashsale = new DialogFlashsale();
                                    flashsale.show(fragmentManager, "flashsale");
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                });
            } catch (JSONException e) {
                // An unparseable reply shows the empty view and asks the user to reopen the page.
                // The add button keeps whatever listener it had before, if any.
                tam_nodata.setVisibility(View.VISIBLE);
                recycle_tampilan.hideShimmerAdapter();
                Toasty.error(getActivity(), "Coba buka ulang halaman ini", Toast.LENGTH_LONG).show();
            }
        } else if (id == 2) {
            // Closes the progress dialog opened in setReorder before the isAdded check, so it is
            // dismissed even if the fragment has detached.
            GueUtils.removeSimpleProgressDialog();
            if (!isAdded()) {
                return;
            }
            ((TampilanActivity) getActivity()).setPosisi(false);
            getActivity().invalidateOptionsMenu();
            // cek_status judges the reply. On success the list is reloaded so each row's urutan
            // matches the saved order.
            if (GueUtils.cek_status(getActivity(), response)) {
                getdata();
                Toasty.success(getActivity(), "Perubahan urutan berhasil disimpan", Toast.LENGTH_LONG).show();
            } else {
                Toasty.error(getActivity(), "Perubahan urutan gagal disimpan", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (getActivity() != null && isAdded()) {
                    // Home closes the whole host activity, not just this fragment.
                    getActivity().finish();
                }
                break;
            case R.id.simpan_barang:
                // null means nothing is deleted. The current on-screen order is sent as it stands.
                setReorder(null);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A non-null id removes every row with that id, since the loop keeps going after a match. Each
     * remaining row's list index, counted from 0, is then sent as its urutan. Example: deleting B
     * from [A,B,C] sends [{A,0},{C,1}]. An empty list sends nothing and shows the empty view.
     */
    private void setReorder(String id) {
        try {
            if (id != null) {
                for (ListIterator<list_tampilan> iter = listdataArray.listIterator(); iter.hasNext(); ) {
                    list_tampilan item = iter.next();
                    if (item.getId_tampilan().equals(id)) {
                        iter.remove();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            if (!listdataArray.isEmpty()) {
                JSONArray array_urutan = new JSONArray();
                for (int i = 0; i < listdataArray.size(); i++) {
                    JSONObject object = new JSONObject();
                    object.put("id_tampilan", listdataArray.get(i).getId_tampilan());
                    object.put("urutan", i);
                    array_urutan.put(object);
                }
                HashMap<String, String> hits = new HashMap<>();
                hits.put("url", getString(R.string.help) + "toko/tampilan/jelajah/reorder.php");
                hits.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                hits.put("urutan", array_urutan.toString());
                // Request code 2 sends the reply to the save branch, which also closes the
                // progress dialog shown next.
                new OkhttpRequester(getActivity(), hits, 2, this);
                GueUtils.showSimpleProgressDialog(getActivity());
            } else {
                tam_nodata.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * "0" maps to "Horizontal". Anything else, including "" from a missing key, maps to
     * "Vertikal".
     */
    private String cekOrientasi(String orientasi) {
        String pos = "";
        if (orientasi.equals("0")) {
            pos = "Horizontal";
        } else {
            pos = "Vertikal";
        }
        return pos;
    }

    /**
     * bisnis gets only a close button, because no higher plan is offered. The other plans get an
     * upgrade button to PricingActivity and a message that names the plan and its cap jml.
     */
    private void premium(String paket, int jml) {
        if (paket.equals("bisnis")) {
            new AlertDialog.Builder(getActivity()).setMessage("Maksimal widget telah terpenuhi.")
                    .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false)
                    .show();
        } else {
            new AlertDialog.Builder(getActivity()).setMessage("Maksimal widget pada halaman Jelajah untuk paket " + paket + " adalah " + jml)
                    .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent paket = new Intent(getActivity(), PricingActivity.class);
                            startActivity(paket);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false)
                    .show();
        }
    }
}
