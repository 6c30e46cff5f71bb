/*
 * Lets the user drill through three levels of provider products and link a product at the last
 * level to one of the store's own items. Level 1 is filled through setList_browser_serpuls_1. A
 * row tap, routed through Recycle_Serpul_Browse, calls getNextStep, and its code 1 reply sets step
 * and fills the level 2 or 3 list. step decides which list getListData hands the adapter, and
 * onBackPressed moves back without a request because earlier lists are kept. At step 3,
 * addProdukSerpul opens a dialog where a store item is picked through a search; saving sends a
 * code 2 request, and a successful reply can pass active-product data to a visible DialogSerpul
 * tagged "serpul". The picked item's id lives in the id_barang field, which the dialog and the
 * save share.
 */
package com.alrozo.TOKO.API.SERPUL;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.ISelectedData;
import com.alrozo.R;
import com.alrozo.SEARCH.DataSearch;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SerpulBrowse extends Fragment implements AsyncTaskCompleteListener {
    /**
     * Each level keeps its own list, so going back can show an earlier level again without
     * reloading it.
     */
    ArrayList<list_browser_serpul> list_browser_serpuls_1;
    ArrayList<list_browser_serpul> list_browser_serpuls_2;
    ArrayList<list_browser_serpul> list_browser_serpuls_3;
    ShimmerRecyclerView rv_serpul;
    Recycle_Serpul_Browse adapter_recycle;
    /**
     * Current level, expected to be 1, 2 or 3; it changes only through a code 1 reply and
     * onBackPressed.
     */
    int step = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_serpul, container, false);
        list_browser_serpuls_1 = new ArrayList<>();
        list_browser_serpuls_2 = new ArrayList<>();
        list_browser_serpuls_3 = new ArrayList<>();
        rv_serpul = (ShimmerRecyclerView) view.findViewById(R.id.rv_serpul);
        adapter_recycle = new Recycle_Serpul_Browse(getActivity(), this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        rv_serpul.setLayoutManager(linearLayoutManager);
        rv_serpul.setHasFixedSize(true);
        rv_serpul.setAdapter(adapter_recycle);
        return view;
    }

    /**
     * Each call swaps in a new list built from product_id, product_name and status. A parse error
     * stops the loop, keeps the rows read so far and shows nothing to the user. The adapter is not
     * notified here, so the rows appear only after refreshData.
     */
    public void setList_browser_serpuls_1(JSONArray jsonArray) {
        try {
            list_browser_serpuls_1 = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_produk = jsonArray.getJSONObject(i);
                list_browser_serpul list_browser_serpul = new list_browser_serpul(json_produk.optString("product_id"), json_produk.optString("product_name"),
                        json_produk.optString("status"));
                list_browser_serpuls_1.add(list_browser_serpul);
            }
        } catch (Exception e) {}
    }

    /**
     * getListData returns null for a step outside 1 to 3, so getCountData and the adapter depend
     * on step staying in that range.
     */
    public ArrayList<list_browser_serpul> getListData() {
        if (step == 1)
            return list_browser_serpuls_1;
        else if (step == 2)
            return list_browser_serpuls_2;
        else if (step == 3) {
            return list_browser_serpuls_3;
        }
        return null;
    }

    public int getStep() {
        return step;
    }

    public int getCountData() {
        return getListData().size();
    }

    /**
     * The shimmer is shown by onStart, getNextStep and onBackPressed; this is where each of those
     * paths hides it and redraws the rows.
     */
    public void refreshData() {
        rv_serpul.hideShimmerAdapter();
        adapter_recycle.notifyDataSetChanged();
    }

    /**
     * Asks for the level after the current one; at step 1 it sends "2". The reply, not this call,
     * decides the new step, and the shimmer stays up until that reply reaches refreshData.
     */
    protected void getNextStep(String product_id) {
        rv_serpul.showShimmerAdapter();
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_serpul/get_next_step.php");
        params.put("step", String.valueOf(step + 1));
        params.put("product_id", product_id);

        new HttpRequesterNew(getActivity(), params, 1, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the list stays covered by the shimmer until something calls
        // refreshData.
        rv_serpul.showShimmerAdapter();
    }

    public void setList_browser_serpuls_2(JSONArray jsonArray) {
        try {
            list_browser_serpuls_2 = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_produk = jsonArray.getJSONObject(i);
                list_browser_serpul list_browser_serpul = new list_browser_serpul(json_produk.optString("product_id"), json_produk.optString("product_name"),
                        json_produk.optString("status"));
                list_browser_serpuls_2.add(list_browser_serpul);
            }
        } catch (Exception e) {}
    }

    /**
     * Level 3 rows carry the full product: category, detail, status, terms, operator and a price
     * read with optInt, which gives 0 when the field is missing or not numeric.
     */
    public void setList_browser_serpuls_3(JSONArray jsonArray) {
        try {
            list_browser_serpuls_3 = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_produk = jsonArray.getJSONObject(i);
                list_browser_serpul list_browser_serpul = new list_browser_serpul(json_produk.optString("category_name"), json_produk.optString("product_id"), json_produk.optString("product_name"),
                        json_produk.optString("product_detail"), json_produk.optString("status"),
                        json_produk.optInt("product_price"), json_produk.optString("product_syarat"), json_produk.optString("operator_name"));
                list_browser_serpuls_3.add(list_browser_serpul);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onTaskCompleted(String response, int request_code) {
        if (request_code == 1) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optString("status").equals("ok")) {
                    // step is taken from the reply instead of being incremented. For 2 or 3 the
                    // matching list is rebuilt from data_serpul; for any other value no list is
                    // rebuilt. If data_serpul is missing, step has already changed when the catch
                    // block runs.
                    step = jsonObject.optInt("step");
                    if (step == 2) {
                        setList_browser_serpuls_2(jsonObject.getJSONArray("data_serpul"));
                    } else if (step == 3) {
                        setList_browser_serpuls_3(jsonObject.getJSONArray("data_serpul"));
                    }
                    // The shimmer shown by getNextStep is hidden whatever the reply.
                    refreshData();
                } else {
                    refreshData();
                    if (getActivity() != null) {
                        Toasty.error(getActivity(), "Gagal memuat data, silahkan coba kembali", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                // The failure path also hides the shimmer, so a bad reply does not leave the list
                // covered.
                refreshData();
                if (getActivity() != null) {
                    Toasty.error(getActivity(), "Gagal memuat data, silahkan coba kembali", Toast.LENGTH_LONG).show();
                }
            }
        } else if (request_code == 2) {
            // A save reply that arrives after the fragment is detached is ignored entirely.
            if (getActivity() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("status").equals("ok")) {
                        // Clearing the pick after a successful save means the next dialog cannot
                        // reuse it.
                        id_barang = null;
                        Toasty.success(getActivity(), "Produk berhasil disimpan", Toast.LENGTH_LONG).show();
                        // The nested object is passed on as text through optString, and only when
                        // its own status is "ok". The fragment tagged "serpul" is updated only
                        // while visible, and the cast assumes that tag belongs to a DialogSerpul.
                        if (jsonObject.has("active_serpul")) {
                            JSONObject active_serpul = jsonObject.getJSONObject("active_serpul");
                            if (active_serpul.optString("status").equals("ok")) {
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                Fragment fm_product = fm.findFragmentByTag("serpul");
                                if (fm_product != null && fm_product.isVisible()) {
                                    DialogSerpul dialogSerpul = (DialogSerpul) fm_product;
                                    dialogSerpul.setActiveProduct(jsonObject.optString("active_serpul"));
                                }
                            }
                        }
                    } else {
                        Toasty.error(getActivity(), "Gagal menyimpan data, silahkan coba kembali", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    if (getActivity() != null) {
                        Toasty.error(getActivity(), "Gagal menyimpan data, silahkan coba kembali", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public void onTimeOut(int request_code) {

    }

    /**
     * Moving back only changes the list pointer; the earlier level's rows are still held, so the
     * shimmer shown here is hidden again at once by refreshData. At step 1 nothing happens.
     */
    public void onBackPressed() {
        if (step == 3) {
            rv_serpul.showShimmerAdapter();
            step = 2;
            refreshData();
        } else if (step == 2) {
            rv_serpul.showShimmerAdapter();
            step = 1;
            refreshData();
        }
    }

    /**
     * Last search text from the picker, kept across dialogs so the next search starts from it.
     */
    String last_query;

    /**
     * Clearing id_barang first stops an item picked in an earlier dialog from being saved with
     * this product.
     */
    public void addProdukSerpul(list_browser_serpul produk) {
        id_barang = null;
        final Dialog add_dialog = new Dialog(getActivity());
        add_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View layout = getLayoutInflater().inflate(R.layout.dialog_serpul_add_produk, null);
        add_dialog.setContentView(layout);
        add_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView judul_produk_serpul = (TextView) layout.findViewById(R.id.judul_produk_serpul);
        TextView desc_produk_serpul = (TextView) layout.findViewById(R.id.desc_produk_serpul);


        TextView txt_serpul_idproduk = (TextView) layout.findViewById(R.id.txt_serpul_idproduk);
        TextView txt_serpul_hargaproduk = (TextView) layout.findViewById(R.id.txt_serpul_hargaproduk);

        TextView judul_produk_bo = (TextView) layout.findViewById(R.id.judul_produk_bo);
        TextView txt_serpul_hargabo = (TextView) layout.findViewById(R.id.txt_serpul_hargabo);

        Button btn_serpul_pilihproduk = (Button) layout.findViewById(R.id.btn_serpul_pilihproduk);
        Button btn_simpan_serpulproduk = (Button) layout.findViewById(R.id.btn_simpan_serpulproduk);
        Button btn_batal_serpuladd = (Button) layout.findViewById(R.id.btn_batal_serpuladd);

        CardView card_serpul_boproduk = (CardView) layout.findViewById(R.id.card_serpul_boproduk);

        ImageView img_serpul_produk = (ImageView) layout.findViewById(R.id.img_serpul_produk);

        judul_produk_serpul.setText(produk.getJudulProduk());
        // An empty detail hides the description instead of showing a blank line.
        if (!TextUtils.isEmpty(produk.getProduct_detail())) {
            desc_produk_serpul.setText(produk.getProduct_detail());
        } else {
            desc_produk_serpul.setVisibility(View.GONE);
        }

        // Final copies captured by the save listener, so the request uses this dialog's product.
        final String id_produk = produk.getProduct_id();
        final String nama_produk = produk.getJudulProduk();

        txt_serpul_idproduk.setText(id_produk);
        txt_serpul_hargaproduk.setText(produk.getProdukPriceString());

        // Each tap builds a new search, pre-filled with the last query and set to return full item
        // details before initialize is called.
        btn_serpul_pilihproduk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataSearch data_search = new DataSearch(getActivity(), "Produk digital", 1);
                if (last_query != null) {
                    data_search.intializeQuery(last_query);
                }
                data_search.setRequestFullDetailProduk(true);
                data_search.initialize();

                data_search.setLastQueryListener(new ISelectedData() {
                    @Override
                    public void onSelectedData(String product_data) {
                        last_query = product_data;
                    }
                });

                data_search.setOnRequestDetailSearch(new OnRequestDetailSearch() {
                    @Override
                    public void onDataSelected(String id, String nama, String harga, String deskripsi, String gambar) {
                        // A pick that arrives after the dialog has closed or the fragment has
                        // detached is dropped; otherwise it fills the item card and sets id_barang
                        // for the save.
                        if (getActivity() != null && add_dialog.isShowing()) {
                            card_serpul_boproduk.setVisibility(View.VISIBLE);
                            id_barang = id;
                            judul_produk_bo.setText(nama);
                            txt_serpul_hargabo.setText(GueUtils.getAngkaHarga(harga));
                            Picasso.with(getActivity()).load(gambar).placeholder(R.drawable.progress_image).into(img_serpul_produk);
                        }
                    }
                });
            }
        });

        btn_simpan_serpulproduk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is refused until an item is picked. The dialog closes as soon as the
                // request is sent, and the code 2 reply reports the outcome in a toast.
                if (id_barang == null) {
                    Toasty.warning(getActivity(), "Silahkan pilih produk terlebih dulu").show();
                } else {
                    simpanProdukSerpul(id_produk, nama_produk);
                    add_dialog.dismiss();
                }
            }
        });

        btn_batal_serpuladd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling clears the pick so it cannot carry over to another product.
                id_barang = null;
                add_dialog.dismiss();
            }
        });

        add_dialog.setCancelable(false);
        add_dialog.show();
    }

    /**
     * Sends the provider product id, the picked store item and the product name as request code 2;
     * the progress dialog is shown after the request has been started.
     */
    private void simpanProdukSerpul(String id_produk, String nama_produk) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("url", getActivity().getString(R.string.endpoint) + "toko/api/wrapper_serpul/simpan_produk_serpul.php");
        params.put("product_id", id_produk);
        params.put("id_barang", id_barang);
        params.put("nama_produk", nama_produk);
        new HttpRequesterNew(getActivity(), params, 2, this);
        GueUtils.showSimpleProgressDialog(getActivity(), "", "Menyimpan data", false);
    }

    /**
     * Store item chosen in the open dialog, with null meaning none. The search callback sets it,
     * and opening a dialog, cancelling one or a successful save clears it.
     */
    String id_barang;
}
