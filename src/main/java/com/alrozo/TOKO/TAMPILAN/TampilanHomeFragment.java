/*
 * Shows the app's home-page widgets as a list fetched from the server, lets the user drag them
 * into a new order or remove one, and sends the resulting order back. Loading starts in
 * onActivityCreated, which calls getdata; the reply arrives in onTaskCompleted with task code 1,
 * which builds listdataArray, the adapter and the add button's handler. Dragging swaps entries in
 * listdataArray and flags the host activity through setPosisi(true). The save menu item, or a
 * "hapus" callback in onSelectedData, runs setReorder, which posts the list order as task code 2;
 * a successful save reloads the list. The fragment must be hosted by TampilanActivity, since it
 * casts getActivity() to that type to read its FragmentManager and call setPosisi.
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

/**
 * Server replies for both requests come back through onTaskCompleted, and the task code tells them
 * apart: 1 is the list load and 2 is the order save.
 */
public class TampilanHomeFragment extends Fragment implements InterfaceTampilan, AsyncTaskCompleteListener {

    /**
     * The shimmer placeholder is hidden explicitly only in the empty-data and error branches of
     * the task 1 reply.
     */
    ShimmerRecyclerView recycle_tampilan;
    /**
     * A new adapter is created on each task 1 reply that has rows. It stays null until the first
     * such reply, and a reply with no rows leaves it unchanged.
     */
    public Recycler_Tampilan adapter;

    /**
     * The same list object is handed to the adapter, so drag swaps and deletions made here show up
     * in the adapter. setReorder turns each entry's index into its urutan value. A fresh list
     * replaces this one at the start of every task 1 reply.
     */
    private ArrayList<list_tampilan> listdataArray;

    LinearLayout tam_nodata;
    FloatingActionButton add_fab_tampilan;
    /**
     * Taken from the host activity and used as the manager for every add-widget DialogFragment
     * opened from the chooser.
     */
    FragmentManager fragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_home_tampilan, container, false);

        recycle_tampilan = rootView.findViewById(R.id.recycle_tampilan);
        tam_nodata = rootView.findViewById(R.id.tam_nodata);
        add_fab_tampilan = rootView.findViewById(R.id.add_fab_tampilan);

        // This cast throws ClassCastException if the fragment is placed in any activity other than
        // TampilanActivity.
        fragmentManager = ((TampilanActivity) getActivity()).fragmentManager;

        // The callback reorders the list by drag only: it sets the drag flags, swaps the data on
        // each move, and gives haptic and color feedback.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                // Only vertical drag is allowed. The swipe flags are 0, so onSwiped is never
                // called.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // ItemTouchHelper calls onMove each time the dragged row passes a neighbour, so
                // each call swaps two adjacent positions. For example, dragging A down over
                // [A,B,C] gives swap(0,1), producing [B,A,C], and then swap(1,2), producing
                // [B,C,A].
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // The data is swapped before notifyItemMoved so the adapter's rows and
                // listdataArray stay in the same order. Skipping either step would make the saved
                // order differ from what is on screen.
                Collections.swap(listdataArray, fromPosition, toPosition);
                adapter.notifyItemMoved(fromPosition, toPosition);

                ((TampilanActivity) getActivity()).setPosisi(true);

                // Returning false means ItemTouchHelper does not go on to call onMoved, because
                // the swap and notify are already done above.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // super runs first so ItemTouchHelper's own selection handling stays intact; only
                // the drag state gets extra feedback.
                super.onSelectedChanged(viewHolder, actionState);
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    // The short vibration runs when a drag starts, and uses VibrationEffect on
                    // API 26 and above.
                    Vibrator vb = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vb.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vb.vibrate(50);
                    }
                    // This assumes that each row's root view is a CardView. The grey tint marks
                    // the row being dragged, and clearView undoes it.
                    CardView cardView = (CardView) viewHolder.itemView;
                    cardView.setCardBackgroundColor(Color.LTGRAY);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // clearView runs when a drag ends, whether or not the row moved, so the card is
                // always reset to white.
                super.clearView(recyclerView, viewHolder);
                CardView cardView = (CardView) viewHolder.itemView;
                cardView.setCardBackgroundColor(Color.WHITE);
                // Asks the activity to rebuild its options menu once each drag ends, after
                // setPosisi has already been called for any moves.
                getActivity().invalidateOptionsMenu();
            }
        });
        // Drag handling starts only once the helper is attached; until then the callback is inert.
        itemTouchHelper.attachToRecyclerView(recycle_tampilan);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after onCreateView, so recycle_tampilan, tam_nodata and
        // add_fab_tampilan are already bound when the reply arrives.
        getdata();
    }

    /**
     * Builds the request from the R.string.help base plus the endpoint path, together with the app
     * id from GueUtils. It passes task code 1 and this fragment as the listener, so the reply
     * lands in onTaskCompleted. The isAdded guard skips the call when the fragment is detached,
     * because getActivity() would be null then.
     */
    public void getdata() {
        if(isAdded()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("url", getActivity().getString(R.string.help) + "toko/tampilan/semua_tampilan.php");
            params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
            new OkhttpRequester(getActivity(), params, 1, this);
        }
    }

    @Override
    public void onSelectedData(String status, String id_tampilan) {
        // "hapus" removes the given id from the local list and re-sends the order. Any other
        // status reloads the whole list from the server. A null status would throw here.
        if (status.equals("hapus")) {
            setReorder(id_tampilan);
        } else {
            getdata();
        }
    }

    @Override
    public void onTaskCompleted(String response, int task_code) {
        /*select data*/
        if (task_code == 1) {
            // Replaced before parsing, so a reply with no rows, or a failed parse, leaves an empty
            // list rather than null.
            listdataArray = new ArrayList<list_tampilan>();

            try {
                /*request field*/
                JSONObject responce = new JSONObject(response);
                String replaceRespon = responce.toString().replace("\\", "");

                JSONArray jsonarray;
                // Throws JSONException if "data" is missing or is not an array; the catch block
                // then shows the empty state.
                jsonarray = responce.getJSONArray("data");

                /*jika variable untuk checking status none, maka tampilkan gambar tidak ada data*/
                JSONObject jsonobject = jsonarray.length() > 0 ? jsonarray.getJSONObject(0) : new JSONObject().put("status", "none");
                String status_db = jsonobject.optString("status");
                if (!status_db.equals("none")) {
                    /*jika ada data, hide image tidak ada data*/
                    tam_nodata.setVisibility(View.GONE);

                    for (int i = 0; i < jsonarray.length(); i++) {
                        jsonobject = jsonarray.getJSONObject(i);
                        String id_tampilan = jsonobject.optString("id_tampilan");
                        String tipe_tampilan = jsonobject.optString("tipe_tampilan");
                        String nama_tampilan = jsonobject.optString("nama_tampilan");
                        // Maps the stored orientation code to a label using cekOrientasi; only "0"
                        // becomes "Horizontal".
                        String orientasi = cekOrientasi(jsonobject.optString("orientasi"));
                        // optInt gives 0 when "urutan" is missing or not numeric.
                        Integer urutan = jsonobject.optInt("urutan");
                        String data_tampilan = jsonobject.optString("data_tampilan");
                        String data_setting = jsonobject.optString("data_setting");

                        listdataArray.add(new list_tampilan(id_tampilan, tipe_tampilan,
                                nama_tampilan, orientasi, urutan, data_tampilan, data_setting));
                    }

                    /*buat property recycleview*/
                    adapter = new Recycler_Tampilan(getActivity(), listdataArray);
                    // A new LinearLayoutManager is set on every reload, together with the new
                    // adapter.
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    recycle_tampilan.setLayoutManager(mLayoutManager);
                    recycle_tampilan.setHasFixedSize(true);
                    recycle_tampilan.setAdapter(adapter);

                } else {
                    /*jika tidak ada data, tampilkan gambar tidak ada data*/
                    tam_nodata.setVisibility(View.VISIBLE);
                    recycle_tampilan.hideShimmerAdapter();
                }

                // The click handler is set again on every task 1 reply that parses, including the
                // no-data case. It reads listdataArray.size() at click time, so the count includes
                // any later deletions.
                add_fab_tampilan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v_floating) {
                        Boolean ok = true;
                        // The limit depends on the plan: free allows 3, lite 6, pro 10 and bisnis
                        // 15. For example, a "pro" user with 10 widgets gets premium("pro", 10)
                        // and no chooser. A plan value outside these four has no limit.
                        if (GueUtils.tipePremium(getActivity()).equals("free")) {
                            if (listdataArray.size() >= 3) {
                                /*widget dialog home maksimal 3 untuk free premium*/
                                premium("free", 3);
                                ok = false;
                            }
                        } else if (GueUtils.tipePremium(getActivity()).equals("lite")) {
                            if (listdataArray.size() >= 6) {
                                /*widget dialog home maksimal 6 untuk lite premium*/
                                premium("lite", 6);
                                ok = false;
                            }
                        } else if (GueUtils.tipePremium(getActivity()).equals("pro")) {
                            if (listdataArray.size() >= 10) {
                                /*widget dialog home maksimal 10 untuk pro premium*/
                                premium("pro", 10);
                                ok = false;
                            }
                        } else if (GueUtils.tipePremium(getActivity()).equals("bisnis")) {
                            if (listdataArray.size() >= 15) {
                                /*widget dialog home maksimal 15 untuk bisnis premium*/
                                premium("bisnis", 15);
                                ok = false;
                            }
                        }

                        if (ok) {
                            // The chooser dialog, welcomep, is declared final so each card's click
                            // handler can dismiss it after opening its own dialog.
                            final Dialog welcomep = new Dialog(getActivity());
                            // requestFeature has to come before setContentView, or the Window
                            // throws.
                            welcomep.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            View slider = getLayoutInflater().inflate(R.layout.dialog_add_tampilan_baru, null);
                            welcomep.setContentView(slider);
                            // A color of 0 is fully transparent, so only the inflated layout's own
                            // background is visible.
                            welcomep.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                            /*variable di dalam dialog*/
                            CardView card_produk_unggulan = slider.findViewById(R.id.card_produk_unggulan);
                            CardView list_kategori = slider.findViewById(R.id.cardview_list_kategori);
                            CardView add_html = slider.findViewById(R.id.cardview_add_html);
                            CardView add_store = slider.findViewById(R.id.cardview_add_store);
                            CardView add_slide = slider.findViewById(R.id.cardview_add_slide);
                            CardView add_kostum = slider.findViewById(R.id.cardview_add_kostum);
                            CardView add_flashsale = slider.findViewById(R.id.cardview_add_flashsale);
                            final CardView add_digital = slider.findViewById(R.id.cardview_add_digital);

                            // Digital, store-script, featured-product and HTML widgets are locked
                            // for the free plan and offer a jump to PricingActivity instead.
                            // Category, custom, slide and flash-sale widgets are open to every
                            // plan.
                            add_digital.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view2) {
                                    if (GueUtils.tipePremium(getActivity()).equals("free")) {
                                        // The chooser stays open behind this prompt, because only
                                        // the paid-plan branch dismisses welcomep.
                                        new AlertDialog.Builder(getActivity())
                                                .setMessage("Widget produk digital bisa di akses dengan paket Premium LITE, PRO dan BISNIS.")
                                                .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(getActivity(), PricingActivity.class);
                                                        startActivity(intent);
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
                                    } else {
                                        // Each add dialog is shown with its own tag through the
                                        // host's FragmentManager, and then the chooser is closed.
                                        DialogProdukDigital produkDigital = new DialogProdukDigital();
                                        produkDigital.show(fragmentManager, "digital");
                                        welcomep.dismiss();
                                    }
                                }
                            });

                            // The same free-plan gate applies here; paid plans open
                            // DialogStoreScript.
                            add_store.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view2) {
                                    if (GueUtils.tipePremium(getActivity()).equals("free")) {
                                        new AlertDialog.Builder(getActivity())
                                                .setMessage("Widget HTML bisa di tambah pada paket Premium LITE, PRO dan BISNIS.")
                                                .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(getActivity(), PricingActivity.class);
                                                        startActivity(intent);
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
                                    } else {
                                        DialogStoreScript storescript = new DialogStoreScript();
                                        storescript.show(fragmentManager, "script");
                                        welcomep.dismiss();
                                    }
                                }
                            });

                            // The same free-plan gate applies here; paid plans open
                            // DialogProdukUnggulan.
                            card_produk_unggulan.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view2) {
                                    if (GueUtils.tipePremium(getActivity()).equals("free")) {
                                        new AlertDialog.Builder(getActivity())
                                                .setMessage("Widget unggulan bisa di akses dengan paket Premium LITE, PRO dan BISNIS.")
                                                .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(getActivity(), PricingActivity.class);
                                                        startActivity(intent);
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
                                    } else {
                                        DialogProdukUnggulan produkUnggulan = new DialogProdukUnggulan();
                                        produkUnggulan.show(fragmentManager, "unggulan");
                                        welcomep.dismiss();
                                    }
                                }
                            });

                            // No plan check: the category widget dialog opens for every plan.
                            list_kategori.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view2) {
                                    DialogListKategori listKategori = new DialogListKategori();
                                    listKategori.show(fragmentManager, "kategori");
                                    welcomep.dismiss();
                                }
                            });

                            add_html.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view2) {
                                    if (GueUtils.tipePremium(getActivity()).equals("free")) {
                                        new AlertDialog.Builder(getActivity())
                                                .setMessage("Widget HTML bisa di tambah pada paket Premium LITE, PRO dan BISNIS.")
                                                .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(getActivity(), PricingActivity.class);
                                                        startActivity(intent);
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
                                    } else {
                                        DialogHTML htmlcard = new DialogHTML();
                                        htmlcard.show(fragmentManager, "html");
                                        welcomep.dismiss();
                                    }
                                }
                            });

                            // The custom, slide and flash-sale cards below also skip the plan
                            // check.
                            add_kostum.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view2) {
                                    DialogKostum dialogKostum = new DialogKostum();
                                    dialogKostum.show(fragmentManager, "kostum");
                                    welcomep.dismiss();
                                }
                            });

                            add_slide.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view2) {
                                    DialogSlide dialogSlide = new DialogSlide();
                                    dialogSlide.show(fragmentManager, "slide");
                                    welcomep.dismiss();
                                }
                            });

                            add_flashsale.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view2) {
                                    DialogFlashsale dialogFlashsale = new DialogFlashsale();
                                    dialogFlashsale.show(fragmentManager, "flashsale");
                                    welcomep.dismiss();
                                }
                            });

                            // The chooser is shown only when the plan limit check above has
                            // passed.
                            welcomep.show();
                        }
                    }
                });

            } catch (JSONException e) {
                // On a parse failure the add button gets no new handler from this reply, and
                // listdataArray stays as the empty list created above.
                tam_nodata.setVisibility(View.VISIBLE);
                recycle_tampilan.hideShimmerAdapter();
                Toasty.error(getActivity(), "Coba buka ulang halaman ini", Toasty.LENGTH_LONG).show();
            }

        /*hasil simpan urutan data*/
        } else if (task_code == 2) {
            // The progress dialog is dismissed before the isAdded check, so it closes even if the
            // fragment has been detached.
            GueUtils.removeSimpleProgressDialog();
            if (!isAdded()) {
                return;
            }
            ((TampilanActivity) getActivity()).setPosisi(false);
            getActivity().invalidateOptionsMenu();

            // On success the list is reloaded, so the rows and their urutan values match the
            // server. On failure the local order stays as it is.
            if (GueUtils.cek_status(getActivity(), response)) {
                getdata();
                Toasty.success(getActivity(), "Perubahan urutan berhasil disimpan", Toasty.LENGTH_LONG).show();
            } else {
                Toasty.error(getActivity(), "Perubahan urutan gagal disimpan", Toasty.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A timeout is not handled for either task code.
     */
    @Override
    public void onTimeOut(int task_code) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home arrow closes the activity only while this fragment is attached.
        if (id == android.R.id.home && (getActivity()!=null && isAdded())) {
            getActivity().finish();
        } else if (id == R.id.simpan_barang) {
            // Passing null saves the current order without removing anything.
            setReorder(null);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Optionally removes every entry whose id matches id_tampilan, then posts the remaining order.
     * For example, deleting B from [A,B,C] sends
     * [{"id_tampilan":A,"urutan":0},{"id_tampilan":C,"urutan":1}].
     */
    private void setReorder(String id_tampilan) {
        try {
            if (listdataArray != null) {
                /*jika id tampilan tidak kosong, maka hapus array dengan id tersebut*/
                if (id_tampilan != null) {
                    // Removing through the ListIterator avoids ConcurrentModificationException.
                    // The loop keeps going after a match, so duplicate ids are all removed, each
                    // followed by its own notify call.
                    ListIterator<list_tampilan> listIterator = listdataArray.listIterator();
                    while (listIterator.hasNext()) {
                        if (listIterator.next().getId_tampilan().equals(id_tampilan)) {
                            listIterator.remove();
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                /*jika masih ada sisa data yang tersimpan di array, maka reoder, atau tidak ada data*/
                if (!listdataArray.isEmpty()) {
                    // Each entry's zero-based position in listdataArray becomes its urutan, so the
                    // order shown on screen is exactly what gets saved.
                    JSONArray jsonArray2 = new JSONArray();
                    for (int i = 0; i < listdataArray.size(); i++) {
                        JSONObject map = new JSONObject();
                        map.put("id_tampilan", listdataArray.get(i).getId_tampilan());
                        map.put("urutan", i);
                        jsonArray2.put(map);
                    }

                    /*kirim data ke server*/
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("url", getString(R.string.help) + "toko/tampilan/reorder.php");
                    params.put("id_aplikasi", GueUtils.id_aplikasi(getActivity()));
                    params.put("urutan", jsonArray2.toString());
                    // The request goes out with task code 2, and its reply dismisses the progress
                    // dialog shown next.
                    new OkhttpRequester(getActivity(), params, 2, this);
                    GueUtils.showSimpleProgressDialog(getActivity());
                } else {
                    /*notifyDataSetChanged*/
                    tam_nodata.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // listdataArray is null only if no task 1 reply has been handled yet.
                Toasty.warning(getActivity(), "Data tidak ada, coba buka ulang halaman ini", Toasty.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Catches JSONException from map.put as well as any runtime failure in the steps
            // above.
            Toasty.error(getActivity(), "Coba buka ulang halaman ini", Toasty.LENGTH_LONG).show();
        }
    }

    /**
     * Only the exact string "0" maps to "Horizontal". Any other value, including the empty string
     * optString returns for a missing field, gives "Vertikal".
     */
    private String cekOrientasi(String orientasi_db) {
        String orientasi = "Vertikal";
        if (orientasi_db.equals("0")) {
            orientasi = "Horizontal";
        }
        return orientasi;
    }

    /**
     * The bisnis plan has no higher tier, so it gets a close-only notice. Every other plan gets an
     * upgrade button that opens PricingActivity. For example, premium("lite", 6) shows the message
     * with "lite" and 6 filled in.
     */
    private void premium(String paket, int maxWidgetHome) {
        if (paket.equals("bisnis")) {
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
        } else {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Maksimal widget halaman home untuk paket " + paket + " adalah " + maxWidgetHome)
                    .setPositiveButton("Upgrade Paket", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), PricingActivity.class);
                            startActivity(intent);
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
