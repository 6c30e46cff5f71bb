/*
 * Lets the user drill down through an OkeConnect product catalogue in three levels, category, then
 * product, then the detailed items, and link an item to one of the shop's own goods. The catalogue
 * arrives as a JSONArray through setList_browser_okeconnects_1. getNextStep and getNextStepSecond
 * build the deeper lists and set step, getListData returns the list for the current step, and
 * onBackPressed steps back up. Linking goes through addProdukOkeConnect, or through
 * BuildPascabayarOkeconnect for postpaid items. Both paths end in simpanProdukOkeConnect, and the
 * answer comes back as request code 2 in onTaskCompleted. The shared id_barang field holds the
 * chosen store item between these calls.
 */
package com.alrozo.TOKO.API.OKECONNECT;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrozo.AsyncTaskCompleteListener;
import com.alrozo.GueUtils;
import com.alrozo.HttpRequesterNew;
import com.alrozo.ISelectedData;
import com.alrozo.R;
import com.alrozo.SEARCH.DataSearch;
import com.alrozo.TOKO.API.SERPUL.OnRequestDetailSearch;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OkeConnectBrowse extends Fragment implements AsyncTaskCompleteListener {
    /**
     * The three lists are the categories, the products in the chosen category, and the detailed
     * items of the chosen product.
     */
    ArrayList<list_browser_okeconnect> list_browser_okeconnects_1, list_browser_okeconnects_2, list_browser_okeconnects_3;
    ShimmerRecyclerView rv_okeconnect;
    TextView txt_pilih_pascabayar_info;

    /**
     * The raw catalogue rows, each carrying "kategori", "produk", "kode", "harga" and the other
     * fields read here. Both deeper steps filter this array, so it must be set before either runs.
     */
    JSONArray list_browser;
    Recycle_OkeConnect_Browse adapter_recycle;
    int step = 1; // 1 - category, 2 - produk, 3 - detil produk
    /**
     * True while a postpaid pairing is being put together. addProdukOkeConnectPascabayar then
     * reuses the current builder instead of starting a new one.
     */
    Boolean select_pascabayar = false;
    BuildPascabayarOkeconnect buildPascabayarOkeconnect;
    /**
     * id_barang is the store item chosen for linking, and null means none has been chosen yet.
     * last_query keeps the last search text so the search reopens with it.
     */
    String id_barang, last_query;

    public OkeConnectBrowse() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_okeconnect, container, false);

        list_browser_okeconnects_1 = new ArrayList<>();
        list_browser_okeconnects_2 = new ArrayList<>();
        list_browser_okeconnects_3 = new ArrayList<>();

        rv_okeconnect = (ShimmerRecyclerView) view.findViewById(R.id.rv_okeconnect);
        txt_pilih_pascabayar_info = (TextView)view.findViewById(R.id.txt_pilih_pascabayar_info);

        adapter_recycle = new Recycle_OkeConnect_Browse(getActivity(), this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rv_okeconnect.setLayoutManager(linearLayoutManager);
        rv_okeconnect.setHasFixedSize(true);
        rv_okeconnect.setAdapter(adapter_recycle);

        return  view;
    }

    /**
     * Builds the category list with each distinct "kategori" once, in order of first appearance.
     * For example, the rows A, B, A give [A, B]. Neither step nor the adapter is changed here. A
     * row that is not a JSON object throws and ends the loop, keeping the categories collected so
     * far.
     */
    public void setList_browser_okeconnects_1(JSONArray list_browser) {
        try {
            this.list_browser = list_browser;
            list_browser_okeconnects_1 = new ArrayList<>();

            for (int i =0; i < this.list_browser.length(); i++){
                JSONObject data = this.list_browser.getJSONObject(i);
                boolean isNew = true;
                for (list_browser_okeconnect list_1 : list_browser_okeconnects_1){
                    if (list_1.getCategory_nameRaw().equals(data.optString("kategori"))){
                        isNew = false;
                    }
                }

                if (isNew){
                    list_browser_okeconnects_1.add(new list_browser_okeconnect(data.optString("kategori"), null));
                }
            }
        } catch (Exception e){

        }
    }

    /**
     * In the shown code step only ever takes the values 1, 2 or 3, so the final null is not
     * reached through it.
     */
    public ArrayList<list_browser_okeconnect> getListData() {
        if (step == 1){
            return list_browser_okeconnects_1;
        } else if (step == 2){
            return list_browser_okeconnects_2;
        } else if (step == 3){
            return list_browser_okeconnects_3;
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
     * Keeps each distinct product name within the given category once, in order of first
     * appearance, then moves to step 2. If list_browser is still null, the exception is caught and
     * step stays where it was.
     */
    protected void getNextStep(String category) {
        try {
            list_browser_okeconnects_2 = new ArrayList<>();

            for (int i =0; i < list_browser.length(); i++){
                JSONObject data = list_browser.getJSONObject(i);

                if (category.equals(data.optString("kategori"))){
                    boolean isNew = true;
                    for (list_browser_okeconnect list_2 : list_browser_okeconnects_2){
                        if (list_2.getProduct_name().equals(data.optString("produk"))){
                            isNew = false;
                        }
                    }

                    if (isNew){
                        list_browser_okeconnects_2.add(new list_browser_okeconnect(data.optString("kategori"), data.optString("produk")));
                    }
                }
            }

            step = 2;
            adapter_recycle.notifyDataSetChanged();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        rv_okeconnect.showShimmerAdapter();
    }

    /**
     * Collects every row matching both category and product, without removing duplicates, as
     * detail items for step 3. Price is read with optInt, so a missing "harga" becomes 0.
     */
    protected void getNextStepSecond(String category, String product) {
        try {
            list_browser_okeconnects_3 = new ArrayList<>();

            for (int i = 0; i < list_browser.length(); i++){
                JSONObject data = list_browser.getJSONObject(i);

                if (category.equals(data.optString("kategori")) && product.equals(data.optString("produk")) ){
                    list_browser_okeconnect produk = new list_browser_okeconnect(
                            data.optString("kategori"),
                            data.optString("kode"),
                            data.optString("produk"),
                            data.optString("keterangan"),
                            data.optString("status"),
                            data.optInt("harga"),
                            data.optString("product_syarat"),
                            data.optString("operator_name"));

                    list_browser_okeconnects_3.add(produk);
                }
            }
            step = 3;
            adapter_recycle.notifyDataSetChanged();
        } catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public void onTaskCompleted(String response, int request_code) {
        // Request code 1 is accepted but has no handling.
        if (request_code == 1){

        } else if (request_code == 2){
            // A save answer can arrive after the fragment is detached. Without an activity there
            // is nothing to show a toast on, so it is ignored.
            if (getActivity() == null){
                return;
            }

            try {
                JSONObject obj = new JSONObject(response);
                if (obj.optString("status").equals("ok")){
                    // A successful save clears the chosen store item so the next dialog starts
                    // without a selection.
                    id_barang  = null;
                    Toasty.success(getActivity(), "Produk berhasil disimpan", Toast.LENGTH_LONG).show();

                    if (obj.has("active_okeconnect")){
                        JSONObject active_okeconnect = obj.getJSONObject("active_okeconnect");
                        if (active_okeconnect.optString("status").equals("ok")){
                            // Only a visible fragment tagged "okeconnect" is updated. It is cast
                            // to DialogOkeConnect and receives the nested object as a JSON string.
                            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("okeconnect");
                            if (fragment != null && fragment.isVisible()){
                                ((DialogOkeConnect)fragment).setActiveProduct(obj.optString("active_okeconnect")
                                );
                            }
                        }
                    }

                    // After a successful postpaid save, selection mode ends and the info text is
                    // hidden.
                    if (select_pascabayar && buildPascabayarOkeconnect != null){
                        setSelect_pascabayar(false);
                    }
                }else {
                    Toasty.error(getActivity(), "Gagal menyimpan data, silahkan coba kembali", Toast.LENGTH_LONG).show();
                }

            }catch (Exception e){
                if (getActivity() != null) {
                    Toasty.error(getActivity(), "Gagal menyimpan data, silahkan coba kembali", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    @Override
    public void onTimeOut(int request_code) {

    }

    /**
     * Steps back one level. The deeper list is kept, so it is simply shown again the next time
     * that step is reached. At step 1 this does nothing.
     */
    public void onBackPressed() {
        if (step == 3){
            step = 2;
            adapter_recycle.notifyDataSetChanged();
        } else if (step == 2){
            step = 1;
            adapter_recycle.notifyDataSetChanged();
        }
    }

    public void addProdukOkeConnect(list_browser_okeconnect data) {
        // Clears any store item left from an earlier dialog, so saving needs a fresh choice.
        id_barang  = null;

        final Dialog add_dialog = new Dialog(getActivity());
        add_dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View add_view = getLayoutInflater().inflate(R.layout.dialog_okeconnect_add_produk, null);
        add_dialog.setContentView(add_view);
        add_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView judul_produk_okeconnect = (TextView)add_view.findViewById(R.id.judul_produk_okeconnect);
        TextView desc_produk_okeconnect = (TextView) add_view.findViewById(R.id.desc_produk_okeconnect);
        final TextView txt_okeconnect_idproduk = (TextView)add_view.findViewById(R.id.txt_okeconnect_idproduk);
        TextView txt_okeconnect_hargaproduk = (TextView)add_view.findViewById(R.id.txt_okeconnect_hargaproduk);

        final TextView judul_produk_bo = (TextView)add_view.findViewById(R.id.judul_produk_bo);
        final TextView txt_okeconnect_hargabo = (TextView)add_view.findViewById(R.id.txt_okeconnect_hargabo);


        Button btn_okeconnect_pilihproduk = (Button) add_view.findViewById(R.id.btn_okeconnect_pilihproduk);
        Button btn_simpan_okeconnectproduk = (Button) add_view.findViewById(R.id.btn_simpan_okeconnectproduk);
        Button btn_batal_okeconnectadd = (Button) add_view.findViewById(R.id.btn_batal_okeconnectadd);

        final CardView card_okeconnect_boproduk = (CardView)add_view.findViewById(R.id.card_okeconnect_boproduk);
        final ImageView img_okeconnect_produk = (ImageView)add_view.findViewById(R.id.img_okeconnect_produk);


        judul_produk_okeconnect.setText(data.getProduct_detail());
        desc_produk_okeconnect.setText(data.getCategory_nameRaw() +" > "+ data.getProduct_name());

        final String id_produk = data.getProduct_id();
        // For example, product "PLN" with detail "20K" is saved as "PLN - 20K".
        final String nama_produk = data.getProduct_name() + " - " + data.getProduct_detail();
        txt_okeconnect_idproduk.setText(id_produk);
        txt_okeconnect_hargaproduk.setText(data.getProdukPriceString());

        // A price of zero or below marks a postpaid item, so the warning is shown.
        if (data.getProduct_price() <= 0){
            add_view.findViewById(R.id.txt_warning_pascabayar).setVisibility(View.VISIBLE);
        }


        btn_okeconnect_pilihproduk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DataSearch dataSearch = new DataSearch(getActivity(), "Produk digital", 1);
                // Reopens the search with the previous query. last_query is a fragment field, so
                // it persists across dialogs.
                if (last_query != null){
                    dataSearch.intializeQuery(last_query);
                }
                dataSearch.setRequestFullDetailProduk(true);
                dataSearch.initialize();
                dataSearch.setLastQueryListener(new ISelectedData() {
                    @Override
                    public void onSelectedData(String query) {
                        last_query = query;
                    }
                });
                dataSearch.setOnRequestDetailSearch(new OnRequestDetailSearch(){
                    @Override
                    public void onDataSelected(String id_barang, String judul, String harga, String description, String img) {
                        // Ignores a selection that arrives after the dialog has closed or the
                        // fragment has been detached, so a stale choice cannot set id_barang.
                        if (getActivity() == null || !add_dialog.isShowing()){
                            return;
                        }

                        card_okeconnect_boproduk.setVisibility(View.VISIBLE);

                        // The selection is stored in the fragment field that the save button
                        // checks and that simpanProdukOkeConnect sends.
                        OkeConnectBrowse.this.id_barang = id_barang;
                        judul_produk_bo.setText(judul);
                        txt_okeconnect_hargabo.setText(GueUtils.getAngkaHarga(harga));
                        Picasso.with(getActivity()).load(img).placeholder(R.drawable.progress_image).into(img_okeconnect_produk);

                    }
                });
            }
        });

        btn_simpan_okeconnectproduk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (id_barang == null){
                    Toasty.warning(getActivity(), "Silahkan pilih produk terlebih dulu").show();
                } else {
                    // Passing null for id_produk_cekharga and harga_admin means no pascabayar
                    // parameters are sent.
                    simpanProdukOkeConnect(id_produk,
                            nama_produk, null, null);


                    add_dialog.dismiss();
                }
            }
        });


        btn_batal_okeconnectadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                id_barang = null;
                add_dialog.dismiss();
            }
        });

        // Back presses and outside touches do not close the dialog. Only the save and cancel
        // buttons do, and cancel clears id_barang.
        add_dialog.setCancelable(false);

        add_dialog.show();
    }

    public void addProdukOkeConnectPascabayar(list_browser_okeconnect data) {
        // A new builder is created unless a postpaid selection is already under way, so the second
        // item of a pair joins the first.
        if (!select_pascabayar || buildPascabayarOkeconnect == null){
            buildPascabayarOkeconnect = new BuildPascabayarOkeconnect(this);

        }

        // A zero-price item whose detail starts with "bayar" (any case) goes in as the payment
        // product, and any other zero-price item as the price-check product. An item with a
        // nonzero price always counts as the payment product. For example, price 0 with "Bayar
        // PLN" becomes the payment product, while price 0 with "Cek PLN" becomes the price check.
        if (data.getProduct_price() == 0){
            if (data.getProduct_detail().toLowerCase().startsWith("bayar")){
                buildPascabayarOkeconnect.setList_pascabayar_payproduk(data);
            } else {
                buildPascabayarOkeconnect.setList_pascabayar_cekharga(data);
            }
        } else {
            buildPascabayarOkeconnect.setList_pascabayar_payproduk(data);
        }


        buildPascabayarOkeconnect.startDialog();
    }

    /**
     * Keeps the flag and the visibility of the info text in step.
     */
    public void setSelect_pascabayar(Boolean select_pascabayar) {
        this.select_pascabayar = select_pascabayar;
        txt_pilih_pascabayar_info.setVisibility(select_pascabayar ? View.VISIBLE : View.GONE);
    }

    /**
     * Entry point for callers outside this fragment. It stores id_barang in the field first,
     * because the private overload reads it from there.
     */
    public void simpanProdukOkeConnect(String product_id, String id_barang, String nama_produk, String id_produk_cekharga, Integer harga_admin) {
        this.id_barang = id_barang;
        simpanProdukOkeConnect(product_id, nama_produk, id_produk_cekharga, harga_admin);
    }

    private void simpanProdukOkeConnect(String product_id, String nama_produk, String id_produk_cekharga, Integer harga_admin) {
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getActivity().getString(R.string.endpoint) +"toko/api/wrapper_okeconnect/simpan_produk_okeconnect.php");
        params.put("product_id", product_id);
        params.put("id_barang", id_barang);
        params.put("nama_produk", nama_produk);
        // The admin fee is sent only together with a price-check product and only when it is above
        // zero. For example, 2500 is sent as "2500", while 0 or null is left out.
        if (id_produk_cekharga != null){
            params.put("id_produk_cekharga", id_produk_cekharga);
            if (harga_admin != null && harga_admin > 0){
                params.put("biaya_admin_pasca_ok", String.valueOf(harga_admin));
            }
        }

        // Uses request code 2, so the answer is handled by the save branch of onTaskCompleted.
        new HttpRequesterNew(getActivity(),params, 2,this);
        GueUtils.showSimpleProgressDialog(getActivity(),"", "Menyimpan data...", false);
    }
}
